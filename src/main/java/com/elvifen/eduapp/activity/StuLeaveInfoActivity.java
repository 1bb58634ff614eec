/*
 * Shows one student leave request, identified by the intent's "id" extra, and lets a parent or
 * teacher (chosen by the inherited isParent and isTeacher flags) approve or reject it. onCreate
 * binds the views and then calls getInfo, which fills the detail fields and unlocks the audit
 * controls only while the relevant status is still pending. shenhe_jia submits the decision. After
 * a teacher approval, getNotice turns the screen into a form with one notice per recipient, and
 * sure sends those notices. Every request uses service code 0349 and differs only by method name
 * and a comma-joined args string that starts with the request id.
 */
package com.elvifen.eduapp.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elvifen.eduapp.BaseActivity;
import com.elvifen.eduapp.R;
import com.elvifen.eduapp.models.JSONModel;
import com.elvifen.eduapp.utils.ApiCallback;
import com.elvifen.eduapp.utils.ApiClient;
import com.elvifen.eduapp.utils.DateUtils;
import com.elvifen.eduapp.utils.Networkstate;
import com.elvifen.eduapp.utils.StringUtils;
import com.elvifen.eduapp.utils.UIHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*学生请假详情*/
public class StuLeaveInfoActivity extends BaseActivity{
	/**
	 * Decision radio groups start hidden; getInfo shows one only when that party's status is
	 * pending and the user has that role.
	 */
	private RadioGroup rdg_parent,rdg_teacher;
	private RadioButton rdb_ok1,rdb_ok2;
	private EditText edtParent,edtTeacher;
	private TextView txtName,txtTime,txtType,txtIn,txtOut,txtWhy,txtParent,txtTeacher;
	private Button ok_btn;
	/**
	 * layoutTeacher receives the notice rows added by getNotice; sure skips child 0, so rows are
	 * expected after whatever the layout places first. layoutResult, layout1 and layout2 are
	 * toggled to swap the audit view for a result or notice view.
	 */
	private LinearLayout layoutTeacher,layoutResult,layout1,layout2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stu_leave_info);
		initTopView(this);
		ok_btn=(Button) findViewById(R.id.ok_btn);
		rdg_parent=(RadioGroup) findViewById(R.id.rdg_parent);
		rdg_teacher=(RadioGroup) findViewById(R.id.rdg_teacher);
		rdb_ok1=(RadioButton) findViewById(R.id.rdb_ok1);
		rdb_ok2=(RadioButton) findViewById(R.id.rdb_ok2);
		edtParent=(EditText) findViewById(R.id.edt_parent);
		edtTeacher=(EditText) findViewById(R.id.edt_teacher);
		txtName=(TextView) findViewById(R.id.txt1);
		txtTime=(TextView) findViewById(R.id.txt2);
		txtType=(TextView) findViewById(R.id.txt3);
		txtIn=(TextView) findViewById(R.id.txt4);
		txtOut=(TextView) findViewById(R.id.txt5);
		txtWhy=(TextView) findViewById(R.id.txt6);
		txtParent=(TextView) findViewById(R.id.txt_parent1);
		txtTeacher=(TextView) findViewById(R.id.txt_teacher1);
		layoutTeacher=(LinearLayout) findViewById(R.id.layout_teacher);
		layoutResult=(LinearLayout) findViewById(R.id.layout_reuslt);
		layout1=(LinearLayout) findViewById(R.id.layout1);
		layout2=(LinearLayout) findViewById(R.id.layout2);
		top_title_txt.setText("学生请假详情");
		// Called last because its callback writes into every view assigned above.
		getInfo();
	}
	
	/*通知老师*/
	@Override
	public void sure(View v) {
		try {
			if (Networkstate.isNetworkAvailable(this)){			
				Map<String, String> params = new HashMap<String, String>();
				params.put("servicecode","0349");
				params.put("method","addNoticeList");	
				// Builds "id," then "userId@#@content||" per checked row. For example, id "12"
				// with rows u1 "a" and u2 "b" gives "12,u1@#@a||u2@#@b||", trimmed below to
				// "12,u1@#@a||u2@#@b". With nothing checked the args are just "12,".
				StringBuffer args=new StringBuffer(getIntent().getStringExtra("id"));
				args.append(",");
				// Starts at 1 to match the rows added by getNotice, which follow the first child.
				for (int i=1;i<layoutTeacher.getChildCount();i++){
					LinearLayout itemView=(LinearLayout)layoutTeacher.getChildAt(i);
					EditText edt=(EditText) itemView.findViewById(R.id.txt2);
					CheckBox chb=(CheckBox) itemView.findViewById(R.id.chbtn1);
					if (chb.isChecked()){
						// A checked row with empty text stops the whole send before any request,
						// naming that recipient in the toast.
						if (StringUtils.isNull(edt.getText().toString())){
							UIHelper.toast(this, "请输入发送给"+chb.getText().toString()+"的通知内容");
							return;
						}else{
							args.append(chb.getTag().toString());
							args.append("@#@");
							args.append(edt.getText().toString());
							args.append("||");
						}
					}
				}
				// 去掉末尾多余的分隔符
				String argsText=args.toString();
				// Removes only the final "||" left by the last appended row.
				if (argsText.endsWith("||")){
					argsText=argsText.substring(0,argsText.length()-2);
				}
				params.put("args",argsText);
				UIHelper.showProgressDialog(this);
				ApiClient.getGeneralJson(this,false, params,new ApiCallback() {
		    		@Override
		    		public void onSuccessToJson(JSONObject jsonobject){
		    			try {
		    				log(jsonobject.toString());
		    				if ("200".equals(jsonobject.getString("statusCode"))) {
		    					UIHelper.toast(StuLeaveInfoActivity.this, "通知发送成功");
		    					// Hands back the caller's intent with its "index" extra (0 if
		    					// absent) so the caller can tell which list entry changed.
		    					setResult(RESULT_OK, getIntent().putExtra("index", getIntent().getIntExtra("index", 0)));
		    					finish();
		    				}else
		    					UIHelper.toast(StuLeaveInfoActivity.this,"通知发送失败");
		    				
		    			} catch (Exception e) {
		    				e.printStackTrace();
		    				UIHelper.toast(StuLeaveInfoActivity.this, getResources().getString(R.string.data_error));
		    				return;
		    			}finally{
		    				UIHelper.closeProgressDialog();
		    			}
		    		}					
		    			@Override
		    			public void onSuccess(JSONModel jsonModel) {

		    			}
						
		    			@Override
		    			public void onFail() {

		    				UIHelper.closeProgressDialog();
		    				UIHelper.toast(StuLeaveInfoActivity.this, getResources().getString(R.string.service_error));
		    			}
		    		});
			} else {
				UIHelper.showTip(this,getResources().getString(R.string.neterror));
			}
		} catch (Exception e) {
			// Exceptions while building or starting the request are only printed; no toast is
			// shown.
			e.printStackTrace();
		}
	}
	
	/*获取请假信息*/
	public void getInfo(){
		if (Networkstate.isNetworkAvailable(this)){		
			UIHelper.showProgressDialog(this);
			Map<String, String> params = new HashMap<String, String>();
			params.put("servicecode","0349");
			params.put("method","getLeaveInfo");	
			// args is the bare request id, with no trailing comma.
			params.put("args",getIntent().getStringExtra("id"));
					
			ApiClient.getGeneralJson(this,false, params,new ApiCallback() {
	    		@Override
	    		public void onSuccessToJson(JSONObject jsonobject){
	    			try {
	    				log(jsonobject.toString());
	    				
	    				// A non-200 status shows no message; the finally block still closes the
	    				// dialog and the fields keep their layout defaults.
	    				if ("200".equals(jsonobject.getString("statusCode"))) {
	    					JSONObject jsonObject=jsonobject.getJSONObject("msg");
	    					txtName.setText(StringUtils.getString(jsonObject, "leave_user_name"));
	    					// Renders start date and section, "~", a line break, then end date and
	    					// section; dealDate supplies the date and weekday part.
	    					txtTime.setText(dealDate(StringUtils.getString(jsonObject, "startDate"))+" "+StringUtils.dealJieci(StringUtils.getString(jsonObject, "startSection"))
	    							+ "~\n"+dealDate(StringUtils.getString(jsonObject, "endDate"))+" "+StringUtils.dealJieci(StringUtils.getString(jsonObject, "endSection")));
	    					txtType.setText(StringUtils.getString(jsonObject, "type"));
	    					// Only the string "1" reads as yes; any other value, including an
	    					// empty one, shows 否.
	    					txtIn.setText("1".equals(StringUtils.getString(jsonObject, "isInSchoolBefore")) ? "是" : "否");
	    					txtOut.setText("1".equals(StringUtils.getString(jsonObject, "isLeaveSchool")) ? "是" : "否");
	    					txtWhy.setText(StringUtils.getString(jsonObject, "reason"));
	    					
	    					//家长
	    					edtParent.setEnabled(false);
	    					edtParent.setText(StringUtils.getString(jsonObject, "parentSay"));
	    					// parentConfirm "1" means approved and "2" rejected; any other value
	    					// is treated as pending.
	    					if (StringUtils.getString(jsonObject, "parentConfirm").equals("1")){
	    						txtParent.setText(Html.fromHtml("<font color='#009600'>通过</font>"));	
	    					}else if (StringUtils.getString(jsonObject, "parentConfirm").equals("2")){
	    						txtParent.setText(Html.fromHtml("<font color='red'>驳回</font>"));
	    					}else{
	    						// Pending and viewed by a parent: shows the decision group and
	    						// submit button and makes the comment editable. Otherwise the
	    						// comment box is hidden but still takes up its space.
	    						if (isParent){
	    							ok_btn.setVisibility(View.VISIBLE);
		    						rdg_parent.setVisibility(View.VISIBLE);
		    						txtParent.setVisibility(View.GONE);
		    						edtParent.setBackgroundResource(R.drawable.content_warp_normal);
		    						edtParent.setEnabled(true);
	    						}else{
	    							txtParent.setText("未确认");
	    							edtParent.setVisibility(View.INVISIBLE);
	    						}
	    					}
	    					
	    					//老师
	    					edtTeacher.setText(StringUtils.getString(jsonObject, "approvalOpinion"));
	    					edtTeacher.setEnabled(false);
	    					// Same status codes as the parent block, read from approvalStatus.
	    					if (StringUtils.getString(jsonObject, "approvalStatus").equals("1")){
	    						txtTeacher.setText(Html.fromHtml("<font color='#009600'>通过</font>"));	
	    					}else if (StringUtils.getString(jsonObject, "approvalStatus").equals("2")){
	    						txtTeacher.setText(Html.fromHtml("<font color='red'>驳回</font>"));
	    					}else{
	    						// The teacher can act only if the launching screen passed canAudit
	    						// "1" and the user is a teacher. Either block may show ok_btn.
	    						if ("1".equals(getIntent().getStringExtra("canAudit")) && isTeacher){
	    							ok_btn.setVisibility(View.VISIBLE);
		    						rdg_teacher.setVisibility(View.VISIBLE);
		    						txtTeacher.setVisibility(View.GONE);
		    						edtTeacher.setBackgroundResource(R.drawable.content_warp_normal);
		    						edtTeacher.setEnabled(true);
	    						}else{
	    							txtTeacher.setText("待审批");
	    							edtTeacher.setVisibility(View.INVISIBLE);
	    						}
	    					}
	    				}
	    			} catch (JSONException e) {
	    				e.printStackTrace();
	    				UIHelper.toast(StuLeaveInfoActivity.this, getResources().getString(R.string.data_error));
	    				return;
	    			} catch (Exception e) {
	    				e.printStackTrace();
	    				UIHelper.toast(StuLeaveInfoActivity.this, getResources().getString(R.string.data_error));
	    				return;
	    			}finally{
	    				UIHelper.closeProgressDialog();
	    			}
	    		}					
	    			@Override
	    			public void onSuccess(JSONModel jsonModel) {

	    			}
					
	    			@Override
	    			public void onFail() {
	    				UIHelper.closeProgressDialog();
	    				UIHelper.toast(StuLeaveInfoActivity.this, getResources().getString(R.string.service_error));
	    			}
	    		});
		} else {
			UIHelper.toast(this,getResources().getString(R.string.neterror));
		}
	}
	
	/*获取老师列表*/
	public void getNotice(){
		if (Networkstate.isNetworkAvailable(this)){		
			UIHelper.showProgressDialog(this);
			Map<String, String> params = new HashMap<String, String>();
			params.put("servicecode","0349");
			params.put("method","getCreateNoticeList");	
			// Uses the same id-only args as getInfo.
			params.put("args",getIntent().getStringExtra("id"));			
			ApiClient.getGeneralJson(this,false, params,new ApiCallback() {
	    		@Override
	    		public void onSuccessToJson(JSONObject jsonobject){
	    			try {
	    				log(jsonobject.toString());			
	    				if ("200".equals(jsonobject.getString("statusCode"))) {
	    					// Switches to notice mode: hides the audit sections and ok_btn, and
	    					// relabels and shows the top button so it triggers sure.
	    					layoutResult.setVisibility(View.VISIBLE);
	    					layoutTeacher.setVisibility(View.VISIBLE);
	    					top_sure_btn.setText("发送通知");
	    					ok_btn.setVisibility(View.GONE);
	    					top_sure_btn.setVisibility(View.VISIBLE);
	    					layout1.setVisibility(View.GONE);
	    					layout2.setVisibility(View.GONE);
	    					JSONArray array=jsonobject.getJSONArray("msg");
	    					LayoutInflater inflater=getLayoutInflater();
	    					for (int i=0;i<array.length();i++){
	    						// Each response entry becomes one row. The checkbox shows the name
	    						// and carries userId as its tag for sure, and the editable text is
	    						// prefilled from "content". Calling this again appends more rows.
	    						View view=inflater.inflate(R.layout.stu_leave_teacher, null);
	    						((CheckBox)view.findViewById(R.id.chbtn1)).setText(array.getJSONObject(i).getString("name"));
	    						((CheckBox)view.findViewById(R.id.chbtn1)).setTag(array.getJSONObject(i).getString("userId"));
	    						((TextView)view.findViewById(R.id.txt1)).setText(array.getJSONObject(i).getString("userType"));
	    						((EditText)view.findViewById(R.id.txt2)).setText(array.getJSONObject(i).getString("content"));
	    						layoutTeacher.addView(view);
	    					}
	    				}
	    			} catch (JSONException e) {
	    				e.printStackTrace();
	    				UIHelper.toast(StuLeaveInfoActivity.this, getResources().getString(R.string.data_error));
	    				return;
	    			} catch (Exception e) {
	    				e.printStackTrace();
	    				UIHelper.toast(StuLeaveInfoActivity.this, getResources().getString(R.string.data_error));
	    				return;
	    			}finally{
	    				UIHelper.closeProgressDialog();
	    			}
	    		}					
	    			@Override
	    			public void onSuccess(JSONModel jsonModel) {

	    			}
					
	    			@Override
	    			public void onFail() {
	    				UIHelper.closeProgressDialog();
	    				UIHelper.toast(StuLeaveInfoActivity.this, getResources().getString(R.string.service_error));
	    			}
	    		});
		} else {
			UIHelper.toast(this,getResources().getString(R.string.neterror));
		}
	}

	/*获取日期*/
	private String dealDate(String data) {
		// Joins DateUtils' month-day text and weekday, as "MD(week)".
		return DateUtils.getMD(data) + "(" + DateUtils.getWeek(data) + ")";
	}
	
	/*审核*/
	public void shenhe_jia(View v){
		if (Networkstate.isNetworkAvailable(this)){		
			Map<String, String> params = new HashMap<String, String>();
			params.put("servicecode","0349");
			// args is "id,opinion,decision" with decision "1" to approve or "2" to reject. ASCII
			// commas in the opinion become full-width "，" so they cannot split fields. For
			// example, id "12", opinion "ok, fine" and approve give "12,ok， fine,1".
			String args=getIntent().getStringExtra("id")+",";
			String method="";
			// isParent is checked first, so a user with both flags audits as parent.
			if (isParent){
				method="parentAudit";
				args=args+edtParent.getText().toString().replace(",", "，")+",";
				// Anything other than the first option checked, including no selection, sends "2".
				if (rdb_ok1.isChecked()){
					args=args+"1";
				}else{
					args=args+"2";
				}
			}else if (isTeacher){
				method="teacherAudit";
				args=args+edtTeacher.getText().toString().replace(",", "，")+",";
				if (rdb_ok2.isChecked()){
					args=args+"1";
				}else{
					args=args+"2";
				}
			}
			params.put("method",method);	
			params.put("args",args);
			log(args);
			// The dialog opened here is closed either in onSuccessToJson or in onFail.
			UIHelper.showProgressDialog(this);
			ApiClient.getGeneralJson(this,false, params,new ApiCallback() {
	    		@SuppressLint("NewApi")
				@Override
	    		public void onSuccessToJson(JSONObject jsonobject){
	    			// Set when the teacher approves, so finally leaves dialog handling to
	    			// getNotice, which opens its own dialog.
	    			boolean loadingNotice=false;
	    			try {
	    				log(jsonobject.toString());
	    				if ("200".equals(jsonobject.getString("statusCode"))) {
	    					// Parents leave the screen at once with the same index result used by
	    					// sure.
	    					if (isParent){
	    						setResult(RESULT_OK, getIntent().putExtra("index", getIntent().getIntExtra("index", 0)));
	    						finish();
	    					}else{
		    					// Approval moves on to picking notice recipients; rejection stays
		    					// on screen and shows the rejected result panel instead.
		    					if (rdb_ok2.isChecked()){ //老师同意
		    						UIHelper.closeProgressDialog();
		    						loadingNotice=true;
		    						getNotice();
		    					}else{
		    						((TextView)findViewById(R.id.txtt)).setText("已驳回该假条");
		    						layoutResult.setVisibility(View.VISIBLE);
		    						ok_btn.setVisibility(View.GONE);
		    						layout1.setVisibility(View.GONE);
			    					layout2.setVisibility(View.GONE);
		    					}
	    					}
	    				}else
	    					UIHelper.toast(StuLeaveInfoActivity.this,"提交失败");
	    			} catch (Exception e) {
	    				e.printStackTrace();
	    				UIHelper.toast(StuLeaveInfoActivity.this, getResources().getString(R.string.data_error));
	    				return;
	    			}finally{
	    				// Covers the parent, rejection, failure-status and exception paths, which
	    				// all leave a dialog open.
	    				if (!loadingNotice)
	    					UIHelper.closeProgressDialog();
	    			}
	    		}					
	    			@Override
	    			public void onSuccess(JSONModel jsonModel) {

	    			}
					
	    			@Override
	    			public void onFail() {
	    				UIHelper.closeProgressDialog();
	    				UIHelper.toast(StuLeaveInfoActivity.this, getResources().getString(R.string.service_error));
	    			}
	    		});
		} else {
			UIHelper.showTip(this,getResources().getString(R.string.neterror));
		}
		
	}
}
