package com.elvifen.eduapp.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * 检查情况宫格：每格一个班级名（"class_name"）。
 */
public class MoreCheckDetailAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<Map<String, String>> list;

	public MoreCheckDetailAdapter(Context context, List<Map<String, String>> list) {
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
			convertView = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
			((TextView) convertView).setGravity(Gravity.CENTER);
		}
		((TextView) convertView).setText(list.get(position).get("class_name"));
		return convertView;
	}
}
