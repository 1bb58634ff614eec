/*
 * Draws an adapter's items as a vertical wheel with the current item in the middle row, and
 * scrolls it by drag or fling. Touches go through a GestureDetector: drags call doScroll directly,
 * flings start the Scroller, and computeScroll feeds the scroller's deltas into doScroll each
 * frame. doScroll keeps scrollingOffset near the centre by stepping currentItem whole rows at a
 * time. justify then animates the remaining offset to zero or to the neighbouring row. Changes
 * made through setCurrentItem notify the registered listeners, but the clamp in setAdapter does
 * not.
 */
package com.elvifen.eduapp.ui.TimePicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：竖向排列 WheelAdapter 的各项，中间一行为当前项；手指拖动、甩动滚动，停下时对齐到最近一项。
 */
public class WheelView extends View {

	/** 可见行数 */
	private static final int VISIBLE_ITEMS = 5;

	/** 文字大小（像素），WheelMain 按屏幕高度设置 */
	public int TEXT_SIZE;

	private WheelAdapter adapter;
	private int currentItem = 0;
	private boolean cyclic = false;
	private String label;

	// 当前项相对中线的偏移（像素），向下为正
	private int scrollingOffset = 0;
	/**
	 * True from the first drag or fling until finishScrolling; onDown checks it to stop a running
	 * animation.
	 */
	private boolean isScrollingPerformed = false;
	/**
	 * Set while justify's snap animation runs, so computeScroll then clears the offset instead of
	 * justifying again.
	 */
	private boolean justifying = false;
	/**
	 * Scroller Y already applied; computeScroll passes only the difference to doScroll.
	 */
	private int lastScrollY;

	private final GestureDetector gestureDetector;
	private final Scroller scroller;
	private final Paint itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint();

	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Defaults to 18 sp in pixels; WheelMain may overwrite it.
		TEXT_SIZE = (int) (18 * getResources().getDisplayMetrics().scaledDensity);
		itemPaint.setColor(0xFF999999);
		itemPaint.setTextAlign(Paint.Align.CENTER);
		valuePaint.setColor(0xFF000000);
		valuePaint.setTextAlign(Paint.Align.CENTER);
		valuePaint.setFakeBoldText(true);
		linePaint.setColor(0xFF33B5E5);
		linePaint.setStrokeWidth(2);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				if (isScrollingPerformed) {
					scroller.forceFinished(true);
					justifying = false;
				}
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				isScrollingPerformed = true;
				doScroll((int) -distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				isScrollingPerformed = true;
				lastScrollY = 0;
				justifying = false;
				// Starts at 0 with very wide bounds so only velocityY matters; doScroll handles
				// item stepping and the ends.
				scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
				invalidate();
				return true;
			}
		});
	}

	public WheelAdapter getAdapter() {
		return adapter;
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		scrollingOffset = 0;
		// Clamps without notifying listeners, e.g. index 30 with a new 29-item adapter becomes 28.
		if (adapter != null && currentItem >= adapter.getItemsCount()) {
			currentItem = Math.max(0, adapter.getItemsCount() - 1);
		}
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	/** 中间一项右侧显示的单位，如"年" */
	public void setLabel(String label) {
		this.label = label;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		if (index < 0 || index >= count) {
			if (!cyclic) {
				return;
			}
			// Wraps into range for cyclic wheels: with count 12, −1 gives 11 and 13 gives 1.
			index = ((index % count) + count) % count;
		}
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener l : changingListeners) {
				l.onChanged(this, old, currentItem);
			}
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private int getItemHeight() {
		return TEXT_SIZE * 2;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		itemPaint.setTextSize(TEXT_SIZE);
		// Width fits the widest item plus label with half a text size of margin; height is five
		// rows of 2×TEXT_SIZE. resolveSize respects the parent's limits.
		int w = resolveSize((int) contentWidth() + TEXT_SIZE / 2 + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
		int h = resolveSize(getItemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		setMeasuredDimension(w, h);
	}

	/** 按 itemPaint 当前字号，最长一项连同单位的宽度 */
	private float contentWidth() {
		int maxLength = adapter == null ? 0 : adapter.getMaximumLength();
		if (maxLength <= 0 && adapter != null) {
			for (int i = 0; i < adapter.getItemsCount(); i++) {
				String item = adapter.getItem(i);
				maxLength = Math.max(maxLength, item == null ? 0 : item.length());
			}
		}
		// Assumes every character is as wide as "0", with at least two characters.
		return itemPaint.measureText("0") * Math.max(2, maxLength) + labelSpace();
	}

	/** 单位文字连同间隔占的宽度 */
	private float labelSpace() {
		return label == null ? 0 : itemPaint.measureText(label) + itemPaint.getTextSize() / 4;
	}

	/** 当前项往后第 offset 项的文字，越界且不循环时为 null */
	private String itemAt(int offset) {
		int count = adapter.getItemsCount();
		int index = currentItem + offset;
		if (index < 0 || index >= count) {
			// An empty adapter returns null here, which also keeps the modulo from dividing by
			// zero.
			if (!cyclic || count == 0) {
				return null;
			}
			index = ((index % count) + count) % count;
		}
		return adapter.getItem(index);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		itemPaint.setTextSize(TEXT_SIZE);
		// 列宽不够时缩小字号，免得压到相邻的滚轮
		float room = getWidth() - getPaddingLeft() - getPaddingRight(), need = contentWidth();
		if (need > room && room > 0) {
			// Scales the font to fit: room 90 and need 120 give 0.75×TEXT_SIZE.
			itemPaint.setTextSize(TEXT_SIZE * room / need);
		}
		valuePaint.setTextSize(itemPaint.getTextSize());
		int itemHeight = getItemHeight();
		float centerY = getHeight() / 2f;
		// 数字连同右侧单位整体居中
		float centerX = (getPaddingLeft() + getWidth() - getPaddingRight() - labelSpace()) / 2;
		// Moves the baseline so the text is vertically centred on y.
		float textOffset = -(itemPaint.ascent() + itemPaint.descent()) / 2;
		if (adapter != null && adapter.getItemsCount() > 0) {
			// Draws one extra row above and below the five visible ones (i from −3 to 3) so rows
			// sliding in are already painted.
			int half = VISIBLE_ITEMS / 2 + 1;
			for (int i = -half; i <= half; i++) {
				String text = itemAt(i);
				if (text == null) {
					continue;
				}
				float y = centerY + i * itemHeight + scrollingOffset;
				// The row within half an item of the centre line gets the bold paint.
				boolean center = Math.abs(y - centerY) < itemHeight / 2f;
				canvas.drawText(text, centerX, y + textOffset, center ? valuePaint : itemPaint);
				if (center && label != null) {
					// The label starts right of the centred text, a quarter of the font size away.
					float x = centerX + valuePaint.measureText(text) / 2 + valuePaint.getTextSize() / 4;
					valuePaint.setTextAlign(Paint.Align.LEFT);
					canvas.drawText(label, x, y + textOffset, valuePaint);
					valuePaint.setTextAlign(Paint.Align.CENTER);
				}
			}
		}
		canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
		canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return true;
		}
		if (getParent() != null) {
			// Keeps scrolling parents from taking the gesture away.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		// A release that the detector does not handle as a fling snaps the wheel to the nearest
		// item.
		if (!gestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP) {
			justify();
		}
		return true;
	}

	private void finishScrolling() {
		justifying = false;
		isScrollingPerformed = false;
		invalidate();
	}

	/** 滚动 delta 像素：偏移满一行就换当前项，不循环时到头即停 */
	private void doScroll(int delta) {
		int itemHeight = getItemHeight();
		int count = adapter.getItemsCount();
		scrollingOffset += delta;
		// Whole rows moved, truncated toward zero: with 40 px items, an offset of 95 gives 2
		// steps, currentItem − 2 and 15 px left over.
		int steps = scrollingOffset / itemHeight;
		int pos = currentItem - steps;
		if (cyclic && count > 0) {
			pos = ((pos % count) + count) % count;
		} else if (pos < 0) {
			// At the top of a non-cyclic wheel, stops at item 0 and lets the offset pull at most
			// half an item past it.
			steps = currentItem;
			pos = 0;
			if (scrollingOffset > 0) {
				scrollingOffset = Math.min(scrollingOffset, steps * itemHeight + itemHeight / 2);
			}
		} else if (pos >= count) {
			// At the bottom, stops at the last item and keeps the offset no lower than
			// −itemHeight/2 after stepping.
			steps = currentItem - count + 1;
			pos = count - 1;
			if (scrollingOffset < 0) {
				scrollingOffset = Math.max(scrollingOffset, steps * itemHeight - itemHeight / 2);
			}
		}
		// Kept aside so that a listener which resets scrollingOffset, for example through
		// setAdapter, cannot change the result.
		int offset = scrollingOffset;
		if (pos != currentItem) {
			setCurrentItem(pos);
		}
		scrollingOffset = offset - steps * itemHeight;
		invalidate();
	}

	/** 对齐到最近一项 */
	private void justify() {
		int itemHeight = getItemHeight();
		int offset = scrollingOffset;
		int target = 0;
		// Past half an item it moves to the neighbour: with 40 px items, offset 25 targets 40, so
		// it scrolls 15 px more and doScroll steps one item. At the end of a non-cyclic wheel the
		// target stays 0.
		if (offset > itemHeight / 2 && (cyclic || currentItem > 0)) {
			target = itemHeight;
		} else if (offset < -itemHeight / 2 && (cyclic || currentItem < adapter.getItemsCount() - 1)) {
			target = -itemHeight;
		}
		// Already aligned, so there is nothing to animate.
		if (offset == target) {
			scrollingOffset = 0;
			finishScrolling();
			return;
		}
		lastScrollY = 0;
		justifying = true;
		scroller.forceFinished(true);
		scroller.startScroll(0, 0, 0, target - offset, 200);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (adapter == null || !scroller.computeScrollOffset()) {
			return;
		}
		int y = scroller.getCurrY();
		doScroll(y - lastScrollY);
		lastScrollY = y;
		if (!justifying && !cyclic) {
			// 甩到头就不必再滚
			int count = adapter.getItemsCount();
			if ((currentItem == 0 && scrollingOffset > 0) || (currentItem == count - 1 && scrollingOffset < 0)) {
				scroller.forceFinished(true);
			}
		}
		// A fling that ends hands over to justify; when the justify animation ends, the leftover
		// offset is cleared.
		if (scroller.isFinished()) {
			if (justifying) {
				scrollingOffset = 0;
				finishScrolling();
			} else {
				justify();
			}
		} else {
			// Schedules the next frame while the scroller is still running.
			postInvalidateOnAnimation();
		}
	}
}
