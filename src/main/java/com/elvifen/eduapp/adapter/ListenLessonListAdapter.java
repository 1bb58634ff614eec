/*
 * Fills each lesson-record row through the base view holder: teacher, state rendered from HTML,
 * time, grade and expected count, with the record id stored as txt1's tag.
 */
package com.elvifen.eduapp.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;

import com.elvifen.eduapp.R;
import com.elvifen.eduapp.utils.StringUtils;

import java.util.Map;

/**
 * 听课记录列表：授课老师、状态（HTML）、上课时间、年级、应到人数。txt1 的 tag 是记录 id，
 * 点击时由列表页读取。数据用 setData 传入（List of Map）。
 */
@SuppressWarnings("rawtypes")
public class ListenLessonListAdapter extends MyBaseAdapter {

	@SuppressWarnings("unchecked")
	public ListenLessonListAdapter(Context context) {
		// No list is given here; rows arrive later through setData.
		super(context, null, R.layout.lesson_list_item);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// childViewHolder is read only after the base call has returned this row.
		View v = super.getView(position, convertView, parent);
		Map map = (Map) mList.get(position);
		childViewHolder.txt1.setText("授课教师：" + StringUtils.getStringFromMap(map, "user"));
		childViewHolder.txt1.setTag(StringUtils.getStringFromMap(map, "id"));
		childViewHolder.txt2.setText(Html.fromHtml(StringUtils.getStringFromMap(map, "state")));
		childViewHolder.txt3.setText(StringUtils.getStringFromMap(map, "time"));
		childViewHolder.txt4.setText("年级：" + StringUtils.getStringFromMap(map, "grade"));
		childViewHolder.txt5.setText("应到人数：" + StringUtils.getStringFromMap(map, "num"));
		return v;
	}
}
