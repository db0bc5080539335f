package com.brivovia.apmsdk.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Access point (APN) of the active network.
 */
public class APNUtil {

	/** "wifi" on Wi-Fi, the APN (e.g. "cmnet") on mobile, else the type name; "" with no network. */
	public static String getApnName(Context context) {
		NetworkInfo info = NetWorkInfoUtil.getActiveNetworkInfo(context);
		if (info == null) {
			return "";
		}
		String name;
		// Wi-Fi is tested first because its extra info is the SSID, not an APN.
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			name = "wifi";
		} else if (!TextUtils.isEmpty(info.getExtraInfo())) {
			name = info.getExtraInfo();
		} else {
			name = info.getTypeName();
		}
		// Locale.US keeps the result the same under locales with other case rules, such as
		// Turkish.
		return name == null ? "" : name.toLowerCase(Locale.US);
	}

	/** Same as NetWorkInfoUtil.isNetworkAvailableAndConnected; false before the SDK has a context. */
	public static boolean isNetworkAvailable(Context context) {
		return NetWorkInfoUtil.isNetworkAvailableAndConnected(context);
	}
}
