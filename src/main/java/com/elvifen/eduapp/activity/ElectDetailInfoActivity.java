/*
 * Shows the per-lesson evaluation list for one elective, taking "elId" and "keshiId" from the
 * launching intent. initData sends both to getElctiveKeshiAppraise and turns each entry of "msg"
 * into a row map for Elect_Detail_infoAdapter. tvsure opens ElectDetailInfoAddActivity with the
 * same two ids for request code 0, and onActivityResult reloads the list when that screen returns.
 */
package com.elvifen.eduapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.elvifen.eduapp.BaseActivity;
import com.elvifen.eduapp.R;
import com.elvifen.eduapp.adapter.Elect_Detail_infoAdapter;
import com.elvifen.eduapp.models.JSONModel;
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

public class ElectDetailInfoActivity extends BaseActivity implements
		View.OnClickListener {

	private ListView lv_stu;
	Elect_Detail_infoAdapter adapter;
	private List<Map<String, String>> list;
	private TextView tv_ks;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.elect_detail_info);
		tv_ks = (TextView) findViewById(R.id.tv_ks);
		lv_stu = (ListView) findViewById(R.id.lv_stu);
		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.back_btn) {
			ElectDetailInfoActivity.this.finish();
		}
	}

	public void initData() {
		Map<String, String> map = new HashMap<String, String>();
		// Service "08" with a method name and comma-joined args is the request shape used by every
		// call in these activities; a missing extra becomes the text "null" in args.
		map.put("servicecode", "08");
		map.put("method", "getElctiveKeshiAppraise");
		map.put("args", getIntent().getStringExtra("elId") + ","
				+ getIntent().getStringExtra("keshiId"));
		ApiClient.getElectiveJson(ElectDetailInfoActivity.this, map, new ApiCallback() {

			@Override
			public void onSuccessToJson(JSONObject jsonobject) {
				try {
					Logger.json(jsonobject.toString());
					// Each response gets a new list, so the adapter built below never shares rows
					// with an earlier load.
					list = new ArrayList<Map<String, String>>();
					list.clear();
					// Only statusCode "200" fills the list; any other code shows data_error and
					// leaves the earlier adapter on screen.
					if ("200".equals(jsonobject.getString("statusCode"))) {
						JSONArray msgArray = jsonobject.getJSONArray("msg");
						// The heading is built from keshiId alone, not from the response.
						tv_ks.setText("第"+getIntent().getStringExtra("keshiId")+"课时");
						for (int i = 0; i < msgArray.length(); i++) {
							Map<String, String> map = new HashMap<String, String>();
							JSONObject jsonObject = msgArray.getJSONObject(i);
							// getString throws JSONException for any missing key, which abandons
							// the whole list; the catch below only logs it under tag "jw".
							map.put("name", jsonObject.getString("name"));
							map.put("class_name",jsonObject.getString("class_name"));
							map.put("stu_no",jsonObject.getString("stu_no"));
							map.put("comment", jsonObject.getString("comment"));
							map.put("study", jsonObject.getString("study"));
							list.add(map);
						}
						// A new adapter is set on every load instead of refreshing the old one.
						adapter = new Elect_Detail_infoAdapter(ElectDetailInfoActivity.this, list);
						lv_stu.setAdapter(adapter);

					} else {
						UIHelper.showTip(ElectDetailInfoActivity.this,
								getResources().getString(R.string.data_error));
					}

				} catch (JSONException e) {
					Log.d("jw", e.toString());
				}

			}

			@Override
			public void onFail() {

			}

			@Override
			public void onSuccess(JSONModel jsonModel) {
				
			}
		});

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 0 is the request code tvsure uses and the result the add screen sets on success; since
		// RESULT_CANCELED is also 0, backing out of the add screen reloads too.
		if(requestCode == 0 || resultCode == 0){
			initData();
		}
		
		
	}

	/**
	 * Passes a title, elId and keshiId to the edit screen; request code 0 is what onActivityResult
	 * checks.
	 */
	public void tvsure(View view) {
		Intent intent = new Intent(this, ElectDetailInfoAddActivity.class);
		intent.putExtra("title", "第" + getIntent().getStringExtra("keshiId")
				+ "课时考勤");
		intent.putExtra("elId", getIntent().getStringExtra("elId"));
		intent.putExtra("keshiId", getIntent().getStringExtra("keshiId"));
		startActivityForResult(intent, 0);
	}

}
