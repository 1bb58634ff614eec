/*
 * Lets a user create a lesson-observation record: pick a date, a lesson period, the teacher who
 * taught and the teachers who observed, then post the form. Picking a new date makes getWeekInfo
 * fetch the periods for that date, which fills the third spinner and stores its codes in time3IDS.
 * The teacher buttons open ChoosePersonActivity, and isSingle carries which button was pressed
 * into onActivityResult. sure checks the fields in order, posts the record, and on a "0" status
 * returns RESULT_OK to the caller and closes.
 */
package com.elvifen.eduapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.elvifen.eduapp.BaseActivity;
import com.elvifen.eduapp.R;
import com.elvifen.eduapp.models.JSONModel;
import com.elvifen.eduapp.ui.TimePicker.TimerEditView;
import com.elvifen.eduapp.utils.ApiCallback;
import com.elvifen.eduapp.utils.ApiClient;
import com.elvifen.eduapp.utils.Logger;
import com.elvifen.eduapp.utils.Networkstate;
import com.elvifen.eduapp.utils.StringUtils;
import com.elvifen.eduapp.utils.UIHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 听课记录 添加
 */
public class ListenLessonAddActivity extends BaseActivity {
    public static final String TAG = "dev";
    private TimerEditView edtTime;
    private EditText edtNum;
    boolean needUpdate = false;
    /**
     * Teacher ids and names from the latest chooser result; they are replaced each time the
     * chooser returns data.
     */
    public ArrayList choosedTeachIds = new ArrayList();
    public ArrayList choosedTeachNames = new ArrayList();
    private Spinner spTime1;
    private Spinner spTime2;
    private Spinner spTime3;
    private EditText edtpj;
    private EditText edtjy;
    private EditText edtfs;
    private Button btnName1;
    private Button btnName2;
    /**
     * Lesson codes matching spinner positions; only time3IDS is filled, by getWeekInfo, and it
     * stays null until a period list has loaded.
     */
    private String[] time1IDS;
    private String[] time2IDS;
    private String[] time3IDS;
    /**
     * Set by selectTeacher1/selectTeacher2 before the chooser starts and read in onActivityResult
     * to decide whether the result goes to the teaching teacher or the observers.
     */
    boolean isSingle = true;
    /**
     * Id of the teaching teacher; it starts empty while teachersId starts null, so sure stops on
     * both checks until the chooser has filled them.
     */
    String teacherId = "";
    String teachersId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listen_lesson_add);
        initTopView(this);
        top_title_txt.setText(getIntent().getStringExtra("title"));
        top_sure_btn.setVisibility(View.VISIBLE);
        edtNum = (EditText) findViewById(R.id.edt_num);
        edtTime = (TimerEditView) findViewById(R.id.edt_time);
        edtTime.setType("yyyy-MM-dd");
        // Returning true in both branches lets the picker accept the date; the period list is
        // fetched again only when the picked date differs from the current text.
        edtTime.setValidationInterface(new TimerEditView.ValidationInterface() {
            @Override
            public boolean validation(String strTime) {
                if (edtTime.getText().toString().equals(strTime))
                    return true;
                getWeekInfo(strTime);
                return true;
            }
        });
        btnName1 = (Button) findViewById(R.id.edt_teacher_name1);
        btnName2 = (Button) findViewById(R.id.edt_teacher_name2);
        edtpj = (EditText) findViewById(R.id.edt_pj);
        edtjy = (EditText) findViewById(R.id.edt_jy);
        edtfs = (EditText) findViewById(R.id.edt_fs);
        spTime1 = getSpinnerByid(R.id.sp_time1);
        spTime2 = getSpinnerByid(R.id.sp_time2);
        spTime3 = getSpinnerByid(R.id.sp_time3);
    }

    @Override
    public void sure(View view) {
        // The checks run in order and each one returns at the first gap, so the user sees one
        // missing field at a time and focus moves to it.
        try {


            String times = edtTime.getText().toString();
            if (StringUtils.isNull(times)) {
                UIHelper.toast(this, "请选择听课时间");
                edtTime.requestFocus();
                return;
            }
            // A null time3IDS means the periods were never loaded; position 0 is also rejected, so
            // that index counts as no period chosen.
            if (time3IDS == null || spTime3.getSelectedItemPosition() <= 0) {
                UIHelper.toast(this, "请选择节次");
                spTime3.requestFocus();
                return;
            }
            if (StringUtils.isNull(teacherId)) {
                UIHelper.toast(this, "请选择上课老师!");
                btnName1.requestFocus();
                return;
            }
            if (StringUtils.isNull(teachersId)) {
                UIHelper.toast(this, "请选择听课老师!");
                btnName2.requestFocus();
                return;
            }
            String num = edtNum.getText().toString();
            String pj = edtpj.getText().toString();
            String jy = edtjy.getText().toString();
            String fs = edtfs.getText().toString();

            Map<String, String> params = new HashMap<>();
            params.put("service", "OaMobileBP.saveLectureRecord");
            params.put("lecturetime", times);
            // The spinner position indexes time3IDS, so this relies on initSpinner having built
            // the array in step with the spinner items.
            params.put("lessonno", time3IDS[spTime3.getSelectedItemPosition()]);
            params.put("teacherid", teacherId);
            params.put("listenteacher", teachersId);
            params.put("lecturenum", num);
            params.put("appraise", pj);
            params.put("introspection", jy);
            params.put("experience", fs);
            UIHelper.showProgressDialog(this);
            // The progress dialog shown above is closed either in the finally block or in onFail,
            // so every outcome of the call dismisses it.
            ApiClient.getGeneralJson(this, params, new ApiCallback() {
                public void onSuccessToJson(JSONObject jsonobject) {
                    try {
                        Logger.d(jsonobject);
                        // Only a statusCode of "0" counts as saved; any other code leaves the form
                        // open with its contents so the user can retry.
                        if ("0".equals(jsonobject.getString("statusCode"))) {
                            UIHelper.toast(ListenLessonAddActivity.this, "添加成功！");
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            UIHelper.toast(ListenLessonAddActivity.this, "添加失败！");
                        }
                    } catch (JSONException e) {
                        Logger.d(e);
                        UIHelper.toast(ListenLessonAddActivity.this, getResources().getString(R.string.data_error));
                    } finally {
                        UIHelper.closeProgressDialog();
                    }
                }

                @Override
                public void onSuccess(JSONModel jsonModel) {

                }

                public void onFail() {
                    UIHelper.closeProgressDialog();
                    UIHelper.toast(ListenLessonAddActivity.this, getResources().getString(R.string.service_error));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void selectTeacher1(View v) {
        isSingle = true;
        selectName();
    }

    public void selectTeacher2(View v) {
        isSingle = false;
        selectName();
    }

    /**
     * Request code 0 is the code onActivityResult checks; isSingle tells the chooser whether one
     * or several people may be picked.
     */
    public void selectName() {
        Intent intent = new Intent(this, ChoosePersonActivity.class);
        intent.putExtra("usertypeid", 100);
        intent.putExtra("ispy", false);
        intent.putExtra("isSingle", isSingle);
        intent.putExtra("title", "选择老师");
        startActivityForResult(intent, 0);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The body runs when either the request code or the result code is 0, and nothing changes
        // unless data is present.
        if (resultCode == 0 || requestCode == 0) {
            if (data != null) {
                choosedTeachIds = data.getStringArrayListExtra("ids");
                choosedTeachNames = data
                        .getStringArrayListExtra("names");
                // Observers: names are shown joined with "、" and ids are stored as one string
                // joined with "|", the form sent as listenteacher. The teaching teacher takes only
                // the first entry of each list.
                if (!isSingle) {
                    btnName2.setText(StringUtils.list2Str(choosedTeachNames,
                            "、"));
                    teachersId = StringUtils.list2Str(choosedTeachIds, "|");
                } else {
                    btnName1.setText(choosedTeachNames.get(0).toString());
                    teacherId = choosedTeachIds.get(0).toString();
                }
            }
        }
    }

    /**
     * Fetches the lesson periods for one date; it is called from the date validator whenever the
     * picked date changes.
     */
    public void getWeekInfo(String time) {
        if (!Networkstate.isNetworkAvailable(this)) {
            // Any open progress dialog is closed before the method returns early, so none stays on
            // screen while offline.
            UIHelper.closeProgressDialog();
            UIHelper.toast(this, getResources().getString(R.string.neterror));

            return;
        }
        UIHelper.showProgressDialog(this);
        Map<String, String> params = new HashMap<>();
        params.put("service", "OaMobileBP.getLectureRecordConfig");
        params.put("lectureTime", time);
        ApiClient.getGeneralJson(this, true, params, new ApiCallback() {
            @Override
            public void onSuccessToJson(JSONObject jsonobject) {
                try {
                    if ("0".equals(jsonobject.getString("statusCode"))) {
                        JSONObject jsonObject = jsonobject.getJSONObject("message");

                        // The "burlType" list in the message fills spTime3, and the returned codes
                        // replace time3IDS. A non-"0" status leaves the previous periods and codes
                        // in place.
                        time3IDS = initSpinner(ListenLessonAddActivity.this, jsonObject, "burlType", spTime3, "select_value", "select_code", false, "选择节次");
                    }
                }catch (JSONException e) {
                    Log.i("dev", "====JSONException===" + e.toString());
                    UIHelper.toast(ListenLessonAddActivity.this, getResources().getString(R.string.data_error));
                } catch (Exception e) {
                    e.printStackTrace();
                    UIHelper.toast(ListenLessonAddActivity.this, getResources().getString(R.string.data_error));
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
                UIHelper.toast(ListenLessonAddActivity.this, getResources().getString(R.string.service_error));
            }
        });


    }
}
