/*
 * Writes each log event as one encoded JSON line into a log file. It tries external storage first
 * and internal storage second, each only when its free space is above the configured limit. When
 * neither qualifies, it deletes older logs once and retries; if there is still no space, it hands
 * the event to the network appender. After a write, the upload filter decides whether the file is
 * renamed and passed to the file uploader. append runs this on the shared file executor,
 * appendSync on the caller's thread.
 */
package com.brivovia.apmsdk.log.impl;

import android.text.TextUtils;
import android.util.Log;

import com.brivovia.apmsdk.common.CommonVars;
import com.brivovia.apmsdk.common.utils.NetWorkInfoUtil;
import com.brivovia.apmsdk.common.utils.TraceRecord;
import com.brivovia.apmsdk.log.HistoryLogCtrl;
import com.brivovia.apmsdk.log.LogAppender;
import com.brivovia.apmsdk.log.LogContext;
import com.brivovia.apmsdk.log.LogEvent;
import com.brivovia.apmsdk.log.LogFileUploader;
import com.brivovia.apmsdk.log.info.RuntimeInfo;
import com.brivovia.apmsdk.log.utils.LogUtil;

import java.io.File;
import java.util.Date;
import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

public class FileAppender extends FormatterAppender {

	private static final String TAG = "FileAppender";
	/**
	 * Defaults to LogContext.FILE_EXECUTOR; since the field is static, setExecutor replaces it for
	 * every instance.
	 */
	private static Executor sFileExecutor = LogContext.FILE_EXECUTOR;
	/**
	 * Joined onto whichever folder is chosen, so the same name is used on external and internal
	 * storage.
	 */
	String mFileName;
	private LogAppender mNetworkAppender;
	private UploadFilter mFilter;
	private LogFileUploader mFileUploader;

	static void setExecutor(Executor executor) {
		sFileExecutor = executor;
	}

	public void setUploadFilter(UploadFilter filter) {
		mFilter = filter;
	}

	public UploadFilter getUploadFilter() {
		return mFilter;
	}

	public void setNetworkAppender(LogAppender networkAppender) {
		mNetworkAppender = networkAppender;
	}

	public void setFileUploader(LogFileUploader uploader) {
		mFileUploader = uploader;
	}

	public LogFileUploader getFileUploader() {
		return mFileUploader;
	}

	public void setFileName(String fileName) {
		mFileName = fileName;
	}

	public String getFileName() {
		return mFileName;
	}

	@Override
	public void append(final LogContext context, final LogEvent logEvent) {
		sFileExecutor.execute(new Runnable() {

			@Override
			public void run() {
				try {
					doAppende(context, true, logEvent);
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void appendSync(LogContext context, LogEvent logEvent) {
		try {
			doAppende(context, true, logEvent);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * needClear allows one cleanup pass. Both callers pass true, and the retry after deleting old
	 * logs passes false, so the recursion stops at depth two.
	 */
	private void doAppende(LogContext context, boolean needClear,
			LogEvent logEvent) {

		String logFolder = null;
		// 优先使用外部存储
		String externalLogFolderPath = context.getExternalLogPath();
		if (externalLogFolderPath != null) {
			long externalAvaliable = context.getSystemProxy()
					.getLeftExternalStorage();
			long externalLimit = context.getConfig()
					.getExternalStorageLimit();
			// Strictly greater: free space equal to the limit does not qualify.
			if (externalAvaliable > externalLimit) {
				logFolder = externalLogFolderPath;
			}
		}
		// 其次使用内部存储
		if (logFolder == null) {
			String internalLogFolderPath = context.getInternalLogPath();
			if (internalLogFolderPath != null) {
				long internalAvaliable = context.getSystemProxy()
						.getLeftInternalStorage();
				long internalLimit = context.getConfig()
						.getInternalStorageLimit();
				if (internalAvaliable > internalLimit) {
					logFolder = internalLogFolderPath;
				}
			}
		}
		if (logFolder == null) {
			Log.w(TAG, "没有可用存储空间");
			if (needClear) {
				Log.d(TAG, "开始旧日志检查删除");
				// Removes logs whose file-name date is more than one day before now, then tries
				// again without cleanup.
				HistoryLogCtrl
						.deleteLogs(context, new HistoryLogFileFilter(
								new Date(), 1));
				doAppende(context, false, logEvent);
			} else {
				// On a second failure the event goes to the network appender if one is set;
				// otherwise it is dropped.
				if (mNetworkAppender != null) {
					mNetworkAppender.append(context, logEvent);
				}
			}
		} else {
			String logFileName = logFolder + File.separator + mFileName;
			String log = buildFileLogLine(logEvent);
			// An empty line comes from a null event, an empty message or empty encoder output.
			// Nothing is written and the upload check is skipped.
			if (!TextUtils.isEmpty(log)) {
				LogUtil.writeLog(logFileName, log);
			} else {
				return;
			}
			// Upload needs both a filter that accepts the file and an uploader. Renaming first
			// moves the file aside, so later events no longer append to the file being uploaded.
			if (mFilter != null && mFilter.filter(logFileName) && mFileUploader != null) {
				HistoryLogCtrl.checkLogCount(context);
				String uploadLogFileName = LogUtil.generateUploadingLogFileName(logFileName);
				// If the rename fails, the file stays in place and is not uploaded; it is checked
				// again on the next write.
				if(new File(logFileName).renameTo(new File(uploadLogFileName))){
					mFileUploader.upload(uploadLogFileName);
				}else{
					Log.e("FileAppender", "重命名文件失败 from:" +logFileName + " to:"+ uploadLogFileName);
				}
			}
		}
	}

	/**
	 * Builds the JSON line whose keys the formatters read back. class is module_tag, errtime holds
	 * the event's own log time, and network holds the current subtype name.
	 */
	private String buildFileLogLine(LogEvent logEvent) {
		JSONObject json = new JSONObject();
		if (logEvent == null || TextUtils.isEmpty(logEvent.getMsg())) {
			return null;
		}
		String realTag = logEvent.getModule() + "_" + logEvent.getTag();
		try {
			json.put("class", realTag);
			json.put("msg", logEvent.getMsg());
			json.put("detail", logEvent.getDetail());
			json.put("code", logEvent.getCode());
			json.put("level", logEvent.getLogLevel());
			json.put("errtime", logEvent.getLogTime());
			json.put("network", NetWorkInfoUtil.getSubTypeName(CommonVars.context));
			json.put("duration", logEvent.getDuration());
			if (1 == CommonVars.INTEGRATION_MODE) {
				if (TextUtils.isEmpty(logEvent.getGameId())) {
					logEvent.setGameId(CommonVars.GAME_ID);
				}
				json.put("gameid", logEvent.getGameId());
			}


			// Levels 4, 6 and 7 also carry a runtime snapshot; 6 and 7 additionally set
			// TraceRecord.SEND.
			if ((4 == logEvent.getLogLevel())||
					(6 == logEvent.getLogLevel())||
					(7 == logEvent.getLogLevel())) {
				if(6 == logEvent.getLogLevel() || 7 == logEvent.getLogLevel()){
					TraceRecord.SEND = true;
				}
				json.put("runtime",	new RuntimeInfo().formatRuntimeInfo(CommonVars.context));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Encoded with the native encoder rather than mEncoder. An exception from put leaves a
		// partial JSON object that is still encoded.
		return nativeEncodeLog(json.toString());
	}
}
