/*
 * Drives the news-style screens end to end against a scripted server, using the real activities
 * and views. Each test seeds tables with startServer, signs user 11 in, and opens a menu the way
 * the home grid does. It then clicks, types and pulls on the views, and waits until the shown
 * lists, toasts or the server's tables change. The static helpers locate the pager's current list
 * page, read row titles, fake a pull-to-refresh gesture and build the JSON rows for news, columns
 * and publishing rights. Every assertion on server tables or lists sits behind a waitFor or a
 * toast wait, because the app's requests complete asynchronously.
 */
package com.elvifen.eduapp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elvifen.eduapp.JobTestBase;
import com.elvifen.eduapp.R;
import com.elvifen.eduapp.TrunActivity;
import com.elvifen.eduapp.activity.BookAddActivity;
import com.elvifen.eduapp.activity.MsgAddActivity;
import com.elvifen.eduapp.activity.MsgAddChoosePersonActivity;
import com.elvifen.eduapp.activity.NewsInfoActivity;
import com.elvifen.eduapp.activity.NewsInfoPlActivity;

/** News by column, articles, publishing, deleting, the reading log, the class home, the reading list. */
public class NewsJobsTest extends JobTestBase {

	/** The screen the home grid opens for a menu (TrunActivity, with the extras MainHomeActivity gives). */
	static Activity openMenu(String alias, String title, String childcount) {
		// The alias fills two argument slots, and a module id is derived from it as "mk-" plus the
		// alias, so "news" gives "mk-news". The other literals are the same for every test.
		TrunActivity.trunToActivity(context(), alias, alias, null, title, childcount, "0", "#ffffff", "mk-" + alias, "", "1");
		// trunToActivity only launches an intent, so the activity it asked for is taken from
		// nextStarted() and brought up with open().
		return open(nextStarted());
	}

	/** The list page the column pager shows now. */
	static ListView page(Activity a) {
		// The pager keeps neighbouring pages laid out side by side, so getCurrentItem alone does
		// not say which child is shown.
		ViewPager pager = (ViewPager) a.findViewById(R.id.main_content);
		for (int i = 0; i < pager.getChildCount(); i++) {
			View child = pager.getChildAt(i);
			// Page n sits at left = n * (width + pageMargin). With width 480, margin 0 and current
			// item 1, the child at left 480 is chosen.
			if (child.getLeft() == pager.getCurrentItem() * (pager.getWidth() + pager.getPageMargin())) {
				return (ListView) child;
			}
		}
		// This happens before the pager has laid out its pages. titles() turns a null page into an
		// empty list, so waitFor predicates can poll from the start.
		return null;
	}

	/** The titles a list shows, header and footer rows left out. */
	static List<String> titles(ListView list) {
		List<String> out = new ArrayList<String>();
		// A null list or adapter yields an empty result rather than throwing, which keeps polling
		// predicates quiet while a screen is still loading.
		ListAdapter adapter = list == null ? null : list.getAdapter();
		// The adapter's count includes header and footer rows. With 1 header, 10 data rows and 1
		// footer, the count is 12, and i runs from 1 through 10.
		for (int i = list == null ? 0 : list.getHeaderViewsCount(); adapter != null
				&& i < adapter.getCount() - list.getFooterViewsCount(); i++) {
			// Passing a null convertView makes the adapter build a fresh row, so rows scrolled out
			// of view are read too, not just on-screen children.
			View row = adapter.getView(i, null, list);
			out.add(((TextView) row.findViewById(R.id.news_title_tv)).getText().toString());
		}
		return out;
	}

	/** A finger pulling the list down from its top and letting go. */
	static void pull(View list) {
		long t = SystemClock.uptimeMillis();
		// All four events share downTime t so the list treats them as one gesture. The finger
		// starts 10 px from the top.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 300, 0));
		// The finger is dragged down to y 900, well beyond the first move to 300, before it is
		// released at the same spot.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 900, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 900, 0));
	}

	/** The shown button with this text (the top bar's hidden ones share some texts). */
	static View shownButton(Activity a, String text) {
		// getTouchables collects only visible, clickable views. That is what lets a hidden button
		// with the same label be passed over.
		for (View v : a.getWindow().getDecorView().getTouchables()) {
			// contentEquals compares against any CharSequence, so styled or spanned button text
			// still matches.
			if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
				return v;
			}
		}
		// A missing button fails the test with the label it looked for.
		throw new AssertionError("no button shows " + text);
	}

	/**
	 * Builds one news row. The body is the title plus a fixed suffix, so a fetched article page
	 * can be checked for it. The user value goes to publish_user, which the delete test compares
	 * against the signed-in id 11. reply_flg "1" keeps the comment box shown.
	 */
	static String news(String id, String alias, String title, String user) {
		return "{\"content_id\":\"" + id + "\",\"alias\":\"" + alias + "\",\"title\":\"" + title + "\",\"content\":\"" + title
				+ "的内容\",\"publish_time\":\"2026-09-01 08:00:00\",\"first_imgsmall\":\"\",\"add_user\":\"张老师\","
				+ "\"click_num\":\"3\",\"deputy_title\":\"\",\"source\":\"\",\"status\":\"1\",\"publish_user\":\"" + user
				+ "\",\"reply_flg\":\"1\",\"read_flg\":\"1\",\"read_num\":\"1\",\"read_end_flg\":\"0\",\"read_end_days\":\"0\"}";
	}

	/**
	 * Serves News/newsmobile.jsp from the news table, looking up its newsId parameter in
	 * content_id. It is a bare JSON member, spliced after the tables object in a startServer
	 * document.
	 */
	static final String PAGES = """
			"pages": {"News/newsmobile.jsp": {"table": "news", "id": {"newsId": "content_id"}, "title": "title", "body": "content"}}""";

	/**
	 * Takes alias/name pairs, so the varargs must be of even length. The result is comma-joined
	 * objects with no brackets, and callers wrap it in [ ].
	 */
	static String columns(String menu, String... aliasAndName) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < aliasAndName.length; i += 2) {
			// type_id is the pair's array index, so columns("news", "news01", "A", "news02", "B")
			// yields type_id "0" and "2".
			b.append(i == 0 ? "" : ",").append("{\"menuid\":\"").append(menu).append("\",\"alias\":\"").append(aliasAndName[i])
					.append("\",\"name\":\"").append(aliasAndName[i + 1])
					.append("\",\"type_id\":\"").append(i).append("\",\"count\":\"0\",\"childlength\":\"0\"")
					.append(",\"img\":\"\",\"childcount\":\"0\",\"children\":\"[]\"}");
		}
		return b.toString();
	}

	/** A web page from the stand-in, as a WebView would get it. */
	static String fetch(String url) throws Exception {
		// Reads the whole response from the URL the WebView loaded and decodes it as UTF-8.
		// Try-with-resources closes the stream even when the read fails.
		try (java.io.InputStream in = new java.net.URL(url).openStream()) {
			return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
		}
	}

	static View tab(Activity a, int i) {
		// Each entry of the column strip is a container whose first child is the tab's clickable
		// TextView.
		return ((ViewGroup) ((ViewGroup) a.findViewById(R.id.school_column_warp)).getChildAt(i)).getChildAt(0);
	}

	static List<String> tabs(Activity a) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < ((ViewGroup) a.findViewById(R.id.school_column_warp)).getChildCount(); i++) {
			out.add(((TextView) tab(a, i)).getText().toString());
		}
		return out;
	}

	@Test
	public void newsByColumn() throws Exception {
		StringBuilder rows = new StringBuilder();
		// Eleven rows in column news01 make the first page hold ten, so "load more" has an
		// eleventh to add.
		for (int i = 1; i <= 11; i++) {
			rows.append(news(String.valueOf(i), "news01", "校园新闻" + i, "12")).append(",");
		}
		rows.append(news("20", "news02", "运动会通知", "12"));
		// Two columns under menu "news". The third argument to openMenu ("2") matches this count.
		startServer("{\"tables\": {\"newstype\": [" + columns("news", "news01", "校园新闻", "news02", "通知公告") + "], \"news\": [" + rows
				+ "]}, " + PAGES + "}");
		signedIn("11", "zhang", "张老师", "1");
		Activity a = openMenu("news", "新闻资讯", "2");
		waitFor(() -> titles(page(a)).size() == 10);
		assertEquals(List.of("校园新闻", "通知公告"), tabs(a));
		assertEquals("校园新闻1", titles(page(a)).get(0));
		// load more, then pull to refresh
		page(a).findViewById(R.id.footer_more_btn).performClick();
		waitFor(() -> titles(page(a)).size() == 11);
		// The server row is edited directly. The pull that follows reloads from page one, so the
		// list shrinks back to ten rows and the first title changes.
		server.table("news").getJSONObject(0).put("title", "开学典礼");
		pull(page(a));
		waitFor(() -> titles(page(a)).size() == 10 && titles(page(a)).get(0).equals("开学典礼"));
		// the second column
		tab(a, 1).performClick();
		// The second column holds only the single news02 row.
		waitFor(() -> titles(page(a)).equals(List.of("运动会通知")));
		tab(a, 0).performClick();
		// search the column
		click(a, R.id.top_imgbtnl);
		// Among titles 1 to 11, only number 10 contains "10". Item 1 was renamed, so it cannot
		// match either.
		type(a, R.id.search_value_edt, "10");
		// Lets the typed text settle before the search button reads it.
		idle();
		click(a, R.id.ser_btn);
		waitFor(() -> titles(page(a)).equals(List.of("校园新闻10")));

		// the item's page comes from the stand-in
		clickRow(page(a), 0);
		Intent open = nextStarted(a);
		// The opened article is identified by the row's content_id.
		assertEquals("10", open.getStringExtra("newsid"));
		Activity info = start(NewsInfoActivity.class, open);
		// The WebView's last URL is fetched from the server to prove the article body is what it
		// serves.
		String url = shadowOf((WebView) info.findViewById(R.id.web_view)).getLastLoadedUrl();
		assertTrue(url, fetch(url).contains("校园新闻10的内容"));
		// a comment on it shows in the comment list
		type(info, R.id.news_pl, "祝贺开学！");
		// The image next to the comment box is the send control.
		click(info, R.id.news_img_iv);
		waitForToast("评论成功!");
		Activity comments = start(NewsInfoPlActivity.class, nextStarted(info));
		ListView list = (ListView) comments.findViewById(R.id.list_pl);
		waitFor(() -> rows(list) == 1);
		// The row's texts are joined with "|". Only the author at the start and the comment at the
		// end are checked, so the time between them may be anything.
		assertTrue(rowText(list, 0), rowText(list, 0).startsWith("张老师|") && rowText(list, 0).endsWith("|祝贺开学！|"));
		// The stored reply carries the article's id, 10.
		assertEquals("10", server.table("replies").getJSONObject(0).getString("newsid"));
		// the list counts it
		pull(page(a));
		waitFor(() -> rowText(page(a), 0).contains("1条评论"));
		// a search on the second column stays on it
		tab(a, 1).performClick();
		click(a, R.id.top_imgbtnl);
		// The search runs inside the second column, whose only row contains the typed text.
		type(a, R.id.search_value_edt, "运动");
		idle();
		click(a, R.id.ser_btn);
		waitFor(() -> titles(page(a)).equals(List.of("运动会通知")));
	}

	/** Long-presses a data row and picks the context menu's item. */
	static void longPressPick(ListView list, int row, int item) {
		// getChildAt counts only attached children, so the header count is added and the first
		// visible position subtracted. With 1 header, first visible 0 and row 1, this is child 2.
		View view = list.getChildAt(list.getHeaderViewsCount() + row - list.getFirstVisiblePosition());
		view.performLongClick();
		idle();
		// The long press shows the context menu as an AlertDialog. Its items are picked by index,
		// and 0 is the only one the tests use.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		idle();
	}

	/** 张老师 may publish in the column, in this role. */
	static String popedom(String alias, String role) {
		// The userid is fixed at 11, the user every test signs in as, and popedomflg "1" grants
		// publishing.
		return "{\"typeid\":\"" + alias + "\",\"userid\":\"11\",\"role\":\"" + role + "\",\"popedomflg\":\"1\"}";
	}

	@Test
	public void deleteAsAllowed() throws Exception {
		// The teacher role applies in emsg01 and the manager role in home01. Item 1 was published
		// by user 12, item 2 by user 11 itself, and item 3 sits in home01 under user 12.
		startServer("{\"tables\": {\"newstype\": [" + columns("emsg", "emsg01", "通知") + "," + columns("home", "home01", "公告")
				+ "], \"popedom\": [" + popedom("emsg01", "teacher") + "," + popedom("home01", "manager") + "], \"news\": ["
				+ news("1", "emsg01", "教务处通知", "12") + "," + news("2", "emsg01", "我的通知", "11") + ","
				+ news("3", "home01", "校园公告", "12") + "]}}");
		signedIn("11", "zhang", "张老师", "1");
		Activity a = openMenu("emsg", "通知", "1");
		waitFor(() -> titles(page(a)).size() == 2);
		// someone else's message: refused
		longPressPick(page(a), 0, 0);
		assertEquals("权限不足，无法删除信息", toast());
		// All three rows remain, so no delete reached the server.
		assertEquals(3, server.table("news").length());
		// one's own: deleted, and the list reloads without it
		longPressPick(page(a), 1, 0);
		waitForToast("删除成功");
		waitFor(() -> titles(page(a)).equals(List.of("教务处通知")));
		// a manager deletes anyone's home notice
		Activity home = openMenu("home", "公告", "1");
		waitFor(() -> titles(page(home)).size() == 1);
		longPressPick(page(home), 0, 0);
		waitForToast("删除成功");
		waitFor(() -> titles(page(home)).isEmpty());
		// Only the other column's item 1 survives.
		assertEquals(1, server.table("news").length());
	}

	@Test
	public void articlesList() throws Exception {
		// The rows are comma-joined with no trailing comma, and there are no newstype rows. With
		// childcount "0" the menu opens a single list (list_view) rather than a column pager.
		StringBuilder rows = new StringBuilder();
		for (int i = 1; i <= 11; i++) {
			rows.append(i == 1 ? "" : ",").append(news(String.valueOf(i), "home02", "办事指南" + i, "12"));
		}
		startServer("{\"tables\": {\"news\": [" + rows + "]}, " + PAGES + "}");
		signedIn("11", "zhang", "张老师", "1");
		Activity a = openMenu("home02", "办事指南", "0");
		ListView list = (ListView) a.findViewById(R.id.list_view);
		waitFor(() -> titles(list).size() == 10);
		assertEquals("办事指南1", titles(list).get(0));
		list.findViewById(R.id.footer_more_btn).performClick();
		waitFor(() -> titles(list).size() == 11);
		// search
		click(a, R.id.top_imgbtnl);
		type(a, R.id.search_value_edt, "11");
		click(a, R.id.ser_btn);
		waitFor(() -> titles(list).equals(List.of("办事指南11")));
		// pull to refresh shows what changed
		server.table("news").getJSONObject(10).put("title", "办事指南11（修订）");
		pull(list);
		waitFor(() -> titles(list).equals(List.of("办事指南11（修订）")));
		// the item's page
		clickRow(list, 0);
		Intent open = nextStarted(a);
		assertEquals("11", open.getStringExtra("newsid"));
		// The row's URL extra points at the PAGES page, which returns the edited title.
		assertTrue(fetch(open.getStringExtra("URL")).contains("办事指南11（修订）"));
		// the category tree can't be opened from the menu (tree "0"): its arrow is hidden
		assertEquals(View.GONE, a.findViewById(R.id.title_img).getVisibility());
	}

	/**
	 * There are two reading records, one per user (11 and 12), and one reply by user 11. booktype
	 * and bookdeep fill the add form's category spinner and depth radio group.
	 */
	static final String BOOKS = """
			"bookread": [{"finish_id": "1", "userid": "11", "book_name": "论语", "type_name": "经典", "read_begin": "2026-10-01",
			    "read_end": "2026-10-08", "read_status": "1", "read_minute": "45", "first_imgsmall": ""},
			  {"finish_id": "2", "userid": "12", "book_name": "西游记", "type_name": "小说", "read_begin": "2026-10-01",
			    "read_end": "2026-10-08", "read_status": "1", "read_minute": "600", "first_imgsmall": ""}],
			"replies": [{"userid": "11", "newsid": "5", "replycontext": "好书"}],
			"booktype": [{"select_code": "1", "select_value": "经典"}, {"select_code": "2", "select_value": "小说"}],
			"bookdeep": [{"select_code": "1", "select_value": "精读"}, {"select_code": "2", "select_value": "泛读"}]""";

	@Test
	public void readingLogAndStatistics() throws Exception {
		startServer("{\"tables\": {\"newstype\": [" + columns("book", "book_read_stat", "读书档案", "book_stat", "读书统计")
				+ "], \"popedom\": [" + popedom("book_read_stat", "teacher") + "," + popedom("book_stat", "teacher") + "], "
				+ BOOKS + "}}");
		signedIn("11", "zhang", "张老师", "1");
		Activity a = openMenu("book", "读书", "2");
		// Only user 11's record is listed in the log column.
		waitFor(() -> titles(page(a)).size() == 1);
		assertEquals("《论语》 已读完", titles(page(a)).get(0));
		assertTrue(rowText(page(a), 0).contains("用时45分钟"));
		tab(a, 1).performClick();
		waitFor(() -> titles(page(a)).size() == 1);
		// The statistics row counts user 11's single reply.
		assertTrue(stat(a), stat(a).contains("评论数:1篇总积分:0分"));
		tab(a, 0).performClick();

		// 登记: each missing field shows its tip
		click(a, R.id.top_sure_btn);
		// The form is started for a result, so its intent is kept to route the result back later.
		Intent addIntent = shadowOf(a).getNextStartedActivityForResult().intent;
		Activity add = start(BookAddActivity.class, addIntent);
		// Both option lists arrive asynchronously, and submitting before they load would test the
		// wrong tip.
		waitFor(() -> spinner(add, R.id.dept_sp).getCount() == 2
				&& ((ViewGroup) add.findViewById(R.id.rg_deep)).getChildCount() == 2);
		click(add, R.id.top_sure_btn);
		assertEquals("书名还未填写!", toast());
		type(add, R.id.book_name, "红楼梦");
		pick(spinner(add, R.id.dept_sp), "小说");
		click(add, R.id.top_sure_btn);
		assertEquals("读书时间还未选择!", toast());
		click(add, R.id.time);
		// Accepts the date dialog's preset date.
		pressOk();
		click(add, R.id.top_sure_btn);
		assertEquals("读书用时还未填写!", toast());
		type(add, R.id.times, "30");
		// rb_over0 marks the book as unfinished, which the listed title later shows.
		click(add, R.id.rb_over0);
		attachPhoto(add);
		click(add, R.id.top_sure_btn);
		waitForToast("读书进程添加成功！");
		// Index 2 is the first row after the two seeded ones.
		JSONObject saved = server.table("bookread").getJSONObject(2);
		// "2" is the select_code of the category picked in the spinner.
		assertEquals("2", saved.getString("type_id"));
		assertEquals("1", saved.getString("deep"));
		// The saved start date is exactly the text the form showed.
		assertEquals(text(add, R.id.time), saved.getString("read_begin"));
		assertTrue(fetch(saved.getString("first_imgsmall")).length() > 0);
		// back in the list, the new record shows
		shadowOf(a).receiveResult(addIntent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		waitFor(() -> titles(page(a)).size() == 2);
		assertEquals("《红楼梦》 未读完", titles(page(a)).get(1));
		assertTrue(rowText(page(a), 1).contains("小说"));
		// the statistics count it: one more session and book, 75 minutes in all, nothing more finished
		tab(a, 1).performClick();
		waitFor(() -> titles(page(a)).size() == 1);
		pull(page(a));
		// 45 + 30 = 75 minutes shows as 1.3 hours (1.25 rounded), and 75 / 2 = 37.5 shows as 38
		// minutes per session. Only the finished book counts as read, while both count toward the
		// collection.
		waitFor(() -> titles(page(a)).size() == 1 && stat(a).startsWith("读书量:1本读书次数:2次读书时间:1.3时平均每次:38分藏书量:2本"));
	}

	/** The 读书统计 tab's summary, spaces left out. */
	static String stat(Activity a) {
		// Strips ordinary and non-breaking spaces, so the summary's layout padding does not affect
		// comparisons.
		return titles(page(a)).get(0).replaceAll("[\\s\u00a0]", "");
	}

	@Test
	public void classHome() throws Exception {
		// Class columns come from classtype, and news rows join to them by type_id. The article
		// page uses the same PAGES mapping.
		startServer("""
				{"tables": {
				  "classtype": [{"type_name": "班级新闻", "type_id": "1"}, {"type_name": "班级风采", "type_id": "2"}],
				  "news": [{"news_id": "5", "content_id": "5", "type_id": "1", "title": "春游", "content": "三月去植物园春游",
				      "publish_time": "2026-04-01 09:00", "first_img": "", "reply_flg": "0", "click_num": "2", "read_flg": "1"},
				    {"news_id": "6", "content_id": "6", "type_id": "2", "title": "合唱比赛", "content": "一等奖",
				      "publish_time": "2026-05-01 09:00", "first_img": "", "reply_flg": "0", "click_num": "1", "read_flg": "1"}]},
				""" + PAGES + "}");
		signedIn("11", "zhang", "张老师", "1");
		// eleven items in the first column: ten a page, the footer offers the eleventh
		for (int i = 0; i < 10; i++) {
			// The ten added rows go after the seeded ones, so "春游" stays first.
			server.table("news").put(new JSONObject().put("news_id", "7" + i).put("type_id", "1").put("title", "班会" + i));
		}
		// The columns here come from classtype, although childcount is "0".
		Activity a = openMenu("ClassHome01", "班级天地", "0");
		waitFor(() -> titles(page(a)).size() == 10 && titles(page(a)).get(0).equals("春游"));
		View more = page(a).findViewById(R.id.footer_more_btn);
		assertEquals(0, ((View) more.getParent()).getPaddingTop());
		more.performClick();
		waitFor(() -> titles(page(a)).size() == 11);
		assertEquals(List.of("班级新闻", "班级风采"), tabs(a));
		tab(a, 1).performClick();
		waitFor(() -> titles(page(a)).equals(List.of("合唱比赛")));
		clickRow(page(a), 0);
		Intent open = nextStarted(a);
		assertEquals("6", open.getStringExtra("newsid"));
		// The opened URL resolves row 6 through PAGES, whose body is checked.
		assertTrue(fetch(open.getStringExtra("URL")).contains("一等奖"));
	}

	@Test
	public void readingListPage() throws Exception {
		// read_list.jsp looks up its userid parameter in user_id, so the page shows the row of the
		// signed-in user 11.
		startServer("""
				{"tables": {"readlist": [{"user_id": "11", "title": "我的读书书目", "content": "《论语》《红楼梦》"}]},
				 "pages": {"Mobile/read_list.jsp": {"table": "readlist", "id": {"userid": "user_id"}}}}""");
		signedIn("11", "zhang", "张老师", "1");
		Activity a = openMenu("Read01", "读书书目", "0");
		// The top bar shows the title passed to openMenu.
		assertEquals("读书书目", text(a, R.id.top_title_txt));
		String url = shadowOf((WebView) a.findViewById(R.id.web_view)).getLastLoadedUrl();
		assertTrue(url, fetch(url).contains("《论语》《红楼梦》"));
	}

	/**
	 * The emsg01 form settings turn on the time, reply and appraise options and offer two reader
	 * types. people holds the one person the reader picker can find.
	 */
	static final String PUBLISH = """
			"newstypeinfo": [{"alias": "emsg01", "isHaveTime": "1", "isHaveReply": "1", "isHaveAppraise": "1", "replyFlg": "1",
			    "readPersonType": [{"select_code": "1"}, {"select_code": "2"}]}],
			"people": [{"user_id": "12", "user_short_cnname": "lm", "user_name": "李明", "user_mobile": "", "user_tel": "",
			    "user_email": "", "user_photo": "", "user_sex": "1", "user_doctor_professional": "", "user_doctor_duties": ""}]""";

	@Test
	public void publishAndSeeItListed() throws Exception {
		startServer("{\"tables\": {\"newstype\": [" + columns("emsg", "emsg01", "通知") + "], \"popedom\": ["
				+ popedom("emsg01", "teacher") + "], " + PUBLISH + "}}");
		signedIn("11", "zhang", "张老师", "1");
		Activity list = openMenu("emsg", "通知", "1");
		// The add button appears only after the column's rights have loaded.
		waitFor(() -> list.findViewById(R.id.top_imgbtnr).getVisibility() == View.VISIBLE);
		click(list, R.id.top_imgbtnr);
		Intent addIntent = shadowOf(list).getNextStartedActivityForResult().intent;
		MsgAddActivity add = start(MsgAddActivity.class, addIntent);
		// The reply box is ticked once the column settings from newstypeinfo arrive, so the form
		// is ready.
		waitFor(() -> ((android.widget.CheckBox) add.findViewById(R.id.chb_reply)).isChecked());
		// each missing field shows its tip
		clickText(add, "提交");
		assertEquals("请填写标题!", toast());
		type(add, R.id.book_name, "期中考试安排");
		click(add, R.id.rb_top_time);
		clickText(add, "提交");
		assertEquals("请选择期限置顶的时间!", toast());
		// Switching to plain top drops the requirement for a top-until date.
		click(add, R.id.rb_top);
		clickText(add, "提交");
		assertEquals("请填写内容!", toast());
		type(add, R.id.time, "11月5日起期中考试");
		clickText(add, "提交");
		assertEquals("请选择阅读对象!", toast());
		// readers: all students and one teacher picked from the address book
		click(add, R.id.rb_stu_all);
		click(add, R.id.rb_teach_one);
		click(add, R.id.edt_teach);
		Intent pickIntent = shadowOf(add).getNextStartedActivityForResult().intent;
		MsgAddChoosePersonActivity picker = start(
				MsgAddChoosePersonActivity.class, pickIntent);
		// The address book is the picker's first page.
		ListView people = (ListView) picker.listViews.get(0).findViewById(R.id.list_view);
		waitFor(() -> people.getAdapter() != null && people.getAdapter().getCount() == 1);
		// Typing filters the search list, whose row 0 is the one seeded person.
		type(picker, R.id.search_value_edt, "李");
		clickRow((ListView) picker.findViewById(R.id.txl_search_listview), 0);
		// The top bar hides buttons with the same label, so the visible one is looked up.
		shownButton(picker, "确定").performClick();
		shadowOf(add).receiveResult(pickIntent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		// Each picked name is followed by a 、 separator.
		assertEquals("李明、", text(add, R.id.edt_teach));
		attachPhoto(add);
		clickText(add, "提交");
		waitForToast("通知发布成功！");
		JSONObject saved = server.table("news").getJSONObject(0);
		assertEquals("24", saved.getString("readflg"));
		// Picked ids are stored each followed by "|".
		assertEquals("12|", saved.getString("userids"));
		assertEquals("2", saved.getString("parktop"));
		// The content is stored as HTML, so tags are stripped before the search.
		assertTrue(android.text.Html.fromHtml(saved.getString("content")).toString().contains("11月5日起期中考试"));
		assertTrue(fetch(saved.getString("first_imgsmall")).length() > 0);
		// back in the list, the new item shows
		shadowOf(list).receiveResult(addIntent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		waitFor(() -> titles(page(list)).equals(List.of("期中考试安排")));
	}

	@Test
	public void refusalsShowTheirTips() throws Exception {
		// the server refuses the comment and the publish
		startServer("""
				{"tables": {"newstypeinfo": [{"alias": "emsg01", "readPersonType": [{"select_code": "1"}]}], "booktype": [],
				   "bookdeep": [{"select_code": "1", "select_value": "精读"}]},
				 "calls": {"A:newsMobileBP.saveNewsReply": {"op": "none", "top": {"statusCode": "1"}},
				  "A:NewsMobileBP.saveNewsInfo": {"op": "none", "top": {"statusCode": "1"}}}}""");
		signedIn("11", "zhang", "张老师", "1");
		// a news item that takes no comments has no comment box; one that does needs some text, and a refused one says so
		Intent news = new Intent().putExtra("flag", "news01").putExtra("newsid", "1").putExtra("reply_flg", "0");
		Activity info = start(NewsInfoActivity.class, news);
		assertEquals(View.GONE, info.findViewById(R.id.pl_layout).getVisibility());
		// The same intent is reused. putExtra replaces reply_flg, so this article takes comments.
		info = start(NewsInfoActivity.class, news.putExtra("reply_flg", "1"));
		click(info, R.id.news_img_iv);
		// Empty text is refused before any request goes out.
		assertEquals("评论内容不能为空！", toast());
		type(info, R.id.news_pl, "好");
		click(info, R.id.news_img_iv);
		waitForToast("评论失败!");
		// publishing: a column the server has no form for, and a refused publish
		Intent form = new Intent().putExtra("title", "通知").putExtra("mkid", "mk1").putExtra("role", "teacher")
				.putExtra("popedomflg", "1");
		// The intent is copied so the first start gets "emsg09". No newstypeinfo row exists for
		// emsg09, so the form reports an init error.
		start(MsgAddActivity.class, new Intent(form).putExtra("flag", "emsg09"));
		waitForToast("数据初始化错误！");
		Activity add = start(MsgAddActivity.class, form.putExtra("flag", "emsg01"));
		type(add, R.id.book_name, "停电通知");
		type(add, R.id.time, "周六停电");
		// With only one reader type offered, the person section is hidden.
		waitFor(() -> add.findViewById(R.id.person).getVisibility() == View.GONE);
		click(add, R.id.rb_teach_all);
		clickText(add, "提交");
		waitForToast("通知发布失败！");
		// The fourth recorded request is checked for its readflg value.
		assertEquals("1", server.requests().get(3).get("readflg"));
		// reading log: no categories to pick
		Activity book = start(BookAddActivity.class, null);
		waitFor(() -> ((ViewGroup) book.findViewById(R.id.rg_deep)).getChildCount() == 1);
		type(book, R.id.book_name, "红楼梦");
		click(book, R.id.top_sure_btn);
		// The category check fires right after the name check.
		assertEquals("类别还未选择!", toast());
	}
}
