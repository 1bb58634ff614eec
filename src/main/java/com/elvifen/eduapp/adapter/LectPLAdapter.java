/*
 * Shows each assessment item as a row inflated from lect_pl_item and numbered from 1 by position.
 * inflateItem fills the shared text, and getView hides the rating bar and shows the stored "item"
 * score with "分" appended. LectPLAdapter1 reuses inflateItem and shows the other score widget.
 */
package com.elvifen.eduapp.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.elvifen.eduapp.R;

import java.util.List;
import java.util.Map;

/**
 * 评课结果：每个考核项一行，显示名称、说明和所得评分（type_name、type_memo、item）。
 */
public class LectPLAdapter extends LayoutBaseAdapter {

	public LectPLAdapter(Context context, List<Map<String, String>> list) {
		super(context, list);
	}

	/** 考核项行（lect_pl_item）：填好名称和说明；评分用 tv_total 显示或 rb_score 选择 */
	protected View inflateItem(int position) {
		// Each row is read as a string map; position 0 gives a name starting with "1.".
		Map<String, String> map = (Map<String, String>) getItem(position);
		View view = mInflater.inflate(R.layout.lect_pl_item, null);
		((TextView) view.findViewById(R.id.tv_name)).setText((position + 1) + "." + map.get("type_name"));
		((TextView) view.findViewById(R.id.tv_title)).setText(map.get("type_memo"));
		return view;
	}

	@Override
	public View getView(int position) {
		View view = inflateItem(position);
		view.findViewById(R.id.rb_score).setVisibility(View.GONE);
		((TextView) view.findViewById(R.id.tv_total)).setText(((Map<String, String>) getItem(position)).get("item") + "分");
		return view;
	}
}
