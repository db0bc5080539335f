// Stand-in for the push service's client library: checks the device and manifest, keeps the
// registration id, and sends registration requests to the push service (its answer comes back
// later as a REGISTRATION intent to the app's GCMIntentService).
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.text.TextUtils;

public final class GCMRegistrar {
	private static final String PREFS = "gcm";
	private static final String KEY_REG_ID = "regId";

	private GCMRegistrar() {
	}

	/** Throws when the platform is too old for the push service. */
	public static void checkDevice(Context context) {
		// Checks the API level only; the real checkDevice also throws when the push service's
		// package is missing.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
			throw new UnsupportedOperationException("Device must be at least API Level 8");
		}
	}

	/** Throws when the manifest lacks the C2D_MESSAGE permission or the <package>.GCMIntentService. */
	public static void checkManifest(Context context) {
		String pkg = context.getPackageName();
		PackageInfo info;
		try {
			info = context.getPackageManager().getPackageInfo(pkg,
					PackageManager.GET_PERMISSIONS | PackageManager.GET_SERVICES);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException("Package not found: " + pkg);
		}
		boolean permission = false;
		if (info.requestedPermissions != null) {
			for (String p : info.requestedPermissions) {
				permission |= p.equals(pkg + ".permission.C2D_MESSAGE");
			}
		}
		boolean service = false;
		if (info.services != null) {
			for (ServiceInfo s : info.services) {
				service |= s.name.equals(pkg + ".GCMIntentService");
			}
		}
		if (!permission || !service) {
			throw new IllegalStateException("Manifest lacks " + (permission ? "the GCMIntentService" : "the C2D_MESSAGE permission"));
		}
	}

	/** The stored registration id, "" when not registered. */
	public static String getRegistrationId(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_REG_ID, "");
	}

	static void setRegistrationId(Context context, String regId) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_REG_ID, regId).commit();
	}

	/** Sends the registration request for this app and these sender ids to the push service. */
	public static void register(Context context, String... senderIds) {
		Intent intent = new Intent("com.google.android.c2dm.intent.REGISTER");
		intent.setPackage("com.google.android.gsf");
		// The real library puts a PendingIntent under "app", not the package name.
		intent.putExtra("app", context.getPackageName());
		intent.putExtra("sender", TextUtils.join(",", senderIds));
		context.startService(intent);
	}
}
