package com.elvifen.eduapp.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.elvifen.eduapp.utils.BitmapProvider;

import java.io.File;

/**
 * 图片裁剪：中间是正方形裁剪框，框外加暗；图片可单指拖动、旋转、放大缩小，cutImage 把框内的部分存成文件。
 */
public class ImageCutView extends View {

	private static final float SCALE_STEP = 1.25f;

	private Bitmap mBitmap;
	private final Matrix mMatrix = new Matrix();
	private final Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private final Paint mMaskPaint = new Paint();
	private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	// 裁剪框
	private final Rect mFrame = new Rect();
	private float lastX, lastY;

	public ImageCutView(Context context) {
		this(context, null);
	}

	public ImageCutView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mMaskPaint.setColor(0x99000000);
		mFramePaint.setColor(Color.WHITE);
		mFramePaint.setStyle(Paint.Style.STROKE);
		mFramePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
	}

	public void setBitmap(Bitmap bitmap) {
		mBitmap = bitmap;
		fitFrame();
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// 正方形裁剪框，边长为短边的 80%，居中
		int side = Math.min(w, h) * 4 / 5;
		mFrame.set((w - side) / 2, (h - side) / 2, (w + side) / 2, (h + side) / 2);
		fitFrame();
	}

	/**
	 * 缩放图片使其刚好盖满裁剪框，并居中。
	 */
	private void fitFrame() {
		if (mBitmap == null || mFrame.isEmpty()) {
			return;
		}
		float scale = Math.max((float) mFrame.width() / mBitmap.getWidth(),
				(float) mFrame.height() / mBitmap.getHeight());
		mMatrix.setScale(scale, scale);
		mMatrix.postTranslate(mFrame.centerX() - mBitmap.getWidth() * scale / 2,
				mFrame.centerY() - mBitmap.getHeight() * scale / 2);
	}

	/**
	 * @param left true 向左（逆时针）转 90 度，false 向右转 90 度
	 */
	public void rotate(boolean left) {
		mMatrix.postRotate(left ? -90 : 90, mFrame.centerX(), mFrame.centerY());
		invalidate();
	}

	public void scaleToLarge() {
		mMatrix.postScale(SCALE_STEP, SCALE_STEP, mFrame.centerX(), mFrame.centerY());
		invalidate();
	}

	public void scaleToSmall() {
		mMatrix.postScale(1 / SCALE_STEP, 1 / SCALE_STEP, mFrame.centerX(), mFrame.centerY());
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mBitmap != null) {
			canvas.drawBitmap(mBitmap, mMatrix, mBitmapPaint);
		}
		int w = getWidth(), h = getHeight();
		canvas.drawRect(0, 0, w, mFrame.top, mMaskPaint);
		canvas.drawRect(0, mFrame.bottom, w, h, mMaskPaint);
		canvas.drawRect(0, mFrame.top, mFrame.left, mFrame.bottom, mMaskPaint);
		canvas.drawRect(mFrame.right, mFrame.top, w, mFrame.bottom, mMaskPaint);
		canvas.drawRect(mFrame, mFramePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			mMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
			lastX = event.getX();
			lastY = event.getY();
			invalidate();
			break;
		}
		return true;
	}

	/**
	 * 把裁剪框内的图像保存到应用缓存目录下的 PNG 文件。
	 * 
	 * @return 文件路径；没有图片时为 null
	 */
	public String cutImage() {
		if (mBitmap == null || mFrame.isEmpty()) {
			return null;
		}
		Bitmap cut = Bitmap.createBitmap(mFrame.width(), mFrame.height(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(cut);
		canvas.drawColor(Color.WHITE);
		canvas.translate(-mFrame.left, -mFrame.top);
		canvas.drawBitmap(mBitmap, mMatrix, mBitmapPaint);
		String path = new File(getContext().getCacheDir(), "cut_" + System.currentTimeMillis() + ".png").getPath();
		BitmapProvider.saveImage(getContext(), path, cut);
		cut.recycle();
		return path;
	}
}
