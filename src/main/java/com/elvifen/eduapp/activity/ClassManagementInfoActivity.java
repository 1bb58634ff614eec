/*
 * Shows one class's routine-score sheet for one date and lets the user pick another date or open
 * the entry screen. getDataList posts method getClassScore with the class id and dateStr. Its
 * callback fills the score totals, rebuilds newsList as rows of two scoring items each, and hands
 * the rows with the score mode to ClassManagementAdapter. The date picker, pull-to-refresh and
 * every return from ClassManagementInfoAddActivity all lead back into getDataList. now_class,
 * dateStr, scoreMode, is_rest and newsList are filled by the response and then read when the entry
 * screen is launched, so entry only opens after a load has set is_rest to "0".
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
import android.widget.TextView;

import com.elvifen.eduapp.BaseActivity;
import com.elvifen.eduapp.R;
import com.elvifen.eduapp.adapter.ClassManagementAdapter;
import com.elvifen.eduapp.adapter.ExpandBaseAdapter;
import com.elvifen.eduapp.models.JSONModel;
import com.elvifen.eduapp.ui.PullToRefreshListView;
import com.elvifen.eduapp.ui.TimePicker.WheelMain;
import com.elvifen.eduapp.utils.ApiCallback;
import com.elvifen.eduapp.utils.ApiClient;
import com.elvifen.eduapp.utils.Networkstate;
import com.elvifen.eduapp.utils.StringUtils;
import com.elvifen.eduapp.utils.UIHelper;
import com.orhanobut.logger.Logger;

import java.io.Serializable;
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

public class ClassManagementInfoActivity extends BaseActivity implements
		View.OnClickListener, PullToRefreshListView.OnRefreshListener,
		AdapterView.OnItemClickListener { 
	ExpandBaseAdapter adapter;
	List<Map<String, String>> dataList;
	public boolean needUpdate = false;
	public SharedPreferences shared;
	public PullToRefreshListView msglistView;
	public LayoutInflater inflater;
	private Button btn_time;


	public String popedomflg;
	public String role;

	private Button footerMoreBtn;
	private View footerView;

	private TextView tv_total;
	private TextView tv_total_2;
	private TextView tv_total2;
	private TextView tv_total3;
	private TextView tv_total2_2;
	private TextView tv_total3_2;
	/**
	 * Class id sent to the server. It starts from the "id" extra, which may be absent, and is
	 * taken from the response's first classlist entry when datalist holds a single record and no
	 * id was given.
	 */
	private String now_class;
	private String now_time;

	private String jsonString;

	private int pageIndex = 1;
	private String numperpage = "10";
	
	private boolean refresh = false;
	public String flag = "";
	public String ywid = "";

	private String[] newsType;
	public String typeid = "";

	private ClassManagementAdapter zhinanAdapter;
	/**
	 * Rows shown in the list, one map per row holding two scoring items. Keys without a suffix
	 * describe the left item and keys ending in "1" the right one; the whole list is passed to the
	 * entry screen, which addresses it by the same key scheme.
	 */
	private List<Map<String, String>> newsList = new ArrayList<Map<String, String>>();

	public String status = "";

	String scoreMode;
	/**
	 * Copied from the response's is_rest. Only "0" lets imgbtnRight open the entry screen; while
	 * it is still null before the first load, the rest-day tip shows instead.
	 */
	String is_rest;

	String now;
	/**
	 * Class ids from classlist, index-aligned with newsType; both are rebuilt on each load.
	 */
	List<String> classids = new ArrayList<String>();

	EditText tempEdt;
	WheelMain wheelMain;

	private String btn1 = "";
	private String btn2 = "";

	/**
	 * Date in yyyy-MM-dd form. It is empty until the first response or a picker choice, is
	 * overwritten by the server's now_time after every load, and is passed on to the entry screen.
	 */
	private String dateStr = "";
	private Boolean time_flg = false;

	private String mkid = "";

	public View.OnClickListener clicks = new View.OnClickListener() { 

		public void onClick(View v) {

			try {

				setBg((float) 0.3);

			} catch (Exception e) {
			}
		}
	};

	public JSONObject treeDataJsonObject = null;

	public String code = "";

	DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.classmanagement);

		initTopView(this);
		// The launching intent must carry extras, because getExtras() is read without a null
		// check; its "title" fills the header.
		top_title_txt.setText(getIntent().getExtras().getString("title"));
		top_imgbtnr.setVisibility(View.VISIBLE);

		now_class = getIntent().getStringExtra("id");

		// Bounds are set from the drawable's own minimum size because setCompoundDrawables, unlike
		// the WithIntrinsicBounds variant, draws nothing when the bounds are empty.
		Drawable drawable = getResources().getDrawable(
				R.mipmap.blue_create_btn);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());

		top_imgbtnr.setCompoundDrawables(drawable, null, null, null);

		initView();
		getDataList();
	}

	@Override
	public void imgbtnRight(View v) {
		 // Entry needs both a class id and a working day. With no class, a tip asks for one; any
		 // is_rest other than "0" means a public holiday or swapped rest day, so nothing is
		 // opened.
		 if (StringUtils.isNull(now_class)) {
			 UIHelper.showTip(this, "请选择班级");
		 }else if("0".equals(is_rest)){
			 
		 	add(v);
		 
		 }else{
			 UIHelper.showTip(this, "公休日或调休无需录入！！！");
		 }
	}

	@Override
	public void imgbtnLeft(View v) {
		showSearchView();
	}

	public void add(View v) {

		// Hands over the class, date, score mode and current rows. The entry screen reads the rows
		// by position with the same two-items-per-row keys, so newsList must match what is on
		// screen.
		Intent intent = new Intent(this, ClassManagementInfoAddActivity.class);
		intent.putExtra("dateStr", dateStr);
		intent.putExtra("now_class", now_class);
		intent.putExtra("p1", scoreMode);
		intent.putExtra("newsList", (Serializable) newsList);
		startActivityForResult(intent, 0);

		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

	}
	
	@Override 
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The entry screen is always started with request code 0, so every return from it reloads
		// the list, whether or not anything was saved.
		if (requestCode == 0 || resultCode == 0) {
			onRefresh();
		} 
	}

	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void needRefresh() {
		getDataList();
	}

	private void setBg(float bg) {
		Window mWindow = getWindow();
		WindowManager.LayoutParams lp = mWindow.getAttributes();
		lp.dimAmount = bg;
	}

	public void initView() {
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Network state is sampled once here; getDataList checks it again on every call.
		needUpdate = Networkstate.isNetworkAvailable(this);

		btn_time = (Button) findViewById(R.id.btn_time);
		tv_total = (TextView) findViewById(R.id.tv_total);
		tv_total_2 = (TextView) findViewById(R.id.tv_total_2);
		tv_total3 = (TextView) findViewById(R.id.tv_total3);
		tv_total3_2 = (TextView) findViewById(R.id.tv_total3_2);
		tv_total2 = (TextView) findViewById(R.id.tv_total2);
		tv_total2_2 = (TextView) findViewById(R.id.tv_total2_2);

		btn_time.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DatePickerClick();
			}
		});

		

		shared = getSharedPreferences("ELVIFEN_NEWAPP_SP", Context.MODE_PRIVATE);

		msglistView = (PullToRefreshListView) findViewById(R.id.list_view);
		// This activity receives the pull-to-refresh callbacks, which reload through onRefresh.
		msglistView.setOnRefreshListener(this);
		zhinanAdapter = new ClassManagementAdapter(this);
		msglistView.setAdapter(zhinanAdapter);
		msglistView.hideFooterView();
		msglistView.requestRefresh();

		

	}

	@Override
	public void onRefresh() {
		getDataList();
	}

	/**
	 * 获取班级常规评分数据
	 */
	public void getDataList() {

		// Without a network, only a tip shows and the pull-to-refresh spinner is stopped.
		// Otherwise a progress dialog stays up until the callback's finally block or onFail closes
		// it.
		if (Networkstate.isNetworkAvailable(ClassManagementInfoActivity.this)) {
			UIHelper.showProgressDialog(ClassManagementInfoActivity.this);

			Map<String, String> params = new HashMap<String, String>();
			params.put("serviceCode", "25");
			params.put("method", "getClassScore");
			// args is "classId,date". Before the first load dateStr is empty, which leaves a
			// trailing comma, and a null class id is concatenated as the text "null".
			params.put("args", now_class + "," + dateStr);

			ApiClient.getGeneralJsonTest(
					ClassManagementInfoActivity.this, params,
					new ApiCallback() {

						@Override
						public void onSuccessToJson(JSONObject jsonobject) {
							Logger.json(jsonobject.toString());
							jsonString = jsonobject.toString();
							try {
								msglistView.onRefreshComplete();
								// Both lists are emptied before parsing so repeated loads don't
								// stack rows. If a JSONException occurs partway, newsList keeps
								// only the rows built so far and the adapter's setDatas call is
								// skipped.
								newsList.clear();
								classids.clear();

								msglistView.hideFooterView();

								JSONObject messageJSON = jsonobject.getJSONObject("msg");
								scoreMode = messageJSON.getString("p1");
								is_rest = messageJSON.getString("is_rest");
								now_time = messageJSON.getString("now_time");
								// dateStr follows the server's now_time, so a picked date is
								// replaced by whatever date the server reports for this load.
								dateStr = messageJSON.getString("now_time");
								btn_time.setText(now_time);// 当前时间
								JSONArray classlist = messageJSON
										.getJSONArray("classlist");

								int len = classlist.length();
								newsType = new String[len];
								for (int i = 0; i < len; i++) {
									JSONObject classObj = classlist
											.getJSONObject(i);
									newsType[i] = classObj
											.getString("grade_name")
											+ classObj.getString("class_name");
									classids.add(classObj
											.getString("class_id"));
								}

								JSONArray items = messageJSON
										.getJSONArray("itemslist");// 内容

								JSONArray dataList = messageJSON
										.getJSONArray("datalist");

								if (dataList.length() == 1&& StringUtils.isNull(now_class)) {// 如果没传班级ID并且只展示一个班级取班级ID
									now_class = classlist.getJSONObject(0).getString("class_id");
								}

								JSONObject dataObj=null;
								// Only the first datalist record is used. If the list is empty,
								// the totals are cleared.
								if(dataList.length()!=0){
									 // dataObj stays null when datalist is empty. Every later
									 // per-item score lookup is guarded by the same length check,
									 // so it is never read in that case.
									 dataObj = dataList.getJSONObject(0);
									tv_total.setText(StringUtils.getString(dataObj, "sc_all"));
									tv_total_2.setText(StringUtils.getString(dataObj, "sc_all_rank")+ "名");
									tv_total2.setText(StringUtils.getString(dataObj, "score_add"));
									tv_total3.setText(StringUtils.getString(dataObj, "score_add_remark"));
									tv_total2_2.setText(StringUtils.getString(dataObj, "score_del"));
									tv_total3_2.setText(StringUtils.getString(dataObj, "score_del_remark"));
								} else {
									tv_total.setText("");
									tv_total_2.setText("");
									tv_total2.setText("");
									tv_total3.setText("");
									tv_total2_2.setText("");
									tv_total3_2.setText("");
								}
								
								

								// Items are laid out two per row, so the row count is the item
								// count halved and rounded up. For example, 5 items give 5/2=2
								// plus 1, or 3 rows; 4 items give 2 rows; and no items give no
								// rows.
								int size = items.length();

								boolean oushu = true;
								// 计算列表行数
								if (size % 2 == 0) {// 0 , 1
									size = size / 2;
									oushu = true;
								} else {
									size = size / 2;
									size = size + 1;
									oushu = false;
								}

								// Row i shows items[2i] on the left and items[2i+1] on the right.
								// With 5 items, rows 0 and 1 take items 0 to 3; in row 2, 2i+1
								// equals 5, the item count, so the right half is filled with empty
								// strings.
								for (int i = 0; i < size; i++) {

									Map<String, String> map = new HashMap<String, String>();
									JSONObject item = items
											.getJSONObject(i * 2);
									if ((i * 2) + 1 == items.length()) {// 跳出
										if (oushu) {
											JSONObject dataObj1 = items
													.getJSONObject((i * 2) + 1);
											map.put("item_name1", StringUtils
													.getString(dataObj1,
															"item_name"));
											map.put("full_score1", StringUtils
													.getString(dataObj1,
															"full_score"));
											map.put("sc_sort1", StringUtils
													.getString(dataObj1,
															"sc_sort"));

											if(dataList.length()==0){
												 map.put("score1", "");
												 map.put("remark1","");
											 }else{
												 map.put("score1", StringUtils
															.getString(dataObj,
																	"sc"+StringUtils
																	.getString(dataObj1,
																	"sc_sort")));
													map.put("remark1", StringUtils
															.getString(dataObj,
																	"rmk"+StringUtils
																	.getString(dataObj1,
																	"sc_sort")));
											 }
										} else {
											map.put("item_name1", "");
											map.put("full_score1", "");
											map.put("sc_sort1", "");

											map.put("score1", "");
											map.put("remark1", "");
										}

									} else {
										JSONObject dataObj1 = items
												.getJSONObject((i * 2) + 1);
										map.put("item_name1", StringUtils
												.getString(dataObj1,
														"item_name"));
										map.put("full_score1", StringUtils
												.getString(dataObj1,
														"full_score"));
										map.put("sc_sort1", StringUtils
												.getString(dataObj1, "sc_sort"));

										if(dataList.length()==0){
											 map.put("score1", "");
											 map.put("remark1","");
										 }else{
											map.put("score1", StringUtils
											.getString(dataObj,
													"sc"+StringUtils
													.getString(dataObj1,
													"sc_sort")));
											map.put("remark1", StringUtils
													.getString(dataObj,
															"rmk"+StringUtils
															.getString(dataObj1,
															"sc_sort")));
										 }
									}

									map.put("item_name", StringUtils.getString(
											item, "item_name"));
									map.put("full_score", StringUtils
											.getString(item, "full_score"));
									map.put("sc_sort", StringUtils.getString(
											item, "sc_sort"));
									if(dataList.length()==0){
										 map.put("score", "");
										 map.put("remark","");
									 }else{
										 // Scores and remarks live in the single datalist record
										 // under keys built from the item's sc_sort, so an item
										 // with sc_sort 3 reads the fields sc3 and rmk3.
										 map.put("score", StringUtils.getString(
													dataObj, "sc"+StringUtils.getString(
															item, "sc_sort")));
												map.put("remark", StringUtils.getString(
													dataObj, "rmk"+
														StringUtils.getString(item, "sc_sort")));
											 }
									newsList.add(map);
								}

								zhinanAdapter.setDatas(newsList,scoreMode);
								zhinanAdapter.notifyDataSetChanged();

							} catch (JSONException e) {
								UIHelper.showTip(ClassManagementInfoActivity.this, getResources().getString(R.string.data_error));
								Logger.d(e.toString());
							} finally {
								// Runs whether parsing succeeded or threw a JSONException, so the
								// dialog and the spinner are always released after a response.
								UIHelper.closeProgressDialog();

								if (msglistView != null) {
									msglistView.onRefreshComplete();
								}
							}

						};

						@Override
						public void onSuccess(JSONModel jsonObject) {

						}

						@Override
						public void onFail() {
							// The failure path stops the spinner and closes the dialog, as the
							// finally block above does, then shows the service-error tip.
							if (msglistView != null) {
								msglistView.onRefreshComplete();
							}
							UIHelper.closeProgressDialog();
							UIHelper.showTip(ClassManagementInfoActivity.this, getResources().getString(R.string.service_error));
						};

					});
		} else {
			UIHelper.showTip(ClassManagementInfoActivity.this, getResources().getString(R.string.neterror));
			// 无网络情况
			if (msglistView != null) {
				msglistView.onRefreshComplete();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.back_btn:
			finish();
			break;

		case R.id.refnew:
			onRefresh();
			break;

		case R.id.footer_more_btn:
			// 底部加载更多
			pageIndex++;
			footerMoreBtn.setText("正在加载更多...");
			footerMoreBtn.setEnabled(false);
			getDataList();
			break;
		default:
			break;
		}
	}

	 public void DatePickerClick() {
		// 日历
		 Calendar calendar = Calendar.getInstance();
		 int year = calendar.get(Calendar.YEAR);
		 int month = calendar.get(Calendar.MONTH);
		 int day = calendar.get(Calendar.DAY_OF_MONTH);

		 DatePickerDialog datePickerDialog = new DatePickerDialog(this, R.style.AlertDialog,
				 new DatePickerDialog.OnDateSetListener() {

			 /**
			  * params：view：该事件关联的组件
			  * params：myyear：当前选择的年
			  * params：monthOfYear：当前选择的月
			  * params：dayOfMonth：当前选择的日
			  */
			 @Override
			 public void onDateSet(DatePicker view, int myyear,
					 int monthOfYear, int dayOfMonth) {

				 String day = "";
				 // 设置当前显示的日期
				 if (dayOfMonth < 10) {
					 day = "0" + dayOfMonth;
				 } else {
					 day = Integer.toString(dayOfMonth);
				 }

				 // monthOfYear is zero-based, so 1 is added, and month and day are zero-padded to
				 // two digits. Month index 2 and day 5 give year-03-05, matching the pattern of
				 // dateFormat.
				 if (monthOfYear + 1 < 10) {
					 dateStr = myyear + "-0" + (monthOfYear + 1) + "-" + day;

				 } else {
					 dateStr = myyear + "-" +  (monthOfYear + 1) + "-" + day;
				 }
				
				 

				 // Reloads at once, sending the new dateStr as the second part of args.
				 onRefresh();
			 }

		 }, year, month, day);// 这里年月日选择当前日期
		 datePickerDialog.show();// 显示

	 }
	
}
