/*
 * Shows the business-contact directory as an expandable tree and opens a contact's profile when a
 * person row is tapped. loadYwlxr first looks for a cached copy in the local table_txl row for
 * this unit and code "txlywlxr". If there is none and the network is up, it fetches the directory
 * with contactMobileBP.getContact, saves it to that row and builds the tree. tongxunlu_ywlxr_json
 * holds the parsed response for both initDataYwlxr and the item-click handler, which look up data
 * under message.contactuserlst.
 */
package com.elvifen.eduapp.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvifen.eduapp.BaseActivity;
import com.elvifen.eduapp.R;
import com.elvifen.eduapp.adapter.TxlJigouTreeAdapter;
import com.elvifen.eduapp.db.DatabaseOperation;
import com.elvifen.eduapp.models.JSONModel;
import com.elvifen.eduapp.utils.ApiCallback;
import com.elvifen.eduapp.utils.ApiClient;
import com.elvifen.eduapp.utils.DateFormat;
import com.elvifen.eduapp.utils.Networkstate;
import com.elvifen.eduapp.utils.NodeJson;
import com.elvifen.eduapp.utils.UIHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通信录-业务联系人
 */
public class TongxunluYewuActivity extends BaseActivity implements
		View.OnClickListener {
	public static final String TAG = "TongxunluYewuActivity";
	private View backBtn;
	private ListView jgList;
	/**
	 * Null until loadYwlxr fills it from the cache or the server; the list is only populated after
	 * it is set.
	 */
	private JSONObject tongxunlu_ywlxr_json;
	private SharedPreferences sharedPreferences;
	private String userid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yewulianxiren);
		backBtn = findViewById(R.id.ywback_btn);
		backBtn.setOnClickListener(this);

		sharedPreferences = getSharedPreferences("ELVIFEN_NEWAPP_SP",
				Context.MODE_PRIVATE);
		userid = sharedPreferences.getString("", "");

		jgList = (ListView) findViewById(R.id.ywjglist_view);
		jgList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.d(TAG, "==onItemClick===" + position);
				// The row's tvPadding text carries the user id that is used to find the contact's
				// details.
				TextView tv = (TextView) view.findViewById(R.id.tvPadding);
				Log.d(TAG, "==view===" + tv.getText());

				TextView tvuser = (TextView) view.findViewById(R.id.tvIsuser);
				String isuser = tvuser.getText().toString();
				Log.d(TAG, "==isuser===" + isuser);

				// Only rows whose tvIsuser text is "1" open a profile, but expand or collapse runs
				// on every tap, including person rows after the profile screen is started.
				if ("1".equals(isuser)) {
					// Tapping the entry whose id equals the stored userid opens nothing.
					if (!userid.equals(tv.getText().toString())) {
						String cuserid = tv.getText().toString();
						// If the JSON lookup throws, htuser stays an empty Hashtable and the
						// profile screen still opens with it.
						Hashtable htuser = new Hashtable();
						try {
							JSONArray jsonArray = tongxunlu_ywlxr_json
									.getJSONObject("message").getJSONArray(
											"contactuserlst");
							Log.d(TAG, "==jsonyw===" + jsonArray);
							NodeJson nodejson = new NodeJson();
							// 根据用户id获取好友信息
							htuser = nodejson.getTxlUserJson(jsonArray, cuserid);
						} catch (JSONException e) {
							Log.d(TAG, "===ItemClickListener=JSONException==="
									+ e.toString());
						}
						Log.d(TAG, "==htuser===" + htuser.toString());
						// 调用个人信息公共类
						Intent intent = new Intent();
						intent.putExtra("ryinfo", htuser);
						intent.setClass(TongxunluYewuActivity.this,
								TongxunluInfoActivity.class);
						startActivity(intent);
					}
				}
				// 群组展开方法
				((TxlJigouTreeAdapter) parent.getAdapter())
						.ExpandOrCollapse(position);
			}
		});

		// 加载业务联系人结构通讯录
		loadYwlxr();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ywback_btn) {
			this.finish();
		}
	}

	// 加载业务联系人
	public void loadYwlxr() {
		UIHelper.showProgressDialog(this);
		// Network state is only consulted when there is no cached copy.
		boolean needUpdate = Networkstate.isNetworkAvailable(this);// 检查网络状态
		try {
			String txljson = getTongxunlu("txlywlxr");// 数据库通讯录获取
			Log.d(TAG, "====txlywlxr=" + txljson);
			// A cache hit takes precedence, so the server is only contacted when nothing is cached
			// and the cached row is not refreshed from here.
			if (!txljson.equals("")) {
				tongxunlu_ywlxr_json = new JSONObject(txljson);
			}
			if (tongxunlu_ywlxr_json != null) {
				initDataYwlxr();
			} else if (!needUpdate) {
				UIHelper.closeProgressDialog();
				UIHelper.showTip(TongxunluYewuActivity.this,
						getResources().getString(R.string.neterror));
			} else {
				Map<String, String> params = new HashMap<String, String>();
				params.put("service", "contactMobileBP.getContact");
				ApiClient.getGeneralJson(this, params, new ApiCallback() {
					@Override
					public void onSuccessToJson(JSONObject jsonobject) {
						tongxunlu_ywlxr_json = jsonobject;
						// Upsert of the cached directory: an existing row for this unit and
						// "txlywlxr" gets new content and updateTime, otherwise a row is inserted
						// with createTime and updateTime set to the same timestamp. The unit id
						// comes from UNITID and falls back to "-1".
						DatabaseOperation dbxt = new DatabaseOperation();
						// 通讯录业务联系人
						boolean blndb = dbxt
								.QueryDatabase(
										TongxunluYewuActivity.this,
										"select tCode from table_txl where tCode='txlywlxr' and unitId="
												+ sharedPreferences.getString(
														"UNITID", "-1"));
						ContentValues xtpzvalues = new ContentValues();
						xtpzvalues
								.put("unitId", sharedPreferences.getString(
										"UNITID", "-1"));
						xtpzvalues.put("tCode", "txlywlxr");
						xtpzvalues.put("tContent", jsonobject.toString());
						String curdatetime = DateFormat.getStrCurrDatetime();
						Log.d(TAG, "==========blndb==" + blndb);
						if (blndb) {
							xtpzvalues.put("updateTime", curdatetime);
							String[] wherextvalues = {
									"txlywlxr",
									sharedPreferences.getString("UNITID", "-1") };
							dbxt.UpdateDatabase(TongxunluYewuActivity.this,
									"table_txl", xtpzvalues, "tCode=? and unitId=?",
									wherextvalues);
						} else {
							xtpzvalues.put("createTime", curdatetime);
							xtpzvalues.put("updateTime", curdatetime);
							dbxt.InsertDatabase(TongxunluYewuActivity.this,
									"table_txl", xtpzvalues);
						}

						// Builds the tree from the fresh response; initDataYwlxr also closes the
						// progress dialog.
						initDataYwlxr();
					}

					@Override
					public void onSuccess(JSONModel jsonModel) {
						// 可选
					}

					@Override
					public void onFail() {
						UIHelper.closeProgressDialog();
						// 加载数据失败
						UIHelper.showTip(TongxunluYewuActivity.this,
								getResources().getString(R.string.service_error));
					}
				});
			}
		} catch (JSONException e) {
			Log.d(TAG, "====JSONException===" + e.toString());
			UIHelper.closeProgressDialog();
		}
	}

	// 业务联系人数据初始加载
	public void initDataYwlxr() {
		try {
			// A response without message.contactuserlst throws JSONException here, which is
			// reported as a data error.
			JSONArray jsonArray = tongxunlu_ywlxr_json.getJSONObject("message")
					.getJSONArray("contactuserlst");
			// NodeJson turns the contact array into the node data that the tree adapter renders
			// into jgList.
			NodeJson dj = new NodeJson();
			// 获取组织结构对象
			TxlJigouTreeAdapter ta = new TxlJigouTreeAdapter(this,
					dj.getDataJsonForYwlxr(jsonArray, this), jgList);

			// 设置有复选框
			ta.setCheckBox(true);
			ta.setExpandedCollapsedIcon(R.drawable.group_unfold_arrow,
					R.drawable.group_fold_arrow);
			ta.setExpandLevel(1);// 设置第几层展开
			jgList.setAdapter(ta);
			UIHelper.closeProgressDialog();
		} catch (JSONException e) {
			Log.d(TAG, "====JSONException===" + e.toString());
			UIHelper.closeProgressDialog();
			UIHelper.showTip(TongxunluYewuActivity.this,
					getResources().getString(R.string.data_error));
		}
	}

	// 获取数据库中保存的数据
	public String getTongxunlu(String txldm) {
		// Returned unchanged as "" when no row matches, which loadYwlxr treats as "no cache".
		String strtxl = "";

		DatabaseOperation db = new DatabaseOperation();
		// Filled by the query with one Hashtable per row, read by column name below.
		ArrayList lstry = new ArrayList();// 创建一个泛类集合
		String strfields[] = { "unitId", "tContent" };
		String wheres = " unitId=? and tCode=?";
		String wheresvalue[] = { sharedPreferences.getString("UNITID", "-1"),
				txldm };
		db.QueryDatabase(this, "table_txl", strfields, wheres, wheresvalue,
				" unitId ", lstry);
		Log.d(TAG, "======lstry.size=" + lstry.size());
		// If several rows match, the loop keeps the tContent of the last one in unitId order.
		for (int i = 0; i < lstry.size(); i++) {
			strtxl = ((Hashtable) lstry.get(i)).get("tContent").toString();
		}
		return strtxl;
	}
}
