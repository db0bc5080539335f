/*
 * Drives AdBridge on a freshly built Jinhua activity. It covers offerwall and video placements,
 * whose next content answer the test sets with TJPlacement.setNextAnswer, and the banner view
 * attached to the content frame. Results reach the game as "call <id> <value>" entries in
 * Cocos2dxLuaJavaBridge's record. mark is the index from which reading starts, and awaitCall moves
 * it past each entry it takes. Callbacks arrive from other threads, so checks go through await,
 * which idles the main looper between polls.
 */
package com.solnotec.jinhua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdView;
import com.tapjoy.TJPlacement;
import com.tapjoy.Tapjoy;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

/** The jobs that go through AdBridge: offerwall, video, banner. */
@RunWith(RobolectricTestRunner.class)
public class AdBridgeTest {
	private ActivityController<Jinhua> controller;
	private Jinhua activity;
	private int mark;

	@Before
	public void setUp() {
		// App statics survive between tests: start as a fresh process would.
		Jinhua.instance = null;
		// A banner left from an earlier test would otherwise be reused instead of created for this
		// activity.
		AdBridge.mAdView = null;
		FbBridge.luaListenerCallbackId = -1;
		controller = Robolectric.buildActivity(Jinhua.class).setup();
		activity = controller.get();
		// Entries before this index belong to earlier tests and are skipped by awaitCall and the
		// video test's final check.
		mark = Cocos2dxLuaJavaBridge.record().size();
		// Every test connects first.
		AdBridge.initOfferwall("user7");
	}

	@After
	public void tearDown() {
		// Close the activity, so its splash (a Helper static) and wake lock go.
		controller.pause().stop().destroy();
	}

	@Test
	public void offerwall() throws Exception {
		assertTrue(Tapjoy.isConnected());
		assertEquals("user7", Tapjoy.getUserId());

		// A true answer for "adwallview" gives content, so the offerwall is shown and then
		// dismissed, which the log lines under showAppAd record.
		TJPlacement.setNextAnswer("adwallview", true);
		AdBridge.showOfferwall();
		await(() -> ShadowLog.getLogsForTag("showAppAd").stream().anyMatch(l -> l.msg.equals("onContentDismiss")));
		assertTrue(ShadowLog.getLogsForTag("showAppAd").stream().anyMatch(l -> l.msg.equals("onContentShow")));

		// No content: a toast, once a script listener is set.
		FbBridge.luaListenerCallbackId = 7;
		AdBridge.showOfferwall();
		// Only with listener 7 set does the empty answer turn into this toast. The two request
		// successes waited for are the two offerwall requests in this test.
		await(() -> "No Offerwall content available".equals(ShadowToast.getTextOfLatestToast()));
		awaitRequestSuccesses(2);
	}

	@Test
	public void video() throws Exception {
		// Not connected yet: the failure is told at once.
		Field connected = Tapjoy.class.getDeclaredField("connected");
		connected.setAccessible(true);
		// Tapjoy keeps its connected flag in a private static, so it is cleared by reflection to
		// make showVideo fail at once with "1".
		connected.set(null, false);
		AdBridge.showVideo("", 12);
		assertEquals("1", awaitCall(12));
		// Connects again so the remaining video steps run against a connected SDK.
		AdBridge.initOfferwall("user7");

		TJPlacement.setNextAnswer("adVideoView", true);
		AdBridge.showVideo("", 11);
		// Content ready and shown: function 11 gets "0".
		assertEquals("0", awaitCall(11));

		AdBridge.showVideo("", 11);
		// A second show with no new answer set reports "1", as does a show whose answer is false.
		assertEquals("1", awaitCall(11));
		awaitRequestSuccesses(2);
		TJPlacement.setNextAnswer("adVideoView", false);
		AdBridge.showVideo("", 11);
		assertEquals("1", awaitCall(11));

		// Cancelled before the content is ready: it is never shown.
		TJPlacement.setNextAnswer("adVideoView", true);
		// showVideo is started from a separate thread, as the script would call it, and has
		// returned before cancelVideo runs.
		Thread script = new Thread(() -> AdBridge.showVideo("", 11));
		script.start();
		script.join();
		AdBridge.cancelVideo();
		shadowOf(Looper.getMainLooper()).idle();
		await(() -> AdBridge.videoPlacement.isContentReady());
		// The placement becomes ready after the cancel; the 300 ms pause leaves time for any late
		// show callback to reach the record before the check that function 11 was never called.
		Thread.sleep(300);
		assertTrue(AdBridge.videoPlacement.isContentReady());
		List<String> record = Cocos2dxLuaJavaBridge.record();
		assertTrue(record.subList(mark, record.size()).stream().noneMatch(r -> r.startsWith("call 11 ")));
	}

	@Test
	public void banner() {
		AdBridge.initBannerAd();
		shadowOf(Looper.getMainLooper()).idle();
		AdView banner = AdBridge.mAdView;
		// The banner is added straight to the content frame at the bottom and stays hidden until
		// showBannerAd.
		assertSame(activity.findViewById(android.R.id.content), banner.getParent());
		assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
		assertEquals(View.GONE, banner.getVisibility());

		AdBridge.showBannerAd(0, "");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, banner.getVisibility());
		AdBridge.hideBannerAd();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, banner.getVisibility());
	}

	private static void await(Callable<Boolean> done) throws Exception {
		// Up to 300 rounds of 50 ms of looper time plus a 10 ms sleep, after which the test fails
		// with "timed out".
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (done.call()) {
				return;
			}
			Thread.sleep(10);
		}
		fail("timed out");
	}

	/** Waits until n requests' onRequestSuccess callbacks have returned. */
	private static void awaitRequestSuccesses(long n) throws Exception {
		await(() -> ShadowLog.getLogsForTag("showAppAd").stream().filter(l -> l.msg.equals("onRequestSuccess")).count() == n);
	}

	/** The value script function id got next. */
	private String awaitCall(int id) throws Exception {
		String prefix = "call " + id + " ";
		String[] value = new String[1];
		await(() -> {
			List<String> record = Cocos2dxLuaJavaBridge.record();
			// The scan starts at mark and takes the first match, then moves mark past it, so
			// repeated waits for the same id read successive results in order.
			for (int j = mark; j < record.size(); j++) {
				if (record.get(j).startsWith(prefix)) {
					mark = j + 1;
					value[0] = record.get(j).substring(prefix.length());
					return true;
				}
			}
			return false;
		});
		return value[0];
	}
}
