/*
 * Receives a request's parsed model, raw JSON object, or failure.
 */
package com.elvifen.eduapp.utils;

import com.elvifen.eduapp.models.JSONModel;

import org.json.JSONObject;

public interface ApiCallback {
	void onSuccess(JSONModel model);
	void onSuccessToJson(JSONObject json);
	void onFail();
}
