/*
 * Lets the user pick the parties responsible for a workflow step from three tabbed lists (people,
 * departments and groups) and sends the picks back by broadcast. onCreate reads step ids and
 * comma-separated defaults from the Intent, builds default rows per type, then calls loadzrr. The
 * loadzrr callback, guided by the type list the server returns, chains into loadbm and loadryz.
 * Each loader queries the same service with a different type code and rebuilds its list's adapter
 * with the defaults prepended. The field show records the active tab, so typing, the search button
 * and the clear button reload only that tab. Confirming runs showSelected, which packs the checked
 * entries of all three lists into parallel comma-separated strings, broadcasts them and finishes.
 */
package com.elvifen.eduapp.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.elvifen.eduapp.BaseActivity;
import com.elvifen.eduapp.R;
import com.elvifen.eduapp.adapter.GwSelectAdapter;
import com.elvifen.eduapp.models.JSONModel;
import com.elvifen.eduapp.utils.ApiCallback;
import com.elvifen.eduapp.utils.ApiClient;
import com.elvifen.eduapp.utils.Networkstate;
import com.elvifen.eduapp.utils.Node;
import com.elvifen.eduapp.utils.NodeJson;
import com.elvifen.eduapp.utils.UIHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses widgets inherited from BaseActivity (the top bar and search bar fields); initTopView and
 * initSearchView are called in onCreate before any of those widgets is touched.
 */
public class GwselectRyActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Caller-supplied id, returned unchanged in the result broadcast.
	 */
	private String txtid = "";
	/**
	 * Step ids sent with every query; this one is also embedded as lnglcrwlzgxid in each selected
	 * entry's JSON text.
	 */
	private String lnglcrwlzgxids = "";
	private String lnglcbzids = "";
	private String lngywlzjbxxid = "";
	/**
	 * Comma-separated defaults read in step: the m-th entry of defaluttxt (name), defalutval (id)
	 * and defaultlx (type code 1 person, 2 department, 5 group) describe the same row.
	 */
	private String defaluttxt = "";
	/**
	 * Besides building defaults, the loaders use these ids to drop fetched rows that are already
	 * present as defaults.
	 */
	private String defalutval = "";
	private String defaultlx = "";
	/**
	 * Default rows per tab, built once in onCreate and prepended to the fetched rows on every
	 * reload.
	 */
	private List<Hashtable> listdefry;
	private List<Hashtable> listdefryz;
	private List<Hashtable> listdefbm;

	public static final String TAG = "jw";
	private SharedPreferences sharedPreferences;
	/**
	 * Accumulates one JSON object text per selected entry, joined by commas without enclosing
	 * brackets.
	 */
	private String txtsvae;
	private String txtname;
	private Button btnry, btnbm, btnryz;
	private ListView ryList;// 用户信息listview
	private ListView ryzList;// 人员组信息列表
	private ListView bmList;// 部门信息列表

	/**
	 * Searched with indexOf for "2" and "3" to decide which extra tabs appear; it stays empty
	 * until a people load parses successfully.
	 */
	private String chrczzlxlst = "";// 服务端返回的可选办理对象类型列表

	/**
	 * Active tab: "1" people, "2" departments, "3" groups. Any other value makes the reload
	 * dispatchers do nothing.
	 */
	private String show = "1";
	/**
	 * When "1", showSelected refuses more than one pick.
	 */
	private String flag = "";

	/**
	 * Counts picked entries across all three lists; showSelected does not reset it at the start.
	 */
	public int num = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gwselectry);
		initTopView(this);
		top_title_txt.setText("选择责任对象");
		top_sure_btn.setText(getString(R.string.sure));
		top_imgbtnr.setVisibility(View.INVISIBLE);
		top_imgbtnl.setVisibility(View.VISIBLE);
		Drawable drawablel = getResources().getDrawable(
				R.mipmap.blue_search_btn);
		drawablel.setBounds(0, 0, drawablel.getMinimumWidth(),
				drawablel.getMinimumHeight());
		top_imgbtnl.setCompoundDrawables(drawablel, null, null, null);
		Drawable drawabler = getResources().getDrawable(
				R.mipmap.blue_create_btn);
		drawabler.setBounds(0, 0, drawabler.getMinimumWidth(),
				drawabler.getMinimumHeight());
		top_imgbtnr.setCompoundDrawables(drawabler, null, null, null);
		top_sure_btn.setVisibility(View.VISIBLE);
		top_sure_btn.setText("确定");

		initSearchView(this);
		search_value_edt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String text = s.toString();
				Log.d(TAG, "====afterTextChanged====text=" + text);
				// An empty box only hides the clear button and triggers no reload, which is why
				// the clear-button handler reloads by itself.
				if (text.length() == 0) {
					search_clear_btn.setVisibility(View.GONE);
				} else {
					search_clear_btn.setVisibility(View.VISIBLE);

					// Every non-empty edit re-queries the active tab with the whole text as
					// keywords, so each keystroke sends a request.
					if ("1".equals(show)) {
						loadzrr();
					} else if ("2".equals(show)) {
						loadbm();
					} else if ("3".equals(show)) {
						loadryz();
					}
				}
			}
		});

		// These extras feed every query and the defaults below; the split further down needs the
		// three default extras to be present.
		txtid = getIntent().getStringExtra("txtid");
		flag = getIntent().getStringExtra("flag");
		log("flag=" + flag);
		lnglcrwlzgxids = getIntent().getStringExtra("lnglcrwlzgxids");
		lnglcbzids = getIntent().getStringExtra("lnglcbzids");
		lngywlzjbxxid = getIntent().getStringExtra("lngywlzjbxxid");
		defaluttxt = getIntent().getStringExtra("defaulttxt");
		defalutval = getIntent().getStringExtra("defaultval");
		defaultlx = getIntent().getStringExtra("defaultlx");
		Log.d(TAG, "txtid===========" + txtid);
		Log.d(TAG, "defalutval===========" + defalutval);

		sharedPreferences = getSharedPreferences("ELVIFEN_NEWAPP_SP",
				MODE_PRIVATE);
		btnry = (Button) findViewById(R.id.selry_btn);
		btnry.setOnClickListener(this);
		btnbm = (Button) findViewById(R.id.selzzjg_btn);
		btnbm.setOnClickListener(this);
		btnryz = (Button) findViewById(R.id.selryz_btn);
		btnryz.setOnClickListener(this);

		ryList = (ListView) findViewById(R.id.selectry_list);
		ryzList = (ListView) findViewById(R.id.selectryz_list);
		bmList = (ListView) findViewById(R.id.selectbm_list);
		// All three lists handle taps the same way: a tap only expands or collapses the node,
		// while ticking is left to the check boxes the loaders enable with setCheckBox(true).
		ryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				Log.d(TAG, "==onItemClick===" + position);
				GwSelectAdapter adapter = (GwSelectAdapter) parent.getAdapter();
				adapter.ExpandOrCollapse(position);
			}
		});
		ryzList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				Log.d(TAG, "==onItemClick===" + position);
				GwSelectAdapter adapter = (GwSelectAdapter) parent.getAdapter();
				adapter.ExpandOrCollapse(position);
			}
		});
		bmList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				Log.d(TAG, "==onItemClick===" + position);
				GwSelectAdapter adapter = (GwSelectAdapter) parent.getAdapter();
				adapter.ExpandOrCollapse(position);
			}
		});

		// An empty string splits into one empty element, which matches no type code, so no
		// defaults are built. Example: defaultval "7,9", defaulttxt "A,B", defaultlx "1,2" gives
		// row (7, A) in listdefry and row (9, B) in listdefbm.
		String[] defryid = defalutval.split(",");
		String[] defryname = defaluttxt.split(",");
		String[] defrylx = defaultlx.split(",");
		listdefry = new ArrayList<Hashtable>();
		listdefryz = new ArrayList<Hashtable>();
		listdefbm = new ArrayList<Hashtable>();
		// defrylx drives the loop, so defryid and defryname must have at least as many elements as
		// it has.
		for (int m = 0; m < defrylx.length; m ++) {
			if (defrylx[m].equals("1")) {
				Hashtable ht = new Hashtable<>();
				Log.d(TAG, "defryname=m====" + defryname[m]);
				ht.put("userid", defryid[m]);
				ht.put("name", defryname[m]);
				ht.put("photo", "");
				ht.put("phone", "");
				// Defaults carry isxz "1"; rows fetched in the loaders carry "0".
				ht.put("isxz", "1");
				listdefry.add(ht);
			}
			if (defrylx[m].equals("2")) {
				Hashtable ht = new Hashtable<>();
				Log.d(TAG, "defryname=m====" + defryname[m]);
				ht.put("userid", defryid[m]);
				ht.put("name", defryname[m]);
				ht.put("photo", "");
				ht.put("phone", "");
				ht.put("isxz", "1");
				listdefbm.add(ht);
			}
			if (defrylx[m].equals("5")) {
				Hashtable ht = new Hashtable<>();
				Log.d(TAG, "defryname=m====" + defryname[m]);
				ht.put("userid", defryid[m]);
				ht.put("name", defryname[m]);
				ht.put("photo", "");
				ht.put("phone", "");
				ht.put("isxz", "1");
				listdefryz.add(ht);
			}
		}

		// The first load is always the people tab; its callback decides whether the department and
		// group tabs are loaded.
		loadzrr();
	}

	@Override
	public void sure(View v) {
		txtsvae = "";
		showSelected();
	}

	@Override
	public void search(View v) {
		// Reloads only the active tab with the current search text.
		if ("1".equals(show)) {
			loadzrr();
		} else if ("2".equals(show)) {
			loadbm();
		} else if ("3".equals(show)) {
			loadryz();
		}
	}

	@Override
	public void imgbtnLeft(View v) {
		showSearchView();
	}

	@Override
	public void onClick(View v) {
		// Each tab button shows its own list, gives its button fenzu_p_bg and the others
		// fenzu_c_bg, and records the tab in show. Adapters are not touched, so ticks made in
		// hidden lists survive a tab switch.
		int id = v.getId();
		if (id == R.id.selry_btn) {
			ryList.setVisibility(View.VISIBLE);
			ryzList.setVisibility(View.GONE);
			bmList.setVisibility(View.GONE);
			btnry.setBackgroundResource(R.drawable.fenzu_p_bg);
			btnbm.setBackgroundResource(R.drawable.fenzu_c_bg);
			btnryz.setBackgroundResource(R.drawable.fenzu_c_bg);
			show = "1";
		}
		if (id == R.id.selzzjg_btn) {
			ryList.setVisibility(View.GONE);
			ryzList.setVisibility(View.GONE);
			bmList.setVisibility(View.VISIBLE);
			btnry.setBackgroundResource(R.drawable.fenzu_c_bg);
			btnbm.setBackgroundResource(R.drawable.fenzu_p_bg);
			btnryz.setBackgroundResource(R.drawable.fenzu_c_bg);
			show = "2";
		}
		if (id == R.id.selryz_btn) {
			ryList.setVisibility(View.GONE);
			ryzList.setVisibility(View.VISIBLE);
			bmList.setVisibility(View.GONE);
			btnry.setBackgroundResource(R.drawable.fenzu_c_bg);
			btnbm.setBackgroundResource(R.drawable.fenzu_c_bg);
			btnryz.setBackgroundResource(R.drawable.fenzu_p_bg);
			show = "3";
		}
		// Emptying the text fires afterTextChanged, which skips reloading on empty text, so the
		// active tab is reloaded here to drop the keyword filter.
		if (id == R.id.txldel_btn) {
			search_value_edt.setText("");
			if ("1".equals(show)) {
				loadzrr();
			} else if ("2".equals(show)) {
				loadbm();
			} else if ("3".equals(show)) {
				loadryz();
			}
		}
	}

	/**
	 * 加载员工数据
	 */
	public void loadzrr() {
		// The dialog is closed on every path: no network, failure, JSON error, and the end of a
		// successful callback.
		UIHelper.showProgressDialog(this);
		if (Networkstate.isNetworkAvailable(this)) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("lnglcrwlzgxids", lnglcrwlzgxids);
			params.put("lnglcbzids", lnglcbzids);
			params.put("lngywlzjbxxid", lngywlzjbxxid);
			// Type "1" asks for people; loadbm sends "2" and loadryz "3". Only the first page, of
			// up to 2000 rows, is requested.
			params.put("chrczzlx", "1");
			params.put("keywords", search_value_edt.getText().toString());
			params.put("numperpage", "2000");
			params.put("currentpage", "1");
			params.put("service", "WorkFlowMobileBP.queryLcrwczzlst");
			log("" + params);

			ApiClient.getGeneralJson(this, params, new ApiCallback() {

				@Override
				public void onSuccessToJson(JSONObject jsonobject) {
					Log.d(TAG, "jsonobject=====" + jsonobject.toString().length());

					try {
						JSONObject jobject = jsonobject
								.getJSONObject("message");
						// If this key is missing, getString throws, the list building is skipped,
						// and the tab checks below run with the previous value.
						chrczzlxlst = jobject.getString("chrczzlxlst");

						List<Hashtable> list = new ArrayList<Hashtable>();
						if (jobject.has("lcrwczzlist")) {
							JSONArray jrray = jobject.getJSONArray("lcrwczzlist");
							String chrczzlx = jobject.getString("chrczzlx");

							// Rows are kept only when the server echoes the requested type.
							if (chrczzlx.equals("1")) {
								for (int i = 0; i < jrray.length(); i++) {
									JSONObject jsonry = jrray.getJSONObject(i);
									// Wrapping both sides in commas matches whole ids only. With
									// defalutval "12,34", id "3" looks for ",3," in ",12,34," and
									// is kept, while id "34" is dropped because its default row is
									// prepended below. The filter uses every default id, whatever
									// its type.
									if (("," + defalutval + ",").indexOf("," + jsonry.getString("id") + ",") < 0) {
										Hashtable ht = new Hashtable<>();
										ht.put("userid", jsonry.getString("id"));
										ht.put("name", jsonry.getString("name"));
										ht.put("photo", "");
										ht.put("phone", "");
										ht.put("isxz", "0");
										list.add(ht);
									}
								}
							}
						}

						Log.d(TAG, "list=====" + list.size());

						// Defaults are placed at the head of the list.
						list.addAll(0, listdefry);

						// When the combined list is empty the adapter is not replaced, so the list
						// keeps showing whatever the previous load put there.
						if (list.size() > 0) {
							Log.d(TAG, "===list.size=" + list.size());
							NodeJson dj = new NodeJson();
							// NodeJson.getDataForGw converts the flat rows into the node data the
							// adapter shows in ryList.
							GwSelectAdapter ta = new GwSelectAdapter(
									GwselectRyActivity.this, dj.getDataForGw(
									list, GwselectRyActivity.this), ryList);

							ta.setCheckBox(true);
							ta.setExpandedCollapsedIcon(R.drawable.group_unfold_arrow,
									R.drawable.group_fold_arrow);
							ta.setExpandLevel(1);
							ta.notifyDataSetChanged();
							ryList.setAdapter(ta);

							btnry.setVisibility(View.VISIBLE);
							ryList.setVisibility(View.VISIBLE);
							show = "1";
						}
					} catch (JSONException e2) {
						Log.d(TAG, "====JSONException===" + e2.toString());
						UIHelper.closeProgressDialog();
						UIHelper.showTip(GwselectRyActivity.this, getResources()
								.getString(R.string.data_error));
					}

					// The department tab appears when the server offers type 2 or department
					// defaults exist. If the people list is empty, the department list becomes
					// active. loadbm answers asynchronously, so bmList may still be empty at this
					// point.
					if (chrczzlxlst.indexOf("2") >= 0 || listdefbm.size() > 0) {
						btnbm.setVisibility(View.VISIBLE);
						loadbm();
						if (ryList.getCount() <= 0) {
							ryList.setVisibility(View.GONE);
							bmList.setVisibility(View.VISIBLE);
							btnbm.setBackgroundResource(R.drawable.fenzu_p_bg);
							btnryz.setBackgroundResource(R.drawable.fenzu_c_bg);
							show = "2";
						}
					}

					// The group tab becomes visible only when the people list shows nothing and the
					// department tab did not take over.
					if (chrczzlxlst.indexOf("3") >= 0 || listdefryz.size() > 0) {
						// The group button is shown whenever the server offers type 3 or group
						// defaults exist. The condition below only decides whether the group list
						// becomes the active one; the show check keeps a department takeover from
						// being overridden.
						btnryz.setVisibility(View.VISIBLE);
						loadryz();
						if (ryList.getCount() <= 0 && !"2".equals(show)) {
							ryList.setVisibility(View.GONE);
							bmList.setVisibility(View.GONE);
							ryzList.setVisibility(View.VISIBLE);
							btnryz.setBackgroundResource(R.drawable.fenzu_p_bg);
							show = "3";
						}
					}

					// Reached after a JSON error as well, so the close call can run twice.
					UIHelper.closeProgressDialog();
				}

				@Override
				public void onSuccess(JSONModel jsonModel) {
				}

				@Override
				public void onFail() {
					// Service failure leaves the previous list and tab state untouched.
					UIHelper.closeProgressDialog();
					UIHelper.showTip(GwselectRyActivity.this, getResources()
							.getString(R.string.service_error));
				}

			});

		} else {
			UIHelper.closeProgressDialog();
			UIHelper.showTip(this, getResources().getString(R.string.neterror));
		}
	}

	/**
	 * 加载部门数据
	 */
	public void loadbm() {
		// Same flow as loadzrr for departments, with type "2", filling bmList and without the tab
		// cascade.
		UIHelper.showProgressDialog(this);
		if (Networkstate.isNetworkAvailable(this)) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("lnglcrwlzgxids", lnglcrwlzgxids);
			params.put("lnglcbzids", lnglcbzids);
			params.put("lngywlzjbxxid", lngywlzjbxxid);
			params.put("chrczzlx", "2");
			params.put("keywords", search_value_edt.getText().toString());
			params.put("numperpage", "2000");
			params.put("currentpage", "1");
			params.put("service", "WorkFlowMobileBP.queryLcrwczzlst");

			ApiClient.getGeneralJson(this, params, new ApiCallback() {

				@Override
				public void onSuccessToJson(JSONObject jsonobject) {
					Log.d(TAG, "jsonobject==bm===" + jsonobject.toString());

					try {
						JSONObject jobject = jsonobject
								.getJSONObject("message");

						List<Hashtable> list = new ArrayList<Hashtable>();
						if (jobject.has("lcrwczzlist")) {
							JSONArray jrray = jobject.getJSONArray("lcrwczzlist");
							String chrczzlx = jobject.getString("chrczzlx");
							Log.d(TAG, "listdefbm=====" + list.size());
							// Only rows tagged "2" are kept; the id filter and the prepending of
							// listdefbm work as in loadzrr.
							if (chrczzlx.equals("2")) {
								for (int i = 0; i < jrray.length(); i++) {
									JSONObject jsonry = jrray.getJSONObject(i);
									if (("," + defalutval + ",").indexOf("," + jsonry.getString("id") + ",") < 0) {
										Hashtable ht = new Hashtable<>();
										ht.put("userid", jsonry.getString("id"));
										ht.put("name", jsonry.getString("name"));
										ht.put("photo", "");
										ht.put("phone", "");
										ht.put("isxz", "0");
										list.add(ht);
									}
								}
							}
						}

						Log.d(TAG, "listdefbm=====" + list.size());

						list.addAll(0, listdefbm);

						if (list.size() > 0) {
							Log.d(TAG, "===listdefbm.size=" + list.size());
							NodeJson dj = new NodeJson();
							GwSelectAdapter ta = new GwSelectAdapter(
									GwselectRyActivity.this, dj.getDataForGw(
									list, GwselectRyActivity.this), bmList);

							ta.setCheckBox(true);
							ta.setExpandedCollapsedIcon(R.drawable.group_unfold_arrow,
									R.drawable.group_fold_arrow);
							ta.setExpandLevel(1);
							ta.notifyDataSetChanged();
							bmList.setAdapter(ta);
						}
					} catch (JSONException e2) {
						Log.d(TAG, "====JSONException===" + e2.toString());
						// The close call after the try block runs again on this path.
						UIHelper.closeProgressDialog();
						UIHelper.showTip(GwselectRyActivity.this, getResources()
								.getString(R.string.data_error));
					}
					UIHelper.closeProgressDialog();
				}

				@Override
				public void onSuccess(JSONModel jsonModel) {
				}

				@Override
				public void onFail() {
					UIHelper.closeProgressDialog();
					UIHelper.showTip(GwselectRyActivity.this, getResources()
							.getString(R.string.service_error));
				}

			});

		} else {
			UIHelper.closeProgressDialog();
			UIHelper.showTip(this, getResources().getString(R.string.neterror));
		}
	}

	/**
	 * 加载人员组数据
	 */
	public void loadryz() {
		// Requests type "3" but accepts rows tagged "5" or "3". The defaults for this tab come
		// from type code "5" in onCreate, and picks from it are sent back as chrzrzlx "5".
		UIHelper.showProgressDialog(this);
		if (Networkstate.isNetworkAvailable(this)) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("lnglcrwlzgxids", lnglcrwlzgxids);
			params.put("lnglcbzids", lnglcbzids);
			params.put("lngywlzjbxxid", lngywlzjbxxid);
			params.put("chrczzlx", "3");
			params.put("keywords", search_value_edt.getText().toString());
			params.put("numperpage", "2000");
			params.put("currentpage", "1");
			params.put("service", "WorkFlowMobileBP.queryLcrwczzlst");

			ApiClient.getGeneralJson(this, params, new ApiCallback() {

				@Override
				public void onSuccessToJson(JSONObject jsonobject) {
					Log.d(TAG, "jsonobject==bm===" + jsonobject.toString());

					try {
						JSONObject jobject = jsonobject
								.getJSONObject("message");

						List<Hashtable> list = new ArrayList<Hashtable>();
						if (jobject.has("lcrwczzlist")) {
							JSONArray jrray = jobject.getJSONArray("lcrwczzlist");
							String chrczzlx = jobject.getString("chrczzlx");

							Log.d(TAG, "listdefryz=====" + listdefryz.size());

							if (chrczzlx.equals("5") || chrczzlx.equals("3")) {
								for (int i = 0; i < jrray.length(); i++) {
									JSONObject jsonry = jrray.getJSONObject(i);
									if (("," + defalutval + ",").indexOf("," + jsonry.getString("id") + ",") < 0) {
										Hashtable ht = new Hashtable<>();
										ht.put("userid", jsonry.getString("id"));
										ht.put("name", jsonry.getString("name"));
										ht.put("photo", "");
										ht.put("phone", "");
										ht.put("isxz", "0");
										list.add(ht);
									}
								}
							}
						}
						Log.d(TAG, "listdefryz=====" + list.size());

						list.addAll(0, listdefryz);
						// As in the other loaders, an empty result leaves the previous adapter on
						// ryzList.
						if (list.size() > 0) {
							Log.d(TAG, "===listdefryz.size=" + list.size());
							NodeJson dj = new NodeJson();
							GwSelectAdapter ta = new GwSelectAdapter(
									GwselectRyActivity.this, dj.getDataForGw(
									list, GwselectRyActivity.this), ryzList);

							ta.setCheckBox(true);
							ta.setExpandedCollapsedIcon(R.drawable.group_unfold_arrow,
									R.drawable.group_fold_arrow);
							ta.setExpandLevel(1);
							ta.notifyDataSetChanged();
							ryzList.setAdapter(ta);
						}
					} catch (JSONException e2) {
						Log.d(TAG, "====JSONException===" + e2.toString());
						UIHelper.closeProgressDialog();
						UIHelper.showTip(GwselectRyActivity.this, getResources()
								.getString(R.string.data_error));
					}
					UIHelper.closeProgressDialog();
				}

				@Override
				public void onSuccess(JSONModel jsonModel) {
				}

				@Override
				public void onFail() {
					UIHelper.closeProgressDialog();
					UIHelper.showTip(GwselectRyActivity.this, getResources()
							.getString(R.string.service_error));
				}

			});

		} else {
			UIHelper.closeProgressDialog();
			UIHelper.showTip(this, getResources().getString(R.string.neterror));
		}
	}

	/**
	 * @Title: showSelected
	 * @Description: 汇总选取的node信息并广播给上一个界面
	 * @return void
	 */
	public void showSelected() {
		// Every output string is rebuilt from scratch. The lists are read in the order people,
		// department, group, so entries appear in that order in each output.
		txtsvae = "";
		txtname = "";
		String btnid = "";
		String btnlx = "";
		// getCount is 0 while a list has no adapter, so the cast below runs only on a list a
		// loader has filled.
		if (ryList.getCount() > 0) {
			// 获取人员中选中的结果
			List<Node> nodes = ((GwSelectAdapter) ryList.getAdapter())
					.getSeletedNodes();
			for (int i = 0; i < nodes.size(); ++i) {
				Node n = nodes.get(i);
				// Only leaf nodes flagged as users are taken; other ticked nodes are ignored.
				if (n.isLeaf() && n.getIsuser().equals("1")) { // 加判断，是否是人员，在这里可以直接去人员
					if ("".equals(txtsvae)) {
						// Each pick becomes one JSON object text with lnglcbzid and lnglclzczid
						// empty and chrzrzlx set to the tab's type code. Names and ids are
						// inserted as they are.
						txtsvae = "{\"lnglcbzid\":\"\",\"lnglcrwlzgxid\":\""
								+ lnglcrwlzgxids
								+ "\",\"chrzrzlx\":\"1\",\"strzrzmc\":\""
								+ n.getText() + "\",\"strzrzid\":\""
								+ n.getValue() + "\",\"lnglclzczid\":\"\"}";
						txtname = n.getText();
						btnid = n.getValue();
						btnlx = "1";
					} else {
						txtsvae = txtsvae
								+ ",{\"lnglcbzid\":\"\",\"lnglcrwlzgxid\":\""
								+ lnglcrwlzgxids
								+ "\",\"chrzrzlx\":\"1\",\"strzrzmc\":\""
								+ n.getText() + "\",\"strzrzid\":\""
								+ n.getValue() + "\",\"lnglclzczid\":\"\"}";
						txtname = txtname + "," + n.getText();
						btnid = btnid + "," + n.getValue();
						btnlx = btnlx + ",1";
					}
					// Counts toward the single-choice limit checked at the end.
					num ++;
				}
			}
			Log.d(TAG, "txtsvae========" + txtsvae);
		}

		Log.d(TAG, "bmList========" + bmList.getCount());
		if (bmList.getCount() > 0) {
			// 获取部门中选中的结果
			List<Node> nodes = ((GwSelectAdapter) bmList.getAdapter())
					.getSeletedNodes();
			for (int i = 0; i < nodes.size(); ++i) {
				Node n = nodes.get(i);
				// Same rules as the people loop, with chrzrzlx and btnlx set to "2".
				if (n.isLeaf() && n.getIsuser().equals("1")) {
					if ("".equals(txtsvae)) {
						txtsvae = "{\"lnglcbzid\":\"\",\"lnglcrwlzgxid\":\""
								+ lnglcrwlzgxids
								+ "\",\"chrzrzlx\":\"2\",\"strzrzmc\":\""
								+ n.getText() + "\",\"strzrzid\":\""
								+ n.getValue() + "\",\"lnglclzczid\":\"\"}";
						txtname = n.getText();
						btnid = n.getValue();
						btnlx = "2";
					} else {
						// Example: picking person A (id 7), then department B (id 9), gives
						// txtname "A,B", btnid "7,9", btnlx "1,2", and two object texts separated
						// by a comma.
						txtname = txtname + "," + n.getText();
						btnid = btnid + "," + n.getValue();
						btnlx = btnlx + ",2";
						txtsvae = txtsvae
								+ ",{\"lnglcbzid\":\"\",\"lnglcrwlzgxid\":\""
								+ lnglcrwlzgxids
								+ "\",\"chrzrzlx\":\"2\",\"strzrzmc\":\""
								+ n.getText() + "\",\"strzrzid\":\""
								+ n.getValue() + "\",\"lnglclzczid\":\"\"}";
					}
					num ++;
				}
			}
			Log.d(TAG, "txtsvae========" + txtsvae);
		}

		if (ryzList.getCount() > 0) {
			// 获取人员组中选中的结果
			List<Node> nodes = ((GwSelectAdapter) ryzList.getAdapter())
					.getSeletedNodes();
			for (int i = 0; i < nodes.size(); ++i) {
				Node n = nodes.get(i);
				// Group picks are reported with type code "5".
				if (n.isLeaf() && n.getIsuser().equals("1")) {
					if ("".equals(txtsvae)) {
						txtsvae = "{\"lnglcbzid\":\"\",\"lnglcrwlzgxid\":\""
								+ lnglcrwlzgxids
								+ "\",\"chrzrzlx\":\"5\",\"strzrzmc\":\""
								+ n.getText() + "\",\"strzrzid\":\""
								+ n.getValue() + "\",\"lnglclzczid\":\"\"}";
						txtname = n.getText();
						btnid = n.getValue();
						btnlx = "5";
					} else {
						txtname = txtname + "," + n.getText();
						btnid = btnid + "," + n.getValue();
						btnlx = btnlx + ",5";
						txtsvae = txtsvae
								+ ",{\"lnglcbzid\":\"\",\"lnglcrwlzgxid\":\""
								+ lnglcrwlzgxids
								+ "\",\"chrzrzlx\":\"5\",\"strzrzmc\":\""
								+ n.getText() + "\",\"strzrzid\":\""
								+ n.getValue() + "\",\"lnglclzczid\":\"\"}";
					}
					num ++;
				}
			}
			Log.d(TAG, "txtsvae========" + txtsvae);
		}

		// 把这个结果传递到上一个界面
		if ("1".equals(flag) && num > 1 ) {
			UIHelper.showTip(this, "只能选择一个办理对象");
			num = 0;
		} else {
			// The calling screen must register for this action string to receive the result; txtid
			// is returned exactly as it was received.
			Intent bi = new Intent("com.elvifen.eduapp.Selry");
			bi.putExtra("txtvalue", txtsvae);
			bi.putExtra("txtname", txtname);
			bi.putExtra("txtid", txtid);
			bi.putExtra("btnid", btnid);
			bi.putExtra("btnlx", btnlx);
			sendBroadcast(bi);
			finish();
		}
	}
}
