package com.elvifen.eduapp.jobs;

import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import android.app.Activity;
import android.content.Intent;

import com.elvifen.eduapp.JobTestBase;

/** What the office-flow job tests (J33-J41) share: the person picker's people, broadcasts to a screen. */
public abstract class OaFlowJobBase extends JobTestBase {

	/** The school's departments and teachers as the person picker (userMobileBP.getDepartmentAndUser) lists them. */
	protected static final String PEOPLE = """
			"departments": [{"department_name": "校办", "department_id": "1", "children": [], "userlst": [
			  {"user_id": "21", "user_name": "孙主任", "user_doctor_professional": "", "user_doctor_duties": "", "user_photo": "",
			   "user_short_cnname": "szr", "user_mobile": "", "user_tel": "", "user_sex": "1"},
			  {"user_id": "22", "user_name": "周主任", "user_doctor_professional": "", "user_doctor_duties": "", "user_photo": "",
			   "user_short_cnname": "zzr", "user_mobile": "", "user_tel": "", "user_sex": "1"}]}]""";

	protected static final String PEOPLE_CALL = """
			"A:userMobileBP.getDepartmentAndUser": {"op": "list", "table": "departments", "key": "departmentuserlst"}""";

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
		idle();
	}
}
