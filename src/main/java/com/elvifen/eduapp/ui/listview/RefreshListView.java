package com.elvifen.eduapp.ui.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

/**
 * 下拉刷新、上拉（或点底部）加载更多的 ListView。头部占第 0 行，所以数据行的 position 从 1 开始。
 * 刷新/加载由 IXListViewListener 执行，完成后调用 stopRefresh / stopLoadMore 收起。
 */
public class RefreshListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_LOADING = 2;
	// 拖动阻尼：手指移动 1.8 像素头部长 1 像素
	private static final float OFFSET_RADIO = 1.8f;
	private static final int SCROLL_DURATION = 400;

	private IXListViewListener listener;
	private final Scroller scroller;
	private float lastY = -1;
	// 当前回弹的是头部还是底部
	private boolean scrollBackHeader;

	private final LinearLayout headerView;
	private final TextView headerText;
	private final ProgressBar headerProgress;
	private final int headerContentHeight;
	private int headerState = STATE_NORMAL;
	private boolean enablePullRefresh = true;
	private boolean pullRefreshing = false;

	private final LinearLayout footerView;
	private final TextView footerText;
	private final ProgressBar footerProgress;
	private final int pullLoadDelta;
	private int footerState = STATE_NORMAL;
	private boolean enablePullLoad = false;
	private boolean pullLoading = false;

	public RefreshListView(Context context) {
		this(context, null);
	}

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		float density = getResources().getDisplayMetrics().density;
		headerContentHeight = (int) (60 * density);
		pullLoadDelta = (int) (50 * density);

		// 头部：可见高度随下拉变化，内容贴底
		headerView = new LinearLayout(context);
		headerView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
		LinearLayout headerContent = newRow(context, headerContentHeight);
		headerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		headerText = newText(context);
		headerContent.addView(headerProgress);
		headerContent.addView(headerText);
		headerView.addView(headerContent);
		headerView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		addHeaderView(headerView, null, false);
		setHeaderState(STATE_NORMAL);

		// 底部：内容下方的留白随上拉变化
		footerView = newRow(context, (int) (48 * density));
		footerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		footerText = newText(context);
		footerView.addView(footerProgress);
		footerView.addView(footerText);
		footerView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		LinearLayout footerWrap = new LinearLayout(context);
		footerWrap.addView(footerView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		addFooterView(footerWrap, null, false);
		setFooterState(STATE_NORMAL);
		footerView.setVisibility(View.GONE);
	}

	private static LinearLayout newRow(Context context, int height) {
		LinearLayout row = new LinearLayout(context);
		row.setGravity(Gravity.CENTER);
		row.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
		row.setMinimumHeight(height);
		return row;
	}

	private static TextView newText(Context context) {
		TextView text = new TextView(context);
		text.setTextSize(14);
		text.setTextColor(0xFF666666);
		text.setPadding(16, 0, 0, 0);
		return text;
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		enablePullRefresh = enable;
		headerView.getChildAt(0).setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	public void setPullLoadEnable(boolean enable) {
		enablePullLoad = enable;
		if (!enable) {
			footerView.setVisibility(View.GONE);
		} else {
			pullLoading = false;
			footerView.setVisibility(View.VISIBLE);
			setFooterState(STATE_NORMAL);
		}
	}

	/** 刷新结束，头部收起 */
	public void stopRefresh() {
		if (pullRefreshing) {
			pullRefreshing = false;
			setHeaderState(STATE_NORMAL);
			resetHeaderHeight();
		}
	}

	/** 加载更多结束，底部恢复 */
	public void stopLoadMore() {
		if (pullLoading) {
			pullLoading = false;
			setFooterState(STATE_NORMAL);
		}
	}

	private void setHeaderState(int state) {
		headerState = state;
		headerProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
		headerText.setText(state == STATE_READY ? "松开刷新数据" : state == STATE_LOADING ? "正在加载..." : "下拉刷新");
	}

	private void setFooterState(int state) {
		footerState = state;
		footerProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
		footerText.setText(state == STATE_READY ? "松开载入更多" : state == STATE_LOADING ? "正在加载..." : "查看更多");
	}

	private int getHeaderHeight() {
		return headerView.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = headerView.getLayoutParams();
		lp.height = Math.max(0, height);
		headerView.setLayoutParams(lp);
	}

	private void updateHeaderHeight(float delta) {
		setHeaderHeight((int) delta + getHeaderHeight());
		if (enablePullRefresh && !pullRefreshing) {
			setHeaderState(getHeaderHeight() > headerContentHeight ? STATE_READY : STATE_NORMAL);
		}
		setSelection(0);
	}

	/** 回弹头部：刷新中停在内容高度，否则收起 */
	private void resetHeaderHeight() {
		int height = getHeaderHeight();
		if (height == 0 || (pullRefreshing && height <= headerContentHeight)) {
			return;
		}
		int finalHeight = pullRefreshing ? headerContentHeight : 0;
		scrollBackHeader = true;
		scroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
		invalidate();
	}

	private int getFooterBottom() {
		return footerView.getPaddingBottom();
	}

	private void setFooterBottom(int bottom) {
		footerView.setPadding(0, 0, 0, Math.max(0, bottom));
	}

	private void updateFooterHeight(float delta) {
		int bottom = getFooterBottom() + (int) delta;
		if (enablePullLoad && !pullLoading) {
			setFooterState(bottom > pullLoadDelta ? STATE_READY : STATE_NORMAL);
		}
		setFooterBottom(bottom);
	}

	private void resetFooterHeight() {
		int bottom = getFooterBottom();
		if (bottom > 0) {
			scrollBackHeader = false;
			scroller.startScroll(0, bottom, 0, -bottom, SCROLL_DURATION);
			invalidate();
		}
	}

	private void startLoadMore() {
		if (!enablePullLoad || pullLoading) {
			return;
		}
		pullLoading = true;
		setFooterState(STATE_LOADING);
		if (listener != null) {
			listener.onLoadMore();
		}
	}

	private boolean atBottom() {
		return getLastVisiblePosition() == getCount() - 1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (lastY == -1) {
			lastY = ev.getRawY();
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			final float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			if (enablePullRefresh && getFirstVisiblePosition() == 0 && (getHeaderHeight() > 0 || deltaY > 0)) {
				updateHeaderHeight(deltaY / OFFSET_RADIO);
				return true;
			} else if (enablePullLoad && atBottom() && (getFooterBottom() > 0 || deltaY < 0)) {
				updateFooterHeight(-deltaY / OFFSET_RADIO);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// 松手
			lastY = -1;
			if (getFirstVisiblePosition() == 0) {
				if (enablePullRefresh && !pullRefreshing && headerState == STATE_READY
						&& ev.getAction() == MotionEvent.ACTION_UP) {
					pullRefreshing = true;
					setHeaderState(STATE_LOADING);
					if (listener != null) {
						listener.onRefresh();
					}
				}
				resetHeaderHeight();
			}
			if (atBottom()) {
				if (footerState == STATE_READY && ev.getAction() == MotionEvent.ACTION_UP) {
					startLoadMore();
				}
				resetFooterHeight();
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			if (scrollBackHeader) {
				setHeaderHeight(scroller.getCurrY());
			} else {
				setFooterBottom(scroller.getCurrY());
			}
			postInvalidate();
		}
		super.computeScroll();
	}
}
