package com.norrovel.mxtech.MovieShowBox.model;

import java.util.ArrayList;

/**
 * One page of a category; hasMore tells whether a next page exists.
 */
public class CategoryListResult {

	/**
	 * Never null when built by JsonParser; empty when the page has no movies.
	 */
	public ArrayList<MovieEntry> movies;
	public boolean hasMore;
}
