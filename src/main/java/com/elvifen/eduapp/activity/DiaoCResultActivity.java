/*
 * Shows the vote results of one questionnaire as views built at run time from a single service
 * reply. onCreate sets the title and finds the container, then getVote requests the votes for the
 * intent's "id" extra. For each question, the success callback inflates an item layout into
 * question_layout and fills it by check_type: choice questions get a bar, a percentage and a vote
 * count per option, and text questions get answer lines. Tappable views open DiaoCMoreActivity
 * with type "0" for one option's replies, "1" for a text question's answers and "2" for collected
 * suggestions, each passing the same id and title. Views are only ever added, never removed, so
 * each successful getVote call appends another full set.
 */
package com.elvifen.eduapp.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elvifen.eduapp.BaseActivity;
import com.elvifen.eduapp.R;
import com.elvifen.eduapp.models.JSONModel;
import com.elvifen.eduapp.utils.ApiCallback;
import com.elvifen.eduapp.utils.ApiClient;
import com.elvifen.eduapp.utils.AsyncImageLoader;
import com.elvifen.eduapp.utils.Networkstate;
import com.elvifen.eduapp.utils.StringUtils;
import com.elvifen.eduapp.utils.UIHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiaoCResultActivity extends BaseActivity implements OnClickListener{

	/**
	 * Set once in initView; when false, getVote only shows the network tip.
	 */
	public boolean needUpdate = false;
	
	public SharedPreferences shared;
	private LayoutInflater mInflater;
	private LinearLayout question_layout;
	/**
	 * Current question row while the reply is parsed; click listeners do not read it but find
	 * their views through the parents of the clicked view.
	 */
	private LinearLayout question_layout_item;
	/**
	 * Current option row for a choice question, replaced on every pass of the inner loop.
	 */
	private LinearLayout items;
	private String title;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.diaoc_result);
		
		initView();
		
		getVote();
	}
	
	public void initView(){
		title = getIntent().getStringExtra("title");
		if(mInflater == null)
		mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		((TextView)findViewById(R.id.title)).setText(title);
		
		needUpdate = Networkstate.isNetworkAvailable(this);
		shared = getSharedPreferences("ELVIFEN_NEWAPP_SP",
				Context.MODE_PRIVATE);
    	((Button)findViewById(R.id.back_btn)).setOnClickListener(this);
    	// Container that every question row and the suggestion section are appended to, in reply
    	// order.
    	question_layout = (LinearLayout)findViewById(R.id.question_layout);
	}
	
	public void getVote(){
		if(needUpdate){
			UIHelper.showProgressDialog(DiaoCResultActivity.this);
			Map<String, String> apiParams = new HashMap<String, String>();
			apiParams.put("service", "OaMobileBP.getQuestionnaireVote");
			apiParams.put("questionnaireId", getIntent().getExtras().getString("id"));
			
			ApiClient.getGeneralJson(DiaoCResultActivity.this, apiParams,new ApiCallback(){
	
				@Override
				public void onSuccessToJson(JSONObject jsonobject) {
					try {
						log(jsonobject.toString());
						if("0".equals(jsonobject.getString("statusCode"))){
							JSONObject message = jsonobject.getJSONObject("message");
							JSONArray questions = message.getJSONArray("datalist");
					AsyncImageLoader imageLoader = new AsyncImageLoader(DiaoCResultActivity.this);
							// i is one-based so it can number the questions directly ("1、", "2、"
							// and so on); element i-1 is read.
							for(int i=1;i<=questions.length();i++){
								JSONObject question = questions.getJSONObject(i-1);
								String question_type = question.getString("check_type");
								
								question_layout_item = (LinearLayout) mInflater.inflate(R.layout.diaoc_question_item, null);
								question_layout.addView(question_layout_item);
								// The row is tagged with its check_type, and question_id holds
								// questionnaire_no; the "no" extra of later click handlers is read
								// back from that view.
								question_layout_item.setTag(question_type);
								
								String isMust = question.getString("questionnaire_type");
								((TextView)question_layout_item.findViewById(R.id.question_id)).setText(question.getString("questionnaire_no"));
								((TextView)question_layout_item.findViewById(R.id.question_id)).setTag(isMust);
								((TextView)question_layout_item.findViewById(R.id.question_id)).setTag(R.id.about_version, "");
								
								((TextView)question_layout_item.findViewById(R.id.question_num)).setText(""+i+"、");
								TextView titleTv = ((TextView)question_layout_item.findViewById(R.id.question_title));
								titleTv.setText(Html.fromHtml(
										question.getString("item_title"),
										getimageGetter(DiaoCResultActivity.this,imageLoader, titleTv), null));
								
								// Check types "1", "0" and "2" map to the multiple-choice,
								// single-choice and short-answer labels, and any other value gives
								// no type label; questionnaire_type "1" adds the required-question
								// label.
								String text = "";
								if("1".equals(question_type))
									text = "[多选题]";
								else if("0".equals(question_type))
									text = "[单选题]";
								else if("2".equals(question_type))
									text = "[简答题]";
								if("1".equals(isMust))
									text += "[必答题]";
								((TextView)question_layout_item.findViewById(R.id.question_max)).setText(text);
								LinearLayout question_items_layout = (LinearLayout) question_layout_item.findViewById(R.id.question_item_layout);
								
								
								// vote_ct is the percentage denominator for choice questions and
								// the respondent count for text questions.
								String total = question.getString("vote_ct");
								
								// Options come from numbered keys: option j uses item{j},
								// item_type{j}, item{j}_ct and, when replies exist,
								// item{j}_reply_ct and item{j}_reply, with j from 1 to item_ct. A
								// missing key throws JSONException, which stops the build and
								// leaves the rows already added on screen.
								for(int j=1;j<=StringUtils.StrToInt(question.getString("item_ct"));j++){
									question.getString("item"+j);
									if("1".equals(question_type)||"0".equals(question_type)){
										items = (LinearLayout) mInflater.inflate(R.layout.diaoc_result_choose_item, null);
										
										String type =  question.getString("item_type"+j);
										String now = question.getString("item"+j+"_ct");
										// The reply area appears only for options with item_type
										// "1", a positive vote count and at least one reply; it
										// shows item{j}_reply, and a "more" link is added when
										// there are two or more replies.
										if(!StringUtils.isNull(now) && StringUtils.StrToInt(now)>0 && "1".equals(type)){
											String replyNum = question.getString("item"+j+"_reply_ct");
											if(StringUtils.StrToInt(replyNum)>0){
												String replyValue = question.getString("item"+j+"_reply");
												((LinearLayout)items.findViewById(R.id.reply)).setVisibility(View.VISIBLE);
												((TextView)items.findViewById(R.id.qid)).setText(question.getString("questionnaire_no"));
												((TextView)items.findViewById(R.id.reply_value)).setText(replyValue);
												if(StringUtils.StrToInt(replyNum)>1){
													CheckedTextView more = ((CheckedTextView)items.findViewById(R.id.more));
													more.setVisibility(View.VISIBLE);
													// Stores option number j, which the click handler
													// passes on as "itemNo".
													more.setTag(""+(j)+"");
													more.setOnClickListener(new OnClickListener(){

														@Override
														public void onClick(View v) {
															Intent intent = new Intent(DiaoCResultActivity.this, DiaoCMoreActivity.class);
															intent.putExtra("id", getIntent().getExtras().getString("id"));
															// Climbs two parents from the "more" view to reach
															// the option row's qid, which holds
															// questionnaire_no; this relies on the nesting in
															// diaoc_result_choose_item, and "no" is left out if
															// qid is not found.
															TextView tv = (TextView) ((LinearLayout) ((LinearLayout)v.getParent()).getParent()).findViewById(R.id.qid);
															if(tv!=null)
															intent.putExtra("no", tv.getText().toString());
															intent.putExtra("itemNo", v.getTag().toString());
															intent.putExtra("type", "0");
															intent.putExtra("title", title);
															startActivity(intent);
														}
														
													});
												}
											}
										}
										
										
										// If StrToInt yields 3 for now and 12 for total, num
										// becomes 0.25 and then 25, shown as "25%", and the bar
										// gets max 12 and progress 3. When either string is null,
										// num stays 0 and the bar is left as inflated.
										double num = 0;
										if(!StringUtils.isNull(total) && !StringUtils.isNull(now)){
											num = (double)StringUtils.StrToInt(now)/StringUtils.StrToInt(total);
											if(num!=0)
												num = num*100;
											((ProgressBar)items.findViewById(R.id.bar)).setMax(StringUtils.StrToInt(total));
											((ProgressBar)items.findViewById(R.id.bar)).setProgress(StringUtils.StrToInt(now));
										}
										((TextView)items.findViewById(R.id.num)).setText((int)num+"%");
										((TextView)items.findViewById(R.id.count)).setText((StringUtils.isNull(question.getString("item"+j+"_ct"))? 0:question.getString("item"+j+"_ct"))+"票");
										((TextView)items.findViewById(R.id.sid)).setText(j+").");
										TextView nameTv = ((TextView)items.findViewById(R.id.title));
										nameTv.setText(Html.fromHtml(
												question.getString("item"+j),
												getimageGetter(DiaoCResultActivity.this,imageLoader, nameTv), null));
										question_items_layout.addView(items);
									}else if("2".equals(question_type)){
										// A text question needs only one pass, so its answer block
										// is added once whatever item_ct is; with item_ct 0 it is
										// not added at all.
										if(j>1)
											break;
										TextView tv = new TextView(DiaoCResultActivity.this);
										LayoutParams params =new LayoutParams(
												LayoutParams.FILL_PARENT,
												LayoutParams.WRAP_CONTENT);
										tv.setLayoutParams(params);
										tv.setText("填写人数:"+total+"人");
										tv.setTextColor(Color.BLACK);
										tv.setPadding(0, 20, 0, 0);
										question_items_layout.addView(tv);
										
										String values = question.getString("remarkText");
										if(!StringUtils.isNull(total) && StringUtils.StrToInt(total)>0){
											String[] array ;
											// remarkText holds every answer joined by this
											// separator; it is split only when the separator
											// occurs after index 0, otherwise the whole string is
											// shown as one answer line.
											if(values.indexOf("＄＃＠")>0)
												array = values.split("＄＃＠");
											else
												array = new String[]{values};
											if(array!=null && array.length != 0)
												for(String string:array){
													TextView tv2 = new TextView(DiaoCResultActivity.this);
													tv2.setPadding(0, 20, 0, 0);
													LayoutParams params2 =new LayoutParams(
															LayoutParams.FILL_PARENT,
															LayoutParams.WRAP_CONTENT);
													tv2.setLayoutParams(params2);
													tv2.setText("*"+string);
													tv2.setTextColor(Color.BLACK);
													question_items_layout.addView(tv2);
												}
										}
										// The "view more" link appears only when vote_ct is above
										// 5.
										if(!StringUtils.isNull(total) && StringUtils.StrToInt(total)>5){
											CheckedTextView ctv = new CheckedTextView(DiaoCResultActivity.this);
											ctv.setText("点击查看更多>>>");
											ctv.setPadding(0, 20, 0, 0);
											ctv.setTextColor(Color.BLACK);
											ctv.setOnClickListener(new OnClickListener(){
												@Override
												public void onClick(View v) {
													Intent intent = new Intent(DiaoCResultActivity.this, DiaoCMoreActivity.class);
													intent.putExtra("id", getIntent().getExtras().getString("id"));
													// From this view the first parent is the option
													// container and the second is the question row,
													// whose question_id holds questionnaire_no for the
													// "no" extra.
													TextView tv = (TextView) ((LinearLayout) ((LinearLayout)v.getParent()).getParent()).findViewById(R.id.question_id);
													if(tv!=null)
													intent.putExtra("no", tv.getText().toString());
													intent.putExtra("type", "1");
													intent.putExtra("title", title);
													startActivity(intent);
												}
											});
											question_items_layout.addView(ctv);
										}
										
									}
								}
							}
							// After all questions, an optional suggestion section is appended and
							// numbered one past the last question, for example "4、" after 3
							// questions.
							String isIdea = message.getString("has_suggest");
							if("1".equals(isIdea)){
								String ideaNum = message.getString("suggest_ct");
								question_layout_item = (LinearLayout) mInflater.inflate(R.layout.diaoc_question_item, null);
								question_layout.addView(question_layout_item);
								((TextView)question_layout_item.findViewById(R.id.question_id)).setText("");
								
								((TextView)question_layout_item.findViewById(R.id.question_num)).setText((questions.length()+1)+"、");
								((TextView)question_layout_item.findViewById(R.id.question_title)).setText("收集的意见及建议");
								LinearLayout question_items_layout = (LinearLayout) question_layout_item.findViewById(R.id.question_item_layout);
								TextView v = new TextView(DiaoCResultActivity.this);
								v.setText("共 "+ideaNum +" 条");
								v.setPadding(0, 20, 0, 0);
								v.setTextColor(Color.BLACK);
								question_items_layout.addView(v);
								// The link is added only when suggest_ct is not the string "0";
								// the count line is always shown.
								if(!"0".equals(ideaNum)){
									CheckedTextView ctv = new CheckedTextView(DiaoCResultActivity.this);
									ctv.setText("点击查看>>>");
									ctv.setPadding(0, 20, 0, 0);
									ctv.setTextColor(Color.BLACK);
									ctv.setOnClickListener(new OnClickListener(){
	
										@Override
										public void onClick(View v) {
											Intent intent = new Intent(DiaoCResultActivity.this, DiaoCMoreActivity.class);
											intent.putExtra("id", getIntent().getExtras().getString("id"));
											intent.putExtra("type", "2");
											intent.putExtra("title", title);
											startActivity(intent);
										}
										
									});
									question_items_layout.addView(ctv);
								}
							}
						}
					} catch (JSONException e) {
						Log.d("jw", "====JSONException===" + e.toString());
						UIHelper.showTip(DiaoCResultActivity.this, getResources().getString(R.string.data_error));
						return;
					} finally {
						// Runs on every exit, including the return in the catch, so the progress
						// dialog is always dismissed after a reply.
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
							DiaoCResultActivity.this,
							getResources().getString(
									R.string.service_error));
				}
			});
		}else{
			UIHelper.showTip(this, getResources().getString(R.string.neterror));
		}
	}

	@Override
	public void onClick(View v) {
		// The back button is the only view this listener is attached to.
		if (v.getId() == R.id.back_btn)
			this.finish();
	}
}
