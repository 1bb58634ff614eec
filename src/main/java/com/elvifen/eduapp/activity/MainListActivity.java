/*
 * Shows a paged, filterable list of documents fetched from the server and opens a tapped item's
 * file, downloading it first when no usable local copy exists. onCreate wires the views in
 * initView, then getMsgList builds request parameters from the intent's "flag", the title and date
 * filters and pageIndex. Its callback maps each JSON row into a Map that the SimpleAdapter binds
 * to row views. Pull-to-refresh, the date picker and the footer button reset or advance pageIndex
 * before calling getMsgList again, and restoreFooter undoes a page advance when a request fails.
 * Item taps either open a cached file through UpdateManager or store name and URL in versionModel
 * and start the download through showDialog.
 */
package com.elvifen.eduapp.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.elvifen.eduapp.BaseActivity;
import com.elvifen.eduapp.R;
import com.elvifen.eduapp.config.Urls;
import com.elvifen.eduapp.models.JSONModel;
import com.elvifen.eduapp.models.VersionModel;
import com.elvifen.eduapp.ui.PullToRefreshListView;
import com.elvifen.eduapp.ui.TimePicker.ScreenInfo;
import com.elvifen.eduapp.ui.TimePicker.WheelMain;
import com.elvifen.eduapp.utils.ApiCallback;
import com.elvifen.eduapp.utils.ApiClient;
import com.elvifen.eduapp.utils.Networkstate;
import com.elvifen.eduapp.utils.StringUtils;
import com.elvifen.eduapp.utils.UIHelper;
import com.elvifen.eduapp.utils.UpdateManager;

import java.io.File;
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

public class MainListActivity extends BaseActivity implements View.OnClickListener,
        PullToRefreshListView.OnRefreshListener, AdapterView.OnItemClickListener {
    public LayoutInflater inflater;
    public SimpleAdapter msgAdapter;
    public PullToRefreshListView msglistView; // 列表
    /**
     * Backing list of msgAdapter; it is cleared and filled in place followed by
     * notifyDataSetChanged, so assigning a new list here would detach it from the adapter.
     */
    public List<Map<String, String>> msgList = new ArrayList<Map<String, String>>();
    public SharedPreferences shared;
    String now;
    /**
     * Read once in initView; while false, getMsgList sends no request and only shows a tip.
     */
    public boolean needUpdate = false;// 网络是否正常

    private EditText title_edt;
    private EditText time_edt;
    /**
     * One-based page number sent as "currentpage"; a response for page 1 replaces the rows, later
     * pages are appended.
     */
    private int pageIndex = 1;
    /**
     * Page size kept as a string because it is sent as a request parameter; it is parsed back to
     * an int for the more-pages check.
     */
    private String numperpage = "10";
    /**
     * Set by pull-to-refresh and consumed by the next non-empty successful response, which clears
     * the rows before adding and resets it to false.
     */
    private boolean refresh = false;
    /**
     * Values "1" to "4" choose both the service name and how JSON rows are mapped; any other value
     * sends no "service" parameter and builds no rows.
     */
    public String flag = ""; // 决定请求哪个列表服务

    private View footerView; // 列表底部View
    private Button footerMoreBtn; // 加载更多按钮

    public VersionModel versionModel;
    /**
     * Dialog ids passed to showDialog and dispatched in onCreateDialog and onPrepareDialog.
     */
    private final static int DIALOG_NETWORK_TIP = 4;
    public final static int DIALOG_UPDATE_DIALOG = 1; // 开始下载文件
    public final static int DIALOG_FORCE_UPDATE_DALOG = 2;
    public final static int DIALOG_UPDATE_PROCESS_DALOG = 3; // 下载进度对话框
    private UpdateManager updateManager = null;
    private ProgressDialog progressDialog;

    /** 创建 */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_list);
        // initView must run first: getMsgList reads needUpdate, flag and both filter fields that
        // it sets up.
        initView();
        getMsgList();
    }

    /** 初始化界面 */
    public void initView() {
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        needUpdate = Networkstate.isNetworkAvailable(this);
        shared = getSharedPreferences("ELVIFEN_NEWAPP_SP", MODE_PRIVATE);

        Button back_btn = ((Button) findViewById(R.id.back_btn));
        back_btn.setOnClickListener(this);

        Button add_btn = ((Button) findViewById(R.id.add_btn));
        add_btn.setOnClickListener(this);
        // 在线列表
        msglistView = (PullToRefreshListView) this.findViewById(R.id.gwlist_view);
        msglistView.setOnRefreshListener(this);
        msglistView.setOnItemClickListener(this);
        title_edt = (EditText) findViewById(R.id.title_edt);
        time_edt = (EditText) findViewById(R.id.time_edt);
        time_edt.setOnClickListener(click);
        ((TextView) findViewById(R.id.title)).setText(getIntent().getStringExtra("typename"));
        flag = getIntent().getStringExtra("flag");
        Calendar cl = Calendar.getInstance();
        now = cl.get(Calendar.YEAR) + "-" + (cl.get(Calendar.MONTH) + 1) + "-"
                + cl.get(Calendar.DAY_OF_MONTH);
        // The date field starts empty, so the first request carries no "searchtime" filter.
        time_edt.setText("");
        versionModel = new VersionModel();
        updateManager = UpdateManager.getInstance(this);
        footerView = inflater.inflate(R.layout.footer_view, null);

        footerMoreBtn = (Button) footerView.findViewById(R.id.footer_more_btn);
        footerMoreBtn.setOnClickListener(this);
        // 在线列表
        msglistView = (PullToRefreshListView) this.findViewById(R.id.gwlist_view);
        msglistView.setOnRefreshListener(this);
        // The footer with the load-more button is attached once and hidden; the response handler
        // shows it only while more pages remain.
        msglistView.addFooterView(footerView);
        msglistView.setOnItemClickListener(this);
        msglistView.hideFooterView();
        // Keys map to view ids by position, "lid" to R.id.lid and so on; a row without a key, such
        // as flag "3" rows lacking "dept", shows empty text in that view because SimpleAdapter
        // binds a missing value as "".
        msgAdapter = new SimpleAdapter(this, msgList, R.layout.main_list_item, new String[] { "lid",
                "title", "name", "dept", "time", "url" }, new int[] { R.id.lid, R.id.title,
                R.id.name, R.id.dept, R.id.time, R.id.url });
        msglistView.setAdapter(msgAdapter);
    }

    @Override
    public void onRefresh() {
        // Restarts from the first page and marks the load as a refresh so the response replaces
        // the rows.
        pageIndex = 1;
        refresh = true;
        getMsgList();
    }

    /**
     * Empties both filter fields without reloading; the next request is sent without "title" and
     * "searchtime".
     */
    public void clear(View v) {
        time_edt.setText("");
        title_edt.setText("");
    }

    /**
     * Shared formatter for the picker's fields, matching the yyyy-MM-dd text the filter field
     * holds.
     */
    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd"); // 获取时间
    /**
     * Remembers the clicked field so the dialog's positive button writes the chosen date back into
     * it.
     */
    EditText tempEdt; // 点击的输入框

    WheelMain wheelMain; // 时间类

    /**
     * 选择时间公共类 OnClickListener
     */
    // 日期控件
    public View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The cast means this listener may only be attached to EditText views, as time_edt is
            // in initView.
            try {
                // 获取点击的输入框
                tempEdt = (EditText) v;
                LayoutInflater inflater = LayoutInflater.from(MainListActivity.this);
                final View timepickerview = inflater.inflate(R.layout.timepicker, null);
                ScreenInfo screenInfo = new ScreenInfo(MainListActivity.this);
                wheelMain = new WheelMain(timepickerview, false);
                wheelMain.screenheight = screenInfo.getHeight();
                String time = tempEdt.getText().toString();
                Calendar calendar = Calendar.getInstance();
                // 获取当天
                try {
                    calendar.setTime(dateFormat.parse(time));
                } catch (ParseException e) {
                    e.printStackTrace();
                    log("ParseException");
                }
                // 获取年月日
                int year = calendar.get(Calendar.YEAR);
                // Calendar months are zero-based and are passed to initDateTimePicker unchanged.
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DATE);
                wheelMain.initDateTimePicker(year, month, day);

                new AlertDialog.Builder(MainListActivity.this).setTitle("选择时间").setView(timepickerview)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Picking a date filters immediately from page 1; the old rows are
                                // cleared when that page's response arrives.
                                tempEdt.setText(wheelMain.getTime());
                                pageIndex = 1;
                                getMsgList();
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();

            } catch (Exception e) {
                // Any failure while building the picker is only logged and no dialog appears.
                log(this + "__" + e.toString());
            }
        }
    };

    /** 获取列表 */
    public void getMsgList() {
        // The pull header is collapsed before the request is sent, whatever the outcome.
        if (msglistView != null) {
            // 收起下拉刷新控件
            msglistView.onRefreshComplete();
        }
        if (needUpdate) {
            UIHelper.showProgressDialog(this);
            Map<String, String> params = new HashMap<String, String>();
            // The flag picks which list service is called; the same row layout is reused for all
            // of them.
            if ("1".equals(flag)) {
                params.put("service", "jwfwBP.getFwlistForMobile");

            } else if ("2".equals(flag)) {
                params.put("service", "jwswBP.getSwlistForMobile");

            } else if ("3".equals(flag)) {
                params.put("service", "jwkwBP.getKwlistForMobile");

            } else if ("4".equals(flag)) {
                params.put("service", "jwsbxxBP.getXxlistForMobile");

            }
            // Only non-empty filters are sent, so an empty title or date means no filtering on
            // that field.
            if (!"".equals(title_edt.getText().toString())) {
                params.put("title", title_edt.getText().toString());
            }
            if (!"".equals(time_edt.getText().toString())) {
                params.put("searchtime", time_edt.getText().toString());
            }
            params.put("numperpage", numperpage);
            params.put("currentpage", String.valueOf(pageIndex));
            log("params==" + params);
            // Results arrive through onSuccessToJson; the JSONModel callback is left empty here.
            ApiClient.getGeneralJson(this, params, new ApiCallback() {
                @Override
                public void onSuccess(JSONModel jsonModel) {

                }

                @Override
                public void onSuccessToJson(JSONObject jsonobject) {
                    try {
                        logg(jsonobject.toString());

                        // A "statusCode" of "0" takes the success path; any other value restores
                        // the footer and shows the search error tip.
                        if ("0".equals(jsonobject.getString("statusCode"))) {
                            // Rows of this page are collected apart and appended only after all
                            // are mapped, so a JSONException mid-page adds none of them.
                            List<Map<String, String>> listClasses = new ArrayList<Map<String, String>>();
                            if (pageIndex == 1) {// 添加
                                msgList.clear();

                            }
                            // Every flag reads its rows from message.fwlist.
                            JSONArray newsReplyJson = jsonobject.getJSONObject("message")
                                    .getJSONArray("fwlist");
                            // An empty page leaves the list as cleared above: empty on page 1,
                            // the rows already shown on a later page. The return still runs the
                            // finally block, so the progress dialog is closed.
                            if (newsReplyJson.length() == 0) {
                                UIHelper.showTip(MainListActivity.this, getResources().getString(R.string.searcherror));
                                msglistView.hideFooterView();
                                msgAdapter.notifyDataSetChanged();
                                return;
                            }
                            // Each branch maps different JSON fields onto the same six adapter
                            // keys; getString throws JSONException for an absent field, which
                            // drops the whole page into the data error path.
                            if ("1".equals(flag)) {
                                for (int i = 0; i < newsReplyJson.length(); i++) {
                                    JSONObject news = newsReplyJson.getJSONObject(i);
                                    Map<String, String> listClass = new HashMap<String, String>();
                                    listClass.put("lid", news.getString("sn"));
                                    listClass.put("title", news.getString("title"));
                                    listClass.put("name",
                                            "发布人：" + news.getString("sendername"));
                                    listClass.put("dept", news.getString("createdepname"));
                                    listClass.put(
                                            "time",
                                            StringUtils.getDateNoSec(news
                                                    .getString("createtime")));
                                    listClass.put("url", news.getString("docpath"));
                                    listClasses.add(listClass);
                                }
                            } else if ("2".equals(flag)) {
                                for (int i = 0; i < newsReplyJson.length(); i++) {
                                    JSONObject news = newsReplyJson.getJSONObject(i);
                                    Map<String, String> listClass = new HashMap<String, String>();
                                    listClass.put("lid", news.getString("swwh"));
                                    listClass.put("title", news.getString("title"));
                                    listClass.put(
                                            "time",
                                            StringUtils.getDateNoSec(news
                                                    .getString("createtime")));
                                    listClass.put("dept", news.getString("lwdw"));
                                    // The "name" slot shows "mj" and "jjcd" together inside one
                                    // pair of brackets.
                                    listClass.put(
                                            "name",
                                            "【" + news.getString("mj") + "   "
                                                    + news.getString("jjcd") + "】");
                                    listClass.put("url", news.getString("docpath"));
                                    listClasses.add(listClass);
                                }
                            } else if ("3".equals(flag)) {
                                for (int i = 0; i < newsReplyJson.length(); i++) {
                                    JSONObject news = newsReplyJson.getJSONObject(i);
                                    Map<String, String> listClass = new HashMap<String, String>();
                                    listClass.put("lid", "[" + news.getString("kwtype") + "]");
                                    listClass.put("title", news.getString("title"));
                                    listClass.put(
                                            "time",
                                            StringUtils.getDateNoSec(news
                                                    .getString("createtime")));
                                    // The "name" slot combines "years" and "issues" into one
                                    // bracketed label.
                                    listClass.put("name", "[" + news.getString("years")
                                            + "年  第" + news.getString("issues") + "期]");
                                    listClass.put("url", news.getString("docpath"));
                                    listClasses.add(listClass);
                                }
                            } else if ("4".equals(flag)) {
                                for (int i = 0; i < newsReplyJson.length(); i++) {
                                    JSONObject news = newsReplyJson.getJSONObject(i);
                                    Map<String, String> listClass = new HashMap<String, String>();
                                    // Only "1" and "0" produce a label; any other "xxtype" leaves
                                    // "lid" unset, so that row shows empty text there.
                                    if ("1".equals(news.getString("xxtype"))) {
                                        listClass.put("lid", "[专报]");
                                    } else if ("0".equals(news.getString("xxtype"))) {
                                        listClass.put("lid", "[共享]");
                                    }

                                    listClass.put("title", news.getString("title"));
                                    listClass.put("dept", news.getString("createname"));
                                    listClass.put(
                                            "time",
                                            StringUtils.getDateNoSec(news
                                                    .getString("createtime")));
                                    listClass.put("url", news.getString("docpath"));
                                    listClasses.add(listClass);
                                }
                            }
                            // The array is known to be non-empty here, so this is false only when
                            // flag is not "1" to "4".
                            if (listClasses.size() > 0) {
                                int totle = Integer.valueOf(jsonobject.getJSONObject("message")
                                        .getString("lngcount"));

                                // Example: with 10 per page and 25 records, page 2 gives 20 < 25
                                // and the footer is shown; page 3 gives 30 >= 25 and it is hidden.
                                if (StringUtils.StrToInt(numperpage) * pageIndex < totle) {
                                    footerMoreBtn.setEnabled(true);
                                    footerMoreBtn.setText("点击加载更多");
                                    msglistView.showFooterView();
                                } else {
                                    msglistView.hideFooterView();
                                }
                                // The refresh mark is consumed once, clearing the rows right
                                // before the new page is added.
                                if (refresh) {
                                    refresh = false;
                                    msgList.clear();
                                }
                                if (listClasses.size() > 0) {
                                    msgList.addAll(listClasses);
                                    msgAdapter.notifyDataSetChanged();
                                }
                            } else {
                                msgAdapter.notifyDataSetChanged();
                            }

                        } else {
                            restoreFooter();
                            UIHelper.showTip(MainListActivity.this, getResources()
                                    .getString(R.string.searcherror));
                        }
                    } catch (JSONException e) {
                        Log.d("jw", "====JSONException===" + e.toString());
                        restoreFooter();
                        UIHelper.showTip(MainListActivity.this,
                                getResources().getString(R.string.data_error));
                    } finally {
                        // Runs on every path of onSuccessToJson, including the early return for an
                        // empty page.
                        UIHelper.closeProgressDialog();
                    }

                }

                @Override
                public void onFail() {
                    // A failed request closes the progress dialog itself, since the finally block
                    // above only covers onSuccessToJson.
                    UIHelper.closeProgressDialog();
                    restoreFooter();
                    UIHelper.showTip(MainListActivity.this,
                            getResources().getString(R.string.service_error));
                }
            });
        } else {
            // No request and no progress dialog are started without a network.
            UIHelper.showTip(this, getResources().getString(R.string.neterror));
        }
    }

    /**
     * Undoes the page advance made by the footer button and re-enables it, e.g. a failed load of
     * page 3 sets pageIndex back to 2; on page 1 nothing changes.
     */
    private void restoreFooter() {
        if (pageIndex > 1) {
            pageIndex--;
            footerMoreBtn.setEnabled(true);
            footerMoreBtn.setText("点击加载更多");
        }
    }

    public void logg(String msg) {
        Log.d("jw", msg);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.back_btn:
            finish();
            break;
        case R.id.footer_more_btn:
            // The button is disabled while loading so repeated taps cannot skip pages;
            // restoreFooter or the success path re-enables it.
            pageIndex++;
            footerMoreBtn.setText("正在加载更多...");
            footerMoreBtn.setEnabled(false);
            getMsgList();
            break;
        case R.id.add_btn:
            // Clears the shown rows and reloads with the current filters from the first page.
            msgList.clear();
            pageIndex = 1;
            getMsgList();
            break;
        default:
            break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Adapter positions run one ahead of msgList indexes, so position 1 is msgList element 0.
        String url = msgList.get(position - 1).get("url").toString();
        // The local file name is the last path segment, e.g. "a/b/doc.pdf" gives "doc.pdf".
        String[] temp = url.split("/");
        String name = temp[temp.length - 1];

        File file = updateManager.getFileIsexist(name);
        log(Urls.getHospitalurl(this) + url);
        // A local file under 100 bytes counts as missing and is downloaded again.
        if (file != null && file.length() >= 100) {
            updateManager.openFile(file);
        } else { // 下载
            versionModel.setStrfilename(name);
            // The download URL is the base from Urls.getHospitalurl followed by the row's relative
            // path.
            versionModel.setStrfilepath(Urls.getHospitalurl(this) + url);
            showDialog(DIALOG_UPDATE_DIALOG);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        // This id starts the download using versionModel, so onItemClick must fill it first; the
        // branch returns null, so the Activity keeps no dialog for this id and each showDialog
        // call reaches this branch again.
        if (id == DIALOG_UPDATE_DIALOG) {
            updateManager.startDownfileProcess(versionModel.getStrfilepath(),
                    versionModel.getStrfilename(), new UpdateManager.UpdateProcessCallback() {
                        @Override
                        public void onStartProcess() {
                            // The progress dialog is built on its first show and reused
                            // afterwards, so progressDialog points at the shown instance.
                            showDialog(DIALOG_UPDATE_PROCESS_DALOG);
                        }

                        @Override
                        public void onDownloadFail() {
                            // Dismissing only when showing avoids dismissing a dialog id that was
                            // never shown.
                            if (progressDialog != null && progressDialog.isShowing()) {
                                dismissDialog(DIALOG_UPDATE_PROCESS_DALOG);
                            }
                            UIHelper.showTip(MainListActivity.this,"下载失败!");

                        }

                        @Override
                        public void onDownloadComplete(File document) {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                dismissDialog(DIALOG_UPDATE_PROCESS_DALOG);
                            }
                            // The downloaded list document is opened once the download completes.
                            updateManager.openFile(document);
                        }

                        @Override
                        public void onDownLoadProcessChange(int value) {
                            // Progress values go straight to the bar, whose maximum is set to 100
                            // below.
                            updateProcess(value);
                        }
                    });
        } else if (id == DIALOG_UPDATE_PROCESS_DALOG) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setTitle("下载中");
            progressDialog.setMax(100);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // Not cancellable, so the dialog stays until the download completes or fails.
            progressDialog.setCancelable(false);
            dialog = progressDialog;
        } else if (id == DIALOG_NETWORK_TIP) {
            // Its only button finishes the activity, and it cannot be dismissed otherwise.
            dialog = new AlertDialog.Builder(this)
                    .setTitle("提示")
                    .setMessage(getString(R.string.app_name) + "需要你开启网络,请开启网络后重试!")
                    .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).create();
            dialog.setCancelable(false);
        }
        return dialog;
    }

    /**
     * Progress reported before the dialog is showing is dropped.
     */
    private void updateProcess(int percent) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setProgress(percent);
        }
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        if (id == DIALOG_UPDATE_DIALOG) {
            AlertDialog ad = (AlertDialog) dialog;
            ad.setMessage("");
        }
    }

}
