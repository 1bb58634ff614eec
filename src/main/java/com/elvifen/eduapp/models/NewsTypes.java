/*
 * Reads the category array at message.typetree and turns each element into a NewsMng, copying nine
 * keys as strings: name goes into type_name and children into childTree. The constructor is the
 * only place that fills the list. A JSONException, such as a missing message or typetree, stops
 * parsing and leaves only the entries already added.
 */
package com.elvifen.eduapp.models;

import com.elvifen.eduapp.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新闻类目模型，解析 message.typetree 中的类目
 */

public class NewsTypes extends JSONModel {
    public static final String TAG = "NewsTypes";

    private static final long serialVersionUID = -9077913720350452114L;

    private List<NewsMng> newsMngList = new ArrayList<NewsMng>();


    public NewsTypes(JSONObject json) {
        super(json);
        try {
            JSONArray jsonArray = json.getJSONObject("message").getJSONArray(
                    "typetree");
            for (int i = 0; i < jsonArray.length(); i++) {
                NewsMng newsMng = new NewsMng();
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                newsMng.type_name = StringUtils.getString(jsonObject,"name");
                newsMng.alias = StringUtils.getString(jsonObject,"alias");
                newsMng.type_id = StringUtils.getString(jsonObject,"type_id");
                newsMng.count = StringUtils.getString(jsonObject,"count");
                newsMng.childlength = StringUtils.getString(jsonObject,"childlength");
                newsMng.menuid = StringUtils.getString(jsonObject,"menuid");
                newsMng.img = StringUtils.getString(jsonObject,"img");
                newsMng.childcount = StringUtils.getString(jsonObject,"childcount");
                // children is read through StringUtils.getString, so any nested categories are
                // kept as that one string, not as parsed NewsMng entries, and deeper levels are
                // not walked.
                newsMng.childTree = StringUtils.getString(jsonObject,"children");
                newsMngList.add(newsMng);

            }
        } catch (JSONException e) {

        }

    }

    public List<NewsMng> getNewsMngList() {
        return newsMngList;
    }

    public void setNewsMngList(List<NewsMng> newsMngList) {
        this.newsMngList = newsMngList;
    }

    /**
     * Serializable with a fixed version; its fields are all strings holding whatever
     * StringUtils.getString returned for each key.
     */
    public static final class NewsMng implements Serializable {

        private static final long serialVersionUID = -1136586955422042305L;

        public String type_name;
        public String alias;
        public String type_id;
        public String count;
        public String childlength;
        public String menuid;
        public String img;
        public String childcount;
        public String JSONObject;
        public String childTree;
        public String parentid;

    }


}
