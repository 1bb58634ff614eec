/*
 * Lets the user appraise a lesson. On creation it fetches the rating types for the lesson id from
 * service 24's toAppraiseLesson and shows them through LectPLAdapter1. tiajiao then sends the
 * chosen score per type, plus three free-text fields, back through appraiseLesson. sendData pairs
 * the type_codes that loadData stored in mainList with the adapter's choices by position, so both
 * must keep the same order. adapter stays null until the first 200 response, which keeps tiajiao
 * from submitting earlier; a successful submission sets result 0 and finishes the activity.
 */
package com.elvifen.eduapp.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LectAppInfoPlActivity1 extends BaseActivity {
    /**
     * Rating types in response order, each with type_name, type_memo and type_code; sendData reads
     * type_code by index.
     */
    List<Map<String, String>> mainList = null;

    /**
     * Editable comment fields whose trimmed text becomes the last three args of the submission.
     */
    private EditText point, suggest, question;
    private LinearLayoutForListView lv_sp;
    LectPLAdapter1 adapter;
    String[] list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        setContentView(R.layout.lect_app_info_pl1);
        initTopView(this);
        // The views are bound before loadData so the response callback can fill lv_sp.
        top_title_txt.setText("我要评价");
        initView();
        loadData();
    }

    private void loadData() {
        if (Networkstate.isNetworkAvailable(LectAppInfoPlActivity1.this)) {
            UIHelper.showProgressDialog(LectAppInfoPlActivity1.this);
            Map<String, String> params = new HashMap<String, String>();
            params.put("servicecode", "24");
            params.put("method", "toAppraiseLesson");
            // Only the lesson id is sent; a missing extra is sent as the text "null".
            params.put("args", getIntent().getStringExtra("id"));
            ApiClient.getGeneralJsonTest(LectAppInfoPlActivity1.this, params,
                    new ApiCallback() {
                        @Override
                        public void onSuccess(JSONModel model) {
                        }

                        @Override
                        public void onSuccessToJson(JSONObject responseJson) {
                            try {
                                Logger.json(responseJson.toString());
                                if ("200".equals(responseJson.getString("statusCode"))) {

                                    mainList = new ArrayList<Map<String, String>>();
                                    JSONObject msgObject = responseJson
                                            .getJSONObject("msg");
                                    JSONArray typelistArray = msgObject
                                            .getJSONArray("typelist");
                                    // Rows keep type_code so the submission can name each rated
                                    // type.
                                    for (int i = 0; i < typelistArray.length(); i++) {

                                        Map<String, String> map = new HashMap<String, String>();

                                        JSONObject tJsonObject = typelistArray
                                                .getJSONObject(i);
                                        map.put("type_name",
                                                tJsonObject.getString("type_name"));
                                        map.put("type_memo",
                                                tJsonObject.getString("type_memo"));
                                        map.put("type_code",
                                                tJsonObject.getString("type_code"));
                                        mainList.add(map);
                                    }


                                    // Setting the adapter also enables tiajiao, which returns
                                    // early while it is null.
                                    adapter = new LectPLAdapter1(LectAppInfoPlActivity1.this, mainList);
                                    lv_sp.setAdapter(adapter);

                                } else {
                                    // A non-200 reply leaves adapter null, so the submit action
                                    // does nothing.
                                    UIHelper.showTip(LectAppInfoPlActivity1.this,
                                            "数据异常!!!");
                                }
                            } catch (JSONException e) {
                                Log.d("jw", "====JSONException===" + e.toString());
                                UIHelper.showTip(
                                        LectAppInfoPlActivity1.this,
                                        getResources()
                                                .getString(
                                                        R.string.data_error));

                            } finally {
                                UIHelper.closeProgressDialog();
                            }

                        }

                        // Closes the dialog and shows service_error; adapter stays unset, so
                        // submitting remains disabled.
                        public void onFail() {
                            UIHelper.closeProgressDialog();
                            UIHelper.showTip(
                                    LectAppInfoPlActivity1.this,
                                    getResources().getString(
                                            R.string.service_error));

                        }
                    });

        } else {
            UIHelper.showTip(LectAppInfoPlActivity1.this,
                    getResources().getString(R.string.neterror));

        }


    }

    /**
     * Builds and posts the appraisal; reached only through tiajiao once the adapter exists.
     */
    private void sendData() {
        if (Networkstate.isNetworkAvailable(LectAppInfoPlActivity1.this)) {
            UIHelper.showProgressDialog(LectAppInfoPlActivity1.this);
            Map<String, String> params = new HashMap<String, String>();
            params.put("servicecode", "24");
            params.put("method", "appraiseLesson");
            StringBuffer pfList=new StringBuffer();
            // select() supplies one map per row with the chosen score under "choose". Row i's
            // choice is stored against mainList entry i's type_code.
            radios=adapter.select();
            for (int i = 0; i < mainList.size(); i++) {

                String pingfen = radios.get(i).get("choose");
                // The first unrated item stops the whole submission, and nothing is sent. The
                // dialog just opened is closed, and the tip numbers the item from 1, so a gap at
                // index 2 is reported as item 3.
                if(StringUtils.isNull(pingfen)){
                    UIHelper.closeProgressDialog();
                    UIHelper.showTip(LectAppInfoPlActivity1.this, "请选择第" + (i+1) + "个考核项的评分");
                    return;
                }else{
                    // Each pair is prefixed with ";": codes "1" and "2" scored "5" and "4" give
                    // ";1=5;2=4", which is cut to "1=5;2=4" below.
                    pfList.append(";"+mainList.get(i).get("type_code")+"="+pingfen);
                }
            }

            String  pingfenlist=pfList.toString();
            // Args are comma-separated: id, score list, point, question and suggest. ASCII commas
            // in typed text become full-width commas so user text cannot add fields; "good, clear"
            // becomes "good， clear". With no rating types, the score field is empty.
            params.put("args", getIntent().getStringExtra("id") + "," + (pingfenlist.length() > 0 ? pingfenlist.substring(1) : "") + "," + point.getText().toString().trim().replace(",", "，") + ","
                   + question.getText().toString().trim().replace(",", "，") + "," + suggest.getText().toString().trim().replace(",", "，"));
            ApiClient.getGeneralJsonTest(LectAppInfoPlActivity1.this, params,
                    new ApiCallback() {
                        @Override
                        public void onSuccess(JSONModel model) {
                        }

                        @Override
                        public void onSuccessToJson(JSONObject responseJson) {
                            try {
                                Logger.json(responseJson.toString());
                                if ("200".equals(responseJson.getString("statusCode"))) {

                                    UIHelper.showTip(LectAppInfoPlActivity1.this,
                                            "提交成功!!!");
                                    // The caller receives result code 0 before the screen closes.
                                    setResult(0);
                                    finish();

                                } else {
                                    // On failure the screen and its inputs stay, so the user can
                                    // submit again.
                                    UIHelper.showTip(LectAppInfoPlActivity1.this,
                                            "提交失败!!!");
                                }
                            } catch (JSONException e) {
                                Log.d("jw", "====JSONException===" + e.toString());
                                UIHelper.showTip(
                                        LectAppInfoPlActivity1.this,
                                        getResources()
                                                .getString(
                                                        R.string.data_error));

                            } finally {
                                // Closes the dialog after success, failure or a JSON error.
                                UIHelper.closeProgressDialog();
                            }

                        }

                        public void onFail() {
                            UIHelper.closeProgressDialog();
                            UIHelper.showTip(
                                    LectAppInfoPlActivity1.this,
                                    getResources().getString(
                                            R.string.service_error));

                        }
                    });

        } else {
            UIHelper.showTip(LectAppInfoPlActivity1.this,
                    getResources().getString(R.string.neterror));

        }
    }

    private void initView() {
        point = (EditText) findViewById(R.id.point);
        question = (EditText) findViewById(R.id.question);
        suggest = (EditText) findViewById(R.id.suggest);
        lv_sp = (LinearLayoutForListView) findViewById(R.id.lv_sp);
    }

    /**
     * Holds the last select() result and is replaced on each submit attempt.
     */
    private List<Map<String, String>> radios = new ArrayList<Map<String, String>>();

    /**
     * Public with a single View parameter, the signature a layout android:onClick handler needs.
     * Does nothing until loadData has built the adapter.
     */
    public void tiajiao(View view) {

        if (adapter == null) {
            return;
        }
        sendData();
    }

}
