/*
 * Turns the API's response texts into model objects, with one static method for each kind of
 * answer. Each method parses the whole text and reads required parts with get*, so a missing or
 * wrongly typed part throws. Everything else is read with opt* defaults. Any JSONException is
 * logged and becomes null, so callers only need to test for null. Empty text also fails to parse
 * and yields null.
 */
package com.norrovel.mxtech.MovieShowBox.data;

import com.norrovel.mxtech.MovieShowBox.model.CategoryListResult;
import com.norrovel.mxtech.MovieShowBox.model.MovieConfig;
import com.norrovel.mxtech.MovieShowBox.model.MovieDetailResult;
import com.norrovel.mxtech.MovieShowBox.model.MovieEntry;
import com.norrovel.mxtech.MovieShowBox.model.MovieItem;
import com.norrovel.mxtech.MovieShowBox.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Reads the API's answers. Every answer carries its payload under "data"; text that is not JSON
 * or has no "data" of the right kind gives null. Missing fields inside it read as "", 0, false or
 * an empty list.
 */
public class JsonParser {

	/** {"data":{"adType":2}} */
	public static MovieConfig parseConfig(String text) {
		try {
			// getJSONObject throws when "data" is absent or is not an object, so an answer like
			// {"data":[]} returns null, not a config with adType 0.
			JSONObject data = new JSONObject(text).getJSONObject("data");
			MovieConfig config = new MovieConfig();
			config.adType = data.optInt("adType");
			return config;
		} catch (JSONException e) {
			Logger.log("JsonParser", "parseConfig " + e);
			return null;
		}
	}

	/** {"data":{"description":"..","info":"..","items":[{"name":"..","link":".."}]}} */
	public static MovieDetailResult parseMovieDetail(String text) {
		try {
			JSONObject data = new JSONObject(text).getJSONObject("data");
			MovieDetailResult result = new MovieDetailResult();
			result.description = data.optString("description");
			result.info = data.optString("info");
			result.items = new ArrayList<MovieItem>();
			JSONArray items = data.optJSONArray("items");
			// items may be absent, and the null check then leaves the list empty. An element that
			// is not an object makes getJSONObject throw, so the whole detail becomes null rather
			// than a shorter list.
			for (int i = 0; items != null && i < items.length(); i++) {
				JSONObject o = items.getJSONObject(i);
				MovieItem item = new MovieItem();
				item.name = o.optString("name");
				item.link = o.optString("link");
				result.items.add(item);
			}
			return result;
		} catch (JSONException e) {
			Logger.log("JsonParser", "parseMovieDetail " + e);
			return null;
		}
	}

	/** {"data":[{"id":"..","name":"..","image":"..","server":"..","status":".."}],"hasMore":true} */
	public static CategoryListResult parseCategoryList(String text) {
		try {
			JSONObject root = new JSONObject(text);
			// Here "data" must be an array on the root, while hasMore sits beside it on the root
			// rather than inside it. A missing hasMore reads as false.
			JSONArray data = root.getJSONArray("data");
			CategoryListResult result = new CategoryListResult();
			result.hasMore = root.optBoolean("hasMore");
			result.movies = new ArrayList<MovieEntry>();
			for (int i = 0; i < data.length(); i++) {
				JSONObject o = data.getJSONObject(i);
				MovieEntry entry = new MovieEntry();
				entry.id = o.optString("id");
				entry.name = o.optString("name");
				entry.image = o.optString("image");
				entry.server = o.optString("server");
				entry.status = o.optString("status");
				result.movies.add(entry);
			}
			return result;
		} catch (JSONException e) {
			Logger.log("JsonParser", "parseCategoryList " + e);
			return null;
		}
	}
}
