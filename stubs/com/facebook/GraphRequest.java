// Stand-in for the sign-in/social service's graph request: executeAsync GETs
// <baseUrl><path>?access_token=... on a daemon thread and completes on the main thread.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class GraphRequest {
	/** The graph base URL: a setting (system property graph.base.url); tests point it at their own server. */
	public static volatile String baseUrl = System.getProperty("graph.base.url", "http://127.0.0.1:18089");

	public interface Callback {
		void onCompleted(GraphResponse response);
	}

	private final AccessToken accessToken;
	private final String graphPath;
	private final HttpMethod httpMethod;
	private final Callback callback;

	/** parameters: the callers pass none, so none are sent. */
	public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		// The parameters Bundle is dropped here, whereas the public GraphRequest sends its entries
		// with the request.
		this.accessToken = accessToken;
		this.graphPath = graphPath;
		this.httpMethod = httpMethod;
		this.callback = callback;
	}

	/**
	 * Returns nothing, where the public executeAsync returns a GraphRequestAsyncTask.
	 */
	public void executeAsync() {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				final GraphResponse response = execute();
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						callback.onCompleted(response);
					}
				});
			}
		}, "graph-request");
		t.setDaemon(true);
		t.start();
	}

	private GraphResponse execute() {
		HttpURLConnection conn = null;
		try {
			String url = baseUrl + graphPath;
			if (accessToken != null) {
				url += "?access_token=" + URLEncoder.encode(accessToken.getToken(), "UTF-8");
			}
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod(httpMethod.name());
			int status = conn.getResponseCode();
			boolean ok = status / 100 == 2;
			String body = read(ok ? conn.getInputStream() : conn.getErrorStream());
			return new GraphResponse(body, ok ? null : new FacebookRequestError(status, body));
		} catch (IOException e) {
			return new GraphResponse(null, new FacebookRequestError(-1, e.toString()));
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static String read(InputStream in) throws IOException {
		if (in == null) {
			return "";
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) != -1; ) {
				out.write(buf, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
