package com.elvifen.eduapp.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ImageView;

/**
 * ImageView放大缩小图片
 */
public class PhotoViewer extends ImageView {

	private Context mContext;
	public static final int RESULT_CODE_NOFOUND = 200; // 图片路径不存在

	ImageView imgView;
	Bitmap bitmap;
	// These matrices will be used to move and zoom image
	Matrix matrix = new Matrix();
	Matrix savedMatrix = new Matrix();
	float minScaleR = 1f;// 最小缩放比例
	/**
	 * minScaleR is per instance and can change; MAX_SCALE is fixed for all instances.
	 */
	static final float MAX_SCALE = 10f;// 最大缩放比例

	// We can be in one of these 3 states
	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;
	/**
	 * Starts in NONE; DRAG and ZOOM are the only other states declared.
	 */
	int mode = NONE;

	// Remember some things for zooming
	PointF prev = new PointF();
	PointF mid = new PointF();
	float dist = 1f;

	/** The outside border rgb color. */
	private int mBorderOutsideColor = 0;

	/** The inside border rgb color. */
	private int mBorderInsideColor = 0;

	DisplayMetrics dm;

	public PhotoViewer(Context context) {
		super(context);
		mContext = context;
		dm = new DisplayMetrics();

	}

	/**
	 * Only the one-argument constructor creates dm; the other two constructors leave it null.
	 */
	public PhotoViewer(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;

	}

	public PhotoViewer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;

	}

}
