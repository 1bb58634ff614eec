/*
 * Fills one page of an emoji grid: each cell is a centered TextView built in code, showing a code
 * decoded by UnicodeParser.decode, or a delete icon for the "delete" entry.
 */
package com.elvifen.eduapp.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvifen.eduapp.utils.UnicodeParser;

import java.util.List;

/**
 * 聊天表情面板的一页：每格一个表情码（UnicodeParser.cunchu() 中的项），"delete" 格显示删除键。
 */
public class Home_GradviewAdapter extends MyBaseAdapter<String> {

	public Home_GradviewAdapter(List<String> list, Context context) {
		// Layout id 0 is passed because cells are built in code instead of inflated.
		super(context, list, 0);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Context context = mInflater.getContext();
		TextView cell = (TextView) convertView;
		if (cell == null) {
			cell = new TextView(context);
			cell.setGravity(Gravity.CENTER);
			cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
			int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
					context.getResources().getDisplayMetrics());
			cell.setPadding(0, pad, 0, pad);
		}
		String key = mList.get(position);
		if ("delete".equals(key)) {
			cell.setText("");
			cell.setCompoundDrawablesWithIntrinsicBounds(0, android.R.drawable.ic_input_delete, 0, 0);
		} else {
			// A recycled cell may still carry the delete icon, so its drawable is cleared before
			// the text is set.
			cell.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			cell.setText(UnicodeParser.decode(key, context));
		}
		return cell;
	}
}
