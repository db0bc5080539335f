/*
 * Wraps an AdListener so that each ad callback is passed to the delegate when one is set and is
 * then recorded as a tracking event tagged with the publisher and source fields that the loaders
 * fill in. onAdError only forwards and records nothing.
 */
package com.ucweb.union.ads.mediation.tracking;

import com.ucweb.union.ads.AdError;
import com.ucweb.union.ads.AdUtils;
import com.ucweb.union.ads.mediation.adapter.AdAdapter;
import com.ucweb.union.ads.mediation.adapter.AdListener;

public class AdEventForwarder implements AdListener {
    private final AdListener delegate;
    /**
     * Both stay null until a loader sets them, so events fired before that are recorded with null
     * tags.
     */
    public String publisher;
    public String source;

    public AdEventForwarder(AdListener delegate) {
        this.delegate = delegate;
    }

    @Override
    public final void onAdError(AdAdapter ad, AdError error) {
        if (this.delegate != null) {
            this.delegate.onAdError(ad, error);
        }
    }

    @Override
    public final void onAdLoaded(AdAdapter ad) {
        if (this.delegate != null) {
            this.delegate.onAdLoaded(ad);
        }
        // Recorded even when no delegate is set.
        AdUtils.pegBusiness("ad_receive", this.publisher, this.source);
    }

    @Override
    public final void onAdShow(AdAdapter ad) {
        if (this.delegate != null) {
            this.delegate.onAdShow(ad);
        }
        AdUtils.pegBusiness("ad_show", this.publisher, this.source);
    }

    @Override
    public final void onClicked(AdAdapter ad) {
        if (this.delegate != null) {
            this.delegate.onClicked(ad);
        }
        AdUtils.pegBusiness("user_click", this.publisher, this.source);
    }
}
