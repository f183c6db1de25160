package com.norrovel.mxtech.helpers;

import android.content.Context;

import com.norrovel.mxtech.MovieShowBox.ui.UIApplication;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Makes sure the process-wide parts are ready before a screen uses them.
 */
public class AppInitializer {

    /**
     * The shared image loader is configured once per process; later calls leave it as it is.
     */
    public static void initialize(Context context) {
        // Only the first caller configures the loader; later calls return at once.
        if (!ImageLoader.getInstance().isInited()) {
            UIApplication.initImageLoader(context);
        }
    }
}
