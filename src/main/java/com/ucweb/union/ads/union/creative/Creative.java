/*
 * Base for a renderable ad creative that keeps the parsed ad data and a callback tied to the
 * owning AdSlot. Subclasses build their view and report results through the callback, which
 * forwards loads and clicks to the slot's handler and failures to the slot's onAdFailed.
 */
package com.ucweb.union.ads.union.creative;

import android.view.View;

import com.ucweb.union.ads.AdError;
import com.ucweb.union.ads.common.tracking.TrackingService;
import com.ucweb.union.ads.common.tracking.event.EventParams;
import com.ucweb.union.ads.union.action.ClickHandler;
import com.ucweb.union.base.service.ServiceLocator;

public abstract class Creative {
    public AdData adData;
    public CreativeCallback callback;

    public static final class CreativeCallback {
        private AdSlot slot;

        CreativeCallback(AdSlot slot) {
            this.slot = slot;
        }

        public final void onAdLoaded() {
            this.slot.handler.onLoaded(slot);
        }

        public final void onAdFailed(AdError error) {
            this.slot.onAdFailed(error);
        }

        /**
         * Adds the slot's "id" parameter to the caller's params object as "pub", changing that
         * object, before the event is tracked.
         */
        public final void trackEvent(String event, EventParams eventParams) {
            eventParams.put("pub", this.slot.params.get("id"));
            ServiceLocator.get(TrackingService.class).track(event, eventParams);
        }

        public final void onAdClicked() {
            AdSlot adSlot=this.slot;
            // Without parsed ad data the click is dropped and the handler is not told.
            if (adSlot.adData == null) {
                return;
            }
            ClickHandler.handleClick(adSlot.adData.getClickUrl());
            adSlot.handler.onClicked();
        }
    }

    public abstract View getView();

    public Creative(AdData adData, CreativeCallback callback) {
        this.adData = adData;
        this.callback = callback;
    }

    public void release() {
    }
}
