/*
 * Shows a list of OfficeNews.News items as rows whose layout, title colour and text depend on the
 * alias string given to the constructor. The constructor registers a BroadcastReceiver for two
 * actions, and that receiver changes the held items in place. One action wraps the matching item's
 * title in black font markup, and the other increments its click count; both then refresh the
 * list. getView keeps each row's views in a ListViewItem held in the row's tag, so recycled rows
 * skip the findViewById lookups.
 */
package com.elvifen.eduapp.adapter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvifen.eduapp.R;
import com.elvifen.eduapp.models.OfficeNews;
import com.elvifen.eduapp.models.OfficeNews.News;
import com.elvifen.eduapp.utils.AndroidUtil;
import com.elvifen.eduapp.utils.AsyncImageLoader;
import com.elvifen.eduapp.utils.BitmapManager;
import com.elvifen.eduapp.utils.DateUtils;
import com.elvifen.eduapp.utils.ImageUtils;
import com.elvifen.eduapp.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ZhinanAdapter extends BaseAdapter{
	
	private LayoutInflater mLayoutInflater;
	private Context mContext;
	private Drawable mDefaultDrawable;
	private String alias;
	private String userId;
	private AsyncImageLoader loader;
	private List<OfficeNews.News> news = new ArrayList<News>();
	private BitmapManager bitmapManager = new BitmapManager();
	/**
	 * The context must be an Activity, because it is cast to Activity for the unregister call; any
	 * other context throws ClassCastException. intentFilter and broadcastReceiver are declared
	 * further down, but field initializers run before the constructor body, so both are already
	 * built here.
	 */
	public ZhinanAdapter(Context context, Drawable defaultDrawable,String alise,String uid) {	
		//提供上下文进行通知信息广播		
		userId = uid;
		mContext = context;
		alias=alise;
		mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		loader = new AsyncImageLoader(mContext);
		mDefaultDrawable = defaultDrawable;
		//指定intentFilter的Action，只要Action匹配得上就能接收到广播
		intentFilter.addAction("com.elvifen.eduapp.Read_notice");
		intentFilter.addAction("com.elvifen.eduapp.IS_READ");
		//广播接收者注册
		context.registerReceiver(broadcastReceiver, intentFilter);
		// The receiver is unregistered when that activity is destroyed.
		AndroidUtil.unregisterOnDestroy((Activity) context, broadcastReceiver);
	}
	/**
	 * Stores the caller's list itself rather than a copy, so markRead and markReadColor change the
	 * caller's News objects.
	 */
	public void setDatas(List<OfficeNews.News> news) {
		this.news = news;
		notifyDataSetChanged();
	}
	
	/**
	 * The index must lie within the list, or List.get throws.
	 */
	public News getNews(int i) {
		return news.get(i);
	}
	
	@Override
	public int getCount() {
		return news.size();
	}
	
	@Override
	public Object getItem(int i) {
		return null;
	}
	
	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewgroup) {
		ListViewItem viewItem = null;
		// A recycled row already carries its ListViewItem in its tag, so only a new row is
		// inflated and looked up.
		if (view != null) {
			viewItem = (ListViewItem) view.getTag();
		} else {
			view = mLayoutInflater.inflate(R.layout.zhinan_item, null);
			viewItem = new ListViewItem();		
			viewItem.newsTitleTv = (TextView) view.findViewById(R.id.news_title_tv);	
			viewItem.newsDescTv = (TextView) view.findViewById(R.id.news_desc_tv);		
			viewItem.newsTimeTv = (TextView) view.findViewById(R.id.news_time_tv);	
			viewItem.newsClickTv = (TextView) view.findViewById(R.id.news_click_tv);
			viewItem.ll_tongzhi = (LinearLayout) view.findViewById(R.id.ll_tongzhi);
			viewItem.iv_keng = (ImageView) view.findViewById(R.id.iv_keng);
			viewItem.ll_tongzhi1 = (LinearLayout) view.findViewById(R.id.ll_tongzhi1);
			viewItem.iv_keng1 = (ImageView) view.findViewById(R.id.iv_keng1);
			view.setTag(viewItem);
		}

		News n = this.news.get(i);
		// The branch follows the alias. An alias containing "emsg", or exactly "home01" or
		// "home02", shows the thumbnail area. Any other alias containing "home" shows the fixed
		// logo area. Every other alias also shows the thumbnail area.
		if(alias.indexOf("emsg")!= -1||alias.equals("home01")
				||alias.equals("home02")){
			//收件信息@办公通知@办公建议
			viewItem.ll_tongzhi.setVisibility(View.GONE);
			if (!StringUtils.isNull(n.first_imgsmall)){
				viewItem.ll_tongzhi1.setVisibility(View.VISIBLE);
				List<String> imgs = new ArrayList<String>();
				String img="";
				// Only a "|" after index 0 counts as a separator. For "a.jpg|b.jpg", img is
				// "a.jpg" and imgs holds both names. A value such as "|a.jpg" is kept as one whole
				// name.
				if(n.first_imgsmall.indexOf("|")>0){
					String[] str=StringUtils.split(n.first_imgsmall, "|");
					img=str[0];
					for(int j=0;j<str.length;j++){
						imgs.add(str[j]);
					}
				}else{
					img=n.first_imgsmall;
					imgs.add(img);
				}
				for (String i1 : imgs)
				{
				}	
				// The full image list is kept on the view under R.id.about_body, so code that
				// reads the tag can reach every image, not just the one shown.
				viewItem.iv_keng1.setTag(R.id.about_body,imgs);
				ImageUtils.setImageUrlP(viewItem.iv_keng1,img,R.mipmap.notice_pic,mContext);						
			}else{
				viewItem.ll_tongzhi1.setVisibility(View.GONE);
			}	
		}else if (alias.indexOf("home")!=-1){
			viewItem.ll_tongzhi.setVisibility(View.VISIBLE);
			//首页公告@首页精彩@知识互动
			viewItem.iv_keng.setImageResource(R.mipmap.advice_logo);
		}else
		{
			//发件信息&已发信息
			viewItem.ll_tongzhi.setVisibility(View.GONE);
			if (!StringUtils.isNull(n.first_imgsmall)){
				viewItem.ll_tongzhi1.setVisibility(View.VISIBLE);
				List<String> imgs = new ArrayList<String>();
				String img="";
				if(n.first_imgsmall.indexOf("|")>0){
					String[] str=StringUtils.split(n.first_imgsmall, "|");
					img=str[0];
					for(int j=0;j<str.length;j++){
						imgs.add(str[j]);
					}
				}else{
					img=n.first_imgsmall;
					imgs.add(img);
				}
				
				for (String i1 : imgs)
				{
				}
				
				viewItem.iv_keng1.setTag(R.id.about_body,imgs);
				ImageUtils.setImageUrlP(viewItem.iv_keng1,img,R.mipmap.notice_pic,mContext);
			}else{
				viewItem.ll_tongzhi1.setVisibility(View.GONE);
			}
		} 
		
		//未读或有效期内的条目标题显示为红色
		if((alias.indexOf("news")<0&&alias.indexOf("book")<0&&
			"0".equals(n.read_num) && "0".equals(n.read_end_flg))||("1".equals(n.read_end_flg)&&
			StringUtils.StrToInt(n.read_end_days)>0)||(alias.startsWith("home")&&
			"0".equals(n.read_flg)&&!n.publish_user.equals(userId))
			){
			// Red means one of three cases holds. The first is an unread, unexpired item whose
			// alias contains neither "news" nor "book". The second is read_end_flg "1" with more
			// than zero read_end_days. The third is a "home" alias item with read_flg "0" that was
			// published by someone other than userId.
			viewItem.newsTitleTv.setTextColor(Color.RED);
		} else {
			viewItem.newsTitleTv.setTextColor(Color.BLACK);
		}
				
		viewItem.newsTitleTv.setText(Html.fromHtml(n.title));	
		
		//点击次数
		String click_num=n.click_num + "次点击";
		// For click_num "5" and reply_num "2", the text becomes "5次点击/2条评论".
		if("1".equals(n.reply_flg)){
			click_num=click_num+"/" + n.reply_num + "条评论";
		}
		// A "news" alias puts the date in the description field and the counts in the time field.
		// Other aliases show the adding user, the counts and the time in their own fields.
		if (alias.startsWith("news")) {
			viewItem.newsDescTv.setText(DateUtils.getMDHM(n.publish_time));
			viewItem.newsTimeTv.setText(click_num);
		}else{
			viewItem.newsDescTv.setText(String.valueOf(n.add_user));
				viewItem.newsClickTv.setText(click_num);
				String time=DateUtils.getMDHM(n.publish_time);
			viewItem.newsTimeTv.setText(time);
		}
		return view;	
	}

	/**
	 * 收到已读广播后，将对应条目标题改为黑色或增加点击次数
	 */
	private IntentFilter intentFilter=new IntentFilter();
	/**
	 * The two actions carry the item id under different extra keys, "newsid" and "content_id".
	 */
	private BroadcastReceiver broadcastReceiver=new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			//坚持收到的广播是否为之前设定广播
			if("com.elvifen.eduapp.IS_READ".equals(intent.getAction())){
				//获取新闻id
				String newsid = intent.getStringExtra("newsid");
				markReadColor(newsid);
			}
			if("com.elvifen.eduapp.Read_notice".equals(intent.getAction())){
				//获取id
				String newsId = intent.getStringExtra("content_id");
				markRead(newsId);
			}
		}
	};
	
	/**
	 * Only the first item with a matching content_id changes. Html.fromHtml turns the font tag
	 * into a colour span, which overrides the red set by setTextColor. Each call adds one more
	 * wrapper around the title.
	 */
	public void markReadColor(String newsid) {
		for(int i = 0; i < news.size(); i++) {
			News n = news.get(i);
			if (newsid.equals(n.content_id)) {
				n.title = "<font color='black'>" + n.title + "</font>";
					break;
			}
		}
		notifyDataSetChanged();
	}
	/**
	 * For click_num "7", the new value is "8". The list is refreshed even when no id matches.
	 */
	public void markRead(String tzggId) {
		for(int i = 0; i < news.size(); i++) {
			News n = news.get(i);
			if (tzggId.equals(n.content_id)) {
				n.click_num = String.valueOf(StringUtils.StrToInt(n.click_num)+1);
					break;
			}
		}
		notifyDataSetChanged();
	}
	public static class ListViewItem {
		
		public TextView newsTitleTv;
		
		public TextView newsDescTv;
		
		public TextView newsTimeTv;
		
		public TextView newsClickTv;
		
		public LinearLayout ll_tongzhi;
		
		public ImageView iv_keng;
		
		public LinearLayout ll_tongzhi1;
		
		public ImageView iv_keng1;
	}
	

}
