/*
 * Shows a dialog-styled window with a single text field, titled by the "title" extra and prefilled
 * with the "value" extra. init() sizes the window to the screen width minus 80 pixels, with
 * wrapped height and centred. sure() returns the text under "value" with RESULT_OK and refuses
 * empty input with a toast, while Back just finishes.
 */
package com.elvifen.eduapp.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.EditText;
import android.widget.TextView;

import com.elvifen.eduapp.BaseActivity;
import com.elvifen.eduapp.R;
import com.elvifen.eduapp.utils.Logger;
import com.elvifen.eduapp.utils.StringUtils;
import com.elvifen.eduapp.utils.UIHelper;

public class InputActivity extends BaseActivity {

	/**
	 * Filled by init() on each onCreate; because they are static, every instance shares them.
	 */
	private static int screenWidth;
	private static int screenHeight;

	private LayoutInflater mInflater;
	private EditText editText;
	SharedPreferences sharedPreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			// Window features must be requested before setContentView, which is why this call
			// comes first.
			requestWindowFeature(Window.FEATURE_NO_TITLE);// 取消标题
			Window mywindow = this.getWindow();
			mywindow.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setContentView(R.layout.input);
			setTheme(R.style.Dialog);
			init();
			editText = (EditText) findViewById(R.id.edt_value);
			((TextView)findViewById(R.id.title)).setText(getIntent().getStringExtra("title"));
			editText.setText(getIntent().getStringExtra("value"));
		} catch (Exception e) {
			Logger.d(e);
		}
	}

	@Override
	public void sure(View view) {
		String value = editText.getText().toString();
		if (StringUtils.isNull(value)) {
			UIHelper.toast(InputActivity.this, "请输入");
		} else {
			// The launching intent itself is reused as the result, so its other extras go back
			// too, with "value" overwritten by the typed text.
			setResult(RESULT_OK, getIntent().putExtra("value", value));
			finish();
		}
	}

	@Override
	public void finish() {
		super.finish();
	}

	private void init() {
		// 获取屏幕大小
		screenHeight = getWindow().getWindowManager().getDefaultDisplay().getHeight();
		screenWidth = getWindow().getWindowManager().getDefaultDisplay().getWidth();
		LayoutParams lp = this.getWindow().getAttributes();
		lp.width = LayoutParams.FILL_PARENT;
		// 居中显示
		lp.gravity = android.view.Gravity.CENTER;
		// 设置高度
		lp.height = LayoutParams.WRAP_CONTENT;
		// Replaces the FILL_PARENT width set above; for example, a display 720 pixels wide gives a
		// window 640 pixels wide.
		lp.width = screenWidth - 80;
		getWindow().setAttributes(lp);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes without setting a result, so the caller gets RESULT_CANCELED.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
