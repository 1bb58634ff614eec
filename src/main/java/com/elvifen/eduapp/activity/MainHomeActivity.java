/*
 * Builds the home screen's menu of up to three grids of tiles, one grid per category in the
 * server's menu response. onCreate binds the views, registers a refresh receiver and calls
 * getData, which shows any menu cached in SQLite and then calls downData to fetch a fresh one.
 * Both paths end in initData, which refills the lists shared with the three adapters, sums the
 * tile counts and broadcasts that total. initQun then adds the instant message count to the app
 * badge. Tapping a tile hands its stored fields to TrunActivity, and pressing back twice within
 * two seconds exits the app.
 */
package com.elvifen.eduapp.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elvifen.eduapp.AppManager;
import com.elvifen.eduapp.BaseActivity;
import com.elvifen.eduapp.R;
import com.elvifen.eduapp.TrunActivity;
import com.elvifen.eduapp.adapter.MainHomeAdapter;
import com.elvifen.eduapp.db.DatabaseOperation;
import com.elvifen.eduapp.models.JSONModel;
import com.elvifen.eduapp.ui.OverScrollGridView;
import com.elvifen.eduapp.utils.ApiCallback;
import com.elvifen.eduapp.utils.ApiClient;
import com.elvifen.eduapp.utils.BadgeUtil;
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

public class MainHomeActivity extends BaseActivity implements
		OverScrollGridView.OverScrollListener, OverScrollGridView.OverScrollTinyListener {

	private static final String TAG = "jw";
	private LinearLayout infomation, office, office3;

	/**
	 * Each grid, list and adapter forms a triple for one category: the adapter wraps the same list
	 * instance, so the lists are cleared and refilled in place rather than replaced.
	 */
	GridView gridView = null;
	GridView gridView1 = null;
	GridView gridView2 = null;
	List<Map<String, String>> mainList = null;
	List<Map<String, String>> mainList1 = null;
	List<Map<String, String>> mainList2 = null;
	MainHomeAdapter adapter = null;
	MainHomeAdapter adapter1 = null;
	MainHomeAdapter adapter2 = null;
	
	private PullToRefreshScrollView pullscrollview;
	private SharedPreferences sharedPreferences;

	private int count = 0;
	LinearLayout head = null;
	/**
	 * Resting padding in pixels for gridView; scrollDistance eases it toward zero while the grid
	 * is pulled past its top, and scrollLoosen restores it.
	 */
	private final static int PADDING = -10;

	private IntentFilter intentFilterjl = new IntentFilter();
	/**
	 * Lets other screens ask the home menu to reload by sending the
	 * com.elvifen.eduapp.REFRESH_HOME action; the receiver is registered in onCreate and
	 * unregistered in onDestroy.
	 */
	private BroadcastReceiver broadcastReceiverjl = new BroadcastReceiver() { 
		@Override
		public void onReceive(Context context, Intent intent) {
			//刷新首页
			if(intent.getAction().equals("com.elvifen.eduapp.REFRESH_HOME")){
				 // Clears the inherited flag that getData checks before showing a progress dialog,
				 // then refetches the menu.
				 isShowProgressDialog = false;;
				 downData();
			} 
		}
	};

	/**
	 * Cache key under which the menu JSON is read and saved, combined with the unit id; onCreate
	 * appends a stored value to it before the first read.
	 */
	public String code = "office";
	/**
	 * Last menu response used to build the grids, taken from the cache or from the network.
	 */
	public JSONObject dataJsonObject;
	ArrayList<ArrayList<String>> listnum = new ArrayList<ArrayList<String>>();
	boolean isShowDialog = false;

	/**
	 * Sum of the "count" values of every tile, rebuilt from zero on each initData call and used as
	 * the base for the badge and the HOME_TIP broadcast.
	 */
	private int showNum = 0;
	private TextView tv_1;
	private TextView tv_2;
	private TextView tv_3;
	/**
	 * Number of categories in the last parsed menu; only the first three are shown, and downData
	 * uses this value to hide or show the second and third sections.
	 */
	private int menu_kind_length;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_home);
		infomation = (LinearLayout) findViewById(R.id.infomation);
		office = (LinearLayout) findViewById(R.id.office);
		office3 = (LinearLayout) findViewById(R.id.office3);
		tv_1 = (TextView) findViewById(R.id.tv_1);
		tv_2 = (TextView) findViewById(R.id.tv_2);
		tv_3 = (TextView) findViewById(R.id.tv_3);
		pullscrollview = (PullToRefreshScrollView) findViewById(R.id.pullscrollview);
		pullscrollview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		initTopView(this);
			sharedPreferences = getSharedPreferences("ELVIFEN_NEWAPP_SP",
					Context.MODE_PRIVATE);
			// Both branches set the same title text, so the user type has no effect on the title
			// here.
			if ("1".equals(sharedPreferences.getString("USER_TYPE", ""))) {
				top_title_txt.setText("应用");
			} else {
				top_title_txt.setText("应用");
			}
			// 判断通信录模块是否存在
			isShowTel(); 
		top_back_btn.setVisibility(View.GONE);
		gridView = (GridView) findViewById(R.id.layout);
		gridView1 = (GridView) findViewById(R.id.layout1);
		gridView2 = (GridView) findViewById(R.id.layout3);
			code = code + sharedPreferences.getString("", "");
		mainList = new ArrayList<Map<String, String>>();
		mainList1 = new ArrayList<Map<String, String>>();
		mainList2 = new ArrayList<Map<String, String>>();
		intentFilterjl.addAction("com.elvifen.eduapp.REFRESH_HOME");
		// Registered before getData so that a refresh request arriving during the first load is
		// not lost.
		registerReceiver(broadcastReceiverjl, intentFilterjl);
		// Must run before the adapters are built: initData from the cache fills the lists while
		// the adapters are still null, its null checks skip the notify calls, and the adapters
		// created next wrap the already filled lists.
		getData();
		adapter = new MainHomeAdapter(MainHomeActivity.this,
				mainList);
		adapter1 = new MainHomeAdapter(MainHomeActivity.this,
				mainList1);
		adapter2 = new MainHomeAdapter(MainHomeActivity.this,
				mainList2);

		gridView.setAdapter(adapter);
		gridView1.setAdapter(adapter1);
		gridView2.setAdapter(adapter2);

		pullscrollview
		.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				downData();
			}
		});
		// The position indexes the same list the adapter shows; an empty bgcolor falls back to
		// white, and a missing USER_TYPE is passed as "-1".
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				TrunActivity
						.trunToActivity(
								MainHomeActivity.this,
								mainList.get(position).get(
										"gid"),
								mainList.get(position).get(
										"menuid"),
								mainList.get(position).get(
										"ywid"),
								mainList.get(position).get(
										"name"),
								mainList.get(position).get(
										"tree"),
								mainList.get(position).get(
										"isList"),
								StringUtils
										.isNull(mainList
												.get(position)
												.get("bgcolor")) ? "#ffffff"
										: mainList.get(position).get(
												"bgcolor"),
								mainList.get(position).get(
										"mkid"),
								mainList.get(position).get(
										"role"),
								sharedPreferences
										.getString(
												"USER_TYPE",
												"-1"));

			}
		});
		gridView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				TrunActivity
						.trunToActivity(
								MainHomeActivity.this,
								mainList1.get(position).get(
										"gid"),
								mainList1.get(position).get(
										"menuid"),
								mainList1.get(position).get(
										"ywid"),
								mainList1.get(position).get(
										"name"),
								mainList1.get(position).get(
										"tree"),
								mainList1.get(position).get(
										"isList"),
								StringUtils
										.isNull(mainList1
												.get(position)
												.get("bgcolor")) ? "#ffffff"
										: mainList1.get(position).get(
												"bgcolor"),
								mainList1.get(position).get(
										"mkid"),
								mainList1.get(position).get(
										"role"),
								sharedPreferences
										.getString(
												"USER_TYPE",
												"-1"));

			}
		});
		gridView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				TrunActivity 
						.trunToActivity(
								MainHomeActivity.this,
								mainList2.get(position).get(
										"gid"),
								mainList2.get(position).get(
										"menuid"),
								mainList2.get(position).get(
										"ywid"),
								mainList2.get(position).get(
										"name"),
								mainList2.get(position).get(
										"tree"),
								mainList2.get(position).get(
										"isList"),
								StringUtils
										.isNull(mainList2
												.get(position)
												.get("bgcolor")) ? "#ffffff"
										: mainList2.get(position).get(
												"bgcolor"),
								mainList2.get(position).get(
										"mkid"),
								mainList2.get(position).get(
										"role"),
								sharedPreferences
										.getString(
												"USER_TYPE",
												"-1"));
				
			}
		});
		
	}

	/**
	 * servicecode=0102 服务代码 method=isModule 服务方法 args=0336 版块别名
	 */
	public void isShowTel() {
		// Asks the server whether a module exists; without a network nothing is sent and the
		// stored flag is left as it was.
		if (Networkstate.isNetworkAvailable(this)) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("servicecode", "0102");
			params.put("method", "isModule");
			params.put("args", "0336");
			ApiClient.getGeneralJson(this, false, params,
					new ApiCallback() {
						@Override
						public void onSuccessToJson(JSONObject jsonobject) {
							try {
								String msg = StringUtils.getString(jsonobject,
										"msg");
								// Only the reply "1" records that the module exists; any other
								// reply or a failure leaves any earlier true value in place.
								if ("1".equals(msg)) {
									SharedPreferences.Editor editorc;
									editorc = base_sharedPreferences.edit();
									editorc.putBoolean(base_sharedPreferences
											.getString("", "")
											+ "IS_HAVE_TEL", true);
									editorc.commit();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onSuccess(JSONModel jsonModel) {
						}

						@Override
						public void onFail() {
						}
					});
		}
	}

	@Override
	public void scrollDistance(int tinyDistance, int totalDistance) {
		// Acts only when the grid is pulled past its top (totalDistance at or below zero) and is
		// not already at zero bottom padding.
		if (totalDistance <= 0 && tinyDistance != 0
				&& gridView.getPaddingBottom() != 0) {
			// Half the pull distance is added to the negative resting padding, then clamped at
			// zero; for example, totalDistance -10 gives -10 + 5 = -5, and totalDistance -30 gives
			// -10 + 15 = 5, which becomes 0.
			int padding = PADDING - (totalDistance / 2);
			if (padding > 0) {
				padding = 0;
			}
			gridView.setPadding(padding, 0, padding, padding);
		}
	}

	@Override
	public void scrollLoosen() {
		gridView.setPadding(PADDING, 0, PADDING, PADDING);
	}

	@Override
	public void headerScroll() {
		// Pulling past the header shows a dialog here directly, because downData never shows one
		// itself; downData's callbacks close it.
		UIHelper.showProgressDialog(MainHomeActivity.this);
		downData();
	}

	@Override
	public void footerScroll() {
	}

	/**
	 * Converts a size in the given TypedValue unit to pixels using the current display metrics;
	 * for example, 10 in dip units on a screen with density 2.0 gives 20.
	 */
	public float getRawSize(int unit, float value) {
		Resources res = getResources();
		return TypedValue.applyDimension(unit, value,
				res.getDisplayMetrics());
	}

	public void getRole() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("service", "UserMobileBP.getPublishPopedom");
		params.put("usertype",
				sharedPreferences.getString("USER_TYPE", "-1"));
		params.put("moduleId", "");
		ApiClient.getGeneralJson(this, params, new ApiCallback() {
			@Override
			public void onSuccess(JSONModel jsonModel) {
			}

			@Override
			public void onFail() {
			}

			@Override
			public void onSuccessToJson(JSONObject jsonobject) {
			}
		});
	}

	/**
	 * Fetches the instant message types and adds their unread counts on top of showNum, so it must
	 * run after initData has finished summing the tile counts.
	 */
	public void initQun() {
		try {
			Map<String, String> params = new HashMap<String, String>();
			params.put("service", "messageMobileBP.getInstantMessageType");
			params.put("usertype",
					sharedPreferences.getString("USER_TYPE", "-1"));
			ApiClient.getGeneralJson(this, params, new ApiCallback() {
				@Override
				public void onSuccess(JSONModel jsonModel) {
				}

				@Override
				public void onFail() {
				}

				@Override
				public void onSuccessToJson(JSONObject jsonobject) {

					try {
						int nums = 0;
						JSONArray jsonArray = jsonobject.getJSONObject(
								"message").getJSONArray(
								"instantmessagetypelst");
						// Sums the "num" of every message type; the badge and the QUN_TIP
						// broadcast are sent only when that sum is positive, so a zero sum leaves
						// the badge untouched.
						if (jsonArray.length() != 0) {
							for (int i = 0; i < jsonArray.length(); i++) {
								nums += StringUtils.StrToInt(jsonArray
										.getJSONObject(i).getString("num"));
							}
							if (nums > 0) {
								// The badge shows tiles plus messages; for example, showNum 3 and
								// nums 2 set the badge to 5.
								if ((showNum + nums) > 0) {
									BadgeUtil.setBadgeCount(
											MainHomeActivity.this,
											showNum + nums);
								}
								Intent intent = new Intent("QUN_TIP");
								intent.putExtra("num", "" + nums);
								sendBroadcast(intent);
							}
						}
					} catch (JSONException e) {
					}

				}
			});
		} catch (Exception e) {
		}
	}

	private void getData() {
		try {
			// Shows the dialog only when the inherited flag is set; downData's callbacks and
			// initData close it.
			if (isShowProgressDialog) {
				UIHelper.showProgressDialog(MainHomeActivity.this);
			}
			DatabaseOperation db = new DatabaseOperation();
			//SQLite——TXL表
			String cachedMenu = db.getTable_txl(MainHomeActivity.this, code,
					sharedPreferences.getString("UNITID", "-1"));
			// Cached menu JSON for this key and unit is drawn at once so the grids are not empty
			// while the network request runs; invalid cached JSON throws and skips the fetch as
			// well.
			if (!StringUtils.isNull(cachedMenu)) {
				dataJsonObject = new JSONObject(cachedMenu);
				initData();
			}
			
			// Always refetches after the cache step, so a cached menu is replaced by the server's
			// version once it arrives.
			downData();
		} catch (JSONException e) {
		}

	}

	public void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in onCreate; skipping it would leave the receiver registered
		// against a destroyed activity.
		unregisterReceiver(broadcastReceiverjl);
	}

	private void downData() {
		// Without a network no request is made; the pull-to-refresh spinner is stopped and a
		// network error tip is shown.
		if (Networkstate.isNetworkAvailable(MainHomeActivity.this)) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("service", "newsMobileBP.getAppMenu");
			params.put("usertype",
					sharedPreferences.getString("USER_TYPE", "-1"));
				ApiClient.getGeneralJson(this, params, new ApiCallback() {
				@Override
				public void onSuccess(JSONModel jsonModel) {
				}


				@Override
				public void onFail() {
					// Every exit path stops the pull-to-refresh spinner and closes the dialog,
					// otherwise a refresh started by pulling would keep spinning.
					pullscrollview
							.onRefreshComplete();  
					UIHelper.closeProgressDialog();
					UIHelper.showTip(
							MainHomeActivity.this, getResources().getString(
									R.string.service_error));
				}

				@Override
				public void onSuccessToJson(JSONObject jsonobject) {
					{
						try {
							Logger.json(jsonobject.toString());
							// A statusCode of "0" means a usable menu; the response is saved to
							// SQLite before parsing, so the next launch shows it from cache.
							if ("0".equals(jsonobject.getString("statusCode"))) {
								dataJsonObject = jsonobject;
								saveDataToSQLite(MainHomeActivity.this, code,
										sharedPreferences, jsonobject);
								if (StringUtils.isNull(dataJsonObject)) {
									UIHelper.closeProgressDialog();
									UIHelper.showTip(
											MainHomeActivity.this,
											getResources().getString(
													R.string.searcherror));
									return;
								}
								initData();
								// Reads the category name from the first tile of each shown list,
								// so each shown category needs at least one child; otherwise
								// get(0) throws and the catch below only closes the dialog and
								// stops the refresh.
								if(menu_kind_length>=1){
									tv_1.setText(mainList.get(0).get("kind_name"));
									if(menu_kind_length ==1){
										office.setVisibility(View.GONE);
										office3.setVisibility(View.GONE);
									}
									if(menu_kind_length ==2){
										office.setVisibility(View.VISIBLE);
										office3.setVisibility(View.GONE);
										tv_2.setText(mainList1.get(0).get("kind_name"));
									}
									if(menu_kind_length ==3){
										office.setVisibility(View.VISIBLE);
										office3.setVisibility(View.VISIBLE);
										tv_2.setText(mainList1.get(0).get("kind_name"));
										tv_3.setText(mainList2.get(0).get("kind_name"));
									}
								}
							} else {
								// Any other status empties all three grids and notifies each
								// adapter, so stale tiles are not left on screen beside the error
								// tip.
								mainList.clear();
								mainList1.clear();
								mainList2.clear();
								if (adapter != null) {
									adapter.notifyDataSetChanged();
								}
								if (adapter1 != null){
									adapter1.notifyDataSetChanged();
								}
								if (adapter2 != null){
									adapter2.notifyDataSetChanged();
								}
								UIHelper.closeProgressDialog();
								UIHelper.showTip(
										MainHomeActivity.this,
										getResources().getString(
												R.string.downerror));  
							}
							// Reached after both the success and the error status branch, so every
							// completed response ends the refresh here.
							pullscrollview
							.onRefreshComplete();
						} catch (JSONException e) {
							UIHelper.closeProgressDialog();
							pullscrollview
							.onRefreshComplete();
							e.printStackTrace();
						} catch (Exception e) {
							UIHelper.closeProgressDialog();
							pullscrollview
							.onRefreshComplete();
							e.printStackTrace();
						}
					}
				}
			});
		} else {
			pullscrollview
			.onRefreshComplete();
			UIHelper.closeProgressDialog();
			UIHelper.showTip(MainHomeActivity.this, getResources()
					.getString(R.string.neterror));
		}
	}

	/**
	 * Parses dataJsonObject's "message" array, in which each entry is a category with a "name" and
	 * a "children" array of tiles, into the three shared lists in order.
	 */
	public void initData() {
		try {
			// Resets the total and empties each list before refilling, so repeated calls never
			// append duplicate tiles.
			showNum = 0;
			if(mainList!=null && adapter!=null){
				mainList.clear();
				adapter.notifyDataSetChanged();
			}
			if(mainList1!=null && adapter1!=null){
				mainList1.clear();
				adapter1.notifyDataSetChanged();
			}
			if(mainList2!=null && adapter2!=null){
				mainList2.clear();
				adapter2.notifyDataSetChanged();
			}
			
			// An empty "message" array makes getJSONObject(0) throw, which the catch at the end
			// turns into the data error tip.
			JSONArray jsonArray_kind = dataJsonObject.getJSONArray("message");
			menu_kind_length = jsonArray_kind.length();
			JSONObject jsonObject1 = jsonArray_kind.getJSONObject(0);
			JSONArray jsonArray = jsonObject1.getJSONArray("children");
			for (int i = 0; i < jsonArray.length(); i++) {
				Map<String, String> map = new HashMap<String, String>();
				final JSONObject jsonobject2 = jsonArray.getJSONObject(i);
				map.put("kind_name", jsonObject1.getString("name"));
				// Maps server fields to the keys the click listeners read: alias becomes gid,
				// childlength becomes isList, childcount becomes tree, and a null moduleid becomes
				// an empty mkid.
				map.put("gid", jsonobject2.getString("alias"));
				map.put("name", jsonobject2.getString("name"));
				map.put("img", jsonobject2.getString("img"));
				map.put("menuid", jsonobject2.getString("menuid"));
				map.put("num", String.valueOf(jsonobject2.getInt("count")));
				map.put("bgcolor", jsonobject2.getString("color"));
				map.put("role", StringUtils.getString(jsonobject2, "role"));
				map.put("isList",
						String.valueOf(jsonobject2.getInt("childlength")));
				map.put("tree", jsonobject2.getString("childcount"));
				map.put("mkid",
						jsonobject2.isNull("moduleid") ? "" : jsonobject2
								.getString("moduleid"));
				// The count is read twice: getInt for the displayed "num" and StrToInt for the
				// running total.
				showNum += StringUtils.StrToInt(jsonobject2.getString("count"));
				mainList.add(map);
			}
			// The second and third categories are parsed only when present; any category after the
			// third is ignored.
			if(menu_kind_length>=2){
				JSONObject jsonObject1_1 = jsonArray_kind.getJSONObject(1);
				JSONArray jsonArray1 = jsonObject1_1.getJSONArray("children");
				for (int j = 0; j < jsonArray1.length(); j++) {
					Map<String, String> map = new HashMap<String, String>();
					final JSONObject jsonobject2 = jsonArray1.getJSONObject(j);
					map.put("kind_name", jsonObject1_1.getString("name"));
					map.put("gid", jsonobject2.getString("alias"));
					map.put("name", jsonobject2.getString("name"));
					map.put("img", jsonobject2.getString("img"));
					map.put("menuid", jsonobject2.getString("menuid"));
					map.put("num", String.valueOf(jsonobject2.getInt("count")));
					map.put("bgcolor", jsonobject2.getString("color"));
					map.put("role", StringUtils.getString(jsonobject2, "role"));
					map.put("isList",
							String.valueOf(jsonobject2.getInt("childlength")));
					map.put("tree", jsonobject2.getString("childcount"));

					map.put("mkid",
							jsonobject2.isNull("moduleid") ? "" : jsonobject2
									.getString("moduleid"));
					showNum += StringUtils.StrToInt(jsonobject2
							.getString("count"));
					mainList1.add(map);
				}
			}
			if(menu_kind_length>=3){
				JSONObject jsonObject1_2 = jsonArray_kind.getJSONObject(2);
				JSONArray jsonArray2 = jsonObject1_2.getJSONArray("children");
				for (int j = 0; j < jsonArray2.length(); j++) {
					Map<String, String> map = new HashMap<String, String>();
					final JSONObject jsonobject2 = jsonArray2.getJSONObject(j);
					map.put("kind_name", jsonObject1_2.getString("name"));
					map.put("gid", jsonobject2.getString("alias"));
					map.put("name", jsonobject2.getString("name"));
					map.put("img", jsonobject2.getString("img"));
					map.put("menuid", jsonobject2.getString("menuid"));
					map.put("num", String.valueOf(jsonobject2.getInt("count")));
					map.put("bgcolor", jsonobject2.getString("color"));
					map.put("role", StringUtils.getString(jsonobject2, "role"));
					map.put("isList",
							String.valueOf(jsonobject2.getInt("childlength")));
					map.put("tree", jsonobject2.getString("childcount"));
					map.put("mkid",
							jsonobject2.isNull("moduleid") ? "" : jsonobject2
									.getString("moduleid"));
					showNum += StringUtils.StrToInt(jsonobject2
							.getString("count"));
					mainList2.add(map);
				}
			}

			// The dialog is closed before initQun starts, since that request reports only through
			// the badge and a broadcast.
			UIHelper.closeProgressDialog();
			initQun();
			// Broadcasts the tile total so other screens can show it; message counts are not
			// included here.
			Intent intent = new Intent("HOME_TIP");
			intent.putExtra("num", "" + showNum);
			sendBroadcast(intent);
		} catch (Exception e) {
			UIHelper.closeProgressDialog();
			UIHelper.showTip(MainHomeActivity.this, getResources().getString(
					R.string.data_error));
		}
	}
	
	/**
	 * Time of the last back press that showed the exit tip, in milliseconds; 0 means no such press
	 * yet.
	 */
	public long lastBackTime = 0;

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
		 
			long now = System.currentTimeMillis();

			// The first press, or one more than 2000 ms after the last tip, only shows the tip and
			// consumes the key; for example, presses at t and t+1500 exit, while presses at t and
			// t+2500 show the tip twice.
			if (lastBackTime == 0
					|| (now - lastBackTime) > 2000) {
				UIHelper.showTip(this, "再按一次退出" + getString(R.string.app_name));
				lastBackTime = System.currentTimeMillis();
				return true;
			}

			// After AppExit the key still reaches super.onKeyDown, as do all keys other than back.
			AppManager.getAppManager().AppExit(this);
		}

		return super.onKeyDown(keyCode, event);
	}
}
