/*
 * Hosts the four tab screens inside one activity through a LocalActivityManager and passes each of
 * its own lifecycle calls on to them. Checking a radio button selects the tab at the same index in
 * TABS. A receiver registered at runtime updates two badges or signs the user out. The receiver
 * registration and service binding made in onCreate are undone in onDestroy.
 */
package com.elvifen.eduapp.activity;

import android.app.LocalActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.elvifen.eduapp.BaseActivity;
import com.elvifen.eduapp.R;
import com.elvifen.eduapp.push.WriteLoginLogService;
import com.elvifen.eduapp.service.AlwaysService;
import com.elvifen.eduapp.utils.SessionManager;
import com.elvifen.eduapp.utils.StringUtils;
import com.elvifen.eduapp.utils.UIHelper;

/**
 * 主界面（登录、手势解锁、启动页之后）：底部四个标签——应用（首页）、交流圈、通讯录、我，
 * 每个标签是内嵌在本界面里的 Activity（TabHost + LocalActivityManager）。
 * 它显示标签发来的未读数（HOME_TIP、QUN_TIP），账号在别的设备登录时（MessageReceiver 的 LOGIN_TIP、LOGIN_OUT）
 * 提示并退回登录页，并启动登录后才运行的：登录日志的记录与上传（WriteLoginLogService，绑定）和 AlwaysService。
 */
public class MainTabActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
	/**
	 * Tab indices follow this order; BUTTONS must keep the same length and order for
	 * onCheckedChanged to match them.
	 */
	private static final Class<?>[] TABS = { MainHomeActivity.class, YuanneijiaoliuListActivity.class,
			MainTXLActivity.class, MainMeActivity.class };
	/** 与 TABS 一一对应的底部按钮 */
	private static final int[] BUTTONS = { R.id.main_tab_home, R.id.main_tab_msg, R.id.main_tab_txl,
			R.id.main_tab_me };

	private LocalActivityManager activityManager;
	private TabHost tabHost;
	private TextView homeNum;
	private TextView msgNum;
	/**
	 * Holds bindService's result, so unbindService runs only when binding succeeded.
	 */
	private boolean logBound;

	private BroadcastReceiver tipReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("HOME_TIP".equals(action)) {
				// 首页各应用未读数之和，0 时不显示
				showNum(homeNum, intent.getStringExtra("num"));
			} else if ("QUN_TIP".equals(action)) {
				// 交流圈未读消息数（只在大于 0 时发来），进入交流圈标签后隐藏
				showNum(msgNum, intent.getStringExtra("num"));
			} else {
				// LOGIN_TIP（带 content）、LOGIN_OUT：本账号已在别的设备登录
				String content = intent.getStringExtra("content");
				// The filter admits only four actions, so this branch covers LOGIN_TIP and
				// LOGIN_OUT; LOGIN_OUT has no content and gets the default text.
				loginElsewhere(StringUtils.isNull(content) ? "您的账号已在其他设备登录，请重新登录" : content);
			}
		}
	};

	private ServiceConnection logConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Runs the service's log method once connected, passing this activity and the shared
			// preferences.
			if (service instanceof WriteLoginLogService.LogBinder) {
				((WriteLoginLogService.LogBinder) service).getService().method(MainTabActivity.this,
						base_sharedPreferences);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab);
		// With singleMode true, at most one embedded tab activity stays resumed; dispatchCreate
		// gets null because no saved state is restored.
		activityManager = new LocalActivityManager(this, true);
		activityManager.dispatchCreate(null);
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		// setup with the manager must come before addTab, since tab content here is an Intent.
		tabHost.setup(activityManager);
		for (int i = 0; i < TABS.length; i++) {
			tabHost.addTab(tabHost.newTabSpec(TABS[i].getSimpleName()).setIndicator(TABS[i].getSimpleName())
					.setContent(new Intent(this, TABS[i])));
		}
		homeNum = (TextView) findViewById(R.id.main_tab_home_num);
		msgNum = (TextView) findViewById(R.id.main_tab_msg_num);
		((RadioGroup) findViewById(R.id.main_tab_group)).setOnCheckedChangeListener(this);

		IntentFilter filter = new IntentFilter();
		filter.addAction("HOME_TIP");
		filter.addAction("QUN_TIP");
		filter.addAction("LOGIN_TIP");
		filter.addAction("LOGIN_OUT");
		registerReceiver(tipReceiver, filter);

		logBound = bindService(new Intent(this, WriteLoginLogService.class), logConnection, BIND_AUTO_CREATE);
		startService(new Intent(this, AlwaysService.class));
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		for (int i = 0; i < BUTTONS.length; i++) {
			// An id with no match leaves the current tab unchanged.
			if (BUTTONS[i] == checkedId) {
				tabHost.setCurrentTab(i);
			}
		}
		if (checkedId == R.id.main_tab_msg) {
			msgNum.setVisibility(View.GONE);
		}
	}

	private void showNum(TextView view, String num) {
		// Example: "3" shows the badge with 3, while "0" or a negative count hides it.
		int n = StringUtils.StrToInt(num);
		view.setText(String.valueOf(n));
		view.setVisibility(n > 0 ? View.VISIBLE : View.GONE);
	}

	/**
	 * 被挤下线：清除登录信息，关闭全部界面，提示后打开登录页。
	 */
	private void loginElsewhere(String tip) {
		// The session is cleared before the login screen starts. NEW_TASK together with CLEAR_TASK
		// drops the existing task, closing the other screens.
		SessionManager.clearSession(this);
		UIHelper.showTip(this, tip);
		Intent login = new Intent(this, LoginActivity.class);
		login.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(login);
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each forwarded call keeps the embedded tab activities in step with the host.
		activityManager.dispatchResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		activityManager.dispatchPause(isFinishing());
	}

	@Override
	protected void onStop() {
		super.onStop();
		activityManager.dispatchStop();
	}

	@Override
	protected void onDestroy() {
		// Unregistering here matches the registration in onCreate; leaving the receiver registered
		// would leak it.
		unregisterReceiver(tipReceiver);
		if (logBound) {
			unbindService(logConnection);
		}
		activityManager.dispatchDestroy(isFinishing());
		super.onDestroy();
	}
}
