package com.elvifen.eduapp.models;

import com.elvifen.eduapp.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通讯录九宫格的类目（newsMobileBP.getNewsType alias=txl）：message.typetree 的各项
 * {type_id, type_name, alias, iconurl}。
 */
public class YiyuanJieshao {

	private List<JieshaoType> yiyuanTypeList = new ArrayList<JieshaoType>();

	public YiyuanJieshao(JSONObject json) {
		try {
			JSONArray array = json.getJSONObject("message").getJSONArray("typetree");
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				JieshaoType type = new JieshaoType();
				type.type_id = StringUtils.getString(object, "type_id");
				type.type_name = StringUtils.getString(object, "type_name");
				type.alias = StringUtils.getString(object, "alias");
				type.iconurl = StringUtils.getString(object, "iconurl");
				yiyuanTypeList.add(type);
			}
		} catch (JSONException e) {
		}
	}

	public List<JieshaoType> getYiyuanTypeList() {
		return yiyuanTypeList;
	}

	public static class JieshaoType {
		public String type_id;
		public String type_name;
		public String alias;
		public String iconurl;
	}
}
