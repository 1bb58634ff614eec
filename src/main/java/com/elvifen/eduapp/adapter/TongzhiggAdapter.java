/*
 * Shows notice rows from Hashtables: a title coloured by the "status" key, and the publish time
 * cut to 16 characters followed by the click count. markRead finds a notice by notice_id, sets its
 * status to "1", adds one to click_num, and refreshes the list. There is no exception handling, so
 * a missing key makes getView or markRead throw.
 */
package com.elvifen.eduapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elvifen.eduapp.R;
import com.elvifen.eduapp.utils.StringUtils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class TongzhiggAdapter extends BaseAdapter {
	private LayoutInflater mLayoutInflater;
	private Context mContext;
	/**
	 * Raw list whose elements getView and getNews cast to Hashtable.
	 */
	private List tzgg=new ArrayList();

	public TongzhiggAdapter(Context context) {
		mContext = context;
		mLayoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Keeps the caller's list reference and redraws.
	 */
	public void setDatas(List news) {
		tzgg = news;
		this.notifyDataSetChanged();
	}

	/**
	 * Casts the element; a non-Hashtable element throws ClassCastException.
	 */
	public Hashtable getNews(int i) {
		return (Hashtable) tzgg.get(i);
	}

	@Override
	public int getCount() {
		return tzgg.size();
	}

	@Override
	public Object getItem(int position) {
		return tzgg.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is simply the position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListViewItem item;
		View view;
		if (convertView != null) {
			view = convertView;
			item = (ListViewItem) view.getTag();

		} else {
			view = mLayoutInflater.inflate(R.layout.tongzhigonggao_item, null);
			item = new ListViewItem();
			item.newsTitleTv = (TextView) view.findViewById(R.id.news_title_tv);
			item.newsDescTv = (TextView) view.findViewById(R.id.news_desc_tv);
			view.setTag(item);
		}
		Hashtable n = (Hashtable) tzgg.get(position);
		item.newsTitleTv.setText(n.get("title").toString());
		// The title view carries notice_id, the same key markRead matches on.
		item.newsTitleTv.setTag(n.get("notice_id").toString());
		String pubtime = n.get("publish_time").toString();
		// A publish_time longer than 16 characters is cut to its first 16 characters; a shorter value
		// is shown whole.
		if (pubtime.length() > 16) {
			pubtime = pubtime.substring(0, 16);
		}
		// Shows the time text, four spaces, the click count and "人点击", so click_num 5 ends in
		// "5人点击".
		item.newsDescTv.setText(pubtime + "    " + n.get("click_num")
				+ "人点击");

		// 是否已读
		if (n.get("status").toString().equals("1")) {
			// Status "1" gives a black title; any other value gives a red one.
			item.newsTitleTv.setTextColor(0xFF000000);
		} else {
			item.newsTitleTv.setTextColor(0xFFFF0000);
		}
		return view;
	}

	public void markRead(String tzggId) {
		// Linear scan that updates only the first matching notice and stops there. When nothing
		// matches, the list is unchanged but still refreshed.
		for (int i = 0; i < tzgg.size(); i++) {
			Hashtable n = (Hashtable) tzgg.get(i);
			if (tzggId.equals(n.get("notice_id").toString())) {
				n.put("status", "1");
				// The new count is stored as an Integer. String.valueOf reads it whether it was
				// first stored as text or as a number.
				n.put("click_num",
						StringUtils.StrToInt(String.valueOf(n
								.get("click_num"))) + 1);

				// The Hashtable was already changed in place; set puts the same object back at i.
				tzgg.set(i, n);
				break;
			}
		}
		TongzhiggAdapter.this.notifyDataSetChanged();
	}

	public static class ListViewItem {
		public TextView newsTitleTv;
		public TextView newsTimeTv;
		public TextView newsDescTv;
	}
}
