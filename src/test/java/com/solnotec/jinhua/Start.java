/*
 * Launches the real Jinhua activity under Robolectric with an intent built from system properties,
 * then prints what the app did. A non-empty uri property turns the intent into a VIEW of that URI,
 * and every extra.* property becomes an intent extra. After setup the main looper is run, the
 * thread sleeps half a second of real time, and the looper is run again. It then prints the room
 * and table state from Helper, FbBridge.fbUrl, the content view's children, broadcasts, started
 * services, notifications, recorded script calls and the requested orientation.
 */
package com.solnotec.jinhua;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/**
 * The start: launches the real MyApplication and Jinhua in the host (Robolectric) and prints what the
 * app did. Run with: mvn -q test -Dtest=Start -Duri=http://play.example/?roomid=12&ttype=3
 * Extras: -Dextra.NAME=VALUE ("true"/"false" are put as booleans).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		String uri = System.getProperty("uri");
		// An absent or empty uri keeps the plain ACTION_MAIN launch.
		if (uri != null && !uri.isEmpty()) {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		}
		// Every system property is scanned, but only keys starting with "extra." become extras.
		for (Map.Entry<Object, Object> e : System.getProperties().entrySet()) {
			String key = e.getKey().toString(), value = e.getValue().toString();
			if (key.startsWith("extra.")) {
				// Only the exact lowercase strings true and false become boolean extras; "True" or
				// "1" stay strings. substring(6) drops the six-character "extra." prefix, so
				// extra.push=true puts the boolean extra push.
				if (value.equals("true") || value.equals("false")) {
					intent.putExtra(key.substring(6), Boolean.parseBoolean(value));
				} else {
					intent.putExtra(key.substring(6), value);
				}
			}
		}
		System.out.println("launch: " + intent + " extras " + intent.getExtras());
		Jinhua activity = Robolectric.buildActivity(Jinhua.class, intent).setup().get();
		// Idle, sleep, idle: work that background threads post after the first pass gets a
		// half-second to arrive and is run by the second idle.
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();

		System.out.println("room id: " + Helper.getRoomid() + ", table type: " + Helper.getTtype()
				+ ", notification type: \"" + Helper.getNotificationType() + "\", deep link kept: " + FbBridge.fbUrl);
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		System.out.println("views over the content: " + content.getChildCount() + " (the splash placeholder)");
		for (Intent sent : shadowOf(app).getBroadcastIntents()) {
			System.out.println("broadcast: " + sent.getAction() + " " + sent.getExtras());
		}
		Intent service;
		// getNextStartedService removes the service it returns, so the loop drains the queue and
		// stops at null.
		while ((service = shadowOf(app).getNextStartedService()) != null) {
			System.out.println("service started: " + service.getAction() + " " + service.getExtras());
		}
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			System.out.println("notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " / "
					+ n.extras.getCharSequence(Notification.EXTRA_TEXT));
		}
		for (String call : Cocos2dxLuaJavaBridge.record()) {
			System.out.println("script: " + call);
		}
		// The requested orientation is printed as the activity's integer constant.
		System.out.println("orientation requested: " + activity.getRequestedOrientation());
	}
}
