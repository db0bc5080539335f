package com.ucweb.union.ads.common.tracking;

import android.util.Log;

import com.ucweb.union.ads.AdRequest$1;
import com.ucweb.union.ads.common.tracking.event.EventParams;

/**
 * Records creative events in the same stats log as AdRequest$1.
 */
public class TrackingService {
    public void track(String event, EventParams params) {
        Log.i(AdRequest$1.STATS_TAG, "track " + event + " " + params);
    }
}
