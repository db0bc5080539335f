/*
 * Turns stored JSON log lines into the upload array for fatal crash entries, each marked level
 * fatal with its stored class kept as the crash type. ct takes the stored errtime and errtime
 * becomes the formatting time. gameid follows the same integration-mode rule as the other
 * formatters.
 */
package com.brivovia.apmsdk.log.impl;

import android.text.TextUtils;

import com.brivovia.apmsdk.common.CommonVars;
import com.brivovia.apmsdk.common.utils.FileUtil;
import com.brivovia.apmsdk.log.LogEvent;
import com.brivovia.apmsdk.log.utils.LogUtil;

import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FatalLogFormatter extends MessageDetailLogFormatter {


	public FatalLogFormatter() {
		super(4);
	}

	@Override
	protected String getType() {
		return "stack";
	}

	@Override
	protected JSONArray formatMyJsonParams(List<JSONObject> jsonLogList) {
		JSONArray data = new JSONArray();
		for (JSONObject log : jsonLogList) {
			JSONObject jsonLog = new JSONObject();
			try {
				// getString throws when class is missing, so such a line is skipped instead of
				// sent without a type.
				String carshType = log.getString("class");
				jsonLog.put("class", carshType);
				jsonLog.put("level", "fatal");
				jsonLog.put("ct", log.opt("errtime"));

			    // For JNI entries the stored msg is a dump file path, as passed by
			    // JNICrashCallback, so the stack sent is that file's contents read at format time.
			    // Other entries carry the stack text itself.
			    if (carshType.contains("JNI")) {
			    	String path = log.getString("msg");
			    	 String stack = FileUtil.readbyteFiletoString(path);
					jsonLog.put(this.getType(), stack);
				}else {
					jsonLog.put(this.getType(), log.opt("msg"));
				}

				jsonLog.put("network", log.opt("network"));
				jsonLog.put("errtime",
						LogUtil.formatDate(new Date()));
				jsonLog.put("runtime", log.opt("runtime"));
				if (1 == CommonVars.INTEGRATION_MODE) {
					if (TextUtils.isEmpty(log.optString("gameid"))) {
						jsonLog.put("gameid", CommonVars.GAME_ID);
					}else{
						jsonLog.put("gameid", log.optString("gameid"));
					}
				}
				data.put(jsonLog);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return data;
	}

	@Override
	@Deprecated
	protected JSONArray formatMyParams(List<LogEvent> arr) {
		return null;
	}
}
