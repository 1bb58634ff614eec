/*
 * Shows a message conversation, either one-to-one when the qjltype extra is "0" or a typed or
 * group thread otherwise, and lets the user send text with emoji, a single picture or a recorded
 * voice clip. Pages of messages come from the server API when the network is up; when it is down,
 * or a request fails, they come from the local table_msg SQLite table. Both paths turn each
 * message into a Hashtable row and prepend it to jllist, which feeds the list adapter. pageIndex,
 * refresh and imgsList are shared by the pull-to-refresh listener, the "load more" header, the
 * send flow and a REFRESH_MSG broadcast receiver. init must run before anything else, because it
 * reads the intent extras that every request depends on.
 */
package com.elvifen.eduapp.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elvifen.eduapp.BaseActivity;
import com.elvifen.eduapp.R;
import com.elvifen.eduapp.adapter.Home_GradviewAdapter;
import com.elvifen.eduapp.adapter.YuanneijiaoliuAdapter;
import com.elvifen.eduapp.db.DatabaseHelper;
import com.elvifen.eduapp.db.DatabaseOperation;
import com.elvifen.eduapp.models.JSONModel;
import com.elvifen.eduapp.models.Msger;
import com.elvifen.eduapp.ui.MicrophoneImageView;
import com.elvifen.eduapp.ui.PullAddHeadListView;
import com.elvifen.eduapp.utils.ApiCallback;
import com.elvifen.eduapp.utils.ApiClient;
import com.elvifen.eduapp.utils.DataProcessListener;
import com.elvifen.eduapp.utils.FileModel;
import com.elvifen.eduapp.utils.Logger;
import com.elvifen.eduapp.utils.Networkstate;
import com.elvifen.eduapp.utils.RecordManager;
import com.elvifen.eduapp.utils.StringUtils;
import com.elvifen.eduapp.utils.UIHelper;
import com.elvifen.eduapp.utils.UnicodeParser;
import com.elvifen.eduapp.utils.VoiceHelper;
import com.elvifen.eduapp.utils.VoicePlayer;
import com.elvifen.eduapp.utils.VoicePlayerListener;
import com.elvifen.eduapp.utils.emoji.ParseEmojiMsgUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//院内交流
public class YuanneijiaoliuActivity extends BaseActivity implements View.OnClickListener, RecordManager.RecordStateListener, VoicePlayerListener, View.OnTouchListener {

    private LinearLayout ll_emoji;
    private ImageView dot1, dot2, emoji_add;
    /**
     * The two emoji GridView pages built in setInfo; MyAdapter serves them to the emoji ViewPager
     * by index.
     */
    private List<GridView> mLists;
    private ViewPager vg_emoji;
    private View resultVoiceView;
    private TextView resultVoiceSecondsTv;
    private ImageView voiceIconIv;
    private View voiceBtn;
    private TextView voiceSecondsTv;
    private View voiceView;
    private MicrophoneImageView microphoneImageView;
    private PopupWindow voicePopupWindow;
    private ImageView iv_img ,voiceIconadd;
    private Button postBtn,btn_pic;
    private LinearLayout ll_pic;
    private String userId;
    private ImageView refimg;
    public static final String TAG = "jw";
    private View headerView;
    public static final String action = "eduapp.broadcast.action";
    private EditText contentEt;
    private TextView ynjltext;
    private PullAddHeadListView ynjlRichListView;
    private Button headerMoreBtn;
    private View backBtn;
    public DatabaseOperation dbOperation;
    /**
     * Id of the other user or group, taken from the qjlid extra. It is sent as receive_userid,
     * used as herid in cache queries and rows, and compared with the rid extra of refresh
     * broadcasts.
     */
    private String addUserID = "";
    /**
     * Unread badge count passed in by the caller. "99+" is turned into "100" before it is sent as
     * num, and after the first successful load it is reset to "0" once the read broadcast has gone
     * out.
     */
    private String unreadcount = "0";
    /**
     * Image sources collected from loaded messages, with each new batch placed ahead of older
     * entries. The same list object is handed to the adapter in init and is cleared on pull
     * refresh and after a successful post.
     */
    private List<String> imgsList = new ArrayList<>();
    private YuanneijiaoliuAdapter baseAdapter;
    private SharedPreferences sharedPreferences;
    /**
     * One-based page number. The "load more" header increments it, a non-zero statusCode rolls it
     * back by one, and refreshes and posts reset it to 1.
     */
    private int pageIndex = 1;
    private String numperpage = "10";
    /**
     * When true, the next successful load clears jllist before prepending, so a reload of page one
     * replaces the content instead of duplicating it. The flag is reset to false as soon as the
     * list is cleared.
     */
    private boolean refresh = false;
    private boolean isLoadCache = true;
    /**
     * Prefix put in front of every message id stored in a row: "q" by default and "d" for
     * one-to-one threads, set in init. Server and cache rows use the same prefix, so ids from both
     * sources look alike.
     */
    public String msgFlag = "q";
    int count = 0;
    /**
     * Rows shown by the adapter, oldest first. Each older page is inserted at index 0, so the
     * newest message always stays at the end.
     */
    private List jllist = new ArrayList();
    private List<String> sqlList;
    private String qname, messagetype;
    private RecordManager recordManager = new RecordManager();
    /**
     * True while the emoji panel is hidden; the emoji button flips it, and pressing send resets it
     * to true along with hiding the panel.
     */
    private boolean isEmoji = true;
    InputMethodManager imm;
    /**
     * Input mode: 0 is text entry with the post button active, 1 is hold-to-talk voice mode with
     * the text field hidden.
     */
    private int voice_addcount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        setContentView(R.layout.yuanneijiaoliu);
        // The dots and emoji pager are looked up before init because init calls setInfo, which
        // sets the adapter and page listener on vg_emoji and swaps the dot images.
        dot1 = (ImageView) findViewById(R.id.dot1);
        dot2 = (ImageView) findViewById(R.id.dot2);
        vg_emoji = (ViewPager) findViewById(R.id.vg_emoji);
        init();
        initImageDeal();

    }

    /**
     * Builds two emoji pages of 21 keys each from UnicodeParser.cunchu(): entries 0–20 and 21–41,
     * each in a 7-column grid, so three rows per page. The source list therefore needs at least 42
     * entries. Tapping a key appends its decoded form to contentEt, except the "delete" key, which
     * trims the text instead.
     */
    private void setInfo() {
        mLists = new ArrayList<GridView>();
        final List<String> list1 = new ArrayList<String>();
        for (int i = 0; i < 21; i++) {
            list1.add(UnicodeParser.cunchu().get(i));
        }

        final List<String> list2 = new ArrayList<String>();
        for (int i = 0; i < 21; i++) {
            list2.add(UnicodeParser.cunchu().get(i + 21));
        }

        for (int j = 0; j < 2; j++) {
            GridView gv = new GridView(this);
            gv.setNumColumns(7);

            gv.setSelector(R.drawable.bg_selector_transparent_gray);
            if (j == 0) {
                gv.setAdapter(new Home_GradviewAdapter(list1, YuanneijiaoliuActivity.this));
            }
            if (j == 1) {
                gv.setAdapter(new Home_GradviewAdapter(list2, YuanneijiaoliuActivity.this));
            }
            // A final copy of the loop index lets the click listener choose list1 or list2 for the
            // grid it is attached to.
            final int page = j;
            gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    String key;
                    if (page == 0) {
                        key = list1.get(i);
                    } else {
                        key = list2.get(i);
                    }
                    if (!key.equals("delete")) {
                        // The builder is created from the current Editable, so spans already in
                        // the field are carried along when the decoded emoji is appended and the
                        // field is reset.
                        SpannableStringBuilder ssb = new SpannableStringBuilder(contentEt.getText());
                        ssb.append(UnicodeParser.decode(key, YuanneijiaoliuActivity.this));
                        contentEt.setText(ssb);
                        // The cursor is moved to the end only when the field has focus.
                        if (contentEt.hasFocus()) {
                            contentEt.setSelection(ssb.length());
                        }
                    }
                    if(key.equals("delete")){
                        // The delete key removes the last six characters when at least six exist.
                        // For example, a 10-character text becomes its first 4 characters, and
                        // anything shorter is left unchanged.
                        if(contentEt.getText().toString().length() >= 6){
                            SpannableStringBuilder ssb = new SpannableStringBuilder(contentEt.getText());
                            contentEt.setText(ssb.subSequence(0,ssb.length()-6));
                        }
                    }
                }
            });


            mLists.add(gv);
        }
        MyAdapter adapter = new MyAdapter();
        vg_emoji.setAdapter(adapter);
        vg_emoji.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    dot1.setImageResource(R.mipmap.dot_enable);
                    dot2.setImageResource(R.mipmap.dot_normal);
                } else {
                    dot1.setImageResource(R.mipmap.dot_normal);
                    dot2.setImageResource(R.mipmap.dot_enable);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }


    @Override
    public void addImage(View view) {
        if (photoWarpView.getChildCount() > 0) {
            UIHelper.toast(this, "目前只支持添加一张图片!");
            return;
        }
        super.addImage(view);
    }

    /**
     * Inserts one source at the front of imgsList, skipping values StringUtils.isNull rejects and
     * sources already present. Callers walk their batch from last to first: for a batch [a, b, c]
     * the inserts go c, b, a, so imgsList starts [a, b, c] followed by what it held before.
     */
    private void addImg(String imgPath) {
        if (imgsList == null) {
            return;
        }
        if (StringUtils.isNull(imgPath)) {
            return;
        }
        if (!imgsList.contains(imgPath)) {
            imgsList.add(0, imgPath);
        }
    }

    /**
     * Reads one page of cached messages for the pair (userId, addUserID), newest first, using
     * LIMIT offset,count. With pageIndex 3 and numperpage "10" the offset is (3-1)*10 = 20, so
     * rows 21–30 by descending msgtime are returned. Returns null when the page is empty or any
     * step throws, otherwise a list newest-first; the img column of each row is also fed into
     * imgsList.
     */
    public List<Msger> getDatasFromSqlite() {
        DatabaseHelper dbHelper = null;
        SQLiteDatabase db;
        Cursor rec = null;
        List<Msger> list = new ArrayList<Msger>();
        try {
            dbHelper = new DatabaseHelper(this, getString(R.string.dbname));
            db = dbHelper.getWritableDatabase();
            String sql = "select * from table_msg where myid=? and herid=? order by msgtime desc  limit ?,?";
            rec = db.rawQuery(sql, new String[]{userId, addUserID, ((pageIndex - 1) * StringUtils.StrToInt(numperpage)) + "", numperpage});
            // An empty page returns null rather than an empty list; showDataFromSqlite treats both
            // the same way and hides the header.
            if (rec != null && rec.getCount() <= 0) {
                rec.close();
                return null;
            }
            List<String> imgsListTemp = new ArrayList<String>();
            while (rec.moveToNext()) {
                Msger msger = new Msger();
                msger.setMsg_id(rec.getString(rec.getColumnIndex("msgid")));
                msger.setMyid(rec.getString(rec.getColumnIndex("myid")));
                msger.setHerid(rec.getString(rec.getColumnIndex("herid")));
                msger.setAdd_userid(rec.getString(rec.getColumnIndex("adduserid")));
                msger.setAdd_user_name(rec.getString(rec.getColumnIndex("addusername")));
                msger.setMsg_type(rec.getString(rec.getColumnIndex("msgtype")));
                msger.setMsg_time(rec.getString(rec.getColumnIndex("msgtime")));
                msger.setSex(rec.getString(rec.getColumnIndex("sex")));
                msger.setPhoto(rec.getString(rec.getColumnIndex("photo")));
                msger.setText(rec.getString(rec.getColumnIndex("texts")));
                msger.setImg(rec.getString(rec.getColumnIndex("img")));
                imgsListTemp.add(rec.getString(rec.getColumnIndex("img")));
                msger.setEmbed(rec.getString(rec.getColumnIndex("embed")));
                list.add(msger);
            }
            // Reverse walk so addImg keeps this page's order at the front of imgsList.
            for (int i = imgsListTemp.size() - 1; i >= 0; i--) {
                addImg(imgsListTemp.get(i));
            }
            if (rec != null) {
                rec.close();
            }
        } catch (Exception e) {
            list = null;
            Logger.d(e);
        } finally {
            if (rec != null) {
                rec.close();
            }
            if (dbHelper != null) {
                dbHelper.close();
            }
        }
        return list;
    }

    /**
     * Turns a newest-first Msger list into rows ordered oldest first (by walking from the end) and
     * prepends them to jllist, using the same keys readJiaoliu produces. The comma-separated img
     * and embed columns become lists of maps under imgsrc and embedsrc; for example "a,b" yields
     * two maps. It then decides whether to offer "load more" and where to scroll.
     */
    public void showDataFromSqlite(List<Msger> list) {
        if (list == null || list.size() == 0) {
            ynjlRichListView.hideHeaderView();
            return;
        }
        if (refresh) {
            jllist.clear();// 先清除掉
            refresh = false;
        }
        List listmsg = new ArrayList();
        for (int i = list.size() - 1; i >= 0; i--) {
            Msger msger = list.get(i);
            Hashtable htjl = new Hashtable();
            htjl.put("add_userid", msger.getAdd_userid());
            htjl.put("instant_message_id", msgFlag + msger.getMsg_id());
            htjl.put("instant_message_type", msger.getMsg_type());
            htjl.put("add_time", msger.getMsg_time());
            htjl.put("add_user", msger.getAdd_user_name());
            htjl.put("user_sex", msger.getSex());
            htjl.put("user_photo", msger.getPhoto());
            htjl.put("text", msger.getText());
            String imgurl = msger.getImg();
            if (StringUtils.isNull(imgurl) && imgurl.indexOf(",") <= 0) {
                htjl.put("images", "");
            } else {
                String[] imgs = imgurl.split(",");
                List listimg = new ArrayList();
                for (int m = 0; m < imgs.length; m++) {
                    Hashtable htimg = new Hashtable();
                    htimg.put("imgsrc", imgs[m].substring(0, imgs[m].length()));
                    listimg.add(htimg);
                }
                htjl.put("images", listimg);
            }

            imgurl = msger.getEmbed();
            if (StringUtils.isNull(imgurl) && imgurl.indexOf(",") <= 0) {
                htjl.put("embeds", "");
            } else {
                String[] imgs = imgurl.split(",");
                List listimg = new ArrayList();
                for (int m = 0; m < imgs.length; m++) {
                    Hashtable htimg = new Hashtable();
                    htimg.put("embedsrc", imgs[m]);
                    listimg.add(htimg);
                }
                htjl.put("embeds", listimg);
            }

            listmsg.add(htjl);
        }
        jllist.addAll(0, listmsg);
        baseAdapter.setDatas(sharedPreferences.getString("", ""), jllist);
        // The cache cannot report a page total, so a full page (size equal to or above numperpage)
        // is taken as a sign that older rows may exist and the header is shown.
        if (StringUtils.StrToInt(numperpage) <= list.size()) {
            ynjlRichListView.showHeaderView();
            headerMoreBtn.setEnabled(true);
            headerMoreBtn.setText("点击加载更多");
        } else {
            ynjlRichListView.hideHeaderView();
        }
        // Page one scrolls to the last row. For later pages the index is jllist.size() -
        // (pageIndex-1)*numperpage: after a third page of 5 rows on top of 20, that is 25 - 20 =
        // 5, the first row after the five just prepended.
        if (pageIndex == 1) {
            ynjlRichListView.setSelection(jllist.size());
        }
        if (pageIndex > 1) {
            ynjlRichListView.setSelection(jllist.size() - (pageIndex - 1) * StringUtils.StrToInt(numperpage));
        }
        UIHelper.closeProgressDialog();
    }

    @Override
    public void comfirmImage(String path) {
        super.comfirmImage(path);
        postAddYuanlly();
    }

    /**
     * Pull-to-refresh goes back to page one, marks the next load to replace jllist, drops the
     * collected image sources and reloads.
     */
    private PullAddHeadListView.OnRefreshListener onRefreshListener =
            new PullAddHeadListView.OnRefreshListener() {
                public void onRefresh() {
                    pageIndex = 1;
                    refresh = true;
                    imgsList.clear();
                    loadDatas();
                }
            };

    /**
     * Offline it shows the cached page straight away. Online it shows the optional progress
     * dialog, spins refimg, and calls the one-to-one service when messagetype is "0" (sending
     * add_userid) or the typed service otherwise (sending instant_message_type). messagetype must
     * already be set by init. A statusCode of "0" hands the response to readJiaoliu; parse errors
     * and failures fall back to the cached page.
     */
    public void loadDatas() {
        if (!Networkstate.isNetworkAvailable(this)) {
            showDataFromSqlite(getDatasFromSqlite());
        } else {
            // isShowProgressDialog is inherited; the refresh broadcast clears it for a quiet
            // reload, and the finally block below sets it back to true.
            if (isShowProgressDialog)
                UIHelper.showProgressDialog(this);
            refimg.startAnimation(AnimationUtils.loadAnimation(this, R.anim.rotate3602));
            Map<String, String> params = new HashMap<>();
            params.put("receive_userid", addUserID);
            params.put("numperpage", numperpage);
            // The badge text "99+" is not a number, so it is sent as "100".
            if ("99+".equals(unreadcount)) {
                unreadcount = "100";
            }
            params.put("num", unreadcount);
            params.put("currentpage", pageIndex + "");
            params.put("usertype", sharedPreferences.getString("USER_TYPE", "-1"));
            if (messagetype.equals("0")) {
                params.put("service", "messageMobileBP.getInstantMessageOneToOne");
                params.put("add_userid", userId);
            } else {
                params.put("instant_message_type", messagetype);
                params.put("service", "messageMobileBP.getInstantMessage");
            }
            ApiClient.getGeneralJson(this, params, new ApiCallback() {

                @Override
                public void onSuccess(JSONModel jsonModel) {
                }

                @Override
                public void onSuccessToJson(JSONObject jsonobject) {
                    try {
                        // A non-zero status undoes the page step so the next "load more" asks for
                        // the same page again: a failed request for page 3 leaves pageIndex at 2.
                        // Page one is never rolled back below 1.
                        if (!"0".equals(jsonobject.getString("statusCode"))) {
                            if (pageIndex > 1) {
                                pageIndex = pageIndex - 1;
                            }
                            headerMoreBtn.setEnabled(true);
                            headerMoreBtn.setText("点击加载更多");
                            return;
                        }
                        readJiaoliu(jsonobject);
                        // After a successful load with unread messages, types "0" and "8" send the
                        // IS_READ action with the caller's flag extra, and all other types send
                        // QUN_IS_READ with the group id. unreadcount is then zeroed so later pages
                        // do not repeat the broadcast.
                        if (!StringUtils.isNull(unreadcount) && !"0".equals(unreadcount)) {
                            if (messagetype.equals("0") || messagetype.equals("8")) {
                                Intent bi = new Intent("com.elvifen.eduapp.IS_READ");
                                bi.putExtra("name", getIntent().getStringExtra("flag"));
                                bi.putExtra("unread", unreadcount);
                                sendBroadcast(bi);
                            } else {
                                Intent bi = new Intent("com.elvifen.eduapp.QUN_IS_READ");
                                bi.putExtra("id", addUserID);
                                bi.putExtra("unread", unreadcount);
                                sendBroadcast(bi);
                            }
                            unreadcount = "0";//消除红点
                        }
                    } catch (JSONException e) {
                        Logger.d(e);
                        showDataFromSqlite(getDatasFromSqlite());
                    } finally {
                        UIHelper.closeProgressDialog();
                        refimg.clearAnimation();
                        isShowProgressDialog = true;
                    }
                }

                @Override
                public void onFail() {
                    headerMoreBtn.setEnabled(true);
                    headerMoreBtn.setText("点击加载更多");
                    showDataFromSqlite(getDatasFromSqlite());
                    refimg.clearAnimation();
                    UIHelper.closeProgressDialog();
                    UIHelper.showTip(YuanneijiaoliuActivity.this, getResources().getString(R.string.service_error));
                }
            });
        }
    }

    /**
     * The background photo update in readJiaoliu takes a copy of this field when its thread is
     * started.
     */
    List listmsg = null;

    /**
     * Validates that the response carries instantmessagelst, then builds one row per message.
     * One-to-one threads take sex and photo from add_sex/add_photo, and other threads from
     * user_sex/user_photo. mimages is comma-joined with no trailing comma, while membeds gets a
     * comma after every entry: images [x, y] give "x,y" and embeds [p, q] give "p,q,". The rows
     * are then cached, prepended and shown, and the header is driven by the server's pagenum.
     */
    public void readJiaoliu(JSONObject jsonobject) {
        try {
            if (!StringUtils.validateResult(jsonobject, "instantmessagelst")) {
                UIHelper.closeProgressDialog();
                UIHelper.showTip(YuanneijiaoliuActivity.this, getResources().getString(R.string.searcherror));
                return;
            }

            JSONObject message = jsonobject.getJSONObject("message");
            JSONArray jsonArray = message.getJSONArray("instantmessagelst");
            // Cleared only after validation passes, so a rejected response leaves the current rows
            // on screen.
            if (refresh) {
                jllist.clear();// 先清除掉
                refresh = false;
            }

            listmsg = new ArrayList();
            List<String> imgsListTemp = new ArrayList<String>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                Hashtable htjl = new Hashtable();
                htjl.put("add_userid", jsonObject.get("add_userid"));
                htjl.put("instant_message_id", msgFlag + jsonObject.get("instant_message_id"));
                htjl.put("receive_user", jsonObject.get("receive_user"));
                htjl.put("receive_userid", jsonObject.get("receive_userid"));
                htjl.put("instant_message_type", jsonObject.get("instant_message_type"));
                htjl.put("add_time", jsonObject.get("add_time"));
                htjl.put("add_user", jsonObject.get("add_user"));
                // One-to-one responses name the sender fields add_sex/add_photo; other types use
                // user_sex/user_photo, and both are stored under the same row keys.
                if (messagetype.equals("0")) {
                    htjl.put("user_sex", jsonObject.get("add_sex"));
                    htjl.put("user_photo", jsonObject.get("add_photo"));
                } else {
                    htjl.put("user_sex", jsonObject.get("user_sex"));
                    htjl.put("user_photo", jsonObject.get("user_photo"));
                }
                JSONObject contexts = jsonObject.getJSONObject("context");
                String mimages = "";
                String membeds = "";
                htjl.put("text", contexts.get("text"));
                JSONArray jsonArrayc = contexts.getJSONArray("images");
                List listimg = new ArrayList();
                for (int m = 0; m < jsonArrayc.length(); m++) {
                    Hashtable htimg = new Hashtable();
                    JSONObject jsonimg = jsonArrayc.getJSONObject(m);
                    htimg.put("imgsrc", jsonimg.get("src"));
                    mimages += jsonimg.get("src").toString();
                    if (m != jsonArrayc.length() - 1) {
                        mimages += ",";
                    }
                    listimg.add(htimg);
                    imgsListTemp.add(jsonimg.get("src").toString());
                }
                if (listimg.size() > 0) {
                    htjl.put("images", listimg);
                } else {
                    htjl.put("images", "");
                }
                // herid and myid are stored on each row so that the batch insert below can write
                // them to table_msg.
                if (StringUtils.isNull(addUserID)) {
                    htjl.put("herid", "");
                } else {
                    htjl.put("herid", addUserID);
                }
                htjl.put("myid", userId);

                JSONArray jsonArraye = contexts.getJSONArray("embed");
                List listembed = new ArrayList();
                for (int m = 0; m < jsonArraye.length(); m++) {
                    Hashtable htembed = new Hashtable();
                    JSONObject jsonimg = jsonArraye.getJSONObject(m);
                    htembed.put("embedsrc", jsonimg.get("src"));
                    membeds += jsonimg.get("src").toString() + ",";
                    listembed.add(htembed);
                }
                if (listembed.size() > 0) {
                    htjl.put("embeds", listembed);
                } else {
                    htjl.put("embeds", "");
                }
                htjl.put("membeds", membeds);
                htjl.put("mimages", mimages);

                listmsg.add(htjl);
            }


            // Reverse walk so addImg keeps this response's image order at the front of imgsList.
            for (int i = imgsListTemp.size() - 1; i >= 0; i--) {
                addImg(imgsListTemp.get(i));
            }

            final List batch = listmsg;
            // The user photo update runs on a new thread, while the batch message insert runs
            // synchronously on the calling thread before the rows reach the adapter.
            new Thread(new Runnable() {
                public void run() {
                    dbOperation.execUpdateUserPhoto(YuanneijiaoliuActivity.this, batch);
                }
            }).start();
            isLoadCache = dbOperation.execBatchMsgSQL(this, listmsg);
            jllist.addAll(0, listmsg);
            baseAdapter.setDatas(sharedPreferences.getString("", ""), jllist);
            // Unlike the cache path, the server reports pagenum, so the header is offered only
            // while pages remain beyond pageIndex.
            if (pageIndex < message.getInt("pagenum")) {
                ynjlRichListView.showHeaderView();
                headerMoreBtn.setEnabled(true);
                headerMoreBtn.setText("点击加载更多");
            } else {
                ynjlRichListView.hideHeaderView();
            }
            if (pageIndex == 1) {
                ynjlRichListView.setSelection(jllist.size());
            }
            // Same scroll rule as the cache path: keep the first previously visible row in place
            // after older rows are prepended.
            if (pageIndex > 1) {
                Log.d("jw", "====pageIndex===" + pageIndex);
                ynjlRichListView.setSelection(jllist.size() - (pageIndex - 1) * StringUtils.StrToInt(numperpage));
            }
            UIHelper.closeProgressDialog();
        } catch (JSONException e1) {
            UIHelper.closeProgressDialog();
            UIHelper.showTip(YuanneijiaoliuActivity.this, getResources().getString(R.string.data_error));
        }


    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.yuannjlback_btn) {
            // Back broadcasts the class action with data "update" and sets RESULT_OK before
            // finishing, so both listeners and the caller learn that the thread may have changed.
            Intent intent = new Intent(action);
            intent.putExtra("data", "update");
            sendBroadcast(intent);
            //添加返回
            setResult(RESULT_OK);
            finish();
        }
        if (id == R.id.refnew) {
            // The refresh icon reloads page one and replaces the current rows.
            refresh = true;
            pageIndex = 1;
            isLoadCache = false;
            loadDatas();
        }

        if (id == R.id.voice_add) {
            //语音按钮状态更改
            if (voice_addcount == 0) {
                voiceBtn.setVisibility(View.VISIBLE);
                contentEt.setVisibility(View.GONE);
                postBtn.setBackgroundResource(R.drawable.jiaoliutext);
                postBtn.setTextColor(getResources().getColor(R.color.darkgray));
                postBtn.setClickable(false);
                voice_addcount = 1;
                voiceIconadd.setImageResource(R.drawable.chatting_setmode_keyboard_btn);
            } else {
                voice_addcount = 0;
                voiceBtn.setVisibility(View.GONE);
                contentEt.setVisibility(View.VISIBLE);
                postBtn.setBackgroundResource(R.drawable.cancleloginbutton);
                postBtn.setTextColor(getResources().getColor(R.color.white));
                postBtn.setClickable(true);
                voiceIconadd.setImageResource(R.drawable.chatting_setmode_voice_btn);
            }
        }

        if (id == R.id.header_more_btn) {
            // The button stays disabled until a response re-enables it: a non-zero status, a
            // failure, or a readJiaoliu run that shows the header again.
            pageIndex = pageIndex + 1;
            headerMoreBtn.setText("正在加载更多...");
            headerMoreBtn.setEnabled(false);
            loadDatas();
        }

        if (id == R.id.ynjladdpost_btn) {
            // Sending also closes the emoji panel and resets its toggle.
            ll_emoji.setVisibility(View.GONE);
            isEmoji = true;
            postAddYuanlly();
        }

        if (id == R.id.result_voice_view) {
            // An AnimationDrawable on the icon means the clip is currently playing, so a tap stops
            // it; otherwise the tap plays voiceFile and starts the animation.
            Drawable drawable = voiceIconIv.getDrawable();
            if (drawable instanceof AnimationDrawable) {
                voicePlayer.cancel();
                voiceIconIv.setImageResource(R.drawable.chat_to_voice_icon);
            } else {
                voicePlayer.play(voiceFile);
                voiceIconIv.setImageResource(R.drawable.voice_animation);
                AnimationDrawable d = (AnimationDrawable) voiceIconIv.getDrawable();
                d.start();
            }
        }
    }

    private void showVocieWindow() {
        // Both helpers check isShowing first, so repeated touch events neither show the popup
        // twice nor dismiss it twice.
        if (!voicePopupWindow.isShowing()) {
            voicePopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        }
    }

    private void closeVoiceWindow() {
        if (voicePopupWindow.isShowing()) {
            voicePopupWindow.dismiss();
        }
    }


    /**
     * Collects attachments under the part name "file": each photoWarpView child's tag path, plus
     * voiceFile when the voice preview is visible. The text goes through ParseEmojiMsgUtil then
     * UnicodeParser.encode, and nothing is sent when both the text and the file list are empty. On
     * statusCode "0" the composer returns to text mode, attachments are cleared, paging is reset,
     * and the same response is passed to readJiaoliu; it must therefore carry instantmessagelst,
     * or the search error tip is shown.
     */
    private void postAddYuanlly() {
        //发送
        List<FileModel> files = new ArrayList<>();
        // This local count shadows the field of the same name.
        int count = photoWarpView.getChildCount();

        for (int i = 0; i < count; i++) {
            View v = photoWarpView.getChildAt(i);
            String path = (String) v.getTag();
            com.orhanobut.logger.Logger.d(path);
            files.add(new FileModel("file", new File(path)));
        }

        if (resultVoiceView.getVisibility() == View.VISIBLE) {
            files.add(new FileModel("file", new File(voiceFile)));
        }
        String content = ParseEmojiMsgUtil.convertToMsg1(contentEt.getText(), this);
        content = UnicodeParser.encode(content);
        if ("".equals(content) && files.size() == 0) {
            UIHelper.showTip(this, "您还没有输入内容！");
        } else {
            UIHelper.showProgressDialog(this);
            Map<String, String> params = new HashMap<>();
            params.put("instant_message_content", content);
            params.put("instant_message_type", messagetype);
            params.put("add_userid", userId);
            params.put("usertype", sharedPreferences.getString("USER_TYPE", null));
            params.put("add_user", sharedPreferences.getString("NAME", null));
            params.put("receive_user", qname);
            params.put("receive_userid", addUserID);
            params.put("service", "messageMobileBP.saveInstantMessage");
            ApiClient.getGeneralJson(this, params, files, new ApiCallback() {
                @Override
                public void onSuccessToJson(JSONObject jsonobject) {
                    UIHelper.closeProgressDialog();
                    try {
                        if ("0".equals(jsonobject.getString("statusCode"))) {
                            setResult(RESULT_OK);
                            photoWarpView.removeAllViews();
                            if (resultVoiceView.getVisibility() != View.GONE) {
                                voicePlayer.cancel();
                                resultVoiceView.setVisibility(View.GONE);
                            }
                            // Setting refresh and page one before readJiaoliu makes the response
                            // replace jllist instead of being prepended to it.
                            refresh = true;
                            pageIndex = 1;
                            contentEt.setText("");
                            voice_addcount = 0;
                            voiceBtn.setVisibility(View.GONE);
                            contentEt.setVisibility(View.VISIBLE);
                            postBtn.setBackgroundResource(R.drawable.cancleloginbutton);
                            postBtn.setTextColor(getResources().getColor(R.color.white));
                            postBtn.setClickable(true);
                            voiceIconadd.setImageResource(R.drawable.chatting_setmode_voice_btn);
                            imgsList.clear();
                            readJiaoliu(jsonobject);
                        } else {
                            UIHelper.showTip(YuanneijiaoliuActivity.this, "发送失败！");
                        }
                    } catch (JSONException e) {
                        UIHelper.closeProgressDialog();
                        UIHelper.showTip(YuanneijiaoliuActivity.this, getResources().getString(R.string.data_error));
                    }
                }

                @Override
                public void onSuccess(JSONModel jsonModel) {

                }

                @Override
                public void onFail() {
                    UIHelper.closeProgressDialog();
                    UIHelper.showTip(YuanneijiaoliuActivity.this, getResources().getString(R.string.service_error));
                }
            }, new DataProcessListener() {
                @Override
                public void onProcessChange(final float percent) {
                    // Upload progress is posted through the inherited handler so the dialog text
                    // is updated from that handler's thread rather than the upload callback's.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            UIHelper.updateProgressDialog("已完成" + StringUtils.getPercentDesc(percent) + "%");
                        }
                    });
                }
            });

        }
    }

    @Override
    public void onRecordStartLoading() {
    }

    @Override
    public void onRecordStart() {
    }

    @Override
    public void onRecordFinish(String file) {
        voiceFile = file;
        resultVoiceView.setVisibility(View.VISIBLE);
        int seconds = VoiceHelper.getVoiceSeconds(file);
        resultVoiceSecondsTv.setText(StringUtils.getVoiceSecondDesc(seconds));
        postAddYuanlly();
    }

    @Override
    public void onRecordCancel() {
    }

    @Override
    public void onRecordVoiceChange(int v) {
        double percent = 0;
        if (v > 100) {
            percent = v / 10000D + 0.1f;
            if (percent > 1d) {
                percent = 1d;
            }
        }
        if (percent > 0) {
            microphoneImageView.setVoicePercent(percent);
        }
    }

    @Override
    public void onTimeChange(int seconds) {
        voiceSecondsTv.setText(StringUtils.getVoiceSecondDesc(seconds));
    }

    @Override
    public void onRecordError() {
    }

    @Override
    public void onTooShoot() {
    }

    @Override
    public void onCancel(String filepath) {
        voiceIconIv.setImageResource(R.drawable.chat_to_voice_icon);
        int seconds = VoiceHelper.getVoiceSeconds(voiceFile);
        resultVoiceSecondsTv.setText(StringUtils.getVoiceSecondDesc(seconds));
    }

    @Override
    public void onComplete(String filepath) {
        voiceIconIv.setImageResource(R.drawable.chat_to_voice_icon);
        int seconds = VoiceHelper.getVoiceSeconds(voiceFile);
        resultVoiceSecondsTv.setText(StringUtils.getVoiceSecondDesc(seconds));
    }

    @Override
    public void onError(String filepath) {
        voiceIconIv.setImageResource(R.drawable.chat_to_voice_icon);
        int seconds = VoiceHelper.getVoiceSeconds(voiceFile);
        resultVoiceSecondsTv.setText(StringUtils.getVoiceSecondDesc(seconds));
    }

    @Override
    public void onVolumeChange(float volume) {
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // This local shadows the static action constant inside this method.
        int action = motionEvent.getAction();
        if (view.getId() == R.id.voice_btn) {
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    recordManager.cancel();
                    recordManager.startRecord();

                    showVocieWindow();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    recordManager.stopRecord();
                    closeVoiceWindow();
                    break;
            }
        }
        return false;
    }


    /**
     * Serves the emoji GridViews: instantiateItem adds the page's grid to the container and
     * returns that same view as the key, which is why isViewFromObject can compare by identity.
     */
    public class MyAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mLists == null ? 0 : mLists.size();
        }

        //View是否来自该对象
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        //添加
        public Object instantiateItem(ViewGroup container, int position) {

            container.addView(mLists.get(position));
            return mLists.get(position);
        }

        //销毁
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(mLists.get(position));
        }

    }

    private IntentFilter intentFilterjl = new IntentFilter();
    /**
     * A REFRESH_MSG whose rid matches this thread triggers a reload without the progress dialog.
     * The list view's refresh listener, set in init, is the code that resets paging and calls
     * loadDatas.
     */
    private BroadcastReceiver broadcastReceiverjl = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.elvifen.eduapp.REFRESH_MSG")) {
                String id = intent.getExtras().getString("rid");
                if (addUserID.equals(id)) {
                    isLoadCache = false;
                    isShowProgressDialog = false;
                    ynjlRichListView.requestRefresh();//更新ui
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        baseAdapter.stop();
        unregisterReceiver(broadcastReceiverjl);
    }

    public void togroup(View v) {
        // Opens the group list for this thread, passing its id, name and type, with a left-push
        // transition.
        Intent intent = new Intent(YuanneijiaoliuActivity.this, MainGroupListActivity.class);
        intent.putExtra("id", addUserID);
        intent.putExtra("name", qname);
        intent.putExtra("type", messagetype);
        startActivity(intent);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * Path of the last recorded clip; onRecordFinish sets it, and posting, playback and duration
     * display all read it.
     */
    private String voiceFile;
    private VoicePlayer voicePlayer = VoicePlayer.getInstance();

    /**
     * Reads the qjlid, qjlname, unreadcount, qjltype and bgcolor extras, switches msgFlag to "d"
     * and hides the group icon for one-to-one threads, and registers the refresh receiver. It then
     * wires every view, builds the emoji pages and finally asks the list to refresh. getExtras
     * must be non-null here, because every extra is read through it.
     */
    private void init() {
        backBtn = findViewById(R.id.yuannjlback_btn);
        backBtn.setOnClickListener(this);
        refimg = (ImageView) findViewById(R.id.refnew);
        refimg.setOnClickListener(this);
        dbOperation = new DatabaseOperation();
        addUserID = getIntent().getExtras().getString("qjlid");
        qname = getIntent().getExtras().getString("qjlname");
        unreadcount = getIntent().getExtras().getString("unreadcount");
        Logger.d("unreadcount==" + unreadcount);
        messagetype = getIntent().getExtras().getString("qjltype");
        if ("0".equals(messagetype)) {
            msgFlag = "d";
            ((ImageView) findViewById(R.id.group)).setVisibility(View.INVISIBLE);
        }

        intentFilterjl.addAction("com.elvifen.eduapp.REFRESH_MSG");
        registerReceiver(broadcastReceiverjl, intentFilterjl);

        voiceIconadd = (ImageView) findViewById(R.id.voice_add);
        voiceIconadd.setOnClickListener(this);
        postBtn = (Button) findViewById(R.id.ynjladdpost_btn);
        iv_img = (ImageView) findViewById(R.id.iv_img);
        ll_emoji = (LinearLayout) findViewById(R.id.ll_emoji);
        emoji_add = (ImageView) findViewById(R.id.emoji_add);
        // setInfo runs before contentEt is assigned; this works because its click listener reads
        // contentEt only when a key is tapped.
        setInfo();
        //表情
        emoji_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isEmoji) {
                    ll_emoji.setVisibility(View.VISIBLE);
                    isEmoji = false;
                } else {
                    ll_emoji.setVisibility(View.GONE);
                    isEmoji = true;
                }
            }
        });
        postBtn.setOnClickListener(this);
        contentEt = (EditText) findViewById(R.id.ynjlcontent_et);
        contentEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!s.toString().equals("")) {
                    iv_img.setVisibility(View.GONE);
                    postBtn.setVisibility(View.VISIBLE);
                } else {
                    iv_img.setVisibility(View.VISIBLE);
                    postBtn.setVisibility(View.GONE);
                }
            }
        });
        voiceIconIv = (ImageView) findViewById(R.id.voice_icon_iv);
        resultVoiceView = findViewById(R.id.result_voice_view);
        resultVoiceView.setOnClickListener(this);
        resultVoiceSecondsTv = (TextView) findViewById(R.id.result_voice_seconds_tv);
        voiceBtn = findViewById(R.id.voice_btn);
        voiceBtn.setOnClickListener(this);
        voiceBtn.setOnTouchListener(this);
        voiceView = getLayoutInflater().inflate(R.layout.voice_window, null);
        voiceSecondsTv = (TextView) voiceView.findViewById(R.id.voice_seconds);
        microphoneImageView = (MicrophoneImageView) voiceView.findViewById(R.id.microphone_image_view);
        voicePopupWindow = new PopupWindow(voiceView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        recordManager.setVoiceVolumeListener(this);
        voicePlayer.setVoicePlayerListener(this);
        ynjltext = (TextView) findViewById(R.id.ynjl_title);
        ynjltext.setText(qname);
        sharedPreferences = this.getSharedPreferences("ELVIFEN_NEWAPP_SP", MODE_PRIVATE);
        // userId is sent as add_userid and used as myid in the cache query, so it must be read
        // before the first load.
        userId = sharedPreferences.getString("", "");
        headerView = getLayoutInflater().inflate(R.layout.pulladdhead, null);
        headerMoreBtn = (Button) headerView.findViewById(R.id.header_more_btn);
        headerMoreBtn.setOnClickListener(this);
        ynjlRichListView = (PullAddHeadListView) findViewById(R.id.ynjllist_view);
        String bg = getIntent().getExtras().getString("bgcolor");
        if (!StringUtils.isNull(bg)) {
            ynjlRichListView.setBackgroundColor(Color.parseColor(bg));
        }
        baseAdapter = new YuanneijiaoliuAdapter(this, new ArrayList(),
                ynjlRichListView, getIntent().getExtras().getString("bgcolor"), imgsList);
        ynjlRichListView.setOnRefreshListener(onRefreshListener);
        ynjlRichListView.addHeaderView(headerView);
        ynjlRichListView.setAdapter(baseAdapter);
        ynjlRichListView.setDivider(null);
        ynjlRichListView.hideHeaderView();
        // The refresh request comes last, after the adapter, header and refresh listener are
        // attached, so the first load has everything it needs.
        ynjlRichListView.requestRefresh();
    }

    //判断是否中文
    public boolean isChina(String data) {
        Pattern pattern = Pattern.compile("[\u4e00-\u9fa5]+");
        return pattern.matcher(data).matches();
    }


}
