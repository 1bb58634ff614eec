/*
 * Tests two teaching-observation features against the fake server: lecture records (add with
 * validation, the week and period shown for a date, and a manager's approval) and seminars (a
 * manager setting appraisers and an appraisal period, an appraiser writing six parts, and the
 * appraisal list). Both fixtures splice in DEPARTMENTS so the people picker can offer 李老师 (t2) and
 * 王老师 (t3). t1 is listed in lecturemanagers and signs in first in both tests. Each form is
 * submitted over and over, filling one field at a time, and each toast names the next missing
 * field.
 */
package com.elvifen.eduapp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Test;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.elvifen.eduapp.R;
import com.elvifen.eduapp.activity.LessonInfoActivity;
import com.elvifen.eduapp.activity.LessonListActivity;
import com.elvifen.eduapp.activity.LessonRpListActivity;
import com.elvifen.eduapp.activity.ListenLessonAddActivity;
import com.elvifen.eduapp.activity.ListenLessonInfoActivity;
import com.elvifen.eduapp.activity.ListenLessonListActivity;

/** Lecture observation records, seminars and their appraisal. */
public class LectureJobsTest extends OaFlowJobBase {

	/** The school's teachers by department, for ChoosePersonActivity's tree (userMobileBP.getDepartmentAndUser, type 1). */
	static final String DEPARTMENTS = """
			  "departments": [{"department_id": "d1", "department_name": "语文组", "type": "1", "children": [], "userlst": [
			    {"user_id": "t2", "user_name": "李老师", "user_photo": "", "user_short_cnname": "ls", "user_doctor_professional": "", "user_doctor_duties": ""},
			    {"user_id": "t3", "user_name": "王老师", "user_photo": "", "user_short_cnname": "ws", "user_doctor_professional": "", "user_doctor_duties": ""}]}]""";

	/**
	 * Two period codes, two term starts (the later one 2026-02-23, a Monday), classes with their
	 * teacher ids joined by |, and one record l1 taught by t3 and heard by t2.
	 */
	static final String LECTURES = """
			{"tables": {
			  "burls": [{"select_code": "1", "select_value": "第1节"}, {"select_code": "2", "select_value": "第2节"}],
			  "weeks": [{"begin": "2025-09-01"}, {"begin": "2026-02-23"}],
			  "classes": [{"class_id": "c1", "grade_name": "七年级", "teachers": "t3"}, {"class_id": "c5", "grade_name": "八年级", "teachers": "t2|t3"}],
			  "lectures": [{"lecture_id": "l1", "lecture_time": "2026-03-02 00:00:00", "lessonno": "1", "teacherid": "t3", "listen_ids": "t2",
			    "lecture_num": "40", "status": "0", "appraise": "条理清楚", "experience": "多互动", "introspection": "节奏偏快"}],
			  "lecturemanagers": [{"user_id": "t1"}],
			""" + DEPARTMENTS + """
			}}
			""";

	@Test
	public void lecture_observation_records() throws Exception {
		startServer(LECTURES);
		signedIn("t1", "zhang", "张老师", "1");
		ListenLessonListActivity list = openMenu("Lecture", "听课记录");
		ListView records = list.findViewById(R.id.list_view);
		waitFor(() -> rows(records) == 1);

		// add: date → its periods, the lecturing teacher, the listening teachers, the notes
		click(list, R.id.top_imgbtnr);
		Intent toAdd = shadowOf(list).getNextStartedActivityForResult().intent;
		ListenLessonAddActivity add = start(ListenLessonAddActivity.class, toAdd);
		// Submitting empty asks for the date first.
		click(add, R.id.top_sure_btn);
		waitForToast("请选择听课时间");
		click(add, R.id.edt_time);
		pressOk();
		// Picking a date loads the periods; the spinner ends with three entries from the two burls
		// rows.
		waitFor(() -> spinner(add, R.id.sp_time3).getCount() == 3);
		// The date is typed after the picker so the record gets 2026-03-18.
		type(add, R.id.edt_time, "2026-03-18");
		click(add, R.id.top_sure_btn);
		waitForToast("请选择节次");
		// 第2节 is period code 2, saved as lessonno.
		pick(spinner(add, R.id.sp_time3), "第2节");
		click(add, R.id.top_sure_btn);
		waitForToast("请选择上课老师!");
		click(add, R.id.edt_teacher_name1);
		pickPeople(add, "李老师");
		click(add, R.id.top_sure_btn);
		waitForToast("请选择听课老师!");
		click(add, R.id.edt_teacher_name2);
		pickPeople(add, "李老师", "王老师");
		assertEquals("李老师、王老师", text(add, R.id.edt_teacher_name2));
		type(add, R.id.edt_num, "45");
		type(add, R.id.edt_pj, "重点突出");
		type(add, R.id.edt_jy, "板书可更清楚");
		type(add, R.id.edt_fs, "值得借鉴");
		click(add, R.id.top_sure_btn);
		waitForToast("添加成功！");
		JSONObject rec = server.table("lectures").getJSONObject(1);
		// The expected string reads teacherid t2, listen_ids "t2|t3", then the count and the three
		// notes; 评 goes to appraise, 建议 to introspection and 借鉴 to experience.
		assertEquals("2026-03-18|2|t2|t2|t3|45|重点突出|板书可更清楚|值得借鉴", String.join("|", rec.getString("lecture_time"),
				rec.getString("lessonno"), rec.getString("teacherid"), rec.getString("listen_ids"), rec.getString("lecture_num"),
				rec.getString("appraise"), rec.getString("introspection"), rec.getString("experience")));
		shadowOf(list).receiveResult(toAdd, Activity.RESULT_OK, shadowOf(add).getResultIntent());
		waitFor(() -> rows(records) == 2);
		// the new row's week, weekday and period follow from its date and period code, its grade from 李老师's class
		String row = rowText(records, 1);
		// 2026-03-18 is 23 days after the term start 2026-02-23, in its fourth week, on a
		// Wednesday; 八年级 comes from class c5, whose teachers include t2.
		assertTrue(row, row.contains("第4周  星期三  第2节") && row.contains("李老师") && row.contains("八年级"));

		// audit: a record opens with its notes; the manager approves it
		clickRow(records, 0);
		ListenLessonInfoActivity info = start(ListenLessonInfoActivity.class, shadowOf(list).getNextStartedActivityForResult().intent);
		waitFor(() -> "节奏偏快".equals(text(info, R.id.txt7)));
		// l1 on 2026-03-02 falls 7 days after the term start, so week 2, Monday, period 1; teacher
		// t3 and listener t2.
		assertEquals("2026-03-02\n第2周  星期一  第1节|王老师|李老师", text(info, R.id.txt1) + "|" + text(info, R.id.txt2) + "|" + text(info, R.id.txt3));
		// Approving sets the record's status to 1.
		click(info, R.id.rdb_ok);
		waitForToast("审核成功！");
		assertEquals("1", server.table("lectures").getJSONObject(0).getString("status"));
	}

	/**
	 * m1 has no appraisers or period, so its appraisal hasn't begun; m2's period spans from 2000
	 * to 2099, so its appraisal is under way.
	 */
	static final String SEMINARS = """
			{"tables": {
			  "seminars": [
			    {"seminar_id": "m1", "seminar_title": "古诗教学", "year": "2026", "semester": "春", "semester_user": "赵老师", "subject_name": "语文",
			     "seminar_time": "2026-03-05 00:00:00", "grade_name": "七年级", "class_name": "1班", "seminar_zongping": "", "annexlist": [],
			     "appraisers": "", "begin_time": "", "end_time": "", "status": "0"},
			    {"seminar_id": "m2", "seminar_title": "函数入门", "year": "2026", "semester": "春", "semester_user": "钱老师", "subject_name": "数学",
			     "seminar_time": "2026-03-06 00:00:00", "grade_name": "八年级", "class_name": "2班", "seminar_zongping": "", "annexlist": [],
			     "appraisers": "t1|t2", "begin_time": "2000-03-06 00:00:00", "end_time": "2099-03-20 00:00:00", "status": "0"}],
			  "appraisals": [],
			  "lecturemanagers": [{"user_id": "t1"}],
			""" + DEPARTMENTS + """
			}}
			""";

	@Test
	public void seminars_and_their_appraisal() throws Exception {
		startServer(SEMINARS);
		signedIn("t1", "zhang", "张老师", "1");
		LessonListActivity list = openMenu("Seminar", "研讨课");
		ListView seminars = list.findViewById(R.id.list_view);
		waitFor(() -> rows(seminars) == 2);
		assertTrue(rowText(seminars, 0).contains("评价未开始"));
		assertTrue(rowText(seminars, 1).contains("评价进行中"));

		// the manager sets the appraisers and the appraisal period
		clickRow(seminars, 0);
		LessonInfoActivity setup = start(LessonInfoActivity.class, shadowOf(list).getNextStartedActivityForResult().intent);
		waitFor(() -> "古诗教学".equals(text(setup, R.id.txt3)));
		// Setup checks appraisers first, then the start date.
		click(setup, R.id.top_sure_btn);
		waitForToast("请设定评价人");
		click(setup, R.id.btnSelect);
		// Picking 王老师 stores t3 as the appraiser.
		pickPeople(setup, "王老师");
		click(setup, R.id.top_sure_btn);
		waitForToast("请设定评价开始时间");
		type(setup, R.id.start_time, "2099-03-10");
		// The end picker opens before the start, and OK on it is refused.
		click(setup, R.id.end_time);
		pressOk();
		waitForToast("请选择2099-03-10以后的时间！");
		type(setup, R.id.end_time, "2099-03-20");
		click(setup, R.id.top_sure_btn);
		waitForToast("保存成功！");
		JSONObject saved = server.table("seminars").getJSONObject(0);
		assertEquals("t3|2099-03-10|2099-03-20", String.join("|", saved.getString("appraisers"), saved.getString("begin_time"),
				saved.getString("end_time")));

		// the appraiser chosen there finds that seminar open for appraisal, writes its six parts, which the appraisal list shows
		signedIn("t3", "wang", "王老师", "1");
		clickRow(seminars, 0);
		LessonInfoActivity appraise = start(LessonInfoActivity.class, shadowOf(list).getNextStartedActivityForResult().intent);
		waitFor(() -> "古诗教学".equals(text(appraise, R.id.txt3)));
		click(appraise, R.id.top_sure_btn);
		// The first message names the first of the six parts.
		waitForToast("请输入评教学目标、重点、难点");
		int[] parts = { R.id.edt1, R.id.edt2, R.id.edt3, R.id.edt4, R.id.edt5 };
		for (int i = 0; i < parts.length; i++) {
			type(appraise, parts[i], "评价" + (i + 1));
		}
		click(appraise, R.id.top_sure_btn);
		// With five parts filled, only the suggestion, edt6, is missing.
		waitForToast("请输入对本节课的建议");
		type(appraise, R.id.edt6, "多练习");
		click(appraise, R.id.top_sure_btn);
		waitForToast("保存成功！");
		// btnrp opens the list of appraisals for this seminar.
		click(appraise, R.id.btnrp);
		LessonRpListActivity rp = start(LessonRpListActivity.class, nextStarted(appraise));
		ListView lst = rp.findViewById(R.id.list_view);
		waitFor(() -> rows(lst) == 1);
		String row = rowText(lst, 0);
		// The one appraisal shows the appraiser's name, the first part and the suggestion.
		assertTrue(row, row.contains("王老师") && row.contains("评价1") && row.contains("多练习"));
	}
}
