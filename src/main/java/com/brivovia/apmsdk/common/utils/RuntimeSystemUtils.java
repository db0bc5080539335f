package com.brivovia.apmsdk.common.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Locale;

public class RuntimeSystemUtils {

	/**
	 * Share of busy CPU time over a 100 ms window from /proc/stat, e.g. "12.5%"; "" when
	 * /proc/stat can't be read (newer Android denies it to apps).
	 */
	public static String readCpuUsageRate() {
		long[] first = readCpuTimes();
		if (first == null) {
			return "";
		}
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			// Restores the interrupt flag; the second reading is still taken, over a shorter
			// window.
			Thread.currentThread().interrupt();
		}
		long[] second = readCpuTimes();
		if (second == null) {
			return "";
		}
		long total = second[0] - first[0];
		long idle = second[1] - first[1];
		// No jiffies elapsed, or the counters went back; this avoids dividing by zero.
		if (total <= 0) {
			return "0.0%";
		}
		// E.g. 200 total and 175 idle jiffies give "12.5%".
		return String.format(Locale.US, "%.1f%%", 100f * (total - idle) / total);
	}

	/**
	 * {total, idle} jiffies of the "cpu" line: user nice system idle iowait irq softirq steal.
	 */
	private static long[] readCpuTimes() {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader("/proc/stat"));
			String[] fields = reader.readLine().trim().split("\\s+");
			long total = 0;
			// Only the first eight counters: the later guest columns are already counted in user.
			for (int i = 1; i < fields.length && i <= 8; i++) {
				total += Long.parseLong(fields[i]);
			}
			// Idle includes iowait (fields[5]).
			long idle = Long.parseLong(fields[4]) + (fields.length > 5 ? Long.parseLong(fields[5]) : 0);
			return new long[]{total, idle};
		} catch (Throwable e) {
			return null;
		} finally {
			FileUtil.closeCloseable(reader);
		}
	}

	/**
	 * Available system RAM in bytes; 0 when ActivityManager is unavailable.
	 */
	public static long getSysRamFreeMemSize(Context context) {
		try {
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
			am.getMemoryInfo(info);
			return info.availMem;
		} catch (Throwable e) {
			return 0;
		}
	}
}
