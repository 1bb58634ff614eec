/*
 * Shows one student leave request, named by the intent's "id" extra, and lets a parent confirm it
 * or a teacher approve it. onCreate binds the views and calls getInfo, which fills the read-only
 * fields and, from the stored confirmation states and the role flags, decides whether the submit
 * button and a decision radio group appear. sure posts the parent or teacher decision. A parent
 * then returns RESULT_OK. A teacher who approves moves on to getNotice, which builds one editable
 * row per recipient, and sure2 sends the checked rows. Every request shares the same service code
 * and the intent id, and sends comma-joined args.
 */
package com.elvifen.eduapp.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 学生请假详情：家长确认与教师审批
 */
public class ClassRoomInfoActivity extends BaseActivity {

	/**
	 * These decision groups stay hidden until getInfo finds that step still pending and the
	 * current role may act on it.
	 */
	private RadioGroup rdg_parent;
	private RadioGroup rdg_teacher;
	private EditText edtParent;
	private EditText edtTeacher;
	private TextView txtParent;
	private TextView txtTeacher;
	private TextView txtName;
	private TextView txtTime;
	private TextView txtType;
	private TextView txtIn;
	private TextView txtOut;
	private TextView txtWhy;
	/**
	 * sure reads only these buttons: checked sends decision 1, anything else sends 2.
	 */
	private RadioButton rdb_ok1;
	private RadioButton rdb_ok2;
	/**
	 * getNotice adds one inflated row per recipient here, and sure2 reads the rows back, starting
	 * at child index 1.
	 */
	private LinearLayout layoutTeacher;
	/**
	 * Revealed after the teacher submits, while layout1 and layout2 are hidden so the decision
	 * cannot be sent again.
	 */
	private LinearLayout layoutResult;
	private LinearLayout layout1;
	private LinearLayout layout2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.asset_info);
		initTopView(this);
		top_sure_btn.setText("提交");
		rdg_parent = (RadioGroup) findViewById(R.id.rdg_parent);
		rdg_teacher = (RadioGroup) findViewById(R.id.rdg_teacher);
		rdb_ok1 = (RadioButton) findViewById(R.id.rdb_ok1);
		rdb_ok2 = (RadioButton) findViewById(R.id.rdb_ok2);
		edtParent = (EditText) findViewById(R.id.edt_parent);
		edtTeacher = (EditText) findViewById(R.id.edt_teacher);
		txtName = (TextView) findViewById(R.id.txt1);
		txtTime = (TextView) findViewById(R.id.txt2);
		txtType = (TextView) findViewById(R.id.txt3);
		txtIn = (TextView) findViewById(R.id.txt4);
		txtOut = (TextView) findViewById(R.id.txt5);
		txtWhy = (TextView) findViewById(R.id.txt6);
		txtParent = (TextView) findViewById(R.id.txt_parent1);
		txtTeacher = (TextView) findViewById(R.id.txt_teacher1);
		layoutTeacher = (LinearLayout) findViewById(R.id.layout_teacher);
		layoutResult = (LinearLayout) findViewById(R.id.layout_reuslt);
		layout1 = (LinearLayout) findViewById(R.id.layout1);
		layout2 = (LinearLayout) findViewById(R.id.layout2);
		top_title_txt.setText("学生请假详情");
		// The request is asynchronous, so the fields stay empty until its callback fills them.
		getInfo();
	}

	@Override
	public void sure(View v) {
		if (Networkstate.isNetworkAvailable(this)) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("servicecode", "0318");
			String args = getIntent().getStringExtra("id") + ",";
			String method = "";
			if (isParent) {
				method = "parentAudit";
				args = args + edtParent.getText().toString().replace(",", "，") + ",";
				if (rdb_ok1.isChecked()) {
					args = args + "1";
				} else {
					args = args + "2";
				}
			} else if (isTeacher) {
				method = "teacherAudit";
				args = args + edtTeacher.getText().toString().replace(",", "，") + ",";
				if (rdb_ok2.isChecked()) {
					args = args + "1";
				} else {
					args = args + "2";
				}
			}
			params.put("method", method);
			params.put("args", args);
			log(args);
			UIHelper.showProgressDialog(ClassRoomInfoActivity.this);
			ApiClient.getGeneralJson(this, false, params, new ApiCallback() {

				@SuppressLint("NewApi")
				@Override
				public void onSuccessToJson(JSONObject json) {
					try {
						log(json.toString());
						String reString = json.getString("statusCode");
						if ("200".equals(reString)) {
							// Echoes the caller's "index" extra (default 0) back with RESULT_OK,
							// so the caller can tell which list entry changed.
							if (isParent) {
								setResult(
										RESULT_OK,
										getIntent().putExtra(
												"index",
												getIntent().getIntExtra(
														"index", 0)));
								finish();
							} else {
								// Approval keeps the activity open and loads notice recipients.
								// Rejection shows the result text and hides the submit button and
								// both decision layouts.
								if (rdb_ok2.isChecked()) {
									getNotice();
								} else {
									TextView txtt = (TextView) findViewById(R.id.txtt);
									txtt.setText("已驳回该假条");
									layoutResult.setVisibility(View.VISIBLE);
									top_sure_btn.setVisibility(View.GONE);
									layout1.setVisibility(View.GONE);
									layout2.setVisibility(View.GONE);

								}
							}

						} else {
							UIHelper.toast(ClassRoomInfoActivity.this, "提交失败");

						}
					} catch (Exception e) {
						e.printStackTrace();
						UIHelper.toast(ClassRoomInfoActivity.this,
								getResources().getString(R.string.data_error));
					}finally{
						// Runs on every path, including a missing "statusCode", so the dialog
						// opened before the request always closes once a response arrives.
						UIHelper.closeProgressDialog();
					}
				}

				@Override
				public void onSuccess(JSONModel jsonModel) {

				}

				@Override
				public void onFail() {
					UIHelper.closeProgressDialog();
					UIHelper.toast(ClassRoomInfoActivity.this, getResources()
							.getString(R.string.service_error));
				}

			});
		} else {
			UIHelper.showTip(this, getResources().getString(R.string.neterror));
		}

	}

	@Override
	public void sure2(View v) {
		try {
			if (Networkstate.isNetworkAvailable(this)) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("servicecode", "0318");
				params.put("method", "addNoticeList");
				StringBuffer args = new StringBuffer(getIntent()
						.getStringExtra("id"));
				args.append(",");
				CheckBox chb=null;
				// Child 0 is skipped, and each later child must be a LinearLayout holding chbtn1
				// and txt2. Otherwise the cast fails and the outer catch swallows it.
				for (int i = 1; i < layoutTeacher.getChildCount(); i++) {
					  chb = (CheckBox) ((LinearLayout) layoutTeacher
							.getChildAt(i)).findViewById(R.id.chbtn1);
					EditText edt = (EditText) ((LinearLayout) layoutTeacher
							.getChildAt(i)).findViewById(R.id.txt2);
					if (chb.isChecked()) {
						if (StringUtils.isNull(edt.getText().toString())) {
							UIHelper.toast(ClassRoomInfoActivity.this, "请输入发送给"
									+ chb.getText().toString() + "的通知内容");
							return;
						}
						// The tag is the userId that getNotice stored on the checkbox.
						args.append(chb.getTag().toString());
						args.append("@#@");
						args.append(edt.getText().toString().replace(",", "，"));
						args.append("||");
					}
				}
				log(args.toString());
				String argsText = args.toString();
				// Removes only the last "||", which the loop leaves after the final checked row.
				if (argsText.endsWith("||")) {
					argsText = argsText.substring(0, argsText.length() - 2);
				}
				log(argsText);
				params.put("args", argsText);
				UIHelper.showProgressDialog(ClassRoomInfoActivity.this);
				ApiClient.getGeneralJson(this, false, params,
						new ApiCallback() {

							@Override
							public void onSuccessToJson(JSONObject json) {
								try {
									log(json.toString());
									String reString = json
											.getString("statusCode");
									if ("200".equals(reString)) {
										UIHelper.toast(
												ClassRoomInfoActivity.this,
												"通知发送成功");

										// Same index echo as the parent path in sure, so the
										// caller refreshes the same entry.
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
												ClassRoomInfoActivity.this,
												"通知发送失败");
									}
								} catch (Exception e) {
									e.printStackTrace();
									UIHelper.toast(
											ClassRoomInfoActivity.this,
											getResources().getString(
													R.string.data_error));
								}finally{
									UIHelper.closeProgressDialog();
								}
							}

							@Override
							public void onSuccess(JSONModel jsonModel) {

							}

							@Override
							public void onFail() {
								UIHelper.closeProgressDialog();
								UIHelper.toast(ClassRoomInfoActivity.this,
										getResources().getString(
												R.string.service_error));
							}

						});
			} else {
				UIHelper.showTip(this,
						getResources().getString(R.string.neterror));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Any statusCode other than "200" leaves the screen unfilled and shows no message. Both
	 * opinion fields start disabled and become editable only in the pending branches below.
	 */
	public void getInfo() {
		if (Networkstate.isNetworkAvailable(this)) {
			UIHelper.showProgressDialog(ClassRoomInfoActivity.this);
			Map<String, String> params = new HashMap<String, String>();
			params.put("servicecode", "0318");
			params.put("method", "getLeaveInfo");
			params.put("args", getIntent().getStringExtra("id"));
			ApiClient.getGeneralJson(this, false, params, new ApiCallback() {

				@Override
				public void onSuccessToJson(JSONObject json) {
					try {
						log(json.toString());
						String reString = json.getString("statusCode");
						if ("200".equals(reString)) {
							JSONObject jsonObject = json
									.getJSONObject("msg");
							txtName.setText(StringUtils.getString(jsonObject,
									"leave_user_name"));
							// Renders "start date start section~" on one line and the end pair on
							// the next, each date in dealDate's format.
							txtTime.setText(dealDate(StringUtils.getString(
									jsonObject, "startDate"))
									+ " "
									+ StringUtils.dealJieci(StringUtils
											.getString(jsonObject,
													"startSection"))
									+ "~\n"
									+ dealDate(StringUtils.getString(jsonObject,
									"endDate"))
									+ " "
									+ StringUtils.dealJieci(StringUtils
											.getString(jsonObject,
													"endSection")));
							txtType.setText(StringUtils.getString(jsonObject,
									"type"));
							// Only the string "1" maps to the first label, and any other value,
							// empty included, maps to the second.
							txtIn.setText("1".equals(StringUtils.getString(
									jsonObject, "isInSchoolBefore")) ? "是" : "否");
							txtOut.setText("1".equals(StringUtils.getString(
									jsonObject, "isLeaveSchool")) ? "是" : "否");
							txtWhy.setText(StringUtils.getString(jsonObject,
									"reason"));
							edtParent.setEnabled(false);
							edtParent.setText(StringUtils.getString(jsonObject,
									"parentSay"));

							// "1" shows a green pass label and "2" a red reject label. Any other
							// value counts as pending: a parent gets the radio group and an
							// editable field, while everyone else sees a pending text and an
							// INVISIBLE field that still keeps its space.
							if (StringUtils.getString(jsonObject,
									"parentConfirm").equals("1")) {
								txtParent.setText(Html
										.fromHtml("<font color='#009600'>通过</font>"));
							} else if (StringUtils.getString(jsonObject,
									"parentConfirm").equals("2")) {
								txtParent.setText(Html
										.fromHtml("<font color='red'>驳回</font>"));
							} else {
								if (isParent) {
									top_sure_btn.setVisibility(View.VISIBLE);
									rdg_parent.setVisibility(View.VISIBLE);
									txtParent.setVisibility(View.GONE);
									edtParent.setBackgroundResource(R.drawable.content_warp_normal);
									edtParent.setEnabled(true);
								} else {
									txtParent.setText("未确认");
									edtParent.setVisibility(View.INVISIBLE);
								}

							}
							edtTeacher.setText(StringUtils.getString(jsonObject,
									"approvalOpinion"));
							edtTeacher.setEnabled(false);
							// Evaluated independently of the parent state, so a teacher can be
							// offered approval even while parent confirmation is still pending.
							if (StringUtils.getString(jsonObject, "approvalStatus").equals("1")) {
								txtTeacher
										.setText(Html
												.fromHtml("<font color='#009600'>通过</font>"));
							} else if (StringUtils.getString(jsonObject,
									"approvalStatus").equals("2") ) {
								txtTeacher.setText(Html
										.fromHtml("<font color='red'>驳回</font>"));
							} else {
								// Teacher editing needs both the intent extra "canAudit" equal to
								// the string "1" and the teacher flag. A missing extra yields
								// null, and the comparison is simply false.
								if ("1".equals(getIntent().getStringExtra(
										"canAudit"))
										&& isTeacher) {
									top_sure_btn.setVisibility(View.VISIBLE);
									rdg_teacher.setVisibility(View.VISIBLE);
									txtTeacher.setVisibility(View.GONE);
									edtTeacher
											.setBackgroundResource(R.drawable.content_warp_normal);
									edtTeacher.setEnabled(true);
								} else {
									txtTeacher.setText("待审批");
									edtTeacher.setVisibility(View.INVISIBLE);
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						UIHelper.toast(ClassRoomInfoActivity.this,
								getResources().getString(R.string.data_error));
					} catch (Exception e) {
						e.printStackTrace();
						UIHelper.toast(ClassRoomInfoActivity.this,
								getResources().getString(R.string.data_error));
					}finally{
						UIHelper.closeProgressDialog();
					}
				}

				@Override
				public void onSuccess(JSONModel jsonModel) {

				}

				@Override
				public void onFail() {
					UIHelper.closeProgressDialog();
					UIHelper.toast(ClassRoomInfoActivity.this,
							getResources().getString(R.string.service_error));
				}

			});
		} else {
			UIHelper.toast(ClassRoomInfoActivity.this,
					getResources().getString(R.string.neterror));
		}
	}

	/**
	 * Asks the server for the default recipients of a notice about this leave. It is reached from
	 * sure after a successful approval.
	 */
	public void getNotice() {
		if (Networkstate.isNetworkAvailable(this)) {
			UIHelper.showProgressDialog(ClassRoomInfoActivity.this);
			Map<String, String> params = new HashMap<String, String>();
			params.put("servicecode", "0318");
			params.put("method", "getCreateNoticeList");
			params.put("args", getIntent().getStringExtra("id"));
			ApiClient.getGeneralJson(this, false, params, new ApiCallback() {

				@Override
				public void onSuccessToJson(JSONObject json) {
					try {
						log(json.toString());
						String reString = json.getString("statusCode");
						if ("200".equals(reString)) {
							// The layout switch happens before the array is parsed, so a parse
							// failure still leaves the submit button hidden and the notice area
							// shown, with no rows added.
							layoutResult.setVisibility(View.VISIBLE);
							layoutTeacher.setVisibility(View.VISIBLE);
							top_sure2_btn.setText("发送通知");
							top_sure_btn.setVisibility(View.GONE);
							top_sure2_btn.setVisibility(View.VISIBLE);
							layout1.setVisibility(View.GONE);
							layout2.setVisibility(View.GONE);
							JSONArray array = json.getJSONArray("msg");
							LayoutInflater inflater = getLayoutInflater();
							for (int i = 0; i < array.length(); i++) {
								// With a null parent, the row root's own layout parameters are not
								// applied when it is added to layoutTeacher.
								View view = inflater.inflate(
										R.layout.stu_leave_teacher, null);
								CheckBox chb = (CheckBox) view
										.findViewById(R.id.chbtn1);
								chb.setText(array.getJSONObject(i)
										.getString("name"));
								// The userId stored here is what sure2 later sends for each
								// checked row.
								chb.setTag(array.getJSONObject(i).getString(
										"userId"));
								TextView txtUserType = (TextView) view
										.findViewById(R.id.txt1);
								txtUserType.setText(array.getJSONObject(i)
										.getString("userType"));
								EditText edt = (EditText) view
										.findViewById(R.id.txt2);
								// The suggested content is pre-filled but editable, and sure2
								// sends whatever text the row holds.
								edt.setText(array.getJSONObject(i).getString(
										"content"));
								layoutTeacher.addView(view);
							}

						}
					} catch (JSONException e) {
						e.printStackTrace();
						UIHelper.toast(ClassRoomInfoActivity.this,
								getResources().getString(R.string.data_error));
					} catch (Exception e) {
						e.printStackTrace();
						UIHelper.toast(ClassRoomInfoActivity.this,
								getResources().getString(R.string.data_error));
					}finally{
						UIHelper.closeProgressDialog();
					}
				}

				@Override
				public void onSuccess(JSONModel jsonModel) {

				}

				@Override
				public void onFail() {
					UIHelper.closeProgressDialog();
					UIHelper.toast(ClassRoomInfoActivity.this,
							getResources().getString(R.string.service_error));
				}

			});
		} else {
			UIHelper.toast(ClassRoomInfoActivity.this,
					getResources().getString(R.string.neterror));
		}

	}

	/**
	 * Joins DateUtils' month-day text with its weekday in parentheses, both derived from the same
	 * raw date string.
	 */
	private String dealDate(String date) {
		return DateUtils.getMD(date) + "(" + DateUtils.getWeek(date) + ")";
	}
}
