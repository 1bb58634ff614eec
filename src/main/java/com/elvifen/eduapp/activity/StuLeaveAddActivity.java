/*
 * A screen for entering one student's leave request and sending it to the server. onCreate wires
 * the widgets and then fills in the student by user type: a parent picks from children loaded by
 * getChilds, a student gets their own name, and other users open a picker whose result arrives in
 * onActivityResult or needRefresh2. init loads the leave types plus the caller's role and managed
 * class ids, which the picker click reads, and getTimes loads the chosen student's periods into
 * both period spinners. baocun checks the fields, joins them into one comma-separated args string
 * and submits it, finishing with RESULT_OK when the status is "200".
 */
package com.elvifen.eduapp.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.elvifen.eduapp.BaseActivity;
import com.elvifen.eduapp.R;
import com.elvifen.eduapp.models.JSONModel;
import com.elvifen.eduapp.ui.SliderScrollView;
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
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StuLeaveAddActivity extends BaseActivity {
	public static final String TAG = "jw";

	/**
	 * Holds the latest network check; getChilds, init and getTimes each overwrite it before
	 * deciding whether to call the server.
	 */
	boolean needUpdate = false;

	/**
	 * Ids of the chosen students; baocun sends only the first element, and periods are fetched
	 * only when exactly one id is present.
	 */
	public ArrayList choosedStuIds = new ArrayList();
	public ArrayList choosedStuNames = new ArrayList();

	private RadioGroup rdg_type;
	private RadioGroup rdg_child;
	private Button edtStu;
	private EditText edtWhy;
	private TimerEditView edtTimes, edtTimee;
	private Spinner spTimes, spTimee;
	private RadioButton rdb_in, rdb_out;

	private String[] typeArray;
	private String[] typeIDArray;

	private String[] classArray;
	private String[] classIDArray;

	private String[] itemArray;
	private String[] itemIDArray;
	
	private String[] classScoreArray;
	private String[] fullScoreArray;

	/**
	 * Set from the tag (select_code) of whichever leave type button is checked; it stays empty
	 * until init's response checks a button, and baocun refuses to submit while it is empty.
	 */
	private String currentTypeId = "";
	/**
	 * role and myClassIds are filled by init's getBaseConfig response; before that arrives, role
	 * is empty, so the picker click treats the user as a non-manager.
	 */
	private String role = "";
	private String myClassIds = "";
	private Map<String, String[]> classMap = new HashMap<String, String[]>();// 班级
	private Map<String, String[]> classIDMap = new HashMap<String, String[]>();// 班级ID

	private Map<String, String[]> itemMap = new HashMap<String, String[]>();// 科目
	private Map<String, String[]> itemIDMap = new HashMap<String, String[]>();// 科目ID
	private Map<String, String[]> classScoreMap = new HashMap<String, String[]>();//满分
	private Map<String, String[]> fullScoreMap = new HashMap<String, String[]>();//必填

	/**
	 * Parallel arrays filled by getTimes: a spinner position indexes both, and baocun sends the
	 * timesID entry at each spinner's selected position.
	 */
	private String[] timesID;
	private String[] timesName;


	private SliderScrollView scollView;// 滑动控件

	@SuppressWarnings("static-access")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);// 软键盘弹起则整个界面上移
		setContentView(R.layout.stu_leave_add);
		initTopView(this);
		top_title_txt.setText(getIntent().getStringExtra("title"));
		rdg_type = (RadioGroup) findViewById(R.id.rdg_type);
		rdg_child = (RadioGroup) findViewById(R.id.rdg_child);

		rdb_in = (RadioButton)findViewById(R.id.rb_in);
		rdb_out = (RadioButton)findViewById(R.id.rb_out);

		edtStu = (Button) findViewById(R.id.edt_stu);
		scollView = (SliderScrollView) findViewById(R.id.scrollview);
		// Non-manager users have myClassIds and type "21" passed to the picker, while managers
		// pass neither; request code 0 is what onActivityResult checks for.
		edtStu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(StuLeaveAddActivity.this,
						ChoosePersonActivity.class);
				intent.putStringArrayListExtra("ids", choosedStuIds);
				intent.putStringArrayListExtra("names", choosedStuNames);
				intent.putExtra("title", "选择请假学生");
				if (!"manager".equals(role)) {
					intent.putExtra("id", myClassIds);
					intent.putExtra("type", "21");
				}
				intent.putExtra("isSingle", true);
				intent.putExtra("usertypeid", 101);
				startActivityForResult(intent, 0);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		});
		edtWhy = (EditText) findViewById(R.id.edt_why);
		edtTimee = (TimerEditView) findViewById(R.id.edt_timee);
		edtTimes = (TimerEditView) findViewById(R.id.edt_times);

		edtTimee.setValidationInterface(new TimerEditView.ValidationInterface() {
			@Override
			public boolean validation(String strTime) {
				boolean result = true;
				// Equal start and end dates, or no start date yet, are accepted. Otherwise
				// dateCompare on the day-only pattern must accept start before end, or the new end
				// date is refused.
				if (!StringUtils.isNull(edtTimes.getText().toString()) && !edtTimes.getText().toString().equals(strTime)
						&& !DateFormat.dateCompare(edtTimes.getText().toString(), strTime, "yyyy-MM-dd")) {
					UIHelper.showTip(StuLeaveAddActivity.this, "结束时间不能小于开始时间");
					Logger.d("结束时间不能小于开始时间");
					result = false;
				}
				return result;
			}
		});
		edtTimes.setValidationInterface(new TimerEditView.ValidationInterface() {
			@Override
			public boolean validation(String strTime) {
				boolean result = true;
				// This mirrors the end-date check from the start side, so equal dates, or no end
				// date yet, pass here as well.
				if (!StringUtils.isNull(edtTimee.getText().toString()) && !strTime.equals(edtTimee.getText().toString())
						&& !DateFormat.dateCompare(strTime, edtTimee.getText().toString(), "yyyy-MM-dd")) {
					UIHelper.showTip(StuLeaveAddActivity.this, "开始时间不能大于结束时间");
					Logger.d("开始时间不能大于结束时间");
					result = false;
				}
				return result;
			}
		});

		spTimee = getSpinnerByid(R.id.sp_timee);
		spTimes = getSpinnerByid(R.id.sp_times);

		// Parents see the child radio group in place of the picker button, and students lose the
		// picker click and have periods fetched at once; every other user keeps the picker.
		if (isParent) {
			scollView.setVisibility(View.VISIBLE);
			edtStu.setVisibility(View.GONE);
			getChilds();
		} else if (isStudent) {
			edtStu.setOnClickListener(null);
			edtStu.setText(base_sharedPreferences.getString("NAME", ""));
			choosedStuIds.add(base_sharedPreferences.getString("", ""));
			getTimes(base_sharedPreferences.getString("", ""));
		}
		// init runs for every user type, after any child or period request has already been
		// started.
		init();
	}

	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// The condition reduces to data being non-null and either request code 0 or
		// RESULT_CANCELED, so a picker that returns data while cancelling still replaces the
		// selection.
		if ((resultCode == RESULT_CANCELED || requestCode == 0) && data != null
				&& (requestCode == 0 || resultCode == RESULT_CANCELED)) {
			choosedStuIds = data.getStringArrayListExtra("ids");
			choosedStuNames = data.getStringArrayListExtra("names");

			// Names are joined with no separator; for the usual single pick this is just that one
			// name.
			String names = "";
			for (Object name : choosedStuNames) {
				names += name.toString();
			}
			edtStu.setText(names);
			// Periods are refreshed only for exactly one selected student; an empty selection
			// leaves the spinners as they were.
			if (choosedStuIds.size() == 1) {
				getTimes(choosedStuIds.get(0).toString());
			}
		}

	}

	/**
	 * 刷新页面
	 * 
	 * @param data
	 *            新页面传过来的值
	 */
	@Override
	public void needRefresh2(Intent data) {

		// Applies the same update as onActivityResult, but with no request or result code to
		// check.
		choosedStuIds = data.getStringArrayListExtra("ids");
		choosedStuNames = data.getStringArrayListExtra("names");

		String names = "";
		for (Object name : choosedStuNames) {
			names += name.toString();
		}
		edtStu.setText(names);
		if (choosedStuIds.size() == 1) {
			getTimes(choosedStuIds.get(0).toString());
		}
	}

	/**
	 * 获取孩子列表
	 */
	public void getChilds() {
		needUpdate = Networkstate.isNetworkAvailable(this);
		if (needUpdate) {
			UIHelper.showProgressDialog(this);
			Map<String, String> argsmap = new HashMap<String, String>();
			argsmap.put("servicecode", "0102");
			argsmap.put("method", "getMyChildren");
			ApiClient.getGeneralJson(this, false, argsmap, new ApiCallback() {

				@Override
				public void onSuccessToJson(JSONObject jsonobject) {
					Log.d(TAG, "" + jsonobject);

					try {
						// Only status "200" builds buttons; any other status just closes the
						// dialog in finally and shows no message.
						if ("200".equals(jsonobject.getString("statusCode"))) {
							JSONArray array = jsonobject.getJSONArray("msg");
							for (int k = 0; k < array.length(); k++) {
								RadioButton rb = (RadioButton) LayoutInflater
										.from(StuLeaveAddActivity.this)
										.inflate(R.layout.radiobutton,
												rdg_child, false);
								rb.setText(array.getJSONObject(k)
										.getString("name") + "     ");
								String uid = array.getJSONObject(k).getString("user_id");
								// The tag carries user_id, which the check listener reads back
								// both to fetch periods and to become the only chosen id.
								rb.setTag(uid);
								rb.setTextSize(16);
								rb.setTextColor(Color.BLACK);
								rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
									
									@Override
									public void onCheckedChanged(CompoundButton buttonView,
											boolean isChecked) {
										if(isChecked){
											// getTimes takes the id directly, so it does not
											// depend on choosedStuIds being updated first.
											getTimes(((RadioButton)buttonView).getTag().toString());
											choosedStuIds.clear();
											choosedStuIds.add(((RadioButton)buttonView).getTag().toString());
										}
										
									}
								});
								rdg_child.addView(rb, k);
							}
							if(rdg_child.getChildCount()>0){
								for(int k=0;k<rdg_child.getChildCount();k++){
									RadioButton rbt = (RadioButton) rdg_child.getChildAt(k);
									// Preselects the child whose user_id equals the "uid" intent
									// extra; checking it fires the listener above, so that child's
									// periods load and it becomes the chosen student without a
									// tap.
									if(isParent && getIntent().getStringExtra("uid").equals(rbt.getTag().toString() )){
										rbt.setChecked(true);
									}
								}
							}
						
						}
					} catch (JSONException e) {
						Log.d(TAG, "====JSONException===" + e.toString());
						UIHelper.toast(StuLeaveAddActivity.this,
								getResources().getString(R.string.data_error));
					} catch (Exception e) {
						e.printStackTrace();
						UIHelper.toast(StuLeaveAddActivity.this,
								getResources().getString(R.string.data_error));
					}finally {
						// Runs on every path through the response, so the dialog shown before the
						// request always closes once JSON arrives.
						UIHelper.closeProgressDialog();
					}

				}

				@Override
				public void onSuccess(JSONModel jsonModel) {

				}

				@Override
				public void onFail() {
					UIHelper.closeProgressDialog();
					UIHelper.toast(StuLeaveAddActivity.this,
							getResources().getString(R.string.service_error));
				}
			});
		} else {
			UIHelper.closeProgressDialog();
			UIHelper.toast(this, getResources().getString(R.string.neterror));
		}
	}

	// 初始化
	public void init() {
		needUpdate = Networkstate.isNetworkAvailable(this);
		if (needUpdate) {
			UIHelper.showProgressDialog(this);
			Map<String, String> argsmap = new HashMap<String, String>();
			argsmap.put("servicecode", "0349");
			argsmap.put("method", "getBaseConfig");
			ApiClient.getGeneralJson(this, false, argsmap, new ApiCallback() {

				@Override
				public void onSuccessToJson(JSONObject jsonobject) {
					Log.d(TAG, "" + jsonobject);

					try {
						if ("200".equals(jsonobject.getString("statusCode"))) {
							JSONObject json = jsonobject.getJSONObject("msg");
							JSONArray array = json.getJSONArray("stu_leave_type");
							// mngClass is passed on to the picker as its class scope, and role
							// decides whether that scope is sent.
							myClassIds = json.getString("mngClass");
							role = json.getString("role");

							for (int k = 0; k < array.length(); k++) {
								RadioButton rb = (RadioButton) LayoutInflater
										.from(StuLeaveAddActivity.this)
										.inflate(R.layout.radiobutton,
												rdg_type, false);
								rb.setText(array.getJSONObject(k)
										.getString("select_value"));
								// The select_code tag is what ends up in currentTypeId and then in
								// the submitted args.
								rb.setTag(array.getJSONObject(k).getString("select_code"));
								rb.setTextSize(15);
								rb.setButtonDrawable(R.drawable.radiobutton_selector);
								rb.setPadding(5, 0, 0, 0);
								rb.setTextColor(Color.BLACK);
								rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
									@Override
									public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
										if(isChecked){
											currentTypeId = ((RadioButton)buttonView).getTag().toString();
										}
									}
								});
								rdg_type.addView(rb, k);
							}
							// Checking the first type fires its listener, so currentTypeId gets a
							// value without the user choosing one.
							if(rdg_type.getChildCount()>0){
								((RadioButton)rdg_type.getChildAt(0)).setChecked(true);
							}
							
						}
					} catch (JSONException e) {
						Log.d(TAG, "====JSONException===" + e.toString());
						UIHelper.toast(StuLeaveAddActivity.this,
								getResources().getString(R.string.data_error));
					} catch (Exception e) {
						e.printStackTrace();
						UIHelper.toast(StuLeaveAddActivity.this,
								getResources().getString(R.string.data_error));
					}finally {
						UIHelper.closeProgressDialog();
					}
				}

				@Override
				public void onSuccess(JSONModel jsonModel) {

				}

				@Override
				public void onFail() {
					UIHelper.closeProgressDialog();
					UIHelper.toast(StuLeaveAddActivity.this,
							getResources().getString(R.string.service_error));
				}
			});
		} else {
			UIHelper.closeProgressDialog();
			UIHelper.toast(this, getResources().getString(R.string.neterror));
		}
	}

	public void getTimes(String uid) {
		try {
			needUpdate = Networkstate.isNetworkAvailable(this);
			if (needUpdate) {
				UIHelper.showProgressDialog(this);
				Map<String, String> argsmap = new HashMap<String, String>();
				argsmap.put("servicecode", "0349");
				argsmap.put("method", "getSectionInfo");
				// The only argument is the selected student's id.
				argsmap.put("args", uid);// 选中学生的id
				ApiClient.getGeneralJson(this, false, argsmap, new ApiCallback() {

					@Override
					public void onSuccessToJson(JSONObject jsonobject) {
						Log.d(TAG, "" + jsonobject);

						try {
							if ("200".equals(jsonobject.getString("statusCode"))) {
								JSONArray array = jsonobject.getJSONArray("msg");
								// Both arrays are rebuilt per response at the period count, and
								// both spinners share timesName, so a position means the same
								// period in either spinner and in timesID.
								timesID = new String[array.length()];
								timesName = new String[array.length()];
								for (int k = 0; k < array.length(); k++) {
									timesID[k] = array.getJSONObject(k).getString("code");
									timesName[k] = array.getJSONObject(k).getString("value");
								}
								// initSpinner skips empty arrays, so with zero periods the
								// spinners keep their old adapters while timesID becomes empty;
								// baocun then sees, for example, position 0 against length 0 and
								// asks for a period.
								initSpinner(timesName, spTimee);
								initSpinner(timesName, spTimes);
							}
						} catch (JSONException e) {
							Log.d(TAG, "====JSONException===" + e.toString());
							UIHelper.toast(StuLeaveAddActivity.this, getResources().getString(R.string.data_error));
						} catch (Exception e) {
							e.printStackTrace();
							UIHelper.toast(StuLeaveAddActivity.this, getResources().getString(R.string.data_error));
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
						UIHelper.toast(StuLeaveAddActivity.this, getResources().getString(R.string.service_error));
					}
				});
			} else {
				UIHelper.closeProgressDialog();
				UIHelper.toast(this, getResources().getString(R.string.neterror));
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * 依据数组初始化Spinner
	 * 
	 * @param data
	 */
	public void initSpinner(String[] data, Spinner sp) {
		try {
			// Null or empty data leaves the spinner's current adapter in place.
			if (data == null || data.length == 0) {
				return;
			}
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, data);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			sp.setAdapter(adapter);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.d(e);
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}
	/**
	 * Checks each input in turn and stops at the first failure with a toast; only when all pass
	 * does it build and send the addLeave request.
	 */
	public void baocun(View v){

		try {
			if(choosedStuIds.size()<=0){
				UIHelper.toast(this,"请选择请假学生!");
				return ;
			}
			String strTimes = edtTimes.getText().toString();
			if(StringUtils.isNull(strTimes)){
				UIHelper.toast(this,"请选择开始时间!");
				return ;
			}
			String strTimee = edtTimee.getText().toString();
			if(StringUtils.isNull(strTimee)){
				UIHelper.toast(this,"请选择结束时间!");
				return ;
			}
			// With no leave types loaded, the submit is dropped and init is run again to refetch
			// them.
			if(rdg_type.getChildCount()==0 || StringUtils.isNull(currentTypeId)){
				UIHelper.toast(this,"请假类型获取失败,正在重新获取!");
				init();
				return ;
			}
			String strWhy = edtWhy.getText().toString();
			if(StringUtils.isNull(strWhy)){
				UIHelper.toast(this, "请填写具体事由!");
				return ;
			}
			int posTimes = spTimes.getSelectedItemPosition();
			int posTimee = spTimee.getSelectedItemPosition();
			// A spinner with nothing selected reports -1, and a stale adapter can report a
			// position past the current timesID, so both bounds are checked before indexing.
			if(timesID == null || posTimes < 0 || posTimes >= timesID.length
					|| posTimee < 0 || posTimee >= timesID.length){
				UIHelper.toast(this,"请选择节次!");
				return ;
			}
			Map<String,String> map = new HashMap<String,String>();
			map.put("servicecode","0349");
			map.put("method", "addLeave");
			// Field order in args: student id, start date, start period code, end date, end period
			// code, leave type code, in flag, out flag, reason.
			StringBuffer sb = new StringBuffer();
			sb.append(choosedStuIds.get(0).toString()).append(",");
			sb.append(strTimes).append(",");
			sb.append(timesID[posTimes]).append(",");
			sb.append(strTimee).append(",");
			sb.append(timesID[posTimee]).append(",");
			sb.append(currentTypeId).append(",");
			// The two flags are written independently, each as "1" when its button is checked and
			// "0" otherwise.
			sb.append(rdb_in.isChecked() ? "1":"0").append(",");
			sb.append(rdb_out.isChecked() ? "1":"0").append(",");
			// ASCII commas in the reason become full-width commas, so a reason such as
			// "fever,cough" cannot add extra comma-separated fields to args.
			sb.append(strWhy.replace(",", "，"));
			Logger.d(sb.toString());
			map.put("args", sb.toString());
			UIHelper.showProgressDialog(this);
			ApiClient.getGeneralJson(this, false, map, new ApiCallback() {
				@Override
				public void onSuccessToJson(JSONObject jsonobject) {
					try {
						Logger.d(jsonobject);
						if ("200".equals(jsonobject.getString("statusCode"))) {
							UIHelper.toast(StuLeaveAddActivity.this,"保存成功！");
							// Hands the caller back its own "index" extra (0 if absent) along with
							// RESULT_OK before closing.
							setResult(RESULT_OK,getIntent().putExtra("index",getIntent().getIntExtra("index",0)));
							finish();
						}else {
							UIHelper.toast(StuLeaveAddActivity.this,"保存失败！");
						}
					} catch (JSONException e) {
						Logger.d(e);
						UIHelper.toast(StuLeaveAddActivity.this, getResources().getString(R.string.data_error));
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
					UIHelper.toast(StuLeaveAddActivity.this, getResources().getString(R.string.service_error));
				}
			});

		} catch (Exception e) {
			// Also closes the dialog, because an exception can be thrown after showProgressDialog
			// has run.
			e.printStackTrace();
			UIHelper.closeProgressDialog();
			UIHelper.toast(this, getResources().getString(R.string.data_error));
		}
	}
}
