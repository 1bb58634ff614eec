package com.elvifen.eduapp.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elvifen.eduapp.R;
import com.elvifen.eduapp.utils.StringUtils;

/**
 * 本地缓存库：
 * table_txl 按单位和代码缓存的内容（通讯录、菜单、待上传的登录日志等），
 * table_msg 院内交流的消息记录。
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	static final String CREATE_TABLE_TXL = "create table if not exists table_txl("
			+ "id integer primary key autoincrement, unitId text, tCode text, tContent text,"
			+ " createTime text, updateTime text)";

	static final String CREATE_TABLE_MSG = "create table if not exists table_msg("
			+ "id integer primary key autoincrement, msgid text, myid text, herid text,"
			+ " adduserid text, addusername text, msgtype text, msgtime text, sex text,"
			+ " photo text, texts text, img text, embed text)";

	/**
	 * 版本取 R.string.dbversion，和 DatabaseOperation.CreateDatabase 打开时一致
	 */
	public DatabaseHelper(Context context, String name) {
		this(context, name, StringUtils.StrToInt(context
				.getString(R.string.dbversion)));
	}

	public DatabaseHelper(Context context, String name, int version) {
		super(context, name, null, Math.max(1, version));
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE_TXL);
		db.execSQL(CREATE_TABLE_MSG);
	}

	/**
	 * 表里只有可重新下载的缓存，升级时补建缺少的表
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onCreate(db);
	}
}
