/*
 * Composes a message to one recipient named by the launching intent, made of text, photos and one
 * voice clip, and uploads it as a single request with file parts. Photos come from the camera or
 * the gallery and pass through ImageConfirmViewActivity. They land as thumbnails in photoWarpView,
 * each tagged with its file path. A clip is recorded while voiceBtn is held and then shown in
 * resultVoiceView. postAddYuanlly reads only the thumbnail tags and the visibility of
 * resultVoiceView to build its file list, so deleting an item means removing or hiding its view.
 * RecordManager and VoicePlayer report back through the callbacks this activity registers in
 * onCreate.
 */
package com.elvifen.eduapp.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elvifen.eduapp.BaseActivity;
import com.elvifen.eduapp.R;
import com.elvifen.eduapp.models.JSONModel;
import com.elvifen.eduapp.ui.MicrophoneImageView;
import com.elvifen.eduapp.utils.ApiCallback;
import com.elvifen.eduapp.utils.ApiClient;
import com.elvifen.eduapp.utils.BitmapProvider;
import com.elvifen.eduapp.utils.DataProcessListener;
import com.elvifen.eduapp.utils.DisplayUtil;
import com.elvifen.eduapp.utils.FileModel;
import com.elvifen.eduapp.utils.FileUtils;
import com.elvifen.eduapp.utils.RecordManager;
import com.elvifen.eduapp.utils.StringUtils;
import com.elvifen.eduapp.utils.SystemUtils;
import com.elvifen.eduapp.utils.UIHelper;
import com.elvifen.eduapp.utils.VoiceHelper;
import com.elvifen.eduapp.utils.VoicePlayer;
import com.elvifen.eduapp.utils.VoicePlayerListener;
import com.orhanobut.logger.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class YuanneijiaoliuaddActivity extends BaseActivity implements View.OnClickListener, RecordManager.RecordStateListener, VoicePlayerListener, View.OnLongClickListener, View.OnTouchListener {
    private static final String TAG = "YuanneijiaoliuaddActivity";

    private SharedPreferences sharedPreferences;

    private View postBtn;
    private View backBtn;
    private EditText contentEt;

    private RecordManager recordManager = new RecordManager();
    private MicrophoneImageView microphoneImageView;
    private TextView voiceSecondsTv;
    private View voiceBtn;
    private View voiceView;
    private PopupWindow voicePopupWindow;

    private View resultVoiceView;
    private ImageView voiceIconIv;
    private TextView resultVoiceSecondsTv;

    private View addImageBtn;
    private LinearLayout photoWarpView;

    public static final int REQUEST_COMFIRM_IMAGE = 2;
    public static final int REQUEST_SELECT_IMAGE = 3;
    public static final int REQUEST_TAKE_PHOTO = 1;
    private File tempFile;
    private String tempFilePath = "";
    private Dialog selectPhotoDialog;
    /**
     * Thumbnail the user last tapped. imageClickListener sets it just before the delete dialog
     * opens, and the dialog's confirm button removes it from photoWarpView.
     */
    private View currentImage;

    private String userId;

    private View.OnClickListener imageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            currentImage = v;
            showDeleteImageDialog();
        }
    };

    /**
     * Placeholder values only: onCreate replaces both with 60dp and 5dp converted to pixels. They
     * set the decode size of each thumbnail and the gap after it.
     */
    private int simpleImageSize = 30;
    private int marginRight = 5;
    /**
     * Path of the latest finished recording. Deleting the clip leaves this field set, so
     * postAddYuanlly decides by the visibility of resultVoiceView and not by whether this is null.
     */
    private String voiceFile;

    private VoicePlayer voicePlayer = VoicePlayer.getInstance();

    /**
     * Built when the activity is built, on the main thread, so runnables posted to it from the
     * upload progress callback run on the UI thread.
     */
    private Handler handler = new Handler();

    private Dialog deleteVoiceDialog;
    private Dialog deleteImageDialog;

    /**
     * The check keeps a second long press from showing the dialog again while it is already up.
     */
    private void showDeleteVoiceDialog() {
        if (!deleteVoiceDialog.isShowing()) {
            deleteVoiceDialog.show();
        }
    }

    /**
     * Shows this screen's own delete dialog: its confirm removes this screen's currentImage from
     * its photoWarpView, which the base class's dialog can't see.
     */
    @Override
    public void showDeleteImageDialog() {
        deleteImageDialog.show();
    }

    private TextView ynjltext;
    private String qid;
    private String qname;
    private String qtype;

    private String defaultClassId = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yuanneijiaoliu_add);
        contentEt = (EditText) findViewById(R.id.ynjlcontent_et);
        postBtn = findViewById(R.id.ynjladdpost_btn);
        postBtn.setOnClickListener(this);
        simpleImageSize = DisplayUtil.dip2px(this, 60);
        marginRight = DisplayUtil.dip2px(this, 5);
        addImageBtn = findViewById(R.id.add_image_btn);
        addImageBtn.setOnClickListener(this);
        // The launching intent must carry extras, or getExtras returns null and these calls throw.
        // qid and qname become the recipient fields of the upload, and qtype becomes the message
        // type.
        qid = getIntent().getExtras().getString("qjlid");
        qname = getIntent().getExtras().getString("qjlname");
        qtype = getIntent().getExtras().getString("qjltype");
        ynjltext = (TextView)findViewById(R.id.ynjladd_title);
        ynjltext.setText(qname);
        selectPhotoDialog = new android.app.AlertDialog.Builder(YuanneijiaoliuaddActivity.this).setTitle("选择照片").setItems(
                new String[]{"相机拍摄", "从相册选取"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Item 0 is the camera and item 1 is the gallery. The camera is offered
                        // only when an SD card is present; otherwise the user gets a tip instead.
                        if (which == 0) {
                            if (FileUtils.existSDcard()) {
                                takePhoto();
                            } else {
                                UIHelper.showTip(YuanneijiaoliuaddActivity.this, getResources().getString(R.string.no_sdcard_tip));
                            }
                        } else {
                            selectImage();
                        }
                    }
                }).create();

        photoWarpView = (LinearLayout) findViewById(R.id.photo_warp_view);
        deleteVoiceDialog = new android.app.AlertDialog.Builder(YuanneijiaoliuaddActivity.this)
                .setTitle("删除确认")
                .setMessage("你确定要删除该语音吗?")
                .setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                            }
                        })
                .setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            // Confirming stops any playback and hides the result view. Hiding is
                            // what drops the clip from the next upload, since voiceFile is left
                            // unchanged.
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                voicePlayer.cancel();
                                resultVoiceView.setVisibility(View.GONE);
                            }
                        }).create();
        deleteImageDialog = new android.app.AlertDialog.Builder(YuanneijiaoliuaddActivity.this)
                .setTitle("删除确认")
                .setMessage("你确定要删除该图片吗?")
                .setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                            }
                        })
                .setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // Removing the thumbnail is the whole deletion: the upload builds
                                // its file list from the children still in photoWarpView.
                                photoWarpView.removeView(currentImage);
                            }
                        }).create();

        voiceIconIv = (ImageView) findViewById(R.id.voice_icon_iv);

        resultVoiceView = findViewById(R.id.result_voice_view);
        // A tap toggles playback of the clip and a long press asks to delete it.
        resultVoiceView.setOnClickListener(this);
        resultVoiceView.setOnLongClickListener(this);

        resultVoiceSecondsTv = (TextView) findViewById(R.id.result_voice_seconds_tv);

        voiceBtn = findViewById(R.id.voice_btn);
        // voiceBtn gets only a touch listener. Recording follows the press and the release in
        // onTouch, not a click.
        voiceBtn.setOnTouchListener(this);

        sharedPreferences = getSharedPreferences("ELVIFEN_NEWAPP_SP", MODE_PRIVATE);

        userId = sharedPreferences.getString("", null);
        backBtn = findViewById(R.id.ynjladdback_btn);
        backBtn.setOnClickListener(this);
        // Inflated with no parent and wrapped in a PopupWindow, so it floats over the screen while
        // the button is held and shows the elapsed seconds and the microphone level.
        voiceView = getLayoutInflater().inflate(R.layout.voice_window, null);
        voiceSecondsTv = (TextView) voiceView.findViewById(R.id.voice_seconds);
        microphoneImageView = (MicrophoneImageView) voiceView.findViewById(R.id.microphone_image_view);


        voicePopupWindow = new PopupWindow(voiceView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        recordManager.setVoiceVolumeListener(this);
        voicePlayer.setVoicePlayerListener(this);

    }

    private void showVocieWindow() {
        if (!voicePopupWindow.isShowing()) {
            voicePopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        }
    }

    private void closeVoiceWindow() {
        if (voicePopupWindow.isShowing()) {
            voicePopupWindow.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed child activity is ignored for all three request codes.
        if (resultCode == RESULT_OK) {
            // Gallery pick: the returned Uri is turned into a file path, and only a non-null path
            // goes on to the confirm screen. A null intent, Uri or path ends the flow silently.
            if (requestCode == REQUEST_SELECT_IMAGE) {
                if (data != null) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        String path = SystemUtils.getImageUriPath(YuanneijiaoliuaddActivity.this, uri);
                        if (path != null) {
                            Intent intent = new Intent(YuanneijiaoliuaddActivity.this, ImageConfirmViewActivity.class);
                            intent.putExtra("PATH", path);
                            startActivityForResult(intent, REQUEST_COMFIRM_IMAGE);
                        }
                    }
                }

            } else if (requestCode == REQUEST_TAKE_PHOTO) {
                // Camera: the confirm screen opens only if tempFile exists after capture, and it
                // is handed tempFilePath rather than a path read from the result intent.
                if (tempFile != null && tempFile.exists()) {
                    String path = tempFilePath;
                    Intent intent = new Intent(YuanneijiaoliuaddActivity.this, ImageConfirmViewActivity.class);
                    intent.putExtra("PATH", path);
                    startActivityForResult(intent, REQUEST_COMFIRM_IMAGE);
                }
            } else if (requestCode == REQUEST_COMFIRM_IMAGE) {
                // The confirm screen returns the chosen path under "PATH". The bitmap is decoded
                // to fit simpleImageSize on both sides, so a 60dp square in pixels.
                String path = data.getStringExtra("PATH");
                Bitmap bmp = BitmapProvider.getBitmap(path, simpleImageSize, simpleImageSize);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.rightMargin = marginRight;
                ImageView image = new ImageView(YuanneijiaoliuaddActivity.this);
                image.setImageBitmap(bmp);
                image.setLayoutParams(layoutParams);
                image.setClickable(true);
                image.setOnClickListener(imageClickListener);
                // The tag is the contract with postAddYuanlly, which casts each child's tag back
                // to a String path.
                image.setTag(path);
                photoWarpView.addView(image);
            }
        }
    }

    /*
    提交数据
    */
    private void postAddYuanlly() {
        // Every photo and the voice clip go out under the same part name "file". Photos come
        // first, in on-screen order, and the clip comes last.
        List<FileModel> files = new ArrayList<FileModel>();
        int count = photoWarpView.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = photoWarpView.getChildAt(i);
            String path = (String) child.getTag();
            Logger.d(path);
            files.add(new FileModel("file", new File(path)));
        }

        if (resultVoiceView.getVisibility() == View.VISIBLE) {
            files.add(new FileModel("file", new File(voiceFile)));
        }
        String content = contentEt.getText().toString();
        // A message is refused only when the text is exactly empty and there are no files.
        // Whitespace-only text still counts as content and is sent.
        if (("").equals(content) && files.size() == 0) {
            UIHelper.showTip(YuanneijiaoliuaddActivity.this, "您还没有输入留言信息！");
        } else {
            UIHelper.showProgressDialog(YuanneijiaoliuaddActivity.this);
            Map<String, String> params = new HashMap<String, String>();
            params.put("instant_message_content", content);
            params.put("instant_message_type", qtype);//即时消息编码
            params.put("add_userid", userId);
            params.put("add_user", sharedPreferences.getString("NAME", null));
            params.put("receive_user", qname);
            params.put("receive_userid", qid);
            params.put("service", "messageMobileBP.saveInstantMessage");

            // The reply is handled in onSuccessToJson, which this request relies on; onSuccess is
            // left empty. Every outcome closes the progress dialog.
            ApiClient.getGeneralJson(YuanneijiaoliuaddActivity.this, params, files, new ApiCallback() {
                @Override
                public void onSuccess(JSONModel jsonModel) {

                }

                @Override
                public void onSuccessToJson(JSONObject jsonObject) {
                    UIHelper.closeProgressDialog();
                    try {
                        String statusCode = jsonObject.getString("statusCode");
                        // Only statusCode "0" counts as saved. The activity then returns
                        // RESULT_OK, stops playback and closes. Any other code leaves the screen
                        // open so the user can retry.
                        if ("0".equals(statusCode)) {
                            UIHelper.showTip(YuanneijiaoliuaddActivity.this, "保存留言成功！");
                            setResult(RESULT_OK);
                            voicePlayer.cancel();
                            finish();
                        } else {
                            UIHelper.showTip(YuanneijiaoliuaddActivity.this, "保存留言失败！");
                        }
                    } catch (JSONException e) {
                        UIHelper.closeProgressDialog();
                        UIHelper.showTip(YuanneijiaoliuaddActivity.this, getResources().getString(R.string.data_error));
                    }

                }

                @Override
                public void onFail() {
                    UIHelper.closeProgressDialog();
                    UIHelper.showTip(YuanneijiaoliuaddActivity.this, getResources().getString(R.string.service_error));
                }
            }, new DataProcessListener() {
                @Override
                public void onProcessChange(final float percent) {
                    // Progress may be reported off the UI thread, so the dialog text update is
                    // posted through handler.
                    handler.post(new Runnable() {
                        public void run() {
                            UIHelper.updateProgressDialog("已完成"+ StringUtils.getPercentDesc(percent) + "%");
                        }
                    });

                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ynjladdpost_btn:
                postAddYuanlly();
                break;

            case R.id.ynjladdback_btn:
                voicePlayer.cancel();
                finish();
                break;

            case R.id.add_image_btn:
                showSelectPhotoDialog();
                break;

            case R.id.voice_btn:
                recordManager.cancel();
                recordManager.startRecord();
                break;

            case R.id.result_voice_view:
                // The icon's drawable type is the playback state. An AnimationDrawable means a
                // clip is playing, so a tap stops it; otherwise a tap starts playback and the
                // animation. The player callbacks below put back the static icon, so the next tap
                // plays again.
                Drawable drawable = voiceIconIv.getDrawable();
                if (drawable instanceof AnimationDrawable) {
                    voicePlayer.cancel();
                    voiceIconIv.setImageResource(R.drawable.chat_to_voice_icon);
                } else {
                    voicePlayer.play(voiceFile);
                    voiceIconIv.setImageResource(R.drawable.voice_animation);
                    AnimationDrawable d = (AnimationDrawable) voiceIconIv.getDrawable();
                    d.start();
                }
                break;
        }
    }

    @Override
    public void onRecordStartLoading() {

    }

    @Override
    public void onRecordStart() {

    }

    @Override
    public void onRecordFinish(String file) {
        voiceFile = file;
        resultVoiceView.setVisibility(View.VISIBLE);
        // The clip's length is read back from the file itself, not taken from the recording timer.
        int seconds = VoiceHelper.getVoiceSeconds(file);
        resultVoiceSecondsTv.setText(StringUtils.getVoiceSecondDesc(seconds));
    }

    @Override
    public void onRecordCancel() {

    }

    @Override
    public void onRecordVoiceChange(int volume) {
        // Levels of 100 or less give 0 and leave the indicator unchanged. Above that the level
        // maps linearly: 5000 gives 0.1 + 0.5 = 0.6, and anything from 9000 up is capped at 1.0.
        double percent = 0;
        if (volume > 100) {
            percent = 0.1f + volume / 10000.0;
            if (percent > 1.0) {
                percent = 1.0;
            }
        }
        if (percent > 0.0) {
            microphoneImageView.setVoicePercent(percent);
        }
    }

    @Override
    public void onTimeChange(int seconds) {
        voiceSecondsTv.setText(StringUtils.getVoiceSecondDesc(seconds));
    }

    @Override
    public void onRecordError() {

    }

    @Override
    public void onTooShoot() {
    }

    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.result_voice_view:
                showDeleteVoiceDialog();
                break;
        }
        return false;
    }

    @Override
    public void onCancel(String filepath) {
        // onCancel, onComplete and onError all do the same reset: the static icon comes back and
        // the seconds label is recomputed from voiceFile. This ends the animation that the result
        // view's click started.
        voiceIconIv.setImageResource(R.drawable.chat_to_voice_icon);
        int seconds = VoiceHelper.getVoiceSeconds(voiceFile);
        resultVoiceSecondsTv.setText(StringUtils.getVoiceSecondDesc(seconds));
    }

    @Override
    public void onVolumeChange(float percent) {

    }

    @Override
    public void onComplete(String filepath) {
        voiceIconIv.setImageResource(R.drawable.chat_to_voice_icon);
        int seconds = VoiceHelper.getVoiceSeconds(voiceFile);
        resultVoiceSecondsTv.setText(StringUtils.getVoiceSecondDesc(seconds));
    }

    @Override
    public void onError(String filepath) {
        voiceIconIv.setImageResource(R.drawable.chat_to_voice_icon);
        int seconds = VoiceHelper.getVoiceSeconds(voiceFile);
        resultVoiceSecondsTv.setText(StringUtils.getVoiceSecondDesc(seconds));
    }

    @Override
    public boolean onTouch(View v, MotionEvent motionEvent) {
        int action = motionEvent.getAction();
        switch (v.getId()) {
            case R.id.voice_btn:
                switch (action) {
                    // On press, the manager is cancelled before startRecord so each press begins
                    // from a cancelled state, and the level popup is shown.
                    case MotionEvent.ACTION_DOWN:
                        recordManager.cancel();
                        recordManager.startRecord();
                        showVocieWindow();
                        break;
                    // ACTION_CANCEL is handled like a release, so a gesture taken over by a parent
                    // view still stops the recording and closes the popup.
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        recordManager.stopRecord();
                        closeVoiceWindow();
                        break;
                }
                break;
        }

        // Returning false leaves the event unconsumed, so the button's own touch handling still
        // runs.
        return false;
    }

}
