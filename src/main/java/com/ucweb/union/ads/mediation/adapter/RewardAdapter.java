package com.ucweb.union.ads.mediation.adapter;

import android.content.Context;

import com.ucweb.union.ads.common.load.ad.AdParams;
import com.ucweb.union.base.params.ParamMap;

/**
 * Requests one reward ad and reports through the listener.
 */
public interface RewardAdapter extends AdAdapter {
    /**
     * Reports only through listener. Unlike NativeAdapter, it throws no checked exception.
     */
    void load(RewardAdListener listener, Context context, AdParams params, ParamMap extras);
}
