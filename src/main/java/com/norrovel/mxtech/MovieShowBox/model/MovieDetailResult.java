package com.norrovel.mxtech.MovieShowBox.model;

import java.util.ArrayList;

/**
 * A movie's detail: its rows and the description and info texts (HTML).
 */
public class MovieDetailResult {

	/**
	 * Never null when built by JsonParser; empty when the answer lists no items.
	 */
	public ArrayList<MovieItem> items;
	public String description;
	public String info;
}
