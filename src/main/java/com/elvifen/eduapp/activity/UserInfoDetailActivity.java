/*
 * This activity shows a user profile (photo, name, sex, mobile, office phone, email) and lets the
 * user edit sex, the three contact fields and the photo. onCreate first fills the screen from
 * values cached in shared preferences, then loadDatas fetches the user from the server, stores the
 * reply in the same preferences and shows it again through initData. initData keeps the map it
 * displayed in data, and the row handlers in onClick ignore taps while data is null. Each edit
 * sends a single field with the updateUserById service; text edits change only their label on
 * success. A photo goes through request code 3 or 1, is cropped under code 4, then is uploaded,
 * and success ends with a fresh loadDatas.
 */
package com.elvifen.eduapp.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvifen.eduapp.BaseActivity;
import com.elvifen.eduapp.R;
import com.elvifen.eduapp.models.JSONModel;
import com.elvifen.eduapp.utils.ApiCallback;
import com.elvifen.eduapp.utils.ApiClient;
import com.elvifen.eduapp.utils.AsyncImageLoader;
import com.elvifen.eduapp.utils.BitmapManager;
import com.elvifen.eduapp.utils.DataProcessListener;
import com.elvifen.eduapp.utils.FileModel;
import com.elvifen.eduapp.utils.FileUtils;
import com.elvifen.eduapp.utils.ImageUtils;
import com.elvifen.eduapp.utils.Logger;
import com.elvifen.eduapp.utils.Networkstate;
import com.elvifen.eduapp.utils.StringUtils;
import com.elvifen.eduapp.utils.UIHelper;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the head image and for every row wrapper, all dispatched by view
 * id in onClick; top_imgbtnr, handler, selectPhotoDialog, tempFile and tempFilePath are inherited
 * from BaseActivity.
 */
public class UserInfoDetailActivity extends BaseActivity implements View.OnClickListener {
    int i=0;

    private static final String TAG="jw";
    private BitmapManager bitmapManager = new BitmapManager();

    /**
     * Progress listener handed to the photo upload in onActivityResult. It does not update the
     * dialog on the calling thread; it posts each update through the inherited handler, and the
     * text is "已完成" followed by StringUtils.getPercentDesc of the value and a percent sign.
     */
    private DataProcessListener dataProcessListener = new DataProcessListener() {
        @Override
        public void onProcessChange(final float process) {
            handler.post(new Runnable() {
                @Override
                public void run() {

                    UIHelper.updateProgressDialog("已完成"
                            + StringUtils.getPercentDesc(process) + "%");

                }
            });
        }
    };
    private ImageView defaultHeadIv;
    private TextView nameTv;
    private TextView sexTv;
    private View headWarp;
    private View nameWarp;
    private View sexWarp;
    private View mobileWarp;
    private View officeNumberWarp;
    private View mailWarp;
    /**
     * Map last shown by initData, with the keys username, userid, head, mobile, tel, email and
     * sex. It stays null until one initData call reads every key without error, and every branch
     * of onClick checks it before doing anything.
     */
    private Hashtable<String,String> data;
    private TextView mobileNumberTv;
    /**
     * Holds the cropped image file that the code 4 branch of onActivityResult uploads.
     */
    private File headFile = null;
    private SharedPreferences sharedPreferences;
    private TextView officeNumberTv;
    private TextView mailTv;
    /**
     * Sex code taken from data when the sex dialog opens, then replaced by the code for the
     * confirmed choice; the success callback reads it to set the label.
     */
    private String sexCode;
    /**
     * The new values are fields because the anonymous success callbacks read them after the dialog
     * has closed. A second confirm made before the first reply arrives replaces the value that the
     * first callback will display.
     */
    private String newMobile;
    private EditText edt_moblie;
    /**
     * Index selected in the sex dialog, where 0 is the first entry of R.array.sex and 1 the
     * second.
     */
    private int pos;
    private String newOfficeNum;
    private String newEmail;
    private EditText edt_offic;
    private EditText edt_email;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.userinfo);
        initTopView(this);
        top_title_txt.setText("用户资料");
        top_imgbtnr.setVisibility(View.VISIBLE);

        // setCompoundDrawables draws nothing unless the drawable has bounds, so these are set to
        // the drawable's minimum size first.
        Drawable d = getResources().getDrawable(R.mipmap.blue_refresh_btn);
        d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());

        top_imgbtnr.setCompoundDrawables(d,
                null, null, null);

        // The same preferences file is rewritten by loadDatas, under the keys NAME, HEAD, MOBILE,
        // TEL, EMAIL and SEX.
        sharedPreferences = getSharedPreferences("ELVIFEN_NEWAPP_SP", MODE_PRIVATE);
        defaultHeadIv = (ImageView) findViewById(R.id.head_iv);
        defaultHeadIv.setOnClickListener(this);
        nameTv = (TextView) findViewById(R.id.name_tv);
        sexTv = (TextView) findViewById(R.id.sex_tv);
        mobileNumberTv = (TextView) findViewById(R.id.mobile_tv);
        officeNumberTv = (TextView) findViewById(R.id.office_number_tv);
        mailTv = (TextView) findViewById(R.id.mail_tv);

        headWarp = findViewById(R.id.user_head_warp);
        nameWarp = findViewById(R.id.name_warp);
        sexWarp = findViewById(R.id.sex_warp);
        mobileWarp = findViewById(R.id.mobile_warp);
        officeNumberWarp = findViewById(R.id.office_number_warp);
        mailWarp = findViewById(R.id.mail_warp);

        headWarp.setOnClickListener(this);
        nameWarp.setOnClickListener(this);
        sexWarp.setOnClickListener(this);
        mobileWarp.setOnClickListener(this);
        officeNumberWarp.setOnClickListener(this);
        mailWarp.setOnClickListener(this);
        // The map is built from cached values with "" as the default, so the screen fills without
        // waiting for the network. Its keys match the map that loadDatas builds, so initData
        // handles both.
        Hashtable<String, String> userinfo = new Hashtable<String, String>();
        userinfo.put("username",sharedPreferences.getString("NAME",""));
        userinfo.put("userid",sharedPreferences.getString("",""));
        userinfo.put("head",sharedPreferences.getString("HEAD",""));
        userinfo.put("mobile",sharedPreferences.getString("MOBILE",""));
        userinfo.put("tel",sharedPreferences.getString("TEL",""));
        userinfo.put("email",sharedPreferences.getString("EMAIL",""));
        userinfo.put("sex",sharedPreferences.getString("SEX",""));

        // The cached values are shown first; loadDatas then overwrites them if the server reply
        // parses.
        initData(userinfo);

        loadDatas();

        initImageDeal();
    }

    @Override
    public void imgbtnRight(View v) {
        // Right button of the top bar, which onCreate shows with the refresh icon; it refetches
        // the profile.
        loadDatas();
    }

    /**
     * 获取最新数据
     */

    private void loadDatas() {
        // With no network only a tip is shown. No spin animation is started, so there is nothing
        // to clear.
        if (!Networkstate.isNetworkAvailable(UserInfoDetailActivity.this)) {
            UIHelper.showTip(this, getResources().getString(R.string.neterror));

        } else {
            // The spin is stopped in the finally block of onSuccessToJson or in onFail, so every
            // reply path ends it.
            top_imgbtnr.startAnimation(AnimationUtils.loadAnimation(this, R.anim.rotate360));


            Map<String, String> param = new HashMap<String, String>();

            // Only the service name is sent; the request carries no user field from this screen.
            param.put("service", "userMobileBP.getUserById");
            ApiClient.getGeneralJson(UserInfoDetailActivity.this, param, new ApiCallback() {
                @Override
                public void onSuccess(JSONModel jsonModel) {

                }

                @Override
                public void onSuccessToJson(JSONObject obj) {


                    try {
                        Logger.d("最新用户数据="+obj);
                        // The reply must hold message.user as an array, and only its first element
                        // is used. An empty array leaves both the preferences and the screen
                        // unchanged.
                        JSONArray userArray = obj.getJSONObject("message")
                                .getJSONArray("user");
                        if (userArray.length() > 0) {
                            final JSONObject user = userArray.getJSONObject(0);
                            final Hashtable<String, String> userinfo = new Hashtable<String, String>();
                            // JSONObject.get throws JSONException for an absent key. The editor is
                            // only created after all seven reads, so a missing field aborts before
                            // any preference is written. A JSON null value becomes the text "null"
                            // through toString.
                            userinfo.put("username", user.get("user_name").toString());
                            userinfo.put("userid", user.get("user_id").toString());
                            userinfo.put("head", user.get("user_photo").toString());
                            userinfo.put("mobile", user.get("user_mobile").toString());
                            userinfo.put("tel", user.get("user_tel").toString());
                            userinfo.put("email", user.get("user_email").toString());
                            userinfo.put("sex", user.get("user_sex").toString());
                            Log.d("jw", "======userinfo=" + userinfo.toString());
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putString("NAME", user.get("user_name").toString());
                            editor.putString("HEAD", user.get("user_photo").toString());
                            editor.putString("MOBILE", user.get("user_mobile").toString());

                            editor.putString("TEL", user.get("user_tel").toString());
                            editor.putString("EMAIL", user.get("user_email").toString());
                            editor.putString("SEX", user.get("user_sex").toString());

                            // commit writes synchronously, so the preferences already hold these
                            // values before the screen is redrawn.
                            editor.commit();
                            initData(userinfo);

                        }

                    } catch (JSONException e) {
                        Log.d("jw", "====JSONException===" + e.toString());
                        UIHelper.showTip(UserInfoDetailActivity.this, getResources().getString(R.string.data_error));

                    } finally {
                        // Runs on success, on an empty array and on a parse error alike.
                        top_imgbtnr.clearAnimation();
                    }
                }


                @Override
                public void onFail() {
                    top_imgbtnr.clearAnimation();
                    UIHelper.showTip(UserInfoDetailActivity.this, getResources().getString(R.string.service_error));
                }
            });
        }
    }

    /**
     * Each lookup calls toString, so a missing key throws NullPointerException, which the catch
     * below logs. Because data is assigned last, a failed call keeps the previous map. Maps built
     * in onCreate always have all seven keys, since every default is "", so the first call sets
     * data unless setImageUrl or a setText throws.
     */
    private void initData(Hashtable<String, String> userinfo) {
        //基本信息
        try{
            ImageUtils.setImageUrl(defaultHeadIv,userinfo.get("head").toString(),new AsyncImageLoader(UserInfoDetailActivity.this), R.mipmap.my_administrtors);
            nameTv.setText(userinfo.get("username").toString());
            String usersex = userinfo.get("sex").toString();
            // Only the code "2" shows 女; "1", "" or "null" all show 男.
            sexTv.setText("2".equals(usersex)?"女":"男");
            mobileNumberTv.setText (userinfo.get ("mobile"). toString ());
            officeNumberTv.setText (userinfo.get ("tel"). toString ());
            mailTv.setText(userinfo.get("email").toString());
            data=userinfo;

        }catch(Exception e){
            com.elvifen.eduapp.utils.Logger.d(e);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.head_iv:
                // Tapping the image does nothing before data is set or when StringUtils.isNull
                // accepts the stored URL.
                if(null!=data){
                    String headUrl=data.get("head").toString(); //大图的URL
                    com.orhanobut.logger.Logger.d("head",headUrl);

                    if (!StringUtils.isNull(headUrl)){

                        // The small image is loaded again, then the same URL is opened full screen
                        // as a one-item list. ArrayList implements Serializable, so the cast for
                        // putExtra holds.
                        ImageUtils.setImageUrl(defaultHeadIv,headUrl,new AsyncImageLoader(UserInfoDetailActivity.this),R.mipmap.my_administrtors);

                        List<String> urls = new ArrayList<String>();
                        urls.add(headUrl);
                        Intent intent = new Intent(this,PhotoViewGalleryActivity.class);
                        intent.putExtra(PhotoViewGalleryActivity.URLS, (Serializable) urls);
                        startActivity(intent);
                    }
                }


                break;
            case R.id.user_head_warp:
                        if (null!=data) {
                            // The isShowing check keeps repeated taps from showing the photo
                            // source dialog again while it is already open.
                            if (!selectPhotoDialog.isShowing()) {
                                selectPhotoDialog.show();
                            }
                        }
                break;
            case R.id.sex_warp:
                if(null!=data){
                    // The preselection is taken from data, which holds the code from the last
                    // initData call. For example, "2" gives pos 1 and "1" gives pos 0.
                    sexCode= data.get("sex").toString();
                    pos= "2".equals(sexCode)?1:0;
                    AlertDialog.Builder builder = new AlertDialog.Builder(UserInfoDetailActivity.this, R.style.AlertDialog);
                    builder.setTitle("性别");
                    // As in initData, code "2" preselects item 1 and any other code, including an
                    // empty one, preselects item 0. pos starts at the preselected item.
                    builder.setSingleChoiceItems(R.array.sex, pos, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Selecting an item only moves pos; nothing is sent until 确定 is
                            // pressed. After 取消, pos is recomputed from data the next time the
                            // dialog opens.
                            pos=which;
                        }
                    });

                    builder.setNegativeButton("取消", null);
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // This maps the list index back to the stored code: item 0 becomes "1"
                            // and item 1 becomes "2". Any other index leaves sexCode as it was read
                            // from data.
                            switch (pos){
                                case 0:sexCode="1";break;
                                case 1:sexCode="2";break;
                            }


                            // The request carries only user_sex and the service name, so the other
                            // profile fields are not sent.
                            Map<String, String> param = new HashMap<String, String>();
                            param.put("user_sex", sexCode);

                            param.put("service", "userMobileBP.updateUserById");

                            ApiClient.getGeneralJson(UserInfoDetailActivity.this, param, new ApiCallback() {
                                @Override
                                public void onSuccess(JSONModel jsonModel) {

                                }

                                @Override
                                public void onSuccessToJson(JSONObject obj) {

                                    UIHelper.closeProgressDialog();

                                    try {

                                        // A statusCode of "0" counts as success. Only the label
                                        // changes here; data keeps the code it was loaded with.
                                        if (obj.getString("statusCode").equals("0")) {
                                            sexTv.setText(sexCode.equals("2")?"女":"男");
                                            UIHelper.showTip(UserInfoDetailActivity.this, "修改成功!");
                                        } else {
                                            UIHelper.showTip(UserInfoDetailActivity.this, "修改失败!");
                                        }
                                    } catch (JSONException e) {
                                        Log.d("jw","====JSONException==="+e.toString());
                                        UIHelper.closeProgressDialog();
                                        UIHelper.showTip(UserInfoDetailActivity.this, getResources().getString(R.string.data_error));
                                    }
                                }

                                @Override
                                public void onFail() {
                                    UIHelper.closeProgressDialog();
                                    UIHelper.showTip(UserInfoDetailActivity.this,getResources().getString(R.string.service_error));
                                }
                            });
                        }
                    });


                    builder.show();
                }
                break;
            case R.id.mobile_warp:
                if(null!=data){
                    // The prefill comes from the label rather than from data, so it shows a number
                    // saved earlier on this screen. The other two edit rows read data instead.
                    String oldmobile = mobileNumberTv.getText ().toString ();
                    // The value is cleared on each opening, so the success callback never shows a
                    // number left from an earlier dialog.
                    newMobile = null;
                    AlertDialog.Builder builder = new AlertDialog.Builder(UserInfoDetailActivity.this, R.style.AlertDialog);
                    builder.setTitle("手机号");
                    View mobileview = LayoutInflater.from(UserInfoDetailActivity.this).inflate(R.layout.userinfoeditext, null, false);
                    edt_moblie = (EditText) mobileview.findViewById(R.id.edt_moblie);
                    // With no current number the field is left blank with a hint.
                    if (!oldmobile.equals("")) {
                        edt_moblie.setText (oldmobile);

                    }else {
                        edt_moblie.setText ("");
                        edt_moblie.setHint("请输入手机号");

                    }

                    builder.setView(mobileview)
                            .setNegativeButton("取消", null)
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    // Surrounding spaces are trimmed before validation and
                                    // sending.
                                    newMobile= edt_moblie.getText().toString().trim();


                                    // Only text that StringUtils.isMobile accepts is sent. A
                                    // rejected entry shows a tip, and since AlertDialog buttons
                                    // dismiss the dialog, the user has to open it again.
                                    if (!StringUtils.isMobile(newMobile)) { // 手机号码验证
                                        UIHelper.showTip(UserInfoDetailActivity.this, "请输入正确的手机号!");

                                    }else {

                                        Map<String, String> param = new HashMap<String, String>();
                                        param.put("user_mobile", newMobile);

                                        param.put("service", "userMobileBP.updateUserById");

                                        ApiClient.getGeneralJson(UserInfoDetailActivity.this, param, new ApiCallback() {
                                            @Override
                                            public void onSuccess(JSONModel jsonModel) {

                                            }

                                            @Override
                                            public void onSuccessToJson(JSONObject obj) {

                                                UIHelper.closeProgressDialog();

                                                try {

                                                    if (obj.getString("statusCode").equals("0")) {
                                                        mobileNumberTv.setText(newMobile);
                                                        UIHelper.showTip(UserInfoDetailActivity.this, "修改成功!");
                                                    } else {
                                                        // For this field a failure shows the server's own
                                                        // message text, whereas the other edits show a fixed
                                                        // 修改失败!.
                                                        UIHelper.showTip(UserInfoDetailActivity.this, obj.getString("message"));
                                                    }
                                                } catch (JSONException e) {
                                                    Log.d("jw", "====JSONException===" + e.toString());
                                                    UIHelper.closeProgressDialog();
                                                    UIHelper.showTip(UserInfoDetailActivity.this, getResources().getString(R.string.data_error));
                                                }
                                            }

                                            @Override
                                            public void onFail() {
                                                UIHelper.closeProgressDialog();
                                                UIHelper.showTip(UserInfoDetailActivity.this, getResources().getString(R.string.service_error));
                                            }
                                        });
                                    }
                                }



                            }).show();

                }
                break;

            case R.id.office_number_warp:
                if(null!=data){
                    // Prefilled from data, which holds the tel value of the last initData call.
                    String oldoffice_number = data.get("tel").toString();
                    newOfficeNum = null;
                    AlertDialog.Builder builder = new AlertDialog.Builder(UserInfoDetailActivity.this, R.style.AlertDialog);
                    builder.setTitle("办公电话号码");
                    View officeView = LayoutInflater.from(UserInfoDetailActivity.this).inflate(R.layout.userinfoeditextoffic, null, false);
                    edt_offic = (EditText) officeView.findViewById(R.id.edt_offic);
                    if (!oldoffice_number.equals("")) {
                        edt_offic.setText (oldoffice_number);
                    }

                    builder.setView(officeView)
                            .setNegativeButton("取消", null)
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    newOfficeNum= edt_offic.getText().toString().trim();



                                    // An empty entry is rejected first with its own tip, and then
                                    // anything StringUtils.isNumber refuses. For example, " 123 "
                                    // is trimmed to "123" before both checks.
                                    if (newOfficeNum.equals("")) {
                                        UIHelper.showTip(UserInfoDetailActivity.this, "请输入办公电话号!");

                                    }else {

                                        if (!StringUtils.isNumber (newOfficeNum)) {
                                            UIHelper.showTip(UserInfoDetailActivity.this, "请输入纯数字!");

                                        } else {
                                            Map<String, String> param = new HashMap<String, String>();
                                            // The request sends only the office number under
                                            // user_tel.
                                            param.put("user_tel", newOfficeNum);

                                            param.put("service", "userMobileBP.updateUserById");

                                            ApiClient.getGeneralJson(UserInfoDetailActivity.this, param, new ApiCallback() {
                                                @Override
                                                public void onSuccess(JSONModel jsonModel) {

                                                }

                                                @Override
                                                public void onSuccessToJson(JSONObject obj) {

                                                    UIHelper.closeProgressDialog();

                                                    try {

                                                        if (obj.getString("statusCode").equals("0")) {
                                                            officeNumberTv.setText(newOfficeNum);
                                                            UIHelper.showTip(UserInfoDetailActivity.this, "修改成功!");
                                                        } else {
                                                            UIHelper.showTip(UserInfoDetailActivity.this, "修改失败!");
                                                        }
                                                    } catch (JSONException e) {
                                                        Log.d("jw", "====JSONException===" + e.toString());
                                                        UIHelper.closeProgressDialog();
                                                        UIHelper.showTip(UserInfoDetailActivity.this, getResources().getString(R.string.data_error));
                                                    }
                                                }

                                                @Override
                                                public void onFail() {
                                                    UIHelper.closeProgressDialog();
                                                    UIHelper.showTip(UserInfoDetailActivity.this, getResources().getString(R.string.service_error));
                                                }
                                            });
                                        }


                                    }
                                }



                            }).show();

                }

                break;
            case R.id.mail_warp:
                if(null!=data){
                    // Prefilled from data; with an empty address the field shows a hint instead.
                    String oldemail = data.get("email").toString();
                    newEmail = null;
                    AlertDialog.Builder builder = new AlertDialog.Builder(UserInfoDetailActivity.this, R.style.AlertDialog);
                    builder.setTitle("邮箱号码");
                    View emailView = LayoutInflater.from(UserInfoDetailActivity.this).inflate(R.layout.userinfoeditextyouxiang, null, false);
                   edt_email = (EditText) emailView.findViewById(R.id.edt_email);
                    if (!oldemail.equals("")) {
                        edt_email.setText (oldemail);
                    }else{
                        edt_email.setText ("");
                        edt_email.setHint("请输入邮箱号");
                    }
                    builder.setView(emailView)
                            .setNegativeButton("取消", null)
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    newEmail=edt_email.getText().toString().trim();


                                    // Only text that StringUtils.isEmail accepts is sent; any
                                    // other text shows a tip and the dialog closes.
                                    if (!StringUtils.isEmail (newEmail)) {
                                        UIHelper.showTip(UserInfoDetailActivity.this, "请输入正确的邮箱号!");

                                    }else {

                                        Map<String, String> param = new HashMap<String, String>();
                                        // The request sends only the new address under user_email.
                                        param.put("user_email", newEmail);

                                        param.put("service", "userMobileBP.updateUserById");

                                        ApiClient.getGeneralJson(UserInfoDetailActivity.this, param, new ApiCallback() {
                                            @Override
                                            public void onSuccess(JSONModel jsonModel) {

                                            }

                                            @Override
                                            public void onSuccessToJson(JSONObject obj) {

                                                UIHelper.closeProgressDialog();

                                                try {

                                                    if (obj.getString("statusCode").equals("0")) {
                                                        mailTv.setText(newEmail);
                                                        UIHelper.showTip(UserInfoDetailActivity.this, "修改成功!");
                                                    } else {
                                                        UIHelper.showTip(UserInfoDetailActivity.this, "修改失败!");
                                                    }
                                                } catch (JSONException e) {
                                                    Log.d("jw", "====JSONException===" + e.toString());
                                                    UIHelper.closeProgressDialog();
                                                    UIHelper.showTip(UserInfoDetailActivity.this, getResources().getString(R.string.data_error));
                                                }
                                            }

                                            @Override
                                            public void onFail() {
                                                UIHelper.closeProgressDialog();
                                                UIHelper.showTip(UserInfoDetailActivity.this, getResources().getString(R.string.service_error));
                                            }
                                        });
                                    }
                                }



                            }).show();

                }


                break;
        }
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Everything is wrapped so that any exception, such as a missing result intent, is only
        // written to the log file and no tip is shown.
        try {
            Logger.writeLogtoFile("--->>UserInfoDetailActivity   "+requestCode);
            // Results other than RESULT_OK, such as a cancelled pick, are ignored for every
            // request code.
            if (resultCode == RESULT_OK) {

                if(requestCode==100){
                    loadDatas();

                }else if (requestCode == 3) { // picked from local images
                    Logger.writeLogtoFile("--->>UserInfoDetailActivity  from localimg ");
                    if (data != null) {
                        Uri uri = data.getData();
                        if (uri != null) {
                            // FileUtils turns the content URI into a file path; when it yields
                            // null, nothing further happens.
                            String filePath = FileUtils.getUriPath(this,uri);
                            if (filePath != null) {
                                Intent intent = new Intent(this, ImageCutActivity.class);
                                intent.putExtra("PATH", filePath);
                                // The cropped result comes back to this method under request code
                                // 4.
                                startActivityForResult(intent, 4);
                            }
                        }
                    }
                } else if(requestCode==1){ // taken with the camera into tempFile
                    // If the camera left no file at tempFile, the flow stops here without
                    // cropping.
                    if (tempFile == null || !tempFile.exists()) {
                        return;
                    }


                    String filePath = tempFilePath;
                    Intent intent = new Intent(this, ImageCutActivity.class);
                    intent.putExtra("PATH", filePath);
                    startActivityForResult(intent, 4);

                }else if(requestCode == 4){ // cropped image from ImageCutActivity
                    Logger.writeLogtoFile("--->>UserInfoDetailActivity   from  ImageCutActivity ");
                    // A null intent or a missing RESULT_PATH extra makes this line or new File
                    // throw, which the outer catch logs, and no upload starts.
                    String paths = data.getStringExtra("RESULT_PATH");

                    headFile = new File(paths);
                    // The progress dialog is shown before the upload; dataProcessListener updates
                    // its text and both callbacks close it.
                    UIHelper.showProgressDialog(UserInfoDetailActivity.this);
                    Map<String, String> params = new HashMap<String, String>();
                    List<FileModel> uploadFiles = new ArrayList<FileModel>();
                    // The image is sent as the part named file1, and the parameters hold only the
                    // service name.
                    uploadFiles.add(new FileModel("file1",headFile));

                    params.put("service", "userMobileBP.updateUserById");
                    ApiClient.getGeneralJson(UserInfoDetailActivity.this, params, uploadFiles, new ApiCallback() {
                        @Override
                        public void onSuccess(JSONModel jsonModel) {

                        }

                        @Override
                        public void onSuccessToJson(JSONObject obj) {
                            try {
                                UIHelper.closeProgressDialog();

                                if(obj.getString("statusCode").equals("0")){
                                    UIHelper.showTip(UserInfoDetailActivity.this, "修改成功!");
                                    // Success reloads the whole profile, so the new photo URL
                                    // comes from the server and is saved to preferences.
                                    loadDatas();

                                }else{

                                    UIHelper.showTip(UserInfoDetailActivity.this, "修改失败!");
                                }


                            }catch (JSONException e) {
                                Log.d("jw","====JSONException==="+e.toString());
                                UIHelper.closeProgressDialog();
                                UIHelper.showTip(UserInfoDetailActivity.this, getResources().getString(R.string.data_error));
                            }

                        }

                        @Override
                        public void onFail() {
                            UIHelper.closeProgressDialog();
                            if (UserInfoDetailActivity.this == null) {
                                return;
                            }
                            UIHelper.showTip(UserInfoDetailActivity.this,getResources().getString(R.string.service_error));
                        }
                    },dataProcessListener);

                }

            }

        } catch (Exception e) {
            // Errors end up only in the log file; nothing is shown to the user.
            Logger.writeLogtoFile(e);
        }

    }
}
