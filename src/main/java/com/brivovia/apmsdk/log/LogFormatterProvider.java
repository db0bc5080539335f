/*
 * Maps a log type number to one of five formatters created with the provider, returning the same
 * instance for a type on every call, so one formatter serves all events of that type from this
 * provider. Types outside 1 to 5 get null, which callers must handle.
 */
package com.brivovia.apmsdk.log;

import com.brivovia.apmsdk.log.impl.ANRLogFormatter;
import com.brivovia.apmsdk.log.impl.ActionLogFormatter;
import com.brivovia.apmsdk.log.impl.FatalLogFormatter;
import com.brivovia.apmsdk.log.impl.MarkLogFormatter;
import com.brivovia.apmsdk.log.impl.SystemLogFormatter;

public class LogFormatterProvider {

    LogFormatter mSystemLogFormatter = new SystemLogFormatter();
	LogFormatter mActionLogFormatter = new ActionLogFormatter();
	LogFormatter mCheckLogFormatter = new MarkLogFormatter();
	LogFormatter mFatalLogFormatter = new FatalLogFormatter();
	LogFormatter mANRLogFormatter = new ANRLogFormatter();

	/**
	 * 根据具体的日志类型找到相应的日志行序列化器<br>
	 * 比如：类型1的日志将用到SystemLogFormatter序列化器
	 * @param logType 日志类型
	 * @return 日志行序列化器，未知类型返回null
	 */
	public LogFormatter get(int logType) {
		LogFormatter logFormatter = null;
		switch(logType) {
			case 1:
				logFormatter =  mSystemLogFormatter;
				break;
			case 2:
				logFormatter =  mActionLogFormatter;
				break;
			case 3:
				logFormatter =  mCheckLogFormatter;
				break;
			case 4:
				logFormatter =  mFatalLogFormatter;
				break;
			case 5:
				logFormatter =  mANRLogFormatter;
				break;
			default:
				// Example: type 0 or type 6 falls through here and gets null.
				break;
		}
		return logFormatter;
	}
}
