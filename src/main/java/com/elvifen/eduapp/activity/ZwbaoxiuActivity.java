/*
 * Shows a paged, pull-to-refresh list of repair requests from the OaMobileBP.getRepaireList
 * service, split into two categories chosen by the ywid field ("1" or "2"). The two tab buttons
 * and a horizontal fling call doResult, which sets ywid and restarts at page one through
 * onRefresh, while the footer button fetches the next page. loadlistzw is the one loader: it sends
 * numperpage, pageIndex and ywid, merges the reply into gwList and hands gwList to the adapter.
 * pageIndex, refresh and the footer button's state are shared between the click handler and the
 * request callbacks. The top-right button opens an add form for the current ywid, and tapping a
 * row opens its detail screen.
 */
package com.elvifen.eduapp.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvifen.eduapp.BaseActivity;
import com.elvifen.eduapp.R;
import com.elvifen.eduapp.adapter.MainTreeAdapter;
import com.elvifen.eduapp.adapter.ZongwubxAdapter;
import com.elvifen.eduapp.models.JSONModel;
import com.elvifen.eduapp.ui.PullToRefreshListView;
import com.elvifen.eduapp.utils.ApiCallback;
import com.elvifen.eduapp.utils.ApiClient;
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

/**
 * Acts as its own click, item-click and refresh listener, so the footer button, row taps and pull
 * gesture all come back into this instance.
 */
public class ZwbaoxiuActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshListView.OnRefreshListener {

    private SharedPreferences sharedPreferences;
    private PullToRefreshListView listView;
    private ZongwubxAdapter zongwuAdapter;
    private ArrayList ztlsist=new ArrayList();
    private Button searchBtn;
    /**
     * Holds the rows of every page loaded so far, one Hashtable of fields per request; the adapter
     * is given this same list each time it is updated.
     */
    private List gwList = new ArrayList();
    /**
     * One-based page number sent as currentPage; onRefresh sets it to 1 and each failure path
     * steps it back by one when it is above 1.
     */
    private int pageIndex=1;
    /**
     * These values are only compared in doResult's switch; any other value leaves ywid as it is
     * but still reloads.
     */
    final int RIGHT=0x0002;
    final int LEFT=0x0001;
    private View footerView;
    private GestureDetector gestureDetector;
    private Button zwbtn;
    private Button djbtn;
    private Button         footerMoreBtn;
    /**
     * Kept as a string because it goes straight into the request; loadlistzw also parses it to
     * judge whether another page may exist.
     */
    private String  numperpage="10";
    /**
     * Set by onRefresh so that the next successful reply replaces gwList instead of adding to it;
     * cleared once that reply is applied.
     */
    private boolean refresh=false;
    boolean needUpdate=false;
    private View ok_btn;
    private String[] bxlx;
    private String[] bxlxvalue;
    private TextView classid;
    public static final String TAG="jw";
    /**
     * Category id sent as classid when loading the list and passed to the add form; doResult sets
     * it to "1" or "2".
     */
    public String ywid="1";
    /**
     * Category list built by initbxzt; it stays null until that call succeeds, and doResult
     * empties it before reloading.
     */
    List<Map<String, String>> dataList;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.zongwubx);
        initTopView(this);
        initSearchView(this);
        // The starting intent must carry "title" and "bgcolor" extras; a null extras bundle, or a
        // color string Color.parseColor cannot read, throws here or below.
        top_title_txt.setText(getIntent().getExtras().getString("title"));
        top_imgbtnl.setVisibility(View.VISIBLE);
        top_imgbtnr.setVisibility(View.VISIBLE);

        Drawable seacrhdrawable = getResources().getDrawable(R.mipmap.blue_search_btn);
        // setCompoundDrawables draws a drawable using its existing bounds, so the bounds are set
        // to its minimum size first; with empty bounds nothing would appear.
        seacrhdrawable.setBounds(0, 0, seacrhdrawable.getMinimumWidth(), seacrhdrawable.getMinimumHeight());
        top_imgbtnl.setCompoundDrawables(seacrhdrawable, null, null, null);
        Drawable adddrawable = getResources().getDrawable(R.mipmap.blue_create_btn);
        adddrawable.setBounds(0, 0, adddrawable.getMinimumWidth(), adddrawable.getMinimumHeight());
        top_imgbtnr.setCompoundDrawables(adddrawable, null, null, null);
        classid = (TextView)findViewById(R.id.classid);

        LinearLayout mainLayout = (LinearLayout) findViewById(R.id.activity_main_layout);
        mainLayout.setBackgroundColor(Color.parseColor(getIntent().getExtras().getString("bgcolor")));
        sharedPreferences = this.getSharedPreferences("ELVIFEN_NEWAPP_SP", Context.MODE_PRIVATE);

        djbtn	=(Button)findViewById(R.id.djbtn);
        zwbtn	=(Button)findViewById(R.id.zwbtn);

        LayoutInflater mInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        footerView = mInflater.inflate(R.layout.footer_view, null);
        footerMoreBtn = (Button) footerView.findViewById(R.id.footer_more_btn);
        footerMoreBtn.setOnClickListener(this);

        gestureDetector = new GestureDetector(this, onGestureListener);
        listView = (PullToRefreshListView) this.findViewById(R.id.list_view);
        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);
        // The footer is added before setAdapter, the order older ListView versions require for
        // footer views.
        listView.addFooterView(footerView);
        zongwuAdapter = new ZongwubxAdapter(this);
        listView.setAdapter(zongwuAdapter);
        // The footer starts hidden; loadlistzw shows it only when a reply fills a whole page.
        listView.hideFooterView();
        listView.setBackgroundColor(Color.parseColor(getIntent().getExtras().getString("bgcolor")));
        // The first load is started through the list's own refresh request rather than by calling
        // loadlistzw directly.
        listView.requestRefresh();
    }

    @Override
    public void needRefresh(){
        // With isShowProgressDialog off, loadlistzw does not open its progress dialog for this
        // reload.
        this.isShowProgressDialog = false;
        listView.requestRefresh();
    }

    @Override
    public void onClick(View view) {
        // Of the views set up in onCreate, only the footer button is given this listener.
        switch (view.getId()){
            case R.id.footer_more_btn:
                // The page number is raised before the request. The footer stays disabled until a
                // reply with a full page enables it again, or a failed request steps the page back.
                pageIndex++;
                footerMoreBtn.setText("正在加载更多...");
                footerMoreBtn.setEnabled(false);
                this.loadlistzw();
        }
    }

    /**
     * The tabs reuse the swipe constants: LEFT is ywid "1" and RIGHT is ywid "2".
     */
    public void djBtn(View v){
    doResult(LEFT);
    }
    public void zwBtn(View v){
        doResult(RIGHT);

    }


    // A horizontal swipe of more than 100px switches between the two tabs
    private GestureDetector.OnGestureListener onGestureListener
            = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            // Distances are end minus start, so a left-to-right fling gives a positive x. Example:
            // a fling from 50 to 200 gives x = 150 and selects LEFT (ywid "1"), one from 200 to 50
            // gives -150 and selects RIGHT, and a move of 80 either way changes nothing.
            float x = e2.getX() - e1.getX();
            float y = e2.getY() - e1.getY();
            Log.d(TAG,"=======x="+x);
            if (x > 100) {
                doResult(LEFT);
            } else if (x < -100) {
                doResult(RIGHT);
            }
            return true;
        }
    };

    @Override
    public boolean dispatchTouchEvent(MotionEvent event){
        // Each touch is passed to the gesture detector before normal dispatch, so a fling is seen
        // even when a child such as the list handles the same event.
        gestureDetector.onTouchEvent(event);
        super.dispatchTouchEvent(event);
        return false;
    }

    /**
     * Gives the chosen tab the filled background and white text and the other the plain background
     * and sky-blue text, stores the category in ywid, then reloads from page one. Choosing the tab
     * that is already selected still reloads.
     */
    public void doResult(int action) {
        switch (action) {
            case LEFT:
                zwbtn.setBackgroundResource(R.drawable.btn_no_bg);
                djbtn.setBackgroundResource(R.drawable.btn_bg1);
                djbtn.setTextColor(0xffffffff);
                zwbtn.setTextColor(this.getResources().getColor(R.color.skyblue));
                ywid="1";
                break;
            case RIGHT:
                djbtn.setBackgroundResource(R.drawable.btn_no_bg);
                zwbtn.setBackgroundResource(R.drawable.btn_bg1);
                djbtn.setTextColor(this.getResources().getColor(R.color.skyblue));
                zwbtn.setTextColor(0xffffffff);
                ywid="2";
                break;
            default:
                break;
        }
        // dataList is only set once initbxzt succeeds, so it may still be null here.
        if(dataList!=null){
            dataList.clear();
        }
        onRefresh();
    }

    @Override
    public void imgbtnLeft(View view) {
        this.showSearchView();
    }


    @Override
    public void imgbtnRight(View view) {
        Intent it = new Intent();
        it.setClass(this, ZwbaoxiuAddActivity.class);
        // The add form gets the current category as "id"; request code 5 is also used for the
        // detail screen, so both come back with the same code.
        it.putExtra("title", getIntent().getExtras().getString("title")).putExtra("id", ywid);
        startActivityForResult(it, 5);
        overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
    }

    @Override
    public void search(View v) {
        this.onRefresh();
    }

    @Override
    public void onRefresh() {
        // Both values are set before the call so the request asks for page 1 and the reply
        // replaces the current rows instead of being appended.
        pageIndex = 1;
        refresh=true;
        loadlistzw();
    }

    /**
     * Fetches the repair categories for the intent's "ywid" extra and turns each entry into a map
     * with name, ywid and an empty img. A progress dialog is shown first and closed on each path,
     * including when there is no network.
     */
    public void initbxzt(){
        needUpdate=Networkstate.isNetworkAvailable(this);
        UIHelper.showProgressDialog(this);
        if(needUpdate){
            Map<String,String> params = new HashMap<String, String>();
            params.put("service", "OaMobileBP.getRepaireClassList");
            params.put("classid",this.getIntent().getExtras().getString("ywid"));
            ApiClient.getGeneralJson(this, params, new ApiCallback() {
                @Override
                public void onSuccessToJson(JSONObject jsonobject) {
                    Log.d(TAG, "jsonobject====" + jsonobject);
                    JSONArray jsonArray = null;
                    try {
                        // Only statusCode "0" is handled; any other code leaves dataList as it was
                        // and just closes the dialog.
                        if ("0".equals(jsonobject.getString("statusCode"))) {
                            dataList = new ArrayList<Map<String, String>>();
                            jsonArray = jsonobject.getJSONObject("message").getJSONArray("repaireclasslst");

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsobj = jsonArray.getJSONObject(i);
                                Map<String, String> maprank = new HashMap<String, String>();
                                maprank.put("img", "");
                                maprank.put("name", jsobj.getString("apply_repaire_class_name"));
                                maprank.put("ywid", jsobj.getString("apply_repaire_class_id"));
                                dataList.add(maprank);
                            }
                            new MainTreeAdapter(ZwbaoxiuActivity.this, dataList);
                            UIHelper.closeProgressDialog();
                        }
                    } catch (JSONException e) {
                        Log.d(TAG, "====JSONException===" + e.toString());
                        UIHelper.showTip(ZwbaoxiuActivity.this, ZwbaoxiuActivity.this.getResources().getString(R.string.data_error));
                    }
                    UIHelper.closeProgressDialog();
                }
                @Override
                public void onSuccess(JSONModel jsonModel) {
                }
                @Override
                public void onFail() {
                    UIHelper.closeProgressDialog();
                    UIHelper.showTip(ZwbaoxiuActivity.this, ZwbaoxiuActivity.this.getResources().getString(R.string.service_error));
                }
            });
        }else{
            UIHelper.closeProgressDialog();
            UIHelper.showTip(this, getResources().getString(R.string.neterror));
        }
    }

    /**
     * Requests one page of repairs for the current ywid; pageIndex and refresh decide whether the
     * rows replace or extend gwList. Each failure path moves pageIndex back by one when it is
     * above 1 and re-enables the footer, so the next tap asks for the same page again.
     */
    public void loadlistzw() {
        if(Networkstate.isNetworkAvailable(this)) {
        if (this.isShowProgressDialog) {
            UIHelper.showProgressDialog(this);
        }
        final Map<String, String> params = new HashMap<String, String>();
        params.put("service", "OaMobileBP.getRepaireList");
        params.put("numPerPage",numperpage);
        params.put("currentPage",String.valueOf(pageIndex));
        params.put("classid",ywid);

        Log.d(TAG, "params======" + params.toString());
        ApiClient.getGeneralJson(this, params, new ApiCallback() {
            @Override
            public void onSuccessToJson(JSONObject jsonobject) {
                Log.d(TAG, "jsonobject====" + jsonobject);
                JSONArray jsonArray = null;
                try {
                    if ("0".equals(jsonobject.getString("statusCode"))) {
                        // A page-1 reply always starts from an empty list, whether or not it came
                        // from onRefresh.
                        if (pageIndex == 1) {
                            gwList.clear();
                        }
                        zongwuAdapter.setDatas(gwList);
                        jsonArray = new JSONArray();
                        List<Map<String, String>> ztlist2 = new ArrayList<Map<String, String>>();
                        // When repairelst reads as an empty string instead of an array, jsonArray
                        // stays the empty array made above and no rows are added.
                        if (!"".equals((jsonobject.getJSONObject("message")).getString("repairelst"))) {
                            jsonArray = jsonobject.getJSONObject("message").getJSONArray("repairelst");
                            // An empty array shows the no-results tip but processing goes on, so
                            // the footer is hidden and the list is still updated.
                            if (jsonArray.length() == 0) {
                                UIHelper.closeProgressDialog();
                                UIHelper.showTip(ZwbaoxiuActivity.this, ZwbaoxiuActivity.this.getResources().getString(R.string.searcherror));
                            }
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsobj = jsonArray.getJSONObject(i);
                                Hashtable htzwbx = new Hashtable();
                                htzwbx.put("repaire_user_name", jsobj.getString("repaire_user_name"));
                                htzwbx.put("apply_repaire_user", jsobj.getString("apply_user_name"));
                                // apply_repaire_time is optional and becomes an empty string when
                                // absent; each other key is required, and a missing one throws
                                // JSONException so none of this page's rows are added.
                                if ((jsobj).has("apply_repaire_time")) {
                                    htzwbx.put("apply_repaire_time", jsobj.getString("apply_repaire_time"));
                                } else {
                                    htzwbx.put("apply_repaire_time", "");
                                }
                                htzwbx.put("apply_repaire_id", jsobj.getString("apply_repaire_id"));
                                htzwbx.put("reply_status", jsobj.getString("reply_status"));
                                htzwbx.put("apply_repaire_title", jsobj.getString("apply_repaire_title"));
                                htzwbx.put("tel", jsobj.getString("tel"));
                                ztlist2.add(htzwbx);
                            }
                        }

                        // A full page means more may follow. Example: with numperpage "10", a
                        // reply of 10 rows shows an enabled footer button, while 7 rows or an
                        // empty reply hide it and end paging.
                        if (StringUtils.StrToInt(numperpage) == jsonArray.length()) {
                            footerMoreBtn.setEnabled(true);
                            footerMoreBtn.setText("点击加载更多");
                            listView.showFooterView();
                        } else {
                            listView.hideFooterView();
                        }
                        // After a refresh gwList is emptied again just before the new rows are
                        // added, so old rows disappear even when the reply brings none.
                        if (refresh) {
                            refresh = false;
                            gwList.clear();
                        }
                        // setDatas is only called again when rows arrived; otherwise the adapter
                        // keeps the gwList handed over above.
                        if (ztlist2.size() > 0) {
                            gwList.addAll(ztlist2);
                            zongwuAdapter.setDatas(gwList);
                        }
                    } else if (pageIndex > 1) {
                        pageIndex--;
                        footerMoreBtn.setEnabled(true);
                        footerMoreBtn.setText("点击加载更多");
                    }
                } catch (JSONException e) {
                    if (pageIndex > 1) {
                        pageIndex--;
                        footerMoreBtn.setEnabled(true);
                        footerMoreBtn.setText("点击加载更多");
                    }
                    Log.d(TAG, "====JSONException===" + e.toString());
                    UIHelper.showTip(ZwbaoxiuActivity.this, ZwbaoxiuActivity.this.getResources().getString(R.string.data_error));
                } finally {
                    // Runs after both a handled reply and a JSON error, so the refresh state and
                    // the progress dialog are ended in both cases.
                    listView.onRefreshComplete();
                    UIHelper.closeProgressDialog();
                }
            }
            @Override
            public void onSuccess(JSONModel jsonModel) {
            }
            @Override
            public void onFail() {
                // A failed call gets the same page rollback and footer reset as a JSON error, plus
                // the service-error tip.
                listView.onRefreshComplete();
                if (pageIndex > 1) {
                    pageIndex--;
                    footerMoreBtn.setEnabled(true);
                    footerMoreBtn.setText("点击加载更多");
                }
                UIHelper.closeProgressDialog();
                UIHelper.showTip(ZwbaoxiuActivity.this, ZwbaoxiuActivity.this.getResources().getString(R.string.service_error));
            }
        });
        }else{
            // No request is sent without a network, and the rollback keeps pageIndex on the last
            // page actually loaded; no dialog was opened on this path, so none is closed.
            UIHelper.showTip(this, getResources().getString(R.string.neterror));
            listView.onRefreshComplete();
            if (pageIndex > 1) {
                pageIndex--;
                footerMoreBtn.setEnabled(true);
                footerMoreBtn.setText("点击加载更多");
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The id is read from the tapped row's gwid TextView rather than from position, and the
        // detail screen receives it as "bxid".
        TextView tvgwlzid=(TextView)view.findViewById(R.id.gwid);
        String gwlzid=tvgwlzid.getText().toString();
        Log.d(TAG,"=====gwlzid=="+gwlzid);
        Intent it = new Intent();
        it.putExtra("bxid",gwlzid);
        it.setClass(this, ZwbaoxiuViewActivity.class);
        startActivityForResult(it, 5);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }
}
