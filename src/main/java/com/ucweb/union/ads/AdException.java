package com.ucweb.union.ads;

/**
 * Thrown by a native adapter whose load cannot start.
 */
public class AdException extends Exception {
    /**
     * Checked exception, so every NativeAdapter.load caller must catch or declare it.
     */
    public AdException(String message) {
        super(message);
    }
}
