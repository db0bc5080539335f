package com.ucweb.union.ads.union.action;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.ucweb.union.ads.SdkContext;

/**
 * Opens an ad's click URL.
 */
public final class ClickHandler {
    private ClickHandler() {
    }

    /**
     * A VIEW intent in a new task, as only the application context is at hand; no URL does nothing.
     */
    public static void handleClick(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Throws ActivityNotFoundException if no app can open the URL. It is not caught here.
        SdkContext.appContext.startActivity(intent);
    }
}
