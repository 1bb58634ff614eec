/*
 * Loads bitmaps off the main thread through three levels: a process-wide LRU memory cache, then a
 * file in the image cache folder named from the URL's hash, then an HTTP download that fills that
 * file. The static loadImage returns a cached bitmap at once, or returns null and queues
 * loadBitmap on the ThreadManager pool. The result is cached and handed to the callback on the
 * main looper. The instance loadImage wraps this in an ImageView callback guarded by the view's
 * tag.
 */
package com.elvifen.eduapp.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.io.InputStream;

/**
 * 后台加载图片：内存缓存 → 图片缓存文件夹（FileUtils.getCacheDir()）→ 下载。
 * 本地文件路径直接读文件。
 */
public class AsyncImageLoader {

	/** 图片加载完（失败时 bitmap 为 null）后在主线程回调 */
	public interface ImageCallback {
		void imageLoaded(Bitmap bitmap, String imageUrl);
	}

	/**
	 * The budget is one eighth of the VM's maximum heap in bytes, and sizeOf counts each bitmap's
	 * bytes; for example, a 256 MB heap allows 32 MB of bitmaps.
	 */
	private static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	/**
	 * Results are posted to the main thread so callbacks may touch views.
	 */
	private static final Handler handler = new Handler(Looper.getMainLooper());

	public AsyncImageLoader(Context context) {
	}

	/**
	 * 已在内存里时直接返回；否则返回 null，后台加载完后设到 imageView 上
	 * （imageView 的 tag 是别的地址时不设，避免列表复用的行显示错图）。
	 */
	public Bitmap loadImage(final ImageView imageView, final String imageUrl) {
		return loadImage(imageUrl, new ImageCallback() {
			@Override
			public void imageLoaded(Bitmap bitmap, String url) {
				Object tag = imageView.getTag();
				// A null bitmap is never set. A String tag that differs from the URL means the
				// view was rebound to another image, so the bitmap is dropped; a missing or
				// non-String tag lets it through.
				if (bitmap != null && (!(tag instanceof String) || url.equals(tag))) {
					imageView.setImageBitmap(bitmap);
				}
			}
		});
	}

	/** 已在内存里时直接返回；否则返回 null，后台加载完后回调 */
	public static Bitmap loadImage(final String imageUrl, final ImageCallback callback) {
		Bitmap cached = memoryCache.get(imageUrl);
		// A recycled bitmap (for example, one passed to BitmapManager.gc) stays in the cache but
		// counts as a miss and is reloaded.
		if (cached != null && !cached.isRecycled()) {
			return cached;
		}
		ThreadManager.getPool().execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = loadBitmap(imageUrl);
				if (bitmap != null) {
					// Failed loads are not cached, so a later call tries again.
					memoryCache.put(imageUrl, bitmap);
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.imageLoaded(bitmap, imageUrl);
					}
				});
			}
		});
		return null;
	}

	/** 在当前线程读取图片（本地文件、缓存文件或下载），失败为 null */
	static Bitmap loadBitmap(String imageUrl) {
		try {
			// Anything not starting with "http" is read as a local file path and is not copied
			// into the cache folder.
			if (!imageUrl.startsWith("http")) {
				return BitmapFactory.decodeFile(imageUrl);
			}
			// The cache file name comes from the URL's hash code in hex, so two URLs with equal
			// hashes share one file.
			File file = new File(FileUtils.getCacheDir(), "img_"
					+ Integer.toHexString(imageUrl.hashCode()));
			// An empty file left by an interrupted copy counts as absent and is downloaded again.
			if (!file.exists() || file.length() == 0) {
				InputStream in = HttpUtils.getHttpStream(imageUrl);
				if (in == null) {
					return null;
				}
				FileUtils.copy(in, file.getPath());
			}
			Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
			// A file that cannot be decoded is deleted, so the next call downloads it again
			// instead of reading the same bytes.
			if (bitmap == null) {
				file.delete();
			}
			return bitmap;
		} catch (Exception e) {
			Logger.d(e.toString());
			return null;
		} catch (OutOfMemoryError e) {
			Logger.d(e.toString());
			return null;
		}
	}
}
