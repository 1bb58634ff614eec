/*
 * Renders a list of reply entries, each a Hashtable read by key, into rows showing the replying
 * user, a shortened reply time and an HTML body. getView rewrites relative src and href attributes
 * in the body to point at the scheme and host of the configured hospital URL and appends a session
 * query parameter, then may append a rank image chosen by the i1 field. The body is shown through
 * Html.fromHtml with an image getter backed by the adapter's AsyncImageLoader, with links made
 * tappable. setDatas swaps the whole list and refreshes the view.
 */
package com.elvifen.eduapp.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvifen.eduapp.BaseActivity;
import com.elvifen.eduapp.R;
import com.elvifen.eduapp.config.Urls;
import com.elvifen.eduapp.utils.AsyncImageLoader;
import com.elvifen.eduapp.utils.Logger;
import com.elvifen.eduapp.utils.StringUtils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * 留言adapter
 * 
 */
public class NewsPlAdapter extends BaseAdapter {
	String string;
	/**
	 * Raw list whose elements are cast to Hashtable in getView.
	 */
	private List newsplList = new ArrayList();// list数组
	private LayoutInflater inflater;// 用于加载布局文件
	private Context _context;
	private AsyncImageLoader loader;// 图片异步加载类
	private SharedPreferences sharedPreferences;
	String value = "";
	Drawable defaultDrawable = null;

	/**
	 * 构造方法
	 * 
	 * @param context
	 *            当前activity的上下文
	 * @param contacts
	 *            数据源
	 */
	public NewsPlAdapter(Context context, List contacts) {
		this.inflater = LayoutInflater.from(context);
		this._context = context;
		loader = new AsyncImageLoader(_context);
		this.newsplList = contacts;

		sharedPreferences = context.getSharedPreferences("ELVIFEN_NEWAPP_SP",
				Context.MODE_PRIVATE);
	}

	@Override
	public int getCount() {
		return newsplList.size();
	}

	@Override
	public Object getItem(int position) {
		return newsplList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setDatas(List contacts) {
		this.newsplList = contacts;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		getItemViewType(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.news_pl_item, null);
			holder = new ViewHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.news_title_tv);
			holder.descView = (TextView) convertView.findViewById(R.id.news_time_tv);
			holder.unitidView = (TextView) convertView.findViewById(R.id.news_desc_tv);
			holder.layout=(LinearLayout) convertView.findViewById(R.id.parent_layout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Each entry must hold message_reply_user, message_reply_content and i1, because their
		// values are read with toString() and a missing key yields null.
		Hashtable htpl = (Hashtable) newsplList.get(position);
		String retime=StringUtils.formatString(htpl.get("message_reply_time"));
		if(!"".equals(retime))
		{
			// Keeps characters 5 to 15, so a time shaped yyyy-MM-dd HH:mm:ss becomes MM-dd HH:mm;
			// a non-empty time must be at least 16 characters long.
			retime=retime.substring(5, 16);
		}
		holder.nameView.setText(htpl.get("message_reply_user").toString());
		holder.descView.setText(retime);
		String contents = htpl.get("message_reply_content").toString();
		Logger.d("contents="+contents);
		if(!StringUtils.isNull(contents))
		{
			String s_hospitalurl = Urls.getHospitalurl(_context);
			s_hospitalurl = s_hospitalurl.substring(0, s_hospitalurl.indexOf("/", 8));
			Logger.d(s_hospitalurl);
			// The > 0 test only passes when the attribute does not sit at the very start of the
			// content.
			if(contents.indexOf("src=\"")>0)
			{
				if (s_hospitalurl.indexOf("http") > 0) {
				}else
				{
					contents = contents.replaceAll("src=\"(?!http)", "src=\""+s_hospitalurl);
				}
				// The session parameter is added only where the closing quote of the image URL is
				// directly followed by an empty alt attribute.
				contents = contents.replaceAll("\" alt=\"\"", "?jsessionid=SESSION_ID_PLACEHOLDER\" alt=\"\"");
			}
			if(contents.indexOf("href=\"")>0)
			{
				// Relative links get the same host prefix, and the session parameter is added only
				// where the link ends right before target="_blank".
				contents = contents.replaceAll("href=\"(?!http)", "href=\""+s_hospitalurl).replaceAll("\" target=\"_blank\"", "?jsessionid=SESSION_ID_PLACEHOLDER\" target=\"_blank\"");
			}
		}
		// i1 is a rank code: 1, 2 and 3 select level1, level2 and level0 under T/img/rank/ of the
		// full hospital URL, while 0 or an empty value appends nothing.
		String flower=htpl.get("i1").toString();
		if(!StringUtils.isNull(flower))
		{
			StringBuffer sb=new StringBuffer();
			sb.append("<img src=\"");
			sb.append(Urls.getHospitalurl(_context));
			sb.append("T/img/rank/");
			if(!StringUtils.isNull(flower)&&!"0".equals(flower))
			{
				
				if("1".equals(flower))
				{
					sb.append("level1.gif");
				}
				else if("2".equals(flower))
				{
					sb.append("level2.gif");
				}
				else if("3".equals(flower))
				{
					sb.append("level0.gif");
				}
				sb.append("\"  />");
				contents+=sb.toString();
			}
			Log.d("jw","contents=="+contents);
		}
		// A non-empty body is parsed as HTML so the img tags load through the image getter and
		// links respond to taps; an empty body clears text left over from a recycled row.
		if(!StringUtils.isNull(contents))
		{
			holder.unitidView.setMovementMethod(LinkMovementMethod.getInstance());
			holder.unitidView.setText(Html.fromHtml(contents, BaseActivity.getimageGetter(loader, holder.unitidView), null));
		}
		else
		{
			holder.unitidView.setText("");
		}
		return convertView;
	}

	/**
	 * Cached on each row through setTag so findViewById runs only when a row is first inflated.
	 */
	private static class ViewHolder {// 定义控件类
		TextView nameView;// 姓名
		TextView descView;// 时间
		TextView imgsrc;// 图片
		TextView unitidView;// 内容
		TextView unitcoor;
		LinearLayout layout;// 线性布局
	}
}
