/*
 * Keeps the server addresses as static fields derived from one school base URL read from shared
 * preferences, with setSchoolUrl rebuilding them together. init refreshes them and the business
 * URL; getHospitalurl rereads the base on each call and rebuilds only when it changed.
 */
package com.elvifen.eduapp.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 服务器地址。没有写死的地址：所有地址都由用户选择学校时保存的学校地址拼出来
 * （SharedPreferences "ELVIFEN_NEWAPP_SP" 的 MAIN_URL，没有时用 UNITURL）。
 * MAIN_URL 由 UnitsActivity 写入学校地址，LoginActivity.addSchoolUrl 再把
 * "名称 分隔符 地址 分隔符 id" 追加在后面，所以当前学校是其中最后一个地址。
 * 学校地址都以 "/" 结尾，各路径直接接在后面。
 */
public class Urls {

	private static final String SP_NAME = "ELVIFEN_NEWAPP_SP";

	/** 当前学校地址（以 "/" 结尾），init 之前为 "" */
	private static String schoolUrl = "";
	/** 学校业务（action/...）地址，见 getBzschoolurl */
	private static String bzschoolurl = "";

	/** service=Bean.method 类请求 */
	public static String API_URL = "";
	/** servicecode/method/args 类请求 */
	public static String API_URL_WX = "";
	/** 新闻详情页，后面接 "?..." */
	public static String NEWS_BASE_PATH = "";
	/** 站点根地址（以 "/" 结尾），图片、附件、页面的相对路径接在后面 */
	public static String IMAGE_BASE_PATH = "";
	/** 读书列表页，后面接用户 id */
	public static String READ_LIST = "";
	public static String WELCOME_URL = "";
	public static String BARCODE_URL = "";
	public static String DOWN_PATH = "";
	/** 免责声明 */
	public static String MZSM_URL = "";
	/** 功能介绍 */
	public static String INTRODUCION_URL = "";

	/**
	 * 从保存的设置读出学校地址并刷新所有地址；学校业务地址取 UNITURL（没有时为 ""）。
	 * 选择学校、启动时调用。
	 */
	public void init(Context context) {
		SharedPreferences sp = context.getSharedPreferences(SP_NAME,
				Context.MODE_PRIVATE);
		setSchoolUrl(readSchoolUrl(sp));
		// UNITURL is stored as it is, without the slash that readSchoolUrl adds.
		setBzschoolurl(sp.getString("UNITURL", ""));
	}

	/**
	 * 学校业务（action/...）地址；没有设置时返回 ""，调用方再用 UNITURL 并 setBzschoolurl。
	 */
	public String getBzschoolurl() {
		return bzschoolurl;
	}

	public void setBzschoolurl(String url) {
		bzschoolurl = url == null ? "" : url;
	}

	/**
	 * 当前学校地址（以 "/" 结尾），每次按保存的设置重新读取，地址变了时一并刷新静态地址。
	 */
	public static String getHospitalurl(Context context) {
		String url = readSchoolUrl(context.getSharedPreferences(SP_NAME,
				Context.MODE_PRIVATE));
		// Comparing with the cached base avoids rebuilding every path on each call.
		if (!url.equals(schoolUrl)) {
			setSchoolUrl(url);
		}
		return url;
	}

	private static synchronized void setSchoolUrl(String base) {
		schoolUrl = base;
		IMAGE_BASE_PATH = base;
		// Each path is the base plus a fixed suffix, which relies on the base ending in "/"; an
		// empty base leaves only the suffixes.
		API_URL = base + "action/InvokeActionMobile";
		API_URL_WX = base + "action/InvokeActionWx";
		NEWS_BASE_PATH = base + "News/newsmobile.jsp";
		READ_LIST = base + "Mobile/read_list.jsp?userid=";
		WELCOME_URL = base + "Mobile/welcome.jpg";
		BARCODE_URL = base + "Mobile/barcode.png";
		DOWN_PATH = base + "Mobile/download.jsp";
		MZSM_URL = base + "Mobile/mzsm.html";
		INTRODUCION_URL = base + "Mobile/introduction.html";
	}

	/**
	 * MAIN_URL 里最后一个地址（从最后一个 "http" 起到其后最后一个 "/"），
	 * MAIN_URL 为空时用 UNITURL。
	 */
	private static String readSchoolUrl(SharedPreferences sp) {
		String s = sp.getString("MAIN_URL", "");
		int start = s.lastIndexOf("http");
		// No "http" in MAIN_URL, including an empty value, falls back to UNITURL with a slash
		// added; if both are empty, the result is "".
		if (start < 0) {
			return addSlash(sp.getString("UNITURL", ""));
		}
		int sep = s.indexOf("://", start);
		int end = s.lastIndexOf('/');
		// The result runs from the last "http" to the last "/" in the whole value. For an address
		// with only a host and no slash after it, that "/" is the second slash of "://", exactly
		// sep + 2, so the fallback appends "/" instead.
		return sep >= 0 && end > sep + 2 ? s.substring(start, end + 1)
				: addSlash(s.substring(start));
	}

	private static String addSlash(String url) {
		// An empty string stays empty, so a missing address never becomes a lone "/".
		return url.length() == 0 || url.endsWith("/") ? url : url + "/";
	}
}
