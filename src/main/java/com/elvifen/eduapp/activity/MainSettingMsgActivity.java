/*
 * Lets the user turn push messages, their sound and their vibration on or off, storing each switch
 * in base_sharedPreferences and applying it to the push library. One shared listener handles all
 * three check boxes: it writes the matching boolean, shows or hides the dependent option row,
 * binds or unregisters the push account, and installs a fresh default notification builder whose
 * defaults combine vibrate and lights flags. onCreate attaches that listener before restoring the
 * saved states, so any restore that changes a box also runs it. The sound name comes from
 * MainSettingMsgSelectActivity, which select starts, and is shown again in needRefresh2.
 */
package com.elvifen.eduapp.activity;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.elvifen.eduapp.BaseActivity;
import com.elvifen.eduapp.R;
import com.tencent.android.tpush.XGBasicPushNotificationBuilder;
import com.tencent.android.tpush.XGPushManager;

import java.io.IOException;

public class MainSettingMsgActivity extends BaseActivity implements View.OnClickListener {
	private Button back;
	private CheckBox checkBox1,checkBox2,checkBox3;
	private LinearLayout layout1,layout2;
	/**
	 * Shared by checkBox1 to checkBox3; the switch on the view id picks which preference key and
	 * which notification defaults apply. Every call builds a new builder and commits the editor at
	 * the end, even for an unknown id.
	 */
	private CompoundButton.OnCheckedChangeListener changeListener=new CompoundButton.OnCheckedChangeListener(){
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			SharedPreferences.Editor editor=base_sharedPreferences.edit();
			XGBasicPushNotificationBuilder bulider =new XGBasicPushNotificationBuilder();
			bulider.buildNotification(MainSettingMsgActivity.this);
			switch (buttonView.getId()) {
			case R.id.open_msg:
				// Each key is a string read from base_sharedPreferences followed by a fixed
				// suffix, so onCreate and MainSettingMsgSelectActivity must build the same prefix
				// to read these values back.
				editor.putBoolean(base_sharedPreferences.getString("", "")+"REC_PUSH_MSG", isChecked);
				if(isChecked){
					layout1.setVisibility(View.VISIBLE);
					// The user id comes from the separate ELVIFEN_NEWAPP_SP file, not from
					// base_sharedPreferences.
					String user_id = getSharedPreferences("ELVIFEN_NEWAPP_SP", MODE_PRIVATE).getString("", "");
					Context context = getApplicationContext();
					// Turning messages on binds the push account with that id; turning them off,
					// below, unregisters push entirely instead of only unbinding the account.
					XGPushManager.bindAccount(context, user_id);
				}else{
					layout1.setVisibility(View.GONE);
					XGPushManager.unregisterPush(getApplicationContext());
				}
				break;
			case R.id.open_msg_sy:	//音乐
				editor.putBoolean(base_sharedPreferences.getString("", "")+"REC_PUSH_MSG_SY", isChecked);
				if(isChecked){
					layout2.setVisibility(View.VISIBLE);
					// With sound on, vibrate is added to lights only if the vibration box is also
					// checked; for example, both boxes checked gives DEFAULT_VIBRATE |
					// DEFAULT_LIGHTS.
					if(checkBox3.isChecked()){
						bulider.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
					}else{
						bulider.setDefaults(Notification.DEFAULT_LIGHTS);
					}
				}else{
					layout2.setVisibility(View.GONE);
					if(checkBox3.isChecked()){
						bulider.setDefaults(Notification.DEFAULT_VIBRATE);
					}else{
						bulider.setDefaults(Notification.DEFAULT_LIGHTS);
					}
				}
				break;
			case R.id.open_msg_zd:	//震动
				editor.putBoolean(base_sharedPreferences.getString("", "")+"REC_PUSH_MSG_ZD", isChecked);
				if(isChecked){
					// With vibration on, lights are added only while the sound box is checked;
					// with sound off the defaults are vibrate alone.
					if(checkBox2.isChecked()){
						bulider.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
					}else{
						bulider.setDefaults(Notification.DEFAULT_VIBRATE);
					}
				}else{
					if(checkBox3.isChecked()){
						bulider.setDefaults(Notification.DEFAULT_LIGHTS);
					}else{
						bulider.setDefaults(Notification.DEFAULT_LIGHTS);
					}
				}
				break;
			default:
				break;
			}
			// The new builder replaces the push library's default one, and commit writes
			// synchronously, so the saved flag and the active notification style change together.
			XGPushManager.setDefaultNotificationBuilder(MainSettingMsgActivity.this, bulider);
			editor.commit();
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_msg);
		back=(Button)findViewById(R.id.slider_btn);
		back.setOnClickListener(this);
		layout1=(LinearLayout)findViewById(R.id.layout1);
		layout2=(LinearLayout)findViewById(R.id.layout2);
		checkBox1=(CheckBox)findViewById(R.id.open_msg);
		checkBox2=(CheckBox)findViewById(R.id.open_msg_sy);
		checkBox3=(CheckBox)findViewById(R.id.open_msg_zd);
		checkBox1.setOnCheckedChangeListener(changeListener);
		checkBox2.setOnCheckedChangeListener(changeListener);
		checkBox3.setOnCheckedChangeListener(changeListener);
		
		// Missing keys default to true, so before anything is saved all three options start
		// enabled and their rows are visible.
		if(base_sharedPreferences.getBoolean(base_sharedPreferences.getString("", "")+"REC_PUSH_MSG", true)){
			checkBox1.setChecked(true);
		}else{
			checkBox1.setChecked(false);
			layout1.setVisibility(View.GONE);
		}
		
		if(base_sharedPreferences.getBoolean(base_sharedPreferences.getString("", "")+"REC_PUSH_MSG_SY", true)){
			checkBox2.setChecked(true);
			// The row's button shows the saved sound name, or 跟随系统 when none has been chosen yet.
			String name=base_sharedPreferences.getString(base_sharedPreferences.getString("", "")+"REC_PUSH_MSG_SY_NAME", "跟随系统");
			((Button)findViewById(R.id.btn1)).setText(name);
		}else{
			checkBox2.setChecked(false);
			layout2.setVisibility(View.GONE);
		}
		
		checkBox3.setChecked(base_sharedPreferences.getBoolean(base_sharedPreferences.getString("", "")+"REC_PUSH_MSG_ZD", true));
	}

	/**
	 * Ignores type and installs a builder whose only default is vibration; any exception is
	 * printed and swallowed.
	 */
	public void setType(int type){
		try{
			XGBasicPushNotificationBuilder bulider =new XGBasicPushNotificationBuilder() ;
			bulider.buildNotification(this);
			bulider.setDefaults(Notification.DEFAULT_VIBRATE);
			XGPushManager.setDefaultNotificationBuilder(MainSettingMsgActivity.this, bulider);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public void select(View v){
		Intent intent=new Intent(this,MainSettingMsgSelectActivity.class);
		// The request code is the octal literal 006, which equals 6. The picked sound is saved to
		// preferences by the child activity and is not passed back in the result.
		startActivityForResult(intent, 006);
	}
	@Override
	public void needRefresh2(Intent data) {
		// Ignores data and rereads the name that MainSettingMsgSelectActivity committed in its
		// sure method.
		String name=base_sharedPreferences.getString(base_sharedPreferences.getString("", "")+"REC_PUSH_MSG_SY_NAME", "跟随系统");
		((Button)findViewById(R.id.btn1)).setText(name);
	}
	
	private void test(){
		RingtoneManager manager =new RingtoneManager(this);
		manager.setType(RingtoneManager.TYPE_NOTIFICATION);
		Cursor cursor =manager.getCursor();
		if(cursor.moveToFirst()){
			int i=0;
			do{
				try{
					RingtoneManager rm=new RingtoneManager(this);
					rm.setType(RingtoneManager.TYPE_NOTIFICATION);
					rm.getCursor();
					Ringtone ringtone=rm.getRingtone(i);
		            ringtone.play();
				}catch(Exception e){
					e.printStackTrace();
				}
				i++;
			}while(cursor.moveToNext());
		}
	}
	
	private void startAlarm() {
		MediaPlayer mMediaPlayer = MediaPlayer.create(this, getSystemDefultRingtoneUri());  //实例化MediaPlayer对象 
        mMediaPlayer.setLooping(true); 
        try { 
           mMediaPlayer.prepare(); 
        } catch (IllegalStateException e) { 
          e.printStackTrace(); 
         } catch (IOException e) { 
             e.printStackTrace(); 
         } 
       mMediaPlayer.start(); //开始播放
	}

	private Uri getSystemDefultRingtoneUri() { 
		return RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE); 
	}

	@Override
	public void onClick(View v) {
		// Only the back button is registered with this listener, and it simply closes the screen.
		if(v.getId()==R.id.slider_btn){
			finish();
		}
	}
}
