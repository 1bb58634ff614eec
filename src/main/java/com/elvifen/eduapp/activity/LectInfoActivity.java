/*
 * Shows a lecture or news detail page in a WebView and lets the user open its images, links and
 * attached files, post a comment, or fill in and view an evaluation. onCreate reads the Intent
 * extras, builds the page URL if none was passed, configures the WebView and loads it. After each
 * page load MyWebViewClient injects click handlers that call back into JavascriptInterface, while
 * shouldOverrideUrlLoading routes every other navigation to the image gallery, an external browser
 * or doweFIle. getData fetches whether the lesson was already evaluated into isAppraised and the
 * button label, and onClick reads that state to choose the next screen. onActivityResult refreshes
 * it after the evaluation form returns, and savePl posts the comment text and opens the comment
 * list on success.
 */
package com.elvifen.eduapp.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.elvifen.eduapp.BaseActivity;
import com.elvifen.eduapp.R;
import com.elvifen.eduapp.config.HttpUtilsFinal;
import com.elvifen.eduapp.config.RequestParamsFinal;
import com.elvifen.eduapp.config.Urls;
import com.elvifen.eduapp.models.JSONModel;
import com.elvifen.eduapp.utils.AndroidUtil;
import com.elvifen.eduapp.utils.ApiCallback;
import com.elvifen.eduapp.utils.ApiClient;
import com.elvifen.eduapp.utils.StringUtils;
import com.elvifen.eduapp.utils.SystemUtils;
import com.elvifen.eduapp.utils.UIHelper;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.orhanobut.logger.Logger;

import java.io.Serializable;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新闻资讯详情主页
 */
public class LectInfoActivity extends BaseActivity implements
        View.OnClickListener, TextWatcher {
    /**
     * Log tag used by the JSON error logs in initData and savePl.
     */
    public static final String TAG = "jw";
    private WebView webView;
    private ProgressBar progressBar;
    private String newsid;
    private String clientlx;
    private EditText commentEt;
    private String url;
    public SharedPreferences shared;
    private Button newplBtn;
    /**
     * Parsed news-type response read by initData; its "message.newslst" array supplies the content
     * id.
     */
    private JSONObject newstype;
    private View backBtn;

    private View saveBtn;
    /**
     * Rebuilt on every intercepted URL so it holds only that one URL when passed to the photo
     * gallery.
     */
    List<String> imgsList;
    public static final String URL = "URL";
    /**
     * Alias from the "flag" extra; sent as "alias" in the page URL and in the comment request, and
     * forwarded to the comment list screen.
     */
    private String flag = "";
    /**
     * Stays "" until getData succeeds, so an early tap on the evaluation button takes the
     * already-evaluated branch in onClick.
     */
    String isAppraised = "";
    ProgressDialog fileProgressDialog = null;

    @Override
    @SuppressLint("JavascriptInterface")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_info);
        // Same preference file that savePl opens; the unit id and login name below are read from
        // it.
        shared = getSharedPreferences("ELVIFEN_NEWAPP_SP",
                Context.MODE_PRIVATE);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        commentEt = (EditText) findViewById(R.id.news_pl);
        commentEt.addTextChangedListener(this);
        flag = getIntent().getStringExtra("flag");

        backBtn = findViewById(R.id.back_btn);
        backBtn.setOnClickListener(this);

        saveBtn = findViewById(R.id.news_img_iv);
        saveBtn.setOnClickListener(this);
        // 获取传递过来的新闻id
        newsid = getIntent().getStringExtra("newsid");

        newplBtn = (Button) findViewById(R.id.newpl_btn);
        newplBtn.setOnClickListener(this);

        url = getIntent().getStringExtra(URL);
        // Only lesson pages marked with biaoji "2" ask the server for their evaluation state.
        if (getIntent().getStringExtra("biaoji").equalsIgnoreCase("2")) {
            getData();

        }
        // Without a URL extra the page address is assembled from the Intent and stored login data,
        // e.g. flag "notice" and newsid "42" with no stored unit give
        // "...?alias=notice&flg=0&newsId=42&schoolid=-1&loginname=...". Such a URL holds both
        // "alias" and "newsId", so shouldOverrideUrlLoading lets the WebView load it itself.
        if (StringUtils.isNull(url)) {
            url = Urls.NEWS_BASE_PATH + "?" + "alias="
                    + flag + "&flg=0&newsId=" + newsid
                    + "&schoolid="
                    + shared.getString("UNITID", "-1")
                    + "&loginname="
                    + shared.getString(
                    "USER_LOGINNAME", "" + "")
                    + "&userid=" + shared.getString("", "");
        }
        // Comments are shown only when reply_flg is exactly "1"; onPageFinished uses the same test
        // to show the button again.
        if (!"1".equals(getIntent().getStringExtra("reply_flg")))
        {
            newplBtn.setVisibility(View.GONE);
            ((LinearLayout)findViewById(R.id.pl_layout)).setVisibility(View.GONE);
        }
        // Resizing keeps the comment field above the keyboard, and the hidden state stops the
        // keyboard from opening on entry.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                        | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        webView = (WebView) findViewById(R.id.web_view);
        webView.setHorizontalScrollBarEnabled(true);// 水平滚动条
        webView.setVerticalScrollBarEnabled(true); // 垂直滚动条
        WebSettings setttings = webView.getSettings(); // 获取设置
        setttings.setSupportZoom(true); // 支持缩放
        setttings.setBuiltInZoomControls(true); // support zoom
        setttings.setJavaScriptEnabled(true);
        setttings.setDomStorageEnabled(true);

        webView.getSettings().setJavaScriptEnabled(true);
        // 让界面支持HTML5，否则有些功能无法执行
        webView.getSettings().setDomStorageEnabled(true);
        // Page alert() calls are shown as native dialogs instead of the WebView default.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                                     final JsResult result) {
                AlertDialog.Builder b = new AlertDialog.Builder(
                        LectInfoActivity.this, R.style.AlertDialog);
                b.setTitle("提示 ");
                b.setMessage(message);
                b.setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // Confirming releases the page's alert() call, which stays blocked
                                // until the JsResult is confirmed or cancelled.
                                result.confirm();
                            }
                        });
                // Not cancelable, so OK is the only way out and confirm always runs.
                b.setCancelable(false);
                b.create().show();
                // True tells the WebView that this client has handled the alert.
                return true;
            }
        });
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setWebViewClient(new MyWebViewClient());// 内核, 让webview自己控制
        // Two separate bridge objects are exposed under the names that the scripts injected in
        // onPageFinished call.
        if (!"".equals(url)) {
            webView.loadUrl(url);
            webView.addJavascriptInterface(new JavascriptInterface(this),
                    "imagelistner");
            webView.addJavascriptInterface(new JavascriptInterface(this),
                            "urllistner");
            // 表示点击查看详情时
            if ("0".equals(getIntent().getStringExtra("unread"))) {
                // Sent only when the "unread" extra is "0"; it carries the alias, the news id and
                // that flag.
                Intent bi = new Intent("com.elvifen.eduapp.IS_READ");
                bi.putExtra("name", flag);
                bi.putExtra("newsid", newsid);
                bi.putExtra("unread", getIntent().getStringExtra("unread"));
                sendBroadcast(bi);
            }
        } else {
            getIntent().getStringExtra("typeid");
            // With an empty URL nothing is loaded here; UIHelper.closeProgressDialog, as in
            // initData, dismisses this dialog.
            UIHelper.showProgressDialog(LectInfoActivity.this);
        }
    }

    /**
     * Posts service code 24, method getLessonInfo with the news id as argument; without a network
     * it only shows the network error message.
     */
    private void getData() {
        if (!SystemUtils.isNetworkAvailable(this)) {
            AndroidUtil.showMessage(this, getString(R.string.neterror));
        } else {
            HttpUtilsFinal<String> http = new HttpUtilsFinal<String>(
                    getString(R.string.loading), this) {
                @Override
                protected void onStartRequest() {

                }

                @Override
                protected void onSuccessRequest(
                        ResponseInfo<String> responseInfo) {
                    Logger.json(responseInfo.result);
                    try {
                        JSONObject jsonObject = new JSONObject(
                                responseInfo.result);
                        // Only status "200" is acted on; other codes and malformed JSON leave the
                        // label and isAppraised unchanged.
                        if ("200".equals(jsonObject.getString("statusCode"))) {
                            JSONObject jsonObject1 = jsonObject
                                    .getJSONObject("msg");
                            isAppraised = jsonObject1
                                    .getString("isAppraised");
                            // "0" means not yet evaluated, so the button offers to evaluate; any
                            // other value offers to view the evaluation.
                            if (isAppraised
                                    .equalsIgnoreCase("0")) {
                                // 我要评价
                                newplBtn.setText("我要评价");
                            } else {
                                newplBtn.setText("查看评价");
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                protected void onFailRequest(HttpException error, String msg) {
                    stopRefresh();
                }
            };
            RequestParamsFinal params = new RequestParamsFinal(this);

            params.addQueryStringParameter(SERVICE_CODE, "24");
            params.addQueryStringParameter(METHOD, "getLessonInfo");
            params.addQueryStringParameter(ARGS,
                    getIntent().getStringExtra("newsid"));
            http.doPost(this, params);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * The handler passes each image's custom "source" attribute, not its src, to openImage; an img
     * with no such attribute passes null.
     */
    private void addImageClickListner() {
        // 这段js函数的功能就是，遍历所有的img几点，并添加onclick函数，在还是执行的时候调用本地接口传递url过去
        webView.loadUrl("javascript:(function(){"
                + "var objs = document.getElementsByTagName('img'); "
                + "for(var i=0;i<objs.length;i++)  " + "{"
                + "    objs[i].onclick=function()" + "      {"
                + "          window.imagelistner.openImage(this.getAttribute('source'));"
                + "      }  " + "}" + "})()");
    }

    /**
     * Each link's onclick sends its href and text to openUrl through the "urllistner" bridge.
     */
    private void addUrlClickListner() {
        // 这段js函数的功能就是，遍历所有的a节点，并添加onclick函数，在点击的时候调用本地接口传递url过去
        webView.loadUrl("javascript:(function(){"
                + "var objs = document.getElementsByTagName('a'); "
                + "for(var i=0;i<objs.length;i++)  " + "{"
                + "    objs[i].onclick=function()" + "      {"
                + "         window.urllistner.openUrl(this.href,this.text);"
                + "      }  " + "}" + "})()");
    }

    /**
     * Finishes page loads and decides which navigations stay inside the WebView.
     */
    private class MyWebViewClient extends WebViewClient {
        private String result;

        /**
         * Runs after every page load, so the click handlers are reapplied to each new page;
         * assigning onclick replaces the earlier handler, so repeated runs do not stack.
         */
        public void onPageFinished(WebView view, String url) {
            view.getSettings().setJavaScriptEnabled(true);
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.GONE);
            if ("1".equals(getIntent().getStringExtra("reply_flg"))) {
                newplBtn.setVisibility(View.VISIBLE);
            }
            addImageClickListner();
            addUrlClickListner();
        }

        /**
         * Returning false lets the WebView load the URL itself; returning true means this method
         * handled it and the WebView stays on the current page.
         */
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            try {
                imgsList = new ArrayList<String>();
                imgsList.add(0, url);
                Logger.d("附件地址="+url);

                Logger.d(url);
                // URLs holding both "alias" and "newsId" are news pages and load in place; all
                // others are handled here.
                if (!(url.indexOf("alias") != -1 && url
                        .indexOf("newsId") != -1)) {
                    // URLs containing "/img/" or ".jpg" open the gallery with that single URL.
                    if (url.indexOf("/img/") != -1 || url.indexOf(".jpg") != -1) {
                        Intent in = new Intent(LectInfoActivity.this,
                                PhotoViewGalleryActivity.class);
                        in.putExtra(PhotoViewGalleryActivity.URLS,
                                (Serializable) imgsList);
                        in.putExtra("myindex", "");
                        startActivity(in);
                    } else {
                        // javascript: URLs are swallowed and still return true.
                        if (url.startsWith("javascript")) {
                            // 解决此问题，当上一级是rar压缩包形式，子请求为javascript时由于解析不能中断也不能页面loading 不能完全加载完导致的错误
                        } else if (!StringUtils.isHave(url, "jsessionid")
                                && !url.startsWith("javascript")) {
                            // 打开浏览器
                            Intent intent = new Intent();
                            // URLs for which StringUtils.isHave(url, "jsessionid") is false go to
                            // whatever app handles ACTION_VIEW.
                            intent.setAction("android.intent.action.VIEW");
                            Uri content_url = Uri.parse(url);
                            intent.setData(content_url);
                            startActivity(intent);
                        } else {
                            // 浏览器无法浏览的格式，用sdk打开
                            final String finalurl=url;
                            Logger.d(url);
                            String fName = url;
                            int dotIndex = fName.lastIndexOf(".");
                            int queryIndex = fName.lastIndexOf("?");
                            if (dotIndex < 0 || queryIndex <= dotIndex) {
                                UIHelper.showTip(LectInfoActivity.this,
                                        "文件格式有误");
                                return false;
                            }
                            // The file name runs from the last slash before the dot up to the dot.
                            int slashIndex = fName.substring(0, dotIndex)
                                    .lastIndexOf("/");
                            final String end = fName.substring(dotIndex, queryIndex)
                                    .toLowerCase();
                            final String biaozhi = URLDecoder.decode(
                                    fName.substring(slashIndex + 1, dotIndex)
                                            .toLowerCase(), "UTF-8");
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    doweFIle(LectInfoActivity.this, finalurl, biaozhi + "."
                                            + end, "加载文件");
                                }
                            });
                        }
                    }
                } else {
                    // The news page case.
                    return false;
                }
                return true;
            } catch (Exception e) {
                // Any failure while routing, such as a bad escape in the file name, shows a tip
                // and leaves the page where it is.
                e.printStackTrace();
                UIHelper.showTip(LectInfoActivity.this, "无法打开该链接");
                try {
                    return true;
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
            return true;

        }
    }

    /**
     * Bridge object exposed to page JavaScript; the context it holds is the activity, used to
     * start the gallery.
     */
    public class JavascriptInterface {
        private Context context;

        public JavascriptInterface(Context context) {
            this.context = context;
        }

        /**
         * Loads the given URL into this activity's WebView.
         */
        public void href(String url) {
            webView.loadUrl(url);
        }

        /**
         * The annotation makes this method callable from page JavaScript on API 17 and later.
         */
        @android.webkit.JavascriptInterface
        public void openImage(String img) {
            if (StringUtils.isNull(img)) {
                UIHelper.Alert(LectInfoActivity.this, "图片地址获取失败");
            } else {
                try {
                    Intent intent = new Intent();
                    List<String> images = new ArrayList<String>();
                    images.add(img);
                    intent.putExtra(PhotoViewGalleryActivity.URLS,
                            (Serializable) images);
                    // Index 0 points at the only image in the list.
                    intent.putExtra("myindex", 0);
                    intent.setClass(context, PhotoViewGalleryActivity.class);
                    context.startActivity(intent);
                } catch (Exception e) {
                }
            }
        }

        public void alert(String msg) {
            UIHelper.showTip(LectInfoActivity.this, msg);
        }

        public void reload() {
            webView.reload();
        }

        /**
         * Routes a clicked link like shouldOverrideUrlLoading does, except that txt, the link
         * text, is used as the file name instead of one cut from the URL.
         */
        public void openUrl(final String url, final String txt) {
            if (url.startsWith("javascript")) {
                // 解决此问题，当上一级是rar压缩包形式，子请求为javascript时由于解析不能中断也不能页面loading 不能完全加载完导致的错误
            } else if (!StringUtils.isHave(url, "jsessionid")) {
                // 打开浏览器
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse(url);
                intent.setData(content_url);
                startActivity(intent);
            } else {
                // 浏览器无法浏览的格式，用sdk打开

                runOnUiThread(new Runnable() {
                    // Posted to the UI thread because bridge calls arrive on a WebView background
                    // thread.
                    public void run() {
                        doweFIle(LectInfoActivity.this, url, txt, "加载");
                    }
                });
            }
        }
    }

    /**
     * getData runs again when the request code is 0, the code onClick uses for the evaluation
     * form, or when the result code is 0 (RESULT_CANCELED), so the button label and isAppraised
     * follow the form's outcome.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 0 || resultCode == 0) {
            getData();
        }
    }

    /**
     * The view ids are distinct, so at most one of the three branches runs per click.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_btn) {
            finish();
        }
        if (id == R.id.news_img_iv) {
            // Only an exactly empty field is refused; text made only of spaces is still sent.
            if ("".equals(commentEt.getText().toString())) {
                UIHelper.showTip(this, "评论内容不能为空！");
            } else
                savePl();
        }
        if (id == R.id.newpl_btn) {
            // The "特殊处理" child marker selects the lesson evaluation screens; any other value opens
            // the comment list.
            if (getIntent().getStringExtra("childbz").equalsIgnoreCase("特殊处理")) {
                // The fill-in form opens only for biaoji "2" pages that getData reported as not
                // yet evaluated; it is started for a result so onActivityResult can refresh the
                // state.
                if (isAppraised.equalsIgnoreCase("0") && getIntent().getStringExtra("biaoji").equals("2")) {
                    // 跳转到填报页面
                    Intent intent = new Intent(LectInfoActivity.this,
                            LectAppInfoPlActivity1.class);
                    intent.putExtra("biaoji", getIntent().getStringExtra("biaoji"));
                    intent.putExtra("id", getIntent().getStringExtra("newsid"));
                    startActivityForResult(intent, 0);
                } else {
                    // 跳转到已填报页面
                    Intent intent = new Intent(LectInfoActivity.this,
                            LectAppInfoPlActivity.class);
                    intent.putExtra("biaoji", getIntent().getStringExtra("biaoji"));
                    intent.putExtra("id", getIntent().getStringExtra("newsid"));
                    startActivity(intent);
                }
            } else {
                // Forwards the identifiers and flags the comment list screen reads, including
                // typeid_temp.
                Intent intent = new Intent();
                intent.putExtra("newsid", newsid);
                intent.putExtra("clientlx", clientlx);
                intent.putExtra("childbz", getIntent().getStringExtra("childbz"));
                intent.putExtra("reply_flg", getIntent().getStringExtra("reply_flg"));
                // 类型id
                intent.putExtra("typeid_temp",getIntent().getStringExtra("typeid_temp"));
                intent.putExtra("flag", flag);
                intent.setClass(this, NewsInfoPlActivity.class);
                startActivity(intent);
            }
        }
    }

    /**
     * Loads the page for the content id found in newstype, hides the progress bar when there is
     * none, and closes the progress dialog on every path.
     */
    public void initData() {

        try {
            JSONArray newsTypes = newstype.getJSONObject("message").getJSONArray(
                    "newslst");
            // 新闻id
            String content_id = "";
            // The loop keeps only the last entry, e.g. ids "7" then "9" load NEWS_BASE_PATH +
            // "?contentid=9"; an empty list leaves content_id "".
            for (int i = 0; i < newsTypes.length(); i++) {
                // 新闻id
                JSONObject json = newsTypes.getJSONObject(i);
                content_id = json.getString("content_id");
            }
            if (!"".equals(content_id)) {
                // 新闻内容获取路径
                String url = Urls.NEWS_BASE_PATH
                        + "?contentid=" + content_id;
                webView.loadUrl(url);
            } else {
                progressBar.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            Log.d(TAG, "====JSONException===" + e.toString());
            UIHelper.closeProgressDialog();
            progressBar.setVisibility(View.GONE);
            UIHelper.showTip(this, getResources().getString(R.string.data_error));
        }
        // Also runs after the catch block, so the dialog is closed whether or not parsing failed.
        UIHelper.closeProgressDialog();
    }

    @Override
    public void afterTextChanged(Editable s) {
        s.toString();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Sends the comment with the news id and alias, then on success clears the field and opens the
     * comment list.
     */
    public void savePl() {

        UIHelper.showProgressDialog(this);
        getSharedPreferences("ELVIFEN_NEWAPP_SP", Context.MODE_PRIVATE);
        // The service name selects the server action; replycontext is the raw text of the comment
        // field.
        Map<String, String> params = new HashMap<>();
        params.put("service", "newsMobileBP.saveNewsReply");
        params.put("newsid", newsid);
        params.put("alias", flag);
        params.put("replycontext", commentEt.getText().toString());

        Log.d(TAG, "params=====" + params.toString());
        ApiClient.getGeneralJson(LectInfoActivity.this, params,
                new ApiCallback() {

                    public void onSuccessToJson(JSONObject jsonobject) {
                        try {
                            UIHelper.closeProgressDialog();
                            // This service reports success as "0", unlike the "200" that getData
                            // checks.
                            if (jsonobject.getString("statusCode").equals(
                                    "0")) {

                                UIHelper.showTip(LectInfoActivity.this, "评论成功!");
                                commentEt.setText("");
                                // The comment list receives the same flag value from the launching
                                // Intent's extras.
                                Intent intent = new Intent();

                                intent.putExtra("newsid", newsid);
                                intent.putExtra("clientlx", clientlx);
                                intent.putExtra("flag",
                                        getIntent().getExtras().getString(
                                                "flag"));
                                intent.setClass(LectInfoActivity.this,
                                        NewsInfoPlActivity.class);
                                startActivity(intent);
                            } else {

                                UIHelper.showTip(LectInfoActivity.this, "评论失败!");
                            }

                        } catch (JSONException e) {
                            Log.d(TAG, "====JSONException===" + e.toString());
                            UIHelper.closeProgressDialog();
                            UIHelper.showTip(LectInfoActivity.this,
                                    getResources()
                                            .getString(R.string.data_error));
                        }
                    }

                    // Left empty; savePl takes its result only from onSuccessToJson.
                    @Override
                    public void onSuccess(JSONModel jsonModel) {

                    }

                    // Closes the progress dialog so it does not stay open after a failed request.
                    @Override
                    public void onFail() {
                        UIHelper.closeProgressDialog();
                        UIHelper.showTip(LectInfoActivity.this,
                                getResources().getString(R.string.service_error));
                    }
                });
    }

}
