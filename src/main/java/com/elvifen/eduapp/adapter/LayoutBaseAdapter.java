/*
 * Holds the inflater and row list shared by MyLinearLayout adapters, answering count and item by
 * position, while each subclass supplies getView(int).
 */
package com.elvifen.eduapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;

import com.elvifen.eduapp.ui.MyLinearLayout;

import java.util.List;

/**
 * LinearLayoutForListView 的适配器（MyLinearLayout）基类：不是 android Adapter，布局按位置逐行取 getView(int)，
 * 行数少、不复用。mList 是行数据；第二份数据（list1，如可选项）由用到它的子类自己保存。
 */
public abstract class LayoutBaseAdapter implements MyLinearLayout {
	protected LayoutInflater mInflater;
	protected List<?> mList;

	public LayoutBaseAdapter(Context context, List<?> list) {
		mInflater = LayoutInflater.from(context);
		mList = list;
	}

	public LayoutBaseAdapter(Context context, List<?> list, List<?> list1) {
		this(context, list);
	}

	public int getCount() {
		// mList must be non-null; a null list makes getCount and getItem throw.
		return mList.size();
	}

	public Object getItem(int position) {
		return mList.get(position);
	}
}
