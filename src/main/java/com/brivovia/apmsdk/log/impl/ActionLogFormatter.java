/*
 * Turns stored JSON log lines into the upload array for action entries. The stored msg goes under
 * the key acts, ct takes the stored errtime, and errtime is replaced by the formatting time. apn
 * combines the current network type with its subtype name.
 */
package com.brivovia.apmsdk.log.impl;

import android.text.TextUtils;

import com.brivovia.apmsdk.common.CommonVars;
import com.brivovia.apmsdk.common.utils.NetWorkInfoUtil;
import com.brivovia.apmsdk.log.LogEvent;
import com.brivovia.apmsdk.log.utils.LogUtil;

import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActionLogFormatter extends MessageDetailLogFormatter {

	public ActionLogFormatter() {
		super(2);
	}

	@Override
	protected String getType() {
		return "acts";
	}
	
	@Override
	protected JSONArray formatMyJsonParams(List<JSONObject> jsonLogList) {
		JSONArray data = new JSONArray();
		for (JSONObject log : jsonLogList) {
			JSONObject jsonLog = new JSONObject();
			// A JSON failure drops only this entry.
			try {
				jsonLog.put("code", log.opt("code"));
				jsonLog.put("ct", log.opt("errtime"));
				jsonLog.put(this.getType(), log.opt("msg"));
				jsonLog.put("detail", log.opt("detail"));
				jsonLog.put("class", log.opt("class"));
				jsonLog.put("network", log.opt("network"));
				jsonLog.put("errtime",
						LogUtil.formatDate(new Date()));
				jsonLog.put("apn", CommonVars.NETWORK_TYPE + "(" + NetWorkInfoUtil.getSubTypeName(CommonVars.context) + ")");
				jsonLog.put("runtime", log.opt("runtime"));
				// gameid appears only when INTEGRATION_MODE is 1, falling back to
				// CommonVars.GAME_ID when the stored value is empty.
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

	/**
	 * Builds the same entries from LogEvent objects instead of stored JSON, without apn and
	 * runtime. It writes the fallback game id back into the event itself.
	 */
	@Override
	@Deprecated
	protected JSONArray formatMyParams(List<LogEvent> logEventArrList) {
		JSONArray data = new JSONArray();
		for (LogEvent event : logEventArrList) {
			JSONObject jsonLog = new JSONObject();
			try {
				jsonLog.put("code", event.getCode());
				jsonLog.put("ct", event.getLogTime());
				jsonLog.put(this.getType(), event.getMsg());
				jsonLog.put("detail", event.getDetail());
				jsonLog.put("class", event.getClassName());
				jsonLog.put("network", event.getNetwork());
				jsonLog.put("errtime",
						LogUtil.formatDate(new Date()));
				if (1 == CommonVars.INTEGRATION_MODE) {
					if (TextUtils.isEmpty(event.getGameId())) {
						event.setGameId(CommonVars.GAME_ID);
					}
					jsonLog.put("gameid", event.getGameId());
				}
				data.put(jsonLog);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return data;
	}
}
