/*
 * Drives the exam score and homework screens end to end against a fake server seeded from JSON
 * tables, checking both what the screens show and what the server's tables hold afterwards. Each
 * test starts the server with its fixture, signs users in under different role codes, opens a
 * screen from the menu, and waits for each asynchronous answer with waitFor or waitForToast before
 * asserting. The homework test is one scenario whose steps depend on their order: the published
 * homework becomes row 1 of "homework", students then open and submit it into "dos", and the
 * teacher's counts and submission list reflect those rows.
 */
package com.elvifen.eduapp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import org.json.JSONObject;
import org.junit.Test;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;

import com.elvifen.eduapp.JobTestBase;
import com.elvifen.eduapp.R;
import com.elvifen.eduapp.activity.HomeWorkAddActivity;
import com.elvifen.eduapp.activity.HomeWorkInfoActivity;
import com.elvifen.eduapp.activity.HomeWorkListActivity;
import com.elvifen.eduapp.activity.HomeWorkStusActivity;
import com.elvifen.eduapp.activity.ScoreActivity;
import com.elvifen.eduapp.utils.DateUtils;

/** Exam scores, homework (publish, do, review). */
public class HomeworkJobsTest extends JobTestBase {

	/**
	 * Three score rows keyed by student and exam: s1 has exams e1 (语文 90) and e2 (语文 75), s2 only
	 * e1 (数学 88). Each msg holds the exam list, a subject/score table whose first row is the
	 * header, and the children list. A user with no row here, such as s9, gets a refused query.
	 */
	static final String SCORES = """
			{"tables": {"scores": [
			  {"user_id": "s1", "parent_id": "p1", "exam_id": "e1", "msg": [[{"exam_name": "期中考试", "exam_id": "e1"}, {"exam_name": "期末考试", "exam_id": "e2"}],
			    [["科目", "成绩"], ["语文", "90"]], [{"name": "小明", "user_id": "s1"}, {"name": "小红", "user_id": "s2"}]]},
			  {"user_id": "s1", "parent_id": "p1", "exam_id": "e2", "msg": [[{"exam_name": "期中考试", "exam_id": "e1"}, {"exam_name": "期末考试", "exam_id": "e2"}],
			    [["科目", "成绩"], ["语文", "75"]], [{"name": "小明", "user_id": "s1"}, {"name": "小红", "user_id": "s2"}]]},
			  {"user_id": "s2", "parent_id": "p1", "exam_id": "e1", "msg": [[{"exam_name": "期中考试", "exam_id": "e1"}],
			    [["科目", "成绩"], ["数学", "88"]], [{"name": "小明", "user_id": "s1"}, {"name": "小红", "user_id": "s2"}]]}
			]}}
			""";

	@Test
	public void exam_scores_for_a_student_and_a_parent() throws Exception {
		startServer(SCORES);
		signedIn("s1", "xm", "小明", "2");
		ScoreActivity score = openMenu("Score", "成绩查询");
		View table = score.findViewById(R.id.table_score);
		// With no exam picked yet, the first exam (e1) loads, so its score of 90 shows.
		waitFor(() -> texts(table).contains("语文|90|"));
		assertEquals("成绩查询", text(score, R.id.top_title_txt));
		// Waits for the follow-up e1 query to settle, so its reply can't overwrite the e2 table
		// asked for next.
		answered("queryScore", "e1");
		// Picking the second exam, e2, must bring in s1's second row with 75.
		pick(spinner(score, R.id.sp_score), "期末考试");
		waitFor(() -> texts(table).contains("语文|75|"));

		// a parent picks a child
		signedIn("p1", "xmbb", "小明家长", "3");
		ScoreActivity parent = openMenu("Score", "成绩查询");
		ViewGroup children = parent.findViewById(R.id.layout_child);
		// The two children come from the third array of msg: 小明 (s1) and 小红 (s2).
		waitFor(() -> children.getChildCount() == 2);
		answered("queryScoreByParent", "0,e1");
		// The trailing spaces are part of the child's label and must match exactly.
		clickText(parent, "小红   ");
		// 小红 is s2, whose only row holds 数学 88.
		waitFor(() -> texts(parent.findViewById(R.id.table_score)).contains("数学|88|"));

		// a refused query shows the server's message
		signedIn("s9", "nobody", "无成绩", "2");
		openMenu("Score", "成绩查询");
		// s9 has no score row, so the server's refusal message is shown as a toast.
		waitForToast("没有找到记录");
	}

	/**
	 * The filled exam spinner asks once more (the first exam); its answer must be in before another pick, or it may land
	 * last. The screen's progress dialog, shown as the call goes out, closes when the answer is handled.
	 */
	void answered(String method, String args) throws Exception {
		// Both conditions are needed: a request is recorded before its answer is handled, and only
		// the closed progress dialog shows that it was handled.
		waitFor(() -> server.requests().stream().anyMatch(r -> method.equals(r.get("method")) && args.equals(r.get("args")))
				&& !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
	}

	/**
	 * One grade g7 with classes c1 and c2, one subject, and four students: s1, s2 and s4 in c2, s3
	 * in c1. The existing homework h1 is for c1 only, so c2 students see just the one published in
	 * the test.
	 */
	static final String HOMEWORK = """
			{"tables": {
			  "hwconfig": [{"gradeMng": [{"grade_name": "七年级", "grade_id": "g7"}], "subjectMng": [{"subject_name": "语文", "subject_id": "s1"}]}],
			  "children": [{"parent": "p1", "user_id": "s1", "name": "小明"}],
			  "classes": [{"grade_id": "g7", "class_id": "c1", "class_name": "1班"}, {"grade_id": "g7", "class_id": "c2", "class_name": "2班"}],
			  "students": [{"user_id": "s1", "name": "小明", "class_id": "c2", "class_name": "七年级2班", "stu_no": "001"},
			    {"user_id": "s2", "name": "小红", "class_id": "c2", "class_name": "七年级2班", "stu_no": "002"}, {"user_id": "s3", "class_id": "c1"},
			    {"user_id": "s4", "name": "小刚", "class_id": "c2", "class_name": "七年级2班", "stu_no": "003"}],
			  "homework": [{"work_id": "h1", "classIds": "c1", "title": "背诵课文", "subject_name": "语文", "publish_name": "张老师", "status": "1",
			    "gradeName": "七年级", "classNameList": "1班", "subjectName": "语文", "remark": "背诵第三课", "publishName": "张老师", "publishTime": "2026-03-02 08:00"}]
			}}
			""";

	/**
	 * The homework list sits in the first page of the screen's pager, hence listViews.get(0).
	 */
	static ListView list(HomeWorkListActivity a) {
		return a.listViews.get(0).findViewById(R.id.list_view);
	}

	@Test
	public void homework_publish_do_and_review() throws Exception {
		startServer(HOMEWORK);
		signedIn("t1", "zhang", "张老师", "1");
		HomeWorkListActivity teacher = openMenu("HomeWork", "作业");
		// Only h1 exists so far.
		waitFor(() -> rows(list(teacher)) == 1);

		// publish: name, grade → its classes, subject; the name and a class are required
		click(teacher, R.id.top_imgbtnr);
		Intent toAdd = shadowOf(teacher).getNextStartedActivityForResult().intent;
		HomeWorkAddActivity add = start(HomeWorkAddActivity.class, toAdd);
		ViewGroup classes = add.findViewById(R.id.layout_chb);
		// g7 has two classes, so two check boxes: 1班 (c1) at index 0, 2班 (c2) at index 1.
		waitFor(() -> classes.getChildCount() == 2);
		clickText(add, "提交");
		waitForToast("请输入作业名称!");
		type(add, R.id.edt_name, "练习册第5页");
		clickText(add, "提交");
		waitForToast("请选择班级!");
		((CheckBox) classes.getChildAt(1)).setChecked(true);
		type(add, R.id.edt_remark, "完成全部习题");
		clickText(add, "提交");
		waitForToast("作业发布成功！");
		// The new homework is appended after h1, at index 1.
		JSONObject work = server.table("homework").getJSONObject(1);
		assertEquals("练习册第5页|g7|七年级|s1|完成全部习题|c2|2班", String.join("|", work.getString("title"), work.getString("gradeId"),
				work.getString("gradeName"), work.getString("subjectId"), work.getString("remark"), work.getString("classIds"),
				work.getString("classNameList")));
		// The subject name is stored under both spellings of the key.
		assertEquals("语文|语文", work.getString("subject_name") + "|" + work.getString("subjectName"));
		// Returning RESULT_OK makes the teacher's list reload, now with two rows.
		shadowOf(teacher).receiveResult(toAdd, Activity.RESULT_OK, shadowOf(add).getResultIntent());
		waitFor(() -> rows(list(teacher)) == 2);

		// do: a student of the class picked opens the homework (which starts it), writes, adds one photo (only one), submits
		HomeWorkInfoActivity info = open("s1");
		JSONObject done = server.table("dos").getJSONObject(0);
		assertEquals("1", done.getString("status"));
		DateTimeFormatter clock = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
		// begin_time is moved 90 seconds earlier, for example 10:00:00 to 09:58:30, so the
		// use_time computed at submit is at least 90 without the test waiting.
		String begun = LocalDateTime.parse(done.getString("begin_time"), clock).minusSeconds(90).format(clock);
		done.put("begin_time", begun);
		assertEquals("张老师", text(info, R.id.fbz));
		clickText(info, "提交作业");
		waitForToast("请填写作业说明!");
		type(info, R.id.mark, "已背熟");
		clickText(info, "提交作业");
		assertTrue(alertMessage().startsWith("你还没有添加作业照片，确认要提交吗？"));
		pressOk();
		attachPhoto(info);
		clickText(info, "添加图片");
		// With one photo already attached, adding a second is refused.
		waitForToast("目前只支持添加一张图片!");
		clickText(info, "提交作业");
		waitForToast("作业提交成功！");
		assertEquals("已背熟", done.getString("remark"));
		// annex holds the uploaded photo's address under the server's files path.
		assertTrue(done.getString("annex").startsWith(server.base() + "files/"));
		assertTrue(done.getString("use_time"), Integer.parseInt(done.getString("use_time")) >= 90);

		// a submission is final: a second one is refused
		HomeWorkInfoActivity twice = open("s1");
		type(twice, R.id.mark, "再交一次");
		clickText(twice, "提交作业");
		// With no photo, the submit prompts again; the neutral button sends it anyway.
		press(DialogInterface.BUTTON_NEUTRAL);
		waitForToast("作业提交失败！");
		// The refused second submission leaves the stored remark unchanged.
		assertEquals("已背熟", done.getString("remark"));

		// a second student does it too, in a row of their own
		HomeWorkInfoActivity other = open("s2");
		type(other, R.id.mark, "做完了");
		clickText(other, "提交作业");
		press(DialogInterface.BUTTON_NEUTRAL);
		// A successful submit closes the screen, which is awaited instead of a toast.
		waitFor(other::isFinishing);

		// a student of another class doesn't see it
		signedIn("s3", "s3", "s3", "2");
		HomeWorkListActivity otherClass = openMenu("HomeWork", "作业");
		// s3 is in c1, so only h1 is listed.
		waitFor(() -> rows(list(otherClass)) == 1);
		assertEquals("背诵课文", otherClass.dataList.get(0).get("title"));

		// a parent's list (the child named first in its args) shows the child's own state
		signedIn("p1", "xmbb", "小明爸爸", "3");
		HomeWorkListActivity parent = openMenu("HomeWork", "作业");
		waitFor(() -> rows(list(parent)) == 1);
		// s1 submitted and nobody has reviewed yet, so the child's row reads 待批阅.
		assertTrue(rowText(list(parent), 0).endsWith("|待批阅|"));

		// review: the teacher sees the counts (submitted/reviewed/students) and opens the submissions of those who started
		signedIn("t1", "zhang", "张老师", "1");
		HomeWorkListActivity again = openMenu("HomeWork", "作业");
		waitFor(() -> rows(list(again)) == 2);
		// 2/0/3 means s1 and s2 submitted, none reviewed, and c2 has three students (s1, s2, s4).
		assertTrue(rowText(list(again), 1), rowText(list(again), 1).endsWith("|2/0/3|批阅|"));
		row(list(again), 1).findViewById(R.id.txt3).performClick();
		HomeWorkStusActivity stus = start(HomeWorkStusActivity.class, nextStarted(again));
		ListView stuList = stus.findViewById(R.id.list_view);
		// Only s1 and s2 opened the homework; s4 never started it, so there are two rows.
		waitFor(() -> rows(stuList) == 2);
		String submitted = rowText(stuList, 0);
		assertTrue(submitted, submitted.contains("小明（ 001）|") && submitted.contains("说明：已背熟|") && submitted.contains("作业照片|"));
		// The shown start time is the shifted begin_time formatted by DateUtils.getMDHM.
		assertTrue(submitted, submitted.contains("时间：" + DateUtils.getMDHM(begun) + " ~ "));
		assertTrue(rowText(stuList, 1).contains("说明：做完了|"));
	}

	/** Signs the student in and opens the homework just published (the only one of the class), once its remark shows. */
	HomeWorkInfoActivity open(String userId) throws Exception {
		// The id doubles as login and name; role code "2" as for the other students.
		signedIn(userId, userId, userId, "2");
		HomeWorkListActivity student = openMenu("HomeWork", "作业");
		// A c2 student sees only the homework just published, since h1 is for c1.
		waitFor(() -> rows(list(student)) == 1);
		clickRow(list(student), 0);
		HomeWorkInfoActivity info = start(HomeWorkInfoActivity.class, shadowOf(student).getNextStartedActivityForResult().intent);
		// The remark showing means the detail has loaded.
		waitFor(() -> "完成全部习题".equals(text(info, R.id.zysm)));
		return info;
	}
}
