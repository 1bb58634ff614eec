/*
 * Shows one elective course's details, fetched from the elective service, and lets the user enroll
 * in it or withdraw from it. onCreate reads the course id and student id from the launching
 * Intent, measures the screen width and binds the views, then calls loadData. loadData takes one
 * of two request paths depending on the stored USER_TYPE and fills the text views, image rows and
 * lesson list from the JSON reply. The reply's "msg" value is kept in a field; submit later reads
 * it to choose between xxbm (enroll) and xxtd (withdraw). Each of those calls loadData again on
 * success, so the screen and msg are refreshed.
 */
package com.elvifen.eduapp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvifen.eduapp.BaseActivity;
import com.elvifen.eduapp.R;
import com.elvifen.eduapp.adapter.ElectiveInfo1Adapter;
import com.elvifen.eduapp.models.JSONModel;
import com.elvifen.eduapp.ui.LinearLayoutForListView;
import com.elvifen.eduapp.utils.ApiCallback;
import com.elvifen.eduapp.utils.ApiClient;
import com.elvifen.eduapp.utils.ImageUtils;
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

/**
 * Most fields are views bound once in initVeiw. el_id and stuid come from Intent extras and are
 * sent in every request. msg holds the latest server status and is shared between loadData and
 * submit.
 */
public class ElectiveInfoActivity1 extends BaseActivity {
    private ImageView news_img_iv;
	private TextView tv_1;
    private TextView tv_2;
    private TextView tv_3;
    private TextView tv_4;
    private TextView tv_5;
    private TextView tv_6;
    private TextView tv_7;
    private TextView tv_8;
    private TextView tv_9;
    private TextView tv_10;
    private TextView tv_11;
    private TextView tv_12;
    private TextView tv_13;
    private TextView tv_14;
    private TextView tv_electstu;
    private Button btn_submit;
    private LinearLayout ll_lesson;
    private LinearLayout ll_teacher;
    private LinearLayout ll_vote;
    private LinearLayoutForListView lv_sp;
    private String el_id,usertype;
    private String stuid;
    private String academic_credit;
    /**
     * Screen width in pixels, used to size the thumbnails so three fit per row.
     */
    private int widthPixel;
    ElectiveInfo1Adapter adapter;
    private List<String> list;
    /**
     * Stays empty until a detail response is parsed, so submit can tell that data has not arrived
     * yet.
     */
    String msg="";
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_elective_info1);
		// Requests are keyed on these two extras. The user-type "1" path uses only el_id; the
		// other paths join both values.
		el_id=getIntent().getStringExtra("el_id");
        stuid=getIntent().getStringExtra("stuid");
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        widthPixel = outMetrics.widthPixels;
        initVeiw();
        // Must be assigned before loadData, because loadData compares it to "1" to pick the
        // request.
        usertype=base_sharedPreferences.getString("USER_TYPE", "-1");
        loadData();
	}

	/**
	 * USER_TYPE "1" sends getDetail with only el_id, checks the network first, and builds a
	 * numbered lesson list. Any other type sends getElctiveDetail with "el_id,stuid" and also
	 * fills the enrollment count line in tv_14. Replies arrive through
	 * ApiCallback.onSuccessToJson, which updates the views.
	 */
	private void loadData() {
		try
		{
			if(usertype.equals("1"))
			{
				// When the network is unavailable, a tip is shown and no request is sent.
				if(Networkstate.isNetworkAvailable(this))
				{
					Map<String,String> params=new HashMap<String,String>();
					params.put("servicecode", "08");
					params.put("method", "getDetail");
					params.put("args",el_id);
					ApiClient.getElectiveJson(ElectiveInfoActivity1.this, params, new ApiCallback() {
						
						@Override
						public void onSuccessToJson(JSONObject jsonobject) {
							try {
								Logger.json(jsonobject.toString());
								list = new ArrayList<String>();
								JSONObject jobj = null;
								jobj = jsonobject.getJSONObject("msg");
								// The teacher photo URL comes from the Intent, not the reply.
								// R.mipmap.news_pic is passed as the placeholder image.
								ImageUtils.setImageUrlP(news_img_iv, getIntent().getStringExtra("teacher_photo"), R.mipmap.news_pic, ElectiveInfoActivity1.this);
								String el_name = StringUtils.getString(jobj, "el_name");
								if(!StringUtils.isNull(el_name))
									tv_1.setText(el_name);
								String teacher = StringUtils.getString(jobj, "teacher");
								if(!StringUtils.isNull(teacher))
									tv_2.setText("任课教师:  " + teacher);
								else
									tv_2.setText("任课教师:  " );
								// Zero means no cap and gets the "unlimited" label. Any other
								// value gets the person-count suffix, e.g. "30" becomes "30人".
								String stu_ct_limit= StringUtils.getString(jobj, "stu_ct_limit");
								if(stu_ct_limit.equals("0"))
									stu_ct_limit="不限";
								else
								stu_ct_limit+="人";
								// Kept in a field because it is parsed again below to decide how
								// many lesson rows to build.
								academic_credit = jobj.getString("academic_credit");
								tv_3.setText("课时数:  "+academic_credit+"      招生人数:"+stu_ct_limit);
								String class_stu_ct_limit=getIntent().getStringExtra("class_stu_ct_limit");
								if(class_stu_ct_limit.equals("0"))
									class_stu_ct_limit="不限";
								tv_4.setText("每班限选人数:  "+class_stu_ct_limit);
								String i1=getIntent().getStringExtra("i1");
								String i2=getIntent().getStringExtra("i2");
								// Both labels turn into "unlimited" only when both extras are "0".
								// If only one is zero, say i1 "0" and i2 "20", they read "0人" and
								// "20人".
								if(i1.equals("0")&& i2.equals("0")){
									i1="不限";
									i2="不限";
								}else{
									i1 = i1 + "人";
									i2 = i2 + "人";
								}
								tv_5.setText("男生限选人数:  " + i1 + "     女生限选人数:  " + i2);
								tv_6.setText("课程编号:  " + jobj.getString("el_code"));
								tv_7.setText("课程类型:  " + jobj.getString("type_name"));
								tv_8.setText("学习领域:  " + getIntent().getStringExtra("course_name"));
								tv_9.setText("上课地点:  " + jobj.getString("addr"));
								tv_10.setText("招生年级:  " + jobj.getString("grades_name"));
								tv_11.setText("上课时间:  " + jobj.getString("school_hours_name"));
								//选课学生列表
									JSONArray stulist=jobj.getJSONArray("stulist");
									StringBuffer sb=new StringBuffer();
									// Each enrolled student becomes "name(class_full_name)"
									// followed by spaces, all joined into one line of text.
									for(int i=0;i<stulist.length();i++){
										JSONObject j1=stulist.getJSONObject(i);
										sb.append(j1.getString("name")+"("+j1.getString("class_full_name")+")"+"        ");
									}
									tv_electstu.setText(sb.toString());
								// Clearing both image rows keeps a repeated loadData, after
								// enrolling or withdrawing, from adding the same thumbnails again.
								ll_lesson.removeAllViews();
								ll_teacher.removeAllViews();
								String remark = StringUtils.getString(jobj, "remark");
								// A remark that contains "text" or "images" is treated as a JSON
								// object holding an images array and an HTML text field. Anything
								// else is shown as plain text.
								if(remark.indexOf("text")!=-1||remark.indexOf("images")!=-1){
									JSONObject o = new JSONObject(remark);
									JSONArray jsonArray = o.getJSONArray("images");
									for(int i=0;i<jsonArray.length();i++){
										JSONObject jsonObject_src = jsonArray.getJSONObject(i);
										ImageView img = new ImageView(ElectiveInfoActivity1.this);
										// Three thumbnails share the width minus 100 px, and each
										// is 50 px taller than it is wide. For example, a width of
										// 1080 gives (1080-100)/3 = 326 px wide and 376 px high.
										LinearLayout.LayoutParams params_img = new LinearLayout.LayoutParams((widthPixel-100)/3, (widthPixel-100)/3 + 50);
										params_img.setMargins(10, 10, 10, 10);// 当布局为线性布局时,这样设置的是控件的相对距离//控件四周都有10的距离
										img.setLayoutParams(params_img);
										ImageUtils.setImageUrlP(img, jsonObject_src.getString("src").toString(),R.mipmap.news_pic, ElectiveInfoActivity1.this);
										ll_lesson.addView(img);
									}
									tv_12.setText(Html.fromHtml(o.getString("text")));
								}else{
									tv_12.setText(remark);
								}
								String teacherIntro = StringUtils.getString(jobj, "teacher_intro");
								// The teacher introduction goes through the same
								// JSON-or-plain-text check as the remark, but its images fill
								// ll_teacher.
								if(teacherIntro.indexOf("text")!=-1||teacherIntro.indexOf("images")!=-1){
									JSONObject o = new JSONObject(teacherIntro);
									JSONArray jsonArray = o.getJSONArray("images");
									for(int i=0;i<jsonArray.length();i++){
										JSONObject jsonObject_src = jsonArray.getJSONObject(i);
										ImageView img = new ImageView(ElectiveInfoActivity1.this);
										LinearLayout.LayoutParams params_img = new LinearLayout.LayoutParams((widthPixel-100)/3, (widthPixel-100)/3 + 50);
										params_img.setMargins(10, 10, 10, 10);// 当布局为线性布局时,这样设置的是控件的相对距离//控件四周都有10的距离
										img.setLayoutParams(params_img);
										ImageUtils.setImageUrlP(img, jsonObject_src.getString("src").toString(),R.mipmap.news_pic, ElectiveInfoActivity1.this);
										ll_teacher.addView(img);
									}
									tv_13.setText(Html.fromHtml(o.getString("text")));
								}else{
									tv_13.setText(teacherIntro);
								}
								String stu_ct_limit1= StringUtils.getString(jobj, "stu_ct_limit");
									if(!stu_ct_limit1.equals("0")){
										String stulimit = "/限选人数<font color='#f37f13'>" + stu_ct_limit1 + "</font>" + "人";
									}
									// A reply containing the already-enrolled phrase turns the
									// button into a withdraw button. "0" turns it into an enroll
									// button. Any other message greys the button out, and submit
									// then shows that message as a tip.
									msg = StringUtils.getString(jobj, "msg");
									if (msg.indexOf("已经选修了本课程") != -1) {
										btn_submit.setText("立即退选");
									} else if(msg.equals("0")){
										btn_submit.setText("立即报名");
									}
									else{
										btn_submit.setBackgroundResource(R.color.line_gray);
									}
									// The credit string is parsed as a double and truncated, so
									// "2.5" gives 2 rows. A non-numeric value throws
									// NumberFormatException, which is caught below and shown as a
									// data-error tip.
									int ac = (int) Double.valueOf(academic_credit).doubleValue();
									if(ac > 0){
										// Builds one label per lesson, numbered from 1, e.g. ac =
										// 3 gives lessons 1, 2 and 3.
										for (int i = 0; i <ac; i++) {
											list.add("第"+(i+1)+"课时");
										}
										adapter = new ElectiveInfo1Adapter(ElectiveInfoActivity1.this, list);
										lv_sp.setAdapter(adapter);
									}
									lv_sp.setOnItemClickListener(new LinearLayoutForListView.OnItemClickListener() {
	
										@Override
										public void onItemClicked(View v, Object obj,
												int position) {
											// The clicked position is zero-based, so the first row
											// sends keshiId "1" to ElectDetailInfoActivity along
											// with el_id.
											Intent thisIntent = new Intent(ElectiveInfoActivity1.this,
													ElectDetailInfoActivity.class);
											thisIntent.putExtra("elId", el_id);
											thisIntent.putExtra("keshiId", Integer.toString((position+1)));
											startActivity(thisIntent);
										}

									});
							} catch (NumberFormatException e) {
								UIHelper.showTip(ElectiveInfoActivity1.this,getResources().getString(R.string.data_error));
								Log.d("jw", e.toString());
							} catch (JSONException e) {
								UIHelper.showTip(ElectiveInfoActivity1.this,getResources().getString(R.string.data_error));
								Log.d("jw", e.toString());
								}
							}
						
						@Override
						public void onSuccess(JSONModel jsonModel) {
							
						}
						
						@Override
						public void onFail() {
						
						}
					});
				}else{
					UIHelper.showTip(ElectiveInfoActivity1.this,getResources().getString(R.string.neterror));
				}
			}else{
				Map<String,String> params=new HashMap<String,String>();
				params.put("servicecode", "08");
				params.put("method", "getElctiveDetail");
				StringBuffer sb=new StringBuffer();
				// Arguments are comma-joined, e.g. el_id "12" and stuid "7" give "12,7".
				sb.append(el_id);sb.append(",");sb.append(stuid);
				params.put("args",sb.toString());
				ApiClient.getElectiveJson(ElectiveInfoActivity1.this, params, new ApiCallback() {
					
					@Override
					public void onSuccessToJson(JSONObject jsonobject) {
						try {
							Logger.json(jsonobject.toString());
							JSONObject jobj = null;
							jobj = jsonobject.getJSONObject("msg");
							ImageUtils.setImageUrlP(news_img_iv, getIntent().getStringExtra("teacher_photo"), R.mipmap.news_pic, ElectiveInfoActivity1.this);
							tv_1.setText(jobj.getString("el_name"));
							tv_2.setText("任课教师:  " + jobj.getString("teacher"));
							String stu_ct_limit=jobj.getString("stu_ct_limit");
							if(stu_ct_limit.equals("0"))
								stu_ct_limit="不限";
							else
							stu_ct_limit+="人";
							tv_3.setText("学分:  "+ jobj.getString("academic_credit")+"      招生人数:"+stu_ct_limit);
							String class_stu_ct_limit=getIntent().getStringExtra("class_stu_ct_limit");
							if(class_stu_ct_limit.equals("0"))
								class_stu_ct_limit="不限";
							tv_4.setText("每班限选人数:  "+class_stu_ct_limit);
							String i1=getIntent().getStringExtra("i1");
							String i2=getIntent().getStringExtra("i2");
							if(i1.equals("0")&& i2.equals("0")){
								i1="不限";
								i2="不限";
							}else{
								i1 = i1 + "人";
								i2 = i2 + "人";
							}
							tv_5.setText("男生限选人数:  " + i1 + "     女生限选人数:  " + i2);
							tv_6.setText("课程编号:  " + jobj.getString("el_code"));
							tv_7.setText("课程类型:  " + jobj.getString("type_name"));
							tv_8.setText("学习领域:  " + getIntent().getStringExtra("course_name"));
							tv_9.setText("上课地点:  " + jobj.getString("addr"));
							tv_10.setText("招生年级:  " + jobj.getString("grades_name"));
							tv_11.setText("上课时间:  " + jobj.getString("school_hours_name"));
							
							ll_lesson.removeAllViews();
							ll_teacher.removeAllViews();
							// Unlike the type "1" path, the remark and teacher_intro here are
							// always parsed as JSON. A value that is not JSON lands in the
							// catch-all handler, which shows the data-error tip.
							String remark = jobj.getString("remark");
								JSONObject o = new JSONObject(remark);
								JSONArray jsonArray = o.getJSONArray("images");
								for(int i=0;i<jsonArray.length();i++){
									JSONObject jsonObject_src = jsonArray.getJSONObject(i);
									ImageView img = new ImageView(ElectiveInfoActivity1.this);
									LinearLayout.LayoutParams params_img = new LinearLayout.LayoutParams((widthPixel-100)/3, (widthPixel-100)/3 + 50);
									params_img.setMargins(10, 10, 10, 10);// 当布局为线性布局时,这样设置的是控件的相对距离//控件四周都有10的距离
									img.setLayoutParams(params_img);
									ImageUtils.setImageUrlP(img, jsonObject_src.getString("src").toString(),R.mipmap.news_pic, ElectiveInfoActivity1.this);
									ll_lesson.addView(img);
								}
								tv_12.setText(Html.fromHtml(o.getString("text")));
							
								String teacherIntro = jobj.getString("teacher_intro");
								JSONObject o1 = new JSONObject(teacherIntro);
								JSONArray jsonArray1 = o1.getJSONArray("images");
								for(int i=0;i<jsonArray1.length();i++){
									JSONObject jsonObject_src = jsonArray1.getJSONObject(i);
									ImageView img = new ImageView(ElectiveInfoActivity1.this);
									LinearLayout.LayoutParams params_img = new LinearLayout.LayoutParams((widthPixel-100)/3, (widthPixel-100)/3 + 50);
									params_img.setMargins(10, 10, 10, 10);// 当布局为线性布局时,这样设置的是控件的相对距离//控件四周都有10的距离
									img.setLayoutParams(params_img);
									ImageUtils.setImageUrlP(img, jsonObject_src.getString("src").toString(),R.mipmap.news_pic, ElectiveInfoActivity1.this);
									ll_teacher.addView(img);
								}
								tv_13.setText(Html.fromHtml(o1.getString("text")));
								// Builds the second half of the count line, with an orange
								// "unlimited" when the limit is "0" and an orange number
								// otherwise.
								String stu_ct_limit1=jobj.getString("stu_ct_limit");
								if(stu_ct_limit1.equals("0")){
										stu_ct_limit1 = "/限选人数：<font color='#f37f13'>不限</font>";
									
								}else {
									stu_ct_limit1 = "/限选人数<font color='#f37f13'>" + stu_ct_limit1 + "</font>" + "人";
								}
								// For example, choice_ct "12" and limit "30" give
								// "已报名12人/限选人数30人", with both numbers in orange once Html.fromHtml
								// renders it.
								String xxk="已报名<font color='#f37f13'>"+jobj.getString("choice_ct")+"</font>"+"人"+stu_ct_limit1;
								tv_14.setText(Html.fromHtml(xxk));
								msg=jobj.getString("msg");
								if(msg.indexOf("已经选修了本课程")!=-1){
									btn_submit.setText("立即退选");
								}else if(msg.equals("0")){
									btn_submit.setText("立即报名");
								}
								else{
									btn_submit.setBackgroundResource(R.color.line_gray);
								}
						} catch (Exception e) {
							UIHelper.showTip(ElectiveInfoActivity1.this,getResources().getString(R.string.data_error));
							Log.d("jw", e.toString());
							}
						}
					
					@Override
					public void onSuccess(JSONModel jsonModel) {
						
					}
					
					@Override
					public void onFail() {
					
					}
				});
			}
		}catch(Exception e){}
	}
	
	@Override
	public void back(View view) {
		// Both back paths return RESULT_CANCELED with an empty Intent to the caller.
		Intent intent = new Intent();// 创建Intent对象
		setResult(RESULT_CANCELED, intent);// 带回返回值
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key finishes the activity here. Every key, including back, is still passed
		// on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();// 创建Intent对象
			setResult(RESULT_CANCELED, intent);// 带回返回值
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	private void initVeiw() {
		news_img_iv = (ImageView) findViewById(R.id.news_img_iv);
		tv_1 = (TextView) findViewById(R.id.tv_1);
	    tv_2 = (TextView) findViewById(R.id.tv_2);
	    tv_3 = (TextView) findViewById(R.id.tv_3);
	    tv_4 = (TextView) findViewById(R.id.tv_4);
	    tv_5 = (TextView) findViewById(R.id.tv_5);
	    tv_6 = (TextView) findViewById(R.id.tv_6);
	    tv_7 = (TextView) findViewById(R.id.tv_7);
	    tv_8 = (TextView) findViewById(R.id.tv_8);
	    tv_9 = (TextView) findViewById(R.id.tv_9);
	    tv_10 = (TextView) findViewById(R.id.tv_10);
	    tv_11 = (TextView) findViewById(R.id.tv_11);
	    tv_12 = (TextView) findViewById(R.id.tv_12);
	    tv_13 = (TextView) findViewById(R.id.tv_13);
	    tv_14 = (TextView) findViewById(R.id.tv_14);
	    tv_electstu = (TextView) findViewById(R.id.tv_electstu);
	    btn_submit=(Button) findViewById(R.id.btn_submit);
	    ll_lesson= (LinearLayout) findViewById(R.id.ll_lesson);
	    ll_teacher= (LinearLayout) findViewById(R.id.ll_teacher);
	    ll_vote= (LinearLayout) findViewById(R.id.ll_vote);
	    lv_sp = (LinearLayoutForListView) findViewById(R.id.lv_sp);
	    // Hides ll_vote for user type "1". This reads the preference directly because initVeiw
	    // runs before the usertype field is assigned.
	    if((base_sharedPreferences.getString("USER_TYPE", "-1")).equals("1"))
	    	ll_vote.setVisibility(View.GONE);
	}
	/**
	 * An empty msg means no detail reply has been parsed yet. "0" means the user can enroll, a
	 * message with the already-enrolled phrase means they can withdraw, and anything else is shown
	 * to the user as is.
	 */
	public void submit(View view){
		if(msg.equals(""))
			UIHelper.showTip(this, "数据加载中,请稍后");
		else{
			if(msg.equals("0"))
				xxbm();
			else if(msg.indexOf("已经选修了本课程")!=-1)
				xxtd();
			else UIHelper.showTip(this, msg);
		}
	}
	/**
	 * Sends choiceElctive with "el_id,stuid". A reply msg of "0" shows a success tip and reloads
	 * the details, which updates msg and the button. Any other msg is shown as a tip.
	 */
	private void xxbm() {
		try{
			Map<String,String> params=new HashMap<String,String>();
			params.put("servicecode", "08");
			params.put("method", "choiceElctive");
			StringBuffer sb=new StringBuffer();
			sb.append(el_id);sb.append(",");sb.append(stuid);
			params.put("args",sb.toString());
			ApiClient.getElectiveJson(ElectiveInfoActivity1.this, params, new ApiCallback() {
				
				@Override
				public void onSuccessToJson(JSONObject jsonobject) {
					try {
						String tip=jsonobject.getString("msg");
						if(tip.equals("0")){
							UIHelper.showTip(ElectiveInfoActivity1.this, "报名成功!");
							loadData();
						}else{
							UIHelper.showTip(ElectiveInfoActivity1.this, tip);
						}
					} catch (Exception e) {
						UIHelper.showTip(ElectiveInfoActivity1.this,getResources().getString(R.string.data_error));
					}
				}
				
				@Override
				public void onSuccess(JSONModel jsonModel) {
					
				}
				
				@Override
				public void onFail() {
				
				}
			});
		}catch(Exception e){}
	}
	/**
	 * Mirrors xxbm but calls quitElective. A reply of "0" reloads the details, so the button
	 * should switch back to enroll.
	 */
	private void xxtd(){
		try{
			Map<String,String> params=new HashMap<String,String>();
			params.put("servicecode", "08");
			params.put("method", "quitElective");
			StringBuffer sb=new StringBuffer();
			sb.append(el_id);sb.append(",");sb.append(stuid);
			params.put("args",sb.toString());
			ApiClient.getElectiveJson(ElectiveInfoActivity1.this, params, new ApiCallback() {
				
				@Override
				public void onSuccessToJson(JSONObject jsonobject) {
					try {
						String tip=jsonobject.getString("msg");
						if(tip.equals("0")){
							UIHelper.showTip(ElectiveInfoActivity1.this, "退订成功!");
							loadData();
						}else{
							UIHelper.showTip(ElectiveInfoActivity1.this, tip);
						}
					} catch (Exception e) {
						UIHelper.showTip(ElectiveInfoActivity1.this,getResources().getString(R.string.data_error));
					}
				}
				
				@Override
				public void onSuccess(JSONModel jsonModel) {
					
				}
				
				@Override
				public void onFail() {
				
				}
			});
		}catch(Exception e){}
		
	}
}
