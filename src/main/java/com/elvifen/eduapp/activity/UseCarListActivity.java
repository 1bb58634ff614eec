/*
 * Shows a paged, searchable list of vehicle-use requests and opens either the detail screen or the
 * new-request screen from it. Every load goes through downData, which asks for page pageIndex of
 * numperpage rows, filtered by the search text and the "role" extra. Pull-to-refresh, search and
 * needRefresh reset pageIndex to 1 and set refresh, so the next response replaces dataList. The
 * footer button increments pageIndex so the next response is appended instead. restoreFooter
 * undoes that increment when a load-more request fails, so a retry asks for the same page.
 */
package com.elvifen.eduapp.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvifen.eduapp.BaseActivity;
import com.elvifen.eduapp.R;
import com.elvifen.eduapp.adapter.UseCarListAdapter;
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
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UseCarListActivity extends BaseActivity implements View.OnClickListener,
		PullToRefreshListView.OnRefreshListener, AdapterView.OnItemClickListener {
	public static final String TAG = "jw";

	private UseCarListAdapter carAdaper;
	public List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();

	private View footerView;
	private Button footerMoreBtn;
	private PullToRefreshListView listView;

	/**
	 * The 1-based page requested next. The footer increments it before loading, and restoreFooter
	 * rolls it back on failure.
	 */
	private int pageIndex = 1;
	/**
	 * Kept as a string because it is sent as a request parameter; it is parsed back to decide
	 * whether more pages exist.
	 */
	private String numperpage = "10";
	/**
	 * When true, the next successful page clears dataList before adding rows, so old rows stay on
	 * screen until new data arrives.
	 */
	private boolean refresh = false;

	/**
	 * Page that was loaded when a row was last opened.
	 */
	public static int currentIndex = 1;

	@Override
	public void imgbtnLeft(View view) {
		// The left top button opens the search bar.
		showSearchView();
	}

	// 搜索
	@Override
	public void search(View view) {
		onRefresh();
	}

	// 刷新
	@Override
	public void needRefresh() {
		// Same reset as onRefresh: the next response replaces the list from page 1.
		pageIndex = 1;
		refresh = true;
		downData();
	}

	// right图片按钮
	@Override
	public void imgbtnRight(View view) {

		Intent intent = new Intent(UseCarListActivity.this, UseCarAddActivity.class);
		// Uses request code 5, the same code as the detail screen in onItemClick.
		startActivityForResult(intent, 5);
		// Later downData calls skip the progress dialog while this flag stays false.
		isShowProgressDialog = false;
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.public_list);
		initTopView(this);
		top_imgbtnr.setVisibility(View.VISIBLE);
		top_imgbtnl.setVisibility(View.VISIBLE);

		// setCompoundDrawables uses the drawable's own bounds, so they are first set to its
		// minimum size.
		Drawable drawable = getResources().getDrawable(R.mipmap.blue_search_btn);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		top_imgbtnl.setCompoundDrawables(drawable, null, null, null);

		Drawable drawable2 = getResources().getDrawable(R.mipmap.blue_create_btn);
		drawable2.setBounds(0, 0, drawable2.getMinimumWidth(), drawable2.getMinimumHeight());
		top_imgbtnr.setCompoundDrawables(drawable2, null, null, null);
		
		initSearchView(this);
		search_value_edt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The clear button is shown only while the search field has text.
				if (StringUtils.isNull(s.toString())) {
					search_clear_btn.setVisibility(View.GONE);
				} else {
					search_clear_btn.setVisibility(View.VISIBLE);
				}
			}
		});

		// The caller must supply "title" and "bgcolor" extras. bgcolor goes through
		// Color.parseColor, so it must be a color string that method accepts, such as "#RRGGBB".
		top_title_txt.setText(getIntent().getExtras().getString("title"));
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		footerView = inflater.inflate(R.layout.footer_view, null);
		footerMoreBtn = (Button) footerView.findViewById(R.id.footer_more_btn);
		footerMoreBtn.setOnClickListener(this);

		LinearLayout rootLayout = (LinearLayout) this.findViewById(R.id.activity_main_layout);
		rootLayout.setBackgroundColor(Color.parseColor(getIntent().getExtras().getString("bgcolor")));
		listView = (PullToRefreshListView) findViewById(R.id.list_view);
		listView.setOnRefreshListener(this);
		listView.setOnItemClickListener(this);
		listView.addFooterView(footerView);
		listView.requestRefresh();

		carAdaper = new UseCarListAdapter(this);
		listView.setAdapter(carAdaper);
		// The footer starts hidden; downData shows it only when more rows remain.
		listView.hideFooterView();

	}

	public void downData() {
		if (!Networkstate.isNetworkAvailable(this)) {
			UIHelper.showTip(this, getResources().getString(R.string.neterror));
			// Even without a network, the pull indicator stops and a pending load-more page is
			// rolled back.
			listView.onRefreshComplete();
			restoreFooter();
			return;
		}
		if (isShowProgressDialog)
			UIHelper.showProgressDialog(this);
		Map<String, String> params = new HashMap<String, String>();
		params.put("service", "OaMobileBP.getUsCarList");
		params.put("keywords", search_value_edt.getText().toString());
		params.put("role", getIntent().getStringExtra("role"));
		params.put("numPerPage", numperpage);
		params.put("currentPage", String.valueOf(pageIndex));

		ApiClient.getGeneralJson(this, params, new ApiCallback() {

			@Override
			public void onSuccess(JSONModel jsonModel) {
			}

			@Override
			public void onSuccessToJson(JSONObject jsonobject) {

				try {
					Logger.d(jsonobject);
					String state = jsonobject.getString("statusCode");

					if ("0".equals(state)) {

						JSONObject mes = jsonobject.getJSONObject("message");

						Map<String, String> one = null;

						 if(StringUtils.validateResult(jsonobject,"uscarapplylset")){
							JSONArray array = mes.getJSONArray("uscarapplylset");
							List<Map<String, String>> pageRows = new ArrayList<Map<String, String>>();
							JSONObject carInfoObject;
							for (int i = 0; i < array.length(); i++) {

								carInfoObject = array.getJSONObject(i);
								one = new HashMap<String, String>();

								// end_add combines destination and head count; for example
								// "Airport" and "3" give "Airport (3人)".
								one.put("begin_add", carInfoObject.getString("place_value"));
								one.put("end_add", carInfoObject.getString("destination") + " ("
										+ carInfoObject.getString("person_num") + "人)");
								one.put("begin_time", carInfoObject.getString("car_apply_time"));
								one.put("end_time", carInfoObject.getString("car_return_time"));
								one.put("carid", carInfoObject.getString("car_apply_id"));
								one.put("name", carInfoObject.getString("apply_user_name"));
								one.put("why", carInfoObject.getString("reson_value"));
								one.put("state", carInfoObject.getString("auditing_status"));
								pageRows.add(one);

							}

							// More pages exist while the rows served so far are fewer than
							// lngcount. With 10 per page and lngcount 25, page 2 gives 20 < 25 and
							// shows the footer, while page 3 gives 30 and hides it.
							if (pageIndex * StringUtils.StrToInt(numperpage) < Integer
									.parseInt(mes.getString("lngcount"))) {
								footerMoreBtn.setEnabled(true);
								footerMoreBtn.setText("点击加载更多");
								listView.showFooterView();
							} else {
								listView.hideFooterView();
							}

							// The list is cleared only after the new page has parsed, so a failed
							// refresh keeps the old rows.
							if (refresh) {
								refresh = false;
								dataList.clear();
							}
							// An empty page never gets here: validateResult sends it to the else
							// branch below, which clears the list on the first page and updates
							// the adapter.
							if (pageRows.size() > 0) {
								dataList.addAll(pageRows);
								carAdaper.setData(dataList);
							}
						}else{
							UIHelper.showTip(UseCarListActivity.this, getString(R.string.searcherror));
							// An empty result on the first page empties the list; on a later page,
							// rows already shown stay.
							if (pageIndex == 1) {
								dataList.clear();
							}
							refresh = false;
							carAdaper.setData(dataList);
							listView.hideFooterView();
						}

					} else {
						// A non-zero statusCode shows no message and only rolls back a load-more
						// page.
						restoreFooter();
					}
				} catch (JSONException e) {

					restoreFooter();
					Log.d(TAG, "====JSONException===" + e.toString());
					UIHelper.showTip(UseCarListActivity.this, getResources().getString(R.string.data_error));

				} finally {
					// Runs after the success, empty-result and parse-error paths alike.
					listView.onRefreshComplete();
					UIHelper.closeProgressDialog();
				}
			}

			@Override
			public void onFail() {

				UIHelper.closeProgressDialog();
				listView.onRefreshComplete();
				restoreFooter();
				UIHelper.showTip(UseCarListActivity.this, getResources().getString(R.string.service_error));
			}
		});

	}

	private void restoreFooter() {
		// A disabled button with pageIndex above 1 marks a load-more request. For example,
		// clicking on page 1 sets pageIndex to 2, and a failure brings it back to 1 and re-enables
		// the button.
		if (!footerMoreBtn.isEnabled() && pageIndex > 1) {
			pageIndex--;
			footerMoreBtn.setEnabled(true);
			footerMoreBtn.setText("点击加载更多");
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.footer_more_btn:

			// The page number advances before the request. The footer stays disabled until a
			// response or a failure re-enables it.
			pageIndex++;
			footerMoreBtn.setText("正在加载更多...");
			footerMoreBtn.setEnabled(false);
			downData();
			break;

		default:
			break;
		}

	}

	// 下拉刷新
	@Override
	public void onRefresh() {
		// Restarts from the first page; the rows are replaced only when the response arrives.
		pageIndex = 1;
		refresh = true;
		downData();

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Remembers the current page when the detail opens.
		currentIndex = pageIndex;
		Intent intent = new Intent(this, UseCarInfoActivity.class);
		// The request id comes from the tag on the row's name view, so the adapter must set that
		// tag.
		intent.putExtra("carid", ((TextView) view.findViewById(R.id.name)).getTag().toString());
		// Uses request code 5, the same code as the new-request button.
		startActivityForResult(intent, 5);
		isShowProgressDialog = false;
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

	}

}
