/*
 * Builds the JSON envelope uploaded for a log batch. Subclasses supply the base-info object and
 * the per-entry data array, and this class wraps them with the log type, the user id and
 * CommonVars.CTY. There are two entry points: one wraps a single live LogEvent, and the other
 * first decodes an array of stored encoded strings into JSONObjects. Both add the base block only
 * while LogContext.sIsUploadSuccess is false. Both store base and data as JSON text strings rather
 * than nested objects. Any failure while filling the envelope is printed, and the partly filled
 * object is still returned.
 */
package com.brivovia.apmsdk.log.impl;

import com.brivovia.apmsdk.common.CommonVars;
import com.brivovia.apmsdk.log.LogContext;
import com.brivovia.apmsdk.log.LogEvent;
import com.brivovia.apmsdk.log.LogFormatter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonLogFormatter implements LogFormatter {

    /**
     * The numeric log type is written as a string under "type", so 3 becomes "3".
     */
    private final int mLogType;

    public JsonLogFormatter(int logType) {
        mLogType = logType;
    }

    public String format(LogContext config, LogEvent logEvent) {
        JSONObject log = new JSONObject();
        try {
            // The flag is static and shared by every formatter; once it is true, later envelopes
            // leave out the base block.
            if (!LogContext.sIsUploadSuccess) {
                log.put("base", formatBaseParams(config.getSystemProxy()).toString());
            }

            // The single event is wrapped in a one-element list so the same formatMyParams hook
            // serves both single events and batches.
            List<LogEvent> logList = new ArrayList<LogEvent>();
            logList.add(logEvent);

            JSONArray data = formatMyParams(logList);
            log.put("type", "" + mLogType);
            log.put("userid", config.getSystemProxy().getUserId());
            log.put("data", data.toString());
            log.put("cty", CommonVars.CTY);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return log.toString();
    }

    /**
     * A null or empty array puts nothing and returns "{}". A JSONException thrown while reading
     * elements is not caught here and reaches the caller.
     */
    public String format(LogContext config, JSONArray jsonArray) throws JSONException {
        List<JSONObject> jsonLogArrList = readLogFile2Json(jsonArray);
        JSONObject log = new JSONObject();
        if (null != jsonLogArrList && !jsonLogArrList.isEmpty()) {
            try {
                if (!LogContext.sIsUploadSuccess) {
                    log.put("base", formatBaseParams(config.getSystemProxy()).toString());
                }

                JSONArray data = formatMyJsonParams(jsonLogArrList);
                log.put("type", "" + mLogType);
                log.put("userid", config.getSystemProxy().getUserId());
                log.put("data", data.toString());
                log.put("cty", CommonVars.CTY);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return log.toString();
    }

    @Deprecated
    private List<LogEvent> readLogFile2LogEvent(JSONArray jsonArray) throws JSONException {
        List<LogEvent> logEventArrList = null;
        if (null != jsonArray) {
            logEventArrList = new ArrayList<LogEvent>();
            JSONObject jsonLog = new JSONObject();

            for (int i = 0; i < jsonArray.length(); i++) {
                String encodeStr = jsonArray.getString(i);
                try {
                    encodeStr = LogContext.M9_LOG_ENCODER.nativeDecodeLog(encodeStr);
                    jsonLog = new JSONObject(encodeStr);
                } catch (Throwable e) {
                    encodeStr = LogContext.M9_LOG_ENCODER.decode(encodeStr);
                    jsonLog = new JSONObject(encodeStr);
                }

                LogEvent event = new LogEvent();
                event.setClassName(jsonLog.getString("class"));
                event.setCode(jsonLog.optString("code"));
                event.setLogLevel(jsonLog.optInt("level"));
                event.setLogTime(jsonLog.optString("errtime"));
                event.setDetail(jsonLog.optString("detail"));
                event.setMsg(jsonLog.optString("msg"));
                event.setNetwork(jsonLog.optString("network"));
                event.setGameId(jsonLog.optString("gameid"));

                logEventArrList.add(event);
            }
        }
        return logEventArrList;
    }

    /**
     * Each element is first run through nativeDecodeLog and parsed. If either step throws, the
     * fallback decodes whatever encodeStr holds at that moment: the raw element if nativeDecodeLog
     * threw, or its output if parsing failed. An error in the fallback is not caught and ends the
     * whole read. Returns null for a null array and an empty list for an empty one.
     */
    private List<JSONObject> readLogFile2Json(JSONArray jsonArray) throws JSONException {
        List<JSONObject> jsonLogArrList = null;
        if (null != jsonArray) {
            jsonLogArrList = new ArrayList<JSONObject>();
            JSONObject jsonLog = new JSONObject();

            for (int i = 0; i < jsonArray.length(); i++) {
                String encodeStr = jsonArray.getString(i);
                try {
                    encodeStr = LogContext.M9_LOG_ENCODER.nativeDecodeLog(encodeStr);
                    jsonLog = new JSONObject(encodeStr);
                } catch (Throwable e) {
                    encodeStr = LogContext.M9_LOG_ENCODER.decode(encodeStr);
                    jsonLog = new JSONObject(encodeStr);
                }
                jsonLogArrList.add(jsonLog);
            }
        }
        return jsonLogArrList;
    }

    /**
     * formatBaseParams builds the "base" block, formatMyParams serves the LogEvent path, and
     * formatMyJsonParams serves the decoded-JSON path.
     */
    protected abstract JSONObject formatBaseParams(LogContext.SystemProxy systemProxy);

    protected abstract JSONArray formatMyParams(List<LogEvent> events);

    protected abstract JSONArray formatMyJsonParams(List<JSONObject> jsonLog);
}
