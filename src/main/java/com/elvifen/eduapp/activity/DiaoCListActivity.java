/*
 * Shows a paged, pull-to-refresh list of questionnaires fetched through the
 * OaMobileBP.getQuestionnaireList service, and opens a detail screen for a tapped row. onCreate
 * builds the views and calls onRefresh, which resets to page 1. The footer button raises pageIndex
 * and fetches the next page, and restoreFooter rolls that back when a request fails or the device
 * is offline. Each page's rows are parsed into maps and added to msgList, the same list instance
 * the adapter holds. The refresh flag makes the next successful response replace the list instead
 * of appending to it.
 */
package com.elvifen.eduapp.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvifen.eduapp.BaseActivity;
import com.elvifen.eduapp.R;
import com.elvifen.eduapp.adapter.DiaoCListAdapter;
import com.elvifen.eduapp.models.JSONModel;
import com.elvifen.eduapp.ui.PullToRefreshListView;
import com.elvifen.eduapp.utils.ApiCallback;
import com.elvifen.eduapp.utils.ApiClient;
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

public class DiaoCListActivity extends BaseActivity implements View.OnClickListener,PullToRefreshListView.OnRefreshListener,AdapterView.OnItemClickListener{
    public PullToRefreshListView msglistView;
    public List<Map<String, String>> msgList = new ArrayList<Map<String,String>>() ;
    public DiaoCListAdapter msgAdapter ;
    public LayoutInflater inflater;
    private View footerView;
    private Button footerMoreBtn;
    public SharedPreferences shared;

    /**
     * Pages are counted from 1; onRefresh resets to 1 and the footer button advances it before
     * each load-more request.
     */
    private int pageIndex = 1;
    /**
     * Sent as the page size and also parsed back to an int for the "more pages" test.
     */
    private String numperpage = "10";
    /**
     * Set by onRefresh and cleared by the first successful non-empty response, which then empties
     * msgList before adding rows.
     */
    private boolean refresh = false;

    public String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.diaoc_list);
        initView();
        onRefresh();
    }

    public void initView() {

        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        title = getIntent().getStringExtra("title");
        ((TextView)findViewById(R.id.title)).setText(title);
        // USER_TYPE is read from this preferences file for every list request.
        shared = getSharedPreferences("ELVIFEN_NEWAPP_SP", Context.MODE_PRIVATE);
        Button backBtn = (Button)findViewById(R.id.back_btn);
        backBtn.setOnClickListener(this);

        footerView = inflater.inflate(R.layout.footer_view, null);
        footerMoreBtn = (Button)footerView.findViewById(R.id.footer_more_btn);
        footerMoreBtn.setOnClickListener(this);

        msglistView = (PullToRefreshListView) findViewById(R.id.list_view);
        msglistView.addFooterView(footerView);
        msglistView.setOnItemClickListener(this);
        // The footer is added but hidden until a response shows there are more rows than already
        // loaded.
        msglistView.hideFooterView();
        msgAdapter = new DiaoCListAdapter(this);
        msglistView.setAdapter(msgAdapter);
        // The adapter receives the same msgList instance that later responses clear and extend,
        // and setData is called again after each change.
        msgAdapter.setData(msgList);
        msglistView.setOnRefreshListener(this);

        LinearLayout llMain = (LinearLayout)findViewById(R.id.activity_main_layout);
        // The launching intent must carry a "bgcolor" extra in a form Color.parseColor accepts,
        // such as "#RRGGBB"; otherwise this throws during onCreate.
        llMain.setBackgroundColor(Color.parseColor(getIntent().getExtras().getString("bgcolor")));
    }

    @Override
    public void onRefresh() {
        // Called both at startup and by the pull gesture; it always restarts from the first page.
        pageIndex = 1;
        refresh = true;
        getMsgList();
    }

    public void getMsgList() {

        if(Networkstate.isNetworkAvailable(this)){
            UIHelper.showProgressDialog(this);
            Map<String, String> map = new HashMap<String, String>();
            map.put("service", "OaMobileBP.getQuestionnaireList");
            map.put("numperpage", numperpage);
            map.put("currentpage", String.valueOf(pageIndex));
            // Falls back to "-1" when no USER_TYPE has been stored.
            map.put("usertype", shared.getString("USER_TYPE", "-1"));

            ApiClient.getGeneralJson(this, map, new ApiCallback() {

                @Override
                public void onSuccessToJson(JSONObject jsonobject) {
                    try {
                        log(jsonobject.toString());
                        if ("0".equals(jsonobject.getString("statusCode"))) {
                            List<Map<String,String>> listClasses = new ArrayList<Map<String,String>>();

                            JSONArray questionnaires = jsonobject.getJSONObject("message").getJSONArray("questionnaireList");
                            // An empty page shows a tip and hides the footer. The return still
                            // runs the finally block, so the dialog and the refresh header are
                            // closed, but msgList, pageIndex and the refresh flag are left as they
                            // were.
                            if(questionnaires.length()==0){
                                UIHelper.showTip(DiaoCListActivity.this, getResources().getString(R.string.searcherror));
                                msglistView.hideFooterView();
                                return;
                            }


                            // The first page clears the list before parsing. The refresh branch
                            // below clears it again for a pull-to-refresh on page 1.
                            if(pageIndex==1){
                                msgList.clear();
                            }
                            for(int i=0; i < questionnaires.length(); i++){
                                JSONObject news = questionnaires.getJSONObject(i);
                                Map<String,String> map = new HashMap<String,String>();
                                map.put("title", news.getString("title"));
                                map.put("id", news.getString("questionnaire_id"));
                                // Start and end dates are joined into one display string, "begin 至
                                // end".
                                map.put("endTime", news.getString("begin_date")+" 至 "+news.getString("end_date"));
                                map.put("name", news.getString("name"));
                                map.put("isTimeOut", news.getString("valid_flg"));
                                map.put("isVote", news.getString("vote_flag"));
                                map.put("isLook", news.getString("view_flag"));
                                map.put("isVoted", news.getString("vote_count"));

                                listClasses.add(map);
                            }

                            if (listClasses.size()>0) {
                                // lngcount is the total row count and must be a decimal integer
                                // string. Example with numperpage 10 and lngcount 25: page 2 gives
                                // 20 < 25, so the footer is shown; page 3 gives 30, which is not
                                // below 25, so it is hidden.
                                int totle = Integer.valueOf(jsonobject.getJSONObject("message").getString("lngcount"));
                                if (StringUtils.StrToInt(numperpage)*pageIndex < totle) {
                                    footerMoreBtn.setEnabled(true);
                                    footerMoreBtn.setText("点击加载更多");
                                    msglistView.showFooterView();
                                }else{
                                    msglistView.hideFooterView();
                                }

                                // Consumed once, so later load-more pages append instead of
                                // replacing.
                                if (refresh) {
                                    refresh=false;
                                    msgList.clear();
                                }
                                if (listClasses.size()>0) {
                                    msgList.addAll(listClasses);
                                    msgAdapter.setData(msgList);
                                }
                            } else {

                                msgAdapter.setData( msgList);
                            }

                        } else {
                            UIHelper.showTip(DiaoCListActivity.this, getResources().getString(R.string.data_down_error));
                        }

                    } catch (JSONException e) {
                        // 禁止程序退出等操作;
                        Log.d("jw", "====JSONException===" + e.toString());
                        UIHelper.showTip(DiaoCListActivity.this, getResources().getString(R.string.data_error));
                    } finally {
                        // Runs on every outcome of a parsed response, including the early return
                        // and a JSONException, so the dialog and the refresh header always close.
                        UIHelper.closeProgressDialog();
                        if(msglistView != null){
                            msglistView.onRefreshComplete();
                        }
                    }
                }

                @Override
                public void onSuccess(JSONModel jsonModel) {
                }

                @Override
                public void onFail() {
                    UIHelper.closeProgressDialog();
                    UIHelper.showTip(DiaoCListActivity.this, getResources().getString(R.string.service_error));
                    // Rolls back the page advance made by the footer click, so a retry asks for
                    // the same page again.
                    restoreFooter();
                    if(msglistView != null){
                        msglistView.onRefreshComplete();
                    }
                }
            });
        }else{
            UIHelper.showTip(DiaoCListActivity.this, getResources().getString(R.string.neterror));
            // Offline: nothing is requested, and no dialog was opened, so only the page number and
            // the footer are restored.
            restoreFooter();
            if(msglistView != null){
                msglistView.onRefreshComplete();
            }
        }
    }

    /**
     * Never lowers pageIndex below 1. Example: a load-more click moves page 2 to 3, and a failure
     * here brings it back to 2 and re-enables the button.
     */
    private void restoreFooter() {
        if (pageIndex > 1) {
            pageIndex--;
        }
        footerMoreBtn.setEnabled(true);
        footerMoreBtn.setText("点击加载更多");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.footer_more_btn:
                // The page is advanced before the request, and the button is disabled so a second
                // tap cannot start a parallel load; restoreFooter re-enables it on failure.
                pageIndex++;
                footerMoreBtn.setText("正在加载更多...");
                footerMoreBtn.setEnabled(false);
                getMsgList();
                break;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // the pull-to-refresh header occupies the first list position
        position = position-1;
        // Every row map holds these keys because the parse loop sets all of them for each
        // questionnaire.
        String isTimeOut = msgList.get(position).get("isTimeOut").toString();
        String isVote = msgList.get(position).get("isVote").toString();
        String isVoted = msgList.get(position).get("isVoted").toString();
        String isLook = msgList.get(position).get("isLook").toString();
        Intent i = new Intent(this, DiaoCInfoActivity.class);
        i.putExtra("id", msgList.get(position).get("id").toString());
        // "flag" and "unread" are passed through unchanged from the intent that opened this list.
        i.putExtra("flag",getIntent().getStringExtra("flag"));
        i.putExtra("title",title);
        i.putExtra("isLook", isLook);
        i.putExtra("isVote", isVote);
        i.putExtra("unread",getIntent().getExtras().getString("unread"));
        i.putExtra("isVoted", isVoted);
        i.putExtra("isTimeOut", isTimeOut);
        startActivity(i);
        overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
    }

}
