/*
 * Callbacks for a creative having been shown or having failed with an error.
 */
package com.ucweb.union.ads.union;

import com.ucweb.union.ads.AdError;

public interface AdLifecycle {
    void onAdShown();

    void onAdFailed(AdError error);
}
