/*
 * Shows one workflow item (a leave request, a business trip or an official document) fetched from
 * the server by the id in the starting Intent. onCreate binds the layout, then initView reads the
 * "type" extra and sets the title, and only then does getInfo send a request whose service and
 * parameters depend on that type. The success callback fills either a generic list of labelled
 * fields (types 007 and 008) or a document header with attachment links, and then builds the
 * processing-history rows from "blbzlist". Two scroll views hold basic info and history; the tab
 * buttons and horizontal flings switch between them. The field fjbtnparams is shared, first by the
 * attachment buttons and then, reassigned several times, by the history rows.
 */
package com.elvifen.eduapp.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elvifen.eduapp.BaseActivity;
import com.elvifen.eduapp.R;
import com.elvifen.eduapp.config.Urls;
import com.elvifen.eduapp.models.JSONModel;
import com.elvifen.eduapp.utils.ApiCallback;
import com.elvifen.eduapp.utils.ApiClient;
import com.elvifen.eduapp.utils.DateUtils;
import com.elvifen.eduapp.utils.Logger;
import com.elvifen.eduapp.utils.Networkstate;
import com.elvifen.eduapp.utils.StringUtils;
import com.elvifen.eduapp.utils.SystemUtils;
import com.elvifen.eduapp.utils.UIHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The back button and both tab buttons share the onClick below; attachment buttons get their own
 * anonymous listeners instead.
 */
public class GongWenInfoActivity extends BaseActivity implements View.OnClickListener{
	public static final String TAG="jw";
	private SharedPreferences sharedPreferences;
	/**
	 * Replaced by the response value in the document branch; only "true", in any letter case,
	 * switches attachment links to the viewFileAction form.
	 */
	private String file_ws_isopen="false";
	private GestureDetector gestureDetector;
	private TextView tvgwbt,gwnzsj,zsdw,csdw;
	private int yjcount=0;
	private LinearLayout gwlzbtn,layfj,laygwspyj,layclyj,hidgwclyj,gwblgclist,gwclyjk;
	private TextView tvclq,gwclyjt;
	private LinearLayout.LayoutParams fjbtnparams;
	private JSONArray rwandyj;
	private String[] yjxxc;
	
	private ArrayList lnglcrwczid=new ArrayList();
	private ArrayList intyjbh=new ArrayList();
	private ArrayList chryjmc=new ArrayList();
	private String chrxbrwdhdg_fq="";
	private ArrayList rwlzgx=new ArrayList();
	
	private View backBtn;
	private ScrollView svjbxx,svblgc;
	private Button jbxxBtn,blgcBtn;
	private TextView gwdwandbm;
	
	/**
	 * Passed to doResult: RIGHT shows the history view (svblgc) and LEFT shows the basic-info view
	 * (svjbxx).
	 */
	final int RIGHT= 0;
    final int LEFT= 1;
    /**
     * Holds the "type" extra; "007", "008" and "009" pick the request, the labels and which layout
     * branch fills the screen.
     */
    private String types = "";
  LinearLayout layout_colum;
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because every findViewById there looks in it.
        setContentView(R.layout.gongwen_info);     
               
        // initView must run first, since getInfo reads types and typeName, both set there.
        initView();
        getInfo();
    }
    
    private String typeName = "";
    public void initView()
    {
    	sharedPreferences = this.getSharedPreferences("ELVIFEN_NEWAPP_SP", MODE_PRIVATE);
    	
    	// The starting Intent must carry an extras bundle with a "type" string, because this reads
    	// it through getExtras().
    	types = getIntent().getExtras().getString("type");	            

        tvgwbt=(TextView)findViewById(R.id.gwbt);
        gwnzsj=(TextView)findViewById(R.id.gwnzsj);
        zsdw=(TextView)findViewById(R.id.zsdw);
        csdw=(TextView)findViewById(R.id.csdw);
        
        layfj=(LinearLayout)findViewById(R.id.gwfjbtm);
        layclyj=(LinearLayout)findViewById(R.id.gwclyj);
        hidgwclyj=(LinearLayout)findViewById(R.id.hidclyj);
        laygwspyj=(LinearLayout)findViewById(R.id.gwspyj);
        
        gwlzbtn=(LinearLayout)findViewById(R.id.gwlzbtn);
        gwblgclist=(LinearLayout)findViewById(R.id.gwblgclist);
        gwclyjk=(LinearLayout)findViewById(R.id.gwclyjk);
        gwclyjt=(TextView)findViewById(R.id.gwclyjt);
        
        svjbxx=(ScrollView)findViewById(R.id.svjbxx);
        svblgc=(ScrollView)findViewById(R.id.svblgc);
       
        // Full width with a 1-pixel left margin. Every attachment button receives this object, and
        // the history loop later replaces the field with new objects, so buttons already added
        // keep this one.
        fjbtnparams  = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        fjbtnparams.leftMargin=1;
        
        backBtn=findViewById(R.id.gongwencl_back_btn);		
		backBtn.setOnClickListener(this);	
		
		jbxxBtn=(Button)findViewById(R.id.jbxx_btn);
		jbxxBtn.setOnClickListener(this);
	
		blgcBtn=(Button)findViewById(R.id.blgc_btn);
		blgcBtn.setOnClickListener(this);		
        
		// Gets its events from dispatchTouchEvent, so flings are seen even over child views that
		// consume touches.
		gestureDetector = new GestureDetector(this,onGestureListener);     
		
		layout_colum = (LinearLayout)findViewById(R.id.layout_colum);
		
	
		// Any other type leaves typeName empty, so the title reads just "详情".
		if("007".equals(types)){
			typeName = "请假";
		}else if("008".equals(types)){
			typeName = "出差";
		}else if("009".equals(types)){
			typeName = "公文";
		}
		
		((TextView)findViewById(R.id.gongwencl_txt)).setText(typeName + "详情");
    }
    
    /**
     * Reused by every createTextView call; each call makes a new TextView and only overwrites the
     * reference.
     */
    TextView tempView;
    String value = "";
    @SuppressLint("NewApi")
	public void createTextView(String title, String colum){
    	try {
    		value = gwxxjsonobject.getString(colum);
			if(!StringUtils.isNull(value)){
				tempView = new TextView(this);
				tempView.setTextSize(15);
				tempView.setTextColor(Color.BLACK);
				tempView.setPadding(15, 7, 0, 0);
				tempView.setText(title + "：" + value);
				
				layout_colum.addView(tempView);
			}
		} catch (Exception e) {
			Logger.d(e);
		}
    }
    
    
    /**
     * Stays null until a successful response stores its "message" object here.
     */
    JSONObject gwxxjsonobject = null;
    @SuppressLint("NewApi")
   	public void getInfo()
   	{
    	
       	log("types=" + types);
       	

       	// Without a network only a tip is shown; no dialog opens and no request is sent.
       	if(Networkstate.isNetworkAvailable(this))
   		{
   			// Closed again in the callback's finally block or in onFail.
   			UIHelper.showProgressDialog(this);
   			Map<String,String> params=new HashMap<String, String>();			
   			// Type 009 calls getGwjbxx with three ids from the Intent; every other type calls
   			// getYwjbxxForPhone and sends the type code as strlclxbm.
   			if("009".equals(types))
   			{
   				params.put("service","WorkFlowMobileBP.getGwjbxx");
   				params.put("lngywlzjbxxid",getIntent().getStringExtra("id"));
   				params.put("lngywczpkids", getIntent().getStringExtra("lngywczpkids"));
   				params.put("lngdbrwids", getIntent().getStringExtra("lngdbrwids"));
   			}
   			else
   			{
   				params.put("service","WorkFlowMobileBP.getYwjbxxForPhone");
   				params.put("strlclxbm", types);
   				params.put("lngywlzjbxxid",getIntent().getExtras().getString("id"));
   			}
   			// The boolean is sent as the string "true" or "false", defaulting to "false".
   			params.put("isupdate", getIntent().getBooleanExtra("isupdate", false)+"");
   			Logger.d(params);
   			ApiClient.getGeneralJson(this, params, new ApiCallback() {

   				@Override
   				public void onSuccess(JSONModel jsonModel) {
   					
   				}

   				@Override
   				public void onSuccessToJson(JSONObject jsonobject) {
   					try{
   						Logger.d(jsonobject);
   						Urls urls=new Urls();
   						// Two separate checks with different tips: statusCode must be "0", and
   						// StringUtils.validateResult must then accept the body.
   						if("0".equals(jsonobject.getString("statusCode"))){
   						if(StringUtils.validateResult(jsonobject, ""))
   						{
   							// When the caller asked for an update, the broadcast goes out before
   							// anything is drawn.
   							if(getIntent().getBooleanExtra("isupdate", false)){
   								sendBroadcast(new Intent("com.elvifen.eduapp.Gwsuccess"));
   							}
   							gwxxjsonobject = jsonobject.getJSONObject("message");
   							// Leave and trip details hide the document block and list fields
   							// through createTextView; a field that is missing or empty gets no
   							// row.
   							if("007".equals(types) || "008".equals(types)){
   								((LinearLayout)findViewById(R.id.layout_gw)).setVisibility(View.GONE);
   								
   								createTextView("类型", "strlxmc");
   								createTextView("科目", "subject_name");
   								createTextView("部门", "dept_name");
   								createTextView("年级", "grade_name");
   								createTextView("开始时间", "dtmkssj");
   								createTextView("结束时间", "dtmsjjssj");
   								createTextView("项目名称", "strs1");
   								createTextView("天数", "fltts");
   								createTextView("申请时间", "dtmsjjssj");
   								createTextView("同出差人", "strtccr");
   								createTextView("出差地点", "strdd");
   								createTextView("主办单位", "strs2");
   								createTextView("出差级别", "strs4");
   								createTextView("培训类型/参与身份", "strs3");
   								createTextView("出差经费", "strs6");
   								createTextView("出差方式", "strs5");
   								createTextView("出差成果", "strs7");
   								createTextView("原因", "strbz");
   								tvgwbt.setText(typeName);
   								
   								JSONArray jsonArrayfj = gwxxjsonobject.getJSONArray("gwfjlist");
   								// With no attachments the section is hidden, and the loop below
   								// adds nothing.
   								if(jsonArrayfj.length() <= 0){
   									((LinearLayout)findViewById(R.id.layout_fj)).setVisibility(View.GONE);
   								}
   								Button[] Btn =new Button[jsonArrayfj.length()];
								for (int m = 0; m < jsonArrayfj.length(); m++) 
								{											
									JSONObject jsonObjectfj = jsonArrayfj.getJSONObject(m);	
									Btn[m] = new Button(GongWenInfoActivity.this);
									// Ids start at 2000 in both branches; only one branch runs per
									// response, so they do not clash.
									Btn[m].setId(2000+m);		
									Btn[m].setText(jsonObjectfj.getString("strfjmc"));
									Btn[m].setGravity(Gravity.LEFT);
									Btn[m].getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
									Btn[m].setTextColor(Color.BLUE);
									Btn[m].setBackground(null);
									Btn[m].setLayoutParams(fjbtnparams);	
									layfj.addView(Btn[m]);
									String wjcflj=jsonObjectfj.getString("strwjcflj");					
									// This branch stores the raw strwjcflj path rather than a
									// built URL; the click handler passes it through
									// SystemUtils.dealUrl before use.
									Btn[m].setTag(R.id.tag_first, wjcflj);
									Btn[m].setTag(R.id.tag_second, jsonObjectfj.getString("strfjmc"));
									Btn[m].setOnClickListener(new View.OnClickListener() 
									{												
										@Override
										public void onClick(View v) 
										{											
											String fjlj=(String)v.getTag(R.id.tag_first);
						        			String fjmc=(String)v.getTag(R.id.tag_second);
											Log.d(TAG, "fjlj ===="+fjlj);
											Log.d(TAG,"fjmc ===="+fjmc);   
											fjlj = SystemUtils.dealUrl(fjlj);   
											Log.d(TAG, "fjlj ===="+fjlj);   
											// Hands the processed path, the file name and the
											// label "加载" to doweFIle.
											doweFIle(GongWenInfoActivity.this,fjlj,fjmc,"加载");										
										}						
									});	
									
								}
   							}else{
   								// strlclxbm picks the header layout: "001" fills the
   								// incoming-document fields and "002" fills the draft fields. Any
   								// other code leaves laiwenUnit, laiwenZH and laiwenTime empty.
   								String lclxbm=gwxxjsonobject.getString("strlclxbm");
	   							String strmjmc=gwxxjsonobject.getString("strmjmc");
	   							String strhjcdmc=gwxxjsonobject.getString("strhjcdmc");
	   							String strzyxmc=gwxxjsonobject.getString("strzyxmc");
	   							String gwbt="";
	   							String strgwbt=gwxxjsonobject.getString("strgwbt");//公文标题
	   							String strgwz=gwxxjsonobject.getString("strgwz");//来文字号
	   							String dtmblsx=gwxxjsonobject.getString("dtmblsx");
	   							String strmjhj="";
	   							String laiwenUnit = "";
	   							String laiwenZH = "";
	   							String laiwenTime = "";
	   							
	   							if(lclxbm.equals("001")){
	   								((TextView)findViewById(R.id.swtype)).setVisibility(View.VISIBLE);
	   								((TextView)findViewById(R.id.swtype)).setText("收文分类：" + StringUtils.getString(gwxxjsonobject, "strswflmc"));
	   								
		   							laiwenUnit="来文单位：" + gwxxjsonobject.getString("strlwdwmc");//来文单位名称
		   							// With strgwz "A", intgwnh "B" and intgwqh "C", this gives
		   							// "来文字号：A〔B〕C".
		   							laiwenZH="来文字号：" + strgwz+"〔"+gwxxjsonobject.getString("intgwnh")+"〕"+gwxxjsonobject.getString("intgwqh");//来文字号
		   							zsdw.setVisibility(View.GONE);
		   							csdw.setVisibility(View.GONE);
		   							// Both dates are reformatted as yyyy-MM-dd and shown on one
		   							// line, separated by spaces.
		   							laiwenTime = "来文日期：" + DateUtils.getDate(gwxxjsonobject.getString("dtmlwsj"), "yyyy-MM-dd") + 
				   							"           办理时限：" + DateUtils.getDate(dtmblsx, "yyyy-MM-dd");//来文日期+办理时限
	   							}else if(lclxbm.equals("002")){
	   								((TextView)findViewById(R.id.laiwen_time)).setVisibility(View.GONE);
	   								zsdw.setVisibility(View.VISIBLE);
		   							csdw.setVisibility(View.VISIBLE);	   							
		   							zsdw.setText("主    送：" + gwxxjsonobject.getString("strzsdw"));//主送
		   							csdw.setText("抄    送：" + gwxxjsonobject.getString("strcsdw"));//抄送
		   							laiwenUnit = "拟稿部门：" + gwxxjsonobject.getString("strdjrcsmc") + "(" + gwxxjsonobject.getString("strdjrxm") + ")";
		   							laiwenZH = "公文字号：" + strgwz;
		   							// For drafts the bracketed part is appended only when intgwnh
		   							// is not empty, so a bare strgwz shows alone.
		   							if(!"".equals(gwxxjsonobject.getString("intgwnh"))){
		   								laiwenZH += "〔"+gwxxjsonobject.getString("intgwnh")+"〕"+gwxxjsonobject.getString("intgwqh");//来文字号
		   							}
	   							}
	   							
	   							((TextView)findViewById(R.id.laiwen_unit)).setText(laiwenUnit);
	   							((TextView)findViewById(R.id.laiwen_zh)).setText(laiwenZH);
	   							((TextView)findViewById(R.id.laiwen_time)).setText(laiwenTime);
	   							
	   							// Each non-empty level adds its own label; when only strhjcdmc is
	   							// set, the line begins with the spacing meant to follow strmjmc.
	   							if(!"".equals(strmjmc)){
	   								strmjhj += "公文密级：" + strmjmc;
	   							}
	   							if(!"".equals(strhjcdmc)){
	   								strmjhj += "      缓急程度：" + strhjcdmc;
	   							}
	   							if(!"".equals(strzyxmc)){
	   								strmjhj += "      重要性：" + strzyxmc;
	   							}   							
	   							((TextView)findViewById(R.id.laiwen_mj)).setText(strmjhj);
	   							
	   					
	   							if(!"".equals(gwbt))
	   							{
	   								gwbt="<font color=\"red\">["+gwbt+"]</font>";//来文性质加在标题前面
	   							}
	   							// The title goes inside a black font tag, and Html.fromHtml turns
	   							// the markup into styled text for tvgwbt.
	   							gwbt +="<font color=\"black\">"+strgwbt+"<font color=\"red\">";//公文标题
	   						   							
	   							tvgwbt.setText(Html.fromHtml(gwbt));//拼接公文标题						
	   					
	   							String nzsj="";//拟制时间
	   							// Incoming documents show their content summary and hide the view
	   							// when it is empty; drafts show their draft time.
	   							if(lclxbm.equals("001")){
	   								nzsj=gwxxjsonobject.getString("txtnrty");//来文内容摘要
	   								if(StringUtils.isNull(nzsj)){
		   								gwnzsj.setVisibility(View.GONE);
		   							}else{
		   								nzsj="内容摘要：" + nzsj;
		   							}
	   							}else if(lclxbm.equals("002")){
	   								nzsj="拟制时间："+gwxxjsonobject.getString("dtmdjsj");//拟制时间	   								
	   							}
	   							
	   							gwnzsj.setText(nzsj);
	   				
								// 附件
			   					file_ws_isopen = StringUtils.getString(gwxxjsonobject, "file_ws_isopen");
			   					String jsessionid = "YOUR_JSESSIONID";
			   					Log.d(TAG, "file_ws_isopen ===="+file_ws_isopen);
			   					Log.d(TAG, "jsessionid ====***");
			   					// Unlike the other branch, this one does not hide layout_fj when
			   					// the list is empty.
			   					JSONArray jsonArrayfj = gwxxjsonobject.getJSONArray("gwfjlist");
			   					Button[] Btn =new Button[jsonArrayfj.length()];
								for (int m = 0; m < jsonArrayfj.length(); m++) 
								{											
									JSONObject jsonObjectfj = jsonArrayfj.getJSONObject(m);				
									String urlt="";	  
									String fileJsonName="";
				   					String gwfjlj="";			   										
				   					Log.d(TAG, "strfjmc ===="+jsonObjectfj.getString("strfjmc")); 	
				   					Btn[m] = new Button(GongWenInfoActivity.this);
									Btn[m].setId(2000+m);				
									
									// intfjbh "1" marks the main text and gets the "(正文稿)" prefix;
									// every other value gets "(附件稿)".
									if("1".equals(jsonObjectfj.getString("intfjbh"))){
										fileJsonName  = "(正文稿)"+jsonObjectfj.getString("strfjmc");
									}else{
										fileJsonName  = "(附件稿)"+jsonObjectfj.getString("strfjmc"); 
									}									
									Btn[m].setText(fileJsonName);
									Btn[m].setGravity(Gravity.LEFT);
									Btn[m].getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
									Btn[m].setTextColor(Color.BLUE);
									Btn[m].setBackground(null);
									Btn[m].setLayoutParams(fjbtnparams);	
									layfj.addView(Btn[m]);
									
									// urls is created fresh for each response, so an empty base
									// falls back to the "UNITURL" preference, which is then stored
									// on it for the later attachments.
									urlt=urls.getBzschoolurl();											
									if("".equals(urlt))
									{
										urlt = sharedPreferences.getString("UNITURL", "");
										urls.setBzschoolurl(urlt);				
									}
									
									Log.d(TAG, "urlt ===="+urlt);
									
									// With urlt "U/" and strwjcflj "P", the viewFileAction form
									// gives "U/action/viewFileAction?uuid=P&jsessionid=" followed
									// by the session value.
									if(file_ws_isopen.toLowerCase().equals("true"))
									{
										gwfjlj=urlt+"action/viewFileAction?uuid="+jsonObjectfj.getString("strwjcflj")+"&jsessionid="+jsessionid;
									}
									else
									{
										String wjcflj=jsonObjectfj.getString("strwjcflj");
										// Removes one leading "/" so the path joins urlt without a
										// doubled separator. Both link forms rely on urlt ending
										// in "/". An empty strwjcflj is used as it is.
										if(wjcflj.startsWith("/"))
										{
											wjcflj=wjcflj.substring(1, wjcflj.length());
										}
										gwfjlj=urlt+wjcflj+"?jsessionid="+jsessionid;
									}
									Log.d(TAG, "gwfjlj ===="+gwfjlj); 
									
									// Here tag_first holds the full URL; the handler reads both
									// tags when the button is clicked, not when it is built.
									Btn[m].setTag(R.id.tag_first, gwfjlj);
									Btn[m].setTag(R.id.tag_second, jsonObjectfj.getString("strfjmc"));
									Btn[m].setOnClickListener(new View.OnClickListener() 
									{												
										@Override
										public void onClick(View v) 
										{											
											String fjlj=(String)v.getTag(R.id.tag_first);
						        			String fjmc=(String)v.getTag(R.id.tag_second);
											Log.d(TAG, "fjlj ===="+fjlj);
											Log.d(TAG,"fjmc ===="+fjmc);   
											fjlj = SystemUtils.dealUrl(fjlj);   
											Log.d(TAG, "fjlj ===="+fjlj);   
											doweFIle(GongWenInfoActivity.this,fjlj,fjmc,"加载");										
										}						
									});							
								}	   							
	   							
   							}   							
								
							// Runs for every type: each entry adds three two-column rows, then one
							// row per opinion, a 1-pixel divider and a 15-pixel spacer to
							// gwblgclist.
							JSONArray jsonArrayblbz = gwxxjsonobject.getJSONArray("blbzlist");
							Log.d(TAG, "jsonArrayblbz ===="+jsonArrayblbz.length()); 
							for (int d1 = 0; d1 < jsonArrayblbz.length(); d1++)
							{//办理备注 循环		
								
								//办理工作流任务
								LinearLayout lLayout = new LinearLayout(GongWenInfoActivity.this);
								lLayout.setOrientation(LinearLayout.HORIZONTAL);
								LayoutParams lLayoutlayoutParams = new LayoutParams(
										LayoutParams.FILL_PARENT,
										LayoutParams.WRAP_CONTENT);
								lLayout.setLayoutParams(lLayoutlayoutParams);

								// Width 0 and weight 1 let the two TextViews in a row split its
								// width equally; the one object is shared by every two-column view
								// in this iteration.
								fjbtnparams = new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.WRAP_CONTENT,
										LinearLayout.LayoutParams.WRAP_CONTENT);


								JSONObject jsonblbz = jsonArrayblbz.getJSONObject(d1);								
								
								TextView tvl = new TextView(GongWenInfoActivity.this);
								tvl.setText(Html.fromHtml("<font color='red'>工作任务:" + jsonblbz.getString("strlcrwmc")+"</font>"));
								fjbtnparams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
								fjbtnparams.width = 0;
								fjbtnparams.weight = 1;
								tvl.setLayoutParams(fjbtnparams);
								
								TextView tvr = new TextView(GongWenInfoActivity.this);	
								// For a value shaped "yyyy-MM-dd HH:mm:ss", substring(5,16) keeps
								// "MM-dd HH:mm"; a value that StringUtils.formatString turns into
								// "" leaves the label bare.
								tvr.setText("办结时间:" + ("".equals(StringUtils.formatString(jsonblbz.getString("dtmbjsj")))?"":jsonblbz.getString("dtmbjsj").substring(5,16)));
								tvr.setLayoutParams(fjbtnparams);
								tvr.setTextColor(Color.BLACK);

								lLayout.addView(tvl);
								lLayout.addView(tvr);
								
								
								gwblgclist.addView(lLayout);
								
								
								//发送时间 接收时间
								LinearLayout lLayout1 = new LinearLayout(GongWenInfoActivity.this);
								lLayout1.setOrientation(LinearLayout.HORIZONTAL);
								LayoutParams lLayoutlayoutParams1 = new LayoutParams(
										LayoutParams.FILL_PARENT,
										LayoutParams.WRAP_CONTENT);
								lLayout1.setLayoutParams(lLayoutlayoutParams1);

								TextView tvl1 = new TextView(GongWenInfoActivity.this);
								tvl1.setText("发送时间:" + ("".equals(StringUtils.formatString(jsonblbz.getString("dtmkssj")))?"":jsonblbz.getString("dtmkssj").substring(5,16)));
								fjbtnparams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
								fjbtnparams.width = 0;
								fjbtnparams.weight = 1;
								tvl1.setLayoutParams(fjbtnparams);
								tvl1.setTextColor(Color.BLACK);
								
								TextView tvr1 = new TextView(GongWenInfoActivity.this);
								tvr1.setText("接收时间:" + ("".equals(StringUtils.formatString(jsonblbz.getString("dtmjssj")))?"":jsonblbz.getString("dtmjssj").substring(5,16)));
								tvr1.setLayoutParams(fjbtnparams);
								tvr1.setTextColor(Color.BLACK);

								lLayout1.addView(tvl1);
								lLayout1.addView(tvr1);
								
								gwblgclist.addView(lLayout1);								
								
								LinearLayout lLayout2 = new LinearLayout(GongWenInfoActivity.this);
								lLayout2.setOrientation(LinearLayout.HORIZONTAL);
								LayoutParams lLayoutlayoutParams2 = new LayoutParams(
										LayoutParams.FILL_PARENT,
										LayoutParams.WRAP_CONTENT);
								lLayout2.setLayoutParams(lLayoutlayoutParams2);
								
								TextView tvl2 = new TextView(GongWenInfoActivity.this);
								tvl2.setText("责 任 人:" + jsonblbz.getString("strzrzmc"));
								fjbtnparams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
								fjbtnparams.width = 0;
								fjbtnparams.weight = 1;
								tvl2.setLayoutParams(fjbtnparams);
								tvl2.setTextColor(Color.BLACK);
								
								TextView tvr2 = new TextView(GongWenInfoActivity.this);
								tvr2.setText("操 作 人:" + jsonblbz.getString("strczzmc"));
								tvr2.setLayoutParams(fjbtnparams);
								tvr2.setTextColor(Color.BLACK);

								lLayout2.addView(tvl2);
								lLayout2.addView(tvr2);
								gwblgclist.addView(lLayout2);

								// Opinion lines use full width, with no weight.
								fjbtnparams = new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.FILL_PARENT,
										LinearLayout.LayoutParams.WRAP_CONTENT);
								
								JSONArray blgcyj=jsonblbz.getJSONArray("yjlst");
								for (int s = 0; s < blgcyj.length(); s++)// 办理意见循环
								{
									JSONObject jsonblgcyj = blgcyj.getJSONObject(s);
									
									tvl2.setTextColor(Color.BLACK);
									
									TextView tvr3 = new TextView(GongWenInfoActivity.this);
									// The opinion name and content are parsed as HTML, so markup
									// from the server is rendered.
									tvr3.setText(Html.fromHtml(jsonblgcyj.getString("stryjmc")+":"+jsonblgcyj.getString("stryjnr")));    
									tvr3.setLayoutParams(fjbtnparams);
									tvr3.setTextColor(Color.BLACK);   							
									gwblgclist.addView(tvr3);									
								}
								
								// Height 1 makes the next TextView a divider line under its
								// background drawable.
								fjbtnparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 1);

								TextView tvline = new TextView(GongWenInfoActivity.this);
								tvline.setBackgroundResource(R.drawable.biz_news_subscribe_divider_line);
								tvline.setLayoutParams(fjbtnparams);
								gwblgclist.addView(tvline);
								
								// A 15-pixel empty TextView separates one history entry from the
								// next.
								fjbtnparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 15);

								TextView tvline1 = new TextView(GongWenInfoActivity.this);
								tvline1.setLayoutParams(fjbtnparams);							
								gwblgclist.addView(tvline1);
							}
   						}else
   						{
   							UIHelper.showTip(GongWenInfoActivity.this, getString(R.string.searcherror));
   						}
   						}
   						else 
   						{
   							UIHelper.showTip(GongWenInfoActivity.this, "公文详情查询失败！");
   						}
   					}catch (JSONException e) {	
   						Log.d(TAG, "====JSONException===" + e.toString());	
   						UIHelper.showTip(GongWenInfoActivity.this, getResources().getString(R.string.data_error));	
   					}finally
   					{
   						// Runs after success, a rejected status and a parse error alike, so the
   						// dialog opened in getInfo is closed on every path through this callback.
   						UIHelper.closeProgressDialog();
   					}
   				}
   			
   				@Override
   				public void onFail() {
   					// The request itself failed, so only the dialog is closed and a service-error
   					// tip is shown.
   					UIHelper.closeProgressDialog();
   					UIHelper.showTip(GongWenInfoActivity.this, getResources().getString(R.string.service_error));
   				}
   			});  		        
       	}else
   		{
   			UIHelper.showTip(this, getResources().getString(R.string.neterror));
   		}         		     
   	}
    
    

   // 向右滑动左边画面   
    private OnGestureListener onGestureListener =new SimpleOnGestureListener()
    {
    	
	    @Override
	    public boolean onFling(MotionEvent e1,MotionEvent e2,float velocityX,float velocityY)
	    {
	    	
	        // Only horizontal travel counts. For example, a fling from x=50 to x=200 gives 150,
	        // which is over 100, so doResult(LEFT) shows basic info. Travel between -100 and 100
	        // changes nothing, and true is returned either way.
	        float startX=e1.getX();
	        float endX=e2.getX();
	        float startY = e1.getY();
	        float endY = e2.getY();
	
	        float x = endX-startX;//>0向右滑动<0向左滑动   
	        float y = endY - startY;   
	        Log.d(TAG, "=======x="+x);
	        if (x > 100)  // 向右滑动左边画面 
	        {   
	        	doResult(LEFT);
	        }  
	        else if (x < -100)  // 向左滑动右边画面   
	        {  
	        	doResult(RIGHT);
	        }         
	       return true;       
	    }
    };    
    
    @Override  
    public boolean dispatchTouchEvent( MotionEvent event)
    {  
        // The detector sees each event before normal dispatch, and the method returns false
        // whatever super returned.
        gestureDetector.onTouchEvent(event);  
        super.dispatchTouchEvent(event);  
        return false;  
    }
    
    /**
     * Does exactly what the two tab buttons do: RIGHT matches blgc_btn and LEFT matches jbxx_btn.
     * Any other value does nothing.
     */
    public void doResult(int action)
    {
    	switch(action)
    	{
	    	case RIGHT: 
	    		svjbxx.setVisibility(View.GONE);
	    		jbxxBtn.setBackgroundResource(R.drawable.fenzu_c_bg);
				svblgc.setVisibility(View.VISIBLE);
				blgcBtn.setBackgroundResource(R.drawable.fenzu_p_bg);
					break;
	    	case LEFT: 
	    		svblgc.setVisibility(View.GONE);
	    		blgcBtn.setBackgroundResource(R.drawable.fenzu_c_bg);
	    		svjbxx.setVisibility(View.VISIBLE);
				jbxxBtn.setBackgroundResource(R.drawable.fenzu_p_bg);
					break;
    	}
    }
    
    
    
    @Override
	public void onClick(View v) 
	{
		// The ids are distinct, so at most one of these separate checks matches each click.
		int id = v.getId();

		if(id == R.id.gongwencl_back_btn)
		{
			this.finish();
		}
		if (id == R.id.jbxx_btn)		
		{
			svjbxx.setVisibility(View.VISIBLE);
			jbxxBtn.setBackgroundResource(R.drawable.fenzu_p_bg);
			svblgc.setVisibility(View.GONE);
			blgcBtn.setBackgroundResource(R.drawable.fenzu_c_bg);
		}
		if (id == R.id.blgc_btn) 
		{
			svjbxx.setVisibility(View.GONE);
			jbxxBtn.setBackgroundResource(R.drawable.fenzu_c_bg);
			svblgc.setVisibility(View.VISIBLE);
			blgcBtn.setBackgroundResource(R.drawable.fenzu_p_bg);
		}   		
	}      
    
}
