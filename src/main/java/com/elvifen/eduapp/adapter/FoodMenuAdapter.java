package com.elvifen.eduapp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 订餐列表：每行 "餐次,checked"（如 "明天早餐,1"），显示餐次和是否已订（checked 为 "1" 即已订）。
 */
public class FoodMenuAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<String> list;

	public FoodMenuAdapter(Context context, ArrayList<String> list) {
		inflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
		}
		String[] item = list.get(position).split(",");
		boolean ordered = item.length > 1 && "1".equals(item[1]);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(item[0]);
		TextView state = (TextView) convertView.findViewById(android.R.id.text2);
		state.setText(ordered ? "已订餐" : "未订餐");
		state.setTextColor(ordered ? Color.rgb(0x33, 0x99, 0x33) : Color.GRAY);
		return convertView;
	}
}
