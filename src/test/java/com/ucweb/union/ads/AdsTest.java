/*
 * Exercises the ads SDK under Robolectric. The tests cover its startup context and stats, AdSlot
 * image and HTML creatives, NativeAdData asset parsing, the mediation loaders that forward adapter
 * callbacks, and ConfigFetcher's request and response handling. Stats are checked by scanning
 * ShadowLog entries under AdUtils.STATS_TAG with statLogged. Asynchronous results are waited on
 * with await, which keeps running the main looper until a condition holds. The one test that needs
 * HTTP starts a local HttpServer in the server field, and stopServer shuts it down after each
 * test. Shared objects such as ScreenInfo and AdvertiserStore come from ServiceLocator.
 */
package com.ucweb.union.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.ucweb.union.ads.NativeAdAssets.Image;
import com.ucweb.union.ads.common.load.ad.AdParams;
import com.ucweb.union.ads.common.request.param.AdRequestParams;
import com.ucweb.union.ads.mediation.adapter.AdAdapter;
import com.ucweb.union.ads.mediation.adapter.AdListener;
import com.ucweb.union.ads.mediation.adapter.InterstitialAdListener;
import com.ucweb.union.ads.mediation.adapter.InterstitialAdapter;
import com.ucweb.union.ads.mediation.adapter.NativeAdListener;
import com.ucweb.union.ads.mediation.adapter.NativeAdapter;
import com.ucweb.union.ads.mediation.adapter.RewardAdListener;
import com.ucweb.union.ads.mediation.adapter.RewardAdapter;
import com.ucweb.union.ads.mediation.config.ConfigFetcher;
import com.ucweb.union.ads.mediation.config.store.AdvertiserStore;
import com.ucweb.union.ads.mediation.loader.AdLoader;
import com.ucweb.union.ads.mediation.loader.InterstitialLoader;
import com.ucweb.union.ads.mediation.loader.NativeLoader;
import com.ucweb.union.ads.mediation.loader.RewardLoader;
import com.ucweb.union.ads.union.AdController;
import com.ucweb.union.ads.union.AdRequestHandler;
import com.ucweb.union.ads.union.creative.AdSlot;
import com.ucweb.union.ads.union.creative.BaseAdAssets;
import com.ucweb.union.ads.union.creative.HtmlCreative;
import com.ucweb.union.ads.union.creative.ImageCreative;
import com.ucweb.union.ads.union.creative.NativeAdData;
import com.ucweb.union.base.params.ParamMap;
import com.ucweb.union.base.pkg.PackageUtils;
import com.ucweb.union.base.service.ServiceLocator;
import com.ucweb.union.c.display.ScreenInfo;
import com.ucweb.union.filecache.PrefStore;
import com.ucweb.union.net.HttpRequest;
import com.ucweb.union.net.HttpResponse;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * Image bytes served for /ad.png, so the image creative has a real drawable to decode.
     */
    private static final byte[] PNG = Base64.decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==", 0);
    private HttpServer server;

    @After
    public void stopServer() {
        // server is null for tests that never started one.
        if (server != null) {
            server.stop(0);
        }
    }

    /** Runs main-thread work until the condition holds (5 s at most). */
    private static void await(Callable<Boolean> condition) throws Exception {
        // Deadline of 5000 ms. Each round fails with "timed out" once the deadline has passed and
        // the condition is still false; otherwise it runs posted main-thread work and sleeps 20 ms
        // so background threads can progress.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * True only if a single log entry contains every part. Parts spread across different entries
     * don't count, and with no parts any entry matches.
     */
    private static boolean statLogged(String... parts) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(AdUtils.STATS_TAG)) {
            boolean all = true;
            for (String part : parts) {
                all &= item.msg.contains(part);
            }
            if (all) {
                return true;
            }
        }
        return false;
    }

    /** Records what the slot tells its handler. */
    static class SlotHandler implements AdRequestHandler {
        /**
         * events is a synchronized list, so each add and each contains check in await takes its
         * lock; errors is read only after await has seen the matching event.
         */
        final List<String> events = Collections.synchronizedList(new ArrayList<String>());
        final List<AdError> errors = new ArrayList<AdError>();

        public void onLoaded(AdController slot) { events.add("loaded"); }
        public void onError(AdError error) { events.add("error"); errors.add(error); }
        public void onShown() { events.add("shown"); }
        public void onClicked() { events.add("clicked"); }
        public void onDestroyed() { events.add("destroyed"); }
    }

    private static AdSlot slot(SlotHandler handler) {
        // The empty body makes an anonymous subclass of AdSlot; its request params carry only id =
        // slot1.
        return new AdSlot(new AdRequestParams(Collections.singletonMap("id", "slot1")), handler) {
        };
    }

    @Test
    public void startSetsContextAndRecordsAdvertiserIdCheck() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Starting the SDK must leave the Robolectric application in SdkContext.appContext.
        assertSame(app, SdkContext.appContext);
        ScreenInfo screen = ServiceLocator.get(ScreenInfo.class);
        // The screen sides must be positive, and the long side can't be shorter than the short
        // side.
        assertTrue(screen.getShortSide() > 0 && screen.getLongSide() >= screen.getShortSide());
        assertNotNull(PackageUtils.getCurrentPackageInfo());
        // A PrefStore named "ads_test" must write through to the application's SharedPreferences
        // of that name, checked by reading them directly.
        PrefStore store = new PrefStore("ads_test") {
        };
        store.putString("k", "v");
        assertEquals("v", app.getSharedPreferences("ads_test", 0).getString("k", null));
        // The advertiser-id check result is logged asynchronously, so the test waits for a stats
        // entry that holds all three parts.
        await(() -> statLogged("EVCoreProductMediation", "advertiser_id/test", "test_result=no_id"));
    }

    @Test
    public void adSlotShowsImageAndHtmlCreatives() throws Exception {
        final CountDownLatch beacon = new CountDownLatch(1);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws java.io.IOException {
                // /ad.png answers 200 with the image bytes and /gone.png answers 404. Every other
                // path answers 200 with length -1, which sends no body, so beacon hits like /b1
                // just count down the latch.
                boolean image = ex.getRequestURI().getPath().equals("/ad.png");
                ex.sendResponseHeaders(ex.getRequestURI().getPath().equals("/gone.png") ? 404 : 200, image ? PNG.length : -1);
                if (image) {
                    OutputStream out = ex.getResponseBody();
                    out.write(PNG);
                }
                if (ex.getRequestURI().getPath().equals("/b1")) {
                    beacon.countDown();
                }
                ex.close();
            }
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();

        final SlotHandler handler = new SlotHandler();
        AdSlot slot = slot(handler);
        // creative_type 1 with ad_style 2, a click URL and one beacon; parsing a non-empty array
        // returns true.
        assertTrue(slot.parseAdData(new JSONArray("[{\"creative_type\":1,\"ad_style\":2,\"image_url\":\"" + base
                + "/ad.png\",\"click_url\":\"http://shop.example/\",\"beacons\":[\"" + base + "/b1\"]}]")));
        slot.createCreative();
        // Type 1 yields an ImageCreative, whose loaded event comes only after the image download
        // finishes.
        assertTrue(slot.creative instanceof ImageCreative);
        await(() -> handler.events.contains("loaded"));
        ImageView view = (ImageView) slot.getView();
        assertNotNull(view.getDrawable());
        // style 2: a 480x720 box that fills 80% of one screen side and fits the other
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
        ScreenInfo screen = ServiceLocator.get(ScreenInfo.class);
        // 17 is Gravity.CENTER, the horizontal and vertical centre flags combined.
        assertEquals(17, lp.gravity);
        // Height must be 1.5 times width (720/480), within 1.5 px of rounding. For example width
        // 384 gives height 576.
        assertEquals(lp.width * 1.5f, lp.height, 1.5f);
        // Both sides must fit inside 80% of their screen sides (plus 1 px of rounding), and at
        // least one must equal it. A 480 px short side gives width 384, and then 576 must not
        // exceed 0.8 times the long side.
        assertTrue(lp.width <= screen.getShortSide() * 0.8f + 1 && lp.height <= screen.getLongSide() * 0.8f + 1);
        assertTrue(Math.abs(lp.width - screen.getShortSide() * 0.8f) <= 1 || Math.abs(lp.height - screen.getLongSide() * 0.8f) <= 1);

        // A tap opens click_url as an ACTION_VIEW with FLAG_ACTIVITY_NEW_TASK and tells the
        // handler "clicked".
        view.performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://shop.example/", intent.getDataString());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(handler.events.contains("clicked"));

        // onAdShown sets shown, tells the handler, and requests each beacon; the latch waits up to
        // 5 s of real time for /b1.
        slot.onAdShown();
        assertTrue(slot.shown && handler.events.contains("shown"));
        assertTrue(beacon.await(5, TimeUnit.SECONDS));

        // an image that fails to download: the handler hears one error
        SlotHandler goneHandler = new SlotHandler();
        AdSlot gone = slot(goneHandler);
        // A 404 image produces exactly one error with the download-failure message and no loaded
        // event.
        gone.parseAdData(new JSONArray("[{\"creative_type\":1,\"image_url\":\"" + base + "/gone.png\"}]"));
        gone.createCreative();
        await(() -> goneHandler.events.contains("error"));
        assertEquals("Image download fail", goneHandler.errors.get(0).message);
        assertEquals(Collections.singletonList("error"), goneHandler.events);

        // HTML creative: its page in the styled template, loaded, and a link tap counts as a click
        SlotHandler htmlHandler = new SlotHandler();
        AdSlot html = slot(htmlHandler);
        // creative_type 2 is HTML; html_content is placed into the page template.
        html.parseAdData(new JSONArray("[{\"creative_type\":2,\"ad_style\":2,\"click_url\":\"http://shop.example/\","
                + "\"html_content\":\"<a href='http://shop.example/'>Buy</a>\"}]"));
        html.createCreative();
        assertTrue(html.creative instanceof HtmlCreative);
        ViewGroup frame = (ViewGroup) html.getView();
        WebView web = (WebView) frame.getChildAt(0);
        // The page goes in through loadDataWithBaseURL. The content must sit inside the fixed body
        // and div ids, and the style block must position that div absolutely.
        String page = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains("<body id=\"main_body\"><div id=\"union_ads_unique_div\"><a href='http://shop.example/'>Buy</a></div></body>"));
        assertTrue(page.contains("#union_ads_unique_div { position:absolute;"));
        // Robolectric does not render pages, so the page-finished callback is called by hand to
        // trigger the loaded event.
        shadowOf(web).getWebViewClient().onPageFinished(web, "about:blank");
        await(() -> htmlHandler.events.contains("loaded"));
        // The link URL is intercepted rather than loaded in the WebView.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://shop.example/"));
        long now = SystemClock.uptimeMillis();
        // Down and up at (5, 5) on the frame make one tap. subList(1, ...) skips the earlier
        // "loaded", so the URL override and the tap together must add exactly one "clicked".
        frame.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals(Collections.singletonList("clicked"), htmlHandler.events.subList(1, htmlHandler.events.size()));

        // style 1 shown, then asked again: the same banner; destroy detaches and destroys the WebView
        AdSlot banner = slot(new SlotHandler());
        // A style 1 HTML creative nests its WebView two levels down: top, its first child, then
        // that child's first child.
        banner.parseAdData(new JSONArray("[{\"creative_type\":2,\"ad_style\":1,\"html_content\":\"x\"}]"));
        banner.createCreative();
        ViewGroup top = (ViewGroup) banner.getView();
        new FrameLayout(RuntimeEnvironment.getApplication()).addView(top);
        // Once the view has a parent, asking again returns the same view rather than building a
        // new one.
        assertSame(top, banner.getView());
        WebView bannerWeb = (WebView) ((ViewGroup) top.getChildAt(0)).getChildAt(0);
        // onDestroy must detach the WebView from its parent and call destroy on it.
        banner.onDestroy();
        assertNull(bannerWeb.getParent());
        assertTrue(shadowOf(bannerWeb).wasDestroyCalled());

        // empty array, no data, unknown type
        SlotHandler other = new SlotHandler();
        AdSlot bad = slot(other);
        // An empty array makes parseAdData return false; createCreative then reports error code
        // 1002.
        assertFalse(bad.parseAdData(new JSONArray()));
        bad.createCreative();
        assertEquals(1002, other.errors.get(0).code);
        // An unknown creative_type leaves creative null and adds a second error with its own
        // message.
        bad.parseAdData(new JSONArray("[{\"creative_type\":9}]"));
        bad.createCreative();
        assertNull(bad.creative);
        assertEquals("Invalid creative type", other.errors.get(1).message);
    }

    @Test
    public void nativeAdDataReadsAssets() throws Exception {
        // Icons and banners come from url plus an optional "WxH" pixel string. "320x50" gives 320
        // by 50, and a missing or non-numeric pixel gives 0 for both.
        NativeAdData ad = BaseAdAssets.createNativeAd(new JSONObject("{\"app_name\":\"Game\",\"description\":\"Fun\","
                + "\"click_tracks\":[\"http://t/1\"],\"icons\":[{\"url\":\"i1\",\"pixel\":\"320x50\"},{\"url\":\"i2\"}],"
                + "\"banners\":[{\"url\":\"b1\",\"pixel\":\"big\"}]}"));
        Image icon = ad.getIcons().get(0);
        assertEquals("i1", icon.url);
        assertEquals(320, icon.width);
        assertEquals(50, icon.height);
        assertEquals(0, ad.getIcons().get(1).width + ad.getIcons().get(1).height);
        assertEquals("b1", ad.getBanners().get(0).url);
        assertEquals(0, ad.getBanners().get(0).width);
        assertEquals("Game", ad.getAppName());
        assertEquals("Fun", ad.getDescription());
        assertEquals(Collections.singletonList("http://t/1"), ad.getClickTracks());
        // With no button text in the JSON, the default text "Install" is used.
        assertEquals("Install", ad.getButtonText());
        // No rating is given, so the reported one must be one of the half steps from 3.0 to 5.0.
        assertTrue(Arrays.asList(3.0, 3.5, 4.0, 4.5, 5.0).contains(ad.getRating()));
    }

    /** An ad network that remembers the listener it was handed. */
    static class Net implements InterstitialAdapter, RewardAdapter, NativeAdapter {
        AdListener listener;
        /**
         * When set, the native load throws this instead of keeping the listener.
         */
        AdException fail;

        public String getName() { return "net1"; }
        public void load(InterstitialAdListener l, android.content.Context c, AdParams p, ParamMap e) { listener = l; }
        public void load(RewardAdListener l, android.content.Context c, AdParams p, ParamMap e) { listener = l; }
        public void load(NativeAdListener l, android.content.Context c, AdParams p, ParamMap e) throws AdException {
            if (fail != null) throw fail;
            listener = l;
        }
    }

    /** Records what the loader's caller hears. */
    static class Listener implements InterstitialAdListener, RewardAdListener, NativeAdListener {
        final List<String> events = new ArrayList<String>();
        AdError error;

        public void onAdError(AdAdapter ad, AdError e) { error = e; }
        public void onAdLoaded(AdAdapter ad) { events.add("loaded"); }
        public void onAdShow(AdAdapter ad) { events.add("show"); }
        public void onClicked(AdAdapter ad) { events.add("click"); }
        public void onClosed(AdAdapter ad) { events.add("closed"); }
        public void onRewarded(AdAdapter ad) { events.add("rewarded"); }
        public void onNativeLoaded(AdAdapter ad, AdLoader loader, ParamMap params) { events.add("native"); }
    }

    @Test
    public void mediationLoadersTrackAndForward() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ParamMap params = new ParamMap();
        // Key 101 carries the publisher id; the stats entries must then include pub=pub7, and the
        // advertiser field in adParams must appear as src=net1.
        params.put(101, "pub7");
        AdParams adParams = new AdParams(new JSONObject("{\"advertiser\":\"net1\"}"));

        Net net = new Net();
        Listener inter = new Listener();
        InterstitialLoader il = new InterstitialLoader(app);
        // The loader's fields are set directly before run(). run() passes its own listener to the
        // adapter's load and logs ad_send.
        il.adapter = net;
        il.listener = inter;
        il.params = params;
        il.adParams = adParams;
        il.run();
        assertTrue(statLogged("mediation/ad_send", "pub=pub7", "src=net1"));
        // Firing callbacks on the listener the adapter received must reach inter in the same order
        // and log ad_receive, ad_show and user_click.
        InterstitialAdListener ia = (InterstitialAdListener) net.listener;
        ia.onAdLoaded(net);
        ia.onAdShow(net);
        ia.onClicked(net);
        ia.onClosed(net);
        assertEquals(Arrays.asList("loaded", "show", "click", "closed"), inter.events);
        for (String action : new String[]{"ad_receive", "ad_show", "user_click"}) {
            assertTrue(action, statLogged("mediation/" + action, "pub=pub7", "src=net1"));
        }

        Listener reward = new Listener();
        RewardLoader rl = new RewardLoader(app);
        rl.adapter = net;
        rl.listener = reward;
        rl.params = params;
        // The reward loader runs without adParams; only the forwarded reward is checked.
        rl.run();
        ((RewardAdListener) net.listener).onRewarded(net);
        assertEquals(Collections.singletonList("rewarded"), reward.events);

        Listener nat = new Listener();
        NativeLoader nl = new NativeLoader(app);
        nl.adapter = net;
        nl.listener = nat;
        nl.params = params;
        nl.adParams = adParams;
        // Clearing the log makes the ad_send and ad_receive checks at 709 see only the native
        // loader's entries.
        ShadowLog.clear();
        nl.run();
        ((NativeAdListener) net.listener).onNativeLoaded(net, nl, params);
        // One onNativeLoaded call gives the caller both "loaded" and "native".
        assertEquals(Arrays.asList("loaded", "native"), nat.events);
        assertTrue(statLogged("mediation/ad_send") && statLogged("mediation/ad_receive"));

        // no adapter
        Listener none = new Listener();
        InterstitialLoader il2 = new InterstitialLoader(app);
        il2.listener = none;
        il2.run();
        assertSame(AdError.NO_ADAPTER, none.error);
        none.error = null;
        RewardLoader rl2 = new RewardLoader(app);
        rl2.listener = none;
        rl2.run();
        assertSame(AdError.NO_ADAPTER, none.error);
        none.error = null;
        NativeLoader nl2 = new NativeLoader(app);
        nl2.listener = none;
        nl2.run();
        assertSame(AdError.NO_ADAPTER, none.error);
        // the adapter's load throws, with no message: the caller still hears an error
        none.error = null;
        // An AdException with a null message thrown from load still reaches the caller as
        // NO_ADAPTER.
        net.fail = new AdException(null);
        nl.listener = none;
        nl.run();
        assertSame(AdError.NO_ADAPTER, none.error);
    }

    @Test
    public void configFetcherBuildsRequestAndStoresAdvertisers() throws Exception {
        // The request must be a JSON POST to the mediation fetch_config path, carrying info.type
        // 1, the publisher and vno, a current millisecond timestamp within a minute of now.
        HttpRequest request = new ConfigFetcher("pub1").buildRequest();
        assertEquals("POST", request.method);
        assertEquals("https://config.mediation.example/mediation/v2/fetch_config", request.url);
        assertEquals("application/json; charset=utf-8", request.body.contentType.toString());
        JSONObject body = new JSONObject(new String(request.body.content, 0, request.body.byteCount, StandardCharsets.UTF_8));
        assertEquals(1, body.getJSONObject("info").getInt("type"));
        assertEquals("pub1", body.getString("pub"));
        String vno = body.getString("vno");
        assertTrue(Math.abs(Long.parseLong(vno) - System.currentTimeMillis()) < 60000);
        // chk is the last 8 hex characters of the MD5 of vno, the publisher id and a fixed salt
        // string. %032x zero-pads the digest to 32 characters, and substring(24) keeps characters
        // 24 to 31.
        byte[] md5 = MessageDigest.getInstance("MD5").digest((vno + "pub1YOUR_CHECKSUM_SALT").getBytes(StandardCharsets.UTF_8));
        assertEquals(String.format("%032x", new java.math.BigInteger(1, md5)).substring(24), body.getString("chk"));

        ConfigFetcher fetcher = new ConfigFetcher("pub1");
        // Code 0 counts as success. The advertisers array is stored as a string under the
        // publisher id, and expire sets getExpireMillis.
        assertTrue(fetcher.onResponse(new HttpResponse(200, "{\"code\":0,\"advertisers\":[{\"advertiser\":\"a\"}],\"expire\":5000}")));
        assertEquals("[{\"advertiser\":\"a\"}]", ServiceLocator.get(AdvertiserStore.class).getString("pub1", null));
        assertEquals(5000, fetcher.getExpireMillis());
        ConfigFetcher noExpire = new ConfigFetcher("pub2");
        assertTrue(noExpire.onResponse(new HttpResponse(200, "{\"code\":0,\"advertisers\":[]}")));
        // With no expire field the default is 12960000 ms, which is 3.6 hours.
        assertEquals(12960000, noExpire.getExpireMillis());

        ConfigFetcher failed = new ConfigFetcher("pub3");
        // A non-zero code, an HTTP 500 and a null response each return false, and nothing is
        // stored for pub3.
        assertFalse(failed.onResponse(new HttpResponse(200, "{\"code\":3,\"msg\":\"bad pub\",\"advertisers\":[]}")));
        assertFalse(failed.onResponse(new HttpResponse(500, "{\"code\":0,\"advertisers\":[]}")));
        assertFalse(failed.onResponse(null));
        assertNull(ServiceLocator.get(AdvertiserStore.class).getString("pub3", null));
    }
}
