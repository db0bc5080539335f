/*
 * Declares a capped stat store named ECBDD for EcbRecord entries, passing 1024 to CappedStore and
 * overriding the threshold with 512.
 */
package com.ucweb.union.ads.mediation.tracking.keys;

import com.ucweb.union.ads.common.stat.record.EcbRecord;
import com.ucweb.union.ads.common.stat.record.Record;
import com.ucweb.union.ads.common.stat.store.CappedStore;
import com.ucweb.union.base.annotation.KeepInit;

@KeepInit
public class EcbDdKeys extends CappedStore {
    protected EcbDdKeys() {
        super("ECBDD", 1024);
    }

    @Override
    public final String getKey() {
        // EcbMdKeys returns the same key string.
        return "ws3iG0irGYImYfq1dxotLw";
    }

    @Override
    public final Class<? extends Record> getRecordClass() {
        return EcbRecord.class;
    }

    @Override
    protected final long getThreshold() {
        return 512;
    }
}
