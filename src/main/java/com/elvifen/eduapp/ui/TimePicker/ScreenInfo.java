/*
 * Reads the display height in pixels once, at construction, and returns it on request.
 */
package com.elvifen.eduapp.ui.TimePicker;

import android.content.Context;

/**
 * 屏幕尺寸（像素）。
 */
public class ScreenInfo {

	private final int height;

	public ScreenInfo(Context context) {
		height = context.getResources().getDisplayMetrics().heightPixels;
	}

	public int getHeight() {
		return height;
	}
}
