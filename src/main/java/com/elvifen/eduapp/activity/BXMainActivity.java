/*
 * Shows repair categories as a horizontally scrolling tab strip above a ViewPager with one page
 * per category. loadColumns requests the categories from the server and fills dataList, then
 * loadNews builds one tab per entry and hands the same list to the pager adapter, so tab i and
 * page i always match. A tab click and a page swipe both end in selectItem, which highlights the
 * tab and scrolls the strip to centre it, while onPageSelected keeps title and id on the visible
 * category for the create screen. Each change to the search text is broadcast with the
 * "CHANGE_VALUE" action.
 */
package com.elvifen.eduapp.activity;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.elvifen.eduapp.BaseActivity;
import com.elvifen.eduapp.R;
import com.elvifen.eduapp.adapter.BXMainAdapter;
import com.elvifen.eduapp.models.JSONModel;
import com.elvifen.eduapp.ui.SliderScrollView;
import com.elvifen.eduapp.utils.ApiCallback;
import com.elvifen.eduapp.utils.ApiClient;
import com.elvifen.eduapp.utils.Networkstate;
import com.elvifen.eduapp.utils.UIHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BXMainActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
	public static final String TAG = "jw";
	/**
	 * Static, so the value is shared by every instance of this activity; selectItem writes it on
	 * each tab change.
	 */
	public static int currentIndex = 0;

	private LinearLayout mSchoolColumnWarp;

	/**
	 * Each map holds a category under the keys "name" and "ywid"; it stays null until the first
	 * successful load, and search only rebuilds the tabs once it is set.
	 */
	private List<Map<String, String>> dataList = null;
	private SliderScrollView mSliderScrollView;
	private BXMainAdapter mSchoolNewsMainAdapter;
	private ViewPager mViewPager;
	
	private SharedPreferences sharedPreferences;
	
	/**
	 * One intent is reused for every broadcast, and its "value" extra is overwritten on each text
	 * change.
	 */
	Intent intentBX = null;

	private boolean needUpdate = false;
	
	/**
	 * Name and id of the category on the current page, passed to the create screen; set from the
	 * first category on load, then from onPageSelected.
	 */
	private String title = "";
	private String id = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		intentBX = new Intent("CHANGE_VALUE");
		sharedPreferences = this.getSharedPreferences("ELVIFEN_NEWAPP_SP",Context.MODE_PRIVATE);
		setContentView(R.layout.news);
		initTopView(this);
		initSearchView(this);
		// The launching intent must carry the extras "title", "bgcolor" and "ywid"; all three are
		// read here and in loadColumns.
		top_title_txt.setText(this.getIntent().getExtras().getString("title"));
		
		top_imgbtnl.setVisibility(View.VISIBLE);
		top_imgbtnr.setVisibility(View.VISIBLE);
		Drawable drawable = getResources().getDrawable(R.mipmap.blue_search_btn);
		drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
		top_imgbtnl.setCompoundDrawables(drawable, null, null, null);
		Drawable drawable2 = getResources().getDrawable(R.mipmap.blue_create_btn);
		drawable2.setBounds(0,0,drawable2.getMinimumWidth(),drawable2.getMinimumHeight());
		top_imgbtnr.setCompoundDrawables(drawable2, null, null, null);
		
		LinearLayout allview = (LinearLayout) findViewById(R.id.activity_main_layout);
		// The extra must be a colour string that Color.parseColor accepts, or it throws
		// IllegalArgumentException.
		allview.setBackgroundColor(Color.parseColor(this.getIntent().getExtras().getString("bgcolor"))); // 设置背景颜色
		mSliderScrollView = (SliderScrollView) findViewById(R.id.school_slider_scrollview);
		mSchoolColumnWarp = (LinearLayout) findViewById(R.id.school_column_warp);
		mViewPager = (ViewPager) findViewById(R.id.main_content);
		// Registering this activity means a swipe reaches onPageSelected and updates the tab
		// strip.
		mViewPager.setOnPageChangeListener(this);
		mViewPager.setBackgroundColor(Color.WHITE);
		
		sharedPreferences = this.getSharedPreferences("ELVIFEN_NEWAPP_SP",
				Context.MODE_PRIVATE);
		loadColumns();

		//搜索监听
		search_value_edt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Sends the full current text on every keystroke, not just the changed characters.
				intentBX.putExtra("value", s.toString());
				sendBroadcast(intentBX);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}	
	

	/**
	 * 发布
	 * @param view
     */
	@Override
	public void imgbtnRight(View view){
		Intent intent=new Intent();
		intent.setClass(this, ZwbaoxiuAddActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("id", id);
		// Request code 5 identifies this launch when the create screen returns a result.
		startActivityForResult(intent, 5);
		 this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/**
	 * 搜索
     */
	@Override
	public void imgbtnLeft(View view){
		showSearchView();
	}

	@Override
	public void needRefresh() {
		// Fetches the categories again, which rebuilds every tab and replaces the pager adapter.
		loadColumns();
	}


	/**
	 * 根据传入的view获取index position
	 */
	public int getViewIndex(View view) {
		// Each strip child is the LinearLayout built in loadNews, with the tab Button at index 0,
		// and the match is by identity; if nothing matches it returns 0, so an unknown view
		// selects the first tab.
		for (int i = 0; i < mSchoolColumnWarp.getChildCount(); i++) {
			View v = mSchoolColumnWarp.getChildAt(i);
			if (((LinearLayout)v).getChildAt(0) == view){
				return i;
			}
		}
		return 0;
	}
	/**
	 * Unlike getViewIndex, this does nothing when the view is not one of the tab buttons.
	 */
	public void selectItem(View view) {
		for (int i = 0; i < mSchoolColumnWarp.getChildCount(); i++) {
			View v = mSchoolColumnWarp.getChildAt(i);
			if (((LinearLayout)v).getChildAt(0) == view){
				selectItem(i);
				break;
			}	
		}
	}
	/**
	 *改变topbar 标题上的状态
	 * @param index
	 */
	public void selectItem(int index) {
		Button btn = null;
		// Resets every tab to gray and hides every bar, then shows only the bar under the chosen
		// index.
		for (int i = 0; i < mSchoolColumnWarp.getChildCount(); i++) {
			LinearLayout ll = (LinearLayout) mSchoolColumnWarp.getChildAt(i);
			Button v=(Button) ll.getChildAt(0);
			Button v2=(Button) ll.getChildAt(1);
			v.setBackgroundDrawable(null);
			v.setTextColor(Color.GRAY);
			
			if (i == index) {
				btn = v;
				v2.setVisibility(View.VISIBLE);
			}else{
				v2.setVisibility(View.GONE);
			}
		}

		// Centres the tab: distance = half the screen width - tab left edge - half the tab width.
		// For a 1080-pixel screen, a tab at x=700 and 200 wide gives 540-700-100 = -260, so the
		// strip scrolls by +260 and the tab centre moves from 800 to 540.
		int location[] = new int[2];
		btn.getLocationInWindow(location);
		int x = location[0];
		
		btn.setBackgroundDrawable(null);
		btn.setTextColor(Color.parseColor("#2299ee"));
		
		int mOffsetX = getWindow().getWindowManager().getDefaultDisplay().getWidth() / 2;
		int distance = mOffsetX - x - btn.getWidth() / 2;
		currentIndex = index;
		mSliderScrollView.smoothScrollBy(-distance, 0);
	}
	/**
	 * Sets the flag when the network is available and returns it; loadColumns shows the
	 * network-error tip when this returns false.
	 */
	private boolean needUpdate() {
		if (Networkstate.isNetworkAvailable(BXMainActivity.this)){
			needUpdate = true;
		}
		return needUpdate;
	}

	@Override
	public void search(View view) {
		// Rebuilds tabs and pages from the cached list without calling the server again.
		if (dataList != null) {
			loadNews();
		}
	}
	/**
	 *生成headerbar
	 */
	private void loadNews() {
		WindowManager wm = (WindowManager) getSystemService(Service.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);
		int intScreenWidth = outMetrics.widthPixels;

		// Clears the old tabs first so repeated calls do not add duplicates.
		mSchoolColumnWarp.removeAllViews();
		for (int i = 0; i < dataList.size(); i++) {
			Map<String, String> map = dataList.get(i);

			LinearLayout ll = new LinearLayout(BXMainActivity.this);
			ll.setOrientation(LinearLayout.VERTICAL);
			// The default tab width is a quarter of the screen minus 10, so about four tabs fit
			// and the strip scrolls for more; on a 1080-pixel screen that is 260.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					intScreenWidth / 4 - 10, LinearLayout.LayoutParams.MATCH_PARENT);
			ll.setLayoutParams(layoutParams);

			Button btn = new Button(BXMainActivity.this);
			Button barBtn=new Button(BXMainActivity.this);
			LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, -21);
			btn.setLayoutParams(layoutParams2);
			//bar的布局属性
			LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					10);
			barBtn.setLayoutParams(layoutParams3);
			barBtn.setHeight(10);
			barBtn.setBackgroundColor(Color.parseColor("#2299ee"));
		
			// With four or fewer categories each tab instead gets an equal share of the full
			// width, such as 360 each for three categories on 1080 pixels.
			if (dataList.size()<= 4) {
				ll.setLayoutParams(new LinearLayout.LayoutParams(
						intScreenWidth / dataList.size(), LinearLayout.LayoutParams.MATCH_PARENT));
				if(i==0){
					barBtn.setPadding(20, 0, 0,0);
				}
				if(i==dataList.size()-1){
					barBtn.setPadding(0, 0, 0, 20);
				}
			}
			// The first tab starts highlighted with its bar showing, which matches the pager
			// opening on page 0.
			if(i==0){
				btn.setBackgroundDrawable(null);
				btn.setTextColor(Color.parseColor("#2299ee"));
			}else{
				btn.setBackgroundDrawable(null);
				btn.setTextColor(Color.GRAY);
				barBtn.setVisibility(View.GONE);	
			}
			
			btn.setText(map.get("name"));
			// The tag carries the category id alongside the visible name.
			btn.setTag(map.get("ywid"));
			btn.setTextSize(15);
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The index comes from the tab's position in the strip; setting the pager item
					// can also fire onPageSelected, which runs selectItem again with the same
					// index.
					int pos = getViewIndex(v);
					selectItem(pos);
					mViewPager.setCurrentItem(pos);
				}
			});	

			ll.addView(btn);
			ll.addView(barBtn);
			
			mSchoolColumnWarp.addView(ll);
		}

		mSchoolNewsMainAdapter = new BXMainAdapter(this, dataList);
		mViewPager.setAdapter(mSchoolNewsMainAdapter);
	}

	/**
	 * 获取报修分类
	 * 
	 */
	private void loadColumns() {
		if (needUpdate()) {
			UIHelper.showProgressDialog(this);
			Map<String, String> params = new HashMap<>();
			params.put("service", "OaMobileBP.getRepaireClassList");
			// The category group sent to the server comes from the launching intent's "ywid"
			// extra.
			params.put("classid", getIntent().getExtras().getString("ywid"));
			ApiClient.getGeneralJson(BXMainActivity.this, params, new ApiCallback(){
				@Override
				public void onSuccess(JSONModel jsonModel) {

				}

				@Override
				public void onFail() {
					if (BXMainActivity.this != null) {
						UIHelper.closeProgressDialog();
						UIHelper.showTip(BXMainActivity.this,getResources().getString(R.string.service_error));
					}
				}

				@Override
				public void onSuccessToJson(JSONObject jsonobject) {
					try {
						log("titles===="+jsonobject);
					    // Only statusCode "0" is handled; any other status adds no tabs and only
					    // closes the dialog in finally.
					    if ("0".equals(jsonobject.getString("statusCode"))) {
							dataList = new ArrayList<Map<String, String>>();
							// Categories are read from message.repaireclasslst, and each element's
							// class name and class id are stored under "name" and "ywid".
							JSONArray jsonArray = jsonobject.getJSONObject("message").getJSONArray("repaireclasslst");
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject json = jsonArray.getJSONObject(i);
								Map<String, String> map = new HashMap<String, String>();
								map.put("name", json.getString("apply_repaire_class_name"));
								map.put("ywid", json.getString("apply_repaire_class_id"));
								// The first category is preselected for the create screen because
								// page 0 shows first.
								if (i==0) {
									title = map.get("name");
									id = map.get("ywid");
								}
								dataList.add(map);
							}
							loadNews();
						}
					} catch (Exception e) {
						UIHelper.closeProgressDialog();
						log(e.toString());
						UIHelper.showTip(BXMainActivity.this,getResources().getString(R.string.service_error));
					}finally {
						// Runs on every path, so the progress dialog is closed even after success.
						UIHelper.closeProgressDialog();
					}
				}

			});

		} else {
			UIHelper.showTip(BXMainActivity.this,getString(R.string.neterror));
		}
	}



	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "onDestroy");

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int index) {
		// Keeps title and id in step with the visible page, so the create screen receives the
		// category the user is looking at.
		title = dataList.get(index).get("name");
		id = dataList.get(index).get("ywid");
		selectItem(index);
	}

}
