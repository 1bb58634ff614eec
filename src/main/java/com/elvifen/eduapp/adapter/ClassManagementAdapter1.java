/*
 * Shows one row per class with its name, total and rank, read from the class_name, sc_all and
 * sc_all_rank keys of each map. setDatas replaces the backing list and redraws. scoreMode is never
 * assigned here, and getView does not use it.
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

public class ClassManagementAdapter1  extends BaseAdapter{
	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private List<Map<String, String>> news = new ArrayList<Map<String, String>>();
	String scoreMode; 
	
	public ClassManagementAdapter1(Context context) {
		mContext = context;
		mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Keeps the caller's list as the backing list, not a copy, and redraws straight away.
	 */
	public void setDatas(List<Map<String, String>> news){
		this.news = news;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return news.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListViewItem listViewItem;
		View view = null;
		// Recycled rows reuse the holder from their tag, so the views are looked up only once per
		// inflated row.
		if (convertView != null){
			view = convertView;
			listViewItem = (ListViewItem) view.getTag();
		}else {
			view = mLayoutInflater.inflate(R.layout.classmanage_item1, null);
			
			listViewItem = new ListViewItem();
			listViewItem.tv_bj = (TextView) view.findViewById(R.id.tv_bj);
			listViewItem.tv_zf = (TextView) view.findViewById(R.id.tv_zf);
			listViewItem.tv_pm = (TextView) view.findViewById(R.id.tv_pm);
			
			view.setTag(listViewItem);
		}
		
		// The three text fields are rewritten for every row, so a recycled row keeps none of its
		// old values.
		Map<String, String> n = news.get(position);
		listViewItem.tv_bj.setText(n.get("class_name"));
		listViewItem.tv_zf.setText(n.get("sc_all"));
		listViewItem.tv_pm.setText(n.get("sc_all_rank"));
		return view;
	}
	
	public static class ListViewItem{
		public TextView tv_bj;
		public TextView tv_zf;
		public TextView tv_pm;
	}
}
