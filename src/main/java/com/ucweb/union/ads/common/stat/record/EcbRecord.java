package com.ucweb.union.ads.common.stat.record;

/**
 * Record kind held by the ECB stores.
 */
public class EcbRecord extends Record {
}
