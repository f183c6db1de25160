package com.norrovel.mxtech.helpers;

import android.content.Context;
import android.view.View;

/**
 * Keeps the main screen's root view.
 */
public class ViewHelper {

    private static View rootView;

    public static void setup(Context context, View root) {
        // Each call replaces the root kept before.
        rootView = root;
    }
}
