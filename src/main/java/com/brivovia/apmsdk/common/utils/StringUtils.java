package com.brivovia.apmsdk.common.utils;

public class StringUtils {

	/**
	 * Puts a printStackTrace dump on one line for upload: each line break (and the tabs that
	 * indent the frames) becomes "<br>", as in StackInfoCatcher's samples.
	 */
	public static String formatStackInfo(String stack) {
		if (stack == null) {
			return null;
		}
		// Trimming first keeps a trailing newline from turning into a trailing "<br>".
		return stack.trim().replaceAll("\\r?\\n\\t*", "<br>");
	}
}
