/*
 * Shows the appraisals for one seminar, fetched from OaMobileBP.getSeminarAppraiseList using the
 * id extra of the launching intent. onCreate sets up the title bar and list, and initListViews
 * starts the first load through onRefresh; a pull gesture calls onRefresh again. loadData requests
 * the whole list in a single call with no paging, maps each appraisal to its name and type1 to
 * type6 strings, and gives the result to the adapter. Both the success and the failure callback
 * close the progress dialog and end the refresh indicator.
 */
package com.elvifen.eduapp.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

import com.elvifen.eduapp.BaseActivity;
import com.elvifen.eduapp.R;
import com.elvifen.eduapp.adapter.LessonRpListAdapter;
import com.elvifen.eduapp.models.JSONModel;
import com.elvifen.eduapp.ui.PullToRefreshListView;
import com.elvifen.eduapp.utils.ApiCallback;
import com.elvifen.eduapp.utils.ApiClient;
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
public class LessonRpListActivity extends BaseActivity implements PullToRefreshListView.OnRefreshListener {
	private PullToRefreshListView listView;
	LayoutInflater inflater;
	private LessonRpListAdapter listAdapter;
	
	/**
	 * Set by onRefresh; the next non-empty response clears list before rows are added.
	 */
	private boolean refresh=false;
	
	/**
	 * Emptied and given to the adapter when the response has no appraisals, so the list shows
	 * blank.
	 */
	public List<Map<String,String>> dataList = new ArrayList<Map<String,String>>();
	
	/**
	 * Rows shown by the adapter; each non-empty response builds it anew, so only the latest result
	 * is shown.
	 */
	private List<Map> list = new ArrayList<Map>();
	
	private void initListViews(){
	    try {
			listView = (PullToRefreshListView) findViewById(R.id.list_view);
			listView.setOnRefreshListener(this);
			
			listAdapter = new LessonRpListAdapter(this);
			listView.setAdapter(listAdapter);
	        
	        // Loads as soon as the adapter is attached, so the screen fills when the activity is
	        // created.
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
		top_title_txt.setText("评论列表");
		
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		initListViews();
	}
	
	private void loadData() {
		// Without a network no request is sent and only the neterror tip is shown.
		if (Networkstate.isNetworkAvailable(this)) {
			UIHelper.showProgressDialog(this);
			
			Map<String, String> params = new HashMap<String, String>();
			params.put("service", "OaMobileBP.getSeminarAppraiseList");
			// The seminar is chosen by the id extra of the launching intent.
			params.put("seminarid", getIntent().getStringExtra("id"));
			
			ApiClient.getGeneralJson(this, params,
					new ApiCallback() {
						@Override
		                public void onSuccessToJson(JSONObject jsonobject) {
				             try {
				            	 Logger.d(jsonobject);
				            	 // A statusCode other than "0" returns early and leaves the list
				            	 // alone; the finally block still closes the dialog and the
				            	 // refresh indicator.
				            	 if(!"0".equals(jsonobject.getString("statusCode"))){
				            		 return;
				            	 }
				            	 
				            	 // A missing message or appraiselst key throws, and the error is
				            	 // only logged.
				            	 JSONArray jsonarray = jsonobject.getJSONObject("message").getJSONArray("appraiselst");
				            	 
				            	 if (jsonarray.length()!=0) {
				            			 // A non-empty response always starts a fresh list, so
				            			 // rows never pile up across refreshes.
				            			 list = new ArrayList<Map>();
				            		 List<Map<String,String>> listClasses = new ArrayList<Map<String, String>>();
				            		 for (int i = 0; i < jsonarray.length(); i++) {
				            			 JSONObject jsonobject2 = jsonarray.getJSONObject(i);
				            			 Map<String,String> map = new HashMap<String, String>();
				            			 // Each appraisal keeps its name and its six type fields
				            			 // as strings for the adapter.
				            			 map.put("name", StringUtils.getString(jsonobject2, "name"));
				            			 map.put("type1", StringUtils.getString(jsonobject2, "type1"));
				            			 map.put("type2", StringUtils.getString(jsonobject2, "type2"));
				            			 map.put("type3", StringUtils.getString(jsonobject2, "type3"));
				            			 map.put("type4", StringUtils.getString(jsonobject2, "type4"));
				            			 map.put("type5", StringUtils.getString(jsonobject2, "type5"));
				            			 map.put("type6", StringUtils.getString(jsonobject2, "type6"));
				            			 listClasses.add(map);
									}
				            		 if(listClasses.size()>0){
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
				            		 // An empty response shows the no-results tip and leaves the
				            		 // list blank.
				            		 UIHelper.showTip(LessonRpListActivity.this,getResources().getString(R.string.searcherror));
				            		 dataList.clear();
				            		 listAdapter.setData(dataList);
				         			 listView.hideFooterView();
				            	 }
			            	} catch (Exception e) {
			            		log(e.toString());
			            		e.printStackTrace();
				            }finally{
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
		                	// A request failure ends the refresh indicator, closes the dialog and
		                	// shows the service error tip, and the rows already shown stay.
		                	if(LessonRpListActivity.this!=null){
				            	listView.onRefreshComplete();
				            	UIHelper.closeProgressDialog();
			                    UIHelper.showTip(LessonRpListActivity.this,
			                            getResources().getString(R.string.service_error));
		                	}
		                }
        });
		} else {
			UIHelper.showTip(LessonRpListActivity.this,
            getResources().getString(R.string.neterror));
		}
		
	}
	
	@Override
	public void onRefresh() {
		Logger.d("onRefresh");
		// Each load fetches the full list, so onRefresh only needs to mark that the old rows
		// should be cleared.
		refresh=true;
		loadData();
	}
}
