package com.brivovia.apmsdk.common.security;

import java.io.UnsupportedEncodingException;

/**
 * The M9 text encoding of log lines and config values: the UTF-8 bytes XORed with the key, then
 * Base64 text. It round-trips: decodeM9(encodeM9(s, k), k) equals s.
 */
public class SecurityUtil {

	public static final String M9_SECRET_KEY_OLD = "apm.m9.key.old";
	public static final String M9_SECRET_KEY_V_1_0_1 = "apm.m9.key.v1.0.1";

	public static String encodeM9(String text, String key) {
		try {
			return Base64.encode(xor(text.getBytes("UTF-8"), key));
		} catch (UnsupportedEncodingException e) {
			// The JVM always supports UTF-8, so this is not reached in practice.
			throw new IllegalStateException(e);
		}
	}

	/** "" when the text is not an encodeM9 result. */
	public static String decodeM9(String text, String key) {
		try {
			return new String(xor(Base64.decode(text), key), "UTF-8");
		} catch (IllegalArgumentException e) {
			return "";
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Would decrypt the key asset with the client key, which lives in the native library; neither the
	 * cipher nor the asset is in the project, so this always fails.
	 */
	public static String decryptM9ByClientKey(byte[] data) throws Exception {
		throw new UnsupportedOperationException("M9 client-key decryption is not available");
	}

	/**
	 * XOR is its own inverse, so this one function serves both encoding and decoding.
	 */
	private static byte[] xor(byte[] data, String key) throws UnsupportedEncodingException {
		byte[] k = key.getBytes("UTF-8");
		byte[] out = new byte[data.length];
		for (int i = 0; i < data.length; i++) {
			// The key repeats: with a 3-byte key, data byte 3 uses key byte 0 again.
			out[i] = (byte) (data[i] ^ k[i % k.length]);
		}
		return out;
	}
}
