package com.brivovia.apmsdk.common.net;

import android.content.Context;

import com.brivovia.apmsdk.common.CommonVars;

/**
 * User-Agent of the SDK's requests.
 */
public class UserAgentUtils {

	/** The system's agent plus the SDK version and the app's package. */
	public static String getUserAgentWithExtra(Context context) {
		String agent = System.getProperty("http.agent", "");
		// A null context leaves the trailing parentheses empty: "()".
		String pkg = context == null ? "" : context.getPackageName();
		return agent + " apmsdk/" + CommonVars.SDK_VERSION + " (" + pkg + ")";
	}
}
