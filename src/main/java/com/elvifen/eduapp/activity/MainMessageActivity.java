/*
 * Shows content grouped into columns, with a horizontally scrolling tab strip above a ViewPager
 * whose pages come from NewsMainAdapter. onCreate sets up the top bar from the launch extras.
 * loadColumns then takes the column tree from the cache or from the newsMobileBP.getNewsTypeTree
 * service and hands it to loadNews, which rebuilds both the tab strip and the adapter. Tab clicks
 * and page swipes both go through selectItem, which highlights and centres the tab and calls
 * getRole to fetch publish permissions for that column. Search text is broadcast as it changes,
 * and a successful context-menu delete reloads the columns.
 */
package com.elvifen.eduapp.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.elvifen.eduapp.BaseActivity;
import com.elvifen.eduapp.R;
import com.elvifen.eduapp.adapter.NewsMainAdapter;
import com.elvifen.eduapp.models.JSONModel;
import com.elvifen.eduapp.models.NewsList.News;
import com.elvifen.eduapp.models.NewsTypes;
import com.elvifen.eduapp.models.NewsTypes.NewsMng;
import com.elvifen.eduapp.ui.SliderScrollView;
import com.elvifen.eduapp.utils.ApiCallback;
import com.elvifen.eduapp.utils.ApiClient;
import com.elvifen.eduapp.utils.CacheHelper;
import com.elvifen.eduapp.utils.Logger;
import com.elvifen.eduapp.utils.Networkstate;
import com.elvifen.eduapp.utils.StringUtils;
import com.elvifen.eduapp.utils.UIHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 内容管理：按栏目展示消息等内容。
 */
@SuppressLint("NewApi")
public class MainMessageActivity extends BaseActivity implements
		OnPageChangeListener {
	public static final String TAG = "MainMessageActivity";
	private ViewPager mViewPager;
	private LinearLayout mSchoolColumnWarp;
	private NewsTypes mSchoolColumns;
	private NewsMainAdapter mSchoolNewsMainAdapter;
	private SliderScrollView mSliderScrollView;
	/**
	 * Launch extra that picks the top-bar buttons: values starting with book show the register
	 * button, and values starting with emsg, Message, home or news let the right button open the
	 * message add screen.
	 */
	private String flag = "";
	private String btn1 = "";
	private String btn2 = "";
	/**
	 * Reused for every CHANGE_VALUE broadcast; only its value extra changes per keystroke.
	 */
	Intent intent = null;
	/**
	 * Typeid from the latest getRole call, forwarded as the flag extra to the add screen.
	 */
	public String addFlag = "";
	public boolean isread = true;
	/**
	 * Passed unchanged to each new NewsMainAdapter.
	 */
	public String status = "";
	private SharedPreferences sharedPreferences;
	/**
	 * Both are filled from the getPublishPopedom reply and cleared to empty strings when its
	 * statusCode is not 0; they stay null until the first reply.
	 */
	public String role;
	public String popedomflg;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate, so the receiver stays registered for the whole
		// life of the activity.
		unregisterReceiver(broadcastReceiver);
	}

	private IntentFilter intentFilter = new IntentFilter();
	/**
	 * Set by getRole and selectItem; once it is true, the getRole broadcast is ignored.
	 */
	private boolean roleRequested = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		intentFilter.addAction("com.elvifen.eduapp.getRole");
		registerReceiver(broadcastReceiver, intentFilter);

		sharedPreferences = this.getSharedPreferences("ELVIFEN_NEWAPP_SP",
				MODE_PRIVATE);

		setContentView(R.layout.news);

		initTopView(this);
		initSearchView(this);

		// The launch intent must carry extras, since getExtras is dereferenced without a check;
		// bgcolor must be a string Color.parseColor accepts, and menuid is read later by
		// loadColumns.
		top_title_txt.setText(getIntent().getExtras().getString("title"));
		top_imgbtnl.setVisibility(View.VISIBLE);
		// For news the right button starts hidden; getRole's reply may change that.
		if ("news".equalsIgnoreCase(getIntent().getExtras().getString("flag"))) {
			top_imgbtnr.setVisibility(View.GONE);
		} else {
			top_imgbtnr.setVisibility(View.VISIBLE);
		}
		Drawable img1 = getResources().getDrawable(R.mipmap.blue_search_btn);
		// Compound drawables are not drawn without bounds, so each one is sized to its minimum
		// size first.
		img1.setBounds(0, 0, img1.getMinimumWidth(), img1.getMinimumHeight());
		top_imgbtnl.setCompoundDrawables(img1, null, null, null);
		Drawable img4 = getResources().getDrawable(R.mipmap.blue_create_btn);
		img4.setBounds(0, 0, img4.getMinimumWidth(), img4.getMinimumHeight());
		top_imgbtnr.setCompoundDrawables(img4, null, null, null);
		top_sure_btn.setText("登记");
		flag = getIntent().getExtras().getString("flag");
		mkid = getIntent().getExtras().getString("mkid");

		// Book flags swap the right button for the register button, which opens BookAddActivity
		// through sure.
		if (!StringUtils.isNull(flag) && flag.startsWith("book")) {
			top_imgbtnr.setVisibility(Button.INVISIBLE);
			top_sure_btn.setVisibility(Button.VISIBLE);
		}

		LinearLayout lay = (LinearLayout) findViewById(R.id.activity_main_layout);
		lay.setBackgroundColor(Color.parseColor(getIntent().getExtras()
				.getString("bgcolor")));
		mSliderScrollView = (SliderScrollView) findViewById(R.id.school_slider_scrollview);
		mSchoolColumnWarp = (LinearLayout) findViewById(R.id.school_column_warp);
		mViewPager = (ViewPager) findViewById(R.id.main_content);
		mViewPager.setOnPageChangeListener(this);
		mViewPager.setBackgroundColor(Color.parseColor(getIntent().getExtras()
				.getString("bgcolor")));
		sharedPreferences = this.getSharedPreferences("ELVIFEN_NEWAPP_SP",
				MODE_PRIVATE);
		// Runs after the views are looked up because loadNews can run synchronously here when the
		// columns come from the cache.
		loadColumns();
		intent = new Intent("CHANGE_VALUE");
		search_value_edt.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				// Each keystroke broadcasts the full current text, not just the change, under the
				// value extra.
				intent.putExtra("value", s.toString());
				sendBroadcast(intent);
			}
		});
	}

	@Override
	public void sure(View v) {
		// Request code 6 is shared with the message add screen started from imgbtnRight.
		Intent intent = new Intent(this, BookAddActivity.class);
		this.startActivityForResult(intent, 6);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	@Override
	public void imgbtnRight(View v) {
		// Does nothing without a flag; flags outside the four listed prefixes, including book,
		// also do nothing here.
		if (StringUtils.isNull(flag)) {
			return;
		}
		if (flag.startsWith("emsg") || flag.startsWith("Message")
				|| flag.startsWith("home") || flag.startsWith("news")) {
			Intent intent = new Intent(this, MsgAddActivity.class);
			intent.putExtra("role", role);
			// The current tab index and the permissions from the last getRole reply go to the add
			// screen.
			intent.putExtra("index", currentIndex);
			intent.putExtra("popedomflg", popedomflg);
			intent.putExtra("flag", addFlag);
			intent.putExtra("title", getIntent().getExtras().getString("title"));
			intent.putExtra("mkid", mkid);
			this.startActivityForResult(intent, 6);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}

	@Override
	public void needRefresh2(Intent intent) {
		// loadNews resets the strip highlight to the first tab, so the saved index is restored
		// afterwards through setCurrentItem, which reaches selectItem via onPageSelected when the
		// page changes.
		currentIndex = intent.getIntExtra("index", 0);
		loadNews();
		mViewPager.setCurrentItem(currentIndex);
	}

	@Override
	public void imgbtnLeft(View v) {
		showSearchView();
	}

	/**
	 * Maps a tab button back to its position by comparing it with the first child of each strip
	 * entry; returns 0 when nothing matches, so an unknown view selects the first tab.
	 */
	public int getViewIndex(View v) {
		for (int i = 0; i < mSchoolColumnWarp.getChildCount(); i++) {
			View view = mSchoolColumnWarp.getChildAt(i);
			if (((LinearLayout) view).getChildAt(0) == v) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * Same lookup as getViewIndex, but does nothing when the view is not found.
	 */
	public void selectItem(View v) {
		for (int i = 0; i < mSchoolColumnWarp.getChildCount(); i++) {
			View view = mSchoolColumnWarp.getChildAt(i);
			if (((LinearLayout) view).getChildAt(0) == v) {
				selectItem(i);
				break;
			}
		}
	}

	/**
	 * Position of the selected tab, shared by the pager, the context-menu delete and the add
	 * screen.
	 */
	private int currentIndex = 0;

	/**
	 * index must be below the strip's child count; otherwise selectTab stays null and is
	 * dereferenced below.
	 */
	public void selectItem(int index) {
		currentIndex = index;
		roleRequested = true;

		Button selectTab = null;
		// Every entry is reset to grey with its indicator bar hidden, then only the chosen entry's
		// bar is shown.
		for (int i = 0; i < mSchoolColumnWarp.getChildCount(); i++) {
			LinearLayout layout = (LinearLayout) mSchoolColumnWarp
					.getChildAt(i);
			Button btn = (Button) layout.getChildAt(0);
			Button btn1 = (Button) layout.getChildAt(1);
			btn.setBackgroundDrawable(null);
			btn.setTextColor(Color.GRAY);
			if (i == index) {
				selectTab = btn;
				btn1.setVisibility(View.VISIBLE);
			} else {
				btn1.setVisibility(View.GONE);
			}

		}
		int[] location = new int[2];
		selectTab.getLocationInWindow(location);
		int x = location[0];
		selectTab.setBackgroundDrawable(null);
		selectTab.setTextColor(Color.parseColor("#2299ee"));
		NewsMng news = (NewsMng) (selectTab.getTag());

		int screenX = getWindow().getWindowManager().getDefaultDisplay()
				.getWidth();
		screenX = screenX / 2;
		// scroll so that the selected tab ends up centred on screen
		int scrollPos = screenX - x - selectTab.getWidth() / 2;
		// With a 1080-pixel screen, half is 540. A tab at x 700 that is 260 wide gives scrollPos
		// 540 - 700 - 130 = -290, so the strip scrolls 290 pixels right and the tab centre moves
		// from 830 to 540.
		mSliderScrollView.smoothScrollBy(-scrollPos, 0);
		// The add buttons stay hidden until getRole's reply decides whether this column may be
		// published to.
		if (!StringUtils.isNull(flag)) {
			if (flag.startsWith("book")) {
				top_sure_btn.setVisibility(Button.GONE);
			} else {
				top_imgbtnr.setVisibility(Button.GONE);
			}
		}
		// The tab's NewsMng tag, set in loadNews, supplies the alias used as typeid.
		getRole(news.alias);
	}

	private boolean needUpdate = false;

	/**
	 * Sets the field when the network is available and never clears it, so after one online check
	 * later calls also report true and loadColumns keeps requesting from the network.
	 */
	private boolean needUpdate() {
		if (Networkstate.isNetworkAvailable(this)) {
			needUpdate = true;
		}
		return needUpdate;
	}

	@Override
	public void search(View v) {
		// There is nothing to rebuild until the columns have loaded.
		if (mSchoolColumns != null) {
			loadNews();
			mViewPager.setCurrentItem(currentIndex);
		}
	}

	private String mkid = "";

	/**
	 * Tears down and recreates every tab and a fresh adapter, so the selection resets to the first
	 * tab and the adapter receives the current search text.
	 */
	private void loadNews() {
		WindowManager wm = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);
		int width = outMetrics.widthPixels;
		List<NewsMng> mng = mSchoolColumns.getNewsMngList();
		mSchoolColumnWarp.removeAllViews();

		for (int i = 0; i < mng.size(); i++) {
			NewsMng m = mng.get(i);

			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);
			// The default tab width is a quarter of the screen minus 10 pixels, so more than four
			// tabs overflow and scroll; on 1080 pixels each tab is 260 wide.
			LayoutParams params = new LayoutParams(width / 4 - 10,
					LayoutParams.MATCH_PARENT);
			layout.setLayoutParams(params);

			// Four or fewer tabs share the full width instead: three tabs on 1080 pixels get 360
			// each.
			if (mng.size() <= 4) {
				params = new LayoutParams(width / mng.size(),
						LayoutParams.MATCH_PARENT);
				layout.setLayoutParams(params);
			}
			Button sliderButton = new Button(this);
			// The second button is a 10-pixel blue indicator bar under the label; selectItem
			// toggles its visibility.
			Button sliderButton1 = new Button(this);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					android.widget.RadioGroup.LayoutParams.MATCH_PARENT, -21);
			layoutParams.gravity = Gravity.CENTER;
			sliderButton.setLayoutParams(layoutParams);
			sliderButton.setGravity(Gravity.CENTER);

			LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
					android.widget.RadioGroup.LayoutParams.MATCH_PARENT, 10);
			sliderButton1.setLayoutParams(params1);
			sliderButton1.setBackgroundColor(Color.parseColor("#2299ee"));

			if (i == 0) { // select first tab as default
				sliderButton.setBackgroundDrawable(null);
				sliderButton.setTextColor(Color.parseColor("#2299ee"));

			} else {
				sliderButton.setBackgroundDrawable(null);
				sliderButton.setTextColor(Color.GRAY);
				sliderButton1.setVisibility(View.GONE);
			}
			sliderButton.setText(m.type_name);
			// The tag carries the column, so selectItem can read its alias.
			sliderButton.setTag(m);
			sliderButton.setTextSize(15);

			sliderButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// A click runs selectItem directly and then moves the pager, whose
					// onPageSelected calls selectItem again when the page changes.
					int index = getViewIndex(v);
					selectItem(index);
					mViewPager.setCurrentItem(index);
				}
			});
			layout.addView(sliderButton);
			layout.addView(sliderButton1);
			mSchoolColumnWarp.addView(layout);
		}

		mSchoolNewsMainAdapter = new NewsMainAdapter(this, mSchoolColumns,
				status, search_value_edt.getText().toString());
		mViewPager.setAdapter(mSchoolNewsMainAdapter);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		ContextMenuInfo menuInfo = item.getMenuInfo();
		// Item id 0 is delete; after its branch the switch falls through to default, and the
		// method returns false either way.
		switch (item.getItemId()) {

			case 0:
				String alias = mSchoolColumns.getNewsMngList().get(
						currentIndex).alias;
				AdapterContextMenuInfo ada = (AdapterContextMenuInfo) menuInfo;
				// The list position is shifted down by one before the item on the current tab is
				// looked up.
				News news = mSchoolNewsMainAdapter.getItemList(currentIndex,
						ada.position - 1);
				// home columns allow deletion only for the manager role, and emsg and Message
				// columns also allow the item's publisher, matched against a value held in
				// preferences; any other alias is refused.
				if ((alias.startsWith("home") && "manager".equals(role))
						|| ((alias.startsWith("emsg") || alias
						.startsWith("Message")) && ("manager".equals(role) || news.publish_user
						.equals(sharedPreferences.getString("", ""))))) {
					deleteData(alias, news.content_id);
				} else {
					UIHelper.showTip(this, "权限不足，无法删除信息");
					return false;
				}
			default:
				break;
		}
		return false;
	}

	/**
	 * Deletes one item in the given column. A statusCode of 0 reloads the columns and selects the
	 * first tab; any other code or a parse error shows a failure tip; a network failure shows
	 * nothing.
	 */
	private void deleteData(String alias, String id) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("newsid", id);
		params.put("service", "newsMobileBP.delNewsInfo");
		params.put("alias", alias);

		Logger.d(params);
		ApiClient.getGeneralJson(this, params, new ApiCallback() {
			@Override
			public void onSuccess(JSONModel model) {
			}

			@Override
			public void onSuccessToJson(JSONObject json) {
				try {
					if ("0".equals(json.getString("statusCode"))) {
						UIHelper.showTip(MainMessageActivity.this, "删除成功");
						loadColumns();// 重新加载tab
						// loadColumns may finish asynchronously, so selectItem(0) acts on the
						// strip that exists at this moment.
						selectItem(0);
					} else {
						UIHelper.showTip(MainMessageActivity.this, "删除失败");
					}
				} catch (Exception e) {
					UIHelper.showTip(MainMessageActivity.this, "删除失败");
					log(e.toString());
				}
			}

			@Override
			public void onFail() {
			}
		});
	}

	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The receiver acts only until the first getRole or selectItem call sets roleRequested.
			// After that, tab selection alone decides which typeid the permissions are fetched
			// for.
			if (!roleRequested && "com.elvifen.eduapp.getRole".equals(intent.getAction())) {
				getRole(intent.getStringExtra("flag"));
			}
		}
	};

	/**
	 * Records typeid as addFlag before the request, so the add screen gets the last requested
	 * column even if the reply fails.
	 */
	private void getRole(String typeid) {
		addFlag = typeid;
		roleRequested = true;
		Map<String, String> params = new HashMap<String, String>();
		params.put("moduleid", mkid);
		params.put("service", "UserMobileBP.getPublishPopedom");
		params.put("typeid", typeid);
		params.put("usertype", sharedPreferences.getString("USER_TYPE", ""));

		Logger.d(params);
		ApiClient.getGeneralJson(this, params, new ApiCallback() {
			@Override
			public void onSuccess(JSONModel model) {
			}

			@Override
			public void onSuccessToJson(JSONObject json) {
				try {
					if ("0".equals(json.getString("statusCode"))) {
						// A successful reply restores the buttons that selectItem hid: the right
						// button unless flag is news, or for book flags the register button in its
						// place.
						if (StringUtils.isNull(flag) || !flag.startsWith("book")) {
							if (flag.equalsIgnoreCase("news")) {
								top_imgbtnr.setVisibility(View.GONE);
							} else {
								top_imgbtnr.setVisibility(View.VISIBLE);
							}
						} else {
							top_imgbtnr.setVisibility(Button.INVISIBLE);
							top_sure_btn.setVisibility(Button.VISIBLE);
						}

						role = json.getJSONObject("message").getString("role");
						popedomflg = json.getJSONObject("message").getString(
								"popedomflg");
					} else {
						// Any other statusCode hides the add buttons and clears the permissions,
						// so imgbtnRight forwards empty strings.
						if (!StringUtils.isNull(flag) && flag.startsWith("book")) {
							top_imgbtnr.setVisibility(Button.GONE);
							top_sure_btn.setVisibility(Button.GONE);
						} else {
							top_imgbtnr.setVisibility(Button.GONE);
						}
						role = "";
						popedomflg = "";
					}
				} catch (Exception e) {
					log(e.toString());
				}

			}

			@Override
			public void onFail() {
			}
		});
	}

	/**
	 * Uses the cache only when offline. Otherwise, or when the cache is empty, it requests the
	 * column tree, caches it and builds the tabs in the callback.
	 */
	private void loadColumns() {
		if (!needUpdate()) {
			mSchoolColumns = CacheHelper.getSchoolColumn(this);
		}
		if (needUpdate || mSchoolColumns == null) {
			UIHelper.showProgressDialog(this);
			Map<String, String> params = new HashMap<String, String>();
			String mid = getIntent().getExtras().getString("menuid");
			params.put("menuid", mid);
			params.put("service", "newsMobileBP.getNewsTypeTree");
			params.put("usertype", sharedPreferences.getString("USER_TYPE", ""));
			ApiClient.getGeneralJson(this, params, new ApiCallback() {
				@Override
				public void onSuccess(JSONModel model) {
				}

				@Override
				public void onFail() {
					if (MainMessageActivity.this != null) {
						UIHelper.closeProgressDialog();
						UIHelper.showTip(
								MainMessageActivity.this,
								MainMessageActivity.this.getResources()
										.getString(R.string.service_error));
					}

				}

				@Override
				public void onSuccessToJson(JSONObject json) {
					try {
						// The tree is cached before loadNews, so a later offline start can reuse
						// it.
						mSchoolColumns = new NewsTypes(json);
						CacheHelper.saveAllSchoolColum(MainMessageActivity.this,
								mSchoolColumns);
						loadNews();
						UIHelper.closeProgressDialog();
					} catch (Exception e) {
						// The dialog is also closed on error, so it does not stay on screen.
						UIHelper.closeProgressDialog();
						log(e.toString());
					}
				}
			});
		} else {
			loadNews();
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int index) {
		// Keeps the tab strip in step with swipes.
		selectItem(index);
	}

}
