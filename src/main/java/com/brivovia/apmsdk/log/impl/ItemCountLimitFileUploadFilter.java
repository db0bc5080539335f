/*
 * Allows upload once the count LogUtil reads for the file is strictly above the limit: with limit
 * 100, a count of 100 does not qualify and 101 does.
 */
package com.brivovia.apmsdk.log.impl;

import com.brivovia.apmsdk.log.utils.LogUtil;

public class ItemCountLimitFileUploadFilter implements UploadFilter {

	private final long mCount;

	public ItemCountLimitFileUploadFilter(long count) {
		mCount = count;
	}

	@Override
	public boolean filter(String filePath) {
		return LogUtil.getLogCount(filePath) > mCount;
	}
}
