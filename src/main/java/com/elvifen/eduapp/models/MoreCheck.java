/*
 * Parses msg into a list of News records, one per element of msg.datalist. Each record takes its
 * own fields from its element, plus can_wirte and now_time copied from the enclosing msg object,
 * so every record in one response carries the same two values. lngcount and pagenum are not set by
 * the constructor and stay 0 unless set through the setters. A JSONException ends parsing with no
 * action and keeps the records added before it.
 */
package com.elvifen.eduapp.models;

import android.util.Log;

import com.elvifen.eduapp.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoreCheck extends JSONModel {

    private static final long serialVersionUID = 8652080209480945322L;

    private List<News> newsList = new ArrayList<MoreCheck.News>();
    private int lngcount;
    private int pagenum;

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

    public MoreCheck(JSONObject json) {
        super(json);
        try {
            JSONObject messageJSON = json.getJSONObject("msg");
            // Logs the whole msg object under tag jw before any field is read.
            Log.d("jw","________________"+messageJSON);

            JSONArray newsArray = messageJSON.getJSONArray("datalist");
            for (int i = 0; i < newsArray.length(); i++) {
                JSONObject newsJSON = newsArray.getJSONObject(i);
                News news = new News();

                // getBoolean throws when can_wirte is missing or is neither a boolean nor the
                // string true or false, which stops parsing before this record is added.
                news.can_wirte = messageJSON.getBoolean("can_wirte");
                news.now_time = StringUtils.getString(messageJSON,"now_time");
                news.id = StringUtils.getString(newsJSON,"id");
                news.time = StringUtils.getString(newsJSON,"time");
                news.things_num = StringUtils.getString(newsJSON,"things_num");
                news.class_id = StringUtils.getString(newsJSON,"class_id");
                news.s1 = StringUtils.getString(newsJSON,"s1");
                news.ill_num = StringUtils.getString(newsJSON,"ill_num");
                news.reporter_id = StringUtils.getString(newsJSON,"reporter_id");
                news.absence = StringUtils.getValue(newsJSON,"absence");
                news.actual = StringUtils.getString(newsJSON,"actual");
                news.due = StringUtils.getString(newsJSON,"due");
                news.reporter_name = StringUtils.getString(newsJSON,"reporter_name");


                newsList.add(news);

            }
        } catch (JSONException e) {

        }
    }

    public List<News> getNewsList() {
        return newsList;
    }

    public void setNewsList(List<News> newsList) {
        this.newsList = newsList;
    }

    public static final class News implements Serializable {

        private static final long serialVersionUID = 135575146088079274L;
        /**
         * Boxed Boolean; for every parsed record it is set from msg rather than from the record's
         * own element.
         */
        public Boolean can_wirte;
        public String now_time;
        public String id;
        public String reporter_name;
        public String time;
        public String things_num;
        public String class_id;
        public String s1;
        public String ill_num;
        public String reporter_id;

        public String absence;
        public String actual;
        public String due;

    }


}
