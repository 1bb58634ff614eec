/*
 * Lets the user edit their email address, with the field prefilled from the MAIL extra. Tapping OK
 * checks the text with StringUtils.isEmail and sends it to userMobileBP.updateUserById. Only a
 * reply with statusCode "0" sets RESULT_OK and closes the screen, so the caller can tell a saved
 * change from a plain back press.
 */
package com.elvifen.eduapp.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.elvifen.eduapp.BaseActivity;
import com.elvifen.eduapp.R;
import com.elvifen.eduapp.models.JSONModel;
import com.elvifen.eduapp.utils.ApiCallback;
import com.elvifen.eduapp.utils.ApiClient;
import com.elvifen.eduapp.utils.StringUtils;
import com.elvifen.eduapp.utils.UIHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改个人邮箱
 */
public class ModityMailActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Intent extra key under which the caller passes the current email.
	 */
	public final static String MAIL = "MAIL";
	private static final String TAG = "ModityMailActivity";
	private View okBtn, backBtn;
	private EditText mailEt;
	private SharedPreferences sharedPreferences;
	private String userId;
	private int userRole;
	private String oldMail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.modity_mail);
		sharedPreferences = getSharedPreferences("ELVIFEN_NEWAPP_SP", MODE_PRIVATE);
		userId = sharedPreferences.getString("", "");
		userRole = sharedPreferences.getInt("USER_ROLE", 0);
		oldMail = getIntent().getStringExtra(MAIL);
		okBtn = findViewById(R.id.ok_btn);
		backBtn = findViewById(R.id.back_btn);
		mailEt = (EditText) findViewById(R.id.mail_et);
		mailEt.setText(oldMail);
		okBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ok_btn:
			String mail = mailEt.getText().toString();
			// Invalid input shows a tip and sends no request.
			if (!StringUtils.isEmail(mail)) {
				UIHelper.showTip(ModityMailActivity.this,"请输入正确的邮箱!");
			} else {
				UIHelper.showProgressDialog(ModityMailActivity.this);

					Map<String,String> params = new HashMap<String, String>();
					params.put("user_email", mail);
					params.put("service", "userMobileBP.updateUserById");
					ApiClient.getGeneralJson(ModityMailActivity.this, params, new ApiCallback() {
						@Override
						public void onSuccessToJson(JSONObject jsonobject) {
							// The dialog is closed before the reply is parsed, so every JSON reply
							// dismisses it.
							UIHelper.closeProgressDialog();
							try {
								if (jsonobject.getString("statusCode").equals("0")) {
									UIHelper.showTip(ModityMailActivity.this,"修改成功!");
									setResult(RESULT_OK);
									finish();
								} else {
									// A non-zero status keeps the screen open so the user can edit
									// and try again.
									UIHelper.showTip(ModityMailActivity.this,"修改失败!");
								}
							} catch (JSONException e) {
								Log.d(TAG, "====JSONException==="+ e.toString());
								UIHelper.closeProgressDialog();
								UIHelper.showTip(ModityMailActivity.this,getResources().getString(R.string.data_error));
							}
						}

						@Override
						public void onSuccess(JSONModel jsonModel) {
							
						}

						@Override
						public void onFail() {
							// A failed request also keeps the screen open, with a service error
							// tip.
							UIHelper.closeProgressDialog();
							UIHelper.showTip(ModityMailActivity.this,getResources().getString(R.string.service_error));
						}
					});
			}
			
			break;
		case R.id.back_btn:
			finish();
			break;
		}
	}
}
