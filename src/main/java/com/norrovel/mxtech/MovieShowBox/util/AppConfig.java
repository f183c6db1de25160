package com.norrovel.mxtech.MovieShowBox.util;

import android.content.Context;
import android.content.res.Configuration;
import android.util.TypedValue;

/**
 * Device and app values set at start, and the movie grid's measures for the current screen.
 */
public class AppConfig {

	/**
	 * All four stay null until they are set at start.
	 */
	public static String deviceId;
	public static String appVersion;
	public static String secretKey;
	public static String secretPhrase;

	/**
	 * 3 columns in portrait, 5 in landscape; screens of the large size class and up get 1 more.
	 */
	public static int getNumColumns(Configuration config, Context context) {
		// For example, 6 columns in landscape on a large screen, or 4 in portrait.
		int columns = config.orientation == Configuration.ORIENTATION_LANDSCAPE ? 5 : 3;
		// The size classes are ordered, so ">= LARGE" covers XLARGE too.
		if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
			columns++;
		}
		return columns;
	}

	/**
	 * 4 dp between cells (8 dp on large screens and up), in pixels.
	 */
	public static int getSpacing(Configuration config, Context context) {
		int dp = (config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE ? 8 : 4;
		// For example, 8 dp at density 2.0 gives 16 px; the cast drops any fraction.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
			context.getResources().getDisplayMetrics());
	}
}
