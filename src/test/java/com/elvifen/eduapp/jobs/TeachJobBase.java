package com.elvifen.eduapp.jobs;

import static org.robolectric.Shadows.shadowOf;

import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.elvifen.eduapp.JobTestBase;
import com.elvifen.eduapp.R;

/** What the teaching job tests (J50-J58) share: picking in lists, spinners and dialogs as a user does. */
public abstract class TeachJobBase extends JobTestBase {

	/** Clicks the data row (headers not counted) of a list. */
	static void clickRow(ListView list, int row) {
		int pos = list.getHeaderViewsCount() + row;
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, 0);
	}

	/** The data rows a list shows (headers and footers not counted). */
	static int rows(ListView list) {
		return list.getAdapter() == null ? 0
				: list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The text of every shown TextView of a list's data row, joined by "|". */
	static String rowText(ListView list, int row) {
		int pos = list.getHeaderViewsCount() + row;
		View shown = list.getChildAt(pos - list.getFirstVisiblePosition());
		return texts(shown != null ? shown : list.getAdapter().getView(pos, null, list));
	}

	/** The text of every shown TextView in a view tree, each followed by "|". */
	static String texts(View v) {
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

	/** Clicks the first row (headers counted as rows) whose texts hold text. */
	static void clickRowWith(ListView list, String text) {
		for (int pos = 0; pos < list.getAdapter().getCount(); pos++) {
			View v = list.getAdapter().getView(pos, null, list);
			if (texts(v).contains(text)) {
				list.performItemClick(v, pos, pos);
				return;
			}
		}
		throw new AssertionError("no row shows " + text);
	}

	/** Clicks the first view showing exactly this text (buttons without an id). */
	static void clickText(Activity a, String text) {
		View v = find(a.getWindow().getDecorView(), text);
		if (v == null) {
			throw new AssertionError("no view shows " + text);
		}
		v.performClick();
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

	/** The spinner that a layout wraps under id (BaseActivity.getSpinnerByid). */
	static Spinner spinner(Activity a, int id) {
		return (Spinner) a.findViewById(id).findViewById(R.id.spinner);
	}

	/** Picks the entry showing text in a spinner. */
	static void pick(Spinner s, String text) {
		for (int i = 0; i < s.getCount(); i++) {
			if (text.equals(String.valueOf(s.getItemAtPosition(i)))) {
				s.setSelection(i);
				shadowOf(android.os.Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no entry " + text);
	}

	/** The message of the latest alert dialog. */
	static String alertMessage() {
		return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	/** Presses a button (DialogInterface.BUTTON_*) of the latest alert dialog. */
	static void alertButton(int which) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(which).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** Adds a photo as a user does: "添加图片" → 从相册选取 → a picture file → 预览 → 完成. */
	static void attachPhoto(Activity a) throws Exception {
		java.io.File png = java.io.File.createTempFile("photo", ".png");
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(png)) {
			android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
					.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		}
		clickText(a, "添加图片");
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		android.content.Intent pickIntent = shadowOf(a).getNextStartedActivityForResult().intent;
		shadowOf(a).receiveResult(pickIntent, Activity.RESULT_OK, new android.content.Intent().setData(android.net.Uri.fromFile(png)));
		android.content.Intent confirm = shadowOf(a).getNextStartedActivityForResult().intent;
		com.elvifen.eduapp.activity.ImageConfirmViewActivity view = start(com.elvifen.eduapp.activity.ImageConfirmViewActivity.class, confirm);
		view.findViewById(R.id.top_sure_btn).performClick();
		shadowOf(a).receiveResult(confirm, Activity.RESULT_OK, shadowOf(view).getResultIntent());
	}
}
