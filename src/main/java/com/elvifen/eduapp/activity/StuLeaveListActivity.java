/*
 * Shows leave requests and leave notices in a strip of tabs, each backed by its own list page in a
 * ViewPager. On creation, a base-config request fills the leave-type labels and decides which tabs
 * the teacher, student or parent gets; parents need a second request for their children. Every tab
 * change goes through selectItem, which stores the tab's server method and reloads page 1 through
 * onRefresh and loadData. The footer button pages forward by raising pageIndex, and
 * restoreLoadMore lowers it again on failure. currentIndex, method, pageIndex, refresh and list
 * are shared by these steps and read inside the async callbacks.
 */
package com.elvifen.eduapp.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvifen.eduapp.BaseActivity;
import com.elvifen.eduapp.R;
import com.elvifen.eduapp.adapter.MyPagerAdapter;
import com.elvifen.eduapp.adapter.StuLeaveListAdapter;
import com.elvifen.eduapp.adapter.StuLeaveNoticeAdapter;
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own listener for pager page changes, footer clicks, pull-to-refresh and list
 * item clicks.
 */
@SuppressLint("NewApi")
public class StuLeaveListActivity extends BaseActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener,
		PullToRefreshListView.OnRefreshListener, AdapterView.OnItemClickListener {

	/**
	 * Log tag used by getChilds.
	 */
	public static final String TAG = "jw";

	/**
	 * Inflated again each time initListViews runs; loadData attaches it only after a full page.
	 */
	private View footerView;
	private Button footerMoreBtn;

	private ViewPager mViewPager;
	private StuLeaveListAdapter listAdapter;
	/**
	 * Only one of the two adapters is bound at a time, chosen by whether the current method is the
	 * notice method.
	 */
	private StuLeaveNoticeAdapter noticeAdapter;

	private PullToRefreshListView listView;

	private SliderScrollView mSliderScrollView;
	private LinearLayout mSchoolColumnWarp;
	/**
	 * One inflated page per tab; an entry's position is also its tab index and its key in
	 * methodMap.
	 */
	public List<View> listViews;
	private String flag = "";
	/**
	 * Service code sent with every request here except the children lookup in getChilds.
	 */
	private String methodCode = "0349";
	/**
	 * Server method of the selected tab, set by selectItem; loadData and its callback branch on
	 * it.
	 */
	private String method = "";
	/**
	 * Becomes "1" when the config allows auditing for a non-manager; onItemClick forwards it to
	 * teachers' detail screens.
	 */
	private String canAudit = "0";
	/**
	 * Tag of the selected tab's button: a child's user_id for parent tabs, otherwise "-1".
	 */
	private String parentChildID = "";

	private String methodStu = "getStudentList";// 查请假申请
	private String methodMyStu = "getTeacherList"; // 班主任查请假申请
	private String methodNotice = "getNoticeList"; // 查请假通知
	private String methodAudit = "getAuditList";// 审查人查请假申请
	private String methodAll = "getAll";// 管理员查找全部请假申请
	private int currentIndex = 0;

	/**
	 * 1-based page number: onRefresh resets it, the footer raises it, restoreLoadMore lowers it.
	 */
	private int pageIndex = 1;
	/**
	 * Page size as a string; a page that returns at least this many rows keeps the load-more
	 * footer.
	 */
	private String numperpage = "10";
	/**
	 * Comma-separated request arguments rebuilt by each loadData call.
	 */
	private String args = "";
	private String myClassIds = "";

	/**
	 * Set by onRefresh so the next page that returns rows clears list before adding them.
	 */
	private boolean refresh = false;

	/**
	 * Only ever cleared and handed to an adapter to blank the list when page 1 is empty.
	 */
	public List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
	/**
	 * Tab total, used as the divisor for tab width in addTab, so it must be final before the first
	 * addTab call.
	 */
	private int count = 0;
	private Map<Integer, String> methodMap = new HashMap<Integer, String>();
	private LayoutInflater inflater = null;
	/**
	 * Maps leave-type code to display label from the base config; used for row reasons and passed
	 * to the detail screen.
	 */
	private Map<String, String> typeMap = new HashMap<String, String>();
	/**
	 * Rows gathered for the current tab across pages; replaced on page 1 and grown on later pages.
	 */
	private List<Map> list = new ArrayList<Map>();

	@Override
	protected void onDestroy() {
		super.onDestroy();
	};


	/**
	 * Binds listView to the current tab's page. The footer is first removed from the previous list
	 * so it is never attached twice. A new adapter is then created, so rows from another tab do
	 * not carry over. The new footer is inflated but not attached. Called by loadData for page 1
	 * when rows arrive.
	 */
	private void initListViews() {
		try {
			if (listView != null && footerView != null) {
				listView.removeFooterView(footerView);
			}
			listView = null;
			footerView = null;
			// The page must have been inflated by addTab, so currentIndex has to name an existing
			// tab.
			listView = (PullToRefreshListView) listViews.get(currentIndex)
					.findViewById(R.id.list_view);
			listView.setOnRefreshListener(this);
			listView.setOnItemClickListener(this);
			if (methodNotice.equals(method)) {
				noticeAdapter = new StuLeaveNoticeAdapter(this);
				listView.setAdapter(noticeAdapter);
			} else {
				listAdapter = new StuLeaveListAdapter(this);
				listView.setAdapter(listAdapter);
			}
			// Attached later by loadData, and only when a full page suggests more rows exist.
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

	/**
	 * Needs the "title", "flag" and "bgcolor" extras; Color.parseColor throws
	 * IllegalArgumentException if "bgcolor" is not a valid color string.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stu_leave_list);
		initTopView(this);
		initSearchView(this);
		// The read-all button stays hidden until selectItem lands on the notice tab.
		top_sure_btn.setText("全部已读");
		top_title_txt.setText(this.getIntent().getExtras().getString("title"));
		top_imgbtnl.setVisibility(View.VISIBLE);
		// setBounds is required because setCompoundDrawables draws with the drawable's own bounds,
		// and unset bounds would draw nothing.
		Drawable top_img = getResources().getDrawable(R.mipmap.blue_search_btn);
		top_img.setBounds(0, 0, top_img.getMinimumWidth(),
				top_img.getMinimumHeight());
		top_imgbtnl.setCompoundDrawables(top_img, null, null, null);
		top_img = getResources().getDrawable(R.mipmap.blue_create_btn);
		top_img.setBounds(0, 0, top_img.getMinimumWidth(),
				top_img.getMinimumHeight());
		top_imgbtnr.setCompoundDrawables(top_img, null, null, null);
		top_imgbtnr.setVisibility(View.VISIBLE);
		top_sure_btn.setVisibility(View.GONE);
		listViews = new ArrayList<View>();
		// The inflater must be ready before init, because addTab and initListViews inflate with
		// it.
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
		// Starts the async config load that builds the tabs; the pager has no adapter until it
		// returns.
		init();
	}

	@Override
	public void imgbtnRight(View v) {
		Intent intent = new Intent(this, StuLeaveAddActivity.class);
		intent.putExtra("title", this.getIntent().getExtras()
				.getString("title"));
		intent.putExtra("index", currentIndex);
		if (isParent) {
			intent.putExtra("uid", parentChildID);
		}
		startActivityForResult(intent, 6);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	@Override
	public void imgbtnLeft(View v) {
		showSearchView();
	}

	@Override
	public void needRefresh2(Intent data) {
		currentIndex = data.getIntExtra("index", 0);
		selectItem(currentIndex);
	}

	@Override
	public void sure(View v) {
		if (needUpdate()) {
			UIHelper.showProgressDialog(this);
			Map<String, String> param = new HashMap<String, String>();
			param.put("servicecode", methodCode);
			param.put("method", "signAllRead");
			ApiClient.getGeneralJson(StuLeaveListActivity.this, false, param,
					new ApiCallback() {

						@Override
						public void onSuccessToJson(JSONObject jsonobject) {
							try {
								log(jsonobject.toString());
								if ("200".equals(jsonobject
										.getString("statusCode"))) {
									selectItem(currentIndex);
								}
							} catch (Exception e) {
								e.printStackTrace();
								UIHelper.toast(
										StuLeaveListActivity.this,
										getResources().getString(
												R.string.data_error));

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
							UIHelper.toast(
									StuLeaveListActivity.this,
									getResources().getString(
											R.string.service_error));
						}

					});

		} else {
			UIHelper.showTip(this, getResources().getString(R.string.neterror));
		}
	}

	/**
	 * Finds the column whose first child is the given view. An unmatched view gives 0, the same as
	 * the first tab.
	 */
	public int getViewIndex(View view) {
		for (int i = 0; i < mSchoolColumnWarp.getChildCount(); i++) {
			View localView = mSchoolColumnWarp.getChildAt(i);
			if (((LinearLayout) localView).getChildAt(0) == view) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * Handles every tab change. It greys all tab buttons, shows the underline bar only under
	 * index, takes that button's tag as parentChildID, and scrolls the strip to center the button.
	 * It then stores the tab's method, sets the top buttons for it, and reloads page 1. index must
	 * name an existing tab.
	 */
	public void selectItem(int index) {
		currentIndex = index;
		Button selectBtn = null;
		for (int i = 0; i < mSchoolColumnWarp.getChildCount(); i++) {
			LinearLayout l = (LinearLayout) mSchoolColumnWarp.getChildAt(i);
			Button localView = (Button) l.getChildAt(0);
			Button btn = (Button) l.getChildAt(1);
			localView.setBackgroundDrawable(null);
			localView.setTextColor(Color.GRAY);
			if (i == index) {
				selectBtn = localView;
				parentChildID = localView.getTag().toString();
				btn.setVisibility(View.VISIBLE);
			} else {
				btn.setVisibility(View.GONE);
			}
		}
		int[] location = new int[2];
		// x is the button's left edge in window coordinates, which the centering below works from.
		selectBtn.getLocationInWindow(location);
		int x = location[0];
		selectBtn.setBackgroundDrawable(null);
		selectBtn.setTextColor(Color.parseColor("#2299ee"));

		int halfScreenWidth = StuLeaveListActivity.this.getWindow()
				.getWindowManager().getDefaultDisplay().getWidth() / 2;
		// This is the scroll needed to center the button on screen. With a 1080 px screen (halfScreenWidth =
		// 540), a button at x = 700 that is 200 px wide gives 540 - 700 - 100 = -260. The strip
		// scrolls by 260, so the button's center moves from 800 to 540.
		int distance = halfScreenWidth - x - selectBtn.getWidth() / 2;

		mSliderScrollView.smoothScrollBy(-distance, 0);

		// methodMap was filled by addTab with the same index used for the tab buttons.
		method = methodMap.get(currentIndex);
		// The notice tab hides the search and create buttons and shows only read-all.
		if (method.equals(methodNotice)) {
			top_imgbtnr.setVisibility(View.GONE);
			top_imgbtnl.setVisibility(View.GONE);
			top_sure_btn.setVisibility(View.VISIBLE);
		} else {
			top_sure_btn.setVisibility(View.GONE);
		}
		// These cases reveal buttons the notice branch may have hidden. A teacher's own-students
		// tab shows them only when mngClass is non-empty. Any other method leaves them as they
		// were.
		if (method.equals(methodAudit)) {
			top_imgbtnl.setVisibility(View.VISIBLE);
			top_imgbtnr.setVisibility(View.GONE);
		} else if (method.equals(methodAll)) {
			top_imgbtnl.setVisibility(View.VISIBLE);
			top_imgbtnr.setVisibility(View.VISIBLE);
		} else if (method.equals(methodMyStu) && isTeacher
				&& !StringUtils.isNull(myClassIds)) {
			top_imgbtnr.setVisibility(View.VISIBLE);
			top_imgbtnl.setVisibility(View.VISIBLE);
		} else if (method.equals(methodStu)) {
			top_imgbtnr.setVisibility(View.VISIBLE);
			top_imgbtnl.setVisibility(View.GONE);
		}

		// Always reloads from page 1, even when the same tab is reselected.
		onRefresh();
	}

	/**
	 * Only checks that a network is available, not that the server is reachable.
	 */
	private boolean needUpdate() {
		return Networkstate.isNetworkAvailable(StuLeaveListActivity.this);
	}

	@Override
	public void search(View view) {
		onRefresh();
	}

	/**
	 * No menu ids are handled, so this always returns false.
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
	 * Tabs added this way carry "-1" as the button tag.
	 */
	private void addTab(String m, String name) {
		addTab(m, name, "-1");
	}

	/**
	 * Adds one tab: a column holding the label button and a thin bar used as the underline, plus
	 * its list page and its methodMap entry. Width is screen width divided by count, e.g. 1080 / 3
	 * = 360 px for three tabs. Any exception is printed and the tab is skipped.
	 */
	private void addTab(String m, String name, String uid) {
		@SuppressWarnings("deprecation")
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);
		int wmetrics = outMetrics.widthPixels;
		try {
			// Taken before the page is added, so the tab's index, click listener and methodMap key
			// all match its listViews position.
			int i = listViews.size();
			LinearLayout ll = new LinearLayout(this);
			ll.setOrientation(LinearLayout.VERTICAL);
			ll.setLayoutParams(new LinearLayout.LayoutParams(wmetrics / count,
					LinearLayout.LayoutParams.MATCH_PARENT));

			Button btn = new Button(this);
			Button btn2 = new Button(this);
			btn.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, -11));
			btn2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 10));

			btn.setTag(uid);
			btn2.setBackgroundColor(Color.parseColor("#2299ee"));
			// Only the first tab starts highlighted with its bar shown; selectItem sets the real
			// selection later.
			if (i == 0) {
				btn.setBackgroundDrawable(null);
				btn.setTextColor(Color.parseColor("#2299ee"));
			} else {
				btn.setBackgroundDrawable(null);
				btn.setTextColor(Color.GRAY);
				btn2.setVisibility(View.GONE);
			}
			btn.setText(name);
			btn.setTextSize(15);
			btn.setOnClickListener(new MyOnClickListener(i));
			ll.addView(btn);
			ll.addView(btn2);
			mSchoolColumnWarp.addView(ll);
			listViews.add(inflater.inflate(R.layout.leave_list, null));
			methodMap.put(i, m);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Requests getBaseConfig, fills typeMap, then counts the tabs in one pass and adds them in a
	 * second, so every addTab call uses the final count. For example, a non-manager teacher who
	 * can audit and has classes gets count 3: the audit, own-students and notice tabs. Students
	 * get one tab and no notice tab. Parents count 1 here for the notice tab, and getChilds adds
	 * one per child.
	 */
	public void init() {
		// 判断网络
		if (needUpdate()) {
			UIHelper.showProgressDialog(this);
			Map<String, String> param = new HashMap<String, String>();
			param.put("servicecode", methodCode);
			param.put("method", "getBaseConfig");
			ApiClient.getGeneralJson(this, false, param, new ApiCallback() {

				@Override
				public void onSuccessToJson(JSONObject jsonobject) {
					try {
						Logger.d(jsonobject.toString());
						if ("200".equals(jsonobject
								.getString("statusCode"))) {
							JSONObject msg = jsonobject.getJSONObject("msg");
							JSONArray juarryStuLeaveType = msg
									.getJSONArray("stu_leave_type");
							// Each config entry maps a select_code to a select_value label.
							for (int i = 0; i < juarryStuLeaveType.length(); i++) {
								typeMap.put(juarryStuLeaveType.getJSONObject(i)
										.getString("select_code"),
										juarryStuLeaveType.getJSONObject(i)
												.getString("select_value"));
							}

							if (isTeacher) {
								if ("manager".equals(StringUtils.getString(msg,
										"role"))) {
									count++;
								}
								if ("1".equals(StringUtils.getString(msg,
										"canAudit"))
										&& !"manager".equals(StringUtils
												.getString(msg, "role"))) {
									count++;
								}
								myClassIds = StringUtils.getString(msg,
										"mngClass");
								if (!StringUtils.isNull(myClassIds)) {
									count++;
								}
								// This last increment counts the notice tab that every teacher
								// gets.
								count++;
							} else if (isStudent) {
								count++;
							} else if (isParent) {
								count++;
							}
							if (isTeacher) {
								if ("manager".equals(StringUtils.getString(msg,
										"role"))) {
									addTab(methodAll, "全校假条");
								}
								if ("1".equals(StringUtils.getString(msg,
										"canAudit"))
										&& !"manager".equals(StringUtils
												.getString(msg, "role"))) {
									addTab(methodAudit, "我审批的假条");
									// Set here so that onItemClick can pass audit rights on to the
									// detail screen.
									canAudit = "1";
								}
								myClassIds = StringUtils.getString(msg,
										"mngClass");
								if (!StringUtils.isNull(myClassIds)) {
									addTab(methodMyStu, "我的学生假条");
								}
								addTab(methodNotice, "请假通知");
								mViewPager.setAdapter(new MyPagerAdapter(
										listViews));
								// With "end", the pager jumps to the last tab, the notice tab. The
								// page change calls `selectItem`, or it is called directly when
								// the notice tab is tab 0. Otherwise tab 0 is selected directly so
								// that its list loads.
								if (StuLeaveListActivity.this.getIntent()
										.getBooleanExtra("end", false)) {
									currentIndex = listViews.size() - 1;
									if (currentIndex == 0) {
										selectItem(0);
									} else {
										mViewPager.setCurrentItem(currentIndex,
												true);
									}
								} else {
									selectItem(0);
								}
							} else if (isStudent) {
								addTab(methodStu, "我的假条");
								mViewPager.setAdapter(new MyPagerAdapter(
										listViews));
								selectItem(0);
							} else if (isParent) {
								// Parents' tabs and pager adapter are built in getChilds once the
								// children are known.
								getChilds();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						UIHelper.toast(
								StuLeaveListActivity.this,
								getResources().getString(R.string.data_error));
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
					UIHelper.toast(
							StuLeaveListActivity.this,
							getResources().getString(R.string.service_error));

				}

			});
		} else {
			UIHelper.showTip(this, getResources().getString(R.string.neterror));
		}
	}

	/**
	 * Fetches the parent's children and adds one student-leave tab per child, tagged with the
	 * child's user_id. selectItem copies that tag into parentChildID, and loadData sends it as the
	 * first argument. The notice tab, adapter and first selection are done in finally, so they
	 * still happen when parsing fails. Example: two children give count 1 + 2 = 3, tabs child,
	 * child, notice, and with "end" currentIndex 2.
	 */
	public void getChilds() {
		// 判断网络
		if (needUpdate()) {
			UIHelper.showProgressDialog(this);
			Map<String, String> param = new HashMap<String, String>();
			param.put("servicecode", "0102");
			param.put("method", "getMyChildren");
			ApiClient.getGeneralJson(this, false, param, new ApiCallback() {

				@Override
				public void onSuccessToJson(JSONObject jsonobject) {
					Log.d(TAG, "" + jsonobject);
					try {
						if ("200".equals(jsonobject
								.getString("statusCode"))) {
							JSONArray data = jsonobject.getJSONArray("msg");
							// count is raised before the loop, so every child tab gets the final
							// width.
							count += data.length();
							for (int i = 0; i < data.length(); i++) {
								addTab(methodStu, data.getJSONObject(i)
										.getString("name") + "的假条",
										data.getJSONObject(i).getString(
												"user_id"));
							}
						}
					} catch (JSONException j) {
						Log.d(TAG, "====JSONException===" + j.toString());
						UIHelper.toast(
								StuLeaveListActivity.this,
								getResources().getString(R.string.data_error));
					} catch (Exception e) {
						e.printStackTrace();
						UIHelper.toast(
								StuLeaveListActivity.this,
								getResources().getString(R.string.data_error));
					} finally {
						addTab(methodNotice, "请假通知");
						mViewPager.setAdapter(new MyPagerAdapter(listViews));
						if (StuLeaveListActivity.this.getIntent()
								.getBooleanExtra("end", false)) {
							currentIndex = listViews.size() - 1;
							if (currentIndex == 0) {
								selectItem(0);
							} else {
								mViewPager.setCurrentItem(currentIndex, true);
							}
						} else {
							selectItem(0);
						}
						UIHelper.closeProgressDialog();
					}
				}

				@Override
				public void onSuccess(JSONModel jsonModel) {

				}

				@Override
				public void onFail() {
					UIHelper.closeProgressDialog();
					UIHelper.toast(
							StuLeaveListActivity.this,
							getResources().getString(R.string.service_error));

				}

			});
		} else {
			// Without a network only the notice column is added and no pager adapter is set.
			addTab(methodNotice, "请假通知");
			UIHelper.closeProgressDialog();
			UIHelper.toast(this, getResources().getString(R.string.neterror));
		}
	}

	/**
	 * Builds args and fetches one page for the current method. Search tabs send the search text
	 * with commas turned into spaces, so it stays one argument. The notice tab sends no leading
	 * argument, and the student tab sends the owner id. The page number and size always go last:
	 * searching "a,b" on page 2 sends "a b,2,10", and the notice tab on page 1 sends "1,10".
	 */
	private void loadData() {
		// 判断网络
		if (needUpdate()) {
			UIHelper.showProgressDialog(this);
			Map<String, String> param = new HashMap<String, String>();
			param.put("servicecode", methodCode);
			param.put("method", method);
			if (methodAll.equals(method) || methodAudit.equals(method)
					|| methodMyStu.equals(method)) {
				args = search_value_edt.getText().toString().replace(",", " ") + ",";
			} else if (methodNotice.equals(method)) {
				args = "";
			} else if (methodStu.equals(method)) {
				if (isParent) {
					args = parentChildID + ",";
				} else {
					args = base_sharedPreferences.getString("", "") + ",";
				}
			}

			args = args + pageIndex + "," + numperpage;
			param.put("args", args);
			Logger.d("" + param);
			ApiClient.getGeneralJson(this, false, param, new ApiCallback() {

				@Override
				public void onSuccessToJson(JSONObject jsonobject) {
					try {
						Logger.d(method + "    " + jsonobject);
						if ("200".equals(jsonobject
								.getString("statusCode"))) {
							JSONArray data = jsonobject.getJSONArray("msg");
							if (data.length() != 0) {

								// A first page rebuilds list and rebinds the list view, so an
								// earlier tab's rows are dropped.
								if (pageIndex == 1) {
									list = new ArrayList<Map>();
									initListViews();
								}
								List<Map<String, String>> listClasses = new ArrayList<Map<String, String>>();
								JSONObject jo1 = null;
								// Notice rows keep only the content as title and the status as
								// flag.
								if (methodNotice.equals(method)) {
									for (int i = 0; i < data.length(); i++) {
										JSONObject jo = data.getJSONObject(i);
										Map<String, String> m = new HashMap<String, String>();
										m.put("title", StringUtils.getString(jo,
												"content"));
										m.put("flag", StringUtils.getString(jo,
												"status"));
										listClasses.add(m);
									}
								} else {
									for (int i = 0; i < data.length(); i++) {
										jo1 = data.getJSONObject(i);
										Map<String, String> params = new HashMap<String, String>();
										params.put("id", StringUtils.getString(
												jo1, "stu_leave_id"));
										params.put("class_name",
												StringUtils.getString(jo1,
														"class_name"));
										params.put("user_name",
												StringUtils.getString(jo1,
														"leave_user_name"));
										// The reason is the type label in parentheses, looked up
										// in typeMap by the type code, followed by the reason
										// text.
										params.put("why", "("
												+ StringUtils
														.getStringFromMap(
																typeMap,
																StringUtils
																		.getString(
																				jo1,
																				"type"))
												+ ")"
												+ StringUtils.getString(jo1,
														"reason"));
										String status = StringUtils.getString(
												jo1, "approval_status");
										// approval_status "1" and "2" pick the two decided labels;
										// any other value, including missing, keeps the pending
										// label.
										String label = "待批阅";
										if ("1".equals(status)) {
											label = "通过";
										} else if ("2".equals(status)) {
											label = "驳回";
										}
										params.put("state", label);
										params.put(
												"in",
												"1".equals(StringUtils
														.getString(jo1,
																"is_leave_school")) ? "是"
														: "否");
										// The period reads as start date and section, a tilde,
										// then end date and section, with each date formatted by
										// dealDate.
										params.put(
												"time",
												dealDate(StringUtils.getString(
														jo1, "start_date"))
														+ StringUtils
																.dealJieci(StringUtils
																		.getString(
																				jo1,
																				"start_section"))
														+ " ~ "
														+ dealDate(StringUtils
																.getString(jo1,
																		"end_date"))
														+ StringUtils
																.dealJieci(StringUtils
																		.getString(
																				jo1,
																				"end_section")));
										status = StringUtils.getString(jo1,
												"parent_confirm");
										// The opening font tag carries the color, and the closing
										// tag is added below, so the stored value is an HTML
										// fragment.
										label = "<font color='black'>未确认";
										if ("1".equals(status)) {
											label = "<font color='#009600'>通过";
										} else if ("2".equals(status)) {
											label = "<font color='red'>驳回";
										}
										params.put("parent", label + "</font>");
										listClasses.add(params);
									}
								}
								if (listClasses.size() > 0) {
									Logger.d("" + numperpage + "_____"
											+ listClasses.size());
									// A full page may mean more rows: with size 10, ten rows show
									// the footer and seven hide it. The footer is removed before
									// being added so it is attached at most once.
									if (StringUtils.StrToInt(numperpage) <= listClasses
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

									// After a pull-to-refresh or tab change the new rows replace
									// the old ones instead of being appended.
									if (refresh) {
										refresh = false;
										list.clear();
									}

									if (listClasses.size() > 0) {
										list.addAll(listClasses);
										if (methodNotice.equals(method)) {
											noticeAdapter.setData(list);
										} else {
											listAdapter.setData(list);
										}
									}
								} else {
									if (methodNotice.equals(method)) {
										noticeAdapter.setData(list);
									} else {
										listAdapter.setData(list);
									}
								}
							} else {
								// An empty page shows a tip. On page 1 the adapter gets the empty
								// dataList; on later pages the loaded rows stay.
								UIHelper.showTip(
										StuLeaveListActivity.this,
										getResources()
												.getString(
														R.string.searcherror));
								dataList.clear();
								if (pageIndex == 1) {
									if (methodNotice.equals(method)) {
										noticeAdapter.setData(dataList);
									} else {
										listAdapter.setData(dataList);
									}
								}
								listView.hideFooterView();
								log(dataList.size() + "    " + "未查到数据");
							}
						} else {
							// A non-200 status undoes the page increment so the footer can retry
							// the same page.
							restoreLoadMore();
						}

					} catch (Exception e) {
						restoreLoadMore();
						log(e.toString());
						e.printStackTrace();
					} finally {
						// In finally so the pull-to-refresh spinner stops whatever the outcome.
						if (StuLeaveListActivity.this.listView != null) {
							StuLeaveListActivity.this.listView
									.onRefreshComplete();
						}
						UIHelper.closeProgressDialog();
					}
				}

				@Override
				public void onSuccess(JSONModel jsonModel) {
				}

				@Override
				public void onFail() {
					if (StuLeaveListActivity.this != null) {
						if (StuLeaveListActivity.this.listView != null) {
							StuLeaveListActivity.this.listView.onRefreshComplete();
						}
						restoreLoadMore();
						UIHelper.closeProgressDialog();
						UIHelper.showTip(
								StuLeaveListActivity.this,
								getResources().getString(
										R.string.service_error));
					}
				}
			});

		} else {
			if (listView != null) {
				listView.onRefreshComplete();
			}
			restoreLoadMore();
			UIHelper.showTip(this, getResources().getString(R.string.neterror));
		}
	}

	/**
	 * Undoes the footer's page increment after a failed load, so the next tap asks for the same
	 * page. Page 1 is left unchanged.
	 */
	private void restoreLoadMore() {
		if (pageIndex > 1) {
			pageIndex--;
			footerMoreBtn.setText("点击加载更多");
		}
	}


	/**
	 * Formats a date as the DateUtils month-day followed by the weekday in parentheses.
	 */
	private String dealDate(String string) {
		return DateUtils.getMD(string) + "(" + DateUtils.getWeek(string) + ")";
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	/**
	 * Both swipes and setCurrentItem calls end up here, so page changes go through selectItem.
	 */
	@Override
	public void onPageSelected(int index) {
		selectItem(index);
	}

	/**
	 * Tab button listener: it only moves the pager, and the selection and reload follow through
	 * onPageSelected.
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

	/**
	 * For leave tabs only, opens the detail screen with request code 6. The request id comes from
	 * the tag of the row's txt1 view, and typeMap is sent as a Serializable HashMap. canAudit is
	 * added only for teachers. Notice rows do nothing.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (!methodNotice.equals(method)) {
			Intent intent = new Intent(this, StuLeaveInfoActivity.class);
			intent.putExtra("id",
					((TextView) view.findViewById(R.id.txt1)).getTag()
							.toString());
			intent.putExtra("index", currentIndex);
			intent.putExtra("typeMap", (Serializable) typeMap);
			if (isTeacher) {
				intent.putExtra("canAudit", canAudit);
			}
			startActivityForResult(intent, 6);
			isShowProgressDialog = false;
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}

	/**
	 * Reached from pull-to-refresh, search and selectItem; it starts over at page 1 and replaces
	 * the list.
	 */
	@Override
	public void onRefresh() {
		Logger.d("onRefresh");
		pageIndex = 1;
		refresh = true;
		loadData();
	}

	/**
	 * Only the footer button is handled. The page is raised before loading, and restoreLoadMore
	 * lowers it again if the load fails.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.footer_more_btn) {
			pageIndex++;
			footerMoreBtn.setText("正在加载更多...");
			loadData();
		}
	}
}
