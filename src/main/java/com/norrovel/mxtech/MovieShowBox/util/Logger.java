package com.norrovel.mxtech.MovieShowBox.util;

import android.util.Log;

/**
 * Debug log lines of the movie screens.
 */
public class Logger {

	public static void log(String tag, String msg) {
		// Written at debug level under the caller's tag.
		Log.d(tag, msg);
	}
}
