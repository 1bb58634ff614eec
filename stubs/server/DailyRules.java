/*
 * Rules of the stand-in school server for sign-in, questionnaires, the canteen and the old vote
 * (DiaochaActivity): the flags, counts and percentages these calls show are worked out from the rows that the app's
 * writes stored, never read from the data file.
 * The leaders' schedule (ScheduleActivity) answers the rows of the day or week asked.
 *   signins      a record per user and day: sign_in_time, status (1 late), reason, address, imei, quit_time, quit_status
 *                (1 early), quit_reason, quit_address; the afternoon's fields start with "pm_" (as SignInListAdapter reads)
 *   answers      each answer: questionnaireId, loginname, username, vote_time, choseValueList as the app sends it
 *                ("q1=2;q2=1,3=text;q3|vote_remark=text")
 *   suggestions  the suggestions sent with the answers: questionnaireId, suggest_content, name, suggest_time
 *   orders       each meal order as sent: loginname, meals ("fooda|foodc"), date; a user's last order for a date counts
 *   uservotes    each old-style vote: voteid, items ("11,12"), loginname
 */
package server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static server.SchoolServer.where;

class DailyRules {

	// ---------------------------------------------------------------- sign-in

	/** The user's record for today in "signins", or null. */
	static JSONObject today(SchoolServer server, Map<String, String> p) throws JSONException {
		JSONArray mine = where(server.table("signins"), "loginname", p.get("loginname"));
		for (int i = 0; i < mine.length(); i++) {
			JSONObject r = mine.getJSONObject(i);
			String times = r.optString("sign_in_time") + r.optString("quit_time") + r.optString("pm_sign_in_time") + r.optString("pm_quit_time");
			if (times.startsWith(SchoolServer.now().substring(0, 10))) {
				return r;
			}
		}
		return null;
	}

	/** "pm_" when the school signs the two halves of the day apart (signInFlg 1) and it is afternoon, else "". */
	static String half(JSONObject settings, String hm) {
		return settings.optInt("signInFlg") == 1 && hm.compareTo(settings.optString("pmBeginTime1", "12:00")) >= 0 ? "pm_" : "";
	}

	/** getSignInSet: the school's settings, with whether the user signed in and out in this half of today. */
	static Object signInSet(SchoolServer server, JSONObject spec, Map<String, String> p, Object payload) throws JSONException {
		JSONObject out = new JSONObject(payload.toString());
		String pre = half(out, SchoolServer.now().substring(11, 16));
		JSONObject rec = today(server, p);
		boolean in = rec != null && rec.has(pre + "sign_in_time"), quit = rec != null && rec.has(pre + "quit_time");
		// flag: what is due, 1 signing in (上班), 2 signing out (下班)
		out.put("flag", in ? "2" : "1").put("issigned", in ? "1" : "0").put("signinstatus", in ? 2 : 1).put("flag_quit", quit);
		return out.put("quitstatus", out.optInt("i1") != 1 ? -1 : quit ? 1 : 0);
	}

	/** addSignIn (args address, reason, imei): today's sign-in, late after beginTime; a second one is refused. */
	static Object signIn(SchoolServer server, JSONObject spec, Map<String, String> p, Object payload) throws JSONException {
		return attend(server, p, false);
	}

	/** quit (args address, reason): today's sign-out, early before endTime; signing out again moves it. */
	static Object quit(SchoolServer server, JSONObject spec, Map<String, String> p, Object payload) throws JSONException {
		return attend(server, p, true);
	}

	private static Object attend(SchoolServer server, Map<String, String> p, boolean quit) throws JSONException {
		JSONObject settings = server.find(server.findCall("B:0312/getSignInSet"), p);
		String time = SchoolServer.now(), hm = time.substring(11, 16), pre = settings == null ? "" : half(settings, hm);
		String k = pre + (quit ? "quit_" : "");
		JSONObject rec = today(server, p);
		if (!quit && rec != null && rec.has(pre + "sign_in_time")) {
			return "!今天已经签到了";
		}
		if (rec == null) {
			rec = new JSONObject().put("loginname", p.get("loginname")).put("name", p.get("username"));
			server.table("signins").put(rec);
		}
		// late after the start of work, early before its end (the afternoon's own times in the afternoon)
		String field = pre.length() > 0 ? (quit ? "pmEndTime" : "pmBeginTime") : (quit ? "endTime" : "beginTime");
		String limit = settings == null ? hm : settings.optString(field, hm);
		boolean off = quit ? hm.compareTo(limit) < 0 : hm.compareTo(limit) > 0;
		rec.put(quit ? k + "time" : k + "sign_in_time", time).put(k + "status", off ? "1" : "0");
		rec.put(k + "reason", p.get("reason")).put(k + "address", p.get("address"));
		if (!quit) {
			rec.put("imei", p.get("imei"));
		}
		return "";
	}

	// ---------------------------------------------------------------- questionnaires

	/** getQuestionnaireList: vote_count is how often this user answered each questionnaire ("0": not yet). */
	static Object questionnaires(SchoolServer server, JSONObject spec, Map<String, String> p, Object payload) throws JSONException {
		JSONArray list = ((JSONObject) payload).getJSONArray(spec.getString("key"));
		for (int i = 0; i < list.length(); i++) {
			JSONObject q = new JSONObject(list.getJSONObject(i).toString());
			int mine = where(server.table("answers"), "questionnaireId", q.optString("questionnaire_id"), "loginname", p.get("loginname")).length();
			list.put(i, q.put("vote_count", String.valueOf(mine)));
		}
		return payload;
	}

	/** saveQuestionnaireInfo: stores the answer (the spec's table: "answers"; once per user) and its suggestion, if any. */
	static Object answer(SchoolServer server, JSONObject spec, Map<String, String> p, Object payload) throws JSONException {
		if (where(server.table("answers"), "questionnaireId", p.get("questionnaireId"), "loginname", p.get("loginname")).length() > 0) {
			return "!抱歉,您已经投过票了！";
		}
		JSONObject answer = server.add(spec, p);
		String idea = p.containsKey("suggestContent") ? p.get("suggestContent").trim() : "";
		if (idea.length() > 0) {
			server.table("suggestions").put(new JSONObject().put("questionnaireId", p.get("questionnaireId")).put("suggest_content", idea)
					.put("name", p.get("username")).put("suggest_time", answer.optString("vote_time", SchoolServer.now())));
		}
		return "";
	}

	/** The picks for question no in a choseValueList: {choice number, text given with it}; a text answer is {"", text}. */
	static List<String[]> picks(String chosen, String no) {
		List<String[]> out = new ArrayList<String[]>();
		for (String part : chosen.split(";")) {
			if (part.startsWith(no + "|vote_remark=")) {
				out.add(new String[] { "", part.substring(no.length() + 13) });
			} else if (part.startsWith(no + "=")) {
				for (String choice : part.substring(no.length() + 1).split(",")) {
					String[] v = choice.split("=", 2);
					out.add(new String[] { v[0], v.length > 1 ? v[1] : "" });
				}
			}
		}
		return out;
	}

	/**
	 * getQuestionnaireAnswerList (op "none"; the spec's filter picks the questionnaire's answers): the texts given for
	 * question questionnaireno, with a choice or as its answer, each as item_text and vote_remark with its writer (name)
	 * and time; paged and counted as the spec's "page" and "count" say.
	 */
	static Object answerTexts(SchoolServer server, JSONObject spec, Map<String, String> p, Object payload) throws JSONException {
		JSONArray answers = server.table(spec.getString("table")), rows = new JSONArray();
		for (int a = 0; a < answers.length(); a++) {
			JSONObject answer = answers.getJSONObject(a);
			List<String[]> picks = picks(answer.optString("choseValueList"), p.get("questionnaireno"));
			for (String[] pick : server.matches(spec, answer, p) ? picks : new ArrayList<String[]>()) {
				if (pick[1].length() > 0) {
					rows.put(new JSONObject().put("item_text", pick[1]).put("vote_remark", pick[1]).put("name", answer.optString("username"))
							.put("vote_time", answer.optString("vote_time")));
				}
			}
		}
		return new JSONObject().put(spec.getString("count"), rows.length()).put(spec.getString("key"), SchoolServer.page(spec, rows, p));
	}

	/**
	 * getQuestionnaireVote (the questionnaire's row): per question how many answered it (vote_ct), per choice its votes
	 * (item<j>_ct) and the texts given with it, a text question's answers joined by "＄＃＠", and the suggestions' count.
	 */
	static Object results(SchoolServer server, JSONObject spec, Map<String, String> p, Object payload) throws JSONException {
		JSONObject q = (JSONObject) payload;
		String id = q.optString("questionnaire_id");
		JSONArray answers = where(server.table("answers"), "questionnaireId", id), items = q.optJSONArray("questionnaireitems");
		JSONArray list = new JSONArray();
		for (int i = 0; items != null && i < items.length(); i++) {
			JSONObject item = new JSONObject(items.getJSONObject(i).toString());
			int n = SchoolServer.toInt(item.optString("item_ct"), 0), voters = 0;
			int[] votes = new int[n + 1], replies = new int[n + 1];
			StringBuilder texts = new StringBuilder();
			for (int a = 0; a < answers.length(); a++) {
				List<String[]> picks = picks(answers.getJSONObject(a).optString("choseValueList"), item.optString("questionnaire_no"));
				voters += picks.isEmpty() ? 0 : 1;
				for (String[] pick : picks) {
					int j = SchoolServer.toInt(pick[0], 0);
					if (j < 1 || j > n) {
						texts.append(texts.length() > 0 ? "＄＃＠" : "").append(pick[1]);
					} else {
						votes[j]++;
						// the first text given with a choice is shown; more are behind its "more" link
						if (pick[1].length() > 0 && ++replies[j] == 1) {
							item.put("item" + j + "_reply", pick[1]);
						}
					}
				}
			}
			for (int j = 1; j <= n; j++) {
				item.put("item" + j + "_ct", String.valueOf(votes[j])).put("item" + j + "_reply_ct", String.valueOf(replies[j]));
				item.put("item" + j + "_reply", item.optString("item" + j + "_reply"));
			}
			// the question's own "must answer" flag ("1"), as the school set it
			item.put("questionnaire_type", item.optString("questionnaire_type", "0"));
			list.put(item.put("vote_ct", String.valueOf(voters)).put("remarkText", texts.toString()));
		}
		String ideas = String.valueOf(where(server.table("suggestions"), "questionnaireId", id).length());
		return new JSONObject().put("has_suggest", q.optString("has_suggest")).put("suggest_ct", ideas).put("datalist", list);
	}

	// ---------------------------------------------------------------- canteen

	/**
	 * getTeacherRepast (the canteen's meals and its daily deadline "time"): the days, tomorrow (date) and the day after
	 * (dateHou), from the server's clock, sign 0 (order for tomorrow) before the deadline, else 1; a meal is "checked"
	 * when this user's last order for its day holds it.
	 */
	static Object meals(SchoolServer server, JSONObject spec, Map<String, String> p, Object payload) throws JSONException {
		JSONObject out = new JSONObject(payload.toString());
		String now = SchoolServer.now();
		java.time.LocalDate today = java.time.LocalDate.parse(now.substring(0, 10));
		out.put("date", today.plusDays(1).toString()).put("dateHou", today.plusDays(2).toString());
		out.put("sign", now.substring(11, 16).compareTo(out.optString("time")) < 0 ? 0 : 1);
		JSONArray data = out.getJSONArray("data");
		for (int i = 0; i < data.length(); i++) {
			JSONObject meal = data.getJSONObject(i);
			String name = meal.optString("name"), day = out.optString(name.endsWith("Hou") ? "dateHou" : "date");
			JSONArray orders = where(server.table("orders"), "loginname", p.get("loginname"), "date", day);
			String last = orders.length() == 0 ? "" : orders.getJSONObject(orders.length() - 1).optString("meals");
			meal.put("checked", SchoolServer.among(last, name.replace("Hou", "")) ? "1" : "0");
		}
		return out;
	}

	// ---------------------------------------------------------------- the old vote (DiaochaActivity)

	/** getVote: per vote its voters (vote_total), whether this user voted (uservote), per item its votes and share (bfb, %). */
	static Object votes(SchoolServer server, JSONObject spec, Map<String, String> p, Object payload) throws JSONException {
		JSONArray list = ((JSONObject) payload).getJSONArray(spec.getString("key"));
		for (int i = 0; i < list.length(); i++) {
			JSONObject vote = new JSONObject(list.getJSONObject(i).toString());
			JSONArray cast = where(server.table("uservotes"), "voteid", vote.optString("vote_id"));
			boolean mine = where(cast, "loginname", p.get("loginname")).length() > 0;
			vote.put("vote_total", String.valueOf(cast.length())).put("uservote", mine ? "1" : "0");
			JSONArray items = vote.optJSONArray("items");
			for (int j = 0; items != null && j < items.length(); j++) {
				JSONObject item = items.getJSONObject(j);
				int n = 0;
				for (int k = 0; k < cast.length(); k++) {
					n += Arrays.asList(cast.getJSONObject(k).optString("items").split(",")).contains(item.optString("item_id")) ? 1 : 0;
				}
				double share = cast.length() == 0 ? 0 : Math.round(n * 1000.0 / cast.length()) / 10.0;
				item.put("item_score", String.valueOf(n)).put("bfb", String.valueOf(share));
			}
			list.put(i, vote);
		}
		return payload;
	}

	/** saveUserVote (voteid, items): stores the vote (the spec's table: "uservotes"), once per user, and answers as "shows" (getVote) does. */
	static Object vote(SchoolServer server, JSONObject spec, Map<String, String> p, Object payload) throws JSONException {
		if (where(server.table("uservotes"), "voteid", p.get("voteid"), "loginname", p.get("loginname")).length() > 0) {
			return "!已对该调查投票";
		}
		server.add(spec, p);
		JSONObject shows = server.findCall(spec.getString("shows"));
		return votes(server, shows, p, server.list(shows, p));
	}

	// ---------------------------------------------------------------- the leaders' schedule (ScheduleActivity)

	/**
	 * jwrcBP.getLdrcForMobile (after its "list"): the rows whose starttime falls on the day asked (searchtime, which the
	 * screen sends unpadded, "2026-5-3") or in the week asked (starttime to endtime).
	 */
	static Object schedule(SchoolServer server, JSONObject spec, Map<String, String> p, Object payload) throws JSONException {
		String day = p.get("searchtime"), from = date(day != null ? day : p.get("starttime")), to = date(day != null ? day : p.get("endtime"));
		JSONArray rows = ((JSONObject) payload).getJSONArray(spec.getString("key")), out = new JSONArray();
		for (int i = 0; i < rows.length(); i++) {
			String start = rows.getJSONObject(i).optString("starttime");
			start = start.substring(0, Math.min(10, start.length()));
			if (start.compareTo(from) >= 0 && start.compareTo(to) <= 0) {
				out.put(rows.get(i));
			}
		}
		return ((JSONObject) payload).put(spec.getString("key"), out);
	}

	/** A date as "yyyy-MM-dd", from one sent with or without leading zeros. */
	private static String date(String ymd) {
		return java.time.LocalDate.parse(ymd, java.time.format.DateTimeFormatter.ofPattern("u-M-d")).toString();
	}
}
