/*
 * Shows a flat list of FileBean rows as a two-level tree: top rows have pId 0, and detail rows
 * carry a top row's id as pId. The full data stays in datas, while mList, the list the base
 * adapter shows, is rebuilt by filter from datas and the collapsed set. A click on the ListView,
 * shifted by its header count, toggles a top row, refilters and refreshes.
 */
package com.elvifen.eduapp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvifen.eduapp.R;
import com.elvifen.eduapp.utils.tree.FileBean;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 工资条：两级树。顶层行（pId 为 0）是工资类别，其下是备注和明细行（pId 为类别的 id）。
 * 点击类别行展开或收起它的明细；defaultExpandLevel 为 0 时开始只显示类别。
 */
public class GZAdapter<T extends FileBean> extends MyBaseAdapter<T> {
	private List<T> datas;
	/**
	 * Ids of top rows whose details are hidden; an id absent from this set means expanded.
	 */
	private Set<Integer> collapsed = new HashSet<Integer>();

	public GZAdapter(final ListView listView, Context context, List<T> datas, int defaultExpandLevel) {
		super(context, new ArrayList<T>(), R.layout.gongzicx_item);
		this.datas = datas;
		if (defaultExpandLevel < 1) {
			for (T t : datas) {
				if (t.getpId() == 0) {
					collapsed.add(t.getId());
				}
			}
		}
		filter();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 下拉刷新的表头也占位置
				ExpandOrCollapse(position - listView.getHeaderViewsCount());
			}
		});
	}

	/** 类别行：展开或收起 */
	public void ExpandOrCollapse(int position) {
		if (position < 0 || position >= mList.size() || mList.get(position).getpId() != 0) {
			return;
		}
		int id = mList.get(position).getId();
		// remove returns false when the id was expanded, so this pair of calls flips the state in
		// one step.
		if (!collapsed.remove(id)) {
			collapsed.add(id);
		}
		filter();
		notifyDataSetChanged();
	}

	private void filter() {
		mList.clear();
		for (T t : datas) {
			// Top rows always stay, and a detail row stays unless its parent id is collapsed;
			// since only top-row ids ever enter collapsed, a row whose parent is not a top row is
			// always shown.
			if (t.getpId() == 0 || !collapsed.contains(t.getpId())) {
				mList.add(t);
			}
		}
	}

	private boolean hasChildren(int id) {
		for (T t : datas) {
			if (t.getpId() == id) {
				return true;
			}
		}
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = super.getView(position, convertView, parent);
		T t = mList.get(position);
		((TextView) convertView.findViewById(R.id.name_tv)).setText(t.getLabel());
		TextView sign = (TextView) convertView.findViewById(R.id.value_tv);
		// The plus or minus sign shows only on top rows with at least one detail row; hasChildren
		// scans all of datas on each call.
		if (t.getpId() == 0 && hasChildren(t.getId())) {
			sign.setText(collapsed.contains(t.getId()) ? "+" : "−");
		} else {
			sign.setText("");
		}
		// 明细行缩进
		convertView.setPadding(t.getpId() == 0 ? 10 : 50, 10, 10, 10);
		return convertView;
	}
}
