package com.ucweb.union.base.store;

import java.util.HashMap;
import java.util.Map;

/**
 * An int-keyed map of values of mixed types.
 */
public class ValueStore {
    private final Map<Integer, Object> values = new HashMap<Integer, Object>();

    public synchronized void put(int key, Object value) {
        values.put(key, value);
    }

    /**
     * Returns defValue when the key is absent; the value is cast to the caller's type unchecked.
     */
    @SuppressWarnings("unchecked")
    public synchronized <T> T get(int key, T defValue) {
        // Uses containsKey rather than a null check, so a key stored with null returns null, not
        // defValue.
        return values.containsKey(key) ? (T) values.get(key) : defValue;
    }
}
