/*
 * Shows a contact list of Hashtable rows with an optional check box per row and a letter header
 * where the initial changes. Selection and display names are kept in two static maps keyed by
 * userid, so every instance and any reader of getIsSelected or getNames sees the same state until
 * clear empties them. Each selection change, from setSelectedByUID or a check box tap, updates
 * those maps and sends a com.elvifen.eduapp.Sendmsg broadcast. The constructor resets the listed
 * users to unselected, so a new adapter drops their earlier choices, while entries for other users
 * stay.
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
import java.util.Random;
import java.util.regex.Pattern;

public class GroupListAdapter extends BaseAdapter {

    public static final String TAG = "jw";
    private List<Hashtable> list;
    private LayoutInflater inflater;
    private boolean ischeck;
    /**
     * Static, so shared by all instances; rows look themselves up by userid, and a missing entry
     * shows as unchecked.
     */
    private static Map<String, Boolean> isCheckMap = new HashMap<String, Boolean>();// 是否选中
    /**
     * Also static; maps each userid to the name last stored for it, at construction or on a
     * selection change.
     */
    private static Map<String, String> names = new HashMap<String, String>();
    private Context parentContext;
    public boolean myscroll = false;
    private AsyncImageLoader loader;
    private ListView pyList;
    private List<Object> ckbList = new ArrayList<Object>();

    /**
     * Marks every listed userid as unselected in the shared map. It also fills _alpha with the
     * first row index of each initial. Any exception is only printed, and the loop goes on with
     * the next row.
     */
    public GroupListAdapter(Context context, List<Hashtable> list,
            HashMap<String, Integer> _alpha, ListView _list, boolean ischeck) {
        try {
            this.inflater = LayoutInflater.from(context);
            this.list = list;
            this.ischeck = ischeck;
            this.parentContext = context;
            loader = new AsyncImageLoader(parentContext);
            this.pyList = _list;
            for (int i = 0; i < list.size(); i++) {
                try {
                isCheckMap.put(list.get(i).get("userid").toString(), false);
                names.put(list.get(i).get("userid").toString(), list.get(i)
                        .get("name").toString());
                // Only the first character of xmjp, upper-cased, is compared; e.g. rows with xmjp
                // li, liu and wang put L at 0 and W at 2. An empty xmjp in this row or the one
                // before makes substring throw, so the inner catch skips the initial for this row,
                // after its userid and name are already stored.
                String currentStr = list.get(i).get("xmjp").toString()
                        .substring(0, 1).toUpperCase();
                String previewStr = (i - 1) >= 0 ? list.get(i - 1).get("xmjp")
                        .toString().substring(0, 1).toUpperCase() : " ";
                if (!previewStr.equals(currentStr)) {
                    if(_alpha != null){
                    String name = list.get(i).get("xmjp").toString()
                            .substring(0, 1).toUpperCase();
                    _alpha.put(name, i);
                    }
                }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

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

    /**
     * Replaces the shared map for all instances; setSelectedByUID and the check box listener pass
     * the same map back, which leaves it unchanged.
     */
    public static void setIsSelected(Map<String, Boolean> isSelected) {
        isCheckMap = isSelected;
    }

    /**
     * Updates only the first row whose userid equals uid, writing isChoose as "1" or "0" alongside
     * the shared maps. The broadcast goes out only when a row matches, but the list is redrawn
     * either way.
     */
    public void setSelectedByUID(String uid, boolean isSelected) {
        for (int m = 0; m < list.size(); m++) {
            if (list.get(m).get("userid").toString().equals(uid)) {
                list.get(m).put("isChoose", isSelected ? "1" : "0");
                isCheckMap.put(uid, isSelected);
                setIsSelected(isCheckMap);
                names.put(uid, list.get(m).get("name").toString());
                parentContext.sendBroadcast(new Intent(
                        "com.elvifen.eduapp.Sendmsg"));
                break;
            }
        }
        notifyDataSetChanged();
    }

    public void setSelectedByUID(String uid) {
        setSelectedByUID(uid, true);
    }

    public static Map<String, Boolean> getIsSelected() {
        return isCheckMap;
    }

    public static Map<String, String> getNames() {
        return names;
    }

    private class ViewHolder {
        TextView name;
        TextView alpha;
        TextView number;
        TextView index;
        ImageView headpic;
        CheckBox ckb;
    }

    /**
     * Empties both shared maps, which every instance uses, so all rows show unchecked until
     * selected again.
     */
    public static void clear() {
        isCheckMap.clear();
        names.clear();
    }

    public List<Hashtable> getItems() {
        return list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Each row needs userid, name, phone and xmjp values, since toString on a missing one
        // throws.
        final Hashtable cv = list.get(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.tongxunlu_item, null);
            holder = new ViewHolder();
            holder.alpha = (TextView) convertView.findViewById(R.id.alpha);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.number = (TextView) convertView.findViewById(R.id.number);
            holder.headpic = (ImageView) convertView
                    .findViewById(R.id.image_view);
            holder.index = (TextView) convertView
                    .findViewById(R.id.contactlistindex);
            holder.ckb = (CheckBox) convertView.findViewById(R.id.ckb);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final String tid = cv.get("userid").toString();
        final String strname = cv.get("name").toString();
        holder.name.setText(strname);
        holder.number.setText(cv.get("phone").toString());
        holder.index.setText(tid);
        // When ischeck is false, the check box keeps its inflated state and no listener is
        // attached.
        if (ischeck) {
            holder.ckb.setVisibility(View.VISIBLE);
            // The listener left by a recycled view is removed before the setChecked calls below,
            // and this row's listener is attached after them, so binding writes nothing back.
            holder.ckb.setOnCheckedChangeListener(null);
            try {
                if ("1".equals(cv.get("isChoose").toString())) {
                    holder.ckb.setChecked(true);
                } else {
                    holder.ckb.setChecked(false);
                }
            } catch (Exception e) {
            }
            // The shared map is applied last, so it decides the state shown: the entry's value
            // when present, otherwise unchecked, whatever isChoose held.
            if (getIsSelected().get(tid) != null)
                holder.ckb.setChecked(getIsSelected().get(tid));
            else
                holder.ckb.setChecked(false);
            holder.ckb
                    .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView,
                                boolean isCheck) {
                            // Runs only on user taps, since the listener is attached after
                            // binding; it records the new state and the name under this row's tid
                            // and notifies receivers.
                            isCheckMap.put(tid, isCheck);
                            setIsSelected(isCheckMap);
                            names.put(tid, strname);
                            parentContext.sendBroadcast(new Intent(
                                    "com.elvifen.eduapp.Sendmsg"));
                        }
                    });
        }
        // A fresh random pick on every bind, so a row's background avatar may change each time it
        // is bound. String.valueOf turns a missing photo into the text null.
        Random rand = new Random();
        int positionRand = rand.nextInt(6);
        int pics[] = new int[] { R.drawable.contact1_small,
                R.drawable.contact2_small, R.drawable.contact3_small,
                R.drawable.contact4_small, R.drawable.contact5_small,
                R.drawable.contact6_small };
        holder.headpic.setBackgroundResource(pics[positionRand]);
        ImageUtils.setImageUrl1(holder.headpic, String.valueOf(cv.get("photo")), loader,
                R.mipmap.contact_logo);

        // The header letter shows only on the first row of each initial group; e.g. xmjp values
        // an, bo and bi show A and B, and the third row hides its header. Initials that are not
        // ASCII letters all fall under #.
        String currentStr = GroupListAdapter
                .getAlpha(list.get(position).get("xmjp").toString());
        String previewStr = (position - 1) >= 0 ? GroupListAdapter
                .getAlpha(list.get(position - 1).get("xmjp").toString()) : " ";
        if (!previewStr.equals(currentStr)) {
            holder.alpha.setVisibility(View.VISIBLE);
            holder.alpha.setText(currentStr);
        } else {
            holder.alpha.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Returns the upper-case first non-blank character when it is an ASCII letter, otherwise #;
     * null and blank input also give #. For example, " wu" gives W and "9a" gives #.
     */
    public static String getAlpha(String str) {
        if (str == null) {
            return "#";
        }
        if (str.trim().length() == 0) {
            return "#";
        }
        char c = str.trim().substring(0, 1).charAt(0);
        // 正则表达式
        Pattern pattern = Pattern.compile("^[A-Za-z]+$");
        if (pattern.matcher(c + "").matches()) {
            return (c + "").toUpperCase();
        } else {
            return "#";
        }
    }
}
