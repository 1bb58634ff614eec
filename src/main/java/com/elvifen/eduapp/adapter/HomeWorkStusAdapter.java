/*
 * Lists student homework records, each a map of values, in a list view. setData swaps in a new
 * list and refreshes. getView reuses row views through an ItemView holder kept in the row's tag,
 * then fills in the name, class, states, times, an optional remark, an optional attachment button
 * and the photo. The attachment button comes ready-made from the record map. Photos load through
 * one AsyncImageLoader shared by every row.
 */
package com.elvifen.eduapp.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvifen.eduapp.R;
import com.elvifen.eduapp.utils.AsyncImageLoader;
import com.elvifen.eduapp.utils.ImageUtils;
import com.elvifen.eduapp.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HomeWorkStusAdapter extends BaseAdapter {

	/**
	 * Starts empty, so getCount is 0 until setData runs. setData keeps the caller's list itself,
	 * so later changes to that list show on the next redraw.
	 */
	private List<Map<String, Object>> recordList = new ArrayList<Map<String, Object>>();

	private LayoutInflater layoutInflater;
	
	private BtnInterface btnInterface;
	
	private Context ctx;
	private AsyncImageLoader loader;
	/**
	 * The inflater and the image loader are made once here and shared by every row this adapter
	 * builds.
	 */
	public HomeWorkStusAdapter(Context context){
		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ctx = context;
		loader = new AsyncImageLoader(ctx);
	}

	@Override
	public int getCount() {
		return recordList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	/**
	 * Replaces the backing list, then notifyDataSetChanged makes the list view ask again for the
	 * count and each visible row.
	 */
	public void setData(List<Map<String, Object>> contacts){
		recordList = contacts;
		notifyDataSetChanged();

	}

	@Override
	public long getItemId(int position) {
		return 0;
	}



	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v;
		ItemView jvi;
		// A recycled row already carries its ItemView in its tag from the branch below, so the
		// findViewById lookups happen once per inflated row.
		if (convertView != null) {
			v = convertView;
			jvi = (ItemView) v.getTag();
		} else {
			v = layoutInflater.inflate(R.layout.home_work_stu_item, null);
			jvi = new ItemView();

			jvi.txtName = (TextView) v.findViewById(R.id.txt1);
			jvi.txtClass = (TextView) v.findViewById(R.id.txt2);
			jvi.txtState1= (TextView) v.findViewById(R.id.txt3);
			jvi.txtState2= (TextView) v.findViewById(R.id.txt4);
			jvi.txtTime1= (TextView) v.findViewById(R.id.txt5);
			jvi.txtTime2= (TextView) v.findViewById(R.id.txt6);
			jvi.txtTime3= (TextView) v.findViewById(R.id.txt7);
			jvi.txtRemark= (TextView) v.findViewById(R.id.txt8);
			jvi.fileBtn = (LinearLayout) v.findViewById(R.id.btn1);
			jvi.img = (ImageView) v.findViewById(R.id.photo);
			v.setTag(jvi);
		}
		// The record id goes into the name view's tag so it can be read back from the view.
		// toString makes a missing "id" throw.
		jvi.txtName.setTag(recordList.get(position).get("id").toString());

		// When userId is present, the name is shown with the id in full-width brackets: name "abc"
		// and userId 42 give "abc（ 42）".
		if(!StringUtils.isNull(recordList.get(position).get("userId"))){
			jvi.txtName.setText(recordList.get(position).get("name")+"（ "+recordList.get(position).get("userId")+"）");
		}else{
			jvi.txtName.setText(recordList.get(position).get("name").toString());
		}

		// Concatenating with "" turns a missing class into the text "null" rather than throwing.
		jvi.txtClass.setText(""+recordList.get(position).get("class"));
		// State strings are parsed as HTML, so markup inside them styles the text.
		jvi.txtState1.setText(Html.fromHtml(recordList.get(position).get("state1").toString()));
		jvi.txtState2.setText(Html.fromHtml(recordList.get(position).get("state2").toString()));
		// time1 and time3 are joined as a range in txtTime1, and time2 goes to txtTime3.
		jvi.txtTime1.setText(recordList.get(position).get("time1").toString()+" ~ "+recordList.get(position).get("time3").toString());
		jvi.txtTime3.setText(recordList.get(position).get("time2").toString());
		String remark = recordList.get(position).get("remark").toString();
		// Both branches set visibility, so a recycled row never keeps the previous record's
		// remark. GONE also frees its space.
		if(!StringUtils.isNull(remark)){
			jvi.txtRemark.setText("说明："+remark);
			jvi.txtRemark.setVisibility(View.VISIBLE);
		}else{
			jvi.txtRemark.setVisibility(View.GONE);
		}
		// A recycled row may still hold the last record's attachment button, so it is cleared
		// before this record's button goes in, leaving one per row.
		if(jvi.fileBtn.getChildCount()>0){
			jvi.fileBtn.removeAllViews();
		}
			//看是否有附件


		if("1".equals(recordList.get(position).get("flg").toString())){
			// With flg "1", the map's "file" entry must hold a Button, which is placed straight
			// into the row's container.
			jvi.fileBtn.addView((Button)recordList.get(position).get("file"));
			jvi.fileBtn.setVisibility(View.VISIBLE);
		}else{
			jvi.fileBtn.setVisibility(View.GONE);
		}
		//把头像也显示出来
		ImageUtils.setImageUrl(jvi.img,recordList.get(position).get("photo").toString(),loader,0);

		return v;
	}

	public void setBtnInterface(BtnInterface btnInterface){
		this.btnInterface = btnInterface;
	}
	/**
	 * Callback taking a file name, registered through setBtnInterface.
	 */
	public interface BtnInterface {
		public void down(String fname);
	}
	/**
	 * Holds the row's child views so they are looked up only once per inflated row.
	 */
	class ItemView {
		public TextView txtName;
		public TextView txtRemark;
		public TextView txtClass;
		public TextView txtState1;
		public TextView txtState2;
		public TextView txtTime1;
		public TextView txtTime2;
		public TextView txtTime3;
		public ImageView img;
		public LinearLayout fileBtn;
	}

}
