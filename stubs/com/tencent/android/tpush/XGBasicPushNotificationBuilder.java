/*
 * Stand-in for the Tencent XG push SDK (com.tencent.android.tpush): not the real library; a small
 * working replacement written from this app's calls.
 */
package com.tencent.android.tpush;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

/**
 * How push notifications look and alert: the Notification defaults (vibrate, lights, sound). Made
 * the default with XGPushManager.setDefaultNotificationBuilder.
 */
public class XGBasicPushNotificationBuilder {
	static final String CHANNEL_ID = "xg_push";
	int defaults;

	/** Adds Notification.DEFAULT_* flags; the settings screen calls it once per wanted alert. */
	public void setDefaults(int defaults) {
		this.defaults |= defaults;
	}

	/** A notification builder on the push channel with these defaults, cleared when tapped. */
	public Notification.Builder buildNotification(Context context) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "推送消息", NotificationManager.IMPORTANCE_DEFAULT));
		return new Notification.Builder(context, CHANNEL_ID)
				.setSmallIcon(context.getApplicationInfo().icon)
				.setDefaults(defaults)
				.setAutoCancel(true);
	}
}
