/*
 * Fills tklist_item rows from string maps. txt1 is rendered as HTML and tagged with the row's
 * "id", txt2 picks one of three status views, and txt3 to txt12 are copied as plain text. setData
 * replaces the list and refreshes, and getView recycles rows through the ItemView held in each
 * view's tag. A failure in the first binding block returns the row early. A failure in the second
 * block is swallowed.
 */
package com.elvifen.eduapp.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elvifen.eduapp.R;
import com.elvifen.eduapp.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TkListAdapter extends BaseAdapter {
	
	private LayoutInflater layoutInflater;  
	public TkListAdapter(Context context) {
		layoutInflater = (LayoutInflater) context  
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
	}
	/**
	 * Starts empty, so getCount is 0 before setData.
	 */
	private List<Map<String, String>> recordList=new ArrayList<Map<String, String>>();
	@Override
	public int getCount() {
		return recordList.size();
	}
	/**
	 * Returns the stored map; pos outside 0..getCount()-1 makes List.get throw.
	 */
	public Map<String, String> getMap(int pos)
	{
		return recordList.get(pos);
	}
	@Override
	public Object getItem(int position) {
		return null;
	}
	/**
	 * Stores the caller's list reference unchecked and without copying.
	 */
	public void setData(List contacts) {
		
		recordList = contacts;
		notifyDataSetChanged();
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view=null;
		ItemView itemView;
		// Recycled views reuse the ItemView from their tag instead of looking children up again.
		if (convertView != null) {
			view = convertView;
			try {
				itemView = (ItemView) view.getTag();
			} catch (Exception ex) {
				return view;
			}
		} else {
			try {
				view = layoutInflater.inflate(R.layout.tklist_item, null);
				itemView = new ItemView();
				try{
					itemView.txt1=(TextView) view.findViewById(R.id.txt1);
		            itemView.txt3=(TextView) view.findViewById(R.id.txt3);
		            itemView.txt4=(TextView) view.findViewById(R.id.txt4);
		            itemView.txt5=(TextView) view.findViewById(R.id.txt5);
		            itemView.txt6=(TextView) view.findViewById(R.id.txt6);
		            itemView.txt7=(TextView) view.findViewById(R.id.txt7);
		            itemView.txt8=(TextView) view.findViewById(R.id.txt8);
		            itemView.txt9=(TextView) view.findViewById(R.id.txt9);
		            itemView.txt10=(TextView) view.findViewById(R.id.txt10);
		            itemView.txt11=(TextView) view.findViewById(R.id.txt11);
		            itemView.txt12=(TextView) view.findViewById(R.id.txt12);
		            itemView.tv_state=(TextView) view.findViewById(R.id.tv_state);
		            itemView.tv_state1=(TextView) view.findViewById(R.id.tv_state1);
		            itemView.tv_state2=(TextView) view.findViewById(R.id.tv_state2);
		            view.setTag(itemView);
					}catch(Exception ex)
					{
						return view;
					}
			} catch (Exception ex) {
				return view;
			}
		}
		Map<String, String> map;
		try{
			// The row map is read once and shared by both binding blocks.
			map = recordList.get(position);
			// The row's "id" travels with txt1 as its tag.
			itemView.txt1.setTag(StringUtils.getStringFromMap(map,"id"));
			// Html.fromHtml turns markup into styled text, so "<b>Q</b>" shows a bold Q.
			itemView.txt1.setText(Html.fromHtml(StringUtils.getStringFromMap(map,"txt1")));
			
			// Exact match "已通过" shows only tv_state1, and exact match "已驳回" shows only tv_state.
			// Every other value, empty included, shows only tv_state2. Exactly one status view
			// stays visible after each bind, which recycled rows rely on.
			String t2=StringUtils.getStringFromMap(map,"txt2");
			if(t2.equals("已通过"))
			{
				itemView.tv_state1.setVisibility(View.VISIBLE);
				itemView.tv_state.setVisibility(View.GONE);
				itemView.tv_state2.setVisibility(View.GONE);
				itemView.tv_state1.setText(t2);
			}
			else if(t2.equals("已驳回"))
			{
				itemView.tv_state.setVisibility(View.VISIBLE);
				itemView.tv_state1.setVisibility(View.GONE);
				itemView.tv_state2.setVisibility(View.GONE);
				itemView.tv_state.setText(t2);
			}
			else
			{
				itemView.tv_state2.setVisibility(View.VISIBLE);
				itemView.tv_state1.setVisibility(View.GONE);
				itemView.tv_state.setVisibility(View.GONE);
				itemView.tv_state2.setText(t2);
				
			}
			
		}catch(Exception ex)
		{
			// Returning here leaves txt3 to txt12 with the recycled view's old text.
			return view;
		}
		// When a setText fails, fields set before it keep the new values and the later ones keep
		// the old.
		try{
		itemView.txt3.setText(StringUtils.getStringFromMap(map,"txt3"));
		itemView.txt4.setText(StringUtils.getStringFromMap(map,"txt4"));
		itemView.txt5.setText(StringUtils.getStringFromMap(map,"txt5"));
		itemView.txt6.setText(StringUtils.getStringFromMap(map,"txt6"));
		itemView.txt7.setText(StringUtils.getStringFromMap(map,"txt7"));
		itemView.txt8.setText(StringUtils.getStringFromMap(map,"txt8"));
		itemView.txt9.setText(StringUtils.getStringFromMap(map,"txt9"));
		itemView.txt10.setText(StringUtils.getStringFromMap(map,"txt10"));
		itemView.txt11.setText(StringUtils.getStringFromMap(map,"txt11"));
		itemView.txt12.setText(StringUtils.getStringFromMap(map,"txt12"));
		}catch(Exception ex)
		{	   
			
		}
		
		return view;
	}
	/**
	 * Holder cached in the row view's tag.
	 */
	class ItemView {
		public TextView txt1;
		public TextView txt2;
		public TextView txt3;
		public TextView txt4;
		public TextView txt5;
		public TextView txt6;
		public TextView txt7;
		public TextView txt8;
		public TextView txt9;
		public TextView txt10;
		public TextView txt11;
		public TextView txt12;
		public TextView tv_state;
		public TextView tv_state1;
		public TextView tv_state2;
	}
	
}
