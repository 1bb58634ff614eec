/*
 * Shows a paged homework list loaded from a remote service. Parents get one tab per child; every
 * other user gets a single untitled tab. Selecting a tab, by click, swipe or needRefresh2, sets
 * currentIndex and parentChildID, scrolls the tab strip and calls onRefresh. onRefresh resets
 * pageIndex to 1 and calls downData. downData sends the query, rebuilds the current tab's list
 * view on page 1 and appends rows to dataList. The footer button asks for the next page, and a
 * failed load rolls pageIndex back.
 */
package com.elvifen.eduapp.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvifen.eduapp.BaseActivity;
import com.elvifen.eduapp.R;
import com.elvifen.eduapp.adapter.HomeWorkAdapter;
import com.elvifen.eduapp.adapter.MyPagerAdapter;
import com.elvifen.eduapp.models.JSONModel;
import com.elvifen.eduapp.ui.PullToRefreshListView;
import com.elvifen.eduapp.ui.SliderScrollView;
import com.elvifen.eduapp.utils.ApiCallback;
import com.elvifen.eduapp.utils.ApiClient;
import com.elvifen.eduapp.utils.Logger;
import com.elvifen.eduapp.utils.Networkstate;
import com.elvifen.eduapp.utils.StringUtils;
import com.elvifen.eduapp.utils.UIHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 作业列表
 */
@SuppressLint("NewApi") public class HomeWorkListActivity extends BaseActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener, PullToRefreshListView.OnRefreshListener,AdapterView.OnItemClickListener {

	public static final String TAG = "jw";

	private String flag = "";
	/**
	 * Sent as the "serviceCode" parameter of every list request in downData.
	 */
	private String methodCode = "0350";
	private String method = "";
	private String canAudit = "0";
	/**
	 * Tag of the selected tab: a child's user_id for parents, "" otherwise. downData puts it
	 * before the query args, and trun passes it on as "userid".
	 */
	private String parentChildID = "";

	/**
	 * Index into listViews of the page whose list view initListViews binds.
	 */
	private int currentIndex = 0;
	/**
	 * One-based page number. The footer button raises it before requesting, and every failed or
	 * empty load lowers it again when it is above 1.
	 */
	private int pageIndex = 1;
	/**
	 * Page size sent to the server, and also the row count at which downData shows the "load more"
	 * footer.
	 */
	private String numperpage = "10";
	private String args = ""; @SuppressWarnings("rawtypes")
	private List<Map> list = new ArrayList<Map>();
	private String myClassIds = "";
	private PullToRefreshListView listView;
	/**
	 * Set by onRefresh so that the next successful load replaces dataList instead of appending to
	 * it.
	 */
	private boolean refresh = false;
	private HomeWorkAdapter listAdapter;
	private Button footerMoreBtn;
	private View footerView;
	/**
	 * One inflated list page per tab, in the same order as the columns in mSchoolColumnWarp, so a
	 * tab index is also a page index.
	 */
	public List<View> listViews;

	private SliderScrollView mSliderScrollView;
	private LinearLayout mSchoolColumnWarp;
	private ViewPager mViewPager;

	/**
	 * Rows shown by the adapter, built up across pages.
	 */
	public List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();

	private LayoutInflater inflater = null;

	@SuppressLint("NewApi") @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stu_leave_list);
		initTopView(this);
		initSearchView(this);
		// The intent must carry extras with "title", "flag" and "bgcolor".
		top_title_txt.setText(this.getIntent().getExtras().getString("title"));
		if(isTeacher)
			top_imgbtnr.setVisibility(View.VISIBLE);
		top_imgbtnl.setVisibility(View.VISIBLE);

		Drawable drawable = getResources().getDrawable(R.mipmap.blue_search_btn);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		top_imgbtnl.setCompoundDrawables(drawable, null, null, null);

		drawable = getResources().getDrawable(R.mipmap.blue_create_btn);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		top_imgbtnr.setCompoundDrawables(drawable, null, null, null);

		top_sure_btn.setVisibility(View.GONE);

		listViews = new ArrayList<View>();
		inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		

		flag = this.getIntent().getExtras().getString("flag");
		LinearLayout llcontainter = (LinearLayout)findViewById(R.id.activity_main_layout);
		// Color.parseColor needs a colour string such as "#RRGGBB"; any other value throws
		// IllegalArgumentException.
		llcontainter.setBackgroundColor(Color.parseColor(this.getIntent().getExtras().getString("bgcolor")));

		mSliderScrollView = (SliderScrollView)findViewById(R.id.school_slider_scrollview);
		// Teachers and students only ever have one tab, so the tab strip is hidden for them.
		if(isTeacher || isStudent)
			mSliderScrollView.setVisibility(View.GONE);
		mSchoolColumnWarp = (LinearLayout)findViewById(R.id.school_column_warp);

		mViewPager = (ViewPager)findViewById(R.id.main_content);
		mViewPager.setOnPageChangeListener(this);
		mViewPager.setBackgroundColor(Color.parseColor(this.getIntent().getExtras().getString("bgcolor")));
		mViewPager.setOnPageChangeListener(this);

		// For parents the tabs and the pager adapter are created later, in the getChilds callback.
		// Other users get one tab with empty title and tag, so parentChildID stays "".
		if(HomeWorkListActivity.this.isParent){
			getChilds();
		}else{

			addTab("","");
			// currentIndex is 0 and addTab has just added page 0, so initListViews has a list view
			// to bind.
			HomeWorkListActivity.this.onRefresh();
			mViewPager.setAdapter(new MyPagerAdapter(listViews));
		}
	}

	@Override
	public void imgbtnRight(View v) {
		Intent toBase = new Intent(this, HomeWorkAddActivity.class);
		startActivityForResult(toBase, 6);
		// Clearing the flag keeps downData from showing a progress dialog on later loads.
		isShowProgressDialog = false;
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	@Override
	public void imgbtnLeft(View v) {
		showSearchView();
	}

	@Override
	public void needRefresh2(Intent data) {
		// Parents restore the tab from the "index" extra (default 0); selectItem then reloads it.
		// Other users only reload.
		if(isParent){
			currentIndex = data.getIntExtra("index", 0);
			selectItem(currentIndex);
		}else{
			this.onRefresh();
		}
	}

	/**
	 * Finds the column whose first child, the tab button, is the given view. Returns 0 when none
	 * matches, so an unknown view maps to the first tab.
	 */
	public int getViewIndex(View view){
		for(int i=0;i<mSchoolColumnWarp.getChildCount();i++){
			View newView=mSchoolColumnWarp.getChildAt(i);
			if(((LinearLayout)newView).getChildAt(0)==view){
				return i;
			}
		}
		return 0;
	}

	/**
	 * i must index an existing column, or txt stays null. All tabs are reset to grey with their
	 * underline hidden, and then only tab i gets the underline.
	 */
	public void selectItem(int i){
		currentIndex=i;
		Button txt=null;
		for(int j=0;j<mSchoolColumnWarp.getChildCount();j++){
			LinearLayout view=(LinearLayout)mSchoolColumnWarp.getChildAt(j);
			Button txt2=(Button)view.getChildAt(0);
			Button underline=(Button)view.getChildAt(1);
			txt2.setBackgroundDrawable(null);
			txt2.setTextColor(Color.GRAY);
			if(j==i){
				txt=txt2;
				// The tag is the user_id that addTab stored on the button.
				parentChildID=txt.getTag().toString();
				underline.setVisibility(View.VISIBLE);
			}else{
				underline.setVisibility(View.GONE);
			}
		}
		int[] location = new int[2];
		txt.getLocationInWindow(location);
		int startX = location[0];
		txt.setBackgroundDrawable(null);
		txt.setTextColor(Color.BLACK);

		// scroll so the selected tab ends up centred on screen
		int halfScreenWidth = getWindow().getWindowManager().getDefaultDisplay().getWidth() / 2;
		// Example: half screen 540, tab left edge 700, width 200, so d = 540 - 700 - 100 = -260.
		// smoothScrollBy(260) moves the tab centre from 800 to 540.
		int d=(halfScreenWidth-startX-txt.getWidth()/2);
		mSliderScrollView.smoothScrollBy(-d,0);

		// Reloads page 1 for the child that is now selected.
		onRefresh();
	}

	private boolean needUpdate() {
		return Networkstate.isNetworkAvailable(HomeWorkListActivity.this);
	}

	@Override
	public void search(View v) {
		onRefresh();
	}

	private void addTab(String title,String userid) {
		try{
			// Read before the page is added, so the tab's index equals the index of its page in
			// listViews.
			final int i = listViews.size();
			LinearLayout column = new LinearLayout(this);
			column.setOrientation(LinearLayout.VERTICAL);
			Button txt1 = new Button(this);
			// txt2 is a 5 px underline bar, visible only on the first tab when it is created.
			Button txt2 = new Button(this);
			txt1.setTag(userid);
			txt2.setHeight(5);
			txt2.setBackgroundColor(getResources().getColor(R.color.skyblue));
			if(i==0){
				txt1.setBackgroundDrawable(null);
				txt1.setTextColor(Color.BLACK);
			}else{
				txt1.setBackgroundDrawable(null);
				txt1.setTextColor(Color.GRAY);
				txt2.setVisibility(View.GONE);
			}

			txt1.setText(title);
			txt1.setTextSize(15);
			// A click only moves the pager. onPageSelected then calls selectItem, which does the
			// highlighting and the reload.
			txt1.setOnClickListener(new MyOnClickListener(i));
			column.addView(txt1);
			column.addView(txt2);
			mSchoolColumnWarp.addView(column);
			listViews.add(inflater.inflate(R.layout.leave_list, null));
		}catch(Exception e){
			e.printStackTrace();
		}
	}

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

	/**
	 * Asks the service for the parent's children. Each entry in "msg" becomes a tab labelled with
	 * its name plus "的作业" and tagged with its user_id.
	 */
	public void getChilds() {
		if (needUpdate()) {
			UIHelper.showProgressDialog(
					HomeWorkListActivity.this);

			Map<String, String> params = new HashMap<String, String>();
			params.put("servicecode", "0102");
			params.put("method", "getMyChildren");

			ApiClient.getGeneralJson(HomeWorkListActivity.this, false, params, new ApiCallback() {
				@Override
				public void onSuccessToJson(JSONObject obj) {
					Log.d(TAG, ""+obj);
					try {
						String re = obj.getString("statusCode");
						if ("200".equals(re)) {
							JSONArray array = obj.getJSONArray("msg");

							for(int i=0;i<array.length();i++){
								addTab(array.getJSONObject(i).getString("name")+"的作业",array.getJSONObject(i).getString("user_id"));
							}
						}
					} catch (JSONException e) {
						Log.d(TAG, "====JSONException===" + e.toString());
						UIHelper.toast(HomeWorkListActivity.this,
								getResources().getString(R.string.data_error));
					} catch (Exception e) {
						e.printStackTrace();
						UIHelper.toast(HomeWorkListActivity.this,
								getResources().getString(R.string.data_error));
					}finally {
						// Runs whether parsing worked or not. With no children no tab is selected
						// and nothing is loaded; otherwise selectItem(0) starts the first
						// download.
						mViewPager.setAdapter(new MyPagerAdapter(listViews));
						currentIndex = 0;
						if (!listViews.isEmpty())
							selectItem(0);
						UIHelper.closeProgressDialog();
					}
				}

				@Override
				public void onSuccess(JSONModel data) {

				}

				@Override
				public void onFail() {
					// On failure no pager adapter is set.
					UIHelper.closeProgressDialog();
					UIHelper.toast(HomeWorkListActivity.this,
							getResources().getString(R.string.service_error));
				}
			});
		} else {
			UIHelper.toast(HomeWorkListActivity.this,
					getResources().getString(R.string.neterror));
		}
	}

	/**
	 * 下拉刷新数据
	 */
	public void downData() {
		if (Networkstate.isNetworkAvailable(HomeWorkListActivity.this)) {

			if (isShowProgressDialog) {
				UIHelper.showProgressDialog(
						HomeWorkListActivity.this);
			}
			Map<String, String> params = new HashMap<String, String>();
			params.put("serviceCode", methodCode);
			params.put("method", "getList");
			// Example: page 2, 10 per page, a teacher, search text "math, ch" gives "2,10,0,math
			// ch". Commas in the search text become spaces because args is comma-separated. For
			// parents the child id is put in front, as "u1,2,10,1,...".
			String args = pageIndex + "," + numperpage + "," + (isTeacher ? "0" : "1") + ","
					+ search_value_edt.getText().toString().replace(",", " ");
			if(isParent){
				args = parentChildID + "," + args;
			}
			params.put("args", args);

			log("" + params);
			ApiClient.getGeneralJson(HomeWorkListActivity.this, false, params, new ApiCallback() {
				@Override
				public void onSuccessToJson(JSONObject obj) {
					// True only when rows were appended. The finally block uses it to decide
					// whether to roll pageIndex back.
					boolean loaded = false;
					try {
						Logger.d(obj);
						String re = StringUtils.getString(obj, "statusCode");
						if ("200".equals(re)) {
							String msg = StringUtils.getString(obj, "msg");
							// An empty "msg" clears all rows and hides the footer. The return
							// still runs the finally block, which rolls back pageIndex above 1.
							if (StringUtils.isNull(msg)) {

								UIHelper.showTip(HomeWorkListActivity.this, HomeWorkListActivity.this.getString(R.string.searcherror));
								if (pageIndex == 1) {
									initListViews();
								}
								dataList.clear();
								refresh = false;
								listAdapter.setData(dataList);
								listView.hideFooterView();

								return;
							}

							JSONArray array = obj.getJSONArray("msg");
							if (array.length() != 0) {
								// Page 1 binds the current tab's list view to a new adapter and
								// footer before rows are added.
								if (pageIndex == 1) {
									list = new ArrayList<Map>();
									initListViews();
								}
								List<Map<String, String>> listClasses = new ArrayList<Map<String, String>>();

								for (int i = 0; i < array.length(); i++) {
									Hashtable<String, String> cv = new Hashtable<String, String>();
									JSONObject map = array.getJSONObject(i);

									cv.put("id", StringUtils.getString(map, "work_id"));
									cv.put("subject_name", StringUtils.getString(map, "subject_name"));
									cv.put("title", StringUtils.getString(map, "title"));
									cv.put("publish_name", StringUtils.getString(map, "publish_name"));
									cv.put("publish_time", StringUtils.getString(map, "publish_time"));
									// Counts submitted, read-over and total students, shown as
									// "submitted/read/students", e.g. "5/3/30".
									int num_tj = StringUtils.StrToInt(StringUtils.getString(map,"submit_ct"));
									int num_py = StringUtils.StrToInt(StringUtils.getString(map, "read_over_ct"));
									int num_sl = StringUtils.StrToInt(StringUtils.getString(map, "stu_ct"));
									cv.put("num",num_tj + "/" + num_py + "/"+ num_sl);
									String state = "";
									// Teacher state: 0 submitted is grey; 5 submitted with 3 read
									// is red; 5 and 5 of 30 is blue; 30, 30 and 30 falls to the
									// green else branch, as does any case where read exceeds
									// submitted.
									if(isTeacher){
										if(num_tj==0){
											state="<font color='gray'>批阅</font>";
										}else if(num_tj>num_py){
											state="<font color='red'>批阅</font>";
										}else if(num_tj==num_py&&num_tj<num_sl){
											state="<font color='blue'>已批阅</font>";
										}else{
											state="<font color='#009600'>已批阅</font>";
										}
									}else{
										// Other roles: status "1" means in progress. "2" shows
										// quality_name, or a waiting-for-review label when it is
										// empty. Any other status shows a red label for students
										// and parents and keeps the raw value for other roles.
										state = StringUtils.getString(map, "status");
										if("1".equals(state)){
											state="<font color='blue'>作业中</font>";
										}else if("2".equals(state)){
											String qua = StringUtils.getString(map, "quality_name");
											if(StringUtils.isNull(qua)){
												state="<font color='black'>待批阅</font>";
											}else{
												state="<font color='black'>"+ qua +"</font>";
											}
										}else if(isStudent){
											state="<font color='red'>做作业</font>";
										}else if(isParent){
											state="<font color='red'>未做</font>";
										}
									}
									cv.put("state",state);

									if(isTeacher)
										cv.put("isTeacher","1");
									listClasses.add(cv);
								}

								if (listClasses.size() > 0) {

									// A full page (10 of 10 rows) may have more after it, so the
									// footer is shown; fewer rows means the last page. Removing
									// the footer before adding it keeps it from being attached
									// twice.
									if (StringUtils.StrToInt(numperpage) <= listClasses.size()) {
										footerMoreBtn.setEnabled(true);
										footerMoreBtn.setText("点击加载更多");
										listView.showFooterView();
										listView.removeFooterView(footerView);
										listView.addFooterView(footerView);
									} else {
										listView.hideFooterView();
									}
									// After a refresh the new rows replace the old ones; later
									// pages are appended.
									if (refresh) {
										refresh = false;
										dataList.clear();
									}
									if (listClasses.size() > 0) {
										dataList.addAll(listClasses);
										loaded = true;
										listAdapter.setData(dataList);
									}
									if(isTeacher){
										// For teachers, the adapter's button callback opens the
										// submissions screen for that work id.
										listAdapter.setBtnInterface(new HomeWorkAdapter.BtnInterface() {
											@Override
											public void trun(String id) {
												Intent toBase = new Intent(HomeWorkListActivity.this, HomeWorkStusActivity.class);
												toBase.putExtra("id", id);
												startActivity(toBase);
												overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
											}
										});

									}

								}else {
									listAdapter.setData(dataList);
								}
							} else {
								// An empty array leaves loaded false, so a "load more" request is
								// rolled back in finally.
								UIHelper.closeProgressDialog();
								UIHelper.showTip(HomeWorkListActivity.this,
										getResources().getString(R.string.searcherror));
							}
						}
					} catch (JSONException e) {
						Log.d(TAG, "====JSONException===" + e.toString());
						UIHelper.showTip(HomeWorkListActivity.this,
								getResources().getString(R.string.data_error));
					} catch (Exception e) {
						e.printStackTrace();
						Log.d(TAG, "====JSONException===" + e.toString());
						UIHelper.showTip(HomeWorkListActivity.this,
								getResources().getString(R.string.data_error));
					}finally{
						// Undoes the increment from the footer click, so the next tap asks for the
						// same page again.
						if (!loaded && pageIndex > 1) {
							pageIndex--;
							footerMoreBtn.setText("点击加载更多");
						}
						if (listView != null) {
							listView.onRefreshComplete();
						}
						UIHelper.closeProgressDialog();
					}
				}

				@Override
				public void onSuccess(JSONModel data) {

				}

				@Override
				public void onFail() {
					UIHelper.closeProgressDialog();
					// Same rollback and spinner stop as the finally block, since the request never
					// produced a response.
					if (pageIndex > 1) {
						pageIndex--;
						footerMoreBtn.setText("点击加载更多");
					}
					if (listView != null) {
						listView.onRefreshComplete();
					}
					UIHelper.showTip(HomeWorkListActivity.this,
							getResources().getString(R.string.service_error));
				}
			});
		} else {
			UIHelper.showTip(HomeWorkListActivity.this,
					getResources().getString(R.string.neterror));
			// Without a network the request is never sent, so the same rollback applies.
			if (pageIndex > 1) {
				pageIndex--;
				footerMoreBtn.setText("点击加载更多");
			}
			if (listView != null) {
				listView.onRefreshComplete();
			}
		}
	}

	/**
	 * Detaches the footer from the previous list and binds the current tab's list view to a new
	 * adapter and footer button. The footer is not attached here; downData attaches it once a full
	 * page arrives. Exceptions are only printed.
	 */
	private void initListViews() {
		try {
			if (listView != null && footerView != null) {
				listView.removeFooterView(footerView);
			}
			listView = null;
			footerView = null;
			listView = (PullToRefreshListView) listViews.get(currentIndex).findViewById(R.id.list_view);
			listView.setOnRefreshListener(this);
			listView.setOnItemClickListener(this);
			listAdapter = new HomeWorkAdapter(this);
			listView.setAdapter(listAdapter);

			footerView = inflater.inflate(R.layout.footer_view, null);
			footerMoreBtn = null;
			footerMoreBtn = (Button) footerView.findViewById(R.id.footer_more_btn);
			footerMoreBtn.setOnClickListener(this);
			footerMoreBtn.setEnabled(true);
			footerMoreBtn.setText("点击加载更多");
		} catch (Exception e) {
			e.printStackTrace();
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
		// Both swiping and tab clicks end here.
		selectItem(position);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		trun(view);
	}

	/**
	 * Opens the detail screen for the row, taking the id from the tag of the row's txt1 view. It
	 * also passes parentChildID as "userid", which is "" for non-parents.
	 */
	final void trun(View view){
		Intent toBase = new Intent(HomeWorkListActivity.this, HomeWorkInfoActivity.class);
		toBase.putExtra("id", ((TextView)view.findViewById(R.id.txt1)).getTag().toString());
		toBase.putExtra("userid",parentChildID);
		startActivityForResult(toBase, 6);
		isShowProgressDialog = false;
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	@Override
	public void onRefresh() {
		Logger.d("onRefresh");
		// Going back to page 1 with refresh set makes the next successful load replace the list.
		pageIndex = 1;
		refresh = true;
		downData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.footer_more_btn:
				// pageIndex is raised before the request; every failure path in downData lowers it
				// again.
				pageIndex++;
				footerMoreBtn.setText("正在加载更多...");
				downData();
				break;
		}
	}
}
