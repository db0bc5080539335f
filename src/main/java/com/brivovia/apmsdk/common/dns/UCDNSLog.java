package com.brivovia.apmsdk.common.dns;

/**
 * One HTTP-DNS statistic: the host asked for, whether it resolved, and why not.
 */
public class UCDNSLog {

    private String mHostName;
    private boolean mResult;
    private String mReason;

    public void setHostName(String hostName) {
        mHostName = hostName;
    }

    public void setResult(boolean result) {
        mResult = result;
    }

    /**
     * setResult(true) does not clear this, so a reused log keeps an earlier reason.
     */
    public void setReason(String reason) {
        mReason = reason;
    }
}
