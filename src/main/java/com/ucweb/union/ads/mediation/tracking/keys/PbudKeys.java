/*
 * Declares a SimpleStore named PBUD for StandardRecord entries; unlike the capped stores, it
 * passes no size, and it returns the same key string as EcpmDdKeys.
 */
package com.ucweb.union.ads.mediation.tracking.keys;

import com.ucweb.union.ads.common.stat.record.Record;
import com.ucweb.union.ads.common.stat.record.StandardRecord;
import com.ucweb.union.ads.common.stat.store.SimpleStore;
import com.ucweb.union.base.annotation.KeepInit;

@KeepInit
public class PbudKeys extends SimpleStore {
    protected PbudKeys() {
        super("PBUD");
    }

    @Override
    public final String getKey() {
        return "0652abada25c";
    }

    @Override
    public final Class<? extends Record> getRecordClass() {
        return StandardRecord.class;
    }
}
