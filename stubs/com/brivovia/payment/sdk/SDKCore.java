// Stand-in for the payment core (billing service) that the shell loads from a downloaded dex: init runs the
// shell's own start, pay answers unpaid unless a test's own call has set it to pay. No network.
package com.brivovia.payment.sdk;

import android.app.Activity;
import android.content.Intent;

import com.brivovia.apmsdk.iface.SDKError;
import com.brivovia.apmsdk.log.template.ApmSDKInit;
import com.brivovia.payment.sdk.upgrade.SDKUpgradeCtrl;

public class SDKCore {

    /** Response type of an init answer; 101 is a payment result. */
    public static final int TYPE_INIT = 100;
    public static final int TYPE_PAY = 101;

    private static boolean inSession = false;
    private static boolean pays = false;

    /** Set only by a test's own call: whether pay answers paid. */
    public static void setPays(boolean paid) {
        pays = paid;
    }

    public static void initSDK(Activity activity, Intent intent, SDKCallbackListener listener) throws SDKError {
        new SDKUpgradeCtrl(activity).checkDownloaded();
        ApmSDKInit.init(activity, intent);
        inSession = true;
        listener.onSuccessful(0, new Response(TYPE_INIT, 1, "init ok"));
    }

    public static void pay(Activity activity, Intent intent, SDKCallbackListener listener) {
        if (!inSession) {
            listener.onErrorResponse(new SDKError("SDK not initialised"));
            return;
        }
        listener.onSuccessful(0, new Response(TYPE_PAY, pays ? 1 : 0,
                (pays ? "paid " : "unpaid ") + intent.getStringExtra("cp_order_id")));
    }

    public static void exitSDK(Activity activity) {
        inSession = false;
    }
}
