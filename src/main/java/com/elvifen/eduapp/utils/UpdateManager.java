/*
 * Downloads a URL into a named file under the base folder on ThreadManager's pool and opens local
 * files with a viewing app. Progress and outcome reach a callback on the main looper. The one
 * instance holds the application context and a main-thread Handler. getFileIsexist and
 * startDownfileProcess resolve names through the same fileOf, so a finished download can later be
 * found and handed to openFile.
 */
package com.elvifen.eduapp.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * 文件下载（带进度）与打开。文件存放在 FileUtils.getHospitalBaseFolder()。
 */
public class UpdateManager {

	public interface UpdateProcessCallback {
		void onStartProcess();

		void onDownLoadProcessChange(int value);

		void onDownloadComplete(File file);

		void onDownloadFail();
	}

	private static UpdateManager instance;

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());

	private UpdateManager(Context context) {
		this.context = context.getApplicationContext();
	}

	/**
	 * Only the first call's context is used; later arguments are ignored.
	 */
	public static synchronized UpdateManager getInstance(Context context) {
		if (instance == null) {
			instance = new UpdateManager(context);
		}
		return instance;
	}

	private File fileOf(String name) {
		// Plain string concatenation: name is appended directly to the folder path, with no
		// separator added here.
		return new File(FileUtils.getHospitalBaseFolder() + name);
	}

	/** 已下载过的文件，没有时返回 null */
	public File getFileIsexist(String name) {
		File file = fileOf(name);
		return file.exists() ? file : null;
	}

	/** 用系统里能打开该类型的应用打开文件 */
	public void openFile(File file) {
		String name = file.getName();
		String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), type == null ? "*/*" : type);
		// Required because the context is the application context, not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			UIHelper.showTip(context, "没有可以打开该文件的应用");
		}
	}

	/**
	 * 后台下载 url 到 name，回调都在主线程：onStartProcess，onDownLoadProcessChange(0~100)，
	 * 成功 onDownloadComplete，失败 onDownloadFail（半截文件删除）。
	 */
	public void startDownfileProcess(final String url, final String name,
			final UpdateProcessCallback callback) {
		// Runs on the caller's thread before the worker is queued, unlike the other callbacks.
		callback.onStartProcess();
		ThreadManager.getPool().execute(new Runnable() {
			@Override
			public void run() {
				final File file = fileOf(name);
				try {
					HttpURLConnection conn = HttpUtils.open(url);
					InputStream in = null;
					OutputStream out = null;
					try {
						int total = conn.getContentLength();
						in = conn.getInputStream();
						out = new FileOutputStream(file);
						byte[] buf = new byte[8192];
						int n, done = 0, last = -1;
						while ((n = in.read(buf)) != -1) {
							out.write(buf, 0, n);
							done += n;
							// Long math keeps done*100 from overflowing an int; e.g. 8192 of
							// 200000 bytes gives 4. With no Content-Length (total -1) it stays 0.
							final int percent = total > 0 ? (int) (done * 100L / total) : 0;
							// One post per distinct percent rather than one per buffer.
							if (percent != last) {
								last = percent;
								handler.post(new Runnable() {
									@Override
									public void run() {
										callback.onDownLoadProcessChange(percent);
									}
								});
							}
						}
					} finally {
						if (out != null) {
							out.close();
						}
						if (in != null) {
							in.close();
						}
						conn.disconnect();
					}
					// Reached only after the finally block closes the streams; an exception from
					// close goes to the catch instead.
					handler.post(new Runnable() {
						@Override
						public void run() {
							callback.onDownloadComplete(file);
						}
					});
				} catch (Exception e) {
					// Removes any partial file; harmless if it was never created.
					file.delete();
					handler.post(new Runnable() {
						@Override
						public void run() {
							callback.onDownloadFail();
						}
					});
				}
			}
		});
	}
}
