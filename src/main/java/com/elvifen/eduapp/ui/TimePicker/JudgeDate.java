/*
 * Checks whether a string is a date in a given SimpleDateFormat pattern, using strict parsing that
 * must consume the whole trimmed input.
 */
package com.elvifen.eduapp.ui.TimePicker;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;

/**
 * 判断字符串是否为给定格式的日期。
 */
public class JudgeDate {

	/**
	 * 整个字符串按 format 严格解析成功才算日期，如 "2015-02-30" 对 "yyyy-MM-dd" 不算。
	 */
	public static boolean isDate(String date, String format) {
		if (date == null || format == null || date.trim().length() == 0) {
			return false;
		}
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		sdf.setLenient(false);
		ParsePosition pos = new ParsePosition(0);
		// The index check rejects trailing text, e.g. "2015-02-01x".
		return sdf.parse(date.trim(), pos) != null && pos.getIndex() == date.trim().length();
	}
}
