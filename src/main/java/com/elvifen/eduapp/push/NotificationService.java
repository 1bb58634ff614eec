package com.elvifen.eduapp.push;

import android.content.ContentValues;
import android.content.Context;

import com.elvifen.eduapp.db.DatabaseOperation;

/**
 * 推送通知存储：把收到的通知存入本地数据库（DatabaseOperation.dbname 库的 table_notification 表）。
 * The table is created on first use; a message id that is already stored is stored once only.
 */
public class NotificationService {
	private static final String TABLE = "table_notification";
	private static NotificationService instance;
	private final Context context;
	private final DatabaseOperation db = new DatabaseOperation();

	private NotificationService(Context context) {
		this.context = context;
		db.execSingleSQL(context, "create table if not exists " + TABLE
				+ "(id integer primary key autoincrement, msg_id integer unique, title text, content text,"
				+ " activity text, notificationActionType integer, update_time text)");
	}

	public static synchronized NotificationService getInstance(Context context) {
		// 一个进程只有一个 Application；它换了（如测试里每次新建）时按新的重建
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new NotificationService(context.getApplicationContext());
		}
		return instance;
	}

	/** 保存一条通知 */
	public void save(XGNotification notification) {
		ContentValues values = new ContentValues();
		values.put("msg_id", notification.getMsg_id());
		values.put("title", notification.getTitle());
		values.put("content", notification.getContent());
		values.put("activity", notification.getActivity());
		values.put("notificationActionType", notification.getNotificationActionType());
		values.put("update_time", notification.getUpdate_time());
		db.InsertDatabase(context, TABLE, values);
	}
}
