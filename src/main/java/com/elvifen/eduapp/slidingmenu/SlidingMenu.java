package com.elvifen.eduapp.slidingmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * 侧滑菜单：内容视图盖在菜单之上，右移露出左侧菜单，左移露出右侧的第二菜单。
 * 可横向拖动内容，松手时停到最近的位置；也可用 toggle / showMenu / showSecondaryMenu / showContent 切换。
 */
public class SlidingMenu extends RelativeLayout {

	private static final int ANIM_DURATION = 250;

	private View menu, secondaryMenu, content;
	// 菜单展开时内容仍露在屏幕上的宽度
	private final int behindOffset;
	private final int touchSlop;
	private float downX, downY, lastX;
	private boolean dragging = false;

	public SlidingMenu(Context context) {
		this(context, null);
	}

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		behindOffset = (int) (60 * getResources().getDisplayMetrics().density);
	}

	public void setMenu(int layoutId) {
		setMenu(LayoutInflater.from(getContext()).inflate(layoutId, this, false));
	}

	public void setMenu(View view) {
		menu = replace(menu, view, RelativeLayout.ALIGN_PARENT_LEFT);
	}

	public void setSecondaryMenu(View view) {
		secondaryMenu = replace(secondaryMenu, view, RelativeLayout.ALIGN_PARENT_RIGHT);
	}

	public void setContent(View view) {
		if (content != null) {
			removeView(content);
		}
		content = view;
		if (view != null) {
			// 内容总在最上层
			addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}

	private View replace(View old, View view, int rule) {
		if (old != null) {
			removeView(old);
		}
		if (view != null) {
			LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			lp.addRule(rule);
			// 菜单垫在内容下面
			addView(view, 0, lp);
			view.setVisibility(View.INVISIBLE);
		}
		return view;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int menuWidth = Math.max(0, MeasureSpec.getSize(widthMeasureSpec) - behindOffset);
		for (View v : new View[] { menu, secondaryMenu }) {
			if (v != null) {
				v.getLayoutParams().width = menuWidth;
			}
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	private int menuWidth() {
		return Math.max(0, getWidth() - behindOffset);
	}

	public boolean isMenuShowing() {
		return content != null && content.getTranslationX() != 0;
	}

	public void toggle() {
		if (isMenuShowing()) {
			showContent();
		} else {
			showMenu();
		}
	}

	public void showContent() {
		slideTo(0);
	}

	public void showMenu() {
		if (menu != null) {
			slideTo(menuWidth());
		}
	}

	public void showSecondaryMenu() {
		if (secondaryMenu != null) {
			slideTo(-menuWidth());
		}
	}

	private void slideTo(float x) {
		if (content == null) {
			return;
		}
		if (x == 0) {
			// 收起时等内容盖回后再藏菜单
			content.animate().translationX(0).setDuration(ANIM_DURATION).withEndAction(new Runnable() {
				@Override
				public void run() {
					updateBehind(content.getTranslationX());
				}
			}).start();
		} else {
			updateBehind(x);
			content.animate().translationX(x).setDuration(ANIM_DURATION).start();
		}
	}

	/** 只让对应一侧的菜单可见 */
	private void updateBehind(float x) {
		if (menu != null) {
			menu.setVisibility(x > 0 ? View.VISIBLE : View.INVISIBLE);
		}
		if (secondaryMenu != null) {
			secondaryMenu.setVisibility(x < 0 ? View.VISIBLE : View.INVISIBLE);
		}
	}

	private void dragTo(float x) {
		float min = secondaryMenu != null ? -menuWidth() : 0;
		float max = menu != null ? menuWidth() : 0;
		x = Math.max(min, Math.min(max, x));
		updateBehind(x);
		content.setTranslationX(x);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (content == null) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = ev.getX();
			downY = ev.getY();
			dragging = false;
			content.animate().cancel();
			// 菜单展开时点在内容露出的部分上，收起菜单
			float tx = content.getTranslationX();
			return (tx > 0 && downX >= tx) || (tx < 0 && downX <= getWidth() + tx);
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - downX, dy = ev.getY() - downY;
			if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy) && (menu != null || secondaryMenu != null)) {
				dragging = true;
				lastX = ev.getX();
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (content == null) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && Math.abs(ev.getX() - downX) > touchSlop) {
				dragging = true;
			}
			if (dragging) {
				dragTo(content.getTranslationX() + ev.getX() - lastX);
			}
			lastX = ev.getX();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			float x = content.getTranslationX();
			if (!dragging) {
				showContent();
			} else if (x > menuWidth() / 2f) {
				showMenu();
			} else if (x < -menuWidth() / 2f) {
				showSecondaryMenu();
			} else {
				showContent();
			}
			dragging = false;
			return true;
		}
		return true;
	}
}
