/*
 * Shows the user's salary for one month, broken down by category and item. The chosen month is
 * kept as year-month text in two views and stepped back or forward by the two buttons. Every
 * change, the first screen setup and each pull-to-refresh call loadGZ, which asks the service for
 * that month's first to last day. The JSON reply is flattened into a tree of FileBean rows. Each
 * category with a nonzero total gets a top row, then an optional remark row, then one child row
 * for each nonzero item. The rows are then bound to the pull-to-refresh list through a new
 * GZAdapter. dataList1 is shared by all loads and cleared when each reply arrives.
 */
package com.elvifen.eduapp.activity;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvifen.eduapp.BaseActivity;
import com.elvifen.eduapp.R;
import com.elvifen.eduapp.adapter.GZAdapter;
import com.elvifen.eduapp.models.JSONModel;
import com.elvifen.eduapp.ui.PullToRefreshListView;
import com.elvifen.eduapp.utils.ApiCallback;
import com.elvifen.eduapp.utils.ApiClient;
import com.elvifen.eduapp.utils.DateFormat;
import com.elvifen.eduapp.utils.DateUtils;
import com.elvifen.eduapp.utils.Networkstate;
import com.elvifen.eduapp.utils.StringUtils;
import com.elvifen.eduapp.utils.UIHelper;
import com.elvifen.eduapp.utils.tree.FileBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class GongzichaxunActivity extends BaseActivity implements
        View.OnClickListener, PullToRefreshListView.OnRefreshListener {
    public static final String TAG = "jw";
    private GZAdapter<FileBean> salaryAdapter = null;
    private View pBtn, lBtn;
    private TextView year_m_tv, month_day;
    private PullToRefreshListView listView;
    private List<FileBean> dataList1 = new ArrayList<FileBean>();
    public TextView sumTV;
    /**
     * Prefix for the value keys in the reply, joined as GZ + number + "_" + type id.
     */
    public String GZ = "gz";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Any failure during setup is only printed, such as a missing "title" or "bgcolor" extra
        // or a colour Color.parseColor rejects; if it happens before loadGZ, no data is requested.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.gongzicx);
            this.initTopView(this);
            top_title_txt.setText(getIntent().getExtras().getString("title"));
            pBtn = findViewById(R.id.prev_btn);
            pBtn.setOnClickListener(this);
            sumTV = (TextView) findViewById(R.id.sum);
            lBtn = findViewById(R.id.last_btn);
            lBtn.setOnClickListener(this);

            month_day = (TextView) findViewById(R.id.month_day);
            year_m_tv = (TextView) findViewById(R.id.year_m_tv);
            // Only the first seven characters go into both views; the code later appends "-01" to
            // that text, so it is handled as year and month.
            String ym = DateFormat.getStrCurrDatetime();
            year_m_tv.setText(ym.substring(0, 7));
            month_day.setText(ym.substring(0, 7));


            LinearLayout v = (LinearLayout) findViewById(R.id.activity_main_layout);
            v.setBackgroundColor(Color.parseColor(getIntent().getExtras().getString("bgcolor")));
            this.listView = (PullToRefreshListView) findViewById(R.id.list_view);
            listView.setOnRefreshListener(this);
            loadGZ();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        // The two ifs are checked separately, but since the ids differ at most one branch runs.
        int id = view.getId();
        if (id == R.id.prev_btn) {
            String ym = year_m_tv.getText().toString();
            // Appending "-01" makes a first-of-month date, which getMonth shifts by one month
            // back; the result is cut back to its year-month part.
            ym = DateFormat.getMonth(ym + "-01", -1);
            year_m_tv.setText(ym.substring(0, 7));
            month_day.setText(ym.substring(0, 7));
            loadGZ();
        }
        if (id == R.id.last_btn) {
            String ym = year_m_tv.getText().toString();
            ym = DateFormat.getMonth(ym + "-01", 1);
            year_m_tv.setText(ym.substring(0, 7));
            month_day.setText(ym.substring(0, 7));
            loadGZ();
        }
    }

    // 加载工资信息
    public void loadGZ() {
        // With no network, the refresh indicator and dialog are still closed, so a pull-to-refresh
        // always ends.
        if (Networkstate.isNetworkAvailable(this)) {
            UIHelper.showProgressDialog(this);
            Map<String, String> params = new HashMap<String, String>();
            params.put("service", "OaMobileBP.getUserGzInfo");
            // The range runs from the "-01" day of the shown month to the date
            // DateUtils.getLastDayOfMonth builds from the same text.
            params.put("begintime", month_day.getText().toString() + "-01");
            params.put("endtime", DateUtils.getLastDayOfMonth(month_day.getText().toString()));
            ApiClient.getGeneralJson(GongzichaxunActivity.this, params, new ApiCallback() {
                @Override
                public void onSuccessToJson(JSONObject jsonobject) {
                    Log.d(TAG, "jsonobject====" + jsonobject);
                    try {
                        // The list is cleared before the status is checked, so a failed reply
                        // still binds an empty list at the adapter step below.
                        dataList1.clear();
                        if (!"0".equals(jsonobject.getString("statusCode")))
                            UIHelper.showTip(GongzichaxunActivity.this, jsonobject.getString("message"));
                        else {
                            // Both typelst and statlst must pass validateResult; otherwise a
                            // search-error tip is shown and the total text is blanked.
                            if (StringUtils.validateResult(jsonobject, "typelst") && StringUtils.validateResult(jsonobject, "statlst")) {
                                JSONArray nameArray = jsonobject.getJSONObject("message").getJSONArray("typelst");
                                // Only the first statlst entry is read; it holds every amount,
                                // looked up by composed key names.
                                JSONObject valuesObject = (JSONObject) jsonobject.getJSONObject("message").getJSONArray("statlst").get(0);
                                String[] gzItemIds = new String[nameArray.length()];
                                // A non-numeric infact_sum throws NumberFormatException, which the
                                // generic catch turns into a data-error tip.
                                float sum = Float.parseFloat(valuesObject.getString("infact_sum"));
                                sumTV.setText("总收入：" + sum + " 元");
                                for (int j = 0; j < nameArray.length(); j++) {
                                    JSONObject nameObject = nameArray.getJSONObject(j);
                                    gzItemIds[j] = nameObject.getString("type_id");
                                    int gzItemNum = StringUtils.StrToInt(nameObject.getString("type_cols"));
                                    int gather_field = StringUtils.StrToInt(nameObject.getString("gather_field"));
                                    // For example, gather_field 3 and type_id "7" give key
                                    // "gz3_7"; a JSON null counts as 0. A category whose total is
                                    // 0 is skipped whole, with its remark and items.
                                    float gzitemSum = Float.parseFloat(valuesObject.isNull(GZ + gather_field + "_" + gzItemIds[j]) ? "0" : valuesObject.getString(GZ + gather_field + "_" + gzItemIds[j]));
                                    if (gzitemSum != 0) {
                                        // The percentage is this category's total against
                                        // infact_sum, formatted by StringUtils.getPercent.
                                        String title = nameObject.getString("type_name") + "         " + gzitemSum + "元      " + StringUtils.getPercent(gzitemSum, sum);
                                        String remark = StringUtils.getString(valuesObject, "remark_" + nameObject.getString("type_id"));
                                        // Top rows get id j + 1 and parent 0. Remark and item rows
                                        // use j + 1 as their parent, which nests them under this
                                        // category.
                                        dataList1.add(new FileBean(j + 1, 0, title, ""));
                                        if (remark != null && !StringUtils.isNull(remark.trim())) {
                                            dataList1.add(new FileBean(100000 + j, j + 1, "备注：" + remark, "-1"));
                                        }
                                        // Items run from 1 to type_cols. With type_cols 2 and
                                        // type_id "7", the values are read from "gz1_7" and
                                        // "gz2_7", and the labels from the category's "gz1" and
                                        // "gz2". A missing key throws JSONException and ends the
                                        // whole load with a data-error tip.
                                        for (int jj = 1; jj <= gzItemNum; jj++) {
                                            String p = StringUtils.deleteNull(valuesObject.getString(GZ + jj + "_" + gzItemIds[j]));
                                            // Empty values and the exact string "0" produce no
                                            // row.
                                            if (!StringUtils.isNull(p) && !"0".equals(p)) {
                                                dataList1.add(new FileBean(100000 + jj + 1, j + 1, "" + nameObject.getString(GZ + jj) + "： " + p + "元", ""));
                                            }
                                        }
                                    }
                                }

                            } else {
                                UIHelper.showTip(GongzichaxunActivity.this, GongzichaxunActivity.this.getResources().getString(R.string.searcherror));
                                sumTV.setText("总收入：  ");
                            }
                        }
                        // A new adapter is built on every load; the trailing 10 is passed through
                        // as is.
                        salaryAdapter = new GZAdapter<FileBean>(listView, GongzichaxunActivity.this, dataList1,10);
                        listView.setAdapter(salaryAdapter);
                    } catch (JSONException e) {
                        Log.d(TAG, "====JSONException===" + e.toString());
                        UIHelper.showTip(GongzichaxunActivity.this, GongzichaxunActivity.this.getResources().getString(R.string.data_error));
                    } catch (Exception e) {
                        Log.d(TAG, "====Exception===" + e.toString());
                        UIHelper.showTip(GongzichaxunActivity.this, GongzichaxunActivity.this.getResources().getString(R.string.data_error));
                    } finally {
                        // Runs on every path through the reply, so the refresh indicator and
                        // dialog always close.
                        listView.onRefreshComplete();
                        UIHelper.closeProgressDialog();
                    }
                }

                @Override
                public void onSuccess(JSONModel jsonModel) {

                }

                @Override
                public void onFail() {
                    listView.onRefreshComplete();
                    UIHelper.closeProgressDialog();
                    UIHelper.showTip(GongzichaxunActivity.this, GongzichaxunActivity.this
                            .getResources().getString(R.string.service_error));
                }
            });

        } else {
            listView.onRefreshComplete();
            UIHelper.closeProgressDialog();
            UIHelper.showTip(this, getResources().getString(R.string.neterror));
        }

    }

    @Override
    public void onRefresh() {
        loadGZ();
    }
}
