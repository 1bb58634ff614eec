/*
 * Supplies a ViewPager with one pull-to-refresh banner list page per entry in the column list of
 * the given NewsTypes. The constructor builds every page view and a matching NewsItemAdapter up
 * front, paired by index, so page i always shows column i. Each page's adapter is attached lazily
 * the first time the page is instantiated, together with a footer and a first load request.
 * getItemList reads a loaded news item back by page index and row index.
 */
package com.elvifen.eduapp.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.elvifen.eduapp.R;
import com.elvifen.eduapp.models.NewsList;
import com.elvifen.eduapp.models.NewsTypes;
import com.elvifen.eduapp.ui.PullToRefreshBannerListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 新闻主Adapter，加载各个新闻界面
 * 
 * 
 */
public class NewsMainAdapter extends PagerAdapter implements
		AdapterView.OnItemClickListener {
	private Context mContext;
	private NewsTypes schoolColumnss;
	private LayoutInflater layoutInflater;
	private List<PullToRefreshBannerListView> mViews = new ArrayList<PullToRefreshBannerListView>();
	private List<NewsItemAdapter> mNewsAdapters;
	private String status;

	public NewsMainAdapter(Context context, NewsTypes schoolColumns,
			String status, String parent_id) {
		this.mNewsAdapters = new ArrayList<NewsItemAdapter>();
		this.schoolColumnss = schoolColumns;
		this.mContext = context;
		this.status = status;
		this.layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		PullToRefreshBannerListView mBannerListView;
		NewsItemAdapter mNewsItemAdapter;
		// Views and item adapters are added in the same loop, so mViews and mNewsAdapters stay the
		// same length and index-aligned; an empty column list gives a pager with zero pages.
		for (int i = 0; i < schoolColumns.getNewsMngList().size(); i++) {
			mBannerListView = new PullToRefreshBannerListView(mContext);
			mBannerListView.setDivider(mContext.getResources().getDrawable(
					R.color.divider_list));
			mBannerListView.setDividerHeight(1);
			// Each page offers a long-press context menu with a single entry, the delete label.
			mBannerListView
					.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

						@Override
						public void onCreateContextMenu(ContextMenu menu,
								View v, ContextMenu.ContextMenuInfo menuInfo) {
							menu.add("删除");
						}
					});
			mViews.add(mBannerListView);
			mNewsItemAdapter = new NewsItemAdapter(context,
					schoolColumns.getNewsMngList().get(i), status, parent_id);
			mNewsAdapters.add(mNewsItemAdapter);
		}
	}

	/**
	 * Returns row index_v of page index_h; index_h must be a valid page index or mNewsAdapters.get
	 * throws before the loop runs.
	 */
	public NewsList.News getItemList(int index_h, int index_v) {
		NewsItemAdapter adaper = mNewsAdapters.get(index_h);
		NewsList.News mNewList = null;
		for (int i = 0; i < schoolColumnss.getNewsMngList().size(); i++) {
			if (index_h == i) {
				mNewList = adaper.mSchoolNewsList.get(index_v);
			}
		}
		return mNewList;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView(mViews.get(position));
	}

	@Override
	public Object instantiateItem(View container, int position) {
		PullToRefreshBannerListView listView = mViews.get(position);
		// A null adapter marks a page that has not been wired yet, so the footer, adapter and
		// first load happen once per page even though the pager re-adds views as the user swipes;
		// the footer goes in before setAdapter because older ListView versions reject footers
		// added after an adapter is set.
		if (listView.getAdapter() == null) {
			final NewsItemAdapter adapter = mNewsAdapters.get(position);
			View mView = layoutInflater.inflate(R.layout.footer_view, null);
			listView.addFooterView(mView);
			listView.setAdapter(adapter);
			listView.hideFooterView();
			adapter.setBannerListView(listView);
			adapter.notifyLoad();
		}
		((ViewPager) container).addView(listView, 0);
		return mViews.get(position);
	}

	@Override
	public int getCount() {
		return mViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
