/*
 * Shows one row per map in the given list: the student's name with the class in brackets, a
 * coloured attendance status taken from the "study" value, and the "comment" text. Rows are
 * recycled through a ViewHolder kept as the view's tag, and the extra tv1 view appears only under
 * the last row.
 */
package com.elvifen.eduapp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elvifen.eduapp.R;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;
import java.util.Map;

/**
 * 选课详情项目的适配器
 */
public class Elect_Detail_infoAdapter extends BaseAdapter {
    ViewHolder holder;
    private LayoutInflater inflater;
    /**
     * The list is held by reference. Each entry needs name, class_name, study and comment keys,
     * and study must be non-null because it is compared with equals.
     */
    private List<Map<String, String>> list;
    public boolean myscroll = false;
    private Context parentContext;
    private ListView pyList;
    private BitmapUtils bitmapUtils;

    public Elect_Detail_infoAdapter(Context context,
                                    List<Map<String, String>> list) {
        this.inflater = LayoutInflater.from(context);
        this.list = list;
        this.parentContext = context;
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
    public long getItemId(int position) {
        return position;
    }


    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A row is inflated only when no recycled view is passed in. The holder then caches
            // the four TextViews so later binds skip findViewById.
            convertView = inflater.inflate(R.layout.elect_detail_info_item,
                            null);
            holder = new ViewHolder();
            holder.nametv = (TextView) convertView.findViewById(R.id.name_tv);
            holder.placetv = (TextView) convertView.findViewById(R.id.place_tv);
            holder.tv1 = (TextView) convertView.findViewById(R.id.tv1);
            holder.versiontv = (TextView) convertView
                    .findViewById(R.id.version_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Map<String, String> map = list.get(position);
        String name = map.get("name");
        String class_name = map.get("class_name");
        holder.nametv.setText(name + "(" + class_name + ")");
        // 考勤状态

        String p = map.get("study");
        // Status codes work as follows: "0" shows not yet checked in blue, "2" shows absent in
        // red, and any other value, such as "1", shows present in green.
        if (p.equals("0")) {
            p = "未考勤";
            holder.placetv.setTextColor(Color.BLUE);
        } else if (p.equals("2")) {
            p = "缺勤";
            holder.placetv.setTextColor(Color.RED);
        } else {
            p = "出勤";
            holder.placetv.setTextColor(Color.GREEN);
        }
        holder.placetv.setText(p);

        holder.versiontv.setText(map.get("comment"));

        // With 5 rows, only position 4 shows tv1. Every other row sets GONE explicitly because a
        // recycled view may still be VISIBLE from an earlier last row.
        if (position == list.size() - 1) {
            holder.tv1.setVisibility(View.VISIBLE);
        } else {
            holder.tv1.setVisibility(View.GONE);
        }
        return convertView;

    }

    private class ViewHolder {
        TextView nametv, versiontv, placetv, tv1;
    }

}
