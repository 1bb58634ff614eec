/*
 * Binds contact rows: name, phone with spaces removed, userid, a random placeholder picture
 * replaced by the photo URL, and a letter header above the first row of each getAlpha group. The
 * constructor records in the caller's alphaIndexer the first index of each first letter. getView
 * assumes rows are ordered so that equal letters sit next to each other. getView reads keys with
 * toString, so a missing key throws.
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
import com.elvifen.eduapp.utils.StringUtils;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Random;
import java.util.regex.Pattern;

public class TxlPinyinAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<Hashtable> list;
	private Context parentContext;
	private ListView pyList;
	public boolean myscroll = false;
	public static final String TAG = "jw";
	private AsyncImageLoader loader;

	/**
	 * Fills the caller's alphaIndexer with the first position of each uppercased first letter. The
	 * list is assumed sorted by "xmjp": ["ab","ac","bd"] gives A→0, B→2. An empty or missing
	 * "xmjp" row is skipped and the fill goes on with the next row.
	 */
	public TxlPinyinAdapter(Context context, List<Hashtable> list,HashMap<String, Integer> alphaIndexer,ListView personList) {
		// Every exception is swallowed, so alphaIndexer may be only partly filled when
		// construction fails.
		try {
			inflater = LayoutInflater.from(context);
			this.list = list;
			this.parentContext=context;
			pyList=personList;
			loader = new AsyncImageLoader(parentContext);

			// 初始化AlphaIndexer

			String lastStr = " ";
			for (int i = 0; i < list.size(); i++) {
				// 当前汉语拼音首字母
					Object xmjp = list.get(i).get("xmjp");
					if (xmjp == null || xmjp.toString().length() == 0) {
						continue;
					}
					String currentStr = xmjp.toString()
							.substring(0, 1).toUpperCase();
					// 上一个汉语拼音首字母，如果不存在为“ ”
					String previewStr = lastStr;
					// Skipped empty rows leave lastStr unchanged, so the letter run continues
					// across them.
					lastStr = currentStr;
					if (!previewStr.equals(currentStr)) {
						String name = list.get(i).get("xmjp").toString()
								.substring(0, 1).toUpperCase();
						alphaIndexer.put(name, i);
					}
			}

		} catch (Exception E) {
		}
	}

	/**
	 * Returns the uppercased first non-blank character when it is an ASCII letter, and "#"
	 * otherwise. For example, " zh" gives "Z", "1a" gives "#", and null or blank gives "#".
	 */
	public static String getAlpha(String str) {
		String sortStr;
		if (str == null) {
			return "#";
		}
		if (str.trim().length() == 0) {
			return "#";
		}
		char c = str.trim().substring(0, 1).charAt(0);
		// 正则表达式，判断首字母是否是英文字母
		Pattern pattern = Pattern.compile("^[A-Za-z]+$");
		// The pattern is compiled again on every call.
		if (pattern.matcher(c + "").matches()) {

			sortStr = (c + "").toUpperCase();
		} else {
			sortStr = "#";
		}
		return sortStr;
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

		Hashtable cv = list.get(position);
		ViewHolder holder;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.tongxunlu_item, null);
			holder = new ViewHolder();
			holder.alpha = (TextView) convertView.findViewById(R.id.alpha);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.number = (TextView) convertView.findViewById(R.id.number);
			holder.headpic = (ImageView) convertView
					.findViewById(R.id.image_view);
			holder.index=(TextView) convertView
					.findViewById(R.id.contactlistindex);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
	
			String strname = cv.get("name").toString(); 
			String strms = "";

			// Joins zcms and zwms with four spaces only when both are non-empty: "A" and "B" give
			// "A    B", while "" and "B" give "B".
			if (!"".equals(cv.get("zcms").toString())) {
				strms += cv.get("zcms");
			}
			if (!"".equals(cv.get("zwms").toString())) {
				if(!strms.equals(""))
					strms += "    " + cv.get("zwms");
				else
					strms += cv.get("zwms");
			}
			
			holder.name.setText(strname);
			
			
			String phone =cv.get("phone").toString(); // 电话号码
			// Removes every space, so "12 34 56" becomes "123456".
			if (StringUtils.isHave(phone, " ")) {
				phone = phone.replace(" ", "");
			}
			holder.number.setText(phone);
			holder.index.setText(cv.get("userid").toString());

			// nextInt(6) yields 0 to 5, one index per drawable. It is drawn on every bind, so a
			// row's placeholder can change while scrolling.
			Random r=new Random();
			int index=r.nextInt(6);
			int[] imgs = {R.drawable.contact1_small,R.drawable.contact2_small,
					R.drawable.contact3_small,R.drawable.contact4_small,R.drawable.contact5_small,
					R.drawable.contact6_small};
			holder.headpic.setBackgroundResource(imgs[index]);

			//设置图片
			ImageUtils.setImageUrl1(holder.headpic, String.valueOf(cv.get("photo")), loader, R.mipmap.contact_logo);
		

			// 当前汉语拼音首字母
			String currentStr =getAlpha(list.get(position).get("xmjp").toString()) ;
			// 上一个汉语拼音首字母，如果不存在为“ ”
			String previewStr = (position - 1) >= 0 ? getAlpha(list.get(
					position - 1).get("xmjp").toString()) : " ";
			if (!previewStr.equals(currentStr)) {
				holder.alpha.setVisibility(View.VISIBLE);
				holder.alpha.setText(currentStr);
			} else {
				holder.alpha.setVisibility(View.GONE);
			}
		

		return convertView;
	}

	/**
	 * Holder kept in each inflated row's tag.
	 */
	private class ViewHolder {
		TextView alpha;
		TextView name;
		TextView number;
		ImageView headpic;
		TextView index;
	}
}
