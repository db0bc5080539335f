package com.ucweb.union.ads.mediation.adapter;

import android.content.Context;

import com.ucweb.union.ads.AdException;
import com.ucweb.union.ads.common.load.ad.AdParams;
import com.ucweb.union.base.params.ParamMap;

/**
 * Requests one native ad and reports through the listener.
 */
public interface NativeAdapter extends AdAdapter {
    /**
     * Throws AdException when the load cannot start, so callers must catch it.
     */
    void load(NativeAdListener listener, Context context, AdParams params, ParamMap extras) throws AdException;
}
