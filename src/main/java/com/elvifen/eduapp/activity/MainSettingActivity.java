/*
 * Settings screen with a gesture-lock switch, a push-message switch, links to the password change
 * and gesture screens, and a cache wipe. The switch states live in the ELVIFEN_NEWAPP_SP
 * preferences, under keys formed by appending LOCK_FLAG or REC_PUSH_MSG to a stored string. The
 * cache wipe asks for confirmation, then runs clear() off the UI thread in ClearTask, with a
 * progress dialog before and a tip after.
 */
package com.elvifen.eduapp.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvifen.eduapp.BaseActivity;
import com.elvifen.eduapp.R;
import com.elvifen.eduapp.db.DatabaseOperation;
import com.elvifen.eduapp.utils.ClearManager;
import com.elvifen.eduapp.utils.FileUtils;
import com.elvifen.eduapp.utils.ImageManager;
import com.elvifen.eduapp.utils.LockPatternUtils;
import com.elvifen.eduapp.utils.Logger;
import com.elvifen.eduapp.utils.UIHelper;
import com.tencent.android.tpush.XGPushManager;

import java.io.IOException;

public class MainSettingActivity extends BaseActivity  implements View.OnClickListener{
	// 修改密码
	private LinearLayout pass_tv;
	private Button back;
	CheckBox ck;
	/**
	 * Passed to LockPatternActivity as the isSetLock extra. The shown code only ever sets it to
	 * true.
	 */
	private boolean  isSetLock = true;
	private SharedPreferences sharedPreferences;
	private static final String TAG = "SettingFragment";

	boolean lockFlag; // true 开启了

	CheckBox ck_msg;
	boolean  isRes;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.setting);
		sharedPreferences = getSharedPreferences(
				"ELVIFEN_NEWAPP_SP", Context.MODE_PRIVATE);
		
		Logger.d("============="+sharedPreferences.getString("",""));
		Logger.d("============="+sharedPreferences.getString("NAME",""));

		Logger.d("============="
				+ sharedPreferences.getBoolean(sharedPreferences.getString("NAME", "")
						+ "REC_PUSH_MSG_SY",false));

		pass_tv = (LinearLayout) findViewById(R.id.pass_tv);
		pass_tv.setOnClickListener(this);
		
		//back btn
		back = (Button) findViewById(R.id.slider_btn);
		back.setOnClickListener(this);

		LinearLayout lock = (LinearLayout) findViewById(R.id.lock);
		lock.setOnClickListener(this);

		TextView tv = (TextView) findViewById(R.id.lock_title);
		// The lock row reads "modify" when a gesture is already enabled and "set" otherwise.
		lockFlag = sharedPreferences.getBoolean(sharedPreferences.getString("", "") + "LOCK_FLAG", false);
		if (lockFlag){
			tv.setText("修改手势密码");
		}else{
			tv.setText("设置手势密码");
		}

		// 消息提醒
		// 读取之前的是否接收消息状态
		isRes = sharedPreferences.getBoolean(
				sharedPreferences.getString("", "") + "REC_PUSH_MSG", true);

		isSetLock = true;
		
		ck = (CheckBox) findViewById(R.id.open);
		// The lock listener is attached before setChecked, but it acts only on unchecking, so
		// restoring the saved state causes no side effect. The message box is checked before its
		// listener is attached, so opening the screen never rebinds or unregisters push.
		ck.setOnCheckedChangeListener(changeListener);
		ck.setChecked(lockFlag);
		ck_msg = (CheckBox) findViewById(R.id.open_msg);
		ck_msg.setChecked(isRes);
		ck_msg.setOnCheckedChangeListener(changeListener);
	}

	// 开关状态监听
	private CompoundButton.OnCheckedChangeListener changeListener = new CompoundButton.OnCheckedChangeListener() {
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			switch (buttonView.getId()) {
			case R.id.open:
				// Unchecking removes the saved pattern and writes LOCK_FLAG false. Checking writes
				// nothing here.
				if (!isChecked) {// 关闭手势密码，清除已保存的手势
					new LockPatternUtils(MainSettingActivity.this).clearLock();
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putBoolean(sharedPreferences.getString("", "")
							+ "LOCK_FLAG", false);
					editor.commit();
				}

				break;

			case R.id.open_msg:

				SharedPreferences.Editor editor3 = sharedPreferences.edit();
				// The choice is saved before the push call. Checked binds the push account to the
				// stored user id, and unchecked unregisters this device from push.
				editor3.putBoolean(sharedPreferences.getString("", "") + "REC_PUSH_MSG", isChecked);
				editor3.commit();

				if (isChecked) {
					// 信鸽推送
					sharedPreferences = getSharedPreferences("ELVIFEN_NEWAPP_SP", Context.MODE_PRIVATE);
					String user_id = sharedPreferences.getString("", "");
					Context context = getApplicationContext();
					XGPushManager.bindAccount(context, user_id);
				}else{
					Context context = getApplicationContext();
					XGPushManager.unregisterPush(context);
				}
				break;

			default:
				break;
			}
		}
	};
 

	private void test() {
		RingtoneManager m = new RingtoneManager(this);
		m.setType(RingtoneManager.TYPE_NOTIFICATION);
		Cursor c = m.getCursor();

		if (c.moveToFirst()) {
			int i = 0;
			do {
				log("======" + c.getString(RingtoneManager.URI_COLUMN_INDEX));
				try {
					RingtoneManager rm = new RingtoneManager(this);
					rm.setType(RingtoneManager.TYPE_NOTIFICATION);
					rm.getCursor();
					rm.getRingtone(i).play();
				} catch (Exception e) {
					e.printStackTrace();
				}
				i++;
			} while (c.moveToNext());

		}

	}

	private void startAlarm() {
		// 告警
		MediaPlayer mMediaPlayer = MediaPlayer.create(this,getSystemDefultRingtoneUri());
		mMediaPlayer.setLooping(true);
		try {
			mMediaPlayer.prepare();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		mMediaPlayer.start();

	}

	private Uri getSystemDefultRingtoneUri() {
		return RingtoneManager.getActualDefaultRingtoneUri(this,RingtoneManager.TYPE_RINGTONE);
	}

	public void clear(View view) {
		try {
			AlertDialog.Builder checkDialog = new AlertDialog.Builder(this,R.style.AlertDialog);
			checkDialog.setTitle("清除缓存");
			checkDialog.setMessage("确定要删除缓存数据吗？");
			checkDialog.setNegativeButton("取消",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			});
			// Only the positive button does any work. The negative one just dismisses the dialog.
			checkDialog.setPositiveButton("确定",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					ClearTask c = new ClearTask();
					// doInBackground ignores its arguments, so the three nulls carry no meaning.
					c.execute(new Void[] { null, null, null });
				}
			});
			checkDialog.create().show();
		} catch (Exception e) {
			Logger.d(e);
		}
	}
	
	/**
	 * 清除缓存
	 */
	public void clear() {
		// 消除imageloader框架的磁盘和内存缓存
		ImageManager.imageLoader.clearDiskCache();
		// Runs on ClearTask's worker thread. Image caches and the app cache directories are
		// emptied first, then both tables' data is deleted.
		ImageManager.imageLoader.clearMemoryCache();
		// 清除缓存数据
		ClearManager.cleanInternalCache(this);
		ClearManager.cleanExternalCache(this);
		
		// 删除table_txl和table_msg的数据
		DatabaseOperation dbp = new DatabaseOperation();
		dbp.deleteSQL(this, "table_txl", null, null);
		dbp.deleteSQL(this, "table_msg", null, null);
		// After a one-second pause, the app files and the app's own base and cache folders are
		// removed.
		try {
			// 让线程休眠1秒
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		// 清除app文件目录
		ClearManager.cleanFiles(this);

		// 清除应用基础文件夹
		ClearManager.cleanCustomCache(FileUtils.getHospitalBaseFolder());

		// 清除缓存目录的数据
		ClearManager.cleanCustomCache(FileUtils.getCacheDir());
	
	}

	public void toset(View view) {
		Intent intent = new Intent(this, MainSettingMsgActivity.class);
		startActivity(intent);

	}
	

	/**
	 * onPreExecute and onPostExecute run on the UI thread, so the dialog and the tip frame clear()
	 * running in the background.
	 */
	public  class ClearTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			UIHelper.showProgressDialog(MainSettingActivity.this, "正在清除缓存数据……");
		}

		@Override
		protected  Void doInBackground(Void... params) {
			clear();
			return null;
		}

		@Override
		protected void onPostExecute(Void values) {
			UIHelper.closeProgressDialog();
			UIHelper.showTip(MainSettingActivity.this, "缓存已清除！");

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pass_tv:
			Intent i = new Intent(MainSettingActivity.this,ModityPassActivity.class);
			startActivity(i);
			break;

		case R.id.lock:
			Intent lockPattern = new Intent(this, LockPatternActivity.class);
			lockPattern.putExtra("isSetLock",isSetLock);
	        startActivity(lockPattern);

			break;
		case R.id.slider_btn:
			// The back button closes this screen.
			this.finish();
			break;

		default:
			break;
		}
		
	}

}
