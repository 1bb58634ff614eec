/*
 * Shows the about screen, with the app's version name prefixed by "V" and a back button that
 * closes it. Its handler methods open help pages in HelpActivity or open the feedback screen.
 */
package com.elvifen.eduapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elvifen.eduapp.BaseActivity;
import com.elvifen.eduapp.R;
import com.elvifen.eduapp.config.Urls;
import com.elvifen.eduapp.utils.SystemUtils;

/**
 * 
 * 描述 ：关于 <br/>
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener{

	private TextView about_version;
	private View backBtn;
	private Button avoidduty;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		about_version =  (TextView) findViewById(R.id.about_version);
		// The version is looked up for the fixed package "com.elvifen.eduapp" rather than for
		// getPackageName(); for example, a version name of 2.1 is shown as V2.1.
		String version = "V" + SystemUtils.getVerName(this, "com.elvifen.eduapp");
		about_version.setText(version);
		
		backBtn =  findViewById(R.id.aboutback_btn);
		backBtn.setOnClickListener(this);
		
	}

	/**
	 * 免责申明
	 */
	public void shenming(View v){
		// Opens HelpActivity with the disclaimer URL and title; inform below does the same with
		// the feature-introduction URL.
		Intent intent =new Intent();
		intent.setClass(this, HelpActivity.class);
		intent.putExtra("url", Urls.MZSM_URL);
		intent.putExtra("title", "免责申明");
		startActivity(intent);
	}
	/**
	 * 功能介绍
	 */
	public void inform(View v){
		Intent intent =new Intent();
		intent.setClass(this, HelpActivity.class);
		intent.putExtra("url", Urls.INTRODUCION_URL);
		intent.putExtra("title", "功能介绍");
		startActivity(intent);
	}
	
	public void fankui(View v){
		Intent intent =new Intent();
		intent.setClass(this, YijianfankuiActivity.class);
		startActivity(intent);
	}


	@Override
	public void onClick(View v) {
		// Only the back button is registered with this listener, and clicking it finishes the
		// activity.
		switch (v.getId()) {
		case R.id.aboutback_btn:
			finish();
			break;

		default:
			break;
		}
	}


}
