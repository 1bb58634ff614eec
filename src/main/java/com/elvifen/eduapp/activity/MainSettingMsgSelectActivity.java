/*
 * Lists the device's notification sounds as radio buttons, plays each one as it is selected, and
 * saves the choice when the top confirm button is pressed. initData walks the RingtoneManager
 * cursor and adds a 跟随系统 entry tagged -2, followed by one entry per sound tagged with its cursor
 * position. Selecting an entry updates sureIndex and sureName and plays either the default
 * notification sound (-2) or rm's ringtone at that position. sure writes both values under
 * prefixed keys in base_sharedPreferences and returns RESULT_OK; the settings screen shows the
 * saved name again in needRefresh2.
 */
package com.elvifen.eduapp.activity;

import android.app.Notification;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.elvifen.eduapp.BaseActivity;
import com.elvifen.eduapp.R;
import com.elvifen.eduapp.utils.StringUtils;
import com.tencent.android.tpush.XGBasicPushNotificationBuilder;
import com.tencent.android.tpush.XGPushManager;

import java.io.IOException;

public class MainSettingMsgSelectActivity extends BaseActivity {
	/**
	 * Index of the chosen sound: -2 stands for the system default, any other value is a position
	 * in rm's notification cursor. It is saved together with sureName.
	 */
	private int sureIndex=-2;
	private String sureName="跟随系统";
	private RadioGroup radioGroup=null;
	RadioButton radioButton=null;
	LinearLayout.LayoutParams param=null;
	/**
	 * Kept for the life of the activity so that getRingtone(i) in the selection listener uses the
	 * same cursor ordering as initData. getCursor in onCreate loads that cursor before any use.
	 */
	RingtoneManager rm =null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.seting_msg_list);
		initTopView(this);
		top_title_txt.setText("新消息提示音");
		top_sure_btn.setVisibility(View.VISIBLE);
		radioGroup=(RadioGroup)findViewById(R.id.layout);
		param =new  LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		rm =new RingtoneManager(MainSettingMsgSelectActivity.this);
		rm.setType(RingtoneManager.TYPE_NOTIFICATION);
		rm.getCursor();
		initData();
	}
	
	@Override
	public void sure(View view) {
		log("选择的铃声："+sureName);
		SharedPreferences.Editor editorc=base_sharedPreferences.edit();
		// Index and name are saved together; addView compares the saved index with each entry's
		// tag to preselect that entry the next time the screen opens.
		editorc.putInt(base_sharedPreferences.getString("", "")+"REC_PUSH_MSG_SY_ID", sureIndex);
		editorc.putString(base_sharedPreferences.getString("", "")+"REC_PUSH_MSG_SY_NAME", sureName);
		editorc.commit();
		setResult(RESULT_OK);
		finish();
	}
	
	public void initData(){
		try {
			RingtoneManager manager = new RingtoneManager(MainSettingMsgSelectActivity.this);
			manager.setType(RingtoneManager.TYPE_NOTIFICATION);
			Cursor cursor = manager.getCursor();
			// If there are no notification sounds, the cursor is empty and not even the 跟随系统 entry
			// is added.
			if (cursor.moveToFirst()) {
				addView("跟随系统", -2);
				// each row's title is paired with its ringtone index
				int i = 0;
				do {
					// The title column of the RingtoneManager cursor. Here i equals the
					// cursor position, which is the same position rm uses.
					addView(cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX), i);
					i++;
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void addView(String name,int i){
		radioButton=new RadioButton(MainSettingMsgSelectActivity.this);
		radioButton.setText("      "+name);
		radioButton.setLayoutParams(param);
		// The untagged slot holds the index and tag_first holds the name; the listener reads both
		// back.
		radioButton.setTag(i);
		radioButton.setTag(R.id.tag_first, name);
		radioButton.setBackgroundResource(R.drawable.bg_selector_transparent_gray);
		radioButton.setTextColor(Color.BLACK);
		radioButton.setPadding(30, 20, 0, 20);
		radioButton.setButtonDrawable(R.drawable.radiobutton_selector);
		radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    try{
						int i=StringUtils.StrToInt(((RadioButton) buttonView).getTag().toString());
						sureIndex=i;
						sureName=((RadioButton) buttonView).getTag(R.id.tag_first).toString();
						// -2 is the 跟随系统 entry and is played through MediaPlayer from the default
						// notification URI; any other index is played from rm.
						if(i==-2){
							startAlarm();
						}else{
							Ringtone ringtone=rm.getRingtone(i);
				            ringtone.play();
						}
					}catch(Exception e){
						e.printStackTrace();
					}
                }
            }
        });
		radioGroup.addView(radioButton);
		// The listener is attached before this check, so checking the saved entry here plays its
		// sound and loads it into sureIndex and sureName as soon as the screen opens.
		if(base_sharedPreferences.getInt(base_sharedPreferences.getString("", "")+"REC_PUSH_MSG_SY_ID", -2)==i){
			radioButton.setChecked(true);
		}else{
			radioButton.setChecked(false);
		}
		radioButton=null;
	}
	
	/**
	 * Ignores type and installs a builder whose only default is vibration, printing and swallowing
	 * any failure.
	 */
	public void setType(int type){
		try{
			XGBasicPushNotificationBuilder bulider =new XGBasicPushNotificationBuilder() ;
			bulider.buildNotification(this);
			bulider.setDefaults(Notification.DEFAULT_VIBRATE);
			XGPushManager.setDefaultNotificationBuilder(MainSettingMsgSelectActivity.this, bulider);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public void select(View v){
		
	}
	
	private void test(){
		RingtoneManager manager =new RingtoneManager(this);
		manager.setType(RingtoneManager.TYPE_NOTIFICATION);
		Cursor cursor =manager.getCursor();
		if(cursor.moveToFirst()){
			int i=0;
			do{
				log("======"+cursor.getString(RingtoneManager.URI_COLUMN_INDEX));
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
        // Plays once, and the completion listener releases the player, so each selection of 跟随系统
        // creates and frees its own MediaPlayer.
        mMediaPlayer.setLooping(false); 
        try { 
           mMediaPlayer.prepare(); 
        } catch (IllegalStateException e) { 
          e.printStackTrace(); 
         } catch (IOException e) { 
             e.printStackTrace(); 
         } 
       mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
           @Override
           public void onCompletion(MediaPlayer mp) {
               mp.release();
           }
       });
       mMediaPlayer.start(); //开始播放
	}

	private Uri getSystemDefultRingtoneUri() { 
		// The user's current default notification sound, which is what the 跟随系统 entry plays.
		return RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_NOTIFICATION); 
	}
}
