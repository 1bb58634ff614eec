/*
 * Handles callbacks from the XG push library: when a notification is shown it is filtered,
 * sounded, badged and stored, and when one is clicked the matching screen opens. The shown
 * callback reads login and sound settings from the ELVIFEN_NEWAPP_SP preferences and picks a
 * branch from the alias in the push's custom content. It tells open screens to refresh by
 * broadcast, then saves an XGNotification through NotificationService and broadcasts a list
 * refresh. The click callback parses the same custom content and maps the alias and id keys to
 * activity intents, with TrunActivity as the menu fallback. Registration, tag and pass-through
 * callbacks build status text and log it.
 */
package com.elvifen.eduapp.push;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.util.Log;

import com.elvifen.eduapp.TrunActivity;
import com.elvifen.eduapp.activity.ClassRoomListActivity;
import com.elvifen.eduapp.activity.DocFlowInfoActivity;
import com.elvifen.eduapp.activity.FastLeaveInfoActivity;
import com.elvifen.eduapp.activity.LessonInfoActivity;
import com.elvifen.eduapp.activity.ListenLessonInfoActivity;
import com.elvifen.eduapp.activity.MainMyKCBActivity;
import com.elvifen.eduapp.activity.NewsInfoActivity;
import com.elvifen.eduapp.activity.NewsInfoPlActivity;
import com.elvifen.eduapp.activity.PrintDataInfoActivity;
import com.elvifen.eduapp.activity.ShoppingInfoActivity;
import com.elvifen.eduapp.activity.ShoppingInfoActivity1;
import com.elvifen.eduapp.activity.StuLeaveInfoActivity;
import com.elvifen.eduapp.activity.StuLeaveListActivity;
import com.elvifen.eduapp.activity.StuRuleListActivity;
import com.elvifen.eduapp.activity.UseCarInfoActivity;
import com.elvifen.eduapp.activity.UseCarListActivity;
import com.elvifen.eduapp.activity.YuanneijiaoliuActivity;
import com.elvifen.eduapp.activity.ZwbaoxiuViewActivity;
import com.elvifen.eduapp.utils.BadgeUtil;
import com.elvifen.eduapp.utils.DeviceUuidFactory;
import com.elvifen.eduapp.utils.StringUtils;
import com.orhanobut.logger.Logger;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each override turns one push-library event into logging, broadcasts or an activity launch; the
 * shown and clicked callbacks both work through the shared jsonObject field.
 */
public class MessageReceiver extends XGPushBaseReceiver {
    // 消息接收的log tag
    public static final String LogTag = "TPushReceiver";
    /**
     * Custom content parsed from the latest shown or clicked notification; both callbacks assign
     * it before reading alias and other keys through StringUtils.getString.
     */
    JSONObject jsonObject;

    /**
     * Broadcast sent after a shown notification has been saved, so a listening list screen can
     * reload; it is built once per receiver instance and reused for each send.
     */
    private Intent intent = new Intent(
            "com.qq.xgdemo.activity.UPDATE_LISTVIEW");


    /**
     * Set in the shown callback and used there to cancel a notification that should not stay
     * visible: when no user is stored, or when a Login push concerns another device.
     */
    private NotificationManager notifiManager;

    // 展示通知
    @Override
    public void onNotifactionShowedResult(Context context,
                                          XGPushShowedResult notifiShowedRlt) {
//        获取当前栈顶的Activity


        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Only the top task is requested; its top activity tells which screen is in front, and
        // that decides which refresh broadcast is sent below.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        // With no running task an empty ComponentName is used, so each getClassName().indexOf
        // check below yields -1 and the other-screen branch runs instead of a null access.
        ComponentName cn = tasks.isEmpty() ? new ComponentName("", "") : tasks.get(0).topActivity;

        // The same preferences file holds the login value, the per-user sound settings and the
        // badge count LOGO_COUNT.
        SharedPreferences sharedPreferences = context.getSharedPreferences("ELVIFEN_NEWAPP_SP", Context.MODE_PRIVATE);
        Logger.d(notifiShowedRlt.getCustomContent());
        Logger.d(notifiShowedRlt.getContent());
        Logger.d(notifiShowedRlt.toString());



        if (context == null || notifiShowedRlt == null) {
            return;
        }

        notifiManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // The stored value read here decides whether a user counts as logged in;
        // StringUtils.isNull on it chooses between removing the notification and handling it.
        String userId = sharedPreferences.getString("", "");

        if (StringUtils.isNull(userId)) {

            com.elvifen.eduapp.utils.Logger.d("未登录  删除通知");
            //避免通知展示
            notifiManager.cancel(notifiShowedRlt.getNotifactionId());
            // The system manager and the push library are both asked to cancel the same
            // notification id, so it does not remain on screen.
            XGPushManager.cancelNotifaction(context, notifiShowedRlt.getNotifactionId());
        } else {

            try {
                // Per-user sound choice: a position in the system notification ringtone list, or
                // -1 when nothing is stored, keyed by the stored user string plus
                // REC_PUSH_MSG_SY_ID.
                int syId = sharedPreferences.getInt(sharedPreferences.getString("", "") + "REC_PUSH_MSG_SY_ID", -1);


                // A chosen ringtone plays only when the REC_PUSH_MSG_SY flag is true (true when
                // unset) and the stored position is 0 or more; for example, flag unset and id 3
                // plays the fourth entry in the cursor, while id -1 takes the default sound below.
                if (sharedPreferences.getBoolean(sharedPreferences.getString("", "") + "REC_PUSH_MSG_SY", true) && syId >= 0) {


                    //调用系统提示音  的代码
                    RingtoneManager rm = new RingtoneManager(context);
                    rm.setType(RingtoneManager.TYPE_NOTIFICATION);
                    // getRingtone(position) looks the position up in this cursor, so the cursor is
                    // fetched first; the finally block closes it even if lookup or play throws.
                    Cursor cursor = rm.getCursor();

                    try {
                        Ringtone rt = rm.getRingtone(syId);
                        rt.play();
                    } finally {
                        cursor.close();
                    }
                } else {

                    MediaPlayer mMediaPlayer;
                    try {
                        // Plays the user's current default notification sound once; the completion
                        // listener releases the player so each notification does not keep a
                        // MediaPlayer alive.
                        mMediaPlayer = MediaPlayer.create(context, RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION));
                        mMediaPlayer.setLooping(false);
                        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                mp.release();
                            }
                        });
                        mMediaPlayer.start();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                // Sound errors, such as no ringtone at the stored position, are only printed, so
                // the badge, broadcasts and saving below still run.
                e.printStackTrace();
            }


            try {
                // The custom content is a JSON object string; the keys read below (alias, msgtype,
                // mobilecode, content) come from it.
                jsonObject = new JSONObject(
                        notifiShowedRlt.getCustomContent());
            } catch (JSONException e) {
                e.printStackTrace();

            }

            // The alias selects the branch: FlyMsg for chat, Login for sign-in notices, and any
            // other value for general notices.
            final String pydm = StringUtils.getString(jsonObject, "alias");

            SharedPreferences shared = context.getSharedPreferences("ELVIFEN_NEWAPP_SP", Context.MODE_PRIVATE);
            // Badge value is the stored LOGO_COUNT plus one, for example a stored 4 shows 5; the
            // sum goes to BadgeUtil in each branch that sets a badge.
            int logoCount = shared.getInt("LOGO_COUNT", 0) + 1;

            if (pydm.equals("FlyMsg")) {
//            私聊消息
                if (!"0".equals(StringUtils.getString(jsonObject, "msgtype"))) {
//                    群聊消息
                }

                // indexOf > 0 matches a fully qualified class name that contains the simple name
                // after its package prefix, such as
                // com.elvifen.eduapp.activity.YuanneijiaoliuActivity. With the chat screen in
                // front, only REFRESH_MSG with the message id is sent and no badge is set.
                if (cn.getClassName().indexOf("YuanneijiaoliuActivity") > 0) {
//                    在聊天页面

                    String receiveid = null;
                    try {
                        // getString throws when msgid is absent; the exception is printed and the
                        // broadcast then carries a null rid.
                        receiveid = new JSONObject(
                                notifiShowedRlt.getCustomContent()).getString("msgid");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    Intent intent2 = new Intent(
                            "com.elvifen.eduapp.REFRESH_MSG");
                    intent2.putExtra("rid", receiveid);
                    context.sendBroadcast(intent2);//发送广播

                } else if (cn.getClassName().indexOf("MainTabActivity") > 0) {
//                    在主页

                    BadgeUtil.setBadgeCount(context, logoCount);

                    // On the main tab screen the badge is updated and the home screen is asked to
                    // reload.
                    context.sendBroadcast(new Intent(
                            "com.elvifen.eduapp.REFRESH_HOME"));

                } else if (cn.getClassName().indexOf("MessagesActivity") > 0) {
//                    在消息页
                    BadgeUtil.setBadgeCount(context, logoCount);

                    // On the messages screen the badge is updated and the message list is asked to
                    // reload.
                    context.sendBroadcast(new Intent(
                            "com.elvifen.eduapp.REFRESH_MSG_LIST"));


                } else if (cn.getClassName().indexOf("YuanneijiaoliuListActivity") > 0) {
//                    在群聊列表页面
                    BadgeUtil.setBadgeCount(context, logoCount);

                    // YuanneijiaoliuListActivity does not contain the string
                    // YuanneijiaoliuActivity, so the group list page reaches this branch rather
                    // than the chat branch above.
                    context.sendBroadcast(new Intent(
                            "com.elvifen.eduapp.QUN_REFRESH"));
                } else {
//                    其他界面

                    BadgeUtil.setBadgeCount(context, logoCount);

                    // Any other screen, including the empty name used when no task exists, gets
                    // the badge and a home refresh.
                    context.sendBroadcast(new Intent(
                            "com.elvifen.eduapp.REFRESH_HOME"));


                }

            } else if (pydm.equals("Login")) {


                // The push carries the device code of the login it concerns, compared with this
                // device's UUID as a string.
                DeviceUuidFactory deviceUuidFactory = new DeviceUuidFactory(context);

                String uuid = deviceUuidFactory.getDeviceUuid().toString();

                // On a match, the user on this device is told through LOGIN_TIP with the push's
                // content text; otherwise the notification is removed and nothing is broadcast.
                if (uuid.equals(StringUtils.getString(jsonObject, "mobilecode"))) {

                    Intent loginintent = new Intent("LOGIN_TIP");
                    loginintent.putExtra("content", StringUtils.getString(jsonObject, "content"));
                    context.sendBroadcast(loginintent);

                } else {
//                    不显示通知
                    notifiManager.cancel(notifiShowedRlt.getNotifactionId());
                    XGPushManager.cancelNotifaction(context, notifiShowedRlt.getNotifactionId());

                }
            } else {
//            其他通知

                BadgeUtil.setBadgeCount(context, logoCount);

                // General notices of any other alias update the badge and ask the home screen to
                // reload.
                context.sendBroadcast(new Intent(
                        "com.elvifen.eduapp.REFRESH_HOME"));

            }
            // 插入推送服务数据库
            XGNotification notific = new XGNotification();
            // The record is built from the shown result after the branch above has run, including
            // for Login pushes whose notification was just cancelled.
            notific.setMsg_id(notifiShowedRlt.getMsgId());
            // An empty title is replaced by a fixed app title so stored rows always have one.
            if (notifiShowedRlt.getTitle().equals("")) {
                notific.setTitle("指掌校园");
            } else {

                notific.setTitle(notifiShowedRlt.getTitle());

            }
            // 通知内容
            notific.setContent(notifiShowedRlt.getContent());
            // 通知类型
            notific.setNotificationActionType(notifiShowedRlt
                    .getNotificationActionType());
            // Activity,URL,Intent
            notific.setActivity(notifiShowedRlt.getActivity());

            // Local time in yyyy-MM-dd HH:mm:ss form, 19 characters with zero-padded fields, using
            // the default time zone.
            notific.setUpdate_time(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                    .format(Calendar.getInstance().getTime()));
            // Stores the record through the NotificationService instance obtained for this
            // context.
            NotificationService.getInstance(context).save(notific);

            // 刷新listview
            context.sendBroadcast(intent);

            show(context, "您有新消息, " + "通知" + " ， " + notifiShowedRlt.toString());

        }
    }

    // 反注册
    @Override
    public void onUnregisterResult(Context context, int errorCode) {
        if (context == null) {
            return;
        }
        String text = "";
        // Only XGPushBaseReceiver.SUCCESS counts as success; any other code is appended to the
        // failure text, for example code 2 gives 反注册失败2.
        if (errorCode == XGPushBaseReceiver.SUCCESS) {
            text = "反注册成功";
        } else {
            text = "反注册失败" + errorCode;
        }
        Log.d(LogTag, text);
        show(context, text);
    }

    /**
     * Receives the status text that each callback builds; its body is empty, so that text reaches
     * only the log where the caller also writes it.
     */
    private void show(Context context, String text) {
    }

    // 设置tag
    @Override
    public void onSetTagResult(Context context, int errorCode, String tagName) {
        if (context == null) {
            return;
        }
        String text = "";
        // The tag name is quoted in the text; for example tag grade1 with a non-success code 5
        // gives "grade1"设置失败,错误码：5.
        if (errorCode == XGPushBaseReceiver.SUCCESS) {
            text = "\"" + tagName + "\"设置成功";
        } else {
            text = "\"" + tagName + "\"设置失败,错误码：" + errorCode;
        }
        Log.d(LogTag, text);
        show(context, text);

    }

    // 删除tag
    @Override
    public void onDeleteTagResult(Context context, int errorCode,
                                  String tagName) {
        if (context == null) {
            return;
        }
        String text = "";
        // Same pattern as the set-tag result, with the tag name quoted and the error code appended
        // on failure.
        if (errorCode == XGPushBaseReceiver.SUCCESS) {
            text = "\"" + tagName + "\"删除成功";
        } else {
            text = "\"" + tagName + "\"删除失败,错误码：" + errorCode;
        }
        Log.d(LogTag, text);
        show(context, text);

    }

    // 通知点击回调 actionType=2为该消息被清除，actionType=0为该消息被点击
    @Override
    public void onNotifactionClickedResult(Context context,
                                           XGPushClickedResult message) {

        // A null context or result returns before anything is parsed or launched.
        if (context == null || message == null) {
            return;
        }

        // Only clicks open screens; for NOTIFACTION_DELETED_TYPE the branch below is empty.
        if (message.getActionType() == XGPushClickedResult.NOTIFACTION_CLICKED_TYPE) {
            // 通知在通知栏被点击
            try {
                jsonObject = new JSONObject(
                        message.getCustomContent());
            } catch (Exception e) {
                e.printStackTrace();
                // Custom content that cannot be parsed ends the handler here, so no screen opens
                // and the key read at the end is skipped.
                return;
            }
            // showDetail equal to "1" takes priority over all alias routing below; isNull guards
            // against both a missing key and a JSON null.
            if (!jsonObject.isNull("showDetail") && "1".equals(StringUtils.getString(jsonObject, "showDetail"))) {
//            直接到咨询详情
                if (StringUtils.getString(jsonObject, "alias").startsWith("docu")) {
//                    文件流转
                    Intent showDeatilIntent = new Intent(context, DocFlowInfoActivity.class);

                    // Any alias starting with docu opens the document-flow detail, with the alias
                    // as flag and newsId as the record id.
                    showDeatilIntent.putExtra("flag", StringUtils.getString(jsonObject, "alias"));
                    showDeatilIntent.putExtra("id", StringUtils.getString(jsonObject, "newsId"));

                    showDeatilIntent.addCategory(Intent.CATEGORY_HOME);
                    // FLAG_ACTIVITY_NEW_TASK is needed because startActivity is called from a
                    // receiver context, not an activity; the platform rejects the launch without
                    // it.
                    showDeatilIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(showDeatilIntent);

                } else {
//                    其它
                    Intent showDeatilIntent = new Intent();
                    showDeatilIntent.setClass(context, NewsInfoActivity.class);
                    // Other detail aliases open the news detail with unread "0", the alias as
                    // flag, the id under newsid and replyFlg as reply_flg.
                    showDeatilIntent.putExtra("unread", "0");
                    showDeatilIntent.putExtra("flag", StringUtils.getString(jsonObject, "alias"));
                    showDeatilIntent.putExtra("newsid", StringUtils.getString(jsonObject, "newsId"));
                    showDeatilIntent.putExtra("reply_flg", StringUtils.getString(jsonObject, "replyFlg"));

                    showDeatilIntent.addCategory(Intent.CATEGORY_HOME);
                    showDeatilIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(showDeatilIntent);
                }
            } else {
                // Ids are checked per alias; aliases not matched, or matched but missing their id
                // key, fall through to the replyid check and finally to
                // TrunActivity.trunToActivity with menu id, name, child counts and color.
                final String pydm = StringUtils.getString(jsonObject, "alias");
//            其他模块
                if ("Car".equals(pydm)) {
                    // Car always opens a screen: the list with menu title and color when
                    // applyCarId is missing, else the detail for that id.
                    if (jsonObject.isNull("applyCarId")) {
//                        用车申请列表
                        Intent intentcar = new Intent(
                                context,
                                UseCarListActivity.class);
                        intentcar.putExtra("title",
                                StringUtils.getString(jsonObject, "menuname"));
                        intentcar.putExtra("bgcolor",
                                StringUtils.getString(jsonObject, "color"));
                        intentcar.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intentcar);
                    } else {
//                        用车申请详情
                        Intent intentcar = new Intent(
                                context,
                                UseCarInfoActivity.class);
                        intentcar.putExtra("carid",
                                StringUtils.getString(jsonObject, "applyCarId"));
                        intentcar.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intentcar);
                    }

                } else if ("InformationPrinted".equals(pydm) && !jsonObject.isNull("ipId")) {
//            领取待办打印信息详情
                    Intent intentcar = new Intent(
                            context,
                            PrintDataInfoActivity.class);
                    // InformationPrinted opens the print detail only when ipId is present; without
                    // it the alias falls through the later checks.
                    intentcar.putExtra("dataid", StringUtils.getString(jsonObject, "ipId"));

                    intentcar.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intentcar);
                } else if ("Leave".equals(pydm) && !jsonObject.isNull("leaveid")) {
//            请假/外出详情
                    Intent intentcar = new Intent(
                            context,
                            FastLeaveInfoActivity.class);
                    // Leave opens the leave detail as a single item (islist false), with auditflg
                    // passed as the role.
                    intentcar.putExtra("id", StringUtils.getString(jsonObject, "leaveid"));
                    intentcar.putExtra("islist", false);
                    intentcar.putExtra("role", StringUtils.getString(jsonObject, "auditflg"));

                    intentcar.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intentcar);
                } else if ("Repaire".equals(pydm) && !jsonObject.isNull("apply_repaire_id")) {
//            报修详情
                    Intent intentcar = new Intent(
                            context,
                            ZwbaoxiuViewActivity.class);
                    // Repaire opens the repair detail only when apply_repaire_id is present.
                    intentcar.putExtra("bxid", StringUtils.getString(jsonObject, "apply_repaire_id"));

                    intentcar.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intentcar);
                } else if ("StudentLeave".equalsIgnoreCase(pydm)) {
                    // StudentLeave is matched ignoring case; without stuLeaveId the list opens,
                    // otherwise the detail.
                    if (jsonObject.isNull("stuLeaveId")) {
//                        学生请假列表
                        Intent intentcar = new Intent(
                                context,
                                StuLeaveListActivity.class);
                        intentcar.putExtra("title",
                                StringUtils.getString(jsonObject, "menuname"));
                        intentcar.putExtra("bgcolor",
                                StringUtils.getString(jsonObject, "color"));
                        intentcar.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intentcar);

                    } else {
//                        请假详情
                        Intent intentcar = new Intent(
                                context,
                                StuLeaveInfoActivity.class);
                        intentcar.putExtra("id", StringUtils.getString(jsonObject, "stuLeaveId"));
                        // The detail opened from a push is given canAudit "1".
                        intentcar.putExtra("canAudit", "1");
                        intentcar.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intentcar);
                    }

                } else if (!StringUtils.isNull(StringUtils.getString(jsonObject, "replyid"))) {
//                    点赞/评论 详情
                    Intent intentcar = new Intent(context,
                            NewsInfoPlActivity.class);
                    // An alias not matched above but carrying a non-empty replyid opens the
                    // like/comment detail; this branch reads lowercase newsid, while the
                    // showDetail branch reads newsId.
                    intentcar.putExtra("newsid", StringUtils.getString(jsonObject, "newsid"));
                    intentcar.putExtra("flag", pydm);

                    intentcar.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intentcar);

                } else if ("StudentDiscipline".equals(pydm)) {
//            纪律
                    Intent intentcar = new Intent(
                            context,
                            StuRuleListActivity.class);
                    intentcar.putExtra("title", StringUtils.getString(jsonObject, "menuname"));
                    // The discipline list opens with all set to true.
                    intentcar.putExtra("all", true);
                    intentcar.putExtra("bgcolor",
                            StringUtils.getString(jsonObject, "color"));
                    intentcar.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intentcar);
                } else if ("ClassRoom".equals(pydm)) {
//            教室使用
                    Intent intentcar = new Intent(
                            context,
                            ClassRoomListActivity.class);
                    intentcar.putExtra("title", StringUtils.getString(jsonObject, "menuname"));
                    // all is true only when flg is exactly "1"; a missing or other value gives
                    // false.
                    intentcar.putExtra("all", "1".equals(StringUtils.getString(jsonObject, "flg")));
                    intentcar.putExtra("bgcolor",
                            StringUtils.getString(jsonObject, "color"));
                    intentcar.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intentcar);
                } else if ("Purchase".equals(pydm)) {
//            物品购置
                    Intent intentcar = new Intent(
                            context,
                            ShoppingInfoActivity.class);
                    intentcar.putExtra("id", StringUtils.getString(jsonObject, "purchaseId"));
                    ArrayList auditProInfo = null;
                    // A null list is put under auditProInfo, so the purchase screen gets that key
                    // with no audit data.
                    intentcar.putParcelableArrayListExtra("auditProInfo",
                            auditProInfo);
                    intentcar.putExtra("title",
                            StringUtils.getString(jsonObject, "menuname"));
                    intentcar.putExtra("type",
                            StringUtils.getString(jsonObject, "receiveType"));
                    intentcar.putExtra("ysFlg",
                            StringUtils.getString(jsonObject, "purchaseFlg"));
                    intentcar.putExtra("bgcolor",
                            StringUtils.getString(jsonObject, "color"));
                    intentcar.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intentcar);
                } else if ("nPurchase".equals(pydm)) {
//            无纸化物品购置
                    Intent intentcar = new Intent(
                            context,
                            ShoppingInfoActivity1.class);
                    // nPurchase passes the same extras as Purchase but opens
                    // ShoppingInfoActivity1.
                    intentcar.putExtra("id", StringUtils.getString(jsonObject, "purchaseId"));
                    ArrayList auditProInfo = null;
                    intentcar.putParcelableArrayListExtra("auditProInfo",
                            auditProInfo);
                    intentcar.putExtra("title",
                            StringUtils.getString(jsonObject, "menuname"));
                    intentcar.putExtra("type",
                            StringUtils.getString(jsonObject, "receiveType"));
                    intentcar.putExtra("ysFlg",
                            StringUtils.getString(jsonObject, "purchaseFlg"));
                    intentcar.putExtra("bgcolor",
                            StringUtils.getString(jsonObject, "color"));
                    intentcar.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intentcar);
                } else if ("Lecture".equals(pydm)) {
//            名师讲坛
                    Intent intentcar = new Intent(
                            context,
                            ListenLessonInfoActivity.class);
                    intentcar.putExtra("title",
                            StringUtils.getString(jsonObject, "menuname"));
                    // Lecture opens its detail by lectureid with menu title and color.
                    intentcar.putExtra("id", StringUtils.getString(jsonObject, "lectureid"));
                    intentcar.putExtra("bgcolor",
                            StringUtils.getString(jsonObject, "color"));
                    intentcar.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intentcar);
                } else if ("Seminar".equals(pydm)) {
//            同课异构
                    Intent intentcar = new Intent(
                            context,
                            LessonInfoActivity.class);
                    intentcar.putExtra("title",
                            StringUtils.getString(jsonObject, "menuname"));
                    // Seminar opens its lesson detail by seminarid with menu title and color.
                    intentcar.putExtra("id", StringUtils.getString(jsonObject, "seminarid"));
                    intentcar.putExtra("bgcolor",
                            StringUtils.getString(jsonObject, "color"));
                    intentcar.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intentcar);
                } else if ("SchoolLesson".equals(pydm)) {
//            我的课程表
                    Intent intentcar = new Intent(
                            context,
                            MainMyKCBActivity.class);
                    // The timetable opens with tk set to true and also receives seminarid as id.
                    intentcar.putExtra("tk", true);
                    intentcar.putExtra("title",
                            StringUtils.getString(jsonObject, "menuname"));
                    intentcar.putExtra("id", StringUtils.getString(jsonObject, "seminarid"));
                    intentcar.putExtra("bgcolor",
                            StringUtils.getString(jsonObject, "color"));
                    intentcar.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intentcar);

                } else if ("Login".equals(pydm)) {
//            异地登录

//        获取本机唯一串号
                    DeviceUuidFactory deviceUuidFactory = new DeviceUuidFactory(context);

                    String uuid = deviceUuidFactory.getDeviceUuid().toString();
                    // Clicking a Login notice sends LOGIN_OUT only when its mobilecode matches
                    // this device's UUID; otherwise the click does nothing.
                    if (uuid.equals(StringUtils.getString(jsonObject, "mobilecode"))) {

                        Intent loginintent = new Intent("LOGIN_OUT");
                        context.sendBroadcast(loginintent);

                    }
                } else if ("FlyMsg".equals(pydm)) {
//             即时通讯
                    Intent intentcar = new Intent(
                            context,
                            YuanneijiaoliuActivity.class);
                    // Chat opens the conversation with msgid as its id, plus the name, message
                    // type and unread count from the push.
                    intentcar.putExtra("qjlid", StringUtils.getString(jsonObject, "msgid"));
                    intentcar.putExtra("qjlname",
                            StringUtils.getString(jsonObject, "name"));
                    intentcar.putExtra("qjltype",
                            StringUtils.getString(jsonObject, "msgtype"));
                    intentcar.putExtra("unreadcount",
                            StringUtils.getString(jsonObject, "unreadcount"));

                    intentcar.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intentcar);
                } else {
//            其他模块按菜单跳转
                    TrunActivity.trunToActivity(context, pydm,
                            StringUtils.getString(jsonObject, "menuid"), "",
                            StringUtils.getString(jsonObject, "menuname"),
                            StringUtils.getString(jsonObject, "childcount"),
                            StringUtils.getString(jsonObject, "childlength"),
                            StringUtils.getString(jsonObject, "color"), "", "", "");
                }

            }
        } else if (message.getActionType() == XGPushClickedResult.NOTIFACTION_DELETED_TYPE) {
            // 通知被清除
        }

        // 获取自定义key-value
        String customContent = message.getCustomContent();
        // Runs after click or deletion handling; the content is parsed only when non-empty, and a
        // JSONException is printed.
        if (customContent != null && customContent.length() != 0) {
            try {
                JSONObject obj = new JSONObject(customContent);
                if (!obj.isNull("key")) {
                    obj.getString("key");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * On success the device token from the result is logged under the tag token; on failure the
     * error code is added to the text. Both texts begin with the result's string form.
     */
    @Override
    public void onRegisterResult(Context context, int errorCode,
                                 XGPushRegisterResult message) {
        if (context == null || message == null) {
            return;
        }
        String text = "";
        if (errorCode == XGPushBaseReceiver.SUCCESS) {
            text = message + "注册成功";
            // 在这里拿token
            String token = message.getToken();
            Log.e("token", token);
        } else {
            text = message + "注册失败，错误码：" + errorCode;
        }
        Log.d(LogTag, text);
        show(context, text);

    }

    // 消息透传
    @Override
    public void onTextMessage(Context context, XGPushTextMessage message) {
        // Pass-through messages are not displayed; the text is built from the message's string
        // form and logged.
        String text = "收到消息:" + message.toString();
        // 获取自定义key-value
        String customContent = message.getCustomContent();
        if (customContent != null && customContent.length() != 0) {
            try {
                // A non-empty custom content is parsed and, when key is present and not JSON null,
                // its value is logged.
                JSONObject obj = new JSONObject(customContent);
                if (!obj.isNull("key")) {
                    String value = obj.getString("key");
                    Log.d(LogTag, "get custom value:" + value);
                }
            } catch (JSONException e) {
                // A parse failure is printed, and the message text is still logged below.
                e.printStackTrace();
            }
        }
        Log.d(LogTag, text);
        show(context, text);
    }

}
