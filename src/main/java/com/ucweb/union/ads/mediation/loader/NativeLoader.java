/*
 * Loads one native ad through a NativeAdapter after the caller has set the public adapter,
 * listener, adParams and params fields; run only calls load. load wraps the listener in a
 * NativeListener tagged with the publisher id and the adapter name, records ad_send and hands the
 * wrapper to the adapter. An AdException from the adapter is turned into a NO_ADAPTER error.
 */
package com.ucweb.union.ads.mediation.loader;

import android.content.Context;
import android.util.Log;

import com.ucweb.union.ads.AdError;
import com.ucweb.union.ads.AdException;
import com.ucweb.union.ads.AdUtils;
import com.ucweb.union.ads.common.load.ad.AdParams;
import com.ucweb.union.ads.mediation.adapter.AdAdapter;
import com.ucweb.union.ads.mediation.adapter.AdListener;
import com.ucweb.union.ads.mediation.adapter.NativeAdListener;
import com.ucweb.union.ads.mediation.adapter.NativeAdapter;
import com.ucweb.union.ads.mediation.tracking.AdEventForwarder;
import com.ucweb.union.base.params.ParamMap;

public class NativeLoader implements AdLoader {
    private static final String LOG_TAG;

    static {
        // Holds the simple class name, "NativeLoader", for log lines.
        LOG_TAG = NativeLoader.class.getSimpleName();
    }

    public AdParams adParams;
    public ParamMap params;
    private final Context context;
    private NativeListener delegateListener;
    public NativeAdapter adapter;
    public NativeAdListener listener;

    /**
     * onNativeLoaded first runs the forwarder's onAdLoaded, which notifies the captured delegate
     * and records ad_receive, then calls onNativeLoaded on owner.listener, so the listener gets
     * both callbacks for one load.
     */
    final class NativeListener extends AdEventForwarder implements NativeAdListener {
        private NativeLoader owner;

        public NativeListener(AdListener delegate) {
            super(delegate);
            this.owner = NativeLoader.this;
        }

        @Override
        public final void onNativeLoaded(AdAdapter ad, AdLoader loader, ParamMap params) {
            super.onAdLoaded(ad);
            this.owner.listener.onNativeLoaded(ad, loader, params);
        }
    }

    public NativeLoader(Context context) {
        this.context = context;
    }

    @Override
    public final AdParams getAdParams() {
        return this.adParams;
    }

    /**
     * adapter, listener and params must be set first. A missing adapter, or one whose load
     * throws, reports NO_ADAPTER to the listener; with no listener only a log line is written.
     */
    public final void load() {
        if (this.adapter == null || this.listener == null) {
            if (this.listener != null) {
                // The adapter passed here is null.
                this.listener.onAdError(this.adapter, AdError.NO_ADAPTER);
                return;
            } else {
                Log.i(LOG_TAG, "Request native data has occurs an error.");
                return;
            }
        }
        // key 101 holds the publisher id
        String pub = this.params.getString(101, null);
        this.delegateListener = new NativeListener(this.listener);
        this.delegateListener.publisher = pub;
        this.delegateListener.source = this.adapter.getName();
        // Recorded before loading, so it counts even when the adapter then throws.
        AdUtils.pegBusiness("ad_send", pub, this.adapter.getName());
        try {
            this.adapter.load(this.delegateListener, this.context, this.adParams, this.params);
        } catch (AdException e) {
            // Only AdException is caught; any other exception from the adapter propagates to the
            // caller of load.
            Log.i(LOG_TAG, String.valueOf(e.getMessage()));
            this.listener.onAdError(this.adapter, AdError.NO_ADAPTER);
        }
    }

    @Override
    public void run() {
        load();
    }
}
