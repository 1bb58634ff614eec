/*
 * Shows the members of one group as a list with a first-letter side index and a search box.
 * onCreate reads the "id" and "type" extras and wires up the top bar, the search input and both
 * lists, then calls loadTXL. When the network is up, loadTXL fetches through ApiClient, otherwise
 * it reads JSON cached under code. initDataPy turns message.userlst into row maps and letters.
 * searchTxl filters the same JSON object. The letter overlay is added to the window in onResume
 * and removed in onPause. Tapping any row but the stored user's own opens YuanneijiaoliuActivity
 * for that member.
 */
package com.elvifen.eduapp.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvifen.eduapp.BaseActivity;
import com.elvifen.eduapp.R;
import com.elvifen.eduapp.adapter.GroupListAdapter;
import com.elvifen.eduapp.adapter.TxlSearchAdapter;
import com.elvifen.eduapp.models.JSONModel;
import com.elvifen.eduapp.ui.MyLetterListView;
import com.elvifen.eduapp.utils.ApiCallback;
import com.elvifen.eduapp.utils.ApiClient;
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

/*类说明 ：分组信息
 */
public class MainGroupListActivity extends BaseActivity {
    /**
     * Replaced by a new GroupListAdapter each time initDataPy finds at least one member.
     */
    private GroupListAdapter adapter;
    public static final String TAG = "jw";
    private SharedPreferences sharedPreferences;
    private String userid;
    /**
     * Both come from the launching intent and go out unchanged as request parameters in
     * download_txl.
     */
    public String id = "";
    public String type = "";
    public boolean myscroll = false;
    private ListView personList;
    /**
     * Row maps in the same order as the adapter's list, so a clicked position indexes straight
     * into it for "userid" and "name".
     */
    private List<Hashtable> listpy;
// 字母列表控件
    private MyLetterListView letterListView;
    // 有关对话框の显示
    private Handler handler;
    private TextView overlay;
    /**
     * Posted on handler to hide the overlay one second after the last letter change.
     */
    private OverlayThread overlayThread;
    
    // 汉语拼音
    private HashMap<String, Integer> alphaIndexer;
    /**
     * One uppercase first letter per entry of userlst, indexed like the rows.
     */
    private String[] sections;
    /**
     * The last response, downloaded or read from cache. It is null until a load succeeds, and
     * searchTxl does nothing while it is null.
     */
    JSONObject txl_jsonobject;
    //词条搜索
    private LinearLayout searchLayout;
    private ListView searchListView;
    private TxlSearchAdapter searchadapter;
    private List<Hashtable> listsearch;
    
    //词条缓存
    String code = "";
    private int position = 0;

    public boolean myscrolls = false;
    // 是否有网络连接
    public boolean needUpdate = false;

    private RelativeLayout layout = null;
//---------------------------------------------------------------------------------
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_list);
        
        // getExtras() is used without a check, so the activity must be started with an extras
        // bundle holding "id" and "type".
        id = this.getIntent().getExtras().getString("id");
        code=id;
        type = this.getIntent().getExtras().getString("type");
        log("type==" + type);
        initTopView(this);
        searchLayout = (LinearLayout) findViewById(R.id.txl_search_layout);
        searchListView = (ListView) findViewById(R.id.txl_search_listview);
        searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	@Override
        	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        		TextView tv = (TextView) view.findViewById(R.id.userid_tv);
                TextView ntv = (TextView) view.findViewById(R.id.name_tv);
        		// Tapping the entry whose id equals the stored userid does nothing.
        		if(!userid.equals(tv.getText().toString())) {
	        		
	                Intent intent = new Intent(MainGroupListActivity.this, YuanneijiaoliuActivity.class);
	            
	                intent.putExtra("qjlid",tv.getText().toString());
	                intent.putExtra("unreadcount", "1");
	                intent.putExtra("qjlname", ntv.getText().toString());
	                intent.putExtra("qjltype", "0");
	                MainGroupListActivity.this.startActivity(intent);
        		}
        	}
        });
        // Overwritten by the "成员列表" title set further down.
        top_title_txt.setText(getResources().getString(R.string.txl2));
        top_imgbtnl.setVisibility(View.VISIBLE);
        top_imgbtnr.setVisibility(View.VISIBLE);
        // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
        // minimum size first.
        Drawable d = getResources().getDrawable(R.mipmap.blue_refresh_btn);
        d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
        top_imgbtnl.setCompoundDrawables(d, null, null, null);
        d = getResources().getDrawable(R.mipmap.blue_search_btn);
        d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
        top_imgbtnr.setCompoundDrawables(d, null, null, null);
        initSearchView(this);
        // Runs a search on every edit, so clearing the text hides the results panel and resets
        // intserach.
        search_value_edt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				if(StringUtils.isNull(s.toString())){
					search_clear_btn.setVisibility(View.GONE);
				}else{
					search_clear_btn.setVisibility(View.VISIBLE);
				}
				searchTxl(s.toString(),txl_jsonobject);
			}
        });
        layout = (RelativeLayout) findViewById(R.id.tongxunlu_pingyin);
        //--------------------------------------------------------
        top_title_txt.setText("成员列表");
        sharedPreferences = getSharedPreferences("ELVIFEN_NEWAPP_SP", MODE_PRIVATE);
        userid=sharedPreferences.getString("", "");
        // Only a snapshot taken at creation; loadTXL checks the network again itself.
        needUpdate = Networkstate.isNetworkAvailable(this);
        alphaIndexer = new HashMap<String, Integer>();
        personList = (ListView) findViewById(R.id.pylist_view);
        letterListView = (MyLetterListView) findViewById(R.id.MyLetterListView01);
        letterListView.setOnTouchingLetterChangedListener(new LetterListViewListener());
        personList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				
				// position matches listpy because the adapter and listpy are filled from the same
				// list in initDataPy.
				String uid = listpy.get(position).get("userid").toString();
				
				if(!userid.equals(uid)) {
	                Intent intent = new Intent(MainGroupListActivity.this, YuanneijiaoliuActivity.class);
	            
	                intent.putExtra("qjlid",uid);
	                intent.putExtra("unreadcount", "1");
	                intent.putExtra("qjlname", listpy.get(position).get("name").toString());
	                intent.putExtra("qjltype", "0");
	                
	                MainGroupListActivity.this.startActivity(intent);
				}
            }
        });
        loadTXL();
    }
 
    /**
	 * 搜索信息通讯录
	 */
	@Override
	public void search(View v) {
		searchTxl(search_value_edt.getText().toString(),txl_jsonobject);
	}

	/**
	 * Matches by case-sensitive substring on user_name or user_short_cnname. For example, "zh"
	 * matches a short name "zhs" but not "Zhs". An empty value restores the full list. A missing
	 * key throws JSONException, which is only logged, so no results are shown for that search.
	 */
	public void searchTxl(String value,JSONObject jsonObject){
        try {
	            if(StringUtils.isNull(value)){
	    			intserach = 0;
	    			searchLayout.setVisibility(View.GONE);
	    			layout.setVisibility(View.VISIBLE);
	    		}else if(jsonObject != null){
			        JSONArray jsonArray=jsonObject.getJSONObject("message").getJSONArray("userlst");
					List<Hashtable> list = new ArrayList<Hashtable>();
			        for(int i=0;i<jsonArray.length();i++){
			            JSONObject jObject=jsonArray.getJSONObject(i);
			            if(jObject.getString("user_name").indexOf(value)>=0||jObject.getString("user_short_cnname").indexOf(value)>=0){
			            Hashtable cv = new Hashtable();
			                cv.put("userid", jObject.getString("user_id"));
			                cv.put("xmjp", jObject.getString("user_short_cnname"));
			                cv.put("phone", jObject.getString("user_mobile"));
			                cv.put("tel", jObject.getString("user_tel"));
			                cv.put("email", jObject.getString("user_email"));
			                cv.put("name", jObject.getString("user_name"));
			                cv.put("photo", jObject.getString("user_photo"));
			                cv.put("sex", jObject.getString("user_sex"));
			                cv.put("zcms", jObject.getString("user_doctor_professional"));
			                cv.put("zwms", jObject.getString("user_doctor_duties"));
			                list.add(cv);
			            }
			        }
			        Logger.d("====searchTxl====list="+list.size());
			        if (list.size() > 0) {
			        	// Each matching search builds a fresh list. The adapter is either created
			        	// on it or refreshed with it.
			        	listsearch = new ArrayList<Hashtable>();
			        	listsearch.addAll(list);
			        	layout.setVisibility(View.GONE);
			        	searchLayout.setVisibility(View.VISIBLE);
			        	// intserach counts searches since the last reset. It goes up even when
			        	// nothing matched, so later searches refresh searchadapter, and a new
			        	// adapter is built whenever none exists yet.
			        	if(intserach==0 || searchadapter == null){//第一次进入
			        		searchadapter = new TxlSearchAdapter(this, listsearch,searchListView);
			        		searchListView.setAdapter(searchadapter);
			        	}else{
			        		if(searchadapter != null){
			        			searchadapter.refList(listsearch);
			        		}
			        	}
			        }else{
			        	// With no match the full list stays visible and a tip is shown.
			        	searchLayout.setVisibility(View.GONE);
			        	layout.setVisibility(View.VISIBLE);
			        	UIHelper.showTip(this, getResources().getString(R.string.searcherror_people));
			        }
			        intserach++;
	    	   }
	    } catch (JSONException e) {
	        Logger.d("====JSONException===" + e.toString());
	    }
	}
    /*重载定位到搜索的编辑画面
	 */
	@Override
	public void imgbtnRight(View v) {
		showSearchView();
		if(searchLayout.getVisibility()==View.VISIBLE){
			searchLayout.setVisibility(View.GONE);
			layout.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void imgbtnLeft(View v) {
		// Refreshes without checking the network first; failures arrive in onFail.
		download_txl();
	}
    /** 读取数据库通讯录数据
     *
     * */
    public void loadTXL(){
        try{
            if(Networkstate.isNetworkAvailable(this)){
                download_txl();
            }else{
                UIHelper.showTip(this,
                        getResources().getString(R.string.neterror));
                String jsonString=getDataFromSQLite(code,sharedPreferences);
				txl_jsonobject = new JSONObject(jsonString);
                initDataPy();
            }

        }catch(Exception ex){
            log(ex.toString()+"__");
        }

    }
    // 解析姓名拼音
    public void initDataPy() {//解析姓名拼音
        try {
        	log(txl_jsonobject.toString());
            JSONArray jsonArray = txl_jsonobject.getJSONObject("message").getJSONArray("userlst");
			List<Hashtable> list = new ArrayList<Hashtable>();
            sections = new String[jsonArray.length()];
            for(int i=0;i<jsonArray.length();i++){
                Hashtable cv = new Hashtable();
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				
				cv.put("userid", jsonObject.getString("user_id"));
                cv.put("xmjp", jsonObject.getString("user_short_cnname"));
                cv.put("phone", jsonObject.getString("user_mobile"));
                cv.put("tel", jsonObject.getString("user_tel"));
                cv.put("name", jsonObject.getString("user_name"));
                cv.put("email", jsonObject.getString("user_email"));
                cv.put("photo", jsonObject.getString("user_photo"));
                cv.put("zcms", jsonObject.getString("user_doctor_professional"));
                cv.put("zwms", jsonObject.getString("user_doctor_duties"));
                list.add(cv);
                // 当前汉语拼音首字母
                String currentStr = jsonObject.getString("user_short_cnname");
                // substring(0, 1) needs at least one character, so an empty short name is replaced
                // first.
                if(currentStr.equals("")) currentStr = "#";
                sections[i] = currentStr.substring(0, 1).toUpperCase();
            }
            if (list.size() > 0) {
            	listpy = new ArrayList<Hashtable>();
            	listpy.addAll(list);
                adapter = new GroupListAdapter(this, list,alphaIndexer,personList,false);
                personList.setAdapter(adapter);
            }

            Log.d(TAG, "====alphaIndexer===" + alphaIndexer.toString());
            Log.d(TAG, "====sections===" + sections.length);

        } catch (JSONException e) {
            Log.d(TAG, "====JSONException===" + e.toString());
            UIHelper.showTip(this, getResources().getString(R.string.data_error));
        }
    }
    // a-z排序
    private class LetterListViewListener implements MyLetterListView.OnTouchingLetterChangedListener {

        /**
         * Jumps the list to the indexed row and shows that row's letter. Removing the pending hide
         * before posting again keeps one second of display after the last touch.
         */
        @Override
        public void onTouchingLetterChanged(final String s) {
            if (alphaIndexer.get(s) != null) {
                int position = alphaIndexer.get(s);
                personList.setSelection(position);
                overlay.setText(sections[position]);
                overlay.setVisibility(View.VISIBLE);
                handler.removeCallbacks(overlayThread);
                // 延迟一秒后执行，让overlay为不可见
                handler.postDelayed(overlayThread, 1000);
            }
        }
    }
    //设置当前显示的为什么
    public void showLetter(int pos) {
        // Walks sections up to pos, keeping the latest entry that is neither null nor "null". For
        // example, ["A", "null", "B"] with pos 1 shows "A". If pos is out of range nothing is
        // shown.
        String fletter = "";
        for (int i = 0; i < sections.length; i++) {
            if(sections[i] != null && !sections[i].equals("null")){
                fletter = sections[i];
            }
            if (i == pos) {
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

    // 设置透明度添加overlay到windows界面
    private void initOverlay() {
        // Inflates a new overlay on every resume, so each addView gets its own view to remove in
        // onPause.
        LayoutInflater inflater = LayoutInflater.from(this);
        overlay = (TextView) inflater.inflate(R.layout.overlay, null);
        overlay.setVisibility(View.INVISIBLE);
        // 调整透明度
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        windowManager.addView(overlay, params);
    }
    /**
     * Runs on the Handler created in onResume, so the hide happens on that thread's looper.
     */
    private class OverlayThread implements Runnable {
        @Override
        public void run() {
            overlay.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recreated on each resume along with overlayThread.
        handler = new Handler();
        overlayThread = new OverlayThread();
        initOverlay();
    }
    
    
    @Override
    protected void onPause() {
        super.onPause();
        WindowManager windowManager = (WindowManager)getSystemService(WINDOW_SERVICE);
        // Removes the view added in the matching onResume; overlay holds that resume's view.
        windowManager.removeView(overlay);
    }


    public void download_txl(){

        // The refresh button spins until every response path below clears it.
        top_imgbtnl.startAnimation(AnimationUtils.loadAnimation(this, R.anim.rotate360));
        UIHelper.showProgressDialog(this);

        Map<String,String> params= new HashMap<String,String>();
        params.put("service","userMobileBP.getUserOrderPin");
        params.put("id", this.id);
        params.put("type",this.type);
		// usertype falls back to "-1" when no USER_TYPE is stored.
		params.put("usertype",sharedPreferences.getString("USER_TYPE", "-1"));
        ApiClient.getGeneralJson(this, params, new ApiCallback() {
            @Override
            public void onSuccessToJson(JSONObject jsonobject) {
                try{
					// Only statusCode "0" updates the list and the cache. Any other code just
					// stops the spinner and the dialog, with no tip.
					if("0".equals(jsonobject.getString("statusCode"))) {
						txl_jsonobject = jsonobject;
						initDataPy();
						// The cache is written after initDataPy, so offline loads of this code
						// read the latest successful response.
						saveDataToSQLite(MainGroupListActivity.this, code, sharedPreferences,jsonobject);
					}
	                top_imgbtnl.clearAnimation();
	                UIHelper.closeProgressDialog();
                }catch (JSONException e){
                    // Also reached when statusCode itself is missing, since getString throws for
                    // an absent key.
                    UIHelper.showTip(MainGroupListActivity.this, getResources().getString(R.string.data_error));
                    Log.d(TAG, this +"**"+ e.toString());
	                top_imgbtnl.clearAnimation();
	                UIHelper.closeProgressDialog();
                }
            }

            @Override
            public void onSuccess(JSONModel jsonModel) {

            }
            @Override
            public void onFail() {
                top_imgbtnl.clearAnimation();
                UIHelper.closeProgressDialog();
                UIHelper.showTip(MainGroupListActivity.this,
                        getResources().getString(R.string.service_error));
            }
        });
    }
}
