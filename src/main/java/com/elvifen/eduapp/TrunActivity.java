/*
 * Maps a menu code string (pydm) to the Activity that handles it, then starts that Activity with
 * the menu's parameters as extras. Codes are tested in a fixed if/else order, some by exact match
 * and most by prefix, so the first matching branch wins. A few codes also check tree or usertype
 * to choose between two screens. An unknown code shows a "in development" tip and starts nothing,
 * and the four-argument overload fills in defaults before delegating.
 */
package com.elvifen.eduapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.elvifen.eduapp.activity.AssetH5Activity;
import com.elvifen.eduapp.activity.BXMainActivity;
import com.elvifen.eduapp.activity.BxListActivity;
import com.elvifen.eduapp.activity.ClassHomeActivity;
import com.elvifen.eduapp.activity.ClassManagementActivity;
import com.elvifen.eduapp.activity.ClassRoomListActivity;
import com.elvifen.eduapp.activity.DaibangongwenActivity;
import com.elvifen.eduapp.activity.DiaoCListActivity;
import com.elvifen.eduapp.activity.DocFlowListActivityNewMenu;
import com.elvifen.eduapp.activity.Elective2Activity;
import com.elvifen.eduapp.activity.ElectiveActivity;
import com.elvifen.eduapp.activity.FastLeaveListActivity;
import com.elvifen.eduapp.activity.FoodMenuActivity;
import com.elvifen.eduapp.activity.GongWenListActivity;
import com.elvifen.eduapp.activity.GongzichaxunActivity;
import com.elvifen.eduapp.activity.HomeWorkListActivity;
import com.elvifen.eduapp.activity.LectAppListActivity;
import com.elvifen.eduapp.activity.LectAppListActivity2;
import com.elvifen.eduapp.activity.LessonListActivity;
import com.elvifen.eduapp.activity.ListenLessonListActivity;
import com.elvifen.eduapp.activity.MainArticleActivity;
import com.elvifen.eduapp.activity.MainMessageActivity;
import com.elvifen.eduapp.activity.MainMyKCBActivity;
import com.elvifen.eduapp.activity.MemoListActivityNewMenu;
import com.elvifen.eduapp.activity.MessagesActivity;
import com.elvifen.eduapp.activity.MornCheckActivity;
import com.elvifen.eduapp.activity.PrintDataListActivity;
import com.elvifen.eduapp.activity.ProcessActivity;
import com.elvifen.eduapp.activity.QjccListActivity;
import com.elvifen.eduapp.activity.ReadListWebActivity;
import com.elvifen.eduapp.activity.ScoreActivity;
import com.elvifen.eduapp.activity.ShoppingListActivity;
import com.elvifen.eduapp.activity.ShoppingListActivity1;
import com.elvifen.eduapp.activity.ShoppingUseListActivity;
import com.elvifen.eduapp.activity.SignInActivity;
import com.elvifen.eduapp.activity.SportActivity;
import com.elvifen.eduapp.activity.StuLeaveListActivity;
import com.elvifen.eduapp.activity.StuRuleListActivity;
import com.elvifen.eduapp.activity.UseCarListActivity;
import com.elvifen.eduapp.utils.UIHelper;

/**
 * 
 * @Description: 根据标识跳转到对应的activity类
 * @File: TrunActivity.java
 */
public class TrunActivity {

    /**
     * 
     * @description：不提交至服务器跳转
     */
    public static void trunToActivity(Context ctx, String pydm, String typeid,
    		String ywid, String typename, String tree, String isList,
    		String bgcolor, String mkid, String role, String usertype) {

    	// pydm must be non-null, and tree and usertype must be non-null whenever their branches
    	// are reached, because equals and startsWith are called on them.
    	Intent intent = new Intent();
		// The exact code "Repaire" opens the main repair screen; any longer code with that prefix,
		// for example "RepaireList", opens the repair list instead.
		if (pydm.startsWith("Repaire")) {
			if (pydm.equals("Repaire")) {
				intent.setClass(ctx, BXMainActivity.class);
			} else {
				intent.setClass(ctx, BxListActivity.class);
			}
		} else if (pydm.startsWith("emsg") || pydm.startsWith("news")
				|| pydm.startsWith("home") || pydm.startsWith("book") || pydm.startsWith("Message")) {
			// A tree value of "0" selects the article screen; any other value, including an empty
			// string, selects the message screen.
			if (tree.equals("0")) {
				intent.setClass(ctx, MainArticleActivity.class);
			} else {
				intent.setClass(ctx, MainMessageActivity.class);
			}
		} else if (pydm.equals("SchoolLesson")) {
			intent.setClass(ctx, MainMyKCBActivity.class);
		} 
		else if (pydm.equals("ExecutiveLesson")) {
			// SchoolLesson and ExecutiveLesson open the same timetable activity; the flag extra
			// added below still records which of the two codes was chosen.
			intent.setClass(ctx, MainMyKCBActivity.class);
		}
		else if (pydm.equals("MornCheck")) {
			intent.setClass(ctx, MornCheckActivity.class);
		} else if (pydm.equals("Questionnaire")) {
			intent.setClass(ctx, DiaoCListActivity.class);
		} else if (pydm.equals("FlyMsg")) {
			intent.setClass(ctx, MessagesActivity.class);
		} else if (pydm.equals("WorkFlow")) {
			intent.setClass(ctx, DaibangongwenActivity.class);
		} else if (pydm.equals("Remind")) {
			intent.setClass(ctx, MemoListActivityNewMenu.class);
		} else if (pydm.equals("Wage")) {
			intent.setClass(ctx, GongzichaxunActivity.class);
		} else if (pydm.equals("LeaveTravel")) {
			intent.setClass(ctx, QjccListActivity.class);
		} else if (pydm.equals("Car")) {
			intent.setClass(ctx, UseCarListActivity.class);
		} else if (pydm.equals("SignIn")) { 
			intent.setClass(ctx, SignInActivity.class);
		} else if (pydm.equals("Leave")) {
			intent.setClass(ctx, FastLeaveListActivity.class);
		} else if (pydm.equals("InformationPrinted")) {
			intent.setClass(ctx, PrintDataListActivity.class);
		} else if (pydm.startsWith("docu")) {
			intent.setClass(ctx, DocFlowListActivityNewMenu.class);
		} else if (pydm.startsWith("Score")) {
			intent.setClass(ctx, ScoreActivity.class);
		} else if (pydm.startsWith("HomeWork")) {
			intent.setClass(ctx, HomeWorkListActivity.class);
		} else if (pydm.startsWith("StudentDiscipline")) {
			intent.setClass(ctx, StuRuleListActivity.class);
		} else if (pydm.startsWith("StudentLeave")) {
			intent.setClass(ctx, StuLeaveListActivity.class);
		} else if (pydm.startsWith("Purchase")) {
			intent.setClass(ctx, ShoppingListActivity.class);
		}  else if (pydm.startsWith("nPurchase")) {
			// "nPurchase" does not start with "Purchase", so this branch and the one above never
			// overlap.
			intent.setClass(ctx, ShoppingListActivity1.class);
		} else if (pydm.startsWith("DocumentQuery")) {
			intent.setClass(ctx, GongWenListActivity.class);
		} else if (pydm.startsWith("Equipment")) {
			intent.setClass(ctx, ShoppingUseListActivity.class);
		} else if (pydm.startsWith("AssetManage")) {
			intent.setClass(ctx, AssetH5Activity.class);
		}else if (pydm.startsWith("ClassRoom")) {
			intent.setClass(ctx, ClassRoomListActivity.class);
		} else if (pydm.startsWith("Read")) {
			intent.setClass(ctx, ReadListWebActivity.class);
		} else if (pydm.startsWith("Lecture")) {
			intent.setClass(ctx, ListenLessonListActivity.class);
		} else if (pydm.startsWith("Seminar")) {
			intent.setClass(ctx, LessonListActivity.class);
		} else if (pydm.startsWith("Elective")) {
			// A usertype of "1" gets Elective2Activity; any other value, including the "-1"
			// default supplied by the short overload, gets ElectiveActivity.
			if(usertype.equals("1")){
				intent.setClass(ctx, Elective2Activity.class);

			}
			else{
				intent.setClass(ctx, ElectiveActivity.class);

			}
		}else if (pydm.startsWith("FoodMenu")) {
			intent.setClass(ctx, FoodMenuActivity.class);
		} else if (pydm.startsWith("ClassHome")) {
			intent.setClass(ctx, ClassHomeActivity.class);
		}else if (pydm.startsWith("Process")) {
			intent.setClass(ctx, ProcessActivity.class);
		}else if (pydm.startsWith("Sport")) {
			intent.setClass(ctx, SportActivity.class);
		}else if (pydm.startsWith("LectApp1")) {
			intent.setClass(ctx, LectAppListActivity.class);
		}else if (pydm.startsWith("LectApp2")) {
			// LectApp1 and LectApp2 differ only in the trailing digit; for example, "LectApp2X"
			// fails the first prefix test and matches this one.
			intent.setClass(ctx, LectAppListActivity2.class);
		}else if (pydm.startsWith("ClassManagement")) {
			intent.setClass(ctx, ClassManagementActivity.class);
		} else {
			// 开发中
			UIHelper.showTip(ctx, ctx.getResources().getString(R.string.kaifazhong));
			// Returning here skips the extras and startActivity, so an unmatched code never
			// launches a screen.
			return;
		}
		//加入参数：
		intent.putExtra("title", typename);
		// flag carries the raw code, and typeid travels under the key menuid; screens shared by
		// several codes therefore still receive the code that was matched.
		intent.putExtra("flag", pydm);
		intent.putExtra("tree", tree);
		intent.putExtra("role", role);
		intent.putExtra("ywid", ywid);
		intent.putExtra("menuid", typeid);
		intent.putExtra("bgcolor", bgcolor);
		intent.putExtra("mkid", mkid);
		// FLAG_ACTIVITY_NEW_TASK allows the start to succeed when ctx is not an Activity, such as
		// an application context.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		ctx.startActivity(intent);
		// The slide-left transition is applied only when ctx is an Activity, because
		// overridePendingTransition is an Activity method.
		if (ctx instanceof Activity) {
			((Activity) ctx).overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
		}
    }

	/**
	 * Short form: ywid is null, tree, isList, mkid and role are empty, bgcolor is white, and
	 * usertype is read from USER_TYPE in ELVIFEN_NEWAPP_SP with "-1" as the default. Because tree
	 * is empty, emsg, news, home, book and Message codes always open MainMessageActivity through
	 * this overload.
	 */
	public static void trunToActivity(Context ctx, String pydm, String typeid,
									  String typename) {
		trunToActivity(ctx, pydm, typeid, null, typename, "", "", "#ffffff", "", "",
				ctx.getSharedPreferences("ELVIFEN_NEWAPP_SP", Context.MODE_PRIVATE).getString("USER_TYPE", "-1"));
	}

}
