/*
 * Vertical LinearLayout that inserts a pull-to-refresh header as its first child and hides it with
 * a top padding of minus its measured height. Touches reaching this layout drive a four-state
 * machine: a press enters pull, moves resize the padding and switch between pull and release, and
 * lifting in release enters refreshing and calls the OnRefreshListener. onRefreshComplete hides
 * the header again. A pull can start on any press, with no check of scroll position.
 */
package com.elvifen.eduapp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elvifen.eduapp.R;

public class PullToRefreshLinearLayout extends LinearLayout {

	// 回滚动画
	private RotateAnimation mFlipAnimation;
	/**
	 * Rotates from -180 back to 0 when the state becomes release; the forward flip plays on
	 * entering pull.
	 */
	private RotateAnimation mReverseFlipAnimation;

	private View mHeaderView;
	// 头部文字
	private TextView stateTv;
	private TextView lastUpdateTimeTv;
	private ImageView arrowIv;
	private ProgressBar progressBar;
	
	// 下拉开始时的Y坐标
	private int startY;
	
	/**
	 * One of the STATE_ constants; refreshing blocks all touch handling until onRefreshComplete.
	 */
	private int state;

	public static final int STATE_NORMAL = 1;
	public static final int STATE_REFRESHING = 2;
	public static final int STATE_PULL_TO_REFRESH = 3;
	public static final int STATE_RELEASE_TO_REFRESH = 4;

	// 膨胀器
	private LayoutInflater mLayoutInflater;

	private int mHeaderWidth;
	private int mHeaderHeight;

	public PullToRefreshLinearLayout(Context context) {
		super(context);
		init();
	}

	public PullToRefreshLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PullToRefreshLinearLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private OnRefreshListener mOnRefreshListener;

	private void init() {
		// The header is added and measured here; its height must be known before the padding that
		// hides it is set.
		state = STATE_NORMAL;
		setOrientation(LinearLayout.VERTICAL);
		setFocusable(true);
		mFlipAnimation = new RotateAnimation(0, -180,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mFlipAnimation.setInterpolator(new LinearInterpolator());
		mFlipAnimation.setDuration(250);
		mFlipAnimation.setFillAfter(true);
		mReverseFlipAnimation = new RotateAnimation(-180, 0,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mReverseFlipAnimation.setInterpolator(new LinearInterpolator());
		mReverseFlipAnimation.setDuration(250);
		mReverseFlipAnimation.setFillAfter(true);
		// 得到LayoutInflater
		mLayoutInflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		mHeaderView = mLayoutInflater.inflate(R.layout.pull_to_refresh_header,
				null);
		addView(mHeaderView);
		stateTv = (TextView) mHeaderView.findViewById(R.id.state_tv);
		lastUpdateTimeTv = (TextView) mHeaderView.findViewById(R.id.last_update_time_tv);
		arrowIv = (ImageView) mHeaderView.findViewById(R.id.pull_to_refresh_image);
		progressBar = (ProgressBar) mHeaderView.findViewById(R.id.pull_to_refresh_progress);
		measureView(mHeaderView);
		mHeaderWidth = mHeaderView.getMeasuredWidth();
		mHeaderHeight = mHeaderView.getMeasuredHeight();
		// 隐藏头部
		mHeaderView.setPadding(0, -mHeaderHeight, 0, 0);
	}
	
	/**
	 * 
	 * @名称：onRefreshComplete
	 * @描述：刷新完成
	 */
	public void onRefreshComplete() {
		// Hides the header and allows pulling again; must follow every refresh.
		state = STATE_NORMAL;
		changeHeaderByState();
	}
	
	private void measureView(View child) {
		// Unconstrained width, and height unconstrained unless the params give a positive size, so
		// getMeasuredHeight returns the header's content height during init.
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
	

	/**
	 * 
	 * @名称：requestRefresh
	 * @描述：执行刷新数据操作
	 */
	public void requestRefresh() {
		// Shows the header fully and calls the listener synchronously without a touch.
		state = STATE_REFRESHING;
		changeHeaderByState();
		notifyRefresh();
	}

	/**
	 * 改变头部状态
	 */
	private void changeHeaderByState() {
		// Normal hides the header with padding -mHeaderHeight and refreshing shows it with padding
		// 0; the pull states only change text and start an arrow animation.
		switch (state) {
		case STATE_NORMAL:
			progressBar.setVisibility(View.GONE);
			arrowIv.setVisibility(View.VISIBLE);
			arrowIv.setImageResource(R.drawable.ic_pulltorefresh_arrow);
			stateTv.setText("下拉可以刷新...");
			stateTv.setTextColor(getResources().getColor(R.color.blue));
			mHeaderView.setPadding(0, -mHeaderHeight, 0, 0);
			setVerticalScrollBarEnabled(true);
			break;
		case STATE_REFRESHING:
			stateTv.setText("正在刷新...");
			progressBar.setVisibility(View.VISIBLE);
			arrowIv.setVisibility(View.GONE);
			arrowIv.setImageDrawable(null);
			mHeaderView.setPadding(0, 0, 0, 0);
			setVerticalScrollBarEnabled(true);
			break;
		case STATE_PULL_TO_REFRESH:
			arrowIv.setImageResource(R.drawable.ic_pulltorefresh_arrow);
			stateTv.setText("下拉可以刷新...");
			stateTv.setTextColor(getResources().getColor(R.color.blue));
			arrowIv.clearAnimation();
			arrowIv.startAnimation(mFlipAnimation);
			break;
		case STATE_RELEASE_TO_REFRESH:
			arrowIv.setImageResource(R.drawable.ic_pulltorefresh_arrow);
			stateTv.setText("松开可以刷新...");
			stateTv.setTextColor(getResources().getColor(R.color.blue));
			arrowIv.clearAnimation();
			arrowIv.startAnimation(mReverseFlipAnimation);
			break;
		default:
			break;
		}
	}

	private void applyHeaderPadding(MotionEvent ev) {
		// A move in normal state starts a pull, so a drag whose press was missed still works. Top
		// padding is a third of the travel minus the header height: with a 90 px header, a 300 px
		// drag gives offset 99 and padding 9, beyond 90, so release.
		if (state == STATE_NORMAL) {
			// 变为下拉刷新状态
			state = STATE_PULL_TO_REFRESH;
			changeHeaderByState();
			startY = (int) ev.getY();
		}
		
		if (state == STATE_PULL_TO_REFRESH || state == STATE_RELEASE_TO_REFRESH) {
			int currentY = (int) ev.getY();
			int offset = (int) ((currentY - startY) * 0.333f);
			// Dragging above the start point leaves the padding unchanged.
			if (offset >= 0) {
				if (isVerticalFadingEdgeEnabled()) {
					setVerticalScrollBarEnabled(false);
				}
				// 设置padding
				int paddingTop = offset - mHeaderHeight;
				mHeaderView.setPadding(0, paddingTop, 0, 0);
				mHeaderView.invalidate();
				if (state == STATE_PULL_TO_REFRESH) {
					if (offset > mHeaderHeight) {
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
	 * @param onRefreshListener 刷新监听
	 */
	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		mOnRefreshListener = onRefreshListener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Default interception, so touches reach this layout's onTouchEvent only when no child
		// takes them.
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While refreshing, every event is consumed and ignored, so the header cannot be dragged.
		if (state == STATE_REFRESHING) {
			return true;
		}
		final int action = event.getAction();
		Log.i("TAG", "action=" + action);
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			if (state == STATE_NORMAL) {
				state = STATE_PULL_TO_REFRESH;
				changeHeaderByState();
				startY = (int) event.getY();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			applyHeaderPadding(event);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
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

		// Returning true claims the whole gesture, so the moves and the release after a press
		// arrive here too.
		return true;
	}
	
	public interface OnRefreshListener {
		// 松开刷新事件监听动作
		public void onRefresh();
	}

}
