/*
 * Renders claim records as list rows, always showing the status in txt2 rather than only under an
 * audit flag. The status text is built as a small HTML string so the approved and rejected words
 * can be colored, then turned into styled text with Html.fromHtml.
 */
package com.elvifen.eduapp.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;

import com.elvifen.eduapp.utils.DateUtils;
import com.elvifen.eduapp.utils.StringUtils;

import java.util.List;
import java.util.Map;

/**
 * list页面adapter
 */
public class AssetUseAdapter extends MyBaseAdapter<Map<String,Object>> {

	@SuppressWarnings("unchecked")
	public AssetUseAdapter(Context context, List<Map<String, Object>> list,
			int layoutID) {
		super(context, list, layoutID);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		Map<String,Object> map = mList.get(position);
		try {
			childViewHolder.txt1.setText("单据号："+StringUtils.getStringFromMap(map, "lend_code"));
			childViewHolder.txt3.setText("领用日期："+DateUtils.getDate(StringUtils.getStringFromMap(map, "lend_date"), "yyyy-MM-dd"));
			// txt4 is hidden, and the claimant goes into txt5 instead.
			childViewHolder.txt4.setVisibility(View.GONE);
			childViewHolder.txt5.setText("领用人："+StringUtils.getStringFromMap(map, "name"));
			
			String status = StringUtils.getStringFromMap(map, "status");
			String statusInfo = "";
			// Status 0 stays plain text, 1 and 2 are wrapped in font color tags, and any other
			// code leaves the text empty.
			if("0".equals(status)){
				statusInfo = "待审核";
			}else if("1".equals(status)){
				statusInfo = "<font color='#009600'>通过</font>";
			}else if("2".equals(status)){
				statusInfo = "<font color='red'>驳回</font>";
			}
			// A remark that StringUtils.isNull does not flag is appended in parentheses; for
			// status 2 with remark x, the row shows a red 驳回 followed by (x).
			if(!StringUtils.isNull(StringUtils.getStringFromMap(map, "audit_remark"))){
				statusInfo += "("+StringUtils.getStringFromMap(map, "audit_remark")+")";
			}
			childViewHolder.txt2.setText(Html.fromHtml(statusInfo));
			
			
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
