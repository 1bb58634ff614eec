/*
 * Lets the user edit an office phone number: onCreate fills an EditText with the value the
 * launching Intent passes under OFFICE_NUMBER, and onClick either closes the screen or sends the
 * edited text to the server. The request goes through ApiClient.getGeneralJson with the service
 * userMobileBP.updateUserById and the field user_tel, and the anonymous ApiCallback decides the
 * outcome. A statusCode of "0" sets RESULT_OK and finishes, so a caller that started this screen
 * for a result can refresh its copy; every other path shows a tip and leaves the screen open for
 * another try.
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

//修改办公电话
public class ModityOfficeNumberActivity extends BaseActivity implements OnClickListener {
	
	
	private static final String TAG = ModityOfficeNumberActivity.class.getSimpleName();

	/**
	 * Intent extra key for the current number; when the extra is missing, getStringExtra yields
	 * null and setText then shows an empty field.
	 */
	public static final String OFFICE_NUMBER = "OFFICE_NUMBER";
	
	private View okBtn;
	
	private View backBtn;
	
	private EditText officeNumberEt;
	
	private String officeNumber;
	
	private SharedPreferences sharedPreferences;
	
	private String userId;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modity_office_number);
		
		sharedPreferences = getSharedPreferences("ELVIFEN_NEWAPP_SP", Context.MODE_PRIVATE);
		userId = sharedPreferences.getString("", "");
		
		officeNumber = getIntent().getStringExtra(OFFICE_NUMBER);
		
		okBtn = findViewById(R.id.ok_btn);
		backBtn = findViewById(R.id.back_btn);
		
		officeNumberEt = (EditText) findViewById(R.id.office_number_et);
		officeNumberEt.setText(officeNumber);
		okBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_btn) {
			finish();
		} else if (v.getId() == R.id.ok_btn) {
			// Read at click time, so the sent value is whatever is typed now rather than the
			// original extra; this local shadows the field of the same name.
			String officeNumber = officeNumberEt.getText().toString();
			
			// Only the exact empty string is rejected; a value made of spaces passes and is sent
			// unchanged.
			if (officeNumber.equals("")) {
				UIHelper.showTip(this, "请输入办公电话号码!");
				
			} else {
				// The dialog opened here is closed on every callback path below: success, JSON
				// error and failure.
				UIHelper.showProgressDialog(this);
				Map<String, String> params = new HashMap<String, String>();
				params.put("user_tel", officeNumber);
				params.put("service", "userMobileBP.updateUserById");
				ApiClient.getGeneralJson(this, params, new ApiCallback() {
					@Override
					public void onSuccessToJson(JSONObject obj) {
						UIHelper.closeProgressDialog();
						try {
							// A missing statusCode key throws JSONException and lands in the
							// catch; any code other than "0" counts as failure.
							if (obj.getString("statusCode").equals("0")) {
								UIHelper.showTip(ModityOfficeNumberActivity.this, "修改成功!");
								setResult(Activity.RESULT_OK);
								finish();
							} else {
								UIHelper.showTip(ModityOfficeNumberActivity.this, "修改失败!");
							}
						} catch (JSONException e) {
							Log.d(TAG, "====JSONException===" + e.toString());
							UIHelper.closeProgressDialog();
							UIHelper.showTip(ModityOfficeNumberActivity.this, getResources().getString(R.string.data_error));
						}
					}
					
					// Does nothing; this screen reads its outcome from the raw JSONObject in
					// onSuccessToJson.
					@Override
					public void onSuccess(JSONModel mList) {
						
					}

					@Override
					public void onFail() {
						// Network or server failure: the dialog is closed and the activity stays
						// open, so the user can retry.
						UIHelper.closeProgressDialog();
						UIHelper.showTip(ModityOfficeNumberActivity.this, getResources().getString(R.string.service_error));
					}
				});
			}
			
		}
	}

}
