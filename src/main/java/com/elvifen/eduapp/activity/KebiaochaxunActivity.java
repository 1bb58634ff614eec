/*
 * Shows a teacher's weekly timetable. A dialog picks the week and the teacher, and a request to
 * the school service fetches the course records for that date range. The records are folded into
 * one list row per period slot, each with seven weekday columns. The OK handler reads the dialog's
 * tags and calls searchKctable, whose callback tallies the records into the per-period counters
 * and passes them to createKctableHolders, which rebuilds holders and refreshes kbcxAdapter. The
 * static weeks offset is shared by the week-navigation helpers, so a Monday helper must run before
 * getCurrentSunday reads the offset.
 */
package com.elvifen.eduapp.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elvifen.eduapp.BaseActivity;
import com.elvifen.eduapp.R;
import com.elvifen.eduapp.models.JSONModel;
import com.elvifen.eduapp.ui.BaseDialog;
import com.elvifen.eduapp.utils.ApiCallback;
import com.elvifen.eduapp.utils.ApiClient;
import com.elvifen.eduapp.utils.Networkstate;
import com.elvifen.eduapp.utils.StringUtils;
import com.elvifen.eduapp.utils.UIHelper;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KebiaochaxunActivity extends BaseActivity implements View.OnClickListener {
	
	public static final String TAG ="KebiaochaxunActivity";
	private View backBtn;
	private View search_btn;
	private View resultView;
	private ListView listView;
	private BaseAdapter adapter;
	/**
	 * Rows shown by the list, one per period slot. createKctableHolders clears and refills them,
	 * and kbcxAdapter reads them by position.
	 */
	private List<KctableHolder> holders = new ArrayList<KctableHolder>(); 
	
	private BaseDialog searchKctableDialog=null;
	private View searchKctableView;
	private View prevBtn;
	private View nextBtn;
	private View thisBtn;
	private View okBtn;
	private TextView startDateEt;
	private TextView endDateEt;
	private TextView teacherEt;
	private View cancelBtn;
	private TextView weekDesc;
	
	/**
	 * Offset in weeks from the current week, used by the navigation buttons. It is static, so it
	 * outlives a single instance of this activity. getThisMonday and getThisSunday reset it to 0.
	 */
	private static int weeks = 0;
	private SharedPreferences sharedPreferences;
	private TextView gongwen_txt;
	/**
	 * For each chrjclx code "1" to "4", a flag set to 1 when any record carries that code, and the
	 * highest intjc seen for that code. searchKctable resets all eight before each request.
	 */
	private int  intzs=0,intsw=0,intxw=0,intws=0,intzsjs=0,intswjs=0,intxwjs=0,intwsjs=0;
	private String typename="";
	/**
	 * Becomes "1" once a teacher is picked in KebiaochaxunSeljsActivity. Only then is the teacher
	 * name sent with the search.
	 */
	private String selt="";
	private Handler handler = new Handler();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.kebiaocx);
		// getExtras() returns null when the starting intent has no extras, so this activity must
		// be started with a "typename" extra or it throws here.
		typename = this.getIntent().getExtras().getString("typename");
		sharedPreferences=this.getSharedPreferences("ELVIFEN_NEWAPP_SP", Context.MODE_PRIVATE);
		
		gongwen_txt = (TextView) findViewById(R.id.gongwen_txt);
		gongwen_txt.setText(sharedPreferences.getString("NAME", "")+"的"+typename);
		backBtn = findViewById(R.id.gongwen_back_btn);
		backBtn.setOnClickListener(this);
		search_btn = findViewById(R.id.search_btn);
		search_btn.setOnClickListener(this);
		
		resultView = findViewById(R.id.result_view);
		resultView.setVisibility(View.VISIBLE);
		listView = (ListView) findViewById(R.id.list_view);
		adapter = new kbcxAdapter();
		listView.setAdapter(adapter);
		
		// The dialog view is inflated once and its widgets are kept in fields, so every showing of
		// the dialog reuses the same date and teacher values.
		searchKctableView =( (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.kebiaocx_search_dialog, null);
		searchKctableDialog = new BaseDialog(this, searchKctableView);
		prevBtn = searchKctableView.findViewById(R.id.prev_btn);
		nextBtn = searchKctableView.findViewById(R.id.next_btn);
		thisBtn = searchKctableView.findViewById(R.id.this_btn);

		prevBtn.setOnClickListener(this);
		nextBtn.setOnClickListener(this);
		thisBtn.setOnClickListener(this);

		okBtn = searchKctableView.findViewById(R.id.ok_btn);
		cancelBtn = searchKctableView.findViewById(R.id.cancel_btn);
		okBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		
		startDateEt = (TextView) searchKctableView.findViewById(R.id.start_date_et);
		endDateEt = (TextView)searchKctableView.findViewById(R.id.end_date_et);
		teacherEt = (TextView)searchKctableView.findViewById(R.id.teacher_et);
		
		teacherEt.setOnClickListener(this);
		
		// initData returns true only when a user code is stored. Only then is the first search
		// fired automatically through a short post, after the dialog fields have been filled.
		boolean flag=initData();
		if (flag){
			// run the initial search once the dialog fields are filled in
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					okBtn.performClick();
				}
			}, 10);
		}
	}
	
	@Override
	public void onClick(View v) {
		
		// One handler serves both the activity's buttons and the dialog's buttons. The checks are
		// separate ifs, and a given id matches at most one of them.
		int id = v.getId();
		if(id == R.id.gongwen_back_btn) {
			finish();
		}
			if(id == R.id.search_btn) {
				showSearchKctableDialog();
			}
			// Resets weeks to 0, so both ends fall in the current week.
			if(id == R.id.this_btn){
				String startDateString = getThisMonday();
				String endDateString = getThisSunday();
				updateDialogByDateString(startDateString, endDateString);
			}
			
			
			// getNextMonday increments weeks before getCurrentSunday reads it. That order puts
			// both dates in the same shifted week; swapping the two calls would pair a Monday with
			// the Sunday of the previous offset.
			if(id == R.id.next_btn){
				String startDateString = getNextMonday();
				String endDateString = getCurrentSunday();
				updateDialogByDateString(startDateString, endDateString);
			}
			// Same pairing as the next button: getPreviousMonday first decrements weeks, then
			// getCurrentSunday uses the new value.
			if(id == R.id.prev_btn){
				String startDateString = getPreviousMonday();
				String endDateString = getCurrentSunday();
				updateDialogByDateString(startDateString, endDateString);
			}
			
			if(id == R.id.cancel_btn){
				hideSearchKctableDialog();
			}
			
			// The picked teacher comes back through onActivityResult with request code 1.
			if(id == R.id.teacher_et){
				Intent Kckecxsel = new Intent(KebiaochaxunActivity.this, KebiaochaxunSeljsActivity.class);
				startActivityForResult(Kckecxsel, 1);
			}
			
			if(id == R.id.ok_btn){
				// strip the "教师:" label prefix
				String teacherName = teacherEt.getText().toString();
				// substring(3) requires at least three characters. The labels written by initData
				// and onActivityResult supply exactly that three-character prefix, and shorter
				// text would throw StringIndexOutOfBoundsException.
				teacherName = teacherName.substring(3);
				// The tags hold the bare date strings, while the visible texts carry labels. The
				// tags are what get sent to the service.
				String startDateString = (String) startDateEt.getTag();
				String endDateString = (String) endDateEt.getTag();
				// An empty name keeps the dialog open and sends no request.
				if(StringUtils.isNull(teacherName)){
					UIHelper.showTip(KebiaochaxunActivity.this, "教师不能为空!");
				}else{
					gongwen_txt.setText(teacherName+"的"+typename);
					Date startDate = StringUtils.parseDate(startDateString);
					Date endDate = StringUtils.parseDate(endDateString);
					
					String teacherCode = (String) teacherEt.getTag();
					
					hideSearchKctableDialog();
					// The dialog is dismissed before the request, so the progress dialog shown by
					// searchKctable is not covered.
					searchKctable(teacherName,startDateString,endDateString);
				}
			}
	}
	
	/**
	 * The isShowing guard makes repeated show calls harmless; hideSearchKctableDialog uses the
	 * same guard for dismiss.
	 */
	private void showSearchKctableDialog(){
		if(!searchKctableDialog.isShowing()){
			searchKctableDialog.show();
		}
	}
	private void hideSearchKctableDialog(){
		if(searchKctableDialog.isShowing()){
			searchKctableDialog.dismiss();
		}
	}
	
	/**
	 * The text is for display and the tag keeps the raw string. The OK handler reads only the
	 * tags.
	 */
	public void updateDialogByDateString(String startDateString,String endDateString){
		
		startDateEt.setText("开始日期:"+startDateString);
		startDateEt.setTag(startDateString);
		
		endDateEt.setText("结束日期:"+endDateString);
		endDateEt.setTag(endDateString);
	}
	
	/**
	 * Fills the dialog with this week's Monday to Sunday and the stored NAME. It returns false and
	 * leaves the fields untouched when no user code is stored.
	 */
	private boolean initData(){
		boolean bk=false;
		String userCode =sharedPreferences.getString("", null);
		String username =sharedPreferences.getString("NAME", null);
		if(userCode != null){
			String startDate = getCurrentMonday();
			String endDate = getThisSunday();
			
			teacherEt.setText(username);
			
			startDateEt.setText("开始日期:" + startDate);
			startDateEt.setTag(startDate);
			endDateEt.setText("结束日期:"+endDate);
			endDateEt.setTag(endDate);
			
			teacherEt.setText("教师:"+username);
			teacherEt.setTag(userCode);
			bk=true;
		}
		
		return bk;
	}
	//计算从今天到本周星期一相差的天数
	private int getMondayPlus() {
	    Calendar cd = Calendar.getInstance();
	    // 获得今天是一周的第几天，星期日是第一天，星期一是第二天......    
	    int dayOfWeek = cd.get(Calendar.DAY_OF_WEEK)-1; 
	     //因为按中国礼拜一作为第一天所以这里减1    
	    	dayOfWeek=(dayOfWeek<1)?7:dayOfWeek;    
	    // Worked example: on a Wednesday, DAY_OF_WEEK is 4, which gives 3 and a return of -2. On a
	    // Sunday, 1 becomes 0, which is mapped to 7, giving -6, so Sunday counts as the last day
	    // of its week.
	    return 1-dayOfWeek;
	}
	
	/**
	 * Ignores weeks and always gives the Monday of the current week. It is formatted with the
	 * default locale's date style, like every date helper here.
	 */
	public String  getCurrentMonday(){
		int mondayPlus = this.getMondayPlus();
		GregorianCalendar currentDate = new GregorianCalendar();
		currentDate.add(GregorianCalendar.DATE,mondayPlus);
		Date monday = currentDate.getTime();
		
		DateFormat df = DateFormat.getDateInstance();
		return df.format(monday);
	}
	/**
	 * Sunday of the week offset by weeks. For example, on a Wednesday with weeks 1 the shift is
	 * -2+6+7 = 11 days ahead.
	 */
	public String  getCurrentSunday(){
		int mondayPlus = this.getMondayPlus();
		GregorianCalendar currentDate = new GregorianCalendar();
		currentDate.add(GregorianCalendar.DATE,mondayPlus+6+(weeks*7));
		Date sunday = currentDate.getTime();
		
		DateFormat df = DateFormat.getDateInstance();
		return df.format(sunday);
	}
	
	/**
	 * Current week's Monday. Resetting weeks here makes later next/prev presses count from the
	 * current week again.
	 */
	public String getThisMonday(){
		weeks = 0;
		int mondayPlus = this.getMondayPlus();
		GregorianCalendar currentDate = new GregorianCalendar();
		currentDate.add(GregorianCalendar.DATE,mondayPlus);
		Date monday = currentDate.getTime();
		DateFormat df = DateFormat.getDateInstance();
		return df.format(monday);
	}
	
	/**
	 * weeks is zeroed before use, so the term weeks*7 is always 0 here.
	 */
	public String getThisSunday(){
		weeks = 0;
		int mondayPlus = this.getMondayPlus();
		GregorianCalendar currentDate = new GregorianCalendar();
		currentDate.add(GregorianCalendar.DATE,mondayPlus+6+(weeks*7));
		Date sunday = currentDate.getTime();
		
		DateFormat df = DateFormat.getDateInstance();
		return df.format(sunday);
	}
	
	//获得下周星期一的日期
	public String getNextMonday(){
		weeks++;
		int mondayPlus = this.getMondayPlus();
		GregorianCalendar currentDate = new GregorianCalendar();
		// For example, on a Wednesday with weeks now 1, the shift is 7-2 = 5 days ahead, which is
		// next week's Monday.
		currentDate.add(GregorianCalendar.DATE,7*weeks+mondayPlus);
		Date monday = currentDate.getTime();
		
		DateFormat df = DateFormat.getDateInstance();
		return df.format(monday);
	}
	//获得上周星期一的日期
	public String getPreviousMonday(){
		weeks--;
		int mondayPlus = this.getMondayPlus();
		GregorianCalendar currentDate = new GregorianCalendar();   
		// With weeks at -1 on a Wednesday, the shift is -7-2 = -9 days, which is last week's
		// Monday.
		currentDate.add(GregorianCalendar.DATE, weeks*7+mondayPlus);   
		Date monday = currentDate.getTime();   
		DateFormat df = DateFormat.getDateInstance();   
		return df.format(monday);
	}

	/**
	 * Sends the date range, the school id and optionally the teacher name to the
	 * kckcbcxPBP.getLsKcxx service. The JSON callback turns the reply into rows. Without a network
	 * connection it only shows an error tip.
	 */
	public void searchKctable(String teacherName,String startDateString, String endDateString){
		
	 	if(Networkstate.isNetworkAvailable(this)){
	 		// The counters must start at zero each time. Otherwise a period slot from an earlier
	 		// search would still produce rows.
	 		intzs=0;intsw=0;intxw=0;intws=0;intzsjs=0;intswjs=0;intxwjs=0;intwsjs=0;
	 		UIHelper.showProgressDialog(this);
	 		Map<String,String> params=new HashMap<String,String>();
	 		params.put("service", "kckcbcxPBP.getLsKcxx");
	 		params.put("kcksrq", startDateString);
	 		params.put("kcjsrq", endDateString);
	 		// The name filter is added only after a teacher has been picked. Before that, the
	 		// stored login name is shown but not sent.
	 		if(selt.equals("1")){
	 			params.put("usercnname", teacherName);
	 		}
	 		// "-1" is sent when no UNITID is stored.
	 		params.put("s_schoolid", sharedPreferences.getString("UNITID", "-1"));
	 		Log.d(TAG, "params====="+params.toString());
	 		ApiClient.getGeneralJson(this, params, new ApiCallback() {
				
				@Override
				public void onSuccessToJson(JSONObject jsonobject) {
					Log.d(TAG, "jsonobject===="+jsonobject);
					try {
						List listkc = new ArrayList();
						// Records are read only when statusCode is "0" and message is non-empty.
						// Any other reply still reaches createKctableHolders with an empty list,
						// which clears the table.
						if("0".equals(jsonobject.getString("statusCode")) 
								&& !"".equals(jsonobject.getString("message"))){
							JSONArray mjArray=jsonobject.getJSONObject("message").getJSONArray("kcxx");
							JSONObject jsonObject;
							for(int i=0;i<mjArray.length();i++){
								jsonObject=mjArray.getJSONObject(i);
								// Each getString throws JSONException if a field is missing. That
								// aborts the whole parse, and the catch below handles it.
								Hashtable htkc = new Hashtable();
								htkc.put("lngzycdlsh", jsonObject.getString("lngzycdlsh"));
								htkc.put("intjc", jsonObject.getString("intjc"));
								htkc.put("dtmkcrq", jsonObject.getString("dtmkcrq"));
								htkc.put("strbjmc", jsonObject.getString("strbjmc"));
								htkc.put("intxq", jsonObject.getString("intxq"));
								htkc.put("strxklsh", jsonObject.getString("strxklsh"));
								htkc.put("chrjclx", jsonObject.getString("chrjclx"));
								htkc.put("strcdmc", jsonObject.getString("strcdmc"));
								htkc.put("strxkmc", jsonObject.getString("strxkmc"));
								htkc.put("strbjlsh", jsonObject.getString("strbjlsh"));
								// Marks the period code as present and keeps its highest intjc.
								// For example, intjc values 1 and 3 under code "2" leave intsw 1
								// and intswjs 3.
								if(jsonObject.getString("chrjclx").equals("1")){
									intzs=1;
									if(StringUtils.StrToInt(jsonObject.getString("intjc"))>intzsjs){
										intzsjs=StringUtils.StrToInt(jsonObject.getString("intjc"));
									}
								}else if(jsonObject.getString("chrjclx").equals("2")){
									intsw=1;
									if(StringUtils.StrToInt(jsonObject.getString("intjc"))>intswjs){
										intswjs=StringUtils.StrToInt(jsonObject.getString("intjc"));
									}
								}else if(jsonObject.getString("chrjclx").equals("3")){
									intxw=1;
									if(StringUtils.StrToInt(jsonObject.getString("intjc"))>intxwjs){
										intxwjs=StringUtils.StrToInt(jsonObject.getString("intjc"));
									}
								}else if(jsonObject.getString("chrjclx").equals("4")){
									intws=1;
									if(StringUtils.StrToInt(jsonObject.getString("intjc"))>intwsjs){
										intwsjs=StringUtils.StrToInt(jsonObject.getString("intjc"));
									}
								}
								listkc.add(htkc);
							}
						}
				    	
						createKctableHolders(listkc);
						UIHelper.closeProgressDialog();
					} catch (JSONException e) {
						Log.d(TAG, "====JSONException==="+e.toString());
						UIHelper.showTip(KebiaochaxunActivity.this, getResources().getString(R.string.data_error));
					}
					
					UIHelper.closeProgressDialog();
				}
				
				@Override
				public void onSuccess(JSONModel jsonModel) {
				}
				
				@Override
				public void onFail() {
					UIHelper.closeProgressDialog();
					UIHelper.showTip(KebiaochaxunActivity.this, getResources().getString(R.string.service_error));
				}
			});
		}else{
			// Reached before any progress dialog is shown in this method, so closing it only
			// clears one left from earlier.
			UIHelper.closeProgressDialog();
			UIHelper.showTip(this, getResources().getString(R.string.neterror));
		}	
	}
	
	/**
	 * Builds rows in the fixed order of codes "1", "2", "3" and "4". Each present code gets rows 1
	 * up to its highest intjc, so a gap gives a row with blank cells. With intswjs 3 and records
	 * only at 1 and 3, row (2节) is empty.
	 */
	public void createKctableHolders(List listkc){
		holders.clear();
		String jcDesc;
		//早上
		Log.d(TAG, "intzs==="+intzs+"intzsjs==="+intzsjs);
		if(intzs>0){
			for (int i = 1; i <= intzsjs; i++) {
				KctableHolder holder = new KctableHolder();
				jcDesc="早上";
				jcDesc+="("+i+"节)";
				holder.jcDesc=jcDesc;
				for (int m = 0; m < listkc.size(); m++) {
					Hashtable htkc = (Hashtable)listkc.get(m);
					// A record lands in this row only when its intjc equals the row number and its
					// chrjclx matches this block's code.
					if(i==StringUtils.StrToInt(htkc.get("intjc").toString())){
						if("1".equals(htkc.get("chrjclx").toString())){
							int intxq;
							String desc="";
							// The cell text is strbjmc followed by strxkmc in parentheses.
							desc=htkc.get("strbjmc").toString()+"("+htkc.get("strxkmc").toString()+")";
							intxq=StringUtils.StrToInt(htkc.get("intxq").toString());
							// intxq 1 to 7 selects the column. Other values fall through the
							// switch and the record is dropped. Two records in the same cell leave
							// the later one.
							switch (intxq) {
								case 1:
									holder.co1 = desc;
									break;
								case 2:
									holder.co2 = desc;
									break;
								case 3:
									holder.co3 = desc;
									break;
								case 4:
									holder.co4 = desc;
									break;
								case 5:
									holder.co5 = desc;
									break;
								case 6:
									holder.co6 = desc;
									break;
								case 7:
									holder.co7 = desc;
									break;
							}
						}
					}
				}
				holders.add(holder);
			}
		}
		//上午
		Log.d(TAG, "intsw==="+intsw+"intswjs==="+intswjs);
		if(intsw>0){
			// Same build as the block above, for chrjclx "2", up to intswjs.
			for (int i = 1; i <= intswjs; i++) {
				KctableHolder holder = new KctableHolder();
				jcDesc="上午";
				jcDesc+="("+i+"节)";
				holder.jcDesc=jcDesc;
				for (int m = 0; m < listkc.size(); m++) {
					Hashtable htkc = (Hashtable)listkc.get(m);
					if(i==StringUtils.StrToInt(htkc.get("intjc").toString())){
						if("2".equals(htkc.get("chrjclx").toString())){
							int intxq;
							String desc="";
							desc=htkc.get("strbjmc").toString()+"("+htkc.get("strxkmc").toString()+")";
							intxq=StringUtils.StrToInt(htkc.get("intxq").toString());
							switch (intxq) {
								case 1:
									holder.co1 = desc;
									break;
								case 2:
									holder.co2 = desc;
									break;
								case 3:
									holder.co3 = desc;
									break;
								case 4:
									holder.co4 = desc;
									break;
								case 5:
									holder.co5 = desc;
									break;
								case 6:
									holder.co6 = desc;
									break;
								case 7:
									holder.co7 = desc;
									break;
							}
						}
					}
				}
				holders.add(holder);
			}
		}
		//下午
		Log.d(TAG, "intxw==="+intxw+"intxwjs==="+intxwjs);
		if(intxw>0){
			// Same build for chrjclx "3", up to intxwjs.
			for (int i = 1; i <= intxwjs; i++) {
				KctableHolder holder = new KctableHolder();
				jcDesc="下午";
				jcDesc+="("+i+"节)";
				holder.jcDesc=jcDesc;
				for (int m = 0; m < listkc.size(); m++) {
					Hashtable htkc = (Hashtable)listkc.get(m);
					if(i==StringUtils.StrToInt(htkc.get("intjc").toString())){
						if("3".equals(htkc.get("chrjclx").toString())){
							int intxq;
							String desc="";
							desc=htkc.get("strbjmc").toString()+"("+htkc.get("strxkmc").toString()+")";
							intxq=StringUtils.StrToInt(htkc.get("intxq").toString());
							switch (intxq) {
								case 1:
									holder.co1 = desc;
									break;
								case 2:
									holder.co2 = desc;
									break;
								case 3:
									holder.co3 = desc;
									break;
								case 4:
									holder.co4 = desc;
									break;
								case 5:
									holder.co5 = desc;
									break;
								case 6:
									holder.co6 = desc;
									break;
								case 7:
									holder.co7 = desc;
									break;
							}
						}
					}
				}
				holders.add(holder);
			}
		}
		//晚上
		Log.d(TAG, "intws==="+intws+"intwsjs==="+intwsjs);
		if(intws>0){
			// Same build for chrjclx "4", up to intwsjs.
			for (int i = 1; i <= intwsjs; i++) {
				KctableHolder holder = new KctableHolder();
				jcDesc="晚上";
				jcDesc+="("+i+"节)";
				holder.jcDesc=jcDesc;
				for (int m = 0; m < listkc.size(); m++) {
					Hashtable htkc = (Hashtable)listkc.get(m);
					if(i==StringUtils.StrToInt(htkc.get("intjc").toString())){
						if("4".equals(htkc.get("chrjclx").toString())){
							int intxq;
							String desc="";
							desc=htkc.get("strbjmc").toString()+"("+htkc.get("strxkmc").toString()+")";
							intxq=StringUtils.StrToInt(htkc.get("intxq").toString());
							switch (intxq) {
								case 1:
									holder.co1 = desc;
									break;
								case 2:
									holder.co2 = desc;
									break;
								case 3:
									holder.co3 = desc;
									break;
								case 4:
									holder.co4 = desc;
									break;
								case 5:
									holder.co5 = desc;
									break;
								case 6:
									holder.co6 = desc;
									break;
								case 7:
									holder.co7 = desc;
									break;
							}
						}
					}
				}
				holders.add(holder);
			}
		}
		// Must follow the rebuild, since the adapter reads holders directly.
		adapter.notifyDataSetChanged();
		resultView.setVisibility(View.VISIBLE);
	}
	 
	 @Override
	 public void onActivityResult(int requestCode,int resultCode,Intent data) {
		 // The request code is not checked. Any OK result is taken as a teacher pick, and the
		 // username and userid extras replace the teacher field.
		 if(resultCode == RESULT_OK){
			Bundle b = data.getExtras();
		 	teacherEt.setText("教师:"+b.getString("username"));
		 	 teacherEt.setTag(b.getString("userid"));
		 	 // Turns on the name filter in searchKctable from now on.
		 	 selt="1";
		 }
     }
	/**
	 * List adapter whose count is the size of holders.
	 */
	private class kbcxAdapter extends BaseAdapter{
		
		@Override
		public int getCount() {
			return holders.size();
		}
		@Override
		public Object getItem(int position) {
			return position;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public android.view.View getView(int position, android.view.View convertView, android.view.ViewGroup parent) {
			View result = null;
			ListViewItem rowViews;
			// Recycled rows carry their ListViewItem in the tag, so findViewById runs only when a
			// row is first inflated.
			if(convertView != null){
				result = convertView;
				rowViews = (ListViewItem) result.getTag();
			}else {
				result = getLayoutInflater().inflate(R.layout.kebiaocx_item, null);
				rowViews = new ListViewItem();
				rowViews.dateTv = (TextView) result.findViewById(R.id.date_tv);
				rowViews.col1 = (TextView) result.findViewById(R.id.col_1);
				rowViews.col2 = (TextView) result.findViewById(R.id.col_2);
				rowViews.col3 = (TextView) result.findViewById(R.id.col_3);
				rowViews.col4 = (TextView) result.findViewById(R.id.col_4);
				rowViews.col5 = (TextView) result.findViewById(R.id.col_5);
				rowViews.col6 = (TextView) result.findViewById(R.id.col_6);
				rowViews.col7 = (TextView) result.findViewById(R.id.col_7);
				result.setTag(rowViews);
			}
			// Every cell is set on each bind, so a recycled row keeps no text from its previous
			// slot.
			KctableHolder h = holders.get(position);
			rowViews.dateTv.setText(h.jcDesc);
			rowViews.col1.setText(h.co1);
			rowViews.col2.setText(h.co2);
			rowViews.col3.setText(h.co3);
			rowViews.col4.setText(h.co4);
			rowViews.col5.setText(h.co5);
			rowViews.col6.setText(h.co6);
			rowViews.col7.setText(h.co7);
			// row background by period of the day
			if(h.jcDesc.indexOf("早")>=0){
				rowViews.dateTv.setBackgroundColor(Color.parseColor("#FFEFD5"));
				rowViews.col1.setBackgroundColor(Color.parseColor("#FFEFD5"));
				rowViews.col2.setBackgroundColor(Color.parseColor("#FFEFD5"));
				rowViews.col3.setBackgroundColor(Color.parseColor("#FFEFD5"));
				rowViews.col4.setBackgroundColor(Color.parseColor("#FFEFD5"));
				rowViews.col5.setBackgroundColor(Color.parseColor("#FFEFD5"));
				rowViews.col6.setBackgroundColor(Color.parseColor("#FFEFD5"));
				rowViews.col7.setBackgroundColor(Color.parseColor("#FFEFD5"));
			}
			// Every label built in createKctableHolders contains exactly one of the four
			// substrings tested here, so each bind repaints all eight backgrounds of a recycled
			// row.
			if(h.jcDesc.indexOf("晚")>=0){
				rowViews.dateTv.setBackgroundColor(Color.parseColor("#EEE8AA"));
				rowViews.col1.setBackgroundColor(Color.parseColor("#EEE8AA"));
				rowViews.col2.setBackgroundColor(Color.parseColor("#EEE8AA"));
				rowViews.col3.setBackgroundColor(Color.parseColor("#EEE8AA"));
				rowViews.col4.setBackgroundColor(Color.parseColor("#EEE8AA"));
				rowViews.col5.setBackgroundColor(Color.parseColor("#EEE8AA"));
				rowViews.col6.setBackgroundColor(Color.parseColor("#EEE8AA"));
				rowViews.col7.setBackgroundColor(Color.parseColor("#EEE8AA"));
			}
			if(h.jcDesc.indexOf("上午")>=0){
				rowViews.dateTv.setBackgroundColor(Color.parseColor("#FAEBD7"));
				rowViews.col1.setBackgroundColor(Color.parseColor("#FAEBD7"));
				rowViews.col2.setBackgroundColor(Color.parseColor("#FAEBD7"));
				rowViews.col3.setBackgroundColor(Color.parseColor("#FAEBD7"));
				rowViews.col4.setBackgroundColor(Color.parseColor("#FAEBD7"));
				rowViews.col5.setBackgroundColor(Color.parseColor("#FAEBD7"));
				rowViews.col6.setBackgroundColor(Color.parseColor("#FAEBD7"));
				rowViews.col7.setBackgroundColor(Color.parseColor("#FAEBD7"));
			}
			if(h.jcDesc.indexOf("下午")>=0){
				rowViews.dateTv.setBackgroundColor(Color.parseColor("#AFEEEE"));
				rowViews.col1.setBackgroundColor(Color.parseColor("#AFEEEE"));
				rowViews.col2.setBackgroundColor(Color.parseColor("#AFEEEE"));
				rowViews.col3.setBackgroundColor(Color.parseColor("#AFEEEE"));
				rowViews.col4.setBackgroundColor(Color.parseColor("#AFEEEE"));
				rowViews.col5.setBackgroundColor(Color.parseColor("#AFEEEE"));
				rowViews.col6.setBackgroundColor(Color.parseColor("#AFEEEE"));
				rowViews.col7.setBackgroundColor(Color.parseColor("#AFEEEE"));
			}
			
			
			return result;
		}
	
	}
	
	/**
	 * Caches the eight TextViews of one list row, stored as the row view's tag.
	 */
	public static final class ListViewItem{
		public TextView dateTv;
		public TextView col1;
		
		public TextView col2;
		public TextView col3;
		public TextView col4;
		public TextView col5;
		public TextView col6;
		public TextView col7;
		
	}
	
	/**
	 * One timetable row: the period label and the seven weekday cells. The cells default to "" so
	 * empty slots show blank text.
	 */
	public static final class KctableHolder {
		public Date date;
		public String jcDesc;
		
		public String co1="";
		public String co2="";
		public String co3="";
		public String co4="";
		public String co5="";
		public String co6="";
		public String co7="";
	}
}
