/*
 * Shows one summary row per map in news: class id, reporter, three head counts each followed by 人,
 * and a remark line. setDatas swaps in a new list and triggers a redraw. Rows are recycled, with a
 * ListViewItem holder kept in each view's tag so widget lookups happen once per view.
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
 * 今日上午缺勤登记列表
 */
public class MornCheckAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private AsyncImageLoader loader;
	private Drawable mDefaultDrawable; //默认图片
	private String alias;
	private String userId; //本人的用户id
	private List<Map<String, String>> news = new ArrayList<Map<String,String>>(); //数据内容
    private BitmapManager bitmapManager = new BitmapManager();
    
	public MornCheckAdapter(Context mContext,Drawable mDefaultDrawable,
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
	 * Keeps the caller's list itself, not a copy, and does no null check, so passing null makes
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
		// Every row reports a null item and id 0, so callers must take row data from their own
		// list by position.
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
		// A recycled view already carries its holder in the tag, so only new views are inflated
		// and searched.
		if (convertView != null) {
			view = convertView;
			lvi = (ListViewItem) view.getTag();
		} else {
			view = mLayoutInflater.inflate(R.layout.morecheck_item, null);
			lvi = new ListViewItem();
			
			lvi.tv_title = (TextView) view.findViewById(R.id.tv_title);
			lvi.tv_sbr = (TextView) view.findViewById(R.id.tv_sbr);
			lvi.tv_kq = (TextView) view.findViewById(R.id.tv_kq);
			lvi.tv_kq2 = (TextView) view.findViewById(R.id.tv_kq2);
			lvi.tv_kq3 = (TextView) view.findViewById(R.id.tv_kq3);
			lvi.tv_bz = (TextView) view.findViewById(R.id.tv_bz);
			view.setTag(lvi);
			
		}

		Map<String, String> n = news.get(position);
		
		// All six texts are set on every call, so a recycled view keeps nothing from the row it
		// showed before.
		lvi.tv_title.setText(n.get("class_id"));
		lvi.tv_sbr.setText("上报人:"+n.get("reporter_name"));
		lvi.tv_kq.setText(n.get("due")+"人");
		lvi.tv_kq2.setText(n.get("actual")+"人");
		lvi.tv_kq3.setText(n.get("absence")+"人");
		// time and mark are joined with no separator, and a missing key prints as "null" through
		// string concatenation.
		lvi.tv_bz.setText("备注:"+n.get("time")+n.get("mark"));

		return view;
	}
	/**
	 * 
	 * 单个item的控件
	 */
	public static class ListViewItem {
		public TextView tv_title; //标题
		public TextView tv_sbr; //上报人
		public TextView tv_kq; //应到
		public TextView tv_kq2; //实到
		public TextView tv_kq3; //缺勤
		public TextView tv_bz; //备注

	}

}
