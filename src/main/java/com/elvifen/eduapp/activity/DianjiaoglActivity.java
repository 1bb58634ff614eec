/*
 * Shows a paged, filterable list of lending records and opens a detail screen for a tapped row or
 * an add screen from the OK button. onCreate builds three filter spinners, runs initdjgl to fill
 * the type spinner from the server, then asks the list for a refresh, which leads to loadlistdj.
 * Each spinner listener writes the chosen filter code into a TextView, and loadlistdj reads those
 * TextViews back as request parameters. Paging state is held in pageIndex, refresh and gwList;
 * needUpdate is set only by initdjgl, so it must run before any list load or loadlistdj sends
 * nothing.
 */
package com.elvifen.eduapp.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.elvifen.eduapp.BaseActivity;
import com.elvifen.eduapp.R;
import com.elvifen.eduapp.adapter.DianjiaoAdapter;
import com.elvifen.eduapp.models.JSONModel;
import com.elvifen.eduapp.ui.PullToRefreshListView;
import com.elvifen.eduapp.ui.PullToRefreshListView.OnRefreshListener;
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

public class DianjiaoglActivity extends BaseActivity implements OnClickListener,
        OnRefreshListener, OnItemClickListener {
    /**
     * Log tag shared by every Log.d call in this activity and its listener classes.
     */
    public static final String TAG = "ZwbaoxiuViewActivity";

    private View ok_btn;
    private View backBtn;
    private Button searchBtn, footerMoreBtn;
    private EditText djsearch_et;
    /**
     * These TextViews hold the current filter codes; loadlistdj sends their text as typeid,
     * auditing_status and give_back, so an empty text means that filter is not applied.
     */
    private TextView tvdjlx, tvshzt, tvghzt;
    private Spinner spinnerdjgl, spinnershzt, spinnerghzt;

    private SharedPreferences sharedPreferences;
    private PullToRefreshListView listView;
    private View footerView;

    private DianjiaoAdapter zongwuAdapter;
    /**
     * Parallel arrays for the type spinner: bxlx holds the labels and bxlxvalue the matching
     * type_id at the same index, with index 0 a placeholder whose id is empty. Both stay null
     * until initdjgl gets a successful reply.
     */
    private String[] bxlx, bxlxvalue;
    /**
     * Index 0 is the placeholder; SpinnerSelectedListener sends position minus one, so the three
     * real entries send "0", "1" and "2".
     */
    private String[] shzt = new String[]{"审核状态", "待审", "通过", "驳回"};
    /**
     * Same scheme as shzt: the two real entries send "0" and "1".
     */
    private String[] ghzt = new String[]{"归还状态", "未归还", "已归还"};
    /**
     * Accumulates rows across pages; loadlistdj clears it only when a refresh response succeeds,
     * so old rows stay shown until new ones arrive.
     */
    private List gwList = new ArrayList();//用来存储从服务器获取的数据列表

    /**
     * pageIndex is 1-based and sent as currentPage; refresh marks the next successful response as
     * replacing the list rather than appending to it.
     */
    private int pageIndex = 1;
    private String numperpage = "10";
    private boolean refresh = false;
    /**
     * Records the network check made in initdjgl; loadlistdj skips the request entirely when it is
     * false and shows no message.
     */
    boolean needUpdate = false;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dianjiaogl);
        backBtn = findViewById(R.id.gongwen_back_btn);
        backBtn.setOnClickListener(this);
        ok_btn = findViewById(R.id.ok_btn);
        ok_btn.setOnClickListener(this);
        // 获取搜索按钮
        searchBtn = (Button)findViewById(R.id.djsearch_btn);
        searchBtn.setOnClickListener(this);

        spinnerdjgl = (Spinner) findViewById(R.id.spinner_djlx);
        tvdjlx = (TextView) findViewById(R.id.djlx);
        spinnershzt = (Spinner) findViewById(R.id.spinner_shzt);
        tvshzt = (TextView) findViewById(R.id.shzt);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, shzt);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnershzt.setAdapter(adapter);
        // The listeners only store a code; changing a spinner does not reload the list until
        // search or pull-to-refresh runs.
        spinnershzt.setOnItemSelectedListener(new SpinnerSelectedListener());

        spinnerghzt = (Spinner) findViewById(R.id.spinner_ghzt);
        tvghzt = (TextView) findViewById(R.id.ghzt);
        ArrayAdapter<String> adaptergh = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, ghzt);
        adaptergh.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerghzt.setAdapter(adaptergh);
        spinnerghzt.setOnItemSelectedListener(new SpinnerSelectedListener_gh());

        //获取搜索输入框
        djsearch_et = (EditText) findViewById(R.id.djsearch_et);
        sharedPreferences = getSharedPreferences("ELVIFEN_NEWAPP_SP", Context.MODE_PRIVATE);

        // Must come before requestRefresh because it sets needUpdate. The type request is
        // asynchronous, so the first list request can go out before the type spinner has an
        // adapter, with tvdjlx still holding its layout text.
        initdjgl();
        footerView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.footer_view, null);
        footerMoreBtn = (Button) footerView.findViewById(R.id.footer_more_btn);
        footerMoreBtn.setOnClickListener(this);
        listView = (PullToRefreshListView) findViewById(R.id.djlist_view);
        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);
        listView.addFooterView(footerView);
        zongwuAdapter = new DianjiaoAdapter(this);
        listView.setAdapter(zongwuAdapter);
        // The footer stays hidden until a response returns exactly one full page.
        listView.hideFooterView();
        //加载数据，第一页，刷新
        listView.requestRefresh();

    }

    @Override
    public void onClick(View view) {

        int id = view.getId();
        // The ids are tested one after another without else, each handling its own button.
        if (id == R.id.gongwen_back_btn) {
            finish();
        }
        if (id == R.id.footer_more_btn) {
            // The page number moves ahead before the request is sent. The button stays disabled
            // until a later full page or a failed load re-enables it, so repeated taps cannot
            // queue duplicate page loads.
            refresh = false;
            pageIndex += 1;
            footerMoreBtn.setText("正在加载更多...");
            footerMoreBtn.setEnabled(false);
            loadlistdj();
        }
        if(id == R.id.djsearch_btn){
            // Search reuses the refresh path, so it restarts from page 1 with the current keywords
            // and filters.
            onRefresh();
        }
        if(id == R.id.ok_btn){
            Intent intent = new Intent();
            intent.setClass(this, DianjiaoglAddActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Checks the network, then requests the type list and builds the type spinner from it. When
     * msgCode is not "0" the spinner gets no adapter and the progress dialog is still closed.
     * Example: a reply with two types gives arrays of length 3, with the placeholder at index 0
     * and the types at 1 and 2.
     */
    public void initdjgl() {
        needUpdate = Networkstate.isNetworkAvailable(this);
        UIHelper.showProgressDialog(this);

        if (needUpdate) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("RequestClass", "djglPBP");
            params.put("RequestMethod", "getDjsbAllList");
            ApiClient.getSchoolGeneralJson(this, params, new ApiCallback() {
                @Override
                public void onSuccess(JSONModel jsonModel) {
                }

                @Override
                public void onSuccessToJson(JSONObject jsonobject) {
                    Log.d(TAG, "jsonobject====" + jsonobject);
                    try {
                        // Any msgCode other than "0" falls through silently to closing the dialog.
                        if ("0".equals(jsonobject.getString("msgCode"))) {
                            JSONArray jsonArray = jsonobject.getJSONObject("msgData").getJSONArray("djsblist");
                            bxlx = new String[jsonArray.length() + 1];
                            bxlxvalue = new String[jsonArray.length() + 1];

                            bxlx[0] = "电教类型";bxlxvalue[0] = "";
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                bxlx[i+1] = jsonObject.getString("type_name");
                                bxlxvalue[i+1] = jsonObject.getString("type_id");
                            }

                            ArrayAdapter<String> adapter = new ArrayAdapter<String>(DianjiaoglActivity.this,
                                    android.R.layout.simple_spinner_item, bxlx);
                            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            spinnerdjgl.setAdapter(adapter);
                            spinnerdjgl.setOnItemSelectedListener(new SpinnerSelectedListener_djlx());
                        }
                    } catch (JSONException e) {
                        Log.d(TAG, "====JSONException===" + e.toString());
                        UIHelper.showTip(DianjiaoglActivity.this, getResources().getString(R.string.data_error));
                    }
                    UIHelper.closeProgressDialog();
                }

                @Override
                public void onFail() {
                    UIHelper.closeProgressDialog();
                    UIHelper.showTip(DianjiaoglActivity.this, getResources().getString(R.string.service_error));
                }
            });
        } else {
            UIHelper.closeProgressDialog();
            UIHelper.showTip(this, getResources().getString(R.string.neterror));
        }

    }


    /**
     * Pull-to-refresh and the search button both start here; it resets paging and marks the result
     * to replace gwList.
     */
    @Override
    public void onRefresh() {
        pageIndex = 1;
        refresh = true;
        loadlistdj();
    }

    public void loadlistdj() {
        // Called before the request is sent, so the pull header collapses at once and the progress
        // dialog shows the pending load instead.
        listView.onRefreshComplete();
        if (needUpdate) {
            UIHelper.showProgressDialog(this);
            Map<String, String> params = new HashMap<String, String>();
            params.put("RequestClass", "djglPBP");
            params.put("RequestMethod", "getDjglList");
            params.put("keywords", djsearch_et.getText().toString());
            params.put("typeid", tvdjlx.getText().toString());
            params.put("auditing_status", tvshzt.getText().toString());
            params.put("give_back", tvghzt.getText().toString());
            // The page size comes from numperpage, and the same value is compared with the row
            // count below to decide whether more pages may exist.
            params.put("s1", "0");
            params.put("numPerPage", numperpage);
            params.put("currentPage", String.valueOf(pageIndex));
            Log.d(TAG, "params======" + params.toString());

            ApiClient.getSchoolGeneralJson(this, params, new ApiCallback() {
                @Override
                public void onSuccess(JSONModel jsonModel) {

                }

                @Override
                public void onSuccessToJson(JSONObject jsonobject) {
                    Log.d(TAG, "jsonobject====" + jsonobject);
                    try {
                        if ("0".equals(jsonobject.getString("msgCode"))) {
                            JSONArray jsonArray = new JSONArray();
                            List ntList = new ArrayList();
                            // An empty djgllist is tested as a string before it is read as an
                            // array; in that case jsonArray stays empty, giving zero rows without
                            // an exception.
                            if (!"".equals(jsonobject.getJSONObject("msgData").getString("djgllist"))) {
                                jsonArray = jsonobject.getJSONObject("msgData").getJSONArray("djgllist");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    Hashtable htzwbx = new Hashtable();
                                    htzwbx.put("djmc", jsonObject.getString("djmc"));
                                    htzwbx.put("borrow_num", jsonObject.getString("borrow_num"));
                                    // Only sqsj is optional; if any other field is missing,
                                    // getString throws JSONException, the whole page is dropped
                                    // and resetFooterMore runs.
                                    if(jsonObject.has("sqsj")){
                                        htzwbx.put("sqsj", jsonObject.getString("sqsj"));
                                    }else{
                                        htzwbx.put("sqsj", "");
                                    }
                                    htzwbx.put("auditing_status", jsonObject.getString("auditing_status"));
                                    htzwbx.put("use_status", jsonObject.getString("use_status"));
                                    htzwbx.put("give_back", jsonObject.getString("give_back"));
                                    htzwbx.put("oea_id", jsonObject.getString("oea_id"));
                                    ntList.add(htzwbx);
                                }
                            }
                            Log.d(TAG, "=jsonArray===" + jsonArray.length());
                            // A full page is taken to mean more may follow. Example: 10 rows with
                            // numperpage "10" shows the footer, 7 rows hides it. When the total is
                            // an exact multiple of 10, the next page returns 0 rows and only then
                            // does the footer hide.
                            if (StringUtils.StrToInt(numperpage) == jsonArray.length()) {
                                footerMoreBtn.setEnabled(true);
                                footerMoreBtn.setText("点击加载更多");
                                listView.showFooterView();
                            } else {
                                listView.hideFooterView();
                            }
                            // Clearing happens here, after success, so a failed refresh leaves the
                            // old rows shown and leaves refresh true.
                            if (refresh) {
                                refresh = false;
                                gwList.clear();
                            }
                            if (ntList.size() > 0) {
                                gwList.addAll(ntList);
                            }

                            // The same gwList instance is handed to the adapter after each load.
                            zongwuAdapter.setDatas(gwList);
                        } else {
                            Log.d(TAG, "=msgCode===" + jsonobject.getString("msgCode"));
                            resetFooterMore();
                            UIHelper.showTip(DianjiaoglActivity.this, getResources().getString(R.string.data_error));
                        }
                    } catch (JSONException e) {
                        Log.d(TAG, "====JSONException===" + e.toString());
                        resetFooterMore();
                        UIHelper.showTip(DianjiaoglActivity.this, getResources().getString(R.string.data_error));
                    }
                    UIHelper.closeProgressDialog();
                }

                @Override
                public void onFail() {
                    resetFooterMore();
                    UIHelper.closeProgressDialog();
                    UIHelper.showTip(DianjiaoglActivity.this, getResources().getString(R.string.service_error));
                }
            });
        }
    }

    /**
     * Undoes the page step taken by the footer button when a page load fails and re-enables the
     * button. Example: loading page 3 fails, pageIndex returns to 2, and the next tap asks for
     * page 3 again. During a refresh pageIndex is already 1 and is left alone.
     */
    private void resetFooterMore() {
        if (!refresh) {
            pageIndex -= 1;
            footerMoreBtn.setEnabled(true);
            footerMoreBtn.setText("点击加载更多");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
          /* *
         * 获取事务id
         * */
        TextView tvgwlzid = (TextView) view.findViewById(R.id.gwid);
        // Rows without a gwid view are ignored.
        if (tvgwlzid == null) {
            return;
        }
        String gwlzid = tvgwlzid.getText().toString();
        Log.d(TAG,"=====gwlzid=="+gwlzid);

        /* *
       * 传递事务id
       * */
        Intent intent = new Intent();
        // The row id is passed under the key "sbid" to the detail screen.
        intent.putExtra("sbid", gwlzid);

        /* *
        * 启动页面
        * */
        intent.setClass(this, DianjiaoglViewActivity.class);
        startActivity(intent);

    }

    /**
     * Maps a type spinner position to its type_id in tvdjlx; position 0 gives an empty string, the
     * same value stored in bxlxvalue[0].
     */
    class SpinnerSelectedListener_djlx implements OnItemSelectedListener {

        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            String gwlx;
            // Indexes bxlxvalue before the position check, so it relies on this listener being set
            // only after the arrays are filled in initdjgl.
            Log.d(TAG, "==电教类型===" + bxlxvalue[position]);
            if (position == 0) {
                gwlx = "";
            } else {
                gwlx = String.valueOf(bxlxvalue[position]);
            }
            tvdjlx.setText(gwlx);
        }

        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    /**
     * Maps an audit status position to a code: 0 gives "" (no filter), and for example position 2
     * gives "1".
     */
    class SpinnerSelectedListener implements OnItemSelectedListener {

        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            String gwlx;
            Log.d(TAG, "==审核状态===" + position);
            if (position == 0) {
                gwlx = "";
            } else {
                gwlx = String.valueOf(position - 1);
            }
            Log.d(TAG, "==审核状态===" + gwlx);
            tvshzt.setText(gwlx);
        }

        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    /**
     * Maps a return status position the same way: 0 gives "", 1 gives "0" and 2 gives "1", stored
     * in tvghzt for the next load.
     */
    class SpinnerSelectedListener_gh implements OnItemSelectedListener {
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            String gwlx;
            Log.d(TAG, "==归还状态===" + position);
            if (position == 0) {
                gwlx = "";
            } else {
                gwlx = String.valueOf(position - 1);
            }
            Log.d(TAG, "==归还状态===" + gwlx);
            tvghzt.setText(gwlx);
        }
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

}
