/*
 * Shows a paged list of questionnaire answers or suggestions fetched from a remote service, with
 * pull-to-refresh and a footer button that loads the next page. onCreate builds the views and then
 * calls getQuestion, which sends a request for the current pageIndex; its callback turns each
 * datalist entry into a row map and appends it to list, which backs the SimpleAdapter. pageIndex,
 * refresh and the footer button's enabled state are shared by onClick, onRefresh, the callback and
 * restoreMore: a refresh resets to page 1, and a failed "more" request rolls the page back. The
 * intent extra "type" picks both the service called and the JSON fields that fill each row.
 */
package com.elvifen.eduapp.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.elvifen.eduapp.BaseActivity;
import com.elvifen.eduapp.R;
import com.elvifen.eduapp.models.JSONModel;
import com.elvifen.eduapp.ui.PullToRefreshListView;
import com.elvifen.eduapp.ui.PullToRefreshListView.OnRefreshListener;
import com.elvifen.eduapp.utils.ApiCallback;
import com.elvifen.eduapp.utils.ApiClient;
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

public class DiaoCMoreActivity extends BaseActivity implements OnClickListener,OnRefreshListener,OnItemClickListener{

	public PullToRefreshListView listView;
	public SimpleAdapter adapter;
	public boolean needUpdate = false;
	/**
	 * Backing rows for adapter; each map uses the keys title, name and time from the from-array
	 * below, and the list view only sees changes after notifyDataSetChanged.
	 */
	public List<Map<String,String>> list=new ArrayList<Map<String,String>>();
	private LayoutInflater mInflater;
	private View footerView;
	private Button footerMoreBtn;
	/**
	 * One-based page number sent next; onClick raises it, onRefresh resets it to 1 and restoreMore
	 * lowers it after a failed request.
	 */
	private int pageIndex = 1;
	/**
	 * Kept as a string for the request and parsed again when deciding whether more pages remain.
	 */
	private String numperpage = "10";
	/**
	 * Set by onRefresh and cleared by the next reply that yields rows or hits an empty result.
	 */
	private boolean refresh = false;
	private String title;
	public SharedPreferences shared;
	String type;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.diaoc_more);
		
		initView();
		getQuestion();
	}
	
	public void initView(){
		title = getIntent().getStringExtra("title");
		if(mInflater == null)
		mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		((TextView)findViewById(R.id.title)).setText(title);
		
		// Checked only once, at creation; if it is false, every later getQuestion call just shows
		// the network tip, even if the network comes back.
		needUpdate = Networkstate.isNetworkAvailable(this);
		shared = getSharedPreferences("ELVIFEN_NEWAPP_SP",
				Context.MODE_PRIVATE);
    	((Button)findViewById(R.id.back_btn)).setOnClickListener(this);
		
    	footerView = mInflater.inflate(R.layout.footer_view, null);
		footerMoreBtn = (Button) footerView.findViewById(R.id.footer_more_btn);
		footerMoreBtn.setOnClickListener(this);
		listView = (PullToRefreshListView) this.findViewById(R.id.gwlist_view);
		listView.setOnRefreshListener(this);
		listView.addFooterView(footerView);
		listView.setOnItemClickListener(this);
		// The footer starts hidden; only a reply whose totalCount exceeds the rows fetched so far
		// shows it.
		listView.hideFooterView();
		
		adapter = new SimpleAdapter(this, list, R.layout.diaoc_list_item, new String[]{"title","name","time"}, 
                new int[]{R.id.title,R.id.name,R.id.time}); 
		listView.setAdapter(adapter);
	}
	
	public void getQuestion(){
		// Ends any pull-to-refresh animation up front, so the header resets whether or not a
		// request is sent.
		if(listView!=null)
		listView.onRefreshComplete();
		if(needUpdate){
			UIHelper.showProgressDialog(DiaoCMoreActivity.this);
			Map<String, String> apiParams = new HashMap<String, String>();
			// Type "2" asks for suggestions; any other type asks for answers and also sends the
			// question number from extra "no". The same type later picks the row fields.
			type = getIntent().getExtras().getString("type");
			if("2".equals(type))
				apiParams.put("service", "OaMobileBP.getQuestionnaireSuggestList");
			else{
				apiParams.put("service", "OaMobileBP.getQuestionnaireAnswerList");
				apiParams.put("questionnaireno", getIntent().getExtras().getString("no"));
			}
			apiParams.put("questionnaireId", getIntent().getExtras().getString("id"));
			apiParams.put("numperpage", numperpage);
			apiParams.put("currentpage", String.valueOf(pageIndex));
			
			// Request parameters are logged before sending.
			log(""+apiParams);
	
			ApiClient.getGeneralJson(DiaoCMoreActivity.this, apiParams,new ApiCallback(){
	
				@Override
				public void onSuccessToJson(JSONObject jsonobject) {
					try {
						log(jsonobject.toString());
						// Any statusCode other than "0" counts as failure: restoreMore rolls back
						// a pending page and the search-error tip is shown.
						if("0".equals(jsonobject.getString("statusCode"))){
							List<Map<String,String>> listClasses = new ArrayList<Map<String,String>>();
							// Page 1 always starts from an empty list, which covers both the first
							// load and a refresh.
							if(pageIndex == 1)
								list.clear();
							// A null message or an empty datalist shows the error tip. A first page
							// was emptied above; a later page keeps the rows already shown.
							if(StringUtils.isNull(jsonobject.get("message"))){
								listView.hideFooterView();
								UIHelper.showTip(
										DiaoCMoreActivity.this,
										getResources().getString(R.string.searcherror));
								refresh = false;
								adapter.notifyDataSetChanged();
								return;
							}
							JSONArray newsReplyJson = jsonobject.getJSONObject("message")
									.getJSONArray("datalist");
							if(newsReplyJson.length()==0){
								listView.hideFooterView();
								UIHelper.showTip(
										DiaoCMoreActivity.this,
										getResources().getString(R.string.searcherror));
								refresh = false;
								adapter.notifyDataSetChanged();
								return;
							}
							for (int i = 0; i < newsReplyJson.length(); i++) {
								JSONObject newsObj = newsReplyJson.getJSONObject(i);

								Map<String,String> map=new HashMap<String, String>();
								// Type "0" rows use item_text, type "1" uses vote_remark, and any
								// other type uses suggest_content/suggest_time; a missing key
								// throws JSONException and jumps to the data-error path.
								if("0".equals(type)){
									map.put("title", newsObj.getString("item_text"));
									map.put("time", newsObj.getString("vote_time"));
								}else if("1".equals(type)){
									map.put("title", newsObj.getString("vote_remark"));
									map.put("time", newsObj.getString("vote_time"));
								}else{
									map.put("title", newsObj.getString("suggest_content"));
									map.put("time", newsObj.getString("suggest_time"));
								}
								map.put("name", newsObj.getString("name"));
								listClasses.add(map);
							}
							if(listClasses.size()>0 ){
								int totle = Integer.valueOf(jsonobject.getJSONObject("message").getString("totalCount"));
								// Example: 10 per page on page 2 with totalCount 25 gives 20 < 25,
								// so the footer button is re-enabled and shown; with totalCount 20
								// the footer is hidden.
								if(StringUtils.StrToInt(numperpage) * pageIndex < totle){
									footerMoreBtn.setEnabled(true);
									footerMoreBtn.setText("点击加载更多");
									listView.showFooterView();
								}else
								{
									listView.hideFooterView();
								}
								// For a refresh, clearing here as well as at page 1 means the
								// refreshed page replaces every earlier row.
								if(refresh){
									refresh = false;
									list.clear();
								}
								if(listClasses.size()>0){
									list.addAll(listClasses);
									adapter.notifyDataSetChanged();
								}
									
							}else
								adapter.notifyDataSetChanged();
						}else{
							restoreMore();
							UIHelper.showTip(DiaoCMoreActivity.this, getResources().getString(R.string.searcherror));
						}
					} catch (JSONException e) {
						Log.d("jw", "====JSONException===" + e.toString());
						// A parse error also rolls back a pending "more" page, so the same page
						// can be tried again.
						restoreMore();
						UIHelper.showTip(DiaoCMoreActivity.this, getResources().getString(R.string.data_error));
						return;
					} finally {
						// Runs on every exit, including the early returns above, so the progress
						// dialog never stays open after a reply.
						UIHelper.closeProgressDialog();
					}
				}
	
				@Override
				public void onSuccess(JSONModel jsonModel) {
	
				}
	
				@Override
				public void onFail() {
					UIHelper.closeProgressDialog();
					// A transport failure restores the footer in the same way as a non-zero
					// statusCode.
					restoreMore();
					UIHelper.showTip(
							DiaoCMoreActivity.this,
							getResources().getString(
									R.string.service_error));
				}
			});
		}else{
			UIHelper.showTip(this, getResources().getString(R.string.neterror));
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_btn)
			this.finish();
		if (v.getId() == R.id.footer_more_btn) {
			// The button stays disabled until a reply arrives, so repeated taps cannot skip pages.
			// It is enabled again when a reply shows that more pages remain, or when the request fails.
			pageIndex ++;
			footerMoreBtn.setText("正在加载更多...");
			footerMoreBtn.setEnabled(false);
			// The request uses the already-increased pageIndex.
			getQuestion();
		}
	}

	/**
	 * Undoes a page step only while a "more" request is pending (button disabled) and past page 1.
	 * Example: a tap on page 1 makes pageIndex 2; a failure returns it to 1 and re-enables the
	 * button, while a failed first load or refresh leaves it at 1.
	 */
	private void restoreMore(){
		if(!footerMoreBtn.isEnabled() && pageIndex > 1){
			pageIndex --;
			footerMoreBtn.setEnabled(true);
			footerMoreBtn.setText("点击加载更多");
		}
	}

	@Override
	public void onRefresh() {
		// The refresh flag makes the reply replace the shown rows instead of appending to them.
		pageIndex = 1;
		refresh = true;
		getQuestion();
	}
}
