/*
 * Adds a native load callback that hands over the loader and its parameters.
 */
package com.ucweb.union.ads.mediation.adapter;

import com.ucweb.union.ads.mediation.loader.AdLoader;
import com.ucweb.union.base.params.ParamMap;

public interface NativeAdListener extends AdListener {
    void onNativeLoaded(AdAdapter ad, AdLoader loader, ParamMap params);
}
