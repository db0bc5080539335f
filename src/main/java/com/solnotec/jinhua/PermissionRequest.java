/*
 * Collects each permission the app's own manifest requests that the system rates dangerous and
 * that the activity does not yet hold, then asks for all of them in one runtime request.
 */
package com.solnotec.jinhua;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the dangerous permissions the manifest declares. Fire-and-forget: nothing reads the
 * answer.
 */
class PermissionRequest {

	@TargetApi(Build.VERSION_CODES.M)
	static void requestPermission() {
		// Helper's context must already be set to the game activity, since checkSelfPermission and
		// requestPermissions are activity calls.
		Activity activity = (Activity) Helper.getContext();
		PackageManager pm = activity.getPackageManager();
		List<String> missing = new ArrayList<String>();
		try {
			PackageInfo info = pm.getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS);
			if (info.requestedPermissions != null) {
				for (String name : info.requestedPermissions) {
					if (isDangerous(pm, name) && activity.checkSelfPermission(name) != PackageManager.PERMISSION_GRANTED) {
						missing.add(name);
					}
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			// If the app's own package cannot be looked up, no request is made.
			return;
		}
		// An empty list skips the call, so an app that holds everything shows no dialog.
		if (!missing.isEmpty()) {
			activity.requestPermissions(missing.toArray(new String[missing.size()]), 0);
		}
	}

	private static boolean isDangerous(PackageManager pm, String name) {
		try {
			PermissionInfo p = pm.getPermissionInfo(name, 0);
			// The mask drops the flag bits, so only the base protection level is compared.
			return (p.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE) == PermissionInfo.PROTECTION_DANGEROUS;
		} catch (PackageManager.NameNotFoundException e) {
			// Unknown to the system (e.g. another app's permission): not a runtime permission.
			return false;
		}
	}
}
