/*
 * Draws a ViewPager page indicator: one disabled dot per item, laid right to left from the right
 * edge, with an enabled dot over the selected page. setItemNum sets the count, and onPageSelected
 * records the page and redraws.
 */
package com.elvifen.eduapp.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.elvifen.eduapp.R;

public class BannerGalleryMask extends View implements ViewPager.OnPageChangeListener {

	private static final String TAG = "BannerGalleryMask";

	private Paint paint;
	private Bitmap disableDot, enableDot;
	private int mItemNum = 0;
	private int mCurrentItem = 0;

	public BannerGalleryMask(Context context) {
		super(context);
		init();
	}

	public BannerGalleryMask(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public BannerGalleryMask(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public int getItemNum() {
		return mItemNum;
	}

	/**
	 * Does not invalidate, so a new count only shows on the next draw.
	 */
	public void setItemNum(int itemNum) {
		mItemNum = itemNum;
	}

	private void init() {
		disableDot = BitmapFactory.decodeResource(getResources(),
				R.drawable.disable_dot);
		enableDot = BitmapFactory.decodeResource(getResources(),
				R.drawable.list_ico);
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.BLUE);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();

		if (width > 0 && height > 0) {
			// spacing between dots, drawn from the right edge leftwards
			int offset = width / 3 / 8;
			// The dot bitmaps' top edge sits at 95% of the height.
			int startY = height * 95 / 100;
			int j = 0;

			for (int i = mItemNum-1; i >= 0; i--) {
				j++;
				int x = width - j*offset;
				canvas.drawBitmap(disableDot, x, startY, paint);
			}
			if(mItemNum > 0) {
				// Page p lands on the dot at j = mItemNum - p. Example: width 480 gives offset 20;
				// with 5 items the dots are at 460..380, page 0 at 380 and page 4 at 460.
				int x = width - (mItemNum-mCurrentItem)*offset;
				canvas.drawBitmap(enableDot, x, startY, paint);
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		mCurrentItem = position;
		invalidate();
		Log.i(TAG, "onPageSelected=" + position);
	}
}
