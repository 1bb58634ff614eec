/*
 * Shows two grids of class names for a date passed in the launching intent, one grid from the
 * response's "hasclasslist" and one from its "notclasslist". Loading starts in onCreate and runs
 * again on a pull-down refresh or a REFRESH_HOME broadcast. Every load goes through downData,
 * which posts an asynchronous request and hands a 200 response to initData. initData refills the
 * two lists the adapters already hold, in place, so notifyDataSetChanged is enough to redraw.
 * Over-scroll callbacks change the first grid's padding between PADDING and zero.
 */
package com.elvifen.eduapp.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.elvifen.eduapp.BaseActivity;
import com.elvifen.eduapp.R;
import com.elvifen.eduapp.adapter.MoreCheckDetailAdapter;
import com.elvifen.eduapp.models.JSONModel;
import com.elvifen.eduapp.ui.OverScrollGridView;
import com.elvifen.eduapp.utils.ApiCallback;
import com.elvifen.eduapp.utils.ApiClient;
import com.elvifen.eduapp.utils.Networkstate;
import com.elvifen.eduapp.utils.StringUtils;
import com.elvifen.eduapp.utils.UIHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoreCheckDetailActivity extends BaseActivity implements
		OverScrollGridView.OverScrollListener, OverScrollGridView.OverScrollTinyListener {
	private static final String TAG = "jw";

	private PullToRefreshScrollView pullscrollview;

	private LinearLayout infomation, office;
	private LinearLayout office3;

	/**
	 * gridView (R.id.layout) is bound to adapter over mainList1, and gridView1 (R.id.layout1) to
	 * adapter1 over mainList; the numeric suffixes do not match.
	 */
	GridView gridView, gridView1, gridView2;
	List<Map<String, String>> mainList, mainList1;
	MoreCheckDetailAdapter adapter, adapter1;
	private int count = 0;
	LinearLayout head = null;

	private IntentFilter intentFilterjl = new IntentFilter();// 实例化过滤器

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		gridView = null;
		gridView1 = null;
		mainList = null;
		mainList1 = null;
		adapter = null;
		adapter1 = null;
		setContentView(R.layout.more_check_detail);
		infomation = (LinearLayout) findViewById(R.id.infomation);
		office = (LinearLayout) findViewById(R.id.office);
		pullscrollview = (PullToRefreshScrollView) findViewById(R.id.pullscrollview);
		pullscrollview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		initTopView(this);
		sharedPreferences = getSharedPreferences("ELVIFEN_NEWAPP_SP",
				Activity.MODE_PRIVATE);
		top_title_txt.setText("晨检");
		gridView = (GridView) findViewById(R.id.layout);
		gridView1 = (GridView) findViewById(R.id.layout1);
		code = code + sharedPreferences.getString("", "");

		// The lists must exist before getData, because a fast response or failure path clears
		// them; the adapters below take these same references, so later in-place changes reach the
		// grids.
		mainList = new ArrayList<Map<String, String>>();
		mainList1 = new ArrayList<Map<String, String>>();

		intentFilterjl.addAction("com.elvifen.eduapp.REFRESH_HOME");
		// Registered here and unregistered in onDestroy; the two calls must stay paired.
		registerReceiver(broadcastReceiverjl, intentFilterjl);
		getData();

		// The adapters are created after getData, but the request is asynchronous, so its callback
		// normally runs after they are set.
		adapter = new MoreCheckDetailAdapter(this, mainList1);
		adapter1 = new MoreCheckDetailAdapter(this, mainList);

		gridView.setAdapter(adapter);
		gridView1.setAdapter(adapter1);
		pullscrollview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

			@Override
			public void onRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				downData();
			}
		});

	}

	/**
	 * Shrinks the negative padding as the grid is pulled: with PADDING -10 and dTotal -10, des is
	 * -10 + 5 = -5; at dTotal -30, des is 5, clamped to 0. It does nothing for downward totals,
	 * zero steps, or once the bottom padding is already 0.
	 */
	@Override
	public void scrollDistance(int dTiny, int dTotal) {
		if (dTotal > 0 || dTiny == 0) {
			return;
		} else if (gridView.getPaddingBottom() == 0) {
			return;
		}

		int des = PADDING - dTotal / 2;
		if (des > 0)
			des = 0;
		gridView.setPadding(des, 0, des, des);
	}

	/**
	 * On release, restores the full negative PADDING on left, right and bottom.
	 */
	@Override
	public void scrollLoosen() {
		int des = PADDING;
		gridView.setPadding(des, 0, des, des);
	}

	// 下拉刷新
	public void headerScroll() {

		// 加载信息数据信息
		UIHelper.showProgressDialog(this);
		downData();
	}

	public void footerScroll() {
	}

	public String code = "office";
	public JSONObject dataJsonObject;
	ArrayList<ArrayList<String>> listnum = new ArrayList<ArrayList<String>>();
	boolean isShowDialog = false;

	/**
	 * Posts a permission query with the stored user type, "-1" if none is stored; the callbacks
	 * take no action on the response.
	 */
	public void getRole() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("service", "UserMobileBP.getPublishPopedom");
		params.put("usertype", sharedPreferences.getString("USER_TYPE", "-1"));
		params.put("moduleId", "");
		ApiClient.getGeneralJson(this, params, new ApiCallback() {

			@Override
			public void onSuccess(JSONModel jsonModel) {
			}

			@Override
			public void onSuccessToJson(JSONObject jsonobject) {

			}

			@Override
			public void onFail() {
			}
		});

	}

	@SuppressWarnings("static-access")
	private void getData() {
		try {

			// isShowProgressDialog is not declared in this class.
			if (isShowProgressDialog) {
				UIHelper.showProgressDialog(this);
			}
			// Any exception thrown while starting the load is caught and ignored, so the screen
			// stays empty.
			downData();
		} catch (Exception e) {
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(broadcastReceiverjl);// 取消注册
	}

	/**
	 * 广播接收者
	 */
	private BroadcastReceiver broadcastReceiverjl = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.elvifen.eduapp.REFRESH_HOME")) {
				// A refresh sent by broadcast clears the dialog flag, then reloads.
				isShowProgressDialog = false;
				downData();
			}
		}
	};
	private int showNum = 0;

	/**
	 * Without a network it only ends the refresh and shows a tip. Otherwise the date string from
	 * the intent extra "dateStr" is sent as "args"; a missing extra sends null.
	 */
	private void downData() {
		if (Networkstate.isNetworkAvailable(MoreCheckDetailActivity.this)) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("serviceCode", "0334");
			params.put("method", "getAbsenceClassList");
			params.put("args", this.getIntent().getStringExtra("dateStr"));
			ApiClient.getGeneralJsonTest(this, params, new ApiCallback() {

				@Override
				public void onSuccess(JSONModel jsonModel) {
				}

				@SuppressWarnings("static-access")
				@Override
				public void onSuccessToJson(JSONObject jsonobject) {
					try {
						Logger.json(jsonobject.toString());
						// Only the string "200" counts as success; any other code empties both
						// grids.
						if ("200".equals(jsonobject.getString("statusCode"))) {
							dataJsonObject = jsonobject;
							if (StringUtils.isNull(dataJsonObject)) {
								UIHelper.closeProgressDialog();
								UIHelper.showTip(
										MoreCheckDetailActivity.this,
										getResources().getString(
												R.string.searcherror));
								return;
							}

							initData();
						} else {
							mainList.clear();
							mainList1.clear();

							if (adapter != null)
								adapter.notifyDataSetChanged();
							if (adapter1 != null)
								adapter1.notifyDataSetChanged();
							UIHelper.closeProgressDialog();
							UIHelper.showTip(
									MoreCheckDetailActivity.this,
									getResources()
											.getString(R.string.downerror));
						}

						// Each path ends the pull-to-refresh, including both catch blocks and
						// onFail, so the header never stays in its loading state.
						pullscrollview.onRefreshComplete();
					} catch (JSONException e) {
						UIHelper.closeProgressDialog();
						pullscrollview.onRefreshComplete();
						e.printStackTrace();
					} catch (Exception e) {
						UIHelper.closeProgressDialog();
						pullscrollview.onRefreshComplete();
						e.printStackTrace();
					}

				}

				@Override
				public void onFail() {

					pullscrollview.onRefreshComplete();
					UIHelper.closeProgressDialog();
					UIHelper.showTip(
							MoreCheckDetailActivity.this,
							getResources().getString(R.string.service_error));

				}
			});
		} else {
			pullscrollview.onRefreshComplete();
			UIHelper.closeProgressDialog();
			UIHelper.showTip(this, getResources().getString(R.string.neterror));
		}
	}

	/**
	 * Empties both lists and redraws before parsing, so stale rows vanish even if parsing fails.
	 * Each array entry becomes a map with a single "class_name" key. A missing "msg" or array
	 * throws, which is caught and reported as a data error; entries added before the throw stay in
	 * the lists.
	 */
	public void initData() {
		try {
			showNum = 0;
			if (mainList != null && adapter != null) {
				mainList.clear();
				adapter.notifyDataSetChanged();
			}
			if (mainList1 != null && adapter1 != null) {
				mainList1.clear();
				adapter1.notifyDataSetChanged();
			}
			
			JSONObject jsonobject_msg = dataJsonObject.getJSONObject("msg");
			JSONArray jsonArray = jsonobject_msg.getJSONArray("notclasslist");
			for (int j = 0; j < jsonArray.length(); j++) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("class_name",
						StringUtils.getString(jsonArray.getJSONObject(j),
								"class_name"));
				mainList.add(map);
			}
			JSONArray jsonArray1 = jsonobject_msg.getJSONArray("hasclasslist");
			for (int j = 0; j < jsonArray1.length(); j++) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("class_name",
						StringUtils.getString(jsonArray1.getJSONObject(j),
								"class_name"));
				mainList1.add(map);
			}
			// Refreshes the grids once, after both lists are filled.
			adapter.notifyDataSetChanged();
			adapter1.notifyDataSetChanged();
			
			UIHelper.closeProgressDialog();
		} catch (Exception e) {
			UIHelper.closeProgressDialog();
			UIHelper.showTip(this, getResources().getString(R.string.data_error));
		}
	}

	/**
	 * Converts a size in the given unit to pixels with the current display metrics; for example,
	 * 10 dip on a density of 2.0 gives 20.0.
	 */
	public float getRawSize(int unit, float size) {
		Resources res = getResources();
		return TypedValue.applyDimension(unit, size, res.getDisplayMetrics());
	}

	/**
	 * Starting padding for the over-scroll effect; being negative, it pulls the grid's edges
	 * outward until scrollDistance raises it toward 0.
	 */
	private static final int PADDING = -10;
	private SharedPreferences sharedPreferences;

	public long lastBackTime = 0;

}
