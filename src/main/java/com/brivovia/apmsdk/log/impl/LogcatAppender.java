/*
 * Writes each LogEvent to Android logcat under a tag built from the event's tag, "_" and its
 * module, and picks the logcat level from the event's numeric level. Debug, info and mark output
 * appear only when the config's debug flag is on; warn and error are written regardless.
 */
package com.brivovia.apmsdk.log.impl;

import android.util.Log;

import com.brivovia.apmsdk.log.LogContext;
import com.brivovia.apmsdk.log.LogEvent;

/**
 * 控制台日志记录器
 *
 */
public class LogcatAppender extends FormatterAppender {

    @Override
    public void append(LogContext context, LogEvent logEvent) {
        boolean isDebug = context.getConfig().isDebug();

        String realTag = logEvent.getTag() + "_" + logEvent.getModule();
        // Levels outside 1 to 5 match no case, and nothing is logged.
        switch (logEvent.getLogLevel()) {
            case 1: // debug
                if (isDebug) { // 仅调试模式输出
                    Log.d(realTag, logEvent.getMsg() + ";gameID=" + logEvent.getGameId());
                }
                break;
            case 2: // info
                if (isDebug) {
                    Log.i(realTag, logEvent.getMsg());
                }
                break;
            case 3: // warn
                if (logEvent != null && logEvent.getMsg() != null)
                    Log.w(realTag, logEvent.getMsg());
                break;
            case 4: // error
                Log.e(realTag, logEvent.getMsg());
                break;
            // Mark events print only for log type 2 (action and detail) or type 3 (status, code,
            // msg and duration); other types print nothing, even in debug mode.
            case 5: // mark
                if (isDebug) {
                    if (2 == logEvent.getLogType()) {
                        String log = "action:" + logEvent.getMsg() + ";detail:" + logEvent.getDetail() + ";gameID=" + logEvent.getGameId();
                        Log.d(realTag, log);
                    } else if (3 == logEvent.getLogType()) {
                        String log = "status:" + logEvent.getStatus() + ";code:" + logEvent.getCode() + ";msg:" + logEvent.getMsg() + ";duration:" + logEvent.getDuration() + ";gameID=" + logEvent.getGameId();
                        Log.d(realTag, log);
                    }
                }
                break;
        }

    }

    /**
     * Logcat writes happen on the calling thread, so the synchronous path simply reuses append.
     */
    @Override
    public void appendSync(LogContext context, LogEvent logEvent) {
        append(context, logEvent);
    }
}
