/*
 * Parses a news list response: after the base class reads statusCode, it walks message.newslst,
 * copies each entry's fields read by StringUtils.getValue into a News object, and also keeps
 * message.pagenum.
 */
package com.elvifen.eduapp.models;

import com.elvifen.eduapp.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 办公新闻列表（newsMobileBP.getNewsList）：message.newslst 的各条和 message.pagenum。
 */
public class OfficeNews extends JSONModel {

	private static final long serialVersionUID = -2215937340457061183L;

	private int pagenum;
	private List<News> newsList = new ArrayList<News>();

	public OfficeNews(JSONObject json) {
		// json must be non-null: super accepts null, but json.getJSONObject below would then throw
		// NullPointerException, which the JSONException catch does not cover.
		super(json);
		try {
			JSONObject messageObject = json.getJSONObject("message");
			// pagenum is read before the list, so it is kept even when newslst is missing, and it
			// defaults to 0.
			pagenum = messageObject.optInt("pagenum");
			// A missing message or newslst throws here, before the loop, and leaves the list
			// empty.
			JSONArray array = messageObject.getJSONArray("newslst");
			// 某条解析失败时停止，已解析的保留
			for (int i = 0; i < array.length(); i++) {
				JSONObject newsJSON = array.getJSONObject(i);
				News news = new News();
				news.content_id = StringUtils.getValue(newsJSON, "content_id");
				news.title = StringUtils.getValue(newsJSON, "title");
				news.publish_time = StringUtils.getValue(newsJSON, "publish_time");
				news.publish_user = StringUtils.getValue(newsJSON, "publish_user");
				news.add_user = StringUtils.getValue(newsJSON, "add_user");
				news.click_num = StringUtils.getValue(newsJSON, "click_num");
				news.first_imgsmall = StringUtils.getValue(newsJSON, "first_imgsmall");
				news.reply_num = StringUtils.getValue(newsJSON, "reply_num");
				news.reply_flg = StringUtils.getValue(newsJSON, "reply_flg");
				news.read_flg = StringUtils.getValue(newsJSON, "read_flg");
				news.read_num = StringUtils.getValue(newsJSON, "read_num");
				news.read_end_flg = StringUtils.getValue(newsJSON, "read_end_flg");
				news.read_end_days = StringUtils.getValue(newsJSON, "read_end_days");
				newsList.add(news);
			}
		} catch (JSONException e) {
		}
	}

	public List<News> getNewsList() {
		return newsList;
	}

	public int getPagenum() {
		return pagenum;
	}

	/** 与 NewsList.News 同样的字段 */
	public static class News extends NewsList.News {
	}
}
