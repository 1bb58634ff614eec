/*
 * Shows one sport record and opens it for editing. loadData requests sportDetail for the "id"
 * extra, fills the name, date and remark, and shows one prebuilt layout row per item. It also
 * keeps the record's ids, remark, date and the parallel item/time lists in fields. tiajiao
 * forwards those fields to SportAddActivity in edit mode with request code 0, and onActivityResult
 * reloads the record when that screen returns. tiajiao depends on a successful load, because the
 * fields it sends are set only there.
 */
package com.elvifen.eduapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvifen.eduapp.BaseActivity;
import com.elvifen.eduapp.R;
import com.elvifen.eduapp.models.JSONModel;
import com.elvifen.eduapp.utils.ApiCallback;
import com.elvifen.eduapp.utils.ApiClient;
import com.elvifen.eduapp.utils.Networkstate;
import com.elvifen.eduapp.utils.UIHelper;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SportInfoActivity extends BaseActivity {

	private TextView userNameTv;

	private TextView sportDateTv;

	private TextView remarkTv;
	/**
	 * Saved item ids, time ids and time texts in response order, one index per item; these are
	 * passed to SportAddActivity as its edit-mode extras.
	 */
	List<String> list_s;
	List<String> list_t;
	List<String> list_t_n;
	/**
	 * userId of the record, sent as "userid" and used in the update args.
	 */
	String nameid;
	String name;
	private String remark;
	private String sportDate;
	/**
	 * Sent as the "id" extra, which makes SportAddActivity call updateSport.
	 */
	String recordId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.activity_sport_info);
		initTopView(this);
		top_title_txt.setText("运动详情");
		initView();
		loadData();
	}

	private void loadData() {
		if (Networkstate.isNetworkAvailable(SportInfoActivity.this)) {
			UIHelper.showProgressDialog(SportInfoActivity.this);
			Map<String, String> params = new HashMap<String, String>();
			params.put("servicecode", "31");
			params.put("method", "sportDetail");
			// The only argument is the record id this screen was opened with.
			params.put("args", getIntent().getExtras().getString("id"));

			ApiClient.getGeneralJsonTest(SportInfoActivity.this, params,
					new ApiCallback() {

						@Override
						public void onSuccessToJson(JSONObject jsonobject) {

							try {
								Logger.json(jsonobject.toString());
								String statusCode = jsonobject
										.getString("statusCode");
								if ("200".equals(statusCode)) {

									JSONObject json_m;
									JSONObject json_r;
									JSONArray json_i;
									json_m = jsonobject.getJSONObject("msg");
									list_s = new ArrayList<String>();
									list_t = new ArrayList<String>();
									list_t_n = new ArrayList<String>();
									// Each itemTimeMap entry supplies item_name, set_time, item_id
									// and time_id.
									json_i = json_m.getJSONArray("itemTimeMap");

									json_r = json_m.getJSONObject("recordMap");
									userNameTv.setText(json_r.getString("userName"));
									name = json_r.getString("userName");
									nameid = json_r.getString("userId");
									sportDate = json_r.getString("sportDate");
									sportDateTv.setText(sportDate);
									remark = json_r.getString("remark");
									remarkTv.setText(remark);
									recordId = json_r.getString("recordId");
									int num = json_i.length();
									// Rows ll1.., s1.., st1.. are looked up by name and filled in order
									for (int i = 1; i <= num; i++) {
										// Item i (1-based) fills the views named ll{i}, s{i} and
										// st{i} from entry i-1; e.g. two entries show ll1 and ll2,
										// and s1 gets entry 0's item_name. If no view of that name
										// exists, the resulting exception lands in the catch
										// below.
										int id = getResources().getIdentifier(
												"ll" + i, "id", getPackageName());
										((LinearLayout) findViewById(id))
												.setVisibility(View.VISIBLE);
										id = getResources().getIdentifier(
												"s" + i, "id", getPackageName());
										((TextView) findViewById(id))
												.setText(json_i
														.getJSONObject(i - 1)
														.getString("item_name"));
										id = getResources().getIdentifier(
												"st" + i, "id", getPackageName());
										((TextView) findViewById(id))
												.setText(json_i
														.getJSONObject(i - 1)
														.getString("set_time")
														+ "小时");
									}
									// Hides the rows after the last item until a name no longer
									// resolves; a reload with fewer items (three before, two now)
									// hides ll3 again.
									for (int i = num + 1, rowId; (rowId = getResources().getIdentifier(
											"ll" + i, "id", getPackageName())) != 0
											&& findViewById(rowId) != null; i++) {
										findViewById(rowId).setVisibility(View.GONE);
									}
									// The lists are rebuilt from scratch on each load, in the same
									// order as the rows.
									for (int i = 0; i < num; i++) {
										list_s.add(json_i.getJSONObject(i)
												.getString("item_id"));
										list_t.add(json_i.getJSONObject(i)
												.getString("time_id"));
										list_t_n.add(json_i.getJSONObject(i)
												.getString("set_time"));
									}
									// hasPower is compared as the string "true"; this only shows
									// btn_deal and never hides it.
									if(json_m.getString("hasPower").equals("true")){
										((Button) findViewById(R.id.btn_deal)).setVisibility(View.VISIBLE);//有审核 权限
									}
								} else {
									UIHelper.showTip(SportInfoActivity.this,
											"数据异常!!!");
								}

							} catch (Exception e) {
								Log.d("jw", "====JSONException===" + e.toString());
								UIHelper.showTip(
										SportInfoActivity.this,
										SportInfoActivity.this
												.getResources()
												.getString(
														R.string.data_error));
							} finally {
								UIHelper.closeProgressDialog();
							}

						}

						@Override
						public void onSuccess(JSONModel jsonModel) {

						}

						@Override
						public void onFail() {
							UIHelper.closeProgressDialog();
							UIHelper.showTip(SportInfoActivity.this,
									SportInfoActivity.this.getResources()
											.getString(R.string.service_error));
						}
					});

		} else {
			UIHelper.showTip(SportInfoActivity.this,
					getResources().getString(R.string.neterror));
		}

	}

	private void initView() {
		userNameTv = (TextView) findViewById(R.id.t1);
		sportDateTv = (TextView) findViewById(R.id.t3);
		remarkTv = (TextView) findViewById(R.id.t4);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// SportAddActivity sets result 0 after a successful save, so the detail view reloads to
		// show the edit.
		if (requestCode == 0 || resultCode == 0) {
			loadData();
		}
	}

	/**
	 * The title string is the one SportAddActivity checks for edit mode. The ArrayList casts
	 * succeed because loadData creates ArrayList instances.
	 */
	public void tiajiao(View v) {
		Intent intent=new Intent(SportInfoActivity.this, SportAddActivity.class);
		intent.putExtra("title", "运动编辑");
		intent.putExtra("name", name);
		intent.putExtra("id", recordId);
		intent.putExtra("userid", nameid);
		intent.putExtra("remark", remark);
		intent.putExtra("sportDate", sportDate);
		intent.putStringArrayListExtra("list_s", (ArrayList<String>)list_s);
		intent.putStringArrayListExtra("list_t", (ArrayList<String>)list_t);
		intent.putStringArrayListExtra("list_t_n", (ArrayList<String>)list_t_n);
		
		startActivityForResult(intent, 0);
	}

}
