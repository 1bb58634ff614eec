/*
 * Builds one News list from three response shapes, chosen by constructor overload: a paged news
 * list under message, a reading list under msg with a page number, and a single reading summary
 * under msg. The last two map their data onto the same News fields, putting HTML markup into title
 * and reusing click_num, add_user and content_id for reading data, and they set the other text
 * fields to empty strings. A JSONException is logged and leaves whatever was added before it. None
 * of the constructors fills newsTops.
 */
package com.elvifen.eduapp.models;

import android.util.Log;

import com.elvifen.eduapp.utils.DateUtils;
import com.elvifen.eduapp.utils.Logger;
import com.elvifen.eduapp.utils.StringUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsList extends JSONModel {

    private static final long serialVersionUID = 3045183955466435757L;

    private int lngcount;
    private int pagenum;
    private List<News> news = new ArrayList<News>();
    private List<NewsTop> newsTops = new ArrayList<NewsTop>();


    public NewsList(JSONObject json) {
        super(json);

        try {
            Logger.d("+================"+json);
            JSONObject messageObject = json.getJSONObject("message");
            JSONArray newsList = messageObject.getJSONArray("newslst");

            // toplst must exist as an array; if it does not, the exception skips the counts and
            // all news. The array is not kept.
            messageObject.getJSONArray("toplst");


            // Here lngcount and pagenum come straight from the response, while the reading-list
            // constructor derives them.
            setLngcount(messageObject.getInt("lngcount"));
            setPagenum(messageObject.getInt("pagenum"));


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
                news.publish_user = StringUtils.getValue(newsJSON, "publish_user");
                news.content_id = StringUtils.getValue(newsJSON, "content_id");
                news.reply_flg = StringUtils.getValue(newsJSON, "reply_flg");
                news.read_flg = StringUtils.getValue(newsJSON, "read_flg");
                news.read_num = StringUtils.getValue(newsJSON, "read_num");
                news.read_end_flg = StringUtils.getValue(newsJSON, "read_end_flg");
                news.read_end_days = StringUtils.getValue(newsJSON, "read_end_days");
                this.news.add(news);

            }
        } catch (JSONException e) {
            Log.d("jw","____"+e.toString());
        }

    }

    /**
     * 读书列表
     * @param json
     * @param page
     */
    public NewsList(JSONObject json,int page) {
        super(json);

        try {
            Logger.d("+================"+json);
            JSONArray readList = json.getJSONArray("msg");
            // lngcount is the number of entries in this msg array, not a total across pages; an
            // empty array gives 0 and no news. pagenum is simply the page passed in.
            setLngcount(readList.length());
            setPagenum(page);
            for (int i = 0; i < readList.length(); i++) {
                JSONObject newsJSON = readList.getJSONObject(i);
                News news = new News();
                // publish_time becomes a range: both ends go through DateUtils.getMD and are
                // joined by " 至 ", so a missing or odd date shows as whatever getMD returns for
                // it.
                news.publish_time =DateUtils.getMD(StringUtils.getValue(newsJSON, "read_begin"))+" 至 "+ DateUtils.getMD(StringUtils.getValue(newsJSON, "read_end"));
                news.first_imgsmall = StringUtils
                        .getValue(newsJSON, "first_imgsmall");

                news.reply_num = "";
                String readStatus = StringUtils.getValue(newsJSON, "read_status");
                String statusText="";
                // Only the exact string "1" counts as finished and gets the green 已读完 label; any
                // other value, including empty or missing, gets the black 未读完 label.
                if("1".equals(readStatus)){
                    statusText = "<font color='#009600'>已读完</font>";
                }else{
                    statusText = "<font color='black'>未读完</font>";
                }

                // Example: book_name X with read_status 1 gives 《X》, two spaces, then <font
                // color='#009600'>已读完</font>, so title holds HTML markup rather than plain text.
                news.title = "《"+StringUtils.getValue(newsJSON, "book_name")+"》"+"  "+statusText;
                // Reading data travels in fields named for news: read_minute in click_num,
                // type_name in add_user and finish_id in content_id.
                news.click_num = StringUtils.getValue(newsJSON, "read_minute");
                // Fields with no reading counterpart get "" so that none of them is left null.
                news.deputy_title = "";
                news.source = "";
                news.add_user = StringUtils.getValue(newsJSON, "type_name");
                news.status = "";
                news.content_id = StringUtils.getValue(newsJSON, "finish_id");
                news.reply_flg = "";
                news.read_num = "";
                news.read_end_flg = "";
                news.read_end_days = "";
                this.news.add(news);
            }

        } catch (JSONException e) {
            Log.d("jw","____"+e.toString());
        }

    }

    /**
     * 读书信息界面
     * @param json
     * @param page
     */
    public NewsList(JSONObject json,String page) {
        super(json);

        try {
            Logger.d("+================"+json);
            // The summary is a single entry, and count and page are set to 1 before msg is read,
            // so they stay 1 even when parsing then fails and the list is empty.
            setLngcount(1);
            setPagenum(1);

            JSONObject newsJSON= json.getJSONObject("msg");

            News news = new News();
            news.publish_time ="";
            news.first_imgsmall = "";
            news.reply_num = "";

            // The whole summary becomes one HTML string in title. Lines are separated by <br />
            // and padded with &nbsp;.
            StringBuffer sb = new StringBuffer();
            // Each getInt throws if its key is missing or not numeric; because the News is added
            // only at the end, one bad field leaves the list empty.
            sb.append("读书量:&nbsp;&nbsp;  "+newsJSON.getInt("readCt")+"本");
            sb.append("<br /><br />");
            sb.append("读书次数: &nbsp;&nbsp; "+newsJSON.getInt("readTimes")+"次");
            sb.append("<br /><br />");
            // readMinute is turned into hours with one decimal, halves rounded up: 125 minutes
            // gives 2.083, shown as 2.1, and 75 gives 1.25, shown as 1.3.
            BigDecimal bd=new BigDecimal(newsJSON.getInt("readMinute")).divide(new BigDecimal(60), 1, BigDecimal.ROUND_HALF_UP);
            BigDecimal rounded=bd.setScale(1,BigDecimal.ROUND_HALF_UP);
            sb.append("读书时间:&nbsp;&nbsp;  "+rounded+"时");
            sb.append("<br /><br />");
            sb.append("平均每次:&nbsp;&nbsp;  "+newsJSON.getInt("eachReadMinute")+"分");
            sb.append("<br /><br />");

            sb.append("藏书量:&nbsp;&nbsp;  "+newsJSON.getInt("bookCt")+"本");
            sb.append("<br /><br />");
            sb.append("读书札记:&nbsp;&nbsp;  "+newsJSON.getInt("newsCt")+"篇");
            sb.append("<br /><br />");
            sb.append("佳作赏析:&nbsp;&nbsp;  "+newsJSON.getInt("newsCt2")+"篇");
            sb.append("<br /><br />");
            sb.append("推荐佳作: &nbsp;&nbsp; "+newsJSON.getInt("newsCt3")+"篇");
            sb.append("<br /><br />");

            sb.append("留言数:&nbsp;&nbsp;  "+newsJSON.getInt("msgCt")+"篇");
            sb.append("<br /><br />");
            sb.append("评论数: &nbsp;&nbsp; "+newsJSON.getInt("replyCt")+"篇");
            sb.append("<br /><br />");

            sb.append("总积分:&nbsp;&nbsp;  "+newsJSON.getInt("integralScore")+"分");
            sb.append("<br /><br />");
            sb.append("总信用: &nbsp;&nbsp; "+newsJSON.getInt("creditScore")+"分");

            // Only title carries data in this entry; every other field is set to an empty string
            // below.
            news.title = sb.toString();


            news.click_num = "";
            news.deputy_title = "";
            news.source = "";
            news.add_user = "";
            news.status = "";
            news.content_id = "";
            news.reply_flg = "";
            news.read_num = "";
            news.read_end_flg = "";
            news.read_end_days = "";
            this.news.add(news);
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

    /**
     * This News adds publish_user and read_flg to the BookList fields. It is a separate nested
     * class, so its instances cannot be used as BookList.News.
     */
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
