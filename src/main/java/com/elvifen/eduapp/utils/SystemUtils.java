/*
 * Assorted helpers, mostly thin forwards to DisplayUtil, FileUtils and Networkstate. dealUrl is
 * the one with its own logic, turning server file paths into absolute URLs for the image loaders.
 */
package com.elvifen.eduapp.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.elvifen.eduapp.config.Urls;

/**
 * 系统相关的小工具
 */
public class SystemUtils {

	/**
	 * 服务器返回的文件/图片地址转成完整地址：反斜杠改为 "/"，
	 * 相对路径接在 Urls.IMAGE_BASE_PATH 之后（如 "upload\\a.jpg" → IMAGE_BASE_PATH + "upload/a.jpg"），
	 * http(s) 地址不变，空值原样返回。
	 */
	public static String dealUrl(String url) {
		if (StringUtils.isNull(url)) {
			return url;
		}
		url = url.trim().replace('\\', '/');
		if (url.startsWith("http://") || url.startsWith("https://")) {
			return url;
		}
		// All leading slashes are dropped, so "/upload/a.jpg" and "upload/a.jpg" give the same
		// result.
		while (url.startsWith("/")) {
			url = url.substring(1);
		}
		return Urls.IMAGE_BASE_PATH + url;
	}

	public static int dipTopx(Context context, float dp) {
		return DisplayUtil.dip2px(context, dp);
	}

	/**
	 * 相册/相机返回的 Uri 对应的文件路径
	 */
	public static String getImageUriPath(Context context, Uri uri) {
		return FileUtils.getUriPath(context, uri);
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * 取已安装应用的版本名，取不到时返回 ""
	 */
	public static String getVerName(Context context, String packageName) {
		try {
			// This works for any installed package name, not only this app.
			return context.getPackageManager().getPackageInfo(packageName, 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * 同 Networkstate.isNetworkAvailable
	 */
	public static boolean isNetworkAvailable(Context context) {
		return Networkstate.isNetworkAvailable(context);
	}
}
