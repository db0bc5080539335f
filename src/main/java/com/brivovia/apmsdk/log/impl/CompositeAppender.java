/*
 * Fans each log event out to a list of child appenders in list order, for both append and
 * appendSync. setFormatter stores the formatter here and hands the same one to every child, so the
 * children share one formatter.
 */
package com.brivovia.apmsdk.log.impl;

import com.brivovia.apmsdk.log.LogAppender;
import com.brivovia.apmsdk.log.LogContext;
import com.brivovia.apmsdk.log.LogEvent;
import com.brivovia.apmsdk.log.LogFormatter;

import java.util.List;

public class CompositeAppender extends FormatterAppender {

	private List<LogAppender> mChildrens;

	public CompositeAppender(List<LogAppender> adders) {
		mChildrens = adders;
	}

	@Override
	public void setFormatter(LogFormatter formatter) {
		super.setFormatter(formatter);
		if (mChildrens != null) {
			for (LogAppender appender : mChildrens) {
				appender.setFormatter(formatter);
			}
		}
	}

	@Override
	public void append(LogContext context, LogEvent logEvent) {
		for (LogAppender appender : mChildrens) {
			appender.append(context, logEvent);
		}
	}

	/**
	 * Returns the live list, so adding or removing items changes which appenders later events
	 * reach.
	 */
	public List<LogAppender> children() {
		return mChildrens;
	}

	@Override
	public void appendSync(LogContext context, LogEvent logEvent) {
		for (LogAppender appender : mChildrens) {
			appender.appendSync(context, logEvent);
		}
	}

}
