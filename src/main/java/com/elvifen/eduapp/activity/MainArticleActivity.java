/*
 * Shows a paged, pull-to-refresh list of news items for one category alias, and lets the user
 * switch category through a tree popup opened from the title bar. The launch extras supply the
 * menu id, alias (flag), module id, ywid, title, background colour and tree switch. getDataList
 * sends alias, ywid, keyword, status and page number to the server and merges each reply into
 * newsList, which ZhinanAdapter renders. The category tree is read from a cache keyed by typeid
 * plus "treedata" or, when that is empty, fetched by getTree, then flattened into indented rows by
 * loadHashMap. pageIndex, refresh and the footer button's enabled state together decide whether a
 * reply replaces or extends the list.
 */
package com.elvifen.eduapp.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnCreateContextMenuListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.elvifen.eduapp.BaseActivity;
import com.elvifen.eduapp.R;
import com.elvifen.eduapp.adapter.ExpandBaseAdapter;
import com.elvifen.eduapp.adapter.MainTreeAdapter;
import com.elvifen.eduapp.adapter.ZhinanAdapter;
import com.elvifen.eduapp.config.Urls;
import com.elvifen.eduapp.models.JSONModel;
import com.elvifen.eduapp.models.OfficeNews;
import com.elvifen.eduapp.models.OfficeNews.News;
import com.elvifen.eduapp.ui.PullToRefreshListView;
import com.elvifen.eduapp.ui.PullToRefreshListView.OnRefreshListener;
import com.elvifen.eduapp.ui.TimePicker.ScreenInfo;
import com.elvifen.eduapp.ui.TimePicker.WheelMain;
import com.elvifen.eduapp.utils.ApiCallback;
import com.elvifen.eduapp.utils.ApiClient;
import com.elvifen.eduapp.utils.Networkstate;
import com.elvifen.eduapp.utils.StringUtils;
import com.elvifen.eduapp.utils.UIHelper;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainArticleActivity extends BaseActivity implements OnClickListener, OnRefreshListener,
        OnItemClickListener {

	public LayoutInflater inflater;
	public PullToRefreshListView msglistView;
	public SharedPreferences shared;
	ExpandableListView exList;
	private View footerView;
	private Button footerMoreBtn;
	private ZhinanAdapter zhinanAdapter;
	private Button addBtn;
	public boolean needUpdate = false;
	/**
	 * One-based page number sent as currentpage; reset to 1 by onRefresh and by picking a tree
	 * category, raised by the footer button, and lowered again by resetMoreBtn when a "more"
	 * request fails.
	 */
	private int pageIndex = 1;
	private String numperpage = "10";
	/**
	 * Set by onRefresh and cleared by the first successful reply, which then drops the old items
	 * before appending the new page.
	 */
	private boolean refresh = false;
	/**
	 * Category alias sent with every list, delete and detail request; it starts as the "flag"
	 * extra and is replaced when a tree row is picked.
	 */
	public String flag = "";
	public String ywid = "";
	public String typeid = "";
	private List<OfficeNews.News> newsList = new ArrayList<OfficeNews.News>();
	/**
	 * Sent as the list request's status; btn1OnClickListener switches it between "" and "0".
	 */
	public String status = "";
	private String btn1 = "";
	private String btn2 = "";
	private String mkid = "";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_article_list);
		// Every extra below is read from getExtras() without a null check, so the activity expects
		// to be started with a bundle that holds these keys.
		typeid = getIntent().getExtras().getString("menuid");
		flag = getIntent().getExtras().getString("flag");
		mkid = getIntent().getExtras().getString("mkid");
		ywid = getIntent().getExtras().getString("ywid");
		// Cache key for the category tree, so each menu id keeps its own stored tree.
		code = typeid + "treedata";
		initTopView(this);
		top_title_txt.setText(getIntent().getExtras().getString("title"));
		initSearchView(this);
		LinearLayout activity_main_layout = (LinearLayout) findViewById(R.id.activity_main_layout);
		// Color.parseColor throws IllegalArgumentException when the "bgcolor" extra is not a
		// colour string it accepts.
		activity_main_layout.setBackgroundColor(Color.parseColor(getIntent().getExtras().getString("bgcolor")));// 设置主题颜色
		top_title_txt.setText(getIntent().getExtras().getString("title"));
		top_imgbtnl.setVisibility(View.VISIBLE);
		Drawable drawable = getResources().getDrawable(R.mipmap.blue_search_btn);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		top_imgbtnl.setCompoundDrawables(drawable, null, null, null);
		Drawable rightdrawable = getResources().getDrawable(R.mipmap.blue_create_btn);
		rightdrawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		top_imgbtnr.setCompoundDrawables(rightdrawable, null, null, null);
		// initView must run before getRole, because it assigns the shared preferences that getRole
		// reads.
		initView();
		String tree = getIntent().getExtras().getString("tree");
		// With tree "0" the arrow is hidden and no click listener is attached, so the category
		// popup can never open.
		if ("0".equals(tree)) {
			title_img.setVisibility(View.GONE);
		} else {
			top_menu_layout.setOnClickListener(this);
		}
		if (!StringUtils.isNull(flag) && flag.startsWith("book")) {
			top_imgbtnr.setVisibility(View.VISIBLE);
		}

		// Only these aliases ask the server for publishing rights; the create button for them
		// stays hidden until getRole's reply shows it.
		if (!StringUtils.isNull(flag) && (flag.startsWith("emsg") || flag.startsWith("home") || flag.startsWith("Message"))) {
			getRole();
		}

	}

	@Override
	public void imgbtnRight(View view) {
		add(view);
	}

	@Override
	public void imgbtnLeft(View view) {
		showSearchView();
	}

	/**
	 * Both branches use request code 5; message-type aliases open the message editor with the role
	 * and publish flag from getRole, and any other alias opens the book editor.
	 */
	public void add(View v) {
		if (!StringUtils.isNull(flag) && (flag.startsWith("emsg") || flag.startsWith("home") ||flag.startsWith("Message"))) {
			Intent intent = new Intent(this, MsgAddActivity.class);
			intent.putExtra("flag", flag);
			intent.putExtra("mkid", mkid);
			intent.putExtra("role", role);// 角色
			intent.putExtra("popedomflg", popedomflg);// 是否发布
			intent.putExtra("title", getIntent().getExtras().getString("title"));
			startActivityForResult(intent, 5);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		} else {
			Intent intent = new Intent(this, BookAddActivity.class);
			startActivityForResult(intent, 5);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}

	}

	public String role;
	public String popedomflg;

	/**
	 * Until this reply arrives, role and popedomflg stay null, and add() passes them on unchanged.
	 * Only a statusCode of "0" shows the create button and stores both values; other codes and
	 * failures change nothing.
	 */
	private void getRole() {
		Map<String, String> data = new HashMap<String, String>();
		data.put("moduleid", mkid);
		data.put("typeid", getIntent().getStringExtra("flag"));// 栏目flag
		data.put("service", "UserMobileBP.getPublishPopedom");
		data.put("usertype", shared.getString("USER_TYPE", ""));
		ApiClient.getGeneralJson(this, data, new ApiCallback() {
			@Override
			public void onSuccess(JSONModel jsonModel) {

			}

			@Override
			public void onFail() {

			}

			@Override
			public void onSuccessToJson(JSONObject jsonobject) {

				try {
					if ("0".equals(jsonobject.getString("statusCode"))) {
						top_imgbtnr.setVisibility(View.VISIBLE);
						role = jsonobject.getJSONObject("message").getString("role");
						popedomflg = jsonobject.getJSONObject("message").getString("popedomflg");
					}
				} catch (Exception e) {
					log(e.toString());
				}

			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void needRefresh() {
		// Unlike onRefresh this keeps pageIndex and the refresh flag, so the reply replaces the
		// list only when pageIndex is 1 and otherwise is appended.
		getDataList();
	}

	// 菜单树
	public TextView title_tv;
	ImageView title_img;
	LinearLayout top_menu_layout;
	public ListView treeListView;
	public View vw;
	WheelMain wheelMain;
	PopupWindow popup;

	public void showData() {
		Intent intent = new Intent();
		intent.setClass(this, DialogActivity.class);
		startActivityForResult(intent, 1);
		overridePendingTransition(R.anim.dialog_enter, 0);
	}

	// 点击标题变换图标
	public void changetitle() {
		try {
			vw = top_menu_layout;
			// Acts as a toggle: isReverse is true while the popup is open, and its dismiss
			// listener sets it back to false. A second tap while it is open only dismisses it.
			if (!isReverse || popup == null) {
				UIHelper.showProgressDialog(this);
				String txljson = getDataFromSQLite(code, shared);
				// An empty cache string keeps whatever tree object is already held, so a tree
				// fetched earlier in this activity is reused without another request.
				if (!txljson.equals("")) {
					treeDataJsonObject = new JSONObject(txljson);
				}
				// The progress dialog shown above is closed by initPP once the popup is built, or
				// by getTree's failure paths.
				if (treeDataJsonObject == null) {
					getTree();
				} else {
					loadPP();
				}
				isReverse = true;
			} else {
				popup.dismiss();
			}
		} catch (JSONException e) {
			isReverse = true;
		}
	}
	
	public void loadPP(){
		try{
			// The window is dimmed to 0.3 before the popup is shown, and the popup's dismiss
			// listener restores it to 1.
			setBg(0.3f);
			showPP(vw);
			RotateAnimation ra = new RotateAnimation(0f, -90f, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
					RotateAnimation.RELATIVE_TO_SELF, 0.5f);
			ra.setDuration(200);
			// setFillAfter keeps the arrow turned by -90 degrees after the 200 ms animation, until
			// the dismiss listener turns it back.
			ra.setFillAfter(true);
			ra.setRepeatCount(0);
			title_img.startAnimation(ra);
		} catch (Exception e) {
			log(e.toString());
		}
	}

	List<Map<String, String>> dataList;

	public String space = "      ";

	/**
	 * Walks the tree depth first, adding each node before its children, so a row's index in
	 * dataList matches its position in the popup list. Each level adds one copy of space to the
	 * indent: top nodes get 6 spaces, their children 12 (6 plus 6) and grandchildren 18.
	 */
	public void loadHashMap(JSONObject jobj, String compspace, int countspace) {
		try {
			String strtmp = space;
			for (int i = 0; i < countspace; i++) {
				strtmp = strtmp + compspace;
			}
			Map<String, String> map = new HashMap<String, String>();
			map.put("count", jobj.getString("count"));
			map.put("alias", jobj.getString("alias"));
			map.put("childlength", jobj.getString("childlength"));
			// The indent is put in front of the display name only; alias and menuid stay as the
			// server sent them.
			map.put("name", compspace + jobj.getString("name"));
			map.put("img", jobj.getString("img"));
			map.put("menuid", jobj.getString("menuid"));
			dataList.add(map);
			JSONArray children = new JSONArray(jobj.getString("children"));
			for (int c = 0; c < children.length(); c++) {
				loadHashMap(children.getJSONObject(c), strtmp, countspace);
			}
		} catch (Exception e) {
			log(e.toString());
		}
	}

	public JSONObject treeDataJsonObject = null;
	public String code = "";

	public void initPP() {
		try {
			// dataList is rebuilt on every popup open, and the tree's row click listener indexes
			// into it by position.
			dataList = new ArrayList<Map<String, String>>();
			JSONArray typetree = treeDataJsonObject.getJSONObject("message").getJSONArray("typetree");
			for (int i = 0; i < typetree.length(); i++) {
				loadHashMap(typetree.getJSONObject(i), space, 1);
			}
			treeListView.setAdapter(new MainTreeAdapter(this, dataList));
			UIHelper.closeProgressDialog();
		} catch (JSONException e) {
			UIHelper.closeProgressDialog();
			UIHelper.showTip(this, getResources().getString(R.string.data_error));
		}
	}

	private void setBg(float bg){
		Window mWindow = getWindow();
		WindowManager.LayoutParams params = mWindow.getAttributes();
		// Only the window's dimAmount attribute is changed; other layout params are written back
		// as they were read.
		params.dimAmount=bg;
		mWindow.setAttributes(params);
	}
	
	public void showPP(View vv) {
		// A new popup and list are inflated on each open, and popup keeps only the latest one for
		// changetitle and the row click to dismiss.
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.activity_dialog, null);
		treeListView = (ListView) layout.findViewById(R.id.ywjglist_view);
		treeListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				pageIndex = 1;
				// Picking a row switches the category: the alias replaces flag, the list empties
				// at once, and page 1 of the new category is loaded.
				flag = dataList.get(position).get("alias");
				// Takes the alias from index 10 on, so an alias shorter than 10 characters throws
				// StringIndexOutOfBoundsException here.
				ywid = flag.substring(10);
				newsList.clear();
				zhinanAdapter.setDatas(newsList);
				getDataList();
				popup.dismiss();

			}
		});
		initPP();
		// The popup fills the screen, and the true argument makes it focusable.
		popup = new PopupWindow(layout, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);
		popup.setFocusable(true);
		// 设置弹窗动画
		popup.setAnimationStyle(R.style.popwin_anim_style);
		// 设置点击窗口外边窗口消失
		popup.setOutsideTouchable(true);
		// A background drawable is set because PopupWindow on older Android versions only
		// dismisses on an outside touch or back key when it has one.
		popup.setBackgroundDrawable(new BitmapDrawable());
		popup.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				isReverse = false;
				// 这里是窗口消失时图标的逆转动画
				RotateAnimation ra = new RotateAnimation(-90f, 0f, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
						RotateAnimation.RELATIVE_TO_SELF, 0.5f);
				ra.setDuration(200);
				ra.setFillAfter(true);
				ra.setRepeatCount(0);
				title_img.startAnimation(ra);
				setBg(1f);
			}
		});
		WindowManager m = (WindowManager) getSystemService(Activity.WINDOW_SERVICE);
		popup.showAsDropDown(vv);
	}

	public View.OnClickListener clicks = new View.OnClickListener() {
		public void onClick(View v) {
			try {
				setBg(0.3f);
			} catch (Exception e) {
			}
		}
	};

	public boolean isread = true;

	public void initView() {
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		needUpdate = Networkstate.isNetworkAvailable(this);// 检测网络
		title_img = (ImageView) findViewById(R.id.title_img);
		top_menu_layout = (LinearLayout) findViewById(R.id.top_menu_layout);
		// Must be assigned here, before any request is built, since getDataList, getRole and
		// getTree all read preference values from it.
		shared = getSharedPreferences("ELVIFEN_NEWAPP_SP", MODE_PRIVATE);
		msglistView = (PullToRefreshListView) findViewById(R.id.list_view);
		msglistView.setOnCreateContextMenuListener(new OnCreateContextMenuListener() {

			@Override
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
				// The single item added with no explicit id gets id 0, which is the case
				// onContextItemSelected handles.
				menu.add("删除");
			}

		});
		msglistView.setOnRefreshListener(this);
		msglistView.setOnItemClickListener(this);

		footerView = inflater.inflate(R.layout.footer_view, null);
		footerMoreBtn = (Button) footerView.findViewById(R.id.footer_more_btn);
		footerMoreBtn.setOnClickListener(this);
		msglistView.addFooterView(footerView);
		msglistView.setOnItemClickListener(this);
		zhinanAdapter = new ZhinanAdapter(this, getResources().getDrawable(R.drawable.banner_loading), getIntent().getExtras().getString(
				"flag"), shared.getString("", ""));
		msglistView.setAdapter(zhinanAdapter);

		// The footer stays hidden until a reply reports that more pages remain.
		msglistView.hideFooterView();
		msglistView.requestRefresh();

	}

	@Override
	public void onRefresh() {
		pageIndex = 1;
		refresh = true;
		getDataList();
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		ContextMenuInfo menuInfo = item.getMenuInfo();
		switch (item.getItemId()) {
		case 0:
			String alias = getIntent().getExtras().getString("flag");
			AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;
			// List positions are shifted by one, so position 0 maps to no item; position 3, for
			// example, deletes newsList index 2.
			if (info.position - 1 < 0 || info.position - 1 >= newsList.size()) {
				break;
			}
			News news = newsList.get(info.position - 1);
			// For message-type aliases any item may be deleted from here; for other aliases only
			// items whose publish_user equals the stored preference value.
			if (alias.startsWith("home") || alias.startsWith("emsg") || alias.startsWith("Message") || news.publish_user.equals(shared.getString("", ""))) {
				deleteData(alias, news.content_id);
			} else {
				UIHelper.showTip(this, "权限不足，无法删除信息");
			}
		}
		return false;
	}

	private void deleteData(String alias, String newsid) {
		Map<String, String> data = new HashMap<String, String>();
		data.put("newsid", newsid);
		data.put("service", "newsMobileBP.delNewsInfo");
		data.put("alias", alias);
		ApiClient.getGeneralJson(this, data, new ApiCallback() {
			@Override
			public void onSuccess(JSONModel jsonModel) {

			}

			@Override
			public void onFail() {

			}

			@Override
			public void onSuccessToJson(JSONObject jsonobject) {

				try {
					String statusCode = jsonobject.getString("statusCode");
					// Only statusCode "0" counts as a successful delete, which reloads page 1
					// through onRefresh; a failed call shows no tip.
					if ("0".equals(statusCode)) {
						UIHelper.showTip(MainArticleActivity.this, "删除成功");
						MainArticleActivity.this.onRefresh();
					} else {
						UIHelper.showTip(MainArticleActivity.this, "删除失败");
					}
				} catch (Exception e) {
					UIHelper.showTip(MainArticleActivity.this, "删除失败");
					MainArticleActivity.this.log(e.toString());
				}

			}
		});
	}

	public boolean isReverse = false;// 标题栏图标变换标识
	ExpandBaseAdapter adapter;
	List<Map<String, String>> groupData = new ArrayList<Map<String, String>>();
	List<List<Map<String, String>>> childData = new ArrayList<List<Map<String, String>>>();
	EditText tempEdt;

	@Override
	public void onClick(View vv) {
		// 点击标题图标，弹出列表
		switch (vv.getId()) {
		// Only reached when onCreate attached this listener, that is when the tree extra is not
		// "0".
		case R.id.top_menu_layout:// 下拉动画
			changetitle();
			break;
		case R.id.back_btn:// 返回
			finish();
			break;
		case R.id.footer_more_btn:// 更多
			// The button is disabled until a reply with more pages or a failed load re-enables it,
			// so repeated taps cannot request the same page twice.
			pageIndex++;
			footerMoreBtn.setText("正在加载更多...");
			footerMoreBtn.setEnabled(false);
			getDataList();
			break;
		case R.id.refnew:
			onRefresh();
			break;
		default:
			break;
		}
	}
	/**
	 * 时间选择
	 */
	public OnClickListener click = new OnClickListener() {
		public void onClick(View vv) {
			try {
				// The clicked view must be an EditText; its text is read as yyyy-MM-dd, and if it
				// doesn't parse the calendar keeps the current date.
				tempEdt = (EditText) vv;
				LayoutInflater inflater = LayoutInflater.from(MainArticleActivity.this);
				final View timepickerview = inflater.inflate(R.layout.timepicker, null);
				ScreenInfo screenInfo = new ScreenInfo(MainArticleActivity.this);
				wheelMain = new WheelMain(timepickerview, false);
				wheelMain.screenheight = screenInfo.getHeight();
				String time = tempEdt.getText().toString();
				Calendar calendar = Calendar.getInstance();
				try{
					calendar.setTime(dateFormat.parse(time));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				int year = calendar.get(Calendar.YEAR);
				// Calendar.MONTH is zero-based and is passed to the picker unchanged.
				int month = calendar.get(Calendar.MONTH);
				int day = calendar.get(Calendar.DATE);
				wheelMain.initDateTimePicker(year, month, day);
				new AlertDialog.Builder(MainArticleActivity.this, R.style.AlertDialog).setTitle("选择时间").setView(timepickerview)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								// The picked value goes into the EditText stored in tempEdt, which
								// is the field that opened the dialog.
								tempEdt.setText(wheelMain.getTime());
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
							}
						}).show();
			} catch (Exception e) {
				log(this + "__" + e.toString());
			}
		}
	};

	private View.OnClickListener btn2OnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Unlike add(), this path opens the message editor without the role and popedomflg
			// extras, and only for aliases starting with "emsg".
			menuPopupWindow.dismiss();
			if (!StringUtils.isNull(flag) && flag.startsWith("emsg")) {
				/**
				 * 新建消息
				 **/
				Intent intent = new Intent(MainArticleActivity.this, MsgAddActivity.class);
				intent.putExtra("flag", flag);
				intent.putExtra("title", getIntent().getExtras().getString("title"));
				intent.putExtra("mkid", mkid);
				startActivityForResult(intent, 5);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		}
	};

	private View.OnClickListener btn1OnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// isread starts true, so the first tap switches status to "0" and labels the button to
			// return to the full list; the popup is rebuilt so it shows the new label.
			if (!isread) {
				btn1 = "查看未读";
				status = "";
				isread = true;
			} else {
				btn1 = "查看全部";
				status = "0";
				isread = false;
			}
			menuPopupWindow.dismiss();
			initPopupWindow(MainArticleActivity.this, btn1, btn2, btn1OnClickListener, btn2OnClickListener);
			getDataList();
		}
	};

	@Override
	public void search(View view) {
		onRefresh();
	}

	public void getDataList() {
		// With no network, no request is sent: the refresh spinner stops and resetMoreBtn undoes a
		// pending "more" page.
		if (Networkstate.isNetworkAvailable(MainArticleActivity.this)) {
			UIHelper.showProgressDialog(this);
			Map<String, String> data = new HashMap<String, String>();
			data.put("service", "newsMobileBP.getNewsList");
			data.put("alias", flag);
			data.put("ywid", ywid);
			data.put("keywords", search_value_edt.getText().toString());
			data.put("status", status);
			data.put("numperpage", numperpage);
			data.put("currentpage", String.valueOf(pageIndex));
			// Preference values fall back to "-1" when the user type or registration time has
			// never been stored.
			data.put("usertype", shared.getString("USER_TYPE", "-1"));
			data.put("regtime", shared.getString("REG_TIME", "-1"));
			ApiClient.getOfficeNews(MainArticleActivity.this, data, new ApiCallback() {
				@Override
				public void onSuccessToJson(JSONObject jsonobject) {

				}

				@Override
				public void onSuccess(JSONModel jsonModel) {
					// 最外层service调用成功
					try {
						// 请求完成后就停止刷新
						msglistView.onRefreshComplete();
						// Page 1 replaces the list and later pages extend it; the refresh flag
						// below clears it again, so a pull-to-refresh always starts from an empty
						// list.
						if (pageIndex == 1) {
							newsList.clear();
						}
						// 重新刷新list
						zhinanAdapter.setDatas(newsList);
						OfficeNews officeNews = (OfficeNews) jsonModel;
						if (refresh) {
							refresh = false;
							newsList.clear();
						}
						newsList.addAll(officeNews.getNewsList());
						// 判断是数据是否已经加载完毕
						if (newsList.size() == 0) {
							UIHelper.closeProgressDialog();
							UIHelper.showTip(MainArticleActivity.this, MainArticleActivity.this.getResources().getString(R.string.searcherror));
							msglistView.hideFooterView();
							// With pagenum 3, pages 1 and 2 show an enabled footer button, and on
							// page 3 (3 < 3 is false) the footer is hidden, so a disabled button
							// is never left showing.
							return;
						} else if (pageIndex < officeNews.getPagenum()) {
							// 公告还没有滚动到最后一页
							msglistView.showFooterView();
							footerMoreBtn.setEnabled(true);
							footerMoreBtn.setText("点击加载更多");
						} else {
							msglistView.hideFooterView();
						}
						// 重新刷新list
						zhinanAdapter.setDatas(newsList);
					} catch (Exception e) {
						UIHelper.showTip(MainArticleActivity.this, MainArticleActivity.this.getResources().getString(R.string.data_error));
					} finally {
						UIHelper.closeProgressDialog();
						if (msglistView != null)
							msglistView.onRefreshComplete();
					}
				}

				@Override
				public void onFail() {
					// 最外层service调用失败

					if (msglistView != null)
						msglistView.onRefreshComplete();
					UIHelper.closeProgressDialog();
					resetMoreBtn();
					UIHelper.showTip(MainArticleActivity.this, MainArticleActivity.this.getResources().getString(R.string.service_error));
				}
			});

		} else {
			UIHelper.showTip(MainArticleActivity.this, getResources().getString(R.string.neterror));
			if (msglistView != null)
				msglistView.onRefreshComplete();
			resetMoreBtn();
		}
	}

	/**
	 * Undoes the increment made by the footer button, and only for that case: the button must
	 * still be disabled and pageIndex above 1. For example, a tap that moves to page 2 and then
	 * fails returns to page 1 with the button enabled again.
	 */
	private void resetMoreBtn() {
		if (pageIndex > 1 && !footerMoreBtn.isEnabled()) {
			pageIndex--;
			footerMoreBtn.setEnabled(true);
			footerMoreBtn.setText("点击加载更多");
		}
	}

	/**
	 * Called by changetitle when no tree is held. A successful reply is stored under code, so
	 * later opens read it from the cache, and then it is shown at once through loadPP.
	 */
	public void getTree() {

		if (Networkstate.isNetworkAvailable(MainArticleActivity.this)) {
			Map<String, String> data = new HashMap<String, String>();
			data.put("service", "newsMobileBP.getNewsTypeTree");
			data.put("menuid", typeid);
			data.put("usertype", shared.getString("USER_TYPE", "-1"));
			ApiClient.getGeneralJson(MainArticleActivity.this, data, new ApiCallback() {
				// 实现ApiCallback中的回调方法onSuccess
				@Override
				public void onSuccess(JSONModel jsonModel) {

				}

				@Override
				public void onSuccessToJson(JSONObject jsonobject) {
					try {
						String statusCode = jsonobject.getString("statusCode");
						if ("0".equals(statusCode)) {
							treeDataJsonObject = jsonobject;
							saveDataToSQLite(MainArticleActivity.this, code, shared, jsonobject);
							loadPP();
						} else {
							UIHelper.showTip(MainArticleActivity.this, MainArticleActivity.this.getResources().getString(R.string.searcherror));
						}
						UIHelper.closeProgressDialog();
					} catch (JSONException e) {
						Log.d("jw", "====JSONException===" + e.toString());
						UIHelper.showTip(MainArticleActivity.this, MainArticleActivity.this.getResources().getString(R.string.data_error));
						UIHelper.closeProgressDialog();
					}

				}

				@Override
				public void onFail() {
					// 最外层service调用失败
					UIHelper.closeProgressDialog();
					if (msglistView != null)
						msglistView.onRefreshComplete();
					UIHelper.showTip(MainArticleActivity.this, MainArticleActivity.this.getResources().getString(R.string.service_error));
				}
			});
		} else {
			UIHelper.closeProgressDialog();
			UIHelper.showTip(MainArticleActivity.this, getResources().getString(R.string.neterror));
		}
	}

	DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	String now;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Same one-position shift as the context menu, checked here against the adapter's count.
		if (position - 1 >= 0 && position - 1 < zhinanAdapter.getCount()) {
			News news = zhinanAdapter.getNews(position - 1);
			Intent intent = new Intent(MainArticleActivity.this, NewsInfoActivity.class);
			intent.putExtra("flag", flag);
			intent.putExtra("title", getIntent().getExtras().getString("title"));
			intent.putExtra("newsid", news.content_id);
			intent.putExtra("reply_flg", news.reply_flg);
			// && binds tighter than ||, so "unread" is "0" in three cases: read_num and
			// read_end_flg are both "0"; read_end_flg is "1" with a positive read_end_days; or the
			// launch alias starts with "home", read_flg is "0" and the publisher differs from the
			// stored user value.
			if ("0".equals(news.read_num) && "0".equals(news.read_end_flg) || "1".equals(news.read_end_flg)
					&& StringUtils.StrToInt(news.read_end_days) > 0
					|| getIntent().getStringExtra("flag").startsWith("home") && "0".equals(news.read_flg)
					&& !news.publish_user.equals(shared.getString("", ""))) {
				intent.putExtra("unread", "0");
			} else {
				intent.putExtra("unread", "1");
			}
			// The detail URL joins alias, news id, school id, login name and user id from
			// preferences, with "-1" and "" as defaults when nothing is stored.
			String URL = Urls.NEWS_BASE_PATH + "?alias=" + flag + "&flg=0&newsId=" + news.content_id + "&schoolid="
					+ shared.getString("UNITID", "-1") + "&loginname=" + shared.getString("USER_LOGINNAME", "") + "&userid="
					+ shared.getString("", "");
			intent.putExtra("URL", URL);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			// After the detail screen is started, the news id is broadcast under the Read_notice
			// action so receivers registered for it can mark the item as read.
			Intent intent2 = new Intent("com.elvifen.eduapp.Read_notice");
			intent2.putExtra("content_id", news.content_id);
			sendBroadcast(intent2);
		}
	}
}
