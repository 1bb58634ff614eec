/*
 * Shows a leader's schedule, fetched from the API, as a pull-to-refresh list. onCreate sets this
 * week's Monday–Sunday range, then getColumns fetches the leader names into the spinner. Selecting
 * a spinner entry sets name and calls getMsgList, which posts either a single-day query (date from
 * the title field) or a week-range query (startTime/endTime). The reply is turned into row maps in
 * msgList for the SimpleAdapter. isDay picks the query kind. The static weeks counter offsets the
 * week being viewed from the current one.
 */
package com.elvifen.eduapp.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SimpleAdapter;
import android.widget.Spinner;

import com.elvifen.eduapp.BaseActivity;
import com.elvifen.eduapp.R;
import com.elvifen.eduapp.models.JSONModel;
import com.elvifen.eduapp.ui.PullToRefreshListView;
import com.elvifen.eduapp.ui.TimePicker.ScreenInfo;
import com.elvifen.eduapp.ui.TimePicker.WheelMain;
import com.elvifen.eduapp.utils.ApiCallback;
import com.elvifen.eduapp.utils.ApiClient;
import com.elvifen.eduapp.utils.Networkstate;
import com.elvifen.eduapp.utils.StringUtils;
import com.elvifen.eduapp.utils.SystemUtils;
import com.elvifen.eduapp.utils.UIHelper;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleActivity extends BaseActivity implements View.OnClickListener,
		PullToRefreshListView.OnRefreshListener, AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener {
	public PullToRefreshListView msglistView;
	public List<Map<String, String>> msgList = new ArrayList<Map<String, String>>();
	public String title, name, startTime, endTime;
	public SimpleAdapter msgAdapter;
	public Spinner column_sper;
	public SharedPreferences shared;
	public LayoutInflater inflater;
	/**
	 * Set from network availability in initView and again in getColumns. getMsgList only reads
	 * this stored value and does not check the network again.
	 */
	public boolean needUpdate = false;
	private boolean refresh = false;
	public String[] columnNameArray;
	public boolean isDay = true;
	private EditText msg_title_edt;
	String now;
	/**
	 * Weeks away from the current week, e.g. -1 is last week. Being static, it is shared by every
	 * instance and survives activity recreation. Only getThisMonday and getThisSunday reset it.
	 */
	private static int weeks = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.schedule);
		startTime = getThisMonday();
        endTime = getThisSunday();
		initView();
		getColumns();

	}

	public void initView() {
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Checked once here. If there is no network, later schedule loads only show the neterror
		// tip.
		needUpdate = Networkstate.isNetworkAvailable(this);
		shared = getSharedPreferences("ELVIFEN_NEWAPP_SP", Context.MODE_PRIVATE);
		((Button) findViewById(R.id.back_btn)).setOnClickListener(this);

		((Button) findViewById(R.id.add_btn)).setOnClickListener(this);

		column_sper = (Spinner) findViewById(R.id.msg_column);

		msglistView = (PullToRefreshListView) findViewById(R.id.gwlist_view);
		msglistView.setOnRefreshListener(this);
		msglistView.setOnItemClickListener(this);

		msg_title_edt = (EditText) findViewById(R.id.msg_title);
		msg_title_edt.setOnClickListener(click);

		msgAdapter = new SimpleAdapter(this, msgList, R.layout.schedule_item, new String[] { "xq", "time", "title",
				"address", "people" }, new int[] { R.id.xq, R.id.time, R.id.title, R.id.address, R.id.people });
		msglistView.setAdapter(msgAdapter);
		Calendar calendar = Calendar.getInstance();
		// The month is zero-based, hence +1. The day and month are not zero-padded. The result is
		// both the title field's initial text and the base date for the week offsets.
		now = calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-"
				+ calendar.get(Calendar.DAY_OF_MONTH);
		msg_title_edt.setText(now);
		name = shared.getString("USER_LOGINNAME", "");
	}

	public void now(View v) {
		startTime = getThisMonday();
        endTime = getThisSunday();
		isDay = false;
		getMsgList();
	}

	/**
	 * Despite its name, this steps one week back: weeks is decremented, then the Sunday is taken
	 * for the same week.
	 */
	public void after(View v) {
		startTime = getPreviousMonday();
        endTime = getCurrentSunday();
		isDay = false;
		getMsgList();
	}

	/**
	 * Steps one week forward. getNextMonday increments weeks before getCurrentSunday reads it, so
	 * both ends fall in the same week.
	 */
	public void next(View v) {
		startTime = getNextMonday();
		endTime = getCurrentSunday();
		isDay = false;
		getMsgList();
	}

	public View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			try {

				// The tapped field is kept so the dialog's OK button can write the chosen date
				// back into it.
				tempEdt = (EditText) v;
				View timepickerview = LayoutInflater.from(ScheduleActivity.this).inflate(R.layout.timepicker, null);
				ScreenInfo screenInfo = new ScreenInfo(ScheduleActivity.this);
				wheelMain = new WheelMain(timepickerview, false);
				wheelMain.screenheight = screenInfo.getHeight();
				String time = tempEdt.getText().toString();
				Calendar calendar = Calendar.getInstance();
				try {
					// If the field's text does not parse as yyyy-MM-dd, the calendar keeps the
					// current date and the picker opens on today.
					calendar.setTime(dateFormat.parse(time));
				} catch (ParseException e) {

					e.printStackTrace();

					log("ParseException");
				}
				int year = calendar.get(Calendar.YEAR);
				int month = calendar.get(Calendar.MONTH);
				int day = calendar.get(Calendar.DAY_OF_MONTH);
				wheelMain.initDateTimePicker(year, month, day);
				new AlertDialog.Builder(ScheduleActivity.this).setTitle("选择时间").setView(timepickerview)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								tempEdt.setText(wheelMain.getTime());
								// Choosing a date switches to a single-day query for that date.
								isDay = true;
								getMsgList();

							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {

							}

						}).show();
			} catch (Exception e) {
				log(this + "__" + e.toString());
			}
		}
	};
	EditText tempEdt;
	WheelMain wheelMain;

	DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

	@Override
	public void onRefresh() {
		refresh = true;
		getMsgList();
	}

	public void getMsgList() {

		if (msglistView != null) {
			// The pull-to-refresh indicator is finished at once, before the request is sent, not
			// when the reply arrives.
			msglistView.onRefreshComplete();
		}
		if (needUpdate) {
			UIHelper.showProgressDialog(this);
			Map<String, String> params = new HashMap<String, String>();
			params.put("service", "jwrcBP.getLdrcForMobile");
			// The first spinner entry "所有领导" and the user's own login name both send ldxm with the
			// login name. Any other leader is sent as selldxm.
			if ("所有领导".equals(name)||name.equals(shared.getString("USER_LOGINNAME", ""))) {
				params.put("ldxm", shared.getString("USER_LOGINNAME", ""));
			} else {
				params.put("selldxm", name);
			}
			log(isDay+"查询领导人="+name);
			// A day query sends searchtime only. A week query sends starttime and endtime only.
			if (isDay) {
				params.put("searchtime", msg_title_edt.getText().toString());
				log(msg_title_edt.getText().toString());
			} else {
				params.put("starttime", startTime);
				params.put("endtime", endTime);
				log(startTime + "===" + endTime);
			}
		
			log("params==" + params);
			ApiClient.getGeneralJson(this, params, new ApiCallback() {
				@Override
				public void onSuccessToJson(JSONObject jsonobject) {
					try {
						logg(jsonobject.toString());
						if ("0".equals(jsonobject.getString("statusCode"))) {
							// Old rows are cleared only on a "0" status. Any other status keeps
							// the previous list and shows the searcherror tip.
							msgList.clear();
							msgAdapter.notifyDataSetChanged();

							JSONArray scheduleArray = jsonobject.getJSONObject("message").getJSONArray("rclist");
							// An empty rclist leaves the list empty and also shows the searcherror
							// tip.
							if (scheduleArray.length() == 0) {
								UIHelper.showTip(ScheduleActivity.this, getResources().getString(R.string.searcherror));
							}
							for (int i = 0; i < scheduleArray.length(); i++) {

								JSONObject schedule = scheduleArray.getJSONObject(i);

								Map<String, String> map = new HashMap<String, String>();
								try {
									// The first 10 characters of starttime are taken as the date,
									// giving the weekday name. Any failure, such as a shorter
									// string, leaves the xq column blank instead of dropping the
									// row.
									map.put("xq",StringUtils.getWeekName(StringUtils.getDayForWeek(schedule.getString("starttime").substring(0, 10))));
									
								} catch (Exception e) {
									map.put("xq","");
								}
								// Renders as "<start yyyy-MM-dd HH:mm> 到 <end HH:mm>", showing
								// only the end's time of day.
								map.put("time", StringUtils.formartToDateDesc(schedule.getString("starttime"),"yyyy-MM-dd HH:mm")+
										         " 到 "+StringUtils.formartToDateDesc(schedule.getString("endtime"),"HH:mm"));
								map.put("title", schedule.getString("title"));
								map.put("address", schedule.getString("location"));
								map.put("people", schedule.getString("ldmc"));
								msgList.add(map);
							}
							msgAdapter.notifyDataSetChanged();
						} else {
							UIHelper.showTip(ScheduleActivity.this, getResources().getString(R.string.searcherror));
						}
					} catch (JSONException e) {
						Log.d("jw", "====JSONException===" + e.toString());
						UIHelper.showTip(ScheduleActivity.this, getResources().getString(R.string.data_error));
					} finally {
						// Runs on success and on JSON errors alike, so the dialog opened in
						// getMsgList always closes once a reply is handled.
						UIHelper.closeProgressDialog();
					}
				}

				@Override
				public void onSuccess(JSONModel jsonModel) {

				}

				@Override
				public void onFail() {
					UIHelper.closeProgressDialog();
					UIHelper.showTip(ScheduleActivity.this, getResources().getString(R.string.service_error));
				}
			});
		} else {
			UIHelper.showTip(this, getResources().getString(R.string.neterror));
		}
	}

	public void logg(String msg) {
		Log.d("jw", msg);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			this.finish();
			break;
		case R.id.add_btn:
			isDay = true;
			getMsgList();
			break;
		default:
			break;
		}
	}
	

	public void getColumns() {
		needUpdate = Networkstate.isNetworkAvailable(this);
		// The dialog is shown before the network check, so the else branch must close it too.
		UIHelper.showProgressDialog(this);
		if (needUpdate) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("service", "jwrcBP.getLdForMobile");
			ApiClient.getGeneralJson(this, params, new ApiCallback() {
				@Override
				public void onSuccessToJson(JSONObject jsonobject) {
					logg("jsonobject====" + jsonobject);
					try {
						if ("0".equals(jsonobject.getString("statusCode"))) {
							JSONArray jsonArray = jsonobject.getJSONObject("message").getJSONArray("ldlist");
							// The array has one slot more than ldlist, because index 0 holds
							// "所有领导". With 3 leaders it is [所有领导, n1, n2, n3], and spinner
							// positions map straight to these indexes in onItemSelected.
							columnNameArray = new String[jsonArray.length() + 1];
							columnNameArray[0] = "所有领导";
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObject = jsonArray.getJSONObject(i);
								columnNameArray[i + 1] = jsonObject.getString("rcryname");
								ArrayAdapter<String> adapter = new ArrayAdapter<String>(ScheduleActivity.this,
										android.R.layout.simple_spinner_item, columnNameArray);
								adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
								column_sper.setAdapter(adapter);
								// Registering the listener makes spinner selection the path that
								// loads the schedule. onCreate never calls getMsgList directly.
								column_sper.setOnItemSelectedListener(ScheduleActivity.this);
							}
							if (columnNameArray.length > 1) {
								msgList.clear();
							}
						}
					} catch (JSONException e) {
						logg("====JSONException===" + e.toString());
						UIHelper.showTip(ScheduleActivity.this, getResources().getString(R.string.data_error));
					} finally {
						UIHelper.closeProgressDialog();
					}
				}

				@Override
				public void onSuccess(JSONModel jsonModel) {

				}

				@Override
				public void onFail() {
					UIHelper.closeProgressDialog();
					UIHelper.showTip(ScheduleActivity.this, getResources().getString(R.string.service_error));
				}
			});
		} else {
			UIHelper.closeProgressDialog();
			UIHelper.showTip(this, getResources().getString(R.string.neterror));
		}
	}

	// Days to add to today to reach this week's Monday (weeks start on Monday)
	private int getMondayPlus() {
		Calendar cd = Calendar.getInstance();
		int dayOfWeek = cd.get(Calendar.DAY_OF_WEEK);
		// Example: on Wednesday DAY_OF_WEEK is 4, so this returns 2 - 4 = -2. On Sunday it returns
		// -6, because Sunday counts as the last day of the week.
		if (dayOfWeek == Calendar.SUNDAY) {
			return -6;
		} else {
			return 2 - dayOfWeek;
		}
	}

	public String getCurrentSunday() {
		int mondayPlus = this.getMondayPlus();
		// Offset from now to the viewed week's Sunday is the Monday offset plus 6. On a Wednesday
		// with weeks = 1 that is 7 - 2 + 6 = 11.
		return com.elvifen.eduapp.utils.DateFormat.getTomorrow(now, weeks * 7 + mondayPlus+6);
	}

	public String getThisMonday() {
		weeks = 0;
		Calendar c = Calendar.getInstance();
		// This converts Calendar's Sunday=1..Saturday=7 numbering to Monday=1..Sunday=7, with
		// Sunday becoming 7.
		int dayofweek = c.get(Calendar.DAY_OF_WEEK) - 1;
		if (dayofweek == 0)
			dayofweek = 7;
		// Moving back dayofweek - 1 days reaches Monday. On Wednesday (3) that is -2, and on
		// Sunday (7) it is -6.
		c.add(Calendar.DATE, -dayofweek + (1));
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(c.getTime());
	}

	public String getThisSunday() {
		weeks = 0;
		Calendar c = Calendar.getInstance();
		int dayofweek = c.get(Calendar.DAY_OF_WEEK) - 1;
		if (dayofweek == 0)
			dayofweek = 7;
		// Moving forward 7 - dayofweek days reaches Sunday. On Wednesday that is +4, and on Sunday
		// it is 0.
		c.add(Calendar.DATE, -dayofweek + (7));
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(c.getTime());
	}

	public String getNextMonday() {
		weeks++;
		int mondayPlus = this.getMondayPlus();
		// On a Wednesday, the first call gives weeks = 1 and an offset of 7 - 2 = 5 from now.
		return com.elvifen.eduapp.utils.DateFormat.getTomorrow(now, weeks * 7 + mondayPlus);
	}

	public String getPreviousMonday() {
		weeks--;
		SystemUtils.dipTopx(this, 11.0F);

		int mondayPlus = this.getMondayPlus();
		return com.elvifen.eduapp.utils.DateFormat.getTomorrow(now, weeks * 7 + mondayPlus);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
		// position indexes columnNameArray directly, so position 0 selects "所有领导".
		name = columnNameArray[position];
		getMsgList();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}
}
