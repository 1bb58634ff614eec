/*
 * Runs the office screens (memos, salary, car requests and print requests) against the scripted
 * server, switching the signed-in user to reach role-dependent buttons. Each test seeds tables,
 * starts the list activity from menu(...), drives the add or detail activity, and checks the rows
 * the server saved. A list reloads only when its result is handed back with receiveResult, so
 * tests do that explicitly after a form finishes. Helpers from OaFlowJobBase (last, base64 and
 * openAttachment) inspect requests and downloaded files.
 */
package com.elvifen.eduapp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.YearMonth;

import org.json.JSONObject;
import org.junit.Test;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import com.elvifen.eduapp.R;
import com.elvifen.eduapp.activity.GongzichaxunActivity;
import com.elvifen.eduapp.activity.MemoAddActivity;
import com.elvifen.eduapp.activity.MemoListActivityNewMenu;
import com.elvifen.eduapp.activity.PrintDataInfoActivity;
import com.elvifen.eduapp.activity.PrintDataListActivity;
import com.elvifen.eduapp.activity.UseCarAddActivity;
import com.elvifen.eduapp.activity.UseCarInfoActivity;
import com.elvifen.eduapp.activity.UseCarListActivity;

/** Memos and reminders, salary, requesting and dispatching a car, print requests. */
public class OfficeJobsTest extends OaFlowJobBase {

	/**
	 * Holds one active reminder (status "1", need_remind "1"). It carries both the underscored and
	 * the run-together spellings of id, title and times.
	 */
	static final String MEMO = """
			{"tables": {"remind": [{"remind_id": "41", "remindid": "41", "remind_title": "教研会", "remindtitle": "教研会",
			   "remindcontent": "带教案", "begin_tm": "2026-12-20", "end_tm": "2026-12-21", "remindbegintime": "2026-12-20",
			   "remindendtime": "2026-12-21", "status": "1", "need_remind": "1"}]}}""";

	@Test
	public void memosAddListCancelEdit() throws Exception {
		startServer(MEMO);
		signedIn("11", "li", "李老师", "1");
		MemoListActivityNewMenu list = start(MemoListActivityNewMenu.class, menu("Remind", "备忘提醒"));
		ListView rows = (ListView) list.findViewById(R.id.list_view);
		waitFor(() -> rows(rows) == 1);
		assertEquals("提醒时间：2026-12-20~2026-12-21", rowText(rows, 0, R.id.time));

		// add one, its end date picked in the date dialog
		click(list, R.id.top_imgbtnr);
		Intent open = nextStarted(list);
		MemoAddActivity add = start(MemoAddActivity.class, open);
		// Submits by calling the click handler directly with a null view.
		add.tijiao(null);
		// The tips come in a fixed order: title, content, then reminder time.
		assertEquals("请填写标题!", toast());
		type(add, R.id.book_name, "家长会");
		add.tijiao(null);
		assertEquals("请填写内容!", toast());
		type(add, R.id.time, "准备成绩单");
		add.tijiao(null);
		assertEquals("请选择提醒时间!", toast());
		type(add, R.id.start_time, "2026-12-25");
		type(add, R.id.end_time, "2026-12-24");
		// Confirming the date dialog with an end earlier than the start is refused, and the toast
		// names the start date.
		click(add, R.id.end_time);
		pressOk();
		assertEquals("请选择2026-12-25以后的时间！", toast());
		// A later end date survives the dialog unchanged.
		type(add, R.id.end_time, "2026-12-26");
		click(add, R.id.end_time);
		pressOk();
		assertEquals("2026-12-26", text(add, R.id.end_time));
		add.tijiao(null);
		waitForToast("操作成功！");
		// Index 1 is the row added after the seeded one.
		JSONObject saved = server.table("remind").getJSONObject(1);
		assertEquals("家长会", saved.getString("remind_title"));
		assertEquals("准备成绩单", saved.getString("remindcontent"));
		assertEquals("2026-12-25", saved.getString("begin_tm"));
		assertEquals("2026-12-26", saved.getString("end_tm"));
		// RESULT_OK is what makes the list reload and show two rows.
		shadowOf(list).receiveResult(open, Activity.RESULT_OK, null);
		waitFor(() -> rows(rows) == 2);

		// turn the first one's reminder off
		assertEquals("取消提醒", rowText(rows, 0, R.id.delete));
		// The delete button toggles the reminder. It sets status to "0" and flips the row's state
		// and button labels.
		row(rows, 0).findViewById(R.id.delete).performClick();
		waitForToast("操作成功");
		assertEquals("0", server.table("remind").getJSONObject(0).getString("status"));
		waitFor(() -> "提醒关闭".equals(rowText(rows, 0, R.id.state)));
		assertEquals("恢复提醒", rowText(rows, 0, R.id.delete));

		// open it, change it, save it
		clickRow(rows, 0);
		// Opening a row brings up the same form, filled for editing.
		MemoAddActivity edit = start(MemoAddActivity.class, nextStarted(list));
		waitFor(() -> "带教案".equals(text(edit, R.id.time)));
		assertEquals("教研会", text(edit, R.id.book_name));
		assertEquals("2026-12-21", text(edit, R.id.end_time));
		type(edit, R.id.book_name, "教研会（改）");
		edit.tijiao(null);
		waitForToast("操作成功！");
		// Saving an edit updates row 0 in place, so there are still two rows.
		assertEquals(2, server.table("remind").length());
		assertEquals("教研会（改）", server.table("remind").getJSONObject(0).getString("remind_title"));
	}

	@Test
	public void salaryOfAMonth() throws Exception {
		// The current month is used because the screen first requests the current month. formatted
		// fills both %1$s slots.
		String month = YearMonth.now().toString();
		// another teacher's wage of the month comes first; each sees their own
		startServer("""
				{"tables": {"wage": [{"begintime": "%1$s-01", "user_id": "12", "typelst": [], "statlst": []},
				   {"begintime": "%1$s-01", "user_id": "11",
				   "typelst": [{"type_id": "1", "type_name": "基本工资", "type_cols": "2", "gather_field": "0", "gz1": "岗位工资", "gz2": "薪级工资"}],
				   "statlst": [{"infact_sum": "5000", "gz0_1": "5000", "gz1_1": "3000", "gz2_1": "2000", "remark_1": "含补发"}]}]}}"""
				.formatted(month));
		signedIn("11", "li", "李老师", "1");
		GongzichaxunActivity wage = start(GongzichaxunActivity.class, menu("Wage", "工资查询"));
		ListView rows = (ListView) wage.findViewById(R.id.list_view);
		// The four rows are the type summary, its remark, and one row for each of the two gz
		// columns (type_cols "2"). Only user 11's wage is shown.
		waitFor(() -> rows(rows) == 4);
		assertEquals("总收入：5000.0 元", text(wage, R.id.sum));
		// 5000 out of a 5000 total gives 100.00%.
		assertEquals("基本工资         5000.0元      100.00%", rowText(rows, 0, R.id.name_tv));
		assertEquals("备注：含补发", rowText(rows, 1, R.id.name_tv));
		assertEquals("岗位工资： 3000元", rowText(rows, 2, R.id.name_tv));
		// The first request asks up to the last day of the current month.
		assertEquals(YearMonth.now().atEndOfMonth().toString(), server.requests().get(0).get("endtime"));

		// a month the server has nothing for: its answer is shown, the list empties
		click(wage, R.id.prev_btn);
		waitForToast("没有找到记录");
		assertEquals(YearMonth.now().minusMonths(1).toString(), text(wage, R.id.month_day));
		assertEquals(0, rows(rows));
	}

	/**
	 * One pending request (auditing_status "0") was made by another user. carapply feeds the
	 * form's options, two drivers can be picked, and user 11 is a car manager.
	 */
	static final String CAR = """
			{"tables": {
			  "car": [{"car_apply_id": "51", "place_value": "学校", "destination": "市教育局", "person_num": "3",
			     "car_apply_time": "2026-12-20 08:00:00", "car_return_time": "2026-12-20 12:00:00", "apply_user_name": "王老师",
			     "reson_value": "开会", "auditing_status": "0", "dept_name": "教务处", "tel": "1234567", "detail_info": "",
			     "driver_name": "", "driver_id": "", "apply_time": "2026-12-18 08:00:00", "mile_num": "0", "reply_user_name": "",
			     "reply_content": ""}],
			  "carapply": [{"deptlist": [{"dept_name": "教务处", "dept_id": "2"}],
			     "applyCarResonlist": [{"select_value": "开会", "select_code": "1"}, {"select_value": "外出学习", "select_code": "2"}],
			     "departPlacelist": [{"select_value": "学校", "select_code": "1"}]}],
			  "drivers": [{"user_id": "31", "name": "赵师傅", "avatar": ""}, {"user_id": "32", "name": "钱师傅", "avatar": ""}],
			  "carmanagers": [{"user_id": "11"}]}}""";

	@Test
	public void carRequestedAndDispatched() throws Exception {
		startServer(CAR);
		signedIn("11", "li", "李老师", "1");
		UseCarListActivity list = start(UseCarListActivity.class, menu("Car", "用车"));
		ListView rows = (ListView) list.findViewById(R.id.list_view);
		waitFor(() -> rows(rows) == 1);

		click(list, R.id.top_imgbtnr);
		Intent open = nextStarted(list);
		UseCarAddActivity add = start(UseCarAddActivity.class, open);
		// Wait for the reasons to load, since selecting one earlier would have no ids behind it.
		waitFor(() -> add.whyIds != null);
		// Index 1 is the second reason, the one saved below.
		add.sp_why.setSelection(1);
		type(add, R.id.place, "博物馆");
		type(add, R.id.person_count, "4");
		type(add, R.id.phone, "7654321");
		type(add, R.id.start_time, "2026-12-22 08:00");
		type(add, R.id.end_time, "2026-12-22 17:00");
		type(add, R.id.content, "参观展览");
		add.baocun(null);
		waitForToast("用车申请成功！");
		JSONObject saved = server.table("car").getJSONObject(1);
		assertEquals("外出学习", saved.getString("reson_value"));
		// The departure place is the only one offered, so it is saved without being chosen.
		assertEquals("学校", saved.getString("place_value"));
		assertEquals("博物馆", saved.getString("destination"));
		assertEquals("4", saved.getString("person_num"));
		assertEquals("李老师", saved.getString("apply_user_name"));
		shadowOf(list).receiveResult(open, Activity.RESULT_OK, null);
		waitFor(() -> rows(rows) == 2);
		assertTrue(rowText(rows, 1).endsWith("|待安排|"));
		// Opening the new request by its id shows the typed detail.
		UseCarInfoActivity mine = start(UseCarInfoActivity.class, new Intent().putExtra("carid", saved.getString("car_apply_id")));
		waitFor(() -> "参观展览".equals(text(mine, R.id.xxsm)));

		// the manager sends a driver; 王老师, who is not a car manager, only sees the request waiting
		clickRow(rows, 0);
		open = nextStarted(list);
		assertEquals("51", open.getStringExtra("carid"));
		// User 12 is not in carmanagers, so the state shows and the review button stays hidden.
		signedIn("12", "wang", "王老师", "1");
		UseCarInfoActivity other = start(UseCarInfoActivity.class, open);
		waitFor(() -> "市教育局".equals(text(other, R.id.mdd)));
		assertEquals(View.VISIBLE, other.findViewById(R.id.rp_state).getVisibility());
		assertEquals(View.GONE, other.findViewById(R.id.shenhe).getVisibility());
		signedIn("11", "li", "李老师", "1");
		UseCarInfoActivity info = start(UseCarInfoActivity.class, open);
		waitFor(() -> "市教育局".equals(text(info, R.id.mdd)));
		assertEquals("2026-12-20 08:00 至 2026-12-20 12:00", text(info, R.id.ycsj));
		assertEquals("待安排", text(info, R.id.rp_state));
		// For the manager the state text is filled but hidden, and the review controls are shown
		// instead.
		assertEquals(View.GONE, info.findViewById(R.id.rp_state).getVisibility());
		((RadioButton) info.findViewById(R.id.rdb_ok)).setChecked(true);
		info.shenhe(null);
		// Approving without a driver is refused.
		assertEquals("请选择出车人!", toast());
		click(info, R.id.rp_driver_name);
		pickPeople(info, "赵师傅");
		// Picked drivers are followed by a comma.
		assertEquals("赵师傅,", text(info, R.id.rp_driver_name));
		type(info, R.id.content, "八点出发");
		info.shenhe(null);
		waitForToast("处理成功!");
		JSONObject car = server.table("car").getJSONObject(0);
		assertEquals("1", car.getString("auditing_status"));
		assertEquals("31", car.getString("driver_id"));
		assertEquals("赵师傅", car.getString("driver_name"));
		assertEquals("李老师", car.getString("reply_user_name"));
		assertEquals("八点出发", car.getString("reply_content"));
		// Handing the result back refreshes the list row to arranged.
		shadowOf(list).receiveResult(open, Activity.RESULT_OK, null);
		waitFor(() -> rowText(rows, 0).endsWith("|已安排|"));

		// back from the trip: the mileage
		UseCarInfoActivity back = start(UseCarInfoActivity.class, open);
		// Once an arranged request loads, the screen switches to entering mileage.
		waitFor(() -> back.iskm);
		assertEquals("已安排", text(back, R.id.rp_state));
		back.shenhe(null);
		// An empty mileage is refused.
		assertEquals("里程数输入错误!", toast());
		type(back, R.id.km, "35");
		back.shenhe(null);
		waitForToast("处理成功!");
		assertEquals("35", server.table("car").getJSONObject(0).getString("mile_num"));
		// Recording mileage leaves the approval status at "1".
		assertEquals("1", server.table("car").getJSONObject(0).getString("auditing_status"));
	}

	@Test
	public void carRequestRules() throws Exception {
		startServer(CAR);
		signedIn("11", "li", "李老师", "1");
		// No intent is passed, so the form opens as a new request.
		UseCarAddActivity add = start(UseCarAddActivity.class, null);
		waitFor(() -> add.whyIds != null);
		add.baocun(null);
		assertEquals("请填写外出人数!", toast());
		// 256 is one above the 255 cap.
		type(add, R.id.person_count, "256");
		add.baocun(null);
		assertEquals("外出人数最多255!", toast());
		type(add, R.id.person_count, "2");
		add.baocun(null);
		assertEquals("请选择开始用车时间!", toast());
		type(add, R.id.start_time, "2026-12-22 08:00");
		// An end earlier than the start is refused when the dialog is confirmed.
		type(add, R.id.end_time, "2026-12-21 08:00");
		click(add, R.id.end_time);
		pressOk();
		assertEquals("请选择2026-12-22 08:00以后的时间！", toast());
		// No save request was made during any of the refusals.
		assertEquals(null, last("OaMobileBP.saveUsCarApplyInfo"));

		// without departure places the place is typed, and is required
		server.table("carapply").getJSONObject(0).remove("departPlacelist");
		UseCarAddActivity typed = start(UseCarAddActivity.class, null);
		waitFor(() -> typed.findViewById(R.id.edt_endplace).getVisibility() == View.VISIBLE);
		type(typed, R.id.person_count, "2");
		typed.baocun(null);
		assertEquals("请输入出发地点!", toast());

		// a request the server doesn't know: its answer is shown
		start(UseCarInfoActivity.class, new Intent().putExtra("carid", "99"));
		waitForToast("没有找到记录");
	}

	/**
	 * files serves /upload/sj.doc with the given base64 body, while the row stores the path
	 * without its leading slash. Users 13, 14 and 15 are the grade-subject manager, the printer
	 * and the print manager.
	 */
	static final String PRINT = """
			{"files": {"/upload/sj.doc": "%s"},
			 "tables": {"print": [{"i_p_id": "81", "user_id": "11", "user_name": "李老师", "grade_name": "初一", "subject_name": "数学",
			   "paper_name": "期中试卷", "address": "初一年级", "users": "李老师", "tel": "1234567", "source_num": "2", "i_p_num": "300",
			   "i_p_class_name": "考试", "print_type": "单面", "paper_type": "A4", "print_file": "upload/sj.doc", "annex_is_public": "0",
			   "plan_time": "2026-12-22 08:00:00", "time_interval": "3", "remark": "", "auditing_status": "0", "approve_reply": "",
			   "auditor_name": "", "printed_status": "0", "printer_name": "", "use_paper": "", "graph_num": "", "printed_reply": "",
			   "appraise": "-1", "appraise_remark": ""}],
			  "gradesubjectmanagers": [{"user_id": "13", "grade_name": "初一", "subject_name": "数学"}],
			  "printers": [{"user_id": "14"}], "printmanagers": [{"user_id": "15"}]}}""".formatted(base64("试卷正文"));

	@Test
	public void printReviewedPrintedAppraised() throws Exception {
		startServer(PRINT);
		signedIn("11", "li", "李老师", "1");
		PrintDataListActivity list = start(PrintDataListActivity.class, menu("InformationPrinted", "资料印制"));
		ListView rows = (ListView) list.findViewById(R.id.list_view);
		waitFor(() -> rows(rows) == 1);

		// its applicant may not review it; the grade's subject manager reviews it
		clickRow(rows, 0);
		Intent open = nextStarted(list);
		PrintDataInfoActivity mine = start(PrintDataInfoActivity.class, open);
		waitFor(() -> "待审核".equals(text(mine, R.id.state)));
		// The applicant gets no review button.
		assertEquals(View.GONE, mine.findViewById(R.id.shenhe).getVisibility());
		// User 13 manages the row's grade and subject, so the review button appears.
		signedIn("13", "wang", "王老师", "1");
		PrintDataInfoActivity info = start(PrintDataInfoActivity.class, open);
		waitFor(() -> "期中试卷".equals(text(info, R.id.sjmc)));
		assertEquals("审核", text(info, R.id.shenhe));
		// the file to print comes from the school's site
		assertEquals("sj.doc", text(info, R.id.yzwj));
		// The app downloads the file and opens it, and its decoded text is compared.
		assertEquals("试卷正文", openAttachment(info, R.id.yzwj));
		((RadioButton) info.findViewById(R.id.rdg_ok)).setChecked(true);
		type(info, R.id.content, "同意印制");
		click(info, R.id.shenhe);
		waitForToast("处理成功!");
		JSONObject p = server.table("print").getJSONObject(0);
		assertEquals("1", p.getString("auditing_status"));
		assertEquals("同意印制", p.getString("approve_reply"));
		assertEquals("王老师", p.getString("auditor_name"));

		// the printer prints it
		signedIn("14", "zhao", "赵师傅", "1");
		PrintDataInfoActivity printer = start(PrintDataInfoActivity.class, open);
		waitFor(() -> "处理".equals(text(printer, R.id.shenhe)));
		assertEquals("批准", text(printer, R.id.state));
		click(printer, R.id.shenhe);
		// Submitting without a print state is refused.
		assertEquals("请选择印制状态", toast());
		// Selection 1 is saved as printed_status "1".
		spinner(printer, R.id.spn_state).setSelection(1);
		type(printer, R.id.paper1, "600");
		type(printer, R.id.paper2, "2");
		type(printer, R.id.printe_content, "已印好");
		click(printer, R.id.shenhe);
		waitForToast("处理成功!");
		p = server.table("print").getJSONObject(0);
		assertEquals("1", p.getString("printed_status"));
		assertEquals("600", p.getString("use_paper"));
		assertEquals("已印好", p.getString("printed_reply"));

		// the applicant appraises it
		signedIn("11", "li", "李老师", "1");
		PrintDataInfoActivity applicant = start(PrintDataInfoActivity.class, open);
		waitFor(() -> "提交".equals(text(applicant, R.id.shenhe)));
		assertEquals("处理完毕", text(applicant, R.id.print_state));
		((RadioButton) applicant.findViewById(R.id.rdg_reply1)).setChecked(true);
		type(applicant, R.id.reply_content, "印得清楚");
		click(applicant, R.id.shenhe);
		waitForToast("评论成功!");
		assertEquals("0", server.table("print").getJSONObject(0).getString("appraise"));
		assertEquals("印得清楚", server.table("print").getJSONObject(0).getString("appraise_remark"));
		shadowOf(list).receiveResult(open, Activity.RESULT_OK, null);

		// a request the server doesn't know: its answer is shown
		start(PrintDataInfoActivity.class, new Intent().putExtra("dataid", "99"));
		waitForToast("没有找到记录");
	}
}
