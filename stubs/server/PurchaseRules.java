/*
 * Rules of the stand-in school server for purchases, equipment loans, AV equipment loans (Dianjiaogl*
 * screens), asset loans (AssetOut* screens) and the address-book backup (TongxunluBackAndUpActivity): who manages them,
 * who may approve a new request, which loans a tab lists, how many items are left to lend (or are lent, of AV items),
 * a new asset loan's borrower and a new loan's, return's or scrap's number, the assets an approved asset loan or return
 * marks out or back in (or a scrap scrapped), an asset's state and who holds it, the nested record the detail reads (a
 * new loan's kind too), a purchase's buyers' names (which its list shows), and the contacts a restore gives back.
 */
package server;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static server.SchoolServer.where;

class PurchaseRules {

	/** The ids of the handlers in the next-step text the purchase forms send ("," turned into "@"), joined by ",". */
	static String handlers(String step) {
		StringBuilder ids = new StringBuilder();
		Matcher m = Pattern.compile("\"strzrzid\":\"([^\"]*)\"").matcher(step == null ? "" : step);
		while (m.find()) {
			ids.append(ids.length() > 0 ? "," : "").append(m.group(1));
		}
		return ids.toString();
	}

	/** The row an "add" call has just stored (the last of its table). */
	static JSONObject added(SchoolServer server, JSONObject spec) throws JSONException {
		JSONArray rows = server.table(spec.getString("table"));
		return rows.getJSONObject(rows.length() - 1);
	}

	/** The purchase type the call names (type_id), as the school's settings (config.typeMap) give it. */
	static JSONObject type(SchoolServer server, Map<String, String> p) throws JSONException {
		JSONArray config = where(server.table("config"), "code", p.get("servicecode"));
		for (int c = 0; c < config.length(); c++) {
			JSONArray types = config.getJSONObject(c).optJSONArray("typeMap");
			JSONObject type = types == null ? null : where(types, "type_id", p.get("type_id")).optJSONObject(0);
			if (type != null) {
				return type;
			}
		}
		return new JSONObject();
	}

	/**
	 * 0314 and 0322 settings for the asker: role "manager" when they are among the service's "managers", isPopedomUser
	 * "1" when among its department reviewers ("reviewers"); both user ids joined by "|".
	 */
	static Object role(SchoolServer server, JSONObject spec, Map<String, String> p, Object payload) throws JSONException {
		JSONObject config = new JSONObject(payload.toString());
		config.put("role", SchoolServer.among(config.optString("managers"), p.get("userid")) ? "manager" : "");
		return config.put("isPopedomUser", SchoolServer.among(config.optString("reviewers"), p.get("userid")) ? "1" : "0");
	}

	/** 0322/add: the new request names its type; the handlers picked for its next step are the ones who may approve it. */
	static Object purchaseAdded(SchoolServer server, JSONObject spec, Map<String, String> p, Object payload)
			throws JSONException {
		JSONObject row = added(server, spec);
		row.put("type_name", type(server, p).optString("type_name"));
		row.put("auditing_user_list", handlers(p.get("next_step")));
		return payload;
	}

	/**
	 * 0322/nAdd: the new request gets its type's name and review price, and may be approved by the handlers picked for
	 * its next step (with no workflow: the type's own reviewers).
	 */
	static Object newPurchaseAdded(SchoolServer server, JSONObject spec, Map<String, String> p, Object payload)
			throws JSONException {
		JSONObject row = added(server, spec), type = type(server, p);
		String step = handlers(p.get("next_step"));
		row.put("type_name", type.optString("type_name"));
		row.put("price", type.optString("price", "0"));
		row.put("popedom_user", step.length() > 0 ? step : type.optString("popedom_user"));
		return payload;
	}

	/** 0314/add: the new loan names its item's kind (the item's type_id in the settings' typeMap), which the detail shows. */
	static Object loanAdded(SchoolServer server, JSONObject spec, Map<String, String> p, Object payload) throws JSONException {
		JSONObject row = added(server, spec);
		Map<String, String> kind = new java.util.HashMap<String, String>(p);
		kind.put("type_id", row.optString("type_id"));
		row.put("type_name", type(server, kind).optString("type_name"));
		return payload;
	}

	/** 0322/audit2 and nAudit: the buyers picked ("30|31") named as the details show them ("、"-joined), from the picker's tree. */
	static Object buyers(SchoolServer server, JSONObject spec, Map<String, String> p, Object payload) throws JSONException {
		server.find(spec, p).put("purchase_user_name", OfficeRules.names(server, p.getOrDefault("purchase_user", "")));
		return payload;
	}

	/** 0322/getList and nGetAllList: the lists show the buyers (purchase_user) by the names audit2 stored, as the details do. */
	static Object buyersNamed(SchoolServer server, JSONObject spec, Map<String, String> p, Object payload)
			throws JSONException {
		JSONArray rows = (JSONArray) payload, out = new JSONArray();
		for (int i = 0; i < rows.length(); i++) {
			JSONObject row = new JSONObject(rows.getJSONObject(i).toString());
			out.put(row.put("purchase_user", row.optString("purchase_user_name")));
		}
		return out;
	}

	/** The names the loan screens show for a loan's codes. */
	static JSONObject named(JSONObject row) throws JSONException {
		String[] audit = { "待审核", "已通过", "已驳回" };
		int state = Math.min(2, Math.max(0, SchoolServer.toInt(row.optString("auditing_status"), 0)));
		row.put("auditing_status_name", audit[state]);
		row.put("give_back_name", "1".equals(row.optString("give_back")) ? "已归还" : "未归还");
		return row;
	}

	/** 0314/getList: "all" lists every loan, "" the pending ones (to review), "mine" the user's own; states named. */
	static Object loans(SchoolServer server, JSONObject spec, Map<String, String> p, Object payload) throws JSONException {
		JSONObject select = new JSONObject(spec.toString());
		Map<String, String> q = new java.util.HashMap<String, String>(p);
		if ("".equals(p.get("types"))) {
			q.put("pending", "0");
			select.put("filter", new JSONObject().put("pending", "auditing_status"));
		} else if ("mine".equals(p.get("types"))) {
			select.put("filter", new JSONObject().put("userid", "applicant"));
		}
		return detail(server, spec, p, server.list(select, q));
	}

	/** 0314/detailEquipment (and the lists): the loans' states named from their codes. */
	static Object detail(SchoolServer server, JSONObject spec, Map<String, String> p, Object payload)
			throws JSONException {
		JSONArray rows = (JSONArray) payload, out = new JSONArray();
		for (int i = 0; i < rows.length(); i++) {
			out.put(named(new JSONObject(rows.getJSONObject(i).toString())));
		}
		return out;
	}

	/**
	 * 0314/getChildList: what is left to lend of each item (other_num) is its stock (type_num) less what the loans not
	 * turned down and not given back hold.
	 */
	static Object available(SchoolServer server, JSONObject spec, Map<String, String> p, Object payload)
			throws JSONException {
		JSONArray items = (JSONArray) payload, out = new JSONArray(), loans = server.table("borrows");
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = new JSONObject(items.getJSONObject(i).toString());
			int left = SchoolServer.toInt(item.optString("type_num"), 0);
			for (int j = 0; j < loans.length(); j++) {
				JSONObject loan = loans.getJSONObject(j);
				if (loan.optString("child_type_id").equals(item.optString("child_type_id"))
						&& !"2".equals(loan.optString("auditing_status")) && !"1".equals(loan.optString("give_back"))) {
					left -= SchoolServer.toInt(loan.optString("borrow_num"), 0);
				}
			}
			out.put(item.put("other_num", String.valueOf(left)));
		}
		return out;
	}

	/**
	 * djglPBP.getDjsbAllList: how many of each AV item are lent (borrow_num) is what the loans not turned down and not
	 * given back hold, a loan naming its item by name (djmc) within its type.
	 */
	static Object avLent(SchoolServer server, JSONObject spec, Map<String, String> p, Object payload)
			throws JSONException {
		JSONObject out = new JSONObject(payload.toString());
		JSONArray types = out.getJSONArray("djsblist"), loans = server.table("djgl");
		for (int i = 0; i < types.length(); i++) {
			JSONArray items = types.getJSONObject(i).optJSONArray("djsbchild");
			for (int j = 0; items != null && j < items.length(); j++) {
				int lent = 0;
				for (int k = 0; k < loans.length(); k++) {
					JSONObject loan = loans.getJSONObject(k);
					if (loan.optString("djmc").equals(items.getJSONObject(j).optString("child_type_name"))
							&& loan.optString("type_id").equals(types.getJSONObject(i).optString("type_id"))
							&& !"2".equals(loan.optString("auditing_status")) && !"1".equals(loan.optString("give_back"))) {
						lent += SchoolServer.toInt(loan.optString("borrow_num"), 0);
					}
				}
				items.getJSONObject(j).put("borrow_num", String.valueOf(lent));
			}
		}
		return out;
	}

	/**
	 * 22/saveFixedAssetsLend: the new loan names its borrower (the person user_id of the school's departments) and gets
	 * its number as assetNumbered gives it.
	 */
	static Object assetLent(SchoolServer server, JSONObject spec, Map<String, String> p, Object payload)
			throws JSONException {
		added(server, spec).put("name", LectureRules.name(server.table("departments"), p.getOrDefault("user_id", "")));
		return assetNumbered(server, spec, p, payload);
	}

	/**
	 * 22/saveFixedAssetsLend, Return and Scrap: the new record's number (单据号: lend_code, return_code, scrap_code, named
	 * as its "newid" field) is the new id it was given.
	 */
	static Object assetNumbered(SchoolServer server, JSONObject spec, Map<String, String> p, Object payload)
			throws JSONException {
		JSONObject row = added(server, spec);
		String id = spec.getString("newid");
		row.put(id.replace("_id", "_code"), row.optString(id));
		return payload;
	}

	/**
	 * 22/auditFixedAssetsLend, Return and Scrap: an approved loan marks its assets out (is_out "1"), an approved return
	 * in, an approved scrap scrapped (scrap "1").
	 */
	static Object assetsOut(SchoolServer server, JSONObject spec, Map<String, String> p, Object payload)
			throws JSONException {
		JSONArray assets = server.table("assets");
		String table = spec.getString("table");
		java.util.List<String> codes = java.util.Arrays.asList(server.find(spec, p).optString("assets").split("\\|"));
		for (int i = 0; "1".equals(p.get("status")) && i < assets.length(); i++) {
			if (codes.contains(assets.getJSONObject(i).optString("code"))) {
				assets.getJSONObject(i).put("scraps".equals(table) ? "scrap" : "is_out", "returns".equals(table) ? "0" : "1");
			}
		}
		return payload;
	}

	/**
	 * 22/queryFixedAssetsStatus: the asset found by its code (baseInfo) and its state (typeInfo): 报废 when scrapped, 闲置
	 * when in, else 借出 or 领用 as the kind of the approved loan that holds it, followed by that loan's borrower.
	 */
	static Object assetStatus(SchoolServer server, JSONObject spec, Map<String, String> p, Object payload)
			throws JSONException {
		JSONObject asset = (JSONObject) payload, loan = new JSONObject();
		JSONArray lends = where(server.table("lends"), "status", "1");
		for (int i = 0; i < lends.length(); i++) {
			String[] codes = lends.getJSONObject(i).optString("assets").split("\\|");
			if (java.util.Arrays.asList(codes).contains(asset.optString("code"))) {
				loan = lends.getJSONObject(i);
			}
		}
		String state = "1".equals(asset.optString("scrap")) ? "报废" : "0".equals(asset.optString("is_out")) ? "闲置"
				: ("1".equals(loan.optString("kind")) ? "领用" : "借出") + loan.optString("name");
		return new JSONObject().put("typeInfo", state).put("baseInfo", asset);
	}

	/**
	 * 22/getFixedAssetsLendDetail, ReturnDetail and ScrapDetail: the stored loan, return or scrap as the detail reads it,
	 * a baseInfo record and its assets' rows.
	 */
	static Object assetLoan(SchoolServer server, JSONObject spec, Map<String, String> p, Object payload)
			throws JSONException {
		JSONObject loan = (JSONObject) payload, base = new JSONObject();
		String[][] keys = { { "lendCode", "lend_code" }, { "lendDate", "lend_date" }, { "returnDate", "return_date" },
				{ "returnCode", "return_code" }, { "scrapCode", "scrap_code" }, { "scrapDate", "scrap_date" },
				{ "name", "name" }, { "reason", "reason" }, { "publishName", "publish_name" },
				{ "publishTime", "publish_time" }, { "remark", "remark" }, { "status", "status" },
				{ "auditRemark", "audit_remark" } };
		for (String[] k : keys) {
			base.put(k[0], loan.optString(k[1]));
		}
		JSONArray assets = server.table("assets"), list = new JSONArray();
		java.util.List<String> codes = java.util.Arrays.asList(loan.optString("assets").split("\\|"));
		for (int i = 0; i < assets.length(); i++) {
			if (codes.contains(assets.getJSONObject(i).optString("code"))) {
				list.put(assets.get(i));
			}
		}
		return new JSONObject().put("baseInfo", base).put("fixedAssetsList", list);
	}

	/** clientBackUpBP.updateLocContact: the contacts of the user's latest backup (saveLocContact's loccontact). */
	static Object restore(SchoolServer server, JSONObject spec, Map<String, String> p, Object payload)
			throws JSONException {
		JSONArray backups = where(server.table(spec.getString("table")), "userid", p.get("userid")), out = new JSONArray();
		JSONObject latest = backups.optJSONObject(backups.length() - 1);
		JSONArray people = latest == null ? new JSONArray() : new JSONObject(latest.getString("loccontact")).getJSONArray("pList");
		for (int j = 0; j < people.length(); j++) {
			JSONObject person = people.getJSONObject(j);
			JSONArray phones = new JSONArray(), emails = new JSONArray();
			JSONArray ph = person.optJSONArray("phones"), em = person.optJSONArray("emails");
			for (int k = 0; ph != null && k < ph.length(); k++) {
				phones.put(new JSONObject().put("bp_number", ph.getJSONObject(k).optString("pNumber"))
						.put("bp_type", ph.getJSONObject(k).optString("pType")));
			}
			for (int k = 0; em != null && k < em.length(); k++) {
				emails.put(new JSONObject().put("be_number", em.getJSONObject(k).optString("eNumber"))
						.put("be_type", em.getJSONObject(k).optString("eType")));
			}
			out.put(new JSONObject().put("cName", person.optString("cName")).put("phones", phones).put("emails", emails));
		}
		return new JSONObject().put("pList", out);
	}
}
