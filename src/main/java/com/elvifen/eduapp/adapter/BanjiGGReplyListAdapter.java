/*
 * Shows a list of replies, each a map whose replyname, reply_time and reply_context values fill
 * the title, time and description views of news_pl_item. setData swaps in the caller's list and
 * redraws, and getMap hands callers the entry at a position.
 */
package com.elvifen.eduapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elvifen.eduapp.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BanjiGGReplyListAdapter extends BaseAdapter {
    private LayoutInflater layoutInflater;
    /**
     * Starts empty, so getCount is 0 before setData. setData keeps the caller's list object
     * itself, so later changes to that list appear after the next notifyDataSetChanged.
     */
    private List<Map<String, String>> replyList = new ArrayList<Map<String, String>>();

    public BanjiGGReplyListAdapter(Context context) {
        layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return replyList.size();
    }

    /**
     * Callers read entries through this method, since getItem does not return them.
     */
    public Map<String, String> getMap(int position) {
        return replyList.get(position);
    }

    public Object getItem(int position) {
        return null;
    }

    public void setData(List<Map<String, String>> contacts) {
        this.replyList = contacts;
        notifyDataSetChanged();
    }

    public long getItemId(int position) {
        return 0;
    }

    /**
     * Recycled rows reuse the ItemView held in their tag. A key missing from an entry gives null,
     * which TextView.setText shows as empty text.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemView itemView;
        if (convertView != null) {
            itemView = (ItemView) convertView.getTag();
        } else {
            // 获得ItemView的界面
            convertView = layoutInflater.inflate(R.layout.news_pl_item, null);
            // 构建ItemView对象，用于存放各个控件的引用
            itemView = new ItemView();
            itemView.showNameTV = (TextView) convertView.findViewById(R.id.news_title_tv);
            itemView.replyTimeTV = (TextView) convertView.findViewById(R.id.news_time_tv);
            itemView.replyTextTV = (TextView) convertView.findViewById(R.id.news_desc_tv);
            convertView.setTag(itemView);
        }
        // 设置数据
        itemView.showNameTV.setText(replyList.get(position).get("replyname"));
        itemView.replyTimeTV.setText(replyList.get(position).get("reply_time"));
        itemView.replyTextTV.setText(replyList.get(position).get("reply_context"));

        return convertView;
    }

    class ItemView { // 自定义控件集合
        public TextView showNameTV;
        public TextView replyTimeTV;
        public TextView replyTextTV;
    }
}
