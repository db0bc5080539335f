/*
 * Turns event-tracking LogEvents into the data array of a type-3 envelope. Each event becomes an
 * object with the current time, code, status and message, plus duration and game id when they
 * apply. Only the LogEvent path is filled in; getType and the JSON-batch hook return null.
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

/**
 * 埋点日志, type为3, data中每项包含ct、code、rs、reason及可选的duration、gameid
 */
public class MarkLogFormatter extends MessageDetailLogFormatter {

    public MarkLogFormatter() {
        super(3);
    }

    @Override
    protected String getType() {
        return null;
    }

    @Override
    protected JSONArray formatMyJsonParams(List<JSONObject> jsonLog) {
        return null;
    }

    @Override
    protected JSONArray formatMyParams(List<LogEvent> logEventArrList) {
        JSONArray data = new JSONArray();
        for (LogEvent event : logEventArrList) {
            JSONObject log = new JSONObject();
            try {
                // ct holds the time of formatting, not the event's own log time.
                log.put("ct", LogUtil.formatDate(new Date()));
                log.put("code", event.getCode());
                log.put("rs", event.getStatus());
                log.put("reason", event.getMsg());
                // Zero or negative durations are left out; a duration of 1500 is written as the
                // string "1500".
                if (event.getDuration() > 0) {
                    log.put("duration", "" + event.getDuration());
                }
                // In integration mode 1, an empty game id is replaced with CommonVars.GAME_ID.
                // This is written back into the caller's event object, not only into the output.
                if (1 == CommonVars.INTEGRATION_MODE) {
                    if (TextUtils.isEmpty(event.getGameId())) {
                        event.setGameId(CommonVars.GAME_ID);
                    }
                    log.put("gameid", event.getGameId());
                }
                data.put(log);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return data;
    }
}
