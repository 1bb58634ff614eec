/*
 * Shows a person picker built from a contact list cached in the local database, filters it by the
 * text in the name field, and returns the tapped person's name and id to the calling screen.
 * onCreate reads the cached JSON once through getTongxunlu, then loadzrr parses that text and
 * rebuilds the adapter. afterTextChanged runs loadzrr again after every edit, and a row tap
 * finishes the screen with the result.
 */
package com.elvifen.eduapp.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elvifen.eduapp.BaseActivity;
import com.elvifen.eduapp.R;
import com.elvifen.eduapp.adapter.KebiaoSelectAdapter;
import com.elvifen.eduapp.db.DatabaseOperation;
import com.elvifen.eduapp.utils.NodeJson;
import com.elvifen.eduapp.utils.UIHelper;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KebiaochaxunSeljsActivity extends BaseActivity implements View.OnClickListener, TextWatcher {
    public static final String TAG = "KebiaochaxunSeljsActivity";
    private ListView ryList;
    private View backBtn;// 返回按钮标识
    private View deleteBtn;
    private EditText nameEt;
    private Button selrysave_btn;
    /**
     * Raw cached JSON text, read once in onCreate. Every later filter pass parses this same string
     * and does not query the database again.
     */
    private String pyjsons;
    private List<Hashtable> listdefry;
    private SharedPreferences sharedPreferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.kebiaocx_selectjs);
        sharedPreferences = this.getSharedPreferences("ELVIFEN_NEWAPP_SP", MODE_PRIVATE);
        // 关闭按钮执行事件
        backBtn = this.findViewById(R.id.selryback_btn);
        backBtn.setOnClickListener(this);// 返回上一个界面按钮
        selrysave_btn = (Button) this.findViewById(R.id.selrysave_btn);
        selrysave_btn.setOnClickListener(this);
        nameEt = (EditText) this.findViewById(R.id.txlname_et);
        nameEt.addTextChangedListener(this);
        // 删除按钮事件
        deleteBtn = this.findViewById(R.id.txldel_btn);
        deleteBtn.setOnClickListener(this);
        ryList = (ListView) this.findViewById(R.id.selectry_list);

        // Any tapped row finishes the screen. The result is read from the row's tvText and
        // tvPadding views, not from the parsed entries.
        ryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((KebiaoSelectAdapter) parent.getAdapter()).ExpandOrCollapse(position);
                Log.d(TAG, "==onItemClick===" + position);
                TextView tvusername = (TextView) view.findViewById(R.id.tvText);
                Log.d(TAG, "tvusername===" + tvusername.getText());
                TextView tvuserid = (TextView) view.findViewById(R.id.tvPadding);
                Log.d(TAG, "tvuserid===" + tvuserid.getText());
                Intent intent = new Intent();
                intent.putExtra("username", tvusername.getText());
                intent.putExtra("userid", tvuserid.getText());
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        listdefry = new ArrayList<Hashtable>();

        // 获取通讯录拼音缓存
        pyjsons = getTongxunlu("txlpy");

        // This must run after pyjsons is assigned, because loadzrr parses only that field.
        loadzrr();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.selryback_btn:
                finish();
                break;
            case R.id.txldel_btn:
                // Clearing the text fires afterTextChanged, which hides this button and reloads
                // the unfiltered list.
                nameEt.setText("");
                break;
        }
    }

    /**
     * Expects {"message":{"userlst":[{"user_id","user_name"},...]}}. An unparsable or incomplete
     * cache only logs, leaving the previous adapter, or none at all. Only entries whose user_name
     * contains the text in the name field are listed; when none match, the adapter is cleared.
     */
    public void loadzrr() {
        // The dialog opened here is closed after the try block, so it closes whether or not
        // parsing succeeds.
        UIHelper.showProgressDialog(this);
        try {
            Log.d(TAG, "===db.pyjsons==" + pyjsons);
            JSONObject tongxunlulist_json = new JSONObject(pyjsons);
            JSONObject message_json = tongxunlulist_json.getJSONObject("message");
            JSONArray jsonArray = message_json.getJSONArray("userlst");
            List<Hashtable> list = new ArrayList<Hashtable>();
            // The match is a case-sensitive substring test. An empty filter keeps every entry,
            // since every string contains the empty string.
            String filter = nameEt.getText().toString();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonry = jsonArray.getJSONObject(i);
                if (!jsonry.getString("user_name").contains(filter)) {
                    continue;
                }
                Hashtable ht = new Hashtable();
                ht.put("userid", jsonry.getString("user_id"));
                ht.put("name", jsonry.getString("user_name"));
                ht.put("photo", "");
                ht.put("phone", "");
                ht.put("isxz", "0");
                list.add(ht);
            }
            Log.d(TAG, "list=====" + list.size());
            if (list.size() > 0) {
                Log.d(TAG, "===list.size=" + list.size());
                NodeJson dj = new NodeJson();
                KebiaoSelectAdapter ta = new KebiaoSelectAdapter(this,
                        dj.getDataForKb(list, this), ryList);
                ta.setCheckBox(false);
                ta.setExpandedCollapsedIcon(R.drawable.group_unfold_arrow,
                        R.drawable.group_fold_arrow);
                ta.setExpandLevel(1);
                ta.notifyDataSetChanged();
                ryList.setAdapter(ta);

            } else {
                // With no match the list is emptied by removing its adapter, not by setting an
                // empty one.
                ryList.setAdapter(null);
            }
        } catch (JSONException e) {
            Log.d(TAG, "====JSONException===" + e.toString());
            UIHelper.closeProgressDialog();
        }

        UIHelper.closeProgressDialog();

    }

    /**
     * Queries table_txl for rows matching the stored UNITID, or "-1" when none is stored, and the
     * given code. When several rows match, the last row's tContent is returned; when none match,
     * an empty string is returned.
     */
    public String getTongxunlu(String txldm) {
        String strtxl = "";
        DatabaseOperation db = new DatabaseOperation();
        ArrayList lstry = new ArrayList();
        String[] strfields = new String[]{"unitId", "tContent"};
        String wheres = " unitId=? and tCode=?";
        String[] wheresvalue = new String[]{sharedPreferences.getString("UNITID", "-1"), txldm};
        // 按通讯录条件查询数据
        db.QueryDatabase(this, "table_txl", strfields, wheres, wheresvalue,
                " unitId ", lstry);
        Log.d(TAG, "======lstry.size=" + lstry.size());

        // Each pass overwrites strtxl, so only the final row of the ordered result counts.
        for (int i = 0; i < lstry.size(); i++) {
            strtxl = ((Hashtable) lstry.get(i)).get("tContent").toString();
        }

        return strtxl;
    }

    @Override
    public void afterTextChanged(Editable s) {
        String text = s.toString();
        Log.d(TAG, "====afterTextChanged====text=" + text);
        // Clearing the field hides the delete button and restores the full list. Any non-empty
        // text rebuilds the list from the cache, filtered by the typed name.
        if (text.length() == 0) {
            deleteBtn.setVisibility(View.GONE);
            loadzrr();
        } else {
            deleteBtn.setVisibility(View.VISIBLE);
            loadzrr();
        }

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }
}
