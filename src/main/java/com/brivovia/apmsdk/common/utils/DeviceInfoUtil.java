package com.brivovia.apmsdk.common.utils;

import android.content.Context;
import android.content.pm.FeatureInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

/**
 * Device identifiers and screen facts. Each getter gives "" (or 0) when a service or a
 * permission is missing.
 */
public class DeviceInfoUtil {

	public static String getMACAddress(Context context) {
		try {
			// The application context keeps WifiManager from holding on to an Activity.
			WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			if (info != null && info.getMacAddress() != null) {
				return info.getMacAddress();
			}
		} catch (Throwable e) {
			// Any failure, a null context included, yields "".
			e.printStackTrace();
		}
		return "";
	}

	public static String getPhoneStyle(Context context) {
		return Build.MODEL;
	}

	public static String getIMEICode(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String imei = tm.getDeviceId();
			return imei == null ? "" : imei;
		} catch (Throwable e) {
			// SecurityException without READ_PHONE_STATE (or on API 29+)
			return "";
		}
	}

	public static String getIMSICode(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String imsi = tm.getSubscriberId();
			return imsi == null ? "" : imsi;
		} catch (Throwable e) {
			return "";
		}
	}

	/**
	 * "width*height" in pixels, e.g. "1080*1920".
	 */
	public static String getScreenPixels(Context context) {
		try {
			// Pixels in the current orientation, so width and height swap in landscape.
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			return dm.widthPixels + "*" + dm.heightPixels;
		} catch (Throwable e) {
			return "";
		}
	}

	public static int getScreenDpi(Context context) {
		try {
			return context.getResources().getDisplayMetrics().densityDpi;
		} catch (Throwable e) {
			return 0;
		}
	}

	/**
	 * Major OpenGL ES version the device supports, e.g. 3 for 0x00030002; 1 when unknown.
	 */
	public static int getVersionFromPackageManager(Context context) {
		try {
			FeatureInfo[] features = context.getPackageManager().getSystemAvailableFeatures();
			if (features != null) {
				for (FeatureInfo feature : features) {
					// the nameless feature carries the GL ES version
					if (feature.name == null && feature.reqGlEsVersion != FeatureInfo.GL_ES_VERSION_UNDEFINED) {
						// The upper 16 bits hold the major version and the lower 16 the minor.
						return feature.reqGlEsVersion >> 16;
					}
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		// 1 when no feature reports a GL ES version or the lookup fails.
		return 1;
	}
}
