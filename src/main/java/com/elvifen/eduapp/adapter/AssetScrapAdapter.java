/*
 * Renders asset scrapping records as list rows showing document number, scrap date, reason,
 * registrant and registration time behind Chinese labels. With audit equal to 1, each row also
 * gets a review badge in txt2 based on its status code; otherwise the status is not shown at all.
 */
package com.elvifen.eduapp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.elvifen.eduapp.R;
import com.elvifen.eduapp.utils.DateUtils;
import com.elvifen.eduapp.utils.StringUtils;

import java.util.List;
import java.util.Map;

/**
 * list页面adapter
 */
public class AssetScrapAdapter extends MyBaseAdapter<Map<String,Object>> {

	/**
	 * Set once in the constructor; only 1 enables the badge.
	 */
	private int audit;
	
	@SuppressWarnings("unchecked")
	public AssetScrapAdapter(Context context, List<Map<String, Object>> list,
			int layoutID,int audit) {
		super(context, list, layoutID);
		this.audit = audit;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		Map<String,Object> map = mList.get(position);
		try {
			// Record fields come from scrap_code, scrap_date and reason rather than the lend or
			// return keys used by the sibling adapters.
			childViewHolder.txt1.setText("单据号："+StringUtils.getStringFromMap(map, "scrap_code"));
			childViewHolder.txt3.setText("报废日期："+DateUtils.getDate(StringUtils.getStringFromMap(map, "scrap_date"), "yyyy-MM-dd"));
			childViewHolder.txt4.setText("报废原因："+StringUtils.getStringFromMap(map, "reason"));
			
			if(1 == audit){
				String status = StringUtils.getStringFromMap(map, "status");
				// 0 maps to pending, 1 to approved and 2 to rejected, each pairing its text with a
				// color and a background drawable.
				if("0".equals(status)){
					childViewHolder.txt2.setText("待审核");
					childViewHolder.txt2.setTextColor(Color.parseColor("#efb900"));
					childViewHolder.txt2.setBackgroundResource(R.drawable.tkds);
				}else if("1".equals(status)){
					childViewHolder.txt2.setText("已通过");
					childViewHolder.txt2.setTextColor(Color.parseColor("#397f00"));
					childViewHolder.txt2.setBackgroundResource(R.drawable.gongwenstate1);
				}else if("2".equals(status)){
					childViewHolder.txt2.setText("已驳回");
					childViewHolder.txt2.setTextColor(Color.RED);
					childViewHolder.txt2.setBackgroundResource(R.drawable.tkbh);
				}
			}
			childViewHolder.txt6.setText("登记人："+StringUtils.getStringFromMap(map, "publish_name"));
			childViewHolder.txt7.setText("登记时间："+
					DateUtils.getDate(StringUtils.getStringFromMap(map, "publish_time"), "yyyy-MM-dd HH:mm:ss"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}

}
