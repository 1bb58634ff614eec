/*
 * Shows the contact directory as an expandable tree of departments and users. On creation,
 * loadYwlxr reads a cached JSON response from SQLite under a key built from "mytxl" plus the
 * stored user id. When a network is available it refreshes that data through downtxl; otherwise
 * initDataYwlxr renders the cached copy. A good download replaces the shared tongxunlu_ywlxr_json
 * field and the cache, and every load path ends by stopping the refresh-button spin and closing
 * the progress dialog. Tapping a user row opens that person's details, looked up in the same JSON.
 */
package com.elvifen.eduapp.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvifen.eduapp.BaseActivity;
import com.elvifen.eduapp.R;
import com.elvifen.eduapp.adapter.TxlJigouTreeAdapter;
import com.elvifen.eduapp.models.JSONModel;
import com.elvifen.eduapp.utils.ApiCallback;
import com.elvifen.eduapp.utils.ApiClient;
import com.elvifen.eduapp.utils.Networkstate;
import com.elvifen.eduapp.utils.NodeJson;
import com.elvifen.eduapp.utils.UIHelper;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainMyTXLActivity extends BaseActivity {

    public static final String TAG = "jw";
    private SharedPreferences sharedPreferences;
    private String userid;
    private ListView jgList;
    /**
     * Cache key prefix. onCreate appends userid, so the SQLite entry is per user: a userid of 42
     * gives "mytxl42".
     */
    public String code = "mytxl";
    private View backBtn;
    /**
     * Last directory response, whose message.departmentuserlst array feeds both the tree and the
     * per-user detail lookup. It stays null until a cached or downloaded response has been parsed.
     */
    private JSONObject tongxunlu_ywlxr_json;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_my_txl);
        initTopView(this);
        top_title_txt.setText(getResources().getString(R.string.txl3));
        // 设置刷新按钮
        top_imgbtnr.setVisibility(View.VISIBLE);
        Drawable drawable = this.getResources().getDrawable(R.mipmap.blue_refresh_btn);
        // setCompoundDrawables draws nothing unless the drawable has bounds, so they are set to
        // its minimum size first.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        top_imgbtnr.setCompoundDrawables(drawable, null, null, null);


        sharedPreferences = getSharedPreferences("ELVIFEN_NEWAPP_SP", MODE_PRIVATE);
        userid = sharedPreferences.getString("", "");
        // Must run before loadYwlxr, which reads the cache under this combined key.
        code=code+userid;
        //view初始化
        jgList = (ListView) findViewById(R.id.ywjglist_view);

        jgList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // 拿到被点击条目选项里的ID
                TextView tv = (TextView) view.findViewById(R.id.tvPadding);
                // 拿到是否为用户
                TextView tvuser = (TextView) view.findViewById(R.id.tvIsuser);
                // Each row carries hidden TextViews: tvIsuser holds "1" for a user row, and
                // tvPadding holds that row's id. The id is compared with the current userid so
                // that tapping your own entry opens nothing.
                String isuser = tvuser.getText().toString();
                if ("1".equals(isuser)) {
                    if (!userid.equals(tv.getText().toString())) {
                        String cuserid = tv.getText().toString();
                        // If the JSON can't be read, htuser stays an empty table and the details
                        // screen still opens with it.
                        Hashtable htuser = new Hashtable();
                        try {
                            JSONArray jsonArray = tongxunlu_ywlxr_json
                                    .getJSONObject("message")
                                    .getJSONArray("departmentuserlst");
                            NodeJson nodejson = new NodeJson();
                            htuser = nodejson.getTxlUserJson(jsonArray, cuserid);

                        } catch (JSONException e) {
                        }

                        Intent intent = new Intent();
                        intent.putExtra("ryinfo",
                                htuser);
                        intent.setClass(MainMyTXLActivity.this,
                                TongxunluInfoActivity.class);
                        startActivity(intent);
                    }
                }

                // Runs on every tap, user rows included, so a user row also toggles its expand
                // state.
                TxlJigouTreeAdapter ta = (TxlJigouTreeAdapter) parent
                        .getAdapter();
                // 展开或折叠节点
                ta.ExpandOrCollapse(position);
            }
        });
        loadYwlxr();
    }

    @Override
    public void imgbtnRight(View view) {
        // Manual refresh. Without a network it only shows a tip and leaves the current list in
        // place.
        if(Networkstate.isNetworkAvailable(this)){
            top_imgbtnr.startAnimation(AnimationUtils.loadAnimation(
                    this, R.anim.rotate360));
            UIHelper.showProgressDialog(this);
            downtxl();
        }else{
            UIHelper.showTip(this,getResources().getString(R.string.neterror));
        }
    }

    /**
     * 加载一般联系人
     */

    public void loadYwlxr() {
        try {
            top_imgbtnr.startAnimation(AnimationUtils.loadAnimation(
                    this, R.anim.rotate360));
            UIHelper.showProgressDialog(this);
            // An empty string means nothing is cached, and the field is left as it was (null on
            // first launch).
            String txljson = getDataFromSQLite(code, sharedPreferences);
            if (!txljson.equals("")) {
                tongxunlu_ywlxr_json = new JSONObject(txljson);
            }
            // Online, the cache is only a fallback until downtxl replaces it and redraws. Offline,
            // the cached copy is rendered directly.
            if (Networkstate.isNetworkAvailable(this)) {
                downtxl();
            } else {
                initDataYwlxr();
            }
        } catch (JSONException e) {
            top_imgbtnr.clearAnimation();
            UIHelper.closeProgressDialog();
        }

    }
    private void downtxl() {
        if (Networkstate.isNetworkAvailable(this)) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("service", "userMobileBP.getDepartmentAndUser");
            params.put("type", "3");
            // usertype falls back to "-1" when USER_TYPE was never stored.
            params.put("usertype", sharedPreferences.getString("USER_TYPE", "-1"));
            ApiClient.getGeneralJson(this, params, new ApiCallback() {

                @Override
                public void onSuccessToJson(JSONObject jsonobject) {
                    try {
                        // A statusCode of "0" marks success. Any other value shows data_error and
                        // leaves the tree built from earlier data on screen.
                        if ("0".equals(jsonobject.getString("statusCode"))) {
                            // The field is set before initDataYwlxr so the tree is rebuilt from
                            // this response, and the response is cached for later offline loads.
                            tongxunlu_ywlxr_json = jsonobject;
                            saveDataToSQLite(MainMyTXLActivity.this, code, sharedPreferences, jsonobject);
                            initDataYwlxr();
                        } else {
                            UIHelper.showTip(MainMyTXLActivity.this, getResources().getString(R.string.data_error));
                        }
                        top_imgbtnr.clearAnimation();
                        UIHelper.closeProgressDialog();
                    } catch (JSONException e) {
                        UIHelper.showTip(MainMyTXLActivity.this, getResources().getString(R.string.data_error));
                        top_imgbtnr.clearAnimation();
                        UIHelper.closeProgressDialog();
                    }
                }

                @Override
                public void onSuccess(JSONModel jsonModel) {

                }

                @Override
                public void onFail() {
                    // On failure the spinner and dialog are stopped and whatever list is shown
                    // stays.
                    top_imgbtnr.clearAnimation();
                    UIHelper.closeProgressDialog();
                    UIHelper.showTip(MainMyTXLActivity.this, getResources().getString(R.string.service_error));
                }
            });
        } else {
            UIHelper.showTip(this, getResources().getString(R.string.neterror));
            top_imgbtnr.clearAnimation();
            UIHelper.closeProgressDialog();
        }
    }

    /**
     * 一般联系人初始加载
     */
    public void initDataYwlxr() {
        // 无缓存数据时（如离线首次打开）
        if (tongxunlu_ywlxr_json == null) {
            UIHelper.closeProgressDialog();
            top_imgbtnr.clearAnimation();
            UIHelper.showTip(this, getResources().getString(R.string.searcherror));
            return;
        }
        try {
            // A missing message or departmentuserlst key throws and shows data_error. An empty
            // array shows searcherror, the same as having no data at all.
            JSONArray jsonArray = tongxunlu_ywlxr_json.getJSONObject("message").getJSONArray("departmentuserlst");
            if (jsonArray.length() == 0) {
                UIHelper.closeProgressDialog();
                top_imgbtnr.clearAnimation();
                UIHelper.showTip(this, getResources().getString(R.string.searcherror));
            } else {
                NodeJson dj = new NodeJson();
                // NodeJson turns the array into the nodes the adapter shows. The adapter is also
                // given jgList, and the list only switches to it at setAdapter below.
                TxlJigouTreeAdapter ta = new TxlJigouTreeAdapter(this, dj.getDataJson(jsonArray, this), jgList);
                ta.setCheckBox(true);
                ta.setExpandedCollapsedIcon(R.drawable.group_unfold_arrow,
                        R.drawable.group_fold_arrow);
                ta.setExpandLevel(1);
                jgList.setAdapter(ta);
                UIHelper.closeProgressDialog();
                top_imgbtnr.clearAnimation();
            }
        } catch (JSONException e) {
            UIHelper.closeProgressDialog();
            top_imgbtnr.clearAnimation();
            UIHelper.showTip(this, getResources().getString(R.string.data_error));
        }
    }


}
