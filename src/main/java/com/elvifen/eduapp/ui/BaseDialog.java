/*
 * A dialog styled with R.style.Dialog that shows the given view and stays open when touched
 * outside.
 */
package com.elvifen.eduapp.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.elvifen.eduapp.R;

public class BaseDialog extends Dialog {

	public BaseDialog(Context context, View convertView) {
		super(context, R.style.Dialog);
		this.setContentView(convertView);
		this.setCanceledOnTouchOutside(false);
	}
}
