package com.brivovia.apmsdk.common.utils;

import android.content.Context;
import android.os.Build;

public class SystemInfoUtil {

	/**
	 * OS release, e.g. "14".
	 */
	public static String getSysVersion(Context context) {
		// The context is unused; both values come from Build constants.
		return Build.VERSION.RELEASE;
	}

	/**
	 * API level as text, e.g. "34".
	 */
	public static String getSDKVersion(Context context) {
		return String.valueOf(Build.VERSION.SDK_INT);
	}
}
