package com.brivovia.apmsdk.common.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

public class PhoneInfoUtil {

	/**
	 * MCC+MNC of the SIM's operator, e.g. "40445"; "" when there is no SIM or no telephony.
	 */
	public static String getOperator(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// The first three digits are the MCC that MCCCode maps, e.g. "40445" gives 404.
			String operator = tm.getSimOperator();
			return operator == null ? "" : operator;
		} catch (Throwable e) {
			return "";
		}
	}
}
