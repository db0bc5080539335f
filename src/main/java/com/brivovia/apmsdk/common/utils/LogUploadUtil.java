/*
 * Uploads log data as a signed binary POST and reports success only when the server's reply
 * verifies and reads "OK". The String entry point encodes to UTF-8 and delegates. The byte version
 * signs the body with NativeApi.signData under a random sequence number and checks the reply with
 * NativeApi.vaildData under the same number.
 */
package com.brivovia.apmsdk.common.utils;

import com.brivovia.apmsdk.common.CommonVars;
import com.brivovia.apmsdk.common.net.HttpClientWrapper;
import com.brivovia.payment.sdk.NativeApi;

import java.io.IOException;
import java.util.Random;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * @desc: 上传日志文件
 */
public class LogUploadUtil {
	
	/**
	 * post lodTotal to remoteServer
	 * @param url
	 * @param data
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public static boolean postLogToRemoteServerByBatch(String url, String data) throws ClientProtocolException, IOException{
		byte[] logTotal = data.getBytes("UTF-8");
		return postDataToRemoteServer(url, logTotal);
	}
	
	
	/**
	 * post logTotal to remoteServer
	 * @param url
	 * @param data
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public static boolean postDataToRemoteServer(String url, byte[] data) throws ClientProtocolException, IOException {
		boolean ret = false;
		// No network gives false without a request; null or empty data counts as success and sends
		// nothing.
		if(!APNUtil.isNetworkAvailable(CommonVars.context)){
			return ret;
		}
		if (data == null || data.length == 0) {
			return true;
		}
		DefaultHttpClient httpClient = null;
		try {
			HttpPost httpPost = new HttpPost(url);
			//加签
			int seq = 0 + new Random().nextInt(1000 * 10000 + 1);
			byte[] contents = NativeApi.signData(seq, data, 1);
			//error occur!
			if (contents == null) {
				throw new NullPointerException("sign parameter occur error!");
			}
			ByteArrayEntity entity = new ByteArrayEntity(contents);
			entity.setContentType("binary/octet-stream");
			httpPost.setEntity(entity);
			httpClient = HttpClientWrapper.getSimpleHttpClient();
			HttpResponse response = httpClient.execute(httpPost);
			final int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode == 200) {
				String postResult = "";
				// 获取 服务器返回值 解签 
				byte[] resultByte = EntityUtils.toByteArray(response.getEntity());
				byte[] dataByte = null;
				try {
					dataByte = NativeApi.vaildData(seq, resultByte, 1);
				} catch (Throwable t) {}
				// A failed verification, an empty reply, a non-200 status, or any text other than
				// OK in any case ends in false.
				if (dataByte == null || dataByte.length < 1) {
					return ret;
				}
				postResult = new String(dataByte,"UTF-8");
				if (postResult == null) {
					return ret;
				} else if (postResult.equalsIgnoreCase("fail")) {
					return ret;
				} else if ("OK".equalsIgnoreCase(postResult)) {
					return true; 
				}
			}

		} catch (IOException e) {
			// Network failures reach the caller, which then tries HTTP-DNS or drops the cached IP.
			throw e;
		} catch (Throwable e) {
			// Other errors, including the exception thrown for a failed signature, are printed and
			// give false.
			e.printStackTrace();
		}finally{
			if(httpClient != null){
				// The per-call client is shut down on every path, including early returns inside
				// the try.
				httpClient.getConnectionManager().shutdown();
			}
		}
		
		return ret;
	}
	
}
