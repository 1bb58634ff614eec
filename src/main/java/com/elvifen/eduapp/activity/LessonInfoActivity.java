/*
 * Shows one seminar's details and lets the current user fill in whichever review steps the server
 * opens to them. getInfo posts the seminar id from the launching intent, fills the read-only text
 * views and wires the attachment buttons. From the returned flags it reveals up to four editable
 * sections, setting a matching sure flag for each. sure then validates only the sections whose
 * flags are set and posts them together in one save request. selectUser and onActivityResult
 * supply the reviewer ids that section one sends, and rplist opens the review list for the same
 * seminar id.
 */
package com.elvifen.eduapp.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvifen.eduapp.BaseActivity;
import com.elvifen.eduapp.R;
import com.elvifen.eduapp.models.JSONModel;
import com.elvifen.eduapp.ui.TimePicker.TimerEditView;
import com.elvifen.eduapp.utils.ApiCallback;
import com.elvifen.eduapp.utils.ApiClient;
import com.elvifen.eduapp.utils.DateFormat;
import com.elvifen.eduapp.utils.DateUtils;
import com.elvifen.eduapp.utils.Networkstate;
import com.elvifen.eduapp.utils.StringUtils;
import com.elvifen.eduapp.utils.UIHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LessonInfoActivity extends BaseActivity{
	/**
	 * These flags and codes are copied from the seminarinfo record in getInfo and together decide
	 * which sections open; the -1 and empty values are what they hold before a response arrives.
	 */
	private boolean isSubjectManager = false;
	private boolean hasAppirase= false;
	private boolean isAppraiser = false;
	private int seminarStage = -1;
	private int writeFlg = -1;
	private int status = -1;
	private String role = "";
	//1:选择  2：时间 3：评教问题 4：总结
	private boolean sure1 = false,sure2 = false,sure3 = false,sure4 = false;
	//评教人
	private String userIds = "";
	/**
	 * The chosen reviewer ids and names are replaced wholesale by the lists returned from
	 * ChoosePersonActivity, and are passed back to it so the picker starts from the current
	 * choice.
	 */
	public ArrayList choosedTeachIds=new ArrayList();
	public ArrayList choosedTeachNames=new ArrayList();
	/**
	 * Assigned only when section one opens; it is where the chosen names are displayed.
	 */
	Button btnUser;
	/**
	 * Assigned only when section two opens, in the same branch that sets sure2, so sure reads them
	 * only while sure2 is true.
	 */
	TimerEditView startTime_edt,endTime_edt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lesson_info);
		initTopView(this);
		top_sure_btn.setText("保存");
		top_title_txt.setText(getIntent().getStringExtra("title")+"详情");
		// Loads the record once the top bar exists; getInfo makes the save button visible when at
		// least one section opens.
		getInfo();
	}
	/**
	 * 评教列表
	 * @param v
     */
	public void rplist(View v){
		// Passes on the same seminar id this screen received, so the list belongs to this seminar.
		Intent intent = new Intent(this,LessonRpListActivity.class);
		intent.putExtra("id",getIntent().getStringExtra("id"));
		startActivity(intent);
	}
	/**
	 * Builds one request from every open section, in order one to four. The first empty required
	 * field shows a tip, takes focus and returns, so nothing is sent until all open sections are
	 * complete. Example: a manager with writeFlg -1 and stage 0 has sections one and two open, so
	 * the post carries appraiseser, begintime and endtime. With no flag set, only service and
	 * seminarid are posted.
	 */
	@Override
	public void sure(View view) {
		try {
			if(Networkstate.isNetworkAvailable(this)){
				Map<String, String> params =new HashMap<String, String>();
				params.put("service", "OaMobileBP.saveSeminarInfo");
				params.put("seminarid",getIntent().getStringExtra("id"));
				//选择评教
				if(sure1){
					// userIds stays empty until a picker result arrives, so an open section one
					// without a chosen reviewer blocks the save.
					if(StringUtils.isNull(userIds)){
						UIHelper.showTip(this,"请设定评价人");
						btnUser.requestFocus();
						return;
					}
					params.put("appraiseser",userIds);
				}
				//设置评教时间
				if(sure2){
					String startTime = startTime_edt.getText().toString();
					String endTime = endTime_edt.getText().toString();
					if(StringUtils.isNull(startTime)){
						UIHelper.showTip(this,"请设定评价开始时间");
						startTime_edt.requestFocus();
						return;
					}
					if(StringUtils.isNull(endTime)){
						UIHelper.showTip(this,"请设定评价结束时间");
						endTime_edt.requestFocus();
						return;
					}
					// The dates are sent as displayed; their order is checked only when the end
					// date is picked, by the validator set in getInfo.
					params.put("begintime",startTime);
					params.put("endtime",endTime);
				}
				//评教问题
				if(sure3){
					// The six answers are checked in field order. Each is added as
					// appraisecontent1 to appraisecontent6 only after it passes.
					EditText edt1 = (EditText)findViewById(R.id.edt1);
					String content1 = edt1.getText().toString();
					if(StringUtils.isNull(content1)){
						UIHelper.showTip(this,"请输入评教学目标、重点、难点");
						edt1.requestFocus();
						return;
					}
					params.put("appraisecontent1",content1);
					EditText edt2 = (EditText)findViewById(R.id.edt2);
					String content2 = edt2.getText().toString();
					if(StringUtils.isNull(content2)){
						UIHelper.showTip(this,"请输入评学习报告、学习诊断");
						edt2.requestFocus();
						return;
					}
					params.put("appraisecontent2",content2);
					EditText edt3 = (EditText)findViewById(R.id.edt3);
					String content3 = edt3.getText().toString();
					if(StringUtils.isNull(content3)){
						UIHelper.showTip(this,"请输入评教学方法和手段");
						edt3.requestFocus();
						return;
					}
					params.put("appraisecontent3",content3);
					EditText edt4 = (EditText)findViewById(R.id.edt4);
					String content4 = edt4.getText().toString();
					if(StringUtils.isNull(content4)){
						UIHelper.showTip(this,"请输入评学生活动");
						edt4.requestFocus();
						return;
					}
					params.put("appraisecontent4",content4);
					EditText edt5 = (EditText)findViewById(R.id.edt5);
					String content5 = edt5.getText().toString();
					if(StringUtils.isNull(content5)){
						UIHelper.showTip(this,"请输入评课堂教学效果");
						edt5.requestFocus();
						return;
					}
					params.put("appraisecontent5",content5);
					EditText edt6 = (EditText)findViewById(R.id.edt6);
					String content6 = edt6.getText().toString();
					if(StringUtils.isNull(content6)){
						UIHelper.showTip(this,"请输入对本节课的建议");
						edt6.requestFocus();
						return;
					}
					params.put("appraisecontent6",content6);
				}
				//总结评教
				if(sure4){
					EditText edtsu = (EditText)findViewById(R.id.summary);
					String su = edtsu.getText().toString();
					if(StringUtils.isNull(su)){
						UIHelper.showTip(this,"请输入总结性评价");
						edtsu.requestFocus();
						return;
					}
					params.put("summary",su);
				}
				// The dialog opens only after validation, so the early returns above never leave
				// it showing.
				UIHelper.showProgressDialog(this);
				ApiClient.getGeneralJson(this, params, new ApiCallback() {
					@Override
					public void onSuccessToJson(JSONObject json) {
						try {
							log(json.toString());
							// A statusCode of "0" is treated as saved. RESULT_OK tells a caller
							// that started this screen for a result, and the screen then closes.
							if ("0".equals(json.getString("statusCode"))) {
								UIHelper.toast(LessonInfoActivity.this,"保存成功！");
								setResult(RESULT_OK);
								finish();
							} else {
								UIHelper.toast(LessonInfoActivity.this,"保存失败！");
							}
						} catch (Exception e) {
							e.printStackTrace();
							UIHelper.toast(LessonInfoActivity.this,
									getResources().getString(R.string.data_error));
						} finally {
							// finally closes the dialog on success, server refusal and parse
							// errors alike; onFail closes it itself.
							UIHelper.closeProgressDialog();
						}
					}

					@Override
					public void onSuccess(JSONModel jsonModel) {

					}
					@Override
					public void onFail() {
						UIHelper.closeProgressDialog();
						UIHelper.toast(LessonInfoActivity.this,
								getResources().getString(R.string.service_error));
					}
				});
			}else{
				UIHelper.showTip(this, getResources().getString(R.string.neterror));
			}
		}catch(Exception e){
			// Catches anything thrown while reading the views or building the request.
			e.printStackTrace();
			UIHelper.showTip(this, getResources().getString(R.string.data_error));
		}
	}

	/**
	 * Fetches the seminar record and configures the screen from it. Without network it only toasts
	 * and shows no dialog, so every sure flag stays false.
	 */
	@SuppressLint("NewApi")
	public void getInfo(){
		if(Networkstate.isNetworkAvailable(this)){
			UIHelper.showProgressDialog(this);
			Map<String,String> params = new HashMap<String,String>();
			params.put("service", "OaMobileBP.getSeminarInfo");
			params.put("seminarid",getIntent().getStringExtra("id"));
			ApiClient.getGeneralJson(this, params, new ApiCallback() {
				@Override
				public void onSuccessToJson(JSONObject json) {
					try{
						log(json.toString());
						if ("0".equals(json.getString("statusCode"))) {
							// Only the first element of message.seminarinfo is read; an empty
							// array throws and ends in the data error toast.
							JSONObject jsonObject = json.getJSONObject("message").getJSONArray("seminarinfo").getJSONObject(0);
							isSubjectManager = jsonObject.getBoolean("isSubjectManager");
							hasAppirase= jsonObject.getBoolean("hasAppirase");
							isAppraiser = jsonObject.getBoolean("isAppraiser");
							// The stage comes from the field named i2.
							seminarStage = StringUtils.StrToInt(StringUtils.getString(jsonObject,"i2"));
							writeFlg = StringUtils.StrToInt(StringUtils.getString(jsonObject,"writeFlg"));
							status = StringUtils.StrToInt(StringUtils.getString(jsonObject,"status"));
							role = StringUtils.getString(jsonObject,"role");
							((TextView)findViewById(R.id.txt1)).setText(StringUtils.getString(jsonObject,"year") + StringUtils.getString(jsonObject,"semester"));
							((TextView)findViewById(R.id.txt2)).setText(StringUtils.getString(jsonObject, "subject_name"));
							((TextView)findViewById(R.id.txt3)).setText(StringUtils.getString(jsonObject, "seminar_title"));
							((TextView)findViewById(R.id.txt4)).setText(StringUtils.getString(jsonObject, "semester_user"));
							((TextView)findViewById(R.id.txt5)).setText(DateUtils.getDate(StringUtils.getString(jsonObject, "seminar_time"),"yyyy-MM-dd"));
							((TextView)findViewById(R.id.txt6)).setText(StringUtils.getString(jsonObject, "grade_name")+StringUtils.getString(jsonObject, "class_name"));
							//显示总评
							if(!StringUtils.isNull(StringUtils.getString(jsonObject, "seminar_zongping"))){
								((LinearLayout)findViewById(R.id.layout_zp)).setVisibility(View.VISIBLE);
								((TextView)findViewById(R.id.txt7)).setText(StringUtils.getString(jsonObject, "seminar_zongping"));
							}
							//显示附件
							JSONArray fileArray = jsonObject.getJSONArray("annexlist");
							Button fileBtnButton = null;
							// Each attachment fills the button for its annex_type, 1 to 4. Its
							// path goes into the tag and its name into the text, and the click
							// handler reads both back from the clicked view.
							for(int index = 0; index < fileArray.length(); index++){
								JSONObject fileObject = fileArray.getJSONObject(index);
								String type = StringUtils.getString(fileObject, "annex_type");
								if("1".equals(type)){
									fileBtnButton = (Button)findViewById(R.id.btn_file1);
								}else if("2".equals(type)){
									fileBtnButton = (Button)findViewById(R.id.btn_file2);
								}else if("3".equals(type)){
									fileBtnButton = (Button)findViewById(R.id.btn_file3);
								}else if("4".equals(type)){
									fileBtnButton = (Button)findViewById(R.id.btn_file4);
								}
								fileBtnButton.setText(StringUtils.getString(fileObject, "annex_name"));
								fileBtnButton.setTag(StringUtils.getString(fileObject, "annex_path"));
								fileBtnButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
								fileBtnButton.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										doweFIle(LessonInfoActivity.this, ((Button)v).getTag().toString(), ((Button)v).getText().toString(),"加载");
									}
								});
							}
							//选择评教人
							if(isSubjectManager || (role.equals("manager") && writeFlg == -1)){
								((LinearLayout)findViewById(R.id.layout1)).setVisibility(View.VISIBLE);
								// Section one opens for a subject manager, or for a manager while
								// writeFlg is -1. btnUser is bound here so that sure and
								// onActivityResult can use it.
								btnUser = (Button)findViewById(R.id.btnSelect);
								sure1 = true;
								top_sure_btn.setVisibility(View.VISIBLE);
							}
							//设置评价时间
							if(seminarStage == 0 && role.equals("manager") && writeFlg == -1){
								((LinearLayout)findViewById(R.id.layout2)).setVisibility(View.VISIBLE);
								// Section two needs stage 0 plus the same manager and writeFlg -1
								// test, so whenever it opens, section one is open too.
								startTime_edt = (TimerEditView)findViewById(R.id.start_time);
								endTime_edt = (TimerEditView)findViewById(R.id.end_time);
								startTime_edt.setType("yyyy-MM-dd");
								endTime_edt.setType("yyyy-MM-dd");
								// The end picker refuses a date when no start date is set, or when
								// dateCompare of the start date and the picked date returns false.
								// In that case the tip names the start date.
								endTime_edt.setValidationInterface(new TimerEditView.ValidationInterface() {
									@Override
									public boolean validation(String strTime) {
										boolean isPass = false;
										if(StringUtils.isNull(startTime_edt.getText().toString())){
											UIHelper.showTip(LessonInfoActivity.this, "请先选择评价开始时间");
										}else if(!DateFormat.dateCompare(startTime_edt.getText().toString(),strTime,"yyyy-MM-dd")){
											UIHelper.showTip(LessonInfoActivity.this, "请选择"+startTime_edt.getText().toString()+"以后的时间！");
										}else{
											isPass = true;
										}
										return isPass;
									}
								});
								sure2 = true;
								top_sure_btn.setVisibility(View.VISIBLE);
							}
							//评教问题
							if(status == 0 && writeFlg == -2 && isAppraiser && !hasAppirase){
								((LinearLayout)findViewById(R.id.layout3)).setVisibility(View.VISIBLE);
								// Section three needs writeFlg -2 and status 0, for an appraiser
								// who has not yet appraised. Sections two and four need -1 and -3,
								// so three never opens together with either of them.
								sure3 = true;
								top_sure_btn.setVisibility(View.VISIBLE);
							}
							//评教总结
							if(writeFlg == -3 && role.equals("manager") && status == 0){
								// Section four, the summary, opens for a manager at writeFlg -3
								// with status 0.
								sure4 = true;
								top_sure_btn.setVisibility(View.VISIBLE);
								((LinearLayout)findViewById(R.id.layout4)).setVisibility(View.VISIBLE);
							}
							//评教列表
							((Button)findViewById(R.id.btnrp)).setVisibility(View.VISIBLE);
						}
					}catch (JSONException e) {
						// Both catch blocks give the same data error toast, and finally still
						// closes the dialog.
						e.printStackTrace();
						UIHelper.toast(LessonInfoActivity.this,
								getResources().getString(R.string.data_error));
					} catch (Exception e) {
						e.printStackTrace();
						UIHelper.toast(LessonInfoActivity.this,
								getResources().getString(R.string.data_error));
					} finally {
						UIHelper.closeProgressDialog();
					}
				}

				@Override
				public void onSuccess(JSONModel jsonModel) {}
				@Override
				public void onFail() {
					UIHelper.closeProgressDialog();
					UIHelper.toast(LessonInfoActivity.this,
							getResources().getString(R.string.service_error));
				}
			});
		}else{
			UIHelper.toast(this, getResources().getString(R.string.neterror));
		}
	}

	/**
	 * 选择评教人员
	 * @param v
     */
	public void selectUser(View v){
		// Sends the current choice so the picker starts from it; request code 0 matches the test
		// in onActivityResult.
		Intent intent = new Intent(this, ChoosePersonActivity.class);
		intent.putStringArrayListExtra("ids",choosedTeachIds);
		intent.putStringArrayListExtra("names",choosedTeachNames);
		intent.putExtra("usertypeid",100);
		intent.putExtra("ispy", false);
		intent.putExtra("title","选择评价人");
		startActivityForResult(intent, 0);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The branch runs when either code is 0, so any result for request 0 is taken, whatever
		// its result code, as long as data is present.
		if(resultCode==0||requestCode==0)
		{
			if(data!=null)
			{
				choosedTeachIds = data.getStringArrayListExtra("ids");
				choosedTeachNames = data.getStringArrayListExtra("names");
				// Names are shown joined with 、 and ids are stored joined with |, the form that
				// sure sends as appraiseser.
				btnUser.setText(StringUtils.list2Str(choosedTeachNames,"、"));
				userIds = StringUtils.list2Str(choosedTeachIds,"|");
			}
		}
	}
}
