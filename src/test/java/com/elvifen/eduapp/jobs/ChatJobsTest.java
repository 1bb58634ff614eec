/*
 * Drives the messaging screens end to end against the test server's tables. The inbox lists
 * conversations from the "msgs" table with unread counts, and a row click starts the chat screen
 * with the conversation's id and type in its extras. Sends add rows to "msgs", while broadcasts
 * carry the unread total, read marks and reload requests. Each test builds its state through inbox
 * or openChatWithLiMing, which start the server, sign user 11 in and wait for the inbox's two
 * rows. The first message a test sends is read back at index 2, so the data holds two messages
 * before it.
 */
package com.elvifen.eduapp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.elvifen.eduapp.R;
import com.elvifen.eduapp.activity.MainGroupListActivity;
import com.elvifen.eduapp.activity.MainGroupListActivity1;
import com.elvifen.eduapp.activity.MessagesActivity;
import com.elvifen.eduapp.activity.SendMsgsActivity;
import com.elvifen.eduapp.activity.YuanneijiaoliuActivity;
import com.elvifen.eduapp.activity.YuanneijiaoliuListActivity;

/** The message inbox, chatting one to one or in a group, and one message sent to many. */
public class ChatJobsTest extends CommsJobBase {

	@Test
	public void inboxListsConversationsWithUnreadCounts() throws Exception {
		// The helper returns only once both rows are loaded, so the rows can be read by index at
		// once.
		MessagesActivity inbox = inbox(DATA);
		ListView list = inbox.findViewById(R.id.list_view);
		// Each row's text is its fields joined by '|': the sender or group name first, then the
		// last message text, then the unread count while there is one.
		assertTrue(rowText(list, 0), rowText(list, 0).startsWith("李明|") && rowText(list, 0).endsWith("|明天开会|1|"));
		assertTrue(rowText(list, 1), rowText(list, 1).endsWith("|教研活动改到周五|1|"));
		// The count broadcast carries the sum over both conversations, 1 + 1 = 2.
		assertEquals("2", broadcasts("com.elvifen.eduapp.message_count").get(0).getStringExtra("message_count"));
		// opening a conversation clears its badge and chats with the sender
		clickRow(list, 0);
		// The chat intent carries the sender id 12 as qjlid, qjltype "0" and the unread count that
		// the chat later reports as read. The clicked row drops its count at once, before the chat
		// runs.
		Intent chat = nextStarted(inbox);
		assertEquals(YuanneijiaoliuActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("12", chat.getStringExtra("qjlid"));
		assertEquals("0", chat.getStringExtra("qjltype"));
		assertEquals("1", chat.getStringExtra("unreadcount"));
		assertTrue(rowText(list, 0).endsWith("|明天开会|"));
		// a group conversation opens the group
		clickRow(list, 1);
		// A group row passes the group's id 5 as qjlid instead of a sender's id.
		assertEquals("5", nextStarted(inbox).getStringExtra("qjlid"));
		// a new chat with anyone of the school
		clickText(inbox, "发起聊天");
		// The people picker is started for a result, so it is read from the result queue rather
		// than through nextStarted.
		MainGroupListActivity1 anyone = start(MainGroupListActivity1.class, shadowOf(inbox).getNextStartedActivityForResult().intent);
		ListView people = anyone.findViewById(R.id.pylist_view);
		// The picker loads the school's people after it starts, and waiting for three rows keeps
		// the click off an empty list.
		waitFor(() -> rows(people) == 3);
		clickRow(people, 2);
		assertEquals("13", nextStarted(anyone).getStringExtra("qjlid"));
		// a pushed message reloads the inbox
		server.table("msgs").put(new JSONObject(server.table("msgs").getJSONObject(0).toString()).put("add_userid", "13").put("add_user", "王芳"));
		context().sendBroadcast(new Intent("com.elvifen.eduapp.REFRESH_MSG_LIST"));
		waitFor(() -> rows(list) == 3);
		assertTrue(rowText(list, 2).startsWith("王芳|"));
	}

	@Test
	public void chatOneToOneWithTextAndPicture() throws Exception {
		YuanneijiaoliuActivity chat = openChatWithLiMing(DATA);
		ListView list = chat.findViewById(R.id.ynjllist_view);
		assertTrue(rowText(list, 0).contains("明天开会"));
		// keptMessages returns the texts kept on the phone for the 11 and 12 pair, each followed
		// by '|'. Opening the chat stores the received message there.
		assertEquals("明天开会|", keptMessages("11", "12"));
		// Opening the chat broadcasts IS_READ with the 1 handed over by the inbox row.
		assertEquals("1", broadcasts("com.elvifen.eduapp.IS_READ").get(0).getStringExtra("unread"));
		// text
		type(chat, R.id.ynjlcontent_et, "好的");
		click(chat, R.id.ynjladdpost_btn);
		waitFor(() -> rows(list) == 2);
		assertTrue(rowText(list, 1).contains("好的"));
		// The sender is the signed-in user 11 and the receiver is the partner 12. The text sits in
		// context.text.
		JSONObject sent = server.table("msgs").getJSONObject(2);
		assertEquals("11", sent.getString("add_userid"));
		assertEquals("12", sent.getString("receive_userid"));
		assertEquals("好的", sent.getJSONObject("context").getString("text"));
		// a picture from the gallery, confirmed, goes at once
		attachPhoto(chat, photo());
		waitFor(() -> rows(list) == 3);
		// Picture messages keep the uploaded path under context.images, ending in the picked
		// file's name.
		String src = server.table("msgs").getJSONObject(3).getJSONObject("context").getJSONArray("images").getJSONObject(0).getString("src");
		assertTrue(src, src.endsWith("photo.jpg"));
		assertEquals(1, ((android.view.ViewGroup) row(list, 2).findViewById(R.id.message_from_image_warp_view)).getChildCount());
		// The picture is kept with empty text, which gives the extra empty field after the second
		// text.
		assertEquals("明天开会|好的||", keptMessages("11", "12"));
		// a pushed message of this conversation reloads it
		server.table("msgs").put(new JSONObject(server.table("msgs").getJSONObject(0).toString()).put("instant_message_id", "3")
				.put("context", new JSONObject("{'text': '几点？', 'images': [], 'embed': []}")));
		// The rid extra names the partner 12, which matches the open conversation, so the list
		// reloads to four rows.
		context().sendBroadcast(new Intent("com.elvifen.eduapp.REFRESH_MSG").putExtra("rid", "12"));
		waitFor(() -> rows(list) == 4);
		assertTrue(rowText(list, 3).contains("几点？"));
	}

	@Test
	public void chatVoiceRecordedAndPlayedBack() throws Exception {
		YuanneijiaoliuActivity chat = openChatWithLiMing(DATA);
		ListView list = chat.findViewById(R.id.ynjllist_view);
		// The voice toggle shows the hold-to-talk button.
		click(chat, R.id.voice_add);
		View talk = chat.findViewById(R.id.voice_btn);
		assertEquals(View.VISIBLE, talk.getVisibility());
		// hold to talk: the microphone fills the file the app records into
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		// field reads the chat's recordManager and then its recorder, which gives the output path
		// that the press chose.
		MediaRecorder recorder = (MediaRecorder) field(field(chat, "recordManager"), "recorder");
		File clip = new File(shadowOf(recorder).getOutputPath());
		// The Robolectric shadow recorder writes no audio, so the test writes the bytes that the
		// upload must carry.
		Files.write(clip.toPath(), "#!AMR\n voice".getBytes());
		// Advancing the main looper clock by two seconds makes the hold last that long before the
		// release.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		waitFor(() -> rows(list) == 2);
		// Voice clips go under context.embed, not images, and their path ends with the recorded
		// file's name.
		String src = server.table("msgs").getJSONObject(2).getJSONObject("context").getJSONArray("embed").getJSONObject(0).getString("src");
		assertTrue(src, src.endsWith(clip.getName()));
		// tapping the clip fetches it from the school (not kept on this phone any more) and plays it
		clip.delete();
		// The shadow player needs media info registered for the path, here 2000 ms long, before it
		// can play. The create listener captures the player that the tap makes.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getPath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
		MediaPlayer[] player = new MediaPlayer[1];
		ShadowMediaPlayer.setCreateListener((p, shadow) -> player[0] = p);
		row(list, 1).findViewById(R.id.message_from_voice_view).performClick();
		waitFor(() -> player[0] != null && player[0].isPlaying());
		assertEquals("#!AMR\n voice", new String(Files.readAllBytes(clip.toPath())));
	}

	@Test
	public void groupChatAndItsMembers() throws Exception {
		MessagesActivity inbox = inbox(DATA);
		clickRow(inbox.findViewById(R.id.list_view), 1);
		YuanneijiaoliuActivity chat = start(YuanneijiaoliuActivity.class, nextStarted(inbox));
		ListView list = chat.findViewById(R.id.ynjllist_view);
		waitFor(() -> rows(list) == 1);
		// The group's one message shows its sender's name as the row's first field.
		assertTrue(rowText(list, 0).contains("王芳|"));
		type(chat, R.id.ynjlcontent_et, "收到");
		click(chat, R.id.ynjladdpost_btn);
		waitFor(() -> rows(list) == 2);
		// A group send goes to the group id 5 as its receiver, and it is kept under the 11 and 5
		// pair.
		assertEquals("5", server.table("msgs").getJSONObject(2).getString("receive_userid"));
		assertEquals("教研活动改到周五|收到|", keptMessages("11", "5"));
		// the group's members, each a chat of its own
		click(chat, R.id.group);
		// The group button starts the members list, and picking its second row starts a one-person
		// chat with user 13, typed "0" like the inbox's one-to-one chat.
		MainGroupListActivity members = start(MainGroupListActivity.class, nextStarted(chat));
		ListView people = members.findViewById(R.id.pylist_view);
		waitFor(() -> rows(people) == 2);
		clickRow(people, 1);
		Intent one = nextStarted(members);
		assertEquals("13", one.getStringExtra("qjlid"));
		assertEquals("0", one.getStringExtra("qjltype"));
	}

	@Test
	public void inboxAndChannelShowTheLastMessageSent() throws Exception {
		MessagesActivity inbox = inbox(DATA);
		ListView list = inbox.findViewById(R.id.list_view);
		clickRow(list, 1);
		YuanneijiaoliuActivity chat = start(YuanneijiaoliuActivity.class, nextStarted(inbox));
		waitFor(() -> rows(chat.findViewById(R.id.ynjllist_view)) == 1);
		for (String text : new String[] { "收到", "几点开始？" }) {
			type(chat, R.id.ynjlcontent_et, text);
			// The expected size is taken before the click, so the wait ends only when that post is
			// stored. This keeps the two texts from overlapping and stores them in order.
			int sent = server.table("msgs").length() + 1;
			click(chat, R.id.ynjladdpost_btn);
			waitFor(() -> server.table("msgs").length() == sent);
		}
		attachPhoto(chat, photo());
		waitFor(() -> rows(chat.findViewById(R.id.ynjllist_view)) == 4);
		// the group's conversation, read, shows its last message and time; 李明's is still unread
		inbox.onRefresh();
		String time = server.table("msgs").getJSONObject(4).getString("add_time");
		// The group row now shows its name, the picture's add_time and [图片] in place of text, with
		// no count because the chat was read.
		waitFor(() -> rowText(list, 1).equals("教研组|" + time + "|[图片]|"));
		assertTrue(rowText(list, 0).endsWith("|明天开会|1|"));
		// and so does the group's channel
		YuanneijiaoliuListActivity channels = start(YuanneijiaoliuListActivity.class, null);
		ListView lines = channels.findViewById(R.id.list_view);
		waitFor(() -> rows(lines) == 1);
		// The channel list shows the last message as sender name, a colon and the text.
		assertTrue(rowText(lines, 0), rowText(lines, 0).contains("张老师:[图片]"));
	}

	@Test
	public void chatRefusesEmptyFailedAndSecondPicture() throws Exception {
		// The data passed makes the server refuse the save call named in it, so every send in this
		// chat fails.
		YuanneijiaoliuActivity chat = openChatWithLiMing(refusing("A:messageMobileBP.saveInstantMessage"));
		ListView list = chat.findViewById(R.id.ynjllist_view);
		// Sending with an empty box only shows a toast and posts nothing.
		click(chat, R.id.ynjladdpost_btn);
		waitForToast("您还没有输入内容！");
		// a picture whose send the school refuses stays waiting, and a second one is refused
		attachPhoto(chat);
		waitForToast("发送失败！");
		// The refused picture stays as the one child of the photo strip.
		assertEquals(1, ((ViewGroup) chat.findViewById(R.id.photo_warp_view)).getChildCount());
		clickText(chat, "添加图片");
		// While that picture waits, adding another is turned away.
		waitForToast("目前只支持添加一张图片!");
		// Only the received message is listed, so none of the attempts reached the list.
		assertEquals(1, rows(list));
	}

	@Test
	public void broadcastToPeoplePickedByDepartment() throws Exception {
		MessagesActivity inbox = inbox(DATA);
		clickText(inbox, "群发消息");
		SendMsgsActivity send = start(SendMsgsActivity.class, nextStarted(inbox));
		// With nobody picked, the send is refused before the text is checked.
		clickText(send, "发送");
		waitForToast("选择的人数不能是0！");
		// the departments page: ticking a department picks its people
		click(send, R.id.btn_tab2);
		// listViews holds the pager's pages, and index 1 is the departments page whose tree has
		// two rows.
		ListView tree = (ListView) send.listViews.get(1).findViewById(R.id.list_view);
		waitFor(() -> rows(tree) == 2);
		row(tree, 1).findViewById(R.id.chbSelect).performClick();
		// Ticking the second row's box picks one person, and the label counts that person.
		waitFor(() -> "选择了1人".equals(text(send, R.id.bdselect)));
		clickText(send, "发送");
		waitForToast("您还没有输入内容！");
		type(send, R.id.msg_con, "周五下午开会");
		clickText(send, "发送");
		waitForToast("发送成功！");
		assertTrue(send.isFinishing());
		JSONObject sent = server.table("msgs").getJSONObject(2);
		// The broadcast is stored as one message of type "8", with the picked ids and names in
		// user_ids and user_names.
		assertEquals("8", sent.getString("instant_message_type"));
		assertEquals("12", sent.getString("user_ids"));
		assertTrue(sent.getString("user_names").startsWith("李明"));
		assertEquals("周五下午开会", sent.getJSONObject("context").getString("text"));
	}

	/** The stand-in with these data, 张老师 signed in, and the message inbox opened from the menu with its two conversations. */
	private MessagesActivity inbox(String data) throws Exception {
		// The server must hold its data before sign-in, because opening the menu entry reads from
		// it.
		startServer(data);
		signedIn("11", "zhang", "张老师", "1");
		MessagesActivity inbox = start(MessagesActivity.class, menu("FlyMsg", "院内交流"));
		waitFor(() -> rows(inbox.findViewById(R.id.list_view)) == 2);
		return inbox;
	}

	/** The inbox's first conversation (李明), opened as the inbox opens it, with its one message shown. */
	private YuanneijiaoliuActivity openChatWithLiMing(String data) throws Exception {
		MessagesActivity inbox = inbox(data);
		clickRow(inbox.findViewById(R.id.list_view), 0);
		// The chat is opened from the inbox click, so it gets the same extras as in use, including
		// the unread count it reports as read.
		YuanneijiaoliuActivity chat = start(YuanneijiaoliuActivity.class, nextStarted(inbox));
		waitFor(() -> rows(chat.findViewById(R.id.ynjllist_view)) == 1);
		return chat;
	}
}
