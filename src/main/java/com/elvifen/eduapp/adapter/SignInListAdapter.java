/*
 * Lists sign-in records, one row per JSONObject, each row a date header plus a stack of sub-rows
 * built by setValue. The constructor flags decide which sub-rows appear: the morning sign-in
 * always, a quit sub-row when needQuit, and with apmFlg an afternoon sign-in (when pmSignIn) and
 * an afternoon quit (when needQuit). setValue turns a record's time, status code and reason into
 * colored HTML, using StrToInt and getDate to parse them. setData swaps in a whole new list and
 * refreshes the view.
 */
package com.elvifen.eduapp.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvifen.eduapp.R;
import com.elvifen.eduapp.utils.DateUtils;
import com.elvifen.eduapp.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 签到详情
 */
public class SignInListAdapter  extends BaseAdapter {

	private LayoutInflater layoutInflater;
	private List<JSONObject> recordList = new ArrayList<JSONObject>();
	private boolean apmFlg;
	private boolean needQuit;
	private boolean pmSignIn;
	private Context ctx;
	/**
	 * Sign-in status text, indexed by status code plus one; index 0 is empty for a missing or
	 * unparseable code, so code "0" shows 正常, "1" 迟到 and "2" 缺勤.
	 */
	private String[] status = {"","<font color='#009600'>正常</font>","<font color='red'>迟到</font>","<font color='red'>缺勤</font>"};
	/**
	 * Sign-out status text with the same code-plus-one indexing: code "0" shows 正常 and "1" shows
	 * 早退.
	 */
	private String[] status1 = {"","<font color='#009600'>正常</font>","<font color='red'>早退</font>"};
	private SimpleDateFormat sdfhm = new SimpleDateFormat("HH:mm:ss");

	public SignInListAdapter(Context contexts, boolean apmFlg, boolean needQuit, boolean pmSignIn){
        this.ctx = contexts;
		this.apmFlg = apmFlg;
		this.needQuit = needQuit;
		this.pmSignIn = pmSignIn;
		layoutInflater = (LayoutInflater) contexts.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	public int getCount() {
		return recordList.size();
	}
	/**
	 * Returns the raw record; getItem gives null, so callers read rows through this method.
	 */
	public JSONObject getMap(int pos) {
		return recordList.get(pos);
	}
	public Object getItem(int position) {
		return null;
	}

	/**
	 * 准备数据
	 *
	 * @param records
	 *            List<JSONObject>
	 */
	public void setData(List<JSONObject> records) {
		// Keeps the caller's list itself, not a copy, so later changes to it show on the next
		// refresh.
		recordList = records;
		notifyDataSetChanged();
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		View view = null;
		ItemView itemView = null;
		if (convertView != null) {
			view = convertView;
			itemView = (ItemView) view.getTag();
		}else {
			view = layoutInflater.inflate(R.layout.signin_list_item, null);
			itemView = new ItemView();
			itemView.time = (TextView) view.findViewById(R.id.txt1);
			itemView.layoutItem = (LinearLayout) view.findViewById(R.id.layout);
			view.setTag(itemView);
		}
		JSONObject jsonObject = recordList.get(position);

		// The header date comes from the first non-empty of the four time keys, so a record with
		// only an afternoon entry still gets a date.
		String time = StringUtils.getString(jsonObject, "sign_in_time");
		if(StringUtils.isNull(time)){
			time = StringUtils.getString(jsonObject, "quit_time");
		}
		if(StringUtils.isNull(time)){
			time = StringUtils.getString(jsonObject, "pm_sign_in_time");
		}
		if(StringUtils.isNull(time)){
			time = StringUtils.getString(jsonObject, "pm_quit_time");
		}
		itemView.time.setText(DateUtils.getDate(time,"yyyy-MM-dd")+"   "+DateUtils.getWeek(time));

		View parent1 = layoutInflater.inflate(R.layout.signin_list_item_item, null);

		TextView txt = (TextView) parent1.findViewById(R.id.txt1);
		txt.setText(StringUtils.getString(jsonObject, "name"));

		// A recycled row still holds the sub-rows from its last position, so they are cleared
		// before new ones are added; without this, scrolling would stack sub-rows.
		if(itemView.layoutItem.getChildCount()>0)itemView.layoutItem.removeAllViews();


		itemView.layoutItem.addView(setValue(jsonObject,"上午","签到：","sign_in_time","status",true,"reason"));


		if(needQuit){

			// With apmFlg this quit is the morning one and gets no period label; otherwise it is
			// the day's only quit and is labeled afternoon.
			if(apmFlg){
				itemView.layoutItem.addView(setValue(jsonObject,"","签退：","quit_time","quit_status",false,"quit_reason"));
			}else{
				itemView.layoutItem.addView(setValue(jsonObject,"下午","签退：","quit_time","quit_status",false,"quit_reason"));
			}

		}

		if(apmFlg){
			if(pmSignIn)
				itemView.layoutItem.addView(setValue(jsonObject,"下午","签到：","pm_sign_in_time","pm_status",true,"pm_reason"));
			// The afternoon label goes on the first afternoon sub-row, so the quit carries it only
			// when no afternoon sign-in row comes before it.
			if(needQuit)
				itemView.layoutItem.addView(setValue(jsonObject,pmSignIn ? "" : "下午","签退：","pm_quit_time","pm_quit_status",false,"pm_quit_reason"));
		}

		return view;
	}
	/**
	 * Builds one sub-row. periodLabel and actionLabel are shown; timeKey, statusKey and reasonKey
	 * are the JSON keys for time, status and reason. inOutFlg picks the sign-in or sign-out status
	 * table. Exceptions are swallowed, so a partly filled row may be returned.
	 */
	private View setValue(JSONObject jsonObject,String periodLabel,String actionLabel,String timeKey,String statusKey,boolean inOutFlg,String reasonKey){
		View viewItem = null;
		try {
			viewItem = layoutInflater.inflate(R.layout.signin_list_item_item, null);
			((TextView) viewItem.findViewById(R.id.txt1)).setText(periodLabel);
			if(StringUtils.isNull(actionLabel)){
				((TextView) viewItem.findViewById(R.id.txt2)).setVisibility(View.INVISIBLE);
			}else{
				((TextView) viewItem.findViewById(R.id.txt2)).setVisibility(View.VISIBLE);
				((TextView) viewItem.findViewById(R.id.txt2)).setText(actionLabel);
			}
			String time = getDate(StringUtils.getString(jsonObject, timeKey));
			((TextView) viewItem.findViewById(R.id.txt3)).setText(time);

			// Status is filled only when a time is present; otherwise txt4 keeps the layout's own
			// text.
			if(!StringUtils.isNull(time)){
				// Maps the code to a table index: a missing or bad code gives -1 and becomes 0
				// (empty text); "0" becomes 1, "1" becomes 2 and "2" becomes 3.
				int state = StrToInt(StringUtils.getString(jsonObject, statusKey));
				if(state==-1){
					state = 0;
				}else state++;
				// Index 3 (absent) blanks the time and action text, so only the status remains.
				if(state==3){
					((TextView) viewItem.findViewById(R.id.txt3)).setText("");
					((TextView) viewItem.findViewById(R.id.txt2)).setText("");
				}

				String statu = inOutFlg?status[state]:status1[state];
				String reason = StringUtils.getString(jsonObject, reasonKey);
				// A reason is appended in brackets; for example, sign-in code "1" with reason R
				// shows 迟到(R).
				if(!StringUtils.isNull(reason)){
					statu = statu+"("+reason+")";
				}
				((TextView) viewItem.findViewById(R.id.txt4)).setText(Html.fromHtml(statu));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return viewItem;
	}

	public int StrToInt(String StrValue) {
		// -1 marks empty or non-numeric input, which setValue treats as no status.
		int i = -1;
		try {
			if (!StringUtils.isNull(StrValue)) {
				i = Integer.parseInt(StrValue);
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return i;
	}
	private String getDate(String data){
		String rs = data;
		try {
			// Normalizes the value to "yyyy-MM-dd HH:mm:ss" and keeps the part after the space,
			// HH:mm:ss. On failure the last value of rs is returned: the raw input if formatting
			// threw, or the formatted text if it had no space.
			rs = DateUtils.getDate(data, "yyyy-MM-dd HH:mm:ss");
			rs = rs.split(" ")[1];
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rs;
	}

	/**
	 * view优化
	 */
   class ItemView {
		/**
		 * Cached through the row tag so a recycled row skips findViewById; layoutItem is refilled
		 * on every bind.
		 */
		public TextView time;
		public LinearLayout layoutItem;
	}
   
}
