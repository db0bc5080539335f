package com.ucweb.union.ads.common.status;

/**
 * The server's status of a response; code 0 is OK.
 */
public class ResponseStatus {
    /**
     * Compare statuses by code: a new ResponseStatus(0, ...) is not this instance.
     */
    public static final ResponseStatus OK = new ResponseStatus(0, "OK");

    public final int code;
    public final String message;

    public ResponseStatus(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
