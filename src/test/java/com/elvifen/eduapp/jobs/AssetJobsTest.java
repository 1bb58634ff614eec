/*
 * Robolectric tests of asset management. The first test opens the web page behind the AssetManage
 * menu and follows its sancode link into the barcode scanner. It feeds the scanner a generated QR
 * preview frame and checks that the code comes back into the page as a JavaScript call. The second
 * drives the native list, lending, return, scrap and audit screens against the ASSETS tables,
 * checking each form's refusals, the rows the server stores, and how approvals change what later
 * screens show and allow. The static helpers open the status screen, answer the scanner on a form
 * and build an NV21 preview frame.
 */
package com.elvifen.eduapp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Test;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.elvifen.eduapp.JobTestBase;
import com.elvifen.eduapp.R;
import com.elvifen.eduapp.activity.AssetH5Activity;
import com.elvifen.eduapp.activity.AssetManagerListActivity;
import com.elvifen.eduapp.activity.AssetOutAddActivity;
import com.elvifen.eduapp.activity.AssetOutInfoActivity;
import com.elvifen.eduapp.activity.AssetResultActivity;
import com.elvifen.eduapp.utils.zxing.CaptureActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/** Managing assets: the web page the menu opens, its barcode scan, and the native asset screens. */
public class AssetJobsTest extends JobTestBase {

	@Test
	public void assetPageAndBarcodeScan() throws Exception {
		// The pages entry ties the index page to the assetpages table, matching its schoolid
		// parameter against unit_id.
		startServer("{\"tables\":{\"assetpages\":[{\"unit_id\":\"1\",\"title\":\"资产管理\","
				+ "\"content\":\"<a href='sancode://fixedAssets'>扫一扫</a>\"}]},"
				+ "\"pages\":{\"Mobile/fixedAssets/index.jsp\":{\"table\":\"assetpages\",\"id\":{\"schoolid\":\"unit_id\"}}}}");
		signedIn("11", "zhang", "张老师", "1");
		AssetH5Activity h5 = openMenu("AssetManage", "资产管理");
		WebView web = (WebView) h5.findViewById(R.id.web_view);
		String page = shadowOf(web).getLastLoadedUrl();
		// The menu opens the page with the school id and user id as query parameters.
		assertEquals(server.base() + "Mobile/fixedAssets/index.jsp?schoolid=1&userid=11", page);
		assertTrue(NewsJobsTest.fetch(page).contains("sancode://fixedAssets"));

		// the page's scan link opens the scanner; what it reads goes back into the page
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "sancode://fixedAssets"));
		Intent scan = nextStarted(h5);
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		CaptureActivity capture = open(scan);
		// The camera's preview size is set to the frame's 320×240 so that both describe the same
		// image.
		Camera camera = Camera.open();
		Camera.Parameters params = camera.getParameters();
		params.setPreviewSize(320, 240);
		camera.setParameters(params);
		capture.onPreviewFrame(frame("ZC-2026-0042", 320, 240), camera);
		waitFor(capture::isFinishing);
		Intent read = shadowOf(capture).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
		assertEquals("ZC-2026-0042", read.getStringExtra("result"));
		// Besides the text, the result carries i=1.
		assertEquals("1", read.getStringExtra("i"));
		shadowOf(h5).receiveResult(scan, Activity.RESULT_OK, read);
		// The code reaches the page through a loaded javascript: URL that calls getScanCodeInfo
		// with it.
		assertEquals("javascript:getScanCodeInfo(\"ZC-2026-0042\")", shadowOf(web).getLastLoadedUrl());
	}

	/**
	 * assetparam turns the audit flags on. ZC-0042 is in store and ZC-0043 is lent (is_out 1) on
	 * lending L1 with status 0. The one department lists users 30 and 31 for the lending form.
	 */
	static final String ASSETS = "{\"tables\":{\"assetparam\":[{\"code\":\"22\",\"auditFlg2\":1,\"auditFlg3\":1,\"auditFlg4\":1,\"auditFlg5\":1,\"roleFlg\":0}],"
			+ "\"assets\":[{\"assets_id\":\"A1\",\"code\":\"ZC-0042\",\"name\":\"投影仪\",\"type\":\"电教\",\"addr\":\"仓库\",\"big_type\":\"0\",\"is_out\":\"0\","
			+ "\"price\":\"3000\",\"scrap\":\"0\"},{\"assets_id\":\"A2\",\"code\":\"ZC-0043\",\"name\":\"笔记本\",\"type\":\"电教\",\"addr\":\"三楼\","
			+ "\"big_type\":\"0\",\"is_out\":\"1\",\"price\":\"5000\",\"scrap\":\"0\"}],"
			+ "\"lends\":[{\"lend_id\":\"L1\",\"kind\":\"0\",\"lend_code\":\"JC001\",\"lend_date\":\"2026-03-01\",\"return_date\":\"2026-03-08\",\"name\":\"李老师\","
			+ "\"publish_name\":\"王老师\",\"publish_time\":\"2026-03-01 09:00:00\",\"reason\":\"公开课\",\"remark\":\"\",\"status\":\"0\","
			+ "\"user_id\":\"30\",\"assets\":\"ZC-0043\"}],"
			+ "\"departments\":[{\"type\":\"22\",\"department_id\":\"2\",\"department_name\":\"教务处\",\"userlst\":[{\"user_id\":\"30\",\"user_name\":\"李老师\"},"
			+ "{\"user_id\":\"31\",\"user_name\":\"赵老师\"}]}]}}";

	/** The native asset screens (nothing in the app opens AssetManagerListActivity; started here as the H5 page's stand-in). */
	@Test
	public void assetListsLendAndAudit() throws Exception {
		startServer(ASSETS);
		signedIn("11", "zhang", "张老师", "1");
		AssetManagerListActivity home = start(AssetManagerListActivity.class,
				new Intent().putExtra("title", "资产管理"));
		// Both assets are listed; the one with is_out 1 shows 已借出.
		waitFor(() -> rows(home.listview_refresh) == 2);
		assertEquals("名称：投影仪", rowText(home.listview_refresh, 0, R.id.txt1));
		assertEquals("已借出", rowText(home.listview_refresh, 1, R.id.txt7));

		// the lending tab, and auditing a lending: a state, and a reason for turning it down
		NewsJobsTest.tab(home, 1).performClick();
		waitFor(() -> rows(home.listview_refresh) == 1);
		assertEquals("单据号：JC001", rowText(home.listview_refresh, 0, R.id.txt1));
		clickRow(home.listview_refresh, 0);
		Intent lent = nextStarted(home);
		AssetOutInfoActivity audit = open(lent);
		LinearLayout items = (LinearLayout) audit.findViewById(R.id.layout_info);
		waitFor(() -> items.getChildCount() == 1);
		assertEquals("1、ZC-0043/笔记本/电教", ((TextView) items.getChildAt(0).findViewById(R.id.name)).getText().toString());
		// Audit refusals come in order: no state chosen, then a rejection without a remark.
		audit.sure(null);
		assertEquals("请选择审核状态", toast());
		((RadioButton) audit.findViewById(R.id.rdb_ok_no)).setChecked(true);
		audit.sure(null);
		assertEquals("请输入审核说明", toast());
		type(audit, R.id.edt1, "设备不足");
		audit.sure(null);
		waitFor(audit::isFinishing);
		// The rejection stores status 2 and the remark on the lending.
		assertEquals("2", server.table("lends").getJSONObject(0).getString("status"));
		assertEquals("设备不足", server.table("lends").getJSONObject(0).getString("audit_remark"));
		// reopened, the lending shows the review it got
		AssetOutInfoActivity reviewed = open(lent);
		waitFor(() -> ((RadioButton) reviewed.findViewById(R.id.rdb_ok_no)).isChecked());
		assertEquals("设备不足", text(reviewed, R.id.edt1));

		// a new lending: scan the assets in, then the form's checks
		home.imgbtnRight(null);
		home.ppopupWindow.getContentView().findViewById(R.id.btn2).performClick();
		AssetOutAddActivity lend = open(nextStarted(home));
		Spinner dept = spinner(lend, R.id.sp_garde);
		waitFor(() -> dept.getAdapter() != null);
		LinearLayout chosen = (LinearLayout) lend.findViewById(R.id.layout_item);
		// A lent asset is refused at scan time. The one in store is added as a row showing code,
		// name and type.
		scan(lend, "ZC-0043");
		waitForToast("该资产已被借出。");
		scan(lend, "ZC-0042");
		waitFor(() -> chosen.getChildCount() == 1);
		assertEquals("ZC-0042/投影仪/电教", ((TextView) chosen.getChildAt(0).findViewById(R.id.name)).getText().toString());
		// Submit refusals follow the form's order: return date, department, then reason.
		lend.submit(null);
		assertEquals("请选择预计归还日期!", toast());
		type(lend, R.id.edt_time2, "2026-03-20");
		lend.submit(null);
		assertEquals("请选择借出部门!", toast());
		// idle runs between the two choices so the department choice is handled before a person is
		// chosen; person row 2 ends up as user 31.
		dept.setSelection(1);
		idle();
		spinner(lend, R.id.sp_subject).setSelection(2);
		lend.submit(null);
		assertEquals("请输入借出原因!", toast());
		type(lend, R.id.edt_reason, "外出,培训");
		lend.submit(null);
		waitFor(lend::isFinishing);
		// The new lending is the second row of the lends table.
		JSONObject made = server.table("lends").getJSONObject(1);
		// The ASCII comma typed in the reason is stored as a full-width comma.
		assertEquals("外出，培训", made.getString("reason"));
		assertEquals("0", made.getString("kind"));
		assertEquals("2026-03-20", made.getString("return_date"));
		assertEquals("31", made.getString("user_id"));
		assertEquals("ZC-0042", made.getString("assets"));

		// a return and a scrap, each numbered as the server numbers new records, listed and shown with number and date
		String[][] outs = { { "归还", "ZC-0043", "returns", "return" }, { "报废", "ZC-0042", "scraps", "scrap" } };
		for (int k = 0; k < 2; k++) {
			final String[] out = outs[k];
			home.imgbtnRight(null);
			// k=0 uses btn4 and tab 3 (returns); k=1 uses btn5 and tab 4 (scraps).
			home.ppopupWindow.getContentView().findViewById(k == 0 ? R.id.btn4 : R.id.btn5).performClick();
			AssetOutAddActivity add = open(nextStarted(home));
			scan(add, out[1]);
			waitFor(() -> ((LinearLayout) add.findViewById(R.id.layout_item)).getChildCount() == 1);
			type(add, R.id.edt_reason, "学期结束");
			add.submit(null);
			waitFor(add::isFinishing);
			// The id is read back from the server's table, since the server numbers the record.
			JSONObject row = server.table(out[2]).getJSONObject(0);
			NewsJobsTest.tab(home, 3 + k).performClick();
			waitFor(() -> rows(home.listview_refresh) == 1);
			assertEquals("单据号：" + row.getString(out[3] + "_id"), rowText(home.listview_refresh, 0, R.id.txt1));
			clickRow(home.listview_refresh, 0);
			AssetOutInfoActivity shown = open(nextStarted(home));
			// The base block's texts, joined by |, must start with the number label and id, then
			// the date label and date.
			waitFor(() -> texts(shown.findViewById(R.id.layout_base)).startsWith("单据号：|" + row.getString(out[3] + "_id") + "|"
					+ out[0] + "日期：|" + row.getString(out[3] + "_date") + "|"));
		}

		// the new lending, listed with its borrower and numbered as the server numbers new records, is approved; reopened,
		// it shows so, and its asset, lent now, is refused in a new lending
		NewsJobsTest.tab(home, 1).performClick();
		// Tab 1 now lists L1 and, second, the new lending with user 31 as borrower.
		waitFor(() -> rows(home.listview_refresh) == 2);
		assertEquals("借出人：赵老师", rowText(home.listview_refresh, 1, R.id.txt4));
		assertEquals("单据号：" + made.getString("lend_id"), rowText(home.listview_refresh, 1, R.id.txt1));
		clickRow(home.listview_refresh, 1);
		Intent opened = nextStarted(home);
		AssetOutInfoActivity pass = open(opened);
		waitFor(() -> texts(pass.findViewById(R.id.layout_base)).contains("借出人：|赵老师|"));
		((RadioButton) pass.findViewById(R.id.rdb_ok)).setChecked(true);
		// Approval is sent only after the dialog is confirmed.
		pass.sure(null);
		press(android.content.DialogInterface.BUTTON_NEUTRAL); // its 确定
		waitFor(pass::isFinishing);
		AssetOutInfoActivity passed = open(opened);
		waitFor(() -> "通过".equals(text(passed, R.id.txt1)));
		home.imgbtnRight(null);
		home.ppopupWindow.getContentView().findViewById(R.id.btn2).performClick();
		// With the lending approved, ZC-0042 counts as lent, so scanning it into a new lending is
		// refused.
		scan(open(nextStarted(home)), "ZC-0042");
		waitForToast("该资产已被借出。");
		// 状态查询 answers from the asset itself: lent, to the approved lending's borrower
		AssetResultActivity lentOut = status(home, "ZC-0042");
		waitFor(() -> "借出赵老师".equals(text(lentOut, R.id.txt1)));
		assertTrue(texts(lentOut.findViewById(R.id.layout_base)).contains("当前状态：|已借出|"));

		// the scrap approved, its asset is listed scrapped, so answered, and refused in a new lending
		NewsJobsTest.tab(home, 4).performClick();
		waitFor(() -> rows(home.listview_refresh) == 1);
		clickRow(home.listview_refresh, 0);
		AssetOutInfoActivity scrap = open(nextStarted(home));
		// Waiting for the date label makes sure the scrap's details have loaded before approval.
		waitFor(() -> texts(scrap.findViewById(R.id.layout_base)).contains("报废日期："));
		((RadioButton) scrap.findViewById(R.id.rdb_ok)).setChecked(true);
		scrap.sure(null);
		press(android.content.DialogInterface.BUTTON_NEUTRAL);
		waitFor(scrap::isFinishing);
		NewsJobsTest.tab(home, 0).performClick();
		// Back on tab 0, the first asset's state column reads 已报废.
		waitFor(() -> rows(home.listview_refresh) == 2 && "已报废".equals(rowText(home.listview_refresh, 0, R.id.txt7)));
		AssetResultActivity scrapped = status(home, "ZC-0042");
		waitFor(() -> "报废".equals(text(scrapped, R.id.txt1)));
		home.imgbtnRight(null);
		home.ppopupWindow.getContentView().findViewById(R.id.btn2).performClick();
		scan(open(nextStarted(home)), "ZC-0042");
		// Lent and then scrapped, the asset is refused with the scrapped message.
		waitForToast("该资产已报废。");
	}

	/** The status screen the popup's first button (状态查询) opens for a scanned code. */
	static AssetResultActivity status(AssetManagerListActivity home, String code) {
		// Opens the scanner from the popup's first button and answers it with the code, copying
		// the request intent so the result keeps its extras.
		home.imgbtnRight(null);
		home.ppopupWindow.getContentView().findViewById(R.id.btn1).performClick();
		// The scanner is started for a result, so its intent is read from the for-result queue.
		Intent scan = shadowOf(home).getNextStartedActivityForResult().intent;
		shadowOf(home).receiveResult(scan, Activity.RESULT_OK, new Intent(scan).putExtra("result", code));
		return open(nextStarted(home));
	}

	/** Scans a code on a screen that opens the scanner from its "add" button (the scanner's answer). */
	static void scan(AssetOutAddActivity screen, String code) {
		// add opens the scanner, which is answered with a copy of its request intent with result
		// set to the code.
		screen.add(null);
		Intent scanner = nextStarted(screen);
		shadowOf(screen).receiveResult(scanner, Activity.RESULT_OK, new Intent(scanner).putExtra("result", code));
	}

	/** A camera preview frame (NV21: the luminance plane, then the colour plane) showing a QR code of the text. */
	static byte[] frame(String text, int width, int height) throws Exception {
		// The QR matrix is centred in the frame: a 160-wide matrix in a 320×240 frame sits at
		// offset 80,40.
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 160, 160);
		// NV21 takes width*height luminance bytes plus half as many colour bytes: 320×240 gives
		// 76800+38400=115200.
		byte[] data = new byte[width * height * 3 / 2];
		// The colour plane keeps this fill, since the loop below writes luminance bytes only.
		java.util.Arrays.fill(data, (byte) 0xff);
		int left = (width - code.getWidth()) / 2, top = (height - code.getHeight()) / 2;
		for (int y = 0; y < code.getHeight(); y++) {
			for (int x = 0; x < code.getWidth(); x++) {
				// Dark modules become 0 and light ones 0xff, at row top+y of the luminance plane
				// with a stride of the frame width.
				data[(top + y) * width + left + x] = code.get(x, y) ? 0 : (byte) 0xff;
			}
		}
		return data;
	}
}
