/*
 * Small Android helpers: showMessage forwards to UIHelper.showTip, and unregisterOnDestroy ties a
 * broadcast receiver's lifetime to the activity it was registered on by listening for that
 * activity's destruction.
 */
package com.elvifen.eduapp.utils;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Bundle;

public class AndroidUtil {

	/** 显示提示文字，同 UIHelper.showTip */
	public static void showMessage(Context context, String msg) {
		UIHelper.showTip(context, msg);
	}

	/** activity 销毁时注销它上面注册的 receiver（列表适配器注册在所在页面上） */
	public static void unregisterOnDestroy(final Activity activity, final BroadcastReceiver receiver) {
		// The callback is registered on the Application, so it hears every activity's events; the
		// identity check below picks out the one passed in.
		activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityDestroyed(Activity a) {
				if (a == activity) {
					activity.unregisterReceiver(receiver);
					// Removing the callback once it has fired keeps it from holding the activity
					// and receiver; each call adds its own callback.
					activity.getApplication().unregisterActivityLifecycleCallbacks(this);
				}
			}
			public void onActivityCreated(Activity a, Bundle b) {}
			public void onActivityStarted(Activity a) {}
			public void onActivityResumed(Activity a) {}
			public void onActivityPaused(Activity a) {}
			public void onActivityStopped(Activity a) {}
			public void onActivitySaveInstanceState(Activity a, Bundle b) {}
		});
	}
}
