/*
 * Small static helpers for directories, quiet closing and API-level checks.
 */
package com.ucweb.union.ads;

import android.os.Build;

import java.io.Closeable;
import java.io.File;

public final class Files {
    private Files() {
    }

    public static void ensureDir(String path) {
        // mkdirs also creates missing parents; its false result, which includes an already
        // existing directory, is ignored.
        new File(path).mkdirs();
    }

    /**
     * Closes and ignores null and any error.
     */
    public static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (Exception e) {
            // ignored
        }
    }

    public static boolean sdk(int level) {
        // For example, level 23 on an API 26 device gives true.
        return Build.VERSION.SDK_INT >= level;
    }
}
