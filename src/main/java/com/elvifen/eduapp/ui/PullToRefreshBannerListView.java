/*
 * Extends ListView with one header that stacks a pull-to-refresh panel above an optional slider
 * banner, and tracks a footer that can be collapsed. The panel is hidden by a negative top margin
 * equal to its measured height. Touch events drive an int state machine (normal, pull, release,
 * refreshing), and each transition calls changeHeaderByState to update the arrow, text and margin.
 * Entering refreshing calls the registered OnRefreshListener, and the caller ends it with
 * onRefreshComplete. Once startTimer is called, a Timer advances the banner one page per minute on
 * the main thread while the view is attached.
 */
package com.elvifen.eduapp.ui;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elvifen.eduapp.R;

import java.util.Timer;
import java.util.TimerTask;

public class PullToRefreshBannerListView extends ListView {

	public static String TAG = "PullToRefreshBannerListView";
	// 回滚动画
	private RotateAnimation mFlipAnimation;

	/**
	 * Refresh panel inside mBannerHeaderView; its layout params are cast to
	 * LinearLayout.LayoutParams in several places, so it must have a LinearLayout parent in the
	 * inflated layout.
	 */
	private View mHeaderView;
	/**
	 * Root of the inflated layout, added here as a header, holding both the refresh panel and the
	 * banner wrapper.
	 */
	private View mBannerHeaderView;
	private BannerGalleryMask mBannerGalleryMask;

	// 头部文字
	private TextView stateTv;
	private TextView lastUpdateTimeTv;
	private ImageView arrowIv;
	private ProgressBar progressBar;

	// 下拉开始时的Y坐标
	private int startY;

	// 是否回滚
	private boolean isBack = false;

	/**
	 * One of the STATE_ constants below; set in init, the touch handlers, requestRefresh and
	 * onRefreshComplete.
	 */
	private int state;

	public static final int STATE_NORMAL = 1;
	public static final int STATE_REFRESHING = 2;
	public static final int STATE_PULL_TO_REFRESH = 3;
	public static final int STATE_RELEASE_TO_REFRESH = 4;

	/**
	 * Measured height of the refresh panel; its negative is the hidden top margin, and a pull
	 * offset beyond it switches to release.
	 */
	private int mHeaderHeight;
	private int mHeaderPaddingTop;
	private int mHeaderPaddingBottom;

	public PullToRefreshBannerListView(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshBannerListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PullToRefreshBannerListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private GestureDetector mGestureDetector;

	private FrameLayout bannerWarpView;
	private SliderBannerGallery mBannerView;

	private OnRefreshListener mOnRefreshListener;

	// Footer
	private int footerHeight;
	private View footerView;

	/**
	 * Order matters: the panel must be measured before mHeaderHeight is read, and resetHeader then
	 * uses that height to push the panel above the list. The banner wrapper starts hidden until
	 * showSliderBannerGallery is called.
	 */
	private void init(Context context) {
		state = STATE_NORMAL;
		// Arrow flip turns 180 degrees counter-clockwise about its centre in 250 ms and keeps its
		// final angle.
		mFlipAnimation = new RotateAnimation(0, -180,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mFlipAnimation.setInterpolator(new LinearInterpolator());
		mFlipAnimation.setDuration(250);
		mFlipAnimation.setFillAfter(true);
		mBannerHeaderView = LayoutInflater.from(context).inflate(
				R.layout.pull_to_refresh_banner_header, null);
		mHeaderView = mBannerHeaderView.findViewById(R.id.header_view);
		bannerWarpView = (FrameLayout) mBannerHeaderView
				.findViewById(R.id.banner_warp_view);
		mBannerView = (SliderBannerGallery) mBannerHeaderView
				.findViewById(R.id.banner_view);
		mBannerGalleryMask = (BannerGalleryMask) mBannerHeaderView
				.findViewById(R.id.banner_gallery_mask);
		mBannerView.setGalleryMask(mBannerGalleryMask);
		stateTv = (TextView) mHeaderView.findViewById(R.id.state_tv);
		lastUpdateTimeTv = (TextView) mHeaderView
				.findViewById(R.id.last_update_time_tv);
		arrowIv = (ImageView) mHeaderView
				.findViewById(R.id.pull_to_refresh_image);
		progressBar = (ProgressBar) mHeaderView
				.findViewById(R.id.pull_to_refresh_progress);

		// 获取头部宽高
		measureView(mHeaderView);
		addHeaderView(mBannerHeaderView, null, false);
		mHeaderHeight = mHeaderView.getMeasuredHeight();
		mHeaderPaddingTop = mHeaderView.getPaddingTop();
		mHeaderPaddingBottom = mHeaderView.getPaddingBottom();
		mGestureDetector = new GestureDetector(new YScrollDetector());

		hideSliderBannerGallery();
		resetHeader();
	}

	public void setLastUpdateTime(String timeDesc) {
		lastUpdateTimeTv.setText(timeDesc);
	}

	/**
	 * Top of the banner wrapper's visible part in its own coordinates: 0 when its top edge is on
	 * screen, positive when the list has scrolled it partly off the top; callers allow a pull only
	 * when this is 0 or less.
	 */
	private int getBannerWarpTop() {
		Rect rect = new Rect();
		bannerWarpView.getLocalVisibleRect(rect);
		return rect.top;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// While refreshing, touches only scroll the list; the header does not move until
		// onRefreshComplete.
		if (state == STATE_REFRESHING) {
			return super.onTouchEvent(ev);
		}

		int firstPos = getFirstVisiblePosition();
		final int action = ev.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			int bannerWarpTop = getBannerWarpTop();
			// A press starts a pull only at the first row, in normal state, with the banner top
			// unclipped; applyHeaderPadding repeats this check so a drag that reaches the top
			// later can also start one.
			if (firstPos == 0 && state == STATE_NORMAL && bannerWarpTop <= 0) {
				setSelection(0);
				state = STATE_PULL_TO_REFRESH;
				changeHeaderByState();
				startY = (int) ev.getY();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			applyHeaderPadding(ev);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Cleared so a flip flag left by the last drag does not animate the next pull.
			isBack = false;
			// Releasing past the threshold starts a refresh and calls the listener synchronously;
			// releasing short of it just hides the panel again.
			if (state == STATE_RELEASE_TO_REFRESH) {
				state = STATE_REFRESHING;
				changeHeaderByState();
				// 具体方法（由用户实现）
				notifyRefresh();
			} else if (state == STATE_PULL_TO_REFRESH) {
				// 恢复为正常状态
				state = STATE_NORMAL;
				changeHeaderByState();
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * 改变头部状态
	 */
	private void changeHeaderByState() {
		// Refreshing sets the top margin to 0 to show the whole panel, normal sets it to minus the
		// panel height to hide it; the pull states only change arrow and text.
		switch (state) {
		case STATE_PULL_TO_REFRESH:
			arrowIv.clearAnimation();
			arrowIv.setImageResource(R.drawable.ic_pulltorefresh_arrow);
			stateTv.setText("下拉可以刷新...");
			stateTv.setTextColor(getResources().getColor(R.color.blue));
			// isBack is set only when a drag crosses into release, so the flip replays when the
			// finger moves back under the threshold, not when a pull first starts.
			if (isBack) {
				isBack = false;
				arrowIv.clearAnimation();
				arrowIv.startAnimation(mFlipAnimation);
			}
			break;
		case STATE_RELEASE_TO_REFRESH:
			arrowIv.setImageResource(R.drawable.ic_pulltorefresh_arrow);
			stateTv.setText("松开可以刷新...");
			stateTv.setTextColor(getResources().getColor(R.color.blue));
			arrowIv.clearAnimation();
			arrowIv.startAnimation(mFlipAnimation);
			break;
		case STATE_REFRESHING:
			stateTv.setText("正在刷新...");
			progressBar.setVisibility(View.VISIBLE);
			arrowIv.setVisibility(View.GONE);
			arrowIv.setImageDrawable(null);
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mHeaderView
					.getLayoutParams();
			layoutParams.topMargin = 0;
			mHeaderView.setLayoutParams(layoutParams);
			setVerticalScrollBarEnabled(true);
			break;
		case STATE_NORMAL:
			progressBar.setVisibility(View.GONE);
			arrowIv.setVisibility(View.VISIBLE);
			arrowIv.setImageResource(R.drawable.ic_pulltorefresh_arrow);
			stateTv.setText("下拉可以刷新...");
			stateTv.setTextColor(getResources().getColor(R.color.blue));
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mHeaderView.getLayoutParams();
			params.topMargin = -(mHeaderHeight);
			mHeaderView.setLayoutParams(params);
			setVerticalScrollBarEnabled(true);
			break;
		default:
			break;
		}
	}

	/**
	 * 自定义Y轴手势识别
	 */
	class YScrollDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			// A scroll counts as vertical when its Y step is at least its X step; dx 5 and dy 5 is
			// vertical.
			if (Math.abs(distanceY) >= Math.abs(distanceX)) {
				// Y轴滑动
				return true;
			}
			return false;
		}
	}

	/**
	 * Intercepts only when the list would and the detector reports the gesture as vertical,
	 * leaving horizontal swipes to children such as the banner.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// 这里做了一下判断，判断是否是Y轴纵向滑动
		return super.onInterceptTouchEvent(ev) && mGestureDetector.onTouchEvent(ev);
	}

	private Timer timer = null;
	private Handler handler = new Handler();
	/**
	 * Remembers that startTimer was called, so onAttachedToWindow can restart the timer after a
	 * detach cancelled it.
	 */
	private boolean timerRequested = false;

	/**
	 * First advance after 60 s, then every 60 s; a call while the timer exists does nothing. The
	 * task runs on the Timer thread and posts to handler, so the banner changes on the thread that
	 * created this view.
	 */
	public void startTimer() {
		timerRequested = true;
		if (timer == null) {
			timer = new Timer();
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					handler.post(new Runnable() {
						@Override
						public void run() {
							// Advances one page and wraps from the last to the first: with 5
							// pages, item 4 goes to 0 and item 2 goes to 3.
							int nextPosition = mBannerView.getCurrentItem();
							int adapCount = mBannerView.getAdapter().getCount();
							if ((nextPosition == adapCount - 1)) {
								nextPosition = 0;
							} else {
								nextPosition++;
							}
							mBannerView.setCurrentItem(nextPosition);
						}
					});

				}
			}, 60000, 60000);
		}

	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (timerRequested) {
			startTimer();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Cancels the timer and drops any posted advance while detached; timerRequested stays set
		// for reattachment.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		handler.removeCallbacksAndMessages(null);
		super.onDetachedFromWindow();
	}

	public SliderBannerGallery getSliderBannerGallery() {
		return mBannerView;
	}

	public void hideSliderBannerGallery() {
		bannerWarpView.setVisibility(GONE);
	}

	public void showSliderBannerGallery() {
		bannerWarpView.setVisibility(VISIBLE);
	}

	/**
	 * 
	 * @名称：notifyRefresh
	 * @描述：通知刷新
	 */
	private void notifyRefresh() {
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh();
		}
	}

	/**
	 * 
	 * @名称：setOnRefreshListener
	 * @param onRefreshListener
	 *            刷新监听
	 */
	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		mOnRefreshListener = onRefreshListener;
	}

	/**
	 * 
	 * @名称：requestRefresh
	 * @描述：执行刷新数据操作
	 */
	public void requestRefresh() {
		// Shows the panel and calls the listener at once without a touch; onRefreshComplete must
		// follow to hide it.
		state = STATE_REFRESHING;
		setSelection(0);
		changeHeaderByState();
		notifyRefresh();
	}

	/**
	 * 
	 * @名称：onRefreshComplete
	 * @描述：刷新完成
	 */
	public void onRefreshComplete() {
		// Must be called when loading ends; until then the state stays refreshing and touches
		// never move the panel.
		state = STATE_NORMAL;
		changeHeaderByState();
	}

	/**
	 * 
	 * @名称：applyHeaderPadding
	 * @描述：设置头部状态
	 * @param ev
	 */
	private void applyHeaderPadding(MotionEvent ev) {
		// Runs on each move while the first row is shown. The top margin is a third of the travel
		// since startY minus mHeaderHeight, and the state goes to release once that offset exceeds
		// the panel height and back when it drops below. With a 60 px panel, a 240 px drag gives
		// offset 79 and margin 19, so release; 150 px gives offset 49 and margin -11, still pull.
		int pos = getFirstVisiblePosition();
		if (pos == 0) {
			if (state == STATE_NORMAL) {
				int bannerWarpTop = getBannerWarpTop();
				if (bannerWarpTop <= 0) {
					setSelection(0);
					state = STATE_PULL_TO_REFRESH;
					changeHeaderByState();
					startY = (int) ev.getY();
				}
			}

			if (state == STATE_PULL_TO_REFRESH
					|| state == STATE_RELEASE_TO_REFRESH) {
				int currentY = (int) ev.getY();
				int offset = (int) ((currentY - startY) * 0.333f);
				// Dragging above the start point gives a negative offset and leaves the margin as
				// it was.
				if (offset >= 0) {
					if (isVerticalFadingEdgeEnabled()) {
						setVerticalScrollBarEnabled(false);
					}
					// Keeps the list pinned to its first row while the margin grows.
					setSelection(0);
					// 设置头部上边距
					int paddingTop = offset - mHeaderHeight;
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mHeaderView
							.getLayoutParams();
					params.topMargin = paddingTop;
					mHeaderView.setLayoutParams(params);
					mHeaderView.invalidate();
					if (state == STATE_PULL_TO_REFRESH) {
						if (offset > mHeaderHeight) {
							isBack = true;
							state = STATE_RELEASE_TO_REFRESH;
							changeHeaderByState();
						}
					} else if (state == STATE_RELEASE_TO_REFRESH) {
						if (offset < mHeaderHeight) {
							state = STATE_PULL_TO_REFRESH;
							changeHeaderByState();
						}
					}
				}
			}
		}
	}

	private void resetHeader() {
		// 隐藏头部
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mHeaderView.getLayoutParams();
		params.topMargin = -(mHeaderHeight);
		mHeaderView.setLayoutParams(params);
	}

	private void measureView(View child) {
		// Measures a view before layout so its height can be read: width unconstrained, height
		// exact when the params give a positive size, otherwise unconstrained so the view takes
		// its content height.
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
					MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	@Override
	public void addFooterView(View v) {
		// Only the most recently added footer is tracked; it is measured before adding so
		// hideFooterView knows its height.
		footerView = v;
		measureView(footerView);
		footerHeight = footerView.getMeasuredHeight();
		super.addFooterView(v);
	}

	public void hideFooterView() {
		if (footerView != null) {
			// A top padding of minus its height pulls the footer's content out of view;
			// showFooterView restores 0.
			footerView.setPadding(0, -footerHeight, 0, 0);
			footerView.invalidate();
		}
	}

	public void showFooterView() {
		if (footerView != null) {
			footerView.setPadding(0, 0, 0, 0);
			footerView.invalidate();
		}
	}

	public interface OnRefreshListener {
		// 松开刷新事件监听动作
		public void onRefresh();
	}

}
