/*
 * Feeds a two-level expandable list from parallel lists: groupData holds one map per group, and
 * childData holds, at the same index, the list of child maps for that group. Counts, items and row
 * text are all read straight from these lists, so the caller must keep childData at least as long
 * as groupData, or getChildrenCount throws for a group with no matching child list.
 */
package com.elvifen.eduapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * 两级列表：组名取 "G_TEXT"，子项显示 "C_TITLE"（标题）和 "C_TEXT"（内容）。
 */
public class ExpandBaseAdapter extends BaseExpandableListAdapter {
	private LayoutInflater inflater;
	private List<Map<String, String>> groupData;
	/**
	 * Indexed by group position; the constructor stores the caller's lists themselves, so later
	 * changes to them show after notifyDataSetChanged.
	 */
	private List<List<Map<String, String>>> childData;

	public ExpandBaseAdapter(Context context, List<Map<String, String>> groupData,
			List<List<Map<String, String>>> childData) {
		inflater = LayoutInflater.from(context);
		this.groupData = groupData;
		this.childData = childData;
	}

	@Override
	public int getGroupCount() {
		return groupData.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return childData.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupData.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childData.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids repeat across groups (child 0 of every group has id 0), and hasStableIds
		// returns false so the list does not rely on them.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// A recycled view is reused; only when none is passed is the platform row inflated,
		// without attaching it to the parent yet.
		if (convertView == null) {
			convertView = inflater.inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
		}
		((TextView) convertView.findViewById(android.R.id.text1)).setText(groupData.get(groupPosition).get("G_TEXT"));
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
		}
		Map<String, String> child = childData.get(groupPosition).get(childPosition);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(child.get("C_TITLE"));
		((TextView) convertView.findViewById(android.R.id.text2)).setText(child.get("C_TEXT"));
		return convertView;
	}

	/** 子项可点击（勾选） */
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
