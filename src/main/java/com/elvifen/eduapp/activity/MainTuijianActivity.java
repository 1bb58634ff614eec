/*
 * Offers the app for sharing: it shows the installed version, loads a barcode image from
 * Urls.BARCODE_URL into the screen through BitmapManager, sends the app name and download path as
 * plain text through the system chooser, and closes on the back button.
 */
package com.elvifen.eduapp.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvifen.eduapp.BaseActivity;
import com.elvifen.eduapp.R;
import com.elvifen.eduapp.config.Urls;
import com.elvifen.eduapp.utils.BitmapManager;
import com.elvifen.eduapp.utils.SystemUtils;

/**
 * 推荐给朋友 二维码下载
 * 
 */
public class MainTuijianActivity extends BaseActivity implements
		View.OnClickListener {
	private BitmapManager bitmapManager = new BitmapManager();
	private Drawable defaultDrawable = null;
	private View backBtn;
	private TextView about_version;
	private ImageView imgbar;
	private Button shareBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.tuijian);

		about_version = (TextView) findViewById(R.id.about_version);

		// Shows the installed version name of package com.elvifen.eduapp, prefixed with "V".
		String version = "V" + SystemUtils.getVerName(this, "com.elvifen.eduapp");
		about_version.setText(version);
		shareBtn = (Button) findViewById(R.id.sendmsg);
		shareBtn.setOnClickListener(this);
		backBtn = findViewById(R.id.aboutback_btn);
		backBtn.setOnClickListener(this);
		imgbar = (ImageView) findViewById(R.id.img_barcode);
		//初始化默认图片
		defaultDrawable = getResources().getDrawable(R.drawable.ic_launcher);
		// The barcode image comes from a fixed URL rather than from a bundled resource.
		bitmapManager.queueJobEvery(Urls.BARCODE_URL, imgbar);
	}

	@Override
	public void onClick(View v) {
		// The share text is built on every click, though only the sendmsg branch uses it.
		String value = getResources().getString(R.string.app_name) + "下载地址:"
				+ Urls.DOWN_PATH;
		Intent intent = null;
		switch (v.getId()) {
		case R.id.sendmsg:
			intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT, value);
			// FLAG_ACTIVITY_NEW_TASK is set on the inner send intent; the chooser wraps it and
			// uses the activity title as its heading.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(Intent.createChooser(intent, getTitle()));
			break;
		case R.id.aboutback_btn:
			finish();
			break;
		}
	}

}
