/*
 * Shows repair requests in a list, where each row is a Hashtable. getView builds HTML strings from
 * the Hashtable fields and renders them with Html.fromHtml. The title line holds the title, the
 * request time and a status. The description line holds the applicant, the repairer and the phone
 * number. Row views are cached in a ListViewItem kept in the row's tag.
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
import com.elvifen.eduapp.utils.DateUtils;
import com.elvifen.eduapp.utils.StringUtils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class ZongwubxAdapter extends BaseAdapter{
	
	private LayoutInflater mLayoutInflater;
	private List bxlist = new ArrayList();
	private Context mContext;
	
	public ZongwubxAdapter(Context context) {	
		
		mContext = context;
		mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setDatas(List news) {
		this.bxlist = news;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return bxlist.size();
	}
	
	@Override
	public Object getItem(int i) {
		return null;
	}
	
	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewgroup) {
		ListViewItem viewItem = null;
		if (view != null) {
			viewItem = (ListViewItem) view.getTag();
		} else {
			view = mLayoutInflater.inflate(R.layout.zongwubx_item, null);
			viewItem = new ListViewItem();		
			viewItem.newsTitleTv = (TextView) view.findViewById(R.id.news_title_tv);	
			viewItem.newsDescTv = (TextView) view.findViewById(R.id.news_desc_tv);
			viewItem.newsGwidTv = (TextView) view.findViewById(R.id.gwid);
			view.setTag(viewItem);
		}
		
		// toString is called directly on the values for apply_repaire_id, apply_repaire_time,
		// apply_repaire_title, repaire_user_name, apply_repaire_user and tel, so each of these
		// keys must be present.
		Hashtable n = (Hashtable)bxlist.get(i);
		viewItem.newsGwidTv.setText(n.get("apply_repaire_id").toString());
		String strms = StringUtils.formatString(n.get("reply_status"));
		// An empty status adds nothing to the title. Codes 1 to 4 map to fixed labels, and any
		// other non-empty code shows the pending label in red. For example, "2" becomes the
		// outsourced label in blue.
		if(!"".equals(strms)) {
			if ("1".equals(strms)) {
				strms = "处理完毕";
			} else if ("2".equals(strms)) {
				strms = "<font color='blue'>" + "已委外处理" + "</font>";
			} else if ("3".equals(strms)) {
				strms = "<font color='red'>" + "不能处理" + "</font>";
			} else if ("4".equals(strms)) {
				strms = "<font color='blue'>" + "正在处理中" + "</font>";
			} else {
				strms = "<font color='red'>" + "待处理" + "</font>";
			}
		}
		String bxtime = StringUtils.formatString(n.get("apply_repaire_time").toString());
		if (!"".equals(bxtime)) {
			// &nbsp; entities are used because Html.fromHtml collapses ordinary repeated spaces.
			bxtime = DateUtils.getMDHM(bxtime) + "&nbsp;&nbsp;&nbsp;&nbsp;";
		}
		// For a title "Lamp", the result is the title, four spaces, the formatted time with four
		// spaces when a time exists, and then the status markup.
		strms = n.get("apply_repaire_title").toString()+ "&nbsp;&nbsp;&nbsp;&nbsp;" + bxtime + strms;
		viewItem.newsTitleTv.setText(Html.fromHtml(strms));
		String wxr = n.get("repaire_user_name").toString();
		// The repairer label is added only when a name exists; otherwise the empty value still
		// sits between the spacers.
		if (!StringUtils.isNull(wxr)) {
			wxr = "维修人:" + wxr;
		}
		String bxr = n.get("apply_repaire_user").toString()+ "&nbsp;&nbsp;&nbsp;&nbsp;" + wxr + "&nbsp;&nbsp;&nbsp;&nbsp;电话:" + n.get("tel").toString() ;
		viewItem.newsDescTv.setText(Html.fromHtml(bxr));
		return view;	
	}
	

	
public static class ListViewItem {
		
		public TextView newsTitleTv;
		
		public TextView newsDescTv;
		
		public TextView newsGwidTv;

	}

}
