package com.brivovia.apmsdk.common.security;

/**
 * Standard Base64 (RFC 4648 alphabet, padded, no line breaks).
 */
public class Base64 {

	public static String encode(byte[] data) {
		// NO_WRAP keeps the whole text on one line.
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}

	/** Throws IllegalArgumentException on text that is not Base64. */
	public static byte[] decode(String text) {
		// DEFAULT also accepts text that contains line breaks.
		return android.util.Base64.decode(text, android.util.Base64.DEFAULT);
	}
}
