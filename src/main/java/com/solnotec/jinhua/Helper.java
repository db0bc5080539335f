package com.solnotec.jinhua;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solnotec.teenpatti.R;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

/**
 * Static state shared by the app and the script: the game activity, the room and table type of an
 * invite, the notification type of a launch, the push registration id, and the splash screen.
 */
public final class Helper {
	/**
	 * Volatile because the app sets these values while the script thread reads them.
	 */
	private static volatile Context context;
	private static volatile String roomid;
	private static volatile String ttype;
	/**
	 * Starts as "" and the setter turns null into "", so the getter never returns null.
	 */
	private static volatile String notificationType = "";
	public static volatile String gcmRegId = "";
	// Touched only on the UI thread.
	private static View splash;

	public static void setContext(Context c) {
		context = c;
	}

	public static Context getContext() {
		return context;
	}

	public static void setRoomid(String id) {
		roomid = id;
	}

	/** Read by the script. */
	public static String getRoomid() {
		return roomid;
	}

	public static void setTtype(String type) {
		ttype = type;
	}

	/** Read by the script. */
	public static String getTtype() {
		return ttype;
	}

	/** A null type (no "type" extra) is kept as "". */
	public static void setNotificationType(String type) {
		notificationType = type == null ? "" : type;
	}

	public static String getNotificationType() {
		return notificationType;
	}

	/**
	 * Calls script function id with value on the script thread, from any thread. keep == false
	 * releases the function after this call (one-shot replies). Ids of 0 or less do nothing.
	 */
	public static void executeScriptHandler(final int id, final String value, final boolean keep) {
		// Ids of 0 or less are never passed to the bridge, and are never released either.
		if (id <= 0) {
			return;
		}
		// Script functions may run only on the GL thread. The call is posted there, so it runs
		// after this method returns.
		Cocos2dxActivity.runOnGLThread(new Runnable() {
			public void run() {
				Cocos2dxLuaJavaBridge.callScriptFunction(id, value);
				// Once released, the id must not be passed here again.
				if (!keep) {
					Cocos2dxLuaJavaBridge.releaseLuaFunction(id);
				}
			}
		});
	}

	/** Puts the splash placeholder over the game activity's content. */
	public static void showSplashScreen() {
		// Throws ClassCastException if the stored context is not an Activity.
		final Activity activity = (Activity) context;
		if (activity == null) {
			return;
		}
		activity.runOnUiThread(new Runnable() {
			public void run() {
				// Checked on the UI thread, so two quick calls still add only one view.
				if (splash != null) {
					return;
				}
				ImageView view = new ImageView(activity);
				view.setImageResource(R.drawable.splash);
				view.setScaleType(ImageView.ScaleType.FIT_XY);
				activity.addContentView(view, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				splash = view;
			}
		});
	}

	/** Removes the splash; a second call does nothing. */
	public static void hideSplashScreen() {
		Activity activity = (Activity) context;
		if (activity == null) {
			return;
		}
		// Posted to the same UI thread as show, so a hide called right after show runs after it
		// and removes the view.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if (splash != null) {
					((ViewGroup) splash.getParent()).removeView(splash);
					splash = null;
				}
			}
		});
	}
}
