package com.elvifen.eduapp.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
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
import com.elvifen.eduapp.utils.zxing.CaptureActivity;
import com.orhanobut.logger.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述 ：资产和二批页面<br/>
 */
public class AssetH5Activity extends BaseActivity implements View.OnClickListener, TextWatcher {
	public static final String	URL	= "URL";
	/**
	 * Tag used with Log.d when initData hits a JSON error.
	 */
	public static final String	TAG	= "jw";

	private View backBtn, saveBtn, newplBtn;
	private EditText nameEt;
	private TextView tv_qx;
	private String flag = "";
	private ProgressBar progressBar;// 进度
	private WebView webView;

	String baseurl;
	private JSONObject newstype;
	List<String> imgsList;
	private String url, clientlx;

	public SharedPreferences shared;

	private String newsid;

	ProgressDialog fileProgressDialog = null;

	@Override
	@SuppressLint("JavascriptInterface")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_info);

		shared = this.getSharedPreferences("ELVIFEN_NEWAPP_SP", MODE_PRIVATE);
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);

		nameEt = (EditText) findViewById(R.id.news_pl);
		tv_qx = (TextView) findViewById(R.id.tv_qx);
		nameEt.addTextChangedListener(this);
		// flag becomes null if the launching intent has no flag extra, replacing the empty
		// default; TrunActivity passes the menu code under this key.
		flag = getIntent().getStringExtra("flag");
		backBtn = findViewById(R.id.back_btn);
		backBtn.setOnClickListener(this);

		saveBtn = findViewById(R.id.news_img_iv);
		saveBtn.setOnClickListener(this);
		newsid = getIntent().getStringExtra("newsid");

		newplBtn = findViewById(R.id.newpl_btn);
		newplBtn.setOnClickListener(this);
		// The title is fixed to 资产管理 whatever title extra arrives, and the layout's comment button
		// and comment bar are hidden.
		tv_qx.setText("资产管理");
		newplBtn.setVisibility(View.GONE);
		
		LinearLayout pl_layout = (LinearLayout) findViewById(R.id.pl_layout);
		pl_layout.setVisibility(View.GONE);

		webView = (WebView) findViewById(R.id.web_view);
		webView.setHorizontalScrollBarEnabled(true);
		webView.setVerticalScrollBarEnabled(true);

		WebSettings webSettings = webView.getSettings();
		webSettings.setSupportZoom(true);// 支持缩放
		webSettings.setBuiltInZoomControls(true);// 显示缩放工具
		// JavaScript and DOM storage are enabled because needRefresh2 calls the page's
		// getScanCodeInfo through a javascript: URL.
		webSettings.setJavaScriptEnabled(true);// 支持 js 方法
		webSettings.setDomStorageEnabled(true);
		webSettings.setUseWideViewPort(false);
		webSettings.setLoadsImagesAutomatically(true);// 支持自动加载图片
		// schoolid comes from UNITID in base_sharedPreferences and is "-1" when that key is
		// missing.
		webView.loadUrl(Urls.IMAGE_BASE_PATH + "Mobile/fixedAssets/index.jsp?schoolid="+base_sharedPreferences.getString("UNITID", "-1")+"&userid="+base_sharedPreferences.getString("", ""));
		// Installing MyWebViewClient keeps link navigation inside this WebView and lets the
		// scanner URL be intercepted.
		webView.setWebViewClient(new MyWebViewClient());
	}
	
	
	
	private  void onInvokeJs(){
	  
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
	public void needRefresh2(Intent data) {
		// The scan arrives in the result extra and is logged before being sent to the page; for
		// example, ABC123 becomes javascript:getScanCodeInfo("ABC123").
		log("扫描结果="+data.getStringExtra("result"));
		// 以 JS 字符串字面量传入，避免扫描内容破坏脚本
		webView.loadUrl("javascript:getScanCodeInfo("+JSONObject.quote(data.getStringExtra("result"))+")");
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Requires newstype to be set before the call. It reads message.newslst and keeps only the
	 * last entry's content_id; for example, entries with ids 7 and 9 load
	 * NEWS_BASE_PATH?contentid=9. With an empty list, content_id stays "" and only the progress
	 * bar is hidden. A JSON error hides the bar and shows the data-error tip, and the progress
	 * dialog is closed after the try block in either case.
	 */
	public void initData() {
		try {
			JSONObject result = newstype.getJSONObject("message");
			JSONArray jsonArray = result.getJSONArray("newslst");

			String content_id = "";
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject dataObj = jsonArray.getJSONObject(i);
				content_id = dataObj.getString("content_id");
			}

			if (!"".equals(content_id)) {
				String iPath = Urls.NEWS_BASE_PATH + "?contentid=" + content_id;
				webView.loadUrl(iPath);
			} else
				progressBar.setVisibility(View.GONE);

		} catch (JSONException e) {
			Log.d(TAG, "====JSONException===" + e.toString());
			UIHelper.closeProgressDialog();
			progressBar.setVisibility(View.GONE);
			UIHelper.showTip(this, getResources().getString(R.string.data_error));
		}

		UIHelper.closeProgressDialog();
	}

	@Override
	public void afterTextChanged(Editable s) {
		String str = s.toString();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	private class MyWebViewClient extends WebViewClient {
		private String result;

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// The progress bar is hidden when the first page finishes, and nothing in this class
			// shows it again for later loads.
			progressBar.setVisibility(View.GONE);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true marks every URL as handled, so the WebView never navigates by itself;
			// ordinary links are loaded explicitly through loadUrl instead.
			try {
				Logger.d("附件地址="+url);
				Logger.d(url);
				// Only an exact match opens CaptureActivity, with request code 6 and the flg,
				// index and i extras; any variation, such as an added query string, falls through
				// to loadUrl.
				if(url.equals("sancode://fixedAssets")){
					Intent intent =new Intent(AssetH5Activity.this,CaptureActivity.class);
					intent.putExtra("flg", "-1");
					intent.putExtra("index", true);
					intent.putExtra("i","1");
					startActivityForResult(intent, 6);
				}
				else{
					webView.loadUrl(url);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return true;
		}
	}
	/**
	 * Holds the Context used to start the gallery, while the other methods act on the outer
	 * activity's webView directly.
	 */
	public class JavascriptInterface {
		private Context	context;

		public JavascriptInterface(Context context) {
			this.context = context;
		}

		/**
		 * 加载指定地址
		 * 
		 * @param url
		 */
		public void href(String url) {
			webView.loadUrl(url);
		}

		/**
		 * 打开图片
		 * 
		 * @param img
		 */
		public void openImage(String img) {
			// A null or empty image address shows an alert; otherwise the single URL is wrapped in
			// a one-item list and the gallery opens at index 0, and any exception while starting
			// it is caught and dropped.
			if (StringUtils.isNull(img)) {
				UIHelper.Alert(AssetH5Activity.this, "图片地址获取失败");
			} else {
				try {
					Intent intent = new Intent();
					List<String> images = new ArrayList<String>();
					images.add(img);
					intent.putExtra(PhotoViewGalleryActivity.URLS, (Serializable) images);
					intent.putExtra("myindex", 0);
					intent.setClass(context, PhotoViewGalleryActivity.class);
					context.startActivity(intent);
				} catch (Exception e) {
				}
			}

		}

		/**
		 * 任务回掉提示信息
		 */
		public void alert(String msg) {
			UIHelper.showTip(AssetH5Activity.this, msg);
		}

		/**
		 * 页面刷新
		 */
		public void reload() {
			webView.reload();
		}

		/**
		 * 打开链接或文件
		 */
		public void openUrl(String url, String txt) {
			// URLs beginning with javascript are ignored. URLs without jsessionid are sent to an
			// external ACTION_VIEW handler, and those containing it are handed to doweFIle on the
			// UI thread along with txt and "加载".
			if (!url.startsWith("javascript")) {
				if (!StringUtils.isHave(url, "jsessionid")) {
					Intent intent = new Intent();
					intent.setAction("android.intent.action.VIEW");
					Uri content_url = Uri.parse(url);
					intent.setData(content_url);
					startActivity(intent);
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							doweFIle(AssetH5Activity.this, url, txt, "加载");
						}
					});

				}
			}
		}

	}


}
