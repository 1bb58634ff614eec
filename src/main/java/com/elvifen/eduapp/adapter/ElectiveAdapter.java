/*
 * Pages a ViewPager over elective categories. Each map in the constructor's list gets its own
 * pull-to-refresh list view and ElectiveItemAdapter, created up front and kept for the adapter's
 * life. A page is bound to its adapter the first time it is shown, which also starts that page's
 * first load. Later visits only reattach the same view.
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

/**
 *
 * ElectiveAdapter 选课分页适配器，每页一个可下拉刷新的列表
 */
public class ElectiveAdapter extends PagerAdapter implements AdapterView.OnItemClickListener {

    /**
     * Indexed in step with mNewsAdapters, so the view and the adapter at position i belong to the
     * same category map.
     */
    private List<PullToRefreshBannerListView> mViews = new ArrayList<PullToRefreshBannerListView>();
    private List<ElectiveItemAdapter> mNewsAdapters = new ArrayList<ElectiveItemAdapter>();
    private Context mContext;
    private LayoutInflater layoutInflater;


    public ElectiveAdapter(Context context, List<Map<String, String>> list) {
        mContext = context;
        layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (int i = 0; i < list.size(); i++) {
            PullToRefreshBannerListView listView = new PullToRefreshBannerListView(
                    mContext);
            listView.setDivider(null);
            listView.setDividerHeight(0);
            mViews.add(listView);

            ElectiveItemAdapter adapter = new ElectiveItemAdapter(context,
                    list.get(i));
            mNewsAdapters.add(adapter);
        }
    }

    /**
     * Only detaches the view. It stays in mViews with its adapter and rows, so returning to the
     * page shows the list already loaded.
     */
    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView(mViews.get(position));
    }

    @Override
    public Object instantiateItem(View container, int position) {
        // 数据加载，view是一个ListView对象，为ListView绑定数据
        PullToRefreshBannerListView view = mViews.get(position);

        // getAdapter is null only on the first visit. The footer is added before setAdapter, as
        // older ListView versions require. setBannerListView must run before notifyLoad because
        // the item adapter reads the footer button and list view it stores there.
        if (view.getAdapter() == null) {
            final ElectiveItemAdapter itemAdapter = mNewsAdapters.get(position);
            View inflate = layoutInflater.inflate(R.layout.footer_view,
                    null);
            view.addFooterView(inflate);
            view.setAdapter(itemAdapter);
            view.hideFooterView();
            itemAdapter.setBannerListView(view);
            itemAdapter.notifyLoad();
        }
        ((ViewPager) container).addView(mViews.get(position), 0);
        return mViews.get(position);
    }

    /**
     * instantiateItem returns the page view itself, so an identity comparison is enough.
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        return mViews.size();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

}
