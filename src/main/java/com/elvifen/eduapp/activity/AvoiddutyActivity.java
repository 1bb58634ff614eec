/*
 * Shows the avoidduty layout and closes when mzback_btn is clicked. The activity listens to its
 * own clicks and ignores any other view id.
 */
package com.elvifen.eduapp.activity;

import android.os.Bundle;
import android.view.View;

import com.elvifen.eduapp.BaseActivity;
import com.elvifen.eduapp.R;

public class AvoiddutyActivity extends BaseActivity implements View.OnClickListener {
	private View backBtn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.avoidduty);
		backBtn = findViewById(R.id.mzback_btn);
		backBtn.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mzback_btn:
			finish();
			break;
		default:
			break;
		}
	};
}
