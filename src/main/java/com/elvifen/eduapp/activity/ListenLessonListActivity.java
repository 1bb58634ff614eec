/*
 * Shows a paged, pull-to-refresh list of lecture records fetched from the server, filtered by the
 * search box. onCreate styles the top bar from intent extras, then initListViews wires the list,
 * adapter and a "load more" footer and starts the first load. onRefresh, the search action and
 * needRefresh2 reset to page 1 and set the refresh flag, while a footer click moves to the next
 * page; each of these then calls loadData. loadData posts keywords, page size and page number, and
 * its callback turns each JSON record into a string map that it appends to the shared list and
 * hands to the adapter. A failed load-more rolls pageIndex back through restoreMoreState, so the
 * next click asks for the same page again.
 */
package com.elvifen.eduapp.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvifen.eduapp.BaseActivity;
import com.elvifen.eduapp.R;
import com.elvifen.eduapp.adapter.ListenLessonListAdapter;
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
import org.json.JSONObject;

/**
 * Registered in initListViews as the listener for pull-to-refresh, for taps on the footer button
 * and for taps on rows, so every reload starts from a method of this class.
 */
@SuppressLint("NewApi")
public class ListenLessonListActivity extends BaseActivity implements View.OnClickListener, PullToRefreshListView.OnRefreshListener, AdapterView.OnItemClickListener {

    private PullToRefreshListView listView;
    private ListenLessonListAdapter listAdapter;
    /**
     * Must be set in onCreate before initListViews runs, because initListViews uses it to inflate
     * the footer.
     */
    LayoutInflater inflater;
    private View footerView;
    private Button footerMoreBtn;
    private String flag = "";
    /**
     * One-based page number sent as "currentpage"; onRefresh resets it to 1, a footer click raises
     * it and restoreMoreState lowers it again after a failed load-more.
     */
    private int pageIndex = 1;
    /**
     * Page size sent as "numperpage"; it is also compared with the size of each returned page to
     * decide whether more pages may follow.
     */
    private String numperpage = "10";

    /**
     * Set by onRefresh; the next non-empty response clears list before appending its rows, then
     * sets it back to false.
     */
    private boolean refresh = false;
    /**
     * 处理刷新或加载更多的值
     */
    public List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 初始化听课记录列表
     */
    private void initListViews() {
        try {

            listView = (PullToRefreshListView) findViewById(R.id.list_view);
            listView.setOnRefreshListener(this);
            listView.setOnItemClickListener(this);

            listAdapter = new ListenLessonListAdapter(this);
            listView.setAdapter(listAdapter);

            // The footer is inflated here but only attached to the list in loadData, once a full
            // page has arrived.
            footerView = inflater.inflate(R.layout.footer_view, null);
            footerMoreBtn = null;
            footerMoreBtn = (Button) footerView.findViewById(R.id.footer_more_btn);
            footerMoreBtn.setOnClickListener(this);
            footerMoreBtn.setEnabled(true);
            footerMoreBtn.setText("点击加载更多");

            // Loads the first page as soon as the views are ready.
            onRefresh();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.public_list);
        initTopView(this);
        initSearchView(this);
        // The intent must carry extras: title, flag and bgcolor are read from them, and
        // Color.parseColor throws IllegalArgumentException if bgcolor is not a colour string it
        // accepts.
        top_title_txt.setText(getIntent().getExtras().getString("title"));
        top_imgbtnl.setVisibility(View.VISIBLE);

        Drawable drawableLeft = getResources().getDrawable(R.mipmap.blue_search_btn);
        // setCompoundDrawables draws a drawable at its own bounds, so these must be set first or
        // the icon is laid out with zero size.
        drawableLeft.setBounds(0, 0, drawableLeft.getMinimumWidth(), drawableLeft.getMinimumHeight());// 设置边界
        top_imgbtnl.setCompoundDrawables(drawableLeft, null, null, null);

        Drawable drawableRight = getResources().getDrawable(R.mipmap.blue_create_btn);
        drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth(), drawableRight.getMinimumHeight());// 设置边界
        top_imgbtnr.setCompoundDrawables(drawableRight, null, null, null);
        top_imgbtnr.setVisibility(View.VISIBLE);

        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        flag = getIntent().getExtras().getString("flag");
        LinearLayout main = (LinearLayout) findViewById(R.id.activity_main_layout);
        main.setBackgroundColor(Color.parseColor(getIntent().getExtras().getString("bgcolor")));// 设置背景颜色
        initListViews();
    }

    @Override
    public void imgbtnRight(View view) {
        Intent intent = new Intent(this, ListenLessonAddActivity.class);
        intent.putExtra("title", getIntent().getExtras().getString("title"));
        // Uses request code 6, the same one the detail screen is opened with.
        startActivityForResult(intent, 6);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    @Override
    public void imgbtnLeft(View view) {
        showSearchView();
    }

    @Override
    public void needRefresh2(Intent intent) {
        onRefresh();
    }

    private boolean needUpdate() {

        // Only checks connectivity, so every call made while online sends a request.
        return Networkstate.isNetworkAvailable(this);
    }

    /**
     * Undoes the page step taken by onClick, so a retry asks for the same page again; for example,
     * a failed load of page 3 sets pageIndex back to 2. On page 1 nothing changes.
     */
    private void restoreMoreState() {
        if (pageIndex > 1) {
            pageIndex -= 1;
            footerMoreBtn.setText("点击加载更多");
        }
    }

    @Override
    public void search(View view) {
        onRefresh();
    }

    /**
     * Rows built up across pages and given to the adapter; a page-1 response replaces it with a
     * new list, and a pending refresh clears it.
     */
    private List<Map> list = new ArrayList<Map>();

    private void loadData() {

        // When offline, no request is sent: the page step is rolled back and a network tip is
        // shown.
        if (needUpdate()) {
            UIHelper.showProgressDialog(this);
            Map<String, String> map = new HashMap<>();
            map.put("service", "OaMobileBP.getLectureRecordList");
            // Uses the search box text as keywords; if the box is empty, an empty keyword string
            // is sent.
            map.put("keywords", search_value_edt.getText().toString());
            map.put("numperpage", numperpage);
            map.put("currentpage", String.valueOf(pageIndex));

            ApiClient.getGeneralJson(this, map, new ApiCallback() {

                @Override
                public void onSuccess(JSONModel model) {
                }

                @Override
                public void onSuccessToJson(JSONObject json) {
                    try {
                        Logger.d(json);
                        // Any statusCode other than "0" counts as failure: the page is rolled back
                        // and the shown rows stay as they are, while the finally block still
                        // closes the dialog and the refresh indicator.
                        if (!"0".equals(json.getString("statusCode"))) {
                            restoreMoreState();
                            return;
                        }
                        JSONArray jsonArray = json.getJSONObject("message").getJSONArray("lecturelst");
                        // On page 1, an empty result clears the adapter so rows from an earlier
                        // search disappear; on later pages the rows already shown are kept and the
                        // footer is hidden.
                        if (jsonArray.length() == 0) {
                            UIHelper.showTip(ListenLessonListActivity.this, getResources().getString(R.string.searcherror));
                            if (pageIndex == 1) {
                                dataList.clear();
                                listAdapter.setData(dataList);
                            }
                            listView.hideFooterView();
                            return;
                        }
                        // A page-1 response starts a new list, so rows from earlier pages or
                        // searches are dropped.
                        if (pageIndex == 1)
                            list = new ArrayList<Map>();
                        List<Map<String, String>> listClasses = new ArrayList<Map<String, String>>();

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject lecture = jsonArray.getJSONObject(i);
                            Map<String, String> map = new HashMap<String, String>();

                            map.put("id", StringUtils.getString(lecture, "lecture_id"));// 数据ID
                            // Builds one display line from the lecture date formatted as
                            // yyyy-MM-dd, the week number, the weekday and the lesson number.
                            map.put("time", "上课时间：" + DateUtils.getDate(StringUtils.getString(lecture, "lecture_time"), "yyyy-MM-dd") + "  第" + StringUtils.getString(lecture, "week_now") + "周  " + StringUtils.getString(lecture, "week_day") + "  " + StringUtils.getString(lecture, "lesson_no"));// 时间
                            map.put("user", StringUtils.getString(lecture, "teachername"));// 授课老师
                            map.put("grade", StringUtils.getString(lecture, "gradename"));// 年级名
                            map.put("num", StringUtils.getString(lecture, "lecture_num"));// 听课本节应到人数
                            String state = StringUtils.getString(lecture, "status");
                            // Status "1" becomes green 通过 and "2" becomes red 驳回; any other value,
                            // missing included, becomes black 待审. Each is stored as an HTML
                            // font-tag string.
                            if ("1".equals(state)) {
                                state = "<font color='" + getString(R.string.green) + "'>通过</font>";
                            } else if ("2".equals(state)) {
                                state = "<font color='red'>驳回</font>";
                            } else {
                                state = "<font color='black'>待审</font>";
                            }
                            map.put("state", state);// 状态
                            listClasses.add(map);
                        }

                        if (listClasses.size() > 0) {
                            Logger.d(numperpage + "_____" + listClasses.size());
                            // A full page means more may follow: with numperpage "10", 10 rows
                            // keep the footer enabled and 7 rows hide it. Removing the footer
                            // before adding it keeps only one copy attached.
                            if (StringUtils.StrToInt(numperpage) <= listClasses.size()) {
                                footerMoreBtn.setEnabled(true);
                                footerMoreBtn.setText("点击加载更多");
                                listView.showFooterView();
                                listView.removeFooterView(footerView);
                                listView.addFooterView(footerView);
                            } else {
                                listView.hideFooterView();
                            }
                            // A pending refresh drops whatever list holds before this page is
                            // appended.
                            if (refresh) {
                                refresh = false;
                                list.clear();
                            }
                            if (listClasses.size() > 0) {
                                list.addAll(listClasses);
                                listAdapter.setData(list);
                            }
                        } else
                            listAdapter.setData(list);
                    } catch (Exception e) {
                        log(e.toString());
                        e.printStackTrace();
                        restoreMoreState();
                    } finally {
                        // Runs after the early returns too, so the pull-to-refresh indicator
                        // always stops and the progress dialog always closes.
                        if (listView != null)
                            listView.onRefreshComplete();
                        UIHelper.closeProgressDialog();
                    }
                }

                @Override
                public void onFail() {
                    // A request failure closes the progress UI, rolls back the page step and shows
                    // a service-error tip.
                    if (ListenLessonListActivity.this != null) {
                        listView.onRefreshComplete();
                        UIHelper.closeProgressDialog();
                        restoreMoreState();
                        UIHelper.showTip(ListenLessonListActivity.this, getResources().getString(R.string.service_error));
                    }
                }
            });
        } else {
            restoreMoreState();
            UIHelper.showTip(ListenLessonListActivity.this, getResources().getString(R.string.neterror));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> p, View v, int position, long id) {
        // Rows without txt1 are ignored. For a real row, the record id is read from txt1's tag, so
        // that tag must be set or toString throws.
        if (v.findViewById(R.id.txt1) == null) {
            return;
        }
        // 跳转到听课记录详情页面
        Intent intent = new Intent(this, ListenLessonInfoActivity.class);
        intent.putExtra("id", ((TextView) v.findViewById(R.id.txt1)).getTag().toString());
        intent.putExtra("title", getIntent().getStringExtra("title"));
        startActivityForResult(intent, 6);
        this.isShowProgressDialog = false;
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    @Override
    public void onRefresh() {
        Logger.d("onRefresh");
        // pageIndex and refresh are set before loadData because the response callback reads both.
        this.pageIndex = 1;
        refresh = true;
        this.loadData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.footer_more_btn:
                // Moves to the next page before loading it; if the load fails, restoreMoreState
                // undoes this step.
                pageIndex += 1;
                footerMoreBtn.setText("正在加载更多...");
                this.loadData();
                break;
        }
    }
}
