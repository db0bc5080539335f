/*
 * Encodes and decodes stored log strings. encode and decode delegate to SecurityUtil with two
 * different key constants. nativeDecodeLog passes the string's UTF-8 bytes through
 * NativeApi.m9decode. For null or empty input, encode and decode return it unchanged, while
 * nativeDecodeLog returns null.
 */
package com.brivovia.apmsdk.log.impl;

import android.text.TextUtils;

import com.brivovia.apmsdk.common.security.SecurityUtil;
import com.brivovia.apmsdk.log.LogEncoder;
import com.brivovia.payment.sdk.NativeApi;

import java.io.UnsupportedEncodingException;

/**
 * M9日志编解码
 */
public class M9LogEncoder implements LogEncoder {

    @Override
    public String encode(String log) {
        if (!TextUtils.isEmpty(log)) {
            return SecurityUtil.encodeM9(log, SecurityUtil.M9_SECRET_KEY_V_1_0_1);
        }
        return log;
    }

    @Override
    public String decode(String log) {
        if (!TextUtils.isEmpty(log)) {
            return SecurityUtil.decodeM9(log, SecurityUtil.M9_SECRET_KEY_OLD);
        }
        return log;
    }

    @Override
    public String nativeDecodeLog(String log) {
        if (!TextUtils.isEmpty(log)) {
            byte[] encode = null;
            try {
                encode = log.getBytes("UTF-8");
                if (encode != null && encode.length > 0) {
                    encode = NativeApi.m9decode(encode);
                }
                // A null or zero-length native result becomes null rather than an empty string, so
                // callers parsing the result get null when native decoding produces nothing.
                return encode == null || encode.length < 1 ? null : new String(encode, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return null;
    }


}
