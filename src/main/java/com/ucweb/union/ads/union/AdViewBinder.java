package com.ucweb.union.ads.union;

/**
 * Ties a slot to the view code that shows it.
 */
public class AdViewBinder {
    /**
     * Final, so a binder stays tied to one slot for its whole lifetime.
     */
    public final AdController slot;

    public AdViewBinder(AdController slot) {
        this.slot = slot;
    }
}
