package com.ucweb.union.ads;

/**
 * An error code and message handed to slot handlers and mediation listeners. Codes: 1000 = a
 * download failed, 1001 = no adapter, 1002 = nothing to show.
 */
public class AdError {
    /**
     * One shared instance. Its fields are final, so callers cannot change it.
     */
    public static final AdError NO_ADAPTER = new AdError(1001, "No adapter");

    public final int code;
    public final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
