package com.ucweb.union.base.stats;

import android.util.Log;

import com.ucweb.union.ads.AdUtils;

import java.io.File;

/**
 * Records a finished file report with the other stats: there is no stats server here, so it goes
 * to the log under the stats tag.
 */
public class StatReporter {
    public void report(int code, File file) {
        // Only the path is logged and the file is not read. A null file throws
        // NullPointerException.
        Log.i(AdUtils.STATS_TAG, "file_report " + code + " " + file.getPath());
    }
}
