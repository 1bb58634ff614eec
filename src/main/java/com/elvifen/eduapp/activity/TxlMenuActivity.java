/*
 * Small dialog-styled menu that either calls or texts the number passed in the "phone" extra and
 * then closes. onCreate removes the title, goes fullscreen, sets the layout and theme, and init
 * sizes the window.
 */
package com.elvifen.eduapp.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.elvifen.eduapp.BaseActivity;
import com.elvifen.eduapp.R;
import com.elvifen.eduapp.utils.Logger;

/**
 * 短信、电话
 */
public class TxlMenuActivity extends BaseActivity {
	SharedPreferences sharedPreferences;
	private LayoutInflater mInflater;
	/**
	 * Static, and overwritten on each init.
	 */
	private static int screenHeight = 0;
	private static int screenWidth = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setContentView(R.layout.txl_menu);
			setTheme(R.style.Dialog);
			init();

		} catch (Exception e) {
			// Any exception during setup is logged and swallowed, and the activity stays open.
			Logger.d(e);
		}
	}

	public void call(View v) {
		// ACTION_CALL places the call directly and needs the CALL_PHONE permission; msg instead
		// opens an SMS composer for the same number.
		startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
				+ getIntent().getStringExtra("phone"))));
		finish();
	}

	public void msg(View v) {
		Uri uri = Uri.parse("smsto:" + getIntent().getStringExtra("phone"));
		Intent it = new Intent(Intent.ACTION_SENDTO, uri);
		startActivity(it);
		finish();
	}

	@Override
	public void finish() {
		super.finish();

	}

	@SuppressWarnings("deprecation")
	private void init() {
		screenHeight = getWindow().getWindowManager().getDefaultDisplay()
				.getHeight();
		screenWidth = getWindow().getWindowManager().getDefaultDisplay()
				.getWidth();
		android.view.WindowManager.LayoutParams lp = getWindow()
				.getAttributes();
		lp.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
		lp.gravity = Gravity.CENTER;
		lp.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
		// Replaces the MATCH_PARENT width set above, so the final width is the screen width less
		// 150 px, e.g. 1080 gives 930, centered with content height.
		lp.width = screenWidth - 150;
		getWindow().setAttributes(lp);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the menu and still passes the key on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

}
