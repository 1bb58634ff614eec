/*
 * Shows a pull-to-refresh list of pending documents, fetched page by page from the server through
 * ApiClient, with a footer button for further pages and a search box whose text is sent with each
 * request. onRefresh resets pageIndex to 1 and sets the refresh flag, and the footer button
 * increments pageIndex; both then call loadgw. Its callback appends the parsed page to gwList,
 * clearing it first when refresh is set. restoreLoadMore steps pageIndex back when a load-more
 * request does not succeed. A receiver registered in onCreate and unregistered in onDestroy
 * reloads the list on a Gwsuccess broadcast, and tapping a row opens one of two screens chosen by
 * the row's bllx code.
 */
package com.elvifen.eduapp.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvifen.eduapp.BaseActivity;
import com.elvifen.eduapp.R;
import com.elvifen.eduapp.adapter.GongwenAdapter;
import com.elvifen.eduapp.models.JSONModel;
import com.elvifen.eduapp.ui.PullToRefreshListView;
import com.elvifen.eduapp.utils.ApiCallback;
import com.elvifen.eduapp.utils.ApiClient;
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
 * 待办公文
 */

public class DaibangongwenActivity extends BaseActivity implements View.OnClickListener, PullToRefreshListView.OnRefreshListener, AdapterView.OnItemClickListener {
    /**
     * Tag used by every Log.d call in this activity.
     */
    public static final String TAG = "jw";
    private PullToRefreshListView listView;
    private GongwenAdapter gongwenAdapter;
    private  TextView gwlxhide_txt;
    private View footerView;
    private SharedPreferences sharedPreferences;
    /**
     * Holds every row loaded so far across pages and is the list handed to the adapter, so each
     * load-more appends to it and only a refresh or an empty result clears it.
     */
    private  List gwList=new ArrayList();
    private IntentFilter intentFilter;
    private Button footerMoreBtn;
    private static final String[] gwlxm={"所有类型","收文","发文","请假","出差"};
    private BroadcastReceiver broadcastReceiver;
    /**
     * 1-based page number sent as currentPage; onRefresh sets it to 1, the footer button
     * increments it, and restoreLoadMore decrements it after a failed load-more.
     */
    private int pageIndex=1;
    /**
     * Page size sent as numPerPage and also converted to an int when deciding whether more pages
     * remain.
     */
    private String numperpage="10";
    /**
     * Set by onRefresh and cleared by the next response that parses, which empties gwList before
     * adding rows so page one replaces the old list rather than extending it.
     */
    private boolean refresh;


    @Override
    public void imgbtnRight(View v) {
        // The right header button only reveals the search bar; the query itself runs when search()
        // is called.
        showSearchView();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.daibangongwen);
        //注册接收器
        intentFilter = new IntentFilter("com.elvifen.eduapp.Gwsuccess");
        // On Gwsuccess the list reloads from page one, and REFRESH_HOME is then broadcast in turn.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if ("com.elvifen.eduapp.Gwsuccess".equals(action)) {
                    //处理后返回刷新列表
                    onRefresh();//刷新待办列表
                    //发送广播通知刷新主页面
                    Intent bi = new Intent("com.elvifen.eduapp.REFRESH_HOME");
                    sendBroadcast(bi);
                }
            }
        };
        // Stays registered for the activity's whole lifetime; onDestroy unregisters it.
        registerReceiver(broadcastReceiver, intentFilter);

        sharedPreferences = getSharedPreferences("ELVIFEN_NEWAPP_SP", MODE_PRIVATE);

        //初始化顶部标题视图
        initTopView(this);
        top_title_txt.setText(getIntent().getStringExtra("title"));
        top_imgbtnr.setVisibility(View.VISIBLE);
        LinearLayout ll = (LinearLayout) findViewById(R.id.activity_main_layout);
        // The bgcolor extra must be present and in a form Color.parseColor accepts, otherwise
        // onCreate throws here.
        ll.setBackgroundColor(Color.parseColor(getIntent().getExtras().getString("bgcolor")));

        Drawable top_search_btn = getResources().getDrawable(R.mipmap.blue_search_btn);// 搜索图标
        //设置搜索图片位置
        top_search_btn.setBounds(0, 0, top_search_btn.getMinimumWidth(), top_search_btn.getMinimumHeight());
        // The bounds set just above are required because setCompoundDrawables, unlike its
        // WithIntrinsicBounds variant, draws with the drawable's own bounds.
        top_imgbtnl.setCompoundDrawables(top_search_btn, null, null, null);
        //初始化搜索视图
        initSearchView(this);

        //初始化listview的footview
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        footerView = inflater.inflate(R.layout.footer_view, null);
        footerMoreBtn = (Button) footerView.findViewById(R.id.footer_more_btn);
        footerMoreBtn.setOnClickListener(this);

        //初始化listview
        listView = (PullToRefreshListView) findViewById(R.id.list_view);
        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);
        // The footer is added before setAdapter, which older ListView versions require for footers
        // to appear.
        listView.addFooterView(footerView);
        gongwenAdapter =new GongwenAdapter(this);
        listView.setAdapter(gongwenAdapter);

        //默认不显示底部视图
        listView.hideFooterView();
        listView.requestRefresh();
    }

    private void loadDatas() {
        // Refresh and load-more both end up here; the page fetched is whatever pageIndex holds at
        // call time.
        loadgw();
    }

    /**
     * 加载更多未成功时恢复底部按钮和页码
     */
    private void restoreLoadMore() {
        // Acts only on a pending load-more: onClick disables the button and raises pageIndex
        // before requesting. For example, tapping at page 2 moves pageIndex to 3, and a failure
        // brings it back to 2 so the next tap asks for page 3 again. A failed refresh leaves
        // pageIndex at 1 and is not touched.
        if (!footerMoreBtn.isEnabled() && pageIndex > 1) {
            pageIndex -= 1;
            footerMoreBtn.setEnabled(true);
            footerMoreBtn.setText("点击加载更多");
        }
    }

    /**
     * 按当前pageIndex加载待办公文列表
     */
    public void loadgw() {
        // With no network nothing is sent; the refresh header is closed and any pending load-more
        // is rolled back.
        if (Networkstate.isNetworkAvailable(this)) {
            UIHelper.showProgressDialog(DaibangongwenActivity.this);

            Map<String, String> params = new HashMap<>();
            params.put("service", "WorkFlowMobileBP.queryDbrwlst");
            // The search text is read at request time, so load-more pages use the same query the
            // box currently holds; an empty box sends an empty keyword.
            params.put("strkeywords", search_value_edt.getText().toString());
            params.put("numPerPage", numperpage);
            params.put("currentPage", String.valueOf(pageIndex));

            ApiClient.getGeneralJson(DaibangongwenActivity.this, params, new ApiCallback() {
                // totalCount from the latest response, kept as a string.
                private String intnum;

                @Override
                public void onSuccessToJson(JSONObject jsonobject) {
                    try {
                        Log.d(TAG, "gw====" + jsonobject);
                        String statusCode = jsonobject.getString("statusCode");
                        // A statusCode other than "0" only rolls back a load-more; the finally
                        // block below still closes the progress dialog and the refresh header.
                        if (!("0").equals(statusCode)) {
                            restoreLoadMore();
                            return;
                        }
                        intnum = jsonobject.getJSONObject("message").getString("totalCount");
                        Log.d(TAG, "gw===intnum=" + intnum);
                        // A totalCount of "0" is treated as no results: a tip is shown and the
                        // list is emptied. Any other value means dbrwlist is parsed.
                        if (!"0".equals(intnum)) {
                            JSONArray jsonArray = jsonobject.getJSONObject("message").getJSONArray("dbrwlist");
                            List list = new ArrayList();
                            Log.d(TAG, "gw===jsonArray=" + jsonArray.length());
                            for (int i = 0; i < jsonArray.length(); i++) {

                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                //添加主表信息
                                Hashtable htgw = new Hashtable();
                                htgw.put("lngdbrwids10", jsonObject.getString("lngdbrwids10"));
                                htgw.put("lngdbrwids11", jsonObject.getString("lngdbrwids11"));
                                htgw.put("lngywczpkids10", jsonObject.getString("lngywczpkids10"));
                                htgw.put("lngywczpkids11", jsonObject.getString("lngywczpkids11"));
                                htgw.put("strywzt", jsonObject.getString("strywzt"));
                                htgw.put("lngywlzjbxxid", jsonObject.getString("lngywlzjbxxid"));
                                htgw.put("lngywczpkids1", jsonObject.getString("lngywczpkids1"));

                                htgw.put("chrcqbz_lz", jsonObject.getString("chrcqbz_lz"));
                                //添加详细数组信息
                                JSONArray jsonArraydb = jsonObject.getJSONArray("lstDbrw");
                                // Summary fields come from the first lstDbrw entry, so an empty
                                // lstDbrw throws JSONException here.
                                JSONObject jsonObjectdb = jsonArraydb.getJSONObject(0);
                                htgw.put("strlclxmc", jsonObjectdb.getString("strlclxmc"));
                                // intbllx is joined to strlclxbm with "|", and onItemClick splits
                                // the lclxbm text at that "|" to recover both parts.
                                htgw.put("strlclxbm", jsonObjectdb.getString("strlclxbm")+"|"+jsonObjectdb.getString("intbllx"));
                                htgw.put("strzyx", jsonObjectdb.getString("strzyx"));
                                htgw.put("strhjcd", jsonObjectdb.getString("strhjcd"));

                                List listrw = new ArrayList();
                                // Every lstDbrw entry, the first included, adds one record of
                                // strlcrwmc, strfszmc and dtmkssj to the row's gzrw list.
                                for (int j = 0; j < jsonArraydb.length(); j++) {
                                    Hashtable htgwrw= new Hashtable();

                                    jsonObjectdb = jsonArraydb.getJSONObject(j);
                                    htgwrw.put("strlcrwmc", jsonObjectdb.getString("strlcrwmc"));
                                    htgwrw.put("strfszmc", jsonObjectdb.getString("strfszmc"));
                                    htgwrw.put("dtmkssj", jsonObjectdb.getString("dtmkssj"));
                                    listrw.add(htgwrw);
                                }
                                htgw.put("gzrw",listrw);
                                list.add(htgw);
                            }
                            /**
                             * 在刷新或底部按钮点击的时候明确pageIndex的值
                             * 1、在刷新时，要重置pageIndex的值为1；
                             * 2、在底部按钮点击时，要增加pageIndex的值
                             */
                            if (pageIndex * StringUtils.StrToInt(numperpage) < Integer.parseInt(intnum)) {
                                // Shows the footer while the pages loaded cover fewer rows than
                                // totalCount. With 10 per page and a totalCount of 25, pages 1 and
                                // 2 (10 and 20 < 25) keep the footer, and page 3 (30 >= 25) hides
                                // it.
                                footerMoreBtn.setEnabled(true);
                                footerMoreBtn.setText("点击加载更多");
                                listView.showFooterView();
                            } else {
                                listView.hideFooterView();
                            }
                            // Clearing waits until a page has parsed without error, so the old
                            // rows stay on screen until new ones are ready.
                            if (refresh) {
                                refresh = false;
                                gwList.clear();
                            }
                            if (list.size() > 0) {
                                gwList.addAll(list);
                                // The same gwList instance is handed to the adapter each time, now
                                // holding every page loaded so far.
                                gongwenAdapter.setDatas(gwList);
                            }
                        } else {
                            UIHelper.showTip(DaibangongwenActivity.this, getResources().getString(R.string.searcherror));

                            // refresh is reset here as well, because this branch never reaches the
                            // clearing step above.
                            gwList.clear();
                            refresh = false;
                            gongwenAdapter.setDatas(gwList);
                            listView.hideFooterView();
                        }

                    } catch (JSONException e) {
                        Log.d(TAG, "====JSONException===" + e.toString());
                        // Parse errors roll back a pending load-more just like server failures do.
                        restoreLoadMore();
                        UIHelper.showTip(DaibangongwenActivity.this, getResources().getString(R.string.data_error));
                    } finally {
                        // Runs on every outcome of onSuccessToJson, including the early return for
                        // a nonzero statusCode, so the dialog and refresh header are always
                        // closed.
                        listView.onRefreshComplete();
                        UIHelper.closeProgressDialog();
                    }
                }

                @Override
                public void onSuccess(JSONModel result) {
                    // 未处理
                }

                @Override
                public void onFail() {
                    UIHelper.closeProgressDialog();
                    listView.onRefreshComplete();
                    // A failed request undoes a pending load-more so the button can retry the same
                    // page.
                    restoreLoadMore();
                    UIHelper.showTip(DaibangongwenActivity.this, getResources().getString(R.string.service_error));
                }
            });
        } else {
            UIHelper.showTip(DaibangongwenActivity.this, getResources().getString(R.string.neterror));
            listView.onRefreshComplete();
            restoreLoadMore();
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.footer_more_btn:
                // The button stays disabled until a response comes back with more pages, or the
                // load fails (pageIndex then steps back), so repeated taps cannot request the same
                // page twice.
                pageIndex += 1;
                footerMoreBtn.setText("正在加载更多...");
                footerMoreBtn.setEnabled(false);
                loadDatas();
                break;
        }
    }

    @Override
    public void search(View view) {
        //说明：采用提交到服务器的方式进行数据检索，不在本地进行检索
        onRefresh();
    }


    @Override
    public void onRefresh() {
        // Page one plus the refresh flag makes the next response replace the list instead of
        // appending to it.
        pageIndex = 1;
        refresh = true;
        loadDatas();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Row ids are read back from the text views of the tapped row rather than from gwList.
        TextView tvgwlzid = (TextView) view.findViewById(R.id.gwid);
        String gwlzid = tvgwlzid.getText().toString();

        TextView tvywczpkids = (TextView) view.findViewById(R.id.ywczpk);
        String ywczpkids = tvywczpkids.getText().toString();

        TextView tvlclxbm = (TextView) view.findViewById(R.id.lclxbm);
        String lclxbm = tvlclxbm.getText().toString();
        // lclxbm is expected to hold "code|bllx" as built in loadgw; for example "X|10" yields
        // bllx "10" and lclxbm "X".
        String bllx = lclxbm.substring(lclxbm.indexOf("|")+1,lclxbm.length());
        lclxbm= lclxbm.substring(0,lclxbm.indexOf("|"));
        Log.d(TAG, "=====lclxbm==" +lclxbm);
        Log.d(TAG, "=====bllx==" +bllx);
        Log.d(TAG, "=====gwlzid==" + gwlzid);
        Log.d(TAG, "=====ywczpkids==" + ywczpkids);


        //列表项标题上以tag保存的参数
        TextView paramsTv=(TextView) view.findViewById(R.id.news_title_tv);


        // bllx "10" or "11" opens GongWenInfoActivity with ids taken from tags on the title view.
        // Any other value opens DaibangwClActivity with the ids read from the row's text views.
        if ("11".equals(bllx)||"10".equals(bllx)){
            Intent intent = new Intent(this,GongWenInfoActivity.class);
            intent.putExtra("id", gwlzid);
            //10 是收文中，11 是发文中，
            if ("10".equals(bllx)){
                // Concatenating with "" turns a missing tag into the string "null" rather than
                // passing null.
                intent.putExtra("lngdbrwids", ""+paramsTv.getTag(R.id.tag_first));//收文
                intent.putExtra("lngywczpkids", ""+paramsTv.getTag(R.id.tag_three));//收文
            }else{
                intent.putExtra("lngdbrwids", ""+paramsTv.getTag(R.id.tag_second));//发文
                intent.putExtra("lngywczpkids", ""+paramsTv.getTag(R.id.tag_four));//发文
            }
            intent.putExtra("isupdate",true);//是否接着填写 点击从待办列表进入时

            //公文请假出差等的处理入口
            intent.putExtra("type","009");
            startActivity(intent);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }else{
            Intent intent = new Intent();
            intent.putExtra("gwlzid", gwlzid);
            intent.putExtra("ywczpkids", ywczpkids);
            intent.putExtra("lclxbm", lclxbm);
            intent.setClass(this, DaibangwClActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //注销广播接收器
        unregisterReceiver(broadcastReceiver);
    }

}
