/*
 * Lets the user fill in and submit a request against a two-level list fetched from the school API.
 * onCreate wires the views and calls initdjlx, which loads the top-level list into spinnerdjgl.
 * Picking an entry there rebuilds spinner_djlx_c from that entry's child array, and picking a
 * child fills djlx_c, djzs and yjs. The start and end fields are filled only through a date-time
 * dialog opened by onTouch. savedjsq checks the form against those shared views and posts it with
 * RequestMethod saveDjglInfo, finishing the activity when the server answers msgCode 0.
 */
package com.elvifen.eduapp.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.elvifen.eduapp.BaseActivity;
import com.elvifen.eduapp.R;
import com.elvifen.eduapp.models.JSONModel;
import com.elvifen.eduapp.utils.ApiCallback;
import com.elvifen.eduapp.utils.ApiClient;
import com.elvifen.eduapp.utils.DateFormat;
import com.elvifen.eduapp.utils.Networkstate;
import com.elvifen.eduapp.utils.StringUtils;
import com.elvifen.eduapp.utils.UIHelper;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as click listener for the back and ok buttons and as touch listener for the two time
 * fields; the two spinner listeners are inner classes that share the parallel arrays below.
 */
public class DianjiaoglAddActivity extends BaseActivity implements
        View.OnClickListener, View.OnTouchListener {
    public static final String TAG = "DianjiaoglAddActivity";
    /**
     * Set from the network check in initdjlx; it only decides whether the list request is sent.
     */
    boolean needUpdate = false;
    private SharedPreferences sharedPreferences;
    private View backBtn, ok_btn;
    /**
     * djzs and yjs show the chosen child's type_num and borrow_num as text; savedjsq parses both
     * to cap the quantity.
     */
    private TextView djzs, yjs;
    private EditText kssj,jssj,jysl,jysm;
    private Spinner spinnerdjgl,spinner_djlx_c;
    /**
     * Parallel arrays indexed by spinner position: slot 0 is a placeholder with an empty value,
     * and slot i+1 comes from element i of the server array. bxlxvalue holds each entry's child
     * array as JSON text; djmcvalue, djzsvalue and yjsvalue hold child_type_id, type_num and
     * borrow_num.
     */
    private String[] bxlx,bxlxvalue,djmc,djmcvalue,djzsvalue,yjsvalue;
    /**
     * Holds the chosen child_type_id; savedjsq treats empty text as nothing chosen and otherwise
     * sends it as oea_id.
     */
    private TextView djlx_c;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dianjiaoadd);
        backBtn = this.findViewById(R.id.gongwen_back_btn);
        backBtn.setOnClickListener(this);
        ok_btn= this.findViewById(R.id.ok_btn);
        ok_btn.setOnClickListener(this);

        djzs = (TextView) findViewById(R.id.djzs);
        yjs = (TextView) findViewById(R.id.yjs);
        kssj = (EditText) findViewById(R.id.kssj);
        jssj = (EditText) findViewById(R.id.jssj);
        jysl = (EditText) findViewById(R.id.jysl);
        jysm = (EditText) findViewById(R.id.jysm);
        djlx_c = (TextView) findViewById(R.id.djlx_c);
        // Touch listeners rather than click listeners open the picker, so these fields get their
        // text from the dialog.
        kssj.setOnTouchListener(this);
        jssj.setOnTouchListener(this);
        spinnerdjgl = (Spinner) findViewById(R.id.spinner_djlx);
        spinner_djlx_c = (Spinner) findViewById(R.id.spinner_djlx_c);
        // Both spinners start without an adapter; initdjlx fills the first one asynchronously, and
        // the second is filled only after the first reports a selection.
        initdjlx();
    }

    @Override
    public void onClick(View v) {

        // The two checks run independently; a view has one id, so at most one branch acts.
        int id = v.getId();
        if (id == R.id.gongwen_back_btn) {
            this.finish();
        }
        if (id == R.id.ok_btn) {
            savedjsq();
        }

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_DOWN opens a dialog, while every event returns true, so the rest of the
        // gesture is consumed and one tap opens one dialog.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View dialogView = View
                    .inflate(this, R.layout.date_time_dialog, null);
            final DatePicker datePicker = (DatePicker) dialogView
                    .findViewById(R.id.date_picker);
            final TimePicker timePicker = (TimePicker) dialogView
                    .findViewById(R.id.time_picker);
            builder.setView(dialogView);
            // Each dialog starts at the current time, not at the value already in the field.
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(System.currentTimeMillis());
            datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                    cal.get(Calendar.DAY_OF_MONTH), null);
            timePicker.setIs24HourView(true);
            timePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
            timePicker.setCurrentMinute(cal.get(Calendar.MINUTE));
            // The touch is passed to the field while its input type is TYPE_NULL, then the
            // original type is restored and the cursor moved to the end, so the field reacts to
            // the tap without being set up for typing.
            if (v.getId() == R.id.kssj) {
                final int inType = kssj.getInputType();
                kssj.setInputType(InputType.TYPE_NULL);
                kssj.onTouchEvent(event);
                kssj.setInputType(inType);
                kssj.setSelection(kssj.getText().length());
                builder.setTitle("选取开始时间");
                builder.setPositiveButton("确  定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // The date part is zero-padded and the month is shifted from
                                // DatePicker's 0-based value, so month index 2 becomes 03; hour
                                // and minute are appended as plain integers and the seconds are
                                // fixed at 00.
                                StringBuffer sb = new StringBuffer();
                                sb.append(String.format("%d-%02d-%02d",
                                        datePicker.getYear(),
                                        datePicker.getMonth() + 1,
                                        datePicker.getDayOfMonth()));
                                sb.append(" ");
                                sb.append(timePicker.getCurrentHour())
                                        .append(":")
                                        .append(timePicker.getCurrentMinute())
                                        .append(":00");
                                kssj.setText(sb);
                                // No negative button is set, so leaving the dialog any other way
                                // only dismisses it and leaves the field unchanged.
                                dialog.cancel();
                            }
                        });

            } else if (v.getId() == R.id.jssj) {
                final int inType = jssj.getInputType();
                jssj.setInputType(InputType.TYPE_NULL);
                jssj.onTouchEvent(event);
                jssj.setInputType(inType);
                jssj.setSelection(jssj.getText().length());
                builder.setTitle("选取结束时间");
                builder.setPositiveButton("确  定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // Same format as the start-time branch; the result goes to jssj,
                                // which savedjsq compares against kssj.
                                StringBuffer sb = new StringBuffer();
                                sb.append(String.format("%d-%02d-%02d",
                                        datePicker.getYear(),
                                        datePicker.getMonth() + 1,
                                        datePicker.getDayOfMonth()));
                                sb.append(" ");
                                sb.append(timePicker.getCurrentHour())
                                        .append(":")
                                        .append(timePicker.getCurrentMinute())
                                        .append(":00");
                                jssj.setText(sb);
                                dialog.cancel();
                            }
                        });

            }

            // If the touched view is neither field, the dialog still shows, but with no title and
            // no confirm button.
            Dialog dialog = builder.create();
            dialog.show();
        }
        return true;
    }
    /**
     * The progress dialog is shown before branching, so each path (JSON success, failure, or no
     * network) has to close it.
     */
    public void initdjlx() {
        needUpdate = Networkstate.isNetworkAvailable(this);
        UIHelper.showProgressDialog(this);
        if (needUpdate) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("RequestClass", "djglPBP");
            params.put("RequestMethod", "getDjsbAllList");
            // The callback runs later; until it fills bxlx and bxlxvalue those arrays are null,
            // but no spinner listener is attached before then.
            ApiClient.getSchoolGeneralJson(this, params, new ApiCallback() {
                @Override
                public void onSuccessToJson(JSONObject jsonobject) {
                    Log.d(TAG, "jsonobject====" + jsonobject);
                    try {
                        // Any msgCode other than 0 leaves the spinner without an adapter and shows
                        // no tip; only the progress dialog is closed.
                        if ("0".equals(jsonobject.getString("msgCode"))) {
                            JSONObject msgObj = jsonobject
                                    .getJSONObject("msgData");
                            JSONArray bxlxarray = msgObj
                                    .getJSONArray("djsblist");
                            // One extra slot for the placeholder: three entries from the server
                            // give arrays of length four.
                            bxlx = new String[bxlxarray.length() + 1];
                            bxlxvalue = new String[bxlxarray.length() + 1];
                            bxlx[0] = "电教类型==";
                            bxlxvalue[0] = "";
                            for (int i = 0; i < bxlxarray.length(); i++) {
                                JSONObject jsonObject = bxlxarray
                                        .getJSONObject(i);
                                bxlx[i + 1] = jsonObject.getString("type_name");
                                // The child array is kept as JSON text and parsed again only when
                                // this entry is selected.
                                bxlxvalue[i + 1] = jsonObject.getJSONArray(
                                        "djsbchild").toString();
                            }
                            ArrayAdapter<String> adapter = new ArrayAdapter<String>(DianjiaoglAddActivity.this,
                                    android.R.layout.simple_spinner_item, bxlx);
                            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            spinnerdjgl.setAdapter(adapter);
                            // The listener is attached after the adapter, and the spinner's
                            // selection of position 0 also reaches it, which sets the second
                            // spinner to its placeholder-only list.
                            spinnerdjgl .setOnItemSelectedListener(new SpinnerSelectedListener_djlx());
                        }

                    } catch (JSONException e) {
                        Log.d(TAG, "====JSONException===" + e.toString());
                        UIHelper.showTip(DianjiaoglAddActivity.this,getResources().getString(R.string.data_error));
                    }
                    UIHelper.closeProgressDialog();
                }

                // This request relies on the JSON callback; the model callback is left empty.
                @Override
                public void onSuccess(JSONModel jsonModel) {
                }

                @Override
                public void onFail() {
                    UIHelper.closeProgressDialog();
                    UIHelper.showTip(DianjiaoglAddActivity.this,getResources().getString(R.string.service_error));
                }
            });

        } else {
            UIHelper.closeProgressDialog();
            UIHelper.showTip(DianjiaoglAddActivity.this,getResources().getString(R.string.neterror));
        }

    }


    /**
     * Checks run in a fixed order and stop at the first failure with a tip: child chosen, start
     * time, end time, end not before start, quantity present, quantity within what is left. The
     * request is sent only when all of them pass.
     */
    public void savedjsq() {
        String djlxc = djlx_c.getText().toString();
        if("".equals(djlxc)){
            UIHelper.showTip(DianjiaoglAddActivity.this,"请选择电教名称!");
        }else{
            String txtkssj = kssj.getText().toString();
            String txtjssj = jssj.getText().toString();
            if("".equals(txtkssj)){
                UIHelper.showTip(DianjiaoglAddActivity.this, "请选择开始时间!");
            }else if("".equals(txtjssj)){
                UIHelper.showTip(DianjiaoglAddActivity.this, "请选择结束时间!");
            }else{
                Log.d(TAG, "txtkssj========" + txtkssj+"txtjssj====" + txtjssj);
                // Equal values pass; only an end whose DateFormat.getS value is strictly below the
                // start's is rejected.
                if (DateFormat.getS(txtjssj)<DateFormat.getS(txtkssj)) {
                    UIHelper.showTip(DianjiaoglAddActivity.this, "结束时间不能小于开始时间!");
                }else{
                    String txtjysl = jysl.getText().toString();
                    if("".equals(txtjysl)){
                        UIHelper.showTip(DianjiaoglAddActivity.this, "请填写借用数量!");
                    }else if(StringUtils.StrToInt(txtjysl)>StringUtils.StrToInt(djzs.getText().toString())-StringUtils.StrToInt(yjs.getText().toString())){
                        UIHelper.showTip(DianjiaoglAddActivity.this, "借用数量不能设备可借数量!");
                    }else{
                        Map<String, String> params = new HashMap<String, String>();
                        // djlxc is the child_type_id copied into djlx_c by the second spinner's
                        // listener.
                        params.put("oea_id",djlxc);
                        params.put("begin_time",txtkssj);
                        params.put("end_time",txtjssj);
                        params.put("borrow_num",txtjysl);
                        params.put("borrow_remark", jysm.getText().toString());
                        params.put("RequestClass", "djglPBP");
                        params.put("RequestMethod", "saveDjglInfo");
                        // The progress dialog appears only once validation passes and is closed in
                        // both callbacks.
                        UIHelper.showProgressDialog(DianjiaoglAddActivity.this);
                        Log.d(TAG, "params========" + params.toString());
                        ApiClient.getSchoolGeneralJson(this, params, new ApiCallback() {
                            @Override
                            public void onSuccessToJson(JSONObject jsonobject) {
                                Log.d(TAG, "jsonobject====" + jsonobject);
                                try {
                                    // On msgCode 0, finish() leaves the screen; any other code
                                    // keeps the form filled so the user can send it again.
                                    if ("0".equals(jsonobject.getString("msgCode"))) {
                                        UIHelper.showTip(DianjiaoglAddActivity.this, "保存申请成功");
                                        finish();
                                    }else {
                                        UIHelper.showTip(DianjiaoglAddActivity.this, "保存申请失败");
                                    }
                                } catch (JSONException e) {
                                    Log.d(TAG, "====JSONException===" + e.toString());
                                    UIHelper.showTip(DianjiaoglAddActivity.this,getResources().getString(R.string.data_error));
                                }
                                UIHelper.closeProgressDialog();
                            }
                            @Override
                            public void onSuccess(JSONModel jsonModel) {
                            }
                            @Override
                            public void onFail() {
                                UIHelper.closeProgressDialog();
                                UIHelper.showTip(DianjiaoglAddActivity.this,getResources().getString(R.string.service_error));
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the second spinner whenever the first spinner's selection changes, replacing all
     * four child arrays together so they match the length of the new adapter.
     */
    class SpinnerSelectedListener_djlx implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position,  long id) {
            Log.d(TAG, "==电教类型===" +  bxlxvalue[position]);
            String djtemp = bxlxvalue[position];
            // The placeholder at position 0 has an empty value, so it takes the else branch.
            if (!"".equals(djtemp)) {
                try {
                    // Parses the text stored in bxlxvalue back into the child array for this
                    // entry.
                    JSONArray djlxarray = new JSONArray(djtemp);
                    Log.d(TAG, "==电教类型djlxarray===" +  djlxarray.length());
                    djmc = new String[djlxarray.length() + 1];
                    djmcvalue = new String[djlxarray.length() + 1];
                    djzsvalue = new String[djlxarray.length() + 1];
                    yjsvalue = new String[djlxarray.length() + 1];
                    djmc[0] = "电教名称==";
                    djmcvalue[0]="";
                    djzsvalue[0]="";
                    yjsvalue[0]="";
                    for (int i = 0; i < djlxarray.length(); i++) {
                        JSONObject jsonObject = djlxarray.getJSONObject(i);
                        djmc[i + 1] = jsonObject.getString("child_type_name");
                        djmcvalue[i + 1] = jsonObject.getString("child_type_id");
                        // type_num and borrow_num are kept as strings; the listener below compares
                        // them as text.
                        djzsvalue[i + 1] = jsonObject.getString("type_num");
                        yjsvalue[i + 1] = jsonObject.getString("borrow_num");

                    }
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(DianjiaoglAddActivity.this,
                            android.R.layout.simple_spinner_item, djmc);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinner_djlx_c.setAdapter(adapter);
                    spinner_djlx_c .setOnItemSelectedListener(new SpinnerSelectedListener_djmc());
                } catch (JSONException e) {
                    UIHelper.showTip(DianjiaoglAddActivity.this,getResources().getString(R.string.data_error));
                }
            }else{
                // The counts are cleared here; djlx_c takes djmcvalue[0], an empty string, when
                // the new adapter's position 0 is reported as selected.
                djzs.setText("");
                yjs.setText("");
                djmc = new String[1];
                djmcvalue = new String[1];
                djzsvalue = new String[1];
                yjsvalue = new String[1];
                djmc[0] = "电教名称==";
                djmcvalue[0]="";
                djzsvalue[0]="";
                yjsvalue[0]="";

                ArrayAdapter<String> adapter = new ArrayAdapter<String>(DianjiaoglAddActivity.this,
                        android.R.layout.simple_spinner_item, djmc);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner_djlx_c.setAdapter(adapter);
                spinner_djlx_c .setOnItemSelectedListener(new SpinnerSelectedListener_djmc());
            }
        }
        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    /**
     * Copies the chosen child's id and counts into the shared views that savedjsq reads.
     */
    class SpinnerSelectedListener_djmc implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position,  long id) {

            Log.d(TAG, "==电教名称===" +  djzsvalue[position]);
            Log.d(TAG, "==电教名称===" +  yjsvalue[position]);
            djlx_c.setText(djmcvalue[position]);
            djzs.setText(djzsvalue[position]);
            yjs.setText(yjsvalue[position]);
            // Hides the ok button when the two texts are equal, for example type_num 5 and
            // borrow_num 5. The placeholder, with both values empty, hides it too, so nothing can
            // be submitted before a child is picked.
            if (djzsvalue[position].equals(yjsvalue[position])) {
                ok_btn.setVisibility(View.GONE);
            } else {
                ok_btn.setVisibility(View.VISIBLE);
            }
        }
        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }
}
