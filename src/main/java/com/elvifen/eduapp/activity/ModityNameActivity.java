/*
 * Lets the user edit their name, with the field prefilled from the NAME extra. Tapping OK accepts
 * only 1 to 5 characters that StringUtils.isChinese accepts, then sends them to
 * userMobileBP.updateUserById. Only a reply with statusCode "0" sets RESULT_OK and finishes, so
 * the caller knows to reload.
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
 * 修改个人姓名
 */
public class ModityNameActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Intent extra key under which the caller passes the current name.
	 */
	public final static String NAME = "NAME";
	private static final String TAG = "ModityNameActivity";
	private View okBtn, backBtn;
	private EditText nameEt;
	private SharedPreferences sharedPreferences;
	private String userId;
	private int userRole;
	private String name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.modity_name);
		sharedPreferences = getSharedPreferences("ELVIFEN_NEWAPP_SP", MODE_PRIVATE);
		userId = sharedPreferences.getString("", "");
		userRole = sharedPreferences.getInt("USER_ROLE", 0);
		name = getIntent().getStringExtra(NAME);
		okBtn = findViewById(R.id.ok_btn);
		backBtn = findViewById(R.id.back_btn);
		nameEt = (EditText) findViewById(R.id.name_et);
		nameEt.setText(name);
		okBtn.setOnClickListener(ModityNameActivity.this);
		backBtn.setOnClickListener(ModityNameActivity.this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ok_btn:
			// This local hides the name field, which still holds the original value.
			String name = nameEt.getText().toString();
			// Rejected when isChinese fails, when empty, or when longer than 5 characters.
			// Example: a six-character name fails on length even if isChinese accepts it.
			if (!StringUtils.isChinese(name)|| name.length()==0 || name.length()>5) {
				UIHelper.showTip(ModityNameActivity.this,"姓名为1-5个汉字!");
			}else{
				UIHelper.showProgressDialog(ModityNameActivity.this);
				
					Map<String,String> params = new HashMap<String, String>();
					params.put("user_name", name);
					params.put("service", "userMobileBP.updateUserById");
					ApiClient.getGeneralJson(ModityNameActivity.this, params, new ApiCallback() {
							
							@Override
							public void onSuccessToJson(JSONObject jsonobject) {
								// Closed before parsing, so every JSON reply dismisses the dialog.
								UIHelper.closeProgressDialog();
								try {
									if (jsonobject.getString("statusCode").equals("0")) {
										UIHelper.showTip(ModityNameActivity.this,"修改成功!");
										setResult(RESULT_OK);
										finish();
									} else {
										// A non-zero status keeps the screen open so the user can
										// try again.
										UIHelper.showTip(ModityNameActivity.this,"修改失败!");
									}
								} catch (JSONException e) {
									Log.d(TAG, "====JSONException==="+ e.toString());
									UIHelper.closeProgressDialog();
									UIHelper.showTip(ModityNameActivity.this,getResources().getString(R.string.data_error));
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
								UIHelper.showTip(ModityNameActivity.this,getResources().getString(R.string.service_error));
							}
					});
			}
			
			break;
		case R.id.back_btn:
			ModityNameActivity.this.finish();
			break;
		}
	}
}
