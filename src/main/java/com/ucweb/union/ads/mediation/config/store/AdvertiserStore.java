package com.ucweb.union.ads.mediation.config.store;

import com.ucweb.union.filecache.PrefStore;

/**
 * The advertiser list JSON of each publisher, kept in preferences.
 */
public class AdvertiserStore extends PrefStore {
    /**
     * Protected, so only subclasses or this package can create a store.
     */
    protected AdvertiserStore() {
        super("union_advertisers");
    }

    public final void put(String publisherId, String advertisersJson) {
        putString(publisherId, advertisersJson);
    }
}
