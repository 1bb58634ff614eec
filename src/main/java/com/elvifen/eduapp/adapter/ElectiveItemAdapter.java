/*
 * Loads one category's elective courses from the server in pages of ten and shows them in a
 * pull-to-refresh list. onRefresh resets to page 1 and replaces the rows, while the footer button
 * requests the next page and appends to them. Each request is tagged with a sequence number so
 * only the newest reply changes state, and a failure undoes the page step so the same page can be
 * retried. setBannerListView must be called before any load, because the callbacks use the list
 * view and footer button it stores. Tapping a row opens the course detail screen with that
 * course's fields.
 */
package com.elvifen.eduapp.adapter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvifen.eduapp.R;
import com.elvifen.eduapp.activity.ElectiveActivity;
import com.elvifen.eduapp.activity.ElectiveInfoActivity;
import com.elvifen.eduapp.models.JSONModel;
import com.elvifen.eduapp.ui.PullToRefreshBannerListView;
import com.elvifen.eduapp.utils.AndroidUtil;
import com.elvifen.eduapp.utils.ApiCallback;
import com.elvifen.eduapp.utils.ApiClient;
import com.elvifen.eduapp.utils.ImageUtils;
import com.elvifen.eduapp.utils.StringUtils;
import com.elvifen.eduapp.utils.UIHelper;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选课列表适配器，分页加载课程数据并设置监听
 *
 */

public class ElectiveItemAdapter extends BaseAdapter implements
        PullToRefreshBannerListView.OnRefreshListener, AdapterView.OnItemClickListener,
        View.OnClickListener {
    /**
     * Holds the last value received by broadcastReceiverjl. It is static, so every adapter
     * instance shares it.
     */
    public static String newValue = "";
    private static final String TAG = "jw";
    SharedPreferences sharedPreferences;
    /**
     * Holds the Hashtable rows built in lodDatas. getView and onItemClick cast entries back to
     * Hashtable.
     */
    public List mSchoolNewsList = new ArrayList();
    private PullToRefreshBannerListView mBannerListView;
    private Button footerMoreBtn;
    /**
     * The 1-based page number, sent as the third request argument. onClick advances it before
     * loading, and restoreFooter steps it back.
     */
    private int mPageIndex = 1;
    /**
     * Incremented once per request. A callback whose captured number differs from this one has
     * been superseded and is ignored.
     */
    private int mRequestSeq = 0;
    private boolean mRefresh = true;
    private int mcurrentscrollstate = 1;

    private IntentFilter intentFilterjl = new IntentFilter();
    private boolean isLoading = false;
    /**
     * Cleared by the first successful reply. After that, notifyLoad no longer starts anything.
     */
    private boolean first = true;
    private String stuid;
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private Map<String, String> map;

    public ElectiveItemAdapter() {
    }

    /**
     * The context must be an Activity because it is cast here. onItemClick further requires it to
     * be an ElectiveActivity.
     */
    public ElectiveItemAdapter(Context context, Map<String, String> m) {
        map = m;

        mLayoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = context;

        intentFilterjl.addAction("CHANGE_VALUE");
        mContext.registerReceiver(broadcastReceiverjl, intentFilterjl);
        // The receiver is unregistered when that activity is destroyed.
        AndroidUtil.unregisterOnDestroy((Activity) mContext, broadcastReceiverjl);
        sharedPreferences = mContext.getSharedPreferences(
                "ELVIFEN_NEWAPP_SP", Context.MODE_PRIVATE);
    }

    public PullToRefreshBannerListView getBannerListView() {
        return mBannerListView;
    }

    /**
     * Finds the footer button through the list view, so the footer view must already have been
     * added to it.
     */
    public void setBannerListView(PullToRefreshBannerListView listView) {
        mBannerListView = listView;
        mBannerListView.setOnRefreshListener(this);
        mBannerListView.setOnItemClickListener(this);

        footerMoreBtn = (Button) mBannerListView
                .findViewById(R.id.footer_more_btn);
        footerMoreBtn.setOnClickListener(this);
    }

    /**
     * Does nothing while a request is running or once a reply has succeeded. Otherwise it asks the
     * list view to start a refresh.
     */
    public void notifyLoad() {
        if (!isLoading && first)
            mBannerListView.requestRefresh();
    }

    /**
     * Called after a failed load. It undoes the footer button's page step so a retry requests the
     * same page, never going below page 1, and it re-enables the button. For example, a failed
     * request for page 3 moves mPageIndex from 3 back to 2.
     */
    private void restoreFooter() {
        if (mPageIndex > 1) {
            mPageIndex--;
        }
        footerMoreBtn.setEnabled(true);
        footerMoreBtn.setText("点击加载更多");
    }

    private void lodDatas() {
        // 加载数据

        if (map.get("user_id").equals("")) {
            stuid = sharedPreferences.getString("", "");
        } else {
            // A non-empty user_id from the category map is used as the student id. onItemClick
            // later passes the same value to the detail screen.
            stuid = map.get("user_id");
        }

        try {
            Map<String, String> params = new HashMap<String, String>();
            params.put("servicecode", "08");
            params.put("method", "getChoiceList");
            // args joins stuid, ywid, the page and the page size with commas. For example, page 2
            // of category y for student s gives "s,y,2,10".
            StringBuffer args = new StringBuffer();
            args.append(stuid);
            args.append(",");
            args.append(map.get("ywid"));
            args.append(",");
            args.append(mPageIndex);
            args.append(",");
            args.append(10);
            params.put("args", args.toString());
            // Set before the call so notifyLoad cannot start a second request. Both onFail and
            // onSuccessToJson of the latest request clear it.
            isLoading = true;
            // The callbacks below capture this value. For example, a pull refresh takes 3 and a
            // quick footer tap then takes 4. When the reply for 3 arrives it returns early, so it
            // can neither clear the list nor reset isLoading.
            final int requestSeq = ++mRequestSeq;
            ApiClient.getElectiveJson(mContext, params,
                    new ApiCallback() {

                        @Override
                        public void onSuccess(JSONModel jsonModel) {

                        }

                        @Override
                        public void onFail() {
                            if (requestSeq != mRequestSeq) {
                                return;
                            }
                            isLoading = false;
                            restoreFooter();
                            mBannerListView.onRefreshComplete();
                        }

                        @Override
                        public void onSuccessToJson(
                                JSONObject jsonobject) {
                            if (requestSeq != mRequestSeq) {
                                return;
                            }
                            try {
                                isLoading = false;
                                first = false;
                                if (mRefresh) {
                                    mRefresh = false;
                                }
                                JSONArray array = new JSONArray();
                                array = jsonobject.getJSONArray("msg");
                                // This early return still runs the finally block, so
                                // onRefreshComplete is called on an empty page as well.
                                if (array.length() == 0) {
                                    // 加载更多时没有新数据则保留已有列表
                                    if (mPageIndex == 1) {
                                        mSchoolNewsList.clear();
                                    } else {
                                        mBannerListView.hideFooterView();
                                    }
                                    notifyDataSetChanged();
                                    return;
                                }

                                // Each row copies a fixed set of keys, and the server's remark is
                                // stored as ext2, which getView renders as the summary. getString
                                // throws when a key is missing, which sends control to the catch
                                // below and drops the whole page.
                                List moreData = new ArrayList();
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject o = array.getJSONObject(i);
                                    Hashtable htzwbx = new Hashtable();
                                    htzwbx.put("el_id", o.getString("el_id"));
                                    htzwbx.put("el_name",
                                            o.getString("el_name"));
                                    htzwbx.put("teacher",
                                            o.getString("teacher"));
                                    htzwbx.put("teacher_photo",
                                            o.getString("teacher_photo"));
                                    htzwbx.put("academic_credit",
                                            o.getString("academic_credit"));
                                    htzwbx.put("stu_ct_limit",
                                            o.getString("stu_ct_limit"));
                                    htzwbx.put("ext2", o.getString("remark"));
                                    htzwbx.put("ext1", o.getString("ext1"));

                                    htzwbx.put("class_stu_ct_limit", o.getString("class_stu_ct_limit"));
                                    htzwbx.put("i1", o.getString("i1"));
                                    htzwbx.put("i2", o.getString("i2"));
                                    htzwbx.put("course_name", o.getString("course_name"));

                                    moreData.add(htzwbx);
                                }

                                // A full page of 10 means more rows may exist, so the footer is
                                // re-enabled and shown. A short page, say 7 items, is treated as
                                // the last one and hides the footer.
                                if (10 <= array
                                        .length()) {
                                    footerMoreBtn.setEnabled(true);
                                    footerMoreBtn.setText("点击加载更多");
                                    mBannerListView.showFooterView();
                                } else {
                                    mBannerListView.hideFooterView();
                                }

                                if (mRefresh) {
                                    mRefresh = false;
                                }
                                // A page-1 reply replaces the rows, while later pages append to
                                // them.
                                if (mPageIndex == 1) {
                                    mSchoolNewsList.clear();
                                }
                                if (moreData.size() > 0) {
                                    mSchoolNewsList.addAll(moreData);
                                }
                                notifyDataSetChanged();
                            } catch (Exception e) {
                                // A parse failure keeps the current rows, steps the page back and
                                // shows the data-error tip.
                                restoreFooter();
                                UIHelper.showTip(
                                        mContext,
                                        mContext.getResources().getString(
                                                R.string.data_error));

                            } finally {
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

    public Object getItem(int pos) {
        return mSchoolNewsList.get(pos);
    }

    public long getItemId(int pos) {
        return 0;
    }

    public View getView(int pos, View view, ViewGroup parent) {
        ListViewItem listViewItem;
        if (view != null) {
            listViewItem = (ListViewItem) view.getTag();
        } else {
            view = mLayoutInflater.inflate(R.layout.elective_item, null);
            listViewItem = new ListViewItem();
            listViewItem.tv_1 = (TextView) view.findViewById(R.id.tv_1);
            listViewItem.tv_2 = (TextView) view.findViewById(R.id.tv_2);
            listViewItem.tv_3 = (TextView) view.findViewById(R.id.tv_3);
            listViewItem.tv_4 = (TextView) view.findViewById(R.id.tv_4);
            listViewItem.news_img_iv = (ImageView) view
                    .findViewById(R.id.news_img_iv);
            view.setTag(listViewItem);
        }
        // Rows come from lodDatas, which sets every key read here for each row.
        Hashtable n = (Hashtable) mSchoolNewsList.get(pos);

        listViewItem.tv_1.setText(n.get("el_name").toString());
        listViewItem.tv_2.setText("任课教师:  " + n.get("teacher").toString());
        String numberOfSelectCourse = n.get("stu_ct_limit").toString();
        // Uses the same limit formatting as Elective2Adapter: "0" shows unlimited and "25" shows
        // "25人".
        if (numberOfSelectCourse.equals("0")) {
            numberOfSelectCourse = "不限";
        } else {
            numberOfSelectCourse += "人";
        }

        // The value is always labelled as credits here, unlike Elective2Adapter, which switches
        // the label by unit id.
        listViewItem.tv_3.setText("学分:  " + n.get("academic_credit").toString()
                + "    招生人数:  " + numberOfSelectCourse);

        listViewItem.tv_4.setText(TextUtils.concat("课程简介:  ", Html.fromHtml(n.get("ext2").toString())));// 课程介绍

        // An empty photo falls back to the bundled xxk image. Otherwise the URL loads with
        // news_pic as the placeholder.
        if (StringUtils.isNull(n.get("teacher_photo").toString())) {
            Picasso.with(mContext).load(R.drawable.xxk)
                    .error(R.drawable.xxk)
                    .into(listViewItem.news_img_iv);
        } else {
            ImageUtils.setImageUrlP(listViewItem.news_img_iv,
                    n.get("teacher_photo").toString(), R.mipmap.news_pic, mContext);
        }
        return view;
    }

    @Override
    public void onRefresh() {
        // A pull always restarts from page 1, so the reply replaces the rows rather than appending
        // to them.
        mPageIndex = 1;
        mRefresh = true;
        lodDatas();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();

        // The list position is reduced by one before indexing, so position 1 opens the first
        // course.
        Hashtable n = (Hashtable) mSchoolNewsList.get(position - 1);

        intent.putExtra("el_id", n.get("el_id").toString());
        // stuid is the id chosen by the most recent lodDatas call.
        intent.putExtra("stuid", stuid);
        intent.putExtra("teacher_photo", n.get("teacher_photo").toString());
        intent.putExtra("class_stu_ct_limit", n.get("class_stu_ct_limit").toString());
        intent.putExtra("i1", n.get("i1").toString());
        intent.putExtra("i2", n.get("i2").toString());
        intent.putExtra("course_name", n.get("course_name").toString());
        // The detail screen is started for a result through ElectiveActivity, so mContext must be
        // that activity.
        intent.setClass(mContext, ElectiveInfoActivity.class);

        ((ElectiveActivity) mContext).startActivityForResult(intent, 0);
        ((Activity) mContext).overridePendingTransition(
                R.anim.push_left_in, R.anim.push_left_out);// 动画
    }

    @Override
    public void onClick(View src) {
        switch (src.getId()) {
            case R.id.footer_more_btn:
                // The button is disabled while loading so repeated taps cannot skip pages. A
                // full-page reply or restoreFooter enables it again.
                footerMoreBtn.setText("正在加载中...");
                footerMoreBtn.setEnabled(false);
                mPageIndex++;
                lodDatas();
                break;
        }
    }

    /**
     * Registered in the constructor for CHANGE_VALUE. It only records the value and neither
     * reloads nor redraws the list.
     */
    private BroadcastReceiver broadcastReceiverjl = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("CHANGE_VALUE")) {
                newValue = intent.getStringExtra("value");
            }
        }
    };

    public static class ListViewItem {
        public TextView tv_1;
        public TextView tv_2;
        public TextView tv_3;
        public TextView tv_4;

        public ImageView news_img_iv;
    }
}
