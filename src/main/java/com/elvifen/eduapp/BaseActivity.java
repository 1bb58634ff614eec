/*
 * Base class for every screen. It registers the screen with AppManager for its lifetime, reads the
 * login role from the shared preferences file, and fills @ViewInject fields whenever a layout is
 * set. Paging works like this: onRefresh and onLoadMore set pageNo and call the subclass's
 * loadListData, whose reply is expected to go to dealListResult, which fills dataList and hands it
 * to baseAdapter. Photo picking is a chain of activity results: camera or gallery, then
 * ImageConfirmViewActivity, then a thumbnail appended to photoWarpView. onActivityResult routes
 * every step, using the private request codes 1 to 3 alongside 5 and 6.
 */
package com.elvifen.eduapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.elvifen.eduapp.activity.ImageConfirmViewActivity;
import com.elvifen.eduapp.adapter.MyBaseAdapter;
import com.elvifen.eduapp.config.CaseJSONObject;
import com.elvifen.eduapp.config.Urls;
import com.elvifen.eduapp.db.DatabaseOperation;
import com.elvifen.eduapp.models.VersionModel;
import com.elvifen.eduapp.ui.SliderScrollView;
import com.elvifen.eduapp.ui.listview.RefreshListView;
import com.elvifen.eduapp.utils.AndroidUtil;
import com.elvifen.eduapp.utils.AsyncImageLoader;
import com.elvifen.eduapp.utils.BitmapProvider;
import com.elvifen.eduapp.utils.DateFormat;
import com.elvifen.eduapp.utils.DisplayUtil;
import com.elvifen.eduapp.utils.FileUtils;
import com.elvifen.eduapp.utils.StringUtils;
import com.elvifen.eduapp.utils.SystemUtils;
import com.elvifen.eduapp.utils.UIHelper;
import com.elvifen.eduapp.utils.UpdateManager;
import com.lidroid.xutils.ViewUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 全部界面的基类：顶部栏、搜索框、下拉列表（RefreshListView）分页、下拉框、选图拍照、附件下载、
 * 数据缓存，以及布局里 android:onClick 指向的回调（back、imgbtnLeft、imgbtnRight、sure、sure2、search、addImage）。
 * 子界面以请求码 5 / 6 打开的界面返回 RESULT_OK 时回调 needRefresh() / needRefresh2(data)。
 */
public class BaseActivity extends Activity implements RefreshListView.IXListViewListener {

	/** servicecode/method/args 类请求（HttpUtilsFinal）的参数名 */
	public static final String SERVICE_CODE = "servicecode";
	public static final String METHOD = "method";
	public static final String ARGS = "args";
	/** 偏好里多条记录（账号、学校）之间 / 一条记录各字段之间的分隔符 */
	public static final String tempCountFlag = "##";
	public static final String tempFlag = "@@";

	/** 选图、拍照、确认图片的请求码 */
	private static final int REQUEST_TAKE_PHOTO = 1, REQUEST_COMFIRM_IMAGE = 2, REQUEST_SELECT_IMAGE = 3;

	/**
	 * Refers to the subclass instance, so anonymous listeners can use it as a Context or Activity.
	 */
	public Activity activity = this;
	public SharedPreferences base_sharedPreferences;
	/**
	 * Created with the activity on its main thread, so posted runnables run on the UI thread;
	 * comfirmImage uses it to scroll after layout.
	 */
	public Handler handler = new Handler();
	public InputMethodManager inputManager;
	/** 为 false 时列表加载不弹进度框 */
	public boolean isShowProgressDialog = true;
	/** 由登录保存的 USER_TYPE 得出：1 老师，2 学生，3 家长 */
	public boolean isTeacher, isStudent, isParent;
	/** 搜索框清空后的搜索次数（通讯录类界面用） */
	public int intserach = 0;

	public View top_back_btn;
	public TextView top_title_txt;
	public Button top_imgbtnl, top_imgbtnr, top_sure_btn, top_sure2_btn;
	public EditText search_value_edt;
	public View search_clear_btn, ser_btn;

	public RefreshListView listview_refresh;
	public MyBaseAdapter<Map<String, Object>> baseAdapter;
	public List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
	/**
	 * pageNo is 1-based and always names the page being loaded; pageNum is the page size.
	 */
	public int pageNo = 1, pageNum = 10;

	/** 选图：照片缩略图放在 photoWarpView 里，tag 为文件路径 */
	public LinearLayout photoWarpView;
	public HorizontalScrollView horizontalScrollView;
	/**
	 * Pixel sizes computed in initImageDeal from 60dp and 5dp; they stay 0 until then.
	 */
	public int simpleImageSize, marginRight;
	/**
	 * Thumbnail last clicked; the shared delete dialog removes whichever view this holds when the
	 * user confirms.
	 */
	public View currentImage;
	public AlertDialog selectPhotoDialog, deleteImageDialog;
	/**
	 * Set by takePhoto; onActivityResult checks the file exists before opening the confirm screen.
	 */
	public File tempFile;
	public String tempFilePath;
	public View.OnClickListener imageClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			currentImage = v;
			showDeleteImageDialog();
		}
	};

	public PopupWindow menuPopupWindow;
	public SliderScrollView mainScroll;
	public UpdateManager updateManager;
	public VersionModel versionModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		// The role flags are read once per screen creation, so a change to USER_TYPE only affects
		// screens created afterwards.
		base_sharedPreferences = getSharedPreferences("ELVIFEN_NEWAPP_SP", Context.MODE_PRIVATE);
		String userType = base_sharedPreferences.getString("USER_TYPE", "");
		isTeacher = "1".equals(userType);
		isStudent = "2".equals(userType);
		isParent = "3".equals(userType);
		inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	@Override
	protected void onDestroy() {
		// Removed before super.onDestroy so AppExit never sees a screen that is being torn down.
		AppManager.getAppManager().removeActivity(this);
		super.onDestroy();
	}

	/** 设置布局后注入 @ViewInject 标注的控件 */
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// Injection must follow super.setContentView because the annotated views exist only after
		// inflation.
		ViewUtils.inject(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored for every request code, including the camera.
		if (resultCode != RESULT_OK) {
			return;
		}
		// The codes 5, 6 and the camera are handled before the photoWarpView guard, so a screen
		// that only calls takePhoto still gets the confirm screen.
		if (requestCode == 5) {
			needRefresh();
		} else if (requestCode == 6) {
			// 只 setResult(RESULT_OK) 不带数据的界面（如 BookAddActivity）返回时给空的 Intent
			needRefresh2(data != null ? data : new Intent());
		} else if (requestCode == REQUEST_TAKE_PHOTO) {
			// The camera writes into the file passed as EXTRA_OUTPUT, so the returned Intent is
			// not read here.
			if (tempFile != null && tempFile.exists()) {
				confirmImage(tempFilePath);
			}
		} else if (photoWarpView == null) {
			// 未调用 initImageDeal 的界面自己处理选图结果
		} else if (requestCode == REQUEST_SELECT_IMAGE && data != null && data.getData() != null) {
			// A content Uri that FileUtils cannot turn into a path yields null, and the pick is
			// dropped.
			String path = FileUtils.getUriPath(this, data.getData());
			if (path != null) {
				confirmImage(path);
			}
		} else if (requestCode == REQUEST_COMFIRM_IMAGE && data != null) {
			// comfirmImage (with m) adds the thumbnail; confirmImage below only opens the confirm
			// screen, whose answer comes back here under REQUEST_COMFIRM_IMAGE.
			comfirmImage(data.getStringExtra(ImageConfirmViewActivity.PATH));
		}
	}

	private void confirmImage(String path) {
		Intent intent = new Intent(this, ImageConfirmViewActivity.class);
		intent.putExtra(ImageConfirmViewActivity.PATH, path);
		startActivityForResult(intent, REQUEST_COMFIRM_IMAGE);
	}

	public void log(String msg) {
		// String.valueOf keeps a null msg from reaching Log.d; the tag is the subclass name.
		Log.d(getClass().getSimpleName(), String.valueOf(msg));
	}

	/******************* 顶部栏与搜索框 ******************/

	public void initTopView(Context context) {
		// The context must be an Activity; any top-bar id missing from its layout leaves that
		// field null.
		Activity a = (Activity) context;
		top_back_btn = a.findViewById(R.id.top_back_btn);
		top_title_txt = (TextView) a.findViewById(R.id.top_title_txt);
		top_imgbtnl = (Button) a.findViewById(R.id.top_imgbtnl);
		top_imgbtnr = (Button) a.findViewById(R.id.top_imgbtnr);
		top_sure_btn = (Button) a.findViewById(R.id.top_sure_btn);
		top_sure2_btn = (Button) a.findViewById(R.id.top_sure2_btn);
	}

	public void initSearchView(Context context) {
		Activity a = (Activity) context;
		// The layout must contain search_clear_btn, because a listener is set on it without a null
		// check.
		search_value_edt = (EditText) a.findViewById(R.id.search_value_edt);
		search_clear_btn = a.findViewById(R.id.search_clear_btn);
		ser_btn = a.findViewById(R.id.ser_btn);
		search_clear_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search_value_edt.setText("");
			}
		});
	}

	/** 显示或收起搜索框（布局里没有搜索框时不做什么） */
	public void showSearchView() {
		View layout = findViewById(R.id.search_layout);
		if (layout == null) {
			return;
		}
		// Collapsing also hides the keyboard; expanding only moves focus to the edit box.
		if (layout.getVisibility() == View.VISIBLE) {
			layout.setVisibility(View.GONE);
			if (search_value_edt != null) {
				inputManager.hideSoftInputFromWindow(search_value_edt.getWindowToken(), 0);
			}
		} else {
			layout.setVisibility(View.VISIBLE);
			if (search_value_edt != null) {
				search_value_edt.requestFocus();
			}
		}
	}

	/**
	 * Target of the layout's android:onClick for the back button.
	 */
	public void back(View view) {
		finish();
	}

	/** 顶部左按钮默认收放搜索框 */
	public void imgbtnLeft(View view) {
		showSearchView();
	}

	/**
	 * Empty hooks that subclasses override for their own top-bar and search buttons.
	 */
	public void imgbtnRight(View view) {
	}

	public void sure(View view) {
	}

	public void sure2(View view) {
	}

	public void search(View view) {
	}

	/** 子界面以请求码 5 返回 RESULT_OK 时调用 */
	public void needRefresh() {
	}

	/** 子界面以请求码 6 返回 RESULT_OK 时调用，data 为返回的数据 */
	public void needRefresh2(Intent data) {
	}

	/** 声明了 OnItemClickListener 的界面的默认实现（这些界面另设匿名监听） */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	/** 右上角弹出菜单，两项 */
	public void initPopupWindow(Context context, String text1, String text2,
			View.OnClickListener listener1, View.OnClickListener listener2) {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.WHITE);
		// Each item gets 12dp vertical and 24dp horizontal padding, converted to pixels for this
		// screen.
		int padding = DisplayUtil.dip2px(context, 12);
		String[] texts = { text1, text2 };
		View.OnClickListener[] listeners = { listener1, listener2 };
		// Items are stacked in order: text1 with listener1, then text2 with listener2.
		for (int i = 0; i < texts.length; i++) {
			TextView item = new TextView(context);
			item.setText(texts[i]);
			item.setTextColor(Color.BLACK);
			item.setPadding(padding * 2, padding, padding * 2, padding);
			item.setOnClickListener(listeners[i]);
			layout.addView(item);
		}
		// The popup is only built here; the caller chooses where to show it. Passing true makes it
		// focusable, so the back key closes it.
		menuPopupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// Outside touches dismiss it; PopupWindow relies on the background drawable set next for
		// that.
		menuPopupWindow.setOutsideTouchable(true);
		menuPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
	}

	/******************* RefreshListView 分页列表 ******************/

	/** 由子界面设置 listview_refresh、baseAdapter */
	public void initListView() {
	}

	/** 按 pageNo、pageNum 请求一页，结果交给 dealListResult */
	public void loadListData() {
	}

	@Override
	public void onRefresh() {
		// Resets to the first page; dealListResult then replaces dataList instead of appending.
		pageNo = 1;
		loadListData();
	}

	@Override
	public void onLoadMore() {
		// Advances before loading. If the page fails, dealListResult steps pageNo back: a failed
		// page 3 returns pageNo to 2, so the next load-more asks for page 3 again.
		pageNo++;
		loadListData();
	}

	/**
	 * Ends both indicators, since either a pull-refresh or a load-more may have started the
	 * request.
	 */
	public void stopRefresh() {
		if (listview_refresh != null) {
			listview_refresh.stopRefresh();
			listview_refresh.stopLoadMore();
		}
	}

	/** 把一页结果（statusCode 200，msg 为数组）接到 dataList 后面，第 1 页先清空 */
	public void dealListResult(String result) {
		// Stopped first so the failure path also ends the indicators.
		stopRefresh();
		CaseJSONObject json = new CaseJSONObject(result);
		if (!json.isSuccess()) {
			String msg = json.getMsg();
			// Shows the server's msg, or the generic data-error string when it is empty.
			AndroidUtil.showMessage(this, StringUtils.isNull(msg) ? getString(R.string.data_error) : msg);
			if (pageNo > 1) {
				pageNo--;
			}
			return;
		}
		if (pageNo == 1) {
			dataList.clear();
		}
		dataList.addAll(json.getResultPageList());
		if (baseAdapter != null) {
			// The adapter receives the same list object each time.
			baseAdapter.setData(dataList);
		}
	}

	/******************* 下拉框 ******************/

	/** 布局里以 id 包着的下拉框（内层 id 为 spinner） */
	public Spinner getSpinnerByid(int id) {
		// The container id must exist in the layout and hold a child with id spinner; otherwise
		// findViewById returns null and this throws.
		return (Spinner) findViewById(id).findViewById(R.id.spinner);
	}

	public String[] initSpinner(Context context, JSONObject json, String key, Spinner spinner,
			String nameKey, String idKey, boolean noHint) {
		// The default hint is the "please choose" text.
		return initSpinner(context, json, key, spinner, nameKey, idKey, noHint, "请选择");
	}

	/**
	 * 用 json 的 key 数组填下拉框，每项显示 nameKey，返回与各项位置对应的 idKey 数组；
	 * noHint 为 false 时第一项是提示文字 hint，对应的 id 为 ""。数组不存在或为空时返回 null。
	 */
	public String[] initSpinner(Context context, JSONObject json, String key, Spinner spinner,
			String nameKey, String idKey, boolean noHint, String hint) {
		JSONArray array = json.optJSONArray(key);
		if (array == null || array.length() == 0) {
			return null;
		}
		// Example: two items and noHint false give ids ["", id0, id1] and names [hint, n0, n1].
		// Spinner positions match the array indices, so ids[selected position] is the chosen id.
		int first = noHint ? 0 : 1;
		String[] ids = new String[array.length() + first];
		String[] names = new String[ids.length];
		if (!noHint) {
			ids[0] = "";
			names[0] = hint;
		}
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.optJSONObject(i);
			// An entry that is not a JSON object gets "" for both its id and its name.
			ids[i + first] = item == null ? "" : item.optString(idKey);
			names[i + first] = item == null ? "" : item.optString(nameKey);
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
				android.R.layout.simple_spinner_item, names);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		return ids;
	}

	/******************* 数据缓存（table_txl，按单位和代码） ******************/

	public String getDataFromSQLite(String code, SharedPreferences sp) {
		// Rows are keyed by code and UNITID; saveDataToSQLite uses the same "-1" default, so reads
		// and writes match when no unit is saved.
		return new DatabaseOperation().getTable_txl(this, code, sp.getString("UNITID", "-1"));
	}

	public void saveDataToSQLite(Context context, String code, SharedPreferences sp, JSONObject json) {
		DatabaseOperation db = new DatabaseOperation();
		String unitId = sp.getString("UNITID", "-1");
		String now = DateFormat.getStrCurrDatetime();
		ContentValues values = new ContentValues();
		values.put("tContent", json.toString());
		values.put("updateTime", now);
		// Upsert: an existing code/unit row gets new content and updateTime. Otherwise a row is
		// inserted with its key columns and createTime, both set to the same timestamp.
		if (db.get_tcontent(context, code, unitId).size() > 0) {
			db.UpdateDatabase(context, "table_txl", values, "tCode=? and unitId=?", new String[] { code, unitId });
		} else {
			values.put("unitId", unitId);
			values.put("tCode", code);
			values.put("createTime", now);
			db.InsertDatabase(context, "table_txl", values);
		}
	}

	/******************* 附件 ******************/

	/** 下载 url 到本地文件 fileName 后打开，进度框显示“正在 action” */
	public void doweFIle(final Context context, String url, String fileName, final String action) {
		// Held in a final local so the completion callback can open the downloaded file with it.
		final UpdateManager manager = UpdateManager.getInstance(context);
		manager.startDownfileProcess(url, fileName, new UpdateManager.UpdateProcessCallback() {
			@Override
			public void onStartProcess() {
				UIHelper.showProgressDialog(context, "正在" + action + "...");
			}

			@Override
			public void onDownLoadProcessChange(int value) {
				// value is shown as a percentage in the same progress dialog.
				UIHelper.updateProgressDialog("正在" + action + " " + value + "%");
			}

			@Override
			public void onDownloadComplete(File file) {
				UIHelper.closeProgressDialog();
				manager.openFile(file);
			}

			@Override
			public void onDownloadFail() {
				UIHelper.closeProgressDialog();
				UIHelper.showTip(context, action + "失败");
			}
		});
	}

	/** 把 html 里的图片（相对地址按学校地址补全）在后台加载后显示到 view 上 */
	public static Html.ImageGetter getimageGetter(AsyncImageLoader loader, TextView view) {
		// Uses the TextView's own context for resources and the image address.
		return getimageGetter(view.getContext(), loader, view);
	}

	public static Html.ImageGetter getimageGetter(final Context context, AsyncImageLoader loader, final View view) {
		return new Html.ImageGetter() {
			@Override
			public Drawable getDrawable(String source) {
				// Returned at once with empty bounds as a placeholder; the callback later gives it
				// the image and a size.
				final UrlDrawable drawable = new UrlDrawable();
				Urls.getHospitalurl(context); // 按保存的学校地址刷新 Urls.IMAGE_BASE_PATH
				String url = SystemUtils.dealUrl(source);
				AsyncImageLoader.ImageCallback callback = new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Bitmap bitmap, String imageUrl) {
						if (bitmap == null) {
							return;
						}
						Drawable inner = new BitmapDrawable(context.getResources(), bitmap);
						int w = inner.getIntrinsicWidth(), h = inner.getIntrinsicHeight();
						// The image is scaled down only when the view is measured and narrower.
						// Example: an 800x600 image in a 400px view gives h = 600*400/800 = 300
						// and w = 400.
						if (view.getWidth() > 0 && w > view.getWidth()) {
							h = h * view.getWidth() / w;
							w = view.getWidth();
						}
						inner.setBounds(0, 0, w, h);
						drawable.inner = inner;
						drawable.setBounds(0, 0, w, h);
						// Setting the same text again makes a TextView lay out its spans again, so
						// the new bounds take effect; other views are just redrawn.
						if (view instanceof TextView) {
							((TextView) view).setText(((TextView) view).getText());
						} else {
							view.invalidate();
						}
					}
				};
				// A bitmap returned at once is applied before the drawable is handed back; when
				// null is returned, the callback is left to the loader.
				Bitmap cached = AsyncImageLoader.loadImage(url, callback);
				if (cached != null) {
					callback.imageLoaded(cached, url);
				}
				return drawable;
			}
		};
	}

	/** 图片加载完前为空白，加载完后画出图片 */
	private static class UrlDrawable extends Drawable {
		/**
		 * Set only once the bitmap is ready; until then draw paints nothing.
		 */
		Drawable inner;

		@Override
		public void draw(Canvas canvas) {
			if (inner != null) {
				inner.draw(canvas);
			}
		}

		@Override
		public void setAlpha(int alpha) {
		}

		@Override
		public void setColorFilter(ColorFilter colorFilter) {
		}

		@Override
		public int getOpacity() {
			// Translucent because the drawable is blank until its image arrives.
			return PixelFormat.TRANSLUCENT;
		}
	}

	/******************* 选图、拍照 ******************/

	/** 布局里的 photo_warp_view 放照片缩略图，sc（可无）为其外层横向滚动框 */
	public void initImageDeal() {
		// A non-null photoWarpView is what lets onActivityResult handle gallery and confirm
		// results.
		photoWarpView = (LinearLayout) findViewById(R.id.photo_warp_view);
		View sc = findViewById(R.id.sc);
		if (sc instanceof HorizontalScrollView) {
			horizontalScrollView = (HorizontalScrollView) sc;
		}
		simpleImageSize = DisplayUtil.dip2px(this, 60);
		marginRight = DisplayUtil.dip2px(this, 5);
		// Built here so a screen can show selectPhotoDialog directly without going through
		// addImage.
		createSelectPhotoDialog();
	}

	/** 布局里添加图片按钮的 android:onClick */
	public void addImage(View view) {
		showSelectPhotoDialog();
	}

	public void showSelectPhotoDialog() {
		// Creating is a no-op once the dialog exists. Without initImageDeal the dialog still
		// works, but gallery results are left to the screen itself.
		createSelectPhotoDialog();
		if (!selectPhotoDialog.isShowing()) {
			selectPhotoDialog.show();
		}
	}

	/** 选图对话框（相机拍摄、从相册选取），initImageDeal 之后即有，界面可自己 show */
	private void createSelectPhotoDialog() {
		if (selectPhotoDialog == null) {
			selectPhotoDialog = new AlertDialog.Builder(this).setTitle("选择照片")
					.setItems(new String[] { "相机拍摄", "从相册选取" }, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Item 0 is the camera and item 1 the gallery; the camera needs the SD
							// card because takePhoto writes its file there.
							if (which == 1) {
								selectImage();
							} else if (FileUtils.existSDcard()) {
								takePhoto();
							} else {
								UIHelper.showTip(BaseActivity.this, getString(R.string.no_sdcard_tip));
							}
						}
					}).create();
		}
	}

	public void showDeleteImageDialog() {
		// Built once and reused; the positive button removes whatever currentImage is when it is
		// pressed.
		if (deleteImageDialog == null) {
			deleteImageDialog = new AlertDialog.Builder(this).setTitle("删除确认").setMessage("你确定要删除该图片?")
					.setNegativeButton("取消", null)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (currentImage != null && photoWarpView != null) {
								photoWarpView.removeView(currentImage);
							}
						}
					}).create();
		}
		deleteImageDialog.show();
	}

	/** 从相册选图（请求码 3），选中后经 ImageConfirmViewActivity 确认 */
	public void selectImage() {
		// The openable category limits the picker to content that can be opened as a stream; only
		// image types are offered.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		startActivityForResult(intent, REQUEST_SELECT_IMAGE);
	}

	/** 拍照存到 tempFilePath（请求码 1），拍完经 ImageConfirmViewActivity 确认 */
	public void takePhoto() {
		// Each call makes a new temp path and replaces the previous one, so only the latest photo
		// is checked on return.
		tempFilePath = FileUtils.createSdTempJPG();
		tempFile = new File(tempFilePath);
		try {
			// A failure to create the file is only logged; the camera is still launched, and the
			// existence check in onActivityResult decides.
			tempFile.createNewFile();
		} catch (IOException e) {
			log(e.toString());
		}
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
		startActivityForResult(intent, REQUEST_TAKE_PHOTO);
	}

	/** 确认后的照片加到 photoWarpView 末尾，点击可删除 */
	public void comfirmImage(String path) {
		// A confirm result without a PATH extra, or a screen without a thumbnail strip, adds
		// nothing.
		if (path == null || photoWarpView == null) {
			return;
		}
		ImageView image = new ImageView(this);
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// Decoded at thumbnail size rather than full resolution.
		image.setImageBitmap(BitmapProvider.getBitmap(path, simpleImageSize, simpleImageSize));
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(simpleImageSize, simpleImageSize);
		params.rightMargin = marginRight;
		image.setLayoutParams(params);
		image.setOnClickListener(imageClickListener);
		// Children appear in confirmation order, and each tag is that photo's file path.
		image.setTag(path);
		photoWarpView.addView(image);
		if (horizontalScrollView != null) {
			// Posted so the scroll runs after the new child is laid out; an immediate fullScroll
			// would use the old content width.
			handler.post(new Runnable() {
				@Override
				public void run() {
					horizontalScrollView.fullScroll(View.FOCUS_RIGHT);
				}
			});
		}
	}
}
