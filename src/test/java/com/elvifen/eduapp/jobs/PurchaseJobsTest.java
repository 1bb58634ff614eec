/*
 * Drives the purchase-request and equipment-borrowing screens end to end against a fake server
 * seeded with JSON tables, checking both what the screens show and the rows the server holds
 * afterwards. Each test seeds the server, signs a user in, opens a menu list, then walks forms and
 * detail screens in a fixed order, feeding each child screen's result back to the list so it
 * reloads. The helpers at the bottom open the pickers those screens start and answer them the way
 * the real pickers would. Later steps rely on server rows changed by earlier ones, so steps within
 * a test can't be reordered.
 */
package com.elvifen.eduapp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.elvifen.eduapp.R;
import com.elvifen.eduapp.activity.GwselectRyActivity;
import com.elvifen.eduapp.activity.InputActivity;
import com.elvifen.eduapp.activity.ShoppingAddActivity;
import com.elvifen.eduapp.activity.ShoppingAddActivity1;
import com.elvifen.eduapp.activity.ShoppingInfoActivity;
import com.elvifen.eduapp.activity.ShoppingInfoActivity1;
import com.elvifen.eduapp.activity.ShoppingUseAddActivity;
import com.elvifen.eduapp.activity.ShoppingUseInfoActivity;
import com.elvifen.eduapp.activity.ShoppingUseListActivity;

/** Purchase requests (old flow and new flow), borrowing equipment. */
public class PurchaseJobsTest extends OaFlowJobBase {
	/**
	 * Fields shared by both seeded purchase rows, spliced between the id and the status fields so
	 * the two rows differ only in review and buyer state.
	 */
	static final String ROW = "\"type_name\":\"办公用品\",\"name\":\"李老师\",\"purchase_name\":\"打印纸\",\"user_purpose\":\"教学\",\"dept_name\":\"教务处\","
			+ "\"s1\":\"10\",\"use_time\":\"2026-03-05 10:00:00\",\"publish_time\":\"2026-03-01 09:00:00\",\"remark\":\"\",\"popedom_user\":\"11\","
			+ "\"dept_manage_user\":\"\",\"price\":\"300\",\"i1\":\"500\",\"process_id\":\"1\",\"purchase_date\":\"\",\"purchase_user_name\":\"\"";
	/** The school's purchase workflow: one next step, "校长审批", whose handler the applicant picks. */
	static final String STEP = "\"lcxxlist\":[{\"strlcmc\":\"申购流程\",\"lnglcxxid\":\"41\"}],\"rwlist\":{\"chrxbrwdhdg_fq_all_exist\":\"false\","
			+ "\"xbrwlist\":[{\"lnglcrwlzgxid\":\"51\",\"lstGzlcLcrwlzgx\":[{\"intzsxh\":\"1\",\"strlcrwmc_xb\":\"校长审批\",\"chrbxxzczz\":\"1\","
			+ "\"intczzgsbz\":\"1\",\"lnglcrwlzgxid\":\"51\",\"lngxyblcrwid\":\"61\",\"lnglcbzidfs\":\"71\",\"chrznxzqsczz\":\"1\",\"existzrr\":\"false\","
			+ "\"jsonxbzrr\":\"\"}]}]},";
	/**
	 * Seed for the purchase tests: one config row with purchaseFlg 2, the workflow step, audit
	 * roles, a type whose popedom_user is 11, and the single department 2. Row 0 awaits review by
	 * user 11; row 1 is already approved with 11 as buyer. STEP ends in a comma, so it must always
	 * be followed by another key.
	 */
	static final String PURCHASE = "{\"tables\":{\"config\":[{\"code\":\"0322\",\"purchaseFlg\":\"2\"," + STEP
			+ "\"auditProInfo\":[{\"process_id\":\"1\",\"node_index\":\"1\",\"node_role\":\"role1\",\"role_name\":\"校长\"}],"
			+ "\"typeMap\":[{\"type_name\":\"办公用品\",\"type_id\":\"t1\",\"popedom_user\":\"11\",\"price\":\"1000\"}],"
			+ "\"userDept\":[{\"dept_name\":\"教务处\",\"dept_id\":\"2\"}]}],"
			+ "\"purchases\":[{\"purchase_id\":\"1\"," + ROW + ",\"auditing_user_list\":\"11\",\"purchase_user\":\"\",\"auditing_status\":\"0\","
			+ "\"node_status\":\"0\",\"node_index\":\"1\",\"status1\":\"\",\"advice1\":\"\",\"purchase_status\":\"0\",\"dept_flg\":\"0\"},"
			+ "{\"purchase_id\":\"2\"," + ROW + ",\"auditing_user_list\":\"\",\"purchase_user\":\"11\",\"auditing_status\":\"1\",\"node_status\":\"1\","
			+ "\"node_index\":\"1\",\"status1\":\"1\",\"advice1\":\"同意\",\"purchase_status\":\"0\"}],"
			+ "\"handlers\":[{\"id\":\"21\",\"name\":\"孙主任\",\"type\":\"1\"},{\"id\":\"22\",\"name\":\"周主任\",\"type\":\"1\"}],"
			+ "\"departments\":[{\"department_id\":\"1\",\"type\":\"1\",\"userlst\":[{\"user_id\":\"11\",\"user_name\":\"张老师\"},"
			+ "{\"user_id\":\"30\",\"user_name\":\"老师30\"},{\"user_id\":\"31\",\"user_name\":\"老师31\"}]}]}}";

	@Test
	public void purchaseRequestOldFlow() throws Exception {
		// Both tests that use this seed start from fresh server tables, so row indexes 0 and 1 are
		// always the seeded rows.
		startServer(PURCHASE);
		signedIn("11", "zhang", "张老师", "1");
		Activity list = openMenu("Purchase", "申购");
		ListView lv = (ListView) list.findViewById(R.id.list_view);
		// The list fills after the screen opens, so the test polls instead of reading the adapter
		// at once.
		waitFor(() -> rows(lv) == 2);
		// The row title joins type_name and purchase_name from ROW.
		assertEquals(" < 办公用品 > 打印纸", rowText(lv, 0, R.id.txt1));
		assertEquals("待审核", rowText(lv, 0, R.id.txt2));

		// a new request: the form checks its fields in order, then sends them with the next step's handler
		click(list, R.id.top_imgbtnr);
		Intent form = nextStarted(list);
		ShoppingAddActivity add = open(form);
		Spinner dept = spinner(add, R.id.sp_dept);
		waitFor(() -> dept.getAdapter() != null);
		// With every field empty the first check to fail is the name; each later call gets one
		// field further down the order: name, purpose, department, next-step handler.
		add.baocun(null);
		assertEquals("请输入名称!", toast());
		type(add, R.id.edt_name, "白板笔");
		type(add, R.id.edt_num, "4");
		type(add, R.id.edt_price, "100");
		add.baocun(null);
		assertEquals("请输入用途!", toast());
		type(add, R.id.edt_why, "上课用");
		type(add, R.id.edt_time, "2026-03-09 08:00");
		add.baocun(null);
		assertEquals("请选择部门!", toast());
		// Index 1 rather than 0, so the first spinner entry is taken to be a placeholder; the
		// saved row must carry department 2 from userDept.
		dept.setSelection(1);
		add.baocun(null);
		assertEquals("请选择下步任务及办理对象！", toast());
		pickHandler(add);
		add.baocun(null);
		waitFor(add::isFinishing);
		// New rows are appended after the two seeded ones, hence index 2.
		JSONObject made = server.table("purchases").getJSONObject(2);
		assertEquals("白板笔", made.getString("purchase_name"));
		// The form's price field holds the total: 100 typed for 4 items is stored as i1 100 and a
		// per-item price of 100 / 4 = 25.
		assertEquals("25", made.getString("price"));
		assertEquals("100", made.getString("i1"));
		assertEquals("2", made.getString("dept_id"));
		assertEquals("教务处", made.getString("dept_name"));
		// only the handler picked may approve it: not the applicant
		shadowOf(list).receiveResult(form, Activity.RESULT_OK, shadowOf(add).getResultIntent());
		waitFor(() -> rows(lv) == 3);
		clickRow(lv, 2);
		Intent mine = nextStarted(list);
		ShoppingInfoActivity own = open(mine);
		waitFor(() -> text(own, R.id.txt2).equals("白板笔"));
		assertEquals("办公用品", text(own, R.id.txt1));
		// The applicant, 11, is not the picked handler, so the approve button stays hidden even
		// though 11 reviews row 0.
		assertEquals(View.GONE, own.findViewById(R.id.ok_btn).getVisibility());

		// the approver passes row 1 and names the buyers (at most three), whom the list then shows
		clickRow(lv, 0);
		Intent toAudit = nextStarted(list);
		ShoppingInfoActivity audit = open(toAudit);
		waitFor(() -> text(audit, R.id.txt2).equals("打印纸"));
		// User 11 is in row 0's auditing_user_list, so here the button shows.
		assertEquals(View.VISIBLE, audit.findViewById(R.id.ok_btn).getVisibility());
		((RadioButton) audit.findViewById(R.id.rdb_ok4)).setChecked(true);
		type(audit, R.id.edt_deal_yj, "同意购买");
		type(audit, R.id.edt_deal_time, "2026-03-06");
		// Four ids are picked to trip the limit of three; the second pick replaces the first
		// rather than adding to it.
		pickBuyers(audit, "30", "31", "32", "33");
		audit.shenhe_shop(null);
		assertEquals("最多可选3个购物人！", toast());
		pickBuyers(audit, "30", "31");
		audit.shenhe_shop(null);
		waitFor(audit::isFinishing);
		JSONObject passed = server.table("purchases").getJSONObject(0);
		assertEquals("1", passed.getString("status1"));
		assertEquals("同意购买", passed.getString("advice1"));
		// Buyer ids are stored joined by a pipe, in the order picked.
		assertEquals("30|31", passed.getString("purchase_user"));
		shadowOf(list).receiveResult(toAudit, Activity.RESULT_OK, shadowOf(audit).getResultIntent());
		// The names shown match both the names the picker returned and the users of department 1
		// on the server.
		waitFor(() -> "指定购物人：老师30、老师31".equals(rowText(lv, 0, R.id.txt6)));

		// the buyer of row 2 confirms the purchase
		clickRow(lv, 1);
		ShoppingInfoActivity buy = open(nextStarted(list));
		waitFor(() -> text(buy, R.id.txt2).equals("打印纸"));
		((RadioButton) buy.findViewById(R.id.rdb_ok2)).setChecked(true);
		type(buy, R.id.edt_deal_time, "2026-03-07");
		buy.shenhe_shop(null);
		waitFor(buy::isFinishing);
		assertEquals("1", server.table("purchases").getJSONObject(1).getString("purchase_status"));
		// The date typed on the screen is stored unchanged as purchase_date.
		assertEquals("2026-03-07", server.table("purchases").getJSONObject(1).getString("purchase_date"));

		// the handler picked for the new request's next step may approve it
		signedIn("21", "sun", "孙主任", "1");
		// Reopening the same intent after switching user reloads the detail for user 21, handler
		// 21 of the seeded handlers.
		ShoppingInfoActivity handler = open(mine);
		waitFor(() -> text(handler, R.id.txt2).equals("白板笔"));
		assertEquals(View.VISIBLE, handler.findViewById(R.id.ok_btn).getVisibility());
	}

	/** A user whose id is only part of the reviewer's ("1" in "11") gets no 未处理 mark and no review controls. */
	@Test
	public void reviewOnlyByAListedReviewer() throws Exception {
		startServer(PURCHASE);
		// User 1 differs from reviewer 11 only by a digit, so a substring match on the reviewer
		// list would wrongly grant review here.
		signedIn("1", "li", "李老师", "1");
		Activity list = openMenu("Purchase", "申购");
		ListView lv = (ListView) list.findViewById(R.id.list_view);
		waitFor(() -> rows(lv) == 2);
		assertEquals(View.GONE, row(lv, 0).findViewById(R.id.wcl).getVisibility());
		clickRow(lv, 0);
		ShoppingInfoActivity info = open(nextStarted(list));
		waitFor(() -> text(info, R.id.txt2).equals("打印纸"));
		// The detail screen must agree with the list: no review button for user 1.
		assertEquals(View.GONE, info.findViewById(R.id.ok_btn).getVisibility());
	}

	@Test
	public void purchaseRequestNewFlow() throws Exception {
		// Same seed, but purchaseFlg 1 switches the form and detail screens to the flow without
		// the workflow step.
		startServer(PURCHASE.replace("\"purchaseFlg\":\"2\"", "\"purchaseFlg\":\"1\""));
		signedIn("11", "zhang", "张老师", "1");
		Activity list = openMenu("nPurchase", "申购");
		ListView lv = (ListView) list.findViewById(R.id.list_view);
		waitFor(() -> rows(lv) == 2);
		assertEquals(" < 办公用品 > 打印纸", rowText(lv, 0, R.id.txt1));

		click(list, R.id.top_imgbtnr);
		ShoppingAddActivity1 add = open(nextStarted(list));
		waitFor(() -> spinner(add, R.id.sp_type).getAdapter() != null);
		type(add, R.id.edt_name, "粉笔");
		type(add, R.id.edt_num, "20");
		// This form checks the total before the purpose, unlike the old form, and asks for no
		// department.
		add.baocun(null);
		assertEquals("请输入总价!", toast());
		type(add, R.id.edt_price, "40");
		type(add, R.id.edt_why, "上课用");
		type(add, R.id.edt_time, "2026-03-09 08:00");
		add.baocun(null);
		waitFor(add::isFinishing);
		JSONObject made = server.table("purchases").getJSONObject(2);
		assertEquals("粉笔", made.getString("purchase_name"));
		// No department was ever chosen in this form, so the saved row has an empty dept_id.
		assertEquals("", made.getString("dept_id"));

		// row 1 costs more than its type's review price: department review, school review, then the purchase
		clickRow(lv, 0);
		Intent open = nextStarted(list);
		// the detail loads twice (at once, and again once the settings say a review is due); the second decides
		ShoppingInfoActivity1 dept = open(open);
		// Waiting for this label to hide is how the test knows the second load has finished and
		// the department review controls are the ones in force.
		waitFor(() -> dept.findViewById(R.id.tv_ds1).getVisibility() == View.GONE);
		((RadioButton) dept.findViewById(R.id.rdb_okys1)).setChecked(true);
		dept.shenhe_shop(null);
		waitFor(dept::isFinishing);
		assertEquals("1", server.table("purchases").getJSONObject(0).getString("dept_flg"));
		assertEquals("1", server.table("purchases").getJSONObject(0).getString("dept_status"));

		// The same intent is opened again; which stage the screen shows is chosen from the row as
		// the server now holds it.
		ShoppingInfoActivity1 school = open(open);
		waitFor(() -> school.findViewById(R.id.txt_deal_sh4).getVisibility() == View.GONE);
		((RadioButton) school.findViewById(R.id.rdb_ok4)).setChecked(true);
		type(school, R.id.edt_deal_yj, "可以");
		// The buyer's name in purchase_user_name comes from the picker's names list, built here as
		// 老师 plus id, yet the asserted name is 张老师, the server's name for user 11.
		pickBuyers(school, "11");
		school.shenhe_shop(null);
		waitFor(school::isFinishing);
		assertEquals("1", server.table("purchases").getJSONObject(0).getString("auditing_status"));
		assertEquals("11", server.table("purchases").getJSONObject(0).getString("purchase_user"));
		assertEquals("张老师", server.table("purchases").getJSONObject(0).getString("purchase_user_name"));

		ShoppingInfoActivity1 buy = open(open);
		// Once the radio group of the earlier stage is hidden, the screen is at the purchase
		// stage.
		waitFor(() -> buy.findViewById(R.id.rdg_ys1).getVisibility() == View.GONE);
		((RadioButton) buy.findViewById(R.id.rdb_ok2)).setChecked(true);
		buy.shenhe_shop(null);
		waitFor(buy::isFinishing);
		assertEquals("1", server.table("purchases").getJSONObject(0).getString("purchase_status"));

		// the school turns its purchase workflow on: the handler picked for the next step may approve, no one else
		server.table("config").getJSONObject(0).put("purchaseFlg", "2");
		click(list, R.id.top_imgbtnr);
		Intent form = nextStarted(list);
		ShoppingAddActivity1 flow = open(form);
		// The form is ready only once this view exists; typing before then would race its setup.
		waitFor(() -> flow.findViewById(27000) != null);
		type(flow, R.id.edt_name, "投影幕");
		type(flow, R.id.edt_num, "1");
		type(flow, R.id.edt_price, "2000");
		type(flow, R.id.edt_why, "多媒体教室");
		type(flow, R.id.edt_time, "2026-03-12 08:00");
		// Without a handler picked, this form with the workflow on would not save, as in the old
		// flow.
		pickHandler(flow);
		flow.baocun(null);
		waitFor(flow::isFinishing);
		shadowOf(list).receiveResult(form, Activity.RESULT_OK, shadowOf(flow).getResultIntent());
		// Three earlier rows plus this one; the new request is the last row, index 3.
		waitFor(() -> rows(lv) == 4);
		clickRow(lv, 3);
		Intent opened = nextStarted(list);
		ShoppingInfoActivity1 own = open(opened);
		// The detail shows the total with a currency suffix, which marks the load as done.
		waitFor(() -> text(own, R.id.txt9).equals("2000(元)"));
		assertEquals(View.GONE, own.findViewById(R.id.ok_btn).getVisibility());
		signedIn("21", "sun", "孙主任", "1");
		ShoppingInfoActivity1 handler = open(opened);
		waitFor(() -> text(handler, R.id.txt9).equals("2000(元)"));
		assertEquals(View.VISIBLE, handler.findViewById(R.id.ok_btn).getVisibility());
	}

	/** Picks the next step's handler (孙主任, 21) in the workflow's own picker that the purchase form opens. */
	static void pickHandler(Activity form) throws Exception {
		GwselectRyActivity pick = pickFirstHandler(form);
		// The picker's confirmation is run through broadcastTo with the form, and only after it
		// does the form show the chosen handler's name.
		broadcastTo(form, () -> pick.sure(null));
		assertEquals("孙主任", text(form, 28000));
	}

	/** Chooses buyers in the person picker the screen opens (its answer: ids and names). */
	static void pickBuyers(Activity screen, String... ids) {
		// Only these two screens are supported; any other activity fails the cast.
		if (screen instanceof ShoppingInfoActivity) {
			((ShoppingInfoActivity) screen).selsectUser(null);
		} else {
			((ShoppingInfoActivity1) screen).selsectUser(null);
		}
		// The picker is never really started; the test answers it directly with the result it
		// would return.
		Intent picker = nextStarted(screen);
		ArrayList<String> names = new ArrayList<String>();
		for (String id : ids) {
			names.add("老师" + id);
		}
		// The ids and names lists are parallel, one name per id, as the screens read them by
		// position.
		shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent()
				.putStringArrayListExtra("ids", new ArrayList<String>(Arrays.asList(ids))).putStringArrayListExtra("names", names));
	}

	@Test
	public void borrowEquipment() throws Exception {
		// Seed with one item kind of 6 units, user 11 as manager, one pending borrow by user 30
		// and one approved borrow by user 11, each of one unit.
		startServer("{\"tables\":{\"config\":[{\"code\":\"0314\",\"managers\":\"11\",\"typeMap\":[{\"type_id\":\"e1\",\"type_name\":\"电教设备\"}]}],"
				+ "\"equipment\":[{\"type_id\":\"e1\",\"child_type_id\":\"c1\",\"child_type_name\":\"投影仪\",\"s1\":\"0\",\"property_status_value\":\"完好\","
				+ "\"type_num\":\"6\",\"remark\":\"\"}],"
				+ "\"borrows\":[{\"oea_id\":\"1\",\"apply_name\":\"李老师\",\"applicant\":\"30\",\"child_type_id\":\"c1\",\"type_id\":\"e1\",\"type_name\":\"电教设备\",\"child_type_name\":\"投影仪\",\"type_child_s1\":\"0\","
				+ "\"borrow_num\":\"1\",\"borrow_remark\":\"公开课\",\"begin_time\":\"2026-03-02 08:00:00\",\"end_time\":\"2026-03-02 12:00:00\",\"apply_time\":\"2026-03-01 08:00:00\","
				+ "\"auditing_status\":\"0\",\"give_back\":\"0\",\"appraise_remark\":\"\"},"
				+ "{\"oea_id\":\"2\",\"apply_name\":\"张老师\",\"applicant\":\"11\",\"child_type_id\":\"c1\",\"type_id\":\"e1\",\"type_name\":\"电教设备\",\"child_type_name\":\"投影仪\",\"type_child_s1\":\"0\","
				+ "\"borrow_num\":\"1\",\"borrow_remark\":\"开会\",\"begin_time\":\"2026-03-03 08:00:00\",\"end_time\":\"2026-03-03 12:00:00\",\"apply_time\":\"2026-03-01 08:00:00\","
				+ "\"auditing_status\":\"1\",\"give_back\":\"0\",\"appraise_remark\":\"\"}]}}");
		signedIn("11", "zhang", "张老师", "1");
		Activity list = openMenu("Equipment", "设备借用");
		// The list builds one list view per tab; there are three once it has loaded.
		waitFor(() -> ((ShoppingUseListActivity) list).listViews.size() == 3);
		assertEquals(3, NewsJobsTest.tabs(list).size());
		ListView lv = (ListView) ((ShoppingUseListActivity) list).listViews.get(0).findViewById(R.id.list_view);
		waitFor(() -> rows(lv) == 2);
		assertEquals("电教设备 > 投影仪(普通)", rowText(lv, 0, R.id.txt1));

		// borrowing: kind, item, number, times (the return no earlier than the borrowing), a note
		click(list, R.id.top_imgbtnr);
		ShoppingUseAddActivity add = open(nextStarted(list));
		Spinner item = spinner(add, R.id.sp_type2);
		waitFor(() -> item.getAdapter() != null);
		// An empty form fails first on the number to borrow.
		add.sure(null);
		assertEquals("请输入借用数量!", toast());
		type(add, R.id.edt_num, "2");
		// the first time picked, with the other still empty, is taken
		click(add, R.id.edt_time);
		pressOk();
		assertFalse(text(add, R.id.edt_time).isEmpty());
		// The return time is set earlier than the borrowing time so the date check on edt_time2
		// can be shown to fire.
		type(add, R.id.edt_time, "2026-03-10 08:00");
		type(add, R.id.edt_time2, "2026-03-09 08:00");
		click(add, R.id.edt_time2);
		// The check runs when the picker is confirmed, so the toast appears without pressing save.
		pressOk();
		waitForToast("归还时间不能早于借用时间");
		type(add, R.id.edt_time2, "2026-03-10 12:00");
		add.sure(null);
		assertEquals("请输入借用说明!", toast());
		type(add, R.id.edt_remark, "上公开课");
		add.sure(null);
		waitFor(add::isFinishing);
		// The new borrow is the third row; the applicant is the signed-in user, and end_time keeps
		// the minutes-only format typed.
		JSONObject made = server.table("borrows").getJSONObject(2);
		assertEquals("11", made.getString("applicant"));
		assertEquals("c1", made.getString("child_type_id"));
		assertEquals("电教设备", made.getString("type_name"));
		assertEquals("2026-03-10 12:00", made.getString("end_time"));
		// what is lent is no longer offered; the tabs list the pending requests and the user's own
		assertEquals("投影仪(完好)(可借数：2)", offered(list));
		ListView pending = tab(list, 1);
		// Pending holds the two rows with auditing_status 0: seeded row 0 and the new one.
		waitFor(() -> rows(pending) == 2);
		ListView mine = tab(list, 2);
		// The user's own rows are those with applicant 11: seeded row 1 and the new one, which is
		// last.
		waitFor(() -> rows(mine) == 2);
		assertEquals("电教设备 > 投影仪(普通)", rowText(mine, 1, R.id.txt1));
		assertEquals("待审核", rowText(mine, 1, R.id.txt2));

		// the manager turns down row 1: a reason is required
		clickRow(lv, 0);
		ShoppingUseInfoActivity audit = open(nextStarted(list));
		waitFor(() -> audit.findViewById(R.id.top_sure_btn).getVisibility() == View.VISIBLE);
		((RadioButton) audit.findViewById(R.id.rdb_ok_no)).setChecked(true);
		click(audit, R.id.top_sure_btn);
		assertEquals("请填写驳回理由！", toast());
		type(audit, R.id.edt_ly, "已借出");
		JSONObject first = server.table("borrows").getJSONObject(0);
		// The record's id is changed on the server so the submit finds nothing and the failure
		// toast can be checked; the id is restored before the real submit.
		first.put("oea_id", "gone");
		click(audit, R.id.top_sure_btn);
		waitForToast("审核提交失败，没有找到记录");
		first.put("oea_id", "1");
		click(audit, R.id.top_sure_btn);
		waitFor(audit::isFinishing);
		assertEquals("2", server.table("borrows").getJSONObject(0).getString("auditing_status"));
		assertEquals("已借出", server.table("borrows").getJSONObject(0).getString("auditing_reason"));
		ListView left = tab(list, 1);
		// The turned-down request leaves the pending tab, so one row is left.
		waitFor(() -> rows(left) == 1);

		// row 2 (own, approved): the manager marks it returned, the applicant appraises it
		clickRow(lv, 1);
		ShoppingUseInfoActivity back = open(nextStarted(list));
		// The radio for not returned shows as checked once the row with give_back 0 has loaded.
		waitFor(() -> ((RadioButton) back.findViewById(R.id.rdb_ok_no2)).isChecked());
		((RadioButton) back.findViewById(R.id.rdb_ok2)).performClick();
		waitForToast("提交成功！");
		assertEquals("1", server.table("borrows").getJSONObject(1).getString("give_back"));
		waitFor(() -> text(back, R.id.edt_nr).equals("点击进行评价"));
		click(back, R.id.edt_nr);
		Intent ask = nextStarted(back);
		InputActivity input = open(ask);
		type(input, R.id.edt_value, "好用");
		input.sure(null);
		// The input screen's result is relayed by hand, since it is not really started.
		shadowOf(back).receiveResult(ask, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
		waitForToast("评价成功！");
		assertEquals("好用", server.table("borrows").getJSONObject(1).getString("appraise_remark"));
		// what came back (and what was turned down) is offered again
		assertEquals("投影仪(完好)(可借数：4)", offered(list));
	}

	/** Taps tab i of the borrowing list; its rows are in the list view it returns. */
	static ListView tab(Activity list, int i) {
		// The tab must be clicked before its list view is read, as the rows are checked after the
		// tab is selected.
		NewsJobsTest.tab(list, i).performClick();
		return (ListView) ((ShoppingUseListActivity) list).listViews.get(i).findViewById(R.id.list_view);
	}

	/** What the borrowing form offers of the first item (its name, state and how many are left to lend). */
	static String offered(Activity list) throws Exception {
		click(list, R.id.top_imgbtnr);
		ShoppingUseAddActivity add = open(nextStarted(list));
		Spinner item = spinner(add, R.id.sp_type2);
		waitFor(() -> item.getAdapter() != null);
		// String.valueOf turns a missing selection into the text "null", so a missing item fails
		// the comparison instead of throwing.
		return String.valueOf(item.getSelectedItem());
	}
}
