/*
 * Shows an in-app contact directory as ViewPager pages chosen by a strip of tab buttons. The
 * number of pages and their request types depend on the stored user type and on a stored
 * phone-module flag. Each page change sets `index`, `type` and `method`. loadTXL then picks a
 * storage key and either downloads the page through downtxl or reads back the JSON saved earlier.
 * The result is drawn either as a letter-sorted flat list (initDataPy) or as an expandable
 * department tree (initTree). The last loaded JSON stays in txl_jsonobject so searchTxl can filter
 * its users and swap the pager for a search list. A floating letter overlay is added to the window
 * in onResume and removed in onPause.
 */
package com.elvifen.eduapp.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elvifen.eduapp.BaseActivity;
import com.elvifen.eduapp.R;
import com.elvifen.eduapp.adapter.GroupListAdapter;
import com.elvifen.eduapp.adapter.MyPagerAdapter;
import com.elvifen.eduapp.adapter.TxlJigouTreeAdapter;
import com.elvifen.eduapp.adapter.TxlSearchAdapter;
import com.elvifen.eduapp.models.JSONModel;
import com.elvifen.eduapp.ui.MyLetterListView;
import com.elvifen.eduapp.ui.SliderScrollView;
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

@SuppressLint("NewApi")
public class MainTXLInnerActivity extends BaseActivity {
	/**
	 * The list on the page now shown; reassigned on every page change so rendering and item clicks
	 * always target the visible page.
	 */
	public ListView listview = null;
	public LinearLayout searchLayout;
	public ListView searchListView;
	public TxlSearchAdapter searchadapter;
	/**
	 * Matches of the latest non-empty search, rebuilt from scratch on each search that finds
	 * anyone.
	 */
	public List<Hashtable> listsearch;
	public GroupListAdapter listAdapter = null;
	public List<View> listViews;
	public TextView overlay; // 字母提示显示框
	public OverlayThread overlayThread; // 显示首字母对话框
	public MyLetterListView letterListView; // 字母列表
	/**
	 * Filled by initDataPy with one entry per row, in row order, so sections[i] is the letter of
	 * list position i rather than a set of distinct letters.
	 */
	public String[] sections;// 存放存在的汉语拼音首字母
	public Handler handler;
	/**
	 * Handed to GroupListAdapter when a flat list is built and read by LetterListViewListener to
	 * jump to a letter; recreated in onCreate and on each page change for non-staff users.
	 */
	public HashMap<String, Integer> alphaIndexer;
	/**
	 * Users of the current flat list in adapter order, which lets item clicks use the row position
	 * directly as an index into it.
	 */
	public List<Hashtable> listpy;
	/**
	 * One-based page numbers, as strings, that show a flat list for user type "1": pages 1, 2, 7
	 * and 8 with the phone module, or 1, 6 and 7 without; every other page shows the department
	 * tree.
	 */
	public List<String> pyidList = null;
	/**
	 * Tab buttons in page order; btn101 is inserted second only when the phone module is on, which
	 * shifts every later tab by one.
	 */
	public List<Button> btnList = null;

	public ViewPager mPager;
	/**
	 * Request type sent to the server; the default "2" matches the first page for user type "1",
	 * and onPageSelected or onCreate replace it per page.
	 */
	public String type = "2";
	/**
	 * First visible row after scrolling stops, used to show that row's letter.
	 */
	public int position = 0;
	String userid = "";
	String usertype = "";
	public boolean isonCreate = false;
	/**
	 * Names the array searchTxl walks: "userlst" after initDataPy, "departmentuserlst" after
	 * initTree, so search follows whichever shape was rendered last.
	 */
	public String listname = "userlst";
	/**
	 * Read once in onCreate before initView, because pyidList, btnList, the page count and the
	 * index-to-key mappings all depend on it.
	 */
	public boolean isHaveTel = false;

	/**
	 * Storage key prefixes; initView appends the signed-in user id to each, so every user's pages
	 * are saved under separate keys.
	 */
	public String TXL1 = "INNER_TXL1";
	public String TXL101 = "INNER_TXL101";
	public String TXL2 = "INNER_TXL2";
	public String TXL3 = "INNER_TXL3";
	public String TXL4 = "INNER_TXL4";
	public String TXL5 = "INNER_TXL5";
	public String TXL6 = "INNER_TXL6";
	public String TXL7 = "INNER_TXL7";
	public String TXL8 = "INNER_TXL8";
	public String TXL9 = "INNER_TXL9";
	public String TXL10 = "INNER_TXL10";
	public String TXL11 = "INNER_TXL11";
	/**
	 * Key picked by loadTXL for the current page and used to read the stored JSON when offline.
	 */
	public String tcode = "";

	public Button btn1;
	public Button btn2;
	public Button btn3;
	public Button btn4;
	public Button btn5;
	public Button btn6;
	public Button btn7;
	public Button btn8;
	public Button btn9;
	public Button btn10;
	public Button btn11;
	public Button btn101;

	public SharedPreferences sharedPreferences;

	/**
	 * Last JSON loaded for the current page, from the network or from storage; searchTxl and the
	 * tree click handler read it.
	 */
	public JSONObject txl_jsonobject = null;

	/**
	 * Server method suffix: getUserOrderPin for flat-list pages and getDepartmentAndUser for tree
	 * pages.
	 */
	public String method = "getUserOrderPin";
	/**
	 * One-based number of the current page; starts at 1 to match page 0 and is set by
	 * onPageSelected.
	 */
	public int index = 1;
	/**
	 * Passed to both adapters as their checkbox flag.
	 */
	public boolean isCheck = false;

	@Override
	public void search(View v) {
		// The search button runs the same filter as typing, using the text now in the box against
		// the current page's data.
		searchTxl(search_value_edt.getText().toString(), txl_jsonobject);
	}

	/**
	 * Keeps users of json whose user_name or user_short_cnname contains value as a case-sensitive
	 * substring; an empty value closes the result list and brings back the pager. A missing key
	 * anywhere throws JSONException, which is only logged, so the view stays as it was.
	 */
	public void searchTxl(String value, JSONObject json) {

		try {
			if (StringUtils.isNull(value)) {
				// Resetting the counter makes the next non-empty search build a fresh adapter
				// instead of refreshing an old one.
				intserach = 0;
				searchLayout.setVisibility(View.GONE);
				mPager.setVisibility(View.VISIBLE);

			} else {
				// Before any page data is loaded nothing happens, and the counter does not move.
				if (!StringUtils.isNull(json) && !StringUtils.isNull(listname)) {
					JSONObject message = json.getJSONObject("message");
					JSONArray jsonArray = message.getJSONArray(listname);
					List<Hashtable> list = new ArrayList<Hashtable>();
					if ("userlst".equals(listname)) {
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jObject = jsonArray.getJSONObject(i);

							// For example, "zh" matches a short name "zhangsan", but "ZH" does
							// not, because indexOf compares case-sensitively.
							if (jObject.getString("user_name").indexOf(value) >= 0 || jObject.getString("user_short_cnname").indexOf(value) >= 0) {
								Hashtable cv = new Hashtable();
								cv.put("userid", jObject.getString("user_id"));
								cv.put("xmjp", jObject.getString("user_short_cnname"));
								cv.put("phone", jObject.getString("user_mobile"));
								cv.put("tel", jObject.getString("user_tel"));
								cv.put("email", jObject.getString("user_email"));
								cv.put("name", jObject.getString("user_name"));
								cv.put("photo", jObject.getString("user_photo"));
								cv.put("sex", jObject.getString("user_sex"));
								cv.put("zcms", jObject.getString("user_doctor_professional"));
								cv.put("zwms", jObject.getString("user_doctor_duties"));
								list.add(cv);

							}
						}
					} else {
						// Tree data nests users inside each department's own "userlst", so a user
						// listed under two departments is added once per department.
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonobject = jsonArray.getJSONObject(i);
							JSONArray array = jsonobject.getJSONArray("userlst");
							for (int j = 0; j < array.length(); j++) {
								JSONObject jObject = array.getJSONObject(j);

								if (jObject.getString("user_name").indexOf(value) >= 0 || jObject.getString("user_short_cnname").indexOf(value) >= 0) {
									Hashtable cv = new Hashtable();
									cv.put("userid", jObject.getString("user_id"));
									cv.put("xmjp", jObject.getString("user_short_cnname"));
									cv.put("phone", jObject.getString("user_mobile"));
									cv.put("tel", jObject.getString("user_tel"));
									cv.put("email", jObject.getString("user_email"));
									cv.put("name", jObject.getString("user_name"));
									cv.put("photo", jObject.getString("user_photo"));
									cv.put("sex", jObject.getString("user_sex"));
									cv.put("zcms", jObject.getString("user_doctor_professional"));
									cv.put("zwms", jObject.getString("user_doctor_duties"));
									list.add(cv);

								}
							}

						}
					}

					// The pager and the result list are never visible together; which one shows
					// depends only on whether anything matched.
					if (list.size() > 0) {
						listsearch = new ArrayList<Hashtable>();
						listsearch.addAll(list);
						mPager.setVisibility(View.GONE);
						searchLayout.setVisibility(View.VISIBLE);
						// The first search after a clear, or one made before any adapter exists,
						// creates the adapter; later searches only swap its list.
						if (intserach == 0 || searchadapter == null) {
							searchadapter = new TxlSearchAdapter(this, listsearch, searchListView);
							searchListView.setAdapter(searchadapter);// 初始化联系人好友列表
						} else {
							if (searchadapter != null) {
								searchadapter.refList(listsearch);
							}

						}

					} else {
						// No match hides the results and shows a tip, but the counter still
						// increases below.
						searchLayout.setVisibility(View.GONE);
						mPager.setVisibility(View.VISIBLE);
						UIHelper.showTip(this, getResources().getString(R.string.searcherror_people));
					}
					// Counts searches since the last clear, including searches that found nobody.
					intserach++;
				}
			}
		} catch (JSONException e) {
			Logger.d("====JSONException===" + e.toString());
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Order matters: the phone flag must be read before initView, and initView sets usertype,
		// which the branches below need.
		super.onCreate(savedInstanceState);
		if (!isonCreate) {
			setContentView(R.layout.main_txl_inner);
			// Uses the same key that isShowTel writes, so a flag saved on an earlier run takes
			// effect on this launch.
			isHaveTel = base_sharedPreferences.getBoolean(base_sharedPreferences.getString("", "") + "IS_HAVE_TEL", false);
			initView();
			// The async module check only writes the stored flag and does not change isHaveTel, so
			// its answer shows on the next onCreate.
			isShowTel();
			// 初始化控件

			if (usertype.equals("1")) {
				// Staff layout: up to twelve pages; each button gets the zero-based page it opens.
				InitViewPager();
				if (isHaveTel) {
					// With the phone module btn101 is page 1, so btn2 through btn11 open pages 2
					// through 11 instead of 1 through 10.
					btn1.setOnClickListener(new MyOnClickListener(0));
					btn101.setOnClickListener(new MyOnClickListener(1));
					btn2.setOnClickListener(new MyOnClickListener(2));
					btn3.setOnClickListener(new MyOnClickListener(3));
					btn4.setOnClickListener(new MyOnClickListener(4));
					btn5.setOnClickListener(new MyOnClickListener(5));
					btn6.setOnClickListener(new MyOnClickListener(6));
					btn7.setOnClickListener(new MyOnClickListener(7));
					btn8.setOnClickListener(new MyOnClickListener(8));
					btn9.setOnClickListener(new MyOnClickListener(9));
					btn10.setOnClickListener(new MyOnClickListener(10));
					btn11.setOnClickListener(new MyOnClickListener(11));
				} else {
					btn1.setOnClickListener(new MyOnClickListener(0));
					btn2.setOnClickListener(new MyOnClickListener(1));
					btn3.setOnClickListener(new MyOnClickListener(2));
					btn4.setOnClickListener(new MyOnClickListener(3));
					btn5.setOnClickListener(new MyOnClickListener(4));
					btn6.setOnClickListener(new MyOnClickListener(5));
					btn7.setOnClickListener(new MyOnClickListener(6));
					btn8.setOnClickListener(new MyOnClickListener(7));
					btn9.setOnClickListener(new MyOnClickListener(8));
					btn10.setOnClickListener(new MyOnClickListener(9));
					btn11.setOnClickListener(new MyOnClickListener(10));
				}
				// Reveals the extra staff tabs that the two-page layouts leave out.
				btnVISIBLE();
			} else {
				// User type "2" gets two pages starting with type "9"; any other non-staff type
				// gets type "10", although downtxl replaces it with "11" for user type "3".
				if ("2".equals(usertype)) {
					type = "9";
					InitViewPager3();
					btn1.setText("我的同学");
					btn2.setText("我的老师");
					btn1.setOnClickListener(new MyOnClickListener(0));
					btn2.setOnClickListener(new MyOnClickListener(1));
				} else {
					type = "10";
					InitViewPager3();
					btn1.setText("家长分组");
					btn2.setText("任教老师");
					btn1.setOnClickListener(new MyOnClickListener(0));
					btn2.setOnClickListener(new MyOnClickListener(1));
				}
			}
			// Binds the first page's list before loadTXL, which renders into listview.
			listview = (ListView) listViews.get(0).findViewById(R.id.list_view);
			listview.setSelector(new ColorDrawable(Color.TRANSPARENT));

			alphaIndexer = new HashMap<String, Integer>();

			letterListView = (MyLetterListView) listViews.get(0).findViewById(R.id.MyLetterListView01);
			// The letter bar starts bound to the first page; only the non-staff page handler
			// rebinds it later.
			letterListView.setOnTouchingLetterChangedListener(new LetterListViewListener());

			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					log("点击了办公电话列表项111");
					TextView tv = (TextView) view.findViewById(R.id.contactlistindex);
					String ryxht = String.valueOf(tv.getText());
					Log.d("jw", "点击位置arg2====" + position + "====arg3=" + id + "ryxht=" + ryxht);
					// contactlistindex holds the user id of the row. Empty, "null" and the
					// signed-in user's own id open nothing. position indexes listpy because the
					// adapter was built from that same list.
					if (!ryxht.equals("") && !ryxht.equals("null") && ryxht != null && !userid.equals(ryxht)) {

						Intent intent = new Intent();
						if (listpy.size() > 0) {
							intent.putExtra("ryinfo", listpy.get(position));
							intent.putExtra("userid", ryxht);
							intent.setClass(MainTXLInnerActivity.this, TongxunluInfoActivity.class);
							startActivity(intent);
						}
					}
				}
			});

			// Loads page 1 because index starts at 1; onPageSelected does not fire for the initial
			// page.
			loadTXL();

			// Only the first page's list gets this scroll listener; lists bound later in
			// onPageSelected do not.
			listview.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					// The letter is updated only when scrolling settles, not on every scroll
					// frame.
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
						position = listview.getFirstVisiblePosition();
						showLetter(position);
					}
				}
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				}
			});
		}
	}

	@Override
	public void imgbtnLeft(View v) {
		// The refresh button downloads the current page again using the current method and type.
		if (Networkstate.isNetworkAvailable(this)) {
			downtxl();
		} else {
			UIHelper.showTip(this, getResources().getString(R.string.neterror));
		}
	}

	@Override
	public void imgbtnRight(View v) {
		// Also closes any open result list so the pager is visible after the search bar toggles.
		showSearchView();

		if (searchLayout.getVisibility() == View.VISIBLE) {
			searchLayout.setVisibility(View.GONE);
			mPager.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Only the staff layout calls this; btn101 appears only when the phone module is on.
	 */
	public void btnVISIBLE() {
		btn3.setVisibility(View.VISIBLE);
		btn4.setVisibility(View.VISIBLE);
		btn5.setVisibility(View.VISIBLE);
		btn6.setVisibility(View.VISIBLE);
		btn7.setVisibility(View.VISIBLE);
		btn8.setVisibility(View.VISIBLE);
		btn9.setVisibility(View.VISIBLE);
		btn10.setVisibility(View.VISIBLE);
		btn11.setVisibility(View.VISIBLE);
		if (isHaveTel) {
			btn101.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Must run after setContentView and after isHaveTel is read; it also loads userid and
	 * usertype, which the rest of onCreate depends on.
	 */
	public void initView() {
		initTopView(this);
		searchLayout = (LinearLayout) findViewById(R.id.txl_search_layout);
		searchListView = (ListView) findViewById(R.id.txl_search_listview);
		// Search rows carry extra fields in view tags: photo on head_iv, phone on userid_tv, email
		// on name_tv and tel on sign_tv; fields the row lacks are sent as empty strings.
		searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				log("点击了办公电话列表项1111");
				TextView tv = (TextView) view.findViewById(R.id.userid_tv);
				// Tapping the signed-in user's own row opens nothing.
				if (!userid.equals(tv.getText().toString())) {
					Hashtable htuser = new Hashtable();

					htuser.put("userid", tv.getText().toString());
					htuser.put("photo", ((ImageView) view.findViewById(R.id.head_iv)).getTag().toString());
					htuser.put("phone", ((TextView) view.findViewById(R.id.userid_tv)).getTag().toString());
					htuser.put("email", ((TextView) view.findViewById(R.id.name_tv)).getTag().toString());
					htuser.put("name", ((TextView) view.findViewById(R.id.name_tv)).getText().toString());
					htuser.put("tel", ((TextView) view.findViewById(R.id.sign_tv)).getTag().toString());
					htuser.put("zcms", "");
					htuser.put("zwms", "");
					htuser.put("sex", "");

					Intent intent = new Intent();
					intent.putExtra("ryinfo", htuser);
					intent.putExtra("userid", tv.getText().toString());
					intent.setClass(MainTXLInnerActivity.this, TongxunluInfoActivity.class);
					startActivity(intent);
				}
			}
		}); // 设置查询2-item点击监听

		top_imgbtnl.setVisibility(View.VISIBLE);
		Drawable dw = getResources().getDrawable(R.mipmap.blue_refresh_btn);
		dw.setBounds(0, 0, dw.getMinimumWidth(), dw.getMinimumHeight());
		top_imgbtnl.setCompoundDrawables(dw, null, null, null);
		top_title_txt.setText(getResources().getString(R.string.txl2));
		top_imgbtnr.setVisibility(View.VISIBLE);
		Drawable dw1 = getResources().getDrawable(R.mipmap.blue_search_btn);
		dw1.setBounds(0, 0, dw1.getMinimumWidth(), dw1.getMinimumHeight());
		top_imgbtnr.setCompoundDrawables(dw1, null, null, null);

		initSearchView(this);
		// Every edit reruns the filter, so deleting the last character closes the results through
		// searchTxl's empty-value branch.
		search_value_edt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (StringUtils.isNull(s.toString())) {
					search_clear_btn.setVisibility(View.GONE);
				} else {
					search_clear_btn.setVisibility(View.VISIBLE);
				}
				searchTxl(s.toString(), txl_jsonobject);// 清空后显示所有人
			}
		});

		mPager = (ViewPager) findViewById(R.id.vPager);
		sharedPreferences = getSharedPreferences("ELVIFEN_NEWAPP_SP", MODE_PRIVATE);
		// Both values must be loaded before the key suffixes below and before onCreate checks
		// usertype.
		userid = sharedPreferences.getString("", "");
		usertype = sharedPreferences.getString("USER_TYPE", "");

		mainScroll = (SliderScrollView) findViewById(R.id.sc);

		pyidList = new ArrayList<String>();
		// Page 1 is always a flat list; the other entries move by one depending on whether the
		// phone page is inserted at position 2.
		pyidList.add("1");
		if (isHaveTel) {
			pyidList.add("2");
			pyidList.add("7");
			pyidList.add("8");
		} else {
			pyidList.add("6");
			pyidList.add("7");
		}

		// For example, a user id of 42 turns "INNER_TXL1" into "INNER_TXL1" followed by 42,
		// keeping each account's saved pages apart.
		TXL1 += userid;
		TXL101 += userid;
		TXL2 += userid;
		TXL3 += userid;
		TXL4 += userid;
		TXL5 += userid;
		TXL6 += userid;
		TXL7 += userid;
		TXL8 += userid;
		TXL9 += userid;
		TXL10 += userid;
		TXL11 += userid;

		btn1 = (Button) findViewById(R.id.btn_tab1);
		btn2 = (Button) findViewById(R.id.btn_tab2);
		btn3 = (Button) findViewById(R.id.btn_tab3);
		btn4 = (Button) findViewById(R.id.btn_tab4);
		btn5 = (Button) findViewById(R.id.btn_tab5);
		btn6 = (Button) findViewById(R.id.btn_tab6);
		btn7 = (Button) findViewById(R.id.btn_tab7);
		btn8 = (Button) findViewById(R.id.btn_tab8);
		btn9 = (Button) findViewById(R.id.btn_tab9);
		btn10 = (Button) findViewById(R.id.btn_tab10);
		btn11 = (Button) findViewById(R.id.btn_tab11);
		btn101 = (Button) findViewById(R.id.btn_tab101);
		// Order must match InitViewPager's page order, since checkBtn and the tab listeners both
		// assume it.
		btnList = new ArrayList<Button>();
		btnList.add(btn1);
		if (isHaveTel) {
			btnList.add(btn101);
		}
		btnList.add(btn2);
		btnList.add(btn3);
		btnList.add(btn4);
		btnList.add(btn5);
		btnList.add(btn6);
		btnList.add(btn7);
		btnList.add(btn8);
		btnList.add(btn9);
		btnList.add(btn10);
		btnList.add(btn11);

	}

	/**
	 * Highlights cbtn, resets every other tab, and scrolls the tab strip so cbtn's center lands at
	 * the screen's horizontal center.
	 */
	public void checkBtn(Button cbtn) {
		for (Button b : btnList) {
			if (cbtn == b) {
				cbtn.setBackgroundResource(R.drawable.btn_bg1);
				cbtn.setTextColor(Color.WHITE);
				int[] location = new int[2];
				cbtn.getLocationInWindow(location); // 获取在当前窗口内的绝对坐标
				int x = location[0];
				int halfScreenWidth = this.getWindow().getWindowManager().getDefaultDisplay().getWidth() / 2;
				// Example: on a 1080-pixel-wide screen half is 540; a 200-pixel button at x 700
				// gives 540 - 700 - 100 = -260, so the strip scrolls by +260 and the button center
				// moves from 800 to 540.
				int distance = halfScreenWidth - x - cbtn.getWidth() / 2;
				mainScroll.smoothScrollBy(-distance, 0);
			} else {
				b.setBackgroundResource(R.drawable.btn_no_bg);
				b.setTextColor(Color.BLACK);
			}
		}
	}

	/**
	 * Maps the one-based index to a storage key; with the phone module index 2 is TXL101 and every
	 * later index shifts by one. An index outside the mapped range keeps the previous tcode.
	 * downtxl repeats this mapping, so the two must be changed together.
	 */
	public void loadTXL() {

		try {
			if (isHaveTel) {
				if (index == 1) {
					tcode = TXL1;
				} else if (index == 2) {
					tcode = TXL101;
				} else if (index == 3) {
					tcode = TXL2;
				} else if (index == 4) {
					tcode = TXL3;
				} else if (index == 5) {
					tcode = TXL4;
				} else if (index == 6) {
					tcode = TXL5;
				} else if (index == 7) {
					tcode = TXL6;
				} else if (index == 8) {
					tcode = TXL7;
				} else if (index == 9) {
					tcode = TXL8;
				} else if (index == 10) {
					tcode = TXL9;
				} else if (index == 11) {
					tcode = TXL10;
				} else if (index == 12) {
					tcode = TXL11;
				}
			} else {
				if (index == 1) {
					tcode = TXL1;
				} else if (index == 2) {
					tcode = TXL2;
				} else if (index == 3) {
					tcode = TXL3;
				} else if (index == 4) {
					tcode = TXL4;
				} else if (index == 5) {
					tcode = TXL5;
				} else if (index == 6) {
					tcode = TXL6;
				} else if (index == 7) {
					tcode = TXL7;
				} else if (index == 8) {
					tcode = TXL8;
				} else if (index == 9) {
					tcode = TXL9;
				} else if (index == 10) {
					tcode = TXL10;
				} else if (index == 11) {
					tcode = TXL11;
				}
			}

			// Online the page is downloaded and saved; offline the JSON saved under tcode is read
			// back and rendered, and any failure, such as nothing saved yet, is only logged.
			if (Networkstate.isNetworkAvailable(this)) {
				downtxl();
			} else {
				UIHelper.showTip(this, getResources().getString(R.string.neterror));
				String data = getDataFromSQLite(tcode, sharedPreferences);
				txl_jsonobject = new JSONObject(data);
				if ("1".equals(usertype)) {
					// For staff the page number decides the renderer; other user types always get
					// the flat list.
					if (pyidList.contains("" + index)) {
						initDataPy(txl_jsonobject);
					} else {
						initTree(txl_jsonobject);
					}
				} else {
					initDataPy(txl_jsonobject);
				}
			}
		} catch (Exception e) {
			log(e.toString() + "__");
		}
	}
	/**
	 * Walks sections up to position, keeping the last entry that is non-null and not "null", then
	 * shows it on the letter bar and overlay. Example: position 3 with sections A, A, B, C shows
	 * "C". A position past the end shows nothing.
	 */
	public void showLetter(int position) {
		String fletter = "";
		for (int i = 0; i < sections.length; i++) {
			if (sections[i] != null && !sections[i].equals("null")) {
				fletter = sections[i];
			}
			if (i == position) {
				letterListView.selectLetter(fletter);
				overlay.setText(fletter);
				overlay.setTextSize(28);
				overlay.setVisibility(View.VISIBLE);
				// Cancelling the pending hide first keeps the overlay up a full second after the
				// latest change rather than the first.
				handler.removeCallbacks(overlayThread);
				handler.postDelayed(overlayThread, 1000);
				break;
			}

		}

	}

	/**
	 * The overlay is a separate translucent window that wraps its content and neither takes
	 * touches nor focus, so it never blocks the list underneath. It is added on every resume and
	 * must be removed on every pause.
	 */
	public void initOverlay() {
		LayoutInflater inflater = LayoutInflater.from(this);
		overlay = (TextView) inflater.inflate(R.layout.overlay, null);
		overlay.setVisibility(View.INVISIBLE);
		int flags = WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION, flags, PixelFormat.TRANSLUCENT);
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(overlay, lp);
	}

	/**
	 * Jumps the list to the row alphaIndexer gives for the touched letter and flashes that row's
	 * letter; letters without an entry are ignored.
	 */
	public class LetterListViewListener implements MyLetterListView.OnTouchingLetterChangedListener {

		@Override
		public void onTouchingLetterChanged(final String s) {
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
	 * 设置overlay不可见
	 */
	public class OverlayThread implements Runnable {
		/**
		 * Posted to the Handler created in onResume on the UI thread, so it runs there and not on
		 * a thread of its own.
		 */
		@Override
		public void run() {
			overlay.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A fresh Handler, hide task and overlay are created on each resume, matching the overlay
		// removal in onPause.
		handler = new Handler();
		overlayThread = new OverlayThread();
		initOverlay();
	}

	@Override
	protected void onPause() {
		super.onPause();
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		windowManager.removeView(overlay);
	}

	/*
	 *
	 * 初始化ViewPager页面
	 */
	private void InitViewPager() {
		// One view per staff tab, in btnList order: twelve with the phone module and eleven
		// without.
		listViews = new ArrayList<View>();
		LayoutInflater mInflater = getLayoutInflater();
		listViews.add(mInflater.inflate(R.layout.inner_txl1, null));
		if (isHaveTel) {
			listViews.add(mInflater.inflate(R.layout.inner_txl2, null));
		}
		listViews.add(mInflater.inflate(R.layout.inner_txl2, null));
		listViews.add(mInflater.inflate(R.layout.inner_txl2, null));
		listViews.add(mInflater.inflate(R.layout.inner_txl2, null));
		listViews.add(mInflater.inflate(R.layout.inner_txl2, null));
		listViews.add(mInflater.inflate(R.layout.inner_txl1, null));
		listViews.add(mInflater.inflate(R.layout.inner_txl1, null));
		listViews.add(mInflater.inflate(R.layout.inner_txl2, null));
		listViews.add(mInflater.inflate(R.layout.inner_txl2, null));
		listViews.add(mInflater.inflate(R.layout.inner_txl2, null));
		listViews.add(mInflater.inflate(R.layout.inner_txl2, null));
		mPager.setAdapter(new MyPagerAdapter(listViews));
		mPager.setCurrentItem(0);
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	/*
	 *
	 * 初始化1个ViewPager页面
	 */
	private void InitViewPager2() {
		// Single-page variant with the same adapter and page listener as the others.
		listViews = new ArrayList<View>();
		LayoutInflater mInflater = getLayoutInflater();
		listViews.add(mInflater.inflate(R.layout.inner_txl1, null));
		mPager.setAdapter(new MyPagerAdapter(listViews));
		mPager.setCurrentItem(0);
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	/*
	 *
	 * 初始化2个ViewPager页面
	 */
	private void InitViewPager3() {
		// Two pages for non-staff users, paired with btn1 and btn2.
		listViews = new ArrayList<View>();
		LayoutInflater mInflater = getLayoutInflater();
		listViews.add(mInflater.inflate(R.layout.inner_txl1, null));
		listViews.add(mInflater.inflate(R.layout.inner_txl1, null));
		mPager.setAdapter(new MyPagerAdapter(listViews));
		mPager.setCurrentItem(0);
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	public class MyOnClickListener implements View.OnClickListener {
		/**
		 * Zero-based page for this tab; it hides the activity's one-based index field.
		 */
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			// Changing the page fires onPageSelected, which does all highlighting and loading.
			mPager.setCurrentItem(index);
		}
	}

	/**
	 * ViewPager换页监听事件
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int page) {
			// Converts to the one-based numbering used by index, pyidList and the storage keys, so
			// page 0 becomes 1.
			page = page + 1;
			index = page;
			// For staff the page number picks method, type and the highlighted tab, then binds a
			// click handler suited to flat or tree rows.
			if ("1".equals(usertype)) {
				if (pyidList.contains("" + page)) {
					method = "getUserOrderPin";
					listview = null;
					if (isHaveTel) {
						if (page == 1) {
							checkBtn(btn1);
							type = "2";
						} else if (page == 2) {
							checkBtn(btn101);
							type = "23";
						} else if (page == 7) {
							checkBtn(btn6);
							type = "13";
						} else if (page == 8) {
							checkBtn(btn7);
							type = "14";
						}
					} else {
						if (page == 1) {
							checkBtn(btn1);
							type = "2";
						} else if (page == 6) {
							checkBtn(btn6);
							type = "13";
						} else if (page == 7) {
							checkBtn(btn7);
							type = "14";
						}
					}
					listview = (ListView) listViews.get(page - 1).findViewById(R.id.list_view);
					listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							log("点击了办公电话列表项11");
							TextView tv = (TextView) view.findViewById(R.id.contactlistindex);
							String ryxht = String.valueOf(tv.getText());
							Log.d("jw", "点击位置arg2====" + position + "====arg3=" + id + "ryxht=" + ryxht);
							// Normally the signed-in user's own row opens nothing; with the phone
							// module, page 2 allows it and passes IS_HAVE_TEL. index is read at
							// click time, so it is the page being shown.
							if (!ryxht.equals("") && !ryxht.equals("null") && ryxht != null && (!userid.equals(ryxht) || ( isHaveTel && index == 2))) {

								Intent intent = new Intent();
								if (listpy.size() > 0) {
									intent.putExtra("ryinfo", listpy.get(position));
									intent.putExtra("userid", ryxht);
									if(isHaveTel && index == 2){
										intent.putExtra("IS_HAVE_TEL",true);
									}
									intent.setClass(MainTXLInnerActivity.this, TongxunluInfoActivity.class);
									startActivity(intent);
								}
							}
						}
					});
				} else {
					method = "getDepartmentAndUser";
					listview = null;
					if (isHaveTel) {
						if (page == 3) {
							checkBtn(btn2);
							type = "1";
						} else if (page == 4) {
							checkBtn(btn3);
							type = "5";
						} else if (page == 5) {
							checkBtn(btn4);
							type = "4";
						} else if (page == 6) {
							checkBtn(btn5);
							type = "12";
						} else if (page == 9) {
							checkBtn(btn8);
							type = "15";
						} else if (page == 10) {
							checkBtn(btn9);
							type = "16";
						} else if (page == 11) {
							checkBtn(btn10);
							type = "17";
						} else if (page == 12) {
							checkBtn(btn11);
							type = "18";
						}
					} else {
						if (page == 2) {
							checkBtn(btn2);
							type = "1";
						} else if (page == 3) {
							checkBtn(btn3);
							type = "5";
						} else if (page == 4) {
							checkBtn(btn4);
							type = "4";
						} else if (page == 5) {
							checkBtn(btn5);
							type = "12";
						} else if (page == 8) {
							checkBtn(btn8);
							type = "15";
						} else if (page == 9) {
							checkBtn(btn9);
							type = "16";
						} else if (page == 10) {
							checkBtn(btn10);
							type = "17";
						} else if (page == 11) {
							checkBtn(btn11);
							type = "18";
						}
					}
					listview = (ListView) listViews.get(page - 1).findViewById(R.id.list_view);
					listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
							try {
								log("点击了办公电话列表项1");
								// Tree rows keep the user id in tvPadding and mark user rows with
								// "1" in tvIsuser; any other row is a department that toggles open
								// or closed.
								TextView tv = (TextView) view.findViewById(R.id.tvPadding);
								TextView tvuser = (TextView) view.findViewById(R.id.tvIsuser);
								String isuser = tvuser.getText().toString();
								if (!"1".equals(isuser)) {
									((TxlJigouTreeAdapter) adapterView.getAdapter()).ExpandOrCollapse(position);
								}
								if ("1".equals(isuser) && !userid.equals(tv.getText().toString())) {
									String userid = tv.getText().toString();
									// Details come from the current tree JSON through NodeJson
									// rather than from the row; this local userid hides the field
									// of the same name.
									JSONArray jsonArray = txl_jsonobject.getJSONObject("message").getJSONArray("departmentuserlst");

									NodeJson nodejson = new NodeJson();
									Hashtable htuser = nodejson.getTxlUserJson(jsonArray, userid);
									log("htuser=" + htuser);

									Intent intent = new Intent();
									intent.putExtra("ryinfo", htuser);
									intent.putExtra("userid", userid);
									intent.setClass(MainTXLInnerActivity.this, TongxunluInfoActivity.class);
									startActivity(intent);
								} else {
									log("点击了办公电话列表项");
								}
							} catch (Exception e) {
								log(e.toString());
								Logger.d(e.toString());
							}
						}
					});
				}
			} else {
				// Non-staff pages: page 1 uses type "9" or "10" by user type, and page 2 uses
				// "11"; both use the flat list.
				method = "getUserOrderPin";
				switch (page) {
					case 1:
						check(btn1);
						nocheck(btn2);
						if ("2".equals(usertype)) {
							type = "9";
						} else if ("3".equals(usertype)) {
							type = "10";
						}

						listview = null;
						listview = (ListView) listViews.get(0).findViewById(R.id.list_view);
						break;
					case 2:
						check(btn2);
						nocheck(btn1);
						type = "11";
						listview = null;
						listview = (ListView) listViews.get(1).findViewById(R.id.list_view);
						break;
				}
				// The letter index and letter bar are rebound to the newly shown page's list.
				alphaIndexer = new HashMap<String, Integer>();
				letterListView = (MyLetterListView) listViews.get(page - 1).findViewById(R.id.MyLetterListView01);
				letterListView.setOnTouchingLetterChangedListener(new LetterListViewListener());
				listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						TextView tv = (TextView) view.findViewById(R.id.contactlistindex);
						String ryxht = String.valueOf(tv.getText());

						if (!ryxht.equals("") && !ryxht.equals("null") && ryxht != null && !userid.equals(ryxht)) {

							Intent intent = new Intent();
							if (listpy.size() > 0) {
								intent.putExtra("ryinfo", listpy.get(position));
								intent.putExtra("userid", ryxht);
								intent.setClass(MainTXLInnerActivity.this, TongxunluInfoActivity.class);
								startActivity(intent);
							}
						}
					}
				});
			}
			// After loading, an open search is run again so its results reflect the new page.
			loadTXL();// 加载数据
			if (searchLayout.getVisibility() == View.VISIBLE) {
				searchTxl(search_value_edt.getText().toString(), txl_jsonobject);// 再次加载关键字搜索
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

	}

	public void tab1(View v) {
		// Opens the messages screen.
		startActivity(new Intent(this, MessagesActivity.class));
	}

	/**
	 * Asks the server whether a module is enabled and stores the phone flag as true when msg is
	 * "1". Nothing here ever stores false, and failures and offline state leave the flag
	 * unchanged.
	 */
	public void isShowTel() {
		if (Networkstate.isNetworkAvailable(this)) {
			Map<String, String> params = new HashMap<>();
			params.put("servicecode", "0102");
			params.put("method", "isModule");
			params.put("args", "0336");
			ApiClient.getGeneralJson(this, false, params, new ApiCallback() {
				@Override
				public void onSuccess(JSONModel jsonModel) {

				}

				@Override
				public void onSuccessToJson(JSONObject jsonobject) {
					try {
						String msg = StringUtils.getString(jsonobject, "msg");
						if ("1".equals(msg)) {
							SharedPreferences.Editor editorc = base_sharedPreferences.edit();
							editorc.putBoolean(base_sharedPreferences.getString("", "") + "IS_HAVE_TEL", true);
							editorc.commit();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFail() {

				}
			});
		}
	}

	/**
	 * Fetches the current page with the service name built from method, plus type and the stored
	 * user type (defaulting to "-1"). The refresh icon spins and a progress dialog shows until the
	 * response or failure. A statusCode of "0" saves the JSON under the page's key and renders it;
	 * any other status shows a no-data tip.
	 */
	public void downtxl() {
		if (Networkstate.isNetworkAvailable(this)) {
			// User type "3" always requests type "11", overriding the "10" chosen for its first
			// page.
			if ("3".equals(usertype)) {
				type = "11";
			}
			top_imgbtnl.startAnimation(AnimationUtils.loadAnimation(this, R.anim.rotate360));
			UIHelper.showProgressDialog(this);
			Map<String, String> params = new HashMap<>();
			params.put("service", "userMobileBP." + method);
			params.put("type", type);
			params.put("usertype", sharedPreferences.getString("USER_TYPE", "-1"));
			ApiClient.getGeneralJson(this, params, new ApiCallback() {
				@Override
				public void onSuccessToJson(JSONObject jsonobject) {

					try {
						com.orhanobut.logger.Logger.json(jsonobject.toString());
						if ("0".equals(jsonobject.getString("statusCode"))) {
							// Stored before rendering so search and tree clicks use this response.
							txl_jsonobject = jsonobject;
							// Local key, independent of the tcode field, using the same index
							// mapping as loadTXL.
							String tcode = "";
							if (!isHaveTel) {
								if (index == 1) {
									tcode = TXL1;
								} else if (index == 2) {
									tcode = TXL2;
								} else if (index == 3) {
									tcode = TXL3;
								} else if (index == 4) {
									tcode = TXL4;
								} else if (index == 5) {
									tcode = TXL5;
								} else if (index == 6) {
									tcode = TXL6;
								} else if (index == 7) {
									tcode = TXL7;
								} else if (index == 8) {
									tcode = TXL8;
								} else if (index == 9) {
									tcode = TXL9;
								} else if (index == 10) {
									tcode = TXL10;
								} else if (index == 11) {
									tcode = TXL11;
								}
							} else {
								if (index == 1) {
									tcode = TXL1;
								} else if (index == 2) {
									tcode = TXL101;
								} else if (index == 3) {
									tcode = TXL2;
								} else if (index == 4) {
									tcode = TXL3;
								} else if (index == 5) {
									tcode = TXL4;
								} else if (index == 6) {
									tcode = TXL5;
								} else if (index == 7) {
									tcode = TXL6;
								} else if (index == 8) {
									tcode = TXL7;
								} else if (index == 9) {
									tcode = TXL8;
								} else if (index == 10) {
									tcode = TXL9;
								} else if (index == 11) {
									tcode = TXL10;
								} else if (index == 12) {
									tcode = TXL11;
								}
							}

							saveDataToSQLite(MainTXLInnerActivity.this, tcode, sharedPreferences, jsonobject);
							// Same renderer choice as the offline path in loadTXL.
							if ("1".equals(usertype)) {
								if (pyidList.contains("" + index)) {
									initDataPy(jsonobject);
								} else {
									initTree(jsonobject);
								}
							} else {
								initDataPy(jsonobject);
							}

						} else {
							UIHelper.showTip(MainTXLInnerActivity.this, "暂无数据");
						}
					} catch (JSONException e) {
						UIHelper.showTip(MainTXLInnerActivity.this, getResources().getString(R.string.data_error));
					} finally {
						// Runs whether parsing succeeds or not, so the spinner and dialog are
						// always cleared.
						UIHelper.closeProgressDialog();
						top_imgbtnl.clearAnimation();
					}
				}

				@Override
				public void onSuccess(JSONModel jsonModel) {

				}

				@Override
				public void onFail() {

					top_imgbtnl.clearAnimation();
					UIHelper.closeProgressDialog();
					UIHelper.showTip(MainTXLInnerActivity.this, getResources().getString(R.string.service_error));
				}
			});
		} else {
			UIHelper.showTip(this, getResources().getString(R.string.neterror));
		}
	}

	/**
	 * 组织机构树形列表加载数据
	 */

	public void initTree(JSONObject jsonObject) {

		try {
			if (StringUtils.validateResult(jsonObject, "departmentuserlst")) {
				log("" + jsonObject);

				JSONObject message = jsonObject.getJSONObject("message");
				JSONArray jsonArray = message.getJSONArray("departmentuserlst");
				listname = "departmentuserlst";
				TxlJigouTreeAdapter ta;
				NodeJson dj = new NodeJson();
				ta = new TxlJigouTreeAdapter(this, dj.getDataJson(jsonArray, this), listview);
				ta.setCheckBox(isCheck);
				ta.setExpandedCollapsedIcon(R.mipmap.login_more, R.mipmap.more_btn);
				ta.setExpandLevel(1);
				listview.setAdapter(ta);
			} else {
				UIHelper.closeProgressDialog();
				top_imgbtnl.clearAnimation();
				UIHelper.showTip(this, getResources().getString(R.string.searcherror));
			}
		} catch (JSONException e) {
			UIHelper.closeProgressDialog();
			top_imgbtnl.clearAnimation();
			UIHelper.showTip(this, getResources().getString(R.string.data_error));
		}

	}

	/**
	 * listview拼音加载数据
	 */
	public void initDataPy(JSONObject jsonObject) {
		try {
			JSONObject message = jsonObject.getJSONObject("message");
			JSONArray jsonArray = message.getJSONArray("userlst");
			listname = "userlst";
			List<Hashtable> list = new ArrayList<Hashtable>();
			// Sized to the row count, giving one letter per row in the same order as list.
			sections = new String[jsonArray.length()];
			for (int i = 0; i < jsonArray.length(); i++) {
				Hashtable cv = new Hashtable();
				JSONObject jsonObject2 = jsonArray.getJSONObject(i);

				cv.put("userid", jsonObject2.getString("user_id"));
				cv.put("xmjp", jsonObject2.getString("user_short_cnname"));
				cv.put("phone", jsonObject2.getString("user_mobile"));
				cv.put("tel", jsonObject2.getString("user_tel"));
				cv.put("name", jsonObject2.getString("user_name"));
				cv.put("photo", jsonObject2.getString("user_photo"));
				cv.put("email", jsonObject2.getString("user_email"));
				cv.put("zcms", jsonObject2.getString("user_doctor_professional"));
				cv.put("zwms", jsonObject2.getString("user_doctor_duties"));
				list.add(cv);

				String shortName = jsonObject2.getString("user_short_cnname");
				// The letter is the uppercased first character of the short name, for example
				// "zhangsan" gives "Z"; an empty short name gives "#".
				if (shortName.equals("")) {
					sections[i] = "#";
				} else {
					sections[i] = shortName.substring(0, 1).toUpperCase();
				}
			}
			if (list.size() > 0) {
				// listpy gets its own copy so row clicks index the same order the adapter shows.
				listpy = new ArrayList<Hashtable>();
				listpy.addAll(list);
				listAdapter = new GroupListAdapter(this, list, alphaIndexer, listview, isCheck);
				listview.setAdapter(listAdapter);
			}

		} catch (JSONException e) {
			Log.d("jw", "====JSONException===" + e.toString());
			UIHelper.closeProgressDialog();
			top_imgbtnl.clearAnimation();
			UIHelper.showTip(this, getResources().getString(R.string.data_error));
		}
	}

	/**
	 * Highlight helpers for the two-tab layouts; unlike checkBtn they do not scroll the strip.
	 */
	public void check(Button btn) {
		btn.setBackgroundResource(R.drawable.btn_bg1);
		btn.setTextColor(Color.WHITE);
	}
	public void nocheck(Button btn) {
		btn.setBackgroundResource(R.drawable.btn_no_bg);
		btn.setTextColor(Color.BLACK);
	}
}
