/*
 * Lists lesson records held as string maps. setData swaps in a new list and refreshes. getView
 * reuses rows through an ItemView holder in the row's tag, then shows year, teacher and formatted
 * date, topic and state, storing the record id in the first view's tag.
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
import com.elvifen.eduapp.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LessonListAdapter extends BaseAdapter {
	/**
	 * Starts empty, so getCount is 0 until setData runs.
	 */
	private List<Map<String, String>> recordList = new ArrayList<Map<String, String>>();
	private LayoutInflater layoutInflater;

	public LessonListAdapter(Context context){
		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return recordList.size();
	}

	/**
	 * Gives callers direct access to a record, since getItem returns null. An out-of-range
	 * position throws.
	 */
	public Map<String, String> getMap(int pos) {
		return recordList.get(pos);
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	/**
	 * The raw List is stored unchecked, so its elements must be Map<String,String> or getView
	 * fails when reading them.
	 */
	public void setData(List contacts){
		recordList = contacts;
		notifyDataSetChanged();

	}

	@Override
	public long getItemId(int position) {
		return 0;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = null;
		ItemView jvi;
		try {
			if (convertView != null) {
				v = convertView;
				jvi = (ItemView) v.getTag();
			} else {
				v = layoutInflater.inflate(R.layout.lesson_list_item, null);
				jvi = new ItemView();

				jvi.txt1 = (TextView) v.findViewById(R.id.txt1);
				jvi.txt2 = (TextView) v.findViewById(R.id.txt2);
				jvi.txt3 = (TextView) v.findViewById(R.id.txt3);
				jvi.txt4 = (TextView) v.findViewById(R.id.txt4);
				jvi.txt5 = (TextView) v.findViewById(R.id.txt5);
				v.setTag(jvi);
			}
			jvi.txt1.setText(recordList.get(position).get("year"));
			// The record id travels in txt1's tag so it can be read back from the view.
			jvi.txt1.setTag(recordList.get(position).get("id"));
			// The time string is passed to DateUtils.getDate with the "yyyy-MM-dd" pattern and
			// shown after the teacher's name.
			jvi.txt3.setText("授课："+recordList.get(position).get("user")+"  "+ DateUtils.getDate(recordList.get(position).get("time"),"yyyy-MM-dd"));
			// Topic and state are parsed as HTML, so markup in the record data is rendered.
			jvi.txt5.setText(Html.fromHtml("课题："+recordList.get(position).get("content")));
			jvi.txt2.setText(Html.fromHtml(recordList.get(position).get("state")));
		} catch (Exception e) {
		}

		return v;
	}

	/**
	 * Holds the row's text views so they are looked up once per inflated row.
	 */
	class ItemView {
		public TextView txt1;
		public TextView txt2;
		public TextView txt3;
		public TextView txt4;
		public TextView txt5;
	}

}
