/*
 * Shows a repair-request form, fills it in and posts it with attached photos. onCreate fills the
 * reporter name, department and phone from shared preferences and binds the spinners. It then
 * calls initbxzt, which fetches the department, topic and reason lists and keeps their code arrays
 * in deptids, ztIds and yyIds. tvsure calls savezwbx, which checks the fields and turns each
 * spinner's selected position into a code from those arrays. It then uploads the photo files with
 * the form, using dataProcessListener for progress and apiCallback for the result. Submission
 * therefore depends on initbxzt having loaded successfully first.
 */
package com.elvifen.eduapp.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.elvifen.eduapp.BaseActivity;
import com.elvifen.eduapp.R;
import com.elvifen.eduapp.models.JSONModel;
import com.elvifen.eduapp.utils.ApiCallback;
import com.elvifen.eduapp.utils.ApiClient;
import com.elvifen.eduapp.utils.DataProcessListener;
import com.elvifen.eduapp.utils.FileModel;
import com.elvifen.eduapp.utils.Networkstate;
import com.elvifen.eduapp.utils.StringUtils;
import com.elvifen.eduapp.utils.UIHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZwbaoxiuAddActivity extends BaseActivity {

    public static final String TAG = "jw";
    private SharedPreferences sharedPreferences;
    private TextView bxr;
    private TextView dept;
    private TextView deptid;
    private EditText tel;
    private TextView classid;
    private TextView bxzt;
    private TextView bxyy;
    private EditText bxdd,bxnr;
    /**
     * Code arrays that run parallel to the labels shown in the topic, type and reason spinners;
     * index 0 always holds the empty code for the prompt entry.
     */
    private String[] bxztvalue;
    private String [] bxlxvalue;
    private String [] bxyyvalue;

    private Spinner spinnerbxzt;
    private Spinner spinnerbxyy;
    /**
     * Per-type JSON arrays of topics and reasons, read at the type position minus one, because
     * type position 0 is the prompt.
     */
    private ArrayList ztlsist = new ArrayList();
    private ArrayList yylsist = new ArrayList();
    private TextView tvMemo;
    private String[] bxmemo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Panning keeps the focused input visible above the soft keyboard without resizing the
        // form layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.zongwubx_add);
        initTopView(this);
        top_title_txt.setText(getIntent().getStringExtra("title")+"申请");
        sharedPreferences = getSharedPreferences("ELVIFEN_NEWAPP_SP", Context.MODE_PRIVATE);
        bxr=(TextView)findViewById(R.id.bxr);
        tvMemo=(TextView)findViewById(R.id.memo);
        bxr.setText(sharedPreferences.getString("NAME", ""));
        dept=(TextView)findViewById(R.id.dept);
        dept.setText(sharedPreferences.getString("DEFAULT_KS_NAME", ""));
        deptid=(TextView)findViewById(R.id.deptid);
        tel=(EditText) findViewById(R.id.tel);
        String tels=sharedPreferences.getString("MOBILE", "");
        // The stored mobile number can be the literal text "null", so it is compared
        // case-insensitively and left out instead of being shown.
        if(!tels.equalsIgnoreCase("null")){
            tel.setText(tels);
        }
        classid=(TextView)findViewById(R.id.classid);
        bxzt=(TextView)findViewById(R.id.bxzt);
        bxyy=(TextView)findViewById(R.id.bxyy);
        bxdd=(EditText)findViewById(R.id.bxdd);
        bxnr=(EditText)findViewById(R.id.bxnr);
        // Each spinner sits inside its own included RelativeLayout that reuses the inner id
        // spinner, so each container is looked up first to reach the right one.
        dept_sp=(Spinner)((RelativeLayout)findViewById(R.id.dept_sp)).findViewById(R.id.spinner);
        spinnerbxlx=(Spinner)((RelativeLayout)findViewById(R.id.spinner_bxlx)).findViewById(R.id.spinner);
        spinnerbxzt=(Spinner)((RelativeLayout)findViewById(R.id.spinner_bxzt)).findViewById(R.id.spinner);
        spinnerbxyy=(Spinner)((RelativeLayout)findViewById(R.id.spinner_bxyy)).findViewById(R.id.spinner);
        initImageDeal();
        // Starts the network load that fills the spinners; savezwbx refuses to submit until this
        // has stored topic and reason codes.
        initbxzt();
    }
    /**
     * Takes a View so it can serve as a click handler; it only delegates to savezwbx.
     */
    public void tvsure(View v) {
        savezwbx();
    }


    public void savezwbx() {

        // Checks run in order: phone, topic, reason, place. The first failure shows a tip and
        // returns before any request is sent.
        String teltxt=tel.getText().toString();
        if("".equals(teltxt)){
            UIHelper.showTip(ZwbaoxiuAddActivity.this, "请填写联系电话!");
            return ;
        }
        // ztIds stays null until initbxzt gets a "0" status, so a submit made before loading
        // finishes, or after loading fails, stops here.
        if(ztIds==null||ztIds.length==0){
            UIHelper.showTip(ZwbaoxiuAddActivity.this, "请选择报修主题!");
            return ;
        }
        if(yyIds==null||yyIds.length==0){
            UIHelper.showTip(ZwbaoxiuAddActivity.this, "请选择报修原因!");
            return ;
        }
        String bxddtxt=bxdd.getText().toString();
        if("".equals(bxddtxt)){
            UIHelper.showTip(ZwbaoxiuAddActivity.this, "请填写报修地点!");
            return ;
        }
        // Each child of photoWarpView carries its image path as its tag, and each one becomes a
        // multipart part under the field name "file".
        List<FileModel> files = new ArrayList<>();
        int count=photoWarpView.getChildCount();
        for(int i =0;i<count;i++){
            View ll=photoWarpView.getChildAt(i);
            String path=(String) ll.getTag();
            files.add(new FileModel("file", new File(path)));
        }

        Log.d(TAG, "files-======" + files.size());
        Map<String,String> params=new HashMap<>();
        params.put("classid",getIntent().getStringExtra("id"));
        // If the server sent no departments, an empty deptid is posted instead of indexing an
        // empty array.
        if(deptids!=null&& deptids.length>0){
            params.put("deptid",""+deptids[dept_sp.getSelectedItemPosition()]);
        }else{
            params.put("deptid","");
        }
        params.put("tel",teltxt);
        params.put("place",bxddtxt);
        // The selected spinner position indexes the code array directly; for example, position 2
        // in the reason spinner sends yyIds[2].
        params.put("reason",""+yyIds[spinnerbxyy.getSelectedItemPosition()]);
        params.put("title",""+ztIds[spinnerbxzt.getSelectedItemPosition()]);
        params.put("memo",bxnr.getText().toString());
        params.put("service","OaMobileBP.saveRepaireInfo");
        Log.d(TAG, "params======" + params.toString());
        // The dialog shown here is updated by dataProcessListener during upload and closed by
        // apiCallback.
        UIHelper.showProgressDialog(this);
        ApiClient.getGeneralJson(this, params, files, apiCallback,dataProcessListener );
    }
    public void initbxzt(){
        // The dialog opens before the network check, so both branches below must close it.
        needUpdate= Networkstate.isNetworkAvailable(this);
        UIHelper.showProgressDialog(this);
        if(needUpdate){
            Map<String,String> params=new HashMap<>();
            params.put("service","OaMobileBP.getRepaireApplyInfo");
            params.put("classid",getIntent().getStringExtra("id"));
            ApiClient.getGeneralJson(this, params, new ApiCallback() {
                @Override
                public void onSuccessToJson(JSONObject json) {
                    log("\t====" + json);
                    try {
                        // If StringUtils.validateResult rejects the response, the dialog is closed
                        // and the method returns before any spinner is touched.
                        if(!StringUtils.validateResult(json,"")){
                            UIHelper.closeProgressDialog();
                            UIHelper.showTip(ZwbaoxiuAddActivity.this, "数据初始化错误");
                            return ;
                        }
                        JSONObject jsonData = StringUtils.deleteNull(json);
                        // Only status "0" fills the spinners and code arrays; any other status
                        // leaves them unset, which later blocks savezwbx.
                        if("0".equals(jsonData.getString("statusCode"))){
                            // Each call binds one list under message to a spinner using the given
                            // label and code keys, and returns the codes that savezwbx indexes by
                            // selected position.
                            deptids=initSpinner(ZwbaoxiuAddActivity.this,jsonData.getJSONObject("message"), "deptlist",dept_sp,"dept_name","dept_id",true);
                            ztIds=initSpinner(ZwbaoxiuAddActivity.this,jsonData.getJSONObject("message"), "topiclist",spinnerbxzt,"select_value","select_code",true);
                            yyIds=initSpinner(ZwbaoxiuAddActivity.this,jsonData.getJSONObject("message"), "resonlist",spinnerbxyy,"select_value","select_code",true);
                            tvMemo.setText("说明："+ StringUtils.getString(jsonData.getJSONObject("message"),"apply_repaire_class_memo"));
                        }
                    } catch (JSONException e) {
                        UIHelper.closeProgressDialog();
                        Log.d(TAG, "====JSONException===" + e.toString());
                        UIHelper.showTip(ZwbaoxiuAddActivity.this, getResources().getString(R.string.data_error));
                    }
                    // Runs after the try as well, so every path through this callback ends with
                    // the dialog closed.
                    UIHelper.closeProgressDialog();
                }
                // The loader reads only the JSON form of the response, so this model callback does
                // nothing.
                @Override
                public void onSuccess(JSONModel jsonModel) {
                }
                @Override
                public void onFail() {
                    UIHelper.closeProgressDialog();
                    UIHelper.showTip(ZwbaoxiuAddActivity.this, getResources().getString(R.string.service_error));
                }
            });
        }else{
            // With no network, no request is made and the user gets the network error tip straight
            // away.
            UIHelper.closeProgressDialog();
            UIHelper.showTip(this, getResources().getString(R.string.neterror));
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // System.gc only requests a collection; the runtime may ignore it.
        System.gc();
    }
    /**
     * Copies the chosen reason code into the bxyy text view, and maps the prompt at position 0 to
     * an empty string.
     */
    class  SpinnerSelectedListener_bxyy implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position,
                                   long id) {
            Log.d(TAG,"==原因===" + bxyyvalue[position]);
            String gwlx;
            if(position==0){
                gwlx="";
            }else{
                gwlx=String.valueOf(bxyyvalue[position]);
            }
            bxyy.setText(gwlx);
        }

        public void onNothingSelected(AdapterView<?> parent) {
        }
    }
    /**
     * Copies the chosen topic code into bxzt in the same way, with position 0 giving an empty
     * string.
     */
    class  SpinnerSelectedListener_bxzt implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position,
                                   long id) {
            Log.d(TAG,"==主题===" + bxztvalue[position]);
            String gwlx;
            if(position==0){
                gwlx="";
            }else{
                gwlx=String.valueOf(bxztvalue[position]);
            }
            bxzt.setText(gwlx);
        }

        public void onNothingSelected(AdapterView<?> parent) {
        }
    }
    /**
     * When a repair type is chosen, this updates the memo line and rebuilds the topic and reason
     * spinners from that type's lists.
     */
    class  SpinnerSelectedListener_bxlx implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position,
                                   long id) {
            Log.d(TAG,"==bxlxvalue===" + bxlxvalue[position]);
            try {
                // A missing memo array or an empty entry hides the memo line instead of showing a
                // bare label.
                if (bxmemo!=null && !StringUtils.isNull(bxmemo[position])) {
                    tvMemo.setVisibility(View.VISIBLE);
                    tvMemo.setText("说明："+bxmemo[position]);
                }else{
                    tvMemo.setVisibility(View.GONE);
                }
                String[] arrbxzt;
                String[] arrbxyy;
                // For example, position 3 sets classid to bxlxvalue[3] and reads ztlsist.get(2); a
                // list of n items becomes arrays of n+1 with the prompt at index 0.
                if(position>0){
                    classid.setText(bxlxvalue[position]);
                    JSONArray arrzt = (JSONArray) ztlsist.get(position-1);
                    arrbxzt = new String [arrzt.length()+1];
                    bxztvalue=new String [arrzt.length()+1];
                    arrbxzt[0]="请选择报修主题";
                    bxztvalue[0]="";
                    for (int i = 0; i < arrzt.length(); i++) {
                        JSONObject jsonObject = arrzt.getJSONObject(i);
                        arrbxzt[i+1] = jsonObject.getString("select_value");
                        bxztvalue[i+1] = jsonObject.getString("select_code");
                    }
                    JSONArray arryy = (JSONArray) yylsist.get(position-1);
                    arrbxyy= new String [arryy.length()+1];
                    bxyyvalue=new String [arryy.length()+1];
                    arrbxyy[0]="请选择报修原因";
                    bxyyvalue[0]="";
                    for (int i = 0; i < arryy.length(); i++) {
                        JSONObject jsonObject = arryy.getJSONObject(i);
                        arrbxyy[ i+1] = jsonObject.getString("select_value");
                        bxyyvalue[ i+1] = jsonObject.getString("select_code");
                    }
                }else{
                    // Choosing the prompt type resets both spinners to their prompt entry alone
                    // and sets classid to "0".
                    arrbxzt = new String [1];
                    bxztvalue=new String [1];
                    arrbxzt[0]="请选择报修主题";
                    bxztvalue[0]="";
                    arrbxyy= new String [1];
                    bxyyvalue=new String [1];
                    arrbxyy[0]="请选择报修原因";
                    bxyyvalue[0]="";
                    classid.setText("0");
                }
                // New adapters replace the old entries, and fresh listeners are attached so bxzt
                // and bxyy read from the rebuilt value arrays.
                ArrayAdapter<String> adapter=new ArrayAdapter<String>(ZwbaoxiuAddActivity.this, android.R.layout.simple_spinner_item, arrbxzt);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinnerbxzt.setAdapter(adapter);
                spinnerbxzt.setOnItemSelectedListener(new SpinnerSelectedListener_bxzt());
                ArrayAdapter<String> adapteryy=new ArrayAdapter<String>(ZwbaoxiuAddActivity.this, android.R.layout.simple_spinner_item, arrbxyy);
                adapteryy.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinnerbxyy.setAdapter(adapteryy);
                spinnerbxyy.setOnItemSelectedListener(new SpinnerSelectedListener_bxyy());
            } catch (JSONException e) {
                Log.d(TAG, "====JSONException===" + e.toString());
                UIHelper.showTip(ZwbaoxiuAddActivity.this, getResources().getString(R.string.data_error));
            }
        }

        public void onNothingSelected(AdapterView<?> parent) {
        }
    }
    public Spinner dept_sp;
    private Spinner spinnerbxlx;
    boolean needUpdate = false;
    /**
     * Filled by initbxzt and read by savezwbx; they stay null until a successful load.
     */
    private String[] ztIds;
    private String[] yyIds;
    private String[] deptids;
    private String [] deptnames;
    /**
     * Upload progress is posted through handler, so the dialog text is changed on that handler's
     * thread rather than on the thread that reports progress.
     */
    private DataProcessListener dataProcessListener = new DataProcessListener() {
        @Override
        public void onProcessChange(final float percent) {
            handler.post(new Runnable() {

                @Override
                public void run() {

                    UIHelper.updateProgressDialog("已完成" + StringUtils.getPercentDesc(percent) + "%");
                }
            });
        }
    };
    private ApiCallback apiCallback = new ApiCallback() {

        @Override
        public void onSuccessToJson(JSONObject json) {
            // The dialog is closed first, so it goes away whatever the result.
            UIHelper.closeProgressDialog();
            try {
                // Status "0" returns RESULT_OK to the caller and closes the form; any other status
                // keeps the form open so the user can resubmit.
                if ("0".equals(json.getString("statusCode"))) {
                    UIHelper.showTip(ZwbaoxiuAddActivity.this, "申请报修成功！");
                    setResult(RESULT_OK);
                    ZwbaoxiuAddActivity.this.finish();
                } else {
                    UIHelper.showTip(ZwbaoxiuAddActivity.this, "申请报修失败！");
                }
            } catch (JSONException e) {
                Log.d(TAG, "====JSONException===" + e.toString());
                UIHelper.closeProgressDialog();
                UIHelper.showTip(ZwbaoxiuAddActivity.this, getResources().getString(R.string.data_error));
            }

        }

        @Override
        public void onSuccess(JSONModel jsonModel) {

        }

        @Override
        public void onFail() {
            // On failure the dialog closes with no tip, and the entered data stays in the form.
            UIHelper.closeProgressDialog();

        }
    };
}
