/*
 * Shows a read-only view of an appraisal. On creation it asks service 24's getAppraiseDetail for
 * the record whose id and biaoji come from the launching Intent. It fills a list of rating types
 * through LectPLAdapter and writes the point, question and suggest texts into three TextViews as
 * HTML. initView must run before loadData because the response callback writes into the views it
 * looks up. The callback rebuilds mainList and the adapter on each 200 response; other outcomes
 * show a tip, and the progress dialog opened before the request is closed on every callback path.
 */
package com.elvifen.eduapp.activity;

import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.WindowManager;
import android.widget.TextView;

import com.elvifen.eduapp.BaseActivity;
import com.elvifen.eduapp.R;
import com.elvifen.eduapp.adapter.LectPLAdapter;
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

public class LectAppInfoPlActivity extends BaseActivity {
    /**
     * Rows for the adapter, each holding type_name, type_memo and item; null until the first 200
     * response replaces it.
     */
    List<Map<String, String>> mainList = null;

    /**
     * Targets for the HTML-rendered comment text, assigned in initView.
     */
    private TextView point, suggest, question;
    private LinearLayoutForListView lv_sp;
    LectPLAdapter adapter;
    String[] list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pans the window instead of resizing it when the soft keyboard opens.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        setContentView(R.layout.lect_app_info_pl);
        initTopView(this);
        top_title_txt.setText("查看评价");
        // initView comes first so the view fields are set before any response can arrive.
        initView();
        loadData();
    }

    private void loadData() {
        // Without a network no request is made and no dialog is shown, so the views keep their
        // layout content.
        if (Networkstate.isNetworkAvailable(LectAppInfoPlActivity.this)) {
            UIHelper.showProgressDialog(LectAppInfoPlActivity.this);
            Map<String, String> params = new HashMap<String, String>();
            params.put("servicecode", "24");
            params.put("method", "getAppraiseDetail");
            // Two Intent extras are joined by a comma: id "15" and biaoji "2" give args "15,2". A
            // missing extra is concatenated as the text "null".
            params.put("args", getIntent().getStringExtra("id")
                    + "," + getIntent().getStringExtra("biaoji"));
            ApiClient.getGeneralJsonTest(LectAppInfoPlActivity.this, params,
                    new ApiCallback() {
                        @Override
                        public void onSuccess(JSONModel model) {
                        }

                        @Override
                        public void onSuccessToJson(JSONObject responseJson) {
                            try {
                                Logger.json(responseJson.toString());
                                // Only a statusCode equal to the string "200" counts as success;
                                // anything else shows the data-anomaly tip.
                                if ("200".equals(responseJson.getString("statusCode"))) {

                                    mainList = new ArrayList<Map<String, String>>();
                                    JSONObject msgObject = responseJson
                                            .getJSONObject("msg");
                                    JSONArray typelistArray = msgObject
                                            .getJSONArray("typelist");

                                    // Each typelist entry becomes one row. The row's item is read
                                    // from msg under "item_" plus the entry's type_code, so
                                    // type_code "3" reads msg.item_3. A missing key throws
                                    // JSONException, which aborts the fill and shows the
                                    // data_error tip.
                                    for (int i = 0; i < typelistArray.length(); i++) {

                                        Map<String, String> map = new HashMap<String, String>();

                                        JSONObject tJsonObject = typelistArray
                                                .getJSONObject(i);
                                        map.put("type_name",
                                                tJsonObject.getString("type_name"));
                                        map.put("type_memo",
                                                tJsonObject.getString("type_memo"));
                                        map.put("item",
                                                msgObject.getString(
                                                        "item_" + tJsonObject.getString(
                                                                "type_code")));

                                        mainList.add(map);
                                    }


                                    // A fresh adapter is built per response, so a repeated load
                                    // replaces the rows rather than appending to them.
                                    adapter = new LectPLAdapter(LectAppInfoPlActivity.this, mainList);
                                    lv_sp.setAdapter(adapter);

                                    // biaoji "2" selects the per-reviewer layout driven by
                                    // app_count; any other value shows the single point, question
                                    // and suggest strings directly.
                                    if (getIntent().getStringExtra("biaoji").equals("2")) {
                                        //获取评论次数
                                        if (!StringUtils.getString(msgObject, "app_count").equals("0")) {
                                            if (StringUtils.isNull(StringUtils.getString(msgObject, "app_count"))) {
                                                /**
                                                 * 0次
                                                 * 点评
                                                 * 问题
                                                 * 建议
                                                 */
                                                point.setText(Html.fromHtml(StringUtils.getString(msgObject, "point")));
                                                question.setText(Html.fromHtml(StringUtils.getString(msgObject, "question")));
                                                suggest.setText(Html.fromHtml(StringUtils.getString(msgObject, "suggest")));
                                            } else {
                                                // Per-reviewer keys are numbered from 0 to app_count
                                                // - 1. For app_count "2", point becomes
                                                // "name0:point0<br/>name1:point1<br/>", built from
                                                // pingyu_user_name_0, point_0, pingyu_user_name_1
                                                // and point_1. question and suggest follow the same
                                                // pattern with their own key prefixes.
                                                int pl_num = Integer.parseInt(StringUtils.getString(msgObject, "app_count"));
                                                StringBuffer pointSb = new StringBuffer();
                                                //点评
                                                for (int i = 0; i < pl_num; i++) {
                                                    pointSb.append(msgObject.getString("pingyu_user_name_"+i)+":");
                                                    pointSb.append(msgObject.getString("point_"+i)+"<br/>");
                                                }
                                                // Html.fromHtml turns each <br/> into a line break,
                                                // giving one reviewer per line.
                                                point.setText(Html.fromHtml(pointSb.toString()));
                                                StringBuffer questionSb = new StringBuffer();
                                                //问题
                                                for (int i = 0; i < pl_num; i++) {
                                                    questionSb.append(msgObject.getString("pingyu_user_name_"+i)+":");
                                                    questionSb.append(msgObject.getString("question_"+i)+"<br/>");
                                                }
                                                question.setText(Html.fromHtml(questionSb.toString()));
                                                StringBuffer suggestSb = new StringBuffer();
                                                //建议
                                                for (int i = 0; i < pl_num; i++) {
                                                    suggestSb.append(msgObject.getString("pingyu_user_name_"+i)+":");
                                                    suggestSb.append(msgObject.getString("suggest_"+i)+"<br/>");
                                                }
                                                suggest.setText(Html.fromHtml(suggestSb.toString()));
                                            }

                                        }
                                    }else{
                                        // These are the same three keys as the single-text branch
                                        // above, read through StringUtils.getString.
                                        point.setText(Html.fromHtml(StringUtils.getString(msgObject, "point")));
                                        question.setText(Html.fromHtml(StringUtils.getString(msgObject, "question")));
                                        suggest.setText(Html.fromHtml(StringUtils.getString(msgObject, "suggest")));
                                    }

                                } else {
                                    UIHelper.showTip(LectAppInfoPlActivity.this,
                                            "数据异常!!!");
                                }
                            } catch (JSONException e) {
                                // The exception text is logged under tag jw before the generic
                                // data_error tip.
                                Log.d("jw", "====JSONException===" + e.toString());
                                UIHelper.showTip(
                                        LectAppInfoPlActivity.this,
                                        getResources()
                                                .getString(
                                                        R.string.data_error));

                            } finally {
                                // finally closes the dialog whether parsing succeeded or threw
                                // JSONException.
                                UIHelper.closeProgressDialog();
                            }

                        }

                        // Transport or service failure closes the dialog opened in loadData and
                        // shows service_error; the list stays unset.
                        public void onFail() {
                            UIHelper.closeProgressDialog();
                            UIHelper.showTip(
                                    LectAppInfoPlActivity.this,
                                    getResources().getString(
                                            R.string.service_error));

                        }
                    });

        } else {
            UIHelper.showTip(LectAppInfoPlActivity.this,
                    getResources().getString(R.string.neterror));

        }
    }


    /**
     * Binds the three text views and the list container; called from onCreate right after
     * setContentView.
     */
    private void initView() {
        point = (TextView) findViewById(R.id.point);
        question = (TextView) findViewById(R.id.question);
        suggest = (TextView) findViewById(R.id.suggest);
        lv_sp = (LinearLayoutForListView) findViewById(R.id.lv_sp);
    }
}
