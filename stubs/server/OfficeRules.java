/*
 * Rules of the stand-in school server for news replies and publishing, the reading log, teacher leave,
 * work-flow tasks, documents, cars, print jobs and repairs: each news item's replies
 * counted, who may publish in a column, the reading statistics counted from the user's stored reading records, who may
 * audit a leave, a task sent on or agreed becoming its next handlers' pending task, a flow's detail found for a
 * document or a leave request, a leave request's times kept with seconds, the handler picker's types, the documents
 * that wait for the asker, who may handle a document, the people a document is passed to named, each given a step of
 * their own that the handling screen shows them, and its state after a handler's step or a stop, a repair report's
 * photos kept where the report's detail looks for them, and what the asker may do with a car request, a print job or a
 * repair worked out from who asks and the school's managers, and the notice board's unread notices counted; the chat
 * inbox's conversations and the group channels with their last messages and unread counts worked out from the stored
 * messages.
 */
package server;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static server.SchoolServer.where;

final class OfficeRules {
	private OfficeRules() {
	}

	/** newsMobileBP.getNewsList (after its "list"): each item's reply_num, its replies stored in "replies" (newsid). */
	static Object replyCounts(SchoolServer server, JSONObject spec, Map<String, String> p, Object payload) throws JSONException {
		JSONArray news = ((JSONObject) payload).getJSONArray(spec.getString("key"));
		for (int i = 0; i < news.length(); i++) {
			JSONObject n = new JSONObject(news.getJSONObject(i).toString());
			news.put(i, n.put("reply_num", String.valueOf(where(server.table("replies"), "newsid", n.optString("content_id")).length())));
		}
		return payload;
	}

	/**
	 * noticeMobileBP.getNoticeByTypeNum (after its "list" of the notices): [{noticenum}], how many notices of the type asked
	 * (sent none, the notice board's own, typeid 1, as TongzhiGonggaoActivity asks for it) are unread (status not "1").
	 */
	static Object noticeCount(SchoolServer server, JSONObject spec, Map<String, String> p, Object payload) throws JSONException {
		JSONArray all = ((JSONObject) payload).getJSONArray(spec.getString("key"));
		String type = p.getOrDefault("typeid", "1");
		int unread = where(all, "typeid", type).length() - where(all, "typeid", type, "status", "1").length();
		return new JSONObject().put(spec.getString("key"), new JSONArray().put(new JSONObject().put("noticenum", String.valueOf(unread))));
	}

	/**
	 * The asker's conversations in the stored messages ("msgs"), in the order they began: one to one (type "0") with the
	 * other person (sex and photo of "people"), or in a channel of "groups" (its id and type the messages'
	 * receive_userid and instant_message_type). Each is its last message, named by the other person or the channel,
	 * ar_flag "1" when the other person sent it, and count, the messages of others that the asker's reads (read_by) left.
	 */
	private static Map<String, JSONObject> conversations(SchoolServer server, String me) throws JSONException {
		Map<String, JSONObject> talks = new java.util.LinkedHashMap<String, JSONObject>();
		JSONArray all = server.table("msgs");
		for (int i = 0; i < all.length(); i++) {
			JSONObject m = all.getJSONObject(i);
			String type = m.optString("instant_message_type"), to = m.optString("receive_userid");
			boolean one = "0".equals(type), mine = me.equals(m.optString("add_userid"));
			String with = one && !mine ? m.optString("add_userid") : to;
			JSONObject who = one ? where(server.table("people"), "user_id", with).optJSONObject(0)
					: where(server.table("groups"), "id", with, "type", type).optJSONObject(0);
			if (one ? !mine && !me.equals(to) : who == null) {
				continue;
			}
			JSONObject last = talks.get(type + "/" + with);
			int unread = (last == null ? 0 : SchoolServer.toInt(last.optString("count"), 0))
					+ (mine || SchoolServer.among(m.optString("read_by"), me) ? 0 : 1);
			talks.put(type + "/" + with, new JSONObject().put("add_userid", m.optString("add_userid")).put("receive_userid", to)
					.put("instant_message_type", type).put("add_time", m.optString("add_time")).put("add_user", m.optString("add_user"))
					.put("user_name", !one ? who.optString("name") : m.optString(mine ? "receive_user" : "add_user"))
					.put("user_sex", who == null ? "" : who.optString("user_sex")).put("user_photo", who == null ? "" : who.optString("user_photo"))
					.put("ar_flag", one && !mine ? "1" : "0").put("count", "" + unread).put("instant_message_content", content(m)));
		}
		return talks;
	}

	/** A message's content as the inbox and channels show it: the markup of its picture or voice clip, else its text. */
	private static String content(JSONObject m) throws JSONException {
		JSONObject c = m.getJSONObject("context"), img = c.getJSONArray("images").optJSONObject(0), clip = c.getJSONArray("embed").optJSONObject(0);
		return img != null ? "<img src='" + img.optString("src") + "'>"
				: clip != null ? "<embed src='" + clip.optString("src") + "'>" : c.optString("text");
	}

	/** MessageMobileBP.getReceiveInstantMessage: the asker's conversations, each with its last message and unread count. */
	static Object inbox(SchoolServer server, JSONObject spec, Map<String, String> p, Object payload) throws JSONException {
		return new JSONObject().put(spec.getString("key"), new JSONArray(conversations(server, p.get("userid")).values()));
	}

	/**
	 * messageMobileBP.getInstantMessageType (after its "list" of the channels, "groups": id, type, name, count of members):
	 * each channel's last message (last_message_content, last_time, last_user) and the asker's unread messages (num).
	 */
	static Object channels(SchoolServer server, JSONObject spec, Map<String, String> p, Object payload) throws JSONException {
		Map<String, JSONObject> talks = conversations(server, p.get("userid"));
		JSONArray rows = ((JSONObject) payload).getJSONArray(spec.getString("key"));
		for (int i = 0; i < rows.length(); i++) {
			JSONObject g = new JSONObject(rows.getJSONObject(i).toString());
			JSONObject talk = talks.getOrDefault(g.optString("type") + "/" + g.optString("id"), new JSONObject());
			rows.put(i, g.put("last_message_content", talk.optString("instant_message_content")).put("last_time", talk.optString("add_time"))
					.put("last_user", talk.optString("add_user")).put("num", talk.optString("count", "0")));
		}
		return payload;
	}

	/** messageMobileBP.getInstantMessage, getInstantMessageOneToOne (after their "list"): the conversation shown is read by the asker. */
	static Object read(SchoolServer server, JSONObject spec, Map<String, String> p, Object payload) throws JSONException {
		JSONArray all = server.table(spec.getString("table"));
		for (int i = 0; i < all.length(); i++) {
			JSONObject m = all.getJSONObject(i);
			if (server.matches(spec, m, p) && !SchoolServer.among(m.optString("read_by"), p.get("userid"))) {
				m.put("read_by", m.optString("read_by") + "|" + p.get("userid"));
			}
		}
		return payload;
	}

	/**
	 * UserMobileBP.getPublishPopedom (after a "list" of the column's rows in "popedom"): the asker's own row (role,
	 * popedomflg), as the school grants each person a column; refused when the asker has none there.
	 */
	static Object popedom(SchoolServer server, JSONObject spec, Map<String, String> p, Object payload) throws JSONException {
		JSONArray mine = where((JSONArray) payload, "userid", p.get("userid"));
		return mine.length() == 0 ? "!没有发布权限" : mine.get(0);
	}

	/**
	 * B:15/getMyBookStat, after a "list" of the user's reading records: books finished (readCt) and logged (bookCt),
	 * sessions, minutes and minutes a session; "tally": {"field": "table.userfield"} counts the user's rows of other
	 * tables (replies, messages); what no table holds is 0.
	 */
	static Object bookStat(SchoolServer server, JSONObject spec, Map<String, String> p, Object payload) throws JSONException {
		JSONArray rows = (JSONArray) payload;
		Set<String> books = new HashSet<String>(), finished = new HashSet<String>();
		int minutes = 0;
		for (int i = 0; i < rows.length(); i++) {
			JSONObject row = rows.getJSONObject(i);
			books.add(row.optString("book_name"));
			if ("1".equals(row.optString("read_status"))) {
				finished.add(row.optString("book_name"));
			}
			minutes += SchoolServer.toInt(row.optString("read_minute"), 0);
		}
		JSONObject stat = new JSONObject().put("readCt", finished.size()).put("readTimes", rows.length())
				.put("readMinute", minutes).put("eachReadMinute", rows.length() == 0 ? 0 : Math.round(minutes / (float) rows.length()))
				.put("bookCt", books.size());
		for (String k : new String[] { "newsCt", "newsCt2", "newsCt3", "msgCt", "replyCt", "integralScore", "creditScore" }) {
			stat.put(k, 0);
		}
		JSONObject tally = spec.optJSONObject("tally");
		for (Iterator<String> it = tally == null ? new HashSet<String>().iterator() : tally.keys(); it.hasNext();) {
			String k = it.next();
			String[] at = tally.getString(k).split("\\.");
			stat.put(k, where(server.table(at[0]), at[1], p.get("userid")).length());
		}
		return stat;
	}

	/**
	 * WorkFlowMobileBP.saveGzlc* (op "none" on the pending tasks' table): the user's pending task of the flow is done;
	 * the handlers of the next steps get it as pending - those sent in jsonxbrw or, without it, those the spec's "flow"
	 * table presets for the flow's next steps (an agreement); without "flow" (sending back) no one gets it.
	 */
	static Object handOn(SchoolServer server, JSONObject spec, Map<String, String> p, Object payload) throws JSONException {
		JSONArray tasks = server.table(spec.getString("table"));
		JSONObject mine = null;
		for (int i = 0; i < tasks.length() && mine == null; i++) {
			JSONObject t = tasks.getJSONObject(i);
			if (t.optString("lngywlzjbxxid").equals(p.get("lngywlzjbxxid")) && t.optString("userid").equals(p.get("userid"))) {
				mine = (JSONObject) tasks.remove(i);
			}
		}
		if (mine == null) {
			return "!没有找到记录";
		}
		// the flow's next steps: {lngxyblcrwid, strlcrwmc_xb, jsonxbzrr (its preset handlers)}
		JSONArray steps = new JSONArray();
		JSONArray flows = spec.has("flow") ? server.table(spec.getString("flow")) : new JSONArray();
		JSONObject flow = where(flows, "lngywlzjbxxid", p.get("lngywlzjbxxid")).optJSONObject(0);
		JSONArray groups = flow == null ? new JSONArray() : flow.getJSONObject("rwlist").getJSONArray("xbrwlist");
		for (int i = 0; i < groups.length(); i++) {
			JSONArray in = groups.getJSONObject(i).getJSONArray("lstGzlcLcrwlzgx");
			for (int j = 0; j < in.length(); j++) {
				steps.put(in.get(j));
			}
		}
		JSONArray next = p.containsKey("jsonxbrw") ? new JSONObject(p.get("jsonxbrw")).getJSONArray("xbrw") : steps;
		for (int i = 0; i < next.length(); i++) {
			JSONObject step = next.getJSONObject(i);
			String name = mine.getJSONArray("lstDbrw").getJSONObject(0).optString("strlcrwmc");
			for (int j = 0; j < steps.length(); j++) {
				JSONObject s = steps.getJSONObject(j);
				name = s.optString("lngxyblcrwid").equals(step.optString("lngxyblcrwid")) ? s.optString("strlcrwmc_xb") : name;
			}
			JSONArray handlers = step.has("xbzrr") ? step.getJSONArray("xbzrr")
					: new JSONObject(step.optString("jsonxbzrr", "{}")).optJSONArray("xbzrr");
			for (int j = 0; handlers != null && j < handlers.length(); j++) {
				JSONObject task = new JSONObject(mine.toString()).put("userid", handlers.getJSONObject(j).getString("strzrzid"));
				task.getJSONArray("lstDbrw").getJSONObject(0).put("strlcrwmc", name).put("strfszmc", p.get("username"))
						.put("dtmkssj", SchoolServer.now());
				tasks.put(task);
			}
		}
		return "";
	}

	/**
	 * WorkFlowMobileBP.getYwjbxxForPhone (op "none"): the flow record its "id" names, else the leave or trip request of
	 * the spec's "leaves" table (lngqjcclsh), whose detail asks with the request's id as lngywlzjbxxid.
	 */
	static Object flowRecord(SchoolServer server, JSONObject spec, Map<String, String> p, Object payload) throws JSONException {
		JSONObject row = server.find(spec, p);
		return row != null ? row : where(server.table(spec.getString("leaves")), "lngqjcclsh", p.get("lngywlzjbxxid")).optJSONObject(0);
	}

	/**
	 * OaMobileBP.saveQjccInfo (op "none"; adds as "add" does): the start and end, sent to the minute, kept as the server's
	 * own times are, with seconds (which the list cuts off).
	 */
	static Object leaveTimes(SchoolServer server, JSONObject spec, Map<String, String> p, Object payload) throws JSONException {
		JSONObject row = server.add(spec, p);
		for (String k : new String[] { "dtmkssj", "dtmjssj" }) {
			row.put(k, p.get(k) + ":00");
		}
		return payload;
	}

	/**
	 * WorkFlowMobileBP.queryLcrwczzlst (after its "list" of the handlers of the type asked): chrczzlx is the type asked
	 * (1 people, 2 departments, 3 groups), chrczzlxlst the types the school's handlers are of (the picker's tabs).
	 */
	static Object handlerTypes(SchoolServer server, JSONObject spec, Map<String, String> p, Object payload) throws JSONException {
		JSONArray all = server.table(spec.getString("table"));
		Set<String> types = new TreeSet<String>();
		for (int i = 0; i < all.length(); i++) {
			types.add(all.getJSONObject(i).optString("type"));
		}
		return ((JSONObject) payload).put("chrczzlx", p.getOrDefault("chrczzlx", "")).put("chrczzlxlst", String.join(",", types));
	}

	/**
	 * B:0307/getList and getLeave (after the op): each leave with op_flg "1" when the asker may audit leaves (a
	 * "leaveauth" row of their loginname, as manager or auditor), and leaveStatFlg, the unit (0 days, else hours) as
	 * the asker's "leaveauth" row gives it (getUserAuth answers the same row), else the first row.
	 */
	static Object leaves(SchoolServer server, JSONObject spec, Map<String, String> p, Object payload) throws JSONException {
		JSONArray auth = server.table("leaveauth"), mine = where(auth, "loginname", p.get("loginname")), out = new JSONArray();
		boolean audits = mine.length() > 0 && ("manager".equals(mine.getJSONObject(0).optString("role"))
				|| "auditor".equals(mine.getJSONObject(0).optString("isAuditUser")));
		JSONObject unit = (mine.length() > 0 ? mine : auth).optJSONObject(0);
		JSONArray rows = payload instanceof JSONArray ? (JSONArray) payload : new JSONArray().put(payload);
		for (int i = 0; i < rows.length(); i++) {
			out.put(new JSONObject(rows.getJSONObject(i).toString()).put("op_flg", audits ? "1" : "0")
					.put("leaveStatFlg", unit == null ? "" : unit.optString("leaveStatFlg")));
		}
		return payload instanceof JSONArray ? out : out.get(0);
	}

	/**
	 * B:0205/hasDocumentDealPopedom (after its "get"): whether the asker may handle the document now - not while it is
	 * stopped ("4"), and then one of the hosts it was released to (host_ids), or before its release one of its signers
	 * (signer_ids), or one it was passed to (a step of their own in "documu").
	 */
	static Object docuDeal(SchoolServer server, JSONObject spec, Map<String, String> p, Object payload) throws JSONException {
		JSONObject doc = (JSONObject) payload;
		String ids = doc.optString("host_ids").length() > 0 ? doc.optString("host_ids") : doc.optString("signer_ids");
		return !"4".equals(doc.optString("action_status")) && (SchoolServer.among(ids, p.get("userid"))
				|| where(server.table("documu"), "news_id", doc.optString("news_id"), "user_id", p.get("userid")).length() > 0);
	}

	/**
	 * B:0205/getList (after its "list"): docu_action_num "1" on a document that waits for the asker - a step of theirs
	 * ("documu") that no documentDeal has handled yet (no kind), or one to sign while it waits to be signed off
	 * (signer_ids, action_status "0") - else "0".
	 */
	static Object docuTodo(SchoolServer server, JSONObject spec, Map<String, String> p, Object payload) throws JSONException {
		JSONArray rows = (JSONArray) payload, out = new JSONArray();
		for (int i = 0; i < rows.length(); i++) {
			JSONObject doc = new JSONObject(rows.getJSONObject(i).toString());
			boolean todo = "0".equals(doc.optString("action_status")) && SchoolServer.among(doc.optString("signer_ids"), p.get("userid"))
					|| where(server.table("documu"), "news_id", doc.optString("news_id"), "user_id", p.get("userid"), "kind", "").length() > 0;
			out.put(doc.put("docu_action_num", todo ? "1" : "0"));
		}
		return out;
	}

	/**
	 * B:0205/documentRelease (after its "update"): the hosts it is released to, named as the list shows them (m_user_names),
	 * each given a step of their own ("1").
	 */
	static Object docuHosts(SchoolServer server, JSONObject spec, Map<String, String> p, Object payload) throws JSONException {
		server.find(spec, p).put("m_user_names", names(server, p.get("hostIds")));
		steps(server, spec, p.get("newsid"), "1", p.get("hostIds"));
		return payload;
	}

	/**
	 * B:0205/getDocumentDealMessage (after its "get" of the document): the sections of its stored "docudeal" row, if any -
	 * the signer's ("0") to the signers (signer_ids) alone - and the asker's own steps ("1" host, "2" undertaker, "3"
	 * handler) with their mu_id.
	 */
	static Object docuSteps(SchoolServer server, JSONObject spec, Map<String, String> p, Object payload) throws JSONException {
		JSONObject stored = where(server.table("docudeal"), "news_id", p.get("newsid")).optJSONObject(0);
		JSONObject deal = new JSONObject(stored == null ? "{}" : stored.toString());
		if (!SchoolServer.among(((JSONObject) payload).optString("signer_ids"), p.get("userid"))) {
			deal.remove("0");
		}
		JSONArray mine = where(server.table("documu"), "news_id", p.get("newsid"), "user_id", p.get("userid"));
		for (int i = 0; i < mine.length(); i++) {
			JSONObject step = mine.getJSONObject(i);
			deal.put(step.getString("step"), new JSONObject().put("mu_id", step.getString("mu_id")).put("text", step.optString("text"))
					.put("action_status", step.optString("action_status")));
		}
		return deal;
	}

	/** A step of the document (a "documu" row of the spec's "steps": news_id, step, user_id) for each of the "|"-joined people. */
	private static void steps(SchoolServer server, JSONObject spec, String newsId, String step, String ids) throws JSONException {
		for (String id : ids.split("\\|")) {
			Map<String, String> row = new HashMap<String, String>();
			row.put("news_id", newsId);
			row.put("step", step);
			row.put("user_id", id);
			server.add(spec.getJSONObject("steps"), row);
		}
	}

	/**
	 * B:0205/documentDeal (after its "update" of the handler's "documu" row): the document of that step (its news_id, or
	 * the "docudeal" that holds its mu_id) shows it - the undertakers (kind 1) or handlers (kind 2) it is passed to, named
	 * and each given a step of their own ("2", "3"), and its state: being handled ("2") when passed on, else the
	 * handler's own (2 in progress, 3 done).
	 */
	static Object docuDealt(SchoolServer server, JSONObject spec, Map<String, String> p, Object payload) throws JSONException {
		JSONObject mu = where(server.table("documu"), "mu_id", p.get("muId")).optJSONObject(0);
		String newsId = mu == null ? "" : mu.optString("news_id");
		JSONArray deals = server.table("docudeal");
		for (int i = 0; i < deals.length(); i++) {
			JSONObject deal = deals.getJSONObject(i);
			for (String step : new String[] { "1", "2", "3" }) {
				JSONObject mine = deal.optJSONObject(step);
				if (mine != null && mine.optString("mu_id").equals(p.get("muId"))) {
					newsId = deal.optString("news_id");
				}
			}
		}
		JSONObject doc = where(server.table("docu"), "news_id", newsId).optJSONObject(0);
		if (doc != null) {
			boolean passed = "1".equals(p.get("arrangeFlg"));
			if (passed) {
				doc.put("1".equals(p.get("kind")) ? "u_user_names" : "b_user_names", names(server, p.get("userIds")));
				steps(server, spec, newsId, "1".equals(p.get("kind")) ? "2" : "3", p.get("userIds"));
			}
			doc.put("action_status", passed ? "2" : p.get("actionStatus"));
		}
		return payload;
	}

	/**
	 * B:0205/setDocumentActionStatus (after its "get"): a stop ("4") keeps the state it stops (stopped_status), which a
	 * resume ("-1") gives back.
	 */
	static Object docuStop(SchoolServer server, JSONObject spec, Map<String, String> p, Object payload) throws JSONException {
		JSONObject doc = (JSONObject) payload;
		String was = doc.optString("action_status");
		doc.put("action_status", "-1".equals(p.get("status")) ? doc.optString("stopped_status") : p.get("status"));
		doc.put("stopped_status", was);
		return "";
	}

	/** The people of "|"-joined ids ("21|22") named as the lists show them ("、"-joined), from the person picker's tree. */
	static String names(SchoolServer server, String ids) throws JSONException {
		StringBuilder names = new StringBuilder();
		for (String id : ids.split("\\|")) {
			names.append(names.length() > 0 ? "、" : "").append(LectureRules.name(server.table("departments"), id));
		}
		return names.toString();
	}

	/**
	 * OaMobileBP.saveRepaireInfo (op "none"; adds as "add" does): the report's memo becomes {text, images} with each
	 * uploaded photo of "file" served again under "xheditor/", the only address the report's detail shows a photo from.
	 */
	static Object repairReport(SchoolServer server, JSONObject spec, Map<String, String> p, Object payload) throws JSONException {
		JSONObject row = server.add(spec, p);
		JSONArray images = new JSONArray();
		for (String url : p.containsKey("file") ? p.get("file").split("\\|") : new String[0]) {
			String path = "/" + url.replace(server.base(), "");
			server.files.put("/xheditor" + path, server.files.get(path));
			images.put(new JSONObject().put("src", "xheditor" + path));
		}
		row.put("memo", new JSONObject().put("text", p.containsKey("memo") ? p.get("memo") : "").put("images", images).toString());
		// the topic, reason and department come as codes of the repair class's lists: the detail shows their names
		JSONObject type = where(server.table("repairclass"), "apply_repaire_class_id", p.get("classid")).optJSONObject(0);
		if (type != null) {
			row.put("apply_repaire_title", name(type.optJSONArray("topiclist"), "select_code", p.get("title"), "select_value"));
			row.put("apply_repaire_reson", name(type.optJSONArray("resonlist"), "select_code", p.get("reason"), "select_value"));
			row.put("dept_name", name(type.optJSONArray("deptlist"), "dept_id", p.get("deptid"), "dept_name"));
		}
		return "";
	}

	/**
	 * OaMobileBP.getRepaireInfo (after its "get"): what the asker may do with the report - isApplyUser (the report is
	 * the asker's own), isRepaireClassMng (a manager of its repair class, "repairclassmanagers" rows of classid and
	 * user_id), isMoudleMng (one of the school's repair managers, "repairmanagers") - and its class's states and crew
	 * to handle it with (the repair class's replyStatus and repaireUsers).
	 */
	static Object repairRoles(SchoolServer server, JSONObject spec, Map<String, String> p, Object payload) throws JSONException {
		JSONObject row = asked(spec, payload);
		String me = p.get("userid"), type = row.optString("apply_repaire_class");
		row.put("isApplyUser", row.optString("apply_user_id").equals(me));
		row.put("isRepaireClassMng", where(server.table("repairclassmanagers"), "classid", type, "user_id", me).length() > 0);
		row.put("isMoudleMng", where(server.table("repairmanagers"), "user_id", me).length() > 0);
		JSONObject lists = where(server.table("repairclass"), "apply_repaire_class_id", type).optJSONObject(0);
		for (String k : new String[] { "replyStatus", "repaireUsers" }) {
			if (lists != null && lists.has(k)) {
				row.put(k, lists.get(k));
			}
		}
		return payload;
	}

	/**
	 * OaMobileBP.disposeApplyRepaire (after its "update"): the report names the repair person chosen (repaireuser) as the
	 * detail and lists show them, repaire_user_name, from its repair class's crew (repaireUsers).
	 */
	static Object repairer(SchoolServer server, JSONObject spec, Map<String, String> p, Object payload) throws JSONException {
		JSONObject row = server.find(spec, p), type = where(server.table("repairclass"), "apply_repaire_class_id",
				row.optString("apply_repaire_class")).optJSONObject(0);
		JSONArray crew = type == null ? null : type.optJSONArray("repaireUsers");
		row.put("repaire_user_name", name(crew, "user_id", p.get("repaireuser"), "repaire_user"));
		return payload;
	}

	/**
	 * OaMobileBP.getUsPrintInfo (after its "get"): what the asker may do with the print job - isPrinter (one of the
	 * school's "printers"), isMoudleMng (one of its "printmanagers"), isGradeSubjectManager (a manager of the job's grade
	 * and subject, "gradesubjectmanagers" rows of user_id, grade_name and subject_name).
	 */
	static Object printRoles(SchoolServer server, JSONObject spec, Map<String, String> p, Object payload) throws JSONException {
		JSONObject row = asked(spec, payload);
		String me = p.get("userid");
		row.put("isPrinter", where(server.table("printers"), "user_id", me).length() > 0);
		row.put("isMoudleMng", where(server.table("printmanagers"), "user_id", me).length() > 0);
		row.put("isGradeSubjectManager", where(server.table("gradesubjectmanagers"), "user_id", me, "grade_name",
				row.optString("grade_name"), "subject_name", row.optString("subject_name")).length() > 0);
		return payload;
	}

	/** OaMobileBP.getUsCarDetailApplyInfo (after its "get"): the asker's role, "manager" for the school's "carmanagers". */
	static Object carRole(SchoolServer server, JSONObject spec, Map<String, String> p, Object payload) throws JSONException {
		boolean manager = where(server.table("carmanagers"), "user_id", p.get("userid")).length() > 0;
		return ((JSONObject) payload).put("role", manager ? "manager" : "");
	}

	/** The row a "get" answers under its key, as a copy that the answer may add the asker's flags to. */
	private static JSONObject asked(JSONObject spec, Object payload) throws JSONException {
		JSONArray rows = ((JSONObject) payload).getJSONArray(spec.getString("key"));
		JSONObject row = new JSONObject(rows.getJSONObject(0).toString());
		rows.put(0, row);
		return row;
	}

	/** The field name of the entry of list whose field code holds value; the value itself if none does. */
	static String name(JSONArray list, String code, String value, String name) throws JSONException {
		JSONObject hit = list == null ? null : where(list, code, value).optJSONObject(0);
		return hit != null ? hit.optString(name) : value == null ? "" : value;
	}
}
