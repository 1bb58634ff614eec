/*
 * Builds a vehicle request form and fills its department, reason and departure-place spinners from
 * the getUsCarApplyInfo service. It submits the entries through saveUsCarApplyInfo. onCreate wires
 * the views and the end-time check, then initData fetches the lists and stores the id arrays
 * deptIds, whyIds and placeIds. save indexes these arrays by spinner position when baocun is
 * clicked, and the shared apiCallback reports the result, closing the screen with RESULT_OK on
 * success.
 */
package com.elvifen.eduapp.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.elvifen.eduapp.BaseActivity;
import com.elvifen.eduapp.R;
import com.elvifen.eduapp.models.JSONModel;
import com.elvifen.eduapp.ui.TimePicker.TimerEditView;
import com.elvifen.eduapp.utils.ApiCallback;
import com.elvifen.eduapp.utils.ApiClient;
import com.elvifen.eduapp.utils.DateFormat;
import com.elvifen.eduapp.utils.Networkstate;
import com.elvifen.eduapp.utils.StringUtils;
import com.elvifen.eduapp.utils.UIHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我要用车
 *
 */
public class UseCarAddActivity extends BaseActivity{
	public static final String TAG = "jw";
	private EditText edt_count; // 外出人数
	private EditText edt_name;
	private EditText edt_phone;
	private EditText edt_content;
	private EditText edt_place;
	private TimerEditView begintime_edt;
	private TimerEditView endtime_edt;
	public Spinner sp_dept, sp_why,sp_place;
	/**
	 * Id arrays that line up with each spinner's entries; the selected position picks the id sent
	 * to the server. A null placeIds switches the departure place to free text.
	 */
	public String[] deptIds,whyIds,placeIds;
	private EditText edt_endplace;
	/** {@inheritDoc}  */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//软键盘弹出时平移界面
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.usecar_add);
		initTopView(this);
		top_title_txt.setText("我要用车");
		
		sp_dept = getSpinnerByid(R.id.sp_dept);
		sp_why = getSpinnerByid(R.id.sp_why);
		sp_place = getSpinnerByid(R.id.sp_place);

		edt_name = (EditText) findViewById(R.id.name);
		edt_content = (EditText) findViewById(R.id.content);
		edt_count = (EditText) findViewById(R.id.person_count);
		edt_phone = (EditText) findViewById(R.id.phone);
		edt_endplace = ((EditText)findViewById(R.id.edt_endplace));
		SharedPreferences sharedPreferences = getSharedPreferences("ELVIFEN_NEWAPP_SP", MODE_PRIVATE); 
		// Pre-fills the applicant name from the "NAME" value in the app's preferences.
		edt_name.setText(sharedPreferences.getString("NAME", ""));
		
		edt_place = (EditText) findViewById(R.id.place);
		begintime_edt = (TimerEditView) findViewById(R.id.start_time);
		endtime_edt = (TimerEditView) findViewById(R.id.end_time);
		// Both pickers use minute precision, and dateCompare below uses the same pattern.
		begintime_edt.setType("yyyy-MM-dd HH:mm");
		endtime_edt.setType("yyyy-MM-dd HH:mm");
		// An end time is accepted only after a start time is chosen and only when dateCompare
		// approves the pair. Otherwise a tip is shown and returning false rejects the pick.
		endtime_edt.setValidationInterface(new TimerEditView.ValidationInterface() {
			
			@Override
			public boolean validation(String time) {
				if(StringUtils.isNull(begintime_edt.getText().toString())){
					UIHelper.showTip(UseCarAddActivity.this, "请先选择开始时间!");
					return false;
				}else{
					if(DateFormat.dateCompare(begintime_edt.getText().toString(), time, "yyyy-MM-dd HH:mm")){
						return true;
					}else{
						UIHelper.showTip(UseCarAddActivity.this, "请选择"+begintime_edt.getText().toString()+"以后的时间！");
						return false;
					}
				}
				
			}
		});
		initData();
	}

	
	public void  initData(){
		// 设置请求数据
		if (Networkstate.isNetworkAvailable(this)) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("service", "OaMobileBP.getUsCarApplyInfo");
			ApiClient.getGeneralJson(this, params, new ApiCallback() {

				@Override
				public void onSuccessToJson(JSONObject json) {
					try {
						// Only statusCode "0" fills the spinners; any other code leaves them empty
						// with no message.
						if("0".equals(json.getString("statusCode"))){
							JSONObject msg = json.getJSONObject("message");

							Log.e("用车", msg.toString());
							deptIds = initSpinner(UseCarAddActivity.this, msg, "deptlist", sp_dept, "dept_name", "dept_id",false,"请选择用车部门");
							whyIds = initSpinner(UseCarAddActivity.this, msg, "applyCarResonlist", sp_why, "select_value", "select_code",true);
							placeIds = initSpinner(UseCarAddActivity.this, msg, "departPlacelist", sp_place, "select_value", "select_code",true);
							
							// Without a departure-place list, the spinner row is hidden and the
							// edt_endplace text box is shown instead, which save then reads.
							if(placeIds==null){
								((RelativeLayout)findViewById(R.id.sp_place)).setVisibility(View.GONE);
								edt_endplace.setVisibility(View.VISIBLE);
							}
						}
					} catch (JSONException e) {
						 log("====JSONException===" + e.toString());
						 UIHelper.showTip(UseCarAddActivity.this, getResources().getString(R.string.data_error));
					}
				}

				@Override
				public void onSuccess(JSONModel jsonModel) {
				}

				@Override
				public void onFail() {
					UIHelper.showTip(UseCarAddActivity.this, getResources().getString(R.string.service_error));
				}
			});
		} else {
			UIHelper.closeProgressDialog();
			UIHelper.showTip(this, getResources().getString(R.string.neterror));
		}
		
	}
	
	

	
	public void save(){
		// 没有网络的操作
		
		//用车原因不能为空;外出人数不能为空;始发地点不能为空
		
		if (!Networkstate.isNetworkAvailable(this)) {
			UIHelper.showTip(this, getString(R.string.neterror));
		
		}else{
			if(sp_why.getSelectedItemPosition()<0){
				UIHelper.showTip(this, "请选择用车原因!");
			}else{
				String num = edt_count.getText().toString();
				if(StringUtils.isNull(num)){
					UIHelper.showTip(this, "请填写外出人数!");
				}else{
					// Counts above 255 are rejected before any request is built.
					if(StringUtils.StrToInt(num)>255){
						UIHelper.showTip(this, "外出人数最多255!");
					}else{
						Map<String, String> params = new HashMap<String, String>();
						// The departure place comes from placeIds when the spinner list exists,
						// and otherwise from the free-text box. In either case a missing value
						// stops the save with a tip.
						if(placeIds!=null){
							if(sp_place.getSelectedItemPosition()<0){
								UIHelper.showTip(this, "请选择出发地点!");
								return;
							}else{
								params.put("departplace","" + placeIds[sp_place.getSelectedItemPosition()]);
							}
						}else{
							String endplace = edt_endplace.getText().toString();
							if(StringUtils.isNull(endplace)){
								UIHelper.showTip(this, "请输入出发地点!");
								return;
							}else{
								params.put("departplace",endplace);
							}
						}
						
						String endAdd = edt_place.getText().toString();
						String phone = edt_phone.getText().toString();
						String beginTime = begintime_edt.getText().toString();
						String endTime = endtime_edt.getText().toString();
						
						// Only the start time is required here; the end time is sent as entered,
						// even when empty.
						if(StringUtils.isNull(beginTime)){
							UIHelper.showTip(this, "请选择开始用车时间!");
						}else{
								String detail = edt_content.getText().toString().trim();
								params.put("service", "OaMobileBP.saveUsCarApplyInfo");
								params.put("applycarreson",""+whyIds[sp_why.getSelectedItemPosition()]);
								params.put("destination", endAdd);
								// A department id is sent only when the selected position is above
								// 0; position 0 sends an empty deptid.
								if(deptIds!=null&&deptIds.length>=0&&sp_dept.getSelectedItemPosition()>0){
									params.put("deptid", ""+deptIds[sp_dept.getSelectedItemPosition()]);
								}else{
									params.put("deptid", "");
								}
								
								params.put("personnum", num);
								params.put("begintime", beginTime);
								params.put("endtime", endTime);
								params.put("tel", phone);
								params.put("detailinfo", detail);
								log(""+params);
								// The reply goes to apiCallback, which is shared by every save.
								ApiClient.getGeneralJson(this, params, apiCallback);
						}
					}
				}
			}
		}
	}
		
	public void baocun(View v){
		save();
	}

	
	/**
	 * Handles the save reply. statusCode "0" shows success, returns RESULT_OK to the caller and
	 * finishes; any other code keeps the form open for another try.
	 */
	private ApiCallback apiCallback =  new ApiCallback() {
		
		@Override
		public void onSuccessToJson(JSONObject json) {
			UIHelper.closeProgressDialog();
			try {
				Log.e("用车申请", json.toString());
				if ("0".equals(json.getString("statusCode"))) {
					UIHelper.showTip(UseCarAddActivity.this, "用车申请成功！");
					setResult(RESULT_OK);
					finish();
				} else {
					UIHelper.showTip(UseCarAddActivity.this, "用车申请失败，请稍候再试！");
				}
			} catch (JSONException e) {
				 Log.d(TAG, "====JSONException===" + e.toString());
				 UIHelper.closeProgressDialog();
				 UIHelper.showTip(UseCarAddActivity.this, getResources().getString(R.string.data_error));
			}

		}
		
		@Override
		public void onSuccess(JSONModel jsonModel) {
		}
		
		@Override
		public void onFail() {
			UIHelper.closeProgressDialog();
			UIHelper.showTip(UseCarAddActivity.this, getResources().getString(R.string.service_error));
		}
	};
	

}
