/*
 * Rules of the stand-in school server for the morning check (0334) and class routines (25): a report's joined absent
 * students split into rows, and the day's totals and classes reported or not summed from the stored reports; the
 * scores saved for a class and day merged into one sheet, from which its total and rank are worked out; a discipline
 * record's (0317) class and item named as its type offers them.
 * The school's settings are rows of the data: "checkset" (deadline, "HH:mm", of a day's morning check), "routineset"
 * (score_mode, show_reason: p1 and p2 of the routine screens) and "restdays" (date: no routines entered that day).
 */
package server;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static server.SchoolServer.where;

class RoutineRules {
	/** The day a read asks for: its "date" parameter when it is one, else the server's today. */
	private static String day(JSONObject spec, Map<String, String> p) throws JSONException {
		String date = p.get("date");
		return date != null && date.matches("\\d{4}-\\d{2}-\\d{2}") ? date : SchoolServer.now().substring(0, 10);
	}

	/**
	 * 0334/getCheckList: the day's reports, their sums of due, present and absent students, the classes not reported;
	 * whether the asker may report (heads a class) and whether the day's deadline (checkset, none: the day's end) is ahead.
	 */
	static Object checkList(SchoolServer server, JSONObject spec, Map<String, String> p, Object payload) throws JSONException {
		String day = day(spec, p);
		JSONArray rows = where(server.table("checks"), "time", day);
		int due = 0, actual = 0, absent = 0;
		for (int i = 0; i < rows.length(); i++) {
			JSONObject r = rows.getJSONObject(i);
			due += SchoolServer.toInt(r.optString("due"), 0);
			actual += SchoolServer.toInt(r.optString("actual"), 0);
			absent += SchoolServer.toInt(r.optString("absence"), 0);
		}
		int classes = server.table("classes").length();
		JSONObject set = server.table("checkset").optJSONObject(0);
		String deadline = day + " " + (set == null ? "24:00" : set.optString("deadline"));
		JSONObject out = ((JSONObject) server.wrap(spec, rows, p)).put("time_flg", deadline.compareTo(SchoolServer.now()) > 0);
		out.put("can_wirte", where(server.table("classes"), "head_id", p.get("userid")).length() > 0);
		return out.put("now_time", day).put("due_all", "" + due).put("actual_all", "" + actual)
				.put("absence_all", "" + absent).put("class_sum", "" + classes).put("absence_sum", "" + (classes - rows.length()));
	}

	/** 0334/getAbsenceClassList: the school's classes, split into those with a report that day and those without. */
	static Object classReports(SchoolServer server, JSONObject spec, Map<String, String> p, Object payload) throws JSONException {
		JSONArray classes = server.table("classes"), rows = where(server.table("checks"), "time", p.get("date"));
		JSONArray has = new JSONArray(), not = new JSONArray();
		for (int i = 0; i < classes.length(); i++) {
			JSONObject c = classes.getJSONObject(i);
			boolean reported = where(rows, "s1", c.optString("class_id")).length() > 0;
			(reported ? has : not).put(new JSONObject().put("class_name", c.optString("class_name")));
		}
		return new JSONObject().put("hasclasslist", has).put("notclasslist", not);
	}

	/**
	 * 0334/addCheck: a class's report of the day (msg "1" when the class has one already, else "0") and an "absences" row
	 * for each absent student sent: "＄￥"-joined records of "＃＠"-joined name, sex (1/2), age, leave type, symptom,
	 * illness, diagnosis, hospital, cause, result; the report counts those on sick and on personal leave.
	 */
	static Object addCheck(SchoolServer server, JSONObject spec, Map<String, String> p, Object payload) throws JSONException {
		if (where(server.table("checks"), "time", p.get("date"), "s1", p.get("s1")).length() > 0) {
			return "1";
		}
		// the records come last in args and may hold commas
		String[] args = p.get("args").split(",", 7);
		p.put("students", args.length > 6 ? args[6] : "");
		JSONObject report = server.add(spec, p);
		int ill = 0, leave = 0;
		for (String record : p.get("students").split("＄￥")) {
			String[] f = record.split("＃＠", -1);
			if (f.length < 10) {
				continue;
			}
			String sex = "1".equals(f[1]) ? "男" : "2".equals(f[1]) ? "女" : "不详";
			server.table("absences").put(new JSONObject().put("name", f[0]).put("sex", sex).put("age", f[2]).put("s1", f[3])
					.put("cause", f[8]).put("result", f[9]).put("time", p.get("date")).put("class", p.get("s1"))
					.put("class_id", report.opt("class_id")).put("reporter_name", report.opt("reporter_name")));
			ill += f[3].contains("病") ? 1 : 0;
			leave += f[3].contains("事") ? 1 : 0;
		}
		report.put("ill_num", "" + ill).put("things_num", "" + leave);
		return "0";
	}

	/** The class-routine sheet of a class and day ("classroutines"); a new stored one if asked, else an empty one. */
	private static JSONObject sheet(SchoolServer server, String classId, String day, boolean create) throws JSONException {
		JSONObject s = where(server.table("classroutines"), "class_id", classId, "date", day).optJSONObject(0);
		if (s == null) {
			s = new JSONObject().put("class_id", classId).put("date", day);
			if (create) {
				server.table("classroutines").put(s);
			}
		}
		return s;
	}

	private static double number(String s, double blank) {
		try {
			return Double.parseDouble(s);
		} catch (NumberFormatException e) {
			return blank;
		}
	}

	/**
	 * 25/getAllScore, toAddAllClassScore, getClassScore: each class's sheet of the day (item scores sc<sort> and remarks
	 * rmk<sort> of "routineitems", blank where none was saved; points added and taken off), its total (the items' saved
	 * or else full scores, plus added, less taken-off points) and its rank; the rows that the spec's filter picks; is_rest
	 * "1" when the day is one of the school's rest days. A class shows as its grade_name and class_name.
	 */
	static Object classScores(SchoolServer server, JSONObject spec, Map<String, String> p, Object payload) throws JSONException {
		String day = day(spec, p);
		JSONArray classes = server.table("classes"), items = server.table("routineitems"), rows = new JSONArray(), hits = new JSONArray();
		double[] totals = new double[classes.length()];
		for (int i = 0; i < classes.length(); i++) {
			JSONObject c = classes.getJSONObject(i), sheet = sheet(server, c.getString("class_id"), day, false);
			JSONObject row = new JSONObject().put("class_id", c.get("class_id"));
			row.put("class_name", c.optString("grade_name") + c.optString("class_name"));
			for (String k : new String[] { "score_add", "score_add_remark", "score_del", "score_del_remark" }) {
				row.put(k, sheet.optString(k));
			}
			totals[i] = number(sheet.optString("score_add"), 0) - number(sheet.optString("score_del"), 0);
			for (int j = 0; j < items.length(); j++) {
				String sort = items.getJSONObject(j).getString("sc_sort"), sc = sheet.optString("sc" + sort);
				row.put("sc" + sort, sc).put("rmk" + sort, sheet.optString("rmk" + sort));
				totals[i] += number(sc, number(items.getJSONObject(j).optString("full_score"), 0));
			}
			row.put("sc_all", totals[i] == Math.rint(totals[i]) ? "" + (long) totals[i] : "" + totals[i]);
			rows.put(row);
		}
		for (int i = 0; i < classes.length(); i++) {
			int rank = 1;
			for (double other : totals) {
				rank += other > totals[i] ? 1 : 0;
			}
			JSONObject row = rows.getJSONObject(i).put("sc_all_rank", "" + rank);
			if (server.matches(spec, row, p)) {
				hits.put(row);
			}
		}
		String rest = where(server.table("restdays"), "date", day).length() > 0 ? "1" : "0";
		return ((JSONObject) server.wrap(spec, hits, p)).put("now_time", day).put("is_rest", rest);
	}

	/** 25/addAllClassScore: "class&@score&@remark|..." of item sc_sort (998: points added, 999: taken off) into the sheets. */
	static Object addAllClassScore(SchoolServer server, JSONObject spec, Map<String, String> p, Object payload) throws JSONException {
		String sort = p.get("sc_sort"), args[] = p.get("args").split(",", 3);
		String sc = "998".equals(sort) ? "score_add" : "999".equals(sort) ? "score_del" : "sc" + sort;
		String rmk = sc.startsWith("score") ? sc + "_remark" : "rmk" + sort;
		for (String entry : (args.length > 2 ? args[2] : "").split("\\|")) {
			String[] f = entry.split("&@", -1);
			if (f.length == 3) {
				sheet(server, f[0], p.get("date"), true).put(sc, f[1]).put(rmk, f[2]);
			}
		}
		return "";
	}

	/** 25/addClassScore: "field=value|..." (sc<sort>, rmk<sort>, score_add, score_del and their _remark) into the sheet. */
	static Object addClassScore(SchoolServer server, JSONObject spec, Map<String, String> p, Object payload) throws JSONException {
		String[] args = p.get("args").split(",", 3);
		JSONObject sheet = sheet(server, p.get("class_id"), p.get("date"), true);
		for (String pair : (args.length > 2 ? args[2] : "").split("\\|")) {
			String[] f = pair.split("=", 2);
			if (f.length == 2 && f[0].matches("(sc|rmk)\\d+|score_(add|del)(_remark)?")) {
				sheet.put(f[0], f[1]);
			}
		}
		return "";
	}

	/**
	 * 0317/addDiscipline: the record's class and item named as its type (cmtypes) offered them: class_full_name is
	 * ","-joined in step with class_list ("|"), and an item's sc_sort is unique only within its type's cmItem.
	 */
	static Object disciplineAdded(SchoolServer server, JSONObject spec, Map<String, String> p, Object payload) throws JSONException {
		JSONObject row = PurchaseRules.added(server, spec);
		JSONObject type = where(server.table("cmtypes"), "cm_type_id", p.get("cm_type_id")).optJSONObject(0);
		if (type != null) {
			int at = java.util.Arrays.asList(type.optString("class_list").split("\\|")).indexOf(p.get("class_id"));
			String[] names = type.optString("class_full_name").split(",");
			row.put("class_name", at >= 0 && at < names.length ? names[at] : "");
			JSONObject item = where(type.getJSONArray("cmItem"), "sc_sort", p.get("item_sort")).optJSONObject(0);
			row.put("item_name", item == null ? "" : item.optString("item_name"));
		}
		return payload;
	}
}
