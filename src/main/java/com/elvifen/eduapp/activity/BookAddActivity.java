/*
 * Handles the reading-registration form. On creation two server requests fill the form: initdeep
 * adds one radio button per reading depth and checks the first, and inittype fills the category
 * spinner along with the parallel arrays typeids and typenames. Tapping the confirm button calls
 * savezwbx, which checks the fields in order, attaches each photo view's file path, and posts one
 * comma-joined "args" string with method addBookRead. Upload progress updates the dialog through
 * dataProcessListener, and a "200" reply closes the screen with RESULT_OK.
 */
package com.elvifen.eduapp.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.elvifen.eduapp.BaseActivity;
import com.elvifen.eduapp.R;
import com.elvifen.eduapp.models.JSONModel;
import com.elvifen.eduapp.ui.TimePicker.TimerEditView;
import com.elvifen.eduapp.utils.ApiCallback;
import com.elvifen.eduapp.utils.ApiClient;
import com.elvifen.eduapp.utils.DataProcessListener;
import com.elvifen.eduapp.utils.FileModel;
import com.elvifen.eduapp.utils.Logger;
import com.elvifen.eduapp.utils.Networkstate;
import com.elvifen.eduapp.utils.StringUtils;
import com.elvifen.eduapp.utils.UIHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookAddActivity extends BaseActivity {
	public static final String TAG = "jw";
	public Spinner type_sp;
	private RadioGroup rg_deep;
	private EditText book_name;
	private EditText times_edt;
	private TimerEditView time_edt;
	private RadioButton rb_over0;

	
	/**
	 * Parallel arrays in which spinner position i maps to typeids[i] and typenames[i]; they stay
	 * null until inittype succeeds, and savezwbx blocks submission while they are null or empty.
	 */
	private String[] typeids;
	private String[] typenames;
	
	boolean needUpdate = false;
	
	private SharedPreferences sharedPreferences;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_add);
		initTopView(this);
		top_title_txt.setText("读书登记");
		top_sure_btn.setVisibility(View.VISIBLE);

		sharedPreferences = this.getSharedPreferences("ELVIFEN_NEWAPP_SP",Context.MODE_PRIVATE);

		book_name = (EditText) findViewById(R.id.book_name);
		type_sp = getSpinnerByid(R.id.dept_sp);
		rg_deep =  (RadioGroup) findViewById(R.id.rg_deep);
		rb_over0 =  (RadioButton) findViewById(R.id.rb_over0);
		times_edt = (EditText) findViewById(R.id.times);
		time_edt = (TimerEditView) findViewById(R.id.time);

		initImageDeal();
		// Both requests start together; each shows the progress dialog and closes it in its own
		// callback, so the order of their replies is not fixed.
		initdeep();
		inittype();
	}
	
	@Override
	public void sure(View view) {
		savezwbx();
	}
	/**
	 * 提交表单
	 */
	public void savezwbx(){
		String bookName=book_name.getText().toString();
		// Fields are checked in order (name, category, time, duration); the first empty one shows
		// a tip and nothing is sent.
		if (StringUtils.isNull(bookName)) {
			UIHelper.showTip(this, "书名还未填写!");
		}else if (typeids==null || typeids.length==0 || type_sp.getSelectedItemPosition()<0) {
			UIHelper.showTip(this, "类别还未选择!");
		}else {
			String time=time_edt.getText().toString();
			if (StringUtils.isNull(time)) {
				UIHelper.showTip(this, "读书时间还未选择!");
			}else {
				String times=times_edt.getText().toString();
				if (StringUtils.isNull(times)) {
					UIHelper.showTip(this, "读书用时还未填写!");
				}else {
					Map<String, String> params = new HashMap<String, String>();
					List<FileModel> files = new ArrayList<FileModel>();
					int k = 0;
					String strFile="";
					// Each photo view's tag must be a file path string; the files are sent as
					// file0, file1 and so on in child order.
					for (int i = 0; i < photoWarpView.getChildCount(); i++) {
						View view = photoWarpView.getChildAt(i);
						strFile = (String) view.getTag();
						files.add(new FileModel("file" + k, new File(strFile)));
						k++;
					}
					Log.d(TAG, "files-======" + files.size());
					
					String deep="";
					// The depth value is the checked button's tag, which holds the server's
					// select_code; it stays empty if no button is checked.
					for (int i = 0; i < rg_deep.getChildCount(); i++) {
						RadioButton rb=(RadioButton) rg_deep.getChildAt(i);
						if (rb.isChecked()) {
							deep=rb.getTag().toString();
							break;
						}
					}
						
					// Sends "0" when rb_over0 is checked and "1" otherwise.
					String over="1";
					if (rb_over0.isChecked()) over="0";
					
					// The server receives six comma-separated fields, so commas typed into the
					// name and duration become full-width commas to keep the count at six; for
					// example, the name "A,B" with type "3", duration "45", depth "2" and not over
					// gives "A，B,3,<time>,45,2,1".
					String args=bookName.replace(",", "，")+","+
							typeids[type_sp.getSelectedItemPosition()]+","+
							time+","+
							times.replace(",", "，")+","+
							deep+","+
							over;
					
					params.put("args", args);
					params.put("servicecode", "15");
					params.put("method", "addBookRead");
					Log.d(TAG, "params======" + params.toString());
					Logger.d(files);
					UIHelper.showProgressDialog(this);

					// Sends the form fields and the photo files together; apiCallback handles the
					// reply and dataProcessListener reports upload progress.
					ApiClient.getGeneralJson(this, false, params, files,apiCallback,dataProcessListener);
				}
			}
		}
	}
	/**
	 * 上传进度信息条
	 */
	private DataProcessListener dataProcessListener = new DataProcessListener(){
		@Override
		public void onProcessChange(final float percent) {
			// Posts through handler so the dialog text is changed on the handler's thread, not on
			// the thread that reports progress.
			handler.post(new Runnable() {
				@Override
				public void run() {
					UIHelper.updateProgressDialog("已完成" + StringUtils.getPercentDesc(percent) + "%");
				}
			});
		}
	};

	private ApiCallback apiCallback = new ApiCallback(){
		@Override
		public void onSuccess(JSONModel jsonModel) {

		}

		@Override
		public void onFail() {
			UIHelper.closeProgressDialog();
			UIHelper.showTip(BookAddActivity.this, BookAddActivity.this.getResources().getString(R.string.service_error));
		}
		@Override
		public void onSuccessToJson(JSONObject jsonobject) {
			UIHelper.closeProgressDialog();
			try {
				Logger.d(jsonobject);
				// On "200" the caller gets RESULT_OK and this screen finishes; any other status
				// keeps the form open for another try.
				if ("200".equals(jsonobject.getString("statusCode"))) {
					UIHelper.showTip(BookAddActivity.this, "读书进程添加成功！");
					setResult(RESULT_OK);
					finish();
					
				} else {
					UIHelper.showTip(BookAddActivity.this, "读书进程添加失败！");
				}
			} catch (JSONException e) {
				Log.d(TAG, "====JSONException===" + e.toString());
				UIHelper.closeProgressDialog();
				UIHelper.showTip(BookAddActivity.this, BookAddActivity.this.getResources().getString(R.string.data_error));
			}
		}
	};
	/**
	 * 获取图书登记分类对应关系
	 */
	public void inittype() {
		if (Networkstate.isNetworkAvailable(BookAddActivity.this)) {
			UIHelper.showProgressDialog(this);

			Map<String, String> params = new HashMap<String, String>();
			params.put("servicecode", "15");
			params.put("method", "getBookReadType");
			ApiClient.getGeneralJson(this, false, params, new ApiCallback() {

				@Override
				public void onSuccess(JSONModel jsonModel) {

				}

				@Override
				public void onFail() {
					UIHelper.closeProgressDialog();
					UIHelper.showTip(BookAddActivity.this, BookAddActivity.this.getResources().getString(R.string.service_error));
				}
				@Override
				public void onSuccessToJson(JSONObject jsonobject) {
					Log.d(TAG, "\t====" + jsonobject);
					try {
						if ("200".equals(jsonobject.getString("statusCode"))) {
							JSONArray typeArray = jsonobject.getJSONArray("msg");
							// An empty list shows a tip but still runs on, leaving empty arrays
							// and an empty spinner, which makes savezwbx refuse to submit.
							if (typeArray.length()==0) {
								UIHelper.closeProgressDialog();
								UIHelper.showTip(BookAddActivity.this, BookAddActivity.this.getResources().getString(R.string.init_type_error));
							}
							typeids = new String[typeArray.length()];
							typenames = new String[typeArray.length()];
		
							for (int i = 0; i < typeArray.length(); i++) {
								// The code is kept for sending and the value for display, at the
								// same index.
								typeids[i] = typeArray.getJSONObject(i).getString("select_code");
								typenames[i] = typeArray.getJSONObject(i).getString("select_value");
							}
							ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(BookAddActivity.this,android.R.layout.simple_spinner_item, typenames);
							adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							type_sp.setAdapter(adapter1);
							UIHelper.closeProgressDialog();
						}else {
							UIHelper.showTip(BookAddActivity.this, BookAddActivity.this.getResources().getString(R.string.init_type_error));
							UIHelper.closeProgressDialog();
						}
					} catch (JSONException e) {
						UIHelper.closeProgressDialog();
						Log.d(TAG, "====JSONException===" + e.toString());
						UIHelper.showTip(BookAddActivity.this, BookAddActivity.this.getResources().getString(R.string.data_error));
					}
				}
			});
		} else {
			UIHelper.showTip(this,getResources().getString(R.string.neterror));
		}
	}
	/**
	 * 获取读书深度选项
	 */
	public void initdeep() {
		if (Networkstate.isNetworkAvailable(BookAddActivity.this)) {
			UIHelper.showProgressDialog(this);

			Map<String, String> params = new HashMap<String, String>();
			params.put("servicecode", "15");
			params.put("method", "getBookReadDeep");
			ApiClient.getGeneralJson(this, false, params, new ApiCallback() {
				@Override
				public void onSuccess(JSONModel jsonModel) {

				}

				@Override
				public void onFail() {
					UIHelper.closeProgressDialog();
					UIHelper.showTip(BookAddActivity.this, BookAddActivity.this.getResources().getString(R.string.service_error));
				}

				@Override
				public void onSuccessToJson(JSONObject jsonobject) {
					try {
						if ("200".equals(jsonobject.getString("statusCode"))) {
							JSONArray deepArray = jsonobject.getJSONArray("msg");
							if (deepArray.length()==0) {
								UIHelper.closeProgressDialog();
								UIHelper.showTip(BookAddActivity.this, BookAddActivity.this.getResources().getString(R.string.init_deep_error));
							}
							for (int i = 0; i < deepArray.length(); i++) {
								// Inflated without attaching to the group, then added at index i
								// so the buttons follow the server's order; the tag holds the code
								// that savezwbx sends.
								RadioButton rb = (RadioButton) LayoutInflater.from(BookAddActivity.this).inflate(R.layout.radiobutton, rg_deep, false);
								rb.setText(deepArray.getJSONObject(i).getString("select_value"));
								rb.setTag(deepArray.getJSONObject(i).getString("select_code"));
								rb.setTextSize(14);
								rb.setTextColor(Color.BLACK);
								rg_deep.addView(rb, i);//加入RadioGroup容器
							}
							// Checking the first button means a depth is always sent when the
							// server returns at least one option.
							if (rg_deep.getChildCount()>0) {
								RadioButton rb = (RadioButton) rg_deep.getChildAt(0);
								rb.setChecked(true);//默认选中第一个radiobutton
							}
						}else {
							UIHelper.showTip(BookAddActivity.this, BookAddActivity.this.getResources().getString(R.string.init_deep_error));
						}
					} catch (JSONException e) {
						UIHelper.closeProgressDialog();
						Log.d(TAG, "====JSONException===" + e.toString());
						UIHelper.showTip(BookAddActivity.this, BookAddActivity.this.getResources().getString(R.string.data_error));
					}
						// Runs after both branches and after the catch, so the dialog closes
						// whatever the outcome.
						UIHelper.closeProgressDialog();
				}
			});
		} else {
			UIHelper.showTip(this,getResources().getString(R.string.neterror));
		}
	}
}
