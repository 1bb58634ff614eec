/*
 * Lets the user pick a sex with two radio buttons and saves the choice to the server. onCreate
 * parses the SEX Intent extra with StringUtils.StrToInt, then checks the female button for 2 and
 * the male button for any other value. onClick maps the checked button back to "1" or "2" and
 * posts it as user_sex through the userMobileBP.updateUserById service. A statusCode of "0"
 * finishes the activity with RESULT_OK, while other codes, JSON errors and network failures show a
 * tip and keep the screen open.
 */
package com.elvifen.eduapp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RadioButton;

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

public class ModitySexActivity extends BaseActivity implements OnClickListener {
	
	
	private static final String TAG = ModitySexActivity.class.getSimpleName();

	/**
	 * Intent extra key holding the current sex as a string, e.g. "2"; onCreate calls getExtras()
	 * without a null check, so callers must supply an extras bundle.
	 */
	public static final String SEX = "SEX";
	
	private RadioButton maleRb;
	
	private RadioButton femaleRb;
	
	private View okBtn;
	
	private View backBtn;
	
	private String userId;
	
	private int userRole;
	
	private SharedPreferences sharedPreferences;
	
	private int sex;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modity_sex);
		
		// Parsed once at start and used only to preselect a button; e.g. "2" checks female, while
		// "1" or an empty value checks male.
		sex = StringUtils.StrToInt(getIntent().getExtras().getString(SEX));
		
		okBtn = findViewById(R.id.ok_btn);
		backBtn = findViewById(R.id.back_btn);
		okBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		sharedPreferences = getSharedPreferences("ELVIFEN_NEWAPP_SP", Context.MODE_PRIVATE);
		userId = sharedPreferences.getString("", "");
		userRole = sharedPreferences.getInt("USER_ROLE", 0);
		
		maleRb = (RadioButton) findViewById(R.id.male_rb);
		femaleRb = (RadioButton) findViewById(R.id.female_rb);
		
		// 2 = female, anything else is shown as male
		if (sex == 2) {
			femaleRb.setChecked(true);
		} else {
			maleRb.setChecked(true);
		}
	
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ok_btn:
			// This local String shadows the int field; the field only drives the initial selection
			// in onCreate.
			String sex = "";
			// A checked male button sends "1" and any other state sends "2", the same codes
			// onCreate reads back.
			if (maleRb.isChecked()) {
				sex = "1";
			} else {
				sex = "2";
			}
			UIHelper.showProgressDialog(ModitySexActivity.this);
			Map<String, String> params = new HashMap<String, String>();
			params.put("user_sex", sex);
			params.put("service", "userMobileBP.updateUserById");
			// Same request shape as the other profile screens: one field plus the service name,
			// with the outcome handled in the callback.
			ApiClient.getGeneralJson(this, params, new ApiCallback() {
				@Override
				public void onSuccessToJson(JSONObject obj) {
					UIHelper.closeProgressDialog();
					try {
						// Only "0" counts as success; a missing statusCode key throws into the
						// catch, which closes the dialog and shows data_error.
						if (obj.getString("statusCode").equals("0")) {
							UIHelper.showTip(ModitySexActivity.this, "修改成功!");
							setResult(Activity.RESULT_OK);
							finish();
						} else {
							UIHelper.showTip(ModitySexActivity.this, "修改失败!");
						}
					} catch (JSONException e) {
						Log.d(TAG, "====JSONException===" + e.toString());
						UIHelper.closeProgressDialog();
						UIHelper.showTip(ModitySexActivity.this, getResources().getString(R.string.data_error));
					}
				}
				
				@Override
				public void onSuccess(JSONModel jsonModel) {
					
				}

				@Override
				public void onFail() {
					// On failure the dialog is closed and the radio selection is kept, so the user
					// can press ok again.
					UIHelper.closeProgressDialog();
					UIHelper.showTip(ModitySexActivity.this, getResources().getString(R.string.service_error));
				}
			});
			break;
		// Back leaves without a result, so the caller keeps its old value.
		case R.id.back_btn:
			finish();
			break;
		default:
			break;
		}
	}

}
