package com.elvifen.eduapp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * 可双指缩放、放大后可单指拖动的图片。缩放回原大小前，拖动不交给外层（如 ViewPager 的翻页）。
 * 拖动范围以屏幕可见区域（setScreen_W/setScreen_H，默认取自 setmActivity 的屏幕尺寸）为界。
 */
public class DragImageView extends ImageView {

	private static final float MAX_SCALE = 4f;
	private static final int MODE_NONE = 0;
	private static final int MODE_DRAG = 1;
	private static final int MODE_ZOOM = 2;

	private int screen_W;
	private int screen_H;

	private int mode = MODE_NONE;
	private float lastX, lastY;
	private float startDistance;
	private float startScale;

	public DragImageView(Context context) {
		super(context);
	}

	public DragImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setmActivity(Context activity) {
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		if (screen_W == 0) {
			screen_W = dm.widthPixels;
		}
		if (screen_H == 0) {
			screen_H = dm.heightPixels;
		}
	}

	public void setScreen_W(int screen_W) {
		this.screen_W = screen_W;
	}

	public void setScreen_H(int screen_H) {
		this.screen_H = screen_H;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mode = MODE_DRAG;
			lastX = event.getRawX();
			lastY = event.getRawY();
			// 放大时自己处理拖动，否则让外层翻页
			getParent().requestDisallowInterceptTouchEvent(getScaleX() > 1f);
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			startDistance = distance(event);
			if (startDistance > 10f) {
				mode = MODE_ZOOM;
				startScale = getScaleX();
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == MODE_ZOOM && event.getPointerCount() >= 2) {
				float scale = startScale * distance(event) / startDistance;
				scale = Math.max(1f, Math.min(scale, MAX_SCALE));
				setScaleX(scale);
				setScaleY(scale);
				moveBy(0, 0);
			} else if (mode == MODE_DRAG && getScaleX() > 1f) {
				moveBy(event.getRawX() - lastX, event.getRawY() - lastY);
			}
			lastX = event.getRawX();
			lastY = event.getRawY();
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// 抬起一指后不再继续拖动，避免图片跳动
			mode = MODE_NONE;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mode = MODE_NONE;
			break;
		}
		return true;
	}

	/**
	 * 两指在屏幕上的距离（事件坐标是缩放前的，乘回当前缩放）。
	 */
	private float distance(MotionEvent event) {
		float dx = event.getX(0) - event.getX(1);
		float dy = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(dx * dx + dy * dy) * getScaleX();
	}

	/**
	 * 平移后限制在边界内：放大后的图片边缘不离开可见区域，未超出可见区域的方向保持居中。
	 */
	private void moveBy(float dx, float dy) {
		float scale = getScaleX();
		int boundW = screen_W > 0 ? screen_W : getWidth();
		int boundH = screen_H > 0 ? screen_H : getHeight();
		float maxX = Math.max(0, (getWidth() * scale - boundW) / 2);
		float maxY = Math.max(0, (getHeight() * scale - boundH) / 2);
		setTranslationX(Math.max(-maxX, Math.min(getTranslationX() + dx, maxX)));
		setTranslationY(Math.max(-maxY, Math.min(getTranslationY() + dy, maxY)));
	}
}
