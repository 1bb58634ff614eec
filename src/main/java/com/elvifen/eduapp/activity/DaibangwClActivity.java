/*
 * Shows one pending workflow item and lets the user record opinions and send it on to the next
 * step. The item can be an incoming or outgoing document, a leave or trip request, a website or
 * campus notice, or a purchase request. onCreate reads the item ids from the Intent, wires a
 * QjccAddActivity helper that owns the next-step picker, and calls loadgwxx. The loadgwxx callback
 * builds every dynamic view from the service response and keeps what later calls need: rwandyj,
 * the parallel lists lnglcrwczid, intyjbh and chryjmc, and the option values in yjxxc. The action
 * buttons it creates call qdlzSave, tyfbSave or cxfbSave; each posts to the workflow service and,
 * on success, broadcasts completion through clSuccess and closes the screen. Two tab buttons and
 * horizontal flings switch between the basic-info pane and the process-history pane.
 */
package com.elvifen.eduapp.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.elvifen.eduapp.BaseActivity;
import com.elvifen.eduapp.R;
import com.elvifen.eduapp.config.Urls;
import com.elvifen.eduapp.models.JSONModel;
import com.elvifen.eduapp.models.VersionModel;
import com.elvifen.eduapp.utils.ApiCallback;
import com.elvifen.eduapp.utils.ApiClient;
import com.elvifen.eduapp.utils.DateUtils;
import com.elvifen.eduapp.utils.Logger;
import com.elvifen.eduapp.utils.Networkstate;
import com.elvifen.eduapp.utils.StringUtils;
import com.elvifen.eduapp.utils.SystemUtils;
import com.elvifen.eduapp.utils.UIHelper;
import com.elvifen.eduapp.utils.UpdateManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity whose layout is daibangongwen_cl. It is its own click listener for the back button and
 * the two tab buttons, while every view built from the response gets its own anonymous listener.
 */
@SuppressLint("NewApi")
public class DaibangwClActivity extends BaseActivity implements OnClickListener {
    private View backBtn;
    private Button jbxxBtn, blgcBtn;
    private ScrollView svjbxx, svblgc;
    private SharedPreferences sharedPreferences;
    private TextView tvclq, titleTV, gwnzsj, zsdw, csdw, gwclyjt, tvgwbt;
    private LinearLayout layfj, layclyj, gwlzbtn, qjLayout,
            laygwspyj, gwblgclist, gwclyjk, hidgwclyj;
    /**
     * Layout params used as scratch while building views. loadgwxx replaces this object many
     * times, so its value at any moment depends on the last block that assigned it. Each view
     * keeps the instance it was given, so changing fields on a shared instance also changes every
     * earlier view that holds it.
     */
    private LayoutParams fjbtnparams;
    /**
     * Workflow type code from the Intent extra lclxbm. loadgwxx branches on it: 001 and 002 show
     * the document panel, while 005 to 009 show the generic field list. The opinion history filter
     * also depends on it.
     */
    private String lclxbm;
    private GestureDetector gestureDetector;
    public static final String TAG = "jw";

    private LinearLayout gwLayout;
    /**
     * Decides whether attachment links go through action/viewFileAction. It starts as "false" and
     * is replaced by the response field of the same name before any link is built.
     */
    private String file_ws_isopen = "false";
    /**
     * Selected option value for each opinion row, indexed by that row's yjIndex. It is allocated
     * only after all rows are built. qdlzSave sends slot k as stryjsflj_yjlr_k.
     */
    private String[] yjxxc;
    /**
     * Number of opinion rows built so far. Each row's view ids are this count plus a fixed offset,
     * which is how qdlzSave finds a row's EditText again by id k + 5800.
     */
    private int yjcount = 0;
    /**
     * These three lists grow together, one entry per opinion task (intlcczh "2") in response
     * order. Index k in each list therefore refers to the same task, the same EditText and the
     * same yjxxc slot.
     */
    private ArrayList lnglcrwczid = new ArrayList();
    private ArrayList intyjbh = new ArrayList();
    private ArrayList chryjmc = new ArrayList();
    private String chrxbrwdhdg_fq = "";
    private ArrayList rwlzgx = new ArrayList();
    private String gwlzid;
    private String ywczpkids;
    String lnglcrwczids;
    /**
     * Input box of the most recent tyfbSave or cxfbSave dialog. Each call replaces it.
     */
    private EditText editt;
    String value = "";
    JSONObject gwxxjsonobject = null;
    TextView tempView = null;
    /**
     * Task list from the last response. qdlzSave walks it in the same order the opinion rows were
     * laid out.
     */
    private JSONArray rwandyj;
    /**
     * Helper that owns the next-step selection views, a broadcast receiver and getNextStup. Its
     * receiver is registered in onCreate and unregistered in onDestroy.
     */
    public QjccAddActivity nextStupDeal = null;//办结和电子签章等
    /**
     * Direction codes for doResult: RIGHT (0) shows the process pane and LEFT (1) shows the
     * basic-info pane.
     */
    final int RIGHT = 0;
    final int LEFT = 1;

    public String[] choosePerson;
    public int[] groupIDArray;
    public String[] isMustChoose;
    public String flag = "";
    public String outerChooseModel = "";
    public int innerChooseModel = 1;
    public String personCount = "1";
    public String isMustChoosedPerson = "1";
    public String isMustChoosedAssignPerson = "1";
    public int currentGroup = 0;
    public ArrayList<String> choosedItems = new ArrayList<>();

    /**
     * The Intent must carry extras with gwlzid, ywczpkids and lclxbm; a null getExtras() would
     * throw on the first read. The two ids are copied into the helper before its receiver is
     * registered. The steps end with loadgwxx so every view its callback fills has already been
     * looked up.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.daibangongwen_cl);
        gwlzid = getIntent().getExtras().getString("gwlzid");
        ywczpkids = getIntent().getExtras().getString("ywczpkids");
        lclxbm = getIntent().getExtras().getString("lclxbm");
        nextStupDeal = new QjccAddActivity();
        nextStupDeal.ywczpkids = ywczpkids;
        nextStupDeal.gwlzid = gwlzid;
        // Registered here and unregistered in onDestroy, so the two calls stay paired;
        // unregistering a receiver that was never registered throws IllegalArgumentException.
        this.registerReceiver(nextStupDeal.broadcastReceiver, nextStupDeal.intentFilter);

        // Private preferences read throughout this class: UNITNAME for the header, UNITURL as the
        // attachment base, and UNITID and NAME for saved opinions.
        sharedPreferences = getSharedPreferences("ELVIFEN_NEWAPP_SP", MODE_PRIVATE);
        nextStupDeal.bldx = getString(R.string.bldx);
        nextStupDeal.next_ll = findViewById(R.id.next_ll);
        nextStupDeal.next_parent = findViewById(R.id.next_parent);
        tvclq = findViewById(R.id.gongwenclq);
        titleTV = findViewById(R.id.qjtitle);
        tvgwbt = findViewById(R.id.gwbt);
        gwnzsj = findViewById(R.id.gwnzsj);
        zsdw = findViewById(R.id.zsdw);
        csdw = findViewById(R.id.csdw);
        layfj = findViewById(R.id.gwfjbtm);
        layclyj = findViewById(R.id.gwclyj);
        hidgwclyj = findViewById(R.id.hidclyj);
        laygwspyj = findViewById(R.id.gwspyj);
        gwlzbtn = findViewById(R.id.gwlzbtn);
        gwblgclist = findViewById(R.id.gwblgclist);
        gwclyjk = findViewById(R.id.gwclyjk);
        gwclyjt = findViewById(R.id.gwclyjt);
        svjbxx = findViewById(R.id.svjbxx);
        svblgc = findViewById(R.id.svblgc);
        // Full width, content height, with a one-pixel left margin. Document attachment buttons
        // use it until the opinion loop in loadgwxx starts replacing it.
        fjbtnparams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        fjbtnparams.leftMargin = 1;

        versionModel = new VersionModel();//升级用到的
        updateManager = UpdateManager.getInstance(this);//升级用到的

        // Header text is the unit name plus a suffix chosen by type. Type 001 gives "<unit>收文处理笺",
        // 002 gives "<unit>发文处理笺", and any other code gives "<unit>处理笺". A missing UNITNAME leaves
        // only the suffix.
        if ("001".equals(lclxbm)) {
            tvclq.setText(sharedPreferences.getString("UNITNAME", "") + "收文处理笺");
        } else if ("002".equals(lclxbm)) {
            tvclq.setText(sharedPreferences.getString("UNITNAME", "") + "发文处理笺");
        } else {
            tvclq.setText(sharedPreferences.getString("UNITNAME", "") + "处理笺");
        }
        Log.d("jw", "====gwlzid=" + gwlzid + "====ywczpkids==" + ywczpkids);

        backBtn = findViewById(R.id.gongwencl_back_btn);
        backBtn.setOnClickListener(this);

        jbxxBtn = findViewById(R.id.jbxx_btn);
        jbxxBtn.setOnClickListener(this);
        blgcBtn = findViewById(R.id.blgc_btn);
        blgcBtn.setOnClickListener(this);

        // Fed from dispatchTouchEvent, so a fling anywhere on the screen is seen.
        gestureDetector = new GestureDetector(this, onGestureListener);

        gwLayout = findViewById(R.id.gw_layout);
        qjLayout = findViewById(R.id.qj_layout);
        // Runs last, so every field the response callback uses is already set.
        loadgwxx();
    }
    /**
     * Appends one "title：value" row to qjLayout for the response field colum; for example ("天数",
     * "fltts") with fltts "3" adds "天数：3". Null or empty values (StringUtils.isNull) add nothing.
     * Every exception is caught and logged, so a missing key also adds nothing. It must run after
     * gwxxjsonobject is set, and it reuses the value and tempView fields as scratch.
     */
    @SuppressLint("NewApi")
    public void createTextView(String title, String colum) {

        try {
            value = gwxxjsonobject.getString(colum);
            if (!StringUtils.isNull(value)) {
                tempView = new TextView(this);
                tempView.setTextSize(15);
                // 颜色：红，绿，蓝。并且alpha不透明度
                tempView.setTextColor(0xff000000);
                // 文字高度
                tempView.setPadding(15, 7, 0, 0);
                tempView.setText(title + "：" + value);
                qjLayout.addView(tempView);
            }
        } catch (Exception e) {
            Logger.d(e);

        }

    }


    /**
     * Requests the item detail from WorkFlowMobileBP.getYwjbxxForPhone, passing both ids and the
     * type code, then builds the whole screen in the callback. Without a network only a tip is
     * shown. Inside the callback, a JSONException stops building at that point, leaves the views
     * added so far and shows data_error. A statusCode other than "0" builds nothing, and the
     * finally block closes the progress dialog either way.
     */
    public void loadgwxx() {

        if (Networkstate.isNetworkAvailable(this)) {
            UIHelper.showProgressDialog(DaibangwClActivity.this);
            Map<String, String> params = new HashMap<String, String>();
            params.put("service", "WorkFlowMobileBP.getYwjbxxForPhone");
            params.put("lnglcbzids", ywczpkids);
            params.put("lngywlzjbxxid", gwlzid);
            params.put("strlclxbm", lclxbm);
            ApiClient.getGeneralJson(DaibangwClActivity.this, params, new ApiCallback() {
                @Override
                public void onSuccessToJson(JSONObject jsonobject) {
                    try {
                        log(jsonobject.toString());
                        Urls urls = new Urls();
                        String statusCode = jsonobject.getString("statusCode");
                        if ("0".equals(statusCode)) {
                            // message holds the whole detail object. It is also kept in the field
                            // so that createTextView and the next-step helper can read it.
                            gwxxjsonobject = jsonobject.getJSONObject("message");


                            // Document types show the document panel and hide the generic field
                            // list.
                            if ("001".equals(lclxbm) || "002".equals(lclxbm)) {
                                gwLayout.setVisibility(View.VISIBLE);
                                qjLayout.setVisibility(View.GONE);
                                String strmjmc = StringUtils.getString(gwxxjsonobject, "strmjmc");
                                String strhjcdmc = StringUtils.getString(gwxxjsonobject, "strmjmc");
                                String strzyxmc = StringUtils.getString(gwxxjsonobject, "strzyxmc");
                                String strgwbt = StringUtils.getString(gwxxjsonobject, "strgwbt");
                                String strywlsh = StringUtils.getString(gwxxjsonobject, "strywlsh");
                                String strgwz = StringUtils.getString(gwxxjsonobject, "strgwz");
                                String dtmblsx = StringUtils.getString(gwxxjsonobject, "dtmblsx");
                                String gkxs = "";
                                String gwbt = "";
                                String strmjhj = "";
                                String laiwenUnit = "";
                                String laiwenZH = "";
                                String laiwenTime = "";

                                // Incoming document. The reference is built as
                                // strgwz〔intgwnh〕intgwqh; for example strgwz "ABC", intgwnh "12"
                                // and intgwqh "3" give "来文字号：ABC〔12〕3". The main-recipient and
                                // copy-recipient rows are hidden.
                                if (lclxbm.equals("001")) {

                                    TextView swtype = findViewById(R.id.swtype);
                                    swtype.setVisibility(View.VISIBLE);
                                    swtype.setText("收文分类：" + StringUtils.getString(gwxxjsonobject, "strswflmc"));
                                    titleTV.setText("收文");
                                    laiwenUnit = "来文单位：" + gwxxjsonobject.getString("strlwdwmc");
                                    laiwenZH = "来文字号：" + strgwz + "〔" + (gwxxjsonobject.getString("intgwnh")) + "〕" + (gwxxjsonobject.getString("intgwqh"));
                                    zsdw.setVisibility(View.GONE);
                                    csdw.setVisibility(View.GONE);
                                    // Both dates go through DateUtils.getDate with pattern
                                    // yyyy-MM-dd. A missing dtmlwsj key throws and ends the build.
                                    laiwenTime = "来文日期：" + DateUtils.getDate(gwxxjsonobject.getString("dtmlwsj"), "yyyy-MM-dd") + "           办理时限：" + DateUtils.getDate(dtmblsx, "yyyy-MM-dd");

                                } else if (lclxbm.equals("002")) {
                                    // Outgoing document. The arrival-time row is hidden and
                                    // laiwenTime stays empty. The bracketed part of the reference
                                    // is added only when intgwnh is non-empty, so strgwz "ABC"
                                    // with an empty intgwnh gives "公文字号：ABC".
                                    TextView laiwen_time = findViewById(R.id.laiwen_time);
                                    laiwen_time.setVisibility(View.GONE);
                                    zsdw.setVisibility(View.VISIBLE);
                                    csdw.setVisibility(View.VISIBLE);
                                    zsdw.setText("主    送：" + gwxxjsonobject.getString("strzsdw"));
                                    csdw.setText("抄    送：" + gwxxjsonobject.getString("strcsdw"));
                                    titleTV.setText("发文");
                                    laiwenUnit = "拟稿部门：" + gwxxjsonobject.getString("strdjrcsmc") + "(" + gwxxjsonobject.getString("strdjrxm") + ")";
                                    laiwenZH = "公文字号：" + strgwz;
                                    if (!"".equals(gwxxjsonobject.getString("intgwnh"))) {
                                        laiwenZH += "〔" + gwxxjsonobject.getString("intgwnh") + "〕" + gwxxjsonobject.getString("intgwqh");
                                    }
                                }

                                ((TextView) findViewById(R.id.laiwen_unit)).setText(laiwenUnit);
                                ((TextView) findViewById(R.id.laiwen_zh)).setText(laiwenZH);
                                ((TextView) findViewById(R.id.laiwen_time)).setText(laiwenTime);

                                // Each part is appended only when it is non-empty, and the later
                                // parts come after a six-space gap. With all three empty the row
                                // text is empty.
                                if (!"".equals(strmjmc)) {
                                    strmjhj += ("公文密级：" + strmjmc);
                                }
                                if (!"".equals(strhjcdmc)) {
                                    strmjhj += ("      缓急程度：" + strhjcdmc);
                                }
                                if (!"".equals(strzyxmc)) {
                                    strmjhj += ("      重要性：" + strzyxmc);
                                }

                                ((TextView) findViewById(R.id.laiwen_mj)).setText(strmjhj);
                                // Builds the HTML for the title. With strgwbt "X" and gwbt still
                                // empty the result is "<font color=\"black\">X<font
                                // color=\"red\">", which Html.fromHtml renders as X in black.
                                gkxs = "<font color=\"black\">" + strgwbt;
                                if (!"".equals(gwbt)) {
                                    gwbt = "<font color=\"red\">[" + gwbt + "]</font>";
                                }
                                gwbt += gkxs + "<font color=\"red\">";
                                Log.d("jw", "======gwbt==" + gwbt);
                                tvgwbt.setText(Html.fromHtml(gwbt));

                                // Type 001 shows the summary txtnrty and hides the row when the
                                // summary is empty. Type 002 shows the drafting time dtmdjsj
                                // exactly as received.
                                String nzsj = "";
                                if (lclxbm.equals("001")) {
                                    nzsj = gwxxjsonobject.getString("txtnrty");
                                    if (StringUtils.isNull(nzsj)) {
                                        gwnzsj.setVisibility(View.GONE);
                                    } else {
                                        nzsj = "内容摘要：" + nzsj;
                                    }
                                } else if (lclxbm.equals("002")) {
                                    nzsj = "拟制时间：" + gwxxjsonobject.getString("dtmdjsj");
                                }
                                gwnzsj.setText(nzsj);
                            } else if ("007".equals(lclxbm) || "008".equals(lclxbm)) {
                                gwLayout.setVisibility(View.GONE);
                                qjLayout.setVisibility(View.VISIBLE);
                                log("请假详情=" + gwxxjsonobject);

                                // Only 007 or 008 reach this point, and "007".endsWith(lclxbm) is
                                // true only for 007. So 007 gets the leave title and 008 gets the
                                // trip title.
                                if ("007".endsWith(lclxbm)) {
                                    titleTV.setText("请假");
                                } else {
                                    titleTV.setText("出差");
                                }


                                // createTextView skips empty or missing fields, so one list serves
                                // both forms. Only the fields the response fills appear, in this
                                // order.
                                if ("007".equals(lclxbm) || "008".equals(lclxbm)) {
                                    createTextView("类型", "strlxmc");
                                    createTextView("科目", "subject_name");
                                    createTextView("部门", "dept_name");
                                    createTextView("年级", "grade_name");
                                    createTextView("开始时间", "dtmkssj");
                                    createTextView("结束时间", "dtmsjjssj");
                                    createTextView("项目名称", "strs1");
                                    createTextView("天数", "fltts");
                                    createTextView("同出差人", "strtccr");
                                    createTextView("出差地点", "strdd");
                                    createTextView("主办单位", "strs2");
                                    createTextView("出差级别", "strs4");
                                    createTextView("培训类型/参与身份", "strs3");
                                    createTextView("出差经费", "strs6");
                                    createTextView("出差方式", "strs5");
                                    createTextView("出差成果", "strs7");
                                    createTextView("原因", "strbz");
                                }

                            } else if ("005".equals(lclxbm) || "006".equals(lclxbm)) {

                                // Website (005) and campus-notice (006) items show only the serial
                                // number and the subject.
                                gwLayout.setVisibility(View.GONE);
                                qjLayout.setVisibility(View.VISIBLE);
                                if ("005".endsWith(lclxbm)) {
                                    titleTV.setText("网站");
                                } else if ("006".endsWith(lclxbm)) {
                                    titleTV.setText("校内信息");
                                }

                                createTextView("流水号", "strywlsh");
                                createTextView("标题", "strywzt");
                            } else if ("009".equals(lclxbm)) {

                                ((TextView) findViewById(R.id.gwfj)).setVisibility(View.GONE);

                                // Purchase request (009). The attachment label and the opinion
                                // input area are hidden, and the request fields go into the
                                // generic list.
                                gwclyjt.setVisibility(View.GONE);
                                gwclyjk.setVisibility(View.GONE);
                                qjLayout.setVisibility(View.VISIBLE);
                                gwLayout.setVisibility(View.GONE);

                                titleTV.setText("物品申购");
                                createTextView("类别", "type_name");//物品类型名
                                createTextView("名称", "purchase_name");
                                createTextView("申购人", "name");
                                createTextView("部门", "dept_name");
                                createTextView("数量", "goods_num");
                                createTextView("用途", "user_purpose");
                                createTextView("使用时间", "use_time");
                                createTextView("上报时间", "publish_time");
                                createTextView("总价格", "i1");
                                createTextView("备注", "remark");
                            }
                            Logger.d("lclxbm==============" + lclxbm);

                            // Read before the attachment loop because it decides the link form for
                            // both document and opinion attachments.
                            file_ws_isopen = StringUtils.getString(gwxxjsonobject, "file_ws_isopen");
                            String jsessionid = "5104wv4PPEa9BsIj7HuPRNOJEQ==6081";
                            //获取公文附件
                            Log.d("jw", "file_ws_isopen ====" + file_ws_isopen);
                            Log.d("jw", "jsessionid ====" + jsessionid);
                            // gwfjlist must be present for every type. A missing key throws and
                            // stops the build before the opinions and actions are added.
                            JSONArray jsonArrayfj = gwxxjsonobject.getJSONArray("gwfjlist");
                            Button[] Btn = new Button[jsonArrayfj.length()];
                            for (int m = 0; m < jsonArrayfj.length(); m++) {
                                JSONObject jsonObjectfj = jsonArrayfj.getJSONObject(m);
                                Log.d("jw", "strfjmc ====" + jsonObjectfj.getString("strfjmc"));
                                Btn[m] = new Button(DaibangwClActivity.this);
                                Btn[m].setBackground(null);//按钮去除背景色
                                Btn[m].getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //设置文件附件下划线
                                Btn[m].setTextColor(0xFF0000FF);
                                // Ids start at 2000 and follow list position.
                                Btn[m].setId(m + 2000);
                                // intfjbh "1" marks the body draft and "2" the attachment draft.
                                // Any other value shows the bare file name.
                                if ("1".equals(jsonObjectfj.getString("intfjbh"))) {
                                    Btn[m].setText("(正文稿)" + jsonObjectfj.getString("strfjmc"));
                                } else if ("2".equals(jsonObjectfj.getString("intfjbh"))) {
                                    Btn[m].setText("(附件稿)" + jsonObjectfj.getString("strfjmc"));
                                } else {
                                    Btn[m].setText(jsonObjectfj.getString("strfjmc"));
                                }
                                Btn[m].setGravity(Gravity.CENTER_VERTICAL);
                                Btn[m].setLayoutParams(fjbtnparams);
                                layfj.addView(Btn[m]);
                                // Base URL comes from Urls. When it is empty, the stored UNITURL
                                // is used instead and written back with setBzschoolurl.
                                String urlt = urls.getBzschoolurl();
                                if ("".equals(urlt)) {
                                    urlt = sharedPreferences.getString("UNITURL", "");
                                    urls.setBzschoolurl(urlt);
                                }
                                Log.d("jw", "urlt ====" + urlt);
                                String gwfjlj = "";
                                // The check ignores case, so "TRUE" also selects the
                                // viewFileAction form. In that form strwjcflj is sent as the uuid
                                // parameter rather than appended as a path.
                                if (file_ws_isopen.toLowerCase().equals("true")) {
                                    gwfjlj = urlt + "action/viewFileAction?uuid=" + jsonObjectfj.getString("strwjcflj") + "&jsessionid=" + jsessionid;
                                } else {

                                    String wjcflj = jsonObjectfj.getString("strwjcflj");
                                    // The base URL is joined without a separator and is expected
                                    // to end with "/". A leading "/" on the stored path is dropped
                                    // so the two do not double up: "<base>/" + "/upload/a.doc"
                                    // becomes "<base>/upload/a.doc". An empty strwjcflj is used
                                    // as it is.
                                    if (wjcflj.startsWith("/")) {
                                        wjcflj = wjcflj.substring(1, wjcflj.length());
                                    }
                                    gwfjlj = urlt + wjcflj + "?jsessionid=" + jsessionid;
                                }

                                Log.d("jw", "gwfjlj ====" + gwfjlj);
                                // The link and the display name travel on the button's tags. One
                                // listener shape therefore serves every button without capturing
                                // loop variables.
                                Btn[m].setTag(R.id.tag_first, gwfjlj);
                                Btn[m].setTag(R.id.tag_second, jsonObjectfj.getString("strfjmc"));
                                Btn[m].setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        String fjlj = (String) v.getTag(R.id.tag_first);
                                        String fjmc = (String) v.getTag(R.id.tag_second);
                                        Log.d("jw", "fjlj ====" + fjlj);
                                        Log.d("jw", "fjmc ====" + fjmc);
                                        // On every click the stored link passes through
                                        // SystemUtils.dealUrl, then doweFIle opens it with the
                                        // label 加载.
                                        fjlj = SystemUtils.dealUrl(fjlj);

                                        DaibangwClActivity.this.doweFIle(DaibangwClActivity.this, fjlj, fjmc, "加载");
                                    }
                                });
                            }
                            //获取办理意见
                            JSONArray jsonArrayblyj = gwxxjsonobject.getJSONArray("yjlrxxlst");
                            // The opinion history container is shown only when yjlrxxlst has
                            // entries.
                            if (jsonArrayblyj.length() > 0) {
                                hidgwclyj.setVisibility(View.VISIBLE);
                            } else {
                                hidgwclyj.setVisibility(View.GONE);
                            }

                            for (int m = 0; m < jsonArrayblyj.length(); m++) {
                                JSONObject blyj = jsonArrayblyj.getJSONObject(m);
                                String intyjbh = blyj.getString("intyjbh");
                                // Fresh params for each entry, because the previous entry left
                                // fjbtnparams at the one-pixel divider height.
                                fjbtnparams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
                                Log.d("jw", "lclxbm ====" + lclxbm);
                                Log.d("jw", "blyj ====" + intyjbh);
                                Log.d("jw", "blyj ===stryjmc=" + blyj.getString("stryjmc"));
                                Log.d("jw", "blyj ===strlrrxm=" + blyj.getString("strlrrxm"));
                                Log.d("jw", "blyj ===dtmlrsj=" + blyj.getString("dtmlrsj"));
                                JSONArray clyjfj = blyj.getJSONArray("yjxxfjlst");
                                // Type 001 shows only opinions numbered 2 or 3, type 002 only 4 or
                                // 5, and every other type shows all of them. A filtered-out entry
                                // adds no views at all, not even a divider.
                                if (lclxbm.equals("001")) {
                                    if (intyjbh.equals("2") || intyjbh.equals("3")) {//收文
                                        // Each shown entry adds, in order: the opinion name, the
                                        // author, the indented content, the time, its attachment
                                        // buttons and a divider.
                                        TextView tvyjmc = new TextView(DaibangwClActivity.this);
                                        tvyjmc.setId(m + 2100);
                                        tvyjmc.setText(blyj.getString("stryjmc"));
                                        tvyjmc.setTextColor(0xFF0000FF);
                                        tvyjmc.setTextSize(18);
                                        tvyjmc.setLayoutParams(fjbtnparams);
                                        layclyj.addView(tvyjmc);

                                        TextView tvlrrxm = new TextView(DaibangwClActivity.this);
                                        tvlrrxm.setId(m + 2200);
                                        tvlrrxm.setText(blyj.getString("strlrrxm") + "：");
                                        tvlrrxm.setTextColor(Color.BLACK);
                                        tvlrrxm.setTextSize(14);
                                        tvlrrxm.setLayoutParams(fjbtnparams);
                                        layclyj.addView(tvlrrxm);

                                        TextView tvyjnr = new TextView(DaibangwClActivity.this);
                                        tvyjnr.setId(m + 2300);
                                        // The content is parsed as HTML, with four non-breaking
                                        // spaces as a first-line indent.
                                        tvyjnr.setText(Html.fromHtml("&nbsp;&nbsp;&nbsp;&nbsp;" + blyj.getString("stryjnr")));
                                        tvyjnr.setTextColor(Color.BLACK);
                                        tvyjnr.setTextSize(14);
                                        tvyjnr.setLayoutParams(fjbtnparams);
                                        layclyj.addView(tvyjnr);

                                        TextView tvlrsj = new TextView(DaibangwClActivity.this);
                                        tvlrsj.setId(m + 2400);
                                        // dtmlrsj must have at least 16 characters. Otherwise
                                        // substring(0, 16) throws StringIndexOutOfBoundsException,
                                        // which is not a JSONException.
                                        tvlrsj.setText(blyj.getString("dtmlrsj").substring(0, 16));
                                        tvlrsj.setTextColor(Color.BLACK);
                                        tvlrsj.setTextSize(14);
                                        tvlrsj.setGravity(Gravity.RIGHT);
                                        tvlrsj.setLayoutParams(fjbtnparams);
                                        layclyj.addView(tvlrsj);

                                        //根据意见编号，添加意见附件如果多个
                                        Button[] Btnyjfj = new Button[clyjfj.length()];
                                        for (int k = 0; k < clyjfj.length(); k++) {
                                            JSONObject jobjyjfj = clyjfj.getJSONObject(k);
                                            Btnyjfj[k] = new Button(DaibangwClActivity.this);
                                            // Ids restart at 2800 for each opinion, because k
                                            // indexes that opinion's own attachment list.
                                            Btnyjfj[k].setId(k + 2800);
                                            Btnyjfj[k].setText(jobjyjfj.getString("strfjmc"));

                                            Btnyjfj[k].setGravity(Gravity.LEFT);
                                            Btnyjfj[k].setLayoutParams(fjbtnparams);
                                            layclyj.addView(Btnyjfj[k]);
                                            String chrbcfs = jobjyjfj.getString("chrbcfs");
                                            String urlt = urls.getBzschoolurl();
                                            if ("".equals(urlt)) {
                                                urlt = sharedPreferences.getString("UNITURL", "");
                                                urls.setBzschoolurl(urlt);
                                            }
                                            String gwyjfjlj = "";
                                            // chrbcfs "2" gives the viewFileAction form with
                                            // strfjlj as the uuid. Otherwise strfjlj is appended
                                            // to the base as a path, without the leading-slash
                                            // trimming applied to document attachments.
                                            if ("2".equals(chrbcfs)) {
                                                gwyjfjlj = urlt + "action/viewFileAction?uuid=" + jobjyjfj.getString("strfjlj") + "&jsessionid=" + jsessionid;
                                            } else {
                                                gwyjfjlj = urlt + jobjyjfj.getString("strfjlj") + "?jsessionid=" + jsessionid;
                                            }
                                            // When file_ws_isopen is true, the viewFileAction form
                                            // is used whatever chrbcfs says.
                                            if (file_ws_isopen.toLowerCase().equals("true")) {
                                                gwyjfjlj = urlt + "action/viewFileAction?uuid=" + jobjyjfj.getString("strfjlj") + "&jsessionid=" + jsessionid;
                                            }
                                            Log.d("jw", "gwyjfjlj ====" + gwyjfjlj);
                                            Btnyjfj[k].setTag(R.id.tag_first, gwyjfjlj);
                                            Btnyjfj[k].setTag(R.id.tag_second, jobjyjfj.getString("strfjmc"));
                                            Btnyjfj[k].setOnClickListener(new OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    String fjlj = (String) v.getTag(R.id.tag_first);
                                                    String fjmc = (String) v.getTag(R.id.tag_second);
                                                    Log.d("jw", "fjlj ====" + fjlj);
                                                    Log.d("jw", "fjmc ====" + fjmc);
                                                    fjlj = SystemUtils.dealUrl(fjlj);
                                                    //进行不同方式打开文件操作
                                                    DaibangwClActivity.this.doweFIle(DaibangwClActivity.this, fjlj, fjmc, "加载");

                                                }
                                            });

                                        }
                                        // One-pixel divider closing this entry. fjbtnparams keeps
                                        // this height until the next entry replaces it.
                                        fjbtnparams = new LayoutParams(LayoutParams.FILL_PARENT, 1);
                                        TextView tvyjline = new TextView(DaibangwClActivity.this);
                                        tvyjline.setBackgroundResource(R.drawable.biz_news_subscribe_divider_line);
                                        tvyjline.setLayoutParams(fjbtnparams);
                                        layclyj.addView(tvyjline);
                                    }
                                } else if (lclxbm.equals("002")) {
                                    // Same view sequence and link rules as the 001 branch, only
                                    // with opinion numbers 4 and 5.
                                    if (intyjbh.equals("4") || intyjbh.equals("5")) {//发文
                                        TextView tvyjmc = new TextView(DaibangwClActivity.this);
                                        tvyjmc.setId(m + 2100);
                                        tvyjmc.setText(blyj.getString("stryjmc"));
                                        tvyjmc.setTextColor(0xFF0000FF);
                                        tvyjmc.setTextSize(18);
                                        tvyjmc.setLayoutParams(fjbtnparams);
                                        layclyj.addView(tvyjmc);

                                        TextView tvlrrxm = new TextView(DaibangwClActivity.this);
                                        tvlrrxm.setId(m + 2200);
                                        tvlrrxm.setText(blyj.getString("strlrrxm") + "：");
                                        tvlrrxm.setTextColor(Color.BLACK);
                                        tvlrrxm.setTextSize(14);
                                        tvlrrxm.setLayoutParams(fjbtnparams);
                                        layclyj.addView(tvlrrxm);

                                        TextView tvyjnr = new TextView(DaibangwClActivity.this);
                                        tvyjnr.setId(m + 2300);
                                        tvyjnr.setText(Html.fromHtml("&nbsp;&nbsp;&nbsp;&nbsp;" + blyj.getString("stryjnr")));
                                        tvyjnr.setTextColor(Color.BLACK);
                                        tvyjnr.setTextSize(14);
                                        tvyjnr.setLayoutParams(fjbtnparams);
                                        layclyj.addView(tvyjnr);

                                        TextView tvlrsj = new TextView(DaibangwClActivity.this);
                                        tvlrsj.setId(m + 2400);
                                        tvlrsj.setText(blyj.getString("dtmlrsj").substring(0, 16));
                                        tvlrsj.setTextColor(Color.BLACK);
                                        tvlrsj.setTextSize(14);
                                        tvlrsj.setGravity(Gravity.RIGHT);
                                        tvlrsj.setLayoutParams(fjbtnparams);
                                        layclyj.addView(tvlrsj);

                                        //根据意见编号，添加意见附件如果多个
                                        Button[] Btnyjfj = new Button[clyjfj.length()];
                                        for (int k = 0; k < clyjfj.length(); k++) {
                                            JSONObject jobjyjfj = clyjfj.getJSONObject(k);
                                            Btnyjfj[k] = new Button(DaibangwClActivity.this);
                                            Btnyjfj[k].setId(k + 2800);
                                            Btnyjfj[k].setText(jobjyjfj.getString("strfjmc"));

                                            Btnyjfj[k].setGravity(Gravity.LEFT);
                                            Btnyjfj[k].setLayoutParams(fjbtnparams);
                                            layclyj.addView(Btnyjfj[k]);
                                            String chrbcfs = jobjyjfj.getString("chrbcfs");
                                            String urlt = urls.getBzschoolurl();
                                            if ("".equals(urlt)) {
                                                urlt = sharedPreferences.getString("UNITURL", "");
                                                urls.setBzschoolurl(urlt);
                                            }
                                            String gwyjfjlj = "";
                                            if ("2".equals(chrbcfs)) {
                                                gwyjfjlj = urlt + "action/viewFileAction?uuid=" + jobjyjfj.getString("strfjlj") + "&jsessionid=" + jsessionid;
                                            } else {
                                                gwyjfjlj = urlt + jobjyjfj.getString("strfjlj") + "?jsessionid=" + jsessionid;
                                            }
                                            if (file_ws_isopen.toLowerCase().equals("true")) {
                                                gwyjfjlj = urlt + "action/viewFileAction?uuid=" + jobjyjfj.getString("strfjlj") + "&jsessionid=" + jsessionid;
                                            }
                                            Log.d("jw", "gwyjfjlj ====" + gwyjfjlj);
                                            Btnyjfj[k].setTag(R.id.tag_first, gwyjfjlj);
                                            Btnyjfj[k].setTag(R.id.tag_second, jobjyjfj.getString("strfjmc"));
                                            Btnyjfj[k].setOnClickListener(new OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    String fjlj = (String) v.getTag(R.id.tag_first);
                                                    String fjmc = (String) v.getTag(R.id.tag_second);
                                                    Log.d("jw", "fjlj ====" + fjlj);
                                                    Log.d("jw", "fjmc ====" + fjmc);
                                                    fjlj = SystemUtils.dealUrl(fjlj);
                                                    //进行不同方式打开文件操作
                                                    DaibangwClActivity.this.doweFIle(DaibangwClActivity.this, fjlj, fjmc, "加载");
                                                }
                                            });

                                        }
                                        fjbtnparams = new LayoutParams(LayoutParams.FILL_PARENT, 1);
                                        TextView tvyjline = new TextView(DaibangwClActivity.this);
                                        tvyjline.setBackgroundResource(R.drawable.biz_news_subscribe_divider_line);
                                        tvyjline.setLayoutParams(fjbtnparams);
                                        layclyj.addView(tvyjline);
                                    }
                                } else {
                                    // Builds the same views as the branches above, for every
                                    // entry, with no number filter.
                                    TextView tvyjmc = new TextView(DaibangwClActivity.this);
                                    tvyjmc.setId(m + 2100);
                                    tvyjmc.setText(blyj.getString("stryjmc"));
                                    tvyjmc.setTextColor(0xFF0000FF);
                                    tvyjmc.setTextSize(18);
                                    tvyjmc.setLayoutParams(fjbtnparams);
                                    layclyj.addView(tvyjmc);

                                    TextView tvlrrxm = new TextView(DaibangwClActivity.this);
                                    tvlrrxm.setId(m + 2200);
                                    tvlrrxm.setText(blyj.getString("strlrrxm") + "：");
                                    tvlrrxm.setTextColor(Color.BLACK);
                                    tvlrrxm.setTextSize(14);
                                    tvlrrxm.setLayoutParams(fjbtnparams);
                                    layclyj.addView(tvlrrxm);

                                    TextView tvyjnr = new TextView(DaibangwClActivity.this);
                                    tvyjnr.setId(m + 2300);
                                    tvyjnr.setText(Html.fromHtml("&nbsp;&nbsp;&nbsp;&nbsp;" + blyj.getString("stryjnr")));
                                    tvyjnr.setTextColor(Color.BLACK);
                                    tvyjnr.setTextSize(14);
                                    tvyjnr.setLayoutParams(fjbtnparams);
                                    layclyj.addView(tvyjnr);

                                    TextView tvlrsj = new TextView(DaibangwClActivity.this);
                                    tvlrsj.setId(m + 2400);
                                    tvlrsj.setText(blyj.getString("dtmlrsj").substring(0, 16));
                                    tvlrsj.setTextColor(Color.BLACK);
                                    tvlrsj.setTextSize(14);
                                    tvlrsj.setGravity(Gravity.RIGHT);
                                    tvlrsj.setLayoutParams(fjbtnparams);
                                    layclyj.addView(tvlrsj);

                                    //根据意见编号，添加意见附件如果多个
                                    Button[] Btnyjfj = new Button[clyjfj.length()];
                                    for (int k = 0; k < clyjfj.length(); k++) {
                                        JSONObject jobjyjfj = clyjfj.getJSONObject(k);
                                        Btnyjfj[k] = new Button(DaibangwClActivity.this);
                                        Btnyjfj[k].setId(k + 2800);
                                        Btnyjfj[k].setText(jobjyjfj.getString("strfjmc"));

                                        Btnyjfj[k].setGravity(Gravity.LEFT);
                                        Btnyjfj[k].setLayoutParams(fjbtnparams);
                                        layclyj.addView(Btnyjfj[k]);
                                        String chrbcfs = jobjyjfj.getString("chrbcfs");
                                        String urlt = urls.getBzschoolurl();
                                        if ("".equals(urlt)) {
                                            urlt = sharedPreferences.getString("UNITURL", "");
                                            urls.setBzschoolurl(urlt);
                                        }
                                        String gwyjfjlj = "";
                                        if ("2".equals(chrbcfs)) {
                                            gwyjfjlj = urlt + "action/viewFileAction?uuid=" + jobjyjfj.getString("strfjlj") + "&jsessionid=" + jsessionid;
                                        } else {
                                            gwyjfjlj = urlt + jobjyjfj.getString("strfjlj") + "?jsessionid=" + jsessionid;
                                        }
                                        if (file_ws_isopen.toLowerCase().equals("true")) {
                                            gwyjfjlj = urlt + "action/viewFileAction?uuid=" + jobjyjfj.getString("strfjlj") + "&jsessionid=" + jsessionid;
                                        }
                                        Log.d("jw", "gwyjfjlj ====" + gwyjfjlj);
                                        Btnyjfj[k].setTag(R.id.tag_first, gwyjfjlj);
                                        Btnyjfj[k].setTag(R.id.tag_second, jobjyjfj.getString("strfjmc"));
                                        Btnyjfj[k].setOnClickListener(new OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                String fjlj = (String) v.getTag(R.id.tag_first);
                                                String fjmc = (String) v.getTag(R.id.tag_second);

                                                // Same click path as the other attachment buttons:
                                                // dealUrl, then doweFIle.
                                                fjlj = SystemUtils.dealUrl(fjlj);
                                                //进行不同方式打开文件操作
                                                DaibangwClActivity.this.doweFIle(DaibangwClActivity.this, fjlj, fjmc, "加载");
                                            }
                                        });

                                    }
                                    fjbtnparams = new LayoutParams(LayoutParams.FILL_PARENT, 1);
                                    TextView tvyjline = new TextView(DaibangwClActivity.this);
                                    tvyjline.setBackgroundResource(R.drawable.biz_news_subscribe_divider_line);
                                    tvyjline.setLayoutParams(fjbtnparams);
                                    layclyj.addView(tvyjline);
                                }
                            }
                            //常用批示语列表
                            JSONArray gwpscyslst = gwxxjsonobject.getJSONArray("gwpscyslst");
                            // Slot 0 is a prompt and the service phrases follow it, so two phrases
                            // give a three-item array. The phrase spinners ignore position 0.
                            final String[] cypsy = new String[gwpscyslst.length() + 1];
                            cypsy[0] = "常用批示语";
                            for (int m = 0; m < gwpscyslst.length(); m++) {
                                JSONObject gwpsy = gwpscyslst.getJSONObject(m);
                                cypsy[m + 1] = gwpsy.getString("strpsy");
                            }

                            //获取任务处置slst
                            JSONArray lcrwczlst = gwxxjsonobject.getJSONArray("lcrwczlst");
                            // Kept for qdlzSave, which walks this same list again.
                            rwandyj = lcrwczlst;
                            // With no tasks, the opinion input header and box are hidden.
                            if (lcrwczlst.length() == 0) {
                                gwclyjk.setVisibility(View.GONE);
                                gwclyjt.setVisibility(View.GONE);
                            }
                            for (int m = 0; m < lcrwczlst.length(); m++) {
                                JSONObject rwcz = lcrwczlst.getJSONObject(m);
                                String intlcczh = rwcz.getString("intlcczh");
                                // intlcczh "2" marks a task that takes an opinion. The three
                                // parallel lists and yjcount advance only in this branch, which
                                // keeps list index, yjcount and the k in qdlzSave aligned.
                                if ("2".equals(intlcczh)) {
                                    lnglcrwczid.add(rwcz.getString("lnglcrwczids"));
                                    intyjbh.add(rwcz.getString("intyjbh"));
                                    chryjmc.add(rwcz.getString("chryjmc"));

                                    LinearLayout lLayout = new LinearLayout(DaibangwClActivity.this);
                                    // Row ids are yjcount plus an offset: 5500 row, 5700 label,
                                    // 5600 phrase spinner, 5800 EditText, 6050 option group and
                                    // 6150 select spinner. For example, the second opinion row
                                    // gets EditText id 5801.
                                    lLayout.setId(yjcount + 5500);
                                    lLayout.setOrientation(LinearLayout.HORIZONTAL);
                                    LayoutParams lLayoutlayoutParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
                                    lLayout.setLayoutParams(lLayoutlayoutParams);
                                    fjbtnparams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

                                    TextView tvczmc = new TextView(DaibangwClActivity.this);
                                    tvczmc.setId(yjcount + 5700);
                                    tvczmc.setText(rwcz.getString("strczmc") + "：");
                                    tvczmc.setTextColor(0xFF0000FF);

                                    // Width 0 with weight 1 makes the label and the phrase spinner
                                    // share the row equally. The spinner below gets the same instance,
                                    // so setting width and weight there also touches tvczmc.
                                    fjbtnparams.width = 0;
                                    fjbtnparams.weight = 1;
                                    tvczmc.setLayoutParams(fjbtnparams);
                                    tvczmc.setTextSize(18);
                                    lLayout.addView(tvczmc);

                                    // Created before the spinner so its id can go on the spinner's
                                    // tag. It is added to the layout only after the option
                                    // widgets.
                                    final EditText etyj = new EditText(DaibangwClActivity.this);
                                    etyj.setId(yjcount + 5800);
                                    etyj.setLines(2);
                                    Log.d("jw", "================yjcount==" + yjcount + 5800);
                                    //获取常用批示意
                                    if (rwcz.getString("chrsfcyybz").equals("1")) {
                                        Spinner psy = new Spinner(DaibangwClActivity.this);
                                        psy.setId(yjcount + 5600);
                                        psy.setBackgroundResource(R.drawable.spinner_bg);
                                        // The tag holds the EditText id as a string, for example
                                        // "5801". The listener parses it back, finds that box and
                                        // appends the chosen phrase to its current text.
                                        psy.setTag(yjcount + 5800 + "");
                                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(DaibangwClActivity.this, android.R.layout.simple_spinner_item, cypsy);
                                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                        psy.setAdapter(adapter);
                                        psy.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                            @Override
                                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                                // Position 0 is the prompt, so the first selection
                                                // made when the spinner is laid out leaves the text
                                                // alone.
                                                if (position > 0) {
                                                    Log.d("jw", "==选择===" + parent.getItemAtPosition(position).toString());
                                                    Log.d("jw", "==选择===" + parent.getTag().toString());
                                                    EditText etyj = (EditText) findViewById(Integer.parseInt(parent.getTag().toString()));
                                                    etyj.setText((etyj.getText() + parent.getItemAtPosition(position).toString()));
                                                }
                                            }

                                            @Override
                                            public void onNothingSelected(AdapterView<?> parent) {
                                            }
                                        });
                                        fjbtnparams.width = 0;
                                        fjbtnparams.weight = 1;
                                        psy.setLayoutParams(fjbtnparams);
                                        lLayout.addView(psy);
                                    }
                                    // The label row goes in first. The option widget, the EditText
                                    // and a divider follow beneath it in laygwspyj.
                                    laygwspyj.addView(lLayout);
                                    //动态获取意见选项和意见内容
                                    JSONArray yjxxLst = rwcz.getJSONArray("yjxxLst");
                                    // chrxxlx ends up as the type of the last option, so every
                                    // option in the row gets that widget type. An empty yjxxLst
                                    // leaves it empty and adds no option widget.
                                    String chrxxlx = "";
                                    String xxmc[] = new String[yjxxLst.length()];
                                    String xxz[] = new String[yjxxLst.length()];
                                    for (int a = 0; a < yjxxLst.length(); a++) {
                                        JSONObject yjxx = yjxxLst.getJSONObject(a);
                                        chrxxlx = yjxx.getString("chrxxlx");
                                        xxmc[a] = yjxx.getString("strxxmc");
                                        xxz[a] = yjxx.getString("intxxz");
                                    }
                                    //选项的值按本条意见的序号存入yjxxc
                                    final int yjIndex = yjcount;
                                    // Type "0" builds radio buttons with a single choice. The
                                    // checked button's tag, its intxxz value, becomes the row's
                                    // value.
                                    if (chrxxlx.equals("0")) {
                                        RadioGroup layyjxx = new RadioGroup(DaibangwClActivity.this);
                                        layyjxx.setId(yjcount + 6050);
                                        layyjxx.setOrientation(LinearLayout.HORIZONTAL);
                                        LayoutParams layyjxxParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
                                        layyjxx.setLayoutParams(layyjxxParams);
                                        for (int b = 0; b < xxz.length; b++) {
                                            RadioButton radxx = new RadioButton(DaibangwClActivity.this);
                                            // Button ids from 6100 repeat in every row. The
                                            // listener's lookup is scoped to its own group, so the
                                            // repeats do not clash.
                                            radxx.setId(b + 6100);
                                            radxx.setText(xxmc[b]);
                                            radxx.setTag(xxz[b]);
                                            radxx.setTextColor(Color.BLACK);
                                            layyjxx.addView(radxx);
                                        }
                                        layyjxx.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                                            @Override
                                            public void onCheckedChanged(RadioGroup group, int checkedId) {
                                                RadioButton checkRadioButton = (RadioButton) group.findViewById(checkedId);
                                                // Writes into yjxxc at tap time, which relies on
                                                // yjxxc being allocated after the task loop.
                                                yjxxc[yjIndex] = checkRadioButton.getTag().toString();
                                            }
                                        });
                                        laygwspyj.addView(layyjxx);
                                    } else if (chrxxlx.equals("1")) {
                                        //多选
                                        LinearLayout layyjxx = new LinearLayout(DaibangwClActivity.this);
                                        layyjxx.setId(yjcount + 6050);
                                        layyjxx.setOrientation(LinearLayout.HORIZONTAL);
                                        LayoutParams layyjxxParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
                                        layyjxx.setLayoutParams(layyjxxParams);
                                        for (int b = 0; b < xxz.length; b++) {
                                            CheckBox radxx = new CheckBox(DaibangwClActivity.this);
                                            radxx.setId(b + 6100);
                                            radxx.setText(xxmc[b]);
                                            radxx.setTag(xxz[b]);
                                            radxx.setTextColor(Color.BLACK);
                                            radxx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                                @Override
                                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                                    String checktxt = buttonView.getTag().toString();//选择项的值
                                                    // Example with values "1" and "3": checking both
                                                    // gives "1,3", and unchecking "3" removes ",3" and
                                                    // leaves "1".
                                                    String temp = StringUtils.formatString(yjxxc[yjIndex]);
                                                    if (isChecked) {
                                                        if (temp.equals("")) {
                                                            temp = checktxt;
                                                        } else {
                                                            if (temp.indexOf(checktxt) < 0) {
                                                                temp = temp + "," + checktxt;
                                                            }
                                                        }
                                                    } else {
                                                        if (!"".equals(temp)) {//从已选值中去掉该选项
                                                            String ctxt = "," + checktxt;
                                                            temp = temp.replaceAll(ctxt, "").replaceAll(checktxt, "");
                                                        }
                                                    }
                                                    yjxxc[yjIndex] = temp;
                                                }
                                            });
                                            layyjxx.addView(radxx);
                                        }
                                        laygwspyj.addView(layyjxx);
                                    } else if (chrxxlx.equals("2")) {
                                        //selectbox
                                        Spinner spyj = new Spinner(DaibangwClActivity.this);
                                        // Type "2" builds a drop-down list of option names.
                                        spyj.setId(yjcount + 6150);
                                        spyj.setTag(xxz);
                                        ArrayAdapter<String> adapteryj = new ArrayAdapter<>(
                                                DaibangwClActivity.this, android.R.layout.simple_spinner_item, xxmc);
                                        adapteryj.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                        spyj.setAdapter(adapteryj);
                                        spyj.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                            @Override
                                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                                Log.d("jw", "==选择===" + parent.getItemAtPosition(position).toString());
                                                Log.d("jw", "==选择===" + parent.getTag());
                                                // The tag is the xxz array, parallel to xxmc, so
                                                // list position maps to the value at the same
                                                // index. Unlike the phrase spinner, position 0 is a
                                                // real option. The first selection event on layout
                                                // therefore already stores the first option's value.
                                                String[] temps = (String[]) parent.getTag();
                                                yjxxc[yjIndex] = temps[position];
                                            }

                                            @Override
                                            public void onNothingSelected(AdapterView<?> parent) {

                                            }
                                        });

                                        fjbtnparams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
                                        spyj.setLayoutParams(fjbtnparams);
                                        laygwspyj.addView(spyj);
                                    }

                                    // The EditText goes after the option widget and before the
                                    // divider, so each row reads label, options, text box.
                                    fjbtnparams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
                                    etyj.setLayoutParams(fjbtnparams);
                                    laygwspyj.addView(etyj);
                                    fjbtnparams = new LayoutParams(LayoutParams.FILL_PARENT, 1);
                                    TextView tvline = new TextView(DaibangwClActivity.this);
                                    tvline.setBackgroundResource(R.drawable.biz_news_subscribe_divider_line);
                                    tvline.setLayoutParams(fjbtnparams);

                                    laygwspyj.addView(tvline);

                                    yjcount++;//计算yj的个数
                                }else if(intlcczh.equals("11")||intlcczh.equals("12")||intlcczh.equals("13")){
                                    // Codes 11, 12 and 13 become action buttons. The lnglcrwczids
                                    // field keeps the last such task id, while each button
                                    // captures its own id in typeid.
                                    lnglcrwczids = rwcz.getString("lnglcrwczids");
                                    final String typeid=rwcz.getString("lnglcrwczids");
                                    Button btnlz = new Button(DaibangwClActivity.this);
                                    btnlz.setId(m+5900);
                                    final String btnName =  rwcz.getString("strczmc");
                                    btnlz.setText(btnName);
                                    fjbtnparams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                                    btnlz.setLayoutParams(fjbtnparams);
                                    btnlz.setGravity(Gravity.CENTER);
                                    btnlz.setTextColor(Color.WHITE);
                                    btnlz.setBackgroundResource(R.drawable.short_blue_btn);
                                    // The tag carries the code so the shared click shape can pick
                                    // the save path: 13 calls qdlzSave, 11 calls tyfbSave and 12
                                    // calls cxfbSave, the last two with this button's task id and
                                    // caption.
                                    btnlz.setTag(intlcczh);
                                    btnlz.setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            String intlcczh=v.getTag().toString();
                                            Log.d("jw", "====intlcczh=="+intlcczh);
                                            if("13".equals(intlcczh)){
                                                qdlzSave();
                                            }
                                            if("11".equals(intlcczh)){
                                                tyfbSave(typeid,btnName);
                                            }
                                            if("12".equals(intlcczh)){
                                                cxfbSave(typeid,btnName);
                                            }
                                        }
                                    });
                                    gwlzbtn.addView(btnlz);
                                }

                            }
                            // One slot per opinion row plus one extra, so two rows give length 3
                            // with slots 0 and 1 used; with no rows the array is empty. The option
                            // listeners read the field when tapped, so this assignment must come
                            // after the loop and before any input.
                            if (yjcount > 0) {
                                yjxxc = new String[yjcount + 1];//各条意见所选选项的值
                            } else {
                                yjxxc = new String[0];
                            }
                            // A back button that closes the screen is always added after any
                            // action buttons.
                            Button btnlz = new Button(DaibangwClActivity.this);
                            btnlz.setText("返回");
                            fjbtnparams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                            btnlz.setLayoutParams(fjbtnparams);
                            btnlz.setGravity(Gravity.CENTER);
                            btnlz.setTextColor(Color.WHITE);
                            btnlz.setBackgroundResource(R.drawable.short_blue_btn);
                            btnlz.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    finish();
                                }
                            });
                            gwlzbtn.addView(btnlz);
                            //下一步意见和人员单位选择
                            nextStupDeal.dealNextStup(gwxxjsonobject,DaibangwClActivity.this);

                            //办理步骤处理
                            JSONArray jsonArrayblbz = gwxxjsonobject.getJSONArray("blbzlist");
                            Log.d("jw", "jsonArrayblbz ====" + jsonArrayblbz.length());
                            // Each step adds three two-column rows: task and finish time, send and
                            // receive time, and responsible person and operator. Then come one
                            // line per recorded opinion, a one-pixel divider and a 15-pixel
                            // spacer.
                            for (int d3 = 0; d3 < jsonArrayblbz.length(); d3++) {
                                LinearLayout lLayout = new LinearLayout(DaibangwClActivity.this);
                                lLayout.setOrientation(LinearLayout.HORIZONTAL);
                                LayoutParams lLayoutlayoutParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
                                lLayout.setLayoutParams(lLayoutlayoutParams);
                                fjbtnparams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                                JSONObject jsonblbz = jsonArrayblbz.getJSONObject(d3);
                                TextView tvl = new TextView(DaibangwClActivity.this);
                                tvl.setText(Html.fromHtml("<font color='red'>工作任务:" + jsonblbz.getString("strlcrwmc") + "</font>"));
                                // Both views in a row share this one params object with width 0
                                // and weight 1, so they split the row equally.
                                fjbtnparams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                                fjbtnparams.width = 0;
                                fjbtnparams.weight = 1;
                                tvl.setLayoutParams(fjbtnparams);

                                TextView tvr = new TextView(DaibangwClActivity.this);
                                // Times keep characters 5 through 15 of the raw value. An empty
                                // value shows only the label.
                                tvr.setText("办结时间:" + ("".equals(StringUtils.formatString(jsonblbz.getString("dtmbjsj"))) ? "" : jsonblbz.getString("dtmbjsj").substring(5, 16)));
                                tvr.setLayoutParams(fjbtnparams);
                                tvr.setTextColor(Color.BLACK);
                                lLayout.addView(tvl);
                                lLayout.addView(tvr);
                                gwblgclist.addView(lLayout);

                                LinearLayout lLayout1 = new LinearLayout(DaibangwClActivity.this);
                                lLayout1.setOrientation(LinearLayout.HORIZONTAL);
                                LayoutParams lLayoutlayoutParams1 = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
                                lLayout1.setLayoutParams(lLayoutlayoutParams1);
                                TextView tvl1 = new TextView(DaibangwClActivity.this);
                                tvl1.setText("发送时间:" + ("".equals(StringUtils.formatString(jsonblbz.getString("dtmkssj"))) ? "" : jsonblbz.getString("dtmkssj").substring(5, 16)));
                                fjbtnparams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                                fjbtnparams.width = 0;
                                fjbtnparams.weight = 1;
                                tvl1.setLayoutParams(fjbtnparams);
                                tvl1.setTextColor(Color.BLACK);

                                TextView tvr1 = new TextView(DaibangwClActivity.this);
                                tvr1.setText("接收时间:" + ("".equals(StringUtils.formatString(jsonblbz.getString("dtmjssj"))) ? "" : jsonblbz.getString("dtmjssj").substring(5, 16)));
                                tvr1.setLayoutParams(fjbtnparams);
                                tvr1.setTextColor(Color.BLACK);

                                lLayout1.addView(tvl1);
                                lLayout1.addView(tvr1);
                                gwblgclist.addView(lLayout1);

                                LinearLayout lLayout2 = new LinearLayout(DaibangwClActivity.this);
                                lLayout2.setOrientation(LinearLayout.HORIZONTAL);
                                LayoutParams lLayoutlayoutParams2 = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
                                lLayout2.setLayoutParams(lLayoutlayoutParams2);
                                TextView tvl2 = new TextView(DaibangwClActivity.this);
                                tvl2.setText("责 任 人:" + jsonblbz.getString("strzrzmc"));
                                fjbtnparams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                                fjbtnparams.width = 0;
                                fjbtnparams.weight = 1;
                                tvl2.setLayoutParams(fjbtnparams);
                                tvl2.setTextColor(Color.BLACK);

                                TextView tvr2 = new TextView(DaibangwClActivity.this);
                                tvr2.setText("操 作 人:" + jsonblbz.getString("strczzmc"));
                                tvr2.setLayoutParams(fjbtnparams);
                                tvr2.setTextColor(Color.BLACK);

                                lLayout2.addView(tvl2);
                                lLayout2.addView(tvr2);
                                gwblgclist.addView(lLayout2);
                                // Opinion lines span the full width and are parsed as HTML in the
                                // form "name:content".
                                fjbtnparams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
                                JSONArray blgcyj = jsonblbz.getJSONArray("yjlst");
                                for (int s1 = 0; s1 < blgcyj.length(); s1++) {
                                    JSONObject jsonblgcyj = blgcyj.getJSONObject(s1);
                                    tvl2.setTextColor(Color.BLACK);

                                    TextView tvr3 = new TextView(DaibangwClActivity.this);
                                    tvr3.setText(Html.fromHtml(jsonblgcyj.getString("stryjmc") + ":" + jsonblgcyj.getString("stryjnr")));
                                    tvr3.setLayoutParams(fjbtnparams);
                                    tvr3.setTextColor(Color.BLACK);

                                    gwblgclist.addView(tvr3);
                                }
                                fjbtnparams = new LayoutParams(LayoutParams.FILL_PARENT, 1);
                                TextView tvline = new TextView(DaibangwClActivity.this);
                                tvline.setBackgroundResource(R.drawable.biz_news_subscribe_divider_line);
                                tvline.setLayoutParams(fjbtnparams);
                                gwblgclist.addView(tvline);
                                // Empty view used as a 15-pixel gap before the next step.
                                fjbtnparams = new LayoutParams(LayoutParams.FILL_PARENT, 15);
                                TextView tvline1 = new TextView(DaibangwClActivity.this);
                                tvline1.setLayoutParams(fjbtnparams);
                                gwblgclist.addView(tvline1);
                            }


                        }
                    } catch (JSONException e) {
                        // A JSON error ends the build here. The views added so far stay on screen.
                        Log.d("jw", "====JSONException===" + e.toString());
                        UIHelper.showTip(DaibangwClActivity.this, getResources().getString(R.string.data_error));
                        return;
                    } finally {
                        // Runs on every exit from the handler, including the early return above.
                        UIHelper.closeProgressDialog();
                    }

                }

                @Override
                public void onSuccess(JSONModel jsonModel) {

                }

                @Override
                public void onFail() {
                    UIHelper.closeProgressDialog();
                    UIHelper.showTip(DaibangwClActivity.this, getResources().getString(R.string.data_error));
                }
            });
        } else {
            // With no network only a tip is shown, and the screen stays empty.
            UIHelper.showTip(this, getResources().getString(R.string.neterror));
        }
    }


    /**
     * Handles the back button and the two tab buttons. The tab branches make the same switches
     * doResult makes for flings: fenzu_p_bg marks the active tab and fenzu_c_bg the other.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id==R.id.gongwencl_back_btn) {//返回按钮
            finish();

        }
        if (id==R.id.jbxx_btn) {
            svjbxx.setVisibility(View.VISIBLE);
            jbxxBtn.setBackgroundResource(R.drawable.fenzu_p_bg);
            svblgc.setVisibility(View.GONE);
            blgcBtn.setBackgroundResource(R.drawable.fenzu_c_bg);

        }
        if (id==R.id.blgc_btn) {
            svjbxx.setVisibility(View.GONE);
            jbxxBtn.setBackgroundResource(R.drawable.fenzu_c_bg);
            svblgc.setVisibility(View.VISIBLE);
            blgcBtn.setBackgroundResource(R.drawable.fenzu_p_bg);
        }
    }

    /**
     * Collects every opinion row and sends them, with the next-step choice, to
     * WorkFlowMobileBP.saveGzlcQdlz. It walks rwandyj in the order loadgwxx used, so the k-th task
     * with intlcczh "2" matches EditText id k + 5800 and index k of the three lists and of yjxxc.
     * Without a network it does nothing. A JSONException while collecting is logged and nothing is
     * sent.
     */
    public void qdlzSave() {
        if (Networkstate.isNetworkAvailable(this)) {
            String sysidindex="";
            Map<String, String> params = new HashMap<String, String>();
            int k=0;
            try {
                for (int m = 0; m < rwandyj.length(); m++) {
                    JSONObject rwcz = rwandyj.getJSONObject(m);
                    String intlcczh = rwcz.getString("intlcczh");
                    if ("2".equals(intlcczh)) {

                        String chrsfblyjnr = rwcz.getString("chrsfblyjnr");
                        String chrsfyjxxbx = rwcz.getString("chrsfyjxxbx");
                        Log.d("jw", "======chrsfblyjnr=" + chrsfblyjnr + "=====chrsfyjxxbx=" + chrsfyjxxbx);
                        EditText etyj = (EditText) findViewById(k + 5800);
                        Log.d("jw", "======yjnr0=" + etyj.getText());
                        String yjnr = etyj.getText().toString();

                        // An opinion is required when chrsfblyjnr is "1", or when it is "2" and
                        // chrsfyjxxbx is "1". In that case an empty box shows "<opinion
                        // name>不能为空！" and stops before anything is sent.
                        if ((chrsfblyjnr.equals("1") || (chrsfblyjnr.equals("2") && chrsfyjxxbx.equals("1"))) && "".equals(yjnr)) {
                            UIHelper.showTip(DaibangwClActivity.this, chryjmc.get(k).toString() + "不能为空！");
                            UIHelper.closeProgressDialog();
                            return;
                        }
                        // sysidindex lists the row numbers sent; three rows give "0,1,2". It
                        // matches the _yjlr_ suffixes below.
                        if ("".equals(sysidindex)) {
                            sysidindex = String.valueOf(k);
                        } else {
                            sysidindex += "," + String.valueOf(k);
                        }
                        Log.d("jw", "======sysidindex=" + sysidindex);

                        // Each row's fields carry the suffix _yjlr_k, so row 1 sends
                        // stryjnr_yjlr_1. The unit and user fields come from preferences, and the
                        // option value comes from yjxxc[k].
                        params.put("lngywlzjbxxid_yjlr_"+k, gwlzid);
                        params.put("lnglcbzid_yjlr_"+k, ywczpkids);
                        params.put("lnglcrwczid_yjlr_"+k, lnglcrwczid.get(k).toString());
                        params.put("intyjbh_yjlr_"+k, intyjbh.get(k).toString());
                        params.put("stryjmc_yjlr_"+k, chryjmc.get(k).toString());
                        params.put("lngxxid_yjlr_"+k, sharedPreferences.getString("UNITID", ""));
                        params.put("lnglrrid_yjlr_"+k, sharedPreferences.getString("", ""));
                        params.put("strlrrxm_yjlr_"+k, sharedPreferences.getString("NAME", ""));
                        params.put("lngzrrid_yjlr_"+k, sharedPreferences.getString("", ""));
                        params.put("strzrrxm_yjlr_"+k, sharedPreferences.getString("NAME", ""));
                        params.put("stryjsflj_yjlr_"+k, StringUtils.formatString(yjxxc[k]));
                        params.put("stryjnr_yjlr_"+k, yjnr);

                        Log.d("jw", "======params=" + params.toString());
                        k=k+1;

                    }
                }
                params.put("sysidindex", sysidindex);
                params.put("lnglcbzids", ywczpkids);
                params.put("lngywlzjbxxid", gwlzid);
                params.put("chrsfxsfsdx", "1");
                params.put("smscontent", "");


                // The next-step choice comes from the helper. A null or empty result stops the
                // save before any request is made.
                String rw=nextStupDeal.getNextStup(this);
                if(StringUtils.isNull(rw)){
                    return;
                }
                Logger.d("***********rw="+rw);
                params.put("jsonxbrw", rw);//下步意见
                params.put("service", "WorkFlowMobileBP.saveGzlcQdlz");
                // The progress dialog opens only after all the checks above have passed.
                UIHelper.showProgressDialog(this);

                Log.d("jw", "======params=" + params.toString());
                ApiClient.getGeneralJson(DaibangwClActivity.this, params, new ApiCallback() {
                    @Override
                    public void onSuccessToJson(JSONObject jsonobject) {
                        try {
                            Logger.d("" + jsonobject);
                            String statusCode = jsonobject.getString("statusCode");
                            // statusCode "0" means success: tip, completion broadcast, close.
                            // Otherwise the server's message is shown and the screen stays open
                            // for another try.
                            if ("0".equals(statusCode)) {
                                UIHelper.showTip(DaibangwClActivity.this, "操作成功！");
                                clSuccess();
                                finish();
                            } else {
                                UIHelper.showTip(DaibangwClActivity.this, jsonobject.getString("message"));
                            }
                        } catch (JSONException e) {
                            Log.d("jw", "====JSONException===" + e.toString());
                            UIHelper.showTip(DaibangwClActivity.this, getResources().getString(R.string.data_error));
                        }
                        // Closed after both outcomes and after a parse error.
                        UIHelper.closeProgressDialog();
                    }

                    @Override
                    public void onSuccess(JSONModel jsonModel) {

                    }

                    @Override
                    public void onFail() {
                        UIHelper.closeProgressDialog();
                        UIHelper.showTip(DaibangwClActivity.this, getResources().getString(R.string.service_error));
                    }
                });
            } catch (JSONException e) {
                Log.d("jw", "====JSONException===" + e.toString());
            }
        }
    }

    /**
     * Opens a dialog asking for an opinion for the action named name, then posts it with task id
     * typeid to WorkFlowMobileBP.saveGzlcTyfb. An empty opinion is sent as it is, and with no
     * network the positive button does nothing. Success takes the same path as qdlzSave: tip,
     * clSuccess, finish.
     */
    public void tyfbSave(final String typeid, final String name) {
        // A new EditText is created on each call. The dialog's button reads it at click time.
        editt = new EditText(DaibangwClActivity.this);
        editt.setLines(2);
        editt.setId(R.id.my_edit);
        new AlertDialog.Builder(DaibangwClActivity.this)
                .setTitle("请录入"+name+"意见")
                .setView(editt)
                .setPositiveButton(name, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // View.findViewById returns the view itself when its own id matches, so
                        // this yields editt.
                        EditText editmy = (EditText) editt.findViewById(R.id.my_edit);
                        String yjnr = editmy.getText().toString();

                        if (Networkstate.isNetworkAvailable(DaibangwClActivity.this)) {
                            UIHelper.showProgressDialog(DaibangwClActivity.this);
                            Map<String, String> params = new HashMap<String, String>();
                            try {
                                params.put("lnglcrwczids", typeid);
                                params.put("lngywlzjbxxid", gwlzid);

                                params.put("stryjnr", yjnr);
                                params.put("service", "WorkFlowMobileBP.saveGzlcTyfb");
                                Log.d("jw", "======params=" + params.toString());
                                Logger.d(1);
                                ApiClient.getGeneralJson(DaibangwClActivity.this, params, new ApiCallback() {
                                    @Override
                                    public void onSuccessToJson(JSONObject jsonobject) {
                                        try {
                                            String statusCode = jsonobject.getString("statusCode");
                                            if ("0".equals(statusCode)) {

                                                UIHelper.showTip(DaibangwClActivity.this, "操作成功！");
                                                clSuccess();
                                                finish();
                                            } else {
                                                UIHelper.showTip(DaibangwClActivity.this, jsonobject.getString("message"));
                                            }
                                        } catch (JSONException e) {
                                            Log.d("jw", "====JSONException===" + e.toString());
                                            UIHelper.showTip(DaibangwClActivity.this, getResources().getString(R.string.data_error));
                                        }
                                        UIHelper.closeProgressDialog();
                                    }

                                    @Override
                                    public void onSuccess(JSONModel jsonModel) {

                                    }

                                    @Override
                                    public void onFail() {
                                        UIHelper.closeProgressDialog();
                                        UIHelper.showTip(DaibangwClActivity.this, getResources().getString(R.string.service_error));
                                    }
                                });
                            } catch (Exception e) {
                                Log.d("jw", "====Exception===" + e.toString());
                            }
                        }
                    }
                })
                .setNegativeButton("取 消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
    }

    /**
     * Same dialog and request shape as tyfbSave, but posting to WorkFlowMobileBP.saveGzlcCxfb for
     * the action captioned name. The editt field is shared with tyfbSave and replaced on each
     * call. The positive button reads whichever EditText the field holds when it is tapped.
     */
    public void cxfbSave(final String typeid, final String name) {
        editt = new EditText(DaibangwClActivity.this);
        editt.setLines(2);
        editt.setId(R.id.my_edit);
        Logger.d("bu同意发布="+typeid);

        new AlertDialog.Builder(DaibangwClActivity.this)
                .setTitle("请录入"+name+"意见")
                .setView(editt)
                .setPositiveButton(name, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        EditText editmy = (EditText) editt.findViewById(R.id.my_edit);
                        String yjnr = editmy.getText().toString();

                        if (Networkstate.isNetworkAvailable(DaibangwClActivity.this)) {
                            UIHelper.showProgressDialog(DaibangwClActivity.this);
                            Map<String, String> params = new HashMap<String, String>();
                            try {
                                params.put("lnglcrwczids", typeid);
                                params.put("lngywlzjbxxid", gwlzid);

                                params.put("stryjnr", yjnr);
                                params.put("service", "WorkFlowMobileBP.saveGzlcCxfb");
                                Log.d("jw", "======params=" + params.toString());
                                ApiClient.getGeneralJson(DaibangwClActivity.this, params, new ApiCallback() {
                                    @Override
                                    public void onSuccessToJson(JSONObject jsonobject) {
                                        try {
                                            String statusCode = jsonobject.getString("statusCode");
                                            if ("0".equals(statusCode)) {
                                                UIHelper.showTip(DaibangwClActivity.this, "操作成功！");
                                                clSuccess();
                                                finish();
                                            } else {
                                                UIHelper.showTip(DaibangwClActivity.this, jsonobject.getString("message"));
                                            }
                                        } catch (JSONException e) {
                                            Log.d("jw", "====JSONException===" + e.toString());
                                            UIHelper.showTip(DaibangwClActivity.this, getResources().getString(R.string.data_error));
                                        }
                                        UIHelper.closeProgressDialog();
                                    }

                                    @Override
                                    public void onSuccess(JSONModel jsonModel) {

                                    }

                                    @Override
                                    public void onFail() {
                                        UIHelper.closeProgressDialog();
                                        UIHelper.showTip(DaibangwClActivity.this, getResources().getString(R.string.service_error));
                                    }
                                });
                            } catch (Exception e) {
                                Log.d("jw", "====Exception===" + e.toString());
                            }
                        }

                    }
                })
                .setNegativeButton("取 消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
    }

    /**
     * A drag of more than 100 pixels to the right shows the basic-info pane, and more than 100 to
     * the left shows the process pane. For example, a drag from x 300 to x 120 gives x = -180, so
     * doResult(RIGHT) is called. Smaller moves and vertical distance change nothing.
     */
    private GestureDetector.OnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            float x = e2.getX() - e1.getX();
            float y = e2.getY() - e1.getY();
            Log.d(TAG, "=======x=" + x);
            if (x > 100) {// 向右
                doResult(LEFT);
            } else if (x < -100) {// 向左
                doResult(RIGHT);
            }

            return true;
        }
    };

    /**
     * Every touch goes to the gesture detector first and then through normal dispatch. Flings are
     * therefore detected even over child views that consume the touch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        super.dispatchTouchEvent(event);
        return false;
    }

    /**
     * Shows one of the two panes and sets the tab backgrounds to match. Codes other than RIGHT and
     * LEFT do nothing.
     */
    public void doResult(int action) {
        switch (action) {
            case RIGHT:
                // 左右翻动
                svjbxx.setVisibility(View.GONE);
                jbxxBtn.setBackgroundResource(R.drawable.fenzu_c_bg);
                svblgc.setVisibility(View.VISIBLE);
                blgcBtn.setBackgroundResource(R.drawable.fenzu_p_bg);

                break;

            case LEFT:
                svblgc.setVisibility(View.GONE);
                blgcBtn.setBackgroundResource(R.drawable.fenzu_c_bg);
                svjbxx.setVisibility(View.VISIBLE);
                jbxxBtn.setBackgroundResource(R.drawable.fenzu_p_bg);
                break;
        }
    }

    /**
     * Announces a completed item with the action com.elvifen.eduapp.Gwsuccess.
     */
    public void clSuccess() {

        Intent bi = new Intent("com.elvifen.eduapp.Gwsuccess");
        // Sent by each of the three save paths just before the screen closes.
        this.sendBroadcast(bi);
    }

    /**
     * Releases the receiver registered in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        this.unregisterReceiver(nextStupDeal.broadcastReceiver);

    }


}
