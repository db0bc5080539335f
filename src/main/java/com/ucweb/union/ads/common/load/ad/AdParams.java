package com.ucweb.union.ads.common.load.ad;

import org.json.JSONObject;

/**
 * One advertiser's ad settings, as in the config's "advertisers" list.
 */
public class AdParams {
    private final JSONObject values;

    public AdParams(JSONObject values) {
        this.values = values;
    }

    /**
     * Null when the key is absent.
     */
    public Object get(String key) {
        // An explicit JSON null comes back as JSONObject.NULL, not as null.
        return values.opt(key);
    }
}
