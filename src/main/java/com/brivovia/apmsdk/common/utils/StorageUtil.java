package com.brivovia.apmsdk.common.utils;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Locale;

/**
 * Free storage and memory sizes.
 */
public class StorageUtil {

	/** Free bytes of the app's internal files dir; 0 when unknown. */
	public static long getInternalStorageAvaliableSize(Context context) {
		File dir = context == null ? null : context.getFilesDir();
		// Usable space is what this app can write, which may be less than the free space.
		return dir == null ? 0 : dir.getUsableSpace();
	}

	/** Free bytes of the app's external files dir; 0 when external storage is absent. */
	public static long getExternalStorageAvaliableSize(Context context) {
		File dir = context == null ? null : context.getExternalFilesDir(null);
		return dir == null ? 0 : dir.getUsableSpace();
	}

	public static boolean isSDCardAvaliable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** e.g. 1536 gives "1.50KB". */
	public static String formatSize(long size) {
		String[] units = {"B", "KB", "MB", "GB", "TB"};
		double value = size;
		int unit = 0;
		// Stops at TB, so bigger sizes read as thousands of TB; below 1024 no decimals, e.g.
		// "512B".
		while (value >= 1024 && unit < units.length - 1) {
			value /= 1024;
			unit++;
		}
		return String.format(Locale.US, unit == 0 ? "%.0f%s" : "%.2f%s", value, units[unit]);
	}

	/** Total RAM from /proc/meminfo, formatted; "" when unreadable. */
	public static String getRamSize() {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader("/proc/meminfo"));
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.startsWith("MemTotal:")) {
					// Keeps only the digits: "MemTotal: 2097152 kB" gives 2097152 kB, shown as
					// "2.00GB".
					String kb = line.replaceAll("[^0-9]", "");
					return formatSize(Long.parseLong(kb) * 1024);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			FileUtil.closeCloseable(reader);
		}
		return "";
	}
}
