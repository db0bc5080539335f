package com.brivovia.apmsdk.common.net;

import android.text.TextUtils;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * HTTP clients of the SDK. Both go through the proxy named by the JVM's http.proxyHost/http.proxyPort
 * when it is set.
 */
public class HttpClientWrapper {

	/**
	 * Used for both connect and read, so a read fails after 15 s without data, not after 15 s in
	 * all.
	 */
	private static final int TIMEOUT_MS = 15000;

	private static DefaultHttpClient sHttpClient;

	/** One client shared by all threads (pooled connections); never shut down. */
	public static synchronized HttpClient getHttpClient() {
		// Creation is under the class lock, so concurrent first callers still share one client.
		if (sHttpClient == null) {
			sHttpClient = setUp(new DefaultHttpClient(new PoolingClientConnectionManager()));
		}
		return sHttpClient;
	}

	/** A new client on every call: the caller shuts its connection manager down. */
	public static DefaultHttpClient getSimpleHttpClient() {
		return setUp(new DefaultHttpClient());
	}

	private static DefaultHttpClient setUp(DefaultHttpClient client) {
		HttpParams params = client.getParams();
		HttpConnectionParams.setConnectionTimeout(params, TIMEOUT_MS);
		HttpConnectionParams.setSoTimeout(params, TIMEOUT_MS);
		String proxyHost = System.getProperty("http.proxyHost");
		// With no proxy host set, the client connects directly.
		if (!TextUtils.isEmpty(proxyHost)) {
			// Port 80 when only the host is set; a non-numeric port throws NumberFormatException.
			int proxyPort = Integer.parseInt(System.getProperty("http.proxyPort", "80"));
			params.setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost(proxyHost, proxyPort));
		}
		return client;
	}
}
