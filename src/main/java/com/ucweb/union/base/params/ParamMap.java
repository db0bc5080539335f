/*
 * Adds a String-typed lookup on top of ValueStore's unchecked get.
 */
package com.ucweb.union.base.params;

import com.ucweb.union.base.store.ValueStore;

/**
 * Int-keyed request parameters (101 = publisher id).
 */
public class ParamMap extends ValueStore {
    public String getString(int key, String defValue) {
        // A non-String value stored under the key fails here with ClassCastException.
        return get(key, defValue);
    }
}
