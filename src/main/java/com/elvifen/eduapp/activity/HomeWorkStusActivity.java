/*
 * Shows a pull-to-refresh list of students' submissions for one homework, fetched from the server.
 * onCreate makes this activity the list's refresh and click listener and asks the list for a
 * refresh. onRefresh sets the refresh flag and calls downData, which sends a doList request with
 * service code 0350 and the intent's "id" extra. The success callback turns each JSON row into a
 * map for HomeWorkStusAdapter and then either replaces dataList or appends to it, depending on the
 * flag.
 */
package com.elvifen.eduapp.activity;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.elvifen.eduapp.BaseActivity;
import com.elvifen.eduapp.R;
import com.elvifen.eduapp.adapter.HomeWorkStusAdapter;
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

public class HomeWorkStusActivity extends BaseActivity implements PullToRefreshListView.OnRefreshListener,
		AdapterView.OnItemClickListener {

	public static final String TAG = "jw";

	/**
	 * Backing list handed to the adapter: rows from each response are added to it, and it is
	 * emptied first only when refresh is set.
	 */
	public List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();// 页面填充数据

	private HomeWorkStusAdapter adapter;

	private PullToRefreshListView listView;

	/**
	 * Set by onRefresh so the next successful load replaces dataList instead of appending to it;
	 * cleared once used or when the server returns no msg.
	 */
	private boolean refresh = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_work_list);
		initTopView(this);
		top_title_txt.setText("学生作业列表");

		LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		listView = (PullToRefreshListView) findViewById(R.id.list_view);
		listView.setOnItemClickListener(this);
		listView.setOnRefreshListener(this);
		adapter = new HomeWorkStusAdapter(this);
		listView.setAdapter(adapter);
		listView.requestRefresh();
	}

	/**
	 * Loads the submission list when the network is available; otherwise it shows the
	 * network-error tip and stops the refresh animation. The progress dialog appears only when the
	 * inherited isShowProgressDialog flag is set.
	 */
	public void downData() {
		if (Networkstate.isNetworkAvailable(this)) {
			if (isShowProgressDialog) {
				UIHelper.showProgressDialog(HomeWorkStusActivity.this);
			}
			Map<String, String> params = new HashMap<String, String>();
			params.put("userId", base_sharedPreferences.getString("", ""));
			params.put("serviceCode", "0350");
			params.put("method", "doList");
			params.put("args", getIntent().getStringExtra("id"));
			ApiClient.getGeneralJson(this, false, params, new ApiCallback() {

				@Override
				public void onSuccessToJson(JSONObject jsonobject) {
					try {
						Logger.d(jsonobject);
						String statusCode = StringUtils.getString(jsonobject, "statusCode");
						// Any status other than the string "200" returns silently; the finally
						// block still ends the refresh and closes the dialog.
						if (!"200".equals(statusCode)) {
							return;
						}
						// An empty or missing msg clears the rows and the refresh flag and shows
						// the search-error tip.
						if (StringUtils.isNull(StringUtils.getString(jsonobject, "msg"))) {
							UIHelper.showTip(HomeWorkStusActivity.this,
									HomeWorkStusActivity.this.getString(R.string.searcherror));
							dataList.clear();
							refresh = false;
							adapter.setData(dataList);
							listView.hideFooterView();
							return;
						}
						JSONArray jsonArray = jsonobject.getJSONArray("msg");
						if (jsonArray.length() != 0) {
							List<Map<String, Object>> listClasses = new ArrayList<Map<String, Object>>();
							LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
							for (int i = 0; i < jsonArray.length(); i++) {
								Hashtable<String, Object> cv = new Hashtable<String, Object>();
								JSONObject jObject = jsonArray.getJSONObject(i);
								cv.put("state2", StringUtils.getString(jObject, "quality_name"));
								String state = StringUtils.getString(jObject, "status");
								// state1 holds HTML for the status label: status 1 is in progress,
								// while status 2 splits on read_over_status into 0 (to be marked)
								// or 1 (marked); any other combination leaves state1 unset.
								if ("1".equals(state)) {
									cv.put("state1", "<font color='blue'>做作业中</font>");
								}else if("2".equals(state)){
									state = StringUtils.getString(jObject, "read_over_status");
									if ("0".equals(state)) {
										cv.put("state1", "<font color='red'>批阅</font>");
									} else if ("1".equals(state)) {
										cv.put("state1", "<font color='#009600'>已批阅</font>");
									} 
								}
								cv.put("id", StringUtils.getString(jObject, "do_id"));
								cv.put("name", StringUtils.getString(jObject, "name"));
								cv.put("userId", StringUtils.getString(jObject, "stu_no"));
								// time1 and time2 already carry their Chinese labels, while time3
								// is the bare formatted end time; use_time goes through secToTime,
								// so it is treated as seconds.
								cv.put("time1", "时间："+DateUtils.getMDHM(StringUtils.getString(jObject, "begin_time")));
								cv.put("time3", DateUtils.getMDHM(StringUtils.getString(jObject, "end_time")));
								cv.put("time2", "耗时："+StringUtils.secToTime(StringUtils.getString(jObject, "use_time")));
								cv.put("photo", StringUtils.getString(jObject, "avatar"));
								cv.put("class", StringUtils.getString(jObject, "s1"));
								cv.put("remark", StringUtils.getString(jObject, "remark"));
								// Rows with an annex get an underlined button whose tag holds the
								// annex value and whose text holds its name, and a click passes
								// both to doweFIle; flg is "1" when file is present and "0"
								// otherwise.
								if(!StringUtils.isNull(StringUtils.getString(jObject, "annex"))){
									final Button btn = (Button) mInflater.inflate(R.layout.file_btn,null);
									btn.setText(StringUtils.getString(jObject, "annex_name"));
									btn.setTag(StringUtils.getString(jObject, "annex"));
									btn.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
									btn.setOnClickListener(new View.OnClickListener() {
										
										@Override
										public void onClick(View v) {
											doweFIle(HomeWorkStusActivity.this, ((Button) v).getTag().toString(), ((Button) v).getText().toString(),"加载");
										}
									});
									cv.put("file", btn);
									cv.put("flg", "1");
								}else{
									cv.put("flg", "0");
								}
								listClasses.add(cv);
							}
 							// Clearing waits until every row has parsed, so a JSONException during
 							// a refresh leaves the old rows in place.
 							if (refresh) {
								refresh = false;
								dataList.clear();
							}
							if (listClasses.size() > 0) {
								dataList.addAll(listClasses);
								adapter.setData(dataList);
							}
							listView.onRefreshComplete();
						} else {
							// 查询无结果
							UIHelper.closeProgressDialog();
							// An empty msg array keeps the current rows and the refresh flag and
							// only shows the search-error tip.
							UIHelper.showTip(HomeWorkStusActivity.this,
									HomeWorkStusActivity.this.getResources().getString(R.string.searcherror));
						}
					} catch (JSONException e) {
						Log.d(TAG, "====JSONException===" + e.toString());
						UIHelper.showTip(HomeWorkStusActivity.this,
								HomeWorkStusActivity.this.getResources().getString(R.string.data_error));
					} finally {
						// Runs after every exit above, including the non-200 and empty-msg
						// returns, so the spinner and dialog are reset on each outcome.
						listView.onRefreshComplete();
						UIHelper.closeProgressDialog();
					}
				}

				@Override
				public void onSuccess(JSONModel jsonModel) {
				}

				@Override
				public void onFail() {
					// A network or server failure stops the spinner and dialog and shows the
					// service error; dataList is left unchanged.
					UIHelper.closeProgressDialog();
					listView.onRefreshComplete();
					UIHelper.showTip(HomeWorkStusActivity.this,
							HomeWorkStusActivity.this.getResources().getString(R.string.service_error));
				}
			});
		} else {
			UIHelper.showTip(HomeWorkStusActivity.this, HomeWorkStusActivity.this.getResources().getString(
					R.string.neterror));
			listView.onRefreshComplete();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public void onRefresh() {
		// The flag must be set before downData runs so that the response replaces the list rather
		// than appending to it.
		refresh = true;
		downData();
	}
}
