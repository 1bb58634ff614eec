/*
 * Records one login entry in the local table_txl store and, when a network is available, uploads
 * every stored login entry for the unit, deleting them once the server answers with status "0". A
 * client binds to get the service through LogBinder, then calls method, which saves the context
 * and preferences into fields before posting mUpdateResults to the handler. The runnable reads
 * those fields, so method must run first.
 */
package com.elvifen.eduapp.push;

import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.elvifen.eduapp.activity.LoginActivity;
import com.elvifen.eduapp.config.Urls;
import com.elvifen.eduapp.db.DatabaseOperation;
import com.elvifen.eduapp.models.JSONModel;
import com.elvifen.eduapp.utils.ApiCallback;
import com.elvifen.eduapp.utils.ApiClient;
import com.elvifen.eduapp.utils.DateFormat;
import com.elvifen.eduapp.utils.Logger;
import com.elvifen.eduapp.utils.Networkstate;
import com.elvifen.eduapp.utils.SessionManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WriteLoginLogService extends Service {
	Context context;
	SharedPreferences shared;

	private LogBinder logBinder = new LogBinder();
	private static final String TCODE = "login_log";
	/**
	 * SMALL separates the fields inside one entry; BIG ends each whole entry in the upload
	 * payload.
	 */
	private static final String SMALL = "=d=";
	private static final String BIG = "=dc=";

	/**
	 * Class used for the client Binder.
	 */
	public class LogBinder extends Binder {
		public WriteLoginLogService getService() {
			return WriteLoginLogService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return logBinder;
	}

	/**
	 * Stores the fields first, because the runnable reads them. The new thread only posts, so the
	 * real work runs on the handler's thread.
	 */
	public void method(Context ctx, SharedPreferences s) {
		context = ctx;
		shared = s;
		Thread t = new Thread() {
			public void run() {
				handler.post(mUpdateResults);
			}
		};
		t.start();
	}

	/**
	 * Created with no Looper argument, so it posts to the looper of the thread that builds the
	 * service.
	 */
	final Handler handler = new Handler();

	final Runnable mUpdateResults = new Runnable() {
		@Override
		public void run() {

			StringBuffer sb = new StringBuffer();

			// Defaults to "-1" when no unit is stored; the same value is written to the row and
			// used to filter the upload and the deletes.
			final String unitID = shared.getString("UNITID", "-1");
			String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
					.format(new Date());
			String name = shared.getString("NAME", "");
			Log.d("jw", "登录日志*****" + name);
			String account = shared.getString("USER_LOGINNAME", "");
			String sys = android.os.Build.MODEL + ","
					+ android.os.Build.VERSION.SDK + ","
					+ android.os.Build.VERSION.RELEASE;

			// Builds time=d=name=d=account=d=model,sdk,release=d=unitID, one entry per login.
			sb.append(time).append(SMALL).append(name).append(SMALL)
					.append(account).append(SMALL).append(sys).append(SMALL)
					.append(unitID);

			DatabaseOperation dbxt = new DatabaseOperation();
			ContentValues xtpzvalues = new ContentValues();
			xtpzvalues.put("unitId", unitID);
			xtpzvalues.put("tCode", TCODE);
			xtpzvalues.put("tContent", sb.toString());
			String curdatetime = DateFormat.getStrCurrDatetime();
			xtpzvalues.put("createTime", curdatetime);
			xtpzvalues.put("updateTime", curdatetime);
			// Inserted before the network check, so an offline login is kept and goes out with the
			// next successful upload.
			dbxt.InsertDatabase(context, "table_txl", xtpzvalues);

			if (Networkstate.isNetworkAvailable(context)) {

				// This list includes the row just inserted above.
				ArrayList storedLogs = dbxt.get_tcontent(context, TCODE, unitID);

				StringBuffer sBuffer = new StringBuffer();
				// Every entry gets BIG after it, so two entries a and b give "a=dc=b=dc=", with a
				// trailing separator.
				for (int i = 0; i < storedLogs.size(); i++) {
					Hashtable ht = (Hashtable<String, String>) storedLogs.get(i);
					sBuffer.append(ht.get("tContent").toString());
					sBuffer.append(BIG);
				}
				Map<String, String> params = new HashMap<String, String>();
				params.put("service", "userMobileBP.saveDlrzAll");
				params.put("dlrzcon", sBuffer.toString());

				Logger.d("sBuffer=" + sBuffer.toString());
				Logger.d("Urls.API_URL====" + Urls.API_URL);
				ApiClient.getGeneralJson(context, params, new ApiCallback() {

					@Override
					public void onSuccessToJson(JSONObject jsonobject) {
						// 联网写入日志成功后，清除本地的
						try {
							Log.d("jw", "********" + jsonobject.toString());
							String statusCode = jsonobject
									.getString("statusCode");
							// "0" removes the uploaded login rows for this unit. "100" ends the
							// session and opens login. Other codes, a parse error or onFail keep
							// the rows for the next upload.
							if (statusCode.equals("0")) {
								// Rows are matched by exact content, so duplicate entries are all
								// removed by the first match and later loops add 0. Rows inserted
								// after the query above are not in storedLogs and stay.
								String wheres = " unitId=? and tCode=? and tContent=?";
								int deleted = 0;
								for (int i = 0; i < storedLogs.size(); i++) {
									Hashtable ht = (Hashtable<String, String>) storedLogs.get(i);
									String[] wheresvalue = { unitID, TCODE,
											ht.get("tContent").toString() };
									deleted += dbxt.DeleteDatabase(context,
											"table_txl", wheres, wheresvalue);
								}
								Log.d("jw", "删除结果********" + deleted);
							} else if (statusCode.equals("100")) {
								Logger.d("无效用户*******************");
								SessionManager.clearSession(context);
								context.startActivity(new Intent(context, LoginActivity.class));
							}
						} catch (JSONException e) {

						}
					}

					@Override
					public void onSuccess(JSONModel jsonModel) {

					}

					@Override
					public void onFail() {

					}
				});

			}

		}
	};
}
