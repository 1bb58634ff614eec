/*
 * Base for response models that stores the numeric statusCode of the response JSON, keeping -1
 * when the JSON is null or lacks a numeric statusCode.
 */
package com.elvifen.eduapp.models;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 应答模型的基类：记下应答的 statusCode，子类从同一个 JSON 解析各自的内容。
 * 只保存可序列化的值（CacheHelper 会把模型写进缓存文件）。
 */
public class JSONModel implements Serializable {

	private static final long serialVersionUID = 4622337414920137515L;

	/** 应答的 statusCode（"0" 为成功）；没有或不是数字时为 -1 */
	private int statusCode = -1;

	public JSONModel(JSONObject json) {
		if (json != null) {
			statusCode = json.optInt("statusCode", -1);
		}
	}

	public int getStatusCode() {
		return statusCode;
	}
}
