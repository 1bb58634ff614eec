/*
 * Shows a dialog-style list of the schools saved in MAIN_URL and lets the user switch to one. Each
 * entry holds name, URL and unit id joined by tempFlag. The entry whose id equals the stored
 * UNITID is marked as current, and tapping it only logs. Tapping another school starts
 * LoginActivity with that school's url, name and id, plus a userInfo extra taken from the matching
 * USER_INFO record so that screen can log in at once, and then closes this list.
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
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvifen.eduapp.BaseActivity;
import com.elvifen.eduapp.R;
import com.elvifen.eduapp.utils.Logger;
import com.elvifen.eduapp.utils.StringUtils;

public class LoginUnitActivity extends BaseActivity {
    /**
     * Screen size in pixels, written by init and used to size the window.
     */
    private static int screenHeight;
    private static int screenWidth;

    private LayoutInflater mInflater;

    SharedPreferences sharedPreferences;// 存放单位、用户信息


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {


            super.onCreate(savedInstanceState);
            // requestWindowFeature has to run before setContentView, which is why it precedes the
            // layout.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setContentView(R.layout.login_account);

            TextView title = (TextView) findViewById(R.id.txt1);
            title.setText("切换学校登录");

            setTheme(R.style.Dialog);

            /**
             * 获取屏幕的高和宽
             */
            init();

            mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            sharedPreferences = getSharedPreferences("ELVIFEN_NEWAPP_SP",
                    Context.MODE_PRIVATE);
            String schoolurls = sharedPreferences.getString("MAIN_URL", "");
            log("缓存的单位信息："+schoolurls);
            LinearLayout layout = (LinearLayout) this
                    .findViewById(R.id.layout);
            if (!StringUtils.isNull(schoolurls)) {
                // Empty entries, such as the one a leading separator from addSchoolUrl leaves, are
                // skipped, as are entries with an empty name. Each entry must have three fields.
                // If one has fewer, the index lookup throws, the outer catch logs it, and the
                // remaining schools are not added.
                String[] schoolEntries = schoolurls.split(tempCountFlag);
                for (int i = 0; i < schoolEntries.length; i++) {
                    if (StringUtils.isNull(schoolEntries[i])) {
                        continue;
                    }
                    String[] schoolFields = schoolEntries[i].split(tempFlag);
                    if (StringUtils.isNull(schoolFields[0])) {
                        continue;
                    }
                    log(schoolFields[1]+"=======");
                    // 显示历史记录项目
                    View view = mInflater.inflate(
                            R.layout.login_account_item, null);
                    // 自定义按钮显示简称 设置账号密码
                    Button btn = (Button) view.findViewById(R.id.btn);

                    // The id field decides which entry is labelled as the current school.
                    if (schoolFields[2].equals(sharedPreferences
                            .getString("UNITID", ""))) {
                        btn.setText(schoolFields[0] + " [当前学校]");
                    } else {
                        btn.setText(schoolFields[0]);

                    }

                    // The tags carry name, URL and id to the click handler.
                    btn.setTag(R.id.tag_first, schoolFields[0]);
                    btn.setTag(R.id.tag_second, schoolFields[1]);
                    btn.setTag(R.id.tag_three, schoolFields[2]);
                    btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 判断是否为当前学校
                            if (v.getTag(R.id.tag_three).equals(
                                    sharedPreferences.getString("UNITID", ""))) {
                                Logger.d(" 当前学校");
                            } else {
                                Intent intent = new Intent(
                                        LoginUnitActivity.this,
                                        LoginActivity.class);
                                intent.putExtra(
                                        "url",
                                        "" + v.getTag(R.id.tag_second));
                                intent.putExtra(
                                        "name",
                                        "" + v.getTag(R.id.tag_first));
                                intent.putExtra(
                                        "id",
                                        "" + v.getTag(R.id.tag_three));

                                // 2->判断缓存里是否有存档 有存档就把存档传过去
                                String schoolid = ""
                                        + v.getTag(R.id.tag_three);// 获取学校id
                                String users = sharedPreferences
                                        .getString("USER_INFO", "");// 获取用户存档
                                log("schoolid=" + schoolid);
                                // USER_INFO records begin with the unit id followed by tempFlag.
                                // Removing that prefix leaves the login name and password, which
                                // LoginActivity splits; for example, "9", f, "bob", f, "pw"
                                // becomes "bob", f, "pw". If several records match, the last one
                                // wins because putExtra overwrites.
                                if (!StringUtils.isNull(users)) {
                                    String[] arr = users.split(tempCountFlag);// 判断每个用户单位
                                    for (int i = 0; i < arr.length; i++) {
                                        if (arr[i].startsWith(
                                                schoolid + tempFlag)) {// 判断存档中是否包含此学校的id

                                            intent.putExtra(
                                                    "userInfo",
                                                    StringUtils
                                                            .replaceStr(
                                                                    arr[i],
                                                                    schoolid
                                                                            + tempFlag,
                                                                    ""));// 有存档就添加到传递数据里面，为了自动填充密码
                                        }
                                    }
                                }
                                // 3->传递数据登陆界面 传递学校的地址，id ，

                                startActivity(intent);
                                // Closes the school list once LoginActivity has been started.
                                finish();

                            }

                        }
                    });

                    layout.addView(view);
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

    /**
     * 获取屏幕的高和宽
     */
    private void init() {
        // Example: on a 1080-pixel-wide display the window becomes 1000 pixels wide. The second
        // width assignment replaces FILL_PARENT; the window is centred and its height wraps the
        // content.
        screenHeight = getWindow().getWindowManager().getDefaultDisplay()
                .getHeight();
        screenWidth = getWindow().getWindowManager().getDefaultDisplay()
                .getWidth();
        LayoutParams lp = getWindow().getAttributes();
        lp.width = LayoutParams.FILL_PARENT;
        lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER;
        lp.height = LayoutParams.WRAP_CONTENT;
        lp.width = screenWidth - 80;
        getWindow().setAttributes(lp);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the dialog and then passes on to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

}
