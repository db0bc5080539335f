package com.ucweb.union.ads;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

/**
 * The one application context of the ads code, set by UnionAdsSdk.start.
 */
public final class SdkContext {
    private static final String TAG = "UnionAds";
    /**
     * Null until UnionAdsSdk.start runs, so any earlier use throws NullPointerException.
     */
    public static Context appContext;

    private SdkContext() {
    }

    /**
     * The current configuration, so callers read the orientation as it is now.
     */
    public static Configuration config() {
        return appContext.getResources().getConfiguration();
    }

    /**
     * Logs an error from a background task; never rethrows.
     */
    public static void handleError(Throwable t) {
        // Only logs, so the task's caller learns nothing of the failure.
        Log.e(TAG, "Task failed", t);
    }
}
