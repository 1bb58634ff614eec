/*
 * Stand-in for xUtils' HttpUtils (com.lidroid.xutils): not the real library; own code written from
 * this app's callers (config.HttpUtilsFinal): send() only. The request runs on a worker thread
 * through Apache httpclient (DefaultHttpClient, as the app's ApiClient); onSuccess/onFailure
 * arrive on the main thread.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpUtils {

	private static final int TIMEOUT = 15 * 1000;
	private static final ExecutorService POOL = Executors.newFixedThreadPool(3);
	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	/**
	 * POST to url, with the params in the query string; the body text (UTF-8 unless the answer
	 * names another charset) is the result.
	 */
	public void send(String url, RequestParams params, final RequestCallBack<String> callBack) {
		String query = params == null ? "" : URLEncodedUtils.format(params.getQueryStringParams(), "UTF-8");
		final String full = query.length() == 0 ? url : url + (url.indexOf('?') < 0 ? "?" : "&") + query;
		callBack.onStart();
		POOL.execute(new Runnable() {
			public void run() {
				try {
					final String result = execute(new HttpPost(full));
					MAIN.post(new Runnable() {
						public void run() {
							callBack.onSuccess(new ResponseInfo<String>(result));
						}
					});
				} catch (final Exception e) {
					MAIN.post(new Runnable() {
						public void run() {
							callBack.onFailure(e instanceof HttpException ? (HttpException) e : new HttpException(e),
									String.valueOf(e.getMessage()));
						}
					});
				}
			}
		});
	}

	/** Runs the request and returns the body text. */
	private static String execute(HttpUriRequest request) throws Exception {
		DefaultHttpClient client = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(client.getParams(), TIMEOUT);
		HttpConnectionParams.setSoTimeout(client.getParams(), TIMEOUT);
		try {
			HttpResponse response = client.execute(request);
			HttpEntity entity = response.getEntity();
			int status = response.getStatusLine().getStatusCode();
			if (status != HttpStatus.SC_OK) {
				EntityUtils.consumeQuietly(entity);
				throw new HttpException(status + " " + response.getStatusLine().getReasonPhrase());
			}
			return entity == null ? "" : EntityUtils.toString(entity, "UTF-8");
		} finally {
			client.getConnectionManager().shutdown();
		}
	}
}
