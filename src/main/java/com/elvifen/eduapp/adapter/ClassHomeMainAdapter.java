/*
 * Serves one pull-to-refresh news list per column as a ViewPager page. All list views and their
 * ClassHomeItemAdapters are created in the constructor. Wiring waits until a page is first
 * instantiated: the footer is added, the adapter is attached and bound, and notifyLoad starts the
 * first refresh. The views are kept in mViews, so a destroyed page is reattached later without
 * being wired again.
 */
package com.elvifen.eduapp.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.elvifen.eduapp.R;
import com.elvifen.eduapp.models.ClassHomeTypes;
import com.elvifen.eduapp.ui.PullToRefreshBannerListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 班级天地
 */
public class ClassHomeMainAdapter extends PagerAdapter implements
		AdapterView.OnItemClickListener {

	private Context mContext;
	private List<PullToRefreshBannerListView> mViews = new ArrayList<PullToRefreshBannerListView>();
	private List<ClassHomeItemAdapter> mNewsAdapters = new ArrayList<ClassHomeItemAdapter>();
	private ClassHomeTypes schoolColumnss;
	private LayoutInflater layoutInflater;

	private String status;

	public ClassHomeMainAdapter(Context context, ClassHomeTypes schoolColumns,
                                String status, String checkStatus) {
		super();
		this.schoolColumnss = schoolColumns;
		this.mContext = context;
		this.status = status;
		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		PullToRefreshBannerListView mBannerListView;
		ClassHomeItemAdapter mNewsAdapter;
		// Creates one view and one adapter per column, so mViews, mNewsAdapters and the column
		// list share the same indices.
		for (int i = 0; i < schoolColumns.getNewsMngList().size(); i++) {
			mBannerListView = new PullToRefreshBannerListView(mContext);
			mBannerListView.setDivider(mContext.getResources().getDrawable(
					R.color.divider_list));
			mBannerListView.setDividerHeight(1);
			mViews.add(mBannerListView);
			mNewsAdapter = new ClassHomeItemAdapter(context,
					schoolColumns.getNewsMngList().get(i), status, checkStatus);
			mNewsAdapters.add(mNewsAdapter);
		}
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((mViews.get(position)));
	}

	@Override
	public Object instantiateItem(View container, int position) {
		PullToRefreshBannerListView view = mViews.get(position);
		// A null adapter marks a page's first instantiation. The footer is added before
		// setBannerListView because that method looks up the footer's button inside the list.
		if (view.getAdapter() == null) {
			ClassHomeItemAdapter mNewsAdapter = mNewsAdapters.get(position);
			View footerView = layoutInflater.inflate(R.layout.footer_view,
					null);
			view.addFooterView(footerView);
			view.setAdapter(mNewsAdapter);
			view.hideFooterView();
			mNewsAdapter.setBannerListView(view);
			mNewsAdapter.notifyLoad();

		}
		((ViewPager) container).addView(view, 0);
		// The view itself is the page key, which is why isViewFromObject compares by identity.
		return mViews.get(position);
	}

	@Override
	public int getCount() {
		return mViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself, so a page matches only its own view.
		return view == object;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

}
