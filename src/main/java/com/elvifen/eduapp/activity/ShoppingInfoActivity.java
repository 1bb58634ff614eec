/*
 * Shows the detail of one purchase request and lets the current approver, or the purchaser, act on
 * it. onCreate binds the views and gets the ordered list of approval stages, either from the
 * launching intent or from a getBaseConfig request. getshenheren then shows one labelled row per
 * stage, and getInfo fetches the request with getPurchaseInfo, fills the fields, and uses
 * node_index, auditing_status and the logged-in user id to choose which stage row is editable and
 * whether the submit button appears. Both methods share length, listClasses and the same
 * stage-to-row mapping, so getshenheren must run before getInfo. shenhe_shop builds a
 * comma-separated args string from that mapping and posts it as audit2 or setPurchaseStatus, while
 * selsectUser and onActivityResult store the chosen purchasers in the purchaser button's text and
 * tag.
 */
package com.elvifen.eduapp.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elvifen.eduapp.BaseActivity;
import com.elvifen.eduapp.R;
import com.elvifen.eduapp.models.JSONModel;
import com.elvifen.eduapp.utils.ApiCallback;
import com.elvifen.eduapp.utils.ApiClient;
import com.elvifen.eduapp.utils.DateUtils;
import com.elvifen.eduapp.utils.Networkstate;
import com.elvifen.eduapp.utils.StringUtils;
import com.elvifen.eduapp.utils.UIHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the intent extras id, title, auditProInfo, dealUser, role, type, typeUser and index; id is
 * the request key sent to every service call, and index is handed back unchanged in the result
 * after a successful submit.
 */
public class ShoppingInfoActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN); // 软键盘存在时
																	// 布局不变
		setContentView(R.layout.shopping_info);
		ok_btn = (Button) findViewById(R.id.ok_btn);

		initTopView(this);
		// initview has to run before getshenheren and getInfo, because both read the stage row
		// views it binds and would hit null fields otherwise.
		initview();
		// Each element is expected to be a HashMap with at least role_name and node_role, in stage
		// order; the casts in getshenheren and getInfo depend on that shape.
		listClasses = getIntent()
				.getParcelableArrayListExtra("auditProInfo");
		// When the intent carries no stage list, the list is fetched from the server instead, and
		// that request's success callback runs getshenheren and getInfo itself in the same order
		// as the else branch.
		if (StringUtils.isNull(listClasses)) {
			initListClasses();
		}else{
			getshenheren();
			if (listClasses != null) {
				getInfo();
			}			
		}
		
		// The screen title is the caller's title with a fixed suffix appended.
		top_title_txt.setText(getIntent().getStringExtra("title") + "详情");
		dealUser = getIntent().getStringExtra("dealUser");
		role = getIntent().getStringExtra("role");
		type = getIntent().getStringExtra("type");
		typeUser = getIntent().getStringExtra("typeUser");
		// userId is compared later with the purchase_user field and searched for in
		// auditing_user_list, so it decides whether this user sees the purchaser controls or the
		// approver controls.
		userId = base_sharedPreferences.getString("", "");
		// canDeal becomes true in three cases: type is "3", role is "manager", or
		// StringUtils.isHave finds userId in typeUser. Otherwise it keeps its false default.
		if ("3".equals(type) || "manager".equals(role)
				|| StringUtils.isHave(typeUser, userId))
			canDeal = true;
		// These views belong to the purchaser section: rdg2 and rdb_ok2 carry the bought or
		// not-bought choice, btnUser holds the chosen purchasers, and edtTime and edtYJ hold the
		// purchase time and the opinion of the stage shown in layout_s4.
		rdg = (RadioGroup) findViewById(R.id.rdg_deal);
		rdg2 = (RadioGroup) findViewById(R.id.rdg_deal_qk);
		rdb_ok = (RadioButton) findViewById(R.id.rdb_ok);
		rdb_ok2 = (RadioButton) findViewById(R.id.rdb_ok2);
		rdb_ok_no = (RadioButton) findViewById(R.id.rdb_ok_no);
		rdb_ok2_no = (RadioButton) findViewById(R.id.rdb_ok2_n0);
		btnUser = (Button) findViewById(R.id.btn_shoppinger);
		edtTime = (EditText) findViewById(R.id.edt_deal_time);
		edtYJ = (EditText) findViewById(R.id.edt_deal_yj);
		txt1 = (TextView) findViewById(R.id.txt1);
		txt2 = (TextView) findViewById(R.id.txt2);
		txt3 = (TextView) findViewById(R.id.txt3);
		txt4 = (TextView) findViewById(R.id.txt4);
		txt5 = (TextView) findViewById(R.id.txt5);
		txt6 = (TextView) findViewById(R.id.txt6);
		txt7 = (TextView) findViewById(R.id.txt7);
		txt8 = (TextView) findViewById(R.id.txt8);
		txt9 = (TextView) findViewById(R.id.txt9);
		txt10 = (TextView) findViewById(R.id.txt10);
	}

	// 找控件 层级关系
	private LinearLayout layout_s4, ll_s1, ll_s2, ll_s3, ll_s5; // 第四级层级关系的整个隐藏layout
	/**
	 * There are five stage rows. layout_s4 and ll_s5 always hold the last two stages (layout_s4
	 * alone for one stage), and ll_s1, ll_s2 and ll_s3 are filled from the front, so the row
	 * carrying the purchaser and time inputs is always the second-to-last stage.
	 */
	private TextView tv_s1, tv_s2, tv_s3, tv_s4, tv_s5; // 所有的审批人级别
	private RadioGroup rdg_deal4; // 第四级处理单选按钮
	private TextView txt_deal_sh4;// 第四级审核文字
	private TextView txt_deal_go;// 购物人处理单选按钮文字
	private RadioGroup rdg_ys5; // 第五级处理单选按钮
	private TextView txt_ys5;// 第五级审核文字
	private EditText et5;// 第五级意见输入框

	private RadioGroup rdg_ys1; // 第一级处理单选按钮
	private TextView tv_ds1;// 第一级审核文字
	private EditText et1;

	private RadioGroup rdg_ys2; // 第二级处理单选按钮
	private TextView txt_ds2;// 第二级审核文字
	private EditText et2, et3;
	private TextView txt_ds3;// 第三级审核文字

	private RadioGroup rdg_ys3; // 第三级处理单选按钮
	private RadioButton rdb_ok4, rdb_okys5, rdb_okys1, rdb_okys2, rdb_okys3;

	/**
	 * Binds the per-stage rows, their status texts, radio groups, opinion fields and approve
	 * buttons. It only looks views up; visibility and content are set later by getshenheren and
	 * getInfo.
	 */
	private void initview() {
		this.layout_s4 = (LinearLayout) findViewById(R.id.layout_s4);
		this.ll_s1 = (LinearLayout) findViewById(R.id.ll_s1);
		this.ll_s2 = (LinearLayout) findViewById(R.id.ll_s2);
		this.ll_s3 = (LinearLayout) findViewById(R.id.ll_s3);
		this.ll_s5 = (LinearLayout) findViewById(R.id.ll_s5);
		this.tv_s5 = (TextView) findViewById(R.id.tv_s5);
		this.tv_s1 = (TextView) findViewById(R.id.tv_s1);
		this.tv_s2 = (TextView) findViewById(R.id.tv_s2);
		this.tv_s3 = (TextView) findViewById(R.id.tv_s3);
		this.tv_s4 = (TextView) findViewById(R.id.tv_s4);

		this.rdg_deal4 = (RadioGroup) findViewById(R.id.rdg_deal4);
		this.txt_deal_sh4 = (TextView) findViewById(R.id.txt_deal_sh4);
		this.txt_deal_go = (TextView) findViewById(R.id.txt_deal_go);
		this.rdg_ys5 = (RadioGroup) findViewById(R.id.rdg_ys5);
		this.txt_ys5 = (TextView) findViewById(R.id.txt_ys5);
		this.et5 = (EditText) findViewById(R.id.et5);
		this.rdg_ys1 = (RadioGroup) findViewById(R.id.rdg_ys1);
		this.tv_ds1 = (TextView) findViewById(R.id.tv_ds1);
		this.et1 = (EditText) findViewById(R.id.et1);
		this.rdg_ys2 = (RadioGroup) findViewById(R.id.rdg_ys2);
		this.txt_ds2 = (TextView) findViewById(R.id.txt_ds2);
		this.et2 = (EditText) findViewById(R.id.et2);
		this.et3 = (EditText) findViewById(R.id.et3);
		this.txt_ds3 = (TextView) findViewById(R.id.txt_ds3);

		this.rdg_ys3 = (RadioGroup) findViewById(R.id.rdg_ys3);
		this.rdb_ok4 = (RadioButton) findViewById(R.id.rdb_ok4);
		this.rdb_okys5 = (RadioButton) findViewById(R.id.rdb_okys5);
		this.rdb_okys1 = (RadioButton) findViewById(R.id.rdb_okys1);
		this.rdb_okys2 = (RadioButton) findViewById(R.id.rdb_okys2);
		this.rdb_okys3 = (RadioButton) findViewById(R.id.rdb_okys3);
	}

	/**
	 * Stage list, one HashMap per approval stage in order. Its size becomes length, which selects
	 * the row layout in getshenheren, the branch in getInfo and the input fields read by
	 * shenhe_shop.
	 */
	@SuppressWarnings({ "rawtypes", "unused" })
	private ArrayList listClasses;
	private String role;

	/**
	 * Stores the stage count in length and reveals one row per stage, labelled with that stage's
	 * role_name plus a fixed suffix. For example, with 3 stages the rows ll_s1, layout_s4 and
	 * ll_s5 show entries 0, 1 and 2, and ll_s2 and ll_s3 stay as the layout defines them. Any size
	 * outside 1 to 5 changes no row.
	 */
	public void getshenheren() {
		length = listClasses.size();
		// With a single stage only layout_s4 is revealed, so that one stage also owns the
		// purchaser and time inputs.
		if (length == 1) {
			this.layout_s4.setVisibility(View.VISIBLE);
			this.tv_s4.setText(((HashMap) listClasses.get(0))
					.get("role_name").toString() + "审批:");
		} else if (length == 2) {
			this.layout_s4.setVisibility(View.VISIBLE);
			this.ll_s5.setVisibility(View.VISIBLE);
			this.tv_s4.setText(((HashMap) listClasses.get(0))
					.get("role_name") + "审批:");
			this.tv_s5.setText(((HashMap) listClasses.get(1))
					.get("role_name") + "审批:");
		} else if (length == 3) {
			this.ll_s1.setVisibility(View.VISIBLE);
			this.layout_s4.setVisibility(View.VISIBLE);
			this.ll_s5.setVisibility(View.VISIBLE);
			this.tv_s1.setText(((HashMap) listClasses.get(0))
					.get("role_name") + "审批:");
			this.tv_s4.setText(((HashMap) listClasses.get(1))
					.get("role_name") + "审批:");
			this.tv_s5.setText(((HashMap) listClasses.get(2))
					.get("role_name") + "审批:");
		} else if (length == 4) {
			this.ll_s2.setVisibility(View.VISIBLE);
			this.ll_s1.setVisibility(View.VISIBLE);
			this.layout_s4.setVisibility(View.VISIBLE);
			this.ll_s5.setVisibility(View.VISIBLE);
			this.tv_s1.setText(((HashMap) listClasses.get(0))
					.get("role_name") + "审批:");
			this.tv_s2.setText(((HashMap) listClasses.get(1))
					.get("role_name") + "审批:");
			this.tv_s4.setText(((HashMap) listClasses.get(2))
					.get("role_name") + "审批:");
			this.tv_s5.setText(((HashMap) listClasses.get(3))
					.get("role_name") + "审批:");
		} else if (length == 5) {
			this.ll_s2.setVisibility(View.VISIBLE);
			this.ll_s3.setVisibility(View.VISIBLE);
			this.ll_s1.setVisibility(View.VISIBLE);
			this.layout_s4.setVisibility(View.VISIBLE);
			this.ll_s5.setVisibility(View.VISIBLE);
			this.tv_s1.setText(((HashMap) listClasses.get(0))
					.get("role_name") + "审批:");
			this.tv_s2.setText(((HashMap) listClasses.get(1))
					.get("role_name") + "审批:");
			this.tv_s3.setText(((HashMap) listClasses.get(2))
					.get("role_name") + "审批:");
			this.tv_s4.setText(((HashMap) listClasses.get(3))
					.get("role_name") + "审批:");
			this.tv_s5.setText(((HashMap) listClasses.get(4))
					.get("role_name")  + "审批:");
		}
	}
	
	/**
	 * Fetches the role and stage list from the server when the intent did not supply one, then
	 * runs the same two display steps that onCreate runs for an intent-supplied list.
	 */
	@SuppressWarnings("unchecked")
	private void initListClasses(){
		if(Networkstate.isNetworkAvailable(this)){
			UIHelper.showProgressDialog(this);
			Map<String,String> param = new HashMap<String,String>();
			// The same servicecode is used for every call in this screen; only method and args
			// change.
			param.put("servicecode", "0322");
			param.put("method", "getBaseConfig");
			ApiClient.getGeneralJson(this, false, param,new ApiCallback(){

				@Override
				public void onSuccessToJson(JSONObject jsonobject) {
					try { 
						// Only statusCode "200" rebuilds the list. Any other status leaves
						// listClasses as it was, and the finally block still closes the dialog.
						if ("200".equals(jsonobject.getString("statusCode"))) {
							JSONObject jObject = jsonobject.getJSONObject("msg");
							role = StringUtils.getString(jObject, "role");
							// Starts a fresh list, so entries from an earlier response are never
							// mixed in. The array order is kept and becomes the stage order.
							listClasses = new ArrayList();
							JSONArray auditProInfoArray = jObject.getJSONArray("auditProInfo");
							for(int i=0; i<auditProInfoArray.length(); i++){
								JSONObject infoObject = auditProInfoArray.getJSONObject(i);
								Map<String,String> map = new HashMap<String,String>();
								// Each map keeps four fields of the config entry. getshenheren
								// reads role_name and getInfo reads node_role.
								map.put("process_id", StringUtils.getString(infoObject, "process_id"));
								map.put("node_index", StringUtils.getString(infoObject, "node_index"));
								map.put("node_role", StringUtils.getString(infoObject, "node_role"));
								map.put("role_name", StringUtils.getString(infoObject, "role_name"));
								listClasses.add(map);
							}
							// The list is complete before either step runs, because both index
							// into it by position.
							getshenheren();
							if (listClasses != null) {
								getInfo();
							}							
						}
					} catch (Exception e) {
						// Any failure while parsing or filling the screen, including a missing msg
						// or auditProInfo, ends here with a data error toast.
						e.printStackTrace();
						UIHelper.toast(ShoppingInfoActivity.this, getResources()
								.getString(R.string.data_error));
					}finally{
						// Closing the dialog in finally covers the success path, the non-200 path
						// and the exception path alike.
						UIHelper.closeProgressDialog();						
					}
				}

				@Override
				public void onSuccess(JSONModel object) {
					
				}

				@Override
				public void onFail() {
					// On a failed request the dialog is closed before the service error toast, and
					// the stage list stays unset.
					UIHelper.closeProgressDialog();
					UIHelper.toast(ShoppingInfoActivity.this, getResources()
							.getString(R.string.service_error));					
				}
				
			});
		}else{
			// Without a network no request is sent, so neither getshenheren nor getInfo runs.
			UIHelper.showTip(this, getResources().getString(R.string.neterror));
		}
	}

	/**
	 * Filled from the dealUser intent extra in onCreate.
	 */
	private String dealUser = "";

	/**
	 * Loads one purchase request and sets the screen state for the current user. The stage status
	 * texts come from node_index and auditing_status, the opinion fields come from advice keys
	 * chosen per stage, and editability comes from purchase_user and auditing_user_list compared
	 * with userId.
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	public void getInfo() {
		if (Networkstate.isNetworkAvailable(ShoppingInfoActivity.this)) {
			UIHelper.showProgressDialog(ShoppingInfoActivity.this);
			Map<String, String> params = new HashMap<String, String>();
			params.put("servicecode", "0322");
			params.put("method", "getPurchaseInfo");
			// args is just the request id passed in the launching intent.
			params.put("args", getIntent().getStringExtra("id"));
			ApiClient.getGeneralJson(ShoppingInfoActivity.this, false, params,
					new ApiCallback() {

						@Override
						public void onSuccessToJson(JSONObject jsonobject) {
							try {
								if ("200".equals(jsonobject
										.getString("statusCode"))) {
									JSONObject obj = jsonobject
											.getJSONObject("msg");
									// The descriptive fields are copied straight from msg through
									// StringUtils.getString, with no stage logic involved.
									txt1.setText(StringUtils.getString(obj, "type_name"));
									txt2.setText(StringUtils.getString(obj, "purchase_name"));
									txt3.setText(StringUtils.getString(obj, "name"));
									txt4.setText(StringUtils.getString(obj, "dept_name"));
									txt5.setText(StringUtils.getString(obj, "s1"));
									txt6.setText(StringUtils.getString(obj, "user_purpose"));
									// The use and publish times are reformatted by
									// DateUtils.getDate to the pattern shown before display.
									txt7.setText(DateUtils.getDate(
											StringUtils.getString(obj,
													"use_time"),
											"yyyy-MM-dd HH:mm"));
									txt8.setText(DateUtils.getDate(
											StringUtils.getString(obj,
													"publish_time"),
											"yyyy-MM-dd HH:mm"));
									// The amount gets a currency-unit suffix appended.
									txt9.setText(StringUtils.getString(obj, "i1") + "(元)");
									txt10.setText(StringUtils.getString(obj,
											"remark"));
									// flg is set only after every detail field above has been
									// filled without an exception.
									flg = true;

									// node_index is kept in a field because shenhe_shop later
									// reads it to decide which stage's radio button and opinion
									// field to submit.
									process_id = StringUtils.getString(obj,
											"process_id");
									// 审批状态 0/未审批 1/已审批
									String node_status = StringUtils.getString(
											obj, "node_status");
									node_index = StringUtils.getString(obj,
											"node_index");
									// A single-stage process. Unlike the longer branches, it
									// decides its state from node_status rather than from
									// node_index.
									if (length == 1) {
										// shenpi is the last character of the stage's node_role
										// read as a number. For example, a node_role ending in "3"
										// gives 3, and getAdvice(3) then picks the advice3 field.
										// A non-digit last character throws NumberFormatException,
										// which the outer catch turns into a data error toast.
										String node_role = ((HashMap) listClasses
												.get(0)).get("node_role")
												.toString();
										int shenpi = Integer
												.parseInt(node_role
														.substring(node_role.length() - 1));
										// node_status "1" means the single stage is already
										// processed, so the submit button and decision radios are
										// hidden and the stored outcome is shown as text.
										if (node_status.equals("1")) {
											ok_btn.setVisibility(View.GONE); // 隐藏提交按钮
											rdg_deal4.setVisibility(View.GONE); // 隐藏第四级处理单选按钮
											txt_deal_sh4
													.setVisibility(View.VISIBLE); // 显示第四级处理文字
											// getStatus returns "status1" for any shenpi from 1 to
											// 5, so the outcome shown always comes from the
											// status1 field: "1" gives the passed text, and
											// anything else gives the rejected text.
											if (StringUtils.getString(obj,
													getStatus(shenpi)).equals(
													"1")) {
												txt_deal_sh4
														.setText("已通过");
											} else {
												txt_deal_sh4
														.setText("已驳回");
											}
											edtTime.setText(StringUtils
													.getString(obj,
															"purchase_date"));
											// The empty branch keeps the time picker clickable
											// only for the purchaser while auditing_status is "1".
											// Every other user loses it.
											if (StringUtils
													.getString(obj,
															"purchase_user")
													.equals(userId)
													&& StringUtils
															.getString(
																	obj,
																	"auditing_status")
															.equals("1")) {

											} else {
												edtTime.setOnClickListener(null); // 取消采购时间点击事件
											}
											edtYJ.setText(StringUtils
													.getString(
															obj,
															getAdvice(shenpi)));// 设置处理意见
											edtYJ.setFocusable(false); // 意见不可编辑
											edtYJ.setEnabled(false);
											btnUser.setText(StringUtils
													.getString(obj,
															"purchase_user_name"));
											btnUser.setOnClickListener(null); // 清除文字点击事件
																				// 可查看购物人
											if (StringUtils
													.getString(obj,
															"purchase_user")
													.equals(userId)
													&& StringUtils
															.getString(
																	obj,
																	"auditing_status")
															.equals("1")) {
												ok_btn.setVisibility(View.VISIBLE); // 显示提交按钮
												dealFlg = 3; // 购物人操作值 为3
											} else {
												rdg2.setVisibility(View.GONE); // 隐藏购物处理单选按钮
												txt_deal_go
														.setVisibility(View.VISIBLE); // 显示购物状态文字
												if ("1"
														.equals(StringUtils
																.getString(
																		obj,
																		"purchase_status"))) {
													txt_deal_go.setText("已购");
												} else {
													txt_deal_go.setText("未购");
												}
											}
										} else {// 未审批
											// The stage is still pending. A user listed in
											// auditing_user_list gets the submit button and input
											// hints; anyone else gets a fully read-only view
											// marked as unprocessed.
											if (StringUtils.containsId(StringUtils
													.getString(obj,
															"auditing_user_list"),
													userId)) {
												ok_btn.setVisibility(View.VISIBLE);// 显示
																					// 提交按钮
												edtYJ.setHint("请输入意见");
												edtTime.setHint("请点击选择采购时间");
											} else {
												ok_btn.setVisibility(View.GONE);
												rdg_deal4
														.setVisibility(View.GONE);
												txt_deal_sh4
														.setVisibility(View.VISIBLE);
												txt_deal_sh4
														.setText("未处理");

												// Clearing text and removing click listeners stops a
												// non-approver from picking a time or a purchaser on
												// a pending request.
												edtTime.setText("");
												edtTime.setOnClickListener(null);

												edtYJ.setText("");
												edtYJ.setFocusable(false);
												edtYJ.setEnabled(false);

												btnUser.setHint("请点击选择购物人");
												btnUser.setText("");
												btnUser.setOnClickListener(null);

												rdg2.setVisibility(View.GONE); // 隐藏购物处理单选按钮
												txt_deal_go
														.setVisibility(View.VISIBLE); // 显示购物状态文字
												txt_deal_go.setText("未购");
											}
										}
									} else if (length == 2) {
										// Two stages: entry 0 maps to layout_s4 (edtYJ, rdg_deal4)
										// and entry 1 to ll_s5 (et5, rdg_ys5). Each stage's shenpi
										// picks which advice field fills its opinion box.
										String node_role = ((HashMap) listClasses
												.get(0)).get("node_role")
												.toString();
										int shenpi = Integer
												.parseInt(node_role
														.substring(node_role.length() - 1));
										String node_role1 = ((HashMap) listClasses
												.get(1)).get("node_role")
												.toString();
										int shenpi1 = Integer
												.parseInt(node_role1
														.substring(node_role1.length() - 1));
										// Everything starts read-only and unreviewed. The checks
										// below then overwrite texts from node_index and reopen
										// only the current user's controls.
										ok_btn.setVisibility(View.GONE); // 隐藏提交按钮
										rdg_deal4.setVisibility(View.GONE); // 隐藏第四级处理单选按钮
										txt_deal_sh4.setVisibility(View.VISIBLE); // 显示第四级处理文字
										rdg_ys5.setVisibility(View.GONE); // 隐藏第五级处理单选按钮
										txt_ys5.setVisibility(View.VISIBLE); // 显示第五级处理文字
										txt_deal_sh4.setText("未审核");
										txt_ys5.setText("未审核");

										// node_index "2" means stage 1 already passed, so stage 2
										// shows the outcome of auditing_status ("2" rejected, "1"
										// passed). With node_index "1", only a rejection is shown,
										// and a "1" status leaves stage 1 reading unreviewed.
										if (node_index.equals("2")) {
											txt_deal_sh4.setText("已通过");
											if (StringUtils.getString(obj,
													"auditing_status")
													.equals("2")) {
												txt_ys5.setText("已驳回");
											} else if (StringUtils.getString(
													obj, "auditing_status")
													.equals("1")) {
												txt_ys5.setText("已通过");
											}
										} else if (StringUtils.getString(obj,
												"auditing_status").equals("2")) {
											txt_deal_sh4.setText("已驳回");
										}

										edtTime.setText(StringUtils.getString(
												obj, "purchase_date"));
										edtYJ.setText(StringUtils.getString(
												obj, getAdvice(shenpi)));
										et5.setText(StringUtils.getString(obj,
												getAdvice(shenpi1)));
										btnUser.setText(StringUtils.getString(
												obj, "purchase_user_name"));

										// Same purchaser rule as in the single-stage branch. The
										// approver check below may also show ok_btn, but it does
										// not reset dealFlg.
										if (StringUtils.getString(obj,
												"purchase_user")
												.equals(userId)
												&& StringUtils.getString(obj,
														"auditing_status")
														.equals("1")) {
											// 显示提交按钮并添加购物人确认时间
											ok_btn.setVisibility(View.VISIBLE);
											dealFlg = 3; // 购物人操作值 为3
										} else {
											rdg2.setVisibility(View.GONE); // 隐藏购物处理单选按钮
											txt_deal_go
													.setVisibility(View.VISIBLE); // 显示购物状态文字
											if ("1".equals(StringUtils
													.getString(obj,
															"purchase_status"))) {
												txt_deal_go.setText("已购");
											} else {
												txt_deal_go.setText("未购");
											}
										}

										// A listed approver gets the submit button plus the
										// controls of the stage at node_index. The opinion fields
										// of the other stage are locked by turning off focus.
										if (StringUtils.containsId(StringUtils
												.getString(obj,
														"auditing_user_list"),
												userId)) {
											ok_btn.setVisibility(View.VISIBLE);
											// Stage 1 of 2 sits in the layout_s4 row, so this
											// approver also gets the purchaser and time hints. The
											// final-stage approver in the else branch has both
											// pickers' listeners removed.
											if (node_index.equals("1")) {
												// 显示处理按钮
												rdg_deal4
														.setVisibility(View.VISIBLE);
												txt_deal_sh4
														.setVisibility(View.GONE);
												edtYJ.setHint("请输入意见");
												btnUser.setHint("请点击选择购物人");
												edtTime.setHint("请点击选择采购时间");

												// 命令决裁人不能输入意见
												et5.setFocusable(false);
												et5.setFocusableInTouchMode(false);

											} else {
												// 显示处理按钮
												rdg_ys5
														.setVisibility(View.VISIBLE);
												txt_ys5
														.setVisibility(View.GONE);
												// 命令决裁人 可以点击 意见输入
												et5.setHint("请输入意见");
												// 命令决裁人不能选择购物人
												btnUser.setOnClickListener(null);
												// 命令决裁人不能选择采购时间
												edtTime.setOnClickListener(null);

												// 命令决裁人不能输入意见
												edtYJ.setFocusable(false);
												edtYJ.setFocusableInTouchMode(false);

											}
										} else {

											// A user who is neither approver nor pending purchaser
											// loses the purchaser picker, and keeps the time
											// picker only as the purchaser of an approved request.
											btnUser.setOnClickListener(null);
											if (!(StringUtils.getString(obj,
													"purchase_user").equals(
													userId) && StringUtils
													.getString(obj,
															"auditing_status")
													.equals("1"))) {
												edtTime.setOnClickListener(null);
											}

											edtYJ.setFocusable(false);
											edtYJ.setFocusableInTouchMode(false);
											et5.setFocusable(false);
											et5.setFocusableInTouchMode(false);
										}
									} else if (length == 3) {
										// Three stages: entries 0, 1 and 2 map to ll_s1 (et1,
										// rdg_ys1), layout_s4 (edtYJ, rdg_deal4) and ll_s5 (et5,
										// rdg_ys5).
										String node_role = ((HashMap) listClasses
												.get(0)).get("node_role")
												.toString();
										int shenpi = Integer
												.parseInt(node_role
														.substring(node_role.length() - 1));
										String node_role1 = ((HashMap) listClasses
												.get(1)).get("node_role")
												.toString();
										int shenpi1 = Integer
												.parseInt(node_role1
														.substring(node_role1.length() - 1));
										String node_role2 = ((HashMap) listClasses
												.get(2)).get("node_role")
												.toString();
										int shenpi2 = Integer
												.parseInt(node_role2
														.substring(node_role2.length() - 1));
										ok_btn.setVisibility(View.GONE); // 隐藏提交按钮

										tv_ds1.setVisibility(View.VISIBLE); // 显示第一级处理文字
										rdg_ys1.setVisibility(View.GONE); // 隐藏第一级处理单选按钮

										rdg_deal4.setVisibility(View.GONE); // 隐藏第四级处理单选按钮
										txt_deal_sh4.setVisibility(View.VISIBLE); // 显示第四级处理文字
										rdg_ys5.setVisibility(View.GONE); // 隐藏第五级处理单选按钮
										txt_ys5.setVisibility(View.VISIBLE); // 显示第五级处理文字

										tv_ds1.setText("未审核");
										txt_deal_sh4.setText("未审核");
										txt_ys5.setText("未审核");
										// Status trace: stages before node_index show passed, the
										// stage at node_index shows the result of auditing_status,
										// and later stages stay unreviewed. For example,
										// node_index "2" with auditing_status "2" gives passed,
										// rejected, unreviewed.
										if (node_index.equals("3")) {
											tv_ds1.setText("已通过");
											txt_deal_sh4.setText("已通过");
											if (StringUtils.getString(obj,
													"auditing_status")
													.equals("2")) {
												txt_ys5.setText("已驳回");
											} else if (StringUtils.getString(
													obj, "auditing_status")
													.equals("1")) {
												txt_ys5.setText("已通过");
											}
										} else if (node_index.equals("2")) {
											tv_ds1.setText("已通过");
											if (StringUtils.getString(obj,
													"auditing_status")
													.equals("2")) {
												txt_deal_sh4.setText("已驳回");
											} else if (StringUtils.getString(
													obj, "auditing_status")
													.equals("1")) {
												txt_deal_sh4.setText("已通过");
											}
										} else if (StringUtils.getString(obj,
												"auditing_status").equals("2")) {
											tv_ds1.setText("已驳回");
										}

										edtTime.setText(StringUtils.getString(
												obj, "purchase_date"));

										// Each stage's opinion comes from the advice field chosen
										// by that stage's own shenpi, so the field names follow
										// node_role, not the row position.
										et1.setText(StringUtils.getString(obj,
												getAdvice(shenpi)));
										edtYJ.setText(StringUtils.getString(
												obj, getAdvice(shenpi1)));
										et5.setText(StringUtils.getString(obj,
												getAdvice(shenpi2)));
										btnUser.setText(StringUtils.getString(
												obj, "purchase_user_name"));

										// Purchaser rule, identical to the one-stage and two-stage
										// branches.
										if (StringUtils.getString(obj,
												"purchase_user")
												.equals(userId)
												&& StringUtils.getString(obj,
														"auditing_status")
														.equals("1")) {
											ok_btn.setVisibility(View.VISIBLE);
											dealFlg = 3; // 购物人操作值 为3
										} else {
											rdg2.setVisibility(View.GONE); // 隐藏购物处理单选按钮
											txt_deal_go
													.setVisibility(View.VISIBLE); // 显示购物状态文字
											if ("1".equals(StringUtils
													.getString(obj,
															"purchase_status"))) {
												txt_deal_go.setText("已购");
											} else {
												txt_deal_go.setText("未购");
											}
										}

										// The editable row depends on node_index: "1" opens ll_s1,
										// "2" opens layout_s4 together with the purchaser and time
										// hints, and "3" opens ll_s5. In each case every other
										// opinion field is locked.
										if (StringUtils.containsId(StringUtils
												.getString(obj,
														"auditing_user_list"),
												userId)) {
											ok_btn.setVisibility(View.VISIBLE); // 显示提交按钮
											if (node_index.equals("1")) {
												// 显示处理按钮
												rdg_ys1
														.setVisibility(View.VISIBLE);
												tv_ds1
														.setVisibility(View.GONE);
												// 命令决裁人 可以点击 意见输入
												et1.setHint("请输入意见");
												// 命令决裁人不能选择购物人
												btnUser.setOnClickListener(null);
												// 命令决裁人不能选择采购时间
												edtTime.setOnClickListener(null);

												// 命令决裁人不能输入意见
												edtYJ.setFocusable(false);
												edtYJ.setFocusableInTouchMode(false);

												et5.setFocusable(false);
												et5.setFocusableInTouchMode(false);

											} else if (node_index.equals("2")) {
												// 显示处理按钮
												rdg_deal4
														.setVisibility(View.VISIBLE);
												txt_deal_sh4
														.setVisibility(View.GONE);
												// 命令决裁人 可以点击 意见输入
												edtYJ.setHint("请输入意见");
												btnUser.setHint("请点击选择购物人");
												edtTime.setHint("请点击选择采购时间");

												// 命令决裁人不能输入意见
												et1.setFocusable(false);
												et1.setFocusableInTouchMode(false);

												et5.setFocusable(false);
												et5.setFocusableInTouchMode(false);

											} else if (node_index.equals("3")) {
												// 显示处理按钮
												rdg_ys5
														.setVisibility(View.VISIBLE);
												txt_ys5
														.setVisibility(View.GONE);
												// 命令决裁人 可以点击 意见输入
												et5.setHint("请输入意见");

												// 命令决裁人不能选择购物人
												btnUser.setOnClickListener(null);
												// 命令决裁人不能选择采购时间
												edtTime.setOnClickListener(null);

												// 命令决裁人不能输入意见
												edtYJ.setFocusable(false);
												edtYJ.setFocusableInTouchMode(false);

												et1.setFocusable(false);
												et1.setFocusableInTouchMode(false);
											}
										} else {
											// Read-only view for users who are not listed
											// approvers; all three opinion fields lose
											// focusability.
											btnUser.setOnClickListener(null);
											if (!(StringUtils.getString(obj,
													"purchase_user").equals(
													userId) && StringUtils
													.getString(obj,
															"auditing_status")
													.equals("1"))) {
												edtTime.setOnClickListener(null);
											}

											// 命令决裁人不能输入意见
											edtYJ.setFocusable(false);
											edtYJ.setFocusableInTouchMode(false);

											et5.setFocusable(false);
											et5.setFocusableInTouchMode(false);

											// 命令决裁人不能输入意见
											et1.setFocusable(false);
											et1.setFocusableInTouchMode(false);
										}
									} else if (length == 4) {
										// Four stages: entries 0 to 3 map to ll_s1 (et1), ll_s2
										// (et2), layout_s4 (edtYJ) and ll_s5 (et5).
										String node_role = ((HashMap) listClasses
												.get(0)).get("node_role")
												.toString();
										int shenpi = Integer
												.parseInt(node_role
														.substring(node_role.length() - 1));
										String node_role1 = ((HashMap) listClasses
												.get(1)).get("node_role")
												.toString();
										int shenpi1 = Integer
												.parseInt(node_role1
														.substring(node_role1.length() - 1));
										String node_role2 = ((HashMap) listClasses
												.get(2)).get("node_role")
												.toString();
										int shenpi2 = Integer
												.parseInt(node_role2
														.substring(node_role2.length() - 1));

										String node_role3 = ((HashMap) listClasses
												.get(3)).get("node_role")
												.toString();
										int shenpi3 = Integer
												.parseInt(node_role3
														.substring(node_role3.length() - 1));
										ok_btn.setVisibility(View.GONE); // 隐藏提交按钮
										tv_ds1.setVisibility(View.VISIBLE); // 显示第一级处理文字
										rdg_ys1.setVisibility(View.GONE); // 隐藏第一级处理单选按钮
										txt_ds2.setVisibility(View.VISIBLE); // 显示第二级处理文字
										rdg_ys2.setVisibility(View.GONE); // 隐藏第二级处理单选按钮

										rdg_deal4.setVisibility(View.GONE); // 隐藏第四级处理单选按钮
										txt_deal_sh4.setVisibility(View.VISIBLE); // 显示第四级处理文字
										rdg_ys5.setVisibility(View.GONE); // 隐藏第五级处理单选按钮
										txt_ys5.setVisibility(View.VISIBLE); // 显示第五级处理文字

										tv_ds1.setText("未审核");
										txt_ds2.setText("未审核");
										txt_deal_sh4.setText("未审核");
										txt_ys5.setText("未审核");
										// The same prefix-passed rule applies, extended to four
										// rows. For example, node_index "3" with auditing_status
										// "1" shows passed, passed, passed, unreviewed.
										if (node_index.equals("4")) {
											tv_ds1.setText("已通过");
											txt_ds2.setText("已通过");
											txt_deal_sh4.setText("已通过");
											if (StringUtils.getString(obj,
													"auditing_status")
													.equals("2")) {
												txt_ys5.setText("已驳回");
											} else if (StringUtils.getString(
													obj, "auditing_status")
													.equals("1")) {
												txt_ys5.setText("已通过");
											}
										} else if (node_index.equals("3")) {
											tv_ds1.setText("已通过");
											txt_ds2.setText("已通过");
											if (StringUtils.getString(obj,
													"auditing_status")
													.equals("2")) {
												txt_deal_sh4.setText("已驳回");
											} else if (StringUtils.getString(
													obj, "auditing_status")
													.equals("1")) {
												txt_deal_sh4.setText("已通过");
											}
										} else if (node_index.equals("2")) {
											tv_ds1.setText("已通过");
											if (StringUtils.getString(obj,
													"auditing_status")
													.equals("2")) {
												txt_ds2.setText("已驳回");
											} else if (StringUtils.getString(
													obj, "auditing_status")
													.equals("1")) {
												txt_ds2.setText("已通过");
											}
										} else if (StringUtils.getString(obj,
												"auditing_status").equals("2")) {
											tv_ds1.setText("已驳回");
										}

										edtTime.setText(StringUtils.getString(
												obj, "purchase_date"));

										et1.setText(StringUtils.getString(obj,
												getAdvice(shenpi)));
										et2.setText(StringUtils.getString(obj,
												getAdvice(shenpi1)));
										edtYJ.setText(StringUtils.getString(
												obj, getAdvice(shenpi2)));
										et5.setText(StringUtils.getString(obj,
												getAdvice(shenpi3)));
										btnUser.setText(StringUtils.getString(
												obj, "purchase_user_name"));

										// Purchaser rule, as in the other branches.
										if (StringUtils.getString(obj,
												"purchase_user")
												.equals(userId)
												&& StringUtils.getString(obj,
														"auditing_status")
														.equals("1")) {
											ok_btn.setVisibility(View.VISIBLE);
											dealFlg = 3; // 购物人操作值 为3
										} else {
											rdg2.setVisibility(View.GONE); // 隐藏购物处理单选按钮
											txt_deal_go
													.setVisibility(View.VISIBLE); // 显示购物状态文字
											if ("1".equals(StringUtils
													.getString(obj,
															"purchase_status"))) {
												txt_deal_go.setText("已购");
											} else {
												txt_deal_go.setText("未购");
											}
										}

										// node_index "1" to "4" opens ll_s1, ll_s2, layout_s4 or
										// ll_s5 respectively. Only the layout_s4 case ("3") gets
										// the purchaser and time hints, and the other cases remove
										// both pickers' listeners.
										if (StringUtils.containsId(StringUtils
												.getString(obj,
														"auditing_user_list"),
												userId)) {
											ok_btn.setVisibility(View.VISIBLE); // 显示提交按钮
											if (node_index.equals("1")) {
												// 显示处理按钮
												rdg_ys1
														.setVisibility(View.VISIBLE);
												tv_ds1
														.setVisibility(View.GONE);
												// 命令决裁人 可以点击 意见输入
												et1.setHint("请输入意见");
												// 命令决裁人不能选择购物人
												btnUser.setOnClickListener(null);
												// 命令决裁人不能选择采购时间
												edtTime.setOnClickListener(null);

												// 命令决裁人不能输入意见
												edtYJ.setFocusable(false);
												edtYJ.setFocusableInTouchMode(false);

												et5.setFocusable(false);
												et5.setFocusableInTouchMode(false);
												// 命令决裁人不能输入意见
												et2.setFocusable(false);
												et2.setFocusableInTouchMode(false);

											} else if (node_index.equals("2")) {
												// 显示处理按钮
												rdg_ys2
														.setVisibility(View.VISIBLE);
												txt_ds2
														.setVisibility(View.GONE);
												// 命令决裁人 可以点击 意见输入
												et2.setHint("请输入意见");
												et1.setFocusable(false);
												et1.setFocusableInTouchMode(false);

												// 命令决裁人不能选择购物人
												btnUser.setOnClickListener(null);
												// 命令决裁人不能选择采购时间
												edtTime.setOnClickListener(null);

												// 命令决裁人不能输入意见
												edtYJ.setFocusable(false);
												edtYJ.setFocusableInTouchMode(false);

												et5.setFocusable(false);
												et5.setFocusableInTouchMode(false);
											} else if (node_index.equals("3")) {
												// 显示处理按钮
												rdg_deal4
														.setVisibility(View.VISIBLE);
												txt_deal_sh4
														.setVisibility(View.GONE);
												// 命令决裁人 可以点击 意见输入
												edtYJ.setHint("请输入意见");
												btnUser.setHint("请点击选择购物人");
												edtTime.setHint("请点击选择采购时间");

												// 命令决裁人不能输入意见
												et1.setFocusable(false);
												et1.setFocusableInTouchMode(false);
												// 命令决裁人不能输入意见
												et2.setFocusable(false);
												et2.setFocusableInTouchMode(false);

												et5.setFocusable(false);
												et5.setFocusableInTouchMode(false);

											} else if (node_index.equals("4")) {
												// 显示处理按钮
												rdg_ys5
														.setVisibility(View.VISIBLE);
												txt_ys5
														.setVisibility(View.GONE);
												// 命令决裁人 可以点击 意见输入
												et5.setHint("请输入意见");
												// 命令决裁人不能输入意见
												et2.setFocusable(false);
												et2.setFocusableInTouchMode(false);

												// 命令决裁人不能选择购物人
												btnUser.setOnClickListener(null);
												// 命令决裁人不能选择采购时间
												edtTime.setOnClickListener(null);

												// 命令决裁人不能输入意见
												edtYJ.setFocusable(false);
												edtYJ.setFocusableInTouchMode(false);

												et1.setFocusable(false);
												et1.setFocusableInTouchMode(false);
											}
										} else {
											// Read-only view: all four opinion fields are locked.
											btnUser.setOnClickListener(null);
											if (!(StringUtils.getString(obj,
													"purchase_user").equals(
													userId) && StringUtils
													.getString(obj,
															"auditing_status")
													.equals("1"))) {
												edtTime.setOnClickListener(null);
											}

											// 命令决裁人不能输入意见
											edtYJ.setFocusable(false);
											edtYJ.setFocusableInTouchMode(false);

											et5.setFocusable(false);
											et5.setFocusableInTouchMode(false);

											// 命令决裁人不能输入意见
											et1.setFocusable(false);
											et1.setFocusableInTouchMode(false);

											et2.setFocusable(false);
											et2.setFocusableInTouchMode(false);
										}
									} else if (length == 5) {
										// Five stages fill every row in order: ll_s1 (et1), ll_s2
										// (et2), ll_s3 (et3), layout_s4 (edtYJ) and ll_s5 (et5).
										String node_role = ((HashMap) listClasses
												.get(0)).get("node_role")
												.toString();
										int shenpi = Integer
												.parseInt(node_role
														.substring(node_role.length() - 1));
										String node_role1 = ((HashMap) listClasses
												.get(1)).get("node_role")
												.toString();
										int shenpi1 = Integer
												.parseInt(node_role1
														.substring(node_role1.length() - 1));
										String node_role2 = ((HashMap) listClasses
												.get(2)).get("node_role")
												.toString();
										int shenpi2 = Integer
												.parseInt(node_role2
														.substring(node_role2.length() - 1));

										String node_role3 = ((HashMap) listClasses
												.get(3)).get("node_role")
												.toString();
										int shenpi3 = Integer
												.parseInt(node_role3
														.substring(node_role3.length() - 1));
										String node_role4 = ((HashMap) listClasses
												.get(4)).get("node_role")
												.toString();
										int shenpi4 = Integer
												.parseInt(node_role4
														.substring(node_role4.length() - 1));
										ok_btn.setVisibility(View.GONE); // 隐藏提交按钮
										tv_ds1.setVisibility(View.VISIBLE); // 显示第一级处理文字
										rdg_ys1.setVisibility(View.GONE); // 隐藏第一级处理单选按钮
										txt_ds2.setVisibility(View.VISIBLE); // 显示第二级处理文字
										rdg_ys2.setVisibility(View.GONE); // 隐藏第二级处理单选按钮
										txt_ds3.setVisibility(View.VISIBLE); // 显示第三级处理文字
										rdg_ys3.setVisibility(View.GONE); // 隐藏第三级处理单选按钮

										rdg_deal4.setVisibility(View.GONE); // 隐藏第四级处理单选按钮
										txt_deal_sh4.setVisibility(View.VISIBLE); // 显示第四级处理文字
										rdg_ys5.setVisibility(View.GONE); // 隐藏第五级处理单选按钮
										txt_ys5.setVisibility(View.VISIBLE); // 显示第五级处理文字

										tv_ds1.setText("未审核");
										txt_ds2.setText("未审核");
										txt_ds3.setText("未审核");
										txt_deal_sh4.setText("未审核");
										txt_ys5.setText("未审核");
										// Prefix-passed rule across five rows. For example,
										// node_index "4" with auditing_status "2" shows three
										// passed rows, a rejected fourth row and an unreviewed
										// fifth row.
										if (node_index.equals("5")) {
											tv_ds1.setText("已通过");
											txt_ds2.setText("已通过");
											txt_ds3.setText("已通过");
											txt_deal_sh4.setText("已通过");
											if (StringUtils.getString(obj,
													"auditing_status")
													.equals("2")) {
												txt_ys5.setText("已驳回");
											} else if (StringUtils.getString(
													obj, "auditing_status")
													.equals("1")) {
												txt_ys5.setText("已通过");
											}
										} else if (node_index.equals("4")) {
											tv_ds1.setText("已通过");
											txt_ds2.setText("已通过");
											txt_ds3.setText("已通过");
											if (StringUtils.getString(obj,
													"auditing_status")
													.equals("2")) {
												txt_deal_sh4.setText("已驳回");
											} else if (StringUtils.getString(
													obj, "auditing_status")
													.equals("1")) {
												txt_deal_sh4.setText("已通过");
											}
										} else if (node_index.equals("3")) {
											tv_ds1.setText("已通过");
											txt_ds2.setText("已通过");
											if (StringUtils.getString(obj,
													"auditing_status")
													.equals("2")) {
												txt_ds3.setText("已驳回");
											} else if (StringUtils.getString(
													obj, "auditing_status")
													.equals("1")) {
												txt_ds3.setText("已通过");
											}

										} else if (node_index.equals("2")) {
											tv_ds1.setText("已通过");
											if (StringUtils.getString(obj,
													"auditing_status")
													.equals("2")) {
												txt_ds2.setText("已驳回");
											} else if (StringUtils.getString(
													obj, "auditing_status")
													.equals("1")) {
												txt_ds2.setText("已通过");
											}
										} else if (StringUtils.getString(obj,
												"auditing_status").equals("2")) {
											tv_ds1.setText("已驳回");
										}
										// Each opinion box is filled from its own stage's advice
										// field, just as in the shorter branches.
										edtTime.setText(StringUtils.getString(
												obj, "purchase_date"));
										et1.setText(StringUtils.getString(obj,
												getAdvice(shenpi)));
										et2.setText(StringUtils.getString(obj,
												getAdvice(shenpi1)));
										et3.setText(StringUtils.getString(obj,
												getAdvice(shenpi2)));
										edtYJ.setText(StringUtils.getString(
												obj, getAdvice(shenpi3)));
										et5.setText(StringUtils.getString(obj,
												getAdvice(shenpi4)));
										btnUser.setText(StringUtils.getString(
												obj, "purchase_user_name"));

										// Purchaser rule, as in the other branches.
										if (StringUtils.getString(obj,
												"purchase_user")
												.equals(userId)
												&& StringUtils.getString(obj,
														"auditing_status")
														.equals("1")) {
											ok_btn.setVisibility(View.VISIBLE);
											dealFlg = 3; // 购物人操作值 为3
										} else {
											rdg2.setVisibility(View.GONE); // 隐藏购物处理单选按钮
											txt_deal_go
													.setVisibility(View.VISIBLE); // 显示购物状态文字
											if ("1".equals(StringUtils
													.getString(obj,
															"purchase_status"))) {
												txt_deal_go.setText("已购");
											} else {
												txt_deal_go.setText("未购");
											}
										}
										// node_index "1" to "5" opens ll_s1, ll_s2, ll_s3,
										// layout_s4 or ll_s5. Only "4", the layout_s4 stage, keeps
										// the purchaser and time hints.
										if (StringUtils.containsId(StringUtils
												.getString(obj,
														"auditing_user_list"),
												userId)) {
											ok_btn.setVisibility(View.VISIBLE); // 显示提交按钮
											if (node_index.equals("1")) {
												// 显示处理按钮
												rdg_ys1
														.setVisibility(View.VISIBLE);
												tv_ds1
														.setVisibility(View.GONE);
												// 命令决裁人 可以点击 意见输入
												et1.setHint("请输入意见");
												// 命令决裁人不能选择购物人
												btnUser.setOnClickListener(null);
												// 命令决裁人不能选择采购时间
												edtTime.setOnClickListener(null);

												// 命令决裁人不能输入意见
												edtYJ.setFocusable(false);
												edtYJ.setFocusableInTouchMode(false);

												et5.setFocusable(false);
												et5.setFocusableInTouchMode(false);
												// 命令决裁人不能输入意见
												et2.setFocusable(false);
												et2.setFocusableInTouchMode(false);

												et3.setFocusable(false);
												et3.setFocusableInTouchMode(false);

											} else if (node_index.equals("2")) {
												// 显示处理按钮
												rdg_ys2
														.setVisibility(View.VISIBLE);
												txt_ds2
														.setVisibility(View.GONE);
												// 命令决裁人 可以点击 意见输入
												et2.setHint("请输入意见");
												et1.setFocusable(false);
												et1.setFocusableInTouchMode(false);

												// 命令决裁人不能选择购物人
												btnUser.setOnClickListener(null);
												// 命令决裁人不能选择采购时间
												edtTime.setOnClickListener(null);

												// 命令决裁人不能输入意见
												edtYJ.setFocusable(false);
												edtYJ.setFocusableInTouchMode(false);

												et5.setFocusable(false);
												et5.setFocusableInTouchMode(false);

												et3.setFocusable(false);
												et3.setFocusableInTouchMode(false);
											} else if (node_index.equals("3")) {
												// 显示处理按钮
												rdg_ys3
														.setVisibility(View.VISIBLE);
												txt_ds3
														.setVisibility(View.GONE);
												// 命令决裁人 可以点击 意见输入
												et3.setHint("请输入意见");
												// 命令决裁人不能输入意见
												et1.setFocusable(false);
												et1.setFocusableInTouchMode(false);

												// 命令决裁人不能选择购物人
												btnUser.setOnClickListener(null);
												// 命令决裁人不能选择采购时间
												edtTime.setOnClickListener(null);

												// 命令决裁人不能输入意见
												edtYJ.setFocusable(false);
												edtYJ.setFocusableInTouchMode(false);

												et5.setFocusable(false);
												et5.setFocusableInTouchMode(false);
												// 命令决裁人不能输入意见
												et2.setFocusable(false);
												et2.setFocusableInTouchMode(false);

											} else if (node_index.equals("4")) {
												// 显示处理按钮
												rdg_deal4
														.setVisibility(View.VISIBLE);
												txt_deal_sh4
														.setVisibility(View.GONE);

												// 命令决裁人 可以点击 意见输入
												edtYJ.setHint("请输入意见");
												btnUser.setHint("请点击选择购物人");
												edtTime.setHint("请点击选择采购时间");

												// 命令决裁人不能输入意见
												et1.setFocusable(false);
												et1.setFocusableInTouchMode(false);
												// 命令决裁人不能输入意见
												et2.setFocusable(false);
												et2.setFocusableInTouchMode(false);

												et5.setFocusable(false);
												et5.setFocusableInTouchMode(false);
												et3.setFocusable(false);
												et3.setFocusableInTouchMode(false);
											} else if (node_index.equals("5")) {
												// 显示处理按钮
												rdg_ys5
														.setVisibility(View.VISIBLE);
												txt_ys5
														.setVisibility(View.GONE);

												// 命令决裁人 可以点击 意见输入
												et5.setHint("请输入意见");
												// 命令决裁人不能输入意见
												et2.setFocusable(false);
												et2.setFocusableInTouchMode(false);

												// 命令决裁人不能选择购物人
												btnUser.setOnClickListener(null);
												// 命令决裁人不能选择采购时间
												edtTime.setOnClickListener(null);

												// 命令决裁人不能输入意见
												edtYJ.setFocusable(false);
												edtYJ.setFocusableInTouchMode(false);

												et1.setFocusable(false);
												et1.setFocusableInTouchMode(false);

												et3.setFocusable(false);
												et3.setFocusableInTouchMode(false);
											}
										} else {
											// Read-only view: all five opinion fields are locked.
											btnUser.setOnClickListener(null);
											if (!(StringUtils.getString(obj,
													"purchase_user").equals(
													userId) && StringUtils
													.getString(obj,
															"auditing_status")
													.equals("1"))) {
												edtTime.setOnClickListener(null);
											}
											// 命令决裁人不能输入意见
											edtYJ.setFocusable(false);
											edtYJ.setFocusableInTouchMode(false);

											et5.setFocusable(false);
											et5.setFocusableInTouchMode(false);

											// 命令决裁人不能输入意见
											et1.setFocusable(false);
											et1.setFocusableInTouchMode(false);

											et2.setFocusable(false);
											et2.setFocusableInTouchMode(false);

											et3.setFocusable(false);
											et3.setFocusableInTouchMode(false);
										}
									}
								}
							} catch (JSONException e) {
								// JSON errors and any other exception, such as a failed node_role
								// parse or an out-of-range list index, end with the same data
								// error toast.
								e.printStackTrace();
								UIHelper.toast(ShoppingInfoActivity.this,
										getResources().getString(
												R.string.data_error));
							} catch (Exception e) {
								e.printStackTrace();
								UIHelper.toast(ShoppingInfoActivity.this,
										getResources().getString(
												R.string.data_error));
							} finally {
								// The dialog opened at the start of getInfo is closed on every
								// outcome of the JSON callback.
								UIHelper.closeProgressDialog();
							}
						}

						@Override
						public void onSuccess(JSONModel object) {

						}

						@Override
						public void onFail() {
							UIHelper.closeProgressDialog();
							UIHelper.toast(ShoppingInfoActivity.this,
									getResources().getString(
											R.string.service_error));
						}

					});
		} else {
			UIHelper.toast(ShoppingInfoActivity.this,
					getResources().getString(R.string.neterror));
		}
	}

	/**
	 * Maps a stage number from 1 to 5 to the status field name, which is "status1" for all five.
	 * Any other number gives null.
	 */
	public String getStatus(int i) {
		String st = null;
		if (i == 1) {
			st = "status1";
		} else if (i == 2) {
			st = "status1";
		} else if (i == 3) {
			st = "status1";
		} else if (i == 4) {
			st = "status1";
		} else if (i == 5) {
			st = "status1";
		}
		return st;
	}

	/**
	 * Maps a stage number from 1 to 5 to its advice field name, for example 2 to "advice2". Any
	 * other number gives null, and that null is then used as the lookup key.
	 */
	public String getAdvice(int i) {
		String ad = null;
		if (i == 1) {
			ad = "advice1";
		} else if (i == 2) {
			ad = "advice2";
		} else if (i == 3) {
			ad = "advice3";
		} else if (i == 4) {
			ad = "advice4";
		} else if (i == 5) {
			ad = "advice5";
		}
		return ad;
	}

	/**
	 * txt1 to txt10 hold the request's descriptive fields in the order getInfo fills them.
	 */
	private TextView txt1, txt2, txt3, txt4, txt5, txt6, txt7, txt8, txt9, txt10;
	Button btnUser;
	private RadioGroup rdg, rdg2;
	private RadioButton rdb_ok, rdb_ok_no, rdb_ok2, rdb_ok2_no;

	private EditText edtTime, edtYJ;
	private String typeUser = "";
	private String userId;

	/**
	 * Number of approval stages, set by getshenheren. It is 0 until then, and at 0 every length
	 * branch in getInfo and shenhe_shop is skipped.
	 */
	private int length = 0;
	int count = 0;
	private Button ok_btn;

	/**
	 * 3 marks the current user as the purchaser of an approved request, so shenhe_shop sends a
	 * purchase status update instead of an audit decision.
	 */
	int dealFlg = 0;
	boolean flg = false;
	boolean canDeal = false;
	private String type = "0";

	private String process_id;
	/**
	 * Index of the stage currently awaiting a decision, as a string such as "2". getInfo sets it
	 * and shenhe_shop reads it.
	 */
	private String node_index;

	/* 提交按钮 */
	public void shenhe_shop(View v) {
		// Submit handler. It builds args as the request id followed by comma-separated fields and
		// posts it. The purchaser path gives id, bought flag, time and an empty tail; approval
		// gives id, 1, time, opinion and purchaser ids; rejection gives id, 2, an empty time,
		// opinion and an empty tail.
		try {
			if (Networkstate.isNetworkAvailable(ShoppingInfoActivity.this)) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("servicecode", "0322");
				String method_title = "";
				String args = "";
				String id = getIntent().getStringExtra("id");
				args = id;
				// A purchaser submission sends 1 when rdb_ok2 is checked and 0 otherwise. For
				// example, id "17" with rdb_ok2 checked and time text T gives "17,1,T,".
				if (dealFlg == 3) { // 购物人
					method_title = "setPurchaseStatus";
					if (rdb_ok2.isChecked()) {
						args += ",1";
					} else {
						args += ",0";
					}
					args += "," + edtTime.getText().toString() + ",";
				} else {
					// The approve radio and opinion field read here follow the same length and
					// node_index mapping getInfo used to open the row, so each path reads the
					// controls that were made editable.
					method_title = "audit2";
					Boolean isok = false;
					String mesg = null;
					// With one stage, the decision always comes from the layout_s4 row.
					if (length == 1) {
						if (rdb_ok4.isChecked()) {
							isok = true;
						} else {
							isok = false;
						}
						mesg = edtYJ.getText().toString().trim();
					} else if (length == 2) {
						if (node_index.equals("1")) {
							if (rdb_ok4.isChecked()) {
								isok = true;
							} else {
								isok = false;
							}
							mesg = edtYJ.getText().toString().trim();
						} else {
							if (rdb_okys5.isChecked()) {
								isok = true;
							} else {
								isok = false;
							}
							mesg = et5.getText().toString().trim();
						}
					} else if (length == 3) {
						if (node_index.equals("1")) {
							if (rdb_okys1.isChecked()) {
								isok = true;
							} else {
								isok = false;
							}
							mesg = et1.getText().toString().trim();
						} else if (node_index.equals("2")) {
							if (rdb_ok4.isChecked()) {
								isok = true;
							} else {
								isok = false;
							}
							mesg = edtYJ.getText().toString().trim();
						} else {
							if (rdb_okys5.isChecked()) {
								isok = true;
							} else {
								isok = false;
							}
							mesg = et5.getText().toString().trim();
						}
					} else if (length == 4) {
						if (node_index.equals("1")) {
							if (rdb_okys1.isChecked()) {
								isok = true;
							} else {
								isok = false;
							}
							mesg = et1.getText().toString().trim();
						} else if (node_index.equals("2")) {
							if (rdb_okys2.isChecked()) {
								isok = true;
							} else {
								isok = false;
							}
							mesg = et2.getText().toString().trim();
						} else if (node_index.equals("3")) {
							if (rdb_ok4.isChecked()) {
								isok = true;
							} else {
								isok = false;
							}
							mesg = edtYJ.getText().toString().trim();
						} else {
							if (rdb_okys5.isChecked()) {
								isok = true;
							} else {
								isok = false;
							}
							mesg = et5.getText().toString().trim();
						}
					} else if (length == 5) {
						if (node_index.equals("1")) {
							if (rdb_okys1.isChecked()) {
								isok = true;
							} else {
								isok = false;
							}
							mesg = et1.getText().toString().trim();
						} else if (node_index.equals("2")) {
							if (rdb_okys2.isChecked()) {
								isok = true;
							} else {
								isok = false;
							}
							mesg = et2.getText().toString().trim();
						} else if (node_index.equals("3")) {
							if (rdb_okys3.isChecked()) {
								isok = true;
							} else {
								isok = false;
							}
							mesg = et3.getText().toString().trim();
						} else if (node_index.equals("4")) {
							if (rdb_ok4.isChecked()) {
								isok = true;
							} else {
								isok = false;
							}
							mesg = edtYJ.getText().toString().trim();
						} else {
							if (rdb_okys5.isChecked()) {
								isok = true;
							} else {
								isok = false;
							}
							mesg = et5.getText().toString().trim();
						}
					}
				
					// Approval args: for id "17", time T and opinion "ok" they become "17,1,T,ok,"
					// followed by the purchaser ids tag.
					if (isok) {
						args += ",1,";
						args += edtTime.getText().toString() + ",";
						// Commas in the opinion are replaced by full-width commas, so the opinion
						// cannot add extra fields to the comma-separated args.
						args += String.valueOf(mesg).replace(",", "，") + ",";
						// More than 3 chosen purchasers stops the submit with a toast. This
						// happens before the progress dialog opens, so no dialog is left showing.
						if (choosedStuIds.size() > 3) {
							UIHelper.toast(this, "最多可选3个购物人！");
							return;
						}
						// The tag holds the pipe-joined ids set in onActivityResult. If no
						// purchaser was picked, nothing is appended after the last comma.
						args += (btnUser.getTag() == null ? "" : btnUser.getTag());
					} else {
						// A rejection sends status 2 with an empty time field. For example, id
						// "17" and opinion "a,b" give "17,2,,a，b,".
						args += ",2,," + String.valueOf(mesg).replace(",", "，") + ",";
					}
				}

				params.put("method", method_title);

				params.put("args", args);
				UIHelper.showProgressDialog(ShoppingInfoActivity.this);
				ApiClient.getGeneralJson(ShoppingInfoActivity.this, false,
						params, new ApiCallback() {

							@Override
							public void onSuccessToJson(JSONObject json) {
								try {
									// On statusCode "200" the caller gets RESULT_OK with its own
									// index extra passed back, and this screen finishes. Any other
									// status only shows a failure toast and leaves the screen
									// open.
									if ("200".equals(json
											.getString("statusCode"))) {
										UIHelper.toast(
												ShoppingInfoActivity.this,
												"提交成功！");
										setResult(
												RESULT_OK,
												getIntent().putExtra(
														"index",
														getIntent()
																.getIntExtra(
																		"index",
																		0)));
										finish();
									} else {
										UIHelper.toast(
												ShoppingInfoActivity.this,
												"提交失败！");
									}
								} catch (Exception e) {
									e.printStackTrace();
									UIHelper.toast(
											ShoppingInfoActivity.this,
											getResources().getString(
													R.string.data_error));

								} finally {
									// The dialog is closed whether the response parsed or threw.
									UIHelper.closeProgressDialog();
								}
							}

							@Override
							public void onSuccess(JSONModel bean) {
							}

							@Override
							public void onFail() {
								// A failed request closes the dialog and shows the service error;
								// the screen stays open.
								UIHelper.closeProgressDialog();
								UIHelper.toast(ShoppingInfoActivity.this,
										getResources().getString(
												R.string.service_error));
							}
						});

			} else {
				UIHelper.showTip(ShoppingInfoActivity.this, getResources()
						.getString(R.string.neterror));
			}

		} catch (Exception e) {
			// Catches exceptions raised while building args, such as a null node_index in the
			// multi-stage paths, and shows a data error tip.
			e.printStackTrace();
			UIHelper.showTip(this,
					getResources().getString(R.string.data_error));
		}
	}

	/**
	 * Ids and names of the chosen purchasers, in matching order. Both are sent to the picker so it
	 * opens with the current selection and are replaced by its result.
	 */
	public ArrayList choosedStuIds = new ArrayList();
	public ArrayList choosedStuNames = new ArrayList();

	/**
	 * Opens the person picker with the current selection and a title. Request code 0 is the value
	 * onActivityResult checks.
	 */
	public void selsectUser(View v) {
		Intent intent = new Intent(ShoppingInfoActivity.this,
				ChoosePersonActivity.class);
		intent.putStringArrayListExtra("ids", choosedStuIds);
		intent.putStringArrayListExtra("names", choosedStuNames);
		intent.putExtra("title", "选择购物人"); // 标题
		intent.putExtra("usertypeid", 100);
		startActivityForResult(intent, 0);

		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/**
	 * Copies the picker's ids and names into the two lists, joins the names with "、" for the
	 * button text, and joins the ids with "|" for the button tag that shenhe_shop sends.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The branch runs whenever the request code is 0, which is the code selsectUser uses,
		// whatever the result code. It also runs for a cancelled result.
		if (resultCode == RESULT_CANCELED || requestCode == 0) {
			if (data != null) {
				choosedStuIds = data.getStringArrayListExtra("ids");
				choosedStuNames = data.getStringArrayListExtra("names");
				String names = "";
				for (Object object : choosedStuNames) {
					names += object.toString() + "、";
				}
				// Drops the trailing separator. For example, names A and B become "A、B、" and then
				// "A、B"; with an empty list the string stays empty and nothing is cut.
				if (names.lastIndexOf("、") > 0) {
					names = names.substring(0, names.length() - 1);
				}
				btnUser.setText(names);

				String ids = "";
				for (Object object : choosedStuIds) {
					ids += object.toString() + "|";
				}
				// The same trim applies to ids, so ids 5 and 8 become the tag "5|8".
				if (ids.lastIndexOf("|") > 0) {
					ids = ids.substring(0, ids.length() - 1);
				}
				btnUser.setTag(ids);
			}
		}
	}

}
