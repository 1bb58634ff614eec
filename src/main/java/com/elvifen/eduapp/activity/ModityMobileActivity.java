/*
 * Lets the user edit their mobile number, with the field prefilled from the MOBILE extra. An
 * unchanged number simply closes the screen. A changed number must pass StringUtils.isMobile
 * before it is sent to userMobileBP.updateUserById. Only a reply with statusCode "0" sets
 * RESULT_OK and finishes, so the caller reloads only after a saved change.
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
 * 修改个人手机号码
 */
public class ModityMobileActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Intent extra key under which the caller passes the current number.
	 */
	public final static String MOBILE = "MOBILE";
	private static final String TAG = "ModityMobileActivity";
	private View okBtn, backBtn;
	private EditText mobileEt;
	private SharedPreferences sharedPreferences;
	private String userId;
	private int userRole;
	private String mobile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.modity_mobile);
		sharedPreferences = getSharedPreferences("ELVIFEN_NEWAPP_SP", MODE_PRIVATE);
		userId = sharedPreferences.getString("", "");
		userRole = sharedPreferences.getInt("USER_ROLE", 0);
		mobile = getIntent().getStringExtra(MOBILE);
		okBtn = findViewById(R.id.ok_btn);
		backBtn = findViewById(R.id.back_btn);
		mobileEt = (EditText) findViewById(R.id.mobile_et);
		mobileEt.setText(mobile);
		okBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.back_btn){
			finish();
		}else if(v.getId() == R.id.ok_btn){
			String newmbiel = mobileEt.getText().toString();
			Log.d(TAG, "====newmobile==="+ newmbiel);
			// An unchanged number closes the screen without a request and without RESULT_OK, so
			// the caller treats it like back.
			if(mobile.equals(newmbiel)){
				finish();
			}else{
				// Invalid input shows a tip and sends no request.
				if (!StringUtils.isMobile(newmbiel)) {
					UIHelper.showTip(ModityMobileActivity.this,"请输入正确的手机号!");
				} else {
					UIHelper.showProgressDialog(ModityMobileActivity.this);

					Map<String,String> params = new HashMap<String, String>();
					params.put("user_mobile", newmbiel);
					params.put("service", "userMobileBP.updateUserById");
					ApiClient.getGeneralJson(ModityMobileActivity.this, params, new ApiCallback() {
							
							@Override
							public void onSuccessToJson(JSONObject jsonobject) {
								// Closed before parsing, so every JSON reply dismisses the dialog.
								UIHelper.closeProgressDialog();
								try {
									if (jsonobject.getString("statusCode").equals("0")) {
										UIHelper.showTip(ModityMobileActivity.this,"修改成功!");
										setResult(RESULT_OK);
										finish();
									} else {
										// On failure this screen shows the server's own message
										// field. If that field is missing, the JSONException
										// branch shows the data error tip instead.
										UIHelper.showTip(ModityMobileActivity.this,jsonobject.getString("message"));
									}
								} catch (JSONException e) {
									Log.d(TAG, "====JSONException==="+ e.toString());
									UIHelper.closeProgressDialog();
									UIHelper.showTip(ModityMobileActivity.this,getResources().getString(R.string.data_error));
								}
							}
							
							@Override
							public void onSuccess(JSONModel jsonModel) {
								
							}
							
							@Override
							public void onFail() {
								// A failed request keeps the screen open, with a service error
								// tip.
								UIHelper.closeProgressDialog();
								UIHelper.showTip(ModityMobileActivity.this,getResources().getString(R.string.service_error));
							}
					});
				}
			}
		}
	}
}
