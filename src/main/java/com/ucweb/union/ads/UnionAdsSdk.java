package com.ucweb.union.ads;

import android.app.Application;

import com.ucweb.union.ads.mediation.tracking.AdvertiserIdCheck;
import com.ucweb.union.base.executor.SerialExecutor;

/**
 * Entry point of the ads code, called from the Application's onCreate.
 */
public final class UnionAdsSdk {
    private UnionAdsSdk() {
    }

    /**
     * Sets the application context and queues the advertiser-id check; nothing is fetched here.
     */
    public static void start(Application app) {
        // The application context, so no Activity is held. start must run before any ads code
        // reads appContext.
        SdkContext.appContext = app.getApplicationContext();
        // Queued after appContext is set, so the task finds it set.
        SerialExecutor.INSTANCE.execute(new AdvertiserIdCheck());
    }
}
