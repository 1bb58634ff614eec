/*
 * Passes a resource id and an array straight to ArrayAdapter, adding no behaviour of its own.
 */
package com.elvifen.eduapp.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * 下拉框用的数组适配器。
 */
public class MyArrayAdapter<T> extends ArrayAdapter<T> {

	public MyArrayAdapter(Context context, int resource, T[] objects) {
		super(context, resource, objects);
	}
}
