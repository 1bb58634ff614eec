/*
 * Creates a contact group from a name, a sort number and members chosen in ChoosePersonActivity.
 * The member button passes the current id and name lists to the picker, and the lists that come
 * back in onActivityResult replace choosedStuIds and choosedStuNames and are shown on the button.
 * sure checks name, number and members in that order, then posts them to
 * UserMobileBP.saveUserGroup. When the server answers statusCode "0", it finishes with RESULT_OK.
 */
package com.elvifen.eduapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.elvifen.eduapp.BaseActivity;
import com.elvifen.eduapp.R;
import com.elvifen.eduapp.models.JSONModel;
import com.elvifen.eduapp.utils.ApiCallback;
import com.elvifen.eduapp.utils.ApiClient;
import com.elvifen.eduapp.utils.Logger;
import com.elvifen.eduapp.utils.StringUtils;
import com.elvifen.eduapp.utils.UIHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainMyTXLAddGroupActivity extends BaseActivity {

    public static final String TAG = "jw";
    private EditText edtName, edtNum;
    private Button edtStu;
    boolean needUpdate = false;
    /**
     * Used together with choosedStuNames: both come back from the picker and are sent together,
     * each through list2Str with "|".
     */
    public ArrayList choosedStuIds = new ArrayList();
    public ArrayList choosedStuNames = new ArrayList();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_my_txl_addgroup);
        initTopView(this);
        top_title_txt.setText("新增分组");
        top_sure_btn.setVisibility(View.VISIBLE);
        top_sure_btn.setText("提交");
        edtName = (EditText) findViewById(R.id.edt_name);
        edtNum = (EditText) findViewById(R.id.edt_index);
        edtStu = (Button) findViewById(R.id.edt_stu);

        edtStu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent_clean = new Intent(
                        MainMyTXLAddGroupActivity.this,
                        ChoosePersonActivity.class);
                intent_clean.putStringArrayListExtra("ids", choosedStuIds);
                intent_clean.putStringArrayListExtra("names", choosedStuNames);
                intent_clean.putExtra("title", "选择分组成员");
                intent_clean.putExtra("isSingle", false);
                intent_clean.putExtra("allowself", false);
                intent_clean.putExtra("usertypeid", 100);
                // Request code 0 is the value onActivityResult tests for.
                startActivityForResult(intent_clean, 0);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent returnedIntent) {
        super.onActivityResult(requestCode, resultCode, returnedIntent);
        // Request code 0 is the only one this screen uses, so any returned intent is accepted,
        // including one sent with a cancel.
        if (resultCode == RESULT_CANCELED || requestCode == 0) {
            if (returnedIntent != null) {
                this.choosedStuIds = returnedIntent.getStringArrayListExtra("ids");
                this.choosedStuNames = returnedIntent.getStringArrayListExtra("names");
                // Each name is followed by "、", so ["A", "B"] shows as "A、B、". An empty list
                // clears the button text.
                String names = "";
                for (Object object : choosedStuNames) {
                    names += object.toString() + "、";
                }
                edtStu.setText(names);
            }
        }
    }

    @Override
    public void sure(View view) {
        try {

            String strName = edtName.getText().toString();
            if (StringUtils.isNull(strName)) {
                UIHelper.toast(this, "请输入分组名称!");
                edtName.requestFocus();
                return;
            }
            String strNum = edtNum.getText().toString();
            if (StringUtils.isNull(strNum)) {
                UIHelper.toast(this, "请输入分组序号!");
                edtNum.requestFocus();
                return;
            }
            // Members are checked after name and number, so only the first missing input is
            // reported and focused.
            if (choosedStuIds.size() <= 0) {
                UIHelper.toast(this, "请选择分组成员!");
                return;
            }
            Map<String, String> params = new HashMap<String, String>();
            params.put("service", "UserMobileBP.saveUserGroup");
            params.put("groupname", strName);
            params.put("sort", strNum);
            params.put("memberidlist", StringUtils.list2Str(choosedStuIds, "|"));
            params.put("membernamelist", StringUtils.list2Str(choosedStuNames, "|"));
            // The dialog shown here is closed by the finally block in onSuccessToJson or by
            // onFail.
            UIHelper.showProgressDialog(this);
            ApiClient.getGeneralJson(this, params, new ApiCallback() {
                @Override
                public void onSuccessToJson(JSONObject resultJson) {
                    try {
                        Logger.d(resultJson);
                        Log.e("分组提交", resultJson.toString());
                        if ("0".equals(resultJson.getString("statusCode"))) {
                            UIHelper.toast(MainMyTXLAddGroupActivity.this, "提交成功！");
                            // RESULT_OK tells the caller a group was saved. A non-zero status
                            // keeps the screen open so the input can be resent.
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            UIHelper.toast(MainMyTXLAddGroupActivity.this, "提交失败！");
                        }
                    } catch (JSONException e) {
                        Logger.d(e);
                        UIHelper.toast(MainMyTXLAddGroupActivity.this, getResources().getString(R.string.data_error));
                    } finally {
                        UIHelper.closeProgressDialog();
                    }
                }

                @Override
                public void onSuccess(JSONModel resultModel) {

                }

                @Override
                public void onFail() {
                    UIHelper.closeProgressDialog();
                    UIHelper.toast(MainMyTXLAddGroupActivity.this, getResources().getString(R.string.service_error));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
