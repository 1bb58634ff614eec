/*
 * Shows a swipeable banner with one page per top news item. The constructor inflates every page up
 * front and fills in its title and image. The pager then adds and removes those same cached views
 * by position. Tapping a page opens NewsInfoActivity with a URL built from that item's content id.
 */
package com.elvifen.eduapp.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvifen.eduapp.R;
import com.elvifen.eduapp.activity.NewsInfoActivity;
import com.elvifen.eduapp.config.Urls;
import com.elvifen.eduapp.models.NewsList.NewsTop;
import com.elvifen.eduapp.utils.AsyncImageLoader;
import com.elvifen.eduapp.utils.ImageUtils;

import java.util.ArrayList;
import java.util.List;

public class NewsBannerAdapter extends PagerAdapter implements OnClickListener {

	private Context mContext;
	/**
	 * Holds one prebuilt page per NewsTop, in list order, so a pager position always maps to the
	 * same view in both instantiateItem and destroyItem.
	 */
	private List<View> mViews = new ArrayList<View>();
	private List<NewsTop> mNewsTops;
	private LayoutInflater mLayoutInflater;
	private AsyncImageLoader loader;

	public NewsBannerAdapter(Context context, List<NewsTop> newstops, Drawable drawable) {
		mContext = context;
		loader = new AsyncImageLoader(mContext);
		mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mNewsTops = newstops;
		for (NewsTop newstop : mNewsTops) {
			View view = mLayoutInflater.inflate(R.layout.news_gallery_item, null);
			view.setOnClickListener(this);
			// The tag carries the NewsTop itself, so onClick can find the tapped item without
			// knowing its position.
			view.setTag(newstop);
			ImageView iv = (ImageView) view.findViewById(R.id.gallery_iv);
			TextView titletxt = ((TextView) view.findViewById(R.id.gallery_txt));
			titletxt.setText(newstop.title);
			ImageUtils.setImageUrl(iv, newstop.first_img, loader, R.drawable.sample);
			mViews.add(view);
		}
	}

	@Override
	public int getCount() {
		return mNewsTops.size();
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView(mViews.get(position));
	}

	@Override
	public Object instantiateItem(View viewGroup, int index) {

		View view = mViews.get(index);

		ViewPager vp = (ViewPager) viewGroup;
		// The cached view object is returned as the page key, which is why isViewFromObject can
		// compare by identity.
		vp.addView(view, 0);

		return mViews.get(index);
	}

	@Override
	public boolean isViewFromObject(View view, Object obj) {
		return view == obj;
	}

	@Override
	public void onClick(View v) {
		NewsTop newsTop = (NewsTop) v.getTag();
		// Only views built in the constructor carry a NewsTop tag; any other view has no tag, gets
		// null here and is ignored.
		if (newsTop != null) {

			Intent i = new Intent(mContext, NewsInfoActivity.class);
			i.putExtra("URL", Urls.NEWS_BASE_PATH + "?contentid=" + newsTop.content_id);
			mContext.startActivity(i);
		}
	}

}
