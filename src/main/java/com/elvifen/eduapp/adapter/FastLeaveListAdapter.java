/*
 * Shows a list of leave requests, one row per map. Each row has a title line with the requester's
 * name, end time and leave length, then a status badge and a reason line. Data arrives through
 * setData, which swaps the whole list and redraws. Rows are read back with getMap because getItem
 * returns null.
 */
package com.elvifen.eduapp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elvifen.eduapp.R;
import com.elvifen.eduapp.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FastLeaveListAdapter extends BaseAdapter {

    private Context ctx;
    private String fonte = "</font>";
    private String fonts = "<font color='black'>";
    private LayoutInflater layoutInflater;
    /**
     * setData replaces this by storing the caller's list itself. The empty default makes getCount
     * return 0 before any data arrives.
     */
    private List<Map<String, String>> recordList = new ArrayList<Map<String, String>>();
    private String[] status = {"待审核", "批准", "驳回", "", "", "", ""};

    public FastLeaveListAdapter(Context context) {
        this.ctx = context;
        this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return this.recordList.size();
    }

    public Map<String, String> getMap(int pos) {
        return this.recordList.get(pos);
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    /**
     * Accepts a raw List. Each element must be a Map<String, String>, or the reads in getView fail
     * with a cast error.
     */
    public void setData(List contacts) {
        this.recordList = contacts;
        notifyDataSetChanged();
    }


    @Override
    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView,
                        ViewGroup parent) {
        FastLeaveListAdapter.ItemView itemView;
        if (convertView != null) {
            itemView = (FastLeaveListAdapter.ItemView) convertView.getTag();
        } else {
            convertView = layoutInflater.inflate(R.layout.fast_leave_list_item, null);
            itemView = new FastLeaveListAdapter.ItemView();
            itemView.title1 = ((TextView) convertView.findViewById(R.id.title));
            itemView.state = ((TextView) convertView.findViewById(R.id.state));
            itemView.title2 = ((TextView) convertView.findViewById(R.id.name));
            convertView.setTag(itemView);
        }
        String type = recordList.get(position).get("type");
        // end_time must be at least 16 characters because substring(0, 16) throws otherwise, and a
        // longer value keeps only its first 16. The result goes through Html.fromHtml, so any
        // markup in the values is rendered.
        String title1 = StringUtils.deleteNull(recordList.get(position)
                .get("qjname"))
                + "  于"
                + recordList.get(position).get("end_time").substring(0,
                16)
                + "请假"
                + recordList.get(position).get("leave_hour") + "           ";
        String state = recordList.get(position).get("result_type");
        itemView.title1.setText(Html.fromHtml(title1));
        // "0" shows pending in red and "1" shows approved. Any other value, including a missing
        // one, shows as rejected. Each branch sets both the colour and the background, so a
        // recycled row drops the previous state's look.
        if ("0".equals(state)) {
            itemView.state.setText("待审核");
            itemView.state.setTextColor(Color.RED);
            itemView.state.setBackgroundResource(R.drawable.tkbh);
        } else if ("1".equals(state)) {
            itemView.state.setText("已批准");
            itemView.state.setTextColor(ctx.getResources().getColor(
                    R.color.gongwenok));
            itemView.state.setBackgroundResource(R.drawable.gongwenstate1);
        } else {
            itemView.state.setText("已驳回");
            itemView.state.setTextColor(ctx.getResources().getColor(
                    R.color.gongwenbreak));
            itemView.state.setBackgroundResource(R.drawable.gongwenstate);
        }
        // The reason and the type are joined into one line, which is also parsed as HTML.
        itemView.title2.setText(Html.fromHtml("请假原因："
                + recordList.get(position).get("why") + "    " + type));

        return convertView;
    }

    class ItemView {
        public TextView state;
        public TextView title1;
        public TextView title2;

        ItemView() {
        }
    }
}
