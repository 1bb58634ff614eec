/*
 * Shows a paged, pull-to-refresh list of seminars from the OaMobileBP.getSeminarList service,
 * filtered by the text in the search box. onCreate reads the title, flag and background colour
 * from the launching intent, then initListViews wires up the list and the footer button and starts
 * the first load through onRefresh. onRefresh resets pageIndex to 1 and sets refresh, and a footer
 * click raises pageIndex; both then call loadData. Its callback turns each JSON entry into a map
 * of strings and appends it to list, clearing list first when refresh is set. A failed or rejected
 * page rolls pageIndex back through undoLoadMore, and tapping a row opens LessonInfoActivity with
 * that row's id.
 */
package com.elvifen.eduapp.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvifen.eduapp.BaseActivity;
import com.elvifen.eduapp.R;
import com.elvifen.eduapp.adapter.LessonListAdapter;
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
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class LessonListActivity extends BaseActivity implements View.OnClickListener,PullToRefreshListView.OnRefreshListener, AdapterView.OnItemClickListener {
	private PullToRefreshListView listView;
	LayoutInflater inflater;
	private LessonListAdapter listAdapter;
	private View footerView;
	private Button footerMoreBtn;
	/**
	 * Guards addFooterView so the footer view is attached to the list only once, however many full
	 * pages arrive.
	 */
	private boolean footerAdded = false;
	
	private String flag = "";
	/**
	 * Page number sent as currentpage, starting at 1; onRefresh resets it to 1 and each footer
	 * click raises it by one.
	 */
	private int pageIndex = 1;
	/**
	 * Page size sent as numperpage. A page that returns at least this many items, e.g. 10 of 10,
	 * keeps the load-more footer showing, while 7 of 10 hides it.
	 */
	private String numperpage = "10";
	
	/**
	 * Set by onRefresh so that the next non-empty page clears the stored rows before appending,
	 * which replaces the rows instead of extending them.
	 */
	private boolean refresh=false;
	
	/**
	 * Used only to show an empty list when the first page comes back with no rows.
	 */
	public List<Map<String,String>> dataList = new ArrayList<Map<String,String>>();
	
	/**
	 * Rows gathered across pages and handed to listAdapter; a non-empty first page replaces it
	 * with a new list.
	 */
	private List<Map> list = new ArrayList<Map>();
	
	@Override  
    protected void onDestroy() {  
        super.onDestroy();  
    }
	
	private void initListViews(){
	    try {
			listView = (PullToRefreshListView) findViewById(R.id.list_view);
			listView.setOnRefreshListener(this);
			listView.setOnItemClickListener(this);
			
			listAdapter = new LessonListAdapter(this);
			listView.setAdapter(listAdapter);
			//点击加载更多
			footerView = inflater.inflate(R.layout.footer_view, null);
			footerMoreBtn = null;
			// The footer is inflated here but is added to the list only in loadData, once a full
			// page arrives.
			footerMoreBtn = (Button) footerView.findViewById(R.id.footer_more_btn);
			footerMoreBtn.setOnClickListener(this);
			footerMoreBtn.setEnabled(true);
	        footerMoreBtn.setText("点击加载更多");
	        
	        // Loads page 1 right away. This relies on onCreate setting inflater before calling
	        // initListViews, because the footer is inflated with it.
	        onRefresh();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.public_list);
		initTopView(this);
		initSearchView(this);
		// The launching intent must carry extras named title, flag and bgcolor; the title is also
		// passed on to LessonInfoActivity when a row is clicked.
		top_title_txt.setText(getIntent().getExtras().getString("title"));
		Drawable drawable= getResources().getDrawable(R.mipmap.blue_search_btn);
        // setCompoundDrawables draws nothing without bounds, so the icon is sized to its intrinsic
        // minimum width and height before it is set left of the button text.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		top_imgbtnr.setCompoundDrawables(drawable, null, null, null);
		top_imgbtnr.setVisibility(View.VISIBLE);
		
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		flag = getIntent().getExtras().getString("flag");
		((LinearLayout)findViewById(R.id.activity_main_layout)).setBackgroundColor(Color.parseColor(getIntent().getExtras().getString("bgcolor")));
		
		initListViews();
	}

	@Override
	public void imgbtnRight(View v) {
		// The right-hand top button opens the search view, and the search callback then reloads
		// with the typed keywords.
		showSearchView();
	}
	
	@Override
	public void needRefresh2(Intent intent) {
		// Reloads from page 1, dropping any extra pages already loaded.
		this.onRefresh();
	}

	/**
	 * 是否需要更新
	 * 
	 * @return
	 */
	private boolean needUpdate() {
		// A load is attempted only when the device reports a network is available.
		if (!Networkstate.isNetworkAvailable(this)) {
		    return false;
		} else {
			return true;
		}
	}
	
	@Override
	public void search(View v){
		// A search restarts at page 1, so results for the new keywords replace the old rows
		// instead of being appended.
		this.onRefresh();
	}
	
	/**
	 * Reverses the page increment made by a footer click whose page could not be loaded, so the
	 * next click asks for the same page again. For example, a failure on page 3 leaves pageIndex
	 * at 2, and on page 1 nothing changes.
	 */
	private void undoLoadMore() {
		if (pageIndex > 1) {
			pageIndex--;
			footerMoreBtn.setText("点击加载更多");
		}
	}
	
	private void loadData() {
		if (needUpdate()) {
			UIHelper.showProgressDialog(this);
			
			Map<String, String> params = new HashMap<String, String>();
			params.put("service", "OaMobileBP.getSeminarList");
			params.put("keywords", search_value_edt.getText().toString());
			params.put("numperpage", numperpage);
			params.put("currentpage", String.valueOf(pageIndex));
			
			ApiClient.getGeneralJson(this, params,
					new ApiCallback() {
						@Override
		                public void onSuccessToJson(JSONObject jsonobject) {
				             try {
				            	 Logger.d(jsonobject);
				            	 // Any statusCode other than "0" counts as rejected: the page
				            	 // increment is undone and the rows stay as they are.
				            	 if(!"0".equals(jsonobject.getString("statusCode"))){
				            		 undoLoadMore();
				            		 return;
				            	 }
				            	 
				            	 // A missing message or lecturelst key throws, which lands in the
				            	 // catch block and also undoes the page increment.
				            	 JSONArray jsonarray = jsonobject.getJSONObject("message").getJSONArray("lecturelst");
				            	 
				            	 if (jsonarray.length()!=0) {
				            		 if(pageIndex==1){
				            			 // A non-empty first page starts a fresh list object
				            			 // instead of reusing the one the adapter already holds.
				            			 list = new ArrayList<Map>();
				            		 }
				            		 List<Map<String,String>> listClasses = new ArrayList<Map<String, String>>();
				            		 for (int i = 0; i < jsonarray.length(); i++) {
				            			 JSONObject jsonobject2 = jsonarray.getJSONObject(i);
				            			 Map<String,String> map = new HashMap<String, String>();
				            			 map.put("id", StringUtils.getString(jsonobject2, "seminar_id"));
				            			 // Year and semester are joined into one display field.
				            			 map.put("year", StringUtils.getString(jsonobject2, "year")+StringUtils.getString(jsonobject2, "semester"));
				            			 map.put("user", StringUtils.getString(jsonobject2, "semester_user"));
				            			 map.put("time", StringUtils.getString(jsonobject2, "seminar_time"));
				            			 
				            			 // The i2, beginflg and endflg fields are parsed to ints;
				            			 // they choose both the colour of the date range and the
				            			 // state label.
				            			 int newFlag = StringUtils.StrToInt(StringUtils.getString(jsonobject2, "i2"));
				            			 int beginflg = StringUtils.StrToInt(StringUtils.getString(jsonobject2, "beginflg"));
				            			 int endflg = StringUtils.StrToInt(StringUtils.getString(jsonobject2, "endflg"));
				            				 
				            			 // The title is followed by its begin and end dates in
				            			 // yyyy-MM-dd form, wrapped in HTML font markup: red when
				            			 // i2 is 1, black otherwise.
				            			 if(newFlag==1){
				            				 map.put("content", StringUtils.getString(jsonobject2, "seminar_title")+"<font color='red'>("+DateUtils.getDate(StringUtils.getString(jsonobject2, "begin_time"),"yyyy-MM-dd")+" ~ "+DateUtils.getDate(StringUtils.getString(jsonobject2, "end_time"),"yyyy-MM-dd")+")</font>");
				            			 }else{	

				            				 map.put("content", StringUtils.getString(jsonobject2, "seminar_title")+"<font color='black'>("+DateUtils.getDate(StringUtils.getString(jsonobject2, "begin_time"),"yyyy-MM-dd")+" ~ "+DateUtils.getDate(StringUtils.getString(jsonobject2, "end_time"),"yyyy-MM-dd")+")</font>");
				            			 }
				            			 
				            			 String state = "";
				            			 // The label is "not started" when beginflg is negative or
				            			 // i2 is 0, "in progress" when both beginflg and endflg
				            			 // are non-negative, and "ended" when only endflg is
				            			 // negative. For example, i2=1, beginflg=0, endflg=-2
				            			 // gives "ended".
				            			 if(beginflg<0 || newFlag==0){
				            				 state = "<font color='blue'>评价未开始</font>";
				            			 }
				            			 else if(beginflg>=0 && endflg>=0){
				            				 state = "<font color='"+getString(R.string.green)+"'>评价进行中</font>";
				            			 }
				            			 else if(endflg<0){
				            				 state = "<font color='red'>评价已结束</font>";
				            			 }
				            			 map.put("state", state);
				            			 listClasses.add(map);
									}
				            		 if(listClasses.size()>0){
				            			 Logger.d(numperpage+"_____"+listClasses.size());
				         				// A full page, where the count reaches numperpage, means
				         				// more rows may follow, so the footer button is enabled
				         				// and shown; a short page hides it.
				         				if(StringUtils.StrToInt(numperpage)<=listClasses.size()){
				         					footerMoreBtn.setEnabled(true);
				         			        footerMoreBtn.setText("点击加载更多");
				         			        listView.showFooterView();
				         			        if(!footerAdded){
				         			        	listView.addFooterView(footerView);
				         			        	footerAdded = true;
				         			        }
				         				}else{
				         					listView.hideFooterView();
				         				}
				         				
				            			 // On a refresh the stored rows are dropped before the new
				            			 // page is appended.
				            			 if(refresh){
				            				 refresh=false;
				            				 list.clear();
				            			 }
				            			 
				            			 if(listClasses.size()>0){
					            			 list.addAll(listClasses);
					         				listAdapter.setData(list);
				            			 }
				            		 }else{
				            			 listAdapter.setData(list);
				            		 }
				            	 }else{
				            		 // An empty first page shows the no-results tip and blanks the
				            		 // list. An empty later page only hides the footer and keeps
				            		 // the rows already loaded.
				            		 if(pageIndex==1){
				            			 UIHelper.showTip(LessonListActivity.this,getResources().getString(R.string.searcherror));
				            			 dataList.clear();
				            			 listAdapter.setData(dataList);
				            		 }
				         			 listView.hideFooterView();
				            	 }
			            	} catch (Exception e) {
			            		log(e.toString());
			            		e.printStackTrace();
			            		// A parse error undoes the page increment, the same as a rejected
			            		// status does.
			            		undoLoadMore();
				            }finally{
				            	// On every outcome of this callback, including the early return on
				            	// a bad status, this block ends the pull-to-refresh indicator and
				            	// closes the progress dialog.
				            	if (listView != null) {
									listView.onRefreshComplete();
				            	}
				            	UIHelper.closeProgressDialog();
				            }
		                }
		                @Override
		                public void onSuccess(JSONModel json) {

		                }
		                @Override
		                public void onFail() {
		                	// A request failure also ends the refresh indicator, closes the
		                	// dialog, undoes the page increment and shows the service error tip.
		                	if(LessonListActivity.this!=null){
				            	listView.onRefreshComplete();
				            	UIHelper.closeProgressDialog();
				            	undoLoadMore();
			                    UIHelper.showTip(LessonListActivity.this,
			                            getResources().getString(R.string.service_error));
		                	}
		                }
        });
		} else {
			// With no network no request is sent and no progress dialog is shown; the tip appears
			// and any footer page increment is undone.
			UIHelper.showTip(LessonListActivity.this,
            getResources().getString(R.string.neterror));
			undoLoadMore();
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent  = new Intent(LessonListActivity.this,LessonInfoActivity.class);
		// The seminar id is read from the tag of the row's txt1 view, so this expects the adapter
		// to have tagged it; request code 6 identifies the result when LessonInfoActivity returns.
		intent.putExtra("id", ((TextView)view.findViewById(R.id.txt1)).getTag().toString());
		intent.putExtra("title", getIntent().getStringExtra("title"));
		startActivityForResult(intent,6);
		isShowProgressDialog = false;
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	
	@Override
	public void onRefresh() {
		Logger.d("onRefresh");
		// This is reached from the pull gesture, the first load, a search and needRefresh2, and
		// each of them restarts at page 1.
		pageIndex=1;
		refresh=true;
		loadData();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.footer_more_btn) {
			// The page is raised before loading, and undoLoadMore lowers it again if the load
			// fails.
			pageIndex++;
			footerMoreBtn.setText("正在加载更多...");
			loadData();
		}
	}
}
