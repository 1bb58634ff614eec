/*
 * An Android screen that fills in and submits a request form, with a longer variant when the
 * "flag" extra equals CC_TYPE. onCreate builds the views, then initData loads options from the
 * server, fills the spinners and calls dealNextStup to generate next-step task controls: radio
 * buttons when there is one group, checkboxes per task otherwise. Handler picks arrive through a
 * registered broadcast receiver, which writes the chosen handler into view tags. sure validates
 * the form, uses getNextStup to turn those tags into JSON, and uploads everything with the
 * attached photo files. Generated views are found again by fixed id offsets, so creation and
 * lookup code must change together.
 */
package com.elvifen.eduapp.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.elvifen.eduapp.BaseActivity;
import com.elvifen.eduapp.R;
import com.elvifen.eduapp.models.JSONModel;
import com.elvifen.eduapp.ui.TimePicker.TimerEditView;
import com.elvifen.eduapp.utils.ApiCallback;
import com.elvifen.eduapp.utils.ApiClient;
import com.elvifen.eduapp.utils.DataProcessListener;
import com.elvifen.eduapp.utils.DateFormat;
import com.elvifen.eduapp.utils.FileModel;
import com.elvifen.eduapp.utils.Logger;
import com.elvifen.eduapp.utils.Networkstate;
import com.elvifen.eduapp.utils.StringUtils;
import com.elvifen.eduapp.utils.UIHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请假，出差申请
 */
public class QjccAddActivity extends BaseActivity {
    /**
     * The shown code branches only on CC_TYPE, so QJ_TYPE and any other flag value take the
     * shorter form; the flag is also sent unchanged as the chrlx parameter.
     */
    public static final String QJ_TYPE = "1";
    public static final String CC_TYPE = "2";
    /**
     * Both are sent as the lnglcbzids and lngywlzjbxxid extras by every choose-handler button in
     * dealNextStup.
     */
    public String gwlzid,ywczpkids;
    public TimerEditView startTime_edt;
    public TimerEditView endTime_edt;
    /**
     * next_ll is the section shown or hidden by whether any next-step tasks came back, and
     * getNextStup later reuses the same field as a scratch pointer to group layouts. next_parent
     * receives one generated layout per task group.
     */
    public LinearLayout next_ll,next_parent;
    public TextView name_edt;
    public EditText why_edt,pname_edt,penson_edt,place_edt,zunit_edt;
    /**
     * Prefix shown before handler names in the generated text views; a text equal to exactly this
     * prefix counts as "no handler chosen" in getNextStup.
     */
    public String bldx="";
    public String[] jfIDArray;
    public LinearLayout.LayoutParams fjbtnparams;
    /**
     * Distinct group numbers (intzsxh) of the tasks from the last xbrwlist entry handled by
     * dealNextStup; its length picks the radio or checkbox mode and the getNextStup branch.
     */
    public int[] groupIDArray;
    /**
     * Per-task values for radio mode, indexed by radio position: isMustChoose "1" requires a real
     * handler before saving, and choosePerson is passed as the picker's "flag" extra.
     */
    public String[] isMustChoose,choosePerson;
    public ScrollView scrolls;
    /**
     * Each spinner's selected position indexes the matching id array returned by initSpinner;
     * sp_cg, sp_pxlx, sp_fs, sp_jf and sp_jibie are looked up only when the flag is CC_TYPE.
     */
    public Spinner sp_cg,sp_subject, sp_flow,sp_grade,sp_fs,sp_jf,sp_jibie,sp_pxlx,sp_dept,sp_type;
    /**
     * Index of the group layout last highlighted by a checked checkbox; getNextStup only tests
     * that it is non-negative.
     */
    public int currentGroup = 0;
    /**
     * Scratch copies of the current task's intczzgsbz, chrbxxzczz and chrznxzqsczz while
     * dealNextStup builds checkbox rows; each row stores its own copy in view tags, so after
     * loading these fields only reflect the last task.
     */
    public String personCount = "1";
    public String isMustChoosedPerson = "1";
    public String isMustChoosedAssignPerson="1";
    /**
     * Server value chrxbrwdhdg_fq_all_exist: "false" with one group selects radio mode, and "true"
     * highlights the whole section as one block and turns off cross-group unchecking.
     */
    public String outerChooseModel="";
    /**
     * Rebuilt on every getNextStup call: indices (as strings) of tasks whose handler text views go
     * into the JSON, e.g. "0" and "2" map to text views 28000 and 28002.
     */
    public ArrayList<String> choosedItems = new ArrayList<String>();
    /**
     * The message object from getQjccApply; it stays null if the load fails.
     */
    public JSONObject message = null;
    /**
     * Server ids aligned by position with the entries of the matching spinner, as returned by
     * initSpinner.
     */
    public String[] subjectIDArray,gradeIDArray,flowIDArray,cgIDArray,deptIDArray,typeIDArray,fsIDArray,pxlxIDArray,jibieIDArray;
    public String currentTypeString="";
    public String currentType="";
    /**
     * Buffer reused by sure for fellow-traveller ids joined by "|"; it is cleared before each
     * rebuild.
     */
    StringBuffer chooseUserids = new StringBuffer("");
    public ArrayList choosedTeachIds = new ArrayList();  //保存选择人员的id号，帮助再次打开时能够我们自动选择好原来已选用户，方便选择

    /**
     * Names from the person picker, kept in the same order as choosedTeachIds and joined for
     * display in onActivityResult.
     */
    public ArrayList choosedTeachNames = new ArrayList();
    StringBuffer chooseNameTemp;
    /**
     * Load time in yyyy-MM-dd HH:mm form. Both pickers start at it, and the start picker rejects
     * values that fail dateCompare against it. It is not refreshed, so a screen left open keeps
     * its original lower bound.
     */
    String now;
    /**
     * Task id fragment and handler JSON of the last task processed in radio mode; they become the
     * tags of text view 28000, which matches the last radio button that dealNextStup checks by
     * default.
     */
    String tempFlag1;
    String tempFlag2;
    public SharedPreferences shared;
    /**
     * Set by dealNextStup to 1 only when there is one group and outerChooseModel is "false";
     * getNextStup, the broadcast receiver and the id lookups all branch on it.
     */
    public int innerChooseModel=1;//1-单选，2-多选


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qjcc_add);
        // initView must run before initData, because the server callback fills spinners and
        // next_parent, which initView looks up.
        initView();
        initData();
        initImageDeal();
        // Listens for handler-pick broadcasts for the lifetime of the activity; onDestroy
        // unregisters this same receiver instance.
        registerReceiver(broadcastReceiver,intentFilter);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(broadcastReceiver);
    }

    /**
     * Reads the "type" extra (title text) and the "flag" extra, then wires the views and date
     * pickers. Any exception is only logged, which leaves later fields null for initData and sure
     * to trip over inside their own catches.
     */
    public void initView(){
        try {
            initTopView(this);
            // getExtras() must be non-null; a missing flag leaves currentType null, so the equals
            // call below throws and setup ends in the catch.
            currentTypeString = getIntent().getExtras().getString("type");
            currentType = getIntent().getExtras().getString("flag");
            scrolls = (ScrollView) findViewById(R.id.sc1);
            top_sure_btn.setVisibility(View.VISIBLE);
            bldx = getString(R.string.bldx);
            top_sure_btn.setText("保存");
            // NAME from this preference file fills the applicant field that sure sends as
            // strsqrxm.
            shared = getSharedPreferences("ELVIFEN_NEWAPP_SP", MODE_PRIVATE);
            Calendar c = Calendar.getInstance();
            // Calendar.MONTH is zero-based, hence the +1. Each part is padded to two digits so the
            // text matches the yyyy-MM-dd HH:mm pattern used by the pickers and by dateCompare.
            now = c.get(Calendar.YEAR) + "-" + StringUtils.formatNum(c.get(Calendar.MONTH) + 1, 2) + "-"
                    + StringUtils.formatNum(c.get(Calendar.DATE), 2) + " " + StringUtils.formatNum(c.get(Calendar.HOUR_OF_DAY), 2) + ":"
                    + StringUtils.formatNum(c.get(Calendar.MINUTE), 2);
            top_title_txt.setText("我要"+currentTypeString);
            sp_dept = getSpinnerByid(R.id.sp_dept);
            sp_grade = getSpinnerByid(R.id.sp_grade);
            sp_type = getSpinnerByid(R.id.sp_type);
            next_ll = (LinearLayout) findViewById(R.id.next_ll);
            next_parent = (LinearLayout) findViewById(R.id.next_parent);
            sp_subject = getSpinnerByid(R.id.sp_subject);
            sp_flow = getSpinnerByid(R.id.sp_flow);
            // Rows and controls used only by this variant; outside this branch their fields stay
            // null, which is why initData and sure test CC_TYPE again before touching them.
            if (currentType.equals(CC_TYPE)) {
                ((LinearLayout) findViewById(R.id.layout_cc1)).setVisibility(View.VISIBLE);
                ((LinearLayout) findViewById(R.id.layout_cc2)).setVisibility(View.VISIBLE);
                ((LinearLayout) findViewById(R.id.layout_cc3)).setVisibility(View.VISIBLE);
                ((LinearLayout) findViewById(R.id.layout_cc4)).setVisibility(View.VISIBLE);
                ((LinearLayout) findViewById(R.id.layout_cc5)).setVisibility(View.VISIBLE);
                ((LinearLayout) findViewById(R.id.layout_cc6)).setVisibility(View.VISIBLE);
                ((LinearLayout) findViewById(R.id.layout_cc7)).setVisibility(View.VISIBLE);
                ((LinearLayout) findViewById(R.id.layout_cc8)).setVisibility(View.VISIBLE);
                sp_cg = getSpinnerByid(R.id.sp_cg);
                sp_pxlx = getSpinnerByid(R.id.sp_pxlx);
                sp_fs = getSpinnerByid(R.id.sp_fs);
                sp_jf = getSpinnerByid(R.id.sp_jf);
                sp_jibie = getSpinnerByid(R.id.sp_jibie);
                penson_edt = (EditText) findViewById(R.id.person);
                place_edt = (EditText) findViewById(R.id.place);
                zunit_edt = (EditText) findViewById(R.id.zunit);
                pname_edt = (EditText) findViewById(R.id.pname);
                // Tapping the fellow-traveller field opens the person picker instead of editing
                // text.
                penson_edt.setOnClickListener(choosePersonClick);
            }
            startTime_edt = (TimerEditView) findViewById(R.id.start_time);
            endTime_edt = (TimerEditView) findViewById(R.id.end_time);
            startTime_edt.setType("yyyy-MM-dd HH:mm");
            startTime_edt.setValidationInterface(new TimerEditView.ValidationInterface() {
                @Override
                public boolean validation(String str) {

                    boolean flag = true;
                    // A start value that fails dateCompare against the load time shows the time
                    // tip, and false is returned to the picker.
                    if (!DateFormat.dateCompare(now, str, "yyyy-MM-dd HH:mm")) {
                        flag = false;
                        UIHelper.showTip(QjccAddActivity.this,getResources().getString(R.string.time_tip));
                    }
                    return flag;
                }
            });

            endTime_edt.setType("yyyy-MM-dd HH:mm");
            endTime_edt.setValidationInterface(new TimerEditView.ValidationInterface() {
                @Override
                public boolean validation(String str) {

                    boolean flag = true;
                    // The end is checked against whatever the start field shows at that moment;
                    // sure repeats the start/end comparison before saving.
                    if (!DateFormat.dateCompare(startTime_edt.getText().toString(), str, "yyyy-MM-dd HH:mm")) {
                        flag = false;
                        UIHelper.showTip(QjccAddActivity.this, "请选择" + startTime_edt.getText().toString() + "以后的时间！");
                    }
                    return flag;
                }
            });
            // Both fields start equal to now, so an untouched form passes or fails the save-time
            // comparison depending only on how dateCompare treats equal values.
            endTime_edt.setText(now);
            startTime_edt.setText(now);
            why_edt = (EditText) findViewById(R.id.why);
            name_edt = (TextView) findViewById(R.id.name);
            // Applicant name from preferences, empty if never stored.
            name_edt.setText(shared.getString("NAME", ""));

        }catch(Exception e){
            Logger.d(e);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode , Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != 0 && requestCode != 0) return;

        switch (requestCode) {
            // Request code 100 comes from choosePersonClick.
            case 100:
                if(data!=null) {
                    // Both lists are replaced wholesale by the picker's extras and become null if
                    // the picker omits them.
                    choosedTeachIds = data.getStringArrayListExtra("ids");
                    choosedTeachNames = data.getStringArrayListExtra("names");
                    chooseNameTemp = new StringBuffer("");
                    if (choosedTeachIds != null && choosedTeachIds.size() > 0) {
                        // Names are joined with a trailing separator, e.g. ["A","B"] gives "A、B、";
                        // an empty id list leaves the field blank.
                        for (Object name : choosedTeachNames) {
                            chooseNameTemp.append(name.toString());
                            chooseNameTemp.append("、");
                        }
                    }
                    penson_edt.setText(chooseNameTemp.toString());
                }
                break;
        }
    }
    /**
     * Server value oa_leave_travel_simple. "0" hides most of the extra rows in initData and makes
     * sure skip the matching parameters, so both places must keep testing the same value.
     */
    private String isHideRed = "";
    /**
     * Requests service OaMobileBP.getQjccApply for the current flag. Without a network it only
     * shows a tip, so no spinner or task control is built.
     */
    public void initData() {
        try {
            if (Networkstate.isNetworkAvailable(this)) {
                UIHelper.showProgressDialog(this);
                Map<String, String> paramMap = new HashMap<String, String>();
                paramMap.put("service", "OaMobileBP.getQjccApply");
                paramMap.put("chrlx", currentType);

                ApiClient.getGeneralJson(this, paramMap, new ApiCallback() {
                    @Override
                    public void onSuccessToJson(JSONObject obj) {
                        try {
                            // Only statusCode "0" fills the form; any other code just closes the
                            // progress dialog in finally.
                            if ("0".equals(obj.getString("statusCode"))) {
                                message = obj.getJSONObject("message");
                                // A missing key throws JSONException here, which skips all
                                // remaining spinner and task setup and shows the data error tip.
                                isHideRed = message.getString("oa_leave_travel_simple");
                                // Each returned array lets sure map the spinner's selected
                                // position back to a server id.
                                deptIDArray = initSpinner(QjccAddActivity.this, message, "deptlist",
                                        sp_dept, "dept_name", "dept_id",true);
                                subjectIDArray = initSpinner(QjccAddActivity.this, message, "subjectlist",
                                        sp_subject, "subject_name", "subject_id",true);
                                gradeIDArray = initSpinner(QjccAddActivity.this, message, "gradelist",
                                        sp_grade, "grade_name", "grade_id",true);
                                typeIDArray = initSpinner(QjccAddActivity.this, message, "lxlist"
                                        , sp_type, "select_value", "select_code",true);
                                flowIDArray = initSpinner(QjccAddActivity.this, message, "lcxxlist",
                                        sp_flow, "strlcmc", "lnglcxxid",true);
                                if (currentType.equals(CC_TYPE)) {
                                    cgIDArray = initSpinner(QjccAddActivity.this, message, "resultlist",
                                            sp_cg, "select_value", "select_code",false);
                                    // With "0", layout_cc1 to layout_cc5 and layout_cc8 are hidden
                                    // and the four extra spinners are never filled, leaving their
                                    // id arrays null; the result spinner and layout_cc6/7 stay in
                                    // use, and sure skips the rest under the same test.
                                    if ("0".equals(isHideRed)) {
                                        ((LinearLayout) findViewById(R.id.layout_cc1)).setVisibility(View.GONE);
                                        ((LinearLayout) findViewById(R.id.layout_cc2)).setVisibility(View.GONE);
                                        ((LinearLayout) findViewById(R.id.layout_cc3)).setVisibility(View.GONE);
                                        ((LinearLayout) findViewById(R.id.layout_cc4)).setVisibility(View.GONE);
                                        ((LinearLayout) findViewById(R.id.layout_cc5)).setVisibility(View.GONE);
                                        ((LinearLayout) findViewById(R.id.layout_cc8)).setVisibility(View.GONE);
                                    } else {
                                        fsIDArray = initSpinner(QjccAddActivity.this, message, "modelist",
                                                sp_fs, "select_value", "select_code",false);
                                        jfIDArray = initSpinner(QjccAddActivity.this, message, "fundslist",
                                                sp_jf, "select_value", "select_code",false);
                                        pxlxIDArray = initSpinner(QjccAddActivity.this, message, "identitylist",
                                                sp_pxlx, "select_value", "select_code",false);
                                        jibieIDArray = initSpinner(QjccAddActivity.this, message, "levellist",
                                                sp_jibie, "select_value", "select_code",false);
                                    }
                                }
                                //下步选择
                                dealNextStup(message, QjccAddActivity.this);
                            }
                        } catch (JSONException e) {
                            Logger.d("====JSONException===" + e.toString());
                            UIHelper.showTip(QjccAddActivity.this, getResources().getString(R.string.data_error));
                        } finally {
                            // Closing in finally covers both the success path and the JSON failure
                            // path; onFail closes the dialog itself.
                            UIHelper.closeProgressDialog();
                        }
                    }

                    @Override
                    public void onSuccess(JSONModel obj) {

                    }

                    @Override
                    public void onFail() {
                        UIHelper.closeProgressDialog();
                        UIHelper.showTip(QjccAddActivity.this, getResources().getString(R.string.service_error));

                    }


                });
            } else {
                UIHelper.showTip(this, getResources().getString(R.string.neterror));
            }

        } catch (Exception e) {
            UIHelper.showTip(this, getResources().getString(R.string.data_error));
        }

    }

    public View.OnClickListener choosePersonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(QjccAddActivity.this, ChoosePersonActivity.class);
            intent.putStringArrayListExtra("ids", choosedTeachIds);
            intent.putStringArrayListExtra("names", choosedTeachNames);
            // usertypeid 100 and the title are inputs to the picker; its answer returns to
            // onActivityResult under request code 100.
            intent.putExtra("usertypeid", 100);
            intent.putExtra("title", "选择同出差人");
            startActivityForResult(intent, 100);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
    };

    /**
     * Checks run in a fixed order and stop at the first failure with a tip: department or grade,
     * type, both dates, dateCompare of start and end, duration, then next-step selection. Only
     * then are parameters and attachments assembled and sent. Without a network the method does
     * nothing.
     */
    @Override
    public void sure(View v) {
        try {
            if (Networkstate.isNetworkAvailable(this)) {
                boolean isDeptOrGrade = false;
                String deptid = "";
                // The lookup assumes the spinner's item id equals its position in the array
                // initSpinner returned.
                if (deptIDArray != null && deptIDArray.length > 0) {
                    deptid = deptIDArray[(int) sp_dept.getSelectedItemId()];
                }
                // A department or grade counts only when its id is non-empty and not "0". For
                // example, department "0" with grade "12" passes, while both "0" is rejected.
                if (!StringUtils.isNull(deptid) && !"0".equals(deptid)) {
                    isDeptOrGrade = true;
                }
                String gradeid = "";
                if (gradeIDArray != null && gradeIDArray.length > 0) {
                    gradeid = gradeIDArray[(int) sp_grade.getSelectedItemId()];
                }
                if (!StringUtils.isNull(gradeid) && !"0".equals(gradeid)) {
                    isDeptOrGrade = true;
                }
                if (!isDeptOrGrade) {
                    UIHelper.showTip(this, "请选择部门或者年级!");
                    return;
                }
                // Unlike department and grade, the type id is read without a length check; "0" is
                // treated as no type chosen.
                String typeid = typeIDArray[(int) sp_type.getSelectedItemId()];
                if (!StringUtils.isNull(typeid) && "0".equals(typeid)) {
                    UIHelper.showTip(this, "请选择类型!");
                    return;
                }
                String startTime = startTime_edt.getText().toString();
                String endTime = endTime_edt.getText().toString();
                if (StringUtils.isNull(endTime) || StringUtils.isNull(startTime)) {
                    UIHelper.showTip(this, "请选择日期!");
                    return;
                }
                if (!DateFormat.dateCompare(startTime, endTime, "yyyy-MM-dd HH:mm")) {
                    UIHelper.showTip(this, "时间选择错误!");
                    return;
                }
                // The duration is only checked for emptiness and is sent unchanged as fltts.
                String times = ((EditText) findViewById(R.id.times)).getText().toString();
                if (StringUtils.isNull(times)) {
                    UIHelper.showTip(this, "请输入时长!");
                    return;
                }
                String subjectid = "";
                if (subjectIDArray != null && subjectIDArray.length > 0) {
                    subjectid = subjectIDArray[(int) sp_subject.getSelectedItemId()];
                }
                String flowid = "";
                if (flowIDArray != null && flowIDArray.length > 0) {
                    flowid = flowIDArray[(int) sp_flow.getSelectedItemId()];
                }
                // getNextStup shows its own tip and returns "" on any problem, so an empty result
                // simply stops the save.
                String nextstup = getNextStup(this);
                if (StringUtils.isNull(nextstup)) {
                    return;
                }
                Map<String, String> paramMap = new HashMap<String, String>();
                paramMap.put("service", "OaMobileBP.saveQjccInfo");
                paramMap.put("strlxbh", typeid);
                paramMap.put("dtmkssj", startTime);
                paramMap.put("dtmjssj", endTime);
                paramMap.put("strsqrxm", name_edt.getText().toString());
                paramMap.put("lnglcxxid", flowid);
                paramMap.put("chrlx", currentType);
                paramMap.put("fltts", times);
                // dept_name is the spinner's displayed text and is sent only when departments were
                // loaded; subject_id and grade_id are always sent, possibly empty.
                if (deptIDArray != null && deptIDArray.length > 0) {
                    paramMap.put("dept_name", sp_dept.getSelectedItem().toString());
                    paramMap.put("dept_id", deptid);
                }
                paramMap.put("subject_id", subjectid);
                paramMap.put("grade_id", gradeid);
                paramMap.put("jsonxbrw", nextstup);
                paramMap.put("strbz", why_edt.getText().toString());
                // The result spinner and place are always sent in this variant; the other fields
                // only when isHideRed is not "0", matching what initData filled.
                if (currentType.equals(CC_TYPE)) {
                    paramMap.put("strs7", cgIDArray[(int) sp_cg.getSelectedItemId()]);
                    paramMap.put("strdd", place_edt.getText().toString());
                    if (!"0".equals(isHideRed)) {
                        paramMap.put("strs1", pname_edt.getText().toString());
                        paramMap.put("strs2", zunit_edt.getText().toString());
                        paramMap.put("strs3", pxlxIDArray[(int) sp_pxlx.getSelectedItemId()]);
                        paramMap.put("strs4", jibieIDArray[(int) sp_jibie.getSelectedItemId()]);
                        paramMap.put("strs5", fsIDArray[(int) sp_fs.getSelectedItemId()]);
                        paramMap.put("strs6", jfIDArray[(int) sp_jf.getSelectedItemId()]);
                        //多选同出差人处理
                        chooseUserids.setLength(0);
                        if (choosedTeachIds.size() > 0) {
                            for (int i = 0; i < choosedTeachIds.size(); i++) {
                                chooseUserids.append(choosedTeachIds.get(i).toString());
                                if (i != choosedTeachIds.size() - 1) {
                                    chooseUserids.append("|");
                                }
                            }
                        }
                        paramMap.put("strtccr", chooseUserids.toString());
                    }
                }
                Logger.d(paramMap);
                List<FileModel> fileModels = new ArrayList<FileModel>();
                View child;
                String imagepath = "";
                // Each child of the photo container carries its image path as its tag, and every
                // child becomes one FileModel under the name "file".
                int size = photoWarpView.getChildCount();
                for (int i = 0; i < size; i++) {
                    child = photoWarpView.getChildAt(i);
                    imagepath = (String) child.getTag();
                    fileModels.add(new FileModel("file", new File(imagepath)));
                }
                UIHelper.showProgressDialog(this);
                // Sends the form and files together, with dataProcessListener reporting upload
                // progress into the open dialog.
                ApiClient.getGeneralJson(this, paramMap, fileModels, new ApiCallback() {
                    @Override
                    public void onSuccessToJson(JSONObject obj) {
                        UIHelper.closeProgressDialog();
                        Logger.d(obj.toString());
                        try {
                            String code = obj.getString("statusCode");
                            // Status "0" returns RESULT_OK to the caller and closes the screen;
                            // "1065" shows the tip about an existing time range; any other code
                            // shows a generic failure tip and leaves the form open for another
                            // try.
                            if ("0".equals(code)) {
                                UIHelper.showTip(QjccAddActivity.this, "提交成功！");
                                setResult(RESULT_OK);
                                finish();
                            } else if ("1065".equals(code)) {
                                UIHelper.showTip(QjccAddActivity.this, "申请时间段已经存在，不能提交！");
                            } else {
                                UIHelper.showTip(QjccAddActivity.this, "提交失败！");
                            }
                        } catch (JSONException e) {
                            Logger.d("====JSONException===" + e.toString());
                            UIHelper.closeProgressDialog();
                            UIHelper.showTip(QjccAddActivity.this, getResources().getString(R.string.data_error));
                        }
                    }

                    @Override
                    public void onSuccess(JSONModel obj) {

                    }

                    @Override
                    public void onFail() {
                        UIHelper.closeProgressDialog();
                        UIHelper.showTip(QjccAddActivity.this, getResources().getString(R.string.service_error));
                    }
                }, dataProcessListener);
            }
        }catch(Exception e){
            Logger.d(e);
            UIHelper.showTip(this, getResources().getString(R.string.data_error));
        }
    }
    /**
     * Progress arrives as a float and is formatted by StringUtils.getPercentDesc; the dialog
     * update is posted through handler rather than run inside the callback.
     */
    private DataProcessListener dataProcessListener = new DataProcessListener() {
        @Override
        public void onProcessChange(float process) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    UIHelper.updateProgressDialog("已完成" + StringUtils.getPercentDesc(process)+"%");
                }
            });

        }
    };

    /**
     * Builds the jsonxbrw string {"xbrw":[{task ids,"xbzrr":[handlers]},...]}. Task ids come from
     * a handler text view's tag_first, and handlers from its tag_second, which the broadcast
     * receiver overwrites after a pick. Returns "" after a tip when a required handler is missing
     * or nothing is selected, and also whenever an exception is caught.
     */
    public String getNextStup(Context ctext) {
        try {
            choosedItems = new ArrayList<String>();
            int taskCount = 0;
            // In checkbox mode each task adds three children to its group layout (row, handler
            // text, divider), so summing child counts and dividing by three gives the task count.
            // For example, groups with 2 and 1 tasks give 9 children, and (9+1)/3 = 3.
            if (groupIDArray.length >= 1 && innerChooseModel == 2) {
                for (int q = 0; q < groupIDArray.length; q++) {
                    next_ll = (LinearLayout) next_parent.getChildAt(q);
                    taskCount = taskCount + next_ll.getChildCount();
                    next_ll = null;
                }
                taskCount = (taskCount + 1) / 3;

                if (currentGroup >= 0 && innerChooseModel == 2) {
                    //多选
                    for (int k = 0; k < taskCount; k++) {
                        // Ids match those set in dealNextStup: checkbox k+26000 and handler text
                        // k+28000, where k is the task's index in lstGzlcLcrwlzgx.
                        CheckBox checkBox = (CheckBox) next_parent.findViewById(k + 26000);
                        TextView tv = (TextView) next_parent.findViewById(k + 28000);
                        if (checkBox.isChecked()) {
                            // tag_second holds the task's chrbxxzczz. "1" requires a real handler,
                            // so a text that is empty or exactly the bldx prefix blocks saving
                            // with a tip naming the task.
                            if (checkBox.getTag(R.id.tag_second).toString().equals("1")) {
                                if (StringUtils.isNull(tv.getText().toString())
                                        || bldx.equals(tv.getText().toString())) {
                                    UIHelper.showTip(ctext, "请选择" + checkBox.getText().toString() + "的办理对象！");
                                    return "";
                                } else {
                                    choosedItems.add(k + "");
                                }
                            } else {
                                choosedItems.add(k + "");
                            }
                        }
                    }
                }
            } else {
                //单选
                next_ll = (LinearLayout) next_parent.getChildAt(0);
                TextView tv = (TextView) next_parent.findViewById(28000);
                RadioGroup radioGroup = (RadioGroup) next_parent.findViewById(R.id.my_29000);

                // A required task without a real handler adds nothing here, so the empty-list
                // check below shows the generic tip rather than a task-specific one.
                if ("1".equals(isMustChoose[StringUtils.StrToInt(radioGroup.getTag(R.id.about_body).toString())])) {
                    if (!StringUtils.isNull(tv.getText().toString())
                            && !bldx.equals(tv.getText().toString())) {
                        choosedItems.add(0 + "");
                    }
                } else {
                    choosedItems.add(0 + "");
                }
            }

            // When nothing is selected, the view shows a tip, scrolls toward the section at the
            // bottom and paints its label red.
            if (choosedItems.size() <= 0) {
                UIHelper.showTip(ctext, "请选择下步任务及办理对象！");
                scrolls.smoothScrollTo(0, scrolls.getHeight());
                ((TextView) ((Activity) ctext).findViewById(R.id.next)).setTextColor(Color.RED);
                return "";
            } else {
                String rwlzgxid = "{";
                // For a single group with "false", text view 28000 is read directly. For example,
                // tag_first "lnglcrwlzgxid":"5","lngxyblcrwid":"9","lnglcbzidfs":"3" with one
                // handler object becomes {"xbrw":[{"lnglcrwlzgxid":"5",...,"xbzrr":[{...}]}]}.
                if (groupIDArray.length == 1 && "false".equals(outerChooseModel)) {
                    TextView tvzrr = (TextView) ((Activity) ctext).findViewById(28000);
                    Logger.d("======tvzrr=" + tvzrr.getTag(R.id.tag_first));
                    Logger.d("======tvzrr=" + tvzrr.getTag(R.id.tag_second));
                    rwlzgxid = rwlzgxid + "\"xbrw\":[";
                    rwlzgxid = rwlzgxid + "{" + StringUtils.deleteNull(tvzrr.getTag(R.id.tag_first) + "");
                    rwlzgxid = rwlzgxid + ",\"xbzrr\":[" + StringUtils.deleteNull(tvzrr.getTag(R.id.tag_second) + "") + "]}";
                    rwlzgxid = rwlzgxid + "]";
                } else {
                    Logger.d("======rwlzgx.length=" + choosedItems.size());
                    rwlzgxid = rwlzgxid + "\"xbrw\":[";
                    int n = 0;

                    String tempxbrw = "";
                    // Every other case emits one object per chosen index, in index order,
                    // separated by commas.
                    while (n < choosedItems.size()) {
                        TextView tvzrr = (TextView) ((Activity) ctext).findViewById(Integer.parseInt(choosedItems.get(n)) + 28000);
                        if (!tempxbrw.equals("")) {
                            tempxbrw = tempxbrw + ",";
                        }

                        tempxbrw = tempxbrw + "{" + tvzrr.getTag(R.id.tag_first) + "";
                        tempxbrw = tempxbrw + ",\"xbzrr\":[" + StringUtils.deleteNull(tvzrr.getTag(R.id.tag_second) + "") + "]}";

                        n++;
                    }
                    rwlzgxid = rwlzgxid + tempxbrw;
                    rwlzgxid = rwlzgxid + "]";
                }
                rwlzgxid = rwlzgxid + "}";
                return rwlzgxid;
            }
        } catch (Exception e) {
            Logger.d(e);
        }
        return "";
    }



    //去重得到组号
    public int[] setGroup(int[] a){
        // Duplicates collapse, e.g. [2,1,2] gives two entries. The result follows HashSet
        // iteration order rather than input order, so group layouts may not appear in the order
        // the server listed them.
        int[] result;
        Set s = new HashSet();
        for(int x:a){
            s.add(x);
        }
        result = new int[s.size()];
        int i = 0;
        for(Object x:s){
            result[i++] = (Integer)x;
        }
        return result;
    }

    /**
     * Counts how many tasks carry each group number, e.g. [3,1,3] gives {1=1, 3=2}; dealNextStup
     * sizes its per-group arrays from these counts.
     */
    public Map<Integer,Integer> tjGroup(int[] arr){
        Map<Integer, Integer> map=new HashMap<Integer, Integer>();
        int [] tempArray = setGroup(arr);
        int num = 0;
        for(int i=0;i<tempArray.length;i++){
            for(int j=0;j<arr.length;j++){
                if(tempArray[i]==arr[j]){
                    num++;
                }
            }
            map.put(tempArray[i], num);
            num=0;
        }
        return map;
    }
    /**
     * Only this action is delivered, and onReceive checks it again before reading extras.
     */
    public IntentFilter intentFilter = new IntentFilter("com.elvifen.eduapp.Selry");
    /**
     * Applies a handler pick to the generated controls. txtid is the handler text id that the
     * choose buttons put in their intents; txtvalue becomes that view's tag_second, which is what
     * getNextStup emits as xbzrr. The name, id and type are stored on the button so reopening the
     * picker preselects them.
     */
    public BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.elvifen.eduapp.Selry".equals(action)) {
                String btxtid = intent.getStringExtra("txtid");
                String btxtname = intent.getStringExtra("txtname");
                String btxtvalue = intent.getStringExtra("txtvalue");
                String btnid = intent.getStringExtra("btnid");
                String btnlx = intent.getStringExtra("btnlx");
                Logger.d("===btxtid===" + btxtid);
                Logger.d("===btxtname===" + btxtname);
                Logger.d("===btxtvalue===" + btxtvalue);
                Logger.d("===btnid===" + btnid);
                Logger.d("===btnlx===" + btnlx);
                // In checkbox mode the button and checkbox are found by subtracting 1000 and 2000
                // from the text id, e.g. 28002 gives button 27002 and checkbox 26002; in radio
                // mode there is a single button, 27000.
                int textViewId = StringUtils.StrToInt(btxtid);
                TextView textView = (TextView) ((Activity) context).findViewById(textViewId);
                textView.setTag(R.id.tag_second, btxtvalue);
                Logger.d("===TextView==tag_second="+textView.getTag(R.id.tag_first));
                Button button=null;
                if(innerChooseModel==1) {
                    button = (Button) ((Activity) context).findViewById(27000);
                }else {
                    button = (Button) ((Activity) context).findViewById(textViewId - 1000);
                    CheckBox checkBox = (CheckBox) ((Activity) context).findViewById(textViewId-2000);
                    // An empty name unchecks the task and shows the bare prefix, which getNextStup
                    // reads as no handler. A name checks the box, which runs the checkbox listener
                    // and may clear checkboxes in other groups.
                    if(StringUtils.isNull(btxtname)){
                        checkBox.setChecked(false);
                        btxtname = bldx;
                    }else{
                        checkBox.setChecked(true);
                    }
                }
                textView.setText(btxtname);
                // Uses the same name==id==type format that the click handlers split when they
                // reopen the picker.
                button.setTag(R.id.tag_three, btxtname + "==" + btnid + "==" + btnlx);
            }
        }
    };
    /**
     * Builds the next-step UI from rwlist. For each xbrwlist entry it groups the tasks by intzsxh
     * and appends one layout per group to next_parent. One group with outerChooseModel "false"
     * gives radio mode, with one radio per task and a shared button and text; otherwise every task
     * gets a checkbox, an optional choose button and a handler text. It only appends, never
     * removes.
     */
    public void dealNextStup(JSONObject jsonObjectrwValue,final Context context) {
        try {
            log("下步任务="+jsonObjectrwValue);
            JSONObject rwlist = jsonObjectrwValue.getJSONObject("rwlist");
            outerChooseModel = rwlist.getString("chrxbrwdhdg_fq_all_exist");
            JSONArray rwarr = rwlist.getJSONArray("xbrwlist");
            // With an empty xbrwlist the section is hidden and the loop below builds nothing.
            if (rwarr.length() > 0) {
                next_ll.setVisibility(View.VISIBLE);
            } else {
                next_ll.setVisibility(View.GONE);
            }
            int n = 0;
            LinearLayout temp_layout=null;
            String[] xbrwmc,xbrwzrrtxt, xbrwzrrval,xbrwzrrlx,xbrw_ids,lzgxid,zrrid;
            String defZrrText = "",defZrrValue = "",defZrrlx="",defZrrid="";
            // groupIDArray, innerChooseModel and the radio-mode arrays are overwritten for each
            // xbrwlist entry, so with several entries only the last one's state drives
            // getNextStup, while all entries add views.
            for (int m = 0; m < rwarr.length(); m++) {
                JSONObject rwInfo = rwarr.getJSONObject(m);
                JSONArray rwlzgx = rwInfo.getJSONArray("lstGzlcLcrwlzgx");
                //(用于判断是几个组，与此组对应的)
                groupIDArray = new int[rwlzgx.length()];
                for (int r = 0; r < rwlzgx.length(); r++) {
                    JSONObject rwtempjson = rwlzgx.getJSONObject(r);
                    int groupID = StringUtils.StrToInt(rwtempjson.getString("intzsxh"));
                    groupIDArray[r] = groupID;
                }
                //统计每个组下所包含任务项数
                Map<Integer,Integer> numMap = tjGroup(groupIDArray);
                log("numMap=" + numMap.toString());
                groupIDArray = setGroup(groupIDArray);
                // For example, groups {1} with "false" give mode 1 (radio), while groups {1} with
                // "true", or groups {1,2}, give mode 2 (checkboxes).
                if (groupIDArray.length == 1) {
                    innerChooseModel = "false".equals(outerChooseModel) ? 1 : 2;
                } else {
                    innerChooseModel = 2;
                }
                for (int i = 0; i < groupIDArray.length; i++) {
                    final LinearLayout next_item_layout = new LinearLayout(context);
                    // Tag 626+i links the group layout to its checkboxes and buttons; the checkbox
                    // listener compares it with 626 plus the child index in next_parent.
                    next_item_layout.setTag(R.id.tag_first, 626 + i);
                    // && binds tighter than ||, so this reads as (any groups and "true") or (one
                    // group and "false"). In those cases the whole parent is highlighted;
                    // otherwise the first group is pressed and the rest are normal.
                    if (groupIDArray.length >= 1 && "true".equals(outerChooseModel)
                            || (groupIDArray.length == 1 && "false".equals(outerChooseModel))) {
                        next_parent.setBackgroundResource(R.drawable.bg_text_press);
                    } else {
                        if (i == 0) {
                            next_item_layout.setBackgroundResource(R.drawable.bg_text_press);
                        } else {
                            next_item_layout.setBackgroundResource(R.drawable.bg_text_normal);
                        }
                    }
                    next_item_layout.setOrientation(LinearLayout.VERTICAL);
                    LinearLayout.LayoutParams lLayoutlayoutParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // The per-group arrays below are sized by this group's task count from
                    // tjGroup, and n walks positions in them; n is reset after each group.
                    next_item_layout.setLayoutParams(lLayoutlayoutParams);
                   //同组可能有多个任务项
                    xbrwmc = new String[numMap.get(groupIDArray[i])];
                    //0 非必选，1-必选
                    isMustChoose = new String[numMap.get(groupIDArray[i])];
                    choosePerson = new String[numMap.get(groupIDArray[i])];
                    xbrwzrrval = new String[numMap.get(groupIDArray[i])];
                    xbrwzrrtxt = new String[numMap.get(groupIDArray[i])];
                    xbrwzrrlx = new String[numMap.get(groupIDArray[i])];
                    xbrw_ids = new String[numMap.get(groupIDArray[i])];
                    lzgxid = new String[numMap.get(groupIDArray[i])];
                    zrrid = new String[numMap.get(groupIDArray[i])];

                    for (int k = 0; k < rwlzgx.length(); k++) {

                        JSONObject task = rwlzgx.getJSONObject(k);

                        // Only tasks whose intzsxh equals this group's number are handled in this
                        // pass, so the full task list is scanned once per group.
                        if (groupIDArray[i] == StringUtils.StrToInt(task.getString("intzsxh"))) {
                            //同一组中 有几个任务办理项

                            defZrrText = "";
                             defZrrValue = "";
                             defZrrid = "";
                            defZrrlx="";

                            temp_layout = new LinearLayout(context);
                            temp_layout.setLayoutParams(lLayoutlayoutParams);

                            log("第" + groupIDArray[i] + "组    第"
                                    + (k + 1) + "项**" + StringUtils.StrToInt(task.getString("intzsxh")));

                            if (innerChooseModel==1) {
                                //单选情况
                                xbrwmc[n] = task.getString("strlcrwmc_xb");
                                // Radio mode keeps each task's values in the arrays at position n,
                                // in the order the tasks appear, so radio j maps to entry j.
                                isMustChoose[n] = task.getString("chrbxxzczz");
                                choosePerson[n] = task.getString("intczzgsbz");
                                lzgxid[n] =task.getString("lnglcrwlzgxid");

                                // existzrr "true" means jsonxbzrr holds a JSON string with an
                                // xbzrr array of default handlers. The first handler sets each
                                // value and later ones are appended after commas, e.g. handlers A
                                // and B give names "A,B" and two objects joined by a comma.
                                if (task.getString("existzrr").equals("true")) {

                                    JSONObject xbzrr = new JSONObject(task.getString("jsonxbzrr"));
                                    Logger.d("xbzrr ====" + xbzrr.toString());
                                    JSONArray xbzrrarr = xbzrr.getJSONArray("xbzrr");
                                    for (int s = 0; s < xbzrrarr.length(); s++) {
                                        JSONObject xbzrrinfo = xbzrrarr.getJSONObject(s);
                                        if ("".equals(defZrrText)) {
                                            defZrrText = xbzrrinfo.getString("strzrzmc");
                                            defZrrlx=xbzrrinfo.getString("chrzrzlx");
                                            defZrrid = xbzrrinfo.getString("strzrzid");
                                            // Each handler becomes an object of six string fields
                                            // copied from the server entry; this object list is
                                            // the text later placed inside "xbzrr":[...].
                                            defZrrValue = "{\"lnglcbzid\":\"" + xbzrrinfo.getString("lnglcbzid")
                                                    + "\",\"lnglcrwlzgxid\":\"" + xbzrrinfo.getString("lnglcrwlzgxid")
                                                    + "\",\"chrzrzlx\":\"" + xbzrrinfo.getString("chrzrzlx")
                                                    + "\",\"strzrzmc\":\"" + xbzrrinfo.getString("strzrzmc")
                                                    + "\",\"strzrzid\":\"" + xbzrrinfo.getString("strzrzid")
                                                    + "\",\"lnglclzczid\":\"" + xbzrrinfo.getString("lnglclzczid") + "\"}";
                                        } else {
                                            defZrrText = defZrrText + "," + xbzrrinfo.getString("strzrzmc");
                                            defZrrlx = defZrrlx + "," + xbzrrinfo.getString("chrzrzlx");
                                            defZrrid = defZrrid + "," + xbzrrinfo.getString("strzrzid");
                                            defZrrValue = defZrrValue + "," + "{\"lnglcbzid\":\"" + xbzrrinfo.getString("lnglcbzid")
                                                    + "\",\"lnglcrwlzgxid\":\"" + xbzrrinfo.getString("lnglcrwlzgxid")
                                                    + "\",\"chrzrzlx\":\"" + xbzrrinfo.getString("chrzrzlx")
                                                    + "\",\"strzrzmc\":\"" + xbzrrinfo.getString("strzrzmc")
                                                    + "\",\"strzrzid\":\"" + xbzrrinfo.getString("strzrzid")
                                                    + "\",\"lnglclzczid\":\"" + xbzrrinfo.getString("lnglclzczid") + "\"}";
                                        }
                                        tempFlag2 = defZrrValue;
                                    }
                                }
                                Logger.d("defZrrText ====" + defZrrText);
                                Logger.d("defZrrValue ====" + defZrrValue);
                                Logger.d("defZrrlx ====" + defZrrlx);
                                Logger.d("defZrrid ====" + defZrrid);
                                // Copies per position feed the radio group's tags, so a later
                                // radio selection can switch to that task's defaults.
                                xbrwzrrval[n] = defZrrValue;
                                tempFlag2 = defZrrValue;
                                zrrid[n] = defZrrid;
                                xbrwzrrtxt[n] = defZrrText;
                                xbrwzrrlx[n] = defZrrlx;

                                // Task id fragment without braces; getNextStup wraps it as
                                // {fragment,"xbzrr":[...]}, and checkbox rows build the same
                                // shape.
                                tempFlag1 = "\"lnglcrwlzgxid\":\"" + task.getString("lnglcrwlzgxid") + "\",";
                                tempFlag1 = tempFlag1 + "\"lngxyblcrwid\":\"" + task.getString("lngxyblcrwid")
                                        + "\",";
                                tempFlag1 = tempFlag1 + "\"lnglcbzidfs\":\"" + task.getString("lnglcbzidfs")
                                        + "\"";

                                xbrw_ids[n] = tempFlag1;
                                Logger.d("单选任务 ====xbrwzrrtxt=" + xbrwzrrtxt.length);
                                Logger.d("tempFlag1=      " + tempFlag1);
                                n++;
                            //多选
                            } else if (innerChooseModel == 2) {
                                // Per-task flags stored on this row's checkbox and button, so
                                // later rows overwriting these fields do not affect it.
                                isMustChoosedPerson = task.getString("chrbxxzczz");
                                isMustChoosedAssignPerson = task.getString("chrznxzqsczz");
                                personCount = task.getString("intczzgsbz");
                                //单击任务项的checkbox   生成人员配置项 checkbox+button+textview

                                final CheckBox cbox = new CheckBox(context);
                                // Checkbox id k+26000 pairs with button k+27000 and text k+28000,
                                // and the receiver and getNextStup rely on these offsets.
                                cbox.setButtonDrawable(((Activity)context).getResources().getDrawable(R.drawable.checkbox_selector));
                                cbox.setId(k+26000);
                                cbox.setText(task.getString("strlcrwmc_xb"));
                                cbox.setTextColor(0xFF000000);
                                cbox.setTag(R.id.tag_first, 626 + i);
                                // tag_second is the required-handler flag read by getNextStup, and
                                // tag_first is the group tag used by the listener.
                                cbox.setTag(R.id.tag_second, isMustChoosedPerson);
                                cbox.setTag(R.id.tag_three, isMustChoosedAssignPerson);
                                cbox.setGravity(Gravity.LEFT + Gravity.CENTER_VERTICAL);

                                fjbtnparams = new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                                // Width 0 with a weight lets the row share its width by weight.
                                fjbtnparams.width = 0;
                                fjbtnparams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                                fjbtnparams.weight = 2;

                                cbox.setLayoutParams(fjbtnparams);

                                String xbrwids = "\"lnglcrwlzgxid\":\"" + task.getString("lnglcrwlzgxid") + "\",";
                                xbrwids = xbrwids + "\"lngxyblcrwid\":\"" + task.getString("lngxyblcrwid")
                                        + "\",";
                                xbrwids = xbrwids + "\"lnglcbzidfs\":\"" + task.getString("lnglcbzidfs")
                                        + "\"";
                                // The plain tag duplicates the task fragment; getNextStup reads
                                // the fragment from the handler text's tag_first instead.
                                cbox.setTag(xbrwids);

                                // When a box is checked while the section is not a single
                                // highlighted block, its group is highlighted and becomes
                                // currentGroup, and checkboxes in every other group are cleared,
                                // so checked tasks stay within one group.
                                cbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                    @Override
                                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                                        try {
                                            if (isChecked) {
                                                if (!(groupIDArray.length >= 1 && "true".equals(outerChooseModel))
                                                        && !(groupIDArray.length == 1 && "false".equals(outerChooseModel))) {
                                                    String tag = buttonView.getTag(R.id.tag_first) + "";
                                                    for (int k = 0; k < next_parent.getChildCount(); k++) {
                                                        View chLayout = next_parent.getChildAt(k);
                                                        if (chLayout instanceof LinearLayout) {
                                                            // k + 626 + "" adds the numbers before
                                                            // concatenating, so child 1 compares as "627".
                                                            if ((k + 626 + "").equals(tag)) {
                                                                chLayout.setBackgroundResource(R.drawable.bg_text_press);
                                                                currentGroup = k;
                                                            } else {
                                                                chLayout.setBackgroundResource(R.drawable.bg_text_normal);
                                                                for (int l = 0; l < ((LinearLayout) chLayout).getChildCount(); l++) {
                                                                    View chbl = ((LinearLayout) chLayout).getChildAt(l);
                                                                    if (chbl instanceof LinearLayout) {
                                                                        for (int x = 0; x < ((LinearLayout) chbl).getChildCount(); x++) {
                                                                            View chb = ((LinearLayout) chbl).getChildAt(x);
                                                                            if (chb instanceof CheckBox) {
                                                                                ((CheckBox) chb).setChecked(false);
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        } catch (Exception e) {
                                            Logger.d(e);
                                        }
                                    }
                                });
                                //加到线性布局中
                                temp_layout.addView(cbox);

                                // Defaults are reset per task so one task's handlers never carry
                                // over to the next row.
                                if (task.getString("existzrr").equals("true")) {
                                    defZrrText = "";
                                    defZrrValue = "";
                                    defZrrid = "";
                                    defZrrlx="";
                                    JSONObject xbzrr = new JSONObject(task.getString("jsonxbzrr"));
                                    Logger.d("xbzrr ====" + xbzrr.toString());
                                    JSONArray xbzrrarr = xbzrr.getJSONArray("xbzrr");
                                    for (int s = 0; s < xbzrrarr.length(); s++) {
                                        JSONObject xbzrrinfo = xbzrrarr.getJSONObject(s);
                                        if ("".equals(defZrrText)) {
                                            defZrrText = xbzrrinfo.getString("strzrzmc");
                                            defZrrid = xbzrrinfo.getString("strzrzid");
                                            defZrrlx=xbzrrinfo.getString("chrzrzlx");
                                            defZrrValue = "{\"lnglcbzid\":\"" + xbzrrinfo.getString("lnglcbzid")
                                                    + "\",\"lnglcrwlzgxid\":\"" + xbzrrinfo.getString("lnglcrwlzgxid")
                                                    + "\",\"chrzrzlx\":\"" + xbzrrinfo.getString("chrzrzlx")
                                                    + "\",\"strzrzmc\":\"" + xbzrrinfo.getString("strzrzmc")
                                                    + "\",\"strzrzid\":\"" + xbzrrinfo.getString("strzrzid")
                                                    + "\",\"lnglclzczid\":\"" + xbzrrinfo.getString("lnglclzczid") + "\"}";
                                        } else {
                                            defZrrText = defZrrText + "," + xbzrrinfo.getString("strzrzmc");
                                            defZrrid = defZrrid + "," + xbzrrinfo.getString("strzrzid");
                                            defZrrlx = defZrrlx + "," + xbzrrinfo.getString("chrzrzlx");
                                            defZrrValue = defZrrValue + "," + "{\"lnglcbzid\":\"" + xbzrrinfo.getString("lnglcbzid")
                                                    + "\",\"lnglcrwlzgxid\":\"" + xbzrrinfo.getString("lnglcrwlzgxid")
                                                    + "\",\"chrzrzlx\":\"" + xbzrrinfo.getString("chrzrzlx")
                                                    + "\",\"strzrzmc\":\"" + xbzrrinfo.getString("strzrzmc")
                                                    + "\",\"strzrzid\":\"" + xbzrrinfo.getString("strzrzid")
                                                    + "\",\"lnglclzczid\":\"" + xbzrrinfo.getString("lnglclzczid") + "\"}";
                                        }

                                    }
                                }
                                //生成选择办理对象的按钮
                                final Button btzrr = new Button(context);
                                // The button id k+27000 is what the receiver recomputes from the
                                // text id.
                                btzrr.setId(k+27000);
                                btzrr.setText("选择办理对象");
                                btzrr.setBackgroundResource(R.drawable.small_btn);
                                btzrr.setTextColor(0xFF000000);
                                btzrr.setGravity(Gravity.CENTER);
                                // Tags: first is the handler text id, second the task's
                                // lnglcrwlzgxid, three the defaults as name==id==type, four the
                                // personCount sent as "flag", and five the group tag.
                                btzrr.setTag(R.id.tag_first, k+28000);
                                btzrr.setTag(R.id.tag_second, task.getString("lnglcrwlzgxid"));
                                btzrr.setTag(R.id.tag_three, defZrrText + "==" + defZrrid + "==" + defZrrlx);
                                btzrr.setTag(R.id.tag_four, personCount);
                                btzrr.setTag(R.id.tag_five, 626 + i);
                                fjbtnparams.gravity = Gravity.RIGHT + Gravity.CENTER_VERTICAL;
                                fjbtnparams.width = 0;
                                fjbtnparams.weight = 1;
                                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                                btzrr.setLayoutParams(layoutParams);
                                btzrr.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        Logger.d("btzrr===" + v.getTag(R.id.tag_first));
                                        // txtid travels to the picker so the receiver can later
                                        // find the text view to update.
                                        String txtid = String.valueOf(v.getTag(R.id.tag_first));
                                        Intent intent = new Intent();
                                        intent.putExtra("txtid", txtid);
                                        intent.putExtra("lnglcrwlzgxids", String.valueOf(v.getTag(R.id.tag_second)));
                                        intent.putExtra("lnglcbzids", ywczpkids);
                                        intent.putExtra("lngywlzjbxxid", gwlzid);
                                        intent.putExtra("flag", v.getTag(R.id.tag_four).toString());
                                        String zrr = StringUtils.formatString(String.valueOf(v.getTag(R.id.tag_three)));
                                        Log.d("jw", "zrr===" + zrr);
                                        // After formatString, the "====" test catches tags built
                                        // from an empty name and id, e.g. "" + "==" + "" + "==" +
                                        // "" is "====", so the picker starts without defaults.
                                        if (!"".equals(zrr) && zrr != null && !"null".equals(zrr) && zrr.lastIndexOf("====") < 0) {
                                            Logger.d("zrr===" + zrr.split("==")[0]);
                                            Logger.d("zrr===" + zrr.split("==")[1]);
                                            Logger.d("zrr===" + zrr.split("==")[2]);
                                            intent.putExtra("defaulttxt", zrr.split("==")[0]);
                                            intent.putExtra("defaultval", zrr.split("==")[1]);
                                            intent.putExtra("defaultlx", zrr.split("==")[2]);
                                        } else {
                                            intent.putExtra("defaulttxt", "");
                                            intent.putExtra("defaultval", "");
                                            intent.putExtra("defaultlx", "");
                                            intent.putExtra("defaultvalue", "");
                                        }
                                        intent.setClass(context, GwselectRyActivity.class);
                                        context.startActivity(intent);
                                    }
                                });
                                // chrznxzqsczz "2" leaves the row without a choose button, but the
                                // handler text and its defaults are still added.
                                if (!"2".equals(isMustChoosedAssignPerson)) {
                                    temp_layout.addView(btzrr);
                                }
                                next_item_layout.addView(temp_layout);

                                //办理人员的文本框
                                TextView tvzrr = new TextView(context);
                                // Text k+28000 is the target of the receiver and of getNextStup's
                                // lookups for this task.
                                tvzrr.setId(k+28000);
                                tvzrr.setTextColor(0xFF000000);
                                // The text starts as the prefix plus the default names; with no
                                // defaults it equals bldx, which getNextStup treats as unset.
                                tvzrr.setText(bldx + defZrrText);
                                tvzrr.setTag(R.id.tag_first, xbrwids);
                                tvzrr.setTag(R.id.tag_second, defZrrValue);
                                next_item_layout.addView(tvzrr);

                                //分隔线
                                TextView line = new TextView(context);
                                line.setBackgroundResource(R.drawable.list_divider);
                                // The divider is the third child per task that getNextStup's task
                                // count depends on.
                                line.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 3));
                                next_item_layout.addView(line);
                            }
                        }
                    }
                    //添加radioGroup;
                    if (innerChooseModel==1) {
                        // The fixed id R.id.my_29000 lets getNextStup and the shared button find
                        // the group; its tags hold the per-position arrays.
                        final RadioGroup spxbrw = new RadioGroup(context);
                        spxbrw.setId(R.id.my_29000);
                        spxbrw.setTag(R.id.tag_first, xbrwzrrtxt);
                        spxbrw.setTag(R.id.tag_second, xbrwzrrval);
                        spxbrw.setTag(R.id.tag_three, xbrw_ids);
                        spxbrw.setTag(R.id.tag_four, lzgxid);
                        spxbrw.setTag(R.id.tag_five, xbrwzrrlx);
                        spxbrw.setTag(R.id.tag_six, zrrid);
                        // about_body is the selected position, updated by the radio listener and
                        // read by getNextStup and the button click.
                        spxbrw.setTag(R.id.about_body, 0);

                        fjbtnparams = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        fjbtnparams.width = 0;
                        fjbtnparams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                        fjbtnparams.weight = 2;
                        spxbrw.setLayoutParams(fjbtnparams);
                        for (int j = 0; j < xbrwmc.length; j++) {
                            RadioButton cbox = new RadioButton(context);
                            cbox.setButtonDrawable(((Activity)context).getResources().getDrawable(R.drawable.radiobutton_selector));
                            cbox.setText(xbrwmc[j]);
                            cbox.setTextColor(0xFF000000);
                            cbox.setGravity(Gravity.LEFT + Gravity.CENTER_VERTICAL);

                            fjbtnparams = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                            cbox.setLayoutParams(fjbtnparams);
                            cbox.setTag(j);
                            cbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                                    // When a radio is checked, that position's names, ids and
                                    // handler JSON are copied into text 28000 and button 27000, so
                                    // getNextStup and the picker use the chosen task.
                                    if (isChecked) {
                                        try {
                                            RadioGroup radioGroup = (RadioGroup) buttonView.getParent();
                                            int position = StringUtils.StrToInt(buttonView.getTag().toString());
                                            spxbrw.setTag(R.id.about_body, position);
                                            String[] tempval = (String[]) (radioGroup.getTag(R.id.tag_second));
                                            String[] tempname = (String[]) (radioGroup.getTag(R.id.tag_first));
                                            String[] xbrwids = (String[]) (radioGroup.getTag(R.id.tag_three));
                                            String[] lzgxid = (String[]) (radioGroup.getTag(R.id.tag_four));
                                            String[] xbrwzrrlx = (String[]) (radioGroup.getTag(R.id.tag_five));
                                            String[] zrridt = (String[]) (radioGroup.getTag(R.id.tag_six));
                                            TextView tvzrr = (TextView) ((Activity) context).findViewById(28000);
                                            String zrr = bldx + StringUtils.formatString(tempname[position]);
                                            tvzrr.setText(zrr);
                                            Logger.d("==选择==tempval=" + tempval[position]);
                                            Logger.d("==选择==xbrwids_t=" + xbrwids[position]);
                                            tvzrr.setTag(R.id.tag_first, xbrwids[position]);
                                            tvzrr.setTag(R.id.tag_second, tempval[position]);
                                            Button btndx = (Button) ((Activity) context).findViewById(27000);
                                            btndx.setTag(R.id.tag_second, lzgxid[position]);
                                            btndx.setTag(R.id.tag_three, tempname[position] + "==" + zrridt[position] + "==" + xbrwzrrlx[position]);
                                        } catch (Exception e) {
                                            Logger.d(e);
                                        }
                                    }
                                }
                            });
                            //加到radioGroup中
                            spxbrw.addView(cbox);
                        }
                        temp_layout.addView(spxbrw);
                        // Checking the last radio keeps it consistent with the shared button and
                        // text below, whose defaults come from the last task in the loop
                        // (tempFlag1, tempFlag2 and lzgxid[length-1]).
                        final RadioButton cbox = (RadioButton) spxbrw.getChildAt(spxbrw.getChildCount()-1);
                        cbox.setChecked(true);

                        final Button btzrr = new Button(context);
                        // i is 0 whenever radio mode applies, so this is 27000, the id the
                        // receiver and the radio listener look up; the text below is 28000.
                        btzrr.setId(i+27000);
                        btzrr.setText("选择办理对象");
                        btzrr.setBackgroundResource(R.drawable.small_btn);
                        btzrr.setTextColor(0xFF000000);
                        btzrr.setTag(R.id.tag_second, lzgxid[lzgxid.length - 1]);
                        btzrr.setTag(R.id.tag_three, defZrrText + "==" + defZrrid + "==" + defZrrlx);
                        btzrr.setTag(R.id.tag_five, 626 + i);
                        btzrr.setGravity(Gravity.CENTER);
                        btzrr.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

                        btzrr.setTag(R.id.tag_first, i + 28000);
                        fjbtnparams.gravity= Gravity.RIGHT+Gravity.CENTER_VERTICAL;
                        fjbtnparams.width=0;
                        fjbtnparams.weight=1;
                        btzrr.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Logger.d("btzrr===" + v.getTag(R.id.tag_first));
                                String txtid = String.valueOf(v.getTag(R.id.tag_first));
                                Intent intent = new Intent();
                                intent.putExtra("txtid", txtid);
                                intent.putExtra("lnglcrwlzgxids", String.valueOf(v.getTag(R.id.tag_second)));
                                intent.putExtra("lnglcbzids", ywczpkids);
                                intent.putExtra("lngywlzjbxxid", gwlzid);
                                RadioGroup radioGroup = (RadioGroup) ((Activity) context).findViewById(R.id.my_29000);
                                // The picker's flag is the choosePerson entry for the radio
                                // selected at click time.
                                intent.putExtra("flag", choosePerson[StringUtils.StrToInt(radioGroup.getTag(R.id.about_body).toString())]);
                                String zrr =  StringUtils.formatString(String.valueOf(v.getTag(R.id.tag_three)));
                                Log.d("jw","zrr==="+zrr);
                                if (!"".equals(zrr) && zrr != null && !"null".equals(zrr) && zrr.lastIndexOf("====") < 0) {
                                    Logger.d("zrr===" + zrr.split("==")[0]);
                                    Logger.d("zrr===" + zrr.split("==")[1]);
                                    Logger.d("zrr===" + zrr.split("==")[2]);
                                    intent.putExtra("defaulttxt", zrr.split("==")[0]);
                                    intent.putExtra("defaultval", zrr.split("==")[1]);
                                    intent.putExtra("defaultlx", zrr.split("==")[2]);
                                } else {
                                    intent.putExtra("defaulttxt", "");
                                    intent.putExtra("defaultval", "");
                                    intent.putExtra("defaultlx", "");
                                    intent.putExtra("defaultvalue", "");
                                }
                                intent.setClass(context, GwselectRyActivity.class);
                                context.startActivity(intent);
                            }
                        });
                        temp_layout.addView(btzrr);
                        next_item_layout.addView(temp_layout);
                        //办理人员的文本框
                        TextView tvzrr = new TextView(context);
                        tvzrr.setId(i+28000);
                        tvzrr.setTextColor(0xFF000000);
                        tvzrr.setText(bldx + defZrrText);
                        tvzrr.setTag(R.id.tag_first, tempFlag1);
                        tvzrr.setTag(R.id.tag_second, tempFlag2);
                        next_item_layout.addView(tvzrr);

                        TextView line = new TextView(context);
                        line.setBackgroundResource(R.drawable.list_divider);
                        line.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 3));
                        next_item_layout.addView(line);
                    }
                    next_parent.addView(next_item_layout);
                    // Restarts the array position for the next group.
                    n = 0;
                    log("默认人=======" + defZrrText);

                }
            }
        } catch (Exception e) {
            Logger.d(e);
        }
    }

}
