/*
 * Shows one print request, fetched from the server by the intent's "dataid" extra, and lets the
 * current user act on it. getInfo calls OaMobileBP.getUsPrintInfo and keeps the first "printinfo"
 * record in the field object. It then reads auditing_status, printed_status and the role flags to
 * set up one of three forms: audit, printer handling, or appraisal. Setting up the printer or
 * appraisal form sets isYZR or isReply, and shenhe1 reads those flags to choose which service to
 * submit. A submit whose statusCode is "0" ends the screen with RESULT_OK.
 */
package com.elvifen.eduapp.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.elvifen.eduapp.BaseActivity;
import com.elvifen.eduapp.R;
import com.elvifen.eduapp.models.JSONModel;
import com.elvifen.eduapp.utils.ApiCallback;
import com.elvifen.eduapp.utils.ApiClient;
import com.elvifen.eduapp.utils.DateUtils;
import com.elvifen.eduapp.utils.Logger;
import com.elvifen.eduapp.utils.Networkstate;
import com.elvifen.eduapp.utils.StringUtils;
import com.elvifen.eduapp.utils.SystemUtils;
import com.elvifen.eduapp.utils.UIHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PrintDataInfoActivity extends BaseActivity {
	/**
	 * spn_state, layout_yzr, pepar1, pepar2, print_content, print_state and print_name are looked
	 * up only in getInfo's approved branch. Until then they stay null, so the printer-handling
	 * helpers must run after those lookups.
	 */
	private Spinner spn_state;
	private EditText pepar1, pepar2, print_content;
	private TextView print_state, print_name;
	private LinearLayout layout_yzr;
	private LinearLayout layout_content;
	private RadioGroup rdg;
	private RadioButton rdg_ok;
	private EditText rp_content;
	private TextView rp_state;
	private TextView dealName;
	/**
	 * Opened in onCreate. Its "NAME" entry fills the handler-name labels when the current user is
	 * the one acting.
	 */
	private SharedPreferences sharedPreferences;
	private Button shenhe;
	private LinearLayout infoLayout;

	// 印制回复部分
	private RadioGroup rdg_reply;
	private RadioButton rdb_reply1, rdb_reply2;
	private EditText edt_reply;
	private TextView txt_reply;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// ADJUST_PAN pans the window when the soft keyboard opens instead of resizing it, so the
		// opinion and reply fields stay visible while typing.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		this.setContentView(R.layout.print_data_info);
		initTopView(this);
		shenhe = (Button) this.findViewById(R.id.shenhe);
		shenhe.setText("审核");
		infoLayout = (LinearLayout) findViewById(R.id.layout);

		rdg = (RadioGroup) this.findViewById(R.id.rdg);
		rdg_ok = (RadioButton) this.findViewById(R.id.rdg_ok);
		rp_content = (EditText) this.findViewById(R.id.content);// 审核意见内容
		rp_state = (TextView) this.findViewById(R.id.state);// 审核状态
		dealName = (TextView) this.findViewById(R.id.dealname);// 处理人姓名

		// Loaded before getInfo because the response callback reads "NAME" from these preferences.
		sharedPreferences = this.getSharedPreferences("ELVIFEN_NEWAPP_SP", Context.MODE_PRIVATE);
		top_title_txt.setText("印制资料详情");
		// Called last so every view looked up above exists when the network callback fills them.
		getInfo();

	}

	/**
	 * Click handler for the attachment label. Its tag holds the processed file URL, which getInfo
	 * sets only when the user may open the file. With no tag the click does nothing. Otherwise the
	 * tag and the shown file name go to doweFIle.
	 */
	public void downFile(View v) {
		Button btn = ((Button) v);
		if (btn.getTag() == null) {
			return;
		}
		doweFIle(this, btn.getTag().toString(), btn.getText().toString(), "加载");// 下载该附件
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Each index is a print status code, and index 0 is a placeholder prompt. yzrDeal rejects
	 * position 0 and sends the chosen position as reply_status. The show helpers map a stored
	 * status back to a label by index, so "3" shows "不能处理".
	 */
	private String[] names = { "处理状态", "处理完毕", "已委托处理", "不能处理", "正在处理中" };
	private String[] typeids;

	/**
	 * Sets up an empty printer-handling form. isYZR makes shenhe1 call yzrDeal. The spinner starts
	 * on the placeholder at position 0, so the user must choose a status before yzrDeal will
	 * submit.
	 */
	private void initDealYZR() {
		try {
			isYZR = true;
			shenhe.setVisibility(View.VISIBLE);
			shenhe.setText("处理");
			layout_content = (LinearLayout) findViewById(R.id.layout_content);

			layout_yzr.setVisibility(View.VISIBLE);
			// The handler shown is the logged-in user, read from preferences, not a name from the
			// record.
			print_name.setText(sharedPreferences.getString("NAME", ""));

			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, names);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spn_state.setAdapter(adapter);
		} catch (Exception e) {
			Logger.d(e);
			UIHelper.showTip(this, getString(R.string.data_error));
		}
	}

	// 展示印制人处理
	private void initShowYZR(String name, String state, String pepar1, String pepar2, String content) {
		try {
			// Read-only view of a finished printer reply. Clearing isYZR keeps shenhe1 from
			// calling yzrDeal. A state outside 0..4 makes the names lookup throw, and the catch
			// only logs it, leaving the later fields unfilled.
			isYZR = false;
			layout_yzr.setVisibility(View.VISIBLE);
			print_name.setText(name);
			print_state.setVisibility(View.VISIBLE);
			print_state.setText(names[StringUtils.StrToInt(state)]);

			// Hides the status toolbar (layout_ss) so the spinner cannot be used in read-only
			// mode.
			LinearLayout layout_toolbar = (LinearLayout) findViewById(R.id.layout_ss);
			layout_toolbar.setVisibility(View.GONE);

			this.pepar1.setText(pepar1);
			this.pepar1.setEnabled(false);
			this.pepar2.setEnabled(false);
			print_content.setEnabled(false);
			// 设置背景透明
			this.pepar1.setBackgroundColor(getResources().getColor(R.color.transparent));
			this.pepar2.setBackgroundColor(getResources().getColor(R.color.transparent));
			print_content.setBackgroundColor(getResources().getColor(R.color.transparent));

			this.pepar2.setText(pepar2);
			print_content.setText(content);
		} catch (Exception e) {
			Logger.d(e);
		}
	}

	/**
	 * Editable form prefilled with an earlier printer reply, so the handler can update it. Unlike
	 * initDealYZR it shows the stored printer name rather than the current user.
	 */
	private void initShowDealYZR(String name, String state, String pepar1, String pepar2, String content) {
		try {
			isYZR = true;
			shenhe.setVisibility(View.VISIBLE);
			shenhe.setText("处理");
			layout_yzr.setVisibility(View.VISIBLE);
			print_name.setText(name);

			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, names);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spn_state.setAdapter(adapter);
			// Preselects the stored status. For example, state "2" selects "已委托处理", and
			// resubmitting unchanged sends reply_status "2".
			spn_state.setSelection(StringUtils.StrToInt(state));

			this.pepar1.setText(pepar1);
			this.pepar2.setText(pepar2);
			print_content.setText(content);
		} catch (Exception e) {
			Logger.d(e);
		}
	}

	@Override
	public void imgbtnRight(View v) {
	}

	/**
	 * The first "printinfo" record from the last getInfo response. It is shared by the callback
	 * and createTextView, and stays null until a response arrives.
	 */
	JSONObject object;

	/**
	 * Copies one string column of object into the TextView with the given id. A missing key throws
	 * JSONException, which is logged, and the view keeps its layout text. Values that
	 * StringUtils.isNull accepts are skipped the same way. Each call also overwrites the field
	 * value.
	 */
	public void createTextView(int viewid, String colum) {
		try {
			if (object != null) {
				value= object.getString(colum);
				if (!StringUtils.isNull(value)) {
					((TextView) findViewById(viewid)).setText(value);
				}
			}
		} catch (Exception e) {
			Logger.d(e);
		}
	}

	TextView tempView = null;
	String value="";
	/**
	 * Appends a new row "title：value" to infoLayout. The row is built in code, and tempView only
	 * holds the most recent one.
	 */
	public void createTextViewByValue(String title, String value) {
		tempView = new TextView(this);
		tempView.setTextSize(15f);
		tempView.setTextColor(Color.BLACK);
		tempView.setPadding(15, 7, 0, 0);
		tempView.setText(title + "：" + value);
		infoLayout.addView(tempView);
	}

	/**
	 * True while the shown form is printer handling. shenhe1 checks it only after isReply.
	 */
	private boolean isYZR = false;

	public void getInfo() {
		if (Networkstate.isNetworkAvailable(this)) {
			UIHelper.showProgressDialog(this);
			Map<String, String> params = new HashMap<String, String>();
			params.put("service", "OaMobileBP.getUsPrintInfo");
			// Requires the launching intent to carry extras with a "dataid" string. The same id is
			// sent again by every submit method.
			params.put("i_p_id", getIntent().getExtras().getString("dataid"));
			ApiClient.getGeneralJson(this, params, new ApiCallback() {

				@Override
				public void onSuccessToJson(JSONObject jsonobject) {
					try {
						Logger.d(jsonobject);
						// Record fields are read from the cleaned copy this returns; the raw
						// response is only logged.
						JSONObject object = StringUtils.deleteNull(jsonobject);
						if ("0".equals(object.getString("statusCode"))) {
							JSONObject message = object.getJSONObject("message");
							// Only the first record is used. An empty array throws JSONException
							// here, which the catch below turns into the data_error tip.
							PrintDataInfoActivity.this.object = message.getJSONArray("printinfo").getJSONObject(0);
							Logger.d(PrintDataInfoActivity.this.object);
							if (StringUtils.isNull(PrintDataInfoActivity.this.object)) {
								UIHelper.showTip(PrintDataInfoActivity.this, getResources().getString(R.string.searcherror));
								// The finally block still closes the progress dialog after this
								// early return.
								return;
							}
							String auditing_status = PrintDataInfoActivity.this.object.getString("auditing_status");

							// Status "0" is pending audit. A user with any of the three role flags
							// gets the approve/reject radio group and the button; isReply and
							// isYZR stay false, so shenhe1 sends an audit. Everyone else only sees
							// the pending label.
							if ("0".equals(auditing_status)) {
								boolean isPrinter = PrintDataInfoActivity.this.object.getBoolean("isPrinter");// 是否是印制人员
								boolean isMoudleMng = PrintDataInfoActivity.this.object.getBoolean("isMoudleMng");// 是否是印刷管理人
								boolean isGradeSubjectManager = PrintDataInfoActivity.this.object.getBoolean("isGradeSubjectManager");// 是否是年级学科组管理
								if (!isMoudleMng && !isGradeSubjectManager && !isPrinter) {
									PrintDataInfoActivity.this.rp_state.setText("待审核");
								} else {
									PrintDataInfoActivity.this.shenhe.setVisibility(View.VISIBLE);
									PrintDataInfoActivity.this.rdg.setVisibility(View.VISIBLE);
									PrintDataInfoActivity.this.rp_state.setVisibility(View.GONE);
									PrintDataInfoActivity.this.rp_content.setBackgroundResource(R.drawable.content_warp_normal);
									PrintDataInfoActivity.this.dealName.setText(PrintDataInfoActivity.this.sharedPreferences.getString("NAME", ""));
								}

							} else {
								// Approved requests get the printer section. Its views are looked
								// up here, before any of the printer-form helpers run.
								if ("1".equals(auditing_status)) {
									PrintDataInfoActivity.this.rp_state.setText("批准");
									PrintDataInfoActivity.this.spn_state = getSpinnerByid(R.id.spn_state);
									PrintDataInfoActivity.this.layout_yzr = (LinearLayout) findViewById(R.id.layout_yzr);
									PrintDataInfoActivity.this.pepar1 = (EditText) findViewById(R.id.paper1);
									PrintDataInfoActivity.this.pepar2 = (EditText) findViewById(R.id.paper2);
									PrintDataInfoActivity.this.print_content = (EditText) findViewById(R.id.printe_content);
									PrintDataInfoActivity.this.print_state = (TextView) findViewById(R.id.print_state);
									PrintDataInfoActivity.this.print_name = (TextView) findViewById(R.id.print_name);

									String printState = PrintDataInfoActivity.this.object.getString("printed_status");
									// Printers and module managers get a new form when nothing has
									// been printed ("0"), a read-only view when done ("1"), and an
									// editable prefilled form for any other status.
									if (PrintDataInfoActivity.this.object.getBoolean("isPrinter") || PrintDataInfoActivity.this.object.getBoolean("isMoudleMng")) {// 是满足人员
										if ("0".equals(printState)) {
											PrintDataInfoActivity.this.initDealYZR();
										} else if ("1".equals(printState)) {
											PrintDataInfoActivity.this.initShowYZR(
													PrintDataInfoActivity.this.object.getString("printer_name"), PrintDataInfoActivity.this.object.getString("printed_status"),
													PrintDataInfoActivity.this.object.getString("use_paper"), PrintDataInfoActivity.this.object.getString("graph_num"),
													PrintDataInfoActivity.this.object.getString("printed_reply"));
										} else {
											PrintDataInfoActivity.this.initShowDealYZR(PrintDataInfoActivity.this.object.getString("printer_name"), PrintDataInfoActivity.this.object
													.getString("printed_status"), PrintDataInfoActivity.this.object.getString("use_paper"), PrintDataInfoActivity.this.object
													.getString("graph_num"), PrintDataInfoActivity.this.object.getString("printed_reply"));
										}
									} else { // 非满足人员
										// Other users see the printer section only after printing
										// is done ("1").
										if ("1".equals(printState)) {
											PrintDataInfoActivity.this.initShowYZR(
													PrintDataInfoActivity.this.object.getString("printer_name"), PrintDataInfoActivity.this.object.getString("printed_status"),
													PrintDataInfoActivity.this.object.getString("use_paper"), PrintDataInfoActivity.this.object.getString("graph_num"),
													PrintDataInfoActivity.this.object.getString("printed_reply"));
										}
									}

									// Appraisal applies only once printing is done. This re-runs
									// the read-only view, which leaves isYZR false.
									if ("1".equals(PrintDataInfoActivity.this.object.getString("printed_status"))) {
										PrintDataInfoActivity.this.initShowYZR(PrintDataInfoActivity.this.object.getString("printer_name"), PrintDataInfoActivity.this.object
												.getString("printed_status"), PrintDataInfoActivity.this.object.getString("use_paper"), PrintDataInfoActivity.this.object
												.getString("graph_num"), PrintDataInfoActivity.this.object.getString("printed_reply"));
										if ("1".equals(printState) || "2".equals(printState) || "3".equals(printState)) {
											LinearLayout layout_reply = (LinearLayout) findViewById(R.id.layout_reply);
											layout_reply.setVisibility(View.VISIBLE);
											PrintDataInfoActivity.this.edt_reply = (EditText) findViewById(R.id.reply_content);
											PrintDataInfoActivity.this.txt_reply = (TextView) findViewById(R.id.reply_state);
											PrintDataInfoActivity.this.rdg_reply = (RadioGroup) findViewById(R.id.rdg_reply);
											PrintDataInfoActivity.this.rdb_reply1 = (RadioButton) findViewById(R.id.rdg_reply1);
											PrintDataInfoActivity.this.rdb_reply2 = (RadioButton) findViewById(R.id.rdg_reply2);
											// Rating is offered to a module manager, or to a user
											// whose id matches the stored one, and only while
											// appraise is "-1" (no rating yet). Setting isReply
											// makes shenhe1 call reply() ahead of any other mode.
											if ((PrintDataInfoActivity.this.object.getBoolean("isMoudleMng") || PrintDataInfoActivity.this.object.getString("user_id").equals(
													PrintDataInfoActivity.this.sharedPreferences.getString("", "")))
													&& "-1".equals(PrintDataInfoActivity.this.object.getString("appraise"))) {// 是管理人或者是发件人，并且未评论过
												PrintDataInfoActivity.this.isReply = true;
												PrintDataInfoActivity.this.shenhe.setVisibility(View.VISIBLE);
												PrintDataInfoActivity.this.shenhe.setText("提交");
												PrintDataInfoActivity.this.rdg_reply.setVisibility(View.VISIBLE);
												PrintDataInfoActivity.this.txt_reply.setVisibility(View.GONE);
											} else {
												PrintDataInfoActivity.this.rdg_reply.setVisibility(View.GONE);
												PrintDataInfoActivity.this.txt_reply.setVisibility(View.VISIBLE);
												PrintDataInfoActivity.this.edt_reply.setEnabled(false);
												PrintDataInfoActivity.this.edt_reply.setBackgroundColor(getResources().getColor(R.color.transparent));
												PrintDataInfoActivity.this.edt_reply.setText(PrintDataInfoActivity.this.object.getString("appraise_remark"));
												// A stored rating of "0", "1" or "2" picks a level
												// icon shown to the right of the reply status; any
												// other value shows no icon.
												String appraiset = PrintDataInfoActivity.this.object.getString("appraise");
												Drawable drawable = null;
												if ("0".equals(appraiset)) {
													drawable = PrintDataInfoActivity.this.getResources().getDrawable(R.drawable.level0);
												} else if ("1".equals(appraiset)) {
													drawable = PrintDataInfoActivity.this.getResources().getDrawable(R.drawable.level1);
												} else if ("2".equals(appraiset)) {
													drawable = PrintDataInfoActivity.this.getResources().getDrawable(R.drawable.level2);
												}
												if (drawable != null) {
													// setCompoundDrawables draws using the drawable's
													// own bounds, so they are set to its minimum size
													// first.
													drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
													PrintDataInfoActivity.this.txt_reply.setCompoundDrawables(null, null, drawable, null);
												}
											}

										}

									}
								} else {
									// Every auditing_status other than "0" or "1" is shown as not
									// approved.
									PrintDataInfoActivity.this.rp_state.setText("不批准");

								}

								// For every audited status, approved or not, the audit opinion and
								// the auditor's name are shown.
								PrintDataInfoActivity.this.rp_content.setText(PrintDataInfoActivity.this.object.getString("approve_reply"));
								PrintDataInfoActivity.this.dealName.setText(PrintDataInfoActivity.this.object.getString("auditor_name"));// 处理人

							}

							// The request's own fields are filled for every audit status. A single
							// missing column blanks only its own view.
							createTextView(R.id.sqr, "user_name");// 申请人
							createTextView(R.id.nj, "grade_name");// 年级
							createTextView(R.id.xk, "subject_name");// 学科
							createTextView(R.id.sjmc, "paper_name");// 试卷名称
							createTextView(R.id.address, "address");// 单位
							createTextView(R.id.lxr, "users");// 联系人
							createTextView(R.id.lxdh, "tel");// 联系电话
							createTextView(R.id.ywjs, "source_num");// 原文件数
							createTextView(R.id.yzfs, "i_p_num");// 印制份数
							createTextView(R.id.yt, "i_p_class_name");// 用途
							createTextView(R.id.yzlx, "print_type");// 印制类型
							createTextView(R.id.zzlx, "paper_type");// 纸张类型
							TextView btn = (TextView) findViewById(R.id.yzwj);
							String file = PrintDataInfoActivity.this.object.getString("print_file");
							// Shows only the part after the last "/". For example,
							// "files/2/test.doc" shows "test.doc"; with no slash, lastIndexOf
							// gives -1 and the whole string is shown.
							btn.setText(file.substring(file.lastIndexOf("/") + 1, file.length()));
							String isPublich;
							if ("1".equals(PrintDataInfoActivity.this.object.getString("annex_is_public"))) {// 是否公开
								isPublich = "公开";
							} else {
								isPublich = "不公开";
							}
							// The attachment can be opened if it is public, the user has any role
							// flag, or the user id matches. Only then is the tag that downFile
							// needs set, and the underline marks the label as clickable.
							if ("公开".equals(isPublich) || PrintDataInfoActivity.this.object.getBoolean("isMoudleMng") || PrintDataInfoActivity.this.object.getBoolean("isGradeSubjectManager")
									|| PrintDataInfoActivity.this.object.getBoolean("isPrinter") || PrintDataInfoActivity.this.object.getString("user_id").equals(PrintDataInfoActivity.this.sharedPreferences.getString("", ""))) {
								btn.setTag(SystemUtils.dealUrl(file));
								btn.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
							} else {
								btn.setTextColor(Color.BLACK);
							}
							((TextView) findViewById(R.id.sfgk)).setText(isPublich);

							((TextView) findViewById(R.id.sysj)).setText(DateUtils.getDate(PrintDataInfoActivity.this.object.getString("plan_time"), "yyyy-MM-dd HH:mm"));
							createTextView(R.id.bz, "remark");

						} else {
							// A non-"0" statusCode shows the server's msgText and leaves the form
							// unfilled.
							UIHelper.showTip(PrintDataInfoActivity.this, object.getString("msgText"));
						}

					} catch (JSONException e) {
						Log.d("jw", "====JSONException===" + e.toString());
						UIHelper.showTip(PrintDataInfoActivity.this, getResources().getString(R.string.data_error));
					} finally {
						UIHelper.closeProgressDialog();
					}
				}

				@Override
				public void onSuccess(JSONModel jsonModel) {

				}

				@Override
				public void onFail() {
					// Closes the dialog opened before the request, since no finally block runs on
					// this path.
					UIHelper.closeProgressDialog();
					UIHelper.showTip(PrintDataInfoActivity.this, getResources().getString(R.string.service_error));
				}
			});
		} else {
			UIHelper.showTip(this, getResources().getString(R.string.neterror));
		}
	}

	/**
	 * Sends the printer's reply: the status position (1 to 4), the notes, and the two paper counts
	 * from pepar1 and pepar2. On success the result is RESULT_OK, so the caller can refresh, and
	 * the screen closes. Any exception is logged and shown as the data_error tip.
	 */
	public void yzrDeal() {
		try {
			if (Networkstate.isNetworkAvailable(this)) {
				String content = print_content.getText().toString();

				// Position 0 is the placeholder prompt and is never sent.
				if (spn_state.getSelectedItemPosition() == 0) {
					UIHelper.showTip(this, "请选择印制状态");
				} else {
					UIHelper.showProgressDialog(this);
					Map<String, String> params = new HashMap<String, String>();
					params.put("service", "OaMobileBP.replyPrint");
					params.put("i_p_id", getIntent().getExtras().getString("dataid"));
					params.put("reply_status", spn_state.getSelectedItemPosition() + "");
					params.put("reply_content", content);
					params.put("use_paper", pepar1.getText().toString());
					params.put("graph_num", pepar2.getText().toString());
					Logger.d(params);

					ApiClient.getGeneralJson(this, params, new ApiCallback() {

						@Override
						public void onSuccessToJson(JSONObject jsonobject) {
							try {
								if ("0".equals(jsonobject.getString("statusCode"))) {
									UIHelper.showTip(PrintDataInfoActivity.this, "处理成功!");
									PrintDataInfoActivity.this.setResult(RESULT_OK);
									PrintDataInfoActivity.this.finish();
								} else {
									UIHelper.showTip(PrintDataInfoActivity.this, "处理失败!");
								}

							} catch (JSONException e) {
								UIHelper.showTip(PrintDataInfoActivity.this, getResources().getString(R.string.data_error));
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
							UIHelper.showTip(PrintDataInfoActivity.this, getResources().getString(R.string.service_error));
						}
					});

				}
			} else {
				UIHelper.showTip(this, getResources().getString(R.string.neterror));
			}
		} catch (Exception e) {
			Logger.d(e);
			UIHelper.showTip(this, getString(R.string.data_error));
		}
	}

	/**
	 * True when the appraisal form is active. It takes priority over isYZR in shenhe1.
	 */
	private boolean isReply = false;

	// 评论
	public void reply() {
		try {
			if (Networkstate.isNetworkAvailable(this)) {
				UIHelper.showProgressDialog(this);
				Map<String, String> params = new HashMap<String, String>();
				params.put("service", "OaMobileBP.appraisePrint");
				params.put("i_p_id", getIntent().getExtras().getString("dataid"));
				String appraise = "2";
				// Maps the radio choice to a rating: the first button gives "0", the second gives
				// "1", and neither checked gives "2". These are the same values getInfo maps to
				// the level0 to level2 icons.
				if (rdb_reply1.isChecked()) {
					appraise = "0";
				} else if (rdb_reply2.isChecked()) {
					appraise = "1";
				}
				params.put("appraise", appraise);
				params.put("remark", edt_reply.getText().toString());
				Logger.d(params);

				ApiClient.getGeneralJson(this, params, new ApiCallback() {

					@Override
					public void onSuccessToJson(JSONObject jsonobject) {
						try {
							if ("0".equals(jsonobject.getString("statusCode"))) {
								UIHelper.showTip(PrintDataInfoActivity.this, "评论成功!");
								PrintDataInfoActivity.this.setResult(RESULT_OK);
								PrintDataInfoActivity.this.finish();
							} else {
								UIHelper.showTip(PrintDataInfoActivity.this, "评论失败!");
							}

						} catch (JSONException e) {
							UIHelper.showTip(PrintDataInfoActivity.this, getResources().getString(R.string.data_error));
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
						UIHelper.showTip(PrintDataInfoActivity.this, getResources().getString(R.string.service_error));
					}
				});

			} else {
				UIHelper.showTip(this, getResources().getString(R.string.neterror));
			}
		} catch (Exception e) {
			Logger.d(e);
			UIHelper.showTip(this, getString(R.string.data_error));
		}
	}

	/**
	 * Click handler for the single action button. Its mode is chosen by the flags set in getInfo,
	 * in this order: appraisal, then printer handling, then the audit decision.
	 */
	public void shenhe1(View v) {
		if (isReply) {
			reply();
		} else if (isYZR) {
			yzrDeal();
		} else {
			if (Networkstate.isNetworkAvailable(this)) {
				UIHelper.showProgressDialog(this);
				Map<String, String> params = new HashMap<String, String>();
				params.put("service", "OaMobileBP.savePrintInfo");
				params.put("i_p_id", getIntent().getExtras().getString("dataid"));
				// An audit sends status "1" when the approve button is checked and "2" otherwise.
				// getInfo later shows any value other than "0" or "1" as not approved.
				params.put("status", rdg_ok.isChecked() ? "1" : "2");
				params.put("content", rp_content.getText().toString());
				Logger.d(params);
				ApiClient.getGeneralJson(this, params, new ApiCallback() {

					@Override
					public void onSuccessToJson(JSONObject jsonobject) {
						try {
							if ("0".equals(jsonobject.getString("statusCode"))) {
								UIHelper.showTip(PrintDataInfoActivity.this, "处理成功!");
								PrintDataInfoActivity.this.setResult(RESULT_OK);
								PrintDataInfoActivity.this.finish();
							} else {
								UIHelper.showTip(PrintDataInfoActivity.this, "处理失败!");
							}

						} catch (JSONException e) {
							UIHelper.showTip(PrintDataInfoActivity.this, getResources().getString(R.string.data_error));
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
						UIHelper.showTip(PrintDataInfoActivity.this, getResources().getString(R.string.service_error));
					}
				});

			} else {
				UIHelper.showTip(this, getResources().getString(R.string.neterror));
			}
		}
	}
}
