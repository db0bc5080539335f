// Stand-in for the sign-in/social service's CallbackManager: sign-in and dialogs go out with
// startActivityForResult, the activity hands each answer back here, and it goes to the callback
// registered for its request code (a later registration replaces the earlier one).
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CallbackManager {
	/** Reads a success out of the answer's extras. */
	public interface ResultReader<RESULT> {
		RESULT read(Intent data);
	}

	private interface Route {
		void deliver(int resultCode, Intent data);
	}

	private final Map<Integer, Route> routes = new ConcurrentHashMap<Integer, Route>();

	public static class Factory {
		public static CallbackManager create() {
			return new CallbackManager();
		}
	}

	/** An answer other than RESULT_OK is a cancel; one with an "error" extra is an error; else a success. */
	public <RESULT> void register(int requestCode, final FacebookCallback<RESULT> callback, final ResultReader<RESULT> reader) {
		routes.put(requestCode, new Route() {
			@Override
			public void deliver(int resultCode, Intent data) {
				if (resultCode != Activity.RESULT_OK) {
					callback.onCancel();
				} else if (data.hasExtra("error")) {
					callback.onError(new FacebookException(data.getStringExtra("error")));
				} else {
					callback.onSuccess(reader.read(data));
				}
			}
		});
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		Route route = routes.get(requestCode);
		if (route == null) {
			return false;
		}
		route.deliver(resultCode, data == null ? new Intent() : data);
		return true;
	}

	/** Starts a sign-in or dialog on the activity's main thread, from any thread. */
	public static void startForResult(final Activity activity, final Intent intent, final int requestCode) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.startActivityForResult(intent, requestCode);
			}
		});
	}
}
