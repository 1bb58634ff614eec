/*
 * Paged, searchable notice list with pull-to-refresh. loadData requests one page of PAGE_SIZE
 * notices of typeid 1, filtered by the search text, and stores the response in tongzggjson.
 * initData turns noticelst into Hashtables, appends them to qaList (clearing it first on a
 * refresh), passes the list to the adapter and uses pagenum to decide whether the "load more"
 * footer shows. pageIndex and refresh are shared by onRefresh, the footer button and
 * restorePaging, which rolls them back when a request fails or is skipped. Opening a notice
 * broadcasts Read_notice, and the registered receiver marks that id read in the adapter.
 */
package com.elvifen.eduapp.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elvifen.eduapp.BaseActivity;
import com.elvifen.eduapp.R;
import com.elvifen.eduapp.adapter.TongzhiggAdapter;
import com.elvifen.eduapp.models.JSONModel;
import com.elvifen.eduapp.ui.PullToRefreshListView;
import com.elvifen.eduapp.utils.ACache;
import com.elvifen.eduapp.utils.ApiCallback;
import com.elvifen.eduapp.utils.ApiClient;
import com.elvifen.eduapp.utils.Networkstate;
import com.elvifen.eduapp.utils.StringUtils;
import com.elvifen.eduapp.utils.UIHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TongzhiGonggaoActivity extends BaseActivity implements
		View.OnClickListener, PullToRefreshListView.OnRefreshListener, TextWatcher,
		AdapterView.OnItemClickListener {
	/**
	 * Sent as numperpage and also used by restorePaging to turn the loaded item count back into a
	 * page number.
	 */
	public static final int PAGE_SIZE = 10;
	public static final String TAG = "TongzhiGonggaoActivity";
	private SharedPreferences sharedPreferences;
	private PullToRefreshListView listView;
	private TongzhiggAdapter TzggAdapter;
	private Button footerMoreBtn;
	private Button searchBtn;
	private Button clearBtn;
	private EditText searchEt;
	private View backBtn;
	private View footerView;

	private String userId;
	private ACache mCache;
	private JSONObject tongzggjson;

	/**
	 * True from a refresh request until it completes; tells initData to replace qaList instead of
	 * appending.
	 */
	private boolean refresh = false;

	/**
	 * One-based number of the page last requested.
	 */
	private int pageIndex = 1;
	/**
	 * All items loaded so far across pages; the adapter is given this list.
	 */
	private List qaList = new ArrayList();

	// 通知已读广播
	private IntentFilter intentFilter = new IntentFilter(
			"com.elvifen.eduapp.Read_notice");

	/**
	 * Registered in onCreate and unregistered in onDestroy.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.elvifen.eduapp.Read_notice".equals(intent.getAction())) {
				String newsId = intent.getStringExtra("notice_id");
				TzggAdapter.markRead(newsId);
			}
		}
	};

	/**
	 * Opens the notice form.
	 */
	public void add(View v) {
		startActivity(new Intent(this, TongzhiAddActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tongzhigonggao);

		backBtn = findViewById(R.id.tzggback_btn);
		backBtn.setOnClickListener(this);

		searchEt = (EditText) findViewById(R.id.tzggsearch_et);
		searchEt.addTextChangedListener(this);
		searchBtn = (Button) findViewById(R.id.tzggsearch_btn);
		clearBtn = (Button) findViewById(R.id.tzggclear_btn);
		searchBtn.setOnClickListener(this);
		clearBtn.setOnClickListener(this);

		sharedPreferences = getSharedPreferences("ELVIFEN_NEWAPP_SP",
				Context.MODE_PRIVATE);
		userId = sharedPreferences.getString("", null);
		footerView = this.getLayoutInflater().inflate(R.layout.footer_view,
				null);
		footerMoreBtn = (Button) footerView.findViewById(R.id.footer_more_btn);
		footerMoreBtn.setOnClickListener(this);

		listView = (PullToRefreshListView) findViewById(R.id.tzgglist_view);
		listView.setOnRefreshListener(this);
		// The footer is added before the adapter is set and stays hidden until initData finds
		// further pages.
		listView.addFooterView(footerView); // 添加底部视图

		TzggAdapter = new TongzhiggAdapter(this);
		listView.setAdapter(TzggAdapter);
		listView.hideFooterView();
		listView.setSelector(R.drawable.list_selected); // 选中项背景
		listView.setOnItemClickListener(this);
		// Closed by initData or by onFail.
		UIHelper.showProgressDialog(this);
		loadData();

		this.registerReceiver(broadcastReceiver, intentFilter);
	}

	private void loadData() {
		boolean needUpdate = Networkstate.isNetworkAvailable(this);// 检查网络状态
		// Fetches whenever the network is up. When offline with an earlier response, a refresh
		// renders that response again and a next-page request is rolled back.
		if (tongzggjson == null || needUpdate) {
			// The search text is read for each request, so a load-more keeps the current filter.
			String key = searchEt.getText().toString();
			Map<String, String> params = new HashMap<String, String>();
			params.put("service", "noticeMobileBP.getNoticeByType");
			params.put("typeid", "1");

			params.put("numperpage", String.valueOf(PAGE_SIZE));
			params.put("currentpage", String.valueOf(pageIndex));

			if (!StringUtils.isNull(key)) {
				params.put("title", key);
			}
			// 加载数据
			ApiClient.getGeneralJson(this, params, new ApiCallback() {
				@Override
				public void onSuccessToJson(JSONObject jsonobject) {
					tongzggjson = jsonobject;
					initData();
				}

				@Override
				public void onSuccess(JSONModel jsonModel) {
					// 可选
				}

				@Override
				public void onFail() {
					// Undo the page change before reporting the error, so the next attempt asks
					// for the same page again.
					restorePaging();
					UIHelper.closeProgressDialog();
					UIHelper.showTip(
							TongzhiGonggaoActivity.this,
							getResources().getString(R.string.service_error));
				}
			});
		} else if (refresh) {
			initData();
		} else {
			restorePaging();
		}
	}

	private void restorePaging() {
		if (refresh) {
			refresh = false;
			// Recomputes the page from what is loaded, e.g. 23 items gives max(1, (23 + 9) / 10) =
			// 3, so the next load-more asks for page 4; an empty list gives 1.
			pageIndex = Math.max(1, (qaList.size() + PAGE_SIZE - 1) / PAGE_SIZE);
			listView.onRefreshComplete();
		} else if (pageIndex > 1) {
			pageIndex = pageIndex - 1;
			footerMoreBtn.setEnabled(true);
			footerMoreBtn.setText("点击加载更多");
		}
	}

	public void initData() {
		try {
			JSONObject message = tongzggjson.getJSONObject("message");
			JSONArray jsonArray = message.getJSONArray("noticelst");
			List list = new ArrayList();

			// pagenum is treated as the last page number, and a blank value means 1.
			String strpagenum = message.getString("pagenum");
			if (strpagenum == null || strpagenum.equals("")) {
				strpagenum = "1";
			}

			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				Hashtable htq = new Hashtable();
				// Every field is required; if one is missing, JSONException drops the whole page
				// and the data-error tip is shown.
				htq.put("publish_time", jsonObject.getString("publish_time"));
				htq.put("click_num", jsonObject.getString("click_num"));
				htq.put("status", jsonObject.getString("status"));
				htq.put("notice_id", jsonObject.getString("notice_id"));
				htq.put("title", jsonObject.getString("title"));
				htq.put("first_imgsmall",
						jsonObject.getString("first_imgsmall"));
				htq.put("add_user", jsonObject.getString("add_user"));
				list.add(htq);
			}

			// The old list is cleared only after the page parsed, so a bad response leaves the
			// previous items visible.
			if (refresh) {
				refresh = false;
				qaList.clear();
			}
			// More pages exist while pageIndex is below pagenum, e.g. pagenum "3" shows the footer
			// on page 2 and hides it on page 3.
			if (pageIndex < StringUtils.StrToInt(strpagenum)) {
				footerMoreBtn.setEnabled(true);
				footerMoreBtn.setText("点击加载更多");
				listView.showFooterView();
			} else {
				listView.hideFooterView();
			}
			qaList.addAll(list);
			TzggAdapter.setDatas(qaList);
			listView.onRefreshComplete();
		} catch (JSONException e) {
			Log.d(TAG, "====JSONException===" + e.toString());
			UIHelper.closeProgressDialog();
			UIHelper.showTip(TongzhiGonggaoActivity.this,
					getResources().getString(R.string.data_error));
		}
		// Runs after both the success and the JSONException paths.
		UIHelper.closeProgressDialog();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.tzggback_btn) {
			this.finish();
		}
		if (id == R.id.footer_more_btn) {
			// The page is advanced before the request and rolled back by restorePaging if it
			// fails; disabling the button blocks a second request while one is loading.
			pageIndex = pageIndex + 1;
			footerMoreBtn.setText("正在加载更多...");
			footerMoreBtn.setEnabled(false);
			loadData();
		}
		if (id == R.id.tzggclear_btn) {
			searchEt.setText("");
		}
		if (id == R.id.tzggsearch_btn) {
			UIHelper.showProgressDialog(this);
			// Search goes through the list's refresh request instead of calling loadData directly.
			listView.requestRefresh();
		}
	}

	@Override
	public void onRefresh() {
		// A refresh always restarts at page 1; restorePaging recomputes pageIndex if it fails.
		refresh = true;
		pageIndex = 1;
		loadData();
	}

	@Override
	public void afterTextChanged(Editable s) {
		String text = s.toString();
		// Clearing the box hides both buttons and requests a refresh to show the unfiltered list;
		// typing text only shows the buttons and does not search.
		if (StringUtils.isNull(text)) {
			clearBtn.setVisibility(View.GONE);
			searchBtn.setVisibility(View.GONE);
			listView.requestRefresh();
		} else {
			clearBtn.setVisibility(View.VISIBLE);
			searchBtn.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		this.unregisterReceiver(broadcastReceiver);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		TextView tv = (TextView) view.findViewById(R.id.news_title_tv);
		// The notice id is carried as the title view's tag.
		String tzid = String.valueOf(tv.getTag());

		Intent intent = new Intent(this, NewsInfoActivity.class);
		intent.putExtra("newsid", tzid);
		startActivity(intent);

		// This broadcast reaches this screen's own receiver, which marks the row read.
		Intent bi = new Intent("com.elvifen.eduapp.Read_notice");
		bi.putExtra("notice_id", tzid);
		this.sendBroadcast(bi);
	}
}
