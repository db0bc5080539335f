// Stand-in for the offerwall/video ad service's entry point: connecting always succeeds, and the
// user id given with it is kept.
package com.tapjoy;

import android.app.Activity;
import android.content.Context;

import java.util.Hashtable;

public final class Tapjoy {
	private static volatile boolean connected;
	private static volatile String userId;

	public static void setDebugEnabled(boolean enabled) {
	}

	public static boolean connect(Context context, String sdkKey, Hashtable<String, ?> flags, TJConnectListener listener) {
		userId = (String) flags.get("TJC_OPTION_USER_ID");
		connected = true;
		listener.onConnectSuccess();
		return true;
	}

	public static boolean isConnected() {
		return connected;
	}

	/** The user id of the last connect. */
	public static String getUserId() {
		return userId;
	}

	/** Session tracking: the stand-in tracks nothing. */
	public static void onActivityStart(Activity activity) {
	}
}
