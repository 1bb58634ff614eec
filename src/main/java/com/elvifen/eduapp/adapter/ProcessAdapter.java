/*
 * Lists process evaluation records, one row per map in news, showing the name, the total score
 * with the 分 suffix and a score line for each evaluation type in the type list. Each type's score
 * is read from the row map under the key a_<type_id>_sum. The type lines are created as new
 * TextViews on every bind and split alternately between two column layouts. Both lists are taken
 * by reference in the constructor and no method reassigns them.
 */
package com.elvifen.eduapp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvifen.eduapp.R;
import com.elvifen.eduapp.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 
 * 类名称：ProcessAdapter 类描述：过程性评价适配器
 * 
 */
public class ProcessAdapter extends BaseAdapter {
	private List<Map<String, String>> news = new ArrayList<Map<String, String>>();
	private List<Map<String, String>> newsTypelist = new ArrayList<Map<String, String>>();
	private Context mContext;
	private int typesum;
	private LayoutInflater mLayoutInflater;

	/**
	 * 
	 * 构造方法的描述：构造
	 * 
	 * @param context
	 *            上下文
	 * @param news2
	 *            项目的信息列表
	 * @param typelist
	 *            类型列表
	 */
	public ProcessAdapter(Context context, List<Map<String, String>> news2,
			List<Map<String, String>> typelist) {
		this.news = news2;
		this.newsTypelist = typelist;
		mContext = context;
		mLayoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return news.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		ListViewItem holder = null;
		if (convertView != null) {
			view = convertView;
			holder = (ListViewItem) view.getTag();
		} else {
			view = mLayoutInflater.inflate(R.layout.process, null);
			holder = new ListViewItem();
			holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
			holder.tv_zf = (TextView) view.findViewById(R.id.tv_zf);
			holder.firstColumn = (LinearLayout) view.findViewById(R.id.c1);
			holder.secondColumn = (LinearLayout) view.findViewById(R.id.c2);
			view.setTag(holder);
		}
		Map<String, String> ns = news.get(position);
		holder.tv_name.setText(ns.get("name"));
		if (!StringUtils.isNull(ns.get("totalscore"))) {
			holder.tv_zf.setText(ns.get("totalscore") + "分");
		} else {
			holder.tv_zf.setText("");
		}
		// Recycled rows still hold the type lines of the row they showed before, so both columns
		// are emptied first; without this the lines would pile up on each bind.
		holder.firstColumn.removeAllViews();
    	holder.secondColumn.removeAllViews();
		for (int i = 0; i < newsTypelist.size(); i++) {
			// For type_id 7 the score is read from key a_7_sum.
			String  typesum=ns.get("a_" + newsTypelist.get(i).get("type_id") + "_sum");
			TextView tvName = new TextView(mContext);
			tvName.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			tvName.setPadding(24, 0, 0, 0);
			tvName.setTextSize(14f);
			// A type with no score shows only its name and colon in grey; otherwise the score
			// follows in darker text with the 分 suffix.
			if(StringUtils.isNull(typesum)){
				tvName.setText(Html.fromHtml("<font color='#999999'>"
						+ newsTypelist.get(i).get("type_name") + ":"+"</font>"));
			}else{
				tvName.setText(Html.fromHtml("<font color='#999999'>"
						+ newsTypelist.get(i).get("type_name") + ":"
						+"</font><font color='#333333'>  "
						+ ns.get("a_" + newsTypelist.get(i).get("type_id")
								+ "_sum") + "分"+"</font>"));
			}
			// The font tags inside the HTML override this base color for the spans they cover.
			tvName.setTextColor(Color.BLACK);
			// Alternate the entries between the two columns
			if (i % 2 == 0) {
				holder.firstColumn.addView(tvName);
			} else {
				holder.secondColumn.addView(tvName);
			}
		
		}

		return view;
	}

	/**
	 * Holder kept as the row's tag so recycled rows reuse the looked-up views.
	 */
	public static class ListViewItem {
		public TextView tv_name;
		public TextView tv_zf;
		public LinearLayout firstColumn;
		public LinearLayout secondColumn;

	}

}
