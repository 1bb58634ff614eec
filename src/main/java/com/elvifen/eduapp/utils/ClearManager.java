/*
 * Empties cache folders by deleting files recursively under a starting directory while leaving
 * every directory, including nested ones, in place. The public methods only choose which directory
 * to start from.
 */
package com.elvifen.eduapp.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 清除缓存：删除各文件夹下的文件（含子文件夹里的文件），文件夹本身保留。
 */
public class ClearManager {

	/** /data/data/包名/cache */
	public static void cleanInternalCache(Context context) {
		deleteFiles(context.getCacheDir());
	}

	/** 外部存储上的 Android/data/包名/cache */
	public static void cleanExternalCache(Context context) {
		// Skipped unless external storage is mounted; a null directory is also ignored by
		// deleteFiles.
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			deleteFiles(context.getExternalCacheDir());
		}
	}

	/** /data/data/包名/files */
	public static void cleanFiles(Context context) {
		deleteFiles(context.getFilesDir());
	}

	public static void cleanCustomCache(String filePath) {
		deleteFiles(new File(filePath));
	}

	public static void cleanCustomCache(File dir) {
		deleteFiles(dir);
	}

	private static void deleteFiles(File dir) {
		// listFiles returns null for a missing path or a non-directory, so such inputs do nothing.
		File[] files = dir == null ? null : dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				deleteFiles(f);
			} else {
				// The result of delete is ignored, and subfolders are emptied but never removed.
				f.delete();
			}
		}
	}
}
