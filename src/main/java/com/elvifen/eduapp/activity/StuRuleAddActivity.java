/*
 * Android screen for recording a discipline entry against a class, with optional students,
 * notification targets, departments and attached photos. init() fetches every record type from
 * service 0317 and stores each type's class list, items and full scores in maps keyed by type id;
 * the type spinner then drives the class and item spinners from those maps. Student and department
 * pickers are started for a result, and the isDept flag records which one was opened last so the
 * returned ids and names go to the right lists. baocun() checks the inputs, packs them into one
 * comma-separated args string and uploads it with the photos.
 */
package com.elvifen.eduapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.elvifen.eduapp.BaseActivity;
import com.elvifen.eduapp.R;
import com.elvifen.eduapp.models.JSONModel;
import com.elvifen.eduapp.utils.ApiCallback;
import com.elvifen.eduapp.utils.ApiClient;
import com.elvifen.eduapp.utils.DataProcessListener;
import com.elvifen.eduapp.utils.DateUtils;
import com.elvifen.eduapp.utils.FileModel;
import com.elvifen.eduapp.utils.Logger;
import com.elvifen.eduapp.utils.Networkstate;
import com.elvifen.eduapp.utils.StringUtils;
import com.elvifen.eduapp.utils.UIHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StuRuleAddActivity extends BaseActivity {

	public static final String TAG = "jw";

	/**
	 * needUpdate holds the network check from init(); isDept is true after toDept() and false
	 * after the student picker opens, and it picks which lists a returned result fills.
	 */
	boolean needUpdate = false;
	boolean isDept = false;

	private Spinner spType = null;
	private Spinner spClass = null;
	private Spinner spItem = null;
	private Button edtStu = null;
	private EditText edtPoint = null;
	private EditText edtPointY = null;

	private TextView txtTip=null;
	private TextView txtTime=null;
	private CheckBox chb1=null;
	private CheckBox chb2=null;
	private CheckBox chb3=null;
	private CheckBox chb4=null;
	/**
	 * Parallel lists of student ids and names from the person picker; baocun joins them with '|'
	 * into two fields.
	 */
	public ArrayList choosedStuIds = new ArrayList();
	public ArrayList choosedStuNames = new ArrayList();
	public ArrayList deptIds = new ArrayList();
	public ArrayList deptNames = new ArrayList();
	/**
	 * Department ids joined with '|', for example "3|5"; empty means none chosen, which baocun
	 * rejects when notification flag 4 is set.
	 */
	String deptId="";
	private LinearLayout deptLayout=null;
	private Button btnDept=null;

	/**
	 * typeArray and typeIDArray run parallel and are indexed by the type spinner position; the
	 * other arrays are rebuilt for each type while parsing and then stored in the maps below.
	 */
	private String[] typeArray;
	private String[] typeIDArray;
	private String[] classArray;
	private String[] classIDArray;
	private String[] itemArray;
	private String[] itemIDArray;
	private String[] classScoreArray;
	private String[] fullScoreArray;

	private  DataProcessListener dataProcessListener = new DataProcessListener() {

		/**
		 * 进度改变时，通过handler更新进度对话框
		 */
		@Override
		public void onProcessChange(final float percent) {
			// Progress can be reported away from the screen's thread, so the dialog update is
			// posted through handler instead of being run directly.
			handler.post(new Runnable() {
				@Override
				public void run() {
					UIHelper.updateProgressDialog("已完成"+StringUtils.getPercentDesc(percent)+"%");
				}
			});
		}
	};

	/**
	 * Each map is keyed by type id, and its arrays line up with the class or item spinner
	 * positions for that type.
	 */
	private Map<String, String[]> classMap = new HashMap<String, String[]>();
	private Map<String, String[]> classIDMap = new HashMap<String, String[]>();
	private Map<String, String[]> itemMap = new HashMap<String, String[]>();
	private Map<String, String[]> itemIDMap = new HashMap<String, String[]>();
	private Map<String, String[]> classScoreMap = new HashMap<String, String[]>();
	private Map<String, String[]> fullScoreMap = new HashMap<String, String[]>();


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Pan mode shifts the window so a focused input stays visible instead of the layout being
		// resized.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	    setContentView(R.layout.stu_rule_add);
		initTopView(this);
		initImageDeal();

		String title=getIntent().getStringExtra("title");
		top_title_txt.setText(title);

		txtTip = ((TextView) findViewById(R.id.tip));
		txtTime = ((TextView) findViewById(R.id.txt_time));
		txtTime.setText(DateUtils.getNowDate("yyyy-MM-dd"));
		deptLayout = ((LinearLayout) findViewById(R.id.dept_layout));
		btnDept = ((Button) findViewById(R.id.btn_dept));
		chb1 = ((CheckBox) findViewById(R.id.chk1));
		chb2 = ((CheckBox) findViewById(R.id.chk2));
		chb3 = ((CheckBox) findViewById(R.id.chk3));
		chb4 = ((CheckBox) findViewById(R.id.chk4));
		chb4.setOnCheckedChangeListener(new CompoundButton. OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Unchecking clears the department selection so baocun cannot send a stale deptId;
				// checking opens the department picker at once.
				if(isChecked){
					toDept(null);
				}else{
					deptId="";
					deptIds.clear();
					deptNames.clear();
					deptLayout.setVisibility(View.GONE);
				}
			}
		});
		edtStu=((Button) findViewById(R.id.stu));

		edtStu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Position 0 is the "=选择班级=" placeholder and its id slot holds "0", so names and
				// ids share indexes; with class_list "11|12", position 2 gives id "12".
				if (spClass.getSelectedItemPosition() > 0) {

					String id = classIDMap.get(typeIDArray[spType.getSelectedItemPosition()])[spClass
							.getSelectedItemPosition()];

					log("班级id=" + id);
					isDept = false;
					//弹出新activity
					Intent intent = new Intent(StuRuleAddActivity.this, ChoosePersonActivity.class);
					intent.putExtra("ispy", true);
					intent.putExtra("id", id);
					Logger.d(choosedStuIds);
					intent.putExtra("title", "选择学生");
					// The current selection goes to the picker, which returns its full list under
					// the same keys.
					intent.putStringArrayListExtra("ids", choosedStuIds);
					intent.putStringArrayListExtra("names", choosedStuNames);
					StuRuleAddActivity.this.startActivityForResult(intent, 0);
					StuRuleAddActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

				} else {
					UIHelper.toast(StuRuleAddActivity.this, "请先选择班级");
				}
			}
		});

		edtPoint = ((EditText) findViewById(R.id.point));
		edtPointY = ((EditText) findViewById(R.id.point_why));



		// 加载基础类的spinnner
		spType = getSpinnerByid(R.id.sp_lm);
		spClass = getSpinnerByid(R.id.sp_dept);
		spItem = getSpinnerByid(R.id.sp_type);


		spType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				// Switching type swaps in that type's class and item arrays; initSpinner skips a
				// null or empty array, so a type with no items keeps the previous item adapter.
				initSpinner(
						classMap.get(typeIDArray[position]), spClass);
				initSpinner(
						itemMap.get(typeIDArray[position]), spItem);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		spClass.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Chosen students belong to the previous class, so they are dropped along with the
				// picker text and the counter.
				edtStu.setText("");
				choosedStuIds.clear();
				choosedStuNames.clear();
				txtTip.setText("0/0");
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});


		init();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 is the student picker and 6 is the department picker; a null intent is
		// ignored, and isDept rather than the request code chooses the branch.
		if (resultCode == 0 || requestCode == 0) {
			if(data ==null)
				return;
			if(isDept){
				deptIds = data.getStringArrayListExtra("ids");
				deptNames = data.getStringArrayListExtra("names");
				String deptNameStr = "";
				for (Object s : deptNames) {
					deptNameStr += s.toString() + "、";
				}
				// The trailing separator is cut off, so names ["A","B"] give "A、B" and ids
				// ["3","5"] give "3|5".
				deptNameStr = deptNameStr.substring(0, deptNameStr.length() - 1);
				deptId = "";
				for (Object s : deptIds) {
					deptId += s.toString() + "|";
				}
				deptId = deptId.substring(0, deptId.length() - 1);
				deptLayout.setVisibility(View.VISIBLE);
				btnDept.setText(deptNameStr);
			}else{
				choosedStuIds = data.getStringArrayListExtra("ids");
				choosedStuNames = data.getStringArrayListExtra("names");
				String result = "";
				for (Object s : choosedStuNames) {
					// Names keep a trailing comma, e.g. "A,B,"; baocun only checks that this text
					// is non-empty before counting flag 3.
					result += s.toString() + ",";
				}
				edtStu.setText(result);
			}
		}
	}

	@Override
	public void needRefresh2(Intent data) {
		if(isDept){
			deptIds = data.getStringArrayListExtra("ids");
			deptNames = data.getStringArrayListExtra("names");
			String deptNameStr = "";
			for (Object s : deptNames) {
				deptNameStr += s.toString() + "、";
			}
			deptNameStr = deptNameStr.substring(0, deptNameStr.length() - 1);
			deptId = "";
			for (Object s : deptIds) {
				deptId += s.toString() + "|";
			}
			deptId = deptId.substring(0, deptId.length() - 1);
			deptLayout.setVisibility(View.VISIBLE);
			btnDept.setText(deptNameStr);
		}else{
			choosedStuIds = data.getStringArrayListExtra("ids");
			choosedStuNames = data.getStringArrayListExtra("names");
			String result = "";
			for (Object s : choosedStuNames) {
				result += s.toString() + ",";
			}
			edtStu.setText(result);
		}
	}

	/**
	 * The View argument is unused, which lets chb4's listener call this with null; the current
	 * department lists are sent so the picker returns a complete replacement.
	 */
	public void toDept(View v){
		isDept = true;
		Intent intent = new Intent(this, ChooseDeptActivity.class);
		intent.putStringArrayListExtra("ids",deptIds);
		intent.putStringArrayListExtra("names", deptNames);
		startActivityForResult(intent,6);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	public void init() {
		// No request is made without a network; the else branch shows the network error instead.
		needUpdate = Networkstate.isNetworkAvailable(this);

		if (needUpdate) {
			// 打开一个loader
			UIHelper.showProgressDialog(this);

			// 调接口,获取基础项目及班级列表
			Map<String, String> params = new HashMap<>();
			params.put("servicecode", "0317");
			params.put("method", "getCmTypeItem");
			ApiClient.getGeneralJson(StuRuleAddActivity.this, false, params, new ApiCallback() {
				@Override
				public void onSuccess(JSONModel jsonModel) {
				}

				@Override
				public void onFail() {
					UIHelper.closeProgressDialog();
					UIHelper.toast(StuRuleAddActivity.this, getResources().getString(R.string.service_error));
				}

				@Override
				public void onSuccessToJson(JSONObject jsonobject) {
					try {
						Logger.d(jsonobject.toString());
						// On any statusCode other than "200" no spinner is filled and the dialog
						// simply closes below.
						if ("200".equals(jsonobject.getString("statusCode"))) {
							JSONArray jsonArray = jsonobject.getJSONArray("msg");
							//基础项目
							typeArray = new String[jsonArray.length()];
							typeIDArray = new String[jsonArray.length()];
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jb = jsonArray.getJSONObject(i);
								typeArray[i] = StringUtils.getString(jb, "cm_type_name");
								String typeid = StringUtils.getString(jb, "cm_type_id");
								typeIDArray[i] = typeid;

								//基础项目下的条目
								JSONArray jsonArray2 = jb.getJSONArray("cmItem");
								// New arrays are made for every type so that each map entry keeps
								// its own data rather than sharing the last type's.
								itemIDArray = new String[jsonArray2.length()];
								itemArray = new String[jsonArray2.length()];
								classScoreArray = new String[jsonArray2.length()+1];
								classScoreArray[0] = "0";
								fullScoreArray = new String[jsonArray2.length()+1];
								fullScoreArray[0] = "0";
								for (int j = 0; j < jsonArray2.length(); j++) {
									JSONObject jb2 = jsonArray2.getJSONObject(j);
									itemArray[j] = StringUtils.getString(jb2, "item_name");
									// The item id sent on save comes from sc_sort, not from any
									// item id field.
									itemIDArray[j] = StringUtils.getString(jb2, "sc_sort");
									classScoreArray[j] = StringUtils.getString(jb2,"pass_score");
									fullScoreArray[j] = StringUtils.getString(jb2,"full_score");
								}
								itemMap.put(typeid, itemArray);
								itemIDMap.put(typeid, itemIDArray);
								classScoreMap.put(typeid, classScoreArray);
								fullScoreMap.put(typeid, fullScoreArray);
								
								//年级班级
								classArray = StringUtils.split("=选择班级=,"
												+ StringUtils.getString(jb, "class_full_name"),
										",");
								classIDArray = StringUtils.split("0|"
												+ StringUtils.getString(jb, "class_list"),
										"|");
								classMap.put(typeid, classArray);
								classIDMap.put(typeid, classIDArray);
							}
							// Only the type spinner is filled here; its selection listener then
							// fills the class and item spinners for the selected type.
							initSpinner(typeArray, spType);
						}
					} catch (JSONException e) {
						UIHelper.closeProgressDialog();
						Log.d(TAG, "====JSONException===" + e.toString());
						UIHelper.toast(StuRuleAddActivity.this, getResources().getString(R.string.data_error));
					}
					UIHelper.closeProgressDialog();
				}
			});
		} else {
			UIHelper.closeProgressDialog();
			UIHelper.toast(StuRuleAddActivity.this, getResources().getString(R.string.neterror));
		}

	}

	/**
	 * A null or empty array leaves the spinner as it was; any adapter error is logged rather than
	 * thrown.
	 */
	public void initSpinner(String[] items, Spinner spinner) {
		try {
			if (items == null || items.length == 0)
				return;
			ArrayAdapter<String> adapter = new ArrayAdapter<>(
					this, android.R.layout.simple_spinner_item, items);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(adapter);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.d(e);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}

	/**
	 * Checks run in order: class chosen, points filled, at least one notification target, then a
	 * department if flag 4 is set; the first failure shows a toast and returns.
	 */
	public void baocun(View v) {
		try {
			if(spClass.getSelectedItemPosition()==0){
				UIHelper.toast(StuRuleAddActivity.this, "请选择班级!");
				return;
			}
			String edtStuStr=edtStu.getText().toString();
			String edtPointStr=edtPointY.getText().toString();
			String edtPoint2=edtPoint.getText().toString();

			if (StringUtils.isNull(edtPoint2)) {
				UIHelper.toast(StuRuleAddActivity.this, "请填写所扣分数!");
				return;
			}

			// Flags are the digits of the checked boxes in order, so chb1 and chb4 checked gives
			// "14".
			StringBuffer flg=new StringBuffer("");
			if(chb1.isChecked()){
				flg.append("1");
			}
			if(chb2.isChecked()){
				flg.append("2");
			}
			// Flag 3 counts only once students have been picked, since it depends on the student
			// text being non-empty.
			if(!StringUtils.isNull(edtStuStr) && chb3.isChecked()){
				flg.append("3");
			}
			if(chb4.isChecked()){
				flg.append("4");
			}
			
			if (StringUtils.isNull(flg.toString())) {
				UIHelper.toast(StuRuleAddActivity.this, "请选择通知对象!");
				return;
			}else{
				if(flg.toString().indexOf("4")>=0 && StringUtils.isNull(deptId)){
					UIHelper.toast(StuRuleAddActivity.this, "请选择部门!");
					return;
				}
			}

			UIHelper.showProgressDialog(this);

			Map<String, String> m = new HashMap<>();
			m.put("servicecode", "0317");
			m.put("method", "addDiscipline");

			// Field order in args: class id, type id, points, reason, date, item id, full score,
			// student ids, student names, flags, department ids.
			StringBuffer sb = new StringBuffer();
			String typeid=typeIDArray[spType.getSelectedItemPosition()];
			
			sb.append(classIDMap.get(typeid)[spClass.getSelectedItemPosition()]);
			sb.append(",");
			sb.append(typeid);
			sb.append(",");
			sb.append(edtPoint.getText().toString());
			sb.append(",");
			// ASCII commas in the reason become full-width commas so that the reason cannot split
			// the comma-separated args.
			sb.append(edtPointY.getText().toString().replace(",", "，"));
			sb.append(",");
			sb.append(DateUtils.getNowDate("yyyy-MM-dd"));
			sb.append(",");
			sb.append(itemIDMap.get(typeid)[spItem.getSelectedItemPosition()]);
			sb.append(",");
			// Full score uses the same type and item positions as the item id two fields earlier.
			sb.append(fullScoreMap.get(typeIDArray[spType.getSelectedItemPosition()])[spItem.getSelectedItemPosition()]);
			sb.append(",");

			String stuIds="";
			// Both branches add the same number of fields: students [7,9] named A and B give
			// "7|9,A|B", while no students give an empty pair, and the comma below then closes the
			// names field.
			if(choosedStuIds.size() > 0){
				for (Object s : choosedStuIds) {
					stuIds += s.toString() + "|";
				}
				stuIds = stuIds.substring(0, stuIds.length() - 1);
				sb.append(stuIds);
				sb.append(",");
				String stuNames = "";
				for (Object s : choosedStuNames) {
					stuNames += s.toString() + "|";
				}
				stuNames = stuNames.substring(0, stuNames.length() - 1);
				sb.append(stuNames);
			}else{
				sb.append(",");
			}
			sb.append(",");
			sb.append(flg.toString());
			sb.append(",");
			sb.append(deptId);

			m.put("args", sb.toString());

			//----获取图片路径
			List<FileModel> files=new ArrayList<>();
			// Each child view of photoWarpView carries its file path as its tag; parts are named
			// fileData0, fileData1 and so on in child order.
			int count=photoWarpView.getChildCount();
			for(int i=0;i<count;i++){
				View vv=photoWarpView.getChildAt(i);
				String path=(String) vv.getTag();
				files.add(new FileModel("fileData"+i,new File(path)));
			}
			
			// dataProcessListener receives upload progress for the dialog text while the request
			// runs.
			ApiClient.getGeneralJson(StuRuleAddActivity.this, false, m, files, new ApiCallback() {
				@Override
				public void onSuccess(JSONModel jsonModel) {}

				@Override
				public void onFail() {
					UIHelper.closeProgressDialog();
					UIHelper.toast(StuRuleAddActivity.this, getResources().getString(R.string.service_error));
				}

				@Override
				public void onSuccessToJson(JSONObject jsonobject) {
					try {
						com.orhanobut.logger.Logger.json(jsonobject.toString());
						if ("200".equals(jsonobject.getString("statusCode"))) {
							UIHelper.toast(StuRuleAddActivity.this, "保存成功！");
							// RESULT_OK tells the caller the save went through; on failure the
							// screen stays open with its inputs kept, and the dialog closes in
							// either case.
							setResult(RESULT_OK);
							finish();
						}else{
							UIHelper.toast(StuRuleAddActivity.this, "保存失败！");
						}
					} catch (JSONException e) {
						UIHelper.toast(StuRuleAddActivity.this, getResources().getString(R.string.data_error));
					}finally{
						UIHelper.closeProgressDialog();
					}
				}
			},dataProcessListener);
		} catch (Exception e) {
			e.printStackTrace();
			UIHelper.closeProgressDialog();
			UIHelper.toast(StuRuleAddActivity.this, getResources().getString(R.string.data_error));
		}
	}
}
