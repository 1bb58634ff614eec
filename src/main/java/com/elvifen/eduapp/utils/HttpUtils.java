/*
 * Opens plain HTTP GET connections with fixed timeouts and returns the response body stream; at
 * the public entry point, any non-200 status or I/O error becomes null.
 */
package com.elvifen.eduapp.utils;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 简单的 HTTP GET 下载（语音、附件）。
 */
public class HttpUtils {

	/**
	 * 打开 GET 连接；响应码不是 200 时抛 IOException。
	 */
	static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// The timeouts are 10 s to connect and 20 s between reads; exceeding either throws a
		// SocketTimeoutException, which getHttpStream turns into null.
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(20000);
		// getResponseCode sends the request. Any status other than 200, including other 2xx codes,
		// is treated as a failure.
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			conn.disconnect();
			throw new IOException("HTTP " + conn.getResponseCode() + " " + url);
		}
		return conn;
	}

	/**
	 * 取得 url 的输入流，失败返回 null。
	 */
	public static InputStream getHttpStream(String url) {
		try {
			return open(url).getInputStream();
		} catch (IOException e) {
			Log.w("jw", "getHttpStream " + url + " " + e);
			return null;
		}
	}
}
