/*
 * Shows a paged, searchable list of reminders loaded from the server with the
 * "OaMobileBP.getRemindList" service, and lets the user switch a reminder on or off from a button
 * revealed by sliding its row. downData builds the request from the search box text, the page size
 * and pageIndex, parses each returned reminder into a MessageItem and posts the batch to handler,
 * which either replaces dataList2 (refresh, what 0) or appends to it (load more, what 1) before
 * telling the adapter to redraw. MemoListAdapter renders dataList2, and its row buttons call back
 * through Dealer into stopAndStart, which changes the reminder's status on the server and then
 * reloads page one. pageIndex and allCount are shared between onRefresh, onLoad, downData and
 * undoPageLoad, and a failed load-more rolls pageIndex back so the same page is asked for again
 * next time.
 */
package com.elvifen.eduapp.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvifen.eduapp.BaseActivity;
import com.elvifen.eduapp.R;
import com.elvifen.eduapp.models.JSONModel;
import com.elvifen.eduapp.ui.ListViewCompat;
import com.elvifen.eduapp.ui.SlideView;
import com.elvifen.eduapp.utils.ApiCallback;
import com.elvifen.eduapp.utils.ApiClient;
import com.elvifen.eduapp.utils.Logger;
import com.elvifen.eduapp.utils.Networkstate;
import com.elvifen.eduapp.utils.StringUtils;
import com.elvifen.eduapp.utils.UIHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemoListActivityNewMenu extends BaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener,
		SlideView.OnSlideListener, ListViewCompat.OnRefreshListener,
		ListViewCompat.OnLoadListener {
	public final static String TAG = "jw";
	/**
	 * The row most recently slid fully open, kept by onSlide so it can be closed when another row
	 * is slid.
	 */
	private SlideView mLastSlideViewWithStatusOn;
	public List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
	private MemoListAdapter memoListAdapter;
	private ListViewCompat mListView;
	/**
	 * Backing list for MemoListAdapter; it is only replaced or extended in handler.handleMessage,
	 * after which the adapter is notified.
	 */
	public List<MessageItem> dataList2 = new ArrayList<MessageItem>();
	/**
	 * One reminder row as parsed in downData; state "1" means on and "0" off, and need "1" or "3"
	 * changes how getView colours the title and status.
	 */
	public class MessageItem {

		public SlideView slideView;
		public String title;
		public String time;
		public String time2;
		public String id;
		public String state;
		public String need;
	}
	
	/**
	 * The what code picks the list update: 0 replaces the rows and ends the pull-to-refresh, 1
	 * appends a page and ends the load-more, and 2 only ends the load-more and shows the
	 * all-loaded tip because nothing new was fetched.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			List<MessageItem> result = (List<MessageItem>) msg.obj;
			log(msg.what + " ____ " + result.size());
			switch (msg.what) {
			case 0:
				mListView.onRefreshComplete();
				dataList2.clear();//先清空在追加,注意，如果不清空，会保存上次的结果
				dataList2.addAll(result);
				break;
			case 1:
				mListView.onLoadComplete();
				dataList2.addAll(result);
				break;
			case 2:
				mListView.onLoadComplete();
				UIHelper.showTip(MemoListActivityNewMenu.this, "已全部加载！");
			}
			// For what 2, result is dataList2 itself, so this passes the number of rows already
			// shown rather than a page size.
			mListView.setResultSize(result.size());
			memoListAdapter.setData();
		}
	};
	private LinearLayout searchLayout;
	/**
	 * One-based page number sent as currentPage; onRefresh resets it to 1, onLoad raises it before
	 * fetching, and undoPageLoad lowers it when that fetch fails.
	 */
	private int pageIndex = 1;
	/**
	 * Page size sent to the server as numPerPage.
	 */
	private String numperpage = "10";
	/**
	 * Total number of matching reminders reported by the server as lngcount; onLoad compares the
	 * rows shown against it to decide whether another page exists.
	 */
	private int allCount = 0;

	
	@Override
	public void imgbtnLeft(View btn) {
		showSearchView();
	}
	
	@Override
	public void needRefresh() {
		onRefresh();
	}
	
	@Override
	public void imgbtnRight(View btn) {
		final Intent intent = new Intent(this, MemoAddActivity.class);
		startActivityForResult(intent, 5);
		isShowProgressDialog = false;
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.slide_del_list_view);

		initTopView(this);
		top_imgbtnr.setVisibility(View.VISIBLE);
		top_imgbtnl.setVisibility(View.VISIBLE);
		
		// setCompoundDrawables draws each drawable at its current bounds, so bounds are set to the
		// intrinsic minimum size first or the icon would not appear.
		Drawable drawable = getResources().getDrawable(R.mipmap.blue_search_btn);
    	drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight()); 
		top_imgbtnl.setCompoundDrawables(drawable,null,null,null);
		
		Drawable drawable2 = getResources().getDrawable(R.mipmap.blue_create_btn);
    	drawable2.setBounds(0, 0, drawable2.getMinimumWidth(), drawable2.getMinimumHeight()); 
		top_imgbtnr.setCompoundDrawables(drawable2,null,null,null);
		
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
				// The clear button is shown only while the search box holds text.
				if(StringUtils.isNull(s.toString())){
					search_clear_btn.setVisibility(View.GONE);
				}else{
					search_clear_btn.setVisibility(View.VISIBLE);
				}
			}
		});
		
		searchLayout = (LinearLayout) findViewById(R.id.txl_search_layout);
		
		
		 // The launching intent must carry "title" and a "bgcolor" string that Color.parseColor
		 // accepts, or onCreate throws.
		 top_title_txt.setText(getIntent().getExtras().getString("title"));
		 
		 LinearLayout activity_main_layout = (LinearLayout)findViewById(R.id.activity_main_layout);
		 
		 activity_main_layout.setBackgroundColor(Color.parseColor(getIntent().getExtras().getString("bgcolor")));
		 
		 // initView creates memoListAdapter, so it must run before setDealer below.
		 initView();
		 
		 memoListAdapter.setDealer(new Dealer(){

				@Override
				public void stop(String id,boolean needRefresh) {
					stopAndStart(id,needRefresh);
				}
				
			});
		 
		// The first load is a refresh (what 0) with pageIndex still at 1.
		downData(0);
	}

	@Override
	public void onClick(View v) {
		
	}

	/*
	 * 初始化视图
	 */
	public void initView() {
		mListView = (ListViewCompat) findViewById(R.id.list_view);
		
		memoListAdapter = new MemoListAdapter(this,getIntent().getExtras().getString("bgcolor"));
		mListView.setAdapter(memoListAdapter);
		mListView.setOnItemClickListener(this);
		mListView.setOnRefreshListener(this);
		mListView.setOnLoadListener(this);
	}

	/**
	 * 切换提醒状态
	 * 
	 * @param id 提醒id
	 * @param needRefresh 是否通知首页刷新
	 */
	public void stopAndStart(String id,final Boolean needRefresh) {
			// Without a network only a tip is shown and no request is made; otherwise the progress
			// dialog is closed by the finally block or onFail.
			if(Networkstate.isNetworkAvailable(this)){
				UIHelper.showProgressDialog(this);
				Map<String, String> params = new HashMap<String, String>();
				params.put("remindid", id);
				params.put("service", "OaMobileBP.changeRemindStatus");
				ApiClient.getGeneralJson(this, params,
						new ApiCallback() {

							@Override
							public void onSuccessToJson(JSONObject jsonobject) {
								try {// 0表示成功
									Logger.d(jsonobject);
									// A statusCode of "0" means the change succeeded; the list is
									// then reloaded from page one so the row shows its new state.
									if ("0".equals(jsonobject
											.getString("statusCode"))) {
										UIHelper.showTip(
												MemoListActivityNewMenu.this,
												"操作成功");
										onRefresh();
										// needRefresh is true only for reminders whose need_remind
										// is "1", and only then is the home refresh broadcast
										// sent.
										if(needRefresh){
											Intent intent = new Intent("com.elvifen.eduapp.REFRESH_HOME");
											sendBroadcast(intent);
										}
									} else {
										UIHelper.showTip(
												MemoListActivityNewMenu.this,
												"操作失败");

									}
								} catch (JSONException e) {
									Log.d(MemoListActivityNewMenu.TAG, "===="
											+ "JSONException" + "==="
											+ e.toString());
									UIHelper.showTip(
											MemoListActivityNewMenu.this,
											MemoListActivityNewMenu.this
													.getResources().getString(
															R.string.data_error));
								} finally {
									UIHelper.closeProgressDialog();
								}
							}

							@Override
							public void onSuccess(JSONModel jsonModel) {
								
							}

							@Override
							public void onFail() {
								UIHelper.closeProgressDialog();
								UIHelper.showTip(
										MemoListActivityNewMenu.this,
										MemoListActivityNewMenu.this
												.getResources().getString(
														R.string.service_error));
							}
				});
			}else{
				UIHelper.showTip(this, getResources().getString(R.string.neterror));
			}
	}
	
	/*
	 * 得到数据
	 */
	public void downData(final int what) {
		
			if(Networkstate.isNetworkAvailable(this)){
				
				Map<String, String> params = new HashMap<String, String>();
				params.put("service", "OaMobileBP.getRemindList");
				// The current search text filters the list by title; an empty box sends an empty
				// string.
				params.put("remindtitle", search_value_edt.getText().toString());
				params.put("numPerPage", numperpage);
				params.put("currentPage", String.valueOf(pageIndex));
				
				ApiClient.getGeneralJson(this, params,
						new ApiCallback() {

							@Override
							public void onSuccessToJson(JSONObject jsonobject) {
								try {// 0表示成功
									Logger.d(jsonobject);
									if ("0".equals(jsonobject
											.getString("statusCode"))) {
										JSONObject jsmsg = jsonobject
												.getJSONObject("message");
										JSONArray list = jsmsg
												.getJSONArray("remindList");
										// getInt and the getString calls below throw JSONException
										// if a key is missing, which drops the whole page and
										// rolls back a load-more.
										allCount = jsmsg.getInt("lngcount");
										List<MessageItem> dataList = new ArrayList<MessageItem>();
										for (int i = 0; i < list.length(); i++) {
											JSONObject remindJson = list
													.getJSONObject(i);
											MessageItem msgItem = new MessageItem();
											msgItem.title = remindJson
													.getString("remind_title");
											msgItem.time = remindJson
													.getString("begin_tm");
											msgItem.time2 = remindJson
													.getString("end_tm");
											msgItem.id = remindJson.getString("remind_id");
											msgItem.state = remindJson.getString("status");
											msgItem.need = remindJson.getString("need_remind");
											dataList.add(msgItem);
										}
										// The parsed page goes through handler so dataList2 is
										// changed only in handleMessage.
										Message msg = handler.obtainMessage();
										msg.what = what;
										msg.obj = dataList;
										handler.sendMessage(msg);
									} else {
										// A non-zero statusCode shows no tip; it only undoes a
										// load-more page increment.
										undoPageLoad(what);
									}
								} catch (JSONException e) {
									undoPageLoad(what);
									Log.d(MemoListActivityNewMenu.TAG, "===="
											+ "JSONException" + "==="
											+ e.toString());
									UIHelper.showTip(
											MemoListActivityNewMenu.this,
											MemoListActivityNewMenu.this
													.getResources().getString(
															R.string.data_error));
								} finally {
									// Runs on every JSON response, so the refresh indicator is
									// also ended after a load-more.
									mListView.onRefreshComplete();
									
								}
							}

							@Override
							public void onSuccess(JSONModel jsonModel) {
								
							}

							@Override
							public void onFail() {
								UIHelper.closeProgressDialog();
								mListView.onRefreshComplete();
								undoPageLoad(what);
								UIHelper.showTip(
										MemoListActivityNewMenu.this,
										MemoListActivityNewMenu.this
												.getResources().getString(
														R.string.service_error));
							}
						});
			}else{
				// When offline, the refresh indicator is ended and a load-more increment is undone
				// so a later scroll retries the same page.
				UIHelper.showTip(this, getResources().getString(R.string.neterror));
				mListView.onRefreshComplete();
				undoPageLoad(what);
			}
			
		
	}

	/**
	 * Adapter over the outer activity's dataList2; rows are SlideViews holding an inflated
	 * memo_list_item, with an ItemView cached in each view's tag.
	 */
	class MemoListAdapter extends BaseAdapter {

		private LayoutInflater layoutInflater;
		private Context context;
		private String bgcolor;
		public MemoListAdapter(Context context,String bgcolor) {
			this.context = context;
			this.layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.bgcolor = bgcolor;
		}

		public int getCount() {
			return dataList2.size();
		}

		public Object getItem(int position) {
			return dataList2.get(position);
		}

		public void setData() {
			// The rows already live in dataList2, so only a redraw is needed here.
			this.notifyDataSetChanged();
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reads the screen width on each call to size the row's content area.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			WindowManager wm = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			DisplayMetrics outMetrics = new DisplayMetrics();
			wm.getDefaultDisplay().getMetrics(outMetrics);
			int widths = outMetrics.widthPixels;
			// A recycled row is reused with its cached ItemView; otherwise a new SlideView wraps a
			// freshly inflated layout.
			SlideView slideView = (SlideView) convertView;
			ItemView itemView = null;
			if (slideView != null) {
				itemView = (ItemView) slideView.getTag();
			} else {
				View view = layoutInflater.inflate(R.layout.memo_list_item, null);
				slideView = new SlideView(MemoListActivityNewMenu.this);
				slideView.setContentView(view);
				itemView = new ItemView();
				itemView.timeTV = (TextView) slideView.findViewById(R.id.time);
				itemView.ll_layout = (LinearLayout) slideView
						.findViewById(R.id.ll_layout);
				itemView.stateTV = (TextView) slideView.findViewById(R.id.state);
				itemView.titleTV = (TextView) slideView.findViewById(R.id.title);
				itemView.deleteHolder = (TextView) slideView.findViewById(R.id.delete);
				slideView.setOnSlideListener(MemoListActivityNewMenu.this);
				slideView.setTag(itemView);
			}
			// 设置数据源
			final MessageItem messageItem = dataList2.get(position);
			
			LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) itemView.ll_layout.getLayoutParams(); 
			// The content area is the screen width minus 150dp, e.g. 1080px wide at density 3
			// gives 1080 - 450 = 630px.
			linearParams.width = widths -dip2px(context, 150);
			itemView.ll_layout.setLayoutParams(linearParams); 
			// The recycled view may still be slid open from the row it showed before, so it is
			// closed before showing this item.
			messageItem.slideView = slideView;
			messageItem.slideView.shrink();
			final String id = messageItem.id;
			itemView.titleTV.setTag(id);
			final String state = messageItem.state;
			final String need_remind = messageItem.need;
			String date = "提醒时间："+StringUtils.getDate(messageItem.time) + "~"+ StringUtils.getDate(messageItem.time2);
			itemView.timeTV.setText(Html.fromHtml(date));
			itemView.deleteHolder.setVisibility(View.VISIBLE);
			
			// The button text and status badge follow state: "1" offers to cancel the reminder,
			// "0" offers to restore it.
			if("1".equals(state)){
				itemView.deleteHolder.setText("取消提醒");
				itemView.stateTV.setText("提醒开启");
				itemView.stateTV.setBackgroundResource(R.drawable.gongwenstate1);
				itemView.stateTV.setTextColor(Color.parseColor("#397f00"));
				itemView.deleteHolder.setBackgroundColor(Color.RED); 
			}else if("0".equals(state)){
				itemView.deleteHolder.setText("恢复提醒");
				itemView.deleteHolder.setBackgroundColor(Color.BLUE); 
				itemView.stateTV.setText("提醒关闭");
				itemView.stateTV.setBackgroundResource(R.drawable.tkbh);
				itemView.stateTV.setTextColor(Color.RED);
				
			}
			
			String title = messageItem.title;
			// Title colour: red when a reminder is needed and on, blue when needed but not on,
			// black otherwise; need_remind "3" marks the reminder expired, greys the badge and
			// hides the toggle button.
			if("1".equals(need_remind)&&"1".equals(state)){
				title = "<font color='red'>" + title + "</font>";
			}else if("1".equals(need_remind)&&!"1".equals(state)){
				title = "<font color='blue'>" + title + "</font>";
			}else if("3".equals(need_remind)){
				itemView.stateTV.setText("已过期");
				itemView.stateTV.setBackgroundResource(R.drawable.gongwenstate);
				itemView.stateTV.setTextColor(Color.parseColor("#9c9c9c"));
				itemView.deleteHolder.setVisibility(View.INVISIBLE);
			}else{
				title = "<font color='black'>" + title + "</font>";
			}
			
			itemView.titleTV.setText(Html.fromHtml(title));
			itemView.titleTV.setTag(id);
			itemView.deleteHolder.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Whether the home screen should refresh depends only on need_remind being
					// "1".
					if("1".equals(need_remind)){
						dealer.stop(id,true);
					}else{
						dealer.stop(id,false);
					}
					
				}
			});
			return slideView;
		}

		/**
		 * Set once from onCreate; every row's button calls it, so it must be set before the first
		 * tap.
		 */
		private Dealer dealer;

		public void setDealer(Dealer dealer) {
			
			this.dealer = dealer;
		}

		class ItemView {
			public TextView stateTV;
			public TextView deleteHolder;
			public Button btnDeal;
			public TextView timeTV;
			public TextView titleTV;
			public LinearLayout ll_layout;
		}
	}

	/**
	 * Lets the adapter hand a row's reminder id back to the activity without calling stopAndStart
	 * directly.
	 */
	public static interface Dealer {
		void stop(String id,boolean needRefresh);
	}

	@Override
	public void search(View btn) {
		onRefresh();
	}

	@Override
	public void onRefresh() {
		this.pageIndex = 1;
		downData(0);
	}
	
	/**
	 * Fetches the next page while fewer rows are shown than allCount; e.g. with allCount 25 and 10
	 * per page, the load after page 3 (25 rows) sends what 2 instead of a request.
	 */
	public void onLoad() {
		if (memoListAdapter.getCount() < allCount) {
			this.pageIndex++;
			downData(1);
		} else {
			Message msg = handler.obtainMessage();
			msg.what = 2;
			msg.obj = dataList2;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Only a load-more (what 1) raised pageIndex, so only it is rolled back; a refresh always
	 * restarts at page 1.
	 */
	private void undoPageLoad(int what) {
		if (what == 1) {
			pageIndex--;
			mListView.onLoadComplete();
		}
	}

	@Override
	public void onSlide(View view, int status) {
		if (mLastSlideViewWithStatusOn != null
				&& mLastSlideViewWithStatusOn != view) {
			mLastSlideViewWithStatusOn.shrink();
		}

		// Sliding any other row first shrinks the one remembered as open, so at most one row
		// stays open.
		if (status == SlideView.SLIDE_STATUS_ON) {
			// Only a row that ends fully open is remembered.
			mLastSlideViewWithStatusOn = (SlideView) view;
		}
	}

	/*
	 * 行点击事件
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The title view's tag holds the reminder id set in getView; it is passed as "mid" to open
		// that reminder, and any failure here is only printed.
		try {
			final Intent intent = new Intent(this, MemoAddActivity.class);
			intent.putExtra("mid", ((TextView) view.findViewById(R.id.title))
					.getTag().toString());
			startActivityForResult(intent, 5);
			isShowProgressDialog = false;
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 * 
	 * @param context activity
	 * @param dpValue dp 值
	 * @return 对应的像素值
	 */
	public int dip2px(Context context, float dpValue) {
		// Adds 0.5 before truncating to round to the nearest pixel, e.g. 150dp at density 2.75
		// gives (int)(412.5 + 0.5) = 413.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

}
