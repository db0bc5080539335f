/*
 * Combines the filters in mFilters with a logical OR and stops at the first one that accepts the
 * file. With no filters, it returns false.
 */
package com.brivovia.apmsdk.log.impl;

public class OrUploadFilter extends CompositeUploadFilter {

    /**
     * 任一过滤器命中即返回true
     */
    @Override
    public boolean filter(String logFile) {
        for (UploadFilter filterItr : mFilters) {
            if (filterItr.filter(logFile)) {
                return true;
            }
        }
        return false;
    }
}
