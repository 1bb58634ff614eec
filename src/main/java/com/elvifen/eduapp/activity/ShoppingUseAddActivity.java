/*
 * Builds and sends a request to borrow or take an item. onCreate fills the category spinner from
 * the "typeMap" extra. Picking a category calls getType2, which loads that category's items from
 * service 0314 (method getChildList) into the second spinner. Picking an item sets s1, which
 * switches the labels and the time row between borrow and take modes. sure() checks the form in a
 * fixed order and posts one comma-joined args string to service 0314 (method add). The spinner
 * positions index the parallel arrays typeIds, childTypeIds and childs1.
 */
package com.elvifen.eduapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.elvifen.eduapp.BaseActivity;
import com.elvifen.eduapp.R;
import com.elvifen.eduapp.models.JSONModel;
import com.elvifen.eduapp.ui.TimePicker.TimerEditView;
import com.elvifen.eduapp.utils.ApiCallback;
import com.elvifen.eduapp.utils.ApiClient;
import com.elvifen.eduapp.utils.DateFormat;
import com.elvifen.eduapp.utils.Logger;
import com.elvifen.eduapp.utils.Networkstate;
import com.elvifen.eduapp.utils.StringUtils;
import com.elvifen.eduapp.utils.UIHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingUseAddActivity extends BaseActivity {
	private EditText edtNum;
	private EditText edtRemark;
	private TimerEditView edtTime,edtTime2;
	private Spinner spType;
	private Spinner spType2;
	/**
	 * typeIds follows spType positions. The child arrays follow spType2 positions and are rebuilt
	 * from scratch on every getChildList response.
	 */
	private String[] typeIds, childTypeIds, childTypeRemarks, childTypeNames;
	/**
	 * Set only in getType2, from the network check made before each child-list request.
	 */
	boolean needUpdate = false;
	private Map<String, String> typeMap = new HashMap<String, String>();
	private TextView txtName;
	private TextView txtBz;
	public static final String TAG = "jw";
	/**
	 * Starts empty, so until an item is selected sure() treats the form as a borrow and requires
	 * both times.
	 */
	private String s1 ="";
	/**
	 * Replaced by the chooser result in onActivityResult. sure() sends the first id as the
	 * applicant when the list is non-empty.
	 */
	public ArrayList choosedStuIds = new ArrayList();
	public ArrayList choosedStuNames = new ArrayList();
	private TextView tv1,tv2,tv3;
	private LinearLayout ll_time;
	/**
	 * Per-item s1 flags read from the server, parallel to childTypeIds and to the spType2
	 * positions.
	 */
	private String[] childs1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// All setup runs inside one try. Any exception is only printed, and the screen is left as
		// far as setup got.
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.shopping_use_add);
			initTopView(this);
			top_title_txt.setText(getIntent().getStringExtra("title"));
			top_sure_btn.setVisibility(View.VISIBLE);
			
			edtNum = (EditText) findViewById(R.id.edt_num);
			edtRemark = (EditText) findViewById(R.id.edt_remark);
			txtName = (TextView) findViewById(R.id.txt_name);
			txtBz=(TextView) findViewById(R.id.txt_bz);
			
			edtTime = (TimerEditView) findViewById(R.id.edt_time);
			edtTime.setType("yyyy-MM-dd HH:mm");
			edtTime2 = (TimerEditView) findViewById(R.id.edt_time2);
			edtTime2.setType("yyyy-MM-dd HH:mm");
			ll_time = (LinearLayout) findViewById(R.id.ll_time);
			
			tv1 = (TextView) findViewById(R.id.tv1);
			tv2 = (TextView) findViewById(R.id.tv2);
			tv3 = (TextView) findViewById(R.id.tv3);

			// If this extra is absent, typeMap is null and the size() call below throws. The outer
			// catch absorbs it and both spinners stay empty.
			typeMap = (Map<String, String>) getIntent().getSerializableExtra("typeMap");
			// Checks the return time against the borrow time. The mirror check on edtTime follows.
			edtTime2.setValidationInterface(new TimerEditView.ValidationInterface() {
				@Override
				public boolean validation(String strTime) {
					boolean isPass = true;
					// The comparison only runs when the borrow time is set and the two texts
					// differ, so equal borrow and return times pass.
					if (!StringUtils.isNull(edtTime.getText().toString()) && !edtTime.getText().toString().equals(strTime)) {
						if (!DateFormat.dateCompare(edtTime.getText().toString(), strTime, "yyyy-MM-dd HH:mm")) {
							isPass = false;
							UIHelper.showTip(ShoppingUseAddActivity.this, "归还时间不能早于借用时间");
							Logger.d("结束时间不能小于开始时间");
						}
					}
					return isPass;
				}
			});
			edtTime.setValidationInterface(new TimerEditView.ValidationInterface() {
				@Override
				public boolean validation(String strTime) {
					boolean isPass = true;
					// Same rule as the return-time check, seen from the start field: equal times,
					// or no return time yet, pass without a comparison.
					if (!StringUtils.isNull(edtTime2.getText().toString()) && !strTime.equals(edtTime2.getText().toString())) {
						if (!DateFormat.dateCompare(strTime, edtTime2.getText().toString(), "yyyy-MM-dd HH:mm")) {
							isPass = false;
							UIHelper.showTip(ShoppingUseAddActivity.this, "借用时间不能晚于归还时间");
							Logger.d("开始时间不能大于结束时间");
						}
					}
					return isPass;
				}
			});
			spType2 = getSpinnerByid(R.id.sp_type2);
			spType = getSpinnerByid(R.id.sp_type);
			// When the "role" extra is true, tapping the name opens the person chooser so another
			// applicant can be chosen.
			if (getIntent().getBooleanExtra("role", false)) {
				((TextView)findViewById(R.id.btn_user)).setVisibility(View.VISIBLE);
				txtName.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						selectUser(view);
					}
				});
			}
			// The applicant shown by default is the NAME stored in the shared preferences.
			txtName.setText(base_sharedPreferences.getString("NAME", ""));
			// Names and ids come from two separate passes over values() and keySet(). names[i]
			// matches typeIds[i] only because both views of an unchanged HashMap iterate in the
			// same order.
			String[] names = new String[typeMap.size()];
			typeIds = new String[typeMap.size()];
			Iterator iter = typeMap.values().iterator();
			int i = 0;
			while (iter.hasNext()) {
				String val = (String)iter.next();
				names[i]=val;
				i++;
			}
			i = 0;
			iter = typeMap.keySet().iterator();
			while (iter.hasNext()) {
				String val = (String)iter.next();
				typeIds[i]=val;
				i++;
			}
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, names);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spType.setAdapter(adapter);
			// Android also fires this for the selection made automatically once the adapter is
			// set, so the first category's items load when the screen opens.
			spType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					getType2(position);
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens the chooser in single-select mode with request code 0. The picked person comes back
	 * through onActivityResult.
	 */
	public void selectUser(View v) {// 选择申请人
		Intent intent = new Intent(this, ChoosePersonActivity.class);
		intent.putStringArrayListExtra("ids", null);
		intent.putStringArrayListExtra("names", null);
		intent.putExtra("title", "选择申请人");
		intent.putExtra("isSingle", true);
		intent.putExtra("allowSelf", true);
		intent.putExtra("usertypeid", 100);
		startActivityForResult(intent, 0);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The condition holds for request code 0 with any result code, and for any result code 0,
		// which is RESULT_CANCELED. The null check on data is what stops a cancelled chooser from
		// clearing the choice.
		if (resultCode == 0 || requestCode == 0) {
			if (data != null) {
				choosedStuIds = data.getStringArrayListExtra("ids");
				choosedStuNames = data.getStringArrayListExtra("names");
				String name = "";
				// Each pass overwrites name, so only the last entry is kept. A single-select
				// chooser normally returns one entry.
				for (Object chosenName : choosedStuNames) {
					name = chosenName.toString();
				}
				txtName.setText(name);
				String nameids="";
				for(Object id:choosedStuIds){
					nameids=id.toString();
				}
				// The tag keeps the chosen id, but sure() reads choosedStuIds and not this tag.
				txtName.setTag(nameids);
			}
		}
	}

	@Override
	public void sure(View view) {
		try {
			if (typeIds == null) {
				UIHelper.toast(this, "请选择类别!");
				spType.requestFocus();
			} else if (childTypeIds == null || spType2.getSelectedItemPosition()<0) {
				UIHelper.toast(this, "请选择名称!");
				spType.requestFocus();
			} else {
				String num = edtNum.getText().toString();
				if (StringUtils.isNull(num)) {
					UIHelper.toast(this, "请输入借用数量!");
					edtNum.requestFocus();
				} else {
					String startTime = edtTime.getText().toString();
					// For a take request the times are sent as empty strings even if the fields
					// hold values, since the row is hidden.
					if(s1.equals("1")){// 领用时不提交时间
						startTime = "";
					} else if (StringUtils.isNull(startTime)) {
						UIHelper.toast(this, "请选择借用时间!");
						edtTime.requestFocus();
						return;						
					}
					
					String endTime = edtTime2.getText().toString();
					
					if(s1.equals("1")){
						endTime = "";
					} else if (StringUtils.isNull(endTime)) {
						UIHelper.toast(this, "请选择归还时间!");
						edtTime2.requestFocus();
						return;
					}
				
					String remark = edtRemark.getText().toString();
					if (StringUtils.isNull(remark)) {
						UIHelper.toast(this, "请输入借用说明!");
						edtRemark.requestFocus();
					} else {
						Map<String, String> params = new HashMap<String, String>();
						params.put("servicecode", "0314");
						params.put("method", "add");
						// Example trace: applicant "12", item "7", quantity "2", remark "a,b" and
						// s1 "1" give "12,7,2,a，b,,", with two trailing commas for the empty
						// times.
						StringBuffer sb = new StringBuffer();
						if (choosedStuIds == null || choosedStuIds.size() == 0) {
							sb.append(base_sharedPreferences.getString("", ""));// 申请人
						} else {
							sb.append(choosedStuIds.get(0).toString());// 申请人
						}
						sb.append(",");
						sb.append(childTypeIds[spType2.getSelectedItemPosition()]);// 物品
						sb.append(",");
						sb.append(num);// 数量
						sb.append(",");
						// Turns ASCII commas into full-width ones so the remark cannot add extra
						// fields to the comma-separated args.
						sb.append(edtRemark.getText().toString().replace(",", "，"));// 原因
						sb.append(",");
						sb.append(startTime);// 借用时间
						sb.append(",");
						sb.append(endTime);// 归还时间

						Logger.d(sb.toString());
						params.put("args", sb.toString());
						UIHelper.showProgressDialog(this);
						// The outcome arrives in the callbacks. The progress dialog is closed in
						// the finally block or in onFail.
						ApiClient.getGeneralJson(this, false, params, new ApiCallback() {
							@Override
							public void onSuccessToJson(org.json.JSONObject jsonobject) {
								try {
									Logger.d(jsonobject);
									// On status "200" the caller gets RESULT_OK with its own
									// intent, carrying back its "index" extra (0 if none). Any
									// other status shows the server's msg text.
									if ("200".equals(jsonobject.getString("statusCode"))) {
										UIHelper.toast(ShoppingUseAddActivity.this, "申请成功！");
										setResult(RESULT_OK, getIntent().putExtra("index", getIntent().getIntExtra("index", 0)));
										finish();
									} else {
										UIHelper.toast(ShoppingUseAddActivity.this, "申请失败！" + jsonobject.getString("msg"));
									}
								} catch (JSONException e) {
									Logger.d(e);
									UIHelper.toast(ShoppingUseAddActivity.this, getResources().getString(R.string.data_error));
								} finally {
									UIHelper.closeProgressDialog();
								}
							}
							
							// Left empty. This screen only uses the onSuccessToJson path.
							@Override
							public void onSuccess(JSONModel jsonModel) {
							}

							@Override
							public void onFail() {
								UIHelper.closeProgressDialog();
								UIHelper.toast(ShoppingUseAddActivity.this, getResources().getString(R.string.service_error));
							}
						});

					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * pos is a spType position, so typeIds[pos] is the id of the category the user sees selected.
	 */
	public void getType2(int pos) {
		try {
			// Without a network the request is skipped and a toast is shown. spType2 keeps
			// whatever list it had before.
			needUpdate = Networkstate.isNetworkAvailable(this);
			if (needUpdate) {
				UIHelper.showProgressDialog(this);
				Map<String, String> params = new HashMap<String, String>();
				params.put("servicecode", "0314");
				params.put("method", "getChildList");
				params.put("args", typeIds[pos]);
				log("" + params);
				ApiClient.getGeneralJson(this, false, params, new ApiCallback() {
					@Override
					public void onSuccessToJson(org.json.JSONObject jsonobject) {
						com.orhanobut.logger.Logger.json(jsonobject.toString());
						try {
							if ("200".equals(jsonobject.getString("statusCode"))) {
								// On success msg is an array of item objects. Each one gives an
								// id, an s1 flag, a label and a remark.
								JSONArray children = jsonobject.getJSONArray("msg");
								childTypeIds = new String[children.length()];
								childTypeRemarks = new String[children.length()];
								childTypeNames = new String[children.length()];
								childs1=new String[children.length()];
								for (int i = 0; i < children.length(); i++) {
									JSONObject child = children.getJSONObject(i);
									childTypeIds[i] = StringUtils.getString(child, "child_type_id");
									childs1[i]=StringUtils.getString(child, "s1");//所有物品S1都从服务器获取
									// An s1 of "0" labels the item with its count available to
									// borrow. Any other value labels it with its count available
									// to take.
									if(StringUtils.getString(child, "s1").equals("0")){
										childTypeNames[i] = StringUtils.getString(child, "child_type_name") + "("+ StringUtils.getString(child, "property_status_value")+ ")(可借数："+StringUtils.getString(child, "other_num")+")";							
									}
									else{
										childTypeNames[i] = StringUtils.getString(child, "child_type_name") + "("+ StringUtils.getString(child, "property_status_value")+ ")(可领数："+StringUtils.getString(child, "other_num")+")";	
									}
									
									childTypeRemarks[i] = StringUtils.getString(child, "remark");

								}
								ArrayAdapter<String> adapter = new ArrayAdapter<String>(ShoppingUseAddActivity.this,android.R.layout.simple_spinner_item, childTypeNames);
							
								adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
								spType2.setAdapter(adapter);
								// The listener is attached again with each new list. The automatic
								// first selection sets s1 from the first item, so the mode always
								// matches the item shown.
								spType2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
									@Override
									public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
										try {
											// This is the only place s1 is set, and sure() reads
											// it to decide whether times are sent. Only "1"
											// changes the labels and hides the time row. Any other
											// value restores them.
											s1=childs1[position];
											if(s1.equals("1")){//领用时变换提示界面信息并隐藏时间
												tv1.setText("领用数量：");
												tv2.setText("领用时间：");
												tv3.setText("领用说明：");
												ll_time.setVisibility(View.GONE);
											} else {
												tv1.setText("借用数量：");
												tv2.setText("借用时间：");
												tv3.setText("借用说明：");
												ll_time.setVisibility(View.VISIBLE);
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									
									}

									@Override
									public void onNothingSelected(AdapterView<?> parent) {
									}
								});
							}
						} catch (JSONException e) {
							// Either failure shows the same data-error toast. The finally block
							// still closes the dialog opened before the request.
							Log.d(TAG, "====JSONException===" + e.toString());
							UIHelper.toast(ShoppingUseAddActivity.this, getResources().getString(R.string.data_error));
						} catch (Exception e) {
							e.printStackTrace();
							UIHelper.toast(ShoppingUseAddActivity.this, getResources().getString(R.string.data_error));
						} finally {
							UIHelper.closeProgressDialog();
						}
					}
					
					@Override
					public void onSuccess(JSONModel jsonModel) {
					}

					@Override
					public void onFail() {
						// A failed request leaves the child arrays and spType2 as they were, so
						// sure() may still use the previous category's items.
						UIHelper.closeProgressDialog();
						UIHelper.toast(ShoppingUseAddActivity.this, getResources().getString(R.string.service_error));
					}
				});
			} else {
				UIHelper.closeProgressDialog();
				UIHelper.toast(this, getResources().getString(R.string.neterror));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
