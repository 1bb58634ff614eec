/*
 * Gesture lock screen that either checks the saved pattern to open the main tabs, or records a new
 * pattern entered twice. The isSetLock extra picks the mode and copies it into opFLag. In check
 * mode, misses are read from and written to the LOCK_ERROR_TIMES preference, so they add up across
 * launches; the fifth miss clears the lock and sends the user to LoginActivity. In set mode, the
 * first pattern of at least four cells is saved and the second is compared with it through
 * checkPattern; a match sets the lock flag and closes the screen. The user's name and avatar come
 * from the same preferences file.
 */
package com.elvifen.eduapp.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvifen.eduapp.AppManager;
import com.elvifen.eduapp.BaseActivity;
import com.elvifen.eduapp.R;
import com.elvifen.eduapp.ui.LockPatternView;
import com.elvifen.eduapp.utils.AsyncImageLoader;
import com.elvifen.eduapp.utils.BitmapManager;
import com.elvifen.eduapp.utils.ImageUtils;
import com.elvifen.eduapp.utils.LockPatternUtils;
import com.elvifen.eduapp.utils.SystemUtils;
import com.elvifen.eduapp.utils.UIHelper;

import java.util.List;

public class LockPatternActivity extends BaseActivity implements View.OnClickListener {

    private LockPatternView lockPatternView;
    private LockPatternUtils lockPatternUtils;
    /**
     * Smallest number of cells a new pattern may have; shorter patterns are rejected before
     * anything is saved.
     */
    private static final int MIN_POINT_COUNT = 4;
    private Context ctx;
    // 标志用户操作： true为设置手势，false为验证手势
    private boolean opFLag;
    /**
     * Fixed from the intent extras; unlike opFLag it never changes, and it controls the reset
     * link, whether the miss count is loaded, and what the back key does.
     */
    private boolean isSetLock;
    //用户手势错误次数
    private static final int error_times = 5;
    /**
     * A value of 1 means the next pattern is the first entry; 2 means it is the confirmation.
     */
    private int set_times = 1;
    /**
     * In check mode this mirrors LOCK_ERROR_TIMES; in set mode it counts mismatched confirmations
     * in memory only.
     */
    private int current_error_times = 0;

    private ImageView userIconImg;
    private TextView userNameTV;
    private TextView tv;
    private SharedPreferences sharedPreferences;

    private BitmapManager bitmapManager = new BitmapManager();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lock_pattern);
        ctx = this;
        tv = (TextView) findViewById(R.id.reset_pwd);

        userNameTV = (TextView) findViewById(R.id.user_name);
        userIconImg = (ImageView) findViewById(R.id.user_icon);
        tv = (TextView) findViewById(R.id.reset_pwd);
        tv.setOnClickListener(this);
        //********用户信息********
        sharedPreferences = getSharedPreferences("ELVIFEN_NEWAPP_SP", MODE_PRIVATE);
        //用户头像地址
        String head = SystemUtils.dealUrl(sharedPreferences.getString("HEAD", ""));
        // A default avatar is set as the background before the image at the stored head URL is
        // loaded.
        userIconImg.setBackgroundResource(R.drawable.contact2_big);
        //头像
        ImageUtils.setImageUrl1(userIconImg, head, new AsyncImageLoader(this), 0);
        userNameTV.setText(sharedPreferences.getString("NAME", ""));

        // With no extras the screen starts in check mode.
        if (getIntent().getExtras() != null) {
            isSetLock = getIntent().getExtras().getBoolean("isSetLock");
        } else {
            isSetLock = false;
        }
        Log.d("jw", this + "isSetLock=" + isSetLock);

        opFLag = isSetLock;
        // Misses made on an earlier lock screen still count towards the five.
        if (!isSetLock) {
            current_error_times = sharedPreferences.getInt("LOCK_ERROR_TIMES", 0);
        }
        if (isSetLock) {
            tv.setVisibility(View.GONE);
            tip("请设置新的手势密码");
        } else {
            tv.setVisibility(View.VISIBLE);
        }

        lockPatternUtils = new LockPatternUtils(this);
        lockPatternView = (LockPatternView) findViewById(R.id.lpv_lock);
        lockPatternView.setOnPatternListener(new LockPatternView.OnPatternListener() {

            @Override
            public void onPatternStart() {

            }

            @Override
            public void onPatternDetected(List<LockPatternView.Cell>
                                                  pattern) {
                if (!opFLag) {
                    // 验证手势
                    int ret = lockPatternUtils.checkPattern(pattern);
                    // On a match, the stored miss count is reset so the next lock screen starts
                    // with five chances. This screen then closes so Back cannot return to it.
                    if (ret == 1) {
                        tip("正在登录，请稍候……");
                        sharedPreferences.edit().putInt("LOCK_ERROR_TIMES", 0).commit();
                        Intent intent = new Intent();
                        intent.setClass(LockPatternActivity.this,
                                MainTabActivity.class);
                        startActivity(intent);
                        lockPatternView.clearPattern();
                        finish();
                        return;
                    } else if (ret == 0) {
                        // The count is saved at once, so leaving the screen does not reset it; for
                        // example, a stored 3 plus a miss gives 4 and the tip "还有1次".
                        ++current_error_times;
                        sharedPreferences.edit().putInt("LOCK_ERROR_TIMES", current_error_times).commit();
                        int times = error_times - current_error_times;
                        if (times > 0) {
                            tip("手势密码错误,您还有" + times + "次输入机会");
                        } else {
                            // On the fifth miss the saved pattern and the lock flag are both
                            // cleared before the login screen opens.
                            tip("手势密码输错" + error_times + "次，请用帐号密码登录");
                            lockPatternUtils.clearLock();
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            // Uses the same key expression as the set-success and reset-link
                            // paths, so all three write the same flag.
                            editor.putBoolean(sharedPreferences.getString("", "") + "LOCK_FLAG", false);
                            editor.commit();
                            Intent intent = new Intent();
                            intent.setClass(LockPatternActivity.this, LoginActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    } else {
                        // Any other result is treated as no saved pattern: the screen switches to
                        // set mode, and the next pattern becomes the first entry.
                        tip("未设置手势密码");
                        opFLag = true;
                    }
                } else {
                    // A pattern that is too short is shown as wrong and cleared; set_times is left
                    // alone, so a short confirmation does not count as a mismatch.
                    if (pattern.size() < MIN_POINT_COUNT) {
                        lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                        tip(String.format("最少设置%d个点", MIN_POINT_COUNT));
                        lockPatternView.clearPattern();
                        return;
                    }
                    if (set_times == 1) {
                        tip("请再次输入手势密码");
                        // The first entry is saved right away; the confirmation is then checked
                        // against this saved pattern.
                        lockPatternUtils.saveLockPattern(pattern);
                        ++set_times;
                    } else {
                        int ret = lockPatternUtils.checkPattern(pattern);
                        if (ret == 1) {
                            set_times = 1;
                            current_error_times = 0;
                            tip("手势密码设置成功");
                            //标志用户是否设置过手势密码
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putBoolean(sharedPreferences.getString("", "") + "LOCK_FLAG", true);
                            editor.putInt("LOCK_ERROR_TIMES", 0);
                            editor.commit();
                            finish();
                        } else if (ret == 0) {
                            // Each mismatched confirmation uses up a chance; for example, the
                            // third gives times 2. At zero, the saved pattern is cleared and
                            // set_times returns to 1, so the user starts again from a first entry.
                            ++current_error_times;
                            int times = error_times - current_error_times;
                            Log.d("jw", "current_error_times=" + current_error_times);
                            if (times > 0) {
                                tip("两次手势密码输入不一致," + "您还有" + times + "次输入机会");
                                lockPatternView.clearPattern();
                                return;
                            } else {
                                tip("手势密码被重置，请重新设置");
                                set_times = 1;
                                current_error_times = 0;
                                lockPatternView.clearPattern();
                                lockPatternUtils.clearLock();
                                opFLag = true;
                                return;
                            }
                        } else {
                            tip("未设置手势密码");
                            opFLag = true;
                            return;
                        }
                    }
                }
                // Shared exit for the paths that do not return early, such as after a first entry
                // or a miss with chances left, so the grid is ready for the next pattern.
                lockPatternView.clearPattern();
            }

            @Override
            public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {

            }

            @Override
            public void onPatternCleared() {

            }
        });
    }

    /**
     * Zero means no Back press has been recorded yet.
     */
    private long lastBackTime = 0;// 捕获返回键按下

    /**
     * 捕获返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long time = System.currentTimeMillis();
            // In check mode, leaving needs two Back presses within 2000 ms and then exits the
            // whole app; presses at t and t+1500 exit, but t and t+2500 only show the tip again.
            // In set mode, Back simply closes the screen.
            if (!isSetLock) {
                if (0 == lastBackTime || time - lastBackTime > 2000) {
                    UIHelper.showTip(LockPatternActivity.this, "再按一次退出" + getString(R.string.app_name));
                    lastBackTime = System.currentTimeMillis();
                    return true;
                } else {
                    AppManager.getAppManager().AppExit(this);
                }
            } else {
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void tip(String msg) {
        UIHelper.showTip(ctx,msg);
    }

    @Override
    public void onClick(View v) {
        // The reset link clears the lock flag and opens the login screen; it does not clear the
        // saved pattern.
        if (v.getId() == R.id.reset_pwd) {
            //清除手势密码标志，重新登录
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(sharedPreferences.getString("", "") + "LOCK_FLAG", false);
            editor.commit();
            Intent intent = new Intent();
            intent.setClass(LockPatternActivity.this, LoginActivity.class);
            startActivity(intent);
            finish();
        }
    }
}
