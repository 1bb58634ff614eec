/*
 * Binds a list of Hashtable records to list rows, each showing a record id, an HTML title that
 * joins the name, quantity and audit status, and an apply date. setDatas swaps in the backing list
 * and triggers a redraw. getView then inflates a row or reuses one, reaching its text views
 * through a ListViewItem stored as the row's tag.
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
import com.elvifen.eduapp.utils.StringUtils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * 列表适配器
 */
public class DianjiaoAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mLayoutInflater;
	/**
	 * Raw list of Hashtable records; setDatas replaces the reference rather than copying it, so
	 * later changes to the caller's list show up on the next redraw.
	 */
	private List djlist = new ArrayList();

    /**
     * 构造函数
     */
    public DianjiaoAdapter(Context context)
    {
        mContext = context;
        mLayoutInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Stores the given list as the backing data and asks attached views to rebind.
     */
    public void setDatas(List news)
    {
        djlist = news;
        notifyDataSetChanged();
    }
	@Override
	public int getCount() {

		return djlist.size();
	}

	@Override
	public Object getItem(int pos) {

		// Rows are not exposed through getItem; getView reads djlist directly by position.
		return null;
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        ListViewItem listViewItem = null;
        // A recycled row already carries its ListViewItem as a tag, so the findViewById lookups
        // run only once per inflated row.
        if (convertView != null)
        {
            listViewItem = (ListViewItem) convertView.getTag();
        }
        else
        {
            convertView = mLayoutInflater.inflate(R.layout.zongwubx_item, null);
            listViewItem = new ListViewItem();
            listViewItem.newsTitleTv = (TextView) convertView.findViewById(R.id.news_title_tv);
            listViewItem.newsDescTv = (TextView) convertView.findViewById(R.id.news_desc_tv);
            listViewItem.newsGwidTv = (TextView) convertView.findViewById(R.id.gwid);

            convertView.setTag(listViewItem);
        }
        // Each record must hold oea_id, sqsj, djmc and borrow_num, because toString is called on
        // them directly.
        Hashtable article = (Hashtable) djlist.get(position);
        // 设置数据
        listViewItem.newsGwidTv.setText(article.get("oea_id").toString());

		String strms = StringUtils.formatString(article.get("auditing_status"));
		// An empty status leaves strms empty, so the title ends in "()".
		if(!"".equals(strms)) {
			// Status "1" means approved, with give_back "0" adding a blue not-returned mark and
			// any other value a returned mark. "2" means rejected in red, and any other non-empty
			// value shows pending in blue.
			if("1".equals(strms)) {
				strms = "审核通过";
				if("0".equals(StringUtils.formatString(article.get("give_back")))) {
					strms = strms+"&nbsp;&nbsp;<font color='blue'>未归还</font>";
				} else {
					strms = strms+"&nbsp;&nbsp;已归还";
				}
			} else if("2".equals(strms)) {
				strms = "<font color='red'>驳回</font>";
			} else {
				strms = "<font color='blue'>待审核</font>";
			}
		}
		String apply_repaire_time = StringUtils.formatString(article.get("sqsj").toString());
		if(!"".equals(apply_repaire_time)) {
			// Keeps only the first 16 characters, so a non-empty sqsj must be at least that long
			// or substring throws.
			apply_repaire_time = "申请日期:"+apply_repaire_time.substring(0,16);
		}
		// For example, djmc "A", borrow_num "2" and status "2" give "A&nbsp;&nbsp;数量:2(<font
		// color='red'>驳回</font>)", which Html.fromHtml renders.
		strms = article.get("djmc").toString()+"&nbsp;&nbsp;数量:"+article.get("borrow_num").toString()+"("+strms+")";
        // 设置标题
        listViewItem.newsTitleTv.setText(Html.fromHtml(strms));
        // 设置申请日期
        String reporterText =  "报修人:" +article.get("borrow_num").toString();
        // The date line also goes through Html.fromHtml, so the row's two text views are rendered
        // the same way.
        listViewItem.newsDescTv.setText(Html.fromHtml(apply_repaire_time));
        return convertView;
    }

    /**
     * Row view holder, kept as the row's tag so a recycled row can be rebound without lookups.
     */
    static public class ListViewItem
    {
        /** 标题控件 */
        public TextView newsTitleTv;

        /** 描述控件 */
        public TextView newsDescTv;


        /** 编号控件 */
        public TextView newsGwidTv;


    }
}
