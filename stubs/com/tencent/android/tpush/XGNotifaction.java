/*
 * Stand-in for the Tencent XG push SDK (com.tencent.android.tpush): not the real library; a small
 * working replacement written from this app's calls.
 */
package com.tencent.android.tpush;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/** A pushed notification not yet shown; doNotify shows it. */
public class XGNotifaction extends XGPushTextMessage {
	private static final int FLAGS = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
	private final Context context;

	XGNotifaction(Context context, Intent push) {
		super(push);
		this.context = context;
	}

	/**
	 * Posts the notification through NotificationManager with the default builder's settings, then
	 * reports it shown to the app's receiver. A tap opens the app's launch activity with the message
	 * in its intent (XGPushManager.onActivityStarted reads it); clearing it reports action type 2.
	 */
	public void doNotify() {
		int id = (int) (getMsgId() & 0x7fffffff);
		intent.putExtra(XGPushBaseReceiver.EXTRA_NOTIFACTION_ID, id);
		Notification.Builder builder = XGPushManager.getDefaultNotificationBuilder(context)
				.buildNotification(context)
				.setContentTitle(getTitle())
				.setContentText(getContent());
		Intent open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if (open != null) {
			intent.putExtra(XGPushBaseReceiver.EXTRA_ACTIVITY, open.getComponent().getClassName());
			open.putExtras(intent).putExtra(XGPushBaseReceiver.EXTRA_ACTION_TYPE,
					XGPushClickedResult.NOTIFACTION_CLICKED_TYPE);
			open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			builder.setContentIntent(PendingIntent.getActivity(context, id, open, FLAGS));
		}
		Intent cleared = XGPushManager.feedback(context, XGPushBaseReceiver.FEEDBACK_CLICKED, intent)
				.putExtra(XGPushBaseReceiver.EXTRA_ACTION_TYPE, XGPushClickedResult.NOTIFACTION_DELETED_TYPE);
		builder.setDeleteIntent(PendingIntent.getBroadcast(context, id, cleared, FLAGS));
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, builder.build());
		context.sendBroadcast(XGPushManager.feedback(context, XGPushBaseReceiver.FEEDBACK_SHOWED, intent));
	}
}
