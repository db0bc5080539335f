/*
 * Callbacks an adapter makes for errors, loads, impressions and clicks, each naming the adapter.
 */
package com.ucweb.union.ads.mediation.adapter;

import com.ucweb.union.ads.AdError;

public interface AdListener {
    void onAdError(AdAdapter ad, AdError error);

    void onAdLoaded(AdAdapter ad);

    void onAdShow(AdAdapter ad);

    void onClicked(AdAdapter ad);
}
