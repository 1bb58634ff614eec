/*
 * Starts each request's parameters with the login name, name and unit name read from the app's
 * shared preferences.
 */
package com.elvifen.eduapp.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.lidroid.xutils.http.RequestParams;

/**
 * servicecode/method/args 类请求的参数（经 HttpUtilsFinal 发往 Urls.API_URL_WX）。
 * 构造时带上当前用户的登录名、姓名和单位名（明文，同 ApiClient 的公共参数），服务端据此识别用户。
 */
public class RequestParamsFinal extends RequestParams {

	public RequestParamsFinal(Context context) {
		// Missing preference values are sent as empty strings instead of being left out.
		SharedPreferences sp = context.getSharedPreferences("ELVIFEN_NEWAPP_SP", Context.MODE_PRIVATE);
		addQueryStringParameter("loginname", sp.getString("USER_LOGINNAME", ""));
		addQueryStringParameter("username", sp.getString("NAME", ""));
		addQueryStringParameter("unitname", sp.getString("UNITNAME", ""));
	}
}
