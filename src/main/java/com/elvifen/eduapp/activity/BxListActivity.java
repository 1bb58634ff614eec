/*
 * Shows a paged, pull-to-refresh list of repair requests for one class id, fetched from the
 * OaMobileBP.getRepaireList service ten rows at a time. onCreate reads the intent extras and
 * builds the views, then initListViews wires up the list and footer and starts the first load
 * through onRefresh. onRefresh, search and needRefresh2 go back to page one and set refresh, so
 * the next successful response replaces the rows. The footer button instead raises pageIndex and
 * appends the new rows. loadData captures the page it asked for, and a failed, rejected or offline
 * load rolls pageIndex back through rollbackPage.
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

import com.elvifen.eduapp.BaseActivity;
import com.elvifen.eduapp.R;
import com.elvifen.eduapp.adapter.BxListAdapter;
import com.elvifen.eduapp.models.JSONModel;
import com.elvifen.eduapp.ui.PullToRefreshListView;
import com.elvifen.eduapp.utils.ApiCallback;
import com.elvifen.eduapp.utils.ApiClient;
import com.elvifen.eduapp.utils.Logger;
import com.elvifen.eduapp.utils.Networkstate;
import com.elvifen.eduapp.utils.StringUtils;
import com.elvifen.eduapp.utils.UIHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class BxListActivity extends BaseActivity implements View.OnClickListener,
		PullToRefreshListView.OnRefreshListener, AdapterView.OnItemClickListener {
	LayoutInflater inflater;
	private View footerView;
	private Button footerMoreBtn;
	private PullToRefreshListView listView;
	private BxListAdapter listAdapter;
	private String flag = "";
	/**
	 * One-based page number sent as currentpage: raised by the footer button, reset to 1 by
	 * onRefresh, and stepped back by rollbackPage when a load does not complete.
	 */
	private int pageIndex = 1;
	/**
	 * Kept as text because it is sent as a request parameter; it is parsed with
	 * StringUtils.StrToInt when checking whether a full page came back.
	 */
	private String numperpage = "10";
	/**
	 * Set by onRefresh and cleared by the first response that uses it, so only that response
	 * empties dataList before adding its rows.
	 */
	private boolean refresh = false;
	public List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Must run after inflater is assigned, because the footer is inflated here. The footer is only
	 * built, not attached; loadData adds it once a full page arrives.
	 */
	private void initListViews() {
		try {
			listView = (PullToRefreshListView) this.findViewById(R.id.list_view);
			listView.setOnRefreshListener(this);
			listView.setOnItemClickListener(this);
			listAdapter = new BxListAdapter(this, dataList);
			listView.setAdapter(listAdapter);
			footerView = inflater.inflate(R.layout.footer_view, null);
			footerMoreBtn = null;
			footerMoreBtn = (Button) footerView.findViewById(R.id.footer_more_btn);
			footerMoreBtn.setOnClickListener(this);
			footerMoreBtn.setEnabled(true);
			footerMoreBtn.setText("点击加载更多");
			this.onRefresh();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private String id = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.public_list);
		initTopView(this);
		initSearchView(this);
		// The flag extra is passed through StringUtils.replaceStr with "Repaire-" and an empty
		// replacement. The result is sent as classid and handed to the add screen.
		id = StringUtils.replaceStr(getIntent().getStringExtra("flag"), "Repaire-", "");
		top_title_txt.setText(getIntent().getExtras().getString("title"));
		top_imgbtnl.setVisibility(View.VISIBLE);
		Drawable drawable = getResources().getDrawable(R.mipmap.blue_search_btn);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		top_imgbtnl.setCompoundDrawables(drawable, null, null, null);
		Drawable drawabler = getResources().getDrawable(R.mipmap.blue_create_btn);
		drawabler.setBounds(0, 0, drawabler.getMinimumWidth(), drawabler.getMinimumHeight());
		top_imgbtnr.setCompoundDrawables(drawabler, null, null, null);
		top_imgbtnr.setVisibility(View.VISIBLE);
		// Assigned before initListViews runs below, which uses it to inflate the footer.
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		flag = this.getIntent().getExtras().getString("flag");
		LinearLayout layout = (LinearLayout) this.findViewById(R.id.activity_main_layout);
		// The bgcolor extra must be a string that Color.parseColor accepts, such as "#RRGGBB";
		// otherwise that call throws IllegalArgumentException.
		layout.setBackgroundColor(Color.parseColor(this.getIntent().getExtras().getString("bgcolor")));
		initListViews();
	}

	/**
	 * 新建
	 */
	@Override
	public void imgbtnRight(View v) {
		Intent i = new Intent(this, ZwbaoxiuAddActivity.class);
		i.putExtra("title", getIntent().getExtras().getString("title"));
		i.putExtra("id", id);
		startActivityForResult(i, 6);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/**
	 * 打开搜索栏
	 */
	@Override
	public void imgbtnLeft(View v) {
		showSearchView();
	}

	/**
	 * Reloads from page one whenever BaseActivity calls this hook; the Intent argument is not
	 * read.
	 */
	@Override
	public void needRefresh2(Intent data) {
		this.onRefresh();
	}

	/**
	 * 是否有可用网络
	 */
	private boolean needUpdate() {
		boolean update = false;
		if (Networkstate.isNetworkAvailable(this)) {
			update = true;
		}
		return update;
	}

	/**
	 * Undoes a page advance for a load that did not complete, but only while pageIndex still
	 * equals the requested page and that page is above 1. Example: the footer raised pageIndex to
	 * 3 and that request fails, so pageIndex returns to 2. A failed page 1 load, or one overtaken
	 * by a refresh that reset pageIndex to 1, leaves it unchanged.
	 */
	private void rollbackPage(int requestedPage) {
		if (pageIndex == requestedPage && requestedPage > 1) {
			pageIndex = requestedPage - 1;
		}
	}

	/**
	 * 搜索
	 */
	@Override
	public void search(View v) {
		// Restarting at page one sends the current search_value_edt text as keywords and replaces
		// the list rather than extending it.
		this.onRefresh();
	}

	/**
	 * 加载数据
	 */
	private void loadData() {
		// Captured before the request so the callbacks roll back the page this call asked for,
		// even if pageIndex changes before the response arrives.
		final int requestedPage = pageIndex;
		if (needUpdate()) {
			UIHelper.showProgressDialog(BxListActivity.this);
			Map<String, String> paramsmap = new HashMap<String, String>();
			paramsmap.put("service", "OaMobileBP.getRepaireList");
			paramsmap.put("classid", id);
			paramsmap.put("keywords", search_value_edt.getText().toString());
			paramsmap.put("numperpage", numperpage);
			paramsmap.put("currentpage", String.valueOf(pageIndex));
			ApiClient.getGeneralJson(this, paramsmap, new ApiCallback() {

				@Override
				public void onSuccess(JSONModel data) {

				}

				@Override
				public void onSuccessToJson(JSONObject jsonobject) {
					// Becomes true only when statusCode is "0" and parsing finishes without an
					// exception; otherwise the finally block rolls the page back.
					boolean loaded = false;
					try {
						Logger.d(jsonobject);
						if ("0".equals(jsonobject.getString("statusCode"))) {
							JSONArray jsonArray = jsonobject.getJSONObject("message").getJSONArray("repairelst");
							if (jsonArray.length() != 0) {
								JSONObject jsonTemp = null;
								Hashtable<String, String> htzwbx = null;
								List<Map<String, String>> pageRows = new ArrayList<Map<String, String>>();
								for (int i = 0; i < jsonArray.length(); i++) {
									jsonTemp = jsonArray.getJSONObject(i);
									// apply_user_name is stored under the key apply_repaire_user.
									// A missing apply_repaire_time becomes an empty string, while
									// any other missing field makes getString throw and drops the
									// whole page.
									htzwbx = new Hashtable<String, String>();
									htzwbx.put("repaire_user_name", jsonTemp.getString("repaire_user_name"));
									htzwbx.put("apply_repaire_user", jsonTemp.getString("apply_user_name"));
									if (jsonTemp.has("apply_repaire_time")) {
										htzwbx.put("apply_repaire_time", jsonTemp.getString("apply_repaire_time"));
									} else {
										htzwbx.put("apply_repaire_time", "");
									}
									htzwbx.put("apply_repaire_id", jsonTemp.getString("apply_repaire_id"));
									htzwbx.put("reply_status", jsonTemp.getString("reply_status"));
									htzwbx.put("apply_repaire_title", jsonTemp.getString("apply_repaire_title"));
									htzwbx.put("tel", jsonTemp.getString("tel"));
									pageRows.add(htzwbx);
								}
								if (pageRows.size() > 0) {
									Logger.d(numperpage + "_____" + pageRows.size());
									// A page as long as numperpage suggests more rows may follow,
									// so the footer is enabled and attached. With 10 per page, 10
									// rows show it and 7 rows hide it. Removing the footer before
									// adding it keeps a single copy on the list.
									if (StringUtils.StrToInt(numperpage) <= pageRows.size()) {
										footerMoreBtn.setEnabled(true);
										footerMoreBtn.setText("点击加载更多");
										listView.showFooterView();
										listView.removeFooterView(footerView);
										listView.addFooterView(footerView);
									} else {
										listView.hideFooterView();
									}
									// A refreshed load replaces the old rows here, while a footer
									// load appends to them.
									if (refresh) {
										refresh = false;
										dataList.clear();
									}
									if (pageRows.size() > 0) {
										dataList.addAll(pageRows);
										listAdapter.setData(dataList);
									}
								} else {
									listAdapter.setData(dataList);
								}
							} else {
								// An empty page after a refresh clears the list and shows the
								// no-results tip. An empty page from the footer button keeps the
								// rows already shown and only hides the footer.
								if (refresh) {
									refresh = false;
									UIHelper.showTip(BxListActivity.this, getResources().getString(R.string.searcherror));
									dataList.clear();
								}
								listAdapter.setData(dataList);
								listView.hideFooterView();
							}
							loaded = true;
						}
					} catch (Exception e) {
						log(e.toString());
						e.printStackTrace();
					} finally {
						// Runs on every outcome of this callback, so the progress dialog closes
						// and the pull indicator resets even after a parse error.
						if (!loaded) {
							rollbackPage(requestedPage);
						}
						if (listView != null) {
							listView.onRefreshComplete();// 更新数据完成，恢复刷新之前状态
						}
						UIHelper.closeProgressDialog();
					}
				}

				@Override
				public void onFail() {
					if (BxListActivity.this != null) {
						rollbackPage(requestedPage);
						listView.onRefreshComplete();// 更新数据完成，恢复刷新之前状态
						UIHelper.closeProgressDialog();
						UIHelper.showTip(BxListActivity.this, getResources().getString(R.string.service_error));
					}
				}
			});
		} else {
			// With no network, neither a request nor a progress dialog is made. The page advance
			// is undone and the footer label is reset at once.
			rollbackPage(requestedPage);
			listView.onRefreshComplete();
			footerMoreBtn.setText("点击加载更多");
			UIHelper.showTip(BxListActivity.this, getResources().getString(R.string.neterror));
		}
	}

	/**
	 * 单项点击
	 */
	@Override
	public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
		Intent it = new Intent();
		// Rows are read at position minus one, so a click at position 1 opens dataList's first
		// row. Its apply_repaire_id goes out as bxid with request code 5.
		it.putExtra("bxid", dataList.get(position - 1).get("apply_repaire_id").toString());
		it.setClass(this, ZwbaoxiuViewActivity.class);
		startActivityForResult(it, 5);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		Logger.d("onRefresh");
		pageIndex = 1;
		refresh = true;
		loadData();
	}

	/**
	 * 加载更多按钮的点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.footer_more_btn:
			// refresh is cleared here, so the new page is appended after the existing rows.
			refresh = false;
			// Raised before loadData so the request asks for the next page; if that load fails,
			// rollbackPage lowers it again.
			pageIndex += 1;
			footerMoreBtn.setText("正在加载更多...");
			loadData();
			break;
		}
	}

}
