/*
 * Shows one contact's profile card and offers chat, chat-history deletion and SMS actions for that
 * person. The profile comes from the "ryinfo" map in the launching intent. When that map is
 * absent, empty or has no name, loadData fetches the user by the "userid" extra and fills the same
 * map before initData binds it to the views. initData sets jsrid, jsrname and phone, which msg,
 * clearmsg, smsyq and sms read later, so those actions depend on initData having run.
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
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elvifen.eduapp.BaseActivity;
import com.elvifen.eduapp.R;
import com.elvifen.eduapp.config.Urls;
import com.elvifen.eduapp.db.DatabaseOperation;
import com.elvifen.eduapp.models.JSONModel;
import com.elvifen.eduapp.utils.ApiCallback;
import com.elvifen.eduapp.utils.ApiClient;
import com.elvifen.eduapp.utils.AsyncImageLoader;
import com.elvifen.eduapp.utils.ImageUtils;
import com.elvifen.eduapp.utils.Logger;
import com.elvifen.eduapp.utils.Networkstate;
import com.elvifen.eduapp.utils.StringUtils;
import com.elvifen.eduapp.utils.UIHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TongxunluInfoActivity  extends BaseActivity{
	
	public static final String TAG = "jw";
	private TextView infonameTV, infomsTV, phoneTV, telTV, emailTV;
	private LinearLayout ll_1, ll_2, ll_3, ll_4, ll_5;
	private Drawable defaultDrawable;
	private AsyncImageLoader loader;
	/**
	 * jsrid, jsrname and phone are set in initData from ryinfo and read by the click handlers.
	 */
	private String jsrid, jsrname,phone,email,tel;;
	private ImageView imghead;
	private View backBtn;
	private ListView txlinfo_list_view;
	/**
	 * Map keyed by name, phone, tel, email, photo, userid, zcms, zwms and sex, either passed in by
	 * the caller or built by loadData.
	 */
	private HashMap ryinfo = null;
	/**
	 * Photo URLs handed to the gallery; initData appends the current photo each time it runs with
	 * a photo present.
	 */
	List<String> urls=new ArrayList<String>();
	SharedPreferences sharedPreferences;
	DatabaseOperation dbOperation = null;
	String userId = null;
	public String userid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tongxunluinfo);
	
		ll_1 = (LinearLayout) findViewById(R.id.ll_1);
		ll_2 = (LinearLayout) findViewById(R.id.ll_2);
		ll_3 = (LinearLayout) findViewById(R.id.ll_3);
		ll_4 = (LinearLayout) findViewById(R.id.ll_4);
		ll_5 = (LinearLayout) findViewById(R.id.ll_5);
		sharedPreferences = getSharedPreferences("ELVIFEN_NEWAPP_SP", MODE_PRIVATE);
		loader = new AsyncImageLoader(this);
		// Callers that set IS_HAVE_TEL get a view without btn1 and without the layout container.
		if (getIntent().getBooleanExtra("IS_HAVE_TEL", false)) {
			Button msmBtn = (Button)findViewById(R.id.btn1);
			msmBtn.setVisibility(View.GONE);
			
			LinearLayout allLayout = (LinearLayout)findViewById(R.id.layout);
			allLayout.setVisibility(View.GONE);
		}
		
		infonameTV = (TextView) findViewById(R.id.infoname);
		infomsTV = (TextView) findViewById(R.id.infoms);
		phoneTV = (TextView) findViewById(R.id.phone);
		telTV = (TextView) findViewById(R.id.tel);
		emailTV = (TextView) findViewById(R.id.email);
		imghead = (ImageView) findViewById(R.id.head_iv);

		ryinfo = (HashMap) getIntent().getSerializableExtra("ryinfo");
		Logger.d("ryinfo=" + ryinfo);
		userid = getIntent().getExtras().getString("userid");
		
		// A map without a usable name is treated as unloaded, so the full record is fetched; the
		// progress dialog opened here is closed in every branch of loadData.
		if (ryinfo == null || ryinfo.size() == 0 || StringUtils.isNull(ryinfo.get("name"))) {
			UIHelper.showProgressDialog(TongxunluInfoActivity.this);
			loadData();
		}else {
			initData();
		}
	}
	
	//根据userid查询用户详细信息
	private void loadData() {

		// Without a network the request is skipped and only the neterror tip is shown, leaving the
		// fields empty.
		if(Networkstate.isNetworkAvailable(this)== true){
			Map<String, String> params = new HashMap<String, String>();
			params.put("service", "userMobileBP.getUserById");
			params.put("userid", userid);
			Logger.d("" + params);
			ApiClient.getGeneralJson(this, params, new ApiCallback() {
				@Override
				public void onSuccess(JSONModel jsonModel) {
				}
				@Override
				public void onSuccessToJson(JSONObject jsonobject) {
					try {
						log(jsonobject.toString());
						if (ryinfo == null) {
							ryinfo = new HashMap();
						}
						JSONObject huifuJson = jsonobject.getJSONObject("message");
						JSONArray jsonArray= huifuJson.getJSONArray("user");
						// Each array element writes the same keys, so when several users come back
						// the last one's values remain.
						for(int i=0;i < jsonArray.length();i++){
							JSONObject obj=jsonArray.getJSONObject(i);
							Log.d(TAG, "====user_name=" + obj.getString("user_name"));
							ryinfo.put("userid", obj.getString("user_id"));
							ryinfo.put("phone", obj.getString("user_mobile"));
							ryinfo.put("tel", obj.getString("user_tel"));
							ryinfo.put("email", obj.getString("user_email"));
							ryinfo.put("name", obj.getString("user_name"));
							ryinfo.put("photo", obj.getString("user_photo"));
							ryinfo.put("sex", obj.getString("user_sex"));
							// Professional title and duty are optional in the response; empty
							// strings keep initData's text from showing "null".
							if(obj.has("user_doctor_professional")){
								ryinfo.put("zcms", obj.getString("user_doctor_professional"));
							}else{
								ryinfo.put("zcms", "");
							}
							if(obj.has("user_doctor_duties")){
								ryinfo.put("zwms", obj.getString("user_doctor_duties"));
							}else{
								ryinfo.put("zwms", "");
							}
						}
					}catch (JSONException e) {
						Log.d(TAG, "====JSONException===" + e.toString());
						UIHelper.closeProgressDialog();
						UIHelper.showTip(TongxunluInfoActivity.this, getResources().getString(R.string.data_error));
					}
					UIHelper.closeProgressDialog();
					initData();
				}
				@Override
				public void onFail(){
					UIHelper.closeProgressDialog();
					UIHelper.showTip(TongxunluInfoActivity.this, getResources().getString(R.string.service_error));
				}
			});
		}else{
			UIHelper.closeProgressDialog();
			UIHelper.showTip(TongxunluInfoActivity.this, getResources().getString(R.string.neterror));
		}	
	}
	
	public void initData(){
		try {
			// String.valueOf turns a missing key into the text "null" rather than throwing.
			infonameTV.setText(String.valueOf(ryinfo.get("name")));
			infomsTV.setText(ryinfo.get("zcms") + "  " + ryinfo.get("zwms"));
			Random random = new Random();
			//利用随机数在背景图上随机选择1-6张图片作为头像背景
			int randomInt = random.nextInt(6);
			int[] headBgs = new int[]{
				R.drawable.contact1,
				R.drawable.contact2,
				R.drawable.contact3,
				R.drawable.contact4,
				R.drawable.contact5,
				R.drawable.contact6
			};
			// nextInt(6) yields 0 to 5, so the index always falls inside headBgs; a value of 2
			// picks contact3. The background shows behind the photo loaded on the next line.
			imghead.setBackgroundResource(headBgs[randomInt]);
			ImageUtils.setImageUrl2(imghead,  String.valueOf(ryinfo.get("photo")), new AsyncImageLoader(this), 0);	
			
			jsrid = String.valueOf(ryinfo.get("userid"));
			jsrname = String.valueOf(ryinfo.get("name"));
			phone = String.valueOf(ryinfo.get("phone"));
			telTV.setText(String.valueOf(ryinfo.get("tel")));
			emailTV.setText(String.valueOf(ryinfo.get("email")));
			phoneTV.setText(String.valueOf(ryinfo.get("phone")));
			// The avatar becomes tappable only when a photo value is present; tapping opens the
			// gallery with the urls list.
			if (!StringUtils.isNull(String.valueOf(ryinfo.get("photo")))) {
				urls.add(String.valueOf(ryinfo.get("photo")));
				imghead.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(TongxunluInfoActivity.this, PhotoViewGalleryActivity.class);
						intent.putExtra(PhotoViewGalleryActivity.URLS, (Serializable) urls);
						startActivity(intent);
					}
				});
			}
		}catch(Exception e){
			Logger.d(e);
		}
	}
	
	@Override
	public void back(View v) {
		finish();
	}
	
	/** 消息 */
	public void msg(View v) {
		// Opens the chat screen for this contact with jsrid and jsrname from initData; the other
		// extras are fixed values plus a stored preference read with "-1" as default.
		Intent intent = new Intent(this, YuanneijiaoliuActivity.class);
		intent.putExtra("qjlid", jsrid);
		intent.putExtra("unreadcount", "1");
		intent.putExtra("qjlid2", sharedPreferences.getString("", "-1"));
		intent.putExtra("qjlname", jsrname);
		intent.putExtra("qjltype", "0");
		startActivity(intent);
	}
	
	/** 清除缓存 */
	
	public void clearmsg(View v) {
		// The database helper and the stored user id are captured before the dialog is built so
		// the confirm handler can use them.
		try {
			userId = sharedPreferences.getString("", "");
			dbOperation = new DatabaseOperation();
			//alert
			AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialog);
			builder.setTitle("删除缓存");
			builder.setMessage("您确定要删除和" + jsrname + "的聊天记录吗？");
			builder.setNegativeButton("取消",
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
						}

					});

			builder.setPositiveButton("确定",
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Deletion needs both ids; the where clause removes only table_msg
							// rows between the stored user (myid) and this contact (herid).
							if (StringUtils.isNull(jsrid) || StringUtils.isNull(userId)) {
								UIHelper.showTip(TongxunluInfoActivity.this, "缓存记录删除失败，请稍后再试……！");
							} else {
								int ret = dbOperation.deleteSQL(
										TongxunluInfoActivity.this, "table_msg",
										" myid=? and herid=?", new String[] {
												userId, jsrid });
								// The success tip appears for any non-negative return; a negative
								// result shows nothing.
								if (ret >= 0) {
									UIHelper.showTip(TongxunluInfoActivity.this, "缓存记录删除成功！");
								}
								
							}
						}
					});
			builder.create().show();
		} catch(Exception ed) {
			Logger.d(ed);
			UIHelper.showTip(TongxunluInfoActivity.this, "缓存记录删除失败，请稍后再试……！");
		}
	}
	
	/** 短信邀请 */
	public void smsyq(View v) {
		// Without a phone both SMS actions stop with a tip instead of launching the messaging app.
		if (StringUtils.isNull(phone)) {
			UIHelper.showTip(TongxunluInfoActivity.this, "对方未登记号码，不能发送短信！");
		} else {
			Uri uri = Uri.parse("smsto:" + phone);
			Intent it = new Intent(Intent.ACTION_SENDTO, uri);    
			// Prefills the message with the app name and Urls.DOWN_PATH as invitation text.
			it.putExtra("sms_body", getResources().getString(R.string.app_name) + "下载地址:" + Urls.DOWN_PATH);
			startActivity(it);
		}
	}
	
	/** 短信 */
	public void sms(View v) {
		if (StringUtils.isNull(phone)) {
			UIHelper.showTip(TongxunluInfoActivity.this, "对方未登记号码，不能发送短信！");
		} else {
			Uri uri = Uri.parse("smsto:" + phone);
			// Same smsto intent as smsyq but with no message body.
			Intent it = new Intent(Intent.ACTION_SENDTO, uri);      
			startActivity(it);
		}
	}
}
