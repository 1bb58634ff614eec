/*
 * Collects a purchase request (type, name, department, quantity, total price, use, time, remark),
 * fills its spinners from a "getBaseConfig" call, and submits everything as one comma-joined
 * "args" string through the "add" method. When the config's purchaseFlg is "2", dealNextStup also
 * builds a next-step task section from the response's "rwlist", storing task ids and default
 * persons in view ids and tags (checkbox 26000+k, button 27000+k, person text 28000+k). The
 * broadcast receiver rewrites those tags when a person selection comes back, and getNextStup reads
 * them back into a JSON-shaped string. groupIDArray, innerChooseModel and outerChooseModel are set
 * by dealNextStup and read by the listeners, the receiver and getNextStup, so the section must be
 * built before baocun submits. The receiver is registered in onCreate and unregistered in
 * onDestroy.
 */
package com.elvifen.eduapp.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.elvifen.eduapp.BaseActivity;
import com.elvifen.eduapp.R;
import com.elvifen.eduapp.models.JSONModel;
import com.elvifen.eduapp.ui.TimePicker.TimerEditView;
import com.elvifen.eduapp.utils.ApiCallback;
import com.elvifen.eduapp.utils.ApiClient;
import com.elvifen.eduapp.utils.Logger;
import com.elvifen.eduapp.utils.Networkstate;
import com.elvifen.eduapp.utils.StringUtils;
import com.elvifen.eduapp.utils.UIHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申购 add
 */
public class ShoppingAddActivity extends BaseActivity {

	/**
	 * Log tag for the Log.d calls in this class.
	 */
	public static final String TAG = "jw";

	private TextView txtName;
	private EditText edtName, edtNum, edtPrice, edtRemark, edtWhy;
	private TimerEditView edtTime;
	private Spinner spType, spDept;

	/**
	 * Id arrays returned by initSpinner and indexed by spinner position in baocun; typeIds stays
	 * null until a "200" config response arrives, which is what baocun checks for.
	 */
	private String[] typeIds;
	private String[] deptIds;
	/**
	 * Set from the config; "2" turns on the flow spinner and next-step section and makes baocun
	 * append a flow id and next-step data to args.
	 */
	private String purchaseFlg = "";

	private String[] flowIDArray;// 流程id
	private Spinner sp_flow;
	public ScrollView scrolls;

	/**
	 * Holds the network check result; when false, init sends no request.
	 */
	boolean needUpdate = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 软键盘弹出时调整布局大小
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		setContentView(R.layout.shopping_add);
		initTopView(this);
		// The screen title comes from the "title" extra of the launching intent.
		top_title_txt.setText(getIntent().getStringExtra("title"));

		edtWhy = (EditText) findViewById(R.id.edt_why);
		edtNum = (EditText) findViewById(R.id.edt_num);
		edtPrice = (EditText) findViewById(R.id.edt_price);
		edtRemark = (EditText) findViewById(R.id.edt_remark);

		edtName = (EditText) findViewById(R.id.edt_name);
		txtName = (TextView) findViewById(R.id.txt_name);
		edtTime = (TimerEditView) findViewById(R.id.edt_time);
		// Date-time pattern handed to the time editor.
		edtTime.setType("yyyy-MM-dd HH:mm");
		scrolls = (ScrollView) findViewById(R.id.sc);

		spDept = getSpinnerByid(R.id.sp_dept);
		spType = getSpinnerByid(R.id.sp_type);
		// The applicant name is prefilled from shared preferences key "NAME", empty when absent.
		txtName.setText(base_sharedPreferences.getString("NAME", ""));

		// The config request is started before the receiver is registered; results arrive later
		// through the callback.
		init();
		// From API 33 (TIRAMISU) the receiver is registered with RECEIVER_NOT_EXPORTED; older
		// levels use the two-argument overload, which has no export flag.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(broadcastReceiver, intentFilter,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(broadcastReceiver, intentFilter);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		unregisterReceiver(broadcastReceiver);
	}

	public void init() {
		// Offline, no request is sent and only the network error toast appears.
		needUpdate = Networkstate.isNetworkAvailable(ShoppingAddActivity.this);
		if (needUpdate) {
			UIHelper.showProgressDialog(ShoppingAddActivity.this);
			Map<String, String> params = new HashMap<String, String>();
			params.put("servicecode", "0322");
			params.put("method", "getBaseConfig");
			ApiClient.getGeneralJson(this, false, params, new ApiCallback() {
				@Override
				public void onSuccessToJson(JSONObject jsonobject) {
					Log.d(TAG, jsonobject + "");
					try {
						// Only statusCode "200" fills the spinners; any other code leaves typeIds
						// null, so baocun stops at the category check.
						if ("200".equals(jsonobject.getString("statusCode"))) {
							JSONObject jsonObject = jsonobject
									.getJSONObject("msg");
							typeIds = initSpinner(ShoppingAddActivity.this,
									jsonObject, "typeMap", spType,
									"type_name", "type_id", true);
							// baocun treats position 0 of this spinner as no department chosen, so
							// the first entry is never submitted.
							deptIds = initSpinner(ShoppingAddActivity.this,
									jsonObject, "userDept", spDept,
									"dept_name", "dept_id", false, "请选择部门");
							purchaseFlg = StringUtils.getString(jsonObject,
									"purchaseFlg");
							// 申购流程
							if ("2".equals(purchaseFlg)) {
								// The flow spinner and next-step section are set up only under
								// flag "2"; otherwise sp_flow stays null, and baocun reads it only
								// under the same flag.
								sp_flow = getSpinnerByid(R.id.sp_flow);
								flowIDArray = initSpinner(
										ShoppingAddActivity.this, jsonObject,
										"lcxxlist", sp_flow, "strlcmc",
										"lnglcxxid", true);

								// next_ll and next_parent must be assigned before dealNextStup,
								// which shows, hides and fills them.
								next_ll = (LinearLayout) findViewById(R.id.next_ll);
								next_ll.setVisibility(View.VISIBLE);

								next_parent = (LinearLayout) findViewById(R.id.next_parent);
								dealNextStup(jsonObject,
										ShoppingAddActivity.this);
							}
						}
					} catch (JSONException e) {
						UIHelper.toast(
								ShoppingAddActivity.this,
								getResources().getString(
										R.string.data_error));
					} catch (Exception e) {
						e.printStackTrace();
						UIHelper.toast(
								ShoppingAddActivity.this,
								getResources().getString(
										R.string.data_error));
					} finally {
						// Runs on success and on parse failure, so the dialog closes either way.
						UIHelper.closeProgressDialog();
					}
				}

				@Override
				public void onSuccess(JSONModel jsonModel) {
				}

				@Override
				public void onFail() {
					UIHelper.closeProgressDialog();
					UIHelper.toast(ShoppingAddActivity.this,
							getResources().getString(R.string.service_error));
				}
			});
		} else {
			// Closes any dialog still showing, since no request was started in this branch.
			UIHelper.closeProgressDialog();
			UIHelper.toast(ShoppingAddActivity.this,
					getResources().getString(R.string.neterror));
		}
	}

	public LinearLayout next_ll; // 下步任务布局
	public LinearLayout next_parent; // 下步任务父布局
	/**
	 * Layout params that are created again for each checkbox and radio group and then changed
	 * further down.
	 */
	public LinearLayout.LayoutParams fjbtnparams; // 子任务控件布局参数
	// 任务办理对象
	public String bldx = "";
	// 外层任务是否多选
	public String outerChooseModel = "";
	// 内层任务是多选还是单选 ，1为单选 false 2位多选 true
	public int innerChooseModel = 1;
	/**
	 * Overwritten for every task in multi mode, so after the build these hold the last task's
	 * values; each checkbox and button keeps its own copy in its tags.
	 */
	public String personCount = "1";
	public String isMustChoosedPerson = "1";
	public String isMustChoosedAssignPerson = "1";

	/**
	 * First the group number of each entry, then replaced by the distinct numbers, one per row in
	 * next_parent.
	 */
	public int[] groupIDArray;
	/**
	 * Set by the checkbox listener to the row whose box was checked; getNextStup only checks that
	 * it is not negative.
	 */
	public int currentGroup = 0;// 当前组别 初始为第一组

	/**
	 * Replaced for each group in single mode and indexed by the radio group's stored selection
	 * position.
	 */
	public String[] isMustChoose;// 公用，
	public String[] choosePerson;// 公用，

	/**
	 * Passed to the selection screen as "lnglcbzids" and "lngywlzjbxxid"; nothing in this class
	 * assigns them.
	 */
	public String ywczpkids;// 公用，
	public String gwlzid;// 公用，

	// 所有被选中的任务索引
	public ArrayList<String> choosedItems = new ArrayList<String>();
	public JSONObject message = null;

	/**
	 * Counts each distinct value by a nested scan over the input; for example [3, 1, 3] gives
	 * {3=2, 1=1}, and the count sizes that group's arrays.
	 */
	public Map<Integer, Integer> tjGroup(int[] array) {
		Map<Integer, Integer> map = new HashMap<Integer, Integer>();
		int[] tempArray = setGroup(array);
		int num = 0;
		for (int i = 0; i < tempArray.length; i++) {
			for (int j = 0; j < array.length; j++) {
				if (tempArray[i] == array[j]) {
					num++;
				}
			}
			map.put(tempArray[i], num);
			num = 0;
		}
		return map;
	}

	/**
	 * Removes duplicates through a HashSet, so the result follows set iteration order, not input
	 * order; [3, 1, 3] yields the two values 1 and 3 in whatever order the set returns, and group
	 * rows are built in that order.
	 */
	public int[] setGroup(int[] array) {
		Set<Integer> mySet = new HashSet<Integer>();
		for (int s : array) {
			mySet.add(s);
		}
		int[] is = new int[mySet.size()];
		int index = 0;
		for (int s : mySet) {
			is[index] = s;
			index++;
		}
		return is;
	}

	/**
	 * Single mode keeps the last task's id fragment and person value here; the person text view
	 * starts with these, matching the radio button that is checked by default.
	 */
	String tempFlag1;
	String tempFlag2;

	/**
	 * Builds one row per distinct group inside next_parent from the "rwlist" object; any JSON
	 * error aborts the rest of the build and is only logged by the final catch, leaving whatever
	 * rows were already added.
	 */
	public void dealNextStup(JSONObject jsonObjectrwValue, Context context) {
		try {
			bldx = getString(R.string.bldx);
			JSONObject jsonObjectrw = jsonObjectrwValue.getJSONObject("rwlist");
			// chrxbrwdhdg_fq_all_exist 外层任务是否多选
			outerChooseModel = jsonObjectrw.getString("chrxbrwdhdg_fq_all_exist");

			// 获取子任务对象列表
			JSONArray jsonArrayxbrw = jsonObjectrw.getJSONArray("xbrwlist");
			// An empty task list hides the whole next-step area.
			if (jsonArrayxbrw.length() > 0) {
				next_ll.setVisibility(View.VISIBLE);
			} else {
				next_ll.setVisibility(View.GONE);
			}
			// Position of the current task inside its group; it is reset after each group row.
			int index = 0;
			LinearLayout temp_layout = null;
			String zrrid[];
			String[] lzgxid = null;
			String[] xbrwzrrtxt;
			String[] xbrwzrrlx;
			String[] xbrwzrrval;
			String[] xbrw_ids;

			// 遍历子任务
			for (int m = 0; m < jsonArrayxbrw.length(); m++) {
				JSONObject jsonObjectxbrw = jsonArrayxbrw.getJSONObject(m);
				// 获取子任务数组
				JSONArray nextListJson = jsonObjectxbrw
						.getJSONArray("lstGzlcLcrwlzgx");
				groupIDArray = new int[nextListJson.length()];

				for (int p = 0; p < nextListJson.length(); p++) {
					JSONObject jsonObjectlzgx = nextListJson.getJSONObject(p);

					// intzsxh is the group number shared by tasks in one group.
					int groupID = StringUtils.StrToInt(jsonObjectlzgx
							.getString("intzsxh"));
					groupIDArray[p] = groupID;
				}
				// intzsxh 流程任务组号，统计组别

				// 组别数量列表
				Map<Integer, Integer> numMap = tjGroup(groupIDArray);
				log("numMap=" + numMap.toString());
				// 去重
				groupIDArray = setGroup(groupIDArray);

				// Default person text, id, type and value for the task being read; reset before
				// each task.
				String defZrrText = "";
				String defZrrid = "";
				String defZrrlx = "";
				String defZrrValue = "";
				// Single mode only for exactly one group with outer "false"; for example groups
				// {1, 2} always give multi mode, and a single group with "true" also gives multi
				// mode.
				if (groupIDArray.length == 1) {
					if ("false".equals(outerChooseModel)) {
						innerChooseModel = 1;
					} else {
						innerChooseModel = 2;
					}
				} else {
					innerChooseModel = 2;
				}

				// One vertical row layout per distinct group; i is its position in next_parent.
				for (int i = 0; i < groupIDArray.length; i++) {
					LinearLayout next_item_layout = new LinearLayout(context);
					// Tag i+626 lets the checkbox listener match a checked box to its row by
					// comparing with the child index plus 626.
					next_item_layout.setTag(R.id.tag_first, i + 626);
					// 子办任务可以多选或只有一个单选组时整体高亮
					if ((groupIDArray.length >= 1 && "true"
							.equals(outerChooseModel))
							|| (groupIDArray.length == 1 && "false"
									.equals(outerChooseModel))) {
						// When boxes in any row may be combined, or there is only one radio group,
						// the whole parent is highlighted; otherwise the first row starts pressed
						// and the others normal, and checking a box moves the highlight.
						next_parent.setBackgroundResource(R.drawable.bg_text_press);

					} else {
						if (i == 0) {
							next_item_layout
									.setBackgroundResource(R.drawable.bg_text_press);
						} else {
							next_item_layout
									.setBackgroundResource(R.drawable.bg_text_normal);
						}
					}

					next_item_layout.setOrientation(LinearLayout.VERTICAL);
					LinearLayout.LayoutParams lLayoutlayoutParams = new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					next_item_layout.setLayoutParams(lLayoutlayoutParams);

					// 组中任务个数
					String[] xbrwmc = new String[numMap.get(groupIDArray[i])];
					// Arrays sized by the number of tasks in this group and filled at positions
					// counted by index.
					isMustChoose = new String[numMap.get(groupIDArray[i])];
					choosePerson = new String[numMap.get(groupIDArray[i])];
					xbrwzrrval = new String[numMap.get(groupIDArray[i])];
					xbrwzrrtxt = new String[numMap.get(groupIDArray[i])];
					xbrwzrrlx = new String[numMap.get(groupIDArray[i])];
					xbrw_ids = new String[numMap.get(groupIDArray[i])];
					lzgxid = new String[numMap.get(groupIDArray[i])];
					zrrid = new String[numMap.get(groupIDArray[i])];
					// Scans the whole list again and keeps the entries of this group, so k is the
					// position in the full list and the 26000/27000/28000 ids stay unique across
					// groups.
					for (int k = 0; k < nextListJson.length(); k++) {
						JSONObject nextObject = nextListJson.getJSONObject(k);
						if (groupIDArray[i] == StringUtils
								.StrToInt(nextObject.getString("intzsxh"))) {
							defZrrText = "";
							defZrrValue = "";
							defZrrid = "";
							defZrrlx = "";
							// A fresh horizontal holder for each matching task; it shares the
							// row's match-parent params.
							temp_layout = new LinearLayout(context);
							temp_layout.setLayoutParams(lLayoutlayoutParams);
							log("第" + groupIDArray[i] + "组"
									+ "    第" + (k + 1) + "项"
									+ "**"
									+ StringUtils.StrToInt(nextObject
											.getString("intzsxh")));

							// Single mode only collects values into the arrays here; the radio
							// group is built after the scan.
							if (innerChooseModel == 1) {
								xbrwmc[index] = nextObject
										.getString("strlcrwmc_xb");

								isMustChoose[index] = nextObject
										.getString("chrbxxzczz");
								choosePerson[index] = nextObject
										.getString("intczzgsbz");
								lzgxid[index] = nextObject
										.getString("lnglcrwlzgxid");
								// When existzrr is "true", jsonxbzrr is a JSON string whose
								// "xbzrr" array lists the default persons.
								if (nextObject.getString("existzrr").equals("true")) {
									JSONObject xbzrr = new JSONObject(
											nextObject.getString("jsonxbzrr"));
									Logger.d("xbzrr ====" + xbzrr.toString());
									JSONArray jsonArrayzrr = xbzrr
											.getJSONArray("xbzrr");
									for (int n = 0; n < jsonArrayzrr.length(); n++) {
										JSONObject zrr = jsonArrayzrr
												.getJSONObject(n);

										// The first person starts each value and later ones are
										// appended after commas; two persons A and B give text
										// "A,B" and a value of two objects joined by a comma,
										// ready to sit inside the "xbzrr" brackets.
										if ("".equals(defZrrText)) {
											defZrrText = zrr
													.getString("strzrzmc");
											defZrrlx = zrr
													.getString("chrzrzlx");
											defZrrid = zrr
													.getString("strzrzid");
											defZrrValue = "{" + "\"lnglcbzid\":\""
													+ zrr.getString("lnglcbzid")
													+ "\","
													+ "\"lnglcrwlzgxid\":\""
													+ zrr.getString("lnglcrwlzgxid")
													+ "\","
													+ "\"chrzrzlx\":\""
													+ zrr.getString("chrzrzlx")
													+ "\","
													+ "\"strzrzmc\":\""
													+ zrr.getString("strzrzmc")
													+ "\","
													+ "\"strzrzid\":\""
													+ zrr.getString("strzrzid")
													+ "\","
													+ "\"lnglclzczid\":\""
													+ zrr.getString("lnglclzczid")
													+ "\"}";
										} else {
											defZrrText += "," + zrr.getString("strzrzmc");
											defZrrlx += "," + zrr.getString("chrzrzlx");
											defZrrid += "," + zrr.getString("strzrzid");
											defZrrValue += "," + "{" + "\"lnglcbzid\":\""
													+ zrr.getString("lnglcbzid")
													+ "\","
													+ "\"lnglcrwlzgxid\":\""
													+ zrr.getString("lnglcrwlzgxid")
													+ "\","
													+ "\"chrzrzlx\":\""
													+ zrr.getString("chrzrzlx")
													+ "\","
													+ "\"strzrzmc\":\""
													+ zrr.getString("strzrzmc")
													+ "\","
													+ "\"strzrzid\":\""
													+ zrr.getString("strzrzid")
													+ "\","
													+ "\"lnglclzczid\":\""
													+ zrr.getString("lnglclzczid")
													+ "\"}";
										}
										tempFlag2 = defZrrValue;
									}
								}
								Logger.d("defZrrText ====" + defZrrText);
								Logger.d("defZrrValue ====" + defZrrValue);
								Logger.d("defZrrlx ====" + defZrrlx);
								Logger.d("defZrrid ====" + defZrrid);
								// Stored at this task's position so the radio listener can look
								// them up by the checked button's tag.
								xbrwzrrval[index] = defZrrValue;
								tempFlag2 = defZrrValue;
								zrrid[index] = defZrrid;
								xbrwzrrtxt[index] = defZrrText;
								xbrwzrrlx[index] = defZrrlx;
								// A brace-less key/value fragment; getNextStup wraps it in braces
								// and adds the "xbzrr" list, giving for example
								// {"lnglcrwlzgxid":"5","lngxyblcrwid":"9","lnglcbzidfs":"2","xbzrr":[...]}.
								tempFlag1 = "\"lnglcrwlzgxid\":\""
										+ nextObject.getString("lnglcrwlzgxid")
										+ "\",";
								tempFlag1 += "\"lngxyblcrwid\":\""
										+ nextObject.getString("lngxyblcrwid")
										+ "\",";
								tempFlag1 += "\"lnglcbzidfs\":\""
										+ nextObject.getString("lnglcbzidfs") + "\"";
								xbrw_ids[index] = tempFlag1;
								Logger.d("单选任务 ====xbrwzrrtxt="
										+ xbrwzrrtxt.length);
								Logger.d("tempFlag1=      " + tempFlag1);

							} else if (innerChooseModel == 2) {
								// 多选：每个任务一个复选框

								isMustChoosedPerson = nextObject
										.getString("chrbxxzczz");
								isMustChoosedAssignPerson = nextObject
										.getString("chrznxzqsczz");
								personCount = nextObject
										.getString("intczzgsbz");

								CheckBox cbox = new CheckBox(context);

								Drawable drawable = ((Activity) context)
										.getResources().getDrawable(
												R.drawable.checkbox_selector);
								cbox.setButtonDrawable(drawable);

								// Id 26000+k is how getNextStup finds the box and how the receiver
								// reaches it from the text id minus 2000.
								cbox.setId(k + 26000);
								cbox.setText(nextObject
										.getString("strlcrwmc_xb"));
								cbox.setTextColor(Color.BLACK);
								// tag_first names the row; tag_second "1" makes getNextStup
								// require a person before this box counts.
								cbox.setTag(R.id.tag_first, i + 626);
								cbox.setTag(R.id.tag_second,
										isMustChoosedPerson);
								cbox.setTag(R.id.tag_three,
										isMustChoosedAssignPerson);
								cbox.setGravity(Gravity.CENTER_VERTICAL
										| Gravity.LEFT);

								// Width 0 with weight 2 lets the box share the holder's width by
								// weight.
								fjbtnparams = new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.WRAP_CONTENT,
										LinearLayout.LayoutParams.WRAP_CONTENT);
								fjbtnparams.width = 0;
								fjbtnparams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
								fjbtnparams.weight = 2;
								cbox.setLayoutParams(fjbtnparams);

								// Same fragment shape as tempFlag1, kept on the box and on this
								// task's text view.
								String xbrwids;
								xbrwids = "\"lnglcrwlzgxid\":\""
										+ nextObject.getString("lnglcrwlzgxid")
										+ "\",";
								xbrwids += "\"lngxyblcrwid\":\""
										+ nextObject.getString("lngxyblcrwid")
										+ "\",";
								xbrwids += "\"lnglcbzidfs\":\""
										+ nextObject.getString("lnglcbzidfs")
										+ "\"";

								cbox.setTag(xbrwids);
								// Fires only when a box is checked in multi mode with more than
								// one group and outer "false"; it highlights the box's row, sets
								// currentGroup, and unchecks the boxes in every other row.
								cbox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

									@Override
									public void onCheckedChanged(
											CompoundButton buttonView,
											boolean isChecked) {
										try {
											// 分组单选时，选中一组则取消其它组
											if (isChecked
													&& !((groupIDArray.length >= 1 && "true"
															.equals(outerChooseModel)) || (groupIDArray.length == 1 && "false"
															.equals(outerChooseModel)))) {
												String tag = buttonView
														.getTag(R.id.tag_first)
														.toString();
												// Walks row → task holder → checkbox; the unchecks
												// it causes call this listener again with isChecked
												// false, which does nothing.
												for (int j = 0; j < next_parent
														.getChildCount(); j++) {
													View v = next_parent
															.getChildAt(j);
													if (v instanceof LinearLayout) {
														// 背景设置
														if (String
																.valueOf(j + 626)
																.equals(tag)) {
															v.setBackgroundResource(R.drawable.bg_text_press);
															currentGroup = j;
														} else {
															v.setBackgroundResource(R.drawable.bg_text_normal);
															for (int l = 0; l < ((LinearLayout) v)
																	.getChildCount(); l++) {
																View chbl = ((LinearLayout) v)
																		.getChildAt(l);
																if (chbl instanceof LinearLayout) {
																	for (int x = 0; x < ((LinearLayout) chbl)
																			.getChildCount(); x++) {
																		View chb = ((LinearLayout) chbl)
																				.getChildAt(x);
																		if (chb instanceof CheckBox) {
																			((CheckBox) chb)
																					.setChecked(false);
																		}
																	}
																}
															}
														}
													}
												}
											}
										} catch (Exception e) {
											Logger.d(e);
										}
									}
								});
								temp_layout.addView(cbox);
								// 判断是否存在默认人

								if (nextObject.getString("existzrr").equals(
										"true")) {
									// Defaults are reset before reading this task's persons, so
									// tasks without defaults keep empty values.
									defZrrText = "";
									defZrrValue = "";
									defZrrid = "";
									defZrrlx = "";
									JSONObject xbzrr = new JSONObject(
											nextObject.getString("jsonxbzrr"));
									Logger.d("xbzrr ====" + xbzrr.toString());

									JSONArray jsonArrayzrr = xbzrr
											.getJSONArray("xbzrr");
									for (int n = 0; n < jsonArrayzrr.length(); n++) {
										JSONObject zrr = jsonArrayzrr
												.getJSONObject(n);

										if ("".equals(defZrrText)) {
											defZrrText = zrr
													.getString("strzrzmc");
											defZrrid = zrr
													.getString("strzrzid");
											defZrrlx = zrr
													.getString("chrzrzlx");
											defZrrValue = "{" + "\"lnglcbzid\":\""
													+ zrr.getString("lnglcbzid")
													+ "\","
													+ "\"lnglcrwlzgxid\":\""
													+ zrr.getString("lnglcrwlzgxid")
													+ "\","
													+ "\"chrzrzlx\":\""
													+ zrr.getString("chrzrzlx")
													+ "\","
													+ "\"strzrzmc\":\""
													+ zrr.getString("strzrzmc")
													+ "\","
													+ "\"strzrzid\":\""
													+ zrr.getString("strzrzid")
													+ "\","
													+ "\"lnglclzczid\":\""
													+ zrr.getString("lnglclzczid")
													+ "\"}";
										} else {
											defZrrText += "," + zrr.getString("strzrzmc");
											defZrrid += "," + zrr.getString("strzrzid");
											defZrrlx += "," + zrr.getString("chrzrzlx");
											defZrrValue += "," + "{" + "\"lnglcbzid\":\""
													+ zrr.getString("lnglcbzid")
													+ "\","
													+ "\"lnglcrwlzgxid\":\""
													+ zrr.getString("lnglcrwlzgxid")
													+ "\","
													+ "\"chrzrzlx\":\""
													+ zrr.getString("chrzrzlx")
													+ "\","
													+ "\"strzrzmc\":\""
													+ zrr.getString("strzrzmc")
													+ "\","
													+ "\"strzrzid\":\""
													+ zrr.getString("strzrzid")
													+ "\","
													+ "\"lnglclzczid\":\""
													+ zrr.getString("lnglclzczid")
													+ "\"}";
										}
									}
								}
								// For task k the ids are checkbox 26000+k, button 27000+k and text
								// 28000+k; k = 2 gives 26002, 27002 and 28002.
								Button btzrr = new Button(context);
								btzrr.setId(k + 27000);
								btzrr.setText("选择办理对象");
								btzrr.setBackgroundResource(R.drawable.small_btn);
								btzrr.setTextColor(Color.BLACK);
								btzrr.setGravity(Gravity.CENTER);
								// Sent as "txtid", so the result broadcast names the text view to
								// update, and the receiver derives the button and box from it.
								btzrr.setTag(R.id.tag_first, k + 28000);
								btzrr.setTag(R.id.tag_second,
										nextObject.getString("lnglcrwlzgxid"));
								// Stored as text==id==type; with no default person this is "====",
								// which onClick treats as no defaults.
								btzrr.setTag(
										R.id.tag_three,
										defZrrText + "==" + defZrrid + "=="
												+ defZrrlx);
								// Sent as the "flag" extra.
								btzrr.setTag(R.id.tag_four, personCount);
								btzrr.setTag(R.id.tag_five, i + 626);

								// fjbtnparams is still the object held by the checkbox, so these
								// assignments change the checkbox's layout; the button uses the
								// separate params built here.
								fjbtnparams.gravity = Gravity.CENTER_VERTICAL
										| Gravity.RIGHT;
								LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.WRAP_CONTENT,
										LinearLayout.LayoutParams.WRAP_CONTENT);
								fjbtnparams.width = 0;
								fjbtnparams.weight = 1;
								btzrr.setLayoutParams(params);
								btzrr.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										Logger.d("btzrr===" + v.getTag(R.id.tag_first));
										String txtid = String.valueOf(v.getTag(R.id.tag_first));
										Intent intent = new Intent();
										intent.putExtra("txtid", txtid);
										intent.putExtra("lnglcrwlzgxids", String.valueOf(v.getTag(R.id.tag_second)));
										intent.putExtra("lnglcbzids", ywczpkids);
										intent.putExtra("lngywlzjbxxid", gwlzid);
										intent.putExtra("flag", v.getTag(R.id.tag_four).toString());
										String zrr = StringUtils.formatString(String.valueOf(v.getTag(R.id.tag_three)));
										Log.d(TAG, "zrr===" + zrr);
										// Empty, "null" or a value containing "====" sends empty
										// defaults; otherwise "A==7==1" splits into defaulttxt A,
										// defaultval 7 and defaultlx 1.
										if ("".equals(zrr) || zrr == null || "null".equals(zrr)|| zrr.lastIndexOf("====")>=0) {
											intent.putExtra("defaulttxt","");
											intent.putExtra("defaultval","");
											intent.putExtra("defaultlx","");
											intent.putExtra("defaultvalue","");
										} else {
											intent.putExtra("defaulttxt",zrr.split("==")[0]);
											intent.putExtra("defaultval",zrr.split("==")[1]);
											intent.putExtra("defaultlx",zrr.split("==")[2]);
										}
										intent.setClass(context, GwselectRyActivity.class);
										context.startActivity(intent);
									}
								});
								// 设置为不可修改时不显示选择按钮

								if ("2".equals(isMustChoosedAssignPerson)) {
									// 必须以推荐人为准
								} else {
									// 显示选择按钮
									temp_layout.addView(btzrr);
								}

								// Each task adds exactly three children to its row (holder, person
								// text, divider), and getNextStup counts tasks from this.
								next_item_layout.addView(temp_layout);

								TextView tvzrr = new TextView(context);
								// Person text for this task; tag_first holds the id fragment and
								// tag_second the person objects that getNextStup wraps into one
								// task entry.
								tvzrr.setId(k + 28000);
								tvzrr.setTextColor(Color.BLACK);
								tvzrr.setText(bldx + defZrrText);
								tvzrr.setTag(R.id.tag_first, xbrwids);
								tvzrr.setTag(R.id.tag_second, defZrrValue);

								next_item_layout.addView(tvzrr);

								// 分割线部分
								TextView line = new TextView(context);
								line.setBackgroundResource(R.drawable.list_divider);
								// Divider three pixels high across the row.
								LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.MATCH_PARENT,
										3);
								line.setLayoutParams(lparams);
								next_item_layout.addView(line);
							}
							// Advances for every matching task in either mode.
							index++;

						}

					}

					// Single mode arises only with exactly one group, so i is 0 here, and the
					// button and text view below carry ids 27000 and 28000, which the radio
					// listener looks up.
					if (innerChooseModel == 1) {
						RadioGroup spxbrw = new RadioGroup(context);
						spxbrw.setId(R.id.my_29000);
						// 默认办理人
						spxbrw.setTag(R.id.tag_first, xbrwzrrtxt);
						spxbrw.setTag(R.id.tag_second, xbrwzrrval);
						spxbrw.setTag(R.id.tag_three, xbrw_ids);
						spxbrw.setTag(R.id.tag_four, lzgxid);
						spxbrw.setTag(R.id.tag_five, xbrwzrrlx);
						spxbrw.setTag(R.id.tag_six, zrrid);
						// about_body holds the checked position, starting at 0; getNextStup and
						// the button read it to index isMustChoose and choosePerson.
						spxbrw.setTag(R.id.about_body, 0);

						fjbtnparams = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						fjbtnparams.width = 0;
						fjbtnparams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
						fjbtnparams.weight = 2;
						spxbrw.setLayoutParams(fjbtnparams);
						for (int j = 0; j < xbrwmc.length; j++) {
							RadioButton cbox = new RadioButton(context);
							Drawable drawable = ((Activity) context)
									.getResources().getDrawable(
											R.drawable.radiobutton_selector);
							cbox.setButtonDrawable(drawable);
							cbox.setText(xbrwmc[j]);
							cbox.setTextColor(Color.BLACK);
							cbox.setGravity(Gravity.CENTER_VERTICAL
									| Gravity.LEFT);

							fjbtnparams = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.WRAP_CONTENT,
									LinearLayout.LayoutParams.WRAP_CONTENT);

							cbox.setLayoutParams(fjbtnparams);
							// The plain tag is the button's position in the parallel arrays.
							cbox.setTag(j);

							// On check, records the position and copies that task's name, ids and
							// person value into text view 28000 and button 27000.
							cbox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

								@Override
								public void onCheckedChanged(
										CompoundButton buttonView,
										boolean isChecked) {
									if (isChecked) {
										try {
											RadioGroup radioGroup = (RadioGroup) buttonView
													.getParent();
											int position = StringUtils
													.StrToInt(buttonView
															.getTag()
															.toString());
											// 记录当前选中项索引
											spxbrw.setTag(R.id.about_body,
													position);

											String[] tempval = (String[]) radioGroup
													.getTag(R.id.tag_second);
											String[] tempname = (String[]) radioGroup
													.getTag(R.id.tag_first);
											String[] xbrwids = (String[]) radioGroup
													.getTag(R.id.tag_three);
											String[] lzgxid = (String[]) radioGroup
													.getTag(R.id.tag_four);
											String[] xbrwzrrlx = (String[]) radioGroup
													.getTag(R.id.tag_five);
											String[] zrridt = (String[]) radioGroup
													.getTag(R.id.tag_six);

											TextView tvzrr = (TextView) ((Activity) context)
													.findViewById(28000);

											String zrr = bldx
													+ StringUtils
															.formatString(tempname[position]);
											// 设置默认值
											if (!StringUtils.isNull(zrr)) {
												tvzrr.setText(zrr);
											}
											Logger.d("==选择==tempval="
													+ tempval[position]);
											Logger.d("==选择==xbrwids_t="
													+ xbrwids[position]);
											tvzrr.setTag(R.id.tag_first,
													xbrwids[position]);
											tvzrr.setTag(R.id.tag_second,
													tempval[position]);

											Button btndx = (Button) ((Activity) context)
													.findViewById(27000);

											btndx.setTag(R.id.tag_second,
													lzgxid[position]);
											btndx.setTag(
													R.id.tag_three,
													tempname[position] + "=="
															+ zrridt[position]
															+ "=="
															+ xbrwzrrlx[position]);

										} catch (Exception e) {
											Logger.d(e);
										}

									}
								}
							});
							spxbrw.addView(cbox);
						}
						temp_layout.addView(spxbrw);
						// 设置默认值 显示在文本框中
						((RadioButton) spxbrw.getChildAt(spxbrw.getChildCount() - 1))
								.setChecked(true);
						Button btzrr = new Button(context);
						btzrr.setId(i + 27000);
						btzrr.setText("选择办理对象");
						btzrr.setBackgroundResource(R.drawable.small_btn);
						btzrr.setTextColor(Color.BLACK);
						// Uses the last task's values to match the radio button checked by
						// default.
						btzrr.setTag(R.id.tag_second,
								lzgxid[lzgxid.length - 1]);
						btzrr.setTag(R.id.tag_three,
								defZrrText + "==" + defZrrid + "==" + defZrrlx);
						btzrr.setTag(R.id.tag_five, i + 626);
						btzrr.setGravity(Gravity.CENTER);
						btzrr.setLayoutParams(new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT));

						btzrr.setTag(R.id.tag_first, i + 28000);
						fjbtnparams.gravity = Gravity.CENTER_VERTICAL
								| Gravity.RIGHT;

						fjbtnparams.width = 0;
						fjbtnparams.weight = 1;

						btzrr.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Logger.d("btzrr===" + v.getTag(R.id.tag_first));
								String txtid = String.valueOf(v.getTag(R.id.tag_first));
								Intent intent = new Intent();
								intent.putExtra("txtid", txtid);
								intent.putExtra("lnglcrwlzgxids", String.valueOf(v.getTag(R.id.tag_second)));
								intent.putExtra("lnglcbzids", ywczpkids);
								intent.putExtra("lngywlzjbxxid", gwlzid);
								// flag comes from choosePerson at the radio group's stored
								// position.
								RadioGroup radioGroup = (RadioGroup) ((Activity) context).findViewById(R.id.my_29000);
								intent.putExtra("flag",choosePerson[StringUtils
												.StrToInt(radioGroup
														.getTag(R.id.about_body)
														.toString())]);
								String zrr = StringUtils.formatString(String.valueOf(v.getTag(R.id.tag_three)));
								if ("".equals(zrr)
										|| zrr == null
										|| "null".equals(zrr)
										|| zrr.lastIndexOf("====") >= 0) {
									intent.putExtra("defaulttxt","");
									intent.putExtra("defaultval","");
									intent.putExtra("defaultlx","");
									intent.putExtra("defaultvalue","");
								} else {
									Logger.d("zrr===" + zrr.split("==")[0]);
									Logger.d("zrr===" + zrr.split("==")[1]);
									Logger.d("zrr===" + zrr.split("==")[2]);
									intent.putExtra("defaulttxt",zrr.split("==")[0]);
									intent.putExtra("defaultval",zrr.split("==")[1]);
									intent.putExtra("defaultlx",zrr.split("==")[2]);
								}
								intent.setClass(context,
										GwselectRyActivity.class);
								context.startActivity(intent);
							}
						});
						// 显示选择按钮

						temp_layout.addView(btzrr);

						next_item_layout.addView(temp_layout);
						TextView tvzrr = new TextView(context);
						tvzrr.setId(i + 28000);
						tvzrr.setTextColor(Color.BLACK);
						tvzrr.setText(bldx + defZrrText);
						// Starts with the last task's fragment and value, the same as the default
						// selection; the radio listener replaces them on change.
						tvzrr.setTag(R.id.tag_first, tempFlag1);
						tvzrr.setTag(R.id.tag_second, tempFlag2);

						next_item_layout.addView(tvzrr);

						// 分割线部分
						TextView line = new TextView(context);
						line.setBackgroundResource(R.drawable.list_divider);
						LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT, 3);
						line.setLayoutParams(lparams);
						next_item_layout.addView(line);
					}

					next_parent.addView(next_item_layout);
					// Restarts the position count for the next group.
					index = 0;
					log("默认人=======" + defZrrText);
				}
			}

		} catch (Exception e) {
			Logger.d(e);
			e.printStackTrace();
		}
	}

	public IntentFilter intentFilter = new IntentFilter(
			"com.elvifen.eduapp.Selry");

	/**
	 * Handles the result of a person selection: "txtid" is a text view id (28000-based), "txtname"
	 * the shown names, "txtvalue" the person objects for that task.
	 */
	public BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.elvifen.eduapp.Selry".equals(action)) {
				String btxtid = intent.getStringExtra("txtid");// 办理对象文本框 id
				String btxtname = intent.getStringExtra("txtname");// 名称
				String btxtvalue = intent.getStringExtra("txtvalue");// 值
				String btnid = intent.getStringExtra("btnid");
				String btnlx = intent.getStringExtra("btnlx");
				Logger.d("===btxtid===" + btxtid);
				Logger.d("===btxtname===" + btxtname);
				Logger.d("===btxtvalue===" + btxtvalue);
				Logger.d("===btnid===" + btnid);
				Logger.d("===btnlx===" + btnlx);
				int textViewId = StringUtils.StrToInt(btxtid);

				TextView txdx = (TextView) ((Activity) context)
						.findViewById(textViewId);
				// tag_second becomes the list that getNextStup puts inside the "xbzrr" brackets.
				txdx.setTag(R.id.tag_second, btxtvalue);
				Logger.d("===TextView==tag_second=" + txdx.getTag(R.id.tag_first));
				Button btndx;
				// Single mode has one button with id 27000; multi mode derives the button and
				// checkbox from the text id.
				if (innerChooseModel == 1) {
					btndx = (Button) ((Activity) context)
							.findViewById(27000);
				} else {
					// textViewId is the person text id (k + 28000) sent back as txtid. Minus 1000 gives
					// the button of the same task, and minus 2000 gives its checkbox.
					btndx = (Button) ((Activity) context).findViewById(textViewId
							- 1000);
					CheckBox chb = (CheckBox) ((Activity) context)
							.findViewById(textViewId - 2000);
					// An empty name unchecks the task and resets the text to the bare prefix,
					// which getNextStup reads as no person; a name checks the box.
					if (StringUtils.isNull(btxtname)) {
						chb.setChecked(false);
						btxtname = bldx;
					} else {
						chb.setChecked(true);
					}

				}
				txdx.setText(btxtname);
				// Rebuilt as name==id==type so the next click on the button sends these as
				// defaults.
				btndx.setTag(R.id.tag_three, btxtname + "==" + btnid + "=="
						+ btnlx);// 办理人id

			}
		}
	};

	// 选择流程的结果
	public String getNextStup(Context context) {
		// Returns the next-step JSON string, or "" after showing a tip when nothing valid is
		// chosen or anything throws; baocun stops on "".
		try {
			// 当前被选中的项目ids

			choosedItems = new ArrayList<String>();

			// Multi mode checks boxes by id; single mode reads the radio group.
			if (groupIDArray.length >= 1 && innerChooseModel == 2) {
				int len = 0;
				for (int index = 0; index < groupIDArray.length; index++) {
					next_ll = (LinearLayout) next_parent.getChildAt(index);
					len = len + next_ll.getChildCount();
					next_ll = null;
				}

				// Every task adds three children, so 12 children give (12 + 1) / 3 = 4 tasks,
				// checked as ids 26000 to 26003.
				len = (len + 1) / 3;
				if (currentGroup >= 0 && innerChooseModel == 2) {
					for (int i = 0; i < len; i++) {
						CheckBox chb = (CheckBox) next_parent
								.findViewById(i + 26000);
						TextView tv = (TextView) next_parent
								.findViewById(i + 28000);
						if (chb.isChecked()) {
							// Boxes tagged "1" need a person: empty text or the bare prefix aborts
							// with a tip naming the task.
							if (chb.getTag(R.id.tag_second).toString()
									.equals("1")) {
								if (StringUtils.isNull(tv.getText().toString())
										|| bldx.equals(tv.getText().toString())) {
									UIHelper.showTip(this, "请选择"
											+ chb.getText().toString()
											+ "的办理对象！");
									return "";
								}
								choosedItems.add(String.valueOf(i));
							} else {
								choosedItems.add(String.valueOf(i));
							}
						}

					}

				}
			} else {

				next_ll = (LinearLayout) next_parent.getChildAt(0);
				TextView tv = (TextView) next_parent
						.findViewById(28000);

				RadioGroup radioGroup = (RadioGroup) next_parent
						.findViewById(R.id.my_29000);
				// The required flag is taken at the checked radio position; a required task
				// without a person leaves the list empty, which triggers the tip below.
				if ("1".equals(isMustChoose[StringUtils.StrToInt(radioGroup
						.getTag(R.id.about_body).toString())])) {
					// 必须选择办理对象
					if (!StringUtils.isNull(tv.getText().toString())
							&& !bldx.equals(tv.getText().toString())) {
						choosedItems.add("0");
					}
				} else {
					choosedItems.add("0");
				}

			}

			// Nothing chosen scrolls to the bottom and colours the R.id.next label red, then falls
			// through to return "".
			if (choosedItems.size() <= 0) {
				UIHelper.showTip(this, "请选择下步任务及办理对象！");
				scrolls.smoothScrollTo(0, scrolls.getHeight());

				TextView next = (TextView) ((Activity) context)
						.findViewById(R.id.next);
				next.setTextColor(Color.RED);
			} else {
				// 开始处理 所有选项的人员 以及任务 ids
				String xbrwdata = "{";
				// With one radio group the result has a single entry built from text view 28000;
				// the trailing comma is cut before closing the array.
				if (groupIDArray.length == 1 && "false".equals(outerChooseModel)) {
					// 存在一个子任务并且不能多选的情况

					TextView tvzrr = (TextView) ((Activity) context)
							.findViewById(28000);
					Logger.d("======tvzrr="
							+ tvzrr.getTag(R.id.tag_first));
					Logger.d("======tvzrr="
							+ tvzrr.getTag(R.id.tag_second));
					xbrwdata += "\"xbrw\":[";
					xbrwdata += "{" + tvzrr.getTag(R.id.tag_first);

					xbrwdata += ",\"xbzrr\":[" + tvzrr.getTag(R.id.tag_second) + "]},";
					xbrwdata = xbrwdata.substring(0, xbrwdata.lastIndexOf(","));
					xbrwdata += "]";
				} else {

					// 都是多选的情况
					Logger.d("======rwlzgx.length=" + choosedItems.size());
					xbrwdata += "\"xbrw\":[";
					String tempxbrw = "";
					// Each chosen index i reads text view i+28000, giving
					// {"xbrw":[{...,"xbzrr":[...]},{...}]}.
					for (int n = 0; n < choosedItems.size(); n++) {
						TextView tvzrr = (TextView) ((Activity) context)
								.findViewById(Integer.parseInt(choosedItems
										.get(n)) + 28000);
						if (!tempxbrw.equals("")) {
							tempxbrw += ",";
						}
						tempxbrw += "{" + tvzrr.getTag(R.id.tag_first);
						tempxbrw += ",\"xbzrr\":[" + tvzrr.getTag(R.id.tag_second) + "]}";

					}
					xbrwdata += tempxbrw;
					xbrwdata += "]";
				}
				xbrwdata += "}";

				return xbrwdata;

			}

		} catch (Exception e) {
			Logger.d(e);

		}

		return "";

	}

	/**
	 * Validates the fields in order, stopping at the first empty one with a toast and focus, then
	 * posts the comma-joined args.
	 */
	public void baocun(View view) {
		try {
			// Null means the config never loaded with status "200".
			if (typeIds == null) {
				UIHelper.toast(this, "请选择类别!");
				spType.requestFocus();
				return;
			}
			String name = edtName.getText().toString();
			if (StringUtils.isNull(name)) {
				UIHelper.toast(this, "请输入名称!");
				edtName.requestFocus();
				return;
			}
			String num = edtNum.getText().toString();
			if (StringUtils.isNull(num)) {
				UIHelper.toast(this, "请输入数量!");
				edtNum.requestFocus();
				return;
			}
			String price = edtPrice.getText().toString();
			if (StringUtils.isNull(price)) {
				UIHelper.toast(this, "请输入总价!");
				edtPrice.requestFocus();
				return;
			}
			String why = edtWhy.getText().toString();
			if (StringUtils.isNull(why)) {
				UIHelper.toast(this, "请输入用途!");
				edtWhy.requestFocus();
				return;
			}
			String time = edtTime.getText().toString();
			if (StringUtils.isNull(time)) {
				UIHelper.toast(this, "请选择使用时间!");
				edtTime.requestFocus();
				return;
			}
			Map<String, String> params = new HashMap<String, String>();
			params.put("servicecode", "0322");
			params.put("method", "add");

			// 参数依次为：类别id,名称,部门id,数量,单价,总价,用途,使用时间,备注
			// 启用流程时再加上：流程id,下步任务数据

			StringBuffer sb = new StringBuffer();
			// Fields are joined by commas, so commas in user text become full-width "，" to keep
			// each value in its own slot.
			sb.append(typeIds[spType.getSelectedItemPosition()]);
			sb.append(",").append(name.replace(",", "，"));
			sb.append(",");
			// Position 0 counts as no department and stops the save.
			if (deptIds != null && spDept.getSelectedItemPosition() > 0) {
				sb.append(deptIds[spDept.getSelectedItemPosition()]);
			} else {
				UIHelper.toast(this, "请选择部门!");
				return;
			}
			sb.append(",").append(num);
			// Unit price is integer division of total by quantity, so 100 and 3 give 33;
			// non-integer input or a quantity of 0 throws and ends in the data error toast.
			sb.append(",")
					.append(Integer.toString(Integer.parseInt(price)
							/ Integer.parseInt(num)));
			sb.append(",").append(price);
			sb.append(",").append(why.replace(",", "，"));
			sb.append(",").append(time);
			sb.append(",").append(edtRemark.getText().toString().replace(",", "，"));
			if ("2".equals(purchaseFlg)) {
				String flowid = "";
				if (flowIDArray != null && flowIDArray.length > 0) {
					// The flow id is looked up by the selected item id cast to int.
					flowid = flowIDArray[(int) sp_flow.getSelectedItemId()];
				}
				// 获取流程数据
				String nextStup = getNextStup(this).replaceAll(",", "@");
				if (StringUtils.isNull(nextStup)) {
					return;
				}
				sb.append(",").append(flowid).append(",").append(nextStup);
			}
			Logger.d(sb.toString());
			params.put("args", sb.toString());
			UIHelper.showProgressDialog(ShoppingAddActivity.this);
			ApiClient.getGeneralJson(this, false, params, new ApiCallback() {
				@Override
				public void onSuccessToJson(JSONObject jsonobject) {
					try {
						Logger.d(jsonobject);
						if ("200".equals(jsonobject.getString("statusCode"))) {
							UIHelper.toast(ShoppingAddActivity.this, "申购成功！");
							// On success the launcher gets RESULT_OK with its "index" extra echoed
							// back, defaulting to 0.
							setResult(RESULT_OK, getIntent().putExtra("index", getIntent().getIntExtra("index", 0)));
							finish();
						} else {
							UIHelper.toast(ShoppingAddActivity.this, "申购失败！");
						}
					} catch (JSONException e) {
						Logger.d(e);
						UIHelper.toast(ShoppingAddActivity.this,getResources().getString(R.string.data_error));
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
					UIHelper.toast(ShoppingAddActivity.this,
							getResources().getString(R.string.service_error));
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			UIHelper.toast(this, getResources().getString(R.string.data_error));
		}
	}
}
