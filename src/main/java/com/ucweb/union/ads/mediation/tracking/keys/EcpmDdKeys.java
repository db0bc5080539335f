/*
 * Declares a capped stat store named ECPMD for StandardRecord entries, with 4096 passed to
 * CappedStore; it overrides no threshold, so the inherited getThreshold applies.
 */
package com.ucweb.union.ads.mediation.tracking.keys;

import com.ucweb.union.ads.common.stat.record.Record;
import com.ucweb.union.ads.common.stat.record.StandardRecord;
import com.ucweb.union.ads.common.stat.store.CappedStore;
import com.ucweb.union.base.annotation.KeepInit;

@KeepInit
public class EcpmDdKeys extends CappedStore {
    protected EcpmDdKeys() {
        super("ECPMD", 4096);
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
