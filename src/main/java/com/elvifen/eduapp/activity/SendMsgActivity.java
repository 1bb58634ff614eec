/*
 * Lets the user pick recipients from three tree lists and sends one typed text to each picked
 * number as SMS; the lists are device phone contacts, a unit directory and a business directory,
 * the last two read as JSON from the local database. The adapters are built once in onCreate, and
 * each selection broadcast makes showSelected rebuild the shared selListPhone list and the summary
 * line. Send validates the text and recipients, shows a dialog and runs SendMsgThread on a new
 * thread, which sends one number per second and posts status codes to the handler. Cancelling the
 * dialog pauses the run; pressing send again starts over from the first number with sendCount
 * reset.
 */
package com.elvifen.eduapp.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elvifen.eduapp.BaseActivity;
import com.elvifen.eduapp.R;
import com.elvifen.eduapp.adapter.SendmsgBdAdapter;
import com.elvifen.eduapp.adapter.SendmsgDwAdapter;
import com.elvifen.eduapp.adapter.SendmsgYwAdapter;
import com.elvifen.eduapp.db.DatabaseOperation;
import com.elvifen.eduapp.ui.BaseDialog;
import com.elvifen.eduapp.utils.Node;
import com.elvifen.eduapp.utils.NodeJson;
import com.elvifen.eduapp.utils.UIHelper;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发送短信
 *
 */
public class SendMsgActivity extends BaseActivity  implements View.OnClickListener{
    public static final String TAG = "SendMsgActivity";
    private ListView bdList;
    private ListView dwList;
    private ListView ywList;
    /**
     * Holds phone number values; stays null until the first selection broadcast, and each
     * showSelected call replaces it with a new list. Both the worker thread and the handler read
     * its size and entries during a run.
     */
    private ArrayList selListPhone;// 已选择发送人电话
    private int intselected = 0;
    private Button btnbd;
    private Button btndw;
    private Button btnyw;
    private Button sendbtn;
    private View backBtn;
    private TextView showtxt;
    private EditText msgEt;
    private SharedPreferences sharedPreferences;
    private IntentFilter intentFilter = new IntentFilter();

    /**
     * Handles only the Sendmsg action, which triggers a full recount of the selection; it is
     * registered only between onResume and onPause.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "===action==="+action);
            if ("com.elvifen.eduapp.Sendmsg".equals(action)) {
                showSelected();
            }
        }
    };
    /**
     * Last status text put into the dialog; the handler also reuses it for the final toast.
     */
    String showContent="";
    /**
     * Count of numbers sent in the current run. The worker increments it, the handler reads it for
     * codes 2, 3 and 4, and onClick resets it to 0 before each run.
     */
    int sendCount = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sendmsg);
        backBtn = findViewById(R.id.sendmsgback_btn); // 返回
        backBtn.setOnClickListener(this);
        sharedPreferences = getSharedPreferences("ELVIFEN_NEWAPP_SP", MODE_PRIVATE);
        bdList = (ListView) findViewById(R.id.locallist_view);
        dwList = (ListView) findViewById(R.id.unitlist_view);
        ywList = (ListView) findViewById(R.id.yewulist_view);
        showtxt = (TextView) findViewById(R.id.bdselect);
        msgEt = (EditText) findViewById(R.id.msg_con);
        btnbd = (Button) findViewById(R.id.bendi_btn);
        btnbd.setOnClickListener(this);
        btndw = (Button) findViewById(R.id.zuzhijg_btn);
        btndw.setOnClickListener(this);
        btnyw = (Button) findViewById(R.id.yewujg_btn);
        btnyw.setOnClickListener(this);
        sendbtn = (Button) findViewById(R.id.sendmsg_btn);
        sendbtn.setOnClickListener(this);

        // All three loads run synchronously on the UI thread, so the progress dialog closes as
        // soon as the last one returns.
        UIHelper.showProgressDialog(this);
        // 本地联系人
        loadry();
        // 单位
        loadunit();
        // 业务通讯录
        loadyw();
        UIHelper.closeProgressDialog();
        // A tap on a row only asks this list's adapter to expand or collapse the node at that
        // position; checking a recipient goes through the adapter and the broadcast instead.
        bdList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position,long id) {
                Log.d(TAG, "==onItemClick===" + position);
                TextView tvpadding = (TextView) v.findViewById(R.id.tvPadding);
                TextView tvisuser = (TextView) v.findViewById(R.id.tvIsuser);
                String isuser = tvisuser.getText().toString();
                SendmsgBdAdapter bdta = (SendmsgBdAdapter) parent.getAdapter();
                bdta.ExpandOrCollapse(position);
            }
        });
        dwList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position,long id) {
                Log.d(TAG, "==onItemClick===" + position);
                TextView tvpadding = (TextView) v.findViewById(R.id.tvPadding);
                TextView tvisuser = (TextView) v.findViewById(R.id.tvIsuser);
                String isuser = tvisuser.getText().toString();
                SendmsgDwAdapter dwta = (SendmsgDwAdapter) parent.getAdapter();
                dwta.ExpandOrCollapse(position);
            }
        });
        ywList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position,long id) {
                Log.d(TAG, "==onItemClick===" + position);
                TextView tvpadding = (TextView) v.findViewById(R.id.tvPadding);
                TextView tvisuser = (TextView) v.findViewById(R.id.tvIsuser);
                String isuser = tvisuser.getText().toString();
                SendmsgYwAdapter ywta = (SendmsgYwAdapter) parent.getAdapter();
                ywta.ExpandOrCollapse(position);
            }
        });

        // Status codes posted by SendMsgThread: 2 after each send but the last, 3 once sendCount
        // equals the list size, and 4 when the worker finds the run paused. All dialog and toast
        // updates happen here because the worker cannot touch views.
        handler=new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch(msg.what){
                    case 2:
                        // Remaining is list size minus sendCount, so with 5 numbers and 2 sent
                        // this reads 2 sent and 3 left.
                        showContent ="您已经发送 "+sendCount+" 条短信"+"\n"+"还剩余 "+(selListPhone.size()-sendCount)+" 条短信";
                        toast_txt.setText(showContent);
                        break;
                    case 3:
                        // The run is complete, so the dialog closes, a long toast repeats the
                        // total and the screen finishes.
                        showContent ="您成功发送 "+sendCount+" 条短信"+"\n"+"短信发送完";
                        toast_txt.setText(showContent);
                        dialog.setCanceledOnTouchOutside(true);
                        dialog.dismiss();
                        Toast.makeText(SendMsgActivity.this, showContent, Toast.LENGTH_LONG).show();
                        SendMsgActivity.this.finish();
                        break;
                    case 4:
                        // The cancel that caused the pause has already dismissed the dialog, so it
                        // is shown again, cancellable, with sent and unsent counts.
                        showContent ="您已经发送 "+sendCount+" 条短信"+"\n"+"未发送 "+(selListPhone.size()-sendCount)+" 条短信";
                        toast_txt.setText(showContent);
                        dialog.setCanceledOnTouchOutside(true);
                        dialog.show();
                        break;
                    default:
                        break;
                }
            }
        };
        // The dialog and its text view are built once and reused by every message, both from the
        // send checks and from the handler.
        v = getLayoutInflater().inflate(R.layout.dialog_view, null);
        toast_txt = (TextView) v.findViewById(R.id.toast_txt);
        dialog = new BaseDialog(SendMsgActivity.this, v);//,创建一个Dialog
        dialog.setCanceledOnTouchOutside(false);
        // One Runnable instance is reused for every run; each send click gives it a new Thread
        // stored in its worker field.
        myThread =new SendMsgThread();
        // Cancelling sets paused, and the worker checks it before the next number, so the number
        // already in progress is still sent and counted.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                myThread.pauseSend();
                Log.d("shao","stopTHread");
            }
        });

    }
    Dialog dialog ;
    View v ;
    TextView toast_txt;


    Handler handler;

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so selection broadcasts are handled only while
        // the screen is in front.
        unregisterReceiver(broadcastReceiver);
     }

    @Override
    protected void onResume() {
        super.onResume();
        intentFilter.addAction("com.elvifen.eduapp.Sendmsg");
        registerReceiver(broadcastReceiver, intentFilter);
  }

    /**
     * 本地联系人
     */
    public void loadry() {
        // Reads every phone row of the device contacts sorted by sort key. Spaces are removed,
        // rows shorter than 11 characters are dropped and the rest keep their last 11, so "+86 138
        // 0000 0000" becomes "+8613800000000" and then "13800000000".
        Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;// 联系人电话的Uri
        String[] projection = { // 查询的列
                ContactsContract.CommonDataKinds.Phone._ID,//"_id"
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,// 名字
                ContactsContract.CommonDataKinds.Phone.NUMBER,// 电话
                ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY,// 排序键
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID//, 联系人的ID
        };
        Cursor cursor = getContentResolver().query(uri, projection, null, null,
                "sort_key COLLATE LOCALIZED asc");// 按照sort_key升序查詢
        // With a null or empty cursor no adapter is set, and showSelected then skips this list.
        if (cursor != null && cursor.getCount() > 0) {
            List<Hashtable> list = new ArrayList<Hashtable>();
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                // Column indexes 1 to 3 follow the projection order: name, number, sort key.
                String name = cursor.getString(1);
                String number = cursor.getString(2);
                number = number.replaceAll(" ","");
                String sortKey = cursor.getString(3);
                int contactIdCol = cursor
                        .getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID);
                int contactlID = cursor.getInt(contactIdCol);
                Hashtable ht = new Hashtable();
                // These map keys are the input handed to getDataForMsgLocal below when it builds
                // the tree nodes.
                ht.put("userid",contactlID);
                ht.put("name",name);
                ht.put("photo","");
                // 只保留号码的后11位
                if(number.length()>=11){
                    ht.put("phone",number.substring(number.length()-11,number.length()));
                    list.add(ht);
                }
            }
            // If no contact has a number of 11 or more characters, the local list gets no adapter
            // at all.
            if(list.size()>0){
                Log.d(TAG,"===list.size="+list.size());
                NodeJson dj = new NodeJson();
                SendmsgBdAdapter ta = new SendmsgBdAdapter(this,dj.getDataForMsgLocal(list,this), bdList);
                ta.setCheckBox(true); //设置选择框
                ta.setExpandedCollapsedIcon(R.drawable.group_unfold_arrow, R.drawable.group_fold_arrow); //设置图片
                ta.setExpandLevel(1);
                bdList.setAdapter(ta);
            }
        }
        // The cursor is closed whether or not any rows were used.
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * 单位
     */
    public void loadunit() {
        // Reads the cached unit directory for key "txlzzjg" under the stored UNITID (default "-1")
        // and expects message.departmentuserlst. On a JSONException the list keeps no adapter, the
        // progress dialog is closed and the error is logged.
        try {
            DatabaseOperation db = new DatabaseOperation();
            String dwtxljson = db.getTable_txl(SendMsgActivity.this,"txlzzjg", sharedPreferences.getString(
                    "UNITID", "-1"));
            Log.d(TAG,"=loadunit===dwtxljson==="+dwtxljson);
            // A null or empty string leaves the unit list without an adapter.
            if (!"".equals(dwtxljson) && dwtxljson != null) {
                JSONObject dwObjs = new JSONObject(dwtxljson);
                JSONObject msgObj = dwObjs.getJSONObject("message");
                JSONArray deparray = msgObj.getJSONArray("departmentuserlst");
                NodeJson unitnj = new NodeJson();
                SendmsgDwAdapter unitta = new SendmsgDwAdapter(this,unitnj.getDataForMsgUnit(deparray,this),
                        dwList,false ,sharedPreferences.getString("", ""));
                unitta.setCheckBox(true);
                unitta.setExpandedCollapsedIcon(R.drawable.group_unfold_arrow, R.drawable.group_fold_arrow); //设置图片
                unitta.setExpandLevel(1);
                dwList.setAdapter(unitta);
            }
        }
        catch (JSONException e) {
            UIHelper.closeProgressDialog();
            Log.d(TAG, "====JSONException===" + e.toString());
        }
    }

    /**
     * 业务通讯录
     */
    public void loadyw() {
        // Same flow as loadunit, but for key "txlywlxr" and the array message.contactuserlst.
        try {
            DatabaseOperation db = new DatabaseOperation();
            String ywtxljson = db.getTable_txl(SendMsgActivity.this,"txlywlxr", sharedPreferences.getString(
                    "UNITID", "-1"));
            if (!"".equals(ywtxljson) && ywtxljson != null) {
                JSONObject ywObjs = new JSONObject(ywtxljson);
                JSONObject msgObj = ywObjs.getJSONObject("message");
                JSONArray conarray = msgObj.getJSONArray("contactuserlst");
                NodeJson ywnj = new NodeJson();
                SendmsgYwAdapter ywta = new SendmsgYwAdapter(this,ywnj.getDataForMsgYw(conarray,this),ywList);
                ywta.setCheckBox(true);
                ywta.setExpandedCollapsedIcon(R.drawable.group_unfold_arrow, R.drawable.group_fold_arrow); //设置图片
                ywta.setExpandLevel(1);
                ywList.setAdapter(ywta);
            }
        }
        catch (JSONException e) {
            UIHelper.closeProgressDialog();
            Log.d(TAG, "====JSONException===" + e.toString());
        }
    }

    /**
     * Rebuilds selListPhone from scratch each time the "com.elvifen.eduapp.Sendmsg" broadcast
     * arrives. Lists are read in the order local, unit, business, and only leaf nodes whose isuser
     * is "1" count. A number already taken from an earlier list is skipped and counted only under
     * the first list.
     */
    public void showSelected() {
        // A new list on every call, so numbers whose nodes were unchecked drop out instead of
        // lingering from an earlier count.
        selListPhone = new ArrayList();
        // 本地
        List<Node> nodes;
        int intselcount = 0;
        if (bdList.getAdapter() != null) {
            nodes = ((SendmsgBdAdapter) bdList.getAdapter()).getSeletedNodes();
            for (int i = 0; i < nodes.size(); i++) {
                Node n = nodes.get(i);
                // Group nodes and leaves whose isuser is not "1" add nothing, even when checked.
                if (n.isLeaf() && n.getIsuser().equals("1")) {
                    boolean blnphone = false;
                    if (selListPhone.size() > 0) {
                        for (int m = 0; m < selListPhone.size(); m++) {
                            // Linear scan comparing by string value, so the cost grows with the
                            // square of the number of selected leaves.
                            if (n.getValue().equals(String.valueOf(selListPhone.get(m)))) {
                                blnphone = true;
                                break;
                            }
                        }
                    }
                    if (!blnphone) {
                        selListPhone.add(n.getValue());
                        intselcount++;
                    }
                }
            }
        }
        String showbdtext = "";
        // Each per-list count covers only numbers that list added for the first time.
        if (intselcount > 0) {
            showbdtext = "本地" + intselcount + "人" + "    ";
        }
        // 单位
        int intseldwcount = 0;
        if (dwList.getAdapter() != null) {
            List<Node> nodesdw = ((SendmsgDwAdapter) dwList.getAdapter()).getSeletedNodes();
            for (int i = 0; i < nodesdw.size(); i++) {
                Node ndw = nodesdw.get(i);
                if (ndw.isLeaf() && ndw.getIsuser().equals("1")) {
                    boolean blnphone = false;
                    if (selListPhone.size() > 0) {
                        for (int m = 0; m < selListPhone.size(); m++) {
                            if (ndw.getValue().equals(String.valueOf(selListPhone.get(m)))) {
                                blnphone = true;
                                break;
                            }
                        }
                    }
                    if (!blnphone) {
                        selListPhone.add(ndw.getValue());
                        intseldwcount++;
                    }
                }
            }
        }
        String showdwtext = "";
        if (intseldwcount > 0) {
            showdwtext = "单位" + intseldwcount + "人" + "    ";
        }
        // 业务通讯录
        int intselywcount = 0;
        if (ywList.getAdapter() != null) {
            List<Node> nodesyw = ((SendmsgYwAdapter) ywList.getAdapter()).getSeletedNodes();
            for (int i = 0; i < nodesyw.size(); i++) {
                Node nyw = nodesyw.get(i);
                if (nyw.isLeaf() && nyw.getIsuser().equals("1")) {
                    boolean blnphone = false;
                    if (selListPhone.size() > 0) {
                        for (int m = 0; m < selListPhone.size(); m++) {
                            if (nyw.getValue().equals(String.valueOf(selListPhone.get(m)))) {
                                blnphone = true;
                                break;
                            }
                        }
                    }
                    if (!blnphone) {
                        selListPhone.add(nyw.getValue());
                        intselywcount++;
                    }
                }
            }
        }
        String showywtext = "";
        if (intselywcount > 0) {
            showywtext = "业务" + intselywcount + "人" + "    ";
        }
        Log.d(TAG, "====selListPhone===" + selListPhone.toString());

        // The summary order is unit, business, local, unlike the collection order; with 2 local
        // and 3 unit numbers it reads "选择单位3人    本地2人    ".
        String msg = showdwtext + showywtext + showbdtext;
        if ("".equals(msg)) {
            msg = "选择0人";
        } else {
            msg = "选择" + msg;
        }
        showtxt.setText(msg);

    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.sendmsgback_btn) {
            SendMsgActivity.this.finish();
        }
        // If no broadcast has arrived yet, selListPhone is null and sendMessage shows the
        // empty-recipient text instead of starting a run.
        if (id == R.id.sendmsg_btn) {
            sendCount =0;
            dialog.setCanceledOnTouchOutside(false);
            sendMessage(msgEt.getText().toString(), selListPhone);
        }
        if (id == R.id.bendi_btn) {
            // 本地联系人
            btnbd.setBackgroundResource(R.drawable.fenzu_p_bg);
            btndw.setBackgroundResource(R.drawable.fenzu_c_bg);
            btnyw.setBackgroundResource(R.drawable.fenzu_c_bg);
            bdList.setVisibility(View.VISIBLE);
            dwList.setVisibility(View.GONE);
            ywList.setVisibility(View.GONE);
        }
        if (id == R.id.zuzhijg_btn) {
            btnbd.setBackgroundResource(R.drawable.fenzu_c_bg);
            btndw.setBackgroundResource(R.drawable.fenzu_p_bg);
            btnyw.setBackgroundResource(R.drawable.fenzu_c_bg);
            bdList.setVisibility(View.GONE);
            dwList.setVisibility(View.VISIBLE);
            ywList.setVisibility(View.GONE);
        }
        if (id == R.id.yewujg_btn) {
            btnbd.setBackgroundResource(R.drawable.fenzu_c_bg);
            btndw.setBackgroundResource(R.drawable.fenzu_c_bg);
            btnyw.setBackgroundResource(R.drawable.fenzu_p_bg);
            bdList.setVisibility(View.GONE);
            dwList.setVisibility(View.GONE);
            ywList.setVisibility(View.VISIBLE);
        }
    }


    /**
     * 发送短信
     */
    public void sendMessage(String msg,  ArrayList sendLists) {
        // Checks run in order: empty text, then more than 60 chars by String.length, then no
        // recipients. Only the last branch starts a worker, and the other branches leave the
        // dialog cancellable so the user can close it.
        if(!(msg==null || msg.equals(""))){
            if(msg.length()>60){
                showContent ="消息内容不能超过60个字符";
                toast_txt.setText(showContent);
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
            }else{
                if(sendLists==null || sendLists.size() ==0){
                    showContent ="发送人不能为空";
                    toast_txt.setText(showContent);
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.show();
                }else{
                    showContent ="准备发送短信";
                    toast_txt.setText(showContent);
                    dialog.show();
                    // Must come before the thread starts, because paused is true at first and the
                    // run would otherwise post code 4 at once.
                    myThread.startSend();
                    Thread worker = new Thread(myThread);
                    // Set before start so the new thread passes the identity check in run; an
                    // older thread from an earlier run sees the mismatch and stops.
                    myThread.worker = worker;
                    worker.start();
                }
            }
        }else{
            showContent ="消息内容不能为空";
            toast_txt.setText(showContent);
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }
    }

    /**
     * divideMessage splits the text into parts that each fit one SMS, and each part goes to the
     * same number. No sent or delivery PendingIntents are passed, so the counts shown reflect
     * calls made, not delivery results.
     */
    public void sendMessage(String message ,String phoneNumber) {
        SmsManager smsManager = SmsManager.getDefault();
        // 长短信拆分后逐条发送
        List<String> divideContents = smsManager.divideMessage(message);
        for (String text : divideContents) {
            smsManager.sendTextMessage(phoneNumber, null, text, null, null);
        }
    }

    SendMsgThread myThread ;

    class SendMsgThread implements Runnable {
        /**
         * Starts true and is flipped only by startSend and pauseSend. It is volatile so the worker
         * sees a change made on the UI thread.
         */
        private volatile boolean paused = true;
        private volatile Thread worker;
        @Override
        public void run(){
            if(selListPhone != null ){
                for (int k = 0; k < selListPhone.size(); k++) {
                      // Stops this thread once a newer run has replaced worker, so two loops never
                      // send for the same click.
                      if(Thread.currentThread() != worker){
                          return;
                      }
                      // Checked before each number, so a pause stops the run between numbers and
                      // posts code 4.
                      if(paused){
                          Message msg=new Message();
                          msg.what=4;
                          handler.sendMessage(msg);
                          return;
                     }else{
                        // The text is read from the EditText at send time, so an edit made during
                        // a run changes later messages.
                        sendMessage(msgEt.getText().toString(), selListPhone.get(k).toString());
                        try {
                            // One-second gap between numbers. An interrupt is only logged, and the
                            // loop goes on.
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // Checked again after the sleep so a replaced thread never increments the
                        // shared sendCount.
                        if(Thread.currentThread() != worker){
                            return;
                        }
                        sendCount++;
                        // With 3 numbers, the first two sends post code 2 and the third, where
                        // sendCount reaches 3, posts code 3.
                        if(sendCount == selListPhone.size()){
                            Message msg=new Message();
                            msg.what=3;
                            handler.sendMessage(msg);
                        }else{
                            Message msg=new Message();
                            msg.what=2;
                            handler.sendMessage(msg);
                        }
                    }
                }
            }
        }
        /**
         * Called from the dialog's cancel listener on the UI thread. The worker reads the flag
         * without the lock, relying on volatile.
         */
        public synchronized void pauseSend(){
            paused = true;
        }
        public synchronized void  startSend(){
            paused = false;
        }
    }

}
