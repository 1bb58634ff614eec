/*
 * Runs a portrait camera preview and scans it for codes one frame at a time. surfaceCreated,
 * onResume and a granted permission result all call startCamera. It opens the camera only once a
 * surface exists, permission is held and no camera is open. stopCamera runs on pause and on
 * surface loss. Each one-shot frame is decoded on ThreadManager's pool, and the UI thread then
 * either finishes with the text or asks for another frame.
 */
package com.elvifen.eduapp.utils.zxing;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Process;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.elvifen.eduapp.utils.ThreadManager;
import com.elvifen.eduapp.utils.UIHelper;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

/**
 * 扫码：相机预览（竖屏）逐帧交给 zxing 识别，识别出后带着原来的 extras 和 "result"（扫到的文字）
 * 以 RESULT_OK 返回。
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private SurfaceHolder holder;
	private Camera camera;
	private final MultiFormatReader reader = new MultiFormatReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SurfaceView preview = new SurfaceView(this);
		setContentView(preview);
		preview.getHolder().addCallback(this);
		if (!cameraGranted()) {// 6.0 以下安装时已授权，走不到这里
			requestPermissions(new String[] { Manifest.permission.CAMERA }, 1);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// An empty grantResults array, as when the request is interrupted, counts as a refusal and
		// closes the screen.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			startCamera();
		} else {
			UIHelper.showTip(this, "没有相机权限，无法扫码");
			finish();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		this.holder = holder;
		startCamera();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		this.holder = null;
		stopCamera();
	}

	@Override
	protected void onPause() {
		super.onPause();
		stopCamera();
	}

	@Override
	protected void onResume() {
		super.onResume();
		startCamera();
	}

	private boolean cameraGranted() {
		return checkPermission(Manifest.permission.CAMERA, Process.myPid(), Process.myUid())
				== PackageManager.PERMISSION_GRANTED;
	}

	private void startCamera() {
		// These guards let all three callers call it repeatedly: before the surface exists or
		// permission is granted it returns, and a later caller retries.
		if (camera != null || holder == null || !cameraGranted()) {
			return;
		}
		try {
			camera = Camera.open();
			Camera.Parameters params = camera.getParameters();
			if (params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				camera.setParameters(params);
			}
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(holder);
			camera.startPreview();
			// Only a single frame is delivered; onPreviewFrame re-arms this after each failed
			// decode.
			camera.setOneShotPreviewCallback(this);
		} catch (Exception e) {
			stopCamera();
			UIHelper.showTip(this, "无法打开相机");
			finish();
		}
	}

	private void stopCamera() {
		if (camera != null) {
			// Clears any pending preview callback before release.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/** 每次取一帧，在后台识别；识别不出再取下一帧 */
	@Override
	public void onPreviewFrame(final byte[] data, final Camera cam) {
		Camera.Size size = cam.getParameters().getPreviewSize();
		final int w = size.width;
		final int h = size.height;
		ThreadManager.getPool().execute(new Runnable() {
			@Override
			public void run() {
				final String text = decode(data, w, h);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (text != null) {
							// Copies the launching intent's extras so the caller gets its own
							// values back alongside result.
							Intent result = new Intent().putExtras(getIntent());
							result.putExtra("result", text);
							setResult(RESULT_OK, result);
							finish();
						} else if (camera == cam) {
							cam.setOneShotPreviewCallback(CaptureActivity.this);
						}
					}
				});
			}
		});
	}

	/**
	 * 识别一帧（NV21，只用亮度平面）。预览是横向的帧竖着显示，先把亮度平面顺时针转 90 度，
	 * 让画面上横着的条码在图里也是横的。识别不出返回 null。
	 */
	String decode(byte[] data, int width, int height) {
		byte[] rotated = new byte[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Pixel (x, y) of the width-by-height frame lands at row x, column height-1-y of a
				// height-wide image; e.g. width 4, height 2: (0,0) goes to index 1 and (0,1) to
				// index 0.
				rotated[x * height + height - y - 1] = data[y * width + x];
			}
		}
		// Width and height are swapped to match the rotated buffer, and the crop covers the whole
		// image.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(rotated, height, width, 0, 0,
				height, width, false);
		try {
			Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
			return result.getText();
		} catch (Exception e) {
			return null;
		} finally {
			// Clears the reader's state between frames, whether or not decoding succeeded.
			reader.reset();
		}
	}
}
