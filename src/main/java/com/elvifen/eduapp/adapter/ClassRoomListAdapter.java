/*
 * Shows a list of inspection-reminder records in a ListView with recycled rows; each record is a
 * string map with id, name, state, time, userName and content. Data comes in only through setData,
 * which swaps the backing list and refreshes the view. Rows are read back with getMap, not
 * getItem. Row views are reused through an ItemView holder kept in each view's tag.
 */
package com.elvifen.eduapp.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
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

/**
 * 巡课检查提醒列表适配器
 */
public class ClassRoomListAdapter extends BaseAdapter {
        SharedPreferences sharedPreferences;
        private LayoutInflater layoutInflater; // 视图容器
        /**
         * Starts empty, so getCount is 0 until setData is called.
         */
        private List<Map<String, String>> recordList = new ArrayList<>();
        public ClassRoomListAdapter(Context context) // 构造函数
        {
            layoutInflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        @Override
        public int getCount() // 取得ListView列表Item的数量
        {
            return recordList.size();
        }
        public Map<String,String> getMap(int pos) // 取得项
        {
            return recordList.get(pos);
        }
        @Override
        public Object getItem(int position) // 取得项
        {
            // Always null; callers that need a row use getMap with the same position.
            return null;
        }
         //向Adapter中写入数据
        public void setData(List contacts) {
            // The caller's list object itself becomes the backing list, so later changes to it
            // appear on the next refresh.
            this.recordList = contacts;
            notifyDataSetChanged();
        }
        @Override
        public long getItemId(int position)// 取得项ID
        {
            return 0;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            try{
                ItemView iView = null;
                // A recycled view already carries its ItemView in its tag, so the findViewById
                // lookups happen only once per inflated view.
                if (convertView != null) {
                    iView = (ItemView) convertView.getTag();
                } else {
                    try {
                        convertView = layoutInflater.inflate(R.layout.classroom_list_item, null);
                        iView = new ItemView();
                        iView.txtName = (TextView) convertView.findViewById(R.id.txt1);
                        iView.txtState = (TextView) convertView.findViewById(R.id.txt3);
                        iView.txtTime = (TextView) convertView.findViewById(R.id.txt4);
                        iView.txtUserName = (TextView) convertView.findViewById(R.id.txt2);
                        iView.txtContent=(TextView)convertView.findViewById(R.id.txt5);
                        //设置标记
                        convertView.setTag(iView);
                    } catch (Exception e) {
                        // If inflation or a lookup fails, the row is returned without data; this
                        // is null when the inflation itself failed.
                        return convertView;
                    }
                }
                try {
                    Map<String, String> map = recordList.get(position);
                    // The record id is stored as the name view's tag, separate from the name it
                    // displays.
                    iView.txtName.setTag(StringUtils.getStringFromMap(map, "id"));
                    iView.txtName.setText(StringUtils.getStringFromMap(map, "name"));
                    String state=StringUtils.getStringFromMap(map, "state");
                    // States "0" to "3" map to pending review, approved, rejected and completed,
                    // each with its own text colour and background. Any other value changes none
                    // of the three, so a recycled row keeps the label it showed before.
                    if("0".equals(state)){
                        iView.txtState.setText("待审核");
                        iView.txtState.setTextColor(Color.parseColor("#efb900"));
                        iView.txtState.setBackgroundResource(R.drawable.tkds);
                    }else if("1".equals(state)){
                        iView.txtState.setText("已通过");
                        iView.txtState.setTextColor(Color.parseColor("#397f00"));
                        iView.txtState.setBackgroundResource(R.drawable.gongwenstate1);
                    }else if("2".equals(state)){
                        iView.txtState.setText("已驳回");
                        iView.txtState.setTextColor(Color.RED);
                        iView.txtState.setBackgroundResource(R.drawable.tkbh);
                    }else if("3".equals(state)){
                        iView.txtState.setText("已完成");
                        iView.txtState.setTextColor(Color.parseColor("#9c9c9c"));
                        iView.txtState.setBackgroundResource(R.drawable.gongwenstate);
                    }
                    iView.txtTime.setText(StringUtils.getStringFromMap(map, "time"));
                    String username=StringUtils.getStringFromMap(map, "userName");
                    iView.txtUserName.setText(username);
                    // The content view is hidden when the content is empty and shown otherwise;
                    // visibility is set both ways each time because rows are recycled.
                    if(StringUtils.isNull(StringUtils.getStringFromMap(map, "content"))){
                        iView.txtContent.setVisibility(View.GONE);
                    }else{
                        iView.txtContent.setText(StringUtils.getStringFromMap(map, "content"));
                        iView.txtContent.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {

                }
            }catch(Exception ex){

            }
            return convertView;
        }

        /**
         * Holds the five TextViews of one row, so they are looked up once per inflated view.
         */
        class ItemView { // 自定义控件集合
            public TextView txtName,txtState,txtUserName,txtContent;
            public TextView txtTime;

        }

}
