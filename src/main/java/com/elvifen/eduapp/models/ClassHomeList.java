/*
 * Parses a flat array under msg into News entries, one per element, in array order. The first_img
 * key is stored as first_imgsmall and news_id as content_id. The constructor reads no count or
 * page fields, so lngcount and pagenum stay 0 unless set through their setters, and newsTops stays
 * empty. A JSONException stops the loop with no action and keeps only the entries parsed before
 * it.
 */
package com.elvifen.eduapp.models;

import com.elvifen.eduapp.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassHomeList extends JSONModel {

    private static final long serialVersionUID = 3045183955466435757L;

    private int lngcount;
    private int pagenum;
    private List<News> news = new ArrayList<News>();
    private List<NewsTop> newsTops = new ArrayList<NewsTop>();


    public ClassHomeList(JSONObject json) {
        super(json);

        try {
            // msg must be an array at the top level; otherwise nothing is parsed and the list
            // stays empty.
            JSONArray newsList = json.getJSONArray("msg");

            // One variable is reused across iterations, but a fresh News is created on each pass,
            // so list entries never share an instance.
            News news;

            for (int i = 0; i < newsList.length(); i++) {
                JSONObject newsJSON = newsList.getJSONObject(i);
                news = new News();


                news.publish_time = StringUtils.getValue(newsJSON, "publish_time");
                news.first_imgsmall = StringUtils.getValue(newsJSON, "first_img");

                news.reply_flg = StringUtils.getValue(newsJSON, "reply_flg");
                news.click_num = StringUtils.getValue(newsJSON, "click_num");
                news.title = StringUtils.getValue(newsJSON, "title");
                news.publish_user = StringUtils.getValue(newsJSON, "publish_user");
                news.content_id = StringUtils.getValue(newsJSON, "news_id");
                news.read_flg = StringUtils.getValue(newsJSON, "read_flg");
                this.news.add(news);

            }

        } catch (JSONException e) {

        }


    }


    public List<NewsTop> getNewsTops() {
        return newsTops;
    }

    public void setNewsTops(List<NewsTop> newsTops) {
        this.newsTops = newsTops;
    }


    public List<News> getNews() {
        return news;
    }

    public void setNews(List<News> news) {
        this.news = news;
    }

    public int getLngcount() {
        return lngcount;
    }

    public void setLngcount(int lngcount) {
        this.lngcount = lngcount;
    }

    public int getPagenum() {
        return pagenum;
    }

    public void setPagenum(int pagenum) {
        this.pagenum = pagenum;
    }

    public static class News {
        public String click_num;
        public String content_id;
        public String publish_time;
        public String title;
        public String first_imgsmall;
        public String reply_flg;
        public String publish_user;
        public String read_flg;


    }

    public static class NewsTop {
        public String title;
        public String click_num;
        public String content_id;
        public String deputy_title;
        public String publish_time;
        public String first_img;
    }
}
