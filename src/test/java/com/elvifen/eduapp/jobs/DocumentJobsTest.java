/*
 * Drives the workflow and document screens against a local server seeded from JSON, checking both
 * what each screen shows and what each request sends. FLOW seeds pending tasks, a leave flow and
 * two documents with attachments. DOCU seeds two circulating documents plus the shared PEOPLE
 * table. Each test starts the server, signs a user in, starts an activity from a menu or a
 * hand-built Intent, waits for its asynchronous load, and follows each started Intent into the
 * next screen. The helpers pending, waiting and handle sign in another person, so the tests sign
 * the first user back in before they go on with the earlier screens.
 */
package com.elvifen.eduapp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.nio.charset.StandardCharsets;
import java.net.URL;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.elvifen.eduapp.R;
import com.elvifen.eduapp.activity.DaibangongwenActivity;
import com.elvifen.eduapp.activity.DaibangwClActivity;
import com.elvifen.eduapp.activity.DocFlowDealActivity;
import com.elvifen.eduapp.activity.DocFlowInfoActivity;
import com.elvifen.eduapp.activity.DocFlowListActivityNewMenu;
import com.elvifen.eduapp.activity.GongWenInfoActivity;
import com.elvifen.eduapp.activity.GongWenListActivity;
import com.elvifen.eduapp.utils.UIHelper;

/** Pending workflow tasks, looking up documents, document circulation. */
public class DocumentJobsTest extends OaFlowJobBase {

	/** "请假条.doc" as the school's site serves it. */
	static final String DOC_TEXT = "请假条正文";

	/**
	 * The two %s become base64 bodies of the attachment files, so openAttachment should read back
	 * DOC_TEXT and "通知正文". dbrw holds two rows for user 11 (records 91 and 92) and one for user
	 * 23. jsonxbzrr is JSON stored as a string inside JSON, which is why its quotes are escaped
	 * twice.
	 */
	static final String FLOW = """
			{"files": {"/upload/qj.doc": "%s", "/upload/tz.doc": "%s"},
			 "tables": {
			  "dbrw": [
			    {"userid": "11", "lngywlzjbxxid": "91", "lngywczpkids1": "95", "lngdbrwids10": "", "lngdbrwids11": "", "lngywczpkids10": "",
			     "lngywczpkids11": "", "strywzt": "王老师请假", "chrcqbz_lz": "0", "lstDbrw": [{"strlclxmc": "请假", "strlclxbm": "007",
			     "intbllx": "1", "strzyx": "", "strhjcd": "", "strlcrwmc": "部门审批", "strfszmc": "王老师", "dtmkssj": "2026-03-01 08:00:00"}]},
			    {"userid": "11", "lngywlzjbxxid": "92", "lngywczpkids1": "", "lngdbrwids10": "101", "lngdbrwids11": "", "lngywczpkids10": "102",
			     "lngywczpkids11": "", "strywzt": "关于开学的通知", "chrcqbz_lz": "1", "lstDbrw": [{"strlclxmc": "收文", "strlclxbm": "001",
			     "intbllx": "10", "strzyx": "", "strhjcd": "", "strlcrwmc": "收文登记", "strfszmc": "办公室", "dtmkssj": "2026-03-02 08:00:00"}]},
			    {"userid": "23", "lngywlzjbxxid": "90", "lngywczpkids1": "96", "lngdbrwids10": "", "lngdbrwids11": "", "lngywczpkids10": "",
			     "lngywczpkids11": "", "strywzt": "赵老师出差", "chrcqbz_lz": "0", "lstDbrw": [{"strlclxmc": "出差", "strlclxbm": "008",
			     "intbllx": "1", "strzyx": "", "strhjcd": "", "strlcrwmc": "校长审批", "strfszmc": "赵老师", "dtmkssj": "2026-02-27 08:00:00"}]}],
			  "flow": [{"lngywlzjbxxid": "91", "strlxmc": "事假", "strbz": "孩子生病", "fltts": "1", "file_ws_isopen": "false",
			     "gwfjlist": [{"strfjmc": "请假条.doc", "intfjbh": "1", "strwjcflj": "/upload/qj.doc"}],
			     "yjlrxxlst": [{"intyjbh": "1", "stryjmc": "科室意见", "strlrrxm": "钱老师", "dtmlrsj": "2026-03-01 09:00:00",
			                    "stryjnr": "情况属实", "yjxxfjlst": []}],
			     "gwpscyslst": [{"strpsy": "同意请假"}],
			     "lcrwczlst": [
			       {"intlcczh": "2", "lnglcrwczids": "81", "intyjbh": "2", "chryjmc": "部门意见", "strczmc": "部门意见", "chrsfcyybz": "1",
			        "chrsfblyjnr": "1", "chrsfyjxxbx": "0", "yjxxLst": [{"chrxxlx": "0", "strxxmc": "同意", "intxxz": "1"},
			                                                         {"chrxxlx": "0", "strxxmc": "不同意", "intxxz": "0"}]},
			       {"intlcczh": "13", "lnglcrwczids": "82", "strczmc": "发送"},
			       {"intlcczh": "11", "lnglcrwczids": "83", "strczmc": "同意"},
			       {"intlcczh": "12", "lnglcrwczids": "84", "strczmc": "退回"}],
			     "blbzlist": [{"strlcrwmc": "部门审批", "dtmbjsj": "", "dtmkssj": "2026-03-01 08:00:00", "dtmjssj": "2026-03-01 08:05:00",
			                   "strzrzmc": "王老师", "strczzmc": "王老师", "yjlst": []}],
			     "rwlist": {"chrxbrwdhdg_fq_all_exist": "false", "xbrwlist": [{"lnglcrwlzgxid": "52", "lstGzlcLcrwlzgx": [
			       {"intzsxh": "1", "strlcrwmc_xb": "校长审批", "chrbxxzczz": "1", "intczzgsbz": "1", "lnglcrwlzgxid": "52",
			        "lngxyblcrwid": "62", "lnglcbzidfs": "72", "chrznxzqsczz": "1", "existzrr": "true",
			        "jsonxbzrr": "{\\"xbzrr\\": [{\\"strzrzmc\\": \\"吴校长\\", \\"chrzrzlx\\": \\"1\\", \\"strzrzid\\": \\"23\\", \\"lnglcbzid\\": \\"\\", \\"lnglcrwlzgxid\\": \\"52\\", \\"lnglclzczid\\": \\"\\"}]}"}]}]}}],
			  "gw": [
			    {"lngywlzjbxxid": "92", "strlclxbm": "001", "strgwbt": "关于开学的通知", "strgwz": "教字", "intgwnh": "2026", "intgwqh": "5",
			     "intdwgwlxmc": "收文", "chrbjbzmc": "在办", "strmjmc": "", "strhjcdmc": "", "strzyxmc": "", "strswflmc": "通知",
			     "strlwdwmc": "市教育局", "dtmlwsj": "2026-02-20", "dtmblsx": "2026-03-10", "txtnrty": "三月一日开学", "file_ws_isopen": "false",
			     "gwfjlist": [{"strfjmc": "通知.doc", "intfjbh": "1", "strwjcflj": "/upload/tz.doc"}], "blbzlist": []},
			    {"lngywlzjbxxid": "93", "strlclxbm": "002", "strgwbt": "关于期末考试的安排", "strgwz": "校字", "intgwnh": "", "intgwqh": "",
			     "intdwgwlxmc": "发文", "chrbjbzmc": "办结", "strmjmc": "", "strhjcdmc": "", "strzyxmc": "", "strzsdw": "各年级",
			     "strcsdw": "", "strdjrcsmc": "教务处", "strdjrxm": "张老师", "dtmdjsj": "2026-01-05", "dtmblsx": "",
			     "file_ws_isopen": "false", "gwfjlist": [], "blbzlist": []}]}}""".formatted(base64(DOC_TEXT), base64("通知正文"));

	/** The 待办 list as a user sees it: the texts of its rows, each row after a "/". */
	String pending(String userId, String name) throws Exception {
		// Signing in replaces the session, so the caller has to sign its own user back in
		// afterwards.
		signedIn(userId, "u" + userId, name, "1");
		DaibangongwenActivity list = start(DaibangongwenActivity.class, menu("WorkFlow", "待办公文"));
		ListView rows = (ListView) list.findViewById(R.id.list_view);
		// Waits only for the first row to appear, so this is meant for a person who has something
		// pending.
		waitFor(() -> rows(rows) > 0);
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < rows(rows); i++) {
			// Each row is prefixed with "/", so callers can match one row's text with contains,
			// e.g. "王老师请假|校长审批(李老师 ".
			b.append("/").append(rowText(rows, i));
		}
		return b.toString();
	}

	@Test
	public void pendingTaskHandledAndSentOn() throws Exception {
		startServer(FLOW);
		signedIn("11", "li", "李老师", "1");
		DaibangongwenActivity list = start(DaibangongwenActivity.class, menu("WorkFlow", "待办公文"));
		ListView rows = (ListView) list.findViewById(R.id.list_view);
		// Only the two dbrw rows with userid 11 are listed; the row for user 23 is left out.
		waitFor(() -> rows(rows) == 2);

		clickRow(rows, 0);
		Intent open = nextStarted(list);
		// Row 0 is record 91, and its lstDbrw code 007 is passed on as lclxbm.
		assertEquals("007", open.getStringExtra("lclxbm"));
		DaibangwClActivity task = start(DaibangwClActivity.class, open);
		// The task form is built only after its data loads, so this waits for one of the built
		// views.
		waitFor(() -> task.findViewById(5800) != null);
		assertEquals("请假", text(task, R.id.qjtitle));
		assertTrue(texts(task.findViewById(R.id.qj_layout)).contains("原因：孩子生病"));
		assertTrue(texts(task.findViewById(R.id.gwclyj)).contains("情况属实"));
		assertTrue(texts(task.findViewById(R.id.gwblgclist)).contains("工作任务:部门审批"));
		// View 28000 shows the bldx label followed by the next handler's name, which comes from
		// jsonxbzrr in rwlist.
		assertEquals("吴校长", text(task, 28000).replace(task.getString(R.string.bldx), ""));
		// the attachment comes from the school's site
		assertEquals("(正文稿)请假条.doc", text(task, 2000));
		assertEquals(DOC_TEXT, openAttachment(task, 2000));

		// an opinion from the common phrases, an option, then send on to the next step
		((Spinner) task.findViewById(5600)).setSelection(1, false);
		toast();
		assertEquals("同意请假", text(task, 5800));
		((RadioButton) task.findViewById(6050).findViewById(6100)).setChecked(true);
		click(task, 5901);
		waitForToast("操作成功！");
		// last returns the parameters of the latest call to the named method, or null if it was
		// never called.
		Map<String, String> sent = last("WorkFlowMobileBP.saveGzlcQdlz");
		assertEquals("同意请假", sent.get("stryjnr_yjlr_0"));
		assertEquals("1", sent.get("stryjsflj_yjlr_0"));
		// 81 is the lnglcrwczids of the opinion operation, the one with intlcczh 2.
		assertEquals("81", sent.get("lnglcrwczid_yjlr_0"));
		assertEquals("李老师", sent.get("strlrrxm_yjlr_0"));
		// jsonxbrw carries the next step. lngxyblcrwid 62 and handler 23 are the values seeded
		// under rwlist.
		JSONObject step = new JSONObject(sent.get("jsonxbrw")).getJSONArray("xbrw").getJSONObject(0);
		assertEquals("62", step.getString("lngxyblcrwid"));
		assertEquals("23", step.getJSONArray("xbzrr").getJSONObject(0).getString("strzrzid"));
		assertTrue(task.isFinishing());
		// the list hears of it and reloads without the task
		waitFor(() -> rows(rows) == 1);
		// The task has moved to user 23 at the 校长审批 step, sent by 李老师.
		assertTrue(pending("23", "吴校长").contains("王老师请假|校长审批(李老师 "));
		// The list activity is still open and must act for 李老师 again before its row is clicked.
		signedIn("11", "li", "李老师", "1");

		// a received document opens as a document to carry on with
		clickRow(rows, 0);
		open = nextStarted(list);
		// Record 92 has chrcqbz_lz "1" and intbllx 10. It opens the document screen with type 009
		// and with the ids from lngdbrwids10 and lngywczpkids10.
		assertEquals("009", open.getStringExtra("type"));
		assertEquals("101", open.getStringExtra("lngdbrwids"));
		assertEquals("102", open.getStringExtra("lngywczpkids"));
		assertTrue(open.getBooleanExtra("isupdate", false));
		GongWenInfoActivity doc = start(GongWenInfoActivity.class, open);
		waitFor(() -> text(doc, R.id.laiwen_unit).length() > 0);
		assertEquals("来文单位：市教育局", text(doc, R.id.laiwen_unit));
		// The isupdate extra is forwarded to the getGwjbxx request.
		assertEquals("true", last("WorkFlowMobileBP.getGwjbxx").get("isupdate"));
	}

	@Test
	public void pendingTaskRules() throws Exception {
		startServer(FLOW);
		signedIn("11", "li", "李老师", "1");
		// Builds the extras of record 91 by hand instead of going through the list.
		Intent open = new Intent().putExtra("gwlzid", "91").putExtra("ywczpkids", "95").putExtra("lclxbm", "007");
		DaibangwClActivity task = start(DaibangwClActivity.class, open);
		waitFor(() -> task.findViewById(5901) != null);
		// the opinion is required
		click(task, 5901);
		assertEquals("部门意见不能为空！", toast());
		assertEquals(null, last("WorkFlowMobileBP.saveGzlcQdlz"));

		// agree: the opinion is asked for in a dialog
		click(task, 5902);
		((EditText) dialogView(R.id.my_edit)).setText("同意");
		pressOk();
		waitForToast("操作成功！");
		assertEquals("同意", last("WorkFlowMobileBP.saveGzlcTyfb").get("stryjnr"));
		assertEquals("83", last("WorkFlowMobileBP.saveGzlcTyfb").get("lnglcrwczids"));
		// the flow's next handler has it pending
		assertTrue(pending("23", "吴校长").contains("王老师请假|校长审批(李老师 "));
		signedIn("11", "li", "李老师", "1");

		// sending back what is no longer pending shows the server's answer
		DaibangwClActivity again = start(DaibangwClActivity.class, open);
		waitFor(() -> again.findViewById(5903) != null);
		click(again, 5903);
		pressOk();
		waitForToast("没有找到记录");
		assertFalse(again.isFinishing());
	}

	@Test
	public void lookUpDocuments() throws Exception {
		startServer(FLOW);
		signedIn("11", "li", "李老师", "1");
		GongWenListActivity list = start(GongWenListActivity.class, menu("DocumentQuery", "公文查询"));
		ListView rows = (ListView) list.findViewById(R.id.list_view);
		// Both gw records are listed before any filter is applied.
		waitFor(() -> rows(rows) == 2);
		type(list, R.id.search_value_edt, "开学");
		// Calls the search handler directly, with the keyword typed above.
		list.search(null);
		waitFor(() -> rows(rows) == 1);
		// The row tag is built from intdwgwlxmc and chrbjbzmc.
		assertTrue(rowText(rows, 0).contains("【收文-在办】"));

		clickRow(rows, 0);
		Intent open = nextStarted(list);
		assertEquals("009", open.getStringExtra("type"));
		GongWenInfoActivity doc = start(GongWenInfoActivity.class, open);
		waitFor(() -> text(doc, R.id.laiwen_zh).length() > 0);
		assertEquals("公文详情", text(doc, R.id.gongwencl_txt));
		// The number is made from strgwz, intgwnh inside 〔〕, and intgwqh.
		assertEquals("来文字号：教字〔2026〕5", text(doc, R.id.laiwen_zh));
		assertEquals("内容摘要：三月一日开学", text(doc, R.id.gwnzsj));
		assertEquals("(正文稿)通知.doc", text(doc, 2000));
		assertEquals("通知正文", openAttachment(doc, 2000));

		// a document the server can't find
		start(GongWenInfoActivity.class, new Intent().putExtra("id", "99").putExtra("type", "009"));
		waitForToast("公文详情查询失败！");
	}

	/**
	 * %s is filled with PEOPLE. The pages entry renders document_detail.jsp from the docu row
	 * whose news_id equals the newsId parameter, using its title and content. docuroles makes li a
	 * manager, which the stop and resume steps rely on.
	 */
	static final String DOCU = """
			{"tables": {
			  "docuroles": [{"loginname": "li", "role": "manager"}],
			  "docu": [
			    {"news_id": "61", "alias": "docu_notice", "title": "关于校运会的通知", "content": "校运会四月举行", "publish_time": "2026-03-01 08:00:00",
			     "read_status": "1", "action_status": "0", "name": "张老师", "s3_name": "", "m_user_names": "",
			     "u_user_names": "", "b_user_names": "", "signer_ids": "11"},
			    {"news_id": "62", "alias": "docu_notice", "title": "关于教研活动的安排", "content": "每周三下午", "publish_time": "2026-03-02 08:00:00",
			     "read_status": "0", "action_status": "2", "name": "张老师", "s3_name": "李老师",
			     "m_user_names": "孙主任", "u_user_names": "", "b_user_names": "", "host_ids": "21"}],
			  "docudeal": [{"news_id": "61", "0": {"readerFlg": "1", "text": "", "userIdList": "", "nameList": ""}},
			    {"news_id": "62", "1": {"mu_id": "71", "text": "", "action_status": "2"}, "2": {"mu_id": "72", "text": "", "action_status": "2"},
			     "3": {"mu_id": "73", "text": "", "action_status": "2"}}],
			  "documu": [{"mu_id": "71"}, {"mu_id": "72"}, {"mu_id": "73"}],
			  %s},
			 "pages": {"Mobile/document_detail.jsp": {"table": "docu", "id": {"newsId": "news_id"}, "title": "title", "body": "content"}}}"""
			.formatted(PEOPLE);

	@Test
	public void documentCirculationSignOff() throws Exception {
		startServer(DOCU);
		signedIn("11", "li", "李老师", "1");
		DocFlowListActivityNewMenu list = start(DocFlowListActivityNewMenu.class, menu("docu_notice", "公文流转"));
		ListView rows = (ListView) list.findViewById(R.id.list_view);
		// The delete button appears only after the user's role is known, so the wait covers that
		// too.
		waitFor(() -> rows(rows) == 2 && row(rows, 0).findViewById(R.id.delete).getVisibility() == View.VISIBLE);
		assertEquals("关于校运会的通知", rowText(rows, 0, R.id.title));
		// it waits for its signer
		assertEquals(View.VISIBLE, row(rows, 0).findViewById(R.id.wcl).getVisibility());

		// its page comes from the school's site
		clickRow(rows, 0);
		Intent open = nextStarted(list);
		DocFlowInfoActivity info = start(DocFlowInfoActivity.class, open);
		String url = shadowOf((WebView) info.findViewById(R.id.web_view)).getLastLoadedUrl();
		// The query is built from the document's id and the signed-in loginname li and userid 11.
		assertEquals(server.base() + "Mobile/document_detail.jsp?alias=0&flg=0&newsId=61&schoolid=1&loginname=li&userid=11", url);
		// Robolectric's WebView only records the URL, so the page is fetched directly to check
		// what the server renders.
		String page = new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(page.contains("关于校运会的通知") && page.contains("校运会四月举行"));
		waitFor(() -> info.top_sure_btn.getVisibility() == View.VISIBLE);
		assertEquals("公文处理", info.top_sure_btn.getText().toString());

		// the signer signs it off to two hosts
		info.sure(null);
		DocFlowDealActivity deal = start(DocFlowDealActivity.class, nextStarted(info));
		waitFor(() -> deal.findViewById(R.id.layout_qfr).getVisibility() == View.VISIBLE);
		assertTrue(((CheckBox) deal.findViewById(R.id.rb_teach_all)).isChecked());
		// The checks run in this order: signer's opinion first, then hosts. Each refusal is a
		// toast, with no request sent.
		deal.qfrdeal(null);
		assertEquals("请输入签发人意见", toast());
		type(deal, R.id.qfr_txt, "同意发布");
		deal.qfrdeal(null);
		assertEquals("请选择主办人", toast());
		click(deal, R.id.zbr);
		pickPeople(deal, "孙主任", "周主任");
		// Each picked name is followed by "、", including the last.
		assertEquals("孙主任、周主任、", text(deal, R.id.zbr));
		deal.qfrdeal(null);
		waitForToast("处理成功！");
		JSONObject doc = server.table("docu").getJSONObject(0);
		// The hosts are saved as their PEOPLE ids joined by "|".
		assertEquals("21|22", doc.getString("host_ids"));
		assertEquals("1", doc.getString("read_flag"));
		// The opinion is saved as HTML, so it is converted back to plain text before comparing.
		assertEquals("同意发布", Html.fromHtml(doc.getString("release_opinion")).toString().trim());

		// back on the list the document is being assigned
		shadowOf(list).receiveResult(open, Activity.RESULT_CANCELED, null);
		waitFor(() -> "分派中".equals(rowText(rows, 0, R.id.tv_state)));
		assertTrue(rowText(rows, 0, R.id.info2).endsWith("主办：孙主任、周主任"));

		// a manager stops it: no host may handle it; resumed, it is being assigned again
		row(rows, 0).findViewById(R.id.delete).performClick();
		waitForToast("操作成功");
		// Stopping sets action_status to 4 on the row held in doc, which is why doc can be read
		// again here.
		assertEquals("4", doc.getString("action_status"));
		waitFor(() -> "已终止".equals(rowText(rows, 0, R.id.tv_state)));
		assertEquals("恢复", rowText(rows, 0, R.id.delete));
		signedIn("21", "u21", "孙主任", "1");
		DocFlowInfoActivity stopped = start(DocFlowInfoActivity.class, new Intent().putExtra("id", "61").putExtra("flag", "2"));
		// The button is expected to stay hidden, so the test waits for loading to end instead of
		// waiting for the button.
		waitFor(() -> UIHelper.progressDialog == null);
		assertEquals(View.GONE, stopped.top_sure_btn.getVisibility());
		// The resume click on the old list has to act as the manager 李老师 again.
		signedIn("11", "li", "李老师", "1");
		row(rows, 0).findViewById(R.id.delete).performClick();
		waitFor(() -> "终止".equals(rowText(rows, 0, R.id.delete)));
		assertEquals("分派中", rowText(rows, 0, R.id.tv_state));

		// a host handles it in a step of their own, not the signer's, and passes it to an undertaker
		assertTrue(waiting("21", "孙主任"));
		// The host sees the zbr section and not the signer's qfr section.
		DocFlowDealActivity host = handle("21", "孙主任", R.id.layout_zbr, R.id.layout_qfr);
		type(host, R.id.zbr_txt, "请郑老师落实");
		click(host, R.id.rdb_zbr_cbr);
		click(host, R.id.zbr_cbr);
		pickPeople(host, "郑老师");
		host.zbrdeal(null);
		// Passing the document on stores the undertaker's name in u_user_names.
		waitFor(() -> "郑老师".equals(doc.optString("u_user_names")));
		assertFalse(waiting("21", "孙主任"));
		assertTrue(waiting("25", "郑老师"));

		// the undertaker may handle it too, in a step of their own, and finishes it in person
		DocFlowDealActivity undertaker = handle("25", "郑老师", R.id.layout_cbr, R.id.layout_zbr);
		type(undertaker, R.id.cbr_txt, "已落实");
		click(undertaker, R.id.rdb_cbr_me);
		click(undertaker, R.id.rdb_cbr_over);
		undertaker.cbrdeal(null);
		// Finishing in person sets action_status to 3.
		waitFor(() -> "3".equals(doc.optString("action_status")));
	}

	/** Whether document 61 reads 未处理 on the document list of the person, signed in. */
	boolean waiting(String userId, String name) throws Exception {
		// Opens a fresh list as that person. Row 0 is document 61, as the first test shows with
		// its title.
		signedIn(userId, "u" + userId, name, "1");
		DocFlowListActivityNewMenu list = start(DocFlowListActivityNewMenu.class, menu("docu_notice", "公文流转"));
		ListView rows = (ListView) list.findViewById(R.id.list_view);
		waitFor(() -> rows(rows) == 2);
		return row(rows, 0).findViewById(R.id.wcl).getVisibility() == View.VISIBLE;
	}

	/**
	 * Signs the person in and opens the handling of document 61 from its page's 公文处理 button, once it shows the
	 * person's own section and not the other one.
	 */
	DocFlowDealActivity handle(String userId, String name, int section, int other) throws Exception {
		signedIn(userId, "u" + userId, name, "1");
		// Extra flag "2" opens the page of document 61 directly, without going through the list.
		DocFlowInfoActivity info = start(DocFlowInfoActivity.class, new Intent().putExtra("id", "61").putExtra("flag", "2"));
		waitFor(() -> info.top_sure_btn.getVisibility() == View.VISIBLE);
		info.sure(null);
		DocFlowDealActivity deal = start(DocFlowDealActivity.class, nextStarted(info));
		waitFor(() -> deal.findViewById(section).getVisibility() == View.VISIBLE);
		// Checks that only the person's own section is offered.
		assertEquals(View.GONE, deal.findViewById(other).getVisibility());
		return deal;
	}

	@Test
	public void documentCirculationHandleRules() throws Exception {
		startServer(DOCU);
		signedIn("11", "li", "李老师", "1");
		// no right to handle it: no button; an unknown document shows the server's answer
		DocFlowInfoActivity info = start(DocFlowInfoActivity.class, new Intent().putExtra("id", "62").putExtra("flag", "2"));
		toast();
		assertEquals(View.GONE, info.top_sure_btn.getVisibility());
		start(DocFlowInfoActivity.class, new Intent().putExtra("id", "99").putExtra("flag", "2"));
		waitForToast("没有找到记录");

		// Opens handling for 62 directly. The handler section blr shows and the signer's section
		// does not.
		DocFlowDealActivity deal = start(DocFlowDealActivity.class, new Intent().putExtra("id", "62"));
		waitFor(() -> deal.findViewById(R.id.layout_blr).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, deal.findViewById(R.id.layout_qfr).getVisibility());
		// the host passes it to an undertaker
		deal.zbrdeal(null);
		assertEquals("请输入主办人意见", toast());
		type(deal, R.id.zbr_txt, "教研组落实");
		click(deal, R.id.rdb_zbr_cbr);
		// Choosing to pass the document on reveals the undertaker picker, which then becomes
		// required.
		assertEquals(View.VISIBLE, deal.findViewById(R.id.zbr_cbr).getVisibility());
		deal.zbrdeal(null);
		assertEquals("请选择承办人", toast());
		click(deal, R.id.zbr_cbr);
		pickPeople(deal, "周主任");
		deal.zbrdeal(null);
		waitForToast("处理成功！");
		// Handling fills the documu rows in order, one per step: host, undertaker, handler.
		JSONObject host = server.table("documu").getJSONObject(0);
		assertEquals("1", host.getString("kind"));
		assertEquals("22", host.getString("user_ids"));
		assertEquals("1", host.getString("arrange_flg"));
		assertEquals("3", host.getString("action_status"));

		// the undertaker handles it in person, still in progress
		deal.cbrdeal(null);
		assertEquals("请输入承办人意见", toast());
		type(deal, R.id.cbr_txt, "本周完成");
		click(deal, R.id.rdb_cbr_cbr);
		deal.cbrdeal(null);
		assertEquals("请选择办理人", toast());
		click(deal, R.id.rdb_cbr_me);
		assertEquals(View.VISIBLE, deal.findViewById(R.id.rdg_cbr_me_type).getVisibility());
		// Handling it in person shows a status choice, with 办理中 (rdb_cbr_ing) chosen by default.
		assertTrue(((RadioButton) deal.findViewById(R.id.rdb_cbr_ing)).isChecked());
		deal.cbrdeal(null);
		waitForToast("处理成功！");
		// The undertaker's row is kind 2, and action_status 2 means it is still in progress.
		JSONObject undertaker = server.table("documu").getJSONObject(1);
		assertEquals("2", undertaker.getString("kind"));
		assertEquals("2", undertaker.getString("arrange_flg"));
		assertEquals("2", undertaker.getString("action_status"));

		// the handler finishes it
		deal.blrdeal(null);
		assertEquals("请输入办理人意见", toast());
		type(deal, R.id.blr_txt, "已办");
		click(deal, R.id.rdb_blr_over);
		deal.blrdeal(null);
		waitForToast("处理成功！");
		// The handler's row is finished with action_status 3, and its text is stored as HTML.
		assertEquals("3", server.table("documu").getJSONObject(2).getString("action_status"));
		assertEquals("已办", Html.fromHtml(server.table("documu").getJSONObject(2).getString("text")).toString().trim());

		// the list shows the undertaker it was passed to, and that it is done
		DocFlowListActivityNewMenu list = start(DocFlowListActivityNewMenu.class, menu("docu_notice", "公文流转"));
		ListView rows = (ListView) list.findViewById(R.id.list_view);
		waitFor(() -> rows(rows) == 2);
		// Row 1 is document 62, and info2 ends with the undertaker it was passed to.
		assertTrue(rowText(rows, 1, R.id.info2).endsWith("承办：周主任"));
		assertEquals("已完成", rowText(rows, 1, R.id.tv_state));
	}
}
