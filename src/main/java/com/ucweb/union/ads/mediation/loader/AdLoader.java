package com.ucweb.union.ads.mediation.loader;

import com.ucweb.union.ads.common.load.ad.AdParams;

/**
 * A load that can be run as a task.
 */
public interface AdLoader extends Runnable {
    /**
     * The settings this load was made with.
     */
    AdParams getAdParams();
}
