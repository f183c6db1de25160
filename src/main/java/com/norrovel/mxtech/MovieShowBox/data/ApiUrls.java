package com.norrovel.mxtech.MovieShowBox.data;

import com.norrovel.mxtech.MovieShowBox.ui.UIApplication;
import com.norrovel.mxtech.R;

/**
 * Addresses of the movie API. All are built on baseUrl, which is read once from the string
 * resource api_base_url when nothing has set it.
 */
public class ApiUrls {

	/**
	 * Can be set before the first URL is built; otherwise the first call fills it from the
	 * resource and keeps it.
	 */
	public static String baseUrl;

	private static String getBaseUrl() {
		if (baseUrl == null) {
			// Needs UIApplication.appContext, so no URL may be built before the application is
			// created.
			baseUrl = UIApplication.appContext.getString(R.string.api_base_url);
		}
		return baseUrl;
	}

	public static String getVersionUrl() {
		return getBaseUrl() + "config";
	}

	public static String getMovieDetailUrl(String id) {
		// id is appended as given, so it must already be safe to place in a query string.
		return getBaseUrl() + "detail?id=" + id;
	}
}
