/*
 * Lets the user pick message recipients from one or more contact lists and returns their ids and
 * names to the caller as an activity result. onCreate reads usertypeid from the launching intent:
 * 100 builds eleven swipeable pages with header buttons, and any other value builds one page and
 * hides the button strip. Each page shows either a flat selectable list (GroupListAdapter) or a
 * checkable department tree (SendmsgDwAdapter), and the page index shared with the parent class
 * decides which one the search, selection and summary code casts to. A
 * "com.elvifen.eduapp.Sendmsg" broadcast, received only while the activity is resumed, makes
 * showSelected rebuild listID and listName, which send then returns.
 */
package com.elvifen.eduapp.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvifen.eduapp.R;
import com.elvifen.eduapp.adapter.GroupListAdapter;
import com.elvifen.eduapp.adapter.MyPagerAdapter;
import com.elvifen.eduapp.adapter.SendmsgDwAdapter;
import com.elvifen.eduapp.ui.MyLetterListView;
import com.elvifen.eduapp.ui.SliderScrollView;
import com.elvifen.eduapp.utils.Node;
import com.elvifen.eduapp.utils.NodeJson;
import com.elvifen.eduapp.utils.StringUtils;
import com.elvifen.eduapp.utils.UIHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MsgAddChoosePersonActivity extends MainTXLInnerActivity {
	public static final int MAX_LEN = 100;
	/**
	 * Chosen by the caller through the "usertypeid" extra; 100 enables the multi-page layout,
	 * while 101 and any other value use one page and differ only in the type string set in
	 * onCreate.
	 */
	int usertypeid = 0;
	private boolean ispy = false;
	/**
	 * When true, send refuses to return more than one selected id.
	 */
	private boolean isSingle = false;// 是否单选

	/**
	 * Ids of the people currently shown as selected; null until showSelected first runs and reset
	 * to null on every page change, which send treats the same as an empty selection.
	 */
	private ArrayList listID;
	/**
	 * Names kept parallel to listID, so the same index refers to the same person.
	 */
	private ArrayList listName;
	public List<Node> nodes;
	private TextView showtxt;
	private IntentFilter intentFilter = new IntentFilter();
	/**
	 * Recomputes the selection summary whenever the Sendmsg action arrives, including the one sent
	 * by the search click handler in onCreate.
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
	@Override
	public void onCreate(Bundle savedInstanceState) {
		isonCreate = true;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msg_add_choose_person);
		isCheck = true;
		initView();
		// getExtras() is dereferenced directly, so the activity must be started with an extras
		// bundle.
		usertypeid = getIntent().getExtras().getInt("usertypeid");
		isSingle = getIntent().getBooleanExtra("isSingle", false);
		top_title_txt.setText(getIntent().getStringExtra("title"));
		Drawable imgRight = getResources().getDrawable(R.mipmap.blue_search_btn);
		imgRight.setBounds(0, 0, imgRight.getMinimumWidth(),imgRight.getMinimumHeight());
		top_imgbtnr.setCompoundDrawables(imgRight, null, null, null);
		top_imgbtnr.setVisibility(View.VISIBLE);
		searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				TextView userid_tv = (TextView) view.findViewById(R.id.userid_tv);
				String uid = userid_tv.getText().toString();
				// Picking one's own entry is refused; the tapped uid is compared with the userid
				// field.
				if(!userid.equals(uid)){
					// The current page index decides which adapter listview holds: a
					// GroupListAdapter when the index is in pyidList, otherwise the department
					// tree.
					if (pyidList.contains(index + "")){
						((GroupListAdapter) listview.getAdapter())
								.setSelectedByUID(uid);
					} else{
						nodes = treeAdapter.getNodes();
						// Only the first leaf user node whose value matches uid is checked;
						// department nodes and any later matching nodes are left unchanged.
						for (Node n : nodes) {
							if (n.isLeaf() && n.getIsuser().equals("1")
									&& uid.equals(n.getValue())) {
								n.setChecked(true);
								break;
							}
						}
						treeAdapter.notifyDataSetChanged();
						// Broadcasting Sendmsg makes the receiver refresh the summary text, listID
						// and listName.
						treeAdapter.con.sendBroadcast(new Intent("com.elvifen.eduapp.Sendmsg"));
					}
					// Whichever branch ran, the search overlay closes, the pager is shown again
					// and the soft keyboard is dismissed.
					searchLayout.setVisibility(View.GONE);
					mPager.setVisibility(View.VISIBLE);
					inputManager.hideSoftInputFromWindow(search_value_edt.getWindowToken(),0);
				}else{
					UIHelper.showTip(MsgAddChoosePersonActivity.this, getString(R.string.not_choose_myself));
				}
			}
		});
		// Button i+1 opens pager page i (0-based), so btn1 maps to page 0 and btn11 to page 10.
		if (100 == usertypeid) {
			InitViewPager();
			// 注册选择及更多按钮监听事件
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
			btnVISIBLE();
		} else if (101 == usertypeid) {
			InitViewPager1();
			SliderScrollView sc = (SliderScrollView) this
					.findViewById(R.id.sc);
			sc.setVisibility(View.GONE);
			// onPageSelected only sets type when usertypeid is 100, so the single-page modes get
			// their type here.
			type = "9";
		} else {
			InitViewPager1();
			SliderScrollView sc = (SliderScrollView) this
					.findViewById(R.id.sc);
			sc.setVisibility(View.GONE);
			type = "10";
		}
		showtxt = (TextView) this.findViewById(R.id.bdselect);
		alphaIndexer = new HashMap<String, Integer>();
		// The letter index and the list are taken from the first page, before any page change
		// replaces listview.
		letterListView = (MyLetterListView) listViews.get(0).findViewById(
				R.id.MyLetterListView01);
		letterListView
				.setOnTouchingLetterChangedListener(new LetterListViewListener());

		listview = (ListView) listViews.get(0).findViewById(R.id.list_view);
		listview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		loadTXL();
        listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case SCROLL_STATE_IDLE:
                        // When scrolling stops, the letter for the first visible row is shown as
                        // the index hint.
                        position = listview.getFirstVisiblePosition();
                        showLetter(position);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The receiver is registered only while resumed and unregistered in onPause, so broadcasts
		// sent while paused are not seen.
		intentFilter.addAction("com.elvifen.eduapp.Sendmsg");
		registerReceiver(broadcastReceiver, intentFilter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(broadcastReceiver);
	}
	public void send(View v) {
		if (null != listID && listID.size() > 0) {
			// With isSingle, two or more ids only clear the summary text and leave listID as it
			// is, so pressing send again repeats the tip until the selection is rebuilt with one
			// person.
			if (isSingle && listID.size() > 1) {
				UIHelper.showTip(this, "只能选择一个");
				showtxt.setText("");
			} else {
				Intent intent = new Intent();
				// Results go back as two parallel string lists under "ids" and "names" with
				// RESULT_OK.
				intent.putStringArrayListExtra("ids", listID);
				intent.putStringArrayListExtra("names", listName);
				setResult(RESULT_OK, intent);
				finish();
			}
		} else {
			UIHelper.showTip(this, "您还没选择");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (groupListAdapter != null)
			groupListAdapter.clear();
	}

	/**
	 * Rebuilds listID and listName from scratch out of whichever adapter the current listview
	 * holds, then writes a count and the joined names to showtxt.
	 */
	public void showSelected() {
		listID = new ArrayList<String>();
		listName = new ArrayList<String>();
		int intselywcount = 0;
		int intseldwcount = 0;
		if (100 == usertypeid) {
			// Flat list pages: every key whose flag in getIsSelected is true is an id, and its
			// name comes from getNames under the same key.
			if (pyidList.contains(index + "")) {

				if (listview.getAdapter() != null) {
					groupListAdapter = (GroupListAdapter) listview.getAdapter();
					Map<String, Boolean> map = groupListAdapter
							.getIsSelected();
					Map<String, String> namemap = groupListAdapter
							.getNames();

					Set<String> key = map.keySet();
					for (Iterator<String> it = key.iterator(); it.hasNext();) {
						String s = it.next();
						boolean flag = map.get(s).booleanValue();
						if (flag) {
							listID.add(s);
							listName.add(namemap.get(s));
						}
					}
					intselywcount = listID.size();
				}

			} else {
				// Tree pages: only selected leaves marked isuser "1" count as people; department
				// nodes are skipped and values already in listID are not added twice.
				if (listview.getAdapter() != null) {
					List<Node> nodesdw = ((SendmsgDwAdapter) listview
							.getAdapter()).getSeletedNodes();
					for (int i = 0; i < nodesdw.size(); i++) {
						Node ndw = nodesdw.get(i);
						if (ndw.isLeaf() && ndw.getIsuser().equals("1")) {
							Boolean alreadySelected;
							alreadySelected = false;
							if (listID.size() > 0) {
								for (int m = 0; m < listID.size(); m++) {
									if (ndw.getValue().equals(
											String.valueOf(listID.get(m)))) {
										alreadySelected = true;
										break;
									}
								}
							}
							if (alreadySelected == false) {
								if (listID.contains(ndw.getValue())) {
									UIHelper.showTip(this, "您已经选择了"
											+ ndw.getText());
								} else {
									listID.add(ndw.getValue());
									listName.add(ndw.getText());
									intseldwcount++;
								}
							}
						}
					}
				}
			}
			// Page 1 adds nothing more; page 2 runs a second pass over the current adapter, read
			// as a SendmsgDwAdapter, that adds only values missing from listID and counts them in
			// intselywcount.
			if (1 == index) {

			} else if (2 == index) {
				if (listview.getAdapter() != null) {
					List<Node> nodesyw = ((SendmsgDwAdapter) listview
							.getAdapter()).getSeletedNodes();
					for (int i = 0; i < nodesyw.size(); i++) {
						Node nyw = nodesyw.get(i);
						if (nyw.isLeaf() && nyw.getIsuser().equals("1")) {
							Boolean alreadySelected;
							alreadySelected = false;
							if (listID.size() > 0) {
								for (int m = 0; m < listID.size(); m++) {
									if (nyw.getValue().equals(
											String.valueOf(listID.get(m)))) {
										alreadySelected = true;
										break;
									}
								}
							}
							if (alreadySelected == false) {
								listID.add(nyw.getValue());
								listName.add(nyw.getText());
								intselywcount++;
							}
						}
					}
				}
			}

		}else {
			// Outside type 100 the list is read as a GroupListAdapter, in the same way as the flat
			// pages above.
			if (listview.getAdapter() != null) {
				groupListAdapter = (GroupListAdapter) listview.getAdapter();
				Map<String, Boolean> map = groupListAdapter.getIsSelected();
				Map<String, String> namemap = groupListAdapter
						.getNames();

				Set<String> key = map.keySet();

				for (Iterator<String> it = key.iterator(); it.hasNext();) {
					String s = it.next();
					boolean flag = map.get(s).booleanValue();
					if (flag) {
						listID.add(s);
						listName.add(namemap.get(s));
					}
				}
				intselywcount = listID.size();
			}
		}
		// Two selected people named X and Y give " 【已选2人】 X、Y"; the count is the sum of both
		// counters, not listID.size().
		String msg = " 【已选"+(intselywcount+intseldwcount)+"人】 ";
		msg = msg+StringUtils.list2Str(listName, "、");
		showtxt.setText(msg);
	}

	/**
	 * One page for non-100 users, using the flat list layout inner_txl1 at position 0 so that
	 * onCreate's listViews.get(0) lookups find it.
	 */
	private void InitViewPager1() {
		listViews = new ArrayList<View>();
		LayoutInflater mInflater = getLayoutInflater();
		listViews.add(mInflater.inflate(R.layout.inner_txl1, null));
		mPager.setAdapter(new MyPagerAdapter(listViews));
		mPager.setCurrentItem(0);
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	/**
	 * Builds the department tree from message.departmentuserlst, shows it expanded to level 1 with
	 * checkboxes as set by isCheck, and attaches it to the current listview; malformed JSON closes
	 * the progress dialog and shows a data error instead.
	 */
	@Override
	public void initTree(JSONObject json) {

		try {
			JSONArray jsonarray = json.getJSONObject("message").getJSONArray("departmentuserlst");
			listname = "departmentuserlst";
			NodeJson dj = new NodeJson();
			treeAdapter = new SendmsgDwAdapter(this, dj.getDataJson(
					jsonarray, this), listview, false,sharedPreferences.getString("", "")); 
			treeAdapter.setCheckBox(isCheck);
			// 设置安钮更改时的图标
			treeAdapter.setExpandedCollapsedIcon(R.mipmap.login_more,
					R.mipmap.more_btn);
			treeAdapter.setExpandLevel(1);

			listview.setAdapter(treeAdapter);
		} catch (JSONException e) {
			UIHelper.closeProgressDialog();
			UIHelper.showTip(MsgAddChoosePersonActivity.this,
					getResources().getString(R.string.data_error));
		}
	}

	/**
	 * 初始化ViewPager
	 */
	public void InitViewPager() {
		// Eleven pages, one per header button; inner_txl1 sits at positions 0, 5 and 6, which
		// onPageSelected reaches as indexes 1, 6 and 7 in its pyidList branch, and inner_txl2
		// holds the tree pages.
		listViews = new ArrayList<View>();
		LayoutInflater mInflater = getLayoutInflater();
		listViews.add(mInflater.inflate(R.layout.inner_txl1, null));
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

	// 头标点击监听
	public class MyOnClickListener implements View.OnClickListener {
		/**
		 * Shadows the activity's index field; it holds the 0-based page to open, and
		 * onPageSelected then sets the outer 1-based index.
		 */
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		public void onClick(View v) {
			mPager.setCurrentItem(index);
		}
	};

	// 页卡切换监听
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		public void onPageSelected(int page) {
			// index becomes 1-based: page 2 gives index 3, which highlights btn3, sets type "5"
			// and takes the list from listViews.get(2).
			index = page + 1;

			if (100 == usertypeid) {
				if (pyidList.contains(index + "")) {
					// Flat list pages set method to "getUserOrderPin" and tree pages to
					// "getDepartmentAndUser" before loadTXL runs below.
					method = "getUserOrderPin";
					listview = null;
					if (index == 1) {
						checkBtn(btn1);
						type = "2";
					} else if (index == 6) {
						checkBtn(btn6);
						type = "13";
					} else if (index == 7) {
						checkBtn(btn7);
						type = "14";
					}
					listview = (ListView) listViews.get(index - 1).findViewById(
							R.id.list_view);
				} else {
					method = "getDepartmentAndUser";
					listview = null;
					if (index == 2) {
						checkBtn(btn2);
						type = "1";
					} else if (index == 3) {
						checkBtn(btn3);
						type = "5";
					} else if (index == 4) {
						checkBtn(btn4);
						type = "4";
					} else if (index == 5) {
						checkBtn(btn5);
						type = "12";
					} else if (index == 8) {
						checkBtn(btn8);
						type = "15";
					} else if (index == 9) {
						checkBtn(btn9);
						type = "16";
					} else if (index == 10) {
						checkBtn(btn10);
						type = "17";
					} else if (index == 11) {
						checkBtn(btn11);
						type = "18";
					}
					listview = (ListView) listViews.get(index - 1).findViewById(
							R.id.list_view);
					// Tapping a tree row only expands or collapses that node; this listener never
					// changes the selection.
					listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							((SendmsgDwAdapter) parent.getAdapter())
									.ExpandOrCollapse(position);
						}
					});
				}
			}

			// Old flat-list data is cleared before the new page loads.
			if (null != groupListAdapter) {
				groupListAdapter.clear();// 清空数据
			}
			loadTXL();
			// If the search overlay is open, the search is rerun against txl_jsonobject so its
			// results refresh for the new page.
			if(searchLayout.getVisibility() == View.VISIBLE){
				searchTxl(search_value_edt.getText().toString(),txl_jsonobject);//刷新搜索后的列表
			}
			showtxt.setText("选择了0人");
			// The previous page's selection is dropped, so send shows the not-chosen tip until
			// showSelected runs again and rebuilds it.
			listID = null;
			listName = null;
		}

		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		public void onPageScrollStateChanged(int state) {

		}

	}

	/**
	 * Contact data searched again when the page changes while the search overlay is open.
	 */
	public JSONObject txl_jsonobject = null;

	/**
	 * Flat-list adapter last read by showSelected; it is cleared on page change and in onDestroy.
	 */
	GroupListAdapter groupListAdapter = null;
	/**
	 * Department tree adapter created by initTree; the search click handler checks nodes in it.
	 */
	SendmsgDwAdapter treeAdapter = null;

}
