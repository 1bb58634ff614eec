/*
 * Parses a response string once into a JSONObject and answers questions about it: success from
 * statusCode, the message text, and msg converted to a map or to a list of maps.
 */
package com.elvifen.eduapp.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * servicecode/method/args 类请求的应答 {"statusCode":"200","msg":...}：
 * statusCode 为 "200" 即成功，msg 为对象时是结果 Map，为数组时是当前页列表，失败时是错误文字。
 * 数组和对象的值原样保留，toString() 得到其 JSON 文本。
 */
public class CaseJSONObject {

	private JSONObject json;

	public CaseJSONObject(String result) {
		try {
			json = new JSONObject(result);
		} catch (Exception e) {
			// Unparseable or null text gives an empty object, so isSuccess returns false and each
			// getter returns an empty result.
			json = new JSONObject();
		}
	}

	public boolean isSuccess() {
		// Only "200" counts; optString also turns a numeric 200 into "200".
		return "200".equals(json.optString("statusCode"));
	}

	/** 应答里的 msg 文字（失败原因） */
	public String getMsg() {
		return json.optString("msg");
	}

	/** msg 对象转成的 Map；msg 不是对象时为空 Map */
	public Map<String, Object> getResultMap() {
		return toMap(json.optJSONObject("msg"));
	}

	/** msg 数组转成的当前页列表；msg 不是数组时为空列表 */
	public List<Map<String, Object>> getResultPageList() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		JSONArray array = json.optJSONArray("msg");
		for (int i = 0; array != null && i < array.length(); i++) {
			list.add(toMap(array.optJSONObject(i)));
		}
		return list;
	}

	private static Map<String, Object> toMap(JSONObject object) {
		Map<String, Object> map = new HashMap<String, Object>();
		if (object == null) {
			return map;
		}
		Iterator<String> keys = object.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			try {
				Object value = object.get(key);
				// JSON null becomes "" so callers get a string instead of JSONObject.NULL; nested
				// arrays and objects are kept as they are.
				map.put(key, value == JSONObject.NULL ? "" : value);
			} catch (JSONException e) {
				map.put(key, "");
			}
		}
		return map;
	}
}
