/*
 * Lets the user rate each assessment item with a star bar, keeping one {"choose": value} map per
 * row in choose, created in the constructor at the same index as the row.
 */
package com.elvifen.eduapp.adapter;

import android.content.Context;
import android.view.View;
import android.widget.RatingBar;

import com.elvifen.eduapp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 评课打分：每个考核项一行，用星级（1-5分）选择评分。select() 按行返回 {"choose": 评分}，
 * 未选的为 ""。
 */
public class LectPLAdapter1 extends LectPLAdapter {
	private List<Map<String, String>> choose = new ArrayList<Map<String, String>>();

	public LectPLAdapter1(Context context, List<Map<String, String>> list) {
		super(context, list);
		for (int i = 0; i < list.size(); i++) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("choose", "");
			choose.add(map);
		}
	}

	public List<Map<String, String>> select() {
		return choose;
	}

	@Override
	public View getView(final int position) {
		View view = inflateItem(position);
		view.findViewById(R.id.tv_total).setVisibility(View.GONE);
		RatingBar rb_score = (RatingBar) view.findViewById(R.id.rb_score);
		String chosen = choose.get(position).get("choose");
		// Rows are inflated anew on every getView, so the bar is restored from the saved value
		// before the listener is attached.
		rb_score.setRating(chosen.length() == 0 ? 0 : Float.parseFloat(chosen));
		rb_score.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				// A rating below 1 is saved as ""; otherwise the fraction is dropped, so 3.5 is
				// saved as "3".
				choose.get(position).put("choose", rating < 1 ? "" : String.valueOf((int) rating));
			}
		});
		return view;
	}
}
