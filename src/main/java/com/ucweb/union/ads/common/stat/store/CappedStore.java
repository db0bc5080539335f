package com.ucweb.union.ads.common.stat.store;

import com.ucweb.union.ads.common.stat.record.Record;

/**
 * A named store of at most capacity records of getRecordClass(), keyed by getKey().
 */
public abstract class CappedStore {
    public final String name;
    public final int capacity;

    protected CappedStore(String name, int capacity) {
        this.name = name;
        this.capacity = capacity;
    }

    public abstract String getKey();

    public abstract Class<? extends Record> getRecordClass();

    /**
     * The record count at which the store is flushed; by default its capacity.
     */
    protected long getThreshold() {
        // Subclasses may return less to flush before the store is full. It is a long, although
        // capacity is an int.
        return capacity;
    }
}
