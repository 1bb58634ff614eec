/*
 * Turns the msg array into a list of NewsMng entries holding type_name and type_id, one per
 * element, in array order. Parsing runs only in the constructor. A JSONException, such as a
 * missing msg array or an element that is not an object, stops the loop and leaves only the
 * entries already added.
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
 * 班级类目模型，解析 msg 数组中的类目
 */

public class ClassHomeTypes extends JSONModel {
    public static final String TAG = "NewsTypes";

    private static final long serialVersionUID = -9077913720350452114L;

    private List<NewsMng> newsMngList = new ArrayList<NewsMng>();


    public ClassHomeTypes(JSONObject json) {
        super(json);
        try {
            JSONArray jsonArray = json.getJSONArray("msg");
            for (int i = 0; i < jsonArray.length(); i++) {
                NewsMng newsMng = new NewsMng();
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                newsMng.type_name = StringUtils.getString(jsonObject,"type_name");
                newsMng.type_id = StringUtils.getString(jsonObject,"type_id");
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
     * Serializable with a fixed version; both fields hold whatever StringUtils.getString returns
     * for their keys.
     */
    public static final class NewsMng implements Serializable {

        private static final long serialVersionUID = -1136586955422042305L;

        public String type_name;
        public String type_id;

    }


}
