/*
 * Stand-in for the Tencent XG push SDK (com.tencent.android.tpush): not the real library; a small
 * working replacement written from this app's calls.
 */
package com.tencent.android.tpush;

import android.content.Intent;

/** A notification that XGNotifaction.doNotify has just put in the status bar. */
public class XGPushShowedResult extends XGPushTextMessage {
	/** The only kind the stand-in posts: a tap opens an activity (getActivity). */
	public static final int NOTIFICATION_ACTION_ACTIVITY = 1;

	XGPushShowedResult(Intent intent) {
		super(intent);
	}

	/** The id it was posted under in NotificationManager. */
	public int getNotifactionId() {
		return intent.getIntExtra(XGPushBaseReceiver.EXTRA_NOTIFACTION_ID, 0);
	}

	/** Class name of the activity a tap opens. */
	public String getActivity() {
		return intent.getStringExtra(XGPushBaseReceiver.EXTRA_ACTIVITY);
	}

	public int getNotificationActionType() {
		return NOTIFICATION_ACTION_ACTIVITY;
	}
}
