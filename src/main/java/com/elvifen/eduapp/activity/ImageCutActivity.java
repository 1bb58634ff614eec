/*
 * Lets the user rotate and zoom an image in ImageCutView and then crop it, returning the string
 * from cutImage under RESULT_PATH. The source is a file path from the PATH extra, or, when that
 * extra is empty, a Bitmap parcelled under "bitmap". success records whether a bitmap reached the
 * view, and the rotate and scale buttons do nothing until it is true. Any exception during setup
 * is logged to file instead of ending the activity.
 */
package com.elvifen.eduapp.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;

import com.elvifen.eduapp.BaseActivity;
import com.elvifen.eduapp.R;
import com.elvifen.eduapp.ui.ImageCutView;
import com.elvifen.eduapp.utils.Logger;
import com.elvifen.eduapp.utils.StringUtils;
import com.elvifen.eduapp.utils.UIHelper;

import java.io.File;

/**
 * 图片裁剪类
 * 
 */
public class ImageCutActivity extends BaseActivity implements View.OnClickListener {

	public static final String PATH = "PATH";

	public static final String RESULT_PATH = "RESULT_PATH";

	private View backBtn;

	private View cutBtn;

	private ImageCutView imageCutView;

	private View rotateLeftBtn;

	private View rotateRightBtn;

	private View scaleLargeBtn;

	private View scaleSmallBtn;

	/**
	 * True only after setBitmap received a bitmap; stays false when the file is missing or
	 * decoding returns null or throws.
	 */
	private boolean success = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			Logger.writeLogtoFile("--->>ImageCutActivity  onCreate()");
			super.onCreate(savedInstanceState);
			setContentView(R.layout.image_cut);
			initTopView(this);
			top_title_txt.setText("裁剪图片");
			top_sure_btn.setVisibility(View.VISIBLE);

			rotateLeftBtn = findViewById(R.id.rotate_left_btn);
			rotateRightBtn = findViewById(R.id.rotate_right_btn);
			scaleLargeBtn = findViewById(R.id.scale_large_btn);
			scaleSmallBtn = findViewById(R.id.scale_small_btn);

			rotateLeftBtn.setOnClickListener(this);
			rotateRightBtn.setOnClickListener(this);
			scaleLargeBtn.setOnClickListener(this);
			scaleSmallBtn.setOnClickListener(this);

			imageCutView = (ImageCutView) findViewById(R.id.image_cut_view);

			String path = getIntent().getStringExtra(PATH);
			if (!StringUtils.isNull(path)) {
				File file = new File(path);
				if (file.exists()) {
					try {
						// The image is decoded at full size; OutOfMemoryError is an Error, not an
						// Exception, so it needs its own catch to reach the tip.
						Bitmap cutBitmap = BitmapFactory.decodeFile(path);
						if (cutBitmap != null) {
							imageCutView.setBitmap(cutBitmap);
							success = true;
						}
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
						UIHelper.showTip(ImageCutActivity.this, "图片加载失败，请重新选择！");
					} catch (Exception e) {
						e.printStackTrace();
						UIHelper.showTip(ImageCutActivity.this, "文件加载失败！");
					}
				} else {
					UIHelper.showTip(ImageCutActivity.this, "文件不存在!");
				}
			} else {
				// Fallback used only when the PATH extra is empty or missing.
				Bitmap bitmap = (Bitmap) getIntent().getParcelableExtra("bitmap");
				if (bitmap != null) {
					imageCutView.setBitmap(bitmap);
					success = true;
				}
			}
			Logger.writeLogtoFile("--->>ImageCutActivity  97");
		} catch (Exception e) {
			Logger.d(e.toString());
			Logger.writeLogtoFile(e);
		}
	}

	@Override
	public void sure(View view) {
		// The string cutImage returns goes back to the caller with RESULT_OK.
		String path = imageCutView.cutImage();
		Intent intent = new Intent();
		intent.putExtra(RESULT_PATH, path);
		setResult(RESULT_OK, intent);

		finish();
	}

	@Override
	public void onClick(View v) {
		// Button presses are ignored until a bitmap has been loaded into the view.
		if (success) {
			switch (v.getId()) {
			case R.id.rotate_left_btn:
				imageCutView.rotate(true);
				break;
			case R.id.rotate_right_btn:
				imageCutView.rotate(false);
				break;
			case R.id.scale_large_btn:
				imageCutView.scaleToLarge();
				break;
			case R.id.scale_small_btn:
				imageCutView.scaleToSmall();
				break;
			}
		}
	}
}
