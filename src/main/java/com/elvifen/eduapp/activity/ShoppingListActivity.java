/*
 * Shows a paged, pull-to-refresh list of purchase requests fetched from service "0322", with a
 * footer button that loads further pages. onCreate builds the top bar and the list, then init
 * fetches the base configuration (role, purchaseFlg and audit process steps). Only when that
 * response has status "200" does init call onRefresh. onRefresh resets to page 1, and loadData
 * requests one page and appends it to the shared list. The footer button advances pageIndex and
 * calls loadData; each failure path steps pageIndex back. Tapping a row opens the detail screen
 * with that row's tag values plus the stored configuration.
 */
package com.elvifen.eduapp.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvifen.eduapp.BaseActivity;
import com.elvifen.eduapp.R;
import com.elvifen.eduapp.adapter.ShoppingListAdapter;
import com.elvifen.eduapp.models.JSONModel;
import com.elvifen.eduapp.ui.PullToRefreshListView;
import com.elvifen.eduapp.utils.ApiCallback;
import com.elvifen.eduapp.utils.ApiClient;
import com.elvifen.eduapp.utils.DateUtils;
import com.elvifen.eduapp.utils.Networkstate;
import com.elvifen.eduapp.utils.StringUtils;
import com.elvifen.eduapp.utils.UIHelper;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class ShoppingListActivity extends BaseActivity implements View.OnClickListener,
		PullToRefreshListView.OnRefreshListener, AdapterView.OnItemClickListener {

	private ShoppingListAdapter listAdapter;
	private PullToRefreshListView listView;
	private String flag = "";
	private View footerView;
	private Button footerMoreBtn;
	LayoutInflater inflater;
	/**
	 * Index handed back by needRefresh2 and forwarded to the add and detail screens.
	 */
	private int currentIndex = 0;
	private String userId, role;
	/**
	 * 1-based page number sent as the second field of the getList args.
	 */
	private int pageIndex = 1;
	/**
	 * Page size, sent as text and also compared with the row count to decide whether the footer
	 * stays.
	 */
	private String numperpage = "10";
	/**
	 * Set by onRefresh so that the next successful page clears the accumulated list before
	 * appending.
	 */
	private boolean refresh = false;
	public List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
	/**
	 * Filled by init with one map per audit step and passed whole to the detail screen.
	 */
	public ArrayList auditProInfo = null;
	private String purchaseFlg;

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	/**
	 * Relies on inflater already being set, which onCreate does before calling this. The footer is
	 * only inflated here; it is attached to the list once a full page arrives. An exception is
	 * printed and leaves the remaining fields null.
	 */
	private void initListViews() {
		try {
			listView = (PullToRefreshListView) findViewById(R.id.list_view);
			listView.setOnRefreshListener(this);
			listView.setOnItemClickListener(this);
			listAdapter = new ShoppingListAdapter(this);
			listView.setAdapter(listAdapter);
			// 添加底部加载更多
			footerView = inflater.inflate(R.layout.footer_view, null);
			footerMoreBtn = null;
			footerMoreBtn = (Button) footerView.findViewById(R.id.footer_more_btn);
			footerMoreBtn.setOnClickListener(this);
			footerMoreBtn.setEnabled(true);
			footerMoreBtn.setText("点击加载更多");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.public_list);
		initTopView(this);
		initSearchView(this);
		userId = base_sharedPreferences.getString("", "");
		// getExtras() must be non-null, and bgcolor must be a colour string that Color.parseColor
		// accepts, such as "#RRGGBB", or onCreate throws.
		top_title_txt.setText(getIntent().getExtras().getString("title"));
		top_imgbtnl.setVisibility(View.VISIBLE);
		Drawable draw = getResources().getDrawable(R.mipmap.blue_search_btn);
		// setCompoundDrawables uses the drawable's bounds as given, so without setBounds the icon
		// would not be drawn.
		draw.setBounds(0, 0, draw.getMinimumWidth(), draw.getMinimumHeight());
		top_imgbtnl.setCompoundDrawables(draw, null, null, null);
		Drawable draw2 = getResources().getDrawable(R.mipmap.blue_create_btn);
		draw2.setBounds(0, 0, draw2.getMinimumWidth(), draw2.getMinimumHeight());
		top_imgbtnr.setCompoundDrawables(draw2, null, null, null);
		top_imgbtnr.setVisibility(View.VISIBLE);
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		flag = getIntent().getExtras().getString("flag");
		((LinearLayout) findViewById(R.id.activity_main_layout)).setBackgroundColor(Color
				.parseColor(getIntent().getExtras().getString("bgcolor")));
		initListViews();
		// Runs after initListViews because init's success path calls onRefresh, which uses
		// listView, listAdapter and footerMoreBtn.
		init();
	}

	@Override
	public void imgbtnRight(android.view.View v) {
		Intent it = new Intent(this, ShoppingAddActivity.class);
		it.putExtra("title", getIntent().getExtras().getString("title"));
		it.putExtra("index", currentIndex);
		// Uses request code 6, the same code the detail screen uses.
		startActivityForResult(it, 6);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	@Override
	public void imgbtnLeft(android.view.View v) {
		showSearchView();
	}

	@Override
	public void needRefresh2(Intent intent) {
		// Keeps the index returned by the finished screen and reloads from page 1.
		currentIndex = intent.getIntExtra("index", 0);
		onRefresh();
	}

	private boolean hasNetwork() {
		return Networkstate.isNetworkAvailable(this);
	}

	@Override
	public void search(android.view.View v) {
		// A search is just a refresh, because loadData reads the search box text on every request.
		onRefresh();
	}

	public void init() {
		if (hasNetwork()) {
			UIHelper.showProgressDialog(this);
			Map<String, String> params = new HashMap<String, String>();
			params.put("servicecode", "0322");
			params.put("method", "getBaseConfig");

			ApiClient.getGeneralJson(this, false, params, new ApiCallback() {

				@Override
				public void onSuccessToJson(JSONObject jsonobject) {
					try {
						// On any status other than "200", the dialog is closed in finally, but no
						// list is loaded and no message is shown.
						if ("200".equals(jsonobject.getString("statusCode"))) {
							JSONObject sub = jsonobject.getJSONObject("msg");
							role = StringUtils.getString(sub, "role");
							purchaseFlg = StringUtils.getString(sub, "purchaseFlg");
							// Rebuilt on each call, so a repeated init replaces the audit steps
							// instead of adding to them.
							auditProInfo = new ArrayList();
							JSONArray auditproinfoArray = sub.getJSONArray("auditProInfo");
							for (int i = 0; i < auditproinfoArray.length(); i++) {
								JSONObject jsonObject = auditproinfoArray.getJSONObject(i);
								Map<String, String> values = new HashMap<String, String>();
								values.put("process_id", StringUtils.getString(jsonObject, "process_id"));
								values.put("node_index", StringUtils.getString(jsonObject, "node_index"));
								values.put("node_role", StringUtils.getString(jsonObject, "node_role"));
								values.put("role_name", StringUtils.getString(jsonObject, "role_name"));
								auditProInfo.add(values);
							}
							onRefresh();
						}
					} catch (Exception e) {
						e.printStackTrace();
						UIHelper.toast(ShoppingListActivity.this,
								ShoppingListActivity.this.getResources().getString(R.string.data_error));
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
					UIHelper.toast(ShoppingListActivity.this,
							ShoppingListActivity.this.getResources().getString(R.string.service_error));
				}
			});
		} else {
			UIHelper.showTip(this, getResources().getString(R.string.neterror));
		}
	}

	private List<Map> list = new ArrayList<Map>();

	private void loadData() {
		if (hasNetwork()) {
			UIHelper.showProgressDialog(this);
			Map<String, String> params = new HashMap<String, String>();
			params.put("servicecode", "0322");
			params.put("method", "getList");
			// The args are "search,page,size" joined by commas. Commas in the search text become
			// spaces so the three fields stay distinct. For example, search "a,b" on page 2 gives
			// "a b,2,10".
			params.put("args", (search_value_edt.getText().toString().replace(",", " ") + "," + pageIndex + "," + numperpage));

			ApiClient.getGeneralJson(this, false, params, new ApiCallback() {

				@Override
				public void onSuccessToJson(JSONObject jsonobject) {
					try {
						Logger.json(jsonobject.toString());
						if ("200".equals(jsonobject.getString("statusCode"))) {
							JSONArray mJsonArray = jsonobject.getJSONArray("msg");

							// An empty first page shows the no-result tip and empties the adapter;
							// any empty response hides the footer and stops parsing.
							if (mJsonArray.length() == 0) {
								if (pageIndex == 1) {
									UIHelper.showTip(ShoppingListActivity.this,
											getResources().getString(R.string.searcherror));
									dataList.clear();
									listAdapter.setData(dataList);
								}
								listView.hideFooterView();
								return;
							}
							// A first page always starts a new list, so rows from an earlier
							// search are dropped.
							if (pageIndex == 1) {
								list = new ArrayList<Map>();
							}
							List<Map<String, String>> datalist = new ArrayList<Map<String, String>>();
							for (int i = 0; i < mJsonArray.length(); i++) {
								JSONObject mJsonObject = mJsonArray.getJSONObject(i);
								Map<String, String> values = new HashMap<String, String>();
								values.put("id", StringUtils.getString(mJsonObject, "purchase_id"));
								values.put("typeName", StringUtils.getString(mJsonObject, "type_name"));
								values.put("user", StringUtils.getString(mJsonObject, "name")); // 申请人
								values.put("typeUser", StringUtils.getString(mJsonObject, "popedom_user"));
								values.put("dealUser", StringUtils.getString(mJsonObject, "dept_manage_user"));
								values.put("name", StringUtils.getString(mJsonObject, "purchase_name")); //物料名称
								values.put("why", StringUtils.getString(mJsonObject, "user_purpose")); // 理由
								values.put("auditing_user_list", StringUtils.getString(mJsonObject, "auditing_user_list"));
								values.put("current_userid", userId);
								String setUser = "";
								// The label is added only when StringUtils.isNull reports
								// purchase_user as not null; otherwise setUser stays empty.
								if (!StringUtils.isNull(StringUtils.getString(mJsonObject, "purchase_user"))) {
									setUser = "指定购物人：" + StringUtils.getString(mJsonObject, "purchase_user");
								}
								values.put("setUser", setUser); //指定购物人
								String price = StringUtils.getString(mJsonObject, "price");
								String i1 = StringUtils.getString(mJsonObject, "i1");
								if ("1".equals(purchaseFlg)) {
									// 预审状态：i1 大于 price 时需要预审
									String ys = "";
									// For example, i1 "500" and price "300" give a pre-review
									// status, wrapped in HTML font markup: green for 通过, red for
									// 驳回, black otherwise. With i1 "200", the row shows 无需 and
									// gets notNeedYS "0".
									if (StringUtils.StrToFloat(i1) > StringUtils.StrToFloat(price)) {
										ys = StringUtils.getString(mJsonObject, "dept_status_name");
										if ("通过".equals(ys)) {
											ys = "<font color='" + getString(R.string.green) + "'>" + ys + "</font>";
										} else if ("驳回".equals(ys)) {
											ys = "<font color='red'>" + ys + "</font>";
										} else {
											ys = "<font color='black'>" + ys + "</font>";
										}
									} else {
										ys = "无需";
										values.put("notNeedYS", "0");
									}
									values.put("ysstate", "预审:" + ys); //审核状态
								} else {
									// When purchaseFlg is not "1", the pre-review text is empty
									// for every row.
									values.put("ysstate", "");
								}
								StringUtils.getString(mJsonObject, "auditing_status_name");
								values.put("state", StringUtils.getString(mJsonObject, "auditing_status"));
								// use_time is reformatted by DateUtils.getMDHM before display.
								values.put("time", DateUtils.getMDHM(StringUtils.getString(mJsonObject, "use_time")));

								datalist.add(values);
							}

							if (datalist.size() > 0) {
								com.elvifen.eduapp.utils.Logger
										.d(numperpage + "_____" + datalist.size());
								// A full page may mean more rows exist. For example, 10 rows with
								// numperpage "10" keep the footer, while 7 rows hide it. Removing
								// the footer before adding it keeps at most one footer attached
								// across pages.
								if (StringUtils.StrToInt(numperpage) <= datalist.size()) {
									com.elvifen.eduapp.utils.Logger.d("可能还有更多哟");
									footerMoreBtn.setEnabled(true);
									footerMoreBtn.setText("点击加载更多");
									listView.showFooterView();
									listView.removeFooterView(footerView);
									listView.addFooterView(footerView);
								} else {
									com.elvifen.eduapp.utils.Logger.d("没数据了");
									listView.hideFooterView();
								}
								// The clear happens once per refresh, so pull-to-refresh replaces
								// the list while footer loads append to it.
								if (refresh) {
									refresh = false;
									list.clear();
								}
								if (datalist.size() > 0) {
									list.addAll(datalist);
									listAdapter.setData(list);
								}
							} else {
								listAdapter.setData(list);
							}

						} else if (pageIndex > 1) {
							pageIndex--;
							footerMoreBtn.setText("点击加载更多");
						}

					} catch (Exception e) {
						log(e.toString());
						e.printStackTrace();
					} finally {
						// Runs on success, on an early return and on exception, so the refresh
						// animation and dialog always end.
						if (listView != null)

							listView.onRefreshComplete();

						UIHelper.closeProgressDialog();
					}
				}

				@Override
				public void onSuccess(JSONModel jsonModel) {

				}

				@Override
				public void onFail() {
					if ((ShoppingListActivity.this) != null) listView.onRefreshComplete();
					UIHelper.closeProgressDialog();
					// Steps pageIndex back on service failure, as on a bad status, so the failed
					// page can be retried.
					if (pageIndex > 1) {
						pageIndex--;
						footerMoreBtn.setText("点击加载更多");
					}
					UIHelper.showTip(ShoppingListActivity.this,
							ShoppingListActivity.this.getResources().getString(R.string.service_error));
				}
			});
		} else {
			UIHelper.showTip(this, getResources().getString(R.string.neterror));
			// With no network, no request is made, so the page counter is stepped back at once.
			if (pageIndex > 1) {
				pageIndex--;
				footerMoreBtn.setText("点击加载更多");
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Reads the id and user values from tags the adapter sets on txt1. Each tag must be
		// non-null here, or toString throws.
		Intent intent = new Intent(this, ShoppingInfoActivity.class);
		intent.putExtra("id", ((TextView) view.findViewById(R.id.txt1)).getTag().toString());
		intent.putExtra("typeUser", ((TextView) view.findViewById(R.id.txt1)).getTag(R.id.tag_first).toString());
		intent.putExtra("dealUser", ((TextView) view.findViewById(R.id.txt1)).getTag(R.id.tag_second).toString());
		intent.putExtra("index", currentIndex);
		// auditProInfo is null if init has not succeeded yet.
		intent.putParcelableArrayListExtra("auditProInfo", auditProInfo);
		intent.putExtra("role", role);
		intent.putExtra("notNeedYS", ((TextView) view.findViewById(R.id.txt1)).getTag(R.id.tag_three).toString());
		intent.putExtra("ysFlg", purchaseFlg);
		intent.putExtra("title", getIntent().getStringExtra("title"));
		startActivityForResult(intent, 6);
		isShowProgressDialog = false;
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	@Override
	public void onRefresh() {
		com.elvifen.eduapp.utils.Logger.d("onRefresh");
		// A refresh always restarts from page 1 and marks the next result to replace the list.
		pageIndex = 1;
		refresh = true;
		loadData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.footer_more_btn:
			// pageIndex is raised before the request, and each failure path in loadData lowers it
			// again.
			pageIndex++;
			footerMoreBtn.setText("正在加载更多...");
			loadData();
			break;
		default:
			break;
		}
	}

}
