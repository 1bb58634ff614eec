/*
 * Profile screen that reads stored user fields once in onCreate, reloads the avatar on every
 * resume and sends each row tap to its own screen. Back presses need a second press within two
 * seconds to exit the app. Logout asks for confirmation, then unregisters the push account, clears
 * the session and badge count, opens the login screen and finishes this one.
 */
package com.elvifen.eduapp.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvifen.eduapp.AppManager;
import com.elvifen.eduapp.BaseActivity;
import com.elvifen.eduapp.R;
import com.elvifen.eduapp.utils.AsyncImageLoader;
import com.elvifen.eduapp.utils.BadgeUtil;
import com.elvifen.eduapp.utils.BitmapManager;
import com.elvifen.eduapp.utils.ImageUtils;
import com.elvifen.eduapp.utils.Logger;
import com.elvifen.eduapp.utils.SessionManager;
import com.elvifen.eduapp.utils.StringUtils;
import com.elvifen.eduapp.utils.SystemUtils;
import com.elvifen.eduapp.utils.UIHelper;
import com.tencent.android.tpush.XGPushManager;

/**
 * Profile tab showing name, unit and avatar from the "ELVIFEN_NEWAPP_SP" preferences, with links
 * to the detail, settings, recommend, about and unit-switch screens.
 */
public class MainMeActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "SettingFragment";
	private SharedPreferences sharedPreferences; // 存储
	private LinearLayout meinfo_tv;
	private LinearLayout help_tv;
	private LinearLayout about_tv;
	private LinearLayout unitsBtn; // 切换部门
	private LinearLayout yjfk_tv;
	private LinearLayout tj_tv;
	private TextView name;
	private TextView unitTv; // 单位
	private ImageView photo; // 头像

	public long lastBackTime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first press, or one more than 2000 ms after the last, only shows a tip and consumes
		// the event; e.g. presses at 0 and 1500 ms exit the app, while presses at 0 and 2500 ms
		// show the tip again.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			long now = System.currentTimeMillis();
			if (lastBackTime == 0 || (now - lastBackTime) > 2000) {
				UIHelper.showTip(this, "再按一次退出" + getString(R.string.app_name));
				lastBackTime = System.currentTimeMillis();
				return true;
			} else {
				AppManager.getAppManager().AppExit(this);
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_me);
		sharedPreferences = getSharedPreferences("ELVIFEN_NEWAPP_SP", MODE_PRIVATE);
		new BitmapManager();
		photo = (ImageView) findViewById(R.id.photo);
		unitTv = (TextView) findViewById(R.id.phone);
		name = (TextView) findViewById(R.id.name);

		// initTopView must run before the next two lines, which use the top_title_txt and
		// top_back_btn it prepares.
		initTopView(this);
		top_title_txt.setText(getString(R.string.tab4));
		top_back_btn.setVisibility(View.GONE);

		// 获取基本信息
		String users = sharedPreferences.getString("USER_INFO", "");
		Logger.d("users==" + users);
		sharedPreferences.getString("UNITID", "");
		String schools = sharedPreferences.getString("MAIN_URL", "");
		log("切换学校：" + schools);
		// With a default name stored, the name reads as "NAME(DEFAULT_KS_NAME)", for example
		// "A(B)"; otherwise just NAME.
		if (!StringUtils.isNull(sharedPreferences.getString("DEFAULT_KS_NAME", ""))) {
			name.setText(sharedPreferences.getString("NAME", "") + "("
					+ sharedPreferences.getString("DEFAULT_KS_NAME", "") + ")");

		} else {
			name.setText(sharedPreferences.getString("NAME", ""));

		}
		unitTv.setText(sharedPreferences.getString("UNITNAME", ""));

		// The stored avatar path goes through SystemUtils.dealUrl first, and my_administrtors is
		// the fallback image.
		String path = SystemUtils.dealUrl(sharedPreferences.getString("HEAD", ""));
		ImageUtils.setImageUrl(photo, path, new AsyncImageLoader(MainMeActivity.this),
				R.mipmap.my_administrtors);

		meinfo_tv = (LinearLayout) findViewById(R.id.meinfo_tv);
		meinfo_tv.setOnClickListener(this);
		help_tv = (LinearLayout) findViewById(R.id.help_tv);
		help_tv.setOnClickListener(this);
		tj_tv = (LinearLayout) findViewById(R.id.tuijian_tv);
		tj_tv.setOnClickListener(this);
		about_tv = (LinearLayout) findViewById(R.id.about_tv);
		about_tv.setOnClickListener(this);
		unitsBtn = (LinearLayout) findViewById(R.id.units_tv);
		unitsBtn.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the avatar on every resume, so a changed HEAD value appears after returning from
		// another screen.
		String path = SystemUtils.dealUrl(sharedPreferences.getString("HEAD", ""));
		ImageUtils.setImageUrl(photo, path, new AsyncImageLoader(MainMeActivity.this), 0);
	}

	private void setBg(float f) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = f;
		getWindow().setAttributes(lp);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.meinfo_tv:
			// 个人信息
			Intent intent = new Intent(MainMeActivity.this, UserInfoDetailActivity.class);
			startActivity(intent);
			break;
		case R.id.help_tv:
			// 设置
			Intent intent1 = new Intent(MainMeActivity.this, MainSettingActivity.class);
			startActivity(intent1);
			break;
		case R.id.tuijian_tv:
			// 推荐
			intent = new Intent(MainMeActivity.this, MainTuijianActivity.class);
			startActivity(intent);
			break;
		case R.id.about_tv:
			// 关于
			intent = new Intent(MainMeActivity.this, AboutActivity.class);
			startActivity(intent);
			break;
		case R.id.units_tv:
			// 切换部门
			intent = new Intent();
			intent.setClass(MainMeActivity.this, UnitsActivity.class);
			startActivity(intent);
			break;
		}
	}

	/**
	 * The confirmation dialog gives the layout's logout control a way back out; only the positive
	 * button ends the session.
	 */
	public void loginout(View v) {
		/**
		 * 弹出一个对话框，警告用户是否要注销登录
		 */
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialog);
		builder.setTitle("注销确认");
		builder.setMessage("你确定要注销登录吗？");
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

			}

		});
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String user_id = base_sharedPreferences.getString("", "");
				XGPushManager.delAccount(MainMeActivity.this.getApplicationContext(), user_id);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putString("", "");
				editor.commit();
				// Session and badge are cleared before the login screen opens, and this activity
				// is finished so back does not return to the profile.
				SessionManager.clearSession(MainMeActivity.this);
				BadgeUtil.resetBadgeCount(MainMeActivity.this);
				Intent login = new Intent(MainMeActivity.this, LoginActivity.class);
				startActivity(login);
				MainMeActivity.this.finish();
			}
		});
		builder.create().show();
	}
}
