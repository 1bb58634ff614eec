/*
 * Shows a directory of departments and their users as an expandable tree, with a name search over
 * the same data. The directory JSON is held in tongxunlu_ywlxr_json. loadYwlxr fills it from the
 * local store under the key in code, and falls back to downtxl when nothing is stored. downtxl
 * downloads the JSON, stores it and renders it. The tree, the search and both click handlers all
 * read that one object. Clicking a user row in the tree or in the results opens
 * TongxunluInfoActivity with a Hashtable of that user's details.
 */
package com.elvifen.eduapp.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elvifen.eduapp.BaseActivity;
import com.elvifen.eduapp.R;
import com.elvifen.eduapp.adapter.TxlJigouTreeAdapter;
import com.elvifen.eduapp.adapter.TxlSearchAdapter;
import com.elvifen.eduapp.models.JSONModel;
import com.elvifen.eduapp.utils.ApiCallback;
import com.elvifen.eduapp.utils.ApiClient;
import com.elvifen.eduapp.utils.Logger;
import com.elvifen.eduapp.utils.Networkstate;
import com.elvifen.eduapp.utils.NodeJson;
import com.elvifen.eduapp.utils.StringUtils;
import com.elvifen.eduapp.utils.UIHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainOuterTXLActivity extends BaseActivity {
	private String userid;
	/**
	 * Matches from the latest non-empty search. It is replaced with a new list on each search that
	 * finds something.
	 */
	private List<Hashtable> listsearch;
	private ListView jgList;// 机构列表
	/**
	 * Parsed directory response, with users under message.departmentuserlst[i].userlst. It stays
	 * null until the stored copy or a download supplies it, and searchTxl does nothing with it
	 * while null.
	 */
	private JSONObject tongxunlu_ywlxr_json;

	private SharedPreferences sharedPreferences;
	private ListView searchListView;// 搜索列表
	private TxlSearchAdapter searchadapter;

	private LinearLayout searchLayout;
	private View backBtn;

	public boolean myscrolls = false;
	/**
	 * Storage key for the directory, a prefix plus userid, so each directory type is stored apart
	 * for each userid value.
	 */
	public String code = "";
	public static final String TAG = "jw";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main_my_txl);
		initTopView(this);

		top_title_txt.setText("更多学校");

		this.top_imgbtnr.setVisibility(View.VISIBLE);
		this.top_imgbtnl.setVisibility(View.VISIBLE);

		// setCompoundDrawables draws nothing sensible unless the drawable already has bounds, so
		// the bounds are set to the intrinsic minimum size first.
		Drawable img = getResources().getDrawable(R.mipmap.blue_refresh_btn);
		img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
		this.top_imgbtnl.setCompoundDrawables(img, null, null, null);

		Drawable imgr = getResources().getDrawable(R.mipmap.blue_search_btn);
		imgr.setBounds(0, 0, imgr.getMinimumWidth(), imgr.getMinimumHeight());
		this.top_imgbtnr.setCompoundDrawables(imgr, null, null, null);

		initSearchView(this);// 初始化搜索控件

		// 搜索内容监听
		this.search_value_edt.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The clear button is shown only while there is text. Every edit reruns searchTxl,
				// so emptying the box switches back to the tree.
				if (StringUtils.isNull(s.toString())) {
					search_clear_btn.setVisibility(View.GONE);
				} else {
					search_clear_btn.setVisibility(View.VISIBLE);
				}
				searchTxl(s.toString(), tongxunlu_ywlxr_json);
			}
		});

		searchLayout = (LinearLayout) findViewById(R.id.txl_search_layout);// 整个搜索布局
		searchListView = (ListView) findViewById(R.id.txl_search_listview);// 搜索后显示列表

		searchListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// 当前登录用户的id，点击后不跳转
						TextView tv = (TextView) view
								.findViewById(R.id.userid_tv);

						// Rows whose userid_tv text equals userid do nothing. The other details
						// are read back from the row's view texts and tags, not from listsearch.
						if (!userid.equals(tv.getText().toString())) {
							Hashtable htuser = new Hashtable();

							htuser.put("userid", tv.getText().toString());
							htuser.put("photo", ((ImageView) view.findViewById(R.id.head_iv)).getTag().toString());
							htuser.put("phone", ((TextView) view.findViewById(R.id.userid_tv)).getTag().toString());
							htuser.put("email", ((TextView) view.findViewById(R.id.name_tv)).getTag().toString());
							htuser.put("name", ((TextView) view.findViewById(R.id.name_tv)).getText().toString());
							htuser.put("tel", ((TextView) view.findViewById(R.id.sign_tv)).getTag().toString());
							// These three keys are sent as empty strings, although searchTxl
							// collects them for each match.
							htuser.put("zcms", "");
							htuser.put("zwms", "");
							htuser.put("sex", "");

							Intent intent = new Intent();
							intent.putExtra("ryinfo", htuser);
							intent.putExtra("userid", tv.getText().toString());
							intent.setClass(MainOuterTXLActivity.this,TongxunluInfoActivity.class);
							startActivity(intent);
						}
					}
				});
		// 加载title
		top_title_txt.setText(getIntent().getExtras().getString("title"));

		// 当前登录人的信息
		sharedPreferences = getSharedPreferences(
				"ELVIFEN_NEWAPP_SP", Context.MODE_PRIVATE);

		// 初始加载当前用户
		userid = sharedPreferences.getString("", "");
 
		// code must be settled here, before loadYwlxr runs at the end of onCreate, because
		// loadYwlxr and downtxl use it as the storage key. Type "3" also reveals btn1.
		if ("3".equals(getIntent().getExtras().getString("type"))) {
			code = "mytxl"+ userid;
			((Button) findViewById(R.id.btn1)).setVisibility(View.VISIBLE);
		} else {
			code = "outertxl"+ userid;
		}

		jgList = (ListView) findViewById(R.id.ywjglist_view);

		// Every tap toggles the row's expansion. A tap on a row marked "1" in tvIsuser whose
		// tvPadding text is not userid also opens the details screen.
		jgList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.d(TAG, "==onItemClick===" + position);

				TextView tv = (TextView) view.findViewById(R.id.tvPadding);
				Log.d(TAG, "==view===" + tv.getText());

				TextView tvuser = (TextView) view.findViewById(R.id.tvIsuser);
				String isuser = tvuser.getText().toString();

				Log.d(TAG, "==isuser===" + isuser);

				if ("1".equals(isuser)
						&& !userid.equals(tv.getText().toString())) {
					String cuserid = tv.getText().toString();
					Hashtable htuser = new Hashtable();
					try {
						// The user is looked up by id in the full departmentuserlst. If the JSON
						// is malformed, htuser stays an empty Hashtable and the details screen
						// still opens with it.
						JSONArray jsonyw = tongxunlu_ywlxr_json.getJSONObject(
								"message").getJSONArray("departmentuserlst");

						Log.d(TAG, "==jsonyw===" + jsonyw);
						NodeJson nodejson = new NodeJson();
						htuser = nodejson.getTxlUserJson(jsonyw, cuserid);
					} catch (JSONException e) {
						Log.d(TAG, "===ItemClickListener=JSONException===" + e.toString());
					}

					Log.d(TAG, "==htuser===" + htuser.toString());

					Intent intent = new Intent();
					intent.putExtra("ryinfo", htuser);
					intent.setClass(MainOuterTXLActivity.this,TongxunluInfoActivity.class);
					startActivity(intent);
				}
				((TxlJigouTreeAdapter) parent.getAdapter()).ExpandOrCollapse(position);
			}
		});//end onItemClick

		// 获取医务联系人数据
		loadYwlxr();
	}

	// 刷新
	@Override
	public void needRefresh() {
		// Re-downloads like imgbtnLeft, but starts no spin animation or progress dialog first.
		downtxl();
	}

	// 添加单位
	public void add(View view) {
		int requestCode = 5;
		Intent intent = new Intent(this, MainMyTXLAddGroupActivity.class);
		// The chosen group comes back through onActivityResult with request code 5.
		startActivityForResult(intent, requestCode);
	}
	
	// 刷新 左侧按钮事件
	@Override
	public void imgbtnLeft(View view) {
		this.top_imgbtnl.startAnimation(AnimationUtils.loadAnimation(this,
				R.anim.rotate360));
		// Loading
		UIHelper.showProgressDialog(this);

		// Always goes to the network and skips the stored copy. The animation and the dialog are
		// stopped in downtxl's callbacks.
		downtxl();
	}

	// 显示搜索 右侧按钮事件
	@Override
	public void imgbtnRight(View view) {
		// 显示搜索按钮
		showSearchView();
		// 搜索的时候隐藏该列表
		if (searchLayout.getVisibility() == View.VISIBLE) {
			// When results are on screen, they are hidden and the tree is shown again while the
			// search bar opens.
			searchLayout.setVisibility(View.GONE);
			jgList.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void search(View view) {
		searchTxl(search_value_edt.getText().toString(), tongxunlu_ywlxr_json);
	}

	// 搜索通讯录列表_ywlxr_json
	public void searchTxl(String value, JSONObject jsonObject) {
		try {
			// An empty query resets intserach to 0, so the next non-empty search builds a fresh
			// adapter instead of refreshing the old one.
			if (StringUtils.isNull(value)) {
				intserach = 0;
				searchLayout.setVisibility(View.GONE);
				jgList.setVisibility(View.VISIBLE);
			} else if (jsonObject != null) {
				// Expects message.departmentuserlst, where each entry holds a userlst array. A
				// missing key ends the search through JSONException, and the lists stay as they
				// were. Before the directory has loaded there is nothing to search.
				JSONArray jsonArray = jsonObject.getJSONObject("message")
						.getJSONArray("departmentuserlst");

				List<Hashtable> list = new ArrayList<Hashtable>();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONArray array = jsonArray.getJSONObject(i).getJSONArray(
							"userlst");
					Logger.d("array=" + array);
					for (int j = 0; j < array.length(); j++) {
						JSONObject jObject = array.getJSONObject(j);
						Logger.d("jObject=" + jObject);
						// The match is a case-sensitive substring test on user_name or
						// user_short_cnname. For example, "Li" matches "Li Wei" but not "li wei".
						// Every field is read with getString, so one matched user missing a key
						// throws and abandons the whole search.
						if (jObject.getString("user_name").indexOf(value) >= 0
								|| jObject.getString("user_short_cnname")
										.indexOf(value) >= 0) {
							Hashtable cv = new Hashtable();
							cv.put("userid", jObject.getString("user_id"));
							cv.put("xmjp",jObject.getString("user_short_cnname"));

							cv.put("phone", jObject.getString("user_mobile"));
							cv.put("tel", jObject.getString("user_tel"));
							cv.put("email", jObject.getString("user_email"));
							cv.put("name", jObject.getString("user_name"));
							cv.put("photo", jObject.getString("user_photo"));
							cv.put("sex", jObject.getString("user_sex"));

							cv.put("zcms", jObject.getString("user_doctor_professional"));

							cv.put("zwms", jObject.getString("user_doctor_duties"));

							// A user listed under two departments is added twice.
							list.add(cv);
						}
					}
				}

				Logger.d("====searchTxl====list="+list.size());
				//对关键字 与搜索结果比较是否有数据
				if (list.size() > 0) {
					listsearch = new ArrayList<Hashtable>();
					listsearch.addAll(list);

					// 切换列表
					jgList.setVisibility(View.GONE);
					searchLayout.setVisibility(View.VISIBLE);
					// The first search after a reset, or with no adapter yet, creates the adapter.
					// Later searches hand the new list to refList.
					if (intserach == 0 || searchadapter == null) {
						searchadapter = new TxlSearchAdapter(this,listsearch, searchListView);
						searchListView.setAdapter(searchadapter);
					} else {// 执行更新操作
						if (searchadapter != null) {
							searchadapter.refList(listsearch);
						}
					}
				} else {
					searchLayout.setVisibility(View.GONE);
					jgList.setVisibility(View.VISIBLE);
					// With no match, the tree comes back and a tip is shown.
					UIHelper.showTip(this, getResources().getString(R.string.searcherror_people));
				}
				// intserach counts every non-empty search that ran, including ones with no match.
				intserach++;
			}
		} catch (JSONException e) {
			Logger.d("====JSONException===" + e.toString());
		}
	}

	/**
	 * 获取医务联系人的数据
	 */
	public void loadYwlxr() {
		try {
			top_imgbtnl.startAnimation(AnimationUtils.loadAnimation(this,R.anim.rotate360));
			UIHelper.showProgressDialog(this);

			String txljson = getDataFromSQLite(code, sharedPreferences);
			Log.d(TAG, "====txlywlxr="+txljson);

			// An empty result leaves the field as it was, so a directory already in memory is
			// rendered again rather than downloaded.
			if (!txljson.equals("")) {
				tongxunlu_ywlxr_json = new JSONObject(txljson);
			}

			if (tongxunlu_ywlxr_json == null) {
				downtxl();
			} else {
				// 初始化数据
				initDataYwlxr();
			}
		} catch (JSONException e) {
			// Unparseable stored JSON only stops the spinner. It does not fall back to a download.
			Log.d(TAG, "====JSONException===" + e.toString());
			top_imgbtnl.clearAnimation();
			// 关闭加载框
			UIHelper.closeProgressDialog();
		}
	}

	/** 
	 * 下载通讯录
	 */
	private void downtxl() {
		// When offline, the spinner and dialog are stopped and a network tip is shown, without
		// touching the data.
		if (Networkstate.isNetworkAvailable(this)) {

			Map<String, String> params = new HashMap<String, String>();
			params.put("service", "userMobileBP.getDepartmentAndUser");
			params.put("type", getIntent().getExtras().getString("type"));
			// usertype falls back to "-1" when USER_TYPE was never saved.
			params.put("usertype",sharedPreferences.getString("USER_TYPE", "-1"));
			Logger.d(params);

			ApiClient.getGeneralJson(this, params, new ApiCallback() {

				@Override
				public void onSuccessToJson(final JSONObject jsonobject) {
					try {
						// Only statusCode "0" counts as success. The response is stored under code
						// before rendering, so the next loadYwlxr can use it.
						if ("0".equals(jsonobject.getString("statusCode"))) {
							tongxunlu_ywlxr_json = jsonobject;
							Logger.d(jsonobject);
							saveDataToSQLite(MainOuterTXLActivity.this, code,sharedPreferences, jsonobject);

							initDataYwlxr();
						} else {
							UIHelper.showTip(MainOuterTXLActivity.this, getResources().getString(R.string.data_error));
						}
						
						// Runs on every JSON outcome. initDataYwlxr also closes the dialog on
						// success, so closing it twice must be harmless.
						top_imgbtnl.clearAnimation();
						// 关闭加载框
						UIHelper.closeProgressDialog();
					} catch (JSONException e) {
						UIHelper.showTip(MainOuterTXLActivity.this, getResources().getString(R.string.data_error));
						
						top_imgbtnl.clearAnimation();
						// 关闭加载框
						UIHelper.closeProgressDialog();
					}
				}

				@Override
				public void onSuccess(JSONModel jsonModel) {
				}

				@Override
				public void onFail() {
					top_imgbtnl.clearAnimation();
					// 关闭加载框
					UIHelper.closeProgressDialog();

					UIHelper.showTip(MainOuterTXLActivity.this, getResources().getString(R.string.service_error));
				}
			});

		} else {
			top_imgbtnl.clearAnimation();
			// 关闭加载框
			UIHelper.closeProgressDialog();
			// 网络错误提示
			UIHelper.showTip(this, getResources().getString(R.string.neterror));
		}
	}

	/**
	 * 初始化通讯录数据
	 */
	public void initDataYwlxr() {
		try {
			// When departmentuserlst is missing, the spinner stops and a search-error tip is shown
			// instead of a tree.
			if (!StringUtils.validateResult(tongxunlu_ywlxr_json,"departmentuserlst")) {
				// 关闭加载框
				UIHelper.closeProgressDialog();
				top_imgbtnl.clearAnimation();
				UIHelper.showTip(this, getResources().getString(R.string.searcherror));
			} else {
				JSONArray jsonyw = tongxunlu_ywlxr_json.getJSONObject("message").getJSONArray("departmentuserlst");

				NodeJson dj = new NodeJson();
				// NodeJson turns departmentuserlst into the tree nodes. The adapter shows
				// checkboxes, opens level 1, and uses the two mipmaps as its expand and collapse
				// icons.
				TxlJigouTreeAdapter ta = new TxlJigouTreeAdapter(this,dj.getDataJson(jsonyw, this),jgList);
				ta.setCheckBox(true);
				ta.setExpandedCollapsedIcon(R.mipmap.login_more, R.mipmap.more_btn);
				ta.setExpandLevel(1);
				jgList.setAdapter(ta);
				UIHelper.closeProgressDialog();
				top_imgbtnl.clearAnimation();
			}
		} catch (JSONException e) {
			Log.d(TAG, "====JSONException===" + e.toString());
			// 关闭加载框
			UIHelper.closeProgressDialog();
			top_imgbtnl.clearAnimation();
			UIHelper.showTip(this, getResources().getString(R.string.data_error));
		}

	}

}
