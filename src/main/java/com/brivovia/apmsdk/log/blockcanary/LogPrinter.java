package com.brivovia.apmsdk.log.blockcanary;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Printer;

/**
 * The main looper's message printer. Looper prints ">>>>> Dispatching ..." before and
 * "<<<<< Finished ..." after each message; a dispatch longer than BLOCK_THRESHOLD is reported to
 * StackInfoCatcher as a local broadcast with its start and end times.
 */
public class LogPrinter implements Printer {

    static final String ACTION_BLOCK = "com.brivovia.apmsdk.log.blockcanary";
    /**
     * Above StackInfoCatcher's 1500 ms sampling gap, so a sample falls inside every reported block.
     */
    static final long BLOCK_THRESHOLD = 2000;

    /**
     * One sampler per process: a repeated init must not start another catcher thread.
     */
    private static StackInfoCatcher sCatcher;

    private final Context mContext;
    private long mStartTime = 0;

    public LogPrinter(Context context) {
        mContext = context;
        // The class lock means LogPrinters built on several threads still start only one catcher.
        synchronized (LogPrinter.class) {
            if (sCatcher == null) {
                sCatcher = new StackInfoCatcher(context);
                sCatcher.start();
            }
        }
    }

    @Override
    public void println(String x) {
        // Looper calls this on its own thread only, so mStartTime needs no lock.
        if (x == null) {
            return;
        }
        // mStartTime 0 means no dispatch has been seen, so a Finished line then is ignored.
        if (x.startsWith(">>>>> Dispatching")) {
            mStartTime = System.currentTimeMillis();
        } else if (x.startsWith("<<<<< Finished") && mStartTime > 0) {
            long endTime = System.currentTimeMillis();
            // Strictly above the threshold: start 1000 and end 3500 report 2500 ms; exactly 2000
            // ms is not reported.
            if (endTime - mStartTime > BLOCK_THRESHOLD) {
                Intent intent = new Intent(ACTION_BLOCK);
                intent.putExtra("block_happen_time", mStartTime);
                intent.putExtra("block_finish_time", endTime);
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
            }
            mStartTime = 0;
        }
    }
}
