/*
 * Shows a purchase-request form, loads its type and department choices from the server, and builds
 * a next-step picker from the same reply when the returned purchaseFlg is "2". init requests the
 * base config, and its success handler fills the spinners and calls dealNextStup. dealNextStup
 * creates checkbox, radio, button and label views that are linked by numeric ids and view tags.
 * Person choices come back through the broadcast receiver, which writes them onto those labels and
 * buttons. baocun validates the fields, asks getNextStup for the chosen steps as JSON, and posts
 * everything as one comma-separated args string.
 */
package com.elvifen.eduapp.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.elvifen.eduapp.BaseActivity;
import com.elvifen.eduapp.R;
import com.elvifen.eduapp.models.JSONModel;
import com.elvifen.eduapp.ui.TimePicker.TimerEditView;
import com.elvifen.eduapp.utils.ApiCallback;
import com.elvifen.eduapp.utils.ApiClient;
import com.elvifen.eduapp.utils.Logger;
import com.elvifen.eduapp.utils.Networkstate;
import com.elvifen.eduapp.utils.StringUtils;
import com.elvifen.eduapp.utils.UIHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses initTopView, top_title_txt, base_sharedPreferences, getSpinnerByid, initSpinner and log
 * from BaseActivity. Everything built from server data stays null until init's request succeeds.
 */
public class ShoppingAddActivity1 extends BaseActivity{
	public static final String TAG = "jw";
	/**
	 * Set by the network check in init. True means the config request was sent.
	 */
	boolean needUpdate = false;
	/**
	 * Taken from the config reply. "2" turns on the flow spinner, the next-step picker and the
	 * extra args in baocun; any other value leaves them out.
	 */
	private String purchaseFlg ="";
	private EditText edtWhy;
	private EditText edtNum;
	private EditText edtPrice;
	private EditText edtRemark;
	private EditText edtName;
	private TimerEditView edtTime;
	
	private TextView txtName;
	/**
	 * sp_flow is looked up only when purchaseFlg is "2", so it stays null otherwise.
	 */
	private Spinner spDept,spType,sp_flow;
	/**
	 * Id arrays returned by initSpinner and read in baocun by the matching spinner's position.
	 * typeIds still being null tells baocun the config never loaded.
	 */
	private String[] deptIds,typeIds,flowIDArray;
	
	
	/**
	 * next_ll is the container shown for the next-step section, and getNextStup later reuses it as
	 * scratch. next_parent receives one vertical layout per task group, in creation order.
	 */
	public LinearLayout next_ll,next_parent;
	public ScrollView scrolls;
	/**
	 * Layout params object that dealNextStup replaces for each checkbox and radio group.
	 */
	public  LinearLayout.LayoutParams fjbtnparams;
	/**
	 * Passed unchanged to the selection screen as the lngywlzjbxxid and lnglcbzids extras.
	 */
	public String gwlzid,ywczpkids; 
	/**
	 * Label prefix read from R.string.bldx in dealNextStup. A label whose text equals this prefix
	 * alone counts as having no person chosen.
	 */
	public String bldx = "";
	/**
	 * Hold the id fragment and the person JSON of the last single-select task built; they end up
	 * on the single-select label's tags.
	 */
	String tempFlag1,tempFlag2;
	
	/**
	 * Compared only with "true" and "false". It decides the select mode and whether groups are
	 * highlighted one at a time.
	 */
	public String outerChooseModel = "";//是否可以跳过选择后续
	public int innerChooseModel = 1;  //1---该类型是单选  2---该类型是多选
	
	public String personCount = "1";   //指定的人数
	public String isMustChoosedPerson = "1";  //是否必选
	public String isMustChoosedAssignPerson = "1";  //是否必须指定人
	/**
	 * Per-group arrays indexed by a task's position within its group. dealNextStup replaces them
	 * for every group, and the single-select button and getNextStup read them by the radio
	 * position.
	 */
	public String[] isMustChoose;
	public String[] choosePerson;
	/**
	 * Position in next_parent of the group last checked in multi-select mode.
	 */
	public int currentGroup = 0;
	/**
	 * Rebuilt on each getNextStup call. Each entry is a task index k, which is the offset from the
	 * 26000 checkbox id and the 28000 label id.
	 */
	public ArrayList<String> choosedItems = new ArrayList<String>();
	/**
	 * After dealNextStup it holds the distinct group numbers of the last processed task list.
	 * getNextStup uses its length to pick the mode and the number of groups to scan.
	 */
	public int[] groupIDArray;
	public JSONObject message = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Pans the window instead of resizing it, so the focused field stays visible while the
		// keyboard is up.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.shopping_add);
		initTopView(this);
		top_title_txt.setText(getIntent().getStringExtra("title"));
		edtWhy = (EditText)findViewById(R.id.edt_why);
		edtNum = (EditText)findViewById(R.id.edt_num);
		edtPrice = (EditText)findViewById(R.id.edt_price);
		edtRemark = (EditText)findViewById(R.id.edt_remark);
		edtName = (EditText)findViewById(R.id.edt_name);
		txtName = (TextView)findViewById(R.id.txt_name);
		edtTime = (TimerEditView)findViewById(R.id.edt_time);
		// Pattern handed to the time picker for the usage time.
		edtTime.setType("yyyy-MM-dd HH:mm");

		scrolls = (ScrollView)findViewById(R.id.sc);
		spDept = getSpinnerByid(R.id.sp_dept);
		spType = getSpinnerByid(R.id.sp_type);
		// Shows the stored NAME preference, or an empty string when none is saved.
		txtName.setText(base_sharedPreferences.getString("NAME",""));
		init();
		// Registered here and unregistered in onDestroy; the pair must stay balanced, because
		// unregistering a receiver that was never registered throws.
		registerReceiver(broadcastReceiver, intentFilter);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(broadcastReceiver);
	}
	
	 /**
	  * Only broadcasts with this action reach the receiver below.
	  */
	 public IntentFilter intentFilter = new IntentFilter("com.elvifen.eduapp.Selry");  
	/**
	 * 注册广播
	 */
	public BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		// Applies a person choice to the views made by dealNextStup. txtid is a label id, txtname
		// the display names, txtvalue the person JSON, and btnid and btnlx the ids and types.
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.elvifen.eduapp.Selry".equals(action)) {
				String btxtid = intent.getStringExtra("txtid");
				String btxtname = intent.getStringExtra("txtname");
				String btxtvalue = intent.getStringExtra("txtvalue");
				String btnid = intent.getStringExtra("btnid");
				String btnlx = intent.getStringExtra("btnlx");

				Logger.d("===btxtid===" + btxtid);
				Logger.d("===btxtname===" + btxtname);
				Logger.d("===btxtvalue===" + btxtvalue);
				Logger.d("===btnid===" + btnid);
				Logger.d("===btnlx===" + btnlx);

				int textViewId = StringUtils.StrToInt(btxtid);
				Button btndx;					
				TextView txdx = (TextView) ((Activity) context).findViewById(textViewId);
				// The person JSON rides on the label's tag_second, and getNextStup later copies it
				// into the xbzrr array.
				txdx.setTag(R.id.tag_second,btxtvalue);
				Logger.d("===TextView==tag_second=" + txdx.getTag(R.id.tag_first));
				// Single-select has one button, id 27000. Multi-select pairs label 28000+k with
				// button 27000+k and checkbox 26000+k, hence the offsets; for example, txtid
				// "28001" reaches button 27001 and checkbox 26001.
				if(innerChooseModel==1){
					btndx = (Button) ((Activity) context).findViewById(27000);
				}else{
					btndx = (Button)((Activity) context).findViewById(textViewId-1000);
					//设置对应项checkbox为选中
					CheckBox chb = (CheckBox)((Activity) context).findViewById(textViewId-2000);
					// An empty name means the choice was cleared. The task is unchecked and the
					// label falls back to the bare bldx prefix, which getNextStup reads as no
					// person.
					if(StringUtils.isNull(btxtname)){
						chb.setChecked(false);	
						btxtname = bldx;
					}else{
						chb.setChecked(true);	
					}
				}
				// A non-empty name replaces the whole label text, without the bldx prefix.
				txdx.setText(btxtname);
				// Stores the choice in the name==ids==types form the click handlers split, so
				// reopening the selection preloads the current choice.
				btndx.setTag(R.id.tag_three,btxtname +"=="+btnid+"=="+btnlx);
			}
		}
	};
	
	public void init(){
		// The response handler below is the only path into dealNextStup, so the next-step section
		// is built only after a successful config reply.
		needUpdate = Networkstate.isNetworkAvailable(this);
		if(needUpdate){
			UIHelper.showProgressDialog(this);
			
			Map<String, String> params = new HashMap<String, String>();
			params.put("servicecode", "0322");
			params.put("method", "nGetBaseConfig");
			ApiClient.getGeneralJson(this, false, params, new ApiCallback() {

				@Override
				public void onSuccessToJson(JSONObject jsonobject) {
					Log.d(TAG, jsonobject+"");
					try {
						// Any status other than "200" leaves the spinners unfilled without a
						// message, though the dialog still closes in finally.
						if("200".equals(jsonobject.getString("statusCode"))){
							JSONObject jsonObject = jsonobject.getJSONObject("msg");
							typeIds = initSpinner(ShoppingAddActivity1.this,jsonObject, "typeMap", spType, "type_name", "type_id",true);
							// baocun treats department position 0 as no department, alongside the
							// prompt text passed here.
							deptIds = initSpinner(ShoppingAddActivity1.this, 
									jsonObject,
									"userDept", spDept,"dept_name", "dept_id",false, "请选择部门");
							purchaseFlg = StringUtils.getString(jsonObject, "purchaseFlg");
							if("2".equals(purchaseFlg)){
								//2判断是否使用工作流
								sp_flow = getSpinnerByid(R.id.sp_flow);
								//初始化后续审批流的下拉框
								flowIDArray = initSpinner(ShoppingAddActivity1.this,jsonObject, "lcxxlist", sp_flow, "strlcmc", "lnglcxxid",true);
								next_ll = (LinearLayout) ShoppingAddActivity1.this.findViewById(R.id.next_ll);
								next_ll.setVisibility(View.VISIBLE);
								next_parent = (LinearLayout) findViewById(R.id.next_parent);
								// Must run after next_ll and next_parent are assigned, since it
								// writes into both.
								dealNextStup(jsonObject,ShoppingAddActivity1.this);//根据后台返回的下步任务集合生成选项
							}
						}
					}catch (JSONException e) {
						UIHelper.toast(ShoppingAddActivity1.this, getResources().getString(R.string.data_error));
					}catch (Exception e) {
						e.printStackTrace();
						UIHelper.toast(ShoppingAddActivity1.this, getResources().getString(R.string.data_error));
					}
					finally{
						// Closes the dialog on every path through this handler, including parse
						// errors.
						UIHelper.closeProgressDialog();
					}
				}
				
				@Override
				public void onSuccess(JSONModel jsonModel) {
					
				}

				@Override
				public void onFail() {
					UIHelper.closeProgressDialog();
					UIHelper.toast(ShoppingAddActivity1.this, getResources().getString(R.string.service_error));
				}
			});
		} else {
			UIHelper.closeProgressDialog();
			// No request is made, so the id arrays stay null and baocun stops at its type check.
			UIHelper.toast(this, getResources().getString(R.string.neterror));
		}
	}

	
	
	/*
	* 处理后续步骤的显示和选择
	*/
	public void dealNextStup(JSONObject jsonObjectrwValue,final Context context) {
		// Builds one vertical layout per distinct group number (intzsxh) of each xbrwlist entry
		// and adds it to next_parent. With one group and outerChooseModel "false", the tasks
		// become radio buttons sharing one button and one label; otherwise each task gets a
		// checkbox, an optional person button and a label. Views are tied by ids derived from the
		// task's index k in lstGzlcLcrwlzgx. Any JSON error stops the build and is only logged,
		// leaving whatever was already added.
		String defZrrText = "",defZrrValue = "";
		String defZrrlx = "",defZrrid = "";
		try {
			bldx = ShoppingAddActivity1.this.getString(R.string.bldx);
			JSONObject jsonObjectrw = jsonObjectrwValue.getJSONObject("rwlist");
			// Read as a string and compared with "true" and "false"; other values fall into the
			// multi-select branches.
			outerChooseModel = jsonObjectrw.getString("chrxbrwdhdg_fq_all_exist");
			//把获取的下步任务转成JsonArray数组
			JSONArray jsonArrayxbrw = jsonObjectrw.getJSONArray("xbrwlist"); 
			//设置下步任务能否显现
			if(jsonArrayxbrw.length()<=0){
				//无法显现
				next_ll.setVisibility(View.GONE);
			}else{
				//可以显现
				next_ll.setVisibility(View.VISIBLE);
			}
			LinearLayout temp_layout = null;
			// Position of a task within the current group, used to fill the per-group arrays; it
			// is reset to 0 after each group.
			int index = 0;
			//根据下不任务的集合生成对应的选项。
			for (int m = 0; m < jsonArrayxbrw.length(); m++) {
				JSONObject jsonObjectxbrw = jsonArrayxbrw.getJSONObject(m);//获取下不任务
				//获取内部的下步任务服务类对象的的集合 
				JSONArray nextListJson  = jsonObjectxbrw.getJSONArray("lstGzlcLcrwlzgx");
				// First holds every task's group number, then is replaced by the distinct groups
				// below.
				groupIDArray = new int[nextListJson.length()];
				for (int p = 0; p < nextListJson.length(); p++) {
					JSONObject jsonObjectlzgx = nextListJson.getJSONObject(p);
					int groupID = StringUtils.StrToInt(jsonObjectlzgx.getString("intzsxh"));
					groupIDArray[p] = groupID;
				}
				// Counted before deduplication. For example, group numbers [3,1,3] give {3=2,
				// 1=1}, and that count later sizes each group's arrays.
				Map<Integer, Integer> numMap = tjGroup(groupIDArray);
				log("numMap="+numMap.toString());

				// The distinct values come from a HashSet, so groups are laid out in set iteration
				// order rather than input order.
				groupIDArray = setGroup(groupIDArray);
				defZrrText = "";defZrrid="";defZrrlx="";//设置默认责任人为空
				if(groupIDArray.length==1){
					//只拥有一个任务时，外层设置的是否可以跳过：chrxbrwdhdg_fq_all_exist：为false时，该任务只能以单选的方式出现
					innerChooseModel= ("false".equals(outerChooseModel))?1:2;
				}else{
					//拥有多个任务时，只能以多选出现！！！
					innerChooseModel = 2;
				}
				//第一个循环，根据任务的组号设置任务组的个数
				for (int i = 0; i < groupIDArray.length; i++) {
					LinearLayout next_item_layout = new LinearLayout(context);//生成一个任务组
					// The tag i+626 names the group. The checkbox listener compares it with a
					// child's position plus 626 to find this layout again.
					next_item_layout.setTag(R.id.tag_first, (i+626));
					
					// In these cases the whole section is highlighted once; otherwise the first
					// group starts highlighted and the rest start normal.
					if(((groupIDArray.length>=1) && ("true".equals(outerChooseModel))) || ((groupIDArray.length==1) && ("false".equals(outerChooseModel)))){
						//如果该任务是跳过选择后续操作，不使用点击后的背景变化。
						next_parent.setBackgroundResource(R.drawable.bg_text_press);
					}else if(i==0){
						next_item_layout.setBackgroundResource(R.drawable.bg_text_press);
					}else{
						next_item_layout.setBackgroundResource(R.drawable.bg_text_normal);
					}
					next_item_layout.setOrientation(LinearLayout.VERTICAL);
					LinearLayout.LayoutParams lLayoutlayoutParams = new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);// 设置布局属性
					next_item_layout.setLayoutParams(lLayoutlayoutParams);
					
					// The lookup always finds a key, because groupIDArray holds only values
					// counted from the same list.
					int xbrwmc_nums = numMap.get(groupIDArray[i]);
					String xbrwmc[] = new String[xbrwmc_nums];//存塞下步任务名称的数组
					isMustChoose  = new String[xbrwmc_nums];
					choosePerson = new String[xbrwmc_nums];
					String xbrwzrrval[] = new String[xbrwmc_nums];// 存塞下步任务默认责任人值得数组
					String xbrwzrrtxt[] = new String[xbrwmc_nums];// 存塞下步任务默认责任人显示名称的数组
					String xbrwzrrlx[] = new String[xbrwmc_nums];	//存塞下步任务默认责任人的用户类型
					String  xbrw_ids[] = new String[xbrwmc_nums];
					String  lzgxid[] = new String[xbrwmc_nums];
					String  zrrid[] = new String[xbrwmc_nums];
					//第二个循环，根据获取下步任务的服务类对象的集合的长度来初始服务类对象，
					for (int k = 0; k < nextListJson.length(); k++) {
						JSONObject nextObject = nextListJson.getJSONObject(k);
						//对获取下步任务主要关联属性的判断
						if(groupIDArray[i] == StringUtils.StrToInt(nextObject.getString("intzsxh"))){
							//每一个任务的默认责任人
							defZrrText = ""; defZrrValue=""; defZrrid=""; defZrrlx=""; 
							temp_layout = new LinearLayout(context);
							temp_layout.setLayoutParams(lLayoutlayoutParams);
							log("第"+groupIDArray[i]+"组"+"    第" + (k+1) + "项**" + StringUtils.StrToInt(nextObject.getString("intzsxh")));
							//是否是单选
							if(innerChooseModel == 1){
								// Single-select fills parallel arrays indexed by the task's
								// position in the group; the radio group built after this loop
								// reads them.
								xbrwmc[index] = nextObject.getString("strlcrwmc_xb");//根据intzsxh来设置下步任务名称的数组
								isMustChoose[index] = nextObject.getString("chrbxxzczz");
								choosePerson[index] = nextObject.getString("intczzgsbz");
								lzgxid[index] = nextObject.getString("lnglcrwlzgxid");
								//判断是否有责任人
								if(nextObject.getString("existzrr").equals("true")){
									// jsonxbzrr holds JSON text, so it is parsed separately before
									// its xbzrr array is read.
									JSONObject xbzrr = new JSONObject(nextObject.getString("jsonxbzrr"));
									Logger.d("xbzrr ===="+xbzrr.toString());//责任人jsonArray
									JSONArray jsonArrayzrr = xbzrr.getJSONArray("xbzrr");
									//拼接责任人的显示名称、编号、类型和值
									for (int n = 0; n < jsonArrayzrr.length(); n++) {
										JSONObject zrr = jsonArrayzrr.getJSONObject(n);	
										// The first person starts each string and later ones are
										// appended after a comma. For example, two persons give
										// text "A,B", ids "1,2" and value "{...},{...}", ready to
										// sit inside a JSON array.
										if("".equals(defZrrText)){
											defZrrText = zrr.getString("strzrzmc");
											defZrrlx = zrr.getString("chrzrzlx");
											defZrrid = zrr.getString("strzrzid");
											defZrrValue = "{"
											+"\"lnglcbzid\":\""+ zrr.getString("lnglcbzid")+"\""
											+",\"lnglcrwlzgxid\":\""+ zrr.getString("lnglcrwlzgxid")+"\""
											+",\"chrzrzlx\":\""+ zrr.getString("chrzrzlx")+"\""
											+",\"strzrzmc\":\""+ zrr.getString("strzrzmc") +"\""
											+",\"strzrzid\":\""+ zrr.getString("strzrzid") +"\""
											+",\"lnglclzczid\":\""+ zrr.getString("lnglclzczid")+"\""
											+"}";
										}else{
											defZrrText = defZrrText+","+zrr.getString("strzrzmc");
											defZrrlx = defZrrlx+","+zrr.getString("chrzrzlx");
											defZrrid = defZrrid+","+zrr.getString("strzrzid");
											defZrrValue=defZrrValue+","+"{"
											+"\"lnglcbzid\":\""+ zrr.getString("lnglcbzid") +"\""
											+",\"lnglcrwlzgxid\":\""+ zrr.getString("lnglcrwlzgxid")+"\""
											+",\"chrzrzlx\":\""+ zrr.getString("chrzrzlx")+"\""
											+",\"strzrzmc\":\""+ zrr.getString("strzrzmc") +"\""
											+",\"strzrzid\":\""+ zrr.getString("strzrzid") +"\""
											+",\"lnglclzczid\":\""+ zrr.getString("lnglclzczid")+"\""
											+"}";
										}
										tempFlag2 = defZrrValue;
									}		
								}
								Logger.d("defZrrText ===="+defZrrText);
								Logger.d("defZrrValue ===="+defZrrValue);
								Logger.d("defZrrlx ===="+defZrrlx);
								Logger.d("defZrrid ===="+defZrrid);
								xbrwzrrval[index] = defZrrValue;
								tempFlag2 = defZrrValue;
								zrrid[index]=defZrrid;
								xbrwzrrtxt[index] = defZrrText;
								xbrwzrrlx[index] = defZrrlx;
								// Key-value pairs without braces; getNextStup wraps them in braces
								// and appends the xbzrr array.
								tempFlag1=	"\"lnglcrwlzgxid\":\""+ nextObject.getString("lnglcrwlzgxid")+"\",";
								tempFlag1=	tempFlag1+"\"lngxyblcrwid\":\""+ nextObject.getString("lngxyblcrwid")+"\",";
								tempFlag1=	tempFlag1+"\"lnglcbzidfs\":\""+ nextObject.getString("lnglcbzidfs")+"\"";
								xbrw_ids[index] = tempFlag1;
								Logger.d("单选任务 ====xbrwzrrtxt="+xbrwzrrtxt.length);
								Logger.d("tempFlag1=      "+tempFlag1);
								//否则是多选
							}else if(innerChooseModel == 2){
								// These fields end up holding the last multi-select task's values,
								// so each checkbox and button copies them into its own tags right
								// away.
								isMustChoosedPerson = nextObject.getString("chrbxxzczz");//是否必须指定1为必须，0为可跳过 
								isMustChoosedAssignPerson = nextObject.getString("chrznxzqsczz");//是否可以指定人
								personCount = nextObject.getString("intczzgsbz"); //指定人的数量
								CheckBox cbox = new CheckBox(context);
								cbox.setButtonDrawable(((Activity) context).getResources().getDrawable(R.drawable.checkbox_selector));
								//设置checkbox的id
								cbox.setId(26000+k);
								//设置checkbox的单选值显示内容
								cbox.setText(nextObject.getString("strlcrwmc_xb"));
								cbox.setTextColor(Color.BLACK);
								//为当前这个checkbox设置任务组号
								cbox.setTag(R.id.tag_first, (i+626));
								//为当前checkbox是否可以跳过选择责任人
								cbox.setTag(R.id.tag_second, isMustChoosedPerson);
								//为当前checkbox设置是否必须指定人
								cbox.setTag(R.id.tag_three, isMustChoosedAssignPerson);
								cbox.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
								//为checkbox添加布局参数
								fjbtnparams = new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.WRAP_CONTENT,
										LinearLayout.LayoutParams.WRAP_CONTENT);// 设置布局属性
								// Width 0 with weight 2 lets the checkbox take the row space left
								// over by its wrap-content button.
								fjbtnparams.width = 0;
								fjbtnparams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
								fjbtnparams.weight = 2.0f;
								cbox.setLayoutParams(fjbtnparams);
								String xbrwids="\"lnglcrwlzgxid\":\""	+ nextObject.getString("lnglcrwlzgxid") +"\",";
								xbrwids = xbrwids+"\"lngxyblcrwid\":\""+nextObject.getString("lngxyblcrwid")+"\",";
								xbrwids = xbrwids+"\"lnglcbzidfs\":\""	+nextObject.getString("lnglcbzidfs")+"\"";
								// The plain tag carries the same id fragment that the label keeps
								// in tag_first.
								cbox.setTag(xbrwids);
								//给checkBox设置点击事件
								cbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
									@Override
									public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
										try {
											
											// Only checking reacts; unchecking leaves highlights
											// and other groups alone.
											if(isChecked){
												// Same condition as the background choice above. In
												// those cases there is a single highlight and no
												// switching between groups.
												if(((groupIDArray.length>=1) && ("true".equals(outerChooseModel))) || ((groupIDArray.length==1) && ("false".equals(outerChooseModel)))){
													//如果该任务是跳过选择后续操作，不改变背景，不改变当前所在组
												}else{
													//设置所有的组为未点击背景
													String tag =  buttonView.getTag(R.id.tag_first).toString();
													// Child position j plus 626 is matched against the
													// checkbox's group tag, and the matching group is
													// highlighted and becomes currentGroup. Every
													// checkbox in the other groups is unchecked, so
													// checked tasks stay within one group; unchecking
													// them fires their listeners with false, which do
													// nothing.
													for(int j =0;j<next_parent.getChildCount();j++){
														View v =	next_parent.getChildAt(j);
														if(v instanceof LinearLayout){
															if(String.valueOf(j+626).equals(tag+"")){
																v.setBackgroundResource(R.drawable.bg_text_press);
																currentGroup = j;
															}else{
																v.setBackgroundResource(R.drawable.bg_text_normal);
																//取消当前组下的所有选择！
																for(int l =0;l<((LinearLayout)v).getChildCount();l++){
																	View chbl = ((LinearLayout)v).getChildAt(l);
																	if(chbl instanceof LinearLayout){
																		for(int x =0;x<((LinearLayout)chbl).getChildCount();x++){
																			View chb = ((LinearLayout)chbl).getChildAt(x);
																			if(chb instanceof CheckBox){
																				((CheckBox)chb).setChecked(false);
																			}
																		}
																	}
																}
															}
														}
													}
												}
											}
										} catch (Exception e) {
											Logger.d(e);
										}
								 
									}
								});
								temp_layout.addView(cbox);
								//判断是否有责任人，有的话设置责任人
								if(nextObject.getString("existzrr").equals("true")){
									// Person defaults are gathered the same way as in
									// single-select, but stored only on this task's button and
									// label.
									defZrrText = ""; defZrrValue=""; defZrrid=""; defZrrlx="";
									JSONObject xbzrr = new JSONObject(nextObject.getString("jsonxbzrr"));
									Logger.d("xbzrr ===="+xbzrr.toString());
									JSONArray jsonArrayzrr = xbzrr.getJSONArray("xbzrr");
									for (int n = 0; n < jsonArrayzrr.length(); n++) {
										JSONObject zrr = jsonArrayzrr.getJSONObject(n);	
										if("".equals(defZrrText)){
											defZrrText = zrr.getString("strzrzmc");
											defZrrid = zrr.getString("strzrzid");
											defZrrlx = zrr.getString("chrzrzlx");
											defZrrValue = "{"
											+"\"lnglcbzid\":\""+ zrr.getString("lnglcbzid")+"\""
											+",\"lnglcrwlzgxid\":\""+ zrr.getString("lnglcrwlzgxid")+"\""
											+",\"chrzrzlx\":\""+ zrr.getString("chrzrzlx")+"\""
											+",\"strzrzmc\":\""+ zrr.getString("strzrzmc") +"\""
											+",\"strzrzid\":\""+ zrr.getString("strzrzid") +"\""
											+",\"lnglclzczid\":\""+ zrr.getString("lnglclzczid")+"\""
											+"}";
										}else{
											defZrrText = defZrrText+","+zrr.getString("strzrzmc");
											defZrrid = defZrrid+","+zrr.getString("strzrzid");
											defZrrlx = defZrrlx+","+zrr.getString("chrzrzlx");
											defZrrValue=defZrrValue+","+"{"
											+"\"lnglcbzid\":\""+ zrr.getString("lnglcbzid") +"\""
											+",\"lnglcrwlzgxid\":\""+ zrr.getString("lnglcrwlzgxid")+"\""
											+",\"chrzrzlx\":\""+ zrr.getString("chrzrzlx")+"\""
											+",\"strzrzmc\":\""+ zrr.getString("strzrzmc") +"\""
											+",\"strzrzid\":\""+ zrr.getString("strzrzid") +"\""
											+",\"lnglclzczid\":\""+ zrr.getString("lnglclzczid")+"\""
											+"}";
										}
									}		
								}
								//设置多选的按钮：选择办理对象
								Button btzrr = new Button(context);
								// Button 27000+k points at label 28000+k through tag_first, and
								// its tag_three holds name==ids==types for the selection screen.
								btzrr.setId(27000+k);//设置ID
								btzrr.setText("选择办理对象");
								btzrr.setBackgroundResource(R.drawable.small_btn);
								btzrr.setTextColor(Color.BLACK);
								btzrr.setGravity(Gravity.CENTER);
								btzrr.setTag(R.id.tag_first, 28000+k);
								btzrr.setTag(R.id.tag_second, nextObject.getString("lnglcrwlzgxid"));
								btzrr.setTag(R.id.tag_three, defZrrText +"=="+defZrrid+"=="+defZrrlx);
								// personCount is sent as the flag extra on click.
								btzrr.setTag(R.id.tag_four, personCount);
								btzrr.setTag(R.id.tag_five, (i+626));
								fjbtnparams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
								fjbtnparams.width = 0;
								fjbtnparams.weight = 1.0f;
								btzrr.setLayoutParams(new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.WRAP_CONTENT,
										LinearLayout.LayoutParams.WRAP_CONTENT));// 设置布局属性,指定对象
								btzrr.setOnClickListener( new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Logger.d("btzrr===" + v.getTag(R.id.tag_first));
										// The label id travels as txtid so that the broadcast
										// reply can find the label, button and checkbox again.
										String txtid = String.valueOf(v.getTag(R.id.tag_first));
										Intent intent = new Intent();
										intent.putExtra("txtid", txtid);
										intent.putExtra("lnglcrwlzgxids", String.valueOf(v.getTag(R.id.tag_second)));
										intent.putExtra("lnglcbzids", ywczpkids);
										intent.putExtra("lngywlzjbxxid", gwlzid);
										intent.putExtra("flag", v.getTag(R.id.tag_four).toString());
										String zrr = StringUtils.formatString(String.valueOf(v.getTag(R.id.tag_three)));
										Log.d(TAG, "zrr==="+zrr);
										// Empty name, ids and types join to "====", which, like an
										// empty or "null" value, sends blank defaults. Otherwise
										// the three parts are split on "=="; for example,
										// "A,B==1,2==u,u" gives "A,B", "1,2" and "u,u".
										if ("".equals(zrr) || (zrr == null) || ("null".equals(zrr)) || (zrr.lastIndexOf("====")>=0)) {
											intent.putExtra("defaulttxt", "");
											intent.putExtra("defaultval", "");
											intent.putExtra("defaultlx", "");
											intent.putExtra("defaultvalue", "");
										} else {
											intent.putExtra("defaulttxt", zrr.split("==")[0]);
											intent.putExtra("defaultval", zrr.split("==")[1]);
											intent.putExtra("defaultlx", zrr.split("==")[2]);
										}
										intent.setClass(context, GwselectRyActivity.class);
										context.startActivity(intent);
									}
								});
								//是否加指定人按钮：根据后台决定
								if (!("2".equals(isMustChoosedAssignPerson))) {
									temp_layout.addView(btzrr);
								}
								// Each multi-select task adds three children to its group layout:
								// the row, the label and a divider. getNextStup relies on that
								// count.
								next_item_layout.addView(temp_layout);
								//添加责任人显示的布局
								TextView tvzrr = new TextView(context);
								tvzrr.setId(28000 +k);
								tvzrr.setTextColor(Color.BLACK);
								// The label starts as the bldx prefix followed by any default
								// names.
								tvzrr.setText(bldx+defZrrText);
								tvzrr.setTag(R.id.tag_first, xbrwids);
								// tag_second holds the person JSON that getNextStup places in
								// xbzrr.
								tvzrr.setTag(R.id.tag_second, defZrrValue);
								next_item_layout.addView(tvzrr);
								TextView line = new TextView(context);
								line.setBackgroundResource(R.drawable.list_divider);
								line.setLayoutParams(new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.MATCH_PARENT,
										3));
								next_item_layout.addView(line);
							}
							// Counts matching tasks in both modes.
							index++;
						}
					}
					// Reached only with a single group, so i is 0 here. The fixed ids 27000 and
					// 28000 used by the listeners below therefore match the button and label made
					// after the radio group.
					if(innerChooseModel == 1){
						RadioGroup spxbrw = new RadioGroup(context);
						// The group stores the parallel arrays in tags and the selected position
						// under about_body, which starts at 0.
						spxbrw.setId(R.id.my_29000);
						spxbrw.setTag(R.id.tag_first, xbrwzrrtxt);
						spxbrw.setTag(R.id.tag_second, xbrwzrrval);
						spxbrw.setTag(R.id.tag_three, xbrw_ids);
						spxbrw.setTag(R.id.tag_four, lzgxid);
						spxbrw.setTag(R.id.tag_five, xbrwzrrlx);
						spxbrw.setTag(R.id.tag_six, zrrid );
						spxbrw.setTag(R.id.about_body, 0);
						
						fjbtnparams = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);// 设置布局属性
						fjbtnparams.width = 0;
						fjbtnparams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
						fjbtnparams.weight = 2.0f;
						spxbrw.setLayoutParams(fjbtnparams);
						for (int j = 0; j < xbrwmc.length; j++) {
							RadioButton cbox = new RadioButton(context);
							cbox.setButtonDrawable(((Activity) context).getResources().getDrawable(R.drawable.radiobutton_selector));
							cbox.setText(xbrwmc[j]);
							cbox.setTextColor(Color.BLACK);
							cbox.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
							
							fjbtnparams = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.WRAP_CONTENT,
									LinearLayout.LayoutParams.WRAP_CONTENT);// 设置布局属性
							cbox.setLayoutParams(fjbtnparams);
							// The tag is the option's index into the parallel arrays.
							cbox.setTag(j);
							cbox.setOnCheckedChangeListener(
								new CompoundButton.OnCheckedChangeListener() {
									@Override
										public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
											try {
												if(isChecked){
													// On check, records the position and copies that
													// task's names, ids and person JSON onto label 28000
													// and button 27000, so the label describes the
													// selected task.
													RadioGroup group = (RadioGroup) buttonView.getParent();
													int position = StringUtils.StrToInt(buttonView.getTag().toString());
													//设置Tag集合来存储选择的项
													spxbrw.setTag(R.id.about_body, position);
													// 根据定义签名的位置，获取 保存责任人值的Tag集合
													String[] tempval = (String[]) group.getTag(R.id.tag_second);
													// 根据定义签名的位置，获取 保存责任人显示名称的Tag集合
													String[] tempname = (String[]) group.getTag(R.id.tag_first);
													// 根据定义签名的位置，获取下步任务和他责任人的关系Tag集合
													String[] xbrwids_t = (String[]) group.getTag(R.id.tag_three);
													// 根据定义签名的位置，保存下步任务和责任人的的关系表Tag集合
													String[] lzgxid = (String[]) group.getTag(R.id.tag_four);
													// 根据定义签名的位置，获取 保存用户类型的Tag集合
													String[] xbrwzrrlx = (String[]) group.getTag(R.id.tag_five);
													// 根据定义签名的位置，获取 保存责任人的Tag集合
													String[] zrridt = (String[]) group.getTag(R.id.tag_six);
													//  通过get方法，获取该布局文件中id 为 28000的View
													TextView tvzrr = (TextView) ((Activity) context).findViewById(28000);
													//  把将要显示的责任人名字从数组取出 
													String zrr = bldx + StringUtils.formatString(tempname[position]);
													
													//将获取到的责任人姓名赋值给tvzrr
													if (!StringUtils.isNull(zrr)) {
														tvzrr.setText(zrr);
													}
													Logger.d("==选择==tempval=" + tempval[position]);
													Logger.d("==选择==xbrwids_t=" + xbrwids_t[position]);
													tvzrr.setTag(R.id.tag_first,xbrwids_t[position]);
													tvzrr.setTag(R.id.tag_second,	tempval[position]);
													//获取btndx按钮，设置tag的属性：tag_three=tempname[position] + "=="+ zrridt[position] + "==" + xbrwzrrlx[position]||	tag_second=lzgxid[position]
													Button btndx = (Button) ((Activity) context).findViewById(27000);
													btndx.setTag(R.id.tag_second,lzgxid[position]);
													btndx.setTag(R.id.tag_three,	tempname[position] + "==" + zrridt[position] + "=="+ xbrwzrrlx[position]);
												}
											} catch (Exception e) {
												Logger.d(e);
											}
										}
							});
							spxbrw.addView(cbox);
						}
						//把该组建添加进去
						temp_layout.addView(spxbrw);
						((RadioButton) spxbrw.getChildAt(spxbrw.getChildCount() - 1)).setChecked(true);
						//设置责任人按钮
						Button btzrr = new Button(context);
						btzrr.setId((i+27000));
						btzrr.setText("选择办理对象");
						btzrr.setBackgroundResource(R.drawable.small_btn);
						btzrr.setTextColor(Color.BLACK);
						btzrr.setTag(R.id.tag_second, lzgxid[lzgxid.length - 1]);
						btzrr.setTag(R.id.tag_three, defZrrText + "==" + defZrrid + "=="+ defZrrlx);
						btzrr.setTag(R.id.tag_five, (i+626));
						btzrr.setGravity(Gravity.CENTER);
						btzrr.setLayoutParams(new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT));// 设置布局属性,指定对象
						btzrr.setTag(R.id.tag_first, (i+28000));
						fjbtnparams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
						fjbtnparams.width = 0;
						fjbtnparams.weight = 1.0f;
						//为责任人按钮添加点击事件监听
						btzrr.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
									Logger.d("btzrr===" + v.getTag(R.id.tag_first));
									String txtid = String.valueOf(v.getTag(R.id.tag_first));
									Intent intent = new Intent();
									intent.putExtra("txtid", txtid);
									// 返回下步任务和他责任人的关系id
									intent.putExtra("lnglcrwlzgxids",String.valueOf(v.getTag(R.id.tag_second)));
									intent.putExtra("lnglcbzids", ywczpkids);
									intent.putExtra("lngywlzjbxxid", gwlzid);
									//根据当前选中的索引，获取该模块定义的radiogroup 
									RadioGroup radioGroup = (RadioGroup) ((Activity) context).findViewById(R.id.my_29000);
									// The flag extra is the choosePerson entry at the selected
									// radio position, read from about_body.
									intent.putExtra("flag", choosePerson[StringUtils.StrToInt(radioGroup.getTag(R.id.about_body).toString())]);
									String zrr = StringUtils.formatString(String.valueOf(v.getTag(R.id.tag_three)));
									// Same blank-default rule as the multi-select button, with the
									// test inverted.
									if (!"".equals(zrr) && (zrr != null) && (!"null".equals(zrr)) && (zrr.lastIndexOf("====") < 0)) {
										Logger.d("zrr===" + zrr.split("==")[0]);
										Logger.d("zrr===" + zrr.split("==")[1]);
										Logger.d("zrr===" + zrr.split("==")[2]);
										intent.putExtra("defaulttxt", zrr.split("==")[0]);
										intent.putExtra("defaultval", zrr.split("==")[1]);
										intent.putExtra("defaultlx", zrr.split("==")[2]);
									} else {
										intent.putExtra("defaulttxt", "");
										intent.putExtra("defaultval", "");
										intent.putExtra("defaultlx", "");
										intent.putExtra("defaultvalue", "");
									}
									intent.setClass(context, GwselectRyActivity.class);
									context.startActivity(intent);
								}
						});
						//添加该按钮
						temp_layout.addView(btzrr);
						next_item_layout.addView(temp_layout);
						//添加责任人显示的布局
						TextView tvzrr = new TextView(context);
						tvzrr.setId((i+28000));
						tvzrr.setTextColor(Color.BLACK);
						tvzrr.setText(bldx + defZrrText);
						// tempFlag1 and tempFlag2 still hold the last task's values, which match
						// the option checked above.
						tvzrr.setTag(R.id.tag_first, tempFlag1);
						tvzrr.setTag(R.id.tag_second, tempFlag2);
						next_item_layout.addView(tvzrr);
						TextView line = new TextView(context);
						line.setBackgroundResource(R.drawable.list_divider);
						line.setLayoutParams(new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								3));
						next_item_layout.addView(line);
					}
					//不管该任务是单选还是多选，都要添加到布局上
					next_parent.addView(next_item_layout);
					// Restarts the position for the next group's arrays.
					index = 0;
					log("默认人======="+defZrrText);
				}
			}
		} catch (Exception e) {
			Logger.d(e);
			e.printStackTrace();
		}

	}
	
	
	/**
	* 获取Int组号
	*/
	public int[] setGroup(int[] array) {
		// Returns each distinct value once, in HashSet iteration order. An empty array gives an
		// empty result.
		Set<Integer> mySet = new HashSet<Integer>();
		for (int s : array) {
			mySet.add(s);
		}
		int[] is = new int[mySet.size()];
		int index = 0;
		for (int s : mySet) {
			is[index] = s;
			index++;
		}
		return is;
	}
	
	/*
	* 统计组人数
	*/
	public Map<Integer, Integer> tjGroup(int[] array) {
		// Counts how often each distinct value occurs by scanning the whole array once per value.
		// For example, [2,2,5] maps 2 to 2 and 5 to 1.
		Map<Integer, Integer> map = new HashMap<Integer, Integer>();
		int[] tempArray = setGroup(array);
		int num = 0;
		for (int i = 0; i < tempArray.length; i++) {
			for (int j = 0; j < array.length; j++) {
				if (tempArray[i] == array[j]) {
					num++;
				}
			}
			map.put(tempArray[i], num);
			num = 0;
		}
		return map;
	}
	

	/**
	 * 获取选择的后续步骤信息
	 * @return
	 */
	public	String	getNextStup(final Context context){
				// Returns the chosen next steps as the JSON text {"xbrw":[...]} built from the
				// labels' tags. It returns an empty string after a tip when a required person or
				// every choice is missing, or after any exception. It depends on the view ids set
				// in dealNextStup.
				try {
					
					CheckBox chb;TextView tv;int i = 0;
					choosedItems = new ArrayList<String>();
					// Same mode split as dealNextStup: multi-select scans checkboxes,
					// single-select reads the radio group.
					if(((groupIDArray.length>=1) && (innerChooseModel==2))){
						//可以跳过选择后续步骤，或者其后续的可选步骤为多选，则需要以collapse的控件出现：checkbox
						for(int j = 0;j<groupIDArray.length;j++){
							 // next_ll is reused as scratch here and is left null afterwards.
							 next_ll = (LinearLayout) next_parent.getChildAt(j);
							 i+=next_ll.getChildCount();
							 next_ll = null;
						}
						
						// Each task added three children, so (total+1)/3 recovers the task count;
						// for example, 2 tasks give 6 children and 7/3 is 2.
						i=(i+1)/3;
						if(currentGroup>=0&&innerChooseModel==2){//2为多选
							for(int j =0;j<i;j++){
									chb = (CheckBox)next_parent.findViewById(26000+j);
									tv = (TextView)next_parent.findViewById(28000+j);
									if(chb.isChecked()){
										// tag_second is chrbxxzczz. "1" demands a person, which
										// counts as present when the label is neither empty nor
										// just the bldx prefix.
										if(chb.getTag(R.id.tag_second).toString().equals("1")){
											//必须重新选择人
											if(StringUtils.isNull(tv.getText().toString()) || bldx.equals(tv.getText().toString())){//判断有没有选人
												//必须选择人
												UIHelper.showTip(ShoppingAddActivity1.this,"请选择"+chb.getText().toString()+"的办理对象！");
												return "";
											}else{
												choosedItems.add(String.valueOf(j));
											}
										}else{
											//可以不选择
											choosedItems.add(String.valueOf(j));
										}
									}
							}
						}
					}else{
						//不可跳选和跳选单个直接点击的情况下，以radiogroup出现
						 next_ll = (LinearLayout) next_parent.getChildAt(0);
						 //获取责任人的 TextView 控件名称
						 tv = (TextView) next_parent.findViewById(28000);
						 //获取 radiogroup 用来获取下活任务，
						 RadioGroup radioGroup = (RadioGroup) next_parent.findViewById(R.id.my_29000);
						 //判断是否必须指定责任人：必须1，可跳过0 
						if("1".equals(isMustChoose[	StringUtils.StrToInt(radioGroup.getTag(R.id.about_body).toString())])){
							if(StringUtils.isNull(tv.getText().toString()) || bldx.equals(tv.getText().toString())){
								//输入为空或者为空
								//必须重新选择人
							}else{
								choosedItems.add("0");
							}
						}else{
							choosedItems.add("0");
						}
					}
					//如果没有选择好系步骤，则返回为空，不能提交给后台。
					String rwlzgx = "";
					if(choosedItems.size()<=0){
						UIHelper.showTip(ShoppingAddActivity1.this,"请选择下步任务及办理对象！");
						// Scrolls toward the bottom and turns the view with id next red, pointing
						// the user at the missing choice.
						scrolls.smoothScrollTo(0, scrolls.getHeight());
						((TextView)((Activity) context).findViewById(R.id.next)).setTextColor(Color.RED);
						return rwlzgx;
					}else {
						rwlzgx += "{";
						// This matches the condition that chose single-select mode, so there is
						// only one label, looked up by its id 28000. The result looks like
						// {"xbrw":[{"lnglcrwlzgxid":"..",...,"xbzrr":[...]}]}.
						if(((groupIDArray.length==1) && ("false".equals(outerChooseModel)))){
							TextView tvzrr = (TextView) ((Activity) context).findViewById(28000);
							Logger.d("======tvzrr="+tvzrr.getTag(R.id.tag_first));
							Logger.d("======tvzrr="+tvzrr.getTag(R.id.tag_second));
							
							
							rwlzgx += "\"xbrw\":[";
							rwlzgx += "{"+tvzrr.getTag(R.id.tag_first);
							rwlzgx += ",\"xbzrr\":["+tvzrr.getTag(R.id.tag_second)+"]}";
							rwlzgx += "]";
						}else{
							Logger.d("======rwlzgx.length="+choosedItems.size());
							rwlzgx += "\"xbrw\":[";
							String tempxbrw = "";
							TextView tvzrr ;
							for(int n=0;n<choosedItems.size();n++){
								// Each chosen index maps back to label 28000 plus that index. For
								// example, choices "0" and "2" give two comma-separated objects
								// from labels 28000 and 28002.
								tvzrr = (TextView) ((Activity) context).findViewById(28000+Integer.parseInt(choosedItems.get(n)));
								if(!tempxbrw.equals("")){
									tempxbrw += ",";	
								}
								tempxbrw += "{"+tvzrr.getTag(R.id.tag_first);
								tempxbrw += ",\"xbzrr\":["+tvzrr.getTag(R.id.tag_second)+"]}";
							}
							rwlzgx += tempxbrw;
							rwlzgx += "]";
						}
						rwlzgx += "}";
					}

					return rwlzgx;
				} catch (Exception e) {
					Logger.d(e);
					// The exception is only logged; the user sees the generic data error, and the
					// caller gets an empty string.
					UIHelper.toast(ShoppingAddActivity1.this, getResources().getString(R.string.data_error));
				}
				return "";	
	}

	
	
	
	
	public void baocun(View view) {
		// Validates type, name, quantity, price, purpose and time in that order, stopping at the
		// first missing one with a toast and focus. The type check only asks whether the ids
		// loaded, not which item is picked.
		try {
			if (typeIds == null) {
				UIHelper.toast(ShoppingAddActivity1.this, "请选择类别!");
				spType.requestFocus();
				return;
			}
			String name = edtName.getText().toString();
			if (StringUtils.isNull(name)) {
				UIHelper.toast(ShoppingAddActivity1.this, "请输入名称!");
				edtName.requestFocus();
				return;
			}
			String num = edtNum.getText().toString();
			if (StringUtils.isNull(num)) {
				UIHelper.toast(ShoppingAddActivity1.this, "请输入数量!");
				edtNum.requestFocus();
				return;
			}
			String price = edtPrice.getText().toString();
			if (StringUtils.isNull(price)) {
				UIHelper.toast(ShoppingAddActivity1.this, "请输入总价!");
				edtPrice.requestFocus();
				return;
			}
			String why = edtWhy.getText().toString();
			if (StringUtils.isNull(why)) {
				UIHelper.toast(ShoppingAddActivity1.this, "请输入用途!");
				edtWhy.requestFocus();
				return;
			}
			String time = edtTime.getText().toString();
			if (StringUtils.isNull(time)) {
				UIHelper.toast(ShoppingAddActivity1.this, "请选择使用时间!");
				edtTime.requestFocus();
				return;
			}
			
			Map<String, String> params = new HashMap<String, String>();
			params.put("servicecode", "0322");
			params.put("method", "nAdd");
			StringBuffer sb = new StringBuffer();
			// Field order is type, name, department, quantity, price, purpose, time, remark. Commas
			// typed in the name, purpose and remark are sent as "，".
			sb.append(typeIds[spType.getSelectedItemPosition()]);
			sb.append(",");
			sb.append(name.replace(",", "，"));
			sb.append(",");
			// Department position 0, or department ids that never loaded, send an empty department
			// field.
			if (deptIds != null && spDept.getSelectedItemPosition() > 0) {// 可不选部门
				sb.append(deptIds[spDept.getSelectedItemPosition()]);
			} else {
				sb.append("");
			}
			sb.append(",");
			sb.append(num);
			sb.append(",");
			sb.append(price);
			sb.append(",");
			sb.append(why.replace(",", "，"));
			sb.append(",");
			sb.append(time);
			sb.append(",");
			sb.append(edtRemark.getText().toString().replace(",", "，"));

			
			if("2".equals(purchaseFlg))	{
				String flowid = "";
				if(flowIDArray != null && flowIDArray.length>0){
					// The selected item id of the flow spinner is used as the index into
					// flowIDArray.
					flowid = flowIDArray[(int) sp_flow.getSelectedItemId()];			
				}
				// Commas in the JSON become "@" so it does not split the comma-separated args. An
				// empty result aborts the save, because getNextStup has already shown the reason.
				String nextStup = getNextStup(ShoppingAddActivity1.this).replaceAll(",", "@");
				if(!StringUtils.isNull(nextStup)){
					sb.append(",");
					sb.append(flowid);
					sb.append(",");
					sb.append(nextStup);
				}else{
					return;
				}
			}
			
			Logger.d(sb.toString());
			params.put("args", sb.toString());
			
			UIHelper.showProgressDialog(this);
			ApiClient.getGeneralJson(this, false, params, new ApiCallback() {

				@Override
				public void onSuccessToJson(JSONObject jsonobject) {
					try {
						Logger.d(jsonobject);
						if("200".equals(jsonobject.getString("statusCode"))){
							UIHelper.toast(ShoppingAddActivity1.this, "申购成功！");
							// Returns RESULT_OK with the index extra the caller passed in, or 0
							// when it passed none.
							setResult(RESULT_OK, getIntent().putExtra("index", getIntent().getIntExtra("index", 0)));
							ShoppingAddActivity1.this.finish();
						}else{
							// Any status other than "200" counts as failure, and the form stays
							// open for another try.
							UIHelper.toast(ShoppingAddActivity1.this, "申购失败！");
						}
					} catch (JSONException e) {
						Logger.d(e);
						UIHelper.toast(ShoppingAddActivity1.this, getResources().getString(R.string.data_error));
					}
					finally{
						UIHelper.closeProgressDialog();
					}
				}

				@Override
				public void onFail() {
					UIHelper.closeProgressDialog();
					UIHelper.toast(ShoppingAddActivity1.this, getResources().getString(R.string.service_error));
				}

				@Override
				public void onSuccess(JSONModel jsonModel) {
				}

			});
		} catch (Exception e) {
			// Exceptions while validating or building the args are only printed, with no message
			// to the user.
			e.printStackTrace();
		}
	}

}
