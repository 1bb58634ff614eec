/*
 * Rules of the stand-in school server for student leave notices, lecture records, seminars and
 * lesson appraisals: a leave's notice string becomes one notice per recipient; lecture records get their
 * week, weekday, period, teacher and grade names from the school's tables; seminars get their stage and the reader's
 * appraiser flags from the appraisers, period and appraisals stored; the lesson lists are the asker's own (appraised
 * or taught), and a lesson added with its appraisal stores that appraisal; "all read" marks each of the asker's notices read;
 * a lesson swap plan gets the weekday and period of the lesson it moves; a homework published gives each
 * student ("students" rows) of the classes picked a row of their own to do it in, which its detail hands the student
 * (or their parent) and which opening starts and submitting ends, once; from these rows its counts are worked out, and
 * a student's list holds the homework of the student's class.
 */
package server;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static server.SchoolServer.where;

class LectureRules {

	/** addNoticeList(id, "user@#@text||user@#@text"): one unread notice (user_id, content) per recipient. */
	static Object notices(SchoolServer server, JSONObject spec, Map<String, String> p, Object payload) throws JSONException {
		// the texts may hold commas, so the list is all of args after the leave id
		String args = p.getOrDefault("args", "");
		for (String entry : args.substring(args.indexOf(',') + 1).split("\\|\\|")) {
			String[] f = entry.split("@#@", 2);
			if (f.length == 2) {
				server.table(spec.getString("table")).put(new JSONObject().put("stu_leave_id", p.get("stu_leave_id"))
						.put("user_id", f[0]).put("content", f[1]).put("status", "0"));
			}
		}
		return "";
	}

	/**
	 * 0349/getLeaveInfo (after its "get"): a copy of the leave whose fields the spec's "named" names, as copyFields'
	 * lookups from the leave's own fields (its type code becomes the name the detail shows).
	 */
	static Object leaveInfo(SchoolServer server, JSONObject spec, Map<String, String> p, Object payload) throws JSONException {
		JSONObject leave = new JSONObject(payload.toString());
		Map<String, String> fields = new HashMap<String, String>();
		for (Iterator<String> it = leave.keys(); it.hasNext();) {
			String k = it.next();
			fields.put(k, leave.optString(k));
		}
		server.copyFields(spec.getJSONObject("named"), fields, leave);
		return leave;
	}

	/** signAllRead (op "none"): every row of the table that the spec's "id" names (the asker's notices) gets the "set". */
	static Object allRead(SchoolServer server, JSONObject spec, Map<String, String> p, Object payload) throws JSONException {
		String param = spec.getJSONObject("id").keys().next();
		JSONArray mine = where(server.table(spec.getString("table")), spec.getJSONObject("id").getString(param), p.get(param));
		for (int i = 0; i < mine.length(); i++) {
			server.copyFields(spec.getJSONObject("set"), p, mine.getJSONObject(i));
		}
		return "";
	}

	/**
	 * Lecture records as saved (lecture_time, lessonno, teacherid, listen_ids) get their week of term (from the latest
	 * "begin" of the "weeks" table before the date), weekday, period name (spec "periods" table), teacher names (spec
	 * "people" table), the grade of the lecturing teacher's class ("classes" rows, "|"-joined "teachers") and role
	 * "manager" for an asker among the spec's "managers"; then the call answers as its list or, with "id", its get.
	 */
	static Object lectures(SchoolServer server, JSONObject spec, Map<String, String> p, Object payload) throws JSONException {
		JSONArray rows = server.table(spec.getString("table"));
		JSONArray people = server.table(spec.optString("people", "people"));
		for (int i = 0; i < rows.length(); i++) {
			JSONObject row = rows.getJSONObject(i);
			LocalDate day = date(row.optString("lecture_time")), start = null;
			JSONArray weeks = server.table("weeks");
			for (int w = 0; day != null && w < weeks.length(); w++) {
				LocalDate begin = date(weeks.getJSONObject(w).optString("begin"));
				if (begin != null && !begin.isAfter(day) && (start == null || begin.isAfter(start))) {
					start = begin;
				}
			}
			row.put("week_now", start == null ? "" : String.valueOf(ChronoUnit.DAYS.between(start, day) / 7 + 1));
			row.put("week_day", weekday(day));
			row.put("lesson_no", OfficeRules.name(server.table(spec.optString("periods", "periods")), "select_code", row.optString("lessonno"),
					"select_value"));
			StringBuilder names = new StringBuilder();
			for (String id : row.optString("listen_ids").split("\\|")) {
				names.append(names.length() > 0 ? "、" : "").append(name(people, id));
			}
			row.put("listenteacher", names.toString());
			row.put("teachername", name(people, row.optString("teacherid")));
			row.put("role", managed(server, spec, p, null) ? "manager" : "");
			JSONArray classes = server.table("classes");
			row.put("gradename", "");
			for (int c = 0; c < classes.length(); c++) {
				if (SchoolServer.among(classes.getJSONObject(c).optString("teachers"), row.optString("teacherid"))) {
					row.put("gradename", classes.getJSONObject(c).optString("grade_name"));
					break;
				}
			}
		}
		return answer(server, spec, p);
	}

	/** saveSeminarInfo: the setup or summary is the update's "set"; an appraisal's parts are added as spec "appraisal". */
	static Object saveSeminar(SchoolServer server, JSONObject spec, Map<String, String> p, Object payload) throws JSONException {
		if (p.containsKey("appraisecontent1")) {
			server.add(spec.getJSONObject("appraisal"), p);
		}
		return payload;
	}

	/**
	 * Seminars with their stage worked out from the appraisers and period set up (today against begin_time and
	 * end_time): i2, beginflg, endflg, writeFlg (-1 no appraisers yet, -2 appraising, -3 period over), and for the
	 * reader isAppraiser, hasAppirase (a row of "appraisals" by seminarid and user_id), role "manager" and
	 * isSubjectManager (among the spec's "managers", of the seminar's subject_name), put on the stored rows before each
	 * answer; then the call's list or get.
	 */
	static Object seminars(SchoolServer server, JSONObject spec, Map<String, String> p, Object payload) throws JSONException {
		JSONArray rows = server.table(spec.getString("table"));
		JSONArray appraisals = server.table("appraisals");
		String user = p.getOrDefault("userid", ""), today = SchoolServer.now().substring(0, 10);
		for (int i = 0; i < rows.length(); i++) {
			JSONObject row = rows.getJSONObject(i);
			String begin = day(row.optString("begin_time")), end = day(row.optString("end_time"));
			boolean set = row.optString("appraisers").length() > 0, over = end.length() > 0 && today.compareTo(end) > 0;
			row.put("i2", begin.length() > 0 ? "1" : "0");
			row.put("beginflg", begin.length() > 0 && today.compareTo(begin) >= 0 ? "0" : "-1");
			row.put("endflg", over ? "-1" : "0");
			row.put("writeFlg", !set ? "-1" : over ? "-3" : "-2");
			row.put("isAppraiser", user.length() > 0 && SchoolServer.among(row.optString("appraisers"), user));
			row.put("hasAppirase", where(appraisals, "seminarid", row.optString("seminar_id"), "user_id", user).length() > 0);
			row.put("role", managed(server, spec, p, null) ? "manager" : "");
			row.put("isSubjectManager", managed(server, spec, p, row.optString("subject_name")));
		}
		return answer(server, spec, p);
	}

	/**
	 * B:24 lesson lists of the asker (uid): of the lessons that are open ("open" "1") or not, as the spec's "open" says,
	 * those the spec's "kinds" name for the kind asked: "appraised" (a row of "appraisals" of the asker's loginname),
	 * "taught" (teacher_id) or "all"; each with its weekday from begin_time.
	 */
	static Object lessons(SchoolServer server, JSONObject spec, Map<String, String> p, Object payload) throws JSONException {
		JSONArray rows = server.table(spec.getString("table")), hits = new JSONArray();
		String kind = spec.getJSONObject("kinds").optString(p.get("kind"), "all");
		for (int i = 0; i < rows.length(); i++) {
			JSONObject row = rows.getJSONObject(i);
			boolean hit = "appraised".equals(kind)
					? where(server.table("appraisals"), "lesson_id", row.optString("id"), "loginname", p.get("loginname")).length() > 0
					: !"taught".equals(kind) || row.optString("teacher_id").equals(p.get("uid"));
			if (hit && spec.getString("open").equals(row.optString("open"))) {
				hits.put(new JSONObject(row.toString()).put("week", weekday(date(row.optString("begin_time")))));
			}
		}
		return SchoolServer.page(spec, hits, p);
	}

	/** B:24/addLesson: the lesson, and the adder's appraisal of it that it carries, as the spec's "appraisal" (appraiseLesson) stores one. */
	static Object lessonAdded(SchoolServer server, JSONObject spec, Map<String, String> p, Object payload) throws JSONException {
		Map<String, String> appraisal = new HashMap<String, String>(p);
		appraisal.put("id", server.add(spec, p).getString(spec.getString("newid")));
		return ElectiveRules.appraise(server, spec.getJSONObject("appraisal"), appraisal, payload);
	}

	/**
	 * B:0108/add: the plan's week_burl ("w3") named as the form offered it, split at its last "第" (weekburls: "周三第2节" ->
	 * week_name 周三, burl 2; "第8周周五第2节" -> week_name 第8周周五, burl 2).
	 */
	static Object planAdded(SchoolServer server, JSONObject spec, Map<String, String> p, Object payload) throws JSONException {
		JSONObject plan = PurchaseRules.added(server, spec);
		JSONArray lists = where(server.table("weekburls"), "class_id", p.get("class_id"), "subject_id", p.get("subject_id"));
		for (int i = 0; i < lists.length(); i++) {
			JSONArray burls = lists.getJSONObject(i).getJSONArray("list");
			for (int j = 0; j < burls.length(); j++) {
				String[] name = burls.getJSONArray(j).getString(1).split("第(?=[^第]*$)");
				if (burls.getJSONArray(j).getString(0).equals(p.get("week_burl")) && name.length == 2) {
					plan.put("week_name", name[0]).put("burl", name[1].replace("节", ""));
				}
			}
		}
		return payload;
	}

	/** B:0350/add: a row of the spec's "dos" (work_id, user_id, name, stu_no, s1 the class) per student of the classIds ("|"-joined). */
	static Object homeworkAdded(SchoolServer server, JSONObject spec, Map<String, String> p, Object payload) throws JSONException {
		JSONObject work = PurchaseRules.added(server, spec);
		JSONArray students = server.table("students");
		for (int i = 0; i < students.length(); i++) {
			JSONObject student = students.getJSONObject(i);
			if (SchoolServer.among(p.get("classIds"), student.optString("class_id"))) {
				Map<String, String> row = new HashMap<String, String>();
				for (String k : new String[] { "user_id", "name", "stu_no", "class_name" }) {
					row.put(k, student.optString(k));
				}
				row.put("work_id", work.getString("work_id"));
				server.add(spec.getJSONObject("dos"), row);
			}
		}
		return payload;
	}

	/**
	 * B:0350/detailWork: the homework with the doId of the asker's own row, or of the child a parent names ("children");
	 * opening it starts a row not yet started (status 1, begin_time).
	 */
	static Object homeworkDetail(SchoolServer server, JSONObject spec, Map<String, String> p, Object payload) throws JSONException {
		boolean child = where(server.table("children"), "parent", p.get("userid"), "user_id", p.get("child")).length() > 0;
		JSONObject work = new JSONObject(((JSONObject) payload).getJSONObject(spec.getString("key")).toString());
		JSONObject mine = where(server.table("dos"), "work_id", work.optString("work_id"), "user_id", child ? p.get("child") : p.get("userid"))
				.optJSONObject(0);
		if (mine != null && "0".equals(mine.optString("status"))) {
			mine.put("status", "1").put("begin_time", SchoolServer.now());
		}
		return new JSONObject().put(spec.getString("key"), work.put("doId", mine == null ? "" : mine.optString("do_id")));
	}

	/**
	 * B:0350/doWork (op "none"): the row's "set" fields, its end_time and use_time (seconds since begin_time); a row
	 * already submitted (status 2) is final and refused.
	 */
	static Object homeworkDone(SchoolServer server, JSONObject spec, Map<String, String> p, Object payload) throws JSONException {
		JSONObject mine = server.find(spec, p);
		if (mine == null || "2".equals(mine.optString("status"))) {
			return mine == null ? null : "!作业已提交，不可更改";
		}
		server.copyFields(spec.getJSONObject("set"), p, mine);
		String end = SchoolServer.now();
		long used = mine.optString("begin_time").isEmpty() ? 0
				: ChronoUnit.SECONDS.between(LocalDateTime.parse(mine.getString("begin_time").replace(' ', 'T')), LocalDateTime.parse(end.replace(' ', 'T')));
		mine.put("end_time", end).put("use_time", String.valueOf(used));
		return payload;
	}

	/** B:0350/doList: the submissions of a homework that the screen shows, those started (status 1) or submitted (2). */
	static Object homeworkStarted(SchoolServer server, JSONObject spec, Map<String, String> p, Object payload) throws JSONException {
		JSONArray rows = (JSONArray) payload, out = new JSONArray();
		for (int i = 0; i < rows.length(); i++) {
			if ("1".equals(rows.getJSONObject(i).optString("status")) || "2".equals(rows.getJSONObject(i).optString("status"))) {
				out.put(rows.get(i));
			}
		}
		return out;
	}

	/**
	 * B:0350/getList: each homework's stu_ct, submit_ct (status 2) and read_over_ct (read_over_status 1) counted from its
	 * "dos", and the status and quality_name of the student's own row; a parent's list names the child first
	 * ("child,page,size,role,search"); a student's or parent's list (role 1) holds the homework of the student's class.
	 */
	static Object homeworkCounts(SchoolServer server, JSONObject spec, Map<String, String> p, Object payload) throws JSONException {
		String[] args = p.get("args").split(",", -1);
		JSONArray names = spec.getJSONArray("args");
		if (args.length > names.length()) {
			for (int i = 0; i < names.length(); i++) {
				p.put(names.getString(i), args[i + 1]);
			}
		}
		String student = args.length > names.length() ? args[0] : p.get("userid");
		JSONObject pupil = where(server.table("students"), "user_id", student).optJSONObject(0);
		JSONObject whole = new JSONObject(spec.toString());
		whole.remove("page");
		JSONArray works = (JSONArray) server.list(whole, p), out = new JSONArray();
		for (int i = 0; i < works.length(); i++) {
			JSONObject work = new JSONObject(works.getJSONObject(i).toString());
			if ("1".equals(p.get("role")) && (pupil == null || !SchoolServer.among(work.optString("classIds"), pupil.optString("class_id")))) {
				continue;
			}
			JSONArray dos = where(server.table("dos"), "work_id", work.optString("work_id"));
			JSONObject mine = where(dos, "user_id", student).optJSONObject(0);
			if (mine != null) {
				work.put("status", mine.optString("status")).put("quality_name", mine.optString("quality_name"));
			}
			out.put(work.put("stu_ct", dos.length()).put("submit_ct", where(dos, "status", "2").length())
					.put("read_over_ct", where(dos, "read_over_status", "1").length()));
		}
		return SchoolServer.page(spec, out, p);
	}

	/** Whether the asker is among the spec's "managers" rows (user_id), of the given subject_name when one is given. */
	private static boolean managed(SchoolServer server, JSONObject spec, Map<String, String> p, String subject) throws JSONException {
		JSONArray mine = where(server.table(spec.optString("managers", "lecturemanagers")), "user_id", p.get("userid"));
		return subject == null ? mine.length() > 0 : where(mine, "subject_name", subject).length() > 0;
	}

	/** The call's answer over the rows as they now stand: the row its "id" names, else its list. */
	private static Object answer(SchoolServer server, JSONObject spec, Map<String, String> p) throws JSONException {
		if (!spec.has("id")) {
			return server.list(spec, p);
		}
		JSONObject row = server.find(spec, p);
		return row == null ? null : server.wrap(spec, new JSONArray().put(row), p);
	}

	/** "yyyy-MM-dd" of a date or time, or "". */
	private static String day(String time) {
		return time.length() >= 10 ? time.substring(0, 10) : "";
	}

	/** "星期一" to "星期日" of a date, or "". */
	private static String weekday(LocalDate day) {
		return day == null ? "" : "星期" + "一二三四五六日".charAt(day.getDayOfWeek().getValue() - 1);
	}

	private static LocalDate date(String time) {
		try {
			return LocalDate.parse(day(time));
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** The user_name of the person with this user_id anywhere in a table (people nested in departments too). */
	static String name(Object node, String id) throws JSONException {
		if (id.isEmpty()) {
			return "";
		} else if (node instanceof JSONArray) {
			for (int i = 0; i < ((JSONArray) node).length(); i++) {
				String found = name(((JSONArray) node).get(i), id);
				if (found.length() > 0) {
					return found;
				}
			}
		} else if (node instanceof JSONObject) {
			JSONObject o = (JSONObject) node;
			if (id.equals(o.optString("user_id")) && o.has("user_name")) {
				return o.optString("user_name");
			}
			for (Iterator<String> it = o.keys(); it.hasNext();) {
				String found = name(o.get(it.next()), id);
				if (found.length() > 0) {
					return found;
				}
			}
		}
		return "";
	}
}
