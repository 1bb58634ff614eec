/*
 * Tracks vertical drags that continue past the top or bottom edge of a GridView and reports them.
 * onTouchEvent follows one gesture at a time. ACTION_DOWN resets the running total. Each
 * ACTION_MOVE that starts or continues an overscroll adds its step to totalDistance and reports
 * it. ACTION_UP or ACTION_CANCEL reports the release, and on UP alone the total is compared with a
 * density-scaled threshold. Listeners come only from the Context given to the constructor, when it
 * implements the interfaces; this class has no setter for them.
 */
package com.elvifen.eduapp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * 能感知越界拖动的 GridView：在顶部继续下拉或在底部继续上拉时，把拖动距离报给
 * OverScrollTinyListener；松手时拖过一定距离则回调 OverScrollListener 的 headerScroll / footerScroll。
 * 布局所在的 Activity 实现了这两个接口时自动作为监听者。
 */
public class OverScrollGridView extends GridView {

	/** 松手时越界拖动超过此距离（dp）才算下拉/上拉 */
	private static final int TRIGGER_DP = 60;

	public interface OverScrollListener {
		/** 在顶部下拉后松手 */
		void headerScroll();

		/** 在底部上拉后松手 */
		void footerScroll();
	}

	public interface OverScrollTinyListener {
		/**
		 * @param tinyDistance 本次移动的距离，向下为正
		 * @param totalDistance 越界后累计的距离，顶部下拉为正，底部上拉为负
		 */
		void scrollDistance(int tinyDistance, int totalDistance);

		/** 越界拖动后松手 */
		void scrollLoosen();
	}

	private OverScrollListener overScrollListener;
	private OverScrollTinyListener overScrollTinyListener;
	/**
	 * Y of the previous event in the gesture; each move measures its step from here.
	 */
	private float lastY;
	/**
	 * Running overscroll sum: zero means not overscrolling, positive is a pull at the top,
	 * negative a pull at the bottom.
	 */
	private int totalDistance = 0;
	private final int triggerDistance;

	public OverScrollGridView(Context context) {
		this(context, null);
	}

	public OverScrollGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Converts 60 dp to pixels, e.g. density 2.0 gives a 120 px threshold.
		triggerDistance = (int) (TRIGGER_DP * getResources().getDisplayMetrics().density);
		if (context instanceof OverScrollListener) {
			overScrollListener = (OverScrollListener) context;
		}
		if (context instanceof OverScrollTinyListener) {
			overScrollTinyListener = (OverScrollTinyListener) context;
		}
	}

	/** 放在滚动视图里（高度不限）时按全部行的高度显示 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			// A quarter of Integer.MAX_VALUE still fits in the size bits of a MeasureSpec, and
			// AT_MOST lets GridView grow to the height of all its rows.
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float y = ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = y;
			totalDistance = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			// Positive when the finger moves down; truncated toward zero, e.g. a 2.7 px step
			// counts as 2.
			int tiny = (int) (y - lastY);
			lastY = y;
			boolean atTop = !canScrollVertically(-1), atBottom = !canScrollVertically(1);
			// 已在越界中，或在顶部往下拉、在底部往上拉
			if (totalDistance != 0 || (atTop && tiny > 0) || (atBottom && tiny < 0)) {
				int before = totalDistance;
				totalDistance += tiny;
				// 拉回越过起点时结束本次越界
				if ((before > 0 && totalDistance < 0) || (before < 0 && totalDistance > 0)) {
					totalDistance = 0;
				}
				if (overScrollTinyListener != null) {
					overScrollTinyListener.scrollDistance(tiny, totalDistance);
				}
				if (totalDistance != 0) {
					// Consuming the move while overscrolled keeps GridView from also scrolling its
					// content; once the total is back to zero the event falls through to normal
					// scrolling.
					return true;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			int total = totalDistance;
			totalDistance = 0;
			if (total != 0) {
				if (overScrollTinyListener != null) {
					overScrollTinyListener.scrollLoosen();
				}
				// A cancelled gesture only reports the release; header and footer actions need a
				// real ACTION_UP.
				if (overScrollListener != null && ev.getAction() == MotionEvent.ACTION_UP) {
					// With a 120 px threshold, a total of 130 calls headerScroll, −130 calls
					// footerScroll, and 100 only triggers scrollLoosen.
					if (total >= triggerDistance) {
						overScrollListener.headerScroll();
					} else if (total <= -triggerDistance) {
						overScrollListener.footerScroll();
					}
				}
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
}
