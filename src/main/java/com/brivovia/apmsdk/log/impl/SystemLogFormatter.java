/*
 * Formats system log entries as a type-1 envelope. Only the decoded-JSON path is filled in. Each
 * stored object is copied field by field into a new entry: its numeric level becomes a word, the
 * send time is added, and under integration mode 1 a game id is filled in. The LogEvent hook
 * returns null.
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
 * {
 * type:1,
 * userid:,
 * data:[
 * {ct:1, code:unknown, detail:stackTick, runtime:}
 * ]
 * }
 * <p/>
 * 系统日志
 */
public class SystemLogFormatter extends MessageDetailLogFormatter {

    public SystemLogFormatter() {
        super(1);
    }

    /**
     * Maps 3 to "warning" and 4 to "error"; any other level becomes "unknown" followed by its
     * number. For example, 2 gives "unknown2", and a missing level, read as 0, gives "unknown0".
     */
    static String logLevelToErrorCode(int logLevel) {
        String levelCode = "unknown"
                + logLevel;
        switch (logLevel) {
            case 3:
                levelCode = "warning";
                break;
            case 4:
                levelCode = "error";
                break;
        }
        return levelCode;
    }

    @Override
    protected String getType() {
        // This is the key for each entry's message text in formatMyJsonParams.
        return "msg";
    }

    @Deprecated
    protected JSONArray formatMyParams(List<LogEvent> param) {
        return null;
    }

    @Override
    protected JSONArray formatMyJsonParams(List<JSONObject> jsonLog) {
        JSONArray data = new JSONArray();
        for (JSONObject log : jsonLog) {
            JSONObject jsonLog2 = new JSONObject();
            try {
                // opt returns null for a missing key, and putting a null value removes the key, so
                // absent fields are simply left out of the entry.
                jsonLog2.put("code", log.opt("code"));
                // The stored errtime becomes ct, while errtime itself is overwritten below with
                // the time of formatting.
                jsonLog2.put("ct", log.opt("errtime"));
                jsonLog2.put(getType(), log.opt("msg"));
                jsonLog2.put("detail", log.opt("detail"));
                jsonLog2.put("class", log.opt("class"));
                jsonLog2.put("level", logLevelToErrorCode(log.optInt("level")));
                jsonLog2.put("network", log.opt("network"));
                jsonLog2.put("errtime", LogUtil.formatDate(new Date()));
                jsonLog2.put("runtime", log.opt("runtime"));
                if (1 == CommonVars.INTEGRATION_MODE) {
                    // optString returns an empty string for a missing gameid, so a missing id and
                    // an empty id both take CommonVars.GAME_ID.
                    if (TextUtils.isEmpty(log.optString("gameid"))) {
                        jsonLog2.put("gameid", CommonVars.GAME_ID);
                    } else {
                        jsonLog2.put("gameid", log.optString("gameid"));
                    }
                }
                data.put(jsonLog2);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return data;
    }
}
