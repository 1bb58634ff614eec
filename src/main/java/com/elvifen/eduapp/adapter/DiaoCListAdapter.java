/*
 * Lists survey records held as string maps, showing each record's initiator, end time, title and
 * id. A title turns red when the user has not yet voted on an open survey that accepts votes. The
 * constructor also registers a receiver for the IS_READ broadcast that makes the hosting
 * DiaoCListActivity refresh, and ties its unregistering to that activity's destruction. The
 * context passed in must therefore be an Activity.
 */
package com.elvifen.eduapp.adapter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elvifen.eduapp.R;
import com.elvifen.eduapp.activity.DiaoCListActivity;
import com.elvifen.eduapp.utils.AndroidUtil;
import com.elvifen.eduapp.utils.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/*
 * 描述：调查列表适配器
 */
public class DiaoCListAdapter extends BaseAdapter {
	/**
	 * Backing records; setData replaces this reference wholesale.
	 */
	public List<Map<String, String>> emailList;
	private LayoutInflater layoutInflater;
	/**
	 * A single holder field shared by all getView calls; it always points at the holder of the row
	 * being bound.
	 */
	ItemView itemView;

	public DiaoCListAdapter(Context context) {
		emailList = new ArrayList<Map<String, String>>();
		itemView = null;
		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// broadcastReceiver and intentFilter are field initializers, which run before the
		// constructor body, so both are set here even though they are declared further down.
		context.registerReceiver(broadcastReceiver,intentFilter);
		// The receiver is unregistered when that activity is destroyed.
		AndroidUtil.unregisterOnDestroy((Activity) context, broadcastReceiver);
	}

	public int getCount() {
		return emailList.size();
	}
	
	/**
	 * Gives callers a row's record, since getItem returns null.
	 */
	public Map<String,String> getMap(int pos){
		return emailList.get(pos);
	}

	public Object getItem(int position) {
		return null;
	}

	public void setData(List<Map<String, String>> records) {
		this.emailList = records;
		this.notifyDataSetChanged();
	}
	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView != null) {
			itemView = (ItemView) convertView.getTag();
		} else {
			convertView = layoutInflater.inflate(R.layout.diaoc_list_item, null);
			itemView = new ItemView();
			itemView.nameTV = ((TextView) convertView.findViewById(R.id.name));
			itemView.titleTV = ((TextView) convertView.findViewById(R.id.title));
			itemView.timeTV = ((TextView) convertView.findViewById(R.id.time));
			itemView.idTV = ((TextView) convertView.findViewById(R.id.did));
			convertView.setTag(itemView);
		}
		// A title is red only when isVoted is "0", isVote is "1" and isTimeOut is anything but
		// "0", including a missing key. For example, isVoted "0", isVote "1" and isTimeOut "1"
		// give red, while isTimeOut "0" gives black.
		String isVoted = emailList.get(position).get("isVoted"); 
		String isVote = emailList.get(position).get("isVote");
		String timeout = emailList.get(position).get("isTimeOut");
		//未参加投票的 显示为红色
		if("0".equals(isVoted) && !"0".equals(timeout) && "1".equals(isVote)) {
			itemView.titleTV.setTextColor(Color.RED);
		} else {
			// Black is set explicitly because a recycled row may still carry red from an earlier
			// record.
			itemView.titleTV.setTextColor(Color.BLACK);
		}
		
		itemView.nameTV.setText("发起人:" + emailList.get(position).get("name"));
		itemView.timeTV.setText("时间:"+ emailList.get(position).get("endTime"));
		itemView.titleTV.setText(emailList.get(position).get("title"));
		itemView.idTV.setText(emailList.get(position).get("id"));
		return convertView;
	}

	class ItemView {
		public TextView nameTV;
		public TextView titleTV;
		public TextView timeTV;
		public TextView idTV;
	}

	/**
	 * Matches only the IS_READ action, which onReceive checks again before acting.
	 */
	private IntentFilter intentFilter=new IntentFilter("com.elvifen.eduapp.IS_READ");
	/**
	 * The cast in onReceive assumes the receiving context is a DiaoCListActivity.
	 */
	private BroadcastReceiver broadcastReceiver=new BroadcastReceiver(){
		public void onReceive(final android.content.Context context,
				final Intent intent) {
			String action=intent.getAction();
			if("com.elvifen.eduapp.IS_READ".equals(action)){
				// newsid is only logged; the refresh reloads the whole list whatever item was
				// read.
				String newsId = intent.getStringExtra("newsid");
				Logger.d("问卷调查列表收到通知  "+newsId);
				((DiaoCListActivity)context).onRefresh();
			}
		}
	};
}
