/*
 * Lists the replies filtered by chrshzt "2" for the item given by the news_id extra, newest first
 * and ten per page, and lets the user post a new reply. onCreate builds the views and uses
 * reply_flag to show or hide the reply box. It also samples network availability once into
 * needUpdate and loads page one. getReplyList fetches the page in pageIndex, clearing the list
 * first when that page is 1. The footer button raises pageIndex and stays disabled until the
 * response or restoreFooterMoreBtn enables it again. sendGonggao posts the typed text and, on
 * success, reloads from page one.
 */
package com.elvifen.eduapp.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvifen.eduapp.BaseActivity;
import com.elvifen.eduapp.R;
import com.elvifen.eduapp.adapter.BanjiGGReplyListAdapter;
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

public class CaiFengReplyListActivity extends BaseActivity implements View.OnClickListener,
		PullToRefreshListView.OnRefreshListener {
	private View backBtn, saveBtn;
	private EditText replyEt;
	public LayoutInflater inflater;
	public BanjiGGReplyListAdapter replyAdapter;
	public PullToRefreshListView newspllistView;
	public List<Map<String, String>> newsReplyList = new ArrayList<Map<String, String>>();
	/**
	 * Network availability sampled once in onCreate; both requests test this stored value instead
	 * of checking again.
	 */
	public boolean needUpdate = false;
	public SharedPreferences shared;
	private View footerView;
	private Button footerMoreBtn;
	private int pageIndex = 1;
	private String numperpage = "10";
	/**
	 * Set only by onRefresh and cleared by the next parsed non-empty page, which then replaces the
	 * rows instead of appending.
	 */
	private boolean refresh = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_pl);
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		needUpdate = Networkstate.isNetworkAvailable(this);
		LinearLayout ll = (LinearLayout) findViewById(R.id.is_reply);
		// reply_flag "2" hides the reply box and "1" shows it; any other value leaves the layout's
		// own visibility.
		if ("2".equals(getIntent().getExtras().getString("reply_flag"))) {
			ll.setVisibility(View.GONE);
		} else if ("1".equals(getIntent().getExtras().getString("reply_flag"))) {
			ll.setVisibility(View.VISIBLE);
		}
		backBtn = findViewById(R.id.back_btn);
		backBtn.setOnClickListener(this);
		shared = getSharedPreferences("ELVIFEN_NEWAPP_SP", Context.MODE_PRIVATE);
		saveBtn = findViewById(R.id.news_img_iv);
		saveBtn.setOnClickListener(this);
		footerView = inflater.inflate(R.layout.footer_view, null);
		footerMoreBtn = (Button) footerView.findViewById(R.id.footer_more_btn);
		footerMoreBtn.setOnClickListener(this);
		newspllistView = (PullToRefreshListView) findViewById(R.id.list_pl);
		newspllistView.setOnRefreshListener(this);
		// The footer is attached once and hidden here; getReplyList shows it only while more rows
		// remain.
		newspllistView.addFooterView(footerView);
		newspllistView.hideFooterView();
		replyEt = (EditText) findViewById(R.id.news_pl);
		replyAdapter = new BanjiGGReplyListAdapter(this);
		replyAdapter.setData(newsReplyList);
		newspllistView.setAdapter(replyAdapter);
		((TextView) findViewById(R.id.title)).setText(getIntent().getStringExtra("title"));
		getReplyList();
	}

	@Override
	public void onRefresh() {
		pageIndex = 1;
		refresh = true;
		getReplyList();
	}

	public void getReplyList() {
		// The pull indicator is reset as soon as a load starts, not when its response arrives.
		if (newspllistView != null) {
			newspllistView.onRefreshComplete();
		}
		if (needUpdate) {
			UIHelper.showProgressDialog(CaiFengReplyListActivity.this);
			// A first-page load empties the list before the request. This is why sendGonggao can
			// reload just by setting pageIndex to 1.
			if (pageIndex == 1) {
				this.newsReplyList.clear();
			}
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("RequestClass", "cfplxxPBP");
			params.put("RequestMethod", "queryCfplxxList");
			params.put("chrshzt", "2");
			params.put("intcfid", getIntent().getExtras().getString("news_id"));
			params.put("strordersql", "dtmplrq desc");
			params.put("numperpage", numperpage);
			params.put("currentpage", String.valueOf(pageIndex));
			ApiClient.getSchoolGeneralJson(CaiFengReplyListActivity.this, params, new ApiCallback() {
				@Override
				public void onSuccess(JSONModel data) {

				}

				@Override
				public void onSuccessToJson(JSONObject jsonobject) {
					try {
						logg(jsonobject.toString());
						if ("0".equals(jsonobject.getString("msgCode"))) {
							// the reply text is stored as a Spanned, so the map stays raw
							Map map;
							List<Map<String, String>> pageReplies = new ArrayList<Map<String, String>>();
							JSONArray newsReplyJson = jsonobject.getJSONObject("msgData").getJSONArray("cfplxxlist");
							if (newsReplyJson.length() != 0) {
								for (int i = 0; i < newsReplyJson.length(); i++) {
									JSONObject news = newsReplyJson.getJSONObject(i);
									map = new HashMap<String, String>();
									map.put("intplid", news.getString("intplid"));
									map.put("intcfid", news.getString("intcfid"));
									map.put("reply_time", news.getString("dtmplrq"));
									map.put("replyname", news.getString("strplrxm"));
									map.put("reply_context", Html.fromHtml(news.getString("txtplnr")));
									pageReplies.add(map);
								}
								int totle = Integer
										.valueOf(jsonobject.getJSONObject("msgData").getString("totalCount"));
								// More rows remain while the rows requested so far are fewer than
								// totalCount. With 10 per page and 25 in total, page 2 covers 20
								// and shows the footer. Page 3 covers 30 and hides it, leaving the
								// button disabled.
								if (StringUtils.StrToInt(numperpage) * pageIndex < totle) {
									footerMoreBtn.setEnabled(true);
									footerMoreBtn.setText("点击加载更多");
									newspllistView.showFooterView();
								} else {
									newspllistView.hideFooterView();
								}
								if (refresh) {
									refresh = false;
									newsReplyList.clear();
								}
								if (pageReplies.size() > 0) {
									newsReplyList.addAll(pageReplies);
									replyAdapter.setData(newsReplyList);
								}
							} else {
								// An empty page hides the footer and shows the no-results tip on
								// any page, leaving the rows already shown in place.
								newspllistView.hideFooterView();
								UIHelper.showTip(CaiFengReplyListActivity.this,
										getResources().getString(R.string.searcherror));
							}
						} else {
							// A non-zero msgCode undoes a pending footer load the same way a
							// transport failure does.
							restoreFooterMoreBtn();
						}
					} catch (JSONException e) {
						Log.d("jw", "====JSONException===" + e.toString());
						UIHelper.showTip(CaiFengReplyListActivity.this,
								getResources().getString(R.string.data_error));
						restoreFooterMoreBtn();
						return;
					} finally {
						// Closes the progress dialog on every path, including the early return
						// after a JSON error.
						UIHelper.closeProgressDialog();
					}
				}

				@Override
				public void onFail() {
					UIHelper.closeProgressDialog();
					UIHelper.showTip(CaiFengReplyListActivity.this, getResources().getString(R.string.service_error));
					restoreFooterMoreBtn();
				}
			});
		} else {
			UIHelper.showTip(CaiFengReplyListActivity.this, getResources().getString(R.string.neterror));
			restoreFooterMoreBtn();
		}
	}

	private void restoreFooterMoreBtn() {
		// Acts only while a footer load is pending, which shows as a disabled button with a page
		// above 1. After tapping more on page 2 (pageIndex 3), a failure returns pageIndex to 2
		// and enables the button again. Page 1 loads are left as they are.
		if (!footerMoreBtn.isEnabled() && pageIndex > 1) {
			pageIndex -= 1;
			footerMoreBtn.setEnabled(true);
			footerMoreBtn.setText("点击加载更多");
		}
	}

	public void sendGonggao() {
		if (needUpdate) {
			UIHelper.showProgressDialog(CaiFengReplyListActivity.this);
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("RequestClass", "cfplxxPBP");
			params.put("RequestMethod", "saveCfplxx");
			params.put("chrfblx", "2");
			params.put("chrplrlx", "1");
			params.put("strlsid", "strlsid");
			params.put("intlmid", getIntent().getExtras().getString("lmid"));
			params.put("intplrid", shared.getString("", ""));
			// The display name comes from the NAME entry in ELVIFEN_NEWAPP_SP, or is empty if it
			// is unset.
			params.put("strplrxm", shared.getString("NAME", ""));
			params.put("txtplnr", replyEt.getText().toString());
			params.put("intcfid", getIntent().getExtras().getString("news_id"));
			ApiClient.getSchoolGeneralJson(CaiFengReplyListActivity.this, params, new ApiCallback() {
				@Override
				public void onSuccess(JSONModel data) {

				}

				@Override
				public void onSuccessToJson(JSONObject jsonobject) {
					try {
						logg(jsonobject.toString());
						if ("0".equals(jsonobject.getString("msgCode"))) {
							UIHelper.showTip(CaiFengReplyListActivity.this, getResources().getString(R.string.plsucc));
							// Clearing the box also re-arms the empty-text check in onClick
							// against an immediate duplicate post.
							replyEt.setText("");
							// After a successful post, the list is reloaded from the first
							// page.
							pageIndex = 1;
							getReplyList();
						} else {
							UIHelper.showTip(CaiFengReplyListActivity.this,
									getResources().getString(R.string.plerror));
						}
					} catch (JSONException e) {
						Log.d("jw", "====JSONException===" + e.toString());
						UIHelper.showTip(CaiFengReplyListActivity.this,
								getResources().getString(R.string.data_error));
						return;
					} finally {
						UIHelper.closeProgressDialog();
					}
				}

				@Override
				public void onFail() {
					UIHelper.closeProgressDialog();
					UIHelper.showTip(CaiFengReplyListActivity.this, getResources().getString(R.string.service_error));
				}
			});
		} else {
			UIHelper.showTip(CaiFengReplyListActivity.this, getResources().getString(R.string.neterror));
		}
	}

	/**
	 * Writes msg to the debug log under the tag "jw".
	 */
	public void logg(String msg) {
		Log.d("jw", msg);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.news_img_iv:
			// Only exactly empty text is rejected; text made only of spaces is still posted.
			if ("".equals(replyEt.getText().toString())) {
				UIHelper.showTip(CaiFengReplyListActivity.this, "评论内容不能为空！");
			} else {
				sendGonggao();
			}
			break;
		case R.id.back_btn:
			finish();
			break;
		case R.id.footer_more_btn:
			pageIndex += 1;
			footerMoreBtn.setText("正在加载更多...");
			// The button stays disabled while the page loads, so repeated taps cannot skip pages.
			// It is re-enabled when the response shows that more rows remain, or when the load
			// fails (pageIndex then steps back).
			footerMoreBtn.setEnabled(false);
			getReplyList();
			break;
		default:
			break;
		}
	}
}
