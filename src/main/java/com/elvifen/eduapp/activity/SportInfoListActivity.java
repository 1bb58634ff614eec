/*
 * Shows one of six sport-record lists or statistics, chosen by the current_view intent extra, and
 * pages them from a remote service through pull-to-refresh. Every reload path (the search button,
 * completing a date range, pull-down, returning from a child screen) resets currentPage to 1 and
 * calls getData, while pull-up raises the page before calling it. getData builds a comma-joined
 * query for the view, and its success callback merges the page into the inherited dataList and
 * either pushes it into the attached adapter or builds a new adapter for the view. Views 2 and 3
 * list department and grade statistics, and tapping one of their rows reopens this activity as
 * view 4 or 5 for that department or grade. Tapping a row in views 0, 1, 4 or 5 opens the single
 * record.
 */
package com.elvifen.eduapp.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvifen.eduapp.BaseActivity;
import com.elvifen.eduapp.R;
import com.elvifen.eduapp.adapter.Sport1ListAdapter;
import com.elvifen.eduapp.adapter.Sport2ListAdapter;
import com.elvifen.eduapp.adapter.Sport3ListAdapter;
import com.elvifen.eduapp.config.CaseJSONObject;
import com.elvifen.eduapp.models.JSONModel;
import com.elvifen.eduapp.utils.AndroidUtil;
import com.elvifen.eduapp.utils.ApiCallback;
import com.elvifen.eduapp.utils.ApiClient;
import com.elvifen.eduapp.utils.Networkstate;
import com.elvifen.eduapp.utils.StringUtils;
import com.elvifen.eduapp.utils.UIHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SportInfoListActivity extends BaseActivity {
    private PullToRefreshListView lv_procsess;
    /**
     * 1-based page number, sent as the second-to-last query field; pull-up raises it, and a failed
     * or offline request lowers it back.
     */
    private int currentPage = 1;
    /**
     * Selects the query method, the adapter and the click target; the branches here handle "0" to
     * "5".
     */
    private String current_view;
    private List<Map<String, String>> totalList = new ArrayList<>();
    private List<Map<String, String>> newsTypelist = new ArrayList<>();
    private TextView tv_1,tv_2;
    private RelativeLayout rl_1,rl_2;
    /**
     * Chosen start date as year-month-day, empty until picked; it is sent as a query field and,
     * together with end1, decides when a date pick reloads the list.
     */
    String start1 ="";
    String end1 = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sport_info_list);
        lv_procsess = (PullToRefreshListView) findViewById(R.id.lv_process);
        tv_1 = (TextView) findViewById(R.id.tv_1);
        tv_2 = (TextView) findViewById(R.id.tv_2);
        rl_1 = (RelativeLayout) findViewById(R.id.rl_1);
        rl_2 = (RelativeLayout) findViewById(R.id.rl_2);
        initSearchView(this);
        initTopView(this);
        initListView();
        top_title_txt.setText(getIntent().getExtras().getString("title"));
        top_imgbtnl.setVisibility(View.VISIBLE);
        // The launching intent must supply current_view, since every branch below calls equals on
        // it.
        current_view = getIntent().getStringExtra("current_view");
        // Only the record-list views show the search box; the statistics views 2 and 3 go without
        // it.
        if (current_view.equals("0") || current_view.equals("1") || current_view.equals("4") || current_view.equals("5")) {
            showSearchView();
        }
        // Only drill-down views 4 and 5 load at once; views 0 to 3 wait for a search, a completed
        // date range or a pull-down.
        if (current_view.equals("4") || current_view.equals("5")) {
            getData();
        }
        rl_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 选择开始日期
                Calendar calendar = Calendar.getInstance();
                // The picker opens on today's date.
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog datePickerDialog =  new DatePickerDialog(SportInfoListActivity.this, R.style.AlertDialog,  new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // monthOfYear is zero-based, hence the +1; a month index of 2 and day 5
                        // give a text ending "-3-5", with no zero padding.
                        start1 = year+"-"+(monthOfYear+1)+"-"+dayOfMonth;
                        tv_1.setText(start1);
                        // The list reloads only once both ends of the range are set; picking just
                        // the start date only updates the label.
                        if(!StringUtils.isNull(end1)){
                            currentPage = 1;
                            newsTypelist.clear();
                            totalList.clear();
                            getData();
                        }
                    }
                }, year, month, day);
                datePickerDialog.show();
            }
        });
        rl_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 选择结束日期
                Calendar calendar = Calendar.getInstance();
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog datePickerDialog =  new DatePickerDialog(SportInfoListActivity.this, R.style.AlertDialog,  new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        end1 = year+"-"+(monthOfYear+1)+"-"+dayOfMonth;
                        tv_2.setText(end1);
                        // Mirrors the start picker: the reload waits until a start date exists
                        // too.
                        if(!StringUtils.isNull(start1)){
                            currentPage = 1;
                            newsTypelist.clear();
                            totalList.clear();
                            getData();
                        }
                    }
                }, year, month, day);
                datePickerDialog.show();
            }
        });
        ser_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new search always starts again from page 1.
                currentPage = 1;
                newsTypelist.clear();
                totalList.clear();
                getData();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Drill-down screens are started with request code 0, so returning from one reloads this
        // list from page 1; a result code of 0 also triggers the reload.
        if (resultCode == 0 || requestCode == 0) {
            currentPage = 1;
            newsTypelist.clear();
            totalList.clear();
            getData();
        }
    }

    /**
     * This replaces the adapter's data rather than rebuilding it. As in getData, an empty first
     * page clears the shown rows.
     */
    public void dealListResult1(String response) {
        CaseJSONObject caseJson = new CaseJSONObject(response);
        if (caseJson.isSuccess()) {
            List<Map<String, Object>> currentPageList = caseJson.getResultPageList(); //获取当前页列表
            if (currentPageList.size() == 0) {
                AndroidUtil.showMessage(this, getString(R.string.searcherror));
                if (currentPage == 1) {
                    baseAdapter.setData(new ArrayList<Map<String, Object>>());
                }
                return;
            }
            Logger.d(currentPageList.size());
            if (currentPage == 1) {
                dataList.clear();
            }
            // Later pages are appended to the rows already held, and the whole list is handed to
            // the adapter again.
            dataList.addAll(currentPageList);
            baseAdapter.setData(dataList);
        } else {
            // A failed response empties the adapter whatever the page.
            baseAdapter.setData(new ArrayList<Map<String, Object>>());
            AndroidUtil.showMessage(this, getString(R.string.searcherror));
        }
    }

    @Override
    public void initListView() {
        // BOTH enables pull-down, which reloads page 1, and pull-up, which fetches the next page.
        lv_procsess.setMode(PullToRefreshBase.Mode.BOTH);
        lv_procsess.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                currentPage = 1;
                totalList.clear();
                newsTypelist.clear();
                getData();

            }

            @Override
            public void onPullUpToRefresh(final PullToRefreshBase<ListView> refreshView) {
                // 上拉： 请求更多数据
                currentPage = currentPage + 1;
                newsTypelist.clear();
                getData();
            }
        });
        View emptyView = LayoutInflater.from(this).inflate(R.layout.empty, null);
        // Shown by the list whenever its adapter holds no rows.
        lv_procsess.setEmptyView(emptyView);
    }

    private void getData() {
        // When offline, no dialog is shown and no request is sent. The caller has already cleared
        // the lists, and a page advanced by pull-up is stepped back.
        if (Networkstate.isNetworkAvailable(this)) {
            UIHelper.showProgressDialog(this);
            // serviceCode "31" is sent for every view; the view only chooses the method and the
            // layout of args.
            Map<String, String> params = new HashMap<String, String>();
            params.put("serviceCode", "31");
            String args = null;
            String method = null;
            // Views 0 and 1 query records, views 2 and 3 query statistics per department and per
            // grade, and views 4 and 5 query records for the id passed in by the drill-down click.
            if (current_view.equals("0")) {
                method = "getList";
                // Search text has its commas replaced by spaces so it cannot split into extra
                // fields of the comma-joined args; view 0 leaves the first field empty.
                args =
                        "," + base_sharedPreferences.getString("UNITID", "") + "," + search_value_edt.getText().toString().trim().replace(",", " ")+","+start1+","+end1;
            } else if (current_view.equals("1")) {
                method = "getList";
                args = base_sharedPreferences.getString("", "") + "," + base_sharedPreferences.getString("UNITID", "") + "," + search_value_edt.getText().toString().trim().replace(",", " ")+","+start1+","+end1;
            } else if (current_view.equals("2")) {
                method = "getDeptRecordStat";
                args = base_sharedPreferences.getString("UNITID", "") + "," +start1+","+end1 ;
            } else if (current_view.equals("3")) {
                method = "getGradRecordStat";
                args = base_sharedPreferences.getString("UNITID", "") + "," +start1+","+end1 ;
            } else if (current_view.equals("4")) {
                method = "getDeptList";
                // The id extra comes from the statistics row that opened this screen.
                args =base_sharedPreferences.getString("UNITID", "") + ","+getIntent().getStringExtra("id") + "," + search_value_edt.getText().toString().trim().replace(",", " ")+","+start1+","+end1;
            } else if (current_view.equals("5")) {
                method = "getGradeList";
                args = base_sharedPreferences.getString("UNITID", "") + ","+getIntent().getStringExtra("id") + "," + search_value_edt.getText().toString().trim().replace(",", " ")+","+start1+","+end1;
            }
            params.put("method", method);
            // Every query travels as one comma-joined string, with the page number and a fixed
            // page size of 20 at the end. View "2" with UNITID "U" and no dates chosen sends
            // "U,,,1,20".
            params.put("args",
                    args + "," + currentPage + ",20");
            ApiClient.getGeneralJsonTest(this, params, new ApiCallback() {

                @Override
                public void onSuccessToJson(JSONObject jsonobject) {
                    Logger.json(jsonobject.toString());
                    // The dialog and the pull indicator are closed before parsing, so they end
                    // even when the page turns out empty.
                    UIHelper.closeProgressDialog();
                    lv_procsess.onRefreshComplete();
                    CaseJSONObject caseJson = new CaseJSONObject(jsonobject.toString());
                    if (caseJson.isSuccess()) {
                        List<Map<String, Object>> currentPageList = caseJson.getResultPageList(); //获取当前页列表
                        // An empty later page returns before the adapter is updated, so the rows
                        // already shown stay. An empty page 1 clears them, as in dealListResult1.
                        if (currentPageList.size() == 0) {
                            AndroidUtil.showMessage(SportInfoListActivity.this, getString(R.string.searcherror));
                            if (currentPage != 1) {
                                return;
                            }
                        }
                        // Page 1 replaces the held rows; later pages append to them.
                        if (currentPage == 1) {
                            dataList.clear();
                        }
                        dataList.addAll(currentPageList);
                    } else {
                        // On a failed response dataList keeps its rows, and the adapter code below
                        // still runs.
                        AndroidUtil.showMessage(SportInfoListActivity.this, getString(R.string.searcherror));
                    }
                    //----------------------------------------设置数据适配器--------------------------------------------------------------------
                    boolean append = currentPage > 1 && lv_procsess.getRefreshableView().getAdapter() != null;
                    if (append) {
                        baseAdapter.setData(dataList);
                    } else if (current_view.equals("0")) {
                        baseAdapter = new Sport1ListAdapter(SportInfoListActivity.this, dataList, R.layout.sport_item);
                    } else if (current_view.equals("1")) {
                        baseAdapter = new Sport1ListAdapter(SportInfoListActivity.this, dataList, R.layout.sport_item);
                    } else if (current_view.equals("2")) {
                        baseAdapter = new Sport2ListAdapter(SportInfoListActivity.this, dataList, R.layout.sport_item1);
                    } else if (current_view.equals("3")) {
                        baseAdapter = new Sport3ListAdapter(SportInfoListActivity.this, dataList, R.layout.sport_item1);
                    } else if (current_view.equals("4")) {
                        baseAdapter = new Sport1ListAdapter(SportInfoListActivity.this, dataList, R.layout.sport_item);
                    } else if (current_view.equals("5")) {
                        baseAdapter = new Sport1ListAdapter(SportInfoListActivity.this, dataList, R.layout.sport_item);
                    }
                    if (!append) {
                        lv_procsess.setAdapter(baseAdapter);
                    }
                    // The listener is set again after each load that reaches this point; it reads
                    // dataList at click time, so it also sees rows appended later.
                    lv_procsess.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // The click position runs one ahead of the dataList index, hence
                            // position - 1.
                            Map<String, Object> map = dataList.get(position - 1);
                            if (current_view.equals("0") || current_view.equals("1") || current_view.equals("4") || current_view.equals("5")) {
                                Intent intent = new Intent(SportInfoListActivity.this, SportInfoActivity.class);
                                intent.putExtra("id", StringUtils.getStringFromMap(map, "record_id"));
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(SportInfoListActivity.this, SportInfoListActivity.class);
                                // Department rows from view 2 open the department record view "4";
                                // grade rows from view 3 open view "5".
                                if (current_view.equals("2")) {
                                    intent.putExtra("title", StringUtils.getStringFromMap(map, "dept_name"));
                                    intent.putExtra("id", StringUtils.getStringFromMap(map, "dept_id"));
                                    intent.putExtra("current_view", "4");
                                } else {
                                    intent.putExtra("title", StringUtils.getStringFromMap(map, "grade_name"));
                                    intent.putExtra("id", StringUtils.getStringFromMap(map, "grade_id"));
                                    intent.putExtra("current_view", "5");
                                }
                                // Started for a result with request code 0, so onActivityResult
                                // reloads this list when the child closes.
                                startActivityForResult(intent, 0);
                            }
                        }
                    });
                }

                @Override
                public void onSuccess(JSONModel jsonModel) {
                }

                @Override
                public void onFail() {
                    UIHelper.closeProgressDialog();
                    lv_procsess.onRefreshComplete();
                    // Steps back the page raised by pull-up so the next pull-up asks for the same
                    // page again; page 1 is never lowered.
                    if (currentPage > 1) {
                        currentPage = currentPage - 1;
                    }
                    UIHelper.showTip(SportInfoListActivity.this, getResources().getString(R.string.service_error));
                }
            });
        } else {
            UIHelper.showTip(this, getResources().getString(R.string.neterror));
            lv_procsess.onRefreshComplete();
            // Same rollback as in onFail, since no request was sent.
            if (currentPage > 1) {
                currentPage = currentPage - 1;
            }
        }
    }
}
