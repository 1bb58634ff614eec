/*
 * Draws a repair-record list with the zongwubx_item layout: the record id, a title line carrying
 * the time and an HTML-coloured status, and a line with the applicant, the repairer and the phone.
 * Rows come from the constructor or setData and are cast to Hashtable, so entries must be
 * Hashtable instances holding every key read in getView, even though the list is typed as Map.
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

import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class BxListAdapter extends BaseAdapter {

    private LayoutInflater mLayoutInflater;
    /**
     * Null until set, so the constructor or setData must supply a list before the adapter is
     * attached, since getCount reads its size.
     */
    private List<Map<String, String>> list = null;
    public void setData(List<Map<String, String>> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public BxListAdapter(Context mContext, List<Map<String, String>> list) {
        this.mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.list = list;
    }

    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int pos) {
        return list.get(pos);
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ListViewItem listViewItem;
        if (convertView != null) {
            listViewItem = (ListViewItem) convertView.getTag();
        } else {
            convertView = mLayoutInflater.inflate(R.layout.zongwubx_item, null);
            listViewItem = new ListViewItem();
            listViewItem.newsTitleTv = (TextView) convertView.findViewById(R.id.news_title_tv);
            listViewItem.newsDescTv = (TextView) convertView.findViewById(R.id.news_desc_tv);
            listViewItem.newsGwidTv =(TextView) convertView.findViewById(R.id.gwid);
            convertView.setTag(listViewItem);
        }
        Hashtable article = (Hashtable) list.get(position);
        listViewItem.newsGwidTv.setText(article.get("apply_repaire_id").toString());
        // Codes map to coloured labels: 1 finished, 2 outsourced, 3 cannot be handled, 4 in
        // progress. Any other non-empty code, 0 included, shows as pending, and an empty code adds
        // no label.
        String strms = StringUtils.formatString(article.get("reply_status"));
        if (!"".equals(strms)){
            if ("1".equals(strms)){
                strms="<font color='#009600'>处理完毕</font>";
            }else if ("2".equals(strms)){
                strms="<font color='blue'>已委外处理</font>";
            }else if ("3".equals(strms)){
                strms="<font color='#FFA500'>不能处理</font>";
            }else if ("4".equals(strms)){
                strms="<font color='blue'>正在处理中</font>";
            }else{
                strms="<font color='red'>待处理</font>";
            }
        }

        // An empty time adds nothing; otherwise the reformatted time is followed by spacing before
        // the status label.
        String strmsn = StringUtils.formatString(article.get("apply_repaire_time").toString());
        if (!"".equals(strmsn)){
            strmsn = DateUtils.getMDHM(strmsn)+ "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
        }
        // Title, time and status are joined into one HTML string, so markup inside the title is
        // parsed too.
        listViewItem.newsTitleTv.setText(Html.fromHtml(article.get("apply_repaire_title").toString()+"&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;"+strmsn+strms));
        String repairUser = article.get("repaire_user_name").toString();
        // A name that StringUtils.isNull accepts becomes 维修人: plus the name; otherwise the
        // placeholder 待定 is shown.
        if (!StringUtils.isNull(repairUser)){
            repairUser = "维修人:"+repairUser;
        }else{
            repairUser = "维修人:待定";
        }
        // Names and phone number are put into the HTML as they are and parsed together with the
        // &nbsp; spacing.
        String applyUser = "报修人:"+article.get("apply_repaire_user").toString()+"&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;"+repairUser+"&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;电话:"+article.get("tel").toString();

        listViewItem.newsDescTv.setText(Html.fromHtml(applyUser));
        return convertView;
    }

    /**
     * Only three of the layout's views are used here; the status goes into the title text rather
     * than a separate view.
     */
    public static class ListViewItem {
        public TextView newsTitleTv;
        public TextView newsDescTv;
        public TextView newsGwidTv;
    }

}
