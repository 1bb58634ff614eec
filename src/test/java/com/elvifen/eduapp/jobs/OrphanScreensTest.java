/*
 * Starts app screens directly, each with the extras its code reads, against the local test server.
 * The tests check what the screens show, what they send and what they save. Each test seeds its
 * own tables and signs in as the same teacher. It then walks one screen or a chain of screens,
 * following the intent each one starts, from nextStarted or the for-result record, into the next.
 * Server effects are read back from server.table and from the request log, whose last entry holds
 * the parameters of the latest call. The save and pickTime helpers bundle two repeated form steps:
 * typing then pressing OK, and filling a touch-opened date-time dialog.
 */
package com.elvifen.eduapp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TimePicker;

import com.elvifen.eduapp.R;
import com.elvifen.eduapp.activity.*;

/** The screens nothing in the app starts each started with the extras its code reads. */
public class OrphanScreensTest extends CommsJobBase {

	/** Switching school or account: the saved histories list each one, and a pick logs in with its saved password. */
	@Test
	public void switchSchoolAndAccount() throws Exception {
		// Adds a second account with its own password and user id 12 to the account fixtures, so
		// picking it in the account list can really log in.
		JSONObject data = new JSONObject(AccountJobBase.DATA);
		data.getJSONArray("users").put(new JSONObject("{'loginname':'li','password':'654321','user':{'user_id':'12','user_name':'李明',"
				+ "'reg_time':'','user_type':'1','dept_id':'2','dept_name':'教务处','user_photo':'','user_mobile':'','user_tel':'','user_sex':'1','user_email':'',"
				+ "'currentyear':'2026','currentsemester':'1'}}"));
		startServer(data.toString());
		signedIn("11", "zhang", "张老师", "1");
		String base = server.base();
		// Both histories are records split by ## with fields split by @@. The schools are name,
		// address and id. The accounts are school id, login name and password, so there are two
		// accounts for school 1 and one for school 2.
		sp().edit().putString("MAIN_URL", "实验中学@@" + base + "@@1##第二中学@@" + base + "@@2")
				.putString("USER_INFO", "1@@zhang@@123456##1@@li@@654321##2@@wang@@111##").commit();
		LoginUnitActivity units = start(LoginUnitActivity.class, null);
		// Picking the current school starts nothing.
		clickText(units, "实验中学 [当前学校]");
		assertNull(nextStarted(units));
		// Picking the other school passes its address and id plus the login and password of the
		// account saved for school id 2, and closes the list.
		clickText(units, "第二中学");
		Intent toSchool = nextStarted(units);
		assertEquals(base, toSchool.getStringExtra("url"));
		assertEquals("2", toSchool.getStringExtra("id"));
		assertEquals("wang@@111", toSchool.getStringExtra("userInfo"));
		assertTrue(units.isFinishing());

		LoginAccountActivity accounts = start(LoginAccountActivity.class, null);
		// Only the two accounts saved for the current school 1 are listed; the school 2 account is
		// left out.
		assertEquals(2, ((LinearLayout) accounts.findViewById(R.id.layout)).getChildCount());
		clickText(accounts, "zhang [当前帐号]");
		assertNull(nextStarted(accounts));
		clickText(accounts, "li");
		// The picked account's saved password logs in. The wait lasts until the stored user id is
		// 12, after which its name is saved and the main tab screen starts.
		Activity login = open(nextStarted(accounts));
		waitFor(() -> "12".equals(sp().getString("", "")));
		assertEquals("李明", sp().getString("NAME", ""));
		assertEquals(MainTabActivity.class.getName(), nextStarted(login).getComponent().getClassName());
	}

	/** The one-field profile editors: each checks its field, saves it to the user's record and closes. */
	@Test
	public void editProfileFields() throws Exception {
		// A single people row backs all five editors, so every save is read back from the same
		// JSON object at the end.
		startServer("{'tables':{'people':[{'user_id':'11','user_name':'张老师','user_mobile':'13800000000','user_email':'','user_sex':'1','user_tel':''}]}}");
		signedIn("11", "zhang", "张老师", "1");
		JSONObject user = server.table("people").getJSONObject(0);
		Activity name = start(ModityNameActivity.class, new Intent().putExtra(ModityNameActivity.NAME, "张老师"));
		save(name, R.id.name_et, "Zhang");
		// Latin letters fail the name rule quoted by the toast, 1 to 5 Chinese characters.
		assertEquals("姓名为1-5个汉字!", toast());
		save(name, R.id.name_et, "张三丰");
		waitFor(name::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(name).getResultCode());

		Activity mobile = start(ModityMobileActivity.class, new Intent().putExtra(ModityMobileActivity.MOBILE, "13800000000"));
		// Saving an unchanged number closes the screen at once with no wait, unlike the real
		// change below.
		save(mobile, R.id.mobile_et, "13800000000");
		assertTrue(mobile.isFinishing());
		mobile = start(ModityMobileActivity.class, new Intent().putExtra(ModityMobileActivity.MOBILE, "13800000000"));
		// A seven-digit number is refused as a mobile.
		save(mobile, R.id.mobile_et, "1390000");
		assertEquals("请输入正确的手机号!", toast());
		save(mobile, R.id.mobile_et, "13912345678");
		waitFor(mobile::isFinishing);

		Activity mail = start(ModityMailActivity.class, new Intent().putExtra(ModityMailActivity.MAIL, ""));
		save(mail, R.id.mail_et, "zhang.example.com");
		assertEquals("请输入正确的邮箱!", toast());
		save(mail, R.id.mail_et, "zhang@example.com");
		waitFor(mail::isFinishing);

		Activity sex = start(ModitySexActivity.class, new Intent().putExtra(ModitySexActivity.SEX, "1"));
		// The female button makes the saved sex 2, as the combined check below shows.
		click(sex, R.id.female_rb);
		click(sex, R.id.ok_btn);
		waitFor(sex::isFinishing);

		// The office-number editor reads no extra. An empty value is refused, and a valid save
		// ends with a toast instead of a wait on closing.
		Activity tel = start(ModityOfficeNumberActivity.class, new Intent());
		save(tel, R.id.office_number_et, "");
		assertEquals("请输入办公电话号码!", toast());
		save(tel, R.id.office_number_et, "7654321");
		waitForToast("修改成功!");
		// All five saved values are joined so one assert covers them.
		assertEquals("张三丰|13912345678|zhang@example.com|2|7654321", user.getString("user_name") + "|" + user.getString("user_mobile")
				+ "|" + user.getString("user_email") + "|" + user.getString("user_sex") + "|" + user.getString("user_tel"));

		// a change the school refuses keeps the screen open with the school's reason
		user.put("user_id", "gone");
		// With the row's id changed, the server finds no row for user 11 and answers with its
		// no-record reason.
		mobile = start(ModityMobileActivity.class, new Intent().putExtra(ModityMobileActivity.MOBILE, ""));
		save(mobile, R.id.mobile_et, "13700000000");
		waitForToast("没有找到记录");
		assertFalse(mobile.isFinishing());
	}

	/**
	 * Every editor here confirms with ok_btn, so one helper serves them all.
	 */
	private static void save(Activity a, int field, String value) {
		type(a, field, value);
		click(a, R.id.ok_btn);
	}

	/**
	 * One equipment type with two items holding 5 and 1 units, the item list the form uses, and
	 * loan 7, which is approved and not returned and is rated at the end.
	 */
	static final String AV = "{'tables':{"
			+ "'djsb':[{'type_name':'投影设备','type_id':'1','djsbchild':[{'child_type_name':'投影仪','child_type_id':'101','type_num':'5'},"
			+ "{'child_type_name':'幕布','child_type_id':'102','type_num':'1'}]}],"
			+ "'djsbchild':[{'child_type_id':'101','child_type_name':'投影仪','type_id':'1'},{'child_type_id':'102','child_type_name':'幕布','type_id':'1'}],"
			+ "'djgl':[{'oea_id':'7','djmc':'幕布','type_id':'1','borrow_num':'1','sqsj':'2026-03-01 09:00:00','apply_time':'2026-03-01 09:00:00',"
			+ "'auditing_status':'1','use_status':'0','give_back':'0','begin_time':'2026-03-02 08:00:00','end_time':'2026-03-02 10:00:00',"
			+ "'borrow_remark':'公开课','shrxm':'王主任','auditing_time':'2026-03-01 10:00:00','appraise_remark':'','appraise_time':''}]}}";

	/** AV equipment: the loans list and its filters, a new loan with its checks, then a loan's detail, withdrawal and rating. */
	@Test
	public void borrowAvEquipment() throws Exception {
		startServer(AV);
		signedIn("11", "zhang", "张老师", "1");
		DianjiaoglActivity list = start(DianjiaoglActivity.class, null);
		ListView loans = list.findViewById(R.id.djlist_view);
		waitFor(() -> rows(loans) == 1);
		// The row joins the name with non-breaking spaces, the quantity, the approval and return
		// states, the apply time cut to minutes, and the loan id 7.
		assertTrue(rowText(loans, 0).startsWith("幕布\u00a0\u00a0数量:1(审核通过\u00a0\u00a0未归还)|申请日期:2026-03-01 09:00|7|"));
		((Spinner) list.findViewById(R.id.spinner_shzt)).setSelection(1);
		idle();
		click(list, R.id.djsearch_btn);
		waitFor(() -> rows(loans) == 0);
		assertEquals("0", server.requests().get(server.requests().size() - 1).get("auditing_status"));

		click(list, R.id.ok_btn);
		DianjiaoglAddActivity add = open(nextStarted(list));
		Spinner types = add.findViewById(R.id.spinner_djlx);
		// The type spinner gets its adapter only once the types arrive, so the wait ends when an
		// adapter exists.
		waitFor(() -> types.getAdapter() != null);
		click(add, R.id.ok_btn);
		assertEquals("请选择电教名称!", toast());
		// Position 0 is the unpicked state refused above; position 1 in both spinners picks the
		// first real type and item.
		types.setSelection(1);
		idle();
		((Spinner) add.findViewById(R.id.spinner_djlx_c)).setSelection(1);
		idle();
		// The first item shows 5 in total and 0 already lent.
		assertEquals("5/0", text(add, R.id.djzs) + "/" + text(add, R.id.yjs));
		pickTime(add, R.id.kssj, 2026, 3, 10, 8, 30);
		// The end is set a day before the start to reach the ordering check.
		pickTime(add, R.id.jssj, 2026, 3, 9, 10, 0);
		click(add, R.id.ok_btn);
		assertEquals("结束时间不能小于开始时间!", toast());
		pickTime(add, R.id.jssj, 2026, 3, 10, 10, 0);
		// Minutes are written without zero padding, so 10:00 shows as 10:0.
		assertEquals("2026-03-10 10:0:00", text(add, R.id.jssj));
		click(add, R.id.ok_btn);
		assertEquals("请填写借用数量!", toast());
		// 6 is more than the 5 units and is refused; 2 passes.
		type(add, R.id.jysl, "6");
		click(add, R.id.ok_btn);
		assertEquals("借用数量不能设备可借数量!", toast());
		type(add, R.id.jysl, "2");
		type(add, R.id.jysm, "期中考试");
		click(add, R.id.ok_btn);
		waitFor(add::isFinishing);
		// The new loan is the second djgl row. Its hour is unpadded too: 8:30 rather than 08:30.
		JSONObject made = server.table("djgl").getJSONObject(1);
		assertEquals("投影仪|2|2026-03-10 8:30:00|期中考试", made.getString("djmc") + "|" + made.getString("borrow_num") + "|"
				+ made.getString("begin_time") + "|" + made.getString("borrow_remark"));
		// the 2 lent now count among those lent
		click(list, R.id.ok_btn);
		DianjiaoglAddActivity again = open(nextStarted(list));
		Spinner kinds = again.findViewById(R.id.spinner_djlx);
		waitFor(() -> kinds.getAdapter() != null);
		kinds.setSelection(1);
		idle();
		((Spinner) again.findViewById(R.id.spinner_djlx_c)).setSelection(1);
		idle();
		// Reopened for the same item, the form counts the waiting loan, 2 of 5 lent.
		assertEquals("5/2", text(again, R.id.djzs) + "/" + text(again, R.id.yjs));

		// the new loan is listed while it waits; its detail lets the applicant withdraw it
		click(list, R.id.djsearch_btn);
		waitFor(() -> rows(loans) == 1);
		clickRow(loans, 0);
		Intent toNew = nextStarted(list);
		// The row passes the loan's oea_id to the detail screen as sbid.
		assertEquals(made.getString("oea_id"), toNew.getStringExtra("sbid"));
		DianjiaoglViewActivity mine = open(toNew);
		waitFor(() -> "待审核".equals(text(mine, R.id.shzt)));
		assertEquals("投影仪", text(mine, R.id.sbmc));
		// The rating box stays hidden while the loan waits for approval.
		assertEquals(View.GONE, mine.findViewById(R.id.pingj).getVisibility());
		click(mine, R.id.del_btn);
		waitForToast("删除我的申请成功！");
		// Withdrawal deletes the loan's row, leaving only the seeded loan.
		assertEquals(1, server.table("djgl").length());

		// an approved loan can be rated
		DianjiaoglViewActivity done = open(new Intent(toNew).putExtra("sbid", "7"));
		waitFor(() -> "王主任".equals(text(done, R.id.shr)));
		assertEquals("审核通过\u00a0\u00a0未归还", text(done, R.id.shzt));
		click(done, R.id.savepj_btn);
		assertEquals("请输入评价内容！", toast());
		type(done, R.id.pingj, "清晰好用");
		click(done, R.id.savepj_btn);
		waitFor(done::isFinishing);
		// The rating is stored on the first djgl row, which is loan 7.
		assertEquals("清晰好用", server.table("djgl").getJSONObject(0).getString("appraise_remark"));
	}

	/** Picks a date and time in the dialog a touch on the field opens. */
	private static void pickTime(Activity a, int field, int y, int m, int d, int h, int min) {
		// A down touch at (1,1) opens the dialog, since the field reacts to touch rather than to a
		// click.
		a.findViewById(field).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) dialog.findViewById(R.id.date_picker)).updateDate(y, m - 1, d);
		TimePicker time = dialog.findViewById(R.id.time_picker);
		time.setCurrentHour(h);
		time.setCurrentMinute(min);
		// The positive button writes the picked values into the field. idle then lets posted work
		// finish before the caller reads the field.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Replies to an item: the list of replies, an empty reply refused, a reply posted and listed. */
	@Test
	public void replyToAnItem() throws Exception {
		// Two replies, one each for items 5 and 6. Only item 5's should list, and its bold tag
		// must not get in the way of the text check.
		startServer("{'tables':{'cfpl':[{'intplid':'1','intcfid':'5','dtmplrq':'2026-03-01 09:00','strplrxm':'李老师','txtplnr':'<b>很好</b>'},"
				+ "{'intplid':'2','intcfid':'6','dtmplrq':'2026-03-01 10:00','strplrxm':'王老师','txtplnr':'别的'}]}}");
		signedIn("11", "zhang", "张老师", "1");
		// reply_flag 1 allows new replies, while 2 hides the input, as checked at the end. news_id
		// picks item 5, and lmid 3 is saved with the new reply.
		Intent intent = new Intent().putExtra("reply_flag", "1").putExtra("news_id", "5").putExtra("lmid", "3").putExtra("title", "教学简报");
		Activity replies = start(CaiFengReplyListActivity.class, intent);
		ListView list = replies.findViewById(R.id.list_pl);
		waitFor(() -> rows(list) == 1);
		assertTrue(rowText(list, 0).contains("很好"));
		click(replies, R.id.news_img_iv);
		assertEquals("评论内容不能为空！", toast());
		type(replies, R.id.news_pl, "受益匪浅");
		click(replies, R.id.news_img_iv);
		waitFor(() -> rows(list) == 2);
		assertTrue(rowText(list, 1).contains("受益匪浅"));
		// The input is emptied after a successful post.
		assertEquals("", text(replies, R.id.news_pl));
		JSONObject saved = server.table("cfpl").getJSONObject(2);
		// The new reply is the third cfpl row and carries the signed-in name, the lmid extra and
		// the user id.
		assertEquals("张老师|3|11", saved.getString("strplrxm") + "|" + saved.getString("intlmid") + "|" + saved.getString("intplrid"));
		// replies closed: no input
		Activity closed = start(CaiFengReplyListActivity.class, new Intent(intent).putExtra("reply_flag", "2"));
		assertEquals(View.GONE, closed.findViewById(R.id.is_reply).getVisibility());
	}

	/** The leaders' schedule: all leaders for today, one leader picked, then next week: the rows of the day or week asked. */
	@Test
	public void leadersSchedule() throws Exception {
		// Dates are built from today so the fixture falls on the day and the week the screen asks
		// about.
		java.time.LocalDate now = java.time.LocalDate.now();
		String today = now.toString(), later = now.plusWeeks(1).toString();
		startServer("{'tables':{'ld':[{'rcryname':'王校长'},{'rcryname':'李书记'}],"
				+ "'rc':[{'ldmc':'王校长','starttime':'" + today + " 08:30:00','endtime':'" + today + " 10:00:00','title':'行政会','location':'会议室'},"
				+ "{'ldmc':'李书记','starttime':'" + today + " 14:00:00','endtime':'" + today + " 15:30:00','title':'听课','location':'初一(1)班'},"
				+ "{'ldmc':'李书记','starttime':'" + later + " 09:00:00','endtime':'" + later + " 10:00:00','title':'评课','location':'会议室'}]}}");
		signedIn("11", "zhang", "张老师", "1");
		ScheduleActivity schedule = start(ScheduleActivity.class, null);
		ListView list = schedule.findViewById(R.id.gwlist_view);
		waitFor(() -> rows(list) == 2);
		// The weekday string is indexed by getDayOfWeek minus 1. Monday is value 1, so it maps to
		// the first character and Sunday to the last.
		assertEquals("星期" + "一二三四五六天".charAt(now.getDayOfWeek().getValue() - 1) + "|" + today + " 08:30 到 10:00|行政会|会议室|王校长|",
				rowText(list, 0));
		Map<String, String> asked = server.requests().get(server.requests().size() - 1);
		// The opening request sends the login name as ldxm and the date shown in the title as
		// searchtime.
		assertEquals("zhang", asked.get("ldxm"));
		assertEquals(text(schedule, R.id.msg_title), asked.get("searchtime"));
		((Spinner) schedule.findViewById(R.id.msg_column)).setSelection(2);
		waitFor(() -> rows(list) == 1);
		assertEquals("听课", rowText(list, 0).split("\\|")[2]);
		clickText(schedule, "下一周");
		// The next-week request is the first with starttime. It still names the picked leader and
		// spans six days from start to end.
		waitFor(() -> server.requests().get(server.requests().size() - 1).containsKey("starttime"));
		asked = server.requests().get(server.requests().size() - 1);
		assertEquals("李书记", asked.get("selldxm"));
		assertEquals(6L, java.time.temporal.ChronoUnit.DAYS.between(java.time.LocalDate.parse(asked.get("starttime")),
				java.time.LocalDate.parse(asked.get("endtime"))));
		waitFor(() -> rowText(list, 0).contains("评课"));
		assertEquals(1, rows(list));
	}

	/** The document lists (sent, received, exam, information): rows of the kind asked for, a title search, a file opened. */
	@Test
	public void documentListsAndDownload() throws Exception {
		startServer("{'tables':{'fw':[{'sn':'校发[2026]1号','title':'开学工作安排','sendername':'王主任','createdepname':'校办','createtime':'2026-03-01 09:00:00',"
				+ "'docpath':'docs/plan.doc'},{'sn':'校发[2026]2号','title':'安全检查','sendername':'李主任','createdepname':'保卫处',"
				+ "'createtime':'2026-03-02 09:00:00','docpath':'docs/safe.doc'}],"
				+ "'kw':[{'kwtype':'校刊','title':'春季刊','years':'2026','issues':'1','createtime':'2026-03-05 09:00:00','docpath':'docs/kan.pdf'}]},"
				+ "'files':{'/docs/plan.doc':'UExBTiBET0MgQ09OVEVOVCAtIHBsYWNlaG9sZGVyIGZvciBhIFdvcmQgZmlsZSwgbG9uZyBlbm91Z2ggdG8gY291bnQgYXMgYSBmdWxsIGRvd25sb2FkIChvdmVyIDEwMCBieXRlcyku'}}");
		signedIn("11", "zhang", "张老师", "1");
		// flag 1 selects the sent documents; flag 3, below, the exam material. typename becomes
		// the title.
		MainListActivity sent = start(MainListActivity.class, new Intent().putExtra("flag", "1").putExtra("typename", "发文"));
		ListView list = sent.findViewById(R.id.gwlist_view);
		waitFor(() -> rows(list) == 2);
		// A row is the serial number, the title, the publisher, the department, the time cut to
		// minutes and the document path.
		assertEquals("校发[2026]1号|开学工作安排|发布人：王主任|校办|2026-03-01 09:00|docs/plan.doc|", rowText(list, 0));
		type(sent, R.id.title_edt, "安全");
		click(sent, R.id.add_btn);
		waitFor(() -> rows(list) == 1);
		assertTrue(rowText(list, 0).contains("安全检查"));
		// Clearing the search and searching again brings both rows back.
		clickText(sent, "清空");
		click(sent, R.id.add_btn);
		waitFor(() -> rows(list) == 2);
		clickRow(list, 0);
		// The download is saved in the app's base folder under the last segment of the document
		// path.
		File doc = new File(com.elvifen.eduapp.utils.FileUtils.getHospitalBaseFolder() + "plan.doc");
		Intent[] opened = new Intent[1];
		// A one-element array lets the lambda keep the intent it polls for, which must be a VIEW
		// intent for the saved file.
		waitFor(() -> (opened[0] = nextStarted()) != null);
		assertEquals(Intent.ACTION_VIEW, opened[0].getAction());
		assertEquals(android.net.Uri.fromFile(doc), opened[0].getData());
		// The saved file is read back as UTF-8 to confirm its bytes are the ones the server served
		// for that path.
		assertTrue(new String(Files.readAllBytes(doc.toPath()), "UTF-8").startsWith("PLAN DOC CONTENT"));

		MainListActivity exams = start(MainListActivity.class, new Intent().putExtra("flag", "3").putExtra("typename", "考务"));
		ListView kw = exams.findViewById(R.id.gwlist_view);
		waitFor(() -> rows(kw) == 1);
		// Exam rows put the kind in brackets and join year and issue. The department field present
		// in sent rows is left empty here.
		assertEquals("[校刊]|春季刊|[2026年  第1期]||2026-03-05 09:00|docs/kan.pdf|", rowText(kw, 0));
	}

	/** A notice whose publish time is a plain date is listed with that date. */
	@Test
	public void noticeWithAPlainDate() throws Exception {
		startServer("{'tables':{'notices':[{'notice_id':'1','typeid':'1','title':'开学通知','publish_time':'2026-03-01','click_num':'3',"
				+ "'status':'0','first_imgsmall':'','add_user':'王主任','context':''}]}}");
		signedIn("11", "zhang", "张老师", "1");
		TongzhiGonggaoActivity notices = start(TongzhiGonggaoActivity.class, null);
		com.elvifen.eduapp.ui.PullToRefreshListView list = notices.findViewById(R.id.tzgglist_view);
		waitFor(() -> rows(list) == 1);
		// A time with no clock part is shown whole, with no cut to minutes.
		assertEquals("开学通知|2026-03-01    3人点击|", rowText(list, 0));
	}

	/** Notices: the list, a notice published with its checks and listed, a title search, a notice read. */
	@Test
	public void publishAndReadNotices() throws Exception {
		// The pages entry serves the article page from the notices table. It matches newsId
		// against notice_id and uses the context column as the body.
		startServer("{'tables':{'notices':[{'notice_id':'1','typeid':'1','title':'开学通知','publish_time':'2026-03-01 08:00:00','click_num':'3',"
				+ "'status':'0','first_imgsmall':'','add_user':'王主任','context':'三月一日报到'}]},"
				+ "'pages':{'News/newsmobile.jsp':{'table':'notices','id':{'newsId':'notice_id'},'body':'context'}}}");
		signedIn("11", "zhang", "张老师", "1");
		TongzhiGonggaoActivity notices = start(TongzhiGonggaoActivity.class, null);
		com.elvifen.eduapp.ui.PullToRefreshListView list = notices.findViewById(R.id.tzgglist_view);
		waitFor(() -> rows(list) == 1);
		// The click count follows the time after four spaces.
		assertEquals("开学通知|2026-03-01 08:00    3人点击|", rowText(list, 0));

		clickText(notices, "发布通知");
		TongzhiAddActivity add = open(nextStarted(notices));
		// The author field starts as the login name.
		assertEquals("zhang", text(add, R.id.author));
		click(add, R.id.add_btn);
		assertEquals("标题必须填写!", toast());
		type(add, R.id.msg_title, "运动会通知");
		click(add, R.id.add_btn);
		assertEquals("内容必须填写!", toast());
		type(add, R.id.msg_content, "周五举行运动会");
		// rb_unit picks the unit scope, which is saved as noticeunitid 1 together with readflg 1.
		click(add, R.id.rb_unit);
		click(add, R.id.add_btn);
		waitFor(add::isFinishing);
		JSONObject made = server.table("notices").getJSONObject(1);
		assertEquals("1|周五举行运动会|1", made.getString("readflg") + "|" + made.getString("context") + "|" + made.getString("noticeunitid"));
		// The list is refreshed by hand before it shows the second notice.
		list.requestRefresh();
		waitFor(() -> rows(list) == 2);

		type(notices, R.id.tzggsearch_et, "开学");
		click(notices, R.id.tzggsearch_btn);
		waitFor(() -> rows(list) == 1);
		clickRow(list, 0);
		NewsInfoActivity info = open(nextStarted(notices));
		// Fetching the web view's last URL from the server confirms the page carries the notice
		// body.
		assertTrue(NewsJobsTest.fetch(shadowOf((WebView) info.findViewById(R.id.web_view)).getLastLoadedUrl()).contains("三月一日报到"));
		idle();
		// Reading the notice raises its count in the list from 3 to 4 once idle has run.
		assertEquals("开学通知|2026-03-01 08:00    4人点击|", rowText(list, 0));
	}

	/** The address-book type grid: its tiles come from the school (then from the phone's copy) and open their screens. */
	@Test
	public void addressBookTypeGridOpensItsScreens() throws Exception {
		startServer("{'tables':{'txltype':[{'type_id':'1','type_name':'校园通知','alias':'news9','iconurl':''},"
				+ "{'type_id':'2','type_name':'问卷调查','alias':'Questionnaire','iconurl':''},{'type_id':'3','type_name':'选修课','alias':'Elective','iconurl':''}]}}");
		signedIn("11", "zhang", "张老师", "1");
		MainTongXunluActivity grid = start(MainTongXunluActivity.class, null);
		GridView tiles = grid.findViewById(R.id.gridView1);
		waitFor(() -> tiles.getAdapter().getCount() == 3);
		// Items are clicked with the adapter's own views. The Elective alias opens
		// Elective2Activity, Questionnaire opens the survey list with title and flag extras, and
		// news9 opens the message screen.
		tiles.performItemClick(tiles.getAdapter().getView(2, null, tiles), 2, 2);
		assertEquals(Elective2Activity.class.getName(), nextStarted(grid).getComponent().getClassName());
		tiles.performItemClick(tiles.getAdapter().getView(1, null, tiles), 1, 1);
		Intent opened = nextStarted(grid);
		assertEquals(DiaoCListActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("问卷调查", opened.getStringExtra("title"));
		assertEquals("Questionnaire", opened.getStringExtra("flag"));
		// Opening the survey list starts its own requests, which is why the count below filters
		// the log by service.
		open(opened);
		tiles.performItemClick(tiles.getAdapter().getView(0, null, tiles), 0, 0);
		assertEquals(MainMessageActivity.class.getName(), nextStarted(grid).getComponent().getClassName());
		// opened again, the grid comes from the phone's copy (the questionnaire list opened above may still be asking)
		MainTongXunluActivity again = start(MainTongXunluActivity.class, null);
		assertEquals(3, ((GridView) again.findViewById(R.id.gridView1)).getAdapter().getCount());
		// Only one type request appears in the whole log, so the second grid never asked the
		// server.
		assertEquals(1, server.requests().stream().filter(r -> "newsMobileBP.getNewsType".equals(r.get("service"))).count());
	}

	/** A news column's list (ZhinanActivity) opens an article's page on the school's site. */
	@Test
	public void newsColumnOpensArticle() throws Exception {
		startServer("{'tables':{'news':[{'content_id':'41','alias':'xszxy1207','title':'校园开放日','publish_time':'2026-03-01 08:00:00','first_imgsmall':'',"
				+ "'reply_num':'0','add_user':'王主任','click_num':'5','deputy_title':'','source':'','status':'1','publish_user':'','reply_flg':'0',"
				+ "'read_flg':'0','read_num':'0','read_end_flg':'0','read_end_days':'0'}]},"
				+ "'pages':{'News/newsmobile.jsp':{'table':'news','id':{'newsId':'content_id'}}}}");
		signedIn("11", "zhang", "张老师", "1");
		ZhinanActivity column = start(ZhinanActivity.class, new Intent().putExtra("flag", "xszxy1207").putExtra("title", "校园新闻")
				.putExtra("bgcolor", "#3399CC"));
		ListView list = column.findViewById(R.id.list_view);
		waitFor(() -> rows(list) == 1);
		assertEquals("校园新闻", text(column, R.id.zhinan_txt));
		assertTrue(rowText(list, 0).startsWith("校园开放日|"));
		clickRow(list, 0);
		Intent article = nextStarted(column);
		String url = article.getStringExtra("URL");
		// The URL is the server base plus fixed refex and flg values, the article id 41, school id
		// 1 and the signed-in value 11.
		assertEquals(server.base() + "News/newsmobile.jsp?refex=2&flg=0&newsId=41&schoolid=1&loginname=11", url);
		// typeid_temp equals the last two characters of the column's alias, 07 from the one given
		// here.
		assertEquals("1|2|07", article.getStringExtra("childbz") + "|" + article.getStringExtra("tablename") + "|"
				+ article.getStringExtra("typeid_temp"));
		assertTrue(NewsJobsTest.fetch(url).contains("校园开放日"));
	}

	/** The older repair screen: a tab per kind of repair, a request's detail, and a new request for the tab's kind. */
	@Test
	public void repairTabs() throws Exception {
		startServer("{'tables':{'repairclass':[{'apply_repaire_class_id':'2','apply_repaire_class_name':'总务报修','apply_repaire_class_memo':'急修请打电话',"
				+ "'deptlist':[{'dept_name':'教务处','dept_id':'2'}],'topiclist':[{'select_value':'漏水','select_code':'t2'}],"
				+ "'resonlist':[{'select_value':'损坏','select_code':'r1'}]}],"
				+ "'repairs':[{'apply_repaire_id':'1','classid':'1','apply_repaire_title':'投影仪不亮','apply_user_name':'李老师','repaire_user_name':'',"
				+ "'reply_status':'0','tel':'555'},{'apply_repaire_id':'2','classid':'2','apply_repaire_title':'水管漏水','apply_user_name':'张老师',"
				+ "'repaire_user_name':'王师傅','reply_status':'1','tel':'555'}]}}");
		signedIn("11", "zhang", "张老师", "1");
		ZwbaoxiuActivity repairs = start(ZwbaoxiuActivity.class, new Intent().putExtra("title", "报修").putExtra("bgcolor", "#ffffff"));
		ListView list = repairs.findViewById(R.id.list_view);
		// The first tab lists only the requests whose classid is 1.
		waitFor(() -> rows(list) == 1);
		assertTrue(rowText(list, 0).contains("投影仪不亮"));
		// Tapping the class tab lists that class's request, whose row then passes its id 2 as
		// bxid.
		clickText(repairs, "总务报修");
		waitFor(() -> rows(list) == 1 && rowText(list, 0).contains("水管漏水"));
		clickRow(list, 0);
		assertEquals("2", nextStarted(repairs).getStringExtra("bxid"));
		click(repairs, R.id.top_imgbtnr);
		Intent toAdd = shadowOf(repairs).getNextStartedActivityForResult().intent;
		// The add screen is started for a result with the current tab's class id 2.
		assertEquals("2", toAdd.getStringExtra("id"));
		ZwbaoxiuAddActivity add = open(toAdd);
		assertEquals("报修申请", text(add, R.id.top_title_txt));
		// The class memo is shown with a prefix once the classes arrive.
		waitFor(() -> text(add, R.id.memo).equals("说明：急修请打电话"));
	}

	/** The old vote: each survey a page; a multiple choice needs a pick, then shows the results counted from the votes. */
	@Test
	public void voteInSurveys() throws Exception {
		startServer("{'tables':{'votes':[{'vote_id':'1','vote_title':'食堂满意度','vote_starttime':'2026-03-01','vote_endttime':'2026-03-31',"
				+ "'vote_type':'2','endtype':'0','vote_code':'wsdc','items':[{'item_id':'11','item_title':'满意'},{'item_id':'12','item_title':'不满意'}]},"
				+ "{'vote_id':'2','vote_title':'春游地点','vote_starttime':'2026-03-02','vote_endttime':'2026-03-31',"
				+ "'vote_type':'1','endtype':'0','vote_code':'wsdc','items':[{'item_id':'21','item_title':'公园'}]}],"
				+ "'uservotes':[{'voteid':'1','items':'12','loginname':'li'},{'voteid':'1','items':'12','loginname':'wang'}]}}");
		signedIn("11", "zhang", "张老师", "1");
		DiaochaActivity votes = start(DiaochaActivity.class, null);
		// Each survey is a page, so two surveys give 1/2 on the first.
		waitFor(() -> "1/2".equals(text(votes, R.id.page_tip_tv)));
		assertTrue(shows(votes, "发布时间:2026-03-01"));
		clickText(votes, "确定");
		assertEquals("请至少选择一项进行投票!", toast());
		clickText(votes, "满意");
		clickText(votes, "确定");
		waitForToast("投票成功!");
		JSONObject vote = server.table("uservotes").getJSONObject(2);
		assertEquals("1|11|zhang", vote.getString("voteid") + "|" + vote.getString("items") + "|" + vote.getString("loginname"));
		idle();
		assertTrue(shows(votes, "已完成调查"));
		// After this vote, item 11 has 1 of 3 votes and item 12 has 2, shown as 33.3% and 66.7%.
		assertTrue(shows(votes, "33.3%") && shows(votes, "66.7%"));
		// a single choice votes at the tap
		clickText(votes, "公园");
		// Survey 2 has one item, so a single vote is 100.0%. Its row is the fourth, after the two
		// seeded votes and the one just cast.
		waitFor(() -> server.table("uservotes").length() == 4 && shows(votes, "100.0%"));
		assertEquals("21", server.table("uservotes").getJSONObject(3).getString("items"));
	}

	/** The roll-call page of an elective and a page shown from its address, both from the school's site. */
	@Test
	public void electiveRollCallAndWebPage() throws Exception {
		startServer("{'tables':{'elpages':[{'el_id':'8','title':'点名：书法社','content':'<a href=\"elsign://detail.htm\">完成</a>'}]},"
				+ "'pages':{'Mobile/el_sign.jsp':{'table':'elpages','id':{'elId':'el_id'}},"
				+ "'Mobile/read.jsp':{'table':'elpages','id':{'elId':'el_id'}}}}");
		signedIn("11", "zhang", "张老师", "1");
		ElectiveH5Activity roll = start(ElectiveH5Activity.class, new Intent().putExtra("newsid", "8"));
		WebView web = roll.findViewById(R.id.web_view);
		String url = shadowOf(web).getLastLoadedUrl();
		// The elective id is sent as elId after the school id.
		assertEquals(server.base() + "Mobile/el_sign.jsp?schoolid=1&elId=8", url);
		assertTrue(NewsJobsTest.fetch(url).contains("点名：书法社"));
		// The elsign link is taken over by the screen, and doing so closes it.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "elsign://detail.htm"));
		assertTrue(roll.isFinishing());

		ReadInfoWebActivity read = start(ReadInfoWebActivity.class, new Intent().putExtra("title", "读书").putExtra("url",
				server.base() + "Mobile/read.jsp?elId=8"));
		// The title extra is shown with a suffix added.
		assertEquals("读书详情", text(read, R.id.top_title_txt));
		WebView page = read.findViewById(R.id.web_view);
		// An ordinary link is loaded in the same web view, as the last loaded URL shows.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, server.base() + "Mobile/read2.jsp");
		assertEquals(server.base() + "Mobile/read2.jsp", shadowOf(page).getLastLoadedUrl());
	}

	/** A class's leave slip (0318): the teacher approves, then tells the people concerned. */
	@Test
	public void classLeaveApprovedAndNoticesSent() throws Exception {
		startServer("{'tables':{'classleave':[{'id':'3','leave_user_name':'小明','startDate':'2026-03-02','startSection':'1','endDate':'2026-03-02',"
				+ "'endSection':'4','type':'病假','isInSchoolBefore':'1','isLeaveSchool':'0','reason':'发烧','parentSay':'请假一天','parentConfirm':'1',"
				+ "'approvalStatus':'0','approvalOpinion':''}],"
				+ "'classnotice':[{'leave':'3','name':'班主任','userId':'30','userType':'教师','content':'小明今天请假'}]}}");
		signedIn("11", "zhang", "张老师", "1");
		// canAudit 1 makes the approve button visible.
		ClassRoomInfoActivity slip = start(ClassRoomInfoActivity.class, new Intent().putExtra("id", "3").putExtra("canAudit", "1"));
		waitFor(() -> "小明".equals(text(slip, R.id.txt1)));
		// parentConfirm 1 is shown as the approved state.
		assertEquals("发烧|通过", text(slip, R.id.txt6) + "|" + text(slip, R.id.txt_parent1));
		assertEquals(View.VISIBLE, slip.findViewById(R.id.top_sure_btn).getVisibility());
		type(slip, R.id.edt_teacher, "同意");
		click(slip, R.id.rdb_ok2);
		click(slip, R.id.top_sure_btn);
		LinearLayout people = slip.findViewById(R.id.layout_teacher);
		// After approval the people layout holds two children; the second is the person from
		// classnotice.
		waitFor(() -> people.getChildCount() == 2);
		assertEquals("1|同意", server.table("classleave").getJSONObject(0).getString("approvalStatus") + "|"
				+ server.table("classleave").getJSONObject(0).getString("approvalOpinion"));
		ViewGroup row = (ViewGroup) people.getChildAt(1);
		// The row is ticked and its text emptied to reach the empty-content refusal.
		row.findViewById(R.id.chbtn1).performClick();
		((android.widget.TextView) row.findViewById(R.id.txt2)).setText("");
		click(slip, R.id.top_sure2_btn);
		assertEquals("请输入发送给班主任的通知内容", toast());
		((android.widget.TextView) row.findViewById(R.id.txt2)).setText("小明病假一天");
		click(slip, R.id.top_sure2_btn);
		waitFor(slip::isFinishing);
		// The notices value joins the person's user id and the text with @#@.
		assertEquals("30@#@小明病假一天", server.table("sent").getJSONObject(0).getString("notices"));
	}

	/** Assets: an asset's details by tab, a scanned code's status (or the school's answer for an unknown one), the asset picker. */
	@Test
	public void assetDetailsStatusAndPicker() throws Exception {
		// Extends a copy of the shared asset fixture with one asset's grouped details and its life
		// cycle.
		JSONObject data = new JSONObject(AssetJobsTest.ASSETS);
		JSONObject tables = data.getJSONObject("tables");
		JSONArray groups = new JSONArray();
		for (String g : new String[] { "基本信息", "财务信息", "使用信息" }) {
			groups.put(new JSONObject().put("groupName", g).put("baseInfo", new JSONArray("[['名称','投影仪'],['编号','ZC-0042']]")));
		}
		tables.put("assetdetail", new JSONArray().put(new JSONObject().put("assets_id", "A1").put("baseInfo", groups)
				.put("lifeCycle", new JSONArray("['2026-01-05 <b>入库</b>']"))));
		startServer(data.toString());
		signedIn("11", "zhang", "张老师", "1");
		AssetManagerListActivity home = start(AssetManagerListActivity.class, new Intent().putExtra("title", "资产管理"));
		waitFor(() -> rows(home.listview_refresh) == 2);
		clickRow(home.listview_refresh, 0);
		AssetInfoActivity info = open(nextStarted(home));
		LinearLayout tabs = info.findViewById(R.id.school_column_warp);
		// Three detail groups plus the life-cycle tab make four tabs.
		waitFor(() -> tabs.getChildCount() == 4);
		assertEquals(List.of("基本信息", "财务信息", "使用信息", "资产生命周期"), NewsJobsTest.tabs(info));
		// Each pair becomes a label followed by " :" and then its value.
		assertEquals("名称 :|投影仪|编号 :|ZC-0042|", texts(info.listViews.get(0)));
		// Tags in a life-cycle entry are stripped, leaving its text.
		assertEquals("2026-01-05 入库|", texts(info.listViews.get(3)));

		// the scan of the popup's first button shows the scanned asset's status, and leads on to its details
		AssetResultActivity status = AssetJobsTest.status(home, "ZC-0042");
		waitFor(() -> "闲置".equals(text(status, R.id.txt1)));
		assertTrue(texts(status.findViewById(R.id.layout_base)).contains("当前状态：|闲置|"));
		click(status, R.id.btn);
		assertEquals("ZC-0042", nextStarted(status).getStringExtra("id"));
		// An unknown code shows the server's no-record reply and hides the button that leads on to
		// details.
		AssetResultActivity unknown = open(new Intent(context(), AssetResultActivity.class)
				.putExtra("id", "ZC-9999"));
		waitFor(() -> "没有找到记录".equals(text(unknown, R.id.txt1)));
		assertEquals(View.GONE, unknown.findViewById(R.id.btn).getVisibility());

		// the picker of the lending form returns the asset tapped
		AssetListActivity pick = start(AssetListActivity.class, new Intent().putExtra("flg", "0"));
		waitFor(() -> rows(pick.listview_refresh) == 2);
		clickRow(pick.listview_refresh, 1);
		assertEquals("A2", shadowOf(pick).getResultIntent().getStringExtra("result"));
		assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
		// The list request's args begin with 0, an empty field and 1.
		assertTrue(server.requests().get(server.requests().size() - 1).get("args").startsWith("0,,1,"));
	}

	/** The alert screen sits as a dialog, a third of the display high and half of it wide. */
	@Test
	public void alertSizedAsADialog() throws Exception {
		Activity alert = start(DialogAlertActivity.class, null);
		android.view.Display display = alert.getWindowManager().getDefaultDisplay();
		android.view.WindowManager.LayoutParams lp = alert.getWindow().getAttributes();
		// Both sizes are integer divisions of the display's size; a 480x800 display, for example,
		// gives 240x266.
		assertEquals(display.getWidth() / 2 + "x" + display.getHeight() / 3, lp.width + "x" + lp.height);
	}
}
