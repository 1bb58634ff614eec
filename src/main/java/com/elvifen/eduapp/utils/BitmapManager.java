/*
 * Thin wrappers over AsyncImageLoader's shared cache for putting a downloaded image on an
 * ImageView, plus a guarded bitmap recycle.
 */
package com.elvifen.eduapp.utils;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * 把网络图片加载到 ImageView（用 AsyncImageLoader 的缓存）；回收位图。
 */
public class BitmapManager {

	/** 后台加载 url 的图片并设到 imageView 上；已缓存时立即设 */
	public void queueJobEvery(String url, final ImageView imageView) {
		Bitmap bitmap = AsyncImageLoader.loadImage(url,
				new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Bitmap bitmap, String imageUrl) {
						// No tag check is made here, so the view passed in gets the bitmap
						// whenever it arrives.
						if (bitmap != null) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		}
	}

	/** 回收不再使用的位图 */
	public static void gc(Bitmap bitmap) {
		// Null and already recycled bitmaps are skipped; AsyncImageLoader treats a recycled cached
		// bitmap as a miss and reloads it.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}
}
