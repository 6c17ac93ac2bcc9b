/*
 * Wraps Android Base64 with NO_WRAP, so encoded text has no line breaks, and converts strings to
 * and from UTF-8 bytes around it. The checked UnsupportedEncodingException from the charset lookup
 * is rethrown as the unchecked EncodingException.
 */
package com.zenravik.core.android.encoding;

import android.util.Base64;

import com.zenravik.core.error.EncodingException;

import java.io.UnsupportedEncodingException;

public final class Base64Util {

	private static final String DEFAULT_ENCODING = "UTF-8";

	private Base64Util() {}

	public static String encode(byte[] bytes) {
		return Base64.encodeToString(bytes, Base64.NO_WRAP);
	}

	public static String encodeFromString(String str) {
		try {
			return Base64.encodeToString(str.getBytes(DEFAULT_ENCODING), Base64.NO_WRAP);
		} catch (UnsupportedEncodingException e) {
			throw new EncodingException(e);
		}
	}

	public static byte[] decode(String base64) {
		// Android's decode throws IllegalArgumentException on malformed input.
		return Base64.decode(base64, Base64.NO_WRAP);
	}

	public static String decodeToString(String base64) {
		try {
			return new String(decode(base64), DEFAULT_ENCODING);
		} catch (UnsupportedEncodingException e) {
			throw new EncodingException(e);
		}
	}
}
