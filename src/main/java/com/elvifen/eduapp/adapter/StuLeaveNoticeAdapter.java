/*
 * Lists leave notices as one-line titles, shown in red when the map's flag is "0" and in black
 * otherwise. Rows are recycled through an ItemView tag that holds the single TextView, and setData
 * replaces the list and refreshes.
 */
package com.elvifen.eduapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elvifen.eduapp.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StuLeaveNoticeAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	private List<Map<String,String>> recordList = new ArrayList<Map<String,String>>();

	
	public StuLeaveNoticeAdapter(Context context) {
		
		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return recordList.size();
	}
	public Map<String,String> getMap(int pos) {
		return recordList.get(pos);
	}
	public Object getItem(int position) {
		return null;
	}

	/**
	 * 准备数据
	 * 
	 * @param contacts
	 *            List<Map<String,String>>
	 */
	public void setData(List contacts) {
		// The caller's list is kept as is, and getView reads its elements as Map<String,String>.
		recordList = contacts;
		notifyDataSetChanged();
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		View view = null;
		ItemView itemView= null;
		if (null != convertView) {
			view = convertView;
			try {
				itemView = (ItemView) view.getTag();
			} catch (Exception e) {
				return view;
			}
		} else {
			try {
				view = layoutInflater
						.inflate(R.layout.stu_leave_notice_item,null);
				itemView = new ItemView();
				itemView.txt1 = (TextView) view
						.findViewById(R.id.txt1);
				view.setTag(itemView);
			} catch (Exception e) {
				return view;
			}
		}

		try {
			// Both branches set a color on every bind, so a recycled row never keeps a previous
			// row's red.
			if("0".equals(recordList.get(position).get("flag")))
				itemView.txt1.setTextColor(0xffff0000);
			else itemView.txt1.setTextColor(0xff000000);
		} catch (Exception e) {
			return view;
		}
		
		try {
			// A failure returns the row as it stands, so a recycled row may keep its old title.
			itemView.txt1.setText(recordList.get(position).get("title"));
		} catch (Exception e) {
			return view;
		}
		
		return view;
	}
	
	
	
	/**
	 * view优化，减少内存不停分配
	 */
	 class ItemView {
			public TextView txt1;

		}
}
