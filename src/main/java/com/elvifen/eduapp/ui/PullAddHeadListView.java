/*
 * Pull-to-refresh list with one extra header that can be shown or hidden. setOnRefreshListener
 * wraps the caller's listener so that onRefreshComplete runs before the callback. addHeaderView
 * remembers the view it receives, so showHeaderView and hideHeaderView can toggle it.
 */
package com.elvifen.eduapp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 下拉刷新列表，顶部另有一个可显示/隐藏的头部（如"点击加载更多"），用于较早的内容加在上方的列表。
 * 下拉手势与刷新头沿用 PullToRefreshListView。
 */
public class PullAddHeadListView extends PullToRefreshListView {

	// 最后一次 addHeaderView(View) 加入的头部，由 showHeaderView/hideHeaderView 控制
	private View headerView;

	public PullAddHeadListView(Context context) {
		super(context);
	}

	public PullAddHeadListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullAddHeadListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 本类没有"刷新完成"的调用：松手（或 requestRefresh）时先收起下拉头，再通知监听，加载进度由页面自己显示。
	 */
	public void setOnRefreshListener(final OnRefreshListener onRefreshListener) {
		super.setOnRefreshListener(new PullToRefreshBannerListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Closing first means the page never has to report completion itself.
				onRefreshComplete();
				if (onRefreshListener != null) {
					onRefreshListener.onRefresh();
				}
			}
		});
	}

	/**
	 * 头部外面包一层 FrameLayout：隐藏时头部设为 GONE，外层高度随之为 0（ListView 里直接 GONE 的行仍占位）。
	 */
	@Override
	public void addHeaderView(View v) {
		// Only the last view added is remembered; earlier headers stay in the list, but show and
		// hide no longer reach them.
		headerView = v;
		FrameLayout wrapper = new FrameLayout(getContext());
		wrapper.addView(v, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		super.addHeaderView(wrapper);
	}

	public void hideHeaderView() {
		if (headerView != null) {
			headerView.setVisibility(View.GONE);
		}
	}

	public void showHeaderView() {
		if (headerView != null) {
			headerView.setVisibility(View.VISIBLE);
		}
	}

	public interface OnRefreshListener {
		public void onRefresh();
	}
}
