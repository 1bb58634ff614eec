/*
 * A horizontal row whose single content view is measured without a width limit. Any width beyond
 * the row becomes a hidden menu, revealed by raising scrollX. startDragIfHorizontal claims a
 * gesture once it is clearly sideways and the menu has some width. onTouchEvent then drags scrollX
 * within [0, menuWidth], and on release smoothScrollTo settles the row open or closed through the
 * Scroller that computeScroll steps. A plain tap on a closed row is forwarded to a parent
 * AdapterView as an item click.
 */
package com.elvifen.eduapp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Scroller;

/**
 * 可左滑的列表行：内容比行宽出的部分（行尾的菜单按钮）平时藏在右边，左滑露出，右滑收起。
 * 状态经 OnSlideListener 回调：SLIDE_STATUS_OFF 收起，SLIDE_STATUS_START_SCROLL 滑动中，SLIDE_STATUS_ON 展开。
 */
public class SlideView extends LinearLayout {

	public static final int SLIDE_STATUS_OFF = 0;
	public static final int SLIDE_STATUS_START_SCROLL = 1;
	public static final int SLIDE_STATUS_ON = 2;

	public interface OnSlideListener {
		void onSlide(View view, int status);
	}

	private OnSlideListener onSlideListener;
	private final Scroller scroller;
	private final int touchSlop;
	private float downX, downY, lastX;
	private boolean dragging = false;

	public SlideView(Context context) {
		this(context, null);
	}

	public SlideView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/** 放入行的内容，内容可比行宽，超出部分即左滑露出的菜单 */
	public void setContentView(View view) {
		// Only one content view is kept; setting a new one drops the old one.
		removeAllViews();
		addView(view, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public void setOnSlideListener(OnSlideListener listener) {
		onSlideListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 子视图按不限宽度测量，以便宽出行宽
		super.onMeasure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), heightMeasureSpec);
		// Reports the parent's width instead of the content width, so the extra content lies past
		// the right edge.
		int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
				? getMeasuredWidth() : MeasureSpec.getSize(widthMeasureSpec);
		setMeasuredDimension(width, getMeasuredHeight());
	}

	/** 能滑出的最大距离：内容宽度超出行宽的部分 */
	private int menuWidth() {
		int content = 0;
		for (int i = 0; i < getChildCount(); i++) {
			content += getChildAt(i).getMeasuredWidth();
		}
		// E.g. 500 px of content in a 400 px row with no padding gives a 100 px menu; the result
		// is never negative.
		return Math.max(0, content + getPaddingLeft() + getPaddingRight() - getWidth());
	}

	/** 立即收起 */
	public void shrink() {
		// Stops any animation first so computeScroll cannot move the row again afterwards.
		scroller.forceFinished(true);
		if (getScrollX() != 0) {
			scrollTo(0, 0);
			notifySlide(SLIDE_STATUS_OFF);
		}
	}

	private void smoothScrollTo(int x) {
		scroller.forceFinished(true);
		scroller.startScroll(getScrollX(), 0, x - getScrollX(), 0, 250);
		invalidate();
		// The final state is reported when the animation starts, not when it ends.
		notifySlide(x == 0 ? SLIDE_STATUS_OFF : SLIDE_STATUS_ON);
	}

	private void notifySlide(int status) {
		if (onSlideListener != null) {
			onSlideListener.onSlide(this, status);
		}
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), 0);
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = ev.getX();
			downY = ev.getY();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (startDragIfHorizontal(ev)) {
				return true;
			}
			break;
		}
		return false;
	}

	private boolean startDragIfHorizontal(MotionEvent ev) {
		float dx = ev.getX() - downX, dy = ev.getY() - downY;
		// Needs sideways movement over twice the vertical: dx 30 with dy 12 starts a drag, dy 16
		// does not. Once set, dragging stays true until release, so later moves keep returning
		// true.
		if (!dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy) * 2 && menuWidth() > 0) {
			dragging = true;
			lastX = ev.getX();
			scroller.forceFinished(true);
			if (getParent() != null) {
				// 横向滑动期间列表不要纵向滚动
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			notifySlide(SLIDE_STATUS_START_SCROLL);
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 接下按下事件才能收到后续的横向滑动；纵向滑动仍由列表拦截
			downX = lastX = ev.getX();
			downY = ev.getY();
			dragging = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (startDragIfHorizontal(ev)) {
				// Moving left raises scrollX; the value is clamped to [0, menuWidth].
				int x = getScrollX() + (int) (lastX - ev.getX());
				scrollTo(Math.max(0, Math.min(menuWidth(), x)), 0);
				lastX = ev.getX();
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				dragging = false;
				// 滑过菜单一半即展开，否则收起
				smoothScrollTo(getScrollX() > menuWidth() / 2 ? menuWidth() : 0);
			} else if (getScrollX() != 0) {
				// 展开时点一下收起
				smoothScrollTo(0);
			} else if (getParent() instanceof AdapterView) {
				// 事件被本行接下了，点击要替列表转成条目点击
				AdapterView<?> list = (AdapterView<?>) getParent();
				// Returns INVALID_POSITION when the row is not one of the list's children.
				int position = list.getPositionForView(this);
				if (position != AdapterView.INVALID_POSITION) {
					list.performItemClick(this, position, list.getItemIdAtPosition(position));
				}
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				dragging = false;
				// A cancel without a drag leaves the row where it is.
				smoothScrollTo(getScrollX() > menuWidth() / 2 ? menuWidth() : 0);
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
