/*
 * Turns one ad response into a displayable creative and relays its lifecycle to the request
 * handler. parseAdData must run before createCreative, or createCreative reports error 1002 "No ad
 * data". createCreative picks an image or HTML creative and gives it a callback bound to this
 * slot, so the creative's load, failure and click reports reach the handler. onAdShown fires the
 * ad's beacons, getView exposes the creative's view, and onDestroy releases the creative.
 */
package com.ucweb.union.ads.union.creative;

import android.view.View;

import com.ucweb.union.ads.AdError;
import com.ucweb.union.ads.common.request.param.AdRequestParams;
import com.ucweb.union.ads.union.AdController;
import com.ucweb.union.ads.union.AdLifecycle;
import com.ucweb.union.ads.union.AdRequestHandler;
import com.ucweb.union.ads.union.AdViewBinder;
import com.ucweb.union.ads.union.action.BeaconSender;
import com.ucweb.union.ads.union.creative.Creative.CreativeCallback;

import org.json.JSONArray;

public abstract class AdSlot extends AdController implements AdLifecycle {
    public boolean shown;
    public Creative creative;
    /**
     * Every creative this slot builds shares this callback, which reaches back into the slot's
     * handler, params and adData.
     */
    private final CreativeCallback callback = new CreativeCallback(this);
    public AdData adData;
    public final AdViewBinder loader = new AdViewBinder(this);

    public AdSlot(AdRequestParams param, AdRequestHandler handler) {
        super(handler, param);
    }

    @Override
    public final void onAdShown() {
        // Nothing checks shown first, so each call with ad data present resends the beacons and
        // notifies the handler again.
        if (adData != null) {
            BeaconSender.send(adData.getBeacons());
            handler.onShown();
            shown = true;
        }
    }

    @Override
    public final void onAdFailed(AdError error) {
        handler.onError(error);
    }

    //解析出得adData.
    @Override
    public final boolean parseAdData(JSONArray jsonArray) {
        // Only the first array element is used; an empty array returns false and leaves any
        // earlier adData in place.
        if (jsonArray.length() > 0) {
            this.adData = BaseAdAssets.createAdData(jsonArray.optJSONObject(0));
            return true;
        }
        return false;
    }

    @Override
    public void createCreative() {
        Creative creative = null;
        if (adData == null) {
            onAdFailed(new AdError(1002, "No ad data"));
            return;
        }
        this.params.get("id");
        // Type 1 builds an ImageCreative and type 2 an HtmlCreative; any other value leaves
        // creative null and reports 1002. Creative constructors report their own content failures
        // through the callback, so a stored creative may still have failed.
        switch (adData.getCreativeType()) {
            case 1:
                creative = new ImageCreative(adData, callback);
                break;
            case 2:
                creative = new HtmlCreative(adData, callback);
                break;
        }
        this.creative = creative;
        if (this.creative == null) {
            onAdFailed(new AdError(1002, "Invalid creative type"));
        }
    }

    public void onDestroy() {
        this.handler.onDestroyed();
        this.shown = false;
        if (this.creative != null) {
            this.creative.release();
        }
    }

    public final View getView() {
        return this.creative != null ? this.creative.getView() : null;
    }
}
