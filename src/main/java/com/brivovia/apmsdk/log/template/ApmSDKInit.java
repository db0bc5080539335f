/*
 * Starts monitoring for an app: it hooks main-looper message logging, installs the Java crash
 * handler, starts signal-strength listening, then copies launch extras from the Intent into
 * CommonVars and starts Logger. Each component gets the application context, not the caller's
 * context.
 */
package com.brivovia.apmsdk.log.template;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.brivovia.apmsdk.common.CommonVars;
import com.brivovia.apmsdk.common.utils.TeleSignalStrengthUtils;
import com.brivovia.apmsdk.log.Logger;
import com.brivovia.apmsdk.log.blockcanary.LogPrinter;
import com.brivovia.apmsdk.log.crash.JavaCrashHandler;

public class ApmSDKInit {

    private static final String LOG_FOLDER_NAME = "logs";

    /**
     * Kept in a static field so the installed printer stays referenced for the life of the
     * process.
     */
    private static LogPrinter mLogPrinter;

    public static void init(Context applicationContext, Intent intent) {
        // anr
        mLogPrinter = new LogPrinter(applicationContext.getApplicationContext());
        // Android calls the printer before and after each message the main looper dispatches, and
        // this call replaces any printer set earlier.
        Looper.getMainLooper().setMessageLogging(mLogPrinter);
        // java crash
        JavaCrashHandler.getInstance().init(applicationContext.getApplicationContext());
        // 信号强度
        TeleSignalStrengthUtils.startListen(applicationContext.getApplicationContext());
        // 注册日志
        handleInitLog(applicationContext.getApplicationContext(), intent);
    }

    private static void handleInitLog(Context applicationContext, Intent intent) {
        Bundle bundle = new Bundle();
        bundle.putString("user_id", intent.getStringExtra("user_id"));
        bundle.putString("game_id", intent.getStringExtra("game_id"));
        String channelid = intent.getStringExtra("channel_id");
        // A missing channel_id becomes an empty string, while a missing user_id or game_id stays
        // null in the bundle.
        if (channelid == null) {
            channelid = "";
        }
        bundle.putString("channel_id", channelid);
        bundle.putBoolean("debug_mode", intent.getBooleanExtra("debug_mode", false));
        // The permission flags are stored before initVars runs, so they are already set while it
        // collects device info.
        CommonVars.HAS_PHONE_PERMISSION = intent.getBooleanExtra("phonePermission", false);
        CommonVars.HAS_STORAGE_PERMISSION = intent.getBooleanExtra("storagePermission", false);
        CommonVars.initVars(applicationContext, bundle);//初始化一些设备信息
        // 日志相关
        Logger.init(LOG_FOLDER_NAME);
    }
}
