/*
 * Shows salary rows as name and value pairs in gongzicx_item views. setDatas replaces the row list
 * and redraws, and getView fills the two text views from a row Hashtable's type_name and total
 * values; both must be present, or toString throws.
 */
package com.elvifen.eduapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elvifen.eduapp.R;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class GongziAdapter extends BaseAdapter {

	private List gzlist = new ArrayList();
	private Context mContext;
	private LayoutInflater mLayoutInflater;

	public GongziAdapter(Context context) {
		this.mContext = context;
		mLayoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return this.gzlist.size();
	}

	@Override
	public Object getItem(int paramInt) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Reuses the holder stored in a recycled view's tag, so inflating and looking up the two text
	 * views happen only for a new view.
	 */
	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		View view = null;
		ListView listViewItem = null;
		if (convertView != null) {
			view = convertView;
			listViewItem = (ListView) view.getTag();
		} else {
			view = mLayoutInflater.inflate(R.layout.gongzicx_item, null);
			listViewItem = new ListView();
			listViewItem.nameTv = (TextView) view.findViewById(R.id.name_tv);
			listViewItem.valueTv = (TextView) view.findViewById(R.id.value_tv);
			view.setTag(listViewItem);
		}

		Hashtable htgz = (Hashtable) gzlist.get(pos);
		listViewItem.nameTv.setText(htgz.get("type_name").toString());
		listViewItem.valueTv.setText(htgz.get("total").toString());
		return view;
	}

	public void setDatas(List salaryItems) {
		this.gzlist = salaryItems;
		this.notifyDataSetChanged();
	}

	/**
	 * A plain holder of the two text views, not the list widget; one instance lives in each row
	 * view's tag.
	 */
	public static class ListView {
		public TextView nameTv;
		public TextView valueTv;
	}
}
