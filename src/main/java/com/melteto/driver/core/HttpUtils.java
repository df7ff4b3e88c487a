/*
 * Sends one request per call on a new thread through HttpURLConnection, with parameters only in
 * the URL. The body is parsed with Gson into the callback's result type. The outcome is posted to
 * onSuccess or onFailure on the main looper.
 */
package com.melteto.driver.core;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.melteto.driver.core.exception.HttpException;
import com.melteto.driver.core.http.ResponseInfo;
import com.melteto.driver.core.http.callback.RequestCallBack;
import com.melteto.driver.core.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络请求：后台线程发送，Gson解析，结果回到主线程
 */
public class HttpUtils {

	/**
	 * Used for both connecting and reading, 15 s each.
	 */
	private static final int TIMEOUT = 15 * 1000;

	private Gson gson = new Gson();

	public HttpUtils() {
	}

	public <T> void send(final HttpRequest.HttpMethod method, final String url, final RequestCallBack<T> callBack) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setRequestMethod(method.name());
					conn.setConnectTimeout(TIMEOUT);
					conn.setReadTimeout(TIMEOUT);
					int code = conn.getResponseCode();
					// Any status outside 2xx fails before the body is read, e.g. 404 gives the
					// message "HTTP 404".
					if (code < 200 || code >= 300) {
						postFailure(callBack, new HttpException("HTTP " + code, null));
						return;
					}
					String body = read(conn.getInputStream());
					// Gson returns null for an empty body, and that is reported as a failure
					// instead of being passed on.
					T result = gson.fromJson(body, callBack.getResultType());
					if (result == null) {
						postFailure(callBack, new HttpException("empty response", null));
						return;
					}
					postSuccess(callBack, result);
				} catch (IOException e) {
					// A timeout arrives here as SocketTimeoutException and is kept as the cause,
					// which HttpException.isConnectTimeout checks.
					postFailure(callBack, new HttpException(e.getMessage(), e));
				} catch (JsonParseException e) {
					postFailure(callBack, new HttpException(e.getMessage(), e));
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}).start();
	}

	private <T> void postSuccess(final RequestCallBack<T> callBack, final T result) {
		// A Handler on the main looper lets callbacks touch views whatever thread runs the
		// request.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callBack.onSuccess(new ResponseInfo<T>(result));
			}
		});
	}

	private void postFailure(final RequestCallBack<?> callBack, final HttpException error) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callBack.onFailure(error, error.getMessage());
			}
		});
	}

	// 按UTF-8读取响应内容
	private static String read(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// All bytes are collected before decoding, so a multi-byte UTF-8 character split
			// across reads stays intact.
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
