package com.elvifen.eduapp.service;

import android.content.Intent;
import android.os.Handler;

import com.elvifen.eduapp.utils.Networkstate;
import com.elvifen.eduapp.utils.SessionManager;

/**
 * AlwaysService 的后台任务：服务运行期间每隔5分钟，在已登录且有网络时发送 REFRESH_HOME 广播，
 * 让首页重新读取菜单和未读数，推送漏掉时角标也能更新。
 */
public class RunAlways {
	private static final long PERIOD = 5 * 60 * 1000;
	private final AlwaysService service;
	private final Handler handler = new Handler();

	private final Runnable refresh = new Runnable() {
		@Override
		public void run() {
			if (SessionManager.hasSession(service) && Networkstate.isNetworkAvailable(service)) {
				service.sendBroadcast(new Intent("com.elvifen.eduapp.REFRESH_HOME"));
			}
			handler.postDelayed(this, PERIOD);
		}
	};

	public RunAlways(AlwaysService service) {
		this.service = service;
	}

	public void start() {
		handler.postDelayed(refresh, PERIOD);
	}

	public void close() {
		handler.removeCallbacks(refresh);
	}
}
