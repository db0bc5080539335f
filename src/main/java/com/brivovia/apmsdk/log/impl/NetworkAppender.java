/*
 * Formats a LogEvent with the attached formatter and posts it to a fixed log URL. append hands the
 * work to a shared executor, while appendSync does it on the calling thread. Before posting,
 * UCDNSHelper is asked for an IP-based URL. If there is none, the host URL is used, and a failed
 * post triggers a new IP lookup for the host. Otherwise the IP URL is used, and a failed post
 * reports that IP as unusable for the host. Failures are printed and never rethrown.
 */
package com.brivovia.apmsdk.log.impl;

import android.text.TextUtils;

import com.brivovia.apmsdk.common.dns.UCDNSHelper;
import com.brivovia.apmsdk.common.utils.LogUploadUtil;
import com.brivovia.apmsdk.log.LogContext;
import com.brivovia.apmsdk.log.LogEvent;

import java.io.IOException;
import java.util.concurrent.Executor;

import org.apache.http.client.ClientProtocolException;

/**
 * 网络日志记录器
 */
public class NetworkAppender extends FormatterAppender {

    private static final String LOG_URL = "http://apm-log.example/sdk/logv3.htm";

    /**
     * 网络操作使用的线程
     */
    static Executor sNetworkExecutor = LogContext.NETWORK_EXECUTOR;

    /**
     * 设置执行器
     *
     * @param executor 设置一个日志上报的executor
     */
    static void setExecutor(Executor executor) {
        // Because the field is static, replacing the executor affects every NetworkAppender
        // instance.
        sNetworkExecutor = executor;
    }

    @Override
    protected String formatLog(LogContext context, LogEvent event) {
        // With no formatter, the empty string makes appendSync skip the upload.
        return mFormatter == null ? "" : mFormatter.format(context, event);
    }

    @Override
    public void append(final LogContext context, final LogEvent event) {
        sNetworkExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // append returns immediately; the order in which uploads run depends on the
                // executor.
                appendSync(context, event);
            }
        });
    }

    @Override
    public void appendSync(LogContext context, LogEvent logEvent) {
        String logStr = formatLog(context, logEvent);
        // host is computed even when nothing is sent; it is used only when reporting a failed IP.
        String host = UCDNSHelper.getHostName(LOG_URL);
        if (!TextUtils.isEmpty(logStr)) {
            String ipUrl = UCDNSHelper.replaceHostURLToIpURL(LOG_URL);
            // An empty result means no resolved IP is available, so the plain host URL is used.
            if (TextUtils.isEmpty(ipUrl)) {
                //不需要走UCDNS通道上传日志
                try {
                    LogUploadUtil.postLogToRemoteServerByBatch(LOG_URL, logStr);
                } catch (ClientProtocolException e1) {
                    e1.printStackTrace();
                    // A protocol or I/O failure on the host route requests a fresh IP for the
                    // host.
                    UCDNSHelper.requestUCDNSForIP(UCDNSHelper.getHostName(LOG_URL));
                } catch (IOException e1) {
                    e1.printStackTrace();
                    UCDNSHelper.requestUCDNSForIP(UCDNSHelper.getHostName(LOG_URL));
                } catch (NullPointerException e1) {
                    // A null-pointer failure is only printed and does not trigger an IP lookup.
                    e1.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                //需要走UC DNS解析的IP
                if (UCDNSHelper.isIP(ipUrl)) {
                    // When the lookup returned a bare IP, the two-argument overload builds the
                    // upload URL from LOG_URL and that IP.
                    ipUrl = UCDNSHelper.replaceHostURLToIpURL(LOG_URL, ipUrl);
                }
                if (!TextUtils.isEmpty(ipUrl)) {
                    try {
                        LogUploadUtil.postLogToRemoteServerByBatch(ipUrl, logStr);
                    } catch (ClientProtocolException e1) {
                        // The failed IP, taken from the host part of the URL that was used, is
                        // reported against the log host.
                        UCDNSHelper.setUnusedIPFromCacheByHostName(host, UCDNSHelper.getHostName(ipUrl));
                        e1.printStackTrace();
                    } catch (IOException e1) {
                        UCDNSHelper.setUnusedIPFromCacheByHostName(host, UCDNSHelper.getHostName(ipUrl));
                        e1.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        }
    }

}
