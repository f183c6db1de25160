package com.norrovel.mxtech.MovieShowBox.data;

import android.content.Context;
import android.os.Handler;

import com.norrovel.mxtech.MovieShowBox.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a URL over HTTP on a worker thread and hands the response text to the listener on the
 * main thread. cancel() drops the results of every request made before it.
 */
public class DataLoader {

	/**
	 * Holds the application context, so the instance never keeps an activity alive.
	 */
	private static DataLoader instance;

	private final Handler handler;
	// Bumped by cancel(); a result is delivered only while its request's generation is current.
	private int generation;

	public DataLoader(Context context) {
		// The main looper makes every onResult call run on the main thread.
		handler = new Handler(context.getMainLooper());
	}

	public static synchronized DataLoader getInstance(Context context) {
		if (instance == null) {
			instance = new DataLoader(context.getApplicationContext());
		}
		return instance;
	}

	public void load(final String url, final DataListener listener) {
		// Captured at request time; a cancel() after this point makes the result be dropped.
		final int requestGeneration = generation;
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Runs on the worker thread; fetch never throws, so a failure reaches the listener
				// as null.
				final String result = fetch(url);
				handler.post(new Runnable() {

					@Override
					public void run() {
						// Compared on the main thread, at delivery time rather than fetch time.
						if (requestGeneration == generation) {
							listener.onResult(result);
						}
					}
				});
			}
		}).start();
	}

	public void cancel() {
		generation++;
	}

	/**
	 * Returns the body of a 200 answer read as UTF-8, or null for any other answer or failure.
	 */
	private static String fetch(String url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			// Asking for the code sends the request; any status but 200 ends here with null.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Logger.log("DataLoader", "HTTP " + connection.getResponseCode() + " for " + url);
				return null;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			in.close();
			// Decoded as UTF-8 whatever charset the response declares.
			return out.toString("UTF-8");
		} catch (Exception e) {
			Logger.log("DataLoader", "load failed for " + url + ": " + e);
			return null;
		} finally {
			if (connection != null) {
				// Runs on every path, the early null returns included.
				connection.disconnect();
			}
		}
	}
}
