/*
 * Lists lesson evaluations, one row per evaluator. Each row shows the evaluator's name and six
 * ratings, type1 to type6, each after its own black HTML label. setData swaps the list and
 * refreshes. getView reuses rows through an ItemView holder in the row's tag.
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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LessonRpListAdapter extends BaseAdapter {
	/**
	 * Starts empty, so getCount is 0 until setData runs.
	 */
	private List<Map<String, String>> recordList = new ArrayList<Map<String, String>>();
	private LayoutInflater layoutInflater;

	public LessonRpListAdapter(Context context){
		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return recordList.size();
	}

	/**
	 * Returns the record at a position, since getItem returns null. An out-of-range position
	 * throws.
	 */
	public Map<String, String> getMap(int pos) {
		return recordList.get(pos);
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	/**
	 * The raw List is stored unchecked, so its elements must be Map<String,String> for getView's
	 * reads to work.
	 */
	public void setData(List records){
		recordList = records;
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
			// A recycled row carries its holder in its tag, so the seven lookups happen only when
			// a row is first inflated.
			if (convertView != null) {
				v = convertView;
				jvi = (ItemView) v.getTag();
			} else {
				v = layoutInflater.inflate(R.layout.lesson_rplist_item, null);
				jvi = new ItemView();
				jvi.txt1 = (TextView) v.findViewById(R.id.txt1);
				jvi.txt2 = (TextView) v.findViewById(R.id.txt2);
				jvi.txt3 = (TextView) v.findViewById(R.id.txt3);
				jvi.txt4 = (TextView) v.findViewById(R.id.txt4);
				jvi.txt5 = (TextView) v.findViewById(R.id.txt5);
				jvi.txt6 = (TextView) v.findViewById(R.id.txt6);
				jvi.txt7 = (TextView) v.findViewById(R.id.txt7);
				v.setTag(jvi);
			}
			jvi.txt1.setText("评价人："+recordList.get(position).get("name"));
			// Each label is wrapped in a black font tag and the value follows it. Markup in the
			// value is parsed too, and a missing value shows as "null".
			jvi.txt2.setText(Html.fromHtml("<font color='black'>评教学目标：</font>"+recordList.get(position).get("type1")));
			jvi.txt3.setText(Html.fromHtml("<font color='black'>评学习报告：</font>"+recordList.get(position).get("type2")));
			jvi.txt4.setText(Html.fromHtml("<font color='black'>评教学方法：</font>"+recordList.get(position).get("type3")));
			jvi.txt5.setText(Html.fromHtml("<font color='black'>评学生活动：</font>"+recordList.get(position).get("type4")));
			jvi.txt6.setText(Html.fromHtml("<font color='black'>评课堂教学效果：</font>"+recordList.get(position).get("type5")));
			// type6 holds the evaluator's suggestion, labelled as advice on the lesson rather than
			// a rating.
			jvi.txt7.setText(Html.fromHtml("<font color='black'>对本节课的建议：</font>"+recordList.get(position).get("type6")));
		} catch (Exception e) {

		}
		return v;
	}

	/**
	 * Holds the seven text views of one row, reused when the row is recycled.
	 */
	class ItemView {
		public TextView txt1;
		public TextView txt2;
		public TextView txt3;
		public TextView txt4;
		public TextView txt5;
		public TextView txt6;
		public TextView txt7;
	}

}
