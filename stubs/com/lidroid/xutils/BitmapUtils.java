/*
 * Stand-in for xUtils' BitmapUtils (com.lidroid.xutils): not the real library; own code written from
 * this app's callers. The app only constructs it (UnitsAdapter) and calls no method on it, so it
 * holds nothing; the app loads its images with Picasso and universal-image-loader.
 */
package com.lidroid.xutils;

import android.content.Context;

public class BitmapUtils {

	public BitmapUtils(Context context) {
	}
}
