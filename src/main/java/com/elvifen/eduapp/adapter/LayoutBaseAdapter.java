package com.elvifen.eduapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import java.util.List;

/**
 * LinearLayoutForListView 的适配器基类：不是 android Adapter，布局按位置逐行取 getView(int)，
 * 行数少、不复用。mList 是行数据，mList1 是第二份数据（如可选项），子类按需使用。
 */
public abstract class LayoutBaseAdapter {
	protected Context mContext;
	protected LayoutInflater mInflater;
	protected List<?> mList;
	protected List<?> mList1;

	public LayoutBaseAdapter(Context context, List<?> list) {
		this(context, list, null);
	}

	public LayoutBaseAdapter(Context context, List<?> list, List<?> list1) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mList = list;
		mList1 = list1;
	}

	public int getCount() {
		return mList.size();
	}

	public Object getItem(int position) {
		return mList.get(position);
	}

	/** 第 position 行的视图，每次调用新建 */
	public abstract View getView(int position);
}
