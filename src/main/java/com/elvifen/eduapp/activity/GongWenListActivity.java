/*
 * Lists documents fetched page by page from the WorkFlowMobileBP.queryGwlst service, with
 * pull-to-refresh, a search box and a footer button that loads the next page. onRefresh and the
 * search action reset to page 1 and set refresh, so the next successful response replaces gwList.
 * The footer button advances pageIndex, so its response is appended instead. gwList backs the
 * SimpleAdapter and is changed only together with notifyDataSetChanged. restoreLoadMore rolls
 * pageIndex back when a page request does not succeed. Tapping a row opens GongWenInfoActivity for
 * that document's gwid.
 */
package com.elvifen.eduapp.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;

import com.elvifen.eduapp.BaseActivity;
import com.elvifen.eduapp.R;
import com.elvifen.eduapp.models.JSONModel;
import com.elvifen.eduapp.ui.PullToRefreshListView;
import com.elvifen.eduapp.utils.ApiCallback;
import com.elvifen.eduapp.utils.ApiClient;
import com.elvifen.eduapp.utils.Networkstate;
import com.elvifen.eduapp.utils.StringUtils;
import com.elvifen.eduapp.utils.UIHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GongWenListActivity extends BaseActivity implements View.OnClickListener,
		PullToRefreshListView.OnRefreshListener, AdapterView.OnItemClickListener {
	public LayoutInflater inflater;
	public List<Map<String, String>> gwList = new ArrayList<>();
	public SimpleAdapter msgAdapter;
	public PullToRefreshListView listView;
	private Button footerMoreBtn;
	private View footerView;
	/**
	 * Network availability sampled once in initView; getGwList sends no request while it is false,
	 * even if the network returns later.
	 */
	public boolean needUpdate = false;
	public SharedPreferences shared;
	public String title;
	/**
	 * 1-based page sent as currentpage; changed only by onRefresh, the footer button and
	 * restoreLoadMore.
	 */
	private int pageIndex = 1;
	/**
	 * Type filter sent as intdwgwlx; it is null until SpinnerSelectedListener sets it.
	 */
	public String classes;
	/**
	 * Page size as a string; the row count is compared with it to decide whether another page may
	 * exist.
	 */
	private String numperpage = "10";

	/**
	 * Makes the next successful response clear gwList before adding rows, and stops
	 * restoreLoadMore from rolling the page back.
	 */
	private boolean refresh = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.public_list);
		initTopView(this);
		initSearchView(this);
		initView();
		top_title_txt.setText(getIntent().getStringExtra("title"));
		top_imgbtnr.setVisibility(View.VISIBLE);
		Drawable drawable = getResources().getDrawable(R.mipmap.blue_search_btn);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		top_imgbtnr.setCompoundDrawables(drawable, null, null, null);
		getGwList();
	}

	@Override
	public void search(View v) {
		onRefresh();
	}

	@Override
	public void imgbtnRight(View v) {
		showSearchView();
	}

	public void initView() {
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 判断联网是否可用
		needUpdate = Networkstate.isNetworkAvailable(this);

		initTopView(this);

		title = getIntent().getStringExtra("title");
		top_title_txt.setText(title);

		shared = getSharedPreferences("ELVIFEN_NEWAPP_SP", MODE_PRIVATE);

		/** 背景 **/
		LinearLayout main_layout = (LinearLayout) this.findViewById(R.id.activity_main_layout);
		// The bgcolor extra must be a colour string that Color.parseColor accepts, such as
		// "#FFFFFF", or this line throws.
		main_layout.setBackgroundColor(Color.parseColor(getIntent().getStringExtra("bgcolor")));

		// footer View
		footerView = inflater.inflate(R.layout.footer_view, null);
		footerMoreBtn = (Button) footerView.findViewById(R.id.footer_more_btn);
		footerMoreBtn.setOnClickListener(this);

		listView = (PullToRefreshListView) this.findViewById(R.id.list_view);
		listView.setOnRefreshListener(this);
		listView.addFooterView(footerView);
		listView.setOnItemClickListener(this);
		// The footer stays hidden until a page arrives with at least numperpage rows.
		listView.hideFooterView();
		msgAdapter = new SimpleAdapter(this, gwList, R.layout.gongwen_list_item, new String[] { "title", "ids", "gwid",
				"result" }, new int[] { R.id.title, R.id.ids, R.id.gwid, R.id.result });
		listView.setAdapter(msgAdapter);
	}

	@Override
	public void onRefresh() {
		pageIndex = 1;
		refresh = true;
		getGwList();
	}

	public void getGwList() {
		if (listView != null) {
			// Runs before the request starts, so the pull indicator ends immediately rather than
			// when the response arrives.
			listView.onRefreshComplete();
		}
		if (needUpdate) {
			UIHelper.showProgressDialog(this);

			Map<String, String> params = new HashMap<String, String>();
			params.put("service", "WorkFlowMobileBP.queryGwlst");
			params.put("numperpage", numperpage);
			params.put("currentpage", String.valueOf(pageIndex));
			params.put("intdwgwlx", classes);
			params.put("strywgjz", search_value_edt.getText().toString());
			ApiClient.getGeneralJson(this, params, new ApiCallback() {

				@Override
				public void onSuccessToJson(JSONObject jsonobject) {
					try {
						log(jsonobject.toString());
						if ("0".equals(jsonobject.getString("statusCode"))) {
							List<Map<String, String>> listClasses = new ArrayList<Map<String, String>>();
							JSONArray newsReplyJson = jsonobject.getJSONObject("message").getJSONArray("gwlist");
							// An empty first page clears the whole list; any empty result hides the footer.
							if (newsReplyJson.length() == 0) {
								if (pageIndex == 1) {
									UIHelper.showTip(GongWenListActivity.this, getResources().getString(R.string.searcherror));
									gwList.clear();
									refresh = false;
									msgAdapter.notifyDataSetChanged();
								}
								listView.hideFooterView();
							} else {
								for (int i = 0; i < newsReplyJson.length(); i++) {
									JSONObject news = newsReplyJson.getJSONObject(i);
									Map<String, String> map = new HashMap<String, String>();
									map.put("title", news.getString("strgwbt"));
									map.put("ids", news.getString("strgwz") + "");
									map.put("gwid", news.getString("lngywlzjbxxid"));
									map.put("result", "【" + news.getString("intdwgwlxmc") + "-" + news.getString("chrbjbzmc") + "】");
									listClasses.add(map);
								}
								if (listClasses.size() > 0) {
									// A page shorter than numperpage is treated as the last one:
									// with numperpage 10, a page of 7 rows hides the footer and a
									// page of 10 shows it.
									if (StringUtils.StrToInt(numperpage) > listClasses.size()) {
										listView.hideFooterView();
									} else {
										footerMoreBtn.setEnabled(true);
										footerMoreBtn.setText("点击加载更多");
										listView.showFooterView();
									}

									// Clearing here rather than in onRefresh keeps the old rows
									// visible until the new page is ready.
									if (refresh) {
										refresh = false;
										gwList.clear();
									}
									if (listClasses.size() > 0) {
										gwList.addAll(listClasses);
										msgAdapter.notifyDataSetChanged();
									}
								} else {
									msgAdapter.notifyDataSetChanged();
								}
							}
						} else {
							restoreLoadMore();
							UIHelper.showTip(GongWenListActivity.this, getResources().getString(R.string.searcherror));
						}
					} catch (JSONException e) {
						Log.d("jw", "====JSONException===" + e.toString());
						restoreLoadMore();
						UIHelper.showTip(GongWenListActivity.this, getResources().getString(R.string.data_error));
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
					restoreLoadMore();
					UIHelper.showTip(GongWenListActivity.this, getResources().getString(R.string.service_error));
				}
			});

		} else {
			restoreLoadMore();
			UIHelper.showTip(GongWenListActivity.this, getResources().getString(R.string.neterror));
		}
	}

	/**
	 * Undoes the footer button's increment when its request fails. For example, a failed load of
	 * page 3 sets pageIndex back to 2 and re-enables the button, so the next click asks for page 3
	 * again. After a failed refresh it changes nothing, because pageIndex is already 1.
	 */
	private void restoreLoadMore() {
		if (!refresh && pageIndex > 1) {
			pageIndex--;
			footerMoreBtn.setEnabled(true);
			footerMoreBtn.setText("点击加载更多");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.footer_more_btn:
			// Advance the page before the request. The button stays disabled until a full page
			// or a failed request re-enables it, which blocks duplicate requests.
			refresh = false;
			pageIndex++;
			footerMoreBtn.setText("正在加载更多...");
			footerMoreBtn.setEnabled(false);
			getGwList();
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, GongWenInfoActivity.class);
		// position is one higher than the gwList index, so the row at position 1 is gwList[0]; its
		// gwid opens the detail screen with type "009".
		intent.putExtra("id", gwList.get(position - 1).get("gwid").toString());
		intent.putExtra("type", "009");
		startActivity(intent);
	}

	/**
	 * 类型下拉列表
	 */
	class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {
		/**
		 * Position 0 sends an empty filter, and any later position p sends p-1, so position 3
		 * sends "2". The new value is used on the next getGwList call.
		 */
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			if (position == 0) {
				classes = "";
			} else {
				classes = String.valueOf(position-1);
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	}
}
