/*
 * Builds one list row per entry in names, where each row shows a person's name, up to seven radio
 * options labelled from chooses, and a picture slot. Each row's answer is stored in radios at the
 * same position, as a map with "id" and "place", and the adapter writes to that same list object
 * whenever a radio is checked. pics holds a file path per row. Tapping the picture passes the
 * tapped view, tagged with its row position, together with radios and pics to the Callback, so the
 * caller can pick a picture and refresh the list. radios and pics must have an entry for every row
 * in names.
 */
package com.elvifen.eduapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elvifen.eduapp.R;
import com.elvifen.eduapp.utils.StringUtils;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 过程评价添加
 * 
 */
public class ProcessAddAdapter extends BaseAdapter implements View.OnClickListener {

	private LayoutInflater inflater;

	private Context ctx;
	private String Jsonstring;

	private Callback mCallback;
	
	/**
	 * The constructor replaces this list with the caller's list, so both sides see the same
	 * selections.
	 */
	private List<Map<String, String>> radios = new ArrayList<Map<String, String>>();
	/**
	 * A scratch map that the check listener fills with one row's answer and then clears.
	 */
	Map<String, String> map = null;
	/**
	 * One picture file path per row, read by position in getView.
	 */
	List<String> pics;
	private List<Map<String, String>> names;
	private List<Map<String, String>> chooses;

	public ProcessAddAdapter(Context context, List<Map<String, String>> names, List<Map<String, String>> chooses,List<Map<String, String>> radios,
							 List<String> pics,
			Callback callback) {
		inflater = LayoutInflater.from(context);
		ctx = context;
		this.names = names;
		this.chooses = chooses;
		this.mCallback = callback;
		this.radios=radios;
		this.pics = pics;
	}

	/**
	 * Returns the same list the check listeners write into, holding the current answer for every
	 * row.
	 */
	public List<Map<String, String>> select()
	{
		return radios;
	}

	@Override
	public int getCount() {
		return names.size();
	}

	@Override
	public Object getItem(int position) {
		return names.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class ViewHolder {
		TextView tv_name;
		TextView tv_last;
		RadioButton cnm1;
		RadioButton cnm2;
		RadioButton cnm3;
		RadioButton cnm4;
		RadioButton cnm5;
		RadioButton cnm6;
		RadioButton cnm7;
		RadioGroup rg_question;
		ImageView btn_pic;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.process_add_item, parent,
					false);

			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_last = (TextView) convertView.findViewById(R.id.tv_last);
			holder.rg_question = (RadioGroup) convertView
					.findViewById(R.id.rg_question);
			holder.cnm1 = (RadioButton) convertView.findViewById(R.id.cnm1);
			holder.cnm2 = (RadioButton) convertView.findViewById(R.id.cnm2);
			holder.cnm3 = (RadioButton) convertView.findViewById(R.id.cnm3);
			holder.cnm4 = (RadioButton) convertView.findViewById(R.id.cnm4);
			holder.cnm5 = (RadioButton) convertView.findViewById(R.id.cnm5);
			holder.cnm6 = (RadioButton) convertView.findViewById(R.id.cnm6);
			holder.cnm7 = (RadioButton) convertView.findViewById(R.id.cnm7);
			holder.btn_pic = (ImageView) convertView.findViewById(R.id.btn_pic);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Only the final row shows tv_last.
		if (position == names.size() - 1) {
			holder.tv_last.setVisibility(View.VISIBLE);
		} else {
			holder.tv_last.setVisibility(View.GONE);
		}
		Map<String, String> nameMap = names.get(position);
		holder.tv_name.setText(nameMap.get("name"));
		// The user_id is kept on the name view so it can be read back from the row later.
		holder.tv_name.setTag(nameMap.get("user_id"));
		// With no options, none of the radio buttons is relabelled.
		if (chooses.size() == 0) {
			// 如果越界
		} else {
			// 质量指标
			if (chooses.size() == 1) {
				holder.cnm1.setText(chooses.get(0).get("quota_name"));
			} else if (chooses.size() == 2) {
				holder.cnm2.setVisibility(View.VISIBLE);
				holder.cnm1.setText(chooses.get(0).get("quota_name"));
				holder.cnm2.setText(chooses.get(1).get("quota_name"));
			} else if (chooses.size() == 3) {
				holder.cnm2.setVisibility(View.VISIBLE);
				holder.cnm3.setVisibility(View.VISIBLE);
				holder.cnm1.setText(chooses.get(0).get("quota_name"));
				holder.cnm2.setText(chooses.get(1).get("quota_name"));
				holder.cnm3.setText(chooses.get(2).get("quota_name"));
			} else if (chooses.size() == 4) {
				holder.cnm2.setVisibility(View.VISIBLE);
				holder.cnm3.setVisibility(View.VISIBLE);
				holder.cnm4.setVisibility(View.VISIBLE);
				holder.cnm1.setText(chooses.get(0).get("quota_name"));
				holder.cnm2.setText(chooses.get(1).get("quota_name"));
				holder.cnm3.setText(chooses.get(2).get("quota_name"));
				holder.cnm4.setText(chooses.get(3).get("quota_name"));
			} else if (chooses.size() == 5) {
				holder.cnm2.setVisibility(View.VISIBLE);
				holder.cnm3.setVisibility(View.VISIBLE);
				holder.cnm4.setVisibility(View.VISIBLE);
				holder.cnm5.setVisibility(View.VISIBLE);
				holder.cnm1.setText(chooses.get(0).get("quota_name"));
				holder.cnm2.setText(chooses.get(1).get("quota_name"));
				holder.cnm3.setText(chooses.get(2).get("quota_name"));
				holder.cnm4.setText(chooses.get(3).get("quota_name"));
				holder.cnm5.setText(chooses.get(4).get("quota_name"));
			} else if (chooses.size() == 6) {
				holder.cnm2.setVisibility(View.VISIBLE);
				holder.cnm3.setVisibility(View.VISIBLE);
				holder.cnm4.setVisibility(View.VISIBLE);
				holder.cnm5.setVisibility(View.VISIBLE);
				holder.cnm6.setVisibility(View.VISIBLE);
				holder.cnm1.setText(chooses.get(0).get("quota_name"));
				holder.cnm2.setText(chooses.get(1).get("quota_name"));
				holder.cnm3.setText(chooses.get(2).get("quota_name"));
				holder.cnm4.setText(chooses.get(3).get("quota_name"));
				holder.cnm5.setText(chooses.get(4).get("quota_name"));
				holder.cnm6.setText(chooses.get(5).get("quota_name"));
			} else if (chooses.size() == 7) {
				holder.cnm2.setVisibility(View.VISIBLE);
				holder.cnm3.setVisibility(View.VISIBLE);
				holder.cnm4.setVisibility(View.VISIBLE);
				holder.cnm5.setVisibility(View.VISIBLE);
				holder.cnm6.setVisibility(View.VISIBLE);
				holder.cnm7.setVisibility(View.VISIBLE);
				holder.cnm1.setText(chooses.get(0).get("quota_name"));
				holder.cnm2.setText(chooses.get(1).get("quota_name"));
				holder.cnm3.setText(chooses.get(2).get("quota_name"));
				holder.cnm4.setText(chooses.get(3).get("quota_name"));
				holder.cnm5.setText(chooses.get(4).get("quota_name"));
				holder.cnm6.setText(chooses.get(5).get("quota_name"));
				holder.cnm7.setText(chooses.get(6).get("quota_name"));
			}
		}
		// The listener is removed before the saved choice is restored. A recycled row still
		// carries the previous row's listener, and setChecked would otherwise fire it and store
		// this row's state under the other row's position.
		holder.rg_question.setOnCheckedChangeListener(null);
		// Every radios entry needs a "place" key, or equals is called on null. A value of "-1"
		// shows the row with nothing checked.
		if (radios.get(position).get("place").equals("-1")) {
			holder.rg_question.clearCheck();
		}else {
			String place = radios.get(position).get("place");
			// place "0" to "6" map to cnm1 to cnm7.
			if (place.equals("0")) {
				holder.cnm1.setChecked(true);
			}else if (place.equals("1")) {
				holder.cnm2.setChecked(true);
			}else if (place.equals("2")) {
				holder.cnm3.setChecked(true);
			}else if (place.equals("3")) {
				holder.cnm4.setChecked(true);
			}else if (place.equals("4")) {
				holder.cnm5.setChecked(true);
			}else if (place.equals("5")) {
				holder.cnm6.setChecked(true);
			}else if (place.equals("6")) {
				holder.cnm7.setChecked(true);
			}
		}
		// The listener captures this row's position, so a check is written to radios at that
		// index.
		holder.rg_question.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (group.getChildCount() > 0) {
					// A new map is built for each change, so the map already placed in radios is
					// never changed afterwards.
					map = new HashMap<String, String>();
					// choiceIndex is the index into chooses. It stays -1 when the check is cleared
					// (checkedId -1) or another button is checked, and then nothing is stored.
					int choiceIndex = -1;
					if (R.id.cnm1 == checkedId) {
						choiceIndex = 0;
					} else if (R.id.cnm2 == checkedId) {
						choiceIndex = 1;
					} else if (R.id.cnm3 == checkedId) {
						choiceIndex = 2;
					} else if (R.id.cnm4 == checkedId) {
						choiceIndex = 3;
					} else if (R.id.cnm5 == checkedId) {
						choiceIndex = 4;
					} else if (R.id.cnm6 == checkedId) {
						choiceIndex = 5;
					} else if (R.id.cnm7 == checkedId) {
						choiceIndex = 6;
					}
					if (choiceIndex >= 0) {
						map.put("id", chooses.get(choiceIndex).get(
								"quota_id"));
						map.put("place", Integer.toString(choiceIndex));
						// Replaces the row's whole entry, so a new choice overwrites the old "id"
						// and "place".
						radios.set(position, map);
						map = null;
					}
				}
			
			}
		});
		holder.btn_pic.setOnClickListener(this);

		// The row position is put on the picture view so the Callback can tell which row was
		// tapped.
		holder.btn_pic.setTag(position);
		// When StringUtils.isNull reports no path, the add_photo drawable is shown. Otherwise the
		// image is loaded from the file at that path.
		if (!StringUtils.isNull(pics.get(position))) {
			File file = new File(pics.get(position));
			Picasso.with(ctx).load(file).into(holder.btn_pic);
		}else {
			Picasso.with(ctx).load(R.drawable.add_photo).into(holder.btn_pic);
		}
		
		return convertView;
	}

	@Override
	public void onClick(View v) {
		// Hands over the live radios and pics lists rather than copies, so changes made by the
		// caller show on the next getView.
		mCallback.click(v, radios,pics);
	}

	/**
	 * Implemented by the screen hosting the list, which receives every picture tap.
	 */
	public interface Callback {
		void click(View v, List<Map<String, String>> radios,List<String> pics);
	}
}
