/*
 * Lists print-material requests fetched page by page from the OaMobileBP.getUsPrintInfoList
 * service, with pull-to-refresh, keyword search and a "load more" footer button. Refresh and
 * search reset pageIndex to 1 and set refresh, while the footer increments pageIndex; both then
 * call downData. downData turns each JSON record into a string map and either replaces or extends
 * dataList before handing it to PrintDataListAdapter. On failure restoreLoadMore rolls back a
 * load-more page so it can be retried. Tapping a row opens PrintDataInfoActivity with the row's
 * id.
 */
package com.elvifen.eduapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvifen.eduapp.BaseActivity;
import com.elvifen.eduapp.R;
import com.elvifen.eduapp.adapter.PrintDataListAdapter;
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

//打印材料列表
public class PrintDataListActivity extends BaseActivity implements View.OnClickListener,
        PullToRefreshListView.OnRefreshListener, AdapterView.OnItemClickListener {

    public static final String TAG = "jw";
    private PullToRefreshListView listView;
    private PrintDataListAdapter printDataAdaper; //adapter
    public List<Map<String, String>> dataList = new ArrayList<Map<String, String>>(); //数据集
    private View footerView;
    private Button footerMoreBtn;
    public boolean isList = true;
    private String[] status = {"待审核", "批准", "不批准"};
    private String[] status_print = {"", "处理完毕", "已委外处理", "不能处理", "正在处理中"};
    private String fonte = "</font>";
    private String fonts1 = "<font color='black'>";
    private String fonts2 = "<font color='black'>";

    /**
     * The 1-based page to request next: onClick increments it before downData, and restoreLoadMore
     * rolls it back on failure.
     */
    private int pageIndex = 1;
    /**
     * The page size kept as a string, sent as numPerPage and parsed again for the has-more test.
     */
    private String numperpage = "10";
    private boolean refresh = false;// true 下拉刷新 false 加载更多

    /**
     * Static so the page number survives between instances. onItemClick stores it, and needRefresh
     * reloads from the first page into an emptied list.
     */
    public static int currentIndex = 1;

    @Override
    public void imgbtnRight(View view) {
        showSearchView();
    }

    @Override
    public void needRefresh() {
        pageIndex = 1;
        refresh = true;
        downData();
    }

    @Override
    public void imgbtnLeft(View v) {
        Intent intent = new Intent(PrintDataListActivity.this, UseCarAddActivity.class);
        startActivityForResult(intent, 5);
        // Cleared after launching the child screen so that later downData calls skip the progress
        // dialog.
        isShowProgressDialog = false;
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.public_list);
        initTopView(this);

        top_imgbtnr.setVisibility(View.VISIBLE);
        Drawable drawable = getResources().getDrawable(R.mipmap.blue_search_btn);
        // setCompoundDrawables draws nothing unless the drawable has bounds, so they are set to
        // its intrinsic minimum size first.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        top_imgbtnr.setCompoundDrawables(drawable, null, null, null);

        initSearchView(this);
        search_value_edt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button is shown only while the search box holds text.
                if (StringUtils.isNull(s.toString())) {
                    search_clear_btn.setVisibility(View.GONE);
                } else {
                    search_clear_btn.setVisibility(View.VISIBLE);
                }
            }
        });

        LinearLayout mian_lay = (LinearLayout) findViewById(R.id.activity_main_layout);
        // The "bgcolor" extra must be in a format Color.parseColor accepts, such as #RRGGBB,
        // otherwise it throws IllegalArgumentException.
        mian_lay.setBackgroundColor(Color.parseColor(
                PrintDataListActivity.this.getIntent().getExtras().getString("bgcolor")));
        String title = PrintDataListActivity.this.getIntent().getExtras().getString("title");
        top_title_txt.setText(title);

        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        footerView = inflater.inflate(R.layout.footer_view, null);
        footerMoreBtn = (Button) footerView.findViewById(R.id.footer_more_btn);
        footerMoreBtn.setOnClickListener(this);

        listView = (PullToRefreshListView) findViewById(R.id.list_view);
        listView.setOnRefreshListener(PrintDataListActivity.this);
        listView.setOnItemClickListener(PrintDataListActivity.this);
        listView.addFooterView(footerView);
        listView.requestRefresh();

        printDataAdaper = new PrintDataListAdapter(this);
        listView.setAdapter(printDataAdaper);
        // The footer starts hidden and is shown only when a loaded page reports more rows on the
        // server.
        listView.hideFooterView();
    }


    public void downData() {
        if (Networkstate.isNetworkAvailable(this)) {
            if (isShowProgressDialog) {
                UIHelper.showProgressDialog(this);
            }

            final Map<String, String> params = new HashMap<String, String>();
            params.put("service", "OaMobileBP.getUsPrintInfoList");
            // The current search text is always sent, so an empty box requests the unfiltered
            // list.
            params.put("keywords", search_value_edt.getText().toString());
            params.put("numPerPage", numperpage);
            params.put("currentPage", String.valueOf(pageIndex));

            Logger.d(params);
            ApiClient.getGeneralJson(PrintDataListActivity.this, params, new ApiCallback() {
                @Override
                public void onSuccess(JSONModel jsonModel) {

                }

                @Override
                public void onSuccessToJson(JSONObject response) {
                    try {
                        String resultCode;
                        JSONObject jsonObject;
                        List<Map<String,String>> data = new ArrayList<>();
                        Logger.d(response);
                        resultCode = response.getString("statusCode");
                        // A non-zero status returns early, but the finally block still ends the
                        // pull-to-refresh and closes the dialog.
                        if (!"0".equals(resultCode)) {
                            restoreLoadMore();
                            return;
                        }
                        jsonObject = response.getJSONObject("message");
                        if (StringUtils.validateResult(response, "usprintinfolset")) {
                            JSONArray jsonArray = jsonObject
                                    .getJSONArray("usprintinfolset");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject obj = jsonArray.getJSONObject(i);
                                Map<String,String> map = new HashMap<String, String>();
                                // getString throws when any field is missing, which drops the
                                // whole page through the JSONException handler.
                                map.put("name",obj.getString("user_name"));
                                // Grade and subject are joined into one display field with no
                                // separator.
                                map.put("grade_name",obj.getString("grade_name")+obj.getString("subject_name"));
                                map.put("data_id",obj.getString("i_p_id"));
                                map.put("data_name",obj.getString("paper_name"));
                                map.put("time",obj.getString("plan_time"));
                                map.put("state",obj.getString("auditing_status"));
                                map.put("days",obj.getString("time_interval"));
                                map.put("print_state",obj.getString("printed_status"));
                                data.add(map);
                            }

                            // More rows exist when the rows loaded so far are fewer than lngcount;
                            // for example, page 2 of 10 rows with lngcount 25 gives 20 < 25, which
                            // shows the footer, while lngcount 20 hides it.
                            if (pageIndex * StringUtils.StrToInt(numperpage) < Integer
                                    .parseInt(jsonObject.getString("lngcount"))) {
                                footerMoreBtn.setEnabled(true);
                                footerMoreBtn.setText("点击加载更多");
                                listView.showFooterView();
                            } else {
                                listView.hideFooterView();
                            }

                            // Old rows are cleared only after a successful reply, so a failed
                            // refresh keeps the previous list on screen.
                            if (refresh) {
                                refresh = false;
                                dataList.clear();
                            }
                            // The adapter is updated only when the page brought rows.
                            if (data.size() > 0) {
                                dataList.addAll(data);
                                printDataAdaper.setData(dataList);
                            }
                        } else {
                            // When the result is missing or empty, the first page empties the
                            // list (a later page keeps its rows) and the footer is hidden.
                            UIHelper.showTip(PrintDataListActivity.this, getString(R.string.searcherror));
                            if (pageIndex == 1) {
                                dataList.clear();
                            }
                            refresh = false;
                            printDataAdaper.setData(dataList);
                            listView.hideFooterView();
                        }
                    } catch (JSONException e) {
                        Log.d(TAG, "====JSONException===" + e.toString());
                        // A malformed reply is handled like a failed request, so a load-more page
                        // is rolled back for retry.
                        restoreLoadMore();
                        UIHelper.showTip(PrintDataListActivity.this, getResources()
                                .getString(R.string.data_error));
                    } finally {
                        listView.onRefreshComplete(); //下拉刷新完成
                        UIHelper.closeProgressDialog();
                    }
                }

                @Override
                public void onFail() {
                    UIHelper.closeProgressDialog();
                    // Server failure also rolls back a load-more page and stops the refresh
                    // spinner.
                    restoreLoadMore();
                    listView.onRefreshComplete(); //下拉刷新完成
                    UIHelper.showTip(PrintDataListActivity.this, getResources()
                            .getString(R.string.service_error));
                }
            });
        } else {
            // Without a network no request is made, and the same rollback and spinner cleanup
            // apply.
            UIHelper.showTip(PrintDataListActivity.this, getResources().getString(R.string.neterror));
            restoreLoadMore();
            listView.onRefreshComplete(); //下拉刷新完成
        }
    }

    private void restoreLoadMore() {
        // Only load-more requests are undone, since a refresh already targets page 1; for example,
        // a failed page 3 resets pageIndex to 2, so the next tap asks for page 3 again.
        if (!refresh) {
            pageIndex = pageIndex - 1;
            footerMoreBtn.setEnabled(true);
            footerMoreBtn.setText("点击加载更多");
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.footer_more_btn) {
            refresh = false;
            pageIndex = pageIndex + 1;
            footerMoreBtn.setText("正在加载更多...");
            // The button is disabled until the request ends so that repeated taps cannot advance
            // pageIndex more than once.
            footerMoreBtn.setEnabled(false);
            downData();
        }
    }

    @Override
    public void search(View v) {
        // A search is a refresh from page 1 that uses the current keywords.
        onRefresh();
    }

    @Override
    public void onRefresh() {
        pageIndex = 1;
        refresh = true;
        downData();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Records the page reached before leaving for the detail screen.
        currentIndex = pageIndex;
        Intent intent = new Intent(PrintDataListActivity.this, PrintDataInfoActivity.class);
        TextView nameTv = (TextView) view.findViewById(R.id.name);
        // The record id is read from the tag on the row's name view, so the adapter must have set
        // it, or toString throws.
        intent.putExtra("dataid", nameTv.getTag().toString());
        startActivityForResult(intent, 5);
        isShowProgressDialog = false;
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }
}
