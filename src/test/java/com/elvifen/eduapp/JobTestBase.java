package com.elvifen.eduapp;

import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.elvifen.eduapp.config.Urls;

import server.SchoolServer;

/** What the job tests share: the stand-in school server with the test's own data, a signed-in user, waiting. */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {
	protected SchoolServer server;

	/** Starts the stand-in on a free port with the given data (JSON text). */
	protected SchoolServer startServer(String json) throws Exception {
		server = new SchoolServer(new JSONObject(json)).start(0);
		return server;
	}

	@After
	public void stopServer() {
		if (server != null) {
			server.stop();
		}
	}

	/** MyApplication sets Picasso's once-a-process instance, and every test creates the application anew in one JVM. */
	@After
	public void forgetPicasso() throws Exception {
		java.lang.reflect.Field singleton = com.squareup.picasso.Picasso.class.getDeclaredField("singleton");
		singleton.setAccessible(true);
		singleton.set(null, null);
	}

	/** The address-book picker keeps who is ticked in static maps, which outlive a test in one JVM. */
	@After
	public void forgetPicked() {
		com.elvifen.eduapp.adapter.GroupListAdapter.getIsSelected().clear();
		com.elvifen.eduapp.adapter.GroupListAdapter.getNames().clear();
	}

	protected static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	protected static SharedPreferences sp() {
		return context().getSharedPreferences("ELVIFEN_NEWAPP_SP", Context.MODE_PRIVATE);
	}

	/** The preferences a log-in leaves behind (LoginActivity), pointing the app at the stand-in. */
	protected void signedIn(String userId, String loginName, String name, String userType) {
		sp().edit().putString("MAIN_URL", server.base()).putString("UNITURL", server.base())
				.putString("UNITID", "1").putString("UNITNAME", "测试学校").putString("", userId)
				.putString("USER_LOGINNAME", loginName).putString("USER_PASSWORD", "123456")
				.putString("NAME", name).putString("USER_TYPE", userType).putString("USER_INFO", "1|" + loginName + "|123456")
				.commit();
		new Urls().init(context());
	}

	/** The intent the home grid's TrunActivity.trunToActivity starts for a menu alias (with its extras). */
	protected static Intent menu(String alias, String title) {
		TrunActivity.trunToActivity(context(), alias, "m-" + alias, null, title, "1", "0", "#ffffff", "mk-" + alias, "",
				sp().getString("USER_TYPE", "-1"));
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		if (intent == null) {
			intent = new Intent(context(), type);
		}
		intent.setClass(context(), type);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Runs the main looper until the condition holds (background calls to the stand-in answer meanwhile). */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
		}
	}

	protected static void waitForToast(String text) throws Exception {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected static Intent nextStarted(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	protected static void click(Activity a, int id) {
		View v = a.findViewById(id);
		v.performClick();
	}
}
