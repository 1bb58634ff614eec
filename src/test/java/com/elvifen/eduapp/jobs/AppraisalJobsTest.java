/*
 * Robolectric tests of the lesson-appraisal and open-lesson screens against a test server seeded
 * from DATA's lessons, appraisals and lessonform tables. One test reads the user's appraisals,
 * comments on a lesson and views the scores given. Another fills the add-lesson form field by
 * field, checking each refusal, and then checks the stored row. The third appraises an open lesson
 * and then views what was sent. Screens are reached through openMenu and then through the intents
 * each one starts, and results are handed back by hand where a screen waits for one.
 */
package com.elvifen.eduapp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RatingBar;

import com.elvifen.eduapp.R;
import com.elvifen.eduapp.activity.LectAppInfoPlActivity;
import com.elvifen.eduapp.activity.LectAppInfoPlActivity1;
import com.elvifen.eduapp.activity.LectAppInfoPlActivity2;
import com.elvifen.eduapp.activity.LectAppListActivity;
import com.elvifen.eduapp.activity.LectAppListActivity2;
import com.elvifen.eduapp.activity.LectInfoActivity;
import com.elvifen.eduapp.activity.MsgAddChoosePersonActivity;
import com.elvifen.eduapp.activity.NewsInfoPlActivity;
import com.elvifen.eduapp.ui.LinearLayoutForListView;
import com.elvifen.eduapp.utils.UIHelper;

/** Lesson appraisal (评课) and open lessons (公开课): service code 24. */
public class AppraisalJobsTest extends SchoolLifeJobBase {
	/**
	 * Lesson 1 already has user zhang's appraisal, with scores for items A and B. Lesson 2 has
	 * teacher_id 11, and lesson 3 is flagged open. lessonform feeds the add form: two score items,
	 * one subject, one class and one period.
	 */
	static final String DATA = """
			{"tables": {
			  "lessons": [
			    {"id": "1", "lectapp_name": "函数的图像", "lesson_place": "实验楼201", "subject_name": "数学", "teacher_name": "李老师",
			     "class_name": "初一(1)班", "begin_time": "2026-03-02 08:00:00", "lesson_no": "2"},
			    {"id": "2", "lectapp_name": "古诗两首", "lesson_place": "101", "subject_name": "语文", "teacher_id": "11", "teacher_name": "张老师",
			     "class_name": "初一(2)班", "begin_time": "2026-03-03 09:00:00", "lesson_no": "3"},
			    {"id": "3", "open": "1", "lectapp_name": "浮力", "lesson_place": "物理实验室", "subject_name": "物理", "teacher_name": "王老师",
			     "class_name": "初二(1)班", "begin_time": "2026-03-04 10:00:00", "lesson_no": "4", "status": "1"}],
			  "appraisals": [
			    {"lesson_id": "1", "loginname": "zhang", "typelist": [{"type_name": "教学目标", "type_memo": "目标明确", "type_code": "A"},
			                                     {"type_name": "教学过程", "type_memo": "环节清楚", "type_code": "B"}],
			     "item_A": "4", "item_B": "5", "point": "重点突出", "question": "时间偏紧", "suggest": "多练习"}],
			  "lessonform": [
			    {"typelist": [{"type_name": "教学目标", "type_memo": "目标明确", "type_code": "A"},
			                  {"type_name": "教学过程", "type_memo": "环节清楚", "type_code": "B"}],
			     "subjectlist": [{"subject_name": "数学", "subject_id": "s1"}],
			     "classlist": [{"grade_name": "初一", "class_name": "(1)班", "class_id": "c1"}],
			     "timelist": [{"name": "第2节", "time_id": "2"}]}]}}
			""";

	/**
	 * Each tab of these list screens is a page view with its own list_view; this returns the one
	 * on the given tab.
	 */
	static ListView list(java.util.List<android.view.View> pages, int tab) {
		return (ListView) pages.get(tab).findViewById(R.id.list_view);
	}

	/**
	 * Sets star ratings on the rows of lv_sp in order. Rows past the given values stay unrated,
	 * and the form reports the first of them by number.
	 */
	static void rate(Activity a, int... stars) {
		LinearLayoutForListView lv = a.findViewById(R.id.lv_sp);
		for (int i = 0; i < stars.length; i++) {
			((RatingBar) lv.getChildAt(i).findViewById(R.id.rb_score)).setRating(stars[i]);
		}
	}

	@Test
	public void myAppraisals_detail_comment_and_view() throws Exception {
		startServer(DATA);
		signedIn("11", "zhang", "张老师", "1");
		LectAppListActivity lect = openMenu("LectApp1", "评课");
		assertEquals("评课", text(lect, R.id.top_title_txt));
		waitShown(lect, "函数的图像");
		assertTrue(shown(lect).contains("开课时间：2026-03-02    星期一    第2节"));
		// The first request sent has the user id first in its comma-separated args.
		assertTrue(server.requests().get(0).get("args").startsWith("11,1,1,"));

		// the row opens the lesson's page; its button shows the appraisal given
		ListView rows = list(lect.listViews, 0);
		// Position 1 opens lesson 1, as the loaded URL's lessonId shows.
		rows.performItemClick(null, 1, 0);
		LectInfoActivity info = open(nextStarted(lect));
		assertTrue(shadowOf((WebView) info.findViewById(R.id.web_view)).getLastLoadedUrl().endsWith("/Mobile/lesson_detail.jsp?lessonId=1"));
		// An empty comment is refused before anything is sent. A typed one is stored in the
		// replies table and then opens the comment list.
		click(info, R.id.news_img_iv);
		assertEquals("评论内容不能为空！", toast());
		type(info, R.id.news_pl, "很好的一课");
		click(info, R.id.news_img_iv);
		waitForToast("评论成功!");
		assertEquals("很好的一课", last("replies").getString("replycontext"));
		assertEquals(NewsInfoPlActivity.class.getName(), nextStarted(info).getComponent().getClassName());

		// Lesson 1 already has this user's appraisal, so the button opens the view of it, with
		// numbered items, scores and the text fields.
		click(info, R.id.newpl_btn);
		LectAppInfoPlActivity view = open(nextStarted(info));
		waitShown(view, "1.教学目标");
		assertTrue(shown(view).contains("4分"));
		assertEquals("重点突出", text(view, R.id.point));
		assertEquals("多练习", text(view, R.id.suggest));

		// 我被评课: the other tab asks for kind 2
		clickText(lect, "我被评课");
		// Lesson 2, whose teacher_id is 11, is listed on that tab.
		waitShown(lect, "古诗两首");
	}

	@Test
	public void addLessonWithAppraisal() throws Exception {
		startServer(DATA);
		signedIn("11", "zhang", "张老师", "1");
		LectAppListActivity lect = openMenu("LectApp1", "评课");
		waitShown(lect, "函数的图像");
		// The right title button opens the add form; its intent is kept so a result can be handed
		// back later.
		click(lect, R.id.top_imgbtnr);
		Intent addIntent = nextStarted(lect);
		LectAppInfoPlActivity2 add = open(addIntent);
		// One rating row per entry in lessonform's typelist.
		waitFor(() -> ((LinearLayoutForListView) add.findViewById(R.id.lv_sp)).getChildCount() == 2);

		// each field is checked in turn, and the screen is left free
		String[] tips = { "请输入课题名称", "请输入授课教师", "请输入授课地点", "请选择班级", "请选择学科", "请选择时间", "请选择节次", "请选择第1个考核项的评分" };
		Runnable[] fill = {
				() -> type(add, R.id.et_kt, "一次函数"),
				() -> {
					click(add, R.id.btn_teacher);
					Intent choose = nextStarted(add);
					assertEquals(MsgAddChoosePersonActivity.class.getName(), choose.getComponent().getClassName());
					// The person picker answers with parallel ids and names lists.
					shadowOf(add).receiveResult(choose, Activity.RESULT_OK, new Intent()
							.putStringArrayListExtra("ids", new ArrayList<>(Arrays.asList("t2")))
							.putStringArrayListExtra("names", new ArrayList<>(Arrays.asList("李老师"))));
				},
				() -> type(add, R.id.et_tkplace, "实验楼201"),
				() -> { click(add, R.id.btn_class); pickItem("初一(1)班"); },
				() -> { click(add, R.id.btn_subject); pickItem("数学"); },
				() -> { click(add, R.id.btn_time); pickDate(2026, 3, 9); },
				() -> { click(add, R.id.btn_num); pickItem("第2节"); },
				() -> rate(add, 4, 5) };
		for (int i = 0; i < tips.length; i++) {
			clickText(add, "提交");
			assertEquals(tips[i], toast());
			// No progress dialog may stay showing after a refusal.
			assertFalse(UIHelper.progressDialog != null && UIHelper.progressDialog.isShowing());
			fill[i].run();
		}
		// The button shows the picked name, while the stored row gets the picked id t2.
		assertEquals("李老师", ((Button) add.findViewById(R.id.btn_teacher)).getText().toString());
		type(add, R.id.point, "设计合理");
		clickText(add, "提交");
		waitFor(() -> add.isFinishing());
		assertEquals("提交成功!!!", toast());
		JSONObject row = last("lessons");
		assertEquals("一次函数", row.getString("lectapp_name"));
		assertEquals("t2", row.getString("teacher_id"));
		assertEquals("c1", row.getString("class_id"));
		assertEquals("数学", row.getString("subject_name"));
		assertEquals("初一(1)班", row.getString("class_name"));
		assertEquals("2026-03-09", row.getString("begin_time"));
		// Scores go out as type_code=stars pairs joined by semicolons, in item order: ratings 4
		// and 5 give A=4;B=5.
		assertEquals("A=4;B=5", row.getString("scores"));
		assertEquals("设计合理", row.getString("point"));

		// back on the list, which loads again and shows the new lesson
		shadowOf(lect).receiveResult(addIntent, 0, null);
		waitShown(lect, "一次函数");
	}

	@Test
	public void openLessons_appraiseOne() throws Exception {
		startServer(DATA);
		signedIn("11", "zhang", "张老师", "1");
		LectAppListActivity2 gk = openMenu("LectApp2", "公开课");
		waitShown(gk, "浮力");
		assertTrue(shown(gk).contains("我被评课"));

		list(gk.listViews, 0).performItemClick(null, 1, 0);
		LectInfoActivity info = open(nextStarted(gk));
		// Lesson 3 has no appraisal in DATA, so the button offers 我要评价.
		waitFor(() -> "我要评价".equals(text(info, R.id.newpl_btn)));
		click(info, R.id.newpl_btn);
		Intent plIntent = nextStarted(info);
		LectAppInfoPlActivity1 pl = open(plIntent);
		waitFor(() -> ((LinearLayoutForListView) pl.findViewById(R.id.lv_sp)).getChildCount() == 2);
		// Only item 1 is rated, so the refusal names item 2.
		rate(pl, 3);
		clickText(pl, "提交");
		assertEquals("请选择第2个考核项的评分", toast());
		rate(pl, 3, 5);
		type(pl, R.id.question, "实验时间短");
		clickText(pl, "提交");
		waitFor(() -> pl.isFinishing());
		assertEquals("提交成功!!!", toast());

		// back on the lesson, which asks again and now offers to view the appraisal: the scores and text sent
		shadowOf(info).receiveResult(plIntent, 0, null);
		// After the result the lesson asks again, and the button turns to 查看评价.
		waitFor(() -> "查看评价".equals(text(info, R.id.newpl_btn)));
		click(info, R.id.newpl_btn);
		LectAppInfoPlActivity view = open(nextStarted(info));
		waitShown(view, "2.教学过程");
		// Each item shows its number and name, its memo and the stars sent, one per line.
		assertTrue(shown(view), shown(view).contains("1.教学目标\n目标明确\n3分\n") && shown(view).contains("2.教学过程\n环节清楚\n5分\n"));
		assertEquals("实验时间短", text(view, R.id.question));
	}
}
