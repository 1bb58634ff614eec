/*
 * Robolectric tests of the account flow against a local test server loaded with DATA: the splash
 * screen's routing, the school directory, log-in and the preferences it writes, guest news,
 * gesture unlock, the home menu and log-out. Each test starts its own server and, where needed,
 * signs a user in. It then drives activities with clicks, typing and drawn gestures, and checks
 * the intents they start, the toasts they show and the shared preferences they write. Some tests
 * change preferences or restart the server partway through, so the same screen takes another
 * branch.
 */
package com.elvifen.eduapp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import org.junit.Test;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.elvifen.eduapp.R;
import com.elvifen.eduapp.activity.LockPatternActivity;
import com.elvifen.eduapp.activity.LoginActivity;
import com.elvifen.eduapp.activity.MainHomeActivity;
import com.elvifen.eduapp.activity.MainMeActivity;
import com.elvifen.eduapp.activity.MainMessageActivity;
import com.elvifen.eduapp.activity.MainTabActivity;
import com.elvifen.eduapp.activity.UnitsActivity;
import com.elvifen.eduapp.activity.WelcomeActivity;
import com.elvifen.eduapp.db.DatabaseOperation;
import com.elvifen.eduapp.ui.LockPatternView;

/** Start and route, choose a school, log in, news as a guest, unlock, the home menu, log out. */
public class AccountJobsTest extends AccountJobBase {

	/** The splash routes, 2 s later, by what a log-in left behind. */
	@Test
	public void splashRoutesToSchoolLoginLockOrHome() throws Exception {
		// No user is signed in yet, so the first route goes to the school directory.
		startServer(DATA);
		assertEquals(UnitsActivity.class.getName(), routeFromSplash().getComponent().getClassName());
		// Signed in with no lock flag stored, the splash goes straight to the tab screen.
		signedIn("11", "zhang", "张老师", "1");
		assertEquals(MainTabActivity.class.getName(), routeFromSplash().getComponent().getClassName());
		// Turning on this user's lock flag sends the same splash to the unlock screen instead.
		sp().edit().putBoolean("11LOCK_FLAG", true).commit();
		assertEquals(LockPatternActivity.class.getName(), routeFromSplash().getComponent().getClassName());
		// Emptying USER_INFO sends the splash to log-in even though the lock flag is still set.
		sp().edit().putString("USER_INFO", "").commit();
		assertEquals(LoginActivity.class.getName(), routeFromSplash().getComponent().getClassName());
	}

	/**
	 * Starts a fresh splash and polls until it has started another activity, returning that
	 * intent. The one-element array lets the lambda hand back the intent it saw.
	 */
	private Intent routeFromSplash() throws Exception {
		WelcomeActivity splash = start(WelcomeActivity.class, null);
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = nextStarted(splash)) != null);
		return next[0];
	}

	/** The directory lists the schools matching the keyword; a pick opens log-in for that school. */
	@Test
	public void chooseSchoolFromDirectory() throws Exception {
		startServer(DATA);
		directoryAtServer();
		UnitsActivity units = start(UnitsActivity.class, new Intent().putExtra("title", "选择学校"));
		ListView list = (ListView) units.findViewById(R.id.list_view);
		// Both schools in DATA are listed before any search.
		waitFor(() -> rows(list) == 2);
		// A keyword matching no school shows the search-error toast and leaves the list empty.
		type(units, R.id.search_value_edt, "没有的学校");
		click(units, R.id.ser_btn);
		waitForToast(units.getString(R.string.searcherror));
		assertEquals(0, rows(list));
		type(units, R.id.search_value_edt, "第二");
		click(units, R.id.ser_btn);
		waitFor(() -> rows(list) == 1);
		list.performItemClick(null, 1, 0);
		Intent login = nextStarted(units);
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// The log-in intent carries the server's base URL and the picked school's name and id, and
		// the same URL is stored as MAIN_URL.
		assertEquals(server.base(), login.getStringExtra("url"));
		assertEquals("第二中学", login.getStringExtra("name"));
		assertEquals("2", login.getStringExtra("id"));
		assertEquals(server.base(), sp().getString("MAIN_URL", ""));
	}

	/** Log-in for the school picked loads the school, checks the fields, shows a refusal and stores the user. */
	@Test
	public void logInStoresUserAndOpensHome() throws Exception {
		startServer(DATA);
		// Opens log-in the way the directory does, with the url, name, id and icon extras.
		LoginActivity login = start(LoginActivity.class, new Intent().putExtra("url", server.base())
				.putExtra("name", "实验中学").putExtra("id", "1").putExtra("icon", ""));
		// The school name shown comes from the server, so this waits for the load to finish.
		waitFor(() -> "实验中学".equals(text(login, R.id.unit_login_name)));
		// Fields are checked in order: an empty user name first, then an empty password, then a
		// password the server refuses.
		click(login, R.id.login_ok);
		waitForToast("用户名不能为空!");
		type(login, R.id.user_name, "zhang");
		click(login, R.id.login_ok);
		waitForToast("密码不能为空!");
		type(login, R.id.password, "wrong");
		click(login, R.id.login_ok);
		waitForToast("密码错误");
		type(login, R.id.password, "123456");
		click(login, R.id.login_ok);
		Intent[] home = new Intent[1];
		waitFor(() -> (home[0] = nextStarted(login)) != null);
		assertEquals(MainTabActivity.class.getName(), home[0].getComponent().getClassName());
		// After a successful log-in, preferences hold the user's id, name and type, the school URL
		// as UNITURL, a USER_INFO string containing 1@@zhang@@123456, and currentyear from the
		// user record.
		assertEquals("11", sp().getString("", ""));
		assertEquals("张老师", sp().getString("NAME", ""));
		assertEquals("1", sp().getString("USER_TYPE", ""));
		assertEquals(server.base(), sp().getString("UNITURL", ""));
		assertTrue(sp().getString("USER_INFO", "").contains("1@@zhang@@123456"));
		assertEquals("2026", sp().getString("currentyear", ""));
	}

	/** Before log-in the news link opens the campus news by its columns; with no network it only tells so. */
	@Test
	public void guestReadsCampusNews() throws Exception {
		startServer(DATA);
		LoginActivity login = start(LoginActivity.class, new Intent().putExtra("url", server.base())
				.putExtra("name", "实验中学").putExtra("id", "1").putExtra("icon", ""));
		waitFor(() -> "实验中学".equals(text(login, R.id.unit_login_name)));
		// The link shows the news tile's name, and its intent carries the title and menuid of the
		// news tile in DATA's menu.
		assertEquals("校园新闻", text(login, R.id.fk));
		click(login, R.id.fk);
		Intent open = nextStarted(login);
		assertEquals("校园新闻", open.getStringExtra("title"));
		assertEquals("news", open.getStringExtra("menuid"));
		Activity news = open(open);
		assertEquals("校园新闻", text(news, R.id.top_title_txt));
		LinearLayout columns = (LinearLayout) news.findViewById(R.id.school_column_warp);
		// One column button per newstype row, and the one news row (alias news1) is listed under
		// it.
		waitFor(() -> columns.getChildCount() == 1);
		assertEquals("学校新闻", ((Button) ((LinearLayout) columns.getChildAt(0)).getChildAt(0)).getText().toString());
		waitFor(() -> shows(news, "开学典礼"));
		// With no active network the same link only shows the network-error toast and starts
		// nothing.
		shadowOf(news.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		click(login, R.id.fk);
		waitForToast(login.getString(R.string.neterror));
		assertNull(nextStarted(login));
	}

	/** The unlock screen shows the user; a wrong gesture counts down (on a reopened screen too), the right one opens home, five misses fall back to log-in. */
	@Test
	public void unlockWithGesture() throws Exception {
		zhangSignedIn();
		sp().edit().putBoolean("11LOCK_FLAG", true).commit();
		// A lock screen opened with isSetLock true takes this stroke (the top row, then the middle
		// of the right column) as the user's pattern.
		drawPattern(start(LockPatternActivity.class, new Intent().putExtra("isSetLock", true)).findViewById(R.id.lpv_lock), 0, 1, 2, 5);
		LockPatternActivity lock = start(LockPatternActivity.class, null);
		assertEquals("张老师", text(lock, R.id.user_name));
		LockPatternView view = (LockPatternView) lock.findViewById(R.id.lpv_lock);
		// A wrong stroke leaves four of five tries.
		drawPattern(view, 0, 3, 6, 7);
		assertEquals("手势密码错误,您还有4次输入机会", toast());
		// a lock screen opened again goes on counting
		drawPattern(start(LockPatternActivity.class, null).findViewById(R.id.lpv_lock), 0, 3, 6, 7);
		// The count goes from 4 to 3 on a new instance, so the misses are kept outside any single
		// activity.
		assertEquals("手势密码错误,您还有3次输入机会", toast());
		// The right pattern, drawn on the first screen, opens home.
		drawPattern(view, 0, 1, 2, 5);
		assertEquals(MainTabActivity.class.getName(), nextStarted(lock).getComponent().getClassName());
		for (int i = 0; i < 4; i++) {
			drawPattern(view, 8, 7, 6, 3);
		}
		// After the later misses, the five-misses toast shows, log-in opens and the lock is
		// cleared.
		assertEquals("手势密码输错5次，请用帐号密码登录", toast());
		assertEquals(LoginActivity.class.getName(), nextStarted(lock).getComponent().getClassName());
		assertTrue(lockCleared());
	}

	/** The home grid shows the server's menu for the user's type by sections, opens a module with the menu's extras, and empties on a refusal. */
	@Test
	public void homeMenuOpensModules() throws Exception {
		zhangSignedIn();
		TabHost tabs = start(MainTabActivity.class, null).findViewById(android.R.id.tabhost);
		// Four tab buttons, and tab 3 is tagged with MainMeActivity's simple name.
		assertEquals(4, ((RadioGroup) tabs.findViewById(R.id.main_tab_group)).getChildCount());
		tabs.setCurrentTab(3);
		assertEquals(MainMeActivity.class.getSimpleName(), tabs.getCurrentTabTag());
		MainHomeActivity home = start(MainHomeActivity.class, null);
		GridView office = (GridView) home.findViewById(R.id.layout), teach = (GridView) home.findViewById(R.id.layout1);
		// Only the two type-1 sections reach user type 1, with two tiles under 办公 and one under
		// 教学. The third section's layout stays hidden.
		waitFor(() -> office.getCount() == 2 && teach.getCount() == 1);
		assertEquals("办公", text(home, R.id.tv_1));
		assertEquals("教学", text(home, R.id.tv_2));
		assertEquals(View.GONE, home.findViewById(R.id.office3).getVisibility());
		assertEquals("备忘提醒", ((TextView) office.getAdapter().getView(1, null, office).findViewById(R.id.name)).getText().toString());
		// By the time the menu shows, the user's IS_HAVE_TEL flag is true.
		assertTrue(sp().getBoolean("11IS_HAVE_TEL", false));
		// The news tile starts MainMessageActivity with the tile's name as title, its alias as
		// flag and its colour as bgcolor.
		office.performItemClick(null, 0, 0);
		Intent module = nextStarted(home);
		assertEquals(MainMessageActivity.class.getName(), module.getComponent().getClassName());
		assertEquals("校园新闻", module.getStringExtra("title"));
		assertEquals("news", module.getStringExtra("flag"));
		assertEquals("#3399CC", module.getStringExtra("bgcolor"));
		// The 教学 tile, alias Unknown, opens nothing and only shows the kaifazhong toast.
		teach.performItemClick(null, 0, 0);
		assertEquals(home.getString(R.string.kaifazhong), toast());
		// a parent gets the parent's tiles, not the teacher's
		signedIn("p1", "xmbb", "小明家长", "3");
		MainHomeActivity parent = start(MainHomeActivity.class, null);
		GridView tiles = (GridView) parent.findViewById(R.id.layout);
		// With type 3 the first grid holds the single 成绩 tile and the office view is hidden.
		waitFor(() -> tiles.getCount() == 1 && parent.findViewById(R.id.office).getVisibility() == View.GONE);
		assertEquals("成绩", ((TextView) tiles.getAdapter().getView(0, null, tiles).findViewById(R.id.name)).getText().toString());
		// Stopped so that a new server can start from the changed data.
		server.stop();
		// the server refuses the menu
		startServer(DATA.replace("\"files\"", """
				"calls": {"A:newsMobileBP.getAppMenu": {"op": "none", "top": {"statusCode": "1"}}}, "files\""""));
		signedIn("11", "zhang", "张老师", "1");
		// The menu saved in the local database by the earlier load is still there when the refusal
		// comes.
		assertTrue(new DatabaseOperation().getTable_txl(home, "office11", "1").contains("备忘提醒"));
		MainHomeActivity again = start(MainHomeActivity.class, null);
		waitForToast(home.getString(R.string.downerror));
		// Despite that saved copy, the refusal leaves the grid's adapter empty.
		assertEquals(0, ((GridView) again.findViewById(R.id.layout)).getAdapter().getCount());
	}

	/** Log-out asks first, then forgets the user and opens log-in. */
	@Test
	public void logOut() throws Exception {
		zhangSignedIn();
		MainMeActivity me = start(MainMeActivity.class, null);
		assertEquals("张老师", text(me, R.id.name));
		assertEquals("测试学校", text(me, R.id.phone));
		clickText(me, "注销登录");
		// Cancelling the confirm dialog leaves the signed-in user in place.
		press(AlertDialog.BUTTON_NEGATIVE);
		assertEquals("11", sp().getString("", ""));
		clickText(me, "注销登录");
		// Confirming removes the key the user id was stored under, sets LOGO_COUNT to 0, starts
		// log-in and finishes the screen.
		pressOk();
		assertFalse(sp().contains(""));
		assertEquals(0, sp().getInt("LOGO_COUNT", -1));
		assertEquals(LoginActivity.class.getName(), nextStarted(me).getComponent().getClassName());
		assertTrue(me.isFinishing());
	}
}
