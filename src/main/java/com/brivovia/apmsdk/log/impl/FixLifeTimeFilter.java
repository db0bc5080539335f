/*
 * File filter accepting files whose name-encoded date lies more than maxDays whole days before a
 * base date; files with no readable date are rejected.
 */
package com.brivovia.apmsdk.log.impl;

import com.brivovia.apmsdk.log.utils.LogUtil;

import java.io.File;
import java.io.FileFilter;
import java.util.Date;

public class FixLifeTimeFilter implements FileFilter {

	private Date mBaseDate;
	private int mMaxDays;

	public FixLifeTimeFilter(Date baseDate, int maxDays) {
		mBaseDate = baseDate;
		mMaxDays = maxDays;
	}

	@Override
	public boolean accept(File file) {
		String fileName = file.getName();
		return isFileValid(mBaseDate, fileName, mMaxDays);
	}

	static boolean isFileValid(Date baseDate, String fileName, int maxDays) {
		Date fileCreateDate = LogUtil.getDateFromFileName(fileName);
		if (fileCreateDate != null) {
			// Integer division floors to whole days. A file 7 days 23 hours old gives 7, which
			// with maxDays 7 returns false; at 8 days it returns true.
			long difference = (baseDate.getTime() - fileCreateDate.getTime())
					/ (1000 * 60 * 60 * 24);
			if (difference <= maxDays) {
				return false;
			} else {
				return true;
			}
		}
		return false;
	}
}
