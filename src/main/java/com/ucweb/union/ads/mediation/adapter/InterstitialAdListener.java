/*
 * Adds a callback for when an interstitial is closed.
 */
package com.ucweb.union.ads.mediation.adapter;

public interface InterstitialAdListener extends AdListener {
    void onClosed(AdAdapter ad);
}
