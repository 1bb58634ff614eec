/*
 * Form for publishing a notice. initView binds the views, records network availability once and
 * shows the login name as author. save checks the trimmed title and then the content, then posts
 * both to noticeMobileBP.saveNoticeByMobile along with user and unit values from shared
 * preferences and a read-scope flag from the radio buttons. A statusCode of "0" counts as success
 * and closes the screen.
 */
package com.elvifen.eduapp.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.elvifen.eduapp.BaseActivity;
import com.elvifen.eduapp.R;
import com.elvifen.eduapp.models.JSONModel;
import com.elvifen.eduapp.utils.ApiCallback;
import com.elvifen.eduapp.utils.ApiClient;
import com.elvifen.eduapp.utils.Networkstate;
import com.elvifen.eduapp.utils.UIHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TongzhiAddActivity extends BaseActivity implements View.OnClickListener{
	public EditText titleEdt;
	public EditText contentEdt;
	public RadioButton rb_unit;
	public RadioButton rb_room;
	public SharedPreferences shared;
	public TextView nameTV;
	/**
	 * Set only in initView; save does nothing, with no tip, when it was false at creation time.
	 */
	public boolean needUpdate = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tongzhi_add);
		initView();
	}

	public void initView() {
		needUpdate = Networkstate.isNetworkAvailable(this);// 检查网络状态
		shared = getSharedPreferences("ELVIFEN_NEWAPP_SP",
				Context.MODE_PRIVATE);
		((Button) findViewById(R.id.back_btn)).setOnClickListener(this);
		((Button) findViewById(R.id.add_btn)).setOnClickListener(this);

		nameTV = (TextView) findViewById(R.id.author);
		// The author shown is the stored login name, the same value sent as noticeadduser.
		nameTV.setText(shared.getString("USER_LOGINNAME", ""));

		titleEdt = (EditText) findViewById(R.id.msg_title);
		contentEdt = (EditText) findViewById(R.id.msg_content);

		rb_unit = (RadioButton) findViewById(R.id.rb_unit);
		rb_room = (RadioButton) findViewById(R.id.rb_room);
	}

	public void logg(String msg){
		Log.d("jw", msg);
	}
	
	// 保存
	public void save() {
		if (needUpdate) {
			String titleString = titleEdt.getText().toString().trim();
			// 标题
			if ("".equals(titleString)) {
				UIHelper.showTip(this, "标题必须填写!");
			} else {
				// 内容
				String contentString = contentEdt.getText().toString().trim();
				// 内容
				if ("".equals(contentString)) {
					UIHelper.showTip(this, "内容必须填写!");
				} else {
					// 加载数据
					Map<String, String> params = new HashMap<String, String>();
					params.put("service", "noticeMobileBP.saveNoticeByMobile");
					params.put("noticeadduserid", shared.getString("", "-1"));
					params.put("noticeunitid",
							shared.getString("UNITID", "-1"));
					params.put("noticeadduser",
							shared.getString("USER_LOGINNAME", "-1"));
					// readflg is "1" when rb_unit is checked and "2" otherwise, including when
					// neither button is checked.
					params.put("readflg", rb_unit.isChecked() ? "1" : "2");
					params.put("context", contentString);
					params.put("title", titleString);
					// The dialog is shown only after validation passes; each callback closes it.
					UIHelper.showProgressDialog(this);
					ApiClient.getGeneralJson(this, params,
							new ApiCallback() {
								@Override
								public void onSuccessToJson(JSONObject jsonobject) {
									UIHelper.closeProgressDialog();
									logg(jsonobject.toString());
									try {
										// Any statusCode other than "0" shows the failure tip and
										// keeps the form open for another try; a missing
										// statusCode throws and shows the data-error tip.
										if ("0".equals(jsonobject.getString("statusCode"))) {
											UIHelper.showTip(
													TongzhiAddActivity.this,
													"通知公告发布成功！");
											finish();
										} else {
											UIHelper.showTip(
													TongzhiAddActivity.this,
													"通知公告发布失败！");
										}
									} catch (JSONException e) {
										logg("====JSONException==="
												+ e.toString());
										UIHelper.closeProgressDialog();
										UIHelper.showTip(
												TongzhiAddActivity.this,getResources().getString(R.string.data_error));
									}
								}

								@Override
								public void onSuccess(JSONModel jsonModel) {
									// 可选
								}

								@Override
								public void onFail() {
									UIHelper.closeProgressDialog();
									// 加载数据失败
									UIHelper.showTip(
											TongzhiAddActivity.this,
											getResources().getString(R.string.service_error));
								}
							});
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Back closes the form; add runs validation and submission.
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.add_btn:
			save();
			break;
		default:
			break;
		}
	}
}
