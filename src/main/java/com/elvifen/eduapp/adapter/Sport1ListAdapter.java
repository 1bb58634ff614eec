/*
 * Fills a report list row from a map with the user name, item count, total hours, sport date and a
 * shortened publish time, adding 个 and 小时 as unit suffixes.
 */
package com.elvifen.eduapp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.elvifen.eduapp.utils.StringUtils;

import java.util.List;
import java.util.Map;

/**
 * 上报
 */
public class Sport1ListAdapter extends MyBaseAdapter<Map<String, Object>>{
	
	
	public Sport1ListAdapter(Context context, List<Map<String, Object>> list, int layoutID) {
		super(context, list, layoutID);
	}
	
	

	public View getView(int position, View convertView, ViewGroup parent) {
		// The base adapter builds the row; the text fields below are then reached through
		// childViewHolder.
		View view = super.getView(position, convertView, parent);
		
		Map map = mList.get(position);
		// Any failure while filling is only printed, and the row is returned as far as it got.
		try {
			childViewHolder.txt2.setText(StringUtils.getStringFromMap(map,"item_num")+"个");
			childViewHolder.txt1.setText(StringUtils.getStringFromMap(map,"user_name"));
			childViewHolder.txt3.setText(StringUtils.getStringFromMap(map,"time_sum")+"小时");
			childViewHolder.txt4.setText(StringUtils.getStringFromMap(map,"sport_date"));
			String time1 = StringUtils.getStringFromMap(map,"public_time");
			// Characters 5 to 15 of "yyyy-MM-dd HH:mm:ss" keep "MM-dd HH:mm". A shorter value
			// or missing ("") one is shown as it is.
			childViewHolder.txt5.setText(time1.length() >= 16 ? time1.substring(5,16) : time1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return view;
	}
	

}
