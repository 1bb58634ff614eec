/*
 * Shows a tabbed, paged list of classroom booking records fetched from the "0318" service. On
 * creation, init asks for the base config, and the returned role decides how many tabs addTab
 * builds: one ("getMyList") for any role, or two ("getMyList" and "getAllList") for "manager".
 * addTab fills listViews, the tab strip and methodMap in step. Selecting a tab, whether by tap,
 * swipe or the REFRESH_ROOM_LIST broadcast, sets method and currentIndex, then onRefresh resets to
 * page 1 and loadData fetches pages of numperpage rows, appending them to list for the adapter.
 * The footer button advances pageIndex, restorePage rolls it back after a failed later page, and
 * managers can open the audit screen for rows not marked finished.
 */
package com.elvifen.eduapp.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvifen.eduapp.BaseActivity;
import com.elvifen.eduapp.R;
import com.elvifen.eduapp.adapter.ClassRoomListAdapter;
import com.elvifen.eduapp.adapter.MyPagerAdapter;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class ClassRoomListActivity extends BaseActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener,
		PullToRefreshListView.OnRefreshListener, AdapterView.OnItemClickListener {

	public static final String TAG = "jw";

	private SliderScrollView mSliderScrollView; // 整个可左右滚动的Layout
	private LinearLayout mSchoolColumnWarp; // 类别的容器ScrollView中的LinearLayout
	private ViewPager mViewPager;
	public List<View> listViews;// Tab页面列表

	/**
	 * Sent as "servicecode" with every request, both the base config call and each list page.
	 */
	private String methodCode = "0318";
	/**
	 * Holds the list method of the selected tab; selectItem copies it from methodMap before any
	 * page is loaded.
	 */
	private String method = "";
	private String methodMy = "getMyList";
	private String methodAll = "getAllList";
	private int currentIndex = 0;// 默认显示第一页内容
	private Button footerMoreBtn;// 下一页按钮
	/**
	 * Starts at 1. onRefresh resets it to 1, a footer click raises it before the request, and
	 * restorePage lowers it again when that request fails.
	 */
	private int pageIndex = 1;// 列表的当前页
	private String numperpage = "10";
	private PullToRefreshListView listView;// 详细列表
	private View footerView;
	/**
	 * Set by onRefresh so the next response with rows clears list before appending; cleared as
	 * soon as that clearing happens.
	 */
	private boolean refresh = false;
	// 详细内容列表
	public List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
	private ClassRoomListAdapter listAdapter;
	/**
	 * Number of tabs about to be built. init sets it before calling addTab, which divides the
	 * screen width by it, so it must be above zero before the first addTab.
	 */
	int count = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stu_leave_list);
		initTopView(this);
		initSearchView(this);
		// 设置标题
		top_title_txt.setText(getIntent().getStringExtra("title"));
		Drawable drawable = getResources().getDrawable(
				R.mipmap.blue_create_btn);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		top_imgbtnr.setCompoundDrawables(drawable, null, null, null);

		top_imgbtnr.setVisibility(View.VISIBLE);
		top_sure_btn.setVisibility(View.GONE);

		listViews = new ArrayList<View>();
		inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		((LinearLayout) findViewById(R.id.activity_main_layout))
				.setBackgroundColor(Color.parseColor(getIntent()
						.getStringExtra("bgcolor")));

		mSliderScrollView = (SliderScrollView) findViewById(R.id.school_slider_scrollview);
		mSchoolColumnWarp = (LinearLayout) findViewById(R.id.school_column_warp);
		mViewPager = (ViewPager) findViewById(R.id.main_content);
		mViewPager.setOnPageChangeListener(this);
		mViewPager
				.setBackgroundColor(Color.parseColor(getIntent().getStringExtra(
						"bgcolor")));
		init();
		// Registered once per creation and unregistered in onDestroy; the submit screen sends this
		// action after a successful booking.
		intentFilterjl.addAction("REFRESH_ROOM_LIST");
		registerReceiver(broadcastReceiverjl, intentFilterjl);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(broadcastReceiverjl);
	}

	/**
	 * 新建申请按钮按下
	 */
	@Override
	public void imgbtnRight(View view) {
		// currentIndex is passed on as "index"; the submit screen echoes an "index" extra in its
		// REFRESH_ROOM_LIST broadcast, which this screen uses to reselect a tab.
		Intent intent = new Intent(this, ClassRoomAddActivity.class);
		intent.putExtra("title", getIntent().getStringExtra("title"));
		intent.putExtra("index", currentIndex);
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/** 获取View所在栏目的位置 */
	public int getViewIndex(View v) {
		// Falls back to 0 when v is not the first child of any tab container, which is the same
		// result as for the first tab.
		int index = 0;
		for (int i = 0; i < mSchoolColumnWarp.getChildCount(); i++) {
			View child = mSchoolColumnWarp.getChildAt(i);
			if (((LinearLayout) child).getChildAt(0) == v) {
				index = i;
				break;
			}

		}
		return index;
	}

	/**
	 * 选择当前Tab项被按下
	 * 
	 * @param index
	 */
	public void selectItem(int index) {
		// index must be a tab already added by addTab, since both the method lookup here and the
		// button found in the loop below depend on it.
		method = methodMap.get(index);
		currentIndex = index;
		Button newItem = null;
		for (int i = 0; i < mSchoolColumnWarp.getChildCount(); i++) {
			LinearLayout linearLayout = (LinearLayout) mSchoolColumnWarp
					.getChildAt(i);
			Button localButton = (Button) linearLayout.getChildAt(0);
			Button bgdbtn = (Button) linearLayout.getChildAt(1);
			// Every tab is first reset to gray with its underline hidden; only the matching one
			// then gets its underline back, and it is recoloured after the loop.
			localButton.setBackgroundDrawable(null);
			localButton.setTextColor(Color.GRAY);
			if (i == index) {
				newItem = localButton;
				bgdbtn.setVisibility(View.VISIBLE);
			} else {
				bgdbtn.setVisibility(View.GONE);
			}
		}
		int[] location = new int[2];
		newItem.getLocationInWindow(location); // 获取在当前窗口内的绝对坐标
		int x = location[0];// 当前Button在整个窗口中的横坐标
		newItem.setBackgroundDrawable(null);
		newItem.setTextColor(Color.parseColor("#2299EE"));

		// SliderScrollView滚动的值：屏幕宽度的1/2 - 当前Button的横坐标 -
		// 当前Button宽度的一半
		Display currDisplay = getWindow().getWindowManager().getDefaultDisplay();// 获取屏幕当前分辨率

		int halfDisplayWidth = currDisplay.getWidth() / 2;
		// Centres the chosen tab on screen. Example: a 1080-wide display gives a half width of
		// 540; a button at x=600 that is 200 wide gives 540-600-100 = -160, so smoothScrollBy(160)
		// moves the strip 160 pixels.
		int newScrollX = halfDisplayWidth - x - newItem.getWidth() / 2;
		mSliderScrollView.smoothScrollBy(-newScrollX, 0);

		// Every selection reloads the tab from page 1, replacing whatever rows were shown.
		onRefresh();
	}

	/**
	 * 是否需要更新列表
	 * 
	 * @return
	 */
	private boolean needUpdate() {
		// The only condition checked is network availability; every load path goes through this.
		if (Networkstate.isNetworkAvailable(this)) {
			return true;
		} else {
			return false;
		}
	}

	/** 搜索按钮按下 */
	@Override
	public void search(View view) {
		onRefresh();
	}

	/** 初始化头标 */
	@SuppressWarnings("deprecation")
	private void addTab(String methodName, String tabTitle) {
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);
		int screenWidth = outMetrics.widthPixels;
		try {
			// The tab number is the page count before this add, so tabs are numbered 0, 1 in call
			// order; the same number keys methodMap and the click listener.
			int tabIndex = listViews.size();
			LinearLayout leave_layout = new LinearLayout(this);
			leave_layout.setOrientation(LinearLayout.VERTICAL);
			LinearLayout.LayoutParams hor_params = new LinearLayout.LayoutParams(
					screenWidth / count, LinearLayout.LayoutParams.MATCH_PARENT);
			leave_layout.setLayoutParams(hor_params);
			Button localButton = new Button(this);
			Button line = new Button(this);
			LinearLayout.LayoutParams leave_params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, -21);
			localButton.setLayoutParams(leave_params);
			LinearLayout.LayoutParams bgd_params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 10);
			line.setLayoutParams(bgd_params);
			line.setHeight(10);
			line.setBackgroundColor(Color.parseColor("#2299EE"));
			// The first tab starts highlighted with its underline shown, and later tabs start gray
			// with it hidden, matching what selectItem later applies.
			if (tabIndex == 0) {
				localButton.setBackgroundDrawable(null);
				localButton.setTextColor(Color.parseColor("#2299EE"));
			} else {
				localButton.setBackgroundDrawable(null);
				localButton.setTextColor(Color.GRAY);
				line.setVisibility(View.GONE);
			}
			localButton.setText(tabTitle);
			localButton.setTextSize(15);

			localButton.setOnClickListener(new MyOnClickListener(tabIndex));
			leave_layout.addView(localButton);
			leave_layout.addView(line);
			mSchoolColumnWarp.addView(leave_layout);

			// Each tab gets its own inflated list page; these pages are later handed to
			// MyPagerAdapter in the same order.
			View view = inflater.inflate(R.layout.leave_list, null);
			listViews.add(view);
			methodMap.put(tabIndex, methodName);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private IntentFilter intentFilterjl = new IntentFilter();
	private BroadcastReceiver broadcastReceiverjl = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			// Reselects the tab named by the broadcast's "index" extra, which is 0 when the extra
			// is absent; selectItem then reloads that tab's first page.
			if (intent.getAction().equals("REFRESH_ROOM_LIST")) {
				isShowProgressDialog = false;
				currentIndex = intent.getIntExtra("index", 0);
				selectItem(currentIndex);
			}
		}
	};

	/**
	 * Binds listView to the page of the current tab, gives it a fresh adapter and a fresh footer.
	 * loadData calls it only when page 1 comes back with rows, so switching tabs rebuilds these.
	 */
	private void initListViews() {
		try {
			listView = null;
			footerView = null;
			listView = (PullToRefreshListView) listViews.get(currentIndex)
					.findViewById(R.id.list_view);
			listView.setOnRefreshListener(this);
			listView.setOnItemClickListener(this);
			listAdapter = new ClassRoomListAdapter(this);
			listView.setAdapter(listAdapter);
			// The footer is only inflated here; loadData attaches it when a full page arrives.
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

	/** 头标点击监听 */
	public class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			// Moving the pager fires onPageSelected when index differs from the shown page, so a
			// tap follows the same selectItem path as a swipe.
			mViewPager.setCurrentItem(index, true);
		}
	}

	/** 获取用户的基本配置 **/
	public void init() {
		// Without network only a tip is shown, and no tabs are built.
		if (needUpdate()) {
			UIHelper.showProgressDialog(this);
			Map<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put("servicecode", methodCode);
			paramsMap.put("method", "getBaseConfig");
			ApiClient.getGeneralJson(ClassRoomListActivity.this,
					false, paramsMap, new ApiCallback() {

						@Override
						public void onSuccessToJson(JSONObject jsonobject) {
							try {
								try {
									Logger.d(jsonobject.toString());
									if ("200".equals(jsonobject
											.getString("statusCode"))) {
										JSONObject obj = jsonobject
												.getJSONObject("msg");
										role = StringUtils.getString(obj,
												"role");

										// Tabs must be counted before any addTab runs, because the
										// tab widths depend on the count: 1 for any role, 2 for
										// "manager".
										count++;
										if ("manager".equals(role)) {
											count++;
										}
										addTab(methodMy, "我的申请记录");
										if ("manager".equals(role)) {
											addTab(methodAll, "所有教师的申请记录");
										}
										// The adapter is set only after all tabs exist, so the
										// pager sees every page.
										mViewPager.setAdapter(new MyPagerAdapter(
												listViews));
										// With the "all" extra the second tab is selected and the
										// pager is moved to it; without it, the first tab is
										// selected.
										if (getIntent().getBooleanExtra(
												"all", false)) {
											selectItem(1);
											mViewPager
													.setCurrentItem(1);
										} else {
											selectItem(0);
										}
									} else {
										// A non-200 status leaves no tab selected and starts no
										// list load, so the dialog is closed here.
										UIHelper.closeProgressDialog();
										UIHelper.toast(
												ClassRoomListActivity.this,
												"数据初始化失败");
									}
								} catch (Exception e) {
									e.printStackTrace();
									UIHelper.closeProgressDialog();
									UIHelper.toast(
											ClassRoomListActivity.this,
											getResources()
													.getString(
															R.string.data_error));
								}
							} catch (Throwable e) {
								throw e;
							}
						}

						@Override
						public void onSuccess(JSONModel jsonmodel) {
						}

						@Override
						public void onFail() {// 服务器错误
							UIHelper.closeProgressDialog();
							UIHelper.toast(
									ClassRoomListActivity.this,
									getResources().getString(
											R.string.service_error));
						}
					});
		} else {
			UIHelper.showTip(this, getResources().getString(R.string.neterror));
		}
	}

	/** 当前显示的列表数据 */
	private List<Map> list = new ArrayList<Map>();

	private void loadData() {
		if (needUpdate()) {
			UIHelper.showProgressDialog(this);
			Map<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put("servicecode", methodCode);
			paramsMap.put("method", method);
			// Sends page number and page size joined by a comma, e.g. "2,10" for the second page
			// of ten.
			paramsMap.put("args", pageIndex + "," + numperpage);
			ApiClient.getGeneralJson(ClassRoomListActivity.this,
					false, paramsMap, new ApiCallback() {

						@Override
						public void onSuccessToJson(JSONObject jsonobject) {
							try {
								if (!("200".equals(jsonobject
										.getString("statusCode")))) {
									// A non-200 status undoes a footer page advance; the finally
									// block still ends the refresh and closes the dialog.
									restorePage();
									return;
								}
								JSONArray array = jsonobject
										.getJSONArray("msg");
								if (array.length() != 0) {
									// A first page with rows starts a new list and rebuilds the
									// list view and adapter for the current tab.
									if (pageIndex == 1) {
										list = new ArrayList<Map>();
										initListViews();
									}
									List<Map<String, String>> listClasses = new ArrayList<Map<String, String>>();
									// 每1次执行JSONArray的一个元素
									for (int i = 0; i < array.length(); i++) {
										JSONObject obj = array
												.getJSONObject(i);
										Map<String, String> map = new HashMap<String, String>();
										map.put("id", StringUtils.getString(
												obj, "id"));
										map.put("name", StringUtils
												.getString(obj, "room_name"));
										// Tabs other than the first show the applicant name from
										// the server; the first tab shows the stored "NAME" from
										// base_sharedPreferences instead.
										if (currentIndex != 0) {
											map.put("userName",
													"申请人："
															+ StringUtils
																	.getString(
																			obj,
																			"user_name"));
										}
										if (currentIndex == 0) {
											map.put("userName",
													"申请人:"
															+ base_sharedPreferences
																	.getString(
																			"NAME",
																			""));
										}
										map.put("content",
												"上课内容："
														+ StringUtils
																.getString(
																		obj,
																		"descrip"));
										String stateCode = StringUtils
												.getString(obj, "status");
										map.put("state", stateCode);
										// The time string is built as use_date, then two spaces,
										// then time_name, three spaces and time_descrip, with the
										// last two inside square brackets.
										map.put("time",
												StringUtils
														.getString(obj,
																"use_date")
														+ "  ["
														+ StringUtils
																.getString(
																		obj,
																		"time_name")
														+ "   "
														+ StringUtils
																.getString(
																		obj,
																		"time_descrip")
														+ "]");
										listClasses.add(map);
									}
									if (listClasses.size() > 0) {

										Logger.d(numperpage + "_____"
												+ listClasses.size());
										// A full page means more rows may follow. Example: with
										// numperpage "10", 10 rows attach the footer, removing it
										// first so it is not added twice, while 7 rows hide it.
										if (StringUtils
												.StrToInt(numperpage) <= listClasses
												.size()) {
											Logger.d("可能还有更多哟");
											footerMoreBtn.setEnabled(true);
											footerMoreBtn.setText("点击加载更多");
											listView.showFooterView();
											listView.removeFooterView(footerView);
											listView.addFooterView(footerView);
										} else {
											Logger.d("没数据了");
											listView.hideFooterView();
										}
										// This clear runs after the page 1 branch above has
										// already started a new list, and the flag is reset so
										// later pages append.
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
								} else {
									// An empty first page clears the shown list; an empty later
									// page keeps the rows already shown.
									UIHelper.showTip(
											ClassRoomListActivity.this,
											getResources().getString(
													R.string.searcherror));
									dataList.clear();
									if (listAdapter != null && pageIndex == 1) {
										listAdapter.setData(dataList);
									}
									// The footer is hidden after an empty page, whichever page it
									// was.
									listView.hideFooterView();
								}
							} catch (Exception e) {
								log(e.toString());
								e.printStackTrace();
								restorePage();
							} finally {
								// Runs for every response outcome, including the early return on a
								// non-200 status, so the pull-to-refresh indicator and dialog
								// always end.
								if (listView != null) {
									listView.onRefreshComplete();
								}
								UIHelper.closeProgressDialog();
							}
						}

						@Override
						public void onSuccess(JSONModel jsonmodel) {
						}

						@Override
						public void onFail() {// 服务器错误
							if (ClassRoomListActivity.this != null) {
								restorePage();
								if (listView != null) {
									listView.onRefreshComplete();
								}
								UIHelper.closeProgressDialog();
								UIHelper.showTip(
										ClassRoomListActivity.this,
										getResources().getString(
												R.string.service_error));
							}
						}
					});
		} else {
			// With no network no dialog is shown, and a pending footer page advance is undone.
			UIHelper.showTip(this, getResources().getString(R.string.neterror));
			restorePage();
		}
	}

	/** 加载更多失败时回到上一页 */
	private void restorePage() {
		// pageIndex only passes 1 after a footer click, so footerMoreBtn is already set whenever
		// this branch runs; page 1 is never lowered.
		if (pageIndex > 1) {
			pageIndex--;
			footerMoreBtn.setText("点击加载更多");
		}
	}

	private String dealDate(String date) {
		// Formats the date as month-day from DateUtils.getMD followed by the weekday in
		// parentheses.
		return DateUtils.getMD(date) + "(" + DateUtils.getWeek(date) + ")";

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Both swipes and tab taps arrive here, so both select the tab and reload its first page.
		selectItem(position);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			// Only the "manager" role may audit. Rows whose status text in txt3 reads "完成" are
			// skipped, and the record id is read from the tag on txt1.
			if (!"manager".equals(role)) {
				return;
			}
			String state = ((TextView) view.findViewById(R.id.txt3)).getText()
					.toString();
			if ("完成".equals(state)) {
				return;
			}
			Intent intent = new Intent(this, ClassRoomAuditActivity.class);
			intent.putExtra("id", ((TextView) view.findViewById(R.id.txt1))
					.getTag().toString());
			intent.putExtra("index", currentIndex);
			startActivityForResult(intent, 6);
			isShowProgressDialog = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private String role = "";

	@Override
	public void onRefresh() {
		Logger.d("onRefresh");
		// Shared by the pull gesture, the search button and selectItem: each starts again at page
		// 1 and marks the shown list for replacement.
		pageIndex = 1;
		refresh = true;
		loadData();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.footer_more_btn) {
			// The page number is raised before the request is sent; restorePage undoes this if the
			// load fails.
			pageIndex++;
			footerMoreBtn.setText("正在加载更多...");
			loadData();
		}
	}

	/**
	 * Maps each tab index to the list method that tab loads; it is filled by addTab and read by
	 * selectItem.
	 */
	private Map<Integer, String> methodMap = new HashMap<Integer, String>();
	private LayoutInflater inflater = null;
}
