/*
 * Routes every call through one shared Logger instance: static entry points build an event and
 * queue it on a single-thread executor, or run it on the caller's thread for logSync. Each event
 * then reaches logSaveAndUpload under the instance lock. That method merges "init" marks into an
 * accumulated error string, then either buffers the event or passes it to an appender with a
 * formatter chosen for its log type. init(folderName) configures the shared LogContext and
 * processes history log files. It then queues a task that replays the buffered events and sets
 * mInited, after which events go straight to appenders.
 */
package com.brivovia.apmsdk.log;

import android.content.Context;
import android.text.TextUtils;

import com.brivovia.apmsdk.common.CommonVars;
import com.brivovia.apmsdk.common.utils.StorageUtil;
import com.brivovia.apmsdk.log.impl.FixLifeTimeFilter;
import com.brivovia.apmsdk.log.impl.HistoryLogFileFilter;
import com.brivovia.apmsdk.log.impl.SerialLogFileUploader;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class Logger {


	/**
	 * Tag given to every event built by mark().
	 */
	private static final String MARK = "mark";

	/**
	 * Every static entry point dispatches to this. sInitMethodMap is static, so a folder already
	 * initialised is not initialised again for a replacing instance; that instance keeps
	 * buffering. Call setInstance before init.
	 */
	private static Logger sInstance = new Logger();
	public final static String JAVA_TAG = "JAVA";
	public final static String JNI_TAG = "JNI";

	/**
	 * true means doInit completed for that folder; false means it threw, and the next init call
	 * for that folder retries.
	 */
	private final static Map<String, Boolean> sInitMethodMap = new ConcurrentHashMap<String, Boolean>();
	private static final int DEFAULT_CODE = -1;

	/**
	 * Events keep their order, and buffered events are replayed before later ones, because this
	 * executor runs one task at a time in submission order. An executor passed to setLogExecutor
	 * must keep that property.
	 */
	private static Executor sLogExecutor = Executors.newSingleThreadExecutor();


	public static void setInstance(Logger instance) {
		sInstance = instance;
	}

	public static void setLogExecutor(Executor executor) {
		sLogExecutor = executor;
	}

	/*************************************************************
	 *  Constructors
	 *************************************************************/
	protected Logger() {
	}


	/**
	 * Holds events logged before the init task runs; it is only touched under this logger's lock.
	 */
	private List<LogEvent> mPendingEvent = new ArrayList<LogEvent>();
	private final LogContext mContext = LogContext.getInstance();
	private final LogFormatterProvider mLogFormatterProvider = new LogFormatterProvider();
	private final LogAppenderProvider mLogAppenderProvider = new LogAppenderProvider();

	/**
	 * Holds the messages of "init" marks with status error, each followed by "|", until an end or
	 * success mark takes them as its message.
	 */
	private String mInitError = "";

	/*************************************************************
	 *  public API
	 *************************************************************/

	public static LogContext getContext() {
		return sInstance.mContext;
	}

	/****************************************************************
	 *  以静态方式调用Logger
	 ****************************************************************/

	public static void d(String tag, String module, String msg) {
		// Only d turns a null message into "null". For i, w and e, a null or empty message with
		// log type 1 is dropped by the filter in log().
		final String message = msg == null ? "null" : msg;
		sInstance.log(1, 1, tag, module,
                DEFAULT_CODE+"", message, null, false, CommonVars.GAME_ID);
	}

	public static void i(String tag, String module, String msg) {
		sInstance.log(2, 1, tag, module,
                DEFAULT_CODE +"", msg, null, false, CommonVars.GAME_ID);
	}

	public static void w(String tag, String module, String msg) {
		w(tag, module, DEFAULT_CODE, msg);
	}

	public static void w(String tag, String module, int code, String msg) {
		sInstance.log(3, 1, tag, module,
				code + "", msg, null, false, CommonVars.GAME_ID);
	}

	public static void e(String tag, String module, String msg, String gameID) {
		e(tag, module, DEFAULT_CODE, msg, false, gameID);
	}

	public static void e(String tag, String module, int code, String msg, String gameID) {
		e(tag, module, code, msg, false, gameID);
	}

	public static void e(String tag, String module, int code, String msg, boolean send, String gameID) {
		sInstance.log(4, 1, tag, module,
                code + "", msg, null, send, gameID);
	}

	public static void f(String tag, String module, String msg, boolean send, String gameID) {
		// The only entry point that uses logSync and log type 4. Once init is done, such an event
		// is written with appendSync on the caller's thread; before that it is buffered like any
		// other.
		sInstance.logSync(6, 4, tag,
				module, DEFAULT_CODE +"", msg, null, send, "",
				0, gameID);
	}

	public static void b(String tag, long duration, String msg, boolean send, String gameID) {
		// The duration goes into the event; the method ID is empty and the status is "".
		sInstance.log(7, 5, tag, "",
                DEFAULT_CODE +"", msg, null, send, "",
				duration, gameID);
	}

	public static void a(String tag, String module, String msg, String detail, boolean send, String gameID) {
		sInstance.log(5, 2, tag, module,
                DEFAULT_CODE +"", msg, detail, send, gameID);
	}

	public static void a(String tag, String module, String msg, boolean send, String gameID) {
		sInstance.log(5, 2, tag, module,
                DEFAULT_CODE +"", msg, null, send, gameID);
	}


	public static void mark(String status, String code, String msg,
			long timeCost, String gameID) {
		// The caller's code string becomes the event code, so code "init" triggers the merging in
		// logSaveAndUpload. Every mark is sent with send set to true.
		sInstance.log(5, 3, MARK, "", code,
				msg, null, true, status, timeCost, gameID);
	}

	public static final String MARK_SUCCESS = "success";
	public static final String MARK_END = "end";
	public static final String MARK_FAILED = "fail";
	public static final String MARK_ERROR = "error";

	/****************************************************************
	 *  Logger内部日志缓冲队列处理
	 ****************************************************************/

	void log(int level, int logType, String tag, String methodID,
			String code, String msg, String wholeMsg, boolean send, String gameId) {
		// Events from this overload carry status "" and duration 0, so they never take the
		// init-mark branches.
		log(level, logType, tag, methodID, code, msg, wholeMsg, send, "", 0, gameId);
	}

	protected void log(final int level, final int logType, final String tag,
			final String method, final String code, final String msg,
			final String wholeMsg, final boolean send, final String status,
			final long duration, final String gameId) {

		// normal logs without a message are dropped
		if (logType != 1 || !TextUtils.isEmpty(msg)) {
			Runnable logTask = new Runnable() {
				@Override
				public void run() {
					logSaveAndUpload(level, logType, tag, method, code, msg, wholeMsg,
							send, status, duration, gameId);
				}
			};

			// The caller returns once the task is queued and does not wait for the appender.
			sLogExecutor.execute(logTask);
		}
	}

	protected void logSync(final int level, final int logType, final String tag,
			final String method, final String code, final String msg,
			final String wholeMsg, final boolean send, final String status,
			final long duration, final String gameId) {
		// Runs on the caller's thread, bypassing the executor; logSaveAndUpload takes the logger's
		// lock, as the queued tasks and the init flush do.
		if (logType != 4 || !TextUtils.isEmpty(msg)) {
			logSaveAndUpload(level, logType, tag, method, code, msg, wholeMsg,
					send, status, duration, gameId);
		}
	}

	synchronized void logSaveAndUpload(int level, int logType, String tag, String method,
			String code, String msg, String wholeMsg, boolean send,
			String status, long duration, String gameId) {
		try {
			// Example: mark(MARK_ERROR, "init", "timeout", ...) appends "timeout|" and logs
			// nothing, and a repeat of "timeout" is skipped. A later mark(MARK_END, "init", "x",
			// ...) is logged with message "timeout|" and status "fail", and the buffer is cleared.
			// MARK_SUCCESS also takes the buffer as its message, even if it is empty, but keeps
			// its status.
			if ("init".equals(code)) {
				if (MARK_END.equals(status) || MARK_SUCCESS.equals(status)) {
					msg = mInitError;
					mInitError = "";
					if (MARK_END.equals(status)) {
						status = MARK_FAILED;
					}

				} else if (MARK_ERROR.equals(status)) {
					// The check is a substring test, so "time" is skipped once "timeout|" is
					// stored. A null msg throws here, and the catch below drops the mark.
					if (!mInitError.contains(msg)) {
						mInitError += msg + "|";
					}
					return;
				}
			}
			LogEvent event = new LogEvent(level, logType, tag, method, code,
					msg, wholeMsg, send, status, duration, gameId);
			// Until the init task has flushed the queue, events are buffered in order and replayed
			// once init runs. mPendingEvent is a plain list, guarded by this logger's lock.
			if (!mInited) {
				mPendingEvent.add(event);
			} else {
				logSingleEvent(event);
			}

		} catch (Throwable e) {
			e.printStackTrace();
		}
	}


	void logSingleEvent(LogEvent event) {

		// If there is no appender for the event, or no formatter for its log type, the event is
		// discarded without error.
		LogAppender appender = mLogAppenderProvider.get(mContext, event);
		if (appender != null) {
			LogFormatter formatter = mLogFormatterProvider.get(event.getLogType());
			if (formatter != null) {
				// The formatter is set before every append because it depends on each event's log
				// type.
				appender.setFormatter(formatter);
				if (event.getLogType() == 4) {
					appender.appendSync(mContext, event);
				} else {
					appender.append(mContext, event);
				}

			}
		}
	}

	/****************************************************************
	 *  初始化
	 ****************************************************************/

	/**
	 * 初始化指定日志目录，每个目录只成功初始化一次。
	 */
	public static void init(String folderName) {
		try {

			// A stored true returns at once. A stored false is removed so that doInit runs again.
			if (sInitMethodMap.containsKey(folderName)) {
				Boolean isLoad = sInitMethodMap.get(folderName);
				if (isLoad) return;

				sInitMethodMap.remove(folderName);
			}

			sInstance.doInit(folderName);

			sInitMethodMap.put(folderName, true);

		} catch(Throwable e) {
			e.printStackTrace();
			// Any throw from doInit, such as a null CommonVars.context, marks the folder as failed
			// so that a later init can retry.
			sInitMethodMap.put(folderName, false);
		}

	}

	protected void doInit(String folderName) {

		synchronized (this) {
			// Cleared under the lock because logSaveAndUpload reads and writes this string under
			// the same lock on the executor thread.
			mInitError = "";
		}
		CommonVars.GAME_SDK_CI = getSdkCI(CommonVars.context);

		mContext.setSystemProxy(new DefaultSystemProxy());
		mContext.setLogFolderName(folderName);

		LogConfig config = new LogConfig(CommonVars.context);
		mContext.setLogConfig(config);

		HistoryLogCtrl.setLogFileUploader(new SerialLogFileUploader(true));

		Date date = new Date();
		// History files are processed using today's date and the configured maximum storage days.
		// This call happens before the init task is queued.
		HistoryLogCtrl.processHistoryLog(mContext, new FixLifeTimeFilter(date, mContext.getConfig().getMaxStorageDays()), new HistoryLogFileFilter(date,0));

		Runnable initTask = new Runnable() {

			@Override
			public void run() {
				synchronized (Logger.this) {
					// Replays the events in the order they were buffered; holding the lock keeps
					// new events out until mInited is set.
					for (LogEvent logEvent : mPendingEvent) {
						// an event that throws is dropped, as in logSaveAndUpload; the rest still go
						try {
							logSingleEvent(logEvent);
						} catch (Throwable e) {
							e.printStackTrace();
						}
					}
					mPendingEvent.clear();
					// Set under the same lock as the clear, so no event can be added to the list
					// after the flush and then be left there.
					mInited = true;
				}
			}
		};

		// Queued behind any earlier log tasks, so their events are already in mPendingEvent when
		// this task replays them.
		sLogExecutor.execute(initTask);

	}

	/**
	 * Written by the init task and read in logSaveAndUpload, both under this logger's lock.
	 */
	boolean mInited;

	public static synchronized String getSdkCI(final Context context) {
		// A missing key gives the default "".
		String ci = context.getSharedPreferences("cn.uc.gamesdk.pref", Context.MODE_PRIVATE).getString("cn.uc.gamesdk.ci", "");
		// A stored null is also caught by isEmpty, so the result is never null.
		if(TextUtils.isEmpty(ci)) ci = "";
		return ci;
	}

	/*************************************************************
	 *  Utils
	 *************************************************************/

	static class DefaultSystemProxy implements LogContext.SystemProxy {

		@Override
		public String getUserId() {
			// Each getter reads CommonVars when it is called, so later changes to those fields
			// show up in new events.
			return CommonVars.USER_ID;
		}

		@Override
		public String getSimOperator() {
			return CommonVars.SIM_OPERATOR;
		}

		@Override
		public String getSDKVersion() {
			return CommonVars.SDK_VERSION;
		}

		@Override
		public String getPhoneNumber() {
			return CommonVars.PHONE_NUMBER;
		}

		@Override
		public String getOSVersion() {
			return CommonVars.EQUIPMENT_OS;
		}

		@Override
		public String getOSName() {
			return CommonVars.EQUIPMENT_OS_NAME;
		}

		@Override
		public String getNetworkType() {
			return CommonVars.NETWORK_TYPE;
		}

		@Override
		public String getModel() {
			return CommonVars.EQUIPMENT_MODEL;
		}

		@Override
		public String getMac() {
			return CommonVars.EQUIPMENT_MAC;
		}

		@Override
		public long getLeftInternalStorage() {
			// The available storage is computed fresh on each call rather than cached.
			return StorageUtil.getInternalStorageAvaliableSize(CommonVars.context);
		}

		@Override
		public long getLeftExternalStorage() {
			return StorageUtil.getExternalStorageAvaliableSize(CommonVars.context);
		}

		@Override
		public String getIMSI() {
			return CommonVars.PHONE_IMSI;
		}

		@Override
		public String getIMEI() {
			return CommonVars.EQUIPMENT_IMEI;
		}

		@Override
		public String getGameSDKVersion() {
			return CommonVars.GAME_SDK_VER;
		}

		@Override
		public String getGameId() {
			return CommonVars.GAME_ID;
		}

		@Override
		public Context getContext() {
			return CommonVars.context;
		}

		@Override
		public String getChannelId() {
			return CommonVars.CHANNEL_ID;
		}

		@Override
		public String getBizId() {
			return CommonVars.GAME_BIZ_ID;
		}

		@Override
		public String getSDKCI() {
			return CommonVars.GAME_SDK_CI;
		}

		@Override
		public String getICCID() {
			return CommonVars.SIM_ICCID;
		}

	}
}
