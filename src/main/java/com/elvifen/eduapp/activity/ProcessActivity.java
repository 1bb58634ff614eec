/*
 * Shows a paged, pull-to-refresh list of per-student process statistics, filtered by school year,
 * semester, class and a search text. getData sends the filters and page number to the server. On
 * success it takes back the server's current filter values, the statistic types, one page of rows
 * and the choices for the three filter dialogs. The row list and type list are shared with
 * ProcessAdapter, so they are cleared and refilled in place rather than replaced. Search,
 * pull-down, a filter choice or a return from the add screen reset to page 1 and clear both lists
 * before reloading, while pull-up only advances the page.
 */
package com.elvifen.eduapp.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvifen.eduapp.BaseActivity;
import com.elvifen.eduapp.R;
import com.elvifen.eduapp.adapter.ProcessAdapter;
import com.elvifen.eduapp.models.JSONModel;
import com.elvifen.eduapp.utils.ApiCallback;
import com.elvifen.eduapp.utils.ApiClient;
import com.elvifen.eduapp.utils.Networkstate;
import com.elvifen.eduapp.utils.StringUtils;
import com.elvifen.eduapp.utils.UIHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.orhanobut.logger.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProcessActivity extends BaseActivity {

    private PullToRefreshListView lv_procsess;
    private ProcessAdapter adapter;
    /**
     * 1-based page number sent with a fixed page size of 20; pull-up raises it and a failed load
     * lowers it again, never below 1.
     */
    private int currentPage = 1;
    /**
     * All rows loaded so far across pages; the adapter keeps this same list object, so it must be
     * changed in place and never reassigned.
     */
    private List<Map<String, String>> totalList = new ArrayList<Map<String, String>>();

    private TextView tv_1;
    private TextView tv_2;
    private TextView tv_3;

    private RelativeLayout rl_1;
    private RelativeLayout rl_2;
    private RelativeLayout rl_3;

    /**
     * Statistic types from the latest response, each a map holding type_name and type_id; shared
     * with the adapter and passed to the add screen.
     */
    private List<Map<String, String>> newsTypelist = new ArrayList<Map<String, String>>();
    private int typesum;

    /**
     * These filters double as the server's current selection: each successful response overwrites
     * them, and the dialogs change them before a reload.
     */
    private String yearly;
    private String semester;
    private String class_id;
    private String stuname;
    private String classname;

    /**
     * Filled from each successful response; classlist holds display names and classlist_id the ids
     * at the same index, so a dialog choice at index k picks classlist_id[k].
     */
    private String[] classlist;
    private String[] classlist_id;
    private String[] semesterlist;
    private String[] yearlylist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_process);
        lv_procsess = (PullToRefreshListView) findViewById(R.id.lv_process);

        tv_1 = (TextView) findViewById(R.id.tv_1);
        tv_2 = (TextView) findViewById(R.id.tv_2);
        tv_3 = (TextView) findViewById(R.id.tv_3);

        rl_1 = (RelativeLayout) findViewById(R.id.rl_1);
        rl_2 = (RelativeLayout) findViewById(R.id.rl_2);
        rl_3 = (RelativeLayout) findViewById(R.id.rl_3);

        // The filter rows stay inert until a successful response has filled the dialog arrays and
        // sets them clickable.
        rl_1.setClickable(false);
        rl_2.setClickable(false);
        rl_3.setClickable(false);

        initTopView(this);
        top_title_txt.setText(getIntent().getExtras().getString("title"));
        top_imgbtnl.setVisibility(View.VISIBLE);
        Drawable img_search = getResources().getDrawable(
                R.mipmap.blue_search_btn);
        img_search.setBounds(0, 0, img_search.getMinimumWidth(),
                img_search.getMinimumHeight());
        top_imgbtnl.setCompoundDrawables(img_search, null, null, null);

        top_imgbtnr.setVisibility(View.VISIBLE);
        Drawable img_create = getResources().getDrawable(
                R.mipmap.blue_create_btn);
        img_create.setBounds(0, 0, img_create.getMinimumWidth(),
                img_create.getMinimumHeight());
        top_imgbtnr.setCompoundDrawables(img_create, null, null, null);

        initSearchView(this);

        // The first load starts before initListView; its success callback uses adapter, which is
        // assigned only at the end of onCreate.
        getData();
        ser_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // A new search starts over from page 1 with empty lists, so rows from earlier
                // pages are not mixed with the new results.
                currentPage = 1;
                newsTypelist.clear();
                totalList.clear();
                getData();

            }
        });

        initListView();
    }

    @Override
    public void imgbtnLeft(View btn) {
        showSearchView();
    }

    @Override
    public void imgbtnRight(View btn) {
        Intent intent = new Intent(this, ProcessAddActivity.class);
        intent.putExtra("yearly", yearly);
        intent.putExtra("semester", semester);
        // A class must be known before adding; yearly and semester are put into the intent as they
        // are, even if empty.
        if (StringUtils.isNull(class_id)) {
            UIHelper.showTip(ProcessActivity.this, "请选择班级");
        } else {
            intent.putExtra("class_id", class_id);
            // newsTypelist is an ArrayList, so the cast lets it travel as a Serializable extra.
            intent.putExtra("newsTypelist", (Serializable) newsTypelist);
            startActivityForResult(intent, 0);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 is the only one this screen starts, so any return from the add screen
        // reloads from page 1, whatever its result code.
        if (resultCode == 0 || requestCode == 0) {
            currentPage = 1;
            newsTypelist.clear();
            totalList.clear();
            getData();
        }
    }

    @Override
    public void initListView() {

        // BOTH enables pull-down to reload from page 1 and pull-up to load the next page.
        lv_procsess.setMode(PullToRefreshBase.Mode.BOTH);
        lv_procsess
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        currentPage = 1;
                        totalList.clear();
                        newsTypelist.clear();
                        getData();
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // Neither list is cleared here, so the next page's rows append to
                        // totalList. Each response sends every type again, so the type list is
                        // replaced when the response arrives.
                        currentPage++;
                        getData();
                    }
                });

        // The adapter gets the same two list objects that getData fills, which is how new data
        // reaches it after notifyDataSetChanged.
        adapter = new ProcessAdapter(ProcessActivity.this, totalList,newsTypelist);
        lv_procsess.setAdapter(adapter);
        View emptyView = LayoutInflater.from(this).inflate(R.layout.empty, null);
        lv_procsess.setEmptyView(emptyView);

        lv_procsess.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ProcessActivity.this, ProcessInfoActivity.class);
                // The clicked position is one ahead of the row index in totalList, so position 1
                // reads totalList.get(0); the title joins the student name with this screen's
                // title.
                intent.putExtra("title", totalList.get(position - 1).get("name") + "的" + getIntent().getExtras().getString("title"));
                intent.putExtra("stuid", totalList.get(position - 1).get("user_id"));
                startActivity(intent);
            }
        });
    }

    private void getData() {
        if (Networkstate.isNetworkAvailable(this)) {
            UIHelper.showProgressDialog(this);
            Map<String, String> params = new HashMap<String, String>();
            params.put("serviceCode", "23");
            params.put("method", "getProcessStatList");
            // The arguments form one comma-separated string: yearly, semester, class_id, search
            // text, page, page size 20. Commas in the search text become spaces so the field count
            // stays six; for example yearly Y1, semester 1, class 12, search a,b and page 2 give
            // Y1,1,12,a b,2,20. Before the first response the three filters are null and go out as
            // the text null.
            params.put("args", yearly + "," + semester + "," + class_id + ","
                    + search_value_edt.getText().toString().trim().replace(",", " ") + ","
                    + currentPage + ",20");

            ApiClient.getGeneralJsonTest(this, params, new ApiCallback() {
                @Override
                public void onSuccessToJson(JSONObject jsonobject) {
                    Logger.json(jsonobject.toString());
                    // The refresh indicator is stopped before parsing, so it ends even when the
                    // body cannot be used.
                    lv_procsess.onRefreshComplete();
                    try {
                        if (jsonobject.getString("statusCode").equals("200")) {
                            List<Map<String, String>> newsList = new ArrayList<Map<String, String>>();
                            List<Map<String, String>> typeList = new ArrayList<Map<String, String>>();

                            JSONObject messageJSON = jsonobject.getJSONObject("msg");
                            // The server's current selection replaces the local filters, so the
                            // next request and the add screen use it.
                            yearly = messageJSON.getString("currentyearly");
                            semester = messageJSON.getString("currentsemester");
                            class_id = messageJSON.getString("currentclassid");
                            classname=messageJSON.getString("currentclassname");
                            stuname=messageJSON.getString("currentusername");
                            tv_1.setText(yearly);
                            tv_2.setText("第" + semester + "学期");
                            // With no class name the third label falls back to a prompt.
                            if (StringUtils.isNull(classname)){
                                tv_3.setText("选择年级");
                            }
                            else {
                                tv_3.setText(classname);
                            }
                            JSONArray newsTypelistArray = messageJSON.getJSONArray("newsTypelist");
                            typesum = newsTypelistArray.length();
                            for (int k = 0; k < newsTypelistArray.length(); k++) {
                                JSONObject newsTypelistJSON = newsTypelistArray.getJSONObject(k);
                                Map<String, String> map = new HashMap<String, String>();
                                map.put("type_name", StringUtils.getString(newsTypelistJSON, "type_name"));
                                map.put("type_id", StringUtils.getString(newsTypelistJSON, "type_id"));
                                typeList.add(map);
                            }
                            // Types are replaced rather than appended, so a pull-up page does not
                            // duplicate them; this must happen before the rows are parsed because
                            // each row reads the type ids.
                            newsTypelist.clear();
                            newsTypelist.addAll(typeList);

                            JSONArray newsArray = messageJSON.getJSONArray("datalist");
                            for(int i=0;i<newsArray.length();i++){
                                JSONObject newsJSON = newsArray.getJSONObject(i);
                                Map<String, String> map = new HashMap<String, String>();
                                map.put("name", StringUtils.getString(newsJSON, "name"));
                                map.put("class_full_name", StringUtils.getString(newsJSON, "class_full_name"));
                                map.put("totalscore", StringUtils.getString(newsJSON, "totalscore"));
                                map.put("user_id", StringUtils.getString(newsJSON, "user_id"));
                                // Each row gets one score entry per type, keyed a_<type_id>_sum;
                                // with type ids 3 and 5 a row holds a_3_sum and a_5_sum besides
                                // its four fixed fields.
                                for (int j = 0; j < newsTypelist.size(); j++) {
                                    map.put("a_" + newsTypelist.get(j).get("type_id") + "_sum", StringUtils.getString(newsJSON, "a_" + newsTypelist.get(j).get("type_id") + "_sum"));
                                }
                                newsList.add(map);
                            }
                            // Rows are appended: on page 1, after a clear, the list holds only
                            // this page, and each later page adds up to 20 more.
                            totalList.addAll(newsList);
                            adapter.notifyDataSetChanged();
                            //班级
                            JSONArray classlistArray = messageJSON.getJSONArray("classlist");
                            // With no classes in the response the class row is hidden and both
                            // class arrays become empty.
                            if(classlistArray.length()==0){
                                rl_3.setVisibility(View.GONE);
                            }
                            classlist = new String[classlistArray.length()];
                            classlist_id = new String[classlistArray.length()];
                            for (int k = 0; k < classlistArray.length(); k++) {
                                JSONObject classlistJSON = classlistArray.getJSONObject(k);
                                classlist[k] = StringUtils.getString(classlistJSON, "grade_name") + StringUtils.getString(classlistJSON, "class_name");
                                classlist_id[k] = StringUtils.getString(classlistJSON, "class_id");
                            }
                            //学期
                            JSONArray semesterlistArray = messageJSON.getJSONArray("semesterlist");
                            semesterlist = new String[semesterlistArray.length()];
                            for (int k = 0; k < semesterlistArray.length(); k++) {
                                semesterlist[k] = semesterlistArray.getString(k);
                            }
                            //学年
                            JSONArray yearlylistArray = messageJSON.getJSONArray("yearlylist");
                            yearlylist = new String[yearlylistArray.length()];
                            for (int k = 0; k < yearlylistArray.length(); k++) {
                                yearlylist[k] = yearlylistArray.getString(k);
                            }

                            // Only at this point are all dialog arrays filled, so the filter rows
                            // become usable.
                            rl_1.setClickable(true);
                            rl_2.setClickable(true);
                            rl_3.setClickable(true);

                        } else {
                            // A non-200 status keeps the rows already shown and only reports the
                            // data error.
                            UIHelper.showTip(ProcessActivity.this, getResources().getString(R.string.data_error));
                        }

                    } catch (JSONException e) {
                        UIHelper.showTip(ProcessActivity.this, getResources().getString(R.string.data_error));
                    } finally {
                        // Runs after every parsing outcome, including a JSON error, so the
                        // progress dialog never stays open after a response.
                        UIHelper.closeProgressDialog();
                    }
                }

                @Override
                public void onSuccess(JSONModel jsonModel) {

                }

                @Override
                public void onFail() {
                    UIHelper.closeProgressDialog();
                    lv_procsess.onRefreshComplete();
                    // Undoes the page increment of a pull-up, so the same page is requested again
                    // next time; page 1 stays 1.
                    if (currentPage > 1) {
                        currentPage--;
                    }
                    UIHelper.showTip(ProcessActivity.this, getResources().getString(R.string.service_error));
                }
            });
        } else {
            // Without a network no request is made; the page is rolled back the same way as on a
            // failed request.
            lv_procsess.onRefreshComplete();
            if (currentPage > 1) {
                currentPage--;
            }
            UIHelper.showTip(ProcessActivity.this, getResources().getString(R.string.neterror));
        }
    }

    /**
     * 选择学年
     *
     * @param view
     */
    public void Chooseyear(View view) {

        AlertDialog.Builder customDia = new AlertDialog.Builder(ProcessActivity.this,
                R.style.AlertDialog);
        customDia.setTitle("选择学年");
        customDia.setItems(yearlylist, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the year changes here; the labels are rewritten from the current fields,
                // with the class label still showing the class name from the last response.
                yearly = yearlylist[which];
                tv_1.setText(yearly);
                tv_2.setText("第" + semester + "学期");
                tv_3.setText(classname);
                // When classes exist, a reload also needs a class id; with none, a known semester
                // is enough. Otherwise the choice is only stored until another filter triggers a
                // load.
                if (classlist_id.length != 0) {
                    if (StringUtils.isNull(semester) || StringUtils.isNull(class_id)) {

                    } else {
                        currentPage = 1;
                        totalList.clear();
                        newsTypelist.clear();
                        getData();
                    }
                } else {
                    if (StringUtils.isNull(semester)) {

                    } else {
                        currentPage = 1;
                        totalList.clear();
                        newsTypelist.clear();
                        getData();
                    }
                }

            }
        });
        customDia.show();
    }

    /**
     * 选择学期
     *
     * @param view
     */
    public void Choosesemester(View view) {

        AlertDialog.Builder customDia = new AlertDialog.Builder(ProcessActivity.this,
                R.style.AlertDialog);
        customDia.setTitle("选择学期");
        customDia.setItems(semesterlist, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                semester = semesterlist[which];
                tv_1.setText(yearly);
                tv_2.setText("第" + semester + "学期");
                tv_3.setText(classname);
                // Same rule as the year dialog, with yearly as the other filter that must be
                // known.
                if (classlist_id.length != 0) {
                    if (StringUtils.isNull(yearly) || StringUtils.isNull(class_id)) {

                    } else {
                        currentPage = 1;
                        totalList.clear();
                        newsTypelist.clear();
                        getData();
                    }
                } else {
                    if (StringUtils.isNull(yearly)) {

                    } else {
                        currentPage = 1;
                        totalList.clear();
                        newsTypelist.clear();
                        getData();
                    }
                }
            }
        });
        customDia.show();
    }

    /**
     * 选择班级
     *
     * @param view
     */
    public void Chooseclass_id(View view) {

        AlertDialog.Builder customDia = new AlertDialog.Builder(ProcessActivity.this,
                R.style.AlertDialog);
        customDia.setTitle("选择年级");
        customDia.setItems(classlist, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The id comes from the parallel array at the chosen index; tv_3 keeps showing
                // classname until the reload's response brings the new class name.
                class_id = classlist_id[which];
                tv_1.setText(yearly);
                tv_2.setText("第" + semester + "学期");
                tv_3.setText(classname);

                // Reloads from page 1 only when year and semester are both known.
                if (StringUtils.isNull(semester) || StringUtils.isNull(yearly)) {

                } else {
                    currentPage = 1;
                    totalList.clear();
                    newsTypelist.clear();
                    getData();
                }

            }
        });
        customDia.show();
    }
}
