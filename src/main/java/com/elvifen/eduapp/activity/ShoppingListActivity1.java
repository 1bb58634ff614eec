/*
 * Shows a paged, pull-to-refresh list of purchase requests fetched from the server, and opens a
 * create screen or a detail screen from it. onCreate builds the title bar, search bar and list,
 * then init fetches a base configuration (role, pre-audit flag, permission flag and type and
 * department lists). When that succeeds, init calls onRefresh to load page 1. loadData asks for
 * one page using the search text, pageIndex and numperpage, turns each JSON row into a string map,
 * and adds it to list, which the adapter shows. The footer button requests the next page. Fields
 * set by init are read both while building rows and when passing extras to the detail screen.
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
import com.elvifen.eduapp.adapter.ShoppingListAdapter;
import com.elvifen.eduapp.models.JSONModel;
import com.elvifen.eduapp.ui.PullToRefreshListView;
import com.elvifen.eduapp.utils.ApiCallback;
import com.elvifen.eduapp.utils.ApiClient;
import com.elvifen.eduapp.utils.DateUtils;
import com.elvifen.eduapp.utils.Networkstate;
import com.elvifen.eduapp.utils.StringUtils;
import com.elvifen.eduapp.utils.UIHelper;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class ShoppingListActivity1 extends BaseActivity implements View.OnClickListener, PullToRefreshListView.OnRefreshListener,
        AdapterView.OnItemClickListener  {
    private ShoppingListAdapter listAdapter;
    /**
     * userId is copied into every row map as current_userid so the adapter can compare it with
     * each request's users.
     */
    private String flag="", userId;
    private PullToRefreshListView listView;
    /**
     * Index handed to the create and detail screens; needRefresh2 replaces it with the value sent
     * back in an intent.
     */
    private int currentIndex=0;
    /**
     * One-based page number sent with each request. The footer raises it, onRefresh resets it to
     * 1, and failed loads lower it again.
     */
    private int pageIndex = 1;// 当前页码
    /**
     * Sent as the page size and also parsed as an int to decide whether a full page came back, so
     * it must stay numeric.
     */
    private String numperpage = "10";
    /**
     * Set by onRefresh so the next non-empty reply clears the accumulated rows before appending.
     */
    private boolean refresh = false;// 刷新标志
    LayoutInflater inflater; // 视图容器
    private Button footerMoreBtn;
    /**
     * Handed to the adapter only when page 1 comes back empty, which makes the list show nothing.
     */
    public List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
    private View footerView;
    /**
     * Filled by init with one HashMap per type or department; auditProInfo stays null until init
     * succeeds and is then passed to the detail screen.
     */
    public ArrayList auditProInfo=null, userDept=null;
    private String role, purchaseFlg, isPopedomUser;
    /**
     * Rows gathered across all loaded pages; this is the list the adapter displays after a
     * successful load.
     */
    private List<Map> list = new ArrayList<Map>();

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Attaches the list to this activity for pull-refresh and item clicks, installs the adapter,
     * and prepares the "load more" footer. It relies on inflater, which onCreate assigns before
     * calling this method. Any exception is only printed, which would leave the footer fields null
     * for loadData and onClick.
     */
    private void initListViews() {
        try {
            listView = (PullToRefreshListView) findViewById(R.id.list_view);
            listView.setOnRefreshListener(this);
            listView.setOnItemClickListener(this);
            listAdapter = new ShoppingListAdapter(this);
            listView.setAdapter(listAdapter);

            // The footer is inflated here but only attached to the list by loadData, once a full
            // page has arrived.
            footerView = inflater.inflate(R.layout.footer_view, null);
            footerMoreBtn = null;
            footerMoreBtn = (Button) footerView.findViewById(R.id.footer_more_btn);
            footerMoreBtn.setOnClickListener(this);
            footerMoreBtn.setEnabled(true);
            footerMoreBtn.setText("点击加载更多");
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.public_list);


        initTopView(this);
        initSearchView(this);

        this.userId = this.base_sharedPreferences.getString("", "");


        // The launching intent must carry extras with title, flag and bgcolor; without extras
        // these lookups throw.
        this.top_title_txt.setText(getIntent().getExtras().getString("title"));
        top_imgbtnl.setVisibility(View.VISIBLE);

        // setCompoundDrawables uses the drawable's own bounds, so bounds are set first or the icon
        // would not appear at its size.
        Drawable drawable = getResources().getDrawable(R.mipmap.blue_search_btn);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        top_imgbtnl.setCompoundDrawables(drawable, null, null, null);

        Drawable drawable2 = this.getResources().getDrawable(R.mipmap.blue_create_btn);
        drawable2.setBounds(0, 0, drawable2.getMinimumWidth(), drawable2.getMinimumHeight());
        top_imgbtnr.setCompoundDrawables(drawable2, null, null, null);
        top_imgbtnr.setVisibility(View.VISIBLE);

        // Must be assigned before initListViews runs below, because that method inflates the
        // footer with it.
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	this.flag = getIntent().getExtras().getString("flag");
        
        
        LinearLayout rootview=(LinearLayout)findViewById(R.id.activity_main_layout);;
        // Color.parseColor throws IllegalArgumentException if bgcolor is not a colour string it
        // accepts.
        rootview.setBackgroundColor(Color.parseColor(getIntent().getExtras().getString("bgcolor")));

         // 初始化数据
        initListViews();
        // Starts the network chain: configuration first, then page 1 from init's success callback.
        init();

    }

    /**
     * Opens the create screen with request code 6, forwarding the title and currentIndex.
     */
    @Override
    public void imgbtnRight(View view){
        Intent intent = new Intent(this,ShoppingAddActivity1.class);
        intent.putExtra("title", getIntent().getExtras().getString("title"));
        intent.putExtra("index", currentIndex);
        startActivityForResult(intent, 6);
        this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    @Override
    public void imgbtnLeft(View view){
        showSearchView();
    }

    /**
     * Takes the index sent back in the intent, defaulting to 0, and reloads the list from page 1.
     */
    @Override
    public void needRefresh2(Intent intent){
        currentIndex=intent.getIntExtra("index", 0);
        onRefresh();
    }

    /**
     * Every load first checks this; without a network both loaders show a tip and send no request.
     */
    private boolean needUpdate() {
        return Networkstate.isNetworkAvailable(this);
    }

    /**
     * Restarts from page 1 so results reflect the current text in the search box.
     */
    @Override
    public void search(View view){
        onRefresh();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.footer_more_btn: {
                // The page is raised before loading so the request asks for the next page. The
                // failure paths lower it again, so going from page 2 to 3 and failing leaves
                // pageIndex at 2 for a retry.
                pageIndex = pageIndex + 1;
                footerMoreBtn.setText("正在加载更多...");
                loadData();
                break;
            }
        }

    }

    /**
     * Fetches the user's configuration and, on a "200" reply, fills role, purchaseFlg,
     * isPopedomUser, auditProInfo and userDept before loading the list. A reply with any other
     * status loads nothing; the finally block still closes the dialog.
     */
    public void init() {

        // 获取数据
        if (needUpdate()) {
            UIHelper.showProgressDialog(this);

            Map<String, String> map=new HashMap<String, String>();
            map.put("servicecode", "0322");
            map.put("method", "nGetBaseConfig");
            ApiClient.getGeneralJson(this, false, map, new ApiCallback() {
                @Override
                public void onSuccess(JSONModel model) {
                }

                @Override
                public void onFail() {
                    UIHelper.closeProgressDialog();
                    UIHelper.toast(ShoppingListActivity1.this,ShoppingListActivity1.this.getResources().getString(R.string.service_error));
                }

                @Override
                public void onSuccessToJson(JSONObject jsonobject) {
                    try {
                        Logger.json(jsonobject.toString());
                        if ("200".equals(jsonobject.getString("statusCode"))) {
                            JSONObject msg = jsonobject.getJSONObject("msg");

                            role =StringUtils.getString(msg,"role");
                            purchaseFlg =StringUtils.getString(msg,"purchaseFlg");
                            isPopedomUser =StringUtils.getString(msg,"isPopedomUser");

                            // Fresh lists on each successful call, so calling init again replaces
                            // the data instead of appending to it.
                            auditProInfo=new ArrayList();
                            userDept=new ArrayList();

                            // getJSONArray throws if typeMap or userDept is missing; the catch
                            // then shows a data error and the list is not loaded.
                            JSONArray auditProInfoArray = msg.getJSONArray("typeMap");
                            for (int i = 0; i < auditProInfoArray.length(); i++) {
                                JSONObject info = auditProInfoArray.getJSONObject(i);
                                Map<String, String> map = new HashMap<String, String>();

                                map.put("popedom_user", StringUtils.getString(info,"popedom_user"));
                                map.put("type_name", StringUtils.getString(info,"type_name"));
                                map.put("popedom_list", StringUtils.getString(info,"popedom_list"));
                                map.put("type_id", StringUtils.getString(info,"type_id"));
                                map.put("price", StringUtils.getString(info,"price"));
                                map.put("type_remark", StringUtils.getString(info,"type_remark"));

                                auditProInfo.add(map);
                            }

                            JSONArray userDeptArray = msg.getJSONArray("userDept");
                            for (int i = 0; i < userDeptArray.length(); i++) {
                                JSONObject info = userDeptArray.getJSONObject(i);
                                Map<String, String> map = new HashMap<String, String>();

                                map.put("dept_subjectid", StringUtils.getString(info,"dept_subjectid"));
                                map.put("dept_name", StringUtils.getString(info,"dept_name"));
                                map.put("dept_zllx", StringUtils.getString(info,"dept_zllx"));
                                map.put("sort", StringUtils.getString(info,"sort"));
                                map.put("dept_id", StringUtils.getString(info,"dept_id"));
                                map.put("dept_njid", StringUtils.getString(info,"dept_njid"));
                                map.put("dept_lx", StringUtils.getString(info,"dept_lx"));

                                userDept.add(map);
                            }

                            // Loading page 1 only after the configuration is stored means
                            // purchaseFlg is set when rows are built on this path.
                            onRefresh();
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        UIHelper.toast(ShoppingListActivity1.this,ShoppingListActivity1.this.getResources().getString(R.string.data_error));
                    }
                    finally {
                        UIHelper.closeProgressDialog();
                    }

                }
            });
        }
        else {
            // Offline: only a tip is shown and the list stays unloaded until a later refresh or
            // search.
            UIHelper.showTip(this, ShoppingListActivity1.this.getResources().getString(R.string.neterror));
        }

    }

    /**
     * 加载数据
     */
    private void loadData() {

        // 获取数据
        if (needUpdate()) {
            UIHelper.showProgressDialog(ShoppingListActivity1.this);

            Map<String, String> map=new HashMap<String, String>();
            map.put("servicecode", "0322");
            map.put("method", "nGetAllList");
            // Arguments are one comma-joined string, so commas in the search text become spaces to
            // keep them from splitting fields. Searching "a,b" on page 2 sends "a b,2,10".
            map.put("args",  search_value_edt.getText().toString().replace(",", " ") + "," + pageIndex + ","+ numperpage);

            ApiClient.getGeneralJson(ShoppingListActivity1.this, false,map, new ApiCallback() {
                @Override
                public void onSuccess(JSONModel model) {
                }

                @Override
                public void onFail() {
                    if (ShoppingListActivity1.this != null) {
                        listView.onRefreshComplete();
                        UIHelper.closeProgressDialog();
                        // Undo the page increment from the footer click so the next tap asks for
                        // the same page again.
                        if (pageIndex > 1) {
                            pageIndex = pageIndex - 1;
                            footerMoreBtn.setText("点击加载更多");
                        }
                        UIHelper.showTip(ShoppingListActivity1.this,ShoppingListActivity1.this.getResources().getString(R.string.service_error));
                    }
                }

                @Override
                public void onSuccessToJson(JSONObject jsonobject) {
                    try {
                        Logger.json(jsonobject.toString());
                        if ("200".equals(jsonobject.getString("statusCode")))
                        {
                            JSONArray msg = jsonobject.getJSONArray("msg");
                            // An empty reply on page 1 makes the adapter show the empty
                            // dataList. Any empty reply hides the footer. The accumulated
                            // list itself is left as it was.
                            if(msg.length()==0) {
                                UIHelper.showTip(ShoppingListActivity1.this,ShoppingListActivity1.this.getResources().getString(R.string.searcherror));
                                if (pageIndex == 1) {
                                    dataList.clear();
                                    listAdapter.setData(dataList);
                                }
                                listView.hideFooterView();
                            }else {
                                // 重新初始化list
                                if (pageIndex == 1) {
                                    list = new ArrayList<Map>();
                                }

                                List<Map<String, String>> listClasses = new ArrayList<Map<String, String>>();
                                for (int i = 0; i < msg.length(); i++) {
                                    JSONObject obj = msg.getJSONObject(i);
                                    Map<String, String> map = new HashMap<String, String>();

                                    map.put("id", StringUtils.getString(obj, "purchase_id"));
                                    map.put("typeName", StringUtils.getString(obj, "type_name"));
                                    map.put("user", StringUtils.getString(obj, "name"));
                                    map.put("typeUser",StringUtils.getString(obj, "popedom_user"));
                                    map.put("dealUser",StringUtils.getString(obj, "dept_manage_user"));

                                    map.put("name",StringUtils.getString(obj, "purchase_name"));
                                    map.put("why",StringUtils.getString(obj, "user_purpose"));

                                    map.put("auditing_user_list",StringUtils.getString(obj, "auditing_user_list"));
                                    map.put("current_userid",userId);

                                    String setUser ="";
                                    // The label is set only when purchase_user is non-empty;
                                    // otherwise setUser stays an empty string.
                                    if(!StringUtils.isNull(StringUtils.getString(obj, "purchase_user"))) {
                                        setUser="指定购物人："+StringUtils.getString(obj, "purchase_user");
                                    }
                                    map.put("setUser",setUser);

                                    String price = StringUtils.getString(obj, "price"); // 实际金额
                                    String i1 = StringUtils.getString(obj, "i1"); // 预审基准价格
                                    String ysstate ="";

                                    // The pre-audit column appears only when purchaseFlg is "1".
                                    // If the base price i1 is larger than price, the department
                                    // status is shown as HTML in green for 通过, red for 驳回 and
                                    // black otherwise. Example: i1 "500", price "300" shows the
                                    // status; i1 "100", price "300" gives "无需" and sets notNeedYS
                                    // to "0".
                                    if("1".equals(purchaseFlg)) { // 是否需要预审
                                        if(StringUtils.StrToFloat(i1)>StringUtils.StrToFloat(price)) {
                                            ysstate = StringUtils.getString(obj, "dept_status_name"); // 预审
                                            if("通过".equals(ysstate))
                                                ysstate = "<font color='"+getString(R.string.green)+"'>"+ysstate+"</font>";
                                            else if("驳回".equals(ysstate))
                                                ysstate = "<font color='red'>"+ysstate+"</font>";
                                            else
                                                ysstate = "<font color='black'>"+ysstate+"</font>";
                                        }else {
                                            ysstate = "无需";
                                            map.put("notNeedYS", "0"); // 不需预审
                                        }

                                        map.put("ysstate","预审:"+ ysstate); // 预审
                                    }else {
                                        // With pre-audit off, ysstate is empty and notNeedYS is
                                        // never put for this row.
                                        map.put("ysstate",""); // 不需预审
                                    }

                                    String auditingStatusName = StringUtils.getString(obj, "auditing_status_name");
                                    String auditingStatus = StringUtils.getString(obj, "auditing_status");

                                    // The raw status code is stored for the adapter, not the
                                    // status name read above.
                                    map.put("state", auditingStatus);
                                    // use_time is reformatted by DateUtils.getMDHM before display.
                                    map.put("time", DateUtils.getMDHM(StringUtils.getString(obj, "use_time")));
                                    listClasses.add(map);
                                }

                                if (listClasses.size() > 0) {

                                    com.elvifen.eduapp.utils.Logger.d(numperpage + "_____" + listClasses.size());

                                    // A full page suggests more rows exist. With numperpage "10",
                                    // a 10-row reply shows the footer and a 7-row reply hides it.
                                    if (StringUtils.StrToInt(numperpage) <= listClasses.size()) // 每次加载10条，可能还有更多数据
                                    {
                                        com.elvifen.eduapp.utils.Logger.d("可能还有更多哟");
                                        footerMoreBtn.setEnabled(true);
                                        footerMoreBtn.setText("点击加载更多");
                                        listView.showFooterView(); // 显示底部视图
                                        // Removing before adding keeps a single copy of the footer
                                        // when several full pages arrive in a row.
                                        listView.removeFooterView(footerView);
                                        listView.addFooterView(footerView);

                                    } else {
                                        com.elvifen.eduapp.utils.Logger.d("没数据了");
                                        listView.hideFooterView();
                                    }
                                    // Only the first non-empty reply after onRefresh clears the
                                    // accumulated rows; later pages just append.
                                    if (refresh) {
                                        refresh = false;
                                        list.clear();
                                    }

                                    if (listClasses.size() > 0) {
                                        list.addAll(listClasses);
                                        listAdapter.setData(list);
                                    }

                                }
                                else {
                                    listAdapter.setData(list);
                                }
                            }
                        }
                    }
                    catch(Exception e) {
                        log( e.toString());
                        e.printStackTrace();
                    }
                    finally {
                        // Runs for every reply, including non-200 ones and parse errors, so the
                        // pull animation and progress dialog always end.
                        if (listView != null) {
                            listView.onRefreshComplete();
                        }
                        UIHelper.closeProgressDialog();
                    }
                }
            });
        }
        else {
            // Offline paging also rolls back the page increment so the footer retry asks for the
            // same page.
            UIHelper.showTip(this, ShoppingListActivity1.this.getResources().getString(R.string.neterror));
            if (pageIndex > 1) {
                pageIndex = pageIndex - 1;
                footerMoreBtn.setText("点击加载更多");
            }
        }
    }

    /**
     * Opens the detail screen for the tapped row, using the id and user tags stored on its txt1
     * view. Rows without txt1 are ignored. A missing tag makes toString throw. Configuration from
     * init and currentIndex are forwarded, with request code 6 as for the create screen.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (view.findViewById(R.id.txt1) == null) {
            return;
        }
        Intent intent = new Intent(this, ShoppingInfoActivity1.class);
        intent.putExtra("id", ((TextView) view.findViewById(R.id.txt1)).getTag().toString()); // id
        intent.putExtra("typeUser", ((TextView) view.findViewById(R.id.txt1)).getTag(R.id.tag_first).toString());
        intent.putExtra("dealUser", ((TextView) view.findViewById(R.id.txt1)).getTag(R.id.tag_second).toString());

        intent.putExtra("index", currentIndex);
        intent.putExtra("isPopedomUser", isPopedomUser);
        intent.putParcelableArrayListExtra("auditProInfo", auditProInfo);
        intent.putExtra("role", role);
        // Tag three on txt1 is passed on as the row's notNeedYS value together with purchaseFlg,
        // so the detail screen gets both pre-audit inputs.
        intent.putExtra("notNeedYS", ((TextView) view.findViewById(R.id.txt1)).getTag(R.id.tag_three).toString()); // 是否需预审
        intent.putExtra("ysFlg", purchaseFlg);
        intent.putExtra("title", getIntent().getStringExtra("title"));
        startActivityForResult(intent, 6);
        this.isShowProgressDialog = false;
        this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * Shared entry point for the pull gesture, search, needRefresh2 and init: resets to page 1,
     * marks a refresh and loads.
     */
    @Override
    public void onRefresh() {
        com.elvifen.eduapp.utils.Logger.d("onRefresh");
        pageIndex = 1;
        refresh = true;
        loadData();
    }


}
