/*
 * Fills a lecture application row using MyBaseAdapter's view and holder. It shows subject, name,
 * teacher, class and a start line, and colours a status badge by the record's status. Binding
 * errors are printed and the row is returned as far as it got.
 */
package com.elvifen.eduapp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.elvifen.eduapp.R;
import com.elvifen.eduapp.utils.StringUtils;

import java.util.List;
import java.util.Map;

public class LectAppListAdapter2 extends MyBaseAdapter<Map<String,Object>>{

	public LectAppListAdapter2(Context context, List<Map<String,Object>> list,
                               int layoutID) {
		super(context, list, layoutID);
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// begin_time is cut to its first 10 characters for the date; a shorter value
		// is shown as it is.
		View v = super.getView(position, convertView, parent);
		Map map = mList.get(position);
		try {
			childViewHolder.txt2.setText("学科："+StringUtils.getStringFromMap(map, "subject_name"));
			childViewHolder.txt1.setText(StringUtils.getStringFromMap(map, "lectapp_name"));//申请书名称 ,
			childViewHolder.txt3.setText("授课教师："+StringUtils.getStringFromMap(map, "teacher_name"));

			childViewHolder.txt4.setText("班级："+StringUtils.getStringFromMap(map, "class_name"));
			String beginTime = StringUtils.getStringFromMap(map, "begin_time");

			childViewHolder.txt5.setText("开课时间："+(beginTime.length() >= 10 ? beginTime.substring(0, 10) : beginTime)+"    "+StringUtils.getStringFromMap(map, "week")+"    第"+StringUtils.getStringFromMap(map, "lesson_no")+"节");
			String state = StringUtils.getStringFromMap(map, "status");
			// Status "0" is pending review (amber), "1" approved (green) and "2" rejected (red),
			// each with its own background. Any other value leaves txt6 untouched, so a recycled
			// row keeps the last badge it showed.
			if("0".equals(state)){
				childViewHolder.txt6.setText("待审核");
				childViewHolder.txt6.setTextColor(Color.parseColor("#efb900"));
				childViewHolder.txt6.setBackgroundResource(R.drawable.tkds);
			}else if("1".equals(state)){
				childViewHolder.txt6.setText("已通过");
				childViewHolder.txt6.setTextColor(Color.parseColor("#397f00"));
				childViewHolder.txt6.setBackgroundResource(R.drawable.gongwenstate1);
			}else if("2".equals(state)){
				childViewHolder.txt6.setText("已驳回");
				childViewHolder.txt6.setTextColor(Color.RED);
				childViewHolder.txt6.setBackgroundResource(R.drawable.tkbh);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return v;
	}
}
