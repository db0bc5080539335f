package com.ucweb.union.ads.mediation.adapter;

/**
 * One ad network's adapter, handed in by the caller.
 */
public interface AdAdapter {
    /**
     * The source name recorded with each tracked event.
     */
    String getName();
}
