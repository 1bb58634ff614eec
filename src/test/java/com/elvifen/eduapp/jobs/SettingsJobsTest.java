/*
 * Drives the settings screens end to end under Robolectric against a fake server, after signing in
 * with zhangSignedIn in each test. Each test starts an activity, acts through clicks, dialogs and
 * typed text, then checks toasts, the server's tables or last request, and the shared preferences
 * the app writes. Screens launched for a result are not run by the framework here. The tests start
 * the target activity from the captured intent themselves and hand its result back with
 * receiveResult. The edit and typePasswords helpers bundle repeated form steps, and the nested
 * Tones provider supplies the rows the tone picker lists.
 */
package com.elvifen.eduapp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elvifen.eduapp.R;
import com.elvifen.eduapp.activity.AboutActivity;
import com.elvifen.eduapp.activity.HelpActivity;
import com.elvifen.eduapp.activity.ImageCutActivity;
import com.elvifen.eduapp.activity.LockPatternActivity;
import com.elvifen.eduapp.activity.MainHomeActivity;
import com.elvifen.eduapp.activity.MainSettingActivity;
import com.elvifen.eduapp.activity.MainSettingMsgActivity;
import com.elvifen.eduapp.activity.MainSettingMsgSelectActivity;
import com.elvifen.eduapp.activity.MainTuijianActivity;
import com.elvifen.eduapp.activity.PhotoViewGalleryActivity;
import com.elvifen.eduapp.activity.UserInfoDetailActivity;
import com.elvifen.eduapp.db.DatabaseOperation;
import com.elvifen.eduapp.ui.LockPatternView;
import com.elvifen.eduapp.utils.FileUtils;
import com.elvifen.eduapp.utils.UIHelper;

/** The profile, password, gesture lock, push preferences, cache, about and feedback, recommending the app. */
public class SettingsJobsTest extends AccountJobBase {

	/** The profile shows the server's record; each field is checked, saved and shown; a new photo is cropped and uploaded. */
	@Test
	public void editProfile() throws Exception {
		zhangSignedIn();
		UserInfoDetailActivity info = start(UserInfoDetailActivity.class, null);
		// The profile fills in asynchronously from the server, so the test waits for one field
		// before reading the others.
		waitFor(() -> "1234567".equals(text(info, R.id.office_number_tv)));
		assertEquals("13800000000", text(info, R.id.mobile_tv));
		click(info, R.id.sex_warp);
		// Position 1 picks the second sex option, which the server later stores as "2" and the
		// screen shows as female.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
		// Saving is a server round trip, so the success toast is awaited rather than read at once.
		pressOk();
		waitForToast("修改成功!");
		assertEquals("女", text(info, R.id.sex_tv));
		// Each bad value is rejected on confirm, before any wait, so the toast can be read right
		// away; the order covers mobile format, empty and non-numeric office phone, and mail
		// format.
		edit(info, R.id.mobile_warp, R.id.edt_moblie, "1390000");
		assertEquals("请输入正确的手机号!", toast());
		edit(info, R.id.office_number_warp, R.id.edt_offic, "");
		assertEquals("请输入办公电话号!", toast());
		edit(info, R.id.office_number_warp, R.id.edt_offic, "12-34");
		assertEquals("请输入纯数字!", toast());
		edit(info, R.id.mail_warp, R.id.edt_email, "li.example.com");
		assertEquals("请输入正确的邮箱号!", toast());
		// Valid values go through the server, so the test waits for the displayed text to change.
		edit(info, R.id.mobile_warp, R.id.edt_moblie, "13912345678");
		waitFor(() -> "13912345678".equals(text(info, R.id.mobile_tv)));
		edit(info, R.id.office_number_warp, R.id.edt_offic, "7654321");
		waitFor(() -> "7654321".equals(text(info, R.id.office_number_tv)));
		edit(info, R.id.mail_warp, R.id.edt_email, "li@example.com");
		waitFor(() -> "li@example.com".equals(text(info, R.id.mail_tv)));
		// The first people row holds the values all four edits sent, which confirms each save
		// reached the server and not only the screen.
		JSONObject user = server.table("people").getJSONObject(0);
		assertEquals("2", user.getString("user_sex"));
		assertEquals("13912345678", user.getString("user_mobile"));
		assertEquals("7654321", user.getString("user_tel"));
		assertEquals("li@example.com", user.getString("user_email"));

		// a photo from the camera, cropped, becomes the user's picture on the server and here
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		click(info, R.id.user_head_warp);
		// Item 0 of the head dialog takes a photo and item 1 picks from the gallery, as the later
		// block shows.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
		// Flushes the main looper so the startActivityForResult call has been recorded before it
		// is read.
		idle();
		ShadowActivity.IntentForResult camera = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Uri shot = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The test plays the camera: it writes the PNG test image to the output file the app
		// named, then returns RESULT_OK with no data intent, as camera apps do when EXTRA_OUTPUT
		// is set.
		Files.write(new File(shot.getPath()).toPath(), Base64.getDecoder().decode(PNG));
		shadowOf(info).receiveResult(camera.intent, Activity.RESULT_OK, null);
		ShadowActivity.IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
		// The crop screen is told which file to crop through the "PATH" extra, here the camera's
		// output path.
		assertEquals(shot.getPath(), crop.intent.getStringExtra("PATH"));
		// ImageCutActivity is started from the captured intent; its confirm button finishes it,
		// and its result intent is replayed to the profile screen.
		ImageCutActivity cut = start(ImageCutActivity.class, crop.intent);
		click(cut, R.id.top_sure_btn);
		assertTrue(cut.isFinishing());
		shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(cut).getResultIntent());
		// Both conditions must hold: the server's user_photo points under files/ after the upload,
		// and the HEAD preference holds a server URL.
		waitFor(() -> server.table("people").getJSONObject(0).optString("user_photo").startsWith(server.base() + "files/")
				&& sp().getString("HEAD", "").startsWith(server.base()));
		click(info, R.id.head_iv);
		Intent big = nextStarted(info);
		assertEquals(PhotoViewGalleryActivity.class.getName(), big.getComponent().getClassName());
		// The large view opens the gallery with the stored HEAD URL as its first entry.
		assertEquals(sp().getString("HEAD", ""), ((List<?>) big.getSerializableExtra(PhotoViewGalleryActivity.URLS)).get(0));

		// one from the gallery goes to the same crop
		click(info, R.id.user_head_warp);
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
		idle();
		ShadowActivity.IntentForResult gallery = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
		// The gallery answers with a file Uri to the same shot, and the app must turn it back into
		// that path for the crop screen.
		shadowOf(info).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(shot.getPath()))));
		assertEquals(shot.getPath(), shadowOf(info).getNextStartedActivityForResult().intent.getStringExtra("PATH"));
	}

	/** Opens a field's dialog, types the value and confirms. */
	private static void edit(Activity a, int row, int field, String value) {
		// The row click opens the field's dialog, dialogView finds the input in that dialog, and
		// pressOk runs the check that may show a toast.
		click(a, row);
		((TextView) dialogView(field)).setText(value);
		pressOk();
	}

	/** The new password is checked against its confirmation and the server checks the old one. */
	@Test
	public void changePassword() throws Exception {
		zhangSignedIn();
		MainSettingActivity settings = start(MainSettingActivity.class, null);
		click(settings, R.id.pass_tv);
		Activity pass = open(nextStarted(settings));
		// Each row is old, new and confirm password plus the expected toast, ordered as the form
		// checks them: old first, then new, then the confirmation, then whether they match.
		String[][] steps = { { "", "", "", "旧密码不能为空" }, { "123456", "", "", "新密码不能为空" },
				{ "123456", "654321", "", "确认新密码不能为空" }, { "123456", "654321", "654320", "确认新密码与新密码不符" } };
		for (String[] s : steps) {
			typePasswords(pass, s);
			assertEquals(s[3], toast());
		}
		// A wrong old password passes the form's checks, so only the server rejects it and the
		// screen stays open.
		typePasswords(pass, new String[] { "111111", "654321", "654321" });
		waitForToast("原密码错误");
		assertFalse(pass.isFinishing());
		typePasswords(pass, new String[] { "123456", "654321", "654321" });
		waitForToast("修改成功!");
		assertTrue(pass.isFinishing());
		// The newest recorded request is the change call, and it carries the new password under
		// "password".
		Map<String, String> sent = server.requests().get(server.requests().size() - 1);
		assertEquals("654321", sent.get("password"));
	}

	/**
	 * Uses the first three entries of s and then submits; a fourth entry, the expected toast, is
	 * ignored here.
	 */
	private static void typePasswords(Activity pass, String[] s) {
		type(pass, R.id.oldpass, s[0]);
		type(pass, R.id.newpass, s[1]);
		type(pass, R.id.newpass1, s[2]);
		click(pass, R.id.passok_btn);
	}

	/** A gesture is set twice alike (at least 4 points), then the settings show it can be changed or turned off. */
	@Test
	public void setAndClearGestureLock() throws Exception {
		zhangSignedIn();
		MainSettingActivity settings = start(MainSettingActivity.class, null);
		// With no lock saved, the title offers to set one, and the lock screen opens with
		// isSetLock true.
		assertEquals("设置手势密码", text(settings, R.id.lock_title));
		click(settings, R.id.lock);
		Intent open = nextStarted(settings);
		assertTrue(open.getBooleanExtra("isSetLock", false));
		LockPatternActivity lock = open(open);
		LockPatternView view = (LockPatternView) lock.findViewById(R.id.lpv_lock);
		// Three points fall under the four-point minimum and are refused before any confirmation
		// step.
		drawPattern(view, 0, 1, 2);
		assertEquals("最少设置4个点", toast());
		drawPattern(view, 0, 4, 8, 5);
		assertEquals("请再次输入手势密码", toast());
		// A second gesture that differs from the first is refused, and the toast counts down the
		// remaining tries.
		drawPattern(view, 0, 4, 8, 7);
		assertEquals("两次手势密码输入不一致,您还有4次输入机会", toast());
		drawPattern(view, 0, 4, 8, 5);
		assertEquals("手势密码设置成功", toast());
		assertTrue(lock.isFinishing());
		// Success saves the flag under the key 11LOCK_FLAG.
		assertTrue(sp().getBoolean("11LOCK_FLAG", false));

		// A fresh settings screen reads that flag: the title switches to changing the lock and the
		// switch is on.
		MainSettingActivity again = start(MainSettingActivity.class, null);
		assertEquals("修改手势密码", text(again, R.id.lock_title));
		CheckBox on = (CheckBox) again.findViewById(R.id.open);
		assertTrue(on.isChecked());
		// Turning the switch off clears the saved lock.
		on.performClick();
		assertTrue(lockCleared());
	}

	/** Pushes on or off (settings and the message screen), sound and vibration, and the tone picked from the phone's list. */
	@Test
	public void pushPreferences() throws Exception {
		zhangSignedIn();
		MainSettingActivity settings = start(MainSettingActivity.class, null);
		CheckBox push = (CheckBox) settings.findViewById(R.id.open_msg);
		// Pushes start enabled, and each click flips the 11REC_PUSH_MSG preference.
		assertTrue(push.isChecked());
		push.performClick();
		assertFalse(sp().getBoolean("11REC_PUSH_MSG", true));
		push.performClick();
		assertTrue(sp().getBoolean("11REC_PUSH_MSG", false));
		clickText(settings, "消息设置");
		MainSettingMsgActivity msg = open(nextStarted(settings));
		assertEquals("跟随系统", text(msg, R.id.btn1));
		// Turning sound off hides layout2, the tone row group; sound is then switched back on
		// before vibration is tested.
		click(msg, R.id.open_msg_sy);
		assertFalse(sp().getBoolean("11REC_PUSH_MSG_SY", true));
		assertEquals(View.GONE, msg.findViewById(R.id.layout2).getVisibility());
		click(msg, R.id.open_msg_sy);
		click(msg, R.id.open_msg_zd);
		assertFalse(sp().getBoolean("11REC_PUSH_MSG_ZD", true));
		// The master switch on this screen writes the same preference as the one on settings and
		// hides layout1.
		click(msg, R.id.open_msg);
		assertFalse(sp().getBoolean("11REC_PUSH_MSG", true));
		assertEquals(View.GONE, msg.findViewById(R.id.layout1).getVisibility());

		// Registers Tones under the "media" authority so the picker's MediaStore queries reach it.
		Robolectric.buildContentProvider(Tones.class).create("media");
		click(msg, R.id.btn1);
		ShadowActivity.IntentForResult pick = shadowOf(msg).getNextStartedActivityForResult();
		MainSettingMsgSelectActivity select = start(MainSettingMsgSelectActivity.class, pick.intent);
		RadioGroup list = (RadioGroup) select.findViewById(R.id.layout);
		// Three entries appear, two of them from the two internal-audio rows Tones returns.
		assertEquals(3, list.getChildCount());
		// Child 2 is the second tone; the id saved for it is 1, not its row _id of 2.
		list.getChildAt(2).performClick();
		click(select, R.id.top_sure_btn);
		assertEquals("鸟鸣", sp().getString("11REC_PUSH_MSG_SY_NAME", ""));
		assertEquals(1, sp().getInt("11REC_PUSH_MSG_SY_ID", -2));
		// The picker's result is replayed to the message screen, whose tone button then shows the
		// chosen name.
		shadowOf(msg).receiveResult(pick.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		assertEquals("鸟鸣", text(msg, R.id.btn1));
	}

	/** The phone's notification tones, as the media store lists them. */
	public static class Tones extends Provider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The column set is the same for every query, and only the internal audio URI gets
			// rows; any other URI gets an empty cursor.
			MatrixCursor c = new MatrixCursor(new String[] { "_id", "title", "uri", "title_key" });
			if (uri.equals(MediaStore.Audio.Media.INTERNAL_CONTENT_URI)) {
				c.addRow(new Object[] { 1L, "叮咚", uri.toString(), "a" });
				c.addRow(new Object[] { 2L, "鸟鸣", uri.toString(), "b" });
			}
			return c;
		}
	}

	/** Clearing the cache asks first, then empties the cached menus and the app's files. */
	@Test
	public void clearCache() throws Exception {
		zhangSignedIn();
		start(MainHomeActivity.class, null);
		DatabaseOperation db = new DatabaseOperation();
		// Opening the home screen fills the cached contacts table for office11, which gives the
		// clear step something to remove.
		waitFor(() -> db.getTable_txl(context(), "office11", "1").length() > 0);
		File cached = new File(FileUtils.getCacheDir(), "img.jpg");
		// A one-byte file in the app's cache dir shows that files are deleted as well as tables.
		Files.write(cached.toPath(), new byte[] { 1 });
		MainSettingActivity settings = start(MainSettingActivity.class, null);
		clickText(settings, "清除缓存");
		pressOk();
		waitForToast("缓存已清除！");
		// After clearing, the table lookup returns an empty string.
		assertEquals("", db.getTable_txl(context(), "office11", "1"));
		assertFalse(cached.exists());
	}

	/** About shows the version and opens the disclaimer and introduction pages of the school's site, and the feedback form. */
	@Test
	public void aboutPagesAndFeedback() throws Exception {
		zhangSignedIn();
		AboutActivity about = start(AboutActivity.class, null);
		assertEquals("V1.0", text(about, R.id.about_version));
		clickText(about, "免责声明");
		// The extra title uses the page's own wording, which differs by one character from the
		// link text.
		assertPage(nextStarted(about), "免责申明", server.base() + "Mobile/mzsm.html");
		clickText(about, "功能介绍");
		assertPage(nextStarted(about), "功能介绍", server.base() + "Mobile/introduction.html");
		clickText(about, "意见反馈");
		Activity form = open(nextStarted(about));
		assertEquals("张老师", text(form, R.id.reply_name_et));
		// The name comes prefilled, so the first empty submit is refused for content; the name is
		// then cleared to reach the contact-person check.
		click(form, R.id.yjfkok_btn);
		assertEquals("反馈内容不能为空!", toast());
		type(form, R.id.reply_content_et, "希望增加课表提醒");
		type(form, R.id.reply_name_et, "");
		click(form, R.id.yjfkok_btn);
		assertEquals("联系人不能为空!", toast());
		type(form, R.id.reply_name_et, "张老师");
		click(form, R.id.yjfkok_btn);
		assertEquals("联系方式不能为空!", toast());
		type(form, R.id.contact_way_et, "13800000000");
		click(form, R.id.yjfkok_btn);
		waitForToast("反馈成功,谢谢!");
		assertTrue(form.isFinishing());
		// After a successful send the shared progress dialog is cleared.
		assertNull(UIHelper.progressDialog);
		JSONObject sent = server.table("feedback").getJSONObject(0);
		assertEquals("希望增加课表提醒", sent.getString("txtnr"));
		assertEquals("13800000000", sent.getString("txtcontact"));
		assertEquals("测试学校", sent.getString("txtunit"));
		// The product field joins the school's name with the Android version.
		assertEquals("测试学校 Android 版本：1.0", sent.getString("txtproduct"));
	}

	/**
	 * Checks the title extra, that HelpActivity appends 详情 to it in the title bar, and that its
	 * WebView loaded the given URL.
	 */
	private void assertPage(Intent open, String title, String url) throws Exception {
		assertEquals(title, open.getStringExtra("title"));
		HelpActivity page = open(open);
		assertEquals(title + "详情", text(page, R.id.top_title_txt));
		assertEquals(url, shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
	}

	/** The recommend screen shows the QR picture from the school's site and shares the download address. */
	@Test
	public void recommendApp() throws Exception {
		zhangSignedIn();
		MainTuijianActivity share = start(MainTuijianActivity.class, null);
		assertEquals("V1.0", text(share, R.id.about_version));
		ImageView qr = (ImageView) share.findViewById(R.id.img_barcode);
		// The QR picture loads asynchronously, so the test waits for a drawable.
		waitFor(() -> qr.getDrawable() != null);
		click(share, R.id.sendmsg);
		Intent chooser = nextStarted(share);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The share button wraps an ACTION_SEND intent in a chooser, and the text is the app name,
		// a label and the download page URL.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(share.getString(R.string.app_name) + "下载地址:" + server.base() + "Mobile/download.jsp",
				send.getStringExtra(Intent.EXTRA_TEXT));
	}
}
