/*
 * A view that fills its whole area with one solid colour, picked by index from a fixed palette.
 * setPercent stores a percent and a colour index. onDraw paints a rectangle across the full width
 * and height. The stored percent is only returned by getPercent and does not affect drawing.
 */
package com.elvifen.eduapp.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class VotePercentView extends View {

	public static final String TAG = "VotePercentView";


	float percent = 1.0F;
	private int colorIndex = 0;
	/**
	 * The eleven colours appear twice in the same order, so index i and index i + 11 give the same
	 * colour.
	 */
	private int[] colors = new int[] {
			android.graphics.Color.BLUE, android.graphics.Color.CYAN,
			android.graphics.Color.DKGRAY, android.graphics.Color.YELLOW,
			android.graphics.Color.GREEN, android.graphics.Color.GRAY,
			android.graphics.Color.MAGENTA, android.graphics.Color.RED,
			android.graphics.Color.LTGRAY, android.graphics.Color.WHITE,
			android.graphics.Color.BLACK,
			android.graphics.Color.BLUE, android.graphics.Color.CYAN,
			android.graphics.Color.DKGRAY, android.graphics.Color.YELLOW,
			android.graphics.Color.GREEN, android.graphics.Color.GRAY,
			android.graphics.Color.MAGENTA, android.graphics.Color.RED,
			android.graphics.Color.LTGRAY, android.graphics.Color.WHITE,
			android.graphics.Color.BLACK };

	public VotePercentView(Context context) {
		super(context);
	}

	public VotePercentView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VotePercentView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public float getPercent() {
		return percent;
	}

	/**
	 * This does not call invalidate, so the new colour appears at the next redraw. colorIndex must
	 * lie in 0 to 21 to match the palette's 22 entries; any other value makes onDraw throw
	 * ArrayIndexOutOfBoundsException.
	 */
	public void setPercent(float percent, int colorIndex) {
		this.percent = percent;
		this.colorIndex = colorIndex;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = this.getWidth();


		// A new Paint is built on every draw with anti-aliasing on and the chosen palette colour.
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(colors[colorIndex]);
		canvas.drawRect(new RectF(0, 0, width, getHeight()), paint);
	}
}
