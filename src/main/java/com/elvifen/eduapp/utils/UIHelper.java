/*
 * Static helpers for one shared progress dialog, one reusable toast and modal alert boxes, each
 * built from the Context passed in. The progress dialog and its text view live in static fields:
 * showProgressDialog creates a dialog only when none is showing, updateProgressDialog changes its
 * text, and closeProgressDialog dismisses it and clears the reference. The toast field lets each
 * new message cancel the previous one.
 */
package com.elvifen.eduapp.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.elvifen.eduapp.R;
import com.elvifen.eduapp.ui.BaseDialog;

/**
 * Toast提示，Alert提示，进度条
 */
public class UIHelper {

	public static BaseDialog progressDialog = null;
	public static TextView prgressTextView = null;
	public static Toast toast = null; 

	/**
	 * 显示进度条
	 * 
	 * @param context
	 */
	public static void showProgressDialog(Context context) {
		// A call made while a dialog is showing is ignored, so callers share one dialog and the
		// first caller's text stays.
		if (progressDialog == null || !progressDialog.isShowing()) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			View mview = inflater.inflate(R.layout.progress_view, null);
			prgressTextView = (TextView) mview
					.findViewById(R.id.process_tv);
			progressDialog = new BaseDialog(context,mview);
			progressDialog.setContentView(mview);
			progressDialog.setCancelable(true);
			progressDialog.show();
		}
	}

	/**
	 * 显示进度条
	 * 
	 * @param context
	 * @param text
	 */
	public static void showProgressDialog(Context context, String text) {
		// As in the one-argument version, text is applied only when a new dialog is created.
		if (progressDialog == null || !progressDialog.isShowing()) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			View mview = inflater.inflate(R.layout.progress_view, null);
			prgressTextView = (TextView) mview
					.findViewById(R.id.process_tv);
			prgressTextView.setText(text);
			progressDialog = new BaseDialog(context,mview);
			progressDialog.setContentView(mview);
			progressDialog.setCancelable(true);
			progressDialog.show();
		}
	}

	public static void updateProgressDialog(String text) {
		if (prgressTextView != null) {
			prgressTextView.setText(text);
		}
	}

	/**
	 * 关闭进度条
	 */
	public static void closeProgressDialog() {
		// Only a showing dialog is dismissed and cleared. A dialog hidden some other way keeps its
		// reference until the next show replaces it.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	

	/**
	 * 显示正常toast
	 * */
	public static void showTip(Context context, String text) {
		try {
			toast(context, text);
		} catch (Exception e) {
			Logger.d(e.toString());
		}
	}

	/**
	 * 显示alert
	 * */
	public static void showAlert(Context context, String text,
			DialogInterface.OnClickListener click) {
		// The dialog is not cancelable, so it closes only through the 确定 button, whose listener
		// may be null.
		AlertDialog alertDialog = new AlertDialog.Builder(context,R.style.AlertDialog).setTitle("提示")
				.setMessage(text).setNeutralButton("确定", click).create();
		alertDialog.setCancelable(false);
		alertDialog.show();
	}

	/**
	 * toast显示
	 * 
	 * @param ctx
	 * @param msg
	 */
	public static void toast(Context ctx, String msg) {
		try {
			// Cancelling the previous toast first means rapid calls show only the latest message
			// instead of queueing them.
			if(toast != null)
				toast.cancel();
			toast = Toast.makeText(ctx, msg, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0,0);
			toast.show();
		} catch (Exception e) {
			Logger.d(e.toString());
		}
	}

	public static void Alert(Context context, String text,
			DialogInterface.OnClickListener clickListener,
			DialogInterface.OnClickListener clickListenercancel) {
		try {
			// 取消 is placed in the positive slot, so its listener receives BUTTON_POSITIVE, and 确定
			// reports BUTTON_NEUTRAL.
			AlertDialog alertDialog = new AlertDialog.Builder(context,R.style.AlertDialog)
					.setTitle("提示")
					.setMessage(text)
					.setPositiveButton("取消", clickListenercancel)
					.setNeutralButton("确定", clickListener).create();
			alertDialog.show();
		} catch (Exception e) {
			Logger.d(e.toString());
		}
	}

	public static void Alert(Context context, String text,
			DialogInterface.OnClickListener clickListener) {
		try {
			AlertDialog alertDialog = new AlertDialog.Builder(context,R.style.AlertDialog)
					.setTitle("提示").setMessage(text)
					.setPositiveButton("取消", null)
					.setNeutralButton("确定", clickListener).create();
			alertDialog.show();
		} catch (Exception e) {
			Logger.d(e.toString());
		}
	}

	public static void Alert(Context context, String text) {
		// Passes an empty listener, so 确定 only dismisses the dialog.
		Alert(context, text, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dlg, int which) {
			}
		});
	}
}
