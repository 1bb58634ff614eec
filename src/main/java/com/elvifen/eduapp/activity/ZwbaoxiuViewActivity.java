/*
 * Shows one repair request fetched by its id and, based on its status and the role flags the
 * server returns, lets the viewer either process the request or rate the finished work. onCreate
 * wires the views and the rating radio group, then calls loadinitbx. loadinitbx requests
 * OaMobileBP.getRepaireInfo and fills the text fields, the thumbnails and, in processing mode,
 * four spinners from the first repaireinfo entry. The confirm button goes to saveCl or savepj
 * depending on isSava, which loadinitbx sets. Both post to the server and finish on statusCode
 * "0", and needUpdate, recorded during loading, also decides whether those submits are sent.
 */
package com.elvifen.eduapp.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.elvifen.eduapp.BaseActivity;
import com.elvifen.eduapp.R;
import com.elvifen.eduapp.config.Urls;
import com.elvifen.eduapp.models.JSONModel;
import com.elvifen.eduapp.utils.ApiCallback;
import com.elvifen.eduapp.utils.ApiClient;
import com.elvifen.eduapp.utils.AsyncImageLoader;
import com.elvifen.eduapp.utils.BitmapManager;
import com.elvifen.eduapp.utils.DisplayUtil;
import com.elvifen.eduapp.utils.ImageUtils;
import com.elvifen.eduapp.utils.Logger;
import com.elvifen.eduapp.utils.Networkstate;
import com.elvifen.eduapp.utils.StringUtils;
import com.elvifen.eduapp.utils.UIHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZwbaoxiuViewActivity extends BaseActivity implements View.OnClickListener {
	public static final String TAG = "jw";
	/**
	 * Holds the three rating choices; its listener turns the chosen label into a level code that
	 * is kept in pjlevle.
	 */
	private RadioGroup ratingGroup;
	/**
	 * Holds the rating level code "0", "1" or "2" as text; savepj reads it back as the appraise
	 * parameter, so it stays empty until a radio button is chosen.
	 */
	private TextView pjlevle;
	private EditText pingj;
	private View backBtn, ok_btn;
	private SharedPreferences sharedPreferences;
	private TextView txt_pjjg;
	private TextView txt_pjnr;
	private String userid = "";
	private LinearLayout layout_pjjg, layout_pjnr,layout_pj,layout_bz;
	/**
	 * Repair request id taken from the launching intent; it is sent as apply_repaire_id when
	 * loading and as repaire_id when submitting.
	 */
	private String bxid;
	private Drawable loadingDrawable;
	private int imageMaxSize, imageMarginLeft;
	private LinearLayout qImageWarpView;
	/**
	 * The first element of the repaireinfo array; it is set only after a successful load, and
	 * createTextView does nothing while it is null.
	 */
	JSONObject bxObject;
	private TextView bxyy;
	/**
	 * Network availability recorded by loadinitbx; savepj and saveCl reuse it instead of checking
	 * the network again.
	 */
	boolean needUpdate = false;
	/**
	 * Scratch field overwritten by every createTextView call; it carries no state between calls.
	 */
	String value = "";
	Spinner stateSp, peopleSp, hcnameSp, hcunitSp;
	/**
	 * Parallel to the matching value arrays: index i of an ids array is the code sent to the
	 * server for the label at index i, which is also the spinner position.
	 */
	String[] stateIds, peopleIds, hcnameIds, hcunitIds;
	String[] stateValues, peopleValues, hcnameValues, hcunitValues;
	/**
	 * True only when loadinitbx shows the processing panel; the confirm button then submits
	 * through saveCl instead of savepj.
	 */
	boolean isSava = false;
	private BitmapManager bitmapManager = new BitmapManager();
	EditText numTv = null;
	EditText edt_rep = null;
	/**
	 * memoString, thremString and classid store the loaded memo text, title and class so that
	 * saveCl can send them back unchanged.
	 */
	String memoString="";
	String thremString="";
	String classid="";
	private LinearLayout info1,info2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.zongwubx_view);
		// The launching intent must carry a bxid extra; getExtras() returns null when an intent
		// has no extras, so the chained call throws in that case.
		bxid = getIntent().getExtras().getString("bxid");
		layout_pjjg = (LinearLayout) findViewById(R.id.layout_pjjg);
		layout_pjnr = (LinearLayout) findViewById(R.id.layout_pjnr);
		layout_pj = (LinearLayout) findViewById(R.id.layout_pj);
		layout_bz = (LinearLayout) findViewById(R.id.layout_bz);
		// Thumbnails are 100dp squares spaced 3dp apart, converted to pixels once here and reused
		// for every image.
		imageMaxSize = DisplayUtil.dip2px(this, 100);
		imageMarginLeft = DisplayUtil.dip2px(this, 3);
		loadingDrawable = getResources().getDrawable(R.drawable.sample);
		bxyy = (TextView) findViewById(R.id.bxyy);
		// 读取调用人虚拟码
		sharedPreferences = getSharedPreferences("ELVIFEN_NEWAPP_SP", MODE_PRIVATE);
		userid = sharedPreferences.getString("", "");

		backBtn = findViewById(R.id.gongwencl_back_btn);
		backBtn.setOnClickListener(this);
		ok_btn = findViewById(R.id.ok_btn);
		ok_btn.setOnClickListener(this);
		qImageWarpView = (LinearLayout) findViewById(R.id.image_warp_view);
		info1 = (LinearLayout) findViewById(R.id.info_value1);
		info2 = (LinearLayout) findViewById(R.id.info_value2);


		txt_pjjg = (TextView) findViewById(R.id.pjjg);
		txt_pjnr = (TextView) findViewById(R.id.pjnr);
		ratingGroup = (RadioGroup) findViewById(R.id.genderGroup);
		// The listener is registered before pjlevle is looked up, which is fine because it only
		// runs after a user tap, when onCreate has finished.
		ratingGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					public void onCheckedChanged(RadioGroup group,
							int checkedId) {

						// 通过RadioGroup的findViewById方法，找到RadioButton

						RadioButton checkRadioButton = (RadioButton) group
								.findViewById(checkedId);
						Log.d(TAG, "checkRadioButton====" + checkedId);
						String checktxt = checkRadioButton.getText().toString();
						// Maps the labels good, average and poor to the codes "0", "1" and "2";
						// the same codes choose level0 to level2 icons when an existing rating is
						// shown.
						if ("好".equals(checktxt)) {
							pjlevle.setText("0");
						}
						if ("一般".equals(checktxt)) {
							pjlevle.setText("1");
						}
						if ("较差".equals(checktxt)) {
							pjlevle.setText("2");
						}

					}
				});
		pjlevle = (TextView) findViewById(R.id.pjlevle);
		pingj = (EditText) findViewById(R.id.pingj);
		// Loading starts only after every view field above is assigned, because the callback
		// writes into them.
		loadinitbx();
	}

	/**
	 * Copies one string field of bxObject into the TextView with the given id; a value that
	 * StringUtils.isNull rejects leaves the view's existing text alone.
	 */
	public void createTextView(int viewid, String colum) {

		try {
			if(bxObject!=null){
			value = bxObject.getString(colum);
			if (!StringUtils.isNull(value)) {
				((TextView) findViewById(viewid)).setText(value);
			}
			}
		} catch (Exception e) {
			
			// A missing key makes getString throw JSONException, which ends up here, so absent
			// fields are only logged.
			Logger.d(e);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Separate if blocks rather than else-if: the back and confirm checks go by view id, and
		// the image check goes by view type.
		if (id == R.id.gongwencl_back_btn) {
			finish();
		}
		if (id == R.id.ok_btn) {
			// isSava is false until the loaded request enters processing mode, so before then the
			// confirm button submits a rating.
			if (isSava) {
				saveCl();
			} else {
				savepj();
			}
		}
		// Only thumbnails built in loadinitbx carry the tag_first URL list; the null check skips
		// any other ImageView.
		if (v instanceof ImageView) {
			List<String> images = (List<String>) v.getTag(R.id.tag_first);
			if (images != null) {
				// tag_second holds the int loop index i, passed on as a string; for example,
				// tapping the third thumbnail sends "2".
				String index = String.valueOf(v.getTag(R.id.tag_second));
				Log.d(TAG, "=====index=" + index);
				Intent intent = new Intent(this, PhotoViewGalleryActivity.class);
				intent.putExtra(PhotoViewGalleryActivity.URLS,
						(Serializable) images);
				intent.putExtra("myindex", index);
				startActivity(intent);
			}
		}

	}

	public void loadinitbx() {
		// Without a network the progress dialog is opened and closed right away and a network
		// error tip is shown.
		needUpdate =Networkstate.isNetworkAvailable(ZwbaoxiuViewActivity.this); 
		UIHelper.showProgressDialog(ZwbaoxiuViewActivity.this);
		if (needUpdate) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("service", "OaMobileBP.getRepaireInfo");
			params.put("apply_repaire_id", bxid);
			ApiClient.getGeneralJson(ZwbaoxiuViewActivity.this, params, new ApiCallback() {

				@Override
				public void onSuccess(JSONModel jsonModel) {

				}

				@Override
				public void onFail() {
					UIHelper.closeProgressDialog();
					UIHelper.showTip(ZwbaoxiuViewActivity.this, getResources().getString(R.string.service_error));
				}

				@Override
				public void onSuccessToJson(JSONObject jsonobject) {

					com.orhanobut.logger.Logger.json(jsonobject.toString());

					try {
						
						// A non-"0" statusCode skips all filling; the only thing that still runs
						// is the dialog close after the try block.
						if ("0".equals(jsonobject.getString("statusCode"))) {
							JSONObject bxdata = jsonobject
									.getJSONObject("message");
							JSONArray array = bxdata
									.getJSONArray("repaireinfo");
							// An empty repaireinfo array means no record was found, so a search
							// error is shown and the screen stays unfilled.
							if (array.length() == 0) {
								UIHelper.closeProgressDialog();
								
								UIHelper.showTip(ZwbaoxiuViewActivity.this,getResources().getString(R.string.searcherror));
								return;
							} 
							// bxObject and array.getJSONObject(0) are the same entry, so later
							// lookups through either one read the same data.
							bxObject = array.getJSONObject(0);
								createTextView(R.id.bxr,
										"apply_user_name");// 报修人
								createTextView(R.id.bxbm,"dept_name");// 报修部门
								createTextView(R.id.lxdh,"tel");// 联系电话

								createTextView(R.id.bxzt,
										"apply_repaire_title");// 报修主题
								createTextView(R.id.bxyy,
										"apply_repaire_reson");// 报修原因
								createTextView(R.id.bxdd,
										"apply_repaire_place");// 报修地点
								classid=bxObject.getString("apply_repaire_class");
								thremString=bxObject.getString("apply_repaire_title");
								// The memo is expected to be a JSON string holding text and an
								// images array; if it fails to parse, or any image step throws,
								// the catch shows the raw memo string instead.
								try{
								JSONObject bxnrdata = new JSONObject(array
										.getJSONObject(0).getString("memo"));
								memoString=	bxnrdata.getString("text");
								((TextView) findViewById(R.id.bxnr))
								.setText(bxnrdata.getString("text"));
								JSONArray bximgArray = bxnrdata
										.getJSONArray("images");
								if(bximgArray.length()>0){
									List<String> qImageUrls = new ArrayList<String>();
									for (int i = 0; i < bximgArray.length(); i++) {
										JSONObject imageJson = bximgArray
												.getJSONObject(i);
										String imageurl = imageJson.getString("src");
										String thu = imageurl;
										Urls urls = new Urls();
										// Uses the school base URL, or the hospital base URL when
										// that one is empty; image paths are then rebased onto it.
										String urlt = urls.getBzschoolurl();
										if ("".equals(urlt)) {
											urlt = Urls
													.getHospitalurl(ZwbaoxiuViewActivity.this);
										}

										// 正式大图地址
										imageurl = urlt
												+ imageurl.substring(
														imageurl
																.indexOf("xheditor"),
														imageurl.length());

										// 缩略图地址
										thu = urlt
												+ thu.substring(
														thu.indexOf("xheditor"),
														thu.length());
										// Every thumbnail shares this one list, so by the end of
										// the loop each tag points to all URLs and the gallery
										// receives the full set.
										qImageUrls.add(imageurl);
										ImageView iv = new ImageView(
												ZwbaoxiuViewActivity.this);
										iv.setPadding(0, 20, 0, 20);
										iv.setLayoutParams(new FrameLayout.LayoutParams(
												imageMaxSize, imageMaxSize));
										iv.setScaleType(ImageView.ScaleType.CENTER_CROP);// 图片充满固定的大小
										iv.setAdjustViewBounds(true);
										// 图片点击时间处理
										iv.setOnClickListener(ZwbaoxiuViewActivity.this);
										iv.setClickable(true);
										iv.setImageDrawable(loadingDrawable);
										// The URL list and the position are what onClick reads to
										// open the gallery at the tapped image.
										iv.setTag(R.id.tag_first, qImageUrls);
										iv.setTag(R.id.tag_second, i);
										// The placeholder drawable set above shows until the
										// asynchronous loader replaces it with the downloaded
										// thumbnail.
										ImageUtils.setImageUrl(
												iv,
												thu,
												new AsyncImageLoader(
														ZwbaoxiuViewActivity.this),
												R.drawable.sample);

										qImageWarpView.addView(iv);
										// The cast succeeds because LinearLayout.addView replaces
										// the FrameLayout params with LinearLayout params; setting
										// the margin after addView takes effect at the next layout
										// pass.
										LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) iv
												.getLayoutParams();
										params.leftMargin = imageMarginLeft;
									}
									
								}
								}catch(Exception e){
									
									((TextView) findViewById(R.id.bxnr))
									.setText(bxObject.getString("memo"));// 报修内容
								}
							

							
								// Status codes: "0" pending, "1" done, "2" outsourced, "3" cannot
								// be handled, "4" in progress, as the display mapping below shows.
								String restatus = bxObject
										.getString("reply_status");// 维修状态
								
								//修改人虚拟码
								Boolean isRepaireUser=StringUtils.isHave(array.getJSONObject(0).getString("repaire_user"),base_sharedPreferences.getString("", "-1"));
								
								// Processing mode opens when the request is pending and the viewer
								// manages the module or the repair class, or when it is not yet
								// done and the viewer is a listed repair user or class manager.
								// Example: status "4" with isRepaireUser true opens processing.
								if(("0".equals(restatus)&&(array.getJSONObject(0).getBoolean("isMoudleMng")||array.getJSONObject(0).getBoolean("isRepaireClassMng")))||(!"1".equals(restatus)&&(isRepaireUser||array.getJSONObject(0).getBoolean("isRepaireClassMng")))){
									//维修用户，且维修状态为待处理
									info2.setVisibility(View.VISIBLE);
									info1.setVisibility(View.GONE);
									// From here on the confirm button calls saveCl.
									isSava = true;
									ok_btn.setVisibility(View.VISIBLE);
									
									
									JSONObject tempObject;
									// Each optional list fills its spinner only when the key is
									// present; saveCl later requires the state and people arrays
									// to be non-empty.
									if(!bxObject.isNull("replyStatus")){
										JSONArray stateArray=array.getJSONObject(0).getJSONArray("replyStatus");
										stateSp = (Spinner) ((RelativeLayout) findViewById(R.id.sp_state))
												.findViewById(R.id.spinner);
										// The ids and labels are filled in step, so a spinner
										// position indexes both arrays.
										stateIds = new String[stateArray.length()];
										stateValues = new String[stateArray.length()];
										for (int i = 0; i < stateArray.length(); i++) {
											tempObject = stateArray.getJSONObject(i);
											stateIds[i] = tempObject
													.getString("select_code");
											stateValues[i] = tempObject
													.getString("select_value");
										}
										ArrayAdapter<String> adapter = new ArrayAdapter<String>(
												ZwbaoxiuViewActivity.this,
												android.R.layout.simple_spinner_item,
												stateValues);

										adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

										stateSp.setAdapter(adapter);
									}
									
									// Repair users pair user_id as the submitted id with
									// repaire_user as the label.
									if(!bxObject.isNull("repaireUsers")){
										JSONArray peopleArray=bxObject.getJSONArray("repaireUsers");;

										peopleSp = (Spinner) ((RelativeLayout) findViewById(R.id.sp_people))
												.findViewById(R.id.spinner);

										peopleIds = new String[peopleArray.length()];
										peopleValues = new String[peopleArray.length()];
										for (int i = 0; i < peopleArray.length(); i++) {
											tempObject = peopleArray.getJSONObject(i);
											peopleIds[i] = tempObject.getString("user_id");
											peopleValues[i] = tempObject
													.getString("repaire_user");
										}
										ArrayAdapter<String> adapter = new ArrayAdapter<String>(
												ZwbaoxiuViewActivity.this,
												android.R.layout.simple_spinner_item,
												peopleValues);

										adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

										peopleSp.setAdapter(adapter);
										
									}
									if(!bxObject.isNull("repaireTool")){
										JSONArray hcnameArray=bxObject.getJSONArray("repaireTool");;
										hcnameSp = (Spinner) ((RelativeLayout) findViewById(R.id.sp_name))
												.findViewById(R.id.spinner);

										hcnameIds = new String[hcnameArray.length()];
										hcnameValues = new String[hcnameArray.length()];
										for (int i = 0; i < hcnameArray.length(); i++) {
											tempObject = hcnameArray.getJSONObject(i);
											hcnameIds[i] = tempObject
													.getString("select_code");
											hcnameValues[i] = tempObject
													.getString("select_value");
										}

										ArrayAdapter<String> adapter = new ArrayAdapter<String>(
												ZwbaoxiuViewActivity.this,
												android.R.layout.simple_spinner_item,
												hcnameValues);

										adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

										hcnameSp.setAdapter(adapter);
										
									}
									
									// Consumable units fill the unit spinner; saveCl sends the
									// selected code as s2 only when this array has entries.
									if(!bxObject.isNull("repaireToolSign")){
										JSONArray hcunitArray=bxObject.getJSONArray("repaireToolSign");
										hcunitSp = (Spinner) ((RelativeLayout) findViewById(R.id.sp_unit))
												.findViewById(R.id.spinner);

										hcunitIds = new String[hcunitArray.length()];
										hcunitValues = new String[hcunitArray.length()];

										for (int i = 0; i < hcunitArray.length(); i++) {
											tempObject = hcunitArray.getJSONObject(i);
											hcunitIds[i] = tempObject
													.getString("select_code");
											hcunitValues[i] = tempObject
													.getString("select_value");
										}
										ArrayAdapter<String> adapter = new ArrayAdapter<String>(
												ZwbaoxiuViewActivity.this,
												android.R.layout.simple_spinner_item,
												hcunitValues);

										adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

										hcunitSp.setAdapter(adapter);
										
									}
								}
								else{
									// Read-only mode shows the handler, the reply and a colored
									// status, then decides whether rating controls stay visible.
									info1.setVisibility(View.VISIBLE);
									info2.setVisibility(View.GONE);
									createTextView(R.id.wxr,
											"repaire_user_name");// 维修人
									createTextView(R.id.hfxx, "reply_content");
									// Turns the status code into HTML, for example "2" becomes red
									// outsourced text and any unknown code shows as blue pending,
									// which Html.fromHtml renders.
									if ("1".equals(restatus)) {
										restatus = "处理完毕";
									} else if ("2".equals(restatus)) {
										restatus = "<font color='red'>"
												+ "已委外处理" + "</font>";
									} else if ("3".equals(restatus)) {
										restatus = "<font color='red'>"
												+ "不能处理" + "</font>";
									} else if ("4".equals(restatus)) {
										restatus = "<font color='blue'>"
												+ "正在处理中" + "</font>";
									} else {
										restatus = "<font color='blue'>"
												+ "待处理" + "</font>";
									}
									((TextView) findViewById(R.id.wxzt))
											.setText(Html.fromHtml(restatus));
									// 处理人的权限才比操作操作 如果已经处理则不允许处理
									
									String appraiset = bxObject
											.getString("appraise");// 评价级别
									String replyStatus = bxObject.getString("reply_status");
									// A handler who has not finished sees the rating inputs
									// without any previous rating shown; this branch cannot be
									// reached in practice, since the same condition already led to
									// processing mode above.
									if((!"1".equals(replyStatus))&&(isRepaireUser||bxObject.getBoolean("isRepaireClassMng"))){ 
										layout_pjjg.setVisibility(View.GONE);
										layout_pjnr.setVisibility(View.GONE);
										ok_btn.setVisibility(View.VISIBLE);
									
									}
									else{
										// Pending or in-progress requests cannot be rated yet, so
										// all rating inputs are hidden.
										if(("0".equals(replyStatus) || "4".equals(replyStatus))){
											pingj.setVisibility(View.GONE);
											ratingGroup.setVisibility(View.GONE);
											layout_pj.setVisibility(View.GONE);
											layout_bz.setVisibility(View.GONE);
											
											
										}
										else{
												// An appraise of "-1" means not yet rated; only the
												// applicant, a module manager or a class manager
												// then gets the rating inputs and the confirm
												// button.
												if(appraiset.equals("-1")){//未进行过评价
													//评价人
													if(bxObject.getBoolean("isApplyUser")||bxObject.getBoolean("isMoudleMng")||array.getJSONObject(0).getBoolean("isRepaireClassMng")){
														//isApplyUser==true为评价人
														layout_pjjg.setVisibility(View.GONE);
														layout_pjnr.setVisibility(View.GONE);
														ok_btn.setVisibility(View.VISIBLE);
													}
													else{
														pingj.setVisibility(View.GONE);
														layout_bz.setVisibility(View.GONE);
														ratingGroup.setVisibility(View.GONE);
														layout_pj.setVisibility(View.GONE);
													}
												}
												else{
													// An existing rating is shown read-only, with its
													// remark and a level icon beside the result label.
													pingj.setVisibility(View.GONE);
													layout_bz.setVisibility(View.GONE);
													ratingGroup.setVisibility(View.GONE);
													layout_pj.setVisibility(View.GONE);
													layout_pjjg.setVisibility(View.VISIBLE);
													String value=bxObject
															.getString("appraise_remark");//备注
													// Skips an empty remark and the literal "null" that
													// a JSON null becomes through getString.
													if(value!=null&&value.length()!=0&&!value.equals("null")){
														txt_pjnr.setText(value);
													}
													 Drawable  levelIcon=null;
													 if("0".equals(appraiset)){
														 levelIcon = getResources().getDrawable(R.drawable.level0);
													 }
													 else if("1".equals(appraiset)){
														 levelIcon = getResources().getDrawable(R.drawable.level1);
													 }
													 else if("2".equals(appraiset)){
														 levelIcon = getResources().getDrawable(R.drawable.level2);
													 }
													
													 // Codes other than "0" to "2" leave levelIcon null,
													 // so no icon is drawn.
													 if(levelIcon!=null){
					
														 // 调用setCompoundDrawables时，必须调用Drawable.setBounds()方法,否则图片不显示
														 levelIcon.setBounds(0, 0, levelIcon.getMinimumWidth(), levelIcon.getMinimumHeight());
														 txt_pjjg.setCompoundDrawables(null, null, levelIcon, null);}
													 
												}
												
												
										}
									}
									
										
								}
								
						}
						} catch (JSONException e) {
							UIHelper.closeProgressDialog();
							Log.d(TAG, "====JSONException===" + e.toString());
							UIHelper.showTip(ZwbaoxiuViewActivity.this,getResources().getString(R.string.data_error));
						} 
							// Runs after the try block whether or not it threw, so the dialog is
							// closed again even on the early-return paths.
							UIHelper.closeProgressDialog();
					}
					
					
				
			});
		} else {
			UIHelper.closeProgressDialog();
			UIHelper.showTip(ZwbaoxiuViewActivity.this, getResources().getString(R.string.neterror));
		}

	}

	/**
	 * Submits the chosen level and the remark text; an unrated submit sends pjlevle's current
	 * text, which is empty if no button was chosen.
	 */
	public void savepj() {
		String pjyj = pingj.getText().toString();
		// Relies on the network state recorded during the last load; without it only the network
		// error tip appears.
		if (needUpdate) {
			UIHelper.showProgressDialog(ZwbaoxiuViewActivity.this);
			Map<String, String> params = new HashMap<String, String>();
			params.put("service", "OaMobileBP.saveRepaireAppraise");
			params.put("repaire_id", bxid);
			params.put("appraise", pjlevle.getText().toString());
			params.put("appraise_remark", pjyj);
			Log.d(TAG, "params====" + params.toString());
			ApiClient.getGeneralJson(ZwbaoxiuViewActivity.this, params, new ApiCallback() {

				@Override
				public void onSuccess(JSONModel jsonModel) {

				}
				@Override
				public void onSuccessToJson(JSONObject jsonobject) {
					Log.d(TAG, "jsonobject====" + jsonobject);
					try {
						UIHelper.closeProgressDialog();
						if ("0".equals(jsonobject.getString("statusCode"))) {
							UIHelper.showTip(ZwbaoxiuViewActivity.this, "评价成功");
							// After a successful rating the activity closes without setting a
							// result, unlike saveCl.
							finish();
						} else {
							UIHelper.showTip(ZwbaoxiuViewActivity.this, "评价提交失败");
						}
					} catch (JSONException e) {
						UIHelper.closeProgressDialog();
						Log.d(TAG, "====JSONException===" + e.toString());
						UIHelper.showTip(ZwbaoxiuViewActivity.this,getResources().getString(R.string.data_error));
					}
				}
				
				@Override
				public void onFail() {
					UIHelper.closeProgressDialog();
					UIHelper.showTip(ZwbaoxiuViewActivity.this, getResources().getString(R.string.service_error));
				}
			});

		}
		else{
			UIHelper.closeProgressDialog();
			UIHelper.showTip(ZwbaoxiuViewActivity.this, getResources().getString(R.string.neterror));
		}

	}

	/**
	 * Sends the processing form: the selected status code and label, the handler, optional
	 * consumable codes, the count and the reply, plus the loaded title, memo and class.
	 */
	public void saveCl() {
		try {
		numTv = (EditText) findViewById(R.id.edt_num);
		edt_rep = (EditText) findViewById(R.id.edt_rep);
		String num = numTv.getText().toString();
		// The state and people arrays exist only if their lists were loaded; when they were not,
		// the null access throws and the outer catch shows the data error tip.
		if(stateIds.length==0||peopleIds.length==0){
			UIHelper.showTip(ZwbaoxiuViewActivity.this, "处理维修数据初始化错误！");
			return;
		}
		if (needUpdate) {
			UIHelper.showProgressDialog(ZwbaoxiuViewActivity.this);
			Map<String, String> params = new HashMap<String, String>();
			params.put("service", "OaMobileBP.disposeApplyRepaire");
			params.put("repaire_id", bxid);
			// The spinner's selected position indexes the parallel arrays, so replymemo gets the
			// status label and replystatus gets its code.
			params.put("replymemo", stateValues[stateSp.getSelectedItemPosition()]);
			params.put("replystatus", stateIds[stateSp.getSelectedItemPosition()]);
			
			params.put("repaireuser", peopleIds[peopleSp.getSelectedItemPosition()]);
			// Consumable name and unit are optional and are sent as s1 and s2 only when their
			// lists had entries.
			if(hcnameIds!=null&&hcnameIds.length!=0)
			{params.put("s1", hcnameIds[hcnameSp.getSelectedItemPosition()]);}
			if(hcunitIds!=null&&hcunitIds.length!=0)
			{params.put("s2", hcunitIds[hcunitSp.getSelectedItemPosition()]);}
			params.put("replycontent", edt_rep.getText().toString());
			
			// Sends the displayed reason text back as replyreson, together with the title, memo
			// and class saved during loading.
			params.put("replyreson", bxyy.getText().toString());
			params.put("repairetopic",thremString);
			params.put("memo", memoString);
			params.put("classid", classid);
			params.put("i2", num);
			Log.d(TAG, "params====" + params.toString());
			ApiClient.getGeneralJson(ZwbaoxiuViewActivity.this, params, new ApiCallback() {

				@Override
				public void onSuccess(JSONModel jsonModel) {

				}
				@Override
				public void onSuccessToJson(JSONObject jsonobject) {
					Log.d(TAG, "jsonobject====" + jsonobject);
					try {
						UIHelper.closeProgressDialog();
						if ("0".equals(jsonobject.getString("statusCode"))) {
							UIHelper.showTip(ZwbaoxiuViewActivity.this, "处理成功");
							// RESULT_OK tells the caller the request was processed, so it can
							// refresh its data.
							setResult(RESULT_OK);
							finish();
						} else {
							UIHelper.showTip(ZwbaoxiuViewActivity.this, "处理失败");
						}
					} catch (JSONException e) {
						UIHelper.closeProgressDialog();
						Log.d(TAG, "====JSONException===" + e.toString());
						UIHelper.showTip(ZwbaoxiuViewActivity.this,getResources().getString(R.string.data_error));
					}

				}
				@Override
				public void onFail() {
					UIHelper.closeProgressDialog();
					UIHelper.showTip(ZwbaoxiuViewActivity.this, getResources().getString(R.string.service_error));
				}
			});

		} else {
			UIHelper.closeProgressDialog();
			UIHelper.showTip(ZwbaoxiuViewActivity.this,getResources().getString(R.string.neterror));
		} 
		
		}catch (Exception e) {
		UIHelper.showTip(ZwbaoxiuViewActivity.this,getResources().getString(R.string.data_error));
		
	}
	}

}
