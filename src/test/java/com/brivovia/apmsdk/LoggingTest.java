/*
 * Drives the APM logger end to end under Robolectric. Each test starts a fresh LogServer and
 * re-runs the SDK initialisation, then logs through Logger's static methods. It then calls drain,
 * which waits on the logger executor, then the file executor, then the network executor. Only
 * after that does it check two things: the files under the external or internal logs folder, and
 * the requests the server recorded. Uploaded bodies are JSON envelopes whose data field holds a
 * JSON array as a string, which data() parses. LogContext.sIsUploadSuccess, Logger's folder map
 * and the HTTP-DNS cache are process-wide statics shared by all tests.
 */
package com.brivovia.apmsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.brivovia.apmsdk.common.dns.UCDNSHelper;
import com.brivovia.apmsdk.log.LogAppender;
import com.brivovia.apmsdk.log.LogAppenderProvider;
import com.brivovia.apmsdk.log.LogConfig;
import com.brivovia.apmsdk.log.LogContext;
import com.brivovia.apmsdk.log.LogEvent;
import com.brivovia.apmsdk.log.Logger;
import com.brivovia.apmsdk.log.impl.SystemLogFormatter;
import com.brivovia.apmsdk.log.template.ApmSDKInit;
import com.brivovia.apmsdk.log.utils.LogUtil;
import com.brivovia.apmsdk.server.LogServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

/** Log files, rolling and upload, marks and HTTP-DNS, against the log server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoggingTest {

    /**
     * Read from the http.proxyPort system property when it is set, otherwise 18089; every
     * LogServer in this class is bound to it, including the one restarted in the DNS test.
     */
    private static final int PROXY_PORT = Integer.getInteger("http.proxyPort", 18089);
    private static final String HOST = "sdk.apm.example";
    private static final String IP = "198.51.100.7";
    /**
     * The single host-to-IP pair given to every LogServer; the DNS test expects a query for HOST
     * to come back as IP.
     */
    private static final Map<String, String> HOSTS = Collections.singletonMap(HOST, IP);

    private Application app;
    private LogServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new LogServer(PROXY_PORT, HOSTS);
        // The flag is static, so a success from an earlier test would otherwise still be set;
        // filesRollAtTheirLimits asserts it true after an upload and false after one fails.
        LogContext.sIsUploadSuccess = false;
        // With storage permission, logs go to the external files folder, which logDir(true),
        // today() and rolled() all read.
        init(true);
    }

    @After
    public void tearDown() throws Exception {
        // Draining before stopping lets writes and uploads queued by the test's last steps finish
        // while the server still answers.
        drain();
        server.stop();
    }

    /** ApmSDKInit.init as SDKCore calls it; Logger.init's once-per-folder mark is cleared so this test's folders are used. */
    private void init(boolean storagePermission) throws Exception {
        // The map is a private static, so it is reached by reflection; it is cleared on every
        // init, including the init(false) in the middle of the first test.
        ReflectionHelpers.<Map<?, ?>>getStaticField(Logger.class, "sInitMethodMap").clear();
        // user_id comes back in uploaded envelopes as userid "u1"; storagePermission chooses
        // between the external and internal logs folders.
        ApmSDKInit.init(app, new Intent().putExtra("user_id", "u1").putExtra("game_id", "g1")
                .putExtra("debug_mode", true).putExtra("storagePermission", storagePermission));
        drain();
    }

    /** Waits for the logger's queue, then file writes, then the uploads they queued. */
    private static void drain() throws Exception {
        // The chain is: the logger queue feeds file writes, which queue uploads, so each executor
        // is awaited only after the one that feeds it. The wait is up to 60 seconds each, and the
        // assert fails the test instead of letting it hang.
        for (Executor e : new Executor[]{ReflectionHelpers.getStaticField(Logger.class, "sLogExecutor"),
                LogContext.FILE_EXECUTOR, LogContext.NETWORK_EXECUTOR}) {
            CountDownLatch done = new CountDownLatch(1);
            e.execute(done::countDown);
            assertTrue(done.await(60, TimeUnit.SECONDS));
        }
    }

    private File logDir(boolean external) {
        return new File(external ? app.getExternalFilesDir(null) : app.getFilesDir(), "logs");
    }

    private File today(String prefix) {
        // For prefix "sys" this is "sys_", then today's date as eight yyyyMMdd digits, then
        // "_log", inside the external logs folder.
        return new File(logDir(true), prefix + "_" + LogUtil.formatDate(new Date(), "yyyyMMdd") + "_log");
    }

    private String[] rolled(String prefix) {
        // Matches rolled files left behind, such as the prefix, an underscore, 14 digits and
        // "_log_upload" followed by one or more digits. A successful upload leaves none; a failed
        // one leaves one.
        return logDir(true).list((d, name) -> name.matches(prefix + "_\\d{14}_log_upload\\d+"));
    }

    private JSONObject lastLog() throws Exception {
        // Envelope of the most recent request the server recorded; callers must first make sure at
        // least one upload happened.
        return new JSONObject(server.logs.get(server.logs.size() - 1).body);
    }

    private static JSONArray data(JSONObject envelope) throws Exception {
        return new JSONArray(envelope.getString("data"));
    }

    @Test
    public void eventsGoToDatedFilesByTypeAndLevel() throws Exception {
        // A debug entry is written only to logcat, under the tag built as first argument,
        // underscore, second argument ("Ui_shop"). That is why the sys file holds just the one
        // error record.
        Logger.d("Ui", "shop", "peek");
        Logger.e("Net", "pay", "timeout", "g1");
        drain();
        File sys = today("sys");
        JSONArray records = LogUtil.readLog(new FileInputStream(sys));
        assertEquals(1, records.length());
        // The formatter joins the second and first arguments into class "pay_Net" and turns
        // Logger.e into level "error".
        JSONObject entry = data(new JSONObject(new SystemLogFormatter().format(LogContext.getInstance(), records))).getJSONObject(0);
        assertEquals("timeout", entry.getString("msg"));
        assertEquals("pay_Net", entry.getString("class"));
        assertEquals("error", entry.getString("level"));
        assertTrue(ShadowLog.getLogsForTag("Ui_shop").get(0).msg.startsWith("peek"));
        // This four-argument error is written to the file but not uploaded, so the server has seen
        // nothing yet.
        assertTrue(server.logs.isEmpty());

        // action logs roll at once with the default count limit 0
        Logger.a("Ui", "shop", "open", false, "g1");
        drain();
        JSONObject envelope = lastLog();
        assertEquals("2", envelope.getString("type"));
        assertEquals("open", data(envelope).getJSONObject(0).getString("acts"));
        // With the limit at 0, the file is rolled and uploaded at once, so neither today's stat
        // file nor a rolled copy is left after a successful upload.
        assertFalse(today("stat").exists());
        assertEquals(0, rolled("stat").length);

        // without storage permission the internal folder is used
        init(false);
        Logger.w("Net", "pay", "slow");
        drain();
        // Only the internal folder gets today's sys file, holding the single warning.
        assertEquals(1, LogUtil.getLogCount(new File(logDir(false), today("sys").getName()).getPath()));
    }

    @Test
    public void filesRollAtTheirLimitsAndUploadUntilTheServerIsDown() throws Exception {
        LogConfig config = LogContext.getInstance().getConfig();
        // The form with a code and true is sent at once: it produces a type "1" envelope that
        // carries base, cty and userid, and it leaves no rolled sys file.
        Logger.e("Net", "pay", 7, "refused", true, "g1");
        drain();
        JSONObject envelope = lastLog();
        assertTrue(envelope.has("base") && envelope.has("cty"));
        assertEquals("1", envelope.getString("type"));
        assertEquals("u1", envelope.getString("userid"));
        assertEquals("refused", data(envelope).getJSONObject(0).getString("msg"));
        assertTrue(LogContext.sIsUploadSuccess);
        assertEquals(0, rolled("sys").length);

        // With a limit of 1, the first action stays in today's stat file. The second pushes the
        // count past the limit, so both go up in one envelope of 2 records, and that envelope has
        // no base field.
        config.setMaxLogCountOfActionLogFile(1);
        Logger.a("Ui", "shop", "one", false, "g1");
        drain();
        assertTrue(today("stat").exists());
        Logger.a("Ui", "shop", "two", false, "g1");
        drain();
        assertFalse(today("stat").exists());
        assertEquals(2, data(lastLog()).length());
        assertFalse(lastLog().has("base"));

        Logger.w("Net", "pay", "first");
        drain();
        // The size limit is set to the file's exact current length, so the next warning pushes it
        // over and exactly one upload carries both warnings.
        config.setMaxLogFileSize((int) today("sys").length());
        int before = server.logs.size();
        Logger.w("Net", "pay", "second");
        drain();
        assertEquals(before + 1, server.logs.size());
        assertEquals(2, data(lastLog()).length());

        // With the server gone, the immediate upload fails, its record is kept as one rolled sys
        // file, and the success flag drops to false.
        server.stop();
        Logger.e("Net", "pay", 7, "unsent", true, "g1");
        drain();
        assertEquals(1, rolled("sys").length);
        assertFalse(LogContext.sIsUploadSuccess);
    }

    @Test
    public void marksPostStraightAndInitErrorsFoldIntoOneFail() throws Exception {
        // A mark is posted straight away as a type "3" envelope. The duration 120 comes back as
        // the string "120", the request goes to apm-log.example, and no file is written.
        Logger.mark("success", "pay", "ok", 120, "g1");
        drain();
        JSONObject envelope = lastLog();
        assertEquals("3", envelope.getString("type"));
        JSONObject mark = data(envelope).getJSONObject(0);
        assertEquals("pay", mark.getString("code"));
        assertEquals("success", mark.getString("rs"));
        assertEquals("ok", mark.getString("reason"));
        assertEquals("120", mark.getString("duration"));
        assertEquals("apm-log.example", server.logs.get(0).target);
        String[] files = logDir(true).list();
        assertTrue(files == null || files.length == 0);

        int before = server.logs.size();
        // Error marks for "init" are held back until the "end" mark. They then go up as one "fail"
        // mark whose reason is each reason followed by "|": "a|" + "b|" + "" gives "a|b|".
        Logger.mark("error", "init", "a", 0, "g1");
        Logger.mark("error", "init", "b", 0, "g1");
        Logger.mark("end", "init", "", 0, "g1");
        drain();
        assertEquals(before + 1, server.logs.size());
        mark = data(lastLog()).getJSONObject(0);
        assertEquals("fail", mark.getString("rs"));
        assertEquals("a|b|", mark.getString("reason"));
    }

    @Test
    public void oneEventThatThrowsInTheInitFlushKeepsTheOthers() throws Exception {
        // The initialised instance is restored in finally so that later tests do not log through
        // the throwing provider below.
        Logger inited = ReflectionHelpers.getStaticField(Logger.class, "sInstance");
        Logger logger = new Logger() { };
        // The provider throws only for the message "bad", so one event fails while the others
        // reach the normal appender.
        ReflectionHelpers.setField(logger, "mLogAppenderProvider", new LogAppenderProvider() {
            @Override
            public LogAppender get(LogContext context, LogEvent event) {
                if ("bad".equals(event.getMsg())) throw new IllegalStateException("appender");
                return super.get(context, event);
            }
        });
        Logger.setInstance(logger);
        try {
            // These events are logged before init, so init's flush handles them. "bad" throws
            // there, and the count of 2 shows that "kept" and the later "after" were still
            // written.
            Logger.w("Net", "pay", "bad");
            Logger.w("Net", "pay", "kept");
            init(true);
            Logger.w("Net", "pay", "after");
            drain();
        } finally {
            Logger.setInstance(inited);
        }
        assertEquals(2, LogUtil.getLogCount(today("sys").getPath()));
    }

    @Test
    public void httpDnsAnswerRedirectsUploadsAndFailedIpIsReported() throws Exception {
        // An IP literal is not looked up: the result is null and no DNS query is sent.
        assertNull(UCDNSHelper.requestUCDNSForIP(IP));
        assertTrue(server.dnsQueries.isEmpty());

        // start with no cached IP, as in a new process ("1.1.1.1" is the query's placeholder)
        UCDNSHelper.setUnusedIPFromCacheByHostName(HOST, "1.1.1.1");
        assertEquals(IP, UCDNSHelper.requestUCDNSForIP(HOST));
        LogServer.Request query = server.dnsQueries.get(0);
        // The query goes to one of three resolver addresses on port 8080. Its body names the host
        // together with the IP currently marked unused for it.
        assertTrue(query.target.matches("203\\.0\\.113\\.[123]:8080"));
        assertTrue(query.body.contains("`d=" + HOST + "_1.1.1.1_600`"));
        // Once an answer is cached, URLs for HOST are rewritten to use the IP, with the path kept.
        assertEquals("http://" + IP + "/sdk/logv3.htm", UCDNSHelper.replaceHostURLToIpURL("http://" + HOST + "/sdk/logv3.htm"));

        Logger.a("Ui", "shop", "via ip", false, "g1");
        drain();
        // Uploads now go to the resolved IP instead of the host name.
        assertEquals(IP, server.logs.get(server.logs.size() - 1).target);

        server.stop();
        Logger.a("Ui", "shop", "lost", false, "g1");
        drain();
        // The failed upload leaves its stat file rolled, and the IP it tried is recorded as unused
        // for HOST.
        assertEquals(1, rolled("stat").length);
        assertEquals(IP, UCDNSHelper.getUnusedIPFromCacheByHostName(HOST));

        server = new LogServer(PROXY_PORT, HOSTS);
        // A new server is needed because the old one was stopped. Its first query reports the
        // failed IP where the placeholder was before.
        assertEquals(IP, UCDNSHelper.requestUCDNSForIP(HOST));
        assertTrue(server.dnsQueries.get(0).body.contains("`d=" + HOST + "_" + IP + "_600`"));
    }
}
