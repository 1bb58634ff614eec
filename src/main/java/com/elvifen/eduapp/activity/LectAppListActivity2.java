/*
 * Shows a three-tab pager of lesson lists built the same way as LectAppListActivity: addTab adds a
 * strip column, a list page and a method name at the same index, and selectItem rebinds the shared
 * list view, highlights the label, centres it and refreshes. All three tabs call one server method
 * and differ only in the tab code put into args, which runs in reverse order to the tab index, and
 * tab 2 rows use a different item layout. Opened details are tagged with "biaoji" set to "2", and
 * there is no create button.
 */
package com.elvifen.eduapp.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.elvifen.eduapp.BaseActivity;
import com.elvifen.eduapp.R;
import com.elvifen.eduapp.adapter.LectAppListAdapter2;
import com.elvifen.eduapp.adapter.MyPagerAdapter;
import com.elvifen.eduapp.config.HttpUtilsFinal;
import com.elvifen.eduapp.config.RequestParamsFinal;
import com.elvifen.eduapp.config.Urls;
import com.elvifen.eduapp.ui.SliderScrollView;
import com.elvifen.eduapp.ui.listview.RefreshListView;
import com.elvifen.eduapp.utils.AndroidUtil;
import com.elvifen.eduapp.utils.StringUtils;
import com.elvifen.eduapp.utils.SystemUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LectAppListActivity2 extends BaseActivity implements ViewPager.OnPageChangeListener  {
	private Activity activity = this;
	private Map<String, Object> initMap = null;
	private SliderScrollView mSliderScrollView;
	private LinearLayout mSchoolColumnWarp;
	private ViewPager mViewPager;
	public List<View> listViews;

	private IntentFilter intentFilterjl;
	private BroadcastReceiver broadcastReceiverjl;
	/**
	 * Holds the current tab's code with a trailing comma; initListView sets it before any load
	 * reads it.
	 */
	private String args = "-1,";
	/**
	 * Server method names, one per tab, in the same order as listViews.
	 */
	private List<String> methodNames = null;
	/**
	 * Selected tab index; loadListData uses it to pick from methodNames.
	 */
	private int currentIndex = 0;
	private LayoutInflater inflater = null;

	/**
	 * Receiver and filter are ready before onCreate registers them; on the refresh action the
	 * receiver returns to the first tab and reloads it.
	 */
	public LectAppListActivity2() {
		methodNames = new ArrayList<String>();
		intentFilterjl  = new IntentFilter();
		broadcastReceiverjl  = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) { 
				if (intent.getAction().equals("com.elvifen.eduapp.REFRESH_HOME")) {
					selectItem(0);
				}
			}
		};
	}

	@SuppressWarnings("unchecked")
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.stu_leave_list);
		super.onCreate(savedInstanceState);
		initTopView(activity);
		initSearchView(activity);
		top_title_txt.setText(getIntent().getStringExtra("title"));
		mSliderScrollView = (SliderScrollView)findViewById(R.id.school_slider_scrollview);
		mSchoolColumnWarp = (LinearLayout)findViewById(R.id.school_column_warp);
		mViewPager = (ViewPager)findViewById(R.id.main_content);
		mViewPager.setOnPageChangeListener(this);
		listViews = new ArrayList<View>();
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The three tabs share one method name, so the args code set in initListView is what
		// selects each list.
		addTab("公开课列表", "getGkLessonList");
		addTab("我的评课", "getGkLessonList");
		addTab("我被评课", "getGkLessonList");
		// Set only after all three pages exist in listViews.
		mViewPager.setAdapter(new MyPagerAdapter(listViews));
		// selectItem(0) calls initListView(0) again, then highlights tab 0 and refreshes.
		initListView(0);
		selectItem(0);
		intentFilterjl.addAction(""); 
		activity.registerReceiver(broadcastReceiverjl, intentFilterjl);
	}

	/**
	 * Points the inherited listview_refresh and baseAdapter at page i over the shared dataList and
	 * sets the tab code: index 0 gives "3,", 1 gives "2,", 2 gives "1,".
	 */
	public void initListView(int i) {
		listview_refresh = (RefreshListView) listViews.get(i).findViewById(R.id.list_view);
		listview_refresh.setDividerHeight(0);
		if (0 == i) { 
			baseAdapter = new LectAppListAdapter2(LectAppListActivity2.this, dataList,	R.layout.lectapp_item3);
			args = "3,";
		} else if (1 == i) {
			baseAdapter = new LectAppListAdapter2(LectAppListActivity2.this, dataList,	R.layout.lectapp_item3);
			args = "2,";
		} else if (2 == i) {
			// Only the third tab uses the lectapp_item2 row layout.
			baseAdapter = new LectAppListAdapter2(LectAppListActivity2.this, dataList,	R.layout.lectapp_item2);
			args = "1,";
		}
		listview_refresh.setAdapter(baseAdapter);
		listview_refresh.setPullLoadEnable(false);
		listview_refresh.setPullRefreshEnable(true);
		listview_refresh.setXListViewListener(this);
		listview_refresh.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the header row, hence the minus one when reading dataList.
				Map<String, Object> map = dataList.get(position - 1);
				Intent intent = new Intent(LectAppListActivity2.this, LectInfoActivity.class);
				// Detail URL is the base URL with the row's "id" appended as lessonId.
				intent.putExtra("URL", Urls.getHospitalurl(LectAppListActivity2.this) + "/Mobile/lesson_detail.jsp?lessonId=" + StringUtils.getStringFromMap(map, "id"));
				intent.putExtra("reply_flg", "1");
				intent.putExtra("flag", getIntent().getStringExtra("flag"));
				intent.putExtra("newsid", StringUtils.getStringFromMap(map, "id"));
				intent.putExtra("unread", "0");
				intent.putExtra("childbz", "特殊处理");
				intent.putExtra("biaoji","2"); 
				startActivity(intent);
			}
		});
		listview_refresh.setSelector(R.drawable.bg_selector_transparent_gray);
		// Clears the rows shown until the refresh in selectItem reloads them.
		baseAdapter.setData(new ArrayList<Map<String, Object>>());
	}


	public void needRefresh() {
		onRefresh();
	}

	public void loadListData() {
		try {
			// Offline, the user sees a message and no request is made.
			if (!SystemUtils.isNetworkAvailable(activity)) {
				AndroidUtil.showMessage(activity, getString(R.string.neterror));
			}else {
				HttpUtilsFinal<String> http = new HttpUtilsFinal<String>(getString(R.string.loading), activity) {
					int size1 = 0;
					@Override
					protected void onStartRequest() {
					}

					 
					@Override
					protected void onSuccessRequest(ResponseInfo<String> responseInfo) {
						// Size before parsing, compared afterwards to detect appended rows.
						size1 = dataList.size();
						dealListResult(responseInfo.result);
						int size2 = dataList.size();
						Logger.d(size1+"----"+size2);
						// On growth the list scrolls near the previous end, e.g. 10 to 20 rows
						// selects row 6.
						if(size2>size1){
							listview_refresh.setSelection(size1-4);
						}
					}

					@Override
					protected void onFailRequest(HttpException error, String msg) {
						stopRefresh();
					}
				};
				RequestParamsFinal params = new RequestParamsFinal(activity);
				params.addQueryStringParameter(SERVICE_CODE, "24");
				params.addQueryStringParameter(METHOD, methodNames.get(currentIndex));
				// Args carry a base_sharedPreferences value (default "-1"), the tab code, pageNo
				// and pageNum, comma-separated.
				params.addQueryStringParameter(ARGS,base_sharedPreferences.getString("", "-1") + "," + args + pageNo + "," + pageNum);
				http.doPost(this, params);
			}
		}  catch (Exception e) {
			// A failure while preparing or posting only ends the refresh animation.
			stopRefresh();
		}
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Reached from both swipes and MyOnClickListener taps.
		selectItem(position);
	}

	public void selectItem(int position) {
		// Rebinding comes before currentIndex and the final onRefresh, so the reload uses this
		// tab's method and code.
		initListView(position);  
		currentIndex = position;
		listview_refresh.setAdapter(baseAdapter); 
		Button selectedButton = null;
		// The label is child 0 and the indicator bar child 1 of each column. position must be a
		// valid tab index, or selectedButton stays null.
		for (int i = 0; i < mSchoolColumnWarp.getChildCount(); i++) {
			LinearLayout layout = (LinearLayout) mSchoolColumnWarp.getChildAt(i);
			Button button = (Button) layout.getChildAt(0);
			Button bcbtn = (Button) layout.getChildAt(1);
			button.setBackgroundDrawable(null);
			button.setTextColor(Color.BLACK);
			if (i == position) {
				selectedButton = button;
				bcbtn.setVisibility(View.VISIBLE);
			} else {
				bcbtn.setVisibility(View.GONE);
			}
		}
		int[] location = new int[2]; 
		selectedButton.getLocationInWindow(location);
		int x = location[0];
		selectedButton.setBackgroundDrawable(null);
		selectedButton.setTextColor(Color.parseColor("#2299ee"));
		int halfWindowWidth = getWindow().getWindowManager().getDefaultDisplay().getWidth() / 2;
		// Offset that centres the chosen label: with a 720-pixel window, half is 360; a 240-wide
		// label at x 480 gives 360 - 480 - 120 = -240, so the strip scrolls 240 to the right.
		int jlwith = halfWindowWidth - x - (selectedButton.getWidth() / 2);
		mSliderScrollView.smoothScrollBy(-jlwith, 0);
		onRefresh();
	}

	private void addTab(String title, String actionName) {
		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);
		int width = outMetrics.widthPixels;
		try {
			// Index of the tab being added, taken before the page is appended so it equals its
			// pager position.
			int number = listViews.size();
			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);
			// Three columns, each a third of the screen width.
			layout.setLayoutParams(new LinearLayout.LayoutParams(width/3, LinearLayout.LayoutParams.MATCH_PARENT));
			Button button = new Button(this);
			Button btn = new Button(this);
			LinearLayout.LayoutParams bcblayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,-21);
			button.setLayoutParams(bcblayout);
			btn.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 10));
			btn.setHeight(10);
			btn.setBackgroundColor(Color.parseColor("#2299ee"));
			// The first tab begins highlighted with its bar shown; later tabs hide the bar until
			// selected.
			if (number == 0) {
				button.setBackgroundDrawable(null);
				button.setTextColor(Color.parseColor("#2299ee"));
			} else {
				button.setBackgroundDrawable(null);
				button.setTextColor(Color.BLACK);
				btn.setVisibility(View.GONE);
			}
			button.setText(title);
			button.setTextSize(16);
			button.setOnClickListener(new MyOnClickListener(number));
			layout.addView(button);
			layout.addView(btn);
			mSchoolColumnWarp.addView(layout);
			// Appending the page and method name together keeps their indexes in step with the
			// columns.
			listViews.add(inflater.inflate(R.layout.list_refresh, null));
			methodNames.add(actionName);
		} catch (Exception e) { 
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Just switches the pager page with animation; selection effects come from onPageSelected.
	 */
	public class MyOnClickListener implements View.OnClickListener {
		private int index = 0;
		public MyOnClickListener(int i) {
			index = i;
		}
		@Override
		public void onClick(View v) { 
			mViewPager.setCurrentItem(index, true);
		} 
	}


	@Override
	public void search(View view) {
		// Restarts paging at 1 and loads immediately.
		pageNo = 1;
		loadListData();
	}

	@Override
	protected void onDestroy() {
		// Balances the registerReceiver call in onCreate.
		activity.unregisterReceiver(broadcastReceiverjl);
		super.onDestroy();
	}
}
