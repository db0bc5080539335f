/*
 * Adds a callback for when the user earns the reward.
 */
package com.ucweb.union.ads.mediation.adapter;

public interface RewardAdListener extends AdListener {
    void onRewarded(AdAdapter ad);
}
