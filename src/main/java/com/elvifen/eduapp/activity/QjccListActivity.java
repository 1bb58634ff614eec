/*
 * Lists the user's leave and business-trip requests page by page, with search, pull-to-refresh, a
 * "load more" footer and a popup menu for creating a new leave or trip. onRefresh resets to page
 * one and sets the refresh flag, so the next successful response replaces dataList. The footer
 * button instead increments pageIndex and appends. downData sends the search text, page size and
 * page number. When a footer load fails, restoreLoadMore undoes the page increment. Tapping a row
 * opens a detail screen with the id and type read from tags on the row's views.
 */
package com.elvifen.eduapp.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvifen.eduapp.BaseActivity;
import com.elvifen.eduapp.R;
import com.elvifen.eduapp.adapter.QjccListAdapter;
import com.elvifen.eduapp.models.JSONModel;
import com.elvifen.eduapp.ui.PullToRefreshListView;
import com.elvifen.eduapp.utils.ApiCallback;
import com.elvifen.eduapp.utils.ApiClient;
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
 * 请假出差列表
 * 
 */
public class QjccListActivity extends BaseActivity implements
        View.OnClickListener, PullToRefreshListView.OnRefreshListener, AdapterView.OnItemClickListener {
    /**
     * Rows gathered across all loaded pages. It is handed to the adapter through setData.
     */
    public List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
    /**
     * 1-based page number. The footer button advances it, and onRefresh resets it to 1.
     */
    private int pageIndex = 1;
    private PullToRefreshListView listView;
    private View footerView;
    private Button footerMoreBtn;
    private QjccListAdapter ltlAdapter;
    /**
     * Page size, kept as a string because it is sent as a request parameter. It is parsed with
     * StrToInt for the last-page check.
     */
    private String numperpage = "10";
    /**
     * Set by onRefresh and cleared by the next successful response. While it is set, that response
     * clears dataList before adding its rows.
     */
    private boolean refresh = false;

    @Override
    public void imgbtnLeft(View view){
        // The left top button opens the search bar instead of navigating back.
        showSearchView();
    }

    @Override
    public void imgbtnRight(View view) {
        // Toggles the create menu built in onCreate. The null check covers the case where the
        // popup does not exist.
        if (menuPopupWindow != null) {
            if (menuPopupWindow.isShowing()) {
                menuPopupWindow.dismiss();
            } else {
                menuPopupWindow.showAsDropDown(view);
            }
        }
    }

    @Override
    public void needRefresh() {
        // Reloads from page one, with the same effect as a pull-down.
        onRefresh();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qjcc_list);
        initTopView(this);
        top_imgbtnr.setVisibility(View.VISIBLE);
        top_imgbtnl.setVisibility(View.VISIBLE);
        Drawable drawable = getResources().getDrawable(R.mipmap.blue_search_btn);
        // setCompoundDrawables draws a drawable only within its bounds, so the bounds are set to
        // its natural size first.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        top_imgbtnl.setCompoundDrawables(drawable, null, null, null);
        Drawable drawabler = getResources().getDrawable(R.mipmap.blue_create_btn);
        drawabler.setBounds(0, 0, drawabler.getMinimumWidth(), drawabler.getMinimumHeight());
        top_imgbtnr.setCompoundDrawables(drawabler, null, null, null);
        initSearchView(this);
        // Both menu entries open QjccAddActivity with request code 5. The type text and flag "1"
        // mean leave, and "2" means trip.
        initPopupWindow(this, "我要请假", "我要出差", new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(QjccListActivity.this,
                        QjccAddActivity.class);
                intent.putExtra("type", "请假");
                intent.putExtra("flag", "1");
                startActivityForResult(intent, 5);
                // While this flag is false, downData does not show its progress dialog.
                isShowProgressDialog=false;
                menuPopupWindow.dismiss();
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        },new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(QjccListActivity.this,
                        QjccAddActivity.class);
                intent.putExtra("type", "出差");
                intent.putExtra("flag", "2");
                startActivityForResult(intent, 5);
                isShowProgressDialog=false;
                menuPopupWindow.dismiss();
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
        search_value_edt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // 输入为空时隐藏清除按钮
                if (StringUtils.isNull(s.toString())) {
                    search_clear_btn.setVisibility(View.GONE);
                } else {
                    search_clear_btn.setVisibility(View.VISIBLE);
                }
            }
        });
        top_title_txt.setText(getIntent().getExtras().getString("title"));
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        footerView = inflater.inflate(R.layout.footer_view, null);
        footerMoreBtn = (Button) footerView.findViewById(R.id.footer_more_btn);
        footerMoreBtn.setOnClickListener(this);
        LinearLayout activityLayout = (LinearLayout) findViewById(R.id.activity_main_layout);
        // The "bgcolor" extra must be a color string that Color.parseColor accepts. The adapter
        // also receives it.
        activityLayout.setBackgroundColor(Color.parseColor(getIntent().getExtras().getString("bgcolor")));
        listView = (PullToRefreshListView) findViewById(R.id.list_view);
        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);
        // The footer is added before setAdapter, which older ListView versions require, and stays
        // hidden until a response shows more pages exist.
        listView.addFooterView(footerView);
        ltlAdapter = new QjccListAdapter(this, getIntent().getExtras().getString("bgcolor"));
        listView.setAdapter(ltlAdapter);
        listView.hideFooterView();
        listView.requestRefresh();
        listView.setSelector(R.drawable.list_selected);
    }

    public void downData() {
        if (Networkstate.isNetworkAvailable(this)) {
            if (isShowProgressDialog){
                UIHelper.showProgressDialog(this);
            }
            Map<String, String> params = new HashMap<String, String>();
            params.put("service",  "OaMobileBP.getMyQjccList");
            // The search box text is sent as the title filter on every page request, so paging
            // stays within the current search.
            params.put("remindtitle", search_value_edt.getText().toString());
            params.put("numPerPage", numperpage);
            params.put("currentPage", String.valueOf(pageIndex));
            ApiClient.getGeneralJson(QjccListActivity.this, params,
                    new ApiCallback() {

                        @Override
                        public void onSuccessToJson(JSONObject jsonobject) {
                            try {
                                Logger.d(jsonobject);
                                // In this service a status code of "0" means success. Any other
                                // code only rolls back a pending footer load.
                                if ("0".equals(jsonobject.getString("statusCode"))) {
                                    JSONObject message = jsonobject.getJSONObject("message");
                                    // If validateResult rejects the response, it is treated as a
                                    // search with no results: a tip is shown, the list is emptied
                                    // and the footer is hidden.
                                    if(StringUtils.validateResult(jsonobject, "leavetraverlist")){
                                        JSONArray jsonArray = message.getJSONArray("leavetraverlist");
                                        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
                                        for(int i = 0; i < jsonArray.length(); i++){
                                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                                            Map<String, String> map = new HashMap<String, String>();
                                            map.put("days", jsonObject.getString("fltsjts"));
                                            map.put("title", jsonObject.getString("strbz"));
                                            map.put("begin_time", jsonObject.getString("dtmkssj"));
                                            map.put("end_time", jsonObject.getString("dtmjssj"));
                                            map.put("id", jsonObject.getString("lngqjcclsh"));
                                            map.put("type", jsonObject.getString("chrlx"));
                                            map.put("classes", jsonObject.getString("strlxmc"));
                                            map.put("state", jsonObject.getString("strspzt"));
                                            list.add(map);
                                        }
                                        // The footer is shown only while more rows remain. For
                                        // example, with 10 rows per page and a totalCount of 25,
                                        // page 2 gives 20 < 25, so the footer is shown. Page 3
                                        // gives 30, so it is hidden.
                                        if (!(pageIndex * StringUtils.StrToInt(numperpage) < Integer
                                                .parseInt(message
                                                        .getString("totalCount")))) {
                                            listView.hideFooterView();
                                        } else {
                                            footerMoreBtn.setEnabled(true);
                                            footerMoreBtn.setText("点击加载更多");
                                            listView.showFooterView();
                                        }
                                        // The old rows are cleared only now, after new data has
                                        // arrived, so they stay on screen while a refresh is
                                        // loading.
                                        if(refresh){
                                            refresh = false;
                                            dataList.clear();
                                        }
                                        if(list.size()>0){
                                            dataList.addAll(list);
                                            ltlAdapter.setData(dataList);
                                        }
                                    } else {
                                        UIHelper.showTip(QjccListActivity.this, getString(R.string.searcherror));
                                        dataList.clear();
                                        refresh = false;
                                        ltlAdapter.setData(dataList);
                                        listView.hideFooterView();
                                    }
                                } else {
                                    restoreLoadMore();
                                }
                            } catch (JSONException e) {
                                // Rolls back the page of a failed footer load before showing the
                                // data error.
                                restoreLoadMore();
                                UIHelper.showTip(QjccListActivity.this, getResources().getString(R.string.data_error));
                            } finally {
                                // Runs for every response that reaches onSuccessToJson, ending the
                                // pull animation and closing the dialog on any branch.
                                listView.onRefreshComplete();
                                UIHelper.closeProgressDialog();
                            }
                        }

                        @Override
                        public void onSuccess(JSONModel jsonModel) {
                        }

                        @Override
                        public void onFail() {
                            UIHelper.closeProgressDialog();
                            listView.onRefreshComplete();
                            restoreLoadMore();
                            UIHelper.showTip(QjccListActivity.this, getResources().getString(R.string.service_error));
                        }
                    });
        } else {
            UIHelper.showTip(this, getResources().getString(R.string.neterror));
            listView.onRefreshComplete();
            restoreLoadMore();
        }
    }

    private void restoreLoadMore() {
        // A disabled footer button together with a page above 1 identifies a footer load in
        // flight. For example, a failed load of page 3 sets pageIndex back to 2 and re-enables the
        // button. A refresh sets pageIndex to 1, so a failed refresh is not affected.
        if (pageIndex > 1 && !footerMoreBtn.isEnabled()) {
            pageIndex--;
            footerMoreBtn.setEnabled(true);
            footerMoreBtn.setText("点击加载更多");
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.footer_more_btn) {
            refresh = false;
            // The button is disabled while loading, which both blocks repeat taps and marks the
            // load for restoreLoadMore.
            pageIndex++;
            footerMoreBtn.setText("正在加载更多...");
            footerMoreBtn.setEnabled(false);
            downData();
        }
    }

    @Override
    public void search(View view) {
        // Empties the list at once, so results from the previous search disappear before the new
        // one returns.
        dataList.clear();
        ltlAdapter.setData(dataList);
        onRefresh();
    }

    /**
     * @Title: onRefresh
     * @Description: 下拉刷新
     */
    @Override
    public void onRefresh() {
        pageIndex = 1;
        // Setting refresh makes the response replace dataList instead of appending to it.
        refresh = true;
        downData();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        try {
            Intent intent = new Intent();
            // The id and type are read from tags on the row's title and typename views, not from
            // dataList.
            intent.putExtra("id", ((TextView) view.findViewById(R.id.title)).getTag().toString());
            intent.putExtra("type", ((TextView) view.findViewById(R.id.typename)).getTag().toString());
            intent.setClass(this, GongWenInfoActivity.class);
            startActivity(intent);
        } catch (Exception e) {
        }
    }
}
