/*
 * Receives the path of a native crash dump, logs it, and when the path is non-empty records it as
 * a fatal JNI entry.
 */
package com.brivovia.apmsdk.log.crash;

import android.text.TextUtils;

import com.brivovia.apmsdk.common.CommonVars;
import com.brivovia.apmsdk.log.Logger;

public class JNICrashCallback {


	public static void handleJNICrashCallback(String dumpPath) {
		Logger.d("JNI", "", "dumpPath =" + dumpPath);

	    if (!TextUtils.isEmpty(dumpPath)) {
			Logger.f("JNI", "" ,dumpPath, false, CommonVars.GAME_ID);
	    }
		
	}
	

}
