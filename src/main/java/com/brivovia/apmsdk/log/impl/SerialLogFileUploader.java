/*
 * Queues each log file upload onto the shared network executor. upload returns at once, and the
 * send, plus deletion of the file afterwards when configured, runs on that executor's thread.
 */
package com.brivovia.apmsdk.log.impl;

import com.brivovia.apmsdk.log.LogContext;
import com.brivovia.apmsdk.log.LogFileUploader;
import com.brivovia.apmsdk.log.utils.LogUtil;

/**
 * 在网络线程上传log文件
 */
public class SerialLogFileUploader implements LogFileUploader {

    private final boolean mDeleteAfterUpload;

    public SerialLogFileUploader(boolean deleteAfterUpload) {
        mDeleteAfterUpload = deleteAfterUpload;
    }

    @Override
    public void upload(final String path) {
        LogContext.NETWORK_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    LogUtil.uploadLogFile(path, mDeleteAfterUpload);
                } catch (Throwable t) {
                    // Any Throwable, including errors, is printed and swallowed, so nothing
                    // propagates to the executor.
                    t.printStackTrace();
                }
            }
        });
    }
}
