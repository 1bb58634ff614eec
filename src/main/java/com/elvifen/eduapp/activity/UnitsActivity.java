/*
 * Shows a searchable, paged list of schools fetched from a directory JSP. Tapping a school stores
 * its home URL as the app's main URL and opens the login screen. onCreate builds the list and
 * footer and calls onRefresh, and onRefresh, search and the footer button all lead into downData.
 * downData sends the search text, city and page number, then hands the parsed reply to initData.
 * pageIndex, refresh and list are shared by these paths: a failed or offline load-more rolls
 * pageIndex back, and refresh or page 1 makes the next reply replace rows rather than append them.
 */
package com.elvifen.eduapp.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.elvifen.eduapp.AppManager;
import com.elvifen.eduapp.BaseActivity;
import com.elvifen.eduapp.R;
import com.elvifen.eduapp.adapter.UnitsAdapter;
import com.elvifen.eduapp.models.JSONModel;
import com.elvifen.eduapp.ui.PullToRefreshListView;
import com.elvifen.eduapp.utils.ApiCallback;
import com.elvifen.eduapp.utils.ApiClient;
import com.elvifen.eduapp.utils.Networkstate;
import com.elvifen.eduapp.utils.SessionManager;
import com.elvifen.eduapp.utils.StringUtils;
import com.elvifen.eduapp.utils.UIHelper;
import com.orhanobut.logger.Logger;
import com.tencent.android.tpush.XGPushManager;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnitsActivity extends BaseActivity implements View.OnClickListener,
		 AdapterView.OnItemClickListener ,PullToRefreshListView.OnRefreshListener {
	
	public static final String tcode = "historymsg";
	public static final String TAG = "MessagesActivity";
	public LayoutInflater inflater;
	private PullToRefreshListView list_view;
	private UnitsAdapter unitsAdapter;
	/**
	 * Current search text, read from the search box by onRefresh and search and sent as the first
	 * part of the request key.
	 */
	private String value="";
	/**
	 * Rows shown by the adapter. Each is a Hashtable built in initData with url, icon, name, id,
	 * version and place keys, and onItemClick reads it by row position.
	 */
	private List  list = new ArrayList();
	private int intcount = 0;
	/**
	 * Page number sent with each request, starting at 1. The footer button increments it, and it
	 * is decremented again when that load fails.
	 */
	private int pageIndex = 1;
	/**
	 * A reply with at least this many rows shows the load-more footer; a shorter one hides it.
	 */
	private int numperpage = 20;
	/**
	 * Set by onRefresh so that initData clears the old rows before adding the first page.
	 */
	private boolean refresh = false;
	public static final int LOCATION_COUTN = 2;	//地位到的次数
	private SharedPreferences sharedPreferences;  
	/**
	 * Sent as the middle part of the request key; nothing in this class assigns it, so it stays
	 * empty.
	 */
	private String city = "";
	private Button footerMoreBtn;
	private View footerView ;
	public boolean myscroll = false;
	public long lastBackTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Any exception during setup is swallowed, so a failure here leaves the screen partly
		// built instead of crashing.
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.units);
			getLocation(null);
			initTopView(this);
			top_title_txt.setText("更多学校");
			top_imgbtnr.setVisibility(View.VISIBLE);
			Drawable drawable= getResources().getDrawable(R.mipmap.blue_search_btn);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			top_imgbtnr.setCompoundDrawables(drawable, null, null, null);
			
			// A non-empty "title" extra hides the back button, and onKeyDown then uses the
			// double-press exit instead of plain finish.
			if(!StringUtils.isNull(getIntent().getStringExtra("title"))){
				top_title_txt.setText(getIntent().getStringExtra("title"));
				top_back_btn.setVisibility(View.GONE);
			}
			
			initSearchView(this);
			sharedPreferences = getSharedPreferences("ELVIFEN_NEWAPP_SP", MODE_PRIVATE);
	    	inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    	footerView = inflater.inflate(R.layout.footer_view, null);
	    	footerMoreBtn = (Button) footerView.findViewById(R.id.footer_more_btn);
	    	footerMoreBtn.setOnClickListener(this);
			list_view = (PullToRefreshListView) findViewById(R.id.list_view);
			unitsAdapter = new UnitsAdapter(this, list,list_view);
			list_view.setOnRefreshListener(this);
			list_view.setAdapter(unitsAdapter);
			list_view.setOnItemClickListener(this);
			// The footer is added once and afterwards only shown or hidden; it starts hidden until
			// a full page arrives.
			list_view.addFooterView(footerView);
			list_view.hideFooterView();
	    	list_view.setOnRefreshListener(this);
	    	// Loads page 1 immediately, using whatever is in the search box.
	    	onRefresh();
		} catch (Exception e) {
		}
	}
	
	public void getLocation(View view){
	}
	
	@Override
	public void imgbtnRight(View v) {
		showSearchView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.footer_more_btn:
			// pageIndex advances before the request, and the failure paths move it back. The
			// button is disabled meanwhile, so a second tap cannot advance it twice.
			pageIndex++;
			footerMoreBtn.setText("正在加载更多...");
			footerMoreBtn.setEnabled(false);
			downData();
			break;
		default:
			break;
		}
	}

	@Override 
	public void search(View v) {
		value = search_value_edt.getText().toString().trim();
		// Unlike onRefresh this does not set refresh, but pageIndex 1 still makes onSuccessToJson
		// start a new list, so the results replace the old ones.
		pageIndex = 1;
		downData();
	}
	
	public void downData(){
		// When offline, an attempted load-more is undone (page 3 goes back to 2) and the
		// pull-to-refresh header is released.
		if(!Networkstate.isNetworkAvailable(this)){
			if(pageIndex>1){
				pageIndex--;
				footerMoreBtn.setEnabled(true);
				footerMoreBtn.setText("点击加载更多");
			}
			list_view.onRefreshComplete();
			UIHelper.showTip(this,getResources().getString(R.string.neterror));
		}else{
			UIHelper.showProgressDialog(UnitsActivity.this);
			// The query is one dash-joined string: search text "abc", an empty city and page 2
			// give "abc--2".
			ApiClient.getGeneralJsonFromJSP(UnitsActivity.this, "http://www.school-directory.example/SoftRegister/outpack/search_school_for_mobile.jsp", value+"-"+city+"-"+pageIndex, new ApiCallback() {
				
				@Override
				public void onSuccessToJson(JSONObject json) {
					try {
						// JSONObject.get throws for a missing key rather than returning null, so a
						// reply without "msg" lands in the JSONException branch.
						if(json.get("msg")!=null){
							if(pageIndex==1){
								// A fresh list for page 1 drops the earlier rows; the adapter
								// keeps the old list until initData calls setDatas.
								list = new ArrayList();
							}
							initData(json);
						}else{
							UIHelper.showTip(UnitsActivity.this, getResources().getString(R.string.data_error));
						}
					} catch (JSONException e) {
						UIHelper.showTip(UnitsActivity.this, getResources().getString(R.string.data_error));
						if(pageIndex>1){
							pageIndex--;
							footerMoreBtn.setEnabled(true);
							footerMoreBtn.setText("点击加载更多");
						}
					}finally{
						// Runs after both a success and a parse error, so the refresh header and
						// progress dialog are released after every reply.
						list_view.onRefreshComplete();
						UIHelper.closeProgressDialog();
					}
					
				}
				
				@Override
				public void onSuccess(JSONModel jsonModel) {
					
				}
				
				@Override
				public void onFail() {
					// Same rollback as the offline branch, keeping pageIndex on the last page that
					// actually loaded.
					if(pageIndex>1){
						pageIndex--;
						footerMoreBtn.setEnabled(true);
						footerMoreBtn.setText("点击加载更多");
					}
					list_view.onRefreshComplete();
					UIHelper.closeProgressDialog();
					UIHelper.showTip(UnitsActivity.this,getResources().getString(R.string.service_error));
				}
			});
		}
	}
	

	@Override
	public void onRefresh() {
		// Pull-to-refresh reuses the current search text and restarts from page 1.
		value = search_value_edt.getText().toString().trim();
		pageIndex = 1;
		refresh = true;
		downData();
	}
	

	public void initData(JSONObject messagelist_json) {
		try {
			Logger.json(messagelist_json.toString());
			// An empty or missing "msg" means no match, so the list is reset to empty and shown.
			if(StringUtils.isNull(StringUtils.getString(messagelist_json,"msg"))){
				UIHelper.closeProgressDialog();
				UIHelper.showTip(UnitsActivity.this,getResources().getString(R.string.searcherror));
				list =  new ArrayList();
				unitsAdapter.setDatas(list);
				return;
			}else{
				JSONArray jsonArray = messagelist_json.getJSONArray("msg");
				// An empty array keeps the rows already loaded, so a load-more past the last page
				// leaves the earlier pages visible.
				if(jsonArray.length()==0){
					UIHelper.closeProgressDialog();
					UIHelper.showTip(UnitsActivity.this,getResources().getString(R.string.searcherror));
					unitsAdapter.setDatas(list);
					return;
				}
				intcount = 0;
				List<Map<String, String>> listClasses = new ArrayList<Map<String, String>>();
				for (int i = 0; i < jsonArray.length(); i++) {
					Hashtable cv = new Hashtable();
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					// A trailing "/" is appended to the home page, so the stored URL always ends
					// with it.
					cv.put("url", jsonObject.getString("school_home_page")+"/");
					cv.put("icon", jsonObject.getString("mobile_app_icon"));
					cv.put("name",jsonObject.getString("remark"));
					cv.put("id", StringUtils.getString(jsonObject,"school_id"));
					cv.put("version", jsonObject.getString("soft_type"));
					cv.put("place",jsonObject.getString("area_full_name"));
					listClasses.add(cv);
				}
				if (listClasses.size() > 0) {
					// With numperpage 20, a reply of 20 rows shows and re-enables the load-more
					// button, while 12 rows hides it as the last page.
					if(numperpage<=listClasses.size()){
						footerMoreBtn.setEnabled(true);
						footerMoreBtn.setText("点击加载更多");
						list_view.showFooterView();
					}else{
						list_view.hideFooterView();
					}	
					// refresh is used up once here, so later load-more pages append to the list.
					if(refresh==true){
						refresh = false;
						list.clear();
					}
					if(listClasses.size()>0){
						list.addAll(listClasses);
						unitsAdapter.setDatas(list);
					}
				}else{
					unitsAdapter.setDatas(list);
				}
			}
			list_view.onRefreshComplete();
		} catch (JSONException e) {
			UIHelper.closeProgressDialog();
			UIHelper.showTip(UnitsActivity.this,getResources().getString(R.string.data_error));
		}finally{
			// Closes the dialog on every path, including the early returns above.
			UIHelper.closeProgressDialog();
		}

	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
			
			
			// Before the new school's URL is saved, the push account is removed and the stored
			// login values are blanked in sharedPreferences.
			String user_id = base_sharedPreferences.getString("","");
			XGPushManager.delAccount(getApplicationContext(), user_id);
			SharedPreferences.Editor myEditor = sharedPreferences.edit();
			myEditor.putString("", "1");
			myEditor.putString("", "");
			myEditor.putString("USER_INFO", "");
			myEditor.putString("UNITID", "");
			// Rows are looked up at position - 1, so tapped position 1 reads list index 0.
			Hashtable ht = (Hashtable)list.get(position-1);
			// 切换单位清理Session即Cookie
			SessionManager.clearUnitSession(this);
			// 存该单位的域URL
			myEditor.putString("MAIN_URL", ht.get("url").toString());
			// commit writes synchronously, so MAIN_URL is stored before LoginActivity starts.
			myEditor.commit();
			Intent intent = new Intent();
			//点击Item进入登录界面
			intent.setClass(UnitsActivity.this, LoginActivity.class);
			intent.putExtra("url", ht.get("url").toString());
			Logger.d(ht.get("url").toString());
			intent.putExtra("name", ht.get("name").toString());
			intent.putExtra("id",ht.get("id").toString());
			intent.putExtra("icon", ht.get("icon").toString());
			startActivity(intent);
			finish();
			AppManager.getAppManager().AppExit(this);
	}
	
	@Override
	public void back(View v) {
		// A "login" extra makes backing out reopen LoginActivity before this screen finishes.
		if(!StringUtils.isNull(getIntent().getStringExtra("login"))){
			startActivity(new Intent(UnitsActivity.this,LoginActivity.class));
		}
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(!StringUtils.isNull(getIntent().getStringExtra("title"))){
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				//判断是否按下两次退出键，如2000毫秒内，则提示
				long now = System.currentTimeMillis();
				// The first press, or a press more than 2000 ms after the last one, shows the tip
				// and is consumed. A second press 1500 ms after the first calls AppExit instead.
				if (lastBackTime == 0 || (now - lastBackTime) > 2000) {
					UIHelper.showTip(this, "再按一次退出"+getString(R.string.app_name));
					lastBackTime = System.currentTimeMillis();
					return true;
				}else{//按了两次退出应用
					AppManager.getAppManager().AppExit(this);
				}
			}
			
		}else{
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				if(!StringUtils.isNull(getIntent().getStringExtra("login"))){
					startActivity(new Intent(UnitsActivity.this,LoginActivity.class));
				}
				finish();
			}
		}
		// Reached by the second back press and by other keys, so the default handling also runs.
		return super.onKeyDown(keyCode, event);
	}
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
}
