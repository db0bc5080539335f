package com.ucweb.union.ads.common.device;

/**
 * Reads the device's advertising id.
 */
public final class AdvertisingIdUtil {
    private AdvertisingIdUtil() {
    }

    /**
     * The id comes from a platform service this project does not have, so there is no id: null.
     */
    public static String getId() {
        // Callers must handle null, because null is returned every time.
        return null;
    }
}
