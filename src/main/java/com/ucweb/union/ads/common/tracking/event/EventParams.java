/*
 * Holds the string fields of one tracked event in insertion order.
 */
package com.ucweb.union.ads.common.tracking.event;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The fields of one creative event.
 */
public class EventParams {
    private final Map<String, String> fields = new LinkedHashMap<String, String>();

    public void put(String key, String value) {
        fields.put(key, value);
    }

    @Override
    public String toString() {
        // TrackingService logs this text, for example "{pub=5, src=x}".
        return fields.toString();
    }
}
