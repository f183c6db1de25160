package com.norrovel.mxtech.MovieShowBox.util;

import android.app.Application;
import android.content.res.Configuration;

/**
 * Facts about the device's screen.
 */
public class DeviceUtils {

	/**
	 * The screen-size class (Configuration.SCREENLAYOUT_SIZE_SMALL .. _XLARGE, or _UNDEFINED).
	 */
	public static int getMode(Application app) {
		// The mask keeps the size class and drops the other flags packed into screenLayout.
		return app.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
	}
}
