/*
 * Shows a paged, pull-to-refresh list of official documents ("公文") of one type, fetched from the
 * "0205"/"getList" service. Rows are drawn by an inner adapter and can be slid open to terminate
 * or restore a document. Every fetch goes through downData, which builds comma-joined args from
 * pageIndex, the page size, typeId, the unread filter and the search text. It parses the reply
 * into MessageItem objects and posts them to the handler with a code saying whether to replace,
 * append or only end the load. A role check on start decides whether the slide action is shown,
 * and stopAndStart flips a document between terminated and active, then reloads page one.
 */
package com.elvifen.eduapp.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvifen.eduapp.BaseActivity;
import com.elvifen.eduapp.R;
import com.elvifen.eduapp.models.JSONModel;
import com.elvifen.eduapp.ui.ListViewCompat;
import com.elvifen.eduapp.ui.SlideView;
import com.elvifen.eduapp.utils.ApiCallback;
import com.elvifen.eduapp.utils.ApiClient;
import com.elvifen.eduapp.utils.DateUtils;
import com.elvifen.eduapp.utils.Logger;
import com.elvifen.eduapp.utils.Networkstate;
import com.elvifen.eduapp.utils.StringUtils;
import com.elvifen.eduapp.utils.UIHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公文ListView
 */
@SuppressLint("ClickableViewAccessibility")
public class DocFlowListActivityNewMenu extends BaseActivity implements AdapterView.OnItemClickListener,
        SlideView.OnSlideListener, ListViewCompat.OnRefreshListener, ListViewCompat.OnLoadListener {
    public static final String TAG = "jw";
    private ListViewCompat mListView;
    /**
     * Static, so the page number is shared by every instance of this activity; onCreate,
     * onRefresh, sure and onActivityResult reset it to 1, while onLoad steps it up and endLoading
     * steps it back after a failed load-more.
     */
    public static int pageIndex = 1;
    public static int currentIndex = 1;
    public List<Map<String, String>> dataList = new ArrayList<>();
    /**
     * getCount and getView read this list directly, and only the handler replaces or appends items
     * in it.
     */
    public List<MessageItem> dataList2 = new ArrayList<>();
    private DocFlowListAdapter1 docAdapter;
    private String typeId = "";
    private SlideView mLastSlideViewWithStatusOn;
    /**
     * Parsed from the "bgcolor" extra in onCreate; it colors the main layout and is handed to the
     * adapter.
     */
    int itemColor = 0;
    boolean isCanDeal = false;
    /**
     * Set to "true" only when getRole's reply says "manager"; the row action button checks it
     * before calling stopAndStart.
     */
    public String Role_manager;

    /**
     * Applies fetched pages to the list. msg.what comes from downData or onLoad: 0 replaces the
     * list and notifies the adapter, 100 replaces it and sets the adapter again, 1 appends a page,
     * and 2 only ends the footer load and tells the user everything is loaded.
     */
    private Handler handler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            // For code 2 sent by onLoad this is dataList2 itself, which that case only reads, so
            // setResultSize gets the full loaded count (e.g. 100) rather than one page.
            List<MessageItem> result = (List<MessageItem>) msg.obj;
            switch (msg.what) {
                case 0: // 刷新
                    mListView.onRefreshComplete();
                    dataList2.clear();
                    dataList2.addAll(result);
                    mListView.setResultSize(result.size());
                    docAdapter.setData();
                    break;
                case 100:
                    mListView.onRefreshComplete();
                    dataList2.clear();
                    dataList2.addAll(result);
                    mListView.setResultSize(result.size());
                    // Code 100 comes from onActivityResult, after returning from the detail
                    // screen; the adapter is set again instead of only being notified.
                    mListView.setAdapter(docAdapter);
                    break;
                case 1:
                case 2:
                    if(msg.what == 2){
                        mListView.onLoadComplete();
                        UIHelper.showTip(DocFlowListActivityNewMenu.this, "已全部加载！");
                    }else{
                        mListView.onLoadComplete();
                        dataList2.addAll(result);
                    }
                    mListView.setResultSize(result.size());
                    docAdapter.setData();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Page size sent as the second getList argument; with allCount at 100 and full pages, onLoad
     * stops requesting after ten pages.
     */
    private String numperpage = "10";
    private boolean refresh = false;
    /**
     * Unread filter: "" asks for all documents, "0" is sent while the filter button reads "全部";
     * sure toggles it.
     */
    private String isRead = "";
    private View currentItemView;
    private int Itemposition;
    /**
     * Cap on loaded rows: onLoad requests another page only while the adapter holds fewer than
     * this many items.
     */
    private int allCount = 100;

    /**
     * The top-bar button only opens the search view; the search action itself calls onRefresh.
     */
    @Override
    public void imgbtnRight(View v) {
        showSearchView();
    }

    /**
     * The extras "title", "flag" and "bgcolor" are read without checks, so the launching intent
     * must supply them. typeId and itemColor are set before initView because the adapter is built
     * with both, and initView must run before setDealer and downData(0), which use docAdapter and
     * mListView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.slide_del_list_view);
        initTopView(this);
        initSearchView(this);
        top_title_txt.setText(getIntent().getExtras().getString("title"));
        getRole();

        typeId = getIntent().getExtras().getString("flag");
        top_imgbtnr.setVisibility(View.VISIBLE);
        // setCompoundDrawables draws nothing for a drawable with unset bounds, so the bounds are
        // set to its minimum size first.
        Drawable d = this.getResources().getDrawable(R.mipmap.blue_search_btn);
        d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
        top_imgbtnr.setCompoundDrawables(d, null, null, null);

        LayoutInflater flater = (LayoutInflater) getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        itemColor = Color.parseColor(getIntent().getExtras().getString("bgcolor"));
        LinearLayout layout = (LinearLayout) findViewById(R.id.activity_main_layout);
        layout.setBackgroundColor(itemColor);
        initView();

        docAdapter.setDealer(new Dealer() {
            @Override
            public void stop(String id, String state) {
                stopAndStart(id, state);
            }
        });
        // Starts from page one with code 0, so the handler replaces the list.
        pageIndex = 1;
        downData(0);
    }

    /**
     * Builds the adapter from the current typeId and itemColor and registers this activity for
     * item clicks, pull-to-refresh and load-more.
     */
    public void initView() {
        mListView = findViewById(R.id.list_view);
        docAdapter = new DocFlowListAdapter1(DocFlowListActivityNewMenu.this, typeId, itemColor);
        mListView.setAdapter(docAdapter);
        mListView.setOnItemClickListener(this);
        mListView.setOnRefreshListener(this);
        mListView.setOnLoadListener(this);

    }

    /**
     * Asks the "0102" service for the user's role in module "0205". Only a "manager" reply enables
     * the slide action; any other reply or a JSON error leaves it hidden, and a failed call only
     * shows a tip. Notifying the adapter re-runs getView so visible rows show the button.
     */
    public void getRole() {
        if (Networkstate.isNetworkAvailable(DocFlowListActivityNewMenu.this)) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("servicecode", "0102");
            params.put("args", "0205");
            params.put("method", "getUserModuleRole");
            ApiClient.getGeneralJson(this, false, params, new ApiCallback() {
                @Override
                public void onSuccessToJson(JSONObject jsonobject) {
                    try {
                        Logger.d(jsonobject);
                        if ("manager".equals(jsonobject.getString("msg"))) {
                            Role_manager = "true";
                            docAdapter.setCanDeal(true);
                            docAdapter.notifyDataSetChanged();
                        }
                    } catch (JSONException ex) {

                    }
                }

                @Override
                public void onSuccess(JSONModel jsonModel) {
                }

                @Override
                public void onFail() {
                    UIHelper.showTip(DocFlowListActivityNewMenu.this, getResources().getString(R.string.service_error));
                }
            });
        } else {
            UIHelper.showTip(DocFlowListActivityNewMenu.this, getResources().getString(R.string.neterror));
        }

    }

    /**
     * 终止和开始
     */
    public void stopAndStart(String id, String state) {
        // Toggles a document's action status: state "4" is sent "-1", any other state is sent "4",
        // as "id,newStatus"; e.g. id "57" in state "2" sends "57,4". A "200" reply reloads page
        // one through onRefresh, and the progress dialog is closed on every reply path and on
        // failure.
        if (Networkstate.isNetworkAvailable(DocFlowListActivityNewMenu.this)) {
            UIHelper.showProgressDialog(this);
            Map<String, String> params = new HashMap<String, String>();
            params.put("servicecode", "0205");
            params.put("method", "setDocumentActionStatus");
            params.put("args", id + "," + ("4".equals(state) ? "-1" : "4"));
            ApiClient.getGeneralJson(this, false, params, new ApiCallback() {
                @Override
                public void onSuccessToJson(JSONObject jsonobject) {
                    try {
                        if ("200".equals(jsonobject.getString("statusCode"))) {

                            UIHelper.showTip(DocFlowListActivityNewMenu.this, "操作成功");
                            onRefresh();

                        } else {
                            UIHelper.showTip(DocFlowListActivityNewMenu.this, jsonobject.getString("err"));
                        }

                    } catch (JSONException ex) {
                        Log.d(TAG, "====JSONException===" + ex.toString());
                        UIHelper.showTip(DocFlowListActivityNewMenu.this, DocFlowListActivityNewMenu.this.getResources().getString(R.string.data_error));
                    } finally {
                        UIHelper.closeProgressDialog();
                    }
                }

                @Override
                public void onSuccess(JSONModel jsonModel) {
                }

                @Override
                public void onFail() {
                    UIHelper.closeProgressDialog();
                    UIHelper.showTip(DocFlowListActivityNewMenu.this, DocFlowListActivityNewMenu.this.getResources().getString(R.string.service_error));
                }
            });
        } else {
            UIHelper.showTip(DocFlowListActivityNewMenu.this, getResources().getString(R.string.neterror));
        }
    }

    /**
     * Toggles the unread filter between "" and "0", labels the button with the other option, and
     * reloads page one, since the filter changes which rows exist.
     */
    @Override
    public void sure(View v) {
        if ("".equals(isRead)) {
            isRead = "0";
            ((Button) v).setText("全部");
        } else {
            isRead = "";
            ((Button) v).setText("未读");
        }
        pageIndex = 1;
        downData(0);
    }

    /**
     * @param what 0 刷新 head
     *             1 加载更多  foot  表示数据要增加
     *             2 已全部加载 foot
     */
    public void downData(final int what) {
        // Fetches page pageIndex and posts the parsed items with what unchanged, so the caller's
        // code picks replace, append or reset. Args are comma-joined, so commas in the search text
        // become spaces; e.g. page 2, type "5", filter "0" and search "a,b" give "2,10,5,0,a b,0".
        // On a non-200 reply, a JSON error, a failed call or no network, endLoading stops the
        // spinner and undoes a load-more page step.
        if (Networkstate.isNetworkAvailable(DocFlowListActivityNewMenu.this)) {
            // Showing the dialog is optional, but closeProgressDialog runs in the finally block
            // and in onFail either way.
            if (isShowProgressDialog) {
                UIHelper.showProgressDialog(this);
            }
            Map<String, String> params = new HashMap<String, String>();
            params.put("servicecode", "0205");
            params.put("method", "getList");
            params.put("args", pageIndex + "," + numperpage + "," + typeId + "," + isRead + ","
                    + search_value_edt.getText().toString().replace(",", " ") + "," + 0);
            ApiClient.getGeneralJson(this, false, params, new ApiCallback() {
                @Override
                public void onSuccessToJson(JSONObject jsonobject) {
                    try {
                        if ("200".equals(jsonobject.getString("statusCode"))) {
                            JSONArray jsonarray = jsonobject.getJSONArray("msg");
                            List<MessageItem> mapList = new ArrayList<>();
                            for (int i = 0; i < jsonarray.length(); i++) {
                                JSONObject json = jsonarray.getJSONObject(i);
                                MessageItem it = new MessageItem();
                                // getString throws JSONException when a key is missing, so one
                                // malformed item drops the whole page and shows data_error.
                                it.time = DateUtils.getMDHM(json.getString("publish_time"));
                                it.title = json.getString("title");
                                it.read_status = json.getString("read_status");
                                it.docu_nothandle_num = json.getString("docu_action_num");
                                it.action_status = json.getString("action_status");
                                // state and action_status both take "action_status"; state drives
                                // the badge, the row button label and the value passed to
                                // stopAndStart.
                                it.state = json.getString("action_status");
                                it.id = json.getString("news_id");
                                it.fbr = json.getString("name");
                                it.qfr = json.getString("s3_name");
                                it.zbr = json.getString("m_user_names");
                                it.cbr = json.getString("u_user_names");
                                it.blr = json.getString("b_user_names");
                                mapList.add(it);
                            }
                            // The list is handed to the handler rather than applied here, so
                            // dataList2 changes only inside handleMessage.
                            Message msg = handler.obtainMessage();
                            msg.what = what;
                            msg.obj = mapList;
                            handler.sendMessage(msg);
                        } else {
                            UIHelper.showTip(DocFlowListActivityNewMenu.this, jsonobject.getString("err"));
                            endLoading(what);
                        }

                    } catch (JSONException ex) {
                        endLoading(what);
                        Log.d(TAG, "====JSONException===" + ex.toString());
                        UIHelper.showTip(DocFlowListActivityNewMenu.this, DocFlowListActivityNewMenu.this.getResources().getString(R.string.data_error));
                    } finally {
                        UIHelper.closeProgressDialog();
                    }
                }

                @Override
                public void onSuccess(JSONModel jsonModel) {
                }

                @Override
                public void onFail() {
                    UIHelper.closeProgressDialog();
                    endLoading(what);
                    UIHelper.showTip(DocFlowListActivityNewMenu.this, DocFlowListActivityNewMenu.this.getResources().getString(R.string.service_error));
                }
            });
        } else {
            UIHelper.showTip(DocFlowListActivityNewMenu.this, getResources().getString(R.string.neterror));
            endLoading(what);
        }
    }

    /**
     * Reloads page one; downData reads the search field on every call, so the current text is
     * used.
     */
    @Override
    public void search(View v) {
        onRefresh();
    }

    /**
     * Draws dataList2 of the enclosing activity and keeps no list of its own, so both setData
     * variants only call notifyDataSetChanged. Each row is a SlideView wrapping docflow_list_item,
     * with an ItemView holder in its tag.
     */
    class DocFlowListAdapter1 extends BaseAdapter {
        private String fonts_blue = "<font color='blue'>";
        private String fonte = "</font>";
        private String fonts_red = "<font color='red'>";
        private String fonts_orange = "<font color='#FFA500'>";
        private String fonts_green = "<font color='#009600'>";
        /**
         * Ten-space gap placed between name fields on the info lines.
         */
        private String spit = "          ";

        private Context context;
        private String flag;
        private int itemColor;
        private Dealer dealer;

        public void setDealer(Dealer dealer) {
            this.dealer = dealer;
        }

        public boolean isCanDeal() {
            return isCanDeal;
        }

        public void setCanDeal(boolean isCanDeal) {
            this.isCanDeal = isCanDeal;
        }

        /**
         * The activity also has a field named isCanDeal; inside this adapter the name refers to
         * this one, which controls the row action button.
         */
        private boolean isCanDeal = false;

        public DocFlowListAdapter1(Context context, String flag, int bgcolor) {
            this.flag = flag;
            this.itemColor = bgcolor;
            this.context = context;
            this.layoutInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * 数据显示
         */
        public void setData() {
            notifyDataSetChanged();
        }

        public void setData(List<Map<String, String>> contacts) {
            notifyDataSetChanged();
        }

        public int getCount() {
            return dataList2.size();
        }

        public Object getItem(int position) {
            return dataList2.get(position);
        }

        /**
         * Always 0; rows carry their document id in the title's tag instead.
         */
        public long getItemId(int position) {
            return 0;
        }

        private LayoutInflater layoutInflater;

        public View getView(int position, View convertView, ViewGroup parent) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics outMetrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(outMetrics);
            final int widths = outMetrics.widthPixels;
            // A recycled row arrives as the SlideView built earlier, so its views are looked up
            // once and reused from the ItemView tag.
            SlideView slideView = (SlideView) convertView;
            ItemView itemView;
            if (slideView == null) {
                View itemView1 = layoutInflater.inflate(R.layout.docflow_list_item, null);

                slideView = new SlideView(DocFlowListActivityNewMenu.this);
                slideView.setContentView(itemView1);

                itemView = new ItemView();
                itemView.info = (TextView) slideView.findViewById(R.id.info);
                itemView.info2 = (TextView) slideView.findViewById(R.id.info2);
                itemView.stat = (TextView) slideView.findViewById(R.id.tv_state);
                itemView.ll_layout = (LinearLayout) slideView.findViewById(R.id.ll_layout);
                itemView.ll_gongwen = (LinearLayout) slideView.findViewById(R.id.ll_gongwen);
                itemView.title = (TextView) slideView.findViewById(R.id.title);
                // The title's original colors are saved so a recycled row that was turned red for
                // a read_status "1" item can be restored.
                itemView.titleColors = itemView.title.getTextColors();
                itemView.wcl = (TextView) slideView.findViewById(R.id.wcl);
                itemView.layout = (LinearLayout) slideView.findViewById(R.id.layout);
                itemView.deleteHolder = (TextView) slideView.findViewById(R.id.delete);
                slideView.setOnSlideListener(DocFlowListActivityNewMenu.this);
                slideView.setTag(itemView);
            } else {
                itemView = (ItemView) slideView.getTag();
            }

            // Set on every bind because rows are recycled between items.
            if (isCanDeal) {
                itemView.deleteHolder.setVisibility(View.VISIBLE);
            } else {
                itemView.deleteHolder.setVisibility(View.GONE);
            }
            final MessageItem item = dataList2.get(position);
            LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) itemView.ll_layout.getLayoutParams();
            // content width: screen width minus 150dp
            linearParams.width = widths - dip2px(context, 150);
            Log.e("ABCD", widths + "");
            // E.g. on a 1080px-wide screen at density 3.0, dip2px(150) gives 450, so the content
            // area is 630px wide.
            itemView.ll_layout.setLayoutParams(linearParams);
            // Links the item to the row now showing it; shrink closes a row that was left slid
            // open before being recycled.
            item.slideView = slideView;
            item.slideView.shrink();
            Log.e("CCCCC", item.action_status + "+++++++" + item.slideView);

            // The id and state are kept as tags on the title so onItemClick and the action button
            // read them from the view, not from a position.
            itemView.title.setTag(R.id.tag_first, item.id);
            itemView.title.setTag(R.id.tag_second, item.state);
            String state = item.state;
            StringBuffer info = new StringBuffer("");
            StringBuffer info2 = new StringBuffer("");
            String fbr, qfr, zbr, cbr, blr;
            fbr = item.fbr;
            qfr = item.qfr;
            zbr = item.zbr;
            cbr = item.cbr;
            blr = item.blr;
            // Builds the two info lines as a chain: each name appears only when every earlier one
            // is present, and a gap is added before it only then. E.g. fbr "A", qfr "B", zbr
            // empty, cbr "C" give "发布：A(time)" plus a trailing gap and "签发：B"; C is not shown.
            if (!StringUtils.isNull(fbr)) {
                if (StringUtils.isNull(qfr)) {
                    info.append("发布：" + fbr);
                    info.append("(" + item.time + ")");
                } else {
                    info.append("发布：" + fbr);
                    info.append("(" + item.time + ")");
                    info.append(spit);
                    if (!StringUtils.isNull(qfr)) {
                        if (StringUtils.isNull(zbr)) {
                            info2.append("签发：" + qfr);
                        } else {
                            info2.append("签发：" + qfr);
                            info2.append(spit);
                            if (!StringUtils.isNull(zbr)) {
                                if (StringUtils.isNull(cbr)) {
                                    info2.append("主办：" + zbr);
                                } else {
                                    info2.append("主办：" + zbr);
                                    info2.append(spit);
                                    if (!StringUtils.isNull(cbr)) {
                                        if (StringUtils.isNull(blr)) {
                                            info2.append("承办：" + cbr);
                                        } else {
                                            info2.append("承办：" + cbr);
                                            info2.append(spit);
                                            if (!StringUtils.isNull(blr)) {
                                                if (!"3".equals(state)) {
                                                    info2.append("办理：" + blr);
                                                } else {
                                                    info2.append("办理：" + blr);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                }
            }
            // States "1" to "4" each get their own background, text color and label.
            if (state.equals("1")) {
                itemView.stat.setBackgroundResource(R.drawable.tkbh);
                itemView.stat.setTextColor(Color.parseColor("#ff0000"));
                itemView.stat.setText("分派中");
            } else if (state.equals("2")) {
                itemView.stat.setBackgroundResource(R.drawable.gongwenstate2);
                itemView.stat.setTextColor(getResources().getColor(R.color.gongwening));
                itemView.stat.setText("办理中");
            } else if (state.equals("3")) {
                itemView.stat.setBackgroundResource(R.drawable.gongwenstate1);
                itemView.stat.setTextColor(getResources().getColor(R.color.gongwenok));
                itemView.stat.setText("已完成");
            } else if (state.equals("4")) {
                itemView.stat.setBackgroundResource(R.drawable.gongwenstate);
                itemView.stat.setTextColor(getResources().getColor(R.color.gongwenbreak));
                itemView.stat.setText("已终止");
            }
            if (info != null) {
                itemView.info.setText(info.toString());
            }
            itemView.info2.setText(info2.toString());
            // docu_nothandle_num holds the server's "docu_action_num"; only "1" shows the wcl
            // marker.
            if (item.docu_nothandle_num.equals("1")) {
                itemView.wcl.setVisibility(View.VISIBLE);
            } else {
                itemView.wcl.setVisibility(View.GONE);
            }
            itemView.title.setText(item.title);
            if (item.read_status.equals("1")) {
                itemView.title.setTextColor(Color.parseColor("#ff0000"));
            } else {
                itemView.title.setTextColor(itemView.titleColors);
            }
            // The label matches what stopAndStart will send: any state but "4" offers 终止 in red
            // and sends "4", while "4" offers 恢复 in blue and sends "-1".
            if (!"4".equals(state)) {
                itemView.deleteHolder.setText("终止");
                itemView.deleteHolder.setBackgroundColor(Color.parseColor("#ff0000"));
            } else {
                itemView.deleteHolder.setText("恢复");
                itemView.deleteHolder.setBackgroundColor(Color.parseColor("#0000ff"));
            }
            // The listener reads the tags at click time, so after recycling it acts on the item
            // currently bound to the row.
            final ItemView view1 = itemView;
            itemView.deleteHolder.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The button is visible only when the adapter's isCanDeal is on, which getRole
                    // sets together with Role_manager = "true".
                    if (Role_manager.equals("true")) {
                        stopAndStart(view1.title.getTag(R.id.tag_first).toString(),
                                view1.title.getTag(R.id.tag_second).toString());
                    } else {
                        UIHelper.showTip(DocFlowListActivityNewMenu.this, "您没有权限这样处理!");
                    }
                }
            });

            return slideView;
        }


        /**
         * Rounds to the nearest pixel: 150dp at density 2.75 gives 412.5 + 0.5 = 413.
         */
        public int dip2px(Context context, float dpValue) {
            final float scale = context.getResources().getDisplayMetrics().density;
             return (int) (dpValue * scale + 0.5f);
        }
        /**
         * Inverse of dip2px: 413px at density 2.75 gives about 150.18 + 0.5, truncated to 150.
         */
        public int px2dip(Context context, float pxValue) {
            final float scale = context.getResources().getDisplayMetrics().density;
            return  (int) (pxValue / scale + 0.5f);
        }

        /**
         * Per-row view holder stored in the SlideView's tag.
         */
        class ItemView { // 自定义控件集合
            public TextView state;
            public TextView info;
            public TextView info2;
            public TextView title;
            public TextView stat, stat1;
            public TextView wcl;
            public ColorStateList titleColors;
            private LinearLayout ll_gongwen, ll_layout;
            public TextView deleteHolder;
            public LinearLayout layout;
        }
    }

    /**
     * Pull-down refresh: page one with code 0, so the list is replaced using the current filter
     * and search text.
     */
    public void onRefresh() {
        pageIndex = 1;
        downData(0);
    }

    /**
     * While fewer than allCount rows are loaded, steps pageIndex and fetches with code 1 to
     * append; e.g. after three full pages of 10, page 4 is requested. At the cap it sends code 2
     * with the current list, so the footer stops and no request is made.
     */
    public void onLoad() {
        if(docAdapter.getCount() < allCount){
            pageIndex++;
            downData(1);
        }else{
            Message msg = handler.obtainMessage();
            msg.what=2;
            msg.obj=dataList2;
            handler.sendMessage(msg);
        }
    }

    /**
     * For a failed load-more (code 1) the page number goes back so the next attempt asks for the
     * same page; for codes 0 and 100 it ends the pull-down refresh.
     */
    private void endLoading(int what) {
        if (what == 1) {
            pageIndex--;
            mListView.onLoadComplete();
        } else {
            mListView.onRefreshComplete();
        }
    }

    /**
     * Keeps at most one row slid open: when a different row slides, the previously opened one is
     * closed.
     */
    public void onSlide(View view, int status) {

        if (mLastSlideViewWithStatusOn != null && mLastSlideViewWithStatusOn != view) {
            mLastSlideViewWithStatusOn.shrink();
        }

        // remember the item that is currently slid open
        if (status == SlideView.SLIDE_STATUS_ON) {
            mLastSlideViewWithStatusOn = (SlideView) view;
        }
    }

    /**
     * Opens the detail screen for the tapped row with its id and state (as "flag") taken from the
     * title tags. Request code 0 makes onActivityResult reload the list on return.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            Intent intent = new Intent(DocFlowListActivityNewMenu.this,
                    DocFlowInfoActivity.class);
            intent.putExtra("id", ((TextView) view.findViewById(R.id.title)).getTag(R.id.tag_first).toString());
            intent.putExtra("flag", ((TextView) view.findViewById(R.id.title)).getTag(R.id.tag_second).toString());
            this.currentItemView = view;
            Itemposition = position;
            DocFlowListActivityNewMenu.this.startActivityForResult(intent, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * onItemClick starts the detail screen with request code 0, so returning from it passes this
     * test; page one is then reloaded with code 100, which replaces the list and sets the adapter
     * again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0 || resultCode == 0) {
            pageIndex = 1;
            downData(100);
        }
    }

    /**
     * One list row parsed from the server, all values kept as strings; slideView is the row view
     * it is currently bound to in getView.
     */
    public class MessageItem { // 定义内部类
        public String time;
        public String title;
        public String state;
        public String fbr, qfr, zbr, cbr, blr;
        public SlideView slideView;
        public String read_status;
        public String docu_nothandle_num;
        public String action_status;
        public String id;
    }

    /**
     * Callback installed on the adapter in onCreate; it forwards to stopAndStart.
     */
    public interface Dealer {
        public void stop(String id, String state);
    }
}
