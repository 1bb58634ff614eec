package com.elvifen.eduapp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 监听软键盘弹出/收起的 LinearLayout：窗口随键盘调整大小（adjustResize）时，宽度不变而高度明显变矮即为键盘弹出，
 * 之后高度恢复即为键盘收起。
 */
public class KeyboardListenLinearLayout extends LinearLayout {

	public static final int KEYBOARD_STATE_HIDE = -2;
	public static final int KEYBOARD_STATE_SHOW = -3;

	private boolean mHasKeyboard = false;
	private IOnKeyboardStateChangedListener onKeyboardStateChangedListener;

	public KeyboardListenLinearLayout(Context context) {
		super(context);
	}

	public KeyboardListenLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnKeyboardStateChangedListener(IOnKeyboardStateChangedListener onKeyboardStateChangedListener) {
		this.onKeyboardStateChangedListener = onKeyboardStateChangedListener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// 首次布局或宽度变化（如旋转屏幕）不算键盘
		if (oldh == 0 || w != oldw) {
			return;
		}
		// 高度少了四分之一以上才认为是键盘，避免状态栏等小的变化
		if (!mHasKeyboard && oldh - h > oldh / 4) {
			mHasKeyboard = true;
			notifyState(KEYBOARD_STATE_SHOW);
		} else if (mHasKeyboard && h > oldh) {
			mHasKeyboard = false;
			notifyState(KEYBOARD_STATE_HIDE);
		}
	}

	private void notifyState(int state) {
		if (onKeyboardStateChangedListener != null) {
			onKeyboardStateChangedListener.onKeyboardStateChanged(state);
		}
	}

	public interface IOnKeyboardStateChangedListener {
		public void onKeyboardStateChanged(int state);
	}
}
