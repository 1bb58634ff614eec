/*
 * Fills a department list row from a map with the department name, headcount, number of people who
 * did sport, total hours and sport date, adding 人 and 小时 as unit suffixes.
 */
package com.elvifen.eduapp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.elvifen.eduapp.utils.StringUtils;

import java.util.List;
import java.util.Map;

/**
 * 科室
 */
public class Sport2ListAdapter extends MyBaseAdapter<Map<String, Object>>{
	
	
	public Sport2ListAdapter(Context context, List<Map<String, Object>> list, int layoutID) {
		super(context, list, layoutID);
	}
	
	

	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		
		Map map = mList.get(position);
		// All fields are set in one try block, so a failure leaves the later fields of this row
		// unset and is only printed.
		try {
			childViewHolder.txt2.setText(StringUtils.getStringFromMap(map,"dept_user_num")+"人");
			childViewHolder.txt1.setText(StringUtils.getStringFromMap(map,"dept_name"));
			childViewHolder.txt3.setText(StringUtils.getStringFromMap(map,"sport_user_num")+"人");
			childViewHolder.txt4.setText(StringUtils.getStringFromMap(map,"time_sum")+"小时");
			childViewHolder.txt5.setText(StringUtils.getStringFromMap(map,"sport_date"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return view;
	}
	

}
