/*
 * Builds the JSON "info" object of a server request. builder() gives a fresh Builder, each add
 * method puts one section under its own key and returns the builder for chaining, and toJson adds
 * user_hash from the value store and returns the object. A section not added is absent, and adding
 * one twice replaces it.
 */
package com.ucweb.union.ads.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.ucweb.union.ads.SdkContext;
import com.ucweb.union.base.pkg.PackageUtils;
import com.ucweb.union.base.store.ValueStore;

import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The "info" object of a server request: app, device, network, locale and SDK sections.
 */
public final class RequestInfo {
    private static final String SDK_VERSION = "1.0";

    private RequestInfo() {
    }

    /**
     * Each call gives a new builder with its own JSON object and value store.
     */
    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        /**
         * Int-keyed extra values; 107 is the user hash.
         */
        public final ValueStore values = new ValueStore();
        /**
         * Filled in place by the add methods; toJson returns this same object, so later adds also
         * change a JSON already returned.
         */
        private final JSONObject json = new JSONObject();

        public Builder addApp() throws JSONException {
            JSONObject app = new JSONObject();
            app.put("pkg", SdkContext.appContext.getPackageName());
            PackageInfo info = PackageUtils.getCurrentPackageInfo();
            // Without package info, only "pkg" is sent in the app section.
            if (info != null) {
                app.put("ver", info.versionName);
                app.put("ver_code", info.versionCode);
            }
            json.put("app", app);
            return this;
        }

        public Builder addDevice() throws JSONException {
            JSONObject device = new JSONObject();
            device.put("brand", Build.BRAND);
            device.put("model", Build.MODEL);
            device.put("os_ver", Build.VERSION.RELEASE);
            device.put("api", Build.VERSION.SDK_INT);
            json.put("device", device);
            return this;
        }

        public Builder addNetwork() throws JSONException {
            ConnectivityManager cm = (ConnectivityManager) SdkContext.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Without the connectivity service or an active network, the type becomes -1.
            NetworkInfo active = cm == null ? null : cm.getActiveNetworkInfo();
            JSONObject network = new JSONObject();
            // ConnectivityManager's TYPE_* value; -1 without a network
            network.put("type", active == null ? -1 : active.getType());
            json.put("network", network);
            return this;
        }

        public Builder addLocale() throws JSONException {
            Locale locale = Locale.getDefault();
            JSONObject loc = new JSONObject();
            loc.put("lang", locale.getLanguage());
            loc.put("country", locale.getCountry());
            // The zone's id string is sent, not its offset.
            loc.put("tz", TimeZone.getDefault().getID());
            json.put("locale", loc);
            return this;
        }

        public Builder addSdk() throws JSONException {
            JSONObject sdk = new JSONObject();
            sdk.put("ver", SDK_VERSION);
            json.put("sdk", sdk);
            return this;
        }

        public JSONObject toJson() throws JSONException {
            // When the store gives null for 107, JSONObject.put removes the key, so the object
            // then has no user_hash.
            json.put("user_hash", values.get(107, null));
            return json;
        }
    }
}
