/*
 * Shows a swipeable list of survey votes with a page counter. onCreate wires the views, opens a
 * progress dialog and calls loadDatas. loadDatas either reuses the JSON kept in diaochajson, which
 * happens only when it exists and no network is available, or requests it through ApiClient. A
 * successful reply is stored and passed to initData. initData flattens the reply into maps for
 * DiaochaAdapter and sets the pager and counter; whether parsing succeeds or fails, it hides the
 * spinner, shows the refresh button and closes the dialog.
 */
package com.elvifen.eduapp.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.elvifen.eduapp.BaseActivity;
import com.elvifen.eduapp.R;
import com.elvifen.eduapp.adapter.DiaochaAdapter;
import com.elvifen.eduapp.models.JSONModel;
import com.elvifen.eduapp.ui.SliderVotePager;
import com.elvifen.eduapp.utils.ACache;
import com.elvifen.eduapp.utils.ApiCallback;
import com.elvifen.eduapp.utils.ApiClient;
import com.elvifen.eduapp.utils.Networkstate;
import com.elvifen.eduapp.utils.UIHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiaochaActivity extends BaseActivity implements View.OnClickListener {
	public static final String TAG ="DiaochaActivity";
	/**
	 * Last JSON reply from the vote service, kept so loadDatas can rebuild the pages without a new
	 * request when offline.
	 */
	private JSONObject diaochajson;
	private View backBtn;
	private View refreshBtn;
	private View progressBar;
	private TextView pageTipTv;
	private SliderVotePager sliderVotePager;
	private ACache mCache;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.diaocha);
		backBtn =  findViewById(R.id.diaochaback_btn);
		backBtn.setOnClickListener(this);
		progressBar = findViewById(R.id.progress_bar);
		sliderVotePager = (SliderVotePager) findViewById(R.id.slider_vote_pager);
		sliderVotePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {//页面滑动监听器
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	        }

	        @Override
	        public void onPageSelected(int item) {
	        	// The counter is one-based, so selecting page index 2 of an adapter with 4 pages
	        	// shows "3/4". pageTipTv is assigned below this listener, but before any page can
	        	// be selected.
	        	pageTipTv.setText((item + 1) + "/" + sliderVotePager.getAdapter().getCount());
	        }
	        @Override
	        public void onPageScrollStateChanged(int state) {
	        }
	    });
		pageTipTv = (TextView) findViewById(R.id.page_tip_tv);
		refreshBtn = findViewById(R.id.refresh_btn);
		refreshBtn.setOnClickListener(this);
		UIHelper.showProgressDialog(this);
		loadDatas();
	}
	/**
	 * 加载数据（从已有数据或网络中加载）
	 */
	public void loadDatas(){
		// True whenever a network is available, so the stored reply is reused only when offline;
		// with no stored reply the request is sent either way.
		boolean needUpdate=Networkstate.isNetworkAvailable(this);//检测网络状态
		// The refresh button stays hidden while the spinner shows, so it cannot be pressed again
		// during this load; the failure path and initData both show it again.
		refreshBtn.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
		if(diaochajson!=null&&needUpdate==false){
			initData();
		}else{
			Map<String, String> params = new HashMap<>();
			params.put("service", "voteMobileBP.getVote");
			params.put("typeid", "wsdc");
			params.put("number", "4");
			getSharedPreferences("ELVIFEN_NEWAPP_SP", MODE_PRIVATE);
			ApiClient.getGeneralJson(DiaochaActivity.this, params, new ApiCallback() {
						@Override
						public void onSuccess(JSONModel jsonModel) {
						}
						@Override
						public void onFail() {
							// A failed request leaves diaochajson as it was, so a later refresh
							// while offline can still rebuild from it.
							UIHelper.closeProgressDialog();
							UIHelper.showTip(DiaochaActivity.this,
									getResources().getString(R.string.service_error));
							progressBar.setVisibility(View.GONE);
							refreshBtn.setVisibility(View.VISIBLE);
						}

						@Override
						public void onSuccessToJson(JSONObject jsonobject) {
							diaochajson = jsonobject;
							initData();
						}
					});
		}
	}
	/**
	 * Expects the reply shaped as message.votelst, an array of votes. Every field is read with
	 * getString, so a vote or item missing any of them throws JSONException, no adapter is set,
	 * and the data_error tip is shown instead.
	 */
	public void initData(){
		try {
			JSONArray jsonArray = diaochajson.getJSONObject("message").getJSONArray("votelst");
			List<Map<String, Object>> lstvote = new ArrayList<>();
			List<Map<String, Object>> lstvotec = new ArrayList<>();
			for(int i=0;i<jsonArray.length();i++){
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				Log.d(TAG,"====vote_title="+jsonObject.getString("vote_title"));
				Hashtable<String, Object> htvote = new Hashtable<>();
				htvote.put("vote_title", jsonObject.getString("vote_title"));
				htvote.put("vote_total", jsonObject.getString("vote_total"));
				htvote.put("vote_starttime", jsonObject.getString("vote_starttime"));
				htvote.put("vote_endttime", jsonObject.getString("vote_endttime"));
				htvote.put("vote_id", jsonObject.getString("vote_id"));
				htvote.put("vote_type", jsonObject.getString("vote_type"));
				htvote.put("endtype", jsonObject.getString("endtype"));
				htvote.put("uservote", jsonObject.getString("uservote"));
				htvote.put("vote_code", jsonObject.getString("vote_code"));
				// A fresh list for each vote gives every vote map its own items. A vote without an
				// items key gets an empty list, not the previous vote's items.
				lstvotec = new ArrayList<>();
				if(jsonObject.has("items")){
					JSONArray childArray = jsonObject.getJSONArray("items");
					for(int j=0;j<childArray.length();j++){
						JSONObject jsonchildObject = childArray.getJSONObject(j);
						Hashtable<String, Object> htvotec = new Hashtable<>();
						htvotec.put("item_id", jsonchildObject.getString("item_id"));
						htvotec.put("item_score", jsonchildObject.getString("item_score"));
						htvotec.put("item_title", jsonchildObject.getString("item_title"));
						htvotec.put("bfb", jsonchildObject.getString("bfb"));
						lstvotec.add(htvotec);
					}
				}
				htvote.put("items", lstvotec);
				lstvote.add(htvote);
			}
			DiaochaAdapter diaocha = new DiaochaAdapter(this, lstvote);
			sliderVotePager.setAdapter(diaocha);
			// The counter starts at the first page, for example "1/3" for three votes;
			// onPageSelected updates it as the user swipes.
			pageTipTv.setText("1" + "/" + lstvote.size());
			progressBar.setVisibility(View.GONE);
			refreshBtn.setVisibility(View.VISIBLE);
		} catch (JSONException e) {
			Log.d(TAG,"====JSONException==="+e.toString());
			UIHelper.closeProgressDialog();
			UIHelper.showTip(this, getResources().getString(R.string.data_error));
			progressBar.setVisibility(View.GONE);
			refreshBtn.setVisibility(View.VISIBLE);
		}
		// Runs after both the success path and the JSONException path, so the dialog opened in
		// onCreate is closed once parsing ends.
		UIHelper.closeProgressDialog();
	}
	@Override
	public void onClick(View v) {
		// Back finishes the activity. Refresh repeats loadDatas under the same rule for reusing
		// the stored reply.
		int id = v.getId();
		if(id == R.id.diaochaback_btn){
			finish();
		}
		if(id == R.id.refresh_btn){
			loadDatas();
		}
	}
}
