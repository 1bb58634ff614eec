/*
 * Uses the home menu cell unchanged, with the main_home_item layout and the "num" badge key.
 */
package com.elvifen.eduapp.adapter;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * 通讯录分类宫格：与首页菜单相同的格子（"img"、"name"）。
 */
public class MainTXLAdapter extends MainHomeAdapter {

	public MainTXLAdapter(Context context, List<Map<String, String>> list) {
		super(context, list);
	}
}
