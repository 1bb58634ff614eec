/*
 * Lets a user enter one day's routine scores for one selected item across every class, then submit
 * them. getDataList sends dateStr and now_xm, then fills newstypelist and newsType for the item
 * picker and newslist for ClassManagementAddAdapter1, rebuilding the list view. Choosing a date or
 * an item rewrites dateStr or now_xm and reloads. tiajiao reads the adapter's list_c1 and list_b1,
 * which are index-aligned with newslist, checks each value and posts them as one joined string.
 */
package com.elvifen.eduapp.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.elvifen.eduapp.BaseActivity;
import com.elvifen.eduapp.R;
import com.elvifen.eduapp.adapter.ClassManagementAddAdapter1;
import com.elvifen.eduapp.models.JSONModel;
import com.elvifen.eduapp.ui.LinearLayoutForListView;
import com.elvifen.eduapp.utils.ApiCallback;
import com.elvifen.eduapp.utils.ApiClient;
import com.elvifen.eduapp.utils.Networkstate;
import com.elvifen.eduapp.utils.StringUtils;
import com.elvifen.eduapp.utils.UIHelper;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 班级常规添加
 */
public class ClassManagementAddActivity extends BaseActivity {
	private LinearLayoutForListView lf_cg;
	private Button btn_time;
	private Button btn_xm;
	private TextView tv_xma;
	/**
	 * Date sent as the first argument, as yyyy-MM-dd when built by the picker; it starts from the
	 * "dateStr" intent extra and is replaced by the server's now_time after every successful load.
	 */
	String dateStr;
	/**
	 * sc_sort of the selected item; empty until the first load picks the first item, and "998" or
	 * "999" switch both loading and submitting to the add or deduct paths.
	 */
	private String now_xm;
	/**
	 * Full score of the selected item as text; it is the default score for new rows and the amount
	 * deductions are subtracted from.
	 */
	private String full_score;
	private List<Map<String, String>> newslist = new ArrayList<Map<String, String>>();
	/**
	 * newstypelist and newsType are filled in the same loop, so index which in the picker points
	 * at the same item in both.
	 */
	private List<Map<String, String>> newstypelist = new ArrayList<Map<String, String>>();
	private String[] newsType;
	ClassManagementAddAdapter1 adapter;
	public List<String> list_c1 = new ArrayList<String>();
	public List<String> list_b1 = new ArrayList<String>();
	/**
	 * p1 is "0" when scores count up from the full score and "1" when input is deducted from it;
	 * p2 is only passed on to the adapter.
	 */
	String p1,p2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Pans the window instead of resizing it when the soft keyboard opens.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.classmanagementadd_1);
		initTopView(this);
		top_title_txt.setText("添加班级常规");// 设置标题
		dateStr = getIntent().getStringExtra("dateStr");
		lf_cg = (LinearLayoutForListView) findViewById(R.id.lf_cg);
		btn_time = (Button) findViewById(R.id.btn_time);
		btn_xm = (Button) findViewById(R.id.btn_xm);
		tv_xma = (TextView) findViewById(R.id.tv_xma);

		btn_time.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DatePickerClick();
			}
		});

		btn_xm.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder ab = new AlertDialog.Builder(
						ClassManagementAddActivity.this,
						R.style.AlertDialog);
				ab.setTitle("选择项目");
				ab.setItems(newsType, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// now_xm and full_score must be set before getDataList, because both the
						// request args and the rebuilt rows read them.
						now_xm = newstypelist.get(which).get("sc_sort");
						full_score = newstypelist.get(which).get("full_score");
						btn_xm.setText(newsType[which]);
						tv_xma.setText(newsType[which]+"("+newstypelist.get(which).get("full_score")+")");
						getDataList();
					}
				});
				ab.show();

			}
		});
		// On this first call now_xm is still null, so args becomes the date followed by ",null",
		// and the response handler takes its first-entry branch.
		getDataList();

	}

	/**
	 * 选择日期
	 */
	public void DatePickerClick() {
		// The dialog opens on today's date, not on the currently loaded dateStr.
		final Calendar cal = Calendar.getInstance();// 获取日历对象
		int year = cal.get(Calendar.YEAR);// 获取年月日
		int month = cal.get(Calendar.MONTH);
		int day = cal.get(Calendar.DAY_OF_MONTH);

		DatePickerDialog datePickerDialog = new DatePickerDialog(this,
				R.style.AlertDialog, new DatePickerDialog.OnDateSetListener() {
					// 日期被选择后被调用
					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {

						String dayStr;
						if (dayOfMonth < 10) {
							dayStr = "0" + dayOfMonth;
						} else {
							dayStr = Integer.toString(dayOfMonth);

						}

						// DatePicker months are 0-based, so one is added; with monthOfYear 2 and
						// dayOfMonth 5 the result ends in "-03-05".
						if (monthOfYear + 1 < 10) {
							dateStr = year + "-0" + (monthOfYear + 1) + "-"
									+ dayStr;
						} else {
							dateStr = year + "-" + (monthOfYear + 1) + "-"
									+ dayStr;

						}

						// Reload so the list shows the scores stored for the newly picked date.
						getDataList();
					}
				}, year, month, day);

		datePickerDialog.show();
	}

	/**
	 * 获取班级常规添加数据
	 */
	public void getDataList() {
		if (Networkstate.isNetworkAvailable(this)) {
			UIHelper.showProgressDialog(this);
			Map<String, String> params = new HashMap<String, String>();
			params.put("serviceCode", "25");
			params.put("method", "toAddAllClassScore");
			// Arguments are the date and item joined by a comma.
			params.put(
					"args",
					dateStr + "," + now_xm);
			ApiClient.getGeneralJsonTest(this, params,
					new ApiCallback() {
						@Override
						public void onSuccessToJson(JSONObject jsonobject) {
							Logger.json(jsonobject.toString());
							// Fresh lists so rows and items from the previous load are not
							// appended to.
							newslist = new ArrayList<Map<String, String>>();
							newstypelist = new ArrayList<Map<String, String>>();
							try {
								
									
									JSONObject messageJSON = jsonobject.getJSONObject("msg");
									//p1如果为1则代表总分递减减分，为0则递增加分
									//now_xm为空表示首次进入
									
									if (!StringUtils.isNull(now_xm)) {
										
											if (now_xm.equals("998")) {
												//998代表加分项
												p1 = "0";
											}else if (now_xm.equals("999")) {
												//999代表减分项
												p1 = "1";
											}else{
												p1 = messageJSON.getString("p1");
											}
										
									}else{
										//首次进入，使用服务端返回的p1
										p1 = messageJSON.getString("p1");
									}
									p2 = messageJSON.getString("p2");
									// The server's date wins over the local one, and the button
									// label follows it.
									dateStr = messageJSON.getString("now_time");
									btn_time.setText(dateStr);
									JSONArray datalist = messageJSON.getJSONArray("datalist");
									JSONArray itemslist = messageJSON.getJSONArray("itemslist");
									newsType = new String[itemslist.length()];
									
										for (int i = 0; i < itemslist.length(); i++) {
											Map<String, String> map = new HashMap<String, String>();
											JSONObject jsonobject2 = itemslist
													.getJSONObject(i);
											map.put("sc_sort", jsonobject2.getString("sc_sort"));
											map.put("item_id", jsonobject2.getString("item_id"));
											map.put("item_name", jsonobject2.getString("item_name"));
											map.put("pass_score", jsonobject2.getString("pass_score"));
											map.put("remark", jsonobject2.getString("remark"));
											map.put("full_score", jsonobject2.getString("full_score"));
											map.put("sort", jsonobject2.getString("sort"));
											
											newstypelist.add(map);
											newsType[i] = jsonobject2.getString("item_name");
										}
										
									
									
									
									//首次进入时默认选中第一项
									if (StringUtils.isNull(now_xm)) {
										now_xm=newstypelist.get(0).get("sc_sort");
										full_score=newstypelist.get(0).get("full_score");
										btn_xm.setText(newsType[0]);
										tv_xma.setText(newsType[0]+"("+newstypelist.get(0).get("full_score")+")");
										for (int i = 0; i < datalist.length(); i++) {
											Map<String, String> map = new HashMap<String, String>();
											JSONObject jsonobject2 = datalist
													.getJSONObject(i);
											// Per-item columns are named from sc_sort: an sc_sort
											// of "3" reads "sc3" and "rmk3" from each class row.
											map.put("sc", jsonobject2.getString("sc"+now_xm));
											map.put("rmk", jsonobject2.getString("rmk"+now_xm));
											map.put("class_id", jsonobject2.getString("class_id"));
											map.put("class_name", jsonobject2.getString("class_name"));
											map.put("full_score", full_score);
											// Default score is the full score when counting up,
											// "0" when deducting.
											if (p1.equals("0")) {
												map.put("score", full_score);
											}
											else{
												map.put("score", "0");
											}
											newslist.add(map);
										}
									}else{
										for (int i = 0; i < datalist.length(); i++) {
											Map<String, String> map = new HashMap<String, String>();
											JSONObject jsonobject2 = datalist
													.getJSONObject(i);
											// Add and deduct items read their own fixed columns
											// instead of the sc-prefixed ones.
											if (now_xm.equals("998")) {
												//加分项
												map.put("sc", jsonobject2.getString("score_add"));
												map.put("rmk", jsonobject2.getString("score_add_remark"));
											}else if (now_xm.equals("999")) {
												//减分项
												map.put("sc", jsonobject2.getString("score_del"));
												map.put("rmk", jsonobject2.getString("score_del_remark"));
											}else{
												map.put("sc", jsonobject2.getString("sc"+now_xm));
												map.put("rmk", jsonobject2.getString("rmk"+now_xm));
											}
											
											map.put("class_id", jsonobject2.getString("class_id"));
											map.put("class_name", jsonobject2.getString("class_name"));
											map.put("full_score", full_score);
											// Add and deduct items start with an empty score, so
											// the count-up or deduct default does not apply to
											// them.
											if (now_xm.equals("998")||now_xm.equals("999")) {
												map.put("score", "");
											}else{
												if (p1.equals("0")) {
													map.put("score", full_score);
												}
												else{
													map.put("score", "0");
												}
											}
											
											newslist.add(map);
										}
									}
									
									// A new adapter is built on every load; removeAllViews clears
									// the old rows first so they are not doubled.
									adapter = new ClassManagementAddAdapter1(
											ClassManagementAddActivity.this,
											newslist,p1,p2);
									lf_cg.removeAllViews();
									lf_cg.setAdapter(adapter);
									
						
									
							} catch (JSONException e) {
								// Any missing or mistyped key in msg lands here; finally closes
								// the progress dialog on both paths.
								UIHelper.showTip(ClassManagementAddActivity.this,
										getResources().getString(
												R.string.data_error));
								Logger.d(e.toString());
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
							UIHelper.showTip(ClassManagementAddActivity.this,
									getResources().getString(
											R.string.service_error));
						}
					});

		} else {
			UIHelper.showTip(this,
					getResources().getString(R.string.neterror));
		}

	}

	/**
	 * 提交
	 *
	 */
	public void tiajiao(View view) {
		if (Networkstate.isNetworkAvailable(this)) {
			UIHelper.showProgressDialog(this);
			// adapter stays null until a load has succeeded, so there is nothing to submit.
			if (adapter == null) {
				UIHelper.closeProgressDialog();
				UIHelper.showTip(ClassManagementAddActivity.this,
						getResources().getString(R.string.data_error));
				return;
			}
			// Entry i of these lists belongs to row i of newslist, which supplies the class_id.
			list_c1 = adapter.list_c1;
			list_b1 = adapter.list_b1;
			Map<String, String> params = new HashMap<String, String>();
			params.put("serviceCode", "25");
			params.put("method", "addAllClassScore");
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < list_c1.size(); i++) {
				String score = list_c1.get(i);
				//先判断是否有输入，没有则提交满分
				if (!StringUtils.isNull(score)) {
					//判断是否为负数，负数不允许输入
					double inputScore;
					try {
						inputScore = Double.parseDouble(score);
					} catch (NumberFormatException e) {
						UIHelper.closeProgressDialog();
						UIHelper.showTip(ClassManagementAddActivity.this,"请输入正确的数值!");
						return;
					}
					// Zero passes this check; only values below zero stop the submit, and any
					// earlier entries already built are discarded.
					if (inputScore<0) {
						UIHelper.closeProgressDialog();
						UIHelper.showTip(ClassManagementAddActivity.this,"请输入正数!");
						return;
					}
					//加减分项直接提交输入值
					if (now_xm.equals("998")) {
						sb.append(newslist.get(i).get("class_id")+"&@"+score+"&@"+list_b1.get(i)+"|");
					}else if (now_xm.equals("999")) {
						sb.append(newslist.get(i).get("class_id")+"&@"+score+"&@"+list_b1.get(i)+"|");
					}
					else{
						//扣分模式
						if (p1.equals("1")) {
							double pscore = Double.parseDouble(full_score)-Double.parseDouble(score);
							if (pscore<0) {
								UIHelper.closeProgressDialog();
								UIHelper.showTip(ClassManagementAddActivity.this,"输入的数值不能大于总分!");
								return;
							}else{
								score=String.valueOf(pscore);
							}
						}
						sb.append(newslist.get(i).get("class_id")+"&@"+score+"&@"+list_b1.get(i)+"|");
					}
				}else{
					sb.append(newslist.get(i).get("class_id")+"&@"+full_score+"&@"+list_b1.get(i)+"|");
				}
			}
			String classScores = sb.toString();
			// Removes the trailing "|". With no classes classScores is empty and args ends in
			// "dateStr,now_xm,".
			if (!StringUtils.isNull(classScores)) {
				params.put(
						"args",
						dateStr +","+now_xm+","
								+ classScores.substring(0, classScores.length() - 1));
			}else{
				params.put(
						"args",
						dateStr +","+now_xm+","
								+ classScores);
			}
			

			// Only the statusCode of the reply is checked.
			ApiClient.getGeneralJsonTest(this, params, new ApiCallback() {
				@Override
				public void onSuccessToJson(JSONObject jsonobject) {
					Logger.json(jsonobject.toString());
					try {

						if ("200".equals(jsonobject.getString("statusCode"))) {
							UIHelper.showTip(ClassManagementAddActivity.this,
									"添加成功!");
							// Result code 0 tells the calling screen the add finished before this
							// screen closes.
							setResult(0);
							finish();
						} else {
							UIHelper.showTip(ClassManagementAddActivity.this,
									"添加失败!");
						}

					} catch (JSONException e) {
						UIHelper.showTip(ClassManagementAddActivity.this,
								getResources().getString(R.string.data_error));
						Logger.d(e.toString());
					} finally {
						UIHelper.closeProgressDialog();
					}

				}

				@Override
				public void onSuccess(JSONModel jsonModel) {
				}

				@Override
				public void onFail() {
					// A failed request only closes the progress dialog and shows no message.
					UIHelper.closeProgressDialog();
				}
			});

		} else {
			UIHelper.showTip(this,
					getResources().getString(R.string.neterror));
		}
	}

}
