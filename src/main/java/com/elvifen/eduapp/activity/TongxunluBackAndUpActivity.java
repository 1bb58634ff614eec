/*
 * Backs up the device's contacts to a server and restores them from it, and shows when each was
 * last done. getContact reads every contact with its phones and emails and builds a single-quoted
 * JSON-like string, which runnable_upload sends from a pool thread. runnable_download fetches a
 * person list, deletes local contacts with the same display name, and inserts each person through
 * a ContentProviderOperation batch. Both runnables report through the main-thread handler, which
 * drives one shared custom dialog, and on a "0" status they upsert the server's time string into
 * table_txl under the codes bftxlsj or hytxlsj for the current UNITID.
 */
package com.elvifen.eduapp.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elvifen.eduapp.BaseActivity;
import com.elvifen.eduapp.R;
import com.elvifen.eduapp.db.DatabaseOperation;
import com.elvifen.eduapp.models.JSONModel;
import com.elvifen.eduapp.ui.BaseDialog;
import com.elvifen.eduapp.utils.ApiCallback;
import com.elvifen.eduapp.utils.ApiClient;
import com.elvifen.eduapp.utils.DateFormat;
import com.elvifen.eduapp.utils.StringUtils;
import com.elvifen.eduapp.utils.ThreadManager;
import com.elvifen.eduapp.utils.UIHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本地通讯录备份与还原
 */
public class TongxunluBackAndUpActivity extends BaseActivity implements View.OnClickListener {

	public static final String TAG = "TongxunluBackAndUpActivity";

	/**
	 * Escapes backslashes first, then single and double quotes, so backslashes added for quotes
	 * are not doubled again; e.g. O'Neil becomes O\'Neil. A null input gives null, which is then
	 * concatenated as the text null.
	 */
	private static String esc(String s) {
		return s == null ? null : s.replace("\\", "\\\\").replace("'", "\\'").replace("\"", "\\\"");
	}

	/**
	 * 返回按钮
	 */
	private View backBtn;
	
	/**
	 * 备份按钮
	 */
	private Button bfBtn;
	
	/**
	 * 还原按钮
	 */
	private Button hyBtn;
	
	/**
	 * 上次备份时间
	 */
	private TextView bftxt;
	
	/**
	 * 上次还原时间
	 */
	private TextView hytxt;
	
	private ProgressDialog mydialog;
	
	/**
	 * 用户信息
	 */
	private SharedPreferences sharedPreferences;
	/**
	 * Sent as userId in the backup payload built by getContact; xm is sent as userName.
	 */
	private String ryxh; //人员信息
	private String xm; //人员姓名

	/**
	 * 消息处理者
	 */
	Handler handler;
	/**
	 * 标准对话框
	 */
	Dialog dialog;
	/**
	 * 自定义对话框基础层
	 */
	View v;
	/**
	 * 提示文字
	 */
	TextView toast_txt;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tongxunlubackandup);
		
		//返回按钮
		backBtn = this.findViewById(R.id.txlupback_btn);
		backBtn.setOnClickListener(this);
		
		//备份通讯录按钮
		bfBtn = (Button)this.findViewById(R.id.backtxlbtn);
		bfBtn.setOnClickListener(this);
		
		//还原通讯录按钮
		hyBtn = (Button)this.findViewById(R.id.uptxlbtn);
		hyBtn.setOnClickListener(this);
		
		//上次备份时间显示
		bftxt = (TextView)this.findViewById(R.id.bftxt);
		
		//上次还原时间显示
		hytxt = (TextView)this.findViewById(R.id.yhtxt);
		
		//获取用户信息
		sharedPreferences = getSharedPreferences("ELVIFEN_NEWAPP_SP", MODE_PRIVATE); 
		ryxh = sharedPreferences.getString("", "");
		xm = sharedPreferences.getString("NAME","");
		DatabaseOperation db = new DatabaseOperation();
		// The stored backup and restore time strings are looked up by code and the UNITID
		// preference, which falls back to "-1"; a label is only changed when the stored value is
		// non-empty.
		String bfsj=db.getTable_txl(TongxunluBackAndUpActivity.this,"bftxlsj",sharedPreferences.getString("UNITID", "-1"));
		String hysj=db.getTable_txl(TongxunluBackAndUpActivity.this,"hytxlsj",sharedPreferences.getString("UNITID", "-1"));
		if(!bfsj.equals("")){
			bftxt.setText("最后一次备份时间："+bfsj);
		}
		if(!hysj.equals("")){
			hytxt.setText("最后一次还原时间："+hysj);
		}
		
		// 获取“自定义对话框”需要用到的视图层
		v = getLayoutInflater().inflate(R.layout.dialog_view, null);
		toast_txt = (TextView) v.findViewById(R.id.toast_txt);

		// 创建“自定义对话框”实例
		dialog = new BaseDialog(TongxunluBackAndUpActivity.this, v);
		// Starts non-cancelable by outside touch so the progress text stays up; message 3 or 4
		// later allows outside-touch cancel.
		dialog.setCanceledOnTouchOutside(false);
		
		// Created in onCreate, so it handles messages on the main thread; the pool threads and API
		// callbacks post to it instead of changing the dialog directly. Code 2 only sets the text,
		// 3 sets the final result text and allows outside-touch cancel, and 4 does the same and
		// shows the dialog.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Log.d(TAG, "=======" + msg.what);
				switch (msg.what) {
				// 需要设置自定义对话框提示文字的
				case 2:
					toast_txt.setText(msg.obj + "");
					break;
				// 需要控制“自定义对话框”消失的
				case 3:
					toast_txt.setText(msg.obj + "");
					dialog.setCanceledOnTouchOutside(true);
					break;
				// 需要弹出“自定义对话框”的
				case 4:
					toast_txt.setText(msg.obj + "");
					dialog.setCanceledOnTouchOutside(true);
					dialog.show();
					break;
				default:
					break;
				}
			}
		};
	}

	@Override
	public void onClick(View v) {
		int i = v.getId();
		if(i == R.id.txlupback_btn){
			this.finish();
		}
		// The three ids differ, so at most one branch runs even though the checks are not chained
		// with else. Message 4 is queued before the work starts, so the dialog shows with the
		// progress text.
		if(i == R.id.backtxlbtn){  //备份通讯录
			Message msg = handler.obtainMessage();
			msg.what = 4;
			msg.obj = "正在备份本地通讯录数据……";
			this.handler.sendMessage(msg);
			
			// The contact query and upload run on a ThreadManager pool thread rather than the UI
			// thread.
			ThreadManager.getPool().execute(runnable_upload);
		}
		if(i == R.id.uptxlbtn){  //还原通讯录
			Message msg = handler.obtainMessage();
			msg.what = 4;
			msg.obj = "正在下载还原通讯录数据……";
			this.handler.sendMessage(msg);
			
			ThreadManager.getPool().execute(runnable_download);
		}
	}

	Runnable runnable_upload = new Runnable() {

		@Override
		public void run() {
			// An empty string means the contacts cursor had no rows, and nothing is sent.
			String locContact = getContact();  //获取本地通讯录中的联系人、手机号、邮箱
			
			if(!"".equals(locContact)){
				Map<String,String> params = new HashMap<String,String>();
				params.put("service", "clientBackUpBP.saveLocContact");
				params.put("loccontact", locContact);
				
				// Only onSuccessToJson and onFail report a result; onSuccess with a JSONModel is
				// left empty.
				ApiClient.getGeneralJson(TongxunluBackAndUpActivity.this, params,new ApiCallback() {
					
					@Override
					public void onSuccessToJson(JSONObject jsonobject) {
						Message msg = handler.obtainMessage();
						msg.what = 3;
						try {
							String statusCode = jsonobject.getString("statusCode");
							//获取服务器返回的时间串
							String strkey = jsonobject.getString("strkey");
							if ("0".equals(statusCode)) {
								//备份成功，把备份时间保存到本地数据库中
								DatabaseOperation dbxt = new DatabaseOperation();
								// The query tells whether a bftxlsj row already exists for this
								// unit: if it does, tContent and updateTime are updated, otherwise
								// a row is inserted with createTime and updateTime set to the same
								// current time.
								boolean blndb = dbxt.QueryDatabase(TongxunluBackAndUpActivity.this,"select tCode from table_txl where tCode='bftxlsj' and unitId="+sharedPreferences.getString("UNITID", "-1"));
								ContentValues xtpzvalues = new ContentValues();
								xtpzvalues.put("unitId", sharedPreferences.getString("UNITID",
										"-1"));
								xtpzvalues.put("tCode", "bftxlsj");
								xtpzvalues.put("tContent", strkey);
								String curdatetime = DateFormat.getStrCurrDatetime();
								Log.d(TAG, "==========blndb=="+blndb);							
								if (blndb) {
									xtpzvalues.put("updateTime", curdatetime);
									String[] wherextvalues = { "bftxlsj",
											sharedPreferences.getString("UNITID", "-1") };
									dbxt.UpdateDatabase(TongxunluBackAndUpActivity.this,"table_txl",xtpzvalues,"tCode=? and unitId=?",wherextvalues);
									
								} else {
									// 否则就插入
									xtpzvalues.put("createTime", curdatetime);
									xtpzvalues.put("updateTime", curdatetime);
									dbxt.InsertDatabase(TongxunluBackAndUpActivity.this,"table_txl", xtpzvalues);
								}
								// The label shows the raw server time string here, without the
								// "last backup time" prefix that onCreate adds.
								bftxt.setText(strkey);
								msg.obj = "备份本地通讯录联系人成功!";
							} else {
								msg.obj = "备份本地通讯录联系人失败!";
							}
						} catch (JSONException e) {
							Log.d(TAG, "====JSONException===" + e.toString());
							msg.obj = "备份本地通讯录联系人失败!";
						}
						Log.d(TAG, "====msg.obj===" + msg.obj);
						handler.sendMessage(msg);
					}

					@Override
					public void onSuccess(JSONModel jsonModel) {

					}

					@Override
					public void onFail() {
						Message msg = handler.obtainMessage();
						msg.what = 3;
						msg.obj = "备份本地通讯录联系人失败!";
						handler.sendMessage(msg);
					}

				});
			}else{
				// This path sends no handler message, so the dialog keeps its progress text.
				UIHelper.showTip(TongxunluBackAndUpActivity.this, "没有查询到本地联系人!");
			} 
		}
	};
	
	/**
	 * Restore makes a request with only the service name, and the server reply decides which
	 * people are written.
	 */
	Runnable runnable_download = new Runnable() {

		@Override
		public void run() {
			Map<String,String> params = new HashMap<String,String>();
			params.put("service", "clientBackUpBP.updateLocContact");
			
			ApiClient.getGeneralJson(TongxunluBackAndUpActivity.this, params,new ApiCallback() {

				@Override
				public void onSuccessToJson(JSONObject jsonobject) {
					Message msg = handler.obtainMessage();
					msg.what = 3;
					try {
						String statusCode = jsonobject.getString("statusCode");
						//获取服务器返回的时间串
						String strkey = jsonobject.getString("strkey");
						if ("0".equals(statusCode)) {
							JSONObject message =   jsonobject.getJSONObject("message");
							JSONArray pList = message.getJSONArray("pList");
							// Each person is handled separately: same-name contacts are deleted,
							// then one batch inserts a new raw contact with its name, phones and
							// emails.
							if(pList.length()>0){
								for (int i=0;i<pList.length();i++) {
									JSONObject people = pList.getJSONObject(i);
									String cName = people.getString("cName");
									
									// Any raw contact whose data row has this display name is
									// removed before the insert, so restoring twice does not
									// create duplicates of that name.
									delContactByName(TongxunluBackAndUpActivity.this,cName);//删除同名称的联系人
									
									ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>(); 
									// The list is new, so this is 0, the raw-contact insert; each
									// later row uses a back reference to take the new raw contact
									// id from that first result.
									int rawContactInsertIndex = ops.size();//索引，用于下面插入联系人姓名使用
									// ACCOUNT_TYPE and ACCOUNT_NAME are null, so the contact is
									// not tied to any sync account.
									ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)  
								              .withValue(RawContacts.ACCOUNT_TYPE, null)  
								              .withValue(RawContacts.ACCOUNT_NAME, null)  
								              .build()); 
									// With an empty cName, no structured-name row is added, and
									// the contact gets only phone and email rows.
									if(!cName.equals("")){
										ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)  
											  	.withValueBackReference(Phone.RAW_CONTACT_ID,rawContactInsertIndex)
												.withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)  
												.withValue(StructuredName.DISPLAY_NAME, cName)  
												.build()); 
									}
									
									JSONArray phones = people.getJSONArray("phones");
									for(int j=0;j<phones.length();j++){
										JSONObject phone = phones.getJSONObject(j);
										String bpNumber = phone.getString("bp_number");
										// The type is sent as text and converted to an int for the
										// Phone.TYPE column; emails below are handled the same
										// way.
										int bpType = StringUtils.StrToInt(phone.getString("bp_type"));
										
										ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)  
											  	.withValueBackReference(Phone.RAW_CONTACT_ID,rawContactInsertIndex)
												.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE) 
												.withValue(Phone.NUMBER, bpNumber)
												.withValue(Phone.TYPE, bpType)
												.build()); 
									}
									JSONArray emails = people.getJSONArray("emails");
									for(int j=0;j<emails.length();j++){
										JSONObject email = emails.getJSONObject(j);
										String beNumber = email.getString("be_number");
										int beType = StringUtils.StrToInt(email.getString("be_type"));
										
										ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)  
											  	.withValueBackReference(Phone.RAW_CONTACT_ID,rawContactInsertIndex)
												.withValue(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE) 
												.withValue(Email.ADDRESS, beNumber)
												.withValue(Email.TYPE, beType)
												.build()); 
									}
										
									// A failed batch is only printed; the loop goes on to the next
									// person, and the overall result is still reported as a
									// success.
									try {
										getContentResolver().applyBatch(  
										          ContactsContract.AUTHORITY, ops);  
									} catch (
								            Exception e) {  
								          e.printStackTrace();  
								    } 
								}
							}
							msg.obj = "还原通讯录联系人成功！";
							DatabaseOperation dbxt = new DatabaseOperation();
							// This is the same upsert as the backup path, but it uses code
							// hytxlsj, so restore and backup times are kept in separate rows for
							// each unit.
							boolean blndb = dbxt.QueryDatabase(TongxunluBackAndUpActivity.this,"select tCode from table_txl where tCode='hytxlsj' and unitId="+sharedPreferences.getString("UNITID", "-1"));
							ContentValues xtpzvalues = new ContentValues();
							xtpzvalues.put("unitId", sharedPreferences.getString("UNITID",
									"-1"));
							xtpzvalues.put("tCode", "hytxlsj");
							xtpzvalues.put("tContent", strkey);
							String curdatetime = DateFormat.getStrCurrDatetime();
							Log.d(TAG, "==========blndb=="+blndb);							
							if (blndb) {
								xtpzvalues.put("updateTime", curdatetime);
								String[] wherextvalues = { "hytxlsj",
										sharedPreferences.getString("UNITID", "-1") };
								dbxt.UpdateDatabase(TongxunluBackAndUpActivity.this,"table_txl",xtpzvalues,"tCode=? and unitId=?",wherextvalues);
								
							} else {
								// 否则就插入
								xtpzvalues.put("createTime", curdatetime);
								xtpzvalues.put("updateTime", curdatetime);
								dbxt.InsertDatabase(TongxunluBackAndUpActivity.this,"table_txl", xtpzvalues);
							}
							hytxt.setText(strkey);
						} else {
							msg.obj = "还原通讯录联系人失败!";
						}
					} catch (JSONException e) {
						Log.d(TAG, "====JSONException===" + e.toString());
						msg.obj = "还原通讯录联系人失败!";
					}
					Log.d(TAG, "====msg.obj===" + msg.obj);
					handler.sendMessage(msg);
				}

				@Override
				public void onSuccess(JSONModel jsonModel) {

				}

				// Network or request failure only sets the failure text; no contacts are changed.
				@Override
				public void onFail() {
					Message msg = handler.obtainMessage();
					msg.what = 3;
					msg.obj = "还原通讯录联系人失败!";
					handler.sendMessage(msg);
				}

			});
		}

	};
	
	/**
     * 得到手机通讯录的联系人和发邮箱以及手机号加入到需要的人的通讯录中
     * @return
     */
    public String getContact() {
        // The full Contacts table is read. For each contact, phones are queried only when
        // HAS_PHONE_NUMBER is above 0, and emails are always queried, each filtered by CONTACT_ID.
        Cursor cur = this.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);  
        StringBuffer peopleList = new StringBuffer();
        String result = "";
        
        // When there are no contacts, result stays "", and runnable_upload treats that as nothing
        // to back up.
        if (cur.moveToFirst()) {  
            int idColumn = cur.getColumnIndex(ContactsContract.Contacts._ID);  
            int displayNameColumn = cur.getColumnIndex(  
                    ContactsContract.Contacts.DISPLAY_NAME);  
  
            do {  
                // 获得联系人的ID号  
                String contactId = cur.getString(idColumn);  
                // 获得联系人姓名  
                String disPlayName = cur.getString(displayNameColumn);  
                System.out.println("contactId=:"
                        + contactId
                        + "  disPlayName=:"
                        + disPlayName);
                   
                // 查看该联系人是否有电话号码，没有则为0
                String phoneStr = "";
                int phoneCount = cur.getInt(cur.getColumnIndex(  
                ContactsContract.Contacts.HAS_PHONE_NUMBER));  
                  
                if (phoneCount > 0) {  
                    // 获得联系人的电话号码列表  
                    Cursor phones = this.getContentResolver().query(  
                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI,  
                            null,  
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId,   
                            null,null);  
                    if (phones.moveToFirst()) {  
                        do {  
                            String phoneType = phones.getString(phones.getColumnIndex(  
                                    ContactsContract.CommonDataKinds.Phone.TYPE));  
                            String phoneNumber = phones.getString(phones.getColumnIndex(  
                                    ContactsContract.CommonDataKinds.Phone.NUMBER));  
                            
                            // Each entry ends with a comma, and the comma after the last one is
                            // cut off below; for example, "{pType:'2',pNumber:'123'}," becomes
                            // ",phones:[{pType:'2',pNumber:'123'}]". Only values that pass through
                            // esc have their quotes escaped, and type and id values are inserted
                            // as they are.
                            phoneStr += "{"+"pType:'"+phoneType+"',"+"pNumber:'"+esc(phoneNumber)+"'},";
                        } while (phones.moveToNext());  
                    }
                    phones.close();
                }  
                // A contact with no phones still gets an empty phones array, so every person
                // object has both keys.
                if(!"".equals(phoneStr)){
                	phoneStr = ",phones:["+phoneStr.substring(0, phoneStr.length() - 1)+"]";
                }else{
                	phoneStr = ",phones:[]";
                }
                String emailStr = "";
              //查询该联系人email信息  
                Cursor emails = this.getContentResolver().query(  
                        ContactsContract.CommonDataKinds.Email.CONTENT_URI,  
                        null,  
                        ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = " + contactId,   
                        null,null);  
                // Email addresses are read from the generic DATA column, and their types from
                // TYPE.
                if(emails.moveToFirst())  
                {  
                    do   
                    {    
                        String emailType = emails.getString(emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE));    
                        String emailNumber = emails.getString(emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));    
                        
                        emailStr += "{"+"eType:'"+emailType+"',"+"eNumber:'"+esc(emailNumber)+"'},";
                    } while (emails.moveToNext());    
                }  
                emails.close(); 
                if(!"".equals(emailStr)){
                	emailStr = ",emails:["+emailStr.substring(0, emailStr.length() - 1)+"]";
                }else{
                	emailStr = ",emails:[]";
                }
                // Every person object ends with a comma, like the phone entries, so the final one
                // is trimmed when the list is wrapped.
                peopleList.append("{"+"cId:'"+contactId+"',"+"cName:'"+esc(disPlayName)+"'"+phoneStr+emailStr+"},");
            } while (cur.moveToNext());  
            // This is reached only when there is at least one contact, so peopleList is non-empty
            // and the substring drops exactly its trailing comma.
            result = "{userId:'"+esc(ryxh)+"',userName:'"+esc(xm)+"',clientSys:'Android',pList:["+peopleList.substring(0, peopleList.length() - 1)+"]}";
        }
        cur.close();
        return result;
  
    }  	

    /** 
     * 根据姓名匹配联系人。
     * 存在删除手机通讯录中该联系人的所有信息。谨慎使用！
     *  @param  context 应用上下文环境。 
     * @param  name 要删除的联系人姓名。 
     */  
    private void delContactByName(Context context,String name) {  
        // 匹配姓名。
        Cursor cursor = this.getContentResolver().query(Data.CONTENT_URI,  
                new String[] { RawContacts.Data.RAW_CONTACT_ID },  
                Data.DISPLAY_NAME + "=?", new String[] { name }, null); 
        // One list is shared across all matched rows and applied once per row, inside the loop,
        // rather than in a single batch at the end.
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        if (cursor.moveToFirst()) {  
            // 存在相同姓名的情况。 
            do {
                long Id = cursor.getLong(cursor.getColumnIndex(Data.RAW_CONTACT_ID));
                // Deleting through RawContacts removes the whole raw contact, with all of its data
                // rows, not just the name row that matched.
                ops.add(ContentProviderOperation.newDelete(  
                        ContentUris.withAppendedId(RawContacts.CONTENT_URI, Id)).build());  
                try {
					this.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
				} catch (Exception e) {
					e.printStackTrace();
				}
            } while (cursor.moveToNext());  
        }
        // The cursor is closed only after all deletes have been applied, because the loop reads
        // ids from it.
        cursor.close();
    }  
}
