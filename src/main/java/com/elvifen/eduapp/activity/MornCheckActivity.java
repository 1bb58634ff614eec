/*
 * Shows a daily morning-check summary and a list of per-class records for one date, and lets the
 * user pick another date or open the add, detail and info screens. onCreate reads the launch
 * extras and sets up the title bar, then initView binds the views and asks the pull-to-refresh
 * list to refresh, and its listener onRefresh calls getDataList. getDataList posts the selected
 * dateStr to the server and fills the totals, newsList and the adapter from the reply. The reply
 * also sets time_flg and now_time, which later decide whether adding is allowed and which date the
 * child screens receive. A date chosen in DatePickerClick rewrites dateStr and reloads through the
 * same path.
 */
package com.elvifen.eduapp.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elvifen.eduapp.BaseActivity;
import com.elvifen.eduapp.R;
import com.elvifen.eduapp.adapter.ExpandBaseAdapter;
import com.elvifen.eduapp.adapter.MornCheckAdapter;
import com.elvifen.eduapp.models.JSONModel;
import com.elvifen.eduapp.ui.PullToRefreshListView;
import com.elvifen.eduapp.ui.TimePicker.ScreenInfo;
import com.elvifen.eduapp.ui.TimePicker.WheelMain;
import com.elvifen.eduapp.utils.ApiCallback;
import com.elvifen.eduapp.utils.ApiClient;
import com.elvifen.eduapp.utils.Networkstate;
import com.elvifen.eduapp.utils.StringUtils;
import com.elvifen.eduapp.utils.UIHelper;
import com.orhanobut.logger.Logger;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 早会晨检
 */
public class MornCheckActivity extends BaseActivity implements View.OnClickListener,
        PullToRefreshListView.OnRefreshListener, AdapterView.OnItemClickListener {
    public LayoutInflater inflater;
    public String role;
    public SharedPreferences shared;
    public String popedomflg;

    public PullToRefreshListView msglistView;
    /**
     * Set in initView from whether a network connection is available when the screen is built.
     */
    public boolean needUpdate = false;
    private int pageIndex = 1;
    private String numperpage = "10";
    private boolean refresh = false;
    private View footerView;
    private Button footerMoreBtn;
    PopupWindow popup;
    ImageView title_img;
    LinearLayout top_menu_layout;
    public String flag = "";
    public String ywid = "";
    public String typeid = "";
    /**
     * One map per datalist entry from the last successful load; item clicks and the adapter both
     * read this same list.
     */
    private List<Map<String, String>> newsList = new ArrayList<Map<String, String>>();
    private MornCheckAdapter zhinanAdapter;
    private TextView tv_time,tv_hj,tv_hj2,tv_hj3,tv_bj;
    private Button btn_time;
    String now;
    public String status = "";
    private String btn1 = "";
    private String btn2 = "";
    /**
     * Sent as the args parameter of every list request; it holds the literal text "null" until
     * DatePickerClick stores a zero-padded yyyy-MM-dd date.
     */
    private String dateStr = "null";
    private Button addBtn;
    /**
     * Server-reported date of the loaded list; shown on btn_time and passed to the add, detail and
     * info screens, and still null before the first successful load.
     */
    private String now_time;
    /**
     * Stays false until a reply sets it, so tapping the right button before any data has loaded
     * shows the deadline tip.
     */
    private Boolean time_flg = false;
    private String mkid = "";
    private LinearLayout ll_class;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.morecheck_list);

        // getExtras() returns null when the launching intent has no extras, so this screen must be
        // started with menuid, flag, mkid, ywid, title and tree set.
        typeid = getIntent().getExtras().getString("menuid");
        flag = getIntent().getExtras().getString("flag");
        mkid = getIntent().getExtras().getString("mkid");
        ywid = getIntent().getExtras().getString("ywid");
        // Key built from the menu id, e.g. menuid "7" gives "7treedata".
        code = typeid + "treedata";
        initTopView(this);
        top_title_txt.setText(getIntent().getExtras().getString("title"));
        //顶部加载Drawable 按钮右上功能键
        Drawable drawableLeft2 = getResources().getDrawable(R.mipmap.blue_create_btn);
        // setCompoundDrawables uses the drawable's current bounds, so they are set to its minimum
        // size first or the icon would not show.
        drawableLeft2.setBounds(0, 0, drawableLeft2.getMinimumWidth(), drawableLeft2.getMinimumHeight());
        top_imgbtnr.setCompoundDrawables(drawableLeft2, null, null, null);
        initView();

        String tree = getIntent().getExtras().getString("tree");
        // With tree "0" the title arrow is hidden and the header gets no listener; any other value
        // routes header taps to onClick.
        if ("0".equals(tree)) {
            title_img.setVisibility(View.GONE);
        } else {
            top_menu_layout.setOnClickListener(this);
        }
    }

    @Override
    public void imgbtnRight(View v) {
        // Adding is allowed only while the last reply reported time_flg true; otherwise the
        // deadline-passed tip is shown.
        if (time_flg == true){
            add(v);
        }else{
            UIHelper.showTip(this,"截止上报时间已过!");
        }
    }

    @Override
    public void imgbtnLeft(View v) {
        showSearchView();
    }

    /**
     * 新增晨检上报
     *
     * @param view
     */
    public void add(View view) {
        Intent intent = new Intent(this, MoreCheckAddActivity.class);
        intent.putExtra("flag", flag);
        intent.putExtra("mkid", mkid);
        intent.putExtra("title", getIntent().getExtras().getString("title"));
        intent.putExtra("now_time", now_time);
        // Request code 5 identifies the add screen's result; now_time tells it which date is being
        // reported.
        startActivityForResult(intent, 5);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void needRefresh() {
        getDataList();
    }

    /**
     * Tries to set the window dim amount to 0.3 and drops any exception.
     */
    public View.OnClickListener clicks = new View.OnClickListener() {
        public void onClick(View v) {
            try {
                setBg((float) 0.3);
            } catch (Exception e) {

            }
        }
    };

    /**
     * Writes the dim amount into the LayoutParams object returned by getAttributes.
     */
    private void setBg(float f) {
        Window mWindow = getWindow();
        WindowManager.LayoutParams lp = mWindow.getAttributes();
        lp.dimAmount = f;
    }

    public void initView() {
        inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        needUpdate = Networkstate.isNetworkAvailable(this);

        title_img = (ImageView) findViewById(R.id.title_img);
        top_menu_layout = (LinearLayout) findViewById(R.id.top_menu_layout);

        tv_time = (TextView)findViewById(R.id.tv_time);
        tv_hj = (TextView)findViewById(R.id.tv_hj);
        tv_hj2 = (TextView)findViewById(R.id.tv_hj2);
        tv_hj3 = (TextView)findViewById(R.id.tv_hj3);
        tv_bj = (TextView)findViewById(R.id.tv_bj);
        btn_time = (Button)findViewById(R.id.btn_time);
        ll_class = (LinearLayout)findViewById(R.id.ll_class);
        btn_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerClick();
            }
        });

        shared = getSharedPreferences("ELVIFEN_NEWAPP_SP", MODE_PRIVATE);
        msglistView = (PullToRefreshListView) findViewById(R.id.list_view);
        msglistView.setOnRefreshListener(this);

        // The adapter gets a loading placeholder drawable and the flag extra from the intent.
        zhinanAdapter = new MornCheckAdapter(this,getResources().getDrawable(R.drawable.banner_loading),
                getIntent().getExtras().getString("flag"), shared.getString("", ""));

        msglistView.setAdapter(zhinanAdapter);
        msglistView.hideFooterView();
        // Shows the refreshing state at once so the first load starts without a user pull.
        msglistView.requestRefresh();
        msglistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(MornCheckActivity.this,MornCheckInfoActivity.class);
                // The click position is shifted down by one before indexing newsList, so position
                // 3 opens entry 2 and position 1 opens the first record.
                intent.putExtra("s1",newsList.get(i-1).get("s1"));
                intent.putExtra("dateStr",now_time);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onRefresh() {
        getDataList();
    }

    /**
     * 获取晨检列表
     */
    public void getDataList() {
        // When offline no request is made; a tip is shown and the refresh indicator is closed so
        // the list does not stay spinning.
        if (Networkstate.isNetworkAvailable(this)) {
            UIHelper.showProgressDialog(this);
            Map<String, String> params = new HashMap<String, String>();
            params.put("serviceCode", "0334");
            params.put("method", "getCheckList");
            // The request is service 0334, method getCheckList, with the chosen date as its only
            // argument.
            params.put("args", dateStr);

            ApiClient.getGeneralJsonTest(this, params, new ApiCallback() {
                @Override
                public void onSuccessToJson(JSONObject jsonobject) {
                    Logger.json(jsonobject.toString());
                    try {
                        msglistView.onRefreshComplete();
                        // Emptied before refilling so repeated refreshes do not append duplicate
                        // rows.
                        newsList.clear();
                        msglistView.hideFooterView();

                        JSONObject messageJSON = jsonobject.getJSONObject("msg");
                        //有填报权限时显示新增按钮
                        if(messageJSON.getBoolean("can_wirte")){
                            top_imgbtnr.setVisibility(View.VISIBLE);
                        }
                        // getBoolean and getString throw JSONException for a missing key, which
                        // skips every later step and shows the data_error tip instead.
                        time_flg = messageJSON.getBoolean("time_flg");
                        now_time = messageJSON.getString("now_time");
                        btn_time.setText(now_time);
                        tv_hj.setText(messageJSON.getString("due_all")+"人");
                        tv_hj2.setText(messageJSON.getString("actual_all")+"人");
                        tv_hj3.setText(messageJSON.getString("absence_all")+"人");
                        // For class_sum 12 and absence_sum 3 the text reads "共12个班级,未签到3个班级".
                        tv_bj.setText("共"+messageJSON.getString("class_sum")+"个班级,未签到"+messageJSON.getString("absence_sum")+"个班级");

                        // The class area is bound again on each successful load; the listener
                        // reads now_time when tapped, so the detail screen gets the most recently
                        // loaded date.
                        ll_class.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(MornCheckActivity.this,MoreCheckDetailActivity.class);
                                intent.putExtra("dateStr",now_time);
                                startActivity(intent);
                            }
                        });

                        JSONArray newsArray = messageJSON.getJSONArray("datalist");
                        for (int i = 0; i < newsArray.length(); i++) {
                            JSONObject newsJSON = newsArray.getJSONObject(i);
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("id", StringUtils.getString(newsJSON, "id"));
                            map.put("time", StringUtils.getString(newsJSON, "time"));
                            map.put("things_num", StringUtils.getString(newsJSON, "things_num"));
                            map.put("class_id", StringUtils.getString(newsJSON, "class_id"));
                            map.put("s1", StringUtils.getString(newsJSON, "s1"));
                            map.put("ill_num", StringUtils.getString(newsJSON, "ill_num"));
                            map.put("absence", StringUtils.getString(newsJSON, "absence"));
                            map.put("mark", StringUtils.getString(newsJSON, "mark"));
                            map.put("reporter_id", StringUtils.getString(newsJSON, "reporter_id"));
                            map.put("actual", StringUtils.getString(newsJSON, "actual"));
                            map.put("due", StringUtils.getString(newsJSON, "due"));
                            map.put("reporter_name", StringUtils.getString(newsJSON, "reporter_name"));

                            newsList.add(map);
                        }

                        // Hands the refilled list to the adapter and redraws the rows.
                        zhinanAdapter.setDatas(newsList);
                        zhinanAdapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        UIHelper.showTip(MornCheckActivity.this,getResources().getString(R.string.data_error));
                    }finally {
                        UIHelper.closeProgressDialog();
                        if (msglistView!=null){
                            msglistView.onRefreshComplete();
                        }
                    }
                }

                // Left empty; this screen handles only the raw JSON callback.
                @Override
                public void onSuccess(JSONModel jsonModel) {

                }

                @Override
                public void onFail() {
                    if (msglistView!=null){
                        msglistView.onRefreshComplete();
                    }
                    UIHelper.closeProgressDialog();
                    UIHelper.showTip(MornCheckActivity.this, getResources().getString(R.string.service_error));
                }
            });
        } else {
            UIHelper.showTip(this, getResources().getString(R.string.neterror));
            if (msglistView!=null){
                msglistView.onRefreshComplete();
            }
        }

    }

    /**
     * Back closes the screen; footer-more increments pageIndex, disables its button and reloads;
     * refnew reloads through onRefresh.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.footer_more_btn:
                pageIndex++;
                footerMoreBtn.setText("正在加载更多...");
                footerMoreBtn.setEnabled(false);
                getDataList();
                break;
            case R.id.refnew:
                onRefresh();
                break;

            default:
                break;
        }
    }
    List<Map<String, String>> dataList;
    ExpandableListView exList;
    ExpandBaseAdapter adapter;
    EditText tempEdt;
    public boolean isReverse = false;
    List<Map<String, String>> groupData = new ArrayList<Map<String, String>>();
    List<List<Map<String, String>>> childData = new ArrayList<List<Map<String, String>>>();
    public String space = "";
    public JSONObject treeDataJsonObject = null;
    WheelMain wheelMain;
    public String code = "";

    /**
     * Flattens a JSON tree into dataList depth-first: each node adds one map whose name gets the
     * prefix sp, then each child recurses with prefix s, which is space followed by sp repeated
     * padding times. padding grows by one per sibling, so with space "", sp "-" and pad 1 the
     * first child gets prefix "-" and the second "--". dataList must be assigned before this is
     * called. Any exception is logged and ends the current node only.
     */
    public void loadHashMap(JSONObject js, String sp, int pad) {
        try {
            int padding = pad;
            String s = space;
            for (int i = 0; i < padding; i++) {
                s += sp;
            }
            Map<String, String> map = new HashMap<String, String>();
            map.put("count", js.getString("count"));
            map.put("alias", js.getString("alias"));
            map.put("childlength", js.getString("childlength"));
            map.put("name", sp + js.getString("name"));
            map.put("img", js.getString("img"));
            map.put("menuid", js.getString("menuid"));
            dataList.add(map);

            // Reading children as text and parsing it again accepts either a nested array or a
            // string that holds JSON.
            JSONArray subJsons = new JSONArray(js.getString("children"));

            for (int i = 0; i < subJsons.length(); i++) {
                JSONObject subJson = subJsons.getJSONObject(i);
                loadHashMap(subJson, s, padding);
                padding++;
            }
        } catch (Exception e) {
            log(e.toString());
        }

    }

    /**
     * Pattern used by click to read the date already typed in the field.
     */
    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Opens a wheel date picker for the tapped EditText, starting at the field's date, and on
     * confirm writes the picker's time back into that same field.
     */
    public View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                tempEdt = (EditText) v;
                View timepickerview = LayoutInflater.from(MornCheckActivity.this)
                        .inflate(R.layout.timepicker,
                                null);

                ScreenInfo screenInfo = new ScreenInfo(MornCheckActivity.this);
                wheelMain = new WheelMain(timepickerview, false);
                wheelMain.screenheight = screenInfo.getHeight();

                String time = tempEdt.getText().toString();
                Calendar calendar = Calendar.getInstance();

                // If the field text does not match yyyy-MM-dd the trace is printed and the
                // calendar keeps the current date, so the wheel opens on today.
                try {
                    calendar.setTime(dateFormat.parse(time));
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);

                // The month passed here is Calendar's zero-based value.
                wheelMain.initDateTimePicker(year, month, day);
                new AlertDialog.Builder(MornCheckActivity.this,R.style.AlertDialog)
                        .setTitle("选择时间")
                        .setView(timepickerview)
                        .setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        tempEdt.setText(wheelMain.getTime());
                                    }
                                })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {

                            }
                        }).show();

            } catch (Exception e) {
                log(this + "__" + e.toString());
            }
        }

    };

    /**
     * Opens the system date picker on today and, once a date is set, stores it in dateStr and
     * reloads the list for it.
     */
    public void DatePickerClick(){

        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR); //获取当前年份
        int month = c.get(Calendar.MONTH);//获取当前月份
        final int day = c.get(Calendar.DAY_OF_MONTH);//获取当前月份的日期号码
        DatePickerDialog datePickerDialog = new DatePickerDialog(this,R.style.AlertDialog , new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                String day_str;
                // Days below 10 get a leading zero so the date keeps a fixed two-digit day.
                if(day<10){
                    day_str = "0"+day;
                }else{
                    day_str= Integer.toString(day);
                }
                // The picker's month is zero-based, so 1 is added and then padded; month 2 and day
                // 5 give "<year>-03-05".
                if(month+1 < 10){
                    dateStr = year + "-0" + (month + 1) + "-" + day_str;
                }else{
                    dateStr = year + "-" + (month + 1) + "-" + day_str;
                }
                // Reloading at once sends the new dateStr through getDataList.
                onRefresh();
            }
        }, year, month, day);
        datePickerDialog.show();
    }
}
