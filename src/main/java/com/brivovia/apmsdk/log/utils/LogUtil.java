/*
 * Stores log records in length-prefixed binary files and uploads them. Each record is a 4-byte
 * big-endian length written by DataOutputStream, followed by that many UTF-8 bytes. writeLog
 * appends one record per call, and readLog and getLogCount walk the same framing. File names carry
 * a type prefix and a date, which getDateFromFileName parses back and getLogFormatter maps to a
 * formatter. uploadLogFile reads a file, formats its records, posts them with a DNS fallback, and
 * deletes the file only after a successful post when removal was requested.
 */
package com.brivovia.apmsdk.log.utils;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Log;

import com.brivovia.apmsdk.common.dns.UCDNSHelper;
import com.brivovia.apmsdk.common.utils.FileUtil;
import com.brivovia.apmsdk.common.utils.DateUtil;
import com.brivovia.apmsdk.common.utils.LogUploadUtil;
import com.brivovia.apmsdk.log.LogContext;
import com.brivovia.apmsdk.log.LogFormatter;
import com.brivovia.apmsdk.log.impl.ANRLogFormatter;
import com.brivovia.apmsdk.log.impl.ActionLogFormatter;
import com.brivovia.apmsdk.log.impl.FatalLogFormatter;
import com.brivovia.apmsdk.log.impl.SystemLogFormatter;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;

public class LogUtil {
    private static final String TAG = "LogUtil";
    public static final String SYS_FILE_NAME_SUFFIX = "sys";
    public static final String ACTION_FILE_NAME_SUFFIX = "stat";
    public static final String MARK_FILE_NAME_SUFFIX = "mark";
    public static final String FATAL_FILE_NAME_SUFFIX = "fatal";
    public static final String ANR_FILE_NAME_SUFFIX = "anr";
    public static final String UPLOAD_FILE_NAME_SUFFIX = "_upload";

    /**
     * Wrap point of the upload-name sequence: 2^30 = 1073741824, which fits in an int.
     */
    static final int CYCLE = 1024 * 1024 * 1024;
    static final String FORMATTER = "yyyyMMddHHmmss";
    static final String YMD_FORMATTER = "yyyyMMdd";
    static final int FORMATTER_LEN = FORMATTER.length();
    static final int YMD_FORMATTER_LEN = YMD_FORMATTER.length();
    /**
     * Process-wide counter behind nextSequence. It starts at 0, so the first upload name in a
     * process ends in 1.
     */
    private static int next = 0;

    public static String formatDate(Date date) {
        return DateUtil.format(date, "yyyy-MM-dd HH:mm:ss");
    }

    public static String formatDate(Date date, String formatter) {
        return DateUtil.format(date, formatter);
    }

    public static JSONArray readLog(InputStream in) {
        JSONArray uploadL = new JSONArray();
        DataInputStream is = null;
        try {
            is = new DataInputStream(in);
            // Records are read until the stream reports no bytes available. For the string "abc"
            // the file holds the length 3 in four bytes, then three bytes, seven bytes in all. A
            // truncated length prefix throws EOFException and ends the loop, and the records read
            // so far are still returned.
            while (is.available() > 0) {
                int len = is.readInt();

                byte[] buffer = new byte[len];

                int c = is.read(buffer);

                if (c != len) {
                    Log.w(TAG, "read log error");
                }

                String log = new String(buffer, "UTF-8");

                uploadL.put(uploadL.length(), log);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing the DataInputStream also closes the stream the caller passed in.
            FileUtil.closeCloseable(is);
        }
        return uploadL;
    }

    public static boolean writeLog(String path, String log) {
        try {
            File file = new File(path);
            boolean createSuccess = true;
            // The directory check runs only when the file is missing. An absent parent is created,
            // and a path with no parent skips the write and returns false.
            if (!file.exists()) {
                File pf = file.getParentFile();

                if (pf == null) {
                    createSuccess = false;
                    Log.e(TAG, "getParentFile result in null, path:" + path);
                } else if (!pf.exists()) {
                    createSuccess = pf.mkdirs();
                    if (!createSuccess) {
                        Log.e(TAG, "mkdir|createNewFile for writeLog to path:" + path
                                + " failed!");
                    }
                }
            }

            if (createSuccess) {
                // The stream opens in append mode, so each call adds one record at the end of the
                // file, and the inner writeLog closes the stream.
                return writeLog(new FileOutputStream(path, true), log);
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean writeLog(OutputStream out, String log) {

        DataOutputStream d = null;
        try {
            d = new DataOutputStream(out);
            // The length prefix counts UTF-8 bytes, not characters. For example, "é" has length 1
            // but writes a prefix of 2.
            byte[] b = log.getBytes("UTF-8");
            d.writeInt(b.length);
            d.write(log.getBytes("UTF-8"));
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        } finally {
            // The passed-in stream is closed here even on success, so it cannot take a second
            // record.
            FileUtil.closeCloseable(d);
        }

        return true;
    }

    public static int getLogCount(String path) {
        int count = 0;
        try {
            // A missing or unreadable file counts as 0 records.
            count = getLogCount(new FileInputStream(path));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return count;
    }

    public static int getLogCount(InputStream in) {

        DataInputStream is = null;
        int count = 0;
        try {
            is = new DataInputStream(in);
            while (is.available() > 0) {
                int len = is.readInt();

                is.skipBytes(len);

                count++;
            }

        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            FileUtil.closeCloseable(is);
        }

        return count;
    }

    /**
     * Types 1 to 5 map to the sys, stat, mark, fatal and anr prefixes. Any other type leaves the
     * prefix empty, so the name starts with "_". Type 2 yields "stat_" plus today's yyyyMMdd plus
     * "_log".
     */
    public static String generateLogFileName(int type) {
        String filenamePrefix = "";
        switch (type) {
            case 1:
                filenamePrefix = LogUtil.SYS_FILE_NAME_SUFFIX;
                break;
            case 2:
                filenamePrefix = LogUtil.ACTION_FILE_NAME_SUFFIX;
                break;
            case 3:
                filenamePrefix = LogUtil.MARK_FILE_NAME_SUFFIX;
                break;
            case 4:
                filenamePrefix = LogUtil.FATAL_FILE_NAME_SUFFIX;
                break;
            case 5:
                filenamePrefix = LogUtil.ANR_FILE_NAME_SUFFIX;
                break;
        }
        return filenamePrefix + "_" + LogUtil.formatDate(new Date(), LogUtil.YMD_FORMATTER) + "_" + "log";
    }

    /**
     * 生成上传中的日志文件名
     * @param logFileName
     */
    public static String generateUploadingLogFileName(String logFileName) {
        // only the date in the file name: digits in the folder path stay
        String uploadFileName = logFileName.replaceAll("[0-9]{8}(?=[^/]*$)", formatDate(new Date(), FORMATTER));
        // stat_<yyyyMMdd>_log becomes stat_<yyyyMMddHHmmss>_log_upload followed by the sequence
        // number, for example ..._upload1 on the first call in a process.
        return uploadFileName + UPLOAD_FILE_NAME_SUFFIX + nextSequence();
    }

    private static int nextSequence() {
        next++;
        // The counter resets to 0 once it passes CYCLE, so values run from 1 to CYCLE, then 0, 1
        // and so on.
        if (next > CYCLE) {
            next = 0;
        }
        return next;
    }

    @SuppressLint("SimpleDateFormat")
    public static Date getDateFromFileName(String filename) {
        Date date = null;
        if (!TextUtils.isEmpty(filename)) {
            // The date comes from the second underscore-separated part. In stat_<8 digits>_log it
            // parses with yyyyMMdd, and an upload name's 14 digits parse with the full pattern.
            // Any other length, or a part that fails to parse, returns null.
            String[] fileNames = filename.split("_");
            if (fileNames != null && fileNames.length >= 2) {
                String name = fileNames[1];
                int dateLength = -1;
                String formatter = null;
                if (name.length() == FORMATTER_LEN) {
                    dateLength = FORMATTER_LEN;
                    formatter = FORMATTER;
                } else if (name.length() == YMD_FORMATTER_LEN) {
                    dateLength = YMD_FORMATTER_LEN;
                    formatter = YMD_FORMATTER;
                }
                if (dateLength > 0 && !TextUtils.isEmpty(formatter)) {
                    try {
                        date = DateUtil.parse(name.substring(0, dateLength), formatter);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return date;
    }

    /**
     * 上传日志文件
     *
     * @param logfilePath 日志本地文件路径
     * @param isRemove 是否移除本地日志文件
     */
    public static boolean uploadLogFile(String logfilePath, boolean isRemove) {
        boolean result = true;
        File logFile = new File(logfilePath);
        // A missing file counts as done and returns true.
        if (!logFile.exists()) {
            return result;
        }

        InputStream is = null;
        try {
            is = new FileInputStream(logFile);
            JSONArray uploadLogs = readLog(is);

            // The formatter is chosen by file-name prefix. A name that matches none of sys, stat,
            // fatal or anr, mark files included, gets no formatter. The exception that follows
            // falls into the Throwable catch, so the method returns false and keeps the file.
            String postDate = handleNewLogFormat(logfilePath, uploadLogs);
            if (TextUtils.isEmpty(postDate)) {//没有需要上传的数据
                return result;
            }

            // A post that throws counts as failed too, so an earlier success can't delete this file.
            LogContext.sIsUploadSuccess = false;
            String hostName = UCDNSHelper.getHostName("http://sdk.apm.example/sdk/logv3.htm");
            // When this gives no IP-based URL, the host-name URL is posted first. A protocol or
            // I/O error on that post requests a fresh IP for the second attempt below.
            String urlAddress = UCDNSHelper.replaceHostURLToIpURL("http://sdk.apm.example/sdk/logv3.htm");// 从本地开始判断
            if (TextUtils.isEmpty(urlAddress)) {
                try {
                    LogContext.sIsUploadSuccess = LogUploadUtil.postLogToRemoteServerByBatch("http://sdk.apm.example/sdk/logv3.htm",
                            postDate);
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                    urlAddress = UCDNSHelper.requestUCDNSForIP(UCDNSHelper.getHostName("http://sdk.apm.example/sdk/logv3.htm"));
                } catch (IOException e) {
                    e.printStackTrace();
                    urlAddress = UCDNSHelper.requestUCDNSForIP(UCDNSHelper.getHostName("http://sdk.apm.example/sdk/logv3.htm"));
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // This block runs for a cached IP URL and for an IP fetched after the host-name post
            // failed. When the first post succeeded, urlAddress is still empty and the block is
            // skipped.
            if (!TextUtils.isEmpty(urlAddress)) {
                if (UCDNSHelper.isIP(urlAddress)) {//返回的是ip时替换成ip地址的url
                    urlAddress = UCDNSHelper.replaceHostURLToIpURL("http://sdk.apm.example/sdk/logv3.htm", urlAddress);
                }//此处可能返回empty
                if (!TextUtils.isEmpty(urlAddress)) {
                    try {//有ip直接请求
                        LogContext.sIsUploadSuccess = LogUploadUtil.postLogToRemoteServerByBatch(urlAddress, postDate);
                    } catch (ClientProtocolException e) {
                        // A failed post through an IP marks that IP as unused for the host in the
                        // DNS cache.
                        UCDNSHelper.setUnusedIPFromCacheByHostName(hostName, UCDNSHelper.getHostName(urlAddress));
                        e.printStackTrace();
                    } catch (IOException e) {
                        UCDNSHelper.setUnusedIPFromCacheByHostName(hostName, UCDNSHelper.getHostName(urlAddress));
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // A true result means only that processing finished without an exception. Whether the
            // post succeeded is held in LogContext.sIsUploadSuccess, and the file is deleted only
            // when it did and isRemove is set.
            if (LogContext.sIsUploadSuccess && isRemove) {
                logFile.delete();
            }

        } catch (JSONException e) {
            // Records the formatter rejects with JSONException are dropped: the file is deleted
            // and false is returned. Any other failure keeps the file.
            logFile.delete();
            result = false;
        } catch (Throwable e1) {
            e1.printStackTrace();
            Log.e(TAG, "upload failed:" + e1.toString());
            result = false;
        } finally {
            FileUtil.closeCloseable(is);
        }

        return result;
    }

    private static String handleNewLogFormat(String logFileName, JSONArray logs) throws JSONException {
        LogFormatter formater = getLogFormatter(logFileName);
        return formater.format(LogContext.getInstance(), logs);
    }

    private static LogFormatter getLogFormatter(String logFileName) {
        LogFormatter formater = null;
        // Only the last path segment is matched, so folder names do not affect which formatter is
        // chosen.
        String[] fileArrar = logFileName.split(File.separator);
        if (fileArrar != null && fileArrar.length > 0) {
            String fileName = fileArrar[fileArrar.length - 1];
            if (fileName.startsWith(LogUtil.SYS_FILE_NAME_SUFFIX)) {
                formater = new SystemLogFormatter();
            } else if (fileName.startsWith(LogUtil.ACTION_FILE_NAME_SUFFIX)) {
                formater = new ActionLogFormatter();
            } else if (fileName.startsWith(LogUtil.FATAL_FILE_NAME_SUFFIX)) {
                formater = new FatalLogFormatter();
            } else if (fileName.startsWith(LogUtil.ANR_FILE_NAME_SUFFIX)) {
                formater = new ANRLogFormatter();
            }
        }
        return formater;
    }

}
