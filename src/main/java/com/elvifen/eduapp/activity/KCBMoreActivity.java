/*
 * Lets the user pick a teacher, a student, or a grade and then a place from a paged list fetched
 * from the server, and returns the choice to the calling screen as an activity result. The "flag"
 * extra read in onCreate sets the service code, method and title. downData sends code, method and
 * args, and its callback fills dataList, which backs the SimpleAdapter. Search, pull-to-refresh
 * and the footer button each rebuild args from the current pageIndex before calling downData, so
 * pageIndex must be set first. Picking a grade switches to place mode and reloads the same list;
 * any other pick finishes with the row's id and display name.
 */
package com.elvifen.eduapp.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.SimpleAdapter;

import com.elvifen.eduapp.BaseActivity;
import com.elvifen.eduapp.R;
import com.elvifen.eduapp.models.JSONModel;
import com.elvifen.eduapp.ui.PullToRefreshListView;
import com.elvifen.eduapp.utils.ApiCallback;
import com.elvifen.eduapp.utils.ApiClient;
import com.elvifen.eduapp.utils.Logger;
import com.elvifen.eduapp.utils.Networkstate;
import com.elvifen.eduapp.utils.StringUtils;
import com.elvifen.eduapp.utils.UIHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KCBMoreActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshListView.OnRefreshListener {
    private View backBtn;// 返回按钮标识
    /**
     * Rows built by initData, one Hashtable per school entry; it is cleared before appending only
     * when refresh is set.
     */
    private List list = new ArrayList();

    private int intcount = 0;
    private SharedPreferences sharedPreferences;

    /**
     * 1-based page number, sent as the second field of args. A successful page 1 replaces
     * dataList, and later pages append to it.
     */
    private int pageIndex = 1;
    /**
     * Page size, sent as the third field of args. A response holding at least this many rows shows
     * the footer button, since more rows may follow.
     */
    private int numperpage = 15;

    /**
     * Set by onRefresh and read and reset only by initData, which then replaces list instead of
     * appending to it.
     */
    private boolean refresh = false;
    public static final String TAG = "jw";
    public static final String tcode = "historymsg";
    public LayoutInflater inflater;
    private PullToRefreshListView list_view;
    private SimpleAdapter adapter;
    /**
     * Backing data of the adapter; each map holds "showName", "name" and "id", filled in the
     * response loop of downData.
     */
    List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
    private String code = "";
    private String method = "";
    /**
     * Mode switch checked throughout: "0" teachers, "1" students, "2" grades, "3" places. onCreate
     * sets "3" never; it is reached only by clicking a grade.
     */
    private String flag = "";
    /**
     * Comma-joined "keyword-or-id,page,size". Commas typed into the search field become spaces, so
     * the string always keeps exactly three fields.
     */
    private String args = "";
    private Button footerMoreBtn;
    private View footerView;
    public boolean myscroll = false;

    /**
     * Id of the last clicked row. In place mode it is the chosen grade id and fills the first
     * field of args for every page.
     */
    private String selectedId = "";
/**
 * Grade id copied when a grade is picked, so a later place result can carry it; it stays empty in
 * teacher and student modes.
 */
private String classid = "";

    /**
     * Starts the first launcher activity of the hard-coded package. If the package is not
     * installed, or it has no launcher activity, the method only logs and returns.
     */
    public void openOffice(View v) {
        String packageName = "com.mobisystems.office";
        PackageManager packageManager = this.getPackageManager();
        PackageInfo pi = null;
        try {
            // NameNotFoundException is swallowed on purpose; it leaves pi null, and the null check
            // below handles that case.
            pi = packageManager.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        if (pi == null) {
            Logger.d("==null");
            return;
        }
        Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
        resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        resolveIntent.setPackage(pi.packageName);

        List<ResolveInfo> apps = packageManager.queryIntentActivities(resolveIntent, 0);

        // Only the first matching launcher activity is used, even when the package exposes
        // several.
        ResolveInfo ri = apps.isEmpty() ? null : apps.iterator().next();
        if (ri != null) {
            String className = ri.activityInfo.name;

            Intent intent2 = new Intent(Intent.ACTION_MAIN);
            intent2.addCategory(Intent.CATEGORY_LAUNCHER);
            ComponentName cn = new ComponentName(packageName, className);

            intent2.setComponent(cn);
            startActivity(intent2);
        } else {
            Logger.d("==null");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Every setup failure is caught and only logged, including a missing extras bundle, so the
        // views set up before the failure stay in place.
        try {
            super.onCreate(savedInstanceState);

            setContentView(R.layout.kcb_more);
            initTopView(this);
            top_title_txt.setText("更多学校");
            top_imgbtnr.setVisibility(View.VISIBLE);
            Drawable right = this.getResources().getDrawable(R.mipmap.blue_search_btn);
            right.setBounds(0, 0, right.getMinimumWidth(), right.getMinimumHeight());
            top_imgbtnr.setCompoundDrawables(right, null, null, null);
            initSearchView(this);

            sharedPreferences = this.getSharedPreferences("ELVIFEN_NEWAPP_SP", MODE_PRIVATE);

            Bundle bundle = this.getIntent().getExtras();
            flag = bundle.getString("flag");

            // Teachers and students share service code 0102 and differ only by method. Any other
            // flag value falls through to grade mode.
            if ("0".equals(flag)) {
                code = "0102";
                method = "searchTea";
                top_title_txt.setText("选择教师");
            } else if ("1".equals(flag)) {
                code = "0102";
                method = "searchStu";
                top_title_txt.setText("选择学生");
            } else{
                code = "010103";
                method = "getAllGrade";
                // The search button is hidden in grade mode because the grade request sends no
                // args at all, so typed text would have no effect.
                top_imgbtnr.setVisibility(View.GONE);
                top_title_txt.setText("选择年级");
            }

            inflater = (LayoutInflater) KCBMoreActivity.this.getSystemService(LAYOUT_INFLATER_SERVICE);
            footerView = inflater.inflate(R.layout.footer_view, null);
            footerMoreBtn = (Button) footerView.findViewById(R.id.footer_more_btn);
            footerMoreBtn.setOnClickListener(this);

            list_view = (PullToRefreshListView) this.findViewById(R.id.list_view);
            list_view.setOnRefreshListener(this);
            // Only the "name" key is ever filled by downData, so the R.id.flag view gets nothing
            // from the row maps.
            adapter = new SimpleAdapter(this, dataList, R.layout.kcb_change_item2, new String[]{"name", "flag"},
                    new int[]{R.id.name, R.id.flag});
            list_view.setAdapter(adapter);
            list_view.setOnItemClickListener(this);
            // The first load is requested before the footer is attached. The footer is added
            // hidden and shown only once a full page arrives.
            list_view.requestRefresh();


            list_view.setSelector(R.drawable.list_selected);
            list_view.addFooterView(footerView);
            list_view.hideFooterView();


            list_view.setOnRefreshListener(this);


        } catch (Exception e) {
            Logger.d(e);
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.xxx_back_btn:
                // When the stored school id read here is empty, the login screen opens before this
                // one finishes.
                String schoolid = sharedPreferences.getString("", "");
                if (StringUtils.isNull(schoolid)) {
                    Intent intent = new Intent();
                    intent.setClass(this, LoginActivity.class);
                    startActivity(intent);
                }
                finish();
                break;
            case R.id.footer_more_btn:
                // The next page is requested on top of what is shown. The button stays disabled
                // until a response of a full page or a failed request turns it back on, so a
                // second tap cannot skip a page.
                pageIndex++;
                footerMoreBtn.setText("正在加载更多...");
                footerMoreBtn.setEnabled(false);

                // Place mode pages by the chosen grade id. Every other mode pages by the typed
                // search text.
                if("3".equals(flag)){
                    args = selectedId + "," + pageIndex + "," + numperpage;
                }else{
                    args = search_value_edt.getText().toString().trim().replace(",", " ") + "," + pageIndex + "," + numperpage;
                }
                downData();
                break;
        }
    }

    @Override
    public void search(View view) {
        // A new search always restarts at page 1, so its successful response replaces dataList
        // instead of appending. In grade and place modes the typed text is ignored.
        pageIndex = 1;
        if ("2".equals(flag)||"3".equals(flag)) {
            args = selectedId + "," + pageIndex + "," + numperpage;
        } else {
            args = search_value_edt.getText().toString().trim().replace(",", " ") + "," + pageIndex + "," + numperpage;
        }
        downData();
    }

    @Override
    public void imgbtnRight(View view) {
        // The right title button only reveals the search bar. The request itself is sent by
        // search.
        showSearchView();
    }

    /**
     * Sends one request built from code, method and args, and applies the response to dataList and
     * the footer. With no network, on a failed request, or on a malformed response it closes the
     * progress dialog and shows a tip. The first two cases also roll back a footer page step.
     */
    public void downData() {
        try {
            if (Networkstate.isNetworkAvailable(this)) {
                UIHelper.showProgressDialog(this);
                Map<String, String> params = new HashMap<String, String>();
                params.put("servicecode", code);
                params.put("method", method);
                // This fallback covers a call made while args is still empty. It builds args from
                // the search field and the current page.
                if (StringUtils.isNull(args)) {
                    args = search_value_edt.getText().toString().trim().replace(",", " ") + "," + pageIndex + "," + numperpage;
                }
                // Grade mode omits "args" from the request entirely; every other mode sends it.
                if(!"2".equals(flag)){
                    params.put("args", args);
                }

                log("flag="+flag);
                Logger.d("args=="+args);
                Log.d(TAG, "params=====" + params.toString());

                ApiClient.getGeneralJson(KCBMoreActivity.this, false, params, new ApiCallback() {
                    @Override
                    public void onSuccess(JSONModel jsonModel) {
                    }

                    @Override
                    public void onSuccessToJson(JSONObject jsonobject) {
                        try {
                            JSONObject data = StringUtils.deleteNull(jsonobject);
                            String statusCode = data.getString("statusCode");
                            if ("200".equals(statusCode)) {
                                // Page 1 replaces what is shown. For example, after a 15-row page
                                // 1, a 15-row page 2 grows dataList to 30 rows.
                                if (pageIndex == 1) {
                                    dataList.clear();
                                }
                                JSONArray jsonArray = data.getJSONArray("msg");

                                // With numperpage 15, a page of 15 rows shows an enabled "load
                                // more" footer and a page of 14 hides it. If exactly 15 rows
                                // remain, the next tap returns 0 rows and ends in the empty branch
                                // below.
                                if (jsonArray.length() >= numperpage) {
                                    footerMoreBtn.setEnabled(true);
                                    footerMoreBtn.setText("点击加载更多");
                                    list_view.showFooterView();
                                } else {
                                    list_view.hideFooterView();
                                }

                                // An empty page shows the search-error tip. Page 1 also clears the
                                // old rows, so results from a previous query do not linger.
                                if (jsonArray.length() == 0) {
                                    UIHelper.showTip(KCBMoreActivity.this, getResources().getString(R.string.searcherror));
                                    if (pageIndex == 1) {
                                        dataList.clear();
                                    }
                                    adapter.notifyDataSetChanged();
                                    list_view.hideFooterView();
                                } else {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        Map<String, String> map = new HashMap<String, String>();
                                        JSONObject root = jsonArray.getJSONObject(i);

                                        // The adapter shows only "name". "showName" is what is
                                        // handed back to the caller, and "id" becomes selectedId when
                                        // a row is clicked. A missing field throws JSONException
                                        // and ends in the data_error tip.
                                        if ("2".equals(flag)) {
                                            map.put("showName", root.get("grade_name").toString());
                                            map.put("name", root.get("grade_name").toString());
                                            map.put("id", root.get("grade_id").toString());
                                        } else if("3".equals(flag)){
                                            map.put("showName", root.get("place_name").toString());
                                            map.put("name", root.get("place_name").toString());
                                            map.put("id", root.get("place_code").toString());
                                        }else if("0".equals(flag)){
                                            map.put("showName", root.get("name").toString());
                                            map.put("name", "姓名：" + root.get("name").toString() + "\n科目：" + root.get("subject_name").toString() + "\n部门：" + root.get("dept_name").toString());
                                            map.put("id", root.get("user_id").toString());
                                        }else{
                                            map.put("showName", root.get("name").toString());
                                            map.put("name", "姓名：" + root.get("name").toString() + "\n班级：" + root.get("class_name").toString() + "\n学号：" + root.get("stu_no").toString());
                                            map.put("id", root.get("user_id").toString());
                                        }
                                        dataList.add(map);
                                    }
                                    adapter.notifyDataSetChanged();
                                }
                            } else {
                                // A status other than "200" shows the server's "err" text and
                                // leaves dataList and the footer as they were.
                                UIHelper.showTip(KCBMoreActivity.this, data.getString("err"));
                            }
                        } catch (JSONException e) {
                            Logger.d(e);
                            UIHelper.showTip(KCBMoreActivity.this, getResources().getString(R.string.data_error));
                        } finally {
                            // Runs after every outcome, including a JSONException, so the refresh
                            // header and the progress dialog never stay open after a response.
                            if (list_view != null) {
                                list_view.onRefreshComplete();
                            }
                            UIHelper.closeProgressDialog();
                        }
                    }

                    @Override
                    public void onFail() {
                        UIHelper.closeProgressDialog();
                        // Rolls back the page step of a failed footer tap, so the next tap asks
                        // for the same page again.
                        restoreMore();
                        if (list_view != null) {
                            list_view.onRefreshComplete();
                        }
                        UIHelper.showTip(KCBMoreActivity.this, getResources().getString(R.string.service_error));
                    }
                });

            } else {
                if (list_view != null) {
                    list_view.onRefreshComplete();
                }
                UIHelper.closeProgressDialog();
                UIHelper.showTip(this, getResources().getString(R.string.neterror));
                // As with onFail, the page number goes back one step and the footer button is
                // enabled again.
                restoreMore();
            }

        } catch (Exception e) {
            // Covers exceptions raised while building the request, before any callback exists. It
            // closes the dialog and shows the data-error tip.
            Logger.d(e);
            UIHelper.closeProgressDialog();
            UIHelper.showTip(this, getResources().getString(R.string.data_error));
        }
    }

    private void restoreMore() {
        // Acts only on pages past 1. For example, a failed tap from page 2 moved pageIndex to 3,
        // and this sets it back to 2 with the button enabled. At page 1 the footer is left
        // untouched.
        if (pageIndex > 1) {
            pageIndex--;
            footerMoreBtn.setEnabled(true);
            footerMoreBtn.setText("点击加载更多");
        }
    }

    /* 下拉刷新 */
    @Override
    public void onRefresh() {

        log("tempid222=" + selectedId);
        log("flag2222=" + flag);
        // Pull-to-refresh restarts at page 1 and builds args the same way search does. It also
        // sets refresh, which only initData reads.
        pageIndex = 1;
        refresh = true;
        if ("2".equals(flag)||"3".equals(flag)) {
            args = selectedId + "," + pageIndex + "," + numperpage;
        } else {
            args = search_value_edt.getText().toString().trim().replace(",", " ") + "," + pageIndex + "," + numperpage;
        }
        downData();
    }



    /**
     * Parses a school list from "msg" into list, not dataList, so the adapter's rows are left
     * unchanged. Each entry becomes a Hashtable with url (home page plus a trailing slash), icon,
     * name from "remark", version from "soft_type" and place.
     */
    public void initData(JSONObject messagelist_json) {
        try {
             // A "msg" that is JSON null, the text "null" or an empty string ends early with the
             // search-error tip. A missing "msg" key throws JSONException and ends in the catch
             // below.
             if (messagelist_json.get("msg").equals(null) || messagelist_json.get("msg").equals("null") || messagelist_json.get("msg").equals("")) {
                UIHelper.closeProgressDialog();
                 UIHelper.showTip(this, getResources().getString(R.string.searcherror));
                return;
            }

            JSONArray jsonArray = messagelist_json.getJSONArray("msg");

            if (jsonArray.length() == 0) {
                UIHelper.closeProgressDialog();
                UIHelper.showTip(this, getResources().getString(R.string.searcherror));
                return;
            }

            list = new ArrayList();
            intcount = 0;
            List<Map<String, String>> listClasses = new ArrayList<Map<String, String>>();

            // Entries are read from the last to the first, so list holds them in reverse of the
            // response order.
            for (int i = jsonArray.length() - 1; i >= 0; i--) {
                Hashtable cv = new Hashtable();
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                cv.put("url", jsonObject.getString("school_home_page") + "/");
                cv.put("icon", jsonObject.getString("mobile_app_icon"));
                cv.put("name", jsonObject.getString("remark"));
                cv.put("version", jsonObject.getString("soft_type"));
                cv.put("place", jsonObject.getString("area_full_name"));

                listClasses.add(cv);
            }

            if (listClasses.size() > 0) {
                // Uses the same full-page test as downData: 15 entries or more show the footer
                // button, and fewer hide it.
                if (numperpage <= listClasses.size()) {
                    footerMoreBtn.setEnabled(true);
                    footerMoreBtn.setText("点击加载更多");
                    list_view.showFooterView();
                } else {
                    list_view.hideFooterView();
                }
                // A pending pull-to-refresh is consumed here: the flag resets and the old entries
                // are dropped before the new ones are added.
                if (refresh) {
                    refresh = false;
                    list.clear();
                }
                if (listClasses.size() > 0) {
                    list.addAll(listClasses);
                }
            }
            list_view.onRefreshComplete();

        } catch (JSONException e) {
            Log.d(TAG, "====JSONException===" + e.toString());
            UIHelper.closeProgressDialog();
            UIHelper.showTip(this, getResources().getString(R.string.data_error));
        } finally {
            // Runs on the early returns too, so the progress dialog is closed on every path
            // through this method.
            UIHelper.closeProgressDialog();
        }

    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {

        // The list view's row positions are taken as one ahead of dataList, so row 1 maps to
        // dataList index 0.
        HashMap<String, Object> ht = (HashMap) dataList.get(position - 1);

        selectedId = ht.get("id").toString();
        log("tempid=" + selectedId);

        // Choosing a grade does not finish the screen. It reloads the same list in place mode,
        // keeping the grade id as selectedId and classid.
        if ("2".equals(flag)) {//flag=3
            // Example: clicking the grade with id 7 switches to place mode with code 0108 and args
            // "7,1,15", and 7 is kept as classid for the later result.
            flag = "3";
            code = "0108";
            method = "getRoomPlace";
            pageIndex = 1;
            args = selectedId + "," + pageIndex + "," + numperpage;
            classid=selectedId;
            top_title_txt.setText("选择场地");
            downData();
        } else {
            // The result reuses the launching Intent, so its original extras go back too. "flag"
            // is overwritten with the current mode. "userid" holds the row id, which in place mode
            // is the place code.
            Intent intent = getIntent();
            intent.putExtra("userid", selectedId);
            intent.putExtra("name", ht.get("showName").toString());
            intent.putExtra("classid", classid);
            intent.putExtra("flag", flag);
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
