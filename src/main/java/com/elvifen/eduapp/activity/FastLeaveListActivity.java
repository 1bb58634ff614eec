/*
 * Shows the signed-in user's leave requests as a paged, pull-to-refresh list, fetched from a
 * remote service with service code 0307. On creation it first asks the service for the user's
 * rights (getRole). The reply sets the duration unit suffix and may add a second tab for all
 * requests and a third for requests to approve. Only after that reply does downData load the first
 * page, sending the tab's list type, search text, page number and page size, and appending each
 * page to one shared list bound to the adapter. Switching tabs rebinds the visible list and
 * reloads from page one; tapping a row opens a detail screen with that row's fields.
 */
package com.elvifen.eduapp.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvifen.eduapp.BaseActivity;
import com.elvifen.eduapp.R;
import com.elvifen.eduapp.adapter.FastLeaveListAdapter;
import com.elvifen.eduapp.adapter.MyPagerAdapter;
import com.elvifen.eduapp.models.JSONModel;
import com.elvifen.eduapp.ui.PullToRefreshListView;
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for three things: the footer "load more" button, pull-to-refresh on the
 * list, and taps on list rows.
 */
public class FastLeaveListActivity extends BaseActivity implements View.OnClickListener, PullToRefreshListView.OnRefreshListener, AdapterView.OnItemClickListener {
    public static final String TAG = "jw";
    // 列表视图
    private PullToRefreshListView listView;
    // 加载更多
    private Button footerMoreBtn;
    /**
     * Inflated again each time a page is bound. It is attached to the list only after a full page
     * arrives, so a short result shows no "load more" row.
     */
    private View footerView;
    // 请假列表 适配器
    private FastLeaveListAdapter leaveAdaper;
    // 用于读取用户数据
    private SharedPreferences sharedPreferences;
    // 类别 标识
    private String listType = "1";

    // 数据列表
    public List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();

    public ViewPager mPager;
    /**
     * Tab buttons in page order, filled in parallel with listViews; checkBtn walks it to color the
     * selected tab blue and every other tab black.
     */
    public List<Button> btnList = null;

    // 存放view
    public List<View> listViews;
    /**
     * Static, so the value is shared by every instance of this activity and outlives it; it is
     * written with the current page number when a detail screen opens.
     */
    public static int currentIndex = 1;

    private LayoutInflater inflater = null;
    public Button btn1;
    public Button btn2;
    public Button btn3;
    private TextView tv1, tv2, tv3;

    /**
     * True for the manager or viewer role; when set, a tab listing all requests (list type "0") is
     * added.
     */
    private boolean all = false;
    /**
     * True for the manager role or when isAuditUser is "auditor"; when set, a tab of requests to
     * approve (list type "2") is added.
     */
    private boolean mineDeal = false;
    private RelativeLayout rl_2;
    private RelativeLayout rl_3;

    /**
     * One-based page number sent to the server; reset to 1 by a refresh or a tab change, and
     * stepped back by one when a later page fails to load.
     */
    private int pageIndex = 1;
    /**
     * Page size, kept as text because it is pasted into the request args; it is also compared with
     * the returned row count to decide whether a further page may exist.
     */
    private String numperpage = "10";
    /**
     * Set by onRefresh and needRefresh so that the next reply with rows clears the list before
     * appending; it is reset only where those rows are added.
     */
    private boolean refresh = false;
    /**
     * Rows currently handed to the adapter. onItemClick indexes into it, so it must stay in step
     * with what the list shows.
     */
    private List<Map> list = new ArrayList<>();
    /**
     * Unit suffix appended to each leave duration: "天" (days) or "小时" (hours). It stays empty
     * until getRole succeeds.
     */
    public String timeflag = "";
    /**
     * Copied from the rights reply and passed to the detail screen unchanged.
     */
    String isAuditUser = "";

    /**
     * The launching intent must carry "bgcolor" and "title" extras; a missing bundle or a colour
     * string that Color.parseColor cannot read makes this method throw.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fast_leava_list);

        initTopView(this);
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        top_imgbtnr.setVisibility(View.VISIBLE);
        tv1 = (TextView) findViewById(R.id.tv1);

        top_imgbtnl.setVisibility(View.VISIBLE);

        Drawable dl = getResources().getDrawable(R.mipmap.blue_search_btn);
        dl.setBounds(0, 0, dl.getMinimumWidth(), dl.getMinimumHeight()); // 必须设置图片大小，否则不显示
        top_imgbtnl.setCompoundDrawables(dl, null, null, null);
        Drawable dr = getResources().getDrawable(R.mipmap.blue_create_btn);
        dr.setBounds(0, 0, dr.getMinimumWidth(), dr.getMinimumHeight()); // 必须设置图片大小，否则不显示
        top_imgbtnr.setCompoundDrawables(dr, null, null, null);

        initSearchView(this);

        // Holds the LEAVE_TYPE value that getRole writes once the rights reply arrives.
        sharedPreferences = getSharedPreferences("ELVIFEN_NEWAPP_SP", Context.MODE_PRIVATE);

        mPager = (ViewPager) findViewById(R.id.vPager);
        // Has to run before getRole, because getRole's callbacks give listViews to the pager and
        // downData uses listView and footerMoreBtn, which are bound here.
        initListViews();

        ((LinearLayout) findViewById(R.id.activity_main_layout))
                .setBackgroundColor(Color.parseColor(getIntent().getExtras().getString("bgcolor")));
        // The first list load happens only inside getRole's callbacks, after timeflag is known
        // or the rights are refused. Without network, nothing is loaded.
        getRole();
        // Only toggles the clear button; typing does not reload anything, because a search runs
        // only through search(View).
        search_value_edt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (StringUtils.isNull(s.toString())) {
                    search_clear_btn.setVisibility(View.GONE);
                } else {
                    search_clear_btn.setVisibility(View.VISIBLE);
                }

            }
        });
        top_title_txt.setText(getIntent().getExtras().getString("title"));
    }

    /**
     * Builds the first tab, the user's own leaves, as button index 0 with one page view.
     * InitViewPager appends further tabs, and the pager adapter is set later in getRole's
     * callbacks rather than here.
     */
    private void initListViews() {
        listViews = new ArrayList<>();
        btnList = new ArrayList<>();
        btn1 = (Button) findViewById(R.id.btn_tab1);

        btnList.add(btn1);

        listViews.add(inflater.inflate(R.layout.leave_list, null));

        mPager.setOnPageChangeListener(new MyOnPageChangeListener());

        btn1.setOnClickListener(new MyOnClickListener(0));
        initIistView(0);
    }

    /**
     * Points listView, the adapter and the footer at the page view at this position. Each call
     * creates a new adapter, so the page stays blank until the following reload fills it; no
     * footer is attached here.
     */
    private void initIistView(int position) {
        pageIndex = 1;
        listView = null;
        footerView = null;
        listView = (PullToRefreshListView) listViews.get(position)
                .findViewById(R.id.list_view);

        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);
        leaveAdaper = new FastLeaveListAdapter(this);
        listView.setAdapter(leaveAdaper);
        footerView = inflater.inflate(R.layout.footer_view, null);
        footerMoreBtn = (Button) footerView.findViewById(R.id.footer_more_btn);
        footerMoreBtn.setOnClickListener(this);
    }

    /**
     * 初始化所有数据
     */
    public void downData() {
        // Loads one page for the current tab. Without network it only shows a tip, ends the
        // refresh animation and undoes a page advance.
        if (Networkstate.isNetworkAvailable(this)) {
            // Turned off after a detail or create screen is opened, and back on when the tab
            // changes, so reloads in between run without a dialog.
            if (isShowProgressDialog) {
                UIHelper.showProgressDialog(this);
            }

            Map<String, String> params = new HashMap<>();
            params.put("servicecode", "0307");
            params.put("method", "getList");
            // Args are comma-separated, so commas in the search text become spaces. Example: tab
            // 0, search "a,b", page 2 gives "1,a b,-1,2,10".
            params.put("args", listType + ","
                    + search_value_edt.getText().toString().replace(",", " ") + ",-1,"
                    + String.valueOf(pageIndex) + "," + numperpage);
            log("" + params);
            ApiClient.getGeneralJson(this, false, params, new ApiCallback() {
                @Override
                public void onSuccessToJson(JSONObject jObject) {
                    try {
                        // On a non-200 status the list is left unchanged, and a later page is
                        // stepped back so the next tap asks for the same page again; the finally
                        // block still ends the refresh.
                        if (!"200".equals(jObject.getString("statusCode"))) {
                            if (pageIndex > 1) {
                                pageIndex--;
                                footerMoreBtn.setText("点击加载更多");
                            }
                            return;
                        }
                        JSONArray arr = jObject.getJSONArray("msg");
                        // An empty later page leaves the list unchanged; an empty first page (a
                        // search with no match) empties it. It also re-enables the footer so the
                        // user can tap it again.
                        if (arr.length() == 0) {
                            UIHelper.showTip(FastLeaveListActivity.this, getResources().getString(R.string.searcherror));
                            if (pageIndex == 1) {
                                list = new ArrayList<>();
                                leaveAdaper.setData(list);
                            }
                            footerMoreBtn.setEnabled(true);
                            footerMoreBtn.setText("点击加载更多");
                            return;
                        }
                        // A first page starts a new list object, so earlier rows are dropped even
                        // without the refresh flag.
                        if (pageIndex == 1)
                            list = new ArrayList<>();
                        List<Map<String, String>> listClasses = new ArrayList<>();
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject leaveJson = arr.getJSONObject(i);
                            Map<String, String> map = new HashMap<>();
                            // The unit suffix is glued on here, for example "4" with hours becomes
                            // "4小时"; if rights were never loaded the number is shown bare.
                            map.put("leave_hour", leaveJson.getString("leave_hour") + timeflag);
                            map.put("apply_time", leaveJson.getString("apply_time"));
                            map.put("is_type", leaveJson.getString("abolish_status"));
                            map.put("begin_time", leaveJson.getString("leave_time"));
                            map.put("end_time", leaveJson.getString("leave_return_time"));
                            map.put("qjname", leaveJson.getString("user_name"));
                            map.put("type", leaveJson.getString("leave_type_name"));
                            map.put("name", leaveJson.getString("approver_name"));
                            map.put("userid", leaveJson.getString("user_id"));
                            map.put("why", leaveJson.getString("leave_reson"));
                            // The same server field s1 fills both "content" and "result"; s2 fills
                            // "daike".
                            map.put("content", leaveJson.getString("s1"));
                            map.put("daike", leaveJson.getString("s2"));
                            map.put("result", leaveJson.getString("s1"));
                            map.put("dept_name", leaveJson.getString("dept_name"));
                            map.put("result_type", leaveJson.getString("approve_status"));
                            map.put("id", leaveJson.getString("leave_id"));
                            map.put("flag", leaveJson.getString("op_flg"));
                            listClasses.add(map);
                        }
                        if (listClasses.size() > 0) {
                            Logger.d(numperpage + "_____" + listClasses.size());
                            // A full page suggests more rows may exist. With a size of 10, 10 rows
                            // show the footer and 7 rows hide it. Removing before adding keeps
                            // only one footer attached.
                            if (StringUtils.StrToInt(numperpage) <= listClasses.size()) {
                                footerMoreBtn.setEnabled(true);
                                footerMoreBtn.setText("点击加载更多");
                                listView.showFooterView();
                                listView.removeFooterView(footerView);
                                listView.addFooterView(footerView);
                            } else {
                                listView.hideFooterView();
                            }
                            // Clearing happens only once rows have arrived, so a failed or empty
                            // refresh keeps the old rows on screen.
                            if (refresh) {
                                refresh = false;
                                list.clear();
                            }
                            if (listClasses.size() > 0) {
                                list.addAll(listClasses);
                                leaveAdaper.setData(list);
                            }
                        } else {
                            leaveAdaper.setData(list);
                        }
                    } catch (JSONException e) {
                        // A missing or mistyped field in any row drops the whole page, including
                        // rows already parsed in this loop.
                        Log.d(TAG, "====JSONException===" + e.toString());
                        if (pageIndex > 1) {
                            pageIndex--;
                            footerMoreBtn.setText("点击加载更多");
                        }
                        UIHelper.showTip(FastLeaveListActivity.this, getResources().getString(R.string.data_error));
                    } finally {
                        // Runs on every path out of the try, including the early returns, so the
                        // pull-to-refresh animation and the dialog never stay open.
                        listView.onRefreshComplete();
                        UIHelper.closeProgressDialog();
                    }
                }

                @Override
                public void onSuccess(JSONModel model) {

                }

                @Override
                public void onFail() {
                    // Server or transport failure: the list keeps its rows, and a later page is
                    // stepped back so it can be retried.
                    UIHelper.closeProgressDialog();
                    listView.onRefreshComplete();
                    if (pageIndex > 1) {
                        pageIndex--;
                        footerMoreBtn.setText("点击加载更多");
                    }
                    UIHelper.showTip(FastLeaveListActivity.this, getResources().getString(R.string.service_error));
                }
            });
        } else {
            UIHelper.showTip(this, getResources().getString(R.string.neterror));
            listView.onRefreshComplete();
            if (pageIndex > 1) {
                pageIndex--;
                footerMoreBtn.setText("点击加载更多");
            }
        }
    }

    /**
     * 获取权限
     */
    public void getRole() {
        // Every path with network (success, non-200, JSON error, failure) ends by giving the pager
        // an adapter and calling downData. Without network neither happens, so the pager stays
        // empty until the screen is reopened.
        if (Networkstate.isNetworkAvailable(this)) {
            UIHelper.showProgressDialog(this);
            Map<String, String> params = new HashMap<>();
            params.put("servicecode", "0307");
            params.put("method", "getUserAuth");
            ApiClient.getGeneralJson(this, false, params, new ApiCallback() {
                @Override
                public void onSuccessToJson(JSONObject jObject) {
                    try {
                        Logger.d(jObject);
                        if ("200".equals(jObject.getString("statusCode"))) {
                            JSONObject jdata = jObject.getJSONObject("msg");
                            String role = jdata.getString("role");
                            // A leaveStatFlg of "0" means days; any other value means hours. The
                            // choice is also saved to preferences under LEAVE_TYPE.
                            timeflag = "0".equals(jdata.getString("leaveStatFlg")) ? "天" : "小时";
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putString("LEAVE_TYPE", timeflag);
                            editor.commit();
                            isAuditUser = jdata.getString("isAuditUser");
                            // The value is not kept, but a missing or non-numeric leaveModel
                            // throws and sends the reply to the catch branch, after timeflag and
                            // isAuditUser have already been set.
                            jdata.getInt("leaveModel");

                            // Example: manager sets both flags (three tabs); viewer sets only all;
                            // a non-manager with isAuditUser "auditor" sets only mineDeal; any
                            // other case leaves one tab.
                            if (role.equals("manager") || role.equals("viewer")) {
                                all = true;
                            }
                            if (role.equals("manager") || "auditor".equals(isAuditUser)) {
                                mineDeal = true;
                            }

                            if (all || mineDeal) {
                                // Sets the pager adapter itself after appending the extra tabs.
                                InitViewPager();
                            } else {
                                mPager.setAdapter(new MyPagerAdapter(listViews));
                            }
                            downData();
                        } else {
                            mPager.setAdapter(new MyPagerAdapter(listViews));
                            downData();
                        }
                        UIHelper.closeProgressDialog();
                    } catch (JSONException e) {
                        Logger.d(e);
                        UIHelper.closeProgressDialog();
                        // On a permission failure, only the first tab, the user's own leaves, is
                        // shown and loaded.
                        UIHelper.showTip(FastLeaveListActivity.this, "权限获取失败，只能处理自己的假条了");
                        mPager.setAdapter(new MyPagerAdapter(listViews));
                        downData();
                    }
                }

                @Override
                public void onSuccess(JSONModel model) {

                }

                @Override
                public void onFail() {
                    UIHelper.closeProgressDialog();
                    UIHelper.showTip(FastLeaveListActivity.this, "权限获取失败，只能处理自己的假条了");
                    mPager.setAdapter(new MyPagerAdapter(listViews));
                    downData();
                }
            });
        } else {
            UIHelper.showTip(this, getResources().getString(R.string.neterror));
        }
    }


    @Override
    public void onClick(View v) {
        // The footer button carries this id; other clicks routed here are ignored.
        if (v.getId() == R.id.footer_more_btn) {
            // The page number advances before the request. A failed request steps it back; an
            // empty response leaves it advanced.
            pageIndex++;
            footerMoreBtn.setText("正在加载更多...");
            footerMoreBtn.setEnabled(true);
            downData();
        }
    }

    @Override
    public void search(View view) {
        // Invoked from the search view; reloads page one with the current search text.
        onRefresh();
    }

    @Override
    public void onRefresh() {
        pageIndex = 1;
        refresh = true;
        downData();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (list == null)
            return;
        // The list index is position minus one, so the first data row is expected at position 1.
        Map<?, ?> map = list.get(position - 1);
        if (map == null)
            return;
        // Remembers the loaded page when the detail screen opens.
        currentIndex = pageIndex;
        Intent intent = new Intent(FastLeaveListActivity.this, FastLeaveInfoActivity.class);
        intent.putExtra("id", map.get("id").toString());
        intent.putExtra("name", map.get("name").toString());
        intent.putExtra("leave_hour", map.get("leave_hour").toString());
        // Dates are reformatted to "yyyy-MM-dd HH:mm" for the detail screen; the other fields pass
        // through as stored.
        intent.putExtra("apply_time",
                DateUtils.getDate(map.get("apply_time").toString(),
                        "yyyy-MM-dd HH:mm"));
        intent.putExtra("is_type", map.get("is_type").toString());
        intent.putExtra("begin_time",
                DateUtils.getDate(map.get("begin_time").toString(),
                        "yyyy-MM-dd HH:mm"));
        intent.putExtra("end_time",
                DateUtils
                        .getDate(map.get("end_time").toString(),
                                "yyyy-MM-dd HH:mm"));
        intent.putExtra("type", map.get("type").toString());
        intent.putExtra("content", map.get("content").toString());
        intent.putExtra("why", map.get("why").toString());
        intent.putExtra("qjname", map.get("qjname").toString());
        intent.putExtra("daike", map.get("daike").toString());
        intent.putExtra("result", map.get("result").toString());
        intent.putExtra("userid", map.get("userid").toString());
        intent.putExtra("isAuditUser", isAuditUser);
        intent.putExtra("flag", map.get("flag").toString());
        intent.putExtra("dept_name", map.get("dept_name").toString());
        intent.putExtra("result_type", map.get("result_type").toString());
        // Request code 5 is shared with the create screen.
        startActivityForResult(intent, 5);
        isShowProgressDialog = false;
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    @Override
    public void imgbtnLeft(View v) {
        // Opens the search bar that the left toolbar button's search icon stands for.
        showSearchView();
    }

    @Override
    public void needRefresh() {
        // Reloads from the first page, replacing the shown rows.
        pageIndex = 1;
        refresh = true;
        downData();
    }

    @Override
    public void imgbtnRight(View v) {
        Intent intent = new Intent(FastLeaveListActivity.this, FastLeaveAddActivity.class);
        // Passes the unit so the create screen matches the list; it is empty if rights were not
        // loaded.
        intent.putExtra("timeflag", timeflag);
        startActivityForResult(intent, 5);
        isShowProgressDialog = false;
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * Appends the extra tabs in a fixed order. index counts only the tabs added, so each button's
     * page number matches its position in listViews. Example: auditor only gives btn3 page 1;
     * manager gives btn2 page 1 and btn3 page 2.
     */
    private void InitViewPager() {
        int index = 0;
        LayoutInflater mInflater = getLayoutInflater();
        if (all) {
            btn2 = (Button) findViewById(R.id.btn_tab2);
            rl_2 = (RelativeLayout) findViewById(R.id.rl_2);
            tv2 = (TextView) findViewById(R.id.tv2);
            listViews.add(mInflater.inflate(R.layout.leave_list, null));
            btnList.add(btn2);
            rl_2.setVisibility(View.VISIBLE);
            index++;
            btn2.setOnClickListener(new MyOnClickListener(index));
        }
        if (mineDeal) {
            btn3 = (Button) findViewById(R.id.btn_tab3);
            rl_3 = (RelativeLayout) findViewById(R.id.rl_3);
            tv3 = (TextView) findViewById(R.id.tv3);
            listViews.add(mInflater.inflate(R.layout.leave_list, null));
            btnList.add(btn3);
            rl_3.setVisibility(View.VISIBLE);
            index++;
            btn3.setOnClickListener(new MyOnClickListener(index));
        }

        mPager.setAdapter(new MyPagerAdapter(listViews));
    }

    /**
     * 页卡切换监听
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            initIistView(position);
            switch (position) {
                case 0:
                    checkBtn(btn1);
                    listType = "1";
                    break;
                case 1:
                    if (all) {
                        checkBtn(btn2);
                        listType = "0";
                    } else if (mineDeal) {
                        checkBtn(btn3);
                        listType = "2";
                    }
                    break;
                default:
                    checkBtn(btn3);
                    listType = "2";
                    break;
            }
            isShowProgressDialog = true;
            onRefresh();
        }
    }

    /**
     * 自定义点击监听
     */
    public class MyOnClickListener implements View.OnClickListener {
        /**
         * Page number this tab button switches to; selecting it fires onPageSelected, which
         * reloads the list.
         */
        private int index = 0;

        public MyOnClickListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            mPager.setCurrentItem(index);
        }
    }

    /****
     * 点击后更换颜色
     *
     */
    public void check(Button btn) {
        // Colors a single button blue without resetting the others, unlike checkBtn.
        btn.setTextColor(Color.parseColor("#2d99f4"));
    }

    public void checkBtn(Button cbtn) {
        // Selected tab turns blue and the rest black. tv2 and tv3 are bound only when their tabs
        // were added, so they are hidden only under the all or mineDeal flags; tv1 always exists.
        for (Button b : btnList) {
            if (cbtn == b) {
                cbtn.setTextColor(Color.parseColor("#2d99f4"));
                if (cbtn == btn1) {
                    tv1.setVisibility(View.VISIBLE);
                    if (all) {
                        tv2.setVisibility(View.GONE);
                    }
                    if (mineDeal) {
                        tv3.setVisibility(View.GONE);
                    }
                }
                if (cbtn == btn2) {
                    tv2.setVisibility(View.VISIBLE);
                    tv1.setVisibility(View.GONE);
                    if (mineDeal) {
                        tv3.setVisibility(View.GONE);
                    }
                }
                if (cbtn == btn3) {
                    tv3.setVisibility(View.VISIBLE);
                    if (all) {
                        tv2.setVisibility(View.GONE);
                    }
                    tv1.setVisibility(View.GONE);
                }
            } else {
                b.setTextColor(Color.BLACK);
            }
        }
    }
}
