/*
 * Edit screen for one lesson's evaluations: it loads the same getElctiveKeshiAppraise data as the
 * list screen, now with user_id, and shows it through ElectdetailinfoaddAdapter. The adapter
 * records each row's study choice and comment edits. tiajiao reads those choices, joins them into
 * one record per row, and sends them with addKeshiAppraise. On a "200" answer it sets result 0 and
 * finishes so the caller reloads. A progress dialog is shown before each request and closed on
 * every callback path.
 */
package com.elvifen.eduapp.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.elvifen.eduapp.BaseActivity;
import com.elvifen.eduapp.R;
import com.elvifen.eduapp.models.JSONModel;
import com.elvifen.eduapp.ui.LinearLayoutForListView;
import com.elvifen.eduapp.utils.ApiCallback;
import com.elvifen.eduapp.utils.ApiClient;
import com.elvifen.eduapp.utils.UIHelper;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ElectDetailInfoAddActivity extends BaseActivity {

	private LinearLayoutForListView lv_sp;
	ElectdetailinfoaddAdapter adapter;
	private List<Map<String, String>> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.activity_elect_detail_info_add);
		initTopView(this);
		// The title is whatever the caller put in the "title" extra.
		top_title_txt.setText(getIntent().getStringExtra("title"));
		lv_sp = (LinearLayoutForListView) findViewById(R.id.lv_sp);
		initData();
	}

	public void initData() {
		UIHelper.showProgressDialog(this);
		Map<String, String> map = new HashMap<String, String>();
		map.put("servicecode", "08");
		map.put("method", "getElctiveKeshiAppraise");
		map.put("args", getIntent().getStringExtra("elId") + ","
				+ getIntent().getStringExtra("keshiId"));
		ApiClient.getElectiveJson(ElectDetailInfoAddActivity.this, map, new ApiCallback() {

			@Override
			public void onSuccessToJson(JSONObject jsonobject) {
				try {
					// The dialog is closed here, in the catch and in finally, so every exit from
					// this callback closes it.
					UIHelper.closeProgressDialog();
					list = new ArrayList<Map<String, String>>();
					list.clear();
					if ("200".equals(jsonobject.getString("statusCode"))) {
						JSONArray msgArray = jsonobject.getJSONArray("msg");
						for (int i = 0; i < msgArray.length(); i++) {
							Map<String, String> map = new HashMap<String, String>();
							JSONObject jsonObject = msgArray.getJSONObject(i);
							map.put("name", jsonObject.getString("name"));
							map.put("class_name",
									jsonObject.getString("class_name"));
							map.put("stu_no", jsonObject.getString("stu_no"));
							// user_id is kept only on this screen because tiajiao needs it to
							// identify each student in the submitted records.
							map.put("user_id", jsonObject.getString("user_id"));
							map.put("comment", jsonObject.getString("comment"));
							map.put("study", jsonObject.getString("study"));
							list.add(map);
						}
						// The adapter builds its choice lists from this list at construction, so
						// the two stay index-aligned only while list is not changed afterwards.
						adapter = new ElectdetailinfoaddAdapter(
								ElectDetailInfoAddActivity.this, list);
						lv_sp.setAdapter(adapter);

					} else {
						UIHelper.showTip(ElectDetailInfoAddActivity.this,
								getResources().getString(R.string.data_error));
					}

				} catch (JSONException e) {
					UIHelper.closeProgressDialog();
					Log.d("jw", e.toString());
				} finally {
					UIHelper.closeProgressDialog();
				}

			}

			@Override
			public void onFail() {
				UIHelper.closeProgressDialog();
			}

			@Override
			public void onSuccess(JSONModel jsonModel) {
				
			}
		});

	}

	public void tiajiao(View view) {
		// Nothing is sent before a successful load or when the lesson has no students.
		if (adapter == null || list == null || list.isEmpty()) {
			return;
		}
		UIHelper.showProgressDialog(this);
		Map<String, String> map = new HashMap<String, String>();
		map.put("servicecode", "08");
		map.put("method", "addKeshiAppraise");
		// Both are the adapter's live lists, indexed like list: s holds "1" or "2", t holds "-1"
		// or the edited comment text.
		List<String> s = adapter.select_s();
		List<String> t = adapter.select_t();
		StringBuffer sb = new StringBuffer();
		// An empty list returns earlier, so sb always holds at least one record here.
		for (int i = 0; i < list.size(); i++) {
			// An unedited comment ("-1") ends the record right after the field separator after the
			// study value, so no comment is sent for that student.
			if (t.get(i).equals("-1")) {
				sb.append("＃@￥" + list.get(i).get("user_id") + "#＠$"
						+ s.get(i) + "#＠$");
			} else {
				sb.append("＃@￥" + list.get(i).get("user_id") + "#＠$"
						+ s.get(i) + "#＠$" + t.get(i));
			}
		}
		// drop the leading record separator
		String str = sb.toString().substring(3, sb.toString().length());
		// Example: elId "5", keshiId "3" and one student with user_id 7, study 2 and an unedited
		// comment give args "5,3,7#＠$2#＠$".
		map.put("args", getIntent().getStringExtra("elId") + ","
				+ getIntent().getStringExtra("keshiId") + "," + str);
		ApiClient.getElectiveJson(ElectDetailInfoAddActivity.this, map, new ApiCallback() {

			@Override
			public void onSuccessToJson(JSONObject jsonobject) {
				try {
					UIHelper.closeProgressDialog();
					Logger.json(jsonobject.toString());
					// Success shows a tip, sets result 0 (which ElectDetailInfoActivity treats as
					// a reload) and closes this screen; any other status code only shows the
					// failure tip.
					if ("200".equals(jsonobject.getString("statusCode"))) {
						UIHelper.showTip(ElectDetailInfoAddActivity.this,
								 "编辑成功");
						setResult(0);
						finish();
					} else {
						UIHelper.showTip(ElectDetailInfoAddActivity.this, "编辑失败");
					}

				} catch (JSONException e) {
					UIHelper.closeProgressDialog();
					UIHelper.showTip(ElectDetailInfoAddActivity.this, "编辑失败");
					Log.d("jw", e.toString());
				} finally {
					UIHelper.closeProgressDialog();
				}

			}

			@Override
			public void onFail() {
				// A transport failure only closes the dialog and shows no tip, so the user stays
				// on the form.
				UIHelper.closeProgressDialog();
			}

			@Override
			public void onSuccess(JSONModel jsonModel) {
				
			}
		});
	}

}
