/*
 * Settings screen inflated from R.layout.setting. It intercepts Back so that a second press within
 * two seconds is needed before AppManager's AppExit is called. A listener for a gesture-lock
 * switch clears the saved lock pattern and stores LOCK_FLAG false in ELVIFEN_NEWAPP_SP when the
 * switch is turned off. Turning it on does nothing here.
 */
package com.elvifen.eduapp.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.elvifen.eduapp.AppManager;
import com.elvifen.eduapp.BaseActivity;
import com.elvifen.eduapp.R;
import com.elvifen.eduapp.utils.LockPatternUtils;
import com.elvifen.eduapp.utils.UIHelper;

public class MainOfficeActivity extends BaseActivity {
    @SuppressWarnings("unused")
    private static final String TAG = "SettingFragment";
    private boolean isSetLock = true;
    private SharedPreferences sharedPreferences;

    private LinearLayout about_tv, yjfk_tv, meinfo_tv, pass_tv, help_tv;
    private LinearLayout setme;
    private Button outBtn;
    private Button loginBtn;
    CheckBox ck;


    boolean lockFlag;


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long now = System.currentTimeMillis();
            // Example: presses at 0 ms and then 1500 ms exit. Presses at 0 ms and then 2500 ms
            // show the tip twice, because each tip restarts the two-second window.
            if (lastBackTime == 0 || (now - lastBackTime) > 2000) {// 如果记录为空/(两次点击超过2秒)
                UIHelper.showTip(MainOfficeActivity.this,
                        "再按一次退出" + getString(R.string.app_name));
                lastBackTime = System.currentTimeMillis();
                return true;
            } else {
                // After AppExit the key event still falls through to super.onKeyDown.
                AppManager.getAppManager().AppExit(MainOfficeActivity.this);
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sharedPreferences = getSharedPreferences("ELVIFEN_NEWAPP_SP", MODE_PRIVATE);
        sharedPreferences.getString("", "");
        setContentView(R.layout.setting);
    }

    /**
     * Time of the last Back press that showed the tip; 0 means none yet.
     */
    public long lastBackTime = 0;

    /**
     * 监听手势密码开关
     */
    private CompoundButton.OnCheckedChangeListener changeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Only the off state is handled. The pattern is cleared before the flag is written,
            // and commit saves it synchronously.
            if (!isChecked) {
                LockPatternUtils mLockPatternUtils = new LockPatternUtils(MainOfficeActivity.this);
                mLockPatternUtils.clearLock();
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("LOCK_FLAG", false);
                editor.commit();


            }
        }

    };


}
