package com.elvifen.eduapp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Hashtable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elvifen.eduapp.R;
import com.elvifen.eduapp.activity.ChoosePersonActivity;
import com.elvifen.eduapp.activity.MainMyTXLAddGroupActivity;
import com.elvifen.eduapp.activity.MainOuterTXLActivity;
import com.elvifen.eduapp.activity.MainTXLActivity;
import com.elvifen.eduapp.activity.MainTXLInnerActivity;
import com.elvifen.eduapp.activity.TongxunluInfoActivity;
import com.elvifen.eduapp.activity.TongxunluLocalActivity;
import com.elvifen.eduapp.activity.TxlMenuActivity;
import com.elvifen.eduapp.activity.YuanneijiaoliuActivity;
import com.elvifen.eduapp.config.Urls;
import com.elvifen.eduapp.ui.MyLetterListView;

/** The address book, a contact's card, personal groups and the phone's own contacts. */
public class ContactsJobsTest extends CommsJobBase {

	@Test
	public void browseAndSearchAddressBook() throws Exception {
		// Tile layout2 opens the school's inner directory; tab 0 of its listViews is the people
		// list and tab 1 the departments tree.
		MainTXLInnerActivity book = tile(R.id.layout2);
		ListView list = (ListView) book.listViews.get(0).findViewById(R.id.list_view);
		// DATA has three people, so three rows mean the list has finished loading from the server.
		waitFor(() -> rows(list) == 3);
		// rowText joins a row's texts with "|", so this checks name, mobile and user id shown
		// together in one row.
		assertTrue(rowText(list, 1).contains("李明|13800000012|12|"));
		// the letter index jumps to the names under the touched letter
		touchLetter((MyLetterListView) book.listViews.get(0).findViewById(R.id.MyLetterListView01), 'L');
		assertEquals("L", book.overlay.getText().toString());
		// search by name; a row opens the card
		type(book, R.id.search_value_edt, "李");
		ListView found = book.findViewById(R.id.txl_search_listview);
		assertEquals(1, rows(found));
		clickRow(found, 0);
		Intent person = nextStarted(book);
		assertEquals("12", person.getStringExtra("userid"));
		assertEquals("lm@example.com", text(open(TongxunluInfoActivity.class, person), R.id.email));
		// 赵校长 is listed only under the type 6 department, which is not part of this directory, so
		// the search finds nobody and says so.
		type(book, R.id.search_value_edt, "赵");
		waitForToast("没有找到相关人员");
		// Clearing the search before switching tabs leaves the search list out of the way of the
		// tree checks below.
		type(book, R.id.search_value_edt, "");
		// the departments tree: a department opens to its people
		click(book, R.id.btn_tab2);
		ListView tree = (ListView) book.listViews.get(1).findViewById(R.id.list_view);
		waitFor(() -> rows(tree) == 2);
		// Tapping a department expands it in place: the one member it holds adds a row, taking the
		// count from 2 to 3.
		clickRow(tree, 1);
		assertEquals(3, rows(tree));
		clickRow(tree, 2);
		Intent card = nextStarted(book);
		assertEquals(TongxunluInfoActivity.class.getName(), card.getComponent().getClassName());
		assertEquals("李明", ((java.util.Map<?, ?>) card.getSerializableExtra("ryinfo")).get("name"));
		assertEquals("lm@example.com", text(open(TongxunluInfoActivity.class, card), R.id.email));
	}

	@Test
	public void addressBookForStudentsAndAPageTheSchoolRefuses() throws Exception {
		// The departments call is refused while the rest of DATA still answers, so the people list
		// still fills and only the departments tab fails.
		startServer(refusing("A:userMobileBP.getDepartmentAndUser"));
		// a student sees only the personal directory
		signedIn("21", "xiaoming", "小明", "2");
		MainTXLActivity tab = start(MainTXLActivity.class, null);
		for (int id : new int[] { R.id.layout1, R.id.layout2, R.id.layout4, R.id.layout5 }) {
			assertEquals(View.GONE, tab.findViewById(id).getVisibility());
		}
		assertEquals(View.VISIBLE, tab.findViewById(R.id.layout3).getVisibility());
		signedIn("11", "zhang", "张老师", "1");
		MainTXLInnerActivity book = start(MainTXLInnerActivity.class, null);
		// The people list must have loaded before the tab is switched, otherwise the failure toast
		// could not be told apart from a list still loading.
		waitFor(() -> rows((ListView) book.listViews.get(0).findViewById(R.id.list_view)) == 3);
		click(book, R.id.btn_tab2);
		waitForToast("暂无数据");
	}

	@Test
	public void contactCardSmsInviteCallChatAndClear() throws Exception {
		startServer(DATA);
		signedIn("11", "zhang", "张老师", "1");
		TongxunluInfoActivity card = open(TongxunluInfoActivity.class, cardOf("12", "李明", "13800000012", "5551212"));
		assertEquals("李明", text(card, R.id.infoname));
		// The two descriptions come from cardOf's zcms and zwms for user 12, joined with two
		// spaces.
		assertEquals("高级教师  教务主任", text(card, R.id.infoms));
		clickText(card, "发短信");
		assertEquals(Uri.parse("smsto:13800000012"), nextStarted(card).getData());
		clickText(card, "短信邀请");
		Intent invite = nextStarted(card);
		assertEquals(Intent.ACTION_SENDTO, invite.getAction());
		assertEquals("校园办公下载地址:" + Urls.DOWN_PATH, invite.getStringExtra("sms_body"));
		// the number is a link that dials it
		TextView phone = card.findViewById(R.id.phone);
		((Spanned) phone.getText()).getSpans(0, phone.length(), URLSpan.class)[0].onClick(phone);
		// The first URLSpan on the phone field is the dial link; clicking it directly is how a tap
		// on linked text behaves.
		assertEquals(Uri.parse("tel:13800000012"), nextStarted(card).getData());
		// chat: the conversation is kept on the phone, and clearing it forgets it
		click(card, R.id.btn1);
		Intent toChat = nextStarted(card);
		assertEquals("12", toChat.getStringExtra("qjlid"));
		// Type "0" is a one-to-one chat, keyed by the other person's id in qjlid.
		assertEquals("0", toChat.getStringExtra("qjltype"));
		YuanneijiaoliuActivity chat = start(YuanneijiaoliuActivity.class, toChat);
		waitFor(() -> rows(chat.findViewById(R.id.ynjllist_view)) == 1);
		// The one message from 12 to 11 in DATA has been stored locally under myid 11 and herid
		// 12.
		assertEquals("明天开会|", keptMessages("11", "12"));
		clickText(card, "清除聊天记录");
		// Clearing asks for confirmation first; nothing is deleted until OK is pressed.
		pressOk();
		waitForToast("缓存记录删除成功！");
		assertEquals("", keptMessages("11", "12"));
	}

	@Test
	public void cardFromChatLoadsThePersonAndNeedsANumber() throws Exception {
		startServer(DATA);
		signedIn("11", "zhang", "张老师", "1");
		// a sender's name in a chat opens the card with only the id; the card asks the school
		YuanneijiaoliuActivity chat = start(YuanneijiaoliuActivity.class, new Intent().putExtra("qjlid", "12")
				.putExtra("qjlname", "李明").putExtra("unreadcount", "0").putExtra("qjltype", "0"));
		ListView list = chat.findViewById(R.id.ynjllist_view);
		waitFor(() -> rows(list) == 1);
		// The sender's name in a chat row is a link; the card it starts carries only the user id,
		// so the card has to fetch the rest.
		row(list, 0).findViewById(R.id.addname_tv).performClick();
		TongxunluInfoActivity card = open(TongxunluInfoActivity.class, nextStarted(chat));
		// The name appears only once the school's answer has arrived, so the email check that
		// follows sees fetched data.
		waitFor(() -> "李明".equals(text(card, R.id.infoname)));
		assertEquals("lm@example.com", text(card, R.id.email));
		// nobody to text without a number
		TongxunluInfoActivity noPhone = open(TongxunluInfoActivity.class, cardOf("13", "王芳", "", ""));
		clickText(noPhone, "发短信");
		waitForToast("对方未登记号码，不能发送短信！");
		clickText(noPhone, "短信邀请");
		waitForToast("对方未登记号码，不能发送短信！");
	}

	@Test
	public void personalGroupCreatedWithMembersPickedByDepartment() throws Exception {
		MainOuterTXLActivity mine = tile(R.id.layout3);
		ListView tree = mine.findViewById(R.id.ywjglist_view);
		waitFor(() -> rows(tree) == 2);
		assertTrue(rowText(tree, 1).contains("家长委员会"));
		clickText(mine, "添加单位");
		// The add screen is started for a result, so the directory can refresh when it returns.
		Intent toAdd = shadowOf(mine).getNextStartedActivityForResult().intent;
		MainMyTXLAddGroupActivity add = start(MainMyTXLAddGroupActivity.class, toAdd);
		// Submitting an empty form checks the fields in a fixed order, name, then index, then
		// members, and each step fills only the field just complained about.
		click(add, R.id.top_sure_btn);
		waitForToast("请输入分组名称!");
		type(add, R.id.edt_name, "教研组");
		click(add, R.id.top_sure_btn);
		waitForToast("请输入分组序号!");
		type(add, R.id.edt_index, "2");
		click(add, R.id.top_sure_btn);
		waitForToast("请选择分组成员!");
		// members: the school's departments, a whole department ticked
		click(add, R.id.edt_stu);
		Intent toPick = shadowOf(add).getNextStartedActivityForResult().intent;
		ChoosePersonActivity pick = start(ChoosePersonActivity.class, toPick);
		ListView depts = pick.findViewById(R.id.listview);
		waitFor(() -> rows(depts) == 2);
		// Ticking a department's box selects all of its members at once; 教务处 holds one, hence
		// 【已选1人】.
		row(depts, 1).findViewById(R.id.chbSelect).performClick();
		waitFor(() -> text(pick, R.id.person).endsWith("【已选1人】"));
		clickText(pick, "确定");
		shadowOf(add).receiveResult(toPick, Activity.RESULT_CANCELED, shadowOf(pick).getResultIntent());
		assertTrue(text(add, R.id.edt_stu).startsWith("李明"));
		click(add, R.id.top_sure_btn);
		waitForToast("提交成功！");
		// DATA already holds three departments, so the new group is appended as entry 3.
		JSONObject saved = server.table("departments").getJSONObject(3);
		assertEquals("教研组", saved.getString("groupname"));
		// memberidlist holds the picked members' ids; here only 12.
		assertEquals("12", saved.getString("memberidlist"));
		// back on the directory the new group is listed with its member
		shadowOf(mine).receiveResult(toAdd, shadowOf(add).getResultCode(), null);
		// The result makes the directory reload: the new group adds a third row, and expanding it
		// shows its one member below it.
		waitFor(() -> rows(tree) == 3);
		assertTrue(rowText(tree, 2).contains("教研组"));
		clickRow(tree, 2);
		assertTrue(rowText(tree, 3).contains("李明"));
	}

	@Test
	public void outerDirectoryOpensAPersonsCard() throws Exception {
		MainOuterTXLActivity outer = tile(R.id.layout4);
		ListView tree = outer.findViewById(R.id.ywjglist_view);
		waitFor(() -> rows(tree) == 2);
		clickRow(tree, 1);
		// After row 1, the type 6 department, expands, row 2 is its only member, 赵校长.
		clickRow(tree, 2);
		Intent card = nextStarted(outer);
		assertEquals("赵校长", ((java.util.Map<?, ?>) card.getSerializableExtra("ryinfo")).get("name"));
		type(outer, R.id.search_value_edt, "赵");
		ListView found = outer.findViewById(R.id.txl_search_listview);
		assertEquals(1, rows(found));
		clickRow(found, 0);
		assertEquals("zxz@example.com", text(open(TongxunluInfoActivity.class, nextStarted(outer)), R.id.email));
		// offline, with no directory kept yet, a search finds nothing
		shadowOf(outer.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		// Copying the first screen's intent keeps its extras; type "3" is then set explicitly for
		// the new screen.
		MainOuterTXLActivity offline = start(MainOuterTXLActivity.class, new Intent(outer.getIntent()).putExtra("type", "3"));
		type(offline, R.id.search_value_edt, "赵");
		assertEquals(0, rows(offline.findViewById(R.id.txl_search_listview)));
	}

	@Test
	public void phoneContactsCallOrText() throws Exception {
		// Registering PhoneBook under the contacts authority routes the screen's contact queries
		// to it.
		Robolectric.setupContentProvider(PhoneBook.class, "com.android.contacts");
		TongxunluLocalActivity local = tile(R.id.layout1);
		ListView list = local.findViewById(R.id.pybdlist_view);
		// All three phone contacts are listed straight away; nothing goes to the server.
		assertEquals(3, rows(list));
		touchLetter(local.findViewById(R.id.MyLetterListView01bd), 'W');
		assertEquals("W", ((TextView) field(local, "overlay")).getText().toString());
		// Row 1 is 王芳, the second row PhoneBook returns, so the menu carries her number.
		clickRow(list, 1);
		Intent menu = nextStarted(local);
		assertEquals("13900000013", menu.getStringExtra("phone"));
		TxlMenuActivity call = start(TxlMenuActivity.class, menu);
		clickText(call, "打电话");
		Intent dial = nextStarted(call);
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals(Uri.parse("tel:13900000013"), dial.getData());
		// The menu screen finishes as soon as the call is started.
		assertTrue(call.isFinishing());
		// search by initials, then text the one found
		type(local, R.id.search_value_edt, "zs");
		ListView found = local.findViewById(R.id.searchlistbd_view);
		assertEquals(1, rows(found));
		clickRow(found, 0);
		TxlMenuActivity text = start(TxlMenuActivity.class, nextStarted(local));
		clickText(text, "发短信");
		assertEquals(Uri.parse("smsto:13700000000"), nextStarted(text).getData());
	}

	/** The phone book (ContactsContract's phone rows) as the phone holds it: name, number, sort key. */
	public static class PhoneBook extends Provider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// The cursor's columns are exactly the requested projection, and MatrixCursor rejects
			// a row whose length differs, so the screen has to ask for five columns. The uri,
			// selection and sort are ignored: every query gets the same three rows.
			MatrixCursor c = new MatrixCursor(projection);
			c.addRow(new Object[] { 1, "李明", "13800000012", "li 李 ming 明", 1 });
			c.addRow(new Object[] { 2, "王芳", "13900000013", "wang 王 fang 芳", 2 });
			c.addRow(new Object[] { 3, "张三", "13700000000", "zhang 张 san 三", 3 });
			return c;
		}
	}

	/** The stand-in with the school's data, 张老师 signed in, and the screen a tile of the address-book tab opens. */
	private <T extends Activity> T tile(int id) throws Exception {
		// Every tile test starts from the same server data and the same signed-in teacher.
		startServer(DATA);
		signedIn("11", "zhang", "张老师", "1");
		MainTXLActivity tab = start(MainTXLActivity.class, null);
		click(tab, id);
		// The tile's tap only starts an activity; the screen is built here from the intent that
		// tap sent.
		return open(nextStarted(tab));
	}

	/** A card opened from an address-book row, with the row's details as the address book passes them. */
	private static Intent cardOf(String id, String name, String phone, String tel) {
		Hashtable<String, String> row = new Hashtable<>();
		row.put("userid", id);
		row.put("name", name);
		row.put("phone", phone);
		row.put("tel", tel);
		row.put("email", "");
		row.put("photo", "");
		row.put("sex", "1");
		// Only user 12 has a title and post, matching DATA; the others get empty descriptions.
		row.put("zcms", "12".equals(id) ? "高级教师" : "");
		row.put("zwms", "12".equals(id) ? "教务主任" : "");
		return new Intent().putExtra("ryinfo", row).putExtra("userid", id);
	}

	/** Touches a letter of a letter index (# A-Z from top to bottom). */
	private static void touchLetter(MyLetterListView letters, char letter) {
		// The index is read as 27 equal bands, # first and then A to Z, and the touch lands in the
		// middle of the letter's band. For 'L' on a 540-pixel index: 540 × (11 + 1.5) / 27 = 250,
		// inside band 12, which runs from 240 to 260.
		float y = letters.getHeight() * (letter - 'A' + 1.5f) / 27;
		// The down and up events both land on the same point, x = 5, so the index sees a tap on
		// one letter rather than a drag.
		letters.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
		letters.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, y, 0));
	}
}
