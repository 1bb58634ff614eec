/*
 * Reuses the home cell logic with the main_tree_item layout and takes the badge count from "count"
 * instead of "num".
 */
package com.elvifen.eduapp.adapter;

import android.content.Context;

import com.elvifen.eduapp.R;

import java.util.List;
import java.util.Map;

/**
 * 栏目树（已按层级展开成列表，"name" 前的空格即缩进）：每行图标（"img"，可为空）、名称和未读数（"count"）。
 */
public class MainTreeAdapter extends MainHomeAdapter {

	public MainTreeAdapter(Context context, List<Map<String, String>> list) {
		super(context, list, R.layout.main_tree_item, "count");
	}
}
