/*
 * Builds and submits a request to move a class session for one applicant, whose id is kept as the
 * tag of txtName. onCreate wires the form, then initWeekNum fills the two week spinners and
 * initData loads class, subject and slot lists for that applicant. Picking a class reloads
 * subjects and slots through getSubject and getLesson, and picking a subject reloads slots only.
 * Each typeIds array holds server ids in the same order as the labels in its spinner's adapter, so
 * a selected position indexes straight into the matching array. tvcommit checks each field in form
 * order, joins the ids and inputs into one comma-separated args string, and posts it with method
 * "add".
 */
package com.elvifen.eduapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.elvifen.eduapp.BaseActivity;
import com.elvifen.eduapp.R;
import com.elvifen.eduapp.adapter.MyArrayAdapter;
import com.elvifen.eduapp.models.JSONModel;
import com.elvifen.eduapp.ui.TimePicker.TimerEditView;
import com.elvifen.eduapp.utils.ApiCallback;
import com.elvifen.eduapp.utils.ApiClient;
import com.elvifen.eduapp.utils.DateUtils;
import com.elvifen.eduapp.utils.Logger;
import com.elvifen.eduapp.utils.Networkstate;
import com.elvifen.eduapp.utils.StringUtils;
import com.elvifen.eduapp.utils.UIHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 调课申请
 */

public class MainMyKcbChangeActivity extends BaseActivity {

    public static final String TAG="jw";
    private Spinner spType,spType2,spType3,spType4,spType5;
    private TextView txtName;
    /**
     * Id arrays that parallel the spinner labels: typeIds1 holds class ids for spType, typeIds2
     * subject ids for spType2, typeIds3 slot ids for spType3, and typeIds4 week labels shared by
     * spType4 and spType5. Each stays null until its first successful response, and tvcommit
     * treats null as "not loaded".
     */
    private String[] typeIds1,typeIds2,typeIds3,typeIds4;
    /**
     * Each request method overwrites this with the current network state and reads it at once, so
     * it carries no meaning between calls.
     */
    boolean needUpdate=false;

    /**
     * Filled only by needRefresh2. Just the first id is used, as the new applicant tag.
     */
    public ArrayList choosedStuIds = new ArrayList();
    public ArrayList choosedStuNames = new ArrayList();

    private EditText edtNum2;
    private RadioButton rdb1;
    private TimerEditView edtTime,edtTime2;
    private EditText edtNum;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // All setup runs inside one try, so an exception is only printed and the activity stays on
        // screen partly wired.
        try {
            super.onCreate(savedInstanceState);

            // Pan mode shifts the window up for the keyboard instead of resizing the layout.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            setContentView(R.layout.main_my_kcb_change);
            initTopView(this);
            top_title_txt.setText("发起调课申请");

            txtName = (TextView) findViewById(R.id.txt_name);
            txtName.setText(base_sharedPreferences.getString("NAME", ""));
            // This tag is the applicant id that every request sends as the first value of args. A
            // null tag makes later toString calls throw, and the surrounding catch blocks swallow
            // that.
            txtName.setTag(base_sharedPreferences.getString("", ""));
            // When the "role" extra is true, btn_user is shown and tapping the name opens
            // selectUser, which lets this form be filed for another person.
            if(getIntent().getBooleanExtra("role",false)){
                TextView btn_user = (TextView) findViewById(R.id.btn_user);
                btn_user.setVisibility(View.VISIBLE);
                txtName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectUser(v);
                    }
                });
            }

            edtNum= (EditText) findViewById(R.id.num);
            edtNum2= (EditText) findViewById(R.id.edt_num);

            edtTime= (TimerEditView) findViewById(R.id.edt_time1);
            edtTime.setType("yyyy-MM-dd");
            // The first date defaults to today. The second date starts empty, so tvcommit will
            // reject the form until the user picks it.
            edtTime.setText(DateUtils.getNowDate("yyyy-MM-dd"));
            edtTime2= (TimerEditView) findViewById(R.id.edt_time2);
            edtTime2.setType("yyyy-MM-dd");
            spType5 = getSpinnerByid(R.id.sp_type5);
            spType4 = getSpinnerByid(R.id.sp_type4);
            spType3 = getSpinnerByid(R.id.sp_type3);
            spType2 = getSpinnerByid(R.id.sp_type2);
            spType = getSpinnerByid(R.id.sp_type);
            // A class change fires both requests at once. getLesson reads typeIds2 and the spType2
            // selection as they stand then, before getSubject's reply replaces them.
            spType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Setting a new adapter on a Spinner normally fires onItemSelected for the
                    // first item after layout, so the adapter set in initData also starts these
                    // reloads.
                    getSubject(position);
                    getLesson();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            spType2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    getLesson();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            // Checked sends "1" in the fifth args field, unchecked sends "2".
            rdb1 = (RadioButton) findViewById(R.id.rdb1);
            // Both loaders show the progress dialog and run independently. The week list does not
            // depend on the applicant, so it is not reloaded when the applicant changes.
            initWeekNum();
            initData();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Opens ChoosePersonActivity in single-select mode with request code 0. The preset id and name
     * lists are null, so nothing starts selected, and allowSelf lets the current user be picked.
     */
    public void selectUser(View view) {
        Intent intent = new Intent(this, ChoosePersonActivity.class);
        intent.putStringArrayListExtra("ids", null);
        intent.putStringArrayListExtra("names", null);
        intent.putExtra("title", "选择申请人");
        intent.putExtra("isSingle", true);
        intent.putExtra("allowSelf", true);
        intent.putExtra("usertypeid", 100);
        startActivityForResult(intent, 0);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes whenever the request code is 0, whatever the result code, and also for any
        // request that returns result code 0.
        if (resultCode == 0 || requestCode==0) {
            // A null intent, as when the picker closes without returning data, leaves the
            // applicant unchanged.
            if (data == null)
                return;
            ArrayList choosedTeachIds = data.getStringArrayListExtra("ids");
            ArrayList choosedTeachNames = data.getStringArrayListExtra("names");

            String names="";
            // The loop keeps only the last name. In single-select mode the list holds one entry,
            // so names ends up as that entry.
            for (Object choosedTeachName : choosedTeachNames)
            {
                names=choosedTeachName.toString();
            }
            txtName.setText(names);
            // The first id becomes the new applicant tag. An empty id list throws here before
            // initData runs.
            txtName.setTag(choosedTeachIds.get(0).toString());
            // Reloads classes, subjects and slots for the newly chosen applicant.
            initData();
        }
    }

    /**
     * Applies the same applicant change as onActivityResult, but it also stores the returned lists
     * in choosedStuIds and choosedStuNames.
     */
    @Override
    public void needRefresh2(Intent data)
    {
        choosedStuIds = data.getStringArrayListExtra("ids");
        choosedStuNames = data.getStringArrayListExtra("names");
        String names="";
        for (Object choosedTeachName : choosedStuNames)
        {
            names=choosedTeachName.toString();
        }
        txtName.setText(names);
        txtName.setTag(choosedStuIds.get(0).toString());
        initData();
    }


    /**
     * Loads all three dependent lists in one call, with args holding only the applicant id. Every
     * list is replaced together, so typeIds1–3 always match the adapters set here.
     */
    public void initData(){
        try{
            needUpdate=Networkstate.isNetworkAvailable(this);
            if(needUpdate) {
                UIHelper.showProgressDialog(this);
                Map<String, String> params = new HashMap<>();
                params.put("servicecode", "0108");
                params.put("method", "getAppData");

                params.put("args", txtName.getTag().toString());
                ApiClient.getGeneralJson(this, false, params, new ApiCallback() {
                    @Override
                    public void onSuccessToJson(JSONObject jsonobject) {
                        Log.d(TAG, "initData=" + jsonobject);
                        try {
                            // A non-200 status returns with the spinners untouched. The finally
                            // block still closes the dialog.
                            if (!"200".equals(jsonobject.getString("statusCode")))return;
                            JSONArray jsonArray=jsonobject.getJSONArray("msg");
                            // msg holds three arrays in fixed order: [0] class objects, [1]
                            // subject objects, [2] slot pairs. A missing index throws and is
                            // caught below.
                            if(jsonArray==null||jsonArray.length()<=0)return;
                            JSONArray array=jsonArray.getJSONArray(0);
                            String[] names=new String[array.length()];
                            typeIds1=new String[array.length()];
                            for(int i=0;i<array.length();i++){
                                JSONObject object=array.getJSONObject(i);
                                typeIds1[i]=StringUtils.getString(object,"class_id");
                                // Grade and class names are joined with no separator, so grade
                                // "G1" and class "C2" show as "G1C2".
                                names[i]=StringUtils.getString(object,"grade_name")+
                                        StringUtils.getString(object,"class_name");

                            }
                            MyArrayAdapter<String> adapter = new MyArrayAdapter<>(
                                    MainMyKcbChangeActivity.this, android.R.layout.simple_spinner_item, names);
                            adapter
                                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            // Replacing the adapter resets the selection to the first class, which
                            // triggers getSubject and getLesson through the listener.
                            spType.setAdapter(adapter);

                            array=jsonArray.getJSONArray(1);
                            names=new String[array.length()];
                            typeIds2=new String[array.length()];
                            for(int i=0;i<array.length();i++){
                                JSONObject object=array.getJSONObject(i);
                                typeIds2[i]=StringUtils.getString(object,"subject_id");
                                names[i]=StringUtils.getString(object,"subject_name");
                            }
                            MyArrayAdapter<String> adapter2 = new MyArrayAdapter<>(
                                    MainMyKcbChangeActivity.this, android.R.layout.simple_spinner_item, names);
                            adapter2
                                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            spType2.setAdapter(adapter2);

                            array=jsonArray.getJSONArray(2);
                            names=new String[array.length()];
                            typeIds3=new String[array.length()];
                            for(int i=0;i<array.length();i++){
                                // Each slot entry is a two-element array: index 0 is the id sent
                                // to the server, and index 1 is the label shown in the spinner.
                                typeIds3[i]=array.getJSONArray(i).getString(0);
                                names[i]=array.getJSONArray(i).getString(1);
                            }
                            MyArrayAdapter<String> adapter3 = new MyArrayAdapter<>(
                                    MainMyKcbChangeActivity.this, android.R.layout.simple_spinner_item, names);
                            adapter3
                                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            spType3.setAdapter(adapter3);
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            UIHelper.closeProgressDialog();
                        }
                    }

                    @Override
                    public void onSuccess(JSONModel jsonModel) {

                    }

                    @Override
                    public void onFail() {
                        // Closes the dialog opened above and reports a service error. The lists
                        // keep whatever they held before.
                        UIHelper.closeProgressDialog();
                        UIHelper.toast(MainMyKcbChangeActivity.this, getResources().getString(R.string.service_error));
                    }
                });
            }
            else{
                // Offline, no request is sent and only the network-error toast appears.
                UIHelper.closeProgressDialog();
                UIHelper.toast(this, getResources().getString(R.string.neterror));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * pos is the selected class position. args becomes "applicantId,classId". If the device is
     * offline or classes are not loaded yet, this returns quietly with no toast.
     */
    public void getSubject(int pos){
        try{
            needUpdate=Networkstate.isNetworkAvailable(this);
            if(needUpdate&&typeIds1!=null) {
                Map<String, String> params = new HashMap<>();
                params.put("servicecode", "0108");
                params.put("method", "getAppDataSubjectMap");
                params.put("args", txtName.getTag().toString()+","+typeIds1[pos]);
                ApiClient.getGeneralJson(this, false, params, new ApiCallback() {
                    @Override
                    public void onSuccessToJson(JSONObject jsonobject) {
                        Log.d(TAG, "initData=" + jsonobject);
                        try {
                            if (!"200".equals(jsonobject.getString("statusCode")))return;
                            JSONArray jsonArray=jsonobject.getJSONArray("msg");
                            // Here msg is a flat array of subject objects, not the nested arrays
                            // that initData reads.
                            String[] names=new String[jsonArray.length()];
                            typeIds2=new String[jsonArray.length()];
                            for(int i=0;i<jsonArray.length();i++){
                                JSONObject object=jsonArray.getJSONObject(i);
                                typeIds2[i]=StringUtils.getString(object,"subject_id");
                                names[i]=StringUtils.getString(object,"subject_name");
                            }
                            MyArrayAdapter<String> adapter2 = new MyArrayAdapter<>(
                                    MainMyKcbChangeActivity.this, android.R.layout.simple_spinner_item, names);
                            adapter2
                                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            // The new adapter resets the subject selection, so the spType2
                            // listener fires getLesson again with the fresh ids.
                            spType2.setAdapter(adapter2);
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            UIHelper.closeProgressDialog();
                        }
                    }

                    @Override
                    public void onSuccess(JSONModel jsonModel) {

                    }

                    @Override
                    public void onFail() {
                        UIHelper.closeProgressDialog();
                        UIHelper.toast(MainMyKcbChangeActivity.this, getResources().getString(R.string.service_error));
                    }
                });
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * args becomes "applicantId,classId,subjectId" from the current selections. If either spinner
     * has no selection, its position is -1 and indexing throws; the outer catch then stops the
     * request.
     */
    public void getLesson(){
        try{
            needUpdate=Networkstate.isNetworkAvailable(this);
            if(needUpdate&&typeIds1!=null&&typeIds2!=null) {
                Map<String, String> params = new HashMap<>();
                params.put("servicecode", "0108");
                params.put("method", "getAppDataWeekBurlList");
                params.put("args", txtName.getTag().toString()+","+typeIds1[spType.getSelectedItemPosition()]+","+typeIds2[spType2.getSelectedItemPosition()]);
                ApiClient.getGeneralJson(this, false, params, new ApiCallback() {
                    @Override
                    public void onSuccessToJson(JSONObject jsonobject) {
                        Log.d(TAG, "initData=" + jsonobject);
                        try {
                            if (!"200".equals(jsonobject.getString("statusCode")))return;
                            JSONArray jsonArray=jsonobject.getJSONArray("msg");
                            String[] names=new String[jsonArray.length()];
                            // typeIds3 and the spType3 adapter are replaced in the same callback,
                            // so positions keep matching ids.
                            typeIds3=new String[jsonArray.length()];
                            for(int i=0;i<jsonArray.length();i++){
                                typeIds3[i]=jsonArray.getJSONArray(i).getString(0);
                                names[i]=jsonArray.getJSONArray(i).getString(1);
                            }
                            MyArrayAdapter<String> adapter3 = new MyArrayAdapter<>(
                                    MainMyKcbChangeActivity.this, android.R.layout.simple_spinner_item, names);
                            adapter3
                                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            spType3.setAdapter(adapter3);
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            UIHelper.closeProgressDialog();
                        }
                    }

                    @Override
                    public void onSuccess(JSONModel jsonModel) {

                    }

                    @Override
                    public void onFail() {
                        UIHelper.closeProgressDialog();
                        UIHelper.toast(MainMyKcbChangeActivity.this, getResources().getString(R.string.service_error));
                    }
                });
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Asks the server how many weeks there are and builds the week choices for both slot spinners.
     * It does not depend on the applicant.
     */
    public void initWeekNum()
    {
        try {
            needUpdate = Networkstate.isNetworkAvailable(this);
            if (needUpdate) {
                UIHelper.showProgressDialog(this);
                Map<String, String> params = new HashMap<String, String>();
                params.put("servicecode", "0108");
                params.put("method", "getWeekNum");
                ApiClient.getGeneralJson(this, false, params, new ApiCallback() {
                    @Override
                    public void onSuccessToJson(JSONObject jsonobject) {
                        Log.d("jw", "initWeekNum=" + jsonobject);
                        try{
                            if (!"200".equals(jsonobject.getString("statusCode"))) return;
                            // msg is a plain integer. The array gets number+1 entries: a blank
                            // placeholder at 0, then "1" to "number". For example, 3 gives ["
                            // ","1","2","3"].
                            int number = jsonobject.getInt("msg");
                            typeIds4=new String[number+1];
                            for(int i=0;i<=number;i++){
                                if(i==0) typeIds4[0]=" ";
                                else typeIds4[i]=""+i;
                            }
                            MyArrayAdapter<String> adapter4 = new MyArrayAdapter<String>(MainMyKcbChangeActivity.this, android.R.layout.simple_spinner_item, typeIds4);
                            adapter4.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            spType4.setAdapter(adapter4);
                            // Both spinners share one adapter, but each keeps its own selection.
                            spType5.setAdapter(adapter4);
                        }catch (Exception e){
                            e.printStackTrace();
                            // Unlike the other loaders, a parse failure here also shows a
                            // data-error toast.
                            UIHelper.toast(MainMyKcbChangeActivity.this, getResources().getString(R.string.data_error));
                        }finally{
                            UIHelper.closeProgressDialog();
                        }
                    }

                    @Override
                    public void onSuccess(JSONModel jsonModel) {

                    }

                    @Override
                    public void onFail() {
                        UIHelper.closeProgressDialog();
                        UIHelper.toast(MainMyKcbChangeActivity.this, getResources().getString(R.string.service_error));
                    }
                });
            } else {
                UIHelper.closeProgressDialog();
                UIHelper.toast(this, getResources().getString(R.string.neterror));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Checks stop at the first missing field, with a toast and focus on that field, so the request
     * is sent only when every check passes.
     */
    public void tvcommit(View view){
        try {
            // A null array means that list has not loaded yet. A loaded but empty list leaves the
            // spinner without a selection, which fails this check too.
            if (typeIds1 == null || spType.getSelectedItemPosition() < 0) {
                UIHelper.toast(this, "请选择班级!");
                spType.requestFocus();
                return;
            }
            if(typeIds2==null || spType2.getSelectedItemPosition() < 0){
                UIHelper.toast(this, "请选择学科!");
                spType2.requestFocus();
                return;
            }
            if(typeIds3==null || spType3.getSelectedItemPosition() < 0){
                UIHelper.toast(this, "请选择周次节次!");
                spType3.requestFocus();
                return;
            }
            String num = edtNum.getText().toString();
            if (StringUtils.isNull(num)) {
                UIHelper.toast(this, "请输入调课节数!");
                edtNum.requestFocus();
                return;
            }
            String dateTime = edtTime.getText().toString();
            if (StringUtils.isNull(dateTime)) {
                UIHelper.toast(this, "请选择‘第一选择’的日期!");
                edtTime.requestFocus();
                return;
            }
            // An id below 1 fails. AdapterView reports -1 when nothing is selected, and with ids
            // equal to positions the blank week at position 0 also fails.
            if (typeIds4 == null || spType4.getSelectedItemId() < 1L) {
                UIHelper.toast(this, "请选择‘第一选择’的节次!");
                spType4.requestFocus();
                return;
            }
            String dateTime2 = edtTime2.getText().toString();
            if (StringUtils.isNull(dateTime2)) {
                UIHelper.toast(this, "请选择‘第二选择’的日期!");
                edtTime2.requestFocus();
                return;
            }
            if (typeIds4 == null || spType5.getSelectedItemId() < 1L) {
                UIHelper.toast(this, "请选择‘第二选择’的节次!");
                spType5.requestFocus();
                return;
            }
            // Number of days for the third choice. Only emptiness is checked, not whether it is
            // numeric.
            String day = edtNum2.getText().toString();
            if (StringUtils.isNull(day)) {
                UIHelper.toast(this, "请输入'第三选择'的天数!");
                edtNum2.requestFocus();
                return;
            }
            // args fields in order: applicant, class, subject, slot, radio flag, session count,
            // first date, first week, second date, second week, days. For example:
            // "u,c,s,l,1,2,D1,3,D2,5,7".
            Map<String, String> params = new HashMap();
            params.put("servicecode", "0108");
            params.put("method", "add");
            StringBuffer buffer = new StringBuffer();
            buffer.append(txtName.getTag().toString());
            buffer.append(",");
            buffer.append(typeIds1[spType.getSelectedItemPosition()]);
            buffer.append(",");
            buffer.append(typeIds2[spType2.getSelectedItemPosition()]);
            buffer.append(",");
            buffer.append(typeIds3[spType3.getSelectedItemPosition()]);
            buffer.append(",");
            if (rdb1.isChecked()) {
                buffer.append("1,");
            } else {
                buffer.append("2,");
            }
            buffer.append(num);
            buffer.append(",");
            buffer.append(dateTime);
            buffer.append(",");
            // Appends the week label at the selected position, which is the week number text such
            // as "3".
            buffer.append(typeIds4[spType4.getSelectedItemPosition()]);
            buffer.append(",");
            buffer.append(dateTime2);
            buffer.append(",");
            buffer.append(typeIds4[spType5.getSelectedItemPosition()]);
            buffer.append(",");
            buffer.append(edtNum2.getText().toString());
            Logger.d(buffer.toString());
            params.put("args", buffer.toString());
            UIHelper.showProgressDialog(this);
            ApiClient.getGeneralJson(this, false, params, new ApiCallback() {
                public void onSuccessToJson(JSONObject jsonobject) {
                    try {
                        Logger.d(jsonobject);
                        // On success this shows a toast, broadcasts REFRESH_TK_LIST and closes the
                        // form. Any other status keeps the form open with the server's msg
                        // appended to the failure toast.
                        if ("200".equals(jsonobject.getString("statusCode"))) {
                            UIHelper.toast(MainMyKcbChangeActivity.this, "申请成功！");
                            Intent intent = new Intent("REFRESH_TK_LIST");
                            sendBroadcast(intent);
                            finish();
                        } else {
                            UIHelper.toast(MainMyKcbChangeActivity.this, "申请失败！" + jsonobject.getString("msg"));
                        }
                    } catch (JSONException e) {
                        Logger.d(e);
                        UIHelper.toast(MainMyKcbChangeActivity.this, getResources().getString(R.string.data_error));
                        // The finally block still closes the dialog after this return.
                        return;
                    } finally {
                        UIHelper.closeProgressDialog();
                    }
                }

                public void onSuccess(JSONModel jsonModel) {
                }

                // A transport failure keeps the form and its inputs, so the user can submit again.
                public void onFail() {
                    UIHelper.closeProgressDialog();
                    UIHelper.toast(MainMyKcbChangeActivity.this, getResources().getString(R.string.service_error));
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
