/*
 * Shows one vehicle-use request, fetched by its id, and lets the user arrange it or record its
 * mileage, depending on role and audit status. onCreate binds the views in initView, then getInfo
 * loads the detail. getInfo's callback fills the screen, keeps the record in object, builds the
 * driver candidates in userList, and decides iskm and which controls appear. A driver is picked
 * through ChoosePersonActivity, whose result fills the ids and names buffers in onActivityResult.
 * shenhe builds its request from that shared state and closes the screen on success.
 */
package com.elvifen.eduapp.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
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

public class UseCarInfoActivity extends  BaseActivity {

	
	
	private TextView  detail,why,dept_name,time,start,end,num,phone,name;  
	private SharedPreferences  sharedPreferences;
	/**
	 * Holds the last field read by createTextView and is overwritten on each call.
	 */
	String value="";
	private String carid;
	RadioGroup rdg;
	RadioButton rdb_ok;
	private EditText km;
	 private Button shenhe;
	
	  private EditText rp_driver_name,rp_content;
	    private TextView rp_name,rp_time,rp_state;
	    /**
	     * Display labels indexed by auditing_status: "0" is pending, "1" is arranged, "2" is
	     * cannot be arranged.
	     */
	    private  String[] status = { "待安排", "已安排","不能安排" };
	    /**
	     * Driver maps built from diverlist, each with id, name, photo and an empty xmjp. They are
	     * handed to ChoosePersonActivity as the candidate list.
	     */
	    public ArrayList userList = null;
	    /**
	     * The current driver selection. It is sent back into the picker so it opens with the
	     * previous choice, and it is replaced by the picker's result.
	     */
	    public   ArrayList <String> choosedIds = new  ArrayList<String>();
	    public   ArrayList <String> choosedNames = new  ArrayList<String>();
	    
	    /**
	     * Selected ids joined with a trailing "|" and names with a trailing ","; shenhe drops the
	     * last character of each before sending.
	     */
	    public  StringBuffer ids = new StringBuffer();
	    public  StringBuffer names = new StringBuffer();
	    /**
	     * The usCarInfo record from the last getInfo response; createTextView reads its fields
	     * from here.
	     */
	    JSONObject object;
	    /**
	     * Set only when the request is arranged and mile_num is "0"; it switches shenhe to sending
	     * just the mileage.
	     */
	    public  boolean  iskm=false;
	    
	@Override
	 protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 // Pans the window instead of resizing it when the keyboard opens, so a focused field
		 // stays visible.
		 this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		 setContentView(R.layout.usecar_info);
		 initTopView(this);
		 top_title_txt.setText("用车详情");
		 // initView must run first, because it reads carid and binds the views that getInfo's
		 // callback writes to.
		 initView();
		 getInfo();
	}
	
	
	public void  initView(){
		// The caller must pass the request id as the "carid" extra.
		carid=getIntent().getExtras().getString("carid");
		sharedPreferences=getSharedPreferences("ELVIFEN_NEWAPP_SP", Context.MODE_PRIVATE);
		
		
		rp_name = (TextView) findViewById(R.id.rp_name);
        rp_content= (EditText) findViewById(R.id.content);
        rp_time = (TextView) findViewById(R.id.rp_time);
        rp_state = (TextView) findViewById(R.id.rp_state);
        rp_driver_name=(EditText) findViewById(R.id.rp_driver_name);
        km=(EditText) findViewById(R.id.km);
        rdb_ok=(RadioButton) findViewById(R.id.rdb_ok) ;
        rdg= (RadioGroup) findViewById(R.id.rdg);
        shenhe=(Button) findViewById(R.id.shenhe);
		
	}

	/**
	 * Copies one string field of object into the TextView with the given id. The view is left
	 * unchanged if object is null, if StringUtils.isNull rejects the value, or if any exception is
	 * thrown. A missing key makes getString throw, and that exception is only logged.
	 */
	public void createTextView(int viewid,String colum){
		  
		 	try {
		 		 if(object != null){
		 		value = object.getString(colum);
				if(!StringUtils.isNull(value)){
					 TextView textview = (TextView) findViewById(viewid);
				 textview.setText(value);
				}
		 	  }
	} catch (Exception e) {
		Logger.d(e);
		
	}
		      
	 }
	
	@Override
	public void addImage(View v){
		// Allows a single picture: once photoWarpView holds a child, further adds only show a
		// toast.
		if(photoWarpView.getChildCount()>0){
		 UIHelper.toast(this, "目前只支持添加一张图片!");
		}else{
			super.addImage(v);
		}
	}
	
	
	
	public void getInfo() {
		
		// Without a network nothing is requested and no progress dialog is opened.
		if(!Networkstate.isNetworkAvailable(this)){
			UIHelper.showTip(this, getResources().getString(R.string.neterror));
			return;
		}
		UIHelper.showProgressDialog(this);
		Map<String, String> params = new HashMap<String, String>();
		params.put("service", "OaMobileBP.getUsCarDetailApplyInfo");
		params.put("carappleid", carid);

		ApiClient.getGeneralJson(this, params, new ApiCallback() {

			@Override
			public void onSuccess(JSONModel jsonModel) {

			}
			@Override
			public void onSuccessToJson(JSONObject jsonobject) {

				JSONObject json;

				try {
					 json = StringUtils.deleteNull(jsonobject);

					String state = json.getString("statusCode");

					if ("0".equals(state)) {
						JSONObject mes = json.getJSONObject("message");
						if (mes.has("diverlist")) {
							JSONArray  jsonArray=mes.getJSONArray("diverlist");
							userList=new ArrayList();
	                 		for (int i = 0; i < jsonArray.length(); i++) {
	                			Map<String, String> user_map=new HashMap<String, String>();
	                			JSONObject jObject = jsonArray.getJSONObject(i);
	                			String userid=StringUtils.getString(jObject, "user_id");
	                			// Entries without a user_id are skipped, so userList can be
	                			// shorter than diverlist.
	                			if(!StringUtils.isNull(userid)){
	                			user_map.put("id",userid);
	                			user_map.put("name", StringUtils.getString(jObject, "name"));
	                			user_map.put("photo", StringUtils.getString(jObject, "avatar"));
	                			user_map.put("xmjp", "");
	                			userList.add(user_map);
	                			}
	                		 }
	                	    }
						
						object=mes.getJSONObject("usCarInfo");
						
						// Returning here still runs the finally block below, so the progress
						// dialog closes.
						if(StringUtils.isNull(object)){
							UIHelper.showTip(UseCarInfoActivity.this, getResources().getString(R.string.searcherror));
							return;
						}
						createTextView(R.id.ycr, "apply_user_name");
						createTextView(R.id.ycbm, "dept_name");
						createTextView(R.id.lxdh, "tel");
						createTextView(R.id.mdd, "destination");
						
						((TextView) findViewById(R.id.ycsj)).setText(DateUtils.getDate(object.getString("car_apply_time"), "yyyy-MM-dd HH:mm")+" 至 "+DateUtils.getDate(object.getString("car_return_time"), "yyyy-MM-dd HH:mm"));
						createTextView(R.id.ycyy, "reson_value");
						createTextView(R.id.rs, "person_num");
						createTextView(R.id.cfdd, "place_value");
						createTextView(R.id.xxsm, "detail_info");
						// driver_name goes through Html.fromHtml, so markup or entities in it
						// appear as formatted text.
						rp_driver_name.setText(Html.fromHtml(object.getString("driver_name")));
						rp_time.setText(DateUtils.getDate(object.getString("apply_time"), "yyyy-MM-dd HH:mm"));
						km.setText(object.getString("mile_num"));
						rp_name.setText(object.getString("reply_user_name"));
						String auditingStatus=object.getString("auditing_status");
						
						 // Editing is offered to managers, or when a stored preference value
						 // matches one entry of the pipe-separated driver_id. Wrapping both sides
						 // in "|" makes this a whole-entry match: "12|34" becomes "|12|34|", which
						 // contains "|34|" but not "|3|".
						 if("manager".equals(mes.getString("role"))|| ("|"+object.getString("driver_id")+"|").indexOf("|"+sharedPreferences.getString("", "")+"|")>=0){
	                          // Status "0": show the arrange/reject radio group and the submit
	                          // button, hide the mileage row, and prefill the replier with the
	                          // stored NAME.
	                          if("0".equals(auditingStatus)){//可以安排
	                        	  rp_state.setVisibility(View.GONE);
	                        	  rdg.setVisibility(View.VISIBLE);
	                        	  ((LinearLayout) findViewById(R.id.layout_km)).setVisibility(View.GONE);
                            	   shenhe.setVisibility(View.VISIBLE);
                               rp_name.setText(sharedPreferences.getString("NAME", ""));
                                     rp_state.setTextColor(Color.BLUE);
                                       rp_content.setEnabled(true);
                                       
                                       // 选择人员
                                       rp_driver_name.setOnClickListener(new View.OnClickListener() {
             								@Override
             								public void onClick(View v) {

             									// Opens the picker in single-select mode with the
             									// candidates and the current choice. Its result
             									// returns to onActivityResult under request code 0.
             									Intent intent = new Intent(UseCarInfoActivity.this,
             											ChoosePersonActivity.class);
             									intent.putStringArrayListExtra("ids", choosedIds);
             									intent.putParcelableArrayListExtra("users", userList);
             									intent.putStringArrayListExtra("names", choosedNames);
             									intent.putExtra("title", "选择出车人");
             									intent.putExtra("ispy", true);
             									intent.putExtra("isSingle", true);
             									startActivityForResult(intent, 0);

             								}
             							});
                                   
                                   
                                   
                             
                               }else if("1".equals(auditingStatus)&& "0".equals(object.getString("mile_num"))){
                                       // Status "1" with no mileage yet: unlock the km field and
                                       // put shenhe into mileage mode.
                                       km.setEnabled(true);
                                       km.setBackgroundResource(R.drawable.content_warp_normal);
                                       iskm=true;
                                       shenhe.setVisibility(View.VISIBLE);
                                    
                               }
                         }
						
						
						// Runs for every viewer after the role-gated block above, so the color set
						// here replaces any color set there.
						if("0".equals(auditingStatus)){

                            rp_state.setTextColor(Color.RED);

                        }else if("1".equals(auditingStatus)){

                            rp_state.setTextColor(getResources().getColor(R.color.gongwenok));
                        } else if("2".equals(auditingStatus)){

                            rp_state.setTextColor(getResources().getColor(R.color.gongwenbreak));
                            // A request that cannot be arranged shows no driver.
                            rp_driver_name.setText("");

                        }           
                    rp_content.setText(object.getString("reply_content"));
                    // Maps the status code to its label; for example "2" gives status[2].
                    rp_state.setText(status[StringUtils.StrToInt(auditingStatus)]);
					}else {
						
					// For a non-zero statusCode, the server's msgText is shown as is.
					UIHelper.showTip(UseCarInfoActivity.this,json.getString("msgText"));
						
					}

				}  catch (JSONException e) {
					Log.d("jw", "====JSONException===" + e.toString());
					UIHelper.showTip(UseCarInfoActivity.this, getResources().getString(R.string.data_error));
					
					return;
				} finally {
					// Runs on every exit from this callback, including the early return above.
					UIHelper.closeProgressDialog();
				}
			}

			@Override
			public void onFail() {
				UIHelper.closeProgressDialog();
				UIHelper.showTip(UseCarInfoActivity.this, getResources().getString(R.string.service_error));
			}

		});
	}
	
	  @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	        // A picker that returns no Intent leaves the previous selection in place.
	        if (data == null){
	          return;
	        }
	        
	        switch(requestCode){
	        
	        case 0:
	        	 // Both buffers are rebuilt from scratch so entries from an earlier pick do not
	        	 // remain. For example, ids ["7"] and names ["A"] give "7|" and "A,".
	        	 ids= new StringBuffer();
	         names= new StringBuffer();
	        	
	        	choosedIds =  data.getStringArrayListExtra("ids");
	    		choosedNames =  data.getStringArrayListExtra("names");
	    		Logger.d("back  choosedNames="+choosedNames);
	    		for (Object id : choosedIds) {
	    		 ids.append(id).append("|");
	    		}
	    		for (Object name : choosedNames) {
	    			 names.append(name).append(",");
	    			 }
	    		// The field shows the names with their trailing comma; shenhe trims it only from
	    		// the value it sends.
	    		rp_driver_name.setText(names.toString());
	        	
	        	break;
	        }
	    }
	@Override 
	protected void onDestroy() { 
	super.onDestroy(); 
	
	}
	
	
	 /**
	  * Sends the decision for carid. Which fields go out depends on iskm, which getInfo set.
	  */
	 public void shenhe(View view){
		  
		if (!Networkstate.isNetworkAvailable(this)) {
			UIHelper.showTip(this, getResources().getString(R.string.neterror));
			return;
		}
   Map<String, String> params = new HashMap<String, String>();
		params.put("service", "OaMobileBP.disposeUsCarApply");
		params.put("carappleid", carid);
				
				
				// Mileage mode sends only milenum, with no username or reply content. An empty
				// entry or exactly "0" is refused before any request is made.
				if(iskm){
					if("0".equals(km.getText().toString()) || StringUtils.isNull(km.getText().toString())) {
						  UIHelper.showTip(UseCarInfoActivity.this, "里程数输入错误!");
							return;
					}else{
						
						params.put("milenum", km.getText().toString());
						}
						
				}else{
					
					   // Arranging needs a picked driver: the shown name and the ids buffer must
					   // both be non-empty. That check also keeps the substring calls below from
					   // running on an empty buffer.
					   if (rdb_ok.isChecked()) {//可以安排
		                		params.put("replystatus", "1");
		                		String drivernames = rp_driver_name.getText().toString();
		                		if (StringUtils.isNull(drivernames) || ids.length() == 0) {
		        					UIHelper.showTip(UseCarInfoActivity.this, "请选择出车人!");
									return;
		        				}
		                		// substring drops the trailing separator; for example "7|" becomes
		                		// "7".
		                		params.put("driverides", ids.toString().substring(0,ids.toString().length()-1));
		                		params.put("drivernames", names.toString().substring(0,names.toString().length()-1));
		                		
					        	}else{
					        		
					        		// When the OK radio is not checked, rejection "2" is sent and
					        		// no driver is required.
					        		params.put("replystatus", "2");//不能安排
					        	}
								params.put("username", sharedPreferences.getString("NAME", ""));
								
						params.put("replycontent",rp_content.getText().toString().trim());		
					 
				}
				
				Logger.d(params);
				UIHelper.showProgressDialog(this);

				ApiClient.getGeneralJson(this, params, new ApiCallback() {

					@Override
					public void onSuccess(JSONModel jsonModel) {

					}

					@Override
					public void onSuccessToJson(JSONObject jsonobject) {

						try {
							String stateCode = jsonobject
									.getString("statusCode");

							// Only statusCode "0" counts as success. It returns RESULT_OK to the
							// caller and closes this screen.
							if ("0".equals(stateCode) ) {
								
								UIHelper.showTip(UseCarInfoActivity.this, "处理成功!");
								setResult(RESULT_OK); 
								finish();
							}else {
								UIHelper.showTip(UseCarInfoActivity.this, "处理失败!");
								
							}
						} catch (JSONException e) {
							UIHelper.showTip(UseCarInfoActivity.this, getResources().getString(R.string.data_error));
							
						} finally {
							UIHelper.closeProgressDialog();
						}

					}

					@Override
					public void onFail() {
						UIHelper.closeProgressDialog();
						UIHelper.showTip(UseCarInfoActivity.this, getResources().getString(R.string.service_error));

					}
				});
			
		  
		  
		  
		  
	  }

}
