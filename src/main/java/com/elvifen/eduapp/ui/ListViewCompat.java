package com.elvifen.eduapp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 下拉刷新（沿用 PullToRefreshListView，OnRefreshListener 也是它的）再加上加载更多的列表：滚到底部停下或点击底部时回调 OnLoadListener。
 * 行可以是 SlideView：横向滑动交给行自己处理，本列表只在纵向滑动时接管触摸。
 */
public class ListViewCompat extends PullToRefreshListView implements AbsListView.OnScrollListener {

	// 每页条数：一次结果少于这个数即认为已全部加载
	private static final int PAGE_SIZE = 10;

	// 底部"加载更多"；设为 GONE 时不占位，也不再加载
	protected TextView mFooter;
	private OnLoadListener mOnLoadListener;
	private boolean isLoading = false;
	private boolean isLoadFull = false;

	public ListViewCompat(Context context) {
		super(context);
		init(context);
	}

	public ListViewCompat(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mFooter = new TextView(context);
		int padding = (int) (15 * getResources().getDisplayMetrics().density);
		mFooter.setPadding(0, padding, 0, padding);
		mFooter.setGravity(Gravity.CENTER);
		mFooter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				load();
			}
		});
		// 外包一层：底部 GONE 时高度为 0（ListView 里直接 GONE 的行仍占位）；不可选中：点击底部不会当作行点击
		FrameLayout wrapper = new FrameLayout(context);
		wrapper.addView(mFooter, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addFooterView(wrapper, null, false);
		updateFooter();
		setOnScrollListener(this);
	}

	public void setOnLoadListener(OnLoadListener onLoadListener) {
		mOnLoadListener = onLoadListener;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 滚过顶部后停在底部时加载下一页；整页都显示得下时（首行仍可见）不自动加载，以免和下拉刷新同时发生，可点击底部加载
		if (scrollState == SCROLL_STATE_IDLE && getFirstVisiblePosition() > 0
				&& getLastVisiblePosition() == getCount() - 1) {
			load();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	private void load() {
		if (isLoading || isLoadFull || mOnLoadListener == null || mFooter.getVisibility() != VISIBLE) {
			return;
		}
		isLoading = true;
		updateFooter();
		mOnLoadListener.onLoad();
	}

	/**
	 * 加载下一页结束。
	 */
	public void onLoadComplete() {
		isLoading = false;
		updateFooter();
	}

	/**
	 * 本次得到的条数，少于一页时不再自动加载。
	 */
	public void setResultSize(int resultSize) {
		isLoadFull = resultSize < PAGE_SIZE;
		updateFooter();
	}

	private void updateFooter() {
		mFooter.setText(isLoading ? "正在加载..." : isLoadFull ? "已全部加载" : "点击加载更多");
	}

	public interface OnLoadListener {
		public void onLoad();
	}
}
