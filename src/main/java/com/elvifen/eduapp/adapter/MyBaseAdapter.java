/*
 * Provides a generic base for list adapters whose rows all use one layout, given by id, and an
 * optional fixed set of widgets. getView inflates a row only when no recycled view is passed in.
 * It looks up each standard id once and keeps the results in a ViewHolder on the view's tag. A
 * subclass can call super.getView and then fill the widgets through childViewHolder, which that
 * call leaves pointing at the holder of the row just returned. Widgets the layout lacks are null,
 * and a null list counts as empty.
 */
package com.elvifen.eduapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvifen.eduapp.R;

import java.util.List;

/**
 * 自定义基础的listadapter
 * 如果复杂的布局，可每个ITEM在建一个类文件进行实现此类
 */
public abstract class MyBaseAdapter<T> extends BaseAdapter {
    /**
     * May be null; getCount then reports 0 and getItem returns null.
     */
    protected List<T> mList; // 对象数据

    // 定义公用的UI组件
    public static class ViewHolder {
        ImageView img1; // 图片1
        Button btn1; // 按钮1
        TextView txt1; // 文本1
        TextView txt2; // 文本2
        TextView txt3; // 文本3
        TextView txt4; // 文本4
        TextView txt5; // 文本5
        TextView txt6; // 文本6
        TextView txt7; // 文本7
        TextView txt8; // 文本8
        TextView txt9; // 文本9
        TextView txt10; // 文本10
        CheckBox chb; // 复选框
    }

    protected int layoutID; // 布局id
    protected LayoutInflater mInflater;

    // 构造函数
    public MyBaseAdapter(Context context, List<T> list,int lid) {
        this.mList = list;
        this.mInflater = LayoutInflater.from(context);
        this.layoutID = lid;
    }

    /**
     * 设置数据并刷新
     * @param list
     */
    public void setData(List<T> list) {
        // Replaces the list reference and triggers a redraw. Passing null leaves the list view
        // empty.
        this.mList = list;
        notifyDataSetChanged();
    }

    /**
     * 获取View,注意事项：虽然convertView是ListView的每一条，但是它不一定是空的。不要想当然的就用了，否则可能会得到错误哦
     */
    ViewHolder childViewHolder = null;

    /**
     * childViewHolder is one field shared by every call, so it is only correct for the row of the
     * latest getView call and must be used before another row is built.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = mInflater.inflate(layoutID, null);
            childViewHolder = new ViewHolder();

            // findViewById gives null when the layout lacks the id, and the field then stays null.
            // A view with that id but a different type would still throw ClassCastException at the
            // cast.
            View img1 = convertView.findViewById(R.id.img1);
            childViewHolder.img1 = img1 == null ? null : (ImageView)img1;
            View btn1 = convertView.findViewById(R.id.btn1);
            childViewHolder.btn1 = btn1 == null ? null : (Button)btn1;
            View txt1 = convertView.findViewById(R.id.txt1);
            childViewHolder.txt1 = txt1 == null ? null : (TextView)txt1;
            View txt2 = convertView.findViewById(R.id.txt2);
            childViewHolder.txt2 = txt2 == null ? null : (TextView)txt2;
            View txt3 = convertView.findViewById(R.id.txt3);
            childViewHolder.txt3 = txt3 == null ? null : (TextView)txt3;
            View txt4 = convertView.findViewById(R.id.txt4);
            childViewHolder.txt4 = txt4 == null ? null : (TextView)txt4;
            View txt5= convertView.findViewById(R.id.txt5);
            childViewHolder.txt5 = txt5 == null ? null : (TextView)txt5;
            View txt6 = convertView.findViewById(R.id.txt6);
            childViewHolder.txt6 = txt6 == null ? null : (TextView)txt6;
            View txt7 = convertView.findViewById(R.id.txt7);
            childViewHolder.txt7 = txt7 == null ? null : (TextView)txt7;
            View txt8 = convertView.findViewById(R.id.txt8);
            childViewHolder.txt8 = txt8 == null ? null : (TextView)txt8;
            View txt9 = convertView.findViewById(R.id.txt9);
            childViewHolder.txt9 = txt9 == null ? null : (TextView)txt9;
            View txt10 = convertView.findViewById(R.id.txt10);
            childViewHolder.txt10 = txt10 == null ? null : (TextView)txt10;
            // The checkbox is found by type, not by id, as the first CheckBox in a depth-first
            // walk of the row.
            childViewHolder.chb = findCheckBox(convertView);

            convertView.setTag(childViewHolder);
        } else {
            // A recycled row already holds its holder, so no lookups are repeated.
            childViewHolder = (ViewHolder) convertView.getTag();
        }
        return convertView;
    }

    /**
     * Checks the view itself, then each child in order, descending into nested groups, and returns
     * the first match, or null when none exists. If a CheckBox is the second child of the row, the
     * first child's whole subtree is searched before it is reached.
     */
    private static CheckBox findCheckBox(View v) {
        if (v instanceof CheckBox) return (CheckBox) v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                CheckBox c = findCheckBox(g.getChildAt(i));
                if (c != null) return c;
            }
        }
        return null;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        // A null list or an out-of-range position gives null instead of an exception.
        return mList != null && position >= 0 && position < mList.size() ? mList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order and change whenever setData
        // reorders the data.
        return position;
    }
}
