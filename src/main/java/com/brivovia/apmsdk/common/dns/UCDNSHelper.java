/*
 * Resolves host names to IPs through three UCDNS endpoints and caches the answers in static maps.
 * requestUCDNSForIP starts one RequestUCDNSAsyncTask per endpoint and blocks until the first
 * successful answer or until all three have failed, then reads the cache. The cache maps are
 * locked through the class monitor, both by the synchronized static methods and by the listener's
 * explicit block. setUnusedIPFromCacheByHostName drops a host's cached IP, so the next lookup
 * queries again and sends the dropped address in its request. The replaceHostURLToIpURL overloads
 * rewrite the host part of a URL to a cached or given IP.
 */
package com.brivovia.apmsdk.common.dns;

import android.text.TextUtils;
import android.util.Log;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * UCDNS帮助类，主要用于获取URL对应的IP及各种转换
 */
public class UCDNSHelper {

    /**
     * 中国移动UCDNS的URL
     */
    private static final String UCDNS_URL_CHINA_MOBILE = "http://203.0.113.2:8080/httpdns/request";

    /**
     * 中国联通UCDNS的URL
     */
    private static final String UCDNS_URL_CHINA_UNICOM = "http://203.0.113.3:8080/httpdns/request";

    /**
     * 中国电信UCDNS URL
     */
    private static final String UCDNS_URL_CHINA_TELECOM = "http://203.0.113.1:8080/httpdns/request";

    /**
     * Each octet is written as 0 to 255 with no leading zeros, and the first octet cannot be 0.
     */
    private static Pattern mIPPattern = Pattern
            .compile("([1-9]|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])(\\.(\\d|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])){3}");
    /**
     * host和ip的映射
     */
    static Map<String, String> mapIpAddress = new HashMap<String, String>();
    /**
     * host和未使用的ip的映射
     */
    static Map<String, String> mapUnusedIpAddress = new HashMap<String, String>();

    /**
     * 检测是否为IP地址
     */
    public static boolean isIP(String ip) {
        // Strings shorter than 7 or longer than 15 characters are rejected before the regex runs.
        // Because find is used, a string passes when any part of it matches a dotted quad.
        boolean isIp = false;
        if (TextUtils.isEmpty(ip) || ip.length() < 7 || ip.length() > 15)
            return isIp;
        Matcher mat = mIPPattern.matcher(ip);
        isIp = mat.find();
        return isIp;
    }

    /**
     * 根据主机名获取未使用的IP
     */
    public static synchronized String getUnusedIPFromCacheByHostName(String hostName) {
        return mapUnusedIpAddress.containsKey(hostName) ? mapUnusedIpAddress.get(hostName) : null;
    }

    /**
     * 根据主机名设置未使用的IP
     */
    public static synchronized void setUnusedIPFromCacheByHostName(String hostName, String otherIpAddress) {

        // Removing the host from mapIpAddress makes getIPFromCacheByHostName return null for it,
        // so the next requestUCDNSForIP call queries the endpoints again.
        if (mapUnusedIpAddress.containsKey(hostName)) {
            mapUnusedIpAddress.remove(hostName);
        }

        if (mapIpAddress.containsKey(hostName)) {
            mapIpAddress.remove(hostName);
        }

        mapUnusedIpAddress.put(hostName, otherIpAddress);
    }

    /**
     * 根据主机名获取IP
     */
    public static synchronized String getIPFromCacheByHostName(String hostName) {
        return mapIpAddress.containsKey(hostName) ? mapIpAddress.get(hostName) : null;
    }

    /**
     * 并发请求三个UCDNS获取主机名对应的IP，缓存中已有时直接返回
     */
    public static String requestUCDNSForIP(final String hostName) {

        Log.d("UCDNS", "UCDNSHelper# requestUCDNSForIP hostName: " + hostName);

        String ipUrl;
        // An IP literal needs no lookup, so null is returned without touching the cache.
        if (UCDNSHelper.isIP(hostName)) {
            return null;
        } else {
            ipUrl = UCDNSHelper.getIPFromCacheByHostName(hostName);
            // A cache hit returns at once. Only a miss starts network requests.
            if (TextUtils.isEmpty(ipUrl)) {
                final RequestUCDNSAsyncTask task1 = new RequestUCDNSAsyncTask(UCDNSHelper.UCDNS_URL_CHINA_TELECOM, hostName);
                final RequestUCDNSAsyncTask task2 = new RequestUCDNSAsyncTask(UCDNSHelper.UCDNS_URL_CHINA_MOBILE, hostName);
                final RequestUCDNSAsyncTask task3 = new RequestUCDNSAsyncTask(UCDNSHelper.UCDNS_URL_CHINA_UNICOM, hostName);
                // Guards the handoff between the calling thread, which waits on it, and the
                // listener, which notifies it.
                final Object lock = new Object();

                RequestUCDNSAsyncTask.OnCompleteListener listener = new RequestUCDNSAsyncTask.OnCompleteListener() {

                    // Counts the tasks that have not reported yet. onComplete sets it to -1, which
                    // blocks any later onComplete and keeps later onError calls from ever reaching
                    // 0.
                    int pendingCount = 3;

                    @Override
                    public synchronized void onComplete(RequestUCDNSAsyncTask task, String url) {
                        // Only the first successful task is used. If a second one succeeds, it
                        // finds -1 and returns without parsing or notifying.
                        if (pendingCount == -1) return;
                        pendingCount = -1;
                        Log.d("UCDNS", "UCDNSHelper# onComplete " + task);

                        // Cancels the two other tasks. A task whose request is already sent still
                        // finishes and reports onError, which the -1 count ignores.
                        if (task != task1) task1.cancel();
                        if (task != task2) task2.cancel();
                        if (task != task3) task3.cancel();

                        // 解析并设置map
                        Log.d("UCDNS", "UCDNSHelper# receive: " + url);
                        String[] ips = url.split("\\|");
                        if (ips != null && ips.length > 0) {

                            for (String temp : ips) {
                                String index[] = temp.split("\\_");
                                if (index != null && index.length >= 2) {
                                    String[] ip_host = index[0].split("\\`");
                                    if (ip_host != null && ip_host.length == 2 && ip_host[0].equalsIgnoreCase("200")) {
                                        Log.d("UCDNS", "UCDNSHelper# setCache: " + ip_host[1] + " to " + index[1]);

                                        // An entry is cached only when its first field is 200 and
                                        // its address is non-empty, is not the word empty, and
                                        // passes isIP. Entries for other hosts in the same body
                                        // are cached as well.
                                        if (!TextUtils.isEmpty(index[1]) && !index[1].equalsIgnoreCase("empty")
                                                && UCDNSHelper.isIP(index[1]))
                                            synchronized (UCDNSHelper.class) {
                                                mapIpAddress.put(ip_host[1], index[1]);
                                            }

                                    }
                                }
                            }
                        }


                        logTaskResult(task, 1);

                        synchronized (lock) {
                            lock.notify();
                        }
                    }

                    @Override
                    public synchronized void onError(RequestUCDNSAsyncTask task) {
                        // Example: three failures take the count from 3 to 2, then 1, then 0, and
                        // only the last one wakes the caller.
                        pendingCount -= 1;
                        Log.d("UCDNS", "UCDNSHelper# onError " + task);

                        logTaskResult(task, 0);

                        if (pendingCount == 0) {
                            synchronized (lock) {
                                lock.notify();
                            }
                        }
                    }

                    private void logTaskResult(RequestUCDNSAsyncTask task, int result) {
                        if (task == task1) {
                            Log.d("UCDNS", String.format("UCDNS#Req_1,%d", result));
                        } else if (task == task2) {
                            Log.d("UCDNS", String.format("UCDNS#Req_2,%d", result));
                        } else if (task == task3) {
                            Log.d("UCDNS", String.format("UCDNS#Req_3,%d", result));
                        }
                    }
                };

                task1.setOnCompleteListener(listener);
                task2.setOnCompleteListener(listener);
                task3.setOnCompleteListener(listener);

                // The three threads are started while this thread holds lock, so no listener can
                // call notify until wait has released it. This means the wake-up cannot happen
                // before the wait starts.
                try {
                    // 1，2，3请求的UCDNS异步执行，并等待结果
                    synchronized (lock) {
                        new Thread(task1).start();
                        new Thread(task2).start();
                        new Thread(task3).start();
                        lock.wait();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The result is read back from the cache. It is null when the first answer had no
                // valid entry for this host, or when all three tasks failed.
                ipUrl = UCDNSHelper.getIPFromCacheByHostName(hostName);
            }
        }

        return ipUrl;
    }

    /**
     * 从URL中获取主机名，URL无效时返回空字符串
     */
    public static String getHostName(String urlStr) {
        // An invalid URL gives an empty string, not null.
        String ip = "";
        try {
            URL url = new URL(urlStr);
            ip = url.getHost();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return ip;
    }

    /**
     * 将URL中的主机名替换成缓存中对应的IP URL，缓存中没有对应IP时返回null
     */
    public static String replaceHostURLToIpURL(String originUrlStr) {
        try {
            URL originUrl = new URL(originUrlStr);
            String host = originUrl.getHost();

            // A URL whose host is already an IP is returned unchanged.
            if (isIP(host))
                return originUrlStr;

            String replacementIP = getIPFromCacheByHostName(host);

            // A cache miss returns null, unlike the two-argument String overload, which returns
            // its input.
            if (replacementIP == null) {
                // 没有拿到缓存
                return null;
            } else {

                // 根据主机名获取到了，才替换
                // only the host, its first occurrence after the scheme, not text in the path or query
                int at = originUrlStr.indexOf(host, originUrl.getProtocol().length());
                return originUrlStr.substring(0, at) + replacementIP + originUrlStr.substring(at + host.length());
            }
        } catch (MalformedURLException e) {
            Log.w("UCDNSHelper", "replaceHostURLToIpURL originUrlStr: " + originUrlStr);
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 将URL中的主机名替换成缓存中对应的IP URL
     *
     * @param originUrl url
     */
    public static URL replaceHostURLToIpURL(URL originUrl) {
        String originUrlStr = originUrl.toString();
        String targetUrlStr = replaceHostURLToIpURL(originUrlStr);

        // 当targetUrlStr为空或者跟originUrlStr一样时，就直接返回originUrl
        if (targetUrlStr == null || originUrlStr.equals(targetUrlStr))
            return originUrl;

        // Reached only when a cached IP changed the string. If the new string is not a valid URL,
        // the original URL is returned instead.
        try {
            return new URL(targetUrlStr);
        } catch (MalformedURLException e) {
            Log.w("UCDNSHelper", " replaceHostURLToIpURL originUrlStr: " + targetUrlStr);
            e.printStackTrace();
        }

        return originUrl;
    }

    /**
     * 将URL中的主机名替换成IP URL
     *
     * @param originUrl     url
     * @param replacementIP 获取到的IP
     */
    public static URL replaceHostURLToIpURL(URL originUrl, String replacementIP) {
        String originUrlStr = originUrl.toString();
        // The String overload never returns null, so there is no null check here before the
        // equality test.
        String targetUrlStr = replaceHostURLToIpURL(originUrlStr, replacementIP);

        // 当targetUrlStr跟originUrlStr一样时，就直接返回originUrl
        if (originUrlStr.equals(targetUrlStr))
            return originUrl;

        try {
            return new URL(targetUrlStr);
        } catch (MalformedURLException e) {
            Log.w("UCDNSHelper", " replaceHostURLToIpURL targetUrlStr: " + targetUrlStr + " replacementIP: "
                    + replacementIP);
            e.printStackTrace();
        }

        return originUrl;
    }

    /**
     * 将URL字符串中的主机名替换成IP URL
     *
     * @param originUrlStr  url字符串
     * @param replacementIP 获取到的IP
     */
    public static String replaceHostURLToIpURL(String originUrlStr, String replacementIP) {
        try {
            // A null IP or a malformed URL returns the input string unchanged.
            if (replacementIP != null) {
                URL originUrl = new URL(originUrlStr);
                String host = originUrl.getHost();

                if (isIP(host)) {
                    return originUrlStr;
                } else {
                    // 将host替换成从UCDNS获取到的IP来请求
                    // only the host, its first occurrence after the scheme, not text in the path or query
                    int at = originUrlStr.indexOf(host, originUrl.getProtocol().length());
                    return originUrlStr.substring(0, at) + replacementIP + originUrlStr.substring(at + host.length());
                }
            }
        } catch (MalformedURLException e) {
            Log.w("UCDNSHelper", " replaceHostURLToIpURL originUrlStr: " + originUrlStr + " replacementIP: "
                    + replacementIP);
            e.printStackTrace();
        }

        return originUrlStr;
    }

    /**
     * 记录DNS统计日志的主机名、结果和原因
     */
    public static void addStat(boolean result, String url, UCDNSLog dnsLog, String reason) {
        // When dnsLog is null nothing is recorded.
        if (dnsLog != null) {
            try {
                URL info = new URL(url);
                String hostName = info.getHost();
                dnsLog.setHostName(hostName);
            } catch (MalformedURLException e) {
                e.printStackTrace();
                // When the URL cannot be parsed, the whole string is stored as the host name, so
                // the log entry still gets a value.
                dnsLog.setHostName(url);
            }
            dnsLog.setResult(result);
            dnsLog.setReason(reason);
        }
    }
}
