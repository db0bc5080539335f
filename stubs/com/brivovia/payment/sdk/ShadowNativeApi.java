// Stand-in for the absent native library libipsdk behind NativeApi (a Robolectric shadow).
package com.brivovia.payment.sdk;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.zip.CRC32;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native library libipsdk behind NativeApi (absent here): a Robolectric shadow of
 * the natives the code calls. encode/m9decode are inverse ASCII text encodings; signData frames a
 * body as [seq][crc32 of body][body] and vaildData checks such a frame and gives back its body.
 */
@Implements(NativeApi.class)
public class ShadowNativeApi {

	static final String VERSION = "standin-1.0";
	private static final int HEADER = 8;

	@Implementation
	protected static String getVersion() {
		return VERSION;
	}

	/** Base64 text (RFC 4648 alphabet) of the bytes. */
	@Implementation
	protected static byte[] encode(byte[] xdata) {
		try {
			return java.util.Base64.getEncoder().encodeToString(xdata).getBytes("US-ASCII");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Inverse of encode; null when the input is not its output. */
	@Implementation
	protected static byte[] m9decode(byte[] encode_data) {
		try {
			return java.util.Base64.getDecoder().decode(encode_data);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	@Implementation
	public static byte[] signData(int seq, byte[] encode_data, int length) {
		if (encode_data == null) {
			return null;
		}
		return ByteBuffer.allocate(HEADER + encode_data.length).putInt(seq)
				.putInt(checksum(encode_data)).put(encode_data).array();
	}

	/** The body of a frame made by signData with the same seq, else null. */
	@Implementation
	public static byte[] vaildData(int seq, byte[] data, int length) {
		if (data == null || data.length < HEADER) {
			return null;
		}
		ByteBuffer frame = ByteBuffer.wrap(data);
		if (frame.getInt() != seq) {
			return null;
		}
		int sum = frame.getInt();
		byte[] body = Arrays.copyOfRange(data, HEADER, data.length);
		return sum == checksum(body) ? body : null;
	}

	/** The seq a frame carries (for the server side of the protocol). */
	public static int seqOf(byte[] frame) {
		return frame.length < HEADER ? -1 : ByteBuffer.wrap(frame).getInt();
	}

	private static int checksum(byte[] body) {
		CRC32 crc = new CRC32();
		crc.update(body, 0, body.length);
		return (int) crc.getValue();
	}
}
