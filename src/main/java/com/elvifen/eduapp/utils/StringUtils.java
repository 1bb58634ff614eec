/*
 * Static helpers that turn loosely typed input (strings, JSON objects, maps and dates) into
 * display text or primitive values, mostly returning a fallback such as "", 0 or false instead of
 * throwing. Many methods go through isNull and deleteNull, which treat null, empty text or the
 * exact text "null" as absent. split does the tokenizing for getParames and Strings2List. Date
 * helpers build a new SimpleDateFormat on each call, so no date formatter is shared between calls.
 */
package com.elvifen.eduapp.utils;

import android.annotation.SuppressLint;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 字符串处理工具类
 */
public class StringUtils {
	/**
	 * Pattern "#" prints no fraction digits and rounds half-even by default, so
	 * getPercentDesc(0.256f) formats 25.6 as "26".
	 */
	private static final DecimalFormat df = new DecimalFormat("#");
	private static final Pattern chinesePattern = Pattern.compile("[\\u4e00-\\u9fa5]");

	/**
	 * 去掉指定字符串
	 * 
	 * @param src
	 * @param sub
	 * @return
	 */
	public static String subgetString(String src, String sub) {
		// Removes only the first occurrence, so ("a-b-c", "-") gives "ab-c". If sub is absent,
		// indexOf gives -1 and substring throws.
		int postion = src.indexOf(sub);
		int subLength = sub.length();
		int srcLength = src.length();
		return src.substring(0, postion)
				+ src.substring(postion + subLength, srcLength);
	}

	/**
	 * 获取指定字符出现次数
	 * 
	 * @param src
	 * @param target
	 * @return
	 */
	public static int countStr(String src, String target) {
		// Counts non-overlapping matches by recursing on the text after each match. For ("aaaa",
		// "aa") it finds the first match, recurses on "aa", finds one more, and stops on "" for a
		// total of 2.
		if (src.indexOf(target) != -1 && src.indexOf(target) != -1) {
			return 1 + countStr(src.substring(src.indexOf(target) + target.length()),
					target);
		}
		return 0;
	}

	/**
	 * 判断字符串是否为数字
	 * 
	 * @param data
	 * @return
	 */
	public static boolean isNumber(String data) {
		// Accepts only ASCII digits, with no sign or decimal point. An empty string fails because
		// + needs at least one digit.
		Pattern pattern = Pattern.compile("[0-9]+");
		return pattern.matcher(data).matches();
	}
	
	/**
	 * Reads everything after the first ".jsp?" and maps each key=value pair. Pairs with no value
	 * are skipped, a repeated key keeps its last value, and "a=b=c" stores "b". An empty query
	 * makes split return null, and the resulting exception, like any other, makes the method
	 * return null.
	 */
	public static Map<String, String> getParames(String url) {
		Map<String, String> map = null;
		try {
			map = new Hashtable<String, String>();
			String params = url.substring(url.indexOf(".jsp?") + 5);
			String[] valueArr = split(params, "&");
			String[] temp = null;
			for (int i = 0; i < valueArr.length; i++) {
				temp = valueArr[i].split("=");
				if (temp.length > 1) {
					map.put(temp[0], temp[1]);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			map = null;
		}
		return map;
	}

	/**
	 * Adds at most one leading zero. (5, 2) gives "05", and (5, 3) also gives "05".
	 */
	public static String formatNum(int num, int width) {
		String rs = num + "";
		if ((num + "").length() < width) {
			rs = "0" + rs;
		}
		return rs;
	}

	/**
	 * Parses yyyy-MM-dd text in the default time zone and returns null when parsing fails.
	 */
	public static Date parseDate(String time) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		Date date = null;
		try {
			date = f.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	/**
	 * Returns "" for a null object, a blank or "null" key, or a missing key, because org.json
	 * getString throws in that last case. A value that is found is trimmed, and the exact text
	 * "null" becomes "".
	 */
	public static String getString(JSONObject jsonObject, String key) {
		String s = "";
		try {
			if (isNull(jsonObject) || isNull(key)) {
				return s;
			}
			s = deleteNull(jsonObject.getString(key));

		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}
	/**
	 * Same lookup as getString, but the value comes back untrimmed and keeps the text "null".
	 */
	public static String getString1(JSONObject jsonObject, String key) {
		String s = "";
		try {
			if (isNull(jsonObject) || isNull(key)) {
				return s;
			}
			s = jsonObject.getString(key);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}

	/**
	 * Replaces every occurrence of key. src comes back unchanged when it or key is blank or key is
	 * absent, and becomes "" if replace throws, for example when value is null.
	 */
	public static String replaceStr(String src, String key, String value) {
		try {
			if (isNull(src) || isNull(key)) {
				return src;
			}
			if (isHave(src, key))
				src = src.replace(key, value);
		} catch (Exception e) {
			e.printStackTrace();
			src = "";
		}
		return src;
	}

	/**
	 * 分割字符串
	 * 
	 * @param str
	 * @param div
	 * @return
	 */
	public static String[] split(String str, String div) {
		// div.length() runs first, so a null div throws even when str is empty. The whole input
		// and the final token are trimmed, but other tokens are kept as found, including empty
		// ones: " a,,b " split on "," gives ["a", "", "b"].
		int divLength = div.length();
		if (str == null || str.equals(""))
			return null;
		str = str.trim();
		String[] rtnArr = null;
		Vector<String> v = new Vector<String>(3, 2);
		int pos = str.indexOf(div);
		while (pos != -1) {
			String temp = str.substring(0, pos);
			v.add(temp);
			str = str.substring(pos + divLength);
			pos = str.indexOf(div);
		}
		v.add(str.trim());
		rtnArr = new String[v.size()];
		for (int i = 0; i < v.size(); i++)
			rtnArr[i] = v.elementAt(i);
		return rtnArr;
	}

	/**
	 * 将日期类型转成String
	 * 
	 * @param date
	 * @param pattern
	 * @return
	 */
	public static String formatDateTime(Date date, String pattern) {
		if (date == null)
			return "";
		SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
		return dateFormat.format(date);
	}

	/**
	 * 获取日期描述(格式为：星期    18:23)
	 * 
	 * @param time
	 * @return
	 */
	public static String getWeekDesc(String time) {
		// Turns "yyyy-MM-dd HH:mm:ss" text into the default locale's short weekday name followed
		// by hour and minute. Text that does not parse gives "".
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String s = "";
		try {
			Date d = format.parse(time);
			SimpleDateFormat dateFormat = new SimpleDateFormat("E HH:mm");
			s = dateFormat.format(d);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return s;
	}

	/**
	 * 给一个指定的日期时间判断是星期几
	 * 
	 * @param pTime
	 * @return
	 * @throws Exception
	 */
	public static int getDayForWeek(String pTime) throws Exception {
		// Maps Calendar's Sunday=1..Saturday=7 to Monday=1..Sunday=7. Sunday becomes 7 and every
		// other day shifts down by one, so Monday (2) gives 1. Parse errors propagate to the
		// caller.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c = Calendar.getInstance();
		c.setTime(format.parse(pTime));
		int dayForWeek = 0;
		if (c.get(Calendar.DAY_OF_WEEK) == 1) {
			dayForWeek = 7;
		} else {
			dayForWeek = c.get(Calendar.DAY_OF_WEEK) - 1;
		}
		return dayForWeek;
	}

	/**
	 * Expects getDayForWeek's numbering. 7 and any value outside 1..6 fall through to the Sunday
	 * name.
	 */
	public static String getWeekName(int week) {
		String weekName = "星期天";
		switch (week) {
		case 1:
			weekName = "星期一";
			break;
		case 2:
			weekName = "星期二";
			break;
		case 3:
			weekName = "星期三";
			break;
		case 4:
			weekName = "星期四";
			break;
		case 5:
			weekName = "星期五";
			break;
		case 6:
			weekName = "星期六";
			break;
		default:
			break;
		}
		return weekName;
	}

	/*
	 * 获得某天是星期几。
	 */
	public static String getWeekNameForDay(int days) {
		// Moves today by days, where negative values work and Date rolls over month ends. It then
		// formats the result as yyyy-MM-dd text so that getDayForWeek can reuse it. If that lookup
		// fails, the date text itself is returned.
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		Date dt = new Date();
		dt.setDate(dt.getDate() + days);
		String date = sDateFormat.format(dt);
		try {
			date = getWeekName(getDayForWeek(date));
		} catch (Exception e) {
		}
		return date;
	}

	public static String getPercentDesc(float percent) {
		float value = percent * 100;
		return df.format(value);
	}

	public static String getVoiceSecondDesc(int seconds) {
		// Treats the input as milliseconds and keeps one truncated tenth of a second, so 12345
		// gives "12.3''".
		int first = seconds / 1000;
		int second = (seconds % 1000) / 100;
		return first + "." + second + "''";
	}

	public static boolean isNull(String value) {
		// Whitespace-only text counts as null, but "null" matches only exactly, so " null " with
		// spaces does not.
		return (value == null || value.trim().length() == 0 || "null"
				.equals(value));
	}

	/**
	 * A null or empty input makes split return null, which gives an empty list rather than null.
	 */
	public static ArrayList Strings2List(String values, String spit) {
		ArrayList list = new ArrayList();
		String[] arr;
		try {
			arr = split(values, spit);
			if (arr != null && arr.length > 0) {
				for (int i = 0; i < arr.length; i++) {
					list.add(arr[i]);
				}
			}
		} catch (Exception e) {
			Logger.e(e);
		}

		return list;
	}

	/**
	 * 处理Json数据
	 * */
	public static JSONObject deleteNull(JSONObject value) {
		// Works on the serialized text: every occurrence of null becomes an empty string literal
		// and the text is parsed again, so {"a":null} becomes {"a":""}. If that second parse
		// fails, the original object is returned.
		JSONObject obj = value;
		if (value == null) {
			obj = null;
		} else {
			try {
				String temp = value.toString();
				if (temp.indexOf("null") > 0) {
					temp = temp.replace("null", "\"\"");
				}
				obj = new JSONObject(temp);
			} catch (JSONException e) {
				Logger.d(e);
			}
		}
		return obj;
	}

	/**
	 * Trims non-empty text. null, "" and the exact text "null" give "", and whitespace-only text
	 * trims down to "".
	 */
	public static String deleteNull(String value) {
		String obj = "";
		if (value == null || value.length() == 0 || "null".equals(value)) {
			obj = "";
		} else {
			obj = value.trim();
		}
		return obj;
	}

	/**
	 * This overload is chosen for non-String arguments. Only an object whose toString is empty
	 * counts as null, so an empty Map or List, which prints "{}" or "[]", does not.
	 */
	public static boolean isNull(Object value) {
		return value == null || value.toString().length() == 0;
	}

	/**
	 * Unlike getString1, tag is not checked and any failure is swallowed silently, leaving "".
	 */
	public static String getValue(JSONObject object, String tag) {
		String s = "";
		try {
			if (object == null) {
				return s;
			}
			s = object.getString(tag);
		} catch (Exception e) {
		}
		return s;
	}

	/**
	 * Plain substring test that returns false when either side is blank or exactly "null".
	 */
	public static boolean isHave(String value, String item) {
		boolean result = false;
		try {
			if (isNull(value) || isNull(item)) {
				return result;
			}
			if (value.indexOf(item) >= 0) {
				result = true;
			} else {
				result = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Blank, "null" or non-integer text gives 0. "12.5" and " 7" both give 0, because parseInt
	 * accepts neither a decimal point nor spaces.
	 */
	public static int StrToInt(String value) {
		int result = 0;
		try {
			if (isNull(value)) {
				return result;
			}
			result = Integer.parseInt(value);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Normalizes the text through float, so "3" gives "3.0", and text that does not parse gives
	 * "0".
	 */
	public static String StrToFloatStr(String value) {
		String sFloat = "0";
		if (isNull(value)) {
			return sFloat;
		}
		try {
			float f = Float.parseFloat(value);
			sFloat = String.valueOf(f);
		} catch (Exception e) {
		}

		return sFloat;
	}

	public static Float StrToFloat(String value) {
		Float f = Float.parseFloat("0");
		if (isNull(value)) {
			return f;
		}
		try {
			f = Float.parseFloat(value);
		} catch (Exception e) {
			f = Float.parseFloat("0");
		}

		return f;
	}

	/**
	 * Unlike parseInt, parseDouble tolerates surrounding whitespace, so " 2.5 " gives 2.5. Text
	 * that does not parse stays 0.
	 */
	public static double StrToDouble(String value) {
		double f = 0;
		if (isNull(value)) {
			return f;
		}
		try {
			f = Double.parseDouble(value);
		} catch (Exception e) {
			;
		}

		return f;
	}

	public static boolean isMobile(String mobile) {
		// Checks length only: any 11-character string passes, and null throws.
		return mobile.length() == 11;
	}

	public static boolean isVoice(String path) {
		return false;
	}

	public static boolean isImage(String path) {
		return false;
	}

	public static boolean isEmail(String email) {
		String str = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
		Pattern p = Pattern.compile(str);
		Matcher m = p.matcher(email);
		return m.find();
	}

	/**
	 * Parses with the legacy Date(String) constructor, and any failure gives "". DAY_OF_WEEK 1
	 * (Sunday) maps to index 0.
	 */
	public static String getWeekOfString(String dt) {
		String s = "";
		try {
			if (isNull(dt)) {
				return s;
			}
			String[] weekDays = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五",
					"星期六" };
			Calendar cal = Calendar.getInstance();
			cal.setTime(new Date(dt));

			int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
			if (w < 0)
				w = 0;
			s = weekDays[w];
		} catch (Exception e) {
		}

		return s;
	}

	/**
	 * A null dt throws here, unlike the string version.
	 */
	public static String getWeekOfDate(Date dt) {
		String[] weekDays = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };
		Calendar cal = Calendar.getInstance();
		cal.setTime(dt);

		int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
		if (w < 0)
			w = 0;

		return weekDays[w];
	}

	public static String getWeekOfCurrDate() {
		Date currentTime = new Date();

		String[] weekDays = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };
		Calendar cal = Calendar.getInstance();
		cal.setTime(currentTime);
		int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
		if (w < 0)
			w = 0;

		return weekDays[w];
	}

	/**
	 * Same as getWeekOfDate, except that Sunday reads 星期天 instead of 星期日.
	 */
	public static String getWeekOfDate2(Date dt) {
		String[] weekDays = { "星期天", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };
		Calendar cal = Calendar.getInstance();
		cal.setTime(dt);

		int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
		if (w < 0)
			w = 0;

		return weekDays[w];
	}

	public static String getWeekOfDateByLong(long millis) {
		// millis is milliseconds since the epoch.
		return getWeekOfDate2(new Date(millis));
	}

	/**
	 * 格式化为年月日
	 * 
	 * @param d
	 * @return
	 */
	public static String formartToDateDesc(Date d) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		return f.format(d);
	}

	/**
	 * 将yyyy-MM-dd HH:mm:ss格式的日期转为指定格式
	 * 
	 * @param data
	 * @param type
	 * @return
	 */
	public static String formartToDateDesc(String data, String type) {
		// Reformats "yyyy-MM-dd HH:mm:ss" text into the type pattern, so type "MM-dd" keeps only
		// month and day. An invalid pattern or text that does not parse gives "".
		String s = "";
		try {
			SimpleDateFormat f = new SimpleDateFormat(type);
			SimpleDateFormat f1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date d = f1.parse(data);
			s = f.format(d);
		} catch (Exception e) {
		}
		return s;
	}

	/**
	 * 是否全是中文
	 * 
	 * @param text
	 * @return
	 */
	public static boolean isChinese(String text) {
		// Every character must lie in U+4E00..U+9FA5, so digits or punctuation fail. An empty
		// string returns true because the loop body never runs.
		for (int i = 0; i < text.length(); i++) {
			if (!(String.valueOf(text.charAt(i)).matches("[\\u4e00-\\u9fa5]"))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 处理URL中的一些特殊数据
	 * 
	 * @return
	 */
	public static String dealjsessionid(String value) {
		// replace removes every occurrence of this one fixed fragment. Any other jsessionid value
		// is left in place.
		String jsessionid="?jsessionid=5104wv4PPEa9BsIj7HuPRNOJEQ==6081";
		if (value.indexOf(jsessionid)>=0) {
			value=value.replace(jsessionid, "");
		}
		return value;
	}
	
	/**
	 * 将null格式化为空
	 * 
	 * @param strCs
	 * @return
	 */
	public static String formatString(String strCs) {
		if (strCs == null)
			return "";
		return strCs;
	}

	/**
	 * 将null格式化为空,Object转换
	 * 
	 * @param objCs
	 * @return
	 */
	public static String formatString(Object objCs) {
		if (objCs == null)
			return "";
		return objCs.toString();
	}

	/**
	 * 得到日期
	 * 
	 * @param date
	 * @return
	 */
	public static String getDate(String date) {
		// Keeps the text before the first space, so a timestamp loses its time part. A leading
		// space at index 0 leaves the text as it is.
		if (StringUtils.isNull(date)) {
			date = "";
		} else if (date.indexOf(" ") > 0) {
			date = date.split(" ")[0];
		}
		return date;
	}

	/**
	 * 从右边开始截取长度为len的字符串
	 * 
	 * @param date
	 * @param len
	 * @return
	 */
	public static String subStringByLen(String date, int len) {
		// Keeps the last len characters, so ("abcdef", 2) gives "ef". Text no longer than len is
		// returned whole.
		if (StringUtils.isNull(date)) {
			date = "";
		} else if (date.length() > len) {
			date = date.substring(date.length() - len, date.length());
		}
		return date;
	}

	/**
	 * 判断日期先后
	 * 
	 * @param start
	 *            开始日期
	 * @param end
	 *            结束日期
	 * @param flag
	 *            要匹配的日期格式
	 * @return
	 */
	public static boolean dateCompare(String start, String end, String flag) {
		// Returns true when start is not after end, equal dates included. A parse failure gives
		// false.
		boolean result = false;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(flag);
			Calendar startC = Calendar.getInstance();
			Calendar endC = Calendar.getInstance();
			startC.setTime(sdf.parse(start));
			endC.setTime(sdf.parse(end));
			if (startC.compareTo(endC) <= 0) {
				result = true;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 判断日期先后
	 * 
	 * @param start
	 *            开始日期
	 * @param end
	 *            结束日期
	 * @param flag
	 *            要匹配的日期格式
	 * @return
	 */
	public static boolean dateCompareDate(Date start, Date end, String flag) {
		// The comparison uses the full time values, not only the fields in flag. An invalid flag
		// or a null date is caught and gives false.
		boolean result = false;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(flag);
			Calendar startC = Calendar.getInstance();
			Calendar endC = Calendar.getInstance();
			startC.setTime(start);
			endC.setTime(end);
			if (startC.compareTo(endC) <= 0) {
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * List转字符串(StringBuffer带flg)
	 * 
	 * @param list
	 * @return
	 */
	public static String list2Str(List list, String flg) {
		// Joins each toString value with flg, then cuts the trailing flg, so [a, b] with ","
		// builds "a,b," and returns "a,b". A null list or element is caught and gives "".
		String s = "";
		try {
			StringBuffer stringBuffer = new StringBuffer("");
			for (Object object : list) {
				stringBuffer.append(object.toString()).append(flg);
			}
			s = stringBuffer.toString();
			if (s.lastIndexOf(flg) > 0) {
				s = s.substring(0, s.length() - flg.length());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}

	/**
	 * 返回yyyy-MM-dd HH:mm格式的日期时间
	 * 
	 * @param date
	 * @return
	 */
	public static String getDateNoSec(String date) {
		String s = "";
		try {
			// Drops the last three characters, turning "...HH:mm:ss" into "...HH:mm". Null or text
			// shorter than three characters gives "".
			s = date.substring(0, date.length() - 3);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}

	/**
	 * Returns true when the object has a "message" object and either arrayName is blank or message
	 * holds a non-empty array under that name. A missing key makes org.json throw, which is logged
	 * and gives false.
	 */
	public static boolean validateResult(JSONObject jsonObject, String arrayName) {
		boolean result = false;
		if (jsonObject != null) {
			try {
				JSONObject message = jsonObject.getJSONObject("message");
				if (message != null) {
					if (isNull(arrayName)) {
						result = true;
					} else {
						JSONArray jsonArray = message.getJSONArray(arrayName);
						if (jsonArray != null && jsonArray.length() != 0) {
							result = true;
						}
					}
				}
			} catch (JSONException e) {
				Logger.d("validateResult**" + e);
			}
		}
		return result;
	}

	/**
	 * 保留两位小数
	 */
	@SuppressLint("NewApi")
	public static String getPercent1(float num, float total) {
		// Same as getPercent, except that it logs the inputs first.
		String s = "";
		try {
			Logger.d(num + "   " + total);
			double baiy = num * 1.0;
			double baiz = total * 1.0;
			double fen = baiy / baiz;
			DecimalFormat df1 = new DecimalFormat("##.00%"); // ##.00%
																// 百分比格式，后面不足2位的用0补齐
			s = df1.format(fen);
		} catch (Exception e) {
		}
		return s;
	}

	/**
	 * 根据响应时间算字符串 大于12小时的按天算,精确到小数点后一位 不大于12小时都显示小于0.5天
	 * 
	 * @param value
	 *            响应时间 小时
	 * @return 响应：0.5天 or 响应：小于0.5天
	 */
	public static String getDays(String value) {
		String s = "";
		try {
			if (isNull(value)) {
				return s;
			}
			double hours = StrToDouble(value);
			if (hours > 12) {
				// Rounds half-up: 30 hours is 1.25 days, which shows as "1.3天".
				// Text that does not parse counts as 0 and falls into the else branch.
				s = "响应：" + new BigDecimal((hours / 24)).setScale(1, BigDecimal.ROUND_HALF_UP) + "天";
			} else {
				s = "响应：小于0.5天";
			}
		} catch (Exception e) {
		}
		return s;
	}

	/**
	 * 根据key取map中的值 转成字符串
	 * */
	public static String getStringFromMap(Map map, String mapKey) {
		// isNull(map) resolves to the Object overload and is false even for an empty map, so
		// isEmpty does the emptiness check.
		if (isNull(mapKey) || isNull(map) || map.isEmpty()
				|| !map.containsKey(mapKey)) {
			return "";
		}
		return deleteNull(map.get(mapKey).toString());
	}
	
	/**
	 * 根据key取map中的值 转成int
	 * */
	public static int getIntFromMap(Map map, String mapKey) {
		// -1 marks a missing key, while a present value that is not an integer gives 0 from
		// StrToInt. A stored 5 becomes "5" and then 5.
		int result = -1;
		try {
			if (isNull(mapKey) || map==null || map.isEmpty()
					|| !map.containsKey(mapKey)) {
				return result;
			}
			result = StrToInt(map.get(mapKey) + "");

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 根据key取map中的值 转成Object
	 * */
	public static Object getObjectFromMap(Map map, String mapKey) {
		// Returns "" rather than null when there is no value, so callers still get a non-null
		// Object.
		if (isNull(mapKey) || isNull(map) || map.isEmpty()
				|| !map.containsKey(mapKey)) {
			return "";
		}
		return map.get(mapKey);
	}

	@SuppressLint("NewApi")
	public static String getPercent(float num, float total) {
		// Formats the ratio as a percentage with exactly two decimals, so (1, 3) gives "33.33%".
		// The integer digits are optional, so (1, 1000) gives ".10%".
		String s = "";
		try {
			double baiy = num * 1.0;
			double baiz = total * 1.0;
			double fen = baiy / baiz;
			DecimalFormat df1 = new DecimalFormat("##.00%"); // ##.00%
																// 百分比格式，后面不足2位的用0补齐
			s = df1.format(fen);
		} catch (Exception e) {
		}
		return s;
	}
	
	/**
	 *  数字转中文的 第一节 
	 * */
	public static String dealJieci(String str) {
		// Maps "1".."12" to Chinese numerals inside 第…节. Any other non-blank text gives "第节", and
		// blank text gives "".
		if (isNull(str)) {
			return "";
		}
		String result = "";
		if ("1".equals(str)) {
			result = "一";
		} else if ("2".equals(str)) {
			result = "二";
		} else if ("3".equals(str)) {
			result = "三";
		} else if ("4".equals(str)) {
			result = "四";
		} else if ("5".equals(str)) {
			result = "五";
		} else if ("6".equals(str)) {
			result = "六";
		} else if ("7".equals(str)) {
			result = "七";
		} else if ("8".equals(str)) {
			result = "八";
		} else if ("9".equals(str)) {
			result = "九";
		} else if ("10".equals(str)) {
			result = "十";
		} else if ("11".equals(str)) {
			result = "十一";
		}else if ("12".equals(str)) {
			result = "十二";
		}

		return "第"+result+"节";
	}
	
	public static String secToTime(String timeS) {
		String s = "";
		try {
			// Text that is not numeric parses to 0 and shows "0秒". Trace for 3725: minute is 62,
			// which is at least 60, so hour is 1, minute is 2 and second is 5, giving "1小时2分5秒".
			int time = StringUtils.StrToInt(timeS);
			if (time <= 0) {
				return "0秒";
			} else {
				int minute = time / 60;
				if (minute < 60) {
					int second = time % 60;
					if (minute == 0) {
						s = unitFormat(second) + "秒";
					} else {
						s = unitFormat(minute) + "分" + unitFormat(second) + "秒";
					}
				} else {
					int hour = minute / 60;
					minute = minute % 60;
					int second = time - hour * 3600 - minute * 60;
					// hour is at least 1 on this path, so this case means whole days: 86400 gives
					// "1天0小时0分0秒".
					if (hour%24==0) {
						s = unitFormat(hour/24) + "天0小时" + unitFormat(minute) + "分" + unitFormat(second) + "秒";
					}else if(hour<24){
						s = unitFormat(hour) + "小时" + unitFormat(minute) + "分" + unitFormat(second) + "秒";
					}else{
						s = unitFormat(hour/24) + "天" + unitFormat(hour%24) + "小时" + unitFormat(minute) + "分" + unitFormat(second) + "秒";
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			s = timeS;
		}
		return s;
	}

	/**
	 * Both branches produce the plain decimal text with no padding, so 5 gives "5".
	 */
	public static String unitFormat(int i) {
		String retStr = null;
		if (i >= 0 && i < 10)
			retStr = i + "";
		else
			retStr = "" + i;
		return retStr;
	}
	
	/**
	 * 去除两边空格,Object转换
	 * 
	 * @param objCs
	 * @return
	 */
	public static String formatTrimString(Object objCs) {
		String strObj;
		if (objCs == null) {
			strObj = "";
		} else{
			strObj = objCs.toString();
			if (strObj.length() != 0) {
				strObj = strObj.trim();
			}
		}
		
		return strObj;
	}
	/**
	 * Whether id is a whole entry of list: a match bounded by non-alphanumeric characters, so
	 * "t1" is not found in "t10,t2".
	 */
	public static boolean containsId(String list, String id) {
		int from = 0;
		int i;
		while ((i = list.indexOf(id, from)) != -1) {
			int end = i + id.length();
			boolean startOk = i == 0 || !Character.isLetterOrDigit(list.charAt(i - 1));
			boolean endOk = end == list.length() || !Character.isLetterOrDigit(list.charAt(end));
			if (startOk && endOk) {
				return true;
			}
			// Moving one past the match start still finds a later whole entry, as in "t10,t1",
			// where only the second match of "t1" passes both boundary checks.
			from = i + 1;
		}
		return false;
	}

	public static void main(String[] args) {
		// Prints false, because these letters lie outside the CJK range.
		System.out.println(isChinese("asdas"));
	}
}
