/*
 * Background service with no binding that starts a RunAlways when created and closes it when
 * destroyed.
 */
package com.elvifen.eduapp.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 后台服务
 */
public class AlwaysService extends Service {
	private RunAlways runAlways;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		// 创建服务
		runAlways = new RunAlways(this);
		runAlways.start();

	}

	public void onDestroy() {
		// 销毁服务
		runAlways.close();

	}

}
