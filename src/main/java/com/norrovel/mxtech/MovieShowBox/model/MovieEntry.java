package com.norrovel.mxtech.MovieShowBox.model;

/**
 * One movie of a category page.
 */
public class MovieEntry {

	/**
	 * Each field is an empty string when the answer leaves it out.
	 */
	public String id;
	public String name;
	public String image;
	public String server;
	public String status;
}
