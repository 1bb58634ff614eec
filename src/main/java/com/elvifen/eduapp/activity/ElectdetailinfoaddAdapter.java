/*
 * Builds the rows of the evaluation edit screen and keeps two lists parallel to the data list.
 * choose_s holds each row's study value, "2" or "1", and choose_t holds each row's comment,
 * starting as "-1" until the user edits it. Radio clicks and text changes write into these lists
 * by row position. ElectDetailInfoAddActivity reads them through select_s and select_t when
 * submitting.
 */
package com.elvifen.eduapp.activity;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.elvifen.eduapp.R;
import com.elvifen.eduapp.adapter.LayoutBaseAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ElectdetailinfoaddAdapter extends LayoutBaseAdapter {
	List<String> choose_s;
	List<String> choose_t;
	Map<String, String> map = null;
	private List<Map<String, String>> list;
	private LayoutInflater inflater;
	private Context context;

	public ElectdetailinfoaddAdapter(Context context,
			List<Map<String, String>> list) {
		super(context, list);
		this.list = list;
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		choose_s = new ArrayList<String>();
		choose_t = new ArrayList<String>();
		for (int i = 0; i < list.size(); i++) {
			// Any study value other than "2" is stored as "1", so it is sent as "1" unless the
			// user changes it; a null study throws NullPointerException.
			if (list.get(i).get("study").equals("2")) {
				choose_s.add("2");
			} else {
				choose_s.add("1");
			}
			// "-1" marks a comment the user has not edited
			choose_t.add("-1");
		}

	}

	/**
	 * Returns the live list, so edits made after this call are still seen by the caller.
	 */
	public List<String> select_s() {
		return choose_s;
	}

	public List<String> select_t() {
		return choose_t;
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
	public View getView(int position) {
		// Every call inflates a new row and attaches fresh listeners; no view is reused.
		View view = inflater.inflate(R.layout.elect_detail_info_add_item, null);
		EditText et_py = (EditText) view.findViewById(R.id.et_py);
		TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
		RadioButton rb_2 = (RadioButton) view.findViewById(R.id.rb_2);
		RadioButton rb_1 = (RadioButton) view.findViewById(R.id.rb_1);
		Map<String, String> map = list.get(position);
		tv_name.setText(map.get("name") + "(" + map.get("class_name") + ")");
		// The radio button starts from the loaded study value, matching how choose_s was filled in
		// the constructor.
		if (map.get("study").equals("2")) {
			rb_2.setChecked(true);
		} else {
			rb_1.setChecked(true);
		}
		// The saved comment is set before the watcher is attached, so loading it leaves the "-1"
		// marker in place; only user typing replaces it.
		et_py.setText(map.get("comment"));

		rb_1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				choose_s.set(position, "1");
			}
		});
		rb_2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				choose_s.set(position, "2");
			}
		});

		et_py.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Any edit, even deleting all the text, replaces the "-1" marker with the current
				// text.
				choose_t.set(position, s.toString());
			}
		});

		return view;
	}

}
