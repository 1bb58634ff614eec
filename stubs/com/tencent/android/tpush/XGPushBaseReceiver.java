/*
 * Stand-in for the Tencent XG push SDK (com.tencent.android.tpush): not the real library; a small
 * working replacement written from this app's calls. A push reaches the app as a broadcast to its
 * receiver, and the SDK's answers (register, unregister, shown, clicked) come the same way; the app
 * sets no tags, so the tag results are never called.
 */
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The app's push receiver extends this class. onReceive turns the two broadcasts below into the
 * callbacks. A push, e.g. from a test:
 * new Intent(ACTION_PUSH_MESSAGE).setPackage(pkg).putExtra(EXTRA_TITLE, "t").putExtra(EXTRA_CONTENT, "c")
 * .putExtra(EXTRA_CUSTOM_CONTENT, "{\"alias\":\"Car\"}") [.putExtra(EXTRA_PUSH_TYPE, PUSH_TYPE_TEXT)].
 */
public abstract class XGPushBaseReceiver extends BroadcastReceiver {
	public static final int SUCCESS = 0;

	/** A message from the push server. */
	public static final String ACTION_PUSH_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE";
	/** An answer of the push service (EXTRA_FEEDBACK says which). */
	public static final String ACTION_FEEDBACK = "com.tencent.android.tpush.action.FEEDBACK";

	public static final String EXTRA_TITLE = "title";
	public static final String EXTRA_CONTENT = "content";
	/** JSON string of the message's key-value pairs. */
	public static final String EXTRA_CUSTOM_CONTENT = "custom_content";
	/** long; taken from the time of arrival when absent. */
	public static final String EXTRA_MSG_ID = "msg_id";
	/** PUSH_TYPE_NOTIFICATION (default) or PUSH_TYPE_TEXT (pass-through, no notification). */
	public static final String EXTRA_PUSH_TYPE = "push_type";
	public static final int PUSH_TYPE_NOTIFICATION = 1;
	public static final int PUSH_TYPE_TEXT = 2;

	public static final String EXTRA_FEEDBACK = "feedback";
	public static final int FEEDBACK_REGISTER = 1;
	public static final int FEEDBACK_UNREGISTER = 2;
	public static final int FEEDBACK_SHOWED = 5;
	public static final int FEEDBACK_CLICKED = 6;
	public static final String EXTRA_ERROR_CODE = "error_code";
	public static final String EXTRA_TOKEN = "token";
	public static final String EXTRA_NOTIFACTION_ID = "notifaction_id";
	public static final String EXTRA_ACTIVITY = "activity";
	/** XGPushClickedResult.NOTIFACTION_CLICKED_TYPE or NOTIFACTION_DELETED_TYPE. */
	public static final String EXTRA_ACTION_TYPE = "action_type";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (ACTION_PUSH_MESSAGE.equals(intent.getAction())) {
			// Nothing arrives after unregisterPush until the next bindAccount.
			if (!XGPushManager.isEnabled(context)) {
				return;
			}
			if (!intent.hasExtra(EXTRA_MSG_ID)) {
				intent.putExtra(EXTRA_MSG_ID, System.currentTimeMillis());
			}
			if (intent.getIntExtra(EXTRA_PUSH_TYPE, PUSH_TYPE_NOTIFICATION) == PUSH_TYPE_TEXT) {
				onTextMessage(context, new XGPushTextMessage(intent));
				return;
			}
			XGNotifaction notifaction = new XGNotifaction(context, intent);
			// With a callback the app decides whether and when doNotify shows it.
			XGPushNotifactionCallback callback = XGPushManager.getNotifactionCallback();
			if (callback != null) {
				callback.handleNotify(notifaction);
			} else {
				notifaction.doNotify();
			}
		} else if (ACTION_FEEDBACK.equals(intent.getAction())) {
			int errorCode = intent.getIntExtra(EXTRA_ERROR_CODE, SUCCESS);
			switch (intent.getIntExtra(EXTRA_FEEDBACK, 0)) {
			case FEEDBACK_REGISTER:
				onRegisterResult(context, errorCode, new XGPushRegisterResult(intent.getStringExtra(EXTRA_TOKEN)));
				break;
			case FEEDBACK_UNREGISTER:
				onUnregisterResult(context, errorCode);
				break;
			case FEEDBACK_SHOWED:
				onNotifactionShowedResult(context, new XGPushShowedResult(intent));
				break;
			case FEEDBACK_CLICKED:
				onNotifactionClickedResult(context, new XGPushClickedResult(intent));
				break;
			}
		}
	}

	public abstract void onTextMessage(Context context, XGPushTextMessage message);

	public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult result);

	public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult result);

	public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult result);

	public abstract void onUnregisterResult(Context context, int errorCode);

	public abstract void onSetTagResult(Context context, int errorCode, String tagName);

	public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);
}
