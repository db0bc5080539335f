package com.solnotec.teenpatti;

import android.content.Context;
import android.content.Intent;

/**
 * Push helpers shared inside the app.
 */
final class CommonUtilities {
	/** Action of the in-app broadcast that carries a push text. */
	static final String DISPLAY_MESSAGE_ACTION = "com.solnotec.teenpatti.DISPLAY_MESSAGE";
	/**
	 * Key of the text in that broadcast. Receivers must read the same key.
	 */
	static final String EXTRA_MESSAGE = "message";

	/** Sends the push text to the app's own receivers; it may be called from any thread. */
	static void displayMessage(Context context, String message) {
		Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
		// setPackage limits delivery to this app, so other apps never receive the push text.
		intent.setPackage(context.getPackageName());
		intent.putExtra(EXTRA_MESSAGE, message);
		context.sendBroadcast(intent);
	}
}
