package com.ucweb.union.ads.common.tracking;

import android.util.Log;

import com.ucweb.union.ads.AdUtils;
import com.ucweb.union.ads.common.tracking.event.EventParams;

/**
 * Records creative events in the same stats log as AdUtils.
 */
public class TrackingService {
    public void track(String event, EventParams params) {
        // Uses the same tag as the AdUtils stats, so one log filter shows both.
        Log.i(AdUtils.STATS_TAG, "track " + event + " " + params);
    }
}
