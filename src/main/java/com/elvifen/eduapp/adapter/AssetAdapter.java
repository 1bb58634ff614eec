/*
 * Binds each asset map to a row, putting its code, type and name as raw values, with no labels or
 * status styling, into the first three text views of the inherited view holder.
 */
package com.elvifen.eduapp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.elvifen.eduapp.utils.StringUtils;

import java.util.List;
import java.util.Map;

public class AssetAdapter extends MyBaseAdapter<Map<String,Object>> {

	public AssetAdapter(Context context, List<Map<String, Object>> list,
			int layoutID) {
		super(context, list, layoutID);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		Map<String,Object> map = mList.get(position);
		// A failure while reading the map or setting text is printed, and the row is still
		// returned, possibly only partly filled.
		try {
			childViewHolder.txt1.setText(StringUtils.getStringFromMap(map, "code"));
			childViewHolder.txt2.setText(StringUtils.getStringFromMap(map, "type"));
			childViewHolder.txt3.setText(StringUtils.getStringFromMap(map, "name"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}

}
