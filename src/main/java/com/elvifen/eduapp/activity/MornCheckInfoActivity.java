/*
 * Shows a pull-to-refresh list of absence records for one date and one further filter value, both
 * taken from the launching intent. A refresh or needRefresh call runs getDataList. It requests
 * service "0334" method "getAbsenceList" and flattens each record of the JSON reply into a string
 * map. It then hands the rebuilt list to MornCheckInfoAdapter. The top-bar buttons open
 * MoreCheckAddActivity for adding an entry or open the search view.
 */
package com.elvifen.eduapp.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvifen.eduapp.BaseActivity;
import com.elvifen.eduapp.R;
import com.elvifen.eduapp.adapter.ExpandBaseAdapter;
import com.elvifen.eduapp.adapter.MornCheckInfoAdapter;
import com.elvifen.eduapp.models.JSONModel;
import com.elvifen.eduapp.ui.PullToRefreshListView;
import com.elvifen.eduapp.ui.TimePicker.WheelMain;
import com.elvifen.eduapp.utils.ApiCallback;
import com.elvifen.eduapp.utils.ApiClient;
import com.elvifen.eduapp.utils.Networkstate;
import com.elvifen.eduapp.utils.StringUtils;
import com.elvifen.eduapp.utils.UIHelper;
import com.orhanobut.logger.Logger;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MornCheckInfoActivity extends BaseActivity implements
        View.OnClickListener, PullToRefreshListView.OnRefreshListener,
        AdapterView.OnItemClickListener {
    /**
     * Request code passed to startActivityForResult when opening MoreCheckAddActivity from add.
     */
    protected static final int EDIT_RESULT = 5;
    public PullToRefreshListView msglistView;

    public String role;
    public String popedomflg;



    private MornCheckInfoAdapter zhinanAdapter;
    public boolean needUpdate = false;

    /**
     * Starts at page 1 and is raised only by the footer "more" button in onClick.
     */
    private int pageIndex = 1;
    private String numperpage = "10";

    private boolean refresh = false;
    public String flag = "";
    public String ywid = "";
    public String typeid = "";
    private View footerView;
    private Button footerMoreBtn;
    /**
     * Rows shared with the adapter; each map holds one absence record's fields as strings, rebuilt
     * on every successful response.
     */
    private List<Map<String, String>> newsList = new ArrayList<Map<String, String>>();
    private Button addBtn;
    public SharedPreferences shared;
    public LayoutInflater inflater;
    public String status = "";
    private String btn1 = "";
    private String btn2 = "";

    private String dateStr = "null";
    /**
     * Dims the window to 0.3 through setBg; any exception from that call is caught and dropped so
     * a click never crashes the screen.
     */
    public View.OnClickListener clicks = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                setBg(0.3f);
            } catch (Exception e) {
            }
        }
    };
    private String mkid = "";

    ImageView title_img;

    WheelMain wheelMain;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.morecheckinfo_list);
        // Precondition: the launching intent must carry an extras bundle, because getExtras() is
        // dereferenced directly for each of these four values.
        typeid = getIntent().getExtras().getString("menuid");
        flag = getIntent().getExtras().getString("flag");
        mkid = getIntent().getExtras().getString("mkid");
        ywid = getIntent().getExtras().getString("ywid");
        // Derived key, e.g. a menuid of "12" gives "12treedata".
        code = typeid + "treedata";
        initTopView(this);
        top_title_txt.setText("详情");

        initView();
    }

    @Override
    public void imgbtnRight(View v) {
        add(v);
    }

    @Override
    public void imgbtnLeft(View v) {
        showSearchView();
    }

    /**
     * Forwards flag, mkid, the screen title and now_time to the add screen and slides it in from
     * the right.
     */
    public void add(View v) {
        Intent intent = new Intent(this, MoreCheckAddActivity.class);
        intent.putExtra("flag", flag);
        intent.putExtra("mkid", mkid);
        intent.putExtra("title", getIntent().getExtras().getString("title"));
        intent.putExtra("now_time", now_time);
        startActivityForResult(intent, EDIT_RESULT);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Reloads with the same request used by pull-to-refresh.
     */
    @Override
    public void needRefresh() {
        getDataList();
    }

    // 设置窗口背景色
    private void setBg(float dimAmount) {
        // Changes only the dimAmount field of the window's current layout attributes object.
        Window mWindow = getWindow();
        WindowManager.LayoutParams lp = mWindow.getAttributes();
        lp.dimAmount = dimAmount;
    }

    public void initView() {
        inflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Records whether the network was available when the view was set up.
        needUpdate = Networkstate.isNetworkAvailable(MornCheckInfoActivity.this);
        shared = getSharedPreferences("ELVIFEN_NEWAPP_SP", MODE_PRIVATE);
        msglistView = (PullToRefreshListView) findViewById(R.id.list_view);
        msglistView.setOnRefreshListener(this);
        // The adapter gets a loading placeholder drawable and the same "flag" extra read in
        // onCreate.
        zhinanAdapter = new MornCheckInfoAdapter(MornCheckInfoActivity.this,
                getResources().getDrawable(R.drawable.banner_loading), getIntent().getExtras().getString("flag"), shared.getString("", ""));
        msglistView.setAdapter(zhinanAdapter);

        msglistView.hideFooterView();
        // No direct call to getDataList happens here; this activity is the list's refresh
        // listener, and loading is started through the list's refresh request.
        msglistView.requestRefresh();
    }


    @Override
    public void onRefresh() {
        getDataList();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

    }

    /**
     * Without a network, no request is sent and no progress dialog is opened; only a tip is shown
     * and the refresh state is ended.
     */
    public void getDataList() {
        if (Networkstate.isNetworkAvailable(this)) {
            UIHelper.showProgressDialog(this);
            Map<String, String> map = new HashMap<>();
            map.put("serviceCode", "0334");
            map.put("method", "getAbsenceList");
            // Joins the two intent extras with a comma, e.g. extras "A" and "B" give args "A,B"; a
            // missing extra becomes the text "null" through string concatenation.
            map.put("args", getIntent().getStringExtra("dateStr") + "," + getIntent().getStringExtra("s1"));
            ApiClient.getGeneralJsonTest(this, map ,new ApiCallback() {

                @Override
                public void onSuccessToJson(JSONObject object) {
                    Logger.json(object.toString());
                    try {
                        msglistView.onRefreshComplete();
                        // Clearing first makes each response replace the shown rows instead of
                        // appending to them.
                        newsList.clear();
                        msglistView.hideFooterView();
                        // Expects a reply shaped like {"msg":{"absencelist":[...]}}; a missing key
                        // or a wrong type throws JSONException, which shows the data-error tip.
                        JSONArray jsonArray = object.getJSONObject("msg").getJSONArray("absencelist");
                        JSONObject obj;
                        for (int i = 0; i < jsonArray.length(); i++) {
                            obj = jsonArray.getJSONObject(i);

                            Map<String, String> map1 = new HashMap<String, String>();
                            // Nine fields are copied per record, each stored under the same key
                            // name it has in the JSON object.
                            map1.put("result", StringUtils.getString(obj, "result"));
                            map1.put("sex", StringUtils.getString(obj, "sex"));
                            map1.put("time", StringUtils.getString(obj, "time"));
                            map1.put("class_id", StringUtils.getString(obj, "class_id"));
                            map1.put("s1", StringUtils.getString(obj, "s1"));
                            map1.put("cause", StringUtils.getString(obj, "cause"));
                            map1.put("age", StringUtils.getString(obj, "age"));
                            map1.put("name", StringUtils.getString(obj, "name"));
                            map1.put("reporter_name", StringUtils.getString(obj, "reporter_name"));

                            newsList.add(map1);

                        }
                        // Passes the rebuilt list to the adapter and then notifies it so the rows
                        // are redrawn.
                        zhinanAdapter.setDatas(newsList);
                        zhinanAdapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        UIHelper.showTip(MornCheckInfoActivity.this, getResources().getString(R.string.data_error));
                    } finally {
                        UIHelper.closeProgressDialog();
                        if (msglistView != null) {
                            msglistView.onRefreshComplete();
                        }
                    }
                }

                @Override
                public void onSuccess(JSONModel jsonModel) {

                }

                @Override
                public void onFail() {
                    if (msglistView != null) {
                        msglistView.onRefreshComplete();
                    }
                    UIHelper.closeProgressDialog();
                    UIHelper.showTip(MornCheckInfoActivity.this, getResources().getString(R.string.service_error));
                }
            });
        } else {
            UIHelper.showTip(this, getResources().getString(R.string.neterror));
            if (msglistView != null) {
                msglistView.onRefreshComplete();
            }
        }
    }


    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; unknown ids are ignored.
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;

            case R.id.footer_more_btn:
                // Disables the footer button and changes its label before reloading, so repeated
                // taps cannot start overlapping loads from it.
                pageIndex++;
                footerMoreBtn.setText("正在加载更多...");
                footerMoreBtn.setEnabled(false);
                getDataList();
                break;
            case R.id.refnew:
                // Goes through onRefresh, so it behaves the same as a pull-to-refresh.
                onRefresh();
                break;
            default:
                break;
        }
    }

    List<Map<String, String>> dataList;
    public TextView title_tv;
    EditText tempEdt;

    private Button btn_time;

    private String now_time;

    private TextView tv_bj;
    LinearLayout top_menu_layout;
    private TextView tv_time;

    private TextView tv_hj;

    String now;

    ExpandBaseAdapter adapter;

    /**
     * Group rows and their per-group child rows, indexed in parallel, for an expandable layout.
     */
    List<Map<String, String>> groupData = new ArrayList<Map<String, String>>();
    List<List<Map<String, String>>> childData = new ArrayList<List<Map<String, String>>>();
    public JSONObject treeDataJsonObject = null;// 分组数据

    public String code = "";

    /**
     * Date pattern is year-month-day with zero-padded month and day.
     */
    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

}
