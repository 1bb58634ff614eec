/*
 * Shows a horizontal strip of column tabs above a ViewPager and keeps the two in step. loadColumns
 * asks the server for the menu list when a network is available, parses it into ClassHomeTypes,
 * then loadNews builds one tab per column and a fresh ClassHomeMainAdapter carrying the current
 * search text. Tapping a tab selects it and moves the pager; swiping the pager selects the
 * matching tab through onPageSelected. Every change in the search box is broadcast as
 * "CHANGE_VALUE" with the text in "value". A flag starting with "book" shows a "登记" button that
 * opens BookAddActivity.
 */
package com.elvifen.eduapp.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.elvifen.eduapp.BaseActivity;
import com.elvifen.eduapp.R;
import com.elvifen.eduapp.adapter.ClassHomeMainAdapter;
import com.elvifen.eduapp.models.ClassHomeTypes;
import com.elvifen.eduapp.models.JSONModel;
import com.elvifen.eduapp.ui.SliderScrollView;
import com.elvifen.eduapp.utils.ApiCallback;
import com.elvifen.eduapp.utils.ApiClient;
import com.elvifen.eduapp.utils.Networkstate;
import com.elvifen.eduapp.utils.StringUtils;
import com.elvifen.eduapp.utils.UIHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 主界面功能模块 切换页面的主类
 * 
 * 
 * 
 */
@SuppressLint("NewApi")
public class ClassHomeActivity extends BaseActivity implements
		ViewPager.OnPageChangeListener {
	public static final String TAG = "MainMessageActivity";
	private SliderScrollView mSliderScrollView;
	private ClassHomeTypes mSchoolColumns;
	private ViewPager mViewPager;
	private LinearLayout mSchoolColumnWarp;
	private ClassHomeMainAdapter mSchoolNewsMainAdapter;
	private SharedPreferences sharedPreferences;
	private String flag = "";
	private String btn1 = "";
	private String btn2 = "";
	Intent intent = null;
	public String addFlag = "";
	public String role;
	public String popedomflg;

	public boolean isread = true;

	public String status = "";
	private boolean tabSelected = false;
	private IntentFilter intentFilter;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate, so the receiver is removed when the screen is
		// destroyed.
		unregisterReceiver(broadcastReceiver);
	}

	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (tabSelected) {
			} else if ("com.elvifen.eduapp.getRole".equals(intent.getAction())) {
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		intentFilter = new IntentFilter();
		intentFilter.addAction("com.elvifen.eduapp.getRole");
		registerReceiver(broadcastReceiver, intentFilter);
		sharedPreferences = this.getSharedPreferences("ELVIFEN_NEWAPP_SP",
				Context.MODE_PRIVATE);
		setContentView(R.layout.news);
		initTopView(this);
		initSearchView(this);
		// Extras must be present: title, flag and mkid are all read through getExtras without a
		// null check.
		this.top_title_txt.setText(getIntent().getExtras().getString("title"));
		this.top_imgbtnl.setVisibility(View.VISIBLE);
		if ("news".equalsIgnoreCase(getIntent().getExtras().getString("flag"))) {
			this.top_imgbtnr.setVisibility(View.GONE);
		} else {
			this.top_imgbtnr.setVisibility(View.VISIBLE);
		}
		// Hides the left button whatever the earlier line set.
		this.top_imgbtnl.setVisibility(View.GONE);
		this.top_sure_btn.setText("登记");
		flag = getIntent().getExtras().getString("flag");
		mkid = getIntent().getExtras().getString("mkid");
		if (!StringUtils.isNull(flag)) {
			if (flag.startsWith("book")) {
				this.top_imgbtnr.setVisibility(View.INVISIBLE);
				this.top_sure_btn.setVisibility(View.VISIBLE);
			}
		}

		mSliderScrollView = (SliderScrollView) findViewById(R.id.school_slider_scrollview);
		mSchoolColumnWarp = (LinearLayout) findViewById(R.id.school_column_warp);
		mViewPager = (ViewPager) findViewById(R.id.main_content);
		mViewPager.setOnPageChangeListener(this);
		sharedPreferences = this.getSharedPreferences("ELVIFEN_NEWAPP_SP",
				Context.MODE_PRIVATE);
		loadColumns();
		// One intent is reused for every keystroke; its "value" extra is overwritten before each
		// broadcast.
		intent = new Intent("CHANGE_VALUE");
		search_value_edt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				intent.putExtra("value", s.toString());
				sendBroadcast(intent);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	@Override
	public void sure(View view) {
		Intent intent = new Intent(this, BookAddActivity.class);
		startActivityForResult(intent, 6);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	@Override
	public void needRefresh2(Intent intent) {
		// Rebuilds the tabs and adapter, then restores the page from the "index" extra, defaulting
		// to 0; it relies on the columns already being loaded.
		currentIndex = intent.getIntExtra("index", 0);
		loadNews();
		mViewPager.setCurrentItem(currentIndex);
	}

	/**
	 * Each strip child is a LinearLayout whose first child is the tab button; a view that is not
	 * found yields 0, the first tab.
	 */
	public int getViewIndex(View view) {
		int i;
		for (i = 0; i < mSchoolColumnWarp.getChildCount(); i++) {
			View v = mSchoolColumnWarp.getChildAt(i);
			if (((LinearLayout) v).getChildAt(0) == view)
				return i;
		}
		return 0;
	}

	public void selectItem(View view) {
		for (int i = 0; i < mSchoolColumnWarp.getChildCount(); i++) {
			View v = mSchoolColumnWarp.getChildAt(i);
			if (((LinearLayout) v).getChildAt(0) == view) {
				selectItem(i);
				break;
			}
		}
	}

	/**
	 * Resets every tab to gray and shows the underline bar (second child) only under the chosen
	 * one; index must be within the strip or btn stays null.
	 */
	public void selectItem(int index) {
		currentIndex = index;
		tabSelected = true;

		Button btn = null;

		for (int i = 0; i < mSchoolColumnWarp.getChildCount(); i++) {
			LinearLayout ll = (LinearLayout) mSchoolColumnWarp.getChildAt(i);
			Button v = (Button) ll.getChildAt(0);
			Button v1 = (Button) ll.getChildAt(1);
			v.setBackgroundDrawable(null);
			v.setTextColor(Color.GRAY);
			if (i == index) {
				btn = v;
				v1.setVisibility(View.VISIBLE);
			} else {
				v1.setVisibility(View.GONE);
			}
		}

		int[] location = new int[2];
		// x is the button's left edge in window coordinates, measured before scrolling.
		btn.getLocationInWindow(location);
		int x = location[0];

		btn.setBackgroundDrawable(null);
		btn.setTextColor(Color.parseColor("#2299ee"));

		ClassHomeTypes.NewsMng tag = (ClassHomeTypes.NewsMng) btn.getTag();

		// scroll the column strip so the selected button sits in the middle
		int windowWidth = this.getWindow().getWindowManager()
				.getDefaultDisplay().getWidth();
		int newScrollX = windowWidth / 2;

		int w = btn.getWidth() / 2;

		// Distance from the button centre to the screen centre. E.g. width 1080 gives centre 540;
		// a 200 px button at x 700 gives dis 540-700-100 = -260, so the strip scrolls 260 px and
		// the button centre moves from 800 to 540.
		int dis = newScrollX - x - w;

		mSliderScrollView.smoothScrollBy(-dis, 0);

		// Once a tab has been selected, a "book" flag hides the register button and any other flag
		// hides the right image button.
		if (!StringUtils.isNull(flag)) {
			if (flag.startsWith("book")) {
				this.top_sure_btn.setVisibility(View.GONE);
			} else {
				this.top_imgbtnr.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Becomes true once a network is seen and then stays true; without a network loadColumns does
	 * nothing and no tabs are built.
	 */
	private boolean needUpdate() {
		if (Networkstate.isNetworkAvailable(this))
			needUpdate = true;
		return needUpdate;
	}

	@Override
	public void search(View view) {
		// Rebuilds the pages with the current search text, but only once columns have loaded.
		if (mSchoolColumns != null)
			loadNews();
	}

	private boolean needUpdate = false;
	private String mkid = "";
	private int currentIndex = 0;

	private void loadNews() {
		WindowManager wm = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);
		int widthPixels = outMetrics.widthPixels;

		List<ClassHomeTypes.NewsMng> mng = mSchoolColumns.getNewsMngList();
		mSchoolColumnWarp.removeAllViews();
		for (int i = 0; i < mng.size(); i++) {
			ClassHomeTypes.NewsMng m = mng.get(i);
			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);
			// With more than four columns each tab is a quarter of the screen minus 10 px, so the
			// strip scrolls; with four or fewer the width is split evenly. E.g. 1080 px and 3
			// columns give 360 each, and 6 columns give 260 each. With no columns the loop does
			// not run, so no division by zero occurs.
			layout.setLayoutParams(new LinearLayout.LayoutParams(
					widthPixels / 4 - 10, LinearLayout.LayoutParams.MATCH_PARENT));
			if (mng.size() <= 4) {
				layout.setLayoutParams(new LinearLayout.LayoutParams(
						widthPixels / mng.size(), LinearLayout.LayoutParams.MATCH_PARENT));
			}
			Button sliderButton = new Button(this);
			Button bgBtn = new Button(this);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, -21);
			layoutParams.gravity = Gravity.CENTER;
			sliderButton.setLayoutParams(layoutParams);
			sliderButton.setGravity(Gravity.CENTER);
			// A 10 px coloured bar under the tab acts as the selection underline.
			bgBtn.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 10));
			bgBtn.setBackgroundColor(Color.parseColor("#2299ee"));
			// The first tab starts highlighted with its bar visible; every other tab is gray with
			// its bar hidden.
			if (i == 0) {
				sliderButton.setBackgroundDrawable(null);
				sliderButton.setTextColor(Color.parseColor("#2299ee"));
			} else {
				sliderButton.setBackgroundDrawable(null);
				sliderButton.setTextColor(Color.GRAY);
				bgBtn.setVisibility(View.GONE);
			}
			sliderButton.setText(m.type_name);
			// The tag holds the column model, which selectItem reads back from the chosen button.
			sliderButton.setTag(m);
			sliderButton.setTextSize(15.0F);
			sliderButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					int index = getViewIndex(view);
					selectItem(index);
					mViewPager.setCurrentItem(index);
				}
			});
			layout.addView(sliderButton);
			layout.addView(bgBtn);
			mSchoolColumnWarp.addView(layout);
		}

		// A new adapter is created on each rebuild so the pages pick up the latest columns and
		// search text.
		mSchoolNewsMainAdapter = new ClassHomeMainAdapter(this, mSchoolColumns,
				status, search_value_edt.getText().toString());
		mViewPager.setAdapter(mSchoolNewsMainAdapter);
	}

	private void loadColumns() {
		if (needUpdate()) {
			UIHelper.showProgressDialog(this);
			Map<String, String> params = new HashMap<String, String>();
			params.put("serviceCode", "dz001");
			params.put("method", "getMenuList");
			ApiClient.getClassHomeJson(this, params, new ApiCallback() {

				@Override
				public void onSuccess(JSONModel jsonModel) {

				}

				@Override
				public void onFail() {
					if (ClassHomeActivity.this != null) {
						UIHelper.closeProgressDialog();
						UIHelper.showTip(ClassHomeActivity.this, ClassHomeActivity.this
								.getResources().getString(R.string.service_error));
					}
				}

				@Override
				public void onSuccessToJson(JSONObject jsonobject) {
					try {
						// A response that fails to parse is logged and reported with a tip, and
						// the dialog is still closed.
						mSchoolColumns = new ClassHomeTypes(jsonobject);
						loadNews();
						UIHelper.closeProgressDialog();
					} catch (Exception e) {
						UIHelper.closeProgressDialog();
						log(e.toString());
						UIHelper.showTip(ClassHomeActivity.this, ClassHomeActivity.this
								.getResources().getString(R.string.service_error));
					}
				}
			});
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int index) {
		// Keeps the tab highlight and scroll position in step when the user swipes between pages.
		selectItem(index);
	}
}
