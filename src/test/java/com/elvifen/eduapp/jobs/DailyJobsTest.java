package com.elvifen.eduapp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elvifen.eduapp.JobTestBase;
import com.elvifen.eduapp.R;
import com.elvifen.eduapp.activity.DiaoCInfoActivity;
import com.elvifen.eduapp.activity.FoodMenuActivity;
import com.elvifen.eduapp.activity.SignInActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/** J47 attendance sign-in/out with the location, J48 questionnaire, J49 canteen meals. */
public class DailyJobsTest extends JobTestBase {

	@Test
	public void signInAndOutWithTheLocation() throws Exception {
		startServer("{\"tables\":{\"signinset\":[{\"loginname\":\"zhang\",\"flag\":\"1\",\"issigned\":\"0\",\"signInFlg\":0,"
				+ "\"flag_quit\":false,\"i1\":1,\"quitstatus\":0,\"signinstatus\":1,\"i2\":\"1\",\"beginTime\":\"00:00\",\"beginTime1\":\"00:00\","
				+ "\"beginTime2\":\"23:59\",\"endTime\":\"23:59\",\"endTime1\":\"00:00\",\"endTime2\":\"23:59\"}]},\"calls\":{"
				+ "\"B:0312/getSignInSet\":{\"op\":\"get\",\"table\":\"signinset\",\"id\":{\"loginname\":\"loginname\"},\"first\":true,\"top\":{\"sys_time\":\"now\"}},"
				+ "\"B:0312/addSignIn\":{\"op\":\"add\",\"table\":\"signins\",\"args\":[\"address\",\"reason\",\"imei\"],"
				+ "\"set\":{\"name\":\"username\"},\"stamp\":[\"sign_in_time\"],\"defaults\":{\"status\":\"1\"},\"top\":{\"msg\":\"签到成功\"}},"
				+ "\"B:0312/quit\":{\"op\":\"update\",\"table\":\"signins\",\"id\":{\"loginname\":\"loginname\"},\"args\":[\"address\",\"reason\"],"
				+ "\"set\":{\"quit_address\":\"address\",\"quit_reason\":\"reason\",\"quit_status\":\"=2\"},\"top\":{\"msg\":\"签退成功\"}},"
				+ "\"B:0312/signInList\":{\"op\":\"list\",\"table\":\"signins\",\"args\":[\"page\",\"size\"],\"page\":[\"size\",\"page\"]}}}");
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
		in.performClick();
		waitForToast("签到成功");
		JSONObject record = server.table("signins").getJSONObject(0);
		assertEquals("30.100000 120.200000", record.getString("address"));
		assertEquals("860000000000001", record.getString("imei"));

		// signing out before the end of the day is leaving early: a reason is required
		((Button) rows.getChildAt(1).findViewById(R.id.btn1)).performClick();
		assertEquals("请务必填写早退原因！", toast());
		((EditText) rows.getChildAt(1).findViewById(R.id.edt1)).setText("去医院");
		rows.getChildAt(1).findViewById(R.id.btn1).performClick();
		waitForToast("签退成功");
		assertEquals("去医院", server.table("signins").getJSONObject(0).getString("quit_reason"));

		// the detail list shows the day's record
		click(sign, R.id.top_imgbtnr);
		Activity list = open(nextStarted(sign));
		ListView lv = (ListView) list.findViewById(R.id.list_view);
		waitFor(() -> rows(lv) == 1);
		assertTrue(rowText(lv, 0, R.id.txt1).startsWith(new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date())));
		close(sign);
	}

	@Test
	public void signInWithoutAFix() throws Exception {
		startServer("{\"tables\":{\"signinset\":[{\"loginname\":\"zhang\",\"flag\":\"1\",\"issigned\":\"0\",\"signInFlg\":0,"
				+ "\"flag_quit\":false,\"i1\":0,\"quitstatus\":0,\"signinstatus\":1,\"beginTime\":\"00:00\",\"beginTime1\":\"00:00\",\"beginTime2\":\"23:59\"}]},"
				+ "\"calls\":{\"B:0312/getSignInSet\":{\"op\":\"get\",\"table\":\"signinset\",\"id\":{\"loginname\":\"loginname\"},\"first\":true,"
				+ "\"top\":{\"sys_time\":\"now\"}}}}");
		signedIn("11", "zhang", "张老师", "1");
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		SignInActivity sign = openMenu("SignIn", "考勤");
		assertEquals("定位失败", toast());
		LinearLayout rows = (LinearLayout) sign.findViewById(R.id.layout1);
		waitFor(() -> rows.getChildCount() == 1);
		rows.getChildAt(0).findViewById(R.id.btn1).performClick();
		assertEquals("正在获取位置信息,请稍后！", toast());
		assertEquals(0, server.table("signins").length());
		close(sign);
	}

	/** Leaves the screen for good (its clock thread stops with it). */
	static void close(Activity screen) {
		org.robolectric.shadows.ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(screen);
	}

	static final String SURVEY = "{\"tables\":{\"questionnaires\":["
			+ "{\"questionnaire_id\":\"5\",\"title\":\"食堂满意度\",\"begin_date\":\"2026-03-01\",\"end_date\":\"2026-03-31\",\"name\":\"王主任\","
			+ "\"valid_flg\":\"1\",\"vote_flag\":\"1\",\"view_flag\":\"1\",\"vote_count\":\"0\",\"has_suggest\":\"1\",\"questionnaireitems\":["
			+ "{\"questionnaire_no\":\"q1\",\"check_type\":\"0\",\"choose_limit\":\"0\",\"item_title\":\"饭菜口味\",\"item_ct\":\"2\","
			+ "\"item1\":\"好\",\"item_type1\":\"0\",\"item2\":\"差\",\"item_type2\":\"0\"},"
			+ "{\"questionnaire_no\":\"q2\",\"check_type\":\"1\",\"choose_limit\":\"1\",\"item_title\":\"想加什么\",\"item_ct\":\"2\","
			+ "\"item1\":\"面\",\"item_type1\":\"0\",\"item2\":\"饺子\",\"item_type2\":\"0\"}]},"
			+ "{\"questionnaire_id\":\"6\",\"title\":\"春游地点\",\"begin_date\":\"2026-02-01\",\"end_date\":\"2026-02-10\",\"name\":\"王主任\","
			+ "\"valid_flg\":\"1\",\"vote_flag\":\"1\",\"view_flag\":\"1\",\"vote_count\":\"1\",\"has_suggest\":\"0\",\"questionnaireitems\":[]}],"
			+ "\"results\":[{\"questionnaire_id\":\"5\",\"has_suggest\":\"1\",\"suggest_ct\":\"1\",\"datalist\":[{\"questionnaire_no\":\"q1\","
			+ "\"check_type\":\"0\",\"questionnaire_type\":\"1\",\"item_title\":\"饭菜口味\",\"vote_ct\":\"4\",\"item_ct\":\"2\",\"item1\":\"好\","
			+ "\"item_type1\":\"0\",\"item1_ct\":\"3\",\"item2\":\"差\",\"item_type2\":\"0\",\"item2_ct\":\"1\",\"remarkText\":\"\"}]}]},"
			+ "\"calls\":{"
			+ "\"A:OaMobileBP.getQuestionnaireList\":{\"op\":\"list\",\"table\":\"questionnaires\",\"key\":\"questionnaireList\","
			+ "\"page\":[\"numperpage\",\"currentpage\"],\"count\":\"lngcount\"},"
			+ "\"A:OaMobileBP.getQuestionnaireItems\":{\"op\":\"get\",\"table\":\"questionnaires\",\"id\":{\"questionnaireId\":\"questionnaire_id\"},\"first\":true},"
			+ "\"A:OaMobileBP.saveQuestionnaireInfo\":{\"op\":\"add\",\"table\":\"answers\",\"set\":{\"suggest_content\":\"suggestContent\",\"name\":\"username\"},"
			+ "\"stamp\":[\"suggest_time\"]},"
			+ "\"A:OaMobileBP.getQuestionnaireVote\":{\"op\":\"get\",\"table\":\"results\",\"id\":{\"questionnaireId\":\"questionnaire_id\"},\"first\":true},"
			+ "\"A:OaMobileBP.getQuestionnaireSuggestList\":{\"op\":\"list\",\"table\":\"answers\",\"key\":\"datalist\",\"filter\":{\"questionnaireId\":\"questionnaireId\"},"
			+ "\"page\":[\"numperpage\",\"currentpage\"],\"count\":\"totalCount\"}}}";

	@Test
	public void answerAQuestionnaireAndSeeTheResults() throws Exception {
		startServer(SURVEY);
		signedIn("11", "zhang", "张老师", "1");
		Activity list = openMenu("Questionnaire", "问卷调查");
		ListView lv = (ListView) list.findViewById(R.id.list_view);
		waitFor(() -> rows(lv) == 2);
		assertEquals("食堂满意度", rowText(lv, 0, R.id.title));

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
		JSONObject answer = server.table("answers").getJSONObject(0);
		assertEquals("q1=1;q2=2", answer.getString("choseValueList"));
		assertEquals("多些蔬菜", answer.getString("suggest_content"));

		// the results, and the suggestions behind them
		DiaoCInfoActivity again = open(open);
		again.look(null);
		Activity result = open(nextStarted(again));
		LinearLayout blocks = (LinearLayout) result.findViewById(R.id.question_layout);
		waitFor(() -> blocks.getChildCount() == 2);
		ViewGroup choices = (ViewGroup) blocks.getChildAt(0).findViewById(R.id.question_item_layout);
		assertEquals("3票", ((TextView) choices.getChildAt(0).findViewById(R.id.count)).getText().toString());
		assertEquals("75%", ((TextView) choices.getChildAt(0).findViewById(R.id.num)).getText().toString());
		ViewGroup ideas = (ViewGroup) blocks.getChildAt(1).findViewById(R.id.question_item_layout);
		ideas.getChildAt(1).performClick();
		Activity more = open(nextStarted(result));
		ListView ml = (ListView) more.findViewById(R.id.gwlist_view);
		waitFor(() -> rows(ml) == 1);
		assertEquals("多些蔬菜", rowText(ml, 0, R.id.title));
	}

	@Test
	public void orderMealsInTheCanteen() throws Exception {
		startServer("{\"tables\":{\"repast\":[{\"loginname\":\"zhang\",\"sign\":0,\"canRepast\":0,\"date\":\"2026-03-03\",\"dateHou\":\"2026-03-04\","
				+ "\"time\":\"15:00\",\"data\":[{\"checked\":\"1\",\"name\":\"fooda\"},{\"checked\":\"0\",\"name\":\"foodb\"},{\"checked\":\"0\",\"name\":\"foodc\"},"
				+ "{\"checked\":\"0\",\"name\":\"foodaHou\"},{\"checked\":\"0\",\"name\":\"foodbHou\"},{\"checked\":\"0\",\"name\":\"foodcHou\"}]}]},\"calls\":{"
				+ "\"B:0332/getTeacherRepast\":{\"op\":\"get\",\"table\":\"repast\",\"id\":{\"loginname\":\"loginname\"},\"first\":true},"
				+ "\"B:0332/setTeacherRepast\":{\"op\":\"add\",\"table\":\"orders\",\"args\":[\"meals\",\"date\"]}}}");
		signedIn("11", "zhang", "张老师", "1");
		FoodMenuActivity food = openMenu("FoodMenu", "教师订餐");
		waitFor(() -> text(food, R.id.tv_date).equals("就餐日期(2026-03-03)"));
		ListView meals = ((PullToRefreshListView) food.findViewById(R.id.lv_food_menu)).getRefreshableView();
		assertEquals(3, rows(meals));
		assertEquals("已订餐", rowText(meals, 0, android.R.id.text2));

		click(food, R.id.btn_food);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		pressOk();
		waitForToast("订餐成功");
		JSONObject order = server.table("orders").getJSONObject(0);
		assertEquals("fooda|foodc", order.getString("meals"));
		assertEquals("2026-03-03", order.getString("date"));
	}
}
