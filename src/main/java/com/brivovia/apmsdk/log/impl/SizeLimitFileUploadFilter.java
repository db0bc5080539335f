/*
 * Accepts a log file only when its length is strictly greater than the byte limit. A missing file
 * reports length 0, so it passes only a negative limit.
 */
package com.brivovia.apmsdk.log.impl;

import java.io.File;

public class SizeLimitFileUploadFilter implements UploadFilter {

    private final long mSize;

    public SizeLimitFileUploadFilter(long size) {
        mSize = size;
    }

    @Override
    public boolean filter(String logFile) {
        File f = new File(logFile);
        return f.length() > mSize;
    }
}
