/*
 * Builds stat records for mediation tracking through four constructors: the no-argument and
 * two-argument forms add user_hash, the one-argument form files the key under union_webview, and
 * the three-argument form files a tag under mediation with pub and src.
 */
package com.ucweb.union.ads.mediation.tracking;

import com.ucweb.union.ads.AdUtils;
import com.ucweb.union.ads.common.stat.record.StatRecord;

public final class TrackingParams extends StatRecord {
    public TrackingParams() {
        put("user_hash", AdUtils.generateUserHash());
    }

    public TrackingParams(String key) {
        super("union_webview", key);
    }

    public TrackingParams(String id, String value) {
        super(id, value);
        put("user_hash", AdUtils.generateUserHash());
    }

    public TrackingParams(String tag, String pub, String src) {
        super("mediation", tag);
        put("pub", pub);
        put("src", src);
    }
}
