/*
 * Shows contact search results. Each row holds a title line built from zwms and zcms, the name,
 * userid, phone and photo. The row's views also carry phone, email and tel values as tags. refList
 * swaps in a new result list and redraws, and getView reuses inflated rows through the ViewHolder
 * in each view's tag.
 */
package com.elvifen.eduapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvifen.eduapp.R;
import com.elvifen.eduapp.utils.AsyncImageLoader;
import com.elvifen.eduapp.utils.ImageUtils;

import java.util.Hashtable;
import java.util.List;

public class TxlSearchAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<Hashtable> list;
	private Context parentContext;
	private ListView pyList;
	private AsyncImageLoader loader;

	public TxlSearchAdapter(Context context, List<Hashtable> list,
			ListView personList) {
		inflater = LayoutInflater.from(context);
		this.list = list;
		pyList = personList;
		parentContext = context;
		loader = new AsyncImageLoader(parentContext);
	}

	/**
	 * Keeps the given list reference; a later change to that list shows after the next refresh.
	 */
	public void refList(List<Hashtable> listsearch) {
		this.list = listsearch;
		notifyDataSetChanged();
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

		ViewHolder holder;
		// Inflation and lookups happen only for new rows; recycled rows reuse the tagged holder.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.tongxunlu_search_item, null);
			holder = new ViewHolder();
			holder.phone = (TextView) convertView.findViewById(R.id.phone_tv);
			holder.name = (TextView) convertView.findViewById(R.id.name_tv);
			holder.zwzc = (TextView) convertView.findViewById(R.id.sign_tv);
			holder.headpic = (ImageView) convertView
					.findViewById(R.id.head_iv);
			holder.userid = (TextView) convertView.findViewById(R.id.userid_tv);	
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}	
			Hashtable cv = list.get(position);
			// String concatenation prints a missing key as "null", so an absent zwms with zcms "X"
			// shows "null X".
			holder.zwzc.setText(cv.get("zwms") +" "+cv.get("zcms")); // 职务、职称

			// 人名
			holder.name.setText(cv.get("name").toString());
			// 用户id
			holder.userid.setText(cv.get("userid").toString());
			holder.phone.setText(String.valueOf(cv.get("phone"))); // 电话号码
			// The userid view carries the phone, the name view the email and the zwzc view the
			// tel, each text "null" when its key is missing.
			holder.userid.setTag(String.valueOf(cv.get("phone")));
			holder.name.setTag(String.valueOf(cv.get("email")));
			holder.zwzc.setTag(String.valueOf(cv.get("tel")));
			ImageUtils.setImageUrl(holder.headpic, String.valueOf(cv.get("photo")), loader,0);
		
			
		
		return convertView;
	}

	/**
	 * Holder kept in each inflated row's tag.
	 */
	private class ViewHolder {
		TextView phone;
		TextView name;
		TextView zwzc;
		ImageView headpic;
		TextView userid;
	}
}
