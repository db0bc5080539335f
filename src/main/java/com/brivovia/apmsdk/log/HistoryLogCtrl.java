/*
 * Deletes, uploads and trims log files found in the internal and external log folders that
 * LogContext reports. filteLogFiles gathers matching files from the internal folder first and then
 * from the external one, and every public operation works on that combined list. processHistoryLog
 * deletes before it uploads, so a file matched by both filters is gone before the upload pass.
 * Uploads go through the static mLogFileUploader, which must be set before an upload runs while
 * the network is connected.
 */
package com.brivovia.apmsdk.log;

import android.text.TextUtils;

import com.brivovia.apmsdk.common.utils.NetWorkInfoUtil;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class HistoryLogCtrl {

	static LogFileUploader mLogFileUploader;

	public static void setLogFileUploader(LogFileUploader logUploadProcessor) {
		mLogFileUploader = logUploadProcessor;
	}

	/**
	 * 处理历史日志(删除和上传)
	 * @param config
	 * @param deleteFileFilter 删除
	 * @param uploadHisLogFilter 上传
	 */
	public static void processHistoryLog(LogContext config, FileFilter deleteFileFilter,
			FileFilter uploadHisLogFilter) {
		deleteLogs(config, deleteFileFilter);
		uploadHistoryLog(config, uploadHisLogFilter);
	}
	
	/**
	 * 历史日志也受maxFileNumber约束, 超出数量时删除排序靠前的日志
	 * @param context
	 */
	public static void checkLogCount(LogContext context) {
		// A null filter makes listFiles return every entry of both folders; the list is never
		// null, so only the empty check matters.
		List<File> list = filteLogFiles(context, null);
		if(list == null || list.size() == 0)
			return;
		int maxFileNumber = context.getConfig().getMaxFileNumber();
		if(list.size() > maxFileNumber) {
			// Example: 503 files with a limit of 500 give the three files whose keys sort first.
			List<File> toDelte = filterToDelete(list, maxFileNumber);
			for(File f : toDelte) {
				f.delete();
			}
		}
	}
	
	static String generateLogFileKey(String f) {
		 /* 把第一个'_'之后的部分移到最前面，作为排序用的key */
		try{
			if(!TextUtils.isEmpty(f)){
				int pos = f.indexOf('_');
				if(pos != -1){
					// Example: "abc_def" becomes "defabc"; the underscore is dropped, and a name
					// without one is returned unchanged.
					f =  f.substring(pos + 1) + f.substring(0 ,pos);
				}
			}
			
		}catch(StringIndexOutOfBoundsException e){
			e.printStackTrace();
		}
		return f;	
	}

	/**
	 * 按key排序后挑出超出maxFileNumber的那部分日志文件
	 * @param files
	 * @param maxFileNumber
	 * @return 需要删除的日志文件
	 */
	static List<File> filterToDelete(List<File> files, int maxFileNumber) {
		List<File> ret = new ArrayList<File>();
		Map<String, File> sortedFiles = new TreeMap<String, File>();//根据key排序
		for(File f : files) {
			String key = f.getName();
			key = generateLogFileKey(key);
			// Two names that map to the same key keep only the later file, so fewer entries than
			// files can remain.
			if(key != null)
				sortedFiles.put(key, f);//key不存在则添加，存在则覆盖
		}
		//最多删除多少个日志
		int n = files.size() - maxFileNumber;
		// The counter drops after each add and the loop stops at zero, so callers must pass more
		// files than maxFileNumber; with n at zero or below, or with fewer distinct keys than n,
		// every sorted file is returned.
		for(Map.Entry<String, File> entry : sortedFiles.entrySet()) {
			ret.add(entry.getValue());
			if(--n == 0)
				break;
		}
		return ret;
	}


	public static void deleteLogs(LogContext config, FileFilter fileFilter) {
		List<File> list = filteLogFiles(config, fileFilter);
		for(File f : list) {
			// The result of delete is ignored; a file that can't be removed stays and shows up
			// again on the next scan.
			f.delete();
		}
	}

	private static void uploadHistoryLog(LogContext config, FileFilter uploadFileFilter) {
		if (NetWorkInfoUtil.isNetworkAvailableAndConnected(config
				.getSystemProxy().getContext())) {

			List<File> files = filteLogFiles(config, uploadFileFilter);
			if (files != null) {
				for (File f : files) {
					mLogFileUploader.upload(f.getAbsolutePath());
				}
			}
		}
	}
	
    static List<File> filteLogFiles(LogContext config, FileFilter uploadFileFilter){
		String externalLogFolderPath = config.getExternalLogPath();
		String internalLogFolderPath = config.getInternalLogPath();

		ArrayList<File> fileList = new ArrayList<File>();
		addHistoryLog(internalLogFolderPath, uploadFileFilter, fileList);
		addHistoryLog(externalLogFolderPath, uploadFileFilter, fileList);

		return fileList;
    }

	static void addHistoryLog(String filePath, FileFilter fileFilter,
			List<File> ret) {
		File[] fileList = filterFiles(filePath, fileFilter);
		if (fileList != null) {
			for (File file : fileList) {
				ret.add(file);
			}
		}
	}

	static File[] filterFiles(String filePath, FileFilter fileFilter) {
		File[] fileList = null;
		try {
			// A null path throws inside new File and is caught, and listFiles returns null for a
			// path that isn't a readable directory, so either case adds nothing.
			File file = new File(filePath);
			fileList = file.listFiles(fileFilter);
		} catch (Throwable throwable) {
		}
		return fileList;
	}
}
