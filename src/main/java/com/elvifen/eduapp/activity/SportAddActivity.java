/*
 * Adds a new sport record or edits an existing one. onCreate binds the views and calls loadData,
 * which asks service code 31 for the sport items, time options and selectable days. It builds
 * mainList (one row per item) and mainList1 (the time options), hands both to a SportaddAdapter,
 * and only then attaches the day chooser to btn3. When the title extra is the edit title that
 * SportInfoActivity sends, rows for the saved items are prefilled from the intent's parallel
 * lists. tiajiao reads each row's item and time choice back from the adapter, checks them, and
 * sends addSport or updateSport depending on whether an "id" extra is present.
 */
package com.elvifen.eduapp.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elvifen.eduapp.BaseActivity;
import com.elvifen.eduapp.R;
import com.elvifen.eduapp.adapter.SportaddAdapter;
import com.elvifen.eduapp.models.JSONModel;
import com.elvifen.eduapp.ui.LinearLayoutForListView;
import com.elvifen.eduapp.utils.ApiCallback;
import com.elvifen.eduapp.utils.ApiClient;
import com.elvifen.eduapp.utils.Networkstate;
import com.elvifen.eduapp.utils.StringUtils;
import com.elvifen.eduapp.utils.UIHelper;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SportAddActivity extends BaseActivity {

	private TextView t1;
	private Button btn3;
	private EditText t4;
	/**
	 * Day strings from dayMap, shown by the btn3 chooser; stays null until a load succeeds.
	 */
	String[] list;
	/**
	 * One map per item with keys item_id, item_name, s, t and t_n, in response order; tiajiao
	 * reads row i here to name the item in its tips.
	 */
	List<Map<String, String>> mainList = null;
	/**
	 * In edit mode, list_s, list_t and list_t_n hold the saved item ids, time ids and time texts;
	 * the same index in each describes one saved item.
	 */
	List<String> list_s;
	List<String> list_t;
	List<String> list_t_n;
	/**
	 * Time options with keys time_id and set_time, passed to the adapter with mainList.
	 */
	List<Map<String, String>> mainList1 = null;
	private LinearLayoutForListView lv_sp;
	/**
	 * Chosen day, sent as the last field of args; it comes from the "sportDate" extra in edit mode
	 * or from the chooser dialog.
	 */
	String sportDate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.activity_sport_add);
		initTopView(this);
		// The same title extra decides edit mode in loadData.
		top_title_txt.setText(getIntent().getStringExtra("title"));
		initView();
		// Runs after initView because the load callback writes to t4, btn3 and lv_sp.
		loadData();
	}

	private void loadData() {
		if (Networkstate.isNetworkAvailable(SportAddActivity.this)) {
			UIHelper.showProgressDialog(SportAddActivity.this);
			Map<String, String> params = new HashMap<String, String>();
			params.put("servicecode", "31");
			params.put("method", "getItemAndSportDate");

			ApiClient.getGeneralJsonTest(SportAddActivity.this, params,
					new ApiCallback() {

						@Override
						public void onSuccessToJson(JSONObject jsonobject) {

							try {
								Logger.json(jsonobject.toString());
								String statusCode = jsonobject
										.getString("statusCode");
								// Only status "200" builds the form; any other status shows a tip
								// and leaves the list empty.
								if ("200".equals(statusCode)) {


                                    mainList = new ArrayList<>();
									mainList1 = new ArrayList<>();
									Map<String, String> map;
									JSONObject json_m, json_j;
									JSONArray json_t;
									JSONArray json_s, json_d;
									int savedIndex;
									json_m = jsonobject.getJSONObject("msg");
									json_t = json_m.getJSONArray("timeMap");
									json_s = json_m.getJSONArray("itemMap");
									json_d = json_m.getJSONArray("dayMap");
									int num = json_s.length();

									// The compared text matches the title passed by
									// SportInfoActivity.tiajiao, so opening from the detail screen
									// selects edit mode.
									if (getIntent().getStringExtra("title")
											.equals("运动编辑")) {
										list_s = SportAddActivity.this.getIntent()
												.getStringArrayListExtra(
														"list_s");
										list_t = SportAddActivity.this.getIntent()
												.getStringArrayListExtra(
														"list_t");
										list_t_n = SportAddActivity.this.getIntent()
												.getStringArrayListExtra(
														"list_t_n");
										for (int i = 0; i < num; i++) {
											map = new HashMap<String, String>();
											savedIndex = -1;
											json_j = json_s.getJSONObject(i);
											String item_id = json_j
													.getString("item_id");
											map.put("item_id", item_id);
											map.put(
													"item_name",
													json_j.getString("item_name"));
											// The loop does not break, so if an id appears twice
											// the last match is used; e.g. list_s ["3","7"] with
											// item_id "7" gives savedIndex 1, so t comes from
											// list_t[1].
											for (int j = 0; j < list_s.size(); j++) {
												if (list_s.get(j)
														.equals(item_id)) {
													savedIndex = j;
												}
											}
											if (savedIndex >= 0) {
												// s is "c" for a saved item, and t and t_n carry its
												// saved time; every other row gets empty strings.
												map.put("s", "c");
												map.put("t", list_t.get(savedIndex));
												map.put("t_n", list_t_n.get(savedIndex));
											} else {
												map.put("s", "");
												map.put("t", "");
												map.put("t_n", "");
											}

											mainList.add(map);
										}
										// The remark and date are prefilled from the extras, not
										// from this response.
										t4.setText(getIntent().getStringExtra(
												"remark"));
										sportDate = getIntent().getStringExtra(
												"sportDate");
										btn3.setText(sportDate);
									} else {
										for (int i = 0; i < num; i++) {
											map = new HashMap<String, String>();
											json_j = json_s.getJSONObject(i);
											map.put("item_id",
													json_j.getString("item_id"));
											map.put(
													"item_name",
													json_j.getString("item_name"));
											map.put("s", "");
											map.put("t", "");
											map.put("t_n", "");
											mainList.add(map);
										}
									}

									// AlertDialog.Builder.setItems takes an array, so the day
									// strings are copied out of the JSON array.
									list = new String[json_d.length()];
									for (int i = 0; i < json_d.length(); i++) {
										list[i] = json_d.getString(i);
									}
									for (int i = 0; i < json_t.length(); i++) {
										map = new HashMap<String, String>();
										json_j = json_t.getJSONObject(i);
										map.put("time_id",
												json_j.getString("time_id"));
										map.put("set_time",
												json_j.getString("set_time"));
										mainList1.add(map);

									}
									adapter = new SportaddAdapter(
											SportAddActivity.this, mainList,
											mainList1);
									lv_sp.setAdapter(adapter);
									// The chooser is attached only after list has been filled, so
									// the dialog always reads the days from this load.
									btn3.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											AlertDialog.Builder builder = new AlertDialog.Builder(
													SportAddActivity.this,
													R.style.AlertDialog);
											builder.setTitle("选择时间");
											builder.setItems(
													list,
													new DialogInterface.OnClickListener() {

														@Override
														public void onClick(
																DialogInterface dialog,
																int position) {
															// position indexes list; the button text set here is
															// what tiajiao later checks for an empty date.
															sportDate = list[position];
															btn3.setText(sportDate);

														}
													});
											builder.show();

										}
									});

								} else {
									UIHelper.showTip(SportAddActivity.this,
											"数据异常!!!");
								}

							} catch (JSONException e) {
								// A missing key or wrong type ends here; finally closes the
								// progress dialog on both paths.
								Log.d("jw", "====JSONException===" + e.toString());
								UIHelper.showTip(
										SportAddActivity.this,
										SportAddActivity.this
												.getResources()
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
							// There is no finally block on this path, so the dialog is closed here
							// explicitly.
							UIHelper.closeProgressDialog();
							UIHelper.showTip(SportAddActivity.this,
									SportAddActivity.this.getResources()
											.getString(R.string.service_error));
						}
					});

		} else {
			UIHelper.showTip(SportAddActivity.this,
					getResources().getString(R.string.neterror));
		}
	}

	List<String> choose_s;
	List<String> choose_t;
	SportaddAdapter adapter;

	/**
	 * Validates the adapter's per-row choices and submits them. This reads adapter, which exists
	 * only after loadData has succeeded.
	 */
	public void tiajiao(View v) {
		if (Networkstate.isNetworkAvailable(SportAddActivity.this)) {
			try {
				UIHelper.showProgressDialog(SportAddActivity.this);
				Map<String, String> params = new HashMap<String, String>();
				params.put("servicecode", "31");
				// Without an "id" extra a new record is added; SportInfoActivity passes the record
				// id, which turns this into an update.
				if (StringUtils.isNull(getIntent().getStringExtra("id"))) {
					params.put("method", "addSport");
				} else {
					params.put("method", "updateSport");
				}

				// Both lists are compared against "-1" for "nothing chosen", and index i is used
				// with mainList.get(i), so they line up with the rows.
				choose_s = adapter.select_s();
				choose_t = adapter.select_t();
				// Selected items are joined as "#itemId-timeId" pairs
				StringBuffer stringBuffer = new StringBuffer();
				for (int i = 0; i < choose_s.size(); i++) {
					// A row with an item but no time stops the whole submit with a tip naming that
					// item; rows with neither choice are skipped.
					if (!choose_s.get(i).equals("-1")) {
						if (choose_t.get(i).equals("-1")) {
							UIHelper.showTip(
									SportAddActivity.this,
									mainList.get(i).get("item_name") + "未选择时间");
							UIHelper.closeProgressDialog();
							return;
						}
						// E.g. item 5 with time 2 and item 8 with time 1 give "#5-2#8-1";
						// substring(1) below drops the leading '#', giving "5-2#8-1".
						stringBuffer.append("#" + choose_s.get(i) + "-"
								+ choose_t.get(i));

					}
				}
				// The date is checked first and then the items, so when both are missing only the
				// date tip is shown.
				if (StringUtils.isNull(btn3.getText().toString().trim())) {
					UIHelper.showTip(SportAddActivity.this, "未选择运动时间");
					UIHelper.closeProgressDialog();
				} else if (stringBuffer.length() == 0) {
					UIHelper.showTip(SportAddActivity.this, "未选择运动项目");
					UIHelper.closeProgressDialog();
				} else {
					if (StringUtils.isNull(getIntent().getStringExtra("id"))) {
						// Add args are pairs,remark,date. Commas in the remark are replaced with
						// the full-width comma so the comma-separated field count stays fixed;
						// e.g. "a,b" is sent as "a，b".
						params.put(
								"args",
								stringBuffer.substring(1, stringBuffer.length())
										+ ","
										+ t4.getText().toString().trim().replace(",", "，")
										+ ","
										+ sportDate);
					} else {
						// Update args are pairs,id,userid,remark,date, with the record and user
						// ids taken from the extras.
						params.put(
								"args",
								stringBuffer.substring(1, stringBuffer.length())
										+ ","
										+ getIntent().getStringExtra("id")
										+ ","
										+ getIntent().getStringExtra("userid")
										+ "," + t4.getText().toString().trim().replace(",", "，")
										+ "," + sportDate);
					}

					ApiClient.getGeneralJsonTest(SportAddActivity.this,
							params, new ApiCallback() {

								@Override
								public void onSuccessToJson(JSONObject jsonobject) {

									try {
										Logger.json(jsonobject.toString());
										String statusCode = jsonobject
												.getString("statusCode");
										if ("200".equals(statusCode)) {
											UIHelper.showTip(
													SportAddActivity.this,
													"操作成功");
											// Result code 0 matches the check in
											// SportInfoActivity.onActivityResult, which reloads
											// the detail view.
											finish();
											setResult(0);
										} else {
											UIHelper.showTip(
													SportAddActivity.this,
													"操作失败");
										}

									} catch (JSONException e) {
										Log.d("jw",
												"====JSONException==="
														+ e.toString());
										UIHelper.showTip(
												SportAddActivity.this,
												SportAddActivity.this
														.getResources()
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
											SportAddActivity.this,
											SportAddActivity.this
													.getResources()
													.getString(
															R.string.service_error));
								}
							});
				}
			} catch (Exception e) {
				// Also catches failures before the request, such as a null adapter when no load
				// has succeeded, so the progress dialog still closes.
				UIHelper.closeProgressDialog();
				e.printStackTrace();
			}

		} else {
			UIHelper.showTip(SportAddActivity.this,
					getResources().getString(R.string.neterror));
		}

	}

	private void initView() {
		// t1 shows the "name" extra; btn3 shows the chosen date and opens the day chooser.
		t1 = (TextView) findViewById(R.id.t1);
		btn3 = (Button) findViewById(R.id.btn3);
		t4 = (EditText) findViewById(R.id.t4);
		lv_sp = (LinearLayoutForListView) findViewById(R.id.lv_sp);
		t1.setText(getIntent().getStringExtra("name"));
	}

}
