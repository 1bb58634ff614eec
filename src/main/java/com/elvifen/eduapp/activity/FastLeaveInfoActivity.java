/*
 * Shows one leave request and lets the user cancel an approved leave or submit an audit decision
 * on it. The details come from the launching intent's extras when islist is true or absent;
 * otherwise a getLeave request fetches them, stores its msg object in the object field, and
 * setTextViewValue copies it into the TextViews. getType fills the audit-type spinner and keeps
 * the matching codes in typeids, which shenhe_jia reads by spinner position, so no audit can be
 * sent before that response arrives. Each server call first checks connectivity, then goes through
 * ApiClient.getGeneralJson and treats statusCode "200" as success.
 */
package com.elvifen.eduapp.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.elvifen.eduapp.BaseActivity;
import com.elvifen.eduapp.R;
import com.elvifen.eduapp.models.JSONModel;
import com.elvifen.eduapp.utils.ApiCallback;
import com.elvifen.eduapp.utils.ApiClient;
import com.elvifen.eduapp.utils.Logger;
import com.elvifen.eduapp.utils.Networkstate;
import com.elvifen.eduapp.utils.StringUtils;
import com.elvifen.eduapp.utils.UIHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Which widgets are visible depends on the leave's result_type, its is_type, and whether the user
 * has audit rights; initView makes that choice once, when the activity is created.
 */
public class FastLeaveInfoActivity extends BaseActivity {
	private SharedPreferences sharedPreferences;
	private Button ok_btn;
	private TextView dealName;
	private LinearLayout xjtype;
	private TextView xjstate;
	private Button xjbtn;
	private EditText rp_content;
	private TextView rp_state;
	private Spinner sp_type;
	private View typeView;
	/**
	 * Leave id sent as args to getLeave and abolishLeave and as the first field of the auditLeave
	 * args; onCreate reads it from the intent, and the list path sets it again from the extras.
	 */
	private String id = "";
	/**
	 * Holds the msg object of the last successful getLeave response; it stays null on the list
	 * path, so setTextViewValue does nothing there.
	 */
	JSONObject object;
	/**
	 * Scratch field that setTextViewValue overwrites on each call.
	 */
	String value = "";
	/**
	 * Audit codes from getType, in the same order as the spinner items; null until that response
	 * is parsed.
	 */
	private String[] typeids;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// ADJUST_PAN makes the window pan instead of resize when the keyboard opens, so the reply
		// field stays in view.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.fast_leave_info);
		ok_btn = (Button) findViewById(R.id.ok_btn);
		this.initTopView(this);
		// May be null when the extra is missing; on the list path initView replaces it with the id
		// from the extras.
		id = getIntent().getStringExtra("id");
		this.top_title_txt.setText("请假详情");
		// Must run after setContentView, because initView looks up and fills the views from that
		// layout.
		initView();
	}

	@Override
	public void imgbtnRight(View view) {

	}

	/**
	 * 设置控件的值
	 * 
	 * @param viewid
	 *            控件id
	 * @param colum
	 *            显示的属性
	 */
	public void setTextViewValue(int viewid, String colum) {
		try {
			// Runs only when getInfo has stored a response. A key missing from the object makes
			// getString throw, and the catch logs it, so that view keeps its previous text.
			if (object != null) {
				value = object.getString(colum);
				if (!StringUtils.isNull(value)) {
					// The hour count gets the unit that getInfo saved under LEAVE_TYPE just before
					// these calls. For example, a value of "3" with a saved unit of 小时 shows as
					// "3小时".
					if ("leave_hour".equals(colum)) {
						((TextView) findViewById(viewid)).setText(value
								+ sharedPreferences
										.getString("LEAVE_TYPE", ""));
					} else {
						((TextView) findViewById(viewid)).setText(Html
								.fromHtml(value));
					}
				}
			}
		} catch (Exception e) {
			Logger.d(e);
		}
	}

	/**
	 * Shows value as HTML in the given TextView. If the view is not a TextView, or the text is
	 * null, the exception is only logged.
	 */
	public void createTextView(int viewid, String value) {
		try {
			((TextView) findViewById(viewid)).setText(Html.fromHtml(value));
		} catch (Exception e) {
			Logger.d(e);
		}
	}

	/**
	 * 销假
	 */
	public void xj(View v) {

		// Without a network the request is not sent and only the neterror tip is shown.
		if (Networkstate.isNetworkAvailable(FastLeaveInfoActivity.this)) {

		
			Map<String,String> params = new HashMap<String,String>();

			params.put("servicecode", "0307");
			params.put("method", "abolishLeave");
			params.put("args", id);
			ApiClient.getGeneralJson(this, false, params, new ApiCallback(){

				@Override
				public void onSuccessToJson(JSONObject jsonobject) {
					try {
						Logger.d(jsonobject);
						if ("200".equals(jsonobject.getString("statusCode"))) {
							// On success the cancel button is replaced by the cancelled label, so
							// the same leave cannot be cancelled twice from this screen.
							xjbtn.setVisibility(View.GONE);
							xjstate.setVisibility(View.VISIBLE);
							xjstate.setText("已销假");
						} else {
							UIHelper.showTip(FastLeaveInfoActivity.this,
									"销假失败，请稍后再试……");
						}
					} catch (JSONException e) {
						UIHelper.showTip(FastLeaveInfoActivity.this,
								"销假失败，请稍后再试……");
					}
					
				}

				@Override
				public void onSuccess(JSONModel jsonModel) {
				}
				
				@Override
				public void onFail(){
					UIHelper.showTip(FastLeaveInfoActivity.this,
							"销假失败，请稍后再试……");
				}
			});
	
		} else {
			UIHelper.showTip(this, getResources().getString(R.string.neterror));
		}

	}

	/*
	 * 获取审核类型
	 */
	public void getType() {
		if (Networkstate.isNetworkAvailable(FastLeaveInfoActivity.this)) {

			
			Map<String,String> params = new HashMap<String, String>();

			params.put("servicecode", "0307");
			params.put("method", "getauditType");
			ApiClient.getGeneralJson(this, false, params, new ApiCallback(){

				@Override
				public void onSuccessToJson(JSONObject jsonobject) {
					try {
						Logger.d(jsonobject);
						if ("200".equals(jsonobject.getString("statusCode"))) {
							JSONObject msg = jsonobject.getJSONObject("msg");
							// The returned codes are indexed like the spinner items. shenhe_jia
							// depends on that order to map the selected position to a code.
							typeids = initSpinner(FastLeaveInfoActivity.this,
									msg, "auditType", sp_type, "select_value",
									"select_code", true);
						} else {
							UIHelper.showTip(FastLeaveInfoActivity.this,
									"数据获取异常");
						}
					} catch (JSONException e) {
						UIHelper.showTip(FastLeaveInfoActivity.this,
								getString(R.string.data_error));
						return;
					}
					
				}

				@Override
				public void onSuccess(JSONModel jsonModel) {
				}
				
				@Override
				public void onFail() {
					UIHelper.showTip(FastLeaveInfoActivity.this,
							"销假失败，请稍后再试……");
				}	
			});
			
		} else {
			UIHelper.showTip(this, getResources().getString(R.string.neterror));
		}
	}

	/**
	 * 初始化数据
	 */
	public void initView() {
		// The same preferences file supplies NAME for the handler label and for the audit args,
		// and also holds LEAVE_TYPE.
		sharedPreferences = getSharedPreferences("ELVIFEN_NEWAPP_SP",
				Activity.MODE_PRIVATE);
		dealName = (TextView) findViewById(R.id.dealname);
		xjtype = (LinearLayout) findViewById(R.id.xjtype);
		xjstate = (TextView) findViewById(R.id.xjstate);
		xjbtn = (Button) findViewById(R.id.btn_xj);
		SpannableString ss = new SpannableString("立即销假"); // 设置字符换
		UnderlineSpan uss = new UnderlineSpan(); // 设置下划线
		// The underline spans the whole label, from 0 to its length.
		ss.setSpan(uss, 0, ss.length(),
				Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		xjbtn.setText(ss);
		rp_content = (EditText) findViewById(R.id.content);
		rp_state = (TextView) findViewById(R.id.state);
		sp_type = getSpinnerByid(R.id.sp_type);
		typeView = findViewById(R.id.sp_type);
		// 是否是列表过来的
		if (getIntent().getBooleanExtra("islist", true)) {
			Bundle bundle = getIntent().getExtras();
			createTextView(R.id.qjr, bundle.getString("qjname"));
			createTextView(R.id.qjbm, bundle.getString("dept_name"));
			createTextView(R.id.qjlx, bundle.getString("type"));
			createTextView(R.id.qjsc, bundle.getString("leave_hour"));
			// Each time string must be at least five characters long and non-null. The first five
			// characters are dropped before the begin and end times are joined with 至.
			createTextView(
					R.id.qjsj,
					bundle.getString("begin_time").substring(
							5,
							bundle.getString("begin_time").length())
							+ "  至  "
							+ bundle.getString("end_time").substring(
									5,
									bundle.getString("end_time").length()));
			createTextView(R.id.qjyy, bundle.getString("why"));
			createTextView(R.id.dksy, bundle.getString("daike"));
			createTextView(R.id.sqrq, bundle.getString("apply_time"));
			id = bundle.getString("id");
			String qjType = bundle.getString("is_type");
			String result_type = bundle.getString("result_type");// 0 未处理，1 已批准，其他
																	// 已驳回
			// 1 是否有审核权限，2 是否是审核人
			String flag = bundle.getString("flag");
			String isAuditUser = bundle.getString("isAuditUser");
			if ("1".equals(result_type)) {
				// 已批准
				if ("0".equals(qjType)) {
					String userid = bundle.getString("userid");
					if ("1".equals(flag)
							|| "auditor".equals(isAuditUser)
							|| userid.equals(sharedPreferences.getString("", ""))) {
						xjtype.setVisibility(View.VISIBLE);
					}
				} else {
					xjtype.setVisibility(View.VISIBLE);
					xjbtn.setVisibility(View.GONE);
					xjstate.setVisibility(View.VISIBLE);
					xjstate.setText("已销假");
				}
				dealName.setText(bundle.getString("name"));
				rp_content.setText(bundle.getString("content"));
				rp_state.setVisibility(View.VISIBLE);
				rp_content.setEnabled(false);
				rp_state.setText("已批准");
				rp_state.setTextColor(getResources().getColor(
						R.color.gongwenok));
				// An approved leave is read-only, so the reply field is disabled and the
				// audit-type spinner is hidden.
				typeView.setVisibility(View.GONE);
			} else if ("0".equals(result_type)) {
				// 未处理
				if ("auditor".equals(isAuditUser) || "1".equals(flag)) {
					// 有审核权
					ok_btn.setVisibility(View.VISIBLE);
					// Only users who can audit need the audit types, so the request is made here
					// and not for other pending viewers.
					getType();
					dealName.setText(sharedPreferences.getString("NAME", ""));
					rp_state.setVisibility(View.GONE);
				} else {
					rp_state.setVisibility(View.VISIBLE);
					rp_state.setText("待处理");
					rp_state.setTextColor(Color.RED);
					typeView.setVisibility(View.GONE);
				}
			} else {
				typeView.setVisibility(View.GONE);
				dealName.setText(bundle.getString("name"));
				rp_state.setVisibility(View.VISIBLE);
				// 已驳回
				rp_state.setText("已驳回");
				rp_state.setTextColor(getResources().getColor(
						R.color.gongwenbreak));
				rp_content.setEnabled(false);
				rp_content.setText(bundle.getString("content"));
			}
		} else {
			// The detail request is asynchronous, so these views are set before its response
			// arrives. getInfo calls getType again on success, and the later response replaces
			// typeids.
			getInfo();
			rp_state.setVisibility(View.GONE);
			getType();
			dealName.setText(sharedPreferences.getString("NAME", ""));
		}
	}

	/**
	 * 获取请假详情
	 */
	public void getInfo() {
		if (Networkstate.isNetworkAvailable(FastLeaveInfoActivity.this)) {

			UIHelper.showProgressDialog(FastLeaveInfoActivity.this);
			
			Map<String,String> params = new HashMap<String,String>();
				
			params.put("servicecode", "0307");
			params.put("method", "getLeave");
			params.put("args", id);
			ApiClient.getGeneralJson(this, false, params, new ApiCallback(){

				@Override
				public void onSuccessToJson(JSONObject jsonobject) {
				
					String timeflag = "";
					try {
						Logger.d(jsonobject);
						// This local object hides the field, so the field is always named through
						// FastLeaveInfoActivity.this.
						JSONObject object = StringUtils
								.deleteNull(jsonobject);
						if ("200".equals(object.getString("statusCode"))) {
							FastLeaveInfoActivity.this.object = object
									.getJSONObject("msg");
							if (StringUtils.isNull(FastLeaveInfoActivity.this.object)) {
								UIHelper.showTip(FastLeaveInfoActivity.this, 
										FastLeaveInfoActivity.this.getResources().getString(
												R.string.searcherror));
								return;
							}
							// Any leaveStatFlg other than "0" means hours, and "0" means days. The
							// unit is committed before the setTextViewValue calls that read it.
							if (!"0".equals(FastLeaveInfoActivity.this.object
									.getString("leaveStatFlg"))) {
								timeflag = "小时";
							} else {
								timeflag = "天";
							}

							SharedPreferences.Editor edit = sharedPreferences.edit();
							edit.putString("LEAVE_TYPE", timeflag);
							edit.commit();
							setTextViewValue(R.id.qjbm, "dept_name");
							setTextViewValue(R.id.qjr, "user_name");
							setTextViewValue(R.id.qjyy, "leave_reson");
							setTextViewValue(R.id.qjsc, "leave_hour");
							setTextViewValue(R.id.qjlx, "leave_type_name");
							setTextViewValue(R.id.sqrq, "apply_time");
							setTextViewValue(R.id.qjsj, "leave_time");
							getType();
							// The string extra role must equal "true" to show the audit controls.
							// Otherwise the saved approver, reply and outcome are shown, with
							// approve_status "1" meaning passed and anything else rejected.
							if ("true".equals(getIntent().getStringExtra(
									"role"))) {
								// 有审核权
								ok_btn.setVisibility(View.VISIBLE);
								dealName.setText(sharedPreferences.getString(
										"NAME", ""));
								rp_state.setVisibility(View.GONE);
								rp_content.setBackgroundResource(R.drawable.content_warp_normal);
							} else {
								dealName.setText(StringUtils
										.getString(
												FastLeaveInfoActivity.this.object,
												"approver_name"));
								rp_content.setText(StringUtils
										.getString(
												FastLeaveInfoActivity.this.object,
												"s1"));
								typeView.setVisibility(View.GONE);
								rp_state.setText(StringUtils.getString(
										FastLeaveInfoActivity.this.object, "approve_status")
										.equals("1") ? "已通过" : "已驳回");
								rp_state.setVisibility(View.VISIBLE);
							}
						} else {
							UIHelper.showTip(FastLeaveInfoActivity.this,
									object.getString("msgText"));
						}
					} catch (final JSONException e) {

						Log.d("jw", "====JSONException===" + e.toString());
						UIHelper.showTip(FastLeaveInfoActivity.this, FastLeaveInfoActivity.this.getResources()
								.getString(R.string.data_error));

						return;
					} finally {
						// The finally block also runs for the early returns above, so the progress
						// dialog closes on every parsed response.
						UIHelper.closeProgressDialog();
					}
					
				}

				@Override
				public void onSuccess(JSONModel jsonModel) {
				}
				@Override
				public void onFail() {
					UIHelper.closeProgressDialog();
					UIHelper.showTip(FastLeaveInfoActivity.this, FastLeaveInfoActivity.this.getResources().getString(
							R.string.service_error));
				}
			});
		} else {
			UIHelper.showTip(this, getResources().getString(R.string.neterror));
		}
	}

	public void shenhe_jia(View view) {

		if (Networkstate.isNetworkAvailable(FastLeaveInfoActivity.this)) {

			// The audit is sent only after getType has filled typeids and the spinner has a
			// selection; otherwise the user is asked to pick a status.
			if (typeids != null
					&& sp_type.getSelectedItemPosition() >= 0) {

				UIHelper.showProgressDialog(FastLeaveInfoActivity.this);

				Map<String,String> params = new HashMap<String,String>();
					
				params.put("servicecode", "0307");
				params.put("method", "auditLeave");
				// args is one comma-joined string: id, audit code, user name, reply. ASCII commas
				// in the reply become full-width ones, so "a,b" is sent as "a，b", which keeps the
				// reply from adding extra comma-separated fields.
				params.put(
						"args",
						id
								+ ","
								+ typeids[sp_type.getSelectedItemPosition()]
								+ ","
								+ sharedPreferences.getString("NAME", "")
								+ "," + rp_content.getText().toString().replace(",", "，"));
				Logger.d(params);
				ApiClient.getGeneralJson(this, false, params, new ApiCallback(){

					@Override
					public void onSuccessToJson(JSONObject jsonobject) {
						
						try {
							if ("200".equals(jsonobject.getString("statusCode"))) {
								UIHelper.showTip(FastLeaveInfoActivity.this,
										 "处理成功!");
								// RESULT_OK tells the calling screen the audit succeeded before
								// this screen closes.
								FastLeaveInfoActivity.this.setResult(RESULT_OK);
								finish();
							} else {
								UIHelper.showTip(FastLeaveInfoActivity.this,
										"处理失败!");
							}
						} catch (JSONException e) {

							UIHelper.showTip(FastLeaveInfoActivity.this, FastLeaveInfoActivity.this.getResources()
									.getString(R.string.data_error));
							return;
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
						UIHelper.showTip(FastLeaveInfoActivity.this, FastLeaveInfoActivity.this.getResources().getString(
								R.string.service_error));
					}
				});
			} else {
				UIHelper.showTip(this, "请选择审核状态");
			}
		} else {
			UIHelper.showTip(this, getResources().getString(R.string.neterror));
		}
	}
}
