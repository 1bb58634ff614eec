/*
 * Backs one pull-to-refresh list of repair requests: it asks the OaMobileBP.getRepaireList service
 * for pages of ten records for the class id held in its map, turns each JSON record into a
 * Hashtable row and draws each row with a coloured status badge. A pull refresh resets to page 1
 * and the footer button moves on one page; both go through lodDatas, whose callback replaces or
 * appends rows, sets up the footer and ends the refresh animation. setBannerListView must run
 * before notifyLoad, a refresh or a click, because the callbacks use the list view and footer
 * button it stores. The search keyword arrives by a CHANGE_VALUE broadcast into the static
 * newValue, which every instance shares and reads at its next request.
 */
package com.elvifen.eduapp.adapter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.elvifen.eduapp.R;
import com.elvifen.eduapp.activity.BXMainActivity;
import com.elvifen.eduapp.activity.ZwbaoxiuViewActivity;
import com.elvifen.eduapp.models.JSONModel;
import com.elvifen.eduapp.ui.PullToRefreshBannerListView;
import com.elvifen.eduapp.utils.AndroidUtil;
import com.elvifen.eduapp.utils.ApiCallback;
import com.elvifen.eduapp.utils.ApiClient;
import com.elvifen.eduapp.utils.DateUtils;
import com.elvifen.eduapp.utils.Logger;
import com.elvifen.eduapp.utils.StringUtils;
import com.elvifen.eduapp.utils.UIHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own refresh, item-click and footer-click listener, so one instance is both the data
 * source and the controller of the list view handed to setBannerListView.
 */
public class BXItemAdapter extends BaseAdapter implements PullToRefreshBannerListView.OnRefreshListener,
        AdapterView.OnItemClickListener, View.OnClickListener {

    private LayoutInflater mLayoutInflater;
    private Context mContext;
    /**
     * getView and onItemClick cast each entry to Hashtable and read fixed keys from it, so
     * anything added from outside needs the same shape as the rows built in onSuccessToJson.
     */
    public List mSchoolNewsList = new ArrayList();
    private PullToRefreshBannerListView mBannerListView;
    private Button footerMoreBtn;
    /**
     * This 1-based page number is sent as currentpage. It goes up before a load-more request and
     * is stepped back when that request fails, returns a non-zero statusCode or throws, so after
     * such a failure it again names the last page that loaded.
     */
    private int mPageIndex = 1;
    private boolean mRefresh = true;
    private int mcurrentscrollstate = 1;
    private static final String TAG = "jw";
    private Map<String, String> map;
    /**
     * Sent as the keywords parameter of each request. A broadcast only changes the value, so a new
     * keyword takes effect on the next refresh or load-more, and since the field is static it
     * applies to the lists of every instance.
     */
    public static String newValue = "";
    private IntentFilter intentFilterjl = new IntentFilter();

    /**
     * Stores the broadcast's value extra in newValue and does nothing else; no reload starts from
     * here.
     */
    private BroadcastReceiver broadcastReceiverjl = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // 更新搜索关键字
            String action = intent.getAction();
            if (action.equals("CHANGE_VALUE")) {
                newValue = intent.getStringExtra("value");
            }
        }
    };


    /**
     * mContext must be an Activity, since it is cast to one for unregisterOnDestroy, and
     * onItemClick later also needs a BXMainActivity; the map's ywid entry becomes the classid
     * request parameter.
     */
    public BXItemAdapter(Context mContext, Map<String, String> map) {
        this.map = map;
        this.mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mContext = mContext;

        intentFilterjl.addAction("CHANGE_VALUE");
        // 注册广播接收器
        this.mContext.registerReceiver(broadcastReceiverjl, intentFilterjl);
        // The receiver is unregistered when that activity is destroyed.
        AndroidUtil.unregisterOnDestroy((Activity) mContext, broadcastReceiverjl);

    }

    public PullToRefreshBannerListView getBannerListView() {
        return mBannerListView;
    }

    /**
     * Registers this adapter as the list's refresh and item-click listener and looks up the
     * load-more button from the list view, which BXMainAdapter does after adding the footer
     * layout; footerMoreBtn stays null until this runs.
     */
    public void setBannerListView(PullToRefreshBannerListView mNewsListView) {
        this.mBannerListView = mNewsListView;
        this.mBannerListView.setOnRefreshListener(this);
        this.mBannerListView.setOnItemClickListener(this);
        footerMoreBtn = (Button) mNewsListView.findViewById(R.id.footer_more_btn);
        footerMoreBtn.setOnClickListener(this);
    }

    /**
     * Starts the first load by asking the list view to refresh. It does nothing while a request is
     * in flight, and nothing once first has been cleared, which only a non-stale response in
     * onSuccessToJson does; after a failed first load, a later call tries again.
     */
    public void notifyLoad() {
        if (!isLoading) {
            if (first) {
                mBannerListView.requestRefresh();
            }
        }
    }

    /**
     * Set when a request starts and cleared by that request's callback; a callback that is no
     * longer the latest returns before touching it.
     */
    private boolean isLoading = false;
    private boolean first = true;
    /**
     * Raised once per request. Each callback compares the seq it captured with this value and
     * returns at once if a newer request has started. For example, load-more takes seq 3 and a
     * refresh then takes seq 4, so the late reply for seq 3 changes neither the rows nor the page
     * index.
     */
    private int mRequestSeq = 0;

    /**
     * Sends one page request built from the class id, the keyword, the page size and the page
     * index; results arrive only through the callback, which replaces the rows when mPageIndex is
     * 1 and appends otherwise.
     */
    private void lodDatas() {
        try {
            Map<String, String> params = new HashMap<String, String>();
            params.put("service", "OaMobileBP.getRepaireList");
            params.put("classid", map.get("ywid"));
            params.put("keywords", newValue);
            // This page size of 10 has to match the 10 compared after parsing, which decides
            // whether another page may exist.
            params.put("numperpage", String.valueOf(10));
            params.put("currentpage", String.valueOf(mPageIndex));
            // Set before the call goes out, so a notifyLoad made meanwhile does not start a second
            // request.
            isLoading = true;
            final int seq = ++mRequestSeq;
            ApiClient.getGeneralJson(mContext, params, new ApiCallback() {
                @Override
                public void onSuccess(JSONModel mJsonModel) {
                }

                // On a transport failure a load-more steps the page index back and re-enables the
                // button so the same page can be asked for again; a failed page-1 refresh keeps
                // the rows already shown.
                @Override
                public void onFail() {
                    if (seq != mRequestSeq)
                        return;
                    isLoading = false;
                    if (mPageIndex > 1) {
                        mPageIndex--;
                        footerMoreBtn.setEnabled(true);
                        footerMoreBtn.setText("点击加载更多");
                    }
                    // Ends the pull animation whether the failed request was a refresh or a
                    // load-more.
                    mBannerListView.onRefreshComplete();
                }

                @Override
                public void onSuccessToJson(JSONObject mJson) {
                    if (seq != mRequestSeq)
                        return;
                    try {
                        Log.d(TAG, "******加载新闻数据*******" + "成功");
                        isLoading = false;
                        // first is cleared on any non-stale response, even one whose statusCode
                        // reports an error, so notifyLoad will not start another load after it.
                        first = false;

                        if (mRefresh) {
                            mRefresh = false;
                        }
                        // statusCode is read as a string and any value other than "0" counts as an
                        // error; a missing key throws into the catch below.
                        String statuscode = mJson.getString("statusCode");
                        if (!"0".equals(statuscode)) {
                            if (mPageIndex > 1) {
                                mPageIndex--;
                                footerMoreBtn.setEnabled(true);
                                footerMoreBtn.setText("点击加载更多");
                            }
                            // The finally block still ends the refresh animation after this
                            // return; the rows already shown stay and no tip appears.
                            return;
                        }
                        JSONArray jarr = new JSONArray();
                        // Catches repairelst sent as a plain empty string rather than an array.
                        // Only on page 1 does this clear the rows and redraw; on a later page the
                        // rows stay and the footer just hides.
                        if ("".equals(mJson.getJSONObject("message").getString("repairelst"))) {
                            if (mPageIndex == 1) {
                                mSchoolNewsList.clear();
                                notifyDataSetChanged();
                            }
                            mBannerListView.hideFooterView();
                            return;
                        }
                        // getJSONArray throws when repairelst is neither an array nor the empty
                        // string handled above, which ends in the data_error tip.
                        jarr = mJson.getJSONObject("message").getJSONArray("repairelst");
                        // An empty array clears the list on page 1; an empty later page keeps the
                        // rows shown. Either way there is nothing more to load.
                        if (jarr.length() == 0) {
                            if (mPageIndex == 1) {
                                mSchoolNewsList.clear();
                            }
                            Logger.d("查无此数据");
                            mBannerListView.hideFooterView();
                            notifyDataSetChanged();
                            return;
                        }
                        // A refresh replaces the rows, while later pages append to those already
                        // shown.
                        if (mPageIndex == 1) {
                            mSchoolNewsList.clear();
                        }
                        List tempList = new ArrayList();
                        for (int i = 0; i < jarr.length(); i++) {
                            JSONObject subObject = jarr.getJSONObject(i);
                            Hashtable htzwbx = new Hashtable();
                            // Keys are renamed on the way in: apply_user_name is stored as
                            // apply_repaire_user, the key getView reads.
                            htzwbx.put("repaire_user_name", subObject.getString("repaire_user_name"));
                            htzwbx.put("apply_repaire_user", subObject.getString("apply_user_name"));
                            // apply_repaire_time is optional and stored as "" so getView never
                            // meets null. Every other field is required: a missing one throws,
                            // shows the data_error tip, and drops this page's records.
                            if ((subObject.has("apply_repaire_time"))) {
                                htzwbx.put("apply_repaire_time", subObject.getString("apply_repaire_time"));
                            } else {
                                htzwbx.put("apply_repaire_time", "");
                            }
                            htzwbx.put("apply_repaire_id", subObject.getString("apply_repaire_id"));
                            htzwbx.put("reply_status", subObject.getString("reply_status"));
                            htzwbx.put("apply_repaire_title", subObject.getString("apply_repaire_title"));
                            htzwbx.put("tel", subObject.getString("tel"));
                            tempList.add(htzwbx);
                        }
                        // A full page means more may follow, so the footer is shown again; a short
                        // page is taken as the last one, so 7 records on page 3 hide the footer.
                        if (10 <= jarr.length()) {
                            footerMoreBtn.setEnabled(true);
                            footerMoreBtn.setText("点击加载更多");
                            mBannerListView.showFooterView();
                        } else {
                            mBannerListView.hideFooterView();
                        }
                        if (mRefresh)
                            mRefresh = false;
                        if (tempList.size() > 0) {
                            mSchoolNewsList.addAll(tempList);
                        }
                        notifyDataSetChanged();
                    } catch (Exception e) {
                        if (mPageIndex > 1) {
                            mPageIndex--;
                            footerMoreBtn.setEnabled(true);
                            footerMoreBtn.setText("点击加载更多");
                        }
                        UIHelper.showTip(mContext, mContext.getResources().getString(R.string.data_error));
                        Log.d(TAG, e.toString());
                    } finally {
                        // Runs on each non-stale response, the early returns above included, so
                        // the pull indicator is dismissed on every path through this callback.
                        mBannerListView.onRefreshComplete();
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    public int getCount() {
        return mSchoolNewsList.size();
    }

    @Override
    public Object getItem(int pos) {
        return mSchoolNewsList.get(pos);
    }

    public long getItemId(int position) {
        return 0;
    }

    /**
     * Recycled rows reuse the holder kept in their tag, and new rows inflate zongwubx_item and
     * cache its views. Fields are read with get(...).toString(), so each row needs every key read
     * here; the rows built in onSuccessToJson always set all of them.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        ListViewItem listViewItem;
        if (convertView != null) {
            listViewItem = (ListViewItem) convertView.getTag();
        } else {
            convertView = mLayoutInflater.inflate(R.layout.zongwubx_item, null);
            listViewItem = new ListViewItem();
            listViewItem.newsTitleTv = (TextView) convertView.findViewById(R.id.news_title_tv);
            listViewItem.newsDescTv = (TextView) convertView.findViewById(R.id.news_desc_tv);
            listViewItem.newsGwidTv = (TextView) convertView.findViewById(R.id.gwid);
            listViewItem.news_repair_tv = (TextView) convertView.findViewById(R.id.news_repair_tv);
            listViewItem.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
            listViewItem.tv_state1 = (TextView) convertView.findViewById(R.id.tv_state1);
            convertView.setTag(listViewItem);
        }
        Hashtable article = (Hashtable) mSchoolNewsList.get(position);
        listViewItem.newsGwidTv.setText(article.get("apply_repaire_id").toString());
        // "4" is in progress, "0" pending, "2" outsourced and "3" cannot be handled; any other
        // non-empty code shows as finished. An empty status clears tv_state.
        String replyStatus = StringUtils.formatString(article.get("reply_status"));
        if (!"".equals(replyStatus)) {
            if ("4".equals(replyStatus)) {
                listViewItem.tv_state.setText("正在处理");
                listViewItem.tv_state.setTextColor(mContext.getResources().getColor(R.color.gongwening));
                listViewItem.tv_state.setBackgroundResource(R.drawable.gongwenstate2);
            } else if ("0".equals(replyStatus)) {
                listViewItem.tv_state.setText("待处理");
                listViewItem.tv_state.setTextColor(Color.RED);
                listViewItem.tv_state.setBackgroundResource(R.drawable.tkbh);
            } else if ("2".equals(replyStatus)) {
                listViewItem.tv_state.setText("委外处理");
                listViewItem.tv_state.setTextColor(mContext.getResources().getColor(R.color.gongwening));
                listViewItem.tv_state.setBackgroundResource(R.drawable.gongwenstate2);
            } else if ("3".equals(replyStatus)) {
                listViewItem.tv_state.setText("不能处理");
                listViewItem.tv_state.setTextColor(mContext.getResources().getColor(R.color.gongwenbreak));
                listViewItem.tv_state.setBackgroundResource(R.drawable.gongwenstate);
            } else {
                listViewItem.tv_state.setText("处理完毕");
                listViewItem.tv_state.setTextColor(mContext.getResources().getColor(R.color.gongwenok));
                listViewItem.tv_state.setBackgroundResource(R.drawable.gongwenstate1);
            }
        } else {
            // Clearing the background resource stops a recycled row from keeping the previous
            // row's status badge.
            listViewItem.tv_state.setText("");
            listViewItem.tv_state.setBackgroundResource(0);
        }

        // An empty time stays empty; any other value is reformatted by DateUtils.getMDHM before it
        // is shown in brackets after the applicant.
        String applyTime = StringUtils.formatString(article.get("apply_repaire_time").toString());
        if (!"".equals(applyTime)) {
            applyTime = DateUtils.getMDHM(applyTime);
        }
        listViewItem.newsTitleTv.setText(article.get("apply_repaire_title").toString());
        String repairUser = article.get("repaire_user_name").toString();
        // A name that StringUtils.isNull accepts gets the 维修人: prefix; otherwise repairUser keeps
        // its raw value for the phone line below.
        if (!StringUtils.isNull(repairUser)) {
            repairUser = "维修人:" + repairUser;
        }
        // Shown through Html.fromHtml, so &nbsp; renders as spaces and the field values are parsed
        // as HTML too.
        String applyUser = "报修人:" + article.get("apply_repaire_user").toString() + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;(" + applyTime + ")";
        // The spacing before the phone number is added only when a repair user name was prefixed
        // above; otherwise the phone text is appended straight after the raw value.
        if (StringUtils.isNull(repairUser)) {
            repairUser = repairUser + "电话:" + article.get("tel").toString();
        } else {
            repairUser = repairUser + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;电话:" + article.get("tel").toString();
        }
        listViewItem.newsDescTv.setText(Html.fromHtml(applyUser));
        listViewItem.news_repair_tv.setText(Html.fromHtml(repairUser));

        return convertView;
    }

    /**
     * View holder stored in each row view's tag, so getView skips the findViewById lookups on
     * recycled rows.
     */
    public static class ListViewItem {
        public TextView newsTitleTv;
        public TextView newsDescTv;
        public TextView newsGwidTv;
        public TextView news_repair_tv;
        public TextView tv_state;
        public TextView tv_state1;
    }


    /**
     * Registered as the list's refresh listener in setBannerListView. It resets to page 1 so the
     * reply replaces the rows, and a refresh made while another request is in flight still goes
     * out, with the newer seq making the older reply be ignored.
     */
    @Override
    public void onRefresh() {
        mPageIndex = 1;
        mRefresh = true;
        lodDatas();
    }

    /**
     * Opens the detail screen for the clicked record, passing its apply_repaire_id as bxid with
     * request code 5 on the host activity. The list position is lowered by one before indexing, so
     * position 1 opens the first record.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        intent.putExtra("bxid", ((Hashtable) mSchoolNewsList.get(position - 1)).get("apply_repaire_id").toString());
        intent.setClass(mContext, ZwbaoxiuViewActivity.class);
        ((BXMainActivity) mContext).startActivityForResult(intent, 5);
        ((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    @Override
    public void onClick(View v) {
        // The button is disabled while its page loads so it cannot be requested twice. It is
        // re-enabled when that page comes back full, or when the request fails.
        if (v.getId() == R.id.footer_more_btn) {
            footerMoreBtn.setText("正在加载中...");
            footerMoreBtn.setEnabled(false);
            // The page moves forward before the request goes out; the failure paths in the
            // callback move it back.
            mPageIndex++;
            lodDatas();
        }
    }
}
