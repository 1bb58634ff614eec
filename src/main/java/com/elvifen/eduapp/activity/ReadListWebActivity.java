/*
 * Shows a remote page in a WebView, titled from the intent's "title" extra. The address is
 * Urls.READ_LIST with a stored preference value appended. A cancelable loading dialog is shown on
 * the first load and again on every link tap, and each finished page dismisses it.
 */
package com.elvifen.eduapp.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elvifen.eduapp.BaseActivity;
import com.elvifen.eduapp.R;
import com.elvifen.eduapp.config.Urls;
import com.lidroid.xutils.view.annotation.ViewInject;

public class ReadListWebActivity extends BaseActivity {
	@ViewInject(R.id.web_view)
	public WebView webView;

	public Activity activity = this;
	protected ProgressDialog progressDialog;

	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			setContentView(R.layout.base_webview);
			// The layout is set before super.onCreate. initWebView then looks webView up with
			// findViewById itself, so it does not depend on the injected field being filled.
			super.onCreate(savedInstanceState);
			initWebView();
			initTopView(this);
			top_title_txt.setText(getIntent().getStringExtra("title"));
			webView.loadUrl(Urls.READ_LIST + base_sharedPreferences.getString("", ""));
		} catch (Exception e) {
			e.printStackTrace();
			progressDialog.dismiss();
		}
	}

	public void initWebView() {
		// This single dialog is reused. shouldOverrideUrlLoading shows it again and onPageFinished
		// dismisses it. The user can also close it with back or by touching outside it.
		progressDialog = ProgressDialog.show(activity, null, getString(R.string.loading));
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(true);
		webView = (WebView) findViewById(R.id.web_view);

		webView.setHorizontalScrollBarEnabled(true);
		webView.setVerticalScrollBarEnabled(true);
		WebSettings webSettings = webView.getSettings();
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new MyWebViewClient());
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
	}

	private class MyWebViewClient extends WebViewClient {
		/**
		 * Returning true stops the WebView's own handling. The URL is loaded explicitly instead,
		 * so the loading dialog can be shown first and navigation stays in this WebView.
		 */
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			try {
				log(url);
				progressDialog.show();
				webView.loadUrl(url);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		}

		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			progressDialog.dismiss();
		}
	}

	@Override
	protected void onPause() {
		// The WebView is paused before the activity and resumed after it, so its page work stops
		// and restarts along with the activity.
		webView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		webView.onResume();
	}
}
