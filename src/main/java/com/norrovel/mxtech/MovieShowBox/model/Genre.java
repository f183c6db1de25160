package com.norrovel.mxtech.MovieShowBox.model;

/**
 * A genre's shown name and its id on the API.
 */
public class Genre {

	public String name;
	public String id;

	/**
	 * Both values are stored as given, with no check for null.
	 */
	public Genre(String name, String id) {
		this.name = name;
		this.id = id;
	}
}
