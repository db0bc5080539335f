package com.ucweb.union.ads.union.creative;

import org.json.JSONObject;

/**
 * One ad of a slot's response: creative type (1 = image, 2 = HTML), style, content and click data.
 */
public class AdData extends BaseAdAssets {
    /**
     * Keys 2001 and 2002 hold click data, 3001 to 3004 the creative. A missing number reads as 0,
     * and a missing HTML or image URL is stored as null.
     */
    AdData(JSONObject ad) {
        values.put(2001, ad.optString("click_url", ""));
        values.put(2002, parseStringList(ad.optJSONArray("beacons")));
        values.put(3001, ad.optInt("creative_type", 0));
        values.put(3002, ad.optInt("ad_style", 0));
        values.put(3003, ad.optString("html_content", null));
        values.put(3004, ad.optString("image_url", null));
    }

    /**
     * 1 means image and 2 means HTML. 0 means the response had no creative_type.
     */
    public final int getCreativeType() {
        return values.get(3001, 0);
    }

    /**
     * 1 = a 320x60 dp banner at the top, 2 = centred.
     */
    public final int getAdStyle() {
        return values.get(3002, 0);
    }

    public final String getHtmlContent() {
        return values.get(3003, null);
    }

    /**
     * Null when the ad has no image_url.
     */
    public final String getImageUrl() {
        return values.get(3004, null);
    }
}
