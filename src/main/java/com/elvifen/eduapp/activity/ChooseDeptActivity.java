/*
 * Lets the user tick departments from a checkbox list and returns the ticked ids and names to the
 * calling screen. The department list comes from a local cache, or from the server when the cache
 * is empty, in which case the response is stored for later. Either path then builds the checkboxes
 * in initDataPy and refreshes the summary text in showSelected. The lists listID and listName
 * start from the "ids" and "names" extras and are edited together by the checkbox listener. sure
 * hands both lists back with RESULT_OK.
 */
package com.elvifen.eduapp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elvifen.eduapp.BaseActivity;
import com.elvifen.eduapp.R;
import com.elvifen.eduapp.models.JSONModel;
import com.elvifen.eduapp.utils.ApiCallback;
import com.elvifen.eduapp.utils.ApiClient;
import com.elvifen.eduapp.utils.Networkstate;
import com.elvifen.eduapp.utils.StringUtils;
import com.elvifen.eduapp.utils.UIHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通讯录_选择部门
 * 
 */
public class ChooseDeptActivity extends BaseActivity {
	private TextView title_tv;
	private EditText showtxt;
	/**
	 * Whole department response; initDataPy reads the array at message.deptlst from it.
	 */
	public JSONObject txl_jsonobject = null;
	/**
	 * Cache key used both to read the cached list and to save a downloaded one.
	 */
	public String listnameString = "deptlst";
	/**
	 * Selected department ids and labels; showSelected and initDataPy call size and contains on
	 * them, so both extras are expected from the caller.
	 */
	private ArrayList listID;
	private ArrayList listName;
	private ListView listview;
	private String rids = "";
	private String rnames = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_dept);
		initTopView(this);
		this.top_sure_btn.setVisibility(View.VISIBLE);
		this.top_sure_btn.setText("完成");
		// The incoming extras become the initial selection, so departments chosen earlier arrive
		// already ticked.
		listID = getIntent().getStringArrayListExtra("ids");
		listName = getIntent().getStringArrayListExtra("names");
		if (!(StringUtils.isNull(getIntent().getStringExtra("title")))) {
			this.top_title_txt.setText(getIntent().getStringExtra("title"));
		} else {
			this.top_title_txt.setText("选择部门");
		}
		showtxt = (EditText) findViewById(R.id.person);
		loadTXL();
		showtxt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	/**
	 * With nothing selected (or no list passed in) only a tip is shown and the screen stays open.
	 */
	@Override
	public void sure(View view) {
		if (listID == null || listID.size() <= 0) {
			UIHelper.showTip(this, "您还没选择");
		} else {
			Intent intent = new Intent();
			intent.putStringArrayListExtra("ids", listID);
			intent.putStringArrayListExtra("names", listName);
			setResult(RESULT_OK, intent);
			finish();
		}

	}

	// 取通讯录数据
	private void loadTXL() {
		// Null or empty cached text triggers a download; cached text that is not valid JSON is
		// only printed, which leaves the list empty and fetches nothing.
		String data = getDataFromSQLite(listnameString, base_sharedPreferences);
		if (StringUtils.isNull(data)) {
			downtxl();
		} else {
			try {
				txl_jsonobject = new JSONObject(data);
				initDataPy();
				showSelected();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	public void downtxl() {
		// Without a network only a tip is shown and no list is built.
		if (Networkstate.isNetworkAvailable(this)) {
			UIHelper.showProgressDialog(this);
			Map<String, String> params = new HashMap<String, String>();
			params.put("service", "userMobileBP.getDeptList");
			ApiClient.getGeneralJson(this, params, new ApiCallback() {

				@Override
				public void onSuccess(JSONModel jsonModel) {

				}

				@Override
				public void onSuccessToJson(JSONObject jsonobject) {
					try {
						log("down====" + jsonobject + "_____");
						// A statusCode of "0" means success. The response is cached only once it
						// is known to contain "deptlst".
						if ("0".equals(jsonobject.getString("statusCode"))) {
							// The response is kept even when deptlst validation fails, but only a
							// validated response is cached and drawn.
							txl_jsonobject = jsonobject;
							if (StringUtils.validateResult(jsonobject,
									"deptlst")) {
								saveDataToSQLite(ChooseDeptActivity.this,
										listnameString, base_sharedPreferences,
										jsonobject);
								initDataPy();
								showSelected();
							} else {
								UIHelper.showTip(ChooseDeptActivity.this,
										getResources()
												.getString(R.string.searcherror));
							}
						} else {
							UIHelper.showTip(ChooseDeptActivity.this,
									getResources()
											.getString(R.string.data_error));
						}
					} catch (JSONException e) {
						UIHelper.showTip(ChooseDeptActivity.this,
								getResources().getString(R.string.data_error));
						Log.d("jw", this + "**" + e.toString());
					} finally {
						// Runs on every outcome of this callback, including a JSON error, so the
						// progress dialog never stays open after a reply.
						UIHelper.closeProgressDialog();
					}

				}

				@Override
				public void onFail() {
					UIHelper.closeProgressDialog();
					UIHelper.showTip(ChooseDeptActivity.this, getResources()
							.getString(R.string.service_error));
				}
			});

		} else {
			UIHelper.showTip(this, getResources().getString(R.string.neterror));
		}
	}

	/**
	 * Joins every selected name with "、", a separator also following the last name, then appends
	 * the count; e.g. A and B give "A、B、【已选2个部门】".
	 */
	public void showSelected() {
		StringBuffer msg = new StringBuffer();
		if (listName.size() > 0) {
			for (Object item : listName) {
				msg.append(item.toString());
				msg.append("、");
			}
			msg.append("【已选");
			msg.append(listName.size());
			msg.append("个部门】");
			showtxt.setText(msg.toString());
		} else {
			showtxt.setText("");
		}
	}

	/**
	 * Appends one checkbox and one divider line per department; the checkbox text is dept_name and
	 * its tag is dept_id.
	 */
	public void initDataPy() {
		try {
			JSONArray depts = txl_jsonobject
					.getJSONObject("message")
					.getJSONArray("deptlst");
			LayoutInflater mInflater = (LayoutInflater) this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			LinearLayout layout = (LinearLayout) findViewById(R.id.layout);

			CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					CheckBox cb = (CheckBox) buttonView;
					if (isChecked) {
						// The contains check keeps ids unique; unticking removes the id and the
						// first label equal to the checkbox text.
						if (!listID
								.contains(((CheckBox) buttonView).getTag().toString())) {
							listID.add(((CheckBox) buttonView).getTag()
									.toString());
							listName.add(((CheckBox) buttonView).getText()
									.toString());
						}
					} else {
						if (listID
								.contains(((CheckBox) buttonView).getTag().toString())) {
							listID.remove(((CheckBox) buttonView).getTag()
									.toString());
							listName.remove(((CheckBox) buttonView).getText()
									.toString());
						}
					}
					showSelected();
				}

			};

			for (int i = 0; i < depts.length(); i++) {
				LinearLayout line = (LinearLayout) mInflater.inflate(
						R.layout.line, null);
				JSONObject jObject = depts
						.getJSONObject(i);
				// 显示checkbox
				CheckBox checkBox = (CheckBox) mInflater.inflate(
						R.layout.checkbox_item, null);
				checkBox.setText(StringUtils.getString(jObject, "dept_name"));
				checkBox.setTag(StringUtils.getString(jObject, "dept_id"));
				if (listID.contains(StringUtils.getString(jObject, "dept_id"))) {
					checkBox.setChecked(true);
				} else {
					checkBox.setChecked(false);
				}
				// The listener is attached after the initial checked state is set, so pre-ticking
				// does not run it and add entries again.
				checkBox.setOnCheckedChangeListener(listener);
				layout.addView(checkBox);
				layout.addView(line);
			}
		} catch (Exception e) {
			Log.d("jw", "====JSONException===" + e.toString());
			UIHelper.closeProgressDialog();
			UIHelper.showTip(this,
					getResources().getString(R.string.data_error));
		}
	}

}
