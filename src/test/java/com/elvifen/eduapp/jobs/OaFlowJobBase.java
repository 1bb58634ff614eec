package com.elvifen.eduapp.jobs;

import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elvifen.eduapp.JobTestBase;
import com.elvifen.eduapp.R;
import com.elvifen.eduapp.activity.ChoosePersonActivity;
import com.elvifen.eduapp.utils.Node;
import com.elvifen.eduapp.utils.UpdateManager;

/** What the office-flow job tests (J33-J41) share: rows, dialogs and tips as a user meets them. */
public abstract class OaFlowJobBase extends JobTestBase {

	/** UpdateManager keeps the application it was first made with, and every test makes its application anew. */
	@After
	public void forgetUpdateManager() throws Exception {
		java.lang.reflect.Field instance = UpdateManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	/** Clicks the row'th data row of a list (its header rows not counted). */
	protected static void clickRow(ListView list, int row) {
		int pos = list.getHeaderViewsCount() + row;
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The school's departments and teachers as the person picker (userMobileBP.getDepartmentAndUser) lists them. */
	protected static final String PEOPLE = """
			"departments": [{"department_name": "校办", "department_id": "1", "children": [], "userlst": [
			  {"user_id": "21", "user_name": "孙主任", "user_doctor_professional": "", "user_doctor_duties": "", "user_photo": "",
			   "user_short_cnname": "szr", "user_mobile": "", "user_tel": "", "user_sex": "1"},
			  {"user_id": "22", "user_name": "周主任", "user_doctor_professional": "", "user_doctor_duties": "", "user_photo": "",
			   "user_short_cnname": "zzr", "user_mobile": "", "user_tel": "", "user_sex": "1"}]}]""";

	protected static final String PEOPLE_CALL = """
			"A:userMobileBP.getDepartmentAndUser": {"op": "list", "table": "departments", "key": "departmentuserlst"}""";

	/** Number of data rows a list shows. */
	protected static int rows(ListView list) {
		return list.getAdapter() == null ? 0
				: list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Presses a button of the latest dialog. */
	protected static void press(int which) {
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A view of the latest dialog. */
	protected static View dialogView(int id) {
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog().findViewById(id);
	}

	protected static void pressOk() {
		press(DialogInterface.BUTTON_POSITIVE);
	}

	/** Runs the looper and returns the latest toast text. */
	protected static String toast() {
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowToast.getTextOfLatestToast();
	}

	/** The texts of a layout's text views, one a line. */
	protected static String texts(View v) {
		if (v instanceof TextView) {
			return ((TextView) v).getText() + "\n";
		}
		StringBuilder b = new StringBuilder();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			b.append(texts(((ViewGroup) v).getChildAt(i)));
		}
		return b.toString();
	}

	/**
	 * Runs send and hands what it broadcasts to the receivers that screen `to` registered, with `to` as their
	 * context, as Android does for a receiver an activity registers (Robolectric hands them a ContextImpl).
	 */
	protected static void broadcastTo(Activity to, Runnable send) {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		List<ShadowApplication.Wrapper> mine = new ArrayList<ShadowApplication.Wrapper>();
		for (ShadowApplication.Wrapper w : app.getRegisteredReceivers()) {
			if (w.context == to.getBaseContext()) {
				mine.add(w);
				to.unregisterReceiver(w.broadcastReceiver);
			}
		}
		int before = app.getBroadcastIntents().size();
		send.run();
		List<Intent> sent = new ArrayList<Intent>(app.getBroadcastIntents().subList(before, app.getBroadcastIntents().size()));
		for (ShadowApplication.Wrapper w : mine) {
			to.registerReceiver(w.broadcastReceiver, w.intentFilter);
			for (Intent i : sent) {
				if (w.intentFilter.matchAction(i.getAction())) {
					w.broadcastReceiver.onReceive(to, i);
				}
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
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
				if (texts(list.getAdapter().getView(i, null, list)).contains(name + "\n")) {
					clickRow(list, i);
				}
			}
		}
		pick.sure(null);
		shadowOf(from).receiveResult(open, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
	}
}
