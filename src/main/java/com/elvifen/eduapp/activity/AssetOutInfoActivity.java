/*
 * Shows the details of one asset lend, return or scrap record and lets an allowed user audit it.
 * onCreate reads the "flg" extra, which picks one of the btn2 to btn5 cases, and titles the screen
 * with the "type" extra. getInfo then posts a detail request for the "id" extra. Its success
 * callback adds one row per listed asset to layoutInfo and the header fields chosen by flg to
 * layoutBase. It then uses the "audit" and "role" extras and the record status to decide whether
 * the audit controls can be edited. sure checks the chosen verdict and the remark, then submit
 * posts the verdict; success ends the screen with RESULT_OK.
 */
package com.elvifen.eduapp.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elvifen.eduapp.BaseActivity;
import com.elvifen.eduapp.R;
import com.elvifen.eduapp.config.CaseJSONObject;
import com.elvifen.eduapp.config.HttpUtilsFinal;
import com.elvifen.eduapp.config.RequestParamsFinal;
import com.elvifen.eduapp.utils.AndroidUtil;
import com.elvifen.eduapp.utils.DateUtils;
import com.elvifen.eduapp.utils.StringUtils;
import com.elvifen.eduapp.utils.SystemUtils;
import com.elvifen.eduapp.utils.UIHelper;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("ResourceAsColor")
public class AssetOutInfoActivity extends BaseActivity {
	@ViewInject(R.id.layout_base)
	private LinearLayout layoutBase;// 数据
	@ViewInject(R.id.layout_audit)
	private LinearLayout layoutAudit;// 审核
	@ViewInject(R.id.txt1)
	private TextView txtState;
	@ViewInject(R.id.tip1)
	private TextView tip1;// 资产领用借出核心信息明细tip
	@ViewInject(R.id.layout_info)
	private LinearLayout layoutInfo;
	@ViewInject(R.id.tip2)
	private TextView tip2;// 资产领用借出核心信息审核tip
	@ViewInject(R.id.rdg)
	private RadioGroup rdg;
	@ViewInject(R.id.rdb_ok)
	private RadioButton rdbOK;
	@ViewInject(R.id.rdb_ok_no)
	private RadioButton rdbNO;
	@ViewInject(R.id.edt1)
	private EditText edtContent;

	private LayoutInflater inflater = null;
	/**
	 * Stays -1 when the extra is absent. A value other than btn2 to btn5 leaves METHOD unset in
	 * both requests and adds no code or date rows.
	 */
	private int flg = -1;
	/**
	 * Scratch reference shared by the getInfo callback and addView, overwritten for each inflated
	 * row. Rows already added stay in their parent layouts.
	 */
	private View view = null;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.asset_out_info);
		super.onCreate(savedInstanceState);
		initTopView(this);
		// Read before getInfo runs, because both the request method and the rows shown depend on
		// it.
		flg = getIntent().getIntExtra("flg", -1);
		top_title_txt.setText("资产" + getIntent().getStringExtra("type") + "详情");
		tip1.setText("资产" + getIntent().getStringExtra("type") + "明细");
		tip2.setText("资产" + getIntent().getStringExtra("type") + "审核");
		top_sure_btn.setText("审核");
		inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		getInfo();
	}

	/**
	 * Adds one name/value row to layoutBase. A non-empty datePattern is passed to DateUtils.getDate as
	 * the display pattern, and an empty one shows the raw value. Any exception is printed and only
	 * that row is skipped.
	 */
	private void addView(JSONObject jsonObject, String name, String keyName,
			String datePattern) {
		try {
			view = inflater.inflate(R.layout.asset_info_commenitem, null);
			((TextView) view.findViewById(R.id.name)).setText(name);
			if (!StringUtils.isNull(datePattern)) {
				((TextView) view.findViewById(R.id.value)).setText(DateUtils
						.getDate(StringUtils.getString(jsonObject, keyName),
								datePattern));
			} else {
				((TextView) view.findViewById(R.id.value)).setText(StringUtils
						.getString(jsonObject, keyName));
			}
			layoutBase.addView(view);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void getInfo() {
		try {
			// Without a network only a message is shown and no request is sent, so the screen
			// stays empty.
			if (!SystemUtils.isNetworkAvailable(this)) {
				AndroidUtil.showMessage(this, getString(R.string.neterror));
			} else {
				HttpUtilsFinal<String> http = new HttpUtilsFinal<String>(
						getString(R.string.geting), this) {

					@SuppressWarnings("unchecked")
					@Override
					protected void onSuccessRequest(
							ResponseInfo<String> responseInfo) {
						try {
							CaseJSONObject ycp = new CaseJSONObject(
									responseInfo.result);
							if (ycp.isSuccess()) {
								Map<String, Object> map = ycp.getResultMap();
								// If the list value does not parse as a JSON array, the exception
								// reaches the catch below. Nothing after it is shown, including
								// the audit section.
								JSONArray assetListJsonArray = new JSONArray(
										StringUtils.getStringFromMap(map,
												"fixedAssetsList"));
								for (int i = 0; i < assetListJsonArray.length(); i++) {
									final JSONObject jsonObject = assetListJsonArray
											.getJSONObject(i);
									// Each row is labelled with a 1-based index. For example, a
									// first asset with code A1, name Desk and type Wood reads
									// "1、A1/Desk/Wood".
									view = inflater.inflate(
											R.layout.asset_info_item2, null);
									((TextView) view.findViewById(R.id.name))
											.setText((i + 1)
													+ "、"
													+ StringUtils.getString(
															jsonObject,
															"code")
													+ "/"
													+ StringUtils.getString(
															jsonObject, "name")
													+ "/"
													+ StringUtils.getString(
															jsonObject, "type"));
									layoutInfo.addView(view);
								}
								final JSONObject assetJsonObject = new JSONObject(
										StringUtils.getStringFromMap(map,
												"baseInfo"));
								// btn2 and btn3 share the lend fields, just as they share the lend
								// request and audit methods. btn4 uses the return fields and btn5
								// the scrap fields.
								if (flg == R.id.btn2 || flg == R.id.btn3) {
									addView(assetJsonObject, "单据号：",
											"lendCode", "");
									addView(assetJsonObject,
											getIntent().getStringExtra("type")
													+ "日期：", "lendDate",
											"yyyy-MM-dd");
								} else if (flg == R.id.btn4) {
									addView(assetJsonObject, "单据号：",
											"returnCode", "");
									addView(assetJsonObject,
											getIntent().getStringExtra("type")
													+ "日期：", "returnDate",
											"yyyy-MM-dd");
								} else if (flg == R.id.btn5) {
									addView(assetJsonObject, "单据号：",
											"scrapCode", "");
									addView(assetJsonObject,
											getIntent().getStringExtra("type")
													+ "日期：", "scrapDate",
											"yyyy-MM-dd");
								}
								// Only btn2 gets the expected return row, which reads returnDate
								// from the lend record.
								if (flg == R.id.btn2) {
									addView(assetJsonObject, "预计归还：",
											"returnDate", "yyyy-MM-dd");
								}
								if (flg == R.id.btn2 || flg == R.id.btn3) {
									addView(assetJsonObject,
											getIntent().getStringExtra("type")
													+ "人：", "name", "");
								}
								// These rows are added for every flg value.
								addView(assetJsonObject, getIntent()
										.getStringExtra("type") + "原因：",
										"reason", "");
								addView(assetJsonObject, "登记人：", "publishName",
										"");
								addView(assetJsonObject, "登记时间：",
										"publishTime", "yyyy-MM-dd HH:mm:ss");
								addView(assetJsonObject, "备注：", "remark", "");
								final String status = StringUtils.getString(
										assetJsonObject, "status");
								// 审核
								if (1 == getIntent().getIntExtra("audit", -1)) {
									layoutAudit.setVisibility(View.VISIBLE);
									// Any status other than "0" or "2" is treated as decided and
									// stays read-only. "1" shows green pass text and the stored
									// audit remark is shown.
									if (!"0".equals(status) && !"2".equals(status)) {
										if ("1".equals(status)) {
											txtState.setText(Html
													.fromHtml("<font color='#009600'>通过</font>"));
										} else if ("2".equals(status)) {
											txtState.setText(Html
													.fromHtml("<font color='red'>驳回</font>"));
										}
										edtContent.setText(StringUtils
												.getString(assetJsonObject,
														"auditRemark"));
									} else {
										// 待审核
										if ((flg == R.id.btn2 && (getIntent()
												.getIntExtra("role", -1) == 0 || 1 == getIntent()
												.getIntExtra("role", -1)))
												|| (flg == R.id.btn3 && (getIntent()
														.getIntExtra("role", -1) == 0 || 2 == getIntent()
														.getIntExtra("role", -1)))
												|| (flg == R.id.btn4 && (getIntent()
														.getIntExtra("role", -1) == 0 || 1 == getIntent()
														.getIntExtra("role", -1)))
												|| (flg == R.id.btn5 && getIntent()
														.getIntExtra("role", -1) == 0)) {
											// Reached only for status "0" or "2" when the role
											// extra allows it. Role 0 may audit every kind, role 1
											// may audit btn2 and btn4, role 2 may audit btn3, and
											// btn5 accepts only role 0. The radio group, the top
											// button and the editable remark are then shown.
											rdg.setVisibility(View.VISIBLE);
											txtState.setVisibility(View.GONE);
											top_sure_btn
													.setVisibility(View.VISIBLE);
											edtContent.setEnabled(true);
											edtContent
													.setBackgroundResource(R.drawable.content_warp_normal);
											// A record already rejected starts with reject
											// preselected and its earlier remark filled in.
											if ("2".equals(status)) {
												rdbNO.setChecked(true);
												edtContent
												.setText(StringUtils
														.getString(
																assetJsonObject,
																"auditRemark"));
											}
										} else {
											// Without permission the result is read-only. Status
											// "0" leaves txtState as laid out and "2" shows red
											// reject text.
											if ("1".equals(status)) {
												txtState.setText(Html
														.fromHtml("<font color='#009600'>通过</font>"));
											} else if ("2".equals(status)) {
												txtState.setText(Html
														.fromHtml("<font color='red'>驳回</font>"));
											}
											edtContent.setText(StringUtils
													.getString(assetJsonObject,
															"auditRemark"));
										}
									}
								}
							} else {
								// A response that is not successful only shows the server message.
								AndroidUtil.showMessage(activity,
										ycp.getMsg());
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					// This callback is empty, so a failed request changes nothing on this screen.
					@Override
					protected void onFailRequest(HttpException error, String msg) {
					}

					@Override
					protected void onStartRequest() {
					}
				};
				RequestParamsFinal params = new RequestParamsFinal(this);
				// Every request in this file sends service code 22, and the METHOD value picks the
				// record kind.
				params.addQueryStringParameter(SERVICE_CODE, "22");
				if (flg == R.id.btn2 || flg == R.id.btn3) {
					params.addQueryStringParameter(METHOD,
							"getFixedAssetsLendDetail");
				} else if (flg == R.id.btn4) {
					params.addQueryStringParameter(METHOD,
							"getFixedAssetsReturnDetail");
				} else if (flg == R.id.btn5) {
					params.addQueryStringParameter(METHOD,
							"getFixedAssetsScrapDetail");
				}
				// The detail request carries only the record id as its argument.
				params.addQueryStringParameter(ARGS, getIntent()
						.getStringExtra("id"));
				http.doPost(this, params);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void sure(View v) {
		try {
			if (!SystemUtils.isNetworkAvailable(this)) {
				AndroidUtil.showMessage(this, getString(R.string.neterror));
			} else if (!rdbOK.isChecked() && !rdbNO.isChecked()) {
				AndroidUtil.showMessage(this, "请选择审核状态");
				rdg.requestFocus();
			} else if (rdbOK.isChecked()) {
				// Approving needs no remark but asks for confirmation; submit runs from the
				// dialog's click listener.
				UIHelper.Alert(AssetOutInfoActivity.this, "确认通过审核吗",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								submit();
							}
						});
			} else if (rdbNO.isChecked()
					&& StringUtils.isNull(edtContent.getText().toString())) {
				// Rejecting requires a non-empty remark.
				AndroidUtil.showMessage(this, "请输入审核说明");
				edtContent.setFocusable(true);
			} else {
				// Only a rejection with a remark reaches here, and it is submitted without a
				// confirmation dialog.
				submit();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void submit() {
		HttpUtilsFinal<String> http = new HttpUtilsFinal<String>(
				getString(R.string.uploading), this) {

			@Override
			protected void onSuccessRequest(ResponseInfo<String> responseInfo) {
				try {
					CaseJSONObject ycp = new CaseJSONObject(responseInfo.result);
					if (ycp.isSuccess()) {
						AndroidUtil.showMessage(activity, "资产"
								+ getIntent().getStringExtra("type") + "审核成功!");
						// RESULT_OK tells the calling screen that an audit was saved.
						setResult(RESULT_OK);
						finish();
					} else {
						AndroidUtil.showMessage(activity, ycp.getMsg());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			protected void onFailRequest(HttpException error, String msg) {
			}

			@Override
			protected void onStartRequest() {
			}
		};
		RequestParamsFinal params = new RequestParamsFinal(this);
		params.addQueryStringParameter(SERVICE_CODE, "22");
		if (flg == R.id.btn2 || flg == R.id.btn3) {
			params.addQueryStringParameter(METHOD, "auditFixedAssetsLend");
		} else if (flg == R.id.btn4) {
			params.addQueryStringParameter(METHOD, "auditFixedAssetsReturn");
		} else if (flg == R.id.btn5) {
			params.addQueryStringParameter(METHOD, "auditFixedAssetsScrap");
		}
		// ARGS is the id, the verdict (1 for pass, 2 for reject) and the remark, joined by ASCII
		// commas. ASCII commas in the remark become full-width commas, so the list keeps three
		// parts. For example, id 7, reject and remark "late, bent" give "7,2,late，bent".
		params.addQueryStringParameter(ARGS, getIntent().getStringExtra("id")
				+ "," + (rdbOK.isChecked() ? "1" : "2") + ","
				+ edtContent.getText().toString().replace(",", "，"));
		http.doPost(this, params);
	}
}
