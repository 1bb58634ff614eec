/*
 * Lists reward-and-discipline notices in three pager tabs, each a pull-to-refresh list loaded page
 * by page from service 0317. Only the shown tab's list is bound: a tab change calls initIistView
 * to rebind, then onRefresh to load page 1. downData builds each request from the shared fields
 * indexx, pageIndex, pageSize and refresh. A reply replaces or extends the rows in list, which go
 * to the adapter. The footer button loads more by bumping pageIndex, and undoLoadMore rolls that
 * back on failure. Tapping a row opens its detail page.
 */
package com.elvifen.eduapp.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvifen.eduapp.BaseActivity;
import com.elvifen.eduapp.R;
import com.elvifen.eduapp.adapter.MyPagerAdapter;
import com.elvifen.eduapp.adapter.StuRuleListAdapter;
import com.elvifen.eduapp.config.Urls;
import com.elvifen.eduapp.models.JSONModel;
import com.elvifen.eduapp.ui.PullToRefreshListView;
import com.elvifen.eduapp.utils.ApiCallback;
import com.elvifen.eduapp.utils.ApiClient;
import com.elvifen.eduapp.utils.Logger;
import com.elvifen.eduapp.utils.Networkstate;
import com.elvifen.eduapp.utils.StringUtils;
import com.elvifen.eduapp.utils.UIHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 奖惩通报（学生和老师版本）
 * 
 */
public class StuRuleListActivity extends BaseActivity implements View.OnClickListener, PullToRefreshListView.OnRefreshListener, AdapterView.OnItemClickListener {
	public static final String TAG="jw";
	/**
	 * Page number that needRefresh restarts from; it is declared 1 and never changed in this
	 * class.
	 */
	public static int currentIndex=1;
	private String listType="1";
	public List<Map<String,String>> dataList=new ArrayList<Map<String,String>>();
	
	// 分页控制
	private int pageIndex = 1;
	/**
	 * Rows per request, kept as a string because it is concatenated into args; downData also
	 * parses it to decide whether a full page means more rows may follow.
	 */
	private String pageSize = "10"; 
	/**
	 * True for a request that must replace the rows (pull, search, tab change, needRefresh); false
	 * for a footer load-more, which appends and may be rolled back.
	 */
	private boolean refresh = false;
	private View footerView;// 底部按钮
	private Button footerMoreBtn;// 底部加载更多
	// 每次绑定列表时递增，旧请求的回调据此丢弃
	private int bindSeq = 0;
	/**
	 * Whether footerView is already attached to the current listView. It is reset on each rebind
	 * because the new list view starts without a footer, and checked so the footer is added at
	 * most once per list.
	 */
	private boolean footerAdded = false;
	// 数据和列表
	private PullToRefreshListView listView;
	private StuRuleListAdapter leaveAdaper;
	
	public SharedPreferences shared;
	
	public ViewPager mPager;
	// Tab页面列表
	public List<View> listViews; 
	public List<Button> btnList=null;
	private TextView tv1,tv2,tv3;
	private LayoutInflater inflater = null;
	public Button btn1, btn2, btn3;
	/**
	 * Current tab number, 1 to 3, set from the pager position. 2 selects the teacher query method,
	 * and each value sets how many leading commas args gets.
	 */
	public int indexx=1;
	/**
	 * Comma-separated service arguments. downData rebuilds it from indexx and pageIndex before
	 * every request, so other assignments never reach the server.
	 */
	private String args = pageIndex + ","	+ pageSize;
	/**
	 * Accumulated rows handed to the adapter; replaced on a first page and appended to on later
	 * pages.
	 */
	private List<Map> list = new ArrayList<Map>();
	public String timeflag="";
	String isAuditUser = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stu_rule_list);
		initTopView(this);
		shared = this.getSharedPreferences("ELVIFEN_NEWAPP_SP", MODE_PRIVATE);
		inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		/* 判断是否为老师，决定是否显示新增按钮 */
		if (isTeacher) {
			top_imgbtnr.setVisibility(View.VISIBLE);
		}
		Drawable d = getResources().getDrawable(R.mipmap.blue_create_btn);
		// Bounds must be set because setCompoundDrawables does not size the drawable itself.
		d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
		top_imgbtnr.setCompoundDrawables(d, null, null, null);
		initSearchView(this);
		mPager = (ViewPager) findViewById(R.id.vPager);
		initListViews();
		((LinearLayout) findViewById(R.id.activity_main_layout)).setBackgroundColor(Color.parseColor(getIntent().getExtras().getString("bgcolor")));
		search_value_edt.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			// The clear button is shown only while the search box holds text.
			public void afterTextChanged(Editable s) {
				if (StringUtils.isNull(s.toString())) {
					search_clear_btn.setVisibility(View.GONE);
				} else {
					search_clear_btn.setVisibility(View.VISIBLE);
				}
			}
		});
		top_title_txt.setText(getIntent().getExtras().getString("title"));
	}

	private void initListViews() {
		listViews = new ArrayList<View>();
		btnList=new ArrayList<Button>();
		
		btn1 = (Button) findViewById(R.id.btn_tab1);
		tv1 = (TextView) findViewById(R.id.tv1);
		btnList.add(btn1);
		// All three tabs inflate the same layout, so each page has its own list_view, which
		// initIistView finds by page index.
		listViews.add(inflater.inflate(R.layout.leave_list, null));
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
		btn1.setOnClickListener(new MyOnClickListener(0));

		btn2 = (Button) findViewById(R.id.btn_tab2);
		tv2 = (TextView) findViewById(R.id.tv2);
		listViews.add(inflater.inflate(R.layout.leave_list, null));
		btnList.add(btn2);
		btn2.setOnClickListener(new MyOnClickListener(1));

		btn3 = (Button) findViewById(R.id.btn_tab3);
		tv3 = (TextView) findViewById(R.id.tv3);
		listViews.add(inflater.inflate(R.layout.leave_list, null));
		btnList.add(btn3);
		btn3.setOnClickListener(new MyOnClickListener(2));
		mPager.setAdapter(new MyPagerAdapter(listViews));

		// The first tab is bound and loaded up front because no page-selected event fires for the
		// initial page.
		initIistView(0);
		onRefresh();
		// 学生或家长不显示标签栏
		if (isStudent || isParent) {
			LinearLayout alt = (LinearLayout) findViewById(R.id.linearLayout1);
			alt.setVisibility(View.GONE);
		}
		// 要求查看全部时，切换到第三页
		else if (getIntent().getBooleanExtra("all", false)) {
			// For the all extra the pager jumps to the third page. setCurrentItem fires
			// onPageSelected, which rebinds and reloads that page, and the bindSeq bump drops the
			// first-tab load just started.
			checkBtn(btn2);
			args = ",," + pageIndex + "," + pageSize;
			mPager.setCurrentItem(2);
		} 
	}

	/**
	 * Makes the list on page num the target of all later loads. pageIndex goes back to 1, bindSeq
	 * is bumped so replies to requests for the previous list return early, and a fresh adapter,
	 * image handler and footer are created. The footer is only inflated here; downData attaches it
	 * once a full page arrives.
	 */
	private void initIistView(int num){
		pageIndex = 1;
		bindSeq++;
		footerAdded = false;
		listView = null;
		footerView = null;
		listView = (PullToRefreshListView)listViews.get(num).findViewById(R.id.list_view);
		listView.setOnRefreshListener(this);
		listView.setOnItemClickListener(this);
		leaveAdaper = new StuRuleListAdapter(this);
		listView.setAdapter(leaveAdaper);
		leaveAdaper.setOperatsInterface(new StuRuleListAdapter.OperatsInterface(){
			public void show(String imgPath) {
				log("imgPath="+imgPath);
				// imgPath holds one or more paths joined by |; each becomes a gallery entry, and
				// the gallery opens on the first.
				if(!StringUtils.isNull(imgPath)){
					Intent intent = new Intent();
					List<String> list = new ArrayList<String>();
					String[] imgPathArr = StringUtils.split(imgPath,"|");
					for(int i=0;i<imgPathArr.length;i++){
						list.add(imgPathArr[i]);
					}
					intent.putExtra(PhotoViewGalleryActivity.URLS, (Serializable)list);
					intent.putExtra("myindex", 0);
					intent.setClass(StuRuleListActivity.this, PhotoViewGalleryActivity.class);
					startActivity(intent);
				}
			}
			
		});
		// 添加页脚视图
		footerView = inflater.inflate(R.layout.footer_view, null);
		footerMoreBtn = null;
		footerMoreBtn = (Button) footerView.findViewById(R.id.footer_more_btn);
		footerMoreBtn.setOnClickListener(this);
		footerMoreBtn.setEnabled(true);		
		footerMoreBtn.setText("点击加载更多");
	}

	 /**
	  * Sends one page request for the tab in indexx and merges the reply into list. The tab picks
	  * the method (teacher variant for tab 2) and the argument layout: with pageIndex 1 and
	  * pageSize 10, tab 1 sends 1,10, tab 2 sends ,1,10 and tab 3 sends ,,1,10. Every path ends
	  * the pull-to-refresh spinner, and a failed load-more is rolled back through undoLoadMore.
	  */
	 public void  downData(){
		 if(Networkstate.isNetworkAvailable(StuRuleListActivity.this)){
			if(isShowProgressDialog){
				UIHelper.showProgressDialog(StuRuleListActivity.this);
			}
			Map<String, String> params = new HashMap<String, String>();
		    params.put("servicecode", "0317");
		    if(indexx==2){
		    	params.put("method", "getDisciplineMapForTeacher");
		    }else{
		    	params.put("method", "getDisciplineMap");
		    }
		    if(indexx==1){
		    	args = pageIndex+","+pageSize;
			}else if(indexx==2){
				args = ","+pageIndex+","+pageSize;
			}else{
			    args = ",,"+pageIndex+","+pageSize;
			}
		    params.put("args", args);
		    log("args="+args);
		    // Captured so that a reply arriving after a tab switch (bindSeq bumped) is ignored
		    // instead of writing into the newly bound list.
		    final int seq = bindSeq;
	        ApiClient.getGeneralJson(StuRuleListActivity.this, false, params, new ApiCallback() {
	    		@Override
	    		public void onSuccessToJson(JSONObject jsonobject) {
	    			if (seq != bindSeq) return;
	    			try {
	    				Logger.d(jsonobject);
	    				String StatusCode = jsonobject.getString("statusCode");
	    				if ("200".equals(StatusCode)) {
	    					JSONArray jsonArray = jsonobject.getJSONArray("msg");
	    					// An empty array on a refresh shows a tip and empties the whole list;
	    					// an empty further page keeps the rows already shown.
	    					if(jsonArray.length()!=0){
	    						// A first page starts from a new row list, so rows from before are
	    						// not carried over.
	    						if(pageIndex==1){
	    							list = new ArrayList<Map>();
	    						}
	    						List<Map<String, String>> list2s = new ArrayList<Map<String, String>>();
	    	    				for (int i = 0; i < jsonArray.length(); i++) {
	    	    					JSONObject jo = jsonArray.getJSONObject(i);
	    	    					Map<String, String> map = new HashMap<String, String>();
	    	    					map.put("cm_type_name", StringUtils.getString(jo, "cm_type_name"));
	    	    					map.put("id", StringUtils.getString(jo, "id"));
	    	    					// Multiple names arrive separated by | and are shown
	    	    					// comma-separated.
	    	    					map.put("user_name_list", StringUtils.getString(jo, "user_name_list").replace("|", ","));
	    	    					map.put("class_name", StringUtils.getString(jo, "class_name"));
	    	    					map.put("item_name", StringUtils.getString(jo, "item_name"));
	    	    					map.put("reason", StringUtils.getString(jo, "reason"));
	    	    					map.put("sc", StringUtils.getString(jo, "sc"));
	    	    					map.put("input_user_name", StringUtils.getString(jo, "input_user_name"));
	    	    					map.put("publish_time", StringUtils.getString(jo, "publish_time"));
	    	    					map.put("input_date", StringUtils.getString(jo, "input_date"));
	    							// img is always set, falling back to an empty string when
	    							// StringUtils.isNull rejects the attachment list.
	    							if(!StringUtils.isNull(StringUtils.getString(jo, "annex_list"))){
	    								map.put("img", StringUtils.getString(jo, "annex_list"));
	    							}else{
	    								map.put("img", "");
	    							}
	    	    					list2s.add(map);
	    	    	            }
	    	    				if(list2s.size()>0){
	    	   					 Logger.d(pageSize+"_____"+list2s.size());
			   					// A full page suggests more rows. With pageSize 10, a reply of 10
			   					// rows keeps the footer button enabled and visible, while 7 rows
			   					// hides it as the end of the list.
			   					if(StringUtils.StrToInt(pageSize)<=list2s.size()){
			   						Logger.d("可能还有更多哟");
									footerMoreBtn.setEnabled(true);	
									footerMoreBtn.setText("点击加载更多");
									listView.showFooterView();
									if(!footerAdded){
										listView.addFooterView(footerView);
										footerAdded = true;
									}
								}else{
									Logger.d("没数据了");
									listView.hideFooterView();
								}
			   					// A refresh discards whatever rows list holds before appending,
			   					// and refresh is reset so a following footer load appends.
			   					if (refresh) {
									refresh = false;
									list.clear();// 先清空再追加
									
			   					}
	    	   					if(list2s.size()>0){
	    	   						list.addAll(list2s);
	    	   						leaveAdaper.setData(list);
	    	   					}
		   				     }else{
	    	    				leaveAdaper.setData(list);
		   				     }
	    					}else if(!refresh){
	    						// An empty page after load-more marks the end. The page number is
	    						// rolled back so the next click asks for the same page again, and
	    						// the footer is hidden.
	    						undoLoadMore();
	    						listView.hideFooterView();
	    					}else{
	    						UIHelper.showTip(StuRuleListActivity.this, getResources().getString(R.string.searcherror));
	    						list.clear();
	    						leaveAdaper.setData(list);
	    						footerMoreBtn.setEnabled(true);	
								footerMoreBtn.setText("点击加载更多");
	    					}
	    				}else{
	    					// A non-200 status keeps the rows already shown and only rolls back a
	    					// pending load-more.
	    					undoLoadMore();
	    				}
	    			} catch (JSONException e) {
	    				undoLoadMore();
	    				UIHelper.showTip(StuRuleListActivity.this, getResources().getString(R.string.data_error));
	    			}finally{
	    				// Runs in finally so the spinner and dialog close even when parsing fails.
	    				listView.onRefreshComplete();
	    				UIHelper.closeProgressDialog();
	    				
	    			}
	    			 
	    		}

	    		@Override
	    		public void onSuccess(JSONModel result) {
	    			
	    		}

	    		@Override
	    		public void onFail() {
	    			// Same stale-reply check as on success, so a failure for an old tab leaves the
	    			// current list alone.
	    			if (seq != bindSeq) return;
	    			undoLoadMore();
	    			UIHelper.closeProgressDialog();
	    			listView.onRefreshComplete();
	    			UIHelper.showTip(StuRuleListActivity.this, getResources().getString(R.string.service_error));
	    		}
	    	});
		 }else{
			 // No request is made without a network. The progress dialog was not opened on this
			 // path, so only the spinner is closed.
			 UIHelper.showTip(StuRuleListActivity.this, getResources().getString(R.string.neterror));
			 undoLoadMore();
			 listView.onRefreshComplete();
		 }
    }
	

	@Override
    public void onClick(View v) {
		// The footer button asks for the next page; refresh is false so the reply is appended and
		// a failure can be undone.
		if (v.getId() == R.id.footer_more_btn) {
			refresh = false;
			++pageIndex;
			footerMoreBtn.setText("正在加载更多...");		
			downData();
		}
	}
	
	private void undoLoadMore(){
		// 加载更多未成功：退回页码并恢复按钮文字
		if(!refresh && pageIndex>1){
			pageIndex--;
			footerMoreBtn.setText("点击加载更多");
		}
	}

	@Override
	public void search(View v) {
		// Searching reloads the current tab from its first page.
		onRefresh();
	}

	@Override
	public void onRefresh() {
		// Shared by pull-to-refresh, search, tab changes and setup: it always reloads from page 1
		// and replaces the rows.
		Logger.d("onRefresh");
		pageIndex = 1;
		refresh = true;
		downData();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Adapter rows sit one position later in the list view, so the position is shifted down by
		// one. Taps on position 0 or past the last row, such as on the footer, are ignored.
		int newPosition = position-1;
		if(newPosition >= 0 && newPosition < leaveAdaper.getCount()){
		Map<String,String> leaveInfo = leaveAdaper.getMap(newPosition);
		Intent intent = new Intent(StuRuleListActivity.this, NewsInfoActivity.class);
		intent.putExtra("unread", "0");
		intent.putExtra("flag", "StudentDiscipline");
		intent.putExtra("newsid", leaveInfo.get("id"));
		// The detail URL carries the notice id and the school id from UNITID, which falls back to
		// -1 when not stored.
		intent.putExtra("URL", Urls.getHospitalurl(StuRuleListActivity.this)+"/Mobile/stu_discipline_detail.jsp?id="+leaveInfo.get("id")+"&schoolid="+shared.getString("UNITID", "-1")+"&userid="+shared.getString("", ""));
		startActivity(intent);
		}
	}
	@Override
	public void imgbtnLeft(View view) {
		showSearchView();
	}
	
	@Override
	public void needRefresh() {
		Logger.d("needRefresh");
		// Reloads the current tab as a refresh, starting at currentIndex rather than a literal
		// page 1.
		pageIndex = currentIndex;
		refresh = true;
		downData();
	}
	@Override
	public void imgbtnRight(View view) {
		Intent intent=new Intent(StuRuleListActivity.this,StuRuleAddActivity.class);
		intent.putExtra("title", getIntent().getStringExtra("title"));
		startActivityForResult(intent,5);
		// Later reloads skip the progress dialog until a tab change turns it back on.
		isShowProgressDialog = false;
		overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
	}
	
	public void check(Button btn){
		btn.setBackgroundResource(R.drawable.btn_bg1);
		btn.setTextColor(Color.WHITE);
	}
	
	/**
	 * Maps a tab button to its pager page; the page-change listener then does the rebind and
	 * reload.
	 */
	public class MyOnClickListener implements View.OnClickListener {
		private int index = 0;
		public MyOnClickListener(int i) {
			index = i;
		}
		public void onClick(View v) {
			mPager.setCurrentItem(index, true);
		}
	};
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		public void onPageScrollStateChanged(int state) {
		}

		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			Logger.d(position);
			indexx=position+1;
			initIistView(indexx-1);
			switch (position+1) {
			case 1:
				checkBtn(btn1);
				args = pageIndex + "," + pageSize; 	
				break;
			case 2:
				checkBtn(btn2);
				args = ","+pageIndex + "," + pageSize;
				break;
			case 3:
				checkBtn(btn3);
				args = ",,"+pageIndex + "," + pageSize;
				break;
			}
			isShowProgressDialog = true;
			onRefresh();
		}

	};

	/**
	 * Highlights the chosen tab button in blue with its indicator text visible and turns every
	 * other tab button black. The indicator views are tied to the three known buttons.
	 */
	public void checkBtn(Button cbtn) {
		for (Button b : btnList) {
			if (cbtn == b) {
				cbtn.setTextColor(Color.parseColor("#2d99f4"));
				if(cbtn==btn1){
					tv1.setVisibility(View.VISIBLE);
					tv2.setVisibility(View.GONE);
					tv3.setVisibility(View.GONE);
				}
				if(cbtn==btn2){
					tv2.setVisibility(View.VISIBLE);
					tv1.setVisibility(View.GONE);
					tv3.setVisibility(View.GONE);
				}
				if(cbtn==btn3){
					tv3.setVisibility(View.VISIBLE);
					tv2.setVisibility(View.GONE);
					tv1.setVisibility(View.GONE);
				}
				int[] location = new int[2];
				cbtn.getLocationInWindow(location); //获取在当前窗口内的绝对坐标
				int x = location[0];
				int screenW=this.getWindow().getWindowManager().getDefaultDisplay().getWidth()/2;
				int sieSpace=screenW-x-cbtn.getWidth()/2;
			} else {
				b.setTextColor(Color.BLACK);
			}

		}

	}

}
