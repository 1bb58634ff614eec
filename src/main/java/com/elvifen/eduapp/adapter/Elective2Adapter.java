/*
 * Binds a fixed list of course maps to the elective_item row layout. Each row shows the course
 * name, the teacher, a credit line with the enrolment limit, an HTML course summary and a teacher
 * photo. The caller supplies the list and the adapter only reads it. A unit id is read once from
 * shared preferences at construction and chooses the label of the credit line, so changing the
 * preference later does not affect an adapter that already exists.
 */
package com.elvifen.eduapp.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvifen.eduapp.R;
import com.elvifen.eduapp.utils.ImageUtils;
import com.elvifen.eduapp.utils.StringUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 列举项目的适配器
 */

public class Elective2Adapter extends BaseAdapter {
    private int typesum;
    public SharedPreferences base_sharedPreferences;
    private List<Map<String, String>> news = new ArrayList<Map<String, String>>();
    private List<Map<String, String>> newsTypelist = new ArrayList<Map<String, String>>();
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private final String unitid;

    public Elective2Adapter(Context context, List<Map<String, String>> news) {
        this.news = news;
        this.mContext = context;
        mLayoutInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        base_sharedPreferences = mContext.getSharedPreferences(
                "ELVIFEN_NEWAPP_SP", Context.MODE_PRIVATE);
        // Falls back to "1" when UNITID was never stored. Because the field is final, the value
        // stays fixed for the adapter's lifetime.
        unitid = base_sharedPreferences
                .getString("UNITID", "1");
    }

    @Override
    public int getCount() {
        return news.size();
    }

    @Override
    public Object getItem(int position) {
        // Rows are not exposed through getItem, so callers must index the list they passed in.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {

        ListViewItem listViewItem;
        View view;
        // A recycled row already carries its ListViewItem tag, so views are looked up only when a
        // row is first inflated.
        if (convertView != null) {
            view = convertView;
            listViewItem = (ListViewItem) view.getTag();
        } else {
            view = mLayoutInflater.inflate(R.layout.elective_item, null);
            listViewItem = new ListViewItem();
            listViewItem.tv_1 = (TextView) view.findViewById(R.id.tv_1);
            listViewItem.tv_2 = (TextView) view.findViewById(R.id.tv_2);
            listViewItem.tv_3 = (TextView) view.findViewById(R.id.tv_3);
            listViewItem.tv_4 = (TextView) view.findViewById(R.id.tv_4);
            listViewItem.news_img_iv = (ImageView) view
                    .findViewById(R.id.news_img_iv);
            view.setTag(listViewItem);
        }
        Map<String, String> n = news.get(pos);
        listViewItem.tv_1.setText(n.get("el_name").toString());
        listViewItem.tv_2.setText("任课教师:  "
                + n.get("teacher").toString());
        // 设置选课人数
        String numberOfSelectCourse = n.get("stu_ct_limit").toString();
        // A limit of "0" is shown as unlimited. Any other value gets the person suffix, so "30"
        // becomes "30人".
        if (numberOfSelectCourse.equals("0")) {
            numberOfSelectCourse = "不限";
        } else {
            numberOfSelectCourse += "人";
        }
        // Only for this one unit id is academic_credit labelled as class hours. Every other unit
        // sees the same value labelled as credits.
        if (unitid.equals("10001247")) {
            listViewItem.tv_3.setText("课时数:  "
                    + n.get("academic_credit").toString() + "    招生人数:  "
                    + numberOfSelectCourse);
        } else {
            listViewItem.tv_3.setText("学分:  "
                    + n.get("academic_credit").toString() + "    招生人数:  "
                    + numberOfSelectCourse);
        }
        // ext2 is parsed as HTML so its markup is rendered rather than shown as tags.
        // TextUtils.concat keeps the resulting spans.
        listViewItem.tv_4.setText(TextUtils.concat("课程简介:  ",
                Html.fromHtml(n.get("ext2").toString())));// 课程介绍

        // An empty photo value loads the bundled xxk image, which also serves as the error image.
        // Otherwise ImageUtils loads the URL with news_pic as the placeholder.
        if (StringUtils.isNull(n.get("teacher_photo").toString())) {
            Picasso.with(mContext).load(R.drawable.xxk)
                    .error(R.drawable.xxk)
                    .into(listViewItem.news_img_iv);
        } else {
            ImageUtils.setImageUrlP(listViewItem.news_img_iv,
                    n.get("teacher_photo").toString(), R.mipmap.news_pic, mContext);
        }
        return view;
    }

    public static class ListViewItem {
        public TextView tv_1;
        public TextView tv_2;
        public TextView tv_3;
        public TextView tv_4;
        public ImageView news_img_iv;
    }
}
