package com.ucweb.union.ads.common.load;

import com.ucweb.union.net.HttpError;
import com.ucweb.union.net.HttpRequest;
import com.ucweb.union.net.HttpResponse;

/**
 * A config fetched over HTTP: its consumer sends buildRequest(), then hands the answer to
 * onResponse (true = accepted, cached under getCacheKey() for getExpireMillis() ms) or onError.
 */
public interface RemoteConfig {
    String getId();

    HttpRequest buildRequest();

    /**
     * false means the answer is rejected and is not cached.
     */
    boolean onResponse(HttpResponse response);

    void onError(HttpRequest request, HttpError error);

    String getCacheKey();

    long getExpireMillis();
}
