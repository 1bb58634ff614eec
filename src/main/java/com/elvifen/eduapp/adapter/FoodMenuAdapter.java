/*
 * Shows each order entry as a two-line row: the text before the first comma is the meal name, and
 * the second field marks whether it is ordered.
 */
package com.elvifen.eduapp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 订餐列表：每行 "餐次,checked"（如 "明天早餐,1"），显示餐次和是否已订（checked 为 "1" 即已订）。
 */
public class FoodMenuAdapter extends MyBaseAdapter<String> {

	public FoodMenuAdapter(Context context, ArrayList<String> list) {
		super(context, list, android.R.layout.simple_list_item_2);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(layoutID, parent, false);
		}
		String[] item = mList.get(position).split(",");
		// Only a second field equal to "1" counts as ordered; an entry with no comma, or one like
		// "x,0", shows as not ordered in gray.
		boolean ordered = item.length > 1 && "1".equals(item[1]);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(item[0]);
		TextView state = (TextView) convertView.findViewById(android.R.id.text2);
		state.setText(ordered ? "已订餐" : "未订餐");
		state.setTextColor(ordered ? Color.rgb(0x33, 0x99, 0x33) : Color.GRAY);
		return convertView;
	}
}
