/*
 * Builds one row per lesson name for a LayoutBaseAdapter-based layout: each call inflates a fresh
 * platform single-line row and sets its text to the string at that position.
 */
package com.elvifen.eduapp.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.List;

/**
 * 选修课详情的课时列表：每行一个课时名（"第1课时"…），点击进入该课时的详情。
 */
public class ElectiveInfo1Adapter extends LayoutBaseAdapter {

	public ElectiveInfo1Adapter(Context context, List<String> list) {
		super(context, list);
	}

	@Override
	public View getView(int position) {
		View view = mInflater.inflate(android.R.layout.simple_list_item_1, null);
		((TextView) view.findViewById(android.R.id.text1)).setText((String) getItem(position));
		return view;
	}
}
