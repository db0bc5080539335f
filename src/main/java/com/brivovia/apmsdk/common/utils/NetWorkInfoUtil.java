/*
 * Reduces the active network to simple answers: whether it is connected, its subtype name and the
 * Wi-Fi signal strength. Each public method goes through getActiveNetworkInfo, so a null context,
 * a missing service or a SecurityException ends as false, "" or 0.
 */
package com.brivovia.apmsdk.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * State of the active network.
 */
public class NetWorkInfoUtil {

	/**
	 * Null for a null context, a null ConnectivityManager, a SecurityException or no active
	 * network.
	 */
	static NetworkInfo getActiveNetworkInfo(Context context) {
		if (context == null) {
			return null;
		}
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			return cm == null ? null : cm.getActiveNetworkInfo();
		} catch (SecurityException e) {
			return null;
		}
	}

	public static boolean isNetworkAvailableAndConnected(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.isAvailable() && info.isConnected();
	}

	/** The subtype name of the active network, e.g. "LTE"; "" with none. */
	public static String getSubTypeName(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info == null || info.getSubtypeName() == null ? "" : info.getSubtypeName();
	}

	/** The Wi-Fi signal strength in dBm while on Wi-Fi, else 0 (unknown). */
	public static int getRssi(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		// Mobile networks give 0 at once, so 0 cannot tell mobile from an unreadable Wi-Fi
		// reading.
		if (info == null || info.getType() != ConnectivityManager.TYPE_WIFI) {
			return 0;
		}
		try {
			WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifi == null ? null : wifi.getConnectionInfo();
			return wifiInfo == null ? 0 : wifiInfo.getRssi();
		} catch (SecurityException e) {
			return 0;
		}
	}
}
