/*
 * Parses a paged list response into News entries. The constructor reads message.lngcount and
 * message.pagenum, then copies fourteen string fields from each object in message.newslst into a
 * new News, adding them in array order. All parsing happens once, in the constructor; the getters
 * then return the stored values and the live list. A JSONException at any step stops parsing and
 * is only logged, so the object may hold counts but no news, or only the entries read before the
 * failing one.
 */
package com.elvifen.eduapp.models;

import android.util.Log;

import com.elvifen.eduapp.utils.Logger;
import com.elvifen.eduapp.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookList extends JSONModel {

    private static final long serialVersionUID = 3045183955466435757L;

    private int lngcount;
    private int pagenum;
    private List<News> news = new ArrayList<News>();
    /**
     * Starts empty and the constructor does not add to it; it changes only through setNewsTops.
     */
    private List<NewsTop> newsTops = new ArrayList<NewsTop>();


    public BookList(JSONObject json) {
        super(json);

        try {
            Logger.d("+================"+json);
            JSONObject messageObject = json.getJSONObject("message");
            JSONArray newsList = messageObject.getJSONArray("newslst");

            // toplst must exist as an array, because getJSONArray throws otherwise; that skips the
            // counts and every news item. The array itself is not stored.
            messageObject.getJSONArray("toplst");


            setLngcount(messageObject.getInt("lngcount"));
            setPagenum(messageObject.getInt("pagenum"));


            // Each element must be a JSON object; getJSONObject throws on the first one that is
            // not, and earlier items stay in the list.
            for (int i = 0; i < newsList.length(); i++) {
                JSONObject newsJSON = newsList.getJSONObject(i);
                News news = new News();


                news.publish_time = StringUtils.getValue(newsJSON, "publish_time");
                news.first_imgsmall = StringUtils
                        .getValue(newsJSON, "first_imgsmall");

                news.reply_num = StringUtils.getValue(newsJSON, "reply_num");
                news.add_user = StringUtils.getValue(newsJSON, "add_user");
                news.click_num = StringUtils.getValue(newsJSON, "click_num");
                news.deputy_title = StringUtils.getValue(newsJSON,
                        "deputy_title");
                news.source = StringUtils.getValue(newsJSON, "source");
                news.title = StringUtils.getValue(newsJSON, "title");
                news.status = StringUtils.getValue(newsJSON, "status");
                news.content_id = StringUtils.getValue(newsJSON, "content_id");
                news.reply_flg = StringUtils.getValue(newsJSON, "reply_flg");
                news.read_num = StringUtils.getValue(newsJSON, "read_num");
                news.read_end_flg = StringUtils.getValue(newsJSON, "read_end_flg");
                news.read_end_days = StringUtils.getValue(newsJSON, "read_end_days");
                this.news.add(news);

            }

        } catch (JSONException e) {
            Log.d("jw","____"+e.toString());
        }




    }


    public List<NewsTop> getNewsTops() {
        return newsTops;
    }

    public void setNewsTops(List<NewsTop> newsTops) {
        this.newsTops = newsTops;
    }





    /**
     * Returns the same list instance the constructor filled, so a caller that adds or removes
     * entries changes this model.
     */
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
        public String deputy_title;
        public String publish_time;
        public String source;
        public String title;
        public String status;
        public String first_imgsmall;
        public String reply_flg;
        public String reply_num;
        public String add_user;
        public String read_num;
        public String read_end_flg;
        public String read_end_days;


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
