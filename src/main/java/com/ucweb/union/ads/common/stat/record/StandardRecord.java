package com.ucweb.union.ads.common.stat.record;

/**
 * Record kind held by the standard stores.
 */
public class StandardRecord extends Record {
}
