/*
 * Shows one purchase request fetched by its id and lets the current user act on it with a
 * department audit, a school audit or by marking the purchase done. onCreate binds the views and
 * starts two requests to service "0322". nGetBaseConfig fills role, purchaseFlg and isPopedomUser
 * and then runs getInfo again. getInfo fills the detail texts and, from those flags and the
 * record's statuses, picks which widgets are shown and sets dealFlg. shenhe_shop reads dealFlg to
 * choose nDeptAudit, nAudit or nPurchase and sends a comma-joined args string that starts with the
 * record id. selsectUser opens a person picker, whose result fills btnUser with names and a
 * "|"-joined id tag.
 */
package com.elvifen.eduapp.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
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
import com.elvifen.eduapp.utils.Networkstate;
import com.elvifen.eduapp.utils.StringUtils;
import com.elvifen.eduapp.utils.UIHelper;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingInfoActivity1 extends BaseActivity {
    Button btnUser;
    private RadioGroup rdg, rdg2;
    private RadioButton rdb_ok, rdb_ok_no, rdb_ok2, rdb_ok2_no;
    private EditText edtTime, edtYJ;
    /**
     * type starts as "0", but onCreate overwrites it from the intent. role comes from the intent
     * and is assigned again when the base config arrives. process_id is set only by getInfo.
     */
    private String type = "0", role, isPopedomUser, userId, process_id;
    private ArrayList userDept, listClasses, auditProInfo;
    private String typeUser = "";
    private String dealUser = "";
    /**
     * Selects the action shenhe_shop submits: 1 is the department audit, 2 the school audit and 3
     * purchase handling. getInfo assigns it, and it stays 0 when getInfo opens no action.
     */
    int dealFlg = 0;
    /**
     * Set true only when the base config's purchaseFlg is "1", and nothing shown resets it to
     * false.
     */
    boolean flg = false;
    /**
     * True when the intent's isPopedomUser is "1", the role is "manager", or userId is found in
     * the record's popedom_user. zcanDeal uses the same test without the intent flag.
     */
    boolean canDeal = false;
    boolean zcanDeal = false;
    /**
     * priceflag is true when the record's i1 exceeds its price. zflag is set only when flg and
     * priceflag are both true, and it selects the branch of getInfo that includes the department
     * audit step.
     */
    boolean priceflag = false;
    boolean zflag = false;
    String purchaseFlg;
    private Button ok_btn;
    private String node_index;
    private TextView tv_s1, tv_s2, tv_s3, tv_s4, tv_s5;
    private RadioGroup rdg_deal4, rdg_ys, rdg_ys1, rdg_ys2, rdg_ys3, rdg_ys5;
    private RadioButton rdb_ok4, rdb_okys5, rdb_okys1, rdb_okys2, rdb_okys3, rdb_ys, rdb_ys_no;
    private TextView txt_deal_sh4, txt_deal_go, txt_ds2, txt_ds3, txt_ys5, tv_ds1;
    private EditText et5,et1,et2,et3;
    private LinearLayout layout_s4, ll_s1, ll_s2, ll_s3, ll_s5;
    private TextView txtTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pans the window instead of resizing it, so the focused advice field stays visible above
        // the soft keyboard.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.shopping_info1);
        ok_btn = (Button) this.findViewById(R.id.ok_btn);
        initTopView(ShoppingInfoActivity1.this);
        initview();
        // Both calls start network requests. The config callback calls getInfo a second time, so
        // that pass reads the role and flg values taken from the config.
        initListClasses();
        getInfo();
        //title
        top_title_txt.setText(getIntent().getStringExtra("title") + "详情");
        // These extras are read after both requests are issued, and role is assigned again from
        // the config when its callback runs.
        dealUser = getIntent().getStringExtra("dealUser");
        role = getIntent().getStringExtra("role");
        type = getIntent().getStringExtra("type");
        typeUser = getIntent().getStringExtra("typeUser");
        this.userId = base_sharedPreferences.getString("", "");

        rdg = (RadioGroup) this.findViewById(R.id.rdg_deal);
        rdg2 = (RadioGroup) this.findViewById(R.id.rdg_deal_qk);
        rdb_ok = (RadioButton) this.findViewById(R.id.rdb_ok);
        rdb_ok2 = (RadioButton) this.findViewById(R.id.rdb_ok2);
        rdb_ok_no = (RadioButton) this.findViewById(R.id.rdb_ok_no);
        rdb_ok2_no = (RadioButton) this.findViewById(R.id.rdb_ok2_n0);
        btnUser = (Button) this.findViewById(R.id.btn_shoppinger);
        edtTime = (EditText) this.findViewById(R.id.edt_deal_time);
        edtYJ = (EditText) this.findViewById(R.id.edt_deal_yj);

        // The ten detail TextViews written by getInfo's callback; they are declared further down
        // the class.
        txt1 = (TextView) this.findViewById(R.id.txt1);
        txt2 = (TextView) this.findViewById(R.id.txt2);
        txt3 = (TextView) this.findViewById(R.id.txt3);
        txt4 = (TextView) this.findViewById(R.id.txt4);
        txt5 = (TextView) this.findViewById(R.id.txt5);
        txt6 = (TextView) this.findViewById(R.id.txt6);
        txt7 = (TextView) this.findViewById(R.id.txt7);
        txt8 = (TextView) this.findViewById(R.id.txt8);
        txt9 = (TextView) this.findViewById(R.id.txt9);
        txt10 = (TextView) this.findViewById(R.id.txt10);


    }

    /**
     * Binds the per-stage containers, status labels, radio groups and input fields that getInfo
     * shows or hides.
     */
    private void initview() {

        layout_s4 = (LinearLayout) findViewById(R.id.layout_s4);
        ll_s1 = (LinearLayout) this.findViewById(R.id.ll_s1);
        ll_s2 = (LinearLayout) this.findViewById(R.id.ll_s2);
        ll_s3 = (LinearLayout) this.findViewById(R.id.ll_s3);
        ll_s5 = (LinearLayout) this.findViewById(R.id.ll_s5);

        tv_s5 = (TextView) this.findViewById(R.id.tv_s5);
        tv_s1 = (TextView) this.findViewById(R.id.tv_s1);
        tv_s2 = (TextView) this.findViewById(R.id.tv_s2);
        tv_s3 = (TextView) this.findViewById(R.id.tv_s3);
        tv_s4 = (TextView) this.findViewById(R.id.tv_s4);

        rdg_deal4 = (RadioGroup) this.findViewById(R.id.rdg_deal4);
        txt_deal_sh4 = (TextView) this.findViewById(R.id.txt_deal_sh4);
        txt_deal_go = (TextView) this.findViewById(R.id.txt_deal_go);


        rdg_ys5 = (RadioGroup) this.findViewById(R.id.rdg_ys5);
        txt_ys5 = (TextView) this.findViewById(R.id.txt_ys5);
        et5 = (EditText) this.findViewById(R.id.et5);

        rdg_ys1 = (RadioGroup) this.findViewById(R.id.rdg_ys1);
        tv_ds1 = (TextView) this.findViewById(R.id.tv_ds1);
        et1 = (EditText) this.findViewById(R.id.et1);

        rdg_ys2 = (RadioGroup) this.findViewById(R.id.rdg_ys2);
        txt_ds2 = (TextView) this.findViewById(R.id.txt_ds2);
        et2 = (EditText) this.findViewById(R.id.et2);

        et3 = (EditText) this.findViewById(R.id.et2);
        txt_ds3 = (TextView) this.findViewById(R.id.txt_ds3);

        rdg_ys3 = (RadioGroup) this.findViewById(R.id.rdg_ys3);


        rdb_ok4 = (RadioButton) findViewById(R.id.rdb_ok4);

        rdb_okys5 = (RadioButton) findViewById(R.id.rdb_okys5);
        rdb_okys1 = (RadioButton) findViewById(R.id.rdb_okys1);
        rdb_okys2 = (RadioButton) findViewById(R.id.rdb_okys2);
        rdb_okys3 = (RadioButton) findViewById(R.id.rdb_okys3);


    }

    /**
     * 获取基础配置
     */
    private void initListClasses() {
        // With no network, only a tip is shown and no request is made, so role and flg keep their
        // intent or default values.
        if (Networkstate.isNetworkAvailable(ShoppingInfoActivity1.this)) {
            UIHelper.showProgressDialog(ShoppingInfoActivity1.this);
            Map<String, String> params = new HashMap<String, String>();
            params.put("servicecode", "0322");
            params.put("method", "nGetBaseConfig");
            ApiClient.getGeneralJson(ShoppingInfoActivity1.this, false, params, new ApiCallback() {
                @Override
                public void onSuccessToJson(JSONObject json) {

                    try {
                        // A statusCode other than "200" leaves every field unchanged; the finally
                        // block still closes the dialog.
                        if ("200".equals(json.getString("statusCode"))) {
                            JSONObject jsonObject = json.getJSONObject("msg");
                            role = StringUtils.getString(jsonObject, "role");
                            purchaseFlg = StringUtils.getString(jsonObject, "purchaseFlg");
                            // Only the exact string "1" turns on the price-limited path through
                            // getInfo.
                            if (purchaseFlg.equals("1")) {
                                flg = true;
                            }
                            isPopedomUser = StringUtils.getString(jsonObject, "isPopedomUser");
                            // Re-runs the detail load so the branch choice uses the config's role
                            // and flg.
                            getInfo();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        UIHelper.toast(ShoppingInfoActivity1.this, getResources().getString(R.string.data_error));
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
                    UIHelper.toast(ShoppingInfoActivity1.this, getResources().getString(R.string.service_error));
                }
            });
        } else {
            // This method reports the missing network with showTip, while getInfo uses a toast for
            // the same case.
            UIHelper.showTip(this, getResources().getString(R.string.neterror));
        }
    }

    private TextView txt1, txt2, txt3, txt4, txt5, txt6, txt7, txt8, txt9, txt10;

    /**
     * 加载详情
     */
    @SuppressLint("NewApi")
    public void getInfo() {
        // Like the config load, it does nothing but warn when the network is unavailable.
        if (Networkstate.isNetworkAvailable(ShoppingInfoActivity1.this)) {
            UIHelper.showProgressDialog(ShoppingInfoActivity1.this);
            Map<String, String> params = new HashMap<String, String>();
            params.put("servicecode", "0322");
            params.put("method", "nGetInfo");
            // The record id passed by the caller is the only argument to nGetInfo.
            params.put("args", getIntent().getStringExtra("id"));
            ApiClient.getGeneralJson(ShoppingInfoActivity1.this, false, params, new ApiCallback() {
                @Override
                public void onSuccessToJson(JSONObject json) {
                    try {
                        Logger.json(json.toString());
                        if ("200".equals(json.getString("statusCode"))) {
                            JSONObject jsonObject = json.getJSONObject("msg");
                            txt1.setText(StringUtils.getString(jsonObject, "type_name"));
                            txt2.setText(StringUtils.getString(jsonObject, "purchase_name"));
                            txt3.setText(StringUtils.getString(jsonObject, "name"));
                            txt4.setText(StringUtils.getString(jsonObject, "dept_name"));
                            txt5.setText(StringUtils.getString(jsonObject, "s1"));
                            txt6.setText(StringUtils.getString(jsonObject, "user_purpose"));
                            // Both timestamps are formatted to minute precision for display.
                            txt7.setText(DateUtils.getDate(StringUtils.getString(jsonObject, "use_time"), "yyyy-MM-dd HH:mm"));
                            txt8.setText(DateUtils.getDate(StringUtils.getString(jsonObject, "publish_time"), "yyyy-MM-dd HH:mm"));
                            // i1 is shown with a currency suffix and is also compared with price
                            // below.
                            txt9.setText(StringUtils.getString(jsonObject, "i1") + "(元)");
                            txt10.setText(StringUtils.getString(jsonObject, "remark"));
                            process_id = StringUtils.getString(jsonObject, "process_id");
                            typeUser = StringUtils.getString(jsonObject, "popedom_user");
                            // canDeal also admits users flagged by the calling screen, while
                            // zcanDeal admits only managers and users listed in popedom_user.
                            if ("1".equals(getIntent().getStringExtra("isPopedomUser")) || "manager".equals(ShoppingInfoActivity1.this.role) || StringUtils.isHave(ShoppingInfoActivity1.this.typeUser, userId)) {
                                canDeal = true;
                            }
                            if ("manager".equals(ShoppingInfoActivity1.this.role) || StringUtils.isHave(ShoppingInfoActivity1.this.typeUser, userId)) {
                                zcanDeal = true;
                            }

                            // Both values are parsed as ints. A non-numeric or empty value throws,
                            // and the generic catch then shows the data error with the remaining
                            // widgets left untouched. For example, i1 "1500" and price "1000" give
                            // priceflag true; with purchaseFlg "1", zflag becomes true and ll_s1
                            // is shown.
                            if (Integer.parseInt(StringUtils.getString(jsonObject, "i1")) > Integer.parseInt(StringUtils.getString(jsonObject, "price"))) {
                                priceflag = true;
                            }else {
                                priceflag = false;
                            }
                            if (flg && priceflag) {
                                zflag = true;
                                ll_s1.setVisibility(View.VISIBLE);
                            }
                            String dept_flg = StringUtils.getString(jsonObject, "dept_flg");
                            String auditing_status = StringUtils.getString(jsonObject, "auditing_status");
                            // Without zflag there is no department stage. Any auditing_status
                            // other than "0" is treated as decided, shown as passed for "1" and as
                            // rejected otherwise, and all inputs are frozen.
                            if (!zflag) {
                                if (!auditing_status.equals("0")) {
                                    edtTime.setOnClickListener(null);
                                    ok_btn.setVisibility(View.GONE);
                                    rdg_deal4.setVisibility(View.GONE);
                                    txt_deal_sh4.setVisibility(View.VISIBLE);
                                    if (auditing_status.equals("1")) {
                                        txt_deal_sh4.setText("已通过");
                                    } else {
                                        txt_deal_sh4.setText("已驳回");
                                    }
                                    edtTime.setText(StringUtils.getString(jsonObject, "purchase_date"));
                                    if (!StringUtils.getString(jsonObject, "purchase_user").equals(userId) || !(StringUtils.getString(jsonObject, "auditing_status").equals("1"))) {
                                        edtTime.setOnClickListener(null);
                                    }
                                    edtYJ.setText(StringUtils.getString(jsonObject, "auditing_advice"));
                                    edtYJ.setFocusable(false);
                                    edtYJ.setEnabled(false);
                                    btnUser.setText(StringUtils.getString(jsonObject, "purchase_user_name"));
                                    btnUser.setOnClickListener(null);
                                    // Purchase handling opens only when the viewer is the assigned
                                    // purchaser or has zcanDeal, the audit status is "1" and
                                    // purchase_status is "0". Otherwise the bought or not-bought
                                    // label replaces the radio group.
                                    if ((StringUtils.getString(jsonObject, "purchase_user").equals(userId) || zcanDeal) && StringUtils.getString(jsonObject, "auditing_status").equals("1") && "0".equals(StringUtils.getString(jsonObject, "purchase_status"))) {
                                        ok_btn.setVisibility(View.VISIBLE);
                                        dealFlg = 3;//处理采购项目
                                    } else {
                                        rdg2.setVisibility(View.GONE);
                                        txt_deal_go.setVisibility(View.VISIBLE);
                                        if ("1".equals(StringUtils.getString(jsonObject, "purchase_status"))) {
                                            txt_deal_go.setText("已购");
                                        } else {
                                            txt_deal_go.setText("未购");
                                        }
                                    }
                                } else {
                                    // While the audit is pending ("0"), users with zcanDeal get
                                    // the school audit. Everyone else sees a read-only "not
                                    // handled" state with the fields cleared.
                                    if (zcanDeal) {
                                        ok_btn.setVisibility(View.VISIBLE);
                                        dealFlg = 2;//学校审核
                                        edtYJ.setHint("请输入意见");
                                        edtTime.setHint("请点击选择采购时间");

                                    } else {

                                        ok_btn.setVisibility(View.GONE);
                                        rdg_deal4.setVisibility(View.GONE);
                                        txt_deal_sh4.setVisibility(View.VISIBLE);
                                        txt_deal_sh4.setText("未处理");
                                        edtTime.setText("");
                                        edtTime.setOnClickListener(null);
                                        edtYJ.setText("");
                                        edtYJ.setFocusable(false);
                                        edtYJ.setEnabled(false);
                                        btnUser.setHint("请点击选择购物人");
                                        btnUser.setText("");
                                        btnUser.setOnClickListener(null);
                                        rdg2.setVisibility(View.GONE);
                                        txt_deal_go.setVisibility(View.VISIBLE);
                                        txt_deal_go.setText("未购");
                                    }


                                }
                            } else {

                                // On the price-limited path the screen starts read-only and shows
                                // the status names sent by the server before the checks below may
                                // reopen a step.
                                ok_btn.setVisibility(View.GONE);
                                rdg_deal4.setVisibility(View.GONE);
                                txt_deal_sh4.setVisibility(View.VISIBLE);
                                rdg_ys1.setVisibility(View.GONE);
                                tv_ds1.setVisibility(View.VISIBLE);
                                txt_deal_sh4.setText("未审核");
                                tv_ds1.setText("未审核");
                                txt_deal_sh4.setText(StringUtils.getString(jsonObject, "auditing_status_name"));
                                tv_ds1.setText(StringUtils.getString(jsonObject, "dept_status_name"));
                                edtTime.setText(StringUtils.getString(jsonObject, "purchase_date"));
                                edtYJ.setText(StringUtils.getString(jsonObject, "auditing_advice"));
                                btnUser.setText(StringUtils.getString(jsonObject, "purchase_user_name"));

                                // The same purchaser rule as the branch above, which can set
                                // dealFlg to 3.
                                if ((StringUtils.getString(jsonObject, "purchase_user").equals(userId) || zcanDeal) && StringUtils.getString(jsonObject, "auditing_status").equals("1") && "0".equals(StringUtils.getString(jsonObject, "purchase_status"))) {
                                    ok_btn.setVisibility(View.VISIBLE);
                                    dealFlg = 3;//处理采购项目
                                } else {
                                    rdg2.setVisibility(View.GONE);
                                    txt_deal_go.setVisibility(View.VISIBLE);
                                    if ("1".equals(StringUtils.getString(jsonObject, "purchase_status"))) {
                                        txt_deal_go.setText("已购");
                                    } else {
                                        txt_deal_go.setText("未购");
                                    }
                                }

                                // This chain runs after the purchase check and overrides it. With
                                // canDeal and dept_flg "0", dealFlg becomes 1 even if it was 3.
                                // With zcanDeal, auditing_status "0" and dept_flg "1", it becomes
                                // 2. Otherwise dealFlg is left as the purchase check set it, and
                                // the inputs are frozen.
                                if (canDeal && dept_flg.equals("0")) {//需要部门审核
                                    ok_btn.setVisibility(View.VISIBLE);
                                    rdg_ys1.setVisibility(View.VISIBLE);
                                    tv_ds1.setVisibility(View.GONE);
                                    dealFlg = 1;
                                    btnUser.setOnClickListener(null);
                                    edtTime.setOnClickListener(null);
                                    edtYJ.setFocusable(false);
                                    edtYJ.setFocusableInTouchMode(false);

                                } else if (zcanDeal && auditing_status.equals("0") && dept_flg.equals("1")) {//需要学校审核
                                    ok_btn.setVisibility(View.VISIBLE);
                                    dealFlg = 2;
                                    rdg_deal4.setVisibility(View.VISIBLE);
                                    txt_deal_sh4.setVisibility(View.GONE);
                                    edtYJ.setHint("请输入意见");
                                    btnUser.setHint("请点击选择购物人");
                                    edtTime.setHint("请点击选择采购时间");
                                } else if (zcanDeal && !(auditing_status.equals("0"))) {
                                    btnUser.setOnClickListener(null);
                                    edtTime.setOnClickListener(null);
                                    edtYJ.setFocusable(false);
                                    edtYJ.setFocusableInTouchMode(false);
                                } else {
                                    btnUser.setOnClickListener(null);
                                    // The time field keeps any click handler only for the assigned
                                    // purchaser of an approved record.
                                    if (!StringUtils.getString(jsonObject, "purchase_user").equals(userId) || !(StringUtils.getString(jsonObject, "auditing_status").equals("1"))) {
                                        edtTime.setOnClickListener(null);
                                    }
                                    edtYJ.setFocusable(false);
                                    edtYJ.setFocusableInTouchMode(false);
                                }

                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        UIHelper.toast(ShoppingInfoActivity1.this, getResources().getString(R.string.data_error));
                    } catch (Exception e) {
                        e.printStackTrace();
                        UIHelper.toast(ShoppingInfoActivity1.this, getResources().getString(R.string.data_error));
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
                    UIHelper.toast(ShoppingInfoActivity1.this, getResources().getString(R.string.service_error));
                }
            });
        } else {
            UIHelper.toast(ShoppingInfoActivity1.this, getResources().getString(R.string.neterror));
        }
    }
    private int length = 0;
    int count = 0;

    /**
     * The picker's current selection is passed to it as extras and replaced wholesale by its
     * result; nAudit approval allows at most 3 ids.
     */
    public ArrayList choosedStuIds = new ArrayList();
    public ArrayList choosedStuNames = new ArrayList();

    /**
     * The (View) signature fits a layout onClick handler. It uses request code 0, the only code
     * this activity starts with.
     */
    public void selsectUser(View v) {
        Intent it = new Intent(this, ChoosePersonActivity.class);
        it.putStringArrayListExtra("ids", choosedStuIds);
        it.putStringArrayListExtra("names", choosedStuNames);
        it.putExtra("title", "选择购物人");
        it.putExtra("usertypeid", 100);
        startActivityForResult(it, 0);
        this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Because requestCode is always 0 here, any returned intent is applied whatever the
        // resultCode.
        if (resultCode == 0 || requestCode == 0) {
            if (data != null) {
                choosedStuIds = data.getStringArrayListExtra("ids");
                choosedStuNames = data.getStringArrayListExtra("names");
                String txt = "";
                // Names are joined with "、" and ids with "|", and each trailing separator is cut.
                // For example, names ["A","B"] and ids ["7","9"] give "A、B" and "7|9". An empty
                // list leaves "", which has no separator to cut.
                for (Object s : choosedStuNames) {
                    txt += s.toString() + "、";
                }
                if (txt.lastIndexOf("、") > 0) {
                    txt = txt.substring(0, txt.length() - 1);
                }
                btnUser.setText(txt);
                String id = "";
                for (Object s : choosedStuIds) {
                    id += s.toString() + "|";
                }
                if (id.lastIndexOf("|") > 0) {
                    id = id.substring(0, id.length() - 1);
                }
                // The id string is kept as the button's tag and read by shenhe_shop when a school
                // audit is approved.
                btnUser.setTag(id);
            }
        }
    }

    /**
     * Starts from the record id and appends fields by dealFlg. With dealFlg 0 the method stays ""
     * and args is the bare id.
     */
    public void shenhe_shop(View view) {
        try {
            if (Networkstate.isNetworkAvailable(ShoppingInfoActivity1.this)) {
                Map<String, String> params = new HashMap<String, String>();
                params.put("servicecode", "0322");
                String method = "";
                String args = getIntent().getStringExtra("id");
                // Purchase handling sends "1" when rdb_ok2 is checked and "0" otherwise. For
                // example, id 42 gives "42,1" or "42,0".
                if (dealFlg == 3) {
                    method = "nPurchase";
                    if (rdb_ok2.isChecked()) {

                        args += ",1";
                    } else {
                        args += ",0";
                    }
                } else if (dealFlg == 2) {
                    method = "nAudit";
                    Boolean isOK = false;
                    if (rdb_ok4.isChecked()) {
                        isOK = true;
                    }
                    // Commas in the advice become full-width commas, so the advice cannot add a
                    // field to the comma-joined args.
                    String advice = edtYJ.getText().toString().trim().replace(",", "，");
                    // Approval sends id, 1, time, advice and picked ids, e.g.
                    // "42,1,<time>,ok,7|9". Rejection sends "42,2,,no," with the time field left
                    // empty.
                    if (isOK) {
                        args = args + ",1,";
                        args = args + edtTime.getText().toString() + ",";
                        args = args + advice + ",";

                        // Checked only on approval, and it returns before any progress dialog or
                        // request starts.
                        if (choosedStuIds.size() > 3) {
                            UIHelper.toast(this, "最多可选3个购物人！");
                            return;
                        }
                        args = args + (btnUser.getTag() == null ? "" : btnUser.getTag());
                    } else {
                        args = args + ",2," + ",";
                        args = args + advice + ",";
                    }
                } else if (dealFlg == 1) {
                    method = "nDeptAudit";
                    Boolean isOK = false;
                    // The department audit reads the approve option of its own radio group and
                    // sends "1" or "2", e.g. "42,2".
                    if (rdb_okys1.isChecked()) {
                        isOK = true;
                    }
                    if (isOK) {
                        args = args + ",1";
                    } else {
                        args = args + ",2";
                    }
                }

                params.put("method", method);
                params.put("args", args);
                UIHelper.showProgressDialog(ShoppingInfoActivity1.this);
                ApiClient.getGeneralJson(ShoppingInfoActivity1.this, false, params, new ApiCallback() {
                    @Override
                    public void onSuccessToJson(JSONObject json) {
                        try {
                            if ("200".equals(json.getString("statusCode"))) {
                                UIHelper.toast(ShoppingInfoActivity1.this, "提交成功！");
                                // On success the calling intent goes back with RESULT_OK and its
                                // own "index" extra, so the caller can find the row it opened, and
                                // this screen closes.
                                setResult(RESULT_OK, getIntent().putExtra("index", getIntent().getIntExtra("index", 0)));
                                finish();
                            } else {
                                // A non-"200" status keeps the screen open so the user can retry.
                                UIHelper.toast(ShoppingInfoActivity1.this, "提交失败！");
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            UIHelper.toast(ShoppingInfoActivity1.this, getResources().getString(R.string.data_error));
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
                        UIHelper.toast(ShoppingInfoActivity1.this, getResources().getString(R.string.service_error));
                    }
                });
            } else {
                UIHelper.showTip(this, getResources().getString(R.string.neterror));
            }

        } catch (Exception e) {
            e.printStackTrace();
            UIHelper.showTip(this, getResources().getString(R.string.data_error));
        }
    }

}
