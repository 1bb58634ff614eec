/*
 * Lets a user fill in and submit an evaluation form for a lesson. onCreate builds the views and
 * calls loadData, which requests the form options (servicecode 24, method toAddLesson). It fills
 * parallel name and id arrays for subjects, classes and periods, plus mainList of scoring items
 * shown through LectPLAdapter1. Dialogs, a date picker and a person picker activity write the
 * chosen values into fields such as currentSubject, dateStr, teacherName and teacherid. tiajiao
 * then calls sendData, which checks those fields in a fixed order and posts them as one
 * comma-joined args string with method addLesson, closing the activity when the server answers
 * statusCode 200.
 */
package com.elvifen.eduapp.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;

import com.elvifen.eduapp.BaseActivity;
import com.elvifen.eduapp.R;
import com.elvifen.eduapp.adapter.LectPLAdapter1;
import com.elvifen.eduapp.models.JSONModel;
import com.elvifen.eduapp.ui.LinearLayoutForListView;
import com.elvifen.eduapp.utils.ApiCallback;
import com.elvifen.eduapp.utils.ApiClient;
import com.elvifen.eduapp.utils.Networkstate;
import com.elvifen.eduapp.utils.StringUtils;
import com.elvifen.eduapp.utils.UIHelper;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LectAppInfoPlActivity2 extends BaseActivity {
    private EditText point,question,suggest;
    private RadioButton xn,xw;
    LectPLAdapter1 adapter;
    /**
     * Scoring items, one map per typelist entry with keys type_name, type_memo and type_code. It
     * is null until loadData's request succeeds, and its order fixes both the adapter rows and the
     * order of the pairs in the submitted score string.
     */
    List<Map<String, String>> mainList=null;
    /**
     * Replaced in sendData by adapter.select() and read by position next to mainList, so the i-th
     * entry's "choose" value is taken as the score for the i-th item.
     */
    private List<Map<String, String>> radios = new ArrayList();
    /**
     * First field of the submitted args. It starts as "1", the same value the xn listener sets,
     * and the xw listener switches it to "2".
     */
    String lectappPlace="1";
    private EditText et_kt,et_teacher,et_tkplace;
    private LinearLayoutForListView lv_sp;
    private Button btn_teacher,btn_subject,btn_class,btn_time,btn_num;
    /**
     * Display labels for the dialogs. Each *_id array below has the same length and order as its
     * label array, so the index a dialog reports maps a label to its id. All six arrays stay null
     * until loadData's success handler fills them.
     */
    private String[] subjectlist;
    private String[] classlist;
    private String[] timelist;
    /**
     * Ids picked in the subject, class and period dialogs; they stay null until a choice is made,
     * and sendData refuses to submit while any is empty.
     */
    String currentSubject;
    String currentClass;
    /**
     * Filled from the picker result when the teacher button is used, or read from et_teacher at
     * submit time when xw is checked.
     */
    String teacherName;
    private String[] subjectlist_id;
    private String[] classlist_id;
    private String[] timelist_id;
    String currenttime;
    /**
     * Built in onDateSet as year, two-digit month and two-digit day joined by dashes, and sent
     * unchanged in args.
     */
    String dateStr;
    String[] list;
    // 各角色id
    public static final int USER_TYPE_TEACH = 100;
    /**
     * Passed to the picker as the "ids" and "names" extras and replaced by the lists it returns in
     * onActivityResult.
     */
    public ArrayList choosedTeachIds = new ArrayList();// 选择的教师id
    public ArrayList choosedTeachNames = new ArrayList();// 选择的教师姓名

    /**
     * Id from the last picker result. It stays empty if nothing was picked, and sendData does not
     * check it before sending.
     */
    String teacherid="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ADJUST_PAN moves the window so the focused text field stays visible instead of resizing
        // the layout, which matters for the comment fields near the bottom of the form.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.lect_app_info_pl2);
        initTopView(this);
        top_title_txt.setText("我要评价");
        initView();
        // Runs after initView because the success callback sets the adapter on lv_sp, which must
        // already be bound.
        loadData();
    }
    private void loadData(){
        // Without a network no request is made, so adapter stays null and tiajiao ignores the
        // submit button.
        if (Networkstate.isNetworkAvailable(this)) {
            UIHelper.showProgressDialog(this);
            Map<String,String> params = new HashMap<String,String>();
            params.put("servicecode","24");
            params.put("method","toAddLesson");
            ApiClient.getGeneralJsonTest(this, params, new ApiCallback() {
                @Override
                public void onSuccessToJson(JSONObject jsonobject) {
                    try {
                        Logger.json(jsonobject.toString());
                        // statusCode is read as a string, so the server's value must match the
                        // text "200" exactly; any other value shows the data-error tip and leaves
                        // the form empty.
                        if("200".equals(jsonobject.getString("statusCode"))){
                            // A fresh list on each success, so a repeated load never appends
                            // duplicate items.
                            mainList = new ArrayList<>();
                            JSONObject jsonObject = jsonobject.getJSONObject("msg");
                            JSONArray jsonArrayType = jsonObject.getJSONArray("typelist");
                            JSONArray jsonsubjectlist = jsonObject.getJSONArray("subjectlist");
                            JSONArray jsonclasslist = jsonObject.getJSONArray("classlist");
                            JSONArray jsontimelist = jsonObject.getJSONArray("timelist");
                            // Both arrays take their length from the same JSON array, which keeps
                            // label and id at matching indexes.
                            subjectlist = new String[jsonsubjectlist.length()];
                            subjectlist_id=new String[jsonsubjectlist.length()];
                            for (int i = 0; i < jsonsubjectlist.length(); i++) {
                                JSONObject jsonobject1 = jsonsubjectlist.getJSONObject(i);
                                subjectlist[i] = jsonobject1.getString("subject_name");
                                subjectlist_id[i] = jsonobject1.getString("subject_id");
                            }
                            classlist = new String[jsonclasslist.length()];
                            classlist_id=new String[jsonclasslist.length()];
                            for (int i = 0; i < jsonclasslist.length(); i++) {
                                JSONObject jsonobject1 = jsonclasslist.getJSONObject(i);
                                // The class label joins grade and class names with no separator,
                                // while only class_id is kept for submission.
                                classlist[i] = jsonobject1.getString("grade_name") +jsonobject1.getString("class_name") ;
                                classlist_id[i] = jsonobject1.getString("class_id");
                            }
                            timelist = new String[jsontimelist.length()];
                            timelist_id=new String[jsontimelist.length()];
                            for (int i = 0; i < jsontimelist.length(); i++) {
                                JSONObject jsonobject1 = jsontimelist.getJSONObject(i);
                                timelist[i] = jsonobject1.getString("name");
                                timelist_id[i] = jsonobject1.getString("time_id");
                            }
                            // Each typelist entry becomes one scoring row; type_code is what
                            // sendData later pairs with the chosen score.
                            for(int i=0;i<jsonArrayType.length();i++) {
                                Map<String, String> map = new HashMap<>();
                                JSONObject jsonobject2 = jsonArrayType.getJSONObject(i);
                                map.put("type_name", jsonobject2.getString("type_name"));
                                map.put("type_memo",jsonobject2.getString("type_memo"));
                                map.put("type_code",jsonobject2.getString("type_code"));
                                mainList.add(map);
                            }
                            // The adapter is assigned only here, after every array parsed. A parse
                            // failure above leaves it null, which keeps tiajiao from submitting.
                            adapter = new LectPLAdapter1(LectAppInfoPlActivity2.this, mainList);
                            lv_sp.setAdapter(adapter);
                        }else{
                            UIHelper.showTip(LectAppInfoPlActivity2.this, "数据异常!!!");
                        }
                    } catch (JSONException e) {
                        // Any missing key or wrong type aborts the whole parse, so the arrays may
                        // be partly filled while mainList has no adapter yet.
                        Log.d("jw", "====JSONException===" + e.toString());
                        UIHelper.showTip(LectAppInfoPlActivity2.this, getResources()
                                .getString(R.string.data_error));
                    } finally {
                        // In finally, so the progress dialog closes whether parsing succeeds, hits
                        // a bad status or throws.
                        UIHelper.closeProgressDialog();
                    }
                }
                @Override
                public void onSuccess(JSONModel jsonModel) {}
                @Override
                public void onFail() {
                    // A failed request closes the dialog here, since onSuccessToJson and its
                    // finally block are not reached on this path.
                    UIHelper.closeProgressDialog();
                    UIHelper.showTip(LectAppInfoPlActivity2.this, getResources().getString(R.string.service_error));
                }
            });
        }else{
            UIHelper.showTip(this, getResources().getString(R.string.neterror));
        }
    }
    private void sendData(){
        if (Networkstate.isNetworkAvailable(this)) {
            Map<String,String> params = new HashMap<String,String>();
            params.put("servicecode","24");
            params.put("method","addLesson");
            // Fields are checked in a fixed order (topic, teacher, place, class, subject, date,
            // period, then each score), and only the first missing one is reported before the
            // method stops.
            String trimet_kt = et_kt.getText().toString().trim();
            if(StringUtils.isNull(trimet_kt)){
                UIHelper.showTip(this,"请输入课题名称");
            }else {
                // In xw mode the typed name overrides any name left from an earlier picker result;
                // in xn mode teacherName keeps whatever onActivityResult stored.
                if(xw.isChecked()){
                    teacherName=et_teacher.getText().toString().trim();
                }
                if(StringUtils.isNull(teacherName)){
                    UIHelper.showTip(this,"请输入授课教师");
                }else {
                    String trimet_tkplace = et_tkplace.getText().toString().trim();
                    if(StringUtils.isNull(trimet_tkplace)){
                        UIHelper.showTip(this,"请输入授课地点");
                    }else {
                        if(StringUtils.isNull(currentClass)){
                            UIHelper.showTip(this,"请选择班级");
                        }else {
                            if(StringUtils.isNull(currentSubject)){
                                UIHelper.showTip(this,"请选择学科");
                            }else {
                                if(StringUtils.isNull(dateStr)){
                                    UIHelper.showTip(this,"请选择时间");
                                }else {
                                    if(StringUtils.isNull(currenttime)){
                                        UIHelper.showTip(this,"请选择节次");
                                    }else {
                                        StringBuffer sb = new StringBuffer();
                                        // The loop indexes radios by mainList positions, so
                                        // select() must return at least one entry per item, in the
                                        // same order.
                                        radios = adapter.select();
                                        for (int i = 0; i < mainList.size(); i++) {
                                            String choose = radios.get(i).get("choose");
                                            if (StringUtils.isNull(choose)) {
                                                // The first unscored item stops the whole submission
                                                // and is named with a 1-based index, so a missing
                                                // score on the third row produces the number 3.
                                                UIHelper.showTip(this, "请选择第" + ( i + 1) + "个考核项的评分");
                                                return;
                                            }else{
                                                sb.append(";"+mainList.get(i).get("type_code")+"="+choose);
                                            }
                                        }
                                        // Every pair was added with a leading semicolon, so
                                        // substring(1) drops only the first one. For example,
                                        // codes A and B scored 3 and 5 give ";A=3;B=5", which
                                        // becomes "A=3;B=5". With no items it stays empty.
                                        String scores=sb.toString();
                                        // Thirteen fields joined by commas in a fixed order.
                                        // Free-text values have ASCII commas replaced by the
                                        // full-width "，" so they cannot add field separators. Ids
                                        // and dateStr are inserted without replacement, and the
                                        // score field uses ';' and '=' internally.
                                        params.put("args",lectappPlace+","+
                                                trimet_kt.replace(",", "，")+","+
                                                teacherid+","+
                                                teacherName.replace(",", "，")+","+
                                                trimet_tkplace.replace(",", "，")+","+
                                                currentSubject+","+
                                                currentClass+","+
                                                dateStr+","+
                                                currenttime+","+
                                                (scores.length() > 0 ? scores.substring(1) : "")+","+
                                                point.getText().toString().trim().replace(",", "，")+","+
                                                question.getText().toString().trim().replace(",", "，")+","+
                                                suggest.getText().toString().trim().replace(",", "，"));
                                        // The progress dialog opens only after every check passes,
                                        // so the early returns above never leave it showing.
                                        UIHelper.showProgressDialog(this);
                                        ApiClient.getGeneralJsonTest(this, params, new ApiCallback() {
                                            @Override
                                            public void onSuccessToJson(JSONObject jsonobject) {
                                                try {
                                                    Logger.json(jsonobject.toString());
                                                    if("200".equals(jsonobject.getString("statusCode"))){
                                                        UIHelper.showTip(LectAppInfoPlActivity2.this, "提交成功!!!");
                                                        // The caller receives result code 0, and the
                                                        // activity closes only on statusCode "200".
                                                        setResult(0);
                                                        finish();
                                                    }else{
                                                        // A non-200 answer keeps the activity and all
                                                        // entered values, so the user can submit again.
                                                        UIHelper.showTip(LectAppInfoPlActivity2.this, "提交失败!!!");
                                                    }
                                                } catch (JSONException e) {
                                                    Log.d("jw", "====JSONException===" + e.toString());
                                                    UIHelper.showTip(LectAppInfoPlActivity2.this, getResources()
                                                            .getString(R.string.data_error));
                                                } finally {
                                                    UIHelper.closeProgressDialog();
                                                }
                                            }
                                            @Override
                                            public void onSuccess(JSONModel jsonModel) {}
                                            @Override
                                            public void onFail() {
                                                UIHelper.closeProgressDialog();
                                                // The dialog is closed here too, as the success
                                                // handler's finally block does not run when the
                                                // request fails.
                                                UIHelper.showTip(LectAppInfoPlActivity2.this, getResources().getString(R.string.service_error));
                                            }
                                        });
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }else{
            UIHelper.showTip(this, getResources().getString(R.string.neterror));
        }
    }
    private void initView(){
        point=(EditText)findViewById(R.id.point);
        question=(EditText)findViewById(R.id.question);
        suggest=(EditText)findViewById(R.id.suggest);
        lv_sp=(LinearLayoutForListView)findViewById(R.id.lv_sp);
        xn=(RadioButton)findViewById(R.id.xn);
        xw=(RadioButton)findViewById(R.id.xw);
        et_kt=(EditText)findViewById(R.id.et_kt);
        et_teacher=(EditText)findViewById(R.id.et_teacher); //文本输入框
        btn_teacher=(Button)findViewById(R.id.btn_teacher);
        et_tkplace=(EditText)findViewById(R.id.et_tkplace);
        btn_subject=(Button)findViewById(R.id.btn_subject);
        btn_class=(Button)findViewById(R.id.btn_class);
        btn_time=(Button)findViewById(R.id.btn_time);
        btn_num=(Button)findViewById(R.id.btn_num);
        // xn mode hides the text field and shows the picker button, so the teacher can only come
        // from the picker.
        xn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lectappPlace="1";
                et_teacher.setVisibility(View.GONE);
                btn_teacher.setVisibility(View.VISIBLE);
            }
        });
        // xw mode shows the free-text teacher field and hides the picker button; sendData then
        // reads the name from et_teacher.
        xw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lectappPlace="2";
                et_teacher.setVisibility(View.VISIBLE); //文本输入框
                btn_teacher.setVisibility(View.GONE);
            }
        });

        //    点击添加教师
        btn_teacher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the person picker in single-selection mode, passing the current selection
                // as extras.
                Intent intent = new Intent(LectAppInfoPlActivity2.this, MsgAddChoosePersonActivity.class);//选择人员
                int userType = USER_TYPE_TEACH;
                intent.putStringArrayListExtra("ids", choosedTeachIds);
                intent.putStringArrayListExtra("names", choosedTeachNames);
                intent.putExtra("isSingle", true);
                // Users whose stored USER_TYPE is "3" also get the ispy and rj flags; with no
                // stored value the default "" adds neither.
                if(base_sharedPreferences.getString("USER_TYPE","").equals("3")){
                    intent.putExtra("ispy", true);
                    intent.putExtra("rj", true);
                }
                intent.putExtra("usertypeid", userType);
                intent.putExtra("title", "选择阅读对象");
                // The request code is USER_TYPE_TEACH (100), which onActivityResult matches to
                // tell this result apart.
                startActivityForResult(intent, userType);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });

        //    点击选择学科
        btn_subject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(LectAppInfoPlActivity2.this,R.style.AlertDialog);
                builder.setTitle("选择学科");
                builder.setItems(subjectlist, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the tapped row; the id at the same index is stored for
                        // submission and the label is shown on the button.
                        currentSubject = subjectlist_id[which];
                        btn_subject.setText(subjectlist[which]);
                    }
                });
                builder.show();
            }
        });
        //    点击选择班级
        btn_class.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(LectAppInfoPlActivity2.this,R.style.AlertDialog);
                builder.setTitle("选择班级");
                builder.setItems(classlist, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        currentClass = classlist_id[which];
                        btn_class.setText(classlist[which]);
                    }
                });
                builder.show();
            }
        });
        //    点击选择时间
        btn_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 获取日历对象，并将其日期定位到今天
                Calendar now = Calendar.getInstance();
                int YEAR = now.get(Calendar.YEAR);
                int MONTH = now.get(Calendar.MONTH);
                int DATE = now.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog datePickerDialog = new DatePickerDialog(LectAppInfoPlActivity2.this,R.style.AlertDialog, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        String day;
                        // Day and month are zero-padded to two digits. monthOfYear is zero-based,
                        // so monthOfYear 2 with dayOfMonth 5 gives the parts "03" and "05".
                        if (dayOfMonth < 10)
                            day = "0" + dayOfMonth;
                        else
                            day = Integer.toString(dayOfMonth);
                        if (monthOfYear + 1 < 10)
                            dateStr = year + "-0" + (monthOfYear + 1) + "-" + day;
                        else
                            dateStr = year + "-" + (monthOfYear + 1) + "-" + day;
                        btn_time.setText(dateStr);
                    }
                }, YEAR, MONTH, DATE);
                datePickerDialog.show();
            }
        });
//    点击选择节次
        btn_num.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(LectAppInfoPlActivity2.this,R.style.AlertDialog);
                builder.setTitle("选择节次");
                builder.setItems(timelist, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        currenttime = timelist_id[which];
                        btn_num.setText(timelist[which]);
                    }
                });
                builder.show();
            }
        });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or empty results change nothing, so the previous teacher selection stays.
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == USER_TYPE_TEACH) {

                // Both lists are replaced by the returned ones, and the new ones are passed again
                // the next time the picker opens.
                choosedTeachIds = data.getStringArrayListExtra("ids");
                choosedTeachNames = data.getStringArrayListExtra("names");
                if (choosedTeachIds != null && choosedTeachIds.size() > 0) {
                    Object[] nameStr = choosedTeachNames.toArray();
                    // The loop keeps only the last name, so with several names teacherName and the
                    // button text end up with the final one.
                    for (Object str : nameStr) {
                        teacherName = str.toString();
                        btn_teacher.setText(teacherName);
                    }
                    Object[] receiver = choosedTeachIds.toArray();
                    // The same applies to ids: teacherid becomes the last returned id, matching
                    // the last name only when both lists share an order.
                    for (Object str : receiver) {
                        teacherid =   str.toString();
                    }
                }
            }
        }
    }
    /**
     * Takes a View, the signature Android expects for a layout onClick handler. The adapter check
     * stops submission before loadData has succeeded, since sendData reads adapter.select().
     */
    public void tiajiao(View view){
        if (adapter == null) {
            return;
        }
        sendData();
    }
}
