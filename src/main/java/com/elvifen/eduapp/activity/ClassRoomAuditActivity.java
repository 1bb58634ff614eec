/*
 * Dialog-style screen that sends an audit decision for the record whose "id" came in the starting
 * intent. Checking rdb1 sends flag "1" and checking rdb2 sends flag "2", both through audit(). A
 * 200 status shows a success toast and broadcasts "REFRESH_ROOM_LIST" carrying the "index" extra
 * this screen was given. Every response, success or failure, closes the screen. init() centres the
 * window, sizes its height to the content and sets its width to the screen width minus 150 pixels.
 */
package com.elvifen.eduapp.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.elvifen.eduapp.BaseActivity;
import com.elvifen.eduapp.R;
import com.elvifen.eduapp.models.JSONModel;
import com.elvifen.eduapp.utils.ApiCallback;
import com.elvifen.eduapp.utils.ApiClient;
import com.elvifen.eduapp.utils.Logger;
import com.elvifen.eduapp.utils.UIHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 教室审核页面
 * 
 */
public class ClassRoomAuditActivity extends BaseActivity {

	private RadioButton rdb1;
	private RadioButton rdb2;

	SharedPreferences sharedPreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Any exception during setup is only logged, so the screen may still show without its
		// listeners.
		try {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setContentView(R.layout.class_room_audit);
			setTheme(R.style.Dialog);

			rdb1 = (RadioButton) findViewById(R.id.rdb1);
			rdb2 = (RadioButton) findViewById(R.id.rdb2);

			rdb1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Only the checked transition sends a request; unchecking a button does
					// nothing.
					if (isChecked) {
						audit("1");
					}
				}
			});

			rdb2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						audit("2");
					}
				}
			});

			init();
		} catch (Exception e) {
			Logger.d(e);
		}
	}

	public void audit(String flg) {

		try {
			Map<String, String> params = new HashMap<String, String>();
			params.put("servicecode", "0318");
			params.put("method", "audit");

			StringBuffer sb = new StringBuffer();
			// The args string is "<id>,<flag>", for example "<id>,2" when rdb2 is checked.
			sb.append(getIntent().getStringExtra("id"));
			sb.append(",");
			sb.append(flg);
			params.put("args", sb.toString());
			UIHelper.showProgressDialog(ClassRoomAuditActivity.this);
			ApiClient.getGeneralJson(ClassRoomAuditActivity.this, false, params, new ApiCallback() {

				@Override
				public void onSuccess(JSONModel jsonModel) {

				}

				@Override
				public void onSuccessToJson(JSONObject jsonobject) {

					try {

						if ("200".equals(jsonobject.getString("statusCode"))) {

							UIHelper.toast(ClassRoomAuditActivity.this, "审核成功！");

							// Other screens listening for this action receive the index this
							// screen was started with.
							Intent intent = new Intent("REFRESH_ROOM_LIST");
							intent.putExtra("index", getIntent().getIntExtra("index", 0));
							sendBroadcast(intent);
						} else {
							UIHelper.toast(ClassRoomAuditActivity.this, "审核失败！");
						}
					} catch (JSONException e) {
						UIHelper.toast(ClassRoomAuditActivity.this,
								getResources().getString(R.string.data_error));
					} finally {
						UIHelper.closeProgressDialog();
						// Runs after a success, a non-200 status or a JSON error alike, so one
						// decision closes the dialog.
						finish();
					}

				}

				@Override
				public void onFail() {
					UIHelper.closeProgressDialog();
					UIHelper.toast(ClassRoomAuditActivity.this,
							getResources().getString(R.string.service_error));
					finish();
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void finish() {
		super.finish();
	}

	private static int screenWidth;

	private void init() {
		// getDefaultDisplay and getWidth give the display width in pixels.
		Display display = getWindow().getWindowManager().getDefaultDisplay();

		screenWidth = display.getWidth();

		// 获得窗口对象
		Window window = this.getWindow();
		// 获得窗口属性
		android.view.WindowManager.LayoutParams wl = window.getAttributes();
		// 设置窗口宽度为充满全屏
		wl.width = android.view.WindowManager.LayoutParams.FILL_PARENT;
		// 设置窗口高度为包裹内容
		wl.gravity = Gravity.CENTER;
		wl.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
		// 设置窗口宽度为充满全屏的屏宽部分
		wl.width = screenWidth - 150;
		// 设置窗口显示
		window.setAttributes(wl);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes the screen, and the key event is still passed on to the base
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
