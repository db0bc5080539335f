package com.brivovia.apmsdk.log;

/**
 * Uploads one log file, possibly later on another thread.
 */
public interface LogFileUploader {

	/**
	 * Returning does not mean the file was sent.
	 */
	void upload(String path);
}
