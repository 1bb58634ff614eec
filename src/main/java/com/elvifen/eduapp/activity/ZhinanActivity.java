/*
 * Shows a paged list of news items for one category. The launching intent supplies the category
 * alias, the title and the background colour. loadDatas requests page pageIndex with numperpage
 * items. onRefresh goes back to page 1 and sets refresh so that the next successful reply replaces
 * newsList. The footer button moves to the next page, and its reply is appended. Tapping an item
 * opens NewsInfoActivity with a URL built from the alias, then sends a broadcast that the item was
 * read.
 */
package com.elvifen.eduapp.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvifen.eduapp.BaseActivity;
import com.elvifen.eduapp.R;
import com.elvifen.eduapp.adapter.ZhinanAdapter;
import com.elvifen.eduapp.config.Urls;
import com.elvifen.eduapp.models.JSONModel;
import com.elvifen.eduapp.models.OfficeNews;
import com.elvifen.eduapp.ui.PullToRefreshListView;
import com.elvifen.eduapp.utils.ApiCallback;
import com.elvifen.eduapp.utils.ApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ZhinanActivity extends BaseActivity implements View.OnClickListener, PullToRefreshListView.OnRefreshListener, AdapterView.OnItemClickListener {
    public static final String TAG = "ZhinanActivity";
    private View backBtn;
    private PullToRefreshListView listView;
    private ZhinanAdapter zhinanAdapter;
    private Button footerMoreBtn;
    private SharedPreferences sharedPreferences;
    private String typeid;
    private String tyname;
    private TextView zhinan_txt;
    /**
     * 请求参数
     */
    private int pageIndex = 1;
    private String numperpage = "10";

    /**
     * Set by onRefresh and cleared only by a successful reply. A failed refresh leaves it set, so
     * the next success still clears the old items before adding new ones.
     */
    private boolean refresh = false;
    private View footerView;

    /**
     * Accumulates every page loaded since the last refresh, and the whole list is handed to the
     * adapter after each reply.
     */
    private List<OfficeNews.News> newsList = new ArrayList<OfficeNews.News>();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zhinanlist);
        typeid = getIntent().getExtras().getString("flag");
        tyname = getIntent().getExtras().getString("title");
        zhinan_txt =(TextView) findViewById(R.id.zhinan_txt);
        zhinan_txt.setText(tyname);
        sharedPreferences = getSharedPreferences("ELVIFEN_NEWAPP_SP", MODE_PRIVATE);
        footerView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.footer_view, null);
        footerMoreBtn = (Button) footerView.findViewById(R.id.footer_more_btn);
        footerMoreBtn.setOnClickListener(this);
        listView = (PullToRefreshListView) findViewById(R.id.list_view);
        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);
        listView.addFooterView(footerView);
        backBtn = findViewById(R.id.zhinan_back_btn);
        backBtn.setOnClickListener(this);
        LinearLayout ll = (LinearLayout) findViewById(R.id.activity_main_layout);
        // The "bgcolor" extra must be a string Color.parseColor accepts, such as "#RRGGBB", or
        // this throws.
        ll.setBackgroundColor(Color.parseColor(getIntent().getExtras().getString("bgcolor")));

        zhinanAdapter = new ZhinanAdapter(this, getResources().getDrawable(R.drawable.banner_loading),"","");
        listView.setAdapter(zhinanAdapter);
        // The footer starts hidden and is shown only once a reply says more pages exist.
        listView.hideFooterView();
        listView.requestRefresh();
    }

    private void loadDatas() {
        try {
            Map<String, String> params = new HashMap<String, String>();
            params.put("service", "newsMobileBP.getNewsList");
            params.put("alias", typeid);
            params.put("numperpage", numperpage);
            params.put("currentpage", String.valueOf(pageIndex));
            params.put("usertype", sharedPreferences.getString("USER_TYPE", "-1"));
            params.put("regtime", sharedPreferences.getString("REG_TIME", "-1"));
            log("params=" + params);
            ApiClient.getOfficeNews(ZhinanActivity.this, params, new ApiCallback() {
                @Override
                public void onSuccess(JSONModel jsonModel) {
                    listView.onRefreshComplete();
                    OfficeNews offNews = (OfficeNews) jsonModel;
                    if (refresh) {
                        refresh = false;
                        newsList.clear();
                    }
                    log("" + offNews.getNewsList());
                    newsList.addAll(offNews.getNewsList());
                    // getPagenum is the total page count. With 3 pages, replies for pages 1 and 2
                    // show and re-enable the footer, and page 3 hides it.
                    if (pageIndex < offNews.getPagenum()) {
                        listView.showFooterView();
                        footerMoreBtn.setEnabled(true);
                        footerMoreBtn.setText("点击加载更多");
                    } else {
                        listView.hideFooterView();
                    }
                    zhinanAdapter.setDatas(newsList);
                }

                @Override
                public void onSuccessToJson(JSONObject jsonObject) {

                }

                @Override
                public void onFail() {
                    listView.onRefreshComplete();
                    // On failure a load-more request rolls pageIndex back so that the same page is
                    // asked for again, and the button is re-enabled. A failed first page changes
                    // nothing.
                    if (pageIndex > 1) {
                        pageIndex--;
                        footerMoreBtn.setEnabled(true);
                        footerMoreBtn.setText("点击加载更多");
                    }
                }
            });
        } catch (Exception e) {
            log(e.toString());
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.zhinan_back_btn) {
            finish();
        }
        if (id == R.id.footer_more_btn) {
            // The page is advanced before the request. The button stays disabled until the
            // response re-enables it, which blocks double loads.
            pageIndex++;
            footerMoreBtn.setText("正在加载更多...");
            footerMoreBtn.setEnabled(false);
            loadDatas();
        }
    }

    @Override
    public void onRefresh() {
        // Resets paging before loading, so the reply is for page 1 and replaces the list instead
        // of extending it.
        pageIndex = 1;
        refresh = true;
        loadDatas();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Row positions run one ahead of adapter positions, so row 1 is item 0. The bounds check
        // rejects row 0 and the footer row.
        int position = i - 1;
        if (position >= 0 && position < zhinanAdapter.getCount()) {
            OfficeNews.News n = zhinanAdapter.getNews(position);
            Intent intent = new Intent(ZhinanActivity.this, NewsInfoActivity.class);
            /*
             * 类型中含有 szxy 时，使用学校新闻页地址
             * */
            if (typeid.indexOf("szxy") >= 0) {
                // Takes the second character after "szxy", the same one passed on below as
                // tablename. For an alias ending "szxy12abc" this is "2". A value of "3" is sent
                // as an empty refex.
                String childbz = typeid.substring(typeid.indexOf("szxy") + 4, typeid.length()).substring(1, 2);
                if ("3".equals(childbz)) {
                    childbz = "";

                }
                String urlt = Urls.getHospitalurl(ZhinanActivity.this);
                intent.putExtra("URL", urlt + "News/newsmobile.jsp?refex=" + childbz + "&flg=0&newsId=" + n.content_id + "&schoolid=" + sharedPreferences.getString("UNITID", "-1") + "&loginname=" + sharedPreferences.getString("", ""));
            } else {
                intent.putExtra("URL", Urls.NEWS_BASE_PATH + "?contentid=" + n.content_id);
            }
            // Splits the text after "szxy" into three parts: its first character, its second
            // character and the rest. For "12abc" this gives childbz "1", tablename "2" and
            // typeid_temp "abc".
            String szxy = typeid.substring(typeid.indexOf("szxy") + 4, typeid.length());
            String childbz = szxy.substring(0, 1);
            String tablename = szxy.substring(1, 2);
            String typeid_temp = szxy.substring(2, szxy.length());
            intent.putExtra("childbz", childbz);
            intent.putExtra("tablename", tablename);
            intent.putExtra("typeid_temp", typeid_temp);

            startActivity(intent);
            // 已读发送广播，让该消息改变状态
            Intent bi = new Intent("com.elvifen.eduapp.Read_notice");
            // The receiver matches the item by content_id.
            bi.putExtra("content_id", n.content_id);
            sendBroadcast(bi);
        }
    }

}
