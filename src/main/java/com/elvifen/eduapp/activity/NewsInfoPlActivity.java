/*
 * Shows one news item's comments page by page. onCreate builds the list with a hidden footer and
 * loads page 1; pull-to-refresh resets to page 1, and the footer button advances a page. loadData
 * checks the network, requests the page and merges it into replyList. pageIndex is shared by every
 * path and is rolled back by restoreMoreBtn when a later page fails.
 */
package com.elvifen.eduapp.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elvifen.eduapp.BaseActivity;
import com.elvifen.eduapp.R;
import com.elvifen.eduapp.adapter.NewsPlAdapter;
import com.elvifen.eduapp.models.JSONModel;
import com.elvifen.eduapp.ui.PullToRefreshListView;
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

/**
 * 新闻评论列表：newsid 所指新闻（flag 为栏目别名）的评论，每页 10 条，下拉刷新、点击加载更多。
 * 评论在新闻页（LectInfoActivity / NewsInfoActivity）里写，写完即打开本页，所以布局里的评论框不显示。
 */
public class NewsInfoPlActivity extends BaseActivity implements View.OnClickListener,
		PullToRefreshListView.OnRefreshListener {
	/** 每条评论交给 NewsPlAdapter 的字段 */
	private static final String[] KEYS = { "message_reply_user", "message_reply_time",
			"message_reply_content", "i1" };
	private PullToRefreshListView listView;
	private Button footerMoreBtn;
	private NewsPlAdapter adapter;
	private List<Hashtable<String, String>> replyList = new ArrayList<Hashtable<String, String>>();
	/**
	 * 1-based; raised before a load-more request and lowered again if that request fails.
	 */
	private int pageIndex = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_pl);
		((TextView) findViewById(R.id.title)).setText("评论列表");
		findViewById(R.id.is_reply).setVisibility(View.GONE);
		findViewById(R.id.back_btn).setOnClickListener(this);
		View footerView = getLayoutInflater().inflate(R.layout.footer_view, null);
		footerMoreBtn = (Button) footerView.findViewById(R.id.footer_more_btn);
		footerMoreBtn.setOnClickListener(this);
		listView = (PullToRefreshListView) findViewById(R.id.list_pl);
		listView.setOnRefreshListener(this);
		listView.addFooterView(footerView);
		// Hidden until a reply shows there are more pages.
		listView.hideFooterView();
		// The adapter wraps replyList; each load calls setDatas again.
		adapter = new NewsPlAdapter(this, replyList);
		listView.setAdapter(adapter);
		loadData();
	}

	@Override
	public void onRefresh() {
		pageIndex = 1;
		loadData();
	}

	private void loadData() {
		// Offline: ends the pull indicator and rolls back a pending load-more before any request
		// is sent.
		if (!Networkstate.isNetworkAvailable(this)) {
			listView.onRefreshComplete();
			restoreMoreBtn();
			UIHelper.showTip(this, getResources().getString(R.string.neterror));
			return;
		}
		UIHelper.showProgressDialog(this);
		Map<String, String> params = new HashMap<String, String>();
		params.put("service", "newsMobileBP.getNewsReply");
		params.put("newsid", getIntent().getStringExtra("newsid"));
		params.put("alias", getIntent().getStringExtra("flag"));
		// Fixed page size of 10; currentpage is 1-based, the same as pageIndex.
		params.put("numperpage", "10");
		params.put("currentpage", String.valueOf(pageIndex));
		ApiClient.getGeneralJson(this, params, new ApiCallback() {
			@Override
			public void onSuccessToJson(JSONObject jsonobject) {
				try {
					// Only statusCode "0" counts as success; any other value rolls back and shows
					// the search-error tip.
					if (!"0".equals(jsonobject.getString("statusCode"))) {
						restoreMoreBtn();
						UIHelper.showTip(NewsInfoPlActivity.this, getResources().getString(R.string.searcherror));
						return;
					}
					JSONObject message = jsonobject.getJSONObject("message");
					// A missing message or replylst throws JSONException and lands in the catch
					// below.
					JSONArray replies = message.getJSONArray("replylst");
					// 第 1 页替换已有的行，后面的页接在后面
					if (pageIndex == 1) {
						replyList.clear();
					}
					for (int i = 0; i < replies.length(); i++) {
						Hashtable<String, String> reply = new Hashtable<String, String>();
						for (String key : KEYS) {
							reply.put(key, StringUtils.getString(replies.getJSONObject(i), key));
						}
						replyList.add(reply);
					}
					adapter.setDatas(replyList);
					// pagenum 为总页数：还有下一页才显示“加载更多”
					if (pageIndex < StringUtils.StrToInt(StringUtils.getString(message, "pagenum"))) {
						footerMoreBtn.setEnabled(true);
						footerMoreBtn.setText("点击加载更多");
						listView.showFooterView();
					} else {
						listView.hideFooterView();
					}
				} catch (JSONException e) {
					restoreMoreBtn();
					UIHelper.showTip(NewsInfoPlActivity.this, getResources().getString(R.string.data_error));
				} finally {
					// Runs on every exit from onSuccessToJson, including the early return, so the
					// indicator and dialog always close.
					listView.onRefreshComplete();
					UIHelper.closeProgressDialog();
				}
			}

			@Override
			public void onSuccess(JSONModel jsonModel) {
			}

			@Override
			public void onFail() {
				// Same cleanup as the success path, plus rolling back a pending load-more.
				listView.onRefreshComplete();
				restoreMoreBtn();
				UIHelper.closeProgressDialog();
				UIHelper.showTip(NewsInfoPlActivity.this, getResources().getString(R.string.service_error));
			}
		});
	}

	/** 加载更多未成功时退回页码并恢复按钮 */
	private void restoreMoreBtn() {
		// A failure on page 1 leaves the page and footer as they were.
		if (pageIndex > 1) {
			pageIndex--;
			footerMoreBtn.setEnabled(true);
			footerMoreBtn.setText("点击加载更多");
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_btn) {
			finish();
		} else if (v.getId() == R.id.footer_more_btn) {
			// 加载完成前按钮不可点，避免跳页
			pageIndex++;
			// Disabled until the reply arrives, so repeated taps cannot request pages out of
			// order.
			footerMoreBtn.setText("正在加载更多...");
			footerMoreBtn.setEnabled(false);
			loadData();
		}
	}
}
