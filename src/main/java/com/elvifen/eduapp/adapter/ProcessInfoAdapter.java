/*
 * Shows a read-only list of evaluation records, one per map in news. Each row shows the user name,
 * score and evaluator, category, quota name, the date part of create_time, and an image that
 * Picasso loads from annex_path. Because getItem returns null and getItemId returns 0, callers
 * must read the news list directly to find a row's data.
 */
package com.elvifen.eduapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvifen.eduapp.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ProcessInfoAdapter extends BaseAdapter/*初始化ListView*/
{
	private List<Map<String,String>> news = new ArrayList<Map<String,String>>();
	private List<Map<String,String>> newsTypelist = new ArrayList<Map<String,String>>();
	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private int typesum;
	public ProcessInfoAdapter(Context context,List<Map<String,String>> news)
	{
		// Keeps the caller's list itself, so changes to it appear after notifyDataSetChanged.
		this.news=news;
		mContext = context;
		mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	@Override
	public int getCount() {//设置条目个数
		return news.size();
	}

	@Override
	public Object getItem(int positon) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {//填充条目中的数据
		ListViewItem listViewItem = null;
		// 判断是否已经存在该对象
		View view;
		if (convertView != null) {
			// 存在
			view = convertView;
			// A recycled row already holds its looked-up child views in its tag, so only the text
			// and image are replaced.
			listViewItem = (ListViewItem) view.getTag();
		} else {
			// 不存在
			view = mLayoutInflater.inflate(R.layout.process_info_item, null);
			// 创建ListViewItem对象
			listViewItem = new ListViewItem();
			// 关联view页面中的组件
			listViewItem.tv_name = (TextView) view
					.findViewById(R.id.tv_name);
			listViewItem.iv_name = (ImageView) view.findViewById(R.id.iv_name);
			listViewItem.tv1 = (TextView) view
					.findViewById(R.id.tv1);
			listViewItem.tv2 = (TextView) view
					.findViewById(R.id.tv2);
			listViewItem.tv3 = (TextView) view
					.findViewById(R.id.tv3);
			listViewItem.tv4 = (TextView) view
					.findViewById(R.id.tv4);
			// 将自定对象设置为view的标志

			view.setTag(listViewItem);
		}
		Map<String, String> n=news.get(position);
		// 给对象中的组件设置内容
		listViewItem.tv_name.setText(n.get("user_name"));
		
		
		
		// The score and the evaluator's name share one line. A missing key is shown as "null" by
		// string concatenation.
		listViewItem.tv1.setText("得分:  " + n.get("score") + "            评价人:  " + n.get("appraise_user_name"));
		listViewItem.tv2.setText("所属分类:  " + n.get("type_name"));
		listViewItem.tv3.setText("评价指标:  " + n.get("quota_name"));
		// Keeps the first ten characters, e.g. "yyyy-MM-dd HH:mm" becomes "yyyy-MM-dd". A value
		// shorter than ten characters is shown whole, and a missing one throws
		// NullPointerException.
		String createTime = n.get("create_time");
		listViewItem.tv4.setText("评价时间:  " + (createTime.length() < 10 ? createTime : createTime.substring(0,10)));
		// The annex_path string is passed to Picasso as a path or URL and loaded into the row's
		// image asynchronously.
		Picasso.with(mContext).load(n.get("annex_path")).into(listViewItem.iv_name);
		return view;
	}
	/**
	 * Holds the looked-up child views of one row so they are found only once per inflated view.
	 */
	public static class ListViewItem {
		public ImageView iv_name;
		public TextView tv_name;
		public TextView tv_zf;
		public TextView tv1;
		public TextView tv2;
		public TextView tv3;
		public TextView tv4;
	}
	
}
