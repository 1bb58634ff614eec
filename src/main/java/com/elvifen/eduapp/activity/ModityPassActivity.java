/*
 * Changes the user's password: three EditTexts collect the old password, the new one and its
 * confirmation, and onClick checks them before anything is sent. The checks run in a fixed order
 * (old, new and confirmation non-empty, then confirmation equal to new), and only the first one
 * that fails shows a tip. A form that passes is posted through ApiClient.getGeneralJson as service
 * userMobileBP.updatePassword with the fields oldpassword and password; the confirmation is
 * compared only on the device and never sent. The returned statusCode decides whether the activity
 * finishes with RESULT_OK or shows the server's message.
 */
package com.elvifen.eduapp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import com.elvifen.eduapp.BaseActivity;
import com.elvifen.eduapp.R;
import com.elvifen.eduapp.models.JSONModel;
import com.elvifen.eduapp.utils.ApiCallback;
import com.elvifen.eduapp.utils.ApiClient;
import com.elvifen.eduapp.utils.UIHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ModityPassActivity extends BaseActivity implements OnClickListener {
	private static final String TAG = ModityPassActivity.class.getSimpleName();

	public static final String NAME = "NAME";

	private View okBtn;

	private View backBtn;

	private EditText oldpass;
	private EditText newpass;
	private EditText newpass1;

	private String name;

	private SharedPreferences sharedPreferences;

	private String userId;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modity_pass);

		sharedPreferences = getSharedPreferences("ELVIFEN_NEWAPP_SP",
				Context.MODE_PRIVATE);
		userId = sharedPreferences.getString("", "");

		okBtn = findViewById(R.id.passok_btn);
		backBtn = findViewById(R.id.passback_btn);

		oldpass = (EditText) findViewById(R.id.oldpass);
		newpass = (EditText) findViewById(R.id.newpass);
		newpass1 = (EditText) findViewById(R.id.newpass1);
		okBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the view id; a click from any other view matches no case and does nothing.
		switch (v.getId()) {

		case R.id.passback_btn:
			finish();
			break;
		case R.id.passok_btn:
			String oldpasst = oldpass.getText().toString();
			String newpasst = newpass.getText().toString();
			String newpass1t = newpass1.getText().toString();
			// Emptiness is tested with equals(""), so a field holding only spaces counts as
			// filled.
			if (oldpasst.equals("")) {
				UIHelper.showTip(this, "旧密码不能为空");
			} else if (newpasst.equals("")) {
				UIHelper.showTip(this, "新密码不能为空");
			} else if (newpass1t.equals("")) {
				UIHelper.showTip(this, "确认新密码不能为空");
			} else if (!newpass1t.equals(newpasst)) {
				UIHelper.showTip(this, "确认新密码与新密码不符");
			} else {
				UIHelper.showProgressDialog(this);
				Map<String, String> params = new HashMap<String, String>();
				// Only the old and new passwords are sent; the confirmation has already been
				// checked locally.
				params.put("oldpassword", oldpasst);
				params.put("password", newpasst);
				params.put("service", "userMobileBP.updatePassword");
				ApiClient.getGeneralJson(this, params, new ApiCallback() {
					@Override
					public void onSuccessToJson(JSONObject obj) {
						UIHelper.closeProgressDialog();
						try {
							// Any code other than "0" is a failure, and a missing statusCode key
							// throws into the catch.
							if (obj.getString("statusCode").equals(
									"0")) {
								UIHelper.showTip(ModityPassActivity.this,
										"修改成功!");
								setResult(Activity.RESULT_OK);
								finish();
							} else {
								// Unlike the other profile screens, a failure shows the server's
								// own message text; if that key is missing, getString throws and
								// the catch shows data_error instead.
								UIHelper.showTip(ModityPassActivity.this,
										obj.getString("message"));
							}
						} catch (JSONException e) {
							Log.d(TAG, "====JSONException===" + e.toString());
							UIHelper.closeProgressDialog();
							UIHelper.showTip(ModityPassActivity.this,
									getResources().getString(
											R.string.data_error));
						}
					}

					@Override
					public void onSuccess(JSONModel mList) {

					}

					@Override
					public void onFail() {
						// Network or server failure: the dialog is closed and all three fields
						// keep their text, so the user can resend.
						UIHelper.closeProgressDialog();
						UIHelper.showTip(ModityPassActivity.this,
								getResources().getString(R.string.service_error));
					}
				});
			}
			break;
		}
	}

}
