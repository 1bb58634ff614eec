/*
 * Draws a vertical index strip that splits its padded height into 27 equal bands, "#" then A–Z,
 * and reports the band under the finger. On touch-down or move, letterIndexAt maps Y to a band;
 * that index is stored in choose, and the listener is called on the first event of a gesture or
 * when the band changes. selectLetter sets choose without calling the listener. onDraw highlights
 * choose and shades the strip while touching is set.
 */
package com.elvifen.eduapp.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 通讯录右侧的字母索引条：# A-Z 自上而下均分高度，手指按到哪个字母就回调哪个。
 */
public class MyLetterListView extends View {

	/**
	 * The array index is both the band number and the entry handed to the listener.
	 */
	private static final String[] LETTERS = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
			"N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	private OnTouchingLetterChangedListener listener;
	// 当前选中的字母下标，-1 为无
	private int choose = -1;
	/**
	 * Set from the first down or move until up or cancel; it drives the shade and marks a
	 * gesture's first event.
	 */
	private boolean touching = false;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MyLetterListView(Context context) {
		this(context, null);
	}

	public MyLetterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	/** 列表滚动时高亮对应字母，不回调 */
	public void selectLetter(String letter) {
		// A letter not in the list leaves -1, which clears the highlight.
		int index = -1;
		for (int i = 0; i < LETTERS.length; i++) {
			if (LETTERS[i].equalsIgnoreCase(letter)) {
				index = i;
				break;
			}
		}
		if (index != choose) {
			choose = index;
			invalidate();
		}
	}

	/** 纵坐标对应的字母下标，超出上下边界的取首尾 */
	private int letterIndexAt(float y) {
		// Example: content height 270 and y 135 below the top padding gives 135/270*27 = 13.5,
		// cast to 13, "M"; the clamp keeps drags outside the strip within 0..26.
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		if (height <= 0) {
			return 0;
		}
		int index = (int) ((y - getPaddingTop()) / height * LETTERS.length);
		return Math.max(0, Math.min(LETTERS.length - 1, index));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// This is read before touching is set, so a new touch reports its letter even if
			// selectLetter already chose it.
			boolean first = !touching;
			if (first && getParent() != null) {
				// 拖动字母条时不让外层（如 ViewPager）抢走事件
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			touching = true;
			int index = letterIndexAt(event.getY());
			if (first || index != choose) {
				choose = index;
				if (listener != null) {
					listener.onTouchingLetterChanged(LETTERS[index]);
				}
			}
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// choose is kept, so the last letter stays highlighted after release.
			touching = false;
			invalidate();
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (touching) {
			canvas.drawColor(0x40000000);
		}
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		float itemHeight = height / (float) LETTERS.length;
		float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
		// The text fills 80% of a band, capped at 14sp.
		paint.setTextSize(Math.min(itemHeight * 0.8f, 14 * getResources().getDisplayMetrics().scaledDensity));
		for (int i = 0; i < LETTERS.length; i++) {
			boolean on = i == choose;
			paint.setColor(on ? 0xFF3399FF : 0xFF666666);
			paint.setTypeface(on ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
			// ascent is negative, so this centres the glyphs' height within band i.
			float baseline = getPaddingTop() + itemHeight * i + (itemHeight - paint.ascent() - paint.descent()) / 2;
			canvas.drawText(LETTERS[i], x, baseline, paint);
		}
	}
}
