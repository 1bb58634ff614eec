/*
 * Shows exam paper print requests, each a map of string fields, as rows with an approval badge, a
 * grade-and-time heading, the paper name and a line with applicant, colored print status and day
 * count. The approval state picks the badge text, color and background. print_state picks the
 * status word from status_print and its font color, which is written into the fonts2 field just
 * before the HTML line is built. getMap exposes a raw row map, and setData replaces the list and
 * refreshes.
 */
package com.elvifen.eduapp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elvifen.eduapp.R;
import com.elvifen.eduapp.utils.DateUtils;
import com.elvifen.eduapp.utils.Logger;
import com.elvifen.eduapp.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PrintDataListAdapter extends BaseAdapter{

	private List<Map<String, String>> recordList = new ArrayList<Map<String, String>>();
	private LayoutInflater layoutInflater;
	private String status[] = {"待审核", "批准", "不批准"};
	/**
	 * Indexed by print_state code: 1 done, 2 outsourced, 3 cannot process, 4 in progress, and 0 an
	 * empty label.
	 */
	private String status_print[] = {"", "处理完毕",  "已委外处理", "不能处理", "正在处理中"};

	/**
	 * Closing tag paired with the opening font tags so only the status word is colored.
	 */
	private String fonte = "</font>";
	private String fonts1 = "<font color='black'>";
	private String fonts2 = "<font color='black'>";
	
	public PrintDataListAdapter(Context context) {
		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return recordList.size();
	}
	
	public Map<String,String> getMap(int pos){
		return recordList.get(pos);
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	public void setData(List<Map<String, String>> contacts) {
		this.recordList = contacts;
		notifyDataSetChanged();
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		ItemView iv = null;
		// An exception while binding is logged and the finally block still returns the view, so
		// the list keeps drawing instead of failing on one row.
		try {
			if (convertView == null) {
				view = layoutInflater.inflate(R.layout.printdata_list_item,
						null);
				iv = new ItemView();

				iv.time = (TextView) view.findViewById(R.id.time);
				iv.yzstate = (TextView) view.findViewById(R.id.yzstate);
				iv.name = (TextView) view.findViewById(R.id.name);
				iv.state = (TextView) view.findViewById(R.id.state);

				view.setTag(iv);
			} else {
				view = convertView;
				iv = (ItemView) view.getTag();
			}
 
			String state = recordList.get(position).get("state");
			String oname = recordList.get(position).get("grade_name") + "("
					+ DateUtils.getMDHM(recordList.get(position).get("time"))
					+ ")";
			// State 0 shows pending, 1 approved, and any other value, including a missing one, the
			// rejected badge.
			if ("0".equals(state)) {
				iv.yzstate.setText("待审核");
				iv.yzstate.setTextColor(Color.RED);
				iv.yzstate.setBackgroundResource(R.drawable.tkbh);
				
			} else if ("1".equals(state)) {
				iv.yzstate.setText("已批准");
				iv.yzstate.setTextColor(Color.parseColor("#397f00"));
				iv.yzstate.setBackgroundResource(R.drawable.gongwenstate1);
			} else {
				iv.yzstate.setText("不批准");
				iv.yzstate.setTextColor(Color.parseColor("#9c9c9c"));
				iv.yzstate.setBackgroundResource(R.drawable.gongwenstate);
			}

			iv.name.setText(Html.fromHtml(oname));
			iv.name.setTag(recordList.get(position).get("data_id"));
			
			String strprint_state = recordList.get(position).get("print_state");
			
			// Code 3 is red, 4 blue, and all others green; a code-4 row whose approval state is 2
			// is switched to index 0, the empty label, so no status word shows.
			if("3".equals(strprint_state))
			{
				fonts2 = "<font color='red'>";
			}else if("4".equals(strprint_state)){
				fonts2 = "<font color='blue'>";
				if("2".equals(state)){
					strprint_state = "0";
				}
			}
			else{
				fonts2 = "<font color='#009600'>";
			}
			// The converted code must fall in 0 to 4, or the array access throws and the catch
			// logs it.
			strprint_state = status_print[StringUtils.StrToInt(strprint_state)];
			
			String title = "试卷："+recordList.get(position).get("data_name");
			iv.state.setText(Html.fromHtml(title));
			
			// The day count is formatted by StringUtils.getDays and appended after the colored
			// status.
			title = "申请人："+recordList.get(position).get("name")+"  印制状态："+fonts2+strprint_state+fonte+"  "+StringUtils.getDays(recordList.get(position).get("days"));
			iv.time.setText(Html.fromHtml(title));

		} catch (Exception e) {
			Logger.d(e);
		}finally{
			return view;
		}
	}
	
	/**
	 * Row holder stored as the view's tag so recycled rows skip the lookups.
	 */
	public class ItemView {
		public TextView time = null;
		public TextView yzstate = null;
		public TextView name = null;
		public TextView state = null;

	}

}
