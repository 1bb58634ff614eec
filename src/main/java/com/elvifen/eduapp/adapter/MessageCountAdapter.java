/*
 * Shows one row per conversation from a Hashtable: avatar loaded through a shared
 * AsyncImageLoader, sender, time, decoded last message and unread count. Besides the text, ids and
 * flags are stored as view tags, so the list page can read them back from the clicked row.
 */
package com.elvifen.eduapp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvifen.eduapp.R;
import com.elvifen.eduapp.utils.AsyncImageLoader;
import com.elvifen.eduapp.utils.ImageUtils;
import com.elvifen.eduapp.utils.StringUtils;
import com.elvifen.eduapp.utils.UnicodeParser;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * 消息列表：每个会话的头像、发送人、时间、最后一条内容和未读数。
 * 点击时列表页从行中读取：name_tv 的 tag 为发送人 id，unread_tv 的 tag 为接收方 id（群聊为群 id），
 * time_tv 的 tag 为 flag，desc_tv 的 tag 为消息类型。
 */
public class MessageCountAdapter extends MyBaseAdapter<Hashtable> {
	/**
	 * One loader per adapter, reused for every row's avatar.
	 */
	private AsyncImageLoader loader;

	public MessageCountAdapter(Context context) {
		super(context, new ArrayList<Hashtable>(), R.layout.messagelist_item);
		loader = new AsyncImageLoader(context);
	}

	/** rows: Hashtable 行；userId（当前用户）不用，行里已分好发送人和接收方 */
	@SuppressWarnings("unchecked")
	public void setDatas(List list, String userId) {
		setData(list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = super.getView(position, convertView, parent);
		Hashtable ht = mList.get(position);
		// A missing or failed avatar falls back to the my_administrtors image passed here.
		ImageUtils.setImageUrl2((ImageView) convertView.findViewById(R.id.head_iv),
				(String) ht.get("add_photo"), loader, R.mipmap.my_administrtors);
		TextView name = (TextView) convertView.findViewById(R.id.name_tv);
		name.setText((String) ht.get("add_user"));
		name.setTag(ht.get("add_userid"));
		TextView time = (TextView) convertView.findViewById(R.id.time_tv);
		time.setText((String) ht.get("add_time"));
		time.setTag(ht.get("flag"));
		TextView desc = (TextView) convertView.findViewById(R.id.desc_tv);
		// The stored text goes through decode2, and its result through decode1 with the context,
		// before it is shown.
		desc.setText(UnicodeParser.decode1(UnicodeParser.decode2((String) ht.get("context")), mInflater.getContext()));
		desc.setTag(ht.get("type"));
		TextView unread = (TextView) convertView.findViewById(R.id.unread_tv);
		String count = (String) ht.get("messagecount");
		unread.setText(count);
		unread.setTag(ht.get("receive_userid"));
		// INVISIBLE rather than GONE keeps the badge's space in the row; a count of 0 hides it
		// while the text and tag are still set.
		unread.setVisibility(StringUtils.StrToInt(count) > 0 ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}
}
