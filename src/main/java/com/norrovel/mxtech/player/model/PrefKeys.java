/*
 * Holds two string key constants, assigned in a static initializer.
 */
package com.norrovel.mxtech.player.model;

public class PrefKeys {
	public static String lastOpenedPageKey = null;
	public static String searchOrdersKey = null;

	static {
		searchOrdersKey = "PREF_SEARCH_ORDERS";
		lastOpenedPageKey = "PREF_LAST_OPSEN_PAGE";
	}
}
