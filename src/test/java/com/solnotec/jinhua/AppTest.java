/*
 * Checks the Jinhua activity and its helpers as the platform drives them. It covers one-time setup
 * at launch, VIEW links and notification launches routed to Helper or the script listener, and
 * alarm notifications from NotificationService. It also covers push messages and registration
 * handled by GCMIntentService. setUp clears the statics kept in Jinhua, FbBridge and Helper, and
 * records scriptMark so that script() returns only the calls made during the current test. launch
 * creates, starts and resumes an activity, then idles the main looper; notifications posted from
 * worker threads are polled for with awaitNotification.
 */
package com.solnotec.jinhua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PermissionInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.PowerManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnotec.teenpatti.GCMIntentService;
import com.solnotec.teenpatti.R;
import com.sun.net.httpserver.HttpServer;
import com.ucweb.union.ads.SdkContext;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowWifiInfo;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/** The app's jobs: launch, links and notification launches, alarms, push. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
	private Application app;
	private int scriptMark;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// App statics survive between tests: start each as a fresh process would.
		Jinhua.instance = null;
		FbBridge.luaListenerCallbackId = -1;
		FbBridge.fbUrl = "";
		Helper.setRoomid(null);
		Helper.setTtype(null);
		Helper.setNotificationType(null);
		Helper.gcmRegId = "";
		// script() itself waits for the GL thread, so the mark also covers calls still queued from
		// earlier tests.
		scriptMark = script().size();
	}

	private ActivityController<Jinhua> launch(Intent intent) {
		ActivityController<Jinhua> c = Robolectric.buildActivity(Jinhua.class, intent).setup();
		// Idling runs whatever the activity posted to the main looper during setup before the test
		// checks its effects.
		shadowOf(Looper.getMainLooper()).idle();
		return c;
	}

	/** What the script has received since setUp, once the script thread has run all queued work. */
	private List<String> script() {
		CountDownLatch done = new CountDownLatch(1);
		Cocos2dxActivity.runOnGLThread(done::countDown);
		try {
			assertTrue(done.await(5, TimeUnit.SECONDS));
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		List<String> all = Cocos2dxLuaJavaBridge.record();
		// Copied so that calls recorded later do not change a list the test already holds.
		return new ArrayList<String>(all.subList(scriptMark, all.size()));
	}

	private int shortcutBroadcasts() {
		int n = 0;
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			// The first launch sends one install-shortcut broadcast; the relaunch test expects the
			// count to stay at 1.
			if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())) {
				n++;
			}
		}
		return n;
	}

	private static ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/** Waits for a notification posted from a worker thread. */
	private static Notification awaitNotification(int id) throws InterruptedException {
		// Polls for up to 500 rounds of 10 ms; the final lookup returns null if the notification
		// never came.
		for (int i = 0; i < 500 && notifications().getNotification(id) == null; i++) {
			Thread.sleep(10);
		}
		return notifications().getNotification(id);
	}

	private static Intent savedIntent(PendingIntent pi) {
		return shadowOf(pi).getSavedIntent();
	}

	@Test
	public void launchDoesOneTimeSetupAndHoldsWakeLockWhileResumed() throws Exception {
		assertSame(app, SdkContext.appContext);
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		// getLocalIpAddress is expected to return the address set on the Wi-Fi connection info.
		shadowOf(wifi).setInetAddress(InetAddress.getByName("192.168.1.23"));
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);

		// The platform's permission levels, which the host lacks; one dangerous permission is already granted.
		for (String name : Arrays.asList(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.INTERNET)) {
			PermissionInfo p = new PermissionInfo();
			p.name = name;
			// INTERNET is normal and the other two are dangerous. Because WRITE_EXTERNAL_STORAGE
			// is granted just below, READ_PHONE_STATE is the only permission requested.
			p.protectionLevel = name.endsWith("INTERNET") ? PermissionInfo.PROTECTION_NORMAL : PermissionInfo.PROTECTION_DANGEROUS;
			shadowOf(app.getPackageManager()).addPermissionInfo(p);
		}
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

		ActivityController<Jinhua> c = launch(new Intent(app, Jinhua.class));
		Jinhua a = c.get();
		assertSame(a, Jinhua.instance);
		assertSame(a, Helper.getContext());
		assertEquals("192.168.1.23", Jinhua.getLocalIpAddress());
		assertEquals(Arrays.asList(Manifest.permission.READ_PHONE_STATE), Arrays.asList(shadowOf(a).getLastRequestedPermission().requestedPermissions));
		boolean registering = false;
		// Launch must start the push registration service with the sender extra set.
		for (Intent i : shadowOf(app).getAllStartedServices()) {
			registering |= "com.google.android.c2dm.intent.REGISTER".equals(i.getAction())
					&& "YOUR_GCM_SENDER_ID".equals(i.getStringExtra("sender"));
		}
		assertTrue(registering);
		assertSame(a, FbBridge.context);
		assertSame(a, AdBridge.context);
		assertEquals(1, shortcutBroadcasts());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, a.getRequestedOrientation());

		ViewGroup content = a.findViewById(android.R.id.content);
		View splash = null;
		for (int i = 0; i < content.getChildCount(); i++) {
			// The splash is taken to be the last ImageView child of the content frame.
			splash = content.getChildAt(i) instanceof ImageView ? content.getChildAt(i) : splash;
		}
		assertNotNull(splash);
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());

		c.pause();
		// Pausing removes the splash from its parent and releases the wake lock.
		assertNull(splash.getParent());
		assertFalse(lock.isHeld());
		Helper.hideSplashScreen(); // a second hide, here from another thread, is harmless
		Thread t = new Thread(Helper::hideSplashScreen);
		t.start();
		t.join();
		shadowOf(Looper.getMainLooper()).idle();
		c.stop().destroy();

		// A relaunch sets up again; the stored flag keeps the shortcut from being sent again.
		Jinhua b = launch(new Intent(app, Jinhua.class)).get();
		assertSame(b, Helper.getContext());
		assertSame(b, FbBridge.context);
		assertSame(b, AdBridge.context);
		// The relaunch sets the contexts again, but the shortcut count is still 1.
		assertEquals(1, shortcutBroadcasts());
	}

	@Test
	public void linksAndNotificationLaunchesReachHelperOrScript() {
		launch(new Intent(app, Jinhua.class));
		// A link with roomid and ttype is stored in Helper and is not parked in fbUrl.
		launch(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.example/?roomid=12&ttype=3")));
		assertEquals("12", Helper.getRoomid());
		assertEquals("3", Helper.getTtype());
		assertEquals("", FbBridge.fbUrl);

		// No listener yet: the link is parked.
		launch(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.example/news?roomid=12")));
		assertEquals("http://play.example/news?roomid=12", FbBridge.fbUrl);
		// Id 0 passes Jinhua's check but the script is not called.
		FbBridge.addListenerFunc(0);
		launch(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.example/zero")));
		assertEquals(new ArrayList<String>(), script());

		FbBridge.addListenerFunc(9);
		launch(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.example/news")));
		// With listener 9 set, a link goes to the script as a call carrying the full URL.
		assertEquals(Arrays.asList("call 9 http://play.example/news"), script());

		launch(new Intent(app, Jinhua.class).putExtra("is_notification", true).putExtra("type", "3"));
		FbBridge.addListenerFunc(7);
		// The type from the notification launch above reaches the next listener added, as
		// "notification:3". A notification launch without a type, followed by listener 8, adds no
		// call.
		launch(new Intent(app, Jinhua.class).putExtra("is_notification", true));
		FbBridge.addListenerFunc(8);
		assertEquals(Arrays.asList("call 9 http://play.example/news", "call 7 notification:3"), script());
	}

	@Test
	public void alarmPostsNotificationThatOpensGameAndCancels() throws Exception {
		launch(new Intent(app, Jinhua.class));
		shadowOf(app).clearStartedServices();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		long before = System.currentTimeMillis();
		// An empty title falls back to the app name, as notification 6 shows, while an empty text
		// posts no notification, as id 7 shows.
		NotificationService.startAlarm(5, 60, "Bonus", "Come back");
		NotificationService.startAlarm(6, 60, "", "Hi");
		NotificationService.startAlarm(7, 60, "Bonus", "");
		List<ShadowAlarmManager.ScheduledAlarm> set = alarms.getScheduledAlarms();
		assertEquals(3, set.size());
		for (ShadowAlarmManager.ScheduledAlarm alarm : set) {
			assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
			// Each alarm fires 60 s after the call: its time lies between the time before the
			// calls plus 60000 ms and now plus 60000 ms.
			assertTrue(alarm.triggerAtTime >= before + 60000 && alarm.triggerAtTime <= System.currentTimeMillis() + 60000);
			// Firing the alarm starts NotificationService. The service is then built and started
			// by hand, and its background thread is joined so the notification has been posted.
			alarm.operation.send();
			shadowOf(Looper.getMainLooper()).idle();
			Intent start = shadowOf(app).getNextStartedService();
			assertEquals(NotificationService.class.getName(), start.getComponent().getClassName());
			NotificationService s = Robolectric.buildService(NotificationService.class, start).create().startCommand(0, 1).get();
			s.backgroundThread.join(5000);
		}

		Notification n = notifications().getNotification(5);
		assertEquals("Bonus", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Come back", n.extras.getString(Notification.EXTRA_TEXT));
		Intent open = savedIntent(n.contentIntent);
		assertEquals(Jinhua.class.getName(), open.getComponent().getClassName());
		assertTrue(open.getBooleanExtra("is_notification", false));
		assertEquals("5", open.getStringExtra("type"));
		assertEquals(app.getString(R.string.app_name), notifications().getNotification(6).extras.getString(Notification.EXTRA_TITLE));
		assertNull(notifications().getNotification(7));

		// Cancelling removes notification 5 and its alarm; 2 alarms remain, none with the
		// cancelled operation.
		NotificationService.cancelAlarm(5);
		assertNull(notifications().getNotification(5));
		assertEquals(2, alarms.getScheduledAlarms().size());
		assertFalse(alarms.getScheduledAlarms().stream().anyMatch(al -> al.operation == set.get(0).operation));
	}

	@Test
	public void pushShowsMessagesTellsScriptAndKeepsRegistration() throws Exception {
		BufferedImage img = new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A 3 by 2 PNG served from a local HTTP server lets the push test check that the picture
		// is downloaded and decoded.
		ImageIO.write(img, "png", png);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/p.png", ex -> {
			ex.sendResponseHeaders(200, png.size());
			try (OutputStream os = ex.getResponseBody()) {
				os.write(png.toByteArray());
			}
		});
		server.start();
		try {
			FbBridge.luaListenerCallbackId = 9;
			// A type 1 push posts notification 0 with the message and sends it as a broadcast
			// limited to the app's own package.
			push(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("type", "1").putExtra("message", "Hello"));
			Notification text = awaitNotification(0);
			assertEquals("Hello", text.extras.getString(Notification.EXTRA_TEXT));
			assertEquals("1", savedIntent(text.contentIntent).getStringExtra("type"));
			boolean inApp = false;
			for (Intent i : shadowOf(app).getBroadcastIntents()) {
				inApp |= "Hello".equals(i.getStringExtra("message")) && app.getPackageName().equals(i.getPackage());
			}
			assertTrue(inApp);

			String pic = "http://127.0.0.1:" + server.getAddress().getPort() + "/p.png";
			// A type 12 push with a picture posts notification 101 with a custom view. Its title
			// is the uname followed by " join the table,play now!", its icon is the downloaded 3
			// by 2 image, and it opens Jinhua with game_roomid and ttype.
			push(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("type", "12").putExtra("pic", pic)
					.putExtra("uname", "Ravi").putExtra("roomid", "44").putExtra("ttype", "2"));
			Notification invite = awaitNotification(101);
			View v = invite.contentView.apply(app, new FrameLayout(app));
			assertEquals("Ravi join the table,play now!", ((TextView) v.findViewById(R.id.tv_custom_title)).getText().toString());
			Bitmap bmp = ((BitmapDrawable) ((ImageView) v.findViewById(R.id.custom_icon)).getDrawable()).getBitmap();
			assertEquals(3, bmp.getWidth());
			assertEquals(2, bmp.getHeight());
			Intent open = savedIntent(invite.contentIntent);
			assertEquals(Jinhua.class.getName(), open.getComponent().getClassName());
			assertEquals("44", open.getStringExtra("game_roomid"));
			assertEquals("2", open.getStringExtra("ttype"));
			// Listener 9 gets one "umeng:notification_received" call for each of the two pushes.
			assertEquals(Arrays.asList("call 9 umeng:notification_received", "call 9 umeng:notification_received"), script());
		} finally {
			server.stop(0);
		}

		push(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "reg-1"));
		// Registration is stored on a worker thread, so Helper.gcmRegId is polled for up to 500
		// rounds of 10 ms.
		for (int i = 0; i < 500 && !"reg-1".equals(Helper.gcmRegId); i++) {
			Thread.sleep(10);
		}
		assertEquals("reg-1", Helper.gcmRegId);
	}

	private static void push(Intent intent) {
		// Each intent gets its own service instance, created and started once.
		Robolectric.buildService(GCMIntentService.class, intent).create().startCommand(0, 1);
	}
}
