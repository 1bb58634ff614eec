/*
 * Converts dp to pixels using the screen density; for example, 3dp at density 1.5 is 4.5, and
 * adding 0.5 before truncating gives 5.
 */
package com.elvifen.eduapp.utils;

import android.content.Context;

public class DisplayUtil {

	/** dp 转 px，四舍五入到整像素 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
