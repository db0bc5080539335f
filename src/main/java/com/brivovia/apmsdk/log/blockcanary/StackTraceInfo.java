package com.brivovia.apmsdk.log.blockcanary;

/**
 * One sample of the main thread's stack: when it was taken (System.currentTimeMillis) and its
 * frames joined by "<br>at ".
 */
class StackTraceInfo {

    /**
     * The fields are package-private with no accessors; only this package sets them.
     */
    long mTime;
    String mLog;
}
