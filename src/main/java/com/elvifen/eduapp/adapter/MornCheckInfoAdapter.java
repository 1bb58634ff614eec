/*
 * Lists absence records, one map in news per row, shown as four labelled lines: date and class,
 * student name, sex and age, leave type and cause, and result and reporter. setDatas replaces the
 * list and triggers a redraw. Views are recycled with their ListViewItem holder stored in the tag.
 */
package com.elvifen.eduapp.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elvifen.eduapp.R;
import com.elvifen.eduapp.utils.AsyncImageLoader;
import com.elvifen.eduapp.utils.BitmapManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 
 * 今日上午缺勤登记内容列表
 */
public class MornCheckInfoAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private AsyncImageLoader loader;
	private Drawable mDefaultDrawable; //默认图片
	private String alias;
	private String userId; //本人的用户id
	private List<Map<String, String>> news = new ArrayList<Map<String,String>>(); //数据内容
    private BitmapManager bitmapManager = new BitmapManager();
    
	public MornCheckInfoAdapter(Context mContext,Drawable mDefaultDrawable,
			String alise, String UserId) {
		super();
		this.userId = UserId;
		this.mContext = mContext;
		this.alias = alise;
		mLayoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.loader = new AsyncImageLoader(mContext);
		this.mDefaultDrawable=mDefaultDrawable;
	}


	/**
	 * Keeps the given list itself, not a copy, and does no null check, so passing null makes
	 * getCount throw.
	 */
	public void setDatas(List<Map<String, String>> newData) {
		this.news=newData;
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return news.size();
	}

	@Override
	public Object getItem(int position) {
		// Row data is not exposed: getItem returns null and getItemId returns 0 for every
		// position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		ListViewItem lvi = null;
		// A recycled view reuses the holder in its tag instead of inflating and searching again.
		if (convertView != null) {
			view = convertView;
			lvi = (ListViewItem) view.getTag();
		} else {
			view = mLayoutInflater.inflate(R.layout.morecheckinfo_item, null);
			lvi = new ListViewItem();
			
			lvi.tv_title = (TextView) view.findViewById(R.id.tv_title);
			lvi.tv_sbr = (TextView) view.findViewById(R.id.tv_sbr);
			lvi.tv_kq = (TextView) view.findViewById(R.id.tv_kq);
			lvi.tv_bz = (TextView) view.findViewById(R.id.tv_bz);
			view.setTag(lvi);
			
		}

		Map<String, String> n = news.get(position);
		
		lvi.tv_title.setText("日期:"+n.get("time")+"        班级:"+n.get("class_id"));
		// Values are printed as stored: sex is not turned from a code into text, and a missing key
		// shows as "null".
		lvi.tv_sbr.setText("姓名:"+n.get("name")+"        性别:"+n.get("sex")+"        年龄:"+n.get("age"));
		// The leave type is read from the key s1.
		lvi.tv_kq.setText("请假类型:"+n.get("s1")+"        请假原因:"+n.get("cause"));
		lvi.tv_bz.setText("排查结果:"+n.get("result")+"        上报人:"+n.get("reporter_name"));

		return view;
	}
	/**
	 * 
	 * 单个item的控件
	 */
	public static class ListViewItem {
		public TextView tv_title; //日期和班级
		public TextView tv_sbr; //姓名、性别、年龄
		public TextView tv_kq; //请假类型和原因
		public TextView tv_bz; //排查结果和上报人

	}

}
