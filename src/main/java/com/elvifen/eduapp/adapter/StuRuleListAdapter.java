/*
 * Renders one row per record map: a bracketed class name with a user-name list, a type and item
 * line, a score shown in red when it begins with "-", an optional reason, the registering user, a
 * reformatted publish time, and an optional underlined button. setData swaps in the caller's list
 * and refreshes, and getView reuses recycled rows through the ItemView kept in each view's tag.
 * Binding runs in separate try blocks, and each one returns the view as it stands if any exception
 * occurs. The button hands its stored "img" value to the OperatsInterface set through
 * setOperatsInterface.
 */
package com.elvifen.eduapp.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.elvifen.eduapp.R;
import com.elvifen.eduapp.utils.DateUtils;
import com.elvifen.eduapp.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StuRuleListAdapter extends BaseAdapter {
	
	private LayoutInflater layoutInflater;  
	/**
	 * Starts empty, so getCount returns 0 until setData is called.
	 */
	private List<Map<String, String>> recordList = new ArrayList<Map<String, String>>();
	private OperatsInterface operatsInterface;

	public StuRuleListAdapter(Context context) {
		layoutInflater = (LayoutInflater) context  
	                .getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
	}

	@Override
	public int getCount() {
		return recordList.size();
	}

	/**
	 * Returns the stored row map itself; pos must be in 0..getCount()-1 or List.get throws.
	 */
	public Map<String, String> getMap(int pos) {
		return recordList.get(pos);
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	/**
	 * Keeps a reference to the caller's list rather than a copy, and the raw type means element
	 * types are not checked here. A wrong element type only fails later, inside getView's try
	 * blocks.
	 */
	public void setData(List contacts) {
		recordList = contacts;
		notifyDataSetChanged();
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = null;
		ItemView itemView;
		// A recycled view already carries its ItemView in its tag, so the findViewById lookups run
		// once per inflated row.
		if (convertView != null) {
			view = convertView;
			try {
				itemView = (ItemView) view.getTag();
			} catch (Exception ex) {
				return view;
			}
		} else {
			try {
				view = layoutInflater.inflate(
						R.layout.stu_rule_list_item,null);
				itemView = new ItemView();
				try {
					itemView.txtName = (TextView) view
							.findViewById(R.id.txt1);
					itemView.txtType = (TextView) view
							.findViewById(R.id.txt2);
					itemView.txtTypeName = (TextView) view
							.findViewById(R.id.txt3);
					itemView.txtPoint=(TextView) view
							.findViewById(R.id.txt4);
					itemView.txtY=(TextView) view
							.findViewById(R.id.txt5);
					itemView.txtUserName=(TextView) view
							.findViewById(R.id.txt6);
					itemView.txtTime=(TextView) view
							.findViewById(R.id.txt7);
					itemView.btn=(Button) view
							.findViewById(R.id.btn1);
					view.setTag(itemView);
				} catch (Exception ex) {
					return view;
				}
			} catch (Exception ex) {
				return view;
			}

		}
		// Builds "[class_name] user_name_list"; for example, class "3A" with list "A, B" gives
		// "[3A] A, B".
		try {
			itemView.txtName.setText("["
					+ recordList.get(position).get("class_name")
					+ "] "
					+ recordList.get(position).get(
							"user_name_list"));
			itemView.txtType.setText(recordList.get(position).get(
					"cm_type_name")
					+ "  》  "
					+ recordList.get(position).get("item_name"));
			// Any score text starting with "-" is red, for example "-2", while "3" is black. Both
			// branches set the colour because a recycled view may still be red from an earlier
			// row. A missing "sc" throws here, so the row keeps only its name and type lines.
			if(recordList.get(position)
					.get("sc").startsWith("-"))
			{
				itemView.txtPoint.setTextColor(Color.RED);
			}
			else
			{
				itemView.txtPoint.setTextColor(Color.BLACK);
			}
		} catch (Exception ex) {
			// Returning early leaves the later fields showing whatever the recycled view last
			// displayed.
			return view;
		}
		try {
			itemView.txtPoint.setText(recordList.get(position)
					.get("sc"));
			// Visibility is set in both branches for the same recycling reason. The reason line is
			// shown only when StringUtils.isNull rejects the "reason" value.
			if (StringUtils.isNull(recordList.get(position)
					.get("reason"))) {
				itemView.txtY.setVisibility(View.GONE);
			} else {
				itemView.txtY.setVisibility(View.VISIBLE);
				itemView.txtY.setText("原因：" + recordList.get(position)
						.get("reason"));
			}
		} catch (Exception ex) {
			return view;
		}
		try {
			itemView.txtUserName.setText("登记人："
					+ recordList.get(position).get(
							"input_user_name"));
			// DateUtils.getDate reformats publish_time with the pattern "yyyy-MM-dd HH:mm".
			itemView.txtTime.setText("登记时间："
					+ DateUtils.getDate(recordList.get(position)
							.get("publish_time"), "yyyy-MM-dd HH:mm"));

			// The "img" value is stored as the button's tag, so the listener reads it when clicked
			// rather than capturing position.
			if (StringUtils.isNull(StringUtils.getStringFromMap(
					recordList.get(position), "img"))) {
				itemView.btn.setVisibility(View.GONE);
			} else {
				itemView.btn.setVisibility(View.VISIBLE);
				// Paint.setFlags replaces the whole flag set with the underline flag.
				itemView.btn.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
				itemView.btn.setTag(StringUtils.getStringFromMap(
						recordList.get(position), "img"));
				// A fresh listener is attached on each bind. The click runs outside getView's try
				// blocks, so setOperatsInterface must have been called before the first click.
				itemView.btn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						operatsInterface.show(v
								.getTag().toString());
					}
				});
			}

		} catch (Exception ex) {
			return view;
		}

		return view;
	}

	/**
	 * Row holder stored in the view tag so that recycled rows skip the lookups.
	 */
	class ItemView {
		public TextView txtName;
		public TextView txtType;
		public TextView txtTypeName;
		public TextView txtPoint;
		public TextView txtY;
		public TextView txtUserName;
		public TextView txtTime;
		public Button btn;
	}
	/**
	 * Callback that receives the clicked row's "img" string.
	 */
	public static interface OperatsInterface {
		void show(String sText1);
	}

	public OperatsInterface getOperatsInterface() {
		return operatsInterface;
	}

	public void setOperatsInterface(OperatsInterface operatsInterface) {
		this.operatsInterface = operatsInterface;
	}
}
