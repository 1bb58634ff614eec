/*
 * Lists scoring items from string maps, with each row holding one required item and an optional
 * second item that appears only when item_name1 is present. setDatas replaces the list along with
 * scoreMode. When scoreMode is "0", rows show points earned. Any other mode shows points deducted,
 * worked out as full_score minus score. When a score is missing, mode "0" shows the full score and
 * other modes show an empty deduction label. Remarks fill the reason lines.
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
import com.elvifen.eduapp.utils.StringUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ClassManagementAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mLayoutInflater;

	private List<Map<String, String>> news = new ArrayList<Map<String, String>>();
	/**
	 * Read by getView for every row, so setDatas supplies it together with the data.
	 */
	String scoreMode;

	public ClassManagementAdapter(Context context) {
		mContext = context;
		mLayoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * The caller's list is kept as the backing list, not copied, and the views redraw right away.
	 */
	public void setDatas(List<Map<String, String>> news, String scoreMode) {
		this.news = news;
		this.scoreMode = scoreMode;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return news.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListViewItem listViewItem;
		View view = null;
		if (convertView != null) {
			view = convertView;
			listViewItem = (ListViewItem) view.getTag();
		} else {
			view = mLayoutInflater.inflate(R.layout.classmanagement_item, null);
			listViewItem = new ListViewItem();
			listViewItem.tv_title1 = (TextView) view
					.findViewById(R.id.tv_title1);
			listViewItem.ll_2 = (LinearLayout) view.findViewById(R.id.ll_2);
			listViewItem.tv_title2 = (TextView) view
					.findViewById(R.id.tv_title2);
			listViewItem.tv_con1 = (TextView) view.findViewById(R.id.tv_con1);
			listViewItem.tv_con2 = (TextView) view.findViewById(R.id.tv_con2);
			listViewItem.tv_because1 = (TextView) view
					.findViewById(R.id.tv_because1);
			listViewItem.tv_because2 = (TextView) view
					.findViewById(R.id.tv_because2);
			view.setTag(listViewItem);
		}

		Map<String, String> n = news.get(position);
		// The item name is followed by its full score in parentheses, for example "X(10)".
		listViewItem.tv_title1.setText(n.get("item_name")+"("+n.get("full_score")+")");
		String title2 = n.get("item_name1");
		// Without a second item name, the second block is hidden. Its score and reason fields are
		// then written only if score1 or remark1 has a value.
		if (!StringUtils.isNull(title2)) {
			listViewItem.ll_2.setVisibility(View.VISIBLE);
			listViewItem.tv_title2.setText(title2+"("+n.get("full_score1")+")");
		} else {
			listViewItem.ll_2.setVisibility(View.GONE);
		}
		// 得分、扣分
		if (StringUtils.isNull(n.get("score"))) {
			if (scoreMode.equals("0")) {
				listViewItem.tv_con1.setText("得分:    " + n.get("full_score"));
			} else {
				listViewItem.tv_con1.setText("扣分:");
			}
		} else {
			String score = "<font color='red'>" + n.get("score") + "</font>";
			if (scoreMode.equals("0")) {
				listViewItem.tv_con1.setText(Html.fromHtml("得分:    " + score));
			} else {
				// BigDecimal keeps the subtraction to the written decimals. For example, full
				// score 10 and score 8.7 give 1.3, where plain double subtraction gives
				// 1.3000000000000007. A whole result prints as, for example, "2.0".
				double koufen = BigDecimal.valueOf(Double.parseDouble(n.get("full_score")))
						.subtract(BigDecimal.valueOf(Double.parseDouble(n.get("score")))).doubleValue();
				listViewItem.tv_con1.setText(Html.fromHtml("扣分:    " + "<font color='red'>" + String.valueOf(koufen) + "</font>"));
			}
		}

		// The second item follows the same rules as the first, using full_score1 and score1.
		if (StringUtils.isNull(n.get("score1"))) {
			if (!StringUtils.isNull(title2)) {
				if (scoreMode.equals("0")) {
					listViewItem.tv_con2.setText("得分:" + n.get("full_score1"));
				} else {
					listViewItem.tv_con2.setText("扣分:");
				}
			}
		} else {
			String score = "<font color='red'>" + n.get("score1") + "</font>";
			if (scoreMode.equals("0")) {
				listViewItem.tv_con2.setText(Html.fromHtml("得分:    " + score));
			} else {
				double koufen = BigDecimal.valueOf(Double.parseDouble(n.get("full_score1")))
						.subtract(BigDecimal.valueOf(Double.parseDouble(n.get("score1")))).doubleValue();
				listViewItem.tv_con2
						.setText(Html.fromHtml("扣分:    " + "<font color='red'>"
								+ String.valueOf(koufen) + "</font>"));

			}
		}

		// An empty remark still prints the reason label, so the line never holds text left over
		// from a recycled row.
		if (StringUtils.isNull(n.get("remark"))) {
			listViewItem.tv_because1.setText("原因:");
		} else {
			listViewItem.tv_because1.setText("原因:    " + n.get("remark"));
		}
		if (StringUtils.isNull(n.get("remark1"))) {
			if (!StringUtils.isNull(title2)) {
				listViewItem.tv_because2.setText("原因:");
			}
		} else {
			listViewItem.tv_because2.setText("原因:    " + n.get("remark1"));
		}

		return view;
	}

	/**
	 * Row view holder stored in each row's tag.
	 */
	public static class ListViewItem {
		public TextView tv_title1;
		public LinearLayout ll_2;
		public TextView tv_title2;
		public TextView tv_con1;
		public TextView tv_con2;
		public TextView tv_because1;
		public TextView tv_because2;

	}
}
