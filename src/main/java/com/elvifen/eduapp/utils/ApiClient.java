/*
 * Sends form-encoded and multipart POST requests, plus one GET, to the app's backends and delivers
 * the replies as parsed JSON through ApiCallback. Most public methods work the same way inside a
 * Runnable on ThreadManager's pool. They make a timestamp model whose last eight clock digits
 * become the per-request key, and fill blank entries of the caller's params map from the
 * ELVIFEN_NEWAPP_SP preferences. They then run selected values through DES.encryptDES with that
 * key and send through httpPost, httpPostfj or httpPostSchool. Those senders take headers from
 * getHttpPost or getHttpPostSchool and a fresh client from getHttpCleint, which they shut down
 * afterwards. A null or unparsable reply leads to onFail.
 */
package com.elvifen.eduapp.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import com.elvifen.eduapp.config.Urls;
import com.elvifen.eduapp.models.NewsList;
import com.elvifen.eduapp.models.NewsTypes;
import com.elvifen.eduapp.models.OfficeNews;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiClient {

	/**
	 * Fixed key for the p query value in getGeneralJsonFromJSP; every other DES.encryptDES call in
	 * this class uses the per-request timestamp key instead.
	 */
	private static final String NEW_KEY = "wx150119";
	/**
	 * Used for both the connect timeout and the socket read timeout: 1000 * 10 = 10000 ms, so each
	 * stage may wait up to 10 seconds.
	 */
	private static final int TIMEOUT_SOCKET = 1000 * 10;

	// 1: android
	private final static String CLIENT_TYPE = "1";
	/**
	 * Sent as the isuser header; every request sender in this class passes this constant, so
	 * isuser has the same value on all requests.
	 */
	private final static String USER_GUEST = "0";

	/**
	 * Created with the no-argument constructor, so it binds to the Looper of whichever thread
	 * first initialises this class, and that thread must have a Looper. Runnables posted here, and
	 * so most apiCallback calls, run on that thread.
	 */
	private static Handler handler = new Handler();

	/**
	 * Builds a new client on every call, with 10-second connect and read timeouts and a 20480-byte
	 * socket buffer. Each sender shuts its own client's connection manager down in finally, so no
	 * client is shared between requests.
	 */
	private static HttpClient getHttpCleint() {
		HttpClient httpClient = new DefaultHttpClient();
		HttpParams httpParams = httpClient.getParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT_SOCKET);
		HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_SOCKET);
		HttpConnectionParams.setSocketBufferSize(httpParams, 20480);
		return httpClient;
	}

	/**
	 * 时间戳
	 */
	private static Map<String, String> getTimestampModel() {
		// Builds the per-request timing data: the millisecond clock as text, its last eight
		// characters as timestampKey, and clientctime as encryptDES(clock, key) with the key
		// appended. For a clock string of 1234567890123 the key is 67890123, and clientctime ends
		// in 67890123. Any exception returns null instead of a map, and every caller reads
		// timestampKey from the result straight away.
		Map<String, String> timestampModel = null;
		try {
			timestampModel = new HashMap<String, String>();
			String strTime = String.valueOf(System.currentTimeMillis());
			// The millisecond clock string is far longer than eight digits, so this keeps the
			// final eight, the part that changes fastest between requests.
			String strTK = strTime.substring(strTime.length() - 8,
					strTime.length());
			String clientctime = DES.encryptDES(strTime, strTK);
			// The key goes after the encrypted text as it is, so the last eight characters of the
			// clientctime header are always the key.
			clientctime += strTK;
			timestampModel.put("clientctime", clientctime);
			timestampModel.put("timestampKey", strTK);
		} catch (Exception e) {
			e.printStackTrace();
			timestampModel = null;
		}

		return timestampModel;
	}

	/**
	 * Creates the POST with four headers. clientctime comes from the timestamp model, clienttype
	 * is CLIENT_TYPE, and isuser is the given flag. clienthm is the device UUID from
	 * DeviceUuidFactory run through DES.encryptDES with the same timestampKey, so this header and
	 * every encrypted parameter of one request share one key. Any exception, including one from a
	 * null timestampModel, returns null rather than a partly built request.
	 */
	private static HttpPost getHttpPost(Context context,
			Map<String, String> timestampModel, String url, String isuser) {

		HttpPost httpRequest = null;
		try {

			DeviceUuidFactory deviceUuidFactory = new DeviceUuidFactory(context);

			String clientctime = timestampModel.get("clientctime");
			String timestampKey = timestampModel.get("timestampKey");
			String hmUUID = deviceUuidFactory.getDeviceUuid().toString();

			httpRequest = new HttpPost(url);

			httpRequest.addHeader("clientctime", clientctime);
			httpRequest.addHeader("clienttype", CLIENT_TYPE);
			httpRequest.addHeader("isuser", isuser);
			httpRequest.addHeader("clienthm",
					DES.encryptDES(hmUUID, timestampKey));

		} catch (Exception e) {
			e.printStackTrace();
			httpRequest = null;
		}
		return httpRequest;
	}

	/**
	 * 请求数据
	 * 
	 * @param context
	 * @param timestampModel
	 * @param url
	 * @param params
	 * @param files
	 * @param dataProcessListener
	 * @return
	 */
	public static String httpPostfj(Context context,
			Map<String, String> timestampModel, String url,
			Map<String, String> params, List<FileModel> files,
			DataProcessListener dataProcessListener) {
		// Sends params as UTF-8 text parts and files as file parts in one multipart body, and
		// returns the response body on HTTP 200. Any other status, a 200 with no entity, or a
		// protocol or I/O failure returns null, and the error body is only logged. Unlike the
		// other multipart senders, it also copies the userid entry into a header. Because callers
		// encrypt params before calling, that header carries the encrypted value.
		String result = null;

		final HttpClient httpclient = getHttpCleint();
		HttpPost mHttpPost = getHttpPost(context, timestampModel, url, USER_GUEST);

		CountMultipartEntity multipartEntity = new CountMultipartEntity(dataProcessListener);
		if (params != null) {
			Set<String> keys = params.keySet();
			for (String key : keys) {
				String value = params.get(key);
				// Only the exact key userid becomes a header; its value is still added as a body
				// part below like every other entry.
				if ("userid".equals(key)) {
					mHttpPost.addHeader(key, value);
				}
				Log.i("TAG", "key=" + key);
				Log.i("TAG", "value=" + value);
				try {
					// If StringBody throws for one entry, that key is left out of the body with a
					// stack trace and the loop continues with the rest.
					multipartEntity.addPart(key, new StringBody(value, Charset.forName(HTTP.UTF_8)));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
		if (files != null) {
			for (FileModel fileModel : files) {
				// Each FileModel supplies both the part name and the File; two models with the
				// same name produce two parts under that name.
				multipartEntity.addPart(fileModel.getName(), new FileBody(fileModel.getFile()));
			}
		}
		mHttpPost.setEntity(multipartEntity);

		try {
			Log.i("jw", "params=" + params);
			// execute blocks until a response arrives or a 10-second timeout fires, so this must
			// run off the main thread. Both callers in this class reach it from a pool runnable.
			final HttpResponse response = httpclient.execute(mHttpPost);
			final int statusCode = response.getStatusLine().getStatusCode();
			// Only 200 counts as success; a 201 or 204 reply also gives null.
			if (statusCode == HttpStatus.SC_OK) {
				final HttpEntity entity = response.getEntity();
				if (entity != null) {
					// EntityUtils.toString reads the whole body into memory. It decodes with the
					// charset named in the response's Content-Type, or ISO-8859-1 when none is
					// given.
					result = EntityUtils.toString(entity);
					Log.i("GOOD", "statusCode=" + statusCode + "result=" + result);
				}
			} else {
				final HttpEntity entity = response.getEntity();
				if (entity != null) {
					String error = EntityUtils.toString(entity);
					Log.i("GOOD", "statusCode=" + statusCode + "result=" + error);
				}
			}
		} catch (final ClientProtocolException e3) {
			e3.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Runs after success and failure alike and closes this call's own client. By then the
			// body has already been copied into a String, so shutting down loses nothing.
			httpclient.getConnectionManager().shutdown();
		}
		return result;
	}

	/**
	 * 请求数据
	 * 
	 * @param context
	 * @param timestampModel
	 * @param url
	 * @param params
	 * @param files
	 * @return
	 */
	public static String httpPost(Context context,
			Map<String, String> timestampModel, String url,
			Map<String, String> params, List<FileModel> files,
			DataProcessListener dataProcessListener) {

		// Builds the same multipart request as httpPostfj but makes no userid header, and logs
		// only the parameter key set. It returns the body on HTTP 200 and null for any other
		// status or failure. newInfo calls it with no files and no listener, so the body holds
		// text parts only. The files overload of getSchoolGeneralJson also sends through here, so
		// its request gets only the four getHttpPost headers.
		String result = null;

		final HttpClient httpclient = getHttpCleint();
		HttpPost mHttpPost = getHttpPost(context, timestampModel, url,
				USER_GUEST);

		CountMultipartEntity multipartEntity = new CountMultipartEntity(dataProcessListener);
		if (params != null) {
			for (Entry<String, String> entry : params.entrySet()) {
				try {
					multipartEntity.addPart(entry.getKey(), new StringBody(entry.getValue(), Charset.forName(HTTP.UTF_8)));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
		if (files != null) {
			for (FileModel fileModel : files) {
				multipartEntity.addPart(fileModel.getName(), new FileBody(fileModel.getFile()));
			}
		}
		mHttpPost.setEntity(multipartEntity);

			try {
				// Logs only the key set, or null when no map was given, so parameter values never
				// reach the log from this method.
				Log.i("jw", "params=" + (params == null ? null : params.keySet()));
				final HttpResponse response = httpclient.execute(mHttpPost);
				final int statusCode = response.getStatusLine().getStatusCode();
				if (statusCode == HttpStatus.SC_OK) {
					final HttpEntity entity = response.getEntity();

					if (entity != null) {

						result = EntityUtils.toString(entity);
						Log.i("GOOD", "statusCode=" + statusCode + "result="
								+ result);
					}
				} else {
					final HttpEntity entity = response.getEntity();

					if (entity != null) {

						String error = EntityUtils.toString(entity);
						Log.i("GOOD", "statusCode=" + statusCode + "result="
								+ error);
					}
				}
			} catch (final ClientProtocolException e3) {
				e3.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				httpclient.getConnectionManager().shutdown();
			}

		return result;

	}

	/**
	 * 请求数据
	 * 
	 * @param context
	 * @param timestampModel
	 * @param url
	 * @param params
	 * @return
	 */
	public static String httpPost(Context context,
			Map<String, String> timestampModel, String url,
			Map<String, String> params, DataProcessListener dataProcessListener) {

		// Sends params as a UTF-8 application/x-www-form-urlencoded body; a null or empty map
		// sends an empty form. On HTTP 200 it returns the body, or null when there is none.
		// Protocol or I/O failures return null. Callers reach it with five arguments whose last is
		// null; that null matches the DataProcessListener parameter, which is the only
		// five-argument httpPost.
		String result = null;

		final HttpClient httpclient = getHttpCleint();
		HttpPost mHttpPost = getHttpPost(context, timestampModel, url,
				USER_GUEST);
		List<NameValuePair> p = new ArrayList<NameValuePair>();
		if (params != null && !params.isEmpty()) {
			for (Entry<String, String> entry : params.entrySet()) {
				p.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
			}

		}

		try {

			// Built inside the try because this constructor declares UnsupportedEncodingException,
			// which is an IOException and so is handled by the catch below.
			UrlEncodedFormEntity mulEntity = new UrlEncodedFormEntity(p,
					"utf-8");
			mHttpPost.setEntity(mulEntity);

			final HttpResponse response = httpclient.execute(mHttpPost);
			final int statusCode = response.getStatusLine().getStatusCode();

			if (statusCode == HttpStatus.SC_OK) {
				final HttpEntity entity = response.getEntity();

				if (entity != null) {

					result = EntityUtils.toString(entity);
				}
			} else {
				final HttpEntity entity = response.getEntity();

				if (entity != null) {

					// Reading the error body consumes it; its text is thrown away.
					EntityUtils.toString(entity);
				}
				// A non-200 status comes back as its digits, e.g. 500 becomes "500". Callers then
				// fail to build a JSONObject from "500", which throws JSONException and ends in
				// onFail.
				result = "" + statusCode;
			}

		} catch (final ClientProtocolException e3) {
			e3.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			httpclient.getConnectionManager().shutdown();
		}

		return result;

	}

	/**
	 * Encrypts only a newsid entry with the timestamp key and adds no preference defaults. It
	 * sends through the six-argument multipart httpPost to Urls.API_URL with no files and wraps a
	 * parseable reply in NewsTypes. Unlike the other callback methods here, it calls apiCallback
	 * straight from the pool thread instead of posting through handler, so its callbacks run off
	 * the main thread and must not touch views directly.
	 */
	public static void newInfo(final Context context,
			final Map<String, String> params, final ApiCallback apiCallback) {

		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				// One timestamp model serves both the headers and the parameter encryption; a
				// second call could give a different key whenever the clock's last eight digits
				// have moved on.
				Map<String, String> timestampModel = getTimestampModel();
				String key = timestampModel.get("timestampKey");
				// put here only replaces the value of a key already in the map, so no key is added
				// while the key set is being walked. The caller's map keeps the encrypted value
				// afterwards; passing the same map again would encrypt that value a second time.
				for (String k : params.keySet()) {

					try {
						if ("newsid".equals(k)) {
							String newsid = DES.encryptDES(params.get(k),
									new String(key));
							params.put(k, newsid);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}

				}

				// Six arguments select the multipart httpPost; with null files only text parts are
				// sent, and a non-200 reply gives null and so onFail.
				final String result = httpPost(context, timestampModel,
						Urls.API_URL, params, null, null);

				if (!StringUtils.isNull(result)) {

					try {
						JSONObject json = new JSONObject(result);
						NewsTypes schoolColumns = new NewsTypes(json);
						apiCallback.onSuccess(schoolColumns);
					} catch (JSONException e) {
						e.printStackTrace();
						apiCallback.onFail();
					}
				} else {
					apiCallback.onFail();
				}
			}
		};

		// execute returns at once, so newInfo returns before the request is sent and the outcome
		// arrives later through apiCallback.
		ThreadManager.getPool().execute(runnable);

	}

	/**
	 * Encrypts every entry whose key starts with des_ and leaves the rest as given. For example,
	 * des_typeid is encrypted but still sent under the name des_typeid. It adds no preference
	 * defaults, so the caller supplies every field. It posts form-encoded to Urls.API_URL and
	 * delivers a NewsTypes through handler.
	 */
	public static void getNewType(final Context context,
			final Map<String, String> params, final ApiCallback apiCallback) {

		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				Map<String, String> timestampModel = getTimestampModel();
				String key = timestampModel.get("timestampKey");
				for (String k : params.keySet()) {

					try {
						if (k.startsWith("des_")) {
							String value = DES.encryptDES(params.get(k),
									new String(key));
							params.put(k, value);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}

				}

				// With five arguments the trailing null matches the DataProcessListener parameter,
				// so this reaches the form-encoded httpPost rather than the multipart one.
				final String result = httpPost(context, timestampModel,
						Urls.API_URL, params, null);

				// Parsing and the callback run on the handler's thread; result is final so the
				// posted Runnable can capture it.
				handler.post(new Runnable() {

					@Override
					public void run() {
						if (!StringUtils.isNull(result)) {

							try {
								JSONObject json = new JSONObject(result);
								NewsTypes schoolColumns = new NewsTypes(json);
								apiCallback.onSuccess(schoolColumns);
							} catch (JSONException e) {
								e.printStackTrace();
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

	/**
	 * Fills missing request fields from the ELVIFEN_NEWAPP_SP preferences and encrypts the
	 * identity fields. It sends them as multipart text parts to Urls.API_URL and delivers a
	 * NewsList through handler. The params map must be mutable, because every step writes into it.
	 */
	public static void getNewsList(final Context context,
			final Map<String, String> params, final ApiCallback apiCallback) {

		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				Map<String, String> timestampModel = getTimestampModel();
				String key = timestampModel.get("timestampKey");

				SharedPreferences settings = context.getSharedPreferences(
						"ELVIFEN_NEWAPP_SP", Context.MODE_PRIVATE);

				// currentyear, currentsemester, userid, loginname and deptname are filled only
				// when the caller left them blank, so a caller's value wins. username, unitid and
				// unitname below are always replaced.
				if (StringUtils.isNull(params.get("currentyear"))) {
					params.put("currentyear",
							settings.getString("currentyear", ""));
				}

				if (StringUtils.isNull(params.get("currentsemester"))) {
					params.put(
							"currentsemester",
							settings.getString("currentsemester",
									""));
				}

				if (StringUtils.isNull(params.get("userid"))) {
					params.put(
							"userid",
							settings.getString(
									"", ""));
				}

				if (StringUtils.isNull(params.get("loginname"))) {
					params.put("loginname", settings.getString(
							"USER_LOGINNAME", ""));
				}

				// Written unconditionally, so any username, unitid or unitname from the caller is
				// discarded and the stored values are sent.
				params.put(
						"username",
						settings.getString("NAME",
								""));
				params.put("unitid",
						settings.getString("UNITID", ""));
				params.put("unitname",
						settings.getString("UNITNAME", ""));

				if (StringUtils.isNull(params.get("deptname"))) {
					params.put("deptname",
							settings.getString("DEFAULT_KS_NAME",
									""));
				}

				// Runs after the defaults so that the stored unitid and userid are encrypted too.
				// Only unitid, userid, password and oldpassword are encrypted, each with the
				// timestampKey that ends the clientctime header. A value whose encryption throws
				// is sent as plain text.
				for (String k : params.keySet()) {

					try {
						if ("unitid".equals(k) || "userid".equals(k)
								|| "password".equals(k)
								|| "oldpassword".equals(k)) {
							String value = DES.encryptDES(params.get(k),
									new String(key));

							params.put(k, value);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}

				}

				// Six arguments select the multipart httpPost with no files; a non-200 reply gives
				// null and therefore onFail.
				final String result = httpPost(context, timestampModel,
						Urls.API_URL, params, null, null);

				handler.post(new Runnable() {

					@Override
					public void run() {
						if (!StringUtils.isNull(result)) {

							try {
								JSONObject json = new JSONObject(result);
								NewsList schoolNewsList = new NewsList(json);
								apiCallback.onSuccess(schoolNewsList);
							} catch (JSONException e) {
								e.printStackTrace();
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

	/**
	 * 综合
	 * 
	 * @param context
	 * @param params
	 * @param apiCallback
	 */
	public static void getGeneralJsonTest(final Context context,
			final Map<String, String> params, final ApiCallback apiCallback) {

		// Follows the same steps as getGeneralJson but sends to Urls.API_URL_WX instead of
		// Urls.API_URL, and hands the JSONObject to onSuccessToJson. The surrounding try covers
		// only building and submitting the runnable on the caller's thread. An exception inside
		// run is thrown on a pool thread and is not caught here.
		try {
			Runnable runnable = new Runnable() {

				@Override
				public void run() {
					Map<String, String> timestampModel = getTimestampModel();
					String key = timestampModel.get("timestampKey");

					SharedPreferences settings = context
							.getSharedPreferences("ELVIFEN_NEWAPP_SP",
									Context.MODE_PRIVATE);

					if (StringUtils.isNull(params.get("currentyear"))) {
						params.put("currentyear", settings.getString(
								"currentyear", ""));
					}

					if (StringUtils.isNull(params.get("currentsemester"))) {
						params.put("currentsemester", settings.getString(
								"currentsemester", ""));
					}

					if (StringUtils.isNull(params.get("userid"))) {
							params.put(
									"userid",
									settings.getString(
											"",
											""));
					}

					if (StringUtils.isNull(params.get("loginname"))) {
						params.put("loginname", settings.getString(
								"USER_LOGINNAME", ""));
					}

					params.put("username", settings.getString(
							"NAME", ""));
					params.put(
							"unitid",
							settings.getString("UNITID", ""));
					params.put("unitname", settings.getString(
							"UNITNAME", ""));

					if (StringUtils.isNull(params.get("deptname"))) {
						params.put("deptname", settings.getString(
								"DEFAULT_KS_NAME", ""));
					}

					// deptid is filled only when blank. Like deptname, it is not in the encryption
					// list, so it is sent as stored.
					if (StringUtils.isNull(params.get("deptid"))) {
						params.put("deptid",
								settings.getString("DEFAULT_KS_ID", ""));
					}

					for (String k : params.keySet()) {

						try {
							if ("unitid".equals(k) || "userid".equals(k)
									|| "password".equals(k)
									|| "oldpassword".equals(k)) {
								String value = DES.encryptDES(params.get(k),
										new String(key));

								params.put(k, value);
							}

						} catch (Exception e) {
							e.printStackTrace();
						}

					}

					// Form-encoded overload: a non-200 reply comes back as status digits, which
					// fail JSON parsing and end in onFail.
					final String result = httpPost(context, timestampModel,
							Urls.API_URL_WX, params, null);

					handler.post(new Runnable() {

						@Override
						public void run() {
							if (!StringUtils.isNull(result)) {
								try {
									JSONObject json = new JSONObject(result);

									apiCallback.onSuccessToJson(json);
								} catch (JSONException e) {
									e.printStackTrace();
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
		} catch (OutOfMemoryError e) {
			// Reached only if creating or submitting the runnable fails on the calling thread. The
			// error text is shown through UIHelper and apiCallback is never called.
			UIHelper.showTip(context, e.toString());
		} catch (Exception e) {
			UIHelper.showTip(context, e.toString());
		}
	}

	/**
	 * 综合
	 * 
	 * @param context
	 * @param params
	 * @param apiCallback
	 */
	public static void getGeneralJson(final Context context,
			final Map<String, String> params, final ApiCallback apiCallback) {

		// Fills blank currentyear, currentsemester, userid, loginname, deptname and deptid from
		// preferences, and always overwrites username, unitid and unitname. It encrypts the four
		// identity keys and posts form-encoded to Urls.API_URL. A reply that parses as a JSON
		// object goes to onSuccessToJson through handler; a null result or text that is not a JSON
		// object goes to onFail.
		try {
			Runnable runnable = new Runnable() {

				@Override
				public void run() {
					Map<String, String> timestampModel = getTimestampModel();
					String key = timestampModel.get("timestampKey");

					SharedPreferences settings = context
							.getSharedPreferences("ELVIFEN_NEWAPP_SP",
									Context.MODE_PRIVATE);

					if (StringUtils.isNull(params.get("currentyear"))) {
						params.put("currentyear", settings.getString(
								"currentyear", ""));
					}

					if (StringUtils.isNull(params.get("currentsemester"))) {
						params.put("currentsemester", settings.getString(
								"currentsemester", ""));
					}

					if (StringUtils.isNull(params.get("userid"))) {
							params.put(
									"userid",
									settings.getString(
											"",
											""));
					}

					if (StringUtils.isNull(params.get("loginname"))) {
						params.put("loginname", settings.getString(
								"USER_LOGINNAME", ""));
					}

					params.put("username", settings.getString(
							"NAME", ""));
					params.put(
							"unitid",
							settings.getString("UNITID", ""));
					params.put("unitname", settings.getString(
							"UNITNAME", ""));

					if (StringUtils.isNull(params.get("deptname"))) {
						params.put("deptname", settings.getString(
								"DEFAULT_KS_NAME", ""));
					}

					if (StringUtils.isNull(params.get("deptid"))) {
						params.put("deptid",
								settings.getString("DEFAULT_KS_ID", ""));
					}

					for (String k : params.keySet()) {

						try {
							if ("unitid".equals(k) || "userid".equals(k)
									|| "password".equals(k)
									|| "oldpassword".equals(k)) {
								String value = DES.encryptDES(params.get(k),
										new String(key));

								params.put(k, value);
							}

						} catch (Exception e) {
							e.printStackTrace();
						}

					}

					final String result = httpPost(context, timestampModel,
							Urls.API_URL, params, null);

					handler.post(new Runnable() {

						@Override
						public void run() {
							if (!StringUtils.isNull(result)) {
								try {
									JSONObject json = new JSONObject(result);

									apiCallback.onSuccessToJson(json);
								} catch (JSONException e) {
									e.printStackTrace();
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
		} catch (OutOfMemoryError e) {
			UIHelper.showTip(context, e.toString());
		} catch (Exception e) {
			UIHelper.showTip(context, e.toString());
		}
	}

	/**
	 * 班级之家 综合
	 * 
	 * @param context
	 * @param params
	 * @param apiCallback
	 */
	public static void getClassHomeJson(final Context context,
			final Map<String, String> params, final ApiCallback apiCallback) {

		// Prepares params exactly as getGeneralJsonTest does and also sends to Urls.API_URL_WX,
		// passing the parsed object to onSuccessToJson through handler.
		try {
			Runnable runnable = new Runnable() {

				@Override
				public void run() {
					Map<String, String> timestampModel = getTimestampModel();
					String key = timestampModel.get("timestampKey");

					SharedPreferences settings = context
							.getSharedPreferences("ELVIFEN_NEWAPP_SP",
									Context.MODE_PRIVATE);

					if (StringUtils.isNull(params.get("currentyear"))) {
						params.put("currentyear", settings.getString(
								"currentyear", ""));
					}

					if (StringUtils.isNull(params.get("currentsemester"))) {
						params.put("currentsemester", settings.getString(
								"currentsemester", ""));
					}

					if (StringUtils.isNull(params.get("userid"))) {
							params.put(
									"userid",
									settings.getString(
											"",
											""));
					}

					if (StringUtils.isNull(params.get("loginname"))) {
						params.put("loginname", settings.getString(
								"USER_LOGINNAME", ""));
					}

					params.put("username", settings.getString(
							"NAME", ""));
					params.put(
							"unitid",
							settings.getString("UNITID", ""));
					params.put("unitname", settings.getString(
							"UNITNAME", ""));

					if (StringUtils.isNull(params.get("deptname"))) {
						params.put("deptname", settings.getString(
								"DEFAULT_KS_NAME", ""));
					}

					if (StringUtils.isNull(params.get("deptid"))) {
						params.put("deptid",
								settings.getString("DEFAULT_KS_ID", ""));
					}

					for (String k : params.keySet()) {

						try {
							if ("unitid".equals(k) || "userid".equals(k)
									|| "password".equals(k)
									|| "oldpassword".equals(k)) {
								String value = DES.encryptDES(params.get(k),
										new String(key));

								params.put(k, value);
							}

						} catch (Exception e) {
							e.printStackTrace();
						}

					}

					final String result = httpPost(context, timestampModel,
							Urls.API_URL_WX, params, null);

					handler.post(new Runnable() {

						@Override
						public void run() {
							if (!StringUtils.isNull(result)) {
								try {
									JSONObject json = new JSONObject(result);

									apiCallback.onSuccessToJson(json);
								} catch (JSONException e) {
									e.printStackTrace();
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
		} catch (OutOfMemoryError e) {
			UIHelper.showTip(context, e.toString());
		} catch (Exception e) {
			UIHelper.showTip(context, e.toString());
		}
	}

	/**
	 * 选修课 综合
	 * 
	 * @param context
	 * @param params
	 * @param apiCallback
	 */
	public static void getElectiveJson(final Context context,
			final Map<String, String> params, final ApiCallback apiCallback) {

		// Differs from getClassHomeJson in always overwriting stuUserId and userid from
		// preferences, so a userid passed by the caller is ignored. userid is then encrypted with
		// the timestamp key. stuUserId is not in the encryption list and goes out as stored.
		try {
			Runnable runnable = new Runnable() {

				@Override
				public void run() {
					Map<String, String> timestampModel = getTimestampModel();
					String key = timestampModel.get("timestampKey");

					SharedPreferences settings = context
							.getSharedPreferences("ELVIFEN_NEWAPP_SP",
									Context.MODE_PRIVATE);

					if (StringUtils.isNull(params.get("currentyear"))) {
						params.put("currentyear", settings.getString(
								"currentyear", ""));
					}

					if (StringUtils.isNull(params.get("currentsemester"))) {
						params.put("currentsemester", settings.getString(
								"currentsemester", ""));
					}

					params.put("stuUserId", settings.getString(
							"", ""));

					params.put(
							"userid",
							settings.getString(
									"",
									""));

					if (StringUtils.isNull(params.get("loginname"))) {
						params.put("loginname", settings.getString(
								"USER_LOGINNAME", ""));
					}

					params.put("username", settings.getString(
							"NAME", ""));
					params.put(
							"unitid",
							settings.getString("UNITID", ""));
					params.put("unitname", settings.getString(
							"UNITNAME", ""));

					if (StringUtils.isNull(params.get("deptname"))) {
						params.put("deptname", settings.getString(
								"DEFAULT_KS_NAME", ""));
					}

					if (StringUtils.isNull(params.get("deptid"))) {
						params.put("deptid",
								settings.getString("DEFAULT_KS_ID", ""));
					}

					for (String k : params.keySet()) {

						try {
							if ("unitid".equals(k) || "userid".equals(k)
									|| "password".equals(k)
									|| "oldpassword".equals(k)) {
								String value = DES.encryptDES(params.get(k),
										new String(key));

								params.put(k, value);
							}

						} catch (Exception e) {
							e.printStackTrace();
						}

					}

					final String result = httpPost(context, timestampModel,
							Urls.API_URL_WX, params, null);

					handler.post(new Runnable() {

						@Override
						public void run() {
							if (!StringUtils.isNull(result)) {
								try {
									JSONObject json = new JSONObject(result);

									apiCallback.onSuccessToJson(json);
								} catch (JSONException e) {
									e.printStackTrace();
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
		} catch (OutOfMemoryError e) {
			UIHelper.showTip(context, e.toString());
		} catch (Exception e) {
			UIHelper.showTip(context, e.toString());
		}
	}

	/**
	 * 综合带加密
	 * 
	 * @param context
	 * @param params
	 * @param apiCallback
	 */
	public static void getGeneralJson1(final Context context,
			final Map<String, String> params, final ApiCallback apiCallback) {

		// Works like getGeneralJson but adds no deptname or deptid defaults and logs the key set
		// through Logger before encryption. It then posts form-encoded to Urls.API_URL.
		try {
			Runnable runnable = new Runnable() {

				@Override
				public void run() {
					Map<String, String> timestampModel = getTimestampModel();
					String key = timestampModel.get("timestampKey");

					SharedPreferences settings = context
							.getSharedPreferences("ELVIFEN_NEWAPP_SP",
									Context.MODE_PRIVATE);

					if (StringUtils.isNull(params.get("currentyear"))) {
						params.put("currentyear", settings.getString(
								"currentyear", ""));
					}

					if (StringUtils.isNull(params.get("currentsemester"))) {
						params.put("currentsemester", settings.getString(
								"currentsemester", ""));
					}

					if (StringUtils.isNull(params.get("userid"))) {
							params.put(
									"userid",
									settings.getString(
											"",
											""));
					}

					if (StringUtils.isNull(params.get("loginname"))) {
						params.put("loginname", settings.getString(
								"USER_LOGINNAME", ""));
					}

					params.put("username", settings.getString(
							"NAME", ""));
					params.put(
							"unitid",
							settings.getString("UNITID", ""));
					params.put("unitname", settings.getString(
							"UNITNAME", ""));

					// Logs key names only, before any value is encrypted.
					Logger.d("params==" + String.valueOf(params.keySet()));
					for (String k : params.keySet()) {

						try {
							if ("unitid".equals(k) || "userid".equals(k)
									|| "password".equals(k)
									|| "oldpassword".equals(k)) {
								String value = DES.encryptDES(params.get(k),
										new String(key));

								params.put(k, value);
							}

						} catch (Exception e) {
							e.printStackTrace();
						}

					}

					final String result = httpPost(context, timestampModel,
							Urls.API_URL, params, null);

					handler.post(new Runnable() {

						@Override
						public void run() {
							if (!StringUtils.isNull(result)) {
								try {
									JSONObject json = new JSONObject(result);

									apiCallback.onSuccessToJson(json);
								} catch (JSONException e) {
									e.printStackTrace();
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
		} catch (OutOfMemoryError e) {
			UIHelper.showTip(context, e.toString());
		} catch (Exception e) {
			UIHelper.showTip(context, e.toString());
		}

	}

	/**
	 * 综合
	 * 
	 * @param context
	 * @param url
	 * @param value
	 * @param apiCallback
	 */
	public static void getGeneralJsonFromJSP(final Context context,
			final String url, final String value,
			final ApiCallback apiCallback) {

		// Issues a GET to url with a single query parameter p, the given value run through
		// DES.encryptDES with the fixed NEW_KEY, and sends none of the timestamp headers. The
		// reply body is decoded as UTF-8 and parsed on the handler thread. A status other than 200
		// or any exception leaves result as the empty string. Both the isNull branch and
		// JSONObject parsing of an empty string end in onFail.
		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				String result = "";
				try {

					Logger.i("jw", "参数p=" + value);
					String p = DES.encryptDES(value, NEW_KEY);
					Logger.i("jw", "加密参数=" + p);

					// The query is built by plain concatenation, so url must be a base address
					// without its own query string.
					URL urls = new URL(url + "?p=" + p);
					HttpURLConnection conn = (HttpURLConnection) urls
							.openConnection();
					// Only the connect timeout is set, at 5000 ms; reading the body uses
					// HttpURLConnection's default read timeout.
					conn.setConnectTimeout(5000);
					conn.setRequestMethod("GET");

					// getResponseCode sends the request and waits for the status line; only 200
					// leads to reading the body.
					if (conn.getResponseCode() == 200) {
						// 从服务器获得一个输入流
						InputStream inputStream = conn.getInputStream();
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						byte[] buffer = new byte[1024];
						int len = 0;
						try {
							// Copies the stream in 1024-byte chunks until read returns -1 at end
							// of stream. The finally closes the stream and disconnects even if a
							// read throws.
							while ((len = inputStream.read(buffer)) != -1) {
								baos.write(buffer, 0, len);
							}
						} finally {
							inputStream.close();
							conn.disconnect();
						}
						byte[] data = baos.toByteArray();
						// All bytes are collected first and decoded once, so a multi-byte UTF-8
						// character split across two 1024-byte chunks still decodes correctly.
						result = new String(data, "UTF-8");
					}

				} catch (MalformedURLException e) {
					e.printStackTrace();
					Logger.d(e);

				} catch (IOException e) {
					e.printStackTrace();
					Logger.d(e);

				} catch (Exception e) {
					e.printStackTrace();
					Logger.d(e);

				}

				// Copied into a final local because result is reassigned above, and the posted
				// Runnable may capture only final locals.
				final String r = result;

				handler.post(new Runnable() {

					@Override
					public void run() {
						if (!StringUtils.isNull(r)) {
							try {
								JSONObject json = new JSONObject(r);
								Log.d("jw", "**=" + json);
								apiCallback.onSuccessToJson(json);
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

	/**
	 * 综合
	 * 
	 * @param context
	 * @param params
	 * @param apiCallback
	 */
	public static void getGeneralJson(final Context context,
			final boolean isCQ, final Map<String, String> params,
			final ApiCallback apiCallback) {

		// Works like getGeneralJson but always replaces deptname from DEFAULT_KS_NAME rather than
		// only when it is blank. isCQ picks the endpoint: true sends to Urls.API_URL, false to
		// Urls.API_URL_WX.
		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				Map<String, String> timestampModel = getTimestampModel();
				String key = timestampModel.get("timestampKey");

				SharedPreferences settings = context
						.getSharedPreferences("ELVIFEN_NEWAPP_SP",
								Context.MODE_PRIVATE);

				if (StringUtils.isNull(params.get("userid"))) {
						params.put("userid",
								settings.getString(
										"", ""));
				}

				if (StringUtils.isNull(params.get("deptid"))) {
					params.put("deptid",
							settings.getString("DEFAULT_KS_ID", ""));
				}

				if (StringUtils.isNull(params.get("currentyear"))) {
					params.put("currentyear",
							settings.getString("currentyear", ""));
				}

				if (StringUtils.isNull(params.get("currentsemester"))) {
					params.put(
							"currentsemester",
							settings.getString("currentsemester",
									""));
				}

				if (StringUtils.isNull(params.get("loginname"))) {
					params.put("loginname", settings.getString(
							"USER_LOGINNAME", ""));
				}

				params.put("username",
						settings.getString("NAME",
								""));
				params.put("unitid",
						settings.getString("UNITID", ""));
				params.put("unitname",
						settings.getString("UNITNAME", ""));

				params.put("deptname",
						settings.getString("DEFAULT_KS_NAME", ""));
				for (String k : params.keySet()) {

					try {
						if ("unitid".equals(k) || "userid".equals(k)
								|| "password".equals(k)
								|| "oldpassword".equals(k)) {
							String value = DES.encryptDES(params.get(k),
									new String(key));

							params.put(k, value);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}

				}

				// Urls.API_URL_WX is the default; only isCQ true switches to Urls.API_URL.
				String apiUrl = Urls.API_URL_WX;
				if (isCQ) {
					apiUrl = Urls.API_URL;
				}
				final String result = httpPost(context, timestampModel, apiUrl,
						params, null);

				handler.post(new Runnable() {

					@Override
					public void run() {
						if (!StringUtils.isNull(result)) {
							try {
								JSONObject json = new JSONObject(result);

								apiCallback.onSuccessToJson(json);
							} catch (JSONException e) {
								e.printStackTrace();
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

	/**
	 * 综合 加密
	 * 
	 * @param context
	 * @param params
	 * @param apiCallback
	 */
	public static void getGeneralJson1(final Context context,
			final boolean isCQ, final Map<String, String> params,
			final ApiCallback apiCallback) {

		// Same as the isCQ overload of getGeneralJson except that it adds no deptid default. It
		// chooses the endpoint from isCQ in the same way and posts form-encoded.
		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				Map<String, String> timestampModel = getTimestampModel();
				String key = timestampModel.get("timestampKey");

				SharedPreferences settings = context
						.getSharedPreferences("ELVIFEN_NEWAPP_SP",
								Context.MODE_PRIVATE);

				if (StringUtils.isNull(params.get("userid"))) {
						params.put("userid",
								settings.getString(
										"", ""));
				}

				if (StringUtils.isNull(params.get("currentyear"))) {
					params.put("currentyear",
							settings.getString("currentyear", ""));
				}

				if (StringUtils.isNull(params.get("currentsemester"))) {
					params.put(
							"currentsemester",
							settings.getString("currentsemester",
									""));
				}

				if (StringUtils.isNull(params.get("loginname"))) {
					params.put("loginname", settings.getString(
							"USER_LOGINNAME", ""));
				}

				params.put("username",
						settings.getString("NAME",
								""));
				params.put("unitid",
						settings.getString("UNITID", ""));
				params.put("unitname",
						settings.getString("UNITNAME", ""));
				params.put("deptname",
						settings.getString("DEFAULT_KS_NAME", ""));

				for (String k : params.keySet()) {

					try {
						if ("unitid".equals(k) || "userid".equals(k)
								|| "password".equals(k)
								|| "oldpassword".equals(k)) {
							String value = DES.encryptDES(params.get(k),
									new String(key));

							params.put(k, value);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}

				}

				String apiUrl = Urls.API_URL_WX;
				if (isCQ) {
					apiUrl = Urls.API_URL;
				}
				final String result = httpPost(context, timestampModel, apiUrl,
						params, null);

				handler.post(new Runnable() {

					@Override
					public void run() {
						if (!StringUtils.isNull(result)) {
							try {
								JSONObject json = new JSONObject(result);

								apiCallback.onSuccessToJson(json);
							} catch (JSONException e) {
								e.printStackTrace();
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

	/**
	 * 综合 带附件
	 * 
	 * @param context
	 * @param params
	 * @param files
	 * @param apiCallback
	 * @param dataProcessListener
	 */
	public static void getGeneralJson(final Context context,
			final Map<String, String> params, final List<FileModel> files,
			final ApiCallback apiCallback,
			final DataProcessListener dataProcessListener) {
		// Prepares params like the isCQ overloads, filling deptid when blank and always replacing
		// deptname. It then sends params and files through httpPostfj to Urls.API_URL, so the
		// encrypted userid also travels as a header. dataProcessListener is handed on to the
		// multipart entity.
		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				Map<String, String> timestampModel = getTimestampModel();
				String key = timestampModel.get("timestampKey");

				SharedPreferences settings = context
						.getSharedPreferences("ELVIFEN_NEWAPP_SP",
								Context.MODE_PRIVATE);

				if (StringUtils.isNull(params.get("currentyear"))) {
					params.put("currentyear",
							settings.getString("currentyear", ""));
				}

				if (StringUtils.isNull(params.get("currentsemester"))) {
					params.put(
							"currentsemester",
							settings.getString("currentsemester",
									""));
				}

				if (StringUtils.isNull(params.get("userid"))) {
						params.put("userid",
								settings.getString(
										"", ""));
				}

				if (StringUtils.isNull(params.get("loginname"))) {
					params.put("loginname", settings.getString(
							"USER_LOGINNAME", ""));
				}

				if (StringUtils.isNull(params.get("deptid"))) {
					params.put("deptid",
							settings.getString("DEFAULT_KS_ID", ""));
				}
				params.put("username",
						settings.getString("NAME",
								""));
				params.put("unitid",
						settings.getString("UNITID", ""));
				params.put("unitname",
						settings.getString("UNITNAME", ""));

				if (StringUtils.isNull(params.get("deptid"))) {
					params.put("deptid",
							settings.getString("DEFAULT_KS_ID", ""));
				}
				params.put("deptname",
						settings.getString("DEFAULT_KS_NAME", ""));
				for (String k : params.keySet()) {

					try {
						if ("unitid".equals(k) || "userid".equals(k)
								|| "password".equals(k)
								|| "oldpassword".equals(k)) {
							String value = DES.encryptDES(params.get(k),
									new String(key));

							params.put(k, value);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}

				}

				// httpPostfj returns null for a non-200 reply or a network failure, so any HTTP
				// error ends in onFail with no status code.
				final String result = httpPostfj(context, timestampModel,
						Urls.API_URL, params, files, dataProcessListener);

				handler.post(new Runnable() {

					@Override
					public void run() {
						if (!StringUtils.isNull(result)) {
							try {
								JSONObject json = new JSONObject(result);

								apiCallback.onSuccessToJson(json);
							} catch (JSONException e) {
								e.printStackTrace();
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

	/**
	 * 综合 带附件
	 * 
	 * @param context
	 * @param params
	 * @param files
	 * @param apiCallback
	 * @param dataProcessListener
	 */
	public static void getGeneralJson(final Context context,
			final boolean isCQ, final Map<String, String> params,
			final List<FileModel> files, final ApiCallback apiCallback,
			final DataProcessListener dataProcessListener) {
		// Same as the previous files overload, but isCQ chooses between Urls.API_URL (true) and
		// Urls.API_URL_WX (false). The raw reply is logged, and an encryption failure is swallowed
		// without a stack trace, so that value is sent as plain text.
		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				final Map<String, String> timestampModel = getTimestampModel();
				String key = timestampModel.get("timestampKey");

				SharedPreferences settings = context
						.getSharedPreferences("ELVIFEN_NEWAPP_SP",
								Context.MODE_PRIVATE);
				if (StringUtils.isNull(params.get("currentyear"))) {
					params.put("currentyear",
							settings.getString("currentyear", ""));
				}

				if (StringUtils.isNull(params.get("deptid"))) {
					params.put("deptid",
							settings.getString("DEFAULT_KS_ID", ""));
				}

				if (StringUtils.isNull(params.get("currentsemester"))) {
					params.put(
							"currentsemester",
							settings.getString("currentsemester",
									""));
				}

				if (StringUtils.isNull(params.get("userid"))) {
						params.put("userid",
								settings.getString(
										"", ""));
				}

				if (StringUtils.isNull(params.get("loginname"))) {
					params.put("loginname", settings.getString(
							"USER_LOGINNAME", ""));
				}

				params.put("username",
						settings.getString("NAME",
								""));
				params.put("unitid",
						settings.getString("UNITID", ""));
				params.put("unitname",
						settings.getString("UNITNAME", ""));

				if (StringUtils.isNull(params.get("deptid"))) {
					params.put("deptid",
							settings.getString("DEFAULT_KS_ID", ""));
				}
				params.put("deptname",
						settings.getString("DEFAULT_KS_NAME", ""));
				for (String k : params.keySet()) {

					try {
						if ("unitid".equals(k) || "userid".equals(k)
								|| "password".equals(k)
								|| "oldpassword".equals(k)) {
							String value = DES.encryptDES(params.get(k),
									new String(key));

							params.put(k, value);
						}

					} catch (Exception e) {

					}

				}

				String apiUrl = Urls.API_URL_WX;
				if (isCQ) {
					apiUrl = Urls.API_URL;
				}
				final String result = httpPostfj(context, timestampModel,
						apiUrl, params, files, dataProcessListener);

				// Logs the raw reply, which is null after any non-200 status or network failure.
				Logger.d("wx_附件****" + result);

				handler.post(new Runnable() {

					@Override
					public void run() {
						if (!StringUtils.isNull(result)) {
							try {
								JSONObject json = new JSONObject(result);

								apiCallback.onSuccessToJson(json);
							} catch (JSONException e) {
								e.printStackTrace();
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

	/**
	 * 公文信息
	 * 
	 * @param context
	 * @param params
	 * @param apiCallback
	 */
	public static void getOfficeNews(final Context context,
			final Map<String, String> params, final ApiCallback apiCallback) {

		// Fills blank currentyear, currentsemester, deptid, userid, loginname and deptname, and
		// overwrites username, unitid and unitname. It encrypts the identity keys, posts
		// form-encoded to Urls.API_URL, and wraps a parseable reply in OfficeNews. Everything up
		// to handler.post sits in one try with an empty catch. If preparing or sending throws,
		// neither onSuccess nor onFail is called.
		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				try
				{
					Map<String, String> timestampModel = getTimestampModel();
					String key = timestampModel.get("timestampKey");

					SharedPreferences settings = context.getSharedPreferences(
							"ELVIFEN_NEWAPP_SP", Context.MODE_PRIVATE);
					if (StringUtils.isNull(params.get("currentyear"))) {
						params.put("currentyear", settings.getString(
								"currentyear", ""));
					}

					if (StringUtils.isNull(params.get("currentsemester"))) {
						params.put("currentsemester", settings.getString(
								"currentsemester", ""));
					}

					if (StringUtils.isNull(params.get("deptid"))) {
						params.put("deptid", settings.getString(
								"DEFAULT_KS_ID", ""));
					}

					if (StringUtils.isNull(params.get("userid"))) {
							params.put(
									"userid",
									settings.getString(
											"",
											""));
					}

					if (StringUtils.isNull(params.get("loginname"))) {
						params.put("loginname", settings.getString(
								"USER_LOGINNAME", ""));
					}

					params.put("username", settings.getString(
							"NAME", ""));
					params.put(
							"unitid",
							settings.getString("UNITID", ""));
					params.put("unitname", settings.getString(
							"UNITNAME", ""));

					if (StringUtils.isNull(params.get("deptid"))) {
						params.put("deptid", settings.getString(
								"DEFAULT_KS_ID", ""));
					}

					if (StringUtils.isNull(params.get("deptname"))) {
						params.put("deptname", settings.getString(
								"DEFAULT_KS_NAME", ""));
					}

					for (String k : params.keySet()) {

						try {
							if ("unitid".equals(k) || "userid".equals(k)
									|| "password".equals(k)
									|| "oldpassword".equals(k)) {
								String value = DES.encryptDES(params.get(k),
										new String(key));

								params.put(k, value);
							}

						} catch (Exception e) {
							e.printStackTrace();
						}

					}

					final String result = httpPost(context, timestampModel,
							Urls.API_URL, params, null);

					handler.post(new Runnable() {

						@Override
						public void run() {
							if (!StringUtils.isNull(result)) {
								try {
									JSONObject json = new JSONObject(result);
									// Logs the raw reply only after it has parsed as a JSON
									// object.
									Logger.d(result);
									OfficeNews model = new OfficeNews(json);
									apiCallback.onSuccess(model);
								} catch (JSONException e) {
									e.printStackTrace();
									apiCallback.onFail();
								}
							} else {
								apiCallback.onFail();
							}
						}
					});
				}catch(Exception e)
				{
					
				}

			}
		};

		ThreadManager.getPool().execute(runnable);

	}

	// ======================================================================================================

	/**
	 * 综合
	 * 
	 * @param context
	 * @param params
	 * @param apiCallback
	 */
	public static void getSchoolGeneralJson(final Context context,
			final Map<String, String> params, final ApiCallback apiCallback) {

		// Posts form-encoded to the school server's action/InvokeActionClient path through
		// httpPostSchool, whose request also carries RequestClass and RequestMethod headers.
		// params must contain both of those keys: a missing one makes toString throw
		// NullPointerException, which ends the pool task before any callback runs. After
		// encryption it adds session and login fields that are sent unencrypted.
		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				Map<String, String> timestampModel = getTimestampModel();
				String key = timestampModel.get("timestampKey");

				SharedPreferences settings = context
						.getSharedPreferences("ELVIFEN_NEWAPP_SP",
								Context.MODE_PRIVATE);
				if (StringUtils.isNull(params.get("currentyear"))) {
					params.put("currentyear",
							settings.getString("currentyear", ""));
				}

				if (StringUtils.isNull(params.get("currentsemester"))) {
					params.put(
							"currentsemester",
							settings.getString("currentsemester",
									""));
				}

				if (StringUtils.isNull(params.get("deptid"))) {
					params.put("deptid",
							settings.getString("DEFAULT_KS_ID", ""));
				}

				if (StringUtils.isNull(params.get("userid"))) {
						params.put("userid",
								settings.getString(
										"", ""));
				}

				if (StringUtils.isNull(params.get("loginname"))) {
					params.put("loginname", settings.getString(
							"USER_LOGINNAME", ""));
				}

				params.put("username",
						settings.getString("NAME",
								""));
				params.put("unitid",
						settings.getString("UNITID", ""));
				params.put("unitname",
						settings.getString("UNITNAME", ""));

				if (StringUtils.isNull(params.get("deptid"))) {
					params.put("deptid",
							settings.getString("DEFAULT_KS_ID", ""));
				}

				if (StringUtils.isNull(params.get("deptname"))) {
					params.put("deptname",
							settings.getString("DEFAULT_KS_NAME",
									""));
				}

				for (String k : params.keySet()) {

					try {
						if ("unitid".equals(k) || "userid".equals(k)
								|| "password".equals(k)
								|| "oldpassword".equals(k)) {
							String value = DES.encryptDES(params.get(k),
									new String(key));

							params.put(k, value);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}

				}

				// Copied into the timestamp model because getHttpPostSchool reads these headers
				// only from that map; they also stay in params and are sent as form fields.
				timestampModel.put("RequestClass",params.get("RequestClass").toString());
				timestampModel.put("RequestMethod", params.get("RequestMethod").toString());
				// A nosession key with any value, even an empty one, suppresses setsession; only
				// its absence adds setsession=1.
				if( params.get("nosession")==null)
				{
					params.put("setsession",	"1");
				}
				// Added after the encryption loop and under keys the loop does not check, so uid,
				// schoolid, userloginname and userpwd, the stored password, are sent as stored.
				params.put(
						"uid",
						settings.getString(
								"", ""));
				params.put(
						"schoolid",
						settings.getString("UNITID", ""));
				params.put(
						"userloginname",
						settings.getString(
								"USER_LOGINNAME", ""));
				params.put(
						"userpwd",
						settings.getString(
								"USER_PASSWORD", ""));
				

				// A new Urls instance is asked for the school base URL. When getBzschoolurl
				// returns the empty string, the UNITURL preference is used and handed back through
				// setBzschoolurl.
				Urls urls = new Urls();
				String urlt  = urls.getBzschoolurl();
				
				if( "".equals(urlt))
				{
					urlt=settings.getString("UNITURL",
							"");
					urls.setBzschoolurl(urlt);
					
				}
				
				String mainUrlr  =urlt; 

				// The action path is joined by plain concatenation, so the base URL must end with
				// a slash. Five arguments select the form-encoded httpPostSchool.
				final String result = httpPostSchool(context, timestampModel,mainUrlr+"action/InvokeActionClient", params,
						null);

				handler.post(new Runnable() {

					@Override
					public void run() {
						if (!StringUtils.isNull(result)) {
							try {
								JSONObject json = new JSONObject(result);

								apiCallback.onSuccessToJson(json);
							} catch (JSONException e) {
								e.printStackTrace();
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

	/**
	 * Form-encoded sender like the five-argument httpPost, but its request comes from
	 * getHttpPostSchool. A non-200 reply returns null, with the error body only logged, instead of
	 * the status digits.
	 */
	public static String httpPostSchool(Context context,
			Map<String, String> timestampModel, String url,
			Map<String, String> params, DataProcessListener dataProcessListener) {

		String result = null;

		final HttpClient httpclient = getHttpCleint();
		HttpPost mHttpPost = getHttpPostSchool(context, timestampModel, url,
				USER_GUEST);
		List<NameValuePair> p = new ArrayList<NameValuePair>();
		if (params != null && !params.isEmpty()) {
			for (Entry<String, String> entry : params.entrySet()) {
				p.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
			}

		}

		try {

			UrlEncodedFormEntity mulEntity = new UrlEncodedFormEntity(p,
					"utf-8");
			mHttpPost.setEntity(mulEntity);

			final HttpResponse response = httpclient.execute(mHttpPost);
			final int statusCode = response.getStatusLine().getStatusCode();

			if (statusCode == HttpStatus.SC_OK) {
				final HttpEntity entity = response.getEntity();

				if (entity != null) {

					result = EntityUtils.toString(entity);
					Log.i("GOOD", "statusCode=" + statusCode + "result="
							+ result);
				}
			} else {
				final HttpEntity entity = response.getEntity();

				if (entity != null) {
					String error = EntityUtils.toString(entity);
					Log.i("GOOD", "statusCode=" + statusCode + "result="
							+ error);
				}
			}

		} catch (final ClientProtocolException e3) {
			e3.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			httpclient.getConnectionManager().shutdown();
		}

		return result;

	}

	/**
	 * 请求数据
	 * 
	 * @param context
	 * @param timestampModel
	 * @param url
	 * @param params
	 * @param files
	 * @param dataProcessListener
	 * @return
	 */
	public static String httpPostSchool(Context context,
			Map<String, String> timestampModel, String url,
			Map<String, String> params, List<FileModel> files,
			DataProcessListener dataProcessListener) {
		// Multipart counterpart that uses getHttpPostSchool headers and logs every key and value.
		// It returns the body on 200 and null for any other status or failure, and makes no userid
		// header.
		String result = null;

		final HttpClient httpclient = getHttpCleint();
		HttpPost mHttpPost = getHttpPostSchool(context, timestampModel, url,
				USER_GUEST);

		CountMultipartEntity multipartEntity = new CountMultipartEntity(
				dataProcessListener);
		if (params != null) {
			Set<String> keys = params.keySet();
			for (String key : keys) {
				String value = params.get(key);
				Log.i("TAG", "key=" + key);
				Log.i("TAG", "value=" + value);
				try {
					multipartEntity.addPart(key, new StringBody(value, Charset
							.forName(HTTP.UTF_8)));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
		if (files != null) {
			for (FileModel fileModel : files) {
				multipartEntity.addPart(fileModel.getName(), new FileBody(
						fileModel.getFile()));
			}
		}
		mHttpPost.setEntity(multipartEntity);

		try {
			final HttpResponse response = httpclient.execute(mHttpPost);
			final int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode == HttpStatus.SC_OK) {
				final HttpEntity entity = response.getEntity();
				if (entity != null) {
					result = EntityUtils.toString(entity);
					Log.i("GOOD", "statusCode=" + statusCode + "result="
							+ result);
				}
			} else {
				final HttpEntity entity = response.getEntity();
				if (entity != null) {
					String error = EntityUtils.toString(entity);
					Log.i("GOOD", "statusCode=" + statusCode + "result="
							+ error);
				}
			}
		} catch (final ClientProtocolException e3) {
			e3.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
		return result;
	}

	/*
	 * 在getHttpPost的基础上加入RequestClass和RequestMethod请求头
	 */
	private static HttpPost getHttpPostSchool(Context context,
			Map<String, String> timestampModel, String url, String isuser) {

		// Builds the same four headers as getHttpPost, then adds RequestClass and RequestMethod
		// taken from timestampModel, so callers must put those entries into the model first. Any
		// exception returns null instead of a request.
		HttpPost httpRequest = null;
		try {

			DeviceUuidFactory deviceUuidFactory = new DeviceUuidFactory(context);

			String clientctime = timestampModel.get("clientctime");
			String timestampKey = timestampModel.get("timestampKey");
			String hmUUID = deviceUuidFactory.getDeviceUuid().toString();

			httpRequest = new HttpPost(url);

			httpRequest.addHeader("clientctime", clientctime);
			httpRequest.addHeader("clienttype", CLIENT_TYPE);
			httpRequest.addHeader("isuser", isuser);
			httpRequest.addHeader("clienthm",
					DES.encryptDES(hmUUID, timestampKey));
			httpRequest.addHeader("RequestClass",
					timestampModel.get("RequestClass"));
			httpRequest.addHeader("RequestMethod",
					timestampModel.get("RequestMethod"));

		} catch (Exception e) {
			e.printStackTrace();
			httpRequest = null;
		}
		return httpRequest;

	}

	/**
	 * 学校 综合 带附件
	 * 
	 * @param context
	 * @param params
	 * @param files
	 * @param apiCallback
	 * @param dataProcessListener
	 */
	public static void getSchoolGeneralJson(final Context context,
			final Map<String, String> params, final List<FileModel> files,
			final ApiCallback apiCallback,
			final DataProcessListener dataProcessListener) {
		// Fills and encrypts params like getGeneralJson but adds no deptid default, with deptname
		// filled only when blank. It always adds setsession=1 and the plain uid, schoolid,
		// userloginname and userpwd. It then sends params and files as multipart to
		// action/InvokeActionPhoneContact on the school base URL. It goes through the multipart
		// httpPost, so RequestClass and RequestMethod are neither needed nor sent as headers.
		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				Map<String, String> timestampModel = getTimestampModel();
				String key = timestampModel.get("timestampKey");

				SharedPreferences settings = context
						.getSharedPreferences("ELVIFEN_NEWAPP_SP",
								Context.MODE_PRIVATE);

				if (StringUtils.isNull(params.get("currentyear"))) {
					params.put("currentyear",
							settings.getString("currentyear", ""));
				}

				if (StringUtils.isNull(params.get("currentsemester"))) {
					params.put(
							"currentsemester",
							settings.getString("currentsemester",
									""));
				}

				if (StringUtils.isNull(params.get("userid"))) {
						params.put("userid",
								settings.getString(
										"", ""));
				}

				if (StringUtils.isNull(params.get("loginname"))) {
					params.put("loginname", settings.getString(
							"USER_LOGINNAME", ""));
				}

				params.put("username",
						settings.getString("NAME",
								""));
				params.put("unitid",
						settings.getString("UNITID", ""));
				params.put("unitname",
						settings.getString("UNITNAME", ""));

				if (StringUtils.isNull(params.get("deptname"))) {
					params.put("deptname",
							settings.getString("DEFAULT_KS_NAME",
									""));
				}

				for (String k : params.keySet()) {

					try {
						if ("unitid".equals(k) || "userid".equals(k)
								|| "password".equals(k)
								|| "oldpassword".equals(k)) {
							String value = DES.encryptDES(params.get(k),
									new String(key));

							params.put(k, value);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}

				}
				
				
				// Unlike the form-encoded school method, setsession=1 is added unconditionally
				// here, whatever nosession holds.
				params.put("setsession",	"1");
				params.put(
						"uid",
						settings.getString(
								"", ""));
				params.put(
						"schoolid",
						settings.getString("UNITID", ""));
				params.put(
						"userloginname",
						settings.getString(
								"USER_LOGINNAME", ""));
				params.put(
						"userpwd",
						settings.getString(
								"USER_PASSWORD", ""));
				

				// Same base-URL fallback as getSchoolGeneralJson: the UNITURL preference is used
				// when Urls reports an empty base, and the result must end with a slash.
				Urls urls = new Urls();
				String urlt  = urls.getBzschoolurl();
				
				if( "".equals(urlt))
				{
					urlt=settings.getString("UNITURL",
							"");
					urls.setBzschoolurl(urlt);
					
				}
				
				String mainUrl  =urlt; 

				
				// Six arguments select the multipart httpPost; a non-200 reply returns null and so
				// reaches onFail on the handler thread.
				final String result = httpPost(context, 
												timestampModel,
												mainUrl+"action/InvokeActionPhoneContact", 
												params,
												files, 
												dataProcessListener);

				handler.post(new Runnable() {

					@Override
					public void run() {
						if (!StringUtils.isNull(result)) {
							try {
								JSONObject json = new JSONObject(result);

								apiCallback.onSuccessToJson(json);
							} catch (JSONException e) {
								e.printStackTrace();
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
