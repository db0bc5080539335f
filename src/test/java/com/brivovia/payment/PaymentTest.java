/*
 * Exercises the payment SDK code that the game reaches through UcBridge, SDKCore and
 * SdkInitListener. It covers pay results reported to script function 12, the upgrade check that
 * installs a newer downloaded core, and permission results dispatched through the main looper. It
 * also covers the init listener's permission callback and native library paths chosen by CPU ABI.
 * Tests change process-wide statics (CommonVars.SDK_VERSION, SDKCore's pay switch,
 * SDKUpgradeCtrl.isCheckUpgrade, Build.CPU_ABI) and put them back in finally blocks. Script calls
 * are read from Cocos2dxLuaJavaBridge's record only after a GL-thread task shows that earlier
 * queued work has run.
 */
package com.brivovia.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;

import com.brivovia.apmsdk.common.CommonVars;
import com.brivovia.apmsdk.iface.SDKError;
import com.brivovia.payment.sdk.NativeApi;
import com.brivovia.payment.sdk.Response;
import com.brivovia.payment.sdk.SDKCallbackListener;
import com.brivovia.payment.sdk.SDKCore;
import com.brivovia.payment.sdk.SdkInitListener;
import com.brivovia.payment.sdk.dex.DexLoader;
import com.brivovia.payment.sdk.permission.PermissionsResultAction;
import com.brivovia.payment.sdk.upgrade.SDKUpgradeCtrl;
import com.solnotec.jinhua.BaseActivity;
import com.solnotec.jinhua.UcBridge;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    private static Activity activity() {
        // Builds BaseActivity and runs it through create, start and resume.
        return Robolectric.buildActivity(BaseActivity.class).setup().get();
    }

    /** Calls of script function 12 so far, once the script thread has run what was queued. */
    private static List<String> scriptCalls12() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // The countdown task runs behind anything already queued for the GL thread, so the record
        // read afterwards includes those calls; 5 seconds is the limit.
        Cocos2dxActivity.runOnGLThread(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // Record entries have the form "call <id> <value>"; only those for function 12 are kept.
        return Cocos2dxLuaJavaBridge.record().stream().filter(s -> s.startsWith("call 12 ")).collect(Collectors.toList());
    }

    @Test
    public void payIsUnpaidUntilTheTestSetsTheStandInToPay() throws Exception {
        SDKCore.setPays(false);
        UcBridge.setContext((Cocos2dxActivity) activity());
        // Handing over the context is expected to log exactly "0|1|100" under the UCSDK tag.
        assertTrue(ShadowLog.getLogsForTag("UCSDK").stream().anyMatch(l -> l.msg.equals("0|1|100")));
        // The record is shared by the whole run, so counts are compared against this baseline
        // rather than zero.
        int before = scriptCalls12().size();

        UcBridge.doSdkPay(12, "order-1", "gold_100", "http://notify.example/cb", "x");
        // With paying switched off, the pay request adds no call to function 12.
        assertEquals(before, scriptCalls12().size());

        SDKCore.setPays(true);
        try {
            UcBridge.doSdkPay(12, "order-1", "gold_100", "http://notify.example/cb", "x");
        } finally {
            // Switched off again in finally so no later test pays by accident.
            SDKCore.setPays(false);
        }
        List<String> calls = scriptCalls12();
        assertEquals(before + 1, calls.size());
        // The one new entry is a call to 12 with result "0".
        assertEquals("call 12 0", calls.get(before));
    }

    private static File entry(File sdkFolder, String version) throws Exception {
        // DexLoader.getEntryVersion reads the version attribute written here, under the folder's
        // jars subfolder.
        File xml = new File(sdkFolder, "jars/entry.xml");
        xml.getParentFile().mkdirs();
        try (FileWriter w = new FileWriter(xml)) {
            w.write("<entry version=\"" + version + "\"/>");
        }
        return xml;
    }

    private static void checkFresh(Activity act) {
        // checkDownloaded runs only once per process, so the static guard is cleared before each
        // check that must really run.
        ReflectionHelpers.setStaticField(SDKUpgradeCtrl.class, "isCheckUpgrade", false);
        new SDKUpgradeCtrl(act).checkDownloaded();
    }

    @Test
    public void upgradeCheckInstallsOnlyANewerPendingCoreOncePerProcess() throws Exception {
        Activity act = activity();
        File installed = new File(act.getFilesDir(), "UCPaySDK");
        File temp = new File(act.getFilesDir(), "ucpaysdk/temp");
        File pending = new File(temp, "UCPaySDK");
        String installedXml = entry(installed, "3.5.0.12").getPath();
        try {
            // 3.5.0.9 is older than 3.5.0.12 (numeric parts): dropped
            CommonVars.SDK_VERSION = "3.5.0.12";
            entry(pending, "3.5.0.9");
            checkFresh(act);
            assertEquals("3.5.0.12", DexLoader.getEntryVersion(installedXml));
            assertEquals("3.5.0.12", CommonVars.SDK_VERSION);
            assertFalse(temp.exists());

            entry(pending, "3.5.1.0");
            // The extra core.dex shows that the pending folder's files move into the installed
            // folder, not just entry.xml.
            new File(pending, "jars/core.dex").createNewFile();
            checkFresh(act);
            assertEquals("3.5.1.0", DexLoader.getEntryVersion(installedXml));
            assertTrue(new File(installed, "jars/core.dex").exists());
            assertEquals("3.5.1.0", CommonVars.SDK_VERSION);
            assertFalse(temp.exists());

            // already checked in this process: nothing is installed
            entry(pending, "3.6.0.0");
            new SDKUpgradeCtrl(act).checkDownloaded();
            assertEquals("3.5.1.0", DexLoader.getEntryVersion(installedXml));

            // no temp folder: nothing moves; the installed version raises the built-in one
            CommonVars.SDK_VERSION = "3.5.0.12";
            checkFresh(act);
            assertEquals("3.5.1.0", DexLoader.getEntryVersion(installedXml));
            assertEquals("3.5.1.0", CommonVars.SDK_VERSION);
        } finally {
            CommonVars.SDK_VERSION = "3.5.0.12";
            // The installed folder is deleted so that later tests start without an installed core.
            SDKUpgradeCtrl.delete(installed.getPath());
        }
    }

    /**
     * Exposes the protected onResult and records each callback in order, so the test can see what
     * reached the looper.
     */
    static class Action extends PermissionsResultAction {
        final List<String> seen = new ArrayList<>();

        Action() {
            // Callbacks are posted to the main looper, which the test idles by hand.
            super(Looper.getMainLooper());
        }

        boolean give(String permission, int result) {
            return onResult(permission, result);
        }

        @Override public void onGranted(String p) { seen.add("granted " + p); }
        @Override public void onDenied(String p) { seen.add("denied " + p); }
        @Override public void onForbidden(String p) { seen.add("forbidden " + p); }
        @Override public void checkPermissionOver(Bundle bundle) { }
    }

    @Test
    public void permissionResultsReachTheirCallbacksOnTheLooper() {
        Action action = new Action();
        // 0 means granted, -1 denied and -2 forbidden; 5, which is none of these, still ends up as
        // granted.
        action.give("a", 0);
        action.give("b", -1);
        action.give("c", -2);
        action.give("d", 5);
        // Nothing is delivered until the looper runs.
        assertTrue(action.seen.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("granted a", "denied b", "forbidden c", "granted d"), action.seen);

        // getPermissionResult gives the latest result as a string, so b now reads "0"; a
        // permission never given returns null.
        action.give("b", 0);
        assertEquals("0", action.getPermissionResult("b"));
        assertEquals("5", action.getPermissionResult("d"));
        assertNull(action.getPermissionResult("e"));
    }

    @Test
    public void permissionsCheckedCallbackInitialisesTheSdkAgain() {
        List<Response> answers = new ArrayList<>();
        SDKCallbackListener listener = new SDKCallbackListener() {
            @Override public void onSuccessful(int code, Response r) { answers.add(r); }
            @Override public void onErrorResponse(SDKError e) { }
        };
        Intent intent = new Intent();
        Bundle data = new Bundle();
        data.putString("user_id", "u7");

        // Callback code 3 carrying a user_id sets checked_permission_m and copies the id into the
        // intent and CommonVars. It then initialises again, which answers the listener once with
        // status 1 and returns an empty bundle.
        Bundle out = SdkInitListener.getSdkListener().init(activity(), intent, listener).callback(3, data);
        assertTrue(out.isEmpty());
        assertTrue(intent.getBooleanExtra("checked_permission_m", false));
        assertEquals("u7", intent.getStringExtra("user_id"));
        assertEquals("u7", CommonVars.USER_ID);
        assertEquals(1, answers.size());
        assertEquals(1, answers.get(0).getStatus());

        // Code 1 returns an empty bundle without another answer to the listener.
        assertTrue(SdkInitListener.getSdkListener().callback(1, data).isEmpty());
        assertEquals(1, answers.size());
    }

    @Test
    public void nativeLibraryPathsFollowTheAbi() {
        String abi = Build.CPU_ABI;
        try {
            // arm64-v8a and x86 keep their own folder names, while armeabi-v7a maps to the armeabi
            // folder, giving paths like "libipsdk/armeabi/libipsdk.sdk".
            String[][] cases = {{"arm64-v8a", "arm64-v8a"}, {"x86", "x86"}, {"armeabi-v7a", "armeabi"}};
            for (String[] c : cases) {
                ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", c[0]);
                assertEquals("libipsdk/" + c[1] + "/libipsdk.sdk", NativeApi.getLoadSDKPath());
            }
        } finally {
            // CPU_ABI is a static on Build, so it is put back for the rest of the run.
            ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", abi);
        }
        Context app = RuntimeEnvironment.getApplication();
        File so = new File(NativeApi.getSoFullPath(app));
        assertEquals("libipsdk.so", so.getName());
        // The loadable copy is libipsdk.so inside the app's private "libs" directory from getDir.
        assertEquals(app.getDir("libs", Context.MODE_PRIVATE), so.getParentFile());
    }
}
