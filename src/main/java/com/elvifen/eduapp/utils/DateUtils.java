/*
 * Parses loosely formatted server timestamps and reformats them for display. parse tries three
 * patterns from longest to shortest and accepts the first that matches the start of the trimmed
 * text. getDate and its shortcuts fall back to the raw text when nothing parses. Formatting and
 * weekday names are delegated to StringUtils, and each call builds a new SimpleDateFormat.
 */
package com.elvifen.eduapp.utils;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 服务器时间文字的格式化。输入可以是 yyyy-MM-dd HH:mm:ss（可带 ".0" 等尾巴）、
 * yyyy-MM-dd HH:mm 或 yyyy-MM-dd；不能解析的文字原样返回（空值返回 ""）。
 */
public class DateUtils {

	/**
	 * Order matters. Parsing with a ParsePosition stops where the match ends and ignores the rest,
	 * so "yyyy-MM-dd" would also accept a full timestamp and drop its time; the longest pattern
	 * must come first. For example, "2015-06-01 08:30:00.0" parses with the first pattern, and the
	 * ".0" is ignored.
	 */
	private static final String[] PATTERNS = { "yyyy-MM-dd HH:mm:ss",
			"yyyy-MM-dd HH:mm", "yyyy-MM-dd" };

	/** 按上面的格式依次解析，都不行时为 null */
	static Date parse(String time) {
		if (StringUtils.isNull(time)) {
			return null;
		}
		for (String pattern : PATTERNS) {
			// With a ParsePosition, a failed parse returns null instead of throwing, so the loop
			// can move on to the next pattern.
			Date d = new SimpleDateFormat(pattern).parse(time.trim(),
					new ParsePosition(0));
			if (d != null) {
				return d;
			}
		}
		return null;
	}

	/** 把时间文字转成 pattern 格式，如 getDate("2015-06-01 08:30:00", "yyyy-MM-dd") = "2015-06-01" */
	public static String getDate(String time, String pattern) {
		Date d = parse(time);
		if (d == null) {
			return StringUtils.isNull(time) ? "" : time;
		}
		return dateToStr(d, pattern);
	}

	/** 月-日 时:分，如 "06-01 08:30" */
	public static String getMDHM(String time) {
		return getDate(time, "MM-dd HH:mm");
	}

	/** 月-日，如 "06-01" */
	public static String getMD(String time) {
		return getDate(time, "MM-dd");
	}

	/** 星期几，如 "星期一"；不能解析时为 "" */
	public static String getWeek(String time) {
		Date d = parse(time);
		return d == null ? "" : StringUtils.getWeekOfDate(d);
	}

	/** 当前时间按 pattern 格式 */
	public static String getNowDate(String pattern) {
		return dateToStr(new Date(), pattern);
	}

	public static String dateToStr(Date date, String pattern) {
		return StringUtils.formatDateTime(date, pattern);
	}

	/** 按 pattern 解析，不能解析时为 null */
	public static Date strToDate(String time, String pattern) {
		if (StringUtils.isNull(time)) {
			return null;
		}
		// SimpleDateFormat is lenient by default, so out-of-range values such as month 13 roll
		// over instead of failing.
		return new SimpleDateFormat(pattern).parse(time, new ParsePosition(0));
	}

	/** 月份（yyyy-MM）最后一天，如 getLastDayOfMonth("2016-02") = "2016-02-29" */
	public static String getLastDayOfMonth(String month) {
		Date d = strToDate(month, "yyyy-MM");
		if (d == null) {
			return month;
		}
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		// getActualMaximum accounts for leap years: 28 for 2015-02 and 29 for 2016-02.
		c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
		return dateToStr(c.getTime(), "yyyy-MM-dd");
	}

	/**
	 * time 比 base 晚几天（按日期算，早于 base 为负）；不能解析时为 -1
	 */
	public static long validationTime(String time, String base) {
		// Both strings are parsed as yyyy-MM-dd at local midnight, and any time-of-day text after
		// the date is ignored.
		Date t = strToDate(time, "yyyy-MM-dd");
		Date b = strToDate(base, "yyyy-MM-dd");
		if (t == null || b == null) {
			return -1;
		}
		// 用四舍五入抵消夏令时造成的一小时差
		return Math.round((t.getTime() - b.getTime()) / 86400000.0);
	}
}
