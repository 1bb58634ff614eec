/*
 * Lists the phone's own contacts in pinyin sort-key order, with a side letter bar, a floating
 * letter overlay and a text search over the same data. loadPinying reads the contacts provider
 * once in onCreate, filling listpy and the per-row sections array. Scrolling and letter touches
 * read sections and alphaIndexer to position the list and flash the overlay. The overlay is a
 * separate window added in onResume and removed in onPause, together with a fresh Handler and
 * OverlayThread that hide it one second after each show. Tapping a row in either list opens
 * TxlMenuActivity with that row's displayed phone number.
 */
package com.elvifen.eduapp.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvifen.eduapp.BaseActivity;
import com.elvifen.eduapp.R;
import com.elvifen.eduapp.adapter.TxlPinyinAdapter;
import com.elvifen.eduapp.adapter.TxlSearchAdapter;
import com.elvifen.eduapp.ui.MyLetterListView;
import com.elvifen.eduapp.utils.UIHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

public class TongxunluLocalActivity  extends BaseActivity implements TextWatcher {
	public static final String TAG = "TongxunluLocalActivity";
	/**
	 * Set to true on any scroll state change.
	 */
	public boolean myscroll = false;
	private ListView personList;
	private HashMap<String, Integer> alphaIndexer;// 存放存在的汉语拼音首字母和与之对应的列表位置
	/**
	 * One entry per contact row, at the same index as the adapter list, holding that row's first
	 * sort-key letter.
	 */
	private String[] sections;// 存放存在的汉语拼音首字母
	private OverlayThread overlayThread; // 显示首字母对话框
	private MyLetterListView letterListView; // 字母列表
	private Handler handler;
	private TxlPinyinAdapter adapter;
	private TxlSearchAdapter searchadapter;
	private TextView overlay; // 对话框首字母textview
	private List<Hashtable> listpy = null, listsearch = null;
	private SharedPreferences sharedPreferences;
	private String userid;
	private View deleteBtn;
	private int position = 0;
	private RelativeLayout pyWarp;
	private int ispyshow = 0; // 是否显示拼音
	private ListView searchlist;
	private int intserach = 0; // 是否第一次搜索好友
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tongxunlulocal);
		initTopView(this);
		initSearchView(this);
		// Every edit of the search box reaches afterTextChanged.
		search_value_edt.addTextChangedListener(this);
		top_title_txt.setText(getResources().getString(R.string.txl5));
	
		sharedPreferences = getSharedPreferences("ELVIFEN_NEWAPP_SP", MODE_PRIVATE);
		userid = sharedPreferences.getString("", "");
	
		//搜索框的搜索
		searchlist = (ListView)findViewById(R.id.searchlistbd_view);
		// Search result rows pass the text of their phone_tv view.
		searchlist.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
					Intent intent = new Intent(TongxunluLocalActivity.this, TxlMenuActivity.class);
					intent.putExtra("phone", ((TextView) view.findViewById(R.id.phone_tv)).getText().toString());
					startActivity(intent);
			}
		});
	
		// pinying
		ispyshow = 1;
		pyWarp = (RelativeLayout) findViewById(R.id.txl_bd_pingyin);
		pyWarp.setVisibility(View.VISIBLE);
		alphaIndexer = new HashMap<String, Integer>();
		personList = (ListView) findViewById(R.id.pybdlist_view);
		letterListView = (MyLetterListView) findViewById(R.id.MyLetterListView01bd);
		letterListView.setOnTouchingLetterChangedListener(new LetterListViewListener());
		// Pinyin list rows pass the text of their number view.
		personList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
					Intent intent = new Intent(TongxunluLocalActivity.this, TxlMenuActivity.class);
					TextView phoneTV = (TextView) view.findViewById(R.id.number);
					intent.putExtra("phone", phoneTV.getText().toString());
					startActivity(intent);
			}
		});
		loadPinying();
	
		// Only the idle state updates the letter, so one overlay flash follows each drag or fling
		// rather than each frame.
		personList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				myscroll = true;
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) { // 滚动停止后
					position = personList.getFirstVisiblePosition();
					Log.d(TAG, "滚动位置====" + position);
					showLetter(position);
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
			}
		});
	}
	
	public void loadPinying() {
		UIHelper.showProgressDialog(TongxunluLocalActivity.this);
		
		Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
		String[] projection = { ContactsContract.CommonDataKinds.Phone._ID,
		ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
		ContactsContract.CommonDataKinds.Phone.NUMBER,
		ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY,
		ContactsContract.CommonDataKinds.Phone.CONTACT_ID, };
		
		// Rows arrive ordered by sort_key with localized collation, so section letters and list
		// positions line up alphabetically.
		Cursor cursor = getContentResolver().query(uri, projection, null,
				null, "sort_key COLLATE LOCALIZED asc");
		if (cursor != null && cursor.getCount() > 0) {
			List<Hashtable> list = new ArrayList<Hashtable>();
			cursor.moveToFirst();
			sections = new String[cursor.getCount()];
			// Each row is read by absolute position; cursor columns follow the projection order: 1
			// name, 2 number, 3 sort key, 4 contact id.
			for (int i = 0; i < cursor.getCount(); i++) {
				cursor.moveToPosition(i);
				String name = cursor.getString(1);
				String number = cursor.getString(2);
				String sortKey = cursor.getString(3);
				int contactId = cursor.getInt(4);
				// Missing sort keys fall back to "#", so such contacts get "#" as their section
				// letter.
				if (sortKey == null || sortKey.equals("")
					|| sortKey.equals("null")) {
					sortKey = "#";
				}
				// 取出联系人姓名拼音首字母
				String[] jpsz = sortKey.split(" ");
				String xmjp = "";
				// Even-numbered space-separated tokens contribute their first letter, upper-cased:
				// a key "ZHANG 张 SAN 三" splits into four tokens, and k=0 and k=2 give "ZS".
				for(int k=0;k<jpsz.length;k++) {
					if (k%2==0 && !"".equals(jpsz[k])) {
						xmjp += jpsz[k].toUpperCase().substring(0,1);
					}
				}
					
				// Each contact becomes a map with the same keys TongxunluInfoActivity reads;
				// fields not taken from the provider are empty or fixed.
				Hashtable ht = new Hashtable();
				ht.put("userid", contactId);
				ht.put("xmjp", xmjp);
				ht.put("phone", number);
				ht.put("tel", "");
				ht.put("email", "");
				ht.put("name", name);
				ht.put("photo", "");
				ht.put("sex", "1");
				ht.put("zcms", "");
				ht.put("zwms", "");
				list.add(ht);
				if(sortKey.equals("")){
					sections[i] = "#"; // 不是字母的都设为#
				}else{
					sections[i] = sortKey.substring(0, 1).toUpperCase(); // 获得首字母
				}
			}
			// The adapter receives alphaIndexer, the map the letter bar looks up; listpy keeps its
			// own copy of the rows for searching.
			if(list.size() > 0) {
				listpy = new ArrayList<Hashtable>();
				listpy.addAll(list);
				adapter = new TxlPinyinAdapter(this, list, alphaIndexer, personList);
				personList.setAdapter(adapter);
			}
		}
		// The cursor is closed and the dialog dismissed also when there are no rows, in which case
		// no adapter is set.
		if (cursor != null) {
			cursor.close();
		}
		UIHelper.closeProgressDialog();
	}
	
	public void showLetter(int pos) {
		String fletter = "";
		// Walks up to pos, keeping the last letter that is non-null and not "null"; at pos it
		// selects that letter on the bar, shows it in the overlay and schedules the hide.
		for (int i = 0; i < sections.length; i++) {
			if (sections[i] != null && !sections[i].equals("null")) {
				fletter = sections[i];
			}
			if (i == pos) {
				letterListView.selectLetter(fletter);
				overlay.setText(fletter);
				overlay.setVisibility(View.VISIBLE);
				// Removing the pending hide first restarts the one-second timer on repeated
				// scrolls.
				handler.removeCallbacks(overlayThread);
				// 延迟一秒后执行，让overlay为不可见
				handler.postDelayed(overlayThread, 1000);
				break;
			}
		}
	}
	
	private void initOverlay() {
		LayoutInflater inflater = LayoutInflater.from(this);
		overlay = (TextView) inflater.inflate(R.layout.overlay, null);
		overlay.setVisibility(View.INVISIBLE);
		// Not focusable or touchable, so the overlay floats above the list without taking input.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		WindowManager windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(overlay, lp);
	}
	
	protected void onResume() {
		super.onResume();
		// Handler, hide task and overlay are rebuilt on each resume, matching the removeView in
		// onPause.
		handler = new Handler();
		overlayThread = new OverlayThread();
		initOverlay();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		WindowManager windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		windowManager.removeView(overlay);
	}
	
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private class LetterListViewListener implements MyLetterListView.OnTouchingLetterChangedListener {
		@Override
		public void onTouchingLetterChanged(final String s) {
			// Letters with no entry in alphaIndexer are ignored; otherwise the list jumps to the
			// stored position and that row's letter is flashed.
			if (alphaIndexer.get(s) != null) {
				int position = alphaIndexer.get(s);
				personList.setSelection(position);
				overlay.setText(sections[position]);
				overlay.setVisibility(View.VISIBLE);
				handler.removeCallbacks(overlayThread);
				// 延迟一秒后执行，让overlay为不可见
				handler.postDelayed(overlayThread, 1000);
			}
		}
	}
	
	private class OverlayThread implements Runnable {
		@Override
		public void run() {
			overlay.setVisibility(View.GONE);
		}
	}		
	@Override
	public void imgbtnRight(View v) {
		showSearchView();
	}
	
	@Override
	public void afterTextChanged(Editable s) {
		String text = s.toString();
		// Clearing the box does not re-run the search, so the last results stay shown.
		if(text.length()>0) {
			searchTxl();
		}
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
	
	@Override
	public void search(View v) {
		// indexOf("") is 0, so an empty query from the button matches every contact.
		searchTxl();
	}
	
	public void searchTxl(){
		String name = search_value_edt.getText().toString();
		try {
			List<Hashtable> list = new ArrayList<Hashtable>();
			for (int i = 0; i < listpy.size(); i++) {
				Hashtable cv = listpy.get(i);
				// Substring match against name, initials (also lower-cased, so "zs" finds "ZS") or
				// phone number.
				if (cv.get("name").toString().indexOf(name) >= 0 || 
					cv.get("xmjp").toString().indexOf(name) >= 0 || 
					cv.get("xmjp").toString().toLowerCase().indexOf(name) >= 0 ||
					cv.get("phone").toString().indexOf(name) >= 0) {
					list.add(cv);
				}
			}
			if(list.size() > 0) {
				listsearch = new ArrayList<Hashtable>();
				listsearch.addAll(list);
				searchlist.setVisibility(View.VISIBLE);
				// The adapter is created on the first non-empty result and refreshed with the new
				// list afterwards.
				if (searchadapter == null) {
					searchadapter = new TxlSearchAdapter(this, listsearch, null);
					searchlist.setAdapter(searchadapter);
				} else {
					searchadapter.refList(listsearch);
				}
			} else {
				// No match hides the result list.
				searchlist.setVisibility(View.INVISIBLE);
			}
			intserach++;
		}catch(Exception e){
			UIHelper.closeProgressDialog();
			UIHelper.showTip(TongxunluLocalActivity.this, getResources().getString(R.string.data_error));
		}
	}
}
