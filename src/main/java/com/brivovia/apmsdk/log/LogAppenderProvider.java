/*
 * Builds, for one log event, the set of appenders that will write it. A LogcatAppender is always
 * included; when needUpload accepts the event's level against the configured upload level, types
 * 1, 2, 4 and 5 also get a FileAppender with a NetworkAppender attached, and type 3 gets a
 * NetworkAppender alone. A single appender is returned as is, and several are wrapped in a
 * CompositeAppender.
 */
package com.brivovia.apmsdk.log;

import com.brivovia.apmsdk.log.impl.BooleanUploadFilter;
import com.brivovia.apmsdk.log.impl.CompositeAppender;
import com.brivovia.apmsdk.log.impl.FileAppender;
import com.brivovia.apmsdk.log.impl.ItemCountLimitFileUploadFilter;
import com.brivovia.apmsdk.log.impl.LogcatAppender;
import com.brivovia.apmsdk.log.impl.NetworkAppender;
import com.brivovia.apmsdk.log.impl.OrUploadFilter;
import com.brivovia.apmsdk.log.impl.SerialLogFileUploader;
import com.brivovia.apmsdk.log.impl.SizeLimitFileUploadFilter;
import com.brivovia.apmsdk.log.impl.UploadFilter;
import com.brivovia.apmsdk.log.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 定制各种日志类型的处理appender，每次产生一个日志条目都会执行一次该方法。
 */
public class LogAppenderProvider {

	/**
	 * 用来决定某一个日志级别是否需要上传，值为1的组合表示需要上传
	 * 行为日志级别，列为日志上传级别
	 */
	private static final int[][] LOG_LEVEL_UPLOADLEVEL_TABLE = {
		{0, 0, 0, 0, 0},
		{0, 0, 0, 0, 0},
		{0, 0, 0, 0, 0},
		{0, 1, 0, 1, 1},
		{0, 1, 0, 1, 1},
		{0, 0, 1, 1, 1},
		{0, 1, 0, 1, 1},
		{0, 1, 0, 1, 1},
		{0, 0, 0, 0, 0},
	};
	
	public LogAppender get(LogContext config, LogEvent logEvent) {
		LogConfig logConfig = config.getConfig();
		/**
		 * 初始化日志本地和远程记录器
		 */
		List<LogAppender> appenderList = new ArrayList<LogAppender>();
		appenderList.add(new LogcatAppender());
		
		if(needUpload(logEvent.getLogLevel(), logConfig.getUploadLevel())) {
			// 1:系统 2:行为 3:标记 4:崩溃 5:ANR
			if(logEvent.getLogType() == 1
					|| logEvent.getLogType() == 4
					|| logEvent.getLogType() == 2
					|| logEvent.getLogType() == 5) {
				//包括本地和远程
				UploadFilter uploadFilter = null;
				String fileName = LogUtil.generateLogFileName(logEvent.getLogType());
				if(logEvent.getLogType() == 2
						|| logEvent.getLogType() == 4) {
					// Types 2 and 4 limit a file by its number of entries, types 1 and 5 by its
					// size, both read from LogConfig at the time of the call.
					uploadFilter = new ItemCountLimitFileUploadFilter(logConfig.getMaxLogCountOfActionLogFile());
				} else if(logEvent.getLogType() == 1
						|| logEvent.getLogType() == 5) {
					uploadFilter = new SizeLimitFileUploadFilter(logConfig.getMaxLogFileSize());
				} 
					
				if(uploadFilter != null) {
					// The type-specific limit is combined with a filter built from the event's
					// sendNow flag.
					uploadFilter = new OrUploadFilter().of(new BooleanUploadFilter(logEvent.isSendNow())).of(uploadFilter);
					FileAppender fileAppender = new FileAppender();
					fileAppender.setEncoder(LogContext.M9_LOG_ENCODER);
					fileAppender.setUploadFilter(uploadFilter);
					// The FileAppender gets the same encoder as its NetworkAppender, so file and
					// network output use one line format.
					fileAppender.setFileUploader(new SerialLogFileUploader(true));
					fileAppender.setFileName(fileName);
					
					NetworkAppender networkAppender = new NetworkAppender();
					networkAppender.setEncoder(LogContext.M9_LOG_ENCODER);
					fileAppender.setNetworkAppender(networkAppender);
					
					appenderList.add(fileAppender);
				}
			} else if(logEvent.getLogType() == 3) {
				NetworkAppender networkAppender = new NetworkAppender();
				networkAppender.setEncoder(LogContext.M9_LOG_ENCODER);
				appenderList.add(networkAppender);
			}
		}
		// Because the LogcatAppender is always in the list, the result is that appender alone when
		// nothing else qualified.
		return appenderList.size() == 0 ? null : (appenderList.size() == 1 ? appenderList.get(0) : new CompositeAppender(appenderList));
	}

	/**
	 * 根据给定的logLevel、uploadLevel判断此次写操作是否需要上传
	 * 
	 * @param logLevel
	 * @param uploadLevel
	 * 
	 * @return 是否需要上传
	 */
	static boolean needUpload(int logLevel, int uploadLevel) {
		// Accepts log levels 1 to 7 and upload levels 0 to 4; anything outside returns false
		// before the table is indexed, so bad values can't overrun the array.
		if(logLevel <= 0 || logLevel >= 8)
			return false;
		if(uploadLevel < 0 || uploadLevel > 4)
			return false;
		return LOG_LEVEL_UPLOADLEVEL_TABLE[logLevel][uploadLevel] == 1;
	}
}
