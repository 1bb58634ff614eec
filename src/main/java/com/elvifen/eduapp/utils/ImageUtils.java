/*
 * Displays remote images in ImageViews and transforms photos. The setImageUrl variants differ only
 * in the corner ratio passed to load. load clips the view to a rounded outline, resets its image,
 * resolves the URL with SystemUtils.dealUrl, tags the view with it, and asks the AsyncImageLoader
 * for the bitmap. setImageUrlP loads through Picasso instead, and EXIF reading and saving are
 * delegated to BitmapProvider.
 */
package com.elvifen.eduapp.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

/**
 * 图片工具：网络图片显示到 ImageView、照片旋转与保存。
 */
public class ImageUtils {

	/** 照片的 EXIF 旋转角度（0/90/180/270） */
	public static int readPictureDegree(String path) {
		return BitmapProvider.readPictureDegree(path);
	}

	/** 顺时针旋转 angle 度，0 度时原样返回 */
	public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
		if (angle == 0 || bitmap == null) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		// createBitmap with a rotation matrix returns a new bitmap sized to the rotated bounds;
		// for example, 90 degrees turns 400×300 into 300×400. The input bitmap is left as it is.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/** 保存为 path 指定的文件（PNG） */
	public static void saveImage(String path, Bitmap bitmap) {
		BitmapProvider.saveImage(null, path, bitmap);
	}

	/** 方形图片 */
	public static void setImageUrl(ImageView iv, String url, AsyncImageLoader loader, int defaultRes) {
		load(iv, url, loader, defaultRes, 0f);
	}

	/** 圆形头像（通讯录、手势锁屏） */
	public static void setImageUrl1(ImageView iv, String url, AsyncImageLoader loader, int defaultRes) {
		load(iv, url, loader, defaultRes, 0.5f);
	}

	/** 小圆角头像（聊天、个人信息） */
	public static void setImageUrl2(ImageView iv, String url, AsyncImageLoader loader, int defaultRes) {
		load(iv, url, loader, defaultRes, 0.1f);
	}

	/** 大圆角头像（群列表） */
	public static void setImageUrl3(ImageView iv, String url, AsyncImageLoader loader, int defaultRes) {
		load(iv, url, loader, defaultRes, 0.25f);
	}

	/** 用 Picasso 加载（新闻、单位图标等），加载中和失败时显示 defaultRes */
	public static void setImageUrlP(ImageView iv, String url, int defaultRes, Context context) {
		url = SystemUtils.dealUrl(url);
		if (StringUtils.isNull(url)) {
			iv.setImageResource(defaultRes);
			return;
		}
		// With defaultRes 0, no placeholder or error image is set.
		RequestCreator request = Picasso.with(context).load(url);
		if (defaultRes != 0) {
			request = request.placeholder(defaultRes).error(defaultRes);
		}
		request.into(iv);
	}

	/**
	 * 先显示 defaultRes（0 表示不显示图片，露出 ImageView 的背景），地址经 SystemUtils.dealUrl
	 * 补全后交给 loader 加载；corner 为圆角半径占短边的比例（0 方形，0.5 圆形），
	 * 按 View 的轮廓裁剪，背景也一起裁。
	 */
	private static void load(ImageView iv, String url, AsyncImageLoader loader, int defaultRes,
			final float corner) {
		// With corner 0 no outline is set, so a reused view that was rounded earlier keeps its
		// earlier clipping.
		if (corner > 0) {
			iv.setOutlineProvider(new ViewOutlineProvider() {
				@Override
				public void getOutline(View view, Outline outline) {
					int w = view.getWidth();
					int h = view.getHeight();
					// The radius is a share of the shorter side; for example, corner 0.25 on a
					// 120×80 view gives 20 px, and 0.5 makes a square view a circle.
					outline.setRoundRect(0, 0, w, h, Math.min(w, h) * corner);
				}
			});
			iv.setClipToOutline(true);
		}
		// The image is reset before loading, so a reused view does not show its previous picture
		// while the new one loads.
		if (defaultRes != 0) {
			iv.setImageResource(defaultRes);
		} else {
			iv.setImageDrawable(null);
		}
		url = SystemUtils.dealUrl(url);
		// The tag is the resolved URL, the value AsyncImageLoader compares in its callback, so
		// late results for an older URL are dropped.
		iv.setTag(url);
		if (StringUtils.isNull(url)) {
			return;
		}
		Bitmap bitmap = loader.loadImage(iv, url);
		if (bitmap != null) {
			// Cache hits come back synchronously and are set here; misses arrive later through the
			// loader's callback.
			iv.setImageBitmap(bitmap);
		}
	}
}
