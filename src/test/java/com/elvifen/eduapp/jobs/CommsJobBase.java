package com.elvifen.eduapp.jobs;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.database.Cursor;

import org.json.JSONObject;

import com.elvifen.eduapp.JobTestBase;
import com.elvifen.eduapp.R;
import com.elvifen.eduapp.db.DatabaseHelper;

/** What the address-book and chat tests share: their data, intents as delivered, the local message store. */
public abstract class CommsJobBase extends JobTestBase {

	/** The school's people, departments, group channels and messages. */
	static final String DATA = """
		{"tables": {
		  "modules": [{"code": "0336", "on": "0"}],
		  "people": [
		    {"user_id": "11", "groups": "", "user_short_cnname": "zls", "user_name": "张老师", "user_mobile": "13800000011", "user_tel": "", "user_email": "", "user_photo": "", "user_sex": "1", "user_doctor_professional": "", "user_doctor_duties": ""},
		    {"user_id": "12", "groups": ",5,", "user_short_cnname": "lm", "user_name": "李明", "user_mobile": "13800000012", "user_tel": "5551212", "user_email": "lm@example.com", "user_photo": "", "user_sex": "1", "user_doctor_professional": "高级教师", "user_doctor_duties": "教务主任"},
		    {"user_id": "13", "groups": ",5,", "user_short_cnname": "wf", "user_name": "王芳", "user_mobile": "", "user_tel": "", "user_email": "", "user_photo": "", "user_sex": "2", "user_doctor_professional": "", "user_doctor_duties": ""}
		  ],
		  "departments": [
		    {"type": "1", "department_id": "2", "department_name": "教务处", "children": [], "userlst": [
		      {"user_id": "12", "user_short_cnname": "lm", "user_name": "李明", "user_mobile": "13800000012", "user_tel": "5551212", "user_email": "lm@example.com", "user_photo": "", "user_sex": "1", "user_doctor_professional": "高级教师", "user_doctor_duties": "教务主任"}]},
		    {"type": "3", "department_id": "30", "department_name": "家长委员会", "children": [], "userlst": [
		      {"user_id": "13", "user_short_cnname": "wf", "user_name": "王芳", "user_mobile": "", "user_tel": "", "user_email": "", "user_photo": "", "user_sex": "2", "user_doctor_professional": "", "user_doctor_duties": ""}]},
		    {"type": "6", "department_id": "60", "department_name": "兄弟学校", "children": [], "userlst": [
		      {"user_id": "61", "user_short_cnname": "zxz", "user_name": "赵校长", "user_mobile": "13600000061", "user_tel": "", "user_email": "zxz@example.com", "user_photo": "", "user_sex": "1", "user_doctor_professional": "", "user_doctor_duties": "校长"}]}
		  ],
		  "groups": [{"id": "5", "type": "1", "name": "教研组", "count": "2"}],
		  "msgs": [
		    {"instant_message_id": "1", "instant_message_type": "0", "add_userid": "12", "add_user": "李明", "receive_userid": "11", "receive_user": "张老师",
		     "add_time": "2026-03-02 08:00:00", "add_sex": "1", "add_photo": "", "context": {"text": "明天开会", "images": [], "embed": []}},
		    {"instant_message_id": "2", "instant_message_type": "1", "add_userid": "13", "add_user": "王芳", "receive_userid": "5", "receive_user": "教研组",
		     "add_time": "2026-03-02 09:00:00", "user_sex": "2", "user_photo": "", "context": {"text": "教研活动改到周五", "images": [], "embed": []}}
		  ]}}
		""";

	/** The school's data with one call refused: its entry looks for a record that the call never names, so it answers a failure. */
	static String refusing(String call) throws Exception {
		return new JSONObject(DATA).put("calls", new JSONObject().put(call, new JSONObject("{'op': 'get', 'table': 'msgs', 'id': {}}"))).toString();
	}

	/**
	 * Starts a screen with the intent as the system hands it over: parcelled, so a Hashtable extra arrives as the
	 * HashMap that a real device gives (Parcel writes every Map as a map).
	 */
	static <T extends Activity> T open(Class<T> type, Intent intent) {
		Parcel p = Parcel.obtain();
		intent.writeToParcel(p, 0);
		p.setDataPosition(0);
		Intent delivered = Intent.CREATOR.createFromParcel(p);
		p.recycle();
		return start(type, delivered);
	}

	static Object field(Object o, String name) throws Exception {
		java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** The texts of the chat messages kept in the local store between two users. */
	static String keptMessages(String myId, String herId) {
		DatabaseHelper db = new DatabaseHelper(context(), context().getString(R.string.dbname));
		StringBuilder sb = new StringBuilder();
		try (Cursor c = db.getReadableDatabase().rawQuery("select texts from table_msg where myid=? and herid=? order by id",
				new String[] { myId, herId })) {
			while (c.moveToNext()) {
				sb.append(c.getString(0)).append("|");
			}
		}
		db.close();
		return sb.toString();
	}
}
