/*
 * Carries one log event to appenders and formatters. The full constructor fixes level, type, tag,
 * module and payload, and stamps the time, class name and network at creation. The empty
 * constructor leaves every field at its default. Only level, code, message, detail, game id, time,
 * class name and network have setters; type, tag, module, sendNow, status and duration stay as
 * first set.
 */
package com.brivovia.apmsdk.log;

import com.brivovia.apmsdk.common.CommonVars;
import com.brivovia.apmsdk.common.utils.NetWorkInfoUtil;
import com.brivovia.apmsdk.log.utils.LogUtil;

import java.util.Date;

/**
 * One log event.
 * Level: 1 d, 2 i, 3 w, 4 e, 5 a/mark, 6 f, 7 b. Type: 1 system, 2 action, 3 mark, 4 fatal, 5 ANR/block.
 */
public class LogEvent {

	private int mLogLevel;
	private int mLogType;
	private String mTag;
	private String mModule;
	private String mCode;
	private String mMsg;
	private String mDetail;
	private boolean mSendNow;
	private String mStatus;
	private long mDuration;
	private String mGameId;
	private String mLogTime;
	private String mClassName;
	private String mNetwork;

	public LogEvent() {
	}

	/** The log time, class (module_tag, as FileAppender stores it) and network are taken now. */
	public LogEvent(int level, int logType, String tag, String module, String code, String msg,
			String detail, boolean sendNow, String status, long duration, String gameId) {
		mLogLevel = level;
		mLogType = logType;
		mTag = tag;
		mModule = module;
		mCode = code;
		mMsg = msg;
		mDetail = detail;
		mSendNow = sendNow;
		mStatus = status;
		mDuration = duration;
		mGameId = gameId;
		// Stamped when the event is built, so an append that writes later still records the time
		// of the call.
		mLogTime = LogUtil.formatDate(new Date());
		// For example, module "pay" and tag "init" give "pay_init"; a null module or tag appears
		// as the text "null".
		mClassName = module + "_" + tag;
		// Reads the shared SDK context; "" when that context is null or there is no active
		// network.
		mNetwork = NetWorkInfoUtil.getSubTypeName(CommonVars.context);
	}

	public int getLogLevel() {
		return mLogLevel;
	}

	public void setLogLevel(int logLevel) {
		mLogLevel = logLevel;
	}

	public int getLogType() {
		return mLogType;
	}

	public String getTag() {
		return mTag;
	}

	public String getModule() {
		return mModule;
	}

	public String getCode() {
		return mCode;
	}

	public void setCode(String code) {
		mCode = code;
	}

	public String getMsg() {
		return mMsg;
	}

	public void setMsg(String msg) {
		mMsg = msg;
	}

	public String getDetail() {
		return mDetail;
	}

	public void setDetail(String detail) {
		mDetail = detail;
	}

	public boolean isSendNow() {
		return mSendNow;
	}

	public String getStatus() {
		return mStatus;
	}

	public long getDuration() {
		return mDuration;
	}

	public String getGameId() {
		return mGameId;
	}

	public void setGameId(String gameId) {
		mGameId = gameId;
	}

	public String getLogTime() {
		return mLogTime;
	}

	public void setLogTime(String logTime) {
		mLogTime = logTime;
	}

	public String getClassName() {
		return mClassName;
	}

	public void setClassName(String className) {
		mClassName = className;
	}

	public String getNetwork() {
		return mNetwork;
	}

	public void setNetwork(String network) {
		mNetwork = network;
	}
}
