/*
 * Shows a centred, dialog-style screen asking the user to approve or reject an item whose name and
 * id come from intent extras. The bh and tg handlers each confirm through an alert. audit then
 * sends service 0108, method audit, with args of the id and a status, where 2 rejects and 1
 * approves. A 200 reply toasts success and broadcasts REFRESH_TK_LIST. The screen finishes after
 * any reply, after a failure, or when the second alert listener runs.
 */
package com.elvifen.eduapp.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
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

public class TkAuditActivity extends BaseActivity {

	SharedPreferences sharedPreferences;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Any exception during setup, such as a missing name extra, is only logged, and the screen
		// stays as far as it got.
		try{
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			this.setContentView(R.layout.tk_audit);
			setTheme(R.style.Dialog);
			((TextView)findViewById(R.id.txt1)).setText("将 "+getIntent().getStringExtra("name").replace("：", "")+" 审核为：");
			init();
		}catch (Exception e) {
			Logger.d(e);
		}
		
	}
	
	
	public void bh(View v){
		// The second listener closes the whole screen rather than only the alert.
		UIHelper.Alert(this, "确认要驳回该方案吗？", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				audit("2");
			}
		},new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				TkAuditActivity.this.finish();
			}
		});
	}
	public void tg(View v){
		UIHelper.Alert(this, "确认审核通过吗？通过之后，本申请的其他方案将自动驳回。", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				audit("1");
			}
		},new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				TkAuditActivity.this.finish();
			}
		});
	}
	
	/**
	 * Builds args from the id extra and the status joined by a comma; for example, approving id 42
	 * sends 42,1.
	 */
	public void audit(String staus){
		try{
			Map<String, String> params = new HashMap<String, String>();
	    	 params.put("servicecode", "0108");
	    	params.put("method", "audit");
	    	StringBuffer sb = new StringBuffer();
	    	sb.append(getIntent().getStringExtra("id"));
	    	sb.append(",");
	    	sb.append(staus);
	    	
	    	params.put("args", sb.toString());
	    	log(""+params);
	    	UIHelper.showProgressDialog(TkAuditActivity.this);
	     ApiClient.getGeneralJson(TkAuditActivity.this, false, params, new ApiCallback() {
			@Override
			public void onSuccessToJson(JSONObject jsonobject) {
				try {
					String StatusCode = jsonobject.getString("statusCode");
					if ("200".equals(StatusCode)) {
						UIHelper.toast(TkAuditActivity.this, "审核成功！");
						// Success is announced with a REFRESH_TK_LIST broadcast for any registered
						// receiver.
						Intent broadcast = new Intent("REFRESH_TK_LIST");
						TkAuditActivity.this.sendBroadcast(broadcast);
					}else{
						UIHelper.toast(TkAuditActivity.this, "审核失败！");
					}
				} catch (JSONException e) {Logger.d(e);
					UIHelper.toast(TkAuditActivity.this, TkAuditActivity.this.getResources().getString(R.string.data_error));
				}finally{
					UIHelper.closeProgressDialog();
					// finish runs in finally, so the screen closes after success, after a non-200
					// status, or when the JSON cannot be read.
					TkAuditActivity.this.finish();
				}
			}
			@Override
			public void onSuccess(JSONModel result) {
			}
			@Override
			public void onFail() {
				UIHelper.closeProgressDialog();
				UIHelper.toast(TkAuditActivity.this, TkAuditActivity.this.getResources().getString(R.string.service_error));
				TkAuditActivity.this.finish();
			}
		});
		
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	@Override
	public void finish() {
		super.finish();
	}
	
	private static int screenWidth;
	/**
	 * Sizes the window to the screen width minus 150 pixels, centred, with content height; a
	 * 1080-pixel screen gives 930. The FILL_PARENT width set first is overwritten by this fixed
	 * width.
	 */
	private void init() {
		screenWidth = getWindow().getWindowManager().getDefaultDisplay().getWidth();
		
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = WindowManager.LayoutParams.FILL_PARENT;
		lp.gravity = Gravity.CENTER;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.width = screenWidth-150;
		dialogWindow.setAttributes(lp);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen without sending an audit, and the event still goes on to the
		// base handler.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	
	
}
