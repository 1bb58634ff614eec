/*
 * Exercises four class-life screens against the test server's tables: morning attendance checks,
 * daily class routine scores, per-student process ratings and staff sport records. Each fixture is
 * a JSON text of named tables, and the morning and routine fixtures are rewritten to the server's
 * today because those screens open on that day. A typical test starts the server, signs a teacher
 * in, opens the screen from its menu and adds an entry through the + button. It then hands the add
 * screen's result back to the list so that it reloads, and checks the new sums. Saved values are
 * read back from the server's tables or from the args and records fields of its last request.
 */
package com.elvifen.eduapp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.elvifen.eduapp.R;
import com.elvifen.eduapp.activity.ClassManagementActivity;
import com.elvifen.eduapp.activity.ClassManagementAddActivity;
import com.elvifen.eduapp.activity.ClassManagementInfoActivity;
import com.elvifen.eduapp.activity.ClassManagementInfoAddActivity;
import com.elvifen.eduapp.activity.ImageConfirmViewActivity;
import com.elvifen.eduapp.activity.MoreCheckAddActivity;
import com.elvifen.eduapp.activity.MoreCheckDetailActivity;
import com.elvifen.eduapp.activity.SportInfoListActivity;
import com.elvifen.eduapp.activity.MornCheckActivity;
import com.elvifen.eduapp.activity.MornCheckInfoActivity;
import com.elvifen.eduapp.activity.ProcessActivity;
import com.elvifen.eduapp.activity.ProcessAddActivity;
import com.elvifen.eduapp.activity.ProcessInfoActivity;
import com.elvifen.eduapp.activity.SportActivity;
import com.elvifen.eduapp.activity.SportAddActivity;
import com.elvifen.eduapp.activity.SportInfoActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/** Morning check (0334), class routines (25), process evaluation (23), sport records (31). */
public class ClassLifeJobsTest extends SchoolLifeJobBase {
	/** The server's today, the day the morning check and class routines open on (the data's reports are of that day). */
	static final String TODAY = serverToday();

	/**
	 * Class c1 has reported 38 of 40 present and one absent student, while c2, headed by user 11,
	 * has not. absenceform feeds the add screen's pickers, and a deadline of 24:00 leaves the
	 * whole day open.
	 */
	static final String MORNING = """
			{"tables": {
			  "classes": [{"class_id": "c1", "class_name": "初一(1)班", "stu_num": "40", "head_id": "12"},
			              {"class_id": "c2", "class_name": "初一(2)班", "stu_num": "45", "head_id": "11"}],
			  "checks": [{"id": "1", "time": "2026-03-02", "class_id": "初一(1)班", "s1": "c1", "ill_num": "1", "absence": "2", "mark": "有人缺勤",
			              "reporter_name": "李老师", "reporter_id": "12", "things_num": "0", "actual": "38", "due": "40"}],
			  "absences": [{"class": "c1", "s1": "病假", "name": "小明", "sex": "男", "age": "13", "time": "2026-03-02", "class_id": "初一(1)班",
			                "cause": "发热", "result": "在家休息", "reporter_name": "李老师"}],
			  "absenceform": [{"leavelist": [{"type_name": "病假"}, {"type_name": "事假"}], "symptomlist": [{"type_name": "发热", "id": "z1"}],
			                   "illnesslist": [{"type_name": "轻", "id": "j1"}], "diagnosislist": [{"type_name": "感冒"}],
			                   "hospitallist": [{"type_name": "校医院"}], "stulist": [{"sex": "1", "age": "13", "name": "小刚", "user_id": "s3"}]}],
			  "checkset": [{"deadline": "24:00"}]}}
			""".replace("2026-03-02", TODAY);

	/**
	 * Both items have a full score of 10. Today c1 already has 9 for item 2 and 2 extra points,
	 * and c2 has nothing.
	 */
	static final String ROUTINES = """
			{"tables": {
			  "classes": [{"class_id": "c1", "grade_name": "初一", "class_name": "(1)班"},
			              {"class_id": "c2", "grade_name": "初一", "class_name": "(2)班"}],
			  "routineset": [{"score_mode": "1", "show_reason": "1"}],
			  "routineitems": [{"sc_sort": "1", "item_id": "i1", "item_name": "卫生", "pass_score": "6", "remark": "", "full_score": "10", "sort": "1"},
			                   {"sc_sort": "2", "item_id": "i2", "item_name": "纪律", "pass_score": "6", "remark": "", "full_score": "10", "sort": "2"}],
			  "classroutines": [{"class_id": "c1", "date": "2026-03-02", "sc2": "9", "rmk2": "迟到一人", "score_add": "2", "score_add_remark": "拾金不昧"}]}}
			""".replace("2026-03-02", TODAY);

	/**
	 * User 11 heads c1, and s1 already has one t1 rating at quota q2, worth 2.
	 */
	static final String PROCESS = """
			{"tables": {
			  "classes": [{"grade_name": "初一", "class_name": "(1)班", "class_id": "c1", "head_id": "11"},
			              {"grade_name": "初一", "class_name": "(2)班", "class_id": "c2"}],
			  "term": [{"yearly": "2025-2026", "semester": "2", "yearlylist": ["2025-2026"], "semesterlist": ["1", "2"]}],
			  "students": [{"name": "小明", "user_id": "s1", "class_id": "c1"}, {"name": "小红", "user_id": "s2", "class_id": "c1"},
			               {"name": "小刚", "user_id": "s3", "class_id": "c2"}],
			  "processtypes": [{"type_name": "课堂表现", "type_id": "t1"}, {"type_name": "作业", "type_id": "t2"}],
			  "quotas": [{"quota_id": "q1", "quota_name": "优秀", "score": "3"}, {"quota_id": "q2", "quota_name": "良好", "score": "2"}],
			  "processes": [{"yearly": "2025-2026", "semester": "2", "class_id": "c1", "user_id": "s1", "type_id": "t1", "quota_id": "q2",
			                 "appraiser": "12", "appraise_user_name": "李老师", "create_time": "2026-03-02 10:00:00"}]}}
			""";

	/**
	 * items holds item and time ids joined by '-', with pairs split by '#'. So r1 is 1 hour of i1
	 * plus 0.5 hours of i2, 1.5 hours in all.
	 */
	static final String SPORT = """
			{"tables": {
			  "people": [{"user_id": "11", "user_name": "张老师", "dept_id": "2", "grade_id": "g1"}, {"user_id": "12", "user_name": "李老师", "dept_id": "2", "grade_id": "g1"},
			             {"user_id": "13", "user_name": "王老师", "dept_id": "3", "grade_id": "g2"}],
			  "depts": [{"dept_id": "2", "dept_name": "教务处"}, {"dept_id": "3", "dept_name": "总务处"}],
			  "grades": [{"grade_id": "g1", "grade_name": "初一年级"}, {"grade_id": "g2", "grade_name": "初二年级"}],
			  "sportitems": [{"item_id": "i1", "item_name": "跑步"}, {"item_id": "i2", "item_name": "跳绳"}],
			  "sportset": [{"days": ["2026-03-01", "2026-03-02"]}],
			  "sporttimes": [{"time_id": "h05", "set_time": "0.5"}, {"time_id": "h1", "set_time": "1"}],
			  "sports": [{"record_id": "r1", "user_id": "12", "user_name": "李老师", "dept_id": "2", "grade_id": "g1", "items": "i1-h1#i2-h05",
			              "remark": "晚饭后", "sport_date": "2026-03-01", "public_time": "2026-03-01 18:00:00"}]}}
			""";

	@Test
	public void morningCheck_reportAbsences() throws Exception {
		startServer(MORNING);
		signedIn("11", "zhang", "张老师", "1");
		MornCheckActivity check = openMenu("MornCheck", "晨检");
		// The sum starts at c1's due count of 40 because c2 has not reported.
		waitFor(() -> "40人".equals(text(check, R.id.tv_hj)));
		assertEquals(TODAY, text(check, R.id.btn_time));
		// the user heads (2)班, so may report
		assertEquals(View.VISIBLE, check.findViewById(R.id.top_imgbtnr).getVisibility());
		ListView rows = check.findViewById(R.id.list_view);
		waitFor(() -> shadowOf(rows).findIndexOfItemContainingText("上报人:李老师") >= 0);

		// a row shows its absent students
		rows.performItemClick(null, 1, 0);
		MornCheckInfoActivity info = open(nextStarted(check));
		waitShown(info, "姓名:小明");
		assertTrue(shown(info).contains("排查结果:在家休息"));

		// the summary: classes that reported and those that did not
		click(check, R.id.ll_class);
		MoreCheckDetailActivity detail = open(nextStarted(check));
		// The summary lists c2, which has not reported, as well as c1.
		waitShown(detail, "初一(2)班");
		assertTrue(shown(detail).contains("初一(1)班"));

		// + : the class's head count, the present count, one absent student to describe
		click(check, R.id.top_imgbtnr);
		Intent addIntent = nextStarted(check);
		MoreCheckAddActivity add = open(addIntent);
		// The due count comes from c2's stu_num of 45. A present count above it is refused by
		// toast as soon as it is typed.
		waitFor(() -> "45".equals(text(add, R.id.tv_yd)));
		type(add, R.id.tv_sd, "46");
		assertEquals("实到人数应小于应到人数", toast());
		// Typing 44 present leaves one absent, so the form grows one absent-student row and the
		// remark changes to the absence wording.
		type(add, R.id.tv_sd, "44");
		ListView absent = add.findViewById(R.id.question_lv);
		waitFor(() -> absent.getAdapter() != null && absent.getAdapter().getCount() == 1);
		assertEquals("有人缺勤", text(add, R.id.tv_bz));
		clickText(add, "提交");
		// Submitting before a student is picked names the first row that is still empty.
		assertEquals("请选择第1的学生", toast());
		View row = absent.getAdapter().getView(0, null, absent);
		row.findViewById(R.id.edt_stu).performClick();
		pickItem("小刚");
		// Picking a student fills sex and age from stulist, and sex "1" shows as 男.
		assertEquals("男", ((TextView) row.findViewById(R.id.tv_xb)).getText().toString());
		((TextView) row.findViewById(R.id.et_pcjg)).setText("已就医");
		clickText(add, "提交");
		waitFor(() -> add.isFinishing());
		assertEquals("发布成功！", toast());
		JSONObject saved = last("checks");
		assertEquals(TODAY, saved.getString("time"));
		assertEquals("c2", saved.getString("s1"));
		assertEquals("1", saved.getString("absence"));
		assertEquals("44", saved.getString("actual"));
		// The check keeps the class id in s1 and the absent students as fields joined by ＃＠: name,
		// sex code, age, then the rest.
		assertTrue(saved.getString("students").startsWith("小刚＃＠1＃＠13＃＠"));

		// back on the list, which loads again: the day's sums now hold both classes' reports
		shadowOf(check).receiveResult(addIntent, Activity.RESULT_OK, null);
		waitFor(() -> shadowOf(rows).findIndexOfItemContainingText("上报人:张老师") >= 0);
		assertEquals("85人", text(check, R.id.tv_hj));
		assertEquals("82人", text(check, R.id.tv_hj2));
		assertEquals("3人", text(check, R.id.tv_hj3));
		assertEquals("共2个班级,未签到0个班级", text(check, R.id.tv_bj));
		// Position 2 is the new report, and it shows only its own student.
		rows.performItemClick(null, 2, 0);
		MornCheckInfoActivity sent = open(nextStarted(check));
		waitShown(sent, "姓名:小刚        性别:男        年龄:13");
		assertTrue(shown(sent).contains("班级:初一(2)班"));
		assertTrue(shown(sent).contains("排查结果:已就医"));
		assertTrue(!shown(sent).contains("小明"));
		click(check, R.id.ll_class);
		MoreCheckDetailActivity classes = open(nextStarted(check));
		android.widget.GridView reported = classes.findViewById(R.id.layout), notReported = classes.findViewById(R.id.layout1);
		// Both classes are in the reported grid, and none is in the other grid.
		waitFor(() -> reported.getAdapter().getCount() == 2);
		assertEquals(0, notReported.getAdapter().getCount());
	}

	@Test
	public void pastDeadline_and_classAlreadyReported() throws Exception {
		// the school's deadline is the day's start
		JSONObject data = new JSONObject(MORNING.replace("\"24:00\"", "\"00:00\""));
		var checks = data.getJSONObject("tables").getJSONArray("checks");
		// The copied check for c2 makes both classes reported today, so the due sum is 40 + 45 =
		// 85.
		checks.put(new JSONObject(checks.getJSONObject(0).toString()).put("s1", "c2").put("due", "45"));
		startServer(data.toString());
		signedIn("11", "zhang", "张老师", "1");
		MornCheckActivity check = openMenu("MornCheck", "晨检");
		waitFor(() -> "85人".equals(text(check, R.id.tv_hj)));
		// Past the deadline, the + button only shows a toast and starts nothing.
		click(check, R.id.top_imgbtnr);
		assertEquals("截止上报时间已过!", toast());
		assertEquals(null, nextStarted(check));

		// a whole class present, which the school already has today
		check.add(null);
		MoreCheckAddActivity add = open(nextStarted(check));
		waitFor(() -> "45".equals(text(add, R.id.tv_yd)));
		// Present equal to due, 45 of 45, sets the whole-class remark and needs no student rows.
		type(add, R.id.tv_sd, "45");
		assertEquals("全班到齐", text(add, R.id.tv_bz));
		clickText(add, "提交");
		// The server refuses a second report for c2 today, and the form stays open.
		waitForToast("该班级在今天已经上报过了！");
		assertTrue(!add.isFinishing());

		// a teacher who heads no class is offered no report
		signedIn("13", "wang", "王老师", "1");
		MornCheckActivity other = openMenu("MornCheck", "晨检");
		waitFor(() -> "85人".equals(text(other, R.id.tv_hj)));
		// User 13 heads neither class, so the + button is gone.
		assertEquals(View.GONE, other.findViewById(R.id.top_imgbtnr).getVisibility());
	}

	@Test
	public void classRoutines_scoreAllClasses() throws Exception {
		startServer(ROUTINES);
		signedIn("11", "zhang", "张老师", "1");
		ClassManagementActivity cm = openMenu("ClassManagement", "班级常规");
		ListView rows = cm.findViewById(R.id.list_view);
		waitFor(() -> shadowOf(rows).findIndexOfItemContainingText("初一(2)班") >= 0);
		assertEquals(TODAY, text(cm, R.id.btn_time));

		click(cm, R.id.top_imgbtnr);
		Intent addIntent = nextStarted(cm);
		ClassManagementAddActivity add = open(addIntent);
		ViewGroup classes = add.findViewById(R.id.lf_cg);
		// The form has one row per class, and it shows the first item's name with its full score
		// of 10.
		waitFor(() -> classes.getChildCount() == 2);
		assertEquals("卫生(10)", text(add, R.id.tv_xma));
		TextView points = classes.getChildAt(0).findViewById(R.id.et_fz);
		assertEquals("扣分：", ((TextView) classes.getChildAt(0).findViewById(R.id.tv_kf)).getText().toString());

		// points taken off: not negative, not more than the item's full score
		points.setText("-1");
		clickText(add, "提交");
		assertEquals("请输入正数!", toast());
		points.setText("11");
		clickText(add, "提交");
		assertEquals("输入的数值不能大于总分!", toast());
		points.setText("2");
		((TextView) classes.getChildAt(0).findViewById(R.id.et_yy)).setText("地面有纸屑");
		clickText(add, "提交");
		waitFor(() -> add.isFinishing());
		assertEquals("添加成功!", toast());
		// args holds the date, 1 and then one entry per class, with entries split by '|'. Each
		// entry is class id, score and reason joined by &@. c1 gets 10 - 2 = 8.0 with its reason,
		// and c2, left at zero off, keeps 10.0.
		assertEquals(TODAY + ",1,c1&@8.0&@地面有纸屑|c2&@10.0&@", server.requests().get(server.requests().size() - 1).get("args"));

		// the list again: 2 off 卫生 for (1)班 puts (2)班 ahead
		shadowOf(cm).receiveResult(addIntent, 0, null);
		// Each row shows class, total and rank. c1 has 8 + 9 + 2 extra = 19 and ranks 2. c2
		// reaches 20 with 10.0 for item 1, so item 2 counts at its full 10 where nothing is saved.
		waitFor(() -> rowText(rows, 0).equals("初一(1)班|19|2|"));
		assertEquals("初一(2)班|20|1|", rowText(rows, 1));
	}

	@Test
	public void oneClass_itemsAndExtraPoints() throws Exception {
		startServer(ROUTINES);
		signedIn("11", "zhang", "张老师", "1");
		ClassManagementActivity cm = openMenu("ClassManagement", "班级常规");
		ListView rows = cm.findViewById(R.id.list_view);
		waitFor(() -> shadowOf(rows).findIndexOfItemContainingText("初一(1)班") >= 0);
		rows.performItemClick(null, 1, 0);
		ClassManagementInfoActivity info = open(nextStarted(cm));
		assertEquals("初一(1)班", text(info, R.id.top_title_txt));
		// The total of 21 is 10 for item 1, which has no saved score, plus 9 for item 2 and 2
		// extra points.
		waitFor(() -> "21".equals(text(info, R.id.tv_total)));
		assertTrue(shown(info).contains("纪律(10)"));

		// + : points off per item, and extra points with their reason
		click(info, R.id.top_imgbtnr);
		Intent addIntent = nextStarted(info);
		ClassManagementInfoAddActivity add = open(addIntent);
		ViewGroup items = add.findViewById(R.id.lf_cg);
		((TextView) items.getChildAt(0).findViewById(R.id.tv_con1)).setText("2");
		type(add, R.id.tv_c1, "1");
		type(add, R.id.tv_b1, "助人为乐");
		clickText(add, "提交");
		waitFor(() -> add.isFinishing());
		assertEquals("添加成功!", toast());
		// args holds the class id, the date, then name=value pairs split by '|'. sc1 is 10 - 2 =
		// 8.0, sc2 stays 9.0 with its remark, and the new extra points follow with their reason.
		assertEquals("c1," + TODAY + ",sc1=8.0|sc2=9.0|rmk2=迟到一人|score_add=1|score_add_remark=助人为乐",
				server.requests().get(server.requests().size() - 1).get("args"));

		// the class again: its total, rank, extra points and the points off 卫生 follow what was saved
		shadowOf(info).receiveResult(addIntent, 0, null);
		// The total is 8 + 9 + 1 = 18, now ranked 2. The points off list 2.0 for item 1 and 10 - 9
		// = 1.0 for item 2.
		waitFor(() -> "18".equals(text(info, R.id.tv_total)));
		assertEquals("2名", text(info, R.id.tv_total_2));
		assertEquals("助人为乐", text(info, R.id.tv_total3));
		assertTrue(shown(info).contains("扣分: 2.0\n扣分: 1.0\n"));
	}

	@Test
	public void restDay_noEntry() throws Exception {
		JSONObject data = new JSONObject(ROUTINES);
		// A restdays entry for today makes the + button refuse entry with a toast.
		data.getJSONObject("tables").put("restdays", new JSONArray().put(new JSONObject().put("date", TODAY)));
		startServer(data.toString());
		signedIn("11", "zhang", "张老师", "1");
		ClassManagementActivity cm = openMenu("ClassManagement", "班级常规");
		waitFor(() -> TODAY.equals(text(cm, R.id.btn_time)));
		click(cm, R.id.top_imgbtnr);
		assertEquals("公休日或调休无需录入！！！", toast());
		assertEquals(null, nextStarted(cm));
	}

	/** A rating with seven indicators: the sixth, picked, is the one sent. */
	@Test
	public void processEvaluation_sixthIndicator() throws Exception {
		JSONObject data = new JSONObject(PROCESS);
		// Quotas q3 to q7 make seven indicators, so each student row offers a box per indicator.
		for (int i = 3; i <= 7; i++) {
			data.getJSONObject("tables").getJSONArray("quotas").put(new JSONObject().put("quota_id", "q" + i).put("quota_name", "等级" + i).put("score", "1"));
		}
		startServer(data.toString());
		signedIn("11", "zhang", "张老师", "1");
		ProcessActivity process = openMenu("Process", "过程性评价");
		waitFor(() -> "2025-2026".equals(text(process, R.id.tv_1)));
		click(process, R.id.top_imgbtnr);
		ProcessAddActivity add = open(nextStarted(process));
		click(add, R.id.rl_2);
		pickItem("作业");
		ListView students = add.findViewById(R.id.question_layout);
		waitFor(() -> students.getAdapter() != null && students.getAdapter().getCount() == 2);
		students.getAdapter().getView(0, null, students).findViewById(R.id.cnm6).performClick();
		clickText(add, "提交");
		waitFor(() -> add.isFinishing());
		// records holds student#type#quota, and the picked kind 作业 is t2.
		assertEquals("s1#t2#q6", server.requests().get(server.requests().size() - 1).get("records"));
	}

	@Test
	public void processEvaluation_rateAStudentWithPhoto() throws Exception {
		// The files map makes the server serve the PNG at /annex/none.png.
		JSONObject data = new JSONObject(PROCESS).put("files", new JSONObject().put("/annex/none.png", AccountJobBase.PNG));
		startServer(data.toString());
		signedIn("11", "zhang", "张老师", "1");
		ProcessActivity process = openMenu("Process", "过程性评价");
		// The list sits inside a pull-to-refresh wrapper, so its rows come from the refreshable
		// view.
		ListView rows = ((PullToRefreshListView) process.findViewById(R.id.lv_process)).getRefreshableView();
		waitFor(() -> shadowOf(rows).findIndexOfItemContainingText("小红") >= 0);
		assertEquals("2025-2026", text(process, R.id.tv_1));
		assertEquals("第2学期", text(process, R.id.tv_2));
		assertEquals("初一(1)班", text(process, R.id.tv_3));

		// + : pick the kind, rate a student, add a photo from the gallery
		click(process, R.id.top_imgbtnr);
		Intent addIntent = nextStarted(process);
		ProcessAddActivity add = open(addIntent);
		clickText(add, "提交");
		// With no category picked, submit is refused before any rating is read.
		assertEquals("请选择分类", toast());
		click(add, R.id.rl_2);
		pickItem("作业");
		ListView students = add.findViewById(R.id.question_layout);
		waitFor(() -> students.getAdapter() != null && students.getAdapter().getCount() == 2);
		View row = students.getAdapter().getView(0, null, students);
		assertEquals("小明", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
		// s1 gets the first indicator q1, and s2 gets the second, q2.
		row.findViewById(R.id.cnm1).performClick();
		students.getAdapter().getView(1, null, students).findViewById(R.id.cnm2).performClick();
		row.findViewById(R.id.btn_pic).performClick();
		pickItem("从相册选取");
		File png = File.createTempFile("photo", ".png");
		Files.write(png.toPath(), Base64.getDecoder().decode(AccountJobBase.PNG));
		// The photo needs two result round trips: the gallery pick, then the confirm screen, whose
		// own result intent is handed back to the add screen.
		Intent gallery = shadowOf(add).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		shadowOf(add).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		Intent confirm = shadowOf(add).getNextStartedActivityForResult().intent;
		ImageConfirmViewActivity view = open(confirm);
		assertEquals(View.VISIBLE, view.findViewById(R.id.top_sure_btn).getVisibility());
		click(view, R.id.top_sure_btn);
		assertTrue(view.isFinishing());
		shadowOf(add).receiveResult(confirm, Activity.RESULT_OK, shadowOf(view).getResultIntent());
		// Idling the main looper lets the add screen take in the confirmed photo before
		// submitting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		clickText(add, "提交");
		waitFor(() -> add.isFinishing());
		assertEquals("发布成功！", toast());
		// Ratings for several students are joined by @$.
		assertEquals("s1#t2#q1@$s2#t2#q2", server.requests().get(server.requests().size() - 1).get("records"));

		// back on the list: the ratings summed per student and category, and a student's records
		shadowOf(process).receiveResult(addIntent, 0, null);
		// Sums run per student and category. s1 has t1 at 2 from the old q2 and t2 at 3 from the
		// new q1, 5 in all, while s2 has only t2 at 2.
		waitFor(() -> shown(process).contains("作业: 2分"));
		assertEquals("小明|5分|课堂表现: 2分|作业: 3分|", rowText(rows, 0));
		assertEquals("小红|2分|课堂表现:|作业: 2分|", rowText(rows, 1));
		// Position 1 opens s1's records. The new rating at server index 1 keeps the uploaded
		// photo's path.
		rows.performItemClick(null, 1, 0);
		ProcessInfoActivity after = open(nextStarted(process));
		assertEquals("小明的过程性评价", text(after, R.id.top_title_txt));
		waitShown(after, "所属分类:  作业");
		assertTrue(shown(after).contains("评价指标:  优秀"));
		assertTrue(server.table("processes").getJSONObject(1).getString("annex_path").endsWith(png.getName()));

		// another class: its label and students, and the class a new rating is for
		click(process, R.id.rl_3);
		pickItem("初一(2)班");
		waitFor(() -> "初一(2)班".equals(text(process, R.id.tv_3)));
		waitFor(() -> shadowOf(rows).findIndexOfItemContainingText("小刚") >= 0);
		assertEquals(-1, shadowOf(rows).findIndexOfItemContainingText("小明"));
		click(process, R.id.top_imgbtnr);
		assertEquals("c2", nextStarted(process).getStringExtra("class_id"));
	}

	@Test
	public void noClass_noEntry() throws Exception {
		// a teacher who heads no class
		startServer(PROCESS);
		signedIn("13", "wang", "王老师", "1");
		ProcessActivity process = openMenu("Process", "过程性评价");
		waitFor(() -> "2025-2026".equals(text(process, R.id.tv_1)));
		click(process, R.id.top_imgbtnr);
		assertEquals("请选择班级", toast());
		assertEquals(null, nextStarted(process));
	}

	@Test
	public void sport_recordViewAndEdit() throws Exception {
		startServer(SPORT);
		signedIn("11", "zhang", "张老师", "1");
		SportActivity sport = openMenu("Sport", "运动");
		// listViews holds the tab pages: index 0 for all records, 2 for departments and 3 for
		// grades.
		ListView all = sport.listViews.get(0).findViewById(R.id.list_view);
		waitFor(() -> shadowOf(all).findIndexOfItemContainingText("李老师") >= 0);
		assertEquals(",1,,,,1,10", server.requests().get(0).get("args"));

		// + : items with their times, and the day
		click(sport, R.id.top_imgbtnr);
		Intent addIntent = nextStarted(sport);
		SportAddActivity add = open(addIntent);
		ViewGroup items = add.findViewById(R.id.lv_sp);
		waitFor(() -> items.getChildCount() == 2);
		assertEquals("张老师", text(add, R.id.t1));
		// Submit checks in order: first that some item is ticked, then that each ticked item has a
		// time.
		clickText(add, "提交");
		assertEquals("未选择运动时间", toast());
		((CheckBox) items.getChildAt(0).findViewById(R.id.ck_sp)).setChecked(true);
		clickText(add, "提交");
		assertEquals("跑步未选择时间", toast());
		items.getChildAt(0).findViewById(R.id.rl_choose).performClick();
		pickItem("1");
		click(add, R.id.btn3);
		pickItem("2026-03-02");
		type(add, R.id.t4, "操场");
		clickText(add, "提交");
		waitFor(() -> add.isFinishing());
		assertEquals("操作成功", toast());
		// Only the ticked item is saved, as i1 with time h1, under the signed-in user 11.
		JSONObject saved = last("sports");
		assertEquals("i1-h1", saved.getString("items"));
		assertEquals("11", saved.getString("user_id"));
		shadowOf(sport).receiveResult(addIntent, 0, null);
		waitFor(() -> shadowOf(all).findIndexOfItemContainingText("张老师") >= 0);
		// The new record is row index 1 here, while the click below uses position 2, one ahead.
		assertTrue(rowText(all, 1).startsWith("张老师|1个|1小时|2026-03-02|"));

		// the new record's detail (the user's own, so editable), then editing it: one more item, a new remark
		all.performItemClick(null, 2, 0);
		SportInfoActivity info = open(nextStarted(sport));
		waitFor(() -> "跑步".equals(text(info, R.id.s1)));
		assertEquals("1小时", text(info, R.id.st1));
		assertEquals("操场", text(info, R.id.t4));
		assertEquals(View.VISIBLE, info.findViewById(R.id.btn_deal).getVisibility());
		clickText(info, "编辑");
		Intent editIntent = nextStarted(info);
		SportAddActivity edit = open(editIntent);
		ViewGroup editItems = edit.findViewById(R.id.lv_sp);
		waitFor(() -> editItems.getChildCount() == 2);
		// The edit form reloads the saved date and the two items.
		assertEquals("2026-03-02", text(edit, R.id.btn3));
		((CheckBox) editItems.getChildAt(1).findViewById(R.id.ck_sp)).setChecked(true);
		editItems.getChildAt(1).findViewById(R.id.rl_choose).performClick();
		pickItem("0.5");
		type(edit, R.id.t4, "早操");
		clickText(edit, "提交");
		waitFor(() -> edit.isFinishing());
		shadowOf(info).receiveResult(editIntent, 0, null);
		// After the result is handed back, the detail reloads and shows the added second item at
		// 0.5 hours.
		waitFor(() -> "早操".equals(text(info, R.id.t4)));
		assertEquals("跳绳", text(info, R.id.s2));
		assertEquals("0.5小时", text(info, R.id.st2));

		// search by name
		click(sport, R.id.top_imgbtnl);
		SportInfoListActivity search = open(nextStarted(sport));
		// A search for the name fragment 李 lists only matching people.
		type(search, R.id.search_value_edt, "李");
		click(search, R.id.ser_btn);
		ListView found = ((PullToRefreshListView) search.findViewById(R.id.lv_process)).getRefreshableView();
		waitFor(() -> shadowOf(found).findIndexOfItemContainingText("李老师") >= 0);
		assertEquals(-1, shadowOf(found).findIndexOfItemContainingText("张老师"));

		// the department tab, and a department's records
		clickText(sport, "部门运动");
		ListView depts = sport.listViews.get(2).findViewById(R.id.list_view);
		waitFor(() -> shadowOf(depts).findIndexOfItemContainingText("教务处") >= 0);
		// Department 2 has 2 people, both with records of 1 + 0.5 hours each, so 3 hours in all
		// with a last date of 2026-03-02. Department 3 has 1 person, no records, 0 hours and no
		// date.
		assertEquals("教务处|2人|2人|3小时|2026-03-02|", rowText(depts, 0));
		assertEquals("总务处|1人|0人|0小时||", rowText(depts, 1));
		depts.performItemClick(null, 1, 0);
		SportInfoListActivity dept = open(nextStarted(sport));
		assertEquals("教务处", text(dept, R.id.top_title_txt));
		ListView members = ((PullToRefreshListView) dept.findViewById(R.id.lv_process)).getRefreshableView();
		waitFor(() -> shadowOf(members).findIndexOfItemContainingText("张老师") >= 0);
		assertTrue(shadowOf(members).findIndexOfItemContainingText("李老师") >= 0);

		// the grade tab
		clickText(sport, "年级运动");
		ListView grades = sport.listViews.get(3).findViewById(R.id.list_view);
		waitFor(() -> shadowOf(grades).findIndexOfItemContainingText("初一年级") >= 0);
		// Grade g1 holds the same two teachers as department 2, so its sums match.
		assertEquals("初一年级|2人|2人|3小时|2026-03-02|", rowText(grades, 0));
	}
}
