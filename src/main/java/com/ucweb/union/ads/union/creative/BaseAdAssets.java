/*
 * Holds parsed ad fields in a ValueStore under integer keys, which subclass constructors fill in.
 * Static factories build the concrete AdData and NativeAdData forms.
 */
package com.ucweb.union.ads.union.creative;

import com.ucweb.union.base.store.ValueStore;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseAdAssets {
    private static final String TAG = BaseAdAssets.class.getSimpleName();
    protected final ValueStore values = new ValueStore();

    protected BaseAdAssets() {
    }

    /**
     * A null array yields an empty list, and entries that getString rejects are skipped after the
     * stack trace is printed.
     */
    protected static List<String> parseStringList(JSONArray jsonArray) {
        List<String> beacons = new ArrayList();
        if (jsonArray != null) {
            int size = jsonArray.length();
            for (int index = 0; index < size; index++) {
                try {
                    beacons.add(jsonArray.getString(index));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return beacons;
    }

    public static AdData createAdData(JSONObject jsonObject) {
        return new AdData(jsonObject);
    }

    public static NativeAdData createNativeAd(JSONObject jsonObject) {
        return new NativeAdData(jsonObject);
    }

    /**
     * Key 2001 holds the click URL and key 2002 the beacon list; each getter returns null when the
     * subclass never stored that key.
     */
    public final String getClickUrl() {
        return this.values.get(2001, null);
    }

    public final List<String> getBeacons() {
        return this.values.get(2002, null);
    }
}
