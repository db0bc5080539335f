package com.brivovia.apmsdk.common.utils;

/**
 * Whether the next runtime info carries the operation trace (set for fatal and block logs).
 */
public class TraceRecord {

	/**
	 * volatile, so a write on one thread is seen by readers on the others.
	 */
	public static volatile boolean SEND = false;
}
