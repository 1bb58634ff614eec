/*
 * Adapts ListViewCompat to a listener with onRefresh and onLoadMore, and to stopRefresh and
 * stopLoadMore names. setXListViewListener installs both callbacks on the parent. Loading more
 * starts disabled, because each constructor hides mFooter.
 */
package com.elvifen.eduapp.ui.listview;

import android.content.Context;
import android.util.AttributeSet;

import com.elvifen.eduapp.ui.ListViewCompat;

/**
 * 下拉刷新、点底部（或滚到底）加载更多的 ListView：即 ListViewCompat，换成 IXListViewListener、
 * stopRefresh / stopLoadMore 的叫法。下拉头占第 0 行，所以数据行的 position 从 1 开始。
 */
public class RefreshListView extends ListViewCompat {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private boolean enablePullRefresh = true;

	public RefreshListView(Context context) {
		super(context);
		setPullLoadEnable(false);
	}

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setPullLoadEnable(false);
	}

	public void setXListViewListener(final IXListViewListener listener) {
		// The listener must not be null, since both callbacks call it without a check.
		setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (enablePullRefresh) {
					listener.onRefresh();
				} else {
					onRefreshComplete();
				}
			}
		});
		setOnLoadListener(new OnLoadListener() {
			@Override
			public void onLoad() {
				listener.onLoadMore();
			}
		});
	}

	/** 关掉时下拉松手即收起，不刷新 */
	public void setPullRefreshEnable(boolean enable) {
		enablePullRefresh = enable;
	}

	/** 关掉时不显示底部，也不加载更多 */
	public void setPullLoadEnable(boolean enable) {
		// Only the footer's visibility changes; the load listener stays installed.
		mFooter.setVisibility(enable ? VISIBLE : GONE);
	}

	/** 刷新结束，下拉头收起 */
	public void stopRefresh() {
		onRefreshComplete();
	}

	/** 加载更多结束，底部恢复 */
	public void stopLoadMore() {
		onLoadComplete();
	}
}
