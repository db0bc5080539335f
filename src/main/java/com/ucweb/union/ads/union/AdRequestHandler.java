package com.ucweb.union.ads.union;

import com.ucweb.union.ads.AdError;

/**
 * Receives a slot's outcome; handed in by the slot's caller.
 */
public interface AdRequestHandler {
    /**
     * Receives the slot itself, so the handler can show it or keep it.
     */
    void onLoaded(AdController slot);

    void onError(AdError error);

    void onShown();

    void onClicked();

    void onDestroyed();
}
