/*
 * Shows a grid of contact-directory categories whose menu JSON is cached per unit in a local table
 * and refreshed from the server. onCreate binds mainList to the adapter, then loadTXLData reads
 * the cache on first entry. It goes to the network instead when the refresh button has set
 * isShowDialog or when no cache parses. downData stores the fresh JSON back into the cache before
 * initData rebuilds mainList from mTxltype, so the grid and the cache hold the same menu. Tapping
 * a cell hands that cell's type and typename to TrunActivity, and a second back press within two
 * seconds exits the app.
 */
package com.elvifen.eduapp.activity;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;

import com.elvifen.eduapp.AppManager;
import com.elvifen.eduapp.BaseActivity;
import com.elvifen.eduapp.R;
import com.elvifen.eduapp.TrunActivity;
import com.elvifen.eduapp.adapter.MainTXLAdapter;
import com.elvifen.eduapp.config.NineConfigure;
import com.elvifen.eduapp.db.DatabaseOperation;
import com.elvifen.eduapp.models.JSONModel;
import com.elvifen.eduapp.models.YiyuanJieshao;
import com.elvifen.eduapp.utils.ApiCallback;
import com.elvifen.eduapp.utils.ApiClient;
import com.elvifen.eduapp.utils.DateFormat;
import com.elvifen.eduapp.utils.Networkstate;
import com.elvifen.eduapp.utils.StringUtils;
import com.elvifen.eduapp.utils.UIHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通讯录
 */
public class MainTongXunluActivity extends BaseActivity implements
		View.OnClickListener {
	private final static String TAG = "SettingFragment";
	public static final String code = "tongxunlu";
	private boolean isSetLock = true;
	public long lastBackTime = 0;
	private SharedPreferences sharedPreferences;
	Vibrator vibrator;
	private YiyuanJieshao mTxltype;
	private ImageButton refimg;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
			// 是否点击返回键
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				long now = System.currentTimeMillis();
				// A lastBackTime of 0 means no earlier press, so the first press always shows the
				// tip.
				if (lastBackTime == 0 || now - lastBackTime > 2000) {
					UIHelper.showTip(this, "再按一次退出"
							+ getString(R.string.app_name));
					lastBackTime = System.currentTimeMillis();
					// Returning true consumes the key, so the default back handling does not
					// finish the activity.
					return true;
				} else {
					// After AppExit the method still falls through to super.onKeyDown.
					AppManager.getAppManager().AppExit(this);
				}
			}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sharedPreferences = this.getSharedPreferences("ELVIFEN_NEWAPP_SP",
				MODE_PRIVATE);
		sharedPreferences.getString("", "");
		setContentView(R.layout.main_txl);

		refimg=(ImageButton)findViewById(R.id.new_ref);
		refimg.setOnClickListener(this);
		// mainList is the adapter's backing list; later loads clear and refill this same instance
		// rather than replacing it, so the adapter keeps seeing the data.
		mainList = new ArrayList();
		gridView = (GridView) this.findViewById(R.id.gridView1);
		adapter = new MainTXLAdapter(this,mainList);
		gridView.setAdapter(adapter);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// 为GridView设置监听器
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only the type and typename keys written by initData are read here, and position
				// indexes mainList directly, so the list order must match the adapter order.
				String type = mainList.get(position).get("type");
				String typename = mainList.get(position).get("typename");
				
				TrunActivity.trunToActivity(MainTongXunluActivity.this, type,"",typename);
			}
		});
		
		loadTXLData();
	}

	private void loadTXLData()
	{
		// The refresh icon spins until a load path clears it: initData, a download failure, or no
		// network.
		Animation rotateAnimation = AnimationUtils.loadAnimation(this,  
                R.anim.rotate360);  
		refimg.startAnimation(rotateAnimation);
		
		// isShowDialog is false until the refresh button is pressed, so the first load prefers the
		// cache and a manual refresh always downloads.
		if (!isShowDialog)
		{
			getLocalTXLData();
		}
		else
		{
			downData();
		}
		
	}
	private void getLocalTXLData()
	{
		// The cache row is looked up by the fixed code and the UNITID preference, which falls back
		// to "-1" when unset.
		String cachedMenu=new DatabaseOperation().getTable_txl(this, this.code, sharedPreferences.getString("UNITID", "-1"));
		Log.d("jw", this+"=获取本地缓存="+cachedMenu.length());
		JSONObject jsonObject=null;
		try {
			// An empty or unparsable cache leaves jsonObject null, which sends the flow to
			// downData below.
			if (!StringUtils.isNull(cachedMenu))
			jsonObject = new JSONObject(cachedMenu);
		} catch (JSONException e) {
			Log.d(TAG, "JSONException=="+e.toString());
		}
		
		  
		  if (jsonObject!=null)
		  {
			  mTxltype= new YiyuanJieshao(jsonObject);
			  initData();

		  }
		  else
		  {
			  downData();
		  }
		
	}
	boolean isShowDialog=false;
	private void downData()
	{
		// Without a network only the spinner is stopped and a tip shown; the grid keeps whatever
		// it showed before.
		if (Networkstate.isNetworkAvailable(this)) {
			UIHelper.showProgressDialog(this);
			Map<String, String> params = new HashMap();
			// The service name and alias tell the server which menu to return.
			params.put("service", "newsMobileBP.getNewsType");
			params.put("alias", "txl");
			ApiClient.getGeneralJson(this, params, new ApiCallback() {
				@Override
				public void onSuccess(JSONModel jsonModel) {
				}

				@Override
				public void onFail() {
					refimg.clearAnimation();
					UIHelper.closeProgressDialog();
					UIHelper.showTip(MainTongXunluActivity.this, getResources()
							.getString(R.string.service_error));

				}

				@Override
				public void onSuccessToJson(JSONObject jsonobject) {
					log("通讯录菜单下载完成");
					mTxltype = new YiyuanJieshao(jsonobject);
					DatabaseOperation dbxt=new DatabaseOperation();
					// blndb is true when a row for this code and unit already exists, choosing
					// update over insert so each unit keeps one cached menu.
					boolean blndb=dbxt.QueryDatabase(MainTongXunluActivity.this, "select tCode from table_txl where tCode='tongxunlu' and unitId="+sharedPreferences.getString("UNITID", "-1"));
	                ContentValues xtpzvalues = new ContentValues();      
	                xtpzvalues.put("unitId", sharedPreferences.getString("UNITID", "-1"));
	                xtpzvalues.put("tCode", code);      
	                xtpzvalues.put("tContent", jsonobject.toString());
	                String curdatetime = DateFormat.getStrCurrDatetime();
	                Log.d(TAG, "==========blndb=="+blndb);
				         
	                if (blndb == true) {      
	                    // An update only refreshes updateTime; createTime is written just once, on
	                    // insert.
	                    xtpzvalues.put("updateTime", curdatetime);      
	                    String[] wherextvalues = { code, sharedPreferences.getString("UNITID", "-1")};  
	                    dbxt.UpdateDatabase(MainTongXunluActivity.this, "table_txl", xtpzvalues, "tCode=? and unitId=?",wherextvalues);  
	                } else {      
	                    xtpzvalues.put("createTime", curdatetime);      
	                    xtpzvalues.put("updateTime", curdatetime); 
	                    dbxt.InsertDatabase(MainTongXunluActivity.this, "table_txl", xtpzvalues);      
	                }

					// The cache is written before the grid is rebuilt, so the next start without a
					// refresh shows this same menu.
					initData();
					
					UIHelper.closeProgressDialog();
					refimg.clearAnimation();
				
				}
			});
		} else {
			refimg.clearAnimation();
			UIHelper.showTip(this, getResources().getString(R.string.neterror));
		}
	}
	
	GridView gridView = null;
	List<Map<String, String>> mainList = null;
	MainTXLAdapter adapter=null;
	public void initData() {
		
		if (mTxltype!=null)
		{

			try {
				// Notifying after the clear keeps the adapter in step with the emptied list before
				// it is refilled below.
				mainList.clear();
				adapter.notifyDataSetChanged();
				List<YiyuanJieshao.JieshaoType> yiyuanlst = mTxltype
						.getYiyuanTypeList();
				for (int m = 0; m < yiyuanlst.size(); m++) {
					YiyuanJieshao.JieshaoType jj = yiyuanlst.get(m);
					Map<String, String> map = new HashMap();
					// tid, name and img are not read in this class; type and typename feed the
					// click handler.
					map.put("tid", jj.type_id);
					map.put("name", jj.type_name);
					map.put("img", jj.iconurl);
					map.put("type", jj.alias);
					map.put("typename", jj.type_name);
					mainList.add(map);
				}
				adapter.notifyDataSetChanged();
			} catch (Exception e) {
				// Any exception while reading the type list is logged and reported with a tip; the
				// spinner and dialog are closed either way below.
				log(e.toString());
				UIHelper.showTip(this, getResources().getString(R.string.jiexioriniterror));
			}

				// Both loading indicators are cleared whether or not the list was built, but only
				// when mTxltype was not null.
				refimg.clearAnimation();
				UIHelper.closeProgressDialog();
			
		}
		
		
	}

	boolean isClean = false;
	int rockCount = 0;

	ArrayList<String> lstDate = new ArrayList<String>();

	ArrayList<String> lstImg = new ArrayList<String>();


	ArrayList<String> lsttypeid = new ArrayList<String>();
	ArrayList<String> lstalias = new ArrayList<String>();

	ArrayList<ArrayList<String>> listnum = new ArrayList<ArrayList<String>>();

	// 通知公告信息数
	private void loadDataNum() {
		if (Networkstate.isNetworkAvailable(this)) {
			Map<String, String> params = new HashMap();
			params.put("service", "noticeMobileBP.getNoticeByTypeNum");
			ApiClient.getGeneralJson(this, params, new ApiCallback() {
				@Override
				public void onSuccess(JSONModel jsonModel) {
				}

				@Override
				public void onFail() {

				}

				@Override
				public void onSuccessToJson(JSONObject jsonobject) {
					try {
						String inttznum = "0";
						String strstatusCode = jsonobject
								.getString("statusCode");
						if (strstatusCode.equals("0")) {
							JSONArray jsonArray = jsonobject.getJSONObject("message").getJSONArray("noticenum");
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObject = jsonArray.getJSONObject(i);

								inttznum = jsonObject.getString("noticenum");
								Log.d(TAG, "=========inttznum==" + inttznum);

							}
						}

						for (int i = 0; i < lstDate.size(); i++) {
							Log.d(TAG, "=========lstDate.get(i)==" + lstDate.get(i));
							if (lstDate.get(i).equals("通知公告"))// 通知公告
							{
								listnum.get(NineConfigure.curentPage).add(i,
										inttznum);
							}

						}
						StringUtils.StrToInt(inttznum);
					} catch (JSONException e) {

					}
				}
			});
		}
	}

	@Override
	public void onClick(View view) {
		if (view.getId()==R.id.new_ref)
		{
			// Setting isShowDialog makes loadTXLData skip the cache, and it stays set for every
			// later call.
			isShowDialog=true;
			loadTXLData();
		}
	}
}
