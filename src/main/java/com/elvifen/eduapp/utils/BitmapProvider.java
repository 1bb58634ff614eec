/*
 * Loads images from file paths or streams into Bitmaps bounded by a requested box, and writes
 * Bitmaps back to disk as PNG. Each loader first decodes with inJustDecodeBounds set, to read only
 * the image's dimensions. It then picks an inSampleSize from them with one of the two
 * calculateInSampleSize overloads and decodes the pixels. The getScaleBitmap variants then scale
 * the sampled result exactly to fit the box, and most file-based loaders rotate it by its EXIF
 * orientation through ImageUtils. The getDefaultScaleBitmap overloads fix the box at 480 by 640.
 */
package com.elvifen.eduapp.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 获取bitmap根据图片绝对路径
 * 
 */
public class BitmapProvider {

	public static final int MAX_HEIGHT = 640;
	public static final int MAX_WIDTH = 480;
	public final static String TAG = "jw";

	/**
	 * Returns the image at its own size when it already fits reqWidth by reqHeight. Otherwise it
	 * scales by the smaller of the two axis ratios, so both sides fit and the aspect ratio is
	 * kept. The result is then rotated by its EXIF degree. Any OutOfMemoryError or other exception
	 * is logged and null is returned.
	 */
	public static final Bitmap getScaleBitmap(String fullPath, int reqWidth,
			int reqHeight) {
		Bitmap tempbmp = null;
		try {

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			// With inJustDecodeBounds true this call fills only outWidth and outHeight and returns
			// no pixels, so the full image is never held just to measure it.
			BitmapFactory.decodeFile(fullPath, options);

			if (options.outHeight <= reqHeight && options.outWidth <= reqWidth) {
				options.inJustDecodeBounds = false;
				tempbmp = BitmapFactory.decodeFile(fullPath);
			}

			else {
				float widthScale = (float) reqWidth / options.outWidth;
				float heightScale = (float) reqHeight / options.outHeight;
				// For a 1920x1080 image in a 480x640 box, widthScale is 0.25 and heightScale is
				// about 0.59, so 0.25 wins and the target is 480x270.
				float scaleValue = widthScale < heightScale ? widthScale
						: heightScale;

				options.inJustDecodeBounds = false;
				// Math.ceil rounds up, so a very thin image still gets a side of at least 1 pixel
				// instead of 0.
				int targetWidth = (int) Math.ceil(options.outWidth * scaleValue);
				int targetHeight = (int) Math.ceil(options.outHeight * scaleValue);
				// The sample size compares the original size with the target. For 1920x1080
				// against a 480x270 target it is 4, so the decode is about 1/4 size before the
				// exact scale. BitmapFactory may round this down to a power of two.
				options.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight,
						targetWidth, targetHeight);

				Bitmap bmp = BitmapFactory.decodeFile(fullPath, options);
				// Sampling only gets near the target; createScaledBitmap brings the sampled bitmap
				// to the exact target size with filtering.
				tempbmp = Bitmap.createScaledBitmap(bmp, targetWidth, targetHeight, true);
			}
			
			int degree = ImageUtils.readPictureDegree(fullPath);
			return ImageUtils.rotaingImageView(degree, tempbmp);
			
		} catch (OutOfMemoryError e) {
			Logger.d("getScaleBitmap*" + e);
		} catch (Exception e) {
			Logger.d("getScaleBitmap**" + e);
		} finally {
			BitmapManager.gc(tempbmp);
		}
		// Reached only after a caught error, because the try block returns on success.
		return null;
	}

	/**
	 * 使用 Bitmap加载图片
	 * 
	 * @param fullPath
	 *            文件路径
	 * @param width
	 *            图片宽度
	 * @param height
	 *            图片高度
	 * @return
	 */
	public static final Bitmap compressImageFromFile(String fullPath,
			float width, float height) {
		// Decodes a subsampled bitmap whose sample size is computed against a fixed 480 by 800
		// box. No exact scaling or rotation follows, so because the ratios are rounded, a side can
		// end up somewhat over that box.
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		// 开始读入图片，此时把options.inJustDecodeBounds 设回true了
		newOpts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(fullPath, newOpts);// 此时返回bm为空
		/**
		 * 计算缩放比
		 */
		newOpts.inSampleSize = calculateInSampleSize(newOpts, 480, 800);

		// 重新读入图片，注意此时把options.inJustDecodeBounds 设回false了
		newOpts.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(fullPath, newOpts);
	}

	/**
	 * Returns the larger of the rounded height and width ratios, or 1 when the image already fits.
	 * For 3000x2000 against 480x800, the width ratio 6.25 rounds to 6 and the height ratio 2.5
	 * rounds to 3, giving 6.
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// 获取图片宽高
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;// 采样率

		// 如果图片宽高有一项大于所需宽高
		if (height > reqHeight || width > reqWidth) {

			final int heightRatio = Math.round((float) height
					/ (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);

			// 得出宽高采样率中较大的那个
			inSampleSize = heightRatio < widthRatio ? widthRatio : heightRatio;
		}
		return inSampleSize;
	}

	/**
	 * 读取照片属性
	 * 
	 * @param path
	 *            图片路径
	 * @return
	 */

	static int readPictureDegree(String path) {
		// Maps the EXIF orientation tag to a rotation in degrees. Any other tag value, a missing
		// tag, or an IOException while reading leaves it at 0.
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			// 得到它的属性值Orientation--等于6的时候就是旋转了90度。
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;

	}

	/**
	 * 如果本地路径并且找不到该文件则返回null
	 * 
	 * @param key
	 * @param reqWidth
	 * @param reqHeight
	 * @return
	 */
	public static Bitmap getBitmap(String key, int reqWidth, int reqHeight) {
		// Decodes a subsampled bitmap and returns it rotated by its EXIF degree through
		// ImageUtils. Returns null when the file decodes to nothing. On OutOfMemoryError it
		// returns whatever bm last held, which may be null or the unrotated bitmap.
		Bitmap bm = null;
		ByteArrayOutputStream byteStream = null;
		try {
			Logger.d("压缩bitmap******************");
			// 第一次解析将inJustDecodeBounds设置为true，来获取图片大小
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(key, options);
			options.inSampleSize = BitmapProvider.calculateInSampleSize(options,
					reqWidth, reqHeight);
			// 当inJustDecodeBounds设为false的时候才会加载图片
			options.inJustDecodeBounds = false;
			bm = BitmapFactory.decodeFile(key, options);

			if (bm == null) {
				return null;
			} else {
				BitmapProvider.readPictureDegree(key);
				byteStream = new ByteArrayOutputStream();
				bm.compress(Bitmap.CompressFormat.JPEG, 30, byteStream);

				bm = ImageUtils.rotaingImageView(
						ImageUtils.readPictureDegree(key), bm);
			}
		} catch (OutOfMemoryError e) {
			Logger.d("压缩bitmap" + e);
		} finally {
			// The stream is closed in finally, so it is released on the early null return and
			// after an OutOfMemoryError too.
			if (byteStream != null) {
				try {
					byteStream.close();
				} catch (IOException e) {
					Logger.d("压缩bitmap" + e);
				}
			}
		}
		return bm;
	}

	/**
	 * Same decode and rotation path as getBitmap, with the JPEG quality chosen in bands from the
	 * byteStream size.
	 */
	public static Bitmap getBitmap1(String key, int reqWidth, int reqHeight) {
		Bitmap bm = null;
		ByteArrayOutputStream byteStream = null;
		try {
			Logger.d("压缩bitmap******************");
			// 第一次解析将inJustDecodeBounds设置为true，来获取图片大小
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(key, options);
			options.inSampleSize = BitmapProvider.calculateInSampleSize(options,
					reqWidth, reqHeight);
			// 当inJustDecodeBounds设为false的时候才会加载图片
			options.inJustDecodeBounds = false;
			bm = BitmapFactory.decodeFile(key, options);

			if (bm == null) {
				return null;
			} else {
				BitmapProvider.readPictureDegree(key);
				byteStream = new ByteArrayOutputStream();
				// Sizes are compared in kilobytes. 7 * 1024 KB (7 MB) and above gets quality 30,
				// then 40, 60 and 70 for the lower bands down to just over 3 MB, and 100 for
				// anything else.
				if (byteStream.toByteArray().length / 1024 >= 7 * 1024) {
					bm.compress(Bitmap.CompressFormat.JPEG, 30, byteStream);
				} else if (byteStream.toByteArray().length / 1024 > 5 * 1024
						&& byteStream.toByteArray().length / 1024 < 7 * 1024) {
					bm.compress(Bitmap.CompressFormat.JPEG, 40, byteStream);
				} else if (byteStream.toByteArray().length / 1024 > 4 * 1024
						&& byteStream.toByteArray().length / 1024 <= 5 * 1024) {
					bm.compress(Bitmap.CompressFormat.JPEG, 60, byteStream);
				} else if (byteStream.toByteArray().length / 1024 > 3 * 1024
						&& byteStream.toByteArray().length / 1024 <= 4 * 1024) {
					bm.compress(Bitmap.CompressFormat.JPEG, 70, byteStream);
				} else {
					bm.compress(Bitmap.CompressFormat.JPEG, 100, byteStream);
				}
				bm = ImageUtils.rotaingImageView(
						ImageUtils.readPictureDegree(key), bm);

			}
		} catch (OutOfMemoryError e) {
			Logger.d("压缩bitmap" + e);
		} finally {
			if (byteStream != null) {
				try {
					byteStream.close();
				} catch (IOException e) {
					Logger.d("压缩bitmap" + e);
				}
			}
		}
		return bm;
	}

	/**
	 * Reads the size first, then goes back to the start through a buffer to read the pixels. The
	 * stream is left open, so the caller owns closing it.
	 */
	public static final Bitmap getScaleBitmap(InputStream inputStream,
			int reqWidth, int reqHeight) {
		Bitmap tempbmp = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// The buffer lets the stream be rewound after the bounds-only decode has consumed its
		// header.
		inputStream = new BufferedInputStream(inputStream);
		// A mark limit of Integer.MAX_VALUE keeps every byte read, so reset can return to the
		// start however far the first decode read.
		inputStream.mark(Integer.MAX_VALUE);
		BitmapFactory.decodeStream(inputStream, null, options);
		try {
			inputStream.reset();
		} catch (IOException e) {
			// If the stream cannot be rewound, no bitmap is returned.
			return null;
		}

		if (options.outHeight <= reqHeight && options.outWidth <= reqWidth) {
			options.inJustDecodeBounds = false;
			tempbmp = BitmapFactory.decodeStream(inputStream, null, options);
		}

		else {
			float widthScale = (float) reqWidth / options.outWidth;
			float heightScale = (float) reqHeight / options.outHeight;
			float scaleValue = widthScale < heightScale ? widthScale
					: heightScale;

			options.inJustDecodeBounds = false;
			int targetWidth = (int) Math.ceil(options.outWidth * scaleValue);
			int targetHeight = (int) Math.ceil(options.outHeight * scaleValue);
			options.inSampleSize = calculateInSampleSize(reqWidth, reqHeight,
					targetWidth, targetHeight);
			Bitmap bmp = BitmapFactory.decodeStream(inputStream, null, options);
			tempbmp = Bitmap.createScaledBitmap(bmp, targetWidth, targetHeight, true);
		}
		// Unlike the path overload, no EXIF rotation is applied here, and errors are not caught,
		// so they reach the caller.
		return tempbmp;
	}

	/**
	 * 获取bitmap 为自己提供的默认宽高
	 * 
	 * @param inputStream
	 * @return
	 */
	public static final Bitmap getDefaultScaleBitmap(InputStream inputStream) {
		return getScaleBitmap(inputStream, 480, 640);
	}

	/**
	 * 获取bitmap 为自己提供的默认宽高
	 * 
	 * @param fullPath
	 * @return
	 */
	public static final Bitmap getDefaultScaleBitmap(String fullPath) {
		return getScaleBitmap(fullPath, 480, 640);
	}

	/**
	 * 获取bitmap 为自己提供的默认宽高
	 * 
	 * @param resource
	 * @return
	 */
	public static final Bitmap getDefaultScaleBitmap(Bitmap resource)
			throws OutOfMemoryError {
		// Returns the same Bitmap object when it fits 480x640, otherwise a scaled copy. The int
		// cast truncates, so for example 960x640 gives scale 0.5 and 480x320.
		int w = resource.getWidth();
		int h = resource.getHeight();
		if (w > 480 || h > 640) {
			float widthScale = 480 / (float) w;
			float heightScale = 640 / (float) h;
			float scaleValue = widthScale < heightScale ? widthScale
					: heightScale;
			w = (int) (w * scaleValue);
			h = (int) (h * scaleValue);
			resource = Bitmap.createScaledBitmap(resource, w, h, true);
		}
		return resource;
	}

	/**
	 * Finds the sample step with two linear loops. The first grows it until width / inSampleSize
	 * fits reWidth, and the second keeps growing it until height fits too. For 1920x1080 against
	 * 480x270, 1920/4 = 480 stops the first loop at 4, and 1080/4 = 270 already passes the second.
	 * A target of 0 runs a loop until the integer quotient reaches 0, one past the side length.
	 */
	public static int calculateInSampleSize(int width, int height, int reWidth,
			int reHeight) {
		int inSampleSize = 1;

		while ((width / inSampleSize) > reWidth) {
			inSampleSize++;
		}

		while ((height / inSampleSize) > reHeight) {
			inSampleSize++;
		}

		return inSampleSize;
	}

	/**
	 * 根据文件路径获取图片
	 * 
	 * @param context
	 * @param filepath
	 * @return
	 */
	public static Bitmap getBitmap(Context context, String filepath) {
		// Full-size decode with no sampling or rotation. Returns null if the file cannot be
		// decoded or an OutOfMemoryError occurs.
		Bitmap bmp = null;
		try {
			bmp = BitmapFactory.decodeFile(filepath);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		return bmp;
	}

	/**
	 * 将图片保存到指定的文件夹
	 * 
	 * @param context
	 * @param photoName
	 * @param bitmap
	 */
	public static void saveImage(Context context, String photoName, Bitmap bitmap) {
		// Compresses to PNG in memory, then writes the bytes to photoName, used as a full path.
		// PNG is lossless, so the quality of 100 has no effect. Failures are only printed.
		try {
			ByteArrayOutputStream bao = new ByteArrayOutputStream();
			FileOutputStream out = new FileOutputStream(photoName);
			try {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, bao);
				byte[] ba = bao.toByteArray();
				out.write(ba);
			} finally {
				// Closed in finally, so the file handle is released even if compress or write
				// throws.
				out.close();
			}
			Log.d(TAG, "=====保存图片到系统默认文件夹 over===" + photoName);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 将图片保存到应用的默认文件目录
	 * 
	 * @param context
	 * @param photoName
	 * @param bitmap
	 */
	public static void saveImageOnDefaultDir(Context context,
			String photoName, Bitmap bitmap) {
		// Same as saveImage, but photoName is a bare file name placed under the app's private
		// files directory.
		try {
			ByteArrayOutputStream bao = new ByteArrayOutputStream();
			FileOutputStream out = new FileOutputStream(context.getFilesDir()
					+ File.separator + photoName);
			try {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, bao);
				byte[] ba = bao.toByteArray();
				out.write(ba);
			} finally {
				out.close();
			}
			Log.d(TAG, "=====保存图片到系统默认文件夹 over===");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
