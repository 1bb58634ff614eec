/*
 * Shows one borrowing-request record, picked by the "sbid" extra, and lets the user either submit
 * an appraisal for it or delete it. onCreate binds every view and then calls initdata, which loads
 * the record; onClick sends the save and delete buttons to savepj and deldjgl. All three request
 * methods work the same way. Each records connectivity in needUpdate and shows the progress
 * dialog. Each then posts a map carrying RequestClass, RequestMethod and djsqxxid through
 * ApiClient.getSchoolGeneralJson, and closes the dialog in the callback. A successful save or
 * delete (msgCode "0") closes the screen, while a failure keeps it open with a tip.
 */
package com.elvifen.eduapp.activity;

import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elvifen.eduapp.BaseActivity;
import com.elvifen.eduapp.R;
import com.elvifen.eduapp.models.JSONModel;
import com.elvifen.eduapp.utils.ApiCallback;
import com.elvifen.eduapp.utils.ApiClient;
import com.elvifen.eduapp.utils.Networkstate;
import com.elvifen.eduapp.utils.UIHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DianjiaoglViewActivity extends BaseActivity implements
        View.OnClickListener {
    public static final String TAG = "DianjiaoglViewActivity";
    private View backBtn;
    /**
     * Labels filled from the msgData fields in initdata. The names do not match the content: sblb
     * shows apply_time, for example, and the mapping is set only in onSuccessToJson.
     */
    private TextView sblb,sbmc,jygs,kssj,jssj,jysm,shzt,shr,shsj,pjnr,pjsj,ghzt;
    private View ok_btn,del_btn;
    private EditText pingj;
    private String sbid;
    /**
     * Overwritten at the start of every request with the current connectivity result; it only
     * decides whether that request is sent.
     */
    boolean needUpdate=false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dianjiao_view);
        // The launching intent must carry extras, or getExtras() returns null and this line
        // throws; if the "sbid" key is absent, null is sent as djsqxxid.
        sbid=getIntent().getExtras().getString("sbid");
        Log.d(TAG,"sbid===="+sbid);
        backBtn = findViewById(R.id.gongwencl_back_btn);
        backBtn.setOnClickListener(this);
        ok_btn = findViewById(R.id.savepj_btn);
        ok_btn.setOnClickListener(this);
        del_btn = findViewById(R.id.del_btn);
        del_btn.setOnClickListener(this);

        sblb = (TextView) findViewById(R.id.sblb);
        sbmc = (TextView) findViewById(R.id.sbmc);
        jygs = (TextView) findViewById(R.id.jygs);
        kssj = (TextView) findViewById(R.id.kssj);
        jssj = (TextView) findViewById(R.id.jssj);
        jysm = (TextView) findViewById(R.id.jysm);
        shzt = (TextView) findViewById(R.id.shzt);
        shr = (TextView) findViewById(R.id.shr);
        shsj = (TextView) findViewById(R.id.shsj);
        pjnr = (TextView) findViewById(R.id.pjnr);
        pjsj = (TextView) findViewById(R.id.pjsj);
        ghzt = (TextView) findViewById(R.id.ghzt);
        pingj = (EditText) findViewById(R.id.pingj);
        // Runs after all views are bound, because the response handler writes into them.
        initdata();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.gongwencl_back_btn) {

            DianjiaoglViewActivity.this.finish();

        }
        if (v.getId() == R.id.savepj_btn) {
            savepj();
        }
        if (v.getId() == R.id.del_btn) {
            deldjgl();
        }
    }

    public void initdata() {
        needUpdate=Networkstate.isNetworkAvailable(DianjiaoglViewActivity.this);
        // The dialog is shown before the connectivity branch, so both the offline branch and the
        // callbacks must close it.
        UIHelper.showProgressDialog(DianjiaoglViewActivity.this);
        if(needUpdate)
        {
        Map map = new HashMap<String, String>();
        map.put("RequestClass", "djglPBP");
        map.put("RequestMethod", "getDjglInfo");
        map.put("djsqxxid", sbid);

        ApiClient.getSchoolGeneralJson(DianjiaoglViewActivity.this, map,
                new ApiCallback() {

                    @Override
                    public void onSuccessToJson(JSONObject jsonobject) {

                        Log.d(TAG, "jsonobject====" + jsonobject);


                        try {
                            // Only msgCode "0" counts as success. Any other code shows data_error,
                            // and so does a missing key, since org.json getString throws
                            // JSONException for an absent field.
                            if ("0".equals(jsonobject.getString("msgCode"))) {
                                JSONObject jsdata = jsonobject
                                        .getJSONObject("msgData");

                                sblb.setText(jsdata.getString("apply_time"));
                                sbmc.setText(jsdata.getString("djmc"));
                                jygs.setText(jsdata.getString("borrow_num"));
                                kssj.setText(jsdata.getString("begin_time"));
                                jssj.setText(jsdata.getString("end_time"));
                                jysm.setText(jsdata.getString("borrow_remark"));
                                // 审核状态
                                String auditing_status = jsdata
                                        .getString("auditing_status");
                                // Worked cases: status "1" with give_back "0" gives the approval
                                // text followed by 未归还; status "1" with any other give_back gives
                                // 已归还. Status "2" gives red text, and every other value, including
                                // "0" or an unknown code, gives blue pending text.
                                String shzttemp = "";
                                //1=通过，0=待审核，2=驳回
                                if ("1".equals(auditing_status)) {
                                    // Html.fromHtml decodes the &nbsp; entities into two spaces
                                    // between the approval text and the return state.
                                    shzttemp = "审核通过&nbsp;&nbsp;";
                                    String give_back=jsdata
                                            .getString("give_back");
                                    if("0".equals(give_back)){
                                        shzttemp=shzttemp+"未归还";
                                    }else{
                                        shzttemp=shzttemp+"已归还";
                                    }
                                } else if ("2".equals(auditing_status)) {
                                    // 驳回
                                    shzttemp = "<font color='red'>驳回</font>";
                                } else {

                                    shzttemp = "<font color='blue'>待审核</font>";
                                }
                                shzt.setText(Html
                                        .fromHtml(shzttemp));
                                // Reviewer name and audit time are read only for approved records;
                                // for rejected or pending ones the fields are blanked rather than
                                // left holding old text.
                                if("1".equals(auditing_status)){
                                    shr.setText(jsdata
                                            .getString("shrxm"));
                                    shsj.setText(jsdata
                                            .getString("auditing_time"));
                                }else{
                                    shr.setText("");
                                    shsj.setText("");
                                }
                                // appraise_time is read only when appraise_remark is non-empty; an
                                // empty remark clears both labels.
                                if(!"".equals(jsdata
                                        .getString("appraise_remark"))){
                                    pjnr.setText(jsdata
                                            .getString("appraise_remark"));
                                    pjsj.setText(jsdata
                                            .getString("appraise_time"));
                                }
                                else{
                                    pjnr.setText("");
                                    pjsj.setText("");
                                }


                                // The appraisal box and save button appear for every status except
                                // "0", so rejected and unknown statuses can be appraised too. When
                                // msgCode is not "0", visibility is left as the layout set it.
                                if (!"0".equals(auditing_status)) {
                                    pingj.setVisibility(View.VISIBLE);
                                    ok_btn.setVisibility(View.VISIBLE);
                                } else {
                                    pingj.setVisibility(View.GONE);
                                    ok_btn.setVisibility(View.GONE);
                                }

                            } else {
                                UIHelper.showTip(DianjiaoglViewActivity.this,
                                        getResources().getString(
                                                R.string.data_error));
                            }
                        } catch (JSONException e) {
                            Log.d(TAG, "====JSONException===" + e.toString());
                            UIHelper.showTip(DianjiaoglViewActivity.this,
                                    getResources().getString(R.string.data_error));
                        }
                        // Reached after both the success and the error paths inside
                        // onSuccessToJson, so the dialog never stays open after a parsed or
                        // unparsable response.
                        UIHelper.closeProgressDialog();

                    }

                    @Override
                    public void onSuccess(JSONModel jsonModel) {
                    }

                    @Override
                    public void onFail() {
                        // Network or server failure: the dialog is closed first so the tip is not
                        // hidden behind it.
                        UIHelper.closeProgressDialog();
                        UIHelper.showTip(
                                DianjiaoglViewActivity.this,
                                getResources().getString(
                                        R.string.service_error));
                    }
                });
        }else{
            // Offline: no request is made, and the dialog opened just above is closed at once.
            UIHelper.closeProgressDialog();
            UIHelper.showTip(DianjiaoglViewActivity.this, getResources().getString(R.string.neterror));
        }
    }

    public void deldjgl() {
        needUpdate=Networkstate.isNetworkAvailable(DianjiaoglViewActivity.this);
        UIHelper.showProgressDialog(DianjiaoglViewActivity.this);
        if(needUpdate)
        {
        Map map = new HashMap<String, String>();
        map.put("RequestClass", "djglPBP");
        // Same target class and record id as initdata; only the method name differs.
        map.put("RequestMethod", "deleteDjglInfo");
        map.put("djsqxxid", sbid);
        ApiClient.getSchoolGeneralJson(DianjiaoglViewActivity.this, map,
                new ApiCallback() {

                    @Override
                    public void onSuccessToJson(JSONObject jsonobject) {

                        Log.d(TAG, "jsonobject====" + jsonobject);


                        try {
                            if ("0".equals(jsonobject.getString("msgCode"))) {
                                UIHelper.showTip(DianjiaoglViewActivity.this,
                                        "删除我的申请成功！");
                                // The screen closes only after the server reports msgCode "0"; any
                                // other code leaves it open so the user can retry.
                                DianjiaoglViewActivity.this.finish();
                            } else {
                                UIHelper.showTip(DianjiaoglViewActivity.this,
                                        "删除我的申请失败！");
                            }
                        } catch (JSONException e) {
                            Log.d(TAG, "====JSONException===" + e.toString());
                            UIHelper.showTip(DianjiaoglViewActivity.this,
                                    getResources().getString(R.string.data_error));
                        }
                        // Also runs after finish() has been called above, so the dialog is still
                        // dismissed when the activity is closing.
                        UIHelper.closeProgressDialog();

                    }

                    @Override
                    public void onSuccess(JSONModel jsonModel) {
                    }

                    @Override
                    public void onFail() {
                        UIHelper.closeProgressDialog();
                        UIHelper.showTip(
                                DianjiaoglViewActivity.this,
                                getResources().getString(
                                        R.string.service_error));
                    }
                });
        }else{
            UIHelper.closeProgressDialog();
            UIHelper.showTip(DianjiaoglViewActivity.this, getResources().getString(R.string.neterror));
        }
    }

    public void savepj() {
        // Only an exactly empty string is rejected here; whitespace-only text passes and is sent
        // as is.
        String pjyj=pingj.getText().toString();
        if("".equals(pjyj)){
            UIHelper.showTip(DianjiaoglViewActivity.this,
                    "请输入评价内容！");
        }else{
            // Connectivity and the dialog are handled only after validation, so an empty appraisal
            // never opens the dialog.
            needUpdate=Networkstate.isNetworkAvailable(DianjiaoglViewActivity.this);
            UIHelper.showProgressDialog(DianjiaoglViewActivity.this);
            if(needUpdate)
            {
            Map map = new HashMap<String, String>();
            map.put("RequestClass", "djglPBP");
            map.put("RequestMethod", "updateDjglInfo");
            map.put("djsqxxid", sbid);
            // The appraisal text is the only field sent besides the record id.
            map.put("appraise_remark", pjyj);
            ApiClient.getSchoolGeneralJson(DianjiaoglViewActivity.this, map,
                    new ApiCallback() {

                        @Override
                        public void onSuccessToJson(JSONObject jsonobject) {

                            Log.d(TAG, "jsonobject====" + jsonobject);


                            try {
                                if ("0".equals(jsonobject.getString("msgCode"))) {
                                    UIHelper.showTip(DianjiaoglViewActivity.this,
                                            "评价成功！");
                                    // The screen closes on success, so the updated appraisal is
                                    // not shown here; it appears the next time the record is
                                    // loaded through initdata.
                                    DianjiaoglViewActivity.this.finish();
                                } else {
                                    UIHelper.showTip(DianjiaoglViewActivity.this,
                                            "评价失败！");
                                }
                            } catch (JSONException e) {
                                Log.d(TAG, "====JSONException===" + e.toString());
                                UIHelper.showTip(DianjiaoglViewActivity.this,
                                        getResources().getString(R.string.data_error));
                            }
                            UIHelper.closeProgressDialog();

                        }

                        @Override
                        public void onSuccess(JSONModel jsonModel) {
                        }

                        @Override
                        public void onFail() {
                            UIHelper.closeProgressDialog();
                            UIHelper.showTip(
                                    DianjiaoglViewActivity.this,
                                    getResources().getString(
                                            R.string.service_error));
                        }
                    });
            }else{
                UIHelper.closeProgressDialog();
                UIHelper.showTip(DianjiaoglViewActivity.this, getResources().getString(R.string.neterror));
            }

        }

    }

}
