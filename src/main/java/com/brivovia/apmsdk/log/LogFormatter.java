package com.brivovia.apmsdk.log;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Builds the upload envelope of a log type.
 */
public interface LogFormatter {

	/** The envelope for one live event. */
	String format(LogContext context, LogEvent logEvent);

	/** The envelope for the encoded records read back from a log file. */
	String format(LogContext context, JSONArray logs) throws JSONException;
}
