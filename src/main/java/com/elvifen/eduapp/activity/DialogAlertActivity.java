/*
 * Shows a centred alert window half the display wide and a third of it high. ok returns RESULT_OK
 * to the caller, while cancel, the back key or a touch no child view consumes close it without
 * setting a result.
 */
package com.elvifen.eduapp.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.elvifen.eduapp.BaseActivity;
import com.elvifen.eduapp.R;

public class DialogAlertActivity extends BaseActivity{
	private static int screenHeight;
    private static int screenWidth;
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.dialog_alert);
		setTheme(R.style.Dialog);
		init();
		

	}
	public void ok(View v) {
		setResult(RESULT_OK);
		finish();
	}
	public void cancel(View v) {
		finish();
	}
	@Override
	public void finish() {
		super.finish();
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 点击屏幕时finish自己
		finish();
		// Returning true consumes the touch after finishing.
		return true;
	}

    private void init(){
        screenHeight = getWindow().getWindowManager().getDefaultDisplay().getHeight();
        screenWidth = getWindow().getWindowManager().getDefaultDisplay().getWidth();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width=WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.CENTER;
        lp.height = screenHeight/3;
        // Replaces the MATCH_PARENT width set above; a 1080 x 1920 display gives a 540 x 640
        // window.
        lp.width=screenWidth/2;
        getWindow().setAttributes(lp);

    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        /*
         * 如果按下键盘的后退键
         */
        if(keyCode == KeyEvent.KEYCODE_BACK){
            // finish runs before the default back handling in super.onKeyDown.
            finish();
        }

        return super.onKeyDown(keyCode, event);
    }
}
