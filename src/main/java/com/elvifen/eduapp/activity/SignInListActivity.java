/*
 * Shows a paged list of sign-in records from the server. Pull-to-refresh reloads page one, and a
 * footer button loads the next page. onRefresh resets pageIndex to 1 and sets refresh, while the
 * footer click increments pageIndex; both then call downData, which posts servicecode 0312 /
 * signInList with "page,size" args. A successful response appends the "msg" array to dataList,
 * clearing it first when refresh is set, and hands the list to the adapter. Failures call
 * restoreLoadMore so the same page can be requested again.
 */
package com.elvifen.eduapp.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.elvifen.eduapp.BaseActivity;
import com.elvifen.eduapp.R;
import com.elvifen.eduapp.adapter.SignInListAdapter;
import com.elvifen.eduapp.models.JSONModel;
import com.elvifen.eduapp.ui.PullToRefreshListView;
import com.elvifen.eduapp.utils.ApiCallback;
import com.elvifen.eduapp.utils.ApiClient;
import com.elvifen.eduapp.utils.Networkstate;
import com.elvifen.eduapp.utils.StringUtils;
import com.elvifen.eduapp.utils.UIHelper;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignInListActivity extends BaseActivity implements View.OnClickListener,
		PullToRefreshListView.OnRefreshListener {
	public static final String TAG = "jw";
	private PullToRefreshListView listView;
	private Button footerMoreBtn;
	private View footerView;
	/**
	 * One-based page number of the page being requested or last loaded.
	 */
	private int pageIndex = 1;
	/**
	 * Kept as a string so it can be sent in args directly; it is parsed back with StrToInt to
	 * decide whether another page may exist.
	 */
	private String numperpage = "10";
	/**
	 * Set by onRefresh and cleared by the first non-empty response, which then replaces dataList
	 * instead of appending to it.
	 */
	private boolean refresh = false;
	public List<JSONObject> dataList = new ArrayList<JSONObject>();

	private SignInListAdapter signinAdaper;

	@Override
	public void imgbtnRight(View v) {
		/* 查找 */
		showSearchView();
	}

	public void needRefresh() {
		onRefresh();
	}

	@Override
	public void imgbtnLeft(View v) {
		Intent intent = new Intent(SignInListActivity.this,
				UseCarAddActivity.class);
		startActivityForResult(intent, 5);
		// Clearing the flag here makes later downData calls skip the progress dialog.
		isShowProgressDialog = false;
		SignInListActivity.this.overridePendingTransition(R.anim.push_left_in,
				R.anim.push_left_out);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.public_list);

		// 加截顶部栏目
		initTopView(SignInListActivity.this);
		// getExtras() must be non-null, and the bgcolor extra read below must be a colour string
		// that Color.parseColor accepts.
		top_title_txt.setText(getIntent().getExtras().getString("title"));

		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The footer is inflated once and reused; downData removes and re-adds it as pages arrive.
		footerView = inflater.inflate(R.layout.footer_view, null);
		footerMoreBtn = (Button) footerView.findViewById(R.id.footer_more_btn);
		footerMoreBtn.setOnClickListener(SignInListActivity.this);

		listView = (PullToRefreshListView) findViewById(R.id.list_view);
		listView.setOnRefreshListener(SignInListActivity.this);
		listView.requestRefresh();

		// Flags come from the launching Intent, defaulting to false, false and true when absent.
		signinAdaper = new SignInListAdapter(SignInListActivity.this,
				getIntent().getBooleanExtra("apmFlg", false), getIntent()
						.getBooleanExtra("needQuit", false), getIntent()
						.getBooleanExtra("pmSignIn", true));

		final LinearLayout linearLayout;
		linearLayout = (LinearLayout) findViewById(R.id.activity_main_layout);
		linearLayout.setBackgroundColor(Color.parseColor(getIntent()
				.getExtras().getString("bgcolor")));

		listView.setAdapter(signinAdaper);
		listView.setSelector(R.color.transparent);
		listView.setDivider(null);
		listView.setDividerHeight(10);
	}

	public void downData() {
		if (Networkstate.isNetworkAvailable(SignInListActivity.this)) {

			if (isShowProgressDialog) {
				UIHelper.showProgressDialog(SignInListActivity.this);
			}
			Map<String, String> params = new HashMap<String, String>();

			params.put("servicecode", "0312");
			params.put("method", "signInList");
			// For page 3 this sends "3,10".
			params.put("args", pageIndex + "," + numperpage);

			ApiClient.getGeneralJson(this, false, params,
					new ApiCallback() {

						@Override
						public void onSuccessToJson(JSONObject jsonobject) {
							try {
								Logger.json(jsonobject.toString());
								// A non-200 status rolls back the page and leaves the list
								// unchanged; the finally block still ends the refresh and closes
								// the dialog.
								if (!"200".equals(jsonobject
										.getString("statusCode"))) {
									restoreLoadMore();
									return;
								}
								JSONArray jsonArray = jsonobject
										.getJSONArray("msg");
								if (jsonArray.length() != 0) {
									List<JSONObject> newDataList = new ArrayList<JSONObject>();
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject obj = jsonArray
												.getJSONObject(i);

										newDataList.add(obj);
									}

									// A full page may mean more data. With numperpage "10", 10
									// rows give 10 <= 10 and enable the footer, while 7 rows hide
									// it. Removing before adding keeps the footer from being
									// attached twice.
									if (StringUtils
													.StrToInt(numperpage) <= jsonArray
											.length()) {
										footerMoreBtn.setEnabled(true);
										footerMoreBtn.setText("点击加载更多");
										listView.showFooterView();
										listView.removeFooterView(footerView);
										listView.addFooterView(footerView);
									} else {
										listView.hideFooterView();
									}
									// Old rows are cleared only once a non-empty page arrives, so
									// a refresh that fails or returns nothing keeps the current
									// rows.
									if (refresh) {
										refresh = false;
										dataList.clear();// 先清除原有数据
									}
									if (newDataList.size() > 0) {
										dataList.addAll(newDataList);
										signinAdaper.setData(dataList);
									}
								} else {
									// An empty page leaves dataList untouched, and refresh stays
									// set for the next request.
									UIHelper.showTip(
											SignInListActivity.this,
											getResources().getString(
													R.string.searcherror));
									listView.hideFooterView();
								}
							} catch (JSONException ex) {
								Log.d(TAG, "====JSONException===" + ex.toString());
								restoreLoadMore();
								UIHelper.showTip(SignInListActivity.this,
										getResources().getString(
												R.string.data_error));
							}finally{
								listView.onRefreshComplete();
								UIHelper.closeProgressDialog();
							}
						}

						@Override
						public void onSuccess(JSONModel jsonModel) {

						}

						@Override
						public void onFail() {
							// Rolls back the page and stops both loading indicators.
							restoreLoadMore();
							UIHelper.closeProgressDialog();
							listView.onRefreshComplete();
							UIHelper.showTip(SignInListActivity.this,
									getResources().getString(
											R.string.service_error));
						}
					});
		} else {
			UIHelper.showTip(SignInListActivity.this,
					SignInListActivity.this.getResources().getString(
							R.string.neterror));
			listView.onRefreshComplete();
			restoreLoadMore();
		}
	}

	private void restoreLoadMore() {
		// Only load-more requests are undone. A click that moved from page 2 to 3 returns to 2 on
		// failure, while page 1 is never decremented.
		if (pageIndex > 1) {
			pageIndex--;
			footerMoreBtn.setEnabled(true);
			footerMoreBtn.setText("点击加载更多");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.footer_more_btn:
			// The page is advanced before the request, and the button is disabled until
			// restoreLoadMore or a full page re-enables it.
			pageIndex++;
			footerMoreBtn.setText("正在加载更多...");
			footerMoreBtn.setEnabled(false);

			downData();
			break;
		default:
			break;
		}
	}

	@Override
	public void search(View v) {
		onRefresh();
	}

	@Override
	public void onRefresh() {
		// Always restarts from the first page; the refresh flag makes the next non-empty result
		// replace the list.
		pageIndex = 1;
		refresh = true;
		downData();
	}
}
