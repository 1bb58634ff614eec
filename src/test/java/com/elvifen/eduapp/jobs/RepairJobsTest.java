/*
 * Walks a repair report from start to end against server tables seeded from DATA: the menu's tab
 * pager, the add form's checks and upload, handling and rating on the detail screen, and a class's
 * own list with search. Each signedIn call changes who is viewing, and the same detail intent is
 * then reopened so the handling and rating controls can be compared per user. Rows the app writes
 * are read back from server.table("repairs"), where the new report lands at index 2 after the two
 * seeded rows.
 */
package com.elvifen.eduapp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.elvifen.eduapp.JobTestBase;
import com.elvifen.eduapp.R;
import com.elvifen.eduapp.activity.ZwbaoxiuAddActivity;
import com.elvifen.eduapp.activity.ZwbaoxiuViewActivity;

/** Reporting a repair and handle it (BXMain tabs, the add form, the detail's handling and rating). */
public class RepairJobsTest extends JobTestBase {
	/**
	 * Seeds one class with id 7, one department, two topics, one reason, two reply states and two
	 * repair users; user 13 manages class 7 and user 14 manages all repairs; row 1 is pending from
	 * user 12 and assigned to 11, row 2 is from 11, done by 30 and unrated ("-1").
	 */
	static final String DATA = "{\"tables\":{"
			+ "\"repairclass\":[{\"apply_repaire_class_id\":\"7\",\"apply_repaire_class_name\":\"水电维修\",\"apply_repaire_class_memo\":\"急修请打电话\","
			+ "\"deptlist\":[{\"dept_name\":\"教务处\",\"dept_id\":\"2\"}],"
			+ "\"topiclist\":[{\"select_value\":\"灯不亮\",\"select_code\":\"t1\"},{\"select_value\":\"漏水\",\"select_code\":\"t2\"}],"
			+ "\"resonlist\":[{\"select_value\":\"损坏\",\"select_code\":\"r1\"}],"
			+ "\"replyStatus\":[{\"select_code\":\"1\",\"select_value\":\"处理完毕\"},{\"select_code\":\"3\",\"select_value\":\"不能处理\"}],"
			+ "\"repaireUsers\":[{\"user_id\":\"11\",\"repaire_user\":\"张老师\"},{\"user_id\":\"30\",\"repaire_user\":\"王师傅\"}]}],"
			+ "\"repairclassmanagers\":[{\"classid\":\"7\",\"user_id\":\"13\"}],\"repairmanagers\":[{\"user_id\":\"14\"}],"
			+ "\"repairs\":[{\"apply_repaire_id\":\"1\",\"classid\":\"7\",\"apply_repaire_class\":\"7\",\"apply_repaire_title\":\"三楼灯不亮\",\"apply_user_name\":\"李老师\","
			+ "\"apply_user_id\":\"12\",\"dept_name\":\"教务处\",\"tel\":\"555\",\"apply_repaire_reson\":\"损坏\",\"apply_repaire_place\":\"三楼\",\"memo\":\"走廊\","
			+ "\"repaire_user_name\":\"\",\"repaire_user\":\"11\",\"apply_repaire_time\":\"2026-03-02 09:10:00\",\"reply_status\":\"0\","
			+ "\"appraise\":\"-1\",\"appraise_remark\":\"\"},"
			+ "{\"apply_repaire_id\":\"2\",\"classid\":\"7\",\"apply_repaire_class\":\"7\",\"apply_repaire_title\":\"水管漏水\",\"apply_user_name\":\"张老师\","
			+ "\"apply_user_id\":\"11\",\"tel\":\"555\",\"memo\":\"\",\"repaire_user_name\":\"王师傅\",\"repaire_user\":\"30\",\"reply_status\":\"1\","
			+ "\"reply_content\":\"已换管\",\"appraise\":\"-1\",\"appraise_remark\":\"\"}]}}";

	@Test
	public void reportListHandleAndRate() throws Exception {
		startServer(DATA);
		signedIn("11", "zhang", "张老师", "1");
		Activity main = openMenu("Repaire", "报修");
		ViewPager pager = (ViewPager) main.findViewById(R.id.main_content);
		// The pager's first list is built asynchronously, so the test waits until it has more than
		// two rows.
		waitFor(() -> pager.getAdapter() != null && pager.getChildCount() > 0 && ((ListView) pager.getChildAt(0)).getAdapter().getCount() > 2);
		assertEquals("水电维修", NewsJobsTest.tabs(main).get(0));

		// + opens the form for the first class; it checks its fields, then uploads the report
		click(main, R.id.top_imgbtnr);
		Intent addIntent = nextStarted(main);
		// The + button passes the first class's id, "7".
		assertEquals("7", addIntent.getStringExtra("id"));
		ZwbaoxiuAddActivity add = open(addIntent);
		// tvsure(null) runs the form's submit directly; its checks stop at the first empty field,
		// the phone number.
		add.tvsure(null);
		assertEquals("请填写联系电话!", toast());
		type(add, R.id.tel, "13900000000");
		// The class memo loads asynchronously and is shown with a prefix; it waits for it before
		// the next submit.
		waitFor(() -> text(add, R.id.memo).equals("说明：急修请打电话"));
		add.tvsure(null);
		assertEquals("请填写报修地点!", toast());
		type(add, R.id.bxdd, "二楼办公室");
		type(add, R.id.bxnr, "灯管闪烁");
		attachPhoto(add);
		add.tvsure(null);
		waitFor(add::isFinishing);
		// Index 2 follows the two seeded rows; title "t1" is the first topic's code and deptid "2"
		// is the class's only department.
		JSONObject row = server.table("repairs").getJSONObject(2);
		assertEquals("t1", row.getString("title"));
		assertEquals("二楼办公室", row.getString("place"));
		assertEquals("2", row.getString("deptid"));
		// its detail shows the description and the photo, which the school's site serves
		ZwbaoxiuViewActivity shown = open(new Intent().setClass(context(), ZwbaoxiuViewActivity.class)
				.putExtra("bxid", row.getString("apply_repaire_id")));
		ViewGroup photos = (ViewGroup) shown.findViewById(R.id.image_warp_view);
		waitFor(() -> photos.getChildCount() == 1);
		assertEquals("灯管闪烁", text(shown, R.id.bxnr));
		assertEquals("灯不亮|损坏|教务处", text(shown, R.id.bxzt) + "|" + text(shown, R.id.bxyy) + "|" + text(shown, R.id.bxbm));
		// The photo's first tag holds its URL; the part from "xheditor" on is fetched from the
		// server base.
		String url = ((List<?>) photos.getChildAt(0).getTag(R.id.tag_first)).get(0).toString();
		assertTrue(NewsJobsTest.fetch(server.base() + url.substring(url.indexOf("xheditor"))).length() > 0);

		// who may handle it is worked out per viewer: not 李老师, who neither made it nor manages repairs; the school's repair
		// manager may; the class's manager hands it to 王师傅 as done; then its applicant may rate it, 李老师 may not
		signedIn("12", "li", "李老师", "1");
		ZwbaoxiuViewActivity other = open(shown.getIntent());
		waitFor(() -> text(other, R.id.wxzt).equals("待处理"));
		// Viewer 12 gets info_value2 hidden on the new report.
		assertEquals(View.GONE, other.findViewById(R.id.info_value2).getVisibility());
		signedIn("14", "zhao", "赵主任", "1");
		ZwbaoxiuViewActivity manager = open(shown.getIntent());
		// The school repair manager, user 14, sees info_value1 hidden once loading ends.
		waitFor(() -> manager.findViewById(R.id.info_value1).getVisibility() == View.GONE);
		signedIn("13", "wang", "王主任", "1");
		ZwbaoxiuViewActivity classManager = open(shown.getIntent());
		waitFor(() -> classManager.findViewById(R.id.info_value1).getVisibility() == View.GONE);
		// Selection 1 is the second repair user, id 30.
		spinner(classManager, R.id.sp_people).setSelection(1);
		type(classManager, R.id.edt_rep, "已换灯管");
		click(classManager, R.id.ok_btn);
		waitFor(classManager::isFinishing);
		// The class manager's handling writes status "1", repair user "30" and the reply text.
		assertEquals("1|30|已换灯管", row.getString("reply_status") + "|" + row.getString("repaire_user") + "|" + row.getString("reply_content"));
		signedIn("12", "li", "李老师", "1");
		ZwbaoxiuViewActivity notToRate = open(shown.getIntent());
		waitFor(() -> text(notToRate, R.id.wxzt).equals("处理完毕"));
		assertEquals("王师傅", text(notToRate, R.id.wxr));
		// Viewer 12 did not file the report, so the rating group and OK button stay hidden.
		assertEquals(View.GONE, notToRate.findViewById(R.id.genderGroup).getVisibility());
		assertEquals(View.GONE, notToRate.findViewById(R.id.ok_btn).getVisibility());
		signedIn("11", "zhang", "张老师", "1");
		ZwbaoxiuViewActivity toRate = open(shown.getIntent());
		waitFor(() -> text(toRate, R.id.wxzt).equals("处理完毕"));
		// User 11 filed the report, so the rating group shows once it is finished.
		assertEquals(View.VISIBLE, toRate.findViewById(R.id.genderGroup).getVisibility());

		// the repair user handles row 1: state "不能处理"
		Intent view = new Intent().setClass(context(), ZwbaoxiuViewActivity.class).putExtra("bxid", "1");
		ZwbaoxiuViewActivity handle = open(view);
		waitFor(() -> text(handle, R.id.bxdd).equals("三楼"));
		// User 11 is row 1's repair user; selection 1 is the second reply state, code "3".
		spinner(handle, R.id.sp_state).setSelection(1);
		type(handle, R.id.edt_rep, "需换线路");
		click(handle, R.id.ok_btn);
		waitFor(handle::isFinishing);
		assertEquals("3", server.table("repairs").getJSONObject(0).getString("reply_status"));
		assertEquals("需换线路", server.table("repairs").getJSONObject(0).getString("reply_content"));

		// the applicant rates the finished row 2
		ZwbaoxiuViewActivity rate = open(new Intent(view).putExtra("bxid", "2"));
		waitFor(() -> text(rate, R.id.wxr).equals("王师傅"));
		assertEquals("处理完毕", text(rate, R.id.wxzt));
		((android.widget.RadioGroup) rate.findViewById(R.id.genderGroup)).getChildAt(0).performClick();
		type(rate, R.id.pingj, "很快");
		JSONObject rated = server.table("repairs").getJSONObject(1);
		// Renaming the row's id makes the first submit find no row and fail with a toast;
		// restoring it lets the resubmit succeed.
		rated.put("apply_repaire_id", "gone");
		click(rate, R.id.ok_btn);
		waitForToast("评价提交失败");
		rated.put("apply_repaire_id", "2");
		click(rate, R.id.ok_btn);
		waitFor(rate::isFinishing);
		// The first radio button gives appraise "0".
		assertEquals("0", server.table("repairs").getJSONObject(1).getString("appraise"));

		// a class's own menu entry ("Repaire-<class>") lists that class, with a keyword search
		Activity byClass = openMenu("Repaire-7", "水电维修");
		ListView list = (ListView) byClass.findViewById(R.id.list_view);
		// Class 7 lists three rows: the two seeded rows and the new report.
		waitFor(() -> rows(list) == 3);
		type(byClass, R.id.search_value_edt, "漏水");
		click(byClass, R.id.ser_btn);
		waitFor(() -> rows(list) == 1);
		// The title and status are separated by non-breaking spaces, which are turned into plain
		// spaces before matching.
		assertTrue(rowText(list, 0, R.id.news_title_tv).replace('\u00a0', ' ').matches("水管漏水 +处理完毕"));
		clickRow(list, 0);
		// Tapping the row opens the detail with bxid "2".
		assertEquals("2", nextStarted(byClass).getStringExtra("bxid"));
	}
}
