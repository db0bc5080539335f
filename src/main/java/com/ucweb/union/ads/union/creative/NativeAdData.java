/*
 * Parses one native ad JSON object into the value store and exposes typed getters for it. Missing
 * text fields are stored as empty strings and missing arrays as empty lists. The rating is not
 * read from the JSON but picked at random. Icons and banners become Image objects, with a pixel
 * size when one can be parsed.
 */
package com.ucweb.union.ads.union.creative;

import com.ucweb.union.ads.NativeAdAssets.Image;
import com.ucweb.union.base.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeAdData extends BaseAdAssets {
    private static final String TAG = NativeAdData.class.getSimpleName();

    NativeAdData(JSONObject native_ad) {
        values.put(2001, native_ad.optString("click_url", ""));
        // Picks one of 3.0, 3.5, 4.0, 4.5 or 5.0 with equal chance on each construction.
        values.put(4001, new double[]{3.0d, 3.5d, 4.0d, 4.5d, 5.0d}[new Random().nextInt(5)]);
        values.put(4002, native_ad.optString("app_name", ""));
        values.put(4003, native_ad.optString("description", ""));
        values.put(2002, parseStringList(native_ad.optJSONArray("beacons")));
        values.put(4004, parseStringList(native_ad.optJSONArray("click_tracks")));
        values.put(4005, parseImages(native_ad.optJSONArray("icons")));
        values.put(4006, parseImages(native_ad.optJSONArray("banners")));
    }

    private static List<Image> parseImages(JSONArray jsonArray) {
        List<Image> images = new ArrayList();
        if (jsonArray != null) {
            int size = jsonArray.length();
            for (int index = 0; index < size; index++) {
                try {
                    // An entry that is not a JSON object throws here and is skipped without
                    // notice.
                    JSONObject jsonObject = jsonArray.getJSONObject(index);
                    String url = jsonObject.optString("url", "");
                    // A missing pixel field defaults to "0x0", which parses to a 0 by 0 size.
                    String pixel = jsonObject.optString("pixel", "0x0");
                    String actual_width = null;
                    String actual_height = null;
                    if (!StringUtil.isEmpty(pixel)) {
                        // The first run of digits, x, digits is used: "320x50" gives width 320 and
                        // height 50, while a value with no such run, or an empty value, leaves
                        // both null.
                        Matcher matcher = Pattern.compile("(\\d+)x(\\d+)").matcher(pixel);
                        if (matcher.find()) {
                            actual_width = matcher.group(1);
                            actual_height = matcher.group(2);
                        }
                    }
                    Image image = null;
                    if (!(actual_width == null || actual_height == null)) {
                        image = new Image(url, Integer.valueOf(actual_width).intValue(), Integer.valueOf(actual_height).intValue());
                    }
                    // Without a parsed size the Image is built from the URL alone.
                    if (image == null) {
                        image = new Image(url);
                    }
                    images.add(image);
                } catch (JSONException e) {
                }
            }
        }
        return images;
    }

    public final List<Image> getIcons() {
        List<Image> images = values.get(4005, null);
        // An empty list is returned as null, so the result is either null or non-empty.
        if (images == null || images.isEmpty()) {
            return null;
        }
        return images;
    }

    public final List<Image> getBanners() {
        List<Image> images = values.get(4006, null);
        if (images == null || images.isEmpty()) {
            return null;
        }
        return images;
    }

    public final String getAppName() {
        return values.get(4002, null);
    }

    public final String getButtonText() {
        // This class's constructor never stores key 4007, so "Install" is returned unless the key
        // is put elsewhere.
        return values.get(4007, "Install");
    }

    public final double getRating() {
        // Unboxes the Double stored from the random rating, which the constructor always sets.
        return ((Double) values.get(4001, null)).doubleValue();
    }

    public final String getDescription() {
        return values.get(4003, null);
    }

    public final List<String> getClickTracks() {
        return values.get(4004, null);
    }
}
