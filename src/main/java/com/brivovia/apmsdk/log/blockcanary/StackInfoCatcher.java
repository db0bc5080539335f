/*
 * A background thread samples the main thread's stack trace about every 1.5 seconds into a bounded
 * list. A local broadcast receiver uses that list: when a block report arrives with a start and a
 * finish time, it takes the first sample inside that window. If the sample's text contains the
 * payment package name, it is logged through Logger.b with the block's duration and the top
 * activity as tag. The constructor registers the receiver, start() begins sampling, and
 * stopTrace() ends the loop and unregisters.
 */
package com.brivovia.apmsdk.log.blockcanary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.brivovia.apmsdk.common.CommonVars;
import com.brivovia.apmsdk.common.utils.PackageUtil;
import com.brivovia.apmsdk.log.Logger;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

public class StackInfoCatcher extends Thread {

    /**
     * The list is trimmed by one entry per loop pass, so right after an add it can briefly hold 65
     * samples.
     */
    private static final int SIZE = 64;
    /**
     * Written by stopTrace on another thread and read by the loop, so it must be volatile.
     */
    private volatile boolean stop = false;
    private long mLastTime = 0;
    /**
     * The sampler thread adds and removes entries while the receiver iterates on another thread;
     * the iterator works on a snapshot.
     */
    private CopyOnWriteArrayList<StackTraceInfo> mList;
    private Context mContext;
    private BroadcastReceiver mBroadcastReceiver;

    public StackInfoCatcher(Context context) {
        mList = new CopyOnWriteArrayList<StackTraceInfo>();
        mContext = context;
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager
                .getInstance(context);
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    // Missing extras default to 0; a 0-to-0 window matches no sample, because
                    // every sample time is a current clock value.
                    long endTime = intent.getLongExtra("block_finish_time", 0);
                    long startTime = intent.getLongExtra("block_happen_time", 0);
                    StackTraceInfo info = getInfoByTime(endTime, startTime);
                    if (info != null && !TextUtils.isEmpty(info.mLog) && info.mLog.contains("com.brivovia.payment")) {
                        // Example: happened at 10000 and finished at 12500 gives a duration of
                        // 2500, and a sample taken at 11000 is the one logged.
                        long duration = endTime - startTime;
                        String tag = PackageUtil.getTopActivity(mContext);
                        Logger.b(tag, duration, info.mLog, true , CommonVars.GAME_ID);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        };
        localBroadcastManager.registerReceiver(mBroadcastReceiver,new IntentFilter("com.brivovia.apmsdk.log.blockcanary"));
    }

    @Override
    public void run() {
        super.run();
        while (!stop) {
            try {
                long currentTime = System.currentTimeMillis();
                // mLastTime starts at 0, so the first pass samples at once; after that the 100 ms
                // sleep gives a sample roughly every 1.5 to 1.6 seconds.
                if (currentTime - mLastTime > 1500) {
                    mLastTime = System.currentTimeMillis();
                    StackTraceInfo info = new StackTraceInfo();
                    info.mTime = mLastTime;
                    info.mLog = stackTraceToString(Looper.getMainLooper().getThread().getStackTrace());
                    mList.add(info);
                }
                //最多缓存64条
                if (mList.size() > SIZE) {
                    // Drops the oldest sample, so the list stays in time order.
                    mList.remove(0);
                }
                Thread.sleep(100);
            } catch (Throwable e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Bounds are inclusive, and the first match in list order is the earliest sample in the
     * window.
     */
    private StackTraceInfo getInfoByTime(long endTime, long startTime) {
        synchronized (this) {
            StackTraceInfo info = null;
            Iterator<StackTraceInfo> item = mList.iterator();
            while (item.hasNext()) {
                info = item.next();
                if (info.mTime >= startTime && info.mTime <= endTime) {
                    return info;
                }
            }
            return null;
        }
    }

    private String stackTraceToString(StackTraceElement[] stackTrace) {
        StringBuilder sb = new StringBuilder();
        if (stackTrace != null && stackTrace.length > 0) {
            for (int i = 0; i < stackTrace.length; i++) {
                // Each frame is prefixed with "<br>at ". An empty stack gives "", which the
                // receiver skips.
                sb.append("<br>at ");
                sb.append(stackTrace[i].toString());
            }
        }
        return sb.toString();
    }

    public void stopTrace() {
        try {
            // The loop notices the flag after its current sleep, up to about 100 ms later.
            stop = true;
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(mContext);
            localBroadcastManager.unregisterReceiver(mBroadcastReceiver);
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

}
