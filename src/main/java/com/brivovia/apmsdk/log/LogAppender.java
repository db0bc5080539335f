package com.brivovia.apmsdk.log;

/**
 * Writes a log event somewhere (logcat, a log file, the log server).
 */
public interface LogAppender {

	void setFormatter(LogFormatter formatter);

	/** May return before the event is written. */
	void append(LogContext context, LogEvent logEvent);

	/** Returns only once the event is written (used for crashes). */
	void appendSync(LogContext context, LogEvent logEvent);
}
