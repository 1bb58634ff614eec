/*
 * Renders lending or claiming records as list rows, with the isUse flag choosing the wording and
 * layout for every row. Lending rows say 借出 and show an expected return date; claiming rows say 领用
 * and hide that field. An audit flag of 1 adds a review badge based on each record's status, and
 * reason, registrant and registration time close each row.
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
public class AssetOutAdapter extends MyBaseAdapter<Map<String,Object>> {

	private int audit;
	/**
	 * Overwritten by the constructor: true gives lending wording, false gives claiming wording.
	 */
	private boolean isUse = true;
	
	@SuppressWarnings("unchecked")
	public AssetOutAdapter(Context context, List<Map<String, Object>> list,
			int layoutID,int audit,boolean isUse) {
		super(context, list, layoutID);
		this.audit = audit;
		this.isUse = isUse;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		Map<String,Object> map = mList.get(position);
		try {
			childViewHolder.txt1.setText("单据号："+StringUtils.getStringFromMap(map, "lend_code"));
			// The word before 日期 comes from isUse, so with isUse false this reads 领用日期 followed by
			// lend_date formatted to a day.
			childViewHolder.txt3.setText((this.isUse?"借出":"领用")+"日期："+DateUtils.getDate(StringUtils.getStringFromMap(map, "lend_date"), "yyyy-MM-dd"));
			if(this.isUse){
				childViewHolder.txt5.setText("预计归还："+DateUtils.getDate(StringUtils.getStringFromMap(map, "return_date"), "yyyy-MM-dd"));
			}else{
				// Because isUse is fixed per adapter, every row hides txt5 the same way, so a
				// recycled view never needs it shown again.
				childViewHolder.txt5.setVisibility(View.GONE);
			}
			childViewHolder.txt4.setText((this.isUse?"借出":"领用")+"人："+StringUtils.getStringFromMap(map, "name"));
			
			if(1 == audit){
				String status = StringUtils.getStringFromMap(map, "status");
				// Status 0, 1 and 2 give pending, approved and rejected badges; other values leave
				// txt2 untouched.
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
			childViewHolder.txt7.setText("原因："+StringUtils.getStringFromMap(map, "reason"));
			childViewHolder.txt8.setText("登记人："+StringUtils.getStringFromMap(map, "publish_name"));
			childViewHolder.txt9.setText("登记时间："+
					DateUtils.getDate(StringUtils.getStringFromMap(map, "publish_time"), "yyyy-MM-dd HH:mm:ss"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}

}
