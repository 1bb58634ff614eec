/*
 * Shows one step of a document's processing flow and submits the user's decision for it. On create
 * it reads the document id from the launching intent and calls getInfo. getInfo fetches the step
 * data and, for each of the sections "0" to "3" present in the reply, shows that section's layout
 * through the matching init method and fills its opinion text, chosen people and state radios.
 * People pickers are opened with startChoosePerson, and an is* flag records which section asked so
 * that onActivityResult writes the returned id and name lists back to that section. Each of the
 * four *deal click handlers checks the network and input, packs a comma-separated args string and
 * posts it, then finishes with RESULT_OK when the reply status is "200".
 */
package com.elvifen.eduapp.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.elvifen.eduapp.BaseActivity;
import com.elvifen.eduapp.R;
import com.elvifen.eduapp.models.JSONModel;
import com.elvifen.eduapp.utils.ApiCallback;
import com.elvifen.eduapp.utils.ApiClient;
import com.elvifen.eduapp.utils.AsyncImageLoader;
import com.elvifen.eduapp.utils.Logger;
import com.elvifen.eduapp.utils.Networkstate;
import com.elvifen.eduapp.utils.StringUtils;
import com.elvifen.eduapp.utils.UIHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 公文处理
 */
@SuppressLint({ "WrongViewCast", "NewApi" })
public class DocFlowDealActivity extends BaseActivity {

	public SharedPreferences shared;

	public boolean needUpdate = false;
	StringBuffer chooseUserids = new StringBuffer("");
	StringBuffer chooseNameTemp;

	// Raw lists shared with the picker: they are sent as intent extras, replaced wholesale by the
	// picker's returned lists, and joined with "|" when qfrdeal sends reader ids.
	public ArrayList choosedTeachIds = new ArrayList();// 已经选择的已阅人员Ids
	public ArrayList choosedTeachNames = new ArrayList();// 已经选择的已阅人员名称

	// 已阅部分
	private CheckBox rb_teach;// 指定已阅人员
	private CheckBox rb_teach_all;// 全部已阅
	private EditText teach_edt;// 已阅人员名称edittext
	private EditText edt_zbrs;//主办人集合
	// Set just before the reader picker opens so onActivityResult knows the result belongs to the
	// reader field; it is tested after isqfr, iszbr and iscbr and cleared when used.
	private boolean isRead = false;// 是否是正在选择已阅人员
	
	private LinearLayout layout_qfr;

	private EditText edt_qfr_content;// 签发人意见

	private LinearLayout layout_zbr;

	private EditText edt_zbr_content;// 正办人意见
	private EditText edt_zbr_cbr;// 正办人选承办人名称
	private RadioGroup rdg_zbr_me_type;// 正办人自办部分
	private RadioButton rdb_zbr_ing;
	private RadioButton rdb_zbr_over;
	private RadioButton rdb_zbr_me;
	private RadioButton rdb_zbr_cbr;

	private LinearLayout layout_cbr;

	private EditText edt_cbr_content;// 承办人意见
	private EditText edt_cbr_clr;// 承办人选办理人名称
	private RadioGroup rdg_cbr_me_type;// 承办人自办部分
	private RadioButton rdb_cbr_ing;
	private RadioButton rdb_cbr_over;
	private RadioButton rdb_cbr_me;
	private RadioButton rdb_cbr_cbr;

	private LinearLayout layout_blr;

	private EditText edt_blr_content;// 办理人意见
	private RadioButton rdb_blr_ing;
	private RadioButton rdb_blr_over;

	// Document id from the "id" intent extra; it is the whole args of getInfo and the first args
	// field of documentRelease.
	private String newsid;
	private AsyncImageLoader loader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.doc_flow_deal);
		initTopView(this);
		top_title_txt.setText("公文处理");
		loader = new AsyncImageLoader(this);
		shared = getSharedPreferences("ELVIFEN_NEWAPP_SP",
				Context.MODE_PRIVATE);

		newsid = getIntent().getStringExtra("id");
		// The sections stay hidden and their view fields stay null until this request returns and
		// the init methods run, so every deal handler depends on it having succeeded.
		getInfo();
	}

	/**
	 * 签发人处理
	 * 
	 * @param readerFlg
	 * @param readids
	 * @param readnames
	 * @param ids
	 * @param names
	 * @param content
	 */
	private void initqfrDeal(String readerFlg, String readids,
			String readnames, String ids, String names, String content) {
		// Fills the qfr section. readerFlg "1" selects all readers and any other value selects
		// named readers. readids is "|"-separated and readnames "、"-separated as built in getInfo,
		// while ids and names are comma-separated.
		layout_qfr = (LinearLayout) findViewById(R.id.layout_qfr);
		layout_qfr.setVisibility(View.VISIBLE);
		edt_qfr_content = (EditText) findViewById(R.id.qfr_txt);
		edt_zbrs = (EditText) findViewById(R.id.zbr);
		// The picker opens with the current qfr lists so the chooser can start from the existing
		// selection.
		edt_zbrs.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				isqfr = true;
				startChoosePerson(choosedqfrIds, choosedqfrNames);
			}
		});
		// Html.fromHtml turns the stored HTML opinion into styled text, and the image getter built
		// from loader and this field resolves any img tags in it.
		edt_qfr_content.setText(Html.fromHtml(content,
				getimageGetter(loader, edt_qfr_content), null));
		edt_zbrs.setText(names);
		// These lists, not the text in edt_zbrs, decide what qfrdeal sends; the field text is only
		// for display.
		choosedqfrIds = StringUtils.Strings2List(ids, ",");
		choosedqfrNames = StringUtils.Strings2List(names, ",");
		
		// Both listeners are attached and teach_edt is found before either box is checked below,
		// because setChecked fires rbChangeListener, which touches teach_edt and the reader lists.
		rb_teach = (CheckBox) findViewById(R.id.rb_teach_one);
		rb_teach.setOnCheckedChangeListener(rbChangeListener);
		rb_teach_all = (CheckBox) findViewById(R.id.rb_teach_all);
		rb_teach_all.setOnCheckedChangeListener(rbChangeListener);
		teach_edt = (EditText) findViewById(R.id.edt_teach);
		// With readerFlg "1", checking rb_teach_all makes the listener hide and clear the reader
		// field and lists. Otherwise the named-reader field is shown and the lists are refilled
		// from the strings.
		if ("1".equals(readerFlg)) {
			rb_teach_all.setChecked(true);
		} else {
			rb_teach.setChecked(true);

			teach_edt.setText(readnames);

			// Example: readids "5|7" and readnames "A、B" give ids [5, 7] and names [A, B], in the
			// form the picker expects.
			String[] rids = StringUtils.split(readids, "|");
			String[] rnames = StringUtils.split(readnames, "、");
			for (int i = 0; i < rids.length; i++) {
				choosedTeachIds.add(rids[i]);
			}
			for (int i = 0; i < rnames.length; i++) {
				choosedTeachNames.add(rnames[i]);
			}
		}
		teach_edt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isRead = true;
				startChoosePerson(choosedTeachIds, choosedTeachNames);
			}
		});
	}

	/**
	 * 正办理人的信息
	 * 
	 * @param ids
	 * @param names
	 * @param content
	 * @param state
	 */
	private void initzbrDeal(String ids, String names, String content,
			String state) {
		// Shows the zbr section. ids and names are comma-separated, and state "3" checks the over
		// radio while any other value checks ing.
		layout_zbr = (LinearLayout) findViewById(R.id.layout_zbr);
		layout_zbr.setVisibility(View.VISIBLE);
		edt_zbr_content = (EditText) findViewById(R.id.zbr_txt);
		edt_zbr_cbr = (EditText) findViewById(R.id.zbr_cbr);
		edt_zbr_cbr.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				iszbr = true;
				startChoosePerson(choosedzbrIds, choosedzbrNames);
			}
		});
		rdg_zbr_me_type = (RadioGroup) findViewById(R.id.rdg_zbr_me_type);
		rdb_zbr_ing = (RadioButton) findViewById(R.id.rdb_zbr_ing);
		rdb_zbr_over = (RadioButton) findViewById(R.id.rdb_zbr_over);
		rdb_zbr_me = (RadioButton) findViewById(R.id.rdb_zbr_me);
		rdb_zbr_cbr = (RadioButton) findViewById(R.id.rdb_zbr_cbr);

		// Only the cbr/me pair gets the listener; the ing/over pair just holds the state that
		// zbrdeal reads.
		rdb_zbr_cbr.setOnCheckedChangeListener(rdb_checked_listener);
		rdb_zbr_me.setOnCheckedChangeListener(rdb_checked_listener);

		edt_zbr_content.setText(Html.fromHtml(content,
				getimageGetter(loader, edt_zbr_content), null));
		/** 正办理人的赋值 **/
		choosedzbrIds = StringUtils.Strings2List(ids, ",");
		choosedzbrNames = StringUtils.Strings2List(names, ",");

		if ("3".equals(state)) {
			rdb_zbr_over.setChecked(true);
		} else {
			rdb_zbr_ing.setChecked(true);
		}
	}

	/**
	 * 承办人的信息
	 * 
	 * @param ids
	 * @param names
	 * @param content
	 * @param state
	 */
	private void initcbrDeal(String ids, String names, String content,
			String state) {
		// Same set-up as initzbrDeal for the cbr section, writing into the cbr lists and using
		// edt_cbr_clr as the picker field.
		layout_cbr = (LinearLayout) findViewById(R.id.layout_cbr);
		layout_cbr.setVisibility(View.VISIBLE);
		edt_cbr_content = (EditText) findViewById(R.id.cbr_txt);
		edt_cbr_clr = (EditText) findViewById(R.id.cbr_clr);
		edt_cbr_clr.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				iscbr = true;
				startChoosePerson(choosedcbrIds, choosedcbrNames);
			}
		});

		rdg_cbr_me_type = (RadioGroup) findViewById(R.id.rdg_cbr_me_type);
		rdb_cbr_ing = (RadioButton) findViewById(R.id.rdb_cbr_ing);
		rdb_cbr_over = (RadioButton) findViewById(R.id.rdb_cbr_over);
		rdb_cbr_me = (RadioButton) findViewById(R.id.rdb_cbr_me);
		rdb_cbr_cbr = (RadioButton) findViewById(R.id.rdb_cbr_cbr);

		rdb_cbr_cbr.setOnCheckedChangeListener(rdb_checked_listener);
		rdb_cbr_me.setOnCheckedChangeListener(rdb_checked_listener);

		edt_cbr_content.setText(Html.fromHtml(content,
				getimageGetter(loader, edt_cbr_content), null));
		/** 承办人的赋值 **/
		choosedcbrIds = StringUtils.Strings2List(ids, ",");
		choosedcbrNames = StringUtils.Strings2List(names, ",");
		if ("3".equals(state)) {
			rdb_cbr_over.setChecked(true);
		} else {
			rdb_cbr_ing.setChecked(true);
		}
	}

	/**
	 * 办理人的信息
	 * 
	 * @param content
	 * @param state
	 */
	private void initblrDeal(String content, String state) {
		// The blr section has no people picker: only the opinion and the ing/over state, where "3"
		// selects over.
		layout_blr = (LinearLayout) findViewById(R.id.layout_blr);
		layout_blr.setVisibility(View.VISIBLE);
		edt_blr_content = (EditText) findViewById(R.id.blr_txt);
		rdb_blr_ing = (RadioButton) findViewById(R.id.rdb_blr_ing);
		rdb_blr_over = (RadioButton) findViewById(R.id.rdb_blr_over);
		edt_blr_content.setText(Html.fromHtml(content,
				getimageGetter(loader, edt_blr_content), null));

		if ("3".equals(state)) {
			rdb_blr_over.setChecked(true);
		} else {
			rdb_blr_ing.setChecked(true);
		}
	}

	/**
	 * 签发人处理点击响应函数
	 * 
	 * @param v
	 */
	public void qfrdeal(View v) {
		// Checks run in order: network, a non-empty trimmed opinion, then at least one chosen qfr
		// id. Each failure shows a tip and sends nothing, and any exception thrown while building
		// the request is only logged.
		try {
			if (Networkstate.isNetworkAvailable(this)) {
				String content = edt_qfr_content.getText().toString().trim();
				if (StringUtils.isNull(content)) {
					UIHelper.showTip(this, "请输入签发人意见");
				} else {
					Logger.d(choosedqfrIds.size());
					// Unlike the other handlers, this converts the editable text itself, so spans
					// and images loaded by fromHtml are kept in the HTML that is sent.
					String content1 = Html.toHtml(edt_qfr_content
							.getEditableText());
					if (choosedqfrIds.size() <= 0) {
						UIHelper.showTip(this, "请选择主办人");
					} else {
						// The buffer is a field reused on every tap, so it is cleared first;
						// without this a second submit after a failure would repeat the earlier
						// ids.
						chooseqfrUserids.setLength(0);
						// Ids are joined with "|" and no trailing separator, e.g. [5, 7] gives
						// "5|7".
						for (int i = 0; i < choosedqfrIds.size(); i++) {
							chooseqfrUserids.append(choosedqfrIds.get(i)
									.toString());
							if (i != choosedqfrIds.size() - 1) {
								chooseqfrUserids.append("|");
							}
						}
						// readFlag stays "1" when rb_teach is unchecked. With named readers it is
						// "4", and userids can still be empty if the field text or the list is
						// empty.
						String readFlag = "1";
						StringBuffer userids = new StringBuffer("");
						if (rb_teach.isChecked()) {
							readFlag = "4";
							String readerNames = teach_edt.getText().toString();

							if (!StringUtils.isNull(readerNames)
									&& choosedTeachIds != null
									&& choosedTeachIds.size() > 0) {
								for (int i = 0; i < choosedTeachIds.size(); i++) {
									userids.append(choosedTeachIds.get(i));
									if (i != choosedTeachIds.size() - 1) {
										userids.append("|");
									}
								}
							}
						}
						UIHelper.showProgressDialog(this);
						Map<String, String> params = new HashMap<String, String>();
						params.put("servicecode", "0205");
						params.put("method", "documentRelease");
						// args is split on commas, so commas inside the HTML are replaced by the
						// full-width "，" to keep it one field. Example: id "12", ids "5|7" and
						// readers off give "12,5|7,<html>,1," with an empty last field.
						params.put("args", newsid + ","
								+ chooseqfrUserids.toString() + "," + content1.replace(",", "，")
								+ "," + readFlag + "," + userids.toString());
						Logger.d(params);
						ApiClient.getGeneralJson(this, false, params,
								new ApiCallback() {

									@Override
									public void onSuccessToJson(JSONObject jsonobject) {
										try {
											Logger.d(jsonobject);
											// Only statusCode "200" counts as success; the
											// activity then returns RESULT_OK to its caller and
											// closes. The finally block closes the progress dialog
											// on every parse path.
											if ("200".equals(jsonobject
													.getString("statusCode"))) {
												UIHelper.showTip(
														DocFlowDealActivity.this,
														"处理成功！");
												DocFlowDealActivity.this
														.setResult(RESULT_OK);
												DocFlowDealActivity.this
														.finish();
											} else {
												UIHelper.showTip(
														DocFlowDealActivity.this,
														"处理失败！");
											}

										} catch (JSONException e) {
											Logger.d(e);
											UIHelper.showTip(
													DocFlowDealActivity.this,
													getResources().getString(
															R.string.data_error));
										} finally {
											UIHelper.closeProgressDialog();
										}
									}

									@Override
									public void onSuccess(JSONModel jsonModel) {
									}

									@Override
									public void onFail() {
										// On a transport failure this path closes the dialog
										// opened before the request.
										UIHelper.closeProgressDialog();
										UIHelper.showTip(
												DocFlowDealActivity.this,
												getResources().getString(
														R.string.service_error));
									}
								});
					}
				}
			} else {
				UIHelper.showTip(this,
						getResources().getString(R.string.neterror));
			}

		} catch (Exception e) {
			Logger.d(e);
		}
	}
	/**
	 * 正办人处理点击响应函数
	 * 
	 * @param v
	 */
	public void zbrdeal(View v) {
		// Builds a documentDeal request for the zbr step. The defaults are actionStatus "3" and
		// arrangeFlg "2" with no user ids.
		try {
			if (Networkstate.isNetworkAvailable(this)) {
				String content = edt_zbr_content.getText().toString().trim();
				if (StringUtils.isNull(content)) {
					UIHelper.showTip(this, "请输入主办人意见");
				} else {
					// Only the plain trimmed text is converted back to HTML here, so styling from
					// the loaded opinion is not carried over.
					content = Html.toHtml(new SpannableString(content));
					String actionStatus = "3";
					String arrangeFlg = "2";
					String userIdList = "";
					// Choosing the cbr radio requires text in the picker field; it sets arrangeFlg
					// "1", sends the joined ids and leaves actionStatus at "3". Otherwise a
					// checked ing radio gives actionStatus "2".
					if (rdb_zbr_cbr.isChecked()) {
						if (StringUtils.isNull(edt_zbr_cbr.getText().toString())) {
							UIHelper.showTip(this, "请选择承办人");
							return;
						}
						choosezbrUserids.setLength(0);
						for (int i = 0; i < choosedzbrIds.size(); i++) {
							choosezbrUserids.append(choosedzbrIds.get(i)
									.toString());
							if (i != choosedzbrIds.size() - 1) {
								choosezbrUserids.append("|");
							}
						}
						userIdList = choosezbrUserids.toString();
						arrangeFlg = "1";
					} else if (rdb_zbr_ing.isChecked()) {
						actionStatus = "2";
					}
					UIHelper.showProgressDialog(this);
					Map<String, String> params = new HashMap<String, String>();
					params.put("servicecode", "0205");
					params.put("method", "documentDeal");
					// Fields in order: mu id, step code "1", "|"-joined ids, arrangeFlg,
					// actionStatus and opinion. Example: mu id "9" with me and ing checked gives
					// "9,1,,2,2,<html>".
					params.put("args", zbr_muid + "," + "1," + userIdList + ","
							+ arrangeFlg + "," + actionStatus + "," + content.replace(",", "，"));
					Logger.d(params);
					ApiClient.getGeneralJson(this, false, params,
							new ApiCallback() {

								@Override
								public void onSuccessToJson(JSONObject jsonobject) {
									try {
										Logger.d(jsonobject);
										if ("200".equals(jsonobject
												.getString("statusCode"))) {
											UIHelper.showTip(
													DocFlowDealActivity.this,
													"处理成功！");
											DocFlowDealActivity.this
													.setResult(RESULT_OK);
											DocFlowDealActivity.this.finish();
										} else {
											UIHelper.showTip(
													DocFlowDealActivity.this,
													"处理失败！");
										}

									} catch (JSONException e) {
										UIHelper.showTip(
												DocFlowDealActivity.this,
												getResources()
														.getString(
																R.string.data_error));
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
									UIHelper.showTip(
											DocFlowDealActivity.this,
											getResources().getString(
													R.string.service_error));
								}
							});
				}
			} else {
				UIHelper.showTip(this,
						getResources().getString(R.string.neterror));
			}
		} catch (Exception e) {
			// Unlike qfrdeal, an unexpected exception here also shows the data error tip.
			Logger.d(e);
			UIHelper.showTip(this, getResources()
					.getString(R.string.data_error));
		}
	}
	/**
	 * 承办人处理点击响应函数
	 * 
	 * @param v
	 */
	public void cbrdeal(View v) {
		// Same flow as zbrdeal for the cbr section, with step code "2", the cbr lists and
		// cbr_muid; choosing the cbr radio requires text in edt_cbr_clr.
		try {
			if (Networkstate.isNetworkAvailable(this)) {
				String content = edt_cbr_content.getText().toString().trim();
				if (StringUtils.isNull(content)) {
					UIHelper.showTip(this, "请输入承办人意见");
				} else {
					content = Html.toHtml(new SpannableString(content));
					String actionStatus = "3";
					String arrangeFlg = "2";
					String userIdList = "";
					if (rdb_cbr_cbr.isChecked()) {
						if (StringUtils.isNull(edt_cbr_clr.getText().toString())) {
							UIHelper.showTip(this, "请选择办理人");
							return;
						}
						choosecbrUserids.setLength(0);
						for (int i = 0; i < choosedcbrIds.size(); i++) {
							choosecbrUserids.append(choosedcbrIds.get(i)
									.toString());
							if (i != choosedcbrIds.size() - 1) {
								choosecbrUserids.append("|");
							}
						}
						userIdList = choosecbrUserids.toString();
						arrangeFlg = "1";
					} else if (rdb_cbr_ing.isChecked()) {
						actionStatus = "2";
					}
					UIHelper.showProgressDialog(this);
					Map<String, String> params = new HashMap<String, String>();
					params.put("servicecode", "0205");
					params.put("method", "documentDeal");
					// Example: mu id "9" with the cbr radio and ids [5, 7] gives
					// "9,2,5|7,1,3,<html>".
					params.put("args", cbr_muid + "," + "2" + "," + userIdList
							+ "," + arrangeFlg + "," + actionStatus + ","
							+ content.replace(",", "，"));
					Logger.d(params);
					ApiClient.getGeneralJson(this, false, params,
							new ApiCallback() {

								@Override
								public void onSuccessToJson(JSONObject jsonobject) {
									try {
										Logger.d(jsonobject);
										if ("200".equals(jsonobject
												.getString("statusCode"))) {
											UIHelper.showTip(
													DocFlowDealActivity.this,
													"处理成功！");
											DocFlowDealActivity.this
													.setResult(RESULT_OK);
											DocFlowDealActivity.this.finish();
										} else {
											UIHelper.showTip(
													DocFlowDealActivity.this,
													"处理失败！");
										}

									} catch (JSONException e) {
										UIHelper.showTip(
												DocFlowDealActivity.this,
												getResources()
														.getString(
																R.string.data_error));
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
									UIHelper.showTip(
											DocFlowDealActivity.this,
											getResources().getString(
													R.string.service_error));
								}
							});
				}
			} else {
				UIHelper.showTip(this,
						getResources().getString(R.string.neterror));
			}
		} catch (Exception e) {
			Logger.d(e);
			UIHelper.showTip(this, getResources()
					.getString(R.string.data_error));
		}
	}

	/**
	 * 办理人处理点击响应函数
	 * 
	 * @param v
	 */
	public void blrdeal(View v) {
		// The blr step never assigns people: the user list is empty and arrangeFlg is fixed at
		// "2", so only actionStatus and the opinion vary.
		try {
			if (Networkstate.isNetworkAvailable(this)) {
				String content = edt_blr_content.getText().toString().trim();
				if (StringUtils.isNull(content)) {
					UIHelper.showTip(this, "请输入办理人意见");
				} else {
					content = Html.toHtml(new SpannableString(content));
					String actionStatus = "3";
					if (rdb_blr_ing.isChecked()) {
						actionStatus = "2";
					}
					UIHelper.showProgressDialog(this);
					Map<String, String> params = new HashMap<String, String>();
					params.put("servicecode", "0205");
					params.put("method", "documentDeal");
					// Example: mu id "9" with over checked gives "9,2,,2,3,<html>".
					params.put("args", blr_muid + "," + "2" + "," + "" + ","
							+ "2" + "," + actionStatus + "," + content.replace(",", "，"));
					Logger.d(params);
					ApiClient.getGeneralJson(this, false, params,
							new ApiCallback() {

								@Override
								public void onSuccessToJson(JSONObject jsonobject) {
									try {
										Logger.d(jsonobject);
										if ("200".equals(jsonobject
												.getString("statusCode"))) {
											UIHelper.showTip(
													DocFlowDealActivity.this,
													"处理成功！");
											DocFlowDealActivity.this
													.setResult(RESULT_OK);
											DocFlowDealActivity.this.finish();
										} else {
											UIHelper.showTip(
													DocFlowDealActivity.this,
													"处理失败！");
										}

									} catch (JSONException e) {
										UIHelper.showTip(
												DocFlowDealActivity.this,
												getResources()
														.getString(
																R.string.data_error));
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
									UIHelper.showTip(
											DocFlowDealActivity.this,
											getResources().getString(
													R.string.service_error));
								}
							});
				}
			} else {
				UIHelper.showTip(this,
						getResources().getString(R.string.neterror));
			}
		} catch (Exception e) {
			Logger.d(e);
			UIHelper.showTip(this, getResources()
					.getString(R.string.data_error));
		}
	}

	// 已阅人员方式（指定/全部）切换监听
	public CompoundButton.OnCheckedChangeListener rbChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// The two check boxes act as a pair: checking one unchecks the other, and that call
			// re-enters this listener for the other box.
			if (buttonView.getId() == R.id.rb_teach_one) {
				if (isChecked) {
					teach_edt.setVisibility(View.VISIBLE);
					rb_teach_all.setChecked(false);
				} else {
					// Unchecking the named box only hides the field; the ids stay in the list
					// until the all box is checked.
					teach_edt.setVisibility(View.GONE);
				}
			} else if (buttonView.getId() == R.id.rb_teach_all) {
				// Clearing the text and both lists here means a later switch back to named readers
				// starts empty, and qfrdeal then sends no reader ids.
				if (isChecked) {
					rb_teach.setChecked(false);
					teach_edt.setVisibility(View.GONE);
					teach_edt.setText("");
					choosedTeachIds.clear();
					choosedTeachNames.clear();
				}
			}
		}
	};
	// The mu ids come from the matching getInfo sections and are the first args field of
	// documentDeal; each stays "" if its section was absent.
	private String zbr_muid = "";
	// Each is* flag is set just before its picker opens and tells onActivityResult which section
	// the result is for.
	private boolean iszbr = false;
	private String cbr_id = "";
	private String cbr_muid = "";
	private boolean iscbr = false;
	private String blr_id = "";
	private String blr_muid = "";
	private boolean isblr = false;

	private boolean isqfr = false;
	
	/**
	 * 单选框事件处理监听函数
	 */
	private CompoundButton.OnCheckedChangeListener rdb_checked_listener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Shared by the zbr and cbr radios, and it acts only on checked events. The cbr radio
			// shows the picker field and hides the ing/over group, and the me radio does the
			// reverse.
			int id = buttonView.getId();
			if (id == R.id.rdb_zbr_cbr) {
				if (isChecked) {
					edt_zbr_cbr.setVisibility(View.VISIBLE);
					rdg_zbr_me_type.setVisibility(View.GONE);
				}
			} else if (id == R.id.rdb_zbr_me) {
				if (isChecked) {
					edt_zbr_cbr.setVisibility(View.GONE);
					rdg_zbr_me_type.setVisibility(View.VISIBLE);
				}
			}

			if (id == R.id.rdb_cbr_cbr) {
				if (isChecked) {
					edt_cbr_clr.setVisibility(View.VISIBLE);
					rdg_cbr_me_type.setVisibility(View.GONE);
				}
			} else if (id == R.id.rdb_cbr_me) {
				if (isChecked) {
					edt_cbr_clr.setVisibility(View.GONE);
					rdg_cbr_me_type.setVisibility(View.VISIBLE);
				}
			}

		}

	};

	/**
	 * 选择人员列表
	 */
	private void startChoosePerson(ArrayList ids, ArrayList names) {
		// Passes the current lists so the chooser can start with them, together with the fixed
		// user type 100 and request code 0, which onActivityResult checks.
		Intent intent = new Intent(this, ChoosePersonActivity.class);
		intent.putStringArrayListExtra("ids", ids);
		intent.putStringArrayListExtra("names", names);
		intent.putExtra("usertypeid", 100);
		intent.putExtra("title", "教师选择");
		startActivityForResult(intent, 0);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	// The join buffers are fields reused on every submit, and each handler clears its buffer
	// before appending.
	StringBuffer chooseqfrUserids = new StringBuffer("");

	public ArrayList choosedqfrIds = new ArrayList();// 已经选择主办人Ids
	public ArrayList choosedqfrNames = new ArrayList();// 已经选择主办人名称
	
	StringBuffer chooseqfrNameTemp;
	StringBuffer choosezbrUserids = new StringBuffer("");

	public ArrayList choosedzbrIds = new ArrayList();// 已经选择承办人Ids
	public ArrayList choosedzbrNames = new ArrayList();// 已经选择承办人名称

	StringBuffer choosezbrNameTemp;

	StringBuffer choosecbrUserids = new StringBuffer("");

	public ArrayList choosedcbrIds = new ArrayList();// 已经选择办理人Ids
	public ArrayList choosedcbrNames = new ArrayList();// 已经选择办理人名称

	StringBuffer choosecbrNameTemp;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 0 with result code 0 and non-null data is handled, so the chooser must
		// finish that way. The flags are tested in a fixed order, and only the first one that is
		// set is used and cleared.
		if (resultCode == 0 && requestCode == 0) {// 选择人员回执
			if (data != null) {
				if (isqfr) {// 签发人
					isqfr = false;
					// The lists are replaced by the returned ones, not merged, so the chooser must
					// return the full selection.
					choosedqfrIds = data
							.getStringArrayListExtra("ids");
					choosedqfrNames = data
							.getStringArrayListExtra("names");
					chooseqfrNameTemp = new StringBuffer("");

					// Names are joined with "、" after each one, e.g. [A, B] gives "A、B、"; an empty
					// id list clears the field.
					if (choosedqfrIds != null
							&& choosedqfrIds.size() > 0) {
						for (Object o : choosedqfrNames) {
							chooseqfrNameTemp.append(o.toString());
							chooseqfrNameTemp.append("、");
						}
					}

					edt_zbrs.setText(chooseqfrNameTemp.toString());
				} else if (iszbr) {// 正办人
					iszbr = false;
					choosedzbrIds = data.getStringArrayListExtra("ids");
					choosedzbrNames = data
							.getStringArrayListExtra("names");
					choosezbrNameTemp = new StringBuffer("");

					if (choosedzbrIds != null && choosedzbrIds.size() > 0) {
						for (Object o : choosedzbrNames) {
							choosezbrNameTemp.append(o.toString());
							choosezbrNameTemp.append("、");
						}
					}

					edt_zbr_cbr.setText(choosezbrNameTemp.toString());
				} else if (iscbr) {// 承办人
					iscbr = false;
					choosedcbrIds = data.getStringArrayListExtra("ids");
					choosedcbrNames = data
							.getStringArrayListExtra("names");
					choosecbrNameTemp = new StringBuffer("");

					if (choosedcbrIds != null && choosedcbrIds.size() > 0) {
						for (Object o : choosedcbrNames) {
							choosecbrNameTemp.append(o.toString());
							choosecbrNameTemp.append("、");
						}
					}

					edt_cbr_clr.setText(choosecbrNameTemp.toString());
				} else if (isRead) {
					isRead = false;
					choosedTeachIds = data.getStringArrayListExtra("ids");
					choosedTeachNames = data
							.getStringArrayListExtra("names");
					chooseNameTemp = new StringBuffer("");

					if (choosedTeachIds != null && choosedTeachIds.size() > 0) {
						for (Object o : choosedTeachNames) {
							chooseNameTemp.append(o.toString());
							chooseNameTemp.append("、");
						}
					}
					teach_edt.setText(chooseNameTemp.toString());
				}
			}
		}
	}

	/**
	 * 获取公文处理信息
	 */
	public void getInfo() {
		// Without a network connection it only shows a tip, and no section is shown.
		if (Networkstate.isNetworkAvailable(this)) {
			UIHelper.showProgressDialog(this);
			Map<String, String> params = new HashMap<String, String>();
			params.put("servicecode", "0205");
			params.put("method", "getDocumentDealMessage");
			params.put("args", newsid);
			Logger.d(params);
			ApiClient.getGeneralJson(this, false, params,
					new ApiCallback() {

						@Override
						public void onSuccessToJson(JSONObject jsonobject) {
							try {
								Logger.d(jsonobject);
								if ("200".equals(jsonobject
										.getString("statusCode"))) {
									// msg holds optional sections keyed "0" to "3"; each present
									// key shows one section, so a reply can show several at once.
									JSONObject msgObject = jsonobject
											.getJSONObject("msg");
									// Any exception inside this block, such as a missing required
									// key, ends set-up at that point: later sections stay hidden
									// and no tip is shown.
									try {
										JSONObject qfrObject = null;
										// 签发人
										if (!msgObject.isNull("0")) {
											qfrObject = msgObject
													.getJSONObject("0");
											// Readers are flattened into "|"-joined ids and
											// "、"-joined names for initqfrDeal to split again;
											// e.g. readers 5/A and 7/B give "5|7" and "A、B".
											StringBuffer readids = new StringBuffer(
													"");
											StringBuffer readnames = new StringBuffer(
													"");
											if (!qfrObject.isNull("readers")) {
												JSONArray readers = qfrObject
														.getJSONArray("readers");
												for (int i = 0; i < readers
														.length(); i++) {
													JSONObject obj = readers
															.getJSONObject(i);
													readids.append(obj
															.getString("user_id"));
													readnames.append(obj
															.getString("user_name"));
													if (i != readers.length() - 1) {
														readids.append("|");
														readnames.append("、");
													}
												}
											}
											// A null or absent readerFlg, userIdList or nameList
											// becomes "", but text is required and throws if
											// absent.
											initqfrDeal(
													qfrObject.isNull("readerFlg") ? ""
															:qfrObject.getString("readerFlg"),
													readids.toString(),
													readnames.toString(),
													qfrObject.isNull("userIdList") ? ""
															: qfrObject.getString("userIdList"),
													qfrObject.isNull("nameList") ? ""
															: qfrObject.getString("nameList"),
													qfrObject.getString("text"));

										}
										// 正办人
										if (!msgObject.isNull("1")) {
											qfrObject = msgObject
													.getJSONObject("1");
											// mu_id is kept for zbrdeal; text and action_status
											// are also required in this section.
											zbr_muid = qfrObject
													.getString("mu_id");
											initzbrDeal(
													qfrObject.isNull("userIdList") ? ""
															: qfrObject.getString("userIdList"),
													qfrObject.isNull("nameList") ? ""
															: qfrObject.getString("nameList"),
													qfrObject.getString("text"),
													qfrObject.getString("action_status"));

										}
										// 承办人
										if (!msgObject.isNull("2")) {
											qfrObject = msgObject
													.getJSONObject("2");
											cbr_muid = qfrObject
													.getString("mu_id");
											initcbrDeal(
													qfrObject.isNull("userIdList") ? ""
															: qfrObject.getString("userIdList"),
													qfrObject.isNull("nameList") ? ""
															: qfrObject.getString("nameList"),
													qfrObject.getString("text"),
													qfrObject.getString("action_status"));

										}
										// 办理人
										if (!msgObject.isNull("3")) {
											JSONObject qfrObject1 = msgObject
													.getJSONObject("3");
											// Same pattern in its own variable, storing mu_id for
											// blrdeal.
											blr_muid = qfrObject1
													.getString("mu_id");
											initblrDeal(
													qfrObject1.getString("text"),
													qfrObject1.getString("action_status"));
										}

									        } catch (Exception e) {
									        }

								} else {
									// On a non-200 reply the server's err text is shown; if err is
									// absent, the JSONException path shows the data error tip
									// instead.
									UIHelper.showTip(DocFlowDealActivity.this,
											jsonobject.getString("err"));
								}
							} catch (JSONException e) {
								Logger.d(e);
								UIHelper.showTip(DocFlowDealActivity.this,
										getResources().getString(
												R.string.data_error));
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
							UIHelper.showTip(DocFlowDealActivity.this,
									getResources().getString(
											R.string.service_error));
						}
					});
		} else {
			UIHelper.showTip(this, getResources().getString(R.string.neterror));
		}
	}

	
}
