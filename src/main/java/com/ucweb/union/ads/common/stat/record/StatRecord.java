/*
 * A stat record carrying a category and an action beside the base class's ordered fields.
 */
package com.ucweb.union.ads.common.stat.record;

/**
 * One stat: a category, an action and its fields.
 */
public class StatRecord extends Record {
    public final String category;
    public final String action;

    public StatRecord() {
        this(null, null);
    }

    public StatRecord(String category, String action) {
        this.category = category;
        this.action = action;
    }

    @Override
    public String toString() {
        // For example, "business" and "ad_show" with field pub=1 print as "business/ad_show
        // {pub=1}"; the no-argument constructor gives "null/null".
        return category + "/" + action + " " + fields;
    }
}
