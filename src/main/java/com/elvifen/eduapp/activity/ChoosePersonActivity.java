/*
 * Lets the user pick people from a contact directory, shown either as a pinyin-ordered flat list
 * (when the "ispy" extra is true) or as a department tree with check boxes. onCreate reads intent
 * extras and shared preferences, derives the cache key tcode and request type typep, then loadTXL
 * fills the list from a passed-in "users" list, a server download (downtxl) or the cached copy
 * stored under tcode. The current choice lives in the parallel lists listID and listName and is
 * mirrored as text in showtxt; a "com.elvifen.eduapp.Sendmsg" broadcast makes showSelected rebuild
 * both lists from the adapter's state. A search box filters txl_jsonobject into a separate list
 * whose taps mark the matching person in the main list, and sure returns the ids and names in the
 * result intent. The broadcast receiver and the floating letter overlay are attached in onResume
 * and detached in onPause, so those two calls must stay paired.
 */
package com.elvifen.eduapp.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elvifen.eduapp.BaseActivity;
import com.elvifen.eduapp.R;
import com.elvifen.eduapp.adapter.GroupListAdapter;
import com.elvifen.eduapp.adapter.SendmsgDwAdapter;
import com.elvifen.eduapp.adapter.TxlSearchAdapter;
import com.elvifen.eduapp.models.JSONModel;
import com.elvifen.eduapp.ui.MyLetterListView;
import com.elvifen.eduapp.utils.ApiCallback;
import com.elvifen.eduapp.utils.ApiClient;
import com.elvifen.eduapp.utils.Logger;
import com.elvifen.eduapp.utils.Networkstate;
import com.elvifen.eduapp.utils.Node;
import com.elvifen.eduapp.utils.NodeJson;
import com.elvifen.eduapp.utils.StringUtils;
import com.elvifen.eduapp.utils.UIHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选人
 */
public class ChoosePersonActivity extends BaseActivity {

	/**
	 * Filled with the Sendmsg action in onResume; the same filter object is reused on every
	 * resume.
	 */
	private IntentFilter intentFilter = new IntentFilter();

	/**
	 * Only the Sendmsg action is handled: it makes showSelected rebuild listID, listName and
	 * showtxt from the current adapter. The receiver is registered only between onResume and
	 * onPause.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.elvifen.eduapp.Sendmsg".equals(action)) {
				showSelected();
			}
		}
	};

	public static final int MAX_LEN = 100;
	public SharedPreferences sharedPreferences;
	public String userid, usertype, userName, unitid;
	public int usertypeid;

	/**
	 * Set by the download or the cache read; its "message" object carries either a "userlst" array
	 * (pinyin mode) or a "departmentuserlst" array (tree mode), which search and the reset watcher
	 * both read.
	 */
	public JSONObject txl_jsonobject = null;// 基本通讯录


	// 初始化汉语拼音首字母弹出提示框
	private Handler handler;

	private OverlayThread overlayThread;

	private EditText showtxt;// 已选择人员显示
	private MyLetterListView letterListView;
	private TextView title_tv;
	private TextView overlay; // 对话框首字母
	public GroupListAdapter listAdapter;// 数据库数据Adapter
	private ListView listview;
	/**
	 * Key for the cached directory, built in onCreate before loadTXL so the read in loadTXL and
	 * the save in downtxl use the same key.
	 */
	private String tcode = "";
	/**
	 * Sent as the "type" request parameter unless the intent supplies its own "type" extra.
	 */
	private String typep = "1";
	private boolean ispy = false;// 是否需要拼音
	private boolean isSingle = false;// 是否只能选择一个人
	/**
	 * Created only in pinyin mode and passed to GroupListAdapter; the letter bar looks up row
	 * positions in it.
	 */
	private HashMap<String, Integer> alphaIndexer;// 存放存在的汉语拼音首字母和与之对应的列表位置
	/**
	 * One entry per list row, same index as the row: the upper-cased first letter of the short
	 * name, or "#" when that name is empty.
	 */
	private String[] sections;// 存放存在的汉语拼音首字母

	private int position = 0;

	/**
	 * Chooses which array under "message" searchTxl scans; initTree switches it to
	 * "departmentuserlst".
	 */
	public String listnameString = "userlst";// 获取列表字符
	private String rids = "";
	private String rnames = "";
	/**
	 * Display text for the choice; showSelected replaces it, while initChoosed appends to whatever
	 * it holds.
	 */
	StringBuffer msg = new StringBuffer();// 已选择人数的人姓名显示

	SendmsgDwAdapter treeAdapter = null;

	public LinearLayout searchLayout;// 搜索通讯录layout

	/**
	 * 搜索内容
	 */
	public ListView searchListView;
	public TxlSearchAdapter searchadapter;
	public List<Hashtable> listsearch, listpy;// 模糊搜索后通讯录数据 拼音模式下list缓存数据库拼音数据
	public List<Node> nodes;

	/**
	 * listName and listID are kept in step: index i of each belongs to the same person; sure casts
	 * both to ArrayList<String>.
	 */
	private ArrayList listName;
	private ArrayList listID;// 已选择列表

	/**
	 * Mode flags and tcode/typep must be set before loadTXL runs, because the load picks its
	 * parser from ispy and its cache key and request type from tcode and typep.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_person);

		// Runs after setContentView so the search views it sets up can be found.
		initSearchView(this);

		sharedPreferences = this.getSharedPreferences("ELVIFEN_NEWAPP_SP",
				Context.MODE_PRIVATE);
		userName = sharedPreferences.getString("NAME", "");
		userid = sharedPreferences.getString("", "");
		unitid = sharedPreferences.getString("UNITID", "");
		usertype = sharedPreferences.getString("USER_TYPE", "");

		ispy = getIntent().getBooleanExtra("ispy", false);
		isSingle = getIntent().getBooleanExtra("isSingle", false);// 是否只可选一人

		title_tv = (TextView) findViewById(R.id.title);// 标题
		if (!StringUtils.isNull(getIntent().getStringExtra("title")))
			title_tv.setText(getIntent().getStringExtra("title"));

		showtxt = (EditText) findViewById(R.id.person);

		listview = (ListView) findViewById(R.id.listview);
		// A fully transparent selector, so tapping a row draws no highlight of its own.
		listview.setSelector(new ColorDrawable(0));
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long rowId) {
				if (ispy) {
					// Pinyin mode: the user id is read from the row's contactlistindex view, and
					// the tap toggles that person in or out of the choice.
					TextView idView = (TextView) view
							.findViewById(R.id.contactlistindex);
					TextView nameView = (TextView) view.findViewById(R.id.name);
					String id = idView.getText().toString();
					String name = nameView.getText().toString();
					// Membership is tested by display name; a name already in listName is removed,
					// any other is added.
					if (!listName.contains(name)) {
						listName.add(name);
						listID.add(id);
						// Appends "name," to the current text, e.g. "Li," plus a tap on "Wang"
						// gives "Li,Wang,".
						showtxt.setText(showtxt.getText().toString() + name
								+ ",");
						((GroupListAdapter) listview.getAdapter())
								.setSelectedByUID(id, true);
					} else {
						listName.remove(name);
						listID.remove(id);
						((GroupListAdapter) listview.getAdapter())
								.setSelectedByUID(id, false);
						// Rebuilds the whole text from the remaining names; when the last one is
						// removed the text becomes "", which fires the reset in the showtxt
						// watcher.
						StringBuffer remainingNames = new StringBuffer("");
						for (Object obj : listName) {
							remainingNames.append(obj.toString());
							remainingNames.append(",");
						}
						showtxt.setText(remainingNames.toString());
					}
				} else {
					((SendmsgDwAdapter) parent.getAdapter())
							.ExpandOrCollapse(position);
				}
			}
		});

		if (ispy) {
			// Pre-chosen ids and names passed by the caller; initChoosed reads the same extras
			// again once the list exists.
			listID = getIntent().getStringArrayListExtra("ids");// 已选择列表
			listName = getIntent().getStringArrayListExtra("names");// 已选择列表
			alphaIndexer = new HashMap<String, Integer>();

			letterListView = (MyLetterListView) findViewById(R.id.MyLetterListView01);
			letterListView.setVisibility(View.VISIBLE);
			letterListView
					.setOnTouchingLetterChangedListener(new LetterListViewListener());
		}

		// getInt yields 0 when the extra is missing, so no branch matches and tcode stays "".
		// Example: usertypeid 101 with unitid "U1" gives tcode "ALLSTUU1" and typep "19".
		usertypeid = this.getIntent().getExtras().getInt("usertypeid");
		if (100 == usertypeid) {
			tcode = "INNER_TXL2" + userid;
		} else if (101 == usertypeid) {
			tcode = "ALLSTU" + unitid;
			typep = "19";
		} else if (102 == usertypeid) {
			tcode = "ALLPARENT" + unitid;
			typep = "20";
		}
		// The "rj" flag changes only typep; an "id" extra then overrides both values, e.g. rj true
		// and id "C5" give tcode "ONECLASSC5" and typep "9".
		if ((getIntent().getBooleanExtra("rj", false)))
			typep = "11";
		if (!StringUtils.isNull(getIntent().getStringExtra("id"))) {
			tcode = "ONECLASS" + getIntent().getStringExtra("id");
			typep = "9";
		}

		loadTXL();

		// Clearing the selection box is treated as "start over": both selection lists are replaced
		// and the list is rebuilt (from the users passed in, else from txl_jsonobject), so every
		// check mark is dropped. Any code that sets showtxt to "" (as sure() does) triggers this
		// reset.
		showtxt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (StringUtils.isNull(s.toString())) {
					listID = new ArrayList<String>();
					listName = new ArrayList<String>();
					if (ispy) {
						// Reloads from the same source loadTXL used: the passed-in users when
						// present, otherwise the downloaded or cached directory.
						if (getIntent().getParcelableArrayListExtra("users") != null)
							initDataPy1();
						else
							initDataPy();
					} else {
						initTree(txl_jsonobject);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// 搜索
		searchLayout = (LinearLayout) findViewById(R.id.txl_search_layout);
		// Every edit shows the clear button only for non-empty text and reruns searchTxl over the
		// whole directory, so each keystroke is a fresh scan.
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
				if (StringUtils.isNull(s.toString()))
					search_clear_btn.setVisibility(View.GONE);
				else
					search_clear_btn.setVisibility(View.VISIBLE);
				searchTxl(s.toString(), txl_jsonobject);
			}
		});
		searchListView = (ListView) findViewById(R.id.txl_search_listview);
		searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long rowId) {
				TextView userid_tv = (TextView) view
						.findViewById(R.id.userid_tv);
				String uid = userid_tv.getText().toString();
				// "allowself" defaults to true; when it is false, tapping one's own id only shows
				// a tip and the search view stays open.
				boolean allowChooeseSelf = getIntent().getBooleanExtra(
						"allowself", true);
				if (!allowChooeseSelf && userid.equals(uid)) {
					UIHelper.showTip(ChoosePersonActivity.this,
							getString(R.string.not_choose_myself));
					return;
				} else {
					//选择
					if (!ispy) {
						// Tree mode: checks the first leaf that is a user (isuser "1") with this
						// id, then broadcasts Sendmsg so the receiver's showSelected folds it into
						// listID, listName and the text.
						nodes = treeAdapter.getNodes();
						for (Node m : nodes) {
							if (m.isLeaf()) {
								if (m.getIsuser().equals("1")
										&& uid.equals(m.getValue())) {
									m.setChecked(true);
									break;
								}
							}
						}
						treeAdapter.notifyDataSetChanged();

						Intent intent = new Intent();
						intent.setAction("com.elvifen.eduapp.Sendmsg");
						treeAdapter.con.sendBroadcast(intent);

					} else {
						// Pinyin mode: the row is marked selected inside GroupListAdapter by user
						// id.
						GroupListAdapter adapter = (GroupListAdapter) listview
								.getAdapter();
						adapter.setSelectedByUID(uid);
					}

					// Either way the search panel is closed, the main list shown again and the
					// soft keyboard hidden.
					searchLayout.setVisibility(View.GONE);
					listview.setVisibility(View.VISIBLE);
					inputManager.hideSoftInputFromWindow(
							search_value_edt.getWindowToken(), 0);// 强制隐藏虚拟键盘
				}

			}
		});

	}

	/**
	 * 搜索
	 */
	@Override
	public void search(View v) {
		// The search button reruns the same scan on the current box text.
		searchTxl(search_value_edt.getText().toString(), txl_jsonobject);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// listAdapter exists only after a pinyin list was built.
		if (listAdapter != null)
			listAdapter.clear();
	}

	@Override
	public void imgbtnLeft(View v) {
		showSearchView();
	}

	/**
	 * 通讯录搜索
	 * 
	 * @param s
	 *            搜索条件
	 * @param jsonObject
	 *            通讯录数据
	 */
	public void searchTxl(String s, JSONObject jsonObject) {
		try {
			// intserach counts searches since the box was last emptied. At 0, or while no adapter
			// exists yet, a new adapter is created; afterwards the existing one is refreshed. An
			// empty query resets the count and returns to the main list.
			if (StringUtils.isNull(s)) {
				intserach = 0;
				searchLayout.setVisibility(View.GONE);
				listview.setVisibility(View.VISIBLE);
				return;
			}
			// Returns quietly while no directory is loaded yet, e.g. during a pending download.
			if (StringUtils.isNull(jsonObject) || StringUtils.isNull(listnameString))
				return;
			JSONObject messageObject = jsonObject.getJSONObject("message");
			JSONArray jsonArray = messageObject.getJSONArray(listnameString);
			List<Hashtable> list = new ArrayList<Hashtable>();
			// Matches are case-sensitive substrings of the full name or short name: query "W"
			// matches "Wang" but not "wang".
			if ("userlst".equals(listnameString)) {
				for (int i = 0; i < jsonArray.length(); i++) {
					// getString throws when a key is missing, which ends the whole search in the
					// catch below with only a log line, so each user object needs all of these
					// keys.
					JSONObject jObject = jsonArray.getJSONObject(i);
					// userlst
					if (jObject.getString("user_name").indexOf(s) >= 0
							|| jObject.getString("user_short_cnname")
									.indexOf(s) >= 0) {
						Hashtable cv = new Hashtable();
						cv.put("userid", jObject.getString("user_id"));// userid
						cv.put("xmjp", jObject.getString("user_short_cnname"));// 简拼
						cv.put("phone", jObject.getString("user_mobile"));// 手机号码
						cv.put("tel", jObject.getString("user_tel"));// 座机

						cv.put("email", jObject.getString("user_mobile"));// 邮箱

						cv.put("name", jObject.getString("user_name"));// 用户名
						cv.put("photo", jObject.getString("user_photo"));// photo
						cv.put("sex", jObject.getString("user_sex"));
						cv.put("zcms", jObject
								.getString("user_doctor_professional"));// 职称
						cv.put("zwms", jObject.getString("user_doctor_duties"));// 职务
						list.add(cv);
					}
				}
			} else {
				// Tree data nests users inside each department, so a person listed in two
				// departments is matched twice.
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject ujObject = jsonArray.getJSONObject(i);
					JSONArray deptUsers = ujObject
							.getJSONArray("userlst");
					for (int j = 0; j < deptUsers.length(); j++) {
						JSONObject jObject = deptUsers.getJSONObject(j);
						// userlst
						if (jObject.getString("user_name").indexOf(s) >= 0
								|| jObject.getString("user_short_cnname")
										.indexOf(s) >= 0) {
							Hashtable cv = new Hashtable();
							cv.put("userid", jObject.getString("user_id"));// userid
							cv.put("xmjp", jObject.getString("user_short_cnname"));// 简拼
							cv.put("phone", jObject.getString("user_mobile"));// 手机号码
							cv.put("tel", jObject.getString("user_tel"));// 座机

							cv.put("email", jObject.getString("user_mobile"));// 邮箱

							cv.put("name", jObject.getString("user_name"));// 用户名
							cv.put("photo", jObject.getString("user_photo"));// photo
							cv.put("sex", jObject.getString("user_sex"));
							cv.put("zcms", jObject
									.getString("user_doctor_professional"));// 职称
							cv.put("zwms",
									jObject.getString("user_doctor_duties"));// 职务
							list.add(cv);
						}
					}
				}
			}
			Logger.d("====searchTxl====list=" + list.size());
			// Hits replace listsearch and the search panel takes the main list's place; a new
			// adapter is made only on the first search after the box was emptied.
			if (list.size() > 0) {
				listsearch = new ArrayList<Hashtable>();
				listsearch.addAll(list);
				searchLayout.setVisibility(View.VISIBLE);
				listview.setVisibility(View.GONE);
				if (intserach == 0 || searchadapter == null) {
					searchadapter = new TxlSearchAdapter(this, listsearch,
							searchListView);
					searchListView.setAdapter(searchadapter);
				} else {
					if (searchadapter != null) {
						searchadapter.refList(listsearch);
					}
				}
			} else {
				// No hits: the main list returns and a tip is shown.
				searchLayout.setVisibility(View.GONE);
				listview.setVisibility(View.VISIBLE);
				UIHelper.showTip(this,
						getResources().getString(R.string.searcherror_people));
			}
			// Counts every non-empty query, including ones with no hits.
			intserach++;
		} catch (JSONException e) {
			Logger.d("====JSONException===1" + e.toString());
		}
	}

	/**
	 * Applies the caller's pre-chosen ids to a list that has already been built; it is called
	 * after initDataPy or initTree, and any exception is only logged.
	 */
	public void initChoosed() {
		try {
			listID = this.getIntent().getStringArrayListExtra("ids");// 已选择列表
			listName = this.getIntent().getStringArrayListExtra("names");// 已选择列表
			if (listID != null && listID.size() > 0) {// 已请选择
				if (ispy) {
					for (int i = 0; i < listID.size(); i++) {
						listAdapter.setSelectedByUID(listID.get(i).toString());
					}
				} else {
					List<Node> nodes = treeAdapter.getNodes();
					for (Node m : nodes) {
						if (m.isLeaf()) {
							if (m.getIsuser().equals("1")
									&& listID.contains(m.getValue())) {
								m.setChecked(true);
							}
						}
					}
					treeAdapter.notifyDataSetChanged();
				}
				// Text format: names joined by "、" followed by the count, e.g. names A and B give
				// "A、B、【已选2人】".
				for (Object string : listName) {
					msg.append(string.toString());
					msg.append("、");
				}
				msg.append("【已选");
				msg.append(listName.size());
				msg.append("人】");
				showtxt.setText(msg.toString());
			}
		} catch (Exception e) {
			Logger.d(e);
		}
	}

	/**
	 * 确认选人
	 */
	@Override
	public void sure(View v) {
		// At least one person must be chosen.
		if (listID == null || listID.size() <= 0) {
			UIHelper.showTip(this, "您还没选择");
			return;
		}
		// In single mode more than one person clears showtxt, which through the watcher empties
		// both lists and rebuilds the list, so the user starts over.
		if (isSingle && listID.size() > 1) {
			UIHelper.showTip(this, "只能选择一个");
			showtxt.setText("");
			return;
		}
		// The ids and names go back to the caller in the result intent, with result code
		// RESULT_CANCELED.
		Intent intent = new Intent();
		intent.putStringArrayListExtra("ids", (ArrayList<String>) listID);
		intent.putStringArrayListExtra("names", (ArrayList<String>) listName);
		setResult(RESULT_CANCELED, intent);
		finish();
	}

	/**
	 * 使用传入的人员列表初始化拼音通讯录
	 */
	public void initDataPy1() {
		try {
			// Each element is read as a HashMap with "id", "photo" and "name" keys; a missing one
			// throws and ends in the data_error tip. "xmjp" is optional.
			ArrayList users = getIntent()
					.getParcelableArrayListExtra("users");
			List<Hashtable> list = new ArrayList<Hashtable>();
			sections = new String[users.size()];
			for (int i = 0; i < users.size(); i++) {
				Hashtable cv = new Hashtable();
				cv.put("userid", ((HashMap<String, String>) users.get(i)).get("id").toString());// userid
				cv.put("photo", ((HashMap<String, String>) users.get(i)).get("photo").toString());// 头像
				cv.put("tel", "");// 座机
				cv.put("name", ((HashMap<String, String>) users.get(i)).get("name").toString());// 用户名
				cv.put("phone", "");// 手机号码
				cv.put("email", "");// 邮箱
				cv.put("zcms", "");// 职称
				cv.put("zwms", "");// 职务

				String jp = "";
				if (((HashMap<String, String>) users.get(i)).get("xmjp") != null)
					jp = ((HashMap<String, String>) users.get(i)).get("xmjp").toString();
				cv.put("xmjp", jp);// 简拼
				// Example: short name "zs" gives section "Z"; an empty or absent one gives "#".
				if (jp.equals("")) {
					sections[i] = "#";
				} else {
					sections[i] = jp.substring(0, 1).toUpperCase();
				}
				list.add(cv);
			}
			// An adapter is created only when at least one user exists; otherwise the list keeps
			// its previous adapter.
			if (list.size() > 0) {
				listpy = new ArrayList<Hashtable>();// 拼音用
				listpy.addAll(list);
				listAdapter = new GroupListAdapter(
						ChoosePersonActivity.this, list,
						alphaIndexer, listview, true);
				listview.setAdapter(listAdapter);
			}
		} catch (Exception e) {
			Log.d("jw", "====JSONException===2" + e.toString());
			UIHelper.closeProgressDialog();
			UIHelper.showTip(this,
					getResources().getString(R.string.data_error));
		}
	}

	/**
	 * 加载通讯录：优先使用传入的人员列表，其次联网下载，否则读取本地缓存
	 */
	private void loadTXL() {
		ArrayList users = getIntent()
				.getParcelableArrayListExtra("users");
		if (users != null) {
			initDataPy1();
		}else if (Networkstate.isNetworkAvailable(this)) {
			downtxl();
		} else {
			// Offline path: the cached JSON for tcode is parsed; with no cache the list stays
			// empty. The passed-in users path does not call initChoosed here.
			String data = getDataFromSQLite(tcode, sharedPreferences);
			if (StringUtils.isNull(data))
				return;
			try {
				txl_jsonobject = new JSONObject(data);
				if (ispy)
					initDataPy();
				else
					initTree(txl_jsonobject);
				initChoosed();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 下载通讯录jason
	 */
	public void downtxl() {
		if (Networkstate.isNetworkAvailable(this)) {
			UIHelper.showProgressDialog(this);
			Map<String, String> params = new HashMap<String, String>();
			// The service name follows the mode, so the reply holds "userlst" for pinyin or
			// "departmentuserlst" for the tree.
			if (ispy)
				params.put("service", "userMobileBP.getUserOrderPin");
			else
				params.put("service", "userMobileBP.getDepartmentAndUser");
			if (!StringUtils.isNull(getIntent().getStringExtra("type")))
				params.put("type", getIntent().getStringExtra("type"));
			else
				params.put("type", typep);
			if (!StringUtils.isNull(getIntent().getStringExtra("id")))
				params.put("id", getIntent().getStringExtra("id"));
			// "-1" is sent when no user type is stored.
			params.put("usertype", sharedPreferences.getString("USER_TYPE", "-1"));//添加usertype
			ApiClient.getGeneralJson(this, params, new ApiCallback() {

				@Override
				public void onSuccess(JSONModel result) {

				}

				// Only this callback acts on the reply; a "statusCode" other than "0" shows
				// data_error.
				@Override
				public void onSuccessToJson(JSONObject jsonobject) {
					try {
						log("down====" + jsonobject + "_____");
						if ("0".equals(jsonobject.getString("statusCode"))) {
							// The reply is kept and cached under tcode before the key check below,
							// so a reply lacking the expected array is still saved.
							txl_jsonobject = jsonobject;
							saveDataToSQLite(ChoosePersonActivity.this, tcode,
									sharedPreferences, jsonobject);
							if (ispy) {// 拼音数据
								if (!StringUtils.validateResult(jsonobject,
										"userlst")) {
									UIHelper.showTip(
											ChoosePersonActivity.this,
											getResources()
													.getString(
															R.string.searcherror));
									return;
								}
								initDataPy();
							} else {
								if (!StringUtils.validateResult(jsonobject,
										"departmentuserlst")) {
									UIHelper.showTip(
											ChoosePersonActivity.this,
											getResources()
													.getString(
															R.string.searcherror));
									return;
								}
								initTree(txl_jsonobject);
							}
							// Pre-chosen ids are applied only after the list has been built.
							initChoosed();
						} else {
							UIHelper.showTip(ChoosePersonActivity.this,
									getResources()
											.getString(R.string.data_error));
							return;
						}
					} catch (JSONException e) {
						UIHelper.showTip(ChoosePersonActivity.this,
								getResources()
										.getString(R.string.data_error));
						Log.d("jw", this + "**" + e.toString());
					} finally {
						// Runs on every path, including the early returns, so the progress dialog
						// never stays up.
						UIHelper.closeProgressDialog();
					}
				}

				@Override
				public void onFail() {
					UIHelper.closeProgressDialog();
					UIHelper.showTip(
							ChoosePersonActivity.this,
							getResources()
									.getString(R.string.service_error));
				}
			});
		} else {
			UIHelper.showTip(this, getResources().getString(R.string.neterror));
		}
	}

	/**
	 * 选择成功
	 */
	public void showSelected() {
		// Starts from empty lists and text each time, so the result reflects only the adapter's
		// current state.
		msg = new StringBuffer();
		listID = new ArrayList<String>();
		listName = new ArrayList<String>();
		if (ispy) {
			// Two static maps from GroupListAdapter: user id to checked flag, and user id to name;
			// only checked ids whose name is not yet listed are added.
			Map<String, Boolean> states = GroupListAdapter.getIsSelected();// 拿到勾过的名字状态Map
			Map names = GroupListAdapter.getNames();// 生成对应相互匹配的Map
			Set<String> set = states.keySet();
			Iterator<String> iter = set.iterator();
			while (iter.hasNext()) {
				String key = iter.next();
				Boolean value = states.get(key);
				if (value && !listName.contains(names.get(key))) {// 判断是否是选中已选状态
					listName.add(names.get(key));
					listID.add(key);
				}
			}
		} else {
			if (listview.getAdapter() != null) {
				// Only leaf nodes marked as users (isuser "1") count; department nodes are
				// skipped.
				List<Node> nodesdw = ((SendmsgDwAdapter) listview.getAdapter())
						.getSeletedNodes();
				for (int i = 0; i < nodesdw.size(); i++) {
					Node ndw = nodesdw.get(i);
					if (!ndw.isLeaf())
						continue;
					if (ndw.getIsuser().equals("1")) {
						boolean alreadySelected = false;
						// An id already collected, e.g. a person checked under two departments, is
						// added once.
						if (listID.size() > 0) {
							for (int m = 0; m < listID.size(); m++) {
								if (ndw.getValue().equals(
										String.valueOf(listID.get(m)))) {
									alreadySelected = true;
									break;
								}
							}
						}
						if (alreadySelected)
							continue;
						else {
							if (listID.contains(ndw.getValue())) {
								UIHelper.showTip(this,
										"您已经选择了" + ndw.getText());
								continue;
							}
							listID.add(ndw.getValue());
							listName.add(ndw.getText());

						}
					}
				}
			}
		}
		if (listName != null && listName.size() > 0) {
			for (Object string : listName) {
				msg.append(string.toString());
				msg.append("、");
			}
			msg.append("【已选");
			msg.append(listName.size());
			msg.append("人】");
			showtxt.setText(msg.toString());
		} else {
			// No selection clears the text, which fires the watcher reset and rebuilds the list.
			showtxt.setText("");
		}
	}

	/******************************** 组织机构树 *********************************/
	/**
	 * 初始化部门树
	 */
	public void initTree(JSONObject jsonobject) {
		try {
			// From now on searchTxl scans the department structure.
			listnameString = "departmentuserlst";
			JSONObject messageObject = jsonobject.getJSONObject("message");
			JSONArray jsonArray = messageObject
					.getJSONArray("departmentuserlst");
			NodeJson dj = new NodeJson();
			// NodeJson turns the department array into nodes; the adapter also gets the allowself
			// flag and the user's id.
			treeAdapter = new SendmsgDwAdapter(this, dj.getDataJson(
					jsonArray, this), listview, getIntent().getBooleanExtra("allowself", true), userid);
			// 显示CheckBox
			treeAdapter.setCheckBox(true);
			// 设置Node展开与收缩时图片
			treeAdapter.setExpandedCollapsedIcon(R.mipmap.login_more,
					R.mipmap.more_btn);
			// Only the first level starts expanded.
			treeAdapter.setExpandLevel(1);
			listview.setAdapter(treeAdapter);

		} catch (JSONException e) {
			Log.d("jw", "====JSONException===3" + e.toString());
			UIHelper.closeProgressDialog();
			UIHelper.showTip(this,
					getResources().getString(R.string.data_error));
		}
	}

	// ************************拼音***************************
	// 通讯录加载-拼音
	public void initDataPy() {
		try {
			// Throws when txl_jsonobject is null or lacks "userlst"; the catch turns that into the
			// data_error tip.
			JSONObject messageObject = txl_jsonobject.getJSONObject("message");
			JSONArray jsonArray = messageObject.getJSONArray("userlst");
			List<Hashtable> list = new ArrayList<Hashtable>();
			sections = new String[jsonArray.length()];
			for (int i = 0; i < jsonArray.length(); i++) {
				Hashtable cv = new Hashtable();
				JSONObject jObject = jsonArray.getJSONObject(i);
				cv.put("userid", jObject.getString("user_id"));// userid
				cv.put("photo", jObject.getString("user_photo"));// 头像
				cv.put("xmjp", jObject.getString("user_short_cnname"));// 简拼
				cv.put("tel", "");// 座机
				cv.put("name", jObject.getString("user_name"));// 用户名
				cv.put("phone", "");// 手机号码
				cv.put("email", "");// 邮箱
				cv.put("zcms", "");// 职称
				cv.put("zwms", "");// 职务

				String jp = jObject.getString("user_short_cnname");
				if (jp.equals("")) {
					sections[i] = "#";
				} else {
					sections[i] = jp.substring(0, 1).toUpperCase();
				}
				list.add(cv);
			}
			if (list.size() > 0) {
				listpy = new ArrayList<Hashtable>();// 拼音用
				listpy.addAll(list);
				listAdapter = new GroupListAdapter(
						ChoosePersonActivity.this, list,
						alphaIndexer, listview, true);
				listview.setAdapter(listAdapter);
			}
		} catch (Exception e) {
			Log.d("jw", "====JSONException===4" + e.toString());
			UIHelper.closeProgressDialog();
			UIHelper.showTip(this,
					getResources().getString(R.string.data_error));
		}
	}

	// 显示指定位置数据
	public void showLetter(int position) {
		// Walks sections up to the requested row, keeping the last value that is neither null nor
		// "null". Example: ["A","A","B"] with position 2 shows "B". A position past the end does
		// nothing.
		String fletter = "";
		for (int i = 0; i < sections.length; i++) {
			if (sections[i] != null && !sections[i].equals("null"))
				fletter = sections[i];
			if (i == position) {
				letterListView.selectLetter(fletter);
				overlay.setText(fletter);
				overlay.setVisibility(View.VISIBLE);
				// Cancelling the pending hide first means rapid calls keep the overlay visible
				// until one second after the last call.
				handler.removeCallbacks(overlayThread);
				// 延迟一秒后执行，让overlay为不可见
				handler.postDelayed(overlayThread, 1000);
				break;
			}
		}
	}

	// 设置overlay不可见
	private class OverlayThread implements Runnable {
		public void run() {
			overlay.setVisibility(View.GONE);
		}

	}

	// 初始化汉语拼音首字母弹出提示框listener
	private class LetterListViewListener
			implements
				MyLetterListView.OnTouchingLetterChangedListener {

		@Override
		public void onTouchingLetterChanged(final String s) {
			// A letter with no rows has no entry and is ignored; otherwise the list jumps to that
			// row and the overlay shows the row's section.
			if (alphaIndexer.get(s) != null) {
				int position = alphaIndexer.get(s);
				listview.setSelection(position);
				overlay.setText(sections[position]);
				overlay.setVisibility(View.VISIBLE);
				handler.removeCallbacks(overlayThread);
				// 延迟一秒后执行，让overlay为不可见
				handler.postDelayed(overlayThread, 1000);
			}
		}
	}

	/**
	 * Creates a new overlay view on each call and adds it as a translucent window that takes no
	 * focus or touches, so taps reach the list beneath it.
	 */
	private void initOverlay() {
		overlay = (TextView) LayoutInflater.from(this).inflate(
				R.layout.overlay, null);
		overlay.setVisibility(View.INVISIBLE);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		WindowManager windowManager = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(overlay, lp);
	}

	@Override
	protected void onResume() {
		// The receiver, handler and overlay are created on every resume and released in onPause;
		// skipping either side would leave a leaked window or an unregister failure.
		super.onResume();
		// 广播接收器
		intentFilter.addAction("com.elvifen.eduapp.Sendmsg");
		registerReceiver(broadcastReceiver, intentFilter);
		handler = new Handler();
		overlayThread = new OverlayThread();
		initOverlay();
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(broadcastReceiver);
		WindowManager windowManager = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		// Removes the overlay made by the latest initOverlay call.
		windowManager.removeView(overlay);
	}

}
