/*
 * Robolectric tests of the monitoring SDK's startup. Each test calls init, which runs
 * ApmSDKInit.init with a fixed intent and then waits for the logger, file and network executors. A
 * LogServer on the http.proxyPort records posted bodies, and tests pick out envelopes by their
 * type field. The tests cover the values kept in CommonVars, the installed Looper printer and
 * crash handler, history and expired log files, the fatal envelope's base and runtime parts, Java
 * and native crash records, main-thread block capture, log-file housekeeping and the cap on the
 * trace buffer.
 */
package com.brivovia.apmsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Printer;

import com.brivovia.apmsdk.common.CommonVars;
import com.brivovia.apmsdk.common.utils.OpInfo;
import com.brivovia.apmsdk.log.HistoryLogCtrl;
import com.brivovia.apmsdk.log.LogConfig;
import com.brivovia.apmsdk.log.LogContext;
import com.brivovia.apmsdk.log.Logger;
import com.brivovia.apmsdk.log.blockcanary.LogPrinter;
import com.brivovia.apmsdk.log.crash.JNICrashCallback;
import com.brivovia.apmsdk.log.crash.JavaCrashHandler;
import com.brivovia.apmsdk.log.template.ApmSDKInit;
import com.brivovia.apmsdk.log.utils.LogUtil;
import com.brivovia.apmsdk.server.LogServer;
import com.brivovia.payment.sdk.permission.PermissionsResultAction;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

/** ApmSDKInit and what it starts (device info, crash and block capture, housekeeping). */
@RunWith(RobolectricTestRunner.class)
public class ApmInitTest {

    /**
     * Milliseconds in one day, used to date log file names in the past.
     */
    private static final long DAY = 24L * 3600 * 1000;
    private Application app;
    /** The log server stand-in at the proxy address every upload goes to. */
    private LogServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // A fixed SIM operator, expected back in CommonVars.SIM_OPERATOR and in the envelope's sim
        // block.
        shadowOf(tm).setSimOperator("40445");
        // Static, so it is reset to keep one test's upload result from reaching the next.
        LogContext.sIsUploadSuccess = false;
        // Port from the http.proxyPort system property, 18089 when unset.
        server = new LogServer(Integer.getInteger("http.proxyPort", 18089), Collections.<String, String>emptyMap());
    }

    @After
    public void tearDown() throws Exception {
        // Drains first so uploads still queued finish before the server stops.
        drain();
        server.stop();
    }

    /** Envelopes of the given log type the server accepted. */
    private List<JSONObject> uploaded(String type) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        // Reads the list while holding its monitor; each body is parsed as an envelope and kept
        // when its type matches, e.g. "4" for fatal records, "1" for the history upload, "5" for
        // blocks.
        synchronized (server.logs) {
            for (LogServer.Request request : server.logs) {
                JSONObject envelope = new JSONObject(request.body);
                if (type.equals(envelope.optString("type"))) out.add(envelope);
            }
        }
        return out;
    }

    private static JSONObject firstData(JSONObject envelope) throws Exception {
        // The data field holds a JSON array as a string, so it is parsed a second time before
        // taking the first record.
        return new JSONArray(envelope.getString("data")).getJSONObject(0);
    }

    /** ApmSDKInit.init as SDKCore calls it, with Logger.init's once-per-process mark cleared so this test's folders are set up. */
    private void init() throws Exception {
        Map<?, ?> once = ReflectionHelpers.getStaticField(Logger.class, "sInitMethodMap");
        once.clear();
        // These extras become the CommonVars values the first test asserts; debug_mode and
        // storagePermission are both true.
        Intent intent = new Intent().putExtra("user_id", "u1").putExtra("game_id", "g1")
                .putExtra("channel_id", "c1").putExtra("debug_mode", true).putExtra("storagePermission", true);
        ApmSDKInit.init(app, intent);
        // Runs main-thread work that init posted before waiting on the executors.
        shadowOf(Looper.getMainLooper()).idle();
        drain();
    }

    /** Waits for queued logging: the logger's executor, then file writes. */
    private static void drainLogs() throws Exception {
        // Read by reflection because the test has no other handle on it; awaited before
        // FILE_EXECUTOR because its tasks may queue file writes.
        await(ReflectionHelpers.<Executor>getStaticField(Logger.class, "sLogExecutor"));
        await(LogContext.FILE_EXECUTOR);
    }

    /** Waits for queued logging and then for the uploads it queued. */
    private static void drain() throws Exception {
        drainLogs();
        await(LogContext.NETWORK_EXECUTOR);
    }

    private static void await(Executor executor) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // Queues a marker task and waits up to 30 s for it, failing the test on timeout; this
        // shows earlier tasks are done only if the executor runs tasks in order on one thread.
        executor.execute(done::countDown);
        assertTrue(done.await(30, TimeUnit.SECONDS));
    }

    /** Holds the upload thread until the returned latch is counted down. */
    private static CountDownLatch holdUploads() {
        CountDownLatch gate = new CountDownLatch(1);
        // The blocking task takes the upload executor's thread so uploads queued meanwhile wait
        // behind it; the wait gives up after 30 s even if never released.
        LogContext.NETWORK_EXECUTOR.execute(() -> {
            try {
                gate.await(30, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
        });
        return gate;
    }

    private List<File> logFiles(String prefix) {
        List<File> files = new ArrayList<>();
        // Looks in both the internal and the external files directories; a missing logs folder
        // lists as null and is skipped.
        for (File dir : new File[]{new File(app.getFilesDir(), "logs"), new File(app.getExternalFilesDir(null), "logs")}) {
            File[] list = dir.listFiles();
            for (int i = 0; list != null && i < list.length; i++) {
                if (list[i].getName().startsWith(prefix)) files.add(list[i]);
            }
        }
        return files;
    }

    @Test
    public void initStoresVarsInstallsHandlersAndProcessesHistory() throws Exception {
        init();
        // Writes today's sys_ log, which is then renamed to a date two days back so the next init
        // treats it as history.
        Logger.w("T", "m", "written two days ago");
        drain();
        File today = logFiles("sys_").get(0);
        File dir = today.getParentFile();
        // Log names are a prefix, a yyyyMMdd date, then _log.
        File history = new File(dir, "sys_" + LogUtil.formatDate(new Date(System.currentTimeMillis() - 2 * DAY), "yyyyMMdd") + "_log");
        assertTrue(today.renameTo(history));
        // An empty file dated 100 days back, which the second init is expected to delete.
        File expired = new File(dir, "sys_" + LogUtil.formatDate(new Date(System.currentTimeMillis() - 100 * DAY), "yyyyMMdd") + "_log");
        new FileOutputStream(expired).close();

        // Second init, run with both the renamed and the expired files in place.
        init();

        assertEquals("u1", CommonVars.USER_ID);
        assertEquals("g1", CommonVars.GAME_ID);
        assertEquals("c1", CommonVars.CHANNEL_ID);
        assertTrue(CommonVars.debugMode && CommonVars.HAS_STORAGE_PERMISSION);
        assertEquals(Build.MODEL, CommonVars.EQUIPMENT_MODEL);
        assertEquals(Build.VERSION.RELEASE, CommonVars.EQUIPMENT_OS);
        assertEquals("35", CommonVars.OS_SDK);
        assertEquals("40445", CommonVars.SIM_OPERATOR);
        // The main Looper's mLogging must hold the SDK's LogPrinter, which the block test later
        // drives directly.
        assertTrue(ReflectionHelpers.getField(Looper.getMainLooper(), "mLogging") instanceof LogPrinter);
        // The SDK's crash handler must be the process-wide default.
        assertSame(JavaCrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
        assertFalse(expired.exists());
        // the history file went to the server and was removed
        assertEquals("written two days ago", firstData(uploaded("1").get(0)).getString("msg"));
        assertFalse(history.exists());
    }

    @Test
    public void fatalEnvelopeCarriesBaseRuntimeAndTraces() throws Exception {
        // Fixed free memory, so the runtime section's ram_free can be compared exactly.
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = 123456789L;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        init();
        while (OpInfo.dumpTrace().length() > 0) ;
        OpInfo op = new OpInfo();
        op.setFunc("startPay");
        // Recorded under the thread name "main"; the envelope's trace list must show its func.
        OpInfo.add("main", op);
        // A fatal log is uploaded as type "4", and its text becomes the record's stack.
        Logger.f("JAVA", "", "fatal text", false, CommonVars.GAME_ID);
        drain();

        JSONObject envelope = uploaded("4").get(0);
        JSONObject base = new JSONObject(envelope.getString("base"));
        JSONObject device = base.getJSONObject("device");
        assertEquals("Android", device.getString("os"));
        assertEquals("35", device.getString("api"));
        assertEquals(Build.MODEL, device.getString("model"));
        // Screen is two numbers joined by '*'.
        assertTrue(device.getString("screen").matches("\\d+\\*\\d+"));
        assertEquals(app.getResources().getDisplayMetrics().densityDpi + "", device.getString("dpi"));
        assertFalse(device.getString("ram").isEmpty() || device.getString("inmem").isEmpty());
        JSONObject sim = base.getJSONObject("sim");
        assertEquals("40445", sim.getString("simoper"));
        assertEquals("in", sim.getString("countryiso"));
        JSONObject appInfo = base.getJSONObject("app");
        assertEquals(app.getPackageName(), appInfo.getString("pkgname"));
        assertEquals("g1", appInfo.getString("appid"));
        assertEquals("c1", appInfo.getString("chid"));
        assertTrue(appInfo.has("verName"));
        assertEquals(CommonVars.SDK_VERSION, base.getJSONObject("sdk").getString("sdkver"));

        JSONObject data = firstData(envelope);
        assertEquals("fatal text", data.getString("stack"));
        JSONObject runtime = data.getJSONObject("runtime");
        // One decimal place and a percent sign, e.g. 12.5%.
        assertTrue(runtime.getJSONObject("device").getString("cpu_rate").matches("\\d+\\.\\d%"));
        assertEquals(123456789L, runtime.getJSONObject("device").getLong("ram_free"));
        assertEquals("true", runtime.getJSONObject("net").getString("connected"));
        assertEquals("startPay", runtime.getJSONArray("trace").getJSONObject(0).getJSONArray("traces").getJSONObject(0).getString("func"));
    }

    @Test
    public void uncaughtAndNativeCrashesWriteFatalRecords() throws Exception {
        // The handler installed before init lists the fatal_ files present when it runs, which
        // shows whether the SDK's handler calls it afterwards.
        List<File> atPrevious = new ArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> atPrevious.addAll(logFiles("fatal_")));
        init();
        // Uploads are held so the fatal file is still on disk, not yet sent and deleted, when the
        // earlier handler looks.
        CountDownLatch uploads = holdUploads();
        try {
            // The exception is uncaught on a fresh thread, so it reaches the default handler, the
            // SDK's.
            Thread thread = new Thread(() -> {
                throw new IllegalStateException("boom");
            });
            thread.start();
            // The join is bounded at 20 s, and the finally releases the upload gate even if the
            // join is interrupted.
            thread.join(20000);
        } finally {
            uploads.countDown();
        }
        // the previously installed handler ran after the record was written and rolled for upload
        assertEquals(1, atPrevious.size());
        // A 14-digit timestamp, then a numeric suffix after _log_upload.
        assertTrue(atPrevious.get(0).getName().matches("fatal_\\d{14}_log_upload\\d+"));
        drain();
        JSONObject javaCrash = firstData(uploaded("4").get(0));
        assertEquals("_JAVA", javaCrash.getString("class"));
        // Stack lines are joined with <br>, starting with the exception's toString.
        assertTrue(javaCrash.getString("stack").startsWith("java.lang.IllegalStateException: boom<br>at "));

        // Includes zero and high bytes, so only an exact binary encoding matches the Base64
        // comparison below.
        byte[] dump = {0, 1, 2, (byte) 0xfe, 'M', 'D', 'M', 'P'};
        File dumpFile = new File(app.getFilesDir(), "crash.dmp");
        FileOutputStream out = new FileOutputStream(dumpFile);
        out.write(dump);
        out.close();
        JNICrashCallback.handleJNICrashCallback(dumpFile.getPath());
        drain();
        // The second fatal envelope, after the Java crash's.
        JSONObject nativeCrash = firstData(uploaded("4").get(1));
        assertEquals("_JNI", nativeCrash.getString("class"));
        assertEquals(java.util.Base64.getEncoder().encodeToString(dump), nativeCrash.getString("stack"));
    }

    /** A permission result delivered on the main thread, whose handler takes 2.6 s. */
    static class SlowGrant extends PermissionsResultAction {
        void grant() {
            // onResult posts a Runnable (PermissionsResultAction$1) to the main looper, so the
            // sleep happens only when the looper is idled.
            onResult("android.permission.READ_PHONE_STATE", 0);
        }

        @Override
        public void onGranted(String permission) {
            try {
                // Long enough to be reported as a block; the assertion later needs a duration of
                // at least 2600 ms.
                Thread.sleep(2600);
            } catch (InterruptedException ignored) {
            }
        }

        @Override
        public void onDenied(String permission) {
        }

        @Override
        public void onForbidden(String permission) {
        }

        @Override
        public void checkPermissionOver(Bundle bundle) {
        }
    }

    @Test
    public void slowMainThreadMessageInPaymentIsLoggedAsBlock() throws Exception {
        init();
        // The SDK's LogPrinter, installed by init.
        Printer printer = ReflectionHelpers.getField(Looper.getMainLooper(), "mLogging");
        // Robolectric's main looper prints nothing, so the test prints what Looper.loop prints around a dispatch
        printer.println(">>>>> Dispatching to Handler (android.os.Handler) {1} null: 0");
        printer.println("<<<<< Finished to Handler (android.os.Handler) {1} null");
        shadowOf(Looper.getMainLooper()).idle();
        drain();
        // A dispatch with nothing slow inside writes no anr_ file and uploads no type "5" record.
        assertTrue(logFiles("anr_").isEmpty() && uploaded("5").isEmpty());

        new SlowGrant().grant();
        // The slow runnable runs in the idle between the start and finish lines, so the printer
        // measures its 2.6 s and its stack shows the runnable.
        printer.println(">>>>> Dispatching to Handler (android.os.Handler) {2} null: 0");
        shadowOf(Looper.getMainLooper()).idle();
        printer.println("<<<<< Finished to Handler (android.os.Handler) {2} null");
        shadowOf(Looper.getMainLooper()).idle();
        drain();
        JSONObject block = firstData(uploaded("5").get(0));
        assertTrue(block.getLong("duration") >= 2600);
        // The block's stack is <br>-joined and must include the payment permission runnable.
        assertTrue(block.getString("stack").contains("<br>at com.brivovia.payment.sdk.permission.PermissionsResultAction$1.run"));
    }

    @Test
    public void housekeepingKeepsNewestFilesPersistsConfigAndTrimsTraces() throws Exception {
        init();
        LogConfig config = LogContext.getInstance().getConfig();
        // Lowered to 2 so that three files exceed it; the finally restores the default because the
        // config is shared and persisted.
        config.setMaxFileNumber(2);
        try {
            // The setter persists the value to the logconfig preferences, and a fresh LogConfig
            // reads it back.
            assertEquals(2, app.getSharedPreferences("logconfig", Context.MODE_PRIVATE).getInt("maxLogFileNumber", 0));
            assertEquals(2, new LogConfig(app).getMaxFileNumber());
            File dir = new File(app.getFilesDir(), "logs");
            dir.mkdirs();
            // One file each of stat, sys and anr, each with a different date.
            String[] names = {"stat_20240103_log", "sys_20240101_log", "anr_20240102_log"};
            for (String name : names) {
                new FileOutputStream(new File(dir, name)).close();
            }
            // Three files against a maximum of two, so exactly one must be removed.
            HistoryLogCtrl.checkLogCount(LogContext.getInstance());
            // keys put the date first: sys's 20240101 sorts first and goes
            assertFalse(new File(dir, names[1]).exists());
            assertTrue(new File(dir, names[0]).exists() && new File(dir, names[2]).exists());
        } finally {
            config.setMaxFileNumber(LogConfig.DEFAULT_MAX_LOG_FILE_NUMBER);
        }

        while (OpInfo.dumpTrace().length() > 0) ;
        // 31 entries on one thread against a cap of 30: the oldest, f0, is dropped.
        for (int i = 0; i < 31; i++) {
            OpInfo op = new OpInfo();
            op.setFunc("f" + i);
            OpInfo.add("t1", op);
        }
        // dumpTrace returns one object per thread name, each with its traces array.
        JSONArray traces = OpInfo.dumpTrace().getJSONObject(0).getJSONArray("traces");
        assertEquals(30, traces.length());
        assertEquals("f1", traces.getJSONObject(0).getString("func"));
        assertEquals("f30", traces.getJSONObject(29).getString("func"));
        // Dumping clears the buffer: a second full dump is empty, and a per-thread dump gives an
        // empty traces array.
        assertEquals(0, OpInfo.dumpTrace().length());
        assertEquals(0, OpInfo.dumpTrace("t1").getJSONArray("traces").length());
    }
}
