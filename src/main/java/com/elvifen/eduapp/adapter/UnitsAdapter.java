/*
 * Lists unit rows from Hashtables. Each row shows name, version and place, with the "url" value
 * kept as the name view's tag and the "icon" image loaded through ImageUtils.setImageUrlP with
 * ic_launcher as the fallback resource. setDatas replaces the list and redraws. getView reuses
 * rows through a ViewHolder stored in each view's tag.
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
import com.lidroid.xutils.BitmapUtils;

import java.util.Hashtable;
import java.util.List;

public class UnitsAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<Hashtable> list;
	/**
	 * Instance field overwritten by every getView call, so it only refers to the row currently
	 * being bound.
	 */
	ViewHolder holder;
	private Context parentContext;
	private ListView pyList;
	public boolean myscroll = false;
	public static final String TAG = "jw";
	private BitmapUtils bitmapUtils; 
	private AsyncImageLoader loader;


	public UnitsAdapter(Context context, List<Hashtable> list,ListView personList) {
		// Any exception during setup is swallowed, leaving the fields not yet assigned as null.
		try {
			inflater = LayoutInflater.from(context);
			this.list = list;
			this.parentContext=context;
			 bitmapUtils = new BitmapUtils(parentContext); 
			pyList=personList;
			loader = new AsyncImageLoader(parentContext);

		} catch (Exception E) {
		}
	}

	/**
	 * Stores the given list reference and redraws.
	 */
	public void setDatas(List<Hashtable> newList) {
		list = newList;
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

		// No exception handling here: any missing key among name, url, version, place or icon
		// throws out of getView at its toString.
		Hashtable cv = list.get(position);
		

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.unit_item, null);
			holder = new ViewHolder();
			holder.nametv = (TextView) convertView.findViewById(R.id.name_tv);
			holder.placetv = (TextView) convertView.findViewById(R.id.place_tv);
			holder.versiontv = (TextView) convertView.findViewById(R.id.version_tv);
			holder.headpic = (ImageView) convertView
					.findViewById(R.id.head_iv);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
	
			holder.nametv.setText(cv.get("name").toString());
			// The row's url travels with the name view as its tag.
			holder.nametv.setTag(cv.get("url").toString());
			holder.versiontv.setText(cv.get("version").toString());
			holder.placetv.setText(cv.get("place").toString());

			String imgUrl = cv.get("icon").toString();
		
			// The image is loaded with parentContext and R.drawable.ic_launcher passed as the
			// fallback resource.
			ImageUtils.setImageUrlP(holder.headpic, imgUrl, R.drawable.ic_launcher,parentContext);

		return convertView;
	}

                                                                                   
	/**
	 * Holder cached in the row view's tag.
	 */
	private class ViewHolder {
		TextView nametv;
		TextView placetv;
		TextView versiontv;
		ImageView headpic;
	}
}
