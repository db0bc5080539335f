package com.brivovia.apmsdk.common.utils;

import android.text.TextUtils;

public class VersionUtil {

    /**
     * Compares dotted numeric versions ("3.5.0.12"): above 0 when a is newer, below 0 when b is,
     * 0 when equal (missing parts count as 0). An empty or null version is the lowest.
     */
    public static int versionCompare(String a, String b) {
        if (TextUtils.isEmpty(a) || TextUtils.isEmpty(b)) {
            // Both empty gives 0; only a empty gives -1; only b empty gives 1.
            return (TextUtils.isEmpty(a) ? 0 : 1) - (TextUtils.isEmpty(b) ? 0 : 1);
        }
        String[] pa = a.trim().split("\\.");
        String[] pb = b.trim().split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            // Parts compare as numbers, so "3.10" is newer than "3.9"; a non-numeric part throws
            // NumberFormatException.
            int va = i < pa.length ? Integer.parseInt(pa[i]) : 0;
            int vb = i < pb.length ? Integer.parseInt(pb[i]) : 0;
            if (va != vb) {
                return va > vb ? 1 : -1;
            }
        }
        return 0;
    }
}
