/*
 * Builds one row per sport item with a checkbox and a time picker, and records the user's choices
 * in two lists indexed by row: choose_s holds the checked item_id and choose_t the chosen time_id,
 * with "-1" meaning none. A row arrives preselected when its item map has a non-empty "s".
 * select_s and select_t return these same lists so the choices can be read after editing.
 */
package com.elvifen.eduapp.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvifen.eduapp.R;
import com.elvifen.eduapp.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SportaddAdapter extends LayoutBaseAdapter {
	Map<String, String> map = null;
	private Context context;
	private LayoutInflater inflater;
	private List<Map<String, String>> list;
	private List<Map<String, String>> list1;
	List<String> choose_s;
	List<String> choose_t;
	public List<String> select_s(){
		return choose_s;
	}
	public List<String> select_t(){
		return choose_t;
	}
    public SportaddAdapter(Context context, List<Map<String, String>> list,List<Map<String, String>> list1) {
		super(context, list, list1);
		this.list = list;
		this.list1 = list1;
		this.context = context;
		inflater = LayoutInflater.from(context);
		// One "-1" slot is added per item, so a row position indexes both lists directly.
		choose_s = new ArrayList<String>();
		choose_t = new ArrayList<String>();
		for(int i=0;i<list.size();i++){
			choose_s.add("-1");
			choose_t.add("-1");
		}
		// Dialog options are built in list1 order, so a picked index maps back to the same list1
		// entry.
		time = new String[list1.size()];
		for(int i=0;i<list1.size();i++)
			time[i] = list1.get(i).get("set_time");
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}
	String[] time ;
	@Override
	public View getView(final int position) {
		// A new row is inflated on every call, so the listeners and preselection are set up afresh
		// each time.
		View item = inflater.inflate(R.layout.sport_add_item, null);
		final LinearLayout rl_choose = (LinearLayout) item.findViewById(R.id.rl_choose);
		final TextView tv_sp = (TextView)item.findViewById(R.id.tv_sp);
		final CheckBox ck_sp = (CheckBox)item.findViewById(R.id.ck_sp);
		ck_sp.setText(list.get(position).get("item_name"));
		ck_sp.setTag(list.get(position).get("item_id"));
		if(!StringUtils.isNull(list.get(position).get("s"))){
			// setChecked runs before the listener is attached, so the preselected item is recorded
			// here by hand.
			ck_sp.setChecked(true);
			choose_s.set(position, ck_sp.getTag().toString());
			tv_sp.setText(list.get(position).get("t_n")+"小时");
			choose_t.set(position, list.get(position).get("t"));
		}
		rl_choose.setTag("-1");
		rl_choose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder =new AlertDialog.Builder(context,R.style.AlertDialog);
				builder.setTitle("选择时间");
				
				builder.setItems(time, new DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which indexes time, which was built from list1 in the same order, so
						// list1.get(which) is the chosen option.
						rl_choose.setTag(list1.get(which).get("time_id"));
						tv_sp.setText(list1.get(which).get("set_time")+"小时");
						choose_t.set(position, list1.get(which).get("time_id"));
					}	
				});
				builder.show();
			}
			
		});
		ck_sp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean ischeck) {
				if(ischeck){
					choose_s.set(position, ck_sp.getTag().toString());
				} else {
					// Unchecking clears only choose_s; the time already stored in choose_t stays.
					choose_s.set(position, "-1");
				}
			}
			
		});
		return item;
	}

}
