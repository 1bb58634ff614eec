/*
 * Exercises the elective-course screens against a server seeded with DATA. The tests cover a
 * student enrolling and withdrawing, selection that is closed or not yet open, a parent choosing a
 * child, and a teacher's course, lesson list and attendance form. The server records each
 * request's args, and the tests match them to see which student, course or lesson was asked for.
 * Screens are followed through nextStarted and open, and a result handed back with receiveResult
 * makes the earlier screen reload.
 */
package com.elvifen.eduapp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ListView;

import com.elvifen.eduapp.R;
import com.elvifen.eduapp.activity.ElectDetailInfoActivity;
import com.elvifen.eduapp.activity.ElectDetailInfoAddActivity;
import com.elvifen.eduapp.activity.Elective2Activity;
import com.elvifen.eduapp.activity.ElectiveActivity;
import com.elvifen.eduapp.activity.ElectiveInfoActivity;
import com.elvifen.eduapp.ui.LinearLayoutForListView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/** Choosing elective courses (students, parents) and teaching electives (course list, per-lesson appraisal): service code 08. */
public class ElectiveJobsTest extends SchoolLifeJobBase {
	/**
	 * electiveset.state decides whether selection is open, and tests change it in place before
	 * opening the menu. choices already puts s3 and s4 on e1, so enrolment counts start at 2.
	 * remark and teacher_intro are JSON strings nested inside JSON.
	 */
	static final String DATA = """
			{"tables": {
			  "electiveset": [{"state": 0}],
			  "children": [{"parent": "p1", "name": "小明", "user_id": "s1"}, {"parent": "p1", "name": "小红", "user_id": "s2"}],
			  "students": [{"user_id": "s1", "name": "小明", "class_name": "初一(1)班", "stu_no": "01"},
			    {"user_id": "s3", "name": "小刚", "class_name": "初一(2)班", "stu_no": "02"}, {"user_id": "s4", "name": "小华", "class_name": "初一(3)班", "stu_no": "03"}],
			  "choices": [{"el_id": "e1", "stuid": "s3"}, {"el_id": "e1", "stuid": "s4"}],
			  "electives": [
			    {"el_id": "e1", "el_name": "机器人", "teacher": "赵老师", "teacher_photo": "", "academic_credit": "2", "stu_ct_limit": "30",
			     "remark": "{\\"text\\":\\"动手搭建机器人\\",\\"images\\":[]}", "ext1": "", "class_stu_ct_limit": "5", "i1": "0", "i2": "0",
			     "course_name": "科技", "el_code": "EL01", "type_name": "拓展", "addr": "科技楼", "grades_name": "初一", "school_hours_name": "周三下午",
			     "teacher_intro": "{\\"text\\":\\"赵老师简介\\",\\"images\\":[]}"}]}}
			""";

	/** The course list pages of ElectiveActivity (全部课程, 我的课程) that show the text. */
	static List<ListView> pagesShowing(ElectiveActivity a, String text) {
		ViewPager pager = a.findViewById(R.id.main_content);
		List<ListView> out = new ArrayList<ListView>();
		for (int i = 0; i < pager.getChildCount(); i++) {
			// findIndexOfItemContainingText returns -1 when no item shows the text, so a page is
			// kept only if it matches.
			if (shadowOf((ListView) pager.getChildAt(i)).findIndexOfItemContainingText(text) >= 0) {
				out.add((ListView) pager.getChildAt(i));
			}
		}
		return out;
	}

	@Test
	public void studentSignsUpAndQuits() throws Exception {
		startServer(DATA);
		signedIn("s1", "xiaoming", "小明", "2");
		ElectiveActivity el = openMenu("Elective", "选修课");
		waitShown(el, "机器人");
		assertTrue(shown(el).contains("我的课程"));
		assertTrue(shown(el).contains("学分:  2    招生人数:  30人"));
		// One list request is made per page for s1; the two differ only in their second field.
		waitFor(() -> server.requests().stream().anyMatch(r -> "s1,1,1,10".equals(r.get("args"))));
		assertTrue(server.requests().stream().anyMatch(r -> "s1,0,1,10".equals(r.get("args"))));
		// Before enrolling, the course appears on only one page.
		assertEquals(1, pagesShowing(el, "机器人").size());

		pagesShowing(el, "机器人").get(0).performItemClick(null, 1, 0);
		Intent infoIntent = nextStarted(el);
		ElectiveInfoActivity info = open(infoIntent);
		waitFor(() -> "立即报名".equals(text(info, R.id.btn_submit)));
		assertEquals("机器人", text(info, R.id.tv_1));
		assertEquals("动手搭建机器人", text(info, R.id.tv_12));

		click(info, R.id.btn_submit);
		waitFor(() -> "立即退选".equals(text(info, R.id.btn_submit)));
		assertEquals("报名成功!", toast());
		// 3 is the two seeded choices plus s1.
		assertEquals("已报名3人/限选人数30人", text(info, R.id.tv_14));
		// The enrolment call carries the course id and the student id; one more request follows
		// it.
		assertEquals("e1,s1", server.requests().get(server.requests().size() - 2).get("args"));
		// back on the courses, 我的课程 now lists the course too
		shadowOf(el).receiveResult(infoIntent, 0, null);
		// After the result is handed back, the second page also reloads and lists the course.
		waitFor(() -> pagesShowing(el, "机器人").size() == 2);

		click(info, R.id.btn_submit);
		waitFor(() -> "立即报名".equals(text(info, R.id.btn_submit)));
		assertEquals("退订成功!", toast());
		// Withdrawing takes the count back to the two seeded choices.
		assertEquals("已报名2人/限选人数30人", text(info, R.id.tv_14));
	}

	@Test
	public void closedSelection_and_parentPicksChild() throws Exception {
		startServer(DATA);
		signedIn("s1", "xiaoming", "小明", "2");
		// state 1 shows 选课已结束, -1 shows 选课未开始, and 0 leaves selection open.
		server.table("electiveset").getJSONObject(0).put("state", 1);
		ElectiveActivity closed = openMenu("Elective", "选修课");
		waitFor(() -> "选课已结束!".equals(text(closed, R.id.tv_choose)));
		server.table("electiveset").getJSONObject(0).put("state", -1);
		ElectiveActivity early = openMenu("Elective", "选修课");
		waitFor(() -> "选课未开始!".equals(text(early, R.id.tv_choose)));

		// a parent with two children picks one; the courses are asked for that child
		server.table("electiveset").getJSONObject(0).put("state", 0);
		signedIn("p1", "parent", "家长", "3");
		ElectiveActivity el = openMenu("Elective", "选修课");
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// Item 1 is the second child, 小红 (s2), and the course request is then made for s2.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		pressOk();
		waitShown(el, "小红的课程");
		waitShown(el, "机器人");
		assertTrue(server.requests().stream().anyMatch(r -> "s2,0,1,10".equals(r.get("args"))));
	}

	@Test
	public void teacherCoursesLessonAppraisal() throws Exception {
		startServer(DATA);
		signedIn("t1", "zhao", "赵老师", "1");
		Elective2Activity el = openMenu("Elective", "选修课");
		waitShown(el, "机器人");
		ListView list = ((PullToRefreshListView) el.findViewById(R.id.lv_process)).getRefreshableView();
		list.performItemClick(null, 1, 0);
		ElectiveInfoActivity info = open(nextStarted(el));
		waitShown(info, "第2课时");
		assertEquals("课时数:  2      招生人数:30人", text(info, R.id.tv_3));
		// The enrolled students come from choices and show with their class names.
		assertTrue(text(info, R.id.tv_electstu).startsWith("小刚(初一(2)班)        小华(初一(3)班)"));

		// lesson 2: who came, then the attendance form
		((ViewGroup) info.findViewById(R.id.lv_sp)).getChildAt(1).performClick();
		Intent detailIntent = nextStarted(info);
		ElectDetailInfoActivity detail = open(detailIntent);
		waitShown(detail, "小华(初一(3)班)");
		assertEquals("第2课时", text(detail, R.id.tv_ks));
		assertTrue(shown(detail).contains("未考勤"));
		clickText(detail, "考勤登记");
		Intent addIntent = nextStarted(detail);
		ElectDetailInfoAddActivity add = open(addIntent);
		waitFor(() -> ((LinearLayoutForListView) add.findViewById(R.id.lv_sp)).getChildCount() == 2);
		ViewGroup second = (ViewGroup) ((ViewGroup) add.findViewById(R.id.lv_sp)).getChildAt(1);
		// The second student (s4) is marked with rb_2 and given a comment; s3 keeps its default,
		// which is saved as 1.
		second.findViewById(R.id.rb_2).performClick();
		((android.widget.TextView) second.findViewById(R.id.et_py)).setText("请假");
		clickText(add, "提交");
		waitFor(() -> add.isFinishing());
		assertEquals("编辑成功", toast());
		// The args hold the course, the lesson number, then one record per student with id, status
		// and comment, using the separators shown: s3 is 1 with no comment, s4 is 2 with 请假.
		assertEquals("e1,2,s3#＠$1#＠$＃@￥s4#＠$2#＠$请假", server.requests().get(server.requests().size() - 1).get("args"));
		// the lesson's list, loaded again, shows each student's attendance and comment as saved
		shadowOf(detail).receiveResult(addIntent, 0, null);
		waitShown(detail, "缺勤");
		String rows = shown(detail);
		assertTrue(rows, rows.contains("小刚(初一(2)班)\n出勤\n") && rows.contains("小华(初一(3)班)\n缺勤\n") && rows.contains("请假"));
		assertTrue(!rows.contains("未考勤"));

		// a refused save keeps the form open
		JSONObject data = new JSONObject(DATA).put("calls",
				new JSONObject("{'B:08/addKeshiAppraise': {'op': 'none', 'top': {'statusCode': '500'}}}"));
		server.stop();
		// A new server starts with the override, so the session is signed in again.
		startServer(data.toString());
		signedIn("t1", "zhao", "赵老师", "1");
		// Reuses the earlier Intent to open a fresh attendance form for the same lesson.
		ElectDetailInfoAddActivity again = open(addIntent);
		waitFor(() -> ((LinearLayoutForListView) again.findViewById(R.id.lv_sp)).getChildCount() == 2);
		clickText(again, "提交");
		waitForToast("编辑失败");
		assertTrue(!again.isFinishing());
	}
}
