/*
 * Shared setup for the account, start-up and settings tests: a JSON description of one school's
 * server data, a helper that starts the test server from it and signs user 11 in, and two helpers
 * for the gesture lock. Tests call zhangSignedIn before opening screens that need a signed-in
 * user. drawPattern feeds touch events straight into a LockPatternView and then lets queued work
 * run. lockCleared then checks what the lock left in preferences and in LockPatternUtils.
 */
package com.elvifen.eduapp.jobs;

import java.util.ArrayList;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.elvifen.eduapp.JobTestBase;
import com.elvifen.eduapp.ui.LockPatternView;
import com.elvifen.eduapp.utils.LockPatternUtils;

/** What the account, start-up and settings job tests share: the school's data, 张老师 signed in, a gesture drawn and cleared. */
public abstract class AccountJobBase extends JobTestBase {
	/**
	 * Base64 text served as the file at the barcode path in DATA's files map; formatted splices it
	 * into DATA.
	 */
	static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAIAAAD91JpzAAAAC0lEQVR4nGNgQAYAAA4AAamRc7EAAAAASUVORK5CYII=";
	/**
	 * The unit and two schools serve the directory, the users entry serves log-in, and the tables
	 * feed later screens. The menu has two sections for user type 1 (two tiles, then one) and one
	 * section for type 3, which the home-menu test counts. The only %s is the barcode file's
	 * value, filled by formatted(PNG).
	 */
	static final String DATA = """
			{"unit": {"unit_id": "1", "unit_name": "实验中学", "unit_short_name": "实验中学", "unit_logo": "", "unit_code": "SY01",
			          "unit_coordinate": "", "unit_ismobile": "1"},
			 "schools": [{"remark": "实验中学", "school_id": "1", "mobile_app_icon": "", "soft_type": "1", "area_full_name": "本市"},
			             {"remark": "第二中学", "school_id": "2", "mobile_app_icon": "", "soft_type": "1", "area_full_name": "本市"}],
			 "users": [{"loginname": "zhang", "password": "123456",
			   "user": {"user_id": "11", "user_name": "张老师", "reg_time": "2015-09-01 08:00:00", "dept_id": "2", "dept_name": "教务处",
			            "user_photo": "", "user_mobile": "13800000000", "user_tel": "1234567", "user_sex": "1",
			            "user_email": "zhang@example.com", "user_type": "1", "currentyear": "2026", "currentsemester": "1"}}],
			 "tables": {
			   "people": [{"user_id": "11", "user_name": "张老师", "user_photo": "", "user_mobile": "13800000000", "user_tel": "1234567",
			               "user_email": "zhang@example.com", "user_sex": "1"}],
			   "menu": [{"user_type": "1", "name": "办公", "children": [
			       {"alias": "news", "name": "校园新闻", "img": "", "menuid": "news", "count": 2, "color": "#3399CC", "role": "", "childlength": 0, "childcount": "1"},
			       {"alias": "Remind", "name": "备忘提醒", "img": "", "menuid": "Remind", "count": 0, "color": "#66AA33", "role": "", "childlength": 0, "childcount": "0"}]},
			     {"user_type": "1", "name": "教学", "children": [
			       {"alias": "Unknown", "name": "新功能", "img": "", "menuid": "x", "count": 1, "color": "#66AA33", "role": "", "childlength": 0, "childcount": "0"}]},
			     {"user_type": "3", "name": "教学", "children": [
			       {"alias": "Score", "name": "成绩", "img": "", "menuid": "Score", "count": 0, "color": "#CC6633", "role": "", "childlength": 0, "childcount": "0"}]}],
			   "modules": [{"code": "0336", "on": "1"}],
			   "newstype": [{"name": "学校新闻", "alias": "news1", "type_id": "1", "count": "0", "childlength": "0", "menuid": "news", "img": "", "childcount": "0", "children": ""}],
			   "news": [{"content_id": "1", "alias": "news1", "title": "开学典礼", "publish_time": "2026-09-01 08:00:00", "first_imgsmall": "",
			       "reply_num": "0", "add_user": "张老师", "click_num": "3", "deputy_title": "", "source": "", "status": "1", "publish_user": "11",
			       "reply_flg": "1", "read_flg": "1", "read_num": "0", "read_end_flg": "0", "read_end_days": "0"}]},
			 "files": {"/Mobile/barcode.png": "%s"}}
			""".formatted(PNG);

	/** The stand-in with the school's data, 张老师 signed in. */
	protected void zhangSignedIn() throws Exception {
		startServer(DATA);
		// The four values match user_id, loginname, user_name and user_type of the one user in
		// DATA.
		signedIn("11", "zhang", "张老师", "1");
	}

	/** Whether 张老师's gesture lock is off and its pattern forgotten. */
	protected static boolean lockCleared() {
		// Both must hold. The flag under the user id plus LOCK_FLAG must read false, and since the
		// default is true a missing key counts as still locked. checkPattern must also return -1
		// for an empty cell list.
		return !sp().getBoolean("11LOCK_FLAG", true) && new LockPatternUtils(context()).checkPattern(new ArrayList<LockPatternView.Cell>()) == -1;
	}

	/** Draws a gesture through the given points (row*3+column) with one finger. */
	protected static void drawPattern(LockPatternView view, int... points) {
		// One timestamp serves as down time and event time for every event, so the view sees a
		// single stroke.
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < points.length; i++) {
			// Point p maps to column p%3 and row p/3, and the touch lands at the centre of that
			// cell. For point 5 on a 300×300 view, column 2 and row 1 give x=(2+0.5)*300/3=250 and
			// y=(1+0.5)*300/3=150. A view not yet laid out has width 0, so every point would land
			// at 0,0.
			float x = (points[i] % 3 + 0.5f) * view.getWidth() / 3, y = (points[i] / 3 + 0.5f) * view.getHeight() / 3;
			// The first point is a DOWN and every later one a MOVE, so the points form one
			// continuous path.
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
		// Runs after the UP so the caller's checks see what the finished stroke caused.
		idle();
	}
}
