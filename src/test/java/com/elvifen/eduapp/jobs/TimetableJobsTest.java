/*
 * Drives the timetable screens end to end against a local server seeded with DATA. It signs in and
 * opens MainMyKCBActivity, then switches to a teacher's and a place's table through
 * KCBMoreActivity pickers, and files a lesson swap that a manager then approves. The helpers read
 * cells from the first list page, click entries in popup windows, and hand a picker's result back
 * to the timetable. Checks then read the server's request log and its stored tables.
 */
package com.elvifen.eduapp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.ListView;

import com.elvifen.eduapp.JobTestBase;
import com.elvifen.eduapp.R;
import com.elvifen.eduapp.activity.KCBMoreActivity;
import com.elvifen.eduapp.activity.MainMyKCBActivity;
import com.elvifen.eduapp.activity.MainMyKcbChangeActivity;
import com.elvifen.eduapp.activity.TkAuditActivity;

/** Timetables (mine, a teacher's, a classroom's), lesson swaps. */
public class TimetableJobsTest extends JobTestBase {

	/**
	 * Each lessontables entry belongs to a login, user_id or place_code; in lesson_data the first
	 * row is the header, and each later row is a period cell followed by one cell per weekday,
	 * null when free.
	 */
	static final String DATA = """
			{"tables": {
			  "staff": [{"login": "zhang", "mng": true}],
			  "teachers": [{"user_id": "t2", "name": "李老师", "subject_name": "数学", "dept_name": "数学组"},
			               {"user_id": "t3", "name": "王老师", "subject_name": "英语", "dept_name": "英语组"}],
			  "grades": [{"grade_id": "g7", "grade_name": "七年级"}],
			  "places": [{"grade_id": "g7", "place_code": "p101", "place_name": "实验楼101"}],
			  "lessontables": [
			    {"login": "zhang", "type": "本周", "lesson_data": [["节次", "周一", "周二", "周三", "周四", "周五"],
			      [{"burl_name": "上午", "section_name": "第1节"}, {"subject_name": "语文", "teacher_name": "张老师", "place_name": "101"}, null, null, null, null]]},
			    {"user_id": "t2", "type": "本周", "lesson_data": [["节次", "周一", "周二", "周三", "周四", "周五"],
			      [{"burl_name": "上午", "section_name": "第2节"}, null, {"subject_name": "数学", "teacher_name": "李老师", "place_name": "202",
			        "replace_teacher_name": "李老师", "replace_to_teacher_name": "王老师"}, null, null, null]]},
			    {"place_code": "p101", "type": "场地", "lesson_data": [["节次", "周一", "周二", "周三", "周四", "周五"],
			      [{"burl_name": "下午", "section_name": "第5节"}, null, null, {"subject_name": "物理实验", "teacher_name": "赵老师", "place_name": "实验楼101"}, null, null]]}
			  ],
			  "plans": [],
			  "term": [{"weeks": 18}],
			  "appdata": [{"user_id": "t1", "data": [[{"class_id": "c1", "grade_name": "七年级", "class_name": "1班"}],
			    [{"subject_id": "s1", "subject_name": "语文"}], [["w1", "周一第1节"]]]}],
			  "subjects": [{"class_id": "c1", "subject_id": "s1", "subject_name": "语文"}],
			  "weekburls": [{"class_id": "c1", "subject_id": "s1", "list": [["w1", "周一第1节"], ["w3", "第8周周三第2节"]]}]
			}}
			""";

	/** The text of a timetable cell: row (0 = header), column (1 = Monday). */
	static String cell(MainMyKCBActivity a, int row, int col) {
		// listViews index 0 is the timetable page; index 1 holds the swap plans list used by the
		// second test.
		ListView list = (ListView) a.listViews.get(0).findViewById(R.id.list_view);
		// Builds a fresh row view from the adapter, so the cell can be read without the list being
		// laid out on screen.
		View v = list.getAdapter().getView(row, null, list);
		// Column 0 is the period cell, so cell(a, 1, 1) reads col_1 of the first lesson row, which
		// is Monday.
		int[] ids = { R.id.date_tv, R.id.col_1, R.id.col_2, R.id.col_3, R.id.col_4, R.id.col_5 };
		return ((android.widget.TextView) v.findViewById(ids[col])).getText().toString();
	}

	/** Clicks the entry holding text in a shown popup's list (the "切换" popup). */
	static void clickPopupItem(String text) {
		// The popup lives in its own window outside the activity's view tree, so every root
		// registered with the window manager is searched.
		WindowManagerGlobal wm = WindowManagerGlobal.getInstance();
		for (String name : wm.getViewRootNames()) {
			View root = wm.getRootView(name);
			ListView list = root.findViewById(R.id.listview);
			if (list != null && shadowOf(list).findIndexOfItemContainingText(text) >= 0) {
				shadowOf(list).clickFirstItemContainingText(text);
				return;
			}
		}
		// Reached when no root's listview holds the text.
		throw new AssertionError("no popup entry " + text);
	}

	/** Picks the row holding text in KCBMoreActivity's list, once it has loaded. */
	static void pick(KCBMoreActivity more, String text) throws Exception {
		ListView list = more.findViewById(R.id.list_view);
		// The list fills from the server asynchronously, so it waits for the row before clicking.
		waitFor(() -> shadowOf(list).findIndexOfItemContainingText(text) >= 0);
		shadowOf(list).clickFirstItemContainingText(text);
	}

	/** Runs a KCBMoreActivity that the timetable started, lets act pick, and hands its result back. */
	static void choose(MainMyKCBActivity kcb, ThrowingConsumer<KCBMoreActivity> act) throws Exception {
		// Takes the next activity started for result, so this must run right after the click that
		// opened the picker.
		Intent started = shadowOf(kcb).getNextStartedActivityForResult().intent;
		KCBMoreActivity more = start(KCBMoreActivity.class, started);
		act.accept(more);
		// The picker has to finish itself after the pick; only then does its result intent exist.
		assertTrue(more.isFinishing());
		// Delivers the picker's result as RESULT_OK, as the system would on return.
		shadowOf(kcb).receiveResult(started, Activity.RESULT_OK, shadowOf(more).getResultIntent());
	}

	/**
	 * Lets the lambdas given to choose call waitFor, pick and other helpers that throw checked
	 * exceptions.
	 */
	interface ThrowingConsumer<T> {
		void accept(T t) throws Exception;
	}

	@Test
	public void timetables_mine_a_teachers_and_a_classrooms() throws Exception {
		startServer(DATA);
		signedIn("t1", "zhang", "张老师", "1");
		MainMyKCBActivity kcb = openMenu("SchoolLesson", "课程表");
		// An adapter count of 2 is the header row plus zhang's single period row.
		waitFor(() -> kcb.listViews.size() == 2 && ((ListView) kcb.listViews.get(0).findViewById(R.id.list_view)).getAdapter().getCount() == 2);
		assertEquals("张老师的课表", text(kcb, R.id.top_title_txt));
		assertEquals("周一", cell(kcb, 0, 1));
		assertTrue(cell(kcb, 1, 1).startsWith("语文"));

		// 切换 → 教师课表 → search a teacher → pick → that teacher's table, with the substitution note
		click(kcb, R.id.top_sure2_btn);
		clickPopupItem("教师课表");
		choose(kcb, more -> {
			// Waits for the full list, which includes 王老师, so the search below runs after the
			// first load instead of racing it.
			waitFor(() -> shadowOf((ListView) more.findViewById(R.id.list_view)).findIndexOfItemContainingText("王老师") >= 0);
			click(more, R.id.top_imgbtnr);
			type(more, R.id.search_value_edt, "李");
			click(more, R.id.ser_btn);
			pick(more, "姓名：李老师");
		});
		waitFor(() -> cell(kcb, 1, 2).startsWith("数学"));
		assertEquals("李老师的课表", text(kcb, R.id.top_title_txt));
		// Expected because t2's Tuesday cell carries the replace_teacher_name and
		// replace_to_teacher_name fields.
		assertTrue(cell(kcb, 1, 2).contains("(代)"));

		// 切换 → 班级课表 → grade → place → that place's table (one table object)
		click(kcb, R.id.top_sure2_btn);
		clickPopupItem("班级课表");
		choose(kcb, more -> {
			pick(more, "七年级");
			// After a grade is picked, the same picker retitles itself and lists that grade's
			// places.
			waitFor(() -> "选择场地".equals(text(more, R.id.top_title_txt)));
			pick(more, "实验楼101");
		});
		waitFor(() -> cell(kcb, 1, 3).startsWith("物理实验"));
		assertEquals("实验楼101的课表", text(kcb, R.id.top_title_txt));
		// The last request's args join the picked grade_id and place_code: g7 and p101 give
		// "g7,p101".
		assertEquals("g7,p101", server.requests().get(server.requests().size() - 1).get("args"));

		// the executive timetable asks service 0108-1; a refused call shows the server's message
		openMenu("ExecutiveLesson", "行政课表");
		waitFor(() -> org.robolectric.shadows.ShadowToast.showedToast("没有找到记录"));
	}

	@Test
	public void request_a_lesson_swap_and_approve_it() throws Exception {
		startServer(DATA);
		signedIn("t1", "zhang", "张老师", "1");
		MainMyKCBActivity kcb = openMenu("SchoolLesson", "课程表");
		ListView plans = kcb.listViews.get(1).findViewById(R.id.list_view);
		// Waits until isMng has been asked; zhang's staff row has mng true, and the later approval
		// runs as him.
		waitFor(() -> server.requests().stream().anyMatch(r -> "isMng".equals(r.get("method"))));
		clickText(kcb, "调课申请");
		click(kcb, R.id.top_imgbtnr);
		MainMyKcbChangeActivity change = start(MainMyKcbChangeActivity.class, nextStarted(kcb));
		// sp_type3 holds the two weekburls entries, w1 and w3.
		waitFor(() -> spinner(change, R.id.sp_type3).getCount() == 2 && spinner(change, R.id.sp_type4).getCount() == 19);

		// the rules: lesson count, the second choice's date and period, the third choice's days
		clickText(change, "提交");
		waitForToast("请输入调课节数!");
		type(change, R.id.num, "2");
		clickText(change, "提交");
		waitForToast("请选择‘第一选择’的节次!");
		pick(spinner(change, R.id.sp_type4), "3");
		clickText(change, "提交");
		waitForToast("请选择‘第二选择’的日期!");
		type(change, R.id.edt_time2, "2026-03-10");
		pick(spinner(change, R.id.sp_type5), "4");
		clickText(change, "提交");
		waitForToast("请输入'第三选择'的天数!");

		type(change, R.id.edt_num, "5");
		// Choosing w3 is what gives week_burl w3, week_name 第8周周三 and burl 2 in the stored plan.
		pick(spinner(change, R.id.sp_type3), "第8周周三第2节");
		clickText(change, "提交");
		waitForToast("申请成功！");
		assertTrue(change.isFinishing());
		org.json.JSONObject plan = server.table("plans").getJSONObject(0);
		// Traced: uid t1 from signedIn, c1 and s1 from appdata, w3 from the spinner, 2 typed
		// lessons, period 3, date and period 4 for the second choice, 5 days.
		assertEquals("t1|c1|s1|w3|2|3|2026-03-10|4|5", String.join("|", plan.getString("uid"), plan.getString("class_id"),
				plan.getString("subject_id"), plan.getString("week_burl"), plan.getString("adjust_section_num"),
				plan.getString("sec1"), plan.getString("date2"), plan.getString("sec2"), plan.getString("days")));
		assertEquals("语文", plan.getString("subject_name"));
		// class_name joins the grade_name and class_name, giving 七年级1班.
		assertEquals("七年级1班|第8周周三|2", String.join("|", plan.getString("class_name"), plan.getString("week_name"), plan.getString("burl")));

		// the list reloads on the app's broadcast; the manager opens the plan and approves it
		waitFor(() -> rows(plans) == 1 && rowText(plans, 0).contains("待审核"));
		assertTrue(rowText(plans, 0).contains("张老师"));
		clickRow(plans, 0);
		TkAuditActivity audit = start(TkAuditActivity.class, nextStarted(kcb));
		clickText(audit, "通过");
		// The neutral button confirms the approval dialog.
		press(DialogInterface.BUTTON_NEUTRAL);
		waitForToast("审核成功！");
		// Status "1" is what the list then shows as 已通过.
		assertEquals("1", server.table("plans").getJSONObject(0).getString("status"));
		waitFor(() -> rowText(plans, 0).contains("已通过"));
	}
}
