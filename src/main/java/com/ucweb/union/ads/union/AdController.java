package com.ucweb.union.ads.union;

import com.ucweb.union.ads.common.request.param.AdRequestParams;

import org.json.JSONArray;

/**
 * Base of an ad slot: owns the handler and request params; the request flow hands the response
 * array to parseAdData and then calls createCreative.
 */
public abstract class AdController {
    /**
     * Public and not final, so the flow may replace handler or params after construction.
     */
    public AdRequestHandler handler;
    public AdRequestParams params;

    protected AdController(AdRequestHandler handler, AdRequestParams params) {
        this.handler = handler;
        this.params = params;
    }

    public abstract boolean parseAdData(JSONArray jsonArray);

    public abstract void createCreative();
}
