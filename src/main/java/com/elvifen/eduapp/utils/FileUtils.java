/*
 * Builds paths under the eduapp folder on external storage, creating folders on demand, and turns
 * picked or captured image Uris into readable file paths. getUriPath first accepts a file Uri,
 * then asks the content resolver for the DATA column, and finally copies the stream into a new
 * temporary JPG via copy. AsyncImageLoader also uses copy and getCacheDir to fill its image cache.
 */
package com.elvifen.eduapp.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 应用在外部存储上的文件夹：根文件夹 eduapp/（下载的语音、欢迎图、拍照的临时图片），
 * 其下 cache/ 为图片缓存。
 */
public class FileUtils {

	private static final String BASE_FOLDER = "eduapp";

	public static boolean existSDcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState());
	}

	/** 根文件夹路径，以 "/" 结尾 */
	public static String getHospitalBaseFolder() {
		File dir = new File(Environment.getExternalStorageDirectory(), BASE_FOLDER);
		// The mkdirs result is ignored; because every path getter calls it, callers never need to
		// create the folder first.
		dir.mkdirs();
		return dir.getAbsolutePath() + "/";
	}

	/** 图片缓存文件夹 */
	public static File getCacheDir() {
		File dir = new File(getHospitalBaseFolder() + "cache");
		dir.mkdirs();
		return dir;
	}

	/** 拍照用的新临时图片路径 */
	public static String createSdTempJPG() {
		// Names use a millisecond timestamp, so two calls in the same millisecond return the same
		// path.
		return getHospitalBaseFolder() + "IMG_" + System.currentTimeMillis()
				+ ".jpg";
	}

	/** 地址或路径最后一个 "/" 之后的部分 */
	public static String getFileName(String url) {
		// With no "/", lastIndexOf returns -1 and the whole string is returned.
		return url.substring(url.lastIndexOf('/') + 1);
	}

	/** 两个地址/路径是否指同一个文件：文件名（去掉 "?" 之后的参数）相同 */
	public static boolean isSameFile(String path1, String path2) {
		return plainName(path1).equals(plainName(path2));
	}

	private static String plainName(String path) {
		String name = getFileName(path);
		// Query parameters are stripped, so "a/b.jpg?v=2" and "c/b.jpg" compare equal.
		int i = name.indexOf('?');
		return i >= 0 ? name.substring(0, i) : name;
	}

	/**
	 * 相机/相册返回的 Uri 对应的文件路径。content Uri 没有文件路径时，
	 * 把内容复制到根文件夹下再返回复制的路径；读不出时为 null。
	 */
	public static String getUriPath(Context context, Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String[] column = { MediaStore.Images.Media.DATA };
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, column, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				String path = cursor.getString(cursor.getColumnIndexOrThrow(column[0]));
				// The DATA column may be empty or point at a file that no longer exists; either
				// case falls through to copying.
				if (!StringUtils.isNull(path) && new File(path).exists()) {
					return path;
				}
			}
		} catch (Exception e) {
			Logger.d(e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		String path = createSdTempJPG();
		try {
			// If openInputStream returns null, copy throws and the catch returns null.
			copy(context.getContentResolver().openInputStream(uri), path);
			return path;
		} catch (Exception e) {
			Logger.d(e.toString());
			return null;
		}
	}

	/** 把 in 的内容全部写到文件 path，然后关闭两边 */
	static void copy(InputStream in, String path) throws IOException {
		OutputStream out = new FileOutputStream(path);
		byte[] buf = new byte[8192];
		int n;
		// The loop ends at end of stream, when read returns -1.
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		out.close();
		in.close();
	}
}
