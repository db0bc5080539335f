package com.ucweb.union.base.app;

import com.ucweb.union.ads.SdkContext;

public final class AppInfo {
    /**
     * The host app's package name.
     */
    public static String getPackageName() {
        // Needs SdkContext.appContext set before the first call.
        return SdkContext.appContext.getPackageName();
    }
}
