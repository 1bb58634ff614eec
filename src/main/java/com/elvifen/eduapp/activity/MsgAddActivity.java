/*
 * Screen for composing and publishing a message, with a title, HTML-converted content, top and
 * reply options, a reader audience and attached photos. onCreate binds the views and calls
 * initMsg, which fetches the form configuration; apiCallback sends that response to initDate,
 * which shows only the audience sections and options the server allows. The person picker screen
 * returns ids that onActivityResult merges into listAllID, and rbChangeListener keeps each group's
 * "individual" and "all" boxes exclusive. savezwbx checks the input, builds the request parameters
 * and uploads them with the files through the same apiCallback, which uses isInit to tell the two
 * requests apart.
 */
package com.elvifen.eduapp.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.elvifen.eduapp.BaseActivity;
import com.elvifen.eduapp.R;
import com.elvifen.eduapp.models.JSONModel;
import com.elvifen.eduapp.ui.BrLinearLayout2;
import com.elvifen.eduapp.utils.ApiCallback;
import com.elvifen.eduapp.utils.ApiClient;
import com.elvifen.eduapp.utils.DataProcessListener;
import com.elvifen.eduapp.utils.FileModel;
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

/**
 * 消息新增
 */
public class MsgAddActivity extends BaseActivity{
	
	public static final String TAG="jw";
	/**
	 * The codes 100 to 102 are both the request codes for startActivityForResult and the
	 * "usertypeid" extra sent to the picker, and onActivityResult matches on them.
	 */
	public static final int USER_TYPE_TEACH=100;//老师
	public static final int USER_TYPE_STU=101;//学生
	public static final int USER_TYPE_PARENT=102;//家长
	public static final int USER_TYPE_TEACH_ONE=103;//单个老师
	
	private EditText title_edt;
	private EditText teach_edt;
	private EditText stu_edt;
	private EditText parent_edt;
	private EditText top_time_edt;
	private EditText person_edt;
	private EditText content_edt;
	
	private LinearLayout teachLayout;
	private LinearLayout stuLayout;
	private LinearLayout parentLayout;
	
	private CheckBox rb_teach;
	private CheckBox rb_teach_all;
	private CheckBox rb_stu;
	private CheckBox rb_stu_all;
	private CheckBox rb_parent;
	private CheckBox rb_parent_all;
	private CheckBox rb_top;
	private CheckBox rb_top_time;
	
	private CheckBox chb_tuijian;
	private CheckBox chb_appraise;
	private CheckBox chb_reply;
	
	private SharedPreferences sharedPreferences;
	/**
	 * Rebuilt on every picker result to hold that group's display text.
	 */
	StringBuffer chooseNameTemp;
	StringBuffer chooseUserids=new StringBuffer("");
	StringBuffer chooseClassids=new StringBuffer("");
	/**
	 * Ids of the class or grade checkboxes created in initDate, toggled by their listeners and
	 * joined with "|" in savezwbx.
	 */
	public ArrayList choosedClassIds=new ArrayList();
	/**
	 * Each group keeps parallel id and name lists, which are handed to the picker so it can
	 * preselect them and are then replaced by its result.
	 */
	public ArrayList choosedTeachIds=new ArrayList();
	public ArrayList choosedTeachNames=new ArrayList();
	public ArrayList choosedStuIds=new ArrayList();
	public ArrayList choosedStuNames=new ArrayList();
	public ArrayList choosedParentIds=new ArrayList();
	public ArrayList choosedParentNames=new ArrayList();
	/**
	 * Union of the individually picked ids of all three groups; a group's old ids are removed
	 * before its new ones are added, so that re-picking does not pile up entries.
	 */
	private ArrayList listAllID=new ArrayList();
	/**
	 * True from initMsg until savezwbx runs; apiCallback reads it to decide between initDate and
	 * the publish-result handling.
	 */
	private boolean isInit=false;
	private String title="";
	/**
	 * Upload progress is posted through handler so the dialog text is always changed on the thread
	 * that owns it.
	 */
	private DataProcessListener dataProcessListener=new DataProcessListener() {
		@Override
		public void onProcessChange(final float percent) {
			handler.post(new Runnable(){
				@Override
				public void run() {
					UIHelper.updateProgressDialog("已完成"+StringUtils.getPercentDesc(percent)+"%");
					
				}		
			});
		}
	};
	/**
	 * The clicked field picks the group: its current ids and names go out as extras, and the type
	 * doubles as the request code. A click on any other view would send type 0, which
	 * onActivityResult ignores.
	 */
	public OnClickListener choosePersonClick=new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent=new Intent(MsgAddActivity.this, MsgAddChoosePersonActivity.class);
			int type=0;
			if(v.getId()==R.id.edt_teach){
				type=USER_TYPE_TEACH;
				intent.putStringArrayListExtra("ids", choosedTeachIds);
				intent.putStringArrayListExtra("names", choosedTeachNames);
				if(sharedPreferences.getString("USER_TYPE", "").equals("3")){
					intent.putExtra("ispy", true);
					intent.putExtra("rj", true);
				}
			}else if(v.getId()==R.id.edt_stu){
				type=USER_TYPE_STU;
				intent.putStringArrayListExtra("ids", choosedStuIds);
				intent.putStringArrayListExtra("names", choosedStuNames);
			}else if(v.getId()==R.id.edt_parent){
				type=USER_TYPE_PARENT;
				intent.putStringArrayListExtra("ids", choosedParentIds);
				intent.putStringArrayListExtra("names", choosedParentNames);
			}
			intent.putExtra("usertypeid", type);
			intent.putExtra("title", "选择阅读对象");
			startActivityForResult(intent, type);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	};
	/**
	 * Keeps each group's "individual" and "all" boxes exclusive, and does the same for the two top
	 * options. Calling setChecked on the partner box fires this listener again, so checking the
	 * individual teacher box also runs the rb_teach_all unchecked branch and resets readFlg1 to
	 * "".
	 */
	public OnCheckedChangeListener rbChangeListener=new OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if(buttonView.getId()==R.id.rb_top_time){
				if(isChecked){
					top_time_edt.setVisibility(View.VISIBLE);
					rb_top.setChecked(false);
				}
			}else if(buttonView.getId()==R.id.rb_class_all){
				if(isChecked){
					layout1.setVisibility(View.GONE);
				}
			}else if(buttonView.getId()==R.id.rb_class_one){
				if(isChecked){
					layout1.setVisibility(View.VISIBLE);
				}
			}else if(buttonView.getId()==R.id.rb_top){
				if(isChecked){
					rb_top_time.setChecked(false);
					top_time_edt.setVisibility(View.GONE);
				}
			}else if(buttonView.getId()==R.id.rb_teach_one){
				if(isChecked){
					teach_edt.setVisibility(View.VISIBLE);
					rb_teach_all.setChecked(false);
				}else{
					teach_edt.setVisibility(View.GONE);
					teach_edt.setText("");
					// listAllID is shared by all groups, so only this group's ids are removed
					// before its lists are cleared.
					listAllID.removeAll(choosedTeachIds);
					choosedTeachIds.clear();
					choosedTeachNames.clear();
				}
			}else if(buttonView.getId()==R.id.rb_stu_one){
				if(isChecked){
					rb_stu_all.setChecked(false);
					stu_edt.setVisibility(View.VISIBLE);
				}else{
					stu_edt.setVisibility(View.GONE);
					stu_edt.setText("");
					listAllID.removeAll(choosedStuIds);
					choosedStuIds.clear();
					choosedStuNames.clear();
				}
			}else if(buttonView.getId()==R.id.rb_parent_one){
				if(isChecked){
					rb_parent_all.setChecked(false);
					parent_edt.setVisibility(View.VISIBLE);
				}else{
					parent_edt.setVisibility(View.GONE);
					parent_edt.setText("");
					listAllID.removeAll(choosedParentIds);
					choosedParentIds.clear();
					choosedParentNames.clear();
				}
			}else if(buttonView.getId()==R.id.rb_teach_all){
				if(isChecked){
					rb_teach.setChecked(false);
					teach_edt.setVisibility(View.GONE);
					teach_edt.setText("");
					listAllID.removeAll(choosedTeachIds);
					choosedTeachIds.clear();
					choosedTeachNames.clear();
					// The codes "1", "2" and "3" from the all-boxes are joined into readflg by
					// savezwbx.
					readFlg1="1";
				}else{
					readFlg1="";
				}
			}else if(buttonView.getId()==R.id.rb_stu_all){
				if(isChecked){
					rb_stu.setChecked(false);
					stu_edt.setVisibility(View.GONE);
					stu_edt.setText("");
					listAllID.removeAll(choosedStuIds);
					choosedStuIds.clear();
					choosedStuNames.clear();
					readFlg2="2";
				}else{
					readFlg2="";
				}
			}else if(buttonView.getId()==R.id.rb_parent_all){
				if(isChecked){
					rb_parent.setChecked(false);
					parent_edt.setText("");
					listAllID.removeAll(choosedParentIds);
					choosedParentIds.clear();
					choosedParentNames.clear();
					parent_edt.setVisibility(View.GONE);
					readFlg3="3";
				}else{
					readFlg3="";
				}
			}
			
		}
	};
	private RadioButton rb_class_all;

	private RadioButton rb_class_one;

	BrLinearLayout2 layout1;
	
	/**
	 * Set to "4" for class or grade publishing or a fixed single viewer, and to "3" for all
	 * grades. The value "4" overrides the readflg string built from readFlg1 to readFlg3 and the
	 * isFour flags.
	 */
	public StringBuffer readFlg=new StringBuffer();
	public String readFlg1="";
	public String readFlg2="";
	public String readFlg3="";
	public boolean isFour1=false;
	public boolean isFour2=false;
	public boolean isFour3=false;
	/**
	 * Server switches read in initDate; only the value "1" lets the matching options be sent in
	 * savezwbx.
	 */
	public String isHaveTime="";
	public String isHaveReply="";
	public String isHaveAppraise="";
	
	/**
	 * Viewer name and id from the server; when the id is present, it replaces listAllID as the
	 * userids parameter.
	 */
	StringBuffer limitPerson=new StringBuffer();
	StringBuffer limitPersonID=new StringBuffer();
	
	/**
	 * Server form mode: "3" is teachers only, "2" is a class checklist, "1" or "0" is a grade
	 * checklist, and anything else uses the reader-type sections.
	 */
	String homeType="";
	
	public String role;
	public String popedomflg;
    
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// ADJUST_PAN pans the window when the soft keyboard opens, so the form layout is not
		// resized.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.msg_add);
		initTopView(this);
		title=getIntent().getExtras().getString("title");
		this.top_title_txt.setText("发布"+title);
		layout1 = (BrLinearLayout2)findViewById(R.id.layout_137);
		rb_stu=(CheckBox)findViewById(R.id.rb_stu_one);
		rb_stu.setOnCheckedChangeListener(rbChangeListener);
		rb_stu_all=(CheckBox)findViewById(R.id.rb_stu_all);
		rb_stu_all.setOnCheckedChangeListener(rbChangeListener);
		rb_teach=(CheckBox)findViewById(R.id.rb_teach_one);
		rb_teach.setOnCheckedChangeListener(rbChangeListener);
		rb_teach_all=(CheckBox)findViewById(R.id.rb_teach_all);
		rb_teach_all.setOnCheckedChangeListener(rbChangeListener);
		rb_class_all=(RadioButton)findViewById(R.id.rb_class_all);
		rb_class_all.setOnCheckedChangeListener(rbChangeListener);
		rb_class_one=(RadioButton)findViewById(R.id.rb_class_one);
		rb_class_one.setOnCheckedChangeListener(rbChangeListener);
		rb_parent=(CheckBox)findViewById(R.id.rb_parent_one);
		rb_parent.setOnCheckedChangeListener(rbChangeListener);
		rb_parent_all=(CheckBox)findViewById(R.id.rb_parent_all);
		rb_parent_all.setOnCheckedChangeListener(rbChangeListener);
		rb_top=(CheckBox)findViewById(R.id.rb_top);
		rb_top.setOnCheckedChangeListener(rbChangeListener);
		rb_top_time=(CheckBox)findViewById(R.id.rb_top_time);
		rb_top_time.setOnCheckedChangeListener(rbChangeListener);
		chb_tuijian=(CheckBox)findViewById(R.id.chb_tuijian);
		chb_appraise=(CheckBox)findViewById(R.id.chb_appraise);
		chb_reply=(CheckBox)findViewById(R.id.chb_reply);
		// Must be set before initMsg and before any picker click, because both read USER_TYPE from
		// it.
		sharedPreferences = getSharedPreferences("ELVIFEN_NEWAPP_SP", MODE_PRIVATE);
		
		title_edt=(EditText)findViewById(R.id.book_name);
		teach_edt=(EditText)findViewById(R.id.edt_teach);
		teach_edt.setOnClickListener(choosePersonClick);
		stu_edt=(EditText)findViewById(R.id.edt_stu);
		stu_edt.setOnClickListener(choosePersonClick);
		parent_edt=(EditText)findViewById(R.id.edt_parent);
		parent_edt.setOnClickListener(choosePersonClick);
		content_edt=(EditText)findViewById(R.id.time);
		top_time_edt=(EditText)findViewById(R.id.top_time);
		person_edt=(EditText)findViewById(R.id.person);
		teachLayout=(LinearLayout)findViewById(R.id.teach_layout);
		stuLayout=(LinearLayout)findViewById(R.id.stu_layout);
		parentLayout=(LinearLayout)findViewById(R.id.parent_layout);
		// Runs after every view is bound, because the response handled in initDate changes those
		// views.
		initMsg();
		initImageDeal();
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker or missing data leaves the previous selection as it is.
		if(resultCode==RESULT_OK&&data!=null){
			if(requestCode==USER_TYPE_TEACH){
				if(choosedTeachIds!=null){
					// The null check covers a previous result whose intent carried no "ids" extra,
					// which leaves the list null.
					listAllID.removeAll(choosedTeachIds);
				}
				choosedTeachIds=data.getStringArrayListExtra("ids");
				choosedTeachNames=data.getStringArrayListExtra("names");
				chooseNameTemp=new StringBuffer("");
				if(choosedTeachIds!=null&&choosedTeachIds.size()>0){
					listAllID.addAll(choosedTeachIds);
					for(Object s:choosedTeachNames){
						// Names are joined with a trailing separator, so the names [A, B] display
						// as "A、B、".
						chooseNameTemp.append(s.toString()).append("、");
					}
				}
				teach_edt.setText(chooseNameTemp.toString());
			}else if(requestCode==USER_TYPE_STU){
				if(choosedStuIds!=null){
					listAllID.removeAll(choosedStuIds);
				}
				choosedStuIds=data.getStringArrayListExtra("ids");
				choosedStuNames=data.getStringArrayListExtra("names");
				chooseNameTemp=new StringBuffer("");
				if(choosedStuIds!=null&&choosedStuIds.size()>0){
					listAllID.addAll(choosedStuIds);
					for(Object s:choosedStuNames){
						chooseNameTemp.append(s.toString()).append("、");
					}
				}
				stu_edt.setText(chooseNameTemp.toString());
			}else if(requestCode==USER_TYPE_PARENT){
				if(choosedParentIds!=null){
					listAllID.removeAll(choosedParentIds);
				}
				choosedParentIds=data.getStringArrayListExtra("ids");
				choosedParentNames=data.getStringArrayListExtra("names");
				chooseNameTemp=new StringBuffer("");
				if(choosedParentIds!=null&&choosedParentIds.size()>0){
					listAllID.addAll(choosedParentIds);
					for(Object s:choosedParentNames){
						chooseNameTemp.append(s.toString()).append("、");
					}
				}
				parent_edt.setText(chooseNameTemp.toString());
			}
			
		}
		
	}
	/**
	 * Publish button handler; all of its work happens in savezwbx.
	 */
	public void tvsure(View view){
		savezwbx();
	}
	public void initMsg(){
		// Set before the request is sent so that its response is routed to initDate.
		isInit=true;
		Map<String, String> par = new HashMap<String, String>();
		par.put("service", "NewsMobileBP.getNewsTypeInfo");
		par.put("alias", getIntent().getStringExtra("flag"));
		par.put("role", getIntent().getStringExtra("role"));
		par.put("popedomflg", getIntent().getStringExtra("popedomflg"));
		par.put("moduleid", getIntent().getStringExtra("mkid"));
		par.put("usertype", sharedPreferences.getString("USER_TYPE", ""));
		UIHelper.showProgressDialog(this);
		ApiClient.getGeneralJson(
				MsgAddActivity.this, par,
				apiCallback);
	}
	/**
	 * Checks the title, then the timed top date (only when isHaveTime is "1" and the timed box is
	 * checked), then the content. Each check stops with a tip on its first failure. It then works
	 * out the audience from homeType, fills the parameters and uploads them with the photos.
	 */
	public void savezwbx(){
		String title=title_edt.getText().toString();
		if(StringUtils.isNull(title)){
			UIHelper.showTip(this, "请填写标题!");
		}else{
			String time=top_time_edt.getText().toString();
			if("1".equals(isHaveTime)&&rb_top_time.isChecked()&&StringUtils.isNull(time)){
				UIHelper.showTip(this, "请选择期限置顶的时间!");
			}else{
				String content=content_edt.getText().toString();
				if(StringUtils.isNull(content)){
					UIHelper.showTip(this, "请填写内容!");
				}else{
					String readflg="";
					
					// Class mode needs at least one checked class. For example, the ids 11 and 12
					// are joined into "11|12|" and readFlg becomes "4".
					if("2".equals(homeType)){
						if(choosedClassIds.size()<=0){
							UIHelper.showTip(this, "请选择阅读对象!");
							return;
						}else{
							chooseClassids=new StringBuffer("");
							for(Object id:choosedClassIds){
								chooseClassids.append(id.toString()).append("|");
							}
							readFlg=new StringBuffer("4");
						}
					}else if("1".equals(homeType)||"0".equals(homeType)){
						chooseClassids=new StringBuffer("");
						if(rb_class_one.isChecked()){
							if(choosedClassIds.size()<=0){
								UIHelper.showTip(this, "请选择阅读对象!");
								return;
							}else{
								for(Object id:choosedClassIds){
									chooseClassids.append(id.toString()).append("|");
								}
								readFlg=new StringBuffer("4");
							}
						}else if(rb_class_all.isChecked()){
							readFlg=new StringBuffer("3");
						}
					}else{
						// Skipped when initDate fixed a single viewer (readFlg "4"). Otherwise
						// only the visible sections count: for example, all teachers plus some
						// picked parents gives "1" + "4" = "14", and an empty result stops the
						// publish.
						if(!"4".equals(readFlg.toString())){
							//阅读选择是部分人员，不是所有的人或者个人的
							if(teachLayout.getVisibility()==View.VISIBLE){
								if(rb_teach.isChecked()&&choosedTeachIds.size()>0){
									isFour1=true;
								}else{
									isFour1=false;
									readFlg1="";
								}
								if(rb_teach_all.isChecked()){
									readFlg1="1";
								}
							}
							if(stuLayout.getVisibility()==View.VISIBLE){
								if(rb_stu.isChecked()&&choosedStuIds.size()>0){
									isFour2=true;
								}else{
									readFlg2="";
									isFour2=false;
								}
								if(rb_stu_all.isChecked()){
									readFlg2="2";
								}
							}
							if(parentLayout.getVisibility()==View.VISIBLE){
								if(rb_parent.isChecked()&&choosedParentIds.size()>0){
									isFour3=true;
								}else{
									isFour3=false;
									readFlg3="";
								}
								if(rb_parent_all.isChecked()){
									readFlg3="3";
								}
							}
							readflg=readFlg1+readFlg2+readFlg3;
							if(isFour1||isFour2||isFour3){
								readflg+="4";
							}
							if(readflg.length()<=0){
								UIHelper.showTip(this, "请选择阅读对象!");
								return;
							}
							
						}
					}
					
					// From here on, apiCallback treats the response as the publish result.
					isInit=false;
					Map<String, String> par = new HashMap<String, String>();
					par.put("service", "NewsMobileBP.saveNewsInfo");
					par.put("title", title);
					// A readFlg of "4" takes precedence over the locally built readflg string.
					if("4".equals(readFlg.toString())){
						par.put("readflg", readFlg.toString());
					}else{
						par.put("readflg", readflg);
					}
					par.put("alias", getIntent().getStringExtra("flag"));
					// Html.toHtml escapes the plain text and wraps it in paragraph markup before
					// it is sent.
					par.put("content", Html.toHtml(new SpannableString(content)));
					if("1".equals(isHaveTime)){
						// The two top options are exclusive, so at most one of parktop and toptime
						// is sent. Both are sent, along with recommend, only when the server
						// enabled them.
						if(rb_top.isChecked()){
							par.put("parktop", "2");
						}else if(rb_top_time.isChecked()){
							par.put("toptime", time);
						}

						if(chb_tuijian.isChecked()){
							par.put("recommend", "1");
						}
					}
					if("1".equals(isHaveReply)){
						if(chb_reply.isChecked()){
							par.put("reply", "1");
						}
						if(chb_appraise.isChecked()){
							par.put("appraise", "1");
						}
					}
					
					// A server-fixed viewer id wins; otherwise the picked ids are joined as
					// "a|b|", or an empty string when none were picked.
					if(limitPersonID!=null&&!StringUtils.isNull(limitPersonID.toString())){
						par.put("userids", limitPersonID.toString());
						
					}else{
						chooseUserids=new StringBuffer("");
						if(listAllID.size()>0){
							for(Object id:listAllID){
								chooseUserids.append(id.toString()).append("|");
							}
						}
						par.put("userids", chooseUserids.toString());
					}
					// The same joined ids go under classlist in class mode or under gradelist in
					// grade mode.
					if("2".equals(homeType)){
						par.put("classlist", chooseClassids.toString());
					}
					if("1".equals(homeType)||"0".equals(homeType)){
						par.put("gradelist", chooseClassids.toString());
					}
					List<FileModel> files = new ArrayList<FileModel>();
					// Each child of photoWarpView carries its file path as a String tag, and each
					// one becomes a multipart part named "file".
					int count=photoWarpView.getChildCount();
					for(int i=0;i<count;i++){
						View itemView=photoWarpView.getChildAt(i);
						String url=(String)itemView.getTag();
						files.add(new FileModel("file",new File(url)));
					}
					// The dataProcessListener updates this dialog during the upload, and
					// apiCallback closes it.
					UIHelper.showProgressDialog(this);	
					ApiClient.getGeneralJson(
							MsgAddActivity.this, par, files,
							apiCallback, dataProcessListener);
				}
			}
		}
	}
	/**
	 * Created lazily by initDate and reused for every checkbox it inflates.
	 */
	public LayoutInflater mInflater;
	/**
	 * Applies the configuration in the "message" object: the homeType layout, the option flags,
	 * and either a fixed viewer or the allowed reader types. Any exception is caught with no
	 * message, so a malformed response leaves the form as far as it had been set up.
	 */
	public void initDate(JSONObject res){
		try{
			JSONObject result=res.getJSONObject("message");
			if(result==null){
				UIHelper.showTip(this, "数据初始化错误！");
			}else{
				homeType=result.isNull("homeType")?"":result.getString("homeType");
				// Teachers only: the individual teacher picker is forced on and its checkboxes are
				// hidden. The setChecked call runs rbChangeListener, which shows teach_edt.
				if("3".equals(homeType)){ //老师家园公告
					teachLayout.setVisibility(View.VISIBLE);
					teach_edt.setVisibility(View.VISIBLE);
					rb_teach.setVisibility(View.GONE);
					rb_teach_all.setVisibility(View.GONE);
					rb_teach.setChecked(true);
				}else if("2".equals(homeType)){ //班级首页公告
					teachLayout.setVisibility(View.GONE);
					BrLinearLayout2 layout2 = (BrLinearLayout2)findViewById(R.id.layout_237);
					layout2.setVisibility(View.VISIBLE);
					if(mInflater==null){
						mInflater =(LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					}
					JSONArray classArray=result.getJSONArray("classMap");
					JSONObject schoolObject;
					CheckBox checkbox;
					for (int i=0;i<classArray.length();i++){
						schoolObject=classArray.getJSONObject(i);
						checkbox=(CheckBox)mInflater.inflate(R.layout.msg_add_checkbox, null);
						checkbox.setText(schoolObject.getString("grade_name")+schoolObject.getString("class_name")+"   ");
						checkbox.setTag(schoolObject.getString("class_id"));
						if(StringUtils.getString(schoolObject, "class_type").indexOf("usClassManager")!=-1){
							this.choosedClassIds.add(schoolObject.getString("class_id"));
							checkbox.setChecked(true);
						}else{
							checkbox.setChecked(false);
						}
						checkbox.setTextSize(16.0F);
						checkbox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								CheckBox checkbox = (CheckBox) buttonView;
								if (choosedClassIds != null) {
									if (choosedClassIds.contains(checkbox.getTag()))
										choosedClassIds.remove(checkbox.getTag());
									else
										choosedClassIds.add(checkbox.getTag());
								}
							}
						});
						layout2.addView(checkbox);
					}
				}else if("1".equals(homeType) || "0".equals(homeType)){//年级和家长首页公告
					teachLayout.setVisibility(View.VISIBLE);
					rb_teach.setVisibility(View.GONE);
					rb_teach_all.setVisibility(View.GONE);
					rb_teach.setChecked(true);
					teach_edt.setVisibility(View.GONE);
					
					LinearLayout layout3 = (LinearLayout)findViewById(R.id.layout_136);
					layout3.setVisibility(View.VISIBLE);
					if(mInflater==null){
						mInflater =(LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					}
					JSONArray classArray=result.getJSONArray("gradeMap");
					JSONObject schoolObject;
					CheckBox checkbox;
					for (int i=0;i<classArray.length();i++){
						schoolObject=classArray.getJSONObject(i);
						checkbox=(CheckBox)mInflater.inflate(R.layout.msg_add_checkbox, null);
						checkbox.setText(schoolObject.getString("grade_name")+"    ");
						checkbox.setTag(schoolObject.getString("grade_id"));
						checkbox.setTextSize(14.0F);
						checkbox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								CheckBox checkbox = (CheckBox) buttonView;
								if (choosedClassIds != null) {
									if (choosedClassIds.contains(checkbox.getTag()))
										choosedClassIds.remove(checkbox.getTag());
									else
										choosedClassIds.add(checkbox.getTag());
								}
							}
						});
						(this.layout1).addView(checkbox);
					}
				}
				isHaveTime=result.isNull("isHaveTime")?"":result.getString("isHaveTime");//是否展示置顶和期限置顶链接
				isHaveReply=result.isNull("isHaveReply")?"":result.getString("isHaveReply");//是否提供回复权限设置
				isHaveAppraise=result.isNull("isHaveAppraise")?"":result.getString("isHaveAppraise");//是否提供新增咨询点赞设置
				
				// When all three switches are "0", the whole options block and its tip are hidden.
				if("0".equals(isHaveTime) && "0".equals(isHaveAppraise) && "0".equals(isHaveReply)){
					BrLinearLayout2 layout4 = (BrLinearLayout2)findViewById(R.id.layout_138);
					layout4.setVisibility(View.GONE);
					TextView tv_tip = (TextView) findViewById(R.id.tip);
					tv_tip.setVisibility(View.GONE);
				}
				
				if("0".equals(isHaveTime)){
					rb_top.setVisibility(View.GONE);
					rb_top_time.setVisibility(View.GONE);
					chb_tuijian.setVisibility(View.GONE);
				}
				
				if("0".equals(isHaveReply)){
					chb_reply.setVisibility(View.GONE);
				}else{
					// The reply box is pre-checked only when the server sends replyFlg "1"; the
					// appraise box below is handled the same way with appraiseFlg.
					if(!result.isNull("replyFlg") 
							&& "1".equals(result.getString("replyFlg"))){
						chb_reply.setChecked(true);
					}	
				}
				
				if("0".equals(isHaveAppraise)){
					chb_appraise.setVisibility(View.GONE);
				}else{
					if(!result.isNull("appraiseFlg") 
							&& "1".equals(result.getString("appraiseFlg"))){
						chb_appraise.setChecked(true);
					}
				}
				
				// A non-empty viewer id plus a viewer name fix the audience: readFlg becomes "4",
				// the name is shown, and layout_135 is hidden. Otherwise each select_code "1", "2"
				// or "3" in readPersonType reveals the teacher, student or parent section, the
				// same codes that the all-boxes contribute to readflg.
				if(!result.isNull("viewerUserId")&&!StringUtils.isNull(result.getString("viewerUserId"))
						&&!result.isNull("viewerUserName")){
					//有个人权限
					limitPerson.append(result.getString("viewerUserName"));
					limitPersonID.append(result.getString("viewerUserId"));
					readFlg=new StringBuffer("4");
					person_edt.setVisibility(View.VISIBLE);
					((LinearLayout)findViewById(R.id.layout_135)).setVisibility(View.GONE);
					person_edt.setText(limitPerson.toString());
				}else{
					person_edt.setVisibility(View.GONE);
					JSONArray personTypes=result.getJSONArray("readPersonType");
					for(int i=0;i<personTypes.length();i++){
						String code=personTypes.getJSONObject(i).getString("select_code");
						if("1".equals(code)){
							teachLayout.setVisibility(View.VISIBLE);
						}
						if("2".equals(code)){
							stuLayout.setVisibility(View.VISIBLE);
						}
						if("3".equals(code)){
							parentLayout.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		}catch(Exception e){
			
		}
	}
	
	/**
	 * Shared by the configuration and publish requests. A statusCode of "0" means success, and
	 * isInit picks which handling applies.
	 */
	private ApiCallback apiCallback=new ApiCallback(){
		@Override
		public void onSuccessToJson(JSONObject json) {
			UIHelper.closeProgressDialog();
			try {
				if("0".equals(json.getString("statusCode"))){
					if(isInit){
						initDate(json);
					}else{
						UIHelper.showTip(MsgAddActivity.this, title+"发布成功！");
						// Returns the caller's own intent with its "index" extra echoed back (0 if
						// it was absent), then closes the screen.
						setResult(RESULT_OK,getIntent().putExtra("index", getIntent().getIntExtra("index", 0)));
						finish();
					}
				}else{
					if(isInit){
						UIHelper.showTip(MsgAddActivity.this, "数据初始化错误！");
					}else{
						UIHelper.showTip(MsgAddActivity.this, title+"发布失败！");
					}
				}
			} catch (JSONException e) {
				// A missing statusCode or a failure while applying the configuration lands here
				// and shows the generic data error.
				Log.d(TAG, "====JSONException==="+e.toString());
				UIHelper.closeProgressDialog();
				UIHelper.showTip(MsgAddActivity.this, getResources().getString(R.string.data_error));
			}
			
		}

		// The JSONModel form of the response is not used by this screen.
		@Override
		public void onSuccess(JSONModel jsonModel) {
		}

		@Override
		public void onFail() {
			// Network or service failure: the dialog is closed and the service error text is
			// shown, with the form left open so the user can try again.
			UIHelper.closeProgressDialog();
			UIHelper.showTip(MsgAddActivity.this, getResources().getString(R.string.service_error));
		}
	};
}
