/*
 * Shows one questionnaire and collects a vote on it. A WebView renders the questionnaire's detail
 * page, while the question list is fetched as JSON and built into native radio, checkbox and text
 * widgets under question_layout. onCreate must call initView first, because loadHtml reads the
 * preferences and WebView that initView sets, and getQuestion relies on the network flag it
 * stores. Each built question keeps its kind, number and choice limit in view tags. getVotes reads
 * those tags back to validate the answers and write them into the votes buffer. vote sends that
 * buffer and the optional suggestion text, then broadcasts a read notice and closes on success,
 * while look opens the results screen.
 */
package com.elvifen.eduapp.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elvifen.eduapp.BaseActivity;
import com.elvifen.eduapp.R;
import com.elvifen.eduapp.config.Urls;
import com.elvifen.eduapp.models.JSONModel;
import com.elvifen.eduapp.utils.ApiCallback;
import com.elvifen.eduapp.utils.ApiClient;
import com.elvifen.eduapp.utils.AsyncImageLoader;
import com.elvifen.eduapp.utils.DES;
import com.elvifen.eduapp.utils.Networkstate;
import com.elvifen.eduapp.utils.StringUtils;
import com.elvifen.eduapp.utils.UIHelper;
import com.orhanobut.logger.Logger;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity holding both the web view of the questionnaire and the natively built answer form, and
 * the state that getVotes reuses across questions while it walks the form.
 */
@SuppressLint({"WrongViewCast", "NewApi"})
public class DiaoCInfoActivity extends BaseActivity {

    // Created lazily in initView and used to inflate one diaoc_question_item row per question.
    private LayoutInflater mInflater;
    // Container for every question row, plus the optional suggestion row as its last child.
    // getVotes walks its children in order.
    private LinearLayout question_layout;
    // Reused as a scratch reference, first for the row being built in getQuestion and then for the
    // row being read in getVotes.
    private LinearLayout question_layout_item;
    private ScrollView scrollView;
    // Opened in initView and read by loadHtml, so initView has to run before loadHtml.
    public SharedPreferences shared;
    // Set from the network check in initView. getQuestion and vote only call the server when it is
    // true.
    public boolean needUpdate = false;
    private AsyncImageLoader loader = null;
      // Ends each answered question in the votes string. The last one is stripped when getVotes
      // finishes.
      public static final String QUES = ";";
    // Sits between a question number and its free-text answer, as in "Q9|vote_remark=hello".
    public static final String QUES_TK = "|vote_remark=";
    // Sits between a question number and its chosen option.
    public static final String QUES_CHOOSE1 = "=";
    // Sits between an option and the extra text typed for that option. It has the same value as
    // QUES_CHOOSE1.
    public static final String QUES_CHOOSE2 = "=";
    // Separates the options picked in one multiple-choice question, as in "Q7=1,3".
    public static final String QUES_D_CHOOSE = ",";
    boolean islook = true;
    // Answer string built by getVotes and sent by vote as choseValueList. It is rebuilt from empty
    // on each getVotes call.
    public StringBuffer votes = new StringBuffer("");
    RadioGroup group2;
    View view;
    // True once the current single-choice question has a checked button. getVotes clears it at the
    // start of the next iteration.
    boolean isOK = false;
    // Number of boxes checked in the current multiple-choice question. It is reset for each row.
    int chooseNum = 0;
    // Limit taken from the row's choose_limit tag. Zero means no limit is checked.
    int chooseNumMax = 0;
    // Questionnaire number of the row that getVotes is reading. It starts every answer in votes.
    String id = "";
    // Kind of the row being read: "0" is single choice, "1" is multiple choice and "2" is free
    // text.
    String type = "";
    // Always "1" here, so getVotes treats every question as required.
    String isMust = "1";
    LinearLayout question_items_layout = null;
    private WebView webView;
    // Questionnaire id taken from the intent in loadHtml. The success broadcast in vote reuses it.
    String newsid;
    private String title;
    // Counter that generateViewId uses to hand out ids for the dynamically built answer views. It
    // starts at 1.
    private final static AtomicInteger sNextGeneratedId = new AtomicInteger(1);

    // The intent must carry extras, including "id". Every getExtras() call here would throw
    // without them.
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pan mode keeps the focused answer box visible above the keyboard without resizing the
        // layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.diaoc_info);
        loader = new AsyncImageLoader(this);
        initTopView(this);
        // Shows the top button, which leads to the results screen, unless isLook is "0".
        if (!"0".equals(this.getIntent().getExtras().getString("isLook"))) {
            top_sure_btn.setVisibility(View.VISIBLE);
            top_sure_btn.setText("查看");
        }
        // Greys the submit button in the same three cases, in the same order, that vote rejects:
        // no voting right, already voted, or an isTimeOut of "0", which vote reports as expired.
        if ("0".equals(this.getIntent().getExtras().getString("isVote"))) {
            ((Button) this.findViewById(R.id.btn_deal)).setBackgroundColor(Color.parseColor("#d8d8d8"));
        } else if (!"0".equals(this.getIntent().getExtras().getString("isVoted"))) {
            ((Button) this.findViewById(R.id.btn_deal)).setBackgroundColor(Color.parseColor("#d8d8d8"));
        } else if ("0".equals(this.getIntent().getExtras().getString("isTimeOut"))) {
            ((Button) this.findViewById(R.id.btn_deal)).setBackgroundColor(Color.parseColor("#d8d8d8"));
        }
        // Order matters: initView sets shared, webView and needUpdate, which loadHtml and
        // getQuestion then read.
        this.initView();
        loadHtml();
        this.getQuestion();
    }





    // Top-bar button handler from BaseActivity. Here it opens the results screen.
    @Override
    public void sure(View v) {
        this.look(v);
    }

    // Loads the questionnaire detail page into the WebView. The user's unit id is sent in
    // encrypted, URL-encoded form.
    private void loadHtml() {



        // Any failure in key derivation, encryption or encoding is only logged, and the page is
        // then left unloaded.
        try {

            // The DES key is derived from this string: its first four and last four characters are
            // joined into an eight-character key. The string must be at least four characters
            // long, or substring throws.
            String str = "DES_KEY_PLACEHOLDER";
            String str_first = str.substring(0, 4);
            String str_last = str.substring(str.length() - 4, str.length());
            str = str_first + str_last;
            // Kept in a field so that the success broadcast in vote can report which questionnaire
            // was answered.
            newsid = this.getIntent().getExtras().getString("id");
            // The unit id falls back to "-1" when the preference is missing. It is still encrypted
            // and sent.
            String userid = shared.getString("UNITID", "-1");
            String loginname = shared.getString("", "-1");
               // DES output may contain characters such as '+' or '/', so the next line
               // URL-encodes it before it goes into the query string.
               userid = DES.encryptDES(userid, str);
               userid = URLEncoder.encode(userid, "utf-8");
               loginname = URLEncoder.encode(DES.encryptDES(loginname, str), "utf-8");

            // showFlag=1, the questionnaire id and the encrypted unit id (as schoolid) are
            // appended to the host's base URL, which comes from Urls.
            String url = Urls.getHospitalurl(this)+"Mobile/questionnaire_detail.jsp?showFlag=1&questionnaireId="+newsid+"&schoolid="+userid ;
           Logger.d(url);

            //在本地处理 新建一个 WebViewClient 继承 android.webkit.WebViewClient

            // 让WebViewClient中处理网页加载

            WebSettings webSettings = webView.getSettings();
            //设置WebView属性,能够执行Javascript脚本
            webSettings.setSupportZoom(true);
            // Zoom is enabled so that wide questionnaire pages stay readable on small screens.
            webSettings.setBuiltInZoomControls(true);
            // JavaScript is turned on so that scripted page content can run.
            webView.getSettings().setJavaScriptEnabled(true);
            // Installs the client that sends link taps out of the WebView.
            webView.setWebViewClient(new MyWebViewClient());

            Logger.d(url.toString());

            webView.loadUrl(url);

        } catch (Exception e) {
            com.elvifen.eduapp.utils.Logger.d(e);
        }
    }

    // Routes every navigation that starts inside the WebView to an outside viewer instead of
    // loading it in place.
    private class MyWebViewClient extends WebViewClient {

        /**
         * Returning true tells the WebView not to load the URL itself, so the questionnaire page
         * stays shown.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Wraps the URL in an ACTION_VIEW intent. If no app can handle it, or parsing fails,
            // the exception is swallowed and nothing happens.
            try{
                Uri uri = Uri.parse(url);

                Intent it = new Intent(Intent.ACTION_VIEW, uri);

                startActivity(it);
            }catch (Exception e){

            }


            return true;
        }
    }

    // Binds the views and reads the title, network state and preferences that the other methods
    // rely on.
    public void initView() {
        title = this.getIntent().getStringExtra("title");
        top_title_txt.setText(title);
        // The inflater is only fetched once, even if initView is called again.
        if (mInflater == null) {
            mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        // The network is checked only once here. A connection gained or lost later is not seen by
        // getQuestion or vote.
        needUpdate = Networkstate.isNetworkAvailable(this);
        // Private preference file. loadHtml reads UNITID from it.
        shared = this.getSharedPreferences("ELVIFEN_NEWAPP_SP", MODE_PRIVATE);
        webView = (WebView) this.findViewById(R.id.web_view);
        question_layout = (LinearLayout) this.findViewById(R.id.question_layout);
        scrollView = (ScrollView) this.findViewById(R.id.scrollview);
    }

    // Fetches the questionnaire items and builds one row per item. Each row gets radio buttons for
    // kind "0", checkboxes for kind "1", or a single text box for kind "2". A suggestion row is
    // added at the end when has_suggest is "1". Without network, only an error tip is shown.
    public void getQuestion() {
        // The progress dialog opened here is closed in both the finally block and onFail.
        if (needUpdate) {
            UIHelper.showProgressDialog(this);
            Map<String, String> params = new HashMap<String, String>();
            params.put("service", "OaMobileBP.getQuestionnaireItems");
            params.put("questionnaireId", this.getIntent().getExtras().getString("id"));

            // The answer arrives in a callback, so the rows are added after onCreate has returned.
            ApiClient.getGeneralJson(DiaoCInfoActivity.this, params,
                    new ApiCallback() {

                        @Override
                        public void onSuccess(JSONModel jsonModel) {

                        }

                        @Override
                        public void onSuccessToJson(JSONObject jsonobject) {
                            try {
                                log(jsonobject.toString());
                                // Only statusCode "0" builds the form. Any other code closes the
                                // dialog and leaves the form empty, with no tip.
                                if ("0".equals(jsonobject.getString("statusCode"))) {
                                    JSONObject message = jsonobject.getJSONObject("message");
                                    JSONArray questions = message.getJSONArray("questionnaireitems");
                                    // has_suggest decides whether the free-text suggestion row is
                                    // added after the questions.
                                    String isIdea = message.getString("has_suggest");
                                    // This local value hides the field and is fixed to "1", so
                                    // every title gets its required marker.
                                    String isMust = "1";
                                    String question_type;
                                    JSONObject question;
                                    // i counts from 1 so that it can be shown as the question
                                    // number. The array is read at i - 1.
                                    for (int i = 1; i <= questions.length(); i++) {
                                        question = questions.getJSONObject(i - 1);
                                        question_type = question.getString("check_type");
                                        // Each question gets its own inflated row. The row is
                                        // added to question_layout before it is filled in.
                                        question_layout_item = (LinearLayout) mInflater.inflate(R.layout.diaoc_question_item, null);
                                        question_layout.addView(question_layout_item);
                                        // The row's tag records the question kind. getVotes reads
                                        // it back as type.
                                        question_layout_item.setTag(question_type);
                                        ((TextView)question_layout_item.findViewById(R.id.question_id)).setText(question.getString("questionnaire_no"));
                                        ((TextView)question_layout_item.findViewById(R.id.question_id)).setTag(isMust);
                                        ((TextView) question_layout_item.findViewById(R.id.question_id)).setTag(R.id.about_version, question.getString("choose_limit"));
                                        ((TextView)question_layout_item.findViewById(R.id.question_num)).setText(i + "、");
                                        // Builds the red marker shown after the title. For
                                        // example, kind "1" with choose_limit "3" gives
                                        // "[必选][最多选3项]", kind "0" gives "[必选]" only, and kind "2"
                                        // gives "[必答]".
                                        String text = "";
                                        if ("1".equals(question_type)) {
                                            if ("1".equals(isMust)) {
                                                text = "[必选]";
                                            }
                                            // The limit text is added only when choose_limit is
                                            // non-empty and parses to a positive number.
                                            if (!"".equals(question.getString("choose_limit")) && StringUtils.StrToInt(question.getString("choose_limit")) > 0) {
                                                text = text + "[最多选" + question.getString("choose_limit") + "项]";
                                            }
                                        } else if ("0".equals(question_type)) {
                                            if ("1".equals(isMust)) {
                                                text = "[必选]";
                                            }
                                        } else if ("2".equals(question_type)) {
                                            if ("1".equals(isMust)) {
                                                text = "[必答]";
                                            }
                                        }
                                        // The marker is added as an HTML font tag, so the title
                                        // must already be HTML-safe. Images in the title are
                                        // loaded through the shared image getter.
                                        String titleHtml = question.getString("item_title") + "<font color='red'>" + text + "</font>";
                                        TextView t = (TextView) question_layout_item.findViewById(R.id.question_title);
                                        t.setText(Html.fromHtml(titleHtml, BaseActivity.getimageGetter(DiaoCInfoActivity.this, loader, t), null));
                                        // This local variable hides the field of the same name.
                                        // Options for this question are added to the row's own
                                        // item layout.
                                        LinearLayout question_items_layout = (LinearLayout) question_layout_item.findViewById(R.id.question_item_layout);
                                        View view = null;
                                        EditText question_item_edt = null;
                                        RadioGroup group = null;
                                        // A single-choice question gets one RadioGroup for all its
                                        // options. The group is added to the row after the option
                                        // loop.
                                        if ("0".equals(question_type)) {
                                            group = new RadioGroup(DiaoCInfoActivity.this);
                                        }
                                        // item_ct gives the option count. Option j is read from
                                        // "item" + j and its kind from "item_type" + j.
                                        for (int j = 1; j <= StringUtils.StrToInt(question.getString("item_ct")); j++) {
                                            String tempName = question.getString("item" + j);
                                            // Item type "1" marks an option that takes extra text.
                                            // A hidden EditText is made for it and is shown only
                                            // when that option is picked.
                                            if ("1".equals(question.getString("item_type" + j))) {
                                                question_item_edt = new EditText(DiaoCInfoActivity.this);
                                                question_item_edt.setHint("您可以在此说点什么");
                                                question_item_edt.setTag(j);
                                                question_item_edt.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                                                question_item_edt.setVisibility(View.GONE);
                                            }
                                            // Each radio option is added to the group, and its
                                            // extra-text box is added right after it. The listener
                                            // below searches these same group children.
                                            if ("0".equals(question_type) && group != null) {
                                                view = new RadioButton(DiaoCInfoActivity.this);
                                                ((RadioButton) view).setButtonDrawable(R.drawable.radiobutton_selector);
                                                ((RadioButton) view).setText("    " + Html.fromHtml(tempName, BaseActivity.getimageGetter(DiaoCInfoActivity.this, loader, view), null));
                                                ((RadioButton) view).setTextSize(12);
                                                ((RadioButton) view).setTextColor(Color.BLACK);
                                                // The margins are in pixels, not dp, so the spacing
                                                // varies with screen density.
                                                RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                                                layoutParams.setMargins(60, 20, 50, 20);
                                                view.setLayoutParams(layoutParams);
                                                group.addView(view);
                                                // The extra-text box is added only once. Its parent
                                                // check stops the same EditText from being attached
                                                // a second time on later options.
                                                if (question_item_edt != null && question_item_edt.getParent() == null) {
                                                    group.addView(question_item_edt);
                                                }
                                            } else if ("1".equals(question_type)) {
                                                // Checkbox options, and their extra-text boxes, go
                                                // straight into the row's item layout, where
                                                // getVotes reads them by position.
                                                view = new CheckBox(DiaoCInfoActivity.this);
                                                ((CheckBox) view).setButtonDrawable(R.drawable.checkbox_selector);
                                                ((CheckBox) view).setText(Html.fromHtml(tempName, BaseActivity.getimageGetter(DiaoCInfoActivity.this, loader, view), null));
                                                ((CheckBox) view).setTextSize(12);
                                                ((CheckBox) view).setPadding(25, 0, 0, 0);
                                                ((CheckBox) view).setTextColor(Color.BLACK);
                                                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                                                layoutParams.setMargins(60, 20, 50, 20);
                                                view.setLayoutParams(layoutParams);
                                                question_items_layout.addView(view);
                                                if (question_item_edt != null && question_item_edt.getParent() == null) {
                                                    question_items_layout.addView(question_item_edt);
                                                }
                                            } else if ("2".equals(question_type)) {
                                                // A free-text question builds only one box, no
                                                // matter how many items the server lists.
                                                if (j > 1) {
                                                    break;
                                                }
                                                // The hint mentions the 200-character limit that
                                                // getVotes enforces.
                                                view = new EditText(DiaoCInfoActivity.this);
                                                ((EditText) view).setHint("最多可输入200个字");
                                                ((EditText) view).setGravity(Gravity.TOP);
                                                ((EditText) view).setTextSize(14);
                                                ((EditText) view).setBackgroundResource(R.drawable.gongwenstate);
                                                // The box is a fixed 200 pixels tall. Gravity TOP
                                                // starts the text at the upper edge.
                                                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 200);
                                                layoutParams.setMargins(60, 20, 50, 20);
                                                view.setLayoutParams(layoutParams);
                                                view.setPadding(30, 30, 30, 30);
                                                question_items_layout.addView(view);
                                            }
                                            // Each option is tagged with its item type. The
                                            // listeners treat a tag of "0" as an option with no
                                            // extra text.
                                            view.setTag(question.getString("item_type" + j));
                                            // The generated id links an option to its extra-text
                                            // box. The box is tagged with this id, as an Integer,
                                            // and found again with findViewWithTag.
                                            view.setId(generateViewId());
                                            // The box's first tag, the option index, is replaced
                                            // here by the owning option's view id.
                                            if ("1".equals(question.getString("item_type" + j)) && question_item_edt != null) {
                                                question_item_edt.setTag(view.getId());
                                            }
                                            // Checking an option that takes extra text toggles its
                                            // box, and unchecking always hides it.
                                            if (view instanceof CheckBox) {
                                                ((CheckBox) view).setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                                                    @Override
                                                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                                        // Options tagged "0" have no extra-text box, so they
                                                        // are skipped.
                                                        if ("0".equals(buttonView.getTag().toString())) {
                                                            return;
                                                        }
                                                        // The box is looked up among the checkbox's siblings
                                                        // by the option's view id, which the box holds as
                                                        // its tag.
                                                        LinearLayout parent = (LinearLayout) buttonView.getParent();
                                                        EditText edt = (EditText) parent.findViewWithTag(buttonView.getId());
                                                        if (edt != null) {
                                                            int states = edt.getVisibility();
                                                            // Checking flips the box's visibility, so a box that
                                                            // is already showing is hidden again.
                                                            if (isChecked) {
                                                                if (states == View.GONE) {
                                                                    edt.setVisibility(View.VISIBLE);
                                                                } else if (states == View.VISIBLE) {
                                                                    edt.setVisibility(View.GONE);
                                                                }
                                                            } else {
                                                                // Unchecking hides the box, so text hidden this way
                                                                // is still read by getVotes if the option is checked
                                                                // again.
                                                                edt.setVisibility(View.GONE);
                                                            }
                                                        }
                                                    }
                                                });
                                            } else if (view instanceof RadioButton) {
                                                ((RadioButton) view).setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
                                                    // A newly checked radio button updates every
                                                    // extra-text box in its group: its own box is
                                                    // toggled and every other box is hidden.
                                                    @Override
                                                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                                        // Unchecked events are ignored here, because the
                                                        // newly checked button's event already hides the
                                                        // other boxes.
                                                        if (isChecked) {
                                                            RadioGroup parent = (RadioGroup) buttonView.getParent();
                                                            View v;
                                                            // The loop goes over all group children, radio
                                                            // buttons and boxes alike, and acts only on the
                                                            // EditTexts.
                                                            for (int k = 0; k < parent.getChildCount(); k++) {
                                                                v = parent.getChildAt(k);
                                                                if (v instanceof EditText) {
                                                                    // For a button without extra text, the first box met
                                                                    // is hidden and the loop stops there.
                                                                    if ("0".equals(buttonView.getTag().toString())) {
                                                                        v.setVisibility(View.GONE);
                                                                        return;
                                                                    }
                                                                    // A box tagged with this button's id belongs to it.
                                                                    // Any other box in the group is hidden.
                                                                    if (v.getTag() != null && v.getTag().equals(buttonView.getId())) {
                                                                        int states = v.getVisibility();
                                                                        if (states == View.GONE) {
                                                                            v.setVisibility(View.VISIBLE);
                                                                        } else if (states == View.VISIBLE) {
                                                                            v.setVisibility(View.GONE);
                                                                        }
                                                                    } else {
                                                                        v.setVisibility(View.GONE);
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                });
                                            }
                                        }
                                        // The filled radio group is added last, so each option's
                                        // box follows it inside the group.
                                        if ("0".equals(question_type) && group != null) {
                                            question_items_layout.addView(group);
                                        }
                                    }
                                    // The suggestion row is numbered after the last question. Its
                                    // row gets no kind tag and no question id.
                                    if ("1".equals(isIdea)) {
                                        question_layout_item = (LinearLayout) mInflater.inflate(R.layout.diaoc_question_item, null);
                                        question_layout.addView(question_layout_item);
                                        ((TextView) question_layout_item.findViewById(R.id.question_id)).setText("");
                                        ((TextView) question_layout_item.findViewById(R.id.question_num)).setText((questions.length() + 1) + "、");
                                        ((TextView) question_layout_item.findViewById(R.id.question_title)).setText("您的意见或建议");
                                        // The suggestion box is given the fixed id about_tv.
                                        // getVotes uses that id to skip this row, and vote uses it
                                        // to read the suggestion.
                                        LinearLayout question_items_layout = (LinearLayout) question_layout_item.findViewById(R.id.question_item_layout);
                                        EditText v = new EditText(DiaoCInfoActivity.this);
                                        v.setBackgroundResource(R.drawable.content_warp_normal);
                                        v.setId(R.id.about_tv);
                                        question_items_layout.addView(v);
                                    }
                                }
                            } catch (JSONException e) {
                                // A missing key or a wrong type in the JSON stops the build part
                                // way through, so some rows may already be shown.
                                UIHelper.showTip(DiaoCInfoActivity.this, DiaoCInfoActivity.this.getResources().getString(R.string.data_error));
                            } finally {
                                // The dialog closes whether the build succeeded or threw.
                                UIHelper.closeProgressDialog();
                            }
                        }

                        // A transport failure only closes the dialog and shows a service error.
                        public void onFail() {
                            UIHelper.closeProgressDialog();
                            UIHelper.showTip(DiaoCInfoActivity.this, DiaoCInfoActivity.this.getResources().getString(R.string.service_error));
                        }
                    });
        } else {
            // Without network at start, no form is built and vote will also refuse.
            UIHelper.showTip(this, this.getResources().getString(R.string.neterror));
        }

    }

    // Checks every question and writes the answers into votes, e.g.
    // "Q1=2;Q7=1,3=abc;Q9|vote_remark=hello". It returns false, after a tip naming the question,
    // when a required question is empty, a choice limit is exceeded or a text is too long. Numbers
    // such as 2 are positions among the question's child views, counted from 1.
    public boolean getVotes() {
        try {
            // An empty or missing form counts as an error, so a vote is never sent for a form that
            // failed to build.
            if (question_layout != null && question_layout.getChildCount() != 0) {
                // votes starts from empty on each call, so a failed attempt leaves nothing behind
                // for the next one.
                votes = new StringBuffer("");
                for (int i = 0; i < question_layout.getChildCount(); i++) {
                    // type still holds the previous row's kind here. Because isOK is only set by
                    // single-choice rows, this reset leaves each single-choice check with just its
                    // own selection.
                    if ("0".equals(type)) {
                        isOK = false;
                    }
                    // When the suggestion box exists it belongs to the last row, so the loop stops
                    // before reading it. vote sends its text separately.
                    EditText et = (EditText) findViewById(R.id.about_tv);
                    if (et != null) {
                        if (i == question_layout.getChildCount() - 1) {
                            break;
                        }
                    }
                    chooseNum = 0;
                    question_layout_item = (LinearLayout) question_layout.getChildAt(i);
                    TextView idTV = (TextView) question_layout_item.findViewById(R.id.question_id);
                    if (idTV != null) {
                        id = idTV.getText().toString();
                        // The limit is taken from the title's keyed tag. For rows that aren't
                        // multiple choice it is read but not used.
                        if (idTV.getTag(R.id.about_version) != null) {
                            chooseNumMax = StringUtils.StrToInt(idTV.getTag(R.id.about_version).toString());
                        }
                    }
                    if (question_layout_item.getTag() != null) {
                        type = question_layout_item.getTag().toString();
                    }
                    question_items_layout = (LinearLayout) question_layout_item.findViewById(R.id.question_item_layout);
                    if (question_items_layout != null && question_items_layout.getChildCount() > 0) {
                        for (int j = 0; j < question_items_layout.getChildCount(); j++) {
                            if ("0".equals(type)) {
                                // For single choice, each child of the item layout is expected to
                                // be the RadioGroup. An empty or missing group ends this row's
                                // scan.
                                group2 = (RadioGroup) question_items_layout.getChildAt(j);
                                if (group2 == null || group2.getChildCount() == 0) {
                                    break;
                                }
                                // The group's children include both buttons and extra-text boxes.
                                // j2 + 1 is therefore the button's position among all of them.
                                for (int j2 = 0; j2 < group2.getChildCount(); j2++) {
                                    view = group2.getChildAt(j2);
                                    if (view instanceof RadioButton) {
                                        RadioButton radio = (RadioButton) view;
                                        if (radio.isChecked()) {
                                            String value = "";
                                            // The button's extra text is taken from the box tagged
                                            // with its id. Its text is sent even if the box is
                                            // currently hidden.
                                            EditText edt = (EditText) group2.findViewWithTag(radio.getId());
                                            if (edt != null) {
                                                value = edt.getText().toString();
                                            }
                                            votes.append(id);
                                            votes.append(QUES_CHOOSE1);
                                            votes.append(j2 + 1);
                                            if (value.length() > 0) {
                                                votes.append(QUES_CHOOSE2);
                                                votes.append(value);
                                            }
                                            // Marks the question as answered, so the required
                                            // check and the closing ";" below apply to it.
                                            isOK = true;
                                        }
                                    }
                                }
                            } else if ("1".equals(type)) {
                                // For multiple choice, j + 1 is the checkbox's position among the
                                // item layout's children, counting any extra-text boxes.
                                view = question_items_layout.getChildAt(j);
                                if (view instanceof CheckBox) {
                                    CheckBox checkBox = (CheckBox) view;
                                    if (checkBox.isChecked()) {
                                        String value = "";
                                        EditText edt = (EditText) question_items_layout.findViewWithTag(checkBox.getId());
                                        if (edt != null) {
                                            value = edt.getText().toString();
                                        }
                                        // The question id and "=" are written only before the
                                        // first checked box. Later boxes add just their position,
                                        // e.g. "Q7=1,3,".
                                        chooseNum++;
                                        if (chooseNum == 1) {
                                            votes.append(id);
                                            votes.append(QUES_CHOOSE1);
                                        }
                                        votes.append(j + 1);
                                        if (value.length() > 0) {
                                            votes.append(QUES_CHOOSE2);
                                            votes.append(value);
                                        }
                                        // A comma follows every checked option. The trailing one
                                        // is removed after the loop.
                                        votes.append(QUES_D_CHOOSE);
                                    }
                                }
                            } else if ("2".equals(type)) {
                                view = question_items_layout.getChildAt(j);
                                if (view instanceof EditText) {
                                    EditText answerEdt = (EditText) view;
                                    if (answerEdt == null) return false;
                                    String value = answerEdt.getText().toString().trim();
                                    // Required text must be non-blank after trimming. The tip uses
                                    // i + 1, the row's position, as the question number.
                                    if ("1".equals(isMust) && value.length() == 0) {
                                        UIHelper.showTip(this, "第" + (i+1) + "题您还没作答！");
                                        return false;
                                    }
                                    // More than 200 characters is rejected before anything is
                                    // sent, matching the hint on the box.
                                    if (value.length() > 200) {
                                        UIHelper.showTip(this, "第" + (i+1) + "题最多可输入200个字");
                                        return false;
                                    }
                                    // Text answers end with ";" here, inside the loop. The
                                    // end-of-row code below only adds it for the two choice kinds.
                                    if (value.length() > 0) {
                                        votes.append(id);
                                        votes.append(QUES_TK);
                                        votes.append(value);
                                        votes.append(QUES);
                                    }
                                }
                            }
                        }
                        // This removes the last comma in the whole buffer. After a row with
                        // checked options, that comma is this row's trailing one, e.g. "Q7=1,3,"
                        // becomes "Q7=1,3".
                        if ("1".equals(type) && !StringUtils.isNull(votes.toString()) && votes.indexOf(QUES_D_CHOOSE) > 0) {
                            votes.replace(votes.lastIndexOf(QUES_D_CHOOSE), votes.lastIndexOf(QUES_D_CHOOSE) + QUES_D_CHOOSE.length(), "");
                        }
                        // Required rows must have a selection, and a multiple-choice row must also
                        // stay within its choose_limit when that limit is non-zero. For example,
                        // with a limit of 2 and three boxes checked, the tip says at most 2 may be
                        // chosen.
                        if ("0".equals(type)) {
                            if ("1".equals(isMust) && !isOK) {
                                UIHelper.showTip(this, "第" + (i+1) + "题您还没选择！");
                                isOK = false;
                                return false;
                            }
                        } else if ("1".equals(type)) {
                            if ("1".equals(isMust) && chooseNum == 0) {
                                UIHelper.showTip(this, "第" + (i+1) + "题您还没选择！");
                                return false;
                            } else if (chooseNumMax != 0 && chooseNum > chooseNumMax) {
                                UIHelper.showTip(this, "第" + (i+1) + "题最多可选" + chooseNumMax + "项");
                                chooseNum = 0;
                                return false;
                            }
                        } else if ("2".equals(type)) {}
                        // An answered choice row is closed with ";", so the rows read
                        // "Q1=2;Q7=1,3;" before the final trim.
                        if ("0".equals(type) && isOK) {
                            votes.append(QUES);

                        } else if ("1".equals(type) && chooseNum > 0) {
                            votes.append(QUES);

                        }
                    }
                }
                // Removes the last ";" so that the string has separators only between questions.
                if (!StringUtils.isNull(votes.toString()) && votes.indexOf(QUES) > 0) {
                    votes.replace(votes.lastIndexOf(QUES), votes.lastIndexOf(QUES) + QUES.length(), "");
                }
                // True here means every row passed its checks and votes holds the full answer
                // string.
                return true;
            } else {
                UIHelper.showTip(this, "投票异常！");
                return false;
            }
        } catch (Exception e) {
            // Any unexpected view type or cast error ends up here as a data-error tip and a false
            // result, so nothing is sent.
            log("" + e);
            UIHelper.showTip(this, this.getResources().getString(R.string.data_error));
            return false;
        }
    }


    // Opens the results screen for the same questionnaire id and title, with a slide-in animation.
    public void look(View v) {
        Intent intent = new Intent(this, DiaoCResultActivity.class);
        intent.putExtra("id", this.getIntent().getExtras().getString("id"));
        intent.putExtra("title", title);
        startActivity(intent);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    // Submit handler. It rejects the vote when the user has no voting right, has already voted, or
    // the questionnaire has expired (isTimeOut "0"). Otherwise it needs the network and valid
    // answers before it sends them.
    public void vote(View v) {
        if ("0".equals(this.getIntent().getExtras().getString("isVote"))) {
            UIHelper.showTip(this, "抱歉,您没有投票权限！");
        } else if (!"0".equals(this.getIntent().getExtras().getString("isVoted"))) {
            UIHelper.showTip(this, "抱歉,您已经投过票了！");
        } else if ("0".equals(this.getIntent().getExtras().getString("isTimeOut"))) {
            UIHelper.showTip(this, "抱歉,此投票已过期！");
        } else if (needUpdate) {
            // getVotes shows its own tip on failure, so a false result just leaves the form open
            // for correction.
            if (getVotes()) {
                UIHelper.showProgressDialog(this);
                Map<String, String> params = new HashMap<String, String>();
                params.put("service", "OaMobileBP.saveQuestionnaireInfo");
                params.put("questionnaireId", this.getIntent().getExtras().getString("id"));
                // The answer string built by getVotes goes out as one parameter, and the server
                // splits it on ";", "=", "," and "|vote_remark=".
                params.put("choseValueList", votes.toString() + "");
                // The suggestion is sent only when its box was built, which happens when
                // has_suggest was "1".
                EditText et = (EditText) findViewById(R.id.about_tv);
                if (et!= null) {
                    params.put("suggestContent", et.getText().toString());
                }
                com.elvifen.eduapp.utils.Logger.d(params);

                ApiClient.getGeneralJson(DiaoCInfoActivity.this, params,
                        new ApiCallback() {

                            @Override
                            public void onSuccess(JSONModel jsonModel) {

                            }

                            @Override
                            public void onSuccessToJson(JSONObject jsonobject) {
                                try {
                                    log(jsonobject.toString());
                                    // On statusCode "0", a broadcast marks this questionnaire as
                                    // read for the list named by the "flag" extra, and the screen
                                    // closes. Any other code keeps the form open so the user can
                                    // retry.
                                    if ("0".equals(jsonobject.getString("statusCode"))) {
                                        UIHelper.showTip(DiaoCInfoActivity.this, "投票成功！");
                                        Intent bi = new Intent("com.elvifen.eduapp.IS_READ");
                                        bi.putExtra("name", DiaoCInfoActivity.this.getIntent().getStringExtra("flag"));
                                        // newsid was set in loadHtml, which onCreate always runs
                                        // before a vote can be made.
                                        bi.putExtra("newsid", newsid);
                                        bi.putExtra("unread", "0");
                                        sendBroadcast(bi);
                                        finish();
                                    } else {
                                        UIHelper.showTip(DiaoCInfoActivity.this, "投票失败！");
                                    }
                                } catch (JSONException e) {
                                    // A reply without statusCode is logged and shown as a data
                                    // error. The finally block still closes the dialog.
                                    Log.d("jw", "====JSONException===" + e.toString());
                                    UIHelper.showTip(DiaoCInfoActivity.this, DiaoCInfoActivity.this.getResources().getString(R.string.data_error));
                                } finally {
                                    UIHelper.closeProgressDialog();
                                }
                            }

                            @Override
                            public void onFail() {
                                // A transport failure closes the dialog and reports a service
                                // error. The form stays filled for a retry.
                                UIHelper.closeProgressDialog();
                                UIHelper.showTip(DiaoCInfoActivity.this, DiaoCInfoActivity.this.getResources().getString(R.string.service_error));
                            }
                        });

            }
        } else {
            UIHelper.showTip(this, this.getResources().getString(R.string.neterror));
        }
    }

    // Returns the next free id from a counter kept below 0x01000000, because resource ids
    // generated by aapt have a nonzero high byte. The compare-and-set loop retries if another
    // thread moved the counter first, so every caller gets a distinct value.
    public static int generateViewId() {
        for (;;) {
            final int result = sNextGeneratedId.get();
            // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
            int newValue = result + 1;
            // When the counter reaches 0x00FFFFFF, that value is returned and the counter goes
            // back to 1, not 0, because 0 is not a usable view id.
            if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
            // The set succeeds only if no other thread changed the counter since it was read.
            // Otherwise the loop reads it again.
            if (sNextGeneratedId.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }
}
