/*
 * Shows the list of chat groups, first from a cached JSON response and then from the server.
 * onCreate wires the views, registers a REFRESH_HOME receiver and draws the cached copy. onResume,
 * pull-to-refresh, the refresh icon and the receiver all call downData, which requests the group
 * list, stores the reply in the SQLite cache and rebuilds the rows in initData. initData also sums
 * the unread counts and broadcasts the total. The inherited isShowProgressDialog flag decides
 * whether a download shows a dialog and a spinning icon.
 */
package com.elvifen.eduapp.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvifen.eduapp.AppManager;
import com.elvifen.eduapp.BaseActivity;
import com.elvifen.eduapp.R;
import com.elvifen.eduapp.adapter.YuanneijiaoliuListAdapter;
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
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 全员交流主界面
 * 
 */
public class YuanneijiaoliuListActivity extends BaseActivity implements
		View.OnClickListener, PullToRefreshListView.OnRefreshListener,
		AdapterView.OnItemClickListener {
	private View backBtn;
	private PullToRefreshListView listView;
	public String TAG = "jw";
	/**
	 * Reset to 1 on pull-to-refresh.
	 */
	private int pageIndex = 1;
	/**
	 * Page size kept as a string. A reply with at least this many groups shows the load-more
	 * footer, e.g. 20 groups show it and 19 hide it.
	 */
	private String numperpage = "20";
	private View footerView;
	private Button footerMoreBtn;
	/**
	 * Set by onRefresh and cleared by the next initData.
	 */
	private boolean refresh = false;
	/**
	 * Cache key for getDataFromSQLite and saveDataToSQLite, built in onCreate by appending jllist
	 * to a stored preference value.
	 */
	private String code = "";
	/**
	 * Latest group-list response, from the cache or the server, read by initData.
	 */
	private JSONObject jiaoliujson = null;
	private ImageView refimg;
	private TextView jllisttxt;
	private SharedPreferences sharedPreferences;
	private YuanneijiaoliuListAdapter jlqAdapter;

	private IntentFilter intentFilter = new IntentFilter(
			"com.elvifen.eduapp.REFRESH_HOME");
	/**
	 * Refreshes without a dialog when REFRESH_HOME is broadcast; the flag is cleared before
	 * onRefresh runs.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.elvifen.eduapp.REFRESH_HOME".equals(action)) {
				isShowProgressDialog = false;
				onRefresh();
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yuanneijiaoliulist);
		// 获得SharedPreferences对象
		sharedPreferences = getSharedPreferences("ELVIFEN_NEWAPP_SP",
				MODE_PRIVATE);

		code = sharedPreferences.getString("", "") + "jllist";
		backBtn = findViewById(R.id.ynjllistback_btn);
		backBtn.setOnClickListener(this);
		refimg = (ImageView) findViewById(R.id.refnew);
		refimg.setOnClickListener(this);
		jllisttxt = (TextView) findViewById(R.id.yuannjllist_title);
		jllisttxt.setText("交流圈");
		// Registered for the activity's lifetime and unregistered in onDestroy.
		registerReceiver(broadcastReceiver, intentFilter);
		// Inflated once and reused, so initData can remove and re-add the same view.
		footerView = getLayoutInflater().inflate(R.layout.footer_view, null);
		footerMoreBtn = (Button) footerView.findViewById(R.id.footer_more_btn);
		footerMoreBtn.setOnClickListener(this);

		listView = (PullToRefreshListView) findViewById(R.id.list_view);
		listView.setOnRefreshListener(this);
		listView.setOnItemClickListener(this);
		jlqAdapter = new YuanneijiaoliuListAdapter(this);
		listView.setAdapter(this.jlqAdapter);

		// 先把缓存数据显示出来
		loadData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// When cached data exists it is already on screen, so the download runs without a blocking
		// dialog.
		if (!StringUtils.isNull(this.getDataFromSQLite(code, sharedPreferences))) {
			isShowProgressDialog = false;
		}
		downData();

	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(broadcastReceiver);
		super.onDestroy();
	}

	// 下拉
	@Override
	public void onRefresh() {
		this.pageIndex = 1;
		refresh = true;
		downData();
	}

	// 去服务器更新数据
	public void downData() {
		// 判断网络
		if (!Networkstate.isNetworkAvailable(this)) {
			UIHelper.showTip(YuanneijiaoliuListActivity.this,
					getResources().getString(R.string.neterror));
			// Ends any pull-to-refresh spinner, since no request is made.
			listView.onRefreshComplete();
			return;
		}

		// 弹出正在读取数据
		if (isShowProgressDialog) {
			// The dialog and rotating icon appear only while the flag is true; a loaded cache,
			// cached data on resume, and the broadcast receiver turn it off.
			UIHelper.showProgressDialog(YuanneijiaoliuListActivity.this);
			// 图片转圈
			Animation rotateAnim = AnimationUtils.loadAnimation(this,
					R.anim.rotate360);
			refimg.startAnimation(rotateAnim);
		}

		Map<String, String> params = new HashMap<String, String>();
		params.put("service", "messageMobileBP.getInstantMessageType");
		// USER_TYPE defaults to -1 when nothing is stored.
		params.put("usertype", sharedPreferences.getString("USER_TYPE", "-1"));
		ApiClient.getGeneralJson(this, params, new ApiCallback() {

			@Override
			public void onSuccess(JSONModel jsonModel) {

			}

			// Resets every loading indicator before showing the service error.
			@Override
			public void onFail() {
				UIHelper.closeProgressDialog();
				refimg.clearAnimation();
				listView.onRefreshComplete();
				UIHelper.showTip(YuanneijiaoliuListActivity.this, getResources()
						.getString(R.string.service_error));
			}

			@Override
			public void onSuccessToJson(JSONObject jsonobject) {
				try {
					log(jsonobject.toString() + "======================");
					// Kept in the field and written to the cache before initData rebuilds the
					// list, so the next launch shows this reply first.
					jiaoliujson = jsonobject;
					// 替换数据库信息
					saveDataToSQLite(YuanneijiaoliuListActivity.this, code,
							sharedPreferences, jsonobject);
					initData();// 再初始化数据
				} catch (Exception e) {
					Logger.d(e.toString());
					UIHelper.showTip(YuanneijiaoliuListActivity.this, getResources()
							.getString(R.string.data_error));
				} finally {
					// Runs after success and after parse errors, so the indicators stop whenever a
					// reply arrives.
					refimg.clearAnimation();
					listView.onRefreshComplete();
					UIHelper.closeProgressDialog();
				}
			}
		});
	}

	// 显示缓存数据
	private void loadData() {
		try {
			// An empty or malformed cache throws JSONException, which is only logged; the list
			// stays empty and the dialog flag keeps its value for the first download.
			this.jiaoliujson = new JSONObject(this.getDataFromSQLite(code,
					sharedPreferences));
			if (jiaoliujson != null) {
				initData();
				isShowProgressDialog = false;
			}
		} catch (JSONException e) {
			Logger.d(e);
		}
	}

	/**
	 * Row data handed to the adapter; each Hashtable holds the keys the adapter reads for one
	 * group.
	 */
	private List<Hashtable<String, String>> qlist = new ArrayList<Hashtable<String, String>>();

	public void initData() {
		// Reset on each rebuild so the unread total covers only the current reply.
		showNum = 0;
		if (refresh) {
			refresh = false;
			qlist.clear();
		}
		try {
			// Cleared on every rebuild, so a reply replaces the rows instead of being appended to
			// them.
			qlist.clear();// 先清空旧数据
			jlqAdapter.setDatas(qlist);

			// A reply without a valid instantmessagetypelst leaves the list empty and the footer
			// hidden.
			if (!StringUtils.validateResult(this.jiaoliujson,
					"instantmessagetypelst")) {
				refimg.clearAnimation();
				listView.hideFooterView();
				UIHelper.showTip(YuanneijiaoliuListActivity.this, getResources()
						.getString(R.string.searcherror));
				return;
			} else {
				JSONArray jsonArray = this.jiaoliujson.getJSONObject("message")
						.getJSONArray("instantmessagetypelst");
				// 小于每页数 就不显示加载更多
				if (jsonArray.length() >= StringUtils.StrToInt(this.numperpage)) {
					// 如果因为分页数据 必须有个加载更多
					listView.showFooterView();
					// Removing first keeps a single copy of the footer after repeated rebuilds.
					listView.removeFooterView(footerView);
					listView.addFooterView(footerView);
				} else {
					listView.hideFooterView();
				}
				for (int i = 0; i < jsonArray.length(); i++) {
					// 把数据添加到表 显示出来
					Hashtable<String, String> cv = new Hashtable<String, String>();
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					// A missing field throws JSONException, which is caught below and reported as
					// a data error.
					cv.put("qname", jsonObject.getString("name"));
					cv.put("last_time", jsonObject.getString("last_time"));
					cv.put("last_message_content",
							jsonObject.getString("last_message_content"));
					cv.put("last_user", jsonObject.getString("last_user"));
					cv.put("qdes", jsonObject.getString("count") + "人");
					cv.put("qid", jsonObject.getString("id"));
					cv.put("unreadnum", jsonObject.getString("num"));
					cv.put("qphoto", "");
					cv.put("qtype", jsonObject.getString("type"));
					// Adds each group's unread count, e.g. num values 2, 0 and 3 give 5.
					showNum += StringUtils.StrToInt(jsonObject.getString("num"));
					qlist.add(cv);
				}
				jlqAdapter.setDatas(qlist);
				// With a zero total, no broadcast is sent.
				if (showNum > 0) {
					Intent intent1 = new Intent("QUN_TIP");
					intent1.putExtra("num", showNum + "");
					sendBroadcast(intent1);// 通知底部菜单 有新消息 显示红点
					// 通知未读消息数
					Intent intent2 = new Intent("com.elvifen.eduapp.QUN_IS_READ");
					intent2.putExtra("unread", showNum + "");
					sendBroadcast(intent2);
				}
			}
		} catch (JSONException e) {
			UIHelper.showTip(YuanneijiaoliuListActivity.this, getResources()
					.getString(R.string.data_error));
		}
	}

	/**
	 * Behaves like a pull-down: the page is reset and the refresh flag is set.
	 */
	@Override
	public void needRefresh() {
		onRefresh();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Id, name and type are read back from the row's views as the adapter rendered them.
		TextView tv = (TextView) view.findViewById(R.id.jlqid);
		TextView tvname = (TextView) view.findViewById(R.id.jlqname);
		TextView tvtype = (TextView) view.findViewById(R.id.jlqtype);
		String qjlid=String.valueOf( tv.getText());
		Intent intent = new Intent(YuanneijiaoliuListActivity.this,
				YuanneijiaoliuActivity.class);
		intent.putExtra("qjlid", qjlid);
		intent.putExtra("qjlname", tvname.getText());
		intent.putExtra("qjltype", tvtype.getText());
		intent.putExtra("unreadcount", ((TextView) view.findViewById(R.id.num)).getText());
		// Request code 5; the group screen opens with a left slide.
		startActivityForResult(intent,5);
		overridePendingTransition(R.anim.push_left_in,
				R.anim.push_left_out);
	}

	public int showNum = 0;
	public long lastBackTime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A first press, or one more than 2000 ms after the last, only shows a tip and is
		// consumed. A second press within 2000 ms exits the app, e.g. presses at 0 and 1500 ms
		// exit, while presses at 0 and 2500 ms show the tip again.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			long currentTime = System.currentTimeMillis();
			if (lastBackTime == 0
					|| (currentTime - lastBackTime > 2000)) {
				UIHelper.showTip(YuanneijiaoliuListActivity.this,
						"再按一次退出" + getString(R.string.app_name));
				lastBackTime = System.currentTimeMillis();
				return true;
			} else {
				AppManager.getAppManager().AppExit(
						YuanneijiaoliuListActivity.this);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ynjllistback_btn:
			finish();
			break;

		case R.id.refnew:
			// The icon always forces the dialog, unlike the receiver and onResume paths.
			isShowProgressDialog = true;
			downData();
			break;
		}
	}
}
