/*
 * Form for publishing a homework assignment. On create it loads grade and subject lists into two
 * spinners. Each grade selection then fetches that grade's classes and rebuilds a group of
 * checkboxes. Checked classes are tracked in two parallel lists of ids and names. tiajiao
 * validates the form and packs the fields into one comma-separated args string. It uploads that
 * string with the attached image, and addImage limits the form to one image. On success it returns
 * RESULT_OK to the caller and closes. Every request goes through ApiClient.getGeneralJson with
 * servicecode "0350" and a method name.
 */
package com.elvifen.eduapp.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;

import com.elvifen.eduapp.BaseActivity;
import com.elvifen.eduapp.R;
import com.elvifen.eduapp.models.JSONModel;
import com.elvifen.eduapp.ui.BrLinearLayout2;
import com.elvifen.eduapp.utils.ApiCallback;
import com.elvifen.eduapp.utils.ApiClient;
import com.elvifen.eduapp.utils.DataProcessListener;
import com.elvifen.eduapp.utils.FileModel;
import com.elvifen.eduapp.utils.Logger;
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

public class HomeWorkAddActivity extends BaseActivity {
    public static final String TAG = "jw";
    private Spinner spSubject, spGrade;
    private String[] subjectIds, gradeIds;
    private BrLinearLayout2 layout;
    private EditText edtRemark, edtName;
    public LayoutInflater mInflater;
    CheckBox chbAll;
    //网络标志
    boolean needUpdate = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pan mode moves the window so the focused field stays visible over the keyboard, instead
        // of resizing the form.
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.home_work_add);
        initTopView(this);
        initImageDeal();
        if (mInflater == null)
            mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        top_title_txt.setText("发布作业");
        edtRemark = (EditText) findViewById(R.id.edt_remark);
        edtName = (EditText) findViewById(R.id.edt_name);
        layout = (BrLinearLayout2) findViewById(R.id.layout_chb);
        spSubject = getSpinnerByid(R.id.sp_subject);
        spGrade = getSpinnerByid(R.id.sp_garde);
        // The selected position indexes gradeIds, the array initSpinner returned for this spinner.
        // The null/empty guard covers selections made before the base-config reply has filled it.
        spGrade.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (gradeIds != null && gradeIds.length != 0)
                    getClasses(gradeIds[position]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        init();
    }

    @Override
    public void addImage(View v) {
        // A second image is refused with a toast; the first is added by the inherited addImage.
        if (photoWarpView.getChildCount() > 0)
            UIHelper.toast(this, "目前只支持添加一张图片!");
        else
            super.addImage(v);
    }

    public void init() {
        needUpdate = Networkstate.isNetworkAvailable(this);
        if (needUpdate) {
            UIHelper.showProgressDialog(this);
            Map<String, String> params = new HashMap<String, String>();
            params.put("servicecode", "0350");
            params.put("method", "getBaseConfig");
            ApiClient.getGeneralJson(this, false, params, new ApiCallback() {

                @Override
                public void onSuccess(JSONModel jsonModel) {

                }

                @Override
                public void onSuccessToJson(JSONObject jsonobject) {
                    try {
                        // Only status "200" fills the spinners. Any other code is ignored silently
                        // and leaves gradeIds and subjectIds null, which tiajiao then reports as a
                        // missing grade or subject.
                        if ("200".equals(jsonobject.getString("statusCode"))) {
                            JSONObject jsonObject = jsonobject.getJSONObject("msg");
                            // The returned id arrays are indexed by spinner position both here and
                            // in tiajiao.
                            gradeIds = HomeWorkAddActivity.this.initSpinner(HomeWorkAddActivity.this, jsonObject, "gradeMng", spGrade, "grade_name", "grade_id", true);
                            subjectIds = HomeWorkAddActivity.this.initSpinner(HomeWorkAddActivity.this, jsonObject, "subjectMng", spSubject, "subject_name", "subject_id", true);
                        }
                    } catch (JSONException e) {
                        Log.d(TAG, "====JSONException===" + e.toString());
                        UIHelper.toast(HomeWorkAddActivity.this, HomeWorkAddActivity.this
                                .getResources().getString(R.string.data_error));
                    } catch (Exception e) {
                        e.printStackTrace();
                        UIHelper.toast(HomeWorkAddActivity.this, HomeWorkAddActivity.this
                                .getResources().getString(R.string.data_error));
                    } finally {
                        UIHelper.closeProgressDialog();
                    }
                }

                @Override
                public void onFail() {
                    UIHelper.closeProgressDialog();
                    UIHelper.toast(HomeWorkAddActivity.this, HomeWorkAddActivity.this
                            .getResources().getString(R.string.service_error));
                }
            });
        } else {
            // Closing here is harmless when no dialog was shown, and keeps the no-network path the
            // same as the fail path.
            UIHelper.closeProgressDialog();
            UIHelper.toast(this, getResources().getString(R.string.neterror));
        }
    }

    public void getClasses(String gardeId) {
        needUpdate = Networkstate.isNetworkAvailable(this);
        if (needUpdate) {
            UIHelper.showProgressDialog(this);
            Map<String, String> params = new HashMap<String, String>();
            params.put("servicecode", "0350");
            params.put("method", "getMngClassMap");
            // The only argument is the grade id chosen in the spinner.
            params.put("args", gardeId);

            ApiClient.getGeneralJson(this, false, params, new ApiCallback() {

                @Override
                public void onSuccess(JSONModel jsonModel) {

                }

                /*班级列表*/
                @Override
                public void onSuccessToJson(JSONObject jsonobject) {
                    Log.d(TAG, "" + jsonobject);
                    try {
                        if ("200".equals(jsonobject.getString("statusCode"))) {
                            // Old checkboxes and both selection lists are reset, so classes picked
                            // under an earlier grade are not submitted. This happens only on
                            // status "200".
                            layout.removeAllViews();
                            choosedClassIds.clear();
                            choosedClassNames.clear();
                            JSONArray classMap = jsonobject.getJSONArray("msg");
                            for (int i = 0; i < classMap.length(); i++) {
                                JSONObject classObject = classMap.getJSONObject(i);
                                CheckBox checkBox = (CheckBox) mInflater.inflate(R.layout.msg_add_checkbox, null);
                                checkBox.setText(classObject.getString("class_name"));
                                // The tag carries class_id and the visible text carries
                                // class_name. The change listener reads these back to update the
                                // two lists.
                                checkBox.setTag(classObject.getString("class_id"));
                                checkBox.setTextSize(15.0f);
                                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                    @Override
                                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                        CheckBox cb = (CheckBox) buttonView;
                                        if (choosedClassIds != null) {
                                            if (choosedClassIds.contains(cb.getTag())) {
                                                choosedClassIds.remove(cb.getTag());
                                                choosedClassNames.remove(cb.getText().toString());
                                            } else {
                                                choosedClassIds.add(cb.getTag());
                                                choosedClassNames.add(cb.getText().toString());
                                            }
                                        }
                                    }
                                });
                                layout.addView(checkBox);
                            }
                        }

                    } catch (JSONException e) {
                        Log.d(TAG, "====JSONException===" + e.toString());
                        UIHelper.toast(HomeWorkAddActivity.this, HomeWorkAddActivity.this
                                .getResources().getString(R.string.data_error));
                    } catch (Exception e) {
                        e.printStackTrace();
                        UIHelper.toast(HomeWorkAddActivity.this, HomeWorkAddActivity.this
                                .getResources().getString(R.string.data_error));
                    } finally {
                        UIHelper.closeProgressDialog();
                    }
                }

                @Override
                public void onFail() {
                    UIHelper.closeProgressDialog();
                    UIHelper.toast(HomeWorkAddActivity.this, HomeWorkAddActivity.this
                            .getResources().getString(R.string.service_error));
                }
            });
        } else {
            UIHelper.closeProgressDialog();
            UIHelper.toast(this, getResources().getString(R.string.neterror));
        }
    }

    /**
     * Parallel raw lists, kept in step by the checkbox listener. Each is joined with "|" into one
     * field of the submit args.
     */
    public ArrayList choosedClassIds = new ArrayList(), choosedClassNames = new ArrayList();

    /**
     * 提交
     *
     * @param view
     */
    public void tiajiao(View view) {
        // Checks run in a fixed order: name, grade, classes, subject. Only the first failure is
        // reported, and nothing is sent.
        try {
            String name = edtName.getText().toString();
            if (StringUtils.isNull(name)) {
                UIHelper.toast(this, "请输入作业名称!");
                edtName.requestFocus();
            } else if (gradeIds == null) {
                UIHelper.toast(this, "请选择年级!");
                spGrade.requestFocus();
            } else if (choosedClassIds == null || choosedClassIds.size() == 0) {
                UIHelper.toast(this, "请选择班级!");
            } else if (subjectIds == null) {
                UIHelper.toast(this, "请选择学科!");
                spSubject.requestFocus();
            } else {
                Map<String, String> params = new HashMap<String, String>();
                params.put("servicecode", "0350");
                params.put("method", "add");
                StringBuffer sb = new StringBuffer();
                // Commas in the name and remark become full-width commas so they cannot split
                // args. The string keeps seven comma-separated fields: name, grade id, grade name,
                // subject id, remark, class ids and class names. For example, the name "A,B" is
                // sent as "A，B".
                sb.append(name.replace(",", "，"));
                sb.append(",");
                sb.append(gradeIds[spGrade.getSelectedItemPosition()]);
                sb.append(",");
                sb.append(spGrade.getSelectedItem().toString());
                sb.append(",");
                sb.append(subjectIds[spSubject.getSelectedItemPosition()]);
                sb.append(",");
                sb.append(edtRemark.getText().toString().replace(",", "，"));
                sb.append(",");
                // The class ids and the class names each form one field, joined by list2Str with
                // "|".
                sb.append(StringUtils.list2Str(choosedClassIds, "|"));
                sb.append(",");
                sb.append(StringUtils.list2Str(choosedClassNames, "|"));

                params.put("args", sb.toString());
                log(sb.toString());

                List<FileModel> files = new ArrayList<FileModel>();
                // Each child view's tag holds a local file path, sent as a "fileData" part. The
                // addImage override keeps this to at most one file.
                int count = photoWarpView.getChildCount();
                for (int i = 0; i < count; i++) {
                    View vv = photoWarpView.getChildAt(i);
                    String path = (String) vv.getTag();
                    files.add(new FileModel("fileData", new File(path)));
                }
                UIHelper.showProgressDialog(this);
                // dataProcessListener receives upload progress for this request.
                ApiClient.getGeneralJson(this, false, params, files, new ApiCallback() {
                    public void onSuccess(JSONModel jsonModel) {

                    }

                    @Override
                    public void onSuccessToJson(JSONObject jsonobject) {
                        try {
                            Logger.d(jsonobject);
                            if ("200".equals(jsonobject.getString("statusCode"))) {
                                UIHelper.toast(HomeWorkAddActivity.this, "作业发布成功！");

                                // The caller's "index" extra is written back onto the same intent,
                                // defaulting to 0, and the intent is returned with RESULT_OK.
                                setResult(RESULT_OK, getIntent().putExtra("index", getIntent().getIntExtra("index", 0)));
                                finish();
                            } else {
                                UIHelper.toast(HomeWorkAddActivity.this, "作业发布失败！");
                            }
                        } catch (JSONException e) {
                            Logger.d(e);
                            UIHelper.toast(HomeWorkAddActivity.this, HomeWorkAddActivity.this
                                    .getResources().getString(R.string.data_error));
                        } finally {
                            // The dialog closes after both the success and the failure status, and
                            // after a JSON parse error.
                            UIHelper.closeProgressDialog();
                        }
                    }

                    @Override
                    public void onFail() {
                        UIHelper.closeProgressDialog();
                        UIHelper.toast(HomeWorkAddActivity.this, HomeWorkAddActivity.this
                                .getResources().getString(R.string.service_error));
                    }
                }, dataProcessListener);
            }
        } catch (Exception e) {
            // Any failure while building the request is only printed; no message reaches the user.
            e.printStackTrace();
        }
    }

    /**
     * Each progress value is posted through handler rather than applied inside the callback. It
     * shows in the dialog as "已完成" plus StringUtils.getPercentDesc of the value plus "%".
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
