/*
 * Feedback form that pre-fills the contact name and contact way from the stored NAME and MOBILE
 * values and submits the text through ApiClient. Submitting validates three fields, shows a
 * progress dialog and sends an add action; a zero status code clears the form and closes the
 * screen.
 */
package com.elvifen.eduapp.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.elvifen.eduapp.BaseActivity;
import com.elvifen.eduapp.R;
import com.elvifen.eduapp.models.JSONModel;
import com.elvifen.eduapp.utils.ApiCallback;
import com.elvifen.eduapp.utils.ApiClient;
import com.elvifen.eduapp.utils.StringUtils;
import com.elvifen.eduapp.utils.SystemUtils;
import com.elvifen.eduapp.utils.UIHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 意见反馈
 * 
 */
public class YijianfankuiActivity extends BaseActivity implements
		View.OnClickListener {
	private View backBtn;
	private View okBtn;
	private SharedPreferences sharedPreferences;
	private EditText replyContentEt;
	private EditText replyNameEt;
	private EditText contactWayEt;
	private String name;
	private String mobile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yijianfankui);
		// 获得SharedPreferences对象
		sharedPreferences = getSharedPreferences("ELVIFEN_NEWAPP_SP",
				MODE_PRIVATE);
		// Empty strings are used when nothing was stored, which leaves the fields blank.
		name = sharedPreferences.getString("NAME", "");
		mobile = sharedPreferences.getString("MOBILE", "");
		replyContentEt = (EditText) findViewById(R.id.reply_content_et);
		replyNameEt = (EditText) findViewById(R.id.reply_name_et);
		contactWayEt = (EditText) findViewById(R.id.contact_way_et);
		replyNameEt.setText(name);
		contactWayEt.setText(mobile);

		backBtn = findViewById(R.id.yjfkback_btn);
		backBtn.setOnClickListener(this);
		okBtn = findViewById(R.id.yjfkok_btn);
		okBtn.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.yjfkback_btn:
			finish();
			break;
		case R.id.yjfkok_btn:
			String replyContent = replyContentEt.getText().toString();
			String replyName = replyNameEt.getText().toString();
			String contactWay = contactWayEt.getText().toString();
			// Checks run in the order content, name, contact; the first empty one shows its tip
			// and nothing is sent.
			if (StringUtils.isNull(replyContent)) {
				UIHelper.showTip(this, "反馈内容不能为空!");
				return;
			} else if (StringUtils.isNull(replyName)) {
				UIHelper.showTip(this, "联系人不能为空!");
				return;
			} else if (StringUtils.isNull(contactWay)) {
				UIHelper.showTip(this, "联系方式不能为空!");
				return;
			}
			// Closed again in both onSuccess and onFail.
			UIHelper.showProgressDialog(this);

			Map<String, String> params = new HashMap<String, String>();
			params.put("action", "add");
			String version = SystemUtils.getVerName(this, "com.elvifen.eduapp");
			// Product text combines the unit name with the app's version name, e.g. a unit name
			// followed by Android 版本：1.0.
			String info=sharedPreferences.getString("UNITNAME", "") + " Android 版本：" + version;
			params.put("txtproduct",info );
			params.put("txtunit", sharedPreferences.getString("UNITNAME", ""));
			params.put("txtname", replyName);
			params.put("txtcontact", contactWay);
			params.put("txttitle", getString(R.string.app_name)+"意见反馈");
			params.put("txtnr", replyContent);
			params.put("target_url", "");
			params.put("trans", "");
			ApiClient.getGeneralJson(this, params, new ApiCallback() {

				@Override
				public void onSuccessToJson(JSONObject jsonobject) {
					// Wraps the raw JSON so that both callback paths share the status handling
					// below.
					onSuccess(new JSONModel(jsonobject));
				}

				@Override
				public void onSuccess(JSONModel jsonModel) {
					UIHelper.closeProgressDialog();
					// Status code 0 means the server accepted the feedback; any other code keeps
					// the form filled so it can be sent again.
					if (jsonModel.getStatusCode() == 0) {
						UIHelper.showTip(YijianfankuiActivity.this, "反馈成功,谢谢!");
						replyContentEt.setText("");
						contactWayEt.setText("");
						replyNameEt.setText("");
						finish();
					} else {
						UIHelper.showTip(YijianfankuiActivity.this, "反馈失败！");
					}
				}

				@Override
				public void onFail() {
					UIHelper.closeProgressDialog();
					UIHelper.showTip(YijianfankuiActivity.this, "反馈失败！");
				}
			});

			break;
		}
	}

}
