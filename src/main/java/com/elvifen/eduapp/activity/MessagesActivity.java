/*
 * Shows the user's instant-message conversations in a pull-to-refresh list, with an unread count
 * on each row. On creation it draws any response cached in SQLite under tcode, then asks the list
 * to refresh. onRefresh calls downData when the network is up. A successful reply is cached and
 * then parsed by initData, which fills the adapter and broadcasts the total unread count. Two
 * broadcast receivers, registered in onCreate and unregistered in onDestroy, let other screens
 * trigger onRefresh. Tapping a row clears its count locally and opens YuanneijiaoliuActivity for
 * that conversation.
 */
package com.elvifen.eduapp.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvifen.eduapp.BaseActivity;
import com.elvifen.eduapp.R;
import com.elvifen.eduapp.adapter.MessageCountAdapter;
import com.elvifen.eduapp.models.JSONModel;
import com.elvifen.eduapp.ui.PullToRefreshListView;
import com.elvifen.eduapp.utils.ApiCallback;
import com.elvifen.eduapp.utils.ApiClient;
import com.elvifen.eduapp.utils.DateUtils;
import com.elvifen.eduapp.utils.Logger;
import com.elvifen.eduapp.utils.Networkstate;
import com.elvifen.eduapp.utils.StringUtils;
import com.elvifen.eduapp.utils.UIHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息列表
 */
public class MessagesActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener,PullToRefreshListView.OnRefreshListener{

	public static final String TAG = "MessagesActivity";
	private View backBtn;
	private PullToRefreshListView messagelist_view;

	private SharedPreferences sharedPreferences;
	private String userId;
	/**
	 * Rows from the last successful parse. onItemClick indexes into this list, so it has to match
	 * what the adapter shows.
	 */
	private List list = new ArrayList();
	/**
	 * Running sum of every row's count field. It is rebuilt on each parse and broadcast as the
	 * total unread count.
	 */
	private int intcount = 0;
	/**
	 * Cache key for the SQLite copy of the message response, set in onCreate to "historymsg" plus
	 * the user id.
	 */
	public String tcode = "";
	private String unitId;
	/**
	 * Refreshes only when the broadcast carries a data extra equal to "update"; any other value is
	 * ignored.
	 */
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	String data = intent.getExtras().getString("data");
		    if(data.equals("update")){
		    	onRefresh();
		    }
        }
	};
	/**
	 * Taken from the launching intent and passed unchanged to the conversation screen.
	 */
	public String  flag = null;
	private MessageCountAdapter messageAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Any exception during setup is only logged. The activity stays open with whatever was set
		// up before the failure.
		try{
			super.onCreate(savedInstanceState);
			setContentView(R.layout.messagelist_xxx);
			((TextView) findViewById(R.id.title)).setText(this.getIntent().getExtras().getString("title"));
			sharedPreferences = getSharedPreferences("ELVIFEN_NEWAPP_SP",MODE_PRIVATE);
			userId = sharedPreferences.getString("","");
			flag = this.getIntent().getExtras().getString("flag");
	    	tcode = "historymsg"+userId;
	    	// Read before loadCache so the cached list can be shown before any network reply
	    	// arrives.
	    	dataString = getDataFromSQLite(tcode,sharedPreferences);
	    	unitId = sharedPreferences.getString("UNITID", "-1");
	    	// intentFilterjl is a field created when the object is constructed, so it already
	    	// exists here.
	    	intentFilterjl.addAction("com.elvifen.eduapp.REFRESH_MSG_LIST");
	    	MessagesActivity.this.registerReceiver(this.broadcastReceiverjl,intentFilterjl);
			backBtn=findViewById(R.id.xxx_back_btn);
			backBtn.setOnClickListener(this);
			LinearLayout activity_main_layout = (LinearLayout)findViewById(R.id.activity_main_layout);
			// The launching intent must carry a bgcolor string that Color.parseColor accepts, such
			// as "#FFFFFF". Otherwise the exception ends setup at this point and is only logged.
			activity_main_layout.setBackgroundColor(Color.parseColor(this.getIntent().getExtras().getString("bgcolor")));
				messageAdapter = new MessageCountAdapter(this);
				messagelist_view = (PullToRefreshListView) findViewById(R.id.list_view);
				messagelist_view.setOnRefreshListener(this);
				messagelist_view.setAdapter(messageAdapter);
				messagelist_view.setOnItemClickListener(this);
				messagelist_view.hideFooterView();
				// Cached rows are drawn first, and only then is a refresh requested. The user sees
				// old data while the new data loads.
				loadCache();
				messagelist_view.requestRefresh();
				IntentFilter intentFilter = new IntentFilter("eduapp.broadcast.action"); 
				this.registerReceiver(this.broadcastReceiver,intentFilter);
		}catch (Exception e) {
			Logger.d(e);
		}
	}
	
	/**
	 * Unregisters both receivers that onCreate registered.
	 */
	public void onDestroy() {   
        super.onDestroy();    
        MessagesActivity.this.unregisterReceiver(broadcastReceiver);
        MessagesActivity.this.unregisterReceiver(broadcastReceiverjl);
    }
	
	@Override
	public void needRefresh() {
		this.onRefresh();
	}
	
	/**
	 * Opens MainGroupListActivity1 with type "2". Every screen this activity opens uses request
	 * code 5.
	 */
	public void msger(View view)
	{
		Intent in = new Intent(this, MainGroupListActivity1.class);
		in.putExtra("type", "2");
		startActivityForResult(in, 5);
		overridePendingTransition(R.anim.push_left_in,  R.anim.push_left_out);
	}
	
	public void msgers(View view)
	{
		Intent in = new Intent(this, SendMsgsActivity.class);
		startActivityForResult(in, 5);
		overridePendingTransition(R.anim.push_left_in,  R.anim.push_left_out);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.xxx_back_btn:
			finish();
			break;
		}
	}

    /**
     * Asks the MessageMobileBP.getReceiveInstantMessage service for the received-message summary.
     * The progress dialog appears only when onRefresh or loadCache has left isShowProgressDialog
     * true.
     */
    public void downData()
    {
    	if (isShowProgressDialog){
    		UIHelper.showProgressDialog(this);
    	}
    	Map<String,String> params = new HashMap<String, String>();
    	params.put("service", "MessageMobileBP.getReceiveInstantMessage");
    	ApiClient.getGeneralJson(this, params, new ApiCallback() {
				
				@Override
				public void onSuccessToJson(JSONObject jsonobject) {
					try {
						// Only statusCode "0" counts as success. The raw reply is saved before
						// parsing, so the next launch's loadCache can show it.
						if("0".equals(jsonobject.getString("statusCode"))){
							Logger.d(jsonobject);
							saveDataToSQLite(MessagesActivity.this, tcode, sharedPreferences, jsonobject);
							initData(jsonobject);
						}else {
							UIHelper.showTip(MessagesActivity.this,getResources().getString(R.string.downerror));
						}
					} catch (JSONException e) {
						Logger.d(e);
						UIHelper.showTip(MessagesActivity.this,getResources().getString(R.string.downerror));
					}finally{
						messagelist_view.onRefreshComplete();
						UIHelper.closeProgressDialog();
					}
				}
				
				@Override
				public void onSuccess(JSONModel jsonModel) {
					
				}
				
				@Override
				public void onFail() {
					// A failed request also ends the refresh and closes the dialog. Only the tip
					// differs from the JSON error path.
					UIHelper.closeProgressDialog();
					messagelist_view.onRefreshComplete();
					UIHelper.showTip(MessagesActivity.this,getResources().getString(R.string.service_error));
				}
		});
    }

	/**
	 * A second refresh trigger, matched on the intent action rather than on an extra.
	 */
	private BroadcastReceiver broadcastReceiverjl = new BroadcastReceiver()
  {
		public void onReceive(Context context,Intent intent)
    {
			String action = intent.getAction();
			Log.d("jw", "===action===" + action);
			if (action.equals("com.elvifen.eduapp.REFRESH_MSG_LIST")){
				onRefresh();
			}
    }
   };
     private IntentFilter intentFilterjl = new IntentFilter();
   
    /*****************************************
      *.method-name: onRefresh
      *.description: 下拉刷新数据
      *******************************************/
  
     public void onRefresh(){
  		// With a network, the dialog is shown only when nothing is cached under tcode, because
  		// otherwise the cached list is already on screen. Without a network, the refresh header is
  		// closed at once so it does not keep spinning.
  		if(Networkstate.isNetworkAvailable(this)){
  			if (StringUtils.isNull(getDataFromSQLite(tcode, sharedPreferences))) {
  				isShowProgressDialog = true;
  			}else{
  				isShowProgressDialog = false;			
  			}
  			downData();
  		}else{
  			UIHelper.showTip(this,getResources().getString(R.string.neterror));
  			messagelist_view.onRefreshComplete();
  		}  		
  	}
   
    /*****************************************
	  *.method-name: loadCache
	  *.description: 初始化界面
	  *******************************************/
	String dataString = "";
	/**
	 * Parses dataString once at startup. A cached, parsable response also turns off the progress
	 * dialog for the first refresh. A malformed cache is only logged.
	 */
	private void loadCache(){
		try{
			if(!StringUtils.isNull(dataString)){
				initData(new JSONObject(dataString));
		  		isShowProgressDialog = false;
			}
		}catch (JSONException e) {
			Logger.d(e);
		}
	}
  
	/*****************************************
	  *.method-name: initData
	  *.description: 解析JSON初始化数据
	  *******************************************/
	public void initData(JSONObject messagelist_json){
		try{
			ArrayList<Hashtable<String,String>> strresult = new  ArrayList<Hashtable<String,String>>();
			// A reply that fails validateResult empties the list view and shows a search error. No
			// count broadcast is sent, and list keeps its old rows.
			if(!StringUtils.validateResult(messagelist_json, "instantmessagelst")){
				UIHelper.closeProgressDialog();
				UIHelper.showTip(MessagesActivity.this,getResources().getString(R.string.searcherror));
				messageAdapter.setDatas(strresult,userId);
			}else{
				JSONArray jsonArray=messagelist_json.getJSONObject("message").getJSONArray("instantmessagelst");
				// Both are rebuilt from scratch on each parse, so rows and the total do not pile
				// up across refreshes.
				list = new  ArrayList();
				intcount = 0;
				for(int i=0;i<jsonArray.length();i++){
					Hashtable cv = new Hashtable();
					JSONObject jsonObject=jsonArray.getJSONObject(i);
					cv.put("add_userid", jsonObject.getString("add_userid"));
					cv.put("receive_userid", jsonObject.getString("receive_userid"));
					cv.put("add_sex",jsonObject.getString("user_sex"));
					cv.put("add_photo", jsonObject.getString("user_photo"));
					cv.put("add_user", jsonObject.getString("user_name"));
					cv.put("type", jsonObject.getString("instant_message_type"));
					cv.put("add_time", DateUtils.getDate(jsonObject.getString("add_time"),"yyyy-MM-dd HH:mm:ss"));
					cv.put("flag", jsonObject.getString("ar_flag"));
					cv.put("messagecount", jsonObject.getString("count"));
					// Example: rows with count "3" and "2" give intcount 5, which is broadcast as
					// message_count "5".
					intcount = intcount + StringUtils.StrToInt(jsonObject.getString("count"));
					String value=jsonObject.getString("instant_message_content");
					// Content containing "img" is shown as an image placeholder. Content
					// containing "embed" is shown as a voice placeholder. "img" is tested first,
					// so content with both becomes the image placeholder.
					if(value.indexOf("img")!=-1){
						value="[图片]";
					}
					else if(value.indexOf("embed")!=-1){
						value="[语音]";
					}
					cv.put("context",value);
					list.add(cv);
				}
				messageAdapter.setDatas(list,userId);
				// Sent only after the adapter has the new rows. It carries the total as a string.
				Intent bi = new Intent("com.elvifen.eduapp.message_count");
				bi.putExtra("message_count",String.valueOf(intcount));
				MessagesActivity.this.sendBroadcast(bi);
			}
		}catch (JSONException e) {
			UIHelper.closeProgressDialog();
			UIHelper.showTip(MessagesActivity.this,getResources().getString(R.string.data_error));
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position is shifted down by one to index list, so position 1 maps to the first row.
		// The count is zeroed only in this local copy; no request is sent here.
		Hashtable ht = (Hashtable)list.get(position-1);
		ht.put("messagecount", "0");
		list.set(position-1, ht);
		messageAdapter.setDatas(list,userId);
  		Object timeView = view.findViewById(R.id.time_tv);
		Object nameView = view.findViewById(R.id.name_tv);
		Object unreadView = view.findViewById(R.id.unread_tv);
		Object descView = view.findViewById(R.id.desc_tv);
		// The ids come from tags on the row's views, not from list.
		String cur_user_id = String.valueOf(((TextView)nameView).getTag());
		String mess_id = String.valueOf(((TextView)unreadView).getTag());
		String userName = String.valueOf(((TextView)nameView).getText());
  		Intent intent = new Intent(this,YuanneijiaoliuActivity.class);
		intent.putExtra("qjlname", userName);
		intent.putExtra("unreadcount", ((TextView)unreadView).getText().toString());
		String type = ((TextView)descView).getTag().toString();
		// Type "8" always uses the unread view's tag. Other types use it only when the time view's
		// tag is "0", and otherwise use the name view's tag.
		if("8".equals(type)){
			intent.putExtra("qjlid", mess_id);
		}else{
			if("0".equals(((TextView)timeView).getTag().toString())){
	  			intent.putExtra("qjlid", mess_id);
			}else{
				intent.putExtra("qjlid", cur_user_id);
			}
		}
		intent.putExtra("qjltype", type);
		intent.putExtra("flag", flag);
		// Passes the same bgcolor on, so the next screen must also receive a parsable colour.
		intent.putExtra("bgcolor", this.getIntent().getExtras().getString("bgcolor"));
  		startActivityForResult(intent, 5);
  		overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
	}
  
}
