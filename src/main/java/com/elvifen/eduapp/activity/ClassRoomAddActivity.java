/*
 * Lets the user pick a room and a date, shows which time slots are occupied or free that day, and
 * opens ClassRoomSubmitActivity for a tapped slot. onCreate wires the views, then init() loads the
 * base configuration: the allowed day window (days1), the slot list (jcList labels with jcIDList
 * ids) and the room spinner ids (typeIds). Selecting a room or changing the date calls getTimes,
 * which fetches the occupied slot ids for that room and date and rebuilds the row list in layout.
 * The date can only move to values whose DateUtils.validationTime result against today lies from 0
 * to days1. An "EXIT_ADD" broadcast closes the screen.
 */
package com.elvifen.eduapp.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.elvifen.eduapp.BaseActivity;
import com.elvifen.eduapp.R;
import com.elvifen.eduapp.models.JSONModel;
import com.elvifen.eduapp.ui.TimePicker.TimerEditView;
import com.elvifen.eduapp.utils.ApiCallback;
import com.elvifen.eduapp.utils.ApiClient;
import com.elvifen.eduapp.utils.DateFormat;
import com.elvifen.eduapp.utils.DateUtils;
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

public class ClassRoomAddActivity extends BaseActivity {

	public static final String TAG = "jw";
	boolean needUpdate = false;
	private Spinner spType;// 类型
	private String[] typeIds;
	private EditText edtRemark;
	/**
	 * Holds the date as "yyyy-MM-dd" text; every text change triggers getTimes through the
	 * TextWatcher added in onCreate.
	 */
	private TimerEditView edtTime;// 日期
	private TextView txtTip;
	private LinearLayout layout;

	/**
	 * Upper bound for the date check, filled by init(); while it is null every date change is
	 * rejected.
	 */
	private String days1;
	private String days2;
	private String[] timeIds;// 时间ID

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.classroom_add);
		initTopView(this);
		top_title_txt.setText(getIntent().getStringExtra("title"));

		edtRemark = (EditText) findViewById(R.id.edt_remark);
		edtTime = (TimerEditView) findViewById(R.id.edt_time);
		edtTime.setType("yyyy-MM-dd");
		layout = (LinearLayout) findViewById(R.id.layout1);
		edtTime.setText(DateUtils.getNowDate("yyyy-MM-dd"));
		edtTime.setTextSize(16);

		edtTime.setValidationInterface(new TimerEditView.ValidationInterface() {

			@Override
			public boolean validation(String strTime) {
				boolean valid = true;

				// Re-entering the date already shown is accepted without any range check.
				if (edtTime.getText().toString().equals(strTime)) {
					return true;
				}

				long validationTime = DateUtils.validationTime(strTime, DateUtils.getNowDate("yyyy-MM-dd"));

				// A null days1, a negative result or one above days1 all reject the date and show
				// a tip.
				if (days1 == null || validationTime < 0 || validationTime > Long.parseLong(days1)) {
					valid = false;

					UIHelper.showTip(ClassRoomAddActivity.this, "超出申请时间周期");
				}

				return valid;
			}
		});

		spType = (Spinner) findViewById(R.id.spinner);

		// Starts empty so the spinner has an adapter before init() replaces it with the room list.
		typeIds = new String[0];
		spType.setAdapter(new ArrayAdapter(this, R.layout.spinner_item, typeIds));

		spType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				getTimes();

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		edtTime.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				getTimes();
			}
		});

		init();

		IntentFilter filter = new IntentFilter();

		filter.addAction("EXIT_ADD");
		// Registered here and unregistered in onDestroy; the two calls must stay paired.
		registerReceiver(broadcastReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(broadcastReceiver);
		super.onDestroy();
	}

	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The screen's onDestroy unregisters the receiver.
			((Activity) context).finish();
		}
	};

	public void next(View v) {
		// Moves the date one day forward, but only applies it if the new date passes the same
		// range check as the validation interface.
		String time = DateFormat.addDay(edtTime.getText().toString(), 1);
		long validationTime = DateUtils.validationTime(time, DateUtils.getNowDate("yyyy-MM-dd"));

		if (days1 != null && validationTime >= 0 && validationTime <= Long.parseLong(days1)) {
			// setText fires afterTextChanged, so the slot list reloads for the new date.
			edtTime.setText(time);
		} else {
			UIHelper.showTip(ClassRoomAddActivity.this, "超出申请时间周期");
		}

	}

	public void before(View v) {

		// Same as next, one day back; for example, on today's date with a result below 0 the date
		// stays unchanged and a tip is shown.
		String time = DateFormat.addDay(edtTime.getText().toString(), -1);

		long validationTime = DateUtils.validationTime(time, DateUtils.getNowDate("yyyy-MM-dd"));
		if (days1 != null && validationTime >= 0 && validationTime <= Long.parseLong(days1)) {
			edtTime.setText(time);
		} else {
			UIHelper.showTip(ClassRoomAddActivity.this, "超出申请时间周期");
		}

	}

	/**
	 * Slot labels and their ids; the two lists are read by the same index, so entry i of each must
	 * describe the same slot.
	 */
	private List<String> jcList = new ArrayList<String>();
	private List<String> jcIDList = new ArrayList<String>();
	/**
	 * Ids of the slots occupied for the current room and date, refilled on each getTimes response.
	 */
	private List<String> invaileJcList = new ArrayList<String>();

	public void getTimes() {
		try {
			if (typeIds == null) {
				return;
			}
			// A position of -1 (nothing selected) or 0 (the first spinner entry) sends no request.
			if (spType.getSelectedItemPosition() <= 0) {
				return;
			}

			final String time = edtTime.getText().toString();

			if (StringUtils.isNull(time)) {
				return;
			}

			Map<String, String> params = new HashMap<String, String>();
			params.put("servicecode", "0318");
			params.put("method", "getUseDataList");
			StringBuffer sb = new StringBuffer();
			// The request args are "<room id>,<date>", with the room id taken from typeIds at the
			// selected position.
			sb.append(typeIds[spType.getSelectedItemPosition()]);
			sb.append(",");
			sb.append(time);
			params.put("args", sb.toString());
			// Closed in the finally block of onSuccessToJson or in onFail, so every response path
			// dismisses it.
			UIHelper.showProgressDialog(ClassRoomAddActivity.this);
			ApiClient.getGeneralJson(ClassRoomAddActivity.this, false, params, new ApiCallback() {

				@Override
				public void onSuccess(JSONModel jsonModel) {

				}

				@Override
				public void onSuccessToJson(JSONObject jsonobject) {

					try {
						// Old rows are removed first so repeated calls don't stack rows; onFail
						// does the same.
						if (layout.getChildCount() > 0)
							layout.removeAllViews();
						if ("200".equals(jsonobject.getString("statusCode"))) {
							JSONArray jsonArray = jsonobject.getJSONArray("msg");
							invaileJcList.clear();
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject timeJsonObject = jsonArray.getJSONObject(i);
								invaileJcList.add(StringUtils.getString(timeJsonObject, "time_type_id"));
							}

							LayoutInflater inflater = LayoutInflater.from(ClassRoomAddActivity.this);

							View.OnClickListener onClickListener = new View.OnClickListener() {

								@Override
								public void onClick(View v) {

									// Reads the room, date and slot at tap time and passes the
									// "index" and "title" extras this screen was started with.
									Intent intent = new Intent(ClassRoomAddActivity.this,
											ClassRoomSubmitActivity.class);
									intent.putExtra("roomname", spType.getSelectedItem().toString());
									intent.putExtra("roomid", "" + typeIds[spType.getSelectedItemPosition()]);
									intent.putExtra("index", getIntent().getIntExtra("index", 0));
									intent.putExtra("time", edtTime.getText().toString());
									intent.putExtra("times", v.getTag().toString());
									intent.putExtra("timesid", v.getTag(R.id.tag_first).toString());
									intent.putExtra("title", getIntent().getStringExtra("title"));
									startActivity(intent);

								}
							};

							// Builds one row per configured slot; the status text depends on
							// whether that slot's id appears in invaileJcList.
							for (int i = 0; i < jcList.size(); i++) {
								View view = inflater.inflate(R.layout.classroom_add_timeitem, null);

								((TextView) view.findViewById(R.id.txt1)).setText(Html.fromHtml(jcList.get(i)));

								if (invaileJcList.contains(jcIDList.get(i))) {
									((TextView) view.findViewById(R.id.txt2)).setText("被占用");
									((TextView) view.findViewById(R.id.txt2)).setTextColor(Color.RED);
									view.setOnClickListener(onClickListener);
								} else {
									((TextView) view.findViewById(R.id.txt2)).setText("空闲");
									((TextView) view.findViewById(R.id.txt2))
											.setTextColor(Color.parseColor("#009600"));
									view.setOnClickListener(onClickListener);
								}

								((TextView) view.findViewById(R.id.txt3)).setTextColor(Color.BLACK);

								// The onClick handler reads these tags back: the plain tag gives
								// the "times" extra and tag_first gives "timesid".
								view.setTag(jcList.get(i));
								view.setTag(R.id.tag_first, jcIDList.get(i));

								layout.addView(view);
							}
						} else {
							UIHelper.toast(ClassRoomAddActivity.this, "获取失败！");
						}
					} catch (JSONException e) {
						UIHelper.toast(ClassRoomAddActivity.this, getResources().getString(R.string.data_error));
					} finally {

						UIHelper.closeProgressDialog();
					}

				}

				@Override
				public void onFail() {
					if (layout.getChildCount() > 0)
						layout.removeAllViews();
					UIHelper.closeProgressDialog();
					UIHelper.toast(ClassRoomAddActivity.this, getResources().getString(R.string.service_error));

				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void init() {
		// Stored in needUpdate; when there is no network, no request is made and a network error
		// toast is shown instead.
		needUpdate = Networkstate.isNetworkAvailable(this);
		if (needUpdate) {
			UIHelper.showProgressDialog(this);

			Map<String, String> params = new HashMap<String, String>();
			params.put("servicecode", "0318");
			params.put("method", "getBaseConfig");
			ApiClient.getGeneralJson(ClassRoomAddActivity.this, false, params, new ApiCallback() {

				@Override
				public void onSuccess(JSONModel jsonModel) {

				}

				@Override
				public void onSuccessToJson(JSONObject jsonobject) {

					try {
						if ("200".equals(jsonobject.getString("statusCode"))) {
							JSONObject jsonObject = jsonobject.getJSONObject("msg");
							// days1 and days2 both come from the "baseSet" object of the response.
							days1 = StringUtils.getString(jsonObject.getJSONObject("baseSet"), "days1");
							days2 = StringUtils.getString(jsonObject.getJSONObject("baseSet"), "days2");

							JSONArray jsonArray = jsonObject.getJSONArray("timeDt");
							jcList.clear();
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject timeJsonObject = jsonArray.getJSONObject(i);
								jcIDList.add(StringUtils.getString(timeJsonObject, "time_id"));
								// For a slot with name "A" and descrip "B" the label becomes "A
								// <font color='#999999'>B</font>".
								jcList.add(StringUtils.getString(timeJsonObject, "name") + "    <font color='#999999'>"
										+ StringUtils.getString(timeJsonObject, "descrip") + "</font>");
							}

							// The returned array is indexed like the spinner items, which getTimes
							// and the row click handler rely on.
							typeIds = initSpinner(ClassRoomAddActivity.this, jsonObject, "roomDt", spType, "room_name",
									"room_id", false, "选择教室");

							spType.findFocus();
						}
					} catch (JSONException e) {
						UIHelper.toast(ClassRoomAddActivity.this, getResources().getString(R.string.data_error));

					} catch (Exception e) {
						e.printStackTrace();
						UIHelper.toast(ClassRoomAddActivity.this, getResources().getString(R.string.data_error));
					} finally {

						UIHelper.closeProgressDialog();
					}

				}

				@Override
				public void onFail() {
					UIHelper.closeProgressDialog();
					UIHelper.toast(ClassRoomAddActivity.this, getResources().getString(R.string.service_error));

				}
			});
		} else {
			UIHelper.closeProgressDialog();
			UIHelper.toast(this, getResources().getString(R.string.neterror));
		}

	}

}
