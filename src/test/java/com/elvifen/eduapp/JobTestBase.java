package com.elvifen.eduapp;

import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.elvifen.eduapp.activity.ChoosePersonActivity;
import com.elvifen.eduapp.activity.ImageConfirmViewActivity;
import com.elvifen.eduapp.config.Urls;
import com.elvifen.eduapp.utils.FileUtils;
import com.elvifen.eduapp.utils.Node;
import com.elvifen.eduapp.utils.UpdateManager;

import server.SchoolServer;

/**
 * What the job tests share: the stand-in school server with the test's own data, a signed-in user, waiting, and a
 * user's actions (opening a menu job, tapping, picking in lists, dialogs and spinners, attaching a photo).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {
	protected SchoolServer server;

	/**
	 * ApiClient's static Handler needs a looper: the app first reaches it on the main thread (log-in), so a test whose
	 * first call runs on a worker (the contacts backup) must not be what loads it.
	 */
	@Before
	public void loadApiClient() throws Exception {
		Class.forName(com.elvifen.eduapp.utils.ApiClient.class.getName());
	}

	/** Starts the stand-in on a free port with the given data (JSON text). */
	protected SchoolServer startServer(String json) throws Exception {
		server = new SchoolServer(new JSONObject(json)).start(0);
		return server;
	}

	/**
	 * The calls a test's screens still have running end with the test: answered later, their callbacks would reach the
	 * next test's main looper and set the app's static addresses from this test's settings.
	 */
	@After
	public void stopServer() throws Exception {
		java.lang.reflect.Field pool = com.elvifen.eduapp.utils.ThreadManager.class.getDeclaredField("pool");
		pool.setAccessible(true);
		java.util.concurrent.ExecutorService running = (java.util.concurrent.ExecutorService) pool.get(null);
		if (running != null) {
			running.shutdown();
			running.awaitTermination(30, java.util.concurrent.TimeUnit.SECONDS);
			pool.set(null, null);
		}
		if (server != null) {
			server.stop();
		}
	}

	/** The school directory's fixed host is reached through the stand-in, as the JVM's HTTP proxy. */
	protected void directoryAtServer() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", server.base().replaceAll(".*:(\\d+)/", "$1"));
	}

	@After
	public void noProxy() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/**
	 * Once-a-process instances outlive the application every test creates anew in one JVM: Picasso's (MyApplication sets
	 * it) and UpdateManager's (it keeps the application it was first made with).
	 */
	@After
	public void forgetSingletons() throws Exception {
		for (Object[] f : new Object[][] { { com.squareup.picasso.Picasso.class, "singleton" }, { UpdateManager.class, "instance" } }) {
			java.lang.reflect.Field field = ((Class<?>) f[0]).getDeclaredField((String) f[1]);
			field.setAccessible(true);
			field.set(null, null);
		}
	}

	/** The address-book picker keeps who is ticked in static maps, which outlive a test in one JVM. */
	@After
	public void forgetPicked() {
		com.elvifen.eduapp.adapter.GroupListAdapter.getIsSelected().clear();
		com.elvifen.eduapp.adapter.GroupListAdapter.getNames().clear();
	}

	/** The stand-in's date, in the school's zone (GMT+8). */
	protected static String serverToday() {
		return java.time.LocalDate.now(java.time.ZoneId.of("GMT+8")).toString();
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
		return nextStarted();
	}

	/** The screen TrunActivity opens for a menu alias, started with the extras it gives. */
	protected static <T extends Activity> T openMenu(String alias, String title) {
		return open(menu(alias, title));
	}

	/** Starts the screen an intent names, as the system would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T open(Intent intent) {
		try {
			return start((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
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

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the looper and returns the latest toast text. */
	protected static String toast() {
		idle();
		return ShadowToast.getTextOfLatestToast();
	}

	/** The screen the app (not a screen of it) started last. */
	protected static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	protected static Intent nextStarted(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	/** The broadcasts the app sent with this action, oldest first. */
	protected static List<Intent> broadcasts(String action) {
		List<Intent> found = new ArrayList<Intent>();
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (action.equals(i.getAction())) {
				found.add(i);
			}
		}
		return found;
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

	/** Taps the first view showing exactly this text (buttons that layouts join by android:onClick). */
	protected static void clickText(Activity a, String text) {
		View v = find(a.getWindow().getDecorView(), text);
		if (v == null) {
			throw new AssertionError("no view shows " + text);
		}
		v.performClick();
		idle();
	}

	/** Whether the screen shows the text somewhere. */
	protected static boolean shows(Activity a, String text) {
		return find(a.getWindow().getDecorView(), text) != null;
	}

	private static View find(View v, String text) {
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View hit = find(((ViewGroup) v).getChildAt(i), text);
			if (hit != null) {
				return hit;
			}
		}
		return null;
	}

	/** The text of every shown TextView in a view tree, each followed by "|". */
	protected static String texts(View v) {
		if (v.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (v instanceof TextView) {
			return ((TextView) v).getText() + "|";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			sb.append(texts(((ViewGroup) v).getChildAt(i)));
		}
		return sb.toString();
	}

	/** The data rows a list shows (headers and footers not counted). */
	protected static int rows(ListView list) {
		return list.getAdapter() == null ? 0
				: list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The view of data row i, as the list draws it. */
	protected static View row(ListView list, int i) {
		return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
	}

	/** The texts of data row i (as shown, if the list shows it), each followed by "|". */
	protected static String rowText(ListView list, int i) {
		View shown = list.getChildAt(list.getHeaderViewsCount() + i - list.getFirstVisiblePosition());
		return texts(shown != null ? shown : row(list, i));
	}

	protected static String rowText(ListView list, int i, int id) {
		return ((TextView) row(list, i).findViewById(id)).getText().toString();
	}

	/** Taps data row i (headers not counted). */
	protected static void clickRow(ListView list, int i) {
		int pos = list.getHeaderViewsCount() + i;
		list.performItemClick(row(list, i), pos, list.getItemIdAtPosition(pos));
		idle();
	}

	/** Presses a button (DialogInterface.BUTTON_*) of the latest dialog. */
	protected static void press(int which) {
		idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		idle();
	}

	protected static void pressOk() {
		press(DialogInterface.BUTTON_POSITIVE);
	}

	/** A view of the latest dialog. */
	protected static View dialogView(int id) {
		idle();
		return ShadowAlertDialog.getLatestAlertDialog().findViewById(id);
	}

	/** The message of the latest alert dialog. */
	protected static String alertMessage() {
		return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	/** Picks the entry showing text in the latest list dialog. */
	protected static void pickItem(String text) {
		idle();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		CharSequence[] items = shadowOf(d).getItems();
		for (int i = 0; i < items.length; i++) {
			if (text.equals(String.valueOf(items[i]))) {
				shadowOf(d).clickOnItem(i);
				idle();
				return;
			}
		}
		throw new AssertionError("no item " + text + " in " + Arrays.toString(items));
	}

	/** The spinner that a layout wraps under id (BaseActivity.getSpinnerByid). */
	protected static Spinner spinner(Activity a, int id) {
		return (Spinner) a.findViewById(id).findViewById(R.id.spinner);
	}

	/** Picks the entry showing text in a spinner. */
	protected static void pick(Spinner s, String text) {
		for (int i = 0; i < s.getCount(); i++) {
			if (text.equals(String.valueOf(s.getItemAtPosition(i)))) {
				s.setSelection(i);
				idle();
				return;
			}
		}
		throw new AssertionError("no entry " + text);
	}

	/**
	 * In the person picker that `from` started, opens the departments, ticks the people named, confirms, and hands
	 * the picker's answer back to `from` as Android does.
	 */
	protected static void pickPeople(Activity from, String... names) throws Exception {
		Intent open = nextStarted(from);
		ChoosePersonActivity pick = start(ChoosePersonActivity.class, open);
		ListView list = (ListView) pick.findViewById(R.id.listview);
		waitFor(() -> rows(list) > 1);
		for (int i = 1; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof Node && !((Node) item).isLeaf() && !((Node) item).isExpanded()) {
				clickRow(list, i);
			}
		}
		for (String name : names) {
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				if (texts(list.getAdapter().getView(i, null, list)).contains(name + "|")) {
					clickRow(list, i);
				}
			}
		}
		pick.sure(null);
		shadowOf(from).receiveResult(open, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
	}

	/** A picture in the phone's storage. */
	protected static java.io.File photo() throws Exception {
		java.io.File jpg = new java.io.File(FileUtils.getHospitalBaseFolder(), "photo.jpg");
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(4, 4, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", jpg);
		return jpg;
	}

	/** Adds a photo as a user does: "添加图片" → 从相册选取 → a picture file → 预览 → 完成. */
	protected static void attachPhoto(Activity a) throws Exception {
		java.io.File png = java.io.File.createTempFile("photo", ".png");
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(png)) {
			android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
					.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		}
		attachPhoto(a, png);
	}

	/** Adds this picture file as a user does. */
	protected static void attachPhoto(Activity a, java.io.File picture) throws Exception {
		clickText(a, "添加图片");
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent pickIntent = shadowOf(a).getNextStartedActivityForResult().intent;
		shadowOf(a).receiveResult(pickIntent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		Intent confirm = shadowOf(a).getNextStartedActivityForResult().intent;
		ImageConfirmViewActivity view = start(ImageConfirmViewActivity.class, confirm);
		view.findViewById(R.id.top_sure_btn).performClick();
		shadowOf(a).receiveResult(confirm, Activity.RESULT_OK, shadowOf(view).getResultIntent());
	}

	/** A content provider of the phone's that a test fills by its query; it takes no writes. */
	public abstract static class Provider extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
