package com.ucweb.union.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.util.Pair;

import com.ucweb.union.ads.common.stat.record.StatRecord;
import com.ucweb.union.ads.common.status.ResponseStatus;
import com.ucweb.union.ads.mediation.tracking.TrackingParams;
import com.ucweb.union.base.json.JsonObjectParser;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Shared helpers of the ads code: response parsing, hashing, logging and stats.
 */
public final class AdUtils {
    /**
     * Every stat is recorded here, as a log line under this tag; there is no stats server.
     */
    public static final String STATS_TAG = "UnionStats";
    /**
     * Cached after the first read. It is guarded by the class lock of generateUserHash.
     */
    private static String userHash;

    private AdUtils() {
    }

    /**
     * Reads a response {"code":0,"msg":"...",...}: code 0 gives ResponseStatus.OK and the whole
     * object as payload; any other code gives a status with that code and message.
     */
    @SuppressWarnings("unchecked")
    public static <T> Pair<ResponseStatus, T> parseResponse(String body, JsonObjectParser parser) throws Exception {
        // Parser errors propagate, so a body that does not parse yields no status.
        JSONObject json = parser.parse(body);
        // A missing code reads as -1, so it is never taken for OK.
        int code = json.optInt("code", -1);
        if (code == ResponseStatus.OK.code) {
            // Unchecked cast: T must be JSONObject or a supertype, or the caller gets
            // ClassCastException.
            return Pair.create(ResponseStatus.OK, (T) json);
        }
        return Pair.create(new ResponseStatus(code, json.optString("msg", "")), null);
    }

    public static void log(String tag, String format, Object... args) {
        // Locale.US keeps number formats the same whatever the device locale is.
        Log.d(tag, String.format(Locale.US, format, args));
    }

    /**
     * An anonymous random id, made once and kept in the app's preferences.
     */
    public static synchronized String generateUserHash() {
        if (userHash == null) {
            // Needs UnionAdsSdk.start to have run first, because appContext is null before that.
            SharedPreferences prefs = SdkContext.appContext.getSharedPreferences("union_user", Context.MODE_PRIVATE);
            userHash = prefs.getString("user_hash", null);
            if (userHash == null) {
                // 32 hex characters: a UUID with its four dashes removed.
                userHash = UUID.randomUUID().toString().replace("-", "");
                // apply writes in the background, and the cached field answers in the meantime.
                prefs.edit().putString("user_hash", userHash).apply();
            }
        }
        return userHash;
    }

    /**
     * Lowercase hex MD5 of the UTF-8 text.
     */
    public static String digestMd5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking stops negative bytes from sign-extending. For example, -1 gives "ff",
                // and 16 bytes give 32 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static void checkOffsetAndCount(long size, long offset, long count) {
        // (offset | count) < 0 catches either value being negative. size - offset < count avoids
        // the overflow of offset + count. For example, size 10, offset 4 and count 7 fails.
        if ((offset | count) < 0 || offset > size || size - offset < count) {
            throw new ArrayIndexOutOfBoundsException(String.format(Locale.US, "size=%s offset=%s byteCount=%s", size, offset, count));
        }
    }

    /**
     * Records one mediation event (ad_send, ad_receive, ad_show, user_click).
     */
    public static void pegBusiness(String action, String pub, String src) {
        pegCoreSdk("business", new TrackingParams(action, pub, src));
    }

    public static void pegCoreSdk(String category, StatRecord record) {
        // The fields come from record's toString.
        Log.i(STATS_TAG, category + " " + record);
    }
}
