package com.ucweb.union.ads.common.request.param;

import java.util.Map;

/**
 * A slot's request parameters; "id" is the publisher/slot id.
 */
public class AdRequestParams {
    private final Map<String, String> values;

    public AdRequestParams(Map<String, String> values) {
        // The map is kept, not copied, so later changes to it show through get.
        this.values = values;
    }

    public String get(String key) {
        return values.get(key);
    }
}
