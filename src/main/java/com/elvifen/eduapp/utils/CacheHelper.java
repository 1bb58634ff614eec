/*
 * Caches values as Java-serialized files in the app's cache directory, one file per key, with the
 * key as the file name. saveObject and getObject store any Serializable, and the school news
 * column helpers wrap them for a NewsTypes value. saveObjectjson and getObjectjson store a
 * JSONObject as its text and parse it back. Reads return null when the file is missing or
 * unreadable.
 */
package com.elvifen.eduapp.utils;

import android.content.Context;

import com.elvifen.eduapp.models.NewsTypes;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.json.JSONObject;

/**
 * 
 * @Description: 文件缓存
 */
public class CacheHelper {
	/* 缓存登录的用户信息 */
	public static final String KEY_USER_INFO = "KEY_USER_INFO";
	/* 缓存选择的要显示的学校新闻的类型 */
	public static final String KEY_SCHOOL_NEWS_COLUMN = "KEY_SCHOOL_NEWS_COLUMN";
	public static final String KEY_MESSAGE_SUBSCRIBE = "KEY_MESSAGE_SUBSCRIBE";
	/*
	 * Get Education News College Column
	 */
	public static NewsTypes getSchoolColumn(Context activity) {
		// A ClassCastException results if something other than NewsTypes was stored under this
		// key.
		return (NewsTypes) getObject(activity, KEY_SCHOOL_NEWS_COLUMN);
	}

	/*
	 * Save Education News College Column
	 */
	public static void saveAllSchoolColum(Context context,
			NewsTypes schoolColums) {
		saveObject(context, KEY_SCHOOL_NEWS_COLUMN, schoolColums);

	}

	/**
	 * Overwrites any earlier file for the key. I/O errors are only printed, so the caller cannot
	 * tell that the save failed.
	 */
	public static void saveObject(Context context, String key,
			Serializable serializable) {
		String filePath = context.getCacheDir().getAbsolutePath()
				+ File.separator + key;
		File file = new File(filePath);

		ObjectOutputStream oos = null;
		try {
			oos = new ObjectOutputStream(new FileOutputStream(file));
			oos.writeObject(serializable);
			oos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Any read or deserialization failure is printed, and the file is scheduled for deletion when
	 * the VM exits rather than right away. A later call in the same process can therefore hit the
	 * same bad file again.
	 */
	public static Serializable getObject(Context context, String key) {
		String filePath = context.getCacheDir().getAbsolutePath()
				+ File.separator + key;
		File file = new File(filePath);

		if (file.exists()) {
			ObjectInputStream ois = null;
			try {
				ois = new ObjectInputStream(new FileInputStream(file));
				return (Serializable) ois.readObject();
			} catch (Exception e) {
				e.printStackTrace();
				file.deleteOnExit();
			} finally {
				closeQuietly(ois);
			}
		}
		return null;
	}
	
	
	public static void saveObjectjson(Context context, String key,
			JSONObject serializable) {
		String filePath = context.getCacheDir().getAbsolutePath()
				+ File.separator + key;
		File file = new File(filePath);

		ObjectOutputStream oos = null;
		try {
			oos = new ObjectOutputStream(new FileOutputStream(file));
			// Only the JSON text is serialized, as a String, because org.json's JSONObject is not
			// Serializable.
			oos.writeObject(serializable.toString());
			oos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			closeQuietly(oos);
		}

	}

	public static JSONObject getObjectjson(Context context, String key) {
		String filePath = context.getCacheDir().getAbsolutePath()
				+ File.separator + key;
		File file = new File(filePath);

		if (file.exists()) {
			ObjectInputStream ois = null;
			try {
				ois = new ObjectInputStream(new FileInputStream(file));
				// Expects the stored object to be a String; anything else, or malformed JSON,
				// lands in the catch and returns null.
				return new JSONObject((String) ois.readObject());
			} catch (Exception e) {
				e.printStackTrace();
				file.deleteOnExit();
			} finally {
				closeQuietly(ois);
			}
		}
		return null;
	}

	/**
	 * Lets the finally blocks close a stream that may never have been opened, without a second try
	 * block.
	 */
	private static void closeQuietly(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
