/*
 * Rules of the stand-in school server for open lessons and electives: an appraisal's "code=score;..."
 * split into the item_<code> fields 查看评价 reads and the lesson's "appraised" flag; sign-ups, their count and the
 * courses and students they give; each lesson's attendance from the "＃@￥"-joined records.
 * Sign-ups are rows {el_id, stuid} of the table "choices"; the school's students are rows {user_id, name, class_name,
 * stu_no} of "students".
 */
package server;

import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static server.SchoolServer.where;

class ElectiveRules {

	/** appraiseLesson: a row of the spec's table, its scores "A=3;B=5" split into item_A, item_B, with the items of "items". */
	static Object appraise(SchoolServer server, JSONObject spec, Map<String, String> p, Object payload) throws JSONException {
		JSONObject row = server.add(spec, p);
		for (String pair : String.valueOf(p.get("scores")).split(";")) {
			String[] codeScore = pair.split("=", 2);
			if (codeScore.length == 2) {
				row.put("item_" + codeScore[0], codeScore[1]);
			}
		}
		row.put("typelist", server.table(spec.getString("items")).getJSONObject(0).get("typelist"));
		return "";
	}

	/** getLessonInfo: the lesson, isAppraised "1" once this user (loginname) has an appraisal of it in "appraisals". */
	static Object appraised(SchoolServer server, JSONObject spec, Map<String, String> p, Object payload) throws JSONException {
		JSONObject lesson = new JSONObject(payload.toString());
		JSONArray mine = where(server.table(spec.getString("appraisals")), "lesson_id", lesson.optString("id"), "loginname",
				p.get("loginname"));
		return lesson.put("isAppraised", mine.length() > 0 ? "1" : "0");
	}

	/** The sign-ups of a course (all when stuid is null, else that student's). */
	static JSONArray choices(SchoolServer server, String elId, String stuid) throws JSONException {
		JSONArray all = where(server.table("choices"), "el_id", elId);
		return stuid == null ? all : where(all, "stuid", stuid);
	}

	/** The school's student with this user id (an empty row if none). */
	static JSONObject student(SchoolServer server, String userId) throws JSONException {
		JSONObject s = where(server.table("students"), "user_id", userId).optJSONObject(0);
		return s == null ? new JSONObject() : s;
	}

	/** getChoiceList: the courses (ywid 1: those the student signed up for), paged by the spec's "page". */
	static Object courses(SchoolServer server, JSONObject spec, Map<String, String> p, Object payload) throws JSONException {
		JSONArray rows = server.table(spec.getString("table")), hits = new JSONArray();
		for (int i = 0; i < rows.length(); i++) {
			JSONObject c = rows.getJSONObject(i);
			if (!"1".equals(p.get("ywid")) || choices(server, c.optString("el_id"), p.get("stuid")).length() > 0) {
				hits.put(c);
			}
		}
		return SchoolServer.page(hits, SchoolServer.toInt(p.get("size"), 10), SchoolServer.toInt(p.get("page"), 1));
	}

	/** getElctiveDetail / getDetail: the course with its sign-ups counted (choice_ct), listed (stulist) and the student's flag (msg). */
	static Object course(SchoolServer server, JSONObject spec, Map<String, String> p, Object payload) throws JSONException {
		JSONObject course = new JSONObject(payload.toString());
		JSONArray signed = choices(server, course.optString("el_id"), null), stulist = new JSONArray();
		for (int i = 0; i < signed.length(); i++) {
			JSONObject s = student(server, signed.getJSONObject(i).optString("stuid"));
			stulist.put(new JSONObject().put("name", s.optString("name")).put("class_full_name", s.optString("class_name")));
		}
		course.put("choice_ct", String.valueOf(signed.length())).put("stulist", stulist);
		course.put("msg", p.get("stuid") != null && choices(server, course.optString("el_id"), p.get("stuid")).length() > 0
				? "已经选修了本课程" : "0");
		return course;
	}

	/** choiceElctive: a sign-up of the spec's table (msg "0"), refused when the student has one already. */
	static Object signUp(SchoolServer server, JSONObject spec, Map<String, String> p, Object payload) throws JSONException {
		if (choices(server, p.get("el_id"), p.get("stuid")).length() > 0) {
			return "!已经选修了本课程";
		}
		server.add(spec, p);
		return "0";
	}

	/** quitElective: the student's sign-up removed (msg "0"). */
	static Object quit(SchoolServer server, JSONObject spec, Map<String, String> p, Object payload) throws JSONException {
		JSONArray rows = server.table("choices");
		for (int i = rows.length() - 1; i >= 0; i--) {
			if (rows.getJSONObject(i).optString("el_id").equals(p.get("el_id")) && rows.getJSONObject(i).optString("stuid").equals(p.get("stuid"))) {
				rows.remove(i);
				return "0";
			}
		}
		return "!未选修本课程";
	}

	/** getElctiveKeshiAppraise: the course's students, each with the study and comment stored for the lesson (else "0", ""). */
	static Object attendance(SchoolServer server, JSONObject spec, Map<String, String> p, Object payload) throws JSONException {
		JSONArray signed = choices(server, p.get("el_id"), null), out = new JSONArray();
		for (int i = 0; i < signed.length(); i++) {
			String uid = signed.getJSONObject(i).optString("stuid");
			JSONObject s = student(server, uid), mark = mark(server, spec, p, uid);
			out.put(new JSONObject().put("user_id", uid).put("name", s.optString("name")).put("class_name", s.optString("class_name"))
					.put("stu_no", s.optString("stu_no")).put("study", mark == null ? "0" : mark.optString("study"))
					.put("comment", mark == null ? "" : mark.optString("comment")));
		}
		return out;
	}

	/** The stored attendance of one student in the lesson of the call (el_id, keshi_id), or null. */
	static JSONObject mark(SchoolServer server, JSONObject spec, Map<String, String> p, String uid) throws JSONException {
		return where(server.table(spec.getString("table")), "el_id", p.get("el_id"), "keshi_id", p.get("keshi_id"), "user_id", uid)
				.optJSONObject(0);
	}

	/** addKeshiAppraise: "uid#＠$study#＠$comment" records joined by "＃@￥" (all after the 2nd comma), one stored row each. */
	static Object saveAttendance(SchoolServer server, JSONObject spec, Map<String, String> p, Object payload) throws JSONException {
		String[] args = String.valueOf(p.get("args")).split(",", 3);
		for (String record : args.length < 3 ? new String[0] : args[2].split(Pattern.quote("＃@￥"))) {
			String[] f = record.split(Pattern.quote("#＠$"), -1);
			if (f.length < 2) {
				continue;
			}
			JSONObject row = mark(server, spec, p, f[0]);
			if (row == null) {
				row = new JSONObject().put("el_id", p.get("el_id")).put("keshi_id", p.get("keshi_id")).put("user_id", f[0]);
				server.table(spec.getString("table")).put(row);
			}
			row.put("study", f[1]).put("comment", f.length > 2 ? f[2] : "");
		}
		return "";
	}
}
