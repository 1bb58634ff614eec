/*
 * Binds a list of Hashtable rows to daibangongwen_item views in a list. setDatas swaps in the row
 * list and redraws. getView then reads each row by key, fills the title and description plus three
 * more text views with row values, and attaches four further row values to the title view as keyed
 * tags. The title colour comes from the chrcqbz_lz value, and the description is built from the
 * row's nested gzrw task list. Each row must hold every key read with toString, otherwise binding
 * throws NullPointerException.
 */
package com.elvifen.eduapp.adapter;

import android.content.Context;
import android.graphics.Color;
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

public class GongwenAdapter extends BaseAdapter {

    /**
     * Rows are Hashtables, cast per position in getView; the list starts empty, so getCount is
     * zero until setDatas is called.
     */
    private List gwlist = new ArrayList();
    private Context mContext;
    private LayoutInflater mLayoutInflater;

    public GongwenAdapter(Context context) {
            this.mContext = context;

            mLayoutInflater = (LayoutInflater) mContext
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    /**
     * Keeps the passed list itself, so the caller's later changes to it show after the next
     * notify; a null list makes getCount throw.
     */
    public void setDatas(List news) {
            gwlist = news;
            this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
            return this.gwlist.size();
    }

    @Override
    public Object getItem(int paramInt) {
            return null;
    }

    @Override
    public long getItemId(int position) {
            return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view already carries its ListViewItem tag, so the findViewById lookups
            // run only when a row view is first inflated.
            View view = null;
            ListViewItem listViewItem = null;
            if (convertView != null) {
                    view = convertView;
                    listViewItem = (ListViewItem) view.getTag();
            } else {
                    view = mLayoutInflater.inflate(R.layout.daibangongwen_item, null);
                    listViewItem = new ListViewItem();
                    listViewItem.newsTitleTv = (TextView) view
                                    .findViewById(R.id.news_title_tv);
                    listViewItem.newsDescTv = (TextView) view
                                    .findViewById(R.id.news_desc_tv);
                    listViewItem.newsGwidTv = (TextView) view.findViewById(R.id.gwid);
                    listViewItem.ywczpkTv = (TextView) view.findViewById(R.id.ywczpk);
                    listViewItem.lclxbmTv = (TextView) view.findViewById(R.id.lclxbm);
                    view.setTag(listViewItem);
            }
            Hashtable n = (Hashtable) gwlist.get(position);
            listViewItem.newsGwidTv.setText(n.get("lngywlzjbxxid").toString());
            listViewItem.ywczpkTv.setText(n.get("lngywczpkids1").toString());
            listViewItem.lclxbmTv.setText(n.get("strlclxbm").toString());
            
            // Only the assignment below is under the if; the title is set on every row. When
            // strlclxmc is X, the title reads "[X] " followed by strywzt.
            String strms="";
            if(!"".equals(StringUtils.formatString(n.get("strlclxmc"))))
            	strms="["+n.get("strlclxmc").toString()+"] ";
                listViewItem.newsTitleTv.setText(strms+n.get("strywzt").toString());
              
                // The four tags are keyed by resource ids, so each sits alongside the others on
                // the same view and can be read back with getTag of the same id.
                listViewItem.newsTitleTv.setTag(R.id.tag_first,StringUtils.getStringFromMap(n,"lngdbrwids10"));
                listViewItem.newsTitleTv.setTag(R.id.tag_second,StringUtils.getStringFromMap(n,"lngdbrwids11"));
                listViewItem.newsTitleTv.setTag(R.id.tag_three,StringUtils.getStringFromMap(n,"lngywczpkids10"));
                listViewItem.newsTitleTv.setTag(R.id.tag_four,StringUtils.getStringFromMap(n,"lngywczpkids11"));
                String strgwrw="";
                
                // Values "3" and "4" both give red, "1" the olivedrab resource colour, "2" blue,
                // and any other value black. The colour is set on every bind, so a recycled view
                // never keeps the previous row's colour.
                String titlecorlor = n.get("chrcqbz_lz").toString();
                 if("1".equals(titlecorlor))
                 {
                	 listViewItem.newsTitleTv.setTextColor(mContext.getResources().getColor(R.color.olivedrab));
                 }else if("2".equals(titlecorlor))
                 {
                	 listViewItem.newsTitleTv.setTextColor(Color.BLUE);
                 }else if("3".equals(titlecorlor))
                 {
                	 listViewItem.newsTitleTv.setTextColor(Color.RED);
                 }
                 else if("4".equals(titlecorlor))
                 {
                	 listViewItem.newsTitleTv.setTextColor(Color.RED);
                 }else
                 {
                	 listViewItem.newsTitleTv.setTextColor(Color.BLACK);
                 }
                // Each task becomes strlcrwmc(strfszmc T), where T is characters 5 to 15 of
                // dtmkssj, eleven in all, so dtmkssj needs at least 16 characters or substring
                // throws. Tasks after the first are preceded by a blank line. With no gzrw the
                // description is set to the empty string, which clears any recycled text.
                if(n.get("gzrw")!=null){
                	List<Hashtable> listrw=new ArrayList<Hashtable>();
                	// The cast requires gzrw to be an ArrayList; the list created on the line
                	// above is replaced at once.
                	listrw=(ArrayList<Hashtable>)n.get("gzrw");
	                 for(int j=0;j<listrw.size();j++) {
	                	 Hashtable htgwrw=listrw.get(j);
	                	 if (!"".equals(strgwrw)) {
	                         strgwrw +="\n\n" +htgwrw.get("strlcrwmc").toString() + "(" + htgwrw.get("strfszmc").toString() + " " + htgwrw.get("dtmkssj").toString().substring(5, 16) + ")";
	                     } else {
	                    	 strgwrw =htgwrw.get("strlcrwmc").toString() + "(" + htgwrw.get("strfszmc").toString() + " " + htgwrw.get("dtmkssj").toString().substring(5, 16) + ")";
	                     }
	                 }
                }
                listViewItem.newsDescTv.setText(strgwrw);
            return view;
    }

    /**
     * Holds the five text views found in one inflated row; one instance lives in each row view's
     * tag and is reused with that view.
     */
    public static class ListViewItem {
            public TextView newsTitleTv;
            public TextView newsDescTv;
            public TextView newsGwidTv;
            public TextView ywczpkTv;
            public TextView lclxbmTv;
    }

}
