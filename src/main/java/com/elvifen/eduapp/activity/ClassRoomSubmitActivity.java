/*
 * Submits a classroom booking to the "0318" service's "add" method, built from the room, slot and
 * date passed in as intent extras plus a typed remark. On a 200 status it broadcasts
 * REFRESH_ROOM_LIST with the caller's "index" extra so the list screen reloads that tab,
 * broadcasts EXIT_ADD, and finishes. Any other outcome shows a toast and leaves the screen open
 * for another try.
 */
package com.elvifen.eduapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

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

public class ClassRoomSubmitActivity extends BaseActivity {

	public static final String TAG = "jw";

	private EditText edtRemark;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.classroom_submit);
		initTopView(this);
		top_sure_btn.setText("提交");
		top_sure_btn.setVisibility(View.VISIBLE);
		// The title extra is shown with "申请" appended.
		top_title_txt.setText(getIntent().getStringExtra("title") + "申请");
		edtRemark = (EditText) findViewById(R.id.edt_remark);
		((TextView) findViewById(R.id.txt1)).setText(getIntent()
				.getStringExtra("roomname"));
		((TextView) findViewById(R.id.txt2)).setText(getIntent()
				.getStringExtra("time"));
		((TextView) findViewById(R.id.txt3)).setText(Html.fromHtml(getIntent()
				.getStringExtra("times")));
	}

	/**
	 * 提交按钮被按下
	 */
	@Override
	public void sure(View view) {
		try {
			Map<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put("servicecode", "0318");
			paramsMap.put("method", "add");
			// The server expects four comma-separated fields in this order: room id, time-slot id,
			// date, remark (its commas sent as "，"). A missing extra appears as "null".
			StringBuffer buffer = new StringBuffer();
			buffer.append(getIntent().getStringExtra("roomid"));
			buffer.append(",");
			buffer.append(getIntent().getStringExtra("timesid"));
			buffer.append(",");
			buffer.append(getIntent().getStringExtra("time"));
			buffer.append(",");
			// Example: room id 12, slot id 3 and remark "a,b" give "12,3,<time>,a，b", so the
			// remark stays one field.
			buffer.append(edtRemark.getText().toString().replace(",", "，"));
			Logger.d(buffer.toString());
			paramsMap.put("args", buffer.toString());
			// The dialog is shown just before the request and closed either in the finally block
			// or in onFail.
			UIHelper.showProgressDialog(this);
			ApiClient.getGeneralJson(ClassRoomSubmitActivity.this,
					false, paramsMap, new ApiCallback() {

						@Override
						public void onSuccessToJson(JSONObject jsonobject) {
							try {
								Logger.d(jsonobject);
								if ("200".equals(jsonobject
										.getString("statusCode"))) {
									UIHelper.toast(
											ClassRoomSubmitActivity.this,
											"申请成功！");
									Intent intentjl = new Intent(
											"REFRESH_ROOM_LIST");
									// Echoes the "index" this screen received, defaulting to 0, so
									// the list screen reselects the same tab.
									intentjl.putExtra("index", getIntent()
											.getIntExtra("index", 0));
									sendBroadcast(intentjl);
									sendBroadcast(new Intent("EXIT_ADD"));
									finish();
								} else {
									UIHelper.toast(
											ClassRoomSubmitActivity.this,
											"申请失败！");
								}
							} catch (JSONException e) {
								Logger.d(e);
								UIHelper.toast(
										ClassRoomSubmitActivity.this,
										getResources().getString(
												R.string.data_error));
							} finally {
								// Closes the dialog on every response path, including both the
								// failure toast and the JSON error.
								UIHelper.closeProgressDialog();
							}
						}

						@Override
						public void onSuccess(JSONModel jsonmodel) {
						}

						@Override
						public void onFail() {// 服务器错误
							UIHelper.closeProgressDialog();
							UIHelper.toast(ClassRoomSubmitActivity.this,
									getResources().getString(
											R.string.service_error));
						}
					});
		} catch (Exception e) {
			// Errors while building the request are only printed, and no request is sent.
			e.printStackTrace();
		}
	}
}
