/*
 * Drives a pull-to-refresh list of items for one category, given by the NewsMng alias, fetching
 * pages from the API and appending them to mSchoolNewsList, which getView renders. A refresh
 * resets the page to 1 and sets mRefresh, so the next successful response clears the list before
 * adding. The footer button moves to the next page and appends its items. setBannerListView must
 * be called before notifyLoad, a refresh or a footer click, because all of them use the list view
 * and button it stores. A receiver registered in the constructor updates click counts, title
 * markup and the shared search keyword.
 */
package com.elvifen.eduapp.adapter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvifen.eduapp.R;
import com.elvifen.eduapp.activity.NewsInfoActivity;
import com.elvifen.eduapp.activity.PhotoViewGalleryActivity;
import com.elvifen.eduapp.config.Urls;
import com.elvifen.eduapp.models.JSONModel;
import com.elvifen.eduapp.models.NewsList;
import com.elvifen.eduapp.models.NewsList.News;
import com.elvifen.eduapp.models.NewsTypes.NewsMng;
import com.elvifen.eduapp.ui.PullToRefreshBannerListView;
import com.elvifen.eduapp.ui.PullToRefreshBannerListView.OnRefreshListener;
import com.elvifen.eduapp.utils.AndroidUtil;
import com.elvifen.eduapp.utils.ApiCallback;
import com.elvifen.eduapp.utils.ApiClient;
import com.elvifen.eduapp.utils.AsyncImageLoader;
import com.elvifen.eduapp.utils.DateUtils;
import com.elvifen.eduapp.utils.ImageUtils;
import com.elvifen.eduapp.utils.Logger;
import com.elvifen.eduapp.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class NewsItemAdapter extends BaseAdapter implements OnRefreshListener, OnItemClickListener, android.view.View.OnClickListener {

    private static final String TAG = "jw";
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private PullToRefreshBannerListView mBannerListView;
    /**
     * The backing rows, read by getCount, getItem, getView and onItemClick; the response callbacks
     * change them only by clear and addAll.
     */
    public List<NewsList.News> mSchoolNewsList = new ArrayList<NewsList.News>();
    /**
     * One-based page number sent as currentpage. The footer click increments it, onRefresh resets
     * it to 1, and a failed request for a later page decrements it.
     */
    private int mPageIndex = 1;
    /**
     * When true, the next successful response empties the list first, so a refresh replaces the
     * rows rather than appending; it is reset right after that use.
     */
    private boolean mRefresh = true;
    private Button footerMoreBtn;
    private int mcurrentscrollstate = 1;
    private AsyncImageLoader loader;
    /**
     * Set true only in lodDatas just before the general list request, and back to false by every
     * callback path there; notifyLoad checks it.
     */
    private boolean isLoading = false;
    /**
     * Stays true until a response succeeds, so notifyLoad triggers the automatic refresh only
     * once.
     */
    private boolean first = true;
    private NewsList schoolNewsList = null;
    private NewsMng mNewMng;
    private String status;

    /**
     * The context must be an Activity because it is cast for unregisterOnDestroy; the status
     * argument is stored in the field.
     */
    public NewsItemAdapter(Context context, NewsMng newsMng, String status, String ss) {
        this.status = status;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mNewMng = newsMng;
        mContext = context;
        loader = new AsyncImageLoader(mContext);
        // intentFilter and broadcastReceiver are field initializers, which run before this
        // constructor body, so both are already set here even though they are declared at the end
        // of the class.
        intentFilter.addAction("com.elvifen.eduapp.Read_notice");
        intentFilter.addAction("com.elvifen.eduapp.IS_READ");
        intentFilter.addAction("CHANGE_VALUE");
        mContext.registerReceiver(broadcastReceiver, intentFilter);
        // The receiver is unregistered when that activity is destroyed.
        AndroidUtil.unregisterOnDestroy((Activity) mContext, broadcastReceiver);

    }

    public PullToRefreshBannerListView getBannerListView() {
        return mBannerListView;
    }

    /**
     * Makes this adapter the refresh and row-click listener and finds the footer button inside the
     * list view; lodDatas and onClick rely on both being set.
     */
    public void setBannerListView(PullToRefreshBannerListView bannerListView) {
        mBannerListView = bannerListView;
        mBannerListView.setOnRefreshListener(this);
        mBannerListView.setOnItemClickListener(this);

        footerMoreBtn = (Button) mBannerListView.findViewById(R.id.footer_more_btn);
        footerMoreBtn.setOnClickListener(this);
    }

    /**
     * Asks the list view to refresh only when no list request is in flight and nothing has loaded
     * yet; after the first success it does nothing.
     */
    public void notifyLoad() {
        if (!isLoading && first) {
            mBannerListView.requestRefresh();
        }
    }

    /**
     * Reading-record request (service 15, getMyBookStatList); args is the page and a size of 10,
     * so page 2 sends "2,10".
     */
    private void getDuShuDangAn() {
        mBannerListView.onRefreshComplete();
        Map<String, String> params = new HashMap<String, String>();
        params.put("servicecode", "15");
        params.put("method", "getMyBookStatList");
        params.put("args", mPageIndex + ",10");
        ApiClient.getGeneralJson(mContext, false, params, new ApiCallback() {
            @Override
            public void onSuccessToJson(JSONObject jsonobject) {
                try {
                    isLoading = false;
                    first = false;
                    schoolNewsList = new NewsList(jsonobject, mPageIndex);
                    if (mRefresh) {
                        mRefresh = false;
                        mSchoolNewsList.clear();
                    }

                    // The footer stays visible while the page index is at most the page count, so
                    // page 3 of 3 still shows it.
                    if (mPageIndex <= schoolNewsList.getPagenum()) {
                        mBannerListView.showFooterView();
                        footerMoreBtn.setEnabled(true);
                        footerMoreBtn.setText("点击加载更多");
                    } else {
                        mBannerListView.hideFooterView();
                    }
                    // A total count under 10 means a single page, so the footer is hidden whatever
                    // the previous branch chose.
                    if (schoolNewsList.getLngcount() < 10) {// 小于一页的
                        mBannerListView.hideFooterView();
                    }
                    mSchoolNewsList.addAll(schoolNewsList.getNews());
                    notifyDataSetChanged();

                    mBannerListView.onRefreshComplete();
                    // Book lists never show the top-item banner.
                    mBannerListView.hideSliderBannerGallery();
                } catch (Exception e) {
                    // On a parse error the loading flag is reset and the spinner stopped; onFail
                    // does nothing for this request.
                    Logger.d("加载读书档案失败:" + e.getMessage());
                    isLoading = false;
                    mBannerListView.onRefreshComplete();
                }
            }

            @Override
            public void onSuccess(JSONModel jsonModel) {

            }

            @Override
            public void onFail() {

            }

        });
    }


    /**
     * Reading-statistics request with no paging arguments; the footer is always hidden, so only
     * one page is ever shown.
     */
    private void getDuShuTongJi() {
        Logger.d("加载读书统计");
        Map<String, String> params = new HashMap<String, String>();
        params.put("servicecode", "15");
        params.put("method", "getMyBookStat");
        ApiClient.getGeneralJson(mContext, false, params, new ApiCallback() {
            @Override
            public void onSuccessToJson(JSONObject jsonobject) {
                try {
                    isLoading = false;
                    first = false;
                    schoolNewsList = new NewsList(jsonobject, "");
                    if (mRefresh) {
                        mRefresh = false;
                        mSchoolNewsList.clear();
                    }
                    mBannerListView.hideFooterView();
                    mSchoolNewsList.addAll(schoolNewsList.getNews());
                    notifyDataSetChanged();
                    mBannerListView.onRefreshComplete();
                    mBannerListView.hideSliderBannerGallery();
                } catch (Exception e) {
                }
            }

            @Override
            public void onSuccess(JSONModel jsonModel) {

            }

            @Override
            public void onFail() {
                isLoading = false;
                mBannerListView.onRefreshComplete();
            }
        });
    }

    private void lodDatas() {
        // The alias is broadcast before any request, including the two book requests that return
        // early below.
        Intent bi = new Intent("com.elvifen.eduapp.getRole");
        bi.putExtra("flag", mNewMng.alias);
        mContext.sendBroadcast(bi);

        // The two book aliases take their own requests; every other alias uses the general news
        // list below.
        if ("book_read_stat".equals(mNewMng.alias)) {
            getDuShuDangAn();
            return;
        } else if ("book_stat".equals(mNewMng.alias)) {
            getDuShuTongJi();
            return;
        }

        // User type and registration time come from shared preferences, with defaults "0" and ""
        // when not stored.
        SharedPreferences shared = mContext.getSharedPreferences("ELVIFEN_NEWAPP_SP", Context.MODE_PRIVATE);
        Map<String, String> params = new HashMap<String, String>();
        params.put("service", "newsMobileBP.getNewsList");
        params.put("alias", mNewMng.alias);
        // Ten items per page, the same page size the book request uses.
        params.put("numperpage", String.valueOf(10));//每页显示新闻数量
        params.put("currentpage", String.valueOf(mPageIndex));//当前页数

        params.put("top", "0");
        params.put("status", "");
        params.put("topnumber", "5");
        // 传递搜索关键字
        params.put("keywords", value);

        params.put("usertype", shared.getString("USER_TYPE", "0"));
        params.put("regtime", shared.getString("REG_TIME", ""));

        isLoading = true;
        ApiClient.getGeneralJson(mContext, params, new ApiCallback() {
            @Override
            public void onSuccess(JSONModel jsonModel) {
            }

            @Override
            public void onFail() {
                // Undoes the page increment made by a footer click, so retrying asks for the same
                // page; for example, a failed move to page 3 goes back to 2 and re-enables the
                // button. A failure on page 1 leaves the index as it is.
                isLoading = false;
                if (mPageIndex > 1) {
                    mPageIndex--;
                    footerMoreBtn.setEnabled(true);
                    footerMoreBtn.setText("点击加载更多");
                }
                mBannerListView.onRefreshComplete();
            }

            @Override
            public void onSuccessToJson(JSONObject jsonobject) {
                try {
                    isLoading = false;
                    first = false;
                    schoolNewsList = new NewsList(jsonobject);
                    if (mRefresh) {
                        mRefresh = false;
                        mSchoolNewsList.clear();
                    }

                    // The footer is shown only while more pages remain: on page 2 of 3 it is
                    // shown, on page 3 of 3 it is hidden.
                    if (mPageIndex < schoolNewsList.getPagenum()) {
                        mBannerListView.showFooterView();
                        footerMoreBtn.setEnabled(true);
                        footerMoreBtn.setText("点击加载更多");
                    } else {
                        mBannerListView.hideFooterView();
                    }

                    mSchoolNewsList.addAll(schoolNewsList.getNews());
                    notifyDataSetChanged();
                    mBannerListView.onRefreshComplete();

                    // Each successful response with top items builds a new NewsBannerAdapter and
                    // replaces the gallery's adapter; with none, the gallery is hidden.
                    if (schoolNewsList.getNewsTops().size() > 0) {
                        NewsBannerAdapter schoolNewsBannerAdapter = new NewsBannerAdapter(mContext, schoolNewsList.getNewsTops(), mContext.getResources().getDrawable(R.drawable.banner_loading));
                        mBannerListView.showSliderBannerGallery();
                        mBannerListView.getSliderBannerGallery().setAdapter(schoolNewsBannerAdapter);
                    } else {
                        mBannerListView.hideSliderBannerGallery();
                    }
                } catch (Exception e) {
                    // Any exception from parsing or updating the views ends up here; the rows
                    // added so far stay in the list.
                    Logger.d("加载列表失败:" + e.getMessage());
                    isLoading = false;
                    mBannerListView.onRefreshComplete();
                }
            }
        });
    }

    @Override
    public int getCount() {

        return mSchoolNewsList.size();
    }

    @Override
    public Object getItem(int pos) {
        return mSchoolNewsList.get(pos);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    // ItemView类，方便信息显示管理
    public static class ListViewItem {
        public ImageView newsImgIv;
        public TextView newsTitleTv;
        public TextView newsDescTv;
        public TextView newsClickTv;
        public TextView newsTimeTv;
    }

    /**
     * Adds one to the click count of the first item whose content_id matches, for example "5"
     * becomes "6". The id must not be null, because equals is called on it.
     */
    public void markRead(String tzggId) {
        for (int i = 0; i < mSchoolNewsList.size(); i++) {
            News news = mSchoolNewsList.get(i);
            if (tzggId.equals(news.content_id)) {
                news.click_num = String.valueOf(StringUtils.StrToInt(news.click_num) + 1);
                break;
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListViewItem listViewItem = null;
        View view = null;
        // Reuses the holder stored in the tag of a recycled row, so findViewById runs only when a
        // row is first inflated.
        if (convertView != null) {
            view = convertView;
            listViewItem = (ListViewItem) view.getTag();
        } else {
            view = mLayoutInflater.inflate(R.layout.news_item, null);
            listViewItem = new ListViewItem();
            listViewItem.newsImgIv = (ImageView) view.findViewById(R.id.news_img_iv);
            listViewItem.newsTitleTv = (TextView) view.findViewById(R.id.news_title_tv);
            listViewItem.newsDescTv = (TextView) view.findViewById(R.id.news_desc_tv);
            listViewItem.newsClickTv = (TextView) view.findViewById(R.id.news_click_tv);
            listViewItem.newsTimeTv = (TextView) view.findViewById(R.id.news_time_tv);
            view.setTag(listViewItem);
        }

        News news = mSchoolNewsList.get(position);
        //已读未读
        listViewItem.newsTitleTv.setTag(news.content_id);
        // Titles are parsed as HTML so the font tag added by markReadColor takes effect.
        listViewItem.newsTitleTv.setText(Html.fromHtml(news.title));
        SharedPreferences shared = mContext.getSharedPreferences("ELVIFEN_NEWAPP_SP", Context.MODE_PRIVATE);
        // Red marks an unread item. Because && binds tighter than ||, the alias check (no "news"
        // or "book" in the alias) applies only to the first clause. The second clause,
        // read_end_flg "1" with positive read_end_days, and the third, a "home" alias with
        // read_flg "0", can turn the title red under any alias.
        if (mNewMng.alias.indexOf("news") < 0 && mNewMng.alias.indexOf("book") < 0
                && ("0".equals(news.read_num) && "0".equals(news.read_end_flg))
                || ("1".equals(news.read_end_flg) && StringUtils.StrToInt(news.read_end_days) > 0)
                || (mNewMng.alias.startsWith("home") && "0".equals(news.read_flg) && !news.publish_user.equals(shared.getString("", "")))) {
            listViewItem.newsTitleTv.setTextColor(Color.RED);
        } else {
            listViewItem.newsTitleTv.setTextColor(Color.BLACK);
        }

        String rightTxt = "";
        // 判断读书这个
        if ("book_read".equals(mNewMng.alias) || "book_read_stat".equals(mNewMng.alias)) {
            // Tapping the image opens the gallery with the URL list that this method stores under
            // the about_body tag further down.
            listViewItem.newsImgIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(mContext, PhotoViewGalleryActivity.class);
                    i.putExtra(PhotoViewGalleryActivity.URLS, (Serializable) v.getTag(R.id.about_body));
                    mContext.startActivity(i);
                }
            });
            listViewItem.newsDescTv.setText("    " + news.add_user);
            // For book aliases click_num holds minutes, so "30" shows as "用时30分钟".
            rightTxt = "用时" + news.click_num + "分钟";

        } else {
            rightTxt = news.click_num + "次点击";
            // Other aliases show clicks plus a reply count when replies are enabled, for example
            // "12次点击/3条评论".
            if ("1".equals(news.reply_flg)) {
                rightTxt += "/" + news.reply_num + "条评论";
            }

        }
        // 判断是否为新闻
        if (mNewMng.alias.startsWith("news")) {
            // News aliases show the raw publish time, move the count into the time view and hide
            // the click view; other aliases show the publisher and a time formatted by
            // DateUtils.getMDHM.
            listViewItem.newsDescTv.setText(news.publish_time);
            listViewItem.newsTimeTv.setText(rightTxt);
            listViewItem.newsClickTv.setVisibility(View.GONE);
        } else {
            listViewItem.newsDescTv.setText("发布人:" + news.add_user);
            listViewItem.newsClickTv.setText(rightTxt);
            listViewItem.newsTimeTv.setText(DateUtils.getMDHM(news.publish_time));
        }

        String url = "";
        // first_imgsmall may hold several URLs separated by "|": "a.jpg|b.jpg" shows a.jpg and
        // passes both to the gallery.
        if (!StringUtils.isNull(news.first_imgsmall)) {
            List<String> imgUrls = new ArrayList<String>();
            // indexOf must be greater than 0, so a string that begins with "|" takes the
            // single-URL branch as a whole.
            if (news.first_imgsmall.indexOf("|") > 0) {
                String[] array = StringUtils.split(news.first_imgsmall, "|");
                url = array[0];
                for (int i = 0; i < array.length; i++) {
                    imgUrls.add(array[i]);
                }
            } else {
                url = news.first_imgsmall;
                imgUrls.add(url);
            }
            for (String imgUrl : imgUrls) {
            }
            listViewItem.newsImgIv.setVisibility(View.VISIBLE);
            listViewItem.newsImgIv.setTag(R.id.about_body, imgUrls);
        } else {
            listViewItem.newsImgIv.setVisibility(View.GONE);
        }
        // book_stat rows show only the title, overriding the visibility set above.
        if ("book_stat".equals(mNewMng.alias)) {
            listViewItem.newsImgIv.setVisibility(View.GONE);
            listViewItem.newsDescTv.setVisibility(View.GONE);
            listViewItem.newsClickTv.setVisibility(View.GONE);
            listViewItem.newsTimeTv.setVisibility(View.GONE);
        }

        // The first URL is loaded with the sample drawable as placeholder, even when the image
        // view is hidden.
        ImageUtils.setImageUrlP(listViewItem.newsImgIv, url, R.drawable.sample, mContext);


        return view;
    }

    @Override
    public void onRefresh() {
        // A pull-down always restarts from page 1 and marks the next response to replace the list.
        mPageIndex = 1;
        mRefresh = true;
        lodDatas();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Book lists have no detail page, so row taps are ignored.
        if ("book_read".equals(mNewMng.alias) || "book_read_stat".equals(mNewMng.alias) || "book_stat".equals(mNewMng.alias)) {
            return;
        }

        // The list has a header row, so tap position 1 is item 0; taps on the header or the footer
        // are dropped by the range check.
        position = position - 1;// header
        if (position < 0 || position >= mSchoolNewsList.size()) {
            return;
        }

        NewsList.News news = mSchoolNewsList.get(position);
        SharedPreferences shared = mContext.getSharedPreferences("ELVIFEN_NEWAPP_SP", Context.MODE_PRIVATE);
        Intent i = new Intent(mContext, NewsInfoActivity.class);
        i.putExtra("flag", mNewMng.alias);
        i.putExtra("title", mNewMng.type_name);
        i.putExtra("newsid", news.content_id);
        i.putExtra("reply_flg", news.reply_flg);

        // Uses the same unread test as the title color, but without the alias check: "0" in unread
        // means unread.
        if (("0".equals(news.read_num) && "0".equals(news.read_end_flg))
                || ("1".equals(news.read_end_flg) && StringUtils.StrToInt(news.read_end_days) > 0)
                || mNewMng.alias.startsWith("home") && "0".equals(news.read_flg) && !news.publish_user.equals(shared.getString("", ""))) {
            i.putExtra("unread", "0");
        } else {
            i.putExtra("unread", "1");
        }

        // The detail URL carries the alias, the item id, the stored unit id (default "-1") and the
        // login name.
        i.putExtra("URL", Urls.NEWS_BASE_PATH + "?alias=" + mNewMng.alias + "&flg=0&newsId=" + news.content_id + "&schoolid=" + shared.getString("UNITID", "-1") + "&loginname=" + shared.getString("USER_LOGINNAME", "") + "&userid=" + shared.getString("", ""));
        mContext.startActivity(i);
        // This Read_notice broadcast also reaches this adapter's own receiver, which calls
        // markRead and bumps the item's click count.
        Intent bi = new Intent("com.elvifen.eduapp.Read_notice");
        bi.putExtra("content_id", news.content_id);
        mContext.sendBroadcast(bi);
    }


    /**
     * Wraps the first matching title in a black font tag; each call adds another wrapper, and
     * getView renders it through Html.fromHtml.
     */
    public void markReadColor(String newsid) {

        for (int i = 0; i < mSchoolNewsList.size(); i++) {
            News news = mSchoolNewsList.get(i);
            if (newsid.equals(news.content_id)) {
                news.title = ("<font color='black'>" + news.title + "</font>");
                break;
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        // Disables the button while loading; it is enabled again by the footer branch of a
        // successful response or by onFail.
        if (view.getId() == R.id.footer_more_btn) {
            footerMoreBtn.setText("正在加载中...");
            footerMoreBtn.setEnabled(false);
            mPageIndex++;
            lodDatas();
        }
    }

    /*
     * 搜索关键字，收到 CHANGE_VALUE 广播时更新
     */

    public static String value = "";


    private IntentFilter intentFilter = new IntentFilter();
    /**
     * Routes each of the three registered actions: Read_notice goes to markRead, IS_READ goes to
     * markReadColor, and CHANGE_VALUE stores the search keyword.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if ("com.elvifen.eduapp.Read_notice".equals(intent.getAction())) {
                markRead(intent.getStringExtra("content_id"));
            }
            //设置字体颜色变为黑色。
            if ("com.elvifen.eduapp.IS_READ".equals(intent.getAction())) {
                markReadColor(intent.getStringExtra("newsid"));
            }
            if (intent.getAction().equals("CHANGE_VALUE")) {
                // The new keyword is used only by the next lodDatas call; the rows already loaded
                // are not reloaded.
                value = intent.getStringExtra("value");
            }
        }
    };
}
