/*
 * Lays out children side by side, each one page wide, and pages between them horizontally.
 * onInterceptTouchEvent takes over a gesture once it moves mostly sideways past the touch slop.
 * onTouchEvent then follows the finger with scrollTo and picks a target page on release.
 * snapToScreen animates there through the Scroller, which computeScroll steps each frame.
 * mCurScreen holds the selected page, and onLayout reapplies it whenever no animation is running.
 */
package com.elvifen.eduapp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 横向分屏：每个子 View 占满一屏，左右滑动切换，松手后对齐到最近的一屏（快速滑动则翻到相邻一屏）。
 */
public class ScrollLayout extends ViewGroup {

	// 翻屏所需的最小速度（像素/秒）
	private static final int SNAP_VELOCITY = 600;

	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	/**
	 * Index of the selected page; only snapToScreen changes it.
	 */
	private int mCurScreen;
	private int mTouchSlop;
	private float mLastMotionX;
	private float mDownX;
	private float mDownY;
	private boolean mDragging;
	private OnScreenChangeListener mOnScreenChangeListener;

	public ScrollLayout(Context context) {
		this(context, null);
	}

	public ScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int childWidthSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int childHeightSpec = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(childWidthSpec, childHeightSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			// Child i spans x from i*width, e.g. with a width of 720, child 2 covers 1440 to 2160.
			getChildAt(i).layout(i * width, 0, (i + 1) * width, b - t);
		}
		// Re-pins the scroll to the current page after a size change but leaves a running
		// animation alone.
		if (mScroller.isFinished()) {
			scrollTo(mCurScreen * width, 0);
		}
	}

	public int getCurrentScreenIndex() {
		return mCurScreen;
	}

	/**
	 * 滚动到第 whichScreen 屏（越界时取最近的一屏），屏号变化时通知监听。
	 */
	private void snapToScreen(int whichScreen) {
		// Clamps into [0, count−1]; with no children this becomes max(0, −1) = 0.
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		int delta = whichScreen * getWidth() - getScrollX();
		if (delta != 0) {
			// Duration is 2 ms per pixel, capped at 600 ms, e.g. 200 px takes 400 ms.
			mScroller.startScroll(getScrollX(), 0, delta, 0, Math.min(Math.abs(delta) * 2, 600));
			invalidate();
		}
		if (whichScreen != mCurScreen) {
			mCurScreen = whichScreen;
			if (mOnScreenChangeListener != null) {
				mOnScreenChangeListener.onScreenChange(mCurScreen);
			}
		}
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastMotionX = ev.getX();
			mDownY = ev.getY();
			// 还在滚动时按下，直接接管
			mDragging = !mScroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(ev.getX() - mDownX);
			// The sideways distance must exceed both the slop and the vertical distance, so
			// vertical swipes stay with the children.
			if (dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY)) {
				mDragging = true;
				mLastMotionX = ev.getX();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		float x = ev.getX();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			// Start of the last page; clamping keeps a drag from going before the first page or
			// past the last.
			int maxScrollX = Math.max(0, (getChildCount() - 1) * getWidth());
			// The finger moving left (x decreasing) raises scrollX and reveals the next page.
			int newScrollX = (int) (getScrollX() + mLastMotionX - x);
			scrollTo(Math.max(0, Math.min(newScrollX, maxScrollX)), 0);
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mVelocityTracker.computeCurrentVelocity(1000);
			int velocityX = (int) mVelocityTracker.getXVelocity();
			// Positive velocity is a rightward fling, which goes back one page; e.g. 800 px/s on
			// page 2 snaps to page 1.
			if (velocityX > SNAP_VELOCITY && mCurScreen > 0) {
				snapToScreen(mCurScreen - 1);
			} else if (velocityX < -SNAP_VELOCITY && mCurScreen < getChildCount() - 1) {
				snapToScreen(mCurScreen + 1);
			} else if (getWidth() > 0) {
				// Otherwise rounds to the nearest page: width 720 and scrollX 400 give
				// (400+360)/720 = 1.
				snapToScreen((getScrollX() + getWidth() / 2) / getWidth());
			}
			// The tracker is released after every gesture and obtained again on the next event.
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			mDragging = false;
			break;
		}
		return true;
	}

	public void setOnScreenChangeListener(OnScreenChangeListener onScreenChangeListener) {
		mOnScreenChangeListener = onScreenChangeListener;
	}

	public interface OnScreenChangeListener {
		void onScreenChange(int currentIndex);
	}
}
