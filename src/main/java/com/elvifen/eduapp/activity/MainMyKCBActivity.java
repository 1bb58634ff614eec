/*
 * Shows a timetable grid and, for teachers, a second paged tab that lists adjustment requests.
 * onCreate reads user details from shared preferences and builds tab buttons paired with pages in
 * listViews. It then calls getdata, whose response loadData turns into row maps that kbcxAdapter
 * draws as HTML cells. The fields code, method, args and flag decide which timetable request
 * getdata sends: imgbtnLeft resets them, and onActivityResult sets them from the picker that the
 * popup opens. A response with several tables gets a second button row in layout1 that switches
 * between them through mapOther, while the teacher list is paged by loadTkData using pageIndex and
 * refresh.
 */
package com.elvifen.eduapp.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.elvifen.eduapp.BaseActivity;
import com.elvifen.eduapp.R;
import com.elvifen.eduapp.adapter.MyPagerAdapter;
import com.elvifen.eduapp.adapter.TkListAdapter;
import com.elvifen.eduapp.models.JSONModel;
import com.elvifen.eduapp.ui.BaseDialog;
import com.elvifen.eduapp.ui.PullToRefreshListView;
import com.elvifen.eduapp.ui.SliderScrollView;
import com.elvifen.eduapp.utils.ApiCallback;
import com.elvifen.eduapp.utils.ApiClient;
import com.elvifen.eduapp.utils.Logger;
import com.elvifen.eduapp.utils.Networkstate;
import com.elvifen.eduapp.utils.StringUtils;
import com.elvifen.eduapp.utils.SystemUtils;
import com.elvifen.eduapp.utils.UIHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课程表查询
 *
 */
public class MainMyKCBActivity extends BaseActivity implements View.OnClickListener,
		ViewPager.OnPageChangeListener, PullToRefreshListView.OnRefreshListener, AdapterView.OnItemClickListener {
	/**
	 * Log tag used by createKctableHolders.
	 */
	public static final String TAG = "jw";
	private static int weeks = 0;
	private LinearLayout mSchoolColumnWarp;
	private ViewPager mViewPager;
	private SliderScrollView mSliderScrollView;

	private View backBtn;
	/**
	 * Pages for the ViewPager, one per addTab(String, int) call; page i pairs with the tab button
	 * at child index i of mSchoolColumnWarp.
	 */
	public List<View> listViews;

	private View prevBtn, nextBtn, okBtn, cancelBtn, thisBtn;
	private TextView weekDesc, startDateEt, endDateEt, teacherEt;

	private Button changebtn, mykcbBtn;
	private kbcxAdapter kbAdapter;

	private ListView listView;

	private SharedPreferences sharedPreferences;
	private String userid = "";
	private String unitid = "";
	public String userType = "";
	public String userName = "";
	private Handler handler = new Handler();

	private LayoutInflater inflater = null;
	/**
	 * Set by selectItem; index 0 is the timetable tab, and the toolbar buttons shown depend on it.
	 */
	private int currentIndex = 0;

	// tab
	private LinearLayout layout1;
	/**
	 * Holds layout1, the row of buttons for switching among several tables from one response;
	 * hidden when the response has one table or none.
	 */
	private SliderScrollView scroolView;
	/**
	 * Rows rendered by kbcxAdapter: row 0 is the header, and each later row is one section, keyed
	 * by the default field values of KctableHolder.
	 */
	public List<Map> dataList = new ArrayList<Map>();
	/**
	 * Row currently being built by loadData; reset to null after each row is added.
	 */
	Map<String, String> map = null;
	/**
	 * Length of the most recently parsed row array in loadData. kbcxAdapter reads it for every row
	 * to decide whether col6 and col7 are shown, so parsing and rendering share it.
	 */
	private int LessonLength;
	/**
	 * Tables from a multi-table response, keyed by their "type" value. Each button made by
	 * addTab(String) looks its table up here by tag.
	 */
	Map<String, JSONObject> mapOther = null;

	/**
	 * 1-based page of the adjustment list. onRefresh resets it to 1, the footer button increments
	 * it, and a failed or offline request steps it back when it is above 1.
	 */
	private int pageIndex = 1;
	/**
	 * Page size, sent as the second request argument; a page with at least this many rows keeps
	 * the footer shown.
	 */
	private String numperpage = "10";
	private TkListAdapter listAdapter;
	private Button footerMoreBtn;
	private View footerView;
	/**
	 * Adjustment rows accumulated across pages; cleared only when a non-empty page arrives while
	 * refresh is set.
	 */
	private List<Map> list = new ArrayList<Map>();
	/**
	 * Set by onRefresh and cleared by the next non-empty page, which then replaces list instead of
	 * appending to it.
	 */
	private boolean refresh = false;

	/**
	 * Rebuilds the grid from one table object. A fresh adapter over a new empty list is attached
	 * first, so earlier rows disappear even when parsing fails. Any exception is only logged, and
	 * the final setData call is then skipped.
	 */
	public void loadData(JSONObject tables) {
		try {
			dataList = new ArrayList<Map>();
			kbAdapter = new kbcxAdapter(dataList);
			listView.setAdapter(kbAdapter);
			// The value is discarded; this call only matters because it throws, ending the parse
			// through the catch, when the table has no "type" key.
			tables.get("type").toString();
			// Each entry of lesson_data is a row array: the header row holds plain strings, and
			// every later row holds a section object followed by lesson cells.
			JSONArray lesson = tables.getJSONArray("lesson_data");

			for (int i = 0; i < lesson.length(); i++) {
				map = new HashMap<String, String>();

				JSONArray array = lesson.getJSONArray(i);
				KctableHolder holder = new KctableHolder();
				LessonLength = array.length();
				// The header needs at least six entries (label plus five columns); entries 6 and 7
				// are read only when present. For example, a header of length 8 fills jcDesc and
				// co1 to co7.
				if (0 == i) {
					map.put(holder.jcDesc, array.get(0).toString());
					map.put(holder.co1, array.get(1).toString());
					map.put(holder.co2, array.get(2).toString());
					map.put(holder.co3, array.get(3).toString());
					map.put(holder.co4, array.get(4).toString());
					map.put(holder.co5, array.get(5).toString());
					if (LessonLength >= 7) {
						map.put(holder.co6, array.get(6).toString());
					}
					if (LessonLength >= 8) {
						map.put(holder.co7, array.get(7).toString());
					}
				} else {
					for (int j = 0; j < array.length(); j++) {
						Object obj = array.get(j); // 二级
						// Cells that StringUtils.isNull reports as null are skipped, so their
						// column key stays absent and getView shows an empty cell.
						if (!StringUtils.isNull(obj)) {
							if (0 == j) {
								// The two parts are joined by a newline because getView splits the
								// label on it and needs both halves.
								String sectionLabel = ((JSONObject) obj)
										.getString("burl_name")
										+ "\n"
										+ (((JSONObject) obj)
												.getString("section_name"));
								map.put(holder.jcDesc, sectionLabel);
							} else {
								String dkr = "";
								String bk = "";
								// A JSON null cell prints as "null" and becomes an empty lesson.
								if ("null" == obj.toString()
										|| "null".equals(obj.toString())) {
									bk = "";
								} else {
									// HTML cell text with the subject in blue, followed by the
									// teacher and the place on separate lines; getView renders it
									// with Html.fromHtml.
									bk = (fonts_blue
											+ ((JSONObject) obj)
													.getString("subject_name") + fonte)
											+ "<br/>"
											+ ((JSONObject) obj)
													.getString("teacher_name")
											+ "<br/>"
											+ ((JSONObject) obj)
													.getString("place_name");
									// Substitution markup is added only when both replacement
									// names are present and non-null.
									if (!((JSONObject) obj)
											.isNull("replace_teacher_name")
											&& !((JSONObject) obj)
													.isNull("replace_to_teacher_name")) {
										// Flag "0" is the teacher-table choice from the popup, and
										// it adds only a red marker. Every other flag shows both
										// names around the red marker in parentheses.
										if ("0".equals(flag)) {// 如果是教师课表
											dkr = "<br/>" + fonts_red + "(代)"
													+ fonte;
										} else {
											dkr = "\n("
													+ (((JSONObject) obj)
															.getString("replace_teacher_name") + fonts_red
															+ "代" + fonte + ((JSONObject) obj)
															.getString("replace_to_teacher_name"))
													+ ")";
										}
										bk += dkr;
									}
								}
								// Cell index j picks the column key; indexes above 7 are ignored.
								switch (j) {
								case 1:
									map.put(holder.co1, bk);
									break;
								case 2:
									map.put(holder.co2, bk);
									break;
								case 3:
									map.put(holder.co3, bk);
									break;
								case 4:
									map.put(holder.co4, bk);
									break;
								case 5:
									map.put(holder.co5, bk);
									break;
								case 6:
									map.put(holder.co6, bk);
									break;
								case 7:
									map.put(holder.co7, bk);
									break;
								default:
									break;
								}
							}
						}
					}
				}
				// A row is added even when some of its cells were skipped.
				dataList.add(map);
				map = null;
			}
			// Same list the adapter already holds; the call is there to fire notifyDataSetChanged
			// once the whole table is parsed.
			kbAdapter.setData(dataList);
		} catch (Exception e) {
			Logger.e(e);
		}
	}

	/**
	 * Chooser popup built by initPopup and shown by sure2.
	 */
	PopupWindow popup1 = null;
	List<Map<String, String>> list1 = null;
	/**
	 * Font tags that wrap cell text for Html.fromHtml.
	 */
	private String fonts_blue = "<font color='blue'>";
	private String fonts_red = "<font color='red'>";
	private String h4 = "";
	private String h4_end = "";
	private String fonte = "</font>";
	private BaseDialog searchKctableDialog = null;
	/**
	 * createKctableHolders builds rows for a period only when that period's day count is above
	 * zero, and makes one row per section up to the matching section count.
	 */
	private int intzs = 0;// 每周有课早上上课天数
	private int intsw = 0;// 每周有课上午上课天数
	private int intxw = 0;// 每周有课下午上课天数
	private int intws = 0;// 每周有课晚上上课天数
	private int intzsjs = 0;// 早上上课节数
	private int intswjs = 0;// 上午上课节数
	private int intxwjs = 0;// 下午上课节数
	private int intwsjs = 0;// 晚上上课节数
	private String selt = "";
	/**
	 * Last choice returned by the picker. "0" marks a teacher table in loadData, and "3" makes
	 * getdata expect one table object instead of an array. imgbtnLeft clears it.
	 */
	private String flag = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Order matters here: the tabs must exist before listViews.get(0) and get(1) are called.
		// Any exception shows the data-error tip and skips the rest of the setup.
		try {
			super.onCreate(savedInstanceState);
			this.setContentView(R.layout.main_my_kcb);
			sharedPreferences = this.getSharedPreferences("ELVIFEN_NEWAPP_SP",
					Context.MODE_PRIVATE);
			userType = sharedPreferences.getString("USER_TYPE", "");
			userid = sharedPreferences.getString("", "");
			userName = sharedPreferences.getString("NAME", "");
			unitid = sharedPreferences.getString("UNITID", "");
			initTopView(this);
			if (isTeacher) {// 如果是老师
				top_imgbtnl.setVisibility(View.VISIBLE);
				Drawable nav_up = getResources().getDrawable(
						R.mipmap.blue_switch_btn);
				// 这一步必须要做,否则不会显示.
				nav_up.setBounds(0, 0, nav_up.getMinimumWidth(),
						nav_up.getMinimumHeight());

				top_sure2_btn.setCompoundDrawables(nav_up, null, null, null);// 设置图片
				top_sure2_btn.setVisibility(View.VISIBLE);
				top_sure2_btn.setText("");

				nav_up = getResources().getDrawable(R.mipmap.blue_meb_btn);
				nav_up.setBounds(0, 0, nav_up.getMinimumWidth(),
						nav_up.getMinimumHeight());
				top_imgbtnl.setCompoundDrawables(nav_up, null, null, null);// 设置图片
			}
			Drawable nav_up = getResources().getDrawable(
					R.mipmap.blue_create_btn);
			nav_up.setBounds(0, 0, nav_up.getMinimumWidth(),
					nav_up.getMinimumHeight());
			top_imgbtnr.setCompoundDrawables(nav_up, null, null, null);// 设置图片
			listViews = new ArrayList<View>();
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mSliderScrollView = (SliderScrollView) findViewById(R.id.school_slider_scrollview);
			mSchoolColumnWarp = (LinearLayout) findViewById(R.id.school_column_warp);
			mViewPager = (ViewPager) findViewById(R.id.main_content);
			// Students and parents get no tab strip because they have only the timetable tab.
			if (isStudent || isParent) {
				mSliderScrollView.setVisibility(View.GONE);
			}
			// Tab 0 is always the timetable; tab 1 exists only for teachers, and the later
			// listViews.get(1) relies on that.
			addTab("课表查询", R.layout.my_kcb_item);
			if (isTeacher) {
				addTab("调课申请", R.layout.leave_list);
			}

			// Page changes call onPageSelected, which restyles the tabs through selectItem.
			mViewPager.setOnPageChangeListener(this);
			mViewPager.setAdapter(new MyPagerAdapter(listViews));

			if (isParent) {
				top_title_txt.setText("学生课表");
			} else {
				top_title_txt.setText(userName + "的课表");
			}
			backBtn = findViewById(R.id.gongwen_back_btn);
			backBtn.setOnClickListener(this);

			changebtn = (Button) findViewById(R.id.changebtn);
			mykcbBtn = (Button) findViewById(R.id.mykcb);

			layout1 = (LinearLayout) listViews.get(0).findViewById(
					R.id.layout1);
			scroolView = (SliderScrollView) listViews.get(0).findViewById(
					R.id.scrollview);

			listView = (ListView) listViews.get(0).findViewById(R.id.list_view);
			LinearLayout mainview = (LinearLayout) this
					.findViewById(R.id.mainview);
			// Requires a "bgcolor" extra that Color.parseColor accepts; otherwise the exception
			// ends setup through the catch.
			mainview.setBackgroundColor(Color.parseColor(getIntent().getExtras()
					.getString("bgcolor")));

			initPopup();

			changebtn.setVisibility(View.VISIBLE);
			mykcbBtn.setVisibility(View.VISIBLE);
			this.getdata();

			kbAdapter = new kbcxAdapter(dataList);
			listView.setAdapter(kbAdapter);

			intentFilterjl.addAction("REFRESH_TK_LIST");
			// Registered here and unregistered in onDestroy.
			this.registerReceiver(broadcastReceiverjl, intentFilterjl);

			if (isTeacher) {// 如果是老师
				// 调课申请查询
				getTKRole();
				tklistView = (PullToRefreshListView) listViews.get(1)
						.findViewById(R.id.list_view);
				tklistView.setOnRefreshListener(this);
				tklistView
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								// Without tkRole a tap does nothing. The id comes from the tag on
								// the row's txt1 view and the name from its text, so a row without
								// that tag throws here.
								if (tkRole) {
									Intent intent = new Intent(
											MainMyKCBActivity.this,
											TkAuditActivity.class);
									intent.putExtra("id",
											((TextView) view
													.findViewById(R.id.txt1))
													.getTag()
													.toString());
									intent.putExtra("name",
											((TextView) view
													.findViewById(R.id.txt1))
													.getText()
													.toString());
									startActivity(intent);
									isShowProgressDialog = false;
								}
							}
						});

				listAdapter = new TkListAdapter(this);
				tklistView.setAdapter(listAdapter);

				// The footer is inflated once; loadTkData attaches it only when a full page
				// arrives.
				footerView = inflater.inflate(R.layout.footer_view, null);
				footerMoreBtn = null;
				footerMoreBtn = (Button) footerView
						.findViewById(R.id.footer_more_btn);
				footerMoreBtn.setOnClickListener(this);
				footerMoreBtn.setEnabled(true);
				footerMoreBtn.setText("点击加载更多");

				loadTkData();
				// A true "tk" extra opens directly on the adjustment tab.
				if (getIntent().getBooleanExtra("tk", false)) {
					selectItem(1);
					mViewPager.setCurrentItem(1);
				}
			}
		} catch (Exception e) {
			UIHelper.showTip(this, getResources().getString(R.string.data_error));
		}
	}

	@Override
	public void onDestroy() {
		try {
			super.onDestroy();
			// The exception is swallowed, for example when the receiver was never registered
			// because onCreate failed earlier.
			this.unregisterReceiver(broadcastReceiverjl);
		} catch (Exception e) {
		}
	}

	/**
	 * 添加tab
	 *
	 * @param name
	 */
	private void addTab(String name, int layout) {
		// Each tab is a vertical pair of a button and a 10 px indicator bar, both half the screen
		// wide; on a 1080 px screen that is 540 px each. The index is read before the page is
		// added, so button i matches page i, and only the first tab starts highlighted.
		try {
			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			DisplayMetrics outMetrics = new DisplayMetrics();
			wm.getDefaultDisplay().getMetrics(outMetrics);
			int width = outMetrics.widthPixels;
			int i = listViews.size();
			LinearLayout layout2 = new LinearLayout(this);
			layout2.setOrientation(LinearLayout.VERTICAL);
			Button btn = new Button(this);
			Button btnLine = new Button(this);
			btnLine.setHeight(10);
			btn.setWidth(width / 2);
			btnLine.setWidth(width / 2);
			btnLine.setBackgroundColor(Color.parseColor("#2299ee"));
			if (i == 0) {
				btn.setBackgroundDrawable(null);
				btn.setTextColor(Color.parseColor("#2299ee"));
			} else {
				btn.setBackgroundDrawable(null);
				btn.setTextColor(Color.GRAY);
				btnLine.setVisibility(View.GONE);
			}
			btn.setText(name);
			btn.setTextSize(15);
			// A click only moves the pager; onPageSelected then does the restyling.
			btn.setOnClickListener(new MyOnClickListener(i));
			layout2.addView(btn);
			layout2.addView(btnLine);
			mSchoolColumnWarp.addView(layout2);
			listViews.add(inflater.inflate(layout, null));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the column whose first child is the given button; any view that matches nothing is
	 * reported as index 0.
	 */
	public int getViewIndex(View view) {
		for (int i = 0; i < mSchoolColumnWarp.getChildCount(); i++) {
			View v = mSchoolColumnWarp.getChildAt(i);
			if (((LinearLayout) v).getChildAt(0) == view) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * Greys every tab, shows the bar only under tab i, highlights it and scrolls the strip to
	 * centre it. For example, with a half width of 540, a tab at x=600 that is 540 wide gives
	 * distance -330, so the strip scrolls by 330. Index i must be below the child count, or select
	 * stays null and the call throws.
	 */
	public void selectItem(int i) {
		currentIndex = i;
		Button select = null;
		for (int j = 0; j < mSchoolColumnWarp.getChildCount(); j++) {
			LinearLayout ll2 = (LinearLayout) mSchoolColumnWarp
					.getChildAt(j);
			Button tv = (Button) ll2.getChildAt(0);
			Button tv2 = (Button) ll2.getChildAt(1);
			tv.setBackgroundDrawable(null);
			tv.setTextColor(Color.GRAY);
			if (j == i) {
				select = tv;
				tv2.setVisibility(View.VISIBLE);
			} else {
				tv2.setVisibility(View.GONE);
			}
		}
		int[] location = new int[2];
		select.getLocationInWindow(location);
		int x = location[0];
		select.setBackgroundDrawable(null);
		select.setTextColor(Color.parseColor("#2299ee"));
		@SuppressWarnings("deprecation")
		int halfScreenWidth = this.getWindow().getWindowManager().getDefaultDisplay().getWidth() / 2;
		int distance = halfScreenWidth - x - select.getWidth() / 2;
		mSliderScrollView.smoothScrollBy(-distance, 0);
		// The timetable tab shows the switch and reset buttons on the left; the other tab shows
		// only the right-hand create button.
		if (currentIndex == 0) {
			top_sure2_btn.setVisibility(View.VISIBLE);
			top_imgbtnl.setVisibility(View.VISIBLE);
			top_imgbtnr.setVisibility(View.GONE);
		} else {
			top_sure2_btn.setVisibility(View.GONE);
			top_imgbtnl.setVisibility(View.GONE);
			top_imgbtnr.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void imgbtnRight(View v) {
		Intent intent = new Intent(this, MainMyKcbChangeActivity.class);
		intent.putExtra("role", tkRole);
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/**
	 * Dims the window: 0.3 while the popup is open, and 1 again when onDismiss fires.
	 */
	public void setBg(float bgAlpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha;
		getWindow().setAttributes(lp);
	}

	@Override
	public void sure2(View v) {
		if (popup1 != null) {
			popup1.showAtLocation(v, Gravity.CENTER, 0, 0);
			setBg((float) 0.3);
		}
	}

	@SuppressWarnings("deprecation")
	public void initPopup() {
		list1 = new ArrayList<Map<String, String>>();
		Map<String, String> map = new HashMap<String, String>();
		map.put("name", "班级课表");
		map.put("flag", "2");
		list1.add(map);
		Map<String, String> map1 = new HashMap<String, String>();
		map1.put("name", "教师课表");
		map1.put("flag", "0");
		list1.add(map1);
		LayoutInflater mLayoutInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = mLayoutInflater.inflate(R.layout.kcb_change, null);
		ListView listView = (ListView) (view.findViewById(R.id.listview));
		listView.setDivider(this.getResources().getDrawable(R.color.line_gray));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				Intent intent = new Intent(MainMyKCBActivity.this,
						KCBMoreActivity.class);
				intent.putExtra("name", list1.get(position).get("name"));
				intent.putExtra("flag", list1.get(position).get("flag"));
				MainMyKCBActivity.this.startActivityForResult(intent, 11);
				popup1.dismiss();
			}
		});
		listView.setAdapter(new SimpleAdapter(this, list1,
				R.layout.kcb_change_item, new String[]{"name", "flag"},
				new int[]{R.id.name, R.id.flag}));
		popup1 = new PopupWindow(view, SystemUtils.getScreenWidth(this) - 300,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popup1.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.content_warp_normal));
		popup1.setFocusable(true);
		popup1.setAnimationStyle(R.style.Dialog);
		popup1.setOutsideTouchable(true);
		popup1.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				MainMyKCBActivity.this.setBg((float) 1);
			}
		});
		WindowManager wm = (WindowManager) this.getSystemService(WINDOW_SERVICE);

	}

	/**
	 * 请求处理
	 */

	private String code = "0108";
	/**
	 * Together with code and args, these describe the next timetable request; the defaults load
	 * the user's own table, and imgbtnLeft restores exactly these values.
	 */
	private String method = "getMyLessonTable";
	private String args = "";

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && requestCode == 11) {
			flag = data.getExtras().getString("flag");
			userid = data.getExtras().getString("userid");
			if ("0".equals(flag)) {
				code = "0108";
				method = "getTeacherLessonTable";
				args = userid;
			} else if ("1".equals(flag)) {
				code = "0108";
				method = "getStuLessonTable";
				args = userid;
			} else if ("3".equals(flag)) {
				code = "0108";
				method = "getClassroomLessonTable";
				String id = data.getExtras().getString("classid");
				args = id + "," + userid;
			}
			if (popup1 != null) {
				popup1.dismiss();
			}
			teacherName = data.getExtras().getString("name");
			top_title_txt.setText(teacherName + "的课表");
			this.getdata();
		}
	}

	// 获取课表管理权限
	public void getRole() {
		if (Networkstate.isNetworkAvailable(this)) {
			UIHelper.showProgressDialog(this);
			Map<String, String> map = new HashMap<String, String>();
			map.put("servicecode", "0108");
			map.put("method", "getLessonTableRole");
			ApiClient.getGeneralJson(this, false, map, new ApiCallback() {

				@Override
				public void onSuccessToJson(JSONObject jsonobject) {
					try {
						if ("200".equals(jsonobject.getString("statusCode"))) {
							if ("manager".equals(jsonobject.getString("msg"))) {
								changebtn.setVisibility(View.VISIBLE);
								mykcbBtn.setVisibility(View.VISIBLE);
							}
						} else {
							UIHelper.showTip(MainMyKCBActivity.this,
									"获取用户权限失败");
						}
					} catch (JSONException e) {
						UIHelper.showTip(MainMyKCBActivity.this,
								"获取用户权限失败");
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
				}
			});
		}
	}

	@Override
	public void imgbtnLeft(View v) {
		code = "0108";
		method = "getMyLessonTable";
		args = "";
		flag = "";
		if (isParent) {
			top_title_txt.setText("学生课表");
		} else {
			top_title_txt.setText(userName + "的课表");
		}
		this.getdata();
	}

	private String teacherName = "";

	/**
	 * The launching intent must carry a "flag" extra, because a missing one throws here.
	 * "ExecutiveLesson" (in any case) replaces the service code whatever code holds. args is sent
	 * only when it is not empty.
	 */
	public void getdata() {
		if (Networkstate.isNetworkAvailable(this)) {
			UIHelper.showProgressDialog(this);
			Map<String, String> map = new HashMap<String, String>();
			if (this.getIntent().getStringExtra("flag").equalsIgnoreCase("ExecutiveLesson")) {
				map.put("servicecode", "0108-1");
			} else {
				map.put("servicecode", code);
			}
			map.put("method", method);
			if (!StringUtils.isNull(args)) {
				map.put("args", args);
			}

			ApiClient.getGeneralJson(this, false, map, new ApiCallback() {

				@Override
				public void onSuccessToJson(JSONObject jsonobject) {
					try {
						// The grid is emptied before parsing, so an error status or a failed parse
						// leaves it blank.
						dataList = new ArrayList<Map>();
						kbAdapter = new kbcxAdapter(dataList);
						listView.setAdapter(kbAdapter);
						if ("200".equals(jsonobject.getString("statusCode"))) {
							JSONObject jsonobj = StringUtils
									.deleteNull(jsonobject);
							// Flag "3" responses carry a single table object in msg; all others
							// carry an array of tables.
							if ("3".equals(flag)) {
								JSONObject tables = jsonobj.getJSONObject("msg");
								loadData(tables);
								scroolView.setVisibility(View.GONE);
							} else {
								JSONArray tables = jsonobj.getJSONArray("msg");
								String mark = "";
								// An empty array shows the no-lesson tip and leaves the grid
								// blank.
								if (tables.length() == 0) {
									UIHelper.closeProgressDialog();
									UIHelper.showTip(MainMyKCBActivity.this,
											getResources().getString(
													R.string.noless));
									scroolView.setVisibility(View.GONE);
								}
								// Several tables: the button row is rebuilt, and only the first
								// table is loaded. Because put runs before addTab(String), that
								// method always sees a size of at least 1, so every button starts
								// grey and select(mark) highlights the first. A repeated type
								// keeps the later table in mapOther but still adds another button.
								if (tables.length() > 1) {
									scroolView.setVisibility(View.VISIBLE);
									layout1.removeAllViews();
									mapOther = new HashMap<String, JSONObject>();
									for (int i = 0; i < tables.length(); i++) {
										JSONObject tt = tables.getJSONObject(i);
										String name = tt.get("type").toString();
                                        if (i == 0) {
                                            mark = name;
                                            loadData(tt);
                                        }
                                        mapOther.put(name, tt);
										addTab(name);
									}
                                    select(mark);
								} else if (tables.length() == 1) {
									JSONObject tt = tables.getJSONObject(0);
									loadData(tt);
									scroolView.setVisibility(View.GONE);
								}
							}
						} else {
							scroolView.setVisibility(View.GONE);
							UIHelper.showTip(MainMyKCBActivity.this,
									jsonobject.getString("err"));
						}
						UIHelper.closeProgressDialog();
					} catch (JSONException e) {
						UIHelper.showTip(MainMyKCBActivity.this,
								getResources().getString(R.string.data_error));
					}
					UIHelper.closeProgressDialog();
				}

				@Override
				public void onSuccess(JSONModel jsonModel) {

				}

				@Override
				public void onFail() {
					UIHelper.closeProgressDialog();
					// Network-level failure; the grid keeps whatever the last attempt left.
					UIHelper.showTip(MainMyKCBActivity.this,
							getResources().getString(R.string.service_error));
				}
			});

		} else {
			UIHelper.closeProgressDialog();
			UIHelper.showTip(this, getResources().getString(R.string.neterror));
		}
	}

	/**
	 * Builds one table button in layout1, half the screen minus 10 px wide (530 px on a 1080 px
	 * screen). The table name is the tag, which both mapOther and select use to find it.
	 */
	private void addTab(String name) {
		try {
			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			DisplayMetrics outMetrics = new DisplayMetrics();
			wm.getDefaultDisplay().getMetrics(outMetrics);
			int width = outMetrics.widthPixels;
			int i = mapOther.size();
			LinearLayout layout2 = new LinearLayout(this);
			layout2.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width / 2 - 10, LinearLayout.LayoutParams.MATCH_PARENT);
            layout2.setLayoutParams(params);
			Button btn = new Button(this);
			Button btnLine = new Button(this);
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, -21);
			param.gravity = Gravity.CENTER;
			btn.setLayoutParams(param);
			btn.setGravity(Gravity.CENTER);
			btnLine.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 10));
			btnLine.setBackgroundColor(Color.parseColor("#2299ee"));
			if (i == 0) {
				btn.setBackgroundDrawable(null);
				btn.setTextColor(Color.parseColor("#2299ee"));
			} else {
				btn.setBackgroundDrawable(null);
				btn.setTextColor(Color.GRAY);
				btnLine.setVisibility(View.GONE);
			}
			btn.setText("   " + name + "课表   ");
			btn.setTag(name);
			btn.setTextSize(15);
			btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					String mark = ((Button) view).getTag().toString();
					JSONObject json = mapOther.get(mark);
					loadData(json);
					select(mark);
				}
			});
			layout2.addView(btn);
			layout2.addView(btnLine);
			layout1.addView(layout2);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * Highlights every button whose tag equals tag and centres the last one found. If none
     * matches, select stays null and the thrown exception is only printed, leaving all buttons
     * grey.
     */
    private void select(String tag) {
        Button select = null;
        try{
            for (int j = 0; j < layout1.getChildCount(); j++) {
                LinearLayout ll2 = (LinearLayout) layout1
                        .getChildAt(j);
                Button tv = (Button) ll2.getChildAt(0);
                Button tv2 = (Button) ll2.getChildAt(1);
                tv.setBackgroundDrawable(null);
                tv.setTextColor(Color.GRAY);
                if (tag.equals(tv.getTag().toString())) {
                    select = tv;
                    tv2.setVisibility(View.VISIBLE);
                } else {
                    tv2.setVisibility(View.GONE);
                }
            }
            int[] location = new int[2];
            select.getLocationInWindow(location);
            int x = location[0];
            select.setBackgroundDrawable(null);
            select.setTextColor(Color.parseColor("#2299ee"));
            @SuppressWarnings("deprecation")
            int halfScreenWidth = this.getWindow().getWindowManager().getDefaultDisplay().getWidth() / 2;
            // This centers the chosen button. On a 1080 px screen (half is 540), a button at x=700
            // and 200 px wide gives distance = 540 - 700 - 100 = -260. Scrolling by 260 then moves its
            // center from 800 to 540.
            int distance = halfScreenWidth - x - select.getWidth() / 2;
            scroolView.smoothScrollBy(-distance, 0);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

	/**
	 * Carries the tab index fixed when addTab(String, int) created the button.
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
	};

	/**
	 * Renders each row map as a label cell plus up to seven day cells. A new view is inflated on
	 * every getView call, so no state carries over between rows.
	 */
	private class kbcxAdapter extends BaseAdapter {
		private List<Map> list = new ArrayList<Map>();

		public kbcxAdapter(List<Map> l) {
			list = l;
		}

		public kbcxAdapter() {
		}

		@Override
		public int getCount() {
			return list.size();
		}

		public void setData(List<Map> l) {
			list = l;
			this.notifyDataSetChanged();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the row map.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = getLayoutInflater().inflate(R.layout.kebiaocx_item, null);
			TextView date_tv1 = (TextView) v.findViewById(R.id.date_tv1);
			TextView date_tv = (TextView) v.findViewById(R.id.date_tv);
			TextView col1 = (TextView) v.findViewById(R.id.col_1);
			TextView col2 = (TextView) v.findViewById(R.id.col_2);
			TextView col3 = (TextView) v.findViewById(R.id.col_3);
			TextView col4 = (TextView) v.findViewById(R.id.col_4);
			TextView col5 = (TextView) v.findViewById(R.id.col_5);
			TextView col6 = (TextView) v.findViewById(R.id.col_6);
			TextView col7 = (TextView) v.findViewById(R.id.col_7);
			Map map = list.get(position);
			// The header row is drawn white on blue.
			if (position == 0) {
				date_tv.setTextColor(Color.WHITE);
				col1.setTextColor(Color.WHITE);
				col2.setTextColor(Color.WHITE);
				col3.setTextColor(Color.WHITE);
				col4.setTextColor(Color.WHITE);
				col5.setTextColor(Color.WHITE);
				col6.setTextColor(Color.WHITE);
				col7.setTextColor(Color.WHITE);

				date_tv.setBackgroundColor(Color.parseColor("#12b7f5"));
				col1.setBackgroundColor(Color.parseColor("#12b7f5"));
				col2.setBackgroundColor(Color.parseColor("#12b7f5"));
				col3.setBackgroundColor(Color.parseColor("#12b7f5"));
				col4.setBackgroundColor(Color.parseColor("#12b7f5"));
				col5.setBackgroundColor(Color.parseColor("#12b7f5"));
				col6.setBackgroundColor(Color.parseColor("#12b7f5"));
				col7.setBackgroundColor(Color.parseColor("#12b7f5"));
			}
			KctableHolder h = new KctableHolder();
			try {
				// Later rows split the label on its newline into two lines; a label without a
				// newline throws, the catch swallows it, and the day cells keep their layout
				// defaults.
				if (0 == position) {
					date_tv.setText(map.get(h.jcDesc).toString());
				} else {
					String[] temp = map.get(h.jcDesc).toString().split("\n");
					date_tv1.setVisibility(View.VISIBLE);
					date_tv1.setText(temp[0]);
					date_tv.setText(temp[1]);
					date_tv.setTextSize(8);
					date_tv.setTextColor(Color.GRAY);
				}
				// A missing key gives an empty cell; a present value is rendered as HTML.
				if (map.get(h.co1) != null) {
					col1.setText(Html.fromHtml(map.get(h.co1).toString()));
				} else {
					col1.setText("");
				}
				if (map.get(h.co2) != null) {
					col2.setText(Html.fromHtml(map.get(h.co2).toString()));
				} else {
					col2.setText("");
				}
				if (map.get(h.co3) != null) {
					col3.setText(Html.fromHtml(map.get(h.co3).toString()));
				} else {
					col3.setText("");
				}
				if (map.get(h.co4) != null) {
					col4.setText(Html.fromHtml(map.get(h.co4).toString()));
				} else {
					col4.setText("");
				}
				if (map.get(h.co5) != null) {
					col5.setText(Html.fromHtml(map.get(h.co5).toString()));
				} else {
					col5.setText("");
				}
				// Columns 6 and 7 depend on LessonLength, the length of the last row parsed, not
				// the length of this row.
				if (LessonLength >= 7) {
					col6.setVisibility(View.VISIBLE);
					if (map.get(h.co6) != null) {
						col6.setText(Html.fromHtml(map.get(h.co6).toString()));
					} else {
						col6.setText("");
					}
				}
				if (LessonLength >= 8) {
					col7.setVisibility(View.VISIBLE);
					if (map.get(h.co7) != null) {
						col7.setText(Html.fromHtml(map.get(h.co7).toString()));
					} else {
						col7.setText("");
					}
				}
			} catch (Exception e) {
			}
			return v;
		}
	}

	/**
	 * The default field values are the map keys that loadData writes and getView reads, so both
	 * sides must use the same instance values; createKctableHolders overwrites the fields with
	 * cell text instead.
	 */
	public final static class KctableHolder {
		public Date date;
		public String jcDesc = "jcDesc";
		public String co1 = "co1";
		public String co2 = "co2";
		public String co3 = "co3";
		public String co4 = "c04";
		public String co5 = "c05";
		public String co6 = "c06";
		public String co7 = "c07";
	}

	private List<KctableHolder> holders = new ArrayList<KctableHolder>();

	/**
	 * For each period with a positive day count, builds one holder per section and scans every
	 * Hashtable in listkc. An entry fills a cell when its intjc equals the section and its chrjclx
	 * matches the period ("1" to "4" in order); intxq 1 to 5 picks the column, and a later match
	 * overwrites. For example, with intsw=1 and intswjs=2, an entry with intjc 2, chrjclx "2" and
	 * intxq 3 sets the second morning row's co3 to strbjmc(strxkmc). kbAdapter must already exist.
	 */
	public void createKctableHolders(List listkc) {
		holders.clear();
		if (intzs > 0) {
			for (int i = 1; i <= intzsjs; i++) {
				KctableHolder holder = new KctableHolder();
				String type = "早上";
				holder.jcDesc = type + "(" + i + "节)";
				for (int m = 0; m < listkc.size(); m++) {
					Hashtable htkc = (Hashtable) listkc.get(m);
					if (i == StringUtils.StrToInt(htkc.get("intjc").toString())) {
						if ("1".equals(htkc.get("chrjclx").toString())) {
							String strbjmc = htkc.get("strbjmc").toString();
							String strxkmc = htkc.get("strxkmc").toString();
							String desc = strbjmc + "(" + strxkmc + ")";
							int intxq = StringUtils.StrToInt(htkc
									.get("intxq")
									.toString());
							switch (intxq) {
								case 1:
									holder.co1 = desc;
									break;
								case 2:
									holder.co2 = desc;
									break;
								case 3:
									holder.co3 = desc;
									break;
								case 4:
									holder.co4 = desc;
									break;
								case 5:
									holder.co5 = desc;
									break;
								default:
									break;
							}
						}
					}
				}
				holders.add(holder);
			}
		}
		// Same scan as above, matching chrjclx "2" against intswjs sections.
		if (intsw > 0) {
			for (int i = 1; i <= intswjs; i++) {
				KctableHolder holder = new KctableHolder();
				String type = "上午";
				holder.jcDesc = type + "(" + i + "节)";
				for (int m = 0; m < listkc.size(); m++) {
					Hashtable htkc = (Hashtable) listkc.get(m);
					if (i == StringUtils.StrToInt(htkc.get("intjc").toString())) {
						if ("2".equals(htkc.get("chrjclx").toString())) {
							String strbjmc = htkc.get("strbjmc").toString();
							String strxkmc = htkc.get("strxkmc").toString();
							String desc = strbjmc + "(" + strxkmc + ")";
							int intxq = StringUtils.StrToInt(htkc
									.get("intxq")
									.toString());
							switch (intxq) {
								case 1:
									holder.co1 = desc;
									break;
								case 2:
									holder.co2 = desc;
									break;
								case 3:
									holder.co3 = desc;
									break;
								case 4:
									holder.co4 = desc;
									break;
								case 5:
									holder.co5 = desc;
									break;
								default:
									break;
							}
						}
					}
				}
				holders.add(holder);
			}
		}
		Log.d(TAG, "intxw===" + intxw + "intxwjs===" + intxwjs);
		// Same scan, matching chrjclx "3".
		if (intxw > 0) {
			for (int i = 1; i <= intxwjs; i++) {
				KctableHolder holder = new KctableHolder();
				String type = "下午";
				holder.jcDesc = type + "(" + i + "节)";
				for (int m = 0; m < listkc.size(); m++) {
					Hashtable htkc = (Hashtable) listkc.get(m);
					if (i == StringUtils.StrToInt(htkc.get("intjc").toString())) {
						if ("3".equals(htkc.get("chrjclx").toString())) {
							String strbjmc = htkc.get("strbjmc").toString();
							String strxkmc = htkc.get("strxkmc").toString();
							String desc = strbjmc + "(" + strxkmc + ")";
							int intxq = StringUtils.StrToInt(htkc
									.get("intxq")
									.toString());
							switch (intxq) {
								case 1:
									holder.co1 = desc;
									break;
								case 2:
									holder.co2 = desc;
									break;
								case 3:
									holder.co3 = desc;
									break;
								case 4:
									holder.co4 = desc;
									break;
								case 5:
									holder.co5 = desc;
									break;
								default:
									break;
							}
						}
					}
				}
				holders.add(holder);
			}
		}
		// Same scan, matching chrjclx "4".
		if (intws > 0) {
			for (int i = 1; i <= intwsjs; i++) {
				KctableHolder holder = new KctableHolder();
				String type = "晚上";
				holder.jcDesc = type + "(" + i + "节)";
				for (int m = 0; m < listkc.size(); m++) {
					Hashtable htkc = (Hashtable) listkc.get(m);
					if (i == StringUtils.StrToInt(htkc.get("intjc").toString())) {
						if ("4".equals(htkc.get("chrjclx").toString())) {
							String strbjmc = htkc.get("strbjmc").toString();
							String strxkmc = htkc.get("strxkmc").toString();
							String desc = strbjmc + "(" + strxkmc + ")";
							int intxq = StringUtils.StrToInt(htkc
									.get("intxq")
									.toString());
							switch (intxq) {
								case 1:
									holder.co1 = desc;
									break;
								case 2:
									holder.co2 = desc;
									break;
								case 3:
									holder.co3 = desc;
									break;
								case 4:
									holder.co4 = desc;
									break;
								case 5:
									holder.co5 = desc;
									break;
								default:
									break;
							}
						}
					}
				}
				holders.add(holder);
			}
		}

		kbAdapter.notifyDataSetChanged();
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		selectItem(position);
	}

	/**
	 * Stays false until the isMng request returns true.
	 */
	private boolean tkRole = false;
	private IntentFilter intentFilterjl = new IntentFilter();
	private BroadcastReceiver broadcastReceiverjl = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The broadcast reloads the adjustment list from page 1.
			if (intent.getAction().equals("REFRESH_TK_LIST")) {
				MainMyKCBActivity.this.isShowProgressDialog = false;
				onRefresh();
			}
		}

	};
	private PullToRefreshListView tklistView;

	/**
	 * msg must be a boolean; an error status, a parse failure or onFail leaves tkRole unchanged.
	 */
	public void getTKRole() {
		try {
			if (Networkstate.isNetworkAvailable(this)) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("servicecode", "0108");
				map.put("method", "isMng");
				ApiClient.getGeneralJson(this, false, map, new ApiCallback() {

					@Override
					public void onSuccessToJson(JSONObject jsonobject) {
						try {
							if ("200".equals(jsonobject.getString("statusCode"))) {
								tkRole = jsonobject.getBoolean("msg");
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							UIHelper.closeProgressDialog();
						}
					}

					@Override
					public void onSuccess(JSONModel jsonModel) {

					}

					@Override
					public void onFail() {

					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only ever used as the empty list handed to the adapter when a refresh returns no rows.
	 */
	public List<Map<String, String>> tkdataList = new ArrayList<Map<String, String>>();

	/**
	 * Requests one page with args "pageIndex,numperpage", for example "2,10" for the second page,
	 * and maps each record to keys id, name and txt1 to txt12.
	 */
	private void loadTkData() {
		if (Networkstate.isNetworkAvailable(this)) {
			UIHelper.showProgressDialog(this);
			Map<String, String> map = new HashMap<String, String>();
			map.put("servicecode", "0108");
			map.put("method", "getAdjustAppList");
			map.put("args", pageIndex + "," + numperpage);
			ApiClient.getGeneralJson(this, false, map, new ApiCallback() {

				@Override
				public void onSuccessToJson(JSONObject jsonobject) {
					List<Map<String, String>> listClasses = null;
					try {
						if ("200".equals(jsonobject.getString("statusCode"))) {
							JSONArray array = jsonobject.getJSONArray("msg");
							JSONObject obj = null;
							if (array.length() != 0) {
								listClasses = new ArrayList<Map<String, String>>();
								for (int i = 0; i < array.length(); i++) {
									obj = array.getJSONObject(i);
									Map<String, String> map = new HashMap<String, String>();
									map.put("id",
											StringUtils
													.getString(obj, "plan_id"));
									String priorityLabel = StringUtils.getString(obj,
											"priority");
									// Priorities 1 to 3 get a fixed label; any other value is
									// shown as received.
									if ("1".equals(priorityLabel)) {
										priorityLabel = "方案一：";
									} else if ("2".equals(priorityLabel)) {
										priorityLabel = "方案二：";
									} else if ("3".equals(priorityLabel)) {
										priorityLabel = "方案三：";
									}
									map.put("name", priorityLabel);
									String planLabel = StringUtils.getString(obj,
											"plan_flg");
									if ("0".equals(planLabel)) {
										planLabel = "可行方案";
									} else if ("1".equals(planLabel)) {
										planLabel = "冲突方案";
									}
									String status = StringUtils
											.getString(obj, "status");
									// An approved status replaces the plan label; statuses other
									// than 1 and 2 show as pending.
									if ("1".equals(status)) {
										map.put("txt2", "已通过");
										planLabel = "通过方案";
									} else if ("2".equals(status)) {
										map.put("txt2", "已驳回");
									} else {
										map.put("txt2", "待审核");
									}
									map.put("txt1", priorityLabel + planLabel);
									map.put("txt3",
											"开始时间："
													+ StringUtils.getString(obj,
															"begin_date"));
									String adjust_flg = StringUtils.getString(
											obj, "adjust_flg");
									String adjust_section_num = StringUtils
											.getString(obj, "adjust_section_num");
									// The conditional binds looser than the concatenation, so a
									// long adjustment shows only its label, while a short one also
									// gets the count: "1" with a count of 2 gives the short label
									// followed by "2节".
									map.put("txt4",
											"2".equals(adjust_flg) ? "长调 "
													: "短调 "
													+ adjust_section_num + "节");
									map.put("txt5",
											StringUtils.getString(obj,
													"app_user_name"));
									map.put("txt6",
											StringUtils.getString(obj,
													"class_name"));
									map.put("txt7",
											StringUtils.getString(obj,
													"subject_name"));
									map.put("txt8",
											StringUtils.getString(obj,
													"week_name")
													+ "第"
													+ StringUtils.getString(obj,
															"burl") + "节");
									map.put("txt9",
											StringUtils.getString(obj,
													"to_user_name"));
									map.put("txt10",
											StringUtils.getString(obj,
													"to_class_name"));
									map.put("txt11",
											StringUtils.getString(obj,
													"to_subject_name"));
									map.put("txt12",
											StringUtils.getString(obj,
													"to_week_name")
													+ "第"
													+ StringUtils.getString(obj,
													"to_burl") + "节");
									listClasses.add(map);
								}
								if (listClasses.size() > 0) {
									// A full page (10 or more rows) shows the footer. It is
									// removed before being added so that repeated pages never
									// attach it twice; a shorter page hides it as the last page.
									if (StringUtils.StrToInt(numperpage) <= listClasses
											.size()) {// 如果数据足够一页显示
										footerMoreBtn.setEnabled(true);
										footerMoreBtn.setText("点击加载更多");
										tklistView.showFooterView();
										tklistView.removeFooterView(footerView);
										tklistView.addFooterView(footerView);
									} else {
										tklistView.hideFooterView();
									}
									// On refresh, the accumulated rows are dropped before this
									// page is appended, so pull-to-refresh replaces the list.
									if (refresh) {
										refresh = false;
										list.clear();
									}
									if (listClasses.size() > 0)
									{
										list.addAll(listClasses);
										listAdapter.setData(list);
									}
								} else {
									listAdapter.setData(list);
								}
							} else {
								// An empty page on refresh swaps the adapter to the cleared
								// tkdataList, and on load more it keeps showing list. Either way
								// list and the refresh flag are left untouched. The next non-empty
								// page therefore still starts from a cleared list.
								UIHelper.showTip(
										MainMyKCBActivity.this,
										getResources().getString(
												R.string.searcherror));
								tkdataList.clear();
								if (listAdapter != null) {
									listAdapter.setData(refresh ? tkdataList : list);
								}
								tklistView.hideFooterView();
							}
						}
					} catch (Exception e) {
						log(e.toString());
						e.printStackTrace();
					} finally {
						// Always ends the pull-to-refresh state, whatever the outcome.
						if (tklistView != null) {
							tklistView.onRefreshComplete();
						}
						UIHelper.closeProgressDialog();
					}
				}

				@Override
				public void onSuccess(JSONModel jsonModel) {

				}

				@Override
				public void onFail() {
					if (MainMyKCBActivity.this != null) {
						tklistView.onRefreshComplete();
						// Steps the page back so the next load-more retries the same page.
						if (pageIndex > 1) {
							pageIndex--;
							footerMoreBtn.setText("点击加载更多");
						}
						UIHelper.closeProgressDialog();
						UIHelper.showTip(
								MainMyKCBActivity.this,
								getResources().getString(
										R.string.service_error));
					}
				}
			});
		} else {
			// Offline: the same rollback as onFail, but no progress dialog was opened.
			tklistView.onRefreshComplete();
			if (pageIndex > 1) {
				pageIndex--;
				footerMoreBtn.setText("点击加载更多");
			}
			UIHelper.showTip(this,
					getResources().getString(R.string.neterror));
		}
	}

	@Override
	public void onRefresh() {
		pageIndex = 1;
		refresh = true;
		loadTkData();
	}

	@Override
	public void onClick(View v) {
		// Only the footer button is handled here; other views using this listener fall through.
		if (v.getId() == R.id.footer_more_btn) {
			// The page number advances before the request, and a failed request steps it back.
			refresh = false;
			pageIndex++;
			footerMoreBtn.setText("正在加载更多...");
			loadTkData();
		}
	}
}
