/*
 * Lets the user pick an evaluation category from a list passed in the launching intent. It then
 * loads the class's students and indicator options for that category and shows them in a list,
 * where each student gets one choice and an optional photo. The lists names, radios and pics are
 * index-aligned, so position i in each refers to the same student. A photo flows from the camera
 * or gallery through an image confirmation screen into pics at the tapped row. tiajiao packs the
 * adapter's selections into one comma-separated args string, adds the chosen photos as uploads,
 * posts them with progress updates, and finishes on status 200.
 */
package com.elvifen.eduapp.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvifen.eduapp.BaseActivity;
import com.elvifen.eduapp.R;
import com.elvifen.eduapp.adapter.ProcessAddAdapter;
import com.elvifen.eduapp.models.JSONModel;
import com.elvifen.eduapp.utils.ApiCallback;
import com.elvifen.eduapp.utils.ApiClient;
import com.elvifen.eduapp.utils.AsyncImageLoader;
import com.elvifen.eduapp.utils.BitmapProvider;
import com.elvifen.eduapp.utils.DataProcessListener;
import com.elvifen.eduapp.utils.DisplayUtil;
import com.elvifen.eduapp.utils.FileModel;
import com.elvifen.eduapp.utils.FileUtils;
import com.elvifen.eduapp.utils.Networkstate;
import com.elvifen.eduapp.utils.StringUtils;
import com.elvifen.eduapp.utils.UIHelper;
import com.orhanobut.logger.Logger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "WrongViewCast", "NewApi" })
public class ProcessAddActivity extends BaseActivity {


	private TextView tv_2;
	private RelativeLayout rl_2;
	// Display names built from newsTypelist in initView; index i here matches index i there, which
	// the picker relies on to map a tapped item back to its type_id.
	private String[] newsType;
	// type_id of the chosen category; null until the user picks one, and tiajiao refuses to submit
	// while it is empty.
	private String newsTypeid;
	private Button btn3;
	private LayoutInflater mInflater;

	public SharedPreferences shared;
	public boolean needUpdate = false;
	private AsyncImageLoader loader = null;
	private List<Map<String, String>> newsTypelist = new ArrayList<Map<String, String>>();
	private WebView webView;
	private LinearLayout question_layout_item;
	private ListView question_layout;
	private List<Map<String, String>> names=new ArrayList<Map<String,String>>();  
	private List<Map<String, String>> chooses=new ArrayList<Map<String,String>>();  
	// Photo path per student row, or an empty string when there is none; comfirmImage1 writes it
	// at the row index taken from itemView's tag.
	List<String> pics=new ArrayList<String>();
    // One map per student with keys id and place, both "-1" until a choice is made; kept the same
    // length as names and pics.
    private List<Map<String, String>> radios=new ArrayList<Map<String,String>>();  
    private String title;
    String newsid;
    private String tag;
	ProcessAddAdapter adapter;
	String id="";
	String type="";
	// Row view whose photo button was last tapped; its tag, parsed as an int, selects the pics
	// slot that the next confirmed photo fills.
	View view,itemView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Pans the window instead of resizing it when the keyboard opens, so the list layout is
		// not squeezed.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.process_add);
		loader = new AsyncImageLoader (this);
		initTopView(this);
		initView();
		// Builds the two photo dialogs and the thumbnail strip; this must run before any row's
		// photo callback shows selectPhotoDialog.
		initImageDeal1();
	
		rl_2.setClickable(true);
		rl_2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				AlertDialog.Builder builder = new AlertDialog.Builder(ProcessAddActivity.this, R.style.AlertDialog);
				builder.setTitle("选择学年");
				builder.setItems(newsType, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						tv_2.setText(newsType[which]);
						// which is the tapped position in newsType, and the same position in
						// newsTypelist gives the id; each new pick reloads students and indicators
						// for that category.
						newsTypeid = newsTypelist.get(which).get("type_id");
						// 加载学生及评价指标列表
				getQuestion();
				
					}
				});
				builder.show();
			}
		});
		

	}
	

	/*
	 * 初始化控件
	 */
	@SuppressWarnings("unchecked")
	public void initView() {

		rl_2 = (RelativeLayout)findViewById(R.id.rl_2);
		tv_2 = (TextView)findViewById(R.id.tv_2);
		
		top_title_txt.setText("添加过程性评价");
		
		
		// The launching intent must carry newsTypelist as a serializable list of maps with type_id
		// and type_name; newsType is filled from it in the same order.
		newsTypelist = (List<Map<String, String>>) getIntent().getSerializableExtra("newsTypelist");
		newsType = new String[newsTypelist.size()];
		for (int i = 0; i < newsTypelist.size(); i++) {
			newsType[i] = newsTypelist.get(i).get("type_name");
		}

		if (mInflater == null) {
			mInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
	
		// Connectivity is sampled once here, so getQuestion uses this value even if the network
		// state changes later.
		needUpdate = Networkstate.isNetworkAvailable(this);
		shared = getSharedPreferences("ELVIFEN_NEWAPP_SP", MODE_PRIVATE);
		
		question_layout = (ListView) findViewById(R.id.question_layout);
	}
	/*
	 * 加载学生及评价指标列表
	 */
	public void getQuestion() {

		if (needUpdate) {
			UIHelper.showProgressDialog(this);
			// 创建参数集合
			Map<String, String> params = new HashMap<String, String>();
			params.put("serviceCode", "23");
			params.put("method", "toAddProcess");
			// Positional args in the form yearly,semester,class_id,type_id, e.g. "y,s,c,t"; a
			// missing extra is concatenated as the text "null".
			params.put("args", getIntent().getStringExtra("yearly")+","
					+getIntent().getStringExtra("semester")
					+","+getIntent().getStringExtra("class_id")
					+","+newsTypeid);
			
			// 调用接口方法
			ApiClient.getGeneralJsonTest(ProcessAddActivity.this, params, new ApiCallback() {

				@Override
				public void onSuccessToJson(JSONObject json) {

					try {
						Logger.json( json.toString());
						// Only status "200" rebuilds the list; any other status just closes the
						// progress dialog and leaves the previous rows on screen.
						if ("200".equals(json.getString("statusCode"))) {
							JSONObject message = json.getJSONObject ("msg");

							// All four lists are cleared together so that picking another category
							// cannot leave stale entries that break the index alignment.
							names.clear();
							chooses.clear();
							radios.clear();
							pics.clear();
							JSONArray Jsonnames = message.getJSONArray ("stulist");
							for (int i = 0; i < Jsonnames.length(); i++) {
								Map<String, String> map = new HashMap<String, String>();
								JSONObject item = Jsonnames.getJSONObject (i);
								map.put("user_id", item.getString("user_id"));
								map.put("name", item.getString("name"));
							    names.add(map);
							}
							JSONArray Jsonchosse = message.getJSONArray ("quotalist");
							for (int i = 0; i < Jsonchosse.length(); i++) {
								Map<String, String> map = new HashMap<String, String>();
								JSONObject item = Jsonchosse.getJSONObject (i);
								map.put("quota_id", item.getString("quota_id"));
								map.put("quota_name", item.getString("quota_name"));
								chooses.add(map);
							}
							
							// 每个学生一个默认的未选择项和空图片
							for (int i = 0; i < Jsonnames.length(); i++) {
								
								// One default entry per student, so with 3 students radios and
								// pics each get 3 slots, matching names.
								Map<String, String> map = new HashMap<String, String>();
								map.put("id", "-1");
								map.put("place", "-1");
								radios.add(map);
								pics.add("");
							}
							
							Logger.d(radios.size());
							
							// The adapter receives these same list objects, and its callback fires
							// when a row asks for a photo.
							adapter = new ProcessAddAdapter(ProcessAddActivity.this,names,chooses,radios,pics,new ProcessAddAdapter.Callback() {

								@Override
								public void click(View v, List<Map<String, String>> r, List<String> p) {

									showSelectPhotoDialog();
				
									// Takes the adapter's current selections so choices made
									// before the photo is added are kept; the tapped row view is
									// stored for comfirmImage1.
									radios = r;
									Logger.d(radios.size());
									itemView = v;
									
									tag = v.getTag().toString();
								}
							});
							
							
							
							question_layout.setAdapter(adapter);

						}
					} catch (JSONException e) {

						UIHelper.showTip(ProcessAddActivity.this, getResources().getString(R.string.data_error));

					} finally {
						// Runs on success and on parse errors alike, so the progress dialog always
						// closes once a JSON reply arrives.
						UIHelper.closeProgressDialog();
					}
				}

				@Override
				public void onSuccess(JSONModel jsonModel) {

				}

				@Override
				public void onFail() {
					UIHelper.closeProgressDialog();
					UIHelper.showTip(ProcessAddActivity.this, getResources().getString(R.string.service_error));

				}
			});
		} else {
			UIHelper.showTip(ProcessAddActivity.this, getResources().getString(R.string.neterror));

		}
	}

	/******************* 以下是图片选择相关处理 ******************/

	public void initImageDeal1() {

		horizontalScrollView = (HorizontalScrollView) findViewById(R.id.sc);
		// Converts 60dp and 5dp to pixels for the thumbnail decode size and the gap between
		// thumbnails.
		simpleImageSize = DisplayUtil.dip2px(this, 60);
		marginRight = DisplayUtil.dip2px(this, 5);
		photoWarpView = (LinearLayout) findViewById(R.id.photo_warp_view);

		// 初始化删除图片dialog
		deleteImageDialog = new AlertDialog.Builder(this, R.style.AlertDialog).setTitle("删除确认").setMessage("你确定要删除该图片?")
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						return;
					}
				}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						// Removes the thumbnail stored in currentImage from the strip.
						photoWarpView.removeView(currentImage);
					}
				}).create();

		// 初始化选择照片的dialog
		selectPhotoDialog = new AlertDialog.Builder(this, R.style.AlertDialog).setTitle("选择照片")
				.setItems(new String[] { "相机拍摄", "从相册选取" }, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Item 0 is the camera and item 1 the gallery; the camera also needs
						// external storage for its temp file.
						if (which == 0) {
							if (FileUtils.existSDcard()) {

								takePhoto1();
							} else {
								UIHelper.showTip(ProcessAddActivity.this, getResources().getString(R.string.no_sdcard_tip));
							}

						} else {
							selectImage1();
						}
					}
				}).create();

	}

	// Creates a temp JPG and passes it as EXTRA_OUTPUT, so the camera writes the full image there
	// and onActivityResult checks that file under request code 1.
	public void takePhoto1() {

		// 创建文件来保存照片
		tempFilePath = FileUtils.createSdTempJPG();
		tempFile = new File(tempFilePath);
		if (!tempFile.exists()) {
			try {
				tempFile.createNewFile();
			} catch (IOException e) {
				com.elvifen.eduapp.utils.Logger.d(e);
			}
		}

		// 跳转到相机取照片
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
		startActivityForResult(cameraIntent, 1);
	}

	// Opens any openable image through the system picker under request code 3.
	public void selectImage1() {

		Intent getImage = new Intent(Intent.ACTION_GET_CONTENT);
		getImage.addCategory(Intent.CATEGORY_OPENABLE);
		getImage.setType("image/*");
		startActivityForResult(getImage, 3);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Results that are not RESULT_OK are ignored. The gallery (3) and camera (1) paths both
		// lead to the confirmation screen (2), whose returned PATH goes to comfirmImage1; codes 5
		// and 6 trigger page refreshes.
		if (resultCode == RESULT_OK) {
			// 更新页面
			if (requestCode == 5) {
				needRefresh();
			} else if (requestCode == 6) {
				needRefresh2(data);
			} else if (requestCode == 3) {
				/**
				 * 选择图片处理
				 */
				if (data != null) {

					Uri uri = data.getData();
					if (uri != null) {

						// A content Uri is resolved to a file path; if it cannot be resolved,
						// nothing happens.
						String path = FileUtils.getUriPath(this, uri);
						if (path != null) {

							Intent intent = new Intent(this, ImageConfirmViewActivity.class);
							intent.putExtra("PATH", path);
							startActivityForResult(intent, 2);
						}
					}

				}
			} else if (requestCode == 1) {
				/**
				 * 选择拍照处理
				 */
				if (tempFile != null && tempFile.exists()) {
					// Uses the path set in takePhoto1, since the camera wrote to that file rather
					// than returning data.
					String path = tempFilePath;
					Intent intent = new Intent(this, ImageConfirmViewActivity.class);
					intent.putExtra("PATH", path);
					startActivityForResult(intent, 2);
				}
			} else if (requestCode == 2) {

				/**
				 * 确认照片
				 */
				String path = data.getStringExtra("PATH");
				comfirmImage1(path);
			}
		}
	}

	// Decodes a thumbnail, sizes it to the height of the add_photo drawable, and adds it to
	// photoWarpView tagged with its path. The posted runnable then moves that path into pics for
	// the tapped row. Any exception is caught and ignored, leaving pics unchanged.
	public void comfirmImage1(String path) {
		try {

			int height = BitmapFactory.decodeResource(getResources(), R.drawable.add_photo).getHeight();

			Bitmap bmp = BitmapProvider.getBitmap(path, simpleImageSize, simpleImageSize);

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams (height, height);
			layoutParams.rightMargin = marginRight;

			ImageView image = new ImageView (this);
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			image.setImageBitmap(bmp);
			image.setLayoutParams(layoutParams);
			image.setClickable(true);
			image.setOnClickListener(imageClickListener);
		    Logger.d(path);
			image.setTag(path);
			photoWarpView.addView(image);
		
			// Posting defers the scroll and the list update until after the current layout pass.
			new Handler().postDelayed(new Runnable() {

				public void run() {

					if (horizontalScrollView != null) {
						horizontalScrollView.scrollTo(horizontalScrollView.getWidth(), 0);
					}
					
					// Because the strip is emptied on every run, child 0 is normally the image
					// just added, and its tag is the confirmed path.
					View v = photoWarpView.getChildAt(0);
					String p = (String) v.getTag();
					photoWarpView.removeAllViews();
					pics.set(Integer.parseInt (itemView.getTag().toString()),p);
					adapter.notifyDataSetChanged();


				}
			}, 1);
		} catch (Exception e) {
		
		}

	}

	
	// Builds args as yearly,semester,class_id, then the entries, then a stored value. Each entry
	// is user_id#type_id#quota id, and entries are joined by "@$". For example, students u1 and u2
	// choosing q1 and q2 give "u1#t#q1@$u2#t#q2".
	public void tiajiao(View view) {

		try {
			
			List<FileModel> files=new ArrayList<FileModel>();
			
			// 创建参数集合
			Map<String, String> params = new HashMap<String, String>();
			params.put("servicecode", "23");
			params.put("method", "addProcess");
			
			StringBuffer sb=new StringBuffer();
			sb.append(getIntent().getStringExtra("yearly")+","
					+getIntent().getStringExtra("semester")
					+","+getIntent().getStringExtra("class_id"));
			sb.append(",");
			
			
			
			if (StringUtils.isNull(newsTypeid)) {
				UIHelper.showTip(ProcessAddActivity.this, "请选择分类");
				return;
			} 
			
			
				if (adapter == null) {
					UIHelper.showTip(ProcessAddActivity.this, getResources().getString(R.string.data_error));
					return;
				}
				// Pulls the latest selections from the adapter, since radios may not reflect
				// choices made after the last photo callback.
				radios=adapter.select();
			
		
			StringBuffer sb2=new StringBuffer();
			for (int i = 0; i < radios.size(); i++) {
				
				String id=radios.get(i).get("id");

				// Rows still at "-1" are skipped entirely, so neither an entry nor a photo is sent
				// for them.
				if (id.equals("-1")) {
				
				
				}else {
				
					sb2.append("@$"+names.get(i).get("user_id")+"#"+newsTypeid+"#"+id);

					
					if (StringUtils.isNull(pics.get(i)) ) {
				
						
					}
					else {
						
						// The part name carries the row index, e.g. "file Data2" for the third
						// student, and it is sent only for rows with both a choice and a photo.
						files.add(new FileModel("file Data"+i, new File(pics.get(i))));

					}		 	
						
					
				}
		
    		}
			
			// Drops the leading "@$" of the first entry, e.g. "@$u1#t#q1@$u2#t#q2" becomes
			// "u1#t#q1@$u2#t#q2". If no student has a choice, sb2 is empty, a tip is shown
			// and nothing is sent.
			if (sb2.length() == 0) {
				UIHelper.showTip(ProcessAddActivity.this, "请选择评价指标");
				return;
			}
			sb.append(sb2.toString().substring(2,sb2.toString().length()));
			sb.append(",");
			sb.append(base_sharedPreferences.getString("", "-1"));

			
			params.put("args", sb.toString());

			log(sb.toString());
			
			UIHelper.showProgressDialog(this);
			// 调用接口方法
			ApiClient.getGeneralJson(this,false,params,files, new ApiCallback() {

				@Override
				public void onSuccessToJson(JSONObject json) {

					try {

						Logger.json(json.toString());
						if ("200".equals(json.getString("statusCode"))) {
							UIHelper.toast(ProcessAddActivity.this, "发布成功！");
							
							// Returns result code 0 to the caller and closes the screen.
							ProcessAddActivity.this.setResult(0);
							ProcessAddActivity.this.finish();

						}
						else {
							UIHelper.toast(ProcessAddActivity.this, "发布失败！");
							
						}
					} catch (Exception e) {
						com.elvifen.eduapp.utils.Logger.d(e);
						UIHelper.toast(ProcessAddActivity.this, getResources().getString(R.string.data_error));
					} finally {
						UIHelper.closeProgressDialog();
					}
				}

				@Override
				public void onSuccess(JSONModel jsonModel) {

				}

				@Override
				public void onFail() {
					UIHelper.closeProgressDialog();
					UIHelper.toast(ProcessAddActivity.this, getResources().getString(R.string.service_error));
				}
			}, dataProcessListener);

			
		} catch (Exception e) {
			 e.printStackTrace();
		}
	}


	// Receives upload progress and posts each update through handler before changing the progress
	// dialog text, shown as a percentage from StringUtils.getPercentDesc.
	private DataProcessListener dataProcessListener = new DataProcessListener() {

		@Override
		public void onProcessChange(final float percent) {
			handler.post(new Runnable() {

				@Override
				public void run() {

					UIHelper.updateProgressDialog("已完成"+ StringUtils.getPercentDesc(percent)+"%");
				}
			});

		}
	};

	// Counter shared by all callers of generateViewId; it starts at 1.
	private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);


	// Retries the compare-and-set until no other thread has changed the counter in between, then
	// returns the value it claimed. At 0x00FFFFFF it returns that value and resets the counter to
	// 1.
	public static int generateViewId() {

		for (;;) {
			final int result = sNextGeneratedId.get();
			// aapt-generated IDs have the high byte nonzero; clamp to the range under
			// that.
			int newValue = result + 1;
			if (newValue > 0x00FFFFFF)
				newValue = 1;
			// Roll over to 1, not 0.
			if (sNextGeneratedId.compareAndSet(result, newValue)) {
				return result;
			}
		}
	}

	// Sends every link to an external ACTION_VIEW handler and returns true so the WebView does not
	// load it itself; a failure to start the handler is ignored.
	private class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			try {
				Uri uri = Uri.parse(url);
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(it);
			} catch (Exception e) {

			}

			return true;
		}

	}

}
