package com.elvifen.eduapp.utils;

import java.util.Calendar;
import java.util.Date;

/**
 * 日期计算（文本日期为 yyyy-MM-dd，时间为 yyyy-MM-dd HH:mm:ss）。
 */
public class DateFormat {

	/** 当前时间 yyyy-MM-dd HH:mm:ss */
	public static String getStrCurrDatetime() {
		return DateUtils.getNowDate("yyyy-MM-dd HH:mm:ss");
	}

	/** 日期加 days 天，如 addDay("2015-02-28", 1) = "2015-03-01"；不能解析时原样返回 */
	public static String addDay(String date, int days) {
		return add(date, Calendar.DATE, days);
	}

	/** 同 addDay，日期可以不补零，如 getTomorrow("2015-6-1", 7) = "2015-06-08" */
	public static String getTomorrow(String date, int days) {
		return add(date, Calendar.DATE, days);
	}

	/** 日期加 months 个月，如 getMonth("2015-01-01", -1) = "2014-12-01" */
	public static String getMonth(String date, int months) {
		return add(date, Calendar.MONTH, months);
	}

	private static String add(String date, int field, int amount) {
		Date d = DateUtils.strToDate(date, "yyyy-MM-dd");
		if (d == null) {
			return date;
		}
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		c.add(field, amount);
		return DateUtils.dateToStr(c.getTime(), "yyyy-MM-dd");
	}

	public static Date addMinute(Date date, int minutes) {
		return new Date(date.getTime() + minutes * 60000L);
	}

	/** 加一秒 */
	public static Date addSecond(Date date) {
		return new Date(date.getTime() + 1000L);
	}

	/** start 不晚于 end（按 flag 格式比较），同 StringUtils.dateCompare */
	public static boolean dateCompare(String start, String end, String flag) {
		return StringUtils.dateCompare(start, end, flag);
	}

	/**
	 * 时间文字的毫秒数；格式 yyyy-MM-dd HH:mm:ss（时分秒可以不补零）、
	 * yyyy-MM-dd HH:mm 或 yyyy-MM-dd；不能解析时为 0
	 */
	public static long getS(String time) {
		Date d = DateUtils.parse(time);
		return d == null ? 0 : d.getTime();
	}
}
