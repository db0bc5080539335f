// Stand-in for the sign-in/social service's entry point: the stand-in keeps its state (the current
// token) in memory, so there is nothing to set up.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

	public static void sdkInitialize(Context context) {
	}
}
