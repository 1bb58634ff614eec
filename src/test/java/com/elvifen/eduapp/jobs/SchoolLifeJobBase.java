package com.elvifen.eduapp.jobs;

import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import com.elvifen.eduapp.JobTestBase;

/** What the teaching and school-life job tests (J59-J66) share: opening screens, reading and picking what they show. */
public abstract class SchoolLifeJobBase extends JobTestBase {

	/** Starts the screen an intent names, as the system would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T open(Intent intent) throws Exception {
		return (T) start((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent);
	}

	/** The screen a menu alias opens from the home grid. */
	protected static <T extends Activity> T openMenu(String alias, String title) throws Exception {
		return open(menu(alias, title));
	}

	/** All the text a screen shows, lists included (their adapters' rows). */
	protected static String shown(Activity a) {
		StringBuilder sb = new StringBuilder();
		collect(a.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			sb.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof AdapterView) {
			Adapter ad = ((AdapterView<?>) v).getAdapter();
			for (int i = 0; ad != null && i < ad.getCount(); i++) {
				collect(ad.getView(i, null, (ViewGroup) v), sb);
			}
			return;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			collect(((ViewGroup) v).getChildAt(i), sb);
		}
	}

	protected static void waitShown(Activity a, String text) throws Exception {
		try {
			waitFor(() -> shown(a).contains(text));
		} catch (AssertionError e) {
			throw new AssertionError("\"" + text + "\" not shown in:\n" + shown(a));
		}
	}

	/** Taps the first view showing exactly this text (buttons that layouts join by android:onClick). */
	protected static void tap(Activity a, String text) {
		View v = find(a.getWindow().getDecorView(), text);
		if (v == null) {
			throw new AssertionError("no view shows " + text);
		}
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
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

	/** Runs the looper and returns the latest toast text. */
	protected static String toast() {
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowToast.getTextOfLatestToast();
	}

	/** Picks the entry showing text in the latest list dialog. */
	protected static void pickItem(String text) {
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		CharSequence[] items = shadowOf(d).getItems();
		for (int i = 0; i < items.length; i++) {
			if (text.equals(String.valueOf(items[i]))) {
				shadowOf(d).clickOnItem(i);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no item " + text + " in " + Arrays.toString(items));
	}

	/** Sets the latest date dialog to the date and confirms it. */
	protected static void pickDate(int year, int month, int day) {
		shadowOf(Looper.getMainLooper()).idle();
		DatePickerDialog d = (DatePickerDialog) ShadowAlertDialog.getLatestDialog();
		d.updateDate(year, month - 1, day);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The last row of a stand-in table. */
	protected JSONObject last(String table) throws Exception {
		JSONArray rows = server.table(table);
		return rows.getJSONObject(rows.length() - 1);
	}
}
