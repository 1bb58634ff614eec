package com.elvifen.eduapp.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elvifen.eduapp.BaseActivity;
import com.elvifen.eduapp.R;
import com.elvifen.eduapp.config.Urls;
import com.elvifen.eduapp.utils.StringUtils;
import com.elvifen.eduapp.utils.UIHelper;
import com.orhanobut.logger.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 点名页面
 */
public class ElectiveH5Activity extends BaseActivity implements View.OnClickListener, TextWatcher {

	public static final String URL = "URL";
	public static final String TAG = "jw";
	private WebView webView;
	private View backBtn;//返回按钮
	private View newplBtn;//评论按钮
	private ProgressBar progressBar;//进度条
	private View saveBtn;//保存按钮
	private TextView tv_qx;
	private EditText commentEt;
	private String newsid;
	public SharedPreferences shared;

	@Override
	@SuppressLint("JavascriptInterface")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_info);
		shared = this.getSharedPreferences("ELVIFEN_NEWAPP_SP", MODE_PRIVATE);

		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		commentEt = (EditText) findViewById(R.id.news_pl);
		commentEt.addTextChangedListener(this);
		//添加监听，才能进入afterTextChangeed
		tv_qx = (TextView) findViewById(R.id.tv_qx);
		backBtn = findViewById(R.id.back_btn);
		backBtn.setOnClickListener(this);
		saveBtn = findViewById(R.id.news_img_iv);
		saveBtn.setOnClickListener(this);
		Intent intent = getIntent();
		newsid = intent.getStringExtra("newsid");
		newplBtn = findViewById(R.id.newpl_btn);
		newplBtn.setOnClickListener(this);
		tv_qx.setText("点名");
		// The comment button and comment input row are hidden on this page; onPageFinished may
		// show the button again.
		newplBtn.setVisibility(View.GONE);
		LinearLayout layout1 = (LinearLayout) findViewById(R.id.pl_layout);
		layout1.setVisibility(View.GONE);
		webView = (WebView)findViewById(R.id.web_view);
		webView.setHorizontalScrollBarEnabled(true);
		webView.setVerticalScrollBarEnabled(true);
		WebSettings settings = webView.getSettings();

		settings.setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptEnabled(true);  

		// UNITID falls back to -1 when it is absent from the base preferences.
		webView.loadUrl(Urls.IMAGE_BASE_PATH+
				"Mobile/el_sign.jsp?schoolid="+base_sharedPreferences.getString("UNITID", "-1")+
				"&elId="+newsid);
		webView.setWebViewClient(new MyWebViewClient());
		webView.setWebChromeClient(new WebChromeClient());
		// Methods of the inner class marked with the JavascriptInterface annotation become
		// callable from page scripts as urllistner.href(...) and so on.
		webView.addJavascriptInterface(new JavascriptInterface(ElectiveH5Activity.this),"urllistner");
	}

	private void onInvokeJs() {
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void needRefresh2(Intent intent) {
		intent.getIntExtra("i", -1);
		String result=intent.getStringExtra("result");
		// 扫码结果放入 JS 字符串字面量前先转义
		if (result != null) {
			// Backslashes are doubled first so that the backslashes added before quotes and line
			// breaks are not doubled again; e.g. a'b becomes a\'b and stays one single-quoted JS
			// string.
			result = result.replace("\\", "\\\\").replace("'", "\\'")
					.replace("\n", "\\n").replace("\r", "\\r");
		}

		// The page must define getScanCodeInfo to receive the escaped result.
		webView.loadUrl("javascript:getScanCodeInfo('"+result+"')");
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_btn) {
			finish();
		}
	}

	private JSONObject newstype;

	/**
	 * Loads the news page for the content_id found in message.newslst of newstype; newstype must
	 * be set before this runs, and an empty id just hides the progress bar.
	 */
	public void initData(){

		try {

			JSONArray lst=newstype.getJSONObject("message").getJSONArray("newslst");
			String id="";
			// Each pass overwrites id, so the last list entry decides which page loads.
			for (int i = 0; i < lst.length(); i++) {
				JSONObject jso=lst.getJSONObject(i);
				id=jso.getString("content_id");
			}
			if(!"".equals(id))
				webView.loadUrl(Urls.NEWS_BASE_PATH+
						"?contentid="+id);
			else
				progressBar.setVisibility(View.GONE);
		} catch (JSONException e) {
			Log.d(TAG, "===="+"JSONException===" + e.toString());
			UIHelper.closeProgressDialog();
			progressBar.setVisibility(View.GONE);
			UIHelper.showTip(this , getResources().getString(R.string.data_error));
		}
		UIHelper.closeProgressDialog();
	}

	//WebViewClient主要帮助WebView处理各种通知、请求事件
	private class MyWebViewClient extends WebViewClient{

		private String result;

		//每次在加载页面的时候的事件
		@Override
		public void onPageFinished(WebView view, String url) {
			//启用javascript
			view.getSettings().setJavaScriptEnabled(true);
			super.onPageFinished(view, url);

			progressBar.setVisibility(View.GONE);//结束进度条
			// The reply_flg extra equal to 1 shows the comment button after each page load.
			String isComment = getIntent().getStringExtra("reply_flg");
			
			
			//权限
			if("1".equals(isComment)){
				newplBtn.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			try {
				Logger.d("附件地址="+url);
				Logger.d(url);
				

				// Returning true means the WebView never follows links itself; the only link with
				// an effect is this one, which closes the screen.
				if (url.equals("elsign://detail.htm")) {
					finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		}

	}

	/**
	 * 集中js调用安卓方法的接口
	 *
	 */
	public class JavascriptInterface {
		private Context context;
		public JavascriptInterface(Context context) {
			this.context=context;
		}

		/**
		 * 加载H5
		 */
		@android.webkit.JavascriptInterface
		public void href(String url){
			webView.loadUrl(url);
		}

		

		/**
		 * 显示原图
		 */
		@android.webkit.JavascriptInterface
		public void openImage(String img){
			// The single image goes to the gallery as a one-element list opened at index 0.
			if(StringUtils.isNull(img)){
				UIHelper.Alert(ElectiveH5Activity.this, "图片地址获取失败");
				return ;
			}else{
				try {
					Intent intent = new Intent();
					List<String> l = new ArrayList<String>();
					l.add(img);
					intent.putExtra(PhotoViewGalleryActivity.URLS, (Serializable)l);
					intent.putExtra("myindex", 0);
					intent.setClass(context, PhotoViewGalleryActivity.class);
					context.startActivity(intent);
				} catch (Exception e) {
				}
			}
		}

		/**
		 * JS弹框提示
		 */
		@android.webkit.JavascriptInterface
		public void alert(String txt){
			UIHelper.showTip(ElectiveH5Activity.this, txt);
		}

		@android.webkit.JavascriptInterface
		public void reload(){
			webView.reload();
		}

		/**
		 * 附件下载
		 */
		@android.webkit.JavascriptInterface
		public void openUrl(final String url,final String txt) {


			// javascript URLs are ignored, URLs without jsessionid open in an external viewer via
			// ACTION_VIEW, and jsessionid URLs are downloaded through doweFIle on the UI thread,
			// since JavascriptInterface methods are called on a background thread.
			if (url.startsWith("javascript")) {

			} else if (!StringUtils.isHave(url, "jsessionid")) {

				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				final Uri content_url = Uri.parse(url);
				intent.setData(content_url);
				startActivity(intent);
			} else {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						doweFIle(ElectiveH5Activity.this,url,txt,"加载");
					}
				});
			}
		}
	}

	/**
	 * The typed text is read but not kept; the listener is only registered so this callback runs.
	 */
	public void afterTextChanged(Editable s) {
		s.toString();

	}

	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {


	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

}
