/*
 * Stand-in for the Tencent XG push SDK (com.tencent.android.tpush): not the real library; a small
 * working replacement written from this app's calls. There is no push server: registration
 * answers at once, and pushes arrive as broadcasts (see XGPushBaseReceiver).
 */
package com.tencent.android.tpush;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class XGPushManager {
	private static XGPushNotifactionCallback notifactionCallback;

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("xg_push_standin", Context.MODE_PRIVATE);
	}

	/** An answer of the push service to the app's own receiver, carrying the message's extras if any. */
	static Intent feedback(Context context, int type, Intent message) {
		Intent intent = new Intent(XGPushBaseReceiver.ACTION_FEEDBACK);
		if (message != null) {
			intent.putExtras(message);
		}
		return intent.setPackage(context.getPackageName()).putExtra(XGPushBaseReceiver.EXTRA_FEEDBACK, type);
	}

	/**
	 * Registers this install (one token for its lifetime) and turns pushes on; the register result goes
	 * to the app's receiver at once. With no push server, nothing is addressed by account.
	 */
	public static void bindAccount(Context context, String account) {
		SharedPreferences sp = prefs(context);
		String token = sp.getString("token", UUID.randomUUID().toString());
		sp.edit().putString("token", token).putBoolean("enabled", true).commit();
		context.sendBroadcast(feedback(context, XGPushBaseReceiver.FEEDBACK_REGISTER, null)
				.putExtra(XGPushBaseReceiver.EXTRA_ERROR_CODE, XGPushBaseReceiver.SUCCESS)
				.putExtra(XGPushBaseReceiver.EXTRA_TOKEN, token));
	}

	/** Log-out: the install stays registered and pushes keep arriving; no account was bound to undo. */
	public static void delAccount(Context context, String account) {
	}

	/** Turns pushes off until the next bindAccount; the unregister result goes to the app's receiver. */
	public static void unregisterPush(Context context) {
		prefs(context).edit().putBoolean("enabled", false).commit();
		context.sendBroadcast(feedback(context, XGPushBaseReceiver.FEEDBACK_UNREGISTER, null)
				.putExtra(XGPushBaseReceiver.EXTRA_ERROR_CODE, XGPushBaseReceiver.SUCCESS));
	}

	static boolean isEnabled(Context context) {
		return prefs(context).getBoolean("enabled", true);
	}

	public static void cancelNotifaction(Context context, int id) {
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
	}

	/** Kept across restarts: later notifications use the builder's defaults. */
	public static void setDefaultNotificationBuilder(Context context, XGBasicPushNotificationBuilder builder) {
		prefs(context).edit().putInt("defaults", builder.defaults).commit();
	}

	/** The builder set last; before any, vibrate and lights (the app's settings start that way). */
	static XGBasicPushNotificationBuilder getDefaultNotificationBuilder(Context context) {
		XGBasicPushNotificationBuilder builder = new XGBasicPushNotificationBuilder();
		builder.defaults = prefs(context).getInt("defaults", Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
		return builder;
	}

	public static void setNotifactionCallback(XGPushNotifactionCallback callback) {
		notifactionCallback = callback;
	}

	static XGPushNotifactionCallback getNotifactionCallback() {
		return notifactionCallback;
	}

	/**
	 * For the activity a notification tap opened: the tapped message, read from the activity's
	 * intent, or null when the activity was not opened from a notification. The click is reported
	 * once to the app's receiver as well.
	 */
	public static XGPushClickedResult onActivityStarted(Activity activity) {
		Intent intent = activity.getIntent();
		if (intent == null || !intent.hasExtra(XGPushBaseReceiver.EXTRA_ACTION_TYPE)) {
			return null;
		}
		XGPushClickedResult result = new XGPushClickedResult(new Intent(intent));
		intent.removeExtra(XGPushBaseReceiver.EXTRA_ACTION_TYPE);
		activity.sendBroadcast(feedback(activity, XGPushBaseReceiver.FEEDBACK_CLICKED, result.intent));
		return result;
	}
}
