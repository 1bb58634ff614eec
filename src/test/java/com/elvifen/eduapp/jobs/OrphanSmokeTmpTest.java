package com.elvifen.eduapp.jobs;

import org.junit.Test;
import android.app.Activity;
import android.content.Intent;
import com.elvifen.eduapp.JobTestBase;

public class OrphanSmokeTmpTest extends JobTestBase {
	@Test
	public void smoke() throws Exception {
		startServer("{}");
		signedIn("11", "zhang", "张老师", "1");
		String[] names = { "LoginUnitActivity", "LoginAccountActivity", "ModityNameActivity", "ModityMobileActivity", "ModityMailActivity", "ModitySexActivity", "ModityOfficeNumberActivity", "AssetInfoActivity", "AssetListActivity", "AssetResultActivity", "DianjiaoglActivity", "DianjiaoglAddActivity", "DianjiaoglViewActivity", "CaiFengReplyListActivity", "KebiaochaxunActivity", "KebiaochaxunSeljsActivity", "ScheduleActivity", "MainListActivity", "TongzhiGonggaoActivity", "TongzhiAddActivity", "MainTongXunluActivity", "ZhinanActivity", "ZwbaoxiuActivity", "YuanneijiaoliuListActivity", "YuanneijiaoliuaddActivity", "MainMyTXLActivity", "TongxunluActivity", "TongxunluYewuActivity", "TongxunluBackAndUpActivity", "SendMsgActivity", "DiaochaActivity", "ElectiveH5Activity", "ReadInfoWebActivity", "ClassRoomInfoActivity" };
		for (String n : names) {
			try {
				@SuppressWarnings("unchecked") Class<Activity> c = (Class<Activity>) Class.forName("com.elvifen.eduapp.activity." + n);
				Activity a = start(c, new Intent().putExtra("title", "T").putExtra("id", "1").putExtra("url", server.base()));
				waitFor(() -> true);
				Thread.sleep(300);
				waitFor(() -> true);
				System.out.println("SMOKE OK " + n);
			} catch (Throwable t) {
				System.out.println("SMOKE FAIL " + n + " " + t);
				Throwable c = t; while (c.getCause() != null) c = c.getCause();
				for (StackTraceElement e : c.getStackTrace()) { if (e.getClassName().startsWith("com.elvifen")) { System.out.println("   at " + e); break; } }
				System.out.println("   root " + c);
			}
		}
	}
}
