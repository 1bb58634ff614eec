/*
 * Shows the details of one asset as swipeable tabs. onCreate binds the column strip, the scroll
 * view and the pager, then getInfo posts a request with the "id" intent extra. On success, three
 * groups from the reply each become a tab whose page holds one name/value row per entry, and a
 * fourth tab lists lifecycle lines rendered as HTML. addTab appends a column and a page together,
 * so column i and page i share an index, and selectItem relies on that whenever the pager or a
 * column click changes the page.
 */
package com.elvifen.eduapp.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvifen.eduapp.BaseActivity;
import com.elvifen.eduapp.R;
import com.elvifen.eduapp.adapter.MyPagerAdapter;
import com.elvifen.eduapp.config.CaseJSONObject;
import com.elvifen.eduapp.config.HttpUtilsFinal;
import com.elvifen.eduapp.config.RequestParamsFinal;
import com.elvifen.eduapp.ui.SliderScrollView;
import com.elvifen.eduapp.utils.AndroidUtil;
import com.elvifen.eduapp.utils.StringUtils;
import com.elvifen.eduapp.utils.SystemUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AssetInfoActivity extends  BaseActivity implements  ViewPager.OnPageChangeListener{
	private Activity activity=this;
	//滚动条锚点视图
	private SliderScrollView mSliderScrollView;
	//栏目索引视图
	private LinearLayout mSchoolColumnWarp;
	//内容显示视图
	private ViewPager mViewPager;
	//每个栏目的数据集
	public List<View> listViews;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.asset_infor);
		super.onCreate(savedInstanceState);
		initTopView(activity);
		top_title_txt.setText("资产详情");
		//获取视图元素
		mSliderScrollView = (SliderScrollView)findViewById(R.id.school_slider_scrollview);
		mSchoolColumnWarp = (LinearLayout)findViewById(R.id.school_column_warp);
		mViewPager= (ViewPager)findViewById(R.id.main_content);
		mViewPager.setOnPageChangeListener(this);
		listViews=new ArrayList<View>();
		// inflater must be set before getInfo runs, since addTab and every row loop inflate with
		// it.
		inflater=(LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		getInfo();
	}
	/**
	 * This key names both the group array under "msg" and the row array inside each group.
	 */
	private String BASE_INFO="baseInfo";
	private LayoutInflater inflater=null;
	public void getInfo(){
		try{
			if(!SystemUtils.isNetworkAvailable(this)){
				AndroidUtil.showMessage(this,getString(R.string.neterror));
			}else{
				HttpUtilsFinal<String> http=new HttpUtilsFinal<String>(getString(R.string.geting),this) {

					protected void onStartRequest() {

					}

					protected void onSuccessRequest(
							ResponseInfo<String> responseInfo) {
						try{
							// CaseJSONObject decides success, and the raw text is parsed again to
							// reach the "msg" payload.
							CaseJSONObject caseJson=new CaseJSONObject(responseInfo.result);
							if(caseJson.isSuccess()){
								JSONObject jb=new JSONObject(responseInfo.result);
								JSONObject msg=jb.getJSONObject("msg");
								JSONArray baseInfoJsonArr=msg.getJSONArray(BASE_INFO);
								// The first three groups are read by fixed index. If there are
								// fewer, getJSONObject throws, the catch logs it, and the finally
								// block still sets the adapter with the tabs added so far.
								JSONObject jo=baseInfoJsonArr.getJSONObject(0);
								addTab(StringUtils.getString(jo,"groupName"));
								JSONArray baseInfo=jo.getJSONArray(BASE_INFO);
								View view=null;
								// addTab has just appended page 0, so these rows go onto the tab
								// created one line above.
								LinearLayout layout=(LinearLayout)listViews.get(0).findViewById(R.id.layout);
								for (int i = 0; i <baseInfo.length() ; i++) {
									// Each row is a two-element array: element 0 becomes the label
									// with " :" appended and element 1 the value, so
									// ["Name","Desk"] shows "Name :" and "Desk".
									view=inflater.inflate(R.layout.asset_info_item, null);
									((TextView)view.findViewById(R.id.name)).setText(baseInfo.getJSONArray(i).get(0)+" :");
									((TextView)view.findViewById(R.id.value)).setText(""+baseInfo.getJSONArray(i).get(1));
									layout.addView(view);
								}
								jo=baseInfoJsonArr.getJSONObject(1);
								addTab(StringUtils.getString(jo,"groupName"));
								baseInfo=jo.getJSONArray(BASE_INFO);
								layout=(LinearLayout)listViews.get(1).findViewById(R.id.layout);
								for (int i = 0; i <baseInfo.length() ; i++) {
									view=inflater.inflate(R.layout.asset_info_item, null);
									((TextView)view.findViewById(R.id.name)).setText(baseInfo.getJSONArray(i).get(0)+" :");
									((TextView)view.findViewById(R.id.value)).setText(""+baseInfo.getJSONArray(i).get(1));
									layout.addView(view);
								}
								jo=baseInfoJsonArr.getJSONObject(2);
								addTab(StringUtils.getString(jo,"groupName"));
								baseInfo=jo.getJSONArray(BASE_INFO);
								layout=(LinearLayout)listViews.get(2).findViewById(R.id.layout);
								for (int i = 0; i <baseInfo.length() ; i++) {
									view=inflater.inflate(R.layout.asset_info_item, null);
									((TextView)view.findViewById(R.id.name)).setText(baseInfo.getJSONArray(i).get(0)+" :");
									((TextView)view.findViewById(R.id.value)).setText(""+baseInfo.getJSONArray(i).get(1));
									layout.addView(view);
								}
								//添加资产生命周期
								addTab("资产生命周期");
								// Index 3 is the lifecycle page only because exactly three group
								// tabs were added before it.
								layout=(LinearLayout)listViews.get(3).findViewById(R.id.layout);
								baseInfo=msg.getJSONArray("lifeCycle");
								for (int i = 0; i <baseInfo.length() ; i++) {
									view=inflater.inflate(R.layout.asset_info_item2, null);
									((TextView)view.findViewById(R.id.name)).setText(Html.fromHtml(""+baseInfo.get(i)));
									layout.addView(view);
								}
							}else{
								AndroidUtil.showMessage(activity,caseJson.getMsg());
							}
						}catch(Exception e){
							e.printStackTrace();
						}finally{
							// Setting the adapter in finally shows whatever pages exist, even
							// after a parse error. When the status is a failure, no tab was added
							// and listViews is empty.
							mViewPager.setAdapter(new MyPagerAdapter(listViews));
						}
					}
					
					protected void onFailRequest(HttpException error, String msg) {

					}
					
				};
				RequestParamsFinal params=new RequestParamsFinal(this);
				// Service code "22" with this method name selects the asset detail call, and ARGS
				// carries only the asset id.
				params.addQueryStringParameter(SERVICE_CODE, "22");
				params.addQueryStringParameter(METHOD, "getFixedAssetsDetail");
				params.addQueryStringParameter(ARGS, getIntent().getStringExtra("id"));
				http.doPost(this, params);
			}
		}catch(Exception e){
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
		selectItem(position);
	}
	
	/**
	 * Holds its column's index and smooth-scrolls the pager there, which then fires onPageSelected
	 * and selectItem.
	 */
	public class MyOnClickListener implements View.OnClickListener{
		private int index = 0;
		public MyOnClickListener(int i){
			index = i;
		}
		public void onClick(View v) {
			mViewPager.setCurrentItem(index,true);
		}
	}
	/**
	 * position must index an existing column. Each column holds the label button at child 0 and the
	 * indicator bar at child 1, as built in addTab.
	 */
	public void selectItem(int position){
		Button btn=null;
		for (int i = 0; i < mSchoolColumnWarp.getChildCount(); i++) {
			LinearLayout column=(LinearLayout)mSchoolColumnWarp.getChildAt(i);
			Button btn1=(Button)column.getChildAt(0);
			Button bgBtn=(Button)column.getChildAt(1);
			// Every column is first reset to grey, and only the selected one keeps its indicator
			// bar visible.
			btn1.setBackgroundDrawable(null);
			btn1.setTextColor(Color.GRAY);
			if(i==position){
				//找到选择的tab
				btn=btn1;
				bgBtn.setVisibility(View.VISIBLE);
			}else{
				bgBtn.setVisibility(View.GONE);
			}
		}
		int[] location = new int[2];
		btn.getLocationInWindow(location);
		int locationXLeft=location[0];
		btn.setBackgroundDrawable(null);
		btn.setTextColor(Color.BLACK);
		
		// Centres the chosen label. With a 1080 px wide screen the pivot is 540; a button at left
		// 700 and 200 wide gives x = 540 - 700 - 100 = -260, so the strip scrolls 260 px right.
		int pivotPoint = this.getWindow().getWindowManager().getDefaultDisplay().getWidth()/2;
		int x = pivotPoint - locationXLeft - btn.getWidth()/2;
		mSliderScrollView.smoothScrollBy(-x, 0);
	}
	
	private void addTab(String text) {
		try{
			// The index is read before appending, so it equals the position the new page takes in
			// listViews and the new column takes in the strip.
			int index=listViews.size();
			LinearLayout column=new LinearLayout(this);
			column.setOrientation(LinearLayout.VERTICAL);
			
			Button bt1 = new Button(this);
	 		Button bgBtn1 = new Button(this);
	 		// The second button acts as the 15 px indicator bar under the label. Only the first
	 		// tab starts with it visible.
	 		bgBtn1.setHeight(15);
	 		bgBtn1.setBackgroundColor(getResources().getColor(R.color.skyblue));
	 		if(index == 0){
	 			bt1.setBackgroundDrawable(null);
				bt1.setTextColor(Color.BLACK);
	 		}else{
	 			bt1.setBackgroundDrawable(null);
	 			bt1.setTextColor(Color.GRAY);
	 			bgBtn1.setVisibility(View.GONE);
	 		}
			bt1.setText(text);
			bt1.setTextSize(16f);
			bt1.setOnClickListener(new MyOnClickListener(index));
			column.addView(bt1);
			column.addView(bgBtn1);
			mSchoolColumnWarp.addView(column);
			// Each page is a fresh inflation whose R.id.layout child later receives the rows.
			listViews.add(inflater.inflate(R.layout.linearlayout, null));
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void search(View view) {
		// Resets paging to the first page and calls loadListData, which this class does not
		// override.
		pageNo=1;
		loadListData();
	}
}
