/*
 * Shows a splash screen, displays a locally cached welcome image when one exists, then routes the
 * user onward. onCreate sets up the layout, lets the XGPush client inspect the launch, and loads
 * the image file if it exists and is non-empty. Its finally block starts a thread that waits two
 * seconds, picks the next activity from values in the ELVIFEN_NEWAPP_SP preferences, starts it and
 * finishes this one. downImg saves the image from Urls.WELCOME_URL on a pool thread and posts
 * message 6, which the handler turns into another initImg call on the main thread.
 */
package com.elvifen.eduapp.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.ImageView;

import com.elvifen.eduapp.BaseActivity;
import com.elvifen.eduapp.R;
import com.elvifen.eduapp.config.Urls;
import com.elvifen.eduapp.utils.FileUtils;
import com.elvifen.eduapp.utils.StringUtils;
import com.elvifen.eduapp.utils.ThreadManager;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 启动画面
 * 
 */
public class WelcomeActivity extends BaseActivity {

	private SharedPreferences sharedPreferences;
	private String userid;
	private String coder;
	private String imgLocalPath;
	private ImageView img;

	/**
	 * Created during construction on the main thread, so it handles messages on the main looper;
	 * message 6 means the welcome image file has just been written and can be shown.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 6:
				initImg();
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Decodes the whole file at imgLocalPath into the image view. The stream is closed in finally,
	 * and an OutOfMemoryError from a large image is caught, so the view keeps its current content.
	 */
	private void initImg() {
		try {
			FileInputStream fis = new FileInputStream(imgLocalPath);
			try {
				img.setImageBitmap(BitmapFactory.decodeStream(fis));
			} finally {
				fis.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			sharedPreferences = getSharedPreferences("ELVIFEN_NEWAPP_SP",
					MODE_PRIVATE);
			// A non-null result means the activity was opened from a push notification click. When
			// this is the task root it returns at once; otherwise finish() is called, but the
			// setup below still runs because nothing returns.
			XGPushClickedResult click = XGPushManager.onActivityStarted(this);
			if (click != null) {
				if (isTaskRoot()) {
					return;
				}
				finish();
			}
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.welcome);
			Urls urls = new Urls();
			urls.init(this);
			// Fixed cache location built from the FileUtils base folder, the app name and
			// _welcome_img.jpg, shared by initImg and downImg.
			imgLocalPath = FileUtils.getHospitalBaseFolder()
					+ getString(R.string.app_name) + "_welcome_img.jpg";
			img = (ImageView) findViewById(R.id.img);
			File file = new File(imgLocalPath);
			// A missing or zero-length file is skipped, so only a file with content is decoded.
			if (!file.exists() || file.length() == 0) {

			} else {
				initImg();
			}
			// 获得SharedPreferences对象
			sharedPreferences = getSharedPreferences("ELVIFEN_NEWAPP_SP",
					MODE_PRIVATE);
			userid = sharedPreferences.getString("", "");
			sharedPreferences.getString("USER_INFO", "");

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Because this is in finally, the thread starts even after the early return or an
			// exception above, so navigation still happens.
			new Thread() {

				@Override
				public void run() {
					try {
						String userInfo = sharedPreferences.getString(
								"USER_INFO", "");
						String schoolid = sharedPreferences.getString("UNITID",
								"");
						String userid = sharedPreferences
								.getString("", "");
						// Keeps the splash visible for about two seconds before the next screen is
						// chosen.
						Thread.sleep(2000);
						Intent intent = new Intent();
						if (StringUtils.isNull(sharedPreferences.getString(
								"", ""))) {
							intent.setClass(WelcomeActivity.this,
									UnitsActivity.class);
							intent.putExtra("title", "选择学校");
						} else {
							// When StringUtils.isHave accepts the cached user info and UNITID, the
							// user goes to login or straight in; otherwise the branch below
							// decides between unit selection and login.
							if (StringUtils.isHave(userInfo, schoolid)) {
								// 有缓存的信息
								if (userid.equals("")) {
									intent.setClass(WelcomeActivity.this,
											LoginActivity.class);
								} else {
									// 判断是否有手势
									boolean lockFlag = sharedPreferences
											.getBoolean(
													sharedPreferences.getString(
															"", "")
															+ "LOCK_FLAG",
													false);
									// A true LOCK_FLAG entry sends the user to the gesture lock
									// screen first; false goes straight to MainTabActivity.
									if (lockFlag) {
										intent.setClass(WelcomeActivity.this,
												LockPatternActivity.class);
									} else {
										intent.setClass(WelcomeActivity.this,
												MainTabActivity.class);
									}
								}
							} else {
								if (StringUtils.isNull("http://203.0.113.10:8080/webschool/")) {
									if (StringUtils.isNull(sharedPreferences
											.getString("MAIN_URL", ""))) {
										intent.setClass(WelcomeActivity.this,
												UnitsActivity.class);
										intent.putExtra("title", "选择学校");
									} else {
										// The unit URL that Urls provides is passed to
										// LoginActivity as the url extra.
										String url = Urls
												.getHospitalurl(WelcomeActivity.this);
										intent.putExtra("url", url);
										intent.setClass(WelcomeActivity.this,
												LoginActivity.class);
									}
								} else {
									intent.setClass(WelcomeActivity.this,
											LoginActivity.class);
								}
							}
						}

						startActivity(intent);
						finish();
					} catch (Exception e) {

					}
				}

			}.start();
		}
	}

	private void downImg() {
		final File file = new File(imgLocalPath);
		ThreadManager.getPool().execute(new Runnable() {

			@Override
			public void run() {
				InputStream is;
				try {
					FileOutputStream fos = new FileOutputStream(file);
					URL u = new URL(Urls.WELCOME_URL);
					HttpURLConnection conn;
					conn = (HttpURLConnection) u.openConnection();
					// Requesting identity encoding keeps the reported content length equal to the
					// number of bytes actually read.
					conn.setRequestProperty("Accept-Encoding", "identity");
					conn.connect();
					int length = conn.getContentLength();
					is = conn.getInputStream();
					int count = 0;
					byte[] buf = new byte[1024];
					int numRead;
					while ((numRead = is.read(buf)) > 0) {
						count += numRead;
						fos.write(buf, 0, numRead);
						// Percentage downloaded so far, e.g. 512 of 2048 bytes gives 25.
						int progress = (int) ((float) (count * 100) / length);
					}
					fos.close();
					is.close();
					// Sent only after both streams are closed, so initImg reads a complete file.
					Message message = new Message();
					message.what = 6;
					handler.sendMessage(message);
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		});

	}

}
