/*
 * Shows each class name from "class_name" in a centered single-line cell.
 */
package com.elvifen.eduapp.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * 检查情况宫格：每格一个班级名（"class_name"）。
 */
public class MoreCheckDetailAdapter extends MyBaseAdapter<Map<String, String>> {

	public MoreCheckDetailAdapter(Context context, List<Map<String, String>> list) {
		super(context, list, android.R.layout.simple_list_item_1);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Centering is set only when the cell is first inflated, and recycled cells keep it;
			// the cast works because the platform simple_list_item_1 root is a TextView.
			convertView = mInflater.inflate(layoutID, parent, false);
			((TextView) convertView).setGravity(Gravity.CENTER);
		}
		((TextView) convertView).setText(mList.get(position).get("class_name"));
		return convertView;
	}
}
