/*
 * Shows a pull-to-refresh list of classes with each one's total score and rank for one date,
 * loaded from service "25", method "getAllScore", with the selected date as the argument. onCreate
 * reads the intent extras, sets up the header and the list, then starts a load. The date button
 * opens a picker; the picked date rewrites dateStr and triggers a reload. Each successful response
 * replaces the list and overwrites dateStr and is_rest with server values, so the next request and
 * the create button both depend on the last response. Tapping a row opens the detail screen for
 * that class.
 */
package com.elvifen.eduapp.activity;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;

import com.elvifen.eduapp.BaseActivity;
import com.elvifen.eduapp.R;
import com.elvifen.eduapp.adapter.ClassManagementAdapter1;
import com.elvifen.eduapp.adapter.ExpandBaseAdapter;
import com.elvifen.eduapp.models.JSONModel;
import com.elvifen.eduapp.ui.PullToRefreshListView;
import com.elvifen.eduapp.ui.TimePicker.WheelMain;
import com.elvifen.eduapp.utils.ApiCallback;
import com.elvifen.eduapp.utils.ApiClient;
import com.elvifen.eduapp.utils.Networkstate;
import com.elvifen.eduapp.utils.UIHelper;
import com.orhanobut.logger.Logger;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 班级管理
 */
public class ClassManagementActivity extends BaseActivity implements View.OnClickListener, PullToRefreshListView.OnRefreshListener, AdapterView.OnItemClickListener {

	public PullToRefreshListView msglistView;
	public boolean needUpdate = false;
	private int pageIndex = 1;
	private String numperpage = "10";
	private boolean refresh = false;
	public String flag = "";

	public String ywid = "";
	public String typeid = "";
	private List<Map<String, String>> newsList = new ArrayList<Map<String, String>>();

	public String status = "";
	List<String> classids = new ArrayList<String>();

	public LayoutInflater inflater;
	public String popedomflg;
	public SharedPreferences shared;

	private String now_time;
	List<Map<String, String>> dataList;

	String now;
	String p1;
	EditText tempEdt;
	WheelMain wheelMain;

	private Button btn_time;
	private View footerView;
	private Button footerMoreBtn;

	private String[] newsType;
	private ClassManagementAdapter1 zhinanAdapter;
	ExpandBaseAdapter adapter;

	public String role;
	private String jsonString;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.classmanagement_1);

		// getExtras() must be non-null here, so the launching intent has to carry extras; a
		// missing key leaves the matching field null.
		typeid = this.getIntent().getExtras().getString("menuid");
		flag = this.getIntent().getExtras().getString("flag");
		mkid = getIntent().getExtras().getString("mkid");
		ywid = getIntent().getExtras().getString("ywid");
		code = typeid + "treedata";
		initTopView(this);

		top_title_txt.setText(this.getIntent().getExtras().getString("title"));
		top_imgbtnr.setVisibility(View.VISIBLE);
		// setCompoundDrawables draws nothing unless the drawable has bounds, so the bounds are set
		// to the drawable's own minimum size first.
		Drawable drawable1 = getResources().getDrawable(R.mipmap.blue_create_btn);
		drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
		top_imgbtnr.setCompoundDrawables(drawable1, null, null, null);
		initView();
		getDataList();

	}

	@Override
	public void imgbtnRight(View v) {
		// is_rest starts as "" and is only filled by a successful load, so before the first
		// response this shows the rest-day tip instead of opening the add screen.
		if (is_rest.equals("0")) {
			add(v);
		} else {
			UIHelper.showTip(this, "公休日或调休无需录入！！！");
		}

	}

	@Override
	public void imgbtnLeft(View v) {
		showSearchView();
	}

	public void add(View view) {
		Intent myIntent = new Intent(ClassManagementActivity.this, ClassManagementAddActivity.class);
		// dateStr is "1" until a response arrives; after that it holds the server's now_time or a
		// picked date.
		myIntent.putExtra("dateStr", dateStr);
		ClassManagementActivity.this.startActivityForResult(myIntent, 0);
		ClassManagementActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// add() always uses request code 0, so every return from the add screen reloads, whatever
		// result it set.
		if ((requestCode == 0) || (resultCode == 0)) { // 刷新
			onRefresh();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private String mkid = "";
	public View.OnClickListener clicks = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				setBg((float) 0.3);
			} catch (Exception e) {

			}
		}
	};

	@Override
	public void needRefresh() {
		getDataList();
	}

	private void setBg(float bg) {
		Window mWindow = getWindow();
		WindowManager.LayoutParams lp = mWindow.getAttributes();
		lp.dimAmount = bg;
	}

	public String code = "";

	public JSONObject treeDataJsonObject = null;

	private String btn1 = "";
	private String btn2 = "";
	/**
	 * The initial value is sent as-is on the first request; later it holds the server's now_time
	 * or the picked date in yyyy-MM-dd form.
	 */
	private String dateStr = "1";
	private Boolean time_flg = false;
	DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

	public void initView() {
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		needUpdate = Networkstate.isNetworkAvailable(this);
		btn_time = (Button) findViewById(R.id.btn_time);
		btn_time.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				DatePickerClick();
			}
		});

		shared = getSharedPreferences("ELVIFEN_NEWAPP_SP", MODE_PRIVATE);
		msglistView = (PullToRefreshListView) findViewById(R.id.list_view);
		msglistView.setOnRefreshListener(ClassManagementActivity.this);
		msglistView.setSelector(R.drawable.bg_selector_transparent_gray);

		zhinanAdapter = new ClassManagementAdapter1(this);
		msglistView.setAdapter(zhinanAdapter);
		msglistView.hideFooterView();

		msglistView.requestRefresh();

		msglistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {// 列表的点击事件，跳转到详情页面
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				Intent myIntent = new Intent(ClassManagementActivity.this, ClassManagementInfoActivity.class);
				// Position i is mapped to newsList index i - 1, so position 0 is treated as a row
				// with no entry.
				myIntent.putExtra("title", newsList.get(i - 1).get("class_name"));
				myIntent.putExtra("id", newsList.get(i - 1).get("class_id"));
				// now_time stays null until the first successful response, so the detail screen
				// can receive a null date.
				myIntent.putExtra("dateStr", now_time);
				startActivity(myIntent);

			}
		});

	}

	@Override
	public void onRefresh() {
		getDataList();

	}

	String is_rest = "";

	public void getDataList() {
		// 具有网络，读取数据
		if (Networkstate.isNetworkAvailable(this)) {
			// The dialog is closed in the finally block on success and in onFail on failure.
			UIHelper.showProgressDialog(this);

			Map<String, String> params = new HashMap<String, String>();
			params.put("serviceCode", "25");
			params.put("method", "getAllScore");
			// The date string is the only argument, so each load returns the full list for that
			// date and no paging value is sent.
			params.put("args", dateStr);

			ApiClient.getGeneralJsonTest(ClassManagementActivity.this, params, new ApiCallback() {

				@Override
				public void onSuccess(JSONModel jsonModel) {

				}

				@Override
				public void onSuccessToJson(JSONObject jsonobject) {
					Logger.json(jsonobject.toString());
					jsonString = jsonobject.toString();
					try {

						// Both lists are cleared before refilling, so a reload replaces the rows
						// instead of appending to them.
						msglistView.onRefreshComplete();
						newsList.clear();
						classids.clear();
						msglistView.hideFooterView();

						JSONObject messageJSON = jsonobject.getJSONObject("msg");
						// is_rest decides whether the create button opens the add screen, which it
						// does only when the value is "0".
						is_rest = messageJSON.getString("is_rest");
						now_time = messageJSON.getString("now_time");

						// The server's date replaces the requested one, and the button shows it,
						// so later loads and the add screen use the server's value.
						dateStr = now_time;
						btn_time.setText(now_time);

						JSONArray datalist = messageJSON.getJSONArray("datalist");

						// getString throws on a missing key, so one incomplete entry jumps to the
						// catch block and setDatas is never reached for this response.
						for (int i = 0; i < datalist.length(); i++) {
							Map<String, String> map = new HashMap<String, String>();
							JSONObject jsonobject2 = datalist.getJSONObject(i);

							map.put("class_id", jsonobject2.getString("class_id"));
							map.put("class_name", jsonobject2.getString("class_name"));
							map.put("sc_all", jsonobject2.getString("sc_all"));
							map.put("sc_all_rank", jsonobject2.getString("sc_all_rank"));
							newsList.add(map);
						}
						zhinanAdapter.setDatas(newsList);
						zhinanAdapter.notifyDataSetChanged();

					} catch (JSONException e) {
						// 如果抛异常则服务端异常
						UIHelper.showTip(ClassManagementActivity.this, getResources().getString(R.string.data_error));
						Logger.d(e.toString());
					} finally {
						// The finally block runs after both success and a JSON error, so the
						// dialog closes and the pull indicator stops either way.
						UIHelper.closeProgressDialog();// 弹出框
						if (msglistView != null) {
							msglistView.onRefreshComplete();
						}
					}
				}

				@Override
				public void onFail() {
					// onFail stops the refresh indicator and closes the dialog just as the success
					// path does, then shows the service error.
					if (msglistView != null) {
						msglistView.onRefreshComplete();
					}
					UIHelper.closeProgressDialog();
					// 展示异常信息
					UIHelper.showTip(ClassManagementActivity.this, getResources().getString(R.string.service_error));

				}
			});

		} else {
			// With no network, no request is made and no dialog was opened; only the pull
			// indicator is stopped.
			UIHelper.showTip(ClassManagementActivity.this, this.getResources().getString(R.string.neterror));
			if (msglistView != null) {
				msglistView.onRefreshComplete();
			}
		}

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_btn:
			finish();
			break;

		case R.id.footer_more_btn:
			pageIndex++;
			footerMoreBtn.setText("正在加载更多...");
			footerMoreBtn.setEnabled(false);
			getDataList();
			break;
		case R.id.refnew:
			onRefresh();
			break;
		}
	}

	// 选择日期的方法
	public void DatePickerClick() {
		// 获取日历的一个实例，里面包含了当前的年月日
		final Calendar calendar = Calendar.getInstance();
		// The picker always opens on today's date, not on the date currently shown.
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		DatePickerDialog dpd = new DatePickerDialog(this, R.style.AlertDialog, new DatePickerDialog.OnDateSetListener() {
			// 其中dayOfMonth为dialog中用户选的日子（1-31）
			// 而monthOfYear其值会比用户实际选的月份小1(0-11)，所以之后实际使用中month+1才是用户选的月份

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				String dayStr = "";
				// The day is zero-padded to two digits, so dayOfMonth 5 becomes "05".
				if (dayOfMonth < 10) {
					dayStr = "0" + dayOfMonth;
				} else {
					dayStr = Integer.toString(dayOfMonth);
				}
				// monthOfYear is 0-based, so monthOfYear 2 gives month 3, padded to "03"; with day
				// 5 the result has the form year-03-05, matching yyyy-MM-dd.
				if ((monthOfYear + 1) < 10) {
					dateStr = year + "-0" + (monthOfYear + 1) + "-" + dayStr;
				} else {
					dateStr = year + "-" + (monthOfYear + 1) + "-" + dayStr;
				}
				// A new date reloads the list through the same path as a pull-to-refresh.
				onRefresh();
			}
		}, year, month, day);
		dpd.show();
	}
}
