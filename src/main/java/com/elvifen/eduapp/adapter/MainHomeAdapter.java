/*
 * Fills grid or list cells from string maps: an optional icon loaded from "img", the "name" text,
 * and a badge read from the key in countKey. Subclasses choose the layout and the badge key
 * through the protected constructor.
 */
package com.elvifen.eduapp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvifen.eduapp.R;
import com.elvifen.eduapp.utils.ImageUtils;
import com.elvifen.eduapp.utils.StringUtils;

import java.util.List;
import java.util.Map;

/**
 * 首页菜单宫格：每格图标（"img"）、名称（"name"）和未读数角标（"num"，0 不显示）。
 * 子类可换布局（须含 img、name、num）和未读数的键。
 */
public class MainHomeAdapter extends MyBaseAdapter<Map<String, String>> {
	/**
	 * Map key for the badge count: "num" by default, "count" for MainTreeAdapter.
	 */
	private String countKey;

	public MainHomeAdapter(Context context, List<Map<String, String>> list) {
		this(context, list, R.layout.main_home_item, "num");
	}

	protected MainHomeAdapter(Context context, List<Map<String, String>> list, int layout, String countKey) {
		super(context, list, layout);
		this.countKey = countKey;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = super.getView(position, convertView, parent);
		Map<String, String> map = mList.get(position);
		ImageView img = (ImageView) convertView.findViewById(R.id.img);
		// An empty img hides the icon; because cells are reused, the other branch must make it
		// visible again.
		if (StringUtils.isNull(map.get("img"))) {
			img.setVisibility(View.GONE);
		} else {
			img.setVisibility(View.VISIBLE);
			ImageUtils.setImageUrlP(img, map.get("img"), R.drawable.ic_launcher, mInflater.getContext());
		}
		((TextView) convertView.findViewById(R.id.name)).setText(map.get("name"));
		TextView num = (TextView) convertView.findViewById(R.id.num);
		int count = StringUtils.StrToInt(map.get(countKey));
		// Zero or less hides the badge, and counts above 99 show as "99+", so 120 shows "99+"
		// while 0 is hidden.
		num.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
		num.setText(count > 99 ? "99+" : String.valueOf(count));
		return convertView;
	}
}
