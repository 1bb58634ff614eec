/*
 * Fills a lecture application row using the view and holder from MyBaseAdapter. It shows the
 * application name, lesson place, subject, teacher, class and a start line giving date, weekday
 * and lesson number.
 */
package com.elvifen.eduapp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.elvifen.eduapp.utils.StringUtils;

import java.util.List;
import java.util.Map;

public class LectAppListAdapter1 extends MyBaseAdapter<Map<String,Object>>{

	public LectAppListAdapter1(Context context, List<Map<String,Object>> list,
                               int layoutID) {
		super(context, list, layoutID);
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The first 10 characters of begin_time are taken as the date. A shorter value is shown
		// whole, and a missing one as empty.
		View v = super.getView(position, convertView, parent);
		Map map = mList.get(position);
		// Any exception while binding is printed, and the row is returned partly filled instead of
		// breaking the list.
		try {
			childViewHolder.txt2.setText("听课地点："+StringUtils.getStringFromMap(map, "lesson_place"));
			childViewHolder.txt1.setText(StringUtils.getStringFromMap(map, "lectapp_name"));//申请书名称 ,
			childViewHolder.txt3.setText("学科："+StringUtils.getStringFromMap(map, "subject_name"));
			childViewHolder.txt4.setText("授课教师："+StringUtils.getStringFromMap(map, "teacher_name"));

			childViewHolder.txt5.setText("班级："+StringUtils.getStringFromMap(map, "class_name"));
			String beginTime = StringUtils.getStringFromMap(map, "begin_time");
			String beginDate = beginTime.length() < 10 ? beginTime : beginTime.substring(0, 10);
			// Lesson number 3 ends the line as "第3节", after the date and weekday separated by four
			// spaces.
			childViewHolder.txt6.setText("开课时间："+beginDate+"    "+StringUtils.getStringFromMap(map, "week")+"    第"+StringUtils.getStringFromMap(map, "lesson_no")+"节");

		} catch (Exception e) {
			e.printStackTrace();
		}
		return v;
	}
}
