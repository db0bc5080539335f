/*
 * Stores the logging limits and switches in the private SharedPreferences file "logconfig". Each
 * getter opens the preferences and reads its key on every call, returning the matching DEFAULT_
 * constant when the key was never written, and each setter writes one key with commit(), so the
 * value is stored and visible to the next getter before the setter returns. isDebug is the one
 * value combined from several sources: a global flag, the stored preference and a marker file on
 * external storage.
 */
package com.brivovia.apmsdk.log;

import android.content.Context;
import android.content.SharedPreferences;

import com.brivovia.apmsdk.common.CommonVars;
import com.brivovia.apmsdk.common.utils.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * 日志配置
 *
 */

public class LogConfig {
	/**
	 * Also used as the name of the debug marker file read from the app's external files directory.
	 */
	private static final String PREF_FILE_NAME = "logconfig";
	private final static String KEY_IS_DEBUG = "isDebug";
	private final static String KEY_MAX_LOG_FILE_SIZE = "maxLogFileSize";
	private final static String KEY_MAX_STORAGE_DAYS = "maxStorageDays";
	private final static String KEY_MAX_LOG_COUNT_OF_ACTION_LOG_FILE = "maxLogCountOfActionLogFile";
    private final static String KEY_MAX_LOG_FILE_NUMBER = "maxLogFileNumber";
    private final static String KEY_UPLOAD_LEVEL = "uploadLevel";
	private final static String KEY_INTERNAL_STORAGE_LIMIT = "internalStorageLimit";
	private final static String KEY_EXTERNAL_STORAGE_LIMIT = "externalStorageLimit";
	
	/**
	 * Read by LogAppenderProvider as the size limit for type 1 and type 5 log files.
	 */
	public static final int DEFAULT_MAX_LOG_FILE_SIZE = 2048;
	public static final int DEFAULT_MAX_STORAGE_DAYS = 90;
	/**
	 * Read by LogAppenderProvider as the entry limit for type 2 and type 4 log files.
	 */
	public static final int DEFAULT_MAX_LOG_COUNT_OF_ACTION_LOG_FILE = 0;
    /**
     * Read by HistoryLogCtrl.checkLogCount, which deletes the surplus files once this count is
     * exceeded.
     */
    public static final int DEFAULT_MAX_LOG_FILE_NUMBER = 500;
    /**
     * Passed to needUpload as the upload level, which only accepts values 0 to 4.
     */
    public static final int DEFAULT_UPLOAD_LEVEL = 3;
	public static final int DEFAULT_INTERNAL_STORAGE_LIMIT = 1048576;   //1M
	public static final int DEFAULT_EXTERNAL_STORAGE_LIMIT = 1048576;   //1M
	/**
	 * Because the stored flag defaults to true, isDebug returns true whenever setDebug was never
	 * called.
	 */
	public static final boolean DEFAULT_DEBUG_MODE = true;

	/**
	 * Every accessor dereferences this context, so it must not be null.
	 */
	private final Context mContext;
	
	public LogConfig(Context context) {
		super();
		this.mContext = context;
	}

	public int getExternalStorageLimit() {
		SharedPreferences sharedPreferences  = mContext.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
		int value  = sharedPreferences.getInt(KEY_EXTERNAL_STORAGE_LIMIT, DEFAULT_EXTERNAL_STORAGE_LIMIT);
		return value;
	}
	
	public void setExternalStorageLimit(int limit) {
		SharedPreferences sharedPreferences  = mContext.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt(KEY_EXTERNAL_STORAGE_LIMIT, limit);
		editor.commit();
	}

	public int getInternalStorageLimit() {
		SharedPreferences sharedPreferences  = mContext.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
		int value  = sharedPreferences.getInt(KEY_INTERNAL_STORAGE_LIMIT, DEFAULT_INTERNAL_STORAGE_LIMIT);
		return value;
	}
	
	public void setInternalStorageLimit(int limit) {
		SharedPreferences sharedPreferences  = mContext.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt(KEY_INTERNAL_STORAGE_LIMIT, limit);
		editor.commit();
	}

	public boolean isDebug() {
		// The checks short-circuit: with the preference unset, its default of true ends the test,
		// so the marker file is read only while the global flag is off and a false value has been
		// stored.
		return CommonVars.debugMode
				|| mContext.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE).getBoolean(KEY_IS_DEBUG, DEFAULT_DEBUG_MODE)
				|| isDebug(mContext, PREF_FILE_NAME);
	}
	
	private boolean isDebug(Context context, String prefFileName) {
		boolean debug = false;
		File sdPath = context.getExternalFilesDir(null);
		// getExternalFilesDir can return null when external storage is unavailable; then no file
		// is looked at and debug stays false.
		if(sdPath != null && sdPath.exists()) {
			String prefLockFileName = sdPath.getPath() + File.separator + prefFileName;
			InputStream is = null;
			try {
				is = new FileInputStream(prefLockFileName);
				// available() only estimates the readable bytes and read may fill less than the
				// buffer; unfilled bytes stay zero and don't affect the substring test.
				int len = is.available();
				if(len > 0) {
					// 最多读取前100个字节
					if(len > 100) {
						// Example: a 250-byte file is read only up to byte 100, so "debug=true"
						// must appear within the first 100 bytes.
						len = 100;
					}
					byte[] bt = new byte[len];
					is.read(bt);
					String prefLine = new String(bt, "UTF-8");
					if(prefLine.contains("debug=true")) {
						debug = true;
						// Setting the global flag makes later isDebug calls return at the first
						// check without touching the file.
						CommonVars.debugMode = true;
					}
				}
			} catch (Exception e) {
			} finally {
				// Any open, read or decode failure is swallowed and leaves debug false; the stream
				// is closed either way.
				FileUtil.closeCloseable(is);
			}
		}
		return debug;
	}

	public void setDebug(boolean isDebug) {
		SharedPreferences sharedPreferences  = mContext.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(KEY_IS_DEBUG, isDebug);
		editor.commit();
	}

	public int getUploadLevel() {
		SharedPreferences sharedPreferences  = mContext.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
		int value  = sharedPreferences.getInt(KEY_UPLOAD_LEVEL, DEFAULT_UPLOAD_LEVEL);
		return value;
	}

	public void setUploadLevel(int uploadLevel) {
		SharedPreferences sharedPreferences  = mContext.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt(KEY_UPLOAD_LEVEL, uploadLevel);
		editor.commit();
	}
	
	public int getMaxLogFileSize() {
		SharedPreferences sharedPreferences  = mContext.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
		int value  = sharedPreferences.getInt(KEY_MAX_LOG_FILE_SIZE, DEFAULT_MAX_LOG_FILE_SIZE);
		return value;
	}
	
	public void setMaxLogFileSize(int maxLogFileSize) {
		SharedPreferences sharedPreferences  = mContext.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt(KEY_MAX_LOG_FILE_SIZE, maxLogFileSize);
		editor.commit();
	}

	public int getMaxStorageDays() {
		SharedPreferences sharedPreferences  = mContext.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
		int value  = sharedPreferences.getInt(KEY_MAX_STORAGE_DAYS, DEFAULT_MAX_STORAGE_DAYS);
		return value;
	}
	
	public void setMaxStorageDays(int maxStorageDate) {
		SharedPreferences sharedPreferences  = mContext.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt(KEY_MAX_STORAGE_DAYS, maxStorageDate);
		editor.commit();
	}
	
	public int getMaxLogCountOfActionLogFile() {
		SharedPreferences sharedPreferences  = mContext.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
		int value  = sharedPreferences.getInt(KEY_MAX_LOG_COUNT_OF_ACTION_LOG_FILE, DEFAULT_MAX_LOG_COUNT_OF_ACTION_LOG_FILE);
		return value;
	}
	
	public void setMaxLogCountOfActionLogFile(int maxLogCountOfActionLogFile) {
		SharedPreferences sharedPreferences  = mContext.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt(KEY_MAX_LOG_COUNT_OF_ACTION_LOG_FILE, maxLogCountOfActionLogFile);
		editor.commit();
	}
	
	public int getMaxFileNumber() {
		SharedPreferences sharedPreferences  = mContext.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
		int value  = sharedPreferences.getInt(KEY_MAX_LOG_FILE_NUMBER, DEFAULT_MAX_LOG_FILE_NUMBER);
		return value;
	}
	
	public void setMaxFileNumber(int maxFileNumber) {
		SharedPreferences sharedPreferences  = mContext.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt(KEY_MAX_LOG_FILE_NUMBER, maxFileNumber);
		editor.commit();
	}
}
