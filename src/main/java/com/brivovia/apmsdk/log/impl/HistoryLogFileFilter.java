/*
 * File filter marking logs as history when the date parsed from the file name is more than
 * offsetDays before the reference date. Names without a date are never history.
 */
package com.brivovia.apmsdk.log.impl;

import com.brivovia.apmsdk.log.utils.LogUtil;

import java.io.File;
import java.io.FileFilter;
import java.util.Date;

public class HistoryLogFileFilter implements FileFilter {

	/**
	 * 86,400,000 fits in an int; the product with offset is computed in long because offset is
	 * long.
	 */
	private static final long MILLIS_PER_DAY = 24 * 3600 * 1000;

	private final Date mRelativeDate;
	private final int mOffsetDays;

	/**
	 * @param relativeDate
	 *            基准日期
	 * @param offsetDays
	 *            在relativeDate基础上计算的偏移天数，早于该天数的日志视为历史日志
	 */
	public HistoryLogFileFilter(Date relativeDate, int offsetDays) {
		super();
		this.mRelativeDate = relativeDate;
		this.mOffsetDays = offsetDays;
	}

	@Override
	public boolean accept(File file) {
		String fileName = file.getName();
		return isHistoryLog(fileName, mRelativeDate, mOffsetDays);
	}

	static boolean isHistoryLog(String fileName, Date today, long offset) {
		Date fileDate = LogUtil.getDateFromFileName(fileName);
		if (fileDate == null) {
			return false;
		}
		// Compared in exact milliseconds: with offset 1, a file dated 24 hours and 1 ms before
		// today is history, while one dated exactly 24 hours before is not.
		if (today.getTime() - fileDate.getTime() > offset * MILLIS_PER_DAY) {
			return true;
		} else {
			return false;
		}
	}
	
	
}
