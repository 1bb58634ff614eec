/*
 * Shows a contact directory screen with two panels: a person list sorted by pinyin with a letter
 * sidebar, and a department tree, plus a name search that replaces whichever panel is active. Both
 * data sets are cached as JSON text in table_txl, keyed by the UNITID preference and a code
 * ("txlpy" or "txlzzjg"). onCreate draws the pinyin list from the cache if a row exists, then
 * starts DownpyTask, which requests both data sets from the server and inserts or updates them in
 * the cache. tongxunlu_py_json feeds the list, the search and refresh, and listpy backs navigation
 * to the detail screen. The letter popup overlay is added to the window in onResume and removed in
 * onPause, so it exists only between those calls.
 */
package com.elvifen.eduapp.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvifen.eduapp.BaseActivity;
import com.elvifen.eduapp.R;
import com.elvifen.eduapp.adapter.TxlJigouTreeAdapter;
import com.elvifen.eduapp.adapter.TxlPinyinAdapter;
import com.elvifen.eduapp.adapter.TxlSearchAdapter;
import com.elvifen.eduapp.db.DatabaseOperation;
import com.elvifen.eduapp.models.JSONModel;
import com.elvifen.eduapp.ui.MyLetterListView;
import com.elvifen.eduapp.utils.ApiCallback;
import com.elvifen.eduapp.utils.ApiClient;
import com.elvifen.eduapp.utils.DateFormat;
import com.elvifen.eduapp.utils.NodeJson;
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
 * The activity is its own click listener and search-box TextWatcher. Which panel is visible
 * depends on ispyshow together with whether the search text is empty.
 */
public class TongxunluActivity extends BaseActivity implements View.OnClickListener,TextWatcher{
	public static final String TAG = "TongxunluActivity";
	/**
	 * myscroll turns true on any scroll-state change. isload_py is set false before a pinyin load
	 * and true only after initDataPy parses without error.
	 */
	public boolean myscroll = false;
	public boolean isload_py = false;
	/**
	 * First visible row, captured when scrolling stops and passed to showLetter.
	 */
	private int position = 0;
	/**
	 * Parsed server or cache responses: the pinyin one is read by initDataPy and searchTxl, the
	 * organisation one by initDataJg.
	 */
	private JSONObject tongxunlu_py_json;
	private JSONObject tongxunlu_jg_json;
	private SharedPreferences sharedPreferences;
	/**
	 * Row maps from the last non-empty pinyin parse, in the same order as the pinyin adapter's
	 * list; it is assigned together with that adapter, and the click handlers look users up in it.
	 */
	private List<Hashtable> listpy;
	private List<Hashtable> listsearch;
	/**
	 * Compared with clicked row ids so that tapping the current user opens no detail screen.
	 */
	private String userid="";		//当前用户id
	// 拼音展示
	private ListView personList;
	private View backBtn;
	private View pyBtn;
	private View zzjgBtn;
	private View deleteBtn;
	private EditText nameEt;
	private LinearLayout jgWarp;	
	private RelativeLayout pyWarp;
	private LinearLayout searchWarp;
	private ListView jgList;
	private ListView searchlist;  //搜索列表项
	private TxlPinyinAdapter adapter;
	private TxlSearchAdapter searchadapter;
	private MyLetterListView letterListView;
	private Handler handler;
	private OverlayThread overlayThread;
	private TextView overlay;
	private ImageView refimg;
	/**
	 * alphaIndexer is handed to TxlPinyinAdapter and read by the letter listener. sections holds
	 * one initial per user row, index-aligned with the list.
	 */
	private HashMap<String, Integer> alphaIndexer;
	private String[] sections;
	/**
	 * 1 means the pinyin panel is active, 0 the organisation panel; refresh also uses it to choose
	 * which download to run.
	 */
	private int ispyshow=0;  //是否显示拼音
	private int isloadjg=0;  //是否加载机构
	private int intserach=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tongxunlu);
		//设置返回按钮
		backBtn=findViewById(R.id.txlback_btn);
		backBtn.setOnClickListener(this);
		//设置标题
		TextView title=(TextView)findViewById(R.id.title);
		// Requires the launching Intent to carry extras with a "typename" entry; getExtras()
		// returns null without extras, and this line would then throw.
		title.setText(this.getIntent().getExtras().getString("typename"));
		//设置刷新按钮
		sharedPreferences = getSharedPreferences("ELVIFEN_NEWAPP_SP", MODE_PRIVATE);
		userid=sharedPreferences.getString("", "");
		refimg=(ImageView)findViewById(R.id.new_ref);
		refimg.setOnClickListener(this);
		//搜索框
		nameEt = (EditText) findViewById(R.id.txlname_et);
		nameEt.addTextChangedListener(this);
		deleteBtn = findViewById(R.id.txldel_btn);
		deleteBtn.setOnClickListener(this);
		//搜索列表
		searchlist = (ListView) findViewById(R.id.searchlist_view);
		searchWarp = (LinearLayout) findViewById(R.id.tongxunlu_searchlist);
		// The user id is read from the row's userid_tv, resolved against listpy through NodeJson,
		// and passed to the detail screen as the "ryinfo" Hashtable extra.
		searchlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				TextView tv=(TextView)view.findViewById(R.id.userid_tv);
				Log.d(TAG,"=====userid=="+tv.getText());
				//跳转人员详情
				if(!userid.equals(tv.getText().toString())){//判断是否是当前用户
					NodeJson nodejson=new NodeJson();
					Hashtable htuser=nodejson.getTxlUserJson(listpy,tv.getText().toString());
					Intent intent = new Intent();
					intent.putExtra("ryinfo", htuser);
					intent.setClass(TongxunluActivity.this,TongxunluInfoActivity.class); // 切换Activity类
					startActivity(intent);
				}
			}
		});
		//机构
		jgList = (ListView) findViewById(R.id.jglist_view);
		jgWarp = (LinearLayout) findViewById(R.id.tongxunlu_jg);
		// Hidden at start because the pinyin panel is the default view.
		jgWarp.setVisibility(View.GONE);
		
		jgList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Log.d(TAG,"==onItemClick==="+position);
				TextView tv=(TextView)view.findViewById(R.id.tvPadding);
				TextView tvuser=(TextView)view.findViewById(R.id.tvIsuser);
				//判断是用户还是机构
				String isuser=tvuser.getText().toString();
				// A tvIsuser text of "1" marks a person row, and for those rows tvPadding holds
				// the user id; any other row opens nothing here.
				if("1".equals(isuser)){
					if(!userid.equals(tv.getText().toString())){//判断是否是当前用户
						// This local shadows the userid field; it is used only for the lookup
						// after the current-user check.
						String userid=tv.getText().toString();
						NodeJson nodejson=new NodeJson();
						Hashtable htuser=nodejson.getTxlUserJson(listpy,userid);
						Intent intent = new Intent();
						intent.putExtra("ryinfo", htuser);
						intent.setClass(TongxunluActivity.this,TongxunluInfoActivity.class); // 切换Activity类
						startActivity(intent);
					}
				}
				//展示项目详细内容
				((TxlJigouTreeAdapter) parent.getAdapter()).ExpandOrCollapse(position);
			}
		});
		
		//拼音
		ispyshow=1;
		pyWarp = (RelativeLayout) findViewById(R.id.tongxunlu_pingyin);
		pyWarp.setVisibility(View.VISIBLE);
		//拼音按钮事件
		pyBtn=findViewById(R.id.pingyin_btn);
		pyBtn.setOnClickListener(this);
		//组织机构按钮事件
		zzjgBtn=findViewById(R.id.zuzhijg_btn);
		zzjgBtn.setOnClickListener(this);
		// 拼音列表及首字母索引
		alphaIndexer = new HashMap<String, Integer>();
		personList = (ListView) findViewById(R.id.pylist_view);
		letterListView = (MyLetterListView) findViewById(R.id.MyLetterListView01);
		letterListView
				.setOnTouchingLetterChangedListener(new LetterListViewListener());
		personList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				TextView tv=(TextView)view.findViewById(R.id.contactlistindex);
				String ryxht=String.valueOf(tv.getText());
				Log.d(TAG,"点击位置arg2===="+position+"====arg3="+id);
				//跳转人员详情
				if(!ryxht.equals("") && !ryxht.equals("null") && ryxht!=null ){
					if(!userid.equals(ryxht)){//判断是否是当前用户
						Intent intent = new Intent();
						if(listpy.size()> 0){
							// Relies on the click position equalling the listpy index, which holds
							// because listpy and the adapter are built from the same list in the
							// same order.
							intent.putExtra("ryinfo", listpy.get(position));
							intent.setClass(TongxunluActivity.this,TongxunluInfoActivity.class); // 切换Activity类
							startActivity(intent);
						}
					}
				}
			}
		});
		isload_py=false;
		//加载拼音
		loadPinying();
		
		// 设置ListView的滑动监听
		personList.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// When scrolling settles, the letter of the first visible row is highlighted and
				// briefly shown in the overlay.
				myscroll = true;
				
				
				if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					position = personList.getFirstVisiblePosition();
					showLetter(position);
				}
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
				
			}
		});
		
	}

	@Override
	protected void onResume() {
		
		super.onResume();
		
		// Handler, runnable and overlay are rebuilt on each resume, because onPause removes the
		// overlay from the window.
		handler = new Handler();
		overlayThread = new OverlayThread();
		initOverlay();
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// Pairs with the addView in initOverlay, so every pause removes the view added at the
		// matching resume.
		windowManager.removeView(overlay);
	}

	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		// Detaches the search watcher added in onCreate.
		nameEt.removeTextChangedListener(this);
	}

	// 加载通讯录
	public void loadZzjg()
	 {
		try{
			// Reads only the cache. With no "txlzzjg" row, getTongxunlu returns "", new
			// JSONObject("") throws JSONException, and that is only logged, so the tree stays as
			// it was.
			String txljson=getTongxunlu("txlzzjg");
			Log.d(TAG,"====txljson="+txljson);
			tongxunlu_jg_json=new JSONObject(txljson);
			//加载机构
			initDataJg();
		}catch (JSONException e) {
			Log.d(TAG,"====JSONException==="+e.toString());
		}
	}
	
	// 加载机构
	public void initDataJg() {
		try {
			// Expects message.departmentuserlst. NodeJson converts it into tree nodes for the
			// adapter, and a parse failure closes the dialog and shows data_error.
			JSONArray jsonArray=tongxunlu_jg_json.getJSONObject("message").getJSONArray("departmentuserlst");
			//处理json格式
			NodeJson dj =new NodeJson();
			TxlJigouTreeAdapter ta = new TxlJigouTreeAdapter(this, dj.getDataJson(jsonArray,this),jgList);
			ta.setCheckBox(true);
			ta.setExpandedCollapsedIcon(R.drawable.group_unfold_arrow, R.drawable.group_fold_arrow);
			ta.setExpandLevel(1);// 设置要展开的层次
			jgList.setAdapter(ta);
			UIHelper.closeProgressDialog();		
		} catch (JSONException e) {
			Log.d(TAG,"====JSONException==="+e.toString());
			UIHelper.closeProgressDialog();
			UIHelper.showTip(this, this.getResources().getString(R.string.data_error));
		}
	
	}

	
	
	
	// 加载通讯录
	public void loadPinying()
	 {
		// Cleared again here so the flag reads false until this load's initDataPy succeeds.
		isload_py=false;
		try{
			String pyjsons=getTongxunlu("txlpy");
			Log.d(TAG,"===db.pyjsons=="+pyjsons);
			// If no cached row exists, getTongxunlu returns "", so the list render is skipped and
			// only the background download below runs.
			if(!"".equals(pyjsons)){
				tongxunlu_py_json=new JSONObject(pyjsons);
				//加载通讯录
				initDataPy();
			}
			// The download runs whether or not the cache was drawn, so the list is redrawn from
			// the server response through downTXL(true).
			DownpyTask downpyASyncTask = new DownpyTask();
			downpyASyncTask.execute();
		}catch (Exception e) {
			Log.d(TAG,"====JSONException==="+e.toString());
		}
	}

	// 下载拼音
	public void downTXL(boolean isload)	 {
		
		// Only a statusCode of "0" changes anything: the response replaces tongxunlu_py_json, and
		// it is then inserted or updated in table_txl under "txlpy". A row that already exists
		// gets a new updateTime; a new row gets both timestamps. Any other status leaves the cache
		// and list untouched.
		Map<String,String> params = new HashMap<String,String>();
		params.put("service", "userMobileBP.getUserOrderPin");
		ApiClient.getGeneralJson(this, params, new ApiCallback() {
			@Override
			public void onSuccessToJson(JSONObject jsonobject) {
				try{
					if( "0".equals(jsonobject.getString("statusCode"))){
						tongxunlu_py_json=jsonobject;
						DatabaseOperation dbxt=new DatabaseOperation();
						//判断是否已存在数据库中
						String sql="select tCode from table_txl where tCode='txlpy' and unitId="+sharedPreferences.getString("UNITID", "-1");
						boolean blndb=dbxt.QueryDatabase(TongxunluActivity.this,sql);
						ContentValues xtpzvalues=new ContentValues();
						xtpzvalues.put("unitId",sharedPreferences.getString("UNITID", "-1"));
						xtpzvalues.put("tCode","txlpy");
						xtpzvalues.put("tContent",jsonobject.toString());
						String curdatetime=DateFormat.getStrCurrDatetime();
						Log.d(TAG,"==========blndb=="+blndb);
						if(blndb){
							xtpzvalues.put("updateTime",curdatetime);
							String[]  wherextvalues=new String[]{"txlpy",sharedPreferences.getString("UNITID", "-1")};
							dbxt.UpdateDatabase(TongxunluActivity.this,"table_txl",xtpzvalues,"tCode=? and unitId=?",wherextvalues);
						}else{
							xtpzvalues.put("createTime",curdatetime);
							xtpzvalues.put("updateTime",curdatetime);
							dbxt.InsertDatabase(TongxunluActivity.this,"table_txl",xtpzvalues);
						}
						//加载通讯录
						if(isload){
							initDataPy();
						}
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				finally{
					// In finally, so the refresh animation and dialog stop whether parsing
					// succeeded, failed or the status was non-zero.
					refimg.clearAnimation();
					UIHelper.closeProgressDialog();
				}
			}
			@Override
			public void onSuccess(JSONModel jsonModel) {
			}
			@Override
			public void onFail() {
				refimg.clearAnimation();
				UIHelper.closeProgressDialog();
				UIHelper.showTip(TongxunluActivity.this,
						TongxunluActivity.this.getResources().getString(R.string.service_error));
			}
		});
	}
	
	/**
	 * Looks up rows matching the current unitId and the given code. The loop keeps the last row's
	 * tContent, so with duplicate rows the last one returned wins, and with no row the result is
	 * "".
	 */
	public String getTongxunlu(String txldm){
		String strtxl="";
		DatabaseOperation db = new DatabaseOperation();
		ArrayList lstry=new ArrayList();
		String[] strfields = { "unitId", "tContent"};
		String wheres = " unitId=? and tCode=?";
		String[] wheresvalue = new String[]{sharedPreferences.getString("UNITID", "-1"),txldm};
		db.QueryDatabase(TongxunluActivity.this,"table_txl", strfields, wheres, wheresvalue," unitId ", lstry);
		Log.d(TAG,"======lstry.size="+lstry.size());
		for(int i=0;i<lstry.size();i++){
			strtxl=((Hashtable)lstry.get(i)).get("tContent").toString();
		}
		return strtxl;
	}
	
	
	
	
	
	// 下载通讯录数据
	public void download_txl(Context ctxpy)	 {
		
		Map<String,String> params = new HashMap<String,String>();
		params.put("service", "userMobileBP.getUserOrderPin");
		ApiClient.getGeneralJson(ctxpy, params, new ApiCallback() {
			@Override
			public void onSuccessToJson(JSONObject jsonobject) {
				try{
					if( "0".equals(jsonobject.getString("statusCode"))){
						DatabaseOperation dbxt=new DatabaseOperation();
						//判断是否已存在数据库中
						String sql="select tCode from table_txl where tCode='txlpy' and unitId="+sharedPreferences.getString("UNITID", "-1");
						boolean blndb=dbxt.QueryDatabase(TongxunluActivity.this,sql);
						ContentValues xtpzvalues=new ContentValues();
						xtpzvalues.put("unitId",sharedPreferences.getString("UNITID", "-1"));
						xtpzvalues.put("tCode","txlpy");
						xtpzvalues.put("tContent",jsonobject.toString());
						String curdatetime=DateFormat.getStrCurrDatetime();
						Log.d(TAG,"==========blndb=="+blndb);
						if(blndb){
							xtpzvalues.put("updateTime",curdatetime);
							String[]  wherextvalues=new String[]{"txlpy",sharedPreferences.getString("UNITID", "-1")};
							dbxt.UpdateDatabase(TongxunluActivity.this,"table_txl",xtpzvalues,"tCode=? and unitId=?",wherextvalues);
						}else{
							xtpzvalues.put("createTime",curdatetime);
							xtpzvalues.put("updateTime",curdatetime);
							dbxt.InsertDatabase(TongxunluActivity.this,"table_txl",xtpzvalues);
						}
						
					}
					
				} catch (JSONException e) {
					Log.d(TAG,this+"**"+e.toString());
				}
			}
			@Override
			public void onSuccess(JSONModel jsonModel) {
			}
			@Override
			public void onFail() {
				Log.d(TAG,"===登录后自动下载通讯录数据出错==");
			}
		});
	}
	
	// 加载拼音列表
	public void initDataPy() {
		JSONArray jsonArray;
		try {
			jsonArray = tongxunlu_py_json.getJSONObject("message").getJSONArray("userlst");
			List<Hashtable> list = new ArrayList<Hashtable>();
			// sections is resized on every parse, even when the list turns out empty.
			sections = new String[ jsonArray.length()] ;	
			for (int i = 0; i < jsonArray.length(); i++) {
				Hashtable cv = new Hashtable();
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				
				cv.put("userid", jsonObject.getString("user_id"));
				cv.put("xmjp",jsonObject.getString("user_short_cnname"));
				cv.put("phone", jsonObject.getString("user_mobile"));
				cv.put("tel", jsonObject.getString("user_tel"));
				cv.put("email", jsonObject.getString("user_email"));
				cv.put("name", jsonObject.getString("user_name"));
				cv.put("photo", jsonObject.getString("user_photo"));
				cv.put("sex", jsonObject.getString("user_sex"));
				cv.put("zcms", jsonObject.getString("user_doctor_professional"));
				cv.put("zwms", jsonObject.getString("user_doctor_duties"));
				list.add(cv);
				
				String jp = jsonObject.getString("user_short_cnname");
				if(jp.equals("")){
					sections[i] = "#";
				}else{
					sections[i] = jp.substring(0, 1).toUpperCase();
				}
			}
			// An empty userlst keeps the previous adapter and listpy while sections becomes length
			// zero.
			if (list.size() > 0) {
				listpy = new ArrayList<Hashtable>();
				listpy.addAll(list);
				adapter = new TxlPinyinAdapter(this, list, alphaIndexer,personList);
				personList.setAdapter(adapter);
			}
			Log.d(TAG,"====alphaIndexer==="+alphaIndexer.toString());
			Log.d(TAG,"====sections==="+sections.length);
			
			isload_py=true;
			
		} catch (JSONException e) {
			Log.d(TAG,"====JSONException==="+e.toString());
			UIHelper.closeProgressDialog();
			UIHelper.showTip(this, this.getResources().getString(R.string.data_error));
		}
		// Runs on both paths, so the dialog is closed even after the catch has already closed it.
		UIHelper.closeProgressDialog();		
	}


	private class LetterListViewListener implements
			MyLetterListView.OnTouchingLetterChangedListener {
		
		@Override
		public void onTouchingLetterChanged(final String s) {
			// Letters with no entry in alphaIndexer are ignored. The stored value is used both to
			// scroll the list and to index sections, so it must be a row position.
			if (alphaIndexer.get(s) != null) {
				int position = alphaIndexer.get(s);

				personList.setSelection(position);
				
				overlay.setText(sections[position]);
				overlay.setVisibility(View.VISIBLE);
				// Removing the pending hide first restarts the one-second timer, so repeated
				// touches keep the overlay visible.
				handler.removeCallbacks(overlayThread);
				// 延迟一秒后执行，让overlay为不可见
				handler.postDelayed(overlayThread, 1000);
			}
		}
		
	}
	
	// 设置overlay不可见
	private class OverlayThread implements Runnable {

		@Override
		public void run() {
			overlay.setVisibility(View.GONE);
		}
		
	}

	// 初始化汉语拼音首字母弹出提示框
	private void initOverlay() {
		LayoutInflater inflater = LayoutInflater.from(this);
		// Inflated without a parent because it is attached straight to the window below.
		overlay = (TextView) inflater.inflate(R.layout.overlay, null);
		// Starts invisible; it is shown only by a letter touch or a scroll stop.
		overlay.setVisibility(View.INVISIBLE);
		// Not focusable and not touchable, so the floating letter never takes input from the list
		// beneath it.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, 
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		WindowManager windowManager = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(overlay, lp);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Refresh starts the rotation and a progress dialog, which the download callbacks stop. In
		// the pinyin panel the list is redrawn. In the organisation panel only the cache is
		// updated, and the tree is rebuilt the next time loadZzjg runs.
		if(id == R.id.new_ref){
			//刷新当前页面
			refimg.startAnimation(AnimationUtils.loadAnimation(this,R.anim.rotate360));
			UIHelper.showProgressDialog(this);
			log("ispyshow="+ispyshow);
			if(ispyshow==1){
				downTXL(true);
			}else if(ispyshow==0){
				download_txlzzjg(this);
			}
		}
		if(id == R.id.txlback_btn){
			this.finish();
		}
		//拼音按钮事件
		if(id == R.id.pingyin_btn){
			ispyshow=1;
			this.zzjgBtn.setBackgroundResource(R.drawable.fenzu_c_bg);
			this.pyBtn.setBackgroundResource(R.drawable.fenzu_p_bg);
			jgWarp.setVisibility(View.GONE);
			pyWarp.setVisibility(View.VISIBLE);
			searchWarp.setVisibility(View.GONE);
			deleteBtn.setVisibility(View.GONE);
			// Clearing the text fires afterTextChanged with empty text, which re-shows the panel
			// chosen just above.
			nameEt.setText("");
		}
		//组织机构按钮事件
		if( id == R.id.zuzhijg_btn){
			ispyshow=0;
			this.zzjgBtn.setBackgroundResource(R.drawable.fenzu_p_bg);
			this.pyBtn.setBackgroundResource(R.drawable.fenzu_c_bg);
			jgWarp.setVisibility(View.VISIBLE);
			pyWarp.setVisibility(View.GONE);
			searchWarp.setVisibility(View.GONE);
			deleteBtn.setVisibility(View.GONE);
			nameEt.setText("");
			//加载组织结构
			loadZzjg();
		}
		//输入框清空
		if( id == R.id.txldel_btn){
			nameEt.setText("");
		}
	}

	/**
	 * Starts both requests from doInBackground and returns null. With no onPostExecute, results
	 * are handled only inside the ApiCallback handlers.
	 */
	class DownpyTask extends AsyncTask<Void, Integer, Integer> {
		@Override
		protected Integer doInBackground(Void... params) {
			downTXL(true);
			//通讯录组织机构
			download_txlzzjg(TongxunluActivity.this);
			return null;
		}
		
	}

	// 下载通讯录数据
	public void download_txlzzjg(Context ctxpy)	 {
		
		Map<String,String> params = new HashMap<String,String>();
		params.put("service", "userMobileBP.getDepartmentAndUser");
		ApiClient.getGeneralJson(ctxpy, params, new ApiCallback() {
			@Override
			public void onSuccessToJson(JSONObject jsonobject) {
				try{
					if( "0".equals(jsonobject.getString("statusCode"))){
						Log.d(TAG,"==========json=="+jsonobject.toString());
						DatabaseOperation dbxt=new DatabaseOperation();
						//判断是否已存在数据库中
						String sql="select tCode from table_txl where tCode='txlzzjg' and unitId="+sharedPreferences.getString("UNITID", "-1");
						boolean blndb=dbxt.QueryDatabase(TongxunluActivity.this,sql);
						ContentValues xtpzvalues=new ContentValues();
						xtpzvalues.put("unitId",sharedPreferences.getString("UNITID", "-1"));
						xtpzvalues.put("tCode","txlzzjg");
						xtpzvalues.put("tContent",jsonobject.toString());
						String curdatetime=DateFormat.getStrCurrDatetime();
						Log.d(TAG,"==========blndb=="+blndb);
						if(blndb){
							xtpzvalues.put("updateTime",curdatetime);
							String[]  wherextvalues=new String[]{"txlzzjg",sharedPreferences.getString("UNITID", "-1")};
							dbxt.UpdateDatabase(TongxunluActivity.this,"table_txl",xtpzvalues,"tCode=? and unitId=?",wherextvalues);
						}else{
							xtpzvalues.put("createTime",curdatetime);
							xtpzvalues.put("updateTime",curdatetime);
							dbxt.InsertDatabase(TongxunluActivity.this,"table_txl",xtpzvalues);
						}			
					}
					refimg.clearAnimation();
					UIHelper.closeProgressDialog();
				} catch (JSONException e) {
					refimg.clearAnimation();
					UIHelper.closeProgressDialog();
					Log.d(TAG,this+"**"+e.toString());
				}
			}
			@Override
			public void onSuccess(JSONModel jsonModel) {
			}
			@Override
			public void onFail() {
				UIHelper.closeProgressDialog();
				refimg.clearAnimation();
				Log.d(TAG,"===登录后自动下载通讯录数据出错==");
			}
		});
	}

	
	@Override
	public void afterTextChanged(Editable s) {
		String text = s.toString();
		Log.d(TAG,"====afterTextChanged===="+"text="+text);
		if (text.length() == 0) {
			deleteBtn.setVisibility(View.GONE);
			searchWarp.setVisibility(View.GONE);
			
			if(ispyshow==0){
				jgWarp.setVisibility(View.VISIBLE);
			}
			if(ispyshow==1){
				pyWarp.setVisibility(View.VISIBLE);
			}
			
		}else{
				
			jgWarp.setVisibility(View.GONE);
			pyWarp.setVisibility(View.GONE);
			
			deleteBtn.setVisibility(View.VISIBLE);
			searchWarp.setVisibility(View.VISIBLE);
			searchlist.setVisibility(View.VISIBLE);
			//搜索通讯录
			searchTxl();
		}
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,int after) {
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before,int count) {
	}

	// 查询通讯录
	public void searchTxl() {
		// Searches the in-memory pinyin JSON rather than listpy. Before any JSON is loaded it
		// returns at once, leaving the search panel visible with old or no rows.
		String name = nameEt.getText().toString();	
		Log.d(TAG,"====searchTxl===="+"name="+name);	
		JSONArray jsonArray;
		if(tongxunlu_py_json==null){
			return;
		}
		try {
			jsonArray = tongxunlu_py_json.getJSONObject("message").getJSONArray("userlst");
			List<Hashtable> list = new ArrayList<Hashtable>();	
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				// A case-sensitive substring match on the full name or the short name; for example
				// "zs" matches a short name "zsf". afterTextChanged only calls this with non-empty
				// text.
				if(jsonObject.getString("user_name").indexOf(name)>=0||jsonObject.getString("user_short_cnname").indexOf(name)>=0){
					Log.d(TAG,"====searchTxl===="+"jsonObject="+jsonObject.toString());
					Hashtable cv = new Hashtable();	
					cv.put("userid", jsonObject.getString("user_id"));
					cv.put("xmjp",jsonObject.getString("user_short_cnname"));
					cv.put("phone", jsonObject.getString("user_mobile"));
					cv.put("tel", jsonObject.getString("user_mobile"));
					cv.put("email", jsonObject.getString("user_mobile"));
					cv.put("name", jsonObject.getString("user_name"));
					cv.put("photo", jsonObject.getString("user_photo"));
					cv.put("sex", jsonObject.getString("user_sex"));
					cv.put("zcms", jsonObject.getString("user_doctor_professional"));
					cv.put("zwms", jsonObject.getString("user_doctor_duties"));
					list.add(cv);	

				}
			}
			Log.d(TAG,"====searchTxl===="+"list="+list.size());	
			if (list.size() > 0) {
				listsearch = new ArrayList<Hashtable>();
				listsearch.addAll(list);
				searchlist.setVisibility(View.VISIBLE);	
				// The adapter is built on the first call with matches; later calls only swap in the
				// new result list.
				if(searchadapter==null){
					searchadapter = new TxlSearchAdapter(TongxunluActivity.this, listsearch, null);
					searchlist.setAdapter(searchadapter);
				}else{
					searchadapter.refList(listsearch);
				}
				
			}else{
				// INVISIBLE keeps the list's layout space while showing no rows.
				searchlist.setVisibility(View.INVISIBLE);	
			}
			// Counts searches that finished without a parse error.
			intserach++;	
		
		} catch (JSONException e) {
			Log.d(TAG,"====JSONException==="+e.toString());
			UIHelper.closeProgressDialog();
			UIHelper.showTip(this, this.getResources().getString(R.string.data_error));
		}
	}

	/**
	 * Walks sections up to the given row, carrying forward the last value that is non-null and not
	 * the text "null". For example, with {"A", "null", "B"} and position 1 it shows "A". If
	 * position is past the end, nothing is shown.
	 */
	public void showLetter(int position) {
		String fletter = "";
		for(int i = 0; i < sections.length; i++) {
			if(sections[i] != null && !sections[i].equals("null")) {
				fletter = sections[i];
			}
			if(i == position) {
				letterListView.selectLetter(fletter);
				overlay.setText(fletter);
				overlay.setVisibility(View.VISIBLE);
				handler.removeCallbacks(overlayThread);
				// 延迟一秒后执行，让overlay为不可见
				handler.postDelayed(overlayThread, 1000);
				break;
			}
		}
	}
}
