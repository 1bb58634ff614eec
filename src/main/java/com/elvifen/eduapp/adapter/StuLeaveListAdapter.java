/*
 * Shows student leave requests, one row per map: class and student name, a review-state badge,
 * whether the student leaves school, the parent, the reason and the time. getView takes a recycled
 * row's ItemView from its tag, or inflates a new row and caches one, then fills the fields in two
 * guarded steps. setData swaps in the caller's list and refreshes.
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

public class StuLeaveListAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	private List<Map<String,String>> recordList = new ArrayList<Map<String,String>>();
	private Context context;
	public StuLeaveListAdapter(Context context) {
		this.context = context;
		
		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return recordList.size();
	}
	public Map<String,String> getMap(int pos) {
		return recordList.get(pos);
	}
	public Object getItem(int position) {
		return null;
	}

	/**
	 * 准备数据
	 * 
	 * @param contacts
	 *            List<Map<String,String>>
	 */
	public void setData(List contacts) {
		// Stores the caller's list as is; getView reads its elements as Map<String,String>.
		recordList = contacts;
		notifyDataSetChanged();
	}

	public long getItemId(int position) {
		return 0;
	}

	
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = null;
		ItemView itemView = null;
		if (null != convertView) {
			view = convertView;
			try {
				// If the tag is not an ItemView, binding ends early and the row is returned
				// unchanged.
				itemView = (ItemView) view.getTag();
			} catch (Exception e) {
				return view;
			}
		} else {
			try {
				view = layoutInflater.inflate(R.layout.stu_leave_list_item,
						null);
				itemView = new ItemView();
				itemView.txtName = (TextView) view
						.findViewById(R.id.txt1);
				itemView.txtState = (TextView) view
						.findViewById(R.id.txt2);
				itemView.txtIn = (TextView) view
						.findViewById(R.id.txt3);
				itemView.txtParent = (TextView) view
						.findViewById(R.id.txt4);
				itemView.txtY = (TextView) view
						.findViewById(R.id.txt5);
				itemView.txtTime = (TextView) view
						.findViewById(R.id.txt6);
				view.setTag(itemView);
			} catch (Exception e) {
				// Any failure here returns whatever view holds at that point, without a tag.
				return view;
			}
		}

		Map<String,String> map = null;
		try {
			map = recordList.get(position);
			// The record id is stored as the name view's tag.
			itemView.txtName.setTag(StringUtils.getStringFromMap(map,
					"id"));
			itemView.txtName.setText("["
					+ StringUtils.getStringFromMap(map,
							"class_name") + "] "
					+ StringUtils.getStringFromMap(map,
							"user_name"));

			String state = StringUtils.getStringFromMap(map, "state");
			// Three-way mapping: 待批阅 shows 待审核 in red, 通过 shows 已通过, and any other value, empty
			// included, shows 已驳回.
			if("待批阅".equals(state)){
				itemView.txtState.setText("待审核");
				itemView.txtState.setTextColor(0xffff0000);
				itemView.txtState.setBackgroundResource(R.drawable.tkbh);
			}else 
				if("通过".equals(state)){
					itemView.txtState.setText("已通过");
					itemView.txtState.setTextColor(context.getResources().getColor(R.color.gongwenok));
					itemView.txtState.setBackgroundResource(R.drawable.gongwenstate1);
				}else{
					itemView.txtState.setText("已驳回");
					itemView.txtState.setTextColor(context.getResources().getColor(R.color.gongwenbreak));
					itemView.txtState.setBackgroundResource(R.drawable.gongwenstate);
				}				
		} catch (Exception e) {
			// A failure in the name or state step returns early and skips the detail fields below.
			return view;
		}
		
		try {
			itemView.txtIn.setText("是否离校："
					+ StringUtils.getStringFromMap(map,
							"in"));
			// The parent text goes through Html.fromHtml, so any markup in that field is rendered.
			itemView.txtParent.setText(Html
					.fromHtml("家长："
							+ StringUtils.getStringFromMap(map,
									"parent")));
			itemView.txtY.setText("事由："
					+ StringUtils.getStringFromMap(map,
							"why"));
			itemView.txtTime.setText(StringUtils.getStringFromMap(
					map, "time"));
		} catch (Exception e) {
			return view;
		}
		
		return view;
	}

	/**
	 * view优化
	 */
	class ItemView {
		public TextView txtName;
		public TextView txtState;//通过，待批阅，驳回
		public TextView txtIn;
		public TextView txtParent;
		public TextView txtY;
		public TextView txtTime;

	}

}
