/*
 * Shows one asset per row with labelled code, name, category, sub-type, storage place and value,
 * then picks a single state badge for txt7. The category is passed through
 * AssetManagerListActivity.dealType for display, while the badge check further down reads the raw
 * big_type code.
 */
package com.elvifen.eduapp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.elvifen.eduapp.R;
import com.elvifen.eduapp.activity.AssetManagerListActivity;
import com.elvifen.eduapp.utils.StringUtils;

import java.util.List;
import java.util.Map;

/**
 * 资产列表adapter
 */
public class AssetListAdapter extends MyBaseAdapter<Map<String,Object>> {

	@SuppressWarnings("unchecked")
	public AssetListAdapter(Context context, List<Map<String, Object>> list,
			int layoutID) {
		super(context, list, layoutID);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		Map<String,Object> map = mList.get(position);
		try {
			//字段加前缀显示
			childViewHolder.txt2.setText("编号："+StringUtils.getStringFromMap(map, "code"));
			childViewHolder.txt1.setText("名称："+StringUtils.getStringFromMap(map, "name"));
			childViewHolder.txt3.setText("大类："+AssetManagerListActivity.dealType(StringUtils.getStringFromMap(map, "big_type")));
			childViewHolder.txt4.setText("分类："+StringUtils.getStringFromMap(map, "type"));
			childViewHolder.txt5.setText("存放："+StringUtils.getStringFromMap(map, "addr"));
			childViewHolder.txt6.setText("价值："+StringUtils.getStringFromMap(map, "price"));
			//如果是已报废状态
			String scrap = StringUtils.getStringFromMap(map, "scrap");
			String is_out = StringUtils.getStringFromMap(map, "is_out");
			if ("1".equals(scrap)) {
				childViewHolder.txt7.setText("已报废");
				childViewHolder.txt7.setTextColor(Color.parseColor("#9c9c9c"));
				childViewHolder.txt7.setBackgroundResource(R.drawable.gongwenstate);
			} else if ("0".equals(is_out)) {//待审核
				childViewHolder.txt7.setText("待审核");
				childViewHolder.txt7.setTextColor(Color.parseColor("#397f00"));
				childViewHolder.txt7.setBackgroundResource(R.drawable.gongwenstate1);
			} else if ("0".equals(StringUtils.getStringFromMap(map, "big_type"))) {
				childViewHolder.txt7.setText("已借出");
				childViewHolder.txt7.setTextColor(Color.RED);
				childViewHolder.txt7.setBackgroundResource(R.drawable.tkbh);
			} else {
				childViewHolder.txt7.setText("已领用");
				childViewHolder.txt7.setTextColor(Color.RED);
				childViewHolder.txt7.setBackgroundResource(R.drawable.tkbh);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}

}
