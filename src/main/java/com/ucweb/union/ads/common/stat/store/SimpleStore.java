package com.ucweb.union.ads.common.stat.store;

import com.ucweb.union.ads.common.stat.record.Record;

/**
 * A named store of records of getRecordClass() with no capacity limit, keyed by getKey().
 */
public abstract class SimpleStore {
    public final String name;

    protected SimpleStore(String name) {
        this.name = name;
    }

    /**
     * The key is supplied by subclasses. Unlike CappedStore, there is no threshold to flush at.
     */
    public abstract String getKey();

    public abstract Class<? extends Record> getRecordClass();
}
