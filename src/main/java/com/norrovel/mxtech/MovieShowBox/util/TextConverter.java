package com.norrovel.mxtech.MovieShowBox.util;

/**
 * Readies a response text for JsonParser: drops a leading byte-order mark and the outer
 * whitespace. Nothing is decoded.
 */
public class TextConverter {

	public static String convert(String text) {
		// text must not be null; a mark left at the start would stop the JSON from parsing.
		if (text.startsWith("\uFEFF")) {
			text = text.substring(1);
		}
		return text.trim();
	}
}
