/*
 * Shows a paged list of process records for one student, filtered by school year and semester,
 * with pull-down to reload and pull-up to append the next page. getData builds the request from
 * yearly, semester, the "stuid" intent extra and currentPage with a page size of 20. Its success
 * callback appends rows to totalList, which the adapter reads, and rebuilds the year and semester
 * picker arrays from the same response. Chooseyear and Choosesemester change one filter, reset to
 * page one and fetch again. The two header rows stay unclickable until a response has filled the
 * picker arrays.
 */
package com.elvifen.eduapp.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvifen.eduapp.BaseActivity;
import com.elvifen.eduapp.R;
import com.elvifen.eduapp.adapter.ProcessInfoAdapter;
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

public class ProcessInfoActivity extends BaseActivity {
    /**
     * 1-based page number. Pull-up increments it, pull-down and filter changes reset it to 1, and
     * a failed or skipped request steps it back.
     */
    private int currentPage = 1;// 当前页面
    private PullToRefreshListView lv_procsess;
    private ProcessInfoAdapter adapter;
    /**
     * Backing list shared with the adapter and changed in place, so each clear or addAll is shown
     * after notifyDataSetChanged.
     */
    private List<Map<String, String>> totalList = new ArrayList<Map<String, String>>();
    private String stuname,class_id,classname,yearly,semester;
    /**
     * Options for the two picker dialogs. They stay null until the first successful response,
     * which is why rl_1 and rl_2 start unclickable.
     */
    private String[] yearlylist,semesterlist;
    private TextView tv_1,tv_2;
    private RelativeLayout rl_1,rl_2;
    private int typesum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_process_info);

        lv_procsess =  findViewById(R.id.lv_process);
        tv_1 = findViewById(R.id.tv_1);
        tv_2 = findViewById(R.id.tv_2);
        rl_1 = findViewById(R.id.rl_1);
        rl_2 = findViewById(R.id.rl_2);
        // Clicks on the year and semester rows are blocked until getData has loaded the option
        // arrays they open.
        rl_1.setClickable(false);
        rl_2.setClickable(false);

        // 初始化头部
        initTopView(this);
        top_title_txt.setText(getIntent().getExtras().getString("title"));

        getData();

        // 初始化下拉列表
        initListView();
    }

    @Override
    public void initListView() {
        lv_procsess.setMode(PullToRefreshBase.Mode.BOTH);
        lv_procsess.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-down starts again from page one and empties the list first, so old rows
                // do not stay above the reloaded ones.
                currentPage = 1;
                totalList.clear();
                adapter.notifyDataSetChanged();
                getData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Requests the next page. onFail or a missing network decrements currentPage
                // again, so a retry asks for the same page.
                currentPage++;
                getData();
            }
        });

        // The adapter gets totalList itself, not a copy, so getData and the refresh handlers
        // update it through that one list.
        adapter = new ProcessInfoAdapter(this, totalList);
        lv_procsess.setAdapter(adapter);

    }


    private void getData() {
        if (Networkstate.isNetworkAvailable(this)) {
            UIHelper.showProgressDialog(this);
            Map<String, String> params = new HashMap<String, String>();
            params.put("serviceCode", "23");
            params.put("method", "getProcessList");
            // Comma-separated arguments: yearly, semester, stuid, page and page size. For example,
            // year Y, semester 2, student s1 and page 3 give "Y,2,s1,3,20".
            params.put("args", yearly+","+semester+","+getIntent().getStringExtra("stuid")+","+currentPage+",20");
            ApiClient.getGeneralJsonTest(ProcessInfoActivity.this, params,
                    new ApiCallback() {

                        @Override
                        public void onSuccessToJson(JSONObject jsonobject) {

                            Logger.json(jsonobject.toString());

                            // The pull indicator is stopped before the status is checked, so it
                            // ends on a data error as well as on success.
                            lv_procsess.onRefreshComplete();
                            try {
                                if (jsonobject.getString("statusCode").equals("200")) {
                                    List<Map<String, String>> newsList = new ArrayList<Map<String, String>>();
                                    List<JSONObject> newsArray1 = new ArrayList<JSONObject>();
                                    JSONObject messageJSON = jsonobject.getJSONObject("msg");
                                    // The server's current year and semester replace the fields,
                                    // so later page requests and the header labels use the values
                                    // the server returned.
                                    yearly = messageJSON.getString("currentyearly");
                                    semester = messageJSON.getString("currentsemester");
                                    tv_1.setText(yearly);
                                    // The label wraps the semester number, so semester 2 reads
                                    // "第2学期".
                                    tv_2.setText("第"+semester+"学期");
                                    JSONArray newsArray = messageJSON.getJSONArray("datalist");
                                    for (int i = 0; i < newsArray.length(); i++) {
                                        JSONObject newsJSON = newsArray.getJSONObject(i);
                                        Map<String, String> map = new HashMap<String, String>();

                                        map.put("user_name",StringUtils.getString(newsJSON, "user_name"));
                                        map.put("score",StringUtils.getString(newsJSON, "score"));
                                        map.put("type_name",StringUtils.getString(newsJSON, "type_name"));
                                        map.put("create_time",StringUtils.getString(newsJSON, "create_time"));
                                        map.put("appraise_user_name",StringUtils.getString(newsJSON, "appraise_user_name"));
                                        map.put("annex_path",StringUtils.getString(newsJSON, "annex_path"));
                                        map.put("quota_name",StringUtils.getString(newsJSON, "quota_name"));
                                        newsList.add(map);
                                    }
                                    // New rows are appended, so pages fetched by successive
                                    // pull-ups build up in one list until a reset clears it.
                                    totalList.addAll(newsList);
                                    adapter.notifyDataSetChanged();

                                    // Both picker arrays are rebuilt from every successful
                                    // response, so the dialogs always offer the latest lists.
                                    JSONArray semesterlistArray = messageJSON.getJSONArray("semesterlist");
                                    semesterlist = new String[semesterlistArray.length()];
                                    for (int i = 0; i < semesterlistArray.length(); i++) {
                                        semesterlist[i] = semesterlistArray.getString(i);
                                    }
                                    JSONArray yearlylistArray = messageJSON.getJSONArray("yearlylist");
                                    yearlylist = new String[yearlylistArray.length()];
                                    for (int i = 0; i < yearlylistArray.length(); i++) {
                                        yearlylist[i] = yearlylistArray.getString(i);
                                    }
                                    // The pickers can open now because both arrays are filled.
                                    rl_1.setClickable(true);
                                    rl_2.setClickable(true);

                                } else {
                                    UIHelper.showTip(ProcessInfoActivity.this, getResources().getString(R.string.data_error));
                                }
                            } catch (JSONException e) {
                                // On malformed JSON only a tip is shown. The finally block still
                                // closes the progress dialog.
                                UIHelper.showTip(ProcessInfoActivity.this, getResources().getString(R.string.data_error));
                            } finally {
                                UIHelper.closeProgressDialog();
                            }
                        }

                        @Override
                        public void onSuccess(JSONModel jsonModel) {
                        }

                        @Override
                        public void onFail() {
                            // Steps back the page that a pull-up advanced, so the failed page is
                            // requested again next time. Page 1 is never decremented.
                            if (currentPage > 1) {
                                currentPage--;
                            }
                            lv_procsess.onRefreshComplete();
                            UIHelper.closeProgressDialog();
                            UIHelper.showTip(ProcessInfoActivity.this, getResources().getString(R.string.service_error));
                        }
                    });
        } else {
            // Without a network no request is sent, and a page advanced by a pull-up is stepped
            // back so the same page is requested next time.
            if (currentPage > 1) {
                currentPage--;
            }
            lv_procsess.onRefreshComplete();
            UIHelper.showTip(this, getResources().getString(R.string.neterror));
        }
    }

    /**
     * Click handler for the year row. It opens a list of yearlylist and stores the chosen entry in
     * yearly.
     */
    public void Chooseyear(View v){
        AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.AlertDialog);  //先得到构造器
        builder.setTitle("选择学年"); //设置标题
        builder.setItems(yearlylist, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                yearly = yearlylist[which];
                tv_1.setText(yearly);
                tv_2.setText("第"+semester+"学期");
                // Fetches again only once a semester is known. Otherwise the choice only updates
                // the labels.
                if (!StringUtils.isNull(semester)){
                    currentPage = 1;
                    totalList.clear();
                    adapter.notifyDataSetChanged();
                    getData();
                }
            }
        });

        builder.show();
    }

    /**
     * Mirror of Chooseyear for the semester row. It fetches again only when yearly is already set.
     */
    public void Choosesemester(View v){
        AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.AlertDialog);  //先得到构造器
        builder.setTitle("选择学期"); //设置标题
        builder.setItems(semesterlist, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                semester = semesterlist[which];
                tv_1.setText(yearly);
                tv_2.setText("第"+semester+"学期");
                if (!StringUtils.isNull(yearly)){
                    currentPage = 1;
                    totalList.clear();
                    adapter.notifyDataSetChanged();
                    getData();
                }
            }
        });
        builder.show();
    }
}
