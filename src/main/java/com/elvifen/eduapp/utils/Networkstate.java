/*
 * Reports whether the device has an active, connected network, and returns false when the
 * connectivity service is unavailable.
 */
package com.elvifen.eduapp.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class Networkstate {

	/**
	 * 当前是否有可用（已连接）的网络
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		// A null active network means there is no default network at all.
		return info != null && info.isConnected();
	}
}
