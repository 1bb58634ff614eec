/*
 * Collects score and remark entries for the rows passed in as "newsList" and submits them with
 * method addClassScore for the class and date given in the intent. ClassManagementAddAdapter,
 * obtained in onCreate, holds the per-cell entries in list_c1 and list_b1. tiajiao reads these
 * lists, maps each cell index back to a row and side, and joins the non-empty values into a
 * pipe-separated key=value string after "classId,date,". A statusCode of 200 sets result 0 and
 * finishes, which the list screen answers with a reload.
 */
package com.elvifen.eduapp.activity;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.elvifen.eduapp.BaseActivity;
import com.elvifen.eduapp.R;
import com.elvifen.eduapp.adapter.ClassManagementAddAdapter;
import com.elvifen.eduapp.models.JSONModel;
import com.elvifen.eduapp.ui.LinearLayoutForListView;
import com.elvifen.eduapp.utils.ApiCallback;
import com.elvifen.eduapp.utils.ApiClient;
import com.elvifen.eduapp.utils.Networkstate;
import com.elvifen.eduapp.utils.StringUtils;
import com.elvifen.eduapp.utils.UIHelper;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassManagementInfoAddActivity extends BaseActivity{ 

	ClassManagementAddAdapter adapter;
	
	private LinearLayoutForListView lf_cg;
	
	String  jsonString;
	
	/**
	 * Score mode p1 from the list screen, which must be present because tiajiao calls equals on
	 * it. Per the comment in tiajiao, "1" marks deduction items, whose entries are turned into
	 * full score minus the entered points.
	 */
	String scoreType;
	
	private EditText tv_c1;
 	private EditText tv_b1;
	private EditText tv_c2;
	private EditText tv_b2;
	
	
	private List<Map<String, String>> newslist =  new ArrayList<Map<String, String>>();
	public List<String> list_c1 = new ArrayList<String>();
	public List<String> list_b1 = new ArrayList<String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);      
		
		setContentView(R.layout.activity_class_management_add);
		
		initTopView(this);
		scoreType=getIntent().getStringExtra("p1");
		top_title_txt.setText("添加班级常规");

		lf_cg = (LinearLayoutForListView) findViewById(R.id.lf_cg);
		
		tv_c1 = (EditText) findViewById(R.id.tv_c1);
		tv_c2 = (EditText) findViewById(R.id.tv_c2);
		tv_b1 = (EditText) findViewById(R.id.tv_b1);
		tv_b2 = (EditText) findViewById(R.id.tv_b2);
		
		
		// The rows are cast to ArrayList, which holds only while the extra arrives as that type;
		// tiajiao indexes this list by cell position.
		newslist=(ArrayList<Map<String, String>>) getIntent().getSerializableExtra("newsList");
		
		adapter = new ClassManagementAdapterHolder(this).create();
		
		
		
	}
	 
 public void tiajiao(View v){
	 
	 if (Networkstate.isNetworkAvailable(this)) {
			UIHelper.showProgressDialog(this);
		 
			 list_c1 = adapter.list_c1;
			 list_b1 = adapter.list_b1;
			 Map<String, String> params = new HashMap<String, String>();
		  		params.put("serviceCode", "25");
		  		params.put("method", "addClassScore");
		  		StringBuffer  sb= new StringBuffer();
		  		
		  			// Cell index i belongs to row i/2, with even indices for the left item
		  			// (sc_sort, full_score) and odd indices for the right item (sc_sort1,
		  			// full_score1); for example, cell 3 is row 1's right item. list_b1 must be at
		  			// least as long as list_c1, because remarks are read at the same index.
		  			for (int i = 0; i < list_c1.size(); i++) {
						String score =list_c1.get(i);
						
		  				if(!StringUtils.isNull(score)){
		  					 if(i%2==0){
		  						 
//		  						 评分方式（0，1）0--加分项；1--扣分项；
		  						 String fenshu = score;
		  						 if(scoreType.equals("1")){
		  							// In deduction mode the submitted score is full score minus
		  							// the entry, formatted by String.valueOf(double). For example,
		  							// full score 10 and entry 2 send 8.0. A non-numeric entry or
		  							// full score throws NumberFormatException, which is not caught
		  							// here.
		  							fenshu = String.valueOf
		  							(Double.parseDouble(newslist.get(i/2).get("full_score"))-
		  									Double.parseDouble(score));
		  						 }
		  						// Each pair ends in "|", for example sc3=8.0|.
		  						sb.append("sc"+newslist.get(i/2).get("sc_sort")+"="+fenshu+"|");//分数
		  					 }else{
		  						 String fenshu = score;
		  						 if(scoreType.equals("1")){
		  							fenshu = String.valueOf
		  							(Double.parseDouble(newslist.get(i/2).get("full_score1"))-Double.parseDouble(score));
		  						 }
		  						sb.append("sc"+newslist.get(i/2).get("sc_sort1")+"="+fenshu+"|");//分数
		  					 } 
		  					 
		  				} 
		  				
		  				String remark =list_b1.get(i);
		  				if(!StringUtils.isNull(remark)){
		  					 if(i%2==0){
		  						sb.append("rmk"+newslist.get(i/2).get("sc_sort")+"="+remark+"|");//备注
		  					 }else{  
		  						sb.append("rmk"+newslist.get(i/2).get("sc_sort1")+"="+remark+"|");//备注
		  					 } 
		  					 
		  				} 
		  				
					}
	  			
	  			String addScore = tv_c1.getText().toString().trim();
	  			String addRemark = tv_b1.getText().toString().trim();
	  			String delScore = tv_c2.getText().toString().trim();
	  			String delRemark = tv_b2.getText().toString().trim();
	  			
	  			
	  			// The four free-form fields add score_add, score_add_remark, score_del and
	  			// score_del_remark pairs, each only when it is non-empty after trimming.
	  			if(!StringUtils.isNull(addScore)){
	  				sb.append("score_add="+addScore+"|");
	  			}
	  			if(!StringUtils.isNull(addRemark)){
	  				sb.append("score_add_remark="+addRemark+"|");
	  			}
	  			if(!StringUtils.isNull(delScore)){
	  				sb.append("score_del="+delScore+"|");
	  			}
	  			if(!StringUtils.isNull(delRemark)){
	  				sb.append("score_del_remark="+delRemark+"|");
	  			}
	  			String sbto = sb.toString();
	  			if(!StringUtils.isNull(sbto)){
	  				// Drops the final "|", so args reads like classId,date,sc3=8.0|score_add=2.
	  				// With nothing entered, the else branch sends classId,date, with an empty
	  				// third part.
	  				sbto = sbto.substring(0, sbto.length()-1);
	  				params.put("args", getIntent().getStringExtra("now_class")+
	  		  				","+getIntent().getStringExtra("dateStr")+
	  		  				","+sbto);
	  			}else{
	  				params.put("args", getIntent().getStringExtra("now_class")+
			  				","+getIntent().getStringExtra("dateStr")+
			  				","+sbto);
	  			}
	  			
	  			
	  		
	  		Logger.d("__"+params);
	  		ApiClient.getGeneralJsonTest(this,
	  				params, new ApiCallback() {
	   
	  					@Override
	  					public void onSuccessToJson(JSONObject jsonobject) {
	  						Logger.json(jsonobject.toString());
	  						try {
	  							String statusCode = jsonobject.getString("statusCode");
	  							// Only statusCode "200" counts as saved. Result 0 reaches the list
	  							// screen's onActivityResult, which reloads.
	  							if ("200".equals(statusCode)) {
	  								UIHelper.showTip(ClassManagementInfoAddActivity.this, "添加成功!");
	  								setResult(0);
	  								finish();
	  							}else{
	  								UIHelper.showTip(ClassManagementInfoAddActivity.this, "添加失败!");
	  							}
	  						} catch (JSONException e) {
	  							UIHelper.showTip(ClassManagementInfoAddActivity.this, getResources().getString(R.string.data_error));
	  							Logger.d(e.toString());
	  						} finally {
	  							UIHelper.closeProgressDialog();
	  						}
	  					};
	  	    	        
	  					@Override
	  					public void onSuccess(JSONModel jsonObject) {
	  	    	            
	  					}
	  	    	        
	  					@Override
	  					public void onFail() { 
	  						
	  						// Failure only closes the progress dialog; no tip is shown and the
	  						// screen stays open for another try.
	  						UIHelper.closeProgressDialog();
	  					};
	  				});
	  	} else {  
	  		UIHelper.showTip(this, getResources().getString(R.string.neterror));  
	  		
	  	}
		
	 
 }
 
	
	
}
