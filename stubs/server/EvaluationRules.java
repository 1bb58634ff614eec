/*
 * Rules of the stand-in school server for process evaluation (service 23) and sport records (service 31):
 * ratings sent joined ("student#category#item@$...") are stored one row each and summed per student and category;
 * a sport record's "item-time#item-time" is shown as its items and times, counted and summed per record, department
 * and grade. Names and scores are looked up in the school's tables: students, processtypes and quotas (23);
 * sportitems, sporttimes and people (31).
 */
package server;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static server.SchoolServer.where;

final class EvaluationRules {
	/** What a stored rating shows, looked up by its ids. */
	static final String RATING = "{user_name: 'user_id@students.user_id.name', type_name: 'type_id@processtypes.type_id.type_name',"
			+ " quota_name: 'quota_id@quotas.quota_id.quota_name', score: 'quota_id@quotas.quota_id.score'}";
	/** What one item of a sport record shows. */
	static final String SPORT_ITEM = "{item_name: 'item_id@sportitems.item_id.item_name', set_time: 'time_id@sporttimes.time_id.set_time'}";

	private EvaluationRules() {
	}

	/**
	 * B:23/getProcessStatList (op "none"): the year, semester and class the app picked ("null" or none: the school's
	 * current term and the class the asker heads) and the name searched are answered back with the class's label; its
	 * students, each with the scores of their ratings of that term summed per category (a_<type_id>_sum, "" for none)
	 * and in all (totalscore).
	 */
	static Object processStat(SchoolServer server, JSONObject spec, Map<String, String> p, Object payload) throws JSONException {
		term(server, spec, p, "yearly", "semester", "class_id");
		JSONObject out = (JSONObject) server.list(spec, p);
		out.put("currentyearly", p.get("yearly")).put("currentsemester", p.get("semester")).put("currentclassid", p.get("class_id"));
		out.put("currentusername", p.get("search"));
		out.put("currentclassname", label(out.getJSONArray("classlist"), p.get("class_id")));
		JSONArray students = out.getJSONArray("datalist"), rows = new JSONArray();
		JSONArray ratings = server.table("processes");
		for (int i = 0; i < students.length(); i++) {
			JSONObject s = new JSONObject(students.getJSONObject(i).toString());
			s.put("class_full_name", label(out.getJSONArray("classlist"), s.optString("class_id")));
			Map<String, BigDecimal> sums = new HashMap<String, BigDecimal>();
			BigDecimal total = BigDecimal.ZERO;
			JSONArray mine = where(ratings, "user_id", s.optString("user_id"), "yearly", p.get("yearly"), "semester", p.get("semester"));
			for (int j = 0; j < mine.length(); j++) {
				JSONObject r = mine.getJSONObject(j);
				BigDecimal score = number(joined(server, RATING, r).optString("score"));
				String key = "a_" + r.optString("type_id") + "_sum";
				sums.put(key, score.add(sums.containsKey(key) ? sums.get(key) : BigDecimal.ZERO));
				total = total.add(score);
			}
			JSONArray types = out.getJSONArray("newsTypelist");
			for (int j = 0; j < types.length(); j++) {
				String key = "a_" + types.getJSONObject(j).optString("type_id") + "_sum";
				s.put(key, sums.containsKey(key) ? text(sums.get(key)) : "");
			}
			rows.put(s.put("totalscore", text(total)));
		}
		return out.put("datalist", rows);
	}

	/**
	 * B:23/addProcess (op "none" on the ratings' table): one row per "student#category#item" of records, with the term,
	 * class, appraiser (and "stamp" time); the photo sent as "file Data<i>", i being the student's place in the class
	 * as toAddProcess lists it, is the row's annex_path.
	 */
	static Object addRatings(SchoolServer server, JSONObject spec, Map<String, String> p, Object payload) throws JSONException {
		JSONArray mates = where(server.table("students"), "class_id", p.get("class_id"));
		List<String> order = new ArrayList<String>();
		for (int i = 0; i < mates.length(); i++) {
			order.add(mates.getJSONObject(i).optString("user_id"));
		}
		String[] records = String.valueOf(p.get("records")).split("@\\$");
		for (String record : records) {
			if (record.split("#").length < 3) {
				return "!评价格式错误";
			}
		}
		for (String record : records) {
			String[] f = record.split("#");
			Map<String, String> row = new HashMap<String, String>();
			for (String k : new String[] { "yearly", "semester", "class_id", "appraiser" }) {
				row.put(k, p.get(k));
			}
			row.put("appraise_user_name", p.get("username"));
			row.put("user_id", f[0]);
			row.put("type_id", f[1]);
			row.put("quota_id", f[2]);
			String photo = p.get("file Data" + order.indexOf(f[0]));
			if (photo != null && photo.length() > 0) {
				row.put("annex_path", photo);
			}
			server.add(spec, row);
		}
		return "";
	}

	/**
	 * B:23/getProcessList (op "none"): the student's ratings of the term picked (none: the school's current), with their names
	 * and scores; a rating without a photo shows the picture annex/none.png (the app can't load an empty path).
	 */
	static Object processRecords(SchoolServer server, JSONObject spec, Map<String, String> p, Object payload) throws JSONException {
		term(server, spec, p, "yearly", "semester");
		JSONObject out = (JSONObject) server.list(spec, p);
		out.put("currentyearly", p.get("yearly")).put("currentsemester", p.get("semester"));
		JSONArray ratings = out.getJSONArray("datalist"), rows = new JSONArray();
		for (int i = 0; i < ratings.length(); i++) {
			JSONObject r = joined(server, RATING, ratings.getJSONObject(i));
			if (r.optString("annex_path").length() == 0) {
				r.put("annex_path", server.base() + "annex/none.png");
			}
			rows.put(r);
		}
		return out.put("datalist", rows);
	}

	/** B:31/getList, getDeptList, getGradeList (after a "list"): each record with its item count and hours. */
	static Object sportRecords(SchoolServer server, JSONObject spec, Map<String, String> p, Object payload) throws JSONException {
		JSONArray records = (JSONArray) payload, rows = new JSONArray();
		for (int i = 0; i < records.length(); i++) {
			JSONObject r = new JSONObject(records.getJSONObject(i).toString());
			JSONArray items = items(server, r);
			rows.put(r.put("item_num", String.valueOf(items.length())).put("time_sum", text(hours(items))));
		}
		return rows;
	}

	/** B:31/sportDetail (after a "get"): the record's items and times, its fields, and whether it is the caller's own. */
	static Object sportDetail(SchoolServer server, JSONObject spec, Map<String, String> p, Object payload) throws JSONException {
		JSONObject r = (JSONObject) payload;
		JSONObject record = new JSONObject().put("userName", r.optString("user_name")).put("userId", r.optString("user_id"))
				.put("sportDate", r.optString("sport_date")).put("remark", r.optString("remark")).put("recordId", r.optString("record_id"));
		return new JSONObject().put("itemTimeMap", items(server, r)).put("recordMap", record)
				.put("hasPower", String.valueOf(r.optString("user_id").equals(p.get("userid"))));
	}

	/**
	 * B:31/getDeptRecordStat, getGradRecordStat (after a "list" of departments or grades): per group, its people
	 * (the spec's "users" field), those of them with records, their hours and latest day; "by" names the group's id,
	 * which people and records carry.
	 */
	static Object sportStat(SchoolServer server, JSONObject spec, Map<String, String> p, Object payload) throws JSONException {
		String by = spec.getString("by");
		JSONArray groups = (JSONArray) payload, rows = new JSONArray();
		JSONArray people = server.table("people"), records = server.table("sports");
		for (int i = 0; i < groups.length(); i++) {
			JSONObject g = new JSONObject(groups.getJSONObject(i).toString());
			int members = where(people, by, g.optString(by)).length();
			JSONArray done = where(records, by, g.optString(by));
			Set<String> active = new HashSet<String>();
			BigDecimal sum = BigDecimal.ZERO;
			String last = "";
			for (int j = 0; j < done.length(); j++) {
				JSONObject r = done.getJSONObject(j);
				active.add(r.optString("user_id"));
				sum = sum.add(hours(items(server, r)));
				last = r.optString("sport_date").compareTo(last) > 0 ? r.optString("sport_date") : last;
			}
			rows.put(g.put(spec.getString("users"), String.valueOf(members)).put("sport_user_num", String.valueOf(active.size()))
					.put("time_sum", text(sum)).put("sport_date", last));
		}
		return rows;
	}

	/**
	 * Fills each named parameter that the app left "null" or empty from the answer's "current" + name (no "_"): the
	 * extra's year and semester (the school's "term" row), the first class that the asker heads ("classes" head_id).
	 */
	private static void term(SchoolServer server, JSONObject spec, Map<String, String> p, String... names) throws JSONException {
		JSONObject current = (JSONObject) server.wrap(spec, new JSONArray(), p);
		JSONObject own = where(server.table("classes"), "head_id", p.get("userid")).optJSONObject(0);
		current.put("currentclassid", own == null ? "" : own.optString("class_id"));
		for (String n : names) {
			String v = p.get(n);
			if (v == null || v.length() == 0 || "null".equals(v)) {
				p.put(n, current.optString("current" + n.replace("_", "")));
			}
		}
	}

	/** A class's label ("初一" + "(1)班"), from the class list the answer carries. */
	private static String label(JSONArray classes, String id) throws JSONException {
		JSONObject c = where(classes, "class_id", id).optJSONObject(0);
		return c == null ? "" : c.optString("grade_name") + c.optString("class_name");
	}

	/** A copy of the row with the fields that "join" looks up by the row's own ids (SchoolServer.copyFields' "@"). */
	private static JSONObject joined(SchoolServer server, String join, JSONObject row) throws JSONException {
		Map<String, String> ids = new HashMap<String, String>();
		for (Iterator<String> it = row.keys(); it.hasNext();) {
			String k = it.next();
			ids.put(k, row.optString(k));
		}
		JSONObject copy = new JSONObject(row.toString());
		server.copyFields(new JSONObject(join), ids, copy);
		return copy;
	}

	/** A sport record's "item-time#item-time" as [{item_id, time_id, item_name, set_time}]. */
	private static JSONArray items(SchoolServer server, JSONObject record) throws JSONException {
		JSONArray items = new JSONArray();
		for (String pair : record.optString("items").split("#")) {
			int dash = pair.indexOf('-');
			if (dash > 0) {
				JSONObject ids = new JSONObject().put("item_id", pair.substring(0, dash)).put("time_id", pair.substring(dash + 1));
				items.put(joined(server, SPORT_ITEM, ids));
			}
		}
		return items;
	}

	private static BigDecimal hours(JSONArray items) throws JSONException {
		BigDecimal sum = BigDecimal.ZERO;
		for (int i = 0; i < items.length(); i++) {
			sum = sum.add(number(items.getJSONObject(i).optString("set_time")));
		}
		return sum;
	}

	private static BigDecimal number(String s) {
		try {
			return new BigDecimal(s.trim());
		} catch (NumberFormatException e) {
			return BigDecimal.ZERO;
		}
	}

	/** 1.50 → "1.5", 3.0 → "3". */
	private static String text(BigDecimal n) {
		return n.signum() == 0 ? "0" : n.stripTrailingZeros().toPlainString();
	}
}
