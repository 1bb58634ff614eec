/*
 * Fullscreen, dialog-sized window listing the saved accounts of the current school so the user can
 * switch to one. The USER_INFO preference is split into records by tempCountFlag, and each record
 * into school id, login name and password by tempFlag. Only records whose first field equals the
 * UNITID preference get a button. Tapping a button for an account other than the current one
 * starts LoginActivity with name, tempFlag and password joined as the userInfo extra, then closes
 * this window.
 */
package com.elvifen.eduapp.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.elvifen.eduapp.BaseActivity;
import com.elvifen.eduapp.R;
import com.elvifen.eduapp.utils.Logger;
import com.elvifen.eduapp.utils.StringUtils;

public class LoginAccountActivity extends BaseActivity {

    /**
     * Static and filled in by init from the default display.
     */
    private static int screenHeight;
    private static int screenWidth;
    private LayoutInflater mInflater;
    SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any exception during setup is logged through Logger and swallowed, so the window may
        // show only the buttons built before it.
        try {
            super.onCreate(savedInstanceState);
            // requestWindowFeature has to run before setContentView, or Android throws.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            // -------全屏设置
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setContentView(R.layout.login_account);
            setTheme(R.style.Dialog);
            // Sizes and centres the window before the account buttons are added.
            init();
            mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            sharedPreferences = getSharedPreferences("ELVIFEN_NEWAPP_SP", MODE_PRIVATE);
            String userInfo = sharedPreferences.getString("USER_INFO", "");
            LinearLayout ll = (LinearLayout) findViewById(R.id.layout);
            String unitid = sharedPreferences.getString("UNITID", ""); //school id
            // An absent or empty USER_INFO leaves the list with no buttons.
            if (!StringUtils.isNull(userInfo)) {
                String[] infos = userInfo.split(tempCountFlag);
                for (int i = 0; i < infos.length; i++) {
                    // Each record needs at least three fields; a shorter record throws
                    // ArrayIndexOutOfBoundsException on temp[1] or temp[2], and the outer catch
                    // ends the loop.
                    String[] temp = infos[i].split(tempFlag);
                    if (unitid.equals(temp[0])) {
                        View view = mInflater
                                .inflate(R.layout.login_account_item, null);
                        Button button = (Button) view.findViewById(R.id.btn);
                        if (temp[1].equals(sharedPreferences.getString("USER_LOGINNAME", "")))
                            button.setText(temp[1] + " [当前帐号]");
                        else
                            button.setText(temp[1]);
                        // The name and password are kept as view tags, so the click handler can
                        // rebuild the login string without looking up the record again.
                        button.setTag(R.id.tag_first, temp[1]);// 用户名
                        button.setTag(R.id.tag_second, temp[2]);// 登录密码
                        button.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                // Tapping the current account only logs it and leaves the window
                                // open.
                                if (v.getTag(R.id.tag_first).equals(sharedPreferences.getString("USER_LOGINNAME", ""))) {
                                    Logger.d(" 当前用户");
                                } else {
                                    Intent intent = new Intent(
                                            LoginAccountActivity.this, LoginActivity.class);
                                    // For a name t01 and password p, the extra is t01, then
                                    // tempFlag, then p.
                                    intent.putExtra("userInfo", v
                                            .getTag(R.id.tag_first)
                                            + tempFlag
                                            + v.getTag(R.id.tag_second));
                                    startActivity(intent);
                                    finish();
                                }
                            }
                        });
                        ll.addView(view);
                    }
                }

            }

        } catch (Exception e) {
            Logger.d(e);
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    private void init() {
        screenHeight = this.getWindow().getWindowManager().getDefaultDisplay()
                .getHeight();
        screenWidth = this.getWindow().getWindowManager().getDefaultDisplay()
                .getWidth();
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Replaces the MATCH_PARENT width set above with the screen width minus 80 pixels; for
        // example, 1080 becomes 1000.
        lp.width = screenWidth - 80;
        this.getWindow().setAttributes(lp);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the window, and the event is still passed on to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            finish();

        }

        return super.onKeyDown(keyCode, event);
    }
}
