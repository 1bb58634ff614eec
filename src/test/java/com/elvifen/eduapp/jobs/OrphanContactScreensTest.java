/*
 * Drives the address-book, business-contact, text-message, contact-backup, group-channel and
 * timetable screens against a local test server seeded with JSON tables. Each test then checks
 * what the screens show and what reached the server or the phone's providers. Every test starts
 * the server with data() or the shared DATA and signs in as the same teacher before any activity
 * starts, so each screen finds a signed-in identity. Results come back through the server's
 * request log and tables, the intents each screen starts, and the static list of the PhoneContacts
 * provider. The backup test clears that list first because it outlives a single test.
 */
package com.elvifen.eduapp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.ViewGroup;
import android.widget.ListView;

import com.elvifen.eduapp.R;
import com.elvifen.eduapp.activity.*;

/** The address-book, contacts, text-message, group-channel and timetable look-up screens that nothing in the app starts. */
public class OrphanContactScreensTest extends CommsJobBase {

	/** The school's people plus business contacts and the lessons of the timetable look-up. */
	static String data() throws Exception {
		// Starts from a parsed copy of the shared DATA, so the shared fixture text is never
		// changed. It adds one business-contact category holding one person, and three timetable
		// rows: two for the signed-in teacher and one for a colleague.
		JSONObject data = new JSONObject(DATA);
		data.getJSONObject("tables").put("contacts", new org.json.JSONArray("[{'contact_type_name':'合作单位','contact_type_id':'1','children':[],"
				+ "'userlst':[{'user_position':'经理','user_name':'陈经理','contact_id':'71','user_id':'71','user_sex':'1','user_short_cnname':'cjl',"
				+ "'user_mobile':'13500000071','user_tel':'','user_email':'','user_photo':'','user_doctor_professional':'','user_doctor_duties':''}]}]"))
				.put("kcxx", new org.json.JSONArray("[{'teacher':'张老师','intjc':'1','chrjclx':'2','intxq':'1','strbjmc':'初一(1)班','strxkmc':'语文'},"
						+ "{'teacher':'张老师','intjc':'2','chrjclx':'3','intxq':'3','strbjmc':'初一(2)班','strxkmc':'语文'},"
						+ "{'teacher':'李明','intjc':'1','chrjclx':'2','intxq':'2','strbjmc':'初二(1)班','strxkmc':'数学'}]"));
		// Every lesson row also gets these five keys as empty strings. All rows then carry the
		// same column set, and only the teacher, period, day, class and subject hold values.
		for (int i = 0; i < data.getJSONObject("tables").getJSONArray("kcxx").length(); i++) {
			JSONObject lesson = data.getJSONObject("tables").getJSONArray("kcxx").getJSONObject(i);
			for (String k : new String[] { "lngzycdlsh", "dtmkcrq", "strxklsh", "strcdmc", "strbjlsh" }) {
				lesson.put(k, "");
			}
		}
		return data.toString();
	}

	/** The address book by name (loaded on the first open, searched) and by department, my groups, and business contacts. */
	@Test
	public void addressBooks() throws Exception {
		// data() is used rather than DATA because only data() has the business-contact category
		// and the timetable rows.
		startServer(data());
		signedIn("11", "zhang", "张老师", "1");
		// The typename extra becomes the screen's title, as the next assert shows.
		TongxunluActivity book = start(TongxunluActivity.class, new Intent().putExtra("typename", "单位通讯录"));
		assertEquals("单位通讯录", text(book, R.id.title));
		ListView names = book.findViewById(R.id.pylist_view);
		// Three rows are expected with no refresh tapped, so the first open loads the names from
		// the server by itself.
		waitFor(() -> rows(names) == 3);
		assertTrue(rowText(names, 1).contains("李明"));
		// Typing one character fills a separate search list with a single match. Tapping it starts
		// the person screen, which gets a serializable map under ryinfo.
		type(book, R.id.txlname_et, "李");
		ListView found = book.findViewById(R.id.searchlist_view);
		assertEquals(1, rows(found));
		clickRow(found, 0);
		assertEquals("高级教师", ((Map<?, ?>) nextStarted(book).getSerializableExtra("ryinfo")).get("zcms"));
		// the departments come from the copy a refresh in that view keeps
		click(book, R.id.zuzhijg_btn);
		// The refresh fetches and stores the department tree.
		click(book, R.id.new_ref);
		ListView depts = book.findViewById(R.id.jglist_view);
		// The organisation button is pressed again on each check, so the department view keeps
		// reloading from the stored copy until its four rows appear.
		waitFor(() -> {
			click(book, R.id.zuzhijg_btn);
			return rows(depts) == 4;
		});
		// The tap at row 1 opens a department, which puts one of its people at row 2; that
		// person's map is checked by name.
		clickRow(depts, 1);
		clickRow(depts, 2);
		assertEquals("李明", ((Map<?, ?>) nextStarted(book).getSerializableExtra("ryinfo")).get("name"));

		MainMyTXLActivity mine = start(MainMyTXLActivity.class, null);
		ListView groups = mine.findViewById(R.id.ywjglist_view);
		waitFor(() -> rows(groups) == 2);
		// The last entry in the server's request log is the groups request, and it asks with type
		// 3.
		assertEquals("3", server.requests().get(server.requests().size() - 1).get("type"));
		// Same pattern as the departments: open the group at row 1, then tap the person now at row
		// 2.
		clickRow(groups, 1);
		clickRow(groups, 2);
		assertEquals("王芳", ((Map<?, ?>) nextStarted(mine).getSerializableExtra("ryinfo")).get("name"));

		TongxunluYewuActivity business = start(TongxunluYewuActivity.class, null);
		ListView contacts = business.findViewById(R.id.ywjglist_view);
		waitFor(() -> rows(contacts) == 2);
		clickRow(contacts, 1);
		// Once the category at row 1 is open, row 2 is the business contact from data(). Its map
		// carries the mobile number under phone.
		assertTrue(rowText(contacts, 2).contains("陈经理"));
		clickRow(contacts, 2);
		assertEquals("13500000071", ((Map<?, ?>) nextStarted(business).getSerializableExtra("ryinfo")).get("phone"));
	}

	/** A text message to people picked from the phone's contacts and the business contacts, sent one by one. */
	@Test
	public void textPickedPeople() throws Exception {
		// Registers the shared fake phone book under the contacts authority, so the text screen's
		// local list has people to show.
		Robolectric.setupContentProvider(ContactsJobsTest.PhoneBook.class, "com.android.contacts");
		startServer(data());
		signedIn("11", "zhang", "张老师", "1");
		// The business screen is loaded to the end first. The text screen's business tab is then
		// used with no wait, so those contacts must already be at hand.
		ListView business = start(TongxunluYewuActivity.class, null).findViewById(R.id.ywjglist_view);
		waitFor(() -> rows(business) == 2);
		SendMsgActivity sms = start(SendMsgActivity.class, null);
		ListView local = sms.findViewById(R.id.locallist_view);
		// The four local rows come from the registered phone book, not from the server.
		assertEquals(4, rows(local));
		clickRow(local, 1);
		// The summary keeps four trailing spaces after each count. A business pick is listed
		// before the local one, as the next summary shows.
		assertEquals("选择本地1人    ", text(sms, R.id.bdselect));
		click(sms, R.id.yewujg_btn);
		ListView yw = sms.findViewById(R.id.yewulist_view);
		clickRow(yw, 1);
		clickRow(yw, 2);
		assertEquals("选择业务1人    本地1人    ", text(sms, R.id.bdselect));
		click(sms, R.id.sendmsg_btn);
		// An empty body is refused before any sending, and the refusal appears in the screen's own
		// message view read by dialogText.
		assertEquals("消息内容不能为空", dialogText(sms));
		type(sms, R.id.msg_con, "明天下午三点开会");
		// the phone's text service: Robolectric has none for the default subscription the app's SmsManager asks for
		java.lang.reflect.Field sub = SmsManager.class.getDeclaredField("mSubId");
		sub.setAccessible(true);
		// The old subscription id is kept and put back in finally, so later tests find the default
		// SmsManager as it was, even when the wait below fails.
		int was = sub.getInt(SmsManager.getDefault());
		sub.setInt(SmsManager.getDefault(), 1);
		try {
			click(sms, R.id.sendmsg_btn);
			waitFor(sms::isFinishing);
		} finally {
			sub.setInt(SmsManager.getDefault(), was);
		}
		// The shadow keeps only the parameters of the last send. Here they name the business
		// contact's number, so that contact is sent after the local pick.
		assertEquals("13500000071", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
		assertEquals("明天下午三点开会", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
	}

	/**
	 * Reads the activity's toast_txt view through field(), because these screens put their
	 * messages in that view rather than in a platform toast.
	 */
	private static String dialogText(Activity a) throws Exception {
		return ((android.widget.TextView) field(a, "toast_txt")).getText().toString();
	}

	/** The phone's contacts backed up to the school, and the school's copy written back into the phone. */
	@Test
	public void backUpAndRestorePhoneContacts() throws Exception {
		// Installs PhoneContacts as the contacts provider and empties its static list, which would
		// otherwise still hold inserts from an earlier test.
		Robolectric.setupContentProvider(PhoneContacts.class, "com.android.contacts");
		PhoneContacts.added.clear();
		// Plain DATA is enough here, since no business contacts or lessons are needed.
		startServer(DATA);
		signedIn("11", "zhang", "张老师", "1");
		TongxunluBackAndUpActivity backup = start(TongxunluBackAndUpActivity.class, null);
		click(backup, R.id.backtxlbtn);
		// The backup message ends in an ASCII exclamation mark and the restore message in a
		// full-width one. Each wait therefore has to match its own text exactly.
		waitFor(() -> "备份本地通讯录联系人成功!".equals(dialogText(backup)));
		// the backup's time is the server's, kept for the next visit
		String today = serverToday(), backedUp = text(backup, R.id.bftxt);
		// backedUp is given as the assert message, so a failed prefix check prints the actual
		// label.
		assertTrue(backedUp, backedUp.startsWith(today));
		// The payload is built from the provider's one contact: id 7 from /contacts, phone type 2
		// and email type 1 from the data2 column of the phone and email cursors.
		assertEquals("{userId:'11',userName:'张老师',clientSys:'Android',pList:[{cId:'7',cName:'李明',phones:[{pType:'2',pNumber:'13800000012'}],"
				+ "emails:[{eType:'1',eNumber:'lm@example.com'}]}]}", server.table("backups").getJSONObject(0).getString("loccontact"));

		click(backup, R.id.uptxlbtn);
		waitFor(() -> "还原通讯录联系人成功！".equals(dialogText(backup)));
		assertTrue(text(backup, R.id.yhtxt).startsWith(today));
		// what was backed up comes back
		assertEquals("[raw_contacts, 李明, 13800000012, lm@example.com]", PhoneContacts.added.toString());
		// A fresh screen shows the stored backup time, so the time is kept beyond the activity
		// that made the backup.
		TongxunluBackAndUpActivity later = start(TongxunluBackAndUpActivity.class, null);
		assertEquals("最后一次备份时间：" + backedUp, text(later, R.id.bftxt));
	}

	/** The phone's contacts (one person with one number and one address) and what a restore writes into them. */
	public static class PhoneContacts extends Provider {
		/**
		 * Collects the value of each insert in call order. The field is static so the test can
		 * read it without the provider instance, and tests must clear it before use.
		 */
		static final List<String> added = new ArrayList<String>();

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// Paths are compared exactly. Only /contacts yields the person. Phones and emails need
			// both their own path and the selection for contact 7; anything else gets an empty
			// cursor with the data columns.
			String path = uri.getPath();
			if (path.equals("/contacts")) {
				MatrixCursor c = new MatrixCursor(new String[] { "_id", "display_name", "has_phone_number" });
				c.addRow(new Object[] { 7, "李明", 1 });
				return c;
			}
			MatrixCursor c = new MatrixCursor(new String[] { "data1", "data2", "raw_contact_id" });
			if (path.equals("/data/phones") && "contact_id = 7".equals(selection)) {
				c.addRow(new Object[] { "13800000012", "2", 7 });
			}
			if (path.equals("/data/emails") && "contact_id = 7".equals(selection)) {
				c.addRow(new Object[] { "lm@example.com", "1", 7 });
			}
			return c;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			String value = values.getAsString("data1");
			// A row with data1 records that value. A row without it, such as the raw contact,
			// records the last segment of its URI.
			added.add(value == null ? uri.getLastPathSegment() : value);
			// The returned id equals the list size after the add, so ids start at 1 and go up by
			// one with each insert.
			return ContentUris.withAppendedId(uri, added.size());
		}
	}

	/** The group channels (a tab of the home screen) open a channel; a message with a picture is composed for one. */
	@Test
	public void groupChannelsAndComposing() throws Exception {
		startServer(data());
		signedIn("11", "zhang", "张老师", "1");
		YuanneijiaoliuListActivity channels = start(YuanneijiaoliuListActivity.class, null);
		ListView list = channels.findViewById(R.id.list_view);
		// Loading the channels also sends a QUN_TIP broadcast whose num extra counts them, here 1.
		waitFor(() -> rows(list) == 1);
		assertTrue(rowText(list, 0).contains("教研组"));
		assertEquals("1", broadcasts("QUN_TIP").get(0).getStringExtra("num"));
		clickRow(list, 0);
		// The channel is started for a result, so its intent is taken from the for-result record.
		// Id, name and type are joined so one assert covers all three.
		Intent toChannel = shadowOf(channels).getNextStartedActivityForResult().intent;
		assertEquals("5|教研组|1", toChannel.getStringExtra("qjlid") + "|" + toChannel.getCharSequenceExtra("qjlname") + "|"
				+ toChannel.getCharSequenceExtra("qjltype"));

		// The compose screen is started directly with the same three extras the channel list
		// passed.
		YuanneijiaoliuaddActivity add = start(YuanneijiaoliuaddActivity.class, new Intent().putExtra("qjlid", "5")
				.putExtra("qjlname", "教研组").putExtra("qjltype", "1"));
		assertEquals("教研组", text(add, R.id.ynjladd_title));
		click(add, R.id.ynjladdpost_btn);
		waitForToast("您还没有输入留言信息！");
		// a tapped picture is taken off once the delete is confirmed
		attachPhoto(add, photo());
		ViewGroup photos = add.findViewById(R.id.photo_warp_view);
		// Tapping the first thumbnail asks before removing it, and pressOk confirms, which leaves
		// the wrap view empty.
		photos.getChildAt(0).performClick();
		pressOk();
		assertEquals(0, photos.getChildCount());
		// A second attach shows the wrap view still takes a picture after a removal.
		attachPhoto(add, photo());
		assertEquals(1, photos.getChildCount());
		type(add, R.id.ynjlcontent_et, "本周教研照片");
		click(add, R.id.ynjladdpost_btn);
		waitFor(add::isFinishing);
		// The post is the third row of msgs, added after the rows already there. Its type,
		// receiver id and receiver name come from the three extras.
		JSONObject sent = server.table("msgs").getJSONObject(2);
		assertEquals("1|5|教研组", sent.getString("instant_message_type") + "|" + sent.getString("receive_userid") + "|" + sent.getString("receive_user"));
		assertEquals("本周教研照片", sent.getJSONObject("context").getString("text"));
		// Only the file-name ending of the image src is checked, because the path in front depends
		// on where the photo was stored.
		assertTrue(sent.getJSONObject("context").getJSONArray("images").getJSONObject(0).getString("src").endsWith("photo.jpg"));
	}

	/** A teacher's weekly timetable: one's own at once, then a colleague picked from the address book; no name, no search. */
	@Test
	public void teacherTimetableLookup() throws Exception {
		startServer(data());
		signedIn("11", "zhang", "张老师", "1");
		TongxunluActivity book = start(TongxunluActivity.class, new Intent().putExtra("typename", "单位通讯录"));
		// The address book is refreshed first, so the teacher picker opened later has people to
		// list.
		click(book, R.id.new_ref);
		waitFor(() -> rows(book.findViewById(R.id.pylist_view)) == 3);

		KebiaochaxunActivity timetable = start(KebiaochaxunActivity.class, new Intent().putExtra("typename", "课表"));
		// The title uses the signed-in name before any timetable data arrives.
		assertEquals("张老师的课表", text(timetable, R.id.gongwen_txt));
		// Advancing the main looper by 20 ms lets work the screen posted with a delay run, which
		// is what fetches the lessons.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		ListView list = timetable.findViewById(R.id.list_view);
		waitFor(() -> rows(list) == 3);
		// A row is a period label followed by day cells. The lesson with intxq 1 fills the first
		// day cell of row 0, and the one with intxq 3 fills the third day cell of row 2.
		assertEquals("上午(1节)|初一(1)班(语文)||||||||", rowText(list, 0));
		assertEquals("下午(2节)|||初一(2)班(语文)||||||", rowText(list, 2));
		click(timetable, R.id.search_btn);
		// The search popup is read from the activity's searchKctableView field. Tapping its
		// teacher field starts the picker for a result.
		ViewGroup dialog = (ViewGroup) field(timetable, "searchKctableView");
		dialog.findViewById(R.id.teacher_et).performClick();
		Intent toPick = shadowOf(timetable).getNextStartedActivityForResult().intent;
		KebiaochaxunSeljsActivity pick = start(KebiaochaxunSeljsActivity.class, toPick);
		ListView teachers = pick.findViewById(R.id.selectry_list);
		// The picker lists four rows taken from the address book loaded above.
		assertEquals(4, rows(teachers));
		clickRow(teachers, 2);
		// The test started the picker itself, so it has to hand the picker's code and intent back
		// to the timetable.
		shadowOf(timetable).receiveResult(toPick, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
		dialog.findViewById(R.id.ok_btn).performClick();
		waitFor(() -> rows(list) == 1 && rowText(list, 0).contains("初二(1)班(数学)"));
		assertEquals("李明的课表", text(timetable, R.id.gongwen_txt));
		// The new lookup sends the picked teacher's name in usercnname.
		assertEquals("李明", server.requests().get(server.requests().size() - 1).get("usercnname"));

		// With NAME removed from the preferences, the screen has no teacher on start and shows the
		// empty-teacher toast instead of searching.
		sp().edit().remove("NAME").commit();
		start(KebiaochaxunActivity.class, new Intent().putExtra("typename", "课表"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		assertEquals("教师不能为空!", toast());
	}
}
