package com.brivovia.payment.sdk;

import com.brivovia.apmsdk.iface.SDKError;

/**
 * How the payment core answers init and pay.
 */
public interface SDKCallbackListener {

    /**
     * Success still carries a code next to the response.
     */
    void onSuccessful(int errorCode, Response response);

    void onErrorResponse(SDKError error);
}
