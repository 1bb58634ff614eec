package com.elvifen.eduapp.jobs;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import com.elvifen.eduapp.JobTestBase;

/** What the teaching and school-life job tests share: all a screen shows, a date picked, a table's last row. */
public abstract class SchoolLifeJobBase extends JobTestBase {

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

	/** Sets the latest date dialog to the date and confirms it. */
	protected static void pickDate(int year, int month, int day) {
		idle();
		DatePickerDialog d = (DatePickerDialog) ShadowAlertDialog.getLatestDialog();
		d.updateDate(year, month - 1, day);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** The last row of a stand-in table. */
	protected JSONObject last(String table) throws Exception {
		JSONArray rows = server.table(table);
		return rows.getJSONObject(rows.length() - 1);
	}
}
