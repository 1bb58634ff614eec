/*
 * Opens the local SQLite cache with the version taken from resources, creating both tables from
 * SQL text stored in string resources.
 */
package com.elvifen.eduapp.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elvifen.eduapp.R;
import com.elvifen.eduapp.utils.StringUtils;

/**
 * 本地缓存库：建表语句与 DatabaseOperation.CreateDatabase 相同（R.string.table_base、R.string.table_msg）：
 * table_txl 按单位和代码缓存的内容（通讯录、菜单、待上传的登录日志等），
 * table_msg 院内交流的消息记录。
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	private final String[] createTables;

	/**
	 * 版本取 R.string.dbversion，和 DatabaseOperation.CreateDatabase 打开时一致
	 */
	public DatabaseHelper(Context context, String name) {
		this(context, name, StringUtils.StrToInt(context
				.getString(R.string.dbversion)));
	}

	public DatabaseHelper(Context context, String name, int version) {
		// Math.max keeps the version at least 1, because SQLiteOpenHelper rejects lower versions;
		// a dbversion that parses to 0 opens as version 1.
		super(context, name, null, Math.max(1, version));
		createTables = new String[] { context.getString(R.string.table_base),
				context.getString(R.string.table_msg) };
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (String sql : createTables) {
			db.execSQL(sql);
		}
	}

	/**
	 * 表里只有可重新下载的缓存，升级时补建缺少的表
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Runs the same create statements again on upgrade, which relies on them tolerating tables
		// that already exist.
		onCreate(db);
	}
}
