/*
 * Sends HTTP requests on a shared thread pool and hands results back through callbacks posted to a
 * static Handler. getGeneralJson builds a DES timestamp token and attaches it, with device
 * headers, to a form-encoded POST sent by httpPost. It then reports the body text.
 * getGeneralJsonFromJSP encrypts one value into the query string of a GET and reports the body
 * parsed as JSON. In both, a null or empty result becomes onFail, so callers cannot tell a network
 * error from a non-200 reply.
 */
package com.elvifen.eduapp.utils;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiClient2 {
	private static final String CLIENT_TYPE = "1";// android版本
	private static final String USER_GUEST = "0";// 当前是未登录的客人身份
	private static final int TIMEOUT_SOCKET = 30 * 1000;//连接超时时间
	/**
	 * Created when the class initializes, so it posts to the looper of whichever thread first
	 * loads ApiClient2, and every callback runs there.
	 */
	private static Handler handler = new Handler();

	/**
	 * 获取HttpCleint
	 */
	private static HttpClient getHttpCleint() {
		HttpClient httpCleint = new DefaultHttpClient();
		HttpParams httpParams = httpCleint.getParams();
		// Connect and read timeouts are both 30 seconds. Each call gets a fresh client, which
		// httpPost shuts down afterwards.
		HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT_SOCKET);//将该参数应用于httpCleint
		HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_SOCKET);
		HttpConnectionParams.setSocketBufferSize(httpParams, 20 * 1024);
		return httpCleint;
	}

	/**
	 * 加密 返回 clientctime timestampKey两个值
	 */
	private static Map<String, String> getTimestampModel() {
		Map<String, String> map = null;
		try {
			map = new HashMap<String, String>();
			// 当前系统时间戳
			String timestamp = String.valueOf(System.currentTimeMillis());
			// 截取时间戳的后8位
			String timestampKey = timestamp.substring(timestamp.length() - 8,
					timestamp.length());
			// 用截取的后8位作为密钥加密时间戳
			String clientctime = DES.encryptDES(timestamp, timestampKey);
			// The key is appended in clear after the ciphertext. For example, "1234567890123"
			// gives key "67890123", and clientctime becomes DES(timestamp, "67890123") +
			// "67890123". The key is also returned separately so getHttpPost can encrypt the
			// device id with it.
			clientctime = clientctime + timestampKey;
			map.put("clientctime", clientctime);
			map.put("timestampKey", timestampKey);
		} catch (Exception ex) {
			ex.printStackTrace();
			// Any failure yields null rather than a partly filled map.
			map = null;
		}
		return map;
	}

	/**
	 * HttpPost加入Header
	 * 
	 * @param isUser
	 *            USER_GUEST(未登录)
	 */
	private static HttpPost getHttpPost(Context context,
			Map<String, String> timestampModel, String url, String isUser) {
		HttpPost request = null;
		try {
			DeviceUuidFactory uuidFactory = new DeviceUuidFactory(context);
			String clientctime = timestampModel.get("clientctime");
			String timestampKey = timestampModel.get("timestampKey");
			String device_uuid = uuidFactory.getDeviceUuid().toString();

			request = new HttpPost(url);
			request.addHeader("clientctime", clientctime);
			request.addHeader("clienttype", CLIENT_TYPE);
			request.addHeader("isuser", isUser);
			// The device id is encrypted with the same 8-digit key as the timestamp, tying both
			// headers to one request time.
			request.addHeader("clienthm", DES.encryptDES(device_uuid,
					timestampKey));
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception, including a null timestampModel, returns null instead of a half-built
			// request.
			request = null;
		}
		return request;
	}

	/**
	 * 普通的HTTP的POST提交
	 */
	public static String httpPost(Context context,
			Map<String, String> timestampModel, String url,
			Map<String, String> params, DataProcessListener processListener) {
		String result = null;
		String statusCode1 = null;
		HttpClient httpClient = getHttpCleint();// 获取httpCleint
		HttpPost httpPost = getHttpPost(context, timestampModel, url,
				USER_GUEST);// 将httpPost增加header

		List<NameValuePair> paramPairs = new ArrayList<NameValuePair>();// post时的参数对
		// Null or empty params produce an empty form body, not an error.
		if (params != null && !params.isEmpty()) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				paramPairs.add(new BasicNameValuePair(entry.getKey(), entry
						.getValue()));
			}
		}

		try {
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(paramPairs,
					"utf-8");
			httpPost.setEntity(entity);
			HttpResponse httpResponse = httpClient.execute(httpPost);// 执行
			int statusCode = httpResponse.getStatusLine().getStatusCode();// 返回码
			// Returns the body text on 200, or null when the reply has no entity.
			if (statusCode == 200) {
				HttpEntity resEntity = httpResponse.getEntity();
				if (resEntity != null) {
					result = EntityUtils.toString(resEntity);
					Log.i("GOOD", "statusCode=" + statusCode + "result="
							+ result);
				}
				return result;
			} else {
				HttpEntity entity1 = httpResponse.getEntity();
				if (entity1 != null) {
					result = EntityUtils.toString(entity1);
					Log.i("GOOD", "statusCode=" + statusCode + "result="
							+ result);
				}
				statusCode1 = statusCode + "";
				// Any non-200 status returns null. The body is read only for logging.
				return null;

			}
		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}

		// Reached only after an IOException. statusCode1 is still null here, so the caller sees
		// null as for any other failure.
		return statusCode1;
	}

	/**
	 * 普通的HTTP的POST提交,参数在params
	 */
	public static void getGeneralJson(final Context context,
			final String url, final Map<String, String> params,
			final ApiCallback2 apiCallback) {
		try {
			/*
			 * 将数据获取流程置入线程池中开启线程进行数据获取、解析
			 */
			Runnable runnable = new Runnable() {

				@Override
				public void run() {
					Map<String, String> timestampModel = getTimestampModel();// 获取加密后的时间戳
					String string = httpPost(context, timestampModel, url,
							params, null);
					// 当前runnable为线程池(扩展：多线程)中的线程，处理ui需借用handler至ui线程中
					handler.post(new Runnable() {

						@Override
						public void run() {
							// A null or empty body, which covers non-200 replies and I/O errors,
							// goes to onFail.
							if (!StringUtils.isNull(string)) {
								apiCallback.onSuccess(string);
							} else {
								apiCallback.onFail();
							}

						}
					});
				}
			};
			ThreadManager.getPool().execute(runnable);

		} catch (OutOfMemoryError e) {
			UIHelper.showTip(context, e.toString());
		} catch (Exception e) {
			UIHelper.showTip(context, e.toString());
		}
	}

	/***
	 * 通过HTTPURLCONNECTION访问jsp等返回json数据,参数在url里
	 * @param context 
	 * @param url  请求地址
	 * @param value  请求参数
	 * @param apiCallback  返回结果回调函数
	 */
	
	public static void getGeneralJsonFromJSP(final Context context,
			final String url, final String value,
			final ApiCallback apiCallback) {
		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				String r = "";
				byte[] bytes;
				try {
					
					URL urls;
					
					String p=DES.encryptDES(value, "");
					urls = new URL(url+"?p="+p);
					HttpURLConnection conn = (HttpURLConnection) urls
							.openConnection();
					// Only a 5-second connect timeout is set. A non-200 status skips reading and
					// leaves r empty.
					conn.setConnectTimeout(5000);
					conn.setRequestMethod("GET");
					// 读取到流
					if (conn.getResponseCode() == 200) {
						InputStream in = conn.getInputStream();
						ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
						try {
							byte[] buffer = new byte[1024];
							int length = 0;
							// 将数据流转换为byteArrayOutputStream
							while ((length = in.read(buffer)) != -1) {
								byteArrayOutputStream.write(buffer, 0, length);
							}
						} finally {
							// The finally also disconnects when a read fails partway. Since r is
							// assigned only after the loop, nothing partial is kept.
							in.close();
							conn.disconnect();
						}
						bytes = byteArrayOutputStream.toByteArray();
						 r = new String(bytes, "UTF-8");
					}
				} catch (MalformedURLException e1) {
					e1.printStackTrace();
					Logger.d(e1);
				} catch (IOException e) {
					e.printStackTrace();
					Logger.d(e);
				} catch (Exception e) {
					e.printStackTrace();
					Logger.d(e);
				}
				// Every exception path leaves r empty, so the callback below reports onFail.
				final String result=r;
				handler.post(new Runnable() {

					@Override
					public void run() {
						if (!StringUtils.isNull(result)) {
							try {
								// A body that is not a JSON object goes to onFail. This method
								// only calls onSuccessToJson or onFail, never onSuccess.
								JSONObject obj = new JSONObject(result);
								Log.d("jw", "**=" + obj);
								apiCallback.onSuccessToJson(obj);
							} catch (JSONException e) {
								Logger.d(e);
								apiCallback.onFail();
							}

						} else {
							apiCallback.onFail();
						}
					}
				});
			}
		};
		ThreadManager.getPool().execute(runnable);
	}
}
