/*
 * Lets the user pick recipients from a paged contact directory and send one message to all of
 * them. Depending on usertype, onCreate builds either eleven pages switched by tab buttons or a
 * single page, and loadTXL fills the current page's list; initTree supplies a checkable department
 * tree for tree pages. A "com.elvifen.eduapp.Sendmsg" broadcast, such as the one the search click
 * sends after checking a tree node, reaches the receiver, which calls showSelected to rebuild the
 * parallel listID/listName lists and the count label. send joins those lists into comma-separated
 * strings and posts them through ApiClient, finishing the screen with RESULT_OK when statusCode is
 * "0".
 */
package com.elvifen.eduapp.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elvifen.eduapp.R;
import com.elvifen.eduapp.adapter.GroupListAdapter;
import com.elvifen.eduapp.adapter.MyPagerAdapter;
import com.elvifen.eduapp.adapter.SendmsgDwAdapter;
import com.elvifen.eduapp.models.JSONModel;
import com.elvifen.eduapp.ui.MyLetterListView;
import com.elvifen.eduapp.ui.SliderScrollView;
import com.elvifen.eduapp.utils.ApiCallback;
import com.elvifen.eduapp.utils.ApiClient;
import com.elvifen.eduapp.utils.Logger;
import com.elvifen.eduapp.utils.Node;
import com.elvifen.eduapp.utils.NodeJson;
import com.elvifen.eduapp.utils.UIHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群发飞信
 *
 */
public class SendMsgsActivity extends MainTXLInnerActivity {
    /**
     * Filled with the Sendmsg action in onResume and used to register broadcastReceiver.
     */
    private IntentFilter intentFilter = new IntentFilter();
    /**
     * Upper bound on recipients: send refuses more than this, while showSelected only warns and
     * still shows the count.
     */
    public static final int MAX_LEN = 100;
    /**
     * Refreshes the selection count whenever a "com.elvifen.eduapp.Sendmsg" broadcast arrives. It
     * is only registered between onResume and onPause, so broadcasts sent while the screen is
     * paused are not handled.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.elvifen.eduapp.Sendmsg".equals(action)) {
                showSelected();
            }

        }

    };
    private TextView showtxt;
    /**
     * Holds the tree adapter's nodes, filled when a search result is picked on a tree page.
     */
    public List<Node> nodes;
    /**
     * Passed to searchTxl when the page changes while the search panel is open.
     */
    public JSONObject txl_jsonobject = null;
    private EditText msgEt;
    /**
     * Recipient ids collected by showSelected. Every code path adds an entry here together with
     * one in listName, so index i of both lists refers to the same person.
     */
    private ArrayList listID;
    private ArrayList listName;
    /**
     * Both strings are reset at the start of each send call and rebuilt from listID/listName.
     */
    private String rids = "";//接收人的用户id
    private String rnames = "";//接收人的中文名称
    GroupListAdapter groupListAdapter = null;
    SendmsgDwAdapter treeAdapter = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate runs, so the inherited onCreate already sees it as true.
        isonCreate = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.send_msgs);
        // Read later by initTree through setCheckBox, so tree rows show checkboxes on this screen.
        isCheck = true;
        initView();

        top_title_txt.setText("群发飞信");

        Drawable drawable = getResources().getDrawable(R.mipmap.blue_search_btn);
        // 这一步必须要做,否则不会显示.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        //设置图标 最好用左右两个图标. 否则会影响位置居中.	
        top_imgbtnr.setCompoundDrawables(drawable, null, null, null);
        top_imgbtnr.setVisibility(View.VISIBLE);
        searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The row's hidden user-id text is the only key used to match a search hit to a
                // list entry or tree node.
                TextView tv = (TextView) view.findViewById(R.id.userid_tv);
                String uid = tv.getText().toString();
                // Picking yourself is rejected with a tip, and the search panel stays open.
                if (!userid.equals(uid)) {
                    // index is the 1-based current page. Pages listed in pyidList hold a flat
                    // GroupListAdapter, so the cast below depends on that. Other pages hold the
                    // SendmsgDwAdapter tree.
                    if (pyidList.contains("" + index)) {
                        GroupListAdapter ad = (GroupListAdapter) listview.getAdapter();
                        ad.setSelectedByUID(uid);
                    } else {
                        nodes = treeAdapter.getNodes();
                        // Only the first leaf user node whose value equals uid is checked. If no
                        // node matches, nothing changes, but the broadcast still fires and
                        // recounts.
                        for (Node n : nodes) {
                            if (n.isLeaf() && n.getIsuser().equals("1")) {
                                if (uid.equals(n.getValue())) {
                                    n.setChecked(true);
                                    break;
                                }
                            }
                        }
                        treeAdapter.notifyDataSetChanged();
                        // Sends the broadcast that makes the receiver call showSelected, so the
                        // count label reflects the newly checked node.
                        treeAdapter.con.sendBroadcast(new Intent("com.elvifen.eduapp.Sendmsg"));
                    }
                    // After a pick, the search panel is closed, the pager is shown again and the
                    // soft keyboard is dismissed.
                    searchLayout.setVisibility(View.GONE);
                    mPager.setVisibility(View.VISIBLE);
                    inputManager.hideSoftInputFromWindow(search_value_edt.getWindowToken(), 0);
                } else {
                    UIHelper.showTip(SendMsgsActivity.this, getString(R.string.not_choose_myself));
                }
            }
        });
        // usertype "1" gets the full eleven-page pager with one tab button per page. Any other
        // usertype gets a single page, hides the tab strip and fixes type to "9" (usertype "2") or
        // "10" (anything else).
        if ("1".equals(usertype)) {
            InitViewPager();
            // The argument is the 0-based page. For example, btn1 opens page 0, which
            // onPageSelected turns into index 1.
            btn1.setOnClickListener(new MyOnClickListener(0));
            btn2.setOnClickListener(new MyOnClickListener(1));
            btn3.setOnClickListener(new MyOnClickListener(2));
            btn4.setOnClickListener(new MyOnClickListener(3));
            btn5.setOnClickListener(new MyOnClickListener(4));
            btn6.setOnClickListener(new MyOnClickListener(5));
            btn7.setOnClickListener(new MyOnClickListener(6));
            btn8.setOnClickListener(new MyOnClickListener(7));
            btn9.setOnClickListener(new MyOnClickListener(8));
            btn10.setOnClickListener(new MyOnClickListener(9));
            btn11.setOnClickListener(new MyOnClickListener(10));
            btnVISIBLE();
        } else if ("2".equals(usertype)) {
            InitViewPager1();
            SliderScrollView sc_view = (SliderScrollView) findViewById(R.id.sc);
            sc_view.setVisibility(View.GONE);
            type = "9";
        } else {
            InitViewPager1();
            SliderScrollView sc_view = (SliderScrollView) findViewById(R.id.sc);
            sc_view.setVisibility(View.GONE);
            type = "10";
        }
        showtxt = (TextView) findViewById(R.id.bdselect);
        msgEt = (EditText) findViewById(R.id.msg_con);

        alphaIndexer = new HashMap<String, Integer>();
        // The letter index and the initial listview both come from the first page (listViews[0]),
        // whichever pager variant was built.
        letterListView = (MyLetterListView) listViews.get(0).findViewById(R.id.MyLetterListView01);
        letterListView.setOnTouchingLetterChangedListener(new LetterListViewListener());
        listview = (ListView) listViews.get(0).findViewById(R.id.list_view);
        // A ColorDrawable with color 0 is fully transparent, so tapped rows show no selection
        // highlight.
        listview.setSelector(new ColorDrawable(0));
        // Loads the first page's directory data. For tree pages this ends in initTree, which
        // attaches the adapter to the listview just assigned.
        loadTXL();
        // This listener is attached only to the first page's list view. onPageSelected later
        // reassigns listview without adding one.
        listview.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The first visible row is only read once scrolling stops, so showLetter runs once
                // per scroll rather than on every frame.
                if (scrollState == SCROLL_STATE_IDLE) {
                    position = listview.getFirstVisiblePosition();
                    showLetter(position);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the unregister call in onPause. Registering here and unregistering there
        // keeps the receiver active only while the screen is visible.
        intentFilter.addAction("com.elvifen.eduapp.Sendmsg");
        registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(broadcastReceiver);
    }


    /**
     * 发送
     */
    public void send(View v) {
        // Cleared first so a repeated send never appends to the ids and names from an earlier
        // attempt.
        rids = "";
        rnames = "";
        // The limit is checked before anything is built. A null or empty listID falls through to
        // the "selected 0 people" tip at the end.
        if (listID != null && listID.size() > MAX_LEN) {
            UIHelper.showTip(this, String.format(getString(R.string.msgs_max_len), MAX_LEN));
        } else if (listID != null && listID.size() != 0) {
            // Each entry gets a trailing comma, and the trailing one is stripped below. For
            // example, ids ["12","34"] give "12,34," and then "12,34".
            for (Object rid : listID) {
                rids += rid + ",";
            }
            for (Object rname : listName) {
                rnames += rname + ",";
            }
            // The check is indexOf(",") > 0, so the last character is only dropped when the first
            // comma is not at position 0. An empty first id leaves the trailing comma in place.
            if (rids.indexOf(",") > 0) {
                rids = rids.substring(0, rids.length() - 1);
            }
            if (rnames.indexOf(",") > 0) {
                rnames = rnames.substring(0, rnames.length() - 1);
            }
            String content = msgEt.getText().toString();
            // Only an exactly empty message is refused. Whitespace-only content is sent.
            if ("".equals(content)) {
                UIHelper.showTip(this, "您还没有输入内容！");
            } else {
                // The progress dialog opened here is closed in every callback path below.
                UIHelper.showProgressDialog(this);
                Logger.d(rids + "------------------------------------" + rnames);
                Map<String, String> params = new HashMap<>();
                params.put("instant_message_content", content);
                params.put("instant_message_type", "8");
                params.put("add_userid", sharedPreferences.getString("", ""));
                params.put("add_user", sharedPreferences.getString("NAME", ""));
                // The single-receiver fields stay empty. The recipients travel as the comma-joined
                // user_names and user_ids instead.
                params.put("receive_user", "");
                params.put("receive_userid", "");
                params.put("user_names", rnames);
                params.put("user_ids", rids);
                params.put("service", "messageMobileBP.saveInstantMessage");

                log("发送聊天内容==" + params);

                ApiClient.getGeneralJson(this, params, new ApiCallback() {
                    @Override
                    public void onSuccess(JSONModel model) {

                    }

                    @Override
                    public void onSuccessToJson(JSONObject data) {
                        UIHelper.closeProgressDialog();
                        try {
                            // A statusCode of "0" counts as success. The screen then returns
                            // RESULT_OK to its caller and closes. Any other code shows a failure
                            // tip and keeps the screen, so the user can retry.
                            if ("0".equals(data.getString("statusCode"))) {
                                UIHelper.showTip(SendMsgsActivity.this, "发送成功！");
                                SendMsgsActivity.this.setResult(RESULT_OK);
                                SendMsgsActivity.this.finish();
                            } else {
                                UIHelper.showTip(SendMsgsActivity.this, "群发飞信失败！");
                            }
                        } catch (JSONException e) {
                            Log.d("jw", "====JSONException===" + e.toString());
                            UIHelper.closeProgressDialog();
                            UIHelper.showTip(SendMsgsActivity.this,
                                    getResources().getString(R.string.data_error));

                        }

                    }

                    @Override
                    public void onFail() {
                        UIHelper.closeProgressDialog();
                        UIHelper.showTip(SendMsgsActivity.this,
                                getResources().getString(R.string.service_error));
                    }
                });
            }
        } else {
            UIHelper.showTip(this, "选择的人数不能是0！");
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (groupListAdapter != null) {
            groupListAdapter.clear();
        }
    }

    /**
     * 显示选择的联系人个数
     */
    public void showSelected() {
        // Both lists are rebuilt from scratch on every call, so the result reflects only what the
        // current page's adapter has selected.
        listID = new ArrayList();
        listName = new ArrayList();
        int intselywcount = 0;
        int intseldwcount = 0;
        if ("1".equals(usertype)) {

            // On flat list pages (index in pyidList), every key whose isSelected value is true is
            // added with its name from getNames. Because map keys are unique, duplicates cannot
            // arise here.
            if (pyidList.contains("" + index)) {
                if (listview.getAdapter() != null) {
                    groupListAdapter = (GroupListAdapter) listview.getAdapter();
                    Map<String, Boolean> selected = groupListAdapter.getIsSelected();
                    Map<String, String> names = groupListAdapter.getNames();
                    Set<String> set = selected.keySet();
                    Iterator<String> iter = set.iterator();
                    while (iter.hasNext()) {
                        String key = iter.next();
                        // Unboxing assumes each key in the map has a non-null Boolean.
                        boolean value = selected.get(key).booleanValue();
                        if (value) {
                            listID.add(key);
                            listName.add(names.get(key));
                        }
                    }
                    intselywcount = listID.size();
                }
            } else {
                // On tree pages, only leaf nodes marked as users ("1") count. Department nodes are
                // skipped even if checked.
                if (listview.getAdapter() != null) {
                    List<Node> nodesdw = ((SendmsgDwAdapter) listview.getAdapter()).getSeletedNodes();
                    for (int i = 0; i < nodesdw.size(); i++) {
                        Node ndw = nodesdw.get(i);
                        if (ndw.isLeaf() && ndw.getIsuser().equals("1")) {
                            boolean alreadySelected = false;
                            // A node whose value is already in listID (compared as strings) is
                            // skipped. This keeps one entry per user even if several tree nodes
                            // carry the same id.
                            if (listID.size() > 0) {
                                for (int m = 0; m < listID.size(); m++) {
                                    if ((ndw.getValue()).equals(String.valueOf(listID.get(m)))) {
                                        alreadySelected = true;
                                        break;
                                    }
                                }
                            }
                            if (!alreadySelected) {
                                if (listID.contains(ndw.getValue())) {
                                    UIHelper.showTip(this, "您已经选择了" + ndw.getText());
                                } else {
                                    listID.add(ndw.getValue());
                                    listName.add(ndw.getText());
                                    intseldwcount++;
                                }
                            }
                        }
                    }
                }

            }
            // On page 2 the selected nodes are walked again. Any value already collected by the
            // loop above is skipped by the same string comparison, so it is not counted twice.
            if (index == 1) {

            } else if (index == 2) {
                if (listview.getAdapter() != null) {
                    List<Node> nodesyw = ((SendmsgDwAdapter) listview.getAdapter()).getSeletedNodes();
                    for (int i = 0; i < nodesyw.size(); i++) {
                        Node nyw = nodesyw.get(i);
                        if (nyw.isLeaf() && nyw.getIsuser().equals("1")) {
                            boolean alreadySelected = false;
                            if (listID.size() > 0) {
                                for (int m = 0; m < listID.size(); m++) {
                                    if ((nyw.getValue()).equals(String.valueOf(listID.get(m)))) {
                                        alreadySelected = true;
                                        break;
                                    }
                                }
                            }
                            if (!alreadySelected) {
                                listID.add(nyw.getValue());
                                listName.add(nyw.getText());
                                intselywcount++;
                            }
                        }
                    }
                }
            }
        } else {
            if (listview.getAdapter() != null) {
                groupListAdapter = (GroupListAdapter) listview.getAdapter();

                Map<String, Boolean> selected = groupListAdapter.getIsSelected();
                Map<String, String> names = groupListAdapter.getNames();
                Set<String> set = selected.keySet();
                Iterator<String> iter = set.iterator();
                while (iter.hasNext()) {
                    String key = iter.next();
                    boolean value = selected.get(key).booleanValue();
                    if (value) {
                        listID.add(key);
                        listName.add(names.get(key));
                    }
                }
                intselywcount = listID.size();
            }
        }
        // Going over the limit only shows a warning here. The hard stop happens in send.
        if ((intselywcount + intseldwcount) > MAX_LEN) {
            UIHelper.showTip(this, String.format(getString(R.string.msgs_max_len), MAX_LEN));
        }
        String msg = "选择了" + (intselywcount + intseldwcount) + "人";
        showtxt.setText(msg);
    }

    /**
     * Single-page pager used for usertypes other than "1": one inner_txl1 page, so index is always
     * 1.
     */
    private void InitViewPager1() {
        listViews = new ArrayList<View>();
        LayoutInflater mInflater = getLayoutInflater();
        listViews.add(mInflater.inflate(R.layout.inner_txl1, null));
        mPager.setAdapter(new MyPagerAdapter(listViews));
        mPager.setCurrentItem(0);
        mPager.setOnPageChangeListener(new MyOnPageChangeListener());
    }

    /**
     * Called with the directory response for tree pages. It converts message.departmentuserlst
     * into nodes via NodeJson and attaches a checkable SendmsgDwAdapter to the current listview,
     * expanded to level 1.
     */
    @Override
    public void initTree(JSONObject data) {
        try {
            JSONArray jsonArray = data.getJSONObject("message")
                    .getJSONArray("departmentuserlst");
            // Records which array this tree was built from for the inherited code.
            listname = "departmentuserlst";
            NodeJson dj = new NodeJson();
            treeAdapter = new SendmsgDwAdapter(SendMsgsActivity.this,
                    dj.getDataJson(jsonArray, SendMsgsActivity.this),
                    listview, false, sharedPreferences.getString("", ""));
            treeAdapter.setCheckBox(isCheck);
            treeAdapter.setExpandedCollapsedIcon(
                    R.drawable.group_unfold_arrow,
                    R.drawable.group_fold_arrow);
            treeAdapter.setExpandLevel(1);
            listview.setAdapter(treeAdapter);
        } catch (JSONException e) {
            // If departmentuserlst or message is missing, no adapter is set, the progress dialog
            // is closed and a data-error tip is shown.
            Log.d("jw", "====JSONException===" + e.toString());
            UIHelper.closeProgressDialog();
            UIHelper.showTip(SendMsgsActivity.this,
                    getResources().getString(R.string.data_error));

        }
    }

    /**
     * Eleven pages for usertype "1". Pages 0, 5 and 6 use inner_txl1, which lines up with indexes
     * 1, 6 and 7 handled in the flat-list branch of onPageSelected. The rest use inner_txl2 for
     * tree pages.
     */
    public void InitViewPager() {
        listViews = new ArrayList<View>();
        LayoutInflater mInflater = getLayoutInflater();
        listViews.add(mInflater.inflate(R.layout.inner_txl1, null));
        listViews.add(mInflater.inflate(R.layout.inner_txl2, null));
        listViews.add(mInflater.inflate(R.layout.inner_txl2, null));
        listViews.add(mInflater.inflate(R.layout.inner_txl2, null));
        listViews.add(mInflater.inflate(R.layout.inner_txl2, null));
        listViews.add(mInflater.inflate(R.layout.inner_txl1, null));
        listViews.add(mInflater.inflate(R.layout.inner_txl1, null));
        listViews.add(mInflater.inflate(R.layout.inner_txl2, null));
        listViews.add(mInflater.inflate(R.layout.inner_txl2, null));
        listViews.add(mInflater.inflate(R.layout.inner_txl2, null));
        listViews.add(mInflater.inflate(R.layout.inner_txl2, null));
        mPager.setAdapter(new MyPagerAdapter(listViews));
        mPager.setCurrentItem(0);
        mPager.setOnPageChangeListener(new MyOnPageChangeListener());
    }

    /**
     * Keeps index, method, type and listview in step with the visible page, then reloads its data.
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageSelected(int position) {
            // position is 0-based and index is 1-based. For example, the third page (position 2)
            // gives index 3.
            index = position + 1;
            if ("1".equals(usertype)) {
                if (pyidList.contains("" + index)) {
                    // Flat list pages load with "getUserOrderPin". The type value per page (1
                    // gives "2", 6 gives "13", 7 gives "14") is chosen before loadTXL runs below.
                    method = "getUserOrderPin";
                    listview = null;
                    if (index == 1) {
                        checkBtn(btn1);
                        type = "2";
                    } else if (index == 6) {
                        checkBtn(btn6);
                        type = "13";
                    } else if (index == 7) {
                        checkBtn(btn7);
                        type = "14";
                    }
                    // listViews is 0-based, hence index - 1. listview must point at the new page
                    // before loadTXL so the loaded adapter lands on the visible list.
                    listview = (ListView) listViews.get(index - 1).findViewById(R.id.list_view);
                } else {
                    // Tree pages load with "getDepartmentAndUser". Each index from 2 to 11 (except
                    // 6 and 7) selects its own tab button and type.
                    method = "getDepartmentAndUser";
                    listview = null;
                    if (index == 2) {
                        checkBtn(btn2);
                        type = "1";
                    } else if (index == 3) {
                        checkBtn(btn3);
                        type = "5";
                    } else if (index == 4) {
                        checkBtn(btn4);
                        type = "4";
                    } else if (index == 5) {
                        checkBtn(btn5);
                        type = "12";
                    } else if (index == 8) {
                        checkBtn(btn8);
                        type = "15";
                    } else if (index == 9) {
                        checkBtn(btn9);
                        type = "16";
                    } else if (index == 10) {
                        checkBtn(btn10);
                        type = "17";
                    } else if (index == 11) {
                        checkBtn(btn11);
                        type = "18";
                    }
                    listview = (ListView) listViews.get(index - 1).findViewById(R.id.list_view);
                    // Tapping a tree row only expands or collapses it. Checking is left to the
                    // adapter's own checkbox.
                    listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View v,
                                                int p, long id) {

                            ((SendmsgDwAdapter) parent.getAdapter()).ExpandOrCollapse(p);
                        }
                    });
                }
            }
            // The previous page's flat adapter is cleared before the new page loads.
            if (groupListAdapter != null) {
                groupListAdapter.clear();
            }
            loadTXL();
            // If the search panel is open, the search is rerun so results match the newly selected
            // page.
            if (searchLayout.getVisibility() == View.VISIBLE) {
                searchTxl(search_value_edt.getText().toString(), txl_jsonobject);
            }
            // Only the label is reset to zero here. listID and listName are rebuilt the next time
            // showSelected runs.
            showtxt.setText("选择了0人");
        }
    }

    public class MyOnClickListener implements View.OnClickListener {
        /**
         * This field shadows the activity's 1-based index and holds a 0-based page number instead.
         */
        private int index = 0;

        public MyOnClickListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            // Switching the page fires onPageSelected, which does the actual reload. Tapping the
            // button of the page already shown does not change the page.
            mPager.setCurrentItem(index);
        }
    }
}
