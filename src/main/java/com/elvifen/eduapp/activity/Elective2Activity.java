/*
 * Paged list of elective courses with pull-to-refresh at both ends. getData asks for page
 * currentPage with 20 rows per page. Page 1 replaces totalList and later pages are appended. The
 * adapter is given totalList itself, so notifyDataSetChanged is enough to show new rows.
 * currentPage and loadedPage keep the page counter consistent: every failure path rolls
 * currentPage back to the last page that loaded. Tapping a row opens one of two detail screens,
 * chosen by the stored UNITID, and passes along the tapped course's fields.
 */
package com.elvifen.eduapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elvifen.eduapp.BaseActivity;
import com.elvifen.eduapp.R;
import com.elvifen.eduapp.adapter.Elective2Adapter;
import com.elvifen.eduapp.models.JSONModel;
import com.elvifen.eduapp.utils.ApiCallback;
import com.elvifen.eduapp.utils.ApiClient;
import com.elvifen.eduapp.utils.Networkstate;
import com.elvifen.eduapp.utils.StringUtils;
import com.elvifen.eduapp.utils.UIHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选修课列表
 */
public class Elective2Activity extends BaseActivity{

    private Elective2Adapter adapter;
    private PullToRefreshListView lv_procsess;
    /**
     * Pages are numbered from 1. Pull-down resets to 1 and totalList is replaced when that page
     * arrives; pull-up asks for the next page.
     */
    private int currentPage = 1;
    /** Last page shown in totalList; 0 before any page has loaded. */
    private int loadedPage = 0;
    /**
     * The adapter holds this same list instance, so it must be changed in place and never
     * reassigned.
     */
    private List<Map<String, String>> totalList = new ArrayList<Map<String,String>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_elective2);
        lv_procsess = (PullToRefreshListView) findViewById(R.id.lv_process);
        initTopView(this);
        // getExtras() returns null when the intent has no extras, so callers must always supply
        // "title".
        top_title_txt.setText(getIntent().getExtras().getString("title"));
        // The response handler calls adapter.notifyDataSetChanged, so initListView has to have
        // created the adapter before a response is delivered.
        getData();
        initListView();
    }

    @Override
    public void initListView() {
        // BOTH turns on both pull-down and pull-up, which drive the two callbacks below.
        lv_procsess.setMode(PullToRefreshBase.Mode.BOTH);
        lv_procsess.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                currentPage = 1;
                getData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The page number advances before the request. It is rolled back to the last loaded
                // page on onFail, an error or unreadable answer, or when offline.
                currentPage++;
                getData();
            }
        });
        adapter = new Elective2Adapter(this, totalList);
        lv_procsess.setAdapter(adapter);
        lv_procsess.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = null;
                // Users whose stored UNITID matches this value get ElectiveInfoActivity1; all
                // others, including those with no stored UNITID (default "-1"), get
                // ElectiveInfoActivity.
                if(base_sharedPreferences.getString("UNITID", "-1").equals("10001247")){
                    intent = new Intent(Elective2Activity.this, ElectiveInfoActivity1.class);
                }else{
                    intent = new Intent(Elective2Activity.this, ElectiveInfoActivity.class);
                }
                // The list view counts its header as position 0, so position-1 is the index into
                // totalList.
                intent.putExtra("el_id", totalList.get(position-1).get("el_id").toString());
                intent.putExtra("stuid", base_sharedPreferences.getString("", "-1"));
                intent.putExtra("teacher_photo", totalList.get(position-1).get("teacher_photo").toString());
                intent.putExtra("class_stu_ct_limit", totalList.get(position-1).get("class_stu_ct_limit").toString());
                intent.putExtra("i1", totalList.get(position-1).get("i1").toString());
                intent.putExtra("i2", totalList.get(position-1).get("i2").toString());
                intent.putExtra("course_name", totalList.get(position-1).get("course_name").toString());
                startActivity(intent);

            }
        });
    }

    /***
     * 分页获取选修课列表
     */
    private void getData() {
        if (Networkstate.isNetworkAvailable(this)) {
            UIHelper.showProgressDialog(this);
            Map<String, String> map = new HashMap<String, String>();
            map.put("servicecode", "08");
            map.put("method", "getList");
            // Example: the third page gives args "3,20".
            map.put("args", currentPage + "," + "20");
            ApiClient.getGeneralJsonTest(this, map, new ApiCallback() {
                @Override
                public void onSuccessToJson(JSONObject jsonobject) {
                    Logger.json(jsonobject.toString());
                    // The refresh indicator is stopped before parsing so it stops whatever the
                    // outcome.
                    lv_procsess.onRefreshComplete();
                    try {

                        if (jsonobject.getString("statusCode").equals("200")) {
                            List<Map<String, String>> newsList = new ArrayList<Map<String, String>>();
                            JSONArray newsArray = jsonobject.getJSONArray("msg");
                            for (int i = 0; i < newsArray.length(); i++) {
                                JSONObject newsJSON = newsArray.getJSONObject(i);
                                Map<String, String> map = new HashMap<String, String>();
                                // A missing key throws JSONException and discards the whole page;
                                // totalList is not touched until every entry has parsed.
                                map.put("el_id", newsJSON.getString("el_id"));
                                map.put("el_name", newsJSON.getString("el_name"));
                                map.put("teacher", newsJSON.getString("teacher"));
                                map.put("teacher_photo",StringUtils.getString(newsJSON, "teacher_photo"));
                                map.put("academic_credit", newsJSON.getString("academic_credit"));
                                map.put("stu_ct_limit", newsJSON.getString("stu_ct_limit"));
                                // The server's "remark" field is stored under the key "ext2".
                                map.put("ext2", newsJSON.getString("remark"));
                                map.put("ext1", newsJSON.getString("ext1"));
                                map.put("class_stu_ct_limit", newsJSON.getString("class_stu_ct_limit"));
                                map.put("i1", newsJSON.getString("i1"));
                                map.put("i2", newsJSON.getString("i2"));
                                map.put("course_name", newsJSON.getString("course_name"));
                                newsList.add(map);
                            }
                            // Clearing only after a good page-1 answer keeps the old rows visible
                            // when a refresh fails.
                            if (currentPage == 1) {
                                totalList.clear();
                            }
                            totalList.addAll(newsList);
                            // An empty page still counts as loaded. Example: loadedPage 3, a
                            // pull-up asks for page 4; if it fails, currentPage goes back to 3 and
                            // the next pull-up asks for 4 again.
                            loadedPage = currentPage;
                            adapter.notifyDataSetChanged();
                        } else {
                            // Math.max keeps the counter at 1 when nothing has loaded yet
                            // (loadedPage 0).
                            currentPage = Math.max(loadedPage, 1);
                            UIHelper.showTip(Elective2Activity.this, getResources().getString(R.string.data_error));
                        }

                    } catch (JSONException e) {
                        currentPage = Math.max(loadedPage, 1);
                        UIHelper.showTip(Elective2Activity.this, getResources().getString(R.string.data_error));
                        Logger.d(e.toString());
                    } finally {
                        // The dialog is closed here for the success, error-status and JSON-error
                        // paths alike.
                        UIHelper.closeProgressDialog();
                    }
                }

                @Override
                public void onSuccess(JSONModel jsonModel) {
                    
                }

                @Override
                public void onFail() {
                    // A transport failure also stops the refresh indicator, which onSuccessToJson
                    // would otherwise do.
                    currentPage = Math.max(loadedPage, 1);
                    lv_procsess.onRefreshComplete();
                    UIHelper.closeProgressDialog();
                    UIHelper.showTip(Elective2Activity.this, getResources().getString(R.string.service_error));
                }
            });
        } else {
            // No progress dialog was opened on this path, so only the refresh indicator needs
            // stopping.
            currentPage = Math.max(loadedPage, 1);
            lv_procsess.onRefreshComplete();
            UIHelper.showTip(this, getResources().getString(R.string.neterror));
        }

    }
}
