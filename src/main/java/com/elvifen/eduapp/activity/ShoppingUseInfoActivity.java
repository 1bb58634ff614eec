/*
 * Shows one equipment borrow request fetched from the server and lets a manager audit it and
 * record its return, while the applicant can write an appraisal. onCreate reads the request id,
 * role and title from the intent, wires the radio listeners and calls getInfo, which fills the
 * views and picks the visible controls from auditingStatus, give_back, the role and the applicant
 * name. The top confirm button runs deal; once go is set, picking a return option runs back. The
 * appraisal button opens InputActivity, and the text that needRefresh2 receives goes to reply,
 * which reloads through getInfo. Every request uses service code 0314 with comma-separated args
 * that begin with id.
 */
package com.elvifen.eduapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elvifen.eduapp.BaseActivity;
import com.elvifen.eduapp.R;
import com.elvifen.eduapp.models.JSONModel;
import com.elvifen.eduapp.utils.ApiCallback;
import com.elvifen.eduapp.utils.ApiClient;
import com.elvifen.eduapp.utils.DateUtils;
import com.elvifen.eduapp.utils.Logger;
import com.elvifen.eduapp.utils.Networkstate;
import com.elvifen.eduapp.utils.StringUtils;
import com.elvifen.eduapp.utils.UIHelper;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingUseInfoActivity extends BaseActivity {
    /**
     * Request id from the "id" extra, sent as the first comma-separated arg of every request.
     */
    String id = "";
    /**
     * Read from the boolean "role" extra, false when absent; true switches getInfo to the editable
     * audit and return controls.
     */
    boolean manager = false;
    @ViewInject(R.id.rdb_ok)
    private RadioButton rdb_ok1;           // 审核同意
    @ViewInject(R.id.rdb_ok_no)
    private RadioButton rdb_ok_no1;     //审核驳回
    @ViewInject(R.id.rdg_deal)
    private RadioGroup rdg_deal1;                      //审核
    @ViewInject(R.id.layout_ly)
    private LinearLayout layout_ly;
    @ViewInject(R.id.edt_ly)
    private EditText edt_ly;//驳回理由
    @ViewInject(R.id.ll_start)
    private LinearLayout ll_start;
    @ViewInject(R.id.ll_end)
    private LinearLayout ll_end;
    @ViewInject(R.id.txt_gh)
    private TextView txt_gh; //归还情况
    @ViewInject(R.id.rdb_ok2)
    private RadioButton rdb_ok2;           // 归还
    @ViewInject(R.id.rdb_ok_no2)
    private RadioButton rdb_ok_no2;     //未归还
    @ViewInject(R.id.rdg_deal2)
    private RadioGroup rdg_deal2;                      //归还
    @ViewInject(R.id.tv_start)
    private TextView tv_start;//开始日期
    /**
     * First record of the detail response, null until getInfo succeeds; setTextViewValue reads
     * from it.
     */
    JSONObject object;
    boolean go = false; //审核完成、可提交归还状态
    /**
     * Holds the last text setTextViewValue read, overwritten on each call.
     */
    String value = "";
    String doId = "";
    String auditingStatus = ""; //0待审核，1审核通过，2审核驳回
    @ViewInject(R.id.edt_nr)
    private Button edt_nr;
    @ViewInject(R.id.txt_deal_sh)
    private TextView txt_deal_sh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate and before any injected view or top bar field is
        // used below.
        setContentView(R.layout.shopping_use_info);
        super.onCreate(savedInstanceState);
        initTopView(this);
        initImageDeal();
        id = getIntent().getStringExtra("id");
        manager = getIntent().getBooleanExtra("role", false);
        top_title_txt.setText(getIntent().getStringExtra("title") + "详情");

        // The rejection reason row is shown only while reject is checked, so a programmatic check
        // in getInfo also reveals it.
        rdb_ok_no1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    layout_ly.setVisibility(View.VISIBLE);
                } else {
                    layout_ly.setVisibility(View.GONE);
                }
            }
        });
        // This listener fires on both check and uncheck, and checking the other option in the
        // group unchecks this one, so back runs for either choice; go keeps the programmatic
        // checks in getInfo from submitting before the data is loaded.
        rdb_ok2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (go) {
                    back();
                }
            }
        });
        // Runs once the listeners are in place, so the checks getInfo makes reach them.
        getInfo();
    }

    /**
     * 设置值
     *
     * @param viewid view的id
     * @param colum  json key
     */
    public void setTextViewValue(int viewid, String colum) {
        // If the key is missing, getString throws, the error is only logged and the view keeps its
        // layout text; an empty value is likewise skipped.
        try {
            if (object != null) {
                value = object.getString(colum);
                if (!StringUtils.isNull(value)) {
                    ((TextView) findViewById(viewid)).setText(value);
                }
            }
        } catch (Exception e) {
            Logger.d(e);
        }
    }


    /**
     * Opens the text editor with request code 6, prefilled with v; an empty string opens it blank.
     */
    public void input(String v) {
        Intent intent = new Intent(ShoppingUseInfoActivity.this, InputActivity.class);
        intent.putExtra("title", "请对此借用进行评价");
        intent.putExtra("value", v);
        startActivityForResult(intent, 6);
    }

    @Override
    public void needRefresh2(Intent data) {
        // The edited text arrives in the "value" extra and is posted straight to the server as the
        // appraisal.
        reply(data.getStringExtra("value"));
    }

    /**
     * 详情（默认数据）
     */
    public void getInfo() {

        // Without a network only a tip is shown and no request is made, so the views keep their
        // layout defaults.
        if (Networkstate.isNetworkAvailable(ShoppingUseInfoActivity.this)) {
            UIHelper.showProgressDialog(ShoppingUseInfoActivity.this);
            Map<String, String> params = new HashMap<>();
            params.put("serviceCode", "0314");
            params.put("method", "detailEquipment");
            // The detail call takes the request id alone as its args.
            params.put("args", id);
            log("" + params);
            ApiClient.getGeneralJson(this, false, params, new ApiCallback() {

                @Override
                public void onSuccess(JSONModel jsonModel) {

                }

                @Override
                public void onSuccessToJson(JSONObject jsonobject) {

                    try {
                        com.orhanobut.logger.Logger.json(jsonobject.toString());
                        JSONObject jsonObject1 = StringUtils.deleteNull(jsonobject);
                        // A statusCode other than "200" shows the response msg as a tip; an empty
                        // msg array makes getJSONObject(0) throw, which is only logged, and the
                        // finally still closes the dialog.
                        if ("200".equals(jsonObject1.getString("statusCode"))) {
                            object = jsonObject1.getJSONArray("msg").getJSONObject(0);
                            if (StringUtils.isNull(object)) {
                                UIHelper.showTip(ShoppingUseInfoActivity.this, getResources().getString(R.string.searcherror));
                                return;
                            }
                            ((TextView) ShoppingUseInfoActivity.this.findViewById(R.id.txt5)).setText(DateUtils.getDate(StringUtils.getString(object, "begin_time"), "yyyy-MM-dd HH:mm"));
                            ((TextView) ShoppingUseInfoActivity.this.findViewById(R.id.txt4)).setText(DateUtils.getDate(StringUtils.getString(object, "apply_time"), "yyyy-MM-dd HH:mm"));
                            ((TextView) ShoppingUseInfoActivity.this.findViewById(R.id.txt6)).setText(DateUtils.getDate(StringUtils.getString(object, "end_time"), "yyyy-MM-dd HH:mm"));
                            ((TextView) ShoppingUseInfoActivity.this.findViewById(R.id.txt12)).setText(DateUtils.getDate(StringUtils.getString(object, "auditing_time"), "yyyy-MM-dd HH:mm"));
                            ((TextView) ShoppingUseInfoActivity.this.findViewById(R.id.txt7)).setText(StringUtils.getString(object, "borrow_num") + " 个");
                            // These fields go through setTextViewValue, so a missing or empty key
                            // leaves the view's text unchanged rather than blank.
                            setTextViewValue(R.id.txt11, "auditing_name");
                            setTextViewValue(R.id.txt8, "borrow_remark");
                            setTextViewValue(R.id.txt3, "apply_name");
                            setTextViewValue(R.id.txt1, "type_name");
                            setTextViewValue(R.id.txt2, "child_type_name");
                            // Status codes follow the field comment: "0" pending, "1" approved,
                            // "2" rejected; any other value matches no branch below and leaves
                            // only the plain fields filled.
                            auditingStatus = StringUtils.getString(object, "auditing_status");
                            String giveBack = StringUtils.getString(object, "give_back");

                            // A type_child_s1 of "1" hides the start and end rows; since the
                            // approved branch below needs "0", such items never show return or
                            // appraisal controls.
                            if (StringUtils.getString(object, "type_child_s1").equals("1")) { //一次性则隐藏开放时间
                                ll_end.setVisibility(View.GONE);
                                ll_start.setVisibility(View.GONE);
                            }
                            if ("0".equals(auditingStatus)) { //待审核
                                // A non-manager only reads the status name; the audit radio group
                                // is hidden.
                                if (!manager) {
                                    txt_deal_sh.setVisibility(View.VISIBLE);
                                    txt_deal_sh.setText(StringUtils.getString(object, "auditing_status_name"));
                                    rdg_deal1.setVisibility(View.GONE);
                                } else {
                                    // For a pending request a manager gets the submit button, and
                                    // the auditor and time rows are prefilled with the saved NAME
                                    // and the current time for display only; deal sends neither.
                                    top_sure_btn.setVisibility(View.VISIBLE);
                                    ((TextView) findViewById(R.id.txt11)).setText(base_sharedPreferences.getString("NAME", ""));
                                    ((TextView) findViewById(R.id.txt12)).setText(DateUtils.getNowDate("yyyy-MM-dd HH:mm"));

                                }
                            } else if ("1".equals(auditingStatus) && StringUtils.getString(object, "type_child_s1").equals("0")) { //审核通过且非一次性（多次性） 才有借用时间 评价 归还等
                                ((LinearLayout) findViewById(R.id.layout_qt)).setVisibility(View.VISIBLE); //其他情况的的审核人、时间
                                // The applicant side shows the approved status in green and the
                                // return status as text, green when give_back is "1" and red
                                // otherwise.
                                if (!manager) {
                                    txt_deal_sh.setVisibility(View.VISIBLE);
                                    txt_deal_sh.setText(Html.fromHtml("<font color='#009600'>" + StringUtils.getString(object, "auditing_status_name") + "</font>"));
                                    rdg_deal1.setVisibility(View.GONE);
                                    if ("1".equals(giveBack)) {
                                        txt_gh.setText(Html.fromHtml("<font color='#009600'>" + StringUtils.getString(object, "give_back_name") + "</font>"));

                                    } else {
                                        txt_gh.setText(Html.fromHtml("<font color='red'>" + StringUtils.getString(object, "give_back_name") + "</font>"));
                                    }
                                } else {
                                    // Once returned, the manager sees the audit as read-only text;
                                    // while not returned, the submit button stays and approve is
                                    // preselected so a re-audit starts from the current state.
                                    if ("1".equals(giveBack)) {
                                        txt_deal_sh.setVisibility(View.VISIBLE);
                                        txt_deal_sh.setText(StringUtils.getString(object, "auditing_status_name"));
                                        rdg_deal1.setVisibility(View.GONE);
                                    } else {
                                        top_sure_btn.setVisibility(View.VISIBLE);
                                        rdb_ok1.setChecked(true);
                                    }
                                    // Managers get the editable return radio group in place of the
                                    // return text.
                                    txt_gh.setVisibility(View.GONE);
                                    rdg_deal2.setVisibility(View.VISIBLE);

                                    // Mirrors give_back: "1" checks returned, any other value
                                    // checks not returned.
                                    if ("1".equals(giveBack)) {
                                        rdb_ok2.setChecked(true);
                                    } else {
                                        rdb_ok_no2.setChecked(true);
                                    }
                                    // Set only after the checks above, so restoring the saved
                                    // return state does not call back; from here a change by the
                                    // manager submits at once.
                                    go = true; //审核结束
                                }

                                // The applicant is found by comparing apply_name with the NAME
                                // saved in shared preferences; only that user gets a clickable
                                // appraisal button.
                                if (StringUtils.getString(object, "apply_name").equals(base_sharedPreferences.getString("NAME", ""))) { // 申请人
                                    // With no appraisal yet, the button shows a prompt and the
                                    // time row shows the current time; otherwise it shows the
                                    // saved remark and its time.
                                    if (StringUtils.isNull(StringUtils.getString(object, "appraise_remark"))) {
                                        edt_nr.setText("点击进行评价");
                                        ((TextView) findViewById(R.id.txt_sj)).setText(DateUtils.getNowDate("yyyy-MM-dd HH:mm"));
                                    } else {
                                        edt_nr.setText(StringUtils.getString(object, "appraise_remark"));
                                        ((TextView) findViewById(R.id.txt_sj)).setText(DateUtils.getDate(StringUtils.getString(object, "appraise_time"), "yyyy-MM-dd HH:mm"));
                                    }
                                    edt_nr.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            String value = ((Button) v).getText().toString();
                                            // The placeholder set above doubles as a marker.
                                            // While the button still shows it, the editor opens
                                            // empty instead of prefilled. Change both strings
                                            // together.
                                            if ("点击进行评价".equals(value)) {
                                                input("");
                                            } else {
                                                input(value);
                                            }
                                        }
                                    });
                                    // The underline marks the button text as clickable.
                                    edt_nr.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

                                } else {
                                    // Users other than the applicant see the appraisal read-only,
                                    // with no click listener set.
                                    edt_nr.setText(StringUtils.getString(object, "appraise_remark"));
                                    ((TextView) findViewById(R.id.txt_sj)).setText(DateUtils.getDate(StringUtils.getString(object, "appraise_time"), "yyyy-MM-dd HH:mm"));
                                }
                            } else if ("2".equals(auditingStatus)) {
                                if (!manager) {
                                    txt_deal_sh.setVisibility(View.VISIBLE);
                                    txt_deal_sh.setText(Html.fromHtml("<font color='red'>" + StringUtils.getString(object, "auditing_status_name") + "</font>"));
                                    rdg_deal1.setVisibility(View.GONE);
                                } else {
                                    // A manager sees reject preselected, which also opens the
                                    // reason row, and keeps the submit button so the decision can
                                    // be changed; when give_back is "1" the status text replaces
                                    // the audit radio group.
                                    if ("1".equals(giveBack)) {
                                        txt_deal_sh.setVisibility(View.VISIBLE);
                                        txt_deal_sh.setText(StringUtils.getString(object, "auditing_status_name"));
                                        rdg_deal1.setVisibility(View.GONE);
                                    }
                                    rdb_ok_no1.setChecked(true);
                                    top_sure_btn.setVisibility(View.VISIBLE);
                                }
                            }
                        } else {
                            UIHelper.showTip(ShoppingUseInfoActivity.this, jsonObject1.getString("msg"));
                        }
                    } catch (JSONException e) {
                        Log.d("jw", "====JSONException===" + e.toString());
                    } finally {
                        UIHelper.closeProgressDialog();
                    }
                }

                @Override
                public void onFail() {
                    UIHelper.closeProgressDialog();
                    UIHelper.showTip(ShoppingUseInfoActivity.this, getResources().getString(R.string.service_error));
                }
            });
        } else {
            // The offline path shows a tip only; no dialog was opened, so none needs closing.
            UIHelper.showTip(ShoppingUseInfoActivity.this,
                    getResources().getString(R.string.neterror));
        }
    }

    /**
     * 申请人评论
     */
    public void reply(final String value) {
        if (Networkstate.isNetworkAvailable(ShoppingUseInfoActivity.this)) {
            UIHelper.showProgressDialog(ShoppingUseInfoActivity.this);
            Map<String, String> params = new HashMap<>();
            params.put("serviceCode", "0314");
            params.put("method", "setAppraiseRemark");
            // Args are comma-separated, so commas in the remark become full-width ones to keep it
            // one field; for example id 12 and "good, fast" give "12,good，fast". String.valueOf
            // turns a null remark into "null".
            params.put("args", id + "," + String.valueOf(value).replace(",", "，"));

            ApiClient.getGeneralJson(this, false, params, new ApiCallback() {
                @Override
                public void onSuccess(JSONModel jsonModel) {

                }

                @Override
                public void onSuccessToJson(JSONObject jsonobject) {

                    try {
                        Logger.d(jsonobject);
                        if ("200".equals(jsonobject.getString("statusCode"))) {
                            UIHelper.toast(ShoppingUseInfoActivity.this, "评价成功！");
                            // Reloading shows the saved appraisal and its time; getInfo opens its
                            // own progress dialog and closes it when its answer is handled.
                            getInfo();

                        } else {
                            UIHelper.toast(ShoppingUseInfoActivity.this, "评价失败！");
                        }
                    } catch (JSONException e) {
                        Log.d("jw", "====JSONException===" + e.toString());
                        UIHelper.showTip(ShoppingUseInfoActivity.this, getResources().getString(R.string.data_error));
                    } finally {
                        UIHelper.closeProgressDialog();
                    }
                }

                @Override
                public void onFail() {
                    UIHelper.closeProgressDialog();
                    UIHelper.showTip(ShoppingUseInfoActivity.this, getResources().getString(R.string.service_error));
                }
            });
        } else {
            UIHelper.showTip(ShoppingUseInfoActivity.this,
                    getResources().getString(R.string.neterror));
        }
    }

    /**
     * 归还提交
     */
    public void back() {
        // Offline, nothing is sent and the radio buttons keep the manager's new choice.
        if (Networkstate.isNetworkAvailable(ShoppingUseInfoActivity.this)) {
            UIHelper.showProgressDialog(ShoppingUseInfoActivity.this);
            Map<String, String> params = new HashMap<>();
            params.put("serviceCode", "0314");
            params.put("method", "setGiveBackStatus");

            // The state is read after the change, so the returned choice sends id plus ",1" and
            // the not returned choice sends id plus ",0".
            if (rdb_ok2.isChecked()) { //归还
                params.put("args", id + ",1");
            } else {
                params.put("args", id + ",0");
            }
            log("" + params);
            ApiClient.getGeneralJson(this, false, params, new ApiCallback() {
                @Override
                public void onSuccess(JSONModel jsonModel) {

                }

                @Override
                public void onSuccessToJson(JSONObject jsonobject) {

                    // This handler has no finally, so each branch below closes the progress dialog
                    // itself, except the reload path, which leaves it to getInfo.
                    try {
                        Logger.d(jsonobject);
                        if ("200".equals(jsonobject.getString("statusCode"))) {
                            UIHelper.toast(ShoppingUseInfoActivity.this, "提交成功！");
                            //   返回状态
                            if (rdb_ok_no2.isChecked()) { //未归还
                                // After marking an item not returned, the audit controls come back
                                // with the current decision preselected, "1" as approve and "2" as
                                // reject, so the manager can audit again.
                                top_sure_btn.setVisibility(View.VISIBLE);
                                txt_deal_sh.setVisibility(View.GONE);
                                rdg_deal1.setVisibility(View.VISIBLE);
                                if ("1".equals(auditingStatus)) {
                                    rdb_ok1.setChecked(true);
                                } else if ("2".equals(auditingStatus)) {
                                    rdb_ok_no1.setChecked(true);
                                }
                                UIHelper.closeProgressDialog();
                            } else {
                                getInfo();
                            }
                            // The caller gets RESULT_OK with its own "index" extra sent back, 0 if
                            // it passed none.
                            setResult(Activity.RESULT_OK, ShoppingUseInfoActivity.this.getIntent().putExtra("index", ShoppingUseInfoActivity.this.getIntent().getIntExtra("index", 0)));

                        } else {
                            // On failure the radio buttons keep the new choice even though the
                            // server did not save it.
                            UIHelper.toast(ShoppingUseInfoActivity.this, "提交失败！");
                            UIHelper.closeProgressDialog();
                        }

                    } catch (JSONException e) {
                        Log.d("jw", "====JSONException===" + e.toString());
                        UIHelper.showTip(ShoppingUseInfoActivity.this, getResources().getString(R.string.data_error));
                        UIHelper.closeProgressDialog();
                    }
                }

                @Override
                public void onFail() {
                    UIHelper.closeProgressDialog();
                    UIHelper.showTip(ShoppingUseInfoActivity.this, getResources().getString(R.string.service_error));
                }
            });
        } else {
            UIHelper.showTip(ShoppingUseInfoActivity.this,
                    getResources().getString(R.string.neterror));
        }
    }

    /**
     * 审核提交（管理员）
     */
    public void deal() {
        if (Networkstate.isNetworkAvailable(ShoppingUseInfoActivity.this)) {
            // The reason is read first so the check below can require it for a rejection.
            String value = edt_ly.getText().toString();
            // Approve needs no reason; reject goes ahead only with a reason, and an empty one
            // instead shows a toast and focuses the reason field.
            if (rdb_ok1.isChecked() || !StringUtils.isNull(value)) {
                UIHelper.showProgressDialog(ShoppingUseInfoActivity.this);
                Map<String, String> params = new HashMap<>();
                params.put("serviceCode", "0314");
                params.put("method", "setAuditingStatus");

                if (rdb_ok1.isChecked()) {
                    // Approval sends an empty third field, for example "12,1,"; rejection sends
                    // "12,2,broken" with commas in the reason made full-width.
                    params.put("args", id + ",1,");
                } else {
                    params.put("args", id + ",2," + value.replace(",", "，"));
                }
                log("" + params);
                ApiClient.getGeneralJson(this, false, params, new ApiCallback() {
                    @Override
                    public void onSuccess(JSONModel jsonModel) {

                    }

                    @Override
                    public void onSuccessToJson(JSONObject jsonobject) {

                        try {
                            Logger.d(jsonobject);
                            if ("200".equals(jsonobject.getString("statusCode"))) {
                                UIHelper.toast(ShoppingUseInfoActivity.this, "审核提交成功！");
                                // On success the caller gets RESULT_OK with its "index" extra, and
                                // the screen closes at once rather than reloading.
                                setResult(Activity.RESULT_OK, getIntent().putExtra("index", getIntent().getIntExtra("index", 0)));
                                finish();
                            } else {
                                // On a non-200 answer the server's msg is appended to the failure
                                // tip and the screen stays open for another try.
                                UIHelper.showTip(ShoppingUseInfoActivity.this, "审核提交失败，" + jsonobject.getString("msg"));
                            }
                        } catch (JSONException e) {
                            Log.d("jw", "====JSONException===" + e.toString());
                            UIHelper.showTip(ShoppingUseInfoActivity.this, getResources().getString(R.string.data_error));
                        } finally {
                            UIHelper.closeProgressDialog();
                        }
                    }

                    @Override
                    public void onFail() {
                        UIHelper.closeProgressDialog();
                        UIHelper.showTip(ShoppingUseInfoActivity.this, getResources().getString(R.string.service_error));
                    }
                });
            } else {
                UIHelper.toast(ShoppingUseInfoActivity.this, "请填写驳回理由！");
                edt_ly.requestFocus();
            }
        } else {
            UIHelper.showTip(ShoppingUseInfoActivity.this,
                    getResources().getString(R.string.neterror));
        }
    }

    @Override
    public void sure(View view) {
        // The top confirm button always submits the audit decision; return status is sent
        // separately by the return radio listener.
        deal();
    }
}
