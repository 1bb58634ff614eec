/*
 * Shows sport records in four tabs held in a ViewPager, with a row of tab buttons in a
 * horizontally scrolling strip above. addTab appends the tab button, its page view and its server
 * method name together, so an index names the same tab in the strip, listViews and methodNames. A
 * page swipe, a tab click or the refresh broadcast leads to selectItem. selectItem rebuilds that
 * tab's adapter in initListView, restyles the tabs, scrolls the strip and calls the inherited
 * onRefresh. loadListData posts service code 31 with the current tab's method and an args string
 * built from the stored UNITID and the paging fields.
 */
package com.elvifen.eduapp.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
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
import com.elvifen.eduapp.adapter.MyPagerAdapter;
import com.elvifen.eduapp.adapter.Sport1ListAdapter;
import com.elvifen.eduapp.adapter.Sport2ListAdapter;
import com.elvifen.eduapp.adapter.Sport3ListAdapter;
import com.elvifen.eduapp.config.HttpUtilsFinal;
import com.elvifen.eduapp.config.RequestParamsFinal;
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

public class SportActivity extends BaseActivity implements ViewPager.OnPageChangeListener{
    /**
     * Kept as the Context for registering the receiver, network checks and requests.
     */
    private Activity activity = this;
    private Map<String, Object> initMap = null ;    
    /**
     * Index of the tab last set up by initListView; the search button passes it on as a string.
     */
    int current_view ;
    private IntentFilter intentFilterjl = new IntentFilter();

    /**
     * On the REFRESH_HOME action this jumps back to the first tab, which also reloads it.
     */
    private BroadcastReceiver broadcastReceiverjl = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.elvifen.eduapp.REFRESH_HOME")) {
                selectItem(0);
            }
        }
    };
    
    private SliderScrollView mSliderScrollView;
    private LinearLayout mSchoolColumnWarp;
    private ViewPager mViewPager;
    public List<View> listViews;
    private String args = "-1,";
    /**
     * Filled by addTab in tab order; loadListData reads it with currentIndex.
     */
    private List<String> methodNames = new ArrayList<String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.stu_leave_list);
        
        super.onCreate(savedInstanceState);
        // 加截顶部栏目
        initTopView(activity);
        top_title_txt.setText(getIntent().getStringExtra("title"));
        top_imgbtnr.setVisibility(View.VISIBLE);
        Drawable drawabler = getResources().getDrawable(R.mipmap.blue_create_btn); 
        drawabler.setBounds(0, 0, drawabler.getMinimumWidth(), drawabler.getMinimumHeight()); 
        top_imgbtnr.setCompoundDrawables(drawabler, null, null, null); 
        
        top_imgbtnl.setVisibility(View.VISIBLE);
        Drawable drawablel = getResources().getDrawable(R.mipmap.blue_search_btn); 
        drawablel.setBounds(0, 0, drawablel.getMinimumWidth(), drawablel.getMinimumHeight()); 
        top_imgbtnl.setCompoundDrawables(drawablel, null, null, null); 
        
        
        mSliderScrollView = (SliderScrollView) findViewById(R.id.school_slider_scrollview);
        mSchoolColumnWarp = (LinearLayout) findViewById(R.id.school_column_warp);

        mViewPager = (ViewPager) findViewById(R.id.main_content);
        mViewPager.setOnPageChangeListener(this);
        listViews = new ArrayList<View>();
        
        // Must be set before addTab, which inflates each tab's page with it.
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The order of these calls fixes the tab indexes 0 to 3 used in initListView, loadListData
        // and the row click handler.
        addTab("全校运动","getList");
        addTab("个人运动","getList");
        addTab("部门运动","getDeptRecordStat");
        addTab("年级运动","getGradRecordStat");

        mViewPager.setAdapter(new MyPagerAdapter(listViews));
        
        initListView(0);
        selectItem(0);
        intentFilterjl.addAction("");
        // Registered here and unregistered in onDestroy.
        activity.registerReceiver(broadcastReceiverjl, intentFilterjl);
    }

    
    @Override
    protected void onDestroy() {
        activity.unregisterReceiver(broadcastReceiverjl);
        super.onDestroy();
    }

    @Override
    public void needRefresh2(Intent dataint) {
        // i carries a button id. btn1 opens AssetResultActivity. Any other value, including the -1
        // default, opens AssetOutAddActivity with flg, and btn2 to btn4 also add a type.
        int i = dataint.getIntExtra("i", -1);
        Intent intent ;
        if (R.id.btn1 == i){
            //通过
            intent = new Intent(SportActivity.this, AssetResultActivity.class);
        }else {
            intent = new Intent(SportActivity.this, AssetOutAddActivity.class);
            intent.putExtra("flg",i) ;
            if (R.id.btn2 == i){
                intent.putExtra("type", "个人运动");
            }else if (R.id.btn3 == i){
                intent.putExtra("type", "部门运动");
            }else if (R.id.btn4 == i){
                intent.putExtra("type", "年级运动");
            }
        }
        intent.putExtra("id", dataint.getStringExtra("result"));
        startActivityForResult(intent, 5);
        
    }
    
    @Override
    public void imgbtnRight(View v) {
        Intent intent = new Intent(SportActivity.this, SportAddActivity.class);
        intent.putExtra("title", "运动添加");
        intent.putExtra("name", base_sharedPreferences.getString("NAME", "-1"));
        // An empty id opens the add screen for a new record.
        intent.putExtra("id", "");
        startActivityForResult(intent, 0);
    }
    
    @Override
    public void imgbtnLeft(View v) {
        Intent intent = new Intent(SportActivity.this, SportInfoListActivity.class);
        intent.putExtra("title", "搜索");
        intent.putExtra("id", "-1");
        intent.putExtra("current_view", Integer.toString(current_view));
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads after request code 0, or after any result code 0 (RESULT_CANCELED). A request-5
        // activity that returns RESULT_OK (-1) does not reload.
        if (requestCode == 0 || resultCode == 0) {
            needRefresh();
        }
    }

    @Override
    public void search(View v) {
        // Restarts the inherited paging at the first page before reloading.
        pageNo = 1;
        loadListData();
    }

 
    /**
     * index must be 0 to 3, since listViews.get runs first. Each call creates a fresh adapter over
     * the shared dataList: tabs 0 and 1 use Sport1ListAdapter with sport_item, and tabs 2 and 3
     * use their own adapters with sport_item1.
     */
    public void initListView(final int index){
        current_view = index;
        listview_refresh = (RefreshListView) listViews.get(index).findViewById(R.id.list_view);
        listview_refresh.setDividerHeight(0);
        if (index == 0){
            baseAdapter = new Sport1ListAdapter(SportActivity.this, dataList, R.layout.sport_item);
            args = "-1,";
        }else if (index == 1){
            baseAdapter = new Sport1ListAdapter(SportActivity.this, dataList, R.layout.sport_item);
            args ="0,";
        }else if (index == 2){
            baseAdapter = new Sport2ListAdapter(SportActivity.this, dataList, R.layout.sport_item1);
            args = "1,";
        }else if (index == 3){
            baseAdapter = new Sport3ListAdapter(SportActivity.this, dataList, R.layout.sport_item1);
            args = "";
        }
       
        listview_refresh.setAdapter(baseAdapter);
        // Only pull-down refresh is enabled, handled by this activity as the list listener.
        listview_refresh.setPullLoadEnable(false);
        listview_refresh.setPullRefreshEnable(true);
        listview_refresh.setXListViewListener(this);
        listview_refresh.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Subtracting one maps the list position onto dataList, so position 1 reads
                // dataList.get(0).
                Map<String, Object> map  = dataList.get(position - 1);
             // 0全校 1个人 2部门 3年级
                if (index != 0 && index != 1) {
                    Intent intent = new Intent(SportActivity.this, SportInfoListActivity.class);
                    if (index == 2) {
                        intent.putExtra("title", StringUtils.getStringFromMap(map, "dept_name"));
                        intent.putExtra("id", StringUtils.getStringFromMap(map, "dept_id"));
                        // Department rows send "4" and grade rows send "5", distinct from the tab
                        // indexes 0 to 3 that the search button sends.
                        intent.putExtra("current_view", "4");
                    } else {
                        intent.putExtra("title", StringUtils.getStringFromMap(map, "grade_name"));
                        intent.putExtra("id", StringUtils.getStringFromMap(map, "grade_id"));
                        intent.putExtra("current_view", "5");
                    }
                    startActivityForResult(intent, 0);
                } else {
                    Intent intent = new Intent(SportActivity.this, SportInfoActivity.class);
                    
                    // Rows on the school-wide and personal tabs open a single record by record_id.
                    intent.putExtra("id", StringUtils.getStringFromMap(map, "record_id"));
                    startActivity(intent);
                }
            }
        });

        listview_refresh.setSelector(R.drawable.bg_selector_transparent_gray);
        // Each tab starts empty until the refresh triggered by selectItem fills it.
        baseAdapter.setData(new ArrayList<Map<String, Object>>());
    }
    
    @Override
    public void needRefresh() {
        onRefresh();
    }

    @Override
    public void loadListData() {
        try {
            if (!SystemUtils.isNetworkAvailable(activity)) {
                AndroidUtil.showMessage(activity, getString(R.string.neterror));
            } else {
                HttpUtilsFinal<String> http = new HttpUtilsFinal<String>(getString(R.string.loading), activity) {
                    private int size1;

                    @Override
                    protected void onStartRequest() {

                    }

                    @Override
                    protected void onSuccessRequest(ResponseInfo<String> responseInfo) {
                        // Row count before the response is merged, used below to spot newly added
                        // rows.
                        size1 = dataList.size();
                        dealListResult(responseInfo.result);
                        int size2 = dataList.size();
                        Logger.d(size1 + "----" + size2);
                        // When rows were added, selection moves three rows before the old end; for
                        // example, 20 old rows select position 17.
                        if (size2 > size1) {
                            listview_refresh.setSelection(size1 - 3);
                        }
                    }

                    @Override
                    protected void onFailRequest(HttpException error, String msg) {
                        stopRefresh();
                    }

                };
                RequestParamsFinal params = new RequestParamsFinal(activity);
                params.addQueryStringParameter(SERVICE_CODE, "31");
                // Relies on methodNames being filled in tab order by addTab.
                params.addQueryStringParameter(METHOD, methodNames.get(currentIndex));
                //全校，个人，部门，年级
                String currentid = null;
                // Tabs 2 and 3 share the form "UNITID,,". With UNITID "7", pageNo 1 and pageNum
                // 10, tab 2 sends "7,,,1,10".
                if (currentIndex == 0){
                    currentid = "," +  base_sharedPreferences.getString("UNITID", "") + ",,," ;
                }else if (currentIndex == 1){
                    currentid = base_sharedPreferences.getString("", "") + "," + base_sharedPreferences.getString("UNITID", "") + ",,," ;
                }else if (currentIndex == 2){
                    currentid = base_sharedPreferences.getString("UNITID", "") + ",," ;
                }else if (currentIndex == 3){
                    currentid = base_sharedPreferences.getString("UNITID", "") + ",," ;
                }
                
                params.addQueryStringParameter(ARGS, currentid + "," + pageNo + "," + pageNum);
                http.doPost(this, params);
            }
        } catch (Exception e) {
            // Any exception while building or sending the request also ends the refresh animation.
            stopRefresh();
            e.printStackTrace();
        }
    }

    //==========================下面是分类=============================
    LayoutInflater inflater = null;
    public void onPageSelected(int position) {
        // Swiping to a page selects the matching tab.
        selectItem(position);
    }
    
    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    private int currentIndex = 0 ;
    public void selectItem(int currentTabID) {
        // currentIndex is updated before onRefresh at the end of this method, so the reload uses
        // the new tab's method and args.
        initListView(currentTabID);
        currentIndex = currentTabID;
        listview_refresh.setAdapter(baseAdapter);
        
        Button selectedBtn = null ;
        // Each strip child is built by addTab with the tab button at child 0 and its underline at
        // child 1. All tabs are reset to gray here, and only the selected tab's underline is
        // shown.
        for (int i = 0; i < mSchoolColumnWarp.getChildCount(); i++) {
            LinearLayout linearLayout = (LinearLayout) mSchoolColumnWarp.getChildAt(i);
            Button tabBtn = (Button) linearLayout.getChildAt(0);
            Button lineBtn = (Button) linearLayout.getChildAt(1);
            tabBtn.setBackgroundDrawable(null);
            tabBtn.setTextColor(Color.GRAY);
            if (i == currentTabID) {
                selectedBtn = tabBtn;
                lineBtn.setVisibility(View.VISIBLE);
            } else {
                lineBtn.setVisibility(View.GONE);
            }
        }
        // selectedBtn is the button at currentTabID. An index outside the tab count leaves it null here.
        int l[] = new int[2];
        // x is the tab's left edge in window coordinates, before any scrolling below.
        selectedBtn.getLocationInWindow(l);
        int x = l[0];

        selectedBtn.setBackgroundDrawable(null);
        selectedBtn.setTextColor(Color.parseColor("#2299ee"));

        WindowManager wm = this.getWindow().getWindowManager();
        int mScreenHalf = wm.getDefaultDisplay().getWidth() / 2;
        // Centres the selected tab. With a 1080 px screen (half 540) and a tab at x=810 that is
        // 270 wide, scrollOffset = 540 - 810 - 135 = -405, so the strip scrolls by 405.
        int scrollOffset = mScreenHalf - x - selectedBtn.getWidth() / 2;

        // Negating the offset gives the scroll distance. For a tab at x=100 and 270 wide on a 1080
        // px screen, the offset is 540 - 100 - 135 = 305, so the strip scrolls 305 px back toward
        // its start.
        mSliderScrollView.smoothScrollBy(-scrollOffset, 0);
        onRefresh();
        
    }
    
    public class MyOnClickListener implements View.OnClickListener{       
        private int index = 0; 
        public MyOnClickListener(int position) 
        { 
        	index = position; 
        } 
        @Override 
        public void onClick(View v) { 
        	// Only moves the pager; the pager's page-change callback then runs selectItem.
        	mViewPager.setCurrentItem(index,true); 
        } 
    };
    private void addTab(String tltle,String method) {
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        // Each tab takes a quarter of the screen width, so a 1080 px screen gives 270 px tabs and
        // four tabs fill it.
        int width = outMetrics.widthPixels;
        

        try {
            // The current count is the new tab's index, used for its click target and first-tab
            // styling.
            int i = listViews.size();
            LinearLayout linearLayout = new LinearLayout(this);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width / 4,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setLayoutParams(layoutParams);

            Button tabBtn = new Button(this);
            Button lineBtn = new Button(this);
            LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, -21);
            tabBtn.setLayoutParams(btnParams);
            lineBtn.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 8));
            lineBtn.setHeight(8);
            lineBtn.setBackgroundColor(Color.parseColor("#2299ee"));
            
            // The first tab starts highlighted with its underline shown, and later tabs start gray
            // with the underline hidden; selectItem restyles all tabs afterwards.
            if (i == 0) {
                tabBtn.setBackgroundDrawable(null);
                tabBtn.setTextColor(Color.parseColor("#2299ee"));
            } else {
                tabBtn.setBackgroundDrawable(null);
                tabBtn.setTextColor(Color.GRAY);
                lineBtn.setVisibility(View.GONE);
            }

            tabBtn.setText(tltle);
            Logger.d(width);
            tabBtn.setTextSize(14);
            tabBtn.setOnClickListener(new MyOnClickListener(i));
            
            linearLayout.addView(tabBtn);
            linearLayout.addView(lineBtn);

            // The strip child, page view and method name are appended in the same call, which
            // keeps their indexes matching.
            mSchoolColumnWarp.addView(linearLayout);
            View view = inflater.inflate(R.layout.list_refresh, null);
            listViews.add(view);
            methodNames.add(method);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
