package com.norrovel.mxtech.MovieShowBox.model;

/**
 * One row of a movie's detail: its name and the link it plays from.
 */
public class MovieItem {

	public String name;
	/**
	 * An empty string when the answer gives no link for the row.
	 */
	public String link;
}
