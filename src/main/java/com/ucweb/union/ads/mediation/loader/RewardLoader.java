/*
 * Loads one rewarded ad through a RewardAdapter after the caller has set the public adapter,
 * listener, adParams and params fields; run only calls load. load wraps the listener in a
 * RewardListener tagged with the publisher id and the adapter name, records ad_send and hands the
 * wrapper to the adapter, whose callbacks then reach the listener with tracking added.
 */
package com.ucweb.union.ads.mediation.loader;

import android.content.Context;

import com.ucweb.union.ads.AdError;
import com.ucweb.union.ads.AdUtils;
import com.ucweb.union.ads.common.load.ad.AdParams;
import com.ucweb.union.ads.mediation.adapter.AdAdapter;
import com.ucweb.union.ads.mediation.adapter.AdListener;
import com.ucweb.union.ads.mediation.adapter.RewardAdListener;
import com.ucweb.union.ads.mediation.adapter.RewardAdapter;
import com.ucweb.union.ads.mediation.tracking.AdEventForwarder;
import com.ucweb.union.base.params.ParamMap;

public class RewardLoader implements AdLoader {
    public AdParams adParams;
    public ParamMap params;
    private final Context context;
    private RewardListener delegateListener;
    public RewardAdapter adapter;
    public RewardAdListener listener;

    /**
     * onRewarded goes to owner.listener as it is when the reward fires, not to the delegate
     * captured at construction, and records no tracking event.
     */
    final class RewardListener extends AdEventForwarder implements RewardAdListener {
        private RewardLoader owner;

        public RewardListener(AdListener delegate) {
            super(delegate);
            this.owner = RewardLoader.this;
        }

        @Override
        public final void onRewarded(AdAdapter ad) {
            this.owner.listener.onRewarded(ad);
        }
    }

    public RewardLoader(Context context) {
        this.context = context;
    }

    @Override
    public final AdParams getAdParams() {
        return this.adParams;
    }

    /**
     * adapter, listener and params must be set first. A missing adapter reports NO_ADAPTER when
     * a listener exists; otherwise the call does nothing.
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
        this.delegateListener = new RewardListener(this.listener);
        this.delegateListener.publisher = pub;
        this.delegateListener.source = this.adapter.getName();
        // Recorded before adapter.load, so it counts even if loading fails; params must already be
        // set because it is read without a check.
        AdUtils.pegBusiness("ad_send", pub, this.adapter.getName());
        this.adapter.load(this.delegateListener, this.context, this.adParams, this.params);
    }

    @Override
    public void run() {
        load();
    }
}
