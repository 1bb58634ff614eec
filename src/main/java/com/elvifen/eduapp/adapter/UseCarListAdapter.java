/*
 * Binds a list of car-use records, each a map of strings, to the rows of a list view, reusing
 * inflated rows through a holder kept in each row's tag. setData swaps in a new list and asks the
 * view to redraw. getView then reads the name, reason, addresses, times and state of the record at
 * that position, and shows exactly one of three state views for state codes 0, 1 and 2.
 */
package com.elvifen.eduapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elvifen.eduapp.R;
import com.elvifen.eduapp.utils.DateUtils;
import com.elvifen.eduapp.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UseCarListAdapter extends BaseAdapter {
	/**
	 * setData replaces this reference with the caller's list, so getCount and getView read that
	 * same list afterwards.
	 */
	private List<Map<String, String>> recordList = new ArrayList<Map<String, String>>();
	private LayoutInflater layoutInflater;
	private Context ctx;
	/**
	 * Labels indexed by the numeric state string, so state "1" selects the second entry.
	 */
	private String[] status = new String[] { "待安排", "已安排", "不能安排" };

	public UseCarListAdapter(Context context) {
		this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.ctx = context;
	}

	@Override
	public int getCount() {
		return recordList.size();
	}

	/**
	 * Gives direct access to the record map at pos and throws IndexOutOfBoundsException for a pos
	 * outside the list.
	 */
	public Map<String, String> getMap(int pos) {
		return recordList.get(pos);
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	/**
	 * The list passed in must be non-null, because getCount calls size() on it.
	 */
	public void setData(List<Map<String, String>> contacts) {
		recordList = contacts;
		notifyDataSetChanged();
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		ItemView itemView = null;
		View view = null;
		// A recycled row already carries the holder that was stored in its tag when it was first
		// inflated.
		if (convertView != null) {
			view = convertView;
			itemView = (ItemView) view.getTag();
		} else {
			view = layoutInflater.inflate(R.layout.usecar_list_item, null);
			itemView = new ItemView();
			itemView.end_time = (TextView) view.findViewById(R.id.end_time);
			itemView.start_time = (TextView) view.findViewById(R.id.start_time);
			itemView.driver_name = (TextView) view.findViewById(R.id.name);
			itemView.start_address = (TextView) view.findViewById(R.id.start_address);
			itemView.state = (TextView) view.findViewById(R.id.tv_state);
			itemView.state1 = (TextView) view.findViewById(R.id.tv_state1);
			itemView.state2 = (TextView) view.findViewById(R.id.tv_state2);
			view.setTag(itemView);
		}
		
		itemView.driver_name.setText(recordList.get(pos).get("name") + "  原因：" + recordList.get(pos).get("why"));
		// Stores the record's carid on the name view's tag, next to the visible text.
		itemView.driver_name.setTag(recordList.get(pos).get("carid"));
		itemView.start_address.setText("地点:" + recordList.get(pos).get("begin_add") + "    --    " + recordList.get(pos).get("end_add"));
        // Both ends of the time range are formatted with the pattern yyyy-MM-dd HH:mm.
        itemView.start_time.setText("时间："+DateUtils.getDate(recordList.get(pos).get("begin_time"), "yyyy-MM-dd HH:mm")+" 至 "+
        		DateUtils.getDate(recordList.get(pos).get("end_time"), "yyyy-MM-dd HH:mm"));
		final String state = recordList.get(pos).get("state");
	    
		itemView.state.setText(status[StringUtils.StrToInt(state)]);
		 // For states "0", "1" and "2", exactly one of state1, state2 and state stays visible; any
		 // other value leaves visibility as the recycled row had it.
		 if("0".equals(state)){
		        itemView.state1.setVisibility(View.VISIBLE);
		        itemView.state.setVisibility(View.GONE);
		        itemView.state2.setVisibility(View.GONE);
		    }else if("1".equals(state)){
		        itemView.state2.setVisibility(View.VISIBLE);
		        itemView.state1.setVisibility(View.GONE);
		        itemView.state.setVisibility(View.GONE);
		    }else if("2".equals(state)){
		        itemView.state.setVisibility(View.VISIBLE);
		        itemView.state1.setVisibility(View.GONE);
			    itemView.state2.setVisibility(View.GONE);
		    }
		return view;
	}

	/**
	 * Row holder that saves a findViewById lookup per field on each bind.
	 */
	class ItemView {
		public TextView end_time, start_time, driver_name, start_address, state,state1,state2;
	}
}
