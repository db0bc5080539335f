/*
 * Sends one POST to a single UCDNS endpoint for one host name and passes the response body to its
 * listener. The run method is meant to execute on its own thread; UCDNSHelper starts three of
 * these tasks at once and cancels the others after the first answer. Each run ends with exactly
 * one callback: onComplete when a 200 response has a non-empty body, and onError in every other
 * case, including exceptions and cancellation. The request body is the format string filled with
 * the host, an IP, the current network name and the SDK version.
 */
package com.brivovia.apmsdk.common.dns;

import android.text.TextUtils;
import android.util.Log;

import com.brivovia.apmsdk.common.CommonVars;
import com.brivovia.apmsdk.common.net.HttpClientWrapper;
import com.brivovia.apmsdk.common.net.UserAgentUtils;
import com.brivovia.apmsdk.common.utils.APNUtil;
import com.brivovia.apmsdk.common.utils.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;

/**
 * 请求UCDNS信息的异步任务
 */
public class RequestUCDNSAsyncTask implements Runnable {

    private static final String CLASS_NAME = "RequestUCDNSAsyncTask";

    /**
     * UCDNS服务地址
     */
    private String dnsUrl;

    /**
     * 要解析的主机名
     */
    private String url;

    /**
     * 取消标志
     */
    private boolean isCancel = false;

    /**
     * 解析完成监听器
     */
    public interface OnCompleteListener {

        /**
         * 解析完成回调
         */
        public void onComplete(RequestUCDNSAsyncTask task, String url);

        public void onError(RequestUCDNSAsyncTask task);
    }

    private OnCompleteListener listener;

    public void setOnCompleteListener(OnCompleteListener listener) {
        this.listener = listener;
    }

    public RequestUCDNSAsyncTask(String dnsUrl, String url) {
        super();
        this.dnsUrl = dnsUrl;
        this.url = url;
    }

    /**
     * The flag is checked only once, before the request is sent. A request that is already in
     * flight still completes and still fires a callback.
     */
    public void cancel() {
        isCancel = true;
    }

    @Override
    public void run() {
        Log.d(CLASS_NAME, "request to ucdns originUrl: " + dnsUrl);

        HttpEntity httpEntity = null;
        InputStream inputStream = null;

        try {
            HttpPost httpPost = new HttpPost(dnsUrl);

            // An IP earlier marked as unused for this host replaces the default address in the
            // request body. When there is none, the default address is sent.
            String unUsedIp = UCDNSHelper.getUnusedIPFromCacheByHostName(url);

            // 设置UA
            httpPost.addHeader("User-Agent", UserAgentUtils.getUserAgentWithExtra(CommonVars.context));

            // 请求参数
            String data_format = "001`d=%s_%s_600`a=%s`s=8.8.8.8`v=ugpsdk%s";
            String data = String.format(data_format, url, "1.1.1.1", APNUtil.getApnName(CommonVars.context),
                    CommonVars.SDK_VERSION);

            if (!TextUtils.isEmpty(unUsedIp)) {
                data = String.format(data_format, url, unUsedIp.trim(), APNUtil.getApnName(CommonVars.context),
                        CommonVars.SDK_VERSION);
            }

            Log.d(CLASS_NAME, "request to ucdns data: " + data);

            httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded");


            if (!isCancel) {
                StringEntity reqEntity = new StringEntity(data);
                httpPost.setEntity(reqEntity);

                // The shared client from HttpClientWrapper sends the request. Any status other
                // than 200 skips to onError below.
                HttpResponse httpResponse = HttpClientWrapper.getHttpClient().execute(httpPost);
                if (httpResponse != null && httpResponse.getStatusLine().getStatusCode() == 200) {
                    httpEntity = httpResponse.getEntity();
                    inputStream = httpEntity.getContent();

                    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                    int nRead;
                    byte[] data1 = new byte[1024];
                    // Reads the body in blocks of up to 1024 bytes until read returns 0 or -1.
                    // buffer.toString then decodes it with the platform default charset.
                    while ((nRead = inputStream.read(data1)) > 0) {
                        buffer.write(data1, 0, nRead);
                    }

                    String result = buffer.toString();
                    Log.d(CLASS_NAME, "onComplete result: " + result);

                    // An empty body counts as a failure and falls through to onError. The finally
                    // block still closes the stream and the entity on this early return.
                    if (!TextUtils.isEmpty(result)) {
                        if (listener != null) {
                            listener.onComplete(this, result);
                        }
                        // a lookup that answered is not also an error
                        return;
                    }

                }
            }

        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            FileUtil.closeCloseable(inputStream);
            FileUtil.closeHttpEntity(httpEntity);
        }

        // Reached after a non-200 status, an empty body, a cancellation or any caught exception,
        // so the listener always hears from the task once.
        if (listener != null) {
            listener.onError(this);
        }

    }
}
