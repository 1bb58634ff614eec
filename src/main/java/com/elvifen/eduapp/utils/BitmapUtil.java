/*
 * Scales a bitmap down to fit inside a box while keeping its aspect ratio.
 */
package com.elvifen.eduapp.utils;

import android.graphics.Bitmap;

public class BitmapUtil {

	/**
	 * 按比例缩小到不超过 width × height；本来就不大于时原样返回，bitmap 为 null 时返回 null
	 */
	public static Bitmap getBitmap(Bitmap bitmap, int width, int height) {
		if (bitmap == null || width <= 0 || height <= 0) {
			return bitmap;
		}
		// The smaller ratio makes both sides fit; for example, 400×200 into 100×100 gives
		// min(0.25, 0.5) = 0.25 and a 100×50 result.
		float scale = Math.min((float) width / bitmap.getWidth(),
				(float) height / bitmap.getHeight());
		if (scale >= 1) {
			return bitmap;
		}
		// Math.max keeps each side at least one pixel; for example, 1000×10 into 10×10 scales by
		// 0.01, and the height becomes max(1, 0) = 1.
		return Bitmap.createScaledBitmap(bitmap,
				Math.max(1, (int) (bitmap.getWidth() * scale)),
				Math.max(1, (int) (bitmap.getHeight() * scale)), true);
	}
}
