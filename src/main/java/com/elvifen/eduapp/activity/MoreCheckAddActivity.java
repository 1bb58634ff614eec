/*
 * Lets a user record one class's attendance for a day and send it to the server. init fetches the
 * class list into the spinner, and choosing a class sets the expected count. Typing the actual
 * count in tv_sd derives the number absent; for 1 to 15 absences it fetches the absence lookup
 * lists and shows one adapter row per absent student. tijiao reads each row's choices back from
 * the adapter, joins them into delimited text and posts the whole report. Fields such as gradeid,
 * gradenum, queqin, datestr and list_shuju carry state between these steps, so the watcher and
 * submit only have meaningful values after init and a class selection.
 */
package com.elvifen.eduapp.activity;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.elvifen.eduapp.BaseActivity;
import com.elvifen.eduapp.R;
import com.elvifen.eduapp.adapter.MoreCheckAddAdapter;
import com.elvifen.eduapp.models.JSONModel;
import com.elvifen.eduapp.ui.BrLinearLayout2;
import com.elvifen.eduapp.utils.ApiCallback;
import com.elvifen.eduapp.utils.ApiClient;
import com.elvifen.eduapp.utils.DataProcessListener;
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

public class MoreCheckAddActivity extends BaseActivity {
	public static final String TAG = "jw";
	/**
	 * Set once by init from network availability and reused by the watcher and by tijiao; it is
	 * not rechecked before those later requests.
	 */
	boolean needUpdate = false;
	private  EditText tv_bz;
	private Button edt_name;
	private BrLinearLayout2 layout;

	/**
	 * Empty until a class is selected or the server returns exactly one class; the watcher
	 * computes nothing while it is empty.
	 */
	private String gradeid="";
	/**
	 * Filled from classlist in one loop, so index i in gradeids, gradenames and gradenums refers
	 * to the same class and to spinner position i.
	 */
	private ArrayList<String> gradeids;
	private ArrayList<String> gradenames;
	private ArrayList<String> gradenums;
	private Spinner spinner;
	/**
	 * Expected student count kept as text; it stays "0" until a class is chosen, and the watcher
	 * treats "0" as nothing to compute.
	 */
	private String gradenum="0";
	public LayoutInflater mInflater;
	private ListView question_lv;
	private MoreCheckAddAdapter moreAddAdapter;
	private TextView tv_yd;
	private EditText tv_sd;
	/**
	 * Number absent, expected minus actual. It is negative when the actual count exceeds the
	 * expected one, and it is set to 0 on every edit of tv_sd before being recomputed.
	 */
	private int queqin;
	/**
	 * Report date sent first in the submit args. It starts as the intent's now_time and is
	 * replaced only by a date picked in the dialog.
	 */
	private String datestr;
	CheckBox chbAll;
	
	/**
	 * Holds one placeholder string per absent row, "0" to queqin-1. Its size drives the submit
	 * loop, and a fresh instance per edit lets a late showAbsence reply detect that it is stale.
	 */
	List<String> list_shuju = null;
	List<String> list_1 = null;
	/**
	 * Lookup entries keyed "type_name" and "id" from the absence response; list_1, list_4 and
	 * list_5 hold type names only.
	 */
	List<Map<String, String>> list_2 = null;
	List<Map<String, String>> list_3 = null;
	List<String> list_4 = null;
	List<String> list_5 = null;
	List<Map<String, String>> list_stu = null;
	/**
	 * Per-row values read from the adapter at submit time, each keyed by row index 0 to queqin-1.
	 */
	HashMap<Integer, String> hashMap_select = new HashMap<Integer,String>();
	HashMap<Integer, String> hashMap_select2 = new HashMap<Integer,String>();
	HashMap<Integer, String> hashMap = new HashMap<Integer,String>();
	HashMap<Integer, String> hashMap1= new HashMap<Integer,String>();
	HashMap<Integer, String> hashMap2= new HashMap<Integer,String>();
	HashMap<Integer, String> hashMap3= new HashMap<Integer,String>();
	HashMap<Integer, String> hashMap4= new HashMap<Integer,String>();
	HashMap<Integer, String> hashMap5= new HashMap<Integer,String>();
	HashMap<Integer, String> hashMap_time= new HashMap<Integer,String>();
	HashMap<Integer, String> hashMap_yy= new HashMap<Integer,String>();
	HashMap<Integer, String> hashMap_tph= new HashMap<Integer,String>();
	private DataProcessListener dataProcessListener = new DataProcessListener() {
		@Override
		public void onProcessChange(final float percent) {

			handler.post(new Runnable() {

				@Override
				public void run() {

					UIHelper.updateProgressDialog("已完成" + StringUtils.getPercentDesc(percent) + "%");
				}
			});

		}

	};
	public ArrayList choosedClassIds = new ArrayList<>();
	public ArrayList choosedClassNames = new ArrayList<>();

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.more_check_add);
		initTopView(this);

		if (mInflater==null)
			mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		top_title_txt.setText(getIntent().getStringExtra("title"));
		edt_name =(Button)findViewById(R.id.edt_name);
		spinner = (Spinner)findViewById(R.id.spinner);
		tv_yd =(TextView)findViewById(R.id.tv_yd);
		tv_bz =(EditText)findViewById(R.id.tv_bz);
		question_lv = (ListView) findViewById(R.id.question_lv);
		tv_sd =(EditText)findViewById(R.id.tv_sd);
		// The date button and datestr both start from the intent's now_time.
		edt_name.setText(getIntent().getStringExtra("now_time"));
		datestr = getIntent().getStringExtra("now_time");
		
		edt_name.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				DatePickerClick();
			}
		});
		
		init();
		tv_sd.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				// Nothing is computed until a class is chosen, its student count is nonzero and
				// the field holds text. Clearing the field, as the spinner listener does, resets
				// queqin to zero.
				queqin=0;
				if (StringUtils.isNull(gradeid)||gradenum.equals("0")||StringUtils.isNull(s.toString()))
					return;
				int sl = Integer.parseInt(s.toString());
				int jy = Integer.parseInt(gradenum);
				
				// Example: gradenum "40" and text "37" give queqin 3, which takes the absence
				// branch; text "42" gives -2 and only a tip. Above 15 no branch matches, so the
				// list and remark keep their previous state.
				queqin=jy-sl;
				
				if (queqin<0)
				{
					 UIHelper.showTip(MoreCheckAddActivity.this,"实到人数应小于应到人数");
				}
				else if (queqin>0&&queqin<=15)
				{
			    tv_bz.setText("有人缺勤");
			    tv_bz.setTextColor(Color.RED);
			    // New list instances are made on each qualifying edit. shuju captures this edit's
			    // list so the reply handler can compare it with whatever list_shuju holds when the
			    // reply arrives.
			    list_shuju = new ArrayList<String>();
				list_1 = new ArrayList<String>();
				list_2 = new ArrayList<Map<String, String>>();
				list_3 = new ArrayList<Map<String, String>>();
				list_4 = new ArrayList<String>();
				list_5 = new ArrayList<String>();
				list_stu = new ArrayList<Map<String, String>>();
				final List<String> shuju = list_shuju;
			    // Without network no request is made and only a toast shows.
			    if (needUpdate) {
						UIHelper.showProgressDialog(MoreCheckAddActivity.this);
						Map<String,String> params = new HashMap<String,String>();
						params.put("serviceCode", "0334");
						params.put("method", "showAbsence");
						params.put("args",gradeid);
						
						ApiClient.getGeneralJsonTest(MoreCheckAddActivity.this, params, new ApiCallback() {
							@Override
							public void onSuccessToJson(org.json.JSONObject jsonObject) {
								Logger.json(jsonObject.toString());
								try {
									// A later edit has replaced list_shuju, so this reply belongs
									// to an older count and is dropped; the finally block still
									// closes the progress dialog.
									if (shuju != list_shuju)
										return;
									if ("200".equals(jsonObject.getString("statusCode"))) {
									JSONObject json = jsonObject.getJSONObject("msg");
									
									//缺勤类型
									JSONArray array = json.getJSONArray("leavelist");
								
									for (int i = 0; i < array.length(); i++) {
										
									 	JSONObject jo = array.getJSONObject(i);
									 	
									 	list_1.add(jo.getString("type_name"));
									}
									
									//症状请假
									JSONArray symptomlist = json.getJSONArray("symptomlist");
									for (int i = 0; i < symptomlist.length(); i++) {
										
										Map<String, String> map = new HashMap<String, String>();
										JSONObject jo = symptomlist.getJSONObject(i);
									 	map.put("type_name", jo.getString("type_name"));
									 	map.put("id", jo.getString("id"));
									 	list_2.add(map);
									}
									//病况等级
									JSONArray illnesslist = json.getJSONArray("illnesslist");
									for (int i = 0; i < illnesslist.length(); i++) {
										
										Map<String, String> map = new HashMap<String, String>();
										JSONObject jo = illnesslist.getJSONObject(i);
									 	map.put("type_name", jo.getString("type_name"));
									 	map.put("id", jo.getString("id"));
									 	list_3.add(map);
									}
									
									//确诊疾病
									JSONArray diagnosislist = json.getJSONArray("diagnosislist");
									for (int i = 0; i < diagnosislist.length(); i++) {
										
									 	JSONObject jo = diagnosislist.getJSONObject(i);
									 	
									 	list_4.add(jo.getString("type_name"));
									}
									
									//医院
									JSONArray hospitallist = json.getJSONArray("hospitallist");
									for (int i = 0; i < hospitallist.length(); i++) {
										
									 	JSONObject jo = hospitallist.getJSONObject(i);
									 	
									 	list_5.add(jo.getString("type_name"));
									}
									
									//学生
									JSONArray stulist = json.getJSONArray("stulist");
									for (int i = 0; i < stulist.length(); i++) {
										
										Map<String, String> map = new HashMap<String, String>();
										JSONObject jo = stulist.getJSONObject(i);
									 	map.put("sex", jo.getString("sex"));
									 	map.put("age", jo.getString("age"));
									 	map.put("name", jo.getString("name"));
									 	map.put("user_id", jo.getString("user_id"));
									 	list_stu.add(map);
									}
								          // Adds one entry per absent student, using queqin's
								          // value at the time the reply arrives.
								          for (int i = 0; i < queqin; i++) {
										list_shuju.add(i+"");

									}
								//增加缺勤人数个的布局
								 ViewGroup.LayoutParams params=question_lv.getLayoutParams();
								 
								 // Gives each absent row 600 dp of list height and converts to
								 // pixels; for example, 3 absences give 1800 dp.
								 params.height=dip2px(MoreCheckAddActivity.this,queqin*600);
								 question_lv.setLayoutParams(params);
								 
								 
								 // The adapter gets the lookup lists and the students to build
								 // each row's choices; tijiao later reads the answers back through
								 // its select and item methods.
								 moreAddAdapter = new MoreCheckAddAdapter(
										 MoreCheckAddActivity.this,list_shuju,list_1,list_2,list_3
											,list_4,list_5,list_stu);
							     question_lv.setAdapter(moreAddAdapter);

									}
								}
								 catch(JSONException e)
								{
									 Log.d(TAG, "====JSONException==="+e.toString());
									 UIHelper.toast(MoreCheckAddActivity.this, getResources().getString(R.string.data_error));
									 return;
								}
								catch (Exception e) {
									 Log.d(TAG, "====Exception==="+e.toString());
									e.printStackTrace();
									UIHelper.toast(MoreCheckAddActivity.this, getResources().getString(R.string.data_error));
									return;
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
								UIHelper.toast(MoreCheckAddActivity.this, getResources().getString(R.string.service_error));

							}
						});
					} else {
						UIHelper.closeProgressDialog();
						UIHelper.toast(MoreCheckAddActivity.this, getResources().getString(R.string.neterror));

			        }
				}
				else if (queqin==0)
				{
					// No absences: the list collapses to zero height while the previous adapter
					// stays attached.
					ViewGroup.LayoutParams params=question_lv.getLayoutParams();
					 
					 params.height=0;
					 question_lv.setLayoutParams(params);
					tv_bz.setText("全班到齐");

				}
			}
		});
		
	}
	
	 /**
	  * Converts dp to px by multiplying by the display density and adding 0.5 before truncation,
	  * which rounds half up; 1800 dp at density 2.0 gives 3600.5, truncated to 3600.
	  */
	 public int dip2px(Context context, float dpValue) {
		    final float scale = context.getResources().getDisplayMetrics().density;
		    return (int) (dpValue * scale + 0.5f);
		}
	 
	 
	 
		 /**
		  * Opens a date dialog preset to today; picking a date updates both datestr and the button
		  * text.
		  */
		 public void DatePickerClick() { 
			    Calendar today = Calendar.getInstance();
			    int year =today.get(Calendar.YEAR); 
			    int month = today.get(Calendar.MONTH); 
			    int day = today.get(Calendar.DAY_OF_MONTH);
			    DatePickerDialog dlg = new DatePickerDialog(this, R.style.AlertDialog,
			    		new DatePickerDialog.OnDateSetListener() { 
					        @Override
					        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) { 
					        	 // monthOfYear is zero-based, hence +1. Parts are not zero-padded,
					        	 // so month 0 and day 5 end the string with "-1-5".
					        	 datestr = year+"-"+(monthOfYear+1)+"-"+dayOfMonth;
					        	 edt_name.setText(datestr);
					            
					        }
			    		}, year, month, day); 
			    dlg.show(); 
			}

	public void init() {
		needUpdate = Networkstate.isNetworkAvailable(this);
		if (needUpdate) {
			UIHelper.showProgressDialog(MoreCheckAddActivity.this);
			Map<String,String> params = new HashMap<String,String>();
			params.put("serviceCode", "0334");
			// toAddCheck is sent without args; its reply supplies the server's current time and
			// the class list.
			params.put("method", "toAddCheck");
			
			ApiClient.getGeneralJsonTest(MoreCheckAddActivity.this, params, new ApiCallback() {
				@Override
				public void onSuccessToJson(org.json.JSONObject jsonobject) {
					Logger.json(jsonobject.toString());
					try {
						if ("200".equals(jsonobject.getString("statusCode"))) {
							gradeids =  new ArrayList<String>();
							gradenames = new ArrayList<String>();
							gradenums =  new ArrayList<String>();
							JSONObject json = jsonobject.getJSONObject("msg");
							// Only the button text takes the server time; datestr is left
							// unchanged here.
							edt_name.setText(json.getString("now_time"));
						JSONArray array = json.getJSONArray("classlist");
						
						for (int i = 0; i < array.length(); i++) {
							 JSONObject jo = array.getJSONObject(i);
							 gradeids.add(jo.getString("class_id"));
							 gradenames.add(jo.getString("class_name"));
							 gradenums.add(jo.getString("stu_num"));
						}
						
						// With a single class, it is selected directly so the watcher can compute
						// before any spinner event.
						if (array.length()==1){
							
							gradeid = gradeids.get(0);
							gradenum = gradenums.get(0);
						}
							ArrayAdapter<String> adapter = new ArrayAdapter<String>(MoreCheckAddActivity.this, android.R.layout.simple_spinner_item,gradenames);
							adapter.setDropDownViewResource(R.layout.spinner_item);
							spinner.setAdapter(adapter);
							spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
								@Override
								public void onItemSelected(AdapterView<?> adapterView, View view, final  int i, long l) {
									
						               // The spinner position indexes the three parallel lists.
						               gradeid=gradeids.get(i);
						         	   gradenum=gradenums.get(i);
						         	   tv_yd.setText(gradenum);
						         	   // Clearing tv_sd fires the watcher, which resets queqin to
						         	   // 0 and returns on the empty text. The list is then
						         	   // collapsed, so a newly chosen class starts with no absence
						         	   // rows.
						         	   tv_sd.setText("");
					         	      ViewGroup.LayoutParams params=question_lv.getLayoutParams();
									 
									 params.height=0;
									 question_lv.setLayoutParams(params);
								}

								@Override
								public void onNothingSelected(AdapterView<?> adapterView) {
										
										
								}
							});


							}
					
						}catch(JSONException e)
					{
						 UIHelper.toast(MoreCheckAddActivity.this, getResources().getString(R.string.data_error));
						 return;
					}catch (Exception e) {
						e.printStackTrace();
						UIHelper.toast(MoreCheckAddActivity.this, getResources().getString(R.string.data_error));
						return;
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
					UIHelper.toast(MoreCheckAddActivity.this, getResources().getString(R.string.service_error));

				}
			});
		} else {
			UIHelper.closeProgressDialog();
			UIHelper.toast(MoreCheckAddActivity.this, getResources().getString(R.string.neterror));

        }
	}
	
	/**
	 * Submit handler with the View parameter used by XML onClick bindings. It refuses a negative
	 * absence count; when there are absences, it needs the adapter and a chosen student on every
	 * row before posting.
	 */
	public void tijiao (View v)
	{
		if (queqin<0)
		{
			UIHelper.showTip(this,"实到人数应小于应到人数");
			return;
		}
		StringBuffer sb = new StringBuffer();
		if (queqin>0)
		{
		if (moreAddAdapter==null)
		{
			UIHelper.showTip(this,"请先填写缺勤学生信息");
			return;
		}
		hashMap_select =moreAddAdapter.select();
		 hashMap_select2 =moreAddAdapter.select2();
		 hashMap = moreAddAdapter.title();
		 hashMap1= moreAddAdapter.item1();
		 hashMap2= moreAddAdapter.item2();
		 hashMap3= moreAddAdapter.item3();
		 hashMap4= moreAddAdapter.item4();
		 hashMap5= moreAddAdapter.item5();
		 hashMap_time= moreAddAdapter.item_time();
		 hashMap_yy= moreAddAdapter.item_yy();
		 hashMap_tph= moreAddAdapter.item_tyh();

			
		// Rows are joined with the full-width "＄￥" and fields within a row with "＃＠", in the order
		// name, item1 to item5, select, select2. Two rows give "a＃＠…＄￥b＃＠…", and an absent map
		// value becomes the text "null" through string concatenation.
		for (int i = 0; i < list_shuju.size(); i++) {
			if (i>0)
			
				sb.append("＄￥");
				
				String nameStr;
				nameStr = hashMap.get(i);
				// Stops at the first row without a student and reports its number counting from 1,
				// so row index 0 is shown as "第1".
				if (StringUtils.isNull(nameStr)) {
					
					 UIHelper.showTip(this, "请选择第"+(i+1)+"的学生");
					 
					 return;
				}
				
			
			sb.append
			(hashMap.get(i)+"＃＠"+hashMap1.get(i)+"＃＠"+hashMap2.get(i)+"＃＠"+hashMap3.get(i)+"＃＠"+hashMap4.get(i)+"＃＠"+hashMap5.get(i)+"＃＠"+hashMap_select.get(i)+"＃＠"+hashMap_select2.get(i)
					);
		}
		
		}
		if (needUpdate) {
			UIHelper.showProgressDialog(MoreCheckAddActivity.this);
			Map<String,String> params = new HashMap<String,String>();
			params.put("serviceCode", "0334");
			params.put("method", "addCheck");
			// The args are comma-separated: date, class id, absent count, actual, expected,
			// remark, row text. ASCII commas in the remark become full-width so they add no
			// fields. With no absences sb is empty and args end with a trailing comma.
			params.put("args", datestr+","+gradeid+","+queqin+","+tv_sd.getText().toString().trim()+","+gradenum+","+tv_bz.getText().toString().trim().replace(",", "，")+","+sb.toString());
			
			ApiClient.getGeneralJsonTest(MoreCheckAddActivity.this, params, new ApiCallback() {
				@Override
				public void onSuccessToJson(org.json.JSONObject jsonobject) {

					try {
						Logger.json(jsonobject.toString());
						if ("200".equals(jsonobject.getString("statusCode"))) {
							// A msg of "0" means the report was accepted: the activity returns
							// RESULT_OK and closes. Any other msg with status 200 is shown as the
							// class having already been reported today.
							if ("0".equals(jsonobject.getString("msg"))) {
								UIHelper.toast(MoreCheckAddActivity.this, "发布成功！");
								setResult(RESULT_OK);
								finish();
							}else {
								
								UIHelper.toast(MoreCheckAddActivity.this, "该班级在今天已经上报过了！");
							}
							
						}else {
							
							UIHelper.toast(MoreCheckAddActivity.this, "发布失败！");
						}
					}catch (JSONException e) {
						com.elvifen.eduapp.utils.Logger.d(e);
						UIHelper.toast(MoreCheckAddActivity.this, getResources().getString(R.string.data_error));
						return;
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
					UIHelper.toast(MoreCheckAddActivity.this, getResources().getString(R.string.service_error));

				}
			});
		} else {
			UIHelper.closeProgressDialog();
			UIHelper.toast(MoreCheckAddActivity.this, getResources().getString(R.string.neterror));

        }   
		
	}
}
