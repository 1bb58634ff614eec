/*
 * Thin subclass of PullToRefreshBannerListView that forwards the three constructors. Its own
 * OnRefreshListener type extends the parent's, so instances can be passed straight to the parent.
 */
package com.elvifen.eduapp.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 下拉刷新列表：下拉刷新、刷新完成、底部加载更多的显示与隐藏都沿用 PullToRefreshBannerListView，
 * 只是不显示其中的广告栏（那里默认就是隐藏的，这里从不调用 showSliderBannerGallery）。
 */
public class PullToRefreshListView extends PullToRefreshBannerListView {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public interface OnRefreshListener extends PullToRefreshBannerListView.OnRefreshListener {
	}
}
