/*
 * Upload filter that ignores the path and returns the fixed answer given at construction.
 */
package com.brivovia.apmsdk.log.impl;

public class BooleanUploadFilter implements UploadFilter {

	private boolean mNeedUpload = false;

	public BooleanUploadFilter(boolean needUpload) {
		mNeedUpload = needUpload;
	}

	@Override
	public boolean filter(String filePath) {
		return mNeedUpload;
	}

}
