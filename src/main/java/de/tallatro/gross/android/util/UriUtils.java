package de.tallatro.gross.android.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UriUtils {

	/**
	 * Percent-encodes a value for a path segment or query parameter; a space becomes %20, not +.
	 */
	public static String encodeUriParameter(String value, String encoding) throws UnsupportedEncodingException {
		return URLEncoder.encode(value, encoding).replace("+", "%20");
	}
}
