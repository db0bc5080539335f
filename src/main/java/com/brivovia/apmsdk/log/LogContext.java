/*
 * Holds the single process-wide logging context: the log folder name, the platform proxy and the
 * LogConfig, plus a shared encoder and two executors. Log paths are computed on each call from the
 * proxy's Context and the current folder name, so setSystemProxy must run before either path
 * getter, and setLogConfig before anything that calls getConfig. Each executor has a single
 * thread, so tasks given to one run one at a time in submission order.
 */
package com.brivovia.apmsdk.log;

import android.content.Context;
import android.text.TextUtils;

import com.brivovia.apmsdk.common.CommonVars;
import com.brivovia.apmsdk.log.impl.M9LogEncoder;

import java.io.File;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * 一个应用程序拥有唯一一个LogContext。
 */
public class LogContext {

    public static final String CORE_LOGS_FOLDER_NAME = "logs";
    public static final String SHELL_LOGS_FOLDER_NAME = "shell_logs";
    //日志行格式化器
    public static final LogEncoder M9_LOG_ENCODER = new M9LogEncoder();
    //网络日志发送线程池
    public static final Executor NETWORK_EXECUTOR = Executors.newSingleThreadExecutor();
    //文件日志处理线程池
    public static final Executor FILE_EXECUTOR = Executors.newSingleThreadExecutor();    
    
    //LogContext单例处理类
    private static class InstanceHolder {
        /**
         * Created when InstanceHolder is first loaded by getInstance; class initialization runs
         * once, so every caller gets the same object.
         */
        private static final LogContext instance = new LogContext();
    }

    //日志上传是否成功
    public static boolean sIsUploadSuccess = false;
    
    /**
     * Private so getInstance is the only way to obtain the context.
     */
    private LogContext() {
    }

    //获取log上下文单例
    public static final LogContext getInstance() {
        return InstanceHolder.instance;
    }

    //日志目录名称
    private String mLogFolderName = CORE_LOGS_FOLDER_NAME;
    //设置日志目录名称，为空时保持原值
    public void setLogFolderName(String logFolderName) {
    	// Null or empty names are ignored; a change applies to both the internal and external
    	// paths from the next call on.
    	if(!TextUtils.isEmpty(logFolderName))
    		this.mLogFolderName = logFolderName;
    }

    //平台环境信息
    private SystemProxy mSystemProxy;

    /**
     * 获取设置在SD卡上日志的存储路径
     * @return 日志文件在SD卡上的存储路径
     */
    public String getExternalLogPath() {
        File fileDir = mSystemProxy.getContext().getExternalFilesDir(null);
        // Null when the app has no external files directory or the storage permission flag is off;
        // HistoryLogCtrl then finds no files there.
        if (fileDir == null || !CommonVars.HAS_STORAGE_PERMISSION) {
            return null;
        }
        // Example: with the default folder name the result is the external files directory
        // followed by "/logs".
        return fileDir.getAbsolutePath() + File.separator + this.mLogFolderName;
    }

    /**
     * 获取设置在APP内部存储空间上日志的存储路径
     * @return 日志文件在APP内部的存储路径
     */
    public String getInternalLogPath() {
        File fileDir = mSystemProxy.getContext().getFilesDir();
        // Null only if getFilesDir returns null, which HistoryLogCtrl treats as a folder with no
        // files.
        return fileDir == null ? null : fileDir.getAbsolutePath() + File.separator + this.mLogFolderName;
    }

    /**
     * 获取Android手机上app运行的平台环境信息
     * @return 获取平台环境信息
     */
    public SystemProxy getSystemProxy() {
        return mSystemProxy;
    }

    public void setSystemProxy(SystemProxy systemProxy) {
        this.mSystemProxy = systemProxy;
    }

    //日志参数设置对象
    private LogConfig mConfig;

    /**
     * 获取日志参数设置对象
     */
    public LogConfig getConfig() {
		return mConfig;
	}

    /**
     * 设置日志参数设置对象
     * @param config
     */
	public void setLogConfig(LogConfig config) {
		this.mConfig = config;
	}

	/**
     * Android手机上app运行的平台环境信息接口抽象定义
     */
    public static interface SystemProxy {

        /**
         * Used by the path getters and by HistoryLogCtrl for its network check.
         */
        public Context getContext();

        public String getSDKVersion();
        
        public String getSDKCI();

        public String getGameId();

        public String getGameSDKVersion();
        
        public String getOSName();

        public String getOSVersion();

        public String getModel();

        public String getIMSI();

        public String getIMEI();

        public String getICCID();

        public String getPhoneNumber();

        public String getMac();

        public String getSimOperator();

        public String getNetworkType();

        public long getLeftInternalStorage();

        public long getLeftExternalStorage();

        public String getUserId();

        public String getBizId();
        
        public String getChannelId();
    }

}
