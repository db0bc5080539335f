/*
 * Fetches the mediation configuration for one publisher id. buildRequest builds a JSON POST
 * carrying app and device info, the publisher id, a timestamp and a checksum, and onResponse
 * parses the reply. An accepted reply stores its advertisers array in the AdvertiserStore under
 * the publisher id and sets expireMillis, which getExpireMillis reports with a one-hour fallback.
 * onError does nothing, so a failed request leaves the stored data and the expiry as they were.
 */
package com.ucweb.union.ads.mediation.config;

import android.net.Uri;
import android.util.Pair;

import com.ucweb.union.ads.AdUtils;
import com.ucweb.union.ads.common.RequestInfo;
import com.ucweb.union.ads.common.load.RemoteConfig;
import com.ucweb.union.ads.common.status.ResponseStatus;
import com.ucweb.union.ads.mediation.config.store.AdvertiserStore;
import com.ucweb.union.base.service.ServiceLocator;
import com.ucweb.union.base.json.JsonObjectParser;
import com.ucweb.union.base.util.StringUtil;
import com.ucweb.union.net.ContentType;
import com.ucweb.union.net.HttpBody;
import com.ucweb.union.net.HttpError;
import com.ucweb.union.net.HttpRequest;
import com.ucweb.union.net.HttpResponse;

import java.nio.charset.Charset;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfigFetcher implements RemoteConfig {
    /**
     * Derived once from the publisher id; for example, id "abc" gives "med_abc".
     */
    private final String cacheKey;
    /**
     * Stays 0 until onResponse accepts a reply; getExpireMillis turns 0 or a negative value into
     * one hour.
     */
    private long expireMillis;
    private final String publisherId;

    public ConfigFetcher(String publisherId) {
        this.publisherId = publisherId;
        this.cacheKey = "med_" + this.publisherId;
    }

    @Override
    public final String getId() {
        return this.publisherId;
    }

    @Override
    public final void onError(HttpRequest request, HttpError error) {
    }

    /**
     * Returns true only for a successful HTTP response whose parsed status is OK and whose JSON
     * holds an advertisers array; every other case returns false and stores nothing.
     */
    @Override
    public final boolean onResponse(HttpResponse response) {
        if (response != null && response.isSuccessful()) {
            try {
                String body = response.body.readString();
                // first holds the ResponseStatus and second the parsed JSONObject, which is cast
                // below only after the status is OK.
                Pair ret = AdUtils.parseResponse(body, new JsonObjectParser());
                if (ResponseStatus.OK.equals(ret.first)) {
                    AdUtils.log("AdMasterMediation", "Response[%s][%s]", this.publisherId, body);
                    JSONObject jsonObject = (JSONObject) ret.second;
                    JSONArray jsonArray = jsonObject.optJSONArray("advertisers");
                    if (jsonArray != null) {
                        // The array is stored as JSON text keyed by the publisher id, before the
                        // expiry is updated.
                        ServiceLocator.get(AdvertiserStore.class).put(this.publisherId, jsonArray.toString());
                        // A reply without an expire field gets 12960000; a value of 0 or below is
                        // kept here but ignored by getExpireMillis.
                        this.expireMillis = jsonObject.optLong("expire", 12960000);
                        return true;
                    }
                } else {
                    AdUtils.log("AdMasterMediation", "Response error [%s][%d][%s]", this.publisherId, ((ResponseStatus) ret.first).code, ((ResponseStatus) ret.first).message);
                }
            } catch (Exception e) {
                // Any exception from reading, parsing, casting or storing ends in false.
                return false;
            }
        }
        return false;
    }

    @Override
    public final HttpRequest buildRequest() {
        JSONObject payload = new JSONObject();
        try {
            RequestInfo.Builder infoBuilder = RequestInfo.builder();
            infoBuilder.values.put(107, AdUtils.generateUserHash());
            JSONObject info = infoBuilder.addApp().addDevice().addNetwork().addLocale().addSdk().toJson();
            info.put("type", 1);
            payload.put("info", info);
            payload.put("pub", this.publisherId);
            String timestamp = String.valueOf(System.currentTimeMillis());
            // chk uses the same timestamp that is sent as vno, plus the publisher id and a fixed
            // salt; it keeps the digest from index 24 on, which is the last 8 characters of a
            // 32-character hex digest.
            String checksum = AdUtils.digestMd5(timestamp + this.publisherId + "YOUR_CHECKSUM_SALT").substring(24);
            payload.put("vno", timestamp);
            payload.put("chk", checksum);
        } catch (Exception e) {
        }
        String uri = Uri.parse("https://config.mediation.example/mediation/v2/fetch_config").buildUpon().build().toString();
        AdUtils.log("AdMasterMediation", "Request[%s][%s]", this.publisherId, uri);
        HttpRequest.Builder builder = HttpRequest.newBuilder();
        ContentType contentType = ContentType.parse("application/json");
        String content = payload.toString();
        // Falls back to UTF-8 when the content type declares no charset
        Charset charset = StringUtil.UTF_8;
        // "application/json" declares no charset, so charset ends as UTF-8 and the type is
        // re-parsed with "; charset=utf-8" appended; if parse returned null, the body gets a null
        // type with UTF-8 bytes.
        if (contentType != null) {
            if (contentType.charset != null) {
                // Charset.forName throws for an unknown or malformed charset name, and that
                // exception propagates out of buildRequest.
                charset = Charset.forName(contentType.charset);
            } else {
                charset = null;
            }
            if (charset == null) {
                charset = StringUtil.UTF_8;
                contentType = ContentType.parse(contentType + "; charset=utf-8");
            }
        }
        byte[] bytes = content.getBytes(charset);
        int length = bytes.length;
        if (bytes == null) {
            throw new NullPointerException("content == null");
        }
        AdUtils.checkOffsetAndCount(bytes.length, 0L, length);
        // The declared length is the encoded byte count, not the character count.
        return builder.method("POST", new HttpBody(contentType, length, bytes)).url(uri).build();
    }

    @Override
    public final String getCacheKey() {
        return this.cacheKey;
    }

    @Override
    public final long getExpireMillis() {
        // Before any accepted reply this returns 3600000; after a reply without expire it returns
        // 12960000.
        return this.expireMillis > 0 ? this.expireMillis : 3600000;
    }
}
