/*
 * Shows one pull-to-refresh list per entry of typelist in a ViewPager, each backed by its own
 * BXItemAdapter built from that entry's map. All lists and adapters are made up front, but a list
 * gets its footer, adapter and listeners, and starts its first load, only the first time its page
 * is instantiated, so data is fetched lazily page by page. Later instantiations just put the
 * existing view back into the pager.
 */
package com.elvifen.eduapp.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.elvifen.eduapp.R;
import com.elvifen.eduapp.ui.PullToRefreshBannerListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BXMainAdapter extends PagerAdapter implements AdapterView.OnItemClickListener {

    private Context mContext;
    private List<PullToRefreshBannerListView> mViews = new ArrayList<PullToRefreshBannerListView>();
    private List<BXItemAdapter> mNewsAdapters = new ArrayList<BXItemAdapter>();
    private LayoutInflater layoutInflater;

    /**
     * Fills both lists in the same order, so index i of mViews and of mNewsAdapters belongs to
     * typelist entry i. Each adapter registers its broadcast receiver here, even for pages never
     * shown, and an empty typelist gives a pager with no pages.
     */
    public BXMainAdapter(Context mContext, List<Map<String, String>> typelist) {
        this.mContext = mContext;
        this.layoutInflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (int i = 0; i < typelist.size(); i++) {
            PullToRefreshBannerListView mListView = new PullToRefreshBannerListView(mContext);
            mListView.setDivider(this.mContext.getResources().getDrawable(R.color.divider_list)); //设置分割线
            mListView.setDividerHeight(1); //设置分割线高度
            mViews.add(mListView);
            BXItemAdapter mAdapter = new BXItemAdapter(mContext, typelist.get(i));
            mNewsAdapters.add(mAdapter);
        }
    }

    @Override
    public Object instantiateItem(View view, int pos) {
        PullToRefreshBannerListView mListView = mViews.get(pos);
        // A null adapter marks a list not yet set up. The footer is added before setAdapter and
        // before setBannerListView, which looks up the footer's button.
        if (mListView.getAdapter() == null) {
            BXItemAdapter mAdapter = mNewsAdapters.get(pos);
            View footerView = layoutInflater.inflate(R.layout.footer_view, null);
            mListView.addFooterView(footerView);
            mListView.setAdapter(mAdapter);
            mListView.hideFooterView();
            mAdapter.setBannerListView(mListView);
            mAdapter.notifyLoad();
        }
        ((ViewPager) view).addView(mViews.get(pos), 0);
        return mViews.get(pos);
    }

    @Override
    public int getCount() {
        return mViews.size();
    }

    /**
     * Only detaches the view; the list keeps its adapter and rows, so a page that comes back is
     * not loaded again.
     */
    @Override
    public void destroyItem(View view, int position, Object object) {
        ((ViewPager) view).removeView(mViews.get(position));
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }
}
