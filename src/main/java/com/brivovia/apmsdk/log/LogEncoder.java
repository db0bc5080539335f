package com.brivovia.apmsdk.log;

/**
 * Encodes and decodes log lines.
 */
public interface LogEncoder {

	String encode(String log);

	/**
	 * Reverses encode; lines from the native encoder go through nativeDecodeLog.
	 */
	String decode(String log);

	/** Decodes a line written by the native encoder; null when that fails. */
	String nativeDecodeLog(String log);
}
