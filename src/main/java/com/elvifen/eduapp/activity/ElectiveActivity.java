/*
 * Shows the elective-course screen, but only after the server (service 08, choiceTimeCheck)
 * answers that selection is open. Parents first fetch their bound children with getMyChildren and,
 * if there are several, pick one in a dialog that sets name and user_id; students go straight to
 * loadColumns. loadColumns fills dataList with two tab entries, and loadNews turns them into a row
 * of tab buttons inside the slider scroll view and hands the same list to the pager adapter. Tab
 * clicks, page swipes and returning from another screen all go through selectItem, which
 * highlights one tab and scrolls it toward the screen centre.
 */
package com.elvifen.eduapp.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.elvifen.eduapp.BaseActivity;
import com.elvifen.eduapp.R;
import com.elvifen.eduapp.adapter.ElectiveAdapter;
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
import org.json.JSONException;
import org.json.JSONObject;

public class ElectiveActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
	private SharedPreferences sharedPreferences;
	private LinearLayout mSchoolColumnWarp;
	private ViewPager mViewPager;
	private SliderScrollView mSliderScrollView;
	private ElectiveAdapter mSchoolNewsMainAdapter;
	/**
	 * Tab entries with keys name, ywid and user_id; null until loadColumns runs, so the page and
	 * tab callbacks rely on it having been built first.
	 */
	private List<Map<String, String>> dataList = null;
	private String title = "";
	private String id = "";
	/**
	 * Filled together from getMyChildren, so index i of list_name and index i of list_id describe
	 * the same child.
	 */
	private ArrayList<String> list_name=new ArrayList<String>();
	private ArrayList<String> list_id=new ArrayList<String>();;
	private String name;
	private String user_id="";
	private TextView tv_choose;
	/**
	 * Row chosen in the child dialog; starts at 0 to match the row the dialog preselects.
	 */
	private int pos=0;

	private boolean needUpdate = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_elective);
		sharedPreferences = getSharedPreferences("ELVIFEN_NEWAPP_SP", MODE_PRIVATE);

		initTopView(this);
		tv_choose=(TextView) findViewById(R.id.tv_choose);
		Intent intent = getIntent();
		// Requires the starting intent to carry extras with a title; this local shadows the title
		// field, which stays as loadColumns sets it.
		String title = intent.getExtras().getString("title");
		top_title_txt.setText(title);
		top_imgbtnl .setVisibility(View.GONE);
		top_imgbtnr .setVisibility(View.GONE);

		LinearLayout layout = (LinearLayout) findViewById(R.id.activity_main_layout);
		layout.setBackgroundColor(Color.WHITE);
		mSliderScrollView = (SliderScrollView) findViewById(R.id.school_slider_scrollview);
		mSchoolColumnWarp = (LinearLayout) findViewById(R.id.school_column_warp);
		mViewPager = (ViewPager) findViewById(R.id.main_content);
		// Swipes call onPageSelected, which keeps title, id and the highlighted tab in step with
		// the visible page.
		mViewPager.setOnPageChangeListener(this);
		sharedPreferences = getSharedPreferences("ELVIFEN_NEWAPP_SP", MODE_PRIVATE);
		load();
	}


	private void load(){
		try {
			Map<String, String> params = new HashMap<String, String>();
			params.put("servicecode", "08");
			params.put("method", "choiceTimeCheck");

			ApiClient.getElectiveJson(ElectiveActivity.this, params, new ApiCallback() {
				@Override
				public void onSuccess(JSONModel results) {}
				@Override
				public void onFail() {}

				@Override
				public void onSuccessToJson(JSONObject json){
					try {
						// Only statusCode 200 is acted on: msg 0 builds the tabs, 1 shows the
						// selection-ended message, -1 the not-started message, and any other value
						// or a parse failure leaves the screen as it is.
						if ("200".equals(json.getString("statusCode"))) {
							int result = json.getInt("msg");
							switch (result) {
								case 0:
									// isParent comes from the base activity and decides whether a
									// child must be chosen before the second tab can be labelled.
									if (isParent){
										getChilds();
									}else {
										loadColumns();
									}
									break;
								case 1:
									tv_choose.setVisibility(View.VISIBLE);
									mViewPager.setVisibility(View.GONE);
									tv_choose.setText("选课已结束!");
									break;
								case -1:
									tv_choose.setVisibility(View.VISIBLE);
									mViewPager.setVisibility(View.GONE);
									tv_choose.setText("选课未开始!");
									break;

								default:
									break;
							}

						}
					} catch (Exception e) {
					}
				}

			});
		} catch (Exception e) {
		}
	}

	public void getChilds() {
		// Requests run only when needUpdate reports a network; otherwise a network-error toast is
		// shown and no tabs are built.
		if (needUpdate()) {
			UIHelper.showProgressDialog(ElectiveActivity.this);
			Map<String, String> params = new HashMap<String, String>();
			params.put("servicecode", "0102");
			params.put("method", "getMyChildren");
			ApiClient.getGeneralJson(ElectiveActivity.this, false, params, new ApiCallback() {
				@Override
				public void onSuccess(JSONModel results) {

				}

				@Override
				public void onFail() {
					UIHelper.closeProgressDialog();
					UIHelper.toast(ElectiveActivity.this, getResources().getString(R.string.service_error));
				}

				@Override
				public void onSuccessToJson(JSONObject json) {
					try {
						if ("200".equals(json.getString("statusCode"))) {
							JSONArray childs = json.getJSONArray("msg");
							// An empty child list shows the no-bound-student message and stops;
							// the finally block still closes the progress dialog.
							if (childs.length()<1){
								tv_choose.setVisibility(View.VISIBLE);
								mViewPager.setVisibility(View.GONE);
								tv_choose.setText("您还没有绑定学生!");
								return;
							}

							for (int i = 0; i < childs.length(); i++) {
								list_name.add(childs.getJSONObject(i).getString("name"));
								list_id.add(childs.getJSONObject(i).getString("user_id"));
							}
							// Several children need a choice in the dialog; exactly one is used
							// directly.
							if (childs.length()>1){
								ShowSingle();
							}else{
								name=list_name.get(0);
								user_id=list_id.get(0);
								loadColumns();
							}

						}
					} catch (JSONException e) {
						UIHelper.toast(ElectiveActivity.this, getResources().getString(R.string.data_error));
					} catch (Exception e) {
						e.printStackTrace();
						UIHelper.toast(ElectiveActivity.this, getResources().getString(R.string.data_error));
					} finally {
						UIHelper.closeProgressDialog();
					}
				}

			});
		} else {
			UIHelper.toast(this, getResources().getString(R.string.neterror));
		}
	}
	

	public void ShowSingle() {
		String[] items=new String[list_name.size()];
		for (int i = 0; i < list_name.size(); i++) {
			items[i]=list_name.get(i);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialog);
		builder.setTitle("请选择选课对象");
		// The dialog cannot be dismissed by back or outside touches, so the user must press a
		// button, and both buttons lead to loadColumns.
		builder.setCancelable(false);
		builder.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				pos=which;
			}});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancel falls back to the first child so name and user_id are still set before
				// the tabs are labelled.
				name=list_name.get(0);
				user_id=list_id.get(0);
				loadColumns();
			}});
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// pos holds the last row tapped, or 0 if the user confirmed the preselected first
				// row.
				name=list_name.get(pos);
				user_id=list_id.get(pos);
				loadColumns();
			}});
		builder.show();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Either code being 0 rebuilds the tabs and restores the tab index kept in the static
		// currentIndex1, so the previously viewed page comes back.
		if (resultCode == 0 || requestCode == 0) {
			// 栏目
			loadColumns();
			selectItem(currentIndex1);
			mViewPager.setCurrentItem(currentIndex1);
		}
	};

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int postion) {
		// Pager positions match dataList indexes, so the page's entry supplies title and id.
		title = dataList.get(postion).get("name");
		id=dataList.get(postion).get("ywid");
		selectItem(postion);
	}

	public int getViewIndex(View v) {
		// Each child of the tab row is a LinearLayout whose first child is the label button; if v
		// is none of them, the result is 0.
		int index = 0;
		for (int i = 0; i < mSchoolColumnWarp.getChildCount(); i++) {
			View view_ = mSchoolColumnWarp.getChildAt(i);
			Button btnSlider = (Button) ((LinearLayout) view_).getChildAt(0);
			if (btnSlider == v) {
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * Same lookup as getViewIndex, but an unmatched view selects nothing.
	 */
	public void selectItem(View v) {
		for (int i = 0; i < mSchoolColumnWarp.getChildCount(); i++) {
			View view_ = mSchoolColumnWarp.getChildAt(i);
			Button btnSlider = (Button) ((LinearLayout) view_).getChildAt(0);
			if (btnSlider == v) {
				selectItem(i);
				break;
			}
		}
	}

	public static int currentIndex1 = 0;

	/**
	 * Greys every label, shows only the chosen tab's underline (its second button), then colours
	 * the chosen label blue and scrolls it toward the centre; index must be a valid tab position,
	 * otherwise btn stays null.
	 */
	public void selectItem(int index) {
		Button btn = null;
		for (int i = 0; i < mSchoolColumnWarp.getChildCount(); i++) {
			LinearLayout view_ = (LinearLayout) mSchoolColumnWarp.getChildAt(i);

			Button btnSlider = (Button) view_.getChildAt(0);

			Button btnSlider1 = (Button) view_.getChildAt(1);
			btnSlider.setBackgroundDrawable(null);
			btnSlider.setTextColor(Color.GRAY);
			if (i == index) {
				btn = btnSlider;
				btnSlider1.setVisibility(View.VISIBLE);
			} else {
				btnSlider1.setVisibility(View.GONE);
			}
		}
		int[] location = new int[2];
		btn.getLocationInWindow(location);
		int x = location[0];
		btn.setBackgroundDrawable(null);
		btn.setTextColor(Color.parseColor("#2299ee"));
		WindowManager wm = this.getWindow().getWindowManager();
		// Distance from the button's centre to the screen centre, e.g. width 1080, x 700, button
		// width 200: 540 - 700 - 100 = -260, so smoothScrollBy(260) moves the row to centre the
		// button.
		int off = (wm.getDefaultDisplay().getWidth() / 2) - x - (btn.getWidth() / 2);
		currentIndex = index;
		// currentIndex1 is the value onActivityResult restores after the tabs are rebuilt.
		currentIndex1 = index;
		mSliderScrollView.smoothScrollBy(-off, 0);
		
	}
	
	/**
	 * Once a network has been seen the flag stays true, so later calls return true without
	 * checking again.
	 */
	private boolean needUpdate() {
		if (Networkstate.isNetworkAvailable(this)) {
			needUpdate = true;
		}
		return needUpdate;
	}

	public static int currentIndex = 0;

	@Override
	public void search(View v) {
		loadNews();

	}


	/**
	 * Discards all existing tab views and builds one vertical cell per dataList entry (label
	 * button plus thin underline button), then installs a new adapter over the same list so tabs
	 * and pages line up.
	 */
	private void loadNews() {
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);
		int Width = outMetrics.widthPixels;
		mSchoolColumnWarp.removeAllViews();
		for (int i = 0; i < dataList.size(); i++) {
			Map<String, String> map = dataList.get(i);
			LinearLayout layout = new LinearLayout(ElectiveActivity.this);
			layout.setOrientation(LinearLayout.VERTICAL);
			// Default cell width fits about four tabs across the screen.
			LayoutParams params = new LayoutParams(Width / 4 - 10, LayoutParams.MATCH_PARENT);
			layout.setLayoutParams(params);

			Button btnSlider = new Button(this);
			Button btnSlider1 = new Button(this);

			LayoutParams params1 = new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1);
			btnSlider.setLayoutParams(params1);
			params1 = new LayoutParams(LayoutParams.MATCH_PARENT, 10);
			btnSlider1.setLayoutParams(params1);
			btnSlider1.setHeight(10);

			btnSlider1.setBackgroundColor(Color.parseColor("#2299ee"));

			// With four or fewer tabs they share the full width instead, e.g. the two tabs from
			// loadColumns on a 1080-pixel screen get 540 each.
			if (dataList.size() <= 4) {
				params = new LayoutParams(Width / dataList.size(), LayoutParams.MATCH_PARENT);
				layout.setLayoutParams(params);
				if (i == 0) {

					btnSlider1.setPadding(20, 0, 0, 0);
				}
				if (i == dataList.size() - 1) {
					btnSlider1.setPadding(0, 0, 0, 20);
				}

			}
			// Only the first tab starts blue with its underline shown, matching the pager's
			// initial page 0.
			if (i == 0) {
				btnSlider.setBackgroundDrawable(null);
				btnSlider.setTextColor(Color.parseColor("#2299ee"));

			} else {
				btnSlider.setBackgroundDrawable(null);
				btnSlider.setTextColor(Color.GRAY);

				btnSlider1.setVisibility(View.GONE);

			}
			btnSlider.setText(map.get("name"));
			// The tag keeps the entry's ywid on the button.
			btnSlider.setTag(map.get("ywid"));
			btnSlider.setTextSize(15);
			btnSlider.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The tapped button's position drives both the highlight and the pager page.
					int index = getViewIndex(v);
					selectItem(index);
					mViewPager.setCurrentItem(index);
				}
			});
			layout.addView(btnSlider);
			layout.addView(btnSlider1);

			mSchoolColumnWarp.addView(layout);
		}

		mSchoolNewsMainAdapter = new ElectiveAdapter(this, dataList);
		mViewPager.setAdapter(mSchoolNewsMainAdapter);
	}

	// 栏目
	private void loadColumns() {
		// Always builds exactly two entries: ywid 0 for all courses and ywid 1 for the own or
		// chosen child's courses, each carrying the current user_id, which stays empty for
		// students.
		dataList = new ArrayList<Map<String, String>>();
		for (int i = 0; i < 2; i++) {
			Map<String, String> map = new HashMap<String, String>();
			if (i==0) {
				map.put("name", "全部课程");
				map.put("ywid", "0");
			}
			if (i==1) {
				if (isParent){
					// Parents see the chosen child's name in the second tab label.
					map.put("name", name+"的课程");
				}else{
					map.put("name", "我的课程");
				}


				map.put("ywid", "1");
			}
			// title and id are reset to the first entry, matching the tab that starts selected.
			if (i == 0) {
				title=map.get("name");
				id=map.get("ywid");
			}
			map.put("user_id",user_id);
			dataList.add(map);
		}
		loadNews();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}
	
}
