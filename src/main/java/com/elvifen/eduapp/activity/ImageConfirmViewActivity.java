/*
 * Previews an image file and, on confirm, writes the loaded bitmap back to the same path and
 * returns that path to the caller. The path arrives in the PATH extra, and onCreate loads it into
 * bitmap through BitmapProvider with the MAX_WIDTH and MAX_HEIGHT limits. It then decodes the file
 * again with BitmapFactory just for the ImageView. Toggling the checkbox reloads bitmap with
 * getBitmap when checked or getBitmap1 when unchecked, and sure() saves whichever was loaded last.
 */
package com.elvifen.eduapp.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.elvifen.eduapp.BaseActivity;
import com.elvifen.eduapp.R;
import com.elvifen.eduapp.utils.BitmapProvider;
import com.elvifen.eduapp.utils.ImageUtils;
import com.elvifen.eduapp.utils.StringUtils;
import com.elvifen.eduapp.utils.UIHelper;

import java.io.File;

/**
 * 图片预览类
 * 
 */
@SuppressLint("NewApi")
public class ImageConfirmViewActivity extends BaseActivity{

	public static final String PATH = "PATH";
	
	/**
	 * Size limits passed to BitmapProvider on every load of bitmap; the BitmapFactory decode below
	 * does not use them.
	 */
	public static final int MAX_WIDTH = 480;
	public static final int MAX_HEIGHT = 800;

	private String path;
	
	/**
	 * The bitmap that sure() saves and recycles; it is replaced on each checkbox change.
	 */
	private Bitmap bitmap;
	
	private ImageView imageView;

	private View backBtn;

	private View okBtn;
	private CheckBox top_view_ck;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_confirm_view);
		initTopView(this);
		top_title_txt.setText("预览");
		top_sure_btn.setVisibility(View.VISIBLE);
		top_sure_btn.setText("完成");
		
		path = getIntent().getStringExtra(PATH);
		imageView = (ImageView) findViewById(R.id.image_iv);
		bitmap = BitmapProvider.getBitmap(path, MAX_WIDTH, MAX_HEIGHT);
		//如果图片为空
		if(bitmap == null){
			UIHelper.showTip(this, getResources().getString(R.string.data_error));
			finish();
		}
		imageView.setImageBitmap(bitmap);
		
		top_view_ck = (CheckBox) findViewById(R.id.top_view_ck);
		top_view_ck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Each toggle reloads from the original path rather than changing the current
				// bitmap, so switching back and forth does not compound.
				if(isChecked){
					imageView = null;
					imageView = (ImageView) findViewById(R.id.image_iv);
					
					bitmap = BitmapProvider.getBitmap(path, MAX_WIDTH, MAX_HEIGHT);
					//如果图片为空
					if(bitmap == null){
						UIHelper.showTip(ImageConfirmViewActivity.this, getResources().getString(R.string.data_error));
						finish();
					}
					imageView.setImageBitmap(bitmap);
				}else{
					imageView = null;
					imageView = (ImageView) findViewById(R.id.image_iv);
					
					bitmap = BitmapProvider.getBitmap1(path, MAX_WIDTH, MAX_HEIGHT);
					//如果图片为空
					if(bitmap == null){
						UIHelper.showTip(ImageConfirmViewActivity.this, getResources().getString(R.string.data_error));
						finish();
					}
					imageView.setImageBitmap(bitmap);
				}
			}
		});
		// The PATH extra is read again here; this decode only changes what the ImageView shows,
		// not bitmap, and OutOfMemoryError is caught so that a large file gives a tip instead of a
		// crash.
		String imageFile = getIntent().getStringExtra("PATH");
		if (!StringUtils.isNull(imageFile)) {
			File file = new File(imageFile);
			if (file.exists()) {
				try {
					Bitmap cutBitmap = BitmapFactory.decodeFile(imageFile);
					if (cutBitmap != null) {
						imageView.setImageBitmap(cutBitmap);
					}
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
					UIHelper.showTip(ImageConfirmViewActivity.this, "图片加载失败，请重新选择！");
				} catch (Exception e) {
					e.printStackTrace();
					UIHelper.showTip(ImageConfirmViewActivity.this, "图片加载失败！");
				}
			} else {
				UIHelper.showTip(ImageConfirmViewActivity.this, "图片不存在!");
			}
		}
	}
	

	@Override
	public void sure(View view) {
		// Overwrites the file at path with bitmap; the bitmap is recycled right after, so it must
		// not be drawn or saved again.
		ImageUtils.saveImage(path, bitmap);
		bitmap.recycle();
		bitmap = null;
		
		Intent intent = new Intent();
		intent.putExtra(PATH, path);
		setResult(RESULT_OK, intent);

		finish();
	}
}
