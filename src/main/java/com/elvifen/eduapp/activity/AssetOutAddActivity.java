/*
 * Drives a form for filing an asset request whose mode comes from the "flg" extra, compared
 * against the ids R.id.btn2 to R.id.btn5. onCreate labels the form from the "type" extra, and for
 * btn2 and btn3 it loads departments with their users into two linked spinners. Assets arrive as
 * barcodes from a scanner (add) or a list screen (chaxun) through needRefresh2. getInfo then
 * fetches each asset and adds a row tagged with its id only if its big_type, scrap and is_out
 * values fit the mode. submit checks the form and posts one comma-separated ARGS string ending in
 * the tagged ids joined by "|".
 */
package com.elvifen.eduapp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.elvifen.eduapp.BaseActivity;
import com.elvifen.eduapp.R;
import com.elvifen.eduapp.adapter.MyArrayAdapter;
import com.elvifen.eduapp.config.CaseJSONObject;
import com.elvifen.eduapp.config.HttpUtilsFinal;
import com.elvifen.eduapp.config.RequestParamsFinal;
import com.elvifen.eduapp.models.JSONModel;
import com.elvifen.eduapp.ui.TimePicker.TimerEditView;
import com.elvifen.eduapp.utils.AndroidUtil;
import com.elvifen.eduapp.utils.ApiCallback;
import com.elvifen.eduapp.utils.ApiClient;
import com.elvifen.eduapp.utils.DateUtils;
import com.elvifen.eduapp.utils.StringUtils;
import com.elvifen.eduapp.utils.SystemUtils;
import com.elvifen.eduapp.utils.UIHelper;
import com.elvifen.eduapp.utils.zxing.CaptureActivity;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssetOutAddActivity extends BaseActivity {
    @ViewInject(R.id.edt_time1)
    private TimerEditView edtTime1;
    @ViewInject(R.id.edt_time2)
    private TimerEditView edtTime2;
    @ViewInject(R.id.edt_reason)
    private EditText edtReason;
    @ViewInject(R.id.edt_remark)
    private EditText edtRemark;

    @ViewInject(R.id.layout_item)
    private LinearLayout layoutItem;
    @ViewInject(R.id.layout_back)
    private LinearLayout layoutIBack;
    @ViewInject(R.id.txt2)
    private TextView txt2;
    @ViewInject(R.id.txt3)
    private TextView txt3;
    @ViewInject(R.id.txt4)
    private TextView txt4;
    @ViewInject(R.id.txt5)
    private TextView txt5;
    @ViewInject(R.id.txt1)
    private TextView txt1;
    /**
     * Created once in onCreate if still null; addView inflates every asset row with it.
     */
    public LayoutInflater mInflater;
    private Spinner spDept, spUser;
    /**
     * The "type" extra, used in the title, in every field label and in the validation toasts.
     */
    private String typeName;

    public static final String TAG = "jw";
    /**
     * Parallel arrays that feed the spinners; index 0 of each is a placeholder, so a spinner
     * position maps straight to an id.
     */
    private String[] deptIds, deptNames, userIds, userNames;
    /**
     * Maps a department id to rows of {userId, userName}, with row 0 as the placeholder; the
     * department listener reads it and submit reads it indirectly through userIds.
     */
    private Map<String, String[][]> deptUserMap;
    /**
     * Holds one of R.id.btn2 to R.id.btn5, or -1 when the extra is missing. getInfo and submit
     * branch on it, and a value outside btn2 to btn5 adds no asset rows in getInfo.
     */
    private int flg = -1;
    private String assetId = "";
    /**
     * Passed to AssetListActivity: "0" for btn2 and btn4, "1" for btn3, "-1" otherwise. These
     * match the big_type that getInfo requires in those modes.
     */
    private String newFlg = "-1";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set before the base class's onCreate, and the @ViewInject fields such as
        // txt1 are used right after that call.
        setContentView(R.layout.asset_out_add);
        super.onCreate(savedInstanceState);
        assetId = getIntent().getStringExtra("id");
        initTopView(this);
        if (mInflater == null) {
            mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        typeName = getIntent().getStringExtra("type");
        flg = getIntent().getIntExtra("flg", -1);
        top_title_txt.setText("资产" + typeName + "申请");
        txt1.setText(typeName + "日期：");
        txt2.setText(typeName + "部门：");
        txt3.setText(typeName + "人：");
        txt4.setText(typeName + "原因：");
        txt5.setText(typeName + "的资产列表：");
        if(flg == R.id.btn2){
            layoutIBack.setVisibility(View.VISIBLE);
        }
        // btn2 and btn4 both work on big_type 0 assets in getInfo, so they share a list filter.
        if(flg == R.id.btn2 || flg == R.id.btn4){
            newFlg = "0";
        }else if(flg == R.id.btn3){
            newFlg = "1";
        }
        top_sure_btn.setText("提交");
        edtTime1.setType("yyyy-MM-dd");
        edtTime2.setType("yyyy-MM-dd");
        edtTime1.setText(DateUtils.getNowDate("yyyy-MM-dd"));
        // Only these two modes ask for a department and a person; the other modes leave layout1
        // and layout2 at their layout defaults and never create the spinners.
        if(flg == R.id.btn2 || flg == R.id.btn3){//借出领用
            ((LinearLayout) findViewById(R.id.layout1)).setVisibility(View.VISIBLE);
            ((LinearLayout) findViewById(R.id.layout2)).setVisibility(View.VISIBLE);
            spUser = getSpinnerByid(R.id.sp_subject);
            spDept = getSpinnerByid(R.id.sp_garde);
            // Selecting a department rebuilds the user spinner from deptUserMap, so userIds always
            // lines up with the positions spUser shows.
            spDept.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // The listener can fire before getInit has filled deptIds, so it does
                        // nothing until the data exists.
                        if (deptIds == null || deptIds.length == 0)
                            return;
                        // Position 0 maps to the "" key, whose single placeholder row leaves the
                        // user spinner with only the department placeholder. If two departments
                        // share an id, the later put in getInit wins, and both positions show that
                        // user list.
                        String[][] userArray = deptUserMap.get(deptIds[position]);
                        log("" + userArray);

                        if (userArray != null) {
                            // Example: a department with two users has a 3x2 array, giving userIds
                            // {"", u1, u2}, so spinner position 2 maps to u2.
                            userIds = new String[userArray.length];
                            userNames = new String[userArray.length];

                            for (int i = 0; i < userArray.length; i++) {
                                userIds[i] = userArray[i][0];
                                userNames[i] = userArray[i][1];
                            }

                            initSp(userNames, spUser);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            // Runs only in the borrow/receive modes, because spDept exists only there.
            getInit();
        }
    }

    /**
     * Requests departments and users for service type 22 and the stored USER_TYPE (default "-1").
     * It builds deptIds, deptNames and deptUserMap, with a placeholder at index 0 of every list,
     * then binds the department spinner. The user spinner is bound later by the selection
     * listener.
     */
    public void getInit() {
        try {
            if (!SystemUtils.isNetworkAvailable(this)) {
                AndroidUtil.showMessage(this, getString(R.string.neterror));
            } else {
                Map<String, String> params = new HashMap<String, String>();
                params.put("service", "UserMobileBP.getDepartmentAndUser");
                params.put("type", "22");
                params.put("usertype", base_sharedPreferences.getString("USER_TYPE", "-1"));
                ApiClient.getGeneralJson1(this, params, new ApiCallback() {
                    @Override
                    public void onSuccessToJson(JSONObject jsonobject) {
                        try {
                            log(jsonobject + "_____");
                            // Any statusCode other than "0" leaves the arrays null, and submit
                            // then refuses to continue at the department check.
                            if ("0".equals(StringUtils.getString(jsonobject, "statusCode"))) {
                                JSONArray deptArray = jsonobject.getJSONObject("message").getJSONArray("departmentuserlst");
                                // One extra slot for the placeholder: n departments give arrays of
                                // length n+1, with the real entries at i+1.
                                deptIds = new String[deptArray.length() + 1];
                                deptNames = new String[deptArray.length() + 1];
                                deptIds[0] = "";
                                deptNames[0] = "==请选择部门==";
                                deptUserMap = new HashMap<String, String[][]>();

                                int[] row = {0, 0};
                                row[0] = 1;
                                row[1] = 2;
                                // Builds a String[1][2] holding only the placeholder row, so
                                // selecting the placeholder department still finds an entry in the
                                // map.
                                String[][] tempArray = (String[][]) Array.newInstance(String.class, row);
                                tempArray[0][0] = "";
                                tempArray[0][1] = "==请选择部门==";
                                deptUserMap.put(deptIds[0], tempArray);

                                for (int i = 0; i < deptArray.length(); i++) {
                                    int[] temp = new int[2];
                                    JSONObject obj = deptArray.getJSONObject(i);
                                    deptIds[i + 1] = StringUtils.getString(obj, "department_id");
                                    deptNames[i + 1] = StringUtils.getString(obj, "department_name");

                                    JSONArray userArray = obj.getJSONArray("userlst");
                                    temp[0] = userArray.length() + 1;
                                    temp[1] = 2;

                                    // Sized users+1 by 2, with row 0 as the "==请选择人员=="
                                    // placeholder and user k stored at row k+1.
                                    String[][] array = (String[][]) Array.newInstance(String.class, temp);
                                    array[0][0] = "";
                                    array[0][1] = "==请选择人员==";

                                    for (int k = 0; k < userArray.length(); k++) {
                                        JSONObject jobj = userArray.getJSONObject(k);
                                        array[k + 1][0] = StringUtils.getString(jobj, "user_id");
                                        array[k + 1][1] = StringUtils.getString(jobj, "user_name");
                                    }

                                    deptUserMap.put(deptIds[i + 1], array);
                                }
                                initSp(deptNames, spDept);
                            }
                        } catch (JSONException e) {
                            Log.d(TAG, this + "**" + e.toString());
                        }
                    }

                    @Override
                    public void onSuccess(JSONModel jsonModel) {

                    }

                    @Override
                    public void onFail() {
                        // Stops the top button animation and closes any progress dialog before
                        // showing the service error.
                        top_imgbtnl.clearAnimation();
                        UIHelper.closeProgressDialog();
                        UIHelper.showTip(AssetOutAddActivity.this, getResources().getString(R.string.service_error));
                    }
                });

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化部门和用户
     */
    private void initSp(String[] array, Spinner s) {
        MyArrayAdapter<String> adapter = new MyArrayAdapter<String>(this, android.R.layout.simple_spinner_item, array);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        s.setAdapter(adapter);
    }

    /**
     * 添加摄像头扫描
     * @param v
     */
    public void add(View v){
        Intent intent = new Intent(this, CaptureActivity.class);
        startActivityForResult(intent, 6);
    }

    /**
     * Opens the asset list, passing newFlg as "flg" and using the same request code 6 as add.
     */
    public void chaxun(View v){
        log("flg=" + flg);
        Intent intent = new Intent(this, AssetListActivity.class);
        intent.putExtra("flg", newFlg);
        startActivityForResult(intent, 6);
    }

    @Override
    public void needRefresh2(Intent data) {
        assetId = data.getStringExtra("result");
        if(!addIdList.contains(assetId))
            getInfo();
        else UIHelper.toast(this, "该资产已经被加入，请重新添加资产。");
    }

    private View view;
    /**
     * Shared by the remove button of every row. v.getParent().getParent() is taken to be the
     * inflated row root, which it removes along with its id in addIdList, so the same asset can be
     * added again later.
     */
    private View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            layoutItem.removeView((LinearLayout)v.getParent().getParent());
            addIdList.remove("" + ((LinearLayout)v.getParent().getParent()).findViewById(R.id.name).getTag());
        }
    };

    /**
     * Ids currently shown as rows. addView adds to it and the click listener removes from it,
     * keeping it in step with layoutItem's children.
     */
    private List<String> addIdList = new ArrayList<String>();

    /**
     * Inflates a row for the asset in assetId and tags both the row root and its name TextView
     * with that id. The root tag is what submit sends, and the name tag is what removal uses. Rows
     * are inserted at index 0, so the newest asset comes first in the submitted list.
     */
    private void addView(Map<String, Object> map){
        try{
            view = mInflater.inflate(R.layout.asset_add_item, null);
            view.setTag(assetId);
            addIdList.add(assetId);
            ImageButton btn = (ImageButton)view.findViewById(R.id.btn);
            btn.setOnClickListener(click);
            ((TextView) view.findViewById(R.id.name)).setTag(assetId);
            ((TextView) view.findViewById(R.id.name)).setText(StringUtils.getStringFromMap(map, "code") + "/" + StringUtils.getStringFromMap(map, "name") +
                    "/" + StringUtils.getStringFromMap(map, "type"));
            layoutItem.addView(view, 0);
        }catch(Exception e){
            e.printStackTrace();
        }

    }

    /**
     * 获取资产信息
     */
    public void getInfo() {
        try {
            if (!SystemUtils.isNetworkAvailable(this)) {
                AndroidUtil.showMessage(this, getString(R.string.neterror));
            } else {
                // An empty id gets a message instead of a request.
                if(StringUtils.isNull(assetId)){
                    AndroidUtil.showMessage(this, "没有查询到相关资产信息！");
                    return;
                }
                HttpUtilsFinal<String> http = new HttpUtilsFinal<String>(getString(R.string.geting), this) {
                    @Override
                    protected void onStartRequest() {
                    }

                    @Override
                    protected void onSuccessRequest(ResponseInfo<String> responseInfo) {
                        try {
                            CaseJSONObject json = new CaseJSONObject(responseInfo.result);
                            if (json.isSuccess()) {
                                Map<String, Object> map = json.getResultMap();
                                if(map != null && map.size() > 0){
                                    int bigType = StringUtils.getIntFromMap(map, "big_type");
                                    int scrap = StringUtils.getIntFromMap(map, "scrap");
                                    int isOut = StringUtils.getIntFromMap(map, "is_out");
                                    // btn2 accepts only big_type 0 assets that are not scrapped
                                    // and not out.
                                    if(flg == R.id.btn2){//借出，只有大类为0的才能借出
                                        if(bigType != 0){
                                            AndroidUtil.showMessage(activity, "你应该扫一扫固定资产条码。");
                                        }else if(scrap != 0){
                                            AndroidUtil.showMessage(activity, "该资产已报废。");
                                        }else if(isOut != 0){
                                            AndroidUtil.showMessage(activity, "该资产已被借出。");
                                        }else{
                                            addView(map);
                                        }
                                    }else if(flg == R.id.btn3){
                                        if(bigType != 1){
                                            AndroidUtil.showMessage(activity, "你应该扫一扫低值易耗品的条形码。");
                                        }else if(scrap != 0){
                                            AndroidUtil.showMessage(activity, "该资产已报废。");
                                        }else if(isOut != 0){
                                            AndroidUtil.showMessage(activity, "该资产已被领用。");
                                        }else{
                                            addView(map);
                                        }

                                    }else if (flg == R.id.btn4){
                                        if(bigType != 0){
                                            AndroidUtil.showMessage(activity, "你应该扫一扫固定资产条码。");
                                        }else if(scrap != 0){
                                            AndroidUtil.showMessage(activity, "该资产已报废。");
                                        }else if(isOut != 1){
                                            AndroidUtil.showMessage(activity, "该资产未被借出。");
                                        }else{
                                            addView(map);
                                        }
                                    }else if (flg == R.id.btn5){
                                        if(scrap != 0){
                                            AndroidUtil.showMessage(activity, "该资产已报废。");
                                        }else if(isOut != 0){
                                            if(bigType == 0)
                                                AndroidUtil.showMessage(activity, "该资产已被借出。");
                                            else AndroidUtil.showMessage(activity, "该资产已被领用。");
                                        }else{
                                            addView(map);
                                        }
                                    }
                                }else {
                                    AndroidUtil.showMessage(activity, "没有查询到相关资产信息。");
                                }
                            } else {
                                AndroidUtil.showMessage(activity, "资产添加失败！" + json.getMsg());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    protected void onFailRequest(HttpException error, String msg) {
                    }
                };
                RequestParamsFinal params = new RequestParamsFinal(this);
                params.addQueryStringParameter(SERVICE_CODE, "22");
                params.addQueryStringParameter(METHOD, "getFixedAssetsByBarcode");
                params.addQueryStringParameter(ARGS, assetId);

                http.doPost(this, params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks the form in a fixed order and stops at the first problem: date, return date (btn2
     * only), department and person (btn2 and btn3), reason, then at least one asset row. It then
     * posts to a method chosen by mode.
     */
    public void submit(View view) {
        try {
            if (!SystemUtils.isNetworkAvailable(this)) {
                AndroidUtil.showMessage(this, getString(R.string.neterror));
            } else {
                String time1 = edtTime1.getText().toString();
                if(StringUtils.isNull(time1)){
                    UIHelper.toast(this,  "请选择" + typeName + "日期!");
                    edtTime1.requestFocus();
                    return;
                }
                String time2 = edtTime2.getText().toString();
                // The expected return date is required only when lending; btn3 sends that field
                // empty and the other modes omit it.
                if(flg == R.id.btn2 && StringUtils.isNull(time2)){
                    UIHelper.toast(this,  "请选择预计归还日期!");
                    edtTime2.requestFocus();
                    return;
                }
                if(flg == R.id.btn2 || flg == R.id.btn3){//借出领用
                    // Position 0 is the placeholder, so a real choice is any position above 0.
                    if(deptIds == null || spDept.getSelectedItemPosition() <= 0){
                        UIHelper.toast(this,  "请选择" + typeName + "部门!");
                        spDept.requestFocus();
                        return;
                    }
                    if(userIds == null || spUser.getSelectedItemPosition() <= 0){
                        UIHelper.toast(this,  "请选择" + typeName + "人!");
                        spUser.requestFocus();
                        return;
                    }
                }
                String reason = edtReason.getText().toString();
                if(StringUtils.isNull(reason)){
                    UIHelper.toast(this,  "请输入" + typeName + "原因!");
                    edtReason.requestFocus();
                    return;
                }
                if(layoutItem.getChildCount() <= 0){
                    UIHelper.toast(this,  "请选择要" + typeName + "的资产!");
                    layoutItem.requestFocus();
                    return;
                }

                HttpUtilsFinal<String> http = new HttpUtilsFinal<String>(getString(R.string.uploading), this) {
                    @Override
                    protected void onStartRequest() {
                    }

                    @Override
                    protected void onSuccessRequest(ResponseInfo<String> responseInfo) {
                        try {
                            CaseJSONObject json = new CaseJSONObject(responseInfo.result);
                            if (json.isSuccess()) {
                                AndroidUtil.showMessage(activity, "资产" + typeName + "申请成功!");
                                finish();
                            } else {
                                AndroidUtil.showMessage(activity, json.getMsg());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    protected void onFailRequest(HttpException error, String msg) {
                    }
                };
                RequestParamsFinal params = new RequestParamsFinal(this);
                params.addQueryStringParameter(SERVICE_CODE, "22");
                if(flg == R.id.btn2 || flg == R.id.btn3){
                    params.addQueryStringParameter(METHOD, "saveFixedAssetsLend");
                }else if(flg == R.id.btn4){
                    params.addQueryStringParameter(METHOD, "saveFixedAssetsReturn");
                }else params.addQueryStringParameter(METHOD, "saveFixedAssetsScrap");
                StringBuffer buffer = new StringBuffer();
                // The leading field tells lending ("0") from receiving ("1"); both modes share
                // saveFixedAssetsLend.
                if(flg == R.id.btn2){
                    buffer.append("0");
                    buffer.append(",");
                }else if(flg == R.id.btn3){
                    buffer.append("1");
                    buffer.append(",");
                }
                buffer.append(time1);//日期
                buffer.append(",");

                if(flg == R.id.btn2){//借出预计归还日期
                    buffer.append(time2);
                    buffer.append(",");
                }else if(flg == R.id.btn3){
                    buffer.append(",");
                }

                if(flg == R.id.btn2 || flg == R.id.btn3){//借出领用部门
                    buffer.append(deptIds[spDept.getSelectedItemPosition()]);
                    buffer.append(",");
                    buffer.append(userIds[spUser.getSelectedItemPosition()]);//借出/领用人id
                    buffer.append(",");
                }
                // Commas in free text become full-width commas so they cannot add fields. Example:
                // btn3 with reason "a,b", an empty remark and rows A and B gives
                // "1,D,,dept,user,a，b,,A|B".
                buffer.append(reason.replace(",", "，"));//原因
                buffer.append(",");

                buffer.append(edtRemark.getText().toString().replace(",", "，"));//备注
                buffer.append(",");

                log("扫描数据=" + layoutItem.getChildCount());
                // Appends each row's root tag, which addView set to the asset id, separated by "|"
                // with no trailing separator.
                for(int i = 0; i < layoutItem.getChildCount(); i++){
                    log("item====" + layoutItem.getChildAt(i).getTag());
                    buffer.append(layoutItem.getChildAt(i).getTag() + "");
                    if(i < layoutItem.getChildCount() - 1)//不是最后一条传输数据添加一条分隔符
                        buffer.append("|");
                }
                params.addQueryStringParameter(ARGS, buffer.toString());
                http.doPost(this, params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
