package com.elvifen.eduapp.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elvifen.eduapp.utils.UnicodeParser;

import java.util.List;

/**
 * 聊天表情面板的一页：每格一个表情码（UnicodeParser.cunchu() 中的项），"delete" 格显示删除键。
 */
public class Home_GradviewAdapter extends BaseAdapter {
	private List<String> list;
	private Context context;

	public Home_GradviewAdapter(List<String> list, Context context) {
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView cell = (TextView) convertView;
		if (cell == null) {
			cell = new TextView(context);
			cell.setGravity(Gravity.CENTER);
			cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
			int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
					context.getResources().getDisplayMetrics());
			cell.setPadding(0, pad, 0, pad);
		}
		String key = list.get(position);
		if ("delete".equals(key)) {
			cell.setText("");
			cell.setCompoundDrawablesWithIntrinsicBounds(0, android.R.drawable.ic_input_delete, 0, 0);
		} else {
			cell.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			cell.setText(UnicodeParser.decode(key, context));
		}
		return cell;
	}
}
