package com.brivovia.apmsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Printer;

import com.brivovia.apmsdk.common.CommonVars;
import com.brivovia.apmsdk.common.utils.FileUtil;
import com.brivovia.apmsdk.common.utils.OpInfo;
import com.brivovia.apmsdk.log.HistoryLogCtrl;
import com.brivovia.apmsdk.log.LogConfig;
import com.brivovia.apmsdk.log.LogContext;
import com.brivovia.apmsdk.log.Logger;
import com.brivovia.apmsdk.log.blockcanary.LogPrinter;
import com.brivovia.apmsdk.log.crash.JNICrashCallback;
import com.brivovia.apmsdk.log.crash.JavaCrashHandler;
import com.brivovia.apmsdk.log.impl.FatalLogFormatter;
import com.brivovia.apmsdk.log.template.ApmSDKInit;
import com.brivovia.apmsdk.log.utils.LogUtil;
import com.brivovia.payment.sdk.permission.PermissionsResultAction;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

/** Issue 7: ApmSDKInit and what it starts (device info, crash and block capture, housekeeping). */
@RunWith(RobolectricTestRunner.class)
public class ApmInitTest {

    private static final long DAY = 24L * 3600 * 1000;
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimOperator("40445");
        LogContext.sIsUploadSuccess = false;
    }

    /** ApmSDKInit.init as SDKCore calls it, with Logger.init's once-per-process mark cleared so this test's folders are set up. */
    private void init() throws Exception {
        Map<?, ?> once = ReflectionHelpers.getStaticField(Logger.class, "sInitMethodMap");
        once.clear();
        Intent intent = new Intent().putExtra("user_id", "u1").putExtra("game_id", "g1")
                .putExtra("channel_id", "c1").putExtra("debug_mode", true).putExtra("storagePermission", true);
        ApmSDKInit.init(app, intent);
        drain();
    }

    /** Waits for queued logging: the logger's executor, then file writes. */
    private static void drainLogs() throws Exception {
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
        executor.execute(done::countDown);
        assertTrue(done.await(30, TimeUnit.SECONDS));
    }

    /** Holds the upload thread until the returned latch is counted down. */
    private static CountDownLatch holdUploads() {
        CountDownLatch gate = new CountDownLatch(1);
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
        for (File dir : new File[]{new File(app.getFilesDir(), "logs"), new File(app.getExternalFilesDir(null), "logs")}) {
            File[] list = dir.listFiles();
            for (int i = 0; list != null && i < list.length; i++) {
                if (list[i].getName().startsWith(prefix)) files.add(list[i]);
            }
        }
        return files;
    }

    /** The one file waiting for upload under the prefix (renamed to ..._log_upload<n>). */
    private File rolled(String prefix) {
        List<File> files = logFiles(prefix);
        assertEquals(1, files.size());
        assertTrue(files.get(0).getName().matches(prefix + "_\\d{14}_log_upload\\d+"));
        return files.get(0);
    }

    private static JSONArray records(File file) throws Exception {
        return LogUtil.readLog(new FileInputStream(file));
    }

    private static JSONObject record(File file) throws Exception {
        return new JSONObject(LogContext.M9_LOG_ENCODER.nativeDecodeLog(records(file).getString(0)));
    }

    @Test
    public void initStoresVarsInstallsHandlersAndProcessesHistory() throws Exception {
        init();
        Logger.w("T", "m", "written yesterday");
        drain();
        File today = logFiles("sys_").get(0);
        File dir = today.getParentFile();
        String day = LogUtil.formatDate(new Date(System.currentTimeMillis() - 2 * DAY), "yyyyMMdd");
        File history = new File(dir, "sys_" + day + "_log");
        assertTrue(today.renameTo(history));
        File expired = new File(dir, "sys_" + LogUtil.formatDate(new Date(System.currentTimeMillis() - 100 * DAY), "yyyyMMdd") + "_log");
        new FileOutputStream(expired).close();

        init();

        assertEquals("u1", CommonVars.USER_ID);
        assertEquals("g1", CommonVars.GAME_ID);
        assertEquals("c1", CommonVars.CHANNEL_ID);
        assertTrue(CommonVars.debugMode && CommonVars.HAS_STORAGE_PERMISSION);
        assertEquals(Build.MODEL, CommonVars.EQUIPMENT_MODEL);
        assertEquals(Build.VERSION.RELEASE, CommonVars.EQUIPMENT_OS);
        assertEquals("35", CommonVars.OS_SDK);
        assertEquals("40445", CommonVars.SIM_OPERATOR);
        assertTrue(ReflectionHelpers.getField(Looper.getMainLooper(), "mLogging") instanceof LogPrinter);
        assertSame(JavaCrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
        assertFalse(expired.exists());
        // TODO: history upload reached the log server
        assertFalse(history.exists());
    }

    @Test
    public void fatalEnvelopeCarriesBaseRuntimeAndTraces() throws Exception {
        init();
        while (OpInfo.dumpTrace().length() > 0) ;
        OpInfo op = new OpInfo();
        op.setFunc("startPay");
        OpInfo.add("main", op);
        CountDownLatch uploads = holdUploads();
        JSONObject envelope;
        try {
            Logger.f("JAVA", "", "fatal text", false, CommonVars.GAME_ID);
            envelope = new JSONObject(new FatalLogFormatter().format(LogContext.getInstance(), records(rolled("fatal"))));
        } finally {
            uploads.countDown();
        }
        JSONObject base = new JSONObject(envelope.getString("base"));
        JSONObject device = base.getJSONObject("device");
        assertEquals("Android", device.getString("os"));
        assertEquals("35", device.getString("api"));
        assertEquals(Build.MODEL, device.getString("model"));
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
        assertNotNull(appInfo.getString("verName"));
        assertEquals(CommonVars.SDK_VERSION, base.getJSONObject("sdk").getString("sdkver"));

        JSONObject data = new JSONArray(envelope.getString("data")).getJSONObject(0);
        assertEquals("fatal text", data.getString("stack"));
        JSONObject runtime = data.getJSONObject("runtime");
        assertTrue(runtime.getJSONObject("device").getString("cpu_rate").matches("\\d+\\.\\d%"));
        assertTrue(runtime.getJSONObject("device").getLong("ram_free") > 0);
        assertEquals("true", runtime.getJSONObject("net").getString("connected"));
        assertEquals("startPay", runtime.getJSONArray("trace").getJSONObject(0).getJSONArray("traces").getJSONObject(0).getString("func"));
        drain();
    }

    @Test
    public void uncaughtAndNativeCrashesWriteFatalRecords() throws Exception {
        List<File> atPrevious = new ArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> atPrevious.addAll(logFiles("fatal_")));
        init();
        CountDownLatch uploads = holdUploads();
        try {
            Thread thread = new Thread(() -> {
                throw new IllegalStateException("boom");
            });
            thread.start();
            thread.join(20000);
            // the previously installed handler ran after the record was written and rolled
            assertEquals(1, atPrevious.size());
            File javaCrash = rolled("fatal");
            JSONObject record = record(javaCrash);
            assertEquals("_JAVA", record.getString("class"));
            assertEquals(6, record.getInt("level"));
            assertTrue(record.getString("msg").startsWith("java.lang.IllegalStateException: boom<br>at "));
            assertTrue(javaCrash.delete());

            byte[] dump = {0, 1, 2, (byte) 0xfe, 'M', 'D', 'M', 'P'};
            File dumpFile = new File(app.getFilesDir(), "crash.dmp");
            FileOutputStream out = new FileOutputStream(dumpFile);
            out.write(dump);
            out.close();
            JNICrashCallback.handleJNICrashCallback(dumpFile.getPath());
            String envelope = new FatalLogFormatter().format(LogContext.getInstance(), records(rolled("fatal")));
            JSONObject data = new JSONArray(new JSONObject(envelope).getString("data")).getJSONObject(0);
            assertEquals("_JNI", data.getString("class"));
            assertEquals(java.util.Base64.getEncoder().encodeToString(dump), data.getString("stack"));
        } finally {
            uploads.countDown();
        }
        drain();
    }

    /** A permission result delivered on the main thread, whose handler takes 2.6 s. */
    static class SlowGrant extends PermissionsResultAction {
        void grant() {
            onResult("android.permission.READ_PHONE_STATE", 0);
        }

        @Override
        public void onGranted(String permission) {
            try {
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
        Printer printer = ReflectionHelpers.getField(Looper.getMainLooper(), "mLogging");
        CountDownLatch uploads = holdUploads();
        try {
            // Robolectric's main looper prints nothing, so the test prints what Looper.loop prints around a dispatch
            printer.println(">>>>> Dispatching to Handler (android.os.Handler) {1} null: 0");
            printer.println("<<<<< Finished to Handler (android.os.Handler) {1} null");
            shadowOf(Looper.getMainLooper()).idle();
            drainLogs();
            assertTrue(logFiles("anr_").isEmpty());

            new SlowGrant().grant();
            printer.println(">>>>> Dispatching to Handler (android.os.Handler) {2} null: 0");
            shadowOf(Looper.getMainLooper()).idle();
            printer.println("<<<<< Finished to Handler (android.os.Handler) {2} null");
            shadowOf(Looper.getMainLooper()).idle();
            drainLogs();
            JSONObject record = record(rolled("anr"));
            assertEquals(7, record.getInt("level"));
            assertTrue(record.getLong("duration") >= 2600);
            assertTrue(record.getString("msg").contains("<br>at com.brivovia.payment.sdk.permission.PermissionsResultAction$1.run"));
        } finally {
            uploads.countDown();
        }
        drain();
    }

    @Test
    public void housekeepingKeepsNewestFilesPersistsConfigAndTrimsTraces() throws Exception {
        init();
        LogConfig config = LogContext.getInstance().getConfig();
        config.setMaxFileNumber(2);
        try {
            assertEquals(2, app.getSharedPreferences("logconfig", Context.MODE_PRIVATE).getInt("maxLogFileNumber", 0));
            assertEquals(2, new LogConfig(app).getMaxFileNumber());
            File dir = new File(app.getFilesDir(), "logs");
            dir.mkdirs();
            String[] names = {"stat_20240103_log", "sys_20240101_log", "anr_20240102_log"};
            for (String name : names) {
                new FileOutputStream(new File(dir, name)).close();
            }
            HistoryLogCtrl.checkLogCount(LogContext.getInstance());
            // keys put the date first: sys's 20240101 sorts first and goes
            assertFalse(new File(dir, names[1]).exists());
            assertTrue(new File(dir, names[0]).exists() && new File(dir, names[2]).exists());
        } finally {
            config.setMaxFileNumber(LogConfig.DEFAULT_MAX_LOG_FILE_NUMBER);
        }

        while (OpInfo.dumpTrace().length() > 0) ;
        for (int i = 0; i < 31; i++) {
            OpInfo op = new OpInfo();
            op.setFunc("f" + i);
            OpInfo.add("t1", op);
        }
        JSONArray traces = OpInfo.dumpTrace().getJSONObject(0).getJSONArray("traces");
        assertEquals(30, traces.length());
        assertEquals("f1", traces.getJSONObject(0).getString("func"));
        assertEquals("f30", traces.getJSONObject(29).getString("func"));
        assertEquals(0, OpInfo.dumpTrace().length());
    }
}
