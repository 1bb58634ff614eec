/*
 * Shows the details of one homework item loaded from the server and lets the user submit a note
 * with at most one photo as the finished work. onCreate reads the "id" extra and calls getInfo.
 * getInfo fills the detail views and stores doId from the returned "homeWork" object. sure checks
 * doId and the note, asks for confirmation when no photo is attached, then calls submit, which
 * uploads doId, the note and any photo files. After a successful submit, workSubmitted is set and
 * finish returns RESULT_OK together with the caller's "index" extra.
 */
package com.elvifen.eduapp.activity;

import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvifen.eduapp.BaseActivity;
import com.elvifen.eduapp.R;
import com.elvifen.eduapp.models.JSONModel;
import com.elvifen.eduapp.utils.ApiCallback;
import com.elvifen.eduapp.utils.ApiClient;
import com.elvifen.eduapp.utils.DataProcessListener;
import com.elvifen.eduapp.utils.FileModel;
import com.elvifen.eduapp.utils.Logger;
import com.elvifen.eduapp.utils.Networkstate;
import com.elvifen.eduapp.utils.StringUtils;
import com.elvifen.eduapp.utils.UIHelper;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeWorkInfoActivity extends BaseActivity {

    @ViewInject(R.id.time)
    private TextView txtTime;
    @ViewInject(R.id.mark)
    private EditText edtMark;

    /**
     * Homework id taken from the launching intent; it becomes the first part of the args string in
     * getInfo.
     */
    String id = "";
    /**
     * Shared scratch field that setTextViewValue overwrites on every call, so it only ever holds
     * the last column read.
     */
    String value = "";
    /**
     * Stays empty until getInfo succeeds; sure refuses to submit while it is empty.
     */
    String doId = "";
    /**
     * If either flag is true, finish reports RESULT_OK to the caller.
     */
    boolean dataChanged = false;
    /**
     * Set only after the server accepts a submission.
     */
    boolean workSubmitted = false;

    @ViewInject(R.id.layout1)
    private LinearLayout layout1;
    @ViewInject(R.id.layout2)
    private LinearLayout layout2;
    @ViewInject(R.id.layout3)
    private LinearLayout layout3;
    @ViewInject(R.id.layout4)
    private LinearLayout layout4;
    @ViewInject(R.id.layout_py)
    private LinearLayout layout_py;
    @ViewInject(R.id.layout)
    private LinearLayout layout_do;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.home_work_info);
        super.onCreate(savedInstanceState);
        initTopView(this);
        initImageDeal();
        // If the extra is absent this is null, and string concatenation in getInfo then sends
        // "null,0" or "null,<userid>" as args.
        id = this.getIntent().getStringExtra("id");

        top_title_txt.setText("作业详情");
        getInfo();
    }

    @Override
    public void addImage(View v) {
        // Limits the photo area to one child; submit later turns each child's tag into an upload
        // file.
        if (photoWarpView.getChildCount() > 0) {
            UIHelper.toast(this, "目前只支持添加一张图片!");
        }else{
            super.addImage(v);
        }
    }

    @Override
    public void finish() {
        if (dataChanged||workSubmitted) {
            // The index extra defaults to 0 and is put back on the same intent that started this
            // activity, so the caller can tell which row the result belongs to.
            this.setResult(RESULT_OK, this.getIntent().putExtra("index", getIntent().getIntExtra("index", 0)));
        }
        super.finish();
    }

    /**
     * Copies one column of object into a TextView only when StringUtils.isNull rejects the value,
     * so missing or empty fields keep the layout's text. Any exception, such as a missing key, is
     * logged and swallowed so that one bad field does not stop the remaining calls.
     */
    public void setTextViewValue(int viewid, String colum) {
        TextView textView;

        try {
            if (object != null) {
                value = object.getString(colum);

                if (!StringUtils.isNull(value)) {
                    textView = (TextView) findViewById(viewid);
                    textView.setText(value);
                }
            }
        } catch (Exception e) {
            Logger.d(e);
        }
    }

    /**
     * Set first to the response's "msg" object and then replaced by its "homeWork" child, which is
     * what setTextViewValue reads.
     */
    JSONObject object;

    public void getInfo() {
        if (Networkstate.isNetworkAvailable(this)) {
            UIHelper.showProgressDialog(this);
            Map<String, String> params = new HashMap<>();
            params.put("serviceCode", "0350");
            params.put("method", "detailWork");

            // Non-parents send "<id>,0", while parents send the id plus the "userid" extra; for
            // example, id "12" from a non-parent gives "12,0".
            if (!isParent) {
                params.put("args", id + ",0");
            } else {
                params.put("args", id + "," + getIntent().getStringExtra("userid"));
            }

            log("" + params);

            ApiClient.getGeneralJson(this, false, params, new ApiCallback() {
                @Override
                public void onSuccessToJson(JSONObject jsonobject) {
                    JSONObject realObject;
                    try {
                        Logger.d(jsonobject);
                        realObject = StringUtils.deleteNull(jsonobject);
                        // The status code is compared as the string "200", so a numeric code with
                        // any other string form counts as failure.
                        if ("200".equals(realObject.getString("statusCode"))) {
                            object = realObject.getJSONObject("msg");
                            // This return still passes through the finally block, so the progress
                            // dialog is closed.
                            if (StringUtils.isNull(object)) {
                                UIHelper.showTip(HomeWorkInfoActivity.this, getResources().getString(R.string.searcherror));
                                return;
                            }
                            // A missing "homeWork" key throws JSONException, which the catch below
                            // turns into the data_error tip.
                            object = object.getJSONObject("homeWork");
                            doId = StringUtils.getString(object, "doId");
                            setTextViewValue(R.id.name, "title");
                            setTextViewValue(R.id.nj, "gradeName");
                            setTextViewValue(R.id.bj, "classNameList");
                            setTextViewValue(R.id.xk, "subjectName");
                            setTextViewValue(R.id.zysm, "remark");
                            setTextViewValue(R.id.fbz, "publishName");
                            setTextViewValue(R.id.fbsj, "publishTime");

                            Button button = (Button) findViewById(R.id.btn_file);
                            button.setText(StringUtils.getString(object, "annexNameList"));
                            // The tag keeps the attachment list and the text keeps the attachment
                            // names; the click handler reads both back from the button.
                            button.setTag(StringUtils.getString(object, "annexList"));
                            button.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                            button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    doweFIle(HomeWorkInfoActivity.this, ((Button) v).getTag().toString(), ((Button) v).getText().toString(), "加载");
                                }
                            });
                        } else {
                            UIHelper.showTip(HomeWorkInfoActivity.this, realObject.getString("msgText"));
                        }
                    } catch (JSONException e) {
                        Log.d("jw", "====JSONException===" + e.toString());
                        UIHelper.showTip(HomeWorkInfoActivity.this, getResources().getString(R.string.data_error));
                    } finally {
                        // Runs on every path through onSuccessToJson, including the early return
                        // and the JSON error path.
                        UIHelper.closeProgressDialog();
                    }
                }

                @Override
                public void onSuccess(JSONModel jsonModel) {

                }

                @Override
                public void onFail() {
                    UIHelper.closeProgressDialog();
                    UIHelper.showTip(HomeWorkInfoActivity.this, getResources().getString(R.string.service_error));
                }
            });
        } else {
            UIHelper.showTip(this, getResources().getString(R.string.neterror));
        }
    }

    @Override
    public void sure(View view) {
        try {
            // Checks run in this order: a loaded doId, then a non-empty note, then the photo
            // count, which decides whether a confirmation dialog is shown first.
            if (StringUtils.isNull(doId)) {
                UIHelper.toast(this, "参数错误！");
            } else {
                final String note = edtMark.getText().toString();

                if (StringUtils.isNull(note)) {
                    UIHelper.toast(this, "请填写作业说明!");
                    edtMark.requestFocus();
                } else {
                    // The count is captured before the dialog opens, so submit uploads the number
                    // of photos present when sure was tapped.
                    final int count = photoWarpView.getChildCount();
                    if (count <= 0) {
                        UIHelper.Alert(this, "你还没有添加作业照片，确认要提交吗？提交作业后系统将视为你已经完成作业，且不可更改。请确认继续。", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                submit(note, count);
                            }
                        });
                    } else {
                        submit(note, count);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void submit(String note, int count) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("servicecode", "0350");
            params.put("method", "doWork");

            StringBuffer sb = new StringBuffer();
            sb.append(doId);
            sb.append(",");
            // args is comma-separated, so ASCII commas in the note become full-width commas; for
            // example, doId "7" and note "a,b" give "7,a，b".
            sb.append(note.replace(",", "，"));

            params.put("args", sb.toString());
            log(sb.toString());

            // each photo view carries its file path as tag
            List<FileModel> files = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                View v = photoWarpView.getChildAt(i);
                // Each photo view carries its file path in its tag. A tag that is not a String, or
                // is null, throws here; the outer catch handles it before the progress dialog is
                // shown or any request is sent.
                String path = (String) v.getTag();
                files.add(new FileModel("fileData", new File(path)));
            }

            UIHelper.showProgressDialog(this);
            ApiClient.getGeneralJson(this, false, params, files, new ApiCallback() {
                @Override
                public void onSuccessToJson(JSONObject jsonobject) {
                    try {
                        Logger.d(jsonobject);
                        if ("200".equals(jsonobject.getString("statusCode"))) {
                            UIHelper.toast(HomeWorkInfoActivity.this, "作业提交成功！");
                            workSubmitted = true;
                            // workSubmitted is set before finish so that finish returns RESULT_OK.
                            finish();
                        } else {
                            // A non-200 status keeps the activity open so the user can try again.
                            UIHelper.toast(HomeWorkInfoActivity.this, "作业提交失败！");
                        }
                    } catch (JSONException e) {
                        Logger.d(e);
                        UIHelper.toast(HomeWorkInfoActivity.this, getResources().getString(R.string.data_error));
                    } finally {
                        // Closes the dialog after success, after a rejected submission and after a
                        // parse error alike.
                        UIHelper.closeProgressDialog();
                    }
                }

                @Override
                public void onSuccess(JSONModel jsonModel) {

                }

                @Override
                public void onFail() {
                    UIHelper.closeProgressDialog();
                    UIHelper.toast(HomeWorkInfoActivity.this, getResources().getString(R.string.service_error));
                }
            }, dataProcessListener);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives upload progress as a float and posts the dialog update through handler rather than
     * calling it directly from the callback; StringUtils.getPercentDesc formats the number before
     * "%" is appended.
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

}
