/*
 * Shows a web page whose address and title come from the launching intent, with zoom and
 * JavaScript enabled. Links open inside the same WebView. initWebView opens a cancelable loading
 * dialog that the client closes in onPageFinished. onPause and onResume pause and resume the
 * WebView along with the activity.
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
import com.lidroid.xutils.view.annotation.ViewInject;

public class ReadInfoWebActivity extends BaseActivity{
	@ViewInject(R.id.web_view)
	public WebView webView;

	public Activity activity=this;

	protected ProgressDialog progressDialog;

	@SuppressWarnings("deprecation")
	@Override
	@SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
	public void onCreate(Bundle savedInstanceState) {
		try {
			setContentView(R.layout.base_webview);
			super.onCreate(savedInstanceState);
			initTopView(this);
			// "详情" is appended to the intent title, so the header shows it as a detail page.
			top_title_txt.setText(getIntent().getStringExtra("title")+"详情");
			initWebView();
			log(getIntent().getStringExtra("url"));
			webView.loadUrl(getIntent().getStringExtra("url"));
		} catch (Exception e) {
			e.printStackTrace();
			// Dismisses the loading dialog if setup failed; otherwise onPageFinished dismisses it.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		}
	}

	@SuppressWarnings("deprecation")
	public void initWebView() {
		// The dialog is shown before the first load starts. Because it is cancelable, the user can
		// close it if the page never finishes loading.
		progressDialog = ProgressDialog.show(activity, null,getString(R.string.loading));
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(true);
		webView = (WebView) findViewById(R.id.web_view);
		webView.setHorizontalScrollBarEnabled(true);
		webView.setVerticalScrollBarEnabled(true);
		WebSettings webSettings = webView.getSettings();

		webSettings.setSupportZoom(true);            //支持缩放
		webSettings.setBuiltInZoomControls(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new MyWebViewClient());
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
	}
	private class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			try {
				log(url);
				webView.loadUrl(url);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			// Closes the loading dialog when a page finishes. This runs after every page load,
			// including pages opened from links.
			progressDialog.dismiss();
		}
	}

	@Override
	protected void onPause() {
		// Pauses the WebView while the activity is out of the foreground, keeping in-page state
		// such as scroll position and form input.
		webView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		webView.onResume();
	}
}
