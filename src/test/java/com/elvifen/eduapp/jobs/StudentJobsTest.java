/*
 * Runs three school workflows across several roles against a fake server seeded from JSON text
 * blocks. The first is a student's leave request that a parent confirms and a teacher approves and
 * sends notices about, which a notified teacher then reads. The second views a discipline record
 * and adds one, and the third has a teacher book a classroom that a manager then approves. Users
 * are switched with signedIn and the menu screen reopened, so later steps see the rows that
 * earlier steps wrote into the server's tables. Result-returning screens are started from captured
 * intents, and their results are replayed with receiveResult.
 */
package com.elvifen.eduapp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.elvifen.eduapp.JobTestBase;
import com.elvifen.eduapp.R;
import com.elvifen.eduapp.activity.ChooseDeptActivity;
import com.elvifen.eduapp.activity.ClassRoomAddActivity;
import com.elvifen.eduapp.activity.ClassRoomAuditActivity;
import com.elvifen.eduapp.activity.ClassRoomListActivity;
import com.elvifen.eduapp.activity.ClassRoomSubmitActivity;
import com.elvifen.eduapp.activity.ChoosePersonActivity;
import com.elvifen.eduapp.activity.NewsInfoActivity;
import com.elvifen.eduapp.activity.PhotoViewGalleryActivity;
import com.elvifen.eduapp.activity.StuLeaveAddActivity;
import com.elvifen.eduapp.activity.StuLeaveInfoActivity;
import com.elvifen.eduapp.activity.StuLeaveListActivity;
import com.elvifen.eduapp.activity.StuRuleAddActivity;
import com.elvifen.eduapp.activity.StuRuleListActivity;

/** Student leave, student discipline, classroom booking. */
public class StudentJobsTest extends JobTestBase {

	/**
	 * Per-login config sets the leave types offered: xm has two and xh one, which the forms' radio
	 * counts show, while zhang may audit and manages c1. children links parent p1 to s1, and the
	 * one earlier notice for t5 makes that teacher's inbox hold two rows later.
	 */
	static final String LEAVE = """
			{"tables": {
			  "leaveconfig": [
			    {"login": "xm", "role": "", "mngClass": "", "stu_leave_type": [{"select_code": "1", "select_value": "病假"}, {"select_code": "2", "select_value": "事假"}]},
			    {"login": "xh", "role": "", "mngClass": "", "stu_leave_type": [{"select_code": "1", "select_value": "病假"}]},
			    {"login": "xmbb", "role": "", "mngClass": "", "stu_leave_type": [{"select_code": "1", "select_value": "病假"}, {"select_code": "2", "select_value": "事假"}]},
			    {"login": "zhang", "role": "", "canAudit": "1", "mngClass": "c1",
			     "stu_leave_type": [{"select_code": "1", "select_value": "病假"}, {"select_code": "2", "select_value": "事假"}]},
			    {"login": "wang", "role": "", "mngClass": "", "stu_leave_type": []}, {"login": "zhao", "role": "", "mngClass": "", "stu_leave_type": []}],
			  "children": [{"parent": "p1", "name": "小明", "user_id": "s1"}],
			  "students": [{"user_id": "s1", "name": "小明", "class_name": "七年级1班", "stu_no": "01"},
			    {"user_id": "s2", "name": "小红", "class_name": "七年级2班", "stu_no": "02"}],
			  "sections": [{"code": "1", "value": "第一节"}, {"code": "2", "value": "第二节"}, {"code": "3", "value": "第三节"}],
			  "tonotify": [{"name": "王老师", "userId": "t5", "userType": "任课老师", "content": ""}, {"name": "赵老师", "userId": "t6", "userType": "班主任", "content": ""}],
			  "leaves": [], "notices": [{"user_id": "t5", "content": "小红请假一天", "status": "0"}]
			}}
			""";

	/** The list on a tab of a screen's pager (its listViews). */
	static ListView page(List<View> pages, int tab) {
		// Each entry of listViews is a tab's page, and its list is found by R.id.list_view.
		return pages.get(tab).findViewById(R.id.list_view);
	}

	@Test
	public void student_leave_apply_confirm_approve_notify() throws Exception {
		startServer(LEAVE);
		// apply: the student's own leave, with the form's checks
		signedIn("s1", "xm", "小明", "2");
		// A student sees one tab; the wait also covers the getStudentList request the screen
		// sends.
		StuLeaveListActivity student = openMenu("StudentLeave", "学生请假");
		waitFor(() -> student.listViews.size() == 1 && server.requests().stream().anyMatch(r -> "getStudentList".equals(r.get("method"))));
		click(student, R.id.top_imgbtnr);
		Intent toAdd = shadowOf(student).getNextStartedActivityForResult().intent;
		StuLeaveAddActivity add = start(StuLeaveAddActivity.class, toAdd);
		ViewGroup types = add.findViewById(R.id.rdg_type);
		// Two type radios match xm's two leave types, and three start-section entries match the
		// three sections.
		waitFor(() -> types.getChildCount() == 2 && spinner(add, R.id.sp_times).getCount() == 3);
		// Saving an empty form is refused for the start date first.
		clickText(add, "保存");
		waitForToast("请选择开始时间!");
		// the first date picked, with the other still empty, is taken
		click(add, R.id.edt_times);
		pressOk();
		assertFalse(text(add, R.id.edt_times).isEmpty());
		// The typed date then replaces the one from the picker.
		type(add, R.id.edt_times, "2099-03-10");
		// The end picker's default date lies before 2099-03-10, so it is refused and the end stays
		// empty; the next save is therefore refused for the end date.
		click(add, R.id.edt_timee);
		pressOk();
		waitForToast("结束时间不能小于开始时间");
		clickText(add, "保存");
		waitForToast("请选择结束时间!");
		type(add, R.id.edt_timee, "2099-03-11");
		clickText(add, "保存");
		waitForToast("请填写具体事由!");
		type(add, R.id.edt_why, "发烧看病");
		// Type 事假 has code 2, the end section 第三节 is 3, the start section keeps its first entry,
		// 1, and rb_out gives is_in_school_before 0 and is_leave_school 1.
		clickText(add, "事假");
		pick(spinner(add, R.id.sp_timee), "第三节");
		click(add, R.id.rb_out);
		clickText(add, "保存");
		waitForToast("保存成功！");
		JSONObject leave = server.table("leaves").getJSONObject(0);
		// Traced values: s1, 2099-03-10 section 1 to 2099-03-11 section 3, type 2, 0 and 1, then
		// the reason.
		assertEquals("s1,2099-03-10,1,2099-03-11,3,2,0,1,发烧看病", String.join(",", leave.getString("user_id"), leave.getString("start_date"),
				leave.getString("start_section"), leave.getString("end_date"), leave.getString("end_section"), leave.getString("type"),
				leave.getString("is_in_school_before"), leave.getString("is_leave_school"), leave.getString("reason")));
		// Replaying the add screen's result makes the list reload and show the saved leave with
		// its type in parentheses.
		shadowOf(student).receiveResult(toAdd, Activity.RESULT_OK, shadowOf(add).getResultIntent());
		waitFor(() -> rows(page(student.listViews, 0)) == 1);
		assertTrue(rowText(page(student.listViews, 0), 0).contains("(事假)发烧看病|"));

		// a second student's leave: each leave carries its student's own class from the school's records
		signedIn("s2", "xh", "小红", "2");
		// The same intent opens the form for s2, and xh's single leave type gives one radio.
		StuLeaveAddActivity add2 = start(StuLeaveAddActivity.class, toAdd);
		waitFor(() -> ((ViewGroup) add2.findViewById(R.id.rdg_type)).getChildCount() == 1 && spinner(add2, R.id.sp_times).getCount() == 3);
		type(add2, R.id.edt_times, "2099-03-12");
		type(add2, R.id.edt_timee, "2099-03-12");
		type(add2, R.id.edt_why, "复诊");
		clickText(add2, "保存");
		waitFor(add2::isFinishing);
		// The second leaves row belongs to s2, the user signed in when it was saved.
		assertEquals("s2", server.table("leaves").getJSONObject(1).getString("user_id"));

		// confirm: the parent, on the child's tab, agrees
		signedIn("p1", "xmbb", "小明家长", "3");
		StuLeaveListActivity parent = openMenu("StudentLeave", "学生请假");
		// The parent sees two tabs, and the first lists the child's leave.
		waitFor(() -> parent.listViews.size() == 2 && rows(page(parent.listViews, 0)) == 1);
		clickRow(page(parent.listViews, 0), 0);
		StuLeaveInfoActivity confirm = start(StuLeaveInfoActivity.class, shadowOf(parent).getNextStartedActivityForResult().intent);
		waitFor(() -> "发烧看病".equals(text(confirm, R.id.txt6)));
		assertEquals("事假", text(confirm, R.id.txt3));
		click(confirm, R.id.rdb_ok1);
		type(confirm, R.id.edt_parent, "情况属实");
		click(confirm, R.id.ok_btn);
		waitFor(confirm::isFinishing);
		// leave is the row read after the student's save, so this checks the parent's confirmation
		// was stored on that row.
		assertEquals("1", leave.getString("parentConfirm"));

		// approve and notify: the auditing teacher sees the parent's answer, approves, then notifies a teacher
		signedIn("t1", "zhang", "张老师", "1");
		StuLeaveListActivity teacher = openMenu("StudentLeave", "学生请假");
		// The auditing teacher sees three tabs, and the first lists both leaves, each tagged with
		// its student's class from the students table.
		waitFor(() -> teacher.listViews.size() == 3 && rows(page(teacher.listViews, 0)) == 2);
		assertTrue(rowText(page(teacher.listViews, 0), 0).startsWith("[七年级1班] 小明|"));
		assertTrue(rowText(page(teacher.listViews, 0), 1).startsWith("[七年级2班] 小红|"));
		clickRow(page(teacher.listViews, 0), 0);
		Intent toInfo = shadowOf(teacher).getNextStartedActivityForResult().intent;
		// The teacher's canAudit value travels to the detail screen as an extra.
		assertEquals("1", toInfo.getStringExtra("canAudit"));
		StuLeaveInfoActivity info = start(StuLeaveInfoActivity.class, toInfo);
		// The parent's agreement shows as 通过.
		waitFor(() -> "通过".equals(text(info, R.id.txt_parent1)));
		click(info, R.id.rdb_ok2);
		type(info, R.id.edt_teacher, "同意");
		click(info, R.id.ok_btn);
		ViewGroup notify = info.findViewById(R.id.layout_teacher);
		// After approval the notify list fills: three children for the two tonotify teachers.
		waitFor(() -> notify.getChildCount() == 3);
		assertEquals("1", leave.getString("approval_status"));
		((CheckBox) notify.getChildAt(1).findViewById(R.id.chbtn1)).setChecked(true);
		// Checking 王老师 without text is refused with a toast naming him; both rows are then filled
		// and sent.
		click(info, R.id.top_sure_btn);
		waitForToast("请输入发送给王老师的通知内容");
		((TextView) notify.getChildAt(1).findViewById(R.id.txt2)).setText("小明请假两天");
		((CheckBox) notify.getChildAt(2).findViewById(R.id.chbtn1)).setChecked(true);
		((TextView) notify.getChildAt(2).findViewById(R.id.txt2)).setText("小明10日、11日请假,请知悉");
		click(info, R.id.top_sure_btn);
		waitForToast("通知发送成功");

		// a teacher notified finds the notice written for them after an earlier one, and marks all of them read (black)
		signedIn("t5", "wang", "王老师", "1");
		StuLeaveListActivity inbox = openMenu("StudentLeave", "学生请假");
		// wang has one tab with the seeded notice first and the new one second.
		waitFor(() -> inbox.listViews.size() == 1 && rows(page(inbox.listViews, 0)) == 2);
		assertEquals("小明请假两天", rowText(page(inbox.listViews, 0), 1, R.id.txt1));
		// The top button marks every notice read, which turns both rows' text black.
		click(inbox, R.id.top_sure_btn);
		waitFor(() -> ((TextView) row(page(inbox.listViews, 0), 0).findViewById(R.id.txt1)).getCurrentTextColor() == Color.BLACK
				&& ((TextView) row(page(inbox.listViews, 0), 1).findViewById(R.id.txt1)).getCurrentTextColor() == Color.BLACK);
	}

	/**
	 * One class c1 with one item 迟到 (sort 3, full score 5), one student in group c1 and one
	 * department. The seeded record r1 holds two names and two attachments, each list joined by
	 * "|".
	 */
	static final String DISCIPLINE = """
			{"tables": {
			  "cmtypes": [{"cm_type_name": "纪律", "cm_type_id": "k1", "class_full_name": "七年级1班", "class_list": "c1",
			    "cmItem": [{"item_name": "迟到", "sc_sort": "3", "pass_score": "0", "full_score": "5"}]}],
			  "people": [{"groups": ",c1,", "user_id": "s1", "user_name": "小明", "user_short_cnname": "xm", "user_photo": ""}],
			  "depts": [{"dept_id": "d2", "dept_name": "德育处"}],
			  "disciplines": [{"id": "r1", "cm_type_name": "纪律", "user_name_list": "小红|小刚", "class_name": "七年级2班", "item_name": "打扫",
			    "reason": "主动打扫", "sc": "2", "input_user_name": "李老师", "publish_time": "2026-03-01 10:00:00", "annex_list": "files/a.jpg|files/b.jpg"}]
			}}
			""";

	@Test
	public void student_discipline_record_and_view() throws Exception {
		startServer(DISCIPLINE);
		signedIn("t1", "zhang", "张老师", "1");
		StuRuleListActivity list = openMenu("StudentDiscipline", "奖惩通报");
		ListView rules = page(list.listViews, 0);
		waitFor(() -> rows(rules) == 1);
		// The "|"-joined names show comma-separated.
		assertTrue(rowText(rules, 0).contains("[七年级2班] 小红,小刚|"));

		// view: a row opens its detail page, its pictures the gallery
		clickRow(rules, 0);
		Intent detail = nextStarted(list);
		String page = server.base() + "/Mobile/stu_discipline_detail.jsp?id=r1&schoolid=1&userid=t1";
		assertEquals(page, detail.getStringExtra("URL"));
		NewsInfoActivity web = start(NewsInfoActivity.class, detail);
		assertEquals(page, shadowOf((android.webkit.WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
		// btn1 on the first data row, after any header rows, opens the gallery with the attachment
		// list split into two URLs.
		rules.getChildAt(rules.getHeaderViewsCount()).findViewById(R.id.btn1).performClick();
		Intent gallery = nextStarted(list);
		assertEquals("[files/a.jpg, files/b.jpg]", String.valueOf(gallery.getSerializableExtra(PhotoViewGalleryActivity.URLS)));

		// record: class, points, whom to notify (students picked from the class, a department), a photo
		click(list, R.id.top_imgbtnr);
		Intent toAdd = shadowOf(list).getNextStartedActivityForResult().intent;
		StuRuleAddActivity add = start(StuRuleAddActivity.class, toAdd);
		// The class spinner holds two entries for the single cmtypes class.
		waitFor(() -> spinner(add, R.id.sp_dept).getCount() == 2);
		// Picking students before a class is refused; then saves are refused in order for class,
		// points and notify target.
		click(add, R.id.stu);
		waitForToast("请先选择班级");
		clickText(add, "保存");
		waitForToast("请选择班级!");
		pick(spinner(add, R.id.sp_dept), "七年级1班");
		clickText(add, "保存");
		waitForToast("请填写所扣分数!");
		type(add, R.id.point, "-2");
		type(add, R.id.point_why, "上课迟到");
		clickText(add, "保存");
		waitForToast("请选择通知对象!");

		click(add, R.id.stu);
		Intent toPeople = shadowOf(add).getNextStartedActivityForResult().intent;
		ChoosePersonActivity people = start(ChoosePersonActivity.class, toPeople);
		ListView studs = people.findViewById(R.id.listview);
		waitFor(() -> rows(studs) == 1);
		clickRow(studs, 0);
		clickText(people, "确定");
		// The result is replayed as RESULT_CANCELED, yet the field shows the picked student, so
		// the names come from the data intent.
		shadowOf(add).receiveResult(toPeople, Activity.RESULT_CANCELED, shadowOf(people).getResultIntent());
		assertEquals("小明,", text(add, R.id.stu));
		click(add, R.id.chk3);

		click(add, R.id.chk4);
		Intent toDept = shadowOf(add).getNextStartedActivityForResult().intent;
		ChooseDeptActivity dept = start(ChooseDeptActivity.class, toDept);
		ViewGroup depts = dept.findViewById(R.id.layout);
		waitFor(() -> depts.getChildCount() == 2);
		// Confirming with no department checked is refused.
		click(dept, R.id.top_sure_btn);
		waitForToast("您还没选择");
		((CheckBox) depts.getChildAt(0)).setChecked(true);
		click(dept, R.id.top_sure_btn);
		shadowOf(add).receiveResult(toDept, Activity.RESULT_OK, shadowOf(dept).getResultIntent());
		attachPhoto(add);
		clickText(add, "保存");
		waitForToast("保存成功！");
		// Row 1 is the new record, since row 0 is the seeded one; item_sort 3 and full_score 5
		// come from the class's item.
		JSONObject rec = server.table("disciplines").getJSONObject(1);
		assertEquals("c1,k1,-2,上课迟到,3,5,s1,小明,34,d2", String.join(",", rec.getString("class_id"), rec.getString("cm_type_id"),
				rec.getString("sc"), rec.getString("reason"), rec.getString("item_sort"), rec.getString("full_score"), rec.getString("stu_ids"),
				rec.getString("user_name_list"), rec.getString("flg"), rec.getString("dept_id")));
		assertEquals("纪律", rec.getString("cm_type_name"));
		assertEquals("七年级1班 迟到", rec.getString("class_name") + " " + rec.getString("item_name"));
		// The photo was uploaded, and its server URL is stored in annex_list.
		assertTrue(rec.getString("annex_list").startsWith(server.base() + "files/"));
		shadowOf(list).receiveResult(toAdd, Activity.RESULT_OK, shadowOf(add).getResultIntent());
		// The replayed result makes the list reload with two rows.
		waitFor(() -> rows(rules) == 2);
	}

	/**
	 * zhang's config gives a booking window (days1, days2), two periods and one room, and wang's
	 * role is manager. The seeded booking of period t1 uses TODAY, which the test replaces with
	 * today's date so that it falls on the day the form shows.
	 */
	static final String ROOMS = """
			{"tables": {
			  "roomconfig": [{"login": "zhang", "role": "", "baseSet": {"days1": "7", "days2": "7"},
			    "timeDt": [{"time_id": "t1", "name": "第一节", "descrip": "08:00-08:45"}, {"time_id": "t2", "name": "第二节", "descrip": "08:55-09:40"}],
			    "roomDt": [{"room_id": "r1", "room_name": "物理实验室"}]},
			    {"login": "wang", "role": "manager"}],
			  "bookings": [{"id": "b1", "login": "li", "user_name": "李老师", "room_id": "r1", "room_name": "物理实验室", "use_date": "TODAY",
			    "time_type_id": "t1", "time_name": "第一节", "time_descrip": "08:00-08:45", "descrip": "分组实验", "status": "1"}]
			}}
			""";

	@Test
	public void book_a_classroom_and_approve_bookings() throws Exception {
		String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
		startServer(ROOMS.replace("TODAY", today));
		signedIn("t1", "zhang", "张老师", "1");
		Intent open = menu("ClassRoom", "教室预约");
		// The controller is kept so the screen can be paused, stopped and destroyed before users
		// are switched.
		org.robolectric.android.controller.ActivityController<ClassRoomListActivity> screen = org.robolectric.Robolectric
				.buildActivity(ClassRoomListActivity.class, open.setClass(context(), ClassRoomListActivity.class)).setup();
		ClassRoomListActivity mine = screen.get();
		waitFor(() -> mine.listViews.size() == 1 && server.requests().stream().anyMatch(r -> "getMyList".equals(r.get("method"))));

		// book: a day outside the window is refused; the room's day shows its taken and free periods
		click(mine, R.id.top_imgbtnr);
		ClassRoomAddActivity add = start(ClassRoomAddActivity.class, nextStarted(mine));
		waitFor(() -> ((android.widget.Spinner) add.findViewById(R.id.spinner)).getCount() == 2);
		// A day before today is outside the booking window and is refused.
		clickText(add, "前一天");
		waitForToast("超出申请时间周期");
		pick((android.widget.Spinner) add.findViewById(R.id.spinner), "物理实验室");
		ViewGroup periods = add.findViewById(R.id.layout1);
		waitFor(() -> periods.getChildCount() == 2);
		// Period t1 shows as taken because of the seeded booking, and period t2 is free.
		assertEquals("第一节 08:00-08:45|被占用||", texts(periods.getChildAt(0)));
		assertEquals("空闲", ((TextView) periods.getChildAt(1).findViewById(R.id.txt2)).getText().toString());
		// Clicking the free period opens the submit screen for it.
		periods.getChildAt(1).performClick();
		ClassRoomSubmitActivity submit = start(ClassRoomSubmitActivity.class, nextStarted(add));
		type(submit, R.id.edt_remark, "公开课");
		click(submit, R.id.top_sure_btn);
		try {
			waitForToast("申请成功！");
		} catch (ClassCastException e) {
			// ClassRoomAdd's EXIT_ADD receiver casts its context to the Activity: Android hands a receiver the
			// registering Activity, Robolectric its ContextImpl
		}
		// This wait still requires the success toast, whether or not the first wait ended in the
		// exception.
		waitForToast("申请成功！");
		assertTrue(shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> "EXIT_ADD".equals(i.getAction())));
		// Row 1 is the new booking: room r1, period t2, today, with the typed remark.
		JSONObject booking = server.table("bookings").getJSONObject(1);
		assertEquals("r1,t2," + today + ",公开课", String.join(",", booking.getString("room_id"), booking.getString("time_type_id"),
				booking.getString("use_date"), booking.getString("descrip")));
		assertEquals("物理实验室 第二节 08:55-09:40", String.join(" ", booking.getString("room_name"), booking.getString("time_name"), booking.getString("time_descrip")));
		// The teacher's list reloads and shows the new booking's content.
		waitFor(() -> rows(page(mine.listViews, 0)) == 1 && rowText(page(mine.listViews, 0), 0).contains("上课内容：公开课|"));

		screen.pause().stop().destroy();

		// approve: the manager's second tab lists every teacher's bookings
		signedIn("t9", "wang", "王主任", "1");
		ClassRoomListActivity manager = openMenu("ClassRoom", "教室预约");
		waitFor(() -> manager.listViews.size() == 2);
		// Switching to the second tab lists both bookings, and the new one, second, is pending.
		clickText(manager, "所有教师的申请记录");
		waitFor(() -> rows(page(manager.listViews, 1)) == 2);
		assertTrue(rowText(page(manager.listViews, 1), 1).contains("待审核|"));
		clickRow(page(manager.listViews, 1), 1);
		ClassRoomAuditActivity audit = start(ClassRoomAuditActivity.class, shadowOf(manager).getNextStartedActivityForResult().intent);
		// Choosing rdb1 approves at once, and the booking's status becomes "1".
		click(audit, R.id.rdb1);
		waitForToast("审核成功！");
		assertEquals("1", booking.getString("status"));
		waitFor(() -> rowText(page(manager.listViews, 1), 1).contains("已通过|"));
	}
}
