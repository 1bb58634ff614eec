/*
 * Shows a contact list with name, phone, avatar and an optional checkbox per person, plus a letter
 * header above the first row of each initial-letter group. Selection lives in two static maps
 * keyed by userid: isCheckMap for the checked state and names for display names. Because they are
 * static, every instance and every static caller sees the same selection. Each change made through
 * a checkbox or setSelectedByUID sends the "com.elvifen.eduapp.Sendmsg" broadcast, so receivers
 * can re-read those maps. Rows are Hashtables that must carry userid, name, phone and xmjp, since
 * getView calls toString on each of them.
 */
package com.elvifen.eduapp.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvifen.eduapp.R;
import com.elvifen.eduapp.utils.AsyncImageLoader;
import com.elvifen.eduapp.utils.ImageUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class DeptListAdapter extends BaseAdapter {
    /**
     * Backing rows; getItems returns this same list.
     */
    private List<Hashtable> list;
    public boolean myscroll = false;
    private LayoutInflater inflater;
    // 显示图片内容
    private AsyncImageLoader loader;
    /**
     * Static, so it outlives this adapter and is shared with every other instance; clear() is what
     * resets it.
     */
    private static Map<String, Boolean> isCheckMap = new HashMap<String, Boolean>(); // 集合存放checkbox的选中状态
    private ListView pyList;
    // 保存所选中的值
    private static Map<String, String> names = new HashMap<String, String>(); // 集合存放userid对应的姓名
    private List<Object> ckbList = new ArrayList<Object>();
    private Context parentContext;
    /**
     * When false, getView leaves the checkbox alone: it neither binds the checkbox's state nor
     * attaches a listener.
     */
    private boolean ischeck;
    public static final String TAG = "jw";

    public DeptListAdapter(Context context, List<Hashtable> list,
                           HashMap<String, Integer> alphaIndexer, ListView personList,
                           boolean isc) {
        // Any exception here, such as a row missing userid or name, is only printed, which leaves
        // the adapter partly set up.
        try {
            inflater = LayoutInflater.from(context);
            this.list = list;
            this.ischeck = isc;
            parentContext = context;
            loader = new AsyncImageLoader(parentContext);

            pyList = personList;
            // 默认全部都是没有选中的
            for (int i = 0; i < list.size(); i++) {
                // Every userid in the new list is reset to unchecked in the shared map, even if
                // another instance had checked it, and its name is recorded.
                getIsSelected().put(list.get(i).get("userid")
                        .toString(), false);
                getNames().put(list.get(i).get("userid").toString(),
                        list.get(i).get("name").toString());

                String currentStr = "";
                if ((i - 1) >= 0) {
                    currentStr = list.get(i - 1).get("xmjp").toString()
                            .substring(0, 1).toUpperCase();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getCount() {
        return list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * 设置已选中项目
     *
     * @param isSelected
     */
    public static void setIsSelected(Map<String, Boolean> isSelected) {
        // Replaces the shared map for all instances rather than merging into it.
        DeptListAdapter.isCheckMap = isSelected;
    }

    /**
     * 初始化哪项被选中 根据给定的UUID 初始化对应的项被选择
     *
     * @param _uuid
     */
    public void setSelectedByUID(String _uuid, boolean bln) {
        // Only the first row with the given userid is updated, and the broadcast is sent only when
        // such a row exists. The row's "isChoose" is written too, but getView takes the final
        // checkbox state from isCheckMap.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).get("userid").toString().equals(_uuid)) {
                list.get(i).put("isChoose", bln ? "1" : "0");
                isCheckMap.put(_uuid, bln);
                setIsSelected(isCheckMap);
                names.put(_uuid, list.get(i).get("name").toString());
                Intent intent = new Intent("com.elvifen.eduapp.Sendmsg");
                parentContext.sendBroadcast(intent);
                break;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Shorthand that marks the user as selected.
     */
    public void setSelectedByUID(String _uuid) {
        setSelectedByUID(_uuid, true);
    }

    /**
     * 返回已选择的项
     *
     * @return Map
     */
    public static Map<String, Boolean> getIsSelected() {
        return isCheckMap;
    }

    public static Map<String, String> getNames() {
        return names;
    }

    /**
     * Empties the shared selection for every instance at once.
     */
    public static void clear() {
        isCheckMap.clear();
        names.clear();
    }

    public List<Hashtable> getItems() {
        return list;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        final Hashtable cv = list.get(position);
        ViewHolder viewHolder = null;
        // A holder is created once per inflated view and taken back from the tag when the view is
        // recycled.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.tongxunlu_item, null);
            viewHolder = new ViewHolder();
            viewHolder.alpha = (TextView) convertView.findViewById(R.id.alpha);
            viewHolder.name = (TextView) convertView.findViewById(R.id.name);
            viewHolder.number = (TextView) convertView
                    .findViewById(R.id.number);
            viewHolder.headpic = (ImageView) convertView
                    .findViewById(R.id.image_view);
            viewHolder.index = (TextView) convertView
                    .findViewById(R.id.contactlistindex);
            viewHolder.ckb = (CheckBox) convertView.findViewById(R.id.ckb);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final String tid = cv.get("userid").toString();
        final String strname = cv.get("name").toString();

        viewHolder.name.setText(strname);
        viewHolder.number.setText(cv.get("phone").toString());
        // The index view is given the userid, not a letter.
        viewHolder.index.setText(tid);
        if (ischeck) {
            viewHolder.ckb.setVisibility(View.VISIBLE);
            // The listener left by a recycled view is removed before the setChecked calls below,
            // and this row's listener is attached after them, so binding writes nothing back.
            viewHolder.ckb.setOnCheckedChangeListener(null);
            try {
                // isChoose is applied first, but the code below always overrides it: a stored true
                // or false in isCheckMap wins, and a userid with no entry shows unchecked. The try
                // covers rows that have no isChoose value.
                if ("1".equals(cv.get("isChoose").toString())) {
                    viewHolder.ckb.setChecked(true);
                } else {
                    viewHolder.ckb.setChecked(false);
                }
            } catch (Exception e) {
            }
            // 根据isSelected来设置checkbox的选中状况
            if (getIsSelected().get(tid) != null) {
                viewHolder.ckb.setChecked(getIsSelected().get(tid));
            } else {
                viewHolder.ckb.setChecked(false);
            }
            viewHolder.ckb
                    .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView,
                                                     boolean isChecked) {
                            // Unchecking also records the name, so names holds toggled users
                            // either way.
                            isCheckMap.put(tid, isChecked);
                            setIsSelected(isCheckMap);
                            names.put(tid, strname);
                            Intent intent = new Intent("com.elvifen.eduapp.Sendmsg");
                            parentContext.sendBroadcast(intent);
                        }
                    });
        }
        ImageUtils.setImageUrl(viewHolder.headpic,
                String.valueOf(cv.get("photo")), loader,
                R.mipmap.my_administrtors);
        // A header shows when this row's letter differs from the previous row's. Row 0 is compared
        // against " ", which getAlpha never returns, so the first row always has a header. Each
        // letter forms a single group only if the rows are ordered by xmjp.
        String currentStr = getAlpha(list.get(position).get("xmjp").toString());
        String previewStr = "";
        if ((position - 1) >= 0) {
            previewStr = getAlpha(list.get(position - 1).get("xmjp").toString());
        } else {
            previewStr = " ";
        }
        if (!previewStr.equals(currentStr)) {
            viewHolder.alpha.setVisibility(View.VISIBLE);
            viewHolder.alpha.setText(currentStr);
        } else {
            viewHolder.alpha.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Returns the first non-blank character, uppercased, when it is an ASCII letter, and "#"
     * otherwise, including for null or blank input; e.g. "zhangsan" gives "Z", " li" gives "L" and
     * "3a" gives "#".
     */
    public static String getAlpha(String str) {
        String sortStr = "";
        if (str == null) {
            sortStr = "#";
        } else if (str.trim().length() == 0) {
            sortStr = "#";
        } else {
            char c = str.trim().substring(0, 1).charAt(0);
            Pattern pattern = Pattern.compile("^[A-Za-z]+$");
            if (pattern.matcher(c + "").matches()) {
                sortStr = (c + "").toUpperCase();
            } else {
                sortStr = "#";
            }
        }
        return sortStr;
    }

    /**
     * Holds the six views of one row, looked up once per inflated view and reused through its tag.
     */
    private class ViewHolder {
        TextView alpha;
        TextView name;
        TextView number;
        TextView index;
        ImageView headpic;
        CheckBox ckb;
    }
}
