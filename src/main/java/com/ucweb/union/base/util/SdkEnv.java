package com.ucweb.union.base.util;

import android.os.Looper;
import android.os.Process;
import android.util.Log;

public final class SdkEnv {
    /**
     * Debug check: file I/O should not run on the main thread. It only logs.
     */
    public static void checkThread() {
        // Compares loopers, so a background thread with its own looper does not warn.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Log.w("SdkEnv", "File I/O on the main thread");
        }
    }

    /**
     * The process id, so processes sharing a log directory write separate files.
     */
    public static String fileTag() {
        // Unique only among running processes; a later process may get the same id.
        return String.valueOf(Process.myPid());
    }
}
