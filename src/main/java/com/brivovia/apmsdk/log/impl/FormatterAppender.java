/*
 * Base for appenders that holds a formatter and an optional encoder and offers two encodings.
 * formatLog formats an event and passes it through mEncoder when both the text and the encoder are
 * present. nativeEncodeLog instead runs the UTF-8 bytes through NativeApi.encode.
 */
package com.brivovia.apmsdk.log.impl;

import android.text.TextUtils;

import com.brivovia.apmsdk.log.LogAppender;
import com.brivovia.apmsdk.log.LogContext;
import com.brivovia.apmsdk.log.LogEncoder;
import com.brivovia.apmsdk.log.LogEvent;
import com.brivovia.apmsdk.log.LogFormatter;
import com.brivovia.payment.sdk.NativeApi;

import java.io.UnsupportedEncodingException;

public abstract class FormatterAppender implements LogAppender {

	protected LogFormatter mFormatter;
	protected LogEncoder mEncoder;

	@Override
	public void setFormatter(LogFormatter formatter) {
		mFormatter = formatter;
	}

	public void setEncoder(LogEncoder encoder) {
		mEncoder = encoder;
	}

	/**
	 * Returns an empty string when no formatter is set.
	 */
	protected String formatLog(LogContext config, LogEvent logEvent) {
		if (mFormatter == null) {
			return "";
		} else {
			String log = mFormatter.format(config, logEvent);
			return enCodeLog(log);
		}
	}

	String enCodeLog(String log) {
		if (!TextUtils.isEmpty(log) && mEncoder != null) {
			return mEncoder.encode(log);
		} else {
			return log;
		}
	}
	
	/**
	 * Returns an empty string for empty input or if UTF-8 is reported unsupported; the encoded
	 * bytes are read back as UTF-8 text.
	 */
	String nativeEncodeLog(String log) {
		if (!TextUtils.isEmpty(log)) {
			try {
				byte[] encode = NativeApi.encode(log.getBytes("UTF-8"));
				return new String(encode, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return "";
	}
	
}
