/*
 * Drives the app's push handling in Robolectric by sending broadcasts shaped like the push
 * library's message and click intents to the app's package. After each broadcast, the tests
 * inspect the shadow notification manager, recorded broadcasts, the notification table, started
 * activities and shared preferences. Because onTop sets the running-task list, the refresh a push
 * sends depends on which screen was set last. Login pushes and taps compare their mobilecode with
 * this device's UUID to decide on signing out. The last two tests bind the login-log service into
 * MainTabActivity and check its upload, and the invalid-user reply, against the server's loginlog
 * table.
 */
package com.elvifen.eduapp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.elvifen.eduapp.JobTestBase;
import com.elvifen.eduapp.activity.LoginActivity;
import com.elvifen.eduapp.activity.MainTabActivity;
import com.elvifen.eduapp.activity.NewsInfoActivity;
import com.elvifen.eduapp.activity.WelcomeActivity;
import com.elvifen.eduapp.db.DatabaseOperation;
import com.elvifen.eduapp.push.NotificationService;
import com.elvifen.eduapp.push.WriteLoginLogService;
import com.elvifen.eduapp.utils.DeviceUuidFactory;
import com.tencent.android.tpush.XGPushBaseReceiver;

/** A push arrives, a tapped notification opens its screen, forced log-out, the login log. */
public class PushJobsTest extends JobTestBase {
	/**
	 * Serves both as the broadcast target package and as the prefix of activity class names.
	 */
	static final String PKG = "com.elvifen.eduapp";

	/** The screen the system reports in front (MessageReceiver reads getRunningTasks(1)). */
	static void onTop(String screen) {
		// Builds one task whose top activity is PKG + ".activity." + screen;
		// onTop("MainTabActivity") gives com.elvifen.eduapp.activity.MainTabActivity.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(PKG, PKG + ".activity." + screen);
		// setTasks replaces the whole task list, so only the latest onTop call counts for the next
		// push.
		shadowOf((ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(task));
	}

	/** A push as the push service sends it to the app's receiver. */
	static void push(String title, String content, String custom) {
		// setPackage limits delivery to the app's own receivers.
		context().sendBroadcast(new Intent(XGPushBaseReceiver.ACTION_PUSH_MESSAGE).setPackage(PKG)
				.putExtra(XGPushBaseReceiver.EXTRA_TITLE, title).putExtra(XGPushBaseReceiver.EXTRA_CONTENT, content)
				.putExtra(XGPushBaseReceiver.EXTRA_CUSTOM_CONTENT, custom));
		// Runs the main looper so the receiver and everything it posts have finished before the
		// caller asserts.
		idle();
	}

	/** What the push service reports when the user taps a notification with this custom content. */
	static void tapped(String custom) {
		// The feedback extra is set to the clicked value so the receiver handles this broadcast as
		// a tap on a notification.
		context().sendBroadcast(new Intent(XGPushBaseReceiver.ACTION_FEEDBACK).setPackage(PKG)
				.putExtra(XGPushBaseReceiver.EXTRA_FEEDBACK, XGPushBaseReceiver.FEEDBACK_CLICKED)
				.putExtra(XGPushBaseReceiver.EXTRA_CUSTOM_CONTENT, custom));
		idle();
	}

	static List<Notification> notifications() {
		return shadowOf((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	/** The notifications NotificationService keeps, oldest first. */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	static List<Hashtable> saved() {
		NotificationService.getInstance(context());
		List<Hashtable> rows = new ArrayList<Hashtable>();
		// QueryDatabase fills rows in place with one Hashtable per row, keyed by column name, so
		// get("content") reads that column.
		new DatabaseOperation().QueryDatabase(context(), "table_notification", new String[] { "title", "content" }, null, null,
				"id", rows);
		return rows;
	}

	static String uuid() {
		// Login pushes whose mobilecode equals this value count as this device; any other value
		// counts as another device.
		return new DeviceUuidFactory(context()).getDeviceUuid().toString();
	}

	@Test
	public void pushShowsPlaysBadgesSavesAndRefreshes() throws Exception {
		startServer("{}");
		signedIn("11", "zhang", "张老师", "1");
		// Starts the badge at 2, so the first badged push reports 3.
		sp().edit().putInt("LOGO_COUNT", 2).commit();
		// the phone's notification tone, played as a real MediaPlayer allows
		Uri tone = Uri.parse("content://media/internal/audio/media/10");
		Settings.System.putString(context().getContentResolver(), Settings.System.NOTIFICATION_SOUND, tone.toString());
		// Registers the tone's data source with a 1000 ms duration so the shadow player can
		// prepare and start it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context(), tone), new ShadowMediaPlayer.MediaInfo(1000, 0));
		List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		// Collects every player the app creates, so players.get(0) is the first push's tone.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> {
			shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
			players.add(shadow);
		});
		onTop("MessagesActivity");
		push("院内交流", "王老师：明天开会", "{\"alias\":\"FlyMsg\",\"msgtype\":\"0\",\"msgid\":\"7\"}");

		assertEquals("院内交流", notifications().get(0).extras.getString(Notification.EXTRA_TITLE));
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
		// Traced: LOGO_COUNT 2 plus this push gives badge_count 3.
		assertEquals(3, broadcasts("android.intent.action.BADGE_COUNT_UPDATE").get(0).getIntExtra("badge_count", 0));
		// Each FlyMsg push with the message list in front sends one list refresh.
		assertEquals(1, broadcasts("com.elvifen.eduapp.REFRESH_MSG_LIST").size());
		// UPDATE_LISTVIEW is sent once for every push, whichever screen is in front.
		assertEquals(1, broadcasts("com.qq.xgdemo.activity.UPDATE_LISTVIEW").size());
		assertEquals("王老师：明天开会", saved().get(0).get("content"));

		// the live refresh goes to the screen in front: the open chat reloads by message id and gets no badge
		onTop("YuanneijiaoliuActivity");
		push("院内交流", "在吗", "{\"alias\":\"FlyMsg\",\"msgtype\":\"0\",\"msgid\":\"8\"}");
		// rid carries msgid "8" from the custom content.
		assertEquals("8", broadcasts("com.elvifen.eduapp.REFRESH_MSG").get(0).getStringExtra("rid"));
		// The count stays at one, so this push sent no new badge broadcast.
		assertEquals(1, broadcasts("android.intent.action.BADGE_COUNT_UPDATE").size());
		onTop("YuanneijiaoliuListActivity");
		push("院内交流", "群消息", "{\"alias\":\"FlyMsg\",\"msgtype\":\"1\",\"msgid\":\"9\"}");
		// msgtype "1" with the group list in front sends QUN_REFRESH.
		assertEquals(1, broadcasts("com.elvifen.eduapp.QUN_REFRESH").size());
		onTop("MainTabActivity");
		// With the home tab in front, this push sends REFRESH_HOME, as the Car push below also
		// does.
		push("院内交流", "又一条", "{\"alias\":\"FlyMsg\",\"msgtype\":\"0\",\"msgid\":\"10\"}");
		// any other alias refreshes the home grid; a message without a title is kept under the app's name
		onTop("MemoListActivityNewMenu");
		push("", "用车已批准", "{\"alias\":\"Car\",\"applyCarId\":\"3\"}");
		assertEquals(2, broadcasts("com.elvifen.eduapp.REFRESH_HOME").size());
		// Five pushes gave four badge broadcasts, because only the push to the open chat was
		// skipped.
		assertEquals(4, broadcasts("android.intent.action.BADGE_COUNT_UPDATE").size());
		// Traced: 2 + 4 badged pushes = 6 in the fourth badge broadcast.
		assertEquals(6, broadcasts("android.intent.action.BADGE_COUNT_UPDATE").get(3).getIntExtra("badge_count", 0));
		// Index 4 is the fifth push, so every push was saved, including the one to the open chat.
		assertEquals("指掌校园", saved().get(4).get("title"));
		assertEquals(5, broadcasts("com.qq.xgdemo.activity.UPDATE_LISTVIEW").size());
	}

	@Test
	public void pushIsDroppedWhenSignedOutOrForAnotherDevice() throws Exception {
		// No signedIn call comes first, so this push arrives signed out.
		onTop("MainTabActivity");
		push("通知", "开学典礼", "{\"alias\":\"news\"}");
		// Signed out, the push neither shows a notification nor saves a row.
		assertEquals(0, notifications().size());
		assertEquals(0, saved().size());

		startServer("{}");
		signedIn("11", "zhang", "张老师", "1");
		// A Login push for another device's code is dropped, with no notification and no LOGIN_TIP
		// broadcast.
		push("登录提醒", "账号在别处登录", "{\"alias\":\"Login\",\"mobilecode\":\"another-phone\"}");
		assertEquals(0, notifications().size());
		assertEquals(0, broadcasts("LOGIN_TIP").size());
	}

	@Test
	public void tappedNotificationOpensItsScreen() throws Exception {
		startServer("{}");
		signedIn("11", "zhang", "张老师", "1");
		onTop("MainTabActivity");
		push("校园新闻", "开学典礼", "{\"showDetail\":\"1\",\"alias\":\"news\",\"newsId\":\"1\",\"replyFlg\":\"1\"}");
		// the tap opens the app's launcher with the message, which reports the click to the receiver
		Intent tap = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
		// Only create() runs, which is enough for the launcher to read the tapped message and
		// report the click.
		Robolectric.buildActivity(WelcomeActivity.class, tap).create();
		idle();
		// The launcher's first start is the news detail, built from newsId and replyFlg.
		Intent news = nextStarted();
		assertEquals(NewsInfoActivity.class.getName(), news.getComponent().getClassName());
		assertEquals("1", news.getStringExtra("newsid"));
		assertEquals("1", news.getStringExtra("reply_flg"));
		// Starting the detail lets the launcher carry on, as the waitFor below checks.
		start(NewsInfoActivity.class, news);
		// the launcher, opened by the tap alone, still moves on to the home screen
		waitFor(() -> {
			// Polls started intents until one is the home tab; returning null or another class
			// keeps waiting.
			Intent next = nextStarted();
			return next != null && next.getComponent().getClassName().endsWith(".MainTabActivity");
		});

		// every alias of the receiver's table: custom content, screen, one extra it passes
		String[][] table = {
				{ "{showDetail:'1',alias:'docu01',newsId:'5'}", "DocFlowInfoActivity", "id", "5" },
				{ "{alias:'Car',menuname:'用车'}", "UseCarListActivity", "title", "用车" },
				{ "{alias:'Car',applyCarId:'3'}", "UseCarInfoActivity", "carid", "3" },
				{ "{alias:'InformationPrinted',ipId:'4'}", "PrintDataInfoActivity", "dataid", "4" },
				{ "{alias:'Leave',leaveid:'6',auditflg:'1'}", "FastLeaveInfoActivity", "role", "1" },
				{ "{alias:'Repaire',apply_repaire_id:'8'}", "ZwbaoxiuViewActivity", "bxid", "8" },
				{ "{alias:'StudentLeave',menuname:'学生请假'}", "StuLeaveListActivity", "title", "学生请假" },
				{ "{alias:'StudentLeave',stuLeaveId:'9'}", "StuLeaveInfoActivity", "canAudit", "1" },
				{ "{alias:'news',newsid:'1',replyid:'2'}", "NewsInfoPlActivity", "newsid", "1" },
				{ "{alias:'StudentDiscipline'}", "StuRuleListActivity", "all", "true" },
				{ "{alias:'ClassRoom',flg:'1'}", "ClassRoomListActivity", "all", "true" },
				{ "{alias:'Purchase',purchaseId:'10',receiveType:'2'}", "ShoppingInfoActivity", "type", "2" },
				{ "{alias:'nPurchase',purchaseId:'11'}", "ShoppingInfoActivity1", "id", "11" },
				{ "{alias:'Lecture',lectureid:'12'}", "ListenLessonInfoActivity", "id", "12" },
				{ "{alias:'Seminar',seminarid:'13'}", "LessonInfoActivity", "id", "13" },
				{ "{alias:'SchoolLesson'}", "MainMyKCBActivity", "tk", "true" },
				{ "{alias:'FlyMsg',msgid:'14',name:'教研组',msgtype:'1'}", "YuanneijiaoliuActivity", "qjlid", "14" },
				{ "{alias:'Remind',menuid:'Remind',menuname:'备忘提醒',childcount:'0',color:'#66AA33'}",
						"MemoListActivityNewMenu", "flag", "Remind" } };
		// Taps each row's custom content and checks the started screen plus one extra; row[0] is
		// the assertion message, so a failure names its row.
		for (String[] row : table) {
			tapped(row[0]);
			Intent opened = nextStarted();
			assertEquals(row[0], PKG + ".activity." + row[1], opened.getComponent().getClassName());
			// String.valueOf lets boolean and numeric extras compare as text, so true matches
			// "true".
			assertEquals(row[0], row[3], String.valueOf(opened.getExtras().get(row[2])));
		}
		// a menu the app does not have yet opens nothing
		tapped("{alias:'Unknown'}");
		// An unknown alias starts nothing and only shows the not-ready toast.
		assertEquals(null, nextStarted());
		assertEquals("该功能正在开发中", toast());
	}

	@Test
	public void loginElsewhereSignsOut() throws Exception {
		startServer("{}");
		signedIn("11", "zhang", "张老师", "1");
		MainTabActivity tab = start(MainTabActivity.class, null);
		onTop("MainTabActivity");
		// mobilecode is this device's UUID, so the push counts as a log-in elsewhere on this
		// account.
		push("登录提醒", "您的账号于10:20在另一台手机登录", "{\"alias\":\"Login\",\"mobilecode\":\"" + uuid()
				+ "\",\"content\":\"您的账号于10:20在另一台手机登录\"}");
		assertEquals("您的账号于10:20在另一台手机登录", toast());
		// sp().contains("") is read as the signed-in marker: true after signedIn and false after
		// signing out.
		assertFalse(sp().contains(""));
		// The login screen is started from the tab that was open, and that tab is finished.
		assertEquals(LoginActivity.class.getName(), nextStarted(tab).getComponent().getClassName());
		assertTrue(tab.isFinishing());

		// tapping the notification (LOGIN_OUT) does the same
		signedIn("11", "zhang", "张老师", "1");
		MainTabActivity tab2 = start(MainTabActivity.class, null);
		// A tap on the Login notification with this device's code signs out just as the push does.
		tapped("{\"alias\":\"Login\",\"mobilecode\":\"" + uuid() + "\"}");
		assertFalse(sp().contains(""));
		assertEquals(LoginActivity.class.getName(), nextStarted(tab2).getComponent().getClassName());
		// a log-in on another device's code leaves this one signed in
		signedIn("11", "zhang", "张老师", "1");
		MainTabActivity tab3 = start(MainTabActivity.class, null);
		// Another device's code on a tap changes nothing, so the marker stays and the tab stays
		// open.
		tapped("{\"alias\":\"Login\",\"mobilecode\":\"another-phone\"}");
		assertTrue(sp().contains(""));
		assertFalse(tab3.isFinishing());
	}

	/** Gives MainTabActivity's bindService the login-log service, as the system would. */
	static void logServiceBindable() {
		// Creates the service and registers its binder, so MainTabActivity's bindService to this
		// ComponentName connects to it.
		WriteLoginLogService service = Robolectric.setupService(WriteLoginLogService.class);
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(context(), WriteLoginLogService.class), service.onBind(null));
	}

	@SuppressWarnings("rawtypes")
	static List localLog() {
		// Reads the local login_log rows; the tests treat an empty result as uploaded and cleared.
		return new DatabaseOperation().get_tcontent(context(), "login_log", "1");
	}

	@Test
	public void loginLogIsRecordedAndUploaded() throws Exception {
		startServer("{}");
		signedIn("11", "zhang", "张老师", "1");
		logServiceBindable();
		start(MainTabActivity.class, null);
		// Waits until the server holds one log and the local table is empty.
		waitFor(() -> server.table("loginlog").length() == 1 && localLog().isEmpty());
		// Takes the first record, split at "=dc=", and its fields, split at "=d="; fields 1, 2 and
		// 4 are the display name, login and "1" that signedIn set.
		String[] record = server.table("loginlog").getJSONObject(0).getString("dlrzcon").split("=dc=")[0].split("=d=");
		assertEquals(Arrays.asList("张老师", "zhang", "1"), Arrays.asList(record[1], record[2], record[4]));
		assertTrue(record[3].contains(","));
	}

	@Test
	public void loginLogRefusedAsInvalidUserSendsToLogIn() throws Exception {
		// Makes saveDlrzAll still add the row but answer statusCode "100", the invalid-user reply.
		startServer("""
				{"calls": {"A:userMobileBP.saveDlrzAll": {"op": "add", "table": "loginlog", "top": {"statusCode": "100"}}}}""");
		signedIn("11", "zhang", "张老师", "1");
		logServiceBindable();
		MainTabActivity tab = start(MainTabActivity.class, null);
		// Waits for the signed-in marker to go.
		waitFor(() -> !sp().contains(""));
		assertEquals(LoginActivity.class.getName(), nextStarted(tab).getComponent().getClassName());
		// the record stays for the next upload
		assertEquals(1, localLog().size());
	}
}
