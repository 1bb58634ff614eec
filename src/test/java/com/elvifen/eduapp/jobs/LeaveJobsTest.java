/*
 * Covers two leave features against the fake server: the quick hourly leave (list, apply, approve,
 * cancel, paging, search, validation) and the leave or business-trip request that carries a
 * workflow step with its handlers. Fixtures are JSON table strings; after each action the tests
 * read rows back through server.table to check how form fields map to stored fields. Validation
 * tests call the screens' save methods directly with a null view and read the toasts in turn, each
 * newly filled field moving the message on to the next missing one. qjcc builds the second
 * fixture, substituting the step-ticking flag and appending the shared PEOPLE tables.
 */
package com.elvifen.eduapp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Test;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;

import com.elvifen.eduapp.R;
import com.elvifen.eduapp.activity.FastLeaveAddActivity;
import com.elvifen.eduapp.activity.FastLeaveInfoActivity;
import com.elvifen.eduapp.activity.FastLeaveListActivity;
import com.elvifen.eduapp.activity.GongWenInfoActivity;
import com.elvifen.eduapp.activity.GwselectRyActivity;
import com.elvifen.eduapp.activity.QjccAddActivity;
import com.elvifen.eduapp.activity.QjccListActivity;

/** Teacher leave, leave or business trip with its workflow. */
public class LeaveJobsTest extends OaFlowJobBase {

	/**
	 * li has a leaveauth row (manager, auditor); zhao has none, which leaveRules relies on. Leave
	 * types are 事假 (code 1) and 病假 (code 2). The one stored leave, id 7 of 王老师, is pending
	 * (approve_status 0) and not cancelled (abolish_status 0).
	 */
	static final String LEAVE = """
			{"tables": {
			  "leaveauth": [{"loginname": "li", "role": "manager", "leaveStatFlg": "1", "isAuditUser": "auditor", "leaveModel": 1}],
			  "leavetype": [{"deptType": [{"dept_name": "教务处", "dept_id": "2"}],
			                 "leaveType": [{"select_value": "事假", "select_code": "1"}, {"select_value": "病假", "select_code": "2"}]}],
			  "audittype": [{"auditType": [{"select_value": "批准", "select_code": "1"}, {"select_value": "驳回", "select_code": "2"}]}],
			  "leave": [{"leave_id": "7", "user_id": "12", "user_name": "王老师", "dept_name": "教务处", "leave_type_name": "病假",
			             "leave_hour": "4", "apply_time": "2026-03-01 08:00:00", "leave_time": "2026-03-02 08:00",
			             "leave_return_time": "2026-03-02 12:00", "leave_reson": "看病", "s1": "", "s2": "赵老师",
			             "approver_name": "", "approve_status": "0", "abolish_status": "0"}]}}""";

	@Test
	public void leaveApplyApproveCancel() throws Exception {
		startServer(LEAVE);
		signedIn("11", "li", "李老师", "1");
		FastLeaveListActivity list = start(FastLeaveListActivity.class, menu("Leave", "请假"));
		// The list sits in the first page of the screen's pager.
		ListView rows = (ListView) list.listViews.get(0).findViewById(R.id.list_view);
		waitFor(() -> rows(rows) == 1);

		// apply
		click(list, R.id.top_imgbtnr);
		Intent next = nextStarted(list);
		// The add screen is told to take the duration in hours.
		assertEquals("小时", next.getStringExtra("timeflag"));
		FastLeaveAddActivity add = start(FastLeaveAddActivity.class, next);
		// typeids turns non-null once the type and department data has arrived, so the spinners
		// can be set.
		waitFor(() -> add.typeids != null);
		// Index 1 of the type spinner is 病假, as the saved row shows; index 1 of the department
		// spinner yields 教务处.
		add.sp_type.setSelection(1);
		add.sp_dept.setSelection(1);
		type(add, R.id.why, "家中有事");
		type(add, R.id.start_time, "2026-04-01 08:00");
		type(add, R.id.end_time, "2026-04-01 17:00");
		type(add, R.id.times, "8");
		// baocun is called directly; it doesn't use the view argument.
		add.baocun(null);
		waitForToast("请假申请成功！");
		// The new leave is appended after leave 7, at index 1.
		JSONObject added = server.table("leave").getJSONObject(1);
		assertEquals("家中有事", added.getString("leave_reson"));
		assertEquals("病假", added.getString("leave_type_name"));
		assertEquals("教务处", added.getString("dept_name"));
		assertEquals("李老师", added.getString("user_name"));
		assertEquals("11", added.getString("user_id"));
		// Returning RESULT_OK reloads the list to two rows.
		shadowOf(list).receiveResult(next, Activity.RESULT_OK, null);
		waitFor(() -> rows(rows) == 2);

		// approve the pending leave of another teacher
		clickRow(rows, 0);
		next = nextStarted(list);
		FastLeaveInfoActivity info = start(FastLeaveInfoActivity.class, next);
		assertEquals("王老师", text(info, R.id.qjr));
		// leave_hour 4 is shown with the hour unit.
		assertEquals("4小时", text(info, R.id.qjsc));
		Spinner auditType = spinner(info, R.id.sp_type);
		waitFor(() -> auditType.getCount() == 2);
		// Position 0 is 批准 (code 1), hence approve_status 1 below.
		auditType.setSelection(0);
		type(info, R.id.content, "同意");
		click(info, R.id.ok_btn);
		waitForToast("处理成功!");
		JSONObject leave = server.table("leave").getJSONObject(0);
		assertEquals("1", leave.getString("approve_status"));
		assertEquals("李老师", leave.getString("approver_name"));
		// The audit opinion is stored in field s1, the approver's name in approver_name.
		assertEquals("同意", leave.getString("s1"));

		// the list shows it approved; its detail lets the leave be cancelled
		shadowOf(list).receiveResult(next, Activity.RESULT_OK, null);
		// After the reload the state column reads 已批准.
		waitFor(() -> "已批准".equals(rowText(rows, 0, R.id.state)));
		clickRow(rows, 0);
		FastLeaveInfoActivity approved = start(FastLeaveInfoActivity.class, nextStarted(list));
		assertEquals("已批准", text(approved, R.id.state));
		click(approved, R.id.btn_xj);
		// Cancelling sets abolish_status to 1 and the detail shows 已销假.
		waitFor(() -> "已销假".equals(text(approved, R.id.xjstate)));
		assertEquals("1", server.table("leave").getJSONObject(0).getString("abolish_status"));

		// a full page offers more; the short last page takes the offer away
		for (int i = 0; i < 9; i++) {
			// Each copy is parsed anew from text so the rows don't share one object; ids 80 to 89
			// keep them distinct.
			server.table("leave").put(new JSONObject(server.table("leave").getJSONObject(0).toString()).put("leave_id", "8" + i));
		}
		list.onRefresh();
		waitFor(() -> rows(rows) == 10);
		// The footer is the adapter's last view; padding top 0 means shown, a negative padding
		// means hidden.
		View footer = rows.getAdapter().getView(rows.getAdapter().getCount() - 1, null, rows);
		assertEquals(0, footer.getPaddingTop());
		footer.findViewById(R.id.footer_more_btn).performClick();
		waitFor(() -> rows(rows) == 11);
		assertTrue(footer.getPaddingTop() < 0);
		// a search that matches nothing empties the list
		type(list, R.id.search_value_edt, "出差");
		// No leave matches 出差, so the searcherror toast shows and the list is emptied.
		list.search(null);
		waitForToast(list.getString(R.string.searcherror));
		assertEquals(0, rows(rows));
	}

	@Test
	public void leaveRules() throws Exception {
		startServer(LEAVE);
		// a teacher the server gives no rights: told so, and given the first tab's list alone
		signedIn("13", "zhao", "赵老师", "1");
		FastLeaveListActivity own = start(FastLeaveListActivity.class, menu("Leave", "请假"));
		waitForToast("权限获取失败，只能处理自己的假条了");
		waitFor(() -> rows((ListView) own.listViews.get(0).findViewById(R.id.list_view)) == 1);
		// Without rights the pager holds a single page.
		assertEquals(1, own.mPager.getAdapter().getCount());

		// A null intent is enough for the add screen.
		FastLeaveAddActivity add = start(FastLeaveAddActivity.class, null);
		waitFor(() -> add.typeids != null);
		// Each save reports only the first missing field: reason, then start, then end, then
		// duration.
		add.baocun(null);
		assertEquals("请填写请假原因!", toast());
		type(add, R.id.why, "家中有事");
		add.baocun(null);
		assertEquals("请选择请假时间!", toast());
		type(add, R.id.start_time, "2026-04-01 08:00");
		add.baocun(null);
		assertEquals("请选择销假时间!", toast());
		// the end time picked must come after the start
		type(add, R.id.end_time, "2026-03-01 08:00");
		// Clicking the end field opens a picker on the typed value; OK checks it against the
		// start, and 2026-03-01 is before 2026-04-01.
		click(add, R.id.end_time);
		pressOk();
		assertEquals("请选择2026-04-01 08:00以后的时间！", toast());
		// A duration of 0 counts as missing.
		type(add, R.id.times, "0");
		add.baocun(null);
		assertEquals("请填写请假时长!", toast());
		// an end left before the start is refused on saving too
		type(add, R.id.times, "4");
		add.baocun(null);
		// Saving repeats the end-after-start check, so the earlier end is refused here as well.
		assertEquals("请选择2026-04-01 08:00以后的时间！", toast());
		// None of the refused saves reached the server.
		assertTrue(server.requests().stream().noneMatch(r -> "addLeave".equals(r.get("method"))));

		// without the audit states from the server an audit can't be sent; a refused cancel says so
		server.table("audittype").remove(0);
		// These extras stand in for what the list passes to the detail screen.
		Intent detail = new Intent().putExtra("id", "7").putExtra("qjname", "王老师").putExtra("dept_name", "教务处")
				.putExtra("type", "病假").putExtra("leave_hour", "4小时").putExtra("begin_time", "2026-03-02 08:00")
				.putExtra("end_time", "2026-03-02 12:00").putExtra("why", "看病").putExtra("daike", "")
				.putExtra("apply_time", "2026-03-01 08:00").putExtra("is_type", "0").putExtra("result_type", "0")
				.putExtra("flag", "1").putExtra("isAuditUser", "").putExtra("userid", "12");
		FastLeaveInfoActivity info = start(FastLeaveInfoActivity.class, detail);
		// The missing audit states are reported as data_error, and the audit can't be sent.
		waitForToast(info.getString(R.string.data_error));
		click(info, R.id.ok_btn);
		assertEquals("请选择审核状态", toast());
		// a push opens the detail by its id alone, for an auditor
		FastLeaveInfoActivity pushed = start(FastLeaveInfoActivity.class,
				new Intent().putExtra("id", "7").putExtra("islist", false).putExtra("role", "true"));
		waitFor(() -> "王老师".equals(text(pushed, R.id.qjr)));
		assertEquals("4小时", text(pushed, R.id.qjsc));
		assertEquals("看病", text(pushed, R.id.qjyy));
		// Leave 99 doesn't exist and result_type 1 lets the cancel be tried, so the server refuses
		// it.
		detail.putExtra("id", "99").putExtra("result_type", "1").putExtra("userid", "13");
		FastLeaveInfoActivity other = start(FastLeaveInfoActivity.class, detail);
		click(other, R.id.btn_xj);
		waitForToast("销假失败，请稍后再试……");
		// a rejected leave names the one who rejected it, not the viewer
		detail.putExtra("result_type", "2").putExtra("name", "王主任");
		// result_type 2 makes dealname show the name extra.
		assertEquals("王主任", text(start(FastLeaveInfoActivity.class, detail), R.id.dealname));
	}

	/** One workflow step "部门审批" that needs one handler; "all" lets steps be ticked together (check boxes). */
	static String qjcc(String all) {
		// Two apply configurations: chrlx 1 (leave) with 请选择 placeholders of code 0 leading the
		// department and type lists, and chrlx 2 (trip) whose one step has a preset handler 吴校长
		// (id 23) in jsonxbzrr. The first %s sets chrxbrwdhdg_fq_all_exist, which the tests set to
		// true to make steps check boxes; the second appends PEOPLE. The handlers 孙主任 (21) and 周主任
		// (22) serve the step picker.
		return """
			{"tables": {
			  "qjcc": [{"lngqjcclsh": "31", "chrlx": "2", "strlxmc": "培训", "strbz": "市里培训", "fltsjts": "2",
			            "dtmkssj": "2026-03-01 08:00:00", "dtmjssj": "2026-03-02 17:00:00", "strspzt": "已通过",
			            "gwfjlist": [], "blbzlist": []}],
			  "qjccapply": [{"chrlx": "1", "oa_leave_travel_simple": "0",
			     "deptlist": [{"dept_name": "请选择", "dept_id": "0"}, {"dept_name": "教务处", "dept_id": "2"}],
			     "lxlist": [{"select_value": "请选择", "select_code": "0"}, {"select_value": "事假", "select_code": "11"}],
			     "lcxxlist": [{"strlcmc": "请假流程", "lnglcxxid": "41"}],
			     "rwlist": {"chrxbrwdhdg_fq_all_exist": "%s", "xbrwlist": [{"lnglcrwlzgxid": "51", "lstGzlcLcrwlzgx": [
			        {"intzsxh": "1", "strlcrwmc_xb": "部门审批", "chrbxxzczz": "1", "intczzgsbz": "1", "lnglcrwlzgxid": "51",
			         "lngxyblcrwid": "61", "lnglcbzidfs": "71", "chrznxzqsczz": "1", "existzrr": "false", "jsonxbzrr": ""}]}]}},
			    {"chrlx": "2", "oa_leave_travel_simple": "1",
			     "deptlist": [{"dept_name": "教务处", "dept_id": "2"}],
			     "lxlist": [{"select_value": "培训", "select_code": "21"}],
			     "lcxxlist": [{"strlcmc": "出差流程", "lnglcxxid": "42"}],
			     "resultlist": [{"select_value": "结业证书", "select_code": "1"}],
			     "modelist": [{"select_value": "火车", "select_code": "2"}],
			     "fundslist": [{"select_value": "单位报销", "select_code": "3"}],
			     "identitylist": [{"select_value": "学员", "select_code": "4"}],
			     "levellist": [{"select_value": "市级", "select_code": "5"}],
			     "rwlist": {"chrxbrwdhdg_fq_all_exist": "false", "xbrwlist": [{"lnglcrwlzgxid": "53", "lstGzlcLcrwlzgx": [
			        {"intzsxh": "1", "strlcrwmc_xb": "校长审批", "chrbxxzczz": "1", "intczzgsbz": "1", "lnglcrwlzgxid": "53",
			         "lngxyblcrwid": "63", "lnglcbzidfs": "73", "chrznxzqsczz": "1", "existzrr": "true",
			         "jsonxbzrr": "{\\"xbzrr\\": [{\\"strzrzmc\\": \\"吴校长\\", \\"chrzrzlx\\": \\"1\\", \\"strzrzid\\": \\"23\\", \\"lnglcbzid\\": \\"\\", \\"lnglcrwlzgxid\\": \\"53\\", \\"lnglclzczid\\": \\"\\"}]}"}]}]}}],
			  "handlers": [{"id": "21", "name": "孙主任", "type": "1"}, {"id": "22", "name": "周主任", "type": "1"}],
			  %s}}""".formatted(all, PEOPLE);
	}

	/** Sends the form and returns the request it added. */
	JSONObject submitted(QjccAddActivity add) throws Exception {
		// sure is called directly; the new request follows row 31, at index 1.
		add.sure(null);
		waitForToast("提交成功！");
		return server.table("qjcc").getJSONObject(1);
	}

	@Test
	public void leaveTravelWithWorkflow() throws Exception {
		startServer(qjcc("false"));
		signedIn("11", "li", "李老师", "1");
		QjccListActivity list = start(QjccListActivity.class, menu("LeaveTravel", "请假出差"));
		ListView rows = (ListView) list.findViewById(R.id.list_view);
		waitFor(() -> rows(rows) == 1);

		// "+" then "我要请假"
		click(list, R.id.top_imgbtnr);
		((ViewGroup) list.menuPopupWindow.getContentView()).getChildAt(0).performClick();
		// The popup's first item, 我要请假, starts the add screen.
		Intent next = nextStarted(list);
		QjccAddActivity add = start(QjccAddActivity.class, next);
		assertEquals("我要请假", text(add, R.id.top_title_txt));
		// The form is filled only once the view with id 27000 has been built.
		waitFor(() -> add.findViewById(27000) != null);
		// Index 1 skips the 请选择 placeholders, giving department 2 and type 11 (事假).
		add.sp_dept.setSelection(1);
		add.sp_type.setSelection(1);
		type(add, R.id.start_time, "2026-12-20 08:00");
		type(add, R.id.end_time, "2026-12-21 17:00");
		type(add, R.id.times, "2");
		type(add, R.id.why, "家中有事");

		// the step's handler is picked in the workflow's own picker
		GwselectRyActivity pick = pickFirstHandler(add);
		// sure runs inside broadcastTo, so the add screen takes in the chosen handler; the picker
		// then closes and view 28000 shows 孙主任.
		broadcastTo(add, () -> pick.sure(null));
		assertTrue(pick.isFinishing());
		assertEquals("孙主任", text(add, 28000));

		JSONObject saved = submitted(add);
		assertEquals("家中有事", saved.getString("strbz"));
		assertEquals("11", saved.getString("strlxbh"));
		assertEquals("事假", saved.getString("strlxmc"));
		assertEquals("1", saved.getString("chrlx"));
		assertEquals("2", saved.getString("dept_id"));
		assertEquals("41", saved.getString("lnglcxxid"));
		assertEquals("李老师", saved.getString("strsqrxm"));
		// jsonxbrw is a JSON string; its first xbrw step carries the next task 61 from
		// lngxyblcrwid and the picked handler 21.
		JSONObject step = new JSONObject(saved.getString("jsonxbrw")).getJSONArray("xbrw").getJSONObject(0);
		assertEquals("61", step.getString("lngxyblcrwid"));
		assertEquals("21", step.getJSONArray("xbzrr").getJSONObject(0).getString("strzrzid"));

		// back on the list the request shows, and opens as a leave form
		shadowOf(list).receiveResult(next, Activity.RESULT_OK, null);
		waitFor(() -> rows(rows) == 2);
		// The row shows start and end joined by 至.
		assertEquals("2026-12-20 08:00至2026-12-21 17:00", rowText(rows, 1, R.id.time));
		clickRow(rows, 1);
		Intent open = nextStarted(list);
		// Type 007 makes the document detail screen show the request as a leave form.
		assertEquals("007", open.getStringExtra("type"));
		GongWenInfoActivity detail = start(GongWenInfoActivity.class, open);
		ViewGroup fields = (ViewGroup) detail.findViewById(R.id.layout_colum);
		waitFor(() -> fields.getChildCount() > 0);
		assertEquals("请假详情", text(detail, R.id.gongwencl_txt));
		// The reason, strbz, is listed as 原因.
		assertTrue(texts(fields).contains("原因：家中有事"));
	}

	@Test
	public void leaveTravelRules() throws Exception {
		// With the flag true, each step is a check box (view 26000).
		startServer(qjcc("true"));
		signedIn("11", "li", "李老师", "1");
		// The intent is built directly: 请假 with flag 1.
		QjccAddActivity add = start(QjccAddActivity.class, new Intent().putExtra("type", "请假").putExtra("flag", "1"));
		waitFor(() -> add.findViewById(26000) != null);
		// Each sure reports the first unmet rule: department, type, date, time order, duration,
		// then step and handler.
		add.sure(null);
		assertEquals("请选择部门或者年级!", toast());
		add.sp_dept.setSelection(1);
		add.sure(null);
		assertEquals("请选择类型!", toast());
		add.sp_type.setSelection(1);
		// The end is cleared so the date rule is the one hit.
		type(add, R.id.end_time, "");
		add.sure(null);
		assertEquals("请选择日期!", toast());
		type(add, R.id.start_time, "2026-12-22 08:00");
		// An end before the start is refused as a wrong time choice.
		type(add, R.id.end_time, "2026-12-21 08:00");
		add.sure(null);
		assertEquals("时间选择错误!", toast());
		// a start picked before now is refused
		type(add, R.id.start_time, "2026-01-05 08:00");
		click(add, R.id.start_time);
		pressOk();
		assertEquals(add.getString(R.string.time_tip), toast());
		// The refused pick leaves the typed start in place.
		assertEquals("2026-01-05 08:00", text(add, R.id.start_time));
		type(add, R.id.end_time, "2026-12-22 08:00");
		add.sure(null);
		assertEquals("请输入时长!", toast());
		type(add, R.id.times, "1");
		add.sure(null);
		// With no step ticked, a step and handler are asked for.
		assertEquals("请选择下步任务及办理对象！", toast());
		// a ticked step needs its handler
		((CheckBox) add.findViewById(26000)).setChecked(true);
		add.sure(null);
		// The message names the ticked step, 部门审批.
		assertEquals("请选择部门审批的办理对象！", toast());
		// the step takes one handler only
		GwselectRyActivity pick = pickFirstHandler(add);
		// Ticking the row at index 2 as well makes two handlers, more than the step accepts, so
		// the picker stays open.
		clickRow(pick.findViewById(R.id.selectry_list), 2);
		pick.sure(null);
		assertEquals("只能选择一个办理对象", toast());
		assertTrue(!pick.isFinishing());
		// None of these attempts was saved.
		assertEquals(null, last("OaMobileBP.saveQjccInfo"));
	}

	@Test
	public void businessTripWithCompanions() throws Exception {
		startServer(qjcc("false"));
		signedIn("11", "li", "李老师", "1");
		QjccListActivity list = start(QjccListActivity.class, menu("LeaveTravel", "请假出差"));
		click(list, R.id.top_imgbtnr);
		((ViewGroup) list.menuPopupWindow.getContentView()).getChildAt(1).performClick();
		// The popup's second item, 我要出差, starts the trip form.
		QjccAddActivity add = start(QjccAddActivity.class, nextStarted(list));
		assertEquals("我要出差", text(add, R.id.top_title_txt));
		waitFor(() -> add.findViewById(28000) != null);
		// the step's handler comes preset
		assertEquals(add.getString(R.string.bldx) + "吴校长", text(add, 28000));
		// Index 1 on each trip spinner picks its list's only entry, whose code is saved below.
		for (Spinner sp : new Spinner[] { add.sp_cg, add.sp_fs, add.sp_jf, add.sp_pxlx, add.sp_jibie }) {
			sp.setSelection(1);
		}
		type(add, R.id.pname, "骨干教师培训");
		type(add, R.id.zunit, "市教育局");
		type(add, R.id.place, "省城");
		type(add, R.id.start_time, "2026-12-21 08:00");
		type(add, R.id.end_time, "2026-12-23 17:00");
		type(add, R.id.times, "3");
		// companions from the address book
		click(add, R.id.person);
		// Two people picked show joined by 、 with a trailing 、, and are saved as ids joined by |,
		// 21|22.
		pickPeople(add, "孙主任", "周主任");
		assertEquals("孙主任、周主任、", text(add, R.id.person));
		JSONObject saved = submitted(add);
		assertEquals("2", saved.getString("chrlx"));
		assertEquals("21|22", saved.getString("strtccr"));
		assertEquals("骨干教师培训", saved.getString("strs1"));
		assertEquals("市教育局", saved.getString("strs2"));
		// The codes map as: identitylist 4 to strs3, levellist 5 to strs4, modelist 2 to strs5,
		// fundslist 3 to strs6, resultlist 1 to strs7.
		assertEquals("4", saved.getString("strs3"));
		assertEquals("5", saved.getString("strs4"));
		assertEquals("2", saved.getString("strs5"));
		assertEquals("3", saved.getString("strs6"));
		assertEquals("1", saved.getString("strs7"));
		assertEquals("省城", saved.getString("strdd"));
		// The preset handler 23 is sent without being picked.
		assertEquals("23", new JSONObject(saved.getString("jsonxbrw")).getJSONArray("xbrw").getJSONObject(0)
				.getJSONArray("xbzrr").getJSONObject(0).getString("strzrzid"));
	}
}
