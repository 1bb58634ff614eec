package com.elvifen.eduapp.push;

/**
 * 推送通知记录：MessageReceiver 收到并显示的一条通知，由 NotificationService 保存。
 */
public class XGNotification {
	private long msg_id;
	private String title;
	private String content;
	// 通知类型：1 打开Activity
	private int notificationActionType;
	// 点击通知打开的Activity
	private String activity;
	// yyyy-MM-dd HH:mm:ss
	private String update_time;

	public long getMsg_id() {
		return msg_id;
	}

	public void setMsg_id(long msg_id) {
		this.msg_id = msg_id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getNotificationActionType() {
		return notificationActionType;
	}

	public void setNotificationActionType(int notificationActionType) {
		this.notificationActionType = notificationActionType;
	}

	public String getActivity() {
		return activity;
	}

	public void setActivity(String activity) {
		this.activity = activity;
	}

	public String getUpdate_time() {
		return update_time;
	}

	public void setUpdate_time(String update_time) {
		this.update_time = update_time;
	}
}
