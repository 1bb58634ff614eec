/*
 * Shows a document's detail page in a WebView and lets the user open its attachments or, when
 * permitted, go on to process it. onCreate calls loadHtml first, which also reads the document id
 * and alias from the launching Intent. Only then does getRole ask the server whether the current
 * user may handle the document, and it reveals the top button if so. After every page load, the
 * WebViewClient injects a script that routes link clicks to the JavascriptInterface. The client
 * itself sends jsessionid links to doweFIle as downloads and opens other links in an external
 * viewer.
 */
package com.elvifen.eduapp.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elvifen.eduapp.BaseActivity;
import com.elvifen.eduapp.R;
import com.elvifen.eduapp.config.Urls;
import com.elvifen.eduapp.models.JSONModel;
import com.elvifen.eduapp.utils.ApiCallback;
import com.elvifen.eduapp.utils.ApiClient;
import com.elvifen.eduapp.utils.Logger;
import com.elvifen.eduapp.utils.Networkstate;
import com.elvifen.eduapp.utils.StringUtils;
import com.elvifen.eduapp.utils.UIHelper;

import java.io.Serializable;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公文详情
 */
@SuppressLint({ "WrongViewCast", "NewApi" })
public class DocFlowInfoActivity extends BaseActivity {
	private WebView webView;
	public SharedPreferences shared;
	public boolean needUpdate = false;
	boolean needRefresh = false;
	String flag;
	String newsid;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.doc_flow_info);

		initTopView(DocFlowInfoActivity.this);
		top_title_txt.setText("公文详情");
		shared = getSharedPreferences("ELVIFEN_NEWAPP_SP", MODE_PRIVATE);

		webView = (WebView) findViewById(R.id.web_view);
		// loadHtml must run before getRole because it fills newsid; reversing the two would send a
		// null document id.
		loadHtml();
		getRole();
	}

	/**
	 * 查看是否 有操作权限
	 */
	public void getRole() {
		// With no network, no request is sent and the top button is never revealed here, so
		// processing cannot be started.
		if (Networkstate.isNetworkAvailable(DocFlowInfoActivity.this)) {
			UIHelper.showProgressDialog(this);
			Map<String, String> params = new HashMap<>();
			params.put("servicecode", "0205");
			params.put("method", "hasDocumentDealPopedom");
			params.put("args", newsid);
			Logger.d(params);
			ApiClient.getGeneralJson(DocFlowInfoActivity.this, false, params,
					new ApiCallback() {
						@Override
						public void onSuccess(JSONModel jsonModel) {
						}

						@Override
						public void onSuccessToJson(JSONObject jsonobject) {
							try {
								// Only a reply with statusCode "200" and a true msg reveals the
								// button. A non-200 reply shows its err text, a malformed reply is
								// ignored, and the finally block closes the dialog in all three
								// cases.
								if ("200".equals(jsonobject
										.getString("statusCode"))) {
									boolean ishas = jsonobject
											.getBoolean("msg");
									if (ishas) {
										top_sure_btn.setVisibility(View.VISIBLE);
										top_sure_btn.setText("公文处理");
									}
								} else {
									UIHelper.showTip(DocFlowInfoActivity.this,
											jsonobject.getString("err"));
								}
							} catch (JSONException e) {
							} finally {
								UIHelper.closeProgressDialog();
							}
						}

						@Override
						public void onFail() {
							UIHelper.closeProgressDialog();
							UIHelper.showTip(
									DocFlowInfoActivity.this,
									getResources()
											.getString(R.string.service_error));
						}
					});
		} else {
			UIHelper.showTip(DocFlowInfoActivity.this,
					getResources().getString(R.string.neterror));
		}
	}

	/**
	 * 公文处理
	 */
	@Override
	public void sure(View v) {
		Intent intent = new Intent(DocFlowInfoActivity.this,
				DocFlowDealActivity.class);
		intent.putExtra("id", newsid);
		// Request code 5 marks the result coming back from the processing screen, which receives
		// the same id used for this detail page.
		startActivityForResult(intent, 5);
	}

	@Override
	public void back(View v) {
		Intent intent = new Intent();
		// Result code 0 is returned both here and from the hardware back key in onKeyDown.
		this.setResult(0, intent);
		DocFlowInfoActivity.this.finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			Intent intent = new Intent();
			setResult(0, intent);
			DocFlowInfoActivity.this.finish();
			break;
		}
		// After finishing, the key event still goes to super, so the default back handling also
		// runs.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void needRefresh() {
		// Reloading rereads the id and alias from the Intent and registers the script bridges
		// again before loading the page.
		needRefresh = true;
		loadHtml();
	}

	@SuppressLint("JavascriptInterface")
	private void loadHtml() {
		try {
			String address = "5104wv4PPEa9BsIj7HuPRNOJEQ==6081";
			address = address.substring(0, 4)
					+ address.substring(address.length() - 4, address.length());

			newsid = getIntent().getStringExtra("id");
			flag = getIntent().getStringExtra("flag");

			String schoolid = shared.getString("UNITID", "-1");
			String loginname = shared.getString("USER_LOGINNAME", "-1");
			String userid = shared.getString("", "-1");

			// Preference values missing from storage default to "-1". With alias "notice" and id
			// "12", the page requested is
			// Mobile/document_detail.jsp?alias=notice&flg=0&newsId=12&schoolid=… under the
			// configured base address.
			address = Urls.getHospitalurl(DocFlowInfoActivity.this)
					+ "Mobile/document_detail.jsp?alias=" + flag
					+ "&flg=0&newsId=" + newsid + "&schoolid=" + schoolid
					+ "&loginname=" + loginname + "&userid=" + userid;

			WebSettings webSettings = webView.getSettings();
			webSettings.setSupportZoom(true);
			webSettings.setBuiltInZoomControls(true);

			webView.getSettings().setJavaScriptEnabled(true);
			webView.setWebViewClient(new MyWebViewClient());

			// One JavascriptInterface class is exposed under two names; the injected link script
			// calls it as urllistner.
			webView.addJavascriptInterface(new JavascriptInterface(
					DocFlowInfoActivity.this), "urllistner");

			webView.addJavascriptInterface(new JavascriptInterface(
					DocFlowInfoActivity.this), "imagelistner");

			webView.loadUrl(address);

		} catch (Exception e) {
			Logger.d(e);
		}
	}

	/** 取名称中最后一个路径分隔符之后的部分 */
	private static String fileNameOf(String name) {
		if (name == null) {
			return null;
		}
		// Keeps the text after the last forward or back slash. With neither present the index is
		// -1 and the whole name is kept, so "a/b\c.doc" gives "c.doc" and "report" stays "report".
		int index = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
		return name.substring(index + 1);
	}

	/**
	 * 为页面中所有链接设置点击监听，点击时交给 openUrl 处理
	 * 
	 */
	private void addUrlClickListner() {
		// Sets onclick on every anchor present when it runs, passing the link's href and text to
		// openUrl.
		webView.loadUrl("javascript:(function(){"
				+ "var objs = document.getElementsByTagName('a'); "
				+ "for(var i=0;i<objs.length;i++)  " + "{"
				+ "    objs[i].onclick=function()  " + "    {"
				+ "          window.urllistner.openUrl(this.href,this.text);  "
				+ "    }  " + "}" + "})()");
	}

	public class JavascriptInterface {
		/**
		 * Used to start the gallery activity from the bridge.
		 */
		private Context context;

		public JavascriptInterface(Context context) {
			this.context = context;
		}

		/** 打开图片大图查看 */
		@android.webkit.JavascriptInterface
		public void openImage(String img) {
			Intent intent = new Intent();
			// 图片路径,把img加到一个ArrayList中.
			try {
				// The gallery takes a list of addresses, so the single image becomes a one-item
				// list opened at index 0. Any failure to start it is silently ignored.
				ArrayList<String> urllist = new ArrayList<>();
				urllist.add(img);
				intent.putExtra(PhotoViewGalleryActivity.URLS,
						(Serializable) urllist);
				intent.putExtra("myindex", 0);
				intent.setClass(context, PhotoViewGalleryActivity.class);
				context.startActivity(intent);
			} catch (Exception e) {
			}

		}

		/** 加载点击的链接文件 */
		public void openUrl(final String url, final String txt) {
			// javascript: addresses are skipped. Other links go to doweFIle on the UI thread,
			// because WebView bridge calls do not arrive on it, with the last path part of the
			// link text as the file name.
			if (!url.startsWith("javascript")) {
				DocFlowInfoActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						doweFIle(DocFlowInfoActivity.this, url, fileNameOf(txt), "加载");
					}
				});
			}
		}
	}

	/** 建立WebView视图触发监听，实现视图中某些功能的重新定义 */
	private class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			try {
				com.orhanobut.logger.Logger.d("附件地址=" + url);
				if (!url.startsWith("javascript")) {
					// 判断地址栏中是否含有jessionid,ture 打开浏览器，false 直接下载
					if (!StringUtils.isHave(url, "jsessionid")) {
						// Links without jsessionid leave the app and open in an external viewer
						// via ACTION_VIEW.
						Intent intent = new Intent();
						intent.setAction("android.intent.action.VIEW");
						Uri content_url = Uri.parse(url);
						intent.setData(content_url);
						startActivity(intent);
					} else {
						final String finalurl = url;
						com.orhanobut.logger.Logger.d(url);
						String fName = url;
						// The extension must sit before the query string. For
						// .../dl/My%20Doc.PDF?jsessionid=1, end is ".pdf", and the part between
						// the last slash and the dot, lowercased and URL-decoded, is "my doc",
						// giving "my doc.pdf". fileNameOf then drops any slash the decoding
						// produced.
						int dotIndex = fName.lastIndexOf(".");
						int queryIndex = fName.lastIndexOf("?");
						if (dotIndex < 0 || queryIndex <= dotIndex) {
							UIHelper.showTip(DocFlowInfoActivity.this,
									"文件地址格式有误");
							// Returning false here lets the WebView load the address itself
							// instead of downloading it.
							return false;
						}
						int slashIndex = fName.substring(0, dotIndex)
								.lastIndexOf("/");
						final String end = fName.substring(dotIndex, queryIndex)
								.toLowerCase(); // 扩展名
						final String biaozhi = fileNameOf(URLDecoder
								.decode(fName
										.substring(slashIndex + 1, dotIndex)
										.toLowerCase(), "UTF-8")); // 标志
						DocFlowInfoActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								doweFIle(DocFlowInfoActivity.this, finalurl,
										biaozhi + "." + end, "加载文件");
							}
						});
					}
				}
			} catch (Exception e) {
				Logger.d(e);
				// Any exception while building the file name, such as bad percent-encoding passed
				// to URLDecoder, ends here with a tip.
				UIHelper.showTip(DocFlowInfoActivity.this, "无法打开该链接");
			}
			// Returning true tells the WebView not to load the address itself, for external,
			// downloaded, javascript: and failed links alike.
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// The page's DOM is ready only now, so the link handlers are attached after every
			// finished load, including reloads from needRefresh.
			addUrlClickListner();
		}
	}

}
