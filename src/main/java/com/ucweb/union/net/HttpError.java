package com.ucweb.union.net;

/**
 * Why a request failed.
 */
public class HttpError extends Exception {
    /**
     * Carries only a message, with no cause and no status code.
     */
    public HttpError(String message) {
        super(message);
    }
}
