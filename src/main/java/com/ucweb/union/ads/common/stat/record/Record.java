package com.ucweb.union.ads.common.stat.record;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Base of stat records: string fields in the order they were put.
 */
public class Record {
    /**
     * Insertion order is kept, and putting an existing key keeps its first position.
     */
    public final Map<String, String> fields = new LinkedHashMap<String, String>();

    public void put(String key, String value) {
        fields.put(key, value);
    }
}
