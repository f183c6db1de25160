package com.norrovel.mxtech.MovieShowBox.model;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Settings the API hands out at start, kept in shared preferences until the next answer.
 */
public class MovieConfig {

	private static final String PREFS = "MOVIE_CONFIG";
	private static final String KEY_AD_TYPE = "adType";

	public int adType;

	/**
	 * The saved config, or null when none is saved.
	 */
	public static MovieConfig load(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		// Checking for the key tells "never saved" apart from a saved adType of 0.
		if (!prefs.contains(KEY_AD_TYPE)) {
			return null;
		}
		MovieConfig config = new MovieConfig();
		// The default is never used, since the key is known to exist.
		config.adType = prefs.getInt(KEY_AD_TYPE, 0);
		return config;
	}

	/**
	 * Saving null forgets the saved config.
	 */
	public static void save(MovieConfig config, Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
		if (config == null) {
			editor.remove(KEY_AD_TYPE);
		} else {
			editor.putInt(KEY_AD_TYPE, config.adType);
		}
		// commit() writes synchronously, so the next load() sees the change.
		editor.commit();
	}
}
