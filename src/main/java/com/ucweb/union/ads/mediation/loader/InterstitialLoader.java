/*
 * Loads one interstitial ad through an InterstitialAdapter after the caller has set the public
 * adapter, listener, adParams and params fields; run only calls load. load wraps the listener in
 * an InterstitialListener tagged with the publisher id and the adapter name, records an ad_send
 * event and hands the wrapper to the adapter. The adapter's callbacks then reach the listener with
 * tracking added.
 */
package com.ucweb.union.ads.mediation.loader;

import android.content.Context;

import com.ucweb.union.ads.AdError;
import com.ucweb.union.ads.AdUtils;
import com.ucweb.union.ads.common.load.ad.AdParams;
import com.ucweb.union.ads.mediation.adapter.AdAdapter;
import com.ucweb.union.ads.mediation.adapter.AdListener;
import com.ucweb.union.ads.mediation.adapter.InterstitialAdListener;
import com.ucweb.union.ads.mediation.adapter.InterstitialAdapter;
import com.ucweb.union.ads.mediation.tracking.AdEventForwarder;
import com.ucweb.union.base.params.ParamMap;

public class InterstitialLoader implements AdLoader {
    public AdParams adParams;
    public ParamMap params;
    private final Context context;
    /**
     * Replaced on each load; it holds the wrapper that was passed to the adapter.
     */
    private InterstitialListener delegateListener;
    public InterstitialAdapter adapter;
    public InterstitialAdListener listener;

    /**
     * Base events go to the listener captured at construction, while onClosed reads owner.listener
     * when it fires, so reassigning listener after load splits where events arrive.
     */
    final class InterstitialListener extends AdEventForwarder implements InterstitialAdListener {
        private InterstitialLoader owner;

        public InterstitialListener(AdListener delegate) {
            super(delegate);
            this.owner = InterstitialLoader.this;
        }

        @Override
        public final void onClosed(AdAdapter ad) {
            this.owner.listener.onClosed(ad);
        }
    }

    public InterstitialLoader(Context context) {
        this.context = context;
    }

    @Override
    public final AdParams getAdParams() {
        return this.adParams;
    }

    /**
     * adapter, listener and params must be set before calling. A missing adapter with a listener
     * present reports NO_ADAPTER; with no listener the call returns silently.
     */
    public final void load() {
        if (this.adapter == null || this.listener == null) {
            if (this.listener != null) {
                // The adapter passed here is null.
                this.listener.onAdError(this.adapter, AdError.NO_ADAPTER);
            }
            return;
        }
        // key 101 holds the publisher id
        String pub = this.params.getString(101, null);
        this.delegateListener = new InterstitialListener(this.listener);
        this.delegateListener.publisher = pub;
        this.delegateListener.source = this.adapter.getName();
        // ad_send is recorded before adapter.load, so it counts even if loading later fails;
        // params is read without a null check and must already be set.
        AdUtils.pegBusiness("ad_send", pub, this.adapter.getName());
        this.adapter.load(this.delegateListener, this.context, this.adParams, this.params);
    }

    @Override
    public void run() {
        load();
    }
}
