/*
 * Keeps one process-wide list of live screens so they can all be closed at once. BaseActivity adds
 * each screen in onCreate and removes it in onDestroy. AppExit finishes every listed screen that
 * is not already finishing, empties the list, and also finishes the passed context when it is an
 * Activity.
 */
package com.elvifen.eduapp;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Stack;

/**
 * 界面栈管理：BaseActivity 在 onCreate 时入栈、onDestroy 时出栈，AppExit 关闭全部界面。
 */
public class AppManager {

	private static AppManager instance;
	private final Stack<Activity> activityStack = new Stack<Activity>();

	private AppManager() {
	}

	public static synchronized AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	/** 添加界面到栈 */
	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	/** 界面销毁时移出栈 */
	public void removeActivity(Activity activity) {
		activityStack.remove(activity);
	}

	/**
	 * 退出应用：结束全部界面。进程不强行结束，调用方之后的按键处理照常进行。
	 */
	public void AppExit(Context context) {
		// Loops over a copy, so changes made to the stack through removeActivity cannot disturb
		// the iteration.
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activityStack.clear();
		if (context instanceof Activity && !((Activity) context).isFinishing()) {
			((Activity) context).finish();
		}
	}
}
