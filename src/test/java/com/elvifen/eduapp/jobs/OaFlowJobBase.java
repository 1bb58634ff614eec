package com.elvifen.eduapp.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.elvifen.eduapp.JobTestBase;
import com.elvifen.eduapp.R;
import com.elvifen.eduapp.activity.GwselectRyActivity;

/** What the office-flow job tests share: the person picker's people, files from the school's site, broadcasts to a screen. */
public abstract class OaFlowJobBase extends JobTestBase {

	/** The school's departments and teachers as the person picker (userMobileBP.getDepartmentAndUser, type 1) lists them. */
	protected static final String PEOPLE = """
			"departments": [{"department_name": "校办", "department_id": "1", "type": "1", "children": [], "userlst": [
			  {"user_id": "21", "user_name": "孙主任", "user_doctor_professional": "", "user_doctor_duties": "", "user_photo": "",
			   "user_short_cnname": "szr", "user_mobile": "", "user_tel": "", "user_sex": "1"},
			  {"user_id": "22", "user_name": "周主任", "user_doctor_professional": "", "user_doctor_duties": "", "user_photo": "",
			   "user_short_cnname": "zzr", "user_mobile": "", "user_tel": "", "user_sex": "1"},
			  {"user_id": "25", "user_name": "郑老师", "user_doctor_professional": "", "user_doctor_duties": "", "user_photo": "",
			   "user_short_cnname": "zls", "user_mobile": "", "user_tel": "", "user_sex": "2"}]}]""";

	/** The request the app last made to a service. */
	Map<String, String> last(String service) {
		Map<String, String> found = null;
		for (Map<String, String> r : server.requests()) {
			if (service.equals(r.get("service"))) {
				found = r;
			}
		}
		return found;
	}

	/** A file's text as the stand-in's data give it (base64). */
	static String base64(String s) {
		return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
	}

	/** Clicks an attachment and returns the text of the file the app then opens. */
	static String openAttachment(Activity a, int id) throws Exception {
		click(a, id);
		Intent[] view = new Intent[1];
		waitFor(() -> (view[0] = nextStarted(a)) != null);
		assertEquals(Intent.ACTION_VIEW, view[0].getAction());
		return new String(Files.readAllBytes(new File(view[0].getData().getPath()).toPath()), StandardCharsets.UTF_8);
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
		idle();
	}

	/** Opens the workflow's handler picker for the form's step (its button 27000) and ticks the first of its people. */
	static GwselectRyActivity pickFirstHandler(Activity form) throws Exception {
		click(form, 27000);
		GwselectRyActivity pick = start(GwselectRyActivity.class, nextStarted(form));
		ListView people = (ListView) pick.findViewById(R.id.selectry_list);
		waitFor(() -> rows(people) == 3);
		clickRow(people, 1);
		return pick;
	}
}
