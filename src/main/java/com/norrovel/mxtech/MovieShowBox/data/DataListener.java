package com.norrovel.mxtech.MovieShowBox.data;

/**
 * Receives the text of a response on the main thread; null or empty when the request failed.
 */
public interface DataListener {

	/**
	 * Runs only for results whose request was not cancelled first.
	 */
	void onResult(String result);
}
