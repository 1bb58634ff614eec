/*
 * Sets the launcher icon badge. It stores the count, clamped at zero, under LOGO_COUNT in the
 * app's shared preferences, then broadcasts the count with the package and launcher activity class
 * so a listening launcher can draw it.
 */
package com.elvifen.eduapp.utils;

import android.content.Context;
import android.content.Intent;

/**
 * 桌面图标上的未读数角标：发桌面程序接收的 BADGE_COUNT_UPDATE 广播，设置的数存在 LOGO_COUNT（MessageReceiver 在其上加一）。
 */
public class BadgeUtil {

	public static void setBadgeCount(Context context, int count) {
		// Negative counts are stored and sent as 0.
		context.getSharedPreferences("ELVIFEN_NEWAPP_SP", Context.MODE_PRIVATE).edit()
				.putInt("LOGO_COUNT", Math.max(0, count)).commit();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(
				context.getPackageName());
		// If there is no launch activity, no broadcast is sent, but the count has already been
		// saved.
		if (launch == null || launch.getComponent() == null) {
			return;
		}
		Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
		intent.putExtra("badge_count", Math.max(0, count));
		intent.putExtra("badge_count_package_name", context.getPackageName());
		intent.putExtra("badge_count_class_name", launch.getComponent()
				.getClassName());
		context.sendBroadcast(intent);
	}

	/** 清除角标 */
	public static void resetBadgeCount(Context context) {
		setBadgeCount(context, 0);
	}
}
