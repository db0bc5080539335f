package com.brivovia.apmsdk.log.impl;

/**
 * Decides whether a log file is to be uploaded now.
 */
public interface UploadFilter {

	/**
	 * true uploads the file now; false leaves it.
	 */
	boolean filter(String filePath);
}
