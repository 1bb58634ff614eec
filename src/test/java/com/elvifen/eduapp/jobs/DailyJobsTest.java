package com.elvifen.eduapp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elvifen.eduapp.JobTestBase;
import com.elvifen.eduapp.R;
import com.elvifen.eduapp.activity.DiaoCInfoActivity;
import com.elvifen.eduapp.activity.DiaoCListActivity;
import com.elvifen.eduapp.activity.FoodMenuActivity;
import com.elvifen.eduapp.activity.SignInActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/** Attendance sign-in/out with the location, questionnaires, canteen meals. */
public class DailyJobsTest extends JobTestBase {

	/**
	 * The school's sign-in settings (the whole day; sign-out needed; windows open all day, "24:00" being the day's end, so
	 * no minute of the day closes them); whether the user signed in or out is worked out from "signins".
	 */
	static final String SIGN_IN = "\"signinset\":[{\"loginname\":\"zhang\",\"signInFlg\":0,\"i1\":1,\"i2\":\"1\",\"beginTime\":\"00:00\","
			+ "\"beginTime1\":\"00:00\",\"beginTime2\":\"24:00\",\"endTime\":\"24:00\",\"endTime1\":\"00:00\",\"endTime2\":\"24:00\"}]}}";

	@Test
	public void signInAndOutWithTheLocation() throws Exception {
		// the user signed in on another day, another teacher today
		String today = serverToday();
		startServer("{\"tables\":{\"signins\":[{\"loginname\":\"zhang\",\"name\":\"张老师\",\"sign_in_time\":\"2020-03-02 08:00:00\",\"status\":\"0\","
				+ "\"reason\":\"\",\"quit_time\":\"2020-03-02 17:00:00\",\"quit_status\":\"0\",\"quit_reason\":\"\"},"
				+ "{\"loginname\":\"li\",\"name\":\"李老师\",\"sign_in_time\":\"" + today + " 08:00:00\",\"status\":\"0\"}]," + SIGN_IN);
		signedIn("11", "zhang", "张老师", "1");
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		shadowOf((TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(30.1);
		fix.setLongitude(120.2);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);

		SignInActivity sign = openMenu("SignIn", "考勤");
		LinearLayout rows = (LinearLayout) sign.findViewById(R.id.layout1);
		waitFor(() -> rows.getChildCount() == 2 && text(sign, R.id.address).equals("30.100000 120.200000"));
		Button in = (Button) rows.getChildAt(0).findViewById(R.id.btn1);
		assertEquals("签到", in.getText().toString());
		// the stand-in on a machine in another zone than the school's
		TimeZone machine = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		try {
			in.performClick();
			waitForToast("签到成功");
		} finally {
			TimeZone.setDefault(machine);
		}
		JSONObject record = server.table("signins").getJSONObject(2);
		// the time stored, read in GMT+8, is the time the screen's clock showed (GMT+8, from the server's sys_time)
		SimpleDateFormat school = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		school.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		String clock = text(sign, R.id.now_time);
		long shown = school.parse(today.substring(0, 5) + clock.substring(0, 14)).getTime();
		assertTrue(record.getString("sign_in_time") + " shown as " + clock,
				Math.abs(school.parse(record.getString("sign_in_time")).getTime() - shown) < 60000);
		assertEquals("30.100000 120.200000", record.getString("address"));
		assertEquals("860000000000001", record.getString("imei"));
		// the screen re-reads the settings: signed in today, it offers no second 签到
		waitFor(() -> "已签到".equals(((Button) rows.getChildAt(0).findViewById(R.id.btn1)).getText().toString()));

		// signing out before the end of the day is leaving early: a reason is required
		((Button) rows.getChildAt(1).findViewById(R.id.btn1)).performClick();
		assertEquals("请务必填写早退原因！", toast());
		((EditText) rows.getChildAt(1).findViewById(R.id.edt1)).setText("去医院");
		rows.getChildAt(1).findViewById(R.id.btn1).performClick();
		waitForToast("签退成功");
		assertEquals("去医院|1", record.getString("quit_reason") + "|" + record.getString("quit_status"));
		assertEquals(3, server.table("signins").length());

		// the detail list shows the user's days, today's with its sign-out time and reason
		click(sign, R.id.top_imgbtnr);
		Activity list = open(nextStarted(sign));
		ListView lv = (ListView) list.findViewById(R.id.list_view);
		waitFor(() -> rows(lv) == 2);
		assertTrue(rowText(lv, 1, R.id.txt1).startsWith(today));
		assertTrue(rowText(lv, 1).contains("签退：|" + record.getString("quit_time").substring(11) + "|早退(去医院)|"));
		// a full page offers more; the short last page takes the offer away
		for (int i = 0; i < 9; i++) {
			server.table("signins").put(new JSONObject(server.table("signins").getJSONObject(0).toString()));
		}
		click(sign, R.id.top_imgbtnr);
		ListView days = open(nextStarted(sign)).findViewById(R.id.list_view);
		waitFor(() -> rows(days) == 10);
		View footer = days.getAdapter().getView(days.getAdapter().getCount() - 1, null, days);
		footer.findViewById(R.id.footer_more_btn).performClick();
		waitFor(() -> rows(days) == 11);
		assertTrue(footer.getPaddingTop() < 0);
		close(sign);
	}

	@Test
	public void signInWithoutAFix() throws Exception {
		startServer("{\"tables\":{" + SIGN_IN);
		signedIn("11", "zhang", "张老师", "1");
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		SignInActivity sign = openMenu("SignIn", "考勤");
		assertEquals("定位失败", toast());
		LinearLayout rows = (LinearLayout) sign.findViewById(R.id.layout1);
		waitFor(() -> rows.getChildCount() == 2);
		rows.getChildAt(0).findViewById(R.id.btn1).performClick();
		assertEquals("正在获取位置信息,请稍后！", toast());
		assertEquals(0, server.table("signins").length());
		close(sign);
	}

	/** Leaves the screen for good (its clock thread stops with it). */
	static void close(Activity screen) {
		org.robolectric.shadows.ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(screen);
	}

	/**
	 * Two questionnaires; two teachers answered the first (each with a text for its second choice, one with a suggestion),
	 * the user the second.
	 */
	static final String SURVEY = "{\"tables\":{\"questionnaires\":["
			+ "{\"questionnaire_id\":\"5\",\"title\":\"食堂满意度\",\"begin_date\":\"2026-03-01\",\"end_date\":\"2026-03-31\",\"name\":\"王主任\","
			+ "\"valid_flg\":\"1\",\"vote_flag\":\"1\",\"view_flag\":\"1\",\"has_suggest\":\"1\",\"questionnaireitems\":["
			+ "{\"questionnaire_no\":\"q1\",\"check_type\":\"0\",\"choose_limit\":\"0\",\"item_title\":\"饭菜口味\",\"item_ct\":\"2\","
			+ "\"item1\":\"好\",\"item_type1\":\"0\",\"item2\":\"差\",\"item_type2\":\"1\"},"
			+ "{\"questionnaire_no\":\"q2\",\"check_type\":\"1\",\"choose_limit\":\"1\",\"item_title\":\"想加什么\",\"item_ct\":\"2\","
			+ "\"item1\":\"面\",\"item_type1\":\"0\",\"item2\":\"饺子\",\"item_type2\":\"0\"}]},"
			+ "{\"questionnaire_id\":\"6\",\"title\":\"春游地点\",\"begin_date\":\"2026-02-01\",\"end_date\":\"2026-02-10\",\"name\":\"王主任\","
			+ "\"valid_flg\":\"1\",\"vote_flag\":\"1\",\"view_flag\":\"1\",\"has_suggest\":\"0\",\"questionnaireitems\":[]}],"
			+ "\"answers\":[{\"questionnaireId\":\"5\",\"loginname\":\"li\",\"username\":\"李老师\",\"choseValueList\":\"q1=2=太咸;q2=1\"},"
			+ "{\"questionnaireId\":\"5\",\"loginname\":\"wang\",\"username\":\"王老师\",\"choseValueList\":\"q1=2=太油\"},"
			+ "{\"questionnaireId\":\"6\",\"loginname\":\"zhang\",\"choseValueList\":\"\"}],"
			+ "\"suggestions\":[{\"questionnaireId\":\"5\",\"suggest_content\":\"少放盐\",\"name\":\"李老师\",\"suggest_time\":\"2026-03-02 10:00:00\"}]}}";

	/** What question block i of a result screen shows: per choice its votes and share ("1票 33%"), else its texts. */
	static String shown(Activity result, int i) {
		ViewGroup items = (ViewGroup) ((ViewGroup) result.findViewById(R.id.question_layout)).getChildAt(i).findViewById(R.id.question_item_layout);
		StringBuilder sb = new StringBuilder();
		for (int j = 0; j < items.getChildCount(); j++) {
			View c = items.getChildAt(j);
			TextView count = c.findViewById(R.id.count), share = c.findViewById(R.id.num);
			sb.append(count != null ? count.getText() + " " + share.getText() : ((TextView) c).getText()).append("|");
		}
		return sb.toString();
	}

	@Test
	public void answerAQuestionnaireAndSeeTheResults() throws Exception {
		startServer(SURVEY);
		signedIn("11", "zhang", "张老师", "1");
		DiaoCListActivity list = openMenu("Questionnaire", "问卷调查");
		ListView lv = (ListView) list.findViewById(R.id.list_view);
		waitFor(() -> rows(lv) == 2);
		assertEquals("食堂满意度", rowText(lv, 0, R.id.title));
		// not yet answered: red
		assertEquals(Color.RED, ((TextView) row(lv, 0).findViewById(R.id.title)).getCurrentTextColor());

		// already voted on the second one
		clickRow(lv, 1);
		DiaoCInfoActivity voted = open(nextStarted(list));
		voted.vote(null);
		assertEquals("抱歉,您已经投过票了！", toast());

		clickRow(lv, 0);
		Intent open = nextStarted(list);
		// A vote broadcasts IS_READ to the list's adapter, which casts the context it gets to the list screen.
		// Android hands a receiver the Activity it was registered on; Robolectric hands it the ContextImpl.
		for (android.content.BroadcastReceiver r : shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
				.getReceiversForIntent(new Intent("com.elvifen.eduapp.IS_READ"))) {
			context().unregisterReceiver(r);
		}
		DiaoCInfoActivity info = open(open);
		LinearLayout questions = (LinearLayout) info.findViewById(R.id.question_layout);
		waitFor(() -> questions.getChildCount() == 3);
		info.vote(null);
		assertEquals("第1题您还没选择！", toast());
		RadioGroup q1 = (RadioGroup) ((ViewGroup) questions.getChildAt(0).findViewById(R.id.question_item_layout)).getChildAt(0);
		q1.getChildAt(0).performClick();
		ViewGroup q2 = (ViewGroup) questions.getChildAt(1).findViewById(R.id.question_item_layout);
		((CheckBox) q2.getChildAt(0)).performClick();
		((CheckBox) q2.getChildAt(1)).performClick();
		info.vote(null);
		assertEquals("第2题最多可选1项", toast());
		((CheckBox) q2.getChildAt(0)).performClick();
		((EditText) info.findViewById(R.id.about_tv)).setText("多些蔬菜");
		info.vote(null);
		waitFor(info::isFinishing);
		JSONObject answer = server.table("answers").getJSONObject(3);
		assertEquals("q1=1;q2=2", answer.getString("choseValueList"));

		// the list, reloaded as the vote's broadcast asks, knows the user voted
		list.onRefresh();
		waitFor(() -> ((TextView) row(lv, 0).findViewById(R.id.title)).getCurrentTextColor() == Color.BLACK);

		// the results count the vote, and the suggestions behind them
		DiaoCInfoActivity again = open(open);
		again.look(null);
		Activity result = open(nextStarted(again));
		LinearLayout blocks = (LinearLayout) result.findViewById(R.id.question_layout);
		waitFor(() -> blocks.getChildCount() == 3);
		assertEquals("1票 33%|2票 66%|", shown(result, 0));
		assertEquals("1票 50%|1票 50%|", shown(result, 1));
		assertEquals("共 2 条|点击查看>>>|", shown(result, 2));
		ViewGroup ideas = (ViewGroup) blocks.getChildAt(2).findViewById(R.id.question_item_layout);
		ideas.getChildAt(1).performClick();
		Activity more = open(nextStarted(result));
		ListView ml = (ListView) more.findViewById(R.id.gwlist_view);
		waitFor(() -> rows(ml) == 2);
		assertEquals("多些蔬菜", rowText(ml, 1, R.id.title));
		// the texts given with a choice, each with its writer, behind the choice's "more" link
		((ViewGroup) blocks.getChildAt(0).findViewById(R.id.question_item_layout)).getChildAt(1).findViewById(R.id.more).performClick();
		ListView tl = (ListView) open(nextStarted(result)).findViewById(R.id.gwlist_view);
		waitFor(() -> rows(tl) == 2);
		assertEquals("太油|王老师", rowText(tl, 1, R.id.title) + "|" + rowText(tl, 1, R.id.name));

		// a choice with more than 100 votes fills its bar by its share
		for (int i = 0; i < 150; i++) {
			server.table("answers").put(new JSONObject().put("questionnaireId", "5").put("loginname", "t" + i).put("choseValueList", "q1=1"));
		}
		again.look(null);
		ViewGroup many = open(nextStarted(again)).findViewById(R.id.question_layout);
		waitFor(() -> many.getChildCount() == 3);
		ProgressBar bar = ((ViewGroup) many.getChildAt(0).findViewById(R.id.question_item_layout)).getChildAt(0).findViewById(R.id.bar);
		assertEquals("151/153", bar.getProgress() + "/" + bar.getMax());
	}

	@Test
	public void orderMealsInTheCanteen() throws Exception {
		// the user ordered breakfast for tomorrow and more for the day after, another teacher lunch; the canteen takes
		// orders for tomorrow until the day ends
		String tomorrow = java.time.LocalDate.parse(serverToday()).plusDays(1).toString();
		String after = java.time.LocalDate.parse(serverToday()).plusDays(2).toString();
		startServer("{\"tables\":{\"repast\":[{\"canRepast\":0,\"time\":\"24:00\","
				+ "\"data\":[{\"name\":\"fooda\"},{\"name\":\"foodb\"},{\"name\":\"foodc\"},{\"name\":\"foodaHou\"},{\"name\":\"foodbHou\"},{\"name\":\"foodcHou\"}]}],"
				+ "\"orders\":[{\"loginname\":\"zhang\",\"meals\":\"fooda\",\"date\":\"" + tomorrow + "\"},{\"loginname\":\"li\",\"meals\":\"foodb\",\"date\":\"" + tomorrow + "\"},"
				+ "{\"loginname\":\"zhang\",\"meals\":\"foodb|foodc\",\"date\":\"" + after + "\"}]}}");
		signedIn("11", "zhang", "张老师", "1");
		FoodMenuActivity food = openMenu("FoodMenu", "教师订餐");
		waitFor(() -> text(food, R.id.tv_date).equals("就餐日期(" + tomorrow + ")"));
		ListView meals = ((PullToRefreshListView) food.findViewById(R.id.lv_food_menu)).getRefreshableView();
		assertEquals(3, rows(meals));
		assertEquals("已订餐|未订餐|未订餐", rowText(meals, 0, android.R.id.text2) + "|" + rowText(meals, 1, android.R.id.text2) + "|"
				+ rowText(meals, 2, android.R.id.text2));

		click(food, R.id.btn_food);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		pressOk();
		waitForToast("订餐成功");
		JSONObject order = server.table("orders").getJSONObject(3);
		assertEquals("fooda|foodc", order.getString("meals"));
		assertEquals(tomorrow, order.getString("date"));
		// the refreshed flags show the order
		waitFor(() -> rows(meals) == 3 && rowText(meals, 2, android.R.id.text2).equals("已订餐"));
		assertEquals("已订餐|未订餐", rowText(meals, 0, android.R.id.text2) + "|" + rowText(meals, 1, android.R.id.text2));
	}
}
