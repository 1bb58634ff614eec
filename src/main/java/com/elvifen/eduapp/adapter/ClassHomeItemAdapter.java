/*
 * Shows one news column as a paged list inside a pull-to-refresh banner list view, fetching 10
 * items per page through ApiClient. A pull-to-refresh resets to page 1 and replaces the rows,
 * while the footer button moves to the next page and appends its rows. setBannerListView must run
 * before notifyLoad or any load, because the callbacks use mBannerListView and footerMoreBtn. A
 * broadcast receiver registered in the constructor updates click counts, title colour and a shared
 * value. Tapping a row opens the detail activity and sends the same read broadcast that this
 * receiver handles.
 */
package com.elvifen.eduapp.adapter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvifen.eduapp.R;
import com.elvifen.eduapp.activity.NewsInfoActivity;
import com.elvifen.eduapp.config.Urls;
import com.elvifen.eduapp.models.ClassHomeList;
import com.elvifen.eduapp.models.ClassHomeTypes;
import com.elvifen.eduapp.models.JSONModel;
import com.elvifen.eduapp.ui.PullToRefreshBannerListView;
import com.elvifen.eduapp.utils.AndroidUtil;
import com.elvifen.eduapp.utils.ApiCallback;
import com.elvifen.eduapp.utils.ApiClient;
import com.elvifen.eduapp.utils.AsyncImageLoader;
import com.elvifen.eduapp.utils.ImageUtils;
import com.elvifen.eduapp.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * One object acts as the list's data source, its refresh listener, its row click listener and the
 * footer button's click listener, so all paging state stays in these fields.
 */
public class ClassHomeItemAdapter extends BaseAdapter implements
		PullToRefreshBannerListView.OnRefreshListener, AdapterView.OnItemClickListener, View.OnClickListener {

	private static final String TAG = "jw";

	private LayoutInflater mLayoutInflater;
	private Context mContext;
	private PullToRefreshBannerListView mBannerListView;
	/**
	 * Rows shown by getView. They are cleared only when a response arrives after a refresh, and
	 * each other successful page is appended.
	 */
	public List<ClassHomeList.News> mSchoolNewsList = new ArrayList<ClassHomeList.News>();
	/**
	 * One-based page number sent in the request args. onClick raises it before loading, and onFail
	 * lowers it again while it is above 1.
	 */
	private int mPageIndex = 1;
	/**
	 * Set by onRefresh and consumed by the next successful response, which clears the old rows
	 * before adding the new page.
	 */
	private boolean mRefresh = true;
	private Button footerMoreBtn;
	private ClassHomeTypes.NewsMng mNewMng;
	private int mcurrentscrollstate = 1;
	/**
	 * True from the start of lodDatas until a callback clears it. notifyLoad checks it to avoid
	 * starting a second first load.
	 */
	private boolean isLoading = false;
	/**
	 * Stays true until the first response parses, so notifyLoad triggers the automatic first
	 * refresh only until one load has succeeded.
	 */
	private boolean first = true;

	private ClassHomeList schoolNewsList = null;

	private String status;

	/**
	 * Static, so every instance shares it. The last CHANGE_VALUE broadcast to reach any instance
	 * sets it.
	 */
	public static String value = "";

	// 广播事件
	private IntentFilter intentFilter = new IntentFilter();
	/**
	 * The three action checks are separate ifs. Each intent runs only the branch whose action
	 * matches.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 读通知
			if ("com.elvifen.eduapp.Read_notice".equals(intent.getAction())) {
				// onItemClick in this class also sends this action, so tapping a row raises that
				// row's own click count.
				markRead(intent.getStringExtra("content_id"));
			}
			if ("com.elvifen.eduapp.IS_READ".equals(intent.getAction())) {
				String newid = intent.getStringExtra("newsid");
				markReadColor(newid);
			}
			if (intent.getAction().equals("CHANGE_VALUE")) {
				value = intent.getStringExtra("value");
			}
		}

	};

	public ClassHomeItemAdapter(Context context, ClassHomeTypes.NewsMng newMng, String status,
			String checkStatus) {
		this.status = status;
		mLayoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mNewMng = newMng;
		mContext = context;
		loader = new AsyncImageLoader(mContext);
		// 注册广播相关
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
	 * The footer button is looked up inside the list view, so the footer must already be added
	 * when this runs.
	 */
	public void setBannerListView(PullToRefreshBannerListView mBannerListView) {
		this.mBannerListView = mBannerListView;
		mBannerListView.setOnRefreshListener(this);
		mBannerListView.setOnItemClickListener(this);
		footerMoreBtn = (Button) mBannerListView
				.findViewById(R.id.footer_more_btn);
		footerMoreBtn.setOnClickListener(this);
	}

	public void notifyLoad() {
		if (!isLoading && first) {
			mBannerListView.requestRefresh();
		}
	}

	/**
	 * Builds args as "type_id,page,10". For example, type 5 on page 2 gives "5,2,10". A role
	 * broadcast is sent before each request.
	 */
	private void lodDatas() {
		Intent bi = new Intent("com.elvifen.eduapp.getRole");
		mContext.sendBroadcast(bi);
		SharedPreferences shared = mContext.getSharedPreferences(
				"ELVIFEN_NEWAPP_SP", Context.MODE_PRIVATE);
		Map<String, String> params = new HashMap<String, String>();
		params.put("serviceCode", "dz001");
		params.put("method", "getNewsList");
		StringBuffer sb = new StringBuffer();
		sb.append(mNewMng.type_id);
		sb.append(",");
		sb.append(String.valueOf(mPageIndex));
		sb.append(",");
		sb.append("10");
		params.put("args", sb.toString());
		// Set before the asynchronous call so that notifyLoad, which checks this flag, cannot
		// start a second load while this one is pending.
		isLoading = true;
		ApiClient.getClassHomeJson(mContext, params, new ApiCallback() {

			@Override
			public void onSuccess(JSONModel jsonModel) {

			}

			@Override
			public void onFail() {
				isLoading = false;
				// Undoes the increment from onClick so the next click asks for the same page
				// again. For example, a failed page 3 resets to 2, and the next click requests 3.
				// Page 1 is never lowered.
				if (mPageIndex > 1) {
					mPageIndex--;
				}
				footerMoreBtn.setEnabled(true);
				footerMoreBtn.setText("点击加载更多");
				mBannerListView.onRefreshComplete();
			}

			@Override
			public void onSuccessToJson(JSONObject jsonobject) {
				try {
					isLoading = false;
					// After the first parse, notifyLoad no longer triggers a refresh, even when
					// this page was empty.
					first = false;
					schoolNewsList = new ClassHomeList(jsonobject);
					if (mRefresh) {
						mRefresh = false;
						mSchoolNewsList.clear();
					}
					// A full page of 10 means more may exist, so the footer is shown; a short page
					// hides it. The button is re-enabled here because onClick disabled it.
					if (10 <= schoolNewsList.getNews().size()) {
						mBannerListView.showFooterView();
						footerMoreBtn.setEnabled(true);
						footerMoreBtn.setText("点击加载更多");
					} else {
						mBannerListView.hideFooterView();
					}
					// 添加到Adapter中

					mSchoolNewsList.addAll(schoolNewsList.getNews());

					notifyDataSetChanged();
					mBannerListView.onRefreshComplete();
					mBannerListView.hideSliderBannerGallery();
				} catch (Exception ex) {
					// A parse failure only stops the refresh indicator. The rows already shown
					// stay as they were.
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
	public Object getItem(int position) {
		return mSchoolNewsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Raises the click count of the first row whose content_id matches, parsing click_num with
	 * StringUtils.StrToInt, so "7" becomes "8". The list is redrawn even when no row matches.
	 */
	public void markRead(String tzggId) {
		for (int i = 0; i < mSchoolNewsList.size(); i++) {
			ClassHomeList.News n = mSchoolNewsList.get(i);
			if (tzggId.equals(n.content_id)) {
				n.click_num = String.valueOf(StringUtils.StrToInt(n.click_num) + 1);
				break;
			}
		}
		this.notifyDataSetChanged();
	}

	private AsyncImageLoader loader;


	/**
	 * Reuses the holder stored in a recycled row's tag, so findViewById runs only for newly
	 * inflated rows.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListViewItem listViewItem;
		View view = null;
		if (convertView != null) {
			view = convertView;
			listViewItem = (ListViewItem) view.getTag();
		} else {
			view = mLayoutInflater.inflate(R.layout.news_item, null);

			listViewItem = new ListViewItem();
			listViewItem.newsImgIv = (ImageView) view
					.findViewById(R.id.news_img_iv);
			listViewItem.newsTitleTv = (TextView) view
					.findViewById(R.id.news_title_tv);
			listViewItem.newsDescTv = (TextView) view
					.findViewById(R.id.news_desc_tv);
			listViewItem.newsClickTv = (TextView) view
					.findViewById(R.id.news_click_tv);
			listViewItem.newsTimeTv = (TextView) view
					.findViewById(R.id.news_time_tv);

			view.setTag(listViewItem);
		}

		ClassHomeList.News n = mSchoolNewsList.get(position);

		listViewItem.newsTitleTv.setTag(n.content_id);
		listViewItem.newsTitleTv.setText(Html.fromHtml(n.title));

        SharedPreferences shared = mContext.getSharedPreferences(
                "ELVIFEN_NEWAPP_SP", Context.MODE_PRIVATE);
		// The publish time goes in newsDescTv and the click count in newsTimeTv, while newsClickTv
		// is hidden.
		String clickText = n.click_num + "次点击";
		listViewItem.newsDescTv.setText(n.publish_time);

		listViewItem.newsTimeTv.setText(clickText);
		listViewItem.newsClickTv.setVisibility(View.GONE);

		// 图片
		String imgUrl = "";
		List<String> imgUrls = null;
		if (StringUtils.isNull(n.first_imgsmall)) {
			listViewItem.newsImgIv.setVisibility(View.GONE);
		} else {
			imgUrls = new ArrayList<String>();
			// A value with "|" after its first character is split, and the first part is shown.
			// For example, "a.jpg|b.jpg" shows a.jpg and stores both. A value that starts with "|"
			// is kept whole as one URL.
			if (n.first_imgsmall.indexOf("|") > 0) {
				String[] imgs = StringUtils.split(n.first_imgsmall, "|");
				imgUrl = imgs[0];
				for (int i = 0; i < imgs.length; i++) {
					imgUrls.add(imgs[i]);
				}
			} else {
				imgUrl = n.first_imgsmall;
				imgUrls.add(imgUrl);
			}
			for (String itemImgUrl : imgUrls) {
			}
			listViewItem.newsImgIv.setVisibility(View.VISIBLE);

			// The full URL list is stored on the image view under the about_body key.
			listViewItem.newsImgIv.setTag(R.id.about_body, imgUrls);
		}
		// Called for every row. imgUrl stays empty when the row has no image.
		ImageUtils.setImageUrlP(listViewItem.newsImgIv, imgUrl,
				R.drawable.sample, mContext);
		return view;
	}

	@Override
	public void onRefresh() {
		mPageIndex = 1;
		mRefresh = true;
		// Clears the page and refresh flag before loading, so the response replaces the rows
		// instead of appending.
		lodDatas();
	}

	// 点击查看通知公告详情
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Data starts at list position 1, so position 1 maps to element 0. Positions outside the
		// data, including the footer, are ignored.
		position = position - 1;
		if (position >= 0 && position < mSchoolNewsList.size()) {
			ClassHomeList.News n = mSchoolNewsList.get(position);
			SharedPreferences sp = mContext.getSharedPreferences(
					"ELVIFEN_NEWAPP_SP", Context.MODE_PRIVATE);
			// 通知公告详情
			Intent it = new Intent(mContext, NewsInfoActivity.class);
			it.putExtra("flag", "news");
			it.putExtra("title", mNewMng.type_name);
			it.putExtra("newsid", n.content_id);
			it.putExtra("reply_flg", n.reply_flg);
			// School id and login name come from SharedPreferences, with "-1" and an empty string
			// used when they are absent.
			String url = Urls.NEWS_BASE_PATH + "?alias=news&flg=0&newsId=" + n.content_id + "&schoolid=" + sp.getString("UNITID", "-1")
					+ "&loginname=" + sp.getString("USER_LOGINNAME", "") + "&userid=" + sp.getString("", "");
			it.putExtra("URL", url);
			mContext.startActivity(it);

			// 读通告广播
			Intent bi = new Intent("com.elvifen.eduapp.Read_notice");
			bi.putExtra("content_id", n.content_id);
			mContext.sendBroadcast(bi);
		}

	}

	/**
	 * Wraps the first matching title in a black font tag that getView renders with Html.fromHtml.
	 * Each new broadcast for the same id adds another wrapper around it.
	 */
	public void markReadColor(String newsid) {
		for (int i = 0; i < mSchoolNewsList.size(); i++) {
			ClassHomeList.News n = mSchoolNewsList.get(i);
			if (newsid.equals(n.content_id)) {
				n.title = "<font color='black'>"+n.title+"</font>";
				break;
			}
		}
		this.notifyDataSetChanged();
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		// The button stays disabled until a response re-enables it, and a failure also steps the
		// page back. This blocks repeat page requests.
		if (id == R.id.footer_more_btn) {
			// The button stays disabled until a response re-enables it (a failure also steps the
			// page back), which blocks repeat page requests.
			footerMoreBtn.setText("正在加载中...");
			footerMoreBtn.setEnabled(false);
			mPageIndex++;
			lodDatas();
		}
	}

	/**
	 * Row view holder stored in each row's tag by getView.
	 */
	public static class ListViewItem {
		public ImageView newsImgIv;
		public TextView newsTitleTv;
		public TextView newsDescTv;
		public TextView newsClickTv;
		public TextView newsTimeTv;
	}
}
