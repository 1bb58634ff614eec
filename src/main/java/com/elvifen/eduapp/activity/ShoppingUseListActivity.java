/*
 * Shows a list of purchase and use applications in tabs, one list per tab, paged from a remote
 * service. onCreate sets up the views, then init fetches a base config that fills typeMap, decides
 * manager or normal role, and builds the tabs and the pager. Choosing a tab, by button or swipe,
 * goes through selectItem, which sets the list filter and calls onRefresh, and onRefresh reloads
 * page 1 through loadData. The load-more footer increments pageIndex, and any failure steps it
 * back. Tapping a row or the create button opens another screen with the current tab index, type
 * map and role.
 */
package com.elvifen.eduapp.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvifen.eduapp.BaseActivity;
import com.elvifen.eduapp.R;
import com.elvifen.eduapp.adapter.MyPagerAdapter;
import com.elvifen.eduapp.adapter.ShoppingUseListAdapter;
import com.elvifen.eduapp.models.JSONModel;
import com.elvifen.eduapp.ui.PullToRefreshListView;
import com.elvifen.eduapp.ui.SliderScrollView;
import com.elvifen.eduapp.utils.ApiCallback;
import com.elvifen.eduapp.utils.ApiClient;
import com.elvifen.eduapp.utils.DateUtils;
import com.elvifen.eduapp.utils.Logger;
import com.elvifen.eduapp.utils.Networkstate;
import com.elvifen.eduapp.utils.StringUtils;
import com.elvifen.eduapp.utils.UIHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 申购使用申请列表
 */
@SuppressLint("NewApi")
public class ShoppingUseListActivity extends BaseActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener,
		PullToRefreshListView.OnRefreshListener, AdapterView.OnItemClickListener {

	public static final String TAG = "jw";
	private Button footerMoreBtn;
	private View footerView;
	private ShoppingUseListAdapter listAdapter;
	private PullToRefreshListView listView;
	private String flag = "";
	/**
	 * Service code sent as "servicecode" with both the config request and the list request.
	 */
	private String methodCode = "0314";
	private String method = "";
	private String canAudit = "0";
	private String parentChildID = "";
	/**
	 * types becomes the third field of the list request args; selectItem sets it from the role and
	 * the tab index.
	 */
	private String types = "mine", types_all = "all", types_mine = "mine";

	private ViewPager mViewPager;
	private SliderScrollView mSliderScrollView;
	private LinearLayout mSchoolColumnWarp;
	public List<View> listViews;
	private int currentIndex = 0;

	/**
	 * One-based page number for the list request; load-more raises it, and a failed load lowers it
	 * again.
	 */
	private int pageIndex = 1;
	/**
	 * Page size sent with each request; a reply with at least this many rows is taken to mean more
	 * pages may exist.
	 */
	private String numperpage = "10";
	private String args = "", myClassIds = "";
	/**
	 * refresh is set by onRefresh, and the next successful page clears the accumulated rows before
	 * adding new ones; role is true only when the config reports "manager".
	 */
	private boolean refresh = false,  role = false; // true for manager

	/**
	 * Used only to clear the adapter when the first page comes back empty.
	 */
	public List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
	private Map<Integer, String> methodMap = new HashMap<Integer, String>();

	private LayoutInflater inflater = null;

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Rebinds the list to the current tab's page: it detaches the footer from the previous list,
	 * finds list_view in listViews[currentIndex], and gives it a fresh adapter. A footer is
	 * inflated but not attached here; loadData attaches it only after a full page.
	 */
	private void initListViews() {
		try {
			if (listView != null && footerView != null)
				listView.removeFooterView(footerView);
			listView = null;
			footerView = null;
			listView = (PullToRefreshListView) listViews.get(currentIndex)
					.findViewById(R.id.list_view);
			listView.setOnRefreshListener(this);
			listView.setOnItemClickListener(this);


			listAdapter = new ShoppingUseListAdapter(this);
			listView.setAdapter(listAdapter);

			footerView = inflater.inflate(R.layout.footer_view, null);
			footerMoreBtn = null;
			footerMoreBtn = (Button) footerView
					.findViewById(R.id.footer_more_btn);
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

		// The launching intent must carry "title", "flag" and "bgcolor" extras; Color.parseColor
		// throws IllegalArgumentException on an unknown colour string.
		setContentView(R.layout.stu_leave_list);

        initTopView(this);
        initSearchView(this);
        
        top_title_txt.setText(getIntent().getExtras().getString("title"));
        top_imgbtnl.setVisibility(View.VISIBLE);
        
        Drawable drawable1 = getResources().getDrawable(R.mipmap.blue_search_btn);
        drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
        top_imgbtnl.setCompoundDrawables(drawable1, null, null, null);
        
        Drawable drawable2 = getResources().getDrawable(R.mipmap.blue_create_btn);
        drawable2.setBounds(0, 0, drawable2.getMinimumWidth(), drawable2.getMinimumHeight());
        top_imgbtnr.setCompoundDrawables(drawable2, null, null, null);
        top_imgbtnr.setVisibility(View.VISIBLE);
		
		listViews = new ArrayList<View>();
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);		

		flag = getIntent().getExtras().getString("flag");
		((LinearLayout) findViewById(R.id.activity_main_layout))
				.setBackgroundColor(Color.parseColor(getIntent().getExtras()
						.getString("bgcolor")));
		mSliderScrollView = (SliderScrollView) findViewById(R.id.school_slider_scrollview);
		mSchoolColumnWarp = (LinearLayout) findViewById(R.id.school_column_warp);
		mViewPager = (ViewPager) findViewById(R.id.main_content);
		mViewPager.setOnPageChangeListener(this);
		mViewPager.setBackgroundColor(Color.parseColor(getIntent().getExtras()
				.getString("bgcolor")));
		mViewPager.setOnPageChangeListener(this);

		// Tabs and pages exist only after init's config reply arrives, so no list can load before
		// that.
		init();
	}

	/**
	 * Maps type_id to type_name from the config reply; used to label rows and passed to the add
	 * and detail screens.
	 */
	private Map<String, String> typeMap = new HashMap<String, String>();
	/**
	 * Rows gathered across loaded pages; replaced on page 1 and cleared when refresh is set.
	 */
	private List<Map> list = new ArrayList<Map>();

	/**
	 * Opens the create screen with the current tab and role; request code 6 is shared with the
	 * detail screen.
	 */
	@Override
	public void imgbtnRight(View v){
		Intent intent = new Intent(this, ShoppingUseAddActivity.class);
		intent.putExtra("title", getIntent().getExtras().getString("title"));
		intent.putExtra("typeMap", (Serializable)typeMap);
		intent.putExtra("index", currentIndex);
		intent.putExtra("role", role);
		
		startActivityForResult(intent, 6);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	
	@Override
	public void imgbtnLeft(View v){
		showSearchView();
	}
	
	/**
	 * Reselects the tab index passed back in data, which also reloads page 1 of that tab.
	 */
	@Override
	public void needRefresh2(Intent data){
		currentIndex = data.getIntExtra("index", 0);
		selectItem(currentIndex);
	}
	
	/**
	 * Returns the position of the tab whose button is v, or 0 when no tab matches.
	 */
	public int getViewIndex(View v){
		int index = 0;
		for (int i = 0; i < mSchoolColumnWarp.getChildCount(); i++) {
			LinearLayout warp = (LinearLayout) mSchoolColumnWarp.getChildAt(i);
			if (warp.getChildAt(0) == v) {
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * The index must name an existing tab, otherwise selectedBtn stays null. Each call also reloads page
	 * 1 for that tab.
	 */
	public void selectItem(int index) {
		Button selectedBtn = null;
		currentIndex = index;
		for (int i = 0; i < mSchoolColumnWarp.getChildCount(); i++) {
			LinearLayout warp = (LinearLayout) mSchoolColumnWarp.getChildAt(i);
			Button b = (Button) warp.getChildAt(0);
			Button b2 = (Button) warp.getChildAt(1);

			b.setBackgroundDrawable(null);
			b.setTextColor(Color.GRAY);
			if (i == index) {
				selectedBtn = b;
				b2.setVisibility(View.VISIBLE);
			} else
				b2.setVisibility(View.GONE);
		}

		int[] location = new int[2];
		selectedBtn.getLocationInWindow(location);
		int left = location[0];
		selectedBtn.setBackgroundDrawable(null);
		selectedBtn.setTextColor(Color.BLACK);

		@SuppressWarnings("deprecation")
		int screen_w = getWindow().getWindowManager().getDefaultDisplay()
				.getWidth();
		// Centres the chosen tab: with a 1080 px screen, left 900 and width 200, distance is 540 -
		// 900 - 100 = -460, so the strip scrolls 460 px right.
		int distance = (screen_w / 2) - left - (selectedBtn.getWidth() / 2);
		mSliderScrollView.smoothScrollBy(-distance, 0);

		method = methodMap.get(currentIndex);

		// Managers get three tabs: index 0 sends "all", index 1 an empty filter, index 2 "mine";
		// everyone else always sends "mine".
		if(role){
			if(index == 0) types = types_all;
			else if(index == 1) types = "";
			else types = types_mine;
		}else types =  types_mine;

		onRefresh();
	}

	private boolean needUpdate() {
		return Networkstate.isNetworkAvailable(this);
	}

	@Override
	public void search(View v){
		onRefresh();
	}
	
	/**
	 * No menu items are handled, so this always returns false.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		item.getMenuInfo();
		switch (item.getItemId()) {

		default:
			return false;
		}
	}

	/**
	 * The tab's index is listViews.size() before its page is added, so button, indicator and page
	 * share the same position. Only the first tab starts with black text and a visible indicator.
	 */
	private void addTab(String text) {
		try {
			int index = listViews.size();
			LinearLayout warp = new LinearLayout(this);
			warp.setOrientation(LinearLayout.VERTICAL);

			Button btn = new Button(this);
			Button indicator = new Button(this);
			indicator.setHeight(5);
			indicator.setBackgroundColor(getResources().getColor(
					R.color.skyblue));

			if (index == 0) {
				btn.setBackgroundDrawable(null);
				btn.setTextColor(Color.BLACK);
			} else {
				btn.setBackgroundDrawable(null);
				btn.setTextColor(Color.GRAY);
				indicator.setVisibility(View.GONE);
			}

			btn.setText(text);
			btn.setTextSize(15);
			btn.setOnClickListener(new MyOnClickListener(index));
			warp.addView(btn);
			warp.addView(indicator);
			mSchoolColumnWarp.addView(warp);

			listViews.add(inflater.inflate(R.layout.leave_list, null));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fetches the base config first; on status 200 it fills typeMap, builds the tabs for the role,
	 * installs the pager adapter and selects tab 0, which starts the first list load.
	 */
	public void init() {
		if (needUpdate()) {
			UIHelper.showProgressDialog(this);
			Map<String, String> params = new HashMap<String, String>();
			params.put("servicecode", methodCode);
			params.put("method", "getBaseConfig");

			ApiClient.getGeneralJson(this, false, params, new ApiCallback() {
						@Override
						public void onSuccess(JSONModel jsonModel) {

						}

						@Override
						public void onSuccessToJson(JSONObject jsonobject) {
							try {
								Logger.d(jsonobject.toString());
								
								if ("200".equals(jsonobject.getString("statusCode"))) {
									
									JSONObject jsonObject = jsonobject.getJSONObject("msg"); 
									JSONArray typeArray = jsonObject.getJSONArray("typeMap");
									// Walks the array from the end, so when a type_id repeats, the
									// entry nearest the start of the array is written last and
									// wins.
									for(int ii = typeArray.length() - 1;ii >= 0;ii--){
										typeMap.put(typeArray.getJSONObject(ii).getString("type_id"), typeArray.getJSONObject(ii).getString("type_name"));
									}

									if("manager".equals(StringUtils.getString(jsonObject,"role"))){
										addTab("全校申请");
										addTab("待审核的申请");
										addTab("我的申请");
										role = true;
									}else{
										// A normal user gets a single tab, so the tab strip is
										// hidden.
										mSliderScrollView.setVisibility(View.GONE);
										addTab("我的申请");
									}

									mViewPager.setAdapter(new MyPagerAdapter(listViews));
									selectItem(0);
								}
							} catch (Exception e) {
								e.printStackTrace();
								UIHelper.toast(ShoppingUseListActivity.this,
										getResources().getString(R.string.data_error));
							} finally {
								UIHelper.closeProgressDialog();
							}
						}

						@Override
						public void onFail() {
							UIHelper.closeProgressDialog();
							UIHelper.toast(ShoppingUseListActivity.this,
									getResources().getString(R.string.service_error));
						}

					});
		} else {
			UIHelper.showTip(this, getResources().getString(R.string.neterror));
		}
	}
	
	/**
	 * Requests page pageIndex with the current search text and filter. Page 1 rebinds the list;
	 * each later page is added to list. The footer is shown again only when a full page arrives.
	 */
	private void loadData() {
		if (needUpdate()) {
			UIHelper.showProgressDialog(this);
			Map<String, String> params = new HashMap<String, String>();
			params.put("servicecode", methodCode);
			params.put("method", "getList");

			// Commas in the search text become spaces because args is comma-separated; text "a,b",
			// types "all", page 2 give "a b,-1,all,-1,2,10".
			args = search_value_edt.getText().toString().replace(",", " ") + ",-1,"+ types + ",-1," + pageIndex + "," + numperpage;
			params.put("args", args);
			com.orhanobut.logger.Logger.d(args);

			ApiClient.getGeneralJson(this, false, params, new ApiCallback() {
				@SuppressWarnings("unchecked")
				@Override
				public void onSuccess(JSONModel jsonModel) {

				}

				@Override
				public void onSuccessToJson(JSONObject jsonobject) {
					try {
						com.orhanobut.logger.Logger.json(jsonobject.toString());

						// A non-200 status undoes a load-more step and restores the footer label,
						// leaving the shown rows as they were.
						if (!"200".equals(jsonobject.getString("statusCode"))) {
							if (pageIndex > 1) {
								pageIndex--;
								footerMoreBtn.setText("点击加载更多");
							}
							return;
						}
						JSONArray jsonArray = jsonobject.getJSONArray("msg");
						// Page 1 starts a new row list and a new adapter, so rows from another tab
						// or search are not kept.
						if (pageIndex == 1) {
							list = new ArrayList<Map>();
							initListViews();

						}

						if (jsonArray.length() != 0) {

							List<Map<String, String>> listClasses = new ArrayList<Map<String, String>>();

							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObject = jsonArray
										.getJSONObject(i);
								Map<String, String> map = new HashMap<String, String>();
								map.put("id", StringUtils.getString(jsonObject, "oea_id"));
								
								map.put("user", StringUtils.getString(jsonObject, "apply_name"));
								map.put("typeName", StringUtils.getStringFromMap(typeMap, StringUtils.getString(jsonObject, "type_id")));
								map.put("name", StringUtils.getString(jsonObject, "child_type_name"));
								
								map.put("s1", StringUtils.getString(jsonObject, "type_child_s1"));
								map.put("user_name", StringUtils.getString(jsonObject, "leave_user_name"));
								
								map.put("num", StringUtils.getString(jsonObject, "borrow_num"));
								map.put("time",DateUtils.getMDHM(StringUtils.getString(jsonObject, "begin_time"))
												+ "  ~  "
												+ DateUtils.getMDHM(StringUtils.getString(jsonObject, "end_time")));
								
								// Status "1" colours the status label green and adds a return
								// label in state2, green when give_back is "1" and red otherwise;
								// status "2" is red; any other status stays black.
								String state = "<font color='black'>",stateStr = StringUtils.getString(jsonObject, "auditing_status");
								if("1".equals(stateStr)){
									if("1".equals(StringUtils.getString(jsonObject, "give_back"))){
										map.put("state2", ("<font color='#009600'>"+StringUtils.getString(jsonObject, "give_back_name")+"</font>"));
									}else{
										map.put("state2", ("<font color='red'>"+StringUtils.getString(jsonObject, "give_back_name")+"</font>"));
									}
									state = "<font color='#009600'>";
								} else if("2".equals(stateStr)){
									state = "<font color='red'>";
								}
								
								map.put("state",state + StringUtils.getString(jsonObject, "auditing_status_name") + "</font>");

								listClasses.add(map);
							}

							if (listClasses.size() > 0) {
								Logger.d(numperpage + "_____" + listClasses.size());
								// With numperpage 10, a reply of 10 rows keeps the footer for
								// another page; 7 rows hide it.
								if (StringUtils.StrToInt(numperpage) <= listClasses.size()) {
									Logger.d("可能还有更多哟");
									footerMoreBtn.setEnabled(true);
									footerMoreBtn.setText("点击加载更多");
									listView.showFooterView();
									// Removing before adding keeps the footer from being attached
									// twice after repeated full pages.
									listView.removeFooterView(footerView);
									listView.addFooterView(footerView);
								} else {
									Logger.d("没数据了");
									listView.hideFooterView();
								}
								
								if (refresh) {
									refresh = false;
									list.clear();
								}
								
								if (listClasses.size() > 0) {
									list.addAll(listClasses);
									listAdapter.setData(list);
								}
							} else {
								listAdapter.setData(list);

							}
						} else if (pageIndex > 1) {
							// No further rows: keep the shown rows and hide the footer.
							listView.hideFooterView();
						} else {
							// An empty first page clears the shown rows and hides the footer.
							UIHelper.showTip(
									ShoppingUseListActivity.this,
									getResources().getString(
											R.string.searcherror));
							dataList.clear();
							listAdapter.setData(dataList);
							listView.hideFooterView();

						}

					} catch (Exception e) {
						// On a parse error the page step is undone so the next load-more asks for
						// the same page again.
						log(e.toString());
						e.printStackTrace();
						if (pageIndex > 1) {
							pageIndex--;
							footerMoreBtn.setText("点击加载更多");
						}
					} finally {
						if (listView != null)
							listView.onRefreshComplete();
						UIHelper.closeProgressDialog();
					}
				}

				@Override
				public void onFail() {
					if (ShoppingUseListActivity.this != null) {
						if (pageIndex > 1) {
							pageIndex--;
							footerMoreBtn.setText("点击加载更多");
						}
						if (listView != null)
							listView.onRefreshComplete();
						UIHelper.closeProgressDialog();
						UIHelper.showTip(ShoppingUseListActivity.this,
								getResources().getString(
										R.string.service_error));
					}

				}
			});

		} else {
			UIHelper.showTip(this, getResources().getString(R.string.neterror));
			// Without a network no request is sent, and a pending load-more step is undone.
			if (pageIndex > 1) {
				pageIndex--;
				footerMoreBtn.setText("点击加载更多");
			}
		}

	}
	
	/**
	 * Formats a date as its month-day value followed by the weekday in brackets.
	 */
	private String dealDate(String date){
		return DateUtils.getMD(date) + "(" + DateUtils.getWeek(date) + ")";
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	/**
	 * Swiping to a page selects the matching tab, which reloads its first page.
	 */
	@Override
	public void onPageSelected(int position) {
		selectItem(position);
	}

	/**
	 * The record id is read from the tag of the row's txt1 view, so the adapter must set that tag
	 * or toString throws.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		Intent intent = new Intent(this, ShoppingUseInfoActivity.class);
		intent.putExtra("id", ((TextView)view.findViewById(R.id.txt1)).getTag().toString());
		intent.putExtra("index", currentIndex);
		intent.putExtra("title", getIntent().getStringExtra("title"));
		intent.putExtra("typeMap", (Serializable)typeMap);
		intent.putExtra("role", role);
		
		startActivityForResult(intent, 6);
		isShowProgressDialog = false;
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/**
	 * Resets to page 1 and marks the next successful reply to replace the shown rows; used by
	 * pull-to-refresh, search and tab changes.
	 */
	@Override
	public void onRefresh() {
		pageIndex = 1;
		refresh = true;
		loadData();
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.footer_more_btn:
			// Requests the next page; loadData steps pageIndex back if that request fails.
			pageIndex++;
			footerMoreBtn.setText("正在加载更多...");
			loadData();
			break;
		}
	}

	/**
	 * Moves the pager to its tab; a page change then reaches selectItem through onPageSelected.
	 */
	public class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		public void onClick(View v) {
			mViewPager.setCurrentItem(index, true);
		}
	}
}
