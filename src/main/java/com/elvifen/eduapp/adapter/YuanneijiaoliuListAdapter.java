package com.elvifen.eduapp.adapter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvifen.eduapp.R;
import com.elvifen.eduapp.utils.AndroidUtil;
import com.elvifen.eduapp.utils.AsyncImageLoader;
import com.elvifen.eduapp.utils.ImageUtils;
import com.elvifen.eduapp.utils.StringUtils;
import com.elvifen.eduapp.utils.UnicodeParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Random;

/**
 * 群聊管理列表adapter
 */
public class YuanneijiaoliuListAdapter extends BaseAdapter{
	/**
	 * The list holds Hashtable rows. getView calls toString on qname, last_message_content,
	 * last_user, last_time, qid, qtype, unreadnum and qphoto, so every row needs all of these keys
	 * with non-null values.
	 */
	private LayoutInflater mLayoutInflater;
	private AsyncImageLoader loader;
	private List jiaoliulist = new ArrayList();
	private Context mContext;
	private String today;

	public YuanneijiaoliuListAdapter(Context context) {	
		mContext = context;
		loader = new AsyncImageLoader(mContext);
		mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// intentFilter and broadcastReceiver are declared further down, but field initializers run
		// before this constructor body, so both are already set when the receiver is registered.
		context.registerReceiver(broadcastReceiver, intentFilter);	
		// The receiver is unregistered when that activity is destroyed.
		AndroidUtil.unregisterOnDestroy((Activity) context, broadcastReceiver);
		// "today" is fixed when the adapter is built, in "yyyy-MM-dd" form, and getView compares
		// row times against it.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd"); 
		Date curDate = new Date(System.currentTimeMillis());//获取当前时间
		today = formatter.format(curDate);
       
	}

	/**
	 * The list is kept by reference, not copied. markRead later changes these same Hashtable rows
	 * in place.
	 */
	public void setDatas(List jllist) {
		this.jiaoliulist = jllist;
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return jiaoliulist.size();
	}
	
	@Override
	public Object getItem(int i) {
		return jiaoliulist.get(i);
	}
	
	@Override
	public long getItemId(int i) {
		return 0;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public View getView(int i, View view, ViewGroup viewgroup) {
		ListViewItem viewItem = null;
		// A recycled view already carries its ListViewItem tag (set below), so the findViewById
		// lookups run only for newly inflated rows.
		if (view != null) {
			viewItem = (ListViewItem) view.getTag();
		} else {
			view = mLayoutInflater.inflate(R.layout.yuanneijiaoliulist_item, null);
			viewItem = new ListViewItem();		
			viewItem.newsTitleTv = (TextView) view.findViewById(R.id.jlqname);	
			viewItem.newsDescTv = (TextView) view.findViewById(R.id.jlqdes);	
			viewItem.headpic = (ImageView) view.findViewById(R.id.jlqimage_view);
			viewItem.newsid = (TextView)view.findViewById(R.id.jlqid);
			viewItem.newstype = (TextView)view.findViewById(R.id.jlqtype);
			viewItem.num_txt = (TextView)view.findViewById(R.id.num);
			viewItem.tv_time= (TextView)view.findViewById(R.id.tv_time);
			viewItem.num_layout=(RelativeLayout)view.findViewById(R.id.num_ll);
			view.setTag(viewItem);
		}
		Hashtable ht = (Hashtable)jiaoliulist.get(i);
		viewItem.newsTitleTv.setText(ht.get("qname").toString());
		String last_message_content = ht.get("last_message_content").toString();
		if (!StringUtils.isNull(last_message_content))
		{
			// "img" is tested before "embed", so content that holds both shows as a picture. Both
			// are plain substring tests anywhere in the text.
			if(last_message_content.indexOf("img")!=-1){
				
				last_message_content=ht.get("last_user").toString()+":"+"[图片]";
			}else if(last_message_content.indexOf("embed")!=-1){
				
				last_message_content=ht.get("last_user").toString()+":"+"[语音]";
			}else{
				last_message_content=ht.get("last_user").toString()+":"+last_message_content;
			}
			// Decoding runs after the sender name is prefixed, so the name goes through the same
			// decoders as the message.
			last_message_content = UnicodeParser.decode1(UnicodeParser.decode2(last_message_content),mContext);
			viewItem.newsDescTv.setText(last_message_content);
		}else
		{
			viewItem.newsDescTv.setText("欢迎加入本群!");
		}
		//当天的消息只显示时间，否则只显示日期
		String last_time = ht.get("last_time").toString();
		if (!StringUtils.isNull(last_time))
		{
		 // last_time is expected as "yyyy-MM-dd HH:mm:ss". substring(11,19) keeps "HH:mm:ss" and
		 // substring(0,10) keeps "yyyy-MM-dd", so the value needs at least 19 characters.
		 if(last_time.indexOf(today)!=-1){
			last_time = last_time.substring(11,19);
			viewItem.tv_time.setText(last_time);

		 }else{
		  last_time = last_time.substring(0,10);
		  viewItem.tv_time.setText(last_time);
		 }
		}
		viewItem.newsid.setText(ht.get("qid").toString());
		viewItem.newstype.setText(ht.get("qtype").toString());
		int num=StringUtils.StrToInt(ht.get("unreadnum").toString());
		// The badge background is picked by digit count: 0–9 one, 10–99 two, 100 and up three.
		// Negative counts fall into the first branch.
		if(num<10){
			viewItem.num_layout.setBackgroundResource(R.mipmap.app_icon_one);
		}else if(num<100&&num>=10){
			viewItem.num_layout.setBackgroundResource(R.mipmap.app_icon_two);
		}else if(num>=100){
			viewItem.num_layout.setBackgroundResource(R.mipmap.app_icon_three);
		}
		// Counts above 99 show "99+". Zero and negative counts hide the badge.
		if(num!=0){
			viewItem.num_layout.setVisibility(View.VISIBLE);

			if(num>99){
				viewItem.num_txt.setText("99+");
			}else if(num>0){
				viewItem.num_txt.setText(num+"");
			}else{
				viewItem.num_layout.setVisibility(View.GONE);
			}
		}else{
			viewItem.num_txt.setText("0");
			viewItem.num_layout.setVisibility(View.GONE);
		}
		int[] imageid ;
		imageid = new int[]{R.drawable.contact1,R.drawable.contact2,R.drawable.contact3,R.drawable.contact4,R.drawable.contact5,R.drawable.contact6};
		// nextInt(6) gives 0–5, which matches the six placeholders. A new one is picked on every
		// bind, so the placeholder can change when a row is redrawn.
		int ran = new Random().nextInt(6);
		viewItem.headpic.setBackgroundResource(imageid[ran]);
		ImageUtils.setImageUrl3(viewItem.headpic, ht.get("qphoto").toString(), loader, 0);
		return view;	
	}

	/**
	 * 收到群已读广播后，将对应群的未读数清零
	 */
	private IntentFilter intentFilter=new IntentFilter("com.elvifen.eduapp.QUN_IS_READ");
	private BroadcastReceiver broadcastReceiver=new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			//坚持收到的广播是否为之前设定广播
			if("com.elvifen.eduapp.QUN_IS_READ".equals(intent.getAction())){
				//获取群id和未读数
				String unread = intent.getStringExtra("unread");
				String id = intent.getStringExtra("id");
				// 交流圈列表自己发的未读总数不带 id，不对应哪个群
				if (id != null) {
					markRead(id,unread);
				}
			}
		}
	};

	/**
	 * Only the first row in list order whose qid equals id, or appears anywhere inside id, has its
	 * unread count set to "0".
	 */
	public void markRead(String id,String unread) {
	for(int i = 0; i < jiaoliulist.size(); i++) {
		Hashtable ht =(Hashtable)jiaoliulist.get(i);
		
		String qid= ht.get("qid").toString();
		String unreadnum = ht.get("unreadnum").toString();
		if (qid.equals(id)||id.indexOf(qid)>=0) {
			ht.put("unreadnum", "0");
			break;
		}
	}
	   notifyDataSetChanged();
	}
	
public static class ListViewItem {
		
		public TextView newsid;
		
		public TextView newstype;
		
		public TextView num_txt;
		
		public ImageView headpic;
		
		public TextView newsTitleTv;
		
		public TextView newsDescTv;
		
		public TextView tv_time;
		
		public RelativeLayout num_layout;
		
	}
}
