/*
 * Runs the sign-in screen for one school unit: it fetches the unit's details from the server,
 * keeps them together with the signed-in user's profile in the shared preferences file
 * ELVIFEN_NEWAPP_SP, and opens MainTabActivity after a successful login. Unit data has to be
 * present first. loadUnit sets isLoadMenu and UNITID, and the login button, the news link and
 * login() each start loadUnit instead while that data is missing. Saved accounts live in USER_INFO
 * as records ended by tempCountFlag, each holding unit id, login name and password joined by
 * tempFlag. A url extra adds a school to MAIN_URL, and a userInfo extra fills both fields and logs
 * in at once.
 */
package com.elvifen.eduapp.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elvifen.eduapp.AppManager;
import com.elvifen.eduapp.BaseActivity;
import com.elvifen.eduapp.R;
import com.elvifen.eduapp.config.Urls;
import com.elvifen.eduapp.db.DatabaseOperation;
import com.elvifen.eduapp.models.JSONModel;
import com.elvifen.eduapp.utils.ApiCallback;
import com.elvifen.eduapp.utils.ApiClient;
import com.elvifen.eduapp.utils.BitmapManager;
import com.elvifen.eduapp.utils.ImageUtils;
import com.elvifen.eduapp.utils.Networkstate;
import com.elvifen.eduapp.utils.StringUtils;
import com.elvifen.eduapp.utils.SystemUtils;
import com.elvifen.eduapp.utils.UIHelper;
import com.orhanobut.logger.Logger;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements
        View.OnClickListener {

    public static final String TAG = LoginActivity.class.getSimpleName();

    /**
     * Opened in onCreate. Holds the unit keys (UNITID, UNITURL, UNITSHORTNAME, UNITIMG and
     * others), the account list USER_INFO, the school list MAIN_URL and the signed-in user's
     * profile. LoginUnitActivity opens the same file name.
     */
    private SharedPreferences sharedPreferences;// 存放单位、用户信息

    private EditText username, password;
    private Button loginOkBtn;

    private TextView more, fk;
    private Button login_fk;
    private ImageView unit_img;
    private TextView unit_name;
    private BitmapManager bitmapManager = new BitmapManager();
    private LinearLayout layout_users_down;

    // 是否已加载单位信息

    public boolean isLoadMenu = false;

    /**
     * When true, loadUnit shows a progress dialog and, on success, writes the unit's short name
     * and logo into the header views; it starts as true.
     */
    public boolean isShowProgress = true;

    /**
     * Built afresh by each otherUser call and stays null until the first one; onTouchEvent
     * dismisses it when set.
     */
    PopupWindow popup = null;// 一个弹出框

    private LayoutInflater mInflater;

    /**
     * Filled from unit_ismobile when loadUnit succeeds and sent under the same name by login(). It
     * is still empty if login() runs first, as on the userInfo start path.
     */
    String isMobile = "";

    private View backBtn;

    private String coder;// 机构标识

    /**
     * Time in milliseconds of the last back press that showed the exit tip; 0 means there has been
     * none yet.
     */
    public long lastBackTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        // 初始化对象
        sharedPreferences = getSharedPreferences("ELVIFEN_NEWAPP_SP",
                Context.MODE_PRIVATE);
        // 是否从url进入

        if (!StringUtils.isNull(getIntent().getStringExtra("url"))) {
            // The chosen school is merged into MAIN_URL by addSchoolUrl. commit writes
            // synchronously, so the stored list is updated before Urls.init runs.
            Editor editor = sharedPreferences.edit();
            editor.putString("MAIN_URL", addSchoolUrl());
            editor.commit();
            Urls urls = new Urls();
            urls.init(this);
        }

        // 判断是否显示历史记录
        layout_users_down = (LinearLayout) findViewById(R.id.layout_blr);
        String users = sharedPreferences.getString("USER_INFO", "");
        // The history control is shown only when the stored list contains the record separator.
        // Because addUserInfo ends every record with tempCountFlag, any saved account is enough.
        if (!StringUtils.isNull(users) && users.indexOf(tempCountFlag) >= 0) {
            String[] arr = users.split(tempCountFlag);
            if (arr.length > 0) {
                // 显示历史记录项目
                LinearLayout MoreImg = (LinearLayout) findViewById(R.id.img1);
                MoreImg.setVisibility(View.VISIBLE);
            }
        }

        // 获取登陆用户名
        username = (EditText) findViewById(R.id.user_name);
        more = (TextView) findViewById(R.id.chbtn);
        more.setOnClickListener(this);
        more.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);// 下划线

        fk = (TextView) findViewById(R.id.fk);
        fk.setOnClickListener(this);
        fk.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);// 下划线

        // 获取登陆密码输入框
        password = (EditText) findViewById(R.id.password);

        // 学校简称
        unit_name = (TextView) findViewById(R.id.unit_login_name);

        // Shows the short name saved by an earlier loadUnit, so the header is filled before the
        // network reply arrives.
        String tempName = sharedPreferences.getString("UNITSHORTNAME", "");
        if (!StringUtils.isNull(tempName)) {
            unit_name.setText(tempName);
        }
        // 学校登陆图标
        String tempPath = sharedPreferences.getString("UNITIMG", "");
        unit_img = (ImageView) findViewById(R.id.unit_login_img);
        Logger.d(tempPath);
        // With no logo stored yet, the icon extra from the launching intent is used instead.
        if (StringUtils.isNull(tempPath)) {
            tempPath = getIntent().getStringExtra("icon");
            ImageUtils.setImageUrlP(unit_img, tempPath, R.drawable.ic_launcher,
                    this);
        }
        if (!StringUtils.isNull(tempPath)) {
            tempPath = SystemUtils.dealUrl(tempPath);
            ImageUtils.setImageUrlP(unit_img, tempPath, R.drawable.ic_launcher,
                    this);
        }
        // 获取登陆按钮触发事件
        loginOkBtn = (Button) findViewById(R.id.login_ok);
        loginOkBtn.setOnClickListener(this);
        // 如果是历史登陆，获取登录用户名和密码
        if (!StringUtils.isNull(getIntent().getStringExtra("userInfo"))) {
            // The userInfo extra is loginname and password joined by tempFlag, as built by
            // LoginUnitActivity. It needs two fields, or temp[1] throws. This path calls login()
            // right away without loadUnit, so isLoadMenu stays false.
            String[] temp = getIntent().getStringExtra("userInfo").split(
                    tempFlag);
            username.setText(temp[0]);
            password.setText(temp[1]);
            // 请求登录
            login();
        } else {
            // Normal start: fetch the unit info. On a first run, when ISFIRST is empty, also
            // create the local database named by R.string.dbname.
            loadUnit();
            String isfirst = sharedPreferences.getString("ISFIRST", "");
            if ("".equals(isfirst)) {
                String dbname = getString(R.string.dbname);
                DatabaseOperation db = new DatabaseOperation();
                db.CreateDatabase(this, dbname);
            }

        }

    }

    /**
     * 账号选项点击
     *
     * @param v
     */
    public void otherUser(View v) {
        try {

            // The inflater is fetched once and reused on later calls.
            if (mInflater == null)
                // 获取mInflater对象
                mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // 利用layoutInflater获得View
            View popupView = this.mInflater.inflate(
                    R.layout.login_history_account, null);
            // 获取显示数据的LinearLayout
            LinearLayout popupViewLayout = (LinearLayout) popupView
                    .findViewById(R.id.layout_bz);
            // 获取用户存档

            String users = sharedPreferences.getString("USER_INFO", "");
            // Only records whose first field equals the current UNITID are listed. A record with
            // fewer than three fields makes the index lookup throw; the catch then shows
            // data_error and no popup appears.
            if (!StringUtils.isNull(users)) {
                String[] usersArray = users.split(tempCountFlag);
                for (int i = 0; i < usersArray.length; i++) {
                    String[] namePwd = usersArray[i].split(tempFlag);
                    // 判断学校ID
                    if (sharedPreferences.getString("UNITID", "").equals(
                            namePwd[0])) {
                        // 显示历史记录项目
                        View view = mInflater.inflate(
                                R.layout.login_history_account_item, null);
                        // 自定义按钮显示简称 设置账号密码
                        Button btn = (Button) view.findViewById(R.id.btn);

                        btn.setText(namePwd[1]);// 账号名
                        btn.setTag(R.id.tag_first, namePwd[1]);// 账号名
                        btn.setTag(R.id.tag_second, namePwd[2]);// 密码
                        // Tapping an account puts only its login name into the user name field and
                        // closes the popup.
                        btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                username.setText(v.getTag(R.id.tag_first)
                                        .toString());
                                popup.dismiss();
                            }
                        });
                        popupViewLayout.addView(view);

                    }
                }
            }

            // The final true makes the window focusable; it spans the full width and wraps its
            // content in height.
            popup = new PopupWindow(popupView,
                    android.view.ViewGroup.LayoutParams.FILL_PARENT,
                    android.view.ViewGroup.LayoutParams.WRAP_CONTENT, true);

            popup.setFocusable(true);
            popup.setOutsideTouchable(true);
            // On older platform versions a PopupWindow dismisses on outside touches and back only
            // when it has a background drawable, so an empty BitmapDrawable is set.
            popup.setBackgroundDrawable(new BitmapDrawable());
            popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                }
            });
            if (popup != null) {
                // Anchors the list just below the view that was tapped.
                popup.showAsDropDown(v);
            }
        } catch (Exception e) {
            e.printStackTrace();
            UIHelper.showTip(LoginActivity.this, getResources()
                    .getString(R.string.data_error));
        }

    }

    /**
     * Opens UnitsActivity with login set to "1" and closes this screen.
     */
    public void tounits() {
        Intent intent = new Intent();
        intent.putExtra("login", "1");
        intent.setClass(LoginActivity.this, UnitsActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View v) {

        // The two text links are handled before any checks. Every other click needs a network
        // connection and a loaded unit. If the unit is missing, the first tap only starts
        // loadUnit, and the user has to tap again to log in.
        if (v.getId() == R.id.chbtn) {
            tounits();
            return;
        } else if (v.getId() == R.id.fk) {
            loadfk();
            return;
        }
        // 判断网络
        if (Networkstate.isNetworkAvailable(LoginActivity.this)) {
            if (!isLoadMenu) {
                UIHelper.showTip(LoginActivity.this,
                        getResources().getString(R.string.data_downing));
                loadUnit();
                return;
            }

        } else {
            UIHelper.showTip(LoginActivity.this,
                    getResources().getString(R.string.neterror));
            return;
        }
        switch (v.getId()) {
            case R.id.login_ok:
                login();
                break;
            default:
                break;
        }

    }

    /**
     * 根据文件路径调用机器已安装第三方打开文件
     *
     * @param param
     * @return Intent
     */
    public static Intent getWordFileIntent(String param) {
        // Builds an ACTION_VIEW intent for a Word document at the given path. NEW_TASK lets it
        // start from a non-activity context. With a null path, new File throws, and the intent
        // comes back with action, category and flag but no data.
        Intent intent = null;
        try {
            intent = new Intent("android.intent.action.VIEW");
            intent.addCategory("android.intent.category.DEFAULT");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // Uri.fromFile yields a file scheme URI for the local path.
            Uri uri = Uri.fromFile(new File(param));

            intent.setDataAndType(uri, "application/msword");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return intent;
    }

    public void login() {

        String u = username.getText().toString();
        String p = password.getText().toString();

        // An empty UNITID means no unit has been loaded, so the unit is fetched instead of sending
        // credentials.
        String dwid = sharedPreferences.getString("UNITID", "");

        sharedPreferences.getString("", "");

        if ("".equals(dwid)) {
            UIHelper.showTip(LoginActivity.this, getResources().getString(R.string.data_downing));
            loadUnit();
        } else {

            if (StringUtils.isNull(u))

                UIHelper.showTip(LoginActivity.this, "用户名不能为空!");
            else if (StringUtils.isNull(p)) {
                UIHelper.showTip(LoginActivity.this, "密码不能为空!");
            } else {
                // Kept in fields because the async callback and addUserInfo read them after this
                // method has returned.
                userpassword = p;
                userloginname = u;

                // The dialog is closed in the finally block of the success path or in onFail.
                UIHelper.showProgressDialog(LoginActivity.this);

                Map<String, String> params = new HashMap<String, String>();
                params.put("service", "userMobileBP.login");
                params.put("password", p);
                params.put("loginname", u);
                params.put("unit_ismobile", isMobile);

                ApiClient.getGeneralJson(this, params, new ApiCallback() {

                    @Override
                    public void onSuccessToJson(final JSONObject jsonobject) {
                        try {

                            String statusCode = jsonobject
                                    .getString("statusCode");
                            Logger.json(jsonobject.toString());
                            // "0" means success. Any other status shows the server's message text
                            // as a tip.
                            if ("0".equals(statusCode)) {
                                // 登陆成功，开始存放信息

                                JSONObject message = jsonobject
                                        .getJSONObject("message");
                                JSONArray jsonArray = message
                                        .getJSONArray("user");
                                // Only the first user entry is read. An empty array makes
                                // getJSONObject throw JSONException, which ends in the data_error
                                // tip.
                                JSONObject jsonObject = jsonArray
                                        .getJSONObject(0);
                                // All writes are batched and committed only near the end. A
                                // required key missing from the reply throws before commit, so
                                // nothing from that reply is saved.
                                Editor editor = sharedPreferences.edit();
                                String unitId = StringUtils.getString(jsonObject, "unit_id");
                                editor.putString("UNITID",
                                        unitId);

                                // addUserInfo reads USER_INFO from the preferences, which still
                                // hold the old list because this editor has not been committed.
                                editor.putString(
                                        "USER_INFO",
                                        addUserInfo(unitId));

                                // The per-unit key "@" plus unit id stores the last login name and
                                // password used at that unit, joined by tempFlag.
                                editor.putString("@"
                                                + unitId, userloginname
                                                + tempFlag + userpassword);

                                editor.putString("",
                                        String.valueOf(jsonObject.getString("user_id")));

                                editor.putString("currentyear",
                                        StringUtils.getString(jsonObject, "currentyear"));
                                editor.putString("currentsemester",
                                        StringUtils.getString(jsonObject, "currentsemester"));

                                editor.putString("NAME",
                                        jsonObject.getString("user_name"));
                                editor.putString("REG_TIME",
                                        jsonObject.getString("reg_time"));

                                editor.putString("USER_PASSWORD", userpassword);
                                editor.putString("USER_LOGINNAME", userloginname);

                                editor.putString("DEFAULT_KS_ID",
                                        jsonObject.getString("dept_id"));
                                editor.putString("DEFAULT_KS_NAME",
                                        jsonObject.getString("dept_name"));

                                // 在我的文件中，取默认类型为所在学校编号
                                String tag = unitId
                                        + ",";// 学校编号
                                // Example: unit "12" and dept "7" give "12,7", which splits into
                                // the ordered set {12, 7}. Equal ids would collapse into one
                                // entry.
                                tag += jsonObject.getString("dept_id");
                                String[] sArray = tag.split(",");

                                Set<String> tagSet = new LinkedHashSet<String>();// 保持插入顺序
                                // 放入标签
                                for (String sTagItme : sArray) {
                                    tagSet.add(sTagItme);
                                }

                                editor.putString("HEAD",
                                        jsonObject.getString("user_photo"));
                                editor.putString("MOBILE",
                                        jsonObject.getString("user_mobile"));
                                editor.putString("TEL",
                                        jsonObject.getString("user_tel"));
                                editor.putString("SEX",
                                        jsonObject.getString("user_sex"));
                                editor.putString("EMAIL",
                                        jsonObject.getString("user_email"));
                                editor.putString("UNITNAME",
                                        StringUtils.getString(jsonObject, "unit_name"));
                                editor.putString("UNITSHORTNAME",
                                        StringUtils.getString(jsonObject, "unit_short_name"));
                                editor.putString("USER_TYPE",
                                        jsonObject.getString("user_type"));

                                editor.putString("UNITURL",
                                        sharedPreferences.getString("UNITURL",
                                                ""));
                                // Hands the stored unit URL to Urls.
                                Urls urls = new Urls();
                                urls.setBzschoolurl(sharedPreferences
                                        .getString("UNITURL", ""));

                                // Commit first, then open the main tabs and finish, so back does
                                // not return to the login form.
                                editor.commit();
                                Intent intent = new Intent();
                                intent.setClass(LoginActivity.this,
                                        MainTabActivity.class);
                                startActivity(intent);
                                finish();

                            } else {
                                String message = jsonobject
                                        .getString("message");
                                UIHelper.showTip(LoginActivity.this, message);
                            }
                        } catch (JSONException e) {
                            UIHelper.showTip(LoginActivity.this, getResources()
                                    .getString(R.string.data_error));

                        } finally {
                            // Runs for success, error status and JSON failures alike, so the
                            // dialog opened before the request always closes.
                            UIHelper.closeProgressDialog();
                        }

                    }

                    @Override
                    public void onSuccess(JSONModel jsonModel) {

                    }

                    @Override
                    public void onFail() {
                        // Request failure: close the dialog and report a service error.
                        UIHelper.closeProgressDialog();
                        UIHelper.showTip(LoginActivity.this, getResources()
                                .getString(R.string.service_error));
                    }
                });

            }
        }
    }

    // 添加用户记录
    private String userloginname, userpassword;

    /**
     * Returns the new USER_INFO text; the caller stores it. Example: the stored list is "U1", f,
     * "alice", f, "old", c. Logging in as alice at U1 with "new" returns the same record with
     * "new" in place of "old". Logging in as bob appends "U1", f, "bob", f, "new", c.
     */
    private String addUserInfo(String schoolId) {
        String s = "";
        try {
            s = sharedPreferences.getString("USER_INFO", "");
            if (!StringUtils.isNull(s)) {
                String[] usersArray = s.split(tempCountFlag);
                for (int i = 0; i < usersArray.length; i++) {
                    String[] namePwd = usersArray[i].split(tempFlag);
                    // 判断用户名，若果已经存在，判断密码是否一致
                    if (namePwd[0].equals(schoolId) && namePwd[1].equals(userloginname)) {

                        if (!namePwd[2].equals(userpassword)) {
                            // String.replace swaps every occurrence of the old record text for the
                            // one with the new password.
                            s = s.replace(namePwd[0] + tempFlag + namePwd[1] + tempFlag + namePwd[2],
                                    namePwd[0] + tempFlag + namePwd[1] + tempFlag + userpassword);
                        }
                        // A matching record returns here, so the same account is not appended
                        // twice.
                        return s;
                    }
                }
            }
            // New accounts are appended with a trailing record separator, which is what the
            // history check in onCreate looks for.
            s += schoolId + tempFlag + userloginname + tempFlag
                    + userpassword + tempCountFlag;
        } catch (Exception e) {
            // If parsing throws, for example on a record with too few fields, the new record is
            // appended to the stored text as it is.
            s = sharedPreferences.getString("USER_INFO", "") + schoolId + tempFlag
                    + userloginname + tempFlag + userpassword + tempCountFlag;
        }

        return s;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch that reaches the activity closes the account list.
        if (popup != null) {
            popup.dismiss();
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            long now = System.currentTimeMillis();
            // Example: a press at 0 ms shows the tip, a press at 1500 ms exits, and a press at
            // 2500 ms shows the tip again because more than 2000 ms have passed.
            if (lastBackTime == 0 || (now - lastBackTime) > 2 * 1000) {

                UIHelper.showTip(LoginActivity.this, "再按一次退出"
                        + getString(R.string.app_name));

                lastBackTime = System.currentTimeMillis();
                return true;
            } else {
                // A second press within two seconds closes the app through AppManager and then
                // also falls through to the default key handling.
                AppManager.getAppManager().AppExit(LoginActivity.this);
            }


        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Uses the same network and unit check as onClick, then opens the news list in
     * MainMessageActivity with menuid "news" and a white background.
     */
    public void loadfk() {
        // 判断网络
        if (Networkstate.isNetworkAvailable(LoginActivity.this)) {
            // 如果已经缓存机构
            if (!isLoadMenu) {
                UIHelper.showTip(LoginActivity.this,
                        getResources().getString(R.string.data_downing));
                loadUnit();
                return;
            }
        } else {
            UIHelper.showTip(LoginActivity.this,
                    getResources().getString(R.string.neterror));
            return;
        }
        Intent intent = new Intent();
        intent.setClass(LoginActivity.this, MainMessageActivity.class);
        intent.putExtra("title", "校园新闻");
        intent.putExtra("menuid", "news");
        intent.putExtra("bgcolor", "#FFFFFF");
        startActivity(intent);
    }

    public void loadUnit() {

        if (Networkstate.isNetworkAvailable(this)) {

            // The matching close happens at the start of either callback.
            if (isShowProgress) {
                UIHelper.showProgressDialog(this);
            }

            Map<String, String> params = new HashMap<String, String>();
            params.put("service", "unitBP.getUnitInfo");

            ApiClient.getGeneralJson(this, params, new ApiCallback() {

                @Override
                public void onSuccessToJson(JSONObject jsonobject) {
                    // Closed first, even when isShowProgress kept it from showing.
                    UIHelper.closeProgressDialog();
                    Logger.json(jsonobject.toString());
                    try {
                        String statusCode = jsonobject.getString("statusCode");
                        // "-1" shows the server message in an alert, "0" stores the unit, and any
                        // other status clears isLoadMenu and shows data_error.
                        if ("-1".equals(statusCode)) {
                            UIHelper.Alert(LoginActivity.this,
                                    jsonobject.getString("message"));
                        } else if ("0".equals(statusCode)) {
                            isLoadMenu = true;
                            JSONObject message = jsonobject
                                    .getJSONObject("message");
                            JSONArray jsonArray = message
                                    .getJSONArray("unit");
                            // Only the first unit in the list is used; with an empty list nothing
                            // is stored.
                            if (jsonArray.length() > 0) {
                                JSONObject jsonObject = jsonArray
                                        .getJSONObject(0);
                                String unitShortName = jsonObject.getString("unit_short_name");
                                String unitname = jsonObject.getString("unit_name");
                                String unit_logo = jsonObject.getString("unit_logo");
                                String unit_id = jsonObject.getString("unit_id");
                                String unit_coder = jsonObject.getString("unit_code");
                                String unit_coordinate = jsonObject.getString("unit_coordinate");
                                // Kept for the next login() request.
                                isMobile = jsonObject.getString("unit_ismobile");
                                if (isShowProgress) {
                                    unit_name.setText(unitShortName);
                                    ImageUtils.setImageUrlP(unit_img, SystemUtils.dealUrl(unit_logo),
                                            R.drawable.ic_launcher, LoginActivity.this);
                                }
                                // 通过sharedPreferences存储单位信息
                                Editor editorc = sharedPreferences.edit();
                                // commit is synchronous, so a later login() already sees the new
                                // UNITID.
                                editorc.putString("UNITNAME", unitname);
                                editorc.putString("UNITID", unit_id);
                                editorc.putString("UNITURL", jsonObject.getString("unit_url"));// 单位地址
                                editorc.putString("UNITSHORTNAME", unitShortName);// 单位简称
                                editorc.putString("UNITIMG", unit_logo);// 单位图标

                                editorc.putString("UNITCOOR", unit_coordinate);

                                editorc.putString("UNITCODER", unit_coder);// 单位编码

                                editorc.commit();

                                sharedPreferences
                                        .getString("@"
                                                + sharedPreferences.getString(
                                                "UNITID", ""), "");

                            }


                        } else {
                            isLoadMenu = false;
                            UIHelper.showTip(LoginActivity.this,
                                    getResources().getString(
                                            R.string.data_error));
                        }
                    } catch (JSONException e) {
                        UIHelper.showTip(LoginActivity.this, getResources()
                                .getString(R.string.data_error));
                    }

                }

                @Override
                public void onSuccess(JSONModel jsonModel) {

                }

                @Override
                public void onFail() {
                    UIHelper.closeProgressDialog();
                    UIHelper.showTip(LoginActivity.this, getResources()
                            .getString(R.string.service_error));
                }
            });

        } else {
            UIHelper.showTip(this,
                    getResources().getString(R.string.neterror));
        }

    }

    /**
     * Returns the new MAIN_URL text. Entries are name, url and id joined by tempFlag, separated by
     * tempCountFlag. An entry that StringUtils.isHave matches against the new URL is first removed
     * by its exact text, and the new entry is then appended after a separator. Example: A,ua,1
     * plus B,ub,2 gives A,ua,1, c, B,ub,2. Re-adding A to a list holding only A leaves a leading
     * separator, and LoginUnitActivity skips that empty entry.
     */
    private String addSchoolUrl() {
        // 判断是否来自二维码
        String s = "";
        String newUrl = getIntent().getStringExtra("url");
        String newName = getIntent().getStringExtra("name");
        String newId = getIntent().getStringExtra("id");
        try {
            s = sharedPreferences.getString("MAIN_URL", "");
            if (!StringUtils.isNull(s)) {
                String[] urlArray = StringUtils.split(s, tempCountFlag);
                for (int i = 0; i < urlArray.length; i++) {
                    if (StringUtils.isHave(urlArray[i], newUrl)) {
                        s = StringUtils.replaceStr(s, newName + tempFlag
                                + newUrl + tempFlag + newId, "");
                        break;
                    }
                }
                return s + tempCountFlag + newName + tempFlag + newUrl
                        + tempFlag + newId;
            } else {
                // With an empty list, the new entry is stored on its own without a separator.
                s = newName + tempFlag + newUrl + tempFlag + newId;
            }
        } catch (Exception e) {
            // If parsing throws, the list is replaced by the new entry alone.
            s = newName + tempFlag + newUrl + tempFlag + newId;
        }

        return s;
    }

}
