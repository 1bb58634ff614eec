package com.elvifen.eduapp.utils;

import android.content.Context;

public class AndroidUtil {

	/** 显示提示文字，同 UIHelper.showTip */
	public static void showMessage(Context context, String msg) {
		UIHelper.showTip(context, msg);
	}
}
