/*
 * Shows homework records, each a map of strings, in home_work_list_item views. setData replaces
 * the record list and redraws. getView fills the title, publisher, count and state views from the
 * map and stores the record id as the title view's tag. When a BtnInterface has been set, it makes
 * the publisher view call it with that id.
 */
package com.elvifen.eduapp.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elvifen.eduapp.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HomeWorkAdapter extends BaseAdapter {
	
	private List<Map<String, String>> recordList = new ArrayList<Map<String, String>>();
	private LayoutInflater layoutInflater;
	private Context ctx;
	
	/**
	 * Gives the record map at a list position and throws IndexOutOfBoundsException outside 0 to
	 * getCount minus one.
	 */
	public Map<String, String> getMap(int position) {
		return recordList.get(position);
	}
	
	class ItemView
	{
		public TextView txtName;
		public TextView txtUserName;
		public TextView txtNum;
		public TextView txtState;
		
	}
	
	public HomeWorkAdapter(Context _ctx){
		layoutInflater=(LayoutInflater)_ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ctx = _ctx;
	}

	
	@Override
	public int getCount() {
		return this.recordList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}
	
	public void setData(List<Map<String, String>> newDataList){
		recordList = newDataList;
		this.notifyDataSetChanged();
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	
	@Override
	public View getView(final int pos, android.view.View convertView,
			android.view.ViewGroup parent) {
		//临时变量
		View _view = null;
		final ItemView itemView;
		if(convertView != null){
			_view=convertView;
			itemView=(ItemView) _view.getTag();	
		}
		else{
			_view=layoutInflater.inflate(R.layout.home_work_list_item, null);
			itemView=new ItemView();
			itemView.txtName=(TextView) _view.findViewById(R.id.txt1);
			itemView.txtUserName=(TextView) _view.findViewById(R.id.txt3);
			itemView.txtNum=(TextView) _view.findViewById(R.id.txt2);
			itemView.txtState=(TextView) _view.findViewById(R.id.txt4);
			
			_view.setTag(itemView);
		}
		String id = recordList.get(pos).get("id");
		itemView.txtName.setTag(id);
		// A missing subject_name or title shows as the text null, through string concatenation;
		// the same holds for publish_name and state below.
		itemView.txtName.setText("["+recordList.get(pos).get("subject_name")+"]"+recordList.get(pos).get("title"));
		itemView.txtUserName.setText(""+recordList.get(pos).get("publish_name"));
		// Counts (submitted/reviewed/students) on teachers' rows only; the coloured state on every row.
		itemView.txtNum.setText(recordList.get(pos).get("num"));
		itemView.txtNum.setVisibility("1".equals(recordList.get(pos).get("isTeacher")) ? View.VISIBLE : View.GONE);
		// state is parsed as HTML, so markup in it, such as a font colour, is rendered.
		itemView.txtState.setText(Html.fromHtml(""+recordList.get(pos).get("state")));
		// Teachers' rows: the list sets btnInterface, which opens the students' submissions.
		if (btnInterface != null) {
			final String workId = id;
			itemView.txtUserName.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					btnInterface.trun(workId);
				}
			});
		}
		
		return _view;
	}
	
	/**
	 * trun receives the id of the record whose publisher view was tapped.
	 */
	public interface BtnInterface {
		public void trun(String kh);
	}
	private HomeWorkAdapter.BtnInterface btnInterface;
	public void setBtnInterface(HomeWorkAdapter.BtnInterface listener) {
		this.btnInterface = listener;
	}

}
