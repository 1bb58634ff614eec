/*
 * Lists leave and business-trip records, one per map in dataList, with state, time range, title,
 * day count and a type label. setData replaces the whole list and refreshes the view, and getMap
 * returns the raw map for a position. Every newly inflated row gets the background colour passed
 * to the constructor. The itemView field carries the holder of the row being bound from the lookup
 * step to the binding step.
 */
package com.elvifen.eduapp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.Spanned;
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

public class QjccListAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;

	/**
	 * Starts empty, so the list shows no rows until setData is called.
	 */
	public List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
	ItemView itemView = null;
	private String bgcolor;

	public QjccListAdapter(Context context, String bgcolor) {
		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Must be a string Color.parseColor accepts, such as "#RRGGBB". Otherwise inflating the
		// first row throws IllegalArgumentException.
		this.bgcolor = bgcolor;
	}

	public int getCount() {
		return dataList.size();
	}

	public Map<String, String> getMap(int pos) {
		return dataList.get(pos);
	}

	public Object getItem(int position) {
		return null;
	}

	/**
	 * Keeps the given list itself rather than a copy, and redraws at once.
	 */
	public void setData(final List<Map<String, String>> contacts) {
		this.dataList = contacts;
		this.notifyDataSetChanged();
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		if (convertView != null) {
			// 存在
			view = convertView;
			itemView = (ItemView) view.getTag();
		} else {
			// 不存在
			view = layoutInflater.inflate(R.layout.qjcc_list_item, null);
			// The colour is set only when a row is inflated. Recycled rows keep it, which is
			// enough because bgcolor never changes.
			view.setBackgroundColor(Color.parseColor(bgcolor));
			itemView = new ItemView();
			itemView.timeTV = (TextView) view.findViewById(R.id.time);
			itemView.stateTV = (TextView) view.findViewById(R.id.state);
			itemView.typeTV = (TextView) view.findViewById(R.id.typename);
			itemView.titleTV = (TextView) view.findViewById(R.id.title);
			itemView.daysTV = (TextView) view.findViewById(R.id.days);

			view.setTag(itemView);
		}
		Spanned result;
		String string;
		// state is parsed as HTML, so any markup it carries is shown styled rather than as text.
		result = Html.fromHtml(dataList.get(position).get("state"));
		itemView.stateTV.setText(result);
		// Joins the start and end times, each formatted by StringUtils.getDateNoSec, with "至"
		// between them, so the line reads "start至end".
		string = StringUtils.getDateNoSec(dataList.get(position).get("begin_time")) + "至" + StringUtils.getDateNoSec(dataList.get(position).get("end_time"));
		result = Html.fromHtml(string);
		itemView.timeTV.setText(result);
		itemView.titleTV.setText(dataList.get(position).get("title"));
		itemView.daysTV.setText(dataList.get(position).get("days") + "天");
		// The record id is kept on the title view so a row's id can be read from the view.
		itemView.titleTV.setTag(dataList.get(position).get("id"));
		string = dataList.get(position).get("type");
		// Type "1" is labelled 请假 (leave) and "2" is labelled 出差 (business trip), each with its
		// own string tag. Any other type keeps its raw value as the label and clears the tag, so
		// type "3" with classes "A" shows "[3] A".
		if ("1".equals(string)) {
			string = "请假";
			itemView.typeTV.setTag("007");
		} else if ("2".equals(string)) {
			string = "出差";
			itemView.typeTV.setTag("008");
		} else {
			itemView.typeTV.setTag(null);
		}
		string = "[" + string + "] " + dataList.get(position).get("classes");
		itemView.typeTV.setText(string);

		return view;
	}

	class ItemView {
		public TextView timeTV;
		public TextView stateTV;
		public TextView typeTV;
		public TextView titleTV;
		public TextView daysTV;
	}
}
