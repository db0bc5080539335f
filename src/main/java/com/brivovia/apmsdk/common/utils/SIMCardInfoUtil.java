package com.brivovia.apmsdk.common.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * SIM facts that need the phone permission; null when the permission or the value is missing.
 */
public class SIMCardInfoUtil {

	/**
	 * SIM serial number (ICCID).
	 */
	public static String getSN(Context context) {
		try {
			// A null context or a missing telephony service throws here and yields null.
			return telephony(context).getSimSerialNumber();
		} catch (Throwable e) {
			return null;
		}
	}

	/**
	 * Line-1 number as stored on the SIM.
	 */
	public static String getNativePhoneNumber(Context context) {
		try {
			return telephony(context).getLine1Number();
		} catch (Throwable e) {
			return null;
		}
	}

	private static TelephonyManager telephony(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}
}
