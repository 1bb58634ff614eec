/*
 * Shows one lesson-observation record and, for a manager, lets them pass or reject it. getInfo
 * loads the record by the intent's "id" and fills the text views. For a manager it pre-selects the
 * radio that matches the stored status; other roles see the status as coloured text and the radio
 * group is hidden. Checking either radio calls sure, which posts the audit result and closes the
 * screen with RESULT_OK when the status code is "0".
 */
package com.elvifen.eduapp.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elvifen.eduapp.BaseActivity;
import com.elvifen.eduapp.R;
import com.elvifen.eduapp.models.JSONModel;
import com.elvifen.eduapp.utils.ApiCallback;
import com.elvifen.eduapp.utils.ApiClient;
import com.elvifen.eduapp.utils.DateUtils;
import com.elvifen.eduapp.utils.Networkstate;
import com.elvifen.eduapp.utils.StringUtils;
import com.elvifen.eduapp.utils.UIHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 听课记录 详情与审核
 */
public class ListenLessonInfoActivity extends BaseActivity {

    private EditText edtTime;
    private EditText edtYJ;
    private TextView txt1;
    private TextView txt2;
    private TextView txt3;
    private TextView txt4;
    private TextView txt5;
    private TextView txt6;
    private TextView txt7;
    private TextView txt8;
    private TextView txt9;

    /**
     * Stays false until getInfo has filled the screen, and sure does nothing while it is false.
     */
    private boolean isSure = false;
    private RadioButton rdb_ok;
    private RadioButton rdb_ok_no;
    /**
     * Role string from the record; only "manager" keeps the audit radios visible.
     */
    private String role;
    Button btnUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listen_lesson_info);
        initTopView(this);
        top_title_txt.setText(getIntent().getStringExtra("title") + "详情");
        rdb_ok = (RadioButton) findViewById(R.id.rdb_ok);
        rdb_ok_no = (RadioButton) findViewById(R.id.rdb_ok_no);
        // Both listeners react only to a radio becoming checked, so moving from one choice to the
        // other sends a single audit call, for the newly checked one.
        rdb_ok.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    sure();
            }
        });
        rdb_ok_no.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    sure();
            }
        });
        txt1 = (TextView) findViewById(R.id.txt1);
        txt2 = (TextView) findViewById(R.id.txt2);
        txt3 = (TextView) findViewById(R.id.txt3);
        txt4 = (TextView) findViewById(R.id.txt4);
        txt5 = (TextView) findViewById(R.id.txt5);
        txt6 = (TextView) findViewById(R.id.txt6);
        txt7 = (TextView) findViewById(R.id.txt7);
        txt8 = (TextView) findViewById(R.id.txt8);
        txt9 = (TextView) findViewById(R.id.txt9);
        getInfo();
    }

    public void sure() {
        try {
            // only after the record has been loaded
            if (!isSure)
                return;
            if (!Networkstate.isNetworkAvailable(this)) {
                UIHelper.showTip(ListenLessonInfoActivity.this, getResources()
                        .getString(R.string.neterror));
                return;
            }

            Map<String, String> params = new HashMap<>();
            params.put("service", "OaMobileBP.setLectureAuditingStatus");
            params.put("lectureid", getIntent().getStringExtra("id"));
            // "1" means passed and "2" means rejected, the same codes getInfo reads back from the
            // record's status.
            params.put("status", rdb_ok.isChecked() ? "1" : "2");
            UIHelper.showProgressDialog(this);
            ApiClient.getGeneralJson(this, params, new ApiCallback() {
                public void onSuccessToJson(JSONObject jsonobject) {
                    try {
                        log(jsonobject.toString());
                        // On a "0" status the caller receives RESULT_OK and the screen closes; any
                        // other code keeps the screen open with the radio still checked.
                        if ("0".equals(jsonobject.getString("statusCode"))) {
                            UIHelper.toast(ListenLessonInfoActivity.this, "审核成功！");
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            UIHelper.toast(ListenLessonInfoActivity.this, "审核失败！");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        UIHelper.toast(ListenLessonInfoActivity.this, getResources().getString(R.string.data_error));
                    } finally {
                        UIHelper.closeProgressDialog();
                    }
                }

                @Override
                public void onSuccess(JSONModel jsonModel) {

                }

                public void onFail() {
                    UIHelper.closeProgressDialog();
                    UIHelper.toast(ListenLessonInfoActivity.this, getResources().getString(R.string.service_error));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            UIHelper.showTip(ListenLessonInfoActivity.this, getResources()
                    .getString(R.string.data_error));
        }
    }

    @SuppressLint("NewApi")
    public void getInfo() {
        if (!Networkstate.isNetworkAvailable(this)) {
            UIHelper.toast(this, getResources().getString(R.string.neterror));
            return;
        }
        UIHelper.showProgressDialog(this);
        Map<String, String> params = new HashMap<>();
        params.put("service", "OaMobileBP.getLectureRecordInfo");
        params.put("lectureid", getIntent().getStringExtra("id"));
        ApiClient.getGeneralJson(this, params, new ApiCallback() {
            @Override
            public void onSuccessToJson(JSONObject jsonobject) {
                try {
                    log(jsonobject.toString());
                    if ("0".equals(jsonobject.getString("statusCode"))) {
                        JSONObject jsonObject = jsonobject.getJSONObject("message");
                        // Only the first element of "lecturerecordinfo" is used; if the array is
                        // empty getJSONObject throws and the data_error toast is shown.
                        JSONObject detail = jsonObject.getJSONArray("lecturerecordinfo").getJSONObject(0);
                        // The first line is the lecture date formatted as yyyy-MM-dd. The second
                        // is the week, weekday and period; for example, week_now "5" becomes "第5周"
                        // followed by the weekday and the lesson number.
                        txt1.setText(DateUtils.getDate(StringUtils.getString(detail, "lecture_time"), "yyyy-MM-dd") + "\n" +
                                "第" + StringUtils.getString(detail, "week_now") + "周  " + StringUtils.getString(detail, "week_day") + "  " + StringUtils.getString(detail, "lesson_no"));
                        txt2.setText(StringUtils.getString(detail, "teachername"));
                        txt3.setText(StringUtils.getString(detail, "listenteacher"));
                        txt4.setText(StringUtils.getString(detail, "lecture_num"));
                        txt5.setText(StringUtils.getString(detail, "appraise"));
                        txt6.setText(StringUtils.getString(detail, "experience"));
                        txt7.setText(StringUtils.getString(detail, "introspection"));
                        role = StringUtils.getString(detail, "role");
                        String state = StringUtils.getString(detail, "status");
                        // setChecked here fires the radio listener and so calls sure. Because
                        // isSure is still false at this point, the preset does not post an audit,
                        // which is why isSure is set only at the end.
                        if ("manager".equals(role)) {
                            if ("1".equals(state)) {
                                rdb_ok.setChecked(true);
                            } else if ("2".equals(state)) {
                                rdb_ok_no.setChecked(true);
                            }
                        } else {
                            // Status "1" shows 通过 in the green resource colour, "2" shows 驳回 in
                            // red, and any other value, including empty, shows 待审 in black.
                            if ("1".equals(state))
                                state = "<font color='" + getString(R.string.green) + "'>通过</font>";
                            else if ("2".equals(state))
                                state = "<font color='red'>驳回</font>";
                            else
                                state = "<font color='black'>待审</font>";
                            // Html.fromHtml turns the font tag into coloured text in txt8, which
                            // takes the place of the hidden radio group.
                            txt8.setText(Html.fromHtml(state));
                            ((RadioGroup) findViewById(R.id.rdg)).setVisibility(View.GONE);
                            txt8.setVisibility(View.VISIBLE);
                        }
                        // Set last, after any radio preset, so that only choices the user makes
                        // from now on trigger sure. It stays false when the status is not "0", so
                        // the radios then do nothing.
                        isSure = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    UIHelper.toast(ListenLessonInfoActivity.this, getResources().getString(R.string.data_error));
                } catch (Exception e) {
                    e.printStackTrace();
                    UIHelper.toast(ListenLessonInfoActivity.this, getResources().getString(R.string.data_error));
                } finally {
                    UIHelper.closeProgressDialog();
                }
            }

            @Override
            public void onSuccess(JSONModel jsonModel) {

            }

            @Override
            public void onFail() {
                // On a failed request the screen keeps its empty fields and isSure stays false, so
                // the audit radios stay inactive.
                UIHelper.closeProgressDialog();
                UIHelper.toast(ListenLessonInfoActivity.this, getResources().getString(R.string.service_error));
            }
        });
    }
}
