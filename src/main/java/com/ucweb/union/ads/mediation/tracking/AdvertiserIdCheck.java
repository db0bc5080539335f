/*
 * Reports whether an advertising id is available, as the result "no_id", "has_id", or the
 * exception message when the lookup throws; the result is sent together with the id itself as a
 * mediation event.
 */
package com.ucweb.union.ads.mediation.tracking;

import com.ucweb.union.ads.AdUtils;
import com.ucweb.union.ads.common.device.AdvertisingIdUtil;
import com.ucweb.union.base.util.StringUtil;

public final class AdvertiserIdCheck implements Runnable {
    @Override
    public final void run() {
        String testResult = "";
        String id = null;
        try {
            id = AdvertisingIdUtil.getId();
            if (StringUtil.isEmpty(id)) {
                testResult = "no_id";
            } else {
                testResult = "has_id";
            }
        } catch (Exception e) {
            // id is still null here, so the record carries a null advertiser_id.
            testResult = e.getMessage();
        }
        TrackingParams params = new TrackingParams("advertiser_id", "test");
        params.put("test_result", testResult);
        params.put("advertiser_id", id);
        AdUtils.pegCoreSdk("EVCoreProductMediation", params);
    }
}
