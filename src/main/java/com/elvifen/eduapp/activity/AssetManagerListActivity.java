/*
 * Shows five tabbed pages of fixed-asset records (assets, lendings, take-for-use, returns and
 * scrapping) in a ViewPager, each a pull-to-refresh list filled by a paged POST to service code
 * 22. onCreate first asks for the asset parameters that end up in initMap, then builds one tab
 * header and one list page per tab with addTab. addTab keeps listViews and methodNames
 * index-aligned with the tab position. Choosing a tab, by click or swipe, runs selectItem, which
 * rebuilds that page's adapter and args prefix in initListView, highlights and centres the tab,
 * and refreshes; loadListData then sends the method and args for currentIndex. The top-right
 * button opens a popup whose entries start a scan or an add-record screen, while list rows open
 * detail screens for the tab's record type.
 */
package com.elvifen.eduapp.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.elvifen.eduapp.BaseActivity;
import com.elvifen.eduapp.R;
import com.elvifen.eduapp.adapter.AssetBackAdapter;
import com.elvifen.eduapp.adapter.AssetListAdapter;
import com.elvifen.eduapp.adapter.AssetOutAdapter;
import com.elvifen.eduapp.adapter.AssetScrapAdapter;
import com.elvifen.eduapp.adapter.MyPagerAdapter;
import com.elvifen.eduapp.config.CaseJSONObject;
import com.elvifen.eduapp.config.HttpUtilsFinal;
import com.elvifen.eduapp.config.RequestParamsFinal;
import com.elvifen.eduapp.ui.SliderScrollView;
import com.elvifen.eduapp.ui.listview.RefreshListView;
import com.elvifen.eduapp.utils.AndroidUtil;
import com.elvifen.eduapp.utils.Logger;
import com.elvifen.eduapp.utils.StringUtils;
import com.elvifen.eduapp.utils.SystemUtils;
import com.elvifen.eduapp.utils.zxing.CaptureActivity;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Uses inherited list state (listview_refresh, baseAdapter, dataList, pageNo, pageNum,
 * search_value_edt) and implements the pager listener so swipes reach selectItem.
 */
public class AssetManagerListActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    /**
     * One inflated list page per tab, in tab order; addTab appends to it and MyPagerAdapter shows
     * it, so entry i is the page for tab i.
     */
    public List<View> listViews;
    private Activity activity = this;
    private SliderScrollView mSliderScrollView;
    private LinearLayout mSchoolColumnWarp;
    private ViewPager mViewPager;
    /**
     * Filled by getInit and null until that request succeeds; tabs 1 to 4 read their audit flags
     * from it, and record-row clicks read roleFlg.
     */
    private Map<String, Object> initMap = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.stu_leave_list);
        super.onCreate(savedInstanceState);

        initTopView(activity);
        initSearchView(activity);

        top_title_txt.setText(getIntent().getStringExtra("title"));

        top_imgbtnr.setVisibility(View.VISIBLE);
        // setCompoundDrawables draws nothing unless the drawable has bounds, so the bounds are set
        // to its minimum size first.
        Drawable drawable = getResources().getDrawable(R.mipmap.blue_create_btn);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        top_imgbtnr.setCompoundDrawables(drawable, null, null, null);

        top_imgbtnl.setVisibility(View.VISIBLE);
        Drawable d = getResources().getDrawable(R.mipmap.blue_search_btn);
        d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
        top_imgbtnl.setCompoundDrawables(d, null, null, null);

        // Starts before the tabs are built and answers later, so the first page set up here (tab
        // 0) does not depend on initMap.
        getInit();
        mSliderScrollView = (SliderScrollView) findViewById(R.id.school_slider_scrollview);
        mSchoolColumnWarp = (LinearLayout) findViewById(R.id.school_column_warp);
        mViewPager = (ViewPager) findViewById(R.id.main_content);
        mViewPager.setOnPageChangeListener(this);
        // listViews, inflater and mSchoolColumnWarp must all exist before addTab runs, since each
        // call appends a header to the column and inflates a page.
        listViews = new ArrayList<View>();

        inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Tabs 1 and 2 call the same server method; initListView tells them apart by the args
        // prefix "0," or "1,".
        addTab("资产", "getFixedAssetsList");
        addTab("借出", "getFixedAssetsLendList");
        addTab("领用", "getFixedAssetsLendList");
        addTab("归还", "getFixedAssetsReturnList");
        addTab("报废", "getFixedAssetsScrapList");

        // The pager adapter is set only after all five pages have been added.
        mViewPager.setAdapter(new MyPagerAdapter(listViews));

        initListView(0);
        selectItem(0);

        intentFilterjl.addAction("");
        activity.registerReceiver(broadcastReceiverjl, intentFilterjl);

        initPopupWindow();
    }

    @Override
    public void onDestroy() {
        // Removes the receiver registered in onCreate before the activity goes away.
        activity.unregisterReceiver(broadcastReceiverjl);
        super.onDestroy();
    }

    @Override
    public void imgbtnLeft(View v) {
        showSearchView();
    }

    /**
     * Opens the screen for a chosen entry using the button id in extra "i", and passes extra
     * "result" on as "id". btn1 goes to AssetResultActivity; any other id goes to
     * AssetOutAddActivity with its type label. Uses request code 5, as record rows do.
     */
    @Override
    public void needRefresh2(Intent i) {
        int id = i.getIntExtra("i", -1);
        Intent i2 = null;
        if (R.id.btn1 == id) {
            i2 = new Intent(this, AssetResultActivity.class);
        } else {
            i2 = new Intent(this, AssetOutAddActivity.class);
            i2.putExtra("flg", id);
            if (R.id.btn2 == id) {
                i2.putExtra("type", "借出");
            } else if (R.id.btn3 == id) {
                i2.putExtra("type", "领用");
            } else if (R.id.btn4 == id) {
                i2.putExtra("type", "归还");
            } else if (R.id.btn5 == id) {
                i2.putExtra("type", "报废");
            }
        }
        i2.putExtra("id", i.getStringExtra("result"));
        startActivityForResult(i2, 5);
    }

    /**
     * Stays null if initPopupWindow throws; imgbtnRight checks for that before use.
     */
    public PopupWindow ppopupWindow = null;

    public void initPopupWindow() {
        try {
            ppopupWindow = null;
            View popUpView = LayoutInflater.from(this).inflate(R.layout.pp_window, null);
            ((LinearLayout) popUpView.findViewById(R.id.btn1)).setOnClickListener(click);
            ((LinearLayout) popUpView.findViewById(R.id.btn2)).setOnClickListener(click);
            ((LinearLayout) popUpView.findViewById(R.id.btn3)).setOnClickListener(click);
            ((LinearLayout) popUpView.findViewById(R.id.btn4)).setOnClickListener(click);
            ((LinearLayout) popUpView.findViewById(R.id.btn5)).setOnClickListener(click);
            // Fills the parent in both directions and is created non-focusable (last argument
            // false).
            ppopupWindow = new PopupWindow(popUpView, LayoutParams.FILL_PARENT,
                    LayoutParams.FILL_PARENT, false);
            ppopupWindow.setBackgroundDrawable(new BitmapDrawable());
        } catch (Exception e) {
            Logger.d("initPopupWindow====" + e);
        }
    }

    @Override
    public void imgbtnRight(View v) {
        // Acts as a toggle: a second press closes an open popup.
        if (null != ppopupWindow) {
            if (ppopupWindow.isShowing()) {
                ppopupWindow.dismiss();
            } else {
                // The top right button is the anchor: it is in the window whether or not a
                // view is passed in.
                ppopupWindow.showAsDropDown(top_imgbtnr);
            }
        }
    }

    /**
     * Handles the five popup entries. btn1 starts the scanner with flg "-1" and index true; the
     * rest start AssetOutAddActivity with the button id as flg and a type label. All use request
     * code 6, and the popup is closed after launching.
     */
    View.OnClickListener click = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent i = null;
            int id = v.getId();
            if (R.id.btn1 == id) {
                i = new Intent(AssetManagerListActivity.this, CaptureActivity.class);
                i.putExtra("flg", "-1");
                i.putExtra("index", true);
            } else {
                i = new Intent(AssetManagerListActivity.this, AssetOutAddActivity.class);
                i.putExtra("flg", id);
                if (R.id.btn2 == id) {
                    i.putExtra("type", "借出");
                } else if (R.id.btn3 == id) {
                    i.putExtra("type", "领用");
                } else if (R.id.btn4 == id) {
                    i.putExtra("type", "归还");
                } else if (R.id.btn5 == id) {
                    i.putExtra("type", "报废");
                }
            }
            // The button id also goes out as extra "i" for every entry, the scanner included.
            i.putExtra("i", id);
            startActivityForResult(i, 6);
            if (null != ppopupWindow && ppopupWindow.isShowing()) {
                ppopupWindow.dismiss();
            }
        }
    };

    private IntentFilter intentFilterjl = new IntentFilter();
    /**
     * Only the refresh-home action is acted on; it calls selectItem(0), which rebuilds tab 0 and
     * reloads it.
     */
    private BroadcastReceiver broadcastReceiverjl = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.elvifen.eduapp.REFRESH_HOME")) {
                selectItem(0);
            }
        }
    };

    /**
     * Per-tab prefix for the ARGS value, set by initListView: "-1," for assets, "0," for lendings,
     * "1," for take-for-use, and empty for returns and scraps.
     */
    private String args = "-1,";
    /**
     * Server method per tab, appended by addTab in the same order as listViews, so
     * methodNames.get(currentIndex) matches the shown page.
     */
    private List<String> methodNames = new ArrayList<String>();
    private int currentIndex = 0;
    private LayoutInflater inflater = null;

    /**
     * Rebuilds the page at index: picks its adapter, with the tab's audit flag from initMap for
     * tabs 1 to 4, and sets args. It then wires pull-to-refresh with load-more off and the row
     * clicks. Finally it gives the adapter an empty list until onRefresh loads data.
     */
    public void initListView(final int index) {

        listview_refresh = (RefreshListView) listViews.get(index).findViewById(R.id.list_view);
        listview_refresh.setDividerHeight(0);

        if (index == 0) {
            baseAdapter = new AssetListAdapter(this, dataList, R.layout.asset_list_item);
            args = "-1,";
        } else if (index == 1) {
            baseAdapter = new AssetOutAdapter(this, dataList, R.layout.asset_out_item, StringUtils.getIntFromMap(initMap, "auditFlg2"), true);
            args = "0,";
        } else if (index == 2) {
            baseAdapter = new AssetOutAdapter(this, dataList, R.layout.asset_out_item, StringUtils.getIntFromMap(initMap, "auditFlg3"), false);
            args = "1,";
        } else if (index == 3) {
            baseAdapter = new AssetBackAdapter(this, dataList, R.layout.asset_back_item, StringUtils.getIntFromMap(initMap, "auditFlg4"));
            args = "";
        } else if (index == 4) {
            baseAdapter = new AssetScrapAdapter(this, dataList, R.layout.asset_scrap_item, StringUtils.getIntFromMap(initMap, "auditFlg5"));
            args = "";
        }


        listview_refresh.setAdapter(baseAdapter);
        listview_refresh.setPullLoadEnable(false);
        listview_refresh.setPullRefreshEnable(true);
        listview_refresh.setXListViewListener(this);

        listview_refresh.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List position 1 reads dataList.get(0), as positions are shifted down by one
                // before indexing.
                Map<String, Object> map = dataList.get(position - 1);
                // index is the final parameter of the enclosing initListView call, so each page's
                // listener keeps its own tab number.
                if (index >= 1) {
                    // Record tabs pass roleFlg, the tab's audit flag, the popup button id for that
                    // type as flg, and the type label. The id key differs: lend_id for tabs 1 and
                    // 2, return_id for tab 3, scrap_id for tab 4.
                    Intent i = new Intent(AssetManagerListActivity.this, AssetOutInfoActivity.class);
                    i.putExtra("role", StringUtils.getIntFromMap(initMap, "roleFlg"));
                    if (index == 1) {
                        i.putExtra("id", StringUtils.getStringFromMap(map, "lend_id"));
                        i.putExtra("audit", StringUtils.getIntFromMap(initMap, "auditFlg2"));
                        i.putExtra("flg", R.id.btn2);
                        i.putExtra("type", "借出");
                    } else if (index == 2) {
                        i.putExtra("id", StringUtils.getStringFromMap(map, "lend_id"));
                        i.putExtra("audit", StringUtils.getIntFromMap(initMap, "auditFlg3"));
                        i.putExtra("flg", R.id.btn3);
                        i.putExtra("type", "领用");
                    } else if (index == 3) {
                        i.putExtra("id", StringUtils.getStringFromMap(map, "return_id"));
                        i.putExtra("audit", StringUtils.getIntFromMap(initMap, "auditFlg4"));
                        i.putExtra("flg", R.id.btn4);
                        i.putExtra("type", "归还");
                    } else if (index == 4) {
                        i.putExtra("id", StringUtils.getStringFromMap(map, "scrap_id"));
                        i.putExtra("audit", StringUtils.getIntFromMap(initMap, "auditFlg5"));
                        i.putExtra("flg", R.id.btn5);
                        i.putExtra("type", "报废");
                    }
                    startActivityForResult(i, 5);
                } else {
                    // The asset tab opens the asset detail without asking for a result.
                    Intent i = new Intent(AssetManagerListActivity.this, AssetInfoActivity.class);
                    i.putExtra("id", StringUtils.getStringFromMap(map, "assets_id"));
                    startActivity(i);
                }
            }
        });

        listview_refresh.setSelector(R.drawable.bg_selector_transparent_gray);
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
                stopRefresh();
            } else {
                HttpUtilsFinal<String> http = new HttpUtilsFinal<String>(activity.getString(R.string.loading), activity) {
                    @Override
                    protected void onStartRequest() {
                    }

                    @Override
                    protected void onSuccessRequest(ResponseInfo<String> responseInfo) {
                        dealListResult(responseInfo.result);
                    }

                    @Override
                    protected void onFailRequest(HttpException error, String msg) {
                        stopRefresh();
                    }
                };

                RequestParamsFinal params = new RequestParamsFinal(activity);

                params.addQueryStringParameter(SERVICE_CODE, "22");
                params.addQueryStringParameter(METHOD, methodNames.get(currentIndex));
                // Search commas become spaces because commas separate the fields. Example: tab 1,
                // text "a,b", pageNo 1, pageNum 10 gives "0,a b,1,10"; tab 3 with the same input
                // gives "a b,1,10".
                params.addQueryStringParameter(ARGS, args + search_value_edt.getText().toString().replace(",", " ") + "," + pageNo + "," + pageNum);

                http.doPost(this, params);
            }
        } catch (Exception e) {
            stopRefresh();
            e.printStackTrace();
        }
    }

    @Override
    public void onPageScrollStateChanged(int position) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        selectItem(position);
    }

    /**
     * Order matters here. initListView must run before listview_refresh and currentIndex are used.
     * onRefresh comes last so that loadListData sends the new tab's method and args.
     */
    public void selectItem(int position) {
        initListView(position);
        currentIndex = position;
        listview_refresh.setAdapter(baseAdapter);
        LinearLayout ll;
        Button selected = null;
        Button btn_text = null;
        Button btn_img = null;
        // Every tab gets gray text and a hidden underline, except the chosen one, which keeps its
        // underline visible.
        for (int i = 0; i < mSchoolColumnWarp.getChildCount(); i++) {
            ll = (LinearLayout) mSchoolColumnWarp.getChildAt(i);
            btn_text = (Button) ll.getChildAt(0);
            btn_img = (Button) ll.getChildAt(1);
            btn_text.setBackgroundDrawable(null);
            btn_text.setTextColor(Color.GRAY);
            if (i == position) {
                selected = btn_text;
                btn_img.setVisibility(View.VISIBLE);
            } else {
                btn_img.setVisibility(View.GONE);
            }
        }
        // location[0] is the tab's left edge in window pixels.
        int[] location = new int[2];
        selected.getLocationInWindow(location);
        int left = location[0];
        selected.setBackgroundDrawable(null);
        selected.setTextColor(Color.parseColor("#2299ee"));
        // scroll so the selected tab ends up centred on screen
        int screenx = this.getWindow().getWindowManager().getDefaultDisplay().getWidth() / 2;
        // Example: a 1080-wide screen gives screenx 540. A tab at left 700 and width 216 gives
        // diff 540 - 700 - 108 = -268, so the strip scrolls right by 268 and the tab's centre
        // lands at 540.
        int diff = screenx - left - selected.getWidth() / 2;
        mSliderScrollView.smoothScrollBy(-diff, 0);

        onRefresh();
    }

    /**
     * Appends one tab: a fixed-width header column, a list page in listViews and its method name,
     * keeping the three in step. id is read from listViews.size() before the append, so tabs get 0
     * to 4 in call order.
     */
    private void addTab(String text, String methodName) {
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        int screenWidth = outMetrics.widthPixels;
        try {
            final int id = listViews.size();
            LinearLayout ll = new LinearLayout(this);
            ll.setOrientation(LinearLayout.VERTICAL);
            // Each header is a fifth of the screen width, e.g. 216 px on a 1080 px screen, so the
            // five tabs span one screen.
            LinearLayout.LayoutParams params_ll = new LinearLayout.LayoutParams(screenWidth / 5, LayoutParams.FILL_PARENT);
            ll.setLayoutParams(params_ll);
            Button btn = new Button(this);
            Button btn_img = new Button(this);
            LinearLayout.LayoutParams params_btn = new LinearLayout.LayoutParams(
                    LayoutParams.FILL_PARENT, -21);
            btn.setLayoutParams(params_btn);
            // btn_img is the 10 px underline, shown only under the selected tab; only tab 0 starts
            // highlighted.
            LinearLayout.LayoutParams params_img = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 10);
            btn_img.setLayoutParams(params_img);
            btn_img.setHeight(10);
            btn_img.setBackgroundColor(Color.parseColor("#2299ee"));
            if (id == 0) {
                btn.setBackgroundDrawable(null);
                btn.setTextColor(Color.parseColor("#2299ee"));
            } else {
                btn.setBackgroundDrawable(null);
                btn.setTextColor(Color.GRAY);
                btn_img.setVisibility(View.GONE);
            }
            btn.setText(text);
            btn.setTextSize(16);
            // A header click only moves the pager; the pager's page-change callback does the
            // rebuild and reload.
            btn.setOnClickListener(new MyOnClickListener(id));
            ll.addView(btn);
            ll.addView(btn_img);
            mSchoolColumnWarp.addView(ll);
            listViews.add(inflater.inflate(R.layout.list_refresh, null));
            methodNames.add(methodName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dismiss(View v) {
        ppopupWindow.dismiss();
    }

    @Override
    public void search(View v) {
        // A new search always starts again from the first page.
        pageNo = 1;
        loadListData();
    }

    /**
     * Maps a type code to its label: "0" is fixed assets, "1" is low-value consumables, and
     * anything else, null included, gives an empty string.
     */
    public static String dealType(String s) {
        if ("0".equals(s)) {
            return "固定资产";
        } else if ("1".equals(s)) {
            return "低值易耗品";
        } else {
            return "";
        }
    }

    /**
     * Stores the asset parameters in initMap on success. A non-success response shows the server
     * message and leaves initMap as it was; a failed request does nothing. Only SERVICE_CODE and
     * METHOD are sent, with no ARGS.
     */
    public void getInit() {
        try {
            HttpUtilsFinal<String> http = new HttpUtilsFinal<String>("null", this) {
                @Override
                protected void onStartRequest() {
                }

                @Override
                protected void onSuccessRequest(ResponseInfo<String> responseInfo) {
                    try {
                        CaseJSONObject caseJson = new CaseJSONObject(responseInfo.result);
                        if (caseJson.isSuccess()) {
                            AssetManagerListActivity.this.initMap = caseJson.getResultMap();
                        } else {
                            AndroidUtil.showMessage(activity, caseJson.getMsg());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                protected void onFailRequest(HttpException error, String msg) {
                }
            };

            RequestParamsFinal params = new RequestParamsFinal(this);
            params.addQueryStringParameter(SERVICE_CODE, "22");
            params.addQueryStringParameter(METHOD, "getFixedAssetsParam");
            http.doPost(this, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Header click handler bound to a single tab index, fixed when addTab creates it.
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
}
