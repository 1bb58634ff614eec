/*
 * Leave-application form. onCreate builds the form, fills in the stored name, adds the end-time
 * check and then calls initData. initData asks service "0307" (method getApplyType) for department
 * and leave-type options and fills both spinners, keeping the id arrays that initSpinner returns.
 * The save button calls save, which validates the inputs, joins the fields into one
 * comma-separated "args" string and posts it as addLeave. apiCallback handles the reply. save
 * reads the id arrays at the spinners' positions, so it depends on initData having succeeded.
 */
package com.elvifen.eduapp.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.elvifen.eduapp.BaseActivity;
import com.elvifen.eduapp.R;
import com.elvifen.eduapp.models.JSONModel;
import com.elvifen.eduapp.ui.TimePicker.TimerEditView;
import com.elvifen.eduapp.utils.ApiCallback;
import com.elvifen.eduapp.utils.ApiClient;
import com.elvifen.eduapp.utils.DateFormat;
import com.elvifen.eduapp.utils.Logger;
import com.elvifen.eduapp.utils.Networkstate;
import com.elvifen.eduapp.utils.StringUtils;
import com.elvifen.eduapp.utils.UIHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请假申请
 */
public class FastLeaveAddActivity extends BaseActivity {
	public static final String TAG = "jw";
	public Spinner sp_dept, sp_type;
	private EditText edt_name, edt_why, edt_times, edt_daike;
	/**
	 * These hold what initSpinner returns for each spinner. save reads them at the selected
	 * spinner position, so their order must match the spinner entries, and they stay null if
	 * initData never gets a "200" reply.
	 */
	public String[] deptIds, typeids;
	private TimerEditView begintime_edt, endtime_edt;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE); // 软键盘弹出时调整布局大小
		setContentView(R.layout.fast_leave_add);
		initTopView(this);
		top_title_txt.setText("请假申请");
		((TextView) findViewById(R.id.txt_unit)).setText(getIntent().getStringExtra("timeflag"));
		sp_dept = getSpinnerByid(R.id.sp_dept);
		sp_type = getSpinnerByid(R.id.sp_type);
		edt_name = (EditText) findViewById(R.id.name);
		edt_why = (EditText) findViewById(R.id.why);
		edt_times = (EditText) findViewById(R.id.times);
		edt_daike = (EditText) findViewById(R.id.daike);

		// The name comes from the "NAME" key and is empty if that key was never stored.
		SharedPreferences sharedPreferences = getSharedPreferences("ELVIFEN_NEWAPP_SP", MODE_PRIVATE);
		edt_name.setText(sharedPreferences.getString("NAME", ""));
		begintime_edt = (TimerEditView) findViewById(R.id.start_time);
		endtime_edt = (TimerEditView) findViewById(R.id.end_time);
		// Both pickers use the same pattern that the validation and save pass to
		// DateFormat.dateCompare, so changing one of them means changing all of them.
		begintime_edt.setType("yyyy-MM-dd HH:mm");
		endtime_edt.setType("yyyy-MM-dd HH:mm");
		// Only the end picker validates. It is rejected until a start time exists, and must then
		// fall after it; save() checks the order again, since the start can be changed later.
		endtime_edt.setValidationInterface(new TimerEditView.ValidationInterface() {

			@Override
			public boolean validation(String strTime) {

				// 选择的结束时间必须在选择的开始时间之后
				if (StringUtils.isNull(begintime_edt.getText().toString())) {
					UIHelper.showTip(FastLeaveAddActivity.this, "请先选择开始时间!");
					return false;
				} else {
					if (!DateFormat.dateCompare(
							begintime_edt.getText().toString(), strTime, "yyyy-MM-dd HH:mm")) {
						UIHelper.showTip(FastLeaveAddActivity.this, "请选择"+begintime_edt.getText().toString()+"以后的时间！");
						return false;
					}
				}
				return true;
			}
		});
		initData();
	}

	/**
	 * 加载请假部门和请假类型数据
	 */
	public void initData() {
		// Offline, no request is made, so the spinners stay empty and deptIds and typeids stay
		// null.
		if (Networkstate.isNetworkAvailable(this)) {
			Map<String, String> parmsMap = new HashMap<String, String>();
			parmsMap.put("servicecode", "0307");
			parmsMap.put("method", "getApplyType");
			ApiClient.getGeneralJson(FastLeaveAddActivity.this, false, parmsMap,
					new ApiCallback() {
						@Override
						public void onSuccess(JSONModel jsonModel) {
						}

						@Override
						public void onSuccessToJson(JSONObject jsonobject) {
							try {

								String statusCode = jsonobject
										.getString("statusCode");
								// statusCode is compared as the string "200". Any other code shows
								// no tip and leaves both spinners unfilled.
								if ("200"
										.equals(statusCode)) {
									JSONObject msg = jsonobject
											.getJSONObject("msg");
									// The department spinner gets a prompt entry. save treats
									// position 0 as no department and sends an empty field for it.
									deptIds = initSpinner(
											FastLeaveAddActivity.this, msg,
											"deptType", sp_dept, "dept_name",
											"dept_id",
											false, "请选择请假部门");
									// No prompt is passed here, and save accepts any position from
									// 0 up. This means position 0 is a real leave type.
									typeids = initSpinner(
											FastLeaveAddActivity.this, msg,
											"leaveType", sp_type,
											"select_value", "select_code",
											true);

								}

							} catch (JSONException e) {
								log("====JSONException===" + e.toString());
								UIHelper.showTip(
										FastLeaveAddActivity.this,
										getResources().getString(
												R.string.data_error));
							}
						}

						@Override
						public void onFail() {
							UIHelper.showTip(
									FastLeaveAddActivity.this,
									getResources().getString(
											R.string.service_error));

						}
					});
		} else {
			UIHelper.closeProgressDialog();
			UIHelper.showTip(this, getResources().getString(R.string.neterror));
		}
	}

	/**
	 * 保存
	 */
	public void save() {
		// Checks run in order: network, type, reason, start, end, duration, end after start. The
		// first failure shows its tip and nothing is sent.
		if (!Networkstate.isNetworkAvailable(this)) {
			UIHelper.showTip(this, getString(R.string.neterror));
			return;
		} else if (sp_type == null || sp_type.getSelectedItemPosition() < 0) {
			UIHelper.showTip(this, "请选择请假类型!");
			return;
		} else {
			String why = edt_why.getText().toString();

			if (StringUtils.isNull(why)) {
				UIHelper.showTip(this, "请填写请假原因!");
				return;
			} else {
				String beginTime = begintime_edt.getText().toString();
				String endTime = endtime_edt.getText().toString();
				if (StringUtils.isNull(beginTime)) {
					UIHelper.showTip(this, "请选择请假时间!");
					return;
				} else if (StringUtils.isNull(endTime)) {
					UIHelper.showTip(this, "请选择销假时间!");
					return;
				}
				String num = edt_times.getText().toString();
				// The duration must be present and greater than zero, so "0" is rejected the same
				// way as an empty field.
				if (StringUtils.isNull(num)
						|| StringUtils.StrToFloat(num) <= 0) {
					UIHelper.showTip(this, "请填写请假时长!");
					return;
				} else if (!DateFormat.dateCompare(beginTime, endTime, "yyyy-MM-dd HH:mm")) {
					// The start may have been changed after the end was picked.
					UIHelper.showTip(this, "请选择" + beginTime + "以后的时间！");
					return;
				} else {
					Map<String, String> parmsMap = new HashMap<String, String>();
					parmsMap.put("servicecode", "0307");
					parmsMap.put("method", "addLeave");
					// Eight fields are joined with ASCII commas in this order: name, dept id, type
					// id, reason, substitute, begin, end and duration. Free-text fields have their
					// ASCII commas turned into full-width "，" so they cannot add extra fields. For
					// example, a reason of "sick, fever" is sent as "sick， fever".
					StringBuffer sb = new StringBuffer();
					sb.append(edt_name.getText().toString().replace(",", "，"));
					sb.append(",");
					// Position 0 is the prompt, so the department field is left empty. This gives
					// output like "name,,typeId,...".
					if (sp_dept != null && sp_dept.getSelectedItemPosition() > 0) {
						sb.append(deptIds[sp_dept.getSelectedItemPosition()]);
					}
					sb.append(",");
					// The type id is read with no null check, so this needs typeids to have been
					// filled by initData.
					sb.append(typeids[sp_type.getSelectedItemPosition()]);
					sb.append(",");
					sb.append(why.replace(",", "，"));
					sb.append(",");
					sb.append(edt_daike.getText().toString().replace(",", "，"));
					sb.append(",");
					sb.append(beginTime);
					sb.append(",");
					sb.append(endTime);
					sb.append(",");
					sb.append(num);
					parmsMap.put("args", sb.toString());
					Logger.d(sb.toString());
					ApiClient.getGeneralJson(this, false, parmsMap, apiCallback);
				}
			}
		}

	}

	/**
	 * The same callback instance serves every submission. Its only effect on success is to close
	 * the screen.
	 */
	private ApiCallback apiCallback = new ApiCallback() {

		@Override
		public void onSuccess(JSONModel jsonModel) {
		}

		@Override
		public void onSuccessToJson(JSONObject jsonobject) {
			// The progress dialog is closed first so it goes away on every outcome, including a
			// JSON error.
			UIHelper.closeProgressDialog();
			try {
				Logger.d(jsonobject);
				String statusCode = jsonobject
						.getString("statusCode");
				if ("200".equals(statusCode)) {
					UIHelper.showTip(FastLeaveAddActivity.this, "请假申请成功！");
					// RESULT_OK tells the launching screen that a leave was added before this one
					// closes. Any non-"200" status keeps the form open for another try.
					setResult(RESULT_OK);
					finish();
				} else {
					UIHelper.showTip(FastLeaveAddActivity.this, "请假申请失败，请稍候再试！");
				}
			} catch (JSONException e) {
				Log.d(TAG, "====JSONException===" + e.toString());
				UIHelper.closeProgressDialog();
				UIHelper.showTip(FastLeaveAddActivity.this, getResources()
						.getString(R.string.data_error));
			}
		}

		@Override
		public void onFail() {
			UIHelper.closeProgressDialog();
			UIHelper.showTip(FastLeaveAddActivity.this, getResources()
					.getString(R.string.service_error));

		}
	};

	/**
	 * 保存
	 * 
	 * @param view
	 */
	public void baocun(View view) {
		// Takes a View so it can be bound as a click handler, and only delegates to save.
		save();
	}

}
