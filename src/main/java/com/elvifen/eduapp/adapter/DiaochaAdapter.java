/*
 * Pages through survey records in a ViewPager, one page per record. Each page shows a title, a
 * status line, voting controls and a result panel of percentage bars. Pages are inflated once in
 * the constructor and rebound in instantiateItem: type "1" surveys get one button per option, and
 * type "2" surveys get checkboxes plus a confirm button. A click builds a comma-separated item
 * list and posts it through ApiClient. On success the matching records in lstdc are replaced, the
 * vote id is marked in the VOTE_SP preferences and isNotify is set. getItemPosition then returns
 * POSITION_NONE, so notifyDataSetChanged rebuilds the pages, and changeVoteStyle shows results
 * instead of controls.
 */
package com.elvifen.eduapp.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.elvifen.eduapp.R;
import com.elvifen.eduapp.models.JSONModel;
import com.elvifen.eduapp.ui.VotePercentView;
import com.elvifen.eduapp.utils.ApiCallback;
import com.elvifen.eduapp.utils.ApiClient;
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
 * 内容适配器
 */
public class DiaochaAdapter extends PagerAdapter implements OnClickListener{
	/**
	 * Hashtable survey records, each with vote_id, vote_type, endtype, uservote and an items list.
	 * postVote replaces entries in place by vote_id.
	 */
	private List lstdc = new ArrayList();
	/**
	 * One inflated page per record, built only in the constructor, so the page count stays at the
	 * list's initial size.
	 */
	private List<View> views = new ArrayList<View>();
	private int mScreenWdith;
	private Context mContext;
	private SharedPreferences mSharedPreferences;
	public static final String TAG = "DiaochaAdapter";
	/**
	 * Set after a vote so getItemPosition forces pages to rebuild; nothing in this class sets it
	 * back to false.
	 */
	boolean isNotify = false;

	/**
	 * 构造函数
	 */
	public DiaochaAdapter(Context context, List list) {
		// 对控件进行缓存，避免重复加载
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 读取SharedPreferences
		mSharedPreferences = context.getSharedPreferences("VOTE_SP", Context.MODE_PRIVATE);
		mContext = context;
		// Screen width in pixels; getWidth scales result bars against it.
		mScreenWdith = mContext.getResources().getDisplayMetrics().widthPixels;
		lstdc = list;

		// Each page keeps its ViewItem as a tag, so instantiateItem and getVoteViewItem can find
		// its parts without lookups.
		for (int i = 0; i < lstdc.size(); i++) {
			View v = inflater.inflate(R.layout.diaocha_content, null);
			ViewItem viewItem = new ViewItem();
			viewItem.voteSubjectTv = (TextView) v.findViewById(R.id.vote_subject_tv); // 问卷主题
			viewItem.voteTimeTv = (TextView) v.findViewById(R.id.vote_time_tv);
			viewItem.voteResultWarp = (LinearLayout) v.findViewById(R.id.vote_result_warp);
			viewItem.voteItemWarp = (LinearLayout) v.findViewById(R.id.vote_items_warp);
			v.setTag(viewItem);
			views.add(v);

		}
	}

	/**
	 * 移除页面
	 */
	@Override
	public void destroyItem(View view, int position, Object obj) {
		((ViewPager) view).removeView(views.get(position));
	}

	@Override
	public void finishUpdate(View container) {

	}

	/**
	 * Converts a percentage to a bar width of 70% of the screen. For example, a width of 1080 and
	 * a percent of 50 give 1080 * 0.7 * 0.5 = 378, while a percent of 0 gives 0, which is raised
	 * to 1.
	 */
	private int getWidth(float percent) {
		int p = (int) (mScreenWdith * 0.7f * (percent / 100)); // 0.7 为取屏幕宽度的0.7
		if (p <= 0) {
			p = 1; // 宽度至少为1
		}
		return p;
	}

	/**
	 * 获取记录总数
	 */
	@Override
	public int getCount() {
		// Counts pages rather than records, so records added to lstdc after construction get no
		// page.
		return views.size();
	}

	/**
	 * 调查数据
	 */
	@Override
	public Object instantiateItem(View view, int position) {
		// Rebinds the cached page each time it is instantiated, so text and controls reflect the
		// current lstdc entry.
		View v = views.get(position);
		Hashtable htvote = (Hashtable) lstdc.get(position);
		ViewItem viewItem = (ViewItem) v.getTag();
		viewItem.voteSubjectTv.setText(String.valueOf(htvote.get("vote_title")));
		// Any uservote other than "0", including a missing key read as "null", shows the completed
		// text.
		if (!"0".equals(String.valueOf(htvote.get("uservote")))) {
			viewItem.voteTimeTv.setText("已完成调查");
		} else {
			viewItem.voteTimeTv.setText("发布时间:" + htvote.get("vote_starttime"));
		}
		List lstdcitem = new ArrayList();
		// The items entry must be a List; a missing one makes the size calls below fail.
		lstdcitem = (ArrayList) htvote.get("items");
		// Single choice: each option button votes as soon as it is clicked, carrying its vote_id
		// and item_id.
		if ("1".equals(String.valueOf(htvote.get("vote_type")))) {
			// The page view is reused, so old controls are cleared first; otherwise every
			// instantiation would add another set.
			viewItem.voteItemWarp.removeAllViews();
			for (int i = 0; i < lstdcitem.size(); i++) {
				Hashtable htdcitem = (Hashtable) lstdcitem.get(i);
				Button button = new Button(mContext);
				button.setText(String.valueOf(htdcitem.get("item_title")));
				button.setOnClickListener(this);
				button.setTag(new ResultHolder(String.valueOf(htvote.get("vote_id")), String.valueOf(htdcitem.get("item_id"))));
				viewItem.voteItemWarp.addView(button);
				// LayoutParams are read after addView because the LinearLayout assigns them there.
				LayoutParams layoutParams = (LayoutParams) button.getLayoutParams();
				layoutParams.topMargin = 5;
				layoutParams.width = LayoutParams.MATCH_PARENT;
				layoutParams.height = LayoutParams.WRAP_CONTENT;
			}
		} else if ("2".equals(String.valueOf(htvote.get("vote_type")))) {
			viewItem.voteItemWarp.removeAllViews();
			for (int i = 0; i < lstdcitem.size(); i++) {
				Hashtable htdcitem = (Hashtable) lstdcitem.get(i);
				CheckBox checkbox = new CheckBox(mContext);
				checkbox.setTextColor(Color.BLACK);
				checkbox.setText(String.valueOf(htdcitem.get("item_title")));
				checkbox.setTag(new ResultHolder(String.valueOf(htvote.get("vote_id")), String.valueOf(htdcitem.get("item_id"))));
				viewItem.voteItemWarp.addView(checkbox);
				LayoutParams layoutParams = (LayoutParams) checkbox.getLayoutParams();
				layoutParams.topMargin = 5;
				layoutParams.width = LayoutParams.MATCH_PARENT;
				layoutParams.height = LayoutParams.WRAP_CONTENT;
			}
			Button okBtn = new Button(mContext);
			okBtn.setTextColor(Color.BLACK);
			okBtn.setText("确定");
			okBtn.setOnClickListener(this);
			viewItem.voteItemWarp.addView(okBtn);
			LayoutParams layoutParams = (LayoutParams) okBtn.getLayoutParams();
			layoutParams.topMargin = 5;
			layoutParams.width = LayoutParams.MATCH_PARENT;
			layoutParams.height = LayoutParams.WRAP_CONTENT;
		}
		// The result panel is rebuilt for every vote type, so it is ready when changeVoteStyle
		// reveals it.
		viewItem.voteResultWarp.removeAllViews();
		for (int i = 0; i < lstdcitem.size(); i++) {
			Hashtable htdcitem = (Hashtable) lstdcitem.get(i);

			String bfb = String.valueOf(htdcitem.get("bfb"));
			// A missing or empty bfb is treated as 0; any other non-numeric text makes parseFloat
			// throw.
			if ("".equals(bfb) || bfb == null || "null".equals(bfb)) {
				bfb = "0";
			}
			float percent = Float.parseFloat(bfb);
			String text = (i + 1) + "." + htdcitem.get("item_title");
			LinearLayout.LayoutParams votwResultParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			votwResultParam.topMargin = 3;
			// Each bar is sized from the percent, and VotePercentView receives the fraction plus
			// the option index.
			int width = getWidth(percent);
			LinearLayout.LayoutParams percentParam = new LinearLayout.LayoutParams(width, 30);
			percentParam.width = width;

			LinearLayout voteResutBottom = new LinearLayout(mContext);
			voteResutBottom.setOrientation(LinearLayout.HORIZONTAL);
			voteResutBottom.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

			LinearLayout voteResult = new LinearLayout(mContext);
			voteResult.setOrientation(LinearLayout.VERTICAL);

			TextView textView = new TextView(mContext);
			textView.setText(text);
			textView.setTextColor(Color.BLACK);

			TextView percentTv = new TextView(mContext);
			percentTv.setText(percent + "%");
			percentTv.setTextColor(Color.BLACK);

			VotePercentView percentView = new VotePercentView(mContext);
			percentView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			percentView.setPercent(percent / 100, i);

			// Each result stacks the option text above a row holding the bar and a percent label
			// set 7 pixels to its right.
			voteResutBottom.addView(percentView, percentParam);
			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			p.leftMargin = 7;
			voteResutBottom.addView(percentTv, p);

			voteResult.addView(textView);
			voteResult.addView(voteResutBottom);
			viewItem.voteResultWarp.addView(voteResult, votwResultParam);
		}
		// Runs after both panels are built so exactly one of them is visible.
		changeVoteStyle(viewItem, htvote);

		((ViewPager) view).addView(v, 0);

		// The page view itself is the key, which isViewFromObject matches by identity.
		return v;
	}

	private boolean isVote(Hashtable htvotet) {
		// Counts as voted if this device recorded the vote_id or the survey has endtype "1".
		return mSharedPreferences.getBoolean(String.valueOf(htvotet.get("vote_id")), false) || "1".equals(String.valueOf(htvotet.get("endtype")));
	}

	// if had voted we just show the vote result .
	private void changeVoteStyle(ViewItem viewItem, Hashtable htvotet) {
		if (isVote(htvotet)) {
			viewItem.voteItemWarp.setVisibility(View.GONE);
			viewItem.voteResultWarp.setVisibility(View.VISIBLE);
		} else {
			viewItem.voteItemWarp.setVisibility(View.VISIBLE);
			viewItem.voteResultWarp.setVisibility(View.GONE);
		}
	}

	/**
	 * View是否来源于 Object
	 */
	@Override
	public boolean isViewFromObject(View view, Object obj) {
		// Keys are the page views themselves; see instantiateItem.
		return view == obj;
	}

	@Override
	public void onClick(View view) {
		// A tagged view is a single-choice button and votes its own item. A null tag means the
		// confirm button, which gathers the checked boxes. For example, checked items 3 and 5
		// build "3,5,", which is trimmed to "3,5". h ends as the last checked box's holder, and
		// all the boxes on a page share one vote_id.
		ResultHolder h = (ResultHolder) view.getTag();
		StringBuffer stringBuffer = new StringBuffer();
		ViewItem viewItem = getVoteViewItem(view);
		if (h == null) {
			int count = viewItem.voteItemWarp.getChildCount();
			for (int i = 0; i < count; i++) {
				View v = viewItem.voteItemWarp.getChildAt(i);
				if (v instanceof CheckBox) {
					CheckBox box = (CheckBox) v;
					if (box.isChecked()) {
						h = (ResultHolder) box.getTag();
						stringBuffer.append(h.item + ",");
					}
				}
			}
			if (stringBuffer.length() == 0) {
				UIHelper.showTip(mContext, "请至少选择一项进行投票!");
				return;
			}
			// Drops the trailing comma left by the loop.
			stringBuffer.deleteCharAt(stringBuffer.length() - 1);
		} else {
			stringBuffer.append(h.item);
		}
		postVote(h, stringBuffer.toString());
	}

	/**
	 * Walks up the parents to the view with id school_vote_content, whose tag must be the page's
	 * ViewItem.
	 */
	public ViewItem getVoteViewItem(View v) {
		View p = v;
		while (p.getId() != R.id.school_vote_content) {
			p = (View) p.getParent();
			if (p == null) {
				break;
			}
		}
		return (ViewItem) p.getTag();
	}

	private void postVote(final ResultHolder h, String result) {
		// The dialog is closed at the end of onSuccessToJson or in onFail.
		UIHelper.showProgressDialog(mContext);
		Map<String, String> params = new HashMap<String, String>();
		// The request sends the service name, the survey id and the comma-separated item ids.
		params.put("service", "voteMobileBP.saveUserVote");
		params.put("voteid", h.id);
		params.put("items", result);
		ApiClient.getGeneralJson(mContext, params, new ApiCallback() {

			@Override
			public void onSuccess(JSONModel jsonModel) {

			}

			@Override
			public void onSuccessToJson(JSONObject jsonobject) {
				try {
					JSONObject message;
					// message is read before the status check, so a response without it goes to
					// the catch whatever its status code.
					message = jsonobject.getJSONObject("message");
					if ((jsonobject.getString("statusCode").equals("0"))) {
						// Status "0" returns fresh survey data whose keys match the records built
						// elsewhere in lstdc.
						JSONArray jsonArray = message.getJSONArray("votelst");
						List lstvote = new ArrayList();
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject = jsonArray.getJSONObject(i);

							Hashtable htvote = new Hashtable();
							htvote.put("vote_title", jsonObject.getString("vote_title"));
							htvote.put("vote_total", jsonObject.getString("vote_total"));
							htvote.put("vote_starttime", jsonObject.getString("vote_starttime"));
							htvote.put("vote_endttime", jsonObject.getString("vote_endttime"));
							htvote.put("vote_id", jsonObject.getString("vote_id"));
							htvote.put("vote_type", jsonObject.getString("vote_type"));
							htvote.put("endtype", jsonObject.getString("endtype"));
							htvote.put("uservote", jsonObject.getString("uservote"));
							htvote.put("vote_code", jsonObject.getString("vote_code"));

							List lstvotec = new ArrayList();

							// A survey without items gets an empty list, so its page shows no
							// options or results.
							if (jsonObject.has("items")) {
								JSONArray childArray = jsonObject.getJSONArray("items");

								for (int j = 0; j < childArray.length(); j++) {

									JSONObject jsonchildObject = childArray.getJSONObject(j);
									Hashtable htvotec = new Hashtable();
									htvotec.put("item_id", jsonchildObject.getString("item_id"));
									htvotec.put("item_score", jsonchildObject.getString("item_score"));
									htvotec.put("item_title", jsonchildObject.getString("item_title"));
									htvotec.put("bfb", jsonchildObject.getString("bfb"));
									lstvotec.add(htvotec);
								}
							}
							htvote.put("items", lstvotec);

							// 用新结果替换同一调查的数据
							for (int k = 0; k < lstdc.size(); k++) {
								// Only records already in lstdc are replaced; returned surveys
								// with no match are ignored.
								if (String.valueOf(((Hashtable) lstdc.get(k)).get("vote_id")).equals(jsonObject.getString("vote_id"))) {
									lstdc.set(k, htvote);
								}
							}

						}
						UIHelper.showTip(mContext, "投票成功!");
						// The vote is marked before notifyDataSetChanged, so isVote is already
						// true when the rebuilt pages call changeVoteStyle.
						markVote(h.id);
						isNotify = true;
						notifyDataSetChanged();
					} else if (jsonobject.getString("statusCode").equals("1010")) {
						UIHelper.showTip(mContext, "投票失败!");
					} else if (jsonobject.getString("statusCode").equals("1011")) {
						UIHelper.showTip(mContext, "已对该调查投票!");
						// Already voted on the server, so the survey is marked locally too and its
						// pages switch to results.
						markVote(h.id);
						isNotify = true;
						notifyDataSetChanged();
					} else {
						UIHelper.showTip(mContext, "投票出现错误!");
					}

				} catch (JSONException e) {
					Log.d(TAG, "====JSONException===" + e.toString());
					// The dialog is closed again after the catch, so on this path it is closed
					// twice.
					UIHelper.closeProgressDialog();
					UIHelper.showTip(mContext, mContext.getResources().getString(R.string.data_error));
				}
				UIHelper.closeProgressDialog();
			}

			@Override
			public void onFail() {
				UIHelper.closeProgressDialog();
			}
		});

	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {

	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void startUpdate(View container) {

	}

	@Override
	public int getItemPosition(Object object) {
		// Once a vote has happened, every later notifyDataSetChanged rebuilds all pages.
		return isNotify ? POSITION_NONE : POSITION_UNCHANGED; // 投票后返回POSITION_NONE，
																// 使notifyDataSetChanged()
																// 重建页面
	}

	/**
	 * Stores vote_id as true in VOTE_SP; commit writes synchronously, and isVote reads the key
	 * back.
	 */
	private void markVote(String id) {
		Editor edit = mSharedPreferences.edit();
		edit.putBoolean(id, true);
		edit.commit();
	}

	/**
	 * References to one page's parts, kept as the page's tag.
	 */
	public static class ViewItem {
		public TextView voteSubjectTv; // 投票题目
		public TextView voteTimeTv;
		public LinearLayout voteResultWarp;
		public LinearLayout voteItemWarp;
	}

	/**
	 * Pairs a survey's vote_id (id) with one option's item_id (item).
	 */
	public static class ResultHolder {
		// 先定义两个成员变量
		public String id;
		public String item;

		public ResultHolder(String id, String item) {
			this.id = id;
			this.item = item;
		}
	}
}
