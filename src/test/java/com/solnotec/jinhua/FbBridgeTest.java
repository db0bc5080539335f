/*
 * Drives FbBridge's static entry points under Robolectric and checks what each one reports to
 * script functions, read back from Cocos2dxLuaJavaBridge.record(). Every test starts from a
 * freshly built Jinhua activity and a local HttpServer, and GraphRequest.baseUrl points at that
 * server, so the graph map decides each Graph response. The helpers run in a fixed cycle. A bridge
 * call opens an activity for result; sent() runs the main looper and checks which action was
 * opened. answer() feeds a result back through the activity, and awaitCall() polls the record for
 * the next call to one function id. mark moves forward on each match, so a recorded call is
 * consumed only once.
 */
package com.solnotec.jinhua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.sun.net.httpserver.HttpServer;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The jobs that go through FbBridge: login, share, invites, friends, home page. */
@RunWith(RobolectricTestRunner.class)
public class FbBridgeTest {
	/**
	 * One day in milliseconds; tokens built with now + DAY stay unexpired for the whole test.
	 */
	private static final long DAY = 24 * 3600 * 1000L;

	private ActivityController<Jinhua> controller;
	private Jinhua activity;
	/**
	 * Index into the bridge's call record; entries before it count as consumed. setUp sets it to
	 * the record's size, so calls left by earlier tests or by activity startup are never matched.
	 */
	private int mark;
	private HttpServer server;
	/** Graph path -> "status body", served by the test's own server. */
	private final Map<String, String> graph = new ConcurrentHashMap<String, String>();

	@Before
	public void setUp() throws Exception {
		// App statics survive between tests: start as a fresh process would.
		Jinhua.instance = null;
		// Clears any current AccessToken a previous test left, so each test begins signed out
		// unless it sets a token itself.
		LoginManager.getInstance().logOut();
		// setup() takes the activity through create, start and resume, so the bridge has a live
		// activity to open sign-ins and dialogs from.
		controller = Robolectric.buildActivity(Jinhua.class).setup();
		activity = controller.get();
		mark = Cocos2dxLuaJavaBridge.record().size();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			// Each graph value is "status body": the first three characters are the HTTP status
			// and the body starts at index 4. For example "500 {}" gives status 500 and body {}. A
			// path with no entry answers "404 {}".
			String answer = graph.getOrDefault(ex.getRequestURI().getPath(), "404 {}");
			byte[] body = answer.substring(4).getBytes("UTF-8");
			ex.sendResponseHeaders(Integer.parseInt(answer.substring(0, 3)), body.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		// Sends every Graph request the bridge makes to this server instead of the network.
		GraphRequest.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void tearDown() {
		// A delay of 0 stops the server without waiting for exchanges still in progress.
		server.stop(0);
		// Close the activity, so its splash (a Helper static) and wake lock go.
		controller.pause().stop().destroy();
	}

	@Test
	public void login() throws Exception {
		// Signing in for function 3 must open the sign-in activity and ask for exactly
		// public_profile and user_friends, in that order.
		FbBridge.doSdkLogin(3);
		Intent signIn = sent("com.facebook.login.SIGN_IN").intent;
		assertEquals(Arrays.asList("public_profile", "user_friends"), signIn.getStringArrayListExtra("permissions"));
		// The answer carries a token that expires a day from now, so the bridge should report
		// success.
		answer(signIn, Activity.RESULT_OK, token("tok1", "u1", System.currentTimeMillis() + DAY));
		assertEquals("{\"uid\":\"u1\",\"access_token\":\"tok1\"}", awaitCall(3));
		// isValidToken is true only when the current token is unexpired and holds the named
		// permission; token() grants public_profile and user_friends, so publish_actions is
		// missing.
		assertTrue(FbBridge.isValidToken("public_profile"));
		assertFalse(FbBridge.isValidToken("publish_actions"));

		// A current unexpired token answers at once, without a sign-in.
		FbBridge.doSdkLogin(3);
		assertEquals("{\"uid\":\"u1\",\"access_token\":\"tok1\"}", awaitCall(3));
		// A second login with a live token starts no activity at all.
		assertNull(shadowOf(activity).getNextStartedActivityForResult());

		// Signing out clears the SDK's current token, so permission checks fail from then on.
		FbBridge.doSdkLoginOut();
		assertNull(AccessToken.getCurrentAccessToken());
		assertFalse(FbBridge.isValidToken("public_profile"));

		// A cancelled sign-in reports "3" to the caller, while an OK result carrying an error
		// extra reports "2".
		FbBridge.doSdkLogin(3);
		answer(sent("com.facebook.login.SIGN_IN").intent, Activity.RESULT_CANCELED, null);
		assertEquals("3", awaitCall(3));
		FbBridge.doSdkLogin(3);
		answer(sent("com.facebook.login.SIGN_IN").intent, Activity.RESULT_OK, new Intent().putExtra("error", "denied"));
		assertEquals("2", awaitCall(3));

		// An expired token signs in again.
		AccessToken.setCurrentAccessToken(new AccessToken("old", "u1", set("public_profile"), new Date(System.currentTimeMillis() - 1000)));
		assertFalse(FbBridge.isValidToken("public_profile"));
		FbBridge.doSdkLogin(3);
		// sent() asserts that a fresh sign-in is opened for the expired token.
		sent("com.facebook.login.SIGN_IN");
	}

	@Test
	public void share() throws Exception {
		// With a valid token already set, the share goes straight to the dialog without a sign-in.
		AccessToken.setCurrentAccessToken(new AccessToken("tok", "u1", set("public_profile"), new Date(System.currentTimeMillis() + DAY)));
		// Arguments run hashtag, quote, link, image URL, then the function id; the next lines
		// check how the first three land in the dialog's extras.
		FbBridge.doShare("#cards", "come play", "http://127.0.0.1/play", "http://127.0.0.1/i.png", 4);
		Intent dialog = sent("com.facebook.share.SHARE").intent;
		assertEquals("http://127.0.0.1/play", dialog.getStringExtra("url"));
		assertEquals("come play", dialog.getStringExtra("quote"));
		assertEquals("#cards", dialog.getStringExtra("hashtag"));
		answer(dialog, Activity.RESULT_OK, null);
		assertEquals("{\"success\":true}", awaitCall(4));

		// An empty image URL still opens the share dialog; cancelling it reports success false.
		FbBridge.doShare("#cards", "come play", "http://127.0.0.1/play", "", 4);
		answer(sent("com.facebook.share.SHARE").intent, Activity.RESULT_CANCELED, null);
		assertEquals("{\"success\":false}", awaitCall(4));

		// No token: sign in first, then share.
		FbBridge.doSdkLoginOut();
		FbBridge.doShare("#cards", "come play", "http://127.0.0.1/play", "", 4);
		// The share waits behind the sign-in, and its dialog opens only after the sign-in answer
		// arrives.
		answer(sent("com.facebook.login.SIGN_IN").intent, Activity.RESULT_OK, token("tok2", "u2", System.currentTimeMillis() + DAY));
		answer(sent("com.facebook.share.SHARE").intent, Activity.RESULT_OK, null);
		assertEquals("{\"success\":true}", awaitCall(4));
	}

	@Test
	public void signInAfterShareOrCancelReachesItsOwnFunction() throws Exception {
		// A share that had to sign in gives the sign-in back to the app's callback.
		FbBridge.doShare("#cards", "come play", "http://127.0.0.1/play", "", 4);
		answer(sent("com.facebook.login.SIGN_IN").intent, Activity.RESULT_OK, token("tok2", "u2", System.currentTimeMillis() + DAY));
		answer(sent("com.facebook.share.SHARE").intent, Activity.RESULT_OK, null);
		assertEquals("{\"success\":true}", awaitCall(4));
		// A cancelled or failed friends sign-in answers its caller and leaves no request pending.
		FbBridge.doSdkLoginOut();
		// With no token, both friend lookups open a sign-in first. A cancel and an OK result with
		// an error extra each report {"error":0} to the function that asked.
		FbBridge.getAppUsers(51);
		answer(sent("com.facebook.login.SIGN_IN").intent, Activity.RESULT_CANCELED, null);
		assertEquals("{\"error\":0}", awaitCall(51));
		FbBridge.getFBFriendList(52);
		answer(sent("com.facebook.login.SIGN_IN").intent, Activity.RESULT_OK, new Intent().putExtra("error", "denied"));
		assertEquals("{\"error\":0}", awaitCall(52));

		// A later login under a new id receives its own token result, so no friend lookup stayed
		// queued to take the sign-in's answer.
		FbBridge.doSdkLogin(22);
		answer(sent("com.facebook.login.SIGN_IN").intent, Activity.RESULT_OK, token("tok3", "u3", System.currentTimeMillis() + DAY));
		assertEquals("{\"uid\":\"u3\",\"access_token\":\"tok3\"}", awaitCall(22));
	}

	@Test
	public void invites() throws Exception {
		// Lower bound for the timestamp the bridge writes into the request data.
		long before = System.currentTimeMillis();
		// Arguments run message, data tag, a JSON array of recipient ids, then the function id;
		// the array is turned into the recipients list.
		FbBridge.SendInvite("Join my table", "42", "[\"11\",\"12\"]", 5);
		Intent request = sent("com.facebook.share.GAME_REQUEST").intent;
		assertEquals(Arrays.asList("11", "12"), request.getStringArrayListExtra("recipients"));
		assertEquals("Join my table", request.getStringExtra("message"));
		String data = request.getStringExtra("data");
		// The data extra is the tag, an underscore, then a millisecond time. For tag "42" the time
		// starts at index 3 and must not be earlier than before.
		assertTrue(data, data.startsWith("42_") && Long.parseLong(data.substring(3)) >= before);
		answer(request, Activity.RESULT_OK, new Intent().putExtra("request", "r1"));
		// An OK answer that carries a request id reports "0".
		assertEquals("0", awaitCall(5));

		// Each row pairs an outcome with the exact string function 5 must receive. "error" sends
		// RESULT_OK with an error extra, "cancel" sends RESULT_CANCELED, and "ok" sends RESULT_OK
		// with no data.
		String[][] answers = {{"ok", "2"}, {"cancel", "qx"}, {"error", "cw"}};
		for (String[] a : answers) {
			FbBridge.SendInvite("Join my table", "42", "[\"11\"]", 5);
			Intent result = a[0].equals("error") ? new Intent().putExtra("error", "failed") : null;
			answer(sent("com.facebook.share.GAME_REQUEST").intent,
					a[0].equals("cancel") ? Activity.RESULT_CANCELED : Activity.RESULT_OK, result);
			assertEquals(a[0], a[1], awaitCall(5));
		}

		// Arguments run app link URL, preview image URL, then the function id, which receive OK
		// and cancel results in the same success JSON form as sharing.
		FbBridge.doInviteFriends("http://127.0.0.1/app", "http://127.0.0.1/i.png", 6);
		Intent invite = sent("com.facebook.share.APP_INVITE").intent;
		assertEquals("http://127.0.0.1/app", invite.getStringExtra("applink_url"));
		assertEquals("http://127.0.0.1/i.png", invite.getStringExtra("preview_image_url"));
		answer(invite, Activity.RESULT_OK, null);
		assertEquals("{\"success\":true}", awaitCall(6));
		FbBridge.doInviteFriends("http://127.0.0.1/app", "http://127.0.0.1/i.png", 6);
		answer(sent("com.facebook.share.APP_INVITE").intent, Activity.RESULT_CANCELED, null);
		assertEquals("{\"success\":false}", awaitCall(6));

		// InviteDialog takes no function id, so only the opened intent's link is checked.
		FbBridge.InviteDialog("http://127.0.0.1/app2");
		assertEquals("http://127.0.0.1/app2", sent("com.facebook.share.APP_INVITE").intent.getStringExtra("applink_url"));
	}

	@Test
	public void appRequests() throws Exception {
		// Only the first entry of the data array is reported, as its own JSON object. An empty
		// array and an HTTP 500 both report {"error":0}.
		graph.put("/me/apprequests", "200 {\"data\":[{\"id\":\"a1\"},{\"id\":\"a2\"}]}");
		FbBridge.onAppRequests(8);
		assertEquals("{\"id\":\"a1\"}", awaitCall(8));
		graph.put("/me/apprequests", "200 {\"data\":[]}");
		FbBridge.onAppRequests(8);
		assertEquals("{\"error\":0}", awaitCall(8));
		graph.put("/me/apprequests", "500 {\"error\":{}}");
		FbBridge.onAppRequests(8);
		assertEquals("{\"error\":0}", awaitCall(8));
	}

	@Test
	public void friends() throws Exception {
		// Without a token the request waits for a sign-in.
		graph.put("/me/friends", "200 {\"data\":[{\"id\":\"f1\",\"name\":\"Asha\"}]}");
		// setUp signed out, so this lookup opens a sign-in and runs only after the OK answer; it
		// then reports the data array as it came.
		FbBridge.getAppUsers(9);
		answer(sent("com.facebook.login.SIGN_IN").intent, Activity.RESULT_OK, token("tok", "u1", System.currentTimeMillis() + DAY));
		assertEquals("[{\"id\":\"f1\",\"name\":\"Asha\"}]", awaitCall(9));
		// A token is now current, so the HTTP 500 reports an error without another sign-in.
		graph.put("/me/friends", "500 {}");
		FbBridge.getAppUsers(9);
		assertEquals("{\"error\":0}", awaitCall(9));

		graph.put("/me/invitable_friends",
				"200 {\"data\":[{\"id\":\"i1\",\"name\":\"Ravi\",\"picture\":{\"data\":{\"url\":\"p1.jpg\"}}}]}");
		FbBridge.getFBFriendList(10);
		// Each invitable friend becomes an object with pic taken from picture.data.url, plus id
		// and name.
		assertEquals("[{\"pic\":\"p1.jpg\",\"id\":\"i1\",\"name\":\"Ravi\"}]", awaitCall(10));
		// An entry without a picture turns the whole result into {"error":0} rather than skipping
		// that entry.
		graph.put("/me/invitable_friends", "200 {\"data\":[{\"id\":\"i2\",\"name\":\"Meera\"}]}");
		FbBridge.getFBFriendList(10);
		assertEquals("{\"error\":0}", awaitCall(10));
		graph.put("/me/invitable_friends", "500 {}");
		FbBridge.getFBFriendList(10);
		assertEquals("{\"error\":0}", awaitCall(10));
	}

	@Test
	public void homePage() {
		// The shadow application is told to check that started activities resolve. Here no app
		// handles the page-id URI, so goHomePage opens the web page addressed by the page name.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		FbBridge.goHomePage("77", "cardsclub");
		assertEquals(Uri.parse("http://www.facebook.com/cardsclub"), shadowOf(activity).getNextStartedActivity().getData());

		ResolveInfo app = new ResolveInfo();
		app.activityInfo = new ActivityInfo();
		app.activityInfo.packageName = "page.viewer";
		app.activityInfo.name = "page.viewer.Main";
		// Registers an activity for the page-id URI, after which goHomePage opens that URI instead
		// of the web page.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/77")), app);
		FbBridge.goHomePage("77", "cardsclub");
		assertEquals(Uri.parse("fb://page/77"), shadowOf(activity).getNextStartedActivity().getData());
	}

	/**
	 * AccessToken takes its permissions as a collection; this builds a mutable set from the given
	 * names.
	 */
	private static HashSet<String> set(String... items) {
		return new HashSet<String>(Arrays.asList(items));
	}

	/** A sign-in's OK answer. */
	private static Intent token(String token, String userId, long expires) {
		// expires is an absolute time in milliseconds; the permissions list matches what the
		// sign-in asked for.
		return new Intent().putExtra("access_token", token).putExtra("user_id", userId)
				.putStringArrayListExtra("permissions", new ArrayList<String>(Arrays.asList("public_profile", "user_friends")))
				.putExtra("expires", expires);
	}

	/** The sign-in or dialog the bridge opened last. */
	private ShadowActivity.IntentForResult sent(String action) {
		// Runs work posted to the main looper first, so an activity the bridge starts from there
		// has been recorded.
		shadowOf(Looper.getMainLooper()).idle();
		// Reading the next started activity consumes it, so each sent() sees the following one,
		// and an empty queue fails.
		ShadowActivity.IntentForResult sent = shadowOf(activity).getNextStartedActivityForResult();
		assertNotNull("nothing opened", sent);
		assertEquals(action, sent.intent.getAction());
		return sent;
	}

	/** Hands the answer back the way the system does: through Jinhua.onActivityResult. */
	private void answer(Intent request, int resultCode, Intent data) {
		shadowOf(activity).receiveResult(request, resultCode, data);
		// Idling after delivery runs whatever the result callback posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The value script function id got next, waiting for the bridge's threads. */
	private String awaitCall(int id) throws InterruptedException {
		// Record entries read "call <id> <value>". The trailing space keeps id 5 from matching an
		// entry for id 51.
		String prefix = "call " + id + " ";
		// Up to 300 rounds. Each round advances the looper by 50 ms of shadow time and sleeps 10
		// ms of real time, so background Graph threads can finish.
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			List<String> record = Cocos2dxLuaJavaBridge.record();
			// Scans only entries from mark onward. Because mark jumps past the match, entries for
			// other ids that lay before it are passed over for good.
			for (int j = mark; j < record.size(); j++) {
				if (record.get(j).startsWith(prefix)) {
					mark = j + 1;
					return record.get(j).substring(prefix.length());
				}
			}
			Thread.sleep(10);
		}
		// fail throws, so the return after it is never reached.
		fail("script function " + id + " was not called");
		return null;
	}
}
