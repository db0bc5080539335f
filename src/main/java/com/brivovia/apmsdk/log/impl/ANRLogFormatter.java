/*
 * Turns stored JSON log lines into the upload array for ANR entries, marking each with level anr.
 * Each entry's ct takes the stored errtime, errtime is replaced by the time of formatting, and the
 * stored msg becomes the stack.
 */
package com.brivovia.apmsdk.log.impl;

import android.text.TextUtils;

import com.brivovia.apmsdk.common.CommonVars;
import com.brivovia.apmsdk.log.LogEvent;
import com.brivovia.apmsdk.log.utils.LogUtil;

import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ANRLogFormatter extends MessageDetailLogFormatter {

	public ANRLogFormatter() {
		super(5);
	}

	@Override
	protected String getType() {
		return "";
	}
	
	@Override
	protected JSONArray formatMyJsonParams(List<JSONObject> jsonLogList) {
		JSONArray data = new JSONArray();
		for (JSONObject log : jsonLogList) {
			JSONObject jsonLog = new JSONObject();
			// A JSON failure drops only this entry; the others are still added.
			try {
				// Keys missing from the stored line come back from opt as null, and org.json drops
				// a key put with null, so such fields are left out rather than sent empty.
				jsonLog.put("class", log.opt("class"));
				jsonLog.put("level", "anr");
				jsonLog.put("ct", log.opt("errtime"));
				jsonLog.put("stack", log.opt("msg"));
				jsonLog.put("duration", log.opt("duration"));
				jsonLog.put("network", log.opt("network"));
				jsonLog.put("errtime",
						LogUtil.formatDate(new Date()));
				jsonLog.put("runtime", log.opt("runtime"));
				// gameid is written only when INTEGRATION_MODE is 1. It takes the stored value, or
				// CommonVars.GAME_ID when that is empty.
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
